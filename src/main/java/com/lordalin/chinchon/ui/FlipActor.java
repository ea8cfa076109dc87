/*
 * Shows a card turning over as a Spine skeleton animation inside a scene2d group. The constructor
 * builds the skeleton and swaps the card's face image into the mesh that shows the front. start()
 * plays the flip once and attaches a listener that runs the stored callback when the flip
 * completes. Each draw() call advances the animation by the frame delta and renders it with a
 * separate polygon batch.
 */
package com.lordalin.chinchon.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.lordalin.chinchon.enums.CardSuit;
import com.lordalin.chinchon.model.Card;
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
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;

public class FlipActor extends Group
{
    // Actual animation elements setup
    private Skeleton mSpineSkeleton;
    private AnimationState mAnimationState;
    private SkeletonRenderer mSkeletonRenderer;
	private PolygonSpriteBatch mPolygonBatch;
	/**
	 * Read only when the flip completes, so it can be set before or after start().
	 */
	private Callback<Object> mCallback;
	private AnimationState.AnimationStateListener mListener;
	
	public FlipActor(Card card)
	{
		mPolygonBatch = new PolygonSpriteBatch();
		// The flip atlas must already be loaded in the asset manager, since it is fetched rather
		// than loaded here.
		TextureAtlas atlas = (TextureAtlas)AssetsHandler.getInstance().assetManager.get("gfx/" + Tools.getDefFolder()
                + "card_flip.atlas");
        SkeletonJson skeletonJson = new SkeletonJson(atlas);
        mSkeletonRenderer = new SkeletonMeshRenderer();
        
         
        // Scales the skeleton by the screen size that Tools gives for one unit.
        skeletonJson.setScale(Tools.getScreenPixels(1)); 
        SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("gfx/" + Tools.getDefFolder()
                + "spine/flip-carta.json"));
        mSpineSkeleton = new Skeleton(skeletonData);
        mSpineSkeleton.setToSetupPose();
        mSpineSkeleton.updateWorldTransform();
        AnimationStateData animStateData = new AnimationStateData(skeletonData);
        mAnimationState = new AnimationState(animStateData);
        // Only a mesh attachment has its face replaced; any other attachment keeps the skeleton's
        // default front image.
        Attachment attachment = mSpineSkeleton.getAttachment("naipe", "naipe-frente");
        if (attachment instanceof MeshAttachment) {
        	MeshAttachment meshAttachment = (MeshAttachment)attachment;
        	TextureAtlas atlasNew;
        	// Jokers take their atlas from the swords suit.
        	if (card.isJoker())
        		atlasNew = (TextureAtlas)AssetsHandler.getInstance().assetManager.get("gfx/" + Tools.getDefFolder() + "cards_"+CardSuit.SWORDS.toString().toLowerCase()+".atlas");
        	else
        		atlasNew = (TextureAtlas)AssetsHandler.getInstance().assetManager.get("gfx/" + Tools.getDefFolder() + "cards_"+card.getSuit().toString().toLowerCase()+".atlas");
        	// For suit text "swords" and rank value 5 the region is "card-swords-5".
        	String region = "card-"+card.suit.toString().toLowerCase() + "-" + card.rank.value;
			meshAttachment.setRegion(atlasNew.findRegion(region));
        	// UVs are recomputed so that the mesh samples the new region.
        	meshAttachment.updateUVs();
        }
        mListener = new AnimationState.AnimationStateAdapter() {
			@Override
			public void start(TrackEntry entry) {
			}
			@Override
			public void event(TrackEntry entry, Event event) {
			}
			// Only completion does anything; the other events are empty.
			@Override
			public void complete(TrackEntry entry) {
				if (mCallback!=null)
					mCallback.onCallback(null);
			}
			@Override
			public void end(TrackEntry entry) {
			}
		};
	}
	
	/**
	 * Scales the skeleton's root bone, not the actor, so the group's own scale stays unchanged.
	 */
	@Override
	public void setScale(float scale)
	{
		Bone root = mSpineSkeleton.getRootBone();
		root.setScale(scale);
	}
	
	/**
	 * Sets an absolute root bone angle rather than adding to the current one.
	 */
	public void rotate(float rotation)
	{
		Bone root = mSpineSkeleton.getRootBone();
		root.setRotation(rotation);
	}
	
	public void start()
	{
		// Track 0 plays once without looping, so completion marks the end of the flip.
		mAnimationState.setAnimation(0, "flip-2", false);
		mAnimationState.getCurrent(0).setListener(mListener);
	}
	
	/**
	 * Valid only after start(); before that, track 0 has no entry.
	 */
	public float getTime() {
		return mAnimationState.getCurrent(0).getTrackTime();
	}
	
	@Override
	public void draw(Batch spriteBatch, float alpha)
	{
		// The caller's batch is ended so that the polygon batch can draw with the same projection,
		// and it is restarted at the end.
		spriteBatch.end();
		mPolygonBatch.setProjectionMatrix(spriteBatch.getProjectionMatrix());

		mPolygonBatch.begin();
  
		mAnimationState.update(Gdx.graphics.getDeltaTime());
		float x = 0;
		float y = 0;
		// The skeleton is placed in the parent's coordinates: an actor at (10, 0) inside a parent
		// at (100, 50) draws at (110, 50).
		if (getParent()!=null) {
			x = getParent().getX();
			y = getParent().getY();
		}
		mSpineSkeleton.setX(getX() + x);
		mSpineSkeleton.setY(getY() + y);
		// Apply must come before the world transform update, or the bones would draw in their
		// previous pose.
		mAnimationState.apply(mSpineSkeleton);
		mSpineSkeleton.updateWorldTransform();
		mSkeletonRenderer.draw(mPolygonBatch, mSpineSkeleton);
		mPolygonBatch.end();
		// The end of the flip removes the actor, which is not drawn again
		if (getStage() == null)
			mPolygonBatch.dispose();
		
		spriteBatch.begin();
	}

	public void setCallback(Callback<Object> endCallback) {
		mCallback = endCallback;
	}
}
