package com.lordalin.chinchon.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.lordalin.chinchon.enums.CardRank;
import com.lordalin.chinchon.enums.CardSuit;
import com.lordalin.chinchon.enums.ChinchonAction;
import com.lordalin.chinchon.enums.ConnectionType;
import com.lordalin.chinchon.enums.MessageType;
import com.lordalin.chinchon.model.Card;
import com.lordalin.chinchon.model.Chat;
import com.lordalin.chinchon.model.Deck;
import com.lordalin.chinchon.model.Match;
import com.lordalin.chinchon.model.WebData;
import com.lordalin.chinchon.screens.modals.GenericModal;
import com.lordalin.chinchon.screens.modals.IngameModal;
import com.lordalin.chinchon.screens.modals.LoadingModal;
import com.lordalin.chinchon.screens.modals.NotificationsBar;
import com.lordalin.chinchon.screens.modals.WaitingModal;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.JSONUtils;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.SoundsPlayer;
import com.lordalin.chinchon.utils.Tools;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class GameplayScreen extends BaseScreen implements InputProcessor {
    private Image mDiscardCardImage;
    private Card mDiscardCard;
    private Timer mDealingTimer;
    private int mRemainingDealingTime;
    private boolean mMatchCoulntStart;
    private boolean mUpdatingThread;
    private boolean mUpdatingDealing;
    private boolean mRematchCancelled;
    private TextureRegionDrawable mChatRegion;
    private TextureRegionDrawable mChatAlertRegion;
    protected boolean mUserDisconnected;
    private int mUnreadAlerts;

    private Match mMatch;
    private GenericModal mGenericModal;
    private IngameModal mIngameModal;
    private WaitingModal mDisconnectedOppModal;
    private LoadingModal mLoadingModal;
    private NotificationsBar mNotificationsBar;
    private boolean mWaitingCards;
    private int mCountDeals;
    public Queue<String> mLocalCardsCache;
    private boolean mAreFriends;
    private Chat mChat;

    private void processMessage(String value) {
        try {
            WebData wData = WebData.toWebData(value);
            MessageType type = MessageType.valueOf(wData.type);
            if (MessageType.UPDATE_LOCAL_PROFILE.equals(type)) {
                Tools.updateLocalInfo(wData.value);
            } else {
                if (!"".equals(wData.from) && Tools.isRedis(mMatch.mode)) {
                    String from = wData.from;
                    if (!from.equals(mMatch.opponent.profile.emailId)) {
                        LogUtil.i("Message received is not from the opponent. Ignore it.");
                        return;
                    } else {
                        LogUtil.i("Message received is from valid rival. OK.");
                    }
                }
                MessageType message = MessageType.valueOf(wData.type);
                switch (message) {
                    case ACK:
                        mLoadingModal.close();
                        break;
                    case GAME:
                        processGameMessage(wData.value, wData.data);
                        break;
                    case DISCARDED_CARD:
                    case CARDS:
                        mLocalCardsCache.add(value);
                        LogUtil.i("Got cards in processing. Cache cards size is: " + mLocalCardsCache.size());
                        break;
                    case CARDS_OK:
                        LogUtil.i("receivedCards");
                        mWaitingCards = false;
                        break;
                    case CHAT:
                        processChatMessage(wData.value);
                        break;

                    case CONNECTION:
                        processConnectionMessage(wData.value);
                        break;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void processChatMessage(String message) {
        if (mLoadingModal.isShowing()) {
            mLoadingModal.close();
        }
        boolean chatOn = Gdx.app.getPreferences("PREFS_CHINCHON").getBoolean("prefs_chat", true);
        if (chatOn) {
            SoundsPlayer.getInstance().playSound("message_received");
            mChat.addOpponentRealBubble(message);
            if (!mChat.isShowing()) {
                mUnreadAlerts++;
                updateChatIcon();
            }
        } else {
            WebData json = JSONUtils.getObject(MessageType.CHAT, Tools.getString("chat_disabled_opp"));
            sendMessage(json);
        }
    }

    private void updateChatIcon() {
        ImageButton btnChat = mStage.getRoot().findActor("button_chat_icon");
        if (mUnreadAlerts > 0) {
            btnChat.setStyle(new ImageButton.ImageButtonStyle(null, null, null, mChatAlertRegion, btnChat.getStyle().imageDown, null));
        } else {
            btnChat.setStyle(new ImageButton.ImageButtonStyle(null, null, null, mChatRegion, btnChat.getStyle().imageDown, null));
        }
    }

    private void processConnectionMessage(String value) {
        ConnectionType connType = ConnectionType.valueOf(value);
        switch (connType) {
            case CONNECTED:
                oppDisconnectedDialogDismissed();
                break;
            case DISCONNECTED:
                if (mDisconnectedOppModal.isShowing()) {
                    LogUtil.i("Disconnected modal already showing. Exit.");
                    return;
                }
                mMatch.opponentAbandoned = true;
                mDisconnectedOppModal.showDisconnect(Tools.getString("modal_disconnected_title"),
                        Tools.getString("modal_disconnected_body_him", mMatch.opponent.profile.getFirstName(), Integer.valueOf(30)));
                mDisconnectedOppModal.toFront();
                break;
            case ABANDONED:
            case ENDED_WIN:
                mMatch.penalizeOpp = true;
            case ENDED_LOST:
                if (ConnectionType.ENDED_LOST.equals(connType)) {
                    if (!mDisconnectedOppModal.isShowing() &&
                            (!mIngameModal.isShowing() || IngameModal.Type.END_OF_ROUND.equals(mIngameModal.mType))) {
                        mMatch.userAbandoned = true;
                    } else {
                        return;
                    }
                } else {
                    mMatch.opponentAbandoned = true;
                }

                if (mIngameModal.isShowing()) {
                    if (!IngameModal.Type.END_OF_ROUND.equals(mIngameModal.mType)) {
                        return;
                    }
                }
                showEndOfMatch();
                break;
            case REMATCH_CANCELLED:
                LogUtil.i("GOT REMATCH CANCELLED MESSAGE");
                if (!Tools.isBluetooth(mMatch.mode)) {
                    mRematchCancelled = true;
                }
                break;
            case FRIEND_REQUEST:
                mAreFriends = true;
                showFriendRequest();
                break;
            case FRIEND_ACCEPTED:
                mAreFriends = true;
                mNotificationsBar.show(Tools.getString("friend_request_accepted", mMatch.opponent.profile.getFirstName()), 3, false, true);
                break;
            case FRIEND_DENIED:
                mAreFriends = true;
                mNotificationsBar.show(Tools.getString("friend_request_denied", mMatch.opponent.profile.getFirstName()), 3, false, true);
                break;
        }
    }

    private float deltaSum = 0;
    private float deltaSumDealing;

    private void showFriendRequest() {
        mGenericModal.positiveCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                mGenericModal.close();

                JedisService.addFriend(mMatch.user.profile.emailId, mMatch.opponent.profile.emailId, new Callback<Object>() {
                    @Override
                    public void onCallback(Object pCallbackValue) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                mNotificationsBar.show(Tools.getString("friend_added", mMatch.opponent.profile.getFirstName()), 3, false, true);
                            }
                        });
                    }
                });

                WebData data = JSONUtils.getObject(MessageType.CONNECTION, ConnectionType.FRIEND_ACCEPTED.toString());
                sendMessage(data);
            }
        };

        mGenericModal.negativeCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                mGenericModal.close();

                WebData data = JSONUtils.getObject(MessageType.CONNECTION, ConnectionType.FRIEND_DENIED.toString());
                sendMessage(data);
            }
        };

        mGenericModal.closeCallback = null;
        mGenericModal.show(Tools.getString("modal_request_friend_title"),
            Tools.getString("modal_request_friend_body", mMatch.opponent.profile.getFirstName()),
            Tools.getString("ok"), Tools.getString("reject"));
    }

    protected void disconnectedTimeIsOver() {
        mDisconnectedOppModal.close();
        mMatch.opponentAbandoned= true;
        LogUtil.i("Opponent never came back. You won.");
        WebData json = JSONUtils.getObject(MessageType.CONNECTION, ConnectionType.ENDED_LOST.toString());
        sendMessage(json);
        mMatch.penalizeOpp = true;
        showEndOfMatch();
    }

    private void oppDisconnectedDialogDismissed() {
        LogUtil.i("****** oppDisconnectedDialogDismissed ******");
        if (mIngameModal.isEndOfMatch()) {
            LogUtil.i("****** end of match dialog is showing. Avoid opponentAbandoned=true");
        } else {
            mMatch.opponentAbandoned = false;
        }
        mDisconnectedOppModal.cancelProgressAction();
        mDisconnectedOppModal.close();
    }

    private void processGameMessage(String val, String data) {
        if (mLoadingModal.isShowing()) {
            mLoadingModal.close();
        }
        if (mNotificationsBar.isFixed()) {
            mUserDisconnected = false;
            mNotificationsBar.close();
        }
        ChinchonAction action = ChinchonAction.valueOf(val);
        Card card = getCardFromString(data);
        LogUtil.i("processGameMessage(): card is: " + card);
        switch (action) {
            case PICK_FROM_DECK:
                doPlayOpponent(action, card, null);
                break;
            case PICK_FROM_DISCARD:
                doPlayOpponent(action, null, null);
                mDiscardCardImage.setVisible(false);
                break;
            case COLADO:
            case DISCARD:
            case END_ROUND:
                postOrderOppCards(card);
                doPlayOpponent(action, null, card);
                break;
        }
    }

    protected void sendMessage(WebData webData) {
        try {
            if (webData != null && !mMatch.opponent.bot) {
                LogUtil.i("Sending message: " + webData.toString() + " to " + mMatch.opponent.profile.emailId);
                webData.from = mMatch.user.profile.emailId;
                switch (mMatch.connectionMode) {
                    case BLUETOOTH:
                        Long val = ScreenManager.getBluetooth().sendMessage(webData.toString());
                        LogUtil.i("Message sent result: " + val);
                        break;

                    case REDIS:
                        if (Tools.hasInternetConnection()) {
                            JsonObject js = Json.object();
                            js.set("type", webData.type);
                            js.set("value", webData.value);
                            js.set("data", webData.data);
                            if (Tools.isValidString(webData.player)) {
                            	js.set("player", webData.player);
                            }
                            JedisService.shot.userSend(mMatch.opponent.profile.emailId, js);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void dealMultiplayerCards() {
        LogUtil.i("dealMultiplayerCards()");
        turnOffTimers();
        mWaitingCards = true;
        mUpdatingDealing = true;
        mLoadingModal.show(Tools.getString("dealing"));
        startDealingTimer();
        if (!mMatch.iAmHost) {
            LogUtil.i("User is NOT HOST");
            LogUtil.i("User is dealing...");
            Deck.getInstance().dealCards(mMatch);

            WebData objectUserCards = getJsonObjectCards(mMatch.user.cards);
            final WebData objectOpponentCards = getJsonObjectCards(mMatch.opponent.cards);
            objectUserCards.player = "opponent";
            objectOpponentCards.player = "user";
            mDiscardCard = Deck.getInstance().getRandomCard();
            mMatch.discardCard = mDiscardCard;
            final WebData objectDiscarded = JSONUtils.getObjectData(MessageType.DISCARDED_CARD, mDiscardCard.getSuit() + "_" + mDiscardCard.getRank());

            if (Tools.isBluetooth(mMatch.mode)) {
                LogUtil.i("SENDING CARDS!!!!!");
                try {
                    sendMessage(objectUserCards);
                    Action runOne = Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(objectOpponentCards);
                        }
                    });
                    Action runTwo = Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(objectDiscarded);
                        }
                    });

                    mStage.addAction(Actions.sequence(
                        Actions.delay(0.5f),
                        runOne,
                        Actions.delay(0.5f),
                        runTwo));
                } catch (Exception e) {
                }
            } else {
                LogUtil.i("SENDING CARDS through shot");
                sendMessage(objectUserCards);
                sendMessage(objectOpponentCards);
                sendMessage(objectDiscarded);
            }
            mRemainingDealingTime += 5;
        } else {
            LogUtil.i("User is HOST");
            LogUtil.i("User is NOT dealing.");
        }
    }

    private void startDealingTimer() {
        mMatchCoulntStart = false;
        mRemainingDealingTime = 30;
        mDealingTimer = new Timer();
        Timer.Task timerTask = new Timer.Task() {
            @Override
            public void run() {
                LogUtil.i("mRemainingDealingTime: " + mRemainingDealingTime);
                if (mRematchCancelled) {
                    showRematchCancelled();
                    mDealingTimer.stop();
                } else {
                    if (mRemainingDealingTime == 0) {
                        dealingTimeIsOver();
                    }
                    mRemainingDealingTime--;
                }
            }
        };

        mDealingTimer.scheduleTask(timerTask, 0, 1);
    }

    protected void showRematchCancelled() {
        mLoadingModal.close();
        mGenericModal.positiveCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                closeScreen();
            }
        };
        mGenericModal.disableClose();
        mGenericModal.negativeCallback = null;
        mGenericModal.show(Tools.getString("modal_rematch_title"),
            Tools.getString("modal_rematch_body", mMatch.opponent.profile.getFirstName()),
            Tools.getString("ok").toUpperCase(), null);
    }

    protected void dealingTimeIsOver() {
        LogUtil.i("dealingTimeIsOver()");
        mDealingTimer.stop();
        if (mNotificationsBar.isShowing()) {
            mNotificationsBar.close();
        }
        if (!mGenericModal.isShowing() && !mDisconnectedOppModal.isShowing() && !mIngameModal.isShowing()) {
            mMatchCoulntStart = true;
            if (mRematchCancelled) {
                mLoadingModal.close();
                showRematchCancelled();
            } else {
                mIngameModal.toFront();
                if (Tools.hasInternetConnection()) {
                    mLoadingModal.close();
                    mMatch.userAbandoned = false;
                    mMatch.opponentAbandoned = true;
                } else {
                    mMatch.userAbandoned = true;
                    mMatch.opponentAbandoned = false;
                }
                mLoadingModal.close();
                showEndOfMatch();
            }
        } else {
            LogUtil.i("Modals are showing. Ignore dealing time over.");
            mLoadingModal.close();
        }
    }
    
    public WebData getJsonObjectCards (List<Card> cards) {
        String cardsStr = "[";
        for (Card card: cards) {
            cardsStr += card.getSuit() + "_" + card.getRank() + ",";
        }
        cardsStr = cardsStr.substring(0, cardsStr.length()-1);
        cardsStr += "]";
        WebData object = new WebData();
        object.value = cardsStr;
        object.type = MessageType.CARDS.toString();
        return object;
    }

    private void checkGameplayMessages(float delta) {
        if (deltaSum >= 0.5f) {
            if (!mUpdatingThread) {
                doCheckGameplayMessages();
            }
            deltaSum = 0;
        } else {
            deltaSum += delta;
        }
    }

    private void checkDealingCards(float delta) {
        if (mUpdatingDealing) {
            if (deltaSumDealing >= 0.5f && !mUpdatingThread) {
                deltaSumDealing = 0;
                if (mMatch.iAmHost) {
                    LogUtil.i("Listening to opponent's cards. Cards size is: " + mLocalCardsCache.size());
                    if (mLocalCardsCache.size() < 3) {
                        LogUtil.i("mLocalCardsCache size is: " + mLocalCardsCache.size());
                        return;
                    }
                } else {
                    if (mWaitingCards) {
                        return;
                    }
                }
                processMultiplayerCards();
            } else {
                deltaSumDealing += delta;
            }
        }
    }

    private void processMultiplayerCards() {
        LogUtil.i("processMultiplayerCards");
        try {
            if (mMatch.iAmHost) {
                mRemainingDealingTime += 5;
                for (String value : mLocalCardsCache) {
                    JsonValue jsonValue = new JsonReader().parse(value);
                    WebData wData = WebData.toWebData(value);
                    MessageType message = MessageType.valueOf(wData.type);
                    if (MessageType.CARDS.equals(message)) {
                        processGameCards(jsonValue);
                    } else if (MessageType.DISCARDED_CARD.equals(message)) {
                        mDiscardCard = getCardFromString(jsonValue.getString("data"));
                        mMatch.discardCard = mDiscardCard;
                    }
                }
                mLocalCardsCache.clear();
                
                mCountDeals++;
                if (mCountDeals == 3) {
                    mWaitingCards = false;
                    LogUtil.i("Waiting: " + mWaitingCards);
                }

                LogUtil.i("Got cards!!");
                WebData object = JSONUtils.getObject(MessageType.CARDS_OK, "");
                sendMessage(object);
            } else {
                LogUtil.i("OK received!");
            }
            Deck.getInstance().removeCards(mMatch.user, mMatch.opponent);
            Deck.getInstance().cards.remove(mDiscardCard);
            LogUtil.i("Deck size is now: " + Deck.getInstance().cards.size());

            LogUtil.i("Deck is now: " + Deck.getInstance().cards);

            LogUtil.i("Dealing ended.");
            mUpdatingDealing = false;
            mMatchCoulntStart = false;
            mDealingTimer.stop();
            mLoadingModal.close();
            doDeal();
        } catch (Exception e) {
            LogUtil.e(e);
            mMatchCoulntStart = true;
        }
    }

    private Card getCardFromString(String val) {
        Card card = null;
        try {
            LogUtil.i("getCardFromString(): "+val);
            String[] values = val.split("_");
            card = Deck.getInstance().findCard(CardSuit.valueOf(values[0]), CardRank.valueOf(values[1]), mMatch);
        } catch (Exception e) {
        }
        return card;
    }

    private void processGameCards(JsonValue jsonValue) throws Exception {
        JsonValue array = jsonValue.get("value");
        ArrayList<Card> cards = parseArrayCards(array.toString());
        if ("user".equals(jsonValue.getString("player"))) {
            mMatch.user.cards = cards;
        } else {
            mMatch.opponent.cards = cards;
        }
        mCountDeals++;
        if (mCountDeals == 3) {
            mWaitingCards = false;
            LogUtil.i("Waiting: " + mWaitingCards);
        }
    }

    // Turns a list of SUIT_RANK entries into the matching deck cards
    private ArrayList<Card> parseArrayCards(String arrayCards) {
        String s = (arrayCards).replace("[", "").replace("]", "").replace("value:", "").replace("\"", "").trim();
        LogUtil.i("parseArrayCards: " + s);
        String[] cards = s.split(",");
        ArrayList<Card> cardsFinal = new ArrayList<Card>();
        for (String card : cards) {
            String[] values = card.split("_");
            Card card2 = Deck.getInstance().findCard(CardSuit.valueOf(values[0]), CardRank.valueOf(values[1]), mMatch);
            cardsFinal.add(card2);
        }

        return cardsFinal;
    }
}
