/*
 * Runs the global chat screen: a scrollable message list with a text field and emoticon buttons, a
 * live participants column, and a challenge handshake that ends by pushing the multiplayer game
 * screen. show() tags this user as a participant and subscribes, through JedisService.shot, to the
 * participant list, the chat room and direct user messages, whose callbacks feed addChatBubble and
 * updateParticipants. A challenge runs showUserModal then showWaitingModal, which sends a targeted
 * CHAT request; the receiver's accept answers START_GAME, the challenger replies CONFIRM_GAME, and
 * both sides reach startGameplay. mCancelled, mStartingMatch and mFutureOpponent are shared across
 * these steps. render() drives the stage, back-key handling and a throttled queue of profile image
 * loads, while hide() and pause() withdraw this user from the participants tag.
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
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.lordalin.chinchon.enums.ConnectionMode;
import com.lordalin.chinchon.enums.DenounceEnum;
import com.lordalin.chinchon.enums.Emoticon;
import com.lordalin.chinchon.enums.GameStatus;
import com.lordalin.chinchon.enums.MessageType;
import com.lordalin.chinchon.enums.Mode;
import com.lordalin.chinchon.enums.Room;
import com.lordalin.chinchon.enums.Tag;
import com.lordalin.chinchon.model.CPU;
import com.lordalin.chinchon.model.FacebookData;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.model.WebData;
import com.lordalin.chinchon.screens.modals.DenounceModal;
import com.lordalin.chinchon.screens.modals.LoadingModal;
import com.lordalin.chinchon.screens.modals.NotificationsBar;
import com.lordalin.chinchon.screens.modals.UserInfoModal;
import com.lordalin.chinchon.screens.modals.WaitingModal;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.ui.OverlayerActor;
import com.lordalin.chinchon.ui.RectActor;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LocalCache;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.SoundsPlayer;
import com.lordalin.chinchon.utils.Tools;
import com.lordalin.shot.Shot;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Acts as both a screen and a fallback InputProcessor: show() puts the stage ahead of it in a
 * multiplexer, so only events the stage leaves unhandled reach keyUp, where BACK is handled.
 */
public class ChatScreen extends BaseScreen implements InputProcessor {
	
	/**
	 * Profile image loads waiting to run; chat rows add to it from their act() and
	 * processFacebookImages takes at most one entry per half second.
	 */
	private Queue<FacebookData> facebookQueue = new LinkedList<FacebookData>();
	private boolean addedToList = false;
	private Stage mStage;
	/**
	 * Seconds accumulated toward the next image load in processFacebookImages; reset to 0 each
	 * time it reaches 0.5.
	 */
	private float deltaSumFb;
	private Profile mProfile;
	protected UserInfoModal mUserInfoModal;
	/**
	 * Users whose profiles were fetched once; a participant who leaves and rejoins is taken from
	 * here instead of fetching the profile again.
	 */
	private ArrayList<User> mCachedUsers;
	/**
	 * Users currently shown in the participants column, in the order they were added;
	 * updateParticipants rebuilds the column from this list.
	 */
	private final ArrayList<User> mParticipants;
	private float deltaSum;
	private BitmapFont mBmpFont;
	private LabelStyle mLblStyleName;
	private Group GROUP_CONTAINER_CHAT;
	/**
	 * Vertical offset for the ad banner: 110 scaled pixels when ads are shown, else 0; it lowers
	 * the participants header.
	 */
	private float mBaseAds;
	private ScrollPane mScrollPane;
	private Group GROUP_MAIN;
	private Group GROUP_BOTTOM;
	private NinePatch mNinePatchOrange;
	private NinePatch mNinePatchBlue;
	private TextField mTextField;
	private Label mHintLabel;
	private BitmapFont mBmpFontSmall;
	private LabelStyle mLblStyleSmall;
	/**
	 * True while GROUP_MAIN is raised for the on-screen keyboard; back handling lowers the chat
	 * first while this holds.
	 */
	protected boolean mShrinked;
	/**
	 * Last chat row built from a message carrying a target profile; the cancel, start and timeout
	 * paths remove it.
	 */
	private Group mRequestMatchBubble;
	/**
	 * Time of the last send attempt from Tools.getCurrentTime, updated even when the rate limit
	 * refuses the attempt.
	 */
	private long mLastMessageTime;
	private LoadingModal mLoadingModal;
	private WaitingModal mWaitingModal;
	/**
	 * Set when either side cancels; a later accept click then only shows a notice, and
	 * startGameplay only closes the loading modal instead of starting.
	 */
	private boolean mCancelled;
	/**
	 * Exact JSON text of the last challenge sent, kept so deleteRequestMessage can remove that
	 * same string from the global queue.
	 */
	private String mRequestMessage;
	/**
	 * Set after this user accepts a challenge and cleared right after the game screen is pushed;
	 * while set, closing the waiting modal sends no CANCEL_GAME.
	 */
	protected boolean mStartingMatch;
	/**
	 * Profile last opened in the user modal, or the opponent handed to startGameplay; the denounce
	 * callback and the game setup both read it.
	 */
	private Profile mFutureOpponent;
	/**
	 * Holds the chat rows; reverse() lays out index 0 at the bottom, so addActorAt(0, …) puts the
	 * newest message there.
	 */
	private VerticalGroup mContainerTable;
	private Group GROUP_PARTICIPANTS;
	private ScrollPane mScrollPaneParticipants;
	private Table mParticipantsTable;
	private BitmapFont mBmpFontBold;
	private DenounceModal mDenounceModal;

	/**
	 * Builds the whole layout once: overlay band, chat area with its scroll pane, participants
	 * column, input bar, back button, modals and, with ads, a black band at the top. Network
	 * listeners aren't registered here; show() does that.
	 */
	public ChatScreen() {
		
		mStage = new Stage(Tools.getViewport());
		
		Tools.addMenuBackground(mStage);
		
		// Light band inset by 100 scaled pixels on the left and 100 on the right (stage width
		// minus 200).
		OverlayerActor overlayerActor = new OverlayerActor(Tools.getScreenPixels(100), 0, mStage.getWidth() - Tools.getScreenPixels(200), mStage.getHeight(), new Color(181f / 255f, 233f / 255f, 1f, 1f));
		mStage.addActor(overlayerActor);
		
		mProfile = Profile.getProfile();
		
		mCachedUsers = new ArrayList<User>();
		mParticipants = new ArrayList<User>();
		
		mBmpFont = AssetsHandler.getInstance().findBitmapFont("burbank_chat");
		mBmpFontSmall = AssetsHandler.getInstance().findBitmapFont("burbank_small");
		mBmpFontBold = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
		mLblStyleName = new LabelStyle(mBmpFontBold, Color.WHITE);
		mLblStyleSmall = new LabelStyle(mBmpFontSmall, Color.WHITE);
		
		GROUP_CONTAINER_CHAT = new Group();
		GROUP_BOTTOM = new Group();
		GROUP_PARTICIPANTS = new Group();
		
		Image chatBkg = new Image(AssetsHandler.getInstance().findRegion("main_global_chat_base"));
		
		// On medium screens the chat background shrinks to 90% horizontally only; the group width
		// uses the same factor so later layouts match the drawn width.
		float scale = 1f;
		if (Tools.isMediumSize()) {
			scale = 0.9f;
		}
		
		GROUP_CONTAINER_CHAT.addActor(chatBkg);
		
		chatBkg.setScaleX(scale);
		
		GROUP_CONTAINER_CHAT.setSize(chatBkg.getWidth() * scale, chatBkg.getHeight());
		
		mBaseAds = Tools.showAds() ? Tools.getScreenPixels(110) : 0;
		
		GROUP_BOTTOM.setPosition(- Tools.getScreenPixels(25), 0);
		GROUP_BOTTOM.setSize(mStage.getWidth(), Tools.getScreenPixels(200));
		
		chatBkg.setPosition(Tools.getScreenPixels(125), GROUP_BOTTOM.getY() + chatBkg.getHeight() / 2f - Tools.getScreenPixels(180));
		

		// H is the right edge of the overlay band and diff = H − chat width. The participants
		// column is centred in the remaining gap: x = chat x + chat width + diff / 2 − column
		// width / 2.
		float H = overlayerActor.getX() + overlayerActor.getWidth();
		float diff = H - GROUP_CONTAINER_CHAT.getWidth();
		GROUP_PARTICIPANTS.setSize(Tools.getScreenPixels(400), mStage.getHeight() - GROUP_BOTTOM.getHeight());
		GROUP_PARTICIPANTS.setPosition(chatBkg.getX() + GROUP_CONTAINER_CHAT.getWidth() + diff / 2f - GROUP_PARTICIPANTS.getWidth() / 2f, 0);
		
		if (Tools.isIPad()) {
			GROUP_PARTICIPANTS.setX(GROUP_PARTICIPANTS.getX() + Tools.getScreenPixels(40));
		}
		
		LabelStyle lblStyleHeader = new LabelStyle(mBmpFontBold, new Color(0f, 158f / 255f, 1f, 1f));
		
		Label labelHeader = new Label(Tools.getString("participants"), lblStyleHeader);
		// The header sits above the column's top, lowered by mBaseAds when the ad banner is shown.
		labelHeader.setPosition(-Tools.getScreenPixels(5), GROUP_PARTICIPANTS.getHeight() + labelHeader.getHeight() + Tools.getScreenPixels(40) - mBaseAds);
		GROUP_PARTICIPANTS.addActor(labelHeader);
		
		mContainerTable = new VerticalGroup();
		mContainerTable.align(Align.center | Align.bottom);
		mContainerTable.setWidth(mStage.getWidth());
		mContainerTable.reverse();
		
		// Vertical scrolling only, and the scroll bars stay visible.
		mScrollPane = new ScrollPane(mContainerTable, Tools.getScrollPane());
		mScrollPane.setScrollingDisabled(true, false);
		mScrollPane.setFadeScrollBars(false);
		 
		mScrollPane.setBounds(chatBkg.getX(), chatBkg.getY(), chatBkg.getWidth()  * scale + Tools.getScreenPixels(30), chatBkg.getHeight() - Tools.getScreenPixels(10));
		
		GROUP_CONTAINER_CHAT.addActor(mScrollPane);
		
		mParticipantsTable = new Table();
		mParticipantsTable.align(Align.center | Align.top);
		mParticipantsTable.setWidth(mStage.getWidth());
		
		mScrollPaneParticipants = new ScrollPane(mParticipantsTable, Tools.getScrollPane());
		mScrollPaneParticipants.setScrollingDisabled(true, false);
		mScrollPaneParticipants.setFadeScrollBars(true);
		
		// The participants list starts 160 scaled pixels up except on Android, where it starts at
		// the column bottom; its height shrinks by the same amount so its top stays under the
		// header.
		float y = Tools.getScreenPixels(160);
		
		if (Tools.isAndroid()) {
			y = 0;
		}
		
		mScrollPaneParticipants.setBounds(0, GROUP_PARTICIPANTS.getY() + y, GROUP_PARTICIPANTS.getWidth() - Tools.getScreenPixels(45), labelHeader.getY() - Tools.getScreenPixels(40) - y);
		
		GROUP_PARTICIPANTS.addActor(mScrollPaneParticipants);
		
		GROUP_MAIN = new Group();
		GROUP_MAIN.addActor(GROUP_CONTAINER_CHAT);
		GROUP_MAIN.addActor(GROUP_BOTTOM);
		
		mStage.addActor(GROUP_PARTICIPANTS);
		mStage.addActor(GROUP_MAIN);
		
		// Both nine-patches keep 20 scaled pixels on every side unstretched so bubble corners keep
		// their shape at any size; orange marks messages this user sent or was targeted by, blue
		// everyone else's.
		mNinePatchOrange = new NinePatch(AssetsHandler.getInstance().findRegion("mge_orange"), (int) Tools.getScreenPixels(20), (int) Tools.getScreenPixels(20), (int) Tools.getScreenPixels(20), (int) Tools.getScreenPixels(20));
		mNinePatchBlue = new NinePatch(AssetsHandler.getInstance().findRegion("mge_blue"), (int) Tools.getScreenPixels(20), (int) Tools.getScreenPixels(20), (int) Tools.getScreenPixels(20), (int) Tools.getScreenPixels(20));
		
		addBottomGroup();
		
		// validate() runs first so the scroll pane knows its content height before jumping to the
		// end.
		mScrollPane.validate();
		mScrollPane.setScrollPercentY(100);
		
		ImageButton backButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("back_button")),  new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("back_button_over")));
		backButton.padBottom(Tools.getScreenPixels(15));
		backButton.setName("back_button");
		backButton.addListener(new ClickListener() {
			
			@Override
	        public void clicked(InputEvent event, float x, float y) {
				Tools.playMenuClick();
				popScreen();
	            
	        }
			
		});
		
		backButton.setPosition(mStage.getWidth() - backButton.getWidth() - Tools.getScreenPixels(20), Tools.getScreenPixels(10));
		mStage.addActor(backButton);
		
		mLoadingModal = new LoadingModal(mStage);
		mWaitingModal = new WaitingModal(mStage);
		
		// The waiting modal passes the challenged Profile back to both callbacks: closing it
		// cancels the challenge, running out of time goes to timeOver.
		mWaitingModal.closeCallback = new Callback<Object>() {
			
			@Override
			public void onCallback(Object pCallbackValue) {
				LogUtil.i("CLOSE WAITING MODAL");
				Profile profile = (Profile) pCallbackValue;
				cancelWaitingClicked(profile);
				
			}
		};
		
		mWaitingModal.completeCallback = new Callback<Object>() {
			
			@Override
			public void onCallback(Object pCallbackValue) {
				LogUtil.i("TIME IS OVER FOR WAITING");
				Profile profile = (Profile) pCallbackValue;
				timeOver(profile);
				
			}
		};

		mDenounceModal = new DenounceModal(mStage);
		// Relies on showUserModal having set mFutureOpponent to the reported user. Increments the
		// chosen counter, saves the profile, closes the modal, records a per-email preference so
		// that user's modal no longer offers reporting, and sets the user's score in the
		// 'denounces' sorted set to the new total.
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

				default:
					break;
				}
				
				mFutureOpponent.saveInRedis();
				
				mDenounceModal.close();
				
				prefs.putBoolean("prefs_denounced" + mFutureOpponent.emailId, true);
				prefs.flush();
				
				JedisService.zadd("denounces", mFutureOpponent.getTotalDenounces(), mFutureOpponent.emailId, null);
			}
		};
		
		if (Tools.showAds()) {
			// Black band 90 scaled pixels tall along the top edge of the stage.
			RectActor mAdActor = new RectActor(mStage.getWidth(), Tools.getScreenPixels(90)); // Black bands
			mAdActor.setColor(new Color(0,0,0,1));
			mAdActor.setPosition(0, mStage.getHeight() - mAdActor.getHeight());
			mStage.addActor(mAdActor);
		}
	}
	
	/**
	 * Registers the three shot subscriptions; called from show() after this user has been tagged
	 * as a participant.
	 */
	private void listenMessages() {

		// The callback carries an object whose member names are the emails currently in the tag
		// list: new emails are registered and any shown participant missing from it is removed, so
		// the column mirrors the latest list.
		JedisService.shot.tagList(Tag.Participants, new Shot.Callback() {

			@Override
			public void call(JsonValue jsonValue) {
				LogUtil.i("Tag.Participants: " + jsonValue);

				JsonObject obj = jsonValue.asObject();

				Iterator<JsonObject.Member> it = obj.iterator();

				ArrayList<String> emails = new ArrayList<String>();

				while (it.hasNext()) {
					JsonObject.Member mem = it.next();
					String email = mem.getName();

					emails.add(email);

					boolean inlist = alreadyInList(email);

					if (!inlist) {
						regsterParticipantFromEmail(email);
					}

				}

				// Iterates over a copy because unregisterParticipant removes from mParticipants,
				// which would break an iterator over the list itself.
				for (User user : new ArrayList<User>(mParticipants)) {
					if (!emails.contains(user.profile.emailId)) {
						unregisterParticipant(user.profile.emailId);
					}
				}

			}
		});

		JedisService.shot.roomMessage(Room.Chat, new Shot.Message() {

			@Override
			public void call(String user, JsonValue jsonValue) {
				LogUtil.i("user: " + user);
				LogUtil.i(jsonValue);

				JsonObject json = jsonValue.asObject();

				// The 'type' string is parsed with MessageType.valueOf; only CHAT is shown from
				// the room, other types are ignored.
				String type = json.get("type").asString();

				MessageType message = MessageType.valueOf(type);

				switch (message) {
				case CHAT:
					WebData webData = new WebData();

					webData.data = json.get("data").asString();
					webData.from = json.get("from").asString();
					webData.player = json.get("player").asString();
					webData.value = json.get("value").asString();

					addChatBubble(webData);

					// When the view is at the bottom (1) or the ratio is NaN, rows beyond the
					// newest 40 are trimmed; while the user scrolls through history nothing is
					// removed.
					float percentage = Float.valueOf(mScrollPane.getScrollPercentY());

					if (percentage == 1 || Float.isNaN(percentage)) {
						removeTableRows();
					}

					break;

				default:
					break;
				}

			}
		});

		// Direct messages: LOBBY carries a GameStatus in 'value' and the sender's profile JSON in
		// 'data'; CHAT carries a challenge request addressed to this user.
		JedisService.shot.userMessage(new Shot.Message() {

			@Override
			public void call(String from, JsonValue jsonValue) {

				LogUtil.i("--- RECEIVED MESSAGE ---");
				LogUtil.i(from);
				LogUtil.i(jsonValue);

				JsonObject json = jsonValue.asObject();

				String value = json.get("value").asString();
				String type = json.get("type").asString();
				MessageType message = MessageType.valueOf(type);

				String data = json.get("data").asString();

				switch (message) {
				case LOBBY:

					GameStatus gameStatus = GameStatus.valueOf(value);
					Profile profile = Profile.toProfile(data);

					LogUtil.i("RECEIVED ************ " + gameStatus + " ************** RECEIVED");

					switch (gameStatus) {
					// This user made the challenge and the opponent accepted: confirm back to them
					// and start as host.
					case START_GAME:

						mCancelled = false;

						// En confirmo. Lanzo partida. Mi oponente me escucha y
						// sabe que lo he confirmado.
						sendMessage(profile, GameStatus.CONFIRM_GAME);
						startGameplay(profile, true);

						break;

					// The challenger confirmed this user's acceptance: start as the non-host side.
					case CONFIRM_GAME:

						mCancelled = false;
						startGameplay(profile, false);

						break;

					// The challenger withdrew: drop the loading modal and request row, and mark
					// cancelled so a later accept click only shows a notice.
					case CANCEL_GAME:

						mLoadingModal.close();
						mCancelled = true;

						LogUtil.i("Opponent canceled the match.");

						removeRequestBubble();

						new NotificationsBar(mStage).show(Tools.getString("match_canceled", profile.getFirstName()), true, true);

						break;

					// The challenged user declined: stop waiting and tell this user.
					case REJECT_GAME:

						LogUtil.i("Opponent rejected the match.");

						closeWaitingModal();

						new NotificationsBar(mStage).show(Tools.getString("match_rejected", profile.getFirstName()), true, true);

						break;

					default:
						break;
					}

					break;

				case CHAT:

					WebData webData = new WebData();

					webData.data = data;
					webData.from = json.get("from").asString();
					webData.player = json.get("player").asString();
					webData.value = value;

					addChatBubble(webData);

					break;

				default:
					break;

				}

			}
		});
	}

	private boolean alreadyInList(String email) {

		User found = findUser(email);

		return found != null;

	}

	/**
	 * Hides and detaches the pending request row, then re-lays the actor named 'table_chat' if one
	 * is found under the chat container; with no request row it does nothing.
	 */
	private void removeRequestBubble() {
		// eliminar el globito de solicitud
		if (mRequestMatchBubble != null) {

			VerticalGroup table = (VerticalGroup) GROUP_CONTAINER_CHAT.findActor("table_chat");

			mRequestMatchBubble.setVisible(false);

			if (mRequestMatchBubble != null) {
				mRequestMatchBubble.remove();

				if (table != null) {
					table.pack();
					table.invalidate();
					table.layout();
				}
			}
		}
	}

	/**
	 * Keeps the rows at indices 0–39, the newest because rows are inserted at 0, and removes the
	 * rest. Actors are collected first and removed afterwards, since removing shifts the children
	 * array being indexed. Example: 45 rows → indices 40–44, the five oldest, are removed.
	 */
	public void removeTableRows() {

		int size = getTableSize();

		Array<Actor> actors = new Array<Actor>();

		for (int i = 0; i < size; i++) {

			Actor a = mContainerTable.getChildren().items[i];

			if (a != null && i >= 40) {
				actors.add(a);
			}
		}

		for (Actor a : actors) {
			a.remove();
		}

		mContainerTable.pack();

	}

	/**
	 * Counts non-null slots in the children's backing array, which can be longer than the child
	 * count; libGDX's Array leaves unused slots null.
	 */
	private int getTableSize() {

		int init = mContainerTable.getChildren().items.length;
		int ct = 0;

		for (int i = 0; i < init; i++) {

			Actor a = mContainerTable.getChildren().items[i];

			if (a != null) {
				ct++;
			}
		}

		return ct;
	}

	/**
	 * Takes the user from mCachedUsers when present; otherwise fetches the JSON stored under this
	 * email in the 'profile' hash and, through postRunnable, builds the User, adds it to both
	 * lists and redraws on the render thread.
	 */
	private void regsterParticipantFromEmail(String email) {
		User cachedUser = alreadyCachedUser(email);

		if (cachedUser != null) {
			mParticipants.add(cachedUser);
			updateParticipants();
		} else {
			JedisService.shot.hget("profile", email, new Shot.Callback() {

				@Override
				public void call(final JsonValue jsonValue) {

					Gdx.app.postRunnable(new Runnable() {

						@Override
						public void run() {

							User user = new User();
							user.profile = Profile.toProfile(jsonValue.toString());

							mParticipants.add(user);

							mCachedUsers.add(user);

							updateParticipants();

						}
					});

				}
			});
		}
	}

	/**
	 * Linear search of the cache by email; null when not cached.
	 */
	private User alreadyCachedUser(String email) {

		User user = null;

		for (User u : mCachedUsers) {
			if (u.profile.emailId.equals(email)) {
				user = u;
				break;
			}
		}

		return user;
	}

	/**
	 * Builds a participant straight from profile JSON without touching the cache.
	 */
	private void registerParticipant(String profile) {
		User user = new User();

		user.profile = Profile.toProfile(profile);

		mParticipants.add(user);

		updateParticipants();
	}

	/**
	 * When the email isn't shown, findUser returns null and ArrayList.remove(null) finds nothing,
	 * so the list stays the same while the column is still rebuilt.
	 */
	private void unregisterParticipant(String email) {
		User user = findUser(email);

		mParticipants.remove(user);

		updateParticipants();
	}

	private User findUser(String email) {
		User found = null;

		for (User user : mParticipants) {

			if (user.profile.emailId.equals(email)) {
				found = user;
				break;
			}

		}

		return found;
	}

	/**
	 * Timeout path of the waiting modal: tell the opponent the challenge is cancelled, remove the
	 * stored request and notify this user.
	 */
	protected void timeOver(Profile profile) {

		closeWaitingModal();
		sendMessage(profile, GameStatus.CANCEL_GAME);
		deleteRequestMessage();

		new NotificationsBar(mStage).show(Tools.getString("opponent_no_answer_in_time", profile.getFirstName()), true, true);
	}

	/**
	 * Stops the progress animation before marking the challenge cancelled.
	 */
	protected void cancelWaitingClicked(Profile profile) {

		LogUtil.i("cancelWaitingClicked()");

		mWaitingModal.cancelProgressAction();
		mCancelled = true;

		if (!mStartingMatch) {
			sendMessage(profile, GameStatus.CANCEL_GAME);
			deleteRequestMessage();
		}

		closeWaitingModal();
	}

	/**
	 * Sends a LOBBY message with the status in 'value' and this user's profile JSON in 'data' to
	 * the given user's channel; any exception is only logged.
	 */
	private void sendMessage(Profile profile, GameStatus gameStatus) {

		try {
			LogUtil.i("SEND ************ " + gameStatus + " ************** SEND");

			JsonObject js = Json.object();

			js.set("type", MessageType.LOBBY.toString());
			js.set("value", gameStatus.toString());
			js.set("data", mProfile.getJson());

			JedisService.shot.userSend(profile.emailId, js);

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Trims the text and ignores it if empty. The rate limit compares against the previous
	 * attempt, accepted or not: an emoticon within 4000 time units or text within 1000 is refused
	 * with a notice. Example: emoticons at 0 and 3000 → the second is refused and mLastMessageTime
	 * becomes 3000, so one at 6000 is refused too. An accepted message goes to the room and is
	 * added locally as a bubble.
	 */
	protected void sendMessage(String text) {

		String finalText = text.trim();

		if (!"".equals(finalText)) {

			// limitar el número de mensajes enviados
			long time = Tools.getCurrentTime();
			long diff = time - mLastMessageTime;

			boolean isEmoticon = Tools.isEmoticon(finalText);

			mLastMessageTime = time;

			if (isEmoticon && diff <= 4000L) {
				new NotificationsBar(mStage).show(Tools.getString("chat_emoticon_speed"), true, true);

			} else if (!isEmoticon && diff <= 1000L) {
				new NotificationsBar(mStage).show(Tools.getString("chat_message_speed"), true, true);

			} else {

				// Only typed text clears the field; emoticons come from the buttons and leave any
				// draft in place.
				if (!isEmoticon) {
					mTextField.setText("");
				}

				JsonObject js = Json.object();

				js.set("type", MessageType.CHAT.toString());
				js.set("value", text);
				js.set("data", mProfile.getJson()); // profile como prop de data
				// An empty 'from' marks a public message rather than a challenge.
				js.set("from", ""); // opponent como prop de from
				// 'player' holds the send time in milliseconds; addChatBubble uses it as the row
				// name.
				js.set("player", System.currentTimeMillis() + "");

				JedisService.shot.roomSend(Room.Chat, js);

				WebData webData = new WebData();

				webData.data = mProfile.getJson();
				webData.from = "";
				webData.player = System.currentTimeMillis() + "";
				webData.value = text;

				addChatBubble(webData);

				// Forces layout so the new row counts in the content height before scrolling to
				// the bottom.
				mScrollPane.validate();

				mScrollPane.setScrollPercentY(1);
			}

		}

	}

	/**
	 * Rebuilds every participant row from mParticipants: gender-specific background, avatar, first
	 * name and multiplayerGlicko rating. Clicking a row opens the user modal except on this user's
	 * own row.
	 */
	private void updateParticipants() {

		// limpiar table
		mParticipantsTable.clearChildren();

		// añadir a las celdas del array
		for (User user : mParticipants) {

			Group group = new Group();
			group.setName(user.profile.emailId);

			String s;

			if (user.profile.isFemale()) {
				s = "participant_bkg_female";
			} else {
				s = "participant_bkg_male";
			}

			ImageButton bkgImage = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(s)), new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(s + "_over")));

			group.setSize(bkgImage.getWidth(), bkgImage.getHeight());

			Image imageAvatar = new Image(Tools.getAvatarRegion(user.profile));
			imageAvatar.setSize(Tools.getScreenPixels(65), Tools.getScreenPixels(65));
			imageAvatar.setPosition(Tools.getScreenPixels(5), group.getHeight() / 2f - imageAvatar.getHeight() / 2f);

			Label labelName = new Label(user.profile.getFirstName(), mLblStyleName);
			labelName.setFontScale(0.6f);
			labelName.setAlignment(Align.left, Align.left);
			labelName.setBounds(imageAvatar.getWidth() + Tools.getScreenPixels(20), Tools.getScreenPixels(15), group.getWidth() - Tools.getScreenPixels(85), group.getHeight());
			labelName.setEllipsis(true);
			labelName.setTouchable(Touchable.disabled);

			Label labelPoints = new Label(user.profile.multiplayerGlicko + "", mLblStyleSmall);
			labelPoints.setFontScale(0.8f);
			labelPoints.setAlignment(Align.left, Align.left);
			labelPoints.setBounds(imageAvatar.getWidth() + Tools.getScreenPixels(20), -Tools.getScreenPixels(15), group.getWidth(), group.getHeight());
			labelPoints.setTouchable(Touchable.disabled);

			ClickListener listener = new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {

					if (!user.profile.emailId.equals(mProfile.emailId)) {
						LogUtil.i("User clicked: " + user);
						showUserModal(user);
					}
				}
			};

			// Requests the profile picture into the avatar image through the shared image cache.
			Tools.loadFacebookImage(user.profile.facebookId, imageAvatar, LocalCache.imagesCache);

			imageAvatar.addListener(listener);
			group.addListener(listener);

			group.addActor(imageAvatar);
			// The avatar is added before the background so the background draws over it; the
			// labels come last and, being untouchable, let clicks reach the group.
			group.addActor(bkgImage);
			group.addActor(labelName);
			group.addActor(labelPoints);

			Cell<Group> cell = mParticipantsTable.add(group);
			cell.expandX().left();
			cell.padBottom(Tools.getScreenPixels(10));

			mParticipantsTable.row();
		}
	}

	/**
	 * Prepares a challenge and report modal for the given user and stores them as mFutureOpponent.
	 * Reporting is offered only if this device hasn't reported that email before. Profiles with
	 * version below 35 get a single OK button; others get challenge and cancel, where challenge
	 * opens the waiting modal and sends the request.
	 */
	protected void showUserModal(final User user) {

		mFutureOpponent = user.profile;

		mUserInfoModal = new UserInfoModal(mStage);
		mCancelled = false;

		mUserInfoModal.denounceCallback = new Callback<Object>() {

			@Override
			public void onCallback(Object pCallbackValue) {

				mUserInfoModal.close();
				mDenounceModal.show(user.profile);
				mDenounceModal.toFront();

			}
		};

		Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
		boolean alreadyDenounced = prefs.getBoolean("prefs_denounced" + user.profile.emailId, false);

		mUserInfoModal.setDenounceVisible();

		if (user.profile.version < 35) {
			mUserInfoModal.show(user.profile, Tools.getString("ok").toUpperCase(), null, false, !alreadyDenounced);
		} else {

			mUserInfoModal.positiveCallback = new Callback<Object>() {

				@Override
				public void onCallback(Object pCallbackValue) {

					mUserInfoModal.close();

					showWaitingModal(user);

				}
			};

			mUserInfoModal.show(user.profile, Tools.getString("challenge").toUpperCase() + "!", Tools.getString("cancel").toUpperCase(), false, !alreadyDenounced);
		}
	}

	/**
	 * Shows a message only when no target profile comes from 'from', or this user is the target or
	 * the sender; messages targeted at someone else are dropped. Orange is used when this user is
	 * sender or target, blue otherwise. The row holds bubble, avatar and frame, fades in over 0.5
	 * s and is inserted at index 0 so it appears at the bottom.
	 */
	protected void addChatBubble(WebData webData) {

		Profile profile = Profile.toProfile(webData.data);
		Profile oppProfile = Profile.toProfile(webData.from);

		// contenido para mí o enviado por mí
		if (oppProfile == null || oppProfile.emailId.equals(mProfile.emailId) || profile.emailId.equals(mProfile.emailId)) {

			NinePatch ninePatch = mNinePatchBlue;
			String frame = "chat_user_frame_blue";

			if (profile.emailId.equals(mProfile.emailId) || (oppProfile != null && oppProfile.emailId.equals(mProfile.emailId))) {
				ninePatch = mNinePatchOrange;
				frame = "chat_user_frame_orange";
			}

			String message = "«" + profile.getFirstName() + "» " + Tools.getString("says") + ": \"" + webData.value + "\"";

			Group bubbleGroup;

			// Emoticon messages carry the emoticon's lowercase name as their text; the bubble then
			// shows the prefix followed by the image.
			if (Tools.isEmoticon(webData.value)) {
				bubbleGroup = getEmoticonBubbleGroup("«" + profile.getFirstName() + "» " + Tools.getString("says") + ": ", webData.value, ninePatch);
			} else {
				bubbleGroup = getBubbleGroup(message, ninePatch, Color.WHITE);
			}

			bubbleGroup.setName(webData.player);

			Image imageFrame = new Image(AssetsHandler.getInstance().findRegion(frame));
			imageFrame.setPosition(Tools.getScreenPixels(7), bubbleGroup.getHeight() - imageFrame.getHeight() - Tools.getScreenPixels(5));

			Image imageAvatar = new Image(Tools.getAvatarRegion(profile));
			imageAvatar.setSize(Tools.getScreenPixels(65), Tools.getScreenPixels(65));
			imageAvatar.setPosition(imageFrame.getX() + Tools.getScreenPixels(5), imageFrame.getY() + Tools.getScreenPixels(5));

			// The row's act() counts act calls while its centre is inside the camera frustum and,
			// after 50 of them (about 0.8 s at 60 frames per second), queues the profile image
			// once for the throttled loader. If the image cache already holds this facebookId it
			// loads from there once. Exceptions are caught and logged.
			final Group rowGroup = new Group() {

				private boolean cached;
				private int counter;
				private boolean updated;

				@Override
				public void act(float delta) {

					super.act(delta);

					try {
						FacebookData data = (FacebookData) getUserObject();
						float xPoint = getWidth() / 2f;
						// Adds the parent's y to the row's y, the row's position inside the
						// scrolled content.
						float yPoint = getParent().getY() + getY() + getHeight() / 2f;

						boolean onScreen = getStage().getCamera().frustum.pointInFrustum(xPoint, yPoint, 0);

						// tras un rato visible, se encola la carga de la imagen de Facebook
						if (onScreen && data != null && !updated && data.user.profile.hasFacebook()) {

							counter++;

							if (counter >= 50) {
								facebookQueue.add(data);
								updated = true;
							}

						}

						if (LocalCache.imagesCache.containsKey(data.user.profile.facebookId) && !cached) {
							Tools.loadFacebookImage(data.user.profile.facebookId, data.image, LocalCache.imagesCache);
							cached = true;
						}

					} catch (Exception e) {
						LogUtil.e(e);
					}

				}
			};

			User user = new User();
			user.profile = profile;

			final FacebookData data = new FacebookData(user, imageAvatar);

			rowGroup.setUserObject(data);
			rowGroup.setSize(bubbleGroup.getWidth(), bubbleGroup.getHeight());
			rowGroup.addActor(bubbleGroup);
			rowGroup.addActor(imageAvatar);
			rowGroup.addActor(imageFrame);

			TextButton acceptButton = null;

			// si es una solicitud, añado el botón de acepto desafío
			if (oppProfile != null && oppProfile.emailId.equals(mProfile.emailId)) {

				mCancelled = false;

				TextButtonStyle style = new TextButtonStyle();
				style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative"));
				style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative_over"));
				style.font = mBmpFontBold;

				acceptButton = new TextButton(Tools.getString("ok").toUpperCase(), style);
				acceptButton.padBottom(Tools.getScreenPixels(15));

				acceptButton.addListener(new ClickListener() {

					@Override
					public void clicked(InputEvent event, float x, float y) {
						Tools.playMenuClick();
						doClickAcceptButton(profile);

					}

				});

				// The button sits in a group scaled 0.4, so its drawn x is 0.4 × (chat width +
				// 1500 scaled pixels) from the row origin.
				float scale = 0.4f;

				acceptButton.setPosition(GROUP_CONTAINER_CHAT.getWidth() + Tools.getScreenPixels(1500), bubbleGroup.getHeight() - acceptButton.getHeight() * scale - Tools.getScreenPixels(0));

				Group groupButton = new Group();
				groupButton.setScale(scale);

				groupButton.addActor(acceptButton);

				rowGroup.addActor(groupButton);
			}

			final TextButton ab = acceptButton;

			// With an accept button, a click anywhere on the row accepts; otherwise it opens the
			// sender's user modal unless the sender is this user.
			rowGroup.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {

					if (ab == null) {
						if (!user.profile.emailId.equals(mProfile.emailId)) {
							LogUtil.i("User clicked: " + user);
							showUserModal(user);
						}
					} else {
						doClickAcceptButton(profile);
					}
				}
			});

			// Any message with a target profile becomes the request row that the cancel, start and
			// timeout paths remove.
			if (oppProfile != null) {
				mRequestMatchBubble = rowGroup;
			}

			rowGroup.setColor(new Color(1f, 1f, 1f, 0f));
			rowGroup.addAction(Actions.fadeIn(0.5f));

			// añadir la fila a la tabla del chat principal
			Container<Actor> c = new Container<Actor>();

			if (Tools.isValidString(webData.player)) {
				c.setName(webData.player);
			}

			c.padBottom(Tools.getScreenPixels(25));
			c.padRight(Tools.getScreenPixels(33));
			c.setActor(rowGroup);

			mContainerTable.addActorAt(0, c);

			// Stays pinned to the bottom only if the view was already there or the ratio is NaN.
			float percentage = Float.valueOf(mScrollPane.getScrollPercentY());

			if (percentage == 1 || Float.isNaN(percentage)) {
				mScrollPane.validate();
				mScrollPane.setScrollPercentY(1);
			}
		}

	}

	/**
	 * If the challenge was cancelled, only shows a notice on the next frame. Otherwise shows the
	 * loading modal, sets mStartingMatch and sends START_GAME; the challenger's CONFIRM_GAME then
	 * starts the game here through the listener.
	 */
	private void doClickAcceptButton(final Profile profile) {

		if (mCancelled) {

			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					new NotificationsBar(mStage).show(Tools.getString("match_canceled", profile.getFirstName(), true, true));
				}
			});

			return;
		}

		mLoadingModal.show(Tools.getString("starting_match"));

		mStartingMatch = true;

		sendMessage(profile, GameStatus.START_GAME);
	}

	/**
	 * Builds a nine-patch bubble with a wrapped label. The label is 200 scaled pixels narrower
	 * than the chat (100 each side) and as tall as the text layout, at least 60. The bubble is 50
	 * narrower than the chat and 2 × 25 taller than the label, raised to the blue frame's height
	 * plus 10 if shorter; the label is then stretched to the bubble height. Example: text 40 tall
	 * → label 60, bubble 110 before the frame check.
	 */
	private Group getBubbleGroup(String message, NinePatch ninePath, Color color) {

		float xMargin = Tools.getScreenPixels(100);
		float yMargin = Tools.getScreenPixels(25);

		float labelWidth = GROUP_CONTAINER_CHAT.getWidth() - xMargin * 2;

		Image imageBubble = new Image(new NinePatchDrawable(ninePath));

		Label contentLabel = new Label(message, mLblStyleSmall);
		contentLabel.setAlignment(Align.topLeft, Align.left);
		contentLabel.setWrap(true);
		contentLabel.setName("content_label");

		contentLabel.validate();

		GlyphLayout tBounds = contentLabel.getGlyphLayout();

		float maxHeight = Math.max(tBounds.height, Tools.getScreenPixels(60));

		contentLabel.setSize(labelWidth, maxHeight);
		imageBubble.setSize(GROUP_CONTAINER_CHAT.getWidth() - Tools.getScreenPixels(50), contentLabel.getHeight() + yMargin * 2);

		TextureRegion tr = AssetsHandler.getInstance().findRegion("chat_user_frame_blue");

		if (imageBubble.getHeight() < tr.getRegionHeight()) {
			imageBubble.setHeight(tr.getRegionHeight() + Tools.getScreenPixels(10));
		}

		contentLabel.setSize(labelWidth, imageBubble.getHeight());
		contentLabel.setPosition(imageBubble.getX() + xMargin, -yMargin / 2f);

		Group bubbleGroup = new Group();
		bubbleGroup.setPosition(-Tools.getScreenPixels(7), 0);
		bubbleGroup.setSize(imageBubble.getWidth(), imageBubble.getHeight());

		bubbleGroup.addActor(imageBubble);
		bubbleGroup.addActor(contentLabel);
		return bubbleGroup;
	}

	/**
	 * Reuses getBubbleGroup for the 'name says:' prefix and adds the region 'emoticon_<name>' at
	 * half scale, placed 20 scaled pixels right of the prefix's unwrapped width from the label's
	 * x. The name matches the lowercase enum names the emoticon buttons send.
	 */
	private Group getEmoticonBubbleGroup(String message, String icon, NinePatch ninePatch) {

		float xMargin = Tools.getScreenPixels(90);

		String iconName = "emoticon_" + icon.toLowerCase();

		float scale = 0.5f;

		Image emoticonImage = new Image(AssetsHandler.getInstance().findRegion(iconName));
		emoticonImage.setScale(scale);

		Group bubbleGroup = getBubbleGroup(message, ninePatch, Color.WHITE);

		float labelWidth = GROUP_MAIN.getWidth() - 2 * xMargin;

		Image imageBubble = new Image(new NinePatchDrawable(ninePatch));

		GlyphLayout tBounds = new GlyphLayout();
		Color color = Color.WHITE;
		tBounds.setText(mBmpFont, message, color, labelWidth, Align.center, true);

		Label contentLabel = (Label) bubbleGroup.findActor("content_label");

		Label lbl = new Label(message, mLblStyleSmall);

		emoticonImage.setPosition(contentLabel.getX() + lbl.getWidth() + Tools.getScreenPixels(20), imageBubble.getHeight() / 2f - imageBubble.getHeight() * scale / 2f + Tools.getScreenPixels(20));

		bubbleGroup.addActor(emoticonImage);

		return bubbleGroup;
	}

	/**
	 * Adds each frame's delta until the sum reaches 0.5 s; that frame resets it and loads one
	 * queued image without adding its own delta. At 60 frames per second that's one load about
	 * every 31 frames, spreading requests when many rows become visible together.
	 */
	private void processFacebookImages(float delta) {

		if (deltaSumFb >= 0.5f) {

			deltaSumFb = 0;

			try {
				FacebookData data = facebookQueue.poll();

				if (data != null) {
					Tools.loadFacebookImage(data.user.profile.facebookId, data.image, LocalCache.imagesCache);
				}

			} catch (Exception e) {
			}

		} else {
			deltaSumFb += delta;
		}

	}

	/**
	 * Builds the input bar: send button, input image with hint label and text field, and a row of
	 * emoticon buttons above it. The language-block preference is read once here and captured by
	 * the listeners, so a change only applies to a newly built screen.
	 */
	private void addBottomGroup() {

		TextButtonStyle style = new TextButtonStyle();
		style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_send"));
		style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_send_over"));
		style.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
		style.fontColor = Color.WHITE;
		style.disabledFontColor = Color.GRAY;
		style.disabled = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_grey"));

		TextButton button = new TextButton(Tools.getString("send").toUpperCase(), style);

		button.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {

				sendMessage(mTextField.getText());

			}

		});

		if (Tools.isMedDensity()) {
			button.padBottom(Tools.getScreenPixels(5));
		} else {
			button.padBottom(Tools.getScreenPixels(15));
		}

		Image inputImage = new Image(AssetsHandler.getInstance().findRegion("input_large"));
		inputImage.setPosition(Tools.getScreenPixels(145), GROUP_BOTTOM.getHeight() / 2f - inputImage.getHeight() / 2f - Tools.getScreenPixels(4));

		button.setPosition(inputImage.getX() + inputImage.getWidth() + Tools.getScreenPixels(30), GROUP_BOTTOM.getHeight() / 2f - button.getHeight() / 2f - Tools.getScreenPixels(4));

		LabelStyle lblStyle = new LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_bold"), new Color(237f / 255f, 178f / 255f, 134f / 255f, 1f));

		mHintLabel = new Label(Tools.getString("send_message"), lblStyle);
		mHintLabel.setAlignment(Align.left, Align.left);
		mHintLabel.setBounds(inputImage.getX() + Tools.getScreenPixels(30), inputImage.getY(), inputImage.getWidth() - Tools.getScreenPixels(30), inputImage.getHeight());
		mHintLabel.setEllipsis(true);

		TextFieldStyle styleTextField = new TextFieldStyle();
		styleTextField.font = mBmpFont;
		styleTextField.fontColor = new Color(251f / 255f, 177f / 255f, 28f / 255f, 1f);
		styleTextField.cursor = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("cursor"));

		Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
		final boolean chatCensored = prefs.getBoolean("prefs_language_blocked", false);

		mTextField = new TextField("", styleTextField);
		mTextField.setWidth(inputImage.getWidth() - Tools.getScreenPixels(60));
		mTextField.setHeight(inputImage.getHeight());
		mTextField.setPosition(mHintLabel.getX(), inputImage.getY());
		// Caps typed input at 1000 characters.
		mTextField.setMaxLength(1000);

		// Blocked users get a notice; others hide the hint and, on Android or iOS, raise the chat
		// for the keyboard once.
		mTextField.addListener(new ClickListener() {

			public void clicked(InputEvent event, float x, float y) {

				if (chatCensored) {
					new NotificationsBar(mStage).show(Tools.getString("chat_censored", true, true));
				} else {
					mHintLabel.setVisible(false);

					if ((Tools.isAndroid() || Tools.isIOS()) && !mShrinked) {
						shrink();
					}
				}
			}
		});

		mTextField.setTextFieldListener(new TextFieldListener() {

			@Override
			public void keyTyped(TextField textField, char key) {

				if (!chatCensored) {
					// Mobile keyboards report enter as '\n' or '\r'; the flag goes through the
					// platform utils, and on Android or iOS the text is sent, the chat lowered and
					// the flags reset. If the field is then empty, focus is dropped and the hint
					// returns.
					boolean z = (key == '\n' || key == '\r');
					ScreenManager.getPlatformUtils().setKeyEnterPressed(z);

					if (ScreenManager.getPlatformUtils().isKeyEnterPressed()) {

						if (Tools.isAndroid() || Tools.isIOS()) {
							sendMessage(textField.getText());
							enlargeChat();
							ScreenManager.getPlatformUtils().init();

							if ("".equals(textField.getText().trim())) {
								mStage.setKeyboardFocus(null);
								mHintLabel.setVisible(true);
							}
						}
					}

					// A physical ENTER key sends as well.
					if (Gdx.input.isKeyPressed(Keys.ENTER)) {
						sendMessage(textField.getText());
					}
				}
			}
		});

		float initX = Tools.getScreenPixels(5);
		float initY = Tools.getScreenPixels(22);

		Group emoticonsGroup = new Group();

		// Each button is named after its enum constant and sends that name in lowercase. Each sits
		// in its own group scaled 0.63 about the origin, so its x, gap included, is scaled too:
		// the second button is drawn at 0.63 × (5 + width + 15) scaled pixels.
		for (Emoticon emoticon : Emoticon.values()) {

			String iconName = "emoticon_" + emoticon.toString().toLowerCase();

			ImageButton emoticonImage = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(iconName)), new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(iconName + "_over")));

			Group g = new Group();
			emoticonImage.setName(emoticon.toString());

			emoticonImage.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {

					if (!chatCensored) {
						String emoticonName = event.getListenerActor().getName().toLowerCase();
						sendMessage(emoticonName);
					}
				}
			});
			emoticonImage.setPosition(initX, initY);

			g.addActor(emoticonImage);

			g.setScale(0.63f);

			emoticonsGroup.addActor(g);

			initX += emoticonImage.getWidth() + Tools.getScreenPixels(15);
		}

		emoticonsGroup.setPosition(inputImage.getX(), inputImage.getY() + inputImage.getHeight() + Tools.getScreenPixels(10));

		GROUP_BOTTOM.addActor(emoticonsGroup);
		GROUP_BOTTOM.addActor(button);
		GROUP_BOTTOM.addActor(inputImage);
		GROUP_BOTTOM.addActor(mHintLabel);
		GROUP_BOTTOM.addActor(mTextField);
	}

	/**
	 * Slides GROUP_MAIN back to y 0 over 0.3 s.
	 */
	protected void enlargeChat() {
		mShrinked = false;
		GROUP_MAIN.addAction(Actions.moveTo(GROUP_MAIN.getX(), 0, 0.3f));
	}

	/**
	 * Slides GROUP_MAIN up by half the stage height over 0.3 s, keeping the input bar above the
	 * on-screen keyboard, and resets the platform key flags.
	 */
	protected void shrink() {
		GROUP_MAIN.addAction(Actions.moveTo(GROUP_MAIN.getX(), mStage.getHeight() / 2f, 0.3f));
		ScreenManager.getPlatformUtils().init();
		mShrinked = true;
	}

	/**
	 * Stage first in the multiplexer, then this screen. Joins the participants tag before
	 * subscribing, then lets BaseScreen finish showing.
	 */
	@Override
	public void show() {

		ScreenManager.getInstance().loadAds();
		Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));

		ScreenManager.getHandler().showAds(Tools.showAds());

		addToParticipantsList();

		listenMessages();

		super.show();
	}

	/**
	 * Runs one JedisService pipe built by getPipe and hands a non-empty first result, the popped
	 * queue item, to processMessage; the literal text 'null' counts as empty.
	 */
	protected void checkMessages() {

		final String pipe = getPipe();

		JedisService.pipe(pipe, new Callback<String>() {

			@Override
			public void onCallback(String pCallbackValue) {
				JsonReader reader = new JsonReader();
				com.badlogic.gdx.utils.JsonValue value = reader.parse(pCallbackValue);

				String string = value.getString(0);

				if (string != null && !"null".equals(string) && !"".equals(string)) {
					LogUtil.i("GOT MESSAGE IN LOBBY: " + string);

					processMessage(string);
				}

			}
		});
	}

	/**
	 * Three commands joined with '&', each 'q[]=command/args': pop the next item from this user's
	 * queue, and set new_connected_<email> and chat_participants_<email> to 1 with a 10-second
	 * expiry, refreshing this user's presence on each call.
	 */
	private String getPipe() {

		String pipe = "";

		pipe += "q[]=lpop/queue_" + mProfile.emailId + "&";

		pipe += "q[]=setex/new_connected_" + mProfile.emailId + "/10/1&";

		pipe += "q[]=setex/chat_participants_" + mProfile.emailId + "/10/1";

		return pipe;
	}

	/**
	 * Game-data types go to LocalCache.cacheQueue untouched and return; FRIENDS handles only
	 * START_GAME (starting as host without sending a confirmation) and REJECT_GAME, then returns.
	 * Types that don't return, UPDATE_LOCAL_PROFILE and unlisted ones, go on to the same LOBBY
	 * status handling as the userMessage listener when a sender profile parsed. Any parse failure
	 * is caught and logged.
	 */
	private void processMessage(String value) {

		if (value != null) {

			try {

				WebData wData = WebData.toWebData(value);
				MessageType type = MessageType.valueOf(wData.type);
				Profile profile = Profile.toProfile(wData.data);

				switch (type) {

				case DISCARDED_CARD:
				case CARDS:
				case CARDS_OK:
				case GAME:
					LocalCache.cacheQueue.add(wData);
					return;
				case UPDATE_LOCAL_PROFILE:

					Tools.updateLocalInfo(wData.value);

					break;

				case FRIENDS:

					GameStatus gameStatus = GameStatus.valueOf(wData.value);

					LogUtil.i("RECEIVED ************ " + gameStatus + " ************** RECEIVED");

					switch (gameStatus) {
					case START_GAME:

						mCancelled = false;
						startGameplay(profile, true);

						break;

					case REJECT_GAME:

						LogUtil.i("Opponent rejected the match.");

						new NotificationsBar(mStage).show(Tools.getString("match_rejected", profile.getFirstName()), true, true);

						break;

					default:
						break;
					}
					return;
				default:
					break;
				}

				if (profile != null) {

					GameStatus gameStatus = GameStatus.valueOf(wData.value);

					LogUtil.i("RECEIVED ************ " + gameStatus + " ************** RECEIVED");

					switch (gameStatus) {
					case START_GAME:

						mCancelled = false;

						// En confirmo. Lanzo partida. Mi oponente me escucha y
						// sabe que lo he confirmado.
						sendMessage(profile, GameStatus.CONFIRM_GAME);
						startGameplay(profile, true);

						break;

					case CONFIRM_GAME:

						mCancelled = false;
						startGameplay(profile, false);

						break;

					case CANCEL_GAME:

						mLoadingModal.close();
						
						mCancelled = true;

						LogUtil.i("Opponent canceled the match.");

						// eliminar el globito de solicitud
						if (mRequestMatchBubble != null) {
							mRequestMatchBubble.remove();
						}

						new NotificationsBar(mStage).show(Tools.getString("match_canceled", profile.getFirstName()), true, true);

						break;

					case REJECT_GAME:

						LogUtil.i("Opponent rejected the match.");

						closeWaitingModal();

						new NotificationsBar(mStage).show(Tools.getString("match_rejected", profile.getFirstName()), true, true);

						break;

					default:
						break;
					}
				}

			} catch (Exception e) {
				LogUtil.e(e);
			}

		}

	}

	/**
	 * Targets 100 or 50 points by the opponent's toHundred setting and sends a CHAT whose 'from'
	 * is the opponent's profile, which the receiver's addChatBubble turns into an accept row. The
	 * exact JSON text is kept for later deletion.
	 */
	private void sendRequestMatchMessage(Profile profile) {

		int i = profile.toHundred ? 100 : 50;

		String message = Tools.getString("challenge_phrase_name", profile.getFirstName(), i);

		mCancelled = false;

		JsonObject js = Json.object();

		js.set("type", MessageType.CHAT.toString());
		js.set("value", message);
		js.set("data", mProfile.getJson()); // profile como prop de data
		js.set("from", profile.getJson()); // opponent como prop de from
		js.set("player", System.currentTimeMillis() + "");

		JedisService.shot.userSend(profile.emailId, js);

		mRequestMessage = js.toString();
		
	}

	/**
	 * Sends the request before showing the modal, then brings the modal to the front of the stage.
	 */
	protected void showWaitingModal(User user) {

		mCancelled = false;

		LogUtil.i("USER: " + user.profile);

		sendRequestMatchMessage(user.profile);

		mWaitingModal.show(user.profile);
		mWaitingModal.toFront();
	}

	protected void closeWaitingModal() {

		mWaitingModal.cancelProgressAction();
		mWaitingModal.close();

		LogUtil.i("closeWaitingModal()");
	}

	/**
	 * Always closes the waiting modal first; if cancelled it only closes the loading modal.
	 * Otherwise it keeps mFutureOpponent when it already matches this email, else replaces it,
	 * switches to Redis mode, builds this user and the opponent (a CPU holding the remote
	 * profile), removes the request and leaves the participants tag list. The game screen is
	 * pushed on the next frame and mStartingMatch is cleared after the push.
	 */
	private void startGameplay(Profile pOpponentProfile, boolean pIamHost) {

		closeWaitingModal();

		LogUtil.i("startGameplay");

		if (mCancelled) {
			LogUtil.i("CANCELLED");
			mLoadingModal.close();
		} else {

			if (mFutureOpponent == null || !mFutureOpponent.emailId.equals(pOpponentProfile.emailId)) {
				mFutureOpponent = pOpponentProfile;
			}

			SoundsPlayer.getInstance().pauseMenuMusic();

			LocalCache.connectionMode = ConnectionMode.REDIS;

			final User mUser = new User();
			mUser.avatarTextureRegion = LocalCache.imagesCache.get(mFutureOpponent.emailId);
			mUser.profile = mProfile;

			final User mOpponent = new CPU();
			mOpponent.profile = mFutureOpponent;

			final boolean iamHost = pIamHost;
			LogUtil.i("I am hand: " + iamHost);

			LogUtil.i("startGamelay() finished here. Loading resources now.");

			LogUtil.i("EL USUARIO ES HOST?: " + pIamHost);
			LogUtil.i("EL USUARIO JUEGA A 100: " + mProfile.toHundred);
			LogUtil.i("EL OPONENTE JUEGA A 100: " + mFutureOpponent.toHundred);

			LocalCache.connectionMode = ConnectionMode.REDIS;

			deleteRequestMessage();

			JedisService.shot.tagListLeave(Tag.Participants);

			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {

					ScreenManager.getInstance().pushScreen(new GameplayScreen(mUser, mOpponent, Mode.MULTIPLAYER, iamHost, null, null, true, true, true));

					mStartingMatch = false;
				}
			});
		}
	}

	/**
	 * Removes the request row if present and, when a challenge was sent, asks JedisService to
	 * remove that exact JSON string from 'queue_chat_global'; the result is only logged.
	 */
	private void deleteRequestMessage() {

		LogUtil.i("Trying to delete this message: " + mRequestMessage);
		
		if (mRequestMatchBubble != null) {
			mRequestMatchBubble.remove();
		}

		// eliminar el mensaje de la cola
		if (mRequestMessage != null) {

			JedisService.lrem("queue_chat_global", mRequestMessage, 0, new Callback<String>() {

				@Override
				public void onCallback(String pCallbackValue) {
					LogUtil.i("Delete message callback: " + pCallbackValue);
				}
			});
		}

	}

	/**
	 * Sets this user's tags to Online and Participants; removeFromParticipantsList sets Online
	 * alone.
	 */
	private void addToParticipantsList() {
		LogUtil.i("Adding myself to participants list");
		JedisService.shot.tagSet(Tag.Online, Tag.Participants);
	}

	private void removeFromParticipantsList() {
		LogUtil.i("Removing myself to participants list");
		JedisService.shot.tagSet(Tag.Online);
	}

	/**
	 * Clears the participants column and list, hides ads and drops the participants tag; leaves
	 * the room and tag list only while the shot connection is available.
	 */
	@Override
	public void hide() {

		mLoadingModal.close();
		mParticipantsTable.clearChildren();
		mParticipantsTable.clear();
		mParticipants.clear();

		ScreenManager.getHandler().showAds(false);

		removeFromParticipantsList();

		if (JedisService.isShotAvailable()) {
			JedisService.shot.roomLeave(Room.Chat);
			JedisService.shot.tagListLeave(Tag.Participants);
		}
	}

	/**
	 * Returns the chat to its normal position, drops focus, restores the hint, clears any draft
	 * and leaves the participants tag; resume() adds the tag back.
	 */
	@Override
	public void pause() {

		enlargeChat();
		mStage.setKeyboardFocus(null);

		mHintLabel.setVisible(true);
		mTextField.setText("");

		removeFromParticipantsList();

		super.pause();
	}

	@Override
	public void resume() {
		super.resume();

		ScreenManager.getHandler().showAds(Tools.showAds());

		addToParticipantsList();
	}

	@Override
	public boolean keyDown(int keycode) {

		return false;
	}

	/**
	 * BACK closes the innermost layer first: the Facebook view inside the user modal, then the
	 * modal, then the raised chat, and only then returns to the lobby. Other keys are left
	 * unhandled.
	 */
	@Override
	public boolean keyUp(int keycode) {

		boolean z = true;

		if (keycode == Keys.BACK) {

			if (mUserInfoModal != null && mUserInfoModal.isFbShowing()) {
				mUserInfoModal.closeFb();

			} else if (mUserInfoModal != null && mUserInfoModal.isShowing()) {
				mUserInfoModal.close();
			} else if (mShrinked) {
				enlargeChat();
			} else {
				popScreen();
			}

		} else {
			z = false;
		}

		return z;
	}

	/**
	 * Replaces this screen with the multiplayer lobby.
	 */
	public void popScreen() {
		ScreenManager.getInstance().changeScreen(new MultiplayerLobbyScreen(false));
	}

	/**
	 * Clears after BaseScreen renders, then acts and draws the stage; a drawing exception sends
	 * the user back to the lobby and skips the rest of the frame. The platform back flag lowers a
	 * raised chat, then notifications and the image queue are updated.
	 */
	@Override
	public void render(float delta) {
		super.render(delta);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		mStage.act(delta);

		try {
			mStage.draw();
		} catch (Exception e) {
			LogUtil.i("ERROR");
			e.printStackTrace();
			LogUtil.i(e);
			popScreen();
			return;
		}

		if (ScreenManager.getPlatformUtils().isKeyBackPressed()) {

			if (mShrinked) {
				enlargeChat();
				mStage.setKeyboardFocus(null);

				mHintLabel.setVisible(true);
				mTextField.setText("");
			}
		}

		checkNotificactions(delta);
		processFacebookImages(delta);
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
	public void dispose() {
		mStage.dispose();
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	/**
	 * Friend requests are shown only while the waiting modal isn't open.
	 */
	@Override
	public void showFriendRequest(Profile oppProfile) {
		if (!mWaitingModal.isShowing()) {
			Tools.showFriendRequestModal(this, mStage, oppProfile);
		}
	}

	/**
	 * A friend-request cancel is handled only while the waiting modal isn't open.
	 */
	@Override
	public void cancelFriendRequest(Profile profile) {
		if (!mWaitingModal.isShowing()) {
			Tools.cancelFriendRequest(mStage, profile);
		}
	}

	@Override
	public void processNewScreen() {
	}

}
