package com.lordalin.chinchon.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.chinchon.enums.ConnectionType;
import com.lordalin.chinchon.enums.LoginMode;
import com.lordalin.chinchon.enums.MessageType;
import com.lordalin.chinchon.enums.Tag;
import com.lordalin.chinchon.model.Match;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.model.WebData;
import com.lordalin.chinchon.screens.modals.LoadingModal;
import com.lordalin.chinchon.screens.modals.NotificationsBar;
import com.lordalin.chinchon.screens.modals.WaitingModal;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.ui.RectActor;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.JSONUtils;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.SoundsPlayer;
import com.lordalin.chinchon.utils.Tools;
import com.lordalin.shot.Shot;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

public class GameplayScreen extends BaseScreen implements InputProcessor {
		
	private Image mPickedCardImage;
	
	protected boolean mUserDisconnected;
	private boolean mWaitingCards;
	private double mDisconnectedTime;
		
	private boolean mAreFriends;
	
	private boolean mDoingAutomaticMove;
	
	private boolean mOpponentPlaying;
	
	private Label mLabelTimerOpponent;
	private Label mLabelTimerUser;
	private RectActor mTimerBarUser;
	private RectActor mTimerBarOpponent;
	private RectActor mTimerBarUserTransparent;
	private RectActor mTimerBarOpponentTransparent;
	
	private int mRemainingTime;
	
	private int mAutomaticMoves;
	
	private boolean mProcessedOpponentPlaying;
	
	private Image mUserFrameImage;
	private Image mOpponentFrameImage;
	
	private boolean mCutProcessing;
	private boolean mDoingColado;
	
	private Label.LabelStyle mLblStyle;
	
	private WaitingModal mDisconnectedOppModal;
	private LoadingModal mLoadingModal;
	private NotificationsBar mNotificationsBar;
	
	private Match mMatch;
	
	private Group GROUP_TABLE;
		
	public Queue<String> mLocalCardsCache;
	
	private void listenMessages () {
		
		if ( Tools.isMultiplayer(mMatch.mode) &&  Tools.isRedis(mMatch.mode)) {

			if (!JedisService.isShotAvailable ()) {
				
				LogUtil.i("SHOT is not available");
				return;
			}

			LogUtil.i ("listenMessages()");
			mOpponentPlaying = false;
			JedisService.shot.tagList(Tag.Playing,
				new Shot.Callback () {
					@Override
					public void call (JsonValue jsonValue) {
						JsonObject obj = jsonValue.asObject ();
						for ( Iterator<JsonObject.Member> it = obj.iterator(); it.hasNext() && !mOpponentPlaying; ) {
							JsonObject.Member mem = it.next();
							String email = mem.getName ();
							if (mMatch.opponent.profile.emailId.equals (email)) {
								mOpponentPlaying = true;
								LogUtil.i("mOpponentPlaying is TRUE");
							}
						}
					}});
			JedisService.shot.userMessage(
					new Shot.Message() {
						@Override
						public void call (final String from, JsonValue message) {
							LogUtil.i ("--- RECEIVED MESSAGE ON GAMEPLAY ---");
							LogUtil.i ("FROM: " + from);
							LogUtil.i(message);
							JsonObject json = message.asObject();
							MessageType type = MessageType.valueOf(json.get("type").asString());
							final String value = json.get("value").asString();
							switch (type) {
								case ACK:
									mLoadingModal.close();
									break;
								case CARDS:
								case DISCARDED_CARD:
									mLocalCardsCache.add(message.toString());
									LogUtil.i("Got cards in processing. Cache cards size is: " + mLocalCardsCache.size());
									break;
								case CARDS_OK:
									LogUtil.i ("receivedCards");
									mWaitingCards = false;
									break;

								case GAME:
									String data = json.get("data").asString();
									processGameMessage(value, data);
									break;
								case CHAT:
									processChatMessage(value);
									break;
								case CONNECTION:
									processConnectionMessage(value);
									break;
								default:
									break;
							}
						}
					}
			);
		}
	}
	
	private Group mGroupIcons;
	
	/**
	 * Icons showing the configuration options of the match
	 */
	private void loadConfigurationIcons() {
		
		float iconsScale = 0.9f;
		
		Image imgBase = new Image(AssetsHandler.getInstance().findRegion("base_icons"));
		imgBase.setPosition((GROUP_TABLE.getWidth() - imgBase.getWidth()*iconsScale) - Tools.getScreenPixels(10), Tools.getScreenPixels(0));
		imgBase.setScale(iconsScale);
		
		String resName = mMatch.withEights ? "box-1" : "box-1_disabled";
		Image imgBoxOne = new Image(AssetsHandler.getInstance().findRegion(resName));
		imgBoxOne.setPosition(imgBase.getX() + Tools.getScreenPixels(15), imgBase.getY() + imgBase.getHeight() * iconsScale - imgBoxOne.getHeight() - Tools.getScreenPixels(18));
		imgBoxOne.setScale(iconsScale);

		resName = mMatch.withColado ? "box-2" : "box-2_disabled";
		Image imgBoxTwo = new Image(AssetsHandler.getInstance().findRegion(resName));
		imgBoxTwo.setPosition(imgBoxOne.getX() + Tools.getScreenPixels(7), imgBoxOne.getY() - imgBoxTwo.getHeight() - Tools.getScreenPixels(12));
		imgBoxTwo.setScale(iconsScale);

		resName = mMatch.withJoker ? "box-3" : "box-3_disabled";
		Image imgBoxThree = new Image(AssetsHandler.getInstance().findRegion(resName));
		imgBoxThree.setScale (0.8f);
		imgBoxThree.setPosition(imgBoxOne.getX() - Tools.getScreenPixels(10), imgBoxTwo.getY() - imgBoxThree.getHeight() - Tools.getScreenPixels(3));

		mGroupIcons = new Group();
		mGroupIcons.setName("config_icons");
		
		mGroupIcons.addActor(imgBase);
		mGroupIcons.addActor(imgBoxOne);
		
		mGroupIcons.addActor(imgBoxTwo);
		mGroupIcons.addActor(imgBoxThree);

		GROUP_TABLE.addActor(mGroupIcons);
	}
		
	private void createUserTimeBars () {
		
		// User timer bar
		mTimerBarUserTransparent = new RectActor(Tools.getScreenPixels(212f), Tools.getScreenPixels(36f));
		mTimerBarUserTransparent.setPosition(mUserFrameImage.getX() + Tools.getScreenPixels(2), mUserFrameImage.getY() + Tools.getScreenPixels(6));
		mTimerBarUserTransparent.setColor (new Color(1,1,1,0.5f));
		
		mTimerBarUser = new RectActor(mTimerBarUserTransparent.getWidth(), mTimerBarUserTransparent.getHeight());
		mTimerBarUser.setPosition(mTimerBarUserTransparent.getX(), mTimerBarUserTransparent.getY());	

		// User timer label
		mLabelTimerUser = new Label("", mLblStyle);		
		mLabelTimerUser.setFontScale(0.75f);
		mLabelTimerUser.setTouchable(Touchable.disabled);
		mLabelTimerUser.setWrap(true);
		mLabelTimerUser.setAlignment(Align.center);
		mLabelTimerUser.setBounds(mTimerBarUser.getX(), mTimerBarUser.getY() + Tools.getScreenPixels(2), mTimerBarUser.getInitialWidth(), mTimerBarUser.getHeight());
		
		mStage.addActor (mTimerBarUserTransparent);
		mStage.addActor (mTimerBarUser);
		mStage.addActor (mLabelTimerUser);
	}
	
	private void createOpponentTimeBars () {
		
		// Opponent timer bar
		mTimerBarOpponentTransparent = new RectActor(Tools.getScreenPixels(187f), Tools.getScreenPixels(30f));
		mTimerBarOpponentTransparent.setPosition(mOpponentFrameImage.getX() + Tools.getScreenPixels(1), mOpponentFrameImage.getY() + Tools.getScreenPixels(8));
		mTimerBarOpponentTransparent.setColor (new Color(1,1,1,0.5f));
		
		mTimerBarOpponent = new RectActor(Tools.getScreenPixels(187f), Tools.getScreenPixels(30f));
		mTimerBarOpponent.setPosition(mTimerBarOpponentTransparent.getX(), mTimerBarOpponentTransparent.getY());	
		
		// Opponent timer label
		mLabelTimerOpponent = new Label("", mLblStyle);
		mLabelTimerOpponent.setFontScale(0.75f);
		mLabelTimerOpponent.setTouchable(Touchable.disabled);
		mLabelTimerOpponent.setWrap(true);
		mLabelTimerOpponent.setAlignment(Align.center);
		mLabelTimerOpponent.setBounds(mTimerBarOpponent.getX(), mTimerBarOpponent.getY() + Tools.getScreenPixels(2), mTimerBarOpponent.getInitialWidth(), mTimerBarOpponent.getHeight());	
		
		mStage.addActor (mTimerBarOpponentTransparent);
		mStage.addActor (mTimerBarOpponent);
		mStage.addActor (mLabelTimerOpponent);
	}
	
	private void checkIfUsersAreFriends () {
		
		if (LoginMode.GUEST.equals(Tools.getLoginMode())) {
			mAreFriends = true;
		}
		else if (Tools.isBluetooth(mMatch.mode)) {
			mAreFriends = true;
		}
		else if (mMatch.opponent.profile.version < 35) {
			// Opponents below version 35 are treated as friends
			mAreFriends = true;
		}
		else {
			JedisService.zrank("friends_" + mMatch.user.profile.emailId, mMatch.opponent.profile.emailId, new Callback<String> () {

				@Override
				public void onCallback(String pCallbackValue) {
			
					if (Tools.isValidString(pCallbackValue)) {
						mAreFriends = true;
						LogUtil.i("ˆˆˆ Are friends: " + mAreFriends);
					}
				}
			});
			
			if (mMatch.user.profile.hasFacebook()) {
				
				Callback<Object> finalCallback = new Callback<Object> () {

					@SuppressWarnings("unchecked")
					@Override
					public void onCallback(Object pCallbackValue) {
						
						if (pCallbackValue != null) {
							ArrayList<User> allFbFriends = (ArrayList<User>) pCallbackValue;
							for (User user : allFbFriends) {
								if (mMatch.opponent.profile.emailId.equals(user.profile.emailId)) {
									mAreFriends = true;
									break;
								}
							}
						}
					}};
				
				Tools.getFacebookFriends (finalCallback);
			}
		}
	}
	
	protected void processTimer () {
		
		if (!mMatch.isMatchOver() && 
				(mProcessedOpponentPlaying || !Tools.isMultiplayer (mMatch.mode)) && 
				!mMatch.userAbandoned && !mWaitingCards && (!mMatch.ended || mDoingColado) && !mDisconnectedOppModal.isShowing() && 
				(Tools.isMultiplayer (mMatch.mode) || mDoingColado) &&
				(!mCutProcessing || mDoingColado)) {
			
			if (Tools.isDesktop()) {
			}
			
			Label labelTimer;
			if (mMatch.isUserTurn ()) {
				labelTimer = mLabelTimerUser;
			}
			else {
				labelTimer = mLabelTimerOpponent;
			}
			
			if (mRemainingTime > 0) {
				
				labelTimer.setText(String.valueOf(mRemainingTime));
				
				if ((mRemainingTime == 5 || mRemainingTime == 1 || mRemainingTime == 2 || mRemainingTime == 3 || mRemainingTime == 4) && mMatch.isUserTurn () && !mDoingColado) {
					SoundsPlayer.getInstance().playSound("beep");
				}
			}
			else {
				if (mRemainingTime == 0) {
					
					labelTimer.setText(String.valueOf(mRemainingTime));
				}
				timeOver ();
			}
					
			mRemainingTime--;
		}
	}
	
	private void updateTimers () {
		
		Label label = mMatch.isUserTurn () ? mLabelTimerUser : mLabelTimerOpponent;
		label.setText(String.valueOf(mRemainingTime));
	}
	
	private void timeOver () {

		mNotificationsBar.toFront();
		
		if (mDoingColado) {

			LogUtil.i("--------- COLADO TIME IS OVER ---------");
			LogUtil.i ("DISCARDED CARDS OPPPPPP: " + mMatch.opponent.discardedCards);

			SoundsPlayer.getInstance().stopSound("tic_tac");

			doFinalProcessCut(0);
			
			mDoingColado = false;
		}
		else {
			boolean hasConnection = Tools.hasInternetConnection();
			
			LogUtil.i("Time is over: " + mRemainingTime);
			if (mRemainingTime == 0 && hasConnection && mMatch.isUserTurn ()) {

				LogUtil.i("Turn time is over. Automatic move.");
				
				doAutomaticMove ();
			}
			else {
				if (mRemainingTime == -5) {
					mUserDisconnected = !hasConnection;
				}
				
				if (mRemainingTime < 0 && mRemainingTime > -6) {
					// ignore the first 5 seconds after the time is over
					LogUtil.i("Ignore  timeOver() for the first 5 secs");	
				}
				else {
					if (mRemainingTime < -7 && mRemainingTime > -20) {
		
						String message;
						int time = Math.abs(-20 - mRemainingTime);
						if (hasConnection && mDisconnectedTime <= 10) {

							message = Tools.getString("opponent_signal_lost",
									mMatch.opponent.profile.getFirstName(),
									time);
							
						}
						else {
							message = Tools.getString("user_signal_lost",
									time);
						}
		
						if (mNotificationsBar.isShowing()) {
							mNotificationsBar.updateText(message);
						}
						else {
							mNotificationsBar.fixedShow(message);
						}
					}
		
					if (mRemainingTime == -20) {
		
						if (hasConnection) {
							LogUtil.i("User " + mMatch.opponent + " has disconnected.");
							
							mMatch.opponentAbandoned = true;
		
							showEndOfMatch();
						} 
						else {
							LogUtil.i("Disconnected. YOU LOST!");
		
							mMatch.opponentAbandoned = false;
							mMatch.userAbandoned = true;
							mMatch.userDisconnected = true;
		
							showEndOfMatch();
						}
					}
				}
			}
		}
	}
	
	private void doBotAction(final boolean play) {
			
		mRemainingTime = 20;
		mNotificationsBar.close();
		
		mMatch.opponent.bot = true;
		
		mNotificationsBar.show(Tools.getString("user_is_bot", mMatch.opponent.profile.getFirstName()), false, true);
		
		updateOpponentToBot ();
		
		if (play) {
			Gdx.app.postRunnable (new Runnable () {
				@Override
				public void run() {
			
					Action end = Actions.run(new Runnable() {
						@Override
						public void run() {
			
							LogUtil.i("WARINING MESSAGE");
							
							playOpponent ();
						}
					});
					mStage.addAction(Actions.sequence(Actions.delay(3), end));
				}
			});
		}
	}
	
	private void updateOpponentToBot () {
		
		Image image = (Image) mStage.getRoot().findActor("avatarOpponentImage");
		if (image == null) {
		
			LogUtil.i("Could not find avatar for opponent "); 
			
		}
		else {
			image.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("avatar_bot")));
		}
	}
	
	private void doAutomaticMove () {
	
		LogUtil.i("doAutomaticMove()");
		if (!JedisService.isShotConnected ()) {
			return;	
		}
		
		mAutomaticMoves ++;
	
		LogUtil.i("Automatic moves:" + mAutomaticMoves);
	
		if (mAutomaticMoves == 4 && !mMatch.opponent.bot) {
			LogUtil.i("SHOWING WARNING FOR AUTOMATIC MOVE");
			mNotificationsBar.toFront();
			mNotificationsBar.show(Tools.getString("automatic_responses_warning"), false, true);
		}
	
		if (mAutomaticMoves == 5 && !mMatch.opponent.bot) {
			
			WebData webData = JSONUtils.getObject(MessageType.CONNECTION,
					ConnectionType.ABANDONED.toString());

			sendMessage(webData);
	
			mMatch.userAbandoned = true;
	
			showEndOfMatch();
		} 
		else {
			mDoingAutomaticMove = true;
	
			LogUtil.i("About to execute automatic...");
	
			if (mMatch.user.cards.size() == 8) {
				LogUtil.i ("User already picked up a card. Discard the picked card.");
				mMatch.userFirstDiscard = true;
				doDiscardAction(mMatch.user, mPickedCardImage, true);
			} else {
	
				pickCardFromDeck(true);
			}
		}
	}
}
