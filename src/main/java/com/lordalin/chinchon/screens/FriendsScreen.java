/*
 * A libGDX screen that lists the player's friends, searches for new ones by email, and lets the
 * player challenge, invite or remove them. The constructor builds the search bar, scroll table and
 * modals, then calls loadFriends, which fetches friends through JedisService and, on
 * Facebook-enabled or desktop builds, adds Facebook friends and invitable friends before
 * updateView sorts them and posts the row building to the render thread. Online and playing states
 * arrive through Shot tag lists and recolour each avatar frame. Each render polls the player's
 * message queue about every two seconds and loads one queued avatar image about every half second.
 * The challenge flow shares mSelectedUser and mSentNotification between the click handlers, the
 * waiting modal callbacks and processMessage.
 */
package com.lordalin.chinchon.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.lordalin.chinchon.enums.GameStatus;
import com.lordalin.chinchon.enums.MessageType;
import com.lordalin.chinchon.enums.Tag;
import com.lordalin.chinchon.model.FacebookData;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.model.WebData;
import com.lordalin.chinchon.screens.modals.GenericModal;
import com.lordalin.chinchon.screens.modals.LoadingModal;
import com.lordalin.chinchon.screens.modals.NotificationsBar;
import com.lordalin.chinchon.screens.modals.UserInfoModal;
import com.lordalin.chinchon.screens.modals.WaitingModal;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.JSONUtils;
import com.lordalin.chinchon.utils.LocalCache;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.Tools;
import com.lordalin.shot.Shot;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonObject.Member;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Also implements InputProcessor so show() can place it behind the stage in an InputMultiplexer;
 * of the input methods, only keyUp does any work, for the back key.
 */
public class FriendsScreen extends BaseScreen implements InputProcessor {

    /**
     * Built at field initialisation with the shared viewport, so it already exists when the
     * constructor hands it to the inherited stage field.
     */
    private Stage mStage = new Stage(Tools.getViewport());
    private BitmapFont bmpFontBold;
    private Group mHeader;
    private BitmapFont mBmpBurbank;
    private LabelStyle mLblStyleTable;
    private Table mTable;
    private GenericModal mGenericModal;
    private NotificationsBar mNotificationsBar;
    private LoadingModal mLoadingModal;
    private Profile mProfile;
    private UserInfoModal mUserInfoModal;
    private ImageButton mBackButton;
    private WaitingModal mWaitingModal;
    /**
     * The friend being challenged. It is set before sendNotificationRequest or sendMatchRequest
     * runs, and is then read by the waiting modal callbacks, closeWaitingModal and
     * sendClosureNotification, so it must be non-null by the time any of these run.
     */
    private User mSelectedUser;
    /**
     * True only while a push notification is outstanding because the target was not in
     * new_connected. The cancel and timeout callbacks read it to decide whether to send the
     * closing notification, and then reset it.
     */
    private boolean mSentNotification;
    private TextField mTextFieldSearch;
    private TextButton searchButton;
    private Label mHintLabel;
    /**
     * Filled by the doSearch callback and read by addFriend, so addFriend relies on a successful
     * search having run first.
     */
    private User mSearchedUser;
    /**
     * Rows are drawn from this list. It holds the server friends first, followed by any Facebook
     * friends, which are marked facebookFriend. It is cleared at the start of every loadFriends
     * call.
     */
    protected ArrayList<User> mUsers;
    /**
     * Rows add their FacebookData here after staying on screen long enough, and
     * processFacebookImages removes one entry per tick, so avatars load gradually rather than all
     * at once.
     */
    private Queue<FacebookData> facebookQueue;
    /**
     * Invitable Facebook friends, drawn as invite rows below the divisor.
     * loadNonInvitedFacebookFriends replaces the whole list.
     */
    private ArrayList<User> mFacebookFriends;
    /**
     * Seconds accumulated toward the next avatar load; it is reset to zero once it reaches 0.5.
     */
    private float deltaSum;
    /**
     * Seconds accumulated toward the next message poll; it is reset to zero once it reaches 2.
     */
    private float deltaSumMessages;
    /**
     * Set once the first list has been drawn, so that later show() calls subscribe to the tag
     * lists again after hide() left them.
     */
    private boolean mFriendsLoaded;

    public FriendsScreen() {
        // Shares this screen's stage with the inherited BaseScreen field.
        stage = mStage;

        mProfile = Profile.getProfile();
        mUsers = new ArrayList<User>();
        facebookQueue = new LinkedList<FacebookData>();
        mFacebookFriends = new ArrayList<>();
        bmpFontBold = AssetsHandler.getInstance().findBitmapFont("burbank_bold");

        Tools.addMenuBackground(mStage);

        mHeader = Tools.addHeader(mStage, Tools.getString("friends"));

        mBmpBurbank = AssetsHandler.getInstance().findBitmapFont("burbank");
        BitmapFont mBmpFontChat = AssetsHandler.getInstance().findBitmapFont("burbank_chat");
        mLblStyleTable = new LabelStyle(mBmpFontChat, Color.WHITE);

        // Must run before the next line, because it creates searchButton, whose Y position sets
        // the pane height.
        addTopBar();

        // The pane starts at y = 0 and ends 30 scaled pixels below the search button, so the list
        // fills the space under the top bar.
        float finalPaneY = searchButton.getY() - Tools.getScreenPixels(30);
        //MATCH LIST TABLE
        mTable = new Table();
        ScrollPane panel = null;
        // Low-density screens get an unstyled ScrollPane; other screens get the shared style from
        // Tools.
        if (Tools.isLowDensity()) {
            panel = new ScrollPane(mTable);
        } else {
            panel = new ScrollPane(mTable, Tools.getScrollPane());
        }
        // Vertical scrolling only; rows never scroll sideways.
        panel.setScrollingDisabled(true, false);
        panel.setBounds(0, 0, //X, Y
                mStage.getWidth(), finalPaneY);//Width, Height
        mStage.addActor(panel);


        ScreenManager.getPlatformUtils().init();

        mGenericModal = new GenericModal(mStage);

        mNotificationsBar = new NotificationsBar(mStage);

        mLoadingModal = new LoadingModal(mStage);

        mUserInfoModal = new UserInfoModal(mStage);

        mBackButton = Tools.addBackButton(mStage);

        mWaitingModal = new WaitingModal(mStage);
        // Runs when the player cancels the wait. closeWaitingModal() pushes FRIEND_CANCELLED to
        // the friend's queue and closes the modal; if a push notification went out, a closing
        // notification follows, and the flag ends up false in both cases.
        mWaitingModal.closeCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                closeWaitingModal();
                if (mSentNotification) {
                    sendClosureNotification();
                }
                mSentNotification = false;
            }
        };
        // Runs when the waiting modal completes without an answer. It cancels the request the same
        // way as closing does, and also tells the player that the friend did not answer in time.
        mWaitingModal.completeCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                closeWaitingModal();
                LogUtil.i("TIME IS OVER FOR WAITING");
                mNotificationsBar.show(Tools.getString("opponent_no_answer_in_time", mSelectedUser.profile.getFirstName()));
                if (mSentNotification) {
                    sendClosureNotification();
                }
                mSentNotification = false;
            }
        };


        //LOAD
        loadFriends();

    }

    /**
     * Listen for online and playing users through the Shot tag lists and update the states of the friends accordingly.
     */
    @SuppressWarnings("Convert2Lambda")
    private void listenMessages() {
        LogUtil.i("FriendsScreen: listenMessages()");
        // Each callback receives a JSON object whose member names are the online emails. Every
        // user is first reset to disconnected and then marked connected on an exact,
        // case-sensitive email match; for example, with friends a and b and online names {b}, a
        // ends up false and b true.
        JedisService.shot.tagList(Tag.Online, new Shot.Callback() {
            @Override
            public void call(JsonValue jsonValue) {
                JsonObject obj = jsonValue.asObject();
                Iterator<Member> it = obj.iterator();
                ArrayList<String> emails = new ArrayList<>();
                while (it.hasNext()) {
                    Member mem = it.next();
                    String email = mem.getName();
                    emails.add(email);
                }
                //Reset the previous states
                for (User user : mUsers)
                    user.connected = false;

                //Set the data
                for (User user : mUsers) {
                    for (String email : emails) {
                        if (user.profile.emailId.equals(email)) user.connected = true;
                    }
                }
                // The refresh is posted to the render thread by updateStatesView itself.
                updateStatesView();
            }
        });

        // Same for the users who are currently playing
        JedisService.shot.tagList(Tag.Playing, new Shot.Callback() {
            @SuppressWarnings("Convert2Lambda")
            @Override
            public void call(JsonValue jsonValue) {
                JsonObject obj = jsonValue.asObject();
                Iterator<Member> it = obj.iterator();
                ArrayList<String> emails = new ArrayList<>();
                while (it.hasNext()) {
                    Member mem = it.next();
                    String email = mem.getName();
                    emails.add(email);
                }
                //Reset the previous states
                for (User user : mUsers)
                    user.playing = false;

                //Set the data
                for (User user : mUsers) {
                    for (String email : emails) {
                        if (user.profile.emailId.equals(email))
                            user.playing = true;
                    }
                }
                updateStatesView();
            }
        });

    }

    /**
     * Add the top bar, which contains the search user
     */
    private void addTopBar() {
        BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank_chat");

        TextureAtlas.AtlasRegion region = AssetsHandler.getInstance().findRegion("input_chat");
        float scale = 1f;
        Image inputImage = new Image(region);
        inputImage.setScaleX(scale);
        // The input background is first centred horizontally and then moved 205 scaled pixels
        // left, so the search button fits to its right; it sits 45 scaled pixels below the header.
        inputImage.setPosition(
                mStage.getWidth() / 2 - inputImage.getWidth() * scale / 2 - Tools.getScreenPixels(205),
                mHeader.getY() - inputImage.getHeight() - Tools.getScreenPixels(45)
        );

        // TextFieldStyle
        TextFieldStyle styleTextField = new TextFieldStyle();
        styleTextField.font = bmpFont;
        styleTextField.fontColor = new Color(251 / 255f, 177 / 255f, 28 / 255f, 1);
        styleTextField.cursor = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("cursor"));

        ScreenManager.getPlatformUtils().init();

        // Only the width uses the scale factor. The text field is 70 scaled pixels narrower than
        // the input image and offset 35 to the right, so it stays inside the image frame.
        float width = region.getRegionWidth() * scale;
        float height = region.getRegionHeight();

        LabelStyle lblStyle = new LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_bold"), new Color(237 / 255f, 178 / 255f, 134 / 255f, 1f));
        // Serves as a placeholder. It is hidden when the field is clicked and shown again whenever
        // the field is cleared by a search outcome or the back key.
        mHintLabel = new Label(Tools.getString("type_email"), lblStyle);
        mHintLabel.setAlignment(Align.left, Align.left);
        mHintLabel.setBounds(
                inputImage.getX() + Tools.getScreenPixels(30),
                inputImage.getY(),
                inputImage.getWidth() * scale - Tools.getScreenPixels(30),
                inputImage.getHeight());
        mHintLabel.setEllipsis(true);


        mTextFieldSearch = new TextField("", styleTextField);
        mTextFieldSearch.setName("search");
        mTextFieldSearch.setWidth(width - Tools.getScreenPixels(70));
        mTextFieldSearch.setHeight(height);
        mTextFieldSearch.setMaxLength(100);
        mTextFieldSearch.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                mHintLabel.setVisible(false);
            }
        });
        mTextFieldSearch.setPosition(inputImage.getX() + Tools.getScreenPixels(35),
                inputImage.getY());

        // Enter is detected in two ways. A newline or carriage-return character sets the platform
        // enter flag, which triggers a search on Android and iOS, and a physically held ENTER key
        // triggers a search on any platform.
        mTextFieldSearch.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char key) {
                if (key == '\n' || key == '\r') {
                    ScreenManager.getPlatformUtils().setKeyEnterPressed(true);
                } else {
                    ScreenManager.getPlatformUtils().setKeyEnterPressed(false);
                }

                if (ScreenManager.getPlatformUtils().isKeyEnterPressed() && (Tools.isAndroid() || Tools.isIOS())) {
                    doSearch(textField.getText());
                    ScreenManager.getPlatformUtils().init();
                }

                if (Gdx.input.isKeyPressed(Keys.ENTER)) {//Capture the enter key
                    doSearch(textField.getText());
                }
            }
        });

        TextButtonStyle style = new TextButtonStyle();
        style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive"));
        style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive_over"));
        style.font = bmpFontBold;
        // Reads the field's current text at click time, so it searches with the same input path as
        // the enter key.
        searchButton = new TextButton(Tools.getString("search").toUpperCase(), style);
        searchButton.padBottom(Tools.getScreenPixels(15));
        searchButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Tools.playMenuClick();
                String email = mTextFieldSearch.getText();
                doSearch(email);
            }
        });
        // Placed 30 scaled pixels to the right of the input image and centred vertically on it,
        // minus 6 scaled pixels.
        searchButton.setPosition(
                inputImage.getX() + inputImage.getWidth() * scale + Tools.getScreenPixels(30),
                inputImage.getY() + inputImage.getHeight() / 2 - searchButton.getHeight() / 2 - Tools.getScreenPixels(6));

        // Actors added later draw on top, so the text field covers the hint label, which in turn
        // covers the input image.
        mStage.addActor(inputImage);
        mStage.addActor(mHintLabel);
        mStage.addActor(mTextFieldSearch);
        mStage.addActor(searchButton);
    }

    /**
     * Load friends using the ordered redis method
     */
    @SuppressWarnings("Convert2Lambda")
    protected void loadFriends() {
        // The modal stays open through every asynchronous step and is closed in the runnable that
        // updateView posts.
        mLoadingModal.show(Tools.getString("loading"));
        // Cleared before the fetch so that a reload after addFriend or removeFriend does not
        // duplicate rows.
        mUsers.clear();
        LogUtil.i("Loading friends...");
        // Friends are stored under the key "friends_" followed by the player's email, and the
        // result arrives as an ArrayList of User.
        JedisService.getOrderedFriends("friends_" + mProfile.emailId, new Callback<Object>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onCallback(Object pCallbackValue) {
                ArrayList<User> array = (ArrayList<User>) pCallbackValue;
                mUsers.addAll(array);
                // Without Facebook on a non-desktop build, only server friends are shown.
                // Otherwise, Facebook friends who use the app are marked facebookFriend (which
                // hides their delete button), sorted by User's natural order and appended; a null
                // result adds nothing. The invitable friends are then loaded, and the view is
                // updated only after that.
                if (!mProfile.hasFacebook() && !Tools.isDesktop()) {
                    updateView();
                } else {
                    Callback<Object> finalCallback = new Callback<Object>() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onCallback(Object pCallbackValue) {
                            if (pCallbackValue != null) {
                                ArrayList<User> allFbFriends = (ArrayList<User>) pCallbackValue;
                                for (User user : allFbFriends) {
                                    user.facebookFriend = true;
                                }
                                Collections.sort(allFbFriends);
                                mUsers.addAll(allFbFriends);
                            }

                            loadNonInvitedFacebookFriends(new Callback<Object>() {
                                @Override
                                public void onCallback(Object pCallbackValue) {
                                    updateView();
                                }
                            });
                        }
                    };
                    Tools.getFacebookFriends(finalCallback);
                }

            }
        });
    }

    /**
     * Check states of all friends. If the callback is retrieved, will call to updateStatesView(), which paints the respective frames on players according to their states
     */
    private void updateStates() {
        // With no friends there is nothing to query. Only the second request, for "playing", has a
        // callback, and that callback is what triggers the frame refresh.
        if (mUsers.isEmpty()) return;
        JedisService.updateUsersState(mUsers, "new_connected", null);
        JedisService.updateUsersState(mUsers, "playing", new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                updateStatesView();
            }
        });
    }

    /**
     * Set the states according to users (or friends) connected and playing.
     */
    private void updateStatesView() {
        // The frames are changed inside a posted runnable, so the actor updates happen on the
        // render thread between frames.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (User user : mUsers) {
                    // Rows are found by the name "row_" plus the email. Invite rows have no name,
                    // so they are never recoloured.
                    Group row = (Group) mTable.findActor("row_" + user.profile.emailId);
                    // A missing row or frame returns from the whole pass, so any users after it in
                    // mUsers keep their previous frame until the next update.
                    if (row == null) return;
                    Image image = (Image) row.findActor("image_frame");
                    if (image == null) return;
                    String frameName;
                    // Red means playing, green means connected and grey means neither, matching
                    // the choice made in addMatchRow.
                    if (user.playing) {
                        frameName = "frame_red";
                    } else if (user.connected) {
                        frameName = "frame_green";
                    } else {
                        frameName = "frame_grey";
                    }
                    image.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(frameName)));
                }
            }
        });
    }

    /**
     * Commit update view
     */
    @SuppressWarnings("Convert2Lambda")
    protected void updateView() {
        // Sorts by status. Any exception thrown while sorting is ignored, and the view is drawn
        // from the list as it stands.
        Comparator<User> cp = User.getComparator(User.SortParameter.STATUS);
        try {
            Collections.sort(mUsers, cp);
        } catch (Exception ex) {
        }

        // Building the rows, subscribing to the tag lists, setting the loaded flag and closing the
        // loading modal all happen together on the render thread, after the data is complete.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("Done! Updating view now...");
                doUpdateView();
                listenMessages();
                mFriendsLoaded = true;
                mLoadingModal.close();
            }
        });
    }

    /**
     * This method clean any possible view on the UI and proceeds to paint creating friend rows.
     */
    protected void doUpdateView() {
        // Clears all previous rows and cell settings. The value 2 is Align.top, so a short list
        // starts at the top of the pane.
        mTable.reset();
        mTable.align(2);
        for (User user : mUsers) {
            addMatchRow(user, false);
        }

        // The invite section appears for Facebook players who have invitable friends, and always
        // on desktop.
        if ((mProfile.hasFacebook() && !mFacebookFriends.isEmpty()) || Tools.isDesktop()) {
            Group divisorGroup = new Group();
            Image image = new Image(AssetsHandler.getInstance().findRegion("friends_divisor"));

            TextButtonStyle style = new TextButtonStyle();
            style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_square"));
            style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_square_over"));
            style.font = mBmpBurbank;
            final TextButton inviteButton = new TextButton(Tools.getString("all").toUpperCase(), style);
            inviteButton.padBottom(Tools.getScreenPixels(5));
            inviteButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Tools.playMenuClick();
                    // The ALL button sends a single app request built from the invitable list.
                    sendMultipleRequests();
                }
            });

            // The divisor image is shifted 25 scaled pixels left, and the button is placed at its
            // right edge and centred vertically on it.
            image.setX(-Tools.getScreenPixels(25));
            inviteButton.setPosition(
                    image.getX() + image.getWidth() - inviteButton.getWidth() + Tools.getScreenPixels(10),
                    image.getHeight() / 2 - inviteButton.getHeight() / 2 - Tools.getScreenPixels(3));

            divisorGroup.setSize(image.getWidth(), image.getHeight());
            Label label = new Label(Tools.getString("invite"), mLblStyleTable);
            label.setAlignment(Align.center);
            label.setWrap(true);
            label.setBounds(-Tools.getScreenPixels(40), Tools.getScreenPixels(3), image.getWidth(), image.getHeight());
            // The label overlaps the button, so it is made untouchable to let clicks reach the
            // button.
            label.setTouchable(Touchable.disabled);
            divisorGroup.addActor(image);
            divisorGroup.addActor(inviteButton);
            divisorGroup.addActor(label);
            mTable.add(divisorGroup).padBottom(Tools.getScreenPixels(40)).padTop(Tools.getScreenPixels(40));
            mTable.row();

            for (User user : mFacebookFriends) {
                addMatchRow(user, true);
            }

            // Brought to the front after the rows are rebuilt, so the back button stays above the
            // list.
            mBackButton.toFront();
        } else {
            mBackButton.toFront();
        }
    }

    /**
     * Send an app request to the non invited Facebook friends
     */
    protected void sendMultipleRequests() {
        // Tools turns the invitable list into an id string, which is passed to one sendAppRequest
        // call.
        String nonLfIds = Tools.getRandomFriendsAsString(mFacebookFriends);
        ScreenManager.getFacebook().sendAppRequest(nonLfIds);
    }

    /**
     * Add each match row on the table
     */
    @SuppressWarnings("Convert2Lambda")
    private void addMatchRow(final User user, final boolean invite) {
        // Any exception while building a row is logged, and that row is left out; the remaining
        // rows are still added.
        try {

            String backgroundBar;
            // Invite rows are always light blue; friend rows are pink for female profiles and
            // light blue otherwise. The pressed drawable uses the same region name with "_over"
            // appended.
            if (invite) {
                backgroundBar = "grid_base_main_light_blue";
            } else if (user.profile.isFemale()) {
                backgroundBar = "grid_base_main_pink";
            } else {
                backgroundBar = "grid_base_main_light_blue";
            }
            ImageButton imageRow = new ImageButton(
                    new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(backgroundBar)),
                    new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(backgroundBar + "_over")));
            TextureRegion tr;
            // Invite rows start with a fixed placeholder avatar. The real picture is loaded later
            // through facebookQueue.
            if (invite) {
                tr = AssetsHandler.getInstance().findRegion("avatar_m-1");
            } else {
                tr = Tools.getAvatarRegion(user.profile);
            }

            Image image = new Image(tr);

            String frameName;
            // Invite rows get a blue frame; friend rows follow the same state colours as
            // updateStatesView.
            if (invite) {
                frameName = "frame_blue";
            } else if (user.playing) {
                frameName = "frame_red";
            } else if (user.connected) {
                frameName = "frame_green";
            } else {
                frameName = "frame_grey";
            }
            Image imageFrame = new Image(AssetsHandler.getInstance().findRegion(frameName));
            // The frame sits 38 scaled pixels to the left of the row's origin and is centred
            // vertically on the row background.
            imageFrame.setPosition(
                    0 - Tools.getScreenPixels(38),
                    imageRow.getHeight() / 2 - imageFrame.getHeight() / 2);
            imageFrame.setName("image_frame");

            // A 100 by 100 scaled-pixel avatar, centred on the frame with small offsets and tilted
            // 4 degrees around its default bottom-left origin.
            image.setSize(Tools.getScreenPixels(100), Tools.getScreenPixels(100));
            image.setPosition(
                    imageFrame.getX() + imageFrame.getWidth() / 2 - image.getWidth() / 2 + Tools.getScreenPixels(4),
                    imageFrame.getY() + imageFrame.getHeight() / 2 - image.getHeight() / 2 - Tools.getScreenPixels(1));
            image.setRotation(4f);

            // Only the row background gets this listener. The avatar, frame and name label are
            // made untouchable below, so a tap on them falls through to the background.
            ClickListener listener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    LogUtil.i("Clicked user: " + user);
                    doClickRow(user, invite);
                }
            };

            imageRow.addListener(listener);

            // Invite rows use the Facebook name, because those users are not known to the server
            // profile store.
            String name;
            if (invite) {
                name = user.name;
            } else {
                name = user.profile.getName();
            }
            Label labelName = new Label(name, mLblStyleTable);
            labelName.setFontScale(1.2f);
            labelName.setAlignment(Align.left);
            float w = 0f;
            // Invite rows get a name label 130 scaled pixels wider, since their delete button is
            // hidden.
            if (invite) {
                w = Tools.getScreenPixels(130);
            }
            labelName.setBounds(image.getX() + image.getWidth() + Tools.getScreenPixels(30), Tools.getScreenPixels(0), //X, Y
                    imageRow.getWidth() - Tools.getScreenPixels(370) + w, imageRow.getHeight());
            labelName.setEllipsis(true);

            image.setTouchable(Touchable.disabled);
            imageFrame.setTouchable(Touchable.disabled);
            labelName.setTouchable(Touchable.disabled);

            ImageButton deleteImage = new ImageButton(
                    new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_close")),
                    new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_close_over")));
            deleteImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Tools.playGenericClick();

                    // The generic modal is shared, so its positive callback is replaced on every
                    // click to point at this row's user.
                    mGenericModal.positiveCallback = new Callback<Object>() {
                        @Override
                        public void onCallback(Object pCallbackValue) {
                            mGenericModal.close();
                            removeFriend(user);
                        }
                    };

                    mGenericModal.show(
                            Tools.getString("modal_remove_friend_title"),
                            Tools.getString("modal_remove_friend_body", user.profile.getFirstName()),
                            Tools.getString("ok"),
                            Tools.getString("cancel"));
                }
            });
            deleteImage.setPosition(
                    imageRow.getX() + imageRow.getWidth() - deleteImage.getWidth() - Tools.getScreenPixels(24),
                    imageRow.getHeight() / 2 - deleteImage.getWidth() / 2);

            // Invite rows and Facebook friends cannot be removed from this screen.
            if (invite || user.facebookFriend) {
                deleteImage.setVisible(false);
            }

            // Queues the avatar for loading once the row has stayed visible for a while
            Group g = new Group() {
                private int counter;
                private boolean updated;

                @Override
                public void act(float delta) {
                    super.act(delta);
                    FacebookData data = (FacebookData) getUserObject();

                    float xPoint = getWidth() / 2;
                    float yPoint = getParent().getY() + getY() + getHeight() / 2;
                    boolean onScreen = getStage().getCamera().frustum.pointInFrustum(xPoint, yPoint, 0);

                    if (((invite || data.user.profile.hasFacebook() || Tools.isDesktop())) && onScreen && data != null) {
                        try {
                            if (data.user != null && !updated) {
                                counter++;
                                if (counter >= 50) {
                                    updated = true;
                                    facebookQueue.add(data);
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e(e);
                            LogUtil.e("List: " + facebookQueue);
                        }
                    }
                }
            };

            // Pairs the user with the avatar Image, so the queued loader knows which picture to
            // replace.
            FacebookData data = new FacebookData(user, image);
            g.setUserObject(data);
            g.setHeight(imageFrame.getHeight());
            g.addActor(imageRow);
            g.addActor(deleteImage);
            g.addActor(image);
            g.addActor(imageFrame);
            g.addActor(labelName);
            // The row is as wide as the background and as tall as the frame, which sticks out past
            // the background.
            g.setBounds(0, 0, imageRow.getWidth(), imageFrame.getHeight());
            // Only friend rows are named; updateStatesView uses this name to find them.
            if (!invite) {
                g.setName("row_" + user.profile.emailId);
            }

            // Every row gets 20 scaled pixels of bottom padding, and the table itself gets 30
            // scaled pixels of bottom padding.
            mTable.add(g).padBottom(Tools.getScreenPixels(20));
            mTable.padBottom(Tools.getScreenPixels(30));
            mTable.row();
        } catch (Exception ex) {
            LogUtil.e(ex);
        }
    }

    private void loadFacebookImage(User user, Image pImage) {
        // A usable pictureUrl is loaded directly, keyed by the user's facebookId; otherwise the
        // image is fetched by the profile's facebookId. In both cases the result goes into
        // LocalCache.imagesCache.
        if (Tools.isValidString(user.pictureUrl)) {
            Tools.loadFacebookImageFromURL(user.facebookId, user.pictureUrl, pImage, LocalCache.imagesCache);
        } else {
            Tools.loadFacebookImage(user.profile.facebookId, pImage, LocalCache.imagesCache);
        }
    }

    /**
     * Action to do when a friend is clicked
     */
    protected void doClickRow(final User user, boolean invite) {
        // Tapping an invite row sends an app request to that single friend.
        if (invite) {
            ScreenManager.getFacebook().sendAppRequest(user.facebookId);
        } else {
            // A friend who is already playing cannot be challenged, so only a message is shown.
            if (user.playing) {
                mNotificationsBar.show(Tools.getString("friend_playing", user.profile.getFirstName()));
                return;
            }
            if (!user.connected) {
                // An offline friend whose profile version is in the range 400 to 3999 is offered a
                // push-notification challenge, so a version of 450 opens the modal. Versions of
                // 399 or 4000 only show a disconnected message, with a "_female" string key for
                // female profiles.
                if (user.profile.version < 4000 && user.profile.version >= 400) {
                    mGenericModal.positiveCallback = new Callback<Object>() {
                        @Override
                        public void onCallback(Object pCallbackValue) {
                            mSelectedUser = user;
                            mGenericModal.close();
                            sendNotificationRequest();
                        }
                    };

                    mGenericModal.show(
                            Tools.getString("modal_send_notif_title"),
                            Tools.getString("modal_send_notif_body", user.profile.getFirstName()),
                            Tools.getString("challenge").toUpperCase(),
                            Tools.getString("cancel")
                    );
                } else {
                    String mge = "friend_disconnected";
                    if (user.profile.isFemale()) {
                        mge += "_female";
                    }
                    mNotificationsBar.show(Tools.getString(mge, user.profile.getFirstName()));
                }
            } else {
                // A connected friend opens the info modal. The friend becomes mSelectedUser only
                // if the player confirms the challenge.
                mUserInfoModal.positiveCallback = new Callback<Object>() {
                    @Override
                    public void onCallback(Object pCallbackValue) {
                        mUserInfoModal.close();
                        mSelectedUser = user;
                        sendMatchRequest();
                    }
                };

                mUserInfoModal.show(user.profile, Tools.getString("challenge").toUpperCase(), Tools.getString("cancel"), true, false);
            }
        }
    }

    /**
     * Send the closure notification to the selected user
     */
    protected void sendClosureNotification() {
        LogUtil.i("sendClosureNotification");
        // The flag is cleared before sending, so a second close or timeout does not send the
        // notification again.
        mSentNotification = false;
        Tools.sendGcmMessage(
                "GCM",
                mSelectedUser.profile.registrationId,
                mProfile.emailId,
                "close_notifications",
                Tools.getString("notif_multi_title"),
                Tools.getString("notif_multi_body", mProfile.getFirstName()));
    }

    /**
     * Notification send
     */
    protected void sendNotificationRequest() {
        // The waiting modal opens before the online check completes, so the player sees feedback
        // at once.
        mWaitingModal.show(null,
                Tools.getString("modal_waiting_body", mSelectedUser.profile.getFirstName()),
                mSelectedUser.profile,
                80);

        // A valid rank string means the friend is a member of the new_connected sorted set, and
        // the request goes straight to their queue. Otherwise a push notification is sent, and the
        // flag is set so that cancelling or timing out later sends the closing notification.
        JedisService.zrank("new_connected", mSelectedUser.profile.emailId, new Callback<String>() {
            @Override
            public void onCallback(String rank) {
                if (Tools.isValidString(rank)) {
                    //The user is connected, send the request directly
                    doSendMatchRequest();
                    mSentNotification = false;
                } else {
                    //The user is not connected, send a push notification
                    mSentNotification = true;
                    Tools.sendGcmMessage(
                            "multiplayer",
                            mSelectedUser.profile.registrationId,
                            mProfile.emailId,
                            mSelectedUser.profile.emailId,
                            Tools.getString("notif_multi_title"),
                            Tools.getString("notif_multi_body", mProfile.getFirstName()));
                }
            }
        });
    }

    /**
     * Send match request
     */
    protected void sendMatchRequest() {
        mWaitingModal.show(mSelectedUser.profile);
        doSendMatchRequest();
    }

    /**
     * Push a friend match request into the queue of the selected user.
     */
    private void doSendMatchRequest() {
        // The request carries the player's own profile JSON. It is appended to the tail of the
        // friend's "queue_" list, matching the lpop in checkMessages, so messages are read in
        // first-in, first-out order.
        WebData web = JSONUtils.getObject(MessageType.FRIEND_REQUEST, mProfile.getJson());


        JedisService.rpush("queue_" + mSelectedUser.profile.emailId, web.toString(), new Callback<String>() {
            @Override
            public void onCallback(String pCallbackValue) {
                LogUtil.i("Rpush for request friend match is: " + pCallbackValue);
            }
        });
    }

    /**
     * Load the invitable Facebook friends, sort them and notify the callback.
     * On HTML5 the callback is notified right away.
     */
    private void loadNonInvitedFacebookFriends(Callback<Object> callback) {
        // On HTML5, the caller continues at once and mFacebookFriends keeps its earlier contents.
        if (Tools.isHtml5()) {
            callback.onCallback(null);
        } else {
            Callback<Object> pCallback = new Callback<Object>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onCallback(Object pCallbackValue) {
                    // The loaded list replaces mFacebookFriends entirely and is sorted by User's
                    // natural order before the caller continues to draw the view.
                    mFacebookFriends = (ArrayList<User>) pCallbackValue;
                    Collections.sort(mFacebookFriends);

                    LogUtil.i("Found " + mFacebookFriends.size() + " non invited friends!");
                    callback.onCallback(null);
                }
            };

            ScreenManager.getFacebook().loadInvitableFriends(pCallback);
        }
    }

    /**
     * Do the search when user wrote the email in the corresponding field and clicked search
     */
    @SuppressWarnings("Convert2Lambda")
    protected void doSearch(String searchString) {
        // Only an exactly empty string is rejected; input containing only spaces still goes to the
        // server.
        if ("".equals(searchString)) {
            mNotificationsBar.show(Tools.getString("field_validation_blank"));
        } else {
            ScreenManager.getPlatformUtils().init();
            // The on-screen keyboard is hidden and focus is dropped before any modal appears.
            Gdx.input.setOnscreenKeyboardVisible(false);
            mStage.setKeyboardFocus(null);

            // Matches the email exactly against every entry in mUsers, which includes Facebook
            // friends, so an existing friend is never looked up again.
            User u = validateActualFriends(searchString);
            if (u != null) {
                mNotificationsBar.show(Tools.getString("user_is_already_friend", u.profile.getFirstName()));
                mTextFieldSearch.setText("");
                mHintLabel.setVisible(true);
            } else {
                mLoadingModal.show(Tools.getString("searching"));

                JedisService.getProfile(searchString, new Callback<String>() {
                    @Override
                    public void onCallback(String pCallbackValue) {
                        String value = pCallbackValue;
                        // A usable profile string is parsed into mSearchedUser. A Facebook avatar
                        // starts loading into the modal's image before the modal is shown.
                        if (Tools.isValidString(value)) {
                            mSearchedUser = new User();
                            mSearchedUser.profile = Profile.toProfile(value);
                            if (mSearchedUser.profile.hasFacebook()) {
                                Tools.loadFacebookImage(mSearchedUser.profile.facebookId, mUserInfoModal.mImageAvatar, LocalCache.imagesCache);
                            }
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingModal.close();
                                    // The player's own email cannot be added. For any other user,
                                    // both modal buttons clear the field and restore the hint, and
                                    // only Add goes on to addFriend.
                                    if (mSearchedUser.profile.emailId.equals(mProfile.emailId)) {
                                        mNotificationsBar.show(Tools.getString("cannot_add_yourself"));
                                    } else {
                                        mUserInfoModal.positiveCallback = new Callback<Object>() {
                                            @Override
                                            public void onCallback(Object pCallbackValue) {
                                                mUserInfoModal.close();
                                                mTextFieldSearch.setText("");
                                                mHintLabel.setVisible(true);
                                                addFriend();
                                            }
                                        };

                                        mUserInfoModal.negativeCallback = new Callback<Object>() {
                                            @Override
                                            public void onCallback(Object pCallbackValue) {
                                                mUserInfoModal.close();
                                                mTextFieldSearch.setText("");
                                                mHintLabel.setVisible(true);
                                            }
                                        };

                                        mUserInfoModal.show(mSearchedUser.profile, Tools.getString("add").toUpperCase(), Tools.getString("cancel").toUpperCase(), false);
                                    }
                                }
                            });
                        } else {
                            // No usable profile was returned, so the spinner closes and the player
                            // is told that no user was found.
                            mLoadingModal.close();
                            mNotificationsBar.show(Tools.getString("no_user_found"));
                        }
                    }
                });
            }
        }
    }

    /**
     * Return the friend with the given email, or null if it is not in the list of actual friends
     */
    private User validateActualFriends(String email) {
        // A linear scan that returns the first match by exact email, or null if there is none.
        for (User user : mUsers) {
            if (email.equals(user.profile.emailId)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Add the searched user as a friend and reload the list
     */
    @SuppressWarnings("Convert2Lambda")
    protected void addFriend() {
        // Relies on mSearchedUser from doSearch. The reload happens on the render thread, and
        // loadFriends shows the loading modal again and rebuilds the whole list.
        mLoadingModal.show(Tools.getString("loading"));
        JedisService.addFriend(mProfile.emailId, mSearchedUser.profile.emailId, new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        loadFriends();
                    }
                });
            }
        });
    }

    /**
     * Remove the given friend and reload the list
     */
    @SuppressWarnings("Convert2Lambda")
    protected void removeFriend(User user) {
        // Same reload pattern as addFriend, for the user whose delete button was confirmed.
        mLoadingModal.show(Tools.getString("loading"));
        JedisService.removeFriend(mProfile.emailId, user.profile.emailId, new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        loadFriends();
                    }
                });
            }
        });
    }

    /**
     * Process the message retrieved from call. This happens when a new message is arising.
     */
    private void processMessage(String value) {
        //Main message processor
        try {
            // The data field holds the sender's profile. valueOf throws for an unknown type name,
            // and that exception is caught and logged below, so a bad message is skipped.
            WebData wData = WebData.toWebData(value);
            LogUtil.i("processMessage: " + value);
            Profile profile = Profile.toProfile(wData.data);
            MessageType type = MessageType.valueOf(wData.type);
            switch (type) {
                case UPDATE_LOCAL_PROFILE:
                    Tools.updateLocalInfo(wData.value);
                    break;
                case FRIEND_REQUEST:
                    Tools.processFriendRequest(wData.value);
                    break;
                case FRIEND_CANCELLED:
                    Tools.processFriendCancelled(wData.value);
                    break;
                // FRIENDS messages carry a GameStatus in the value field. A reject closes the
                // waiting modal without pushing a cancel and names the sender. A start closes the
                // modal and opens gameplay against the sender's profile.
                case FRIENDS:
                    GameStatus gameStatus = GameStatus.valueOf(wData.value);

                    LogUtil.i("RECEIVED ************ " + gameStatus + " ************** RECEIVED");

                    switch (gameStatus) {
                        case REJECT_GAME:
                            LogUtil.i("Opponent rejected the match.");
                            closeWaitingModal(false);
                            mNotificationsBar.show(Tools.getString("match_rejected", profile.getFirstName()));
                            break;
                        case START_GAME:
                            closeWaitingModal(false);
                            Tools.startGameplay(profile, true);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Method to close the modal waiting after cancelling, notifying the selected user
     */
    protected void closeWaitingModal() {
        // Pushes FRIEND_CANCELLED with the player's profile to the friend's queue, so the friend
        // learns that the request was withdrawn, and then closes the modal.
        WebData web = JSONUtils.getObject(MessageType.FRIEND_CANCELLED, mProfile.getJson());
        JedisService.rpush("queue_" + mSelectedUser.profile.emailId, web.toString(), new Callback<String>() {
            @Override
            public void onCallback(String pCallbackValue) {
                LogUtil.i("Rpush for cancel friend match is: " + pCallbackValue);
            }
        });
        closeWaitingModal(true);
    }

    /**
     * Stop the progress action and close the waiting modal
     */
    private void closeWaitingModal(boolean goBack) {
        // Stops the modal's progress action before closing it.
        mWaitingModal.cancelProgressAction();
        mWaitingModal.close();
    }

    /**
     * Pop the next queued message for this user and refresh its online key in a single pipe call.
     */
    protected void checkMessages() {
        // Two commands joined by "&" in one pipe call. The first pops the head of the player's own
        // queue; the second uses setex to set "new_connected_" plus the player's email to 1 with a
        // 10-second expiry. Since render calls this about every 2 seconds, the key is refreshed
        // long before it expires.
        String pipe = "q[]=lpop/" +
                "queue_" + mProfile.emailId + "&";

        //This key marks the current user as online.
        pipe += "q[]=setex/new_connected_" + mProfile.emailId + "/10/1";

        JedisService.pipe(pipe, new Callback<String>() {
            @Override
            public void onCallback(String pCallbackValue) {
                JsonReader jr = new JsonReader();
                // The reply is a JSON array, and element 0 is the lpop result. An empty or invalid
                // string means the queue was empty, and nothing is processed.
                String string = jr.parse(pCallbackValue).getString(0);
                if (Tools.isValidString(string)) {
                    LogUtil.i("GOT MESSAGE IN FRIENDS SCREEN: " + string);
                    processMessage(string);
                }
            }
        });
    }

    private void processFacebookImages(float delta) {
        // Runs once the accumulated time reaches half a second. At 60 fps, for example, about 30
        // frames of roughly 0.0167 s build up before one avatar loads, giving about two images per
        // second. Errors from the load are ignored.
        if (deltaSum >= 0.5f) {
            deltaSum = 0f;

            try {
                FacebookData data = facebookQueue.poll();
                if (data != null) {
                    loadFacebookImage(data.user, data.image);
                }
            } catch (Exception ex) {
            }
        } else {
            deltaSum += delta;
        }
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        mStage.act(delta);
        mStage.draw();

        // Uses the same accumulator pattern with a 2-second threshold, so at most one queued
        // message is read about every two seconds.
        if (deltaSumMessages >= 2) {
            checkMessages();
            deltaSumMessages = 0f;
        } else {
            deltaSumMessages += delta;
        }
        processFacebookImages(delta);

        // When the platform back flag is set, it is reset and the search field returns to its
        // empty state with the hint showing.
        if (ScreenManager.getPlatformUtils().isKeyBackPressed()) {
            ScreenManager.getPlatformUtils().init();
            mStage.setKeyboardFocus(null);
            mHintLabel.setVisible(true);
            mTextFieldSearch.setText("");
        }

        checkNotificactions(delta);

    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        // The stage handles input first through the multiplexer. BACK closes the info modal if it
        // is open and otherwise leaves the screen; either way the event is consumed.
        if (keycode == Keys.BACK) {
            if (mUserInfoModal.isShowing()) {
                mUserInfoModal.close();
            } else {
                ScreenManager.getInstance().popScreen();
            }
            return true;
        }
        return false;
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
     * Show the friend request modal unless the waiting modal is showing.
     */
    @Override
    public void showFriendRequest(Profile oppProfile) {
        // Incoming friend requests are suppressed while the player is waiting on a challenge of
        // their own.
        if (!mWaitingModal.isShowing()) {
            Tools.showFriendRequestModal(this, mStage, oppProfile);
        }
    }

    @Override
    public void cancelFriendRequest(Profile profile) {
        // Cancellations are ignored under the same condition, so the waiting modal is not
        // disturbed.
        if (!mWaitingModal.isShowing()) {
            Tools.cancelFriendRequest(mStage, profile);
        }
    }

    @Override
    public void processNewScreen() {

    }

    @Override
    public void show() {
        // The stage is first in the multiplexer, so its widgets see input before keyUp does. The
        // tag lists are joined again only after the first load; before that, updateView subscribes
        // to them.
        Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));
        if (mFriendsLoaded) {
            listenMessages();
        }
        super.show();
    }

    @Override
    public void hide() {
        // Leaves both tag lists, matching the subscriptions made in listenMessages, but only when
        // the Shot connection is available.
        if (JedisService.isShotAvailable()) {
            JedisService.shot.tagListLeave(Tag.Online, Tag.Playing);
        }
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
        mStage.dispose();
    }
}
