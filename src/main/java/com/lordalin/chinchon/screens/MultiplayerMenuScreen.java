/*
 * Builds and runs the multiplayer menu: a stage holding five navigation buttons, three tilted info
 * panels with live counts of lobby, playing and connected users, a back button, a notification bar
 * and a generic modal. When shown, the screen sends input to the stage first and to its own key
 * handling second, and refreshes denounces. If the Shot service is available, it also tags the
 * user as Online and subscribes to the Online, Lobby and Playing tag lists, writing each list's
 * size into its panel label. Hiding the screen leaves those three tags, and the back key closes
 * the open modal or pops the screen.
 */
package com.lordalin.chinchon.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.chinchon.enums.LoginMode;
import com.lordalin.chinchon.enums.Tag;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.screens.modals.GenericModal;
import com.lordalin.chinchon.screens.modals.NotificationsBar;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.Tools;
import com.lordalin.shot.Shot;
import com.eclipsesource.json.JsonValue;

public class MultiplayerMenuScreen extends BaseScreen implements InputProcessor {

    private float deltaSum;
    private Stage mStage;
    private boolean mUpdating;
    private Label mLabelLobbyDynamic, mLabelRegisteredDynamic, mLabelConnectedDynamic;
    private NotificationsBar mNotificationsBar;
    private final GenericModal mGenericModal;

    public MultiplayerMenuScreen() {
        mStage = new Stage(Tools.getViewport());
        stage = mStage;

        // BACKGROUND
        Tools.addMenuBackground(mStage);

        // HEADER
        Tools.addHeader(mStage, Tools.getString("multiplayer"));

        // BUTTONS
        BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank_bold_54");
        // All five button styles share the 54-size font and differ only in the up/down regions, so
        // the pressed look is a region swap.
        TextButton.TextButtonStyle styleBlue = new TextButton.TextButtonStyle();
        styleBlue.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_light_blue"));
        styleBlue.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_light_blue_over"));
        styleBlue.font = bmpFont;
        final TextButton fastButton = new TextButton(Tools.getString("fast_match").toUpperCase(), styleBlue);
        fastButton.padBottom(Tools.getScreenPixels(15));
        fastButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Each navigation button plays the click sound and then pushes a new screen, so
                // the menu stays under it on the ScreenManager stack and is shown again when that
                // screen pops.
                Tools.playGenericClick();
                ScreenManager.getInstance().pushScreen(new MultiplayerLobbyScreen(true));
            }
        });

        TextButton.TextButtonStyle stylePink = new TextButton.TextButtonStyle();
        stylePink.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_green"));
        stylePink.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_green_over"));
        stylePink.font = bmpFont;
        final TextButton lobbyButton = new TextButton(Tools.getString("lobby").toUpperCase(), stylePink);
        lobbyButton.padBottom(Tools.getScreenPixels(15));
        lobbyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Tools.playGenericClick();
                ScreenManager.getInstance().pushScreen(new MultiplayerLobbyScreen(false));
            }
        });

        TextButton.TextButtonStyle styleMulti = new TextButton.TextButtonStyle();
        styleMulti.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_blue"));
        styleMulti.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_blue_over"));
        styleMulti.font = bmpFont;
        final TextButton tournamentButton = new TextButton(Tools.getString("tournaments").toUpperCase(), styleMulti);
        tournamentButton.padBottom(Tools.getScreenPixels(15));
        tournamentButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Tools.playGenericClick();
                // The flag is cleared and flushed before the tournament screen is pushed, so the
                // stored value is already persisted when the pushed screen is built.
                Preferences prefs = Tools.getPreferences();
                prefs.putBoolean("prefs_tourny_beta", false);
                prefs.flush();
                ScreenManager.getInstance().pushScreen(new MultiplayerTournamentScreen());
            }
        });

        TextButton.TextButtonStyle styleGreen = new TextButton.TextButtonStyle();
        styleGreen.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_purple"));
        styleGreen.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_purple_over"));
        styleGreen.font = bmpFont;
        final TextButton rankingButton = new TextButton(Tools.getString("rankings").toUpperCase(), styleGreen);
        rankingButton.padBottom(Tools.getScreenPixels(15));
        rankingButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Tools.playGenericClick();
                ScreenManager.getInstance().pushScreen(new MultiplayerRankingScreen());
            }
        });

        TextButton.TextButtonStyle styleFriends = new TextButton.TextButtonStyle();
        styleFriends.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_pink"));
        styleFriends.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_pink_over"));
        styleFriends.font = bmpFont;
        final TextButton friendsButton = new TextButton(Tools.getString("friends").toUpperCase(), styleFriends);
        friendsButton.padBottom(Tools.getScreenPixels(15));
        friendsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Tools.playGenericClick();
                // Guest logins never reach FriendsScreen; they get a notification instead.
                // mNotificationsBar is assigned at the end of the constructor, before any click
                // can arrive, so it is set by the time this runs.
                if(LoginMode.GUEST.equals(Tools.getLoginMode())){
                    mNotificationsBar.show(Tools.getString("friends_forbidden"));
                }else{
                    ScreenManager.getInstance().pushScreen(new FriendsScreen());
                }
            }
        });

        // Default row layout, with g standing for the Tools.getScreenPixels gap. With a 1920-wide
        // stage and 400-wide buttons, lobby sits at x 760 and fast at 760 - 400 - g30.
        // Tournament's left edge is center + half its own width + g30, which is 1160 + g30,
        // lobby's right edge plus the gap only when both widths match. The lower row starts
        // ranking at fast's horizontal center and ends friends at tournament's center.
        lobbyButton.setPosition(mStage.getWidth()/2 -  lobbyButton.getWidth()/2, Tools.getScreenPixels(300));
        fastButton.setPosition(lobbyButton.getX() - fastButton.getWidth() -  Tools.getScreenPixels(30), lobbyButton.getY());
        tournamentButton.setPosition(mStage.getWidth()/2 +  tournamentButton.getWidth()/2 + Tools.getScreenPixels(30), lobbyButton.getY());
        rankingButton.setPosition(fastButton.getX() + fastButton.getWidth()/2, lobbyButton.getY() - rankingButton.getHeight() - Tools.getScreenPixels(40));
        friendsButton.setPosition(tournamentButton.getX() - friendsButton.getWidth()/2, rankingButton.getY());

        // When "tourny_blocked" is true, the row layout is replaced by a two-column grid of four
        // buttons around the center, 60 gap units each side. The tournament button is still added
        // to the stage but hidden, so it neither draws nor receives clicks.
        Preferences prefs = Tools.getPreferences();
        if(prefs.getBoolean("tourny_blocked", false)){
            fastButton.setPosition(mStage.getWidth()/2 - fastButton.getWidth() - Tools.getScreenPixels(60), Tools.getScreenPixels(240));
            lobbyButton.setPosition(mStage.getWidth()/2 + Tools.getScreenPixels(60), fastButton.getY());

            rankingButton.setPosition(fastButton.getX(), fastButton.getY() - rankingButton.getHeight() - Tools.getScreenPixels(20));
            friendsButton.setPosition(lobbyButton.getX(), rankingButton.getY());
            tournamentButton.setVisible(false);
        }

        mStage.addActor(lobbyButton);
        mStage.addActor(fastButton);
        mStage.addActor(rankingButton);
        mStage.addActor(friendsButton);
        mStage.addActor(tournamentButton);

        // Three info panels follow. Each is a Group sized to its background image, so labels
        // placed in group coordinates line up with that image.
        BitmapFont bmpFontBurbank = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
        Label.LabelStyle lblStyle = new Label.LabelStyle(bmpFontBurbank, Color.WHITE);
        Image centerInfoImageTwo = new Image(AssetsHandler.getInstance().findRegion("multi_base-2"));
        Group gMiddle = new Group();
        gMiddle.setSize(centerInfoImageTwo.getWidth(), centerInfoImageTwo.getHeight());
        // The middle panel is centered horizontally and raised 147 scaled units above the vertical
        // center; the side panels are placed relative to it.
        gMiddle.setPosition(mStage.getWidth()/2 - centerInfoImageTwo.getWidth()/2,
                mStage.getHeight()/2 + Tools.getScreenPixels(147));

        Group gLeft = new Group();
        Image centerInfoImageOne = new Image(AssetsHandler.getInstance().findRegion("multi_base-1"));
        gLeft.setSize(centerInfoImageOne.getWidth(), centerInfoImageOne.getHeight());
        gLeft.setPosition(gMiddle.getX()-centerInfoImageOne.getWidth() - Tools.getScreenPixels(65),
                gMiddle.getY() - Tools.getScreenPixels(37));

        Group gRight = new Group();
        Image centerInfoImageThree = new Image(AssetsHandler.getInstance().findRegion("multi_base-3"));
        gRight.setSize(centerInfoImageThree.getWidth(), centerInfoImageThree.getHeight());
        gRight.setPosition(gMiddle.getX() + gRight.getWidth() + Tools.getScreenPixels(40),
                gMiddle.getY() - Tools.getScreenPixels(37));

        Label lobbyLabel = new Label(Tools.getString("in_lobby"), lblStyle);
        lobbyLabel.setFontScale(0.81f);
        lobbyLabel.setAlignment(Align.top);
        lobbyLabel.setWrap(true);
        // Both middle labels fill the whole panel; the title is top-aligned and the count
        // bottom-aligned, so they split the panel without overlapping. The count label is shifted
        // up 20 units, the title down 5.
        lobbyLabel.setBounds(0, -Tools.getScreenPixels(5), gMiddle.getWidth(), gMiddle.getHeight());

        BitmapFont bmpFontReg = AssetsHandler.getInstance().findBitmapFont("burbank");
        Label.LabelStyle lblStyleReg = new Label.LabelStyle(bmpFontReg, Color.WHITE);
        // "-" stays as the placeholder until a tag-list callback replaces it, and remains if the
        // Shot service is unavailable.
        mLabelLobbyDynamic = new Label("-", lblStyleReg);
        mLabelLobbyDynamic.setFontScale(0.81f);
        mLabelLobbyDynamic.setAlignment(Align.bottom);
        mLabelLobbyDynamic.setWrap(true);
        mLabelLobbyDynamic.setBounds(0, Tools.getScreenPixels(20), gMiddle.getWidth(), gMiddle.getHeight());

        // The image is added first so both labels draw over it.
        gMiddle.addActor(centerInfoImageTwo);
        gMiddle.addActor(lobbyLabel);
        gMiddle.addActor(mLabelLobbyDynamic);


        Label regLabel = new Label(Tools.getString("playing"), lblStyle);
        regLabel.setFontScale(0.81f);
        regLabel.setAlignment(Align.top);
        regLabel.setWrap(true);
        Group regLabelGroup = new Group();
        regLabelGroup.addActor(regLabel);
        // Rotation is applied to a wrapper Group rather than to the Label, so the label's own
        // bounds stay axis-aligned. The wrapper is turned 5 degrees, counterclockwise in scene2d,
        // around its default origin at 0,0.
        regLabelGroup.setRotation(5f);

        mLabelRegisteredDynamic = new Label("-", lblStyleReg);
        mLabelRegisteredDynamic.setFontScale(0.81f);
        mLabelRegisteredDynamic.setAlignment(Align.bottom);
        mLabelRegisteredDynamic.setWrap(true);
        mLabelRegisteredDynamic.setBounds(0, Tools.getScreenPixels(15), gLeft.getWidth(), gLeft.getHeight());

        Group regLabelDynGroup = new Group();
        regLabelDynGroup.addActor(mLabelRegisteredDynamic);
        regLabelDynGroup.setRotation(5f);

        gLeft.addActor(centerInfoImageOne);
        gLeft.addActor(regLabelGroup);
        gLeft.addActor(regLabelDynGroup);

        Label connLabel = new Label(Tools.getString("connected"), lblStyle);
        connLabel.setFontScale(0.81f);
        connLabel.setAlignment(Align.top);
        connLabel.setWrap(true);
        Group connLabelGroup = new Group();
        connLabelGroup.addActor(connLabel);
        // The right panel's labels tilt the other way, -5 degrees, mirroring the left panel.
        connLabelGroup.setRotation(-5f);

        // These bounds are set after the labels were wrapped, so they are in wrapper coordinates.
        // The left title drops 40 units, while the connected title keeps its top alignment at
        // offset 0.
        regLabel.setBounds(0, -Tools.getScreenPixels(40), gLeft.getWidth(), gLeft.getHeight());
        connLabel.setBounds(0, 0, gRight.getWidth(), gRight.getHeight());

        mLabelConnectedDynamic = new Label("-", lblStyleReg);
        mLabelConnectedDynamic.setFontScale(0.81f);
        mLabelConnectedDynamic.setAlignment(Align.bottom);
        mLabelConnectedDynamic.setWrap(true);
        mLabelConnectedDynamic.setBounds(0, Tools.getScreenPixels(60), gRight.getWidth(), gRight.getHeight());

        Group connLabelDynGroup = new Group();
        connLabelDynGroup.addActor(mLabelConnectedDynamic);
        connLabelDynGroup.setRotation(-5f);

        gRight.addActor(centerInfoImageThree);
        gRight.addActor(connLabelGroup);
        gRight.addActor(connLabelDynGroup);

        mStage.addActor(gMiddle);
        mStage.addActor(gLeft);
        mStage.addActor(gRight);


        Tools.addBackButton(mStage);

        mNotificationsBar = new NotificationsBar(mStage);

        // The modal is kept in a final field because keyUp checks and closes it on the back key.
        mGenericModal = new GenericModal(mStage);
    }


    /**
     * Requests each of the three tag lists and writes the size of the returned JSON object into
     * its label. The size is the number of entries, so an empty object shows 0. Playing feeds
     * mLabelRegisteredDynamic, the panel titled "playing". Callers check isShotAvailable; show
     * also does, after calling tagSet.
     */
    private void listenMessages(){
        if(JedisService.isShotAvailable()){
            JedisService.shot.tagList(Tag.Online, new Shot.Callback() {
                @Override
                public void call(JsonValue jsonValue) {
                    mLabelConnectedDynamic.setText(""+jsonValue.asObject().size());
                }
            });
            JedisService.shot.tagList(Tag.Lobby, new Shot.Callback() {
                @Override
                public void call(JsonValue jsonValue) {
                    mLabelLobbyDynamic.setText(""+jsonValue.asObject().size());
                }
            });
            JedisService.shot.tagList(Tag.Playing, new Shot.Callback() {
                @Override
                public void call(JsonValue jsonValue) {
                    mLabelRegisteredDynamic.setText(""+jsonValue.asObject().size());
                }
            });
        }
    }


    /**
     * Alternative count source that takes a Long[] of lobby, playing and connected counts in that
     * order from JedisService. mUpdating is true from the request until the callback runs. A
     * negative entry such as -1 skips that label and keeps its previous text, so one failed count
     * does not blank the others.
     */
    private void loadData(){
        mUpdating = true;
        JedisService.getMultiplayerMenuData(new Callback<Object>(){
            @Override
            public void onCallback(Object callbackValue) {
                mUpdating = false;
                Long[] vals = (Long[]) callbackValue;
                if(vals[0] > -1){
                    mLabelLobbyDynamic.setText(""+vals[0]);
                }
                if(vals[1] > -1){
                    mLabelRegisteredDynamic.setText(""+vals[1]);
                }
                if(vals[2] > -1){
                    mLabelConnectedDynamic.setText(""+vals[2]);
                }
            }
        });
    }


    @Override
    public void processNewScreen() {
    }

    @Override
    public void show() {
        // The stage comes first in the multiplexer, so buttons and actors consume touches before
        // this screen sees them. Key events the stage does not handle, such as BACK, fall through
        // to keyUp.
        Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));

        updateDenounces();

        super.show();

        // Without the Shot service the screen still shows, but the counts stay at "-" and no tags
        // are joined.
        if (!JedisService.isShotAvailable()) {
            return;
        }

        // The user is tagged Online before subscribing, which matches the three tags that hide
        // later leaves.
        JedisService.shot.tagSet(Tag.Online);

        listenMessages();
    }

    private void updateDenounces(){
        Profile.updateDenouncesFromRedis();
    }

    @Override
    public void hide() {
        // Leaves Online, Playing and Lobby in one call, undoing both the tagSet and the tag-list
        // subscriptions from show. It is guarded the same way, so hiding without Shot does nothing
        // beyond logging.
        LogUtil.i("hide multi menu");
        if (!JedisService.isShotAvailable()) {
            return;
        }
        JedisService.shot.tagListLeave(Tag.Online, Tag.Playing, Tag.Lobby);
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {

        // Only BACK is consumed, returning true so no later processor handles it. Any other key
        // returns false.
        boolean processed = false;

        switch(keycode) {
            case Input.Keys.BACK:
                processed = true;
                // An open modal takes priority: the first back press closes it and a second one
                // leaves the screen.
                if(mGenericModal.isShowing()){
                    mGenericModal.close();
                }else{
                    ScreenManager.getInstance().popScreen();
                }
                break;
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
    public void dispose() {
        // Only the stage is released here; the fonts and regions it uses come from AssetsHandler
        // and are not disposed by this screen.
        mStage.dispose();
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        // The color buffer is cleared after super.render and before the stage draws, so each frame
        // starts from a blank buffer for the stage's actors.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        mStage.act(delta);
        mStage.draw();

        // Notification checks get the frame delta after drawing, so anything they add to the stage
        // appears from the next frame.
        checkNotificactions(delta);
    }

    @Override
    public void showFriendRequest(Profile oppProfile) {
        // The friend-request modal is built on this screen's stage, with the screen passed along
        // for the helper to use.
        Tools.showFriendRequestModal(this, mStage, oppProfile);
    }

    @Override
    public void cancelFriendRequest(Profile profile) {
        Tools.cancelFriendRequest(mStage, profile);
    }
}
