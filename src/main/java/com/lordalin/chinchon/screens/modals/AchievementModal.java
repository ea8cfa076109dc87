/*
 * Builds a hidden, centred modal on the given stage that announces an unlocked achievement with a
 * title, an icon, a description and an OK button, over a half-transparent dark layer the size of
 * the stage. The constructor creates every actor once and adds the whole group to the stage
 * invisible. show swaps the icon and text for the given achievement, plays a sound and makes the
 * group visible on top; close hides it again. The OK button calls close unless a callback is set,
 * in which case only the callback runs. isShowing reports the flag kept by show and close.
 */
package com.lordalin.chinchon.screens.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.chinchon.enums.Achievement;
import com.lordalin.chinchon.ui.OverlayerActor;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.SoundsPlayer;
import com.lordalin.chinchon.utils.Tools;

public class AchievementModal {
	private Stage          mStage;
	private Group		   mModal;
	private Image          mAchieveImage;
	private Label          mLabel;
	private Group   	   mModalGroup;
	
	private Label 		   mLabelTitle;
	private Label 		   mLabelStrokeTitle;
	
	/**
	 * When non-null, this replaces the default close on OK; it receives null and must call close
	 * itself if the modal should hide.
	 */
	public Callback<Object> callback;
	
	/**
	 * Set only by show and close, not read back from the group's visibility.
	 */
	private boolean        mIsShowing;
	
	public AchievementModal(Stage pStage) {
		mStage = pStage;
		
		//Background
		Image bkgImage = new Image(AssetsHandler.getInstance().findRegion("achievement_modal"));
		//Pos modal
		float modalX = mStage.getWidth() / 2 - bkgImage.getWidth() / 2;
		// Centres the modal: with a 1280x720 stage and a 600x400 background it sits at (340, 160).
		float modalY = mStage.getHeight() / 2 - bkgImage.getHeight() / 2;
		
		//Modal
		mModal = new Group();
		mModal.setPosition(modalX, modalY);
		mModal.setWidth(bkgImage.getWidth());
		mModal.setHeight(bkgImage.getHeight());
		
		Label.LabelStyle lblStyleTitle = new LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), Color.WHITE);
		mLabelTitle = new Label(Tools.getString("new_achievement").toUpperCase(), lblStyleTitle);
		mLabelTitle.setAlignment(Align.top, Align.center);
		// The bounds cover the whole modal shifted 20 screen pixels down, and top alignment places
		// the text near the modal's top edge.
		mLabelTitle.setBounds(0, - Tools.getScreenPixels(20), mModal.getWidth(), mModal.getHeight());
		mLabelTitle.setWrap(true);
		mLabelTitle.setTouchable(Touchable.disabled);
		
		Label.LabelStyle lblStyleTitleStroke = new LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), new Color(78/255f, 39/255f, 130/255f, 1));
		mLabelStrokeTitle = new Label(Tools.getString("new_achievement").toUpperCase(), lblStyleTitleStroke);
		mLabelStrokeTitle.setAlignment(Align.top , Align.center);
		// Same text in purple, offset 5 screen pixels right and down, so it reads as a shadow
		// behind the white title.
		mLabelStrokeTitle.setBounds(mLabelTitle.getX() + Tools.getScreenPixels(5), mLabelTitle.getY() - Tools.getScreenPixels(5), mLabelTitle.getWidth(), mLabelTitle.getHeight());
		mLabelStrokeTitle.setWrap(true);
		mLabelStrokeTitle.setTouchable(Touchable.disabled);
		
		//Add background to the modal
		mModal.addActor(bkgImage);
		
		//Add text title to the modal
		mModal.addActor(mLabelStrokeTitle);
		// Draw order follows insertion: background, then shadow, then the white title on top.
		mModal.addActor(mLabelTitle);
		
		//Create buttons to show
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.up   = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive"));
		style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive_over"));
		style.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
		
		TextButton positiveButton = new TextButton(Tools.getString("ok").toUpperCase(), style);
		positiveButton.padBottom(Tools.getScreenPixels(15));
		
		//Add events
		positiveButton.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(callback == null){
					close();
				}else{
					callback.onCallback(null);
				}
			}
		});
		
		// Group for transform
		Group group = new Group();
		group.setPosition(mModal.getWidth()/2 - positiveButton.getWidth()/2, Tools.getScreenPixels(0));
		// Only this wrapper group is squashed vertically to 0.9, leaving the button's own size
		// untouched; it is centred using the button's unscaled width and sits at the modal's
		// bottom.
		group.setScale(1, 0.9f);
		group.addActor(positiveButton);
		mModal.addActor(group);
		
		//Create image for achieve and set bounds/align
		float scale = 1.4f;
		// The layout below is computed from the clubs trophy region's size; show later replaces
		// only the drawable, keeping this position and scale.
		String name = "icon_"+Achievement.CLUBS_TROPHY.toString().toLowerCase();
		mAchieveImage = new Image(AssetsHandler.getInstance().findRegion(name));
		mAchieveImage.setScale(1.4f);
		// Scaling is about the bottom-left origin, so the offsets use the scaled size. For a
		// 100-pixel icon the scaled width is 140, so x = modal width/2 - 70 centres it, and it is
		// then raised 25 screen pixels.
		mAchieveImage.setPosition(mModal.getWidth() / 2 - mAchieveImage.getWidth()*scale / 2, mModal.getHeight() / 2 - mAchieveImage.getHeight()*scale / 2 + Tools.getScreenPixels(25));
		mModal.addActor(mAchieveImage);
		
		//Add label
		BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank");
		
		LabelStyle styleLabel = new LabelStyle(bmpFont, Color.WHITE);
		mLabel = new Label("",styleLabel);
		mLabel.setWrap(true);
		mLabel.setAlignment(Align.center);
		mLabel.setTouchable(Touchable.disabled);
		// The label leaves 80 screen pixels on each side and is shifted 240 down with centre
		// alignment, so wrapped text lands below the icon.
		mLabel.setBounds(Tools.getScreenPixels(80), -Tools.getScreenPixels(240), mModal.getWidth() - Tools.getScreenPixels(160), mModal.getHeight());

		mModal.addActor(mLabel);
		
		//Dimmed background
		OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, .5f));
		
		//Create group including the background
		mModalGroup = new Group();
		mModalGroup.addActor(overlayerActor);
		mModalGroup.addActor(mModal);
		mModalGroup.setVisible(false);
		mModalGroup.setName("achievement_modal");
		
		//Add actor to the stage
		mStage.addActor(mModalGroup);
	}
	
	public void show(Achievement achievement) {
		//Mark as showing
		mIsShowing = true;
		
		//Play sound
		SoundsPlayer.getInstance().playSound("achievement_completed");
		
		//Set drawable image
		String name = "icon_"+achievement.toString().toLowerCase();
		// The icon region name and the description string key are both "icon_" plus the lowercased
		// enum name, so each Achievement needs an atlas region and a string under that same key.
		mAchieveImage.setDrawable(new TextureRegionDrawable(new TextureRegion(AssetsHandler.getInstance().findRegion(name))));
		
		//Set text label
		mLabel.setText(Tools.getString("icon_"+achievement.toString().toLowerCase()));
		
		//Show modal
		mModalGroup.setVisible(true);
		// Raising the group puts the modal above any actors added to the stage after construction.
		mModalGroup.toFront();
	}
	
	public void close() {
		//Mark as not showing
		mIsShowing = false;
		
		mModalGroup.setVisible(false);
	}
	
	public void dispose() {
	
	}
	
	public boolean isShowing() {
		return mIsShowing;
	}
	
	/**
	 * Lets callers raise the modal again after adding other actors while it is open.
	 */
	public void toFront() {
		mModalGroup.toFront();
	}
}
