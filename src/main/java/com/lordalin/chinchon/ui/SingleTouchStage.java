package com.lordalin.chinchon.ui;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * A stage that follows only one pointer at a time. While a pointer is down, the
 * events of any other pointer are consumed, so neither this stage nor the input
 * processors after it see them
 * 
 */
public class SingleTouchStage extends Stage {

	/**
	 * Pointer being followed, -1 when none is down
	 */
	private int mActivePointer = -1;

	public SingleTouchStage(Viewport pViewport) {
		super(pViewport);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// The same pointer going down again means its touch up was lost
		if (mActivePointer != -1 && mActivePointer != pointer) {
			return true;
		}
		mActivePointer = pointer;
		return super.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if (pointer != mActivePointer) {
			return true;
		}
		return super.touchDragged(screenX, screenY, pointer);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (pointer != mActivePointer) {
			return true;
		}
		mActivePointer = -1;
		return super.touchUp(screenX, screenY, pointer, button);
	}
}
