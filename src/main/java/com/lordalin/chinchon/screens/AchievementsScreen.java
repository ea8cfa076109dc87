/*
 * Shows the player's unlocked achievements as a grid on a menu background with a header and back
 * button. Each time the screen is shown, input is routed first to the stage and then to this
 * screen, the final achievement is granted when it is the only one missing, and the grid is
 * refreshed. Rendering clears the frame, advances and draws the stage, then checks notifications.
 */
package com.lordalin.chinchon.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.lordalin.chinchon.enums.Achievement;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.screens.modals.AchievementModal;
import com.lordalin.chinchon.ui.GridAchievementsList;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.Tools;

public class AchievementsScreen extends BaseScreen implements InputProcessor {

	private Stage mStage = new Stage(Tools.getViewport());
	private GridAchievementsList mGridAchievementsList;

	public AchievementsScreen() {
		
		// Exposes the same Stage through the inherited field so the base screen works on the
		// widgets built here.
		stage = mStage;
		Tools.addMenuBackground(mStage);
		Tools.addHeader(mStage, Tools.getString("my_achievements"));
		mGridAchievementsList = new GridAchievementsList(mStage);
		mGridAchievementsList.callback = new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {
				
			}
		};
		Tools.addBackButton(mStage);
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// Acting before drawing applies this frame's actions and animations before the stage is
		// painted.
		mStage.act(delta);
		mStage.draw();
			
		checkNotificactions(delta);
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		boolean consumed = false;
		// Back is handled on key release; returning true stops later processors from also reacting
		// to it.
		if (keycode == Keys.BACK) {
			consumed = true;
			ScreenManager.getInstance().popScreen();
		}
		return consumed;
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
	
	@Override
	public void show() {
		// The stage comes first in the multiplexer so its actors get touches and keys before this
		// screen's fallback handlers.
		Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));
		
		checkForFinalAchievement();
		
		// Runs after the final-achievement check so a just-granted achievement already appears in
		// the grid.
		mGridAchievementsList.update();
		
		super.show();
	}

	// Grants the final achievement once every other achievement has been unlocked
	private void checkForFinalAchievement() {
		Profile profile = Profile.getProfile();
		int achievementsSize = profile.getAchievements().size();
		
		// With 10 enum values, a profile holding 9 achievements triggers the grant; holding 8 or
		// 10 does not.
		if(Achievement.values().length -1 == achievementsSize) {
			profile.saveAchievement(Achievement.END_OF_MAP);
			AchievementModal achievementsModal = new AchievementModal(mStage );
			achievementsModal.show(Achievement.END_OF_MAP);
		}
	}

	@Override
	public void processNewScreen() {
		
	}

	@Override
	public void hide() {
		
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
	public void pause() {
		super.pause();
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void dispose() {
		// Releases the stage built in the field initializer, which the screen owns.
		mStage.dispose();
	}
	
}
