/*
 * Plays the looping "loading-1" Spine animation as a scene2d actor. The constructor reads the
 * skeleton JSON against an atlas the asset manager has already loaded. Each draw advances the
 * animation by the frame delta, places the skeleton at the actor's position plus its parent's, and
 * renders it with a separate polygon batch. The stage's batch is ended before that render and
 * begun again after it, so the two batches never draw at once.
 */
package com.lordalin.chinchon.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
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

public class GoldLoaderActor extends Group
{
    // Actual animation elements setup
    private Skeleton mSpineSkeleton;
    /**
     * Holds the track state; it advances only inside draw.
     */
    private AnimationState mAnimationState;
    private SkeletonRenderer mSkeletonRenderer;
	private PolygonSpriteBatch mPolygonBatch;
	
	public GoldLoaderActor()
	{
		mPolygonBatch = new PolygonSpriteBatch();
		// AssetManager.get throws if the atlas has not been loaded, so loading must finish before
		// this actor is built.
		TextureAtlas atlas = (TextureAtlas)AssetsHandler.getInstance().assetManager.get("gfx/" + Tools.getDefFolder()
                + "loading.atlas");
        SkeletonJson skeletonJson = new SkeletonJson(atlas);
        mSkeletonRenderer = new SkeletonRenderer();
        SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("gfx/" + Tools.getDefFolder()
                + "spine/loader-2.json"));
        
        mSpineSkeleton = new Skeleton(skeletonData);
        mSpineSkeleton.setToSetupPose();
        mSpineSkeleton.updateWorldTransform();
        AnimationStateData animStateData = new AnimationStateData(skeletonData);
        mAnimationState = new AnimationState(animStateData);
        mAnimationState.setAnimation(0, "loading-1", true);
	}
	
	/**
	 * Scales the skeleton's root bone rather than the actor, so the drawn animation resizes while
	 * the actor's own scale fields stay unchanged.
	 */
	@Override
	public void setScale(float scale)
	{
		Bone root = mSpineSkeleton.getRootBone();
		root.setScale(scale);
	}
	
	/**
	 * Tints the skeleton directly; the actor's own colour is not updated.
	 */
	@Override
	public void setColor(Color color)
	{
		mSpineSkeleton.getColor().set(color);
	}
	
	@Override
	public void draw(Batch spriteBatch, float alpha)
	{
		// The stage batch must be ended before the polygon batch begins, because only one batch
		// may draw at a time.
		spriteBatch.end();
		mPolygonBatch.setProjectionMatrix(spriteBatch.getProjectionMatrix());

		mPolygonBatch.begin();
  
		// Animation time advances only while the actor is drawn, so a hidden loader resumes where
		// it stopped.
		mAnimationState.update(Gdx.graphics.getDeltaTime());
		float x = 0;
		float y = 0;
		// Adds only the immediate parent's offset: an actor at (10, 20) in a group at (100, 50)
		// draws at (110, 70), and grandparent offsets are ignored.
		if (getParent()!=null) {
			x = getParent().getX();
			y = getParent().getY();
		}
		mSpineSkeleton.setX(getX() + x);
		mSpineSkeleton.setY(getY() + y);
		mAnimationState.apply(mSpineSkeleton);
		mSpineSkeleton.updateWorldTransform();
		mSkeletonRenderer.draw(mPolygonBatch, mSpineSkeleton);
		mPolygonBatch.end();
		
		// Restarts the stage batch so actors drawn after this one render normally.
		spriteBatch.begin();
	}
}
