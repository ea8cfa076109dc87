package com.lordalin.chinchon.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Timer;
import com.lordalin.chinchon.enums.ConnectionType;
import com.lordalin.chinchon.enums.MessageType;
import com.lordalin.chinchon.enums.Mode;
import com.lordalin.chinchon.enums.Tag;
import com.lordalin.chinchon.model.Chat;
import com.lordalin.chinchon.model.Match;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.model.WebData;
import com.lordalin.chinchon.screens.modals.GenericModal;
import com.lordalin.chinchon.screens.modals.IngameModal;
import com.lordalin.chinchon.screens.modals.LoadingModal;
import com.lordalin.chinchon.screens.modals.NotificationsBar;
import com.lordalin.chinchon.screens.modals.UserInfoMapModal;
import com.lordalin.chinchon.screens.modals.UserInfoModal;
import com.lordalin.chinchon.screens.modals.WaitingModal;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.ui.RectActor;
import com.lordalin.chinchon.ui.SingleTouchStage;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Constants;
import com.lordalin.chinchon.utils.JSONUtils;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.MapUtils;
import com.lordalin.chinchon.utils.RankingUtils;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.SoundsPlayer;
import com.lordalin.chinchon.utils.Tools;

public class GameplayScreen extends BaseScreen implements InputProcessor {

	public static boolean FROM_LOBBY = false;

	private SingleTouchStage mHUDStage;

	private NotificationsBar mNotificationsBar;
	private Chat mChat;

	private Match mMatch;

	private boolean mWaitingCards;

	private boolean mProcessedOpponentPlaying;
	private boolean mOpponentPlaying;
	private float deltaSumLatency = 0;
	private float deltaSumPlaying = 0;
	private float deltaSumPlayingOne = 0;
	private int timoutOppArrival;

	private RectActor mTimerBarUser;
	private RectActor mTimerBarOpponent;

	private boolean mMatchCoulntStart;

	private Color YELLOW_COLOR;
	private Color RED_COLOR;
	private Color GREEN_COLOR;

	private int mRemainingTime;

	private int mLostLevels;

	private long mPausedTime;

	private boolean mResuming;

	private int mTimesPaused;

	private boolean mWithAds;

	private UserInfoModal mUserInfoModal;
	private UserInfoMapModal mUserMapInfoModal;

	private UserInfoModal mOpponentInfoModal;
	private GenericModal mGenericModal;
	private IngameModal mIngameModal;
	private WaitingModal mDisconnectedOppModal;

	private LoadingModal mLoadingModal;

	private boolean mCutProcessing;
	private boolean mDoingColado;

	@Override
	public void processNewScreen() {

	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (!mDisconnectedOppModal.isShowing() && !mIngameModal.isShowing()) {
			mStage.act(delta);
		}

		mHUDStage.act(delta);

		mStage.draw();
		mHUDStage.draw();

		if (ScreenManager.getPlatformUtils().isKeyBackPressed()) {
			if (mChat.isShrinked()) {
				mChat.enlargeChat();
				mStage.setKeyboardFocus(null);
			}
		}

		if (Tools.isMultiplayer(mMatch.mode)) {
			checkOpponentInPlaying(delta);

			checkDealingCards(delta);

			if (Tools.isBluetooth(mMatch.mode)) {
				checkGameplayMessages(delta);
			} else {
				checkConnection(delta);
			}
		}

		updateTimerBars();
	}

	private void checkOpponentInPlaying(float delta) {
		if (!mProcessedOpponentPlaying
				&& !Tools.isBluetooth(mMatch.mode)) {

			if (deltaSumPlayingOne >= 0.1f) {

				if (mOpponentPlaying) {
					dealMultiplayerCards();
					mProcessedOpponentPlaying = true;
				}

				deltaSumPlayingOne = 0;
			} else {
				deltaSumPlayingOne += delta;
			}
			// Goes off after 20 seconds waiting.
			if (deltaSumPlaying >= 1) {
				deltaSumPlaying = 0;

				timoutOppArrival++;

				LogUtil.i("Waiting for opponent in playing time: "
						+ timoutOppArrival);

				if (timoutOppArrival == 20) {

					mProcessedOpponentPlaying = true;

					mMatch.userAbandoned = false;
					mMatch.opponentAbandoned = true;

					mLoadingModal.close();
					showEndOfMatch();
				}

			} else {
				deltaSumPlaying += delta;
			}
		}
	}

	private void checkConnection(float delta) {
		if (deltaSumLatency >= .5f) {

			deltaSumLatency = 0;

			if (mRemainingTime > 0) {

				if (!JedisService.isShotConnected()) {
					mNotificationsBar.fixedShow(Tools
							.getString("connection_lost"));
				} else {

					if (mNotificationsBar.isShowing()) {
						boolean isNotibarDisconnected = mNotificationsBar.getText().equals(Tools
								.getString("connection_lost"));

						if (isNotibarDisconnected) {
							mNotificationsBar.close();
						}
					}

				}
			}

		} else {
			deltaSumLatency += delta;
		}
	}

	private void updateLatency(float delta) {
		if (!Tools.isAndroid()) {

			if (deltaSumLatency >= 4) {
				Tools.updateLatency();

				deltaSumLatency = 0;
			} else {
				deltaSumLatency += delta;
			}
		}
	}

	private void updateTimerBars() {

		if (!mDisconnectedOppModal.isShowing()
				&& Tools.isMultiplayer(mMatch.mode) && mIngameModal.isShowing()) {
		}

		float percentageTime = (float) mRemainingTime
				/ 20.0f;

		if (mDoingColado) {

			percentageTime = (float) mRemainingTime
					/ 5.0f;
		}

		if (mRemainingTime >= 0) {

			Color color = null;

			if ((mRemainingTime < 5 && !mDoingColado)
					|| (mRemainingTime < 2 && mDoingColado)) {
				color = RED_COLOR;
			} else if ((mRemainingTime < 10 && !mDoingColado)
					|| (mRemainingTime < 3 && mDoingColado)) {
				color = YELLOW_COLOR;
			} else {
				color = GREEN_COLOR;
			}

			if (mDoingColado
					&& (5 == mRemainingTime || 4 == mRemainingTime)) {
				percentageTime = 1;
			}
			if (20 == mRemainingTime
					|| 19 == mRemainingTime) {
				percentageTime = 1;
			}

			RectActor currentBar;

			if (mMatch.isUserTurn()) {
				currentBar = mTimerBarUser;
			} else {
				currentBar = mTimerBarOpponent;
			}

			currentBar.setWidth(currentBar.getInitialWidth() * percentageTime);
			currentBar.setColor(color);
		}
	}
	
	protected void closeScreen() {
		stopEffects();

		switch (mMatch.mode) {
		case TOURNAMENT:
			if (!mMatch.isMatchTooShort() && !mMatch.checkIfUserWon()) {
				closeTourny();
			} else {
				LogUtil.i("closeAndShowAds()");
				LogUtil.i("checkIfUserWon(): " + mMatch.checkIfUserWon());
				closeAndShowAds();
			}
			break;
		default:
			closeAndShowAds();
			break;
		}

	}

	private void closeTourny() {
		LogUtil.i("closeTourny()");

		mIngameModal.close();
		mGenericModal.close();

		if (mMatch.user.profile.version > mMatch.opponent.profile.version
				&& !Tools.isDesktop()) {
			LogUtil.i("mMatch.user.profile.version > mMatch.opponent.profile.version, CLOSING TOURNAMENT...");
			closeAndShowAds();
		} else {

			mLoadingModal.show(Tools.getString("updating_tourny"));

			Thread t = new Thread() {
				@Override
				public void run() {

					LogUtil.i("CLOSING TOURNAMENT...");

					int t = 0;

					while (!mMatch.acknoledged
							&& t < 15) {
						try {
							Thread.sleep(1000);
							t++;
							LogUtil.i("T = " + t);
						} catch (Exception e) {
						}
					}

					LogUtil.i("ACKNOLEDGED IN GAMEPLAY!!!");

					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							closeAndShowAds();
						}
					});
				}
			};

			t.start();
		}
	}

	private void closeAndShowAds() {
		LogUtil.i("closeAndShowAds()");

		if (JedisService.isShotAvailable()) {
			JedisService.shot.tagSet(Tag.Online);
		}

		if (!Tools.showAds()) {
			popScreen();
		} else {
			boolean showAd = ScreenManager.getInstance().showInterAds();

			LogUtil.i("show inter Ads: " + showAd);

			// No interstitial shown: pop now instead of waiting for resume.
			if (!showAd) {
				ScreenManager.getInstance().resumeFromInterAd = false;
				popScreen();
			}
		}
	}

	public void popScreen() {
		if (FROM_LOBBY) {
			ScreenManager.getInstance().changeScreen(new MultiplayerLobbyScreen(false));
		} else {
			ScreenManager.getInstance().popScreen();
		}
	}

	protected void stopEffects() {
		SoundsPlayer.getInstance()
				.stopSound(
						((Sound) AssetsHandler.getInstance().assetManager.get(
								"sfx/match_win.mp3", Sound.class)));

		SoundsPlayer.getInstance()
				.stopSound(
						((Sound) AssetsHandler.getInstance().assetManager.get(
								"sfx/match_lose.mp3", Sound.class)));
	}

	// INPUT PROCESSOR METHODS
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {

		boolean processed = false;

		if (keycode == Keys.BACK) {
			processed = true;
			if (!mIngameModal.isShowing()) {

				if (mUserInfoModal != null && mUserInfoModal.isFbShowing()) {
					mUserInfoModal.closeFb();
				} else if (mOpponentInfoModal != null
						&& mOpponentInfoModal.isFbShowing()) {
					mOpponentInfoModal.closeFb();
				} else {

					if (!mWaitingCards) {
						if (mChat.isShowing()) {
							mChat.hide();
						} else if (mUserInfoModal.isShowing()) {
							mUserInfoModal.close();
						} else if (mUserMapInfoModal.isShowing()) {
							mUserMapInfoModal.close();
						} else if (mOpponentInfoModal.isShowing()) {
							mOpponentInfoModal.close();
						} else if (mGenericModal.isShowing()) {
							mGenericModal.setBodyBold();
							mGenericModal.close();
						} else {
							showExitDialog();
						}
					}
				}
			}
		}

		return processed;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {

		ScreenManager.getHandler().loadInterstitial();

		Gdx.input.setInputProcessor(new InputMultiplexer(mHUDStage, mStage,
				this));

		SoundsPlayer.getInstance().initGameplayMusic();
		SoundsPlayer.getInstance().playGameplayMusic();
		ScreenManager.getHandler().showAds(mWithAds);

		if (JedisService.isShotAvailable()) {
			JedisService.shot.tagSet(Tag.Online, Tag.Playing);
		}

		super.show();
	}

	@Override
	public void hide() {
		ScreenManager.getHandler().showAds(false);
		SoundsPlayer.getInstance().pauseGameplayMusic();
		SoundsPlayer.getInstance().playMenuMusic();

		if (JedisService.isShotAvailable()) {
			JedisService.shot.tagListLeave(Tag.Playing);
		}
	}

	@Override
	public void pause() {
		LogUtil.i("pause gamplay");

		if (!Tools.isDesktop() && !Tools.isHtml5()) {
			mPausedTime = System.currentTimeMillis();
			pauseGame();
		}
	}

	private void pauseGame() {
		ScreenManager.getHandler().showAds(false);
		if (JedisService.isShotAvailable()) {
			JedisService.shot.tagSet();
		}

		switch (mMatch.mode) {
		case MULTIPLAYER:
		case TOURNAMENT:
			if (Tools.isRedis(mMatch.mode)) {
				mTimesPaused++;
			}
			if (mWaitingCards) {
				LogUtil.i("Dealing process is on. Dont send disconnected message.");
			} else {

				LogUtil.i("mMatch.isMatchOver(): " + mMatch.isMatchOver());
				LogUtil.i("mIngameModal.isShowing(): "
						+ mIngameModal.isShowing());

				if (mMatch.isMatchOver() || mIngameModal.isShowing()) {
					LogUtil.i("Match is over. Don't send disconnected message.");

					if (!Tools.isIOS() && !Tools.isTournament(mMatch.mode)) {
						WebData json = JSONUtils.getObject(
								MessageType.CONNECTION,
								ConnectionType.REMATCH_CANCELLED.toString());
						sendMessage(json);
						LogUtil.i("Cancelled Rematch sent.");
					}
				} else {
					if (Mode.MULTIPLAYER.equals(mMatch.mode)) {
						updateData(mMatch.user, false);
					} else if (Mode.TOURNAMENT.equals(mMatch.mode)) {
						updateDataForTourny(false);
					}
				}
			}

			break;
		case SINGLEPLAYER:

			if (mMatch.isMatchOver() || mIngameModal.isEndOfMatch() || mMatch.userAbandoned || mMatch.ended) {
				if (!mCutProcessing) {
					LogUtil.i("MATCH is over. Don't do anything on Pause");
					return;
				}
			}

			if (mCutProcessing || Tools.isHtml5()) {

				LogUtil.i("Updating single data info ON PAUSE...");

				mLostLevels = MapUtils.getLostLevels(mMatch.currentLevel);

				if (mMatch.user.profile.singleLevel == 1) {
					mLostLevels = 0;
				}

				int diff = mMatch.user.profile.singleLevel - mLostLevels;

				if (diff <= 0) {
					mLostLevels++;
				}

				LogUtil.i("Lost levels: " + mLostLevels);

				mMatch.user.profile.singleTotalPlayed++;

				mMatch.user.profile.singleLevel -= mLostLevels;

				mMatch.user.profile.saveLocal();

				LogUtil.i("Local profile updated with abandoned data. Single played: "
						+ mMatch.user.profile.singleTotalPlayed
						+ ", Level: "
						+ mMatch.user.profile.singleLevel);
			} else {
				doSaveGame();
			}

			break;
		default:
			break;
		}
	}

	private void updateData(User pUser, boolean restore) {
		if (!mMatch.isMatchTooShort() && !Tools.isBluetooth(mMatch.mode)
				&& mMatch.opponent.profile.version > 40
				&& Mode.MULTIPLAYER.equals(mMatch.mode)) {

			LogUtil.remark("updateData");
			int pts;
			if (restore) {
				pUser.profile.multiplayerAbandoned--;
				pUser.profile.multiplayerTotalPlayed--;
				pts = RankingUtils.getWinnerPoints(mMatch);
				pUser.profile.multiplayerPts += pts;
			} else {
				pUser.profile.multiplayerAbandoned++;
				pUser.profile.multiplayerTotalPlayed++;
				pts = RankingUtils.getWinnerPoints(mMatch) * -1;
				pUser.profile.multiplayerPts += pts;
			}

			if (pUser.profile.multiplayerPts < 0) {
				pUser.profile.multiplayerPts = 0;
				pts = 0;
			}

			JedisService.zincrby("ranking_regular",
					(int) pts, pUser.profile.emailId,
					null);

			pUser.profile.saveLocal();

			pUser.profile.saveInRedis();

			LogUtil.i("multiplayerAbandoned: " + pUser.profile.multiplayerAbandoned);
			LogUtil.i("multiplayerTotalPlayed: " + pUser.profile.multiplayerTotalPlayed);
		}
	}

	private void updateDataForTourny(boolean restore) {

		 if (!mMatch.isMatchTooShort()
				 && mMatch.opponent.profile.version > 40
				 && Mode.TOURNAMENT.equals(mMatch.mode)) {

			 if (restore) {
				 Tools.removePreference(Constants.PREFS_UPDATE_PUBLIC_TOURNY);
			 } else {
				 Tools.setPreferenceBool(Constants.PREFS_UPDATE_PUBLIC_TOURNY, true);
			}
		}
	}

	@Override
	public void resume() {
		LogUtil.i("resume gamplay");
		if (ScreenManager.getInstance().resumeFromInterAd) {
			ScreenManager.getInstance().resumeFromInterAd = false;
			LogUtil.i("POPPING SCREEN in resume");
			popScreen();
		} else if (!Tools.isDesktop() && !Tools.isHtml5()) {

			if (mChat.isShrinked()) {
				mChat.enlargeChat();
			}

			resumeGame();
		}
	}

	private void resumeGame() {
		if (mMatchCoulntStart) {
			LogUtil.i("Match couldnt start. Exit resume game.");
		} else {
			ScreenManager.getHandler().showAds(mWithAds);

			if (mMatch.isMatchOver()) {
				LogUtil.i("MATCH is over. Don't do anything on Resume");
				return;
			}

			if (JedisService.isShotAvailable()) {
				JedisService.shot.tagSet(Tag.Online, Tag.Playing);
			}

			switch (mMatch.mode) {
			case MULTIPLAYER:
			case TOURNAMENT:

				if (Mode.MULTIPLAYER.equals(mMatch.mode)) {
					updateData(mMatch.user, true);
				} else if (Mode.TOURNAMENT.equals(mMatch.mode)) {
					updateDataForTourny(true);
				}

				if (!mMatch.opponent.bot) {
					long resumed = System.currentTimeMillis();
					int diff = (int) (resumed - mPausedTime) / 1000;

					LogUtil.i("TIME OFF SCREEN: " + diff);
					mRemainingTime -= diff;
					LogUtil.i("mRemainingTime: " + mRemainingTime);

					if (mRemainingTime < 0) {
						// Up to 5 seconds late still gets the automatic move; later counts as abandoned.
						if (mRemainingTime > -5) {
							mRemainingTime = 0;
							doAutomaticMove();

						} else {
							mMatch.userAbandoned = true;
							mNotificationsBar.close();
							mResuming = false;
							showEndOfMatch();
						}
					}
				}

				break;
			case SINGLEPLAYER:
				if (mMatch.isMatchOver() || mIngameModal.isEndOfMatch() || mMatch.ended) {
					if (!mCutProcessing) {
						return;
					}
				}

				if (mCutProcessing || Tools.isHtml5()) {
					LogUtil.i("Updating single data info...");

					mMatch.user.profile.singleTotalPlayed--;
					mMatch.user.profile.singleLevel += mLostLevels;

					mMatch.user.profile.saveLocal();

					LogUtil.i("Local profile recovered. Single played: "
							+ mMatch.user.profile.singleTotalPlayed
							+ ", levels recovered: " + mLostLevels);
				}
				break;
			default:
				break;
			}
		}
	}

	private void sendReconnectMessage() {
		WebData json = JSONUtils.getObject(MessageType.CONNECTION,
				ConnectionType.CONNECTED.toString());
		sendMessage(json);
	}

	private void checkDisconnectedMessage() {

		LogUtil.i("checkDisconnectedMessage, times paused:" + mTimesPaused);

		 if(mTimesPaused == 4){

			 LogUtil.i("About to show waring");

			 Timer.schedule(new Timer.Task() {
			 @Override
			 public void run() {

			 LogUtil.i("WARINING MESSAGE");

			 Gdx.app.postRunnable(new Runnable() {
			 @Override
			 public void run() {
			 mNotificationsBar.toFront();
			 mNotificationsBar.show(Tools.getString("match_over_warning"), false, true);
			 }
			 });
			 }
			 }, 3);

		 } else if(mTimesPaused == 5){

		WebData json = JSONUtils.getObject(MessageType.CONNECTION,
				ConnectionType.ABANDONED.toString());
		sendMessage(json);

		mMatch.userAbandoned = true;
		mMatch.opponentAbandoned = false;
		mMatch.reachedDisconnectedMax = true;

		showEndOfMatch();
		 }
	}

	@Override
	public void dispose() {
		mStage.dispose();
		mHUDStage.dispose();
	}

	@Override
	public void showFriendRequest(Profile profile) {

	}

	@Override
	public void cancelFriendRequest(Profile profile) {

	}
}
