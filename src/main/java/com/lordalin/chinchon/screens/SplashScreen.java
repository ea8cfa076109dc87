/*
 * Shows a two-part splash image and a sliding loading bar while the shared asset manager loads the
 * generic assets, then switches to the menu screen once loading finishes. The constructor resets
 * the asset singleton and sets up the game definition, languages and the Jedis service. It then
 * raises a persistent play counter, starts the notification service with that count, and queues
 * asset loading. Each render draws the stage and advances loading by one update step, and the back
 * key exits the app. Input reaches the stage first and then this screen, through a multiplexer
 * installed in show.
 */
package com.lordalin.chinchon.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.ui.OverlayerActor;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.NotificationService;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.Tools;

public class SplashScreen implements Screen, InputProcessor {
	
	private Stage   mStage;
	private boolean mExecuted;
	private OverlayerActor loadingBar;
	
	private TextureAtlas mTextureAtlasOne;
	private TextureAtlas mTextureAtlasTwo;
	
	
	public SplashScreen() {
		 //Reset game assets
		AssetsHandler.instance = null;
		
		//Set resources
		Tools.setGameDefinition();
		ScreenManager.getLanguagesManager().init();
		
		//Get jedis instance
		JedisService.instance();
		
		//Create new stage
		mStage = new Stage(new ExtendViewport(Tools.BASELINE_WIDTH, Tools.BASELINE_HEIGHT));
		
		//Load splash
		mTextureAtlasOne = new TextureAtlas("gfx/" + Tools.getDefFolder() + "splash-1.atlas");
		// The two halves come from separate atlases, and both atlases are kept as fields so
		// dispose can release them.
		Image imgSplashOne = new Image(mTextureAtlasOne.findRegion("splash_lordalin-1"));
		mTextureAtlasTwo = new TextureAtlas("gfx/" + Tools.getDefFolder() + "splash-2.atlas");
		Image imgSplashTwo= new Image(mTextureAtlasTwo.findRegion("splash_lordalin-2"));
		
		//Init notif service
		Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
		// The play counter persists across launches: on a first launch the default 0 becomes 1
		// before it is stored and handed to the notification service.
		int counter = prefs.getInteger("prefs_counter_played", 0);
		//Add counter played
		counter++;
		
		prefs.putInteger("prefs_counter_played", counter);
		prefs.putInteger("prefs_notif_counter", 0);
		// The notification counter is reset to 0 on every launch, and flush writes both values at
		// once.
		prefs.flush();
		
		//Run notification service
		NotificationService notifService = NotificationService.getInstance(mStage);
		notifService.runNotificationService(counter);
		
		//Position imgs
		imgSplashOne.setPosition(mStage.getWidth() / 2 - imgSplashOne.getWidth(),
				mStage.getHeight() / 2 - imgSplashOne.getHeight() / 2);
		// Image one ends exactly at the stage centre (x = width/2 minus its own width) and image
		// two starts at its right edge, so the pair meets at the horizontal centre on a shared
		// vertical centre.
		imgSplashTwo.setPosition(imgSplashOne.getRight(), imgSplashOne.getY());
		
		//Start loading assets
		AssetsHandler.getInstance().loadGenericAssets();
		
		//Add overlayer
		loadingBar = new OverlayerActor(- mStage.getWidth(),Tools.getScreenPixels(90), mStage.getWidth(), Tools.getScreenPixels(7), new Color(1, 1, 1, .5f));

		//Add img splash
		mStage.addActor(imgSplashOne);
		mStage.addActor(imgSplashTwo);
		
		// The bar starts one full stage width to the left, fully off-screen, and is added last so
		// it draws over both splash images.
		mStage.addActor(loadingBar);
	}

	@Override
	public void render(float delta) {
		 Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		 
		 //Update stage
		 mStage.act(delta);
		 
		 //Draw stage
		 mStage.draw();
		 
		 //Check if assets were loaded
		 boolean loaded = AssetsHandler.getInstance().assetManager.update();
		 
		 // update() reports true once every queued asset is loaded; mExecuted makes sure
		 // changeScreen runs only once, even though render keeps being called on later frames.
		 if (loaded) {
			 //Mark this screen as already executed
			 if (!mExecuted) {
				 mExecuted = true;
				 
				 //Change screen
				 ScreenManager.getInstance().changeScreen(new MenuScreen());	 
			 }
		 } else {
			 float progress = AssetsHandler.getInstance().assetManager.getProgress();
			 // The bar slides right as progress goes from 0 to 1. For example, at progress 0.25 in
			 // a 1000-pixel-wide window, x = 1000 * -0.75 = -750. The offset uses window pixels,
			 // while the bar's width is in stage units.
			 loadingBar.setX(Gdx.graphics.getWidth() * (-1f + progress));
		 }
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		 //Setup inputMultiplexer
		 Gdx.input.setInputProcessor(new InputMultiplexer(mStage,this));
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		// The atlases were created directly by this screen rather than through the asset manager,
		// so they are released here together with the stage.
		mStage.dispose();
		mTextureAtlasOne.dispose();
		mTextureAtlasTwo.dispose();
	}
	
	//-----InputProcessor--------------------------------------------------
	@Override
	public boolean keyDown(int keycode) {
		// Only BACK is reported as handled; every other key returns false.
		boolean toReturn = true;
		
		switch (keycode) {
 		// mExecuted is set first so that, once clear empties the loading queue and update starts
 		// reporting done, render does not open the menu while the app is exiting.
 		case Keys.BACK:
 			//Mark this screen as already executed
			 mExecuted = true;
			 
 			//Exit game
 			AssetsHandler.getInstance().assetManager.clear();
 			Gdx.app.exit();
 			break;
 		default:
 			toReturn = false;
 			break;
		}

		return toReturn;
	}

	@Override
	public boolean keyUp(int keycode) {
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
	//-----InputProcessor--------------------------------------------------
}
