/*
 * Builds a scene2d dialog that shows a profile's four denounce counts (language, name, avatar,
 * cheat) next to checkbox images. The constructor builds the whole actor tree once and adds it,
 * hidden, to the given Stage. After that only text and visibility change: show(profile) fills the
 * body and the four count labels and raises the group, while close() hides it. The OK button
 * always closes; the close button hands off to negativeCallback when one is set.
 */
package com.lordalin.chinchon.screens.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.ui.OverlayerActor;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.Tools;

public class DenounceInfoModal {
    /**
     * Set true by show and false by close; it only tracks visibility changes made through those
     * two methods.
     */
    private boolean mIsShowing;

	private Stage mStage;

	public Callback<Object> positiveCallback;
	/**
	 * When non-null, the close button calls this with null instead of hiding the modal, so the
	 * callback must call close() itself if the modal should disappear.
	 */
	public Callback<Object> negativeCallback;

	/**
	 * Root added to the stage, holding the dimming overlay and the panel, so one setVisible call
	 * shows or hides both.
	 */
	private Group mModalGroup;
	/**
	 * Panel sized to the body image; every child position below is relative to its lower-left
	 * corner.
	 */
	private Group mModal;
	private Label mLabelTitle;
	private Label mLabelStrokeTitle;
	private Label mLabelBody;

	/**
	 * The only per-profile content; show rewrites these four.
	 */
	private Label labelLanguageDyn;
	private Label labelNameDyn;
	private Label labelAvatarDyn;
	private Label labelCheatDyn;
	
	public DenounceInfoModal(Stage stage) {	
		mStage = stage;

		TextureAtlas.AtlasRegion bkgImageContentReg = AssetsHandler.getInstance().findRegion("ingame_generic_content");
		TextureAtlas.AtlasRegion bkgImageContentAvatarReg = AssetsHandler.getInstance().findRegion("ingame_generic_content_avatar");

		TextureAtlas.AtlasRegion bkgImageReg = AssetsHandler.getInstance().findRegion("ingame_generic_body");
		Image bkgImage = new Image(bkgImageReg);
		// Applying the atlas offset puts back the whitespace trimmed during packing, so the
		// separate regions line up inside the panel.
		bkgImage.setPosition(bkgImageReg.offsetX, bkgImageReg.offsetY);

		Image bkgImageContentImg = new Image(bkgImageContentReg);
		bkgImageContentImg.setPosition(bkgImageContentReg.offsetX, bkgImageContentReg.offsetY);

		Image bkgImageContentAvatarImg = new Image(bkgImageContentAvatarReg);
		bkgImageContentAvatarImg.setPosition(bkgImageContentAvatarReg.offsetX, bkgImageContentAvatarReg.offsetY);

		// Centers the panel on the stage, e.g. a stage 1280 wide and an image 800 wide give modalX
		// = 640 - 400 = 240.
		float modalX = mStage.getWidth() / 2 - bkgImage.getWidth() / 2;
		float modalY = mStage.getHeight() / 2 - bkgImage.getHeight() / 2;
		
		mModal = new Group();
		mModal.setPosition(modalX, modalY);
		mModal.setWidth(bkgImage.getWidth());
		mModal.setHeight(bkgImage.getHeight());

		Image bkgButtonPosImage = new Image(AssetsHandler.getInstance().findRegion("button_base"));
		bkgButtonPosImage.setColor(new Color(34/255f, 170/255f, 1f, 1f));
		
		mModal.addActor(bkgButtonPosImage);
		mModal.addActor(bkgImage);
		mModal.addActor(bkgImageContentImg);
		mModal.addActor(bkgImageContentAvatarImg);

		Label.LabelStyle lblStyleTitle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), Color.WHITE);
		mLabelTitle = new Label(Tools.getString("denounces").toUpperCase(), lblStyleTitle);
		mLabelTitle.setAlignment(Align.top, Align.center);
		// The box starts 20 screen pixels up and spans the panel height, so the top-aligned title
		// sits above the panel's top edge.
		mLabelTitle.setBounds(0, Tools.getScreenPixels(20), mModal.getWidth(), mModal.getHeight());
		mLabelTitle.setWrap(true);
		mLabelTitle.setTouchable(Touchable.disabled);

		Label.LabelStyle lblStyleTitleStroke = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), new Color(0, 121/255f, 179/255f, 1f));
		mLabelStrokeTitle = new Label(Tools.getString("denounces").toUpperCase(), lblStyleTitleStroke);
		mLabelStrokeTitle.setAlignment(Align.top, Align.center);
		// Offset 5 pixels right and down and added before the title, so it draws behind it as a
		// shadow.
		mLabelStrokeTitle.setBounds(mLabelTitle.getX() + Tools.getScreenPixels(5), mLabelTitle.getY() - Tools.getScreenPixels(5), mLabelTitle.getWidth(), mLabelTitle.getHeight());
		mLabelStrokeTitle.setWrap(true);
		mLabelStrokeTitle.setTouchable(Touchable.disabled);

		mModal.addActor(mLabelStrokeTitle);
		mModal.addActor(mLabelTitle);

		bkgImage.setColor(new Color(34/255f, 170/255f, 1f, 1f));
		bkgImageContentImg.setColor(new Color(84/255f, 199/255f, 253/255f, 1f));

		// An actor colour multiplies the style's font colour, so the shadow ends up darker than
		// either colour alone.
		mLabelStrokeTitle.setColor(new Color(84/255f, 199/255f, 253/255f, 1f));
		// Actor.setColor copies the values, so both content panels get the same tint without
		// sharing one Color object.
		bkgImageContentAvatarImg.setColor(bkgImageContentImg.getColor());

		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive"));
		style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive_over"));
		style.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
		TextButton positiveButton = new TextButton(Tools.getString("ok").toUpperCase(), style);
		positiveButton.padBottom(Tools.getScreenPixels(15));

		positiveButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				close();
			}
		});
		mModal.addActor(positiveButton);
		// Placed after construction, when the button's preferred width is known; it is centered
		// horizontally, 30 pixels above the panel bottom.
		positiveButton.setPosition(mModal.getWidth() / 2f - positiveButton.getWidth() / 2f, Tools.getScreenPixels(30));

		// Sits 15 pixels below and left of the button so it frames it.
		bkgButtonPosImage.setPosition(positiveButton.getX() - Tools.getScreenPixels(15), positiveButton.getY() - Tools.getScreenPixels(15));

		Label.LabelStyle lblStyle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank"), Color.WHITE);
		mLabelBody = new Label("", lblStyle);
		mLabelBody.setAlignment(Align.center);
		mLabelBody.setWrap(true);
		mLabelBody.setTouchable(Touchable.disabled);
		// Inset 100 pixels on each side (hence width minus 200), starting 190 pixels up so it
		// stays clear of the button.
		mLabelBody.setBounds(Tools.getScreenPixels(100), Tools.getScreenPixels(190), mModal.getWidth() - Tools.getScreenPixels(200), mModal.getHeight());
		mModal.addActor(mLabelBody);


		Label.LabelStyle lblStyleDen = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank"), new Color(0, 121/255f, 179/255f, 1f));

		Label labelLanguage = new Label(Tools.getString("denounce_info_language").toUpperCase(), lblStyleDen);
		Label labelName = new Label(Tools.getString("denounce_info_name").toUpperCase(), lblStyleDen);
		Label labelAvatar = new Label(Tools.getString("denounce_info_avatar").toUpperCase(), lblStyleDen);
		Label labelCheat = new Label(Tools.getString("denounce_info_cheat").toUpperCase(), lblStyleDen);

		// The first row sits 55 pixels above the panel middle; each later row is one label height
		// plus 35 pixels lower.
		labelLanguage.setPosition(Tools.getScreenPixels(220), mModal.getHeight()/2f + Tools.getScreenPixels(55));
		labelName.setPosition(labelLanguage.getX(), labelLanguage.getY() - labelLanguage.getHeight() - Tools.getScreenPixels(35));
		labelAvatar.setPosition(labelLanguage.getX(), labelName.getY() - labelName.getHeight() - Tools.getScreenPixels(35));
		labelCheat.setPosition(labelLanguage.getX(), labelAvatar.getY() - labelAvatar.getHeight() - Tools.getScreenPixels(35));

		Image boxLang = new Image(AssetsHandler.getInstance().findRegion("checkbox_off"));
		// Every box uses this x, 90 pixels past the end of the language label, and sits 10 pixels
		// below its row's label.
		boxLang.setPosition(labelLanguage.getX() + labelLanguage.getWidth() + Tools.getScreenPixels(90), labelLanguage.getY() - Tools.getScreenPixels(10));
		Label.LabelStyle lblStyleDyn = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_bold"), Color.WHITE);


		labelLanguageDyn = new Label("", lblStyleDyn);
		labelLanguageDyn.setWrap(true);
		labelLanguageDyn.setFontScale(0.9f);
		labelLanguageDyn.setAlignment(Align.center);
		// The count is centered over its checkbox, shifted 10 pixels left and drawn at 0.9 font
		// scale.
		labelLanguageDyn.setBounds(boxLang.getX() - Tools.getScreenPixels(10), boxLang.getY(), boxLang.getWidth(), boxLang.getHeight());

		Image boxName = new Image(AssetsHandler.getInstance().findRegion("checkbox_off"));
		boxName.setPosition(boxLang.getX(), labelName.getY() - Tools.getScreenPixels(10));

		labelNameDyn = new Label("", lblStyleDyn);
		labelNameDyn.setWrap(true);
		labelNameDyn.setFontScale(0.9f);
		labelNameDyn.setAlignment(Align.center);
		// All four boxes come from the same region, so boxLang's size serves for every count
		// label.
		labelNameDyn.setBounds(boxName.getX() - Tools.getScreenPixels(10), boxName.getY(), boxLang.getWidth(), boxLang.getHeight());

		Image boxAvatar = new Image(AssetsHandler.getInstance().findRegion("checkbox_off"));
		boxAvatar.setPosition(boxLang.getX(), labelAvatar.getY() - Tools.getScreenPixels(10));

		labelAvatarDyn = new Label("", lblStyleDyn);
		labelAvatarDyn.setWrap(true);
		labelAvatarDyn.setFontScale(0.9f);
		labelAvatarDyn.setAlignment(Align.center);
		labelAvatarDyn.setBounds(boxAvatar.getX() - Tools.getScreenPixels(10), boxAvatar.getY(), boxLang.getWidth(), boxLang.getHeight());

		Image boxCheat = new Image(AssetsHandler.getInstance().findRegion("checkbox_off"));
		boxCheat.setPosition(boxLang.getX(), labelCheat.getY() - Tools.getScreenPixels(10));

		labelCheatDyn = new Label("", lblStyleDyn);
		labelCheatDyn.setWrap(true);
		labelCheatDyn.setFontScale(0.9f);
		labelCheatDyn.setAlignment(Align.center);
		labelCheatDyn.setBounds(boxCheat.getX() - Tools.getScreenPixels(10), boxCheat.getY(), boxLang.getWidth(), boxLang.getHeight());

		// Order sets draw order: row labels, then boxes, then counts, so the counts appear on top
		// of the boxes.
		mModal.addActor(labelLanguage);
		mModal.addActor(labelName);
		mModal.addActor(labelAvatar);
		mModal.addActor(labelCheat);

		mModal.addActor(boxLang);
		mModal.addActor(boxName);
		mModal.addActor(boxAvatar);
		mModal.addActor(boxCheat);

		mModal.addActor(labelLanguageDyn);
		mModal.addActor(labelNameDyn);
		mModal.addActor(labelAvatarDyn);
		mModal.addActor(labelCheatDyn);

		ImageButton closeButton = new ImageButton(new TextureRegionDrawable(
				AssetsHandler.getInstance().findRegion("button_close")), new TextureRegionDrawable(
				AssetsHandler.getInstance().findRegion("button_close_over")));
		closeButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// Without a callback this closes directly; with one, hiding is left to the
				// callback.
				if(negativeCallback == null)
					close();
				else
					negativeCallback.onCallback(null);
			};
		});
		// Top-right corner, 75 pixels in from the right and 20 down from the top.
		closeButton.setPosition(mModal.getWidth() - closeButton.getWidth() - Tools.getScreenPixels(75),
				mModal.getHeight() - closeButton.getHeight() - Tools.getScreenPixels(20));
		mModal.addActor(closeButton);
		
		// Sized to the stage at construction time; as the first child it dims everything behind
		// the panel.
		OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, 0.5f));

		mModalGroup = new Group();
		mModalGroup.addActor(overlayerActor);
		mModalGroup.addActor(mModal);
		// Starts hidden until show is called; the name lets other code find the group among the
		// stage's actors.
		mModalGroup.setVisible(false);
		mModalGroup.setName("denounce_info_modal");

		mStage.addActor(mModalGroup);
	}

	public void dispose() {

	}

	public boolean isShowing() {
		return mIsShowing;
	}

	/**
	 * Only raises the group in draw order; visibility and mIsShowing are unchanged.
	 */
	public void toFront() {
		mModalGroup.toFront();
	}

	/**
	 * The profile must be non-null; each count becomes text through concatenation with an empty
	 * string, and the body text is fetched again on each show.
	 */
	public void show(Profile profile) {
		mIsShowing = true;

		mLabelBody.setText(Tools.getString("modal_denounce_info_body"));
		labelLanguageDyn.setText(profile.denouncesLanguage + "");
		labelNameDyn.setText(profile.denouncesName + "");
		labelAvatarDyn.setText(profile.denouncesAvatar + "");
		labelCheatDyn.setText(profile.denouncesCheat + "");

		mModalGroup.setVisible(true);
		// Raised so it draws over actors added to the stage after this modal was built.
		mModalGroup.toFront();
	}

	/**
	 * Only hides the group; it stays on the stage, so show can reuse it.
	 */
	public void close() {
		mIsShowing = false;
		mModalGroup.setVisible(false);
	}
}
