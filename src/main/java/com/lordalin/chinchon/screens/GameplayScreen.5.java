package com.lordalin.chinchon.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lordalin.chinchon.enums.ChinchonAction;
import com.lordalin.chinchon.enums.ConnectionType;
import com.lordalin.chinchon.enums.MessageType;
import com.lordalin.chinchon.model.Card;
import com.lordalin.chinchon.model.GameState;
import com.lordalin.chinchon.model.Match;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.model.WebData;
import com.lordalin.chinchon.screens.modals.GenericModal;
import com.lordalin.chinchon.screens.modals.IngameModal;
import com.lordalin.chinchon.screens.modals.NotificationsBar;
import com.lordalin.chinchon.screens.modals.UserInfoMapModal;
import com.lordalin.chinchon.screens.modals.UserInfoModal;
import com.lordalin.chinchon.ui.FlipActor;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.JSONUtils;
import com.lordalin.chinchon.utils.LocalCache;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.RankingUtils;
import com.lordalin.chinchon.utils.SoundsPlayer;
import com.lordalin.chinchon.utils.Tools;

import java.util.ArrayList;

public class GameplayScreen extends BaseScreen implements InputProcessor {
    private static float CARDS_HEIGHT;
    private static float CARDS_WIDTH;

    private Card mDiscardCard;
    private Image mDiscardCardImage;
    private boolean mDiscarding;
    private boolean mDoingAutomaticMove;
    private boolean flipping;
    private boolean mOppLastPlayed;
    private int mRemainingTime;
    private boolean mRematchCancelled;
    private UserInfoModal mUserInfoModal;
    private UserInfoMapModal mUserMapInfoModal;
    private Match mMatch;
    private UserInfoModal mOpponentInfoModal;
    private Label mUserPointsLabel;
    private Label mOpponentPointsLabel;
    private Group GROUP_TABLE;
    private Group GROUP_CHAT;
    private float mDiscardCardPosX;
    private float mDiscardCardPosY;
    private GenericModal mGenericModal;
    private IngameModal mIngameModal;
    private TextureAtlas.AtlasRegion mDorsoRegion;
    private NotificationsBar mNotificationsBar;

    protected void showCards(Group groupCards, User user) {
        LogUtil.i("Showing cards for user: " + user);
        float posCardsOneX          = GROUP_TABLE.getX() + Tools.getScreenPixels(50);
        float posCardsOneY          = GROUP_TABLE.getY() + GROUP_TABLE.getHeight() / 2f - CARDS_HEIGHT * 0.67f / 2f;
        float posCardsTwoX          = (GROUP_TABLE.getWidth() / 2f) + posCardsOneX + Tools.getScreenPixels(20);
        float posCardsTwoY          = posCardsOneY;

        float posCurrentX           = posCardsOneX;
        float posCurrentY           = posCardsOneY;

        int pos                     = 0;

        for (ArrayList<Card> straights : user.straights) {
            for (final Card card : straights) {
                placeWinnerCard(user, groupCards, card, pos, posCurrentX, posCurrentY);
                pos++;
            }

            pos                     = 0;

            posCurrentX             = posCardsTwoX;
            posCurrentY             = posCardsTwoY;

            if (user.straights.size() == 2 && user.straights.get(1).size() == 4)
                posCurrentX         -= Tools.getScreenPixels(135);
        }

        if (user.straights.size() == 1 && user.sets.size() > 0 && user.sets.get(0).size() == 4) {
            posCurrentX             -= Tools.getScreenPixels(135);
        }

        for (ArrayList<Card> sets : user.sets) {
            for (final Card card : sets) {
                placeWinnerCard(user, groupCards, card, pos, posCurrentX, posCurrentY);
                pos++;
            }

            pos                     = 0;

            posCurrentX             = posCardsTwoX;
            posCurrentY             = posCardsTwoY;

            if (user.sets.size() == 2 && user.sets.get(1).size() == 4)
                posCurrentX         -= Tools.getScreenPixels(135);
        }

        int init                    = (7 - user.discardedCards.size()) / 2;

        LogUtil.i("USER IS USER: " + user.isUser(mMatch));

        if (user.isUser(mMatch)) {
            LogUtil.i("USER DISCARDED CARDS: " + user.discardedCards);
            for (final Card card : user.discardedCards) {
                final Image image   = (Image) groupCards.findActor(card.toString());
                image.toFront();
                setUserCardData(image, init, 0.5f);
                init++;
            }
        } else {
            LogUtil.i("Processing final cards for OPPONENT");
            for (final Card card : user.discardedCards) {
                final Image image   = (Image) groupCards.findActor(card.toString());
                if (image != null) {
                    Action end = Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            image.setDrawable(new TextureRegionDrawable(new TextureRegion(card.region)));
                            flipFinalCards(image, false);
                        }
                    });
                    image.toFront();
                    float x                 = Tools.getScreenPixels(540) + (CARDS_WIDTH * 0.80f) / 2f * init + Tools.getScreenPixels(20);
                    x                       -= Tools.getScreenPixels(100);

                    Action move             = Actions.moveTo(x, mStage.getHeight() - CARDS_HEIGHT * 0.67f + Tools.getScreenPixels(30), 0.3f);
                    Action parallel         = Actions.parallel(Actions.rotateTo(0f, 0.3f), Actions.scaleTo(0.57f, 0.57f, 0.3f), move);

                    image.addAction(Actions.sequence(parallel, end));

                    init++;
                }
            }
        }
    }

    protected void flipFinalCards(final Image image, boolean isTable) {
        final Card card                 = (Card) image.getUserObject();

        image.setVisible(false);

        float extra                     = isTable ? 0f : 0.13f;
        float scale                     = 0.64f * (0.8f - extra);

        final FlipActor flip            = new FlipActor(card);

        Callback<Object> endCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                image.setDrawable(new TextureRegionDrawable(new TextureRegion(card.region)));
                image.setVisible(true);

                flip.remove();

                // The special sound plays only for the first flipped card
                if (!flipping) {
                    SoundsPlayer.getInstance().playSound("card_special");
                    flipping                = true;
                }
            }
        };

        flip.setCallback(endCallback);
        flip.setPosition(image.getX() + image.getWidth() / 2f * scale + Tools.getScreenPixels(20), image.getY() + image.getHeight() / 2f * scale + Tools.getScreenPixels(30));
        flip.setScale(scale);

        if (isTable) {
            flip.setX(flip.getX() + Tools.getScreenPixels(5));
            flip.setY(flip.getY() + Tools.getScreenPixels(5));
        }

        flip.start();

        mStage.addActor(flip);
        flip.toFront();
        GROUP_CHAT.toFront();
        mGenericModal.toFront();
        mUserInfoModal.toFront();
        mOpponentInfoModal.toFront();
        mUserMapInfoModal.toFront();
        mNotificationsBar.toFront();
    }

    private void placeWinnerCard(final User user, Group groupCards, final Card card, int pos, float x, float y) {
        LogUtil.i("Placing winning card: " + card);
        final Image image               = (Image) groupCards.findActor(card.toString());
        float sum                       = pos * image.getWidth() * 0.8f / 2f;

        image.toFront();

        Action move                     = Actions.moveTo(x + sum, y, 0.3f);
        Action scaleAction              = Actions.scaleTo(0.67f, 0.67f, 0.3f);
        Action end                      = Actions.run(new Runnable() {
            @Override
            public void run() {
                image.setDrawable(new TextureRegionDrawable(new TextureRegion(card.region)));

                if (!mMatch.isYou(user))
                    flipFinalCards(image, true);
            }
        });

        image.addAction(Actions.sequence(Actions.parallel(move, scaleAction, Actions.rotateTo(0f, 0.3f)), end));
    }

    private void doDiscardAction(final User user, final Image discardedCard, boolean send) {
        if (!Tools.isMultiplayer(mMatch.mode) || Tools.hasInternetConnection() || mMatch.opponent.bot) {
            if (user.cards.size() <= 7 && user.isHuman()) {
                mNotificationsBar.show(Tools.getString("discard_forbiden"), false, true);
                postOrderCards();
            } else {
                mDiscarding             = true;
                discardedCard.setTouchable(Touchable.disabled);
                final Card card         = (Card) discardedCard.getUserObject();

                if (card.isJoker())
                    card.simulatedCard  = null;

                LogUtil.i("Discarded card is: " + discardedCard);

                mRemainingTime          = 20;
                updateTimers();

                if (mMatch.isYou(user))
                    postOrderUserCardsWithoutDiscard(card);

                if (!mMatch.isUserTurn())
                    discardedCard.setDrawable(new TextureRegionDrawable(mDorsoRegion));

                discardedCard.toFront();

                if (Tools.isMultiplayer(mMatch.mode) && send && !mMatch.opponent.bot) {
                    WebData webData         = JSONUtils.getObject(MessageType.GAME, ChinchonAction.DISCARD.toString());
                    webData.data            = card.getSuit() + "_" + card.getRank();
                    sendMessage(webData);
                }

                Action move             = Actions.moveTo(GROUP_TABLE.getX() + mDiscardCardPosX, GROUP_TABLE.getY() + mDiscardCardPosY, 0.3f);
                Action end              = Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        mDiscarding     = false;
                        discardedCard.setTouchable(Touchable.enabled);
                        mDoingAutomaticMove = false;
                        if (mMatch.isUserTurn()) {
                            TextureRegion reg = AssetsHandler.getInstance().findRegion("card-" + card.getSuit().toString().toLowerCase() + "-" + card.getRank().value);
                            mDiscardCardImage.setDrawable(new TextureRegionDrawable(reg));

                            SoundsPlayer.getInstance().playSound("card_" + card.getSuit().toString().toLowerCase());
                        } else
                            mDiscardCardImage.setDrawable(new TextureRegionDrawable(mDorsoRegion));

                        mDiscardCardImage.setUserObject(card);
                        mDiscardCardImage.setVisible(true);
                        mDiscardCardImage.setPosition(mDiscardCardPosX, mDiscardCardPosY);
                        user.cards.remove(card);
                        user.updateCardsStatus(mMatch);
                        discardedCard.remove();
                        mMatch.discardCard = card;
                        mDiscardCard = card;
                        if (!mMatch.isUserTurn())
                            flipDiscardCard();
                        changeTurns();

                        if (mOppLastPlayed)
                            mOppLastPlayed   = false;
                        else {
                            user.updateCardsStatus(mMatch);
                            playOpponent();
                        }
                    }
                });
                Action parallel = Actions.parallel(move, Actions.rotateTo(0f, 0.3f), Actions.scaleTo(0.67f, 0.67f, 0.3f));
                discardedCard.addAction(Actions.sequence(parallel, end));

                logCardsAfterPlay();
            }
        }
    }

    private void updatePoints() {
        LogUtil.i("updatePoints()");
        doUpdatePoints();
        User winner                  = mMatch.getRoundWinner();
        boolean royalStraight        = mMatch.hasRoyalStraight(winner);

        LogUtil.i("Winner has royal straight: " + royalStraight);

        if (mMatch.user.totalPoints < mMatch.totalPoints &&
                mMatch.opponent.totalPoints < mMatch.totalPoints &&
                !royalStraight)
            showEndOfRound();
        else
            showEndOfMatch();
    }

    private void doUpdatePoints() {
        int userPoints          = mMatch.calculatePoints(mMatch, mMatch.user);
        int oppPoints           = mMatch.calculatePoints(mMatch, mMatch.opponent);

        mMatch.user.currentPoints = userPoints;
        mMatch.opponent.currentPoints = oppPoints;

        mMatch.user.totalPoints += userPoints;
        mMatch.opponent.totalPoints += oppPoints;

        if (mMatch.user.totalPoints >= mMatch.totalPoints &&
                mMatch.opponent.totalPoints < mMatch.user.totalPoints)
            mMatch.userWinner          = false;

        if (mMatch.opponent.totalPoints >= mMatch.totalPoints &&
                mMatch.user.totalPoints < mMatch.opponent.totalPoints)
            mMatch.userWinner          = true;

        updateViewPoints();
    }

    private void updateViewPoints() {
        mOpponentPointsLabel.setText(mMatch.opponent.totalPoints + " / " + mMatch.totalPoints);
        mUserPointsLabel.setText(mMatch.user.totalPoints + " / " + mMatch.totalPoints);
    }

    private void showEndOfRound() {
        LogUtil.i("showEndOfRound()");

        mIngameModal.positiveCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                mIngameModal.close();
                newRound();
            }
        };

        mIngameModal.show(mMatch, IngameModal.Type.END_OF_ROUND, Tools.getString("ok").toUpperCase(), null);
        mIngameModal.toFront();
    }

    private void showEndOfMatch() {
        LogUtil.i("showEndOfMatch()");

        boolean isUserWinner             = mMatch.isUserWinner();

        if (isUserWinner )
            mMatch.updateFantasies();

        else
            LocalCache.LOST             = true;

        RankingUtils.updateRankings(mMatch);
        SoundsPlayer.getInstance().pauseGameplayMusic();

        mIngameModal.positiveCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                mIngameModal.close();
                if (mRematchCancelled) {
                    showRematchCancelled();
                } else {
                    stopEffects();
                    SoundsPlayer.getInstance().playGameplayMusicIn();
                    newMatch();
                }
            }
        };

        mIngameModal.negativeCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                if (Tools.isMultiplayer(mMatch.mode) && !Tools.isTournament(mMatch.mode) && !mMatch.isMatchTooShort()) {
                    WebData json          = JSONUtils.getObject(MessageType.CONNECTION, ConnectionType.REMATCH_CANCELLED.toString());
                    sendMessage(json);
                }

                closeScreen();
            }
        };

        IngameModal.Type type;
        if (isUserWinner)
            type        = IngameModal.Type.WINNER;
        else
            type        = IngameModal.Type.LOSER;

        LogUtil.i("showEndOfMatch - modal");

        String negButton    = Tools.getString("continue");

        if (Tools.isExhibition(mMatch.mode) || Tools.isBluetooth(mMatch.mode) || Tools.isTournament(mMatch.mode))
            negButton       = Tools.getString("exit");
        else if (Tools.isRedis(mMatch.mode))
            negButton       = Tools.getString("lobby");
        else if (Tools.isSingleplayer(mMatch.mode))
            negButton       = Tools.getString("map");

        mIngameModal.show(mMatch, type, Tools.getString("rematch").toUpperCase(), negButton.toUpperCase());
        mIngameModal.toFront();
    }

    public void showSaveGameDialog() {
        mGenericModal.positiveCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                if (mMatch.isUserTurn()) {
                    doSaveGame();
                    closeScreen();
                } else {
                    mGenericModal.close();
                    mNotificationsBar.show(Tools.getString("save_match_forbidden"), 3f, false, true);
                }
            }
        };

        mGenericModal.negativeCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
                prefs.remove("prefs_saved_game");
                prefs.flush();

                mMatch.userAbandoned = true;
                RankingUtils.updateRankings(mMatch);
                closeScreen();
            }
        };

        mGenericModal.closeCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                mGenericModal.close();
                mGenericModal.closeCallback = null;
            }
        };
        mGenericModal.show(Tools.getString("modal_abandon_match_title"), Tools.getString("modal_abandon_match_body_4"), Tools.getString("save"), Tools.getString("exit"));
    }

    public void doSaveGame() {
        try {
            GameState gameState                 = new GameState();

            gameState.cardsOpponent             = mMatch.opponent.getStringCards();
            gameState.cardsUser                 = mMatch.user.getStringCards();
            gameState.discardCard               = mDiscardCard.toString();

            gameState.totalPointsOpponent       = mMatch.opponent.totalPoints;
            gameState.totalPointsUser           = mMatch.user.totalPoints;

            gameState.level                     = mMatch.currentLevel.number;
            gameState.totalPoints               = mMatch.totalPoints;

            if (mMatch.currentLevel.mapIcon != null)
                gameState.mapIcon               = mMatch.currentLevel.mapIcon.toString();

            if (mMatch.currentLevel.mapIconRandom != null)
                gameState.mapIconRandom         = mMatch.currentLevel.mapIconRandom.toString();

            if (mMatch.currentLevel.powerUp != null)
                gameState.powerUp               = mMatch.currentLevel.powerUp.toString();

            gameState.onlyStraightsFigures      = mMatch.user.onlyStraightsFigures;
            gameState.onlyStraights             = mMatch.user.onlyStraights;
            gameState.onlySetsFigures           = mMatch.user.onlySetsFigures;
            gameState.onlySets                  = mMatch.user.onlySets;
            gameState.onlyFourCards             = mMatch.user.onlyFourCards;
            gameState.onlyDeckCards             = mMatch.user.onlyDeckCards;
            gameState.onlyDiscardedCards        = mMatch.user.onlyDiscardedCards;
            gameState.royalStraightGolds        = mMatch.user.royalStraightGolds;
            gameState.fullStraight              = mMatch.user.fullStraight;

            gameState.withColado                = mMatch.withColado;
            gameState.withEights                = mMatch.withEights;
            gameState.withJoker                 = mMatch.withJoker;

            String json                         = gameState.toJson();

            Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
            prefs.putString("prefs_saved_game", json);
            prefs.flush();

            LogUtil.i("**** GAME SAVED ****");

            LogUtil.i(json);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
