package com.lordalin.chinchon.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * A LibGdx actor representing a rectangle
 * 
 */
public class RectActor extends Actor {

	/**
	 * Rectangle X position
	 */
	private float mX;

	/**
	 * Rectangle Y position
	 */
	private float mY;

	/**
	 * Rectangle width
	 */
	private float mWidth;

	/**
	 * Rectangle initial width
	 */
	private float mInitialWidth;

	/**
	 * Rectangle height
	 */
	private float mHeight;

	/**
	 * Rectangle color
	 */
	private Color mColor = Color.BLACK;

	/**
	 * To draw the rectangle
	 */
	private ShapeRenderer shapeRenderer = new ShapeRenderer();

	public RectActor(float width, float height) {
		mInitialWidth = width;
		mWidth = width;
		mHeight = height;
		setPosition(0, 0);
		setWidth(mWidth);
		setHeight(mHeight);
		mColor = new Color(0.41568628f, 0.7607843f, 0, 0.8f);
	}

	/**
	 * mInitialWidth is left at 0 here.
	 */
	public RectActor(float pX, float pY, float pWidth, float pHeight, Color pColor) {
		setPosition(pX, pY);
		setWidth(pWidth);
		setHeight(pHeight);
		mHeight = pHeight;
		mColor = pColor;
	}

	/**
	 * Returns X position
	 */
	@Override
	public float getX() {
		return mX;
	}

	/**
	 * Returns Y position
	 */
	@Override
	public float getY() {
		return mY;
	}

	/**
	 * Set rectangle color
	 * 
	 * @param pColor
	 */
	@Override
	public void setColor(Color pColor) {
		mColor = pColor;
	}

	/**
	 * Set rectangle width
	 */
	@Override
	public void setWidth(float width) {
		this.mWidth = width;
	}

	/**
	 * Returns rectangle width
	 */
	@Override
	public float getWidth() {
		return mWidth;
	}

	/**
	 * Set rectangle position
	 */
	@Override
	public void setPosition(float x, float y) {
		this.mX = x;
		this.mY = y;
	}

	/**
	 * Returns rectangle initial width
	 * 
	 * @return
	 */
	public float getInitialWidth() {
		return mInitialWidth;
	}

	/**
	 * Perform the rectangle draw with little hacks to solve compatibility issues between the
	 * rectangle shapeRenderer and Stage
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {

		// A Batch and a ShapeRenderer cannot draw at the same time, so the Stage batch is ended
		// here and begun again at the end for the actors drawn after this one.
		batch.end();

		Gdx.gl.glEnable(GL20.GL_BLEND);
		// Uses the stage camera so the rectangle lands in stage coordinates; the actor must be on
		// a stage when drawn.
		shapeRenderer.setProjectionMatrix(getStage().getCamera().combined);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

		// mColor keeps the base color, while Actor's own color alpha, which setAlpha animates,
		// scales it; 0.8 times 0.5 draws at 0.4.
		shapeRenderer.setColor(mColor.r, mColor.g, mColor.b, mColor.a * getColor().a);

		shapeRenderer.rect(mX, mY, mWidth, mHeight);

		shapeRenderer.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
		batch.begin();
	}

	/**
	 * Set rectangle alpha
	 */
	public void setAlpha(int alpha) {
		super.addAction(Actions.alpha(alpha));
	}
}
