/*
 * Builds and runs the profile screen: a top bar with an avatar picker, a name field and a
 * login/logout button, and a body holding three tab panels (game settings toggles, single-player
 * stats, and multiplayer stats with a rank progress bar). The constructor creates every panel up
 * front. addTabs then reads the saved tab index from preferences and leaves only the matching
 * panel visible, while tab listeners switch panels and store the choice. Labels and toggles that
 * are refreshed later get actor names and are found again through the stage root. hide and pause
 * call updateProfile, which validates the typed name and saves the profile; logout resets the
 * profile and pops the screen.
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
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.chinchon.enums.Gender;
import com.lordalin.chinchon.enums.LoginMode;
import com.lordalin.chinchon.interfaces.IFacebook;
import com.lordalin.chinchon.model.Level;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.Rank;
import com.lordalin.chinchon.screens.modals.DenounceInfoModal;
import com.lordalin.chinchon.screens.modals.EmailModal;
import com.lordalin.chinchon.screens.modals.GenericModal;
import com.lordalin.chinchon.screens.modals.LoadingModal;
import com.lordalin.chinchon.screens.modals.LoginModal;
import com.lordalin.chinchon.screens.modals.NotificationsBar;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.Configuration;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.LoginUtils;
import com.lordalin.chinchon.utils.RankUtils;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.Tools;

import java.util.ArrayList;

/**
 * Acts as both the screen and a fallback InputProcessor. show() puts the Stage ahead of this
 * object in a multiplexer, so keyUp only sees keys the stage did not handle, such as the hardware
 * back key.
 */
public class ProfileScreen extends BaseScreen implements InputProcessor {

	/**
	 * Also assigned to the inherited stage field in the constructor, so base-class code draws to
	 * and reads from the same Stage.
	 */
	private Stage mStage;
	
	/**
	 * Shared profile that every toggle and stats label reads and writes.
	 * updateMultiplayerInformation reassigns it from Profile.getProfile() after a login, and
	 * listeners read it through this field at click time.
	 */
	private Profile mProfile;
	
	private Image mImageAvatar;
	private Image mImageFrame;
	
	/**
	 * Position of the current avatar inside mAvatars. loadAvatars sets it, and doAvatarClick moves
	 * it with wrap-around at both ends.
	 */
	private int mAvatarIndex;
	private Group GROUP_TOP_BAR;
	/**
	 * Avatar names for the profile's current gender. Rebuilt by loadAvatars whenever the sex
	 * toggle changes gender.
	 */
	private ArrayList<String> mAvatars;
	private Group GROUP_BODY;
	/**
	 * Set to true only by the last runnable in logout, just before the screen is popped. The
	 * hide() that follows then skips updateProfile, so the typed name is not saved over the
	 * profile that logout has just reset.
	 */
	protected boolean mLogout;
	/**
	 * Built by createLoginModal and null until then. It is passed to LoginUtils on a login attempt
	 * and again from resume().
	 */
	private Callback<Object> mEndLoginCallback;
	private LoadingModal mLoadingModal;
	/**
	 * mLoginModal and mEmailModal are created fresh in createLoginModal, so keyUp null-checks
	 * mLoginModal before asking whether it is showing.
	 */
	private LoginModal mLoginModal;
	/**
	 * One modal shared by the restart confirmation and the help buttons. Each caller sets
	 * alignment and body style again before showing it.
	 */
	private GenericModal mGenericModal;
	private EmailModal mEmailModal;
	
	/**
	 * Root of the multiplayer panel. updateLevel adds groupLevel to it, so the rank bar is hidden
	 * together with this panel.
	 */
	private Group mDataGroup;
	private Group mDataGroupSingle;
	/**
	 * Root of the settings panel. It holds six toggle groups and is shown and hidden as a whole.
	 */
	private Group GROUP_SETTINGS_DATA;
	private Preferences mPrefs;
	private BitmapFont bmpFontBold;
	/**
	 * labelStyleWhite marks the selected half of a toggle and labelStyleGrey the unselected half.
	 * Both are created in addSettingsTab and reused by updatePointsToggle and updateSexToggle, so
	 * those methods only work after addSettingsTab has run.
	 */
	private Label.LabelStyle labelStyleWhite;
	private Label.LabelStyle labelStyleGrey;
	private Group GROUP_TABS;
	
	/**
	 * Currently selected tab: 1 settings, 2 single-player, 3 multiplayer. It uses the same
	 * numbering as the "prefs_selected_tab" preference.
	 */
	private int tab;
	
	/**
	 * Passed to setMaxLength, so the name field refuses input beyond 22 characters.
	 */
	private static final int MAX_LENGTH = 22;
	private DenounceInfoModal mDenouncesInfoModal;
	/**
	 * Rank progress group. It is null until updateLevel first runs and is replaced, not reused, on
	 * every refresh.
	 */
	private Group groupLevel;
	
	/**
	 * Construction order matters. addTopBar must run first because the body's Y is computed from
	 * GROUP_TOP_BAR.getY(). The top bar's X is fixed only after the body exists, so it can line up
	 * with the body's right edge. All three panels must exist before addTabs, which shows or hides
	 * them.
	 */
	public ProfileScreen() {
		super();
		
		// The Stage uses the shared viewport from Tools, so every later position is in that
		// viewport's units after Tools.getScreenPixels scaling.
		mStage = new Stage(Tools.getViewport());
		stage = mStage;
		
		Tools.addMenuBackground(mStage);
		
		//Load information
		mProfile = Profile.getProfile();
		
		//Load preferences
		mPrefs = Gdx.app.getPreferences("PREFS_CHINCHON");
		
		// Bold font shared by the tab labels, the toggle labels, the rank percentage label and the
		// login button.
		bmpFontBold = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
		
		addTopBar();
		
		GROUP_BODY = new Group();
		Image body = new Image(AssetsHandler.getInstance().findRegion("prof_base_body"));
		
		GROUP_BODY.setSize(body.getWidth(), body.getHeight());
		// Centres the body horizontally and places its top edge 50 scaled pixels below the bottom
		// of the top bar.
		GROUP_BODY.setPosition(mStage.getWidth()/2f - (GROUP_BODY.getWidth()/2f),
				GROUP_TOP_BAR.getY() - GROUP_BODY.getHeight() - Tools.getScreenPixels(50));
		
		// The background image is added first so the panels added later draw over it.
		GROUP_BODY.addActor(body);
		
		//Adds body
		mStage.addActor(GROUP_BODY);
		
		//Set top group x position
		GROUP_TOP_BAR.setX(GROUP_BODY.getX() + GROUP_BODY.getWidth() - GROUP_TOP_BAR.getWidth() - Tools.getScreenPixels(5));
		
		// Settings first: it creates labelStyleWhite and labelStyleGrey. The multiplayer panel is
		// created before addTabs, which may call showMultiplayerTab right away.
		addSettingsTab();
		addSingleplayerTab();
		addMultiplayerTab();
		
		addTabs();
		
		//Adds loading modal
		mLoadingModal = new LoadingModal(mStage);

		//Add back button to the stage
		Tools.addBackButton(mStage);
		
		//Generic modal
		mGenericModal = new GenericModal(mStage);
		
		//Denounce info modal
		mDenouncesInfoModal = new DenounceInfoModal(mStage);
	}
	
	/**
	 * Resets single-player progress (played, won, level 1, empty achievements), then saves both
	 * locally and to Redis. It refreshes the labels through showSingleTab and deletes the saved
	 * game. Only the restart confirmation's positive callback reaches it.
	 */
	private void doReinitMapData() {
		mProfile.singleTotalPlayed = 0;
		mProfile.singleTotalWon = 0;
		mProfile.singleLevel = 1;
		mProfile.singleAchievements = "";
		mProfile.saveLocal();
		mProfile.saveInRedis();

		showSingleTab();
		Tools.removeSavedGame();
	}

	/**
	 * Builds three overlapping tab images with their labels. The selected tab is brought to the
	 * front, uses its "_on" image and a white label, and the other two get "_off" images and blue
	 * labels. The index comes from preferences with default 1, so a first launch opens Settings.
	 */
	private void addTabs() {
		
		// Reads the same "PREFS_CHINCHON" store as mPrefs. The listeners capture this local
		// reference to save the selected tab.
		final Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
		GROUP_TABS = new Group();
		
		// Local styles that shadow the field of the same name. They are used only for the tab
		// captions.
		final Label.LabelStyle labelStyleWhite = new Label.LabelStyle(bmpFontBold, Color.WHITE);
		final Label.LabelStyle labelStyleBlue = new Label.LabelStyle(bmpFontBold, new Color(66 / 255f, 193 / 255f, 250 / 255f, 1f));
		
		// The tab strip's origin is the body's left edge, 130 scaled pixels below the body's top.
		// Tab image positions below are relative to this group.
		GROUP_TABS.setPosition(GROUP_BODY.getX(),
				GROUP_BODY.getY() + GROUP_BODY.getHeight() - Tools.getScreenPixels(130));
		
		int selectedTab = prefs.getInteger("prefs_selected_tab", 1);
		tab = selectedTab;
		
		// The settings tab sits at the group's origin. The single tab overlaps its right edge by 9
		// pixels, and the multiplayer tab overlaps the single tab by 6 pixels, which is why the
		// z-order is adjusted on every switch.
		final Image tabSettings = new Image(AssetsHandler.getInstance().findRegion("settings_tab_off"));
		final Label settingsLabel = new Label(Tools.getString("settings"), labelStyleWhite);
		settingsLabel.setWrap(true);
		settingsLabel.setFontScale(1.2f);
		settingsLabel.setAlignment(Align.center);
		// Each caption takes its tab image's bounds and is shifted up by a few pixels. Labels are
		// not touchable, so clicks pass through to the tab image underneath.
		settingsLabel.setBounds(tabSettings.getX(), tabSettings.getY() + Tools.getScreenPixels(8), tabSettings.getWidth(), tabSettings.getHeight());
		settingsLabel.setTouchable(Touchable.disabled);
		
		final Group grSettings = new Group();
		grSettings.addActor(settingsLabel);
		// The settings caption is wrapped in a group tilted 4 degrees, and the multiplayer caption
		// in one tilted -4. The single-player caption is added directly and stays level.
		grSettings.setRotation(4);
		
		final Image tabSingle = new Image(AssetsHandler.getInstance().findRegion("single_tab_off"));
		tabSingle.setPosition(tabSettings.getX() + tabSettings.getWidth() - Tools.getScreenPixels(9), Tools.getScreenPixels(65));
		
		final Label singleLabel = new Label(Tools.getString("map"), labelStyleWhite);
		singleLabel.setWrap(true);
		singleLabel.setFontScale(1.2f);
		singleLabel.setAlignment(Align.center);
		singleLabel.setBounds(tabSingle.getX(), tabSingle.getY() + Tools.getScreenPixels(5), tabSingle.getWidth(), tabSingle.getHeight());
		singleLabel.setTouchable(Touchable.disabled);
		
		final Image tabMulti = new Image(AssetsHandler.getInstance().findRegion("multi_tab_off"));
		tabMulti.setPosition(tabSingle.getX() + tabSingle.getWidth() - Tools.getScreenPixels(6), 
				Tools.getScreenPixels(1));
		
		final Label multiLabel = new Label(Tools.getString("multiplayer"), labelStyleWhite);
		multiLabel.setWrap(true);
		multiLabel.setFontScale(1.2f);
		multiLabel.setAlignment(Align.center);
		multiLabel.setBounds(tabMulti.getX(), tabMulti.getY() + Tools.getScreenPixels(100), tabMulti.getWidth(), tabMulti.getHeight());
		multiLabel.setTouchable(Touchable.disabled);
		
		final Group grMulti = new Group();
		grMulti.addActor(multiLabel);
		grMulti.setRotation(-4);
		
		//Single tab
		tabSingle.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				// Clicking the tab that is already selected does nothing, so there is no click
				// sound and no preferences write.
				if (tab != 2) {
					
					tab = 2;
					
					Tools.playGenericClick();
				
					// The image is brought to the front first and then its caption, so the caption
					// stays on top of the now-frontmost tab image.
					tabSingle.toFront();
					
					singleLabel.setStyle(labelStyleWhite);
					
					settingsLabel.setStyle(labelStyleBlue);
					multiLabel.setStyle(labelStyleBlue);
					
					singleLabel.toFront();
					
					// The other two panels are hidden before this one is shown. showSingleTab also
					// rewrites the single-player labels from mProfile.
					hideMultiplayerTab();
					hideSettingsTab();
					showSingleTab();
					
					tabSingle.setDrawable(new TextureRegionDrawable(
							AssetsHandler.getInstance().findRegion("single_tab_on")));
					tabSettings.setDrawable(new TextureRegionDrawable(
							AssetsHandler.getInstance().findRegion("settings_tab_off")));
					tabMulti.setDrawable(new TextureRegionDrawable(
							AssetsHandler.getInstance().findRegion("multi_tab_off")));
					
					// Stored and flushed so that the next ProfileScreen opens on this tab.
					prefs.putInteger("prefs_selected_tab", tab);
					prefs.flush();
				}
			}
			
		});
		
		//Multi tab
		tabMulti.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (tab != 3) {
					
					// The multiplayer tab requires login. When logged out, the click opens the
					// login flow instead and tab keeps its old value. A successful login later
					// runs updateMultiplayerInformation, which refreshes the data but does not
					// switch the tab.
					if (!Tools.isLoggedIn()) {
						
						createLoginModal();
						// LoginUtils keeps the stage in a static field, so it is pointed at this
						// screen's stage before the modal is shown.
						LoginUtils.stage = mStage;
						LoginUtils.showLoginModal(mLoadingModal, mLoginModal, mEmailModal, mEndLoginCallback);
						
					} else {
					
						tab = 3;
						
						Tools.playGenericClick();
						
						tabMulti.toFront();
						
						multiLabel.setStyle(labelStyleWhite);

						singleLabel.setStyle(labelStyleBlue);
						settingsLabel.setStyle(labelStyleBlue);

						// The caption group is brought to the front after the tab image so the
						// tilted caption is not covered.
						grMulti.toFront();
						
						hideSingleTab();
						hideSettingsTab();
						showMultiplayerTab();
						
						tabMulti.setDrawable(new TextureRegionDrawable(
								AssetsHandler.getInstance().findRegion("multi_tab_on")));
						
						tabSettings.setDrawable(new TextureRegionDrawable(
								AssetsHandler.getInstance().findRegion("settings_tab_off")));
						tabSingle.setDrawable(new TextureRegionDrawable(
								AssetsHandler.getInstance().findRegion("single_tab_off")));
						
						prefs.putInteger("prefs_selected_tab", tab);
						prefs.flush();
					}
				}
			}
		});
		
		//Settings tab
		tabSettings.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				if (tab != 1) {
					tab = 1;
					
					Tools.playGenericClick();
					
					tabSettings.toFront();
					
					singleLabel.setStyle(labelStyleBlue);
		
					settingsLabel.setStyle(labelStyleWhite);
					multiLabel.setStyle(labelStyleBlue);
		
					grSettings.toFront();
					
					hideSingleTab();
					hideMultiplayerTab();
					
					// Settings needs no refresh because each toggle updates its own drawable and
					// labels when clicked, so the panel is only made visible.
					GROUP_SETTINGS_DATA.setVisible(true);
					
					tabSettings.setDrawable(new TextureRegionDrawable(
							AssetsHandler.getInstance().findRegion("settings_tab_on")));
					tabMulti.setDrawable(new TextureRegionDrawable(
							AssetsHandler.getInstance().findRegion("multi_tab_off")));
					tabSingle.setDrawable(new TextureRegionDrawable(
							AssetsHandler.getInstance().findRegion("single_tab_off")));
					
					prefs.putInteger("prefs_selected_tab", tab);
					prefs.flush();
				}
			}
		});
		
		// Add order sets the starting z-order: tab images first and captions above them. The later
		// toFront calls reorder the chosen tab and its caption.
		GROUP_TABS.addActor(tabSettings);
		GROUP_TABS.addActor(tabSingle);
		GROUP_TABS.addActor(tabMulti);
		
		GROUP_TABS.addActor(singleLabel);
		GROUP_TABS.addActor(grSettings);
		GROUP_TABS.addActor(grMulti);
		
		
		//Select current tab
		switch (selectedTab) {
			
			// Applies the saved tab without sound or a preferences write. Only 1, 2 and 3 are
			// handled, and any other stored value selects nothing here.
			case 1:
				tabSettings.setDrawable(new TextureRegionDrawable(
						AssetsHandler.getInstance().findRegion("settings_tab_on")));
				singleLabel.setStyle(labelStyleBlue);
	
				settingsLabel.setStyle(labelStyleWhite);
				multiLabel.setStyle(labelStyleBlue);
				tabSettings.toFront();
				grSettings.toFront();
				// At this point groupLevel is still null, so hideMultiplayerTab only hides
				// mDataGroup.
				hideMultiplayerTab();
				hideSingleTab();
				GROUP_SETTINGS_DATA.setVisible(true);
				break;
				
			case 2:
				tabSingle.setDrawable(new TextureRegionDrawable(
				AssetsHandler.getInstance().findRegion("single_tab_on")));
				singleLabel.setStyle(labelStyleWhite);
	
				settingsLabel.setStyle(labelStyleBlue);
				multiLabel.setStyle(labelStyleBlue);
				tabSingle.toFront();
				singleLabel.toFront();
				hideSettingsTab();
				hideMultiplayerTab();
				// Selecting the single tab at startup fills the single-player labels immediately
				// through showSingleTab.
				showSingleTab();
				break;
				
			case 3:
				tabMulti.setDrawable(new TextureRegionDrawable(
				AssetsHandler.getInstance().findRegion("multi_tab_on")));
				singleLabel.setStyle(labelStyleBlue);
	
				settingsLabel.setStyle(labelStyleBlue);
				multiLabel.setStyle(labelStyleWhite);
				
				tabMulti.toFront();
				grMulti.toFront();
				hideSingleTab();
				hideSettingsTab();
				// Selecting the multiplayer tab at startup is not gated by login here.
				// updateMultiplayerData shows "-" for most stats when the user is logged out.
				showMultiplayerTab();
				break;
		}
		
		mStage.addActor(GROUP_TABS);
	}
	
	/**
	 * Rebuilds the multiplayer rank bar from mProfile.multiplayerGlicko: the current rank badge, a
	 * background bar stretched 1.5 times, a fill scaled by the completed percentage, the next rank
	 * badge, and a percentage label. The group starts fully transparent, so each caller adds a
	 * fade-in.
	 */
	private void updateLevel() {
		
		// The previous bar is removed first so repeated refreshes do not stack copies inside
		// mDataGroup.
		if (groupLevel != null) {
			groupLevel.remove();
		}
		
		Image levelBkgImage = new Image(AssetsHandler.getInstance().findRegion("level_base"));
		
		groupLevel = new Group();
		groupLevel.setName("level_group");
		groupLevel.setWidth(levelBkgImage.getWidth());
		groupLevel.setPosition(Tools.getScreenPixels(63), Tools.getScreenPixels(100));
		// Alpha 0 means the bar is invisible until a caller runs Actions.fadeIn.
		// hideMultiplayerTab sets alpha back to 0 so the next fade-in starts from transparent.
		groupLevel.setColor(new Color(1, 1, 1, 0));
		
		//Create text styles
		Label.LabelStyle lblStyleStatic = new Label.LabelStyle(bmpFontBold, new Color(97 / 255f, 50 / 255f, 163 / 255f, 1f));

		//Current rank
		Rank actualRank = RankUtils.getRankByPoints(mProfile.multiplayerGlicko);

		//Next rank
		Rank nextRank = RankUtils.getNextRank(actualRank);

		//Scale rank group
		float scaleRank = 0.75f;
		
		//Actual level
		Group actualRankGroup = new Group();
		// Level is given the group and the rank. Its width is then read to size the group after
		// scaling.
		Level actualLevel = new Level(actualRankGroup, actualRank);
		actualRankGroup.setScale(scaleRank);
		// setScale does not change the width a group reports, so the width is set to the scaled
		// size by hand for the layout that follows.
		actualRankGroup.setWidth(actualLevel.getWidth() * scaleRank);
		actualRankGroup.setY(-Tools.getScreenPixels(46));
		actualRankGroup.setX(Tools.getScreenPixels(54));
		
		// The bar starts 25 pixels right of the scaled badge, 37 pixels above the badge's Y.
		// setScaleX(1.5) stretches it visually, but getWidth still returns the unscaled width, so
		// later maths multiplies by 1.5 itself.
		levelBkgImage.setPosition(actualRankGroup.getX() + actualRankGroup.getWidth() + Tools.getScreenPixels(25),
				actualRankGroup.getY() + Tools.getScreenPixels(37));
		levelBkgImage.setScaleX(1.5f);
		
		//Next level
		Group nextRankGroup = new Group();
		// When there is no next rank, nextRankGroup stays empty but is still added to groupLevel
		// below.
		if (nextRank != null) {
			Level nextLevel = new Level(nextRankGroup, nextRank);
			// X = current badge X + stretched bar width + scaled next badge width + 47 pixels,
			// placing the next badge past the right end of the bar.
			nextRankGroup.setPosition(actualRankGroup.getX() + levelBkgImage.getWidth() * 1.5f 
					+ nextLevel.getWidth() * scaleRank + Tools.getScreenPixels(47), actualRankGroup.getY());
			nextRankGroup.setScale(scaleRank);
			nextRankGroup.setWidth(nextLevel.getWidth() * scaleRank);
		}
		
		int percentage = RankUtils.getCompletedeRankPercentage(mProfile.multiplayerGlicko);
		// The fill uses the same 1.5 stretch at 100 percent. For example, 40 percent gives 0.4 ×
		// 1.5 = 0.6.
		float usedScale = percentage / 100f * 1.5f;
		
		Image levelUsedBkgImage = new Image(AssetsHandler.getInstance().findRegion("level_base_data"));
		// The fill is inset 8.5 pixels from the bar's left edge and centred vertically on it.
		levelUsedBkgImage.setPosition(levelBkgImage.getX() + Tools.getScreenPixels(8.5f),
				levelBkgImage.getY() + levelBkgImage.getHeight()/2 - levelUsedBkgImage.getHeight()/2);
		levelUsedBkgImage.setScaleX(usedScale);
		
		// Drawn length of the fill: unscaled width × 1.5 × percentage / 100. For example, a
		// 200-pixel region at 40 percent gives 300 × 0.4 = 120 pixels.
		float widthPx = levelUsedBkgImage.getWidth() * 1.5f;
		widthPx = percentage * widthPx / 100f;
		
		//Add percentage text
		Label percentageLabel = new Label(percentage + "%", lblStyleStatic);
		
		// Normally the label's right edge sits 5 pixels inside the end of the fill. Below 15
		// percent the fill is too short to hold it, so the negative offset puts the label 10
		// pixels past the fill end instead. For example, at 10 percent with a 30-pixel fill, X =
		// fill X + 40.
		float dec = percentageLabel.getWidth() + Tools.getScreenPixels(5); 
		if (percentage < 15) {
			dec = -Tools.getScreenPixels(10);
		}
		percentageLabel.setPosition(levelUsedBkgImage.getX() + widthPx - dec,
				levelUsedBkgImage.getY() + levelUsedBkgImage.getHeight()/2 - percentageLabel.getHeight()/2);
		
		
		groupLevel.addActor(actualRankGroup);
		groupLevel.addActor(levelBkgImage);
		groupLevel.addActor(levelUsedBkgImage);
		groupLevel.addActor(nextRankGroup);
		groupLevel.addActor(percentageLabel);
		
		// Parented to mDataGroup, so it is hidden together with the multiplayer panel.
		mDataGroup.addActor(groupLevel);
	}

	/**
	 * Builds six toggles: sex, points and chat in a left column, and eights, colado and joker in a
	 * right column. Each toggle is one image whose drawable switches between left and right, plus
	 * two half-width labels, with the active half white and the other grey. Sex and points are
	 * stored on mProfile with saveLocal. Chat, eights, colado and joker are written directly to
	 * preferences.
	 */
	private void addSettingsTab() {
		
		final Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
		
		GROUP_SETTINGS_DATA = new Group();
		
		labelStyleWhite = new Label.LabelStyle(bmpFontBold, Color.WHITE);
		labelStyleGrey = new Label.LabelStyle(bmpFontBold, new Color(217 / 255f, 217 / 255f,
				217 / 255f, 1f));
		
		// Each toggle group sits at 0,0 inside the settings panel. Scaling it by 0.85 therefore
		// also pulls its children's positions toward the body's bottom-left corner.
		float scaleGroup = 0.85f;
		
		//Sex
		Image sexHeader = new Image(AssetsHandler.getInstance().findRegion("prof_header_data"));
		final Image sexToggle = new Image(AssetsHandler.getInstance().findRegion("prof_toggle_left"));
		sexToggle.setName("sex_toggle");
		// The left column starts 96 pixels in from the body's left and 100 pixels below its top,
		// in unscaled coordinates.
		sexToggle.setPosition(Tools.getScreenPixels(96),
				GROUP_BODY.getHeight() - sexToggle.getHeight() - Tools.getScreenPixels(100));
		
		// The header is centred over the toggle and overlaps its top by 22 pixels.
		sexHeader.setPosition(sexToggle.getX() + sexToggle.getWidth()/2f - sexHeader.getWidth()/2f,
				sexToggle.getY() + sexToggle.getHeight() - Tools.getScreenPixels(22));
		
		final Label labelSex = new Label(Tools.getString("sex").toUpperCase(), labelStyleWhite);
		labelSex.setWrap(true);
		labelSex.setAlignment(Align.center);
		labelSex.setBounds(sexHeader.getX(), sexHeader.getY() + Tools.getScreenPixels(5), sexHeader.getWidth(), sexHeader.getHeight());
		labelSex.setTouchable(Touchable.disabled);
		
		final Label labelMan = new Label(Tools.getString("man").toUpperCase(), labelStyleWhite);
		labelMan.setName("label_man");
		labelMan.setWrap(true);
		labelMan.setAlignment(Align.center);
		// The man label covers the left half of the toggle and the woman label the right half.
		// Neither is touchable, so clicks reach the toggle image.
		labelMan.setBounds(sexToggle.getX(), sexToggle.getY() + Tools.getScreenPixels(5), sexToggle.getWidth()/2f, sexToggle.getHeight());
		labelMan.setTouchable(Touchable.disabled);
		
		final Label labelWoman = new Label(Tools.getString("woman").toUpperCase(), labelStyleWhite);
		labelWoman.setName("label_woman");
		labelWoman.setWrap(true);
		labelWoman.setAlignment(Align.center);
		labelWoman.setBounds(sexToggle.getX() + sexToggle.getWidth()/2f, sexToggle.getY() + Tools.getScreenPixels(5),
				sexToggle.getWidth()/2f, sexToggle.getHeight());
		labelWoman.setTouchable(Touchable.disabled);
		
		//Load the initial gender
		final Gender gender = Gender.valueOf(mProfile.gender);
		
		// Gender.valueOf throws IllegalArgumentException if the stored string is not an exact
		// constant name. FEMALE selects the right half, and every other gender selects the left
		// half.
		if (Gender.FEMALE.equals(gender)) {
			labelMan.setStyle(labelStyleGrey);
			labelWoman.setStyle(labelStyleWhite);
			sexToggle.setDrawable(new TextureRegionDrawable(
					AssetsHandler.getInstance().findRegion("prof_toggle_right")));
		} else {
			sexToggle.setDrawable(new TextureRegionDrawable(
					AssetsHandler.getInstance().findRegion("prof_toggle_left")));
			labelMan.setStyle(labelStyleWhite);
			labelWoman.setStyle(labelStyleGrey);
		}
		
		
		// The listener keeps its own toggleOn flag, set from the profile when built, and flips
		// based on that flag rather than re-reading mProfile.gender.
		sexToggle.addListener(new ClickListener() {
			
			// true means the right half (FEMALE) is selected.
			private boolean toggleOn = Gender.FEMALE.equals(gender);
					
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				// Profiles linked to Facebook cannot change sex. They only get a notification, and
				// no state changes.
				if (mProfile.hasFacebook()) {
					
					new NotificationsBar(mStage).show(Tools.getString("sex_denied_fb"), true);
					
				} else {
					Tools.playGenericClick();
					
					Gender gender;
					
					//Interchange between toggle on or off
					if (toggleOn) {
						sexToggle.setDrawable(new TextureRegionDrawable(
								AssetsHandler.getInstance().findRegion("prof_toggle_left")));
						gender = Gender.MALE;
						
						labelWoman.setStyle(labelStyleGrey);
						labelMan.setStyle(labelStyleWhite);
						
					} else {
						sexToggle.setDrawable(new TextureRegionDrawable(
								AssetsHandler.getInstance().findRegion("prof_toggle_right")));
						gender = Gender.FEMALE;
						
						labelMan.setStyle(labelStyleGrey);
						labelWoman.setStyle(labelStyleWhite);
					}
					
					toggleOn = Gender.FEMALE.equals(gender);
					
					//Load gender in memory
					mProfile.gender = gender.toString();
					
					//Save avatar
					mProfile.avatar = Tools.getStringAvatar(gender);
					
					//Save GENDER in database
					mProfile.saveLocal();
					
					// After the gender switch the frame colour follows the new gender. The avatar
					// has already been replaced with a default from Tools.getStringAvatar(gender)
					// and is redrawn next.
					String str = mProfile.isFemale() ? "user_pink_stroke" : "user_light_blue_stroke";
					mImageFrame.setDrawable(new TextureRegionDrawable(
							AssetsHandler.getInstance().findRegion(str)));
					
					//Update avatar
					mImageAvatar.setDrawable(new TextureRegionDrawable(Tools.getAvatarRegion(mProfile)));
					// Reloads the avatar list for the new gender and finds the new avatar's index,
					// so the arrows cycle that gender's avatars.
					loadAvatars();
				}
			}
			
		});
		
		final Group groupSex = new Group();
		groupSex.setScale(scaleGroup);
		groupSex.addActor(sexHeader);
		groupSex.addActor(sexToggle);
		groupSex.addActor(labelMan);
		groupSex.addActor(labelWoman);
		groupSex.addActor(labelSex);
		
		GROUP_SETTINGS_DATA.addActor(groupSex);
		
		//Points
		final Image pointsHeader = new Image(AssetsHandler.getInstance().findRegion("prof_header_data"));
		// This name and "points_toggle" are how updatePointsToggle finds these actors. The colado
		// and joker images reuse both names, and findActor searches child groups in add order,
		// where groupPoints comes before those groups.
		pointsHeader.setName("points_header");
		final Image pointsToggle = new Image(AssetsHandler.getInstance().findRegion("prof_toggle_left"));
		pointsToggle.setName("points_toggle");
		// Stacked below the sex toggle by its own height, plus the header height, plus 10 pixels.
		pointsToggle.setPosition(sexToggle.getX(), 
				sexToggle.getY() - pointsToggle.getHeight() - pointsHeader.getHeight() - Tools.getScreenPixels(10));
		
		pointsHeader.setPosition(pointsToggle.getX() + pointsToggle.getWidth()/2f - pointsHeader.getWidth()/2f, 
				pointsToggle.getY() + pointsToggle.getHeight() - Tools.getScreenPixels(22));
		
		final Label labelPoints = new Label(Tools.getString("points").toUpperCase(), labelStyleWhite);
		labelPoints.setWrap(true);
		labelPoints.setAlignment(Align.center);
		labelPoints.setBounds(pointsHeader.getX(), pointsHeader.getY() + Tools.getScreenPixels(5), pointsHeader.getWidth(), pointsHeader.getHeight());
		labelPoints.setTouchable(Touchable.disabled);
		
		final Label label50 = new Label("50", labelStyleWhite);
		label50.setName("label_50");
		label50.setWrap(true);
		label50.setAlignment(Align.center);
		label50.setBounds(pointsToggle.getX(), pointsToggle.getY() + Tools.getScreenPixels(5), pointsToggle.getWidth()/2f, pointsToggle.getHeight());
		label50.setTouchable(Touchable.disabled);
		
		final Label label100 = new Label("100", labelStyleWhite);
		label100.setName("label_100");
		label100.setWrap(true);
		label100.setAlignment(Align.center);
		label100.setBounds(pointsToggle.getX() + pointsToggle.getWidth()/2f, pointsToggle.getY() + Tools.getScreenPixels(5), pointsToggle.getWidth()/2f, pointsToggle.getHeight());
		label100.setTouchable(Touchable.disabled);
		
		//Select the value by default
		if (mProfile.toHundred) {
			// toHundred true selects the right half, labelled "100"; false selects the left half,
			// labelled "50".
			pointsToggle.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("prof_toggle_right")));
			label50.setStyle(labelStyleGrey);
			label100.setStyle(labelStyleWhite);
		} else {
			label50.setStyle(labelStyleWhite);
			label100.setStyle(labelStyleGrey);
			pointsToggle.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("prof_toggle_left")));
		}
		
		//Add listener
		pointsToggle.addListener(new ClickListener() {

			// Mirrors mProfile.toHundred and is updated after every click so the next click flips
			// the other way.
			private boolean toggleOn = mProfile.toHundred;
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				Tools.playGenericClick();
				
				// The value only goes into mProfile and saveLocal. Reaching Redis is left to
				// updateProfile when the screen hides or pauses.
				boolean toHundred = false;
				
				//Interchange between toggle on or off
				if (toggleOn) {
					pointsToggle.setDrawable(new TextureRegionDrawable(
							AssetsHandler.getInstance().findRegion("prof_toggle_left")));
					toHundred = false;
					
					label100.setStyle(labelStyleGrey);
					label50.setStyle(labelStyleWhite);
					
				} else {
					pointsToggle.setDrawable(new TextureRegionDrawable(
							AssetsHandler.getInstance().findRegion("prof_toggle_right")));
					toHundred = true;
					
					label50.setStyle(labelStyleGrey);
					label100.setStyle(labelStyleWhite);
				}
				
				//Load to100 in memory
				mProfile.toHundred = toHundred;
				
				//Save state
				toggleOn = mProfile.toHundred;
				
				//Save data into DB
				mProfile.saveLocal();
			}
		});
		
		final Group groupPoints = new Group();
		groupPoints.setScale(scaleGroup);
		groupPoints.addActor(pointsHeader);
		groupPoints.addActor(pointsToggle);
		groupPoints.addActor(labelPoints);
		groupPoints.addActor(label50);
		groupPoints.addActor(label100);
		
		GROUP_SETTINGS_DATA.addActor(groupPoints);
		
		//Chat
		final Image chatHeader = new Image(AssetsHandler.getInstance().findRegion("prof_header_data"));
		final Image chatToggle = new Image(AssetsHandler.getInstance().findRegion("prof_toggle_left"));
		
		// Chat is stacked below points with the same spacing rule used between sex and points.
		chatToggle.setPosition(pointsToggle.getX(), 
				pointsToggle.getY() - chatToggle.getHeight() - chatHeader.getHeight() - Tools.getScreenPixels(10));
		
		chatHeader.setPosition(chatToggle.getX() + chatToggle.getWidth()/2f - chatHeader.getWidth()/2f, 
				chatToggle.getY() + chatToggle.getHeight() - Tools.getScreenPixels(22));
		
		final Label labelChat = new Label(Tools.getString("chat").toUpperCase(), labelStyleWhite);
		labelChat.setWrap(true);
		labelChat.setAlignment(Align.center);
		labelChat.setBounds(chatHeader.getX(), chatHeader.getY() + Tools.getScreenPixels(5), chatHeader.getWidth(), chatHeader.getHeight());
		labelChat.setTouchable(Touchable.disabled);
		
		final Label labelYes = new Label(Tools.getString("yes").toUpperCase(), labelStyleWhite);
		labelYes.setWrap(true);
		labelYes.setAlignment(Align.center);
		labelYes.setBounds(chatToggle.getX(), chatToggle.getY() + Tools.getScreenPixels(5), chatToggle.getWidth()/2f, chatToggle.getHeight());
		labelYes.setTouchable(Touchable.disabled);
		
		final Label labelNo = new Label(Tools.getString("no").toUpperCase(), labelStyleWhite);
		labelNo.setWrap(true);
		labelNo.setAlignment(Align.center);
		labelNo.setBounds(chatToggle.getX() + chatToggle.getWidth()/2f, chatToggle.getY() + Tools.getScreenPixels(5), chatToggle.getWidth()/2f, chatToggle.getHeight());
		labelNo.setTouchable(Touchable.disabled);
		
		//Add listener
		final boolean withChat = prefs.getBoolean("prefs_chat", true);

		// The stored value defaults to true. For chat, eights, colado and joker the left half
		// means yes, which is the reverse of the sex and points toggles.
		if (withChat) {
			chatToggle.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("prof_toggle_left")));
			labelYes.setStyle(labelStyleWhite);
			labelNo.setStyle(labelStyleGrey);
		} else {
			labelYes.setStyle(labelStyleGrey);
			labelNo.setStyle(labelStyleWhite);
			chatToggle.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("prof_toggle_right")));
		}
		
		// Each click flips the drawable and label colours, then writes "prefs_chat" and flushes so
		// the choice persists at once.
		chatToggle.addListener(new ClickListener() {

			private boolean toggleOn = withChat;
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				Tools.playGenericClick();
				
				boolean on = false;
				
				//Interchange between toggle on or off
				if (toggleOn) {
					chatToggle.setDrawable(new TextureRegionDrawable(
							AssetsHandler.getInstance().findRegion("prof_toggle_right")));
					on = false;
					
					labelYes.setStyle(labelStyleGrey);
					labelNo.setStyle(labelStyleWhite);
					
				} else {
					chatToggle.setDrawable(new TextureRegionDrawable(
							AssetsHandler.getInstance().findRegion("prof_toggle_left")));
					on = true;
					
					labelNo.setStyle(labelStyleGrey);
					labelYes.setStyle(labelStyleWhite);
				}
				//Save state
				toggleOn = on;

				//Save in preferences
				
				LogUtil.i("chat: " + on);
				// Flushed immediately, so the setting survives even if the app is closed before
				// the screen hides.
				prefs.putBoolean("prefs_chat", on);
				prefs.flush();
			}
		});
		
		final Group groupChat = new Group();
		groupChat.setScale(scaleGroup);
		groupChat.addActor(chatHeader);
		groupChat.addActor(chatToggle);
		groupChat.addActor(labelChat);
		groupChat.addActor(labelNo);
		groupChat.addActor(labelYes);
		
		GROUP_SETTINGS_DATA.addActor(groupChat);
		
		//Eights

		final Image eightsHeader = new Image(AssetsHandler.getInstance().findRegion("prof_header_data_extra"));
		final Image eightsToggle = new Image(AssetsHandler.getInstance().findRegion("prof_toggle_left"));
		eightsToggle.setName("eights_toggle");
		// The right column: X is the body width minus the toggle width plus 140 pixels, with the
		// same top offset as the sex toggle. Both values are in unscaled coordinates before the
		// 0.85 group scale.
		eightsToggle.setPosition(GROUP_BODY.getWidth() - eightsToggle.getWidth() + Tools.getScreenPixels(140),
				GROUP_BODY.getHeight() - eightsToggle.getHeight() - Tools.getScreenPixels(100));
		
		eightsHeader.setPosition(eightsToggle.getX() + eightsToggle.getWidth()/2f - eightsHeader.getWidth()/2f, 
				eightsToggle.getY() + eightsToggle.getHeight() - Tools.getScreenPixels(22));
		
		final Image eightsIcon = new Image(AssetsHandler.getInstance().findRegion("icon_eights"));
		// The icon sits inside the wider "extra" header, inset 28 pixels from its right end and
		// centred vertically, plus 3 pixels.
		eightsIcon.setPosition(eightsHeader.getX() + eightsHeader.getWidth() - eightsIcon.getWidth() - Tools.getScreenPixels(28),
				eightsHeader.getY() + eightsHeader.getHeight()/2f - eightsIcon.getHeight()/2f + Tools.getScreenPixels(3));
		
		final Label labelEight = new Label(Tools.getString("eights"), labelStyleWhite);
		labelEight.setWrap(true);
		labelEight.setAlignment(Align.center);
		// The caption is shifted 45 pixels left so it does not overlap the icon on the header's
		// right.
		labelEight.setBounds(eightsHeader.getX() - Tools.getScreenPixels(45), eightsHeader.getY() + Tools.getScreenPixels(5),
				eightsHeader.getWidth(), eightsHeader.getHeight());
		labelSex.setTouchable(Touchable.disabled);
		
		final Label labelEightYes = new Label(Tools.getString("yes").toUpperCase(), labelStyleWhite);
		labelEightYes.setName("label_yes");
		labelEightYes.setWrap(true);
		labelEightYes.setAlignment(Align.center);
		labelEightYes.setBounds(eightsToggle.getX(), eightsToggle.getY() + Tools.getScreenPixels(5),
				eightsToggle.getWidth()/2f, eightsToggle.getHeight());
		labelEightYes.setTouchable(Touchable.disabled);
		
		final Label labelEightNo = new Label(Tools.getString("no").toUpperCase(), labelStyleWhite);
		labelEightNo.setName("label_no");
		labelEightNo.setWrap(true);
		labelEightNo.setAlignment(Align.center);
		labelEightNo.setBounds(eightsToggle.getX() + eightsToggle.getWidth()/2f, eightsToggle.getY() + Tools.getScreenPixels(5),
				eightsToggle.getWidth()/2f, eightsToggle.getHeight());
		labelEightNo.setTouchable(Touchable.disabled);
		
		//Add listener
		final boolean withEights = prefs.getBoolean("prefs_eights", true);

		// Defaults to true when the preference has never been written.
		if (withEights) {
			eightsToggle.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("prof_toggle_left")));
			labelEightYes.setStyle(labelStyleWhite);
			labelEightNo.setStyle(labelStyleGrey);
		} else {
			labelEightYes.setStyle(labelStyleGrey);
			labelEightNo.setStyle(labelStyleWhite);
			eightsToggle.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("prof_toggle_right")));
		}
		
		// Same pattern as the chat toggle, but it writes "prefs_eights".
		eightsToggle.addListener(new ClickListener() {

			private boolean toggleOn = withEights;
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				Tools.playGenericClick();
				
				boolean on = false;
				
				//Interchange between toggle on or off
				if (toggleOn) {
					eightsToggle.setDrawable(new TextureRegionDrawable(
							AssetsHandler.getInstance().findRegion("prof_toggle_right")));
					on = false;
					
					labelEightYes.setStyle(labelStyleGrey);
					labelEightNo.setStyle(labelStyleWhite);
					
				} else {
					eightsToggle.setDrawable(new TextureRegionDrawable(
							AssetsHandler.getInstance().findRegion("prof_toggle_left")));
					on = true;
					
					labelEightNo.setStyle(labelStyleGrey);
					labelEightYes.setStyle(labelStyleWhite);
				}
				//Save state
				toggleOn = on;

				//Save in preferences
				prefs.putBoolean("prefs_eights", on);
				prefs.flush();
			}
		});
		
		final Group groupEights = new Group();
		groupEights.setScale(scaleGroup);
		groupEights.addActor(eightsHeader);
		groupEights.addActor(eightsToggle);
		groupEights.addActor(labelEightNo);
		groupEights.addActor(labelEightYes);
		groupEights.addActor(labelEight);
		groupEights.addActor(eightsIcon);
		
		GROUP_SETTINGS_DATA.addActor(groupEights);
		
		//Colado
		
		final Image coladoHeader = new Image(AssetsHandler.getInstance().findRegion("prof_header_data_extra"));
		coladoHeader.setName("points_header");
		final Image coladoToggle = new Image(AssetsHandler.getInstance().findRegion("prof_toggle_left"));
		coladoToggle.setName("points_toggle");
		// Shares the eights toggle's X and is stacked below it with the same spacing rule as the
		// left column.
		coladoToggle.setPosition(eightsToggle.getX(), 
				eightsToggle.getY() - coladoToggle.getHeight() - coladoHeader.getHeight() - Tools.getScreenPixels(10));
		
		coladoHeader.setPosition(coladoToggle.getX() + coladoToggle.getWidth()/2f - coladoHeader.getWidth()/2f, 
				coladoToggle.getY() + coladoToggle.getHeight() - Tools.getScreenPixels(22));
		
		final Image coladoIcon = new Image(AssetsHandler.getInstance().findRegion("icon_colado"));
		coladoIcon.setPosition(coladoHeader.getX() + coladoHeader.getWidth() - coladoIcon.getWidth() - Tools.getScreenPixels(32),
				coladoHeader.getY() + coladoHeader.getHeight()/2f - coladoIcon.getHeight()/2f + Tools.getScreenPixels(3));
		
		final Label labelColado = new Label(Tools.getString("colado").toUpperCase(), labelStyleWhite);
		labelColado.setWrap(true);
		labelColado.setAlignment(Align.center);
		labelColado.setBounds(coladoHeader.getX() - Tools.getScreenPixels(45), coladoHeader.getY() + Tools.getScreenPixels(5),
				coladoHeader.getWidth(), coladoHeader.getHeight());
		labelColado.setTouchable(Touchable.disabled);
		
		final Label labelColadoYes = new Label(Tools.getString("yes").toUpperCase(), labelStyleWhite);
		labelColadoYes.setName("labelColadoYes");
		labelColadoYes.setWrap(true);
		labelColadoYes.setAlignment(Align.center);
		labelColadoYes.setBounds(coladoToggle.getX(), coladoToggle.getY() + Tools.getScreenPixels(5),
				coladoToggle.getWidth()/2f, coladoToggle.getHeight());
		labelColadoYes.setTouchable(Touchable.disabled);
		
		final Label labelColadoNo = new Label(Tools.getString("no").toUpperCase(), labelStyleWhite);
		labelColadoNo.setName("labelColadoNo");
		labelColadoNo.setWrap(true);
		labelColadoNo.setAlignment(Align.center);
		labelColadoNo.setBounds(coladoToggle.getX() + coladoToggle.getWidth()/2f, coladoToggle.getY() + Tools.getScreenPixels(5),
				coladoToggle.getWidth()/2f, coladoToggle.getHeight());
		labelColadoNo.setTouchable(Touchable.disabled);
		
		//Add listener
		final boolean withColado = prefs.getBoolean("prefs_colado", true);

		// Defaults to true when the preference has never been written.
		if (withColado) {
			coladoToggle.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("prof_toggle_left")));
			labelColadoYes.setStyle(labelStyleWhite);
			labelColadoNo.setStyle(labelStyleGrey);
		} else {
			labelColadoYes.setStyle(labelStyleGrey);
			labelColadoNo.setStyle(labelStyleWhite);
			coladoToggle.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("prof_toggle_right")));
		}
		
		// Same pattern as the chat toggle, but it writes "prefs_colado".
		coladoToggle.addListener(new ClickListener() {

			private boolean toggleOn = withColado;
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				Tools.playGenericClick();
				
				boolean on = false;
				
				//Interchange between toggle on or off
				if (toggleOn) {
					coladoToggle.setDrawable(new TextureRegionDrawable(
							AssetsHandler.getInstance().findRegion("prof_toggle_right")));
					on = false;
					
					labelColadoYes.setStyle(labelStyleGrey);
					labelColadoNo.setStyle(labelStyleWhite);
					
				} else {
					coladoToggle.setDrawable(new TextureRegionDrawable(
							AssetsHandler.getInstance().findRegion("prof_toggle_left")));
					on = true;
					
					labelColadoNo.setStyle(labelStyleGrey);
					labelColadoYes.setStyle(labelStyleWhite);
				}
				//Save state
				toggleOn = on;

				//Save in preferences
				prefs.putBoolean("prefs_colado", on);
				prefs.flush();
			}
		});
		
		//Adds the group
		final Group groupColado = new Group();
		groupColado.setScale(scaleGroup);
		groupColado.addActor(coladoHeader);
		groupColado.addActor(coladoToggle);
		groupColado.addActor(labelColado);
		groupColado.addActor(labelColadoYes);
		groupColado.addActor(labelColadoNo);
		groupColado.addActor(coladoIcon);
		
		GROUP_SETTINGS_DATA.addActor(groupColado);
		
		//Joker
		final Image jokerHeader = new Image(AssetsHandler.getInstance().findRegion("prof_header_data_extra"));
		jokerHeader.setName("points_header");
		final Image jokerToggle = new Image(AssetsHandler.getInstance().findRegion("prof_toggle_left"));
		jokerToggle.setName("points_toggle");
		// Placed below the colado toggle. This spacing subtracts coladoToggle's height rather than
		// its own, which gives the same result when all toggle images share one region.
		jokerToggle.setPosition(eightsToggle.getX(), 
				coladoToggle.getY() - coladoToggle.getHeight() - jokerHeader.getHeight() - Tools.getScreenPixels(10));
		
		jokerHeader.setPosition(jokerToggle.getX() + jokerToggle.getWidth()/2f - jokerHeader.getWidth()/2f, 
				jokerToggle.getY() + jokerToggle.getHeight() - Tools.getScreenPixels(22));
		
		final Image jokerIcon = new Image(AssetsHandler.getInstance().findRegion("icon_joker"));
		jokerIcon.setPosition(jokerHeader.getX() + jokerHeader.getWidth() - jokerIcon.getWidth() - Tools.getScreenPixels(22),
				jokerHeader.getY() + jokerHeader.getHeight()/2f - jokerIcon.getHeight()/2f + Tools.getScreenPixels(3));
		
		final Label labelJoker = new Label(Tools.getString("joker").toUpperCase(), labelStyleWhite);
		labelJoker.setWrap(true);
		// A smaller font than the other captions (0.9) keeps this caption inside the header.
		labelJoker.setFontScale(0.9f);
		labelJoker.setAlignment(Align.center);
		labelJoker.setBounds(jokerHeader.getX() - Tools.getScreenPixels(45), jokerHeader.getY() + Tools.getScreenPixels(5),
				jokerHeader.getWidth(), jokerHeader.getHeight());
		labelJoker.setTouchable(Touchable.disabled);
		
		final Label labelJokerYes = new Label(Tools.getString("yes").toUpperCase(), labelStyleWhite);
		labelJokerYes.setName("labelJokerYes");
		labelJokerYes.setWrap(true);
		labelJokerYes.setAlignment(Align.center);
		labelJokerYes.setBounds(jokerToggle.getX(), jokerToggle.getY() + Tools.getScreenPixels(5),
				jokerToggle.getWidth()/2f, jokerToggle.getHeight());
		labelJokerYes.setTouchable(Touchable.disabled);
		
		final Label labelJokerNo = new Label(Tools.getString("no").toUpperCase(), labelStyleWhite);
		labelJokerNo.setName("labelJokerNo");
		labelJokerNo.setWrap(true);
		labelJokerNo.setAlignment(Align.center);
		labelJokerNo.setBounds(jokerToggle.getX() + jokerToggle.getWidth()/2f, jokerToggle.getY() + Tools.getScreenPixels(5),
				jokerToggle.getWidth()/2f, jokerToggle.getHeight());
		labelJokerNo.setTouchable(Touchable.disabled);
		
		//Add listener
		final boolean withJoker = prefs.getBoolean("prefs_joker", Tools.getDefaultJoker());

		// The default comes from Tools.getDefaultJoker() rather than a fixed true.
		if (withJoker) {
			jokerToggle.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("prof_toggle_left")));
			labelJokerYes.setStyle(labelStyleWhite);
			labelJokerNo.setStyle(labelStyleGrey);
		} else {
			labelJokerYes.setStyle(labelStyleGrey);
			labelJokerNo.setStyle(labelStyleWhite);
			jokerToggle.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("prof_toggle_right")));
		}
		
		// When joker is unavailable, both halves turn grey, the "prof_toggle_off" image is shown
		// and touch is disabled, so the listener below cannot fire and the stored preference is
		// left as it was.
		if (!Tools.isJokerAvailable()) {
			labelJokerYes.setStyle(labelStyleGrey);
			labelJokerNo.setStyle(labelStyleGrey);
			jokerToggle.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("prof_toggle_off")));
			jokerToggle.setTouchable(Touchable.disabled);
		}
		
		// Same pattern as the chat toggle, but it writes "prefs_joker".
		jokerToggle.addListener(new ClickListener() {

			private boolean toggleOn = withJoker;
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				Tools.playGenericClick();
				
				boolean on = false;
				
				//Interchange between toggle on or off
				if (toggleOn) {
					jokerToggle.setDrawable(new TextureRegionDrawable(
							AssetsHandler.getInstance().findRegion("prof_toggle_right")));
					on = false;
					
					labelJokerYes.setStyle(labelStyleGrey);
					labelJokerNo.setStyle(labelStyleWhite);
					
				} else {
					jokerToggle.setDrawable(new TextureRegionDrawable(
							AssetsHandler.getInstance().findRegion("prof_toggle_left")));
					on = true;
					
					labelJokerNo.setStyle(labelStyleGrey);
					labelJokerYes.setStyle(labelStyleWhite);
				}
				//Save state
				toggleOn = on;

				//Save in preferences
				prefs.putBoolean("prefs_joker", on);
				prefs.flush();
			}
		});
		
		// The label's width is measured before the 0.9 font scale, so the centring multiplies it
		// by 0.9. It sits just below the toggle.
		final Label labelSoon = new Label("(próximamente)", labelStyleWhite);
		labelSoon.setFontScale(0.9f);
		labelSoon.setPosition(jokerToggle.getX() + jokerToggle.getWidth()/2f - labelSoon.getWidth() * 0.9f / 2f,
				jokerToggle.getY() - labelSoon.getHeight());
		
		//Adds the group
		final Group groupJoker = new Group();
		groupJoker.setScale(scaleGroup);
		groupJoker.addActor(jokerHeader);
		groupJoker.addActor(jokerToggle);
		groupJoker.addActor(labelJoker);
		groupJoker.addActor(labelJokerNo);
		groupJoker.addActor(labelJokerYes);
		// The note is added only under the same condition that disables the joker toggle above.
		if (!Tools.isJokerAvailable()) {
			groupJoker.addActor(labelSoon);
		}
		groupJoker.addActor(jokerIcon);
		
		GROUP_SETTINGS_DATA.addActor(groupJoker);
		
		//Adds the group data settings
		GROUP_BODY.addActor(GROUP_SETTINGS_DATA);
	}
	
	/**
	 * Only changes visibility. The toggles keep their state while hidden.
	 */
	private void hideSettingsTab() {
		GROUP_SETTINGS_DATA.setVisible(false);
	}

	/**
	 * Builds the single-player panel: three static captions on the left, three value labels on the
	 * right, and restart and achievements buttons. Value labels start as "-" and are named so
	 * updateSingleplayerData can find and fill them.
	 */
	private void addSingleplayerTab() {
		
		mDataGroupSingle = new Group();
		
		BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank_chat");
		Label.LabelStyle labelStyle = new Label.LabelStyle(bmpFont, new Color(97 / 255f, 50 / 255f, 163 / 255f, 1f));
		
		Image imageBaseData = new Image(AssetsHandler.getInstance().findRegion("single_base_data"));
		// The base image is centred in the body and lifted 60 pixels.
		imageBaseData.setPosition(GROUP_BODY.getWidth()/2f - imageBaseData.getWidth()/2f,
				GROUP_BODY.getHeight()/2f - imageBaseData.getHeight()/2f + Tools.getScreenPixels(60));
		
		mDataGroupSingle.addActor(imageBaseData);

		//Level
		Label levelStatic = new Label(Tools.getString("level"), labelStyle);
		levelStatic.setWrap(true);
		levelStatic.setAlignment(Align.top);
		// The static and value labels all take the base image's bounds. Top, center and bottom
		// alignment separate the three rows, and the ±220 X offsets split them into columns.
		levelStatic.setBounds(imageBaseData.getX() - Tools.getScreenPixels(220), imageBaseData.getY() - Tools.getScreenPixels(45),
				imageBaseData.getWidth(), imageBaseData.getHeight());
		mDataGroupSingle.addActor(levelStatic);
		
		//Won
		Label playedStatic = new Label(Tools.getString("won"), labelStyle);
		playedStatic.setWrap(true);
		playedStatic.setAlignment(Align.center);
		playedStatic.setBounds(imageBaseData.getX() - Tools.getScreenPixels(220), imageBaseData.getY() + Tools.getScreenPixels(5),
						imageBaseData.getWidth(), imageBaseData.getHeight());
		mDataGroupSingle.addActor(playedStatic);

		//Efficiency
		Label efStatic = new Label(Tools.getString("efficiency"), labelStyle);
		efStatic.setWrap(true);
		efStatic.setAlignment(Align.bottom);
		efStatic.setBounds(imageBaseData.getX() - Tools.getScreenPixels(220), imageBaseData.getY() + Tools.getScreenPixels(50),
						imageBaseData.getWidth(), imageBaseData.getHeight());
		mDataGroupSingle.addActor(efStatic);
		
		//Dynamic data
		
		//Level
		Label levelDyn = new Label("-", labelStyle);
		// Looked up by this name in updateSingleplayerData.
		levelDyn.setName("label_single_level");
		levelDyn.setWrap(true);
		levelDyn.setAlignment(Align.top);
		levelDyn.setBounds(imageBaseData.getX() + Tools.getScreenPixels(220), levelStatic.getY(),
				imageBaseData.getWidth(), imageBaseData.getHeight());
		mDataGroupSingle.addActor(levelDyn);
		
		//Won
		Label playedDyn = new Label("-", labelStyle);
		playedDyn.setName("label_single_played");
		playedDyn.setWrap(true);
		playedDyn.setAlignment(Align.center);
		playedDyn.setBounds(imageBaseData.getX() + Tools.getScreenPixels(220), playedStatic.getY(),
						imageBaseData.getWidth(), imageBaseData.getHeight());
		mDataGroupSingle.addActor(playedDyn);

		//Efficiency
		Label efDyn = new Label("-", labelStyle);
		efDyn.setName("label_single_ef");
		efDyn.setWrap(true);
		efDyn.setAlignment(Align.bottom);
		efDyn.setBounds(imageBaseData.getX() + Tools.getScreenPixels(230), efStatic.getY(),
						imageBaseData.getWidth(), imageBaseData.getHeight());
		mDataGroupSingle.addActor(efDyn);

		ImageButton restartButton = new ImageButton(
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_restart")),
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_restart_over")));
		// Asks for confirmation first. The positive callback is reassigned on every click because
		// mGenericModal is shared with the help buttons.
		restartButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();
				
				mGenericModal.positiveCallback = new Callback<Object>() {
					
					@Override
					public void onCallback(Object pCallbackValue) {
						mGenericModal.close();
						
						// The modal is closed before the reset, and doReinitMapData then refreshes
						// the visible labels.
						doReinitMapData();
					}
				};
				
				// Bold, centred body is set before each show because the help buttons switch the
				// shared modal to regular, left-aligned text.
				mGenericModal.setBodyBold();
				mGenericModal.alignCenter();
				mGenericModal.show(Tools.getString("modal_restart_title"),
								   Tools.getString("modal_restart_body"),
								   Tools.getString("ok").toUpperCase(),
								   Tools.getString("cancel").toUpperCase());
			}
		});
		// The restart button sits 50 pixels right of the body centre, and the achievements button
		// is mirrored 50 pixels left of it at the same height.
		restartButton.setPosition(GROUP_BODY.getWidth()/2f + Tools.getScreenPixels(50), Tools.getScreenPixels(50));
		mDataGroupSingle.addActor(restartButton);
		
		ImageButton achievementsButton = new ImageButton(
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_achiev")),
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_achiev_over")));
		achievementsButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();

				// Pushes a new screen on top of this one rather than replacing it.
				ScreenManager.getInstance().pushScreen(new AchievementsScreen());
			}
		});
		achievementsButton.setPosition(GROUP_BODY.getWidth()/2f - achievementsButton.getWidth() - Tools.getScreenPixels(50), restartButton.getY());
		mDataGroupSingle.addActor(achievementsButton);
		
		GROUP_BODY.addActor(mDataGroupSingle);
	}
	
	/**
	 * Builds the multiplayer panel from two base images on either side of the body centre. The
	 * left holds won, abandoned and efficiency; the right holds glicko, general points and ranking
	 * position. Value labels start as "-" and are named for updateMultiplayerData. Only the glicko
	 * help button stays visible. A denounce button opens the denounce info modal.
	 */
	private void addMultiplayerTab() {
		
		Image imageBaseDataLeft = new Image(AssetsHandler.getInstance().findRegion("prof_base_data_left"));
		Image imageBaseDataRight = new Image(AssetsHandler.getInstance().findRegion("prof_base_data_right"));
		
		// The left image ends 50 pixels left of the body centre and the right one starts 50 pixels
		// right of it. Both are lifted 80 pixels.
		imageBaseDataLeft.setPosition(GROUP_BODY.getWidth()/2f - imageBaseDataLeft.getWidth() - Tools.getScreenPixels(50),
					GROUP_BODY.getHeight()/2f - imageBaseDataLeft.getHeight()/2f + Tools.getScreenPixels(80));
		
		imageBaseDataRight.setPosition(GROUP_BODY.getWidth()/2f + Tools.getScreenPixels(50), imageBaseDataLeft.getY());
		
		BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank_chat");
		Label.LabelStyle labelStyle = new Label.LabelStyle(bmpFont, new Color(97 / 255f, 50 / 255f, 163 / 255f, 1f));
		
		mDataGroup = new Group();

		//Data left
		final Group dataGroupLeft = new Group();
		dataGroupLeft.addActor(imageBaseDataLeft);
		
		final Group dataGroupRight = new Group();
		dataGroupRight.addActor(imageBaseDataRight);
		
		mDataGroup.addActor(dataGroupLeft);
		mDataGroup.addActor(dataGroupRight);
		
		// mDataGroup is attached before the labels are added to its subgroups, which still works
		// because children added later are drawn with their parent.
		GROUP_BODY.addActor(mDataGroup);
		
		// All value labels in this panel are drawn at 0.8 font scale.
		float scale = 0.8f;
		//Dynamic data left & right
		Label playedStatic = new Label(Tools.getString("won"), labelStyle);
		playedStatic.setWrap(true);
		playedStatic.setAlignment(Align.center);
		// Captions sit at +160, +25 and -110 pixels from each base image, and each value label is
		// 50 to 55 pixels below its caption.
		playedStatic.setBounds(imageBaseDataLeft.getX(), imageBaseDataLeft.getY() + Tools.getScreenPixels(160),
				imageBaseDataLeft.getWidth(), imageBaseDataLeft.getHeight());
		
		dataGroupLeft.addActor(playedStatic);
		
		Label playedDyn = new Label("-", labelStyle);
		playedDyn.setName("label_played");
		playedDyn.setWrap(true);
		playedDyn.setAlignment(Align.center);
		playedDyn.setBounds(playedStatic.getX(), playedStatic.getY() - Tools.getScreenPixels(55), playedStatic.getWidth(), playedStatic.getHeight());
		playedDyn.setFontScale(scale);
		
		dataGroupLeft.addActor(playedDyn);
		
		Label abandonedStatic = new Label(Tools.getString("abandoned"), labelStyle);
		abandonedStatic.setWrap(true);
		abandonedStatic.setAlignment(Align.center);
		abandonedStatic.setBounds(imageBaseDataLeft.getX(), imageBaseDataLeft.getY() + Tools.getScreenPixels(25),
				imageBaseDataLeft.getWidth(), imageBaseDataLeft.getHeight());
		
		dataGroupLeft.addActor(abandonedStatic);
		
		Label abandonedDyn = new Label("-", labelStyle);
		abandonedDyn.setName("label_abandoned");
		abandonedDyn.setWrap(true);
		abandonedDyn.setAlignment(Align.center);
		abandonedDyn.setBounds(abandonedStatic.getX(), abandonedStatic.getY() - Tools.getScreenPixels(50),
				abandonedStatic.getWidth(), abandonedStatic.getHeight());
		abandonedDyn.setFontScale(scale);
		
		dataGroupLeft.addActor(abandonedDyn);
		
		Label efStatic = new Label(Tools.getString("efficiency"), labelStyle);
		efStatic.setWrap(true);
		efStatic.setAlignment(Align.center);
		efStatic.setBounds(imageBaseDataLeft.getX() + Tools.getScreenPixels(10), imageBaseDataLeft.getY() - Tools.getScreenPixels(110),
				imageBaseDataLeft.getWidth(), imageBaseDataLeft.getHeight());
		
		dataGroupLeft.addActor(efStatic);
		
		Label efDyn = new Label("-", labelStyle);
		efDyn.setName("label_ef");
		efDyn.setWrap(true);
		efDyn.setAlignment(Align.center);
		efDyn.setBounds(efStatic.getX() + Tools.getScreenPixels(20), efStatic.getY() - Tools.getScreenPixels(50),
				efStatic.getWidth(), efStatic.getHeight());
		efDyn.setFontScale(scale);
		
		dataGroupLeft.addActor(efDyn);
		
		
		//Data right
		Label glickoStatic = new Label(Tools.getString("glicko"), labelStyle);
		glickoStatic.setWrap(true);
		glickoStatic.setAlignment(Align.center);
		glickoStatic.setBounds(imageBaseDataRight.getX(), imageBaseDataRight.getY() + Tools.getScreenPixels(160),
				imageBaseDataRight.getWidth(), imageBaseDataRight.getHeight());
		
		dataGroupRight.addActor(glickoStatic);
		
		Label glickoDyn = new Label("-", labelStyle);
		glickoDyn.setName("label_glicko");
		glickoDyn.setWrap(true);
		glickoDyn.setAlignment(Align.center);
		glickoDyn.setBounds(glickoStatic.getX(), glickoStatic.getY() - Tools.getScreenPixels(55), glickoStatic.getWidth(), glickoStatic.getHeight());
		
		glickoDyn.setFontScale(scale);
		dataGroupRight.addActor(glickoDyn);
		
		//General points
		Label generalPointsStatic = new Label(Tools.getString("general_points"), labelStyle);
		generalPointsStatic.setWrap(true);
		generalPointsStatic.setAlignment(Align.center);
		generalPointsStatic.setBounds(imageBaseDataRight.getX(), imageBaseDataRight.getY() + Tools.getScreenPixels(25),
				imageBaseDataRight.getWidth(), imageBaseDataRight.getHeight());
		
		dataGroupRight.addActor(generalPointsStatic);
		
		Label deviationDyn = new Label("-", labelStyle);
		// updateMultiplayerData fills this label with mProfile.multiplayerPts.
		deviationDyn.setName("label_deviation");
		deviationDyn.setWrap(true);
		deviationDyn.setAlignment(Align.center);
		deviationDyn.setBounds(generalPointsStatic.getX(), generalPointsStatic.getY() - Tools.getScreenPixels(50),
				generalPointsStatic.getWidth(), generalPointsStatic.getHeight());
		deviationDyn.setFontScale(scale);
		dataGroupRight.addActor(deviationDyn);
		
		//Ranking position
		Label volatilityStatic = new Label(Tools.getString("ranking"), labelStyle);
		volatilityStatic.setWrap(true);
		volatilityStatic.setAlignment(Align.center);
		volatilityStatic.setBounds(imageBaseDataRight.getX(), imageBaseDataRight.getY() - Tools.getScreenPixels(110),
				imageBaseDataRight.getWidth(), imageBaseDataRight.getHeight());
		
		dataGroupRight.addActor(volatilityStatic);
		
		Label volatilityDyn = new Label("-", labelStyle);
		// updateMultiplayerData fills this label with "#" and the ranking position from the Redis
		// callback.
		volatilityDyn.setName("label_position");
		volatilityDyn.setWrap(true);
		volatilityDyn.setAlignment(Align.center);
		volatilityDyn.setBounds(volatilityStatic.getX() + Tools.getScreenPixels(5), volatilityStatic.getY() - Tools.getScreenPixels(50),
				volatilityStatic.getWidth(), volatilityStatic.getHeight());
		volatilityDyn.setFontScale(scale);
		dataGroupRight.addActor(volatilityDyn);
		
		ImageButton btnHelpGlicko = new ImageButton(
			new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_help")),
			new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_help_over")));
		// Regular, left-aligned body is set before each show because the restart confirmation
		// switches the shared modal to bold and centred text.
		btnHelpGlicko.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();
				
				//Show info modal
				mGenericModal.setBodyRegular();
				mGenericModal.alignLeft();
				mGenericModal.setBodyRegular();
				mGenericModal.show(Tools.getString("glicko"), Tools.getString("glicko_content"),
						Tools.getString("ok").toUpperCase());
			}
			
		});
		// Placed 20 pixels right of the right base image, 40 pixels below its top. The two hidden
		// help buttons are stepped down and left from here.
		btnHelpGlicko.setPosition(imageBaseDataRight.getX() + imageBaseDataRight.getWidth() + Tools.getScreenPixels(20),
				imageBaseDataRight.getY() + imageBaseDataRight.getHeight() - btnHelpGlicko.getHeight() - Tools.getScreenPixels(40));
		
		ImageButton btnHelpDeviation = new ImageButton(
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_help")),
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_help_over")));
		btnHelpDeviation.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();
				
				//Show info modal
				mGenericModal.alignLeft();
				mGenericModal.setBodyRegular();
				mGenericModal.show(Tools.getString("deviation_title"), Tools.getString("deviation_content"),
						Tools.getString("ok").toUpperCase());
			}
		});
		btnHelpDeviation.setPosition(btnHelpGlicko.getX() - Tools.getScreenPixels(10),
				btnHelpGlicko.getY() - btnHelpGlicko.getHeight() - Tools.getScreenPixels(30));
		
		ImageButton btnHelpVolatility = new ImageButton(
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_help")),
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_help_over")));
		btnHelpVolatility.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();
				
				//Show info modal
				mGenericModal.alignLeft();
				mGenericModal.setBodyRegular();
				mGenericModal.show(Tools.getString("volatility"), Tools.getString("volatility_content"),
						Tools.getString("ok").toUpperCase());
			}
		});
		btnHelpVolatility.setPosition(btnHelpGlicko.getX() - Tools.getScreenPixels(20),
				btnHelpDeviation.getY() - btnHelpDeviation.getHeight() - Tools.getScreenPixels(35));
		
		//Hide the volatility and deviation help buttons
		btnHelpVolatility.setVisible(false);
		// These two buttons are still created and positioned but never shown.
		btnHelpDeviation.setVisible(false);
		
		mDataGroup.addActor(btnHelpGlicko);
		mDataGroup.addActor(btnHelpDeviation);
		mDataGroup.addActor(btnHelpVolatility);
		
		//Adds denounce button 
		ImageButton denounceButton = new ImageButton(
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_denounce")),
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_denounce_over")));
		denounceButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();
				
				// The modal is handed the current profile each time it opens.
				mDenouncesInfoModal.show(mProfile);
			}
		});
		
		// The denounce button sits in the body's top-left area, 70 pixels in and 170 pixels below
		// the top edge.
		denounceButton.setPosition(Tools.getScreenPixels(70), GROUP_BODY.getHeight() - denounceButton.getHeight() - Tools.getScreenPixels(170));
		
		mDataGroup.addActor(denounceButton);
	}
	
	private void hideSingleTab() {
		mDataGroupSingle.setVisible(false);
	}
	
	/**
	 * Refreshing on every show picks up changes made since the panel was built, such as a restart
	 * or games played.
	 */
	private void showSingleTab() {
		mDataGroupSingle.setVisible(true);
		
		updateSingleplayerData();
	}

	/**
	 * Writes level, "won / played" and efficiency percent from mProfile. It depends on the named
	 * labels created by addSingleplayerTab existing in the stage.
	 */
	private void updateSingleplayerData() {

		((Label)mStage.getRoot().findActor("label_single_level")).setText("" + mProfile.singleLevel);
		
		//Played
		((Label)mStage.getRoot().findActor("label_single_played")).setText(mProfile.singleTotalWon + " / " + mProfile.singleTotalPlayed);
		
		//Efficiency
		((Label)mStage.getRoot().findActor("label_single_ef")).setText(mProfile.getLocalEficciency() + "%");
	}

	private void showMultiplayerTab() {
		mDataGroup.setVisible(true);

		updateMultiplayerData();
	}
	
	/**
	 * The glicko label is set at once from the local value, then JedisService.getRanks
	 * asynchronously supplies the server points and position. The other stats show real values
	 * only when logged in and "-" otherwise. Each call starts a new request.
	 */
	private void updateMultiplayerData() {
		
		//Without connection, show the level with the local data
		if(!Tools.hasInternetConnection() && Tools.isAndroid()) {
			// On Android without a connection the rank bar is drawn from local data, since the
			// Redis callback may not provide values.
			updateLevel();
			groupLevel.addAction(Actions.fadeIn(0.5f));
		}
		
		//Update glicko and position
		final Label rankLabel = ((Label)mStage.getRoot().findActor("label_glicko"));
		rankLabel.setText("" + mProfile.multiplayerGlicko);
		
		final Label positionLabel = ((Label)mStage.getRoot().findActor("label_position"));
		// Judging by the casts below, the callback receives null or an Object[] holding the rank
		// as a Long at index 0 and the points as a Double at index 1.
		JedisService.getRanks("ranking", mProfile.emailId, new Callback<Object>() {
			
			@Override
			public void onCallback(Object pCallbackValue) {
				
				if (pCallbackValue != null) {
					
					Object[] vals = (Object[])pCallbackValue;
					LogUtil.i(vals[1]);
					
					double pts = (Double)(vals[1]);
					long rank = (Long)(vals[0]);
					// The displayed position is one more than the returned rank. For example, 0
					// becomes "#1".
					rank ++;
					
					// Negative points leave the labels as they are. The glicko label keeps its
					// local value, and no bar is built unless the offline branch above already
					// drew one.
					if(pts < 0) {
						return;
					} else {
						// Truncated to int and written back to the profile, so later saves carry
						// the server value. For example, 1523.7 becomes 1523.
						mProfile.multiplayerGlicko = (int) pts;
						// updateLevel removes the previous bar before building a new one, so
						// repeated refreshes keep a single bar.
						updateLevel();
						groupLevel.addAction(Actions.fadeIn(0.5f));
						rankLabel.setText("" + mProfile.multiplayerGlicko);
						positionLabel.setText("#" + rank);
					}
				}
			}
		});
		
		//Update other labels
		Label played = ((Label)mStage.getRoot().findActor("label_played"));
		Label abandoned = ((Label)mStage.getRoot().findActor("label_abandoned"));
		Label ef= ((Label)mStage.getRoot().findActor("label_ef"));
		Label deviation = ((Label)mStage.getRoot().findActor("label_deviation"));
		
		// Stats other than glicko and position come from the profile only for logged-in users.
		if (Tools.isLoggedIn()) {
			
			//Update played and won information
			played.setText(mProfile.multiplayerTotalWon + " / " + mProfile.multiplayerTotalPlayed);
			abandoned.setText("" + mProfile.multiplayerAbandoned);
			ef.setText(mProfile.getMultiplayerEficciency() + "%");
			deviation.setText("" + mProfile.multiplayerPts);
			
		} else {
			
			//Add temp info, since the user hasn't logged in
			played.setText("-");
			abandoned.setText("-");
			ef.setText("-");
			deviation.setText("-");
		}
	}

	/**
	 * groupLevel sits inside mDataGroup, so it is hidden anyway. fadeOut(0) resets its alpha to 0
	 * so the next fadeIn animates from transparent.
	 */
	private void hideMultiplayerTab() {
		mDataGroup.setVisible(false);
		
		if (groupLevel != null) {
			groupLevel.addAction(Actions.fadeOut(0));
		}
	}

	/**
	 * Builds the top bar: a header image, the avatar inside a tilted frame with left and right
	 * arrows, the name text field over an input image, and the login button in a tilted group.
	 * Facebook-linked profiles get the arrows hidden and the frame shifted. The group's X is later
	 * realigned by the constructor.
	 */
	private void addTopBar() {
		
		GROUP_TOP_BAR = new Group();
		Image header = new Image(AssetsHandler.getInstance().findRegion("prof_base_header"));
		
		GROUP_TOP_BAR.setSize(header.getWidth(), header.getHeight());
		// Centred horizontally and placed 66 pixels below the stage's top. The constructor
		// overwrites this X afterwards.
		GROUP_TOP_BAR.setPosition(mStage.getWidth()/2f - (GROUP_TOP_BAR.getWidth()/2f),
				mStage.getHeight() - header.getHeight() - Tools.getScreenPixels(66));
		
		GROUP_TOP_BAR.addActor(header);
		
		String imageFrameStr = mProfile.isFemale() ? "user_pink_stroke" : "user_light_blue_stroke"; 
		mImageFrame = new Image(AssetsHandler.getInstance().findRegion(imageFrameStr));
		// A negative X puts the frame partly left of the header's left edge, vertically centred
		// and lowered 4 pixels.
		mImageFrame.setPosition(-Tools.getScreenPixels(185), GROUP_TOP_BAR.getHeight()/2f - mImageFrame.getHeight()/2f - Tools.getScreenPixels(4));
		mImageFrame.setRotation(4);
		
		ImageButton arrowLeft = new ImageButton(
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("avatar_select_left")),
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("avatar_select_left_over")));
		arrowLeft.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();
				
				doAvatarClick(false);
			}
		});
		// Named so updateMultiplayerInformation can hide the arrows after a Facebook login.
		arrowLeft.setName("arrow_left_fb");
		
		ImageButton arrowRight = new ImageButton(
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("avatar_select_right")),
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("avatar_select_right_over")));
		arrowRight.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();
				
				doAvatarClick(true);
			}
		});
		arrowRight.setName("arrow_right_fb");
		
		// The arrows overlap the frame's sides. The right arrow is raised 15 pixels, presumably to
		// follow the frame's tilt.
		arrowRight.setPosition(mImageFrame.getX() + mImageFrame.getWidth() - Tools.getScreenPixels(15),
				mImageFrame.getY() + mImageFrame.getHeight()/2f - arrowRight.getHeight()/2f + Tools.getScreenPixels(15));
		
		arrowLeft.setPosition(mImageFrame.getX() - arrowLeft.getWidth() + Tools.getScreenPixels(5),
				mImageFrame.getY() + mImageFrame.getHeight()/2f - arrowLeft.getHeight()/2f);
		
		// The avatar is forced to 190 by 190 whatever its region size, centred in the frame, and
		// given the frame's rotation so the two line up.
		mImageAvatar = new Image(Tools.getAvatarRegion(mProfile));
		mImageAvatar.setSize(Tools.getScreenPixels(190), Tools.getScreenPixels(190));
		mImageAvatar.setPosition(mImageFrame.getX() + mImageFrame.getWidth()/2f - mImageAvatar.getWidth()/2f, 
				mImageFrame.getY() + mImageFrame.getHeight()/2f - mImageAvatar.getHeight()/2f);
		
		mImageAvatar.setRotation(mImageFrame.getRotation());
		
		// Must run before any arrow click, since doAvatarClick relies on mAvatars and
		// mAvatarIndex.
		loadAvatars();
		
		if (mProfile.hasFacebook()) {
			// For Facebook profiles the local avatar region is replaced by the Facebook picture
			// loaded into the same Image.
			Tools.loadFacebookImage(mProfile.facebookId, mImageAvatar, null);
		}
		
		
		BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank_chat");
		
		TextureAtlas.AtlasRegion region = AssetsHandler.getInstance().findRegion("prof_input");
		Image inputImage = new Image(region);
		inputImage.setPosition(mImageFrame.getX() + mImageFrame.getWidth() + Tools.getScreenPixels(60),
				GROUP_TOP_BAR.getHeight()/2f - inputImage.getHeight()/2f +Tools.getScreenPixels(10));
		
		TextField.TextFieldStyle styleTextField = new TextField.TextFieldStyle();
		styleTextField.font = bmpFont;
		styleTextField.fontColor = new Color(251 / 255f, 177 / 255f, 28 / 255f, 1f);
		styleTextField.cursor = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("cursor"));
		
		//Init
		ScreenManager.getPlatformUtils().init();
		
		// The field's size comes from the atlas region's pixel size, not from the Image actor.
		final float width = region.getRegionWidth(),
					height = region.getRegionHeight();
		
		final TextField textFieldName = new TextField(mProfile.name, styleTextField);
		textFieldName.setName("name");
		// The field is 70 pixels narrower than the input image and offset 35 pixels, leaving equal
		// padding on both sides.
		textFieldName.setWidth(width - Tools.getScreenPixels(70));
		textFieldName.setHeight(height);
		textFieldName.setPosition(inputImage.getX() + Tools.getScreenPixels(35), inputImage.getY());
		textFieldName.setMaxLength(MAX_LENGTH);
		
		// Read once here. The listener below captures this value, so a change to the preference
		// takes effect only when the screen is rebuilt.
		final boolean blocked = mPrefs.getBoolean("prefs_name_blocked", false);  
		textFieldName.setDisabled(mProfile.hasFacebook() || blocked); 
		
		// Clicks on the field still reach this listener when it is disabled, which is how the user
		// learns why editing is refused.
		textFieldName.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (blocked){
					new NotificationsBar(mStage).show(ScreenManager.getLanguagesManager().getString("name_blocked"), 6,
							true, false);
				} else {
					if (mProfile.hasFacebook()) {
						new NotificationsBar(mStage).show(Tools.getString("name_denied_fb"), true);
					}
				}
			}
		});
		
		// Runs after each typed key. A blank trimmed text shows the blank warning. The length
		// warning appears only when the trimmed text has exactly 4 characters, for example right
		// after typing the fourth letter. The real check happens in updateProfile.
		textFieldName.setTextFieldListener(new TextField.TextFieldListener() {
			
			@Override
			public void keyTyped(TextField textField, char key) {
				
				if ("".equals(textField.getText().trim())) {
					//Empty. Show a notification
					new NotificationsBar(mStage).show(Tools.getString("name_validation_blank"), true);
				} else if (textField.getText().trim().length() == 4) {
						new NotificationsBar(mStage).show(Tools.getString("name_validation_length"), true);
				}
			}
		});
		
		// Add order puts the arrows and avatar below the frame, so the frame border covers the
		// avatar's edges.
		GROUP_TOP_BAR.addActor(arrowRight);
		GROUP_TOP_BAR.addActor(arrowLeft);
		GROUP_TOP_BAR.addActor(mImageAvatar);
		GROUP_TOP_BAR.addActor(mImageFrame);
		GROUP_TOP_BAR.addActor(inputImage);
		GROUP_TOP_BAR.addActor(textFieldName);
		
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_login"));
		style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_login_over"));
		style.font = bmpFontBold;
		// Drawn when embedFacebook disables the button below.
		style.disabled = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_black"));
		
		final TextButton loginButton = new TextButton(Tools.getString("login").toUpperCase(), style);
		loginButton.padBottom(Tools.getScreenPixels(15));
		loginButton.setName("login_button");
		// The same click opens the login modal whether logged in or not. When logged in, the
		// modal's logoutCallback leads to logout(). A fresh modal pair is built on every click.
		loginButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				LoginUtils.stage = mStage;
				
				//Creates login modal
				createLoginModal();
				
				Tools.playMenuClick();
				
				LoginUtils.showLoginModal(mLoadingModal, mLoginModal, mEmailModal, mEndLoginCallback);
			}
		});
		
		//If is logged in, the login button reads "Logout"
		if (Tools.isLoggedIn()) {
			// Only the caption changes. The listener above is the same in both states.
			loginButton.setText(Tools.getString("logout").toUpperCase());
		}
		
		// The button is disabled visually and made untouchable, so clicks do not reach its
		// listener.
		if (Configuration.embedFacebook) {
			loginButton.setDisabled(true);
			loginButton.setTouchable(Touchable.disabled);
		}
		
		// A group tilted -5 degrees holds the button, placed 15 pixels right of the input image.
		Group btnGroup = new Group();
		btnGroup.setPosition(inputImage.getX() + inputImage.getWidth() + Tools.getScreenPixels(15),
				GROUP_TOP_BAR.getHeight()/2f - loginButton.getHeight()/2f + Tools.getScreenPixels(5));
		btnGroup.setRotation(-5);
		btnGroup.addActor(loginButton);
		
		GROUP_TOP_BAR.addActor(btnGroup);
		
		//Adjust the nick and avatar if a facebook profile is selected
		if (mProfile.hasFacebook()) {
			// Facebook avatars are not cyclable, so the arrows are hidden. The frame moves 40
			// pixels right and the avatar is recentred, because its position was computed from the
			// old frame X.
			arrowRight.setVisible(false);
			arrowLeft.setVisible(false);
			
			mImageFrame.setX(mImageFrame.getX() + Tools.getScreenPixels(40));
			
			mImageAvatar.setPosition(mImageFrame.getX() + mImageFrame.getWidth()/2f - mImageAvatar.getWidth()/2f, 
				mImageFrame.getY() + mImageFrame.getHeight()/2f - mImageAvatar.getHeight()/2f);
		}
		
		mStage.addActor(GROUP_TOP_BAR);
	}
	
	/**
	 * Sets mAvatarIndex to the position of the profile's avatar in the list for its gender. If the
	 * avatar is not in the list, the index keeps its previous value; if it appears twice, the last
	 * match wins.
	 */
	private void loadAvatars() {
		
		//Load avatars
		mAvatars = Tools.getAvatars(mProfile.gender.toString());
		
		int i = 0;
		for(String avatar : mAvatars) {
			
			if (avatar.equals(mProfile.getAvatar())) {
				mAvatarIndex = i;
			}
			i ++;
		}
	}

	/**
	 * Cycles the avatar with wrap-around. With 5 avatars, going right from index 4 gives 0, and
	 * going left from 0 gives 4. Facebook profiles only get a notification.
	 */
	protected void doAvatarClick(boolean right) {
		
		if (mProfile.hasFacebook()) {
			
			new NotificationsBar(mStage).show(Tools.getString("facebook_avatar_blocked"), true);
			
		} else {
			Tools.playGenericClick();
			
			//Cycle through the avatars
			if (right) {
				if (mAvatarIndex == mAvatars.size()-1) {
					mAvatarIndex = 0;
				} else {
					mAvatarIndex ++;
				}
			} else {
				if (mAvatarIndex == 0) {
					mAvatarIndex = mAvatars.size()-1;
				} else {
					mAvatarIndex --;
				}
			}
			
			// updateAvatar saves the choice locally straight away.
			updateAvatar(mAvatars.get(mAvatarIndex));
		}
	}

	/**
	 * Looks the avatar region up by name, shows it and stores the name on the profile with
	 * saveLocal. Redis is updated later by updateProfile.
	 */
	private void updateAvatar(String avatar) {
		
		mImageAvatar.setDrawable(new TextureRegionDrawable(
				new TextureRegion(AssetsHandler.getInstance().findRegion(avatar))));
		
		mProfile.avatar = avatar;

		//Save data into DB
		mProfile.saveLocal();
	}
	
	/**
	 * Creates new email and login modals and wires their callbacks. It also registers a Facebook
	 * callback on the shared ScreenManager Facebook object, replacing whatever callback it held
	 * before. It is called before each LoginUtils.showLoginModal so the callbacks point at this
	 * screen.
	 */
	protected void createLoginModal() {
		
		mEmailModal = new EmailModal(mStage);
		mLoginModal = new LoginModal(mStage);
		mLoginModal.logoutCallback = new Callback<Object>() {
			
			@Override
			public void onCallback(Object pCallbackValue) {
				mLoginModal.close();
				Tools.playGenericClick();
				
				logout();
			}
		};
		mEndLoginCallback = new Callback<Object>() {
			
			@Override
			public void onCallback(Object pCallbackValue) {
				
				// The login result arrives as a Long: 0 means failure (close the loading modal and
				// show an error), and any other value refreshes the screen from the logged-in
				// profile. A value of another type would throw ClassCastException at this cast.
				if (((Long) pCallbackValue) == 0) {
					
					//Hide modal
					mLoadingModal.close();
					
					//Error message
					new NotificationsBar(mStage).show(Tools.getString("generic_error"), true);
				} else {
					updateMultiplayerInformation();
				}
			}
		};
		
		mLoginModal.noConnectionCallback = new Callback<Object>() {
			
			@Override
			public void onCallback(Object pCallbackValue) {
				
				mLoginModal.close();
				new NotificationsBar(mStage).show(Tools.getString("no_internet_connection"), true);
			}
		};
		
		final Callback<Object> fbCallback = new Callback<Object>() {

			@Override
			public void onCallback(Object pCallbackValue) {

				// Compared with the IFacebook constants. Results matching none of them are
				// ignored.
				int result = (Integer)pCallbackValue;
				
				if (result == IFacebook.LOGGED_IN) {
					
					// On Facebook login the mode is recorded first, then LoginUtils.doResume
					// continues the flow and ends in mEndLoginCallback.
					LoginUtils.loginMode = LoginMode.FACEBOOK;
					LoginUtils.doResume(mLoadingModal, mEndLoginCallback);
					
				} else if (result == IFacebook.LOGGED_OUT) {
					LogUtil.i("Got to logout callback..");
					
					new NotificationsBar(mStage).show(Tools.getString("logout_successful"), true);
					
				} else if (result == IFacebook.ERROR) {
					
					new NotificationsBar(mStage).show(Tools.getString("generic_error"), true);
				}
			}
		};
		ScreenManager.getFacebook().setCallback(fbCallback);
	}
	
	/**
	 * Refreshes the whole screen after a successful login: reloads the profile, sets the name,
	 * locks Facebook-controlled parts, updates the login caption, both toggles, the frame colour
	 * and the avatar, and then both data panels. The loading modal is closed first.
	 */
	protected void updateMultiplayerInformation() {
		
		//Hide modal
		mLoadingModal.close();
		
		//Load profile
		mProfile = Profile.getProfile();
		
		//Update name
		TextField nameField = (TextField)mStage.getRoot().findActor("name");
		nameField.setText(mProfile.name);
		
		if(mProfile.hasFacebook()) {
			// Mirrors the Facebook setup in addTopBar, using the actor names instead of locals
			// because those locals are out of scope here.
			Tools.loadFacebookImage(mProfile.facebookId, mImageAvatar, null);
			
			//Disable left image
			ImageButton leftImage = (ImageButton)mStage.getRoot().findActor("arrow_left_fb");
			leftImage.setVisible(false);
			
			//Disable right arrow
			ImageButton rightImage = (ImageButton)mStage.getRoot().findActor("arrow_right_fb");
			rightImage.setVisible(false);
			
			//Lock name
			nameField.setDisabled(true);
		}
		
		TextButton loginButton = (TextButton)mStage.getRoot().findActor("login_button");
		// Guests keep the "login" caption, and every other mode shows "logout".
		if (!LoginMode.GUEST.equals(Tools.getLoginMode())) {
			loginButton.setText(Tools.getString("logout").toUpperCase());
		}
		
		//Sex and points update
		updateSexToggle();
		updatePointsToggle();
		

		String str = mProfile.isFemale() ? "user_pink_stroke" : "user_light_blue_stroke";
		mImageFrame.setDrawable(new TextureRegionDrawable(
				AssetsHandler.getInstance().findRegion(str)));
		
		//Update avatar
		updateAvatar(mProfile.getAvatar());
		
		//Update single data
		updateSingleplayerData();
		
		//Update multiplayer data
		updateMultiplayerData();
	}

	/**
	 * Re-applies the points toggle from mProfile.toHundred. The click listener's private toggleOn
	 * flag is not updated here.
	 */
	private void updatePointsToggle() {
		final Image pointsToggle = (Image)mStage.getRoot().findActor("points_toggle");
		final Label label50 = (Label)mStage.getRoot().findActor("label_50");
		final Label label100 = (Label)mStage.getRoot().findActor("label_100");
		
		//Select the value by default
		if (mProfile.toHundred) {
			pointsToggle.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("prof_toggle_right")));
			label50.setStyle(labelStyleGrey);
			label100.setStyle(labelStyleWhite);
		} else {
			label50.setStyle(labelStyleWhite);
			label100.setStyle(labelStyleGrey);
			pointsToggle.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("prof_toggle_left")));
		}
	}

	/**
	 * Re-applies the sex toggle from mProfile.gender using the same rules as addSettingsTab. The
	 * listener's toggleOn flag is not updated here either.
	 */
	private void updateSexToggle() {
		
		final Image sexToggle = (Image)mStage.getRoot().findActor("sex_toggle");
		final Label labelMan = (Label)mStage.getRoot().findActor("label_man");
		final Label labelWoman = (Label)mStage.getRoot().findActor("label_woman");
		
		//Load the initial gender
		Gender gender = Gender.valueOf(mProfile.gender);
		
		if (Gender.FEMALE.equals(gender)) {
			labelMan.setStyle(labelStyleGrey);
			labelWoman.setStyle(labelStyleWhite);
			sexToggle.setDrawable(new TextureRegionDrawable(
					AssetsHandler.getInstance().findRegion("prof_toggle_right")));
		} else {
			sexToggle.setDrawable(new TextureRegionDrawable(
					AssetsHandler.getInstance().findRegion("prof_toggle_left")));
			labelMan.setStyle(labelStyleWhite);
			labelWoman.setStyle(labelStyleGrey);
		}
	}

	/**
	 * Logs out: leaves the connected list, clears JedisService.shot, zeroes multiplayer stats,
	 * denounces and single-player data, and resets the name and email. A Facebook login is also
	 * signed out. Then it saves locally, resets login preferences, deletes the saved game, and on
	 * the next frame closes the loading modal and pops the screen.
	 */
	protected void logout() {
		mLoadingModal.show(Tools.getString("logging_out"));
		
		//Leave connected list
		Tools.leaveConnectedList();
		
		JedisService.shot = null;
		
		//Reset profile information
		mProfile.multiplayerAbandoned = 0;
		mProfile.multiplayerTotalPlayed = 0;
		mProfile.multiplayerGlicko = 0;
		mProfile.multiplayerTotalWon = 0;
		mProfile.multiplayerAbandoned = 0;
		
		//Reinit denounces
		mProfile.denouncesAvatar = 0;
		mProfile.denouncesCheat = 0;
		mProfile.denouncesLanguage = 0;
		mProfile.denouncesName = 0;
		
		//Reinit singleplayer data
		mProfile.singleTotalPlayed = 0;
		mProfile.singleTotalWon = 0;
		mProfile.singleLevel = 1;
		mProfile.singleAchievements = "";
		
		mProfile.name = Tools.getNoName();
		// updateProfile compares emailId with this same literal to decide whether to skip the
		// Redis save.
		mProfile.emailId = "default@game.example";
		
		if (LoginMode.FACEBOOK.equals(Tools.getLoginMode())) {
			final IFacebook fb = ScreenManager.getFacebook();

			// Posted to the render thread rather than called directly from the modal callback.
			Gdx.app.postRunnable(new Runnable() {
				
				@Override
				public void run() {
					fb.logout();
				}
			});
			
			// Removes this profile's entry from the "facebook_ids" hash. It has to happen before
			// facebookId is emptied below, or the key would be lost.
			JedisService.hdel("facebook_ids", mProfile.facebookId, null);
			
			final Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
			prefs.putBoolean("prefs_fb_friends_imported", false);
			prefs.flush();
		}
		
		//Empty the facebook id
		mProfile.facebookId = "";
		
		//Save profile
		mProfile.saveLocal();
		
		final Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
		// Reset to the settings tab so the next visit does not open the multiplayer tab, which
		// needs login.
		prefs.putInteger("prefs_selected_tab", 1);
		prefs.putBoolean("prefs_logged_in", false);
		prefs.putBoolean("prefs_guest_login_warning", false);
		prefs.putString("prefs_login_mode", "");
		
		//Delete saved game
		prefs.remove("prefs_saved_game");
		
		prefs.flush();
		
		// mLogout is set before popScreen so the hide() triggered by the pop skips updateProfile
		// and does not write the typed name over the reset profile.
		Gdx.app.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				mLoadingModal.close();
				mLogout = true;
				ScreenManager.getInstance().popScreen();		
			}
		});
	}

	/**
	 * Saves profile edits on hide or pause, unless logout has already run. The typed name is
	 * accepted only if it is non-empty, passes Tools.isValidNameNumber and Tools.isValidLanguage,
	 * and has more than 4 characters; otherwise the previous name stays. It always saves locally,
	 * and saves to Redis only for logged-in users with a non-default email.
	 */
	private void updateProfile() {
		
		boolean minCharacters = true;
		
		if (!mLogout) {
			TextField nameField = (TextField)mStage.getRoot().findActor("name");
			
			String name = mProfile.name;
			
			// If the field is missing, the stored name is validated instead.
			if (nameField != null) {
				name = nameField.getText().trim();
			}
			
			final boolean validNum = Tools.isValidNameNumber(name);
			final boolean validLang = Tools.isValidLanguage(name);
			
			// For example, "Lola" (4 characters) is rejected and "Lolas" (5) can be accepted.
			if (name.length() <= 4) {
				minCharacters = false;
			}
			
			if (!"".equals(name) && name != null && validNum && validLang && minCharacters) {
				mProfile.name = name;
			}
			
			//Stores in local DB
			mProfile.saveLocal();
			
			//Only storing info if the user is logged in
			if (LoginMode.LOGGED_OUT.equals(Tools.getLoginMode()) || "default@game.example".equals(mProfile.emailId)) {
				// Skips the Redis save for logged-out users and for the default email that logout
				// sets.
				LogUtil.i("User is not logged in. Avoid redis.");
			} else {
				//Stores in the DB
				mProfile.saveInRedis();
			}
		}
	}
	
	@Override
	public boolean keyDown(int keycode) {
		// Returning false lets other processors handle the key.
		return false;
	}

	/**
	 * Back closes the shared generic modal if it is showing, otherwise the login modal if it
	 * exists and is showing, otherwise pops the screen. Only BACK returns true; every other key is
	 * reported as unhandled.
	 */
	@Override
	public boolean keyUp(int keycode) {
		boolean handled = true;
		
		if (keycode == Keys.BACK) {
			if (mGenericModal != null && mGenericModal.isShowing()) {
				mGenericModal.close();
			} else if (mLoginModal != null && mLoginModal.isShowing()){
				mLoginModal.close();
			} else{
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
		// Pointer callbacks return false. The stage, first in the multiplexer, already gets
		// pointer input before this object.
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
	public void render(float delta) {
		// The base class renders first, then the colour buffer is cleared and the stage acts and
		// draws.
		super.render(delta);
		
		// Clear color buffer
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Render
		mStage.act(delta);
		mStage.draw();
		
		//On back button
		if (ScreenManager.getPlatformUtils().isKeyBackPressed()) {
			// The platform's back flag is cleared with init(), and keyboard focus is dropped so
			// the name field stops taking input.
			LogUtil.i("Back clicked");
			ScreenManager.getPlatformUtils().init();
			mStage.setKeyboardFocus(null);
		}
		
		// Base-class notification handling runs after the stage is drawn each frame.
		checkNotificactions(delta);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// Pass on the input processing to the Stage and to this
		Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));
		// The multiplexer is installed before super.show(), with the Stage first so UI widgets get
		// input before keyUp here.
		super.show();
	}

	@Override
	public void hide() {
		// Leaving the screen by pop, push or otherwise saves the name and profile, unless logout
		// set mLogout.
		updateProfile();
	}
	
	@Override
	public void pause() {
		super.pause();
		LogUtil.i("Profile pause");
		
		// Backgrounding the app saves the same way as hide, so edits are not lost if the process
		// is killed.
		updateProfile();
	}
	
	@Override
	public void resume() {
		super.resume();
		
		// Only Google Play Services logins continue here, through doResume ending in
		// mEndLoginCallback. That callback is null if createLoginModal has not run on this screen.
		if (LoginMode.GOOGLE_PLAY_SERVICES.equals(LoginUtils.loginMode)) {
			LoginUtils.doResume(mLoadingModal, mEndLoginCallback);
		}
	}

	@Override
	public void dispose() {
		// Only the stage is disposed. Fonts and regions come from AssetsHandler and are not
		// released here.
		mStage.dispose();
	}

	@Override
	public void processNewScreen() {}

	@Override
	public void showFriendRequest(Profile oppProfile) {
		
		//Call to common util
		Tools.showFriendRequestModal(this, mStage, oppProfile);
	}

	@Override
	public void cancelFriendRequest(Profile oppProfile) {
		
		//Call to common util
		Tools.cancelFriendRequest(mStage, oppProfile);
	}
}
