package com.lordalin.chinchon.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.Timer;
import com.lordalin.chinchon.enums.CardRank;
import com.lordalin.chinchon.enums.CardSuit;
import com.lordalin.chinchon.model.Card;
import com.lordalin.chinchon.model.Deck;
import com.lordalin.chinchon.model.GameState;
import com.lordalin.chinchon.model.Match;
import com.lordalin.chinchon.screens.modals.LoadingModal;
import com.lordalin.chinchon.screens.modals.NotificationsBar;
import com.lordalin.chinchon.screens.modals.WaitingModal;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.ui.RectActor;
import com.lordalin.chinchon.utils.Cache;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.Tools;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;

public class GameplayScreen extends BaseScreen implements InputProcessor {

    private static float        CARDS_HEIGHT;
    private static float        CARDS_WIDTH;

    private int mAutomaticMoves;
    private boolean mDoingAutomaticMove;
    private boolean mOppLastPlayed;

    // COLADO
    private ArrayList<Card>                 mColadoStraightCards;
    private ArrayList<Image>                mColadoSetCards;

    private boolean mProcessedOpponentPlaying;
    private boolean mDoingColado;
    private float mInitX;
    // LISTENERS
    private DragListener mDragCardListener;
    private ClickListener    mDoubleClick;

    private ImageButton mDeck;

    private boolean           mSendingMessage;

    // MATCH
    private boolean mCutProcessing;
    private boolean mUpdatingThread;
    private boolean mWaitingCards;
    private double mDisconnectedTime;
    private boolean mFirstTime;
    private Match mMatch;
    private Preferences mPrefs;
    private Card mDiscardCard;
    private Image mDiscardCardImage;
    private Image mCutImage;

    // GROUPS
    private Group GROUP_TABLE;
    private Group GROUP_CARDS;
    private Group GROUP_OPPONENT_CARDS;

    // MODALS

    private WaitingModal       mDisconnectedOppModal;
    private LoadingModal       mLoadingModal;

    private TextureAtlas.AtlasRegion mDorsoRegion;

    private NotificationsBar        mNotificationsBar;

    // AVATARS
    private Image mUserFrameImage;
    private Image mOpponentFrameImage;

    // TIMERS
    private int        mRemainingTime;
    private Label mLabelTimerUser;
    private Label mLabelTimerOpponent;
    private RectActor mTimerBarUser;
    private RectActor mTimerBarUserTransparent;
    private RectActor mTimerBarOpponent;
    private RectActor mTimerBarOpponentTransparent;

    /*----------------------------------------------------------
     ****************** GAMEPLAY LOGIC ******************
    -------------------------------------------------------- */

    protected void doOpponentCutGame(Card discardedCard) {
        LogUtil.i("discardedCard: " + discardedCard);

        Image actor = (Image) GROUP_OPPONENT_CARDS.findActor(discardedCard.toString());

        mMatch.ended        = true;
        mMatch.userWinner   = false;

        // We need to sort cards
        postOrderCards();

        doCutAction(mMatch.opponent, actor, false);
    }

    protected void newRound() {
        LogUtil.i("newRound()");

        // Increment round
        mMatch.newRound();

        // Removed actors
        GROUP_CARDS.clear();
        GROUP_OPPONENT_CARDS.clear();

        // UI
        mDiscardCardImage.remove();
        mOppLastPlayed  = false;

        deal();
    }

    protected void newMatch() {
        // Start new match
        mMatch.newMatch();

        // Removed actors
        GROUP_CARDS.clear();
        GROUP_OPPONENT_CARDS.clear();

        // UI
        mDiscardCardImage.remove();

        updateViewPoints();

        cleanAndDeal();
    }

    private void cleanAndDeal() {
        deal();
    }

    private void changeTurns() {
        LogUtil.i("changeTurns()");
        // Session changes
        mMatch.played           = true;
        mMatch.totalHands++;
        mMatch.changeTurns();

        if(mMatch.isUserTurn()) {
            mDeck.setTouchable(Touchable.enabled);
        } else {
            mDeck.setTouchable(Touchable.disabled);
        }

        updateAvatars();

        if(mDoingColado) {
            mRemainingTime      = 5;
        } else {
            mRemainingTime      = 20;
        }

        LogUtil.i("IS MY TURN: " + mMatch.userTurn);

        updateTimers();
    }

    private void turnOffTimers() {

        mLabelTimerUser.setVisible(false);

        mTimerBarUserTransparent.setVisible(false);
        mTimerBarUser.setVisible(false);

        mTimerBarOpponentTransparent.setVisible(false);
        mLabelTimerOpponent.setVisible(false);
        mTimerBarOpponent.setVisible(false);
    }

    private void updateAvatars() {
        if(mMatch.isUserTurn()) {
            mLabelTimerUser.setVisible(true);
            mTimerBarUserTransparent.setVisible(true);
            mTimerBarUser.setVisible(true);
            mUserFrameImage.addAction(Actions.fadeIn(0.5F));

            mTimerBarOpponentTransparent.setVisible(false);
            mLabelTimerOpponent.setVisible(false);
            mTimerBarOpponent.setVisible(false);
            mOpponentFrameImage.addAction(Actions.fadeOut(0.5F));
        } else {
            mLabelTimerOpponent.setVisible(true);
            mTimerBarOpponent.setVisible(true);
            mTimerBarOpponentTransparent.setVisible(true);
            mOpponentFrameImage.addAction(Actions.fadeIn(0.5F));

            mLabelTimerUser.setVisible(false);
            mTimerBarUser.setVisible(false);
            mTimerBarUserTransparent.setVisible(false);
            mUserFrameImage.addAction(Actions.fadeOut(0.5F));
        }

        if(!Tools.isMultiplayer(mMatch.mode) && !mDoingColado) {
            mLabelTimerUser.setVisible(false);
            mLabelTimerOpponent.setVisible(false);
            mTimerBarUser.setVisible(false);
            mTimerBarOpponent.setVisible(false);
            mTimerBarUserTransparent.setVisible(false);
            mTimerBarOpponentTransparent.setVisible(false);
        }
    }

    private void deal() {
        LogUtil.i("deal");

        // Reset state
        mColadoSetCards = new ArrayList<Image>();
        mColadoStraightCards = new ArrayList<Card>();
        mDeck.setPosition(Tools.getScreenPixels(70.0F), GROUP_TABLE.getHeight() / 2 - mDeck.getHeight() / 2);

        mRemainingTime = 20;

        mLabelTimerOpponent.setText(String.valueOf(mRemainingTime));
        mLabelTimerUser.setText(String.valueOf(mRemainingTime));

        mMatch.changeHandUser();

        mCutProcessing          = false;

        if(Tools.isMultiplayer(mMatch.mode) && !mMatch.opponent.bot) {
            if (!Tools.isBluetooth(mMatch.mode) && mFirstTime) {
                mFirstTime = false;
                mLoadingModal.show(Tools.getString("modal_waiting_body", mMatch.opponent.profile.getFirstName()));
                LogUtil.i("Waiting for opp to be in playing");
            } else {
                mProcessedOpponentPlaying = true;
                LogUtil.i("Just deal mutliplayer");
                dealMultiplayerCards();
            }
        } else {
            mProcessedOpponentPlaying = true;
            LogUtil.i("dealing offline cards");
            Deck.getInstance().dealCards(mMatch);

            doDeal();
        }

        updateTimers();
    }

    protected void doDeal() {
        LogUtil.i("doDeal");

        if(!Tools.isMultiplayer(mMatch.mode) || mMatch.opponent.bot) {
            String savedGame = mPrefs.getString("prefs_saved_game", null);
            if (savedGame != null && Tools.isSingleplayer(mMatch.mode) && !Tools.isHtml5()) {
                GameState gameState = GameState.parse(savedGame);

                String[] values = gameState.discardCard.split("_");
                Card card = Deck.getInstance().findCard(CardSuit.valueOf(values[1]), CardRank.valueOf(values[0]), mMatch);
                Deck.getInstance().cards.remove(card);

                mDiscardCard = card;
            } else {
                mDiscardCard = Deck.getInstance().getRandomCard();
            }

            mMatch.discardCard = mDiscardCard;
        }

        LogUtil.i("***** CARDS USER *****");
        LogUtil.i(mMatch.user.cards);
        LogUtil.i("***** CARDS OPPONENT *****");
        LogUtil.i(mMatch.opponent.cards);

        mMatch.user.updateCardsStatus(mMatch);
        mMatch.opponent.updateCardsStatus(mMatch);

        mWaitingCards       = false;
        updateAvatars();

        createDiscardedCard();

        orderCards();

        dealCards();

        Timer.schedule(new Timer.Task(){

            @Override
            public void run() {
                flipDiscardCard();

            }}, 0.3F);

        mDeck.setVisible(true);

        if(mMatch.isUserTurn()) {
            mDeck.setTouchable(Touchable.enabled);
        } else {
            mDeck.setTouchable(Touchable.disabled);
        }

        logCardsAfterPlay();
        mCutImage.setVisible(true);



        if(!mMatch.isUserTurn()) {
            playOpponent();
        }
    }

    private void dealCards() {
        mInitX = mStage.getWidth() / 2;
        float initY        = -CARDS_HEIGHT;
        float oppInitX     = mStage.getWidth() / 2;
        float oppInitY     = mStage.getHeight() + CARDS_HEIGHT;

        int pos;
        int oppPos;

        Image imageCard;

        for(pos = 0; pos < mMatch.user.cards.size(); pos++) {
            Card card = mMatch.user.cards.get(pos);
            imageCard = new Image(new TextureRegion(card.region));
            imageCard.setName(card.toString());
            imageCard.setUserObject(card);
            imageCard.setPosition(mInitX, initY);
            imageCard.addListener(mDragCardListener);
            imageCard.addListener(mDoubleClick);

            GROUP_CARDS.addActor(imageCard);

            setUserCardData(imageCard, pos, 0.5F);
        }

        mInitX = Tools.getScreenPixels(200.0F);
        oppPos = 0;
        for(pos = 0; pos < mMatch.opponent.cards.size(); pos++) {
            Card card = mMatch.opponent.cards.get(pos);
            imageCard = new Image(new TextureRegion(card.region));
            imageCard.setDrawable(new TextureRegionDrawable(mDorsoRegion));
            imageCard.setName(card.toString());
            imageCard.setUserObject(card);
            imageCard.setPosition(oppInitX, oppInitY);
            GROUP_OPPONENT_CARDS.addActor(imageCard);

            setOpponentCardData(imageCard, oppPos, 0.5F);
            oppPos++;
        }
    }

    private void setOpponentCardData(Image oppCard, int pos, float speed) {
        float finalX = setXOpponentData(pos);
        float finalY = setYOpponentData(pos);

        oppCard.addAction(Actions.parallel(
                Actions.moveTo(finalX,
                        finalY,
                        speed),
                Actions.rotateTo(getOppCardRotation(finalX)))
        );
    }

    private float setXOpponentData(int pos) {
        float x     = mStage.getWidth() / 3 - Tools.getScreenPixels(5.0F) + Tools.getScreenPixels(130.0F) * pos;
        return x;
    }

    private float setYOpponentData(int pos) {
        float initY             =  mStage.getHeight() + CARDS_HEIGHT / 2 - Tools.getScreenPixels(5.0F);
        float finalY            = 0.0F;

        if(Tools.isMedDensity())  {

        }

        float initY2                 =  initY;

        switch (pos) {
            case 0:
                finalY = initY - Tools.getScreenPixels(45.0F);
                break;

            case 1:
                finalY = initY - Tools.getScreenPixels(60.0F) * pos;
                break;

            case 2:
                finalY = initY - Tools.getScreenPixels(32.0F) * pos;
                break;

            case 3:
                finalY = initY - Tools.getScreenPixels(20.0F)* pos;
                break;

            case 4:
                finalY = initY2 - Tools.getScreenPixels(52.0F) * (pos - 3);
                break;

            case 5:
                finalY = initY2 - Tools.getScreenPixels(19.0F) * (pos - 3);
                break;

            case 6:
                finalY = initY2 - Tools.getScreenPixels(5.0F) * (pos - 3);
                break;

            case 7:
                finalY = initY2 + Tools.getScreenPixels(3.0F) * (pos - 3);
                break;

            default:
                break;
        }

        return finalY;
    }

    private void setUserCardData(Image imageCard, int pos, float speed) {
        float initX           = setXData(pos);
        float finalY          = setYData(pos);

        imageCard.addAction(Actions.parallel(
                Actions.moveTo(initX,
                        finalY,
                        speed),
                Actions.rotateTo(getCardRotation(initX), speed))
        );

    }

    private float setXData(int pos) {
        float cardWidth            = Tools.getScreenPixels(CARDS_WIDTH) / 2;

        if(Tools.isMedDensity()) {
            cardWidth    += Tools.getScreenPixels(50.0F);
        }

        if(Tools.isLowDensity()) {
            cardWidth   += Tools.getScreenPixels(90.0F);
        }

        if (!Tools.keepAspectRatio()) {
            cardWidth -= Tools.getScreenPixels(20.0F);
        }

        float initX = (GROUP_TABLE.getX() + (Tools.getScreenPixels(25.0F) + cardWidth) * pos) - Tools.getScreenPixels(35.0F);

        if(!Tools.isHighDensity()) {
            initX += Tools.getScreenPixels(70.0F);
        }

        if(!Tools.keepAspectRatio()) {
            initX += Tools.getScreenPixels(80.0F);
        }

        return initX;
    }

    private float setYData(int pos) {
        float initY             = - Tools.getScreenPixels(110.0F);

        float initY2            = Tools.getScreenPixels(0.0f);

        float finalY            = 0.0F;

        switch (pos) {
            case 0:
                finalY = initY + Tools.getScreenPixels(25.0F) * pos;
                break;

            case 1:
                finalY = initY + Tools.getScreenPixels(45.0F) * pos;
                break;

            case 2:
                finalY = initY + Tools.getScreenPixels(35.0F) * pos;
                break;

            case 3:
                finalY = initY + Tools.getScreenPixels(27.0F)* pos;
                break;

            case 4:
                finalY = initY2 - Tools.getScreenPixels(24.0F) * (pos - 3);
                break;

            case 5:
                finalY = initY2 - Tools.getScreenPixels(20.0F) * (pos - 3);
                break;

            case 6:
                finalY = initY2 - Tools.getScreenPixels(21.0F) * (pos - 3);
                break;

            case 7:
                finalY = initY2 - Tools.getScreenPixels(24.0F) * (pos - 3);
                break;

            default:
                break;
        }

        return finalY;
    }

    protected void dragStopped(InputEvent event, float x, float y, boolean doubleClick) {
        dragStopped(event, x, y, 0.0f, 0.0f, doubleClick);
    }

    /**
     * This method receives the release event when user stops dragging a card
     * @param event the release event
     * @param x the release x
     * @param y  the release y
     * @param doubleClick boolean double click
     */
    protected void dragStopped(InputEvent event, float x, float y, float xOrig, float yOrig, boolean doubleClick) {
        if (mDisconnectedOppModal.isShowing())    // We check first if the opponent is disconnected
            return;

        if (mCutProcessing && !mDoingColado)
            return;

        if (mDoingColado && mMatch.isRoundWinner(mMatch.user))
            return;

        Image actor = (Image) event.getListenerActor();
        Card card = (Card) actor.getUserObject();

        // We check first if we have internet connection
        if(!mDoingAutomaticMove && (Tools.hasInternetConnection() || !Tools.isMultiplayer(mMatch.mode))) {
            Vector3 pos = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
            mStage.getCamera().unproject(pos);

            mAutomaticMoves = 0;

            if (doubleClick) {
                if (mSendingMessage) {
                    mNotificationsBar.show(Tools.getString("ongoing_message"), 3.0F, false, true);
                    actor.setDrawable(new TextureRegionDrawable(card.region));
                    postOrderCards();
                } else if(mDoingColado && mMatch.isUserTurn()) {
                    if(mMatch.checkColado(mMatch.user, card)) {
                        doColadoAction(mMatch.opponent, GROUP_OPPONENT_CARDS, actor);
                    } else {
                        postOrderCards();
                    }
                } else {
                    mMatch.userFirstDiscard = true;
                    doDiscardAction(mMatch.user, actor, true);
                }

            } else if (mDoingColado && mMatch.isUserTurn() && isOverHoleTable(actor)) {
                if (mSendingMessage) {
                    mNotificationsBar.show(Tools.getString("ongoing_message"), 3.0F, false, true);
                    actor.setDrawable(new TextureRegionDrawable(card.region));
                    postOrderCards();
                } else {
                    if (mMatch.checkColado(mMatch.user, card)) {
                        doColadoAction(mMatch.opponent, GROUP_OPPONENT_CARDS, actor);
                    } else {
                        postOrderCards();
                    }
                }
            } else if (isOverTable(actor) && mMatch.isUserTurn()) {
                if(mSendingMessage) {
                    mNotificationsBar.show(Tools.getString("ongoing_message"), 3.0F, false, true);
                    actor.setDrawable(new TextureRegionDrawable(card.region));
                    postOrderCards();
                } else  {
                    mMatch.userFirstDiscard = true;

                    doDiscardAction(mMatch.user, actor, true);
                }
            } else if (isOverCutCard(actor)) {
                if (checkCut(mMatch.user, card)) {
                    if(mSendingMessage) {
                        mNotificationsBar.show(Tools.getString("ongoing_message"), 3.0F, false, true);
                        actor.setDrawable(new TextureRegionDrawable(card.region));
                        postOrderCards();
                    } else {
                        mMatch.ended        = true;
                        mMatch.userWinner   = true;
                        doCutAction(mMatch.user, actor, true);
                    }
                } else {
                    actor.setDrawable(new TextureRegionDrawable(card.region));
                    postOrderCards();
                }
            } else {
                actor.setDrawable(new TextureRegionDrawable(card.region));
                postOrderCards();
            }
        } else {
            actor.setDrawable(new TextureRegionDrawable(card.region));
            postOrderCards();
        }
    }

    private void doCheckGameplayMessages() {
        if(Tools.isBluetooth(mMatch.mode)) {
            LogUtil.i("doCheckGameplayMessages()");
            if (!Cache.multiplayerGameplayQueue.isEmpty()){
                final String value = Cache.multiplayerGameplayQueue.poll();

                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        processMessage(value);
                    }
                });
            }
        } else {
            mUpdatingThread = true;

            Callback<String> callback = new Callback<String>() {
                @Override
                public void onCallback(String pCallbackValue) {
                    mUpdatingThread = false;

                    JsonReader jsonReader = new JsonReader();

                    com.badlogic.gdx.utils.JsonValue jsonObject = jsonReader.parse(pCallbackValue);

                    final String finalValue = jsonObject.getString(0);

                    if (Tools.isValidString(finalValue)) {
                        Gdx.app.postRunnable(new Runnable() {

                            @Override
                            public void run() {
                                LogUtil.i("GOT MESSAGE IN GAMEPLAY: " + finalValue);
                                processMessage(finalValue);
                            }
                        });
                    }
                }
            };

            String pipe = "q[]=lpop/queue_" + mMatch.user.profile.emailId + "&";
            pipe += "q[]=setex/new_connected_" + mMatch.user.profile.emailId + "/10/1";
            JedisService.pipe(pipe, callback);
        }
    }

    private void processConnectionInformation() {
        if(Tools.hasInternetConnection()) {
            if(mRemainingTime > 0 && mDisconnectedTime > 0) {
                mNotificationsBar.close();
                mDisconnectedTime = 0;
            }
        } else {
            if(mRemainingTime > 0) {
                mNotificationsBar.fixedShow(Tools.getString("connection_lost"));
                mNotificationsBar.toFront();
            } else {
                mDisconnectedTime += 1.0;
                LogUtil.i("Disconnected time: " + mDisconnectedTime);
            }
        }
    }
}
