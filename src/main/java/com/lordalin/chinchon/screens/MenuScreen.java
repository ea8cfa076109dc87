package com.lordalin.chinchon.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.chinchon.enums.InApp;
import com.lordalin.chinchon.enums.LoginMode;
import com.lordalin.chinchon.enums.Mode;
import com.lordalin.chinchon.enums.Provider;
import com.lordalin.chinchon.interfaces.IFacebook;
import com.lordalin.chinchon.model.CPU;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.screens.modals.EmailModal;
import com.lordalin.chinchon.screens.modals.GenericModal;
import com.lordalin.chinchon.screens.modals.HardcodedCardsModal;
import com.lordalin.chinchon.screens.modals.IOSInappModal;
import com.lordalin.chinchon.screens.modals.LoadingModal;
import com.lordalin.chinchon.screens.modals.LoginModal;
import com.lordalin.chinchon.screens.modals.NotificationsBar;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Cache;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.Configuration;
import com.lordalin.chinchon.utils.ListenersUtil;
import com.lordalin.chinchon.utils.LocalCache;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.LoginUtils;
import com.lordalin.chinchon.utils.NotificationService;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.SoundsPlayer;
import com.lordalin.chinchon.utils.Tools;

/**
 * Acts both as the screen and as the fallback InputProcessor; show() installs a multiplexer so
 * stage widgets see events before keyUp does.
 */
public class MenuScreen extends BaseScreen implements InputProcessor {

    private Stage mStage;
    private ImageButton mBackButton;
    /**
     * Uniform scale for both button groups: 1 normally, 0.85 when Tools.keepAspectRatio() is
     * false; all slide targets multiply widths by it.
     */
    private float mScale;
    private Group mMainButtonsGroup;
    private Group mPlayButtonsGroup;
    private Group mAdGroup;

    /**
     * True while the play row is slid in; the back key and doClickExitButton read it to decide
     * between sliding back and offering to exit.
     */
    private boolean mShowingPlay;
    private NotificationsBar mNotificationsBar;
    private GenericModal mGenericModal;
    private ImageButton mBtnSound;
    private LoadingModal mLoadingModal;
    /**
     * Reused for the Android purchase prompt and the post-purchase confirmation.
     */
    private GenericModal mInappModal;
    private IOSInappModal mIOSInappModal;
    private TextButton mExhibitionButton;
    private NotificationService mNotifService;
    private LoginModal mLoginModal;
    private EmailModal mEmailModal;
    /**
     * Stays null until showLoginModal runs; resume() passes it to LoginUtils.doResume whatever it
     * holds.
     */
    private Callback<Object> mEndLoginCallback;

    @SuppressWarnings("unused")
    public MenuScreen() {
        // The stage is also published through the inherited stage field so BaseScreen code works
        // on the same actors.
        mStage = new Stage(Tools.getViewport());
        this.stage = mStage;

        //----------------------------------------------------------------------------------------
        // CREATE THE LOGO
        //----------------------------------------------------------------------------------------

        //Add logo
        Image logoImage = new Image(AssetsHandler.getInstance().findRegion("logo"));
        // Centres the logo horizontally and drops its top edge 80 scaled pixels below the stage
        // top; Android raises it by another 30 below.
        logoImage.setPosition((mStage.getWidth() - logoImage.getWidth()) / 2,
                mStage.getHeight() - logoImage.getHeight() - Tools.getScreenPixels(80));

        //Add scene graphics
        Tools.addMenuBackground(mStage);

        //----------------------------------------------------------------------------------------
        // CREATE THE MAIN MENU
        //----------------------------------------------------------------------------------------

        BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank_bold_54");

        //PLAY BUTTON
        TextButton.TextButtonStyle stylePink = new TextButton.TextButtonStyle();
        stylePink.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_orange"));
        stylePink.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_orange_over"));
        stylePink.font = bmpFont;

        // The play button stays at the group origin (0,0); profile and help are placed relative to
        // it, so centring the group centres this button.
        final TextButton mainPlayButton = new TextButton(Tools.getString("play").toUpperCase(), stylePink);
        mainPlayButton.padBottom(Tools.getScreenPixels(15));
        mainPlayButton.getLabel().setFontScale(1.2f);
        mainPlayButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Tools.playGenericClick();
                showPlayGroup();
            }
        });

        //PROFILE BUTTON
        final TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_pink"));
        style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_pink_over"));
        style.font = bmpFont;

        final TextButton profileButton = new TextButton(Tools.getString("profile").toUpperCase(), style);
        profileButton.padBottom(Tools.getScreenPixels(15));
        profileButton.setName("button_play");
        profileButton.getLabel().setFontScale(1.2f);
        // Places the profile button one button width plus 60 scaled pixels to the left of the play
        // button, on the same baseline.
        profileButton.setPosition(mainPlayButton.getX() - profileButton.getWidth() - Tools.getScreenPixels(60), mainPlayButton.getY());
        profileButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Tools.playGenericClick();
                ScreenManager.getInstance().pushScreen(new ProfileScreen());
            }
        });

        //HELP BUTTON
        TextButton.TextButtonStyle styleHelp = new TextButton.TextButtonStyle();
        styleHelp.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_green"));
        styleHelp.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_green_over"));
        styleHelp.font = bmpFont;

        final TextButton helpButton = new TextButton(Tools.getString("help").toUpperCase(), styleHelp);
        helpButton.padBottom(Tools.getScreenPixels(15));
        helpButton.setName("button_help");
        helpButton.getLabel().setFontScale(1.2f);
        // Mirrors the profile offset to the right, using the profile button's width since the
        // buttons share size.
        helpButton.setPosition(mainPlayButton.getX() + profileButton.getWidth() + Tools.getScreenPixels(60), mainPlayButton.getY());
        helpButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Tools.playGenericClick();
                ScreenManager.getInstance().pushScreen(new HelpScreen());
            }
        });


        //----------------------------------------------------------------------------------------
        // CREATE THE PLAY MENU
        //----------------------------------------------------------------------------------------

        //MAP BUTTON
        TextButton.TextButtonStyle styleMap = new TextButton.TextButtonStyle();
        styleMap.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_purple"));
        styleMap.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_purple_over"));
        styleMap.font = bmpFont;

        TextButton singleplayerButton = new TextButton(Tools.getString("map").toUpperCase(), styleMap);
        singleplayerButton.padBottom(Tools.getScreenPixels(15));
        singleplayerButton.getLabel().setFontScale(1.2f);
        singleplayerButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Tools.playGenericClick();
                ScreenManager.getInstance().pushScreen(new MapScreen());
            }
        });


        //FAST MATCH BUTTON
        TextButton.TextButtonStyle styleEx = new TextButton.TextButtonStyle();
        styleEx.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_orange"));
        styleEx.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_orange_over"));
        styleEx.font = bmpFont;

        mExhibitionButton = new TextButton(Tools.getString("fast_match").toUpperCase(), styleEx);
        mExhibitionButton.padBottom(Tools.getScreenPixels(15));
        mExhibitionButton.setName("button_exhibition");
        mExhibitionButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Tools.playGenericClick();
                // In test mode outside HTML5 a modal collects a card string first; it is stored in
                // Cache.cards before the game starts, and show() clears it when the menu returns.
                if (Configuration.testMode && !Tools.isHtml5()) {
                    final HardcodedCardsModal modal = new HardcodedCardsModal(mStage);
                    modal.positiveCallback = new Callback<Object>() {
                        @Override
                        public void onCallback(Object pCallbackValue) {
                            modal.close();
                            // The modal's positive callback is expected to deliver a String; any
                            // other type would fail this cast.
                            String value = (String) pCallbackValue;
                            Cache.cards = value;

                            Mode mode = Mode.EXHIBITION;
                            doStartGame(mode);
                        }
                    };
                    modal.show();
                } else {
                    doStartGame(Mode.EXHIBITION);
                }
            }
        });
        // Exhibition sits left of the map button by its width plus 60 scaled pixels, matching the
        // main row spacing.
        mExhibitionButton.setPosition(singleplayerButton.getX() - mExhibitionButton.getWidth() - Tools.getScreenPixels(60), singleplayerButton.getY());


        //MULTIPLAYER BUTTON
        TextButton.TextButtonStyle styleMulti = new TextButton.TextButtonStyle();
        styleMulti.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_blue"));
        styleMulti.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_blue_over"));
        styleMulti.font = bmpFont;

        final TextButton multiplayerButton = new TextButton(Tools.getString("multiplayer").toUpperCase(), styleMulti);
        multiplayerButton.padBottom(Tools.getScreenPixels(15));
        multiplayerButton.getLabel().setFontScale(1.2f);
        multiplayerButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Tools.playGenericClick();
                doMultiplayerClick();
            }
        });
        // Multiplayer sits right of the map button; on Android both side buttons are later pulled
        // half a width inward.
        multiplayerButton.setPosition(singleplayerButton.getX() + multiplayerButton.getWidth() + Tools.getScreenPixels(60), singleplayerButton.getY());

        //BLUETOOTH BUTTON
        TextButton.TextButtonStyle styleBluetooth = new TextButton.TextButtonStyle();
        styleBluetooth.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_green"));
        styleBluetooth.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_green_over"));
        styleBluetooth.font = bmpFont;

        final TextButton bluetoothButton = new TextButton(Tools.getString("bluetooth").toUpperCase(), styleBluetooth);
        bluetoothButton.padBottom(Tools.getScreenPixels(15));
        bluetoothButton.getLabel().setFontScale(1.2f);
        bluetoothButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Tools.playGenericClick();
                ScreenManager.getInstance().pushScreen(new BluetoothScreen());
            }
        });
        // Bluetooth is only made visible in the Android layout branch below.
        bluetoothButton.setVisible(false);

        //SOUND BUTTON
        SoundsPlayer.SoundsState soundsState = SoundsPlayer.getInstance().getState();
        // The sound state's toString, lowercased, picks the atlas region, so a state printing "X"
        // uses "bt_sound_x" and "bt_sound_x_over"; show() rebuilds the same pair in case the state
        // changed elsewhere.
        String soundsStateRegion = "bt_sound_" + soundsState.toString().toLowerCase();
        mBtnSound = new ImageButton(
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(soundsStateRegion)),
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(soundsStateRegion + "_over")));
        // The shared listener receives the same region prefix so it can swap the icon when the
        // state toggles.
        mBtnSound.addListener(ListenersUtil.getMenuSoundsListener("bt_sound_"));


        //FACEBOOK BUTTON
        float scale = 1.3f;
        Group sndGroup = new Group();
        sndGroup.addActor(mBtnSound);
        // Scaling the wrapping group enlarges the button by 1.3 without changing the button's own
        // reported size.
        sndGroup.setScale(scale);
        // Anchors the sound group near the right edge, 130 scaled pixels below the logo's top edge
        // plus the button height.
        sndGroup.setPosition(mStage.getWidth() - mBtnSound.getWidth() - Tools.getScreenPixels(100),
                logoImage.getY() + logoImage.getHeight() - mBtnSound.getHeight() - Tools.getScreenPixels(130));

        ImageButton btnFacebook = new ImageButton(
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_facebook")),
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_facebook_over")));

        btnFacebook.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Tools.playGenericClick();
                Gdx.net.openURI("http://www.facebook.com/examplecardgame");
            }
        });

        Group fbGroup = new Group();
        fbGroup.addActor(btnFacebook);
        fbGroup.setScale(scale);
        // Because group scale leaves child sizes untouched, the step down multiplies the button
        // height by scale by hand, plus a 25 scaled pixel gap.
        fbGroup.setPosition(sndGroup.getX(), sndGroup.getY() - (btnFacebook.getHeight() * scale) - Tools.getScreenPixels(25));

        ImageButton btnCopyright = new ImageButton(
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_copyright")),
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_copyright_over")));

        btnCopyright.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Tools.playGenericClick();
                mGenericModal.setBodyRegular();
                mGenericModal.positiveCallback = new Callback<Object>() {
                    @Override
                    public void onCallback(Object pCallbackValue) {
                        mGenericModal.close();
                        mGenericModal.setBodyBold();
                    }
                };
                // Pointing negative at the same callback makes cancel and OK behave identically.
                mGenericModal.negativeCallback = mGenericModal.positiveCallback;
                mGenericModal.show(Tools.getString("modal_copyright_title"), Tools.getString("modal_copyright_body"), Tools.getString("ok").toUpperCase());
            }
        });

        Group copyrightGroup = new Group();
        copyrightGroup.addActor(btnCopyright);
        copyrightGroup.setScale(scale);
        // Spaced under the Facebook group with the same step, measured with the Facebook button
        // height.
        copyrightGroup.setPosition(fbGroup.getX(), fbGroup.getY() - (btnFacebook.getHeight() * scale) - Tools.getScreenPixels(25));

        //BACK BUTTON
        mBackButton = new ImageButton(
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("back_button")),
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("back_button_over")));
        mBackButton.padBottom(Tools.getScreenPixels(15));
        mBackButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Tools.playMenuClick();
                hidePlayGroup();
            }
        });


        //----------------------------------------------------------------------------------------
        // PLACE BUTTONS IN A GROUP
        //----------------------------------------------------------------------------------------
        mScale = 1;

        // Without a kept aspect ratio the button rows shrink to 85 percent so three buttons still
        // fit across.
        if (!Tools.keepAspectRatio()) {
            mScale = 0.85f;
        }

        mMainButtonsGroup = new Group();
        // Centres the play button: with a 300-wide button and scale 1 on an 1280-wide stage the
        // group x is 640 - 150 = 490.
        mMainButtonsGroup.setPosition(mStage.getWidth() / 2 - (mExhibitionButton.getWidth() * mScale) / 2, Tools.getScreenPixels(160));
        // Width covers three scaled buttons plus two 60 pixel gaps, and is used as the slide-off
        // distance for the rows.
        mMainButtonsGroup.setWidth((mExhibitionButton.getWidth() * mScale) * 3 + Tools.getScreenPixels(120));
        mMainButtonsGroup.addActor(profileButton);
        mMainButtonsGroup.addActor(mainPlayButton);
        mMainButtonsGroup.addActor(helpButton);

        mPlayButtonsGroup = new Group();
        mPlayButtonsGroup.setWidth(mMainButtonsGroup.getWidth() * mScale);
        // Starts the play row off the right edge, beyond the stage width by its own scaled width,
        // so it is hidden until showPlayGroup.
        mPlayButtonsGroup.setPosition(mStage.getWidth() + mPlayButtonsGroup.getWidth() * mScale, mMainButtonsGroup.getY());

        // On Android the play row becomes a two-by-two grid: exhibition and multiplayer move half
        // a width inward on the top line, map and bluetooth go beneath them 20 scaled pixels
        // lower.
        if (Tools.isAndroid()) {
            logoImage.setY(logoImage.getY() + Tools.getScreenPixels(30));
            mPlayButtonsGroup.setY(mPlayButtonsGroup.getY() + Tools.getScreenPixels(80));
            mExhibitionButton.setX(mExhibitionButton.getX() + mExhibitionButton.getWidth() / 2);
            multiplayerButton.setX(multiplayerButton.getX() - multiplayerButton.getWidth() / 2);
            bluetoothButton.setVisible(true);
            singleplayerButton.setPosition(mExhibitionButton.getX(), mExhibitionButton.getY() - singleplayerButton.getHeight() - Tools.getScreenPixels(20));
            bluetoothButton.setPosition(multiplayerButton.getX(), singleplayerButton.getY());
        }

        mPlayButtonsGroup.addActor(mExhibitionButton);
        mPlayButtonsGroup.addActor(singleplayerButton);
        mPlayButtonsGroup.addActor(multiplayerButton);
        mPlayButtonsGroup.addActor(bluetoothButton);



        // Scale is applied after children are positioned, so the offsets above are in unscaled
        // group space.
        mMainButtonsGroup.setScale(mScale);
        mPlayButtonsGroup.setScale(mScale);

        // The back button waits off screen to the right and is slid in alongside the play row.
        mBackButton.setPosition(mStage.getWidth() + mMainButtonsGroup.getWidth(), Tools.getScreenPixels(10));

        // Actors draw in insertion order, so the logo and side groups added later are painted over
        // the button rows.
        mStage.addActor(mMainButtonsGroup);
        mStage.addActor(mPlayButtonsGroup);
        mStage.addActor(mBackButton);
        mStage.addActor(logoImage);
        mStage.addActor(sndGroup);
        mStage.addActor(fbGroup);
        mStage.addActor(copyrightGroup);

        //----------------------------------------------------------------------------------------
        // CREATE THE IN APP PURCHASE BUTTON
        //----------------------------------------------------------------------------------------

        ImageButton removeAdsImage = new ImageButton(
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("remove_ads")),
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("remove_ads_over")));
        removeAdsImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Tools.playGenericClick();
                doInApp();
            }
        });

        mAdGroup = new Group();
        // Pins the ads badge to the top-left corner of the stage.
        mAdGroup.setPosition(0, mStage.getHeight() - removeAdsImage.getHeight());

        BitmapFont bmpFontLabel = AssetsHandler.getInstance().findBitmapFont("burbank");
        Label.LabelStyle mLblStyle = new Label.LabelStyle(bmpFontLabel, Color.WHITE);

        Label adsLabel = new Label(Tools.getString("ads"), mLblStyle);
        adsLabel.setWrap(true);
        adsLabel.setAlignment(Align.center);
        adsLabel.setWidth(removeAdsImage.getWidth());

        Group adsTextGroup = new Group();
        adsTextGroup.addActor(adsLabel);
        // The label is rotated 42 degrees inside its own group and made untouchable, so taps pass
        // through to the remove-ads image underneath.
        adsTextGroup.setRotation(42f);
        adsTextGroup.setTouchable(Touchable.disabled);
        adsTextGroup.setBounds(removeAdsImage.getX() + Tools.getScreenPixels(2),
                removeAdsImage.getY() + Tools.getScreenPixels(60),
                removeAdsImage.getWidth(), removeAdsImage.getHeight());

        mAdGroup.addActor(removeAdsImage);
        mAdGroup.addActor(adsTextGroup);

        mStage.addActor(mAdGroup);

        // Runs after mAdGroup exists because it may hide the badge immediately; its callback uses
        // mLoadingModal, which is created below before any purchase can complete.
        setupInApp();

        // These modals must exist before checkRateMessage and doFacebookLogin, which show them
        // during construction.
        mNotificationsBar = new NotificationsBar(mStage);
        mGenericModal = new GenericModal(mStage);
        mLoadingModal = new LoadingModal(mStage);
        mInappModal = new GenericModal(mStage);

        mNotifService = NotificationService.getInstance(mStage);
        // Lets the notification service surface any pending message on this stage right away.
        mNotifService.proccessNotificationMessage();

        SoundsPlayer.getInstance().playMenuMusic();
        checkRateMessage();
        final Profile profile = Profile.getProfile();

        // Logs only whether a token is present, never its value.
        LogUtil.i("AOTH TOKEN: " + (Configuration.aouthToken != null ? "***" : null));
        LogUtil.i("EMBED FACEBOOK: " + Configuration.embedFacebook);
        // On HTML5 with embedded or Facebook login, profile setup is left to the Facebook
        // callback; elsewhere a missing profile is created and an existing one is synced.
        if ((Configuration.embedFacebook || LoginMode.FACEBOOK.equals(Tools.getLoginMode())) && Tools.isHtml5()) {
            LogUtil.i("doFacebookLogin");
            doFacebookLogin();
        } else {
            if (profile == null) {
                Tools.createNewProfile();
            } else {
                updateProfile();
            }
        }

        // Runs after profile creation so a freshly created profile is checked too.
        checkFacebook();

        cacheBannedList();
    }

    private void cacheBannedList() {
        // Range 0 to -1 asks for every member of the sorted set; the callback gets them as one
        // comma-separated string.
        JedisService.zrevrange("banned_users", 0, -1, new Callback<String>() {
            @Override
            public void onCallback(String pCallbackValue) {
                // An empty or invalid reply adds nothing; otherwise every split entry is appended
                // to the shared banned list.
                if (Tools.isValidString(pCallbackValue)) {
                    String[] v = pCallbackValue.split(",");
                    Cache.BANNED_USERS.addAll(v, 0, v.length);

                    LogUtil.i("Banned users" + Cache.BANNED_USERS);
                }
            }
        });

    }

    private void checkFacebook() {
        final Profile prof = Profile.getProfile();
        // Only profiles linked to Facebook with an invalid session trigger a silent re-login; no
        // callback is set here, so whatever callback was registered earlier receives the result.
        if (prof != null && prof.hasFacebook() && !ScreenManager.getFacebook().isSessionValid()) {
            LogUtil.i("Fb session is not valid. Opening it...");
            ScreenManager.getFacebook().silentLogin();
        }
    }

    private void doFacebookLogin() {
        // The loading modal stays up until the Facebook callback closes it on every branch.
        mLoadingModal.show(Tools.getString("loading"));

        Callback<Object> callback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                LogUtil.i("GOT TO FACEBOOK CALLBACK: " + pCallbackValue);
                mLoadingModal.close();
                // A null result clears the stored token and leaves the profile untouched.
                if (pCallbackValue == null) {
                    Configuration.aouthToken = null;
                } else {
                    int result = (int) pCallbackValue;
                    if (result == IFacebook.LOGGED_IN) {
                        LoginUtils.loginMode = LoginMode.FACEBOOK;

                        // A successful login resumes the account with no loading modal; a resume
                        // result other than 1 discards the token.
                        LoginUtils.doResume(null, new Callback<Object>() {
                            @Override
                            public void onCallback(Object pCallbackValue) {
                                Long v = (Long) pCallbackValue;
                                if (v.longValue() != 1) {
                                    Configuration.aouthToken = null;
                                }
                                mLoadingModal.close();
                            }
                        });
                    } else {
                        // Any other result falls back to a local new profile and turns off
                        // embedded Facebook so later menus skip this path.
                        Tools.createNewProfile();
                        mLoadingModal.close();
                        Configuration.aouthToken = null;
                        Configuration.embedFacebook = false;
                    }
                }
            }
        };

        // The callback must be registered before either login call so it receives the outcome.
        ScreenManager.getFacebook().setCallback(callback);

        // A stored token is handed to doLogin directly; without one the interactive login flow
        // runs.
        if (Tools.isValidString(Configuration.aouthToken)) {
            LogUtil.i("Doing facebook login now...");
            ScreenManager.getFacebook().doLogin(Configuration.aouthToken);
        } else {
            LogUtil.i("Token not found. Logging in to Facebook...");
            ScreenManager.getFacebook().login();
        }
    }

    private void setupInApp() {

        // The ads badge and purchase callback are skipped entirely on full versions and when
        // Tools.isAmazon(), HTML5 or desktop checks are true.
        if (Configuration.isFullVersion || Tools.isAmazon() || Tools.isHtml5() || Tools.isDesktop()) {
            mAdGroup.setVisible(false);
        } else {

            // Prior buyers still get the callback registered, so restores keep working, but the
            // badge is hidden now.
            if (Tools.hasPurchased()) {
                mAdGroup.setVisible(false);
            }

            Callback<Object> inAppCallback = new Callback<Object>() {
                @Override
                public void onCallback(Object pCallbackValue) {
                    mLoadingModal.close();
                    LogUtil.i("IN APP CALLBACK: " + pCallbackValue);

                    // The platform layer reports an InApp value; a null here would throw in the
                    // switch.
                    InApp inAppEnum = (InApp) pCallbackValue;
                    switch (inAppEnum) {
                        case ERROR:
                        case CANCEL:
                            new NotificationsBar(mStage).show(Tools.getString("transaction_failed"), true);
                            break;
                        // PURCHASE has no break, so it shows the thank-you modal via
                        // updateToPremium and then also runs restorePremium, which rewrites the
                        // same flag and hides the badge again.
                        case PURCHASE:
                            updateToPremium();
                        case ALREADY_PURCHASED:
                        case RESTORE:
                            restorePremium();
                            break;
                        default:
                            break;
                    }
                }
            };
            // Registered once per screen instance; later purchases and restores report here.
            ScreenManager.getPlatformUtils().setInAppCallback(inAppCallback);
        }
    }

    private void checkRateMessage() {
        // Skipped if the shared modal is already open, so the rate prompt never replaces another
        // dialog.
        if (!mGenericModal.isShowing()) {
            final Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
            int counter = prefs.getInteger("prefs_counter_played", 0);
            boolean showRate = prefs.getBoolean("prefs_show_rate_message", true);
            int cantAppeared = prefs.getInteger("prefs_show_rate_message_limit", 0);

            boolean maxAppearancesReached;
            // Two cancels stop the prompt; each negative answer below increments this counter by
            // one.
            if (cantAppeared == 2) {
                maxAppearancesReached = true;
            } else {
                maxAppearancesReached = false;
            }

            LogUtil.i("Rate modal appearances: " + cantAppeared);
            // Never offered when the provider is the Amazon appstore, once capped, or after the
            // user accepted.
            boolean canShow = !Provider.AMAZON_APPSTORE.equals(Configuration.provider) && !maxAppearancesReached && showRate;

            // Appears on every third recorded game: a counter of 3, 6 or 9 qualifies, 0 or 4 does
            // not, and only on Android, iOS or desktop.
            if (canShow && counter > 0 && counter % 3 == 0 && (Tools.isAndroid() || Tools.isIOS() || Tools.isDesktop())) {
                mGenericModal.positiveCallback = new Callback<Object>() {
                    @Override
                    public void onCallback(Object pCallbackValue) {
                        // Closing is disabled while the prompt is up, so each button callback
                        // re-enables it before closing.
                        mGenericModal.enableClose();
                        Gdx.net.openURI(Configuration.provider.uriFree);

                        Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
                        // Accepting stores false so the prompt never returns.
                        prefs.putBoolean("prefs_show_rate_message", false);
                        prefs.flush();

                        mGenericModal.close();
                    }
                };
                mGenericModal.disableClose();

                mGenericModal.negativeCallback = new Callback<Object>() {
                    @Override
                    public void onCallback(Object pCallbackValue) {
                        mGenericModal.enableClose();

                        Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
                        // Re-reads the stored value rather than reusing cantAppeared, so the count
                        // reflects what is saved now.
                        int cant = prefs.getInteger("prefs_show_rate_message_limit", 0);

                        cant++;
                        prefs.putInteger("prefs_show_rate_message_limit", cant);
                        prefs.flush();

                        LogUtil.i("Rate modal counter updated to: " + cant);

                        mGenericModal.close();
                    }
                };
                // The body text is formatted with the provider's name.
                mGenericModal.show(Tools.getString("modal_rate_title"), Tools.getString("modal_rate_body", Configuration.provider.name), Tools.getString("ok"), Tools.getString("cancel"));
            }
        }
    }


    protected void updateToPremium() {
        // The purchase flag stores an MD5 of a fixed literal, or the literal itself when Tools.MD5
        // returns null; restorePremium writes the same value.
        String hash = Tools.MD5("1912");
        if (hash == null) {
            hash = "1912";
        }
        final Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
        prefs.putString("prefs_purchased", hash);
        // Flushes at once so the purchase survives an immediate exit.
        prefs.flush();

        mInappModal.positiveCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                mInappModal.close();
            }
        };

        // Shows the post-purchase message, then hides the ads badge regardless of how the modal is
        // dismissed.
        mInappModal.show(Tools.getString("modal_purchase_exit_title"), Tools.getString("modal_purchase_exit_body"), Tools.getString("ok"));

        mAdGroup.setVisible(false);
    }

    protected void restorePremium() {
        String hash = Tools.MD5("1912");
        if (hash == null) {
            hash = "1912";
        }
        final Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
        prefs.putString("prefs_purchased", hash);
        prefs.flush();

        mAdGroup.setVisible(false);
    }

    protected void doInApp() {

        // iOS skips the connectivity check; on other platforms lacking internet stops here before
        // billing support is checked.
        if (!Tools.isIOS() && !ScreenManager.getPlatformUtils().hasInternetConnection()) {
            new NotificationsBar(mStage).show(Tools.getString("modal_no_conection_title"), true);
        } else if (ScreenManager.getPlatformUtils().isBillingSupported()) {
            //Check if is iPhone or iPad
            if (Tools.isIOS() && !Configuration.isFullVersion) {
                showIOSInappModal();
            } else {
                showAndroidInappModal();
            }
        } else {
            new NotificationsBar(mStage).show(Tools.getString("billing_error"), true);
        }
    }

    private void showIOSInappModal() {
        mIOSInappModal = new IOSInappModal(mStage);
        // Each button closes the modal first; purchase and restore failures show a billing error
        // in the screen's notification bar.
        mIOSInappModal.positiveCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                mIOSInappModal.close();
                try {
                    ScreenManager.getPlatformUtils().requestPurchase();
                } catch (Exception e) {
                    LogUtil.e(e);
                    mNotificationsBar.show(Tools.getString("billing_error"));
                }
            }
        };

        mIOSInappModal.middleCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                mIOSInappModal.close();
                try {
                    ScreenManager.getPlatformUtils().restorePurchase();
                } catch (Exception e) {
                    // Restore failures are shown but not logged, unlike purchase failures.
                    mNotificationsBar.show(Tools.getString("billing_error"));
                }
            }
        };

        mIOSInappModal.negativeCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                mIOSInappModal.close();
            }
        };
        mIOSInappModal.show();
    }

    private void showAndroidInappModal() {
        // The purchase outcome arrives later through the in-app callback registered in setupInApp.
        final Callback<Object> dialogCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                mInappModal.close();

                try {
                    ScreenManager.getPlatformUtils().requestPurchase();
                } catch (Exception e) {
                    LogUtil.e(e);
                    new NotificationsBar(mStage).show(Tools.getString("billing_error"));
                    // The loading modal is closed on the render thread after a failed request,
                    // then the method returns early, so the alpha reset below runs only after a
                    // request that did not throw.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingModal.close();
                        }
                    });
                    return;
                }
                ScreenManager.getHandler().alphaLikeButton(1.0f);
            }
        };

        final Callback<Object> negCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                mInappModal.close();
                ScreenManager.getHandler().alphaLikeButton(1.0f);
            }
        };

        mInappModal.positiveCallback = dialogCallback;
        mInappModal.negativeCallback = negCallback;

        String title = Tools.getString("modal_purchase_title");
        String body = Tools.getString("modal_purchase_body");
        // Dims the handler's like button to half opacity while the purchase dialog is shown;
        // cancel and a non-throwing purchase restore it to full.
        ScreenManager.getHandler().alphaLikeButton(0.5f);

        mInappModal.show(title, body, Tools.getString("ok"), Tools.getString("cancel"));
    }

    protected void showPlayGroup() {
        // Slides the main row left by its full scaled width and centres the play row with the same
        // formula used for the main row, over half a second.
        mMainButtonsGroup.addAction(Actions.moveTo(-mMainButtonsGroup.getWidth() * mScale, mMainButtonsGroup.getY(), 0.5f, Interpolation.exp10Out));
        mPlayButtonsGroup.addAction(Actions.moveTo(mStage.getWidth() / 2 - (mExhibitionButton.getWidth() * mScale) / 2, mPlayButtonsGroup.getY(), 0.5f, Interpolation.exp10Out));
        // Brings the back button in to 20 scaled pixels from the right edge.
        mBackButton.addAction(Actions.moveTo(mStage.getWidth() - mBackButton.getWidth() - Tools.getScreenPixels(20), mBackButton.getY(), 0.5f, Interpolation.exp10Out));
        mShowingPlay = true;
    }

    protected void hidePlayGroup() {
        mMainButtonsGroup.addAction(Actions.moveTo(mStage.getWidth() / 2 - (mExhibitionButton.getWidth() * mScale) / 2, mMainButtonsGroup.getY(), 0.5f, Interpolation.exp10Out));
        // Returns the play row to just past the right edge and recentres the main row.
        mPlayButtonsGroup.addAction(Actions.moveTo(mStage.getWidth() + mPlayButtonsGroup.getWidth(), mPlayButtonsGroup.getY(), 0.5f, Interpolation.exp10Out));
        mBackButton.addAction(Actions.moveTo(mStage.getWidth() + mMainButtonsGroup.getWidth() * mScale, mBackButton.getY(), 0.5f, Interpolation.exp10Out));
        mShowingPlay = false;
    }

    protected void doMultiplayerClick() {
        // Login takes priority: a logged-out user always sees the login modal, even without
        // connectivity.
        boolean loggedOut = LoginMode.LOGGED_OUT.equals(Tools.getLoginMode());
        if (loggedOut) {
            showLoginModal();
        } else if (Tools.isAndroid() && !Tools.hasInternetConnection()) {
            mNotificationsBar.show(Tools.getString("multiplayer_no_connection"));
        } else {
            ScreenManager.getInstance().pushScreen(new MultiplayerMenuScreen());
        }
    }

    private void showLoginModal() {
        // Fresh login and email modals are created on every call, replacing earlier ones the back
        // key would look for.
        mEmailModal = new EmailModal(mStage);
        mLoginModal = new LoginModal(mStage);

        mEndLoginCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                // A result of 0 means the login failed; any other value opens the multiplayer
                // menu.
                if (((Long) pCallbackValue).longValue() == 0) {
                    mLoadingModal.close();
                    mNotificationsBar.show(Tools.getString("generic_error"), true);
                } else {
                    ScreenManager.getInstance().pushScreen(new MultiplayerMenuScreen());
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

        // Replaces any earlier Facebook callback; a successful login resumes with the loading
        // modal and ends in mEndLoginCallback.
        Callback<Object> fbCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                int result = (int) pCallbackValue;
                if (result == IFacebook.LOGGED_IN) {
                    LoginUtils.loginMode = LoginMode.FACEBOOK;
                    LoginUtils.doResume(mLoadingModal, mEndLoginCallback);
                } else if (result == IFacebook.LOGGED_OUT) {
                    new NotificationsBar(mStage).show(Tools.getString("logout_successful"), true);
                } else if (result == IFacebook.ERROR) {
                    new NotificationsBar(mStage).show(Tools.getString("generic_error"), true);
                }
            }
        };

        ScreenManager.getFacebook().setCallback(fbCallback);

        // LoginUtils reads its stage from a static field, so it is set before the modal is shown.
        LoginUtils.stage = mStage;
        LoginUtils.showLoginModal(mLoadingModal, mLoginModal, mEmailModal, mEndLoginCallback);
    }


    protected void doStartGame(Mode mode) {
        if (Tools.isDesktop()) {
        }

        User user = new User();
        user.profile = Profile.getProfile();
        // Exhibition and map games always pit the local profile against the CPU, with the local
        // player as host.
        User opp = CPU.getInstance();

        boolean iAmHost = true;
        SoundsPlayer.getInstance().pauseMenuMusic();

        final Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
        // Rule toggles come from preferences; eights and colado default to on, the joker default
        // comes from Tools.getDefaultJoker().
        boolean withEights = prefs.getBoolean("prefs_eights", true);
        boolean withColado = prefs.getBoolean("prefs_colado", true);
        boolean withJoker = prefs.getBoolean("prefs_joker", Tools.getDefaultJoker());

        // Marks the game as not started from a lobby before the gameplay screen is built.
        GameplayScreen.FROM_LOBBY = false;
        ScreenManager.getInstance().pushScreen(new GameplayScreen(user, opp, mode, iAmHost, null, null, withEights, withColado, withJoker));
    }


    /**
     * Check profile version and levels and updates them
     */
    private void updateProfile() {
        final Profile actualProfile = Profile.getProfile();
        // The default placeholder account is never synced; the else branch runs for any other
        // profile, and it requires a non-null profile, which the constructor guarantees.
        if (actualProfile != null && actualProfile.emailId.equals("default@game.example")) {
            //Don't save the profile
        } else {
            LogUtil.i("***** Update profile *****");
            Callback<String> callback = new Callback<String>() {
                @Override
                public void onCallback(String redisValue) {
                    if (Tools.isValidString(redisValue)) {
                        Profile redisProfile = Profile.toProfile(redisValue);
                        // Recency is judged by games played: local 10 and remote 15 means the
                        // remote copy is saved locally and the last login stamped; equal or lower
                        // keeps the local one.
                        if (redisProfile != null && redisProfile.getTotalPlayed() > actualProfile.getTotalPlayed()) {
                            LogUtil.i("Redis profile is newer than actual profile. Update it.");
                            redisProfile.saveLocal();
                            updateLastLogin();
                        } else {
                            LogUtil.i("Actual profile is newer or the same than redis profile. Use it.");
                        }
                        // Re-reads the profile because the branch above may have replaced the
                        // local copy.
                        Profile prof = Profile.getProfile();
                        // A stored level of 0 is raised to 1 before saving.
                        if (prof.singleLevel == 0) {
                            prof.singleLevel = 1;
                        }
                        prof.version = ScreenManager.getPlatformUtils().getVersionCode();
                        if (Tools.isValidString(LocalCache.REGISTRATION_ID)) {
                            prof.registrationId = LocalCache.REGISTRATION_ID;
                        }
                        // Saves both locally and remotely with the current version code and, when
                        // known, the push registration id; nothing is saved when the remote reply
                        // is empty.
                        prof.saveLocal();
                        prof.saveInRedis();
                    }
                }
            };

            JedisService.getProfile(actualProfile.emailId, callback);
        }
    }

    private void updateLastLogin() {
        LogUtil.i("*********** updateLastLogin *************");

        Profile profile = Profile.getProfile();
        // Stamps the login time locally always, and remotely only for non-placeholder accounts.
        profile.lastLogin = Tools.getCurrentTime();
        profile.saveLocal();

        if (!profile.emailId.equals("default@game.example")) {
            profile.saveInRedis();
        }
    }


    protected void doClickExitButton() {
        // The back key first slides the play row away and only asks to exit from the main row.
        if (mShowingPlay) {
            hidePlayGroup();
        } else {
            showExitModal();
        }
    }

    private void showExitModal() {
        mGenericModal.positiveCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                mGenericModal.close();
                exitGame();
            }
        };

        mGenericModal.negativeCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                mGenericModal.close();
            }
        };

        mGenericModal.show(Tools.getString("exit"), Tools.getString("modal_exit_body"), Tools.getString("ok"), Tools.getString("cancel"));
    }

    protected void exitGame() {
        // Tags the current shot, when one is available, before asking the platform to close the
        // app.
        if (JedisService.isShotAvailable()) {
            JedisService.shot.tagSet();
        }
        ScreenManager.getPlatformUtils().exitGame();
    }

    // ------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        boolean handled = false;


        // Back closes the topmost dialog in fixed priority: notification modal, generic modal,
        // purchase modal, login, email; with none open it falls to doClickExitButton. The key
        // counts as handled even when a non-cancelable notification blocks it.
        if (keycode == Keys.BACK) {
            if (mNotifService != null && mNotifService.getModal() != null
                    && mNotifService.getModal().isShowing()
                    && !mNotifService.getModal().isCancelable()) {
                //Back is ignored while a non-cancelable notification modal is showing
            } else if (mNotifService != null && mNotifService.getModal() != null && mNotifService.getModal().isShowing()) {
                mNotifService.getModal().close();
            } else if (mGenericModal.isShowing()) {
                mGenericModal.setBodyBold();
                mGenericModal.close();
            } else if (mInappModal.isShowing()) {
                mInappModal.close();
            } else if (mLoginModal != null && mLoginModal.isShowing()) {
                mLoginModal.close();
            } else if (mEmailModal != null && mEmailModal.isShowing()) {
                mEmailModal.close();
            } else {
                doClickExitButton();
            }

            handled = true;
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
    public void render(float delta) {
        // The stage is updated by delta before drawing so running slide actions advance each
        // frame.
        super.render(delta);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        mStage.act(delta);
        mStage.draw();

        // Notification checks run after drawing, every frame.
        checkNotificactions(delta);
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
        // Stage first, this screen second, so widgets consume touches and only unhandled keys
        // reach keyUp.
        Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));

        SoundsPlayer.SoundsState soundsState = SoundsPlayer.getInstance().getState();
        String soundsStateRegion = "bt_sound_" + soundsState.toString().toLowerCase();

        Drawable drawUp = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(soundsStateRegion));
        Drawable drawDown = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(soundsStateRegion + "_over"));

        // Rebuilds the sound icon from the current state, since another screen may have toggled
        // sound while this one was hidden.
        mBtnSound.setStyle(new ImageButton.ImageButtonStyle(null, null, null, drawUp, drawDown, null));

        JedisService.resetShot();
        // Clears cached card data so a new game never reuses test cards or a deck card from the
        // last one.
        Cache.cards = null;
        Cache.deckCard = null;

        Tools.addToConnectedList();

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

        // Resuming reruns the login resume with the multiplayer end callback, which is null if the
        // login modal was never opened.
        LoginUtils.doResume(mLoadingModal, mEndLoginCallback);
    }

    @Override
    public void dispose() {
        // Only the stage is disposed; atlas regions and fonts come from AssetsHandler and are not
        // released here.
        mStage.dispose();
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
        //Nothing else to process here
    }
}
