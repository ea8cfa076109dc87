/*
 * Builds one centred modal dialog over a dimmed stage in the constructor and then reuses it. The
 * show variants fill in the title and body, reveal the group and start the progress bar counting
 * down by a time value. When the bar completes it calls completeCallback with the stored opponent
 * profile, or closes the dialog if that callback is null; the cancel button does the same with
 * closeCallback. The disconnect setters replace the bar's completion handler with discUserCallback
 * or discOppCallback. close hides the group and cancels the bar, and dispose detaches the group
 * from the stage.
 */
package com.lordalin.chinchon.screens.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.ProgressBar;
import com.lordalin.chinchon.ui.OverlayerActor;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.Tools;

public class WaitingModal
{
	/**
	 * Durations passed to ProgressBar.decrement by the matching show methods; WAITING_TIME is the
	 * default for show(title, body, profile) and show(profile).
	 */
	public final static int WAITING_TIME = 20;
	public final static int DISCONNECTED_TIME = 30;
	public final static int TOURNAMENT_TIME = 60;
    /**
     * Tinted backing image placed 15 scaled pixels left of and below the cancel button, and shown
     * or hidden together with it.
     */
    private com.badlogic.gdx.scenes.scene2d.ui.Image mBkgButtonImage;
    private TextButton button;
	private Group modal;
	private Label mLabelTitle;
	private Label mLabelStrokeTitle;
	private Group mModalGroup;
	private Label mLabelBody;
	private ProgressBar mProgressBar;
	/**
	 * Set true by every show variant and false only by close; dispose leaves it unchanged.
	 */
	private boolean mIsShowing;
	/**
	 * When null, clicking cancel calls close; otherwise the callback receives mOpponentProfile and
	 * the click itself does not hide the dialog.
	 */
	public Callback<Object> closeCallback;
	private Stage mStage;
	/**
	 * Same rule for the progress bar finishing after show or showTourny: null means close,
	 * otherwise this runs with mOpponentProfile.
	 */
	public Callback<Object> completeCallback;
	/**
	 * Never called directly here; the setCompleteProgress methods copy the current reference into
	 * the bar, so it must be assigned before they run.
	 */
	public Callback<Object> discUserCallback;
	public Callback<Object> discOppCallback;
	/**
	 * Set only by the four-argument show, which every show overload goes through; showTourny keeps
	 * the previous value, so its callbacks may receive an older profile or null.
	 */
	private Profile mOpponentProfile;
	
	public WaitingModal(Stage Stage)
	{		
		mStage = Stage;
		// Each atlas region's packing offsets are used as its position so the three layered images
		// line up inside the modal.
		final TextureAtlas.AtlasRegion bkgImageContentReg = AssetsHandler.getInstance().findRegion("ingame_generic_content");
		final TextureAtlas.AtlasRegion bkgImageContentAvatarReg = AssetsHandler.getInstance().findRegion("ingame_generic_content_avatar");
		final TextureAtlas.AtlasRegion bkgImageReg = AssetsHandler.getInstance().findRegion("ingame_generic_body");
        final Image mBkgImage = new Image(bkgImageReg);
        mBkgImage.setPosition(bkgImageReg.offsetX, bkgImageReg.offsetY);
        final Image mBkgImageContentImg = new Image(bkgImageContentReg);
        mBkgImageContentImg.setPosition(bkgImageContentReg.offsetX, bkgImageContentReg.offsetY);
        final Image mBkgImageContentAvatarImg = new Image(bkgImageContentAvatarReg);
        mBkgImageContentAvatarImg.setPosition(bkgImageContentAvatarReg.offsetX, bkgImageContentAvatarReg.offsetY);
        // Centres the modal on the stage using the body image's size; the stage size is read only
        // here, so a later resize does not recentre it.
        final float modalX = mStage.getWidth() / 2 - mBkgImage.getWidth() / 2;
        final float modalY = mStage.getHeight() / 2 - mBkgImage.getHeight() / 2;
        modal = new Group();
        modal.setPosition(modalX, modalY);
        modal.setWidth(mBkgImage.getWidth());
        modal.setHeight(mBkgImage.getHeight());
        
        // Added first so it draws behind the body image.
        mBkgButtonImage = new com.badlogic.gdx.scenes.scene2d.ui.Image(AssetsHandler.getInstance().findRegion("button_base"));
        mBkgButtonImage.setColor(new Color(34f/255f, 170f/255f, 255f/255f, 1f));
        modal.addActor(mBkgButtonImage);
        modal.addActor(mBkgImage);
        modal.addActor(mBkgImageContentImg);
        modal.addActor(mBkgImageContentAvatarImg);
        // One light blue tint is shared by all four background images.
        mBkgImage.setColor(new Color(34f/255f, 170f/255f, 255f/255f, 1f));
        mBkgImageContentImg.setColor(mBkgImage.getColor());
        mBkgImageContentAvatarImg.setColor(mBkgImage.getColor());
        mBkgButtonImage.setColor(mBkgImage.getColor());
        final Label.LabelStyle lblStyleTitle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), Color.WHITE);
        mLabelTitle = new Label(Tools.getString("challenge").toUpperCase(), lblStyleTitle);
        mLabelTitle.setAlignment(Align.top, Align.center);
        // With bounds covering the whole modal and top alignment, the title sits at the top edge,
        // raised by 20 scaled pixels.
        mLabelTitle.setBounds(0, Tools.getScreenPixels(20), modal.getWidth(), modal.getHeight());
		mLabelTitle.setWrap(true);
		mLabelTitle.setTouchable(Touchable.disabled);
		
		// LABEL STROKE
		final Label.LabelStyle lblStyleTitleStroke = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), new Color(0f / 255f, 121f / 255f, 179f / 255f, 1f));
		// Darker copy of the title shifted 5 scaled pixels right and 5 down, added before the
		// title so it draws underneath as a shadow.
		mLabelStrokeTitle = new Label(mLabelTitle.getText(), lblStyleTitleStroke);
		mLabelStrokeTitle.setAlignment(Align.top, Align.center);
		mLabelStrokeTitle.setBounds(mLabelTitle.getX() + Tools.getScreenPixels(5), mLabelTitle.getY() - Tools.getScreenPixels(5), mLabelTitle.getWidth(), mLabelTitle.getHeight());
		mLabelStrokeTitle.setWrap(true);
		mLabelStrokeTitle.setTouchable(Touchable.disabled);
		modal.addActor(mLabelStrokeTitle);
        modal.addActor(mLabelTitle);
        mModalGroup = new Group();
        // Half-transparent black layer over the whole stage, behind the modal, dimming the screen.
        final OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, 0.5f));
		final BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
		final Label.LabelStyle lblStyle = new Label.LabelStyle(bmpFont, Color.WHITE);
		mLabelBody = new Label("", lblStyle);
		mLabelBody.setFontScale(1.2f);
        mLabelBody.setAlignment(Align.center);
        // Insets the body by 75 scaled pixels on each side: x at 75, width equal to the modal
        // width minus 150.
        mLabelBody.setBounds(Tools.getScreenPixels(75), Tools.getScreenPixels(130), modal.getWidth() - Tools.getScreenPixels(150), modal.getHeight());
        mLabelBody.setWrap(true);
        final TextButton.TextButtonStyle styleNeg = new TextButton.TextButtonStyle();
        styleNeg.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative"));
        styleNeg.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative_over"));
        styleNeg.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
        styleNeg.disabledFontColor = Color.GRAY;
        styleNeg.fontColor = Color.WHITE;
        button = new TextButton(Tools.getString("cancel").toUpperCase(), styleNeg);
        button.padBottom(Tools.getScreenPixels(15));
        button.addListener(new ClickListener() {
        	@Override
        	public void clicked(InputEvent event, float x, float y) {
        		// The opponent profile is passed on so the owner can tell which challenge was
        		// cancelled.
        		if (closeCallback == null)
        			close();	
        		else
        			closeCallback.onCallback(mOpponentProfile);
        	}
		});
		// Centres the button horizontally and hangs it 10 scaled pixels below the modal's bottom
		// edge.
		button.setPosition(modal.getWidth() / 2 - button.getWidth() / 2, -Tools.getScreenPixels(10));
		mBkgButtonImage.setPosition(button.getX() - Tools.getScreenPixels(15), button.getY() - Tools.getScreenPixels(15));
        modal.addActor(mLabelBody);
        modal.addActor(button);
        
        mProgressBar = new ProgressBar(AssetsHandler.getInstance().findRegion("progress_bar"), AssetsHandler.getInstance().findRegion("progress_bar_pixel"), Tools.getScreenPixels(10));
		mProgressBar.setPosition(modal.getWidth()/2-mProgressBar.getWidth()/2, modal.getHeight()/2-mProgressBar.getHeight()/2-Tools.getScreenPixels(40));
		mProgressBar.addToGroup(modal);
		// Button and backing stay hidden until show or showTourny reveals them; showDisconnect
		// leaves them in whatever state they were in.
		mBkgButtonImage.setVisible(false);
		button.setVisible(false);
		mModalGroup.addActor(overlayerActor);
        mModalGroup.addActor(modal);
        mModalGroup.setVisible(false);
        mModalGroup.setName("waiting_modal");
        mStage.addActor(mModalGroup);
        // scene2d clamps a z index past the child count to the end, so this draws the modal above
        // every stage actor added before it.
        mModalGroup.setZIndex(300);
	}

	/**
	 * Any exception from the bar is swallowed, so callers can cancel without checking whether a
	 * countdown is running.
	 */
	public void cancelProgressAction() {
		try {
			mProgressBar.cancelAction();
		} catch (Exception e) {
		}
		
	}

	/**
	 * Null title and body keep whatever text the labels last showed.
	 */
	public void show(Profile profile, int time) {
		show(null, null, profile, time);
	}
	

	public void show(String title, String body, Profile profile) {
		show(title, body, profile, WAITING_TIME);		
	}

	public void show(Profile profile) {
		// The localised body is formatted with the opponent's first name, so profile must not be
		// null here.
		show(Tools.getString("challenge").toUpperCase(), Tools.getString("modal_waiting_body", profile.getFirstName()), profile, WAITING_TIME);		
	}

	/**
	 * Copies the current reference; a later change to discOppCallback does not reach the bar, and
	 * any later show or showTourny replaces this handler.
	 */
	public void setCompleteProgressOppBarCallback() {
		mProgressBar.completeCallback = discOppCallback;
	}
	public void setCompleteProgressUserBarCallback() {
		mProgressBar.completeCallback = discUserCallback;
	}
	/**
	 * Sets a fixed tournament title and the caller's body, then counts down TOURNAMENT_TIME with
	 * the same completion rule as show.
	 */
	public void showTourny(String text) {
		mBkgButtonImage.setVisible(true);
		button.setVisible(true);
		mLabelTitle.setText(Tools.getString("tournament").toUpperCase());
		mLabelStrokeTitle.setText(mLabelTitle.getText());
		mLabelBody.setText(text);
		mIsShowing = true;
		mModalGroup.setVisible(true);
		mProgressBar.completeCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object callbackValue) {
				if (completeCallback==null)
					close();
				else
					completeCallback.onCallback(mOpponentProfile);				
			}
		};
		mProgressBar.decrement(TOURNAMENT_TIME);
	}

	public void setText(String text)
	{
		mLabelBody.setText(text);
	}
	
	public void showDisconnect(String title, String body) {
		// Moves the bar 50 scaled pixels below its constructor position (centre minus 40); no
		// other method moves it back, so later dialogs keep the lower bar.
		mProgressBar.setY(modal.getHeight()/2 - mProgressBar.getHeight()/2 - Tools.getScreenPixels(40) - Tools.getScreenPixels(50));
		mLabelTitle.setText(title);
		mLabelStrokeTitle.setText(title);
		mLabelBody.setText(body);
		mIsShowing = true;
		mModalGroup.setVisible(true);
		// Installs no completion handler; the bar keeps the last one assigned, such as the one
		// from setCompleteProgressUserBarCallback.
		mProgressBar.decrement(DISCONNECTED_TIME);
	}

	public void show(String title, String body, Profile profile, int waitingTime) {
		mBkgButtonImage.setVisible(true);
		button.setVisible(true);
		if (title!=null) {
			mLabelTitle.setText(title);
			mLabelStrokeTitle.setText(title);
		}
		if (body!=null)
			mLabelBody.setText(body);
		// A fresh handler on every call overrides any disconnect handler installed earlier.
		mProgressBar.completeCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object callbackValue) {
				if (completeCallback==null)
					close();
				else
					completeCallback.onCallback(mOpponentProfile);				
			}
		};
		// Stored before the countdown starts so both callbacks see this profile.
		mOpponentProfile = profile;
		mIsShowing = true;
		mModalGroup.setVisible(true);
		mProgressBar.decrement(waitingTime);
	}

	public void close() {
		mIsShowing = false;
		mModalGroup.setVisible(false);
		LogUtil.i("Modal progress bar cancelled!");
		// Cancelling the bar stops its action, so the completion handler does not fire after a
		// close.
		mProgressBar.cancelAction();
	}

	/**
	 * Only removes the group from the stage; mIsShowing and the bar's running action are left as
	 * they are.
	 */
	public void dispose() {
		mModalGroup.remove();
	}
	
	public boolean isShowing() {
		return mIsShowing;
	}

	public void toFront() {
		mModalGroup.toFront();
	}

	/**
	 * Sets the touchable flag as well as the disabled style, because listeners added to a scene2d
	 * button still receive clicks while it is only disabled.
	 */
	public void updateCancelButton(boolean disabled) {
		button.setDisabled(disabled);
		if (disabled)
			button.setTouchable(Touchable.disabled);
		else
			button.setTouchable(Touchable.enabled);
	}
	
	public boolean isCancelDisabled() {
		return button.isDisabled();
	}

}
