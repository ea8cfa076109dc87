/*
 * Pairs a User with an Image in two public, reassignable fields.
 */
package com.lordalin.chinchon.model;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class FacebookData {

	public User user;
	public Image image;

	public FacebookData(User user, Image image) {
		this.user = user;
		this.image = image;
	}
}
