/*
 * Builds a reusable end-of-round and end-of-match dialog on a scene2d Stage and recolors and
 * refills it for each result. The constructor creates every actor once, adds the whole group to
 * the stage hidden, and later calls only change colors, text, visibility and positions. show()
 * picks a color scheme and title from the Type, then fills either a score table with avatars for a
 * complete match or a message body for an incomplete one, and then lays out the buttons. Button
 * clicks, and a countdown in multiplayer end-of-round dialogs, go through doButtonPositiveClicked
 * or the negative listener, which call the public callbacks or close(). Ranking lookups answer
 * later through JedisService callbacks, and the rank bubbles are added on the render thread
 * through Gdx.app.postRunnable.
 */
package com.lordalin.chinchon.screens.modals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.lordalin.chinchon.model.Match;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.ui.OverlayerActor;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Cache;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LocalCache;
import com.lordalin.chinchon.utils.RankingUtils;
import com.lordalin.chinchon.utils.SoundsPlayer;
import com.lordalin.chinchon.utils.Tools;

/**
 * 
 * Custom Modal Dialog for a responsive customized purposes
 *
 */
public class IngameModal {
	
	/**
	 * Countdown start for the multiplayer end-of-round auto-confirm. The timer task runs at once
	 * and then every second, and it counts 5,4,3,2,1 before it sees 0 on its sixth run, so it
	 * confirms about five seconds after show.
	 */
	private static final int END_OF_ROUND_MODAL_TIME = 5;
	
	private Stage mStage;
	private Group mModal;
	private Image mBkgImage;
	private Image mBkgImageContentImg;
	private Image mBkgImageContentAvatarImg;
	/**
	 * Set by show and cleared by close; doButtonPositiveClicked does nothing while it is false, so
	 * a late timer tick cannot fire the callback for a dialog that is already gone.
	 */
	private boolean mIsShowing;
	private Image mBkgButtonPosImage;
	private Image mBkgButtonNegImage;
	/**
	 * Background image of the score table; the header and row labels take their coordinates from
	 * its position.
	 */
	private Image userTable;
	private Image mAvatarUser;
	private Image mAvatarOpponent;
	private Label mLabelTitle;
	private Label mLabelStrokeTitle;
	private Label mLabelHeaderPlayer;
	private Label mLabelHeaderRound;
	private Label mLabelHeaderTotal;
	private Label mLabelNameUser;
	private Label mLabelRoundUser;
	private Label mLabelTotalUser;
	private Label mLabelNameOpponent;
	private Label mLabelRoundOpponent;
	private Label mLabelTotalOpponent;
	private TextButton mPositiveButton;
	private TextButton mNegativeButton;
	private Label mLabelBody;
	/**
	 * When null, the positive button and the countdown just close the dialog; when set, the
	 * callback runs instead and the dialog stays visible until something calls close().
	 */
	public Callback<Object> positiveCallback;
	/**
	 * Same rule for the negative button: null means close(), otherwise only the callback runs.
	 */
	public Callback<Object> negativeCallback;
	/**
	 * Outer group that holds the dimming overlay and mModal, so both are shown, hidden and raised
	 * together.
	 */
	private Group mModalGroup;
	private Timer mTimer;
	/**
	 * Seconds left before auto-confirm; the timer task decrements it.
	 */
	private int mRemainingTime;
	/**
	 * Kept after show so isEndOfMatch and the button layout can tell end-of-round from
	 * end-of-match.
	 */
	public Type mType;
	private NinePatch mNinePatchOrange;
	private NinePatch mNinePatchPurple;
	/**
	 * Rank bubble next to the user's avatar, created asynchronously by addRankUser and removed on
	 * the next show so bubbles don't pile up.
	 */
	private Group mBubbleGroup;
	private Group mBubbleGroupOpp;
	
	/**
	 * Chooses the background tint, title, text colors and sound in show, and only END_OF_ROUND
	 * starts the countdown.
	 */
	public static enum Type {
		WINNER, LOSER, END_OF_ROUND
	}
	
	
	/**
	 * Builds all actors once and attaches the hidden group to pStage; show must be called to
	 * display it. Actors are added in back-to-front order, because scene2d draws children in
	 * insertion order.
	 */
	public IngameModal(Stage pStage) {
		mStage = pStage;
		
		// Body content
		AtlasRegion bkgImageContentReg = AssetsHandler.getInstance().findRegion("ingame_generic_content");
		AtlasRegion bkgImageReg = AssetsHandler.getInstance().findRegion("ingame_generic_body");
		AtlasRegion bkgImageContentAvatarReg = AssetsHandler.getInstance().findRegion("ingame_generic_content_avatar");
		
		mBkgImage = new Image(bkgImageReg);
		// Positions use the atlas region offsets, so each trimmed piece sits at its packed offset
		// inside the modal's coordinate space.
		mBkgImage.setPosition(bkgImageReg.offsetX, bkgImageReg.offsetY);
		
		mBkgImageContentImg = new Image(bkgImageContentReg);
		mBkgImageContentImg.setPosition(bkgImageContentReg.offsetX, bkgImageContentReg.offsetY);
		
		mBkgImageContentAvatarImg = new Image(bkgImageContentAvatarReg);
		mBkgImageContentAvatarImg.setPosition(bkgImageContentAvatarReg.offsetX, bkgImageContentAvatarReg.offsetY);
		
		// Calculate modal position
		float modalX = mStage.getWidth()/2 - mBkgImage.getWidth()/2;
		float modalY = mStage.getHeight()/2 - mBkgImage.getHeight()/2;
		mModal = new Group();
		mModal.setPosition(modalX, modalY);
		mModal.setWidth(mBkgImage.getWidth());
		mModal.setHeight(mBkgImage.getHeight());
		
		
		// Buttons
		mBkgButtonPosImage = new Image(AssetsHandler.getInstance().findRegion("button_base"));
		// Button backing images are added before the body so they draw behind it; this blue is
		// replaced in show by the body's tint.
		mBkgButtonPosImage.setColor(new Color(0.13333334F, 0.6666667F, 1.0F, 1.0F));
		mModal.addActor(mBkgButtonPosImage);

		mBkgButtonNegImage = new Image(AssetsHandler.getInstance().findRegion("button_base"));
		mBkgButtonNegImage.setColor(new Color(0.13333334F, 0.6666667F, 1.0F, 1.0F));
		mModal.addActor(mBkgButtonNegImage);
		
		mModal.addActor(mBkgImage);
		
		// userTable
		AtlasRegion dataTableReg = AssetsHandler.getInstance().findRegion("user_data_table");
		userTable = new Image(dataTableReg);
		userTable.setPosition(dataTableReg.offsetX, dataTableReg.offsetY);
		
		mAvatarUser = new Image();
        mAvatarUser.setSize(Tools.getScreenPixels(150+10), Tools.getScreenPixels(150+10));
        // The user's avatar is 160 square, 5 in from the table's left edge, and its bottom sits 61
        // below the table's vertical midpoint.
        mAvatarUser.setPosition(userTable.getX() +Tools.getScreenPixels( 5), userTable.getY()+ userTable.getHeight()/2 - Tools.getScreenPixels(45+16));
        
        // Opponent avatar, below the user's
        mAvatarOpponent = new Image();
        mAvatarOpponent.setSize(Tools.getScreenPixels(150+10), Tools.getScreenPixels(150+10));
        // The opponent avatar sits directly under the user's, 4 lower and shifted 3 to the right.
        mAvatarOpponent.setPosition(mAvatarUser.getX() +Tools.getScreenPixels( 3), mAvatarUser.getY() - mAvatarOpponent.getHeight() - Tools.getScreenPixels(4));
        
		mModal.addActor(mAvatarUser);
		mModal.addActor(mAvatarOpponent);
		
		// These content images are added after the avatars, so they draw on top of them.
		mModal.addActor(mBkgImageContentImg);
		mModal.addActor(mBkgImageContentAvatarImg);
		
		
		// Title
		LabelStyle lblStyleTitle = new LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), Color.WHITE);
		mLabelTitle = new Label("Title", lblStyleTitle);
		mLabelTitle.setAlignment(Align.top, Align.center);
		// The title spans the full modal and is aligned to the top, so its text sits at the top
		// edge, raised by 20.
		mLabelTitle.setBounds(0, Tools.getScreenPixels(20), mModal.getWidth(), mModal.getHeight());
		mLabelTitle.setWrap(true);
		mLabelTitle.setTouchable(Touchable.disabled);
		// Title Stroke
		LabelStyle lblStyleTitleStroke = new LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), Color.WHITE);
		mLabelStrokeTitle = new Label("Title", lblStyleTitleStroke);
		mLabelStrokeTitle.setAlignment(Align.top, Align.center);
		// The stroke copy is offset 5 right and 5 down and added before the title, so it draws
		// behind it as a colored shadow; show copies the title text into it.
		mLabelStrokeTitle.setBounds(mLabelTitle.getX() + Tools.getScreenPixels(5), mLabelTitle.getY() - Tools.getScreenPixels(5), mLabelTitle.getWidth(), mLabelTitle.getHeight());
		mLabelStrokeTitle.setWrap(true);
		mLabelStrokeTitle.setTouchable(Touchable.disabled);
				
        mModal.addActor(mLabelStrokeTitle);
		mModal.addActor(mLabelTitle);
		
		mModal.addActor(userTable);
		// Table header
		LabelStyle lblStyleTableHeader = new LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_bold"), Color.WHITE);
		LabelStyle lblStyleTableBody = new LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_chat"), Color.WHITE);
		mLabelHeaderPlayer = new Label("JUGADOR", lblStyleTableHeader);
		mLabelHeaderPlayer.setAlignment(Align.top, Align.center);
		// Column widths are 573 for the player column, then 210 for the round column and 235 for
		// the total column, each starting where the previous one ends. All headers sit 40 below
		// the table's y with top alignment.
		mLabelHeaderPlayer.setBounds(userTable.getX(), userTable.getY() - Tools.getScreenPixels(40), Tools.getScreenPixels(573), userTable.getHeight());
		mLabelHeaderPlayer.setWrap(true);
		mLabelHeaderPlayer.setTouchable(Touchable.disabled);
		mModal.addActor(mLabelHeaderPlayer);
		
		mLabelHeaderRound = new Label("RONDA", lblStyleTableHeader);
		mLabelHeaderRound.setAlignment(Align.top, Align.center);
		mLabelHeaderRound.setBounds(userTable.getX() + mLabelHeaderPlayer.getWidth(), userTable.getY() - Tools.getScreenPixels(40), Tools.getScreenPixels(210), userTable.getHeight());
		mLabelHeaderRound.setWrap(true);
		mLabelHeaderRound.setTouchable(Touchable.disabled);
		mModal.addActor(mLabelHeaderRound);

		mLabelHeaderTotal = new Label("TOTAL", lblStyleTableHeader);
		mLabelHeaderTotal.setAlignment(Align.top, Align.center);
		mLabelHeaderTotal.setBounds(mLabelHeaderRound.getX() + mLabelHeaderRound.getWidth(), mLabelHeaderRound.getY(), Tools.getScreenPixels(235), userTable.getHeight());
		mLabelHeaderTotal.setWrap(true);
		mLabelHeaderTotal.setTouchable(Touchable.disabled);
		mModal.addActor(mLabelHeaderTotal);
		
		
		// TableBody
		mLabelNameUser = new Label("JANE DOE", lblStyleTableBody);
		mLabelNameUser.setAlignment(Align.left, Align.left);
		// The user row sits 220 above the table's bottom (60 plus 160) and the opponent row sits
		// at 60. Every cell is 46 high and ellipsizes long text.
		mLabelNameUser.setBounds(userTable.getX() + Tools.getScreenPixels(185), userTable.getY() + Tools.getScreenPixels(60) + Tools.getScreenPixels(160), Tools.getScreenPixels(400), Tools.getScreenPixels(46));
		mLabelNameUser.setEllipsis(true);
		mLabelNameUser.setTouchable(Touchable.disabled);
		mModal.addActor(mLabelNameUser);
		
		mLabelRoundUser = new Label("32", lblStyleTableBody);
		mLabelRoundUser.setAlignment(Align.center, Align.center);
		// The round column starts 390 from the name's x, and the total column starts right after
		// the 208-wide round cell.
		mLabelRoundUser.setBounds(mLabelNameUser.getX() + Tools.getScreenPixels(390), mLabelNameUser.getY(), Tools.getScreenPixels(208), Tools.getScreenPixels(46));
		mLabelRoundUser.setEllipsis(true);
		mLabelRoundUser.setTouchable(Touchable.disabled);
		mModal.addActor(mLabelRoundUser);
		
		mLabelTotalUser = new Label("32/100", lblStyleTableBody);
		mLabelTotalUser.setAlignment(Align.center, Align.center);
		mLabelTotalUser.setBounds(mLabelRoundUser.getX() + mLabelRoundUser.getWidth(), mLabelRoundUser.getY(), Tools.getScreenPixels(208), Tools.getScreenPixels(46));
		mLabelTotalUser.setEllipsis(true);
		mLabelTotalUser.setTouchable(Touchable.disabled);
		mModal.addActor(mLabelTotalUser);
		
		mLabelNameOpponent = new Label("SAM", lblStyleTableBody);
		mLabelNameOpponent.setAlignment(Align.left, Align.left);
		mLabelNameOpponent.setBounds(userTable.getX() + Tools.getScreenPixels(185), userTable.getY() + Tools.getScreenPixels(60), Tools.getScreenPixels(400), Tools.getScreenPixels(46));
		mLabelNameOpponent.setEllipsis(true);
		mLabelNameOpponent.setTouchable(Touchable.disabled);
		mModal.addActor(mLabelNameOpponent);
		
		mLabelRoundOpponent = new Label("32", lblStyleTableBody);
		mLabelRoundOpponent.setAlignment(Align.center, Align.center);
		mLabelRoundOpponent.setBounds(mLabelNameOpponent.getX()+ Tools.getScreenPixels(390), mLabelNameOpponent.getY(), Tools.getScreenPixels(208), Tools.getScreenPixels(46));
		mLabelRoundOpponent.setEllipsis(true);
		mLabelRoundOpponent.setTouchable(Touchable.disabled);
		mModal.addActor(mLabelRoundOpponent);
		
		mLabelTotalOpponent = new Label("32/100", lblStyleTableBody);
		mLabelTotalOpponent.setAlignment(Align.center, Align.center);
		mLabelTotalOpponent.setBounds(mLabelRoundOpponent.getX() + mLabelRoundOpponent.getWidth(), mLabelRoundOpponent.getY(), Tools.getScreenPixels(208), Tools.getScreenPixels(46));
		mLabelTotalOpponent.setEllipsis(true);
		mLabelTotalOpponent.setTouchable(Touchable.disabled);
		mModal.addActor(mLabelTotalOpponent);
		
		
		TextButtonStyle style = new TextButtonStyle();
		style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive"));
		style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive_over"));
		style.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
		
		// The button texts here are defaults; show overwrites the positive text and, when given,
		// the negative text.
		mPositiveButton = new TextButton(Tools.getString("ok").toUpperCase(), style);
		mPositiveButton.padBottom(Tools.getScreenPixels(15));
		mPositiveButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				doButtonPositiveClicked();
			}
		});
		mModal.addActor(mPositiveButton);
		
		TextButtonStyle styleNeg = new TextButtonStyle();
		styleNeg.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative"));
		styleNeg.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative_over"));
		styleNeg.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
		mNegativeButton = new TextButton(Tools.getString("cancel").toUpperCase(), styleNeg);
		mNegativeButton.padBottom(Tools.getScreenPixels(15));
		mNegativeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// With no negative callback, this button simply closes the dialog.
				if (negativeCallback == null) {
					close();
				} else {
					negativeCallback.onCallback(null);
				}
			}
		});
		// Hidden until show decides whether a negative button is needed.
		mNegativeButton.setPosition(mModal.getWidth()/2 - mNegativeButton.getWidth()/2, -Tools.getScreenPixels(20));
		mNegativeButton.setVisible(false);
		mModal.addActor(mNegativeButton);
		
		// Body Message
		
		LabelStyle lblStyle = new LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_bold"), Color.WHITE);
		mLabelBody = new Label("", lblStyle);
		mLabelBody.setFontScale(1.2f);
		mLabelBody.setAlignment(Align.center);
		mLabelBody.setWrap(true);
		mLabelBody.setTouchable(Touchable.disabled);
		// The message body has a 100 margin on each side and fills the modal's height, centered;
		// it is used only for incomplete matches.
		mLabelBody.setBounds(Tools.getScreenPixels(100), 0, mModal.getWidth()-Tools.getScreenPixels(200), mModal.getHeight());
		mModal.addActor(mLabelBody);
		
		// Nine-patch split sizes for the rank bubbles, given as left, right, top and bottom;
		// orange is for the user and purple for the opponent.
		mNinePatchOrange = new NinePatch(AssetsHandler.getInstance().findRegion("circle_rank_orange"), 
				(int)Tools.getScreenPixels(27), (int)Tools.getScreenPixels(27), (int)Tools.getScreenPixels(25), (int)Tools.getScreenPixels(29));
		mNinePatchPurple = new NinePatch(AssetsHandler.getInstance().findRegion("circle_rank_purple"), 
				(int)Tools.getScreenPixels(27), (int)Tools.getScreenPixels(27), (int)Tools.getScreenPixels(25), (int)Tools.getScreenPixels(29));
		// Overlayer
		OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0,0,0,0.5f));
		overlayerActor.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
			}
		});
		
		mModalGroup = new Group();
		mModalGroup.addActor(overlayerActor);
		mModalGroup.addActor(mModal);
		mModalGroup.setVisible(false);
		// Names the group so scene2d name lookups such as findActor can find it.
		mModalGroup.setName("ingame_modal");
		
		mStage.addActor(mModalGroup);
	}
	
	/**
	 * Displays the dialog for pMatch. The order matters: mType is set first because the button
	 * layout below reads it, the switch sets colors before they are copied to dependent actors,
	 * and the data fill decides which actors are visible before the buttons are placed. posText
	 * always becomes the positive label; negText adds a second button only for complete matches.
	 */
	public void show(final Match pMatch, final Type type, String posText, String negText) {
		mType = type;
		switch (type) {
		case WINNER:
			mBkgImage.setColor(new Color(2.0F / 255.0F, 214.0F / 255.0F, 101.0F / 255.0F, 1.0F));
			mBkgImageContentImg.setColor(new Color(95.0F / 255.0F, 181.0F / 255.0F, 136.0F / 255.0F, 1.0F));
			
			mLabelStrokeTitle.setColor(new Color(2.0F / 255.0F, 145.0F / 255.0F, 68.0F / 255.0F, 1.0F));
			// A winning user whose hand passes hasRoyalStraight gets the "chinchon" title instead
			// of "you won".
			if (pMatch.hasRoyalStraight(pMatch.user)){
				mLabelTitle.setText(Tools.getString("chinchon").toUpperCase());			
			}
			else
				mLabelTitle.setText(Tools.getString("you_won").toUpperCase());
			
			Color fontColorHeader = new Color(2.0F / 255.0F, 133.0F / 255.0F, 102.0F / 255.0F, 1.0F);
			Color fontColorBody = new Color(0.0F, 121.0F / 255.0F, 179.0F / 255.0F, 1.0F);
			mLabelHeaderTotal.setColor(fontColorHeader);
			mLabelHeaderRound.setColor(fontColorHeader);
			mLabelHeaderPlayer.setColor(fontColorHeader);
			
			mLabelNameUser.setColor(fontColorBody);
			mLabelRoundUser.setColor(fontColorBody);
			mLabelTotalUser.setColor(fontColorBody);
			mLabelNameOpponent.setColor(fontColorBody);
			mLabelRoundOpponent.setColor(fontColorBody);
			mLabelTotalOpponent.setColor(fontColorBody);
			
			SoundsPlayer.getInstance().playSound("match_win");
			
			break;
		case LOSER:
			// Every LOSER display sets the shared Cache.LOST flag; nothing in this class clears
			// it.
			Cache.LOST = true;
			mBkgImage.setColor(new Color(214.0F / 255.0F, 2.0F / 255.0F, 79.0F / 255.0F, 1.0F));
			mBkgImageContentImg.setColor(new Color(181.0F / 255.0F, 94.0F / 255.0F, 126.0F / 255.0F, 1.0F));
			mLabelStrokeTitle.setColor(new Color(145.0F / 255.0F, 2.0F / 255.0F, 54.0F / 255.0F, 1.0F));
			
			Color fontColorHeaderLose = new Color(145.0F / 255.0F, 2.0F / 255.0F, 54.0F / 255.0F, 1.0F);
			Color fontBodyLose = new Color(0.38039216F, 0.19607843F, 0.6392157F, 1.0F);
	
			mLabelHeaderTotal.setColor(fontColorHeaderLose);
			mLabelHeaderRound.setColor(fontColorHeaderLose);
			mLabelHeaderPlayer.setColor(fontColorHeaderLose);
			
			// The opponent's "chinchon" title shows only when the match is complete; otherwise the
			// title is the plain loss text.
			if (pMatch.hasRoyalStraight(pMatch.opponent) && !pMatch.isIncomplete()) {
				mLabelTitle.setText(Tools.getString("chinchon").toUpperCase());
			} else {
				mLabelTitle.setText(Tools.getString("you_lost").toUpperCase());
			}
			
			mLabelNameUser.setColor(fontBodyLose);
			mLabelRoundUser.setColor(fontBodyLose);
			mLabelTotalUser.setColor(fontBodyLose);
			mLabelNameOpponent.setColor(fontBodyLose);
			mLabelRoundOpponent.setColor(fontBodyLose);
			mLabelTotalOpponent.setColor(fontBodyLose);
	
			SoundsPlayer.getInstance().playSound("match_lose");
			
			break;
		case END_OF_ROUND:
			mBkgImage.setColor(new Color(0.13333334F, 0.6666667F, 1.0F, 1.0F));
			mBkgImageContentImg.setColor(new Color(84.0F / 255.0F, 199.0F / 255.0F, 253.0F / 255.0F, 1.0F));
			mLabelStrokeTitle.setColor(new Color(0.0F, 0.47450981F, 0.70196077F, 1.0F));
			
			mLabelTitle.setText(Tools.getString("end_of_round"));
			
			Color fontColorHeader2 = new Color(0.0F, 0.47450981F, 0.70196077F, 1.0F);
			Color fontColorBody2 = new Color(0.38039216F, 0.19607843F, 0.6392157F, 1.0F);
			
			mLabelHeaderTotal.setColor(fontColorHeader2);
			mLabelHeaderRound.setColor(fontColorHeader2);
			mLabelHeaderPlayer.setColor(fontColorHeader2);

			mLabelNameUser.setColor(fontColorBody2);
			mLabelRoundUser.setColor(fontColorBody2);
			mLabelTotalUser.setColor(fontColorBody2);
			mLabelNameOpponent.setColor(fontColorBody2);
			mLabelRoundOpponent.setColor(fontColorBody2);
			mLabelTotalOpponent.setColor(fontColorBody2);
			
			// Only multiplayer end-of-round dialogs auto-confirm; the other types wait for a
			// click.
			if (Tools.isMultiplayer(pMatch.mode)) {
				startTimer();
			}
			
			SoundsPlayer.getInstance().playSound("dialog");
			break;
		}
		// The avatar frame takes the content tint chosen above, so it must run after the switch.
		mBkgImageContentAvatarImg.setColor(mBkgImageContentImg.getColor());
		// Removes rank bubbles left from an earlier show before any new lookup can add fresh ones.
		if(mBubbleGroup != null) mBubbleGroup.remove();
		if(mBubbleGroupOpp != null) mBubbleGroupOpp.remove();
		
		if (pMatch.isIncomplete()) {
			setIncompleteData(pMatch);
		}
		else {
			if (Tools.isSingleplayer(pMatch.mode)) {
				// Finishing a single-player match normally deletes its saved game from
				// preferences; flush writes the removal to storage.
				Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
				prefs.remove("prefs_saved_game");
				prefs.flush();
			}
			
			// UPDATE RANKING EMAIL and USER
			if (Type.WINNER.equals(type) && Tools.isRedis(pMatch.mode) && !Tools.isTournament(pMatch.mode)) {
				updateRankings(pMatch);
			}
			setCompleteData(pMatch);
		}
		
		// The button backings share the body tint picked by the switch.
		mBkgButtonPosImage.setColor(mBkgImage.getColor());
		mBkgButtonNegImage.setColor(mBkgImage.getColor());
		
		mLabelStrokeTitle.setText(mLabelTitle.getText());
		
		mIsShowing = true;
		mPositiveButton.setText(posText);
		
		// An incomplete match shows a single exit button near the bottom middle, 20 below the
		// modal; getContentText has already set its text.
		if (pMatch.isIncomplete()) {
			mPositiveButton.setVisible(false);
			mBkgButtonPosImage.setVisible(false);	
			
			mNegativeButton.setVisible(true);;
			mNegativeButton.setPosition(mModal.getWidth()/2 - mPositiveButton.getWidth()/2, -Tools.getScreenPixels(20));
			mBkgButtonNegImage.setPosition(mNegativeButton.getX()-Tools.getScreenPixels(15), mNegativeButton.getY()-Tools.getScreenPixels(15));
		}
		else {
			if (negText != null) {
				mNegativeButton.setText(negText);
				mNegativeButton.setVisible(true);
				mBkgButtonNegImage.setVisible(true);
				// With two buttons, positive sits left of the middle and negative right of it,
				// with a 40 gap each side and 15 above the bottom. Each backing image sits 15 left
				// of and 15 below its button.
				mPositiveButton.setPosition(mModal.getWidth()/2 - mPositiveButton.getWidth()-Tools.getScreenPixels(40), Tools.getScreenPixels(15));
				mNegativeButton.setPosition(mModal.getWidth()/2 +Tools.getScreenPixels(40), Tools.getScreenPixels(15));
				mBkgButtonNegImage.setPosition(mNegativeButton.getX()-Tools.getScreenPixels(15), mNegativeButton.getY()-Tools.getScreenPixels(15));
				
			} else {
				mNegativeButton.setVisible(false);
				mBkgButtonNegImage.setVisible(false);
				mPositiveButton.setPosition(mModal.getWidth()/2 - mPositiveButton.getWidth()/2, -Tools.getScreenPixels(20));
			}
			mBkgButtonPosImage.setPosition(mPositiveButton.getX()-Tools.getScreenPixels(15), mPositiveButton.getY()-Tools.getScreenPixels(15));
			
			// In single-player, Bluetooth or tournament modes, an end-of-match dialog replaces
			// that layout with only the negative button showing negText.
			if ((Tools.isSingleplayer(pMatch.mode) || Tools.isBluetooth(pMatch.mode) || Tools.isTournament(pMatch.mode)) &&
					!Type.END_OF_ROUND.equals(mType)) {
				mNegativeButton.setText(negText);
				mNegativeButton.setVisible(true);
				mBkgButtonNegImage.setVisible(true);
				mBkgButtonPosImage.setVisible(false);
				mPositiveButton.setVisible(false);
				mNegativeButton.setPosition(mModal.getWidth()/2 - mPositiveButton.getWidth()/2, -Tools.getScreenPixels(20));
				mBkgButtonNegImage.setPosition(mNegativeButton.getX()-Tools.getScreenPixels(15), mNegativeButton.getY()-Tools.getScreenPixels(15));
				
			}
		}
		
		// toFront puts the group above actors added to the stage after construction.
		mModalGroup.setVisible(true);
		mModalGroup.toFront();
		
	}

	/**
	 * Runs two independent rank queries, one for each player's emailId on "ranking_regular". They
	 * may finish in either order or not at all, and a null response adds no bubble.
	 */
	private void updateRankings(final Match pMatch) {
		
		JedisService.getRanks("ranking_regular", pMatch.user.profile.emailId, new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {
				if (pCallbackValue != null) {
					Object[] response = (Object[])pCallbackValue;
					// response[0] is taken as a zero-based Long position and shifted by one, so 0
					// becomes #1. The bubble is built on the render thread through postRunnable.
					final Long rank = ((Long)response[0])+1;
					
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							addRankUser(rank);
						}
					});
				}
			}
		});
		
		
		JedisService.getRanks("ranking_regular", pMatch.opponent.profile.emailId, new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {
				if (pCallbackValue != null) {
					Object[] response = (Object[])pCallbackValue;
					final Long rank = ((Long)response[0])+1;
					
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							addRankOpponent(rank);
						}
					});
				}
			}
		});
	}

	/**
	 * Formats the rank as "#" plus its integer part, for example 3.0 becomes "#3", or as "---"
	 * when rank is -1 or lower. It then builds an orange bubble near the user's avatar on the
	 * render thread.
	 */
	private void addRankUser(double rank) {
		final String finalRank;
		if (rank > -1) {
			finalRank = "#" + (int)rank;
		}
		else {
			finalRank = "---";
		}
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank");
				Image imageBubble  = new Image(new NinePatchDrawable(mNinePatchOrange));
				GlyphLayout tBounds = new GlyphLayout();
				// Measures the text wrapped to half the modal width, so the bubble fits it. The
				// bubble is 20 wider and 30 taller than the text, and the label sits 10 in and 20
				// up inside it.
				tBounds.setText(bmpFont, finalRank, Color.WHITE, mModal.getWidth()/2, Align.center, true);
				Label.LabelStyle style = new Label.LabelStyle(bmpFont, Color.WHITE);
				Label contentLabel = new Label(finalRank, style);
				contentLabel.setAlignment(Align.center, Align.left);
				contentLabel.setWrap(true);
				contentLabel.setFontScale(0.8f);
				contentLabel.setSize(tBounds.width, tBounds.height);
				imageBubble.setSize(tBounds.width + Tools.getScreenPixels(20), tBounds.height + Tools.getScreenPixels(30));
				contentLabel.setPosition(imageBubble.getX() + Tools.getScreenPixels(10), Tools.getScreenPixels(20));
				mBubbleGroup = new Group();
				mBubbleGroup.setSize(imageBubble.getWidth(), imageBubble.getHeight());
				mBubbleGroup.addActor(imageBubble);
				mBubbleGroup.addActor(contentLabel);
				// Anchors the bubble 20 inside the avatar's right edge and 50 below its top.
				mBubbleGroup.setPosition(mAvatarUser.getX() + mAvatarUser.getWidth() - Tools.getScreenPixels(20),
						mAvatarUser.getY() + mAvatarUser.getHeight() - Tools.getScreenPixels(50));
				mModal.addActor(mBubbleGroup);
			}
		});
		
	}
	
	/**
	 * Same as addRankUser but purple and anchored to the opponent avatar, 40 below its top.
	 */
	private void addRankOpponent(double rank) {
		final String finalRank;
		if (rank > -1) {
			finalRank = "#" + (int)rank;
		}
		else {
			finalRank = "---";
		}
		
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank");
				Image imageBubble  = new Image(new NinePatchDrawable(mNinePatchPurple));
				GlyphLayout tBounds = new GlyphLayout();
				tBounds.setText(bmpFont, finalRank, Color.WHITE, mModal.getWidth()/2, Align.center, true);
				Label.LabelStyle style = new Label.LabelStyle(bmpFont, Color.WHITE);
				Label contentLabel = new Label(finalRank, style);
				contentLabel.setAlignment(Align.center, Align.left);
				contentLabel.setWrap(true);
				contentLabel.setFontScale(0.8f);
				contentLabel.setSize(tBounds.width, tBounds.height);
				imageBubble.setSize(tBounds.width + Tools.getScreenPixels(20), tBounds.height + Tools.getScreenPixels(30));
				contentLabel.setPosition(imageBubble.getX() + Tools.getScreenPixels(10), Tools.getScreenPixels(20));
				mBubbleGroupOpp = new Group();
				mBubbleGroupOpp.setSize(imageBubble.getWidth(), imageBubble.getHeight());
				mBubbleGroupOpp.addActor(imageBubble);
				mBubbleGroupOpp.addActor(contentLabel);
				mBubbleGroupOpp.setPosition(mAvatarOpponent.getX() + mAvatarOpponent.getWidth() - Tools.getScreenPixels(20), mAvatarOpponent.getY() + mAvatarOpponent.getHeight() - Tools.getScreenPixels(40));
				mModal.addActor(mBubbleGroupOpp);
			}
		});
	}
	
	/**
	 * Fills the score table for a finished match and shows the table, avatars and headers while
	 * hiding the message body. Each avatar first gets the region from Tools.getAvatarRegion and
	 * then goes to Tools.loadFixedSizeFacebookImage with the shared LocalCache.imagesCache.
	 */
	private void setCompleteData(Match pMatch) {
		mAvatarUser.setDrawable(new TextureRegionDrawable(Tools.getAvatarRegion(pMatch.user.profile)));
		mAvatarOpponent.setDrawable(new TextureRegionDrawable(Tools.getAvatarRegion(pMatch.opponent.profile)));
        Tools.loadFixedSizeFacebookImage(pMatch.user.profile, mAvatarUser, LocalCache.imagesCache);
		Tools.loadFixedSizeFacebookImage(pMatch.opponent.profile, mAvatarOpponent, LocalCache.imagesCache);
    	
    	mLabelNameUser.setText(pMatch.user.profile.getName());
		mLabelNameOpponent.setText(pMatch.opponent.profile.getName());
		
		// Points are turned into strings by concatenation, so 0 shows as "0".
		mLabelRoundUser.setText("" + pMatch.user.currentPoints);
		mLabelTotalUser.setText("" + pMatch.user.totalPoints);
		mLabelRoundOpponent.setText("" + pMatch.opponent.currentPoints);
		mLabelTotalOpponent.setText(""+pMatch.opponent.totalPoints);
		
		mBkgImageContentAvatarImg.setVisible(false);
		mLabelBody.setVisible(false);
		
		mLabelHeaderTotal.setVisible(true);
		mLabelHeaderRound.setVisible(true);
		mLabelHeaderPlayer.setVisible(true);
	
		mLabelNameUser.setVisible(true);
		mLabelRoundUser.setVisible(true);
		mLabelTotalUser.setVisible(true);
		mLabelNameOpponent.setVisible(true);
		mLabelRoundOpponent.setVisible(true);
		mLabelTotalOpponent.setVisible(true);
		
		userTable.setVisible(true);
		mAvatarUser.setVisible(true);
		mAvatarOpponent.setVisible(true);
		mBkgImageContentAvatarImg.setVisible(false);
	}
	
	/**
	 * The exact inverse of setCompleteData's visibility: the message body and avatar frame are
	 * shown and the table actors are hidden, so the same instance can switch modes between calls.
	 */
	private void setIncompleteData(Match pMatch) {
		mLabelBody.setVisible(true);
		mLabelHeaderTotal.setVisible(false);
		mLabelHeaderRound.setVisible(false);
		mLabelHeaderPlayer.setVisible(false);
		mLabelNameUser.setVisible(false);
		mLabelRoundUser.setVisible(false);
		mLabelTotalUser.setVisible(false);
		mLabelNameOpponent.setVisible(false);
		mLabelRoundOpponent.setVisible(false);
		mLabelTotalOpponent.setVisible(false);
		userTable.setVisible(false);
		mAvatarUser.setVisible(false);
		mAvatarOpponent.setVisible(false);
		mBkgImageContentAvatarImg.setVisible(true);
		
		getContentText(pMatch);
	}

	/**
	 * Sets the exit label and picks the body message. A too-short match is checked first, then the
	 * disconnect cap, the user's disconnect, the user's abandonment and the opponent's
	 * abandonment, in that priority. If none of these hold, the body keeps the text it already
	 * had.
	 */
	private void getContentText(Match pMatch) {
		mNegativeButton.setText(Tools.getString("exit").toUpperCase());
		if (pMatch.isMatchTooShort()) {
			if (pMatch.opponentAbandoned)
				mLabelBody.setText(Tools.getString("modal_end_of_match_body_7", pMatch.opponent.profile.getFirstName()));
			else
				mLabelBody.setText(Tools.getString("modal_end_of_match_body_8"));
		}
		else {
			// Winner points are computed up front but appear only in the message for an opponent
			// who abandons outside Bluetooth and tournament modes.
			int pts = RankingUtils.getWinnerPoints(pMatch);
			
			if (pMatch.reachedDisconnectedMax) {
				mLabelBody.setText(Tools.getString("modal_end_of_match_body_12"));
			} else if (pMatch.userDisconnected) {
				mLabelBody.setText(Tools.getString("modal_end_of_match_body_11"));
			}
			else if (pMatch.userAbandoned) {
				mLabelBody.setText(Tools.getString("modal_end_of_match_body_6"));	
			}
			else if (pMatch.opponentAbandoned) {
				if (Tools.isBluetooth(pMatch.mode)) {
					mLabelBody.setText(Tools.getString("modal_end_of_match_body_9", pMatch.opponent.profile.getFirstName()));
				} else if (Tools.isTournament(pMatch.mode)){
					mLabelBody.setText(Tools.getString("modal_end_of_match_body_15", pMatch.opponent.profile.getFirstName()));
				} else {
					mLabelBody.setText(Tools.getString("modal_end_of_match_body_2",pMatch.opponent.profile.getFirstName(), pts));
				}
			}
		}
	}
	
	/**
	 * Starts a libGDX Timer task with no delay and a one-second interval that confirms the dialog
	 * once mRemainingTime reaches 0; doButtonPositiveClicked stops the timer.
	 */
	private void startTimer() {
		
		mRemainingTime = END_OF_ROUND_MODAL_TIME;
		mTimer = new Timer();

		mTimer.scheduleTask(new Timer.Task() {
			
			@Override
			public void run() {
				if (mRemainingTime == 0) {
					doButtonPositiveClicked();
				}
				mRemainingTime--;				
			}
		}, 0, 1);
	}
	
	/**
	 * Shared by the positive button and the countdown. It stops the timer so it cannot fire twice,
	 * then runs positiveCallback, or closes the dialog if there is none.
	 */
	protected void doButtonPositiveClicked() {
		if (mIsShowing) {
			if (mTimer != null) 
				mTimer.stop();
						
			if (positiveCallback == null) {
				close();
			} else {
				positiveCallback.onCallback(null);
			}
		}
		
	}

	/**
	 * Hides the dialog and stops any countdown. The callbacks, mType and the current content stay
	 * as they are for the next show.
	 */
	public void close() {
		mIsShowing = false;
		mModalGroup.setVisible(false);
		if (mTimer != null) mTimer.stop();
	}
	
	public void dispose() {
		
	}
	
	public boolean isShowing() {
		return mIsShowing;
	}

	public void toFront() {
		mModalGroup.toFront();
	}

	/**
	 * True only while a WINNER or LOSER dialog is showing.
	 */
	public boolean isEndOfMatch() {
		return mIsShowing && !Type.END_OF_ROUND.equals(mType);
	}

}
