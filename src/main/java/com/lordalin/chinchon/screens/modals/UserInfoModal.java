/*
 * Builds one centered player-info popup on a scene2d stage, then refills it on each show call with
 * a profile's name, avatar, level badge and a six-cell stats table. The table switches to
 * tournament figures when the public match and tournament fields describe a tournament. The
 * constructor creates every actor and stacks them in draw order inside mModal. It then puts mModal
 * over a half-transparent overlay in mModalGroup and adds that group, hidden, to the stage. show
 * fills the labels, lays out one or two buttons, asks JedisService for the ranking position and
 * makes the group visible, and close hides it again; button clicks go to the public callbacks when
 * set and otherwise close the popup.
 */
package com.lordalin.chinchon.screens.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.badlogic.gdx.utils.ObjectMap;
import com.lordalin.chinchon.model.Level;
import com.lordalin.chinchon.model.Match;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.Rank;
import com.lordalin.chinchon.model.TournamentData;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.ui.OverlayerActor;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LocalCache;
import com.lordalin.chinchon.utils.RankUtils;
import com.lordalin.chinchon.utils.Tools;

/**
 * Keeps its actors across calls so one instance serves many profiles; assign match and tournament
 * before show, because show reads them to choose the table contents and the ranking key.
 */
public class UserInfoModal {
    private Image mBkgImage;
    private Image mBkgImageContentImg;
    private Image mBkgImageContentAvatarImg;
    /**
     * Panel holding all visible content, centered on the stage at construction; getY and setY move
     * only this panel, not the overlay.
     */
    private Group mModal;
    private Stage mStage;

    /**
     * Tinted button backgrounds, each placed by show 15 pixels left of and below its button.
     */
    private Image                 mBkgButtonPosImage;
    private Image                 mBkgButtonNegImage;
    private Group                 mModalGroup;
    private Label                 mLabelTitle;
    private Label                 mLabelStrokeTitle;
    /**
     * Rank badge, rebuilt on every show from the profile's rank.
     */
    private Level                 mLevel;
    private TextButton            mPositiveButton;
    private TextButton            mNegativeButton;
    private Image                 mImageFrame;
    /**
     * Avatar picture, also returned by getAvatarImage; show first sets a default region and then
     * passes it to Tools.loadFixedSizeFacebookImage.
     */
    public  Image                 mImageAvatar;
    /**
     * Value cells of the stats table; they read "-" from construction until show writes them.
     */
    private Label                 mLabelPtsDyn;
    private Label                 mLabelDeviationDyn;
    private Label                 mLabelPositionDyn;
    private Label                 mLabelWonDyn;
    private Label                 mLabelEfDyn;
    private Label                 mLabelAbandonedDyn;
    private ImageButton           mDenounceButton;
    /**
     * Full-size picture popup for the current profile, or null when that profile has no Facebook
     * link.
     */
    private FbImageModal          mFbImageModal;
    /**
     * When a callback is null its button just closes the popup; when set, only the callback runs,
     * with null, and the popup stays open unless the callback closes it.
     */
    public  Callback<Object>      positiveCallback;
    public  Callback<Object>      negativeCallback;
    public  Callback<Object>      denounceCallback;
    /**
     * A tournament-mode match plus non-null tournament data switches the table to tournament
     * stats; the match alone is enough to switch the ranking key.
     */
    public  TournamentData        tournament;
    public  Match                 match;
    /**
     * Set true by show and false by close and setDenounceVisible; returned by isShowing.
     */
    private boolean               mIsShowing;

    /**
     * Reads every region and font from AssetsHandler here, and the stage size at this moment fixes
     * the panel's position and the overlay's size; later stage resizes are not followed by this
     * class.
     */
    public UserInfoModal(Stage pStage) {
        this.mStage = pStage;
        TextureAtlas.AtlasRegion bkgImageContentReg = AssetsHandler.getInstance().findRegion("ingame_generic_content");
        TextureAtlas.AtlasRegion bkgImageContentAvatarReg = AssetsHandler.getInstance().findRegion("ingame_generic_content_avatar");
        TextureAtlas.AtlasRegion bkgImageReg = AssetsHandler.getInstance().findRegion("ingame_generic_body");
        mBkgImage = new Image(bkgImageReg);
        // Atlas offsets put back the whitespace trimmed at packing, so each image keeps its place
        // inside the panel.
        mBkgImage.setPosition(bkgImageReg.offsetX, bkgImageReg.offsetY);

        mBkgImageContentImg = new Image(bkgImageContentReg);
        mBkgImageContentImg.setPosition(bkgImageContentReg.offsetX, bkgImageContentReg.offsetY);

        mBkgImageContentAvatarImg = new Image(bkgImageContentAvatarReg);
        mBkgImageContentAvatarImg.setPosition(bkgImageContentAvatarReg.offsetX, bkgImageContentAvatarReg.offsetY);

        // Centers the panel; for a 1920-wide stage and a 1200-wide body, modalX = 960 - 600 = 360.
        float modalX = mStage.getWidth() / 2 - mBkgImage.getWidth() / 2;
        float modalY = mStage.getHeight() / 2 - mBkgImage.getHeight() / 2;

        mModal = new Group();
        mModal.setPosition(modalX, modalY);
        mModal.setWidth(mBkgImage.getWidth());
        mModal.setHeight(mBkgImage.getHeight());

        // Background images for the buttons.
        mBkgButtonPosImage = new Image(AssetsHandler.getInstance().findRegion("button_base"));
        // Added before the body image so the body is drawn over their overlapping parts, since a
        // Group draws children in insertion order.
        mBkgButtonPosImage.setColor(new Color(0x22 / 255f, 0xAA / 255f, 0xFF / 255f, 1));
        mModal.addActor(mBkgButtonPosImage);
        mBkgButtonNegImage = new Image(AssetsHandler.getInstance().findRegion("button_base"));
        mBkgButtonNegImage.setColor(new Color(0x22 / 255f, 0xAA / 255f, 0xFF / 255f, 1));
        mModal.addActor(mBkgButtonNegImage);

        mModal.addActor(mBkgImage);

        mModal.addActor(mBkgImageContentImg);
        mModal.addActor(mBkgImageContentAvatarImg);

        // Image colours multiply the region's pixels, giving the body a blue tint and both content
        // panels a lighter one.
        mBkgImage.setColor(new Color(0x22 / 255f, 0xAA / 255f, 0xFF / 255f, 1));
        mBkgImageContentImg.setColor(new Color(0x54 / 255f, 0xC7 / 255f, 0xFD / 255f, 1));
        mBkgImageContentAvatarImg.setColor(new Color(0x54 / 255f, 0xC7 / 255f, 0xFD / 255f, 1));

        mModalGroup = new Group();

        // Half-transparent black overlay covering the whole stage; as the first child of
        // mModalGroup it draws beneath the panel.
        OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, 0.5f));

        Label.LabelStyle lblStyleTitle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont(
                "burbank_huge"),
                Color.WHITE);
        mLabelTitle = new Label("Title", lblStyleTitle);
        mLabelTitle.setAlignment(Align.top, Align.center);
        // The title spans the panel width minus 110 pixels on each side; with ellipsis on, a long
        // name is cut with dots instead of overflowing.
        mLabelTitle.setBounds(Tools.getScreenPixels(110), Tools.getScreenPixels(20), mModal.getWidth() - Tools.getScreenPixels(220), mModal.getHeight());
        mLabelTitle.setEllipsis(true);
        mLabelTitle.setTouchable(Touchable.disabled);

        Label.LabelStyle lblStyleTitleStroke = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont(
                "burbank_huge"),
                new Color(0x00 / 255f, 0x79 / 255f, 0xB3 / 255f, 1));
        mLabelStrokeTitle = new Label("Title", lblStyleTitleStroke);
        mLabelStrokeTitle.setAlignment(Align.top, Align.center);
        // Same text shifted 5 pixels right and down, and added to mModal before mLabelTitle, so it
        // shows as a coloured shadow behind the title.
        mLabelStrokeTitle.setBounds(mLabelTitle.getX() + Tools.getScreenPixels(5), mLabelTitle.getY() - Tools.getScreenPixels(5), mLabelTitle.getWidth(), mLabelTitle.getHeight());
        mLabelStrokeTitle.setEllipsis(true);
        mLabelStrokeTitle.setTouchable(Touchable.disabled);
        // setColor multiplies the style's font colour, so the shadow's final tint is the product
        // of both colours.
        mLabelStrokeTitle.setColor(new Color(0x54 / 255f, 0xC7 / 255f, 0xFD / 255f, 1));

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive"));
        style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive_over"));
        style.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
        mPositiveButton = new TextButton("", style);
        // Bottom padding of 15 pixels raises the label inside the button.
        mPositiveButton.padBottom(Tools.getScreenPixels(15));
        mPositiveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // With no callback the button closes the popup; otherwise only the callback runs.
                if (positiveCallback == null) {
                    close();
                } else positiveCallback.onCallback(null);
            }
        });

        TextButton.TextButtonStyle styleNeg = new TextButton.TextButtonStyle();
        styleNeg.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative"));
        styleNeg.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative_over"));
        styleNeg.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
        mNegativeButton = new TextButton("", styleNeg);
        mNegativeButton.padBottom(Tools.getScreenPixels(15));
        mNegativeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (negativeCallback == null) {
                    close();
                } else negativeCallback.onCallback(null);
            }
        });

        mImageFrame = new Image(AssetsHandler.getInstance().findRegion("user_light_blue_stroke"));
        // The frame sits 110 pixels from the panel's left edge and 20 pixels above its vertical
        // middle; the avatar and the level badge are positioned from it.
        mImageFrame.setPosition(Tools.getScreenPixels(110), mModal.getHeight() / 2 + Tools.getScreenPixels(20));

        mImageAvatar = new Image(AssetsHandler.getInstance().findRegion("avatar_m-1"));
        mImageAvatar.setSize(Tools.getScreenPixels(190), Tools.getScreenPixels(190));
        // Centers the 190-pixel avatar on the frame, nudged 2 pixels right; the frame is added
        // after the avatar, so its stroke draws over the picture.
        mImageAvatar.setPosition(mImageFrame.getX() + mImageFrame.getWidth() / 2 - mImageAvatar.getWidth() / 2 + Tools.getScreenPixels(2), mImageFrame.getY() + mImageFrame.getHeight() / 2 - mImageAvatar.getHeight() / 2);

        final Image userTable = new Image(AssetsHandler.getInstance().findRegion("user_data_table_reduced"));
        // The table art starts 170 pixels left of the panel's horizontal centre and is centered
        // vertically.
        userTable.setPosition(mModal.getWidth() / 2 - Tools.getScreenPixels(170), mModal.getHeight() / 2 - userTable.getHeight() / 2);

        Label.LabelStyle lblStyleTableContent = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont(
                "burbank_chat"),
                new Color(0x62 / 255f, 0x32 / 255f, 0xA2 / 255f, 1));
        // Caption labels use this scale and value labels 0.1 less, that is 0.8.
        float scale = 0.9f;
        Label labelPtsStatic = new Label(Tools.getString("points"), lblStyleTableContent);
        // Captions carry names so show can fetch them with findActor and swap their texts in
        // tournament mode.
        labelPtsStatic.setName("labelPtsStatic");
        labelPtsStatic.setFontScale(scale);
        labelPtsStatic.setAlignment(Align.top);
        labelPtsStatic.setWrap(true);
        // Captions and values form two columns and three rows: points, position and efficiency on
        // the left; deviation, won and abandoned on the right. Each label takes the full table
        // size and uses its top, center or bottom alignment to land in its row.
        labelPtsStatic.setBounds(userTable.getX() - Tools.getScreenPixels(160), userTable.getY() - Tools.getScreenPixels(30), userTable.getWidth(), userTable.getHeight());
        mLabelPtsDyn = new Label("-", lblStyleTableContent);
        mLabelPtsDyn.setAlignment(Align.top);
        mLabelPtsDyn.setFontScale(scale - 0.1f);
        mLabelPtsDyn.setWrap(true);
        // A label's height before setBounds is its preferred height from construction, so each
        // value sits just under its caption, lifted by a 5 or 15 pixel offset.
        mLabelPtsDyn.setBounds(labelPtsStatic.getX(), labelPtsStatic.getY() - mLabelPtsDyn.getHeight() + Tools.getScreenPixels(5), userTable.getWidth(), userTable.getHeight());

        Label labelDeviationStatic = new Label(Tools.getString("deviation"), lblStyleTableContent);
        labelDeviationStatic.setName("labelDeviationStatic");
        labelDeviationStatic.setFontScale(scale);
        labelDeviationStatic.setAlignment(Align.top);
        labelDeviationStatic.setWrap(true);
        labelDeviationStatic.setBounds(userTable.getX() + Tools.getScreenPixels(150), labelPtsStatic.getY(), userTable.getWidth(), userTable.getHeight());
        mLabelDeviationDyn = new Label("-", lblStyleTableContent);
        mLabelDeviationDyn.setAlignment(Align.top);
        mLabelDeviationDyn.setFontScale(scale - 0.1f);
        mLabelDeviationDyn.setWrap(true);
        mLabelDeviationDyn.setBounds(labelDeviationStatic.getX(), labelDeviationStatic.getY() - mLabelDeviationDyn.getHeight() + Tools.getScreenPixels(5), userTable.getWidth(), userTable.getHeight());

        Label labelPositionStatic = new Label(Tools.getString("position"), lblStyleTableContent);
        labelPositionStatic.setName("labelPositionStatic");
        labelPositionStatic.setFontScale(scale);
        labelPositionStatic.setAlignment(Align.center);
        labelPositionStatic.setWrap(true);
        labelPositionStatic.setBounds(labelPtsStatic.getX(), userTable.getY() + Tools.getScreenPixels(20), userTable.getWidth(), userTable.getHeight());
        mLabelPositionDyn = new Label("-", lblStyleTableContent);
        mLabelPositionDyn.setAlignment(Align.center);
        mLabelPositionDyn.setFontScale(scale - 0.1f);
        mLabelPositionDyn.setWrap(true);
        mLabelPositionDyn.setBounds(labelPositionStatic.getX(), labelPositionStatic.getY() - mLabelPositionDyn.getHeight() + Tools.getScreenPixels(15), userTable.getWidth(), userTable.getHeight());

        Label labelWonStatic = new Label(Tools.getString("won"), lblStyleTableContent);
        labelWonStatic.setName("labelWonStatic");
        labelWonStatic.setFontScale(scale);
        labelWonStatic.setAlignment(Align.center);
        labelWonStatic.setWrap(true);
        labelWonStatic.setBounds(labelDeviationStatic.getX(), userTable.getY() + Tools.getScreenPixels(20), userTable.getWidth(), userTable.getHeight());
        mLabelWonDyn = new Label("-", lblStyleTableContent);
        mLabelWonDyn.setAlignment(Align.center);
        mLabelWonDyn.setFontScale(scale - 0.1f);
        mLabelWonDyn.setWrap(true);
        mLabelWonDyn.setBounds(labelWonStatic.getX() + Tools.getScreenPixels(5), labelWonStatic.getY() - mLabelWonDyn.getHeight() + Tools.getScreenPixels(15), userTable.getWidth(), userTable.getHeight());

        Label labelEfStatic = new Label(Tools.getString("efficiency"), lblStyleTableContent);
        labelEfStatic.setName("labelEfStatic");
        labelEfStatic.setFontScale(scale);
        labelEfStatic.setAlignment(Align.bottom);
        labelEfStatic.setWrap(true);
        labelEfStatic.setBounds(labelPositionStatic.getX(), userTable.getY() + Tools.getScreenPixels(70), userTable.getWidth(), userTable.getHeight());
        mLabelEfDyn = new Label("-", lblStyleTableContent);
        mLabelEfDyn.setAlignment(Align.bottom);
        mLabelEfDyn.setFontScale(scale - 0.1f);
        mLabelEfDyn.setWrap(true);
        mLabelEfDyn.setBounds(labelEfStatic.getX() + Tools.getScreenPixels(5), labelEfStatic.getY() - mLabelEfDyn.getHeight() + Tools.getScreenPixels(15), userTable.getWidth(), userTable.getHeight());

        Label labelAbandonedStatic = new Label(Tools.getString("abandoned"), lblStyleTableContent);
        labelAbandonedStatic.setName("labelAbandonedStatic");
        labelAbandonedStatic.setFontScale(scale);
        labelAbandonedStatic.setAlignment(Align.bottom);
        labelAbandonedStatic.setWrap(true);
        labelAbandonedStatic.setBounds(labelWonStatic.getX() + Tools.getScreenPixels(5), userTable.getY() + Tools.getScreenPixels(70), userTable.getWidth(), userTable.getHeight());
        mLabelAbandonedDyn = new Label("-", lblStyleTableContent);
        mLabelAbandonedDyn.setAlignment(Align.bottom);
        mLabelAbandonedDyn.setFontScale(scale - 0.1f);
        mLabelAbandonedDyn.setWrap(true);
        mLabelAbandonedDyn.setBounds(labelAbandonedStatic.getX() + Tools.getScreenPixels(5), labelAbandonedStatic.getY() - mLabelAbandonedDyn.getHeight() + Tools.getScreenPixels(15), userTable.getWidth(), userTable.getHeight());

        // Denounce button sits in the top-right corner, 50 pixels from the right and 20 from the
        // top, and stays hidden until setDenounceVisible.
        mDenounceButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_denounce")), new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_denounce_over")));
        mDenounceButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (denounceCallback == null) {
                    close();
                } else denounceCallback.onCallback(null);
            }
        });

        mDenounceButton.setPosition(mModal.getWidth() - mDenounceButton.getWidth() - Tools.getScreenPixels(50), mModal.getHeight() - mDenounceButton.getHeight() - Tools.getScreenPixels(20));

        mModal.addActor(mDenounceButton);

        mDenounceButton.setVisible(false);

        // Draw order inside the panel is title shadow, title, avatar, frame, table with its
        // labels, and the two buttons last, so the buttons draw over everything before them.
        mModal.addActor(mLabelStrokeTitle);
        mModal.addActor(mLabelTitle);
        mModal.addActor(mImageAvatar);
        mModal.addActor(mImageFrame);

        mModal.addActor(userTable);
        mModal.addActor(labelPtsStatic);
        mModal.addActor(mLabelPtsDyn);
        mModal.addActor(labelDeviationStatic);
        mModal.addActor(mLabelDeviationDyn);
        mModal.addActor(labelPositionStatic);
        mModal.addActor(mLabelPositionDyn);
        mModal.addActor(labelWonStatic);
        mModal.addActor(mLabelWonDyn);
        mModal.addActor(labelEfStatic);
        mModal.addActor(mLabelEfDyn);
        mModal.addActor(labelAbandonedStatic);
        mModal.addActor(mLabelAbandonedDyn);

        mModal.addActor(mPositiveButton);
        mModal.addActor(mNegativeButton);

        mModalGroup.addActor(overlayerActor);
        mModalGroup.addActor(mModal);

        // Starts hidden until show; the name allows the group to be looked up with findActor.
        mModalGroup.setVisible(false);
        mModalGroup.setName("user_info_modal");
        mStage.addActor(mModalGroup);
        // The z index is applied after the group joins the stage; libGDX clamps an index past the
        // last child, which leaves the group on top.
        mModalGroup.setZIndex(200);
    }

    /**
     * Each overload forwards with defaults: no negative button, pRemoteLoad false, withoutDenounce
     * false and, last, LocalCache.imagesCache.
     */
    public void show(final Profile pUser, String pPositiveButton) {
        show(pUser, pPositiveButton, null, false, false);
    }

    public void show(final Profile pUser, String pPositiveButton, boolean pRemoteLoad) {
        show(pUser, pPositiveButton, null, pRemoteLoad, false);
    }

    public void show(final Profile pUser, String pPositiveButton, final String pNegativeButton, final boolean pRemoteLoad) {
        show(pUser, pPositiveButton, pNegativeButton, pRemoteLoad, false);
    }

    public void show(final Profile pUser, String pPositiveButton, final String pNegativeButton, final boolean pRemoteLoad, boolean withoutDenounce) {
        show(pUser, pPositiveButton, pNegativeButton, pRemoteLoad, withoutDenounce, LocalCache.imagesCache);
    }

    /**
     * pProfile must not be null, as it is dereferenced at once; each call rewires the frame,
     * refills the labels, lays out the buttons, rebuilds the badge and avatar, then shows the
     * group.
     */
    public void show(final Profile pProfile, String pPositiveButton, final String pNegativeButton, final boolean pRemoteLoad, boolean withoutDenounce, ObjectMap<String, TextureRegionDrawable> imagesCache) {
        String imageFrameStr;
        if(pProfile.isFemale()) {
            imageFrameStr = "user_pink_stroke";
        } else {
            imageFrameStr = "user_light_blue_stroke";
        }
        mImageFrame.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(imageFrameStr)));

        // The listener reads mFbImageModal at click time, so it opens the popup created further
        // down for this profile.
        ClickListener listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                mFbImageModal.show(pProfile.facebookId);
                mFbImageModal.toFront();
            }
        };

        // Tears down the previous profile's picture popup and the frame's listener; a listener is
        // only added together with a new popup, so the frame has listeners only while this field
        // is non-null.
        if(mFbImageModal != null) {
            mImageFrame.clearListeners();
            mFbImageModal.close();
            mFbImageModal.remove();
        }

        // Only profiles with Facebook make the frame clickable; the others get a null popup, which
        // isFbShowing, toFront and closeFb all check for.
        if(pProfile.hasFacebook()) {
            mImageFrame.setTouchable(Touchable.enabled);
            mFbImageModal = new FbImageModal(mStage);
            mImageFrame.addListener(listener);
        } else {
            mImageFrame.setTouchable(Touchable.disabled);
            mFbImageModal = null;
        }

        // Multiplayer figures first; the tournament branch below overwrites five of these cells
        // but not the position.
        mLabelPtsDyn.setText("" + pProfile.multiplayerPts);
        mLabelDeviationDyn.setText("" + pProfile.multiplayerDeviation);
        mLabelWonDyn.setText(pProfile.multiplayerTotalWon + " / " + pProfile.multiplayerTotalPlayed);
        mLabelEfDyn.setText(pProfile.getMultiplayerEficciency() + "%");
        mLabelAbandonedDyn.setText("" + pProfile.multiplayerAbandoned);

        // In tournament matches the table shows tournament stats instead.
        if(match != null && Tools.isTournament(match.mode) && tournament != null) {
            // Captions are found by the names given in the constructor.
            Label ptsLabel = (Label) mModal.findActor("labelPtsStatic");
            ptsLabel.setText(Tools.getString("champion"));

            // Example: wins 2, finals 1, semifinals 3 and quarterfinals 4 give 10; with played at
            // 12 the total becomes 12 and the cell reads "2 / 12".
            int total = tournament.wins + tournament.semifinals + tournament.finals + tournament.quarterfinals;

            if(tournament.played > total) {
                total = tournament.played;
            }

            mLabelPtsDyn.setText(tournament.wins + " / " + total);

            Label labelDeviationStatic = (Label) mModal.findActor("labelDeviationStatic");
            labelDeviationStatic.setText(Tools.getString("subchampion"));

            // Finals reached fill the subchampion cell, and semifinals and quarterfinals fill
            // their own cells.
            mLabelDeviationDyn.setText(""+tournament.finals);

            Label labelWonStatic = (Label) mModal.findActor("labelWonStatic");
            labelWonStatic.setText(Tools.getString("semifinal"));
            mLabelWonDyn.setText("" + tournament.semifinals);

            Label labelEfStatic = (Label) mModal.findActor("labelEfStatic");
            labelEfStatic.setText(Tools.getString("efficiency"));

            // Capped so the cell never shows more than 100%; a computed 130 shows as 100%.
            int ef = pProfile.getTournamentEficciency(tournament);
            if(ef > 100) {
                ef = 100;
            }

            mLabelEfDyn.setText(ef + "%");

            Label labelAbandonedStatic = (Label) mModal.findActor("labelAbandonedStatic");
            labelAbandonedStatic.setText(Tools.getString("quarterfinal_short"));
            mLabelAbandonedDyn.setText(""+tournament.quarterfinals);
        }

        // The regular ranking key, or the tournament one from Tools when the match is a
        // tournament.
        String var = "ranking_regular";

        if( match != null && Tools.isTournament(match.mode) ) {
            var = Tools.getTournamentRankingString();
        }

        // Looks up the player's position by emailId; the callback changes only the position label.
        JedisService.getRanks(var, pProfile.emailId, new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                // A null reply leaves the position label's current text.
                if (pCallbackValue == null) return;
                Object[] response = (Object[]) pCallbackValue;
                Long rank = (Long) response[0];

                // The first element goes from zero-based to one-based, so 0 shows "#1"; a value
                // still negative after adding one shows "-".
                rank = rank + 1;

                if(rank > -1) {
                    mLabelPositionDyn.setText("#" + rank);
                } else {
                    mLabelPositionDyn.setText("-");
                }
            }
        });

        mIsShowing = true;

        // Title and shadow always carry the same upper-cased name.
        mLabelTitle.setText(pProfile.getName().toUpperCase());
        mLabelStrokeTitle.setText(mLabelTitle.getText());
        mPositiveButton.setText(pPositiveButton);

        // With two buttons the positive one ends 40 pixels left of centre and the negative one
        // starts 40 pixels right of it, both 10 pixels below the panel's bottom edge.
        if (pNegativeButton != null) {
            mNegativeButton.setText(pNegativeButton.toUpperCase());
            mNegativeButton.setVisible(true);
            mBkgButtonNegImage.setVisible(true);
            mPositiveButton.setPosition((mModal.getWidth() / 2 - mPositiveButton.getWidth()) - Tools.getScreenPixels(40), -Tools.getScreenPixels(10));
            mNegativeButton.setPosition(mModal.getWidth() / 2 + Tools.getScreenPixels(40), -Tools.getScreenPixels(10));
            mBkgButtonNegImage.setPosition(mNegativeButton.getX() - Tools.getScreenPixels(15), mNegativeButton.getY() - Tools.getScreenPixels(15));
        } else {
            // With one button the positive button is centered, and the negative button and its
            // background are hidden.
            mNegativeButton.setVisible(false);
            mPositiveButton.setPosition((mModal.getWidth() / 2) - (mPositiveButton.getWidth() / 2), -Tools.getScreenPixels(10));
            mBkgButtonNegImage.setVisible(false);
        }

        // Set after either layout so the background follows the positive button's final position.
        mBkgButtonPosImage.setPosition(mPositiveButton.getX() - Tools.getScreenPixels(15), mPositiveButton.getY() - Tools.getScreenPixels(15));

        // The badge is chosen from multiplayerGlicko, not from the points shown in the table.
        Rank r = RankUtils.getRankByPoints(pProfile.multiplayerGlicko);

        // Removes the badge from the previous show before building one for this rank.
        if (mLevel != null) {
            mLevel.remove();
        }

        float scale = 0.9f;
        mLevel = new Level(mModal, r);
        mLevel.setScale(scale);
        // Scaled to 90% and centered under the frame by its scaled width, 30 pixels below the
        // frame.
        mLevel.setPosition(mImageFrame.getX() + mImageFrame.getWidth() / 2 - (mLevel.getWidth() * scale) / 2, mImageFrame.getY() - (mLevel.getHeight() * scale) - Tools.getScreenPixels(30));

        // The default avatar replaces the previous profile's picture before
        // Tools.loadFixedSizeFacebookImage is called.
        mImageAvatar.setDrawable(new TextureRegionDrawable(new TextureRegion(Tools.getAvatarRegion(pProfile))));

        Tools.loadFixedSizeFacebookImage(pProfile, mImageAvatar, LocalCache.imagesCache);

        // withoutDenounce false hides the denounce button; true leaves it as it was, for example
        // shown after setDenounceVisible.
        if(!withoutDenounce) {
            mDenounceButton.setVisible(false);
        }

        // Made visible only after every actor has been filled and placed.
        mModalGroup.setVisible(true);
    }

    /**
     * Makes the denounce button visible; it stays so through later show calls that pass
     * withoutDenounce true.
     */
    public void setDenounceVisible() {
        mIsShowing = false;
        mDenounceButton.setVisible(true);
    }

    /**
     * Closes and detaches the picture popup but keeps the field; the next show tears it down again
     * before deciding on a new one.
     */
    public void close() {
        mIsShowing = false;
        if (mFbImageModal != null) {
            mFbImageModal.close();
            mFbImageModal.remove();
        }
        mModalGroup.setVisible(false);
    }

    /**
     * Detaches the popup and its overlay from the stage.
     */
    public void dispose() {
        mModalGroup.remove();
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * False when the current profile has no picture popup.
     */
    public boolean isFbShowing() {
        return mFbImageModal == null ? false : mFbImageModal.isShowing();
    }

    public void setZIndex(int zIndex) {
        mModalGroup.setZIndex(200);
    }

    /**
     * Vertical position of the panel inside mModalGroup; the overlay does not move with it.
     */
    public float getY() {
        return mModal.getY();
    }

    public void setY(float y) {
        mModal.setY(y);
    }

    /**
     * Reapplies z index 200 to the group, for example after other actors were added to the stage.
     */
    public void updateZIndex() {
        mModalGroup.setZIndex(200);
    }

    public Image getAvatarImage() {
        return mImageAvatar;
    }

    /**
     * Raises the popup, then its picture popup above it, so an open picture stays over the panel.
     */
    public void toFront() {
        mModalGroup.toFront();

        if(mFbImageModal != null) {
            mFbImageModal.toFront();
        }
    }

    /**
     * Closes the picture popup without removing it, so a later click on the frame can open it
     * again.
     */
    public void closeFb() {
        if (mFbImageModal != null) {
            mFbImageModal.close();
        }
    }
}
