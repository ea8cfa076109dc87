/*
 * Plays a looping Spine hand animation as a scene2d actor. The skeleton is loaded from the
 * gameplay atlas and hand.json at 0.12 scale. draw() pauses the stage batch and renders with its
 * own PolygonSpriteBatch. It advances the animation by the frame delta unless pause() has been
 * called, and places the skeleton at the actor's position plus its parent's.
 */
package com.lordalin.chinchon.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Tools;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

public class HandActor extends Group {

	private boolean mPause;

	private PolygonSpriteBatch mPolygonBatch;

	private SkeletonRenderer mSkeletonRenderer;
	private Skeleton mSpineSkeleton; 
	private AnimationState mAnimationState;

	public HandActor() {
		super();

		mPolygonBatch = new PolygonSpriteBatch();

		final TextureAtlas atlas = AssetsHandler.getInstance().assetManager.get("gfx/" + Tools.getDefFolder() + "gameplay.atlas");
		SkeletonJson skeletonJson = new SkeletonJson(atlas); 
		// The scale must be set before readSkeletonData, because it is applied while the data is
		// read.
		skeletonJson.setScale(0.12f);

		mSkeletonRenderer = new SkeletonRenderer();
		
		SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("gfx/" + Tools.getDefFolder() + "spine/hand.json"));

		mSpineSkeleton = new Skeleton(skeletonData); 
		mSpineSkeleton.setToSetupPose();
		mSpineSkeleton.updateWorldTransform();

		AnimationStateData animStateData = new AnimationStateData(skeletonData); 
		mAnimationState = new AnimationState(animStateData);
		
		// Track 0, looping, starts as soon as the actor is built.
		mAnimationState.setAnimation(0, "animation", true);
	}

	@Override
	public void setScale(float pScale){
		Bone root = mSpineSkeleton.getRootBone();
		root.setScale(pScale);
	}

	public void pause(){
		mPause = true;
	}

	public void resume(){
		mPause = false;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {

		// The stage batch must end before the polygon batch begins, because only one batch may
		// draw at a time; it begins again at the end so later actors can draw.
		batch.end();

		// Shares the stage camera's projection, so the skeleton lines up with the other actors.
		mPolygonBatch.setProjectionMatrix(batch.getProjectionMatrix());
		mPolygonBatch.begin();

		if(!mPause){
			// While paused the animation time stays still, but the skeleton is still drawn in its
			// last pose.
			mAnimationState.update(Gdx.graphics.getDeltaTime()); 
		}

		float x = 0;
		float y = 0;
		
		// Only the immediate parent's position is added to the actor's own.
		if(getParent() != null){
			x = getParent().getX();
			y = getParent().getY();
		}

		mSpineSkeleton.setX(getX() + x);
		mSpineSkeleton.setY(getY() + y);

		mAnimationState.apply(mSpineSkeleton); 
		mSpineSkeleton.updateWorldTransform(); 
		mSkeletonRenderer.draw(mPolygonBatch, mSpineSkeleton);

		mPolygonBatch.end();

		batch.begin();

	}
}
