/*
 * Builds a vertically scrolling grid of achievement tiles that sits under the stage's header
 * label, with one tile for each Achievement constant. A tile shows the normal icon if the current
 * profile has earned that achievement and the "_disabled" icon otherwise. The constructor creates
 * the scroll pane and its table once and adds them to the stage. Each call to update() empties the
 * table and rebuilds every tile. A click on a tile passes its Achievement to the public callback,
 * so the callback must be set before any tile is clicked.
 */
package com.lordalin.chinchon.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.lordalin.chinchon.enums.Achievement;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LocalCache;
import com.lordalin.chinchon.utils.Tools;

import java.util.ArrayList;

public class GridAchievementsList {
	
	private Stage mStage;
	
	/**
	 * Assigned by the owner of this list; it receives the Achievement whose tile was clicked.
	 */
	public Callback<Object> callback;
	
	/**
	 * Bottom edge of the pane, fixed at 0.
	 */
	private float mInitPaneY;
	/**
	 * Height of the pane, running from its bottom edge to 40 screen pixels below the header.
	 */
	private float mFinalPaneY;
	
	private Table mTable;
	private ScrollPane mPanel;
	
	public GridAchievementsList(Stage pStage){
		// Replaces the shared static image cache with a new empty map each time this list is
		// built, so drawables cached before are no longer reachable through it.
		LocalCache.imagesCache = new ObjectMap<String, TextureRegionDrawable>();
		
		mStage = pStage;
		// An actor named "label_header" must already be on the stage; findActor returns null
		// otherwise, and getY then fails.
		Group header = (Group) mStage.getRoot().findActor("label_header");
		
		mInitPaneY = 0;
		// With the header at y=1000 and 40 screen pixels equal to 40, the pane is 960 high.
		mFinalPaneY = header.getY() - mInitPaneY - Tools.getScreenPixels(40);
		
		mTable = new Table();
		mTable.align(Align.top | Align.center);
		
		ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();

		// The track's nine-patch keeps 3 pixels on each side unstretched and the knob's keeps 5,
		// so the ends keep their shape as the bar grows.
		NinePatch nPatch = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y")), 3, 3, 3, 3);
		NinePatch nPatchKnob = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y_knob")), 5, 5, 5, 5);
		
		style.vScroll = new NinePatchDrawable(nPatch);
		style.vScrollKnob = new NinePatchDrawable(nPatchKnob);
		
		mPanel = new ScrollPane(mTable, style);
		mStage.addActor(mPanel);
		mPanel.setScrollingDisabled(true, false);
		mPanel.setFadeScrollBars(true);
		mPanel.setBounds(0, mInitPaneY, mStage.getWidth(), mFinalPaneY);
		// Called after addActor because the z-index is a position among the parent's children.
		mPanel.setZIndex(50);
	}
	
	public void update(){
		// reset() clears the cells and also the table's alignment, so the alignment has to be set
		// again.
		mTable.reset();
		mTable.align(Align.top | Align.center);
		// Counts tiles from 1, not rows: every fifth tile closes a table row. For example, tiles
		// 1–4 get right padding, tile 5 calls row(), and tile 6 starts the next row.
		int rows = 1;
		
		float posY = mPanel.getY();
		float posX = 0;

		float padding = Tools.getScreenPixels(30);

		BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank");
		Label.LabelStyle style = new Label.LabelStyle(bmpFont, Color.WHITE);
		ArrayList<Achievement> achs = Profile.getProfile().getAchievements();
		
		for (final Achievement achievement : Achievement.values()) {
			
			ImageButton imageBkg = new ImageButton(
					new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("achievement_box")),
					new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("achievement_box_over")));
			imageBkg.setPosition(0, 0);
			
			// Atlas names come from the lowercased constant name, with "_disabled" added unless
			// the achievement is in the profile's earned list.
			String name = "icon_" + achievement.toString().toLowerCase() + "_disabled";
			
			if(achs.contains(achievement)){
				name = "icon_" + achievement.toString().toLowerCase();
			}
			
			Image achieveImage = new Image(AssetsHandler.getInstance().findRegion(name));
			// Centres the icon in the box horizontally and raises it 50 screen pixels above the
			// box centre.
			achieveImage.setPosition(
					imageBkg.getWidth()/2f - achieveImage.getWidth()/2f,
					imageBkg.getHeight()/2f - achieveImage.getHeight()/2f + Tools.getScreenPixels(50));
			achieveImage.setTouchable(Touchable.disabled);
			
			// The text is looked up with the same key as the enabled icon.
			Label label = new Label(Tools.getString("icon_" + achievement.toString().toLowerCase()), style);
			label.setWrap(true);
			label.setFontScale(0.7f);
			label.setAlignment(Align.center);
			label.setTouchable(Touchable.disabled);
			// The label is inset 10 screen pixels on each side so that wrapped text stays inside
			// the box, and it is moved down 115 pixels so that it sits below the icon.
			label.setBounds(
					Tools.getScreenPixels(10),
					-Tools.getScreenPixels(115),
					imageBkg.getWidth() - Tools.getScreenPixels(20),
					imageBkg.getHeight());

			Group g = new Group();
			// The size matters because a plain Group is not a Layout, so Table sizes the cell from
			// this width and height.
			g.setBounds(posX, posY, imageBkg.getWidth(), imageBkg.getHeight());
			
			g.addActor(imageBkg);
			g.addActor(achieveImage);
			g.addActor(label);
			
			// Only the background button listens; the icon and label are untouchable, so touches
			// on them still reach the button.
			imageBkg.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					callback.onCallback(achievement);
				}
			});
			
			if(rows % 5 == 0){
				Cell c = mTable.add(g);
				c.padBottom(Tools.getScreenPixels(30));
				mTable.row();
				
				posY -= g.getHeight();
				posX = 0;
			}else{
				Cell c = mTable.add(g);
				c.padRight(padding);
				c.padBottom(Tools.getScreenPixels(30));
				posX += g.getWidth();
			}
			rows ++;
		}
	}
}
