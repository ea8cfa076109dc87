package com.lordalin.chinchon.ui;

import com.badlogic.gdx.graphics.Color;

/**
 * A filled rectangle that also takes touches over its bounds: the dimmed
 * background of the modals and the splash loading bar
 * 
 */
public class OverlayerActor extends RectActor {

	public OverlayerActor(float pX, float pY, float pWidth, float pHeight, Color pColor) {
		super(pX, pY, pWidth, pHeight, pColor);
		// RectActor keeps its own drawing bounds; the actor bounds are used to hit touches
		setBounds(pX, pY, pWidth, pHeight);
	}

	/**
	 * Moves the drawn rectangle and its touch area
	 */
	@Override
	public void setX(float pX) {
		super.setX(pX);
		super.setPosition(pX, getY());
	}
}
