/*
 * Lays out user tiles in a vertically scrolling grid of up to six columns, centred on the stage.
 * The pane fills the space below the stage's "add_button". addUser builds a tile group (frame,
 * avatar, first name, "a 100"/"a 50", efficiency percentage, rank level) named after the user's
 * emailId, then recomputes the content height and moves every child into place in child order.
 * removeUser finds the tile by that name and repeats the same two steps. Each tile whose avatar is
 * not cached pushes its FacebookData onto the public facebookQueue after about 50 on-screen act()
 * calls, for other code to consume. A click on a tile passes the User to callback.
 */
package com.lordalin.chinchon.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;
import com.lordalin.chinchon.model.FacebookData;
import com.lordalin.chinchon.model.Level;
import com.lordalin.chinchon.model.Rank;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LocalCache;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.RankUtils;
import com.lordalin.chinchon.utils.Tools;

import java.util.LinkedList;
import java.util.Queue;

public class GridUserList {

	private Stage mStage;
	
	public Callback<Object> callback;
	
	private float mFinalPaneY;
	
	private Group mGroupTable;
	private ScrollPane mPanel;
	private Label.LabelStyle mLblStyleName;
	/**
	 * Used only for its size; the layout treats every tile as the size of the pink box.
	 */
	private final TextureRegion mReg;
	
	/**
	 * The layout cursor and counters are shared by updateGrid and setTableHeight; rows holds the
	 * row count left by the last updateGrid.
	 */
	private float posX;
	private float posY;
	private int rows;
	private int cols;
	private final float initX;
	
	private final static int MAX_COLS = 6;
	
	/**
	 * Only tiles' act() calls add to this queue; nothing in this class removes from it.
	 */
	public Queue<FacebookData> facebookQueue;
	
	public GridUserList(Stage pStage){
		mStage = pStage;
		facebookQueue = new LinkedList<FacebookData>();

		BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank");
		mLblStyleName = new Label.LabelStyle(bmpFont, Color.WHITE);
		
		TextButton bAdd = (TextButton) mStage.getRoot().findActor("add_button");
		mFinalPaneY = bAdd.getY() - Tools.getScreenPixels(20);
		
		mReg = new TextureRegion(AssetsHandler.getInstance().findRegion("lobby_pink_box"));
		// Centres six columns with 30-pixel gaps. For example, with 250-wide boxes, 30-pixel gaps
		// and a stage 1920 wide: 6*250 + 5*30 = 1650, so initX = 960 - 825 = 135.
		initX = mStage.getWidth()/2 - (mReg.getRegionWidth() * MAX_COLS 
				+ (Tools.getScreenPixels(30) * (MAX_COLS - 1)))/2;
		
		mGroupTable = new Group();
		mPanel = new ScrollPane(mGroupTable,
				Tools.getScrollPane());
		mStage.addActor(mPanel);
		mPanel.setScrollingDisabled(true, false);
		mPanel.setFadeScrollBars(true);
		mPanel.setBounds(0, 0, mStage.getWidth(), mFinalPaneY);
		
		posX = initX;
		// The group's height is still 0 at this point, so posY starts negative; updateGrid
		// recomputes it once a height is set.
		posY = mGroupTable.getHeight() - mReg.getRegionHeight();
		rows = 1;
		cols = 1;
	}

	public void addRow(final User user){
		// The frame colour follows the profile's isFemale flag; the "_over" region is the button's
		// pressed drawable.
		String imageFrameStr = (user.profile.isFemale()) ? "lobby_pink_box" : "lobby_blue_box";
		
		// Bkg Image
		ImageButton imageFrame = new ImageButton(
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(imageFrameStr)), 
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(imageFrameStr + "_over")));
		imageFrame.setPosition(0,0);
		
		// Avatar Image
		Image imageAvatar = new Image(Tools.getAvatarRegion(user.profile));
		
		imageAvatar.setSize(Tools.getScreenPixels(240), Tools.getScreenPixels(215));
		// Centres the avatar horizontally, 1 pixel left of centre, with its top 7 pixels below the
		// frame's top.
		imageAvatar.setPosition(
				imageFrame.getX() + imageFrame.getWidth()/2 - imageAvatar.getWidth()/2 - Tools.getScreenPixels(1),
				imageFrame.getY() + imageFrame.getHeight() - imageAvatar.getHeight() - Tools.getScreenPixels(7));
		
		// Reset on every build, so the tile's act() decides again whether a load must be queued.
		user.imageCached = false;
		
		if(user.profile.hasFacebook()){
			// Is the Avatar cached?
			TextureRegionDrawable tr = LocalCache.imagesCache.get(user.profile.facebookId);
			
			if(tr != null){
				user.imageCached = true;
				imageAvatar.setDrawable(new TextureRegionDrawable(tr));
			}
		}
		
		// Name and points
		Label labelName = new Label(user.profile.getFirstName().toUpperCase(),mLblStyleName);
		labelName.setFontScale(0.8f);
		// With the bounds shifted up by 75 and the text aligned to the bottom, the name sits 75
		// screen pixels above the frame's bottom; the points label below uses 10.
		labelName.setAlignment(Align.bottom | Align.center, Align.center);
		labelName.setBounds(
				0, 
				Tools.getScreenPixels(75), 
				imageFrame.getWidth(), 
				imageFrame.getHeight());
		labelName.setEllipsis(true);
		
		String s = user.profile.toHundred ? "a 100" : "a 50";
		
		Label labelPoints = new Label(s, mLblStyleName);
		labelPoints.setAlignment(Align.bottom | Align.center, Align.center);
		labelPoints.setBounds(
				0, 
				Tools.getScreenPixels(10), 
				imageFrame.getWidth(), 
				imageFrame.getHeight());
		labelPoints.setEllipsis(true);
		
		Label labelEff = new Label(user.profile.getMultiplayerEficciency() + "%", mLblStyleName);
		labelEff.setFontScale(1.2f);
		labelEff.setPosition(Tools.getScreenPixels(20), Tools.getScreenPixels(135));

		Rank r = RankUtils.getRankByPoints(user.profile.multiplayerGlicko);
		
		// Mixing everything up
		Group g = new Group() {
			
			private int counter;
			private boolean updated;
			
			@Override
			public void act(float delta) {
				super.act(delta);
				
				FacebookData data = (FacebookData) getUserObject();
				
				float xPoint = getWidth() / 2;
				// The parent's y is added because scrolling moves the grid group, so the tile's
				// own y alone does not track where it is on screen.
				float yPoint = getParent().getY() + getY() + getHeight() / 2;
				
				// Only the tile's centre point is tested against the camera frustum.
				boolean onScreen = getStage().getCamera().frustum.pointInFrustum(xPoint, yPoint, 0);
				
				if((data.user.profile.hasFacebook() || Tools.isDesktop()) && onScreen && data != null){
					// Queue the avatar for loading once it has stayed on screen for a while
					try {
						if(data.user != null && ! updated && ! user.imageCached){
							// The counter grows once per act() while the tile is visible and is
							// never reset, so visible frames add up across scrolls; at 50 the data
							// is queued once, and updated blocks any repeat.
							counter ++;
							
							if(counter >= 50){
								updated = true;
								facebookQueue.add(data);
							}
						}
					} catch (Exception e) {
						LogUtil.e(e);
						LogUtil.e("List: " + facebookQueue);
					}
				}
			}
		};
		
		// The user object carries the user and the avatar Image; act() reads it back.
		FacebookData data = new FacebookData(user, imageAvatar);
		g.setUserObject(data);
		
		g.setBounds(posX, posY, imageFrame.getWidth(), imageFrame.getHeight());
		
		imageAvatar.setTouchable(Touchable.disabled);
		labelPoints.setTouchable(Touchable.disabled);
		labelEff.setTouchable(Touchable.disabled);
		labelName.setTouchable(Touchable.disabled);
		
		// removeUser finds the tile by this name; if two users share an emailId, findActor returns
		// the first match.
		g.setName("group_" + user.profile.emailId);
		// The order of addActor is the draw order: the avatar goes first, so the frame is drawn
		// over it.
		g.addActor(imageAvatar);
		g.addActor(imageFrame);
		g.addActor(labelName);
		g.addActor(labelPoints);
		g.addActor(labelEff);
		
		float scaleLevel = 0.6f;
		
		Level level = new Level(g, r);
		level.setScale(scaleLevel);
		// At 60% scale, the level's right edge reaches 35 pixels past the frame's right edge, and
		// the level is centred vertically on the frame, 5 pixels up.
		level.setPosition(
				imageFrame.getWidth() - level.getWidth() * scaleLevel + Tools.getScreenPixels(35),
				imageFrame.getHeight()/2 - level.getHeight() * scaleLevel / 2 + Tools.getScreenPixels(5));
		level.setTouchable(Touchable.disabled);
		
		imageFrame.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				callback.onCallback(user);
			}
		});
		
		mGroupTable.addActor(g);
		cols ++;
	}
	
	public void addUser(final User user){
		// The height must be set first, because updateGrid takes its starting posY from the
		// group's height.
		addRow(user);
		setTableHeight();
		updateGrid();
	}
	
	public void removeUser(final User user){
		Actor actor = mGroupTable.findActor("group_" + user.profile.emailId);
		mGroupTable.removeActor(actor);
		
		setTableHeight();
		updateGrid();
	}
	
	public void logGrid(){
		SnapshotArray<Actor> arr = mGroupTable.getChildren();
		
		for (Actor a : arr) {
			LogUtil.i("ACTOR: " + a.getName());
		}
	}
	
	private void setTableHeight(){
		// Uses at least the pane height, so short lists still fill the pane and start at the top.
		// For example, 2 rows of 300-high boxes with 30-pixel gaps need 660, but a 900-high pane
		// gives 900.
		float min = Math.max(rows * (mReg.getRegionHeight() + Tools.getScreenPixels(30)), mPanel.getHeight());
		mGroupTable.setHeight(min);
		mGroupTable.setY(mGroupTable.getHeight() - mReg.getRegionHeight());
		// Invalidating makes the pane lay out again with the new content height.
		mPanel.invalidate();
	}
	
	/**
	 * Places children row by row in child order, from the top-left. For example, with 7 children
	 * the first six fill row 1, the seventh goes to initX one row lower, and rows ends at 2.
	 */
	private void updateGrid(){
		SnapshotArray<Actor> children = mGroupTable.getChildren();
		posX = initX;
		posY = mGroupTable.getHeight() - mReg.getRegionHeight();
		rows = 1;
		cols = 1;
		
		for (Actor a : children) {
			a.setPosition(posX, posY);
			
			if(cols % MAX_COLS == 0){
				posY -= mReg.getRegionHeight() + Tools.getScreenPixels(30);
				posX = initX;
				rows ++;
			}else{
				posX += mReg.getRegionWidth() + Tools.getScreenPixels(30);
			}
			cols ++;
		}
	}
	
	public void clear(){
		// Only the tiles are removed; the group's height stays as it was.
		mGroupTable.clearChildren();
		updateGrid();
	}

	public void remove() {
		mPanel.remove();
	}
}
