/*
 * Describes one spot on a level map: a position scaled to screen pixels, an optional level number
 * and icon, and random-icon and power-up fields that only other code sets.
 */
package com.lordalin.chinchon.model;

import com.lordalin.chinchon.enums.MapIcon;
import com.lordalin.chinchon.enums.PowerUp;
import com.lordalin.chinchon.utils.Tools;

public class MapLevel {
	public float x, y;
	public int number;
	public MapIcon mapIcon;
	public MapIcon mapIconRandom;
	public PowerUp powerUp;
	
	public MapLevel(int number, int x, int y, MapIcon mapIcon) {
		// Each constructor passes x and y through Tools.getScreenPixels, so the fields hold
		// converted values.
		this.x = Tools.getScreenPixels(x);
		this.y = Tools.getScreenPixels(y);
		this.number = number;
		this.mapIcon = mapIcon;
	}
	
	/**
	 * Without a number argument, number keeps its default of 0.
	 */
	public MapLevel(int x, int y, MapIcon mapIcon) {
		this.x = Tools.getScreenPixels(x);
		this.y = Tools.getScreenPixels(y);
		this.mapIcon = mapIcon;
	}
	
	public MapLevel(int number, int x, int y) {
		this.x = Tools.getScreenPixels(x);
		this.y = Tools.getScreenPixels(y);
		this.number = number;
	}
	
	public MapLevel(int x, int y) {
		this.x = Tools.getScreenPixels(x);
		this.y = Tools.getScreenPixels(y);
		this.mapIcon = null;
	}
	
	@Override
	public String toString() {
		return "Level: " + this.number + ", x: " + this.x + ", y: " + this.y + ", Icon: " + this.mapIcon;
	}
}
