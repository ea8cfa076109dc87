/*
 * Plays the Spine "items-fade" animation from the icons_map atlas as a scene2d actor, drawn the
 * same way as the hand animation. start() sets "fade-1-slow" looping on track 0 and attaches a
 * listener whose end event calls the stored callback with null. setScale and rotate act on the
 * skeleton's root bone. start() must run before draw() or getTime(), because getCurrent(0) is null
 * until an animation is set, and the actor needs a parent when it is drawn.
 */
package com.lordalin.chinchon.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.Tools;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

public class ItemsFadeActor extends Group {

	private PolygonSpriteBatch mPolygonBatch;

	private SkeletonRenderer mSkeletonRenderer;
	private Skeleton mSpineSkeleton; 
	private AnimationState mAnimationState;

	/**
	 * Optional; it is called with null when the track entry ends.
	 */
	private Callback<Object> mCallback;
	
	private AnimationState.AnimationStateListener mListener;
	
	public ItemsFadeActor() {
		super();

		mPolygonBatch = new PolygonSpriteBatch();

		final TextureAtlas atlas = AssetsHandler.getInstance().assetManager.get("gfx/" + Tools.getDefFolder() + "icons_map.atlas");
		SkeletonJson skeletonJson = new SkeletonJson(atlas);
		
		mSkeletonRenderer = new SkeletonRenderer();
		
		SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("gfx/" + Tools.getDefFolder() + "spine/items-fade.json"));

		if(Tools.isMedDensity()){
			skeletonJson.setScale(0.5f);
		}
		
		mSpineSkeleton = new Skeleton(skeletonData); 
		mSpineSkeleton.setToSetupPose();
		mSpineSkeleton.updateWorldTransform();

		AnimationStateData animStateData = new AnimationStateData(skeletonData); 
		mAnimationState = new AnimationState(animStateData);
		
		// Only end() does anything. Spine fires end when an entry stops being applied, such as
		// when it is replaced or cleared, not at the end of each loop; complete() fires for each
		// loop.
		mListener = new AnimationState.AnimationStateAdapter() {
			
			@Override
			public void start(TrackEntry entry) {
			}
			
			@Override
			public void event(TrackEntry entry, Event event) {
				
			}
			
			@Override
			public void end(TrackEntry entry) {
				if(mCallback != null){
					mCallback.onCallback(null);
				}
			}
			
			@Override
			public void complete(TrackEntry entry) {
				
			}
		};
	}

	@Override
	public void setScale(float pScale){
		Bone root = mSpineSkeleton.getRootBone();
		root.setScale(pScale);
	}

	/**
	 * Spine bone rotation is in degrees.
	 */
	public void rotate(float rotation){
		Bone root = mSpineSkeleton.getRootBone();
		root.setRotation(rotation);
	}
	
	public void start(){
		mAnimationState.setAnimation(0, "fade-1-slow", true);
		// The listener belongs to this track entry, so it must be attached after setAnimation, and
		// each call to start() attaches it again.
		mAnimationState.getCurrent(0).setListener(mListener);
	}
	
	public float getTime(){
		// Track time keeps growing across loops instead of wrapping at the animation's length.
		return mAnimationState.getCurrent(0).getTrackTime();
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {

		batch.end();

		mPolygonBatch.setProjectionMatrix(batch.getProjectionMatrix());
		mPolygonBatch.begin();

		// Unlike the hand actor, the animation always advances; nothing here pauses it.
		mAnimationState.update(Gdx.graphics.getDeltaTime()); 
		
		// getParent() must not be null here.
		mSpineSkeleton.setX(getParent().getX() + getX());
		mSpineSkeleton.setY(getParent().getY() + getY());

		mAnimationState.apply(mSpineSkeleton); 
		mSpineSkeleton.updateWorldTransform(); 
		mSkeletonRenderer.draw(mPolygonBatch, mSpineSkeleton);

		mPolygonBatch.end();

		batch.begin();

	}

	public void setCallback(Callback<Object> endCallback) {
		mCallback = endCallback;
	}
}
