/*
 * Shows a static help page. A speech-bubble image is centred on the stage, with the header raised
 * above it. The localized help text sits in a vertical scroll pane fitted inside the bubble, and a
 * back button is added. Input goes to the stage first and then to this screen. BACK is the only
 * key this screen handles, and it pops the screen.
 */
package com.lordalin.chinchon.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.Tools;

public class HelpScreen extends BaseScreen implements InputProcessor {

	private Stage mStage = new Stage(Tools.getViewport());

	public HelpScreen() {
		super();
		stage = mStage;

		Tools.addMenuBackground(mStage);

		Image bubble = new Image(AssetsHandler.getInstance().findRegion("bubble_help"));
		bubble.setPosition(mStage.getWidth() / 2 - bubble.getWidth() / 2, mStage.getHeight() / 2 - bubble.getHeight() / 2);
		mStage.addActor(bubble);

		Group header = Tools.addHeader(mStage, Tools.getString("help"));
		// Moves the header 50 scaled pixels up from where addHeader placed it.
		header.setY(header.getY() + Tools.getScreenPixels(50));

		Label.LabelStyle lblStyle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_bold"), Color.WHITE);
		Label labelBody = new Label(Tools.getString("help_detail"), lblStyle);
		labelBody.setWrap(true);
		// With the label untouchable, touches land on the ScrollPane, which handles the dragging.
		labelBody.setTouchable(Touchable.disabled);
		labelBody.setAlignment(Align.left);

		ScrollPane.ScrollPaneStyle stylePane = new ScrollPane.ScrollPaneStyle();
		// The 3- and 5-pixel nine-patch borders keep the ends of the track and knob unstretched
		// when the pane is resized.
		NinePatch nPatch = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y")), 3, 3, 3, 3);
		NinePatch nPatchKnob = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y_knob")), 5, 5, 5, 5);
		stylePane.vScroll = new NinePatchDrawable(nPatch);
		stylePane.vScrollKnob = new NinePatchDrawable(nPatchKnob);

		ScrollPane scrollPane = new ScrollPane(labelBody, stylePane);
		// With horizontal scrolling off, the pane sizes the wrapped label to its own width, so
		// text wraps and scrolls only vertically.
		scrollPane.setScrollingDisabled(true, false);
		scrollPane.setFadeScrollBars(true);
		// Insets the pane 50 on each side, 25 from the bubble's bottom and 85 from its top. For an
		// 800x600 bubble, the pane is 700x490 at (bubble x + 50, bubble y + 25).
		scrollPane.setBounds(bubble.getX() + Tools.getScreenPixels(50), bubble.getY() + Tools.getScreenPixels(25), bubble.getWidth() - Tools.getScreenPixels(100), bubble.getHeight() - Tools.getScreenPixels(110));

		mStage.addActor(scrollPane);

		Tools.addBackButton(mStage);
	}

	@Override
	public void show() {
		// The stage is first in the multiplexer, so the back button and scroll pane see input
		// before keyUp here.
		Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));

		// initialize other kind of processors if there any.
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
		mStage.dispose();
	}

	@Override
	public boolean keyDown(int keycode) {

		// When system keys are pressed
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {

		// If the back button has been pressed, we close the current activity.
		boolean isConsumed;

		// BACK is consumed so later processors in the multiplexer do not also act on it.
		if (keycode == Keys.BACK) {
			ScreenManager.getInstance().popScreen();
			isConsumed = true;
		} else {
			isConsumed = false;
		}

		return isConsumed;
	}

	@Override
	public boolean keyTyped(char character) {
		// When a character is typed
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

	@Override
	public void showFriendRequest(Profile oppProfile) {
		Tools.showFriendRequestModal(this, mStage, oppProfile);
	}

	@Override
	public void cancelFriendRequest(Profile profile) {
		Tools.cancelFriendRequest(mStage, profile);
	}

	@Override
	public void processNewScreen() {
		// no implementation
	}

	@Override
	public void render(float delta) {
		super.render(delta);

		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		mStage.act(delta);
		mStage.draw();

		// Runs after the stage is drawn each frame.
		checkNotificactions(delta);
	}

}
