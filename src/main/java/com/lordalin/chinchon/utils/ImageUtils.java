package com.lordalin.chinchon.utils;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ImageUtils {

	/**
	 * Crops the centre of the pixmap to the ratio of width and height and scales it to that size.
	 * The given pixmap is left for the caller to dispose.
	 */
	public static TextureRegion getCroppedTextureRegion(Pixmap pPixmap, int pWidth, int pHeight) {
		if (pPixmap == null || pWidth <= 0 || pHeight <= 0) {
			return null;
		}
		int srcWidth = pPixmap.getWidth();
		int srcHeight = pPixmap.getHeight();
		if (srcWidth * pHeight > srcHeight * pWidth) {
			srcWidth = srcHeight * pWidth / pHeight;
		} else {
			srcHeight = srcWidth * pHeight / pWidth;
		}
		Pixmap cropped = new Pixmap(pWidth, pHeight, Pixmap.Format.RGBA8888);
		cropped.setFilter(Pixmap.Filter.BiLinear);
		cropped.drawPixmap(pPixmap, (pPixmap.getWidth() - srcWidth) / 2, (pPixmap.getHeight() - srcHeight) / 2,
				srcWidth, srcHeight, 0, 0, pWidth, pHeight);
		Texture texture = new Texture(cropped);
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		cropped.dispose();
		return new TextureRegion(texture);
	}
}
