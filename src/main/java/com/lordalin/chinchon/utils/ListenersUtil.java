/*
 * Builds click listeners for the sound buttons of menus and gameplay. Each click asks SoundsPlayer
 * to advance and save its next state, starts or pauses the matching music, plays the click sound
 * and swaps the button's images for the new state. Each listener must sit on an ImageButton, since
 * the listener actor is cast to one.
 */
package com.lordalin.chinchon.utils;

import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class ListenersUtil {

	/**
	 * Sound button of the menus: ON -> FX (music off) -> OFF -> ON
	 */
	public static EventListener getMenuSoundsListener(final String pRegionPrefix) {
		return new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundsPlayer.SoundsState state = SoundsPlayer.getInstance().saveNextState();
				// Only ON restarts the music; every other state, FX included, pauses it.
				if (state == SoundsPlayer.SoundsState.ON) {
					SoundsPlayer.getInstance().playMenuMusicIn();
				} else {
					SoundsPlayer.getInstance().pauseMenuMusic();
				}
				Tools.playGenericClick();
				updateButton((ImageButton) event.getListenerActor(), pRegionPrefix, state);
			}
		};
	}

	/**
	 * Sound button of the gameplay: ON -> OFF -> ON
	 */
	public static EventListener getGameplaySoundsListener(final String pRegionPrefix) {
		return new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundsPlayer.SoundsState state = SoundsPlayer.getInstance().saveNextGameplayState();
				if (state == SoundsPlayer.SoundsState.ON) {
					SoundsPlayer.getInstance().playGameplayMusicIn();
				} else {
					SoundsPlayer.getInstance().pauseGameplayMusic();
				}
				Tools.playGenericClick();
				updateButton((ImageButton) event.getListenerActor(), pRegionPrefix, state);
			}
		};
	}

	private static void updateButton(ImageButton pButton, String pRegionPrefix, SoundsPlayer.SoundsState pState) {
		// The region name is the prefix plus the state's name in lower case: prefix "sound_" with
		// OFF gives "sound_off" and "sound_off_over".
		String region = pRegionPrefix + pState.toString().toLowerCase();
		// The style is edited in place, so every button sharing this style object changes too.
		pButton.getStyle().imageUp = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(region));
		pButton.getStyle().imageDown = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(region + "_over"));
	}
}
