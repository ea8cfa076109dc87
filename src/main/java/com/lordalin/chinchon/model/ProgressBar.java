/*
 * Draws a timed bar as a group of two images: a nine-patch fill image drawn under a fixed
 * empty-frame image. decrement and increment animate the fill's horizontal scale over a number of
 * seconds and then run completeCallback, while update sets the fill from a percentage at once. The
 * last started sequence is kept so cancelAction can remove it before the callback runs. Call
 * addToStage or addToGroup to make it visible.
 */
package com.lordalin.chinchon.model;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.Tools;

public class ProgressBar {
	
	private Image mBar;
	private Image mEmptyBar;
	private Group mGroup;
    private boolean mIsShowing;
    private SequenceAction mSequenceAction;
	public Callback<Object> completeCallback;
	
	/**
	 * x is the inset on each side: the fill starts at x and the group is narrowed by 2x, so the
	 * fill stays inside the frame. The fill goes in first, so the frame is drawn over it.
	 */
	public ProgressBar(TextureAtlas.AtlasRegion emptyRegion, TextureAtlas.AtlasRegion actualRegion, float x){
		mEmptyBar = new Image(emptyRegion);
		// The one-pixel borders keep the fill's edges unscaled when it stretches.
		NinePatch ninePatchBbar = new NinePatch(actualRegion, 1, 1, 1, 1);
		mBar = new Image(new NinePatchDrawable(ninePatchBbar));
		mBar.setPosition(x, Tools.getScreenPixels(15));
		mBar.setVisible(false);
		mGroup = new Group();
		mGroup.setWidth(mEmptyBar.getWidth() - x*2);
		mGroup.setHeight(mEmptyBar.getHeight());
		mGroup.addActor(mBar);
		mGroup.addActor(mEmptyBar);
	}
	
	public void addToStage(Stage pStage){
		pStage.addActor(mGroup);
	}
	
	public void addToGroup(Group pGroup){
		pGroup.addActor(mGroup);
	}
	
	public void setPosition(float x, float y){
		mGroup.setPosition(x, y);
	}
	
	public void setY(float y){
		mGroup.setY(y);
	}
	
	public float getWidth(){
		return mEmptyBar.getWidth();
	}
	
	public float getHeight(){
		return mEmptyBar.getHeight();
	}
	
	public float getY(){
		return mGroup.getY();
	}
	
	/**
	 * True while a decrement or increment sequence is still running.
	 */
	public boolean hasActions(){
		return mBar.getActions().size > 0;
	}
	
	/**
	 * Scale is group width over the fill's own width, so 180 and 10 give 18 (full). It shrinks to
	 * 0, then the callback runs and the fill is hidden.
	 */
	public void decrement(int seconds){
		mBar.setScaleX(mGroup.getWidth()/mBar.getWidth());
		mIsShowing = true;
    	mBar.setVisible(true);
    	Action action = Actions.scaleTo(0, mBar.getScaleY(), seconds);
		Action completeAction = new Action(){
			@Override
			public boolean act(float delta) {
				if(completeCallback != null){
					completeCallback.onCallback(null);
				}
				mBar.setVisible(false);
				return true;
			}};
		mSequenceAction = Actions.sequence(action, completeAction);
    	mBar.addAction(mSequenceAction);
	}
	
	/**
	 * Grows from 0 to the full-width scale; unlike decrement, the fill stays visible when done.
	 */
	public void increment(int seconds){
		mBar.setScaleX(0);
		mIsShowing = true;
    	mBar.setVisible(true);
    	Action action = Actions.scaleTo(mGroup.getWidth()/mBar.getWidth(), mBar.getScaleY(), seconds);
    	Action completeAction = new Action(){
			@Override
			public boolean act(float delta) {
				if(completeCallback != null){
					completeCallback.onCallback(null);
				}
				return true;
			}};
		mSequenceAction = Actions.sequence(action, completeAction);
    	mBar.addAction(mSequenceAction);
	}
	
	/**
	 * With group 180, fill 10 and 50 percent, the scale is 18*50/100 = 9, half the width.
	 */
	public void update(int percentage){
		mBar.setVisible(true);
		float scale = mGroup.getWidth()/mBar.getWidth()*percentage/100;
		mBar.setScaleX(scale);
	}
	
	public void close(){
		mIsShowing = false;
		mGroup.setVisible(false);
	}
	
	public void dispose(){
		mGroup.remove();
	}
	
	public boolean isShowing(){
		return mIsShowing;
	}
	
	/**
	 * Removes only the most recently started sequence, so its callback never runs.
	 */
	public void cancelAction(){
		LogUtil.i("PROGRESS ACTION CANCELLED.");
		mBar.removeAction(mSequenceAction);
	}
}
