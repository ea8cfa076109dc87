/*
 * Builds a scene2d dialog that shows one player's profile and keeps it on the stage between uses.
 * The constructor creates the whole actor tree once, hidden, and adds it to the stage. show fills
 * that tree from a Profile and makes it visible, close only hides it, and dispose removes it from
 * the stage. The tree holds a title with a shadow copy, an avatar in a frame coloured by gender,
 * single-player stats, a multiplayer rank badge and one or two buttons. Each button runs its
 * public callback when one is set, otherwise it closes the dialog.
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.lordalin.chinchon.enums.Achievement;
import com.lordalin.chinchon.model.Level;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.Rank;
import com.lordalin.chinchon.ui.OverlayerActor;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.RankUtils;
import com.lordalin.chinchon.utils.Tools;

import java.util.ArrayList;

public class UserInfoMapModal {
	private Image mBkgImage;
	private Image mBkgImageContentImg;
	private Image mBkgImageContentAvatarImg;
	private Group mModal;
	private Image mBkgButtonPosImage;
	private Image mBkgButtonNegImage;
	private Group mModalGroup;
	private Label mLabelTitle;
	private Label mLabelStrokeTitle;
	private TextButton mPositiveButton;
	private TextButton mNegativeButton;
	/**
	 * Never assigned in this class; show hands it to Tools.loadFixedSizeFacebookImage as is, so
	 * the caller sets it before calling show.
	 */
	public ObjectMap<String, TextureRegionDrawable> imagesCache;


	/**
	 * When a callback is set, the button only invokes it with null and does not hide the dialog,
	 * so the callback must call close itself if the dialog should go away.
	 */
	public Callback<Object> positiveCallback;
	public Callback<Object> negativeCallback;
	public Callback<Object> denounceCallback;

	private Stage mStage;

	private Image mImageFrame;
	public Image mImageAvatar;
	/**
	 * Set true in show and false in close; dispose leaves it unchanged.
	 */
	private boolean mIsShowing;
	private Label mLabelAchieveDyn;
	private Label mLabelLevelDyn;
	private Label mLabelPlayedDyn;
	private Label mLabelWonDyn;
	private Label mLabelLostDyn;
	private Label mLabelEfDyn;

	/**
	 * Rank badge for the profile last shown; show removes the old one and builds a new one on each
	 * call.
	 */
	private Level mLevel;
	
	/**
	 * The stage size is read only here, so the overlay and the centring match the stage size at
	 * construction time.
	 */
	public UserInfoMapModal(Stage pStage) {
		mStage = pStage;
		TextureAtlas.AtlasRegion bkgImageContentReg = AssetsHandler.getInstance().findRegion("ingame_generic_content");
		TextureAtlas.AtlasRegion bkgImageContentAvatarReg = AssetsHandler.getInstance().findRegion("ingame_generic_content_avatar");
		TextureAtlas.AtlasRegion bkgImageReg = AssetsHandler.getInstance().findRegion("ingame_generic_body");
		mBkgImage = new Image(bkgImageReg);
		// AtlasRegion offsets are the whitespace the packer trimmed, so placing each image at its
		// offset restores its spot inside the untrimmed frame.
		mBkgImage.setPosition(bkgImageReg.offsetX, bkgImageReg.offsetY);
		
		mBkgImageContentImg = new Image(bkgImageContentReg);
		mBkgImageContentImg.setPosition(bkgImageContentReg.offsetX, bkgImageContentReg.offsetY);
		
		mBkgImageContentAvatarImg = new Image(bkgImageContentAvatarReg);
		mBkgImageContentAvatarImg.setPosition(bkgImageContentAvatarReg.offsetX, bkgImageContentAvatarReg.offsetY);

		// Centres the body on the stage; e.g. a 1280x720 stage and an 800x500 body give modalX 240
		// and modalY 110.
		float modalX = mStage.getWidth() / 2 - mBkgImage.getWidth() / 2;
		float modalY = mStage.getHeight() / 2 - mBkgImage.getHeight() / 2;		
		mModal = new Group();
		mModal.setPosition(modalX, modalY);
		mModal.setWidth(mBkgImage.getWidth());
		mModal.setHeight(mBkgImage.getHeight());
		
		mBkgButtonPosImage = new Image(AssetsHandler.getInstance().findRegion("button_base"));
		mBkgButtonPosImage.setColor(new Color(0.13333334f, 0.6666667f, 1f, 1f));
		// The button plates are added before the body, so they are drawn behind it and only their
		// edges show around the buttons.
		mModal.addActor(mBkgButtonPosImage);

		mBkgButtonNegImage = new Image(AssetsHandler.getInstance().findRegion("button_base"));
		mBkgButtonNegImage.setColor(new Color(0.13333334f, 0.6666667f, 1f, 1f));
		mModal.addActor(mBkgButtonNegImage);
		
		// scene2d draws children in the order they were added, so this sequence sets the
		// back-to-front layering.
		mModal.addActor(mBkgImage);
		mModal.addActor(mBkgImageContentImg);
		mModal.addActor(mBkgImageContentAvatarImg);
		mBkgImage.setColor(new Color(0.13333334f, 0.6666667f, 1f, 1f));
		mBkgImageContentImg.setColor(new Color(0.32941177f, 0.78039217f, 0.99215686f, 1f));
		mBkgImageContentAvatarImg.setColor(new Color(0.32941177f, 0.78039217f, 0.99215686f, 1f));

		mModalGroup = new Group();

		// Half-transparent black layer the size of the stage; it is added to mModalGroup before
		// mModal so it dims everything behind the dialog.
		OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, 0.5f));

		// Title label
		Label.LabelStyle lblStyleTitle = new Label.LabelStyle(
				AssetsHandler.getInstance().findBitmapFont("burbank_huge"),
				Color.WHITE);
		mLabelTitle = new Label("Title", lblStyleTitle);
		mLabelTitle.setAlignment(Align.top, Align.center);
		// Insets the title by 110 scaled pixels on each side, 220 in total. Its height equals the
		// modal height, so Align.top keeps the text at the top edge, and ellipsis cuts long names
		// to the width.
		mLabelTitle.setBounds(Tools.getScreenPixels(110), Tools.getScreenPixels(20), mModal.getWidth()-Tools.getScreenPixels(220), mModal.getHeight());
		mLabelTitle.setEllipsis(true);
		mLabelTitle.setTouchable(Touchable.disabled);

		Label.LabelStyle lblStyleTitleStroke = new Label.LabelStyle(
				AssetsHandler.getInstance().findBitmapFont("burbank_huge"),
				new Color(0f, 0.4745098f, 0.7019608f, 1f));
		mLabelStrokeTitle = new Label("Title", lblStyleTitleStroke);
		mLabelStrokeTitle.setAlignment(Align.top, Align.center);
		// Same box shifted 5 right and 5 down; it is added before mLabelTitle, so it shows as an
		// offset shadow behind the white text.
		mLabelStrokeTitle.setBounds(mLabelTitle.getX()+Tools.getScreenPixels(5), mLabelTitle.getY()-Tools.getScreenPixels(5), mLabelTitle.getWidth(), mLabelTitle.getHeight());
		mLabelStrokeTitle.setEllipsis(true);
		mLabelStrokeTitle.setTouchable(Touchable.disabled);
		// The actor colour tints the style's font colour, so the colour seen is the product of the
		// two.
		mLabelStrokeTitle.setColor(new Color(0.32941177f, 0.78039217f, 0.99215686f, 1f));

		// Positive button
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive"));
		style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive_over"));
		style.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");

		mPositiveButton = new TextButton("", style);
		mPositiveButton.padBottom(Tools.getScreenPixels(15));
		// A null positiveCallback makes this button a plain close button.
		mPositiveButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (positiveCallback == null){
					close();
				} else {
					positiveCallback.onCallback(null);
				}
			}
		});

		// Negative button
		TextButton.TextButtonStyle styleNeg = new TextButton.TextButtonStyle();
		styleNeg.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative"));
		styleNeg.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative_over"));
		styleNeg.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");

		mNegativeButton = new TextButton("", styleNeg);
		mNegativeButton.padBottom(Tools.getScreenPixels(15));
		mNegativeButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (negativeCallback == null){
					close();
				} else {
					negativeCallback.onCallback(null);
				}
			}
		});

		// Avatar ----------------
		mImageFrame = new Image(AssetsHandler.getInstance().findRegion("user_light_blue_stroke"));
		// The frame's left edge lines up with the title inset, and its bottom edge is 20 scaled
		// pixels above the modal's vertical middle.
		mImageFrame.setPosition(Tools.getScreenPixels(110), mModal.getHeight()/2+Tools.getScreenPixels(20));
		mImageAvatar = new Image(AssetsHandler.getInstance().findRegion("avatar_m-1"));
		mImageAvatar.setSize(Tools.getScreenPixels(190), Tools.getScreenPixels(190));
		// Centres the 190 avatar in the frame, nudged 2 right; with a 220 frame at (110,270) it
		// gives x = 110+110-95+2 = 127 and y = 270+110-95 = 285.
		mImageAvatar.setPosition(mImageFrame.getX()+mImageFrame.getWidth()/2-mImageAvatar.getWidth()/2+Tools.getScreenPixels(2), mImageFrame.getY()+mImageFrame.getHeight()/2-mImageAvatar.getHeight()/2);
		
		// USER TABLE
		Image userTable = new Image(AssetsHandler.getInstance().findRegion("user_data_table_reduced"));
		userTable.setPosition(mModal.getWidth()/2-Tools.getScreenPixels(170), mModal.getHeight()/2-userTable.getHeight()/2);
		
		Label.LabelStyle lblStyleTableContent = new Label.LabelStyle(
				AssetsHandler.getInstance().findBitmapFont("burbank_chat"),
				new Color(0.38431373f, 0.19607843f, 0.63529414f, 1f));
		
		// Achieve
		float scale = 0.9f;
		Label labelPtsStatic = new Label(Tools.getString("achievements"), lblStyleTableContent);
		labelPtsStatic.setFontScale(scale);
		labelPtsStatic.setAlignment(Align.top);
		labelPtsStatic.setWrap(true);
		// Every stat label gets a box the size of the table. The alignment picks the row:
		// Align.top for achievements and level, Align.center for played and won, Align.bottom for
		// lost and efficiency. The x offsets of -160 and +150 pick the left and right columns.
		labelPtsStatic.setBounds(userTable.getX()-Tools.getScreenPixels(160), userTable.getY()-Tools.getScreenPixels(20), userTable.getWidth(), userTable.getHeight());
		mLabelAchieveDyn = new Label("-", lblStyleTableContent);
		mLabelAchieveDyn.setAlignment(Align.top);
		// Values use 0.8 scale against 0.9 for headings.
		mLabelAchieveDyn.setFontScale(scale-0.1f);
		mLabelAchieveDyn.setWrap(true);
		// A new Label is sized to its preferred one-line height, so subtracting it puts the value
		// one line under its heading, raised by 5.
		mLabelAchieveDyn.setBounds(labelPtsStatic.getX(), labelPtsStatic.getY()-mLabelAchieveDyn.getHeight()+Tools.getScreenPixels(5), userTable.getWidth(), userTable.getHeight());
		
		// Level
		Label labelDeviationStatic = new Label(Tools.getString("level"), lblStyleTableContent);
		labelDeviationStatic.setFontScale(scale);
		labelDeviationStatic.setAlignment(Align.top);
		labelDeviationStatic.setWrap(true);
		labelDeviationStatic.setBounds(userTable.getX()+Tools.getScreenPixels(150), userTable.getY()-Tools.getScreenPixels(20), userTable.getWidth(), userTable.getHeight());
		mLabelLevelDyn = new Label("-", lblStyleTableContent);
		mLabelLevelDyn.setAlignment(Align.top);
		mLabelLevelDyn.setFontScale(scale-0.1f);
		mLabelLevelDyn.setWrap(true);
		mLabelLevelDyn.setBounds(labelDeviationStatic.getX(), labelDeviationStatic.getY()-mLabelLevelDyn.getHeight()+Tools.getScreenPixels(5), userTable.getWidth(), userTable.getHeight());
		
		// Played
		Label labelPositionStatic = new Label(Tools.getString("played"), lblStyleTableContent);
		labelPositionStatic.setFontScale(scale);
		labelPositionStatic.setAlignment(Align.center);
		labelPositionStatic.setWrap(true);
		labelPositionStatic.setBounds(labelPtsStatic.getX(), userTable.getY()+Tools.getScreenPixels(20), userTable.getWidth(), userTable.getHeight());
		mLabelPlayedDyn = new Label("-", lblStyleTableContent);
		mLabelPlayedDyn.setAlignment(Align.center);
		mLabelPlayedDyn.setFontScale(scale-0.1f);
		mLabelPlayedDyn.setWrap(true);
		// Middle and bottom values are raised by 15 rather than 5 to sit closer to their headings.
		mLabelPlayedDyn.setBounds(labelPositionStatic.getX(), labelPositionStatic.getY()-mLabelPlayedDyn.getHeight()+Tools.getScreenPixels(15), userTable.getWidth(), userTable.getHeight());
		
		// Won
		Label labelWonStatic = new Label(Tools.getString("won"), lblStyleTableContent);
		labelWonStatic.setFontScale(scale);
		labelWonStatic.setAlignment(Align.center);
		labelWonStatic.setWrap(true);
		labelWonStatic.setBounds(labelDeviationStatic.getX(), userTable.getY()+Tools.getScreenPixels(20), userTable.getWidth(), userTable.getHeight());
		mLabelWonDyn = new Label("-", lblStyleTableContent);
		mLabelWonDyn.setAlignment(Align.center);
		mLabelWonDyn.setFontScale(scale-0.1f);
		mLabelWonDyn.setWrap(true);
		mLabelWonDyn.setBounds(labelWonStatic.getX()+Tools.getScreenPixels(5), labelWonStatic.getY()-mLabelWonDyn.getHeight()+Tools.getScreenPixels(15), userTable.getWidth(), userTable.getHeight());
		
		// Lost
		Label labelEfStatic = new Label(Tools.getString("lost"), lblStyleTableContent);
		labelEfStatic.setFontScale(scale);
		labelEfStatic.setAlignment(Align.bottom);
		labelEfStatic.setWrap(true);
		labelEfStatic.setBounds(labelPositionStatic.getX(), userTable.getY()+Tools.getScreenPixels(70), userTable.getWidth(), userTable.getHeight());
		mLabelLostDyn = new Label("-", lblStyleTableContent);
		mLabelLostDyn.setAlignment(Align.bottom);
		mLabelLostDyn.setFontScale(scale-0.1f);
		mLabelLostDyn.setWrap(true);
		mLabelLostDyn.setBounds(labelEfStatic.getX()+Tools.getScreenPixels(5), labelEfStatic.getY()-mLabelLostDyn.getHeight()+Tools.getScreenPixels(15), userTable.getWidth(), userTable.getHeight());
		
		// Efficiency
		Label labelAbandonedStatic = new Label(Tools.getString("efficiency"), lblStyleTableContent);
		labelAbandonedStatic.setFontScale(scale);
		labelAbandonedStatic.setAlignment(Align.bottom);
		labelAbandonedStatic.setWrap(true);
		labelAbandonedStatic.setBounds(labelWonStatic.getX()+Tools.getScreenPixels(5), userTable.getY()+Tools.getScreenPixels(70), userTable.getWidth(), userTable.getHeight());
		mLabelEfDyn = new Label("-", lblStyleTableContent);
		mLabelEfDyn.setAlignment(Align.bottom);
		mLabelEfDyn.setFontScale(scale-0.1f);
		mLabelEfDyn.setWrap(true);
		mLabelEfDyn.setBounds(labelAbandonedStatic.getX()+Tools.getScreenPixels(5), labelAbandonedStatic.getY()-mLabelEfDyn.getHeight()+Tools.getScreenPixels(15), userTable.getWidth(), userTable.getHeight());
		
		// Multiplayer Header
		Label.LabelStyle lblStyle = new Label.LabelStyle(
				AssetsHandler.getInstance().findBitmapFont("burbank"),
				Color.WHITE);
		Label multiplayerHeader = new Label(Tools.getString("multiplayer"), lblStyle);
		float scaleFont = 0.7f;
		multiplayerHeader.setFontScale(scaleFont);
		// The label's width and height were measured at scale 1, before setFontScale, so they are
		// multiplied by scaleFont to centre the scaled text under the frame, 35 below it.
		multiplayerHeader.setPosition(mImageFrame.getX()+mImageFrame.getWidth()/2-multiplayerHeader.getWidth()*scaleFont/2, mImageFrame.getY()-multiplayerHeader.getHeight()*scaleFont-Tools.getScreenPixels(35));
		
		mModal.addActor(mLabelStrokeTitle);
		mModal.addActor(mLabelTitle);
		// The avatar is added before the frame, so the frame's stroke is drawn over the avatar's
		// edges.
		mModal.addActor(mImageAvatar);
		mModal.addActor(mImageFrame);
		mModal.addActor(multiplayerHeader);
		mModal.addActor(userTable);
		mModal.addActor(labelPtsStatic);
		mModal.addActor(mLabelAchieveDyn);
		mModal.addActor(labelDeviationStatic);
		mModal.addActor(mLabelLevelDyn);
		mModal.addActor(labelPositionStatic);
		mModal.addActor(mLabelPlayedDyn);
		mModal.addActor(labelWonStatic);
		mModal.addActor(mLabelWonDyn);
		mModal.addActor(labelEfStatic);
		mModal.addActor(mLabelLostDyn);
		mModal.addActor(labelAbandonedStatic);
		mModal.addActor(mLabelEfDyn);
		
		mModal.addActor(mPositiveButton);
		mModal.addActor(mNegativeButton);

		mModalGroup.addActor(overlayerActor);
		mModalGroup.addActor(mModal);
		// Stays hidden until show is called.
		mModalGroup.setVisible(false);
		mModalGroup.setName("user_map_info_modal");
		mStage.addActor(mModalGroup);

		// scene2d places an actor last when the index is past the child count, so 200 puts the
		// group on top of the stage actors that exist now; actors added later still draw above it.
		mModalGroup.setZIndex(200);
	}

	/**
	 * pNegativeButton may be null to show a single centred button. A negative index leaves out the
	 * position counter in the title.
	 */
	public void show(final Profile pProfile, String pPositiveButton, String pNegativeButton, int index, int total){
		String imageFrameStr;
		if (pProfile.isFemale()){
			imageFrameStr = "user_pink_stroke";
		} else {
			imageFrameStr = "user_light_blue_stroke";
		}
		
		mImageFrame.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(imageFrameStr)));
		// Drop the listener of a previously shown profile
		mImageFrame.clearListeners();
		// The listener keeps this call's pProfile. Each click on the frame builds a new
		// FbImageModal, and only when the profile has Facebook.
		mImageFrame.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(pProfile.hasFacebook()){
					FbImageModal mFbImageModal = new FbImageModal(mStage);
					mFbImageModal.show(pProfile.facebookId);
					mFbImageModal.toFront();
				}
			}
			
		});
		
		// Achievements
		ArrayList<Achievement> achs = pProfile.getAchievements();
		// The total is the number of Achievement constants, so the label reads for example "7 /
		// 20".
		int tot = Achievement.values().length;
		mLabelAchieveDyn.setText(achs.size() + " / " + tot);
		
		// Level
		mLabelLevelDyn.setText(pProfile.singleLevel+"");
		
		// Won
		mLabelWonDyn.setText(pProfile.singleTotalWon+"");
		
		// Efficiency
		mLabelEfDyn.setText(pProfile.getLocalEficciency()+"%");
		
		// Lost
		int lost = pProfile.singleTotalPlayed - pProfile.singleTotalWon;
		mLabelLostDyn.setText(lost+"");
		
		// Played
		mLabelPlayedDyn.setText(pProfile.singleTotalPlayed+"");
		
		mIsShowing = true;
		
		mLabelTitle.setText(pProfile.getName().toUpperCase());
		if (index > -1){
			// Counts down as index rises; with total 5, index 0 gives (4%5)+1 = 5, shown as "5/5",
			// and index 4 gives "1/5". total must be positive whenever index is not negative, as %
			// by zero throws ArithmeticException.
			int i = (total-1-index)%total;
			i++;
			mLabelTitle.setText(mLabelTitle.getText().toString()+" -  "+(i)+"/"+total);
		}
		// Copied after the counter is added so the shadow text always matches the title.
		mLabelStrokeTitle.setText(mLabelTitle.getText());
		mPositiveButton.setText(pPositiveButton);
		// Only the negative label is upper-cased; the positive text is used as passed in.
		if (pNegativeButton != null){
			mNegativeButton.setText(pNegativeButton.toUpperCase());
			mNegativeButton.setVisible(true);
			mBkgButtonNegImage.setVisible(true);
			// Two buttons sit 40 scaled pixels either side of the centre line and 10 below the
			// modal's bottom edge.
			mPositiveButton.setPosition(mModal.getWidth()/2 - mPositiveButton.getWidth() - Tools.getScreenPixels(40), -Tools.getScreenPixels(10));
			mNegativeButton.setPosition(mModal.getWidth()/2 + Tools.getScreenPixels(40), -Tools.getScreenPixels(10));
			mBkgButtonNegImage.setPosition(mNegativeButton.getX()-Tools.getScreenPixels(15), mNegativeButton.getY()-Tools.getScreenPixels(15));
		} else {
			mNegativeButton.setVisible(false);
			// With one button, the positive one is centred and the negative button and its plate
			// are hidden.
			mPositiveButton.setPosition(mModal.getWidth()/2 - mPositiveButton.getWidth()/2, -Tools.getScreenPixels(10));
			mBkgButtonNegImage.setVisible(false);
		}
		// The plate runs after both branches because the positive button moves in each; it sits 15
		// left of and below the button.
		mBkgButtonPosImage.setPosition(mPositiveButton.getX()-Tools.getScreenPixels(15), mPositiveButton.getY()-Tools.getScreenPixels(15));
		
		// LEVEL
		Rank r = RankUtils.getRankByPoints(pProfile.multiplayerGlicko);
		if (mLevel != null){
			// Without this removal, each show would leave another badge behind.
			mLevel.remove();
		}
		float scale = 0.7f;
		mLevel = new Level(mModal, r);
		mLevel.setScale(scale);
		// Same centring as the multiplayer header but 75 below the frame, so the badge sits under
		// the header text.
		mLevel.setPosition(mImageFrame.getX()+mImageFrame.getWidth()/2 - mLevel.getWidth()*scale/2, mImageFrame.getY()-mLevel.getHeight()*scale-Tools.getScreenPixels(75));
		
		// The default avatar for the profile is set first, so the image is current before
		// Tools.loadFixedSizeFacebookImage is called with imagesCache.
		mImageAvatar.setDrawable(new TextureRegionDrawable(new TextureRegion(Tools.getAvatarRegion(pProfile))));
		
		Tools.loadFixedSizeFacebookImage(pProfile, mImageAvatar, imagesCache);
		

		// Made visible only after every field and position is set, so no half-filled state is
		// drawn.
		mModalGroup.setVisible(true);

	}

	/**
	 * Only hides the group; the badge, texts and frame listener stay until the next show replaces
	 * them.
	 */
	public void close(){
		mIsShowing = false;
		mModalGroup.setVisible(false);
	}

	/**
	 * Takes the group off the stage; the instance should not be shown again afterwards.
	 */
	public void dispose() {
		mModalGroup.remove();
	}

	public boolean isShowing() {
		return mIsShowing;
	}

	public void setZIndex(int zIndex) {
		mModalGroup.setZIndex(200);
	}

	/**
	 * Works on the inner mModal, not mModalGroup, so moving it slides the dialog while the overlay
	 * stays where it is.
	 */
	public float getY() {
		return mModal.getY();
	}

	public void setY(float y) {
		mModal.setY(y);
		
	}

	/**
	 * Raises the group again, as in the constructor, above stage actors added since.
	 */
	public void updateZIndex() {
		mModalGroup.setZIndex(200);		
	}

	public Image getAvatarImage() {
		return mImageAvatar;
	}

	/**
	 * Moves the group to the last place among its siblings, so it draws above all of them.
	 */
	public void toFront() {
		mModalGroup.toFront();
		
	}
	
}
