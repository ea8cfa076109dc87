/*
 * Runs the multiplayer lobby screen. It lists the players who carry the Lobby tag, lets the local
 * player join or leave that list, and negotiates a match with another player before switching to
 * the gameplay screen. Presence comes from the Shot Lobby tag-list callback, which adds and
 * removes entries in mUsers and the grid, while profiles are fetched by email and posted to the
 * render thread. A match is agreed through lobby messages: BLOCK_LIST when a profile is opened,
 * REQUEST_GAME from the challenger, START_GAME from the accepter and CONFIRM_GAME back, while
 * REJECT_GAME, CANCEL_GAME, ADD_TO_LIST and LEAVE_LIST undo it. The flags mWaiting, mUpdateList,
 * mCancelled and mStartingMatch are shared by these callbacks, the modal handlers and the
 * lifecycle methods show, hide, pause and resume.
 */
package com.lordalin.chinchon.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.Timer;
import com.lordalin.chinchon.enums.ConnectionMode;
import com.lordalin.chinchon.enums.ConnectionType;
import com.lordalin.chinchon.enums.DenounceEnum;
import com.lordalin.chinchon.enums.GameStatus;
import com.lordalin.chinchon.enums.MessageType;
import com.lordalin.chinchon.enums.Mode;
import com.lordalin.chinchon.enums.Tag;
import com.lordalin.chinchon.model.CPU;
import com.lordalin.chinchon.model.FacebookData;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.model.WebData;
import com.lordalin.chinchon.screens.modals.DenounceModal;
import com.lordalin.chinchon.screens.modals.GenericModal;
import com.lordalin.chinchon.screens.modals.LoadingModal;
import com.lordalin.chinchon.screens.modals.NotificationsBar;
import com.lordalin.chinchon.screens.modals.RequestMatchModal;
import com.lordalin.chinchon.screens.modals.UserInfoModal;
import com.lordalin.chinchon.screens.modals.WaitingModal;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.ui.GridUserList;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.JSONUtils;
import com.lordalin.chinchon.utils.LocalCache;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.SoundsPlayer;
import com.lordalin.chinchon.utils.Tools;
import com.lordalin.shot.Shot;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements InputProcessor only to handle the back key in keyUp; every other input method returns
 * false, so the stage, placed first in the multiplexer by show(), gets those events.
 */
public class MultiplayerLobbyScreen extends BaseScreen implements InputProcessor {
	/**
	 * Key of the sorted set that releaseList writes this player's email to, scored by the current
	 * time.
	 */
	private String mLobbyString;

	private TextButton.TextButtonStyle mStyle;

	private TextButton mAddButton;
	private Group mNoPlayersGroup;
	private GenericModal mGenericModal;

	/**
	 * True while the local player has joined the lobby list. It is toggled by addOrLeaveList and
	 * cleared by startGameplay, and it picks the button text and which help modal showHelps shows.
	 */
	protected boolean mWaiting;
	/**
	 * Host flag passed to GameplayScreen. The challenger becomes host, because it receives
	 * START_GAME and calls startGameplay with true, while the accepter receives CONFIRM_GAME and
	 * passes false.
	 */
	private boolean mIamHost;

	private User mUser;
	/**
	 * Set once the local player accepts a request and sends START_GAME, and cleared when the
	 * gameplay screen is entered. If it is still set on resume, resumeGame reports that the match
	 * could not start, and while it is set cancelWaitingClicked sends no CANCEL_GAME.
	 */
	protected boolean mStartingMatch;

	/**
	 * Set just before switching to gameplay so that the hide() -> pauseGame path sends no
	 * LEAVE_LIST to the opponent; show() resets it.
	 */
	private boolean mLeavingForGameplay;
	private CPU mOpponent;
	private Profile mProfile;
	/**
	 * When true, the first fetched profile triggers an automatic challenge. It is cleared once
	 * used, or when the lobby tag list comes back empty.
	 */
	private boolean mFastMatch;
	private UserInfoModal mUserInfoModal;
	private LoadingModal mLoadingModal;
	private WaitingModal mWaitingModal;
	/**
	 * Makes startGameplay bail out when a START_GAME or CONFIRM_GAME arrives after this side
	 * cancelled or timed out; showWaitingModal and showRequestMatchModal reset it for a new
	 * negotiation.
	 */
	protected boolean mCancelled;
	private RequestMatchModal mRequestMatchModal;
	private NotificationsBar mNotificationsBar;
	private ImageButton backButton;
	/**
	 * The profile the current negotiation is with. It is set when a profile is opened, a request
	 * arrives, BLOCK_LIST arrives or gameplay starts, and it is read by the pause, hide, back-key
	 * and denounce handlers.
	 */
	private Profile mFutureOpponent;
	/**
	 * False while this player is viewing someone or is being viewed. A BLOCK_LIST arriving while
	 * it is already false sends ALREADY_TAKEN to the previous viewer, and pauseGame sends
	 * LEAVE_LIST only while it is false.
	 */
	protected boolean mUpdateList;
	private GridUserList mGridUserList;
	/**
	 * Watch timer created per opened profile by startModalWatchTimer; the task is kept so
	 * closeWaitingModal can cancel it.
	 */
	private Timer mModalTimer;
	private Timer.Task mModalTimerTask;
	private DenounceModal mDenounceModal;
	/**
	 * Frame time accumulated by processFacebookImages to space out avatar loads.
	 */
	float deltaSum = 0;
	float deltaSumBeta = 0;

	/**
	 * Stage.
	 */
	private Stage mStage = new Stage(Tools.getViewport());
	/**
	 * Users currently shown in the grid, kept in step with the Lobby tag list.
	 */
	private Array<User> mUsers;
	/**
	 * Every profile fetched during this screen's life, kept even after a user leaves, so a
	 * returning email can be shown before its profile is fetched again.
	 */
	private ArrayList<User> mCachedUsers;

	/**
	 * Constructor.
	 */
	public MultiplayerLobbyScreen(boolean pFastMatch) {
		// set stage
		this.stage = this.mStage;
		mFastMatch = pFastMatch;
		mProfile = Profile.getProfile();

		// add background
		Tools.addMenuBackground(this.mStage);

		mLobbyString = "waiting";

		mUsers = new Array<User>();
		mCachedUsers = new ArrayList<User>();

		mStyle = new TextButton.TextButtonStyle();
		mStyle.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_orange"));
		mStyle.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_orange_over"));
		mStyle.disabled = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_grey"));
		mStyle.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold_54");
		mStyle.disabledFontColor = Color.GRAY;
		mStyle.fontColor = Color.WHITE;

		mAddButton = new TextButton(Tools.getString("add_me").toUpperCase(), mStyle);
		mAddButton.padBottom(Tools.getScreenPixels(15));
		mAddButton.setName("add_button");
		// Centres the button horizontally and places it 30 scaled pixels below the top edge of the
		// stage.
		mAddButton.setPosition(
				this.mStage.getWidth() / 2 - mAddButton.getWidth() / 2,
				this.mStage.getHeight() - this.mAddButton.getHeight() - Tools.getScreenPixels(30));

		// showHelps reads mWaiting before addOrLeaveList flips it, so the help shown matches the
		// action being taken: the join help when entering, the leave help when exiting.
		mAddButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				Tools.playMenuClick();
				if (!Tools.hasInternetConnection()) {
					Tools.showDisconnectedModal(mStage);
				} else {
					showHelps();
					addOrLeaveList();
				}
			};
		});

		// add back button
		Tools.addBackButton(this.mStage);

		this.mStage.addActor(mAddButton);

		// Message box placed 200 scaled pixels below the add button; it is not touchable, so it
		// never swallows taps meant for the grid underneath.
		this.mNoPlayersGroup = new Group();
		Image boxImage = new Image(AssetsHandler.getInstance().findRegion("round_box"));
		this.mNoPlayersGroup.addActor(boxImage);
		BitmapFont bmpYayoneBold = AssetsHandler.getInstance().findBitmapFont("burbank");
		Label.LabelStyle labelStyle = new Label.LabelStyle(bmpYayoneBold, Color.WHITE);
		Label label = new Label(Tools.getString("no_players_waiting"), labelStyle);
		label.setWrap(true);
		label.setAlignment(Align.center);
		label.setBounds(0, 0, boxImage.getWidth(), boxImage.getHeight());
		this.mNoPlayersGroup.addActor(label);
		this.mNoPlayersGroup.setPosition(
				this.mStage.getWidth() / 2f - boxImage.getWidth() / 2f,
				this.mAddButton.getY() - Tools.getScreenPixels(200));
		this.mNoPlayersGroup.setTouchable(Touchable.disabled);
		this.mStage.addActor(this.mNoPlayersGroup);

		this.createGrid();

		mLoadingModal = new LoadingModal(this.mStage);
		mWaitingModal = new WaitingModal(this.mStage);
		mDenounceModal = new DenounceModal(this.mStage);
		// Raises the opponent counter that matches the chosen reason and saves the profile. It
		// then stores a per-email preference flag so that showUserInfoModal hides the denounce
		// option for that user next time, and writes the opponent's new total as their score in
		// the "denounces" sorted set.
		mDenounceModal.positiveCallback = new Callback<Object>() {

			@Override
			public void onCallback(Object pCallbackValue) {
				Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
				DenounceEnum denEnum = (DenounceEnum) pCallbackValue;
				switch (denEnum) {
				case AVATAR:
					mFutureOpponent.denouncesAvatar++;
					break;
				case CHEAT:
					mFutureOpponent.denouncesCheat++;
					break;
				case LANGUAGE:
					mFutureOpponent.denouncesLanguage++;
					break;
				case NAME:
					mFutureOpponent.denouncesName++;
					break;
				}
				mFutureOpponent.saveInRedis();
				mDenounceModal.close();
				prefs.putBoolean("prefs_denounced" + mFutureOpponent.emailId, true);
				prefs.flush();
				JedisService.zadd("denounces", mFutureOpponent.getTotalDenounces(), mFutureOpponent.emailId, null);
			}
		};

		// Called when the challenger closes the waiting modal before an answer arrives.
		mWaitingModal.closeCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {
				LogUtil.i("CLOSE WAITING MODAL");
				Profile profile = (Profile) pCallbackValue;
				cancelWaitingClicked(profile);
			}
		};

		// Called when the waiting modal runs out of time. mCancelled is set first so that a late
		// START_GAME or CONFIRM_GAME cannot start gameplay.
		this.mWaitingModal.completeCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {
				LogUtil.i("TIME IS OVER FOR WAITING");
				mCancelled = true;
				Profile profile = (Profile) pCallbackValue;
				timeOver(profile);
			}
		};

		this.mUpdateList = true;

		mRequestMatchModal = new RequestMatchModal(this.mStage);
		mNotificationsBar = new NotificationsBar(this.mStage);
		// Looked up by the name "back_button" and raised above the modals and notification bar
		// added up to this point.
		backButton = (ImageButton) this.mStage.getRoot().findActor("back_button");
		backButton.toFront();

		this.mGenericModal = new GenericModal(this.mStage);
		// The help modal can only be dismissed through its OK button, whose callback records that
		// the help was seen.
		this.mGenericModal.disableClose();

		// chat btn
		ImageButton chatButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("bt_chat_global")),
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("bt_chat_global_over")));
		chatButton.setPosition(this.mStage.getWidth() - chatButton.getWidth() - Tools.getScreenPixels(30),
				this.mStage.getHeight() - chatButton.getHeight() - Tools.getScreenPixels(50));
		// Leaves the Lobby tag-list subscription before switching to the chat screen.
		chatButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();
				if (!Tools.hasInternetConnection()) {
					Tools.showDisconnectedModal(mStage);
				} else {
					JedisService.shot.tagListLeave(Tag.Lobby);
					ScreenManager.getInstance().changeScreen(new ChatScreen());
				}
			}
		});
		this.mStage.addActor(chatButton);

		// The chat button is hidden on low-density screens.
		if (Tools.isLowDensity()) {
			chatButton.setVisible(false);
		}

	}

	/**
	 * The grid hands a tapped user to this callback. It refuses challenges against oneself and
	 * while the local player sits in the lobby list, and it swallows exceptions from, for example,
	 * a user whose profile is null.
	 */
	private void createGrid() {
		this.mGridUserList = new GridUserList(this.mStage);
		this.mGridUserList.callback = new Callback<Object>() {

			@Override
			public void onCallback(Object pCallbackValue) {
				User user = (User) pCallbackValue;
				try {
					if (mProfile.emailId.equals(user.profile.emailId)) {
						mNotificationsBar.show(Tools.getString("auto_challenge_denied"));
					} else if (mWaiting) {
						mNotificationsBar.show(Tools.getString("challenge_denied_waiting"));
					} else {
						clickedUser(user);
					}
				} catch (Exception e) {
				}
			}
		};
	}

	/**
	 * Registers the two Shot handlers: the Lobby tag list for presence and direct user messages
	 * for the match handshake. show() calls it on every showing.
	 */
	private void listenMessages() {

		// Members of the received object are the emails that carry the Lobby tag, and the list is
		// diffed against mUsers. For example, with mUsers {a, b} and members {b, c}, c is fetched
		// and added while a is removed from the grid and the array.
		JedisService.shot.tagList(Tag.Lobby, new Shot.Callback() {

			@Override
			public void call(JsonValue jsonValue) {
				JsonObject obj = jsonValue.asObject();
				Iterator<JsonObject.Member> it = obj.iterator();
				ArrayList<String> emails = new ArrayList<String>();

				while (it.hasNext()) {
					JsonObject.Member mem = it.next();
					String email = mem.getName();
					emails.add(email);
					boolean inlist = alreadyInList(email);
					if (!inlist) {
						regsterUserFromEmail(email);
					}
				}

				Array<User> toRemoveUsers = new Array<User>();
				for (User user : mUsers) {
					if (!emails.contains(user.profile.emailId)) {
						toRemoveUsers.add(user);
					}
				}
				for (User user : toRemoveUsers) {
					mGridUserList.removeUser(user);
					mUsers.removeValue(user, false);
				}
				// An empty lobby ends a fast match. On the render thread the player gets a notice
				// and addOrLeaveList toggles membership, which puts a player who was not waiting
				// into the lobby list.
				if (obj.isEmpty() && mFastMatch) {
					mFastMatch = false;
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							mNotificationsBar.show(Tools.getString("no_opponents_found"));
							addOrLeaveList();
						}
					});
				}
			}
		});

		// Direct messages carry a GameStatus name in "value" and the sender's profile JSON in
		// "data". An unknown status leaves gameStatus null, so the message is dropped, as is one
		// whose profile does not parse.
		JedisService.shot.userMessage(new Shot.Message() {
			@Override
			public void call(String from, JsonValue jsonValue) {
				LogUtil.i("--- RECEIVED MESSAGE ON LOBBY ---");
				JsonObject json = jsonValue.asObject();
				String value = json.get("value").asString();
				String data = json.get("data").asString();
				GameStatus gameStatus = null;
				try {
					gameStatus = GameStatus.valueOf(value);
				} catch (Exception e) {
				}

				Profile profile = Profile.toProfile(data);
				if (profile != null && gameStatus != null) {
					LogUtil.i("RECEIVED ************ " + gameStatus + " ************** RECEIVED");
					switch (gameStatus) {
					case REJECT_GAME:
						LogUtil.i("Opponent rejected the match.");
						closeWaitingModal();
						mUpdateList = true;
						mNotificationsBar.show(Tools.getString("match_rejected", profile.getFirstName()));
						break;
					case REQUEST_GAME:
						if (!mRequestMatchModal.isShowing()) {
							showRequestMatchModal(profile);
						}
						break;
					case CANCEL_GAME:
						mLoadingModal.close();
						mCancelled = true;
						mRequestMatchModal.close();
						LogUtil.i("Opponent canceled the match.");
						mNotificationsBar.show(Tools.getString("match_canceled", profile.getFirstName()));
						break;
					case CONFIRM_GAME:
						startGameplay(profile, false);
						break;
					case START_GAME:
						sendMessage(profile, GameStatus.CONFIRM_GAME);
						startGameplay(profile, true);
						break;

					// Another player opened this player's profile. If a viewer was already holding
					// the player, that earlier viewer gets ALREADY_TAKEN before mFutureOpponent is
					// replaced, and dropping the Lobby tag while keeping Online hides the player
					// from others meanwhile.
					case BLOCK_LIST:
						if (!mUpdateList) {
							sendMessage(mFutureOpponent, GameStatus.ALREADY_TAKEN);
						}
						leaveWaitingList();
						mNotificationsBar.show(Tools.getString("viewing_profile", profile.getFirstName()));
						mFutureOpponent = profile;
						mUpdateList = false;
						break;
					// The other side left its screen in the middle of the negotiation, so its
					// modals are closed here and the list is unblocked.
					case LEAVE_LIST:
						if (mUserInfoModal != null) {
							mUserInfoModal.close();
						}
						mNotificationsBar.show(Tools.getString("user_left_lobby", profile.getFirstName()));
						if (mWaitingModal.isShowing()) {
							closeWaitingModal();
						}
						mUpdateList = true;
						break;
					// The viewer let go without challenging, so the Lobby tag is set again.
					case ADD_TO_LIST:
						addToWaitingList();
						mUpdateList = true;
						break;
					// The chosen opponent is already held by someone else, so the profile and
					// waiting modals are closed.
					case ALREADY_TAKEN:
						mNotificationsBar.show(Tools.getString("user_taken_lobby", profile.getFirstName()));
						if (mUserInfoModal != null && mUserInfoModal.isShowing()) {
							mUserInfoModal.close();
						}
						if (mWaitingModal.isShowing()) {
							closeWaitingModal();
						}
						break;
					}
				}
			}
		});

	}

	/**
	 * Two paths fill the grid. A cached user is posted for display at once, and the profile is
	 * fetched again anyway. The fetched copy is added, and cached, only if its email is not yet in
	 * mUsers when its runnable runs on the render thread.
	 */
	private void regsterUserFromEmail(String pEmail) {
		if (!alreadyInList(pEmail)) {

			User cachedUser = alreadyCachedUser(pEmail);
			if (cachedUser != null) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						mUsers.add(cachedUser);
						mGridUserList.addUser(cachedUser);

					}
				});
			}

			JedisService.shot.hget("profile", pEmail, new Shot.Callback() {
				@Override
				public void call(final JsonValue jsonValue) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							User user = new User();
							user.profile = Profile.toProfile(jsonValue.toString());
							// A profile that fails to parse gives null and is skipped.
							if (user.profile != null) {
								if (!alreadyInList(user.profile.emailId)) {
									mUsers.add(user);
									mCachedUsers.add(user);
									mGridUserList.addUser(user);
									mNoPlayersGroup.setVisible(mUsers.size == 0);
									// Only the fetched path triggers the fast match, and it
									// targets mUsers.get(0), which is non-empty here because a
									// user was just added.
									if (mFastMatch) {
										startFastMatchCheck();
									}
								}
							}
						}
					});
				}
			});
		}
	}

	private boolean alreadyInList(String email) {
		return findUser(email) != null;
	}

	private User alreadyCachedUser(String email) {
		for (User user : mCachedUsers) {
			if (user.profile.emailId.equals(email)) {
				return user;
			}
		}
		return null;
	}

	/**
	 * Linear scan by email. An exception during the scan, for example from a user without a
	 * profile, makes it return null.
	 */
	private User findUser(String email) {
		try {
			for (User user : mUsers) {
				if (user.profile.emailId.equals(email)) {
					return user;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Each help text is shown at most once per device, and the flag is stored only when OK is
	 * pressed, so a dismissed-by-other-means help reappears.
	 */
	protected void showHelps() {

		final Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");

		boolean shownWait = prefs.getBoolean("prefs_help_lobby_wait");
		boolean shownLeave = prefs.getBoolean("prefs_help_lobby_leave");

		if (mWaiting && !shownLeave) {
			mGenericModal.positiveCallback = new Callback<Object>() {
				@Override
				public void onCallback(Object pCallbackValue) {
					mGenericModal.close();
					prefs.putBoolean("prefs_help_lobby_leave", true);
					prefs.flush();
				}
			};
			mGenericModal.show(Tools.getString("help_leave_room_title"), Tools.getString("help_leave_room_body"),
					Tools.getString("ok").toUpperCase());
		} else if (!mWaiting && !shownWait) {

			mGenericModal.positiveCallback = new Callback<Object>() {
				@Override
				public void onCallback(Object pCallbackValue) {
					mGenericModal.close();
					prefs.putBoolean("prefs_help_lobby_wait", true);
					prefs.flush();
				}
			};

			mGenericModal.show(Tools.getString("help_enter_room_title"), Tools.getString("help_enter_room_body"),
					Tools.getString("ok").toUpperCase());
		}
	}

	/**
	 * Releases the target with ADD_TO_LIST and, unless this side is already starting a match,
	 * tells them with CANCEL_GAME before closing the modal and its timer.
	 */
	protected void cancelWaitingClicked(Profile profile) {
		LogUtil.i("cancelWaitingClicked()");
		this.mUpdateList = true;
		this.mCancelled = true;
		this.releaseAndAddOpponent(profile);

		if (!this.mStartingMatch) {
			this.sendMessage(profile, GameStatus.CANCEL_GAME);
		}
		closeWaitingModal();
	}

	/**
	 * Closes the modal, sends CANCEL_GAME and ADD_TO_LIST to the unresponsive player, and shows a
	 * notice naming them.
	 */
	protected void timeOver(Profile profile) {
		this.closeWaitingModal();
		this.mUpdateList = true;
		this.sendMessage(profile, GameStatus.CANCEL_GAME);
		this.mNotificationsBar.show(Tools.getString("opponent_no_answer_in_time", profile.getFirstName()));
		this.releaseAndAddOpponent(profile);
	}

	/**
	 * Does what tapping the first listed user and pressing challenge would do. It sends BLOCK_LIST
	 * and starts the watch timer, then stops that timer straight away because showWaitingModal's
	 * own countdown takes over. Clearing mFastMatch first stops repeat triggers.
	 */
	private void startFastMatchCheck() {

		this.mFastMatch = false;
		User user = this.mUsers.get(0);
		this.sendMessage(user.profile, GameStatus.BLOCK_LIST);
		this.mUpdateList = false;
		this.startModalWatchTimer(user.profile);
		if (this.mUserInfoModal != null) {
			this.mUserInfoModal.close();
		}
		this.mModalTimer.stop();
		this.showWaitingModal(user);
	}

	/**
	 * Load lobby users.
	 */
	private void loadLobbyUsers() {
		try {
			checkMessages();
			updateList();
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	protected void updateList() {
	}

	/**
	 * Sends one pipeline of three commands: pop one queued message for this player, and set the
	 * new_connected_ and playing_ keys to 1 with a 10-second expiry. Only result 0, the popped
	 * message, is read, and an invalid or empty string is ignored.
	 */
	protected void checkMessages() {
		String pipe = "q[]=lpop/queue_" + this.mProfile.emailId + "&";
		pipe += "q[]=setex/new_connected_" + this.mProfile.emailId + "/10/1&";
		pipe += "q[]=setex/playing_" + this.mProfile.emailId + "/10/1";
		JedisService.pipe(pipe, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				String string = new JsonReader().parse(pCallbackValue).getString(0);
				if (Tools.isValidString(string)) {
					LogUtil.i("GOT MESSAGE IN LOBBY: " + string);
					processMessage(string);
				}
			}
		});
	}

	/**
	 * Handles queued messages. UPDATE_LOCAL_PROFILE refreshes local info, and every other type is
	 * read as a lobby GameStatus. Unlike the direct-message handler, BLOCK_LIST here only marks
	 * the list blocked and LEAVE_LIST calls releaseList. An unknown enum name throws, and the
	 * exception is logged.
	 */
	private void processMessage(String value) {
		if (value != null) {
			try {
				WebData wData = WebData.toWebData(value);
				MessageType type = MessageType.valueOf(wData.type);
				switch (type) {
				case UPDATE_LOCAL_PROFILE:
					Tools.updateLocalInfo(wData.value);
					break;

				default:
					String prof = wData.data;
					Profile profile = Profile.toProfile(prof);
					if (profile != null) {
						GameStatus gameStatus = GameStatus.valueOf(wData.value);
						LogUtil.i("RECEIVED ************ " + gameStatus + " ************** RECEIVED");
						switch (gameStatus) {
						case REJECT_GAME:
							LogUtil.i("Opponent rejected the match.");
							closeWaitingModal();
							this.mUpdateList = true;
							this.mNotificationsBar.show(Tools.getString("match_rejected", profile.getFirstName()));
							break;
						case REQUEST_GAME:
							if (!mRequestMatchModal.isShowing()) {
								showRequestMatchModal(profile);
							}
							break;
						case CANCEL_GAME:
							mLoadingModal.close();
							mCancelled = true;
							mRequestMatchModal.close();
							LogUtil.i("Opponent canceled the match.");
							this.mNotificationsBar.show(Tools.getString("match_canceled", profile.getFirstName()));
							break;
						case CONFIRM_GAME:
							startGameplay(profile, false);
							break;
						case START_GAME:
							sendMessage(profile, GameStatus.CONFIRM_GAME);
							startGameplay(profile, true);
							break;
						case BLOCK_LIST:
							LogUtil.i("List blocked");
							this.mNotificationsBar.show(Tools.getString("viewing_profile", profile.getFirstName()));
							this.mUpdateList = false;
							break;
						case LEAVE_LIST:
							LogUtil.i("List unblocked");
							LogUtil.i("Adding myself back to the waiting list...");
							this.mUpdateList = true;
							this.releaseList();
							break;

						case ADD_TO_LIST:
							this.mUpdateList = true;
							break;
						}
					}
					break;
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	/**
	 * Acts only while the player is waiting, writing this player's email to the mLobbyString
	 * sorted set with the current time as score.
	 */
	private void releaseList() {
		if (this.mWaiting) {
			this.mWaiting = true;
			this.mUpdateList = true;
			JedisService.zadd(this.mLobbyString, System.currentTimeMillis(), this.mProfile.emailId, null);
			LogUtil.i("Added myself.");
		}
	}

	/**
	 * The mCancelled check must come first so that a late start after a cancel only closes the
	 * loading modal. By the time of the avatar lookup, mFutureOpponent must be non-null, either
	 * passed in here or set earlier.
	 */
	private void startGameplay(final Profile pOpponentProfile, boolean pIamHost) {
		LogUtil.i("startGameplay");
		if (this.mCancelled) {
			this.mUpdateList = true;
			this.mLoadingModal.close();
			return;
		}
		if (pOpponentProfile != null) {
			this.mFutureOpponent = pOpponentProfile;
		}
		this.leaveWaitingList();
		SoundsPlayer.getInstance().pauseMenuMusic();
		LocalCache.connectionMode = ConnectionMode.REDIS;
		this.mUser = new User();
		this.mUser.avatarTextureRegion = LocalCache.imagesCache.get(this.mFutureOpponent.emailId);
		this.mUser.profile = this.mProfile;
		this.mOpponent = new CPU();
		this.mOpponent.profile = this.mFutureOpponent;

		this.mWaiting = false;
		this.updateMainButton();
		this.closeModals();
		this.mNotificationsBar.cancelAction();
		// Logs the host flag before it is stored, followed by the rule values that are passed to
		// GameplayScreen.
		LogUtil.i("I am hand: " + pIamHost);
		this.mIamHost = pIamHost;
		this.mLoadingModal.show(Tools.getString("loading"));

		LogUtil.i("startGamelay() finished here. Loading resources now.");
		LogUtil.i("EL USUARIO ES HOST?: " + pIamHost);
		LogUtil.i("EL USUARIO JUEGA A 100: " + this.mProfile.toHundred);
		LogUtil.i("EL OPONENTE JUEGA A 100: " + this.mFutureOpponent.toHundred);
		LogUtil.i("CON 8 y 9: true");
		LogUtil.i("COLADO DE CARTAS: true");
		LogUtil.i("COMODIN: true");

		JedisService.shot.tagListLeave(Tag.Lobby);

		LocalCache.connectionMode = ConnectionMode.REDIS;
		// Set before the screen change so the hide() this triggers sends no LEAVE_LIST to the new
		// opponent.
		this.mLeavingForGameplay = true;

		// The screen change is posted to the render thread because this method can run inside a
		// network callback.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				GameplayScreen.FROM_LOBBY = true;
				ScreenManager.getInstance().changeScreen(
						new GameplayScreen(
								mUser,
								mOpponent,
								Mode.MULTIPLAYER,
								mIamHost, null, null,
								true, true, true));

				mStartingMatch = false;
			}
		});

	}

	/**
	 * Closes every negotiation modal and stops the waiting modal's progress action.
	 */
	private void closeModals() {
		mLoadingModal.close();
		if (mUserInfoModal != null) {
			mUserInfoModal.close();
		}
		mWaitingModal.close();
		mWaitingModal.cancelProgressAction();
	}

	/**
	 * Wraps the status in LOBBY WebData, attaches the local profile JSON as data, and sends type,
	 * value and data as a JSON object, the same keys the userMessage handler reads. Any exception,
	 * such as a null target profile, is logged.
	 */
	private void sendMessage(Profile profile, GameStatus gameStatus) {
		try {
			LogUtil.i("SEND ************ " + gameStatus + " ************** SEND");
			WebData wdata = JSONUtils.getObject(MessageType.LOBBY, gameStatus.toString());
			wdata.data = this.mProfile.getJson();
			JsonObject js = Json.object();
			js.set("type", wdata.type);
			js.set("value", wdata.value);
			js.set("data", wdata.data);
			JedisService.shot.userSend(profile.emailId, js);
		} catch (Exception e) {
			LogUtil.e(e);
		}

	}

	private void clickedUser(final User user) {
		if (!Tools.hasInternetConnection()) {
			Tools.showDisconnectedModal(this.mStage);
		} else {
			showUserInfoModal(user);
		}
	}

	/**
	 * A new modal is created per tap. BLOCK_LIST is sent and a 12-second watch timer starts as
	 * soon as the modal opens. Challenge stops the timer and sends REQUEST_GAME; cancel and
	 * denounce stop it and release the target with ADD_TO_LIST.
	 */
	protected void showUserInfoModal(final User user) {
		this.mUserInfoModal = new UserInfoModal(this.mStage);
		this.sendMessage(user.profile, GameStatus.BLOCK_LIST);
		this.mUpdateList = false;
		this.startModalWatchTimer(user.profile);
		this.mFutureOpponent = user.profile;
		this.mUserInfoModal.positiveCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {
				mUserInfoModal.close();
				mModalTimer.stop();
				showWaitingModal(user);
			}
		};
		this.mUserInfoModal.negativeCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {
				mUserInfoModal.close();
				mModalTimer.stop();
				cancelRequestDialog(user.profile);
			}
		};
		this.mUserInfoModal.denounceCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {
				mUserInfoModal.close();
				mModalTimer.stop();
				cancelRequestDialog(user.profile);
				mDenounceModal.show(user.profile);
				mDenounceModal.toFront();
			}
		};

		final Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
		// The denounce option is offered only if this device has not denounced this email before.
		boolean alreadyDenounced = prefs.getBoolean("prefs_denounced" + user.profile.emailId, false);
		mUserInfoModal.setDenounceVisible();
		this.mUserInfoModal.show(user.profile, Tools.getString("challenge").toUpperCase() + "!", Tools.getString("cancel"), true, !alreadyDenounced);
		this.mUserInfoModal.toFront();
	}

	/**
	 * A null profile only unblocks the list, because no one needs releasing.
	 */
	protected void cancelRequestDialog(Profile profile) {
		this.mUpdateList = true;
		if (profile != null) {
			this.releaseAndAddOpponent(profile);
		}
	}

	private void releaseAndAddOpponent(Profile pProfile) {
		if (pProfile != null) {
			this.sendMessage(pProfile, GameStatus.ADD_TO_LIST);
		}
	}

	/**
	 * mCancelled is cleared before REQUEST_GAME is sent, so that the opponent's START_GAME can
	 * start gameplay.
	 */
	protected void showWaitingModal(final User user) {
		this.mCancelled = false;
		this.sendMessage(user.profile, GameStatus.REQUEST_GAME);

		this.mWaitingModal.show(user.profile);
		this.mWaitingModal.toFront();

	}

	/**
	 * The null checks cover the case where no profile was opened, so no watch timer exists.
	 */
	protected void closeWaitingModal() {
		this.mWaitingModal.cancelProgressAction();
		this.mWaitingModal.close();
		if (this.mModalTimer != null) {
			this.mModalTimer.stop();
		}
		if (this.mModalTimerTask != null) {
			this.mModalTimerTask.cancel();
		}
		LogUtil.i("closeWaitingModal()");
	}

	/**
	 * Ignores a second request while one is on screen, so the first challenger keeps the slot.
	 * Accepting sets mStartingMatch and sends START_GAME, then waits for the challenger's
	 * CONFIRM_GAME.
	 */
	private void showRequestMatchModal(final Profile oppProfile) {
		if (this.mRequestMatchModal.isShowing()) {
			LogUtil.i("REQUEST MODAL ALREADY SHOWING. IGNORE THIS REQUEST.");
		} else {
			this.mCancelled = false;

			this.mFutureOpponent = oppProfile;
			this.mRequestMatchModal.positiveCallback = new Callback<Object>() {
				@Override
				public void onCallback(Object pCallbackValue) {
					mRequestMatchModal.close();
					mLoadingModal.show(Tools.getString("starting_match"));
					mStartingMatch = true;
					sendMessage(oppProfile, GameStatus.START_GAME);
				}
			};

			this.mRequestMatchModal.negativeCallback = new Callback<Object>() {
				@Override
				public void onCallback(Object pCallbackValue) {
					rejectGame(oppProfile);
				}
			};

			SoundsPlayer.getInstance().playSound("request_match");
			this.mRequestMatchModal.show(oppProfile);
			this.mRequestMatchModal.toFront();
		}
	}

	/**
	 * Sends REJECT_GAME, closes the modal and puts the Lobby tag back so this player is listed
	 * again.
	 */
	protected void rejectGame(Profile oppProfile) {
		sendMessage(oppProfile, GameStatus.REJECT_GAME);
		this.mUpdateList = true;
		this.mRequestMatchModal.close();
		addToWaitingList();
	}

	/**
	 * Leaving keeps only the Online tag and joining sets Online and Lobby; these tags are what
	 * other clients' Lobby tag lists report.
	 */
	protected void addOrLeaveList() {
		if (this.mWaiting) {
			this.mWaiting = false;
			JedisService.shot.tagSet(Tag.Online);
			this.mUpdateList = false;
		} else {
			this.mWaiting = true;
			JedisService.shot.tagSet(Tag.Online, Tag.Lobby);
			this.mUpdateList = true;
		}
		this.updateMainButton();
	}

	private void updateMainButton() {
		String s = this.mWaiting ? Tools.getString("exit").toUpperCase() : Tools.getString("add_me").toUpperCase();
		this.mAddButton.setText(s);
	}

	/**
	 * Each call replaces the timer and task fields. After 12 seconds the task unblocks the list,
	 * closes the profile modal, releases the target with ADD_TO_LIST and posts a timeout notice to
	 * the render thread.
	 */
	private void startModalWatchTimer(final Profile profile) {
		this.mModalTimer = new Timer();
		this.mModalTimerTask = new Timer.Task() {
			@Override
			public void run() {
				mUpdateList = true;
				if (mUserInfoModal != null) {
					mUserInfoModal.close();
				}
				releaseAndAddOpponent(profile);
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						mNotificationsBar.show(Tools.getString("took_too_much_time"));
					}
				});
			}
		};
		this.mModalTimer.scheduleTask(this.mModalTimerTask, 12);
	}

	/**
	 * Keeps Online but drops Lobby, hiding this player from lobby lists.
	 */
	private void leaveWaitingList() {
		LogUtil.i("Removing myself from waiting list");
		JedisService.shot.tagSet(Tag.Online);
	}

	/**
	 * Clears every tag, including Online.
	 */
	private void leaveLists() {
		LogUtil.i("Removing myself from waiting list");
		JedisService.shot.tagSet();
	}

	private void addToWaitingList() {
		LogUtil.i("Adding myself to waiting list");
		JedisService.shot.tagSet(Tag.Online, Tag.Lobby);
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	/**
	 * Back closes the topmost item in this order: help modal, Facebook view, friend request,
	 * profile modal (releasing the target), denounce modal. It leaves the screen only when none of
	 * these is open and the waiting modal is hidden; the key is consumed in every case.
	 */
	@Override
	public boolean keyUp(int keycode) {
		if (keycode == Keys.BACK) {
			if (this.mGenericModal.isShowing()) {
				this.mGenericModal.close();
			} else if (this.mUserInfoModal != null && this.mUserInfoModal.isFbShowing()) {
				this.mUserInfoModal.closeFb();
			} else {
				Actor requestModal = this.mStage.getRoot().findActor("friend_request_modal");
				if (requestModal != null && requestModal.isVisible()) {
					requestModal.setVisible(false);
				} else if (this.mUserInfoModal != null && this.mUserInfoModal.isShowing()) {
					this.mUserInfoModal.close();
					this.mModalTimer.stop();
					this.cancelRequestDialog(this.mFutureOpponent);
				} else if (this.mDenounceModal.isShowing()) {
					this.mDenounceModal.close();
				} else if (!this.mWaitingModal.isShowing()) {
					ScreenManager.getInstance().popScreen();
				}
			}
			return true;
		} else {
			return false;
		}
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
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	/**
	 * An exception during act or draw is logged with its stack trace and the screen is popped
	 * instead of crashing.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		try {
			this.mStage.act(delta);
			this.mStage.draw();
		} catch (Exception e) {
			LogUtil.i("ERROR: " + e);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String sStackTrace = sw.toString(); // stack trace as a string
			LogUtil.i(sw.toString());
			ScreenManager.getInstance().popScreen();
		}
		this.processFacebookImages(delta);
		this.checkNotificactions(delta);
	}

	/**
	 * Loads at most one queued avatar per half second: deltaSum grows each frame until it reaches
	 * 0.5, then resets and polls one entry. At 60 fps that is about one image every 31 frames.
	 */
	private void processFacebookImages(float delta) {
		if (deltaSum >= 0.5f) {
			deltaSum = 0;
			try {
				FacebookData data = mGridUserList.facebookQueue.poll();
				if (data != null) {
					Tools.loadFacebookImage(data.user.profile.facebookId, data.image, LocalCache.imagesCache);
				}
			} catch (Exception e) {
			}
		} else {
			deltaSum += delta;
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// The stage comes first in the multiplexer, so widgets get input before this screen's
		// keyUp.
		Gdx.input.setInputProcessor(new InputMultiplexer(this.mStage, this));

		this.mLoadingModal.close();

		// get notified
		this.listenMessages();

		this.resumeGame();
		this.mLeavingForGameplay = false;
		super.show();
	}

	/**
	 * Restores the Online tag, and the Lobby tag too if the player was waiting. A match left
	 * half-started while the screen was away is reported as not started.
	 */
	private void resumeGame() {
		this.mUpdateList = true;
		if (JedisService.isShotAvailable()) {
			JedisService.shot.tagSet(Tag.Online);
		}
		if (this.mWaiting) {
			this.addToWaitingList();
		}
		if (this.mStartingMatch) {
			this.mLoadingModal.close();
			this.mNotificationsBar.show(Tools.getString("match_could_not_start"));
		}
		this.mStartingMatch = false;
	}

	@Override
	public void hide() {
		// Leaves the Lobby tag list, removes the grid and runs the same negotiation cleanup as
		// pause.
		if (JedisService.isShotAvailable()) {
			JedisService.shot.tagListLeave(Tag.Lobby);
		}
		this.mGridUserList.remove();
		this.pauseGame();
	}

	/**
	 * Tells a held opponent with LEAVE_LIST, unless gameplay is starting. It then releases or
	 * cancels whichever negotiation modal is open, and mCancelled blocks any later start.
	 */
	private void pauseGame() {
		if (!this.mUpdateList && !this.mLeavingForGameplay && this.mFutureOpponent != null) {
			this.sendMessage(mFutureOpponent, GameStatus.LEAVE_LIST);
		}
		this.mCancelled = true;
		if (this.mUserInfoModal != null && this.mUserInfoModal.isShowing()) {
			this.mUserInfoModal.close();
			this.mModalTimer.stop();
			this.cancelRequestDialog(this.mFutureOpponent);
		}
		if (this.mWaitingModal.isShowing()) {
			this.cancelWaitingClicked(this.mFutureOpponent);
		}
		if (this.mRequestMatchModal.isShowing()) {
			this.sendMessage(this.mFutureOpponent, GameStatus.REJECT_GAME);
			this.mRequestMatchModal.close();
		}
	}

	/**
	 * If this player had accepted and gameplay has not begun, pushes a MATCH_CANCELLED connection
	 * message onto the opponent's queue.
	 */
	private void checkForCancelledMatch() {
		if (this.mStartingMatch) {
			WebData json = JSONUtils.getObject(MessageType.CONNECTION, ConnectionType.MATCH_CANCELLED.toString());
			String key = "queue_" + this.mFutureOpponent.emailId;
			JedisService.rpush(key, json.toString(), null);
		}
	}

	/**
	 * Order: notify a half-started opponent, clear all tags, then clean up the open negotiation.
	 */
	@Override
	public void pause() {
		if (Tools.isDesktop()){

		}
		super.pause();
		this.checkForCancelledMatch();
		this.leaveLists();
		this.pauseGame();
	}

	/**
	 * Restores tags and the waiting state through resumeGame.
	 */
	@Override
	public void resume() {
		if (Tools.isDesktop()){

		}
		super.resume();
		this.resumeGame();
	}

	@Override
	public void dispose() {
		this.mStage.dispose();
	}

	@Override
	public void processNewScreen() {

	}

	@Override
	public void showFriendRequest(Profile profile) {

	}

	@Override
	public void cancelFriendRequest(Profile profile) {

	}

}
