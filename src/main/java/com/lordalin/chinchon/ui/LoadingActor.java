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

/**
 * A LibGdx actor draw the loading animation
 * 
 */
public class LoadingActor extends Group {

	/**
	 * To draw the Spine animation
	 */
	private PolygonSpriteBatch mPolygonBatch = new PolygonSpriteBatch();

	/**
	 * Spine animation skeleton renderer
	 */
	private SkeletonRenderer mSkeletonRenderer;

	/**
	 * Spine animation skeleton to be drawn
	 */
	private Skeleton mSpineSkeleton;

	/**
	 * Spine animation state
	 */
	private AnimationState mAnimationState;

	/**
	 * True if the animation should be paused
	 */
	private boolean mPause;

	public LoadingActor() {
		TextureAtlas atlas = (TextureAtlas) AssetsHandler.getInstance().assetManager
				.get("gfx/" + Tools.getDefFolder() + "loading.atlas");
		SkeletonJson skeletonJson = new SkeletonJson(atlas);
		mSkeletonRenderer = new SkeletonRenderer();

		SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files
				.internal("gfx/" + Tools.getDefFolder() + "spine/loader-oro.json"));

		if (Tools.isMedDensity()) {
			skeletonJson.setScale(0.5f);
		}

		mSpineSkeleton = new Skeleton(skeletonData);
		mSpineSkeleton.setToSetupPose();
		mSpineSkeleton.updateWorldTransform();

		AnimationStateData animStateData = new AnimationStateData(skeletonData);
		mAnimationState = new AnimationState(animStateData);

		mAnimationState.setAnimation(0, "animation", true);

	}

	/**
	 * Set animation scale
	 * 
	 * @param pScale
	 */
	@Override
	public void setScale(float pScale) {
		Bone root = mSpineSkeleton.getRootBone();
		root.setScale(pScale);
	}

	/**
	 * Pause the animation
	 */
	public void pause() {
		mPause = true;
	}

	/**
	 * Restart the animation
	 */
	public void resume() {
		mPause = false;
	}

	/**
	 * Draw the animation, with little hacks to solve compatibility issues between Stage and Spine
	 * rendering
	 */
	@Override
	public void draw(final Batch batch, float parentAlpha) {
		batch.end();

		mPolygonBatch.setProjectionMatrix(batch.getProjectionMatrix());
		mPolygonBatch.begin();

		if (!mPause) {
			mAnimationState.update(Gdx.graphics.getDeltaTime());
		}
		mSpineSkeleton.setX(getParent().getX() + getX());
		mSpineSkeleton.setY(getParent().getY() + getY());
		mAnimationState.apply(mSpineSkeleton);
		mSpineSkeleton.updateWorldTransform();
		mSkeletonRenderer.draw(mPolygonBatch, mSpineSkeleton);

		mPolygonBatch.end();

		batch.begin();
	}
}
