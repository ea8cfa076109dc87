/*
 * Builds a reusable modal that shows another player's profile as a match request with accept and
 * reject buttons, attaching it hidden to the given stage. The constructor creates every fixed
 * actor once and stacks them inside a centered group, which sits over a translucent full-stage
 * overlay. Each show call fills in that player's name, stats, frame colour, avatar and challenge
 * bubble. It also asks JedisService for the player's ranking position and adds a rank bubble when
 * a value comes back. close hides the group so it can be shown again, while dispose detaches it
 * from the stage.
 */
package com.lordalin.chinchon.screens.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.chinchon.model.Level;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.Rank;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.ui.OverlayerActor;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.RankUtils;
import com.lordalin.chinchon.utils.Tools;

/**
 * Holds one modal group that is built once and refilled per profile; the callback fields are
 * public so callers can replace the default close-on-click behaviour.
 */
public class RequestMatchModal {
    /**
     * Stage the modal is added to; its size sets the modal's centre and the overlay's size.
     */
    private Stage mStage;
    /**
     * Inner group holding the card, buttons, labels and bubbles; its position moves all of them
     * together but not the overlay.
     */
    private Group mModal;
    /**
     * Outer group of overlay plus card, which is the unit that is shown, hidden, reordered and
     * removed.
     */
    private Group mModalGroup;
    private TextButton mNegativeButton;
    private TextButton mPositiveButton;
    private boolean mIsShowing;
    private Label mBodyLabel;
    private Label mLabelTitle;
    private Label mLabelStrokeTitle;
    private Image mImageFrame;
    public Image mImageAvatar;
    private BitmapFont mBmpFont;
    private NinePatch mNinePatch;
    private Label mLabelWonDyn;
    private Label mLabelRightDyn;
    private NinePatch mNinePatchOrange;
    public Callback<Object> positiveCallback;
    public Callback<Object> negativeCallback;
    public Callback<Object> denounceCallback;
    /**
     * Challenge bubble from the latest show call, kept so the next call can detach it before
     * adding a new one.
     */
    private Group mBubbleGroup;
    /**
     * Rank bubble from the latest rank reply, replaced in the same way by addBubbleRank.
     */
    private Group mRankBubbleGroup;
    /**
     * Level actor from the latest show call, removed before a new one is created.
     */
    private Level mLevel;

    public RequestMatchModal(Stage pStage) {
        mStage = pStage;

        final TextureAtlas.AtlasRegion bkgImageContentReg = AssetsHandler.getInstance().findRegion("ingame_generic_content");
        final TextureAtlas.AtlasRegion bkgImageContentAvatarReg = AssetsHandler.getInstance().findRegion("ingame_generic_content_avatar");
        final TextureAtlas.AtlasRegion bkgImageReg = AssetsHandler.getInstance().findRegion("ingame_generic_body");
        final Image mBkgImage = new Image(bkgImageReg);
        mBkgImage.setPosition(bkgImageReg.offsetX, bkgImageReg.offsetY);

        final Image mBkgImageContentImg = new Image(bkgImageContentReg);
        mBkgImageContentImg.setPosition(bkgImageContentReg.offsetX, bkgImageContentReg.offsetY);

        final  Image mBkgImageContentAvatarImg = new Image(bkgImageContentAvatarReg);
        mBkgImageContentAvatarImg.setPosition(bkgImageContentAvatarReg.offsetX, bkgImageContentAvatarReg.offsetY);
        // Centers the card on the stage, e.g. a 1280-wide stage and an 800-wide body image give
        // modalX = 640 - 400 = 240.
        float modalX = mStage.getWidth() / 2 - mBkgImage.getWidth() / 2;
        float modalY = mStage.getHeight() / 2 - mBkgImage.getHeight() / 2;

        mBkgImage.setColor(new Color(34.0f/255.0f, 170.0f/255.0f, 1.0f, 1.0f));
        mBkgImageContentImg.setColor(new Color(84.0f/255.0f, 199.0f/255.0f, 253.0f/255.0f, 1.0f));
        mBkgImageContentAvatarImg.setColor(new Color(84.0f/255.0f, 199.0f/255.0f, 253.0f/255.0f, 1.0f));

        //Create the modal with every assets
        mModal = new Group();
        mModal.setPosition(modalX, modalY);
        mModal.setWidth(mBkgImage.getWidth());
        mModal.setHeight(mBkgImage.getHeight());
        final Image mBkgButtonPosImage = new Image(AssetsHandler.getInstance().findRegion("button_base"));
        mBkgButtonPosImage.setColor(new Color(34.0f/255.0f, 170.0f/255.0f, 1.0f, 1.0f));
        // The button backing images are added before the body image, so the body draws over any
        // part of them that overlaps it.
        mModal.addActor(mBkgButtonPosImage);

        final Image mBkgButtonNegImage = new Image(AssetsHandler.getInstance().findRegion("button_base"));
        mBkgButtonNegImage.setColor(new Color(34.0f/255.0f, 170.0f/255.0f, 1.0f, 1.0f));

        mModal.addActor(mBkgButtonNegImage);
        mModal.addActor(mBkgImage);
        mModal.addActor(mBkgImageContentImg);
        mModal.addActor(mBkgImageContentAvatarImg);

        //Create the group that contains the modal and the overlay

        mModalGroup = new Group();
        // Overlay spans the whole stage with 50% black and is added first to the outer group, so
        // it draws beneath the card.
        OverlayerActor overlayerActor = new OverlayerActor(0 , 0 , mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, 0.5f));

        //Create title label at the top
        Label.LabelStyle lblStyleTitle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), Color.WHITE);
        mLabelTitle = new Label("Title", lblStyleTitle);
        mLabelTitle.setAlignment(Align.top, Align.center);
        // The title label fills the whole card and aligns its text to the top, so the 20
        // scaled-pixel offset lowers its drawn text by that amount.
        mLabelTitle.setBounds(0, Tools.getScreenPixels(20), mModal.getWidth(), mModal.getHeight());
        mLabelTitle.setWrap(true);
        mLabelTitle.setTouchable(Touchable.disabled);


        Label.LabelStyle lblStyleTitleStroke = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), new Color(0/255.f,121/255.f, 179/255.f,1));
        mLabelStrokeTitle = new Label("Title", lblStyleTitleStroke);
        mLabelStrokeTitle.setAlignment(Align.top, Align.center);
        // The stroke copy uses a darker blue and sits 5 scaled pixels right and 5 down, and it is
        // added before the white title so it shows behind it as a shadow.
        mLabelStrokeTitle.setBounds(mLabelTitle.getX() + Tools.getScreenPixels(5), mLabelTitle.getY() - Tools.getScreenPixels(5),
                mLabelTitle.getWidth(), mLabelTitle.getHeight());
        mLabelStrokeTitle.setWrap(true);
        mLabelStrokeTitle.setTouchable(Touchable.disabled);

        mModal.addActor(mLabelStrokeTitle);
        mModal.addActor(mLabelTitle);

        //Body
        Label.LabelStyle lblStyle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_bold"), Color.WHITE);
        mBodyLabel = new Label("", lblStyle);
        mBodyLabel.setWrap(true);
        mBodyLabel.setAlignment(Align.center);
        // Body label keeps a 50 scaled-pixel margin on each side, so its width is the card width
        // minus 100.
        mBodyLabel.setBounds(Tools.getScreenPixels(50), 0, mModal.getWidth() - Tools.getScreenPixels(100), mModal.getHeight());
        mBodyLabel.setTouchable(Touchable.disabled);


        //Buttons
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up= new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive"));
        style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive_over"));

        style.font= AssetsHandler.getInstance().findBitmapFont("burbank_bold");
        mPositiveButton = new TextButton(Tools.getString("ok").toUpperCase(), style);
        mPositiveButton.padBottom(Tools.getScreenPixels(15.0f));

        mPositiveButton.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Without a positive callback the button just hides the modal, but once
                        // one is set, closing is left to that callback.
                        if(positiveCallback == null) { close();} else {positiveCallback.onCallback(null);}
                    }
                }
        );


        TextButton.TextButtonStyle styleNeg = new TextButton.TextButtonStyle();
        styleNeg.up= new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative"));
        styleNeg.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative_over"));
        styleNeg.font= AssetsHandler.getInstance().findBitmapFont("burbank_bold");

        mNegativeButton= new TextButton(Tools.getString("reject").toUpperCase(), styleNeg);
        mNegativeButton.padBottom(Tools.getScreenPixels(15.0f));
        mNegativeButton.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Same rule for reject: a null negativeCallback closes the modal,
                        // otherwise only the callback runs.
                        if(negativeCallback == null) { close();} else {negativeCallback.onCallback(null);}
                    }
                }
        );

        // The two buttons sit on either side of the card's center line with a 40 scaled-pixel gap
        // each; the accept button is shifted left by its own width so its right edge ends 40 left
        // of center.
        mPositiveButton.setPosition(mModal.getWidth()/2 - mPositiveButton.getWidth() - Tools.getScreenPixels(40), Tools.getScreenPixels(10));
        mNegativeButton.setPosition(mModal.getWidth()/2 + Tools.getScreenPixels(40), Tools.getScreenPixels(10));

        // Each backing image starts 15 scaled pixels left of and below its button, so it reads as
        // a border behind it.
        mBkgButtonPosImage.setPosition(mPositiveButton.getX() - Tools.getScreenPixels(15), mPositiveButton.getY() - Tools.getScreenPixels(15));
        mBkgButtonNegImage.setPosition(mNegativeButton.getX() - Tools.getScreenPixels(15), mNegativeButton.getY() - Tools.getScreenPixels(15));


        //<editor-fold desc="Avatar code">


        mImageFrame = new Image(AssetsHandler.getInstance().findRegion("user_light_blue_stroke"));
        // Frame sits 140 scaled pixels from the left edge and 20 above the vertical middle, and
        // the avatar, Level and both bubbles are placed relative to it.
        mImageFrame.setPosition(Tools.getScreenPixels(140), mModal.getHeight() / 2 + Tools.getScreenPixels(20));

        mImageAvatar = new Image(AssetsHandler.getInstance().findRegion("avatar_m-1"));
        mImageAvatar.setSize(Tools.getScreenPixels(190), Tools.getScreenPixels(190));

        // Centers the 190 by 190 avatar on the frame and nudges it 2 scaled pixels right.
        mImageAvatar.setPosition(mImageFrame.getX() + mImageFrame.getWidth() / 2 - mImageAvatar.getWidth() / 2 + Tools.getScreenPixels(2),
                mImageFrame.getY() + mImageFrame.getHeight() / 2 - mImageAvatar.getHeight() / 2);

        mBmpFont = AssetsHandler.getInstance().findBitmapFont("burbank_chat");
        // Stretchable bubble background, built once and reused for each challenge bubble, with
        // scaled edge insets so the corners keep their shape when resized.
        mNinePatch = new NinePatch(AssetsHandler.getInstance().findRegion("modal_bubble"),(int)Tools.getScreenPixels(50),(int)Tools.getScreenPixels(40),(int)Tools.getScreenPixels(20),(int)Tools.getScreenPixels(30));

        //</editor-fold>

        Image userTable = new Image(AssetsHandler.getInstance().findRegion("user_data_table_two"));
        // Stats table starts 195 scaled pixels left of center with its top edge on the card's
        // vertical middle.
        userTable.setPosition(mModal.getWidth()/2 - Tools.getScreenPixels(195), mModal.getHeight() / 2 - userTable.getHeight());
        Label.LabelStyle lblStyleTableContent = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_chat"), new Color(98/255.f,50/255.f,162/255.f,1));
        float scale = 0.9f;
        // Value labels use 0.8 font scale against 0.9 for the headings.
        float scale2 = scale  - 0.1f;
        Label labelWonStatic = new Label(Tools.getString("won"), lblStyleTableContent);
        labelWonStatic.setFontScale(scale);
        labelWonStatic.setAlignment(Align.center);
        labelWonStatic.setWrap(true);
        labelWonStatic.setBounds(userTable.getX() - Tools.getScreenPixels(160), userTable.getY() + Tools.getScreenPixels(35), userTable.getWidth(), userTable.getHeight());

        mLabelWonDyn = new Label("-", lblStyleTableContent);
        mLabelWonDyn.setAlignment(Align.center);
        mLabelWonDyn.setFontScale(scale2);
        mLabelWonDyn.setWrap(true);
        // The won value label sits below the won heading by the label's height plus 10 scaled
        // pixels, sharing its x.
        mLabelWonDyn.setBounds(labelWonStatic.getX() , labelWonStatic.getY() - mLabelWonDyn.getHeight()- Tools.getScreenPixels(10), userTable.getWidth(), userTable.getHeight());


        Label labelRightStatic = new Label(Tools.getString("glicko"), lblStyleTableContent);
        labelRightStatic.setFontScale(scale);
        labelRightStatic.setAlignment(Align.center);
        labelRightStatic.setWrap(true);
        // Right heading is offset 160 scaled pixels right of the table where the won heading is
        // 160 left, putting the two columns symmetric about the table.
        labelRightStatic.setBounds(userTable.getX() + Tools.getScreenPixels(160), labelWonStatic.getY(), userTable.getWidth(), userTable.getHeight());


        mLabelRightDyn = new Label("-", lblStyleTableContent);
        mLabelRightDyn.setAlignment(Align.center);
        mLabelRightDyn.setFontScale(scale2);
        mLabelRightDyn.setWrap(true);
        mLabelRightDyn.setBounds( labelRightStatic.getX(), mLabelWonDyn.getY(), userTable.getWidth(), userTable.getHeight());

        TextureRegion reg = AssetsHandler.getInstance().findRegion("circle_rank_orange_flipped");
        // Orange stretchable background for the rank bubble, built once and reused each time a
        // rank arrives.
        mNinePatchOrange = new NinePatch(reg, (int)Tools.getScreenPixels(27),(int)Tools.getScreenPixels(27),(int)Tools.getScreenPixels(25),(int)Tools.getScreenPixels(29));

        mModal.addActor(mImageAvatar);
        // Frame is added after the avatar so the ring draws on top of the picture.
        mModal.addActor(mImageFrame);
        mModal.addActor(userTable);
        mModal.addActor(mLabelWonDyn);
        mModal.addActor(labelWonStatic);
        mModal.addActor(mLabelRightDyn);
        mModal.addActor(labelRightStatic);
        mModal.addActor(mPositiveButton);
        mModal.addActor(mNegativeButton);
        mModalGroup.addActor(overlayerActor);
        mModalGroup.addActor(mModal);
        mModalGroup.setVisible(false);
        mModalGroup.setName("request_match_modal");
        mStage.addActor(mModalGroup);
        // Z index is raised after adding to the stage so the modal draws above siblings added
        // earlier.
        mModalGroup.setZIndex(200);
    }

    /**
     * Fills the modal from the profile and makes it visible. The rank request is sent first, but
     * the rank bubble only appears when its callback delivers a non-null value; otherwise any
     * bubble from an earlier show stays in place.
     */
    public void show(final Profile profile) {
        JedisService.getRanks("ranking", profile.emailId, new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                if(pCallbackValue != null) {
                    // The reply is read as an array whose first element is a Long; one is added
                    // before display, so 0 shows as "#1".
                    Long rank = ((Long)((Object[])pCallbackValue)[0]);
                    rank += 1;
                    addBubbleRank(rank);
                }
            }
        });
        mLabelRightDyn.setText("" + profile.multiplayerGlicko);
        // Shows won over played, e.g. 12 wins of 30 games displays "12 / 30".
        mLabelWonDyn.setText(profile.multiplayerTotalWon + " / " + profile.multiplayerTotalPlayed);

        String imageFrameStr;
        // Frame colour follows the profile: pink stroke for female profiles, light blue otherwise.
        if(profile.isFemale()) {
            imageFrameStr = "user_pink_stroke";
        } else {
            imageFrameStr = "user_light_blue_stroke";
        }

        mImageFrame.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(imageFrameStr)));

        mIsShowing = true;
        mLabelTitle.setText(profile.getName().toUpperCase());
        // Stroke label copies the title text so the shadow always matches the name.
        mLabelStrokeTitle.setText(mLabelTitle.getText());
        LogUtil.i("VERSION IS: "+ profile.version);

        // Challenge text gets 100 when the profile's toHundred flag is set and 50 otherwise.
        String message = Tools.getString("challenge_phrase", Integer.valueOf(profile.toHundred? 100: 50));


        Image imageBubble = new Image(new NinePatchDrawable(mNinePatch));
        GlyphLayout tBounds = new GlyphLayout();
        // Lays out the text wrapped at half the card width to measure it, and the measured size
        // drives both label and bubble sizes.
        tBounds.setText(mBmpFont,message , Color.WHITE, mModal.getWidth()/2, Align.center,true);
        Label.LabelStyle style = new Label.LabelStyle(mBmpFont, Color.WHITE);

        Label contentLabel = new Label(message, style);
        contentLabel.setAlignment(Align.center, Align.left);
        contentLabel.setWrap(true);

        contentLabel.setSize(tBounds.width, tBounds.height);
        // Bubble adds 60 scaled pixels of width and 100 of height around the text, e.g. a 300 by
        // 80 layout gives a 360 by 180 bubble.
        imageBubble.setSize(tBounds.width + Tools.getScreenPixels(60), tBounds.height + Tools.getScreenPixels(100));


        // Label starts 32 scaled pixels inside the bubble and 65 above its bottom, inside the
        // padding.
        contentLabel.setPosition(imageBubble.getX() + Tools.getScreenPixels(32), Tools.getScreenPixels(65));

        // Detaches the previous call's bubble so repeated show calls do not stack bubbles.
        if(mBubbleGroup != null) {
            mBubbleGroup.remove();
        }
        mBubbleGroup = new Group();
        mBubbleGroup.setSize(imageBubble.getWidth(), imageBubble.getHeight());

        mBubbleGroup.addActor(imageBubble);
        mBubbleGroup.addActor(contentLabel);
        // The bubble group starts 65 scaled pixels right of the frame and 5 below the frame's
        // bottom.
        mBubbleGroup.setPosition(mImageFrame.getX() + mImageFrame.getWidth() + Tools.getScreenPixels(65), mImageFrame.getY() - Tools.getScreenPixels(5));

        mModal.addActor(mBubbleGroup);
        mModalGroup.setVisible(true);

        // Rank tier comes from the same Glicko value shown in the stats table.
        Rank r = RankUtils.getRankByPoints(profile.multiplayerGlicko);
        if(mLevel != null) {
            mLevel.remove();
        }

        mLevel = new Level(mModal, r);
        mLevel.setScale(0.9f);
        // Multiplies the Level's width and height by 0.9 to match its scale, so it is centered
        // under the frame and ends 15 scaled pixels below it.
        mLevel.setPosition(mImageFrame.getX() + mImageFrame.getWidth() / 2 - mLevel.getWidth() * 0.9f / 2,
                mImageFrame.getY() - mLevel.getHeight() * 0.9f - Tools.getScreenPixels(15));

        // The avatar is set from the profile first and then handed to loadFacebookImage when the
        // profile has a Facebook link.
        mImageAvatar.setDrawable(new TextureRegionDrawable(Tools.getAvatarRegion(profile)));
        if(profile.hasFacebook()) {
            Tools.loadFacebookImage(profile.facebookId, mImageAvatar, null);
        }
    }

    /**
     * Builds the orange rank bubble: positive ranks show as "#n", zero or negative as "-". It
     * replaces any earlier rank bubble.
     */
    protected void addBubbleRank(Long rank) {
        String finalRank;
        if(rank > 0L) {
            finalRank = "#" + rank;
        } else {
            finalRank = "-";
        }

        BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank");
        Image imageBubble = new Image(new NinePatchDrawable(mNinePatchOrange));
        GlyphLayout tBounds = new GlyphLayout();
        // Size is measured with the chat font wrapped at half the card width, while the label
        // itself draws with the "burbank" font at 0.8 scale.
        tBounds.setText(mBmpFont,finalRank , Color.WHITE, mModal.getWidth()/2, Align.center,true);
        Label.LabelStyle style = new Label.LabelStyle(bmpFont, Color.WHITE);
        Label contentLabel = new Label(finalRank, style);
        contentLabel.setAlignment(Align.center, Align.left);
        contentLabel.setWrap(true);
        contentLabel.setFontScale(0.8f);

        contentLabel.setSize(tBounds.width, tBounds.height);
        // Adds 20 scaled pixels of width and 30 of height, e.g. "#7" measured at 40 by 30 gives a
        // 60 by 60 bubble.
        imageBubble.setSize(tBounds.width + Tools.getScreenPixels(20), tBounds.height + Tools.getScreenPixels(30));

        contentLabel.setPosition(imageBubble.getX() + Tools.getScreenPixels(6), Tools.getScreenPixels(20));

        if(mRankBubbleGroup != null) {
            mRankBubbleGroup.remove();
        }
        mRankBubbleGroup = new Group();
        mRankBubbleGroup.setSize(imageBubble.getWidth(), imageBubble.getHeight());

        mRankBubbleGroup.addActor(imageBubble);
        mRankBubbleGroup.addActor(contentLabel);

        // Puts the bubble over the frame's top-left: its right edge ends 45 scaled pixels inside
        // the frame and it is centered vertically on the frame's top edge.
        mRankBubbleGroup.setPosition(mImageFrame.getX() - mRankBubbleGroup.getWidth() + Tools.getScreenPixels(45),
                                 mImageFrame.getY() + mImageFrame.getHeight() - mRankBubbleGroup.getHeight() / 2);

        mModal.addActor(mRankBubbleGroup);
    }

    /**
     * Only hides the outer group; actors stay attached so a later show can refill them.
     */
    public void close() {
        mIsShowing = false;
        mModalGroup.setVisible(false);
    }

    /**
     * Detaches the outer group from the stage; close and the buttons then no longer have anything
     * on screen to hide.
     */
    public void dispose() {
        mModalGroup.remove();
    }

    /**
     * True from show until close, whether closed by a button or by the caller.
     */
    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * The outer group is always moved to z index 200, which is the value the constructor uses.
     */
    public void setZIndex(int zIndex) {
        mModalGroup.setZIndex(200);
    }

    /**
     * Reports and sets the card's y only; the overlay stays fixed across the full stage.
     */
    public float getY() {
        return mModal.getY();
    }

    public void setY(float y) {
        mModal.setY(y);
    }

    /**
     * Same image as the public mImageAvatar field, whose drawable show replaces on each call.
     */
    public Image getAvatarImage() {
        return mImageAvatar;
    }

    /**
     * Brings overlay and card together above all other stage actors.
     */
    public void toFront() {
        mModalGroup.toFront();
    }
}
