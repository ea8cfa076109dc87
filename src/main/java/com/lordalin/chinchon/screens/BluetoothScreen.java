/*
 * Runs the Bluetooth lobby. It has four buttons: Turn on, Connect, Make visible and Play. Each
 * button is unlocked in turn as the platform interface reports progress through callbacks. When
 * the link comes up, the connected callback sends a CONNECTED message carrying the local profile.
 * Incoming messages are taken from Cache.multiplayerBluetoothQueue, one per two-second tick of
 * render. A CONNECTED message from the peer supplies the opponent's profile and this device's own
 * address. Once both the link and that message are present, Play unlocks. Play sorts the two
 * addresses to choose the host and pushes the gameplay screen. UI changes and message handling are
 * posted with postRunnable, so they run on the render thread.
 */
package com.lordalin.chinchon.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.chinchon.enums.ConnectionMode;
import com.lordalin.chinchon.enums.GameStatus;
import com.lordalin.chinchon.enums.MessageType;
import com.lordalin.chinchon.enums.Mode;
import com.lordalin.chinchon.interfaces.IBluetooth;
import com.lordalin.chinchon.model.CPU;
import com.lordalin.chinchon.model.Match;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.model.WebData;
import com.lordalin.chinchon.screens.modals.BluetoothListModal;
import com.lordalin.chinchon.screens.modals.LoadingModal;
import com.lordalin.chinchon.screens.modals.NotificationsBar;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Cache;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.JSONUtils;
import com.lordalin.chinchon.utils.LocalCache;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.SoundsPlayer;
import com.lordalin.chinchon.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;

public class BluetoothScreen extends BaseScreen implements InputProcessor {

	private Stage mStage = new Stage(Tools.getViewport());
	private IBluetooth mBluetoothInterface;
	private Profile mProfile;
 	private TextButton turnOnButton;
	private TextButton mButtonConnectImage, mButtonDiscoverImage, mButtonPlayImage;
	private NotificationsBar mNotificationsBar;
	private BluetoothListModal mBluetoothModal;
	private LoadingModal mLoadingModal;
	/**
	 * Seconds accumulated since the last poll; render resets it to zero each time it reaches 2.
	 */
	private float deltaSum;
	/**
	 * Set only when a CONNECTED message is processed, and never cleared; together with
	 * isConnected() it gates Play.
	 */
	private boolean mOpponentConnected;
	/**
	 * Profile parsed from the peer's CONNECTED message; it stays null until that message arrives.
	 */
	private Profile mOpponentsProfile;
	private User mUser;
	private CPU mOpponent;
	/**
	 * Taken from the extra field of the peer's CONNECTED message. The sender fills extra with its
	 * own getOpponentAddress(), so this holds the local address as the peer sees it. Play stays
	 * disabled until it is set, because doPlayClick sorts it.
	 */
	private String mMacAddress;

	public BluetoothScreen() {
		super();
		stage = mStage;

		Tools.addMenuBackground(mStage);

		mBluetoothInterface = ScreenManager.getBluetooth();
		mProfile = Profile.getProfile();

		// Empties both queues so messages left over from an earlier session are not processed on
		// this screen.
		Cache.multiplayerBluetoothQueue.clear();
		Cache.multiplayerGameplayQueue.clear();

		Tools.addHeader(mStage, Tools.getString("bluetooth"));

		BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank_bold_54");

		Label.LabelStyle styleLbl = new Label.LabelStyle(bmpFont, Color.WHITE);
		Label lbl = new Label(Tools.getString("bluetooth_message"), styleLbl);
		lbl.setFontScale(0.9f);
		lbl.setAlignment(Align.center);
		lbl.setWrap(true);
		// Leaves 100 scaled pixels of margin on each side: x is 100 and width is the stage width
		// minus 200.
		lbl.setBounds(Tools.getScreenPixels(100), Tools.getScreenPixels(250), mStage.getWidth() - Tools.getScreenPixels(200), mStage.getHeight());
		mStage.addActor(lbl);

		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_light_blue"));
		style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_light_blue_over"));
		style.font = bmpFont;
		style.disabled = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_grey"));
		style.disabledFontColor = Color.GRAY;
		style.fontColor = Color.WHITE;

		float scale = 1.0f;
		// A 0.85 scale is applied to the whole button group below when the aspect ratio is not
		// kept.
		if (!Tools.keepAspectRatio()) {
			scale = 0.85f;
		}

		turnOnButton = new TextButton(Tools.getString("turn_on").toUpperCase(), style);
		turnOnButton.padBottom(Tools.getScreenPixels(15));
		turnOnButton.setName("turn_on");
		turnOnButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// scene2d still delivers clicks to added listeners while a button is disabled, so
				// each handler checks isDisabled itself.
				if (!turnOnButton.isDisabled()) {
					Tools.playGenericClick();
					enableBluetooth();
				}
			}
		});

		TextButton.TextButtonStyle stylePink = new TextButton.TextButtonStyle();
		stylePink.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_green"));
		stylePink.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_green_over"));
		stylePink.font = bmpFont;
		stylePink.disabled = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_grey"));
		stylePink.disabledFontColor = Color.GRAY;
		stylePink.fontColor = Color.WHITE;

		mButtonConnectImage = new TextButton(Tools.getString("connect").toUpperCase(), stylePink);
		mButtonConnectImage.padBottom(Tools.getScreenPixels(15));
		mButtonConnectImage.setName("connect");
		mButtonConnectImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!mButtonConnectImage.isDisabled()) {
					Tools.playGenericClick();
					mBluetoothModal.show();
				}
			}
		});

		TextButton.TextButtonStyle styleGreen = new TextButton.TextButtonStyle();
		styleGreen.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_purple"));
		styleGreen.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_purple_over"));
		styleGreen.disabled = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_grey"));
		styleGreen.disabledFontColor = Color.GRAY;
		styleGreen.fontColor = Color.WHITE;
		styleGreen.font = bmpFont;

		mButtonDiscoverImage = new TextButton(Tools.getString("make_visible").toUpperCase(), styleGreen);
		mButtonDiscoverImage.padBottom(Tools.getScreenPixels(15));
		mButtonDiscoverImage.setName("make_visible");
		mButtonDiscoverImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!mButtonDiscoverImage.isDisabled()) {
					Tools.playGenericClick();
					doDiscoverable();
				}
			}
		});

		TextButton.TextButtonStyle styleOrange = new TextButton.TextButtonStyle();
		styleOrange.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_orange"));
		styleOrange.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_orange_over"));
		styleOrange.font = bmpFont;
		styleOrange.disabled = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_grey"));
		styleOrange.disabledFontColor = Color.GRAY;
		styleOrange.fontColor = Color.WHITE;

		mButtonPlayImage = new TextButton(Tools.getString("play").toUpperCase(), styleOrange);
		mButtonPlayImage.padBottom(Tools.getScreenPixels(15));
		mButtonPlayImage.setName("play");
		mButtonPlayImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Unlike the other handlers, this one plays the click sound before the disabled
				// check.
				Tools.playGenericClick();
				if (!mButtonPlayImage.isDisabled()) {
					doPlayClick();
				}
			}
		});

		// Connect sits at the group origin, Turn on one button width plus 60 to its left, and Make
		// visible the same distance to its right. Play sits 120 above the top of the row, in line
		// with Connect.
		mButtonConnectImage.setPosition(0, 0);
		turnOnButton.setPosition(mButtonConnectImage.getX() - mButtonConnectImage.getWidth() - Tools.getScreenPixels(60), mButtonConnectImage.getY());
		mButtonDiscoverImage.setPosition(mButtonConnectImage.getX() + mButtonConnectImage.getWidth() + Tools.getScreenPixels(60), mButtonConnectImage.getY());
		mButtonPlayImage.setPosition(mButtonConnectImage.getX(), turnOnButton.getY() + turnOnButton.getHeight() + Tools.getScreenPixels(120));

		Group buttonsGroup = new Group();
		buttonsGroup.addActor(mButtonConnectImage);
		buttonsGroup.addActor(turnOnButton);
		buttonsGroup.addActor(mButtonDiscoverImage);
		buttonsGroup.addActor(mButtonPlayImage);
		buttonsGroup.setWidth(mButtonConnectImage.getWidth() + Tools.getScreenPixels(80));
		buttonsGroup.setScale(scale);
		final float targetY = Tools.getScreenPixels(160);
		// The group's width is Connect's width plus 80, so x becomes stage width/2 - (w+80)/2 + 40
		// = stage width/2 - w/2. With a stage width of 1280 and w of 300, x is 490, which centres
		// Connect before scaling.
		buttonsGroup.setPosition(mStage.getWidth() / 2 - buttonsGroup.getWidth() / 2 + Tools.getScreenPixels(40), targetY);
		if (!Tools.keepAspectRatio()) {
			// Group scaling is about the group's origin at its bottom-left corner. Under the 0.85
			// scale the row shrinks toward the left, and this adds 22 scaled pixels to x.
			buttonsGroup.setX(buttonsGroup.getX() + Tools.getScreenPixels(22));
		}

		mStage.addActor(buttonsGroup);

		Tools.addBackButton(mStage);

		// Only Turn on starts enabled. Connect and Make visible unlock in callbackEnabled, and
		// Play unlocks in checkPlayButton.
		mButtonDiscoverImage.setDisabled(true);
		mButtonConnectImage.setDisabled(true);
		mButtonPlayImage.setDisabled(true);

		Callback<Object> callbackMessage = new Callback<Object>() {
			@Override
			public void onCallback(Object pValue) {
				mNotificationsBar.show(pValue.toString(), 2f);
			}
		};

		// Expects a Boolean. On false it only closes the loading modal and leaves every button as
		// it was. On true Make visible stays disabled if the radio is off or the device is already
		// discoverable, and Turn on is locked.
		Callback<Object> callbackEnabled = new Callback<Object>() {
			@Override
			public void onCallback(Object pValue) {
				LogUtil.i("CALLBACK: " + pValue);
				Boolean b = (Boolean) pValue;
				mLoadingModal.close();
				if (b) {
					mBluetoothModal.addPanelList();
					mButtonDiscoverImage.setDisabled(!mBluetoothInterface.isEnabled());
					if (mBluetoothInterface.alreadyDiscoverable()) {
						mButtonDiscoverImage.setDisabled(true);
					}
					mButtonConnectImage.setDisabled(false);
					turnOnButton.setDisabled(true);
				}
			}
		};

		// Announces this device to the peer. The peer's processMessage records the profile and
		// address carried in the message.
		Callback<Object> callbackConnected = new Callback<Object>() {
			@Override
			public void onCallback(Object pValue) {
				sendMessage(GameStatus.CONNECTED);
			}
		};

		// These callbacks use mNotificationsBar, mBluetoothModal and mLoadingModal, which are
		// created only below. They must not be invoked before the constructor finishes.
		mBluetoothInterface.setCallbackMessage(callbackMessage);
		mBluetoothInterface.setCallbackConnected(callbackConnected);
		mBluetoothInterface.setCallbackEnabled(callbackEnabled);

		mNotificationsBar = new NotificationsBar(mStage);
		mBluetoothModal = new BluetoothListModal(mStage);

		Callback<Object> closeCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object pValue) {
				mBluetoothModal.close();
			}
		};

		mBluetoothModal.closeCallback = closeCallback;

		mLoadingModal = new LoadingModal(mStage);

		// Turn on issues the same start() call through enableBluetooth when the radio is off.
		if (mBluetoothInterface.isEnabled()) {
			mBluetoothInterface.start();
		}

		final Action end = Actions.run(new Runnable() {
			public void run() {
				ScreenManager.getPlatformUtils().requestCoarseLocationPermission();
			}
		});

		// The permission request runs 1.5 s later, as a stage action that executes during
		// mStage.act in render.
		mStage.addAction(Actions.sequence(Actions.delay(1.5f), end));
	}

	/**
	 * Only ever unlocks Play and locks Connect and Make visible; no path shown locks Play again
	 * after a disconnect.
	 */
	protected void checkPlayButton() {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {

				if (mBluetoothInterface.isConnected() && mOpponentConnected) {
					mButtonPlayImage.setDisabled(false);
					mButtonConnectImage.setDisabled(true);
					mButtonDiscoverImage.setDisabled(true);
				}
			}
		});
	}

	/**
	 * The loading modal stays open until resume or callbackEnabled closes it.
	 */
	protected void doDiscoverable() {
		if (!mBluetoothInterface.alreadyDiscoverable()) {
			mLoadingModal.show(Tools.getString("making_visible"));
			mBluetoothInterface.makeDiscoverable();
		}
	}

	/**
	 * Both devices sort the same pair of addresses, so exactly one of them gets true. This holds
	 * only if each side's mMacAddress equals what the other side returns from getOpponentAddress.
	 * For example, with local address "A1" and opponent "B2", the sorted list begins with "A1", so
	 * this device hosts.
	 */
	protected void doPlayClick() {
		Tools.playMenuClick();

		// The device whose address sorts first acts as host.
		ArrayList<String> macAddresses = new ArrayList<String>();
		macAddresses.add(mMacAddress);
		macAddresses.add(mBluetoothInterface.getOpponentAddress());
		Collections.sort(macAddresses);

		if (macAddresses.get(0).equals(mMacAddress)) {
			startGameplay(mOpponentsProfile, true);
		} else {
			startGameplay(mOpponentsProfile, false);
		}
	}

	/**
	 * Writes emailId onto mProfile itself and onto the opponent's parsed profile, not onto copies.
	 * The local address also becomes Match.emailBluetoothPrefsKey. The screen push is posted so it
	 * runs on the render thread.
	 */
	private void startGameplay(Profile opponentsProfile, boolean pIamHost) {
		LocalCache.connectionMode = ConnectionMode.BLUETOOTH;
		mUser = new User();
		mUser.profile = mProfile;
		mUser.profile.emailId = mMacAddress;
		mOpponent = new CPU();
		mOpponent.profile = opponentsProfile;
		mOpponent.profile.emailId = ScreenManager.getBluetooth().getOpponentAddress();

		LogUtil.i("User name: " + mUser.profile.name);
		LogUtil.i("User email: " + mUser.profile.emailId);
		LogUtil.i("Opponent name: " + mOpponent.profile.name);
		LogUtil.i("Opponent email: " + mOpponent.profile.emailId);
		Match.emailBluetoothPrefsKey = mUser.profile.emailId;
		SoundsPlayer.getInstance().pauseMenuMusic();

		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				ScreenManager.getInstance().pushScreen(new GameplayScreen(mUser, mOpponent, Mode.MULTIPLAYER, pIamHost, null, null, true, true, true));
			}
		});
	}

	protected void enableBluetooth() {
		if (!mBluetoothInterface.isEnabled()) {
			mLoadingModal.show(Tools.getString("enabling_bluetooth"));
			mBluetoothInterface.start();
		}
	}

	/**
	 * Any failure is logged and the message dropped, such as unparsable JSON or a status name
	 * valueOf does not know. The profile is parsed for every status before the switch, so a bad
	 * profile drops even a CONNECTED message.
	 */
	private void processMessage(String value) {
		try {
			WebData wData = WebData.toWebData(value);
			GameStatus gameStatus = GameStatus.valueOf(wData.value);
			LogUtil.i("processMessage: " + value);
			Profile profile = Profile.toProfile(wData.data);
			LogUtil.i("RECEIVED ************ " + gameStatus + " ************** RECEIVED");

			switch (gameStatus) {
			// The peer has confirmed, so this side starts as the non-host.
			case CONFIRM_GAME:
				mLoadingModal.show(Tools.getString("starting_match"));
				startGameplay(profile, false);
				break;
			case START_GAME:
				// Replies with CONFIRM_GAME before starting as host, so the sender learns the
				// match is on.
				sendMessage(GameStatus.CONFIRM_GAME);
				startGameplay(profile, true);
				break;
			case CONNECTED:
				mOpponentsProfile = profile;
				mOpponentConnected = true;
				mMacAddress = wData.extra;
				break;
			default:
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * extra carries the peer's address, which becomes the receiver's mMacAddress. The returned
	 * value is only logged. Failures are logged and swallowed, with no retry.
	 */
	private void sendMessage(GameStatus gameStatus) {
		try {
			WebData webData = JSONUtils.getObject(MessageType.BLUETOOTH, gameStatus.toString());
			LogUtil.i("SENDING ************ " + gameStatus + " ************** SENDING");
			webData.data = mProfile.getJson();
			webData.extra = mBluetoothInterface.getOpponentAddress();
			Long val = mBluetoothInterface.sendMessage(webData.toString());
			LogUtil.i("Message sent: " + val);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Takes at most one message per call, so render drains a backlog at one message every two
	 * seconds. The poll happens on the calling thread, and processing is deferred to the next
	 * frame.
	 */
	protected void checkMessages() {
		if (!Cache.multiplayerBluetoothQueue.isEmpty()) {
			final String value = Cache.multiplayerBluetoothQueue.poll();
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					processMessage(value);
				}
			});
		}
	}

	private void loadData() {
		checkMessages();
		checkPlayButton();
	}

	@Override
	public void show() {
		// The stage receives input first, so the on-screen buttons see touches before this
		// screen's key handlers run.
		Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));
		// Clears the queue again, since show may run well after the constructor did.
		Cache.multiplayerBluetoothQueue.clear();

		// initialize other kind of processors if there any.
		super.show();
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void resume() {
		super.resume();

		// Rechecks visibility on resume, because making the device discoverable may change it
		// while the screen is paused.
		if (mBluetoothInterface.alreadyDiscoverable()) {
			mButtonDiscoverImage.setDisabled(true);
		}

		if (mLoadingModal.isShowing()) {
			mLoadingModal.close();
		}
	}

	@Override
	public void dispose() {
		mStage.dispose();
	}

	@Override
	public boolean keyDown(int keycode) {

		// When system keys are pressed
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {

		// The back key closes the device list if open, otherwise leaves the screen.
		boolean isConsumed;

		if (keycode == Keys.BACK) {
			if (mBluetoothModal.isShowing()) {
				mBluetoothModal.close();
			} else {
				ScreenManager.getInstance().popScreen();
			}
			isConsumed = true;
		} else {
			isConsumed = false;
		}

		return isConsumed;
	}

	@Override
	public boolean keyTyped(char character) {
		// When a character is typed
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

	@Override
	public void showFriendRequest(Profile oppProfile) {
		Tools.showFriendRequestModal(this, mStage, oppProfile);
	}

	@Override
	public void cancelFriendRequest(Profile profile) {
		Tools.cancelFriendRequest(mStage, profile);
	}

	@Override
	public void processNewScreen() {
		// no implementation
	}

	/**
	 * Stage actions, including the delayed permission request, run inside mStage.act.
	 */
	@Override
	public void render(float delta) {
		super.render(delta);

		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		mStage.act(delta);
		mStage.draw();

		// Poll for messages and connection state every two seconds.
		if (deltaSum >= 2) {
			loadData();
			deltaSum = 0;
		} else {
			deltaSum += delta;
		}

		checkNotificactions(delta);
	}

}
