/*
 * Builds one reusable modal, hidden on the stage, that show and close toggle. Its root group holds
 * a dim overlay over the whole stage that closes on click, and a centred panel. The panel has
 * tinted backgrounds, a shadowed title, a body label, a close button and one button for each
 * DenounceEnum value, two to a row. show writes the profile's name into the body and raises the
 * group. A reason click hands that reason to positiveCallback, which must call close itself; when
 * no callback is set, the click closes the modal.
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
import com.lordalin.chinchon.enums.DenounceEnum;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.ui.OverlayerActor;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.Tools;

public class DenounceModal {
	/**
	 * Mirrors the root group's visibility: show sets it and close clears it.
	 */
	private boolean mIsShowing;

	private Stage mStage;

	/**
	 * Receives the chosen {@link DenounceEnum}
	 */
	public Callback<Object> positiveCallback;

	/**
	 * Root added to the stage, with the overlay below and the panel above, so hiding it hides
	 * both.
	 */
	private Group mModalGroup;
	private Group mModal;
	private Label mLabelTitle;
	private Label mLabelStrokeTitle;
	private Label mLabelBody;

	public DenounceModal(Stage stage) {
		mStage = stage;

		TextureAtlas.AtlasRegion bkgImageContentReg = AssetsHandler.getInstance().findRegion("ingame_generic_content");
		TextureAtlas.AtlasRegion bkgImageContentAvatarReg = AssetsHandler.getInstance().findRegion("ingame_generic_content_avatar");

		TextureAtlas.AtlasRegion bkgImageReg = AssetsHandler.getInstance().findRegion("ingame_generic_body");
		Image bkgImage = new Image(bkgImageReg);
		// Each region is placed at its atlas offset, so trimmed images sit where they were before
		// packing.
		bkgImage.setPosition(bkgImageReg.offsetX, bkgImageReg.offsetY);

		Image bkgImageContentImg = new Image(bkgImageContentReg);
		bkgImageContentImg.setPosition(bkgImageContentReg.offsetX, bkgImageContentReg.offsetY);

		Image bkgImageContentAvatarImg = new Image(bkgImageContentAvatarReg);
		bkgImageContentAvatarImg.setPosition(bkgImageContentAvatarReg.offsetX, bkgImageContentAvatarReg.offsetY);

		// Centres the panel on the body image's size: a stage 1280 wide and an image 1000 wide
		// give x = 140.
		float modalX = mStage.getWidth() / 2 - bkgImage.getWidth() / 2;
		float modalY = mStage.getHeight() / 2 - bkgImage.getHeight() / 2;

		mModal = new Group();
		mModal.setPosition(modalX, modalY);
		mModal.setWidth(bkgImage.getWidth());
		mModal.setHeight(bkgImage.getHeight());

		// One style shared by every reason button.
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive"));
		style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive_over"));
		style.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");

		// One button a reason, two a row, the first row at the bottom of the modal
		DenounceEnum[] reasons = DenounceEnum.values();
		// Rounds up, so an odd count still gets a row for its last button: 5 reasons give 3 rows.
		int rows = (reasons.length + 1) / 2;
		TextButton[] reasonButtons = new TextButton[reasons.length];
		for (int i = 0; i < reasons.length; i++) {
			// Final so that each click listener captures its own reason.
			final DenounceEnum reason = reasons[i];

			// Text comes from the key "denounce_" plus the reason's name in lower case, shown in
			// upper case.
			TextButton reasonButton = new TextButton(Tools.getString("denounce_" + reason.toString().toLowerCase()).toUpperCase(), style);
			reasonButton.padBottom(Tools.getScreenPixels(15));
			reasonButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// With a callback the modal stays open, and closing is up to the callback.
					if (positiveCallback == null)
						close();
					else
						positiveCallback.onCallback(reason);
				}
			});

			// Rows count up from the bottom, so the first pair gets the highest row. With 5
			// reasons, rows is 3: buttons 0 and 1 land in row 2, and button 4 sits alone in row 0.
			int row = rows - 1 - i / 2;
			float buttonX;
			// Even indexes sit left of the centre and odd ones right of it, 40 screen pixels from
			// it, so an unpaired last button stays left of the centre.
			if (i % 2 == 0) {
				buttonX = mModal.getWidth() / 2 - reasonButton.getWidth() - Tools.getScreenPixels(40);
			} else {
				buttonX = mModal.getWidth() / 2 + Tools.getScreenPixels(40);
			}
			// The first row starts 30 above the panel's bottom, and each further row adds the
			// button height plus 30.
			reasonButton.setPosition(buttonX, Tools.getScreenPixels(30) + row * (reasonButton.getHeight() + Tools.getScreenPixels(30)));

			Image bkgButtonImage = new Image(AssetsHandler.getInstance().findRegion("button_base"));
			bkgButtonImage.setColor(new Color(34/255f, 170/255f, 1f, 1f));
			bkgButtonImage.setPosition(reasonButton.getX() - Tools.getScreenPixels(15), reasonButton.getY() - Tools.getScreenPixels(15));
			// The base is added before the panel backgrounds, so it is drawn beneath them.
			mModal.addActor(bkgButtonImage);

			// Buttons are only collected here and added after the labels, so they are drawn on top
			// and take touches first.
			reasonButtons[i] = reasonButton;
		}

		mModal.addActor(bkgImage);
		mModal.addActor(bkgImageContentImg);
		mModal.addActor(bkgImageContentAvatarImg);

		Label.LabelStyle lblStyleTitle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), Color.WHITE);
		mLabelTitle = new Label(Tools.getString("denounce").toUpperCase(), lblStyleTitle);
		mLabelTitle.setAlignment(Align.top, Align.center);
		// Bounds span the whole panel raised by 20, so top alignment puts the title near the
		// panel's top edge.
		mLabelTitle.setBounds(0, Tools.getScreenPixels(20), mModal.getWidth(), mModal.getHeight());
		mLabelTitle.setWrap(true);
		mLabelTitle.setTouchable(Touchable.disabled);

		Label.LabelStyle lblStyleTitleStroke = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), new Color(0, 121/255f, 179/255f, 1f));
		mLabelStrokeTitle = new Label(Tools.getString("denounce").toUpperCase(), lblStyleTitleStroke);
		mLabelStrokeTitle.setAlignment(Align.top, Align.center);
		// Same text in a darker colour, 5 right and 5 down, added before the title so it shows as
		// a shadow behind it.
		mLabelStrokeTitle.setBounds(mLabelTitle.getX() + Tools.getScreenPixels(5), mLabelTitle.getY() - Tools.getScreenPixels(5), mLabelTitle.getWidth(), mLabelTitle.getHeight());
		mLabelStrokeTitle.setWrap(true);
		mLabelStrokeTitle.setTouchable(Touchable.disabled);

		mModal.addActor(mLabelStrokeTitle);
		mModal.addActor(mLabelTitle);

		bkgImage.setColor(new Color(34/255f, 170/255f, 1f, 1f));
		bkgImageContentImg.setColor(new Color(84/255f, 199/255f, 253/255f, 1f));

		// A Label's colour tints its style's font colour, so the shadow's final shade is the
		// product of both.
		mLabelStrokeTitle.setColor(new Color(84/255f, 199/255f, 253/255f, 1f));
		// setColor copies the values, so the avatar backing gets the content tint without sharing
		// the Color object.
		bkgImageContentAvatarImg.setColor(bkgImageContentImg.getColor());

		Label.LabelStyle lblStyle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank"), Color.WHITE);
		mLabelBody = new Label("", lblStyle);
		mLabelBody.setAlignment(Align.center);
		mLabelBody.setWrap(true);
		mLabelBody.setTouchable(Touchable.disabled);
		// Body is inset 100 on each side and starts 190 up, wrapped and centred.
		mLabelBody.setBounds(Tools.getScreenPixels(100), Tools.getScreenPixels(190), mModal.getWidth() - Tools.getScreenPixels(200), mModal.getHeight());
		mModal.addActor(mLabelBody);

		for (TextButton reasonButton : reasonButtons) {
			mModal.addActor(reasonButton);
		}

		ImageButton closeButton = new ImageButton(new TextureRegionDrawable(
				AssetsHandler.getInstance().findRegion("button_close")), new TextureRegionDrawable(
				AssetsHandler.getInstance().findRegion("button_close_over")));
		closeButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				close();
			};
		});
		// Close button sits at the top right, 75 from the right edge and 20 from the top.
		closeButton.setPosition(mModal.getWidth() - closeButton.getWidth() - Tools.getScreenPixels(75),
				mModal.getHeight() - closeButton.getHeight() - Tools.getScreenPixels(20));
		mModal.addActor(closeButton);

		// The overlay covers the whole stage in half-transparent black. Clicks outside the panel
		// reach it and close the modal, while the sized panel group takes clicks inside its own
		// bounds.
		OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, 0.5f));
		overlayerActor.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				close();
			}
		});

		mModalGroup = new Group();
		mModalGroup.addActor(overlayerActor);
		mModalGroup.addActor(mModal);
		// Starts hidden; nothing shows until show is called.
		mModalGroup.setVisible(false);
		// Named so that it can be found among the stage's actors by name.
		mModalGroup.setName("denounce_modal");

		mStage.addActor(mModalGroup);
	}

	public boolean isShowing() {
		return mIsShowing;
	}

	/**
	 * Raises the modal again above actors added to the stage after it.
	 */
	public void toFront() {
		mModalGroup.toFront();
	}

	/**
	 * profile must not be null; its name fills the "modal_denounce_body" string.
	 */
	public void show(Profile profile) {
		mIsShowing = true;

		// The body is reset on each show, so one modal serves any profile.
		mLabelBody.setText(Tools.getString("modal_denounce_body", profile.getName()));

		mModalGroup.setVisible(true);
		mModalGroup.toFront();
	}

	/**
	 * Only hides; the callback and the body text stay set for the next show.
	 */
	public void close() {
		mIsShowing = false;
		mModalGroup.setVisible(false);
	}
}
