package com.lordalin.chinchon.screens;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;
import com.lordalin.chinchon.enums.ChinchonAction;
import com.lordalin.chinchon.enums.ConnectionType;
import com.lordalin.chinchon.enums.MessageType;
import com.lordalin.chinchon.enums.Mode;
import com.lordalin.chinchon.enums.Order;
import com.lordalin.chinchon.enums.PowerUp;
import com.lordalin.chinchon.model.CPU;
import com.lordalin.chinchon.model.Card;
import com.lordalin.chinchon.model.Chat;
import com.lordalin.chinchon.model.Deck;
import com.lordalin.chinchon.model.GameState;
import com.lordalin.chinchon.model.Match;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.model.WebData;
import com.lordalin.chinchon.screens.modals.GenericModal;
import com.lordalin.chinchon.screens.modals.NotificationsBar;
import com.lordalin.chinchon.screens.modals.UserInfoMapModal;
import com.lordalin.chinchon.screens.modals.UserInfoModal;
import com.lordalin.chinchon.ui.FlipActor;
import com.lordalin.chinchon.utils.Cache;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.Configuration;
import com.lordalin.chinchon.utils.JSONUtils;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.RankingUtils;
import com.lordalin.chinchon.utils.SoundsPlayer;
import com.lordalin.chinchon.utils.Tools;
import java.util.Collections;

public class GameplayScreen extends BaseScreen implements InputProcessor {

	private static float CARDS_HEIGHT;
	private static float CARDS_WIDTH;

	private ClickListener mClickDiscardCardListener;

	private ClickListener mDoubleClick;

	private DragListener mDragCardListener;

	private Group GROUP_CARDS;

	private Group GROUP_TABLE;

	private Group GROUP_OPPONENT_CARDS;

	private ImageButton mDeck;

	private Image mDiscardCardImage;

	private Image mPickedCardImage;

	private Match mMatch;

	private Card mDiscardCard;

	private int mRemainingTime;

	private boolean mCutProcessing, mOppLastPlayed, mFlippingDiscard;

	private TextureAtlas.AtlasRegion mDorsoRegion;

	private GenericModal mGenericModal;

	private UserInfoModal mUserInfoModal;

	private UserInfoMapModal mUserMapInfoModal;

	private UserInfoModal mOpponentInfoModal;

	private NotificationsBar mNotificationsBar;

	private Chat mChat;

	private float mDiscardCardPosX, mDiscardCardPosY;

	private GameState mGameState;

	protected void showExitDialog() {
		if (!mCutProcessing) {
			if (Tools.isSingleplayer(mMatch.mode)) {
				showSaveGameDialog();
			} else {
				mGenericModal.positiveCallback = new Callback<Object>() {
					@Override
					public void onCallback(Object pCallbackValue) {
						mMatch.userAbandoned = true;
						if (Tools.isMultiplayer(mMatch.mode)) {
							if (!mMatch.opponent.bot) {
								WebData json = JSONUtils.getObject(MessageType.CONNECTION, ConnectionType.ENDED_WIN.toString());
								sendMessage(json);
							}
							if (Mode.MULTIPLAYER.equals(mMatch.mode)) {
								// Actualizamos los datos
								updateData(mMatch.user, false);
							} else if (Mode.TOURNAMENT.equals(mMatch.mode)) {
								mMatch.acknoledged = true;
								updateDataForTourny(false);
							}
						} else {
							RankingUtils.updateRankings(mMatch);
						}
						closeScreen();
					}
				};
				mGenericModal.enableClose();
				mGenericModal.negativeCallback = new Callback<Object>() {
					@Override
					public void onCallback(Object pCallbackValue) {
						mGenericModal.close();
					}
				};
				String body = "";
				switch (mMatch.mode) {
				case MULTIPLAYER:
				case SINGLEPLAYER:
					body = Tools.getString("modal_abandon_match_body_1");
					break;
				case EXHIBITION:
					body = Tools.getString("modal_abandon_match_body_2");
					break;
				case TOURNAMENT:
					body = Tools.getString("modal_abandon_match_body_tourny");
					break;
				default:
					break;
				}
				mGenericModal.show(Tools.getString("modal_abandon_match_title"), body, Tools.getString("ok"), Tools.getString("cancel"));
				mGenericModal.toFront();
			}
		}
	}

	private void createDiscardedCard() {
		if (mDiscardCardImage != null) {
			mDiscardCardImage.remove();
		}
		mDiscardCardImage = new Image(new TextureRegion(mDorsoRegion));
		mDiscardCardImage.setName("discard_card");
		mDiscardCardImage.setPosition(mDiscardCardPosX, mDiscardCardPosY);
		mDiscardCardImage.setUserObject(mDiscardCard);
		mDiscardCardImage.setScale(0.8f);
		mDiscardCardImage.setVisible(true);
		mDiscardCardImage.addListener(mClickDiscardCardListener);
		GROUP_TABLE.addActor(mDiscardCardImage);
	}

	private void flipDiscardCard() {
		if (mFlippingDiscard){
			LogUtil.i("WARNING!!! Trying to flip a card while another one is flipping!  Discarded card trying to flip is: " + mDiscardCard);
		} else {
			mFlippingDiscard = true;
			mDiscardCardImage.setVisible(false);
			float scale = 0.512f;
			final FlipActor flip = new FlipActor(mDiscardCard);
			Callback<Object> endCallback = new Callback<Object>() {
				@Override
				public void onCallback(Object pCallbackValue) {
					mDiscardCardImage.setDrawable(new TextureRegionDrawable(new TextureRegion(mDiscardCard.region)));
					mDiscardCardImage.setVisible(true);
					flip.remove();
					SoundsPlayer.getInstance().playSound("card_" + mDiscardCard.getSuit().toString().toLowerCase());
					mFlippingDiscard = false;
				}
			};
			flip.setCallback(endCallback);
			flip.setPosition(GROUP_TABLE.getX() + mDiscardCardImage.getX() + mDiscardCardImage.getWidth() / 2 - Tools.getScreenPixels(26f), GROUP_TABLE.getY() + mDiscardCardImage.getY() + mDiscardCardImage.getHeight() / 2 - Tools.getScreenPixels(40f));
			flip.setScale(scale);
			flip.start();
			mStage.addActor(flip);
			flip.setZIndex(GROUP_TABLE.getZIndex() + 1);
			mGenericModal.toFront();
			mUserInfoModal.toFront();
			mOpponentInfoModal.toFront();
			mUserMapInfoModal.toFront();
		}
	}

	protected void pickCardFromDeck(boolean automatic) {
		LogUtil.i("pickCardFromDeck()");
		if (!Tools.isMultiplayer(mMatch.mode) || Tools.hasInternetConnection()) {
			// Con 8 cartas el jugador tiene que descartar primero
			if (mMatch.user.cards.size() == 8) {
				if (!automatic) {
					mNotificationsBar.show(Tools.getString("discard_first"), 2f, false, true);
				}
			} else {
				mMatch.user.onlyDiscardedCards = false;
				Card randomCard;
				if (Cache.deckCard != null) {
					randomCard = Cache.deckCard;
				} else {
					randomCard = Deck.getInstance().getRandomCard();
				}
				LogUtil.i("PICKED CARD IS: " + randomCard);
				if (mDiscardCardImage != null) {
					Card currentDiscarded = (Card) mDiscardCardImage.getUserObject();
					Deck.getInstance().discardedCards.add(currentDiscarded);
					LogUtil.i("Added " + currentDiscarded + " TO DISCARDED CARDS");
				}
				if (Tools.isMultiplayer(mMatch.mode)) {
					WebData webData = JSONUtils.getObject(MessageType.GAME, ChinchonAction.PICK_FROM_DECK.toString());
					webData.data = randomCard.getSuit() + "_" + randomCard.getRank();
					sendMessage(webData);
				}
				pickCard(randomCard, true, automatic);
			}
		}
	}

	protected void pickCardFromDiscard(Card pCard) {
		LogUtil.i("pickCardFromDiscard()");
		// El jugador coge una carta del descarte
		if (mMatch.user.cards.size() == 8) {
			mNotificationsBar.show(Tools.getString("discard_first"), 2f, false, true);
		} else {
			mDiscardCardImage.setVisible(false);
			if (Tools.isMultiplayer(mMatch.mode)) {
				WebData webData = JSONUtils.getObject(MessageType.GAME, ChinchonAction.PICK_FROM_DISCARD.toString());
				sendMessage(webData);
			}
			mMatch.user.onlyDeckCards = false;
			pickCard(pCard, false);
		}
	}

	protected void pickCard(final Card pCard, final boolean fromDeck) {
		pickCard(pCard, fromDeck, false);
	}

	protected void pickCard(final Card pCard, final boolean fromDeck, final boolean automatic) {

		if (mChat.isShowing()) {
			mChat.hide();
		}

		if (!automatic) {
			mRemainingTime = 20;
			updateTimers();
		}

		mMatch.user.cards.add(pCard);
		Deck.getInstance().logCards(mMatch);
		if (mMatch.user.isHuman()) {
			mPickedCardImage = new Image(new TextureRegion(pCard.region));
			mPickedCardImage.setName(pCard.toString());
			mPickedCardImage.setScale(0.67f);
			if (fromDeck) {
				mPickedCardImage.setDrawable(new TextureRegionDrawable(mDorsoRegion));
				mPickedCardImage.setPosition(GROUP_TABLE.getX() + mDeck.getX(), GROUP_TABLE.getY() + mDeck.getY());
			} else {
				mPickedCardImage.setPosition(GROUP_TABLE.getX() + mDiscardCardPosX, GROUP_TABLE.getY() + mDiscardCardPosY);
			}
			final float initX = setXData(7);
			float finalY = setYData(7);

			mPickedCardImage.setRotation(0f);

			Action moveTo = Actions.moveTo(initX, finalY, 0.3f);
			mPickedCardImage.setTouchable(Touchable.disabled);
			final Action end = Actions.run(new Runnable() {
				@Override
				public void run() {
					mPickedCardImage.setTouchable(Touchable.enabled);
					mPickedCardImage.setDrawable(new TextureRegionDrawable(new TextureRegion(pCard.region)));
					mMatch.user.updateCardsStatus(mMatch);
					// Si es automatico tendremos que descartar
					if (automatic) {
						Timer.schedule(new Timer.Task() {
							@Override
							public void run() {
								mMatch.userFirstDiscard = true;
								doDiscardAction(mMatch.user, mPickedCardImage, true);
							}
						}, 1);
					}
				}
			});

			mPickedCardImage.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1f, 1f, 0.3f), Actions.rotateTo(getCardRotation(initX), 0.3f), moveTo), end));
			mPickedCardImage.addListener(mDragCardListener);
			mPickedCardImage.addListener(mDoubleClick);
			mPickedCardImage.setUserObject(pCard);
			GROUP_CARDS.addActor(mPickedCardImage);

			logCardsAfterPlay();
		}
	}

	private boolean checkCut(User user, Card discardedCard) {
		boolean result = false;
		if (mMatch.isUserTurn()) {
			if (Configuration.testMode) {
			}
			// Con 7 cartas no se puede cortar, mostramos un error.
			if (user.cards.size() == 7) {
				mNotificationsBar.show(Tools.getString("cut_error_1", 3f), false, true);
			} else if (mMatch.opponentFirstDiscard && (mMatch.userFirstDiscard || mGameState != null)) {
				if (mMatch.countArmedGames(user) <= 1) {
					mNotificationsBar.show(Tools.getString("cut_error_4", 3f), false, true);
				} else {
					user.cards.remove(discardedCard);
					user.updateCardsStatus(mMatch);
					int userPoints = user.getDiscardValue(mMatch);
					LogUtil.i("POINTS   ::::  " + userPoints);
					user.cards.add(discardedCard);
					user.updateCardsStatus(mMatch);

					if (userPoints <= mMatch.getMinCut()) {
						result = true;
					} else {
						int min = mMatch.getMinCut();
						if (mMatch.isPowerUp(PowerUp.LIMIT_CUT)){
							min += 5;
						}

						mNotificationsBar.show(Tools.getString("cut_error_2", min), 3f, false, true);
					}
				}
			} else {
				mNotificationsBar.show(Tools.getString("cut_error_3"), false, true);
			}
		}
		return result;
	}

	protected void playOpponent() {

		if (!Tools.isMultiplayer(mMatch.mode) || mMatch.opponent.bot){
			mOppLastPlayed = true;
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					CPU opponent = (CPU) mMatch.opponent;

					mMatch.discardCard = (Card) mDiscardCardImage.getUserObject();

					ChinchonAction action = opponent.pickCard(mMatch);
					doPlayOpponent(action, null, null);
				}
			}, 2f);
		}
	}

	protected void doPlayOpponent(ChinchonAction pAction, Card pPickedCard, Card pDiscardedCard) {
		LogUtil.i("doPlayOpponent()");
		mMatch.discardCard = (Card) mDiscardCardImage.getUserObject();
		LogUtil.i("Action is: " + pAction);
		switch (pAction) {
		case PICK_FROM_DECK:
			mRemainingTime = 20;
			updateTimers();
			Deck.getInstance().initDeck();
			if (Tools.isMultiplayer(mMatch.mode) && !mMatch.opponent.bot){
				Deck.getInstance().cards.remove(pPickedCard);
			} else {
				pPickedCard = Deck.getInstance().getRandomCard();
			}

			Deck.getInstance().discardedCards.add(mMatch.discardCard);

			LogUtil.i("Added " + mMatch.discardCard + " TO DISCARDED CARDS");
			break;
		case PICK_FROM_DISCARD:
			mRemainingTime = 20;
			updateTimers();
			pPickedCard = mMatch.discardCard;
			mDiscardCardImage.setVisible(false);
			break;
		case END_ROUND:
			doOpponentCutGame(pDiscardedCard);
			return;
		case DISCARD:
			doOpponentDiscard(pDiscardedCard);
			return;
		case COLADO:
			doOpponentColado(pDiscardedCard);
			return;
		default:
			break;
		}

		LogUtil.i("Picked card is: " + pPickedCard);
		mMatch.opponent.cards.add(pPickedCard);
		mMatch.opponent.updateCardsStatus(mMatch);

		final Image imageCard = new Image(new TextureRegion(pPickedCard.region));
		Card actualDiscarded = (Card) mDiscardCardImage.getUserObject();
		if (actualDiscarded.equals(pPickedCard)) {
			imageCard.setPosition(GROUP_TABLE.getX() + mDiscardCardPosX, GROUP_TABLE.getY() + mDiscardCardPosY);
		} else {
			imageCard.setDrawable(new TextureRegionDrawable(new TextureRegion(mDorsoRegion)));
			imageCard.setPosition(GROUP_TABLE.getX() + mDeck.getX(), GROUP_TABLE.getY() + mDeck.getY());
		}

		imageCard.setName(pPickedCard.toString());
		imageCard.setScale(0.67f);
		final float x = setXOpponentData(7);
		float y = setYOpponentData(7);

		Action move = Actions.moveTo(x, y, 0.3f);
		Action parallel = Actions.parallel(move, Actions.scaleTo(1f, 1f, 0.3f), Actions.rotateTo(getOppCardRotation(x), 0.3f));
		imageCard.setUserObject(pPickedCard);
		Action finalAction = Actions.run(new Runnable() {
			@Override
			public void run() {
				imageCard.setDrawable(new TextureRegionDrawable(new TextureRegion(mDorsoRegion)));
			}
		});
		if (Tools.isMultiplayer(mMatch.mode) && !mMatch.opponent.bot) {
			imageCard.addAction(Actions.sequence(parallel, finalAction, Actions.delay(1.5f)));

		} else {
			Action end = getCPUEndAction();
			imageCard.addAction(Actions.sequence(parallel, finalAction, Actions.delay(1.5f), end));
		}
		GROUP_OPPONENT_CARDS.addActor(imageCard);

		logCardsAfterPlay();
	}

	private void logCardsAfterPlay() {
	}

	protected void sortCPUCards() {
		if (mMatch.opponent.straights.size() > mMatch.opponent.sets.size()) {
			mMatch.opponent.sortCardsByStraights(Order.RANK);
		} else if (mMatch.opponent.sets.size() > mMatch.opponent.straights.size()) {
			mMatch.opponent.sortCardsBySets(Order.RANK);
		} else if (mMatch.opponent.sets.size() == mMatch.opponent.straights.size() && !mMatch.opponent.straights.isEmpty()) {
			mMatch.opponent.sortCardsByStraights(Order.RANK);
		} else {
			Collections.sort(mMatch.opponent.cards, Card.getComparator(Card.SortParameter.RANK));
			Collections.sort(mMatch.opponent.cards, Card.getComparator(Card.SortParameter.SUIT));
		}

		float w = 0f;
		Image image;
		for (Card card : mMatch.opponent.cards) {
			image = (Image) GROUP_OPPONENT_CARDS.findActor(card.toString());
			image.toFront();
			image.setPosition(w, mStage.getHeight() - CARDS_HEIGHT * 0.8f);
			w += CARDS_WIDTH / 2;
		}
	}

	/**
	 * Evalua si el CPU va a cortar o no la jugada y devuelve la acción.
	 * 
	 * @return un action que supone descartar o cortar la partida.
	 */
	private Action getCPUEndAction() {
		LogUtil.i("getCPUEndAction()");
		final CPU opponent = (CPU) mMatch.opponent;
		ChinchonAction endAction = opponent.checkCut(mMatch);
		LogUtil.i("End action: " + endAction);
		Action end;
		if (ChinchonAction.END_ROUND.equals(endAction)) {
			LogUtil.i("****** CPU closes the game ******");
			mMatch.ended = true;
			mMatch.userWinner = false;
			end = Actions.run(new Runnable() {
				@Override
				public void run() {
					Card discardedCard = mMatch.opponent.getHighestDiscardedCard();
					doOpponentCutGame(discardedCard);
				}
			});
		} else {
			end = Actions.run(new Runnable() {
				@Override
				public void run() {
					Card discardedCard = opponent.discardCard(mMatch);
					postOrderOppCards(discardedCard);
					doOpponentDiscard(discardedCard);
				}
			});
		}

		return end;
	}

	protected void doOpponentColado(Card coladoCard) {
		LogUtil.i("coladoCard: " + coladoCard);
		Image image = (Image) GROUP_OPPONENT_CARDS.findActor(coladoCard.toString());
		if (image != null) {
			doColadoAction(mMatch.user, GROUP_CARDS, image);
		}
	}

	protected void doOpponentDiscard(Card discardedCard) {
		LogUtil.i("discardedCard: " + discardedCard);
		Image image = (Image) GROUP_OPPONENT_CARDS.findActor(discardedCard.toString());
		mMatch.opponentFirstDiscard = true;
		doDiscardAction(mMatch.opponent, image, false);
	}

}
