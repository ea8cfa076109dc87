/*
 * Shows the single-player progress map: seven map strips laid side by side in a horizontally
 * scrolling pane, a button for each level that has an icon, and avatars for the player and any
 * fetched friends placed at their level's coordinates. mCantUsers records which profiles stand on
 * which level. addAvatar, updateExtraAvatars and doUpdateData keep that record in step with the
 * avatars and their count badges. Each time the screen is shown, updateData compares a freshly
 * obtained profile with the cached mProfile to see whether a match has ended, then may show an
 * achievement modal and animate the avatar through moveAvatar. pause and resume apply a loss
 * penalty and then undo it while the challenge modal is spinning.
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
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.lordalin.chinchon.enums.Achievement;
import com.lordalin.chinchon.enums.Gender;
import com.lordalin.chinchon.enums.MapIcon;
import com.lordalin.chinchon.enums.Mode;
import com.lordalin.chinchon.model.CPU;
import com.lordalin.chinchon.model.GameState;
import com.lordalin.chinchon.model.MapLevel;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.screens.modals.AchievementModal;
import com.lordalin.chinchon.screens.modals.HardcodedCardsModal;
import com.lordalin.chinchon.screens.modals.IconModal;
import com.lordalin.chinchon.screens.modals.UserInfoMapModal;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Cache;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.Configuration;
import com.lordalin.chinchon.utils.LocalCache;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.MapUtils;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.SoundsPlayer;
import com.lordalin.chinchon.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The screen is also an InputProcessor, placed after the stage in show(), so it only receives
 * input the stage leaves unhandled; in practice it only acts on the BACK key.
 */
public class MapScreen extends BaseScreen implements InputProcessor {

	/**
	 * This cache is only handed on to mUserInfoMapModal as its imagesCache, with an initial
	 * capacity of 100.
	 */
	private ObjectMap<String, TextureRegionDrawable> mImagesCache = new ObjectMap<String, TextureRegionDrawable>(100);
	private Stage mStage;
	private Group mMapsGroup;
	/**
	 * Sum of the widths of the seven map strips, in map-group coordinates; locateScroll divides by
	 * it.
	 */
	private int mTotalWidth;
	/**
	 * Maps each level number from 1 to 80 to the profiles whose avatar stands there. The first
	 * profile in each list owns the visible count badge; any level outside 1 to 80 has no list,
	 * and addAvatar then places no avatar.
	 */
	private HashMap<Integer, ArrayList<Profile>> mCantUsers;
	/**
	 * Maps a level number to its MapLevel, whose x and y are points inside mMapsGroup where icons
	 * and avatars are centred.
	 */
	private HashMap<Integer, MapLevel> mLevels;
	private Profile mProfile;
	private float mBaseScale;
	private ScrollPane mScrollPane;
	private TextButton mPlayButton;
	private Label mLabelPlayedDyn;
	private Label mLabelEfDyn;
	private IconModal mChallengeModal;
	private AchievementModal mAchievementsModal;
	private UserInfoMapModal mUserInfoMapModal;
	/**
	 * Set when a built move step grows the avatar to 1.5 on a milestone level, so the next step
	 * away shrinks it back to 1 instead of 0.7.
	 */
	private boolean mScaled;
	/**
	 * True when the current match was started from a map icon and false when it was started from
	 * the play button; updateData only moves the avatar in the second case.
	 */
	protected boolean mClickedIcon;
	/**
	 * The level of the match last offered or started; doStartGame, updateData and pause all read
	 * it.
	 */
	private MapLevel mSelectedLevel;
	/**
	 * The levels deducted in pause, kept so that resume can give back exactly the same amount.
	 */
	private int mLostLevels;

	public MapScreen() {
		mStage = new Stage(Tools.getViewport());
		// Hands the stage to the base screen's field as well.
		this.stage = mStage;

		Image bkg = new Image(AssetsHandler.getInstance().findRegion("map_bkg_right"));
		mStage.addActor(bkg);
		// Anchors the right background to the right edge and centres it vertically.
		bkg.setPosition(mStage.getWidth() - bkg.getWidth(), mStage.getHeight() / 2 - bkg.getHeight() / 2);

		Image bkgLeft = new Image(AssetsHandler.getInstance().findRegion("map_bkg_left"));
		mStage.addActor(bkgLeft);
		bkgLeft.setPosition(0, mStage.getHeight() / 2 - bkg.getHeight() / 2);

		mMapsGroup = new Group();
		mTotalWidth = 0;

		// Creates an empty list for each of levels 1 to 80 up front, so addAvatar can append
		// without creating lists and can reject other levels by a null lookup.
		mCantUsers = new HashMap<Integer, ArrayList<Profile>>();
		for (int i = 1; i <= 80; i++) {
			mCantUsers.put(i, new ArrayList<Profile>());
		}

		// This region is only used for its height, to centre the scroll pane vertically.
		TextureAtlas.AtlasRegion reg = AssetsHandler.getInstance().findRegion("map-1");

		// Places strips map-1 to map-7 left to right; each x is the running width. For example,
		// strips 1000 wide sit at 0, 1000, ... 6000, giving a total of 7000.
		for (int i = 1; i <= 7; i++) {
			Image map = new Image(AssetsHandler.getInstance().findRegion("map-" + i));
			map.setPosition(mTotalWidth, 0);
			mTotalWidth += map.getWidth();
			mMapsGroup.addActor(map);
		}

		LogUtil.i("Width: " + mTotalWidth);
		mMapsGroup.setWidth(mTotalWidth);

		// Levels
		mLevels = Tools.getMapLevels();

		mProfile = Profile.getProfile();
		// A level of 0 means no progress yet; it is stored as 1 so the play button and
		// locateScroll have a real level to use.
		if (mProfile.singleLevel == 0) {
			mProfile.singleLevel = 1;
			mProfile.saveLocal();
		}

		Iterator<Integer> it = mLevels.keySet().iterator();
		while (it.hasNext()) {
			Integer key = it.next();
			MapLevel level = mLevels.get(key);
			// Only levels that carry an icon get a button; the others are just avatar positions.
			if (level.mapIcon != null) {
				addIcon(mMapsGroup, level, key);
			}
		}

		mScrollPane = new ScrollPane(mMapsGroup, Tools.getScrollPane());
		// Arguments are (x, y): horizontal scrolling stays on and vertical scrolling is turned
		// off.
		mScrollPane.setScrollingDisabled(false, true);
		mScrollPane.setBounds(0, mStage.getHeight() / 2 - reg.getRegionHeight() / 2, mStage.getWidth(),
				mStage.getHeight());
		mStage.addActor(mScrollPane);

		// Opens the map scrolled to the player's current level.
		locateScroll(mProfile.singleLevel);

		Tools.addBackButton(mStage);

		BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank_bold_54");
		TextButtonStyle style = new TextButtonStyle();
		style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive"));
		style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive_over"));
		style.disabled = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_grey"));
		style.disabledFontColor = Color.GRAY;

		style.fontColor = Color.WHITE;
		style.font = bmpFont;

		mPlayButton = new TextButton(Tools.getString("play"), style);
		mPlayButton.padBottom(Tools.getScreenPixels(20));
		// If a saved GameState exists, the play button restores the saved level's icon and random
		// icon and starts the match at once without a modal. Otherwise it offers the challenge for
		// the player's current level.
		mPlayButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();

				// Clearing this flag lets updateData animate the avatar once the match ends.
				mClickedIcon = false;
				// Check for saved game
				GameState game = GameState.obtain();

				if (game != null) {
					MapLevel mapLevel = mLevels.get(game.level);
					mapLevel.mapIcon = MapIcon.valueOf(game.mapIcon);
					mapLevel.mapIconRandom = MapIcon.valueOf(game.mapIconRandom);
					mSelectedLevel = mapLevel;
					doStartGame(mapLevel.mapIconRandom);
				} else {
					MapLevel mapLevel = mLevels.get(mProfile.singleLevel);
					showChallengeModal(mapLevel);
				}
			}
		});
		setPlayButtonTitle();
		mPlayButton.setPosition(Tools.getScreenPixels(10), Tools.getScreenPixels(10));
		mStage.addActor(mPlayButton);

		Group baseDataGroup = new Group();

		Image baseData = new Image(AssetsHandler.getInstance().findRegion("map_base_data"));

		baseDataGroup.setPosition(Tools.getScreenPixels(10),
				mStage.getHeight() - baseData.getHeight() - Tools.getScreenPixels(10));
		baseDataGroup.setSize(baseData.getWidth(), baseData.getHeight());
		baseDataGroup.addActor(baseData);

		BitmapFont bmpFontAch = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
		TextButtonStyle styleAch = new TextButtonStyle();
		styleAch.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("map_button_achievements"));
		styleAch.down = new TextureRegionDrawable(
				AssetsHandler.getInstance().findRegion("map_button_achievements_over"));
		styleAch.font = bmpFontAch;

		TextButton achievementsButton = new TextButton(Tools.getString("see_achievements"), styleAch);
		achievementsButton.padBottom(Tools.getScreenPixels(10));
		achievementsButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();
				ScreenManager.getInstance().pushScreen(new AchievementsScreen());
			}
		});
		achievementsButton.setPosition(
				baseDataGroup.getWidth() / 2 - achievementsButton.getWidth() / 2 - Tools.getScreenPixels(7.5f),
				Tools.getScreenPixels(20));
		baseDataGroup.addActor(achievementsButton);

		// Button to harcode cards
		TextButton hardcodedButton = new TextButton("Harcodear", styleAch);
		hardcodedButton.padBottom(Tools.getScreenPixels(10));
		hardcodedButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				final HardcodedCardsModal modal = new HardcodedCardsModal(mStage);
				modal.positiveCallback = new Callback<Object>() {
					@Override
					public void onCallback(Object pCallbackValue) {
						modal.close();
						String value = (String) pCallbackValue;
						Cache.cards = value;
					}
				};
				modal.show();
			}
		});
		hardcodedButton.setPosition(10, mStage.getHeight() / 2);
		mStage.addActor(hardcodedButton);
		hardcodedButton.setVisible(false);
		if (Configuration.testMode && !Tools.isHtml5()) {
			hardcodedButton.setVisible(true);
		}

		LabelStyle lblStyle = new LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_chat"), Color.WHITE);
		LabelStyle labelStyleDyn = new LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_chat"),
				Color.WHITE);
		// Base font scale; the static captions use 0.85 (0.15 + 0.7) and the value labels use 0.7.
		float scale = 0.7f;

		Label labelPlayedStatic = new Label(Tools.getString("won"), lblStyle);
		labelPlayedStatic.setFontScale(0.15f + scale);
		labelPlayedStatic.setWrap(true);
		labelPlayedStatic.setAlignment(Align.top);
		// Both static captions cover the whole panel and are stacked by negative y offsets, with
		// Align.top placing the text at the top of each.
		labelPlayedStatic.setBounds(0, -Tools.getScreenPixels(5), baseDataGroup.getWidth(), baseDataGroup.getHeight());

		Label labelEfStatic = new Label(Tools.getString("efficiency"), lblStyle);
		labelEfStatic.setWrap(true);
		labelEfStatic.setFontScale(0.15f + scale);
		labelEfStatic.setAlignment(Align.top);
		labelEfStatic.setBounds(0, -Tools.getScreenPixels(115), baseDataGroup.getWidth(), baseDataGroup.getHeight());

		// The labels are added above the achievements button and cover it, so they are made
		// untouchable to let taps reach the button.
		labelPlayedStatic.setTouchable(Touchable.disabled);
		labelEfStatic.setTouchable(Touchable.disabled);

		// The first text has no spaces around the slash; updateData rewrites it as "won / played"
		// each time the screen is shown.
		mLabelPlayedDyn = new Label(mProfile.singleTotalWon + "/" + mProfile.singleTotalPlayed, labelStyleDyn);
		mLabelPlayedDyn.setFontScale(scale);
		mLabelPlayedDyn.setWrap(true);
		mLabelPlayedDyn.setAlignment(Align.top);
		mLabelPlayedDyn.setBounds(labelPlayedStatic.getX(), labelPlayedStatic.getY() - Tools.getScreenPixels(49),
				labelPlayedStatic.getWidth(), labelPlayedStatic.getHeight());
		mLabelPlayedDyn.setTouchable(Touchable.disabled);

		mLabelEfDyn = new Label(mProfile.getLocalEficciency() + "%", labelStyleDyn);
		mLabelEfDyn.setFontScale(scale);
		mLabelEfDyn.setWrap(true);
		mLabelEfDyn.setAlignment(Align.top);
		mLabelEfDyn.setBounds(labelEfStatic.getX() + Tools.getScreenPixels(7),
				labelEfStatic.getY() - Tools.getScreenPixels(42), labelEfStatic.getWidth(), labelEfStatic.getHeight());
		mLabelEfDyn.setTouchable(Touchable.disabled);

		baseDataGroup.addActor(labelPlayedStatic);
		baseDataGroup.addActor(labelEfStatic);
		baseDataGroup.addActor(mLabelPlayedDyn);
		baseDataGroup.addActor(mLabelEfDyn);

		mStage.addActor(baseDataGroup);

		// Modals
		mChallengeModal = new IconModal(mStage);
		mAchievementsModal = new AchievementModal(mStage);
		// Add my user
		mUserInfoMapModal = new UserInfoMapModal(mStage);
		mUserInfoMapModal.imagesCache = mImagesCache;

		// Because the player's own avatar is added before any friend, the player heads the list
		// for their level and owns that level's badge.
		addAvatar(mProfile);
		// Friends load only for profiles with Facebook, and the result arrives through a callback;
		// updateExtraAvatars first runs from there, or later from doUpdateData.
		loadFriends();

		// Texto de inicio
		LabelStyle lblStyleBold = new LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_bold"),
				Color.WHITE);
		Label labelStart = new Label(Tools.getString("start_map"), lblStyleBold);
		Group groupStart = new Group();
		// The start caption is a child of the map group, so it scrolls with the map, and it is
		// rotated 70 degrees.
		groupStart.setPosition(Tools.getScreenPixels(714), Tools.getScreenPixels(130));
		groupStart.setRotation(70);
		groupStart.addActor(labelStart);
		mMapsGroup.addActor(groupStart);
	}

	/**
	 * The title switches to "restart_match" whenever a saved game JSON is present in preferences.
	 * It runs in the constructor and again in show() to reflect a game saved or finished in the
	 * meantime.
	 */
	private void setPlayButtonTitle() {
		String title = Tools.getString("play");
		String json = Gdx.app.getPreferences("PREFS_CHINCHON").getString("prefs_saved_game", null);
		if (json != null) {
			title = Tools.getString("restart_match");
		}
		mPlayButton.setText(title);
	}

	/**
	 * A null level, for example a level number missing from mLevels, does nothing.
	 */
	protected void showChallengeModal(final MapLevel mapLevel) {
		if (mapLevel != null) {
			// The modal returns the MapIcon it settled on, and that icon becomes the match's
			// random icon.
			mChallengeModal.positiveCallback = new Callback<Object>() {
				@Override
				public void onCallback(Object pCallbackValue) {
					mChallengeModal.close();

					MapIcon icon = (MapIcon) pCallbackValue;
					mSelectedLevel = mapLevel;
					doStartGame(icon);
				}
			};
			// Set before the modal opens, so that pause can work out lost levels while the modal
			// is spinning.
			mSelectedLevel = mapLevel;
			mChallengeModal.show(mapLevel);
		}
	}

	/**
	 * Levels 1 to 15 keep the pane at its left edge. Beyond that, the scroll fraction is the
	 * level's x over the total width; for example, x = 3500 with a total of 7000 gives 0.5.
	 */
	private void locateScroll(int level) {
		MapLevel currentMapLevel = mLevels.get(level);
		float percent = 0;
		if (currentMapLevel != null && currentMapLevel.number > 15) {
			percent = (currentMapLevel.x * 100f / mTotalWidth) / 100f;
		}
		// Lays the pane out first, so the scroll fraction is applied against its current size.
		mScrollPane.validate();
		mScrollPane.setScrollPercentX(percent);
	}

	/**
	 * Requires mSelectedLevel to be set; it stores the chosen icon as mapIconRandom, which
	 * updateData checks against achievements afterwards.
	 */
	protected void doStartGame(MapIcon icon) {
		User user = new User();
		user.profile = Profile.getProfile();
		mSelectedLevel.mapIconRandom = icon;

		LogUtil.i("Map icon: " + mSelectedLevel.mapIcon);
		LogUtil.i("Map icon random: " + mSelectedLevel.mapIconRandom);

		User opp = CPU.getInstance();
		SoundsPlayer.getInstance().pauseMenuMusic();

		Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
		// The eights and colado rules default to on, while the joker default comes from
		// Tools.getDefaultJoker.
		boolean withEights = prefs.getBoolean("prefs_eights", true);
		boolean withColado = prefs.getBoolean("prefs_colado", true);
		boolean withJoker = prefs.getBoolean("prefs_joker", Tools.getDefaultJoker());
		GameplayScreen.FROM_LOBBY = false;
		ScreenManager.getInstance().pushScreen(new GameplayScreen(user, opp, Mode.SINGLEPLAYER, true, mSelectedLevel,
				null, withEights, withColado, withJoker));
	}

	private void loadFriends() {
		if (mProfile.hasFacebook()) {
			Callback<Object> finalCallback = new Callback<Object>() {
				@Override
				public void onCallback(Object pCallbackValue) {
					// A null list still reaches updateExtraAvatars, so the player's own badge
					// state gets set.
					ArrayList<User> allFbFriends = (ArrayList<User>) pCallbackValue;
					LogUtil.i("Final friends found: " + allFbFriends);

					if (allFbFriends != null) {
						for (User user : allFbFriends) {
							addAvatar(user.profile);
						}
					}
					updateExtraAvatars();
				}
			};
			Tools.getFacebookFriends(finalCallback);
		}
	}

	/**
	 * Builds five sample users: one on level 3 and four on level 15. Each comes from its own
	 * Profile.getProfile() call and is edited in place.
	 */
	protected ArrayList<User> addMockFriends() {
		ArrayList<User> u = new ArrayList<User>();
		Profile prof = Profile.getProfile();
		prof.singleLevel = 3;
		prof.avatar = "avatar_m-9";
		prof.emailId = "player.one@mail.example";
		prof.name = "Alpha";
		prof.gender = Gender.MALE.toString();

		Profile prof2 = Profile.getProfile();
		prof2.avatar = "avatar_m-1";
		prof2.singleLevel = 15;
		prof2.emailId = "player.two@mail.example";
		prof2.name = "Bravo";
		prof2.gender = Gender.MALE.toString();

		Profile prof3 = Profile.getProfile();
		prof3.singleLevel = 15;
		prof3.avatar = "avatar_m-5";
		prof3.name = "Charlie";
		prof3.emailId = "player.three@mail.example";
		prof3.gender = Gender.MALE.toString();

		Profile prof4 = Profile.getProfile();
		prof4.singleLevel = 15;
		prof4.avatar = "avatar_w-6";
		prof4.name = "Delta";
		prof4.emailId = "player.four@mail.example";
		prof4.gender = Gender.FEMALE.toString();

		Profile prof5 = Profile.getProfile();
		prof5.singleLevel = 15;
		prof5.avatar = "avatar_w-7";
		prof5.name = "Echo";
		prof5.emailId = "player.five@mail.example";
		prof5.gender = Gender.FEMALE.toString();

		u.add(new User(prof));
		u.add(new User(prof2));
		u.add(new User(prof3));
		u.add(new User(prof4));
		u.add(new User(prof5));

		return u;
	}

	private void addAvatar(Profile profile) {
		// Recomputed on every call; milestone levels use 1.125, which is 1.5 times this 0.75.
		mBaseScale = 0.75f;

		// Raises level 0 to 1 on the profile object itself, without saving.
		if (profile.singleLevel == 0) {
			profile.singleLevel++;
		}

		int level = profile.singleLevel;
		float scale = mBaseScale;
		if (isScalableLevel(level)) {
			scale = 1.125f;
		}

		String imageFrameStr;
		if (profile.isFemale()) {
			imageFrameStr = "pink_stroke";
		} else {
			imageFrameStr = "light_blue_stroke";
		}

		Image imageFrame = new Image(AssetsHandler.getInstance().findRegion(imageFrameStr));
		Group avatarGroup = new Group();
		// Later lookups find the avatar by this name; updateExtraAvatars and the move actions rely
		// on it.
		avatarGroup.setName("avatar_group_" + profile.emailId);
		avatarGroup.setSize(imageFrame.getWidth() * scale, imageFrame.getHeight() * scale);
		MapLevel currentMapLevel = mLevels.get(level);
		LogUtil.i("addAvatar(): level, " + level);
		ArrayList<Profile> users = mCantUsers.get(level);

		// Levels outside 1 to 80 end here, before anything is added to the map.
		if (users == null) {
			return;
		} else {
			users.add(profile);
			mCantUsers.put(level, users);
		}

		imageFrame.setScale(scale);

		// Captured at creation, this is the number of profiles on the level including this one;
		// the listener does not see avatars added later. index starts at this profile.
		final int cant = users.size();

		imageFrame.addListener(new ClickListener() {

			int index = cant - 1;

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// If there are more than one user and I'm not in the crowd
				if (cant > 1 && !users.contains(mProfile)) {
					mUserInfoMapModal.negativeCallback = new Callback<Object>() {
						@Override
						public void onCallback(Object pCallbackValue) {
							mUserInfoMapModal.close();
							if (--index < 0) {
								index = cant - 1;
							}

							mUserInfoMapModal.show(users.get(index), Tools.getString("ok").toUpperCase(),
									Tools.getString("next").toUpperCase(), index, cant);
						}
					};
					mUserInfoMapModal.positiveCallback = new Callback<Object>() {
						@Override
						public void onCallback(Object pCallbackValue) {
							index = cant - 1;
							mUserInfoMapModal.close();
						}
					};

					// The player's own entry is swapped for a freshly obtained profile so the
					// modal shows current data.
					Profile p = users.get(index);
					if (p.emailId.equals(mProfile.emailId)) {
						p = Profile.getProfile();
					}

					mUserInfoMapModal.show(p, Tools.getString("ok").toUpperCase(), Tools.getString("next").toUpperCase(),
							index, cant);
				} else {
					Profile p = users.get(index);
					if (p.emailId.equals(mProfile.emailId)) {
						p = Profile.getProfile();
					}
					mUserInfoMapModal.show(p, Tools.getString("ok").toUpperCase(), null, -1, -1);
				}
			}
		});

		TextureRegion tr = Tools.getAvatarRegion(profile);
		Image image = new Image(tr);
		// The frame's setScale does not change getWidth, so the scaled size is worked out by hand.
		// The 110-pixel picture is centred on the frame with a 1-pixel nudge right and down.
		image.setSize(Tools.getScreenPixels(110) * scale, Tools.getScreenPixels(110) * scale);
		image.setPosition(
				imageFrame.getX() + (imageFrame.getWidth() * scale) / 2 - image.getWidth() / 2
						+ Tools.getScreenPixels(1),
				imageFrame.getY() + (imageFrame.getHeight() * scale) / 2 - image.getHeight() / 2
						- Tools.getScreenPixels(1));

		// Centres the avatar group on the level's point.
		avatarGroup.setPosition(currentMapLevel.x - avatarGroup.getWidth() / 2,
				currentMapLevel.y - avatarGroup.getHeight() / 2);

		avatarGroup.addActor(image);
		// The frame goes on after the picture, so it draws on top and receives the taps.
		avatarGroup.addActor(imageFrame);
		Tools.loadFixedSizeFacebookImage(profile, image, LocalCache.imagesCache);
		Image circle = new Image(AssetsHandler.getInstance().findRegion("multiple_avatars"));

		LabelStyle lblStyle = new LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank"), Color.WHITE);
		Label labelCant = new Label("-", lblStyle);
		labelCant.setAlignment(Align.center);
		labelCant.setName("label_cant_players");
		labelCant.setFontScale(0.8f);
		labelCant.setWrap(true);

		// The badge sits past the top-right corner and starts fully transparent until
		// updateExtraAvatars fades it in.
		circle.setPosition(avatarGroup.getWidth() - Tools.getScreenPixels(5),
				avatarGroup.getHeight() - Tools.getScreenPixels(10));
		labelCant.setBounds(circle.getX() + Tools.getScreenPixels(10), circle.getY() + Tools.getScreenPixels(5),
				circle.getWidth(), circle.getHeight());
		Group circleGroup = new Group();
		circleGroup.setName("circle_group_" + profile.emailId);
		circleGroup.addActor(circle);
		circleGroup.addActor(labelCant);

		circleGroup.setColor(1, 1, 1, 0);
		avatarGroup.addActor(circleGroup);
		// The avatar starts transparent and fades in over 0.5 seconds.
		avatarGroup.setColor(1, 1, 1, 0);
		mMapsGroup.addActor(avatarGroup);

		avatarGroup.addAction(Actions.fadeIn(0.5f));
	}

	/**
	 * Brings the player's avatar to the front so it draws over friends on the same spot. For each
	 * level, a lone profile has its badge faded out; with several, the first profile's badge shows
	 * how many others there are. For example, three profiles show "2". Empty levels are left
	 * alone, and any exception ends the pass without a message.
	 */
	public void updateExtraAvatars() {
		try {
			// Bring my avatar always to front
			Group gc = (Group) mStage.getRoot().findActor("avatar_group_" + mProfile.emailId);
			if (gc != null) {
				gc.toFront();
			}

			Iterator<Integer> it = mLevels.keySet().iterator();
			while (it.hasNext()) {
				Integer level = it.next();
				ArrayList<Profile> users = mCantUsers.get(level);
				int cant = users.size();
				if (cant == 1) {
					// Only one user in the level. Hide circle actor
					Group circleGroup = (Group) mStage.getRoot().findActor("circle_group_" + users.get(0).emailId);
					circleGroup.addAction(Actions.fadeOut(0.5f));
				} else if (cant > 1) {
					// Several users in the level, show how many others there are
					int c = cant - 1;
					Group circleGroup = (Group) mStage.getRoot().findActor("circle_group_" + users.get(0).emailId);
					Label labelCant = (Label) circleGroup.findActor("label_cant_players");
					labelCant.setText("" + c);
					circleGroup.addAction(Actions.fadeIn(0.5f));
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * An icon is skipped only when it is both an achievement and a trophy; value is not read.
	 */
	private void addIcon(Group group, final MapLevel level, int value) {
		if (!level.mapIcon.isAchievement() || !level.mapIcon.isTrophy()) {
			float scale = 1;
			String iconName = "icon_" + level.mapIcon.toString().toLowerCase();
			String iconNameOver = iconName;

			// Achievement icons draw at half size and use the "_disabled" image when pressed. They
			// also use it at rest while their level is still ahead of the player.
			if (level.mapIcon.isAchievement()) {
				scale = 0.5f;
				iconNameOver = iconName + "_disabled";
				if (level.number > mProfile.singleLevel) {
					iconName = iconNameOver;
				}
			}

			ImageButton icon = new ImageButton(
					new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(iconName)),
					new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(iconNameOver)));
			icon.addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					Tools.playGenericClick();
					mClickedIcon = true;

					showChallengeModal(level);
				}
			});

			// Icons start untouchable; only achievement icons whose level has been reached, or
			// which are already earned, become tappable.
			icon.setTouchable(Touchable.disabled);
			// updateAchievementsImages finds the button and its group by these names.
			icon.setName(level.mapIcon.toString());
			Group iconGroup = new Group();
			iconGroup.setName("group_" + level.mapIcon.toString());
			iconGroup.setScale(scale);
			// Group scaling works from the bottom-left origin, so the scaled size is halved to
			// centre the icon on the level point.
			iconGroup.setPosition(level.x - (icon.getWidth() * scale) / 2,
					level.y - (icon.getHeight() * scale) / 2);
			iconGroup.addActor(icon);
			iconGroup.setSize(icon.getWidth() * scale, icon.getHeight() * scale);

			if (level.mapIcon.isAchievement()
					&& (level.number <= mProfile.singleLevel || mProfile.hasAchievement(level.mapIcon))) {
				icon.setTouchable(Touchable.enabled);
			}
			if (mProfile.hasAchievement(level.mapIcon)) {
				Image im = new Image(AssetsHandler.getInstance().findRegion("achieve_done"));
				im.setTouchable(Touchable.enabled);
				// The done mark sits at the icon's bottom-right corner.
				im.setPosition(icon.getWidth() - im.getWidth(), 0);
				iconGroup.addActor(im);
			}
			group.addActor(iconGroup);
		}
	}

	/**
	 * A negative diff moves forward. One step is built per level, so the avatar walks through
	 * every point in between, taking 1 second per step or 0.5 when there are more than two. For
	 * example, going from 5 to 9 gives four 0.5-second steps to 6, 7, 8 and 9.
	 */
	public void moveAvatar(int toLevel) {
		int diff = mProfile.singleLevel - toLevel;
		if (diff != 0) {
			// The play button stays disabled until the final run action re-enables it.
			mPlayButton.setTouchable(Touchable.disabled);
			mPlayButton.setDisabled(true);
			int val = Math.abs(diff);
			int level = mProfile.singleLevel;
			SequenceAction sequence = Actions.sequence();
			float speed = 1;
			if (val > 2) {
				speed = 0.5f;
			}
			for (int i = 0; i < val; i++) {
				// Forward
				if (diff < 0) {
					level++;
				} else {
					level--;
				}
				Action action = getActionMoveAvatar(speed, level, mProfile.emailId);
				if (action != null) {
					sequence.addAction(action);
				}
			}
			// If every step was rejected, the empty sequence runs on the play button instead, so
			// the end action still re-enables it.
			if (sequence.getActions().size > 0) {
				Group avatarGroup = (Group) mStage.getRoot().findActor("avatar_group_" + mProfile.emailId);
				avatarGroup.addAction(sequence);
			} else {
				mPlayButton.addAction(sequence);
			}
			// This makes the main button to be enabled after actions have
			// completed
			Action endAction = Actions.run(new Runnable() {

				@Override
				public void run() {
					mPlayButton.setDisabled(false);
					mPlayButton.setTouchable(Touchable.enabled);
				}
			});
			sequence.addAction(endAction);
		}
	}

	/**
	 * Builds one step toward toLevel, ending with a scroll to that level. It returns null past 80,
	 * when going to 1 from 1, for an unknown level, or on any exception. currentLevel is the start
	 * level of the whole move, because doUpdateData only updates mProfile afterwards.
	 */
	public Action getActionMoveAvatar(final float speed, final int toLevel, final String emailId) {
		Action action = null;

		try {
			int currentLevel = mProfile.singleLevel;

			if (toLevel > 80) {
				LogUtil.i("I am in the final position. Do not go forward.");
				// I am in the last position. Do not move
				action = null;
			} else if (toLevel == 1 && mProfile.singleLevel == 1) {
				LogUtil.i("I am in the first position. Do not go back.");
				// I am in position 1. Do not go back
				action = null;
			} else {
				MapLevel toMapLevel = mLevels.get(toLevel);

				Group avatarGroup = (Group) mStage.getRoot().findActor("avatar_group_" + emailId);
				if (toMapLevel == null) {
					LogUtil.i("Something went wrong...level to move is: " + toLevel);
					// Something went wrong!
					action = null;
				} else {
					LogUtil.i("Moving avatar to level: ");
					LogUtil.i(toMapLevel);
					Action endAction = Actions.run(new Runnable() {

						@Override
						public void run() {
							locateScroll(toLevel);
						}
					});

					// On milestone levels the avatar grows to 1.5, and it is centred on its scaled
					// size.
					if (isScalableLevel(toLevel)) {
						float scale = 1.5f;
						Action moveTo = Actions.moveTo(toMapLevel.x - (avatarGroup.getWidth() * scale) / 2,
								toMapLevel.y - (avatarGroup.getHeight() * scale) / 2, speed);
						// Set while the step is being built, so the flag reflects the previously
						// built step rather than the animation's current state.
						mScaled = true;
						Action paralellAction = Actions.parallel(moveTo, Actions.scaleTo(scale, scale, speed));

						action = Actions.sequence(paralellAction, endAction);
					} else {
						if (isNextScalableLevel(toLevel, currentLevel)) {
							// On milestones, addAvatar already sized the group at 1.125, so 0.7
							// brings it to about 0.79, close to the base 0.75; after a 1.5 grow
							// this move returns to 1.
							float scale = 0.7f;
							if (mScaled) {
								scale = 1f;
							}

							Action moveTo = Actions.moveTo(toMapLevel.x - (avatarGroup.getWidth() * scale) / 2,
									toMapLevel.y - (avatarGroup.getHeight() * scale) / 2, speed);
							Action paralellAction = Actions.parallel(moveTo, Actions.scaleTo(scale, scale, speed));
							mScaled = false;
							action = Actions.sequence(paralellAction, endAction);
						} else {
							// Normal move or downscale
							mScaled = false;
							// A plain move keeps the group's current scale and centres on its
							// unscaled size.
							float x = toMapLevel.x - avatarGroup.getWidth() / 2;
							float y = toMapLevel.y - avatarGroup.getHeight() / 2;
							Action moveTo = Actions.moveTo(x, y, speed);
							action = Actions.sequence(moveTo, endAction);
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtil.i("Could not move avatar.");
			LogUtil.e(e);
			action = null;
		}
		return action;
	}

	/**
	 * Levels 20, 40, 60 and 80 are the milestones where avatars are drawn larger.
	 */
	private boolean isScalableLevel(int toLevel) {
		return (toLevel == 20 || toLevel == 40 || toLevel == 60 || toLevel == 80);
	}

	/**
	 * True only for a one-level step away from a milestone when the move started on that
	 * milestone; level 81 is absent because steps past 80 are refused.
	 */
	private boolean isNextScalableLevel(int toLevel, int currentLevel) {
		return ((toLevel == 19 || toLevel == 21) && currentLevel == 20)
				|| ((toLevel == 39 || toLevel == 41) && currentLevel == 40)
				|| ((toLevel == 59 || toLevel == 61) && currentLevel == 60) || (toLevel == 79 && currentLevel == 80);
	}

	/**
	 * The frame is cleared after super.render, then the stage is updated and drawn before
	 * notifications are checked.
	 */
	@Override
	public void render(float delta) {
		super.render(delta);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		mStage.act(delta);
		mStage.draw();

		checkNotificactions(delta);
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	/**
	 * BACK closes the topmost open modal in a fixed order and pops the screen when none is open.
	 * While the challenge modal is spinning, BACK is consumed but does nothing; other keys are
	 * left unhandled.
	 */
	@Override
	public boolean keyUp(int keycode) {
		boolean handled = true;

		if (keycode == Keys.BACK) {
			if (mChallengeModal.isShowing() && !mChallengeModal.isSpinning()) {
				mChallengeModal.close();
			} else if (mChallengeModal.isShowing() && mChallengeModal.isSpinning()) {
				// Nothing
			} else if (mAchievementsModal.isShowing()) {
				mAchievementsModal.close();
			} else if (mUserInfoMapModal.isShowing()) {
				mUserInfoMapModal.close();
			} else {
				ScreenManager.getInstance().popScreen();
			}
		} else {
			handled = false;
		}

		return handled;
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
	}

	@Override
	public void show() {
		// The stage gets input first, and this screen only sees what the stage does not handle.
		Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));

		// Clear tmp cards
		Cache.cards = null;
		// Clears cards cached for the previous match before anything else on this screen runs.
		Cache.deckCard = null;

		setPlayButtonTitle();

		updateData();

		super.show();
	}

	/**
	 * The stat labels are always refreshed. The rest runs only if the played count changed since
	 * mProfile was captured and a level with a random icon was started. won means the won count
	 * went up, and diff is how many levels were gained or lost.
	 */
	private void updateData() {
		Profile currentProfile = Profile.getProfile();

		mLabelPlayedDyn.setText(currentProfile.singleTotalWon + " / " + currentProfile.singleTotalPlayed);
		mLabelEfDyn.setText(currentProfile.getLocalEficciency() + "%");

		if (currentProfile.singleTotalPlayed == mProfile.singleTotalPlayed) {
			LogUtil.i("Single played matches are the same.");
			return;
		}

		if (mSelectedLevel == null || mSelectedLevel.mapIconRandom == null) {
			return;
		}

		final boolean won;

		if (currentProfile.singleTotalWon > mProfile.singleTotalWon) {
			won = true;
		} else {
			won = false;
		}

		final int diff = Math.abs(currentProfile.singleLevel - mProfile.singleLevel);

		LogUtil.i("You won: " + won);
		LogUtil.i("mClickedIcon: " + mClickedIcon);

		// A won achievement level whose random icon is now owned shows the achievement modal
		// first. After that, a one-level change from the play button moves the avatar, while an
		// icon-started match only refreshes the icons.
		if (mSelectedLevel.mapIcon.isAchievement() && won && currentProfile.hasAchievement(mSelectedLevel.mapIconRandom)) {
			// Achievement
			mAchievementsModal.callback = new Callback<Object>() {
				@Override
				public void onCallback(Object pCallbackValue) {
					mAchievementsModal.close();
					if (diff == 1 && !mClickedIcon) {
						doUpdateData(currentProfile);
					} else if (mClickedIcon) {
						updateAchievementsImages();
					}
				}
			};
			// The random icon's name has to match an Achievement constant.
			Achievement achievement = Achievement.valueOf(mSelectedLevel.mapIconRandom.toString());
			mAchievementsModal.show(achievement);
		} else if ((!mSelectedLevel.mapIconRandom.isAchievement())
				|| (mSelectedLevel.mapIconRandom.isAchievement() && !won)
				|| (mSelectedLevel.mapIconRandom.isAchievement() && won
						&& !currentProfile.hasAchievement(mSelectedLevel.mapIconRandom))) {
			// It was not an achievement
			// I have lost
			// Already have that achievement
			if (!mClickedIcon) {
				// Non-achievement, lost or already-owned results move the avatar straight away,
				// unless the match started from a map icon.
				doUpdateData(currentProfile);
			}
		}
	}

	/**
	 * Updates the avatar on the map
	 */
	protected void doUpdateData(Profile currentProfile) {
		// Remove my profile from every level
		Iterator<Integer> it = mCantUsers.keySet().iterator();
		// Each level's list is rebuilt without the player, using equals; avatar click listeners
		// keep the lists they were created with.
		while (it.hasNext()) {
			Integer key = it.next();
			ArrayList<Profile> newProfs = new ArrayList<Profile>();
			ArrayList<Profile> profs = mCantUsers.get(key);
			for (Profile profile : profs) {
				if (!profile.equals(mProfile)) {
					newProfs.add(profile);
				}
			}
			mCantUsers.put(key, newProfs);
		}

		// This runs while mProfile still holds the old level, which getActionMoveAvatar uses as
		// the start.
		moveAvatar(currentProfile.singleLevel);
		ArrayList<Profile> profiles = mCantUsers.get(currentProfile.singleLevel);
		if (profiles != null) {
			// The player is appended at the end, so on a shared level the badge stays with the
			// profile already first in the list.
			profiles.add(currentProfile);
			mCantUsers.put(currentProfile.singleLevel, profiles);
		}
		updateExtraAvatars();
		MapLevel l = mLevels.get(currentProfile.singleLevel);

		if (l != null) {
			updateAchievementsImages();

			// Adopting the new profile makes the next updateData compare against it, and the
			// scroll jumps to the new level at once.
			mProfile = currentProfile;
			locateScroll(mProfile.singleLevel);
		}
	}

	/**
	 * Refreshes every non-trophy achievement icon. The filter matches addIcon's, so each button
	 * looked up here was created there. An icon is tappable with its normal image only once its
	 * level is reached; otherwise it shows the disabled image at rest, and the pressed image is
	 * always the disabled one.
	 */
	private void updateAchievementsImages() {
		// Updating achievement icons
		Profile currentProfile = Profile.getProfile();

		Iterator<Integer> it = mLevels.keySet().iterator();
		while (it.hasNext()) {
			Integer level = it.next();
			MapLevel l = mLevels.get(level);

			if (l.mapIcon != null && l.mapIcon.isAchievement() && !l.mapIcon.isTrophy()) {
				String iconName = "icon_" + l.mapIcon.toString().toLowerCase();
				Drawable drawUp = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(iconName));
				Drawable drawDown = new TextureRegionDrawable(
						AssetsHandler.getInstance().findRegion(iconName + "_disabled"));

				ImageButton icon = (ImageButton) mStage.getRoot().findActor(l.mapIcon.toString());
				if (l.mapIcon.isAchievement() && l.number <= currentProfile.singleLevel) {
					icon.setTouchable(Touchable.enabled);
				} else {
					icon.setTouchable(Touchable.disabled);
					drawUp = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(iconName + "_disabled"));
				}
				// Argument order: background up, down and checked are null; the images are up,
				// down and then checked, which is null.
				icon.setStyle(new ImageButtonStyle(null, null, null, drawUp, drawDown, null));
				if (currentProfile.hasAchievement(l.mapIcon)) {
					Image im = new Image(AssetsHandler.getInstance().findRegion("achieve_done"));
					im.setTouchable(Touchable.enabled);
					im.setPosition(icon.getWidth() - im.getWidth(), 0);
					Group groupIcon = (Group) mStage.getRoot().findActor("group_" + l.mapIcon.toString());
					groupIcon.addActor(im);
				}
			}
		}
	}

	@Override
	public void hide() {
	}

	/**
	 * If the app is paused while the challenge modal is spinning, the match is saved as played and
	 * the level drops by MapUtils.getLostLevels; there is no drop on level 1. For example, level
	 * 10 with 2 lost levels is saved as 8.
	 */
	@Override
	public void pause() {
		super.pause();
		if (mChallengeModal.isSpinning()) {
			mLostLevels = MapUtils.getLostLevels(mSelectedLevel);

			if (mProfile.singleLevel == 1) {
				mLostLevels = 0;
			}
			LogUtil.i("Lost levels: " + mLostLevels);

			mProfile.singleTotalPlayed++;
			mProfile.singleLevel -= mLostLevels;

			mProfile.saveLocal();

			LogUtil.i("Local profile updated with abandoned data. Single played: " + mProfile.singleTotalPlayed
					+ ", Level: " + mProfile.singleLevel);
		}
	}

	@Override
	public void resume() {
		super.resume();
		// Reverses the pause penalty with the stored count, so level 8 goes back to 10 and the
		// played count drops by one.
		if (mChallengeModal.isSpinning()) {
			mProfile.singleTotalPlayed--;
			mProfile.singleLevel += mLostLevels;

			mProfile.saveLocal();
			LogUtil.i("Local profile recovered. Single played: " + mProfile.singleTotalPlayed + ", levels recovered: "
					+ mLostLevels);
		}
	}

	@Override
	public void dispose() {
		// Disposes the stage created in the constructor.
		mStage.dispose();
	}
}
