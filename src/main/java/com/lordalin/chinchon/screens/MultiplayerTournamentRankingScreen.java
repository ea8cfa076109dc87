/*
 * Shows the tournament ranking: a vertically scrolling table of players on the left and, on the
 * right, a box with the local player's avatar, name, rank and points. show() installs input and
 * calls loadData, which sends two asynchronous JedisService requests. The ranking callback stores
 * the user list and posts setupRows to the render thread; the rank callback writes the player's
 * own rank and score into the box labels. Each row group queues its avatar for loading after
 * staying on screen for 50 act calls, and render drains that queue one item per half second.
 */
package com.lordalin.chinchon.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.chinchon.enums.Mode;
import com.lordalin.chinchon.model.FacebookData;
import com.lordalin.chinchon.model.Match;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.TournamentData;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.screens.modals.LoadingModal;
import com.lordalin.chinchon.screens.modals.UserInfoModal;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LocalCache;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.Tools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Tournament ranking screen.
 */
public class MultiplayerTournamentRankingScreen extends BaseScreen implements InputProcessor {

    /**
     * Built on the shared viewport from Tools and handed to the inherited stage field in the
     * constructor, so the base screen works on the same stage.
     */
    private Stage mStage = new Stage(Tools.getViewport());

    private Profile mProfile;

    /**
     * Replaced with a fresh list on every loadData call and again by the ranking callback, whose
     * list order becomes the displayed position order.
     */
    private ArrayList<User> mPlayers;

    private Group mGroupUserInfoBox;
    private Image mImageAvatar;
    private Label mEloLabelDyn;
    private Label.LabelStyle mLblStyleTable;
    /**
     * Set to -1 before each request; the rank callback then stores the service's value plus one,
     * so a zero-based rank of 0 is shown as "#1".
     */
    private Long mUserRank;
    /**
     * Score from the rank callback, clamped to zero before display.
     */
    private double mPts;
    private Label mRankingLabel;
    private ImageButton mBackButton;
    private Table mTable;

    /**
     * A new modal is created on each row click; keyUp checks it for null because no row may have
     * been clicked yet.
     */
    private UserInfoModal mUserInfoModal;

    /**
     * Filled by the row groups' act calls, drained by processFacebookImages and emptied at the
     * start of each loadData.
     */
    private Queue<FacebookData> facebookQueue;
    /**
     * Time gathered since the last queued avatar load; see processFacebookImages.
     */
    private float deltaSum;

    private LoadingModal mLoadingModal;


    public MultiplayerTournamentRankingScreen() {
        stage = mStage;

        mProfile = Profile.getProfile();

        Tools.addMenuBackground(mStage);
        Group header = Tools.addHeader(mStage, Tools.getString("rankings"));
        // Places the header 100 scaled pixels from the right edge of the stage.
        header.setX(mStage.getWidth() - header.getWidth() - Tools.getScreenPixels(100f));

        BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank");

        facebookQueue = new LinkedList<FacebookData>();

        Image imageBox = new Image(AssetsHandler.getInstance().findRegion("ranking_base_user"));
        mGroupUserInfoBox = new Group();
        mGroupUserInfoBox.setWidth(imageBox.getWidth());
        mGroupUserInfoBox.setHeight(imageBox.getHeight());
        // Puts the info box 200 scaled pixels from the right edge, vertically centred and raised
        // by 30 scaled pixels.
        mGroupUserInfoBox.setPosition(
                mStage.getWidth() - mGroupUserInfoBox.getWidth() - Tools.getScreenPixels(200f),
                mStage.getHeight() / 2 - mGroupUserInfoBox.getHeight() / 2 + Tools.getScreenPixels(30f));

        mImageAvatar = new Image(Tools.getAvatarRegion(mProfile));
        mImageAvatar.setHeight(Tools.getScreenPixels(270f));
        mImageAvatar.setWidth(Tools.getScreenPixels(270f));
        // Centres the 270-pixel avatar horizontally and places it 15 scaled pixels below the top
        // of the box.
        mImageAvatar.setPosition(
                mGroupUserInfoBox.getWidth() / 2 - mImageAvatar.getWidth() / 2,
                mGroupUserInfoBox.getHeight() - mImageAvatar.getHeight() - Tools.getScreenPixels(15f));
        // For players with a Facebook link, the default avatar region is replaced by a fixed-size
        // Facebook image looked up through the shared image cache.
        if (mProfile.hasFacebook()) {
            Tools.loadFixedSizeFacebookImage(mProfile, mImageAvatar, LocalCache.imagesCache);
        }

        // Labels
        Label.LabelStyle lblStyleDynamic = new Label.LabelStyle(bmpFont, Color.WHITE);
        BitmapFont bmpFontChat = AssetsHandler.getInstance().findBitmapFont("burbank_chat");
        // Kept in a field because every table row's name and score labels use this style.
        mLblStyleTable = new Label.LabelStyle(bmpFontChat, Color.WHITE);

        Label labelName = new Label(mProfile.name, lblStyleDynamic);
        labelName.setEllipsis(true);
        labelName.setAlignment(Align.center);
        // The name label spans the box width less 10 pixels on each side and is shifted 25 pixels
        // down, so its centred text sits below the avatar.
        labelName
                .setBounds(Tools.getScreenPixels(10f), Tools.getScreenPixels(-25f),
                        mGroupUserInfoBox.getWidth() - Tools.getScreenPixels(20f),
                        mGroupUserInfoBox.getHeight());

        mRankingLabel = new Label("-", lblStyleDynamic);
        mRankingLabel.setWrap(true);
        mRankingLabel.setAlignment(Align.center);
        mRankingLabel.setBounds(0, -Tools.getScreenPixels(115f), mGroupUserInfoBox.getWidth(), mGroupUserInfoBox.getHeight());

        mEloLabelDyn = new Label("-", lblStyleDynamic);
        mEloLabelDyn.setWrap(true);
        mEloLabelDyn.setAlignment(Align.bottom, Align.center);
        mEloLabelDyn.setBounds(0, Tools.getScreenPixels(35f), mGroupUserInfoBox.getWidth(), mGroupUserInfoBox.getHeight());

        // The avatar is added before the frame image, so the frame is drawn on top of it; the
        // labels are added last so they are drawn above both.
        mGroupUserInfoBox.addActor(mImageAvatar);
        mGroupUserInfoBox.addActor(imageBox);
        mGroupUserInfoBox.addActor(labelName);
        mGroupUserInfoBox.addActor(mEloLabelDyn);
        mGroupUserInfoBox.addActor(mRankingLabel);

        mStage.addActor(mGroupUserInfoBox);

        mBackButton = Tools.addBackButton(mStage);

        // Table
        mTable = new Table();
        ScrollPane scrollPane = new ScrollPane(mTable, Tools.getScrollPane());
        // Horizontal scrolling is off, so only vertical dragging moves the rows.
        scrollPane.setScrollingDisabled(true, false);
        // By default the pane covers the left half of the stage plus 320 scaled pixels, leaving
        // the right side for the info box.
        scrollPane.setBounds(0, 0,
                mStage.getWidth() / 2 + Tools.getScreenPixels(320f), mStage.getHeight());

        // When the aspect ratio is not kept, the pane widens to the full stage and the box and
        // header move right, with the header scaled to 80%.
        if (!Tools.keepAspectRatio()) {
            scrollPane.setWidth(mStage.getWidth());
            mGroupUserInfoBox.setX(mGroupUserInfoBox.getX() + Tools.getScreenPixels(80f));
            header.setX(header.getX() + Tools.getScreenPixels(140f));
            header.setScale(0.8f);
        }

        mStage.addActor(scrollPane);

        mLoadingModal = new LoadingModal(mStage);
    }

    /**
     * Setup all rows of the table.
     */
    private void setupRows() {
        // reset removes earlier rows and padding, so a second load rebuilds the table instead of
        // appending to it.
        mTable.reset();
        mTable.align(Align.topLeft);
        mTable.padLeft(Tools.getScreenPixels(80f));
        mTable.padTop(Tools.getScreenPixels(30f));

        BitmapFont bmpFontBold = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
        Label.LabelStyle styleBold = new Label.LabelStyle(bmpFontBold, Color.WHITE);

        // Counts rows that reach the position label, so the first listed user shows "1".
        int i = 0;
        for (final User user : mPlayers) {
            try {
                String backgroundBar = null;

                // The user's gender picks a pink or light-blue bar and a matching frame.
                if (user.profile.isFemale()) {
                    backgroundBar = "grid_base_main_pink";
                } else {
                    backgroundBar = "grid_base_main_light_blue";
                }

                // The second drawable is the "_over" variant of the same bar, used as the button's
                // pressed image.
                ImageButton imageRow = new ImageButton(
                        new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(backgroundBar)),
                        new TextureRegionDrawable(
                                AssetsHandler.getInstance().findRegion(backgroundBar + "_over")));
                Image imagePos = new Image(AssetsHandler.getInstance().findRegion("grid_base_position"));
                // The bar starts 33 scaled pixels to the right of the position badge.
                imageRow.setPosition(imagePos.getX() + imagePos.getWidth() + Tools.getScreenPixels(33f), 0);
                String s = user.profile.isFemale() ? "pink_stroke" : "light_blue_stroke";
                Image imageFrame = new Image(AssetsHandler.getInstance().findRegion(s));
                // The frame straddles the right end of the position badge and is centred
                // vertically on the bar.
                imageFrame.setPosition(imagePos.getX() + imagePos.getWidth() - Tools.getScreenPixels(38f), imageRow.getHeight() / 2
                        - imageFrame.getHeight() / 2);

                TextureRegion tr = Tools.getAvatarRegion(user.profile);

                final Image image = new Image(tr);
                image.setSize(Tools.getScreenPixels(110f), Tools.getScreenPixels(110f));
                // Centres the 110-pixel avatar inside the frame, lowered by one scaled pixel.
                image.setPosition(imageFrame.getX() + imageFrame.getWidth() / 2 - image.getWidth() / 2,
                        imageFrame.getY() + imageFrame.getHeight() / 2 - image.getHeight() / 2
                                - Tools.getScreenPixels(1f));
                // One listener serves both the frame and the bar; the avatar, cup and labels are
                // made untouchable below, so a click on them reaches the bar underneath.
                ClickListener listener = new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        LogUtil.i("Clicked user: " + user.profile.emailId);

                        mUserInfoModal = new UserInfoModal(mStage);
                        Match match = new Match();
                        match.mode = Mode.TOURNAMENT;
                        mUserInfoModal.match = match;

                        mLoadingModal.show(Tools.getString("loading"));

                        // Fetch main data
                        JedisService.getTournament(Tools.getTournamentString() + user.profile.emailId, new Callback<TournamentData>() {
                            @Override
                            public void onCallback(final TournamentData pTournamentData) {
                                mLoadingModal.close();
                                if (pTournamentData != null) {
                                    // The modal is filled and shown through postRunnable so the
                                    // scene graph is changed on the render thread.
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            mUserInfoModal.tournament = pTournamentData;
                                            mUserInfoModal.show(user.profile, Tools.getString("ok").toUpperCase());
                                        }
                                    });
                                }
                            }
                        });
                    }
                };
                imageFrame.addListener(listener);
                imageRow.addListener(listener);

                Label labelName = new Label(user.profile.getName(), mLblStyleTable);
                labelName.setFontScale(1.2f);
                labelName.setAlignment(Align.left);
                labelName.setBounds(imageRow.getX() + Tools.getScreenPixels(90f), Tools.getScreenPixels(00f), imageRow.getWidth()
                        - Tools.getScreenPixels(250f), imageRow.getHeight());
                labelName.setEllipsis(true);

                // Pre-increment makes positions start at 1.
                Label labelPosition = new Label(String.valueOf(++i), styleBold);
                labelPosition.setAlignment(Align.center);
                labelPosition.setBounds(-Tools.getScreenPixels(10f), 0, imagePos.getWidth(), imagePos.getHeight());
                labelPosition.setWrap(true);
                labelPosition.setFontScale(1.4f);

                Label labelElo = new Label("" + user.tournyRank, mLblStyleTable);
                // Width is read before the bounds change and is later used to move the cup left of
                // the score text.
                float width = labelElo.getWidth();
                labelElo.setAlignment(Align.right);
                labelElo.setBounds(imageRow.getX() - Tools.getScreenPixels(40f), 0,
                        imageRow.getWidth(), imageRow.getHeight());
                labelElo.setWrap(true);

                float scaleCup = 0.4f;
                Image imageCup = new Image(AssetsHandler.getInstance().findRegion("champion"));
                imageCup.setScale(scaleCup);
                // The cup's size is multiplied by its 0.4 scale because setScale changes how it is
                // drawn but not getWidth or getHeight. It sits at the bar width minus the scaled
                // cup width plus 170 scaled pixels, minus the score text width.
                imageCup.setPosition(imageRow.getWidth() - imageCup.getWidth() * scaleCup
                        + Tools.getScreenPixels(170f) - width, imageRow.getHeight()
                        / 2 - imageCup.getHeight() * scaleCup / 2);

                image.setTouchable(Touchable.disabled);
                imageCup.setTouchable(Touchable.disabled);
                labelName.setTouchable(Touchable.disabled);
                labelElo.setTouchable(Touchable.disabled);
                labelPosition.setTouchable(Touchable.disabled);

                // Row group that handles lazy avatar loading on its own. The counter only rises
                // while the row is on screen and never resets, so a row is queued once, after 50
                // visible act calls in total. A cached image is applied once, whether the image
                // was cached earlier or by the queue.
                Group g = new Group() {
                    private int counter;
                    private boolean updated;
                    private boolean cached;

                    @Override
                    public void act(float delta) {
                        super.act(delta);

                        FacebookData data = (FacebookData) getUserObject();
                        float xPoint = getWidth() / 2;
                        // The check point is half the group's width and its vertical centre offset
                        // by the table's y, so it follows the table as the pane scrolls.
                        float yPoint = getParent().getY() + getY() + getHeight() / 2;

                        boolean onScreen = getStage().getCamera().frustum.pointInFrustum(xPoint, yPoint, 0);

                        try {
                            // The updated flag makes sure each row is added to the queue at most
                            // once.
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

                        } catch (Exception ex) {
                            LogUtil.e(ex);
                        }
                    }
                };

                FacebookData data = new FacebookData(user, image);
                // The group's act reads this user object to find the user and avatar image for
                // that row.
                g.setUserObject(data);
                g.setHeight(image.getHeight());

                g.addActor(imageRow);
                g.addActor(imagePos);
                g.addActor(image);
                g.addActor(imageFrame);
                g.addActor(labelPosition);
                g.addActor(labelName);
                g.addActor(labelElo);
                g.addActor(imageCup);
                g.setBounds(0, 0, imageRow.getWidth(), imageFrame.getHeight());

                // Each group sits alone in a table row with 20 scaled pixels below it.
                mTable.add(g).padBottom(Tools.getScreenPixels(20f));
                mTable.padBottom(Tools.getScreenPixels(30f));

                mTable.row();
            } catch (Exception ex) {
                LogUtil.e(ex);
            }
        }

        // The scroll pane was added to the stage after the back button, so the button is brought
        // to the front to stay drawn above it and receive touches.
        mBackButton.toFront();
    }

    /**
     * Load one queued Facebook avatar every half second.
     */
    private void processFacebookImages(float delta) {
        // Called once per frame. Each call either adds delta or, once half a second has built up,
        // resets the sum and loads one queued avatar. At 60 frames per second that is about one
        // load every 31 frames.
        if (deltaSum >= 0.5f) {
            deltaSum = 0.0f;

            try {
                // poll removes the item before loading, so an item whose load throws is not
                // retried.
                FacebookData data = facebookQueue.poll();

                if (data != null) {
                    Tools.loadFacebookImage(data.user.profile.facebookId, data.image, LocalCache.imagesCache);
                }
            } catch (Exception ex) {
            }
        } else {
            deltaSum += delta;
        }
    }

    /**
     * Fetch the tournament ranking and the user's own rank.
     */
    private void loadData() {
        // Old rows stay in the table until the ranking callback runs setupRows.
        facebookQueue.clear();
        mPlayers = new ArrayList<User>();
        mUserRank = -1L;

        try {
            mLoadingModal.show(Tools.getString("loading"));

            // Fetch main data
            JedisService.getRanking(Tools.getTournamentRankingString(), new Callback<Object>() {
                @Override
                public void onCallback(final Object pCallbackValue) {
                    mPlayers = (ArrayList<User>) pCallbackValue;

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            setupRows();
                            mLoadingModal.close();
                        }
                    });
                }
            });

            // Fetch user rank data
            JedisService.getRanks(Tools.getTournamentRankingString(), mProfile.emailId, new Callback<Object>() {
                @Override
                public void onCallback(Object pCallbackValue) {
                    Object[] vals = (Object[]) pCallbackValue;
                    LogUtil.i(vals);

                    mUserRank = (Long) vals[0];
                    mUserRank++;
                    mPts = (Double) vals[1];

                    if (mUserRank > -1) {
                        mRankingLabel.setText("#" + String.valueOf(mUserRank));
                    } else {
                        mRankingLabel.setText("-");
                    }
                    if (mPts < 0) {
                        mPts = 0;
                    }
                    mEloLabelDyn.setText(String.valueOf((int) mPts));
                }
            });
        } catch (Exception ex) {
            LogUtil.e(ex);
        }
    }

    /**
     * Get a list of mock data.
     * 
     * @return sixteen empty users
     */
    protected ArrayList<User> getMockPlayers() {
        // Builds sixteen separate default-constructed User instances.
        ArrayList<User> users = new ArrayList<User>();
        users.add(new User());
        users.add(new User());
        users.add(new User());
        users.add(new User());
        users.add(new User());
        users.add(new User());
        users.add(new User());
        users.add(new User());
        users.add(new User());
        users.add(new User());
        users.add(new User());
        users.add(new User());
        users.add(new User());
        users.add(new User());
        users.add(new User());
        users.add(new User());

        return users;
    }

    @Override
    public void render(float delta) {
        // Each frame clears the screen, runs the stage's act calls (where rows queue their
        // avatars), draws the stage, then loads queued avatars and checks notifications before the
        // base render.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        mStage.act(delta);
        mStage.draw();

        processFacebookImages(delta);

        // Process notifications
        checkNotificactions(delta);

        super.render(delta);
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
        // The stage comes first in the multiplexer so UI widgets get events before this screen's
        // key handling.
        Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));

        // Data is fetched again each time the screen is shown, which clears the avatar queue and
        // rebuilds the rows.
        loadData();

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
    }

    @Override
    public void dispose() {
        // Only the stage is disposed here.
        mStage.dispose();
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        boolean handled = false;
        // The back key closes one layer per press, in this order: the named friend-request modal,
        // the Facebook view of the user modal, the user modal, and then the screen itself.
        if (keycode == Input.Keys.BACK) {
            // check if any modal is open and close it if necessary
            Actor requestModal = mStage.getRoot().findActor("friend_request_modal");
            if (requestModal != null && requestModal.isVisible()) {
                requestModal.setVisible(false);
            } else if (mUserInfoModal != null && mUserInfoModal.isFbShowing()) {
                mUserInfoModal.closeFb();
            } else if (mUserInfoModal != null && mUserInfoModal.isShowing()) {
                mUserInfoModal.close();
            } else {
                ScreenManager.getInstance().popScreen();
            }
            // Only the back key is reported as handled; every other key passes on.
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
        // Touch and mouse methods return false so the stage, which comes first in the multiplexer,
        // handles pointer input.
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
        // Passes this screen and its stage so the modal is added to the stage this screen draws.
        Tools.showFriendRequestModal(this, mStage, oppProfile);
    }

    @Override
    public void processNewScreen() {
    }

    @Override
    public void cancelFriendRequest(Profile profile) {
        // Removes the friend-request UI for the given profile from this screen's stage.
        Tools.cancelFriendRequest(mStage, profile);
    }
}
