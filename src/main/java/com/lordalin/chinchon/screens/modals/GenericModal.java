/*
 * Builds a reusable libGDX scene2d dialog: a half-transparent black overlay over the whole stage,
 * plus a centred panel with a two-layer title, a scrolling body, a close button and one, two or
 * three buttons. The constructor creates every actor once and adds the root group, hidden, to the
 * stage. The show methods fill in text, lay out the buttons and make the group visible, and close
 * hides it again. Each button calls its public callback, or closes the dialog when that callback
 * is null. showWithMultipleButtons moves the buttons into scaled wrapper tables, and each show
 * method calls restoreButtons to undo that before laying them out.
 */
package com.lordalin.chinchon.screens.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.chinchon.ui.OverlayerActor;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.Tools;

public class GenericModal {
	private Stage mStage;

	private Image mBkgImage;

	private Image mBkgImageContentImg;

	private Image mBkgImageContentAvatarImg;

	/**
	 * Panel group, sized to the body background and centred on the stage; all child positions
	 * below are relative to its lower-left corner.
	 */
	private Group mModal;

	private Image mBkgButtonPosImage;

	private Image mBkgButtonNegImage;

	private Label mLabelTitle;

	private Label mLabelStrokeTitle;

	private TextButton mPositiveButton;

	private TextButton mNegativeButton;

	private Label.LabelStyle mLblStyleBold;

	private Label.LabelStyle mLblStyleRegular;

	private Label mLabelBody;

	private ScrollPane mScrollPane;

	private ImageButton mCloseButton;

	/**
	 * Root added to the stage, holding the overlay and the panel; its visibility is what the show
	 * methods and close toggle.
	 */
	private Group mModalGroup;

	/**
	 * Only stored by setCancelable and returned by isCancelable; no code in this class reads it.
	 */
	private boolean mCancelable;

	/**
	 * When null, the positive button just closes the dialog; when set, it is called with null and
	 * the dialog stays open unless the callback closes it.
	 */
	public Callback<Object> positiveCallback;

	public Callback<Object> negativeCallback;

	public Callback<Object> neutralCallback;

	/**
	 * When set, it replaces the close button's default behaviour of closing and then firing
	 * negativeCallback.
	 */
	public Callback<Object> closeCallback;
	private boolean mIsShowing;

	/**
	 * Non-null only while the three-button layout from showWithMultipleButtons is active;
	 * restoreButtons uses it as the flag for that state.
	 */
	private Table mWrapperPos;

	private Table mWrapperNeutral;

	private Table mWrapperNeg;
	
	public GenericModal(final Stage pStage) {
		super();
		mStage = pStage;

		final TextureAtlas.AtlasRegion bkgImageContentReg = AssetsHandler.getInstance().findRegion("ingame_generic_content");
		final TextureAtlas.AtlasRegion bkgImageContentAvatarReg = AssetsHandler.getInstance().findRegion("ingame_generic_content_avatar");
		final TextureAtlas.AtlasRegion bkgImageReg = AssetsHandler.getInstance().findRegion("ingame_generic_body");
		
		mBkgImage = new Image(bkgImageReg);
		// Atlas regions may have had their transparent margins stripped; offsetX/offsetY put the
		// image back where it sat within the full frame.
		mBkgImage.setPosition(bkgImageReg.offsetX, bkgImageReg.offsetY);
		
		mBkgImageContentImg = new Image(bkgImageContentReg);
		mBkgImageContentImg.setPosition(bkgImageContentReg.offsetX, bkgImageContentReg.offsetY);
		
		mBkgImageContentAvatarImg = new Image(bkgImageContentAvatarReg);
		mBkgImageContentAvatarImg.setPosition(bkgImageContentAvatarReg.offsetX, bkgImageContentAvatarReg.offsetY);

		// Centres the panel, e.g. a stage 1280 wide with an 800-wide background gives x = 640 -
		// 400 = 240.
		final float modalX = (mStage.getWidth()/2) - (mBkgImage.getWidth()/2);
		final float modalY = (mStage.getHeight()/2) - (mBkgImage.getHeight()/2);

		mModal = new Group();
		mModal.setPosition(modalX, modalY);
		mModal.setWidth(mBkgImage.getWidth());
		mModal.setHeight(mBkgImage.getHeight());

		// The button plates are added before mBkgImage because scene2d draws children in insertion
		// order, so they render behind the panel and only the part that sticks out shows.
		mBkgButtonPosImage = new Image(AssetsHandler.getInstance().findRegion("button_base"));
		mBkgButtonPosImage.setColor(new Color(34f/255f, 170f/255f, 1f,1f));
		mModal.addActor(mBkgButtonPosImage);
		
		mBkgButtonNegImage= new Image(AssetsHandler.getInstance().findRegion("button_base"));
		mBkgButtonNegImage.setColor(new Color(34f/255f, 170f/255f, 1f,1f));
		mModal.addActor(mBkgButtonNegImage);
				
		mModal.addActor(mBkgImage);
		mModal.addActor(mBkgImageContentImg);
		mModal.addActor(mBkgImageContentAvatarImg);

		final Label.LabelStyle lblStyleTitle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), Color.WHITE);
		mLabelTitle = new Label("Title", lblStyleTitle);
		mLabelTitle.setAlignment(Align.top, Align.center);
		// The title label spans the whole panel, raised by a scaled 20, and its text is
		// top-aligned, so it sits at the top edge.
		mLabelTitle.setBounds(0, Tools.getScreenPixels(20), mModal.getWidth(), mModal.getHeight());
		mLabelTitle.setWrap(true);
		mLabelTitle.setTouchable(Touchable.disabled);

		final Label.LabelStyle lblStyleTitleStroke = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), new Color(0f,121f/255f, 179f/255f, 1));
		mLabelStrokeTitle = new Label("Title", lblStyleTitleStroke);

		mLabelStrokeTitle.setAlignment(Align.top, Align.center);
		// A copy of the title moved a scaled 5 right and 5 down and added before the white label,
		// so it draws behind it as a blue shadow.
		mLabelStrokeTitle.setBounds(mLabelTitle.getX() + Tools.getScreenPixels(5), mLabelTitle.getY()  - Tools.getScreenPixels(5), mLabelTitle.getWidth(), mLabelTitle.getHeight());
		mLabelStrokeTitle.setWrap(true);
		mLabelStrokeTitle.setTouchable(Touchable.disabled);
		
		mModal.addActor(mLabelStrokeTitle);
		mModal.addActor(mLabelTitle);


		mBkgImage.setColor(new Color(34f/255f, 170f/255f, 1f,1f));
		mBkgImageContentImg.setColor(new Color(84f/255f, 199f/255f, 253f/255f,1f));
		mLabelStrokeTitle.setColor(new Color(84f/255f, 199f/255f, 253f/255f,1f));

		final TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive"));
		style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive_over"));
		style.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");

		mPositiveButton = new TextButton(Tools.getString("ok").toUpperCase(), style);
		mPositiveButton.padBottom(Tools.getScreenPixels(15));
		// With no positiveCallback a click only closes; with one, the callback alone decides what
		// happens.
		mPositiveButton.addListener(new ClickListener() {

			@Override
			public void clicked(final InputEvent event, final float x,
					final float y) {
				if(positiveCallback == null){
					close();
				}else{
					positiveCallback.onCallback(null);
				}

			}
		});
		mModal.addActor(mPositiveButton);

		TextButton.TextButtonStyle styleNeg = new TextButton.TextButtonStyle();
		styleNeg.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative"));
		styleNeg.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative_over"));
		styleNeg.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");

		mNegativeButton = new TextButton(Tools.getString("cancel").toUpperCase(), styleNeg);
		mNegativeButton.padBottom(Tools.getScreenPixels(15));
		mNegativeButton.addListener(new ClickListener() {

			@Override
			public void clicked(final InputEvent event, final float x,
								final float y) {

				if(negativeCallback == null){
					close();
				}else{
					negativeCallback.onCallback(null);	
				}

			}
		});
		// Provisional spot; every show method repositions this button.
		mNegativeButton.setPosition(mModal.getWidth() /2 - mNegativeButton.getWidth()/2, -Tools.getScreenPixels(20));

		mNegativeButton.setVisible(false);
		mModal.addActor(mNegativeButton);

		mLblStyleBold = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_bold"), Color.WHITE);
		mLblStyleRegular = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank"), Color.WHITE);

		// Bold by default; setBodyBold and setBodyRegular swap between the two prepared styles
		// without rebuilding the label.
		mLabelBody = new Label("", mLblStyleBold);
		mLabelBody.setFontScale(1.1f);
		mLabelBody.setAlignment(Align.center);
		mLabelBody.setWrap(true);
		mLabelBody.setTouchable(Touchable.disabled);

		ScrollPane.ScrollPaneStyle stylePane = new ScrollPane.ScrollPaneStyle();

		final NinePatch nPatch = new NinePatch(new TextureRegion(AssetsHandler
				.getInstance().findRegion("scroll_y")), 3, 3, 3, 3);
		final NinePatch nPatchKnob = new NinePatch(new TextureRegion(
				AssetsHandler.getInstance().findRegion("scroll_y_knob-3")), 5,
				5, 5, 5);

		stylePane.vScroll = new NinePatchDrawable(nPatch);
		stylePane.vScrollKnob = new NinePatchDrawable(nPatchKnob);

		mScrollPane = new ScrollPane(mLabelBody, stylePane);
		// Horizontal scrolling is off, so the wrapped label only scrolls vertically.
		mScrollPane.setScrollingDisabled(true, false);
		mScrollPane.setFadeScrollBars(true);
		// Inset inside the content image: a scaled 30 on each side, 60 from the bottom, leaving
		// room for the buttons, and 10 from the top, since the height shrinks by 70 while y rises
		// by 60.
		mScrollPane.setBounds(
				mBkgImageContentImg.getX() + Tools.getScreenPixels(30),
				mBkgImageContentImg.getY() + Tools.getScreenPixels(60),
				mBkgImageContentImg.getWidth() - Tools.getScreenPixels(60),
				mBkgImageContentImg.getHeight() - Tools.getScreenPixels(70));

		
		mModal.addActor(mScrollPane);

		mCloseButton = new ImageButton(
				new TextureRegionDrawable(AssetsHandler.getInstance()
						.findRegion("button_close")),
				new TextureRegionDrawable(AssetsHandler.getInstance()
						.findRegion("button_close_over")));
		// Without closeCallback, closing also fires negativeCallback, so dismissing counts as a
		// negative answer; with closeCallback set, only that runs.
		mCloseButton.addListener(new ClickListener() {

			@Override
			public void clicked(final InputEvent event, final float x,
					final float y) {
				if(closeCallback == null){
					close();
					
					if(negativeCallback != null){
						negativeCallback.onCallback(null);
					}
				}else{
					closeCallback.onCallback(null);
				}

			}
		});
		// Top-right corner, inset a scaled 75 from the right edge and 20 from the top.
		mCloseButton.setPosition(mModal.getWidth() - mCloseButton.getWidth() - Tools.getScreenPixels(75), mModal.getHeight() - mCloseButton.getHeight() -Tools.getScreenPixels(20));
		mModal.addActor(mCloseButton);

		final OverlayerActor overlayerActor = new OverlayerActor(0, 0,
				mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, 0.5f));

		mModalGroup = new Group();
		mModalGroup.addActor(overlayerActor);
		mModalGroup.addActor(mModal);
		// Stays hidden until a show method runs.
		mModalGroup.setVisible(false);

		mCancelable = true;
		mModalGroup.setName("generic_modal");

		pStage.addActor(mModalGroup);
	
	}

	/**
	 * Keeps the current texts and picks the layout by whether positiveCallback is set: with it,
	 * two buttons side by side; without it, a single centred positive button. Unlike the other
	 * show methods it does not bring the group to the front.
	 */
	public void show() {
		restoreButtons();
		
		mIsShowing = true;

		if (positiveCallback != null) {
			
			mNegativeButton.setVisible(true);
			mBkgButtonNegImage.setVisible(true);
			mPositiveButton.setPosition(mModal.getWidth() / 2
					- mPositiveButton.getWidth() - Tools.getScreenPixels(40),
					Tools.getScreenPixels(30));
			mNegativeButton.setPosition(mModal.getWidth() / 2
					+ Tools.getScreenPixels(40), Tools.getScreenPixels(30));
			mBkgButtonNegImage.setPosition(mNegativeButton.getX() - Tools.getScreenPixels(15), mNegativeButton.getY() - Tools.getScreenPixels(15));
		} else { 
			mNegativeButton.setVisible(false);
			mPositiveButton.setPosition(mModal.getWidth() / 2	- mPositiveButton.getWidth() / 2,
					- Tools.getScreenPixels(10));
			mBkgButtonNegImage.setVisible(false);
		}
		// Each visible button's plate sits a scaled 15 left of and below the button, framing it.
		mBkgButtonPosImage.setPosition(mPositiveButton.getX() - Tools.getScreenPixels(15), mPositiveButton.getY() - Tools.getScreenPixels(15));

		mModalGroup.setVisible(true);
		// The avatar image takes the content image's tint so both match.
		mBkgImageContentAvatarImg.setColor(mBkgImageContentImg.getColor());

	}

	/**
	 * Single-button variant: passing null for negText hides the negative button.
	 */
	public void show(String title, String body, String posText) {
		show(title, body, posText, null);
	}

	public void setBodyBold(){
		mLabelBody.setStyle(mLblStyleBold);
	}
	
	public void setBodyRegular(){
		mLabelBody.setStyle(mLblStyleRegular);
	}

	/**
	 * Title and button texts are upper-cased, so title and posText must be non-null; a null
	 * negText gives the single centred-button layout.
	 */
	public void show(String title, String body, String posText, String negText) {
		restoreButtons();

		mLabelBody.setText(body);
		mLabelTitle.setText(title.toUpperCase());
		mLabelStrokeTitle.setText(mLabelTitle.getText());
		mBkgImageContentAvatarImg.setColor(mBkgImageContentImg.getColor());
		mIsShowing = true;
		// Resets the scroll to the top so a new body does not open where the previous one was
		// scrolled to.
		mScrollPane.setScrollPercentY(0);
		mPositiveButton.setText(posText.toUpperCase());
		if (negText != null) {
			mNegativeButton.setText(negText.toUpperCase());
			mNegativeButton.setVisible(true);
			mBkgButtonNegImage.setVisible(true);
			// Buttons sit either side of the panel centre with a scaled gap of 40 each, e.g. panel
			// 800 and button 200 give positive x = 400 - 200 - 40 = 160 and negative x = 440.
			mPositiveButton.setPosition(mModal.getWidth() / 2 - mPositiveButton.getWidth() - Tools.getScreenPixels(40),
										Tools.getScreenPixels(30));
			mNegativeButton.setPosition(mModal.getWidth() / 2 + Tools.getScreenPixels(40),
					Tools.getScreenPixels(30));
			mBkgButtonNegImage.setPosition(mNegativeButton.getX() - Tools.getScreenPixels(15), mNegativeButton.getY() - Tools.getScreenPixels(15));
		} else {
			mNegativeButton.setVisible(false);
			mPositiveButton.setPosition(mModal.getWidth() / 2 - mPositiveButton.getWidth() / 2,
										-Tools.getScreenPixels(10));
			mBkgButtonNegImage.setVisible(false);
		}
		mBkgButtonPosImage.setPosition(mPositiveButton.getX() - Tools.getScreenPixels(15), mPositiveButton.getY() - Tools.getScreenPixels(15));

		
		mModalGroup.setVisible(true);
		// Raises the dialog above any actors added to the stage since it was built.
		mModalGroup.toFront();

	}
	
	public void alignLeft(){
		mLabelBody.setAlignment(Align.center,Align.left);
	}
	
	public void alignCenter(){
		mLabelBody.setAlignment(Align.center,Align.center);
	}


	/**
	 * Unlike show, texts here are not upper-cased, and a new neutral button with its own style and
	 * listener is created on each call; the previous one is discarded by restoreButtons.
	 */
	public void showWithMultipleButtons(String title, String body, String posText, String neutralText,  String negText){
		mLabelBody.setText(body);
		mLabelTitle.setText(title);
		mLabelStrokeTitle.setText(mLabelTitle.getText());
		mBkgImageContentAvatarImg.setColor(mBkgImageContentImg.getColor());
		mIsShowing = true;
		restoreButtons();
		// The plates are taken off because they would not follow the scaled wrappers;
		// restoreButtons puts them back.
		mBkgButtonPosImage.remove();
		mBkgButtonNegImage.remove();
		float scale = 0.79f;
		// setTransform(true) is required for the table's scale to apply to its drawn children; all
		// three buttons shrink to 79%.
		Table wrapper = mWrapperPos = new Table();
		wrapper.add(mPositiveButton);
		wrapper.setTransform(true);
		wrapper.setScale(scale);
		mModal.addActor(wrapper);
		// Wrappers sit at centre minus one button width (positive), at the centre (neutral) and at
		// centre plus one width (negative), all at a scaled height of 80.
		wrapper.setPosition(mModal.getWidth() / 2 - mPositiveButton.getWidth(), Tools.getScreenPixels(80));

		TextButton.TextButtonStyle styleNeg = new TextButton.TextButtonStyle();
		styleNeg.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_neutral"));
		styleNeg.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_neutral_over"));
		styleNeg.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");

		TextButton neutralButton = new TextButton(Tools.getString("cancel").toUpperCase(), styleNeg);
		neutralButton.padBottom(Tools.getScreenPixels(15));
		neutralButton.addListener(new ClickListener() {

			@Override
			public void clicked(final InputEvent event, final float x,
								final float y) {

				if(neutralCallback == null){
					close();
				}else{
					neutralCallback.onCallback(null);
				}

			}
		});

		// The negative button may have been hidden by an earlier single-button show.
		mNegativeButton.setVisible(true);

		Table wrapperNeutral = mWrapperNeutral = new Table();
		wrapperNeutral.add(neutralButton);
		wrapperNeutral.setTransform(true);
		wrapperNeutral.setScale(scale);
		wrapperNeutral.setPosition(mModal.getWidth() / 2, wrapper.getY() );
		mModal.addActor(wrapperNeutral);
		Table wrapperNeg = mWrapperNeg = new Table();
		wrapperNeg.add(mNegativeButton);
		wrapperNeg.setTransform(true);
		wrapperNeg.setScale(scale);
		mModal.addActor(wrapperNeg);
		wrapperNeg.setPosition(mModal.getWidth() / 2 + mNegativeButton.getWidth(), wrapper.getY());


		mPositiveButton.setText(posText);
		neutralButton.setText(neutralText);
		mNegativeButton.setText(negText);

		mModalGroup.setVisible(true);
		mModalGroup.toFront();
	}

	/**
	 * Only hides the dialog; texts, callbacks and layout remain for the next show.
	 */
	public void close() {
		
		mIsShowing = false;
		mModalGroup.setVisible(false);

	}

	/**
	 * addActorAt and addActorBefore detach each actor from its current parent, so the buttons
	 * leave their wrappers here. mWrapperNeg is removed alongside mWrapperPos because both are set
	 * in the same call.
	 */
	private void restoreButtons() {
		if (mWrapperNeutral != null) {
			mWrapperNeutral.remove();
			mWrapperNeutral = null;
		}
		if (mWrapperPos != null) {
			mWrapperPos.remove();
			mWrapperNeg.remove();
			mWrapperPos = null;
			mWrapperNeg = null;
			// Indices 0 and 1 restore the plates behind the panel, and the buttons go in before
			// the scroll pane, matching the constructor's draw order.
			mModal.addActorAt(0, mBkgButtonPosImage);
			mModal.addActorAt(1, mBkgButtonNegImage);
			mModal.addActorBefore(mScrollPane, mPositiveButton);
			mModal.addActorBefore(mScrollPane, mNegativeButton);
		}
	}

	public void dispose() {

	}

	/**
	 * Set by the show methods and cleared only by close; remove does not change it.
	 */
	public boolean isShowing() {
		return mIsShowing;
	}

	public void toFront() {
		mModalGroup.toFront();
	}

	/**
	 * Unlike the show methods, this does not upper-case the title.
	 */
	public void setTitle(final String pTitle) {
		mLabelTitle.setText(pTitle);
		mLabelStrokeTitle.setText(mLabelTitle.getText());
	}

	/**
	 * Changing the body this way keeps the current scroll position, whereas show resets it.
	 */
	public void setBody(final String pBody) {
		mLabelBody.setText(pBody);
		mScrollPane.setWidget(mLabelBody);
	}

	public void setNegativeButtonText(final String pText) {
		mNegativeButton.setText(pText.toUpperCase());
	}

	public void setPositiveButtonText(final String pText) {
		mPositiveButton.setText(pText.toUpperCase());
	}

	public void setCancelable(final boolean b) {
		mCancelable = b;

	}

	public boolean isCancelable() {
		return mCancelable;
	}

	/**
	 * No show method re-enables the close button, so it stays hidden until enableClose is called.
	 */
	public void disableClose() {
		mCloseButton.setVisible(false);

	}

	public void enableClose() {
		mCloseButton.setVisible(true);

	}

	/**
	 * Renames the root group, replacing the "generic_modal" name given in the constructor.
	 */
	public void setName(final String name) {
		mModalGroup.setName(name);
	}

	/**
	 * Detaches the whole dialog from the stage; its actors and callbacks stay in this object.
	 */
	public void remove() {
		mModalGroup.remove();
	}

}
