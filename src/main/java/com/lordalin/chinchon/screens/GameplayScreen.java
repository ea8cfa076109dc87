/*
 * Runs one Chinchon match on libGDX. The constructor lays out both player panels, the table, the
 * HUD buttons and the modals, builds the Match model (restored from a saved single-player game
 * when there is one), and ends by calling deal(). The user's turn runs through pickCardFromDeck or
 * pickCardFromDiscard, then dragStopped, which leads to doDiscardAction, doCutAction or
 * doColadoAction. The opponent's turn runs through playOpponent and doPlayOpponent for a CPU or
 * bot, or arrives as network messages that processGameMessage routes into the same methods; both
 * paths end in changeTurns(). render() counts the turn timer down once a second through
 * processTimer, and a cut goes processCut, then an optional colado window, then doFinalProcessCut
 * and the round or match modals. Card order lives in the users' card lists, and images are found
 * by card.toString() names in GROUP_CARDS and GROUP_OPPONENT_CARDS, so the model and the groups
 * must stay in step.
 */
package com.lordalin.chinchon.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.chinchon.enums.ConnectionType;
import com.lordalin.chinchon.enums.DenounceEnum;
import com.lordalin.chinchon.enums.MessageType;
import com.lordalin.chinchon.enums.Mode;
import com.lordalin.chinchon.enums.Order;
import com.lordalin.chinchon.enums.PowerUp;
import com.lordalin.chinchon.model.Chat;
import com.lordalin.chinchon.model.Deck;
import com.lordalin.chinchon.model.GameState;
import com.lordalin.chinchon.model.MapLevel;
import com.lordalin.chinchon.model.Match;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.TournamentData;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.model.WebData;
import com.lordalin.chinchon.screens.modals.DenounceModal;
import com.lordalin.chinchon.screens.modals.GenericModal;
import com.lordalin.chinchon.screens.modals.IngameModal;
import com.lordalin.chinchon.screens.modals.LoadingModal;
import com.lordalin.chinchon.screens.modals.NotificationsBar;
import com.lordalin.chinchon.screens.modals.UserInfoMapModal;
import com.lordalin.chinchon.screens.modals.UserInfoModal;
import com.lordalin.chinchon.screens.modals.WaitingModal;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.ui.GoldLoaderActor;
import com.lordalin.chinchon.ui.RectActor;
import com.lordalin.chinchon.ui.SingleTouchStage;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Cache;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.JSONUtils;
import com.lordalin.chinchon.utils.ListenersUtil;
import com.lordalin.chinchon.utils.LocalCache;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.SoundsPlayer;
import com.lordalin.chinchon.utils.Tools;
import java.util.LinkedList;
import java.util.Queue;
import com.lordalin.chinchon.enums.LoginMode;
import com.lordalin.chinchon.enums.Tag;
import com.lordalin.shot.Shot;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import java.util.ArrayList;
import java.util.Iterator;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.lordalin.chinchon.enums.ChinchonAction;
import com.lordalin.chinchon.model.Card;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.lordalin.chinchon.model.CPU;
import com.lordalin.chinchon.ui.FlipActor;
import com.lordalin.chinchon.utils.RankingUtils;
import com.badlogic.gdx.utils.Timer;
import com.lordalin.chinchon.utils.Configuration;
import java.util.Collections;
import com.badlogic.gdx.utils.JsonReader;
import com.lordalin.chinchon.enums.CardRank;
import com.lordalin.chinchon.enums.CardSuit;
import com.eclipsesource.json.Json;
import java.util.List;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.lordalin.chinchon.utils.Constants;
import com.lordalin.chinchon.utils.MapUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * Gameplay screen: builds the table, the HUD buttons, the player and
 * opponent panels and their modals.
 */
public class GameplayScreen extends BaseScreen implements InputProcessor {

	/**
	 * Second stage, drawn above mStage and first in the input multiplexer. It holds the in-game
	 * and disconnected-opponent modals and always acts, even while render() stops acting on mStage
	 * because one of those modals is showing.
	 */
	private SingleTouchStage mHUDStage;

	/**
	 * Main stage for the table, both hands and the player panels; the constructor also assigns it
	 * to the inherited stage field. Every card animation and every Actions-based delay runs on it,
	 * so all of them freeze while the in-game or disconnect modal is up.
	 */
	private Stage mStage = new Stage(Tools.getViewport());

	/**
	 * Static card size in pixels, read from the first deck card's region after Deck.loadDeck(). It
	 * is shared by every instance and feeds all card layout maths, the cut spot, rotations and the
	 * positions of loose cards.
	 */
	private static float CARDS_WIDTH;
	private static float CARDS_HEIGHT;


	//GROUPS
	private Group GROUP_TABLE, GROUP_CARDS, GROUP_CHAT, GROUP_OPPONENT_CARDS;
	private Group GROUP_HUD;

	/**
	 * Static flags set in the constructor so other code can tell whether a multiplayer match is
	 * running and against whom; opponentsEmail is an empty string for non-multiplayer modes.
	 */
	public static boolean isPlayingMulti;
	public static String opponentsEmail;

	/**
	 * While true, the opponent's profile modal hides the add-friend button. It is set for guests,
	 * Bluetooth, opponents on profile version below 35, friends found by checkIfUsersAreFriends,
	 * and by any incoming friend message; the shown code never clears it.
	 */
	private boolean mAreFriends;
	/**
	 * Consecutive turns played by doAutomaticMove. It is reset to 0 when the user taps the deck or
	 * releases a card; against a human the 4th in a row shows a warning and the 5th abandons the
	 * match.
	 */
	private int mAutomaticMoves;
	/**
	 * True from the start of a cut until the last step of doFinalProcessCut. The reorder, exit,
	 * present and profile taps, the deck and most drags check it and refuse to act, some showing
	 * the process_cut_on_going notice.
	 */
	private boolean mCutProcessing;
	private boolean mFriendRequestSent;
	/**
	 * Chat messages received while the chat panel is hidden. updateChatIcon shows the alert image
	 * while this is above zero, and opening the chat sets it back to zero.
	 */
	private int mUnreadAlerts;
	/**
	 * Only the first non-Bluetooth multiplayer deal waits for the opponent to appear under the
	 * Playing tag; deal() clears this so later rounds start the card exchange at once.
	 */
	private boolean mFirstTime;

	/**
	 * Timer bar colours chosen in updateTimerBars by how many seconds remain; the components are
	 * 0-255 values divided by 255.
	 */
	private Color YELLOW_COLOR;
	private Color RED_COLOR;
	private Color GREEN_COLOR;

	private TextureRegionDrawable mChatAlertRegion;
	private TextureRegionDrawable mChatRegion;
	private Label.LabelStyle mLblStyle;
	private boolean mWithAds;
	private Image mUserFrameImage;
	private UserInfoModal mUserInfoModal;
	private UserInfoMapModal mUserMapInfoModal;
	/**
	 * Flipped by the reorder button. orderCards reads it only when the hand has as many sets as
	 * straights and at least one of each kind; true then sorts by sets.
	 */
	private boolean mOrderdByStraights;
	private Image mOpponentFrameImage;
	private Preferences mPrefs;
	/**
	 * Saved single-player state parsed from the prefs_saved_game preference. It is non-null only
	 * when a save exists, the mode is single-player and the platform is not HTML5. When set it
	 * overrides the rules, the achievement flags, the target and the points, and checkCut lets it
	 * stand in for the user's first discard.
	 */
	private GameState mGameState;
	/**
	 * Raw CARDS and DISCARDED_CARD message strings waiting for processMultiplayerCards. The host
	 * deals only after it holds at least three: two hands plus the discard pile card.
	 */
	public Queue<String> mLocalCardsCache;
	private Match mMatch;
	private UserInfoModal mOpponentInfoModal;
	private Label mUserPointsLabel;
	private Label mOpponentPointsLabel;
	private Image mCutImage;
	/**
	 * Stage-space hit areas built once in the constructor: mCutRect for the cut spot, mTableRect
	 * for the left half of the table (the discard zone) and mHoleTableRect for the whole table
	 * (the colado zone).
	 */
	private Rectangle mCutRect;
	private Rectangle mTableRect;
	private Rectangle mHoleTableRect;
	private ImageButton mDeck;
	/**
	 * Discard pile position inside GROUP_TABLE. Stage-space animations add GROUP_TABLE's x and y,
	 * while the pile image itself, a child of the table group, uses these values directly.
	 */
	private float mDiscardCardPosX;
	private float mDiscardCardPosY;
	private GenericModal mGenericModal;
	private IngameModal mIngameModal;
	private WaitingModal mDisconnectedOppModal;
	private DenounceModal mDenounceModal;

	private LoadingModal mLoadingModal;

	/**
	 * Sort order handed to the user's sort methods. It is RANKSUIT after construction and moves to
	 * Order.getNextOrder on every reorder tap.
	 */
	private Order mOrder;
	/**
	 * Region shown for face-down cards: the opponent's hand, deck picks in flight, an opponent
	 * discard in flight and a user card dragged over the cut spot.
	 */
	private TextureAtlas.AtlasRegion mDorsoRegion;
	private Group mExtraBoxGroup;
	/**
	 * Black strip drawn over the top banner area. It exists only when ads show and the big banner
	 * is not used, so every caller checks it for null.
	 */
	private RectActor mAdActor;

	private NotificationsBar mNotificationsBar;

	private Chat mChat;
		
	/**
	 * Image of the card the user picked most recently; doAutomaticMove and the automatic pick
	 * discard this image when the hand holds 8 cards.
	 */
	private Image mPickedCardImage;
	
	protected boolean mUserDisconnected;
	/**
	 * True while a networked deal is running. processTimer does nothing and the back key is
	 * ignored until doDeal, a CARDS_OK message or the third processed card message clears it.
	 */
	private boolean mWaitingCards;
	/**
	 * Seconds counted by processConnectionInformation while offline with no turn time left.
	 * timeOver blames the opponent's signal only while this is 10 or less.
	 */
	private double mDisconnectedTime;
	
	/**
	 * Set while an automatic move's discard is pending; dragStopped ignores the user's releases
	 * until the discard animation clears it.
	 */
	private boolean mDoingAutomaticMove;
	
	/**
	 * Set by the shot tagList callback once the opponent's email is listed under the Playing tag;
	 * checkOpponentInPlaying polls it to start the deal.
	 */
	private boolean mOpponentPlaying;
	
	private Label mLabelTimerOpponent;
	private Label mLabelTimerUser;
	private RectActor mTimerBarUser;
	private RectActor mTimerBarOpponent;
	private RectActor mTimerBarUserTransparent;
	private RectActor mTimerBarOpponentTransparent;
	
	/**
	 * Seconds left in the current turn: 20 normally and 5 during colado. processTimer keeps
	 * decrementing it below zero, and timeOver reacts to particular negative values: -1 to -5 are
	 * ignored, -8 to -19 show a countdown notice, and -20 acts.
	 */
	private int mRemainingTime;
	
	/**
	 * Set once the opponent's presence has been settled, or at once for local, bot and Bluetooth
	 * deals. In multiplayer, processTimer counts nothing until it is true.
	 */
	private boolean mProcessedOpponentPlaying;
	/**
	 * True during the short window after a cut when the loser may lay loose cards onto the
	 * winner's games. It shortens the turn to 5 seconds, lets processTimer run in single-player,
	 * and changes how drags and double taps are handled.
	 */
	private boolean mDoingColado;
	
	private Group mGroupIcons;
	/**
	 * True while a discard animation runs, so drags are ignored and the flying card cannot be
	 * grabbed.
	 */
	private boolean mDiscarding;
	/**
	 * Guards against starting a second flip of the discard pile while one plays; taps on the pile
	 * are ignored meanwhile.
	 */
	private boolean mFlippingDiscard;
	/**
	 * One image for the top of the discard pile, a child of GROUP_TABLE. Its user object is the
	 * Card now on top, which the CPU, pickCardFromDeck and doPlayOpponent read.
	 */
	private Image mDiscardCardImage; // Opponent's cards.
	
	/*
	 * Sets all the listeners.
	 */
	private ClickListener mClickDiscardCardListener;
	/**
	 * Listeners built once in createListeners and shared by all card images: the drag listener
	 * reorders, discards, cuts or lays colado cards, the double tap discards or lays a colado
	 * card, and the discard listener picks the pile card.
	 */
	private ClickListener mDoubleClick;
	private DragListener mDragCardListener;
	/**
	 * Drag bookkeeping: the origin is where the card sat when the drag began, and the start is the
	 * last pointer position in stage coordinates, so each drag event moves the card by the
	 * pointer's change since the previous event.
	 */
	private float xOrigin, xStart, yOrigin, yStart;

	/*
	 * Moves the card onto the cut spot, then ends the round or passes the turn.
	 */
	private boolean mOppLastPlayed;
	/**
	 * Lets flipFinalCards play its sound only for the first card flipped after processCut resets
	 * this flag.
	 */
	private boolean flipping;

	/**
	 * Cards laid onto straights, and images laid onto sets, during colado. deal() recreates both
	 * lists, and doFinalProcessCut moves these cards off the table together with the winner's
	 * cards.
	 */
	private ArrayList<Card> mColadoStraightCards;
	private ArrayList<Image> mColadoSetCards;

    /**
     * Card currently on the discard pile as dealt or last discarded; doSaveGame stores it and
     * flipDiscardCard shows its face.
     */
    private Card mDiscardCard;
    /**
     * Set by a REMATCH_CANCELLED message outside Bluetooth; the rematch button and the dealing
     * timer then show the rematch-cancelled dialog instead of starting a match.
     */
    private boolean mRematchCancelled;
    private float mInitX;

    private boolean           mSendingMessage;
    /**
     * True while a polling request is in flight, so checkGameplayMessages and checkDealingCards
     * don't start another until its callback clears it.
     */
    private boolean mUpdatingThread;
    /**
     * Ticker that counts mRemainingDealingTime down from 30 once a second during a networked deal;
     * each batch of cards sent or received adds 5 seconds.
     */
    private Timer mDealingTimer;
    private int mRemainingDealingTime;
    /**
     * Set when the deal timed out or processing the cards failed; resumeGame then does nothing.
     */
    private boolean mMatchCoulntStart;
    private boolean mUpdatingDealing;
    /**
     * Card messages processed by the host. Each CARDS message adds one in processGameCards and
     * each processed batch adds one more, so a batch with two hands and a discard reaches 3, which
     * clears mWaitingCards.
     */
    private int mCountDeals;

    /**
     * Frame-time accumulators: render and the check methods add delta each frame and run their
     * work when the sum passes a threshold (0.1, 0.5 or 1 second), then reset it to zero.
     */
    private float deltaSum = 0;
    private float deltaSumDealing;

	/**
	 * Static switch: when true, leaving the match opens a new MultiplayerLobbyScreen instead of
	 * popping the screen stack.
	 */
	public static boolean FROM_LOBBY = false;
	private float deltaSumLatency = 0;
	private float deltaSumPlaying = 0;
	private float deltaSumTimer = 0;
	private float deltaSumPlayingOne = 0;
	/**
	 * Whole seconds spent waiting for the opponent to join; at 20 the opponent counts as having
	 * abandoned.
	 */
	private int timoutOppArrival;

	/**
	 * Levels taken from the profile when the app pauses during a single-player cut, kept so
	 * resumeGame can give them back.
	 */
	private int mLostLevels;

	/**
	 * Wall-clock time of the last pause in milliseconds; resumeGame subtracts the time spent away
	 * from the turn timer.
	 */
	private long mPausedTime;

	private boolean mResuming;

	/**
	 * Pauses during Redis multiplayer matches; checkDisconnectedMessage warns at 4 and abandons
	 * the match at 5.
	 */
	private int mTimesPaused;

	/**
	 * Set when a pause mid-match has already recorded an abandonment in the profile or
	 * preferences; resumeGame reverses it once and clears the flag.
	 */
	private boolean mAbandonApplied;

	/**
	 * Builds the screen in a fixed order: panel art, the match model (possibly overridden by a
	 * saved game), listeners, labels, the table, HUD buttons, modals, then deal(). Listeners must
	 * exist before deal() creates card images, and mNotificationsBar and mChat are created only
	 * after deal() has run.
	 */
	public GameplayScreen(User pUser, User pOpponent, Mode pMode,
						  boolean pIamHost, MapLevel pCurrentLevel, TournamentData pTournament, boolean withEights, boolean withColado, boolean withJoker) {
		// Exposes mStage through the inherited stage field.
		stage = mStage;

		ScreenManager.getInstance().loadAds();
		ScreenManager.getInstance().resumeFromInterAd = false;

		// Sets the static multiplayer flags; a non-multiplayer match leaves the opponent email
		// empty.
		if (Tools.isMultiplayer(pMode)) {
			isPlayingMulti = true;
			opponentsEmail = pOpponent.profile.emailId;
		} else {
			isPlayingMulti = false;
			opponentsEmail = "";
		}

		mFirstTime = true;

		mHUDStage = new SingleTouchStage(Tools.getViewport());

		// Red components of 213/255, 36/255 and 43/255 mix the yellow, red and green bar colours.
		YELLOW_COLOR = new Color(1f, 213f / 255f, 0, 1f);
		RED_COLOR = new Color(1f, 36f / 255f, 0, 1f);
		GREEN_COLOR = new Color(43f / 255f, 212f / 255f, 0, 1f);

		mChatAlertRegion = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("bt_chat_incoming"));
		mChatRegion = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("bt_chat"));

		BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank");
		mLblStyle = new Label.LabelStyle(bmpFont, Color.WHITE);

		mWithAds = Tools.showAds();
		LogUtil.i("PLAYING WITH ADS: "+mWithAds);

		Tools.addGameplayBackground(mStage);

		Image baseUserOne = new Image(AssetsHandler.getInstance().findRegion("base_user-1"));
		Image baseUserTwo = new Image(AssetsHandler.getInstance().findRegion("base_user-2"));

		mStage.addActor(baseUserOne);
		mStage.addActor(baseUserTwo);

		// The two halves of the user's base art meet at the stage's horizontal centre, the first
		// ending there and the second starting at its right edge.
		baseUserOne.setPosition(mStage.getWidth()/2 - baseUserOne.getWidth(), 0);
		baseUserTwo.setPosition(baseUserOne.getRight(), 0);

		/************* ---- USER ---- **************/

		Image avatarUser =  new Image(Tools.getAvatarRegion(pUser.profile));
		Image baseUserInfo = new Image(AssetsHandler.getInstance().findRegion("base_user_info"));
		baseUserInfo.setPosition(0, Tools.getBaseY());

		// Avatar centred horizontally on the info panel and hung 37 screen pixels below the
		// panel's top.
		avatarUser.setPosition(
				baseUserInfo.getX() + baseUserInfo.getWidth()/2 - avatarUser.getWidth()/2
				, baseUserInfo.getY() + baseUserInfo.getHeight() - avatarUser.getHeight() - Tools.getScreenPixels(37));

		mUserFrameImage =  new Image(AssetsHandler.getInstance().findRegion("avatar_border_green"));
		mUserFrameImage.setPosition(
				baseUserInfo.getX() + baseUserInfo.getWidth()/2 - mUserFrameImage.getWidth()/2 + Tools.getScreenPixels(3)
				, baseUserInfo.getY() + baseUserInfo.getHeight() - mUserFrameImage.getHeight() - Tools.getScreenPixels(26.5f));

		mStage.addActor(avatarUser);
		createUserTimeBars();
		mStage.addActor(baseUserInfo);
		mStage.addActor(mUserFrameImage);

		mUserInfoModal =  new UserInfoModal(mStage);
		mUserMapInfoModal = new UserInfoMapModal(mStage);

		// The frame starts fully transparent; updateAvatars fades it in on the user's turn, and it
		// also serves as the tap target for the user's profile.
		mUserFrameImage.setColor(new Color(1,1,1,0));
		mUserFrameImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!mCutProcessing) {
					// Multiplayer shows the locally stored Profile; single-player shows the map
					// variant with this match's user profile; any other mode ignores the tap.
					if (Tools.isMultiplayer(mMatch.mode)) {
						mUserInfoModal.show(Profile.getProfile(), Tools.getString("ok").toUpperCase());
					} else if (Tools.isSingleplayer(mMatch.mode)) {
						mUserMapInfoModal.show(pUser.profile, Tools.getString("ok").toUpperCase(), null, -1, -1);
					} else {
						return;
					}

					mUserInfoModal.toFront();
				}
			}
		});

		Image baseName = new Image(AssetsHandler.getInstance().findRegion("base_name"));
		baseName.setPosition(baseUserInfo.getX() + baseUserInfo.getWidth()/2 - baseName.getWidth()/2,
				baseUserInfo.getY()  + baseUserInfo.getHeight()/2 - baseName.getHeight()/2 - Tools.getScreenPixels(20));
		mStage.addActor(baseName);

		Image basePoints = new Image(AssetsHandler.getInstance().findRegion("base_name"));
		basePoints.setPosition(
				baseName.getX(),
				baseName.getY() - basePoints.getHeight() - Tools.getScreenPixels(5));
		mStage.addActor(basePoints);

		Image baseUserOverOne = new Image(AssetsHandler.getInstance().findRegion("base_user_over-1"));
		Image baseUserOverTwo = new Image(AssetsHandler.getInstance().findRegion("base_user_over-2"));
		mStage.addActor(baseUserOverOne);
		mStage.addActor(baseUserOverTwo);

		baseUserOverOne.setPosition(baseUserOne.getX() + Tools.getScreenPixels(10), 0);
		baseUserOverTwo.setPosition(baseUserOverOne.getRight(), 0);

		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("bt_reorder"));
		style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("bt_reorder_over"));
		style.font = bmpFont;
		TextButton buttonReorder = new TextButton(Tools.getString("order"), style);
		buttonReorder.setPosition(baseUserInfo.getWidth()/2 - buttonReorder.getWidth()/2,
				Tools.getBaseY() + Tools.getScreenPixels(20));
		buttonReorder.padBottom(Tools.getScreenPixels(15));
		mOrderdByStraights = true;
		buttonReorder.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (mCutProcessing) {
					mNotificationsBar.show(Tools.getString("process_cut_on_going"), false, false);
				} else {
					Tools.playGenericClick();
					// Toggles the tie-break flag, advances the order, sorts the model, then
					// animates each image to its new slot. Sorting must come first because
					// postOrderCards lays images out in the order of mMatch.user.cards.
					mOrderdByStraights = !mOrderdByStraights ? true : false;
					mOrder = Order.getNextOrder(mOrder);
					orderCards();
					postOrderCards();
				}
			}
		});
		mStage.addActor(buttonReorder);

		/************** ---- OPPONENT ---- **************/

		Image baseOpponentOne = new Image(AssetsHandler.getInstance().findRegion("base_opponent-1"));
		Image baseOpponentTwo = new Image(AssetsHandler.getInstance().findRegion("base_opponent-2"));

		mStage.addActor(baseOpponentOne);
		mStage.addActor(baseOpponentTwo);

		baseOpponentOne.setPosition(mStage.getWidth()/2 - baseOpponentOne.getWidth(),
				mStage.getHeight() - baseOpponentOne.getHeight());
		baseOpponentTwo.setPosition(baseOpponentOne.getRight(),
				mStage.getHeight() - baseOpponentTwo.getHeight());

		Image baseOpponentOver = new Image(AssetsHandler.getInstance().findRegion("base_opponent_over"));
		mStage.addActor(baseOpponentOver);

		baseOpponentOver.setPosition(baseOpponentOne.getX(),
				mStage.getHeight() - baseOpponentOver.getHeight());

		LogUtil.i("Avatar opponent: " + pOpponent.profile.avatar);
		Image avatarOpponent = new Image(Tools.getAvatarRegion(pOpponent.profile));
		// The opponent avatar is forced to 190 screen pixels square (230 minus 40) so any avatar
		// source fits the frame.
		avatarOpponent.setSize(Tools.getScreenPixels(230 - 40), Tools.getScreenPixels(230 - 40));
		avatarOpponent.setName("avatarOpponentImage");
		Image baseInfoOpp = new Image(AssetsHandler.getInstance().findRegion("base_opp_info"));
		baseInfoOpp.setPosition(mStage.getWidth() - baseInfoOpp.getWidth(),
				mStage.getHeight() - baseInfoOpp.getHeight());

		// With a small top banner, the opponent info panel shifts down 120 screen pixels (110 +
		// 10) to clear it.
		if (mWithAds && !LocalCache.showingBigBanner) {
			baseInfoOpp.setY(baseInfoOpp.getY() - Tools.getScreenPixels(110) - Tools.getScreenPixels(10));
		}

		avatarOpponent.setPosition(baseInfoOpp.getX() + baseInfoOpp.getWidth()/2
				- avatarOpponent.getWidth()/2,
				baseInfoOpp.getY() + baseInfoOpp.getHeight() - avatarOpponent.getHeight()
				- Tools.getScreenPixels(15));
		mOpponentFrameImage = new Image(AssetsHandler.getInstance().findRegion("avatar_border_green_opp"));
		mOpponentFrameImage.setPosition(
				baseInfoOpp.getX() + baseInfoOpp.getWidth()/2 - mOpponentFrameImage.getWidth()/2 + Tools.getScreenPixels(5)
				, baseInfoOpp.getY() + baseInfoOpp.getHeight() - mOpponentFrameImage.getHeight() - Tools.getScreenPixels(6));

		mStage.addActor(avatarOpponent);
		createOpponentTimeBars();
		mStage.addActor(baseInfoOpp);
		mStage.addActor(mOpponentFrameImage);
		mOpponentFrameImage.setColor(new Color(1,1,1,0));

		float scale = 0.9f;
		Image baseNameOpponent = new Image(AssetsHandler.getInstance().findRegion("base_name"));
		baseNameOpponent.setScale(scale);
		// Centring uses width times scale because setScale does not change getWidth.
		baseNameOpponent.setPosition(baseInfoOpp.getX() + baseInfoOpp.getWidth()/2 - baseNameOpponent.getWidth()*scale/2,
				baseInfoOpp.getY()  + baseInfoOpp.getHeight()/2 - baseNameOpponent.getHeight()*scale/2 - Tools.getScreenPixels(50));
		mStage.addActor(baseNameOpponent);

		Image basePointsOpponent = new Image(AssetsHandler.getInstance().findRegion("base_name"));
		basePointsOpponent.setScale(scale);
		basePointsOpponent.setPosition(baseNameOpponent.getX(),
				baseNameOpponent.getY() - basePointsOpponent.getHeight()*scale - Tools.getScreenPixels(10));
		mStage.addActor(basePointsOpponent);

		/*****************************************/

		mPrefs = Gdx.app.getPreferences("PREFS_CHINCHON");
		mGameState = null;
		// Saved game JSON; it is restored only for single-player and not on HTML5.
		String json = mPrefs.getString("prefs_saved_game", null);

		if (json != null &&  Tools.isSingleplayer(pMode)
				&& !Tools.isHtml5()) {
			mGameState = GameState.parse(json);
		}
		LogUtil.i("------- GAME STATE: " + json);

		mLocalCardsCache = new LinkedList<String>();

		mMatch = new Match();
		mMatch.tournament = pTournament;
		mMatch.mode = pMode;
		mMatch.iAmHost = pIamHost;
		mMatch.user = pUser;
		mMatch.opponent = pOpponent;
		mMatch.currentLevel = pCurrentLevel;
		mMatch.withColado = withColado;
		mMatch.withEights = withEights;
		mMatch.withJoker = withJoker;
		
		mOpponentInfoModal = new UserInfoModal(mStage);
		mOpponentInfoModal.match = mMatch;
		isMulti = Tools.isMultiplayer(mMatch.mode);

		mUserInfoModal.match = mMatch;
		mUserInfoModal.tournament = pTournament;

		// Fetches the opponent's tournament data asynchronously; the modal's tournament and
		// mMatch.oppTournamentData stay unset until the callback runs.
		JedisService.getTournament(Tools.getTournamentString() + pOpponent.profile.emailId, new Callback<TournamentData>() {
			@Override
			public void onCallback(TournamentData pTournamentData) {
				LogUtil.i("pTournamentData: " + pTournamentData);

				mOpponentInfoModal.tournament = pTournamentData;
				mMatch.oppTournamentData = pTournamentData;
			}
		});

		LogUtil.i("PLAYING MATCH WITH EIGHTS: " + withEights);
		LogUtil.i("PLAYING MATCH WITH COLADO: " + withColado);
		LogUtil.i("PLAYING MATCH WITH JOKER: " + withJoker);

		// Achievement flags: the seven "only" flags start true and are cleared as the user breaks
		// them (pickCardFromDeck clears onlyDiscardedCards, pickCardFromDiscard clears
		// onlyDeckCards); the last two start false.
		mMatch.user.onlyStraightsFigures = true;
		mMatch.user.onlyStraights = true;
		mMatch.user.onlySetsFigures = true;
		mMatch.user.onlySets = true;
		mMatch.user.onlyFourCards = true;
		mMatch.user.onlyDeckCards = true;
		mMatch.user.onlyDiscardedCards = true;
		mMatch.user.royalStraightGolds = false;
		mMatch.user.fullStraight = false;

		if (mGameState != null) {
			mMatch.user.onlyStraightsFigures = mGameState.onlyStraightsFigures;
			mMatch.user.onlyStraights = mGameState.onlyStraights;
			mMatch.user.onlySetsFigures = mGameState.onlySetsFigures;
			mMatch.user.onlySets = mGameState.onlySets;
			mMatch.user.onlyFourCards = mGameState.onlyFourCards;
			mMatch.user.onlyDeckCards = mGameState.onlyDeckCards;
			mMatch.user.onlyDiscardedCards = mGameState.onlyDiscardedCards;
			mMatch.user.royalStraightGolds = mGameState.royalStraightGolds;
			mMatch.user.fullStraight = mGameState.fullStraight;
			mMatch.withColado = mGameState.withColado;
			mMatch.withEights = mGameState.withEights;
			mMatch.withJoker = mGameState.withJoker;
		}

		// Copies the final rules into static Cache fields after any saved game has overridden
		// them.
		Cache.WITH_EIGHTS = mMatch.withEights;
		Cache.WITH_JOKER = mMatch.withJoker;

		mOpponentInfoModal.denounceCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {
				mOpponentInfoModal.close();
				mDenounceModal.show(pOpponent.profile);
				mDenounceModal.toFront();
			}
		};
		mOpponentInfoModal.setDenounceVisible();

		// Card size comes from the first card's region, so the deck must be loaded before any
		// layout that uses CARDS_WIDTH or CARDS_HEIGHT.
		Deck.getInstance().loadDeck();
		CARDS_WIDTH = Deck.getInstance().cards.get(0).region.getRegionWidth();
		CARDS_HEIGHT = Deck.getInstance().cards.get(0).region.getRegionHeight();

		// Target score: a multiplayer guest uses the host's (the opponent's) 100-or-50 setting and
		// everyone else their own; a saved game overrides that, and tournaments always play to 50.
		if (Mode.MULTIPLAYER.equals(pMode) && !pIamHost) {
			mMatch.totalPoints = mMatch.opponent.profile.toHundred ? 100 : 50;
		} else {
			mMatch.totalPoints = mMatch.user.profile.toHundred ? 100 : 50;
		}

		if (mGameState != null) {
			mMatch.totalPoints = mGameState.totalPoints;
		}

		if (Tools.isTournament(pMode)) {
			mMatch.totalPoints = 50;
		}

		// Must run before deal(), which attaches these listeners to the new card images.
		createListeners();

		mUserPointsLabel = new Label(
				pUser.currentPoints + " / " + mMatch.totalPoints
				, mLblStyle);
		mUserPointsLabel.setTouchable(Touchable.disabled);
		mUserPointsLabel.setWrap(true);
		mUserPointsLabel.setAlignment(Align.center);
		mUserPointsLabel.setBounds(
				basePoints.getX(),
				basePoints.getY(),
				basePoints.getWidth(),
				basePoints.getHeight());
		mStage.addActor(mUserPointsLabel);

		Label userNameLabel = new Label(pUser.profile.getFirstName(), mLblStyle);
		userNameLabel.setFontScale(0.85f);
		userNameLabel.setTouchable(Touchable.disabled);
		userNameLabel.setEllipsis(true);
		userNameLabel.setAlignment(Align.center);
		userNameLabel.setBounds(
				baseName.getX() + Tools.getScreenPixels(10),
				baseName.getY(),
				baseName.getWidth() - Tools.getScreenPixels(20),
				baseName.getHeight());
		mStage.addActor(userNameLabel);

		mOpponentPointsLabel = new Label(
				pOpponent.currentPoints + " / " + mMatch.totalPoints
				, mLblStyle);

		mOpponentPointsLabel.setTouchable(Touchable.disabled);
		mOpponentPointsLabel.setWrap(true);
		mOpponentPointsLabel.setAlignment(Align.center);
		mOpponentPointsLabel.setBounds(
				basePointsOpponent.getX() + Tools.getScreenPixels(10),
				basePointsOpponent.getY(),
				basePointsOpponent.getWidth() * scale,
				basePointsOpponent.getHeight() * scale);
		mStage.addActor(mOpponentPointsLabel);

		Label oppNameLabel = new Label(pOpponent.profile.getFirstName(), mLblStyle);
		oppNameLabel.setTouchable(Touchable.disabled);
		oppNameLabel.setFontScale(0.85f);
		oppNameLabel.setEllipsis(true);
		oppNameLabel.setAlignment(Align.center);
		oppNameLabel.setBounds(
				baseNameOpponent.getX() + Tools.getScreenPixels(5),
				baseNameOpponent.getY() + Tools.getScreenPixels(1),
				baseNameOpponent.getWidth() * scale - Tools.getScreenPixels(10),
				baseNameOpponent.getHeight() * scale);
		mStage.addActor(oppNameLabel);

		GROUP_TABLE = new Group();
		Image table1 = new Image(AssetsHandler.getInstance().findRegion("table"));
		GROUP_TABLE.addActor(table1);
		mStage.addActor(GROUP_TABLE);
		GROUP_TABLE.setHeight(table1.getHeight());
		GROUP_TABLE.setWidth(table1.getWidth());
		GROUP_TABLE.setPosition(
				mStage.getWidth()/2 - table1.getWidth()/2
				, mStage.getHeight()/2 - table1.getHeight()/2 + Tools.getScreenPixels(70));

		// Needs GROUP_TABLE already sized and the rule flags final, because the icons right-align
		// inside the table and pick enabled or disabled art.
		loadConfigurationIcons();

		mCutImage = new Image(AssetsHandler.getInstance().findRegion("cut_card"));
		mCutImage.setName("cut_card");
		mCutImage.setPosition(
				GROUP_TABLE.getWidth() - mCutImage.getWidth() - Tools.getScreenPixels(120)
				, GROUP_TABLE.getHeight()/2 - mCutImage.getHeight()/2);
		// The cut hit box insets the image by minus on the left, 3 times minus on the right and 2
		// times minus at the bottom, with no inset at the top. Taking minus as 20, a 200x300 image
		// gives a 120x260 box.
		float minus = Tools.getScreenPixels(20);
		mCutRect = new Rectangle(
				GROUP_TABLE.getX() + mCutImage.getX() + minus
				, GROUP_TABLE.getY() + mCutImage.getY() + 2*minus
				, mCutImage.getWidth() - 4 * minus
				, mCutImage.getHeight() - 2 * minus);

		// Both table boxes inset 100 screen pixels on the left and start 200 above the table
		// bottom, reaching its top; mTableRect is half the table width minus 200, mHoleTableRect
		// the full width minus 200.
		float minusTable = Tools.getScreenPixels(100);
		mTableRect = new Rectangle(
				GROUP_TABLE.getX() + minusTable
				, GROUP_TABLE.getY() + 2 * minusTable
				, GROUP_TABLE.getWidth() / 2 - 2 * minusTable
				, GROUP_TABLE.getHeight() - 2 * minusTable);
		
		mHoleTableRect = new Rectangle(
				GROUP_TABLE.getX() + minusTable
				, GROUP_TABLE.getY() + 2 * minusTable
				, GROUP_TABLE.getWidth() - 2 * minusTable
				, GROUP_TABLE.getHeight() - 2 * minusTable);

		GROUP_TABLE.addActor(mCutImage);

		mDeck = new ImageButton(
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("deck"))
				, new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("deck_over")));
		mDeck.setName("deck");
		mDeck.setPosition(
				Tools.getScreenPixels(70)
				, GROUP_TABLE.getHeight()/2 - mDeck.getHeight()/2 - Tools.getScreenPixels(30));
		mDeck.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The deck reacts only on the user's turn and, in multiplayer, only with a
				// connection; a manual pick resets the automatic-move count.
				if (mMatch.isUserTurn()
						&& (Tools.hasInternetConnection()
						|| !Tools.isMultiplayer(mMatch.mode))) {
					if (mCutProcessing) {
						mNotificationsBar.show(Tools.getString("process_cut_on_going"), false ,false);
					} else {
						mAutomaticMoves = 0;
						pickCardFromDeck(false);
					}
				}
			}
		});
		/*
		 * The table message
		 */
		Group groupMessage = new Group();
		Image tableMessage = new Image(AssetsHandler.getInstance().findRegion("table_message"));
		groupMessage.setPosition(
				GROUP_TABLE.getWidth()/2 - tableMessage.getWidth()/2
				, GROUP_TABLE.getHeight()/2 - tableMessage.getHeight()/2 + Tools.getScreenPixels(25));
		
		BitmapFont bmpFontShadow = AssetsHandler.getInstance().findBitmapFont("burbank_shadow");
		Label.LabelStyle lblStyleShadow = new Label.LabelStyle(bmpFontShadow, Color.WHITE);
		Label tableText = new Label("No tenés ningun juego para mostrar", lblStyleShadow);
		tableText.setName("table_message_text");
		tableText.setAlignment(Align.center);
		tableText.setWrap(true);
		tableText.setBounds(0
				, Tools.getScreenPixels(10)
				, tableMessage.getWidth()
				, tableMessage.getHeight());
		
		groupMessage.setName("group_message");
		groupMessage.addActor(tableMessage);
		groupMessage.addActor(tableText);
		// The message group starts at alpha 0, so processCut can reveal it with fadeIn; its text
		// is replaced before it is ever shown.
		groupMessage.setColor(1, 1, 1, 0);
		GROUP_TABLE.addActor(groupMessage);
		
		// Added after the message group, so the deck draws above it.
		GROUP_TABLE.addActor(mDeck);

		GROUP_HUD = new Group();

		Group groupBaseButtons = new Group();
		ImageButton chatButton = new ImageButton(
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("bt_chat"))
				, new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("bt_chat_over")));

		chatButton.setName("button_chat_icon");
		chatButton.setPosition(baseInfoOpp.getX() + baseInfoOpp.getWidth()/2 + Tools.getScreenPixels(8)
				, GROUP_TABLE.getY() + GROUP_TABLE.getHeight()/2 - chatButton.getHeight());
		chatButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!mIngameModal.isShowing()
						&& (Tools.hasInternetConnection()
						|| !Tools.isMultiplayer(mMatch.mode))) {
					Tools.playGenericClick();
					mUnreadAlerts = 0;
					updateChatIcon();

					mChat.show();
				}
			}
		});

		// The region name comes from the sound state, for example "bt_gm_sound_" plus the
		// lowercased state name, with "_over" added for the pressed image.
		SoundsPlayer.SoundsState soundsState = SoundsPlayer.getInstance().getState();
		String soundsStateRegion = "bt_gm_sound_" + soundsState.toString().toLowerCase();
		ImageButton soundButton = new ImageButton(
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(soundsStateRegion))
				, new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(soundsStateRegion + "_over")));
		soundButton.addListener(ListenersUtil.getGameplaySoundsListener("bt_gm_sound_"));
		soundButton.setPosition(baseInfoOpp.getX() + baseInfoOpp.getWidth()/2 - soundButton.getWidth() - Tools.getScreenPixels(8)
				, chatButton.getY());

		TextButton.TextButtonStyle stylePink = new TextButton.TextButtonStyle();
		stylePink.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("bt_abandon"));
		stylePink.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("bt_abandon_over"));
		stylePink.font = bmpFont;
		TextButton exitButton = new TextButton(Tools.getString("abandon"), stylePink);
		exitButton.setPosition(baseInfoOpp.getX() + baseInfoOpp.getWidth()/2 - exitButton.getWidth()/2 +
				+ Tools.getScreenPixels(5)
				, soundButton.getY() - soundButton.getHeight() - Tools.getScreenPixels(0));
		exitButton.padBottom(Tools.getScreenPixels(15));
		exitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (mCutProcessing) {
					mNotificationsBar.show(Tools.getString("process_cut_on_going"), false, false);
				} else {
					if (!mIngameModal.isShowing()) {
						Tools.playGenericClick();
						showExitDialog();
					}
				}
			}
		});

		groupBaseButtons.addActor(chatButton);
		groupBaseButtons.addActor(soundButton);
		groupBaseButtons.addActor(exitButton);

		// Without a small top banner, the whole button group moves up 70 screen pixels (110 minus
		// 40).
		if (!mWithAds || LocalCache.showingBigBanner) {
			groupBaseButtons.setY(Tools.getScreenPixels(110) - Tools.getScreenPixels(40));
		}

		GROUP_HUD.addActor(groupBaseButtons);

		final Group presentGroup = new Group();
		final ImageButton presentButton = new ImageButton(
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("icon_present_blue"))
				, new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("icon_present_red")));

		presentButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!mCutProcessing) {
					presentGroup.clearActions();
					// Stops the bounce animation and clamps the scale back to 1.5 if it was caught
					// mid-bounce.
					if (presentGroup.getScaleX() > 1.5f) {
						presentGroup.setScale(1.5f);
					}

					if (mMatch.currentLevel != null && mMatch.currentLevel.powerUp != null) {
						mGenericModal.closeCallback = null;
						mGenericModal.positiveCallback = null;
						mGenericModal.negativeCallback = null;
						mGenericModal.show(Tools.getString("present_info_title"), Tools.getString("present_"
								+ mMatch.currentLevel.powerUp.toString().toLowerCase() + "_body")
								, Tools.getString("ok"));
					}
				}
			}
		});

		presentGroup.setScale(1.5f);
		presentGroup.addActor(presentButton);
		presentGroup.setPosition(
				presentButton.getWidth()/2 * 1.5f + Tools.getScreenPixels(20),
				baseUserInfo.getY() + baseUserInfo.getHeight() + Tools.getScreenPixels(100));

		if (Tools.isTournament(mMatch.mode)) {
			ImageButton cupGold = new ImageButton(
					new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("champion"))
					, new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("subchampion")));
			cupGold.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (!mCutProcessing) {
						mGenericModal.closeCallback = null;
						mGenericModal.positiveCallback = null;
						mGenericModal.negativeCallback = null;

						// The round name, lowercased with "_reach_2" appended, is looked up as a
						// string key and inserted into the info body.
						String arg = Tools.getString(pTournament.currentRound.toString().toLowerCase()
								+ "_reach_2");
						mGenericModal.show(Tools.getString("tournament"),
								Tools.getString("gameplay_tourny_info_body", arg)
								, Tools.getString("ok"));
					}
				}
			});

			final Group trophyGroup = new Group();
			trophyGroup.setPosition(
					cupGold.getWidth()/2 + Tools.getScreenPixels(50),
					baseUserInfo.getY() + baseUserInfo.getHeight() + Tools.getScreenPixels(150));
			trophyGroup.setScale(0.7f);
			trophyGroup.addActor(cupGold);
			mStage.addActor(trophyGroup);
		}

		mStage.addActor(presentGroup);
		presentGroup.setOrigin(presentButton.getWidth()/2, presentButton.getHeight()/2);
		presentGroup.setVisible(false);
		GROUP_TABLE.toFront();

		// Levels whose random icon name contains PRESENT get a power-up, taken from the save when
		// restoring, otherwise chosen at random; the present icon then becomes visible.
		if (pCurrentLevel != null && pCurrentLevel.mapIconRandom.toString().contains("PRESENT")) {
			if (mGameState != null) {
				mMatch.currentLevel.powerUp = PowerUp.valueOf(mGameState.powerUp);
			} else {
				mMatch.currentLevel.powerUp = PowerUp.getRandom();
			}
			LogUtil.i("Power up is: " + mMatch.currentLevel.powerUp);
			presentGroup.setVisible(true);

			Action scaleUp =
					Actions.scaleTo(2, 2, 0.3f, Interpolation.bounceOut);
			Action scaleDown =
					Actions.scaleTo(1.5f, 1.5f, 0.3f, Interpolation.bounceOut);
			Action seq =
					Actions.sequence(scaleUp, scaleDown, Actions.delay(0.5f));
			// Each bounce cycle lasts 0.3 + 0.3 + 0.5 = 1.1 seconds, so seven repeats last about
			// 7.7 seconds.
			presentGroup.addAction(Actions.repeat(7, seq));

			// The penalised opponent starts at 33% of the target by integer maths: 100 * 33 / 100
			// = 33, and 50 * 33 / 100 = 16.
			if (mMatch.isPowerUp(PowerUp.PENALIZED_POINTS)) {
				mMatch.opponent.totalPoints = mMatch.totalPoints * 33/100;
				mOpponentPointsLabel.setText(
						mMatch.opponent.totalPoints + " / " + mMatch.totalPoints);
			}
		}

		if (mGameState != null) {
			mMatch.opponent.totalPoints = mGameState.totalPointsOpponent;
			mMatch.user.totalPoints = mGameState.totalPointsUser;

			updateViewPoints();
		}

		// CHAT
		GROUP_CHAT = new Group();

		// CARDS
		GROUP_CARDS = new Group();
		GROUP_CARDS.setName("user_cards_group");

		GROUP_OPPONENT_CARDS = new Group();
		GROUP_OPPONENT_CARDS.setName("opponent_cards_group");

		// The order added sets the drawing order: opponent cards, then HUD buttons, then the
		// user's cards, with the chat on top.
		mStage.addActor(GROUP_OPPONENT_CARDS);
		mStage.addActor(GROUP_HUD);
		mStage.addActor(GROUP_CARDS);
		mStage.addActor(GROUP_CHAT);

		// The discard pile sits 70 screen pixels right of the deck and is vertically centred for a
		// card drawn at 0.67 scale.
		mDiscardCardPosX = mDeck.getX() + mDeck.getWidth() + Tools.getScreenPixels(70);
		mDiscardCardPosY = GROUP_TABLE.getHeight()/2 - CARDS_HEIGHT*0.67f/2;

		mGenericModal = new GenericModal(mStage);

		// Placed on the HUD stage so it keeps animating while render() stops acting on mStage for
		// it.
		mIngameModal = new IngameModal(mHUDStage);

		mDisconnectedOppModal = new WaitingModal(mHUDStage);
		mDisconnectedOppModal.discOppCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {
				LogUtil.i("DISCONNECTED TIME IS OVER");

				disconnectedTimeIsOver();
			}
		};
		mDisconnectedOppModal.setCompleteProgressOppBarCallback();

		mDenounceModal = new DenounceModal(mStage);
		mDenounceModal.positiveCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {
				Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");

				DenounceEnum denEnum = (DenounceEnum) pCallbackValue;
				switch (denEnum) {
					case AVATAR:
						mMatch.opponent.profile.denouncesAvatar += 1;
						break;
					case CHEAT:
						mMatch.opponent.profile.denouncesCheat += 1;
						break;
					case LANGUAGE:
						mMatch.opponent.profile.denouncesLanguage += 1;
						break;
					case NAME:
						mMatch.opponent.profile.denouncesName += 1;
						break;
				}

				mMatch.opponent.profile.saveInRedis();

				mDenounceModal.close();

				// Remembered per opponent email so the profile modal hides the denounce option
				// next time.
				prefs.putBoolean("prefs_denounced" + mMatch.opponent.profile.emailId, true);
				prefs.flush();

				// Global sorted set of denounced users, scored by each user's total denounces.
				JedisService.zadd("denounces", mMatch.opponent.profile.getTotalDenounces(), mMatch.opponent.profile.emailId, null);
			}
		};

		mLoadingModal = new LoadingModal(mStage);

		mOrder = Order.RANKSUIT;
		mDorsoRegion = AssetsHandler.getInstance().findRegion("dorso");

		deal();

		Tools.loadFixedSizeFacebookImage(
				pUser.profile, avatarUser, LocalCache.imagesCache);
		Tools.loadFixedSizeFacebookImage(
				pOpponent.profile, avatarOpponent, LocalCache.imagesCache);

		Image frameClickRect = new Image(AssetsHandler.getInstance().findRegion("opponent_frame_click"));
		frameClickRect.setPosition(mOpponentFrameImage.getX(), mOpponentFrameImage.getY());
		frameClickRect.setColor(new Color(1,1,1,0));
		// Only human opponents get a tappable frame. The add-friend button is offered unless the
		// two are already friends, a request was sent, or the opponent is a guest.
		if (pOpponent.isHuman()) {
			frameClickRect.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (!mCutProcessing) {
						Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
						boolean alreadyDenounced = prefs.getBoolean("prefs_denounced" + pOpponent.profile.emailId, false);

						mOpponentInfoModal.setDenounceVisible();

						if (mAreFriends
								|| mFriendRequestSent
								|| mMatch.opponent.profile.isGuest()) {
							mOpponentInfoModal.show(mMatch.opponent.profile, Tools.getString("ok").toUpperCase(), null, false, alreadyDenounced ? false : true);
						} else {
							// The negative button is the "+ friend" button here: it sends
							// FRIEND_REQUEST and marks the request as sent, so the next tap shows
							// no button.
							mOpponentInfoModal.negativeCallback = new Callback<Object>() {
								@Override
								public void onCallback(Object pCallbackValue) {
									mOpponentInfoModal.close();
									mFriendRequestSent = true;
									mNotificationsBar.show(
											Tools.getString("friend_request_sent"),
											3.0f, false, true);

									WebData data = JSONUtils.getObject(MessageType.CONNECTION,
											ConnectionType.FRIEND_REQUEST.toString());
									sendMessage(data);
								}
							};
							mOpponentInfoModal.show(mMatch.opponent.profile, Tools.getString("ok").toUpperCase(), "+ " + Tools.getString("friend").toUpperCase(),
									!alreadyDenounced ? true : false);
						}
						mOpponentInfoModal.toFront();
					}
				}
			});
		}
		GROUP_HUD.addActor(frameClickRect);
		frameClickRect.toFront();

		mExtraBoxGroup = new Group();
		Image container = new Image(AssetsHandler.getInstance().findRegion("extra_box"));
		mExtraBoxGroup.setSize(container.getWidth(), container.getHeight());
		mExtraBoxGroup.setPosition(
				baseUserInfo.getX() + baseUserInfo.getWidth()/2 - mExtraBoxGroup.getWidth()/2,
				baseUserInfo.getY() + baseUserInfo.getHeight() + Tools.getScreenPixels(55));

		Label.LabelStyle lblStyle = new Label.LabelStyle(bmpFont, Color.WHITE);
		Label labelExtra = new Label(Tools.getString("sending_message").toUpperCase(), lblStyle);
		labelExtra.setFontScale(0.65f);
		labelExtra.setAlignment(Align.bottom, Align.center);
		labelExtra.setBounds(
				Tools.getScreenPixels(10), Tools.getScreenPixels(30),
				mExtraBoxGroup.getWidth() - Tools.getScreenPixels(20), mExtraBoxGroup.getHeight());
		labelExtra.setWrap(true);

		GoldLoaderActor loader = new GoldLoaderActor();
		loader.setScale(Tools.getScreenPixels(0.45f));
		loader.setPosition(container.getWidth()/2,
				mExtraBoxGroup.getY() + mExtraBoxGroup.getHeight()/2 - Tools.getScreenPixels(10));

		mExtraBoxGroup.addActor(container);
		mExtraBoxGroup.addActor(loader);
		mExtraBoxGroup.addActor(labelExtra);
		mExtraBoxGroup.setVisible(false);

		if (mWithAds && !LocalCache.showingBigBanner) {
			mAdActor = new RectActor(mStage.getWidth(), Tools.getAdsHeight());
			mAdActor.setColor(new Color(0, 0, 0, 1));
			mAdActor.setPosition(0, mStage.getHeight() - mAdActor.getHeight());

			mStage.addActor(mAdActor);
		}

		// Friendship only affects the opponent modal, so it is checked only in multiplayer.
		if (Tools.isMultiplayer(mMatch.mode)) {
			checkIfUsersAreFriends();
		}

		// The notification bar and the chat are created last, after the first deal().
		mNotificationsBar = new NotificationsBar(mStage);

		mChat = new Chat(mStage, GROUP_CHAT, mMatch, mNotificationsBar);
	}
	
	/**
	 * Registers two shot callbacks for Redis multiplayer. tagList reports who holds the Playing
	 * tag and sets mOpponentPlaying once the opponent's email is listed; userMessage routes each
	 * incoming message by its type field. CARDS and DISCARDED_CARD are only queued for
	 * processMultiplayerCards, while GAME, CHAT and CONNECTION are handled at once. Nothing is
	 * registered when shot is unavailable; show() calls this.
	 */
	private void listenMessages () {
		
		if ( Tools.isMultiplayer(mMatch.mode) &&  Tools.isRedis(mMatch.mode)) {

			if (!JedisService.isShotAvailable ()) {
				
				LogUtil.i("SHOT is not available");
				return;
			}

			LogUtil.i ("listenMessages()");
			mOpponentPlaying = false;
			JedisService.shot.tagList(Tag.Playing,
				new Shot.Callback () {
					@Override
					public void call (JsonValue jsonValue) {
						JsonObject obj = jsonValue.asObject ();
						// The loop stops as soon as the opponent is found.
						for ( Iterator<JsonObject.Member> it = obj.iterator(); it.hasNext() && !mOpponentPlaying; ) {
							JsonObject.Member mem = it.next();
							String email = mem.getName ();
							if (mMatch.opponent.profile.emailId.equals (email)) {
								mOpponentPlaying = true;
								LogUtil.i("mOpponentPlaying is TRUE");
							}
						}
					}});
			JedisService.shot.userMessage(
					new Shot.Message() {
						@Override
						public void call (final String from, JsonValue message) {
							LogUtil.i ("--- RECEIVED MESSAGE ON GAMEPLAY ---");
							LogUtil.i ("FROM: " + from);
							LogUtil.i(message);
							JsonObject json = message.asObject();
							// valueOf throws IllegalArgumentException for a type name that is not
							// in MessageType.
							MessageType type = MessageType.valueOf(json.get("type").asString());
							final String value = json.get("value").asString();
							switch (type) {
								case ACK:
									mLoadingModal.close();
									break;
								case CARDS:
								case DISCARDED_CARD:
									// The whole message text is queued so processMultiplayerCards
									// can read its player and data fields again.
									mLocalCardsCache.add(message.toString());
									LogUtil.i("Got cards in processing. Cache cards size is: " + mLocalCardsCache.size());
									break;
								case CARDS_OK:
									LogUtil.i ("receivedCards");
									mWaitingCards = false;
									break;

								case GAME:
									String data = json.get("data").asString();
									processGameMessage(value, data);
									break;
								case CHAT:
									processChatMessage(value);
									break;
								case CONNECTION:
									processConnectionMessage(value);
									break;
								default:
									break;
							}
						}
					}
			);
		}
	}
	
	/**
	 * Icons showing the configuration options of the match
	 */
	private void loadConfigurationIcons() {
		
		// Three rule icons (eights, colado, joker) sit on a base at the table's bottom-right;
		// rules that are off use the disabled art. The base is drawn at 0.9 scale, so its scaled
		// width is used to right-align it, and each icon is positioned from the one before.
		float iconsScale = 0.9f;
		
		Image imgBase = new Image(AssetsHandler.getInstance().findRegion("base_icons"));
		imgBase.setPosition((GROUP_TABLE.getWidth() - imgBase.getWidth()*iconsScale) - Tools.getScreenPixels(10), Tools.getScreenPixels(0));
		imgBase.setScale(iconsScale);
		
		String resName = mMatch.withEights ? "box-1" : "box-1_disabled";
		Image imgBoxOne = new Image(AssetsHandler.getInstance().findRegion(resName));
		imgBoxOne.setPosition(imgBase.getX() + Tools.getScreenPixels(15), imgBase.getY() + imgBase.getHeight() * iconsScale - imgBoxOne.getHeight() - Tools.getScreenPixels(18));
		imgBoxOne.setScale(iconsScale);

		resName = mMatch.withColado ? "box-2" : "box-2_disabled";
		Image imgBoxTwo = new Image(AssetsHandler.getInstance().findRegion(resName));
		imgBoxTwo.setPosition(imgBoxOne.getX() + Tools.getScreenPixels(7), imgBoxOne.getY() - imgBoxTwo.getHeight() - Tools.getScreenPixels(12));
		imgBoxTwo.setScale(iconsScale);

		resName = mMatch.withJoker ? "box-3" : "box-3_disabled";
		Image imgBoxThree = new Image(AssetsHandler.getInstance().findRegion(resName));
		imgBoxThree.setScale (0.8f);
		imgBoxThree.setPosition(imgBoxOne.getX() - Tools.getScreenPixels(10), imgBoxTwo.getY() - imgBoxThree.getHeight() - Tools.getScreenPixels(3));

		mGroupIcons = new Group();
		mGroupIcons.setName("config_icons");
		
		mGroupIcons.addActor(imgBase);
		mGroupIcons.addActor(imgBoxOne);
		
		mGroupIcons.addActor(imgBoxTwo);
		mGroupIcons.addActor(imgBoxThree);

		GROUP_TABLE.addActor(mGroupIcons);
	}
		
	/**
	 * Builds the user's timer: a half-transparent white bar, a coloured bar of the same size whose
	 * width updateTimerBars shrinks, and a countdown label. It runs before baseUserInfo is added,
	 * so the panel art draws over the bars.
	 */
	private void createUserTimeBars () {
		
		// User timer bar
		mTimerBarUserTransparent = new RectActor(Tools.getScreenPixels(212f), Tools.getScreenPixels(36f));
		mTimerBarUserTransparent.setPosition(mUserFrameImage.getX() + Tools.getScreenPixels(2), mUserFrameImage.getY() + Tools.getScreenPixels(6));
		mTimerBarUserTransparent.setColor (new Color(1,1,1,0.5f));
		
		mTimerBarUser = new RectActor(mTimerBarUserTransparent.getWidth(), mTimerBarUserTransparent.getHeight());
		mTimerBarUser.setPosition(mTimerBarUserTransparent.getX(), mTimerBarUserTransparent.getY());	

		// User timer label
		mLabelTimerUser = new Label("", mLblStyle);		
		mLabelTimerUser.setFontScale(0.75f);
		mLabelTimerUser.setTouchable(Touchable.disabled);
		mLabelTimerUser.setWrap(true);
		mLabelTimerUser.setAlignment(Align.center);
		mLabelTimerUser.setBounds(mTimerBarUser.getX(), mTimerBarUser.getY() + Tools.getScreenPixels(2), mTimerBarUser.getInitialWidth(), mTimerBarUser.getHeight());
		
		mStage.addActor (mTimerBarUserTransparent);
		mStage.addActor (mTimerBarUser);
		mStage.addActor (mLabelTimerUser);
	}
	
	/**
	 * The opponent's timer works like the user's, slightly smaller, and is likewise added before
	 * the panel art covers it.
	 */
	private void createOpponentTimeBars () {
		
		// Opponent timer bar
		mTimerBarOpponentTransparent = new RectActor(Tools.getScreenPixels(187f), Tools.getScreenPixels(30f));
		mTimerBarOpponentTransparent.setPosition(mOpponentFrameImage.getX() + Tools.getScreenPixels(1), mOpponentFrameImage.getY() + Tools.getScreenPixels(8));
		mTimerBarOpponentTransparent.setColor (new Color(1,1,1,0.5f));
		
		mTimerBarOpponent = new RectActor(Tools.getScreenPixels(187f), Tools.getScreenPixels(30f));
		mTimerBarOpponent.setPosition(mTimerBarOpponentTransparent.getX(), mTimerBarOpponentTransparent.getY());	
		
		// Opponent timer label
		mLabelTimerOpponent = new Label("", mLblStyle);
		mLabelTimerOpponent.setFontScale(0.75f);
		mLabelTimerOpponent.setTouchable(Touchable.disabled);
		mLabelTimerOpponent.setWrap(true);
		mLabelTimerOpponent.setAlignment(Align.center);
		mLabelTimerOpponent.setBounds(mTimerBarOpponent.getX(), mTimerBarOpponent.getY() + Tools.getScreenPixels(2), mTimerBarOpponent.getInitialWidth(), mTimerBarOpponent.getHeight());	
		
		mStage.addActor (mTimerBarOpponentTransparent);
		mStage.addActor (mTimerBarOpponent);
		mStage.addActor (mLabelTimerOpponent);
	}
	
	/**
	 * Decides whether the add-friend button is needed. Guests, Bluetooth and opponents on profile
	 * version below 35 count as friends at once; otherwise two asynchronous lookups may set
	 * mAreFriends later: the opponent's rank in the user's friends_ sorted set, and the Facebook
	 * friend list when the user has linked it. Neither lookup clears the flag.
	 */
	private void checkIfUsersAreFriends () {
		
		if (LoginMode.GUEST.equals(Tools.getLoginMode())) {
			mAreFriends = true;
		}
		else if (Tools.isBluetooth(mMatch.mode)) {
			mAreFriends = true;
		}
		else if (mMatch.opponent.profile.version < 35) {
			// Opponents below version 35 are treated as friends
			mAreFriends = true;
		}
		else {
			JedisService.zrank("friends_" + mMatch.user.profile.emailId, mMatch.opponent.profile.emailId, new Callback<String> () {

				@Override
				public void onCallback(String pCallbackValue) {
			
					if (Tools.isValidString(pCallbackValue)) {
						mAreFriends = true;
						LogUtil.i("ˆˆˆ Are friends: " + mAreFriends);
					}
				}
			});
			
			if (mMatch.user.profile.hasFacebook()) {
				
				Callback<Object> finalCallback = new Callback<Object> () {

					@SuppressWarnings("unchecked")
					@Override
					public void onCallback(Object pCallbackValue) {
						
						if (pCallbackValue != null) {
							ArrayList<User> allFbFriends = (ArrayList<User>) pCallbackValue;
							for (User user : allFbFriends) {
								if (mMatch.opponent.profile.emailId.equals(user.profile.emailId)) {
									mAreFriends = true;
									break;
								}
							}
						}
					}};
				
				Tools.getFacebookFriends (finalCallback);
			}
		}
	}
	
	/**
	 * Runs once per second from render. It counts only when the match is live, the opponent's
	 * presence is settled, no deal or disconnect modal is active, and either the mode is
	 * multiplayer or colado is on; single-player turns therefore have no timer outside colado. It
	 * shows the count, beeps for the user's last five seconds, and hands every zero or negative
	 * value to timeOver before decrementing.
	 */
	protected void processTimer () {
		
		if (!mMatch.isMatchOver() && 
				(mProcessedOpponentPlaying || !Tools.isMultiplayer (mMatch.mode)) && 
				!mMatch.userAbandoned && !mWaitingCards && (!mMatch.ended || mDoingColado) && !mDisconnectedOppModal.isShowing() && 
				(Tools.isMultiplayer (mMatch.mode) || mDoingColado) &&
				(!mCutProcessing || mDoingColado)) {
			
			if (Tools.isDesktop()) {
			}
			
			Label labelTimer;
			if (mMatch.isUserTurn ()) {
				labelTimer = mLabelTimerUser;
			}
			else {
				labelTimer = mLabelTimerOpponent;
			}
			
			if (mRemainingTime > 0) {
				
				labelTimer.setText(String.valueOf(mRemainingTime));
				
				// Beeps at 5, 4, 3, 2 and 1 seconds, only on the user's own turn and not during
				// colado.
				if ((mRemainingTime == 5 || mRemainingTime == 1 || mRemainingTime == 2 || mRemainingTime == 3 || mRemainingTime == 4) && mMatch.isUserTurn () && !mDoingColado) {
					SoundsPlayer.getInstance().playSound("beep");
				}
			}
			else {
				// Zero is written to the label once; negative values leave it at 0 while timeOver
				// tracks the overrun.
				if (mRemainingTime == 0) {
					
					labelTimer.setText(String.valueOf(mRemainingTime));
				}
				timeOver ();
			}
					
			// Decrementing continues past zero, and timeOver relies on meeting -5 and -20 on
			// successive one-second ticks.
			mRemainingTime--;
		}
	}
	
	private void updateTimers () {
		
		Label label = mMatch.isUserTurn () ? mLabelTimerUser : mLabelTimerOpponent;
		label.setText(String.valueOf(mRemainingTime));
	}
	
	/**
	 * Handles a second at or past zero. During colado it ends the cut at once. Otherwise, a user
	 * turn at exactly 0 with a connection plays automatically; other cases get a five-second grace
	 * (-1 to -5), then a signal-lost countdown from -8 to -19, and at -20 either turn the opponent
	 * into a bot (when online) or end the match as the user's disconnection.
	 */
	private void timeOver () {

		mNotificationsBar.toFront();
		
		if (mDoingColado) {

			LogUtil.i("--------- COLADO TIME IS OVER ---------");
			LogUtil.i ("DISCARDED CARDS OPPPPPP: " + mMatch.opponent.discardedCards);

			SoundsPlayer.getInstance().stopSound("tic_tac");

			// A delay of 0 starts the final cut sequence immediately, because the 5-second colado
			// window has already passed.
			doFinalProcessCut(0);
			
			mDoingColado = false;
		}
		else {
			boolean hasConnection = Tools.hasInternetConnection();
			
			LogUtil.i("Time is over: " + mRemainingTime);
			if (mRemainingTime == 0 && hasConnection && mMatch.isUserTurn ()) {

				LogUtil.i("Turn time is over. Automatic move.");
				
				doAutomaticMove ();
			}
			else {
				// Five seconds past zero, records whether the user lost the connection.
				if (mRemainingTime == -5) {
					mUserDisconnected = !hasConnection;
				}
				
				if (mRemainingTime < 0 && mRemainingTime > -6) {
					// ignore the first 5 seconds after the time is over
					LogUtil.i("Ignore  timeOver() for the first 5 secs");	
				}
				else {
					if (mRemainingTime < -7 && mRemainingTime > -20) {
		
						String message;
						// Seconds shown in the notice: at -12 it shows 8, at -8 it shows 12,
						// counting down to the -20 action.
						int time = Math.abs(-20 - mRemainingTime);
						// The opponent's signal is blamed only while the user is online and has
						// been offline for 10 seconds or less.
						if (hasConnection && mDisconnectedTime <= 10) {

							message = Tools.getString("opponent_signal_lost",
									mMatch.opponent.profile.getFirstName(),
									time);
							
						}
						else {
							message = Tools.getString("user_signal_lost",
									time);
						}
		
						if (mNotificationsBar.isShowing()) {
							mNotificationsBar.updateText(message);
						}
						else {
							mNotificationsBar.fixedShow(message);
						}
					}
		
					if (mRemainingTime == -20) {
		
						if (hasConnection) {
							LogUtil.i("User " + mMatch.opponent + " has disconnected.");
							
							// The new bot plays at once only if it is now the opponent's turn.
							doBotAction(!mMatch.isUserTurn());
						} 
						else {
							LogUtil.i("Disconnected. YOU LOST!");
		
							mMatch.opponentAbandoned = false;
							mMatch.userAbandoned = true;
							mMatch.userDisconnected = true;
		
							showEndOfMatch();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Turns a silent opponent into a local bot: resets the timer to 20, marks the opponent bot, so
	 * sendMessage stops sending and the CPU paths take over, and swaps its avatar. When play is
	 * true, playOpponent starts after a three-second stage delay.
	 */
	private void doBotAction(final boolean play) {
			
		mRemainingTime = 20;
		mNotificationsBar.close();
		
		mMatch.opponent.bot = true;
		
		mNotificationsBar.show(Tools.getString("user_is_bot", mMatch.opponent.profile.getFirstName()), false, true);
		
		updateOpponentToBot ();
		
		if (play) {
			// postRunnable queues the work onto the render thread, and the three-second delay runs
			// as a stage action on mStage.
			Gdx.app.postRunnable (new Runnable () {
				@Override
				public void run() {
			
					Action end = Actions.run(new Runnable() {
						@Override
						public void run() {
			
							LogUtil.i("WARINING MESSAGE");
							
							playOpponent ();
						}
					});
					mStage.addAction(Actions.sequence(Actions.delay(3), end));
				}
			});
		}
	}
	
	/**
	 * Finds the avatar by the name given in the constructor; if it is missing, this only logs.
	 */
	private void updateOpponentToBot () {
		
		Image image = (Image) mStage.getRoot().findActor("avatarOpponentImage");
		if (image == null) {
		
			LogUtil.i("Could not find avatar for opponent "); 
			
		}
		else {
			image.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("avatar_bot")));
		}
	}
	
	/**
	 * Plays a move for a user whose turn ran out. It returns without counting when shot is not
	 * connected. Against a human, the 4th consecutive automatic move warns and the 5th sends
	 * ABANDONED and ends the match. Otherwise an 8-card hand discards the picked card, and a
	 * 7-card hand picks from the deck, whose animation then schedules the discard one second
	 * later.
	 */
	private void doAutomaticMove () {
	
		LogUtil.i("doAutomaticMove()");
		if (!JedisService.isShotConnected ()) {
			return;	
		}
		
		mAutomaticMoves ++;
	
		LogUtil.i("Automatic moves:" + mAutomaticMoves);
	
		if (mAutomaticMoves == 4 && !mMatch.opponent.bot) {
			LogUtil.i("SHOWING WARNING FOR AUTOMATIC MOVE");
			mNotificationsBar.toFront();
			mNotificationsBar.show(Tools.getString("automatic_responses_warning"), false, true);
		}
	
		if (mAutomaticMoves == 5 && !mMatch.opponent.bot) {
			
			WebData webData = JSONUtils.getObject(MessageType.CONNECTION,
					ConnectionType.ABANDONED.toString());

			sendMessage(webData);
	
			mMatch.userAbandoned = true;
	
			showEndOfMatch();
		} 
		else {
			mDoingAutomaticMove = true;
	
			LogUtil.i("About to execute automatic...");
	
			// Eight cards means the user already picked this turn, so only the discard is left.
			if (mMatch.user.cards.size() == 8) {
				LogUtil.i ("User already picked up a card. Discard the picked card.");
				// userFirstDiscard feeds checkCut's rule that both players must have discarded
				// before anyone may cut.
				mMatch.userFirstDiscard = true;
				doDiscardAction(mMatch.user, mPickedCardImage, true);
			} else {
	
				pickCardFromDeck(true);
			}
		}
	}
	/**
	 * Creates the three shared listeners; it must run before dealCards or pickCard attach them to
	 * images.
	 */
	private void createListeners()
	{
		// To allow the card being dragged.
		mDragCardListener = new DragListener()
		{
			// Shared by every card using this listener: it records that the dragged card now shows
			// the dorso region, so leaving the cut area restores the face only once.
			private boolean mIsDorso;
			@Override
			public void dragStart(InputEvent event, float x, float y, int pointer)
			{
				// A drag starts only outside a cut (or during colado), not during a discard and
				// not while the disconnect modal shows; during colado the round winner has nothing
				// to drag.
				if((!mCutProcessing || mDoingColado) && !mDiscarding && !mDisconnectedOppModal.isShowing())
				{
					LogUtil.i("mMatch.isRoundWinner(mMatch.user): " + mMatch.isRoundWinner(mMatch.user));
					LogUtil.i("mDoingColado: " + mDoingColado);
					if(!mDoingColado || !mMatch.isRoundWinner(mMatch.user))
					{
						Image card = (Image) event.getListenerActor();
						xOrigin = card.getX();
						yOrigin = card.getY();
						// Converts the pointer from screen to stage coordinates through the
						// camera, because screen y grows downward.
						Vector3 pos = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
						mStage.getCamera().unproject(pos);
						xStart = pos.x;
						yStart = pos.y;
						
						// Brings the dragged card to the front so it draws over its neighbours
						// while moving.
						card.toFront();
						super.dragStart(event, x, y, pointer);
					}
				}
			}
	
			@Override
			public void drag(InputEvent event, float x, float y, int pointer)
			{
				// The same conditions as dragStart, checked again on each move, because the state
				// may change mid-drag.
				if(mCutProcessing && !mDoingColado || mDiscarding || mDisconnectedOppModal.isShowing() || (mDoingColado && mMatch.isRoundWinner(mMatch.user)))
				{
					return;
				}
				
				Actor actor = event.getListenerActor();
				Image imgCard = ((Image) actor);
				// Object coordinates.
				Vector3 pos = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
				mStage.getCamera().unproject(pos);
				// Movement since the last event; the start point then moves to the current pointer
				// position.
				float xSub = pos.x - xStart;
				float ySub = pos.y - yStart;
				xStart = pos.x;
				yStart = pos.y;
				Card c = (Card) imgCard.getUserObject();
				int iCard = mMatch.user.getCardPos(c);
				// Neighbour indices are clamped to the hand, so the card at index 0 compares with
				// itself on the left and the last card with itself on the right, and then neither
				// position test can pass.
				int leftPos = iCard-1 > 0 ? iCard-1 : 0;

				Card leftCard = mMatch.user.cards.get(leftPos);
				Image imgLeftCard = (Image) GROUP_CARDS.findActor(leftCard.toString());
				// Swaps with the left neighbour once the dragged card's left edge passes that
				// neighbour's; skipped over the cut spot so a card headed for a cut does not
				// reshuffle the hand.
				if(imgLeftCard != null && imgCard.getX() < imgLeftCard.getX() && !isOverCutCard(imgCard))
				{
					swapCard(c, leftCard);
				}

				int cardsSize = mMatch.user.cards.size()-1;
				int rightPos = iCard+1 < cardsSize ? iCard+1 : cardsSize;
				
				Card rightCard = mMatch.user.cards.get(rightPos);
				Image imgRightCard = (Image) GROUP_CARDS.findActor(rightCard.toString());
				if(imgRightCard != null && imgCard.getRight() > imgRightCard.getRight() && !isOverCutCard(imgCard))
				{
					swapCard(c, rightCard);
				}
				
				// Rotate the card.
				float rot = getCardRotation(imgCard.getX());
				// The angle depends only on x, so a card moving sideways tilts like the fan slot
				// it is passing.
				actor.addAction(Actions.rotateTo(rot));
				
				// Show the card back while it is over the cut card.
				if(isOverCutCard(imgCard))
				{
					mIsDorso = true;
					imgCard.setDrawable(new TextureRegionDrawable(mDorsoRegion));
				}
				else if(mIsDorso)
				{
					imgCard.setDrawable(new TextureRegionDrawable(c.region));
					mIsDorso = false;
				}
				imgCard.setPosition(imgCard.getX()+xSub, imgCard.getY()+ySub);
			}

			@Override
			public void dragStop(InputEvent event, float x, float y, int pointer)
			{
				// Passes the origin saved at dragStart to the shared drop logic.
				dragStopped(event, x, y, xOrigin, yOrigin, false);
			}
		};
		
		// getTapCount() == 2 turns this ClickListener into a double-tap detector: the second tap
		// of a pair discards the card, or lays it as a colado card, through dragStopped without
		// any position checks.
		mDoubleClick = new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				if(!mDisconnectedOppModal.isShowing() && (Tools.hasInternetConnection() || !Tools.isMultiplayer(mMatch.mode)) && getTapCount() == 2 && mMatch.isUserTurn())
				{
					LogUtil.i("DOUBLE CLICK");
					Image card = (Image) event.getListenerActor();
					xOrigin = card.getX();
					yOrigin = card.getY();
					dragStopped(event, x, y, true);
				}
			}
		};
		
		mClickDiscardCardListener = new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				if((Tools.hasInternetConnection() || !Tools.isMultiplayer(mMatch.mode)) && mMatch.isUserTurn())
				{
					if(mFlippingDiscard)
					{
						LogUtil.i("*** FLIPPING CARD, AVOID CLICK");
					}
					else
					{
						Image actor = (Image) event.getListenerActor();
						Card c = (Card) actor.getUserObject();
						pickCardFromDiscard(c);
					}
				}
			}
		};
	}

	/*
	 * Swaps the two cards when dragging.
	 */
	private void swapCard(Card pCardOne, Card pCardTwo)
	{
		// Swaps two cards in the hand model and animates only the second card into the first one's
		// old slot; the dragged card stays under the finger. It does nothing during colado, and
		// any exception is only logged.
		if(!mDoingColado)
		{
			try
			{
				int iCardOne = mMatch.user.getCardPos(pCardOne);
				int iCardTwo = mMatch.user.getCardPos(pCardTwo);
				mMatch.user.cards.set(iCardOne, pCardTwo);
				mMatch.user.cards.set(iCardTwo, pCardOne);
				Image imgCardTwo = (Image) GROUP_CARDS.findActor(pCardTwo.toString());
				
				setUserCardData(imgCardTwo, iCardOne, 0.3f);
			}
			catch(Exception e)
			{
				LogUtil.e(e);
			}
		}
	}

	/*
	 * Get the position of the card over the given x.
	 */
	protected int getPosOver(float x)
	{
		// Returns the hand index of the first card whose image x is greater than x and whose half
		// width is less than x, or 0 when no card matches.
		int cardPos = 0;
		for(Card card : mMatch.user.cards)
		{
			Image image = (Image) GROUP_CARDS.findActor(card.toString());
			if(image.getX() > x && image.getWidth()/2f < x)
			{
				cardPos = mMatch.user.getCardPos(card);
				break;
			}
		}
		return cardPos;
	}
	
	/*
	 * Get the rotation angle for the card in hand.
	 */
	private float getCardRotation(float x)
	{
		// Maps x linearly from the range 0 to seven card widths onto an angle range chosen by
		// screen density: 18 to -31 degrees by default, 20 to -7 on medium and 25 to 10 on low.
		// Taking in_min as 0 and in_max as 700, x = 350 gives 350 * -49 / 700 + 18 = -6.5 degrees.
		float in_min = Tools.getScreenPixels(0);
		float in_max = Tools.getScreenPixels(CARDS_WIDTH*7);
		float out_min = 18;
		float out_max = -31;
		if(Tools.isMedDensity())
		{
			out_min = 20;
			out_max = -7;
		}
		if(Tools.isLowDensity())
		{
			out_min = 25;
			out_max = 10;
		}
		
		// Maps x linearly from the input range to the angle range.
		float ret = (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
		return ret;
	}
	
	/*
	 * Get the rotation angle for the opponent.
	 */
	private float getOppCardRotation(float x)
	{
		// Mirrors the user's fan for the upside-down top hand: 175 minus the user angle, so -6.5
		// becomes 181.5 degrees.
		float angle = getCardRotation(x);
		
		return 175f - angle;
	}
	
	/*
	 * Check if the card is being over the cut card.
	 */
	protected boolean isOverCutCard(Image actor)
	{
		// Always false during colado, so dragged cards never switch to the dorso region and never
		// try to cut then.
		if(mDoingColado)
		{
			return false;
		}
		
		// GROUP_CARDS is never moved in this class, so card x and y already match the stage-space
		// rectangles; the box uses the unscaled width and height.
		Rectangle actorRect = new Rectangle(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
		
		return Intersector.overlaps(mCutRect, actorRect);
	}
	
	/*
	 * Check if the card is being over the table.
	 */
	protected boolean isOverTable(Image actor)
	{
		Rectangle actorRect = new Rectangle(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
		
		return Intersector.overlaps(mTableRect, actorRect);
	}
	
	/*
	 * Check if the card is being over the hole table.
	 */
	protected boolean isOverHoleTable(Image actor)
	{
		Rectangle actorRect = new Rectangle(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
		
		return Intersector.overlaps(mHoleTableRect, actorRect);
	}
	/**
	 * Sorts mMatch.user.cards in place: by straights when there are more straights than sets, by
	 * sets when there are more sets, by the reorder toggle when the counts are equal and non-zero,
	 * and by mOrder alone when there are no games. Exceptions are caught and ignored.
	 */
	protected void orderCards()
	{
		try
		{
			if(mMatch.user.straights.size() > mMatch.user.sets.size())
			{
				mMatch.user.sortCardsByStraights(mOrder);
			}
			else if(mMatch.user.sets.size() > mMatch.user.straights.size())
			{
				mMatch.user.sortCardsBySets(mOrder);
			}
			else if(mMatch.user.sets.size() == mMatch.user.straights.size() && !mMatch.user.straights.isEmpty())
			{
				if(mOrderdByStraights)
				{
					mMatch.user.sortCardsBySets(mOrder);
				}
				else
				{
					mMatch.user.sortCardsByStraights(mOrder);
				}
			}
			else
			{
				mMatch.user.orderRegularArray(mOrder, mMatch.user.cards);
			}
		}
		catch(Exception e){}
	}
	
	/**
	 * Animates each user card image to the slot matching its index in mMatch.user.cards over 0.3
	 * seconds, bringing each to the front in turn so later cards overlap earlier ones. A card
	 * without an image is skipped and takes no slot.
	 */
	private void postOrderCards()
	{
		int pos = 0;
		for(Card card : mMatch.user.cards)
		{
			Image image = (Image) GROUP_CARDS.findActor(card.toString());
			if(image != null)
			{
				image.toFront();
				setUserCardData(image, pos, 0.3f);
				pos++;
			}
		}
	}
	
	/**
	 * The same layout with the card being discarded left out, so the rest close the gap while it
	 * flies to the pile; every remaining card must have an image.
	 */
	private void postOrderUserCardsWithoutDiscard(Card discardedCard)
	{
		int pos = 0;
		ArrayList<Card> cards = new ArrayList<Card>();
		for(Card card : mMatch.user.cards)
		{
			if(!card.equals(discardedCard))
			{
				cards.add(card);
			}
		}
		for(Card card : cards)
		{
			Image image = (Image) GROUP_CARDS.findActor(card.toString());
			image.toFront();
			setUserCardData(image, pos, 0.3f);
			pos++;
		}
	}
	
	/**
	 * Lays out the opponent's hand without the given card; null keeps every card.
	 */
	private void postOrderOppCards(Card discardedCard)
	{
		int pos = 0;
		ArrayList<Card> cards = new ArrayList<Card>();
		for(Card card : mMatch.opponent.cards)
		{
			if(discardedCard == null || !card.equals(discardedCard))
			{
				cards.add(card);
			} 
		}
		for(Card card : cards)
		{
			Image image = (Image) GROUP_OPPONENT_CARDS.findActor(card.toString());
			if(image != null)
			{
				image.toFront();
				setOpponentCardData(image, pos, 0.3f);
				pos++;
			}
		}
	}
	/**
	 * Puts a card on the cut spot. It sets mCutProcessing and, when the user cuts against a human,
	 * sends END_ROUND with the card as SUIT_RANK. The card then slides, shrinks and straightens
	 * onto the spot; the deck and the pile slide off to the left; after half a second the card
	 * leaves to the right. The last step takes the card out of the hand and, when mMatch.ended is
	 * set, hides the table items and calls processCut.
	 */
	private void doCutAction(final User user, final Image cardImage, boolean pSend)
	{
		LogUtil.i("doCutAction()");
		mCutProcessing = true;
		cardImage.toFront();
		
		if(mChat.isShowing())
		{
			mChat.hide();
		}

		final Card card = (Card) cardImage.getUserObject();

		if(Tools.isMultiplayer(mMatch.mode) && pSend && !mMatch.opponent.bot)
		{
			WebData webData = JSONUtils.getObject(MessageType.GAME, ChinchonAction.END_ROUND.toString());
			// SUIT_RANK text, the format getCardFromString reads back on the other side.
			webData.data = card.getSuit() + "_" + card.getRank();
			sendMessage(webData);
		}
		
		final Action move = Actions.moveTo(GROUP_TABLE.getX() + mCutImage.getX(), GROUP_TABLE.getY() + mCutImage.getY(), 0.3f);
		final Action end = Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				cardImage.setDrawable(new TextureRegionDrawable(mDorsoRegion));
				// Remove card from user's hand.
				user.cards.remove(card);
				// Both callers in this class set mMatch.ended first; the else branch only passes
				// the turn as a discard would.
				if(mMatch.ended)
				{
					user.updateCardsStatus(mMatch);
					
					mDeck.setVisible(false);
					cardImage.setVisible(false);
					mCutImage.setVisible(false);
					processCut();
					mDiscardCardImage.remove();
				}
				else
				{
					changeTurns();
					
					// mOppLastPlayed is set when playOpponent scheduled the CPU. Clearing it here,
					// instead of calling playOpponent, stops the CPU from taking a second turn
					// after its own move.
					if(mOppLastPlayed)
					{
						mOppLastPlayed = false;
					}
					else
					{
						user.updateCardsStatus(mMatch);
						playOpponent();
					}
				}
			}
		});
		final Action moveTableElements = Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				SoundsPlayer.getInstance().playSound("card_regular");
				mCutImage.setVisible(false);
				// x = -GROUP_TABLE.getX() - width in table coordinates is just past the stage's
				// left edge, so both slide fully off screen.
				mDeck.addAction(Actions.sequence(Actions.delay(0.5f), Actions.moveTo(-GROUP_TABLE.getX() - mDeck.getWidth(), mDeck.getY(), 0.3f)));
				mDiscardCardImage.addAction(Actions.sequence(Actions.delay(0.5f), Actions.moveTo(-GROUP_TABLE.getX() - mDiscardCardImage.getWidth(), mDeck.getY(), 0.3f)));
			}
		});
		final Action parallel = Actions.parallel(move, Actions.scaleTo(0.67f, 0.67f, 0.3f), Actions.rotateTo(0, 0.3f));
		final Action moveOut = Actions.moveTo(mStage.getWidth(), cardImage.getY(), 0.3f);
		// Timeline: 0.3 s onto the spot, the table items start leaving, 0.5 s pause, 0.3 s off to
		// the right, then the final step, 1.1 seconds in all.
		cardImage.addAction(Actions.sequence(
				parallel,
				moveTableElements,
				Actions.delay(0.5f),
				moveOut,
				end));
	}


	/**
	 * Lays a loose card onto one of the round winner's games. user is the winner whose games
	 * receive the card and groupCards holds its images; the other player, colatingUser, gives the
	 * card. Straights are tried first, then the first set of equal rank takes it. The giver's hand
	 * is re-laid out, the card slides to 80 below the cut spot at 0.57 scale, and a card from the
	 * opponent is then flipped face up. Any exception is logged.
	 */
	private void doColadoAction(final User user, final Group groupCards, final Image cardImage) {
        try {
            LogUtil.i("doColadoAction()");

            if (cardImage == null) {
                LogUtil.i("Could not do colado, image card was null!!");
            } else {
                cardImage.toFront();

                if (mChat.isShowing()) {
                    mChat.hide();
                }

                final Card card = (Card) cardImage.getUserObject();
                final User colatingUser;

                // Whoever is not receiving the card is the one giving it.
                if (user.isUser(mMatch)) {
                    colatingUser = mMatch.opponent;
                } else {
                    colatingUser = mMatch.user;
                }

                final Group groupCardsLoser;

                if (user.isUser(mMatch)) {
                    groupCardsLoser = GROUP_OPPONENT_CARDS;
                } else {
                    groupCardsLoser = GROUP_CARDS;
                }

                LogUtil.i("USER IS: " + user);
                LogUtil.i("COLATING IS: " + colatingUser);
                LogUtil.i("REMOVING CARD: " + card);
                LogUtil.i("DISCARDED CARDS NOW: " + user.discardedCards);
                LogUtil.i("GROUP CARDS ARE: " + groupCards.getName());

                // Only the user's own colado is sent, and only to a human opponent.
                if (Tools.isMultiplayer(mMatch.mode)) {
                    // ---------------------------------------
                    // --- Send message to colado opponent ---
                    // ---------------------------------------
                    if (colatingUser.isUser(mMatch)) {
                        // --- The user is doing the colado ---
                        if (!mMatch.opponent.bot) {
                            LogUtil.i("**** **************************** ***");
                            LogUtil.i("**** ABOUT TO SEND COLADO MESSAGE ***");
                            LogUtil.i("**** **************************** ***");

                            final WebData webData = JSONUtils.getObject(MessageType.GAME, ChinchonAction.COLADO.toString());
                            webData.data = card.getSuit() + "_" + card.getRank();
                            sendMessage(webData);
                        }
                    }
                }

                //
                // --- Check if the discarded card will be colado to a straight or a set ---
                //
                boolean colado_to_straight = false;
                float finalX = 0f;

                // ------------------------------------------------------
                // --- Loop each straight to see if card is colado to ---
                // ------------------------------------------------------
                for (final ArrayList<Card> straight : user.straights) {
                    // --- Find cards on this straight ---
                    final Card c1 = straight.get(0);
                    // c2 stands in for the suit when the straight starts with a joker.
                    final Card c2 = straight.get(1);
                    final Card c3 = straight.get(straight.size() - 1);

                    // --- Get the card that holds the current suit of the straight ---
                    final Card c;

                    if (c1.isJoker()) {
                        c = c2;
                    } else {
                        c = c1;
                    }

                    // --- Check if the card has the same suit or is a joker ---
                    if (c.getSuit().equals(card.getSuit()) || c.isJoker()) {

                        // -----------------------------------------------------------------
                        // --- Check if it is colado to the right or to the left           --
                        // --- colado to the right -> card value is C3.value + 1          --
                        // --- colado to the left -> card value is C1.value - 1           --
                        // --- isJoker -> If the card is a joker, it could go to the left --
                        // --   to the right                                              --
                        // -----------------------------------------------------------------
                        final int diff1 = Math.abs(c1.getRank().getValue() - card.getRank().getValue());
                        // Example: straight 3-4-5 and card 6 give diff1 = 3 and diff2 = 1, so the
                        // card fits at the top end.
                        final int diff2 = Math.abs(c3.getRank().getValue() - card.getRank().getValue());

                        // The card fits next to either end, or anywhere when it is a joker. It
                        // goes right only when its rank value is above the last card's; otherwise,
                        // including a joker of lower value, it goes left.
                        if (diff1 == 1 || diff2 == 1 || card.isJoker()) {
                            // --- Colado to the right or to the left? ---
                            final boolean toTheRight = card.getRank().getValue() > c3.getRank().getValue();

                            // --- Add actor to the main group ---
                            groupCards.addActor(cardImage);
                            // addActor moves the image into the winner's group before the card is
                            // added to the straight.
                            final Card newCard = (Card) cardImage.getUserObject();

                            // --- Add card to the straight ---
                            if (toTheRight) {
                                final Image imageC3 = (Image) groupCards.findActor(c3.toString());
                                // Placed 80 screen pixels beyond the end card's image, on the side
                                // it joins.
                                finalX = imageC3.getX() + Tools.getScreenPixels(80);
                                straight.add(newCard);
                                mColadoStraightCards.add(newCard);
                            } else {
                                final Image imageC1 = (Image) groupCards.findActor(c1.toString());
                                finalX = imageC1.getX() - Tools.getScreenPixels(80);
                                straight.add(0, newCard);
                                mColadoStraightCards.add(0, newCard);
                            }

                            // --- Remove the card from the user's card pile ---
                            colatingUser.cards.remove(card);
                            // The giver's games are recomputed after the card leaves the hand.
                            colatingUser.updateCardsStatus(mMatch);
                            newCard.colado = true;
                            colado_to_straight = true;

                            // --- Bring colado cards to front ---
                            for (final Card colado_card : mColadoStraightCards) {
                                // Colado cards are raised in list order, so a card added on the
                                // left draws first and each later card overlaps the one before.
                                Image colado_card_image = (Image) groupCards.findActor(colado_card.toString());
                                colado_card_image.toFront();
                            }
                        }
                    }
                }

                // ---------------------------------------
                // --- Card was not added to straights ---
                // ---------------------------------------
                if (!colado_to_straight) {
                    // ----------------------------------------
                    // --- Find the correct set if possible ---
                    // ----------------------------------------
                    for (final ArrayList<Card> set : user.sets) {
                        // The first card's rank identifies the set.
                        final Card c = set.get(0);

                        // --- Check if the card has the same value as the set ---
                        if (c.getRank().equals(card.getRank())) {
                            // The new card lands on the x of the set's middle card.
                            final Card middleCard = set.get(1);
                            final Image image = (Image) groupCards.findActor(middleCard.toString());

                            // --- Get the new X coordinate for the card ---
                            finalX = image.getX();

                            // --- Add image to card group and add colado set cards list ---
                            mColadoSetCards.add(cardImage);
                            // Set colado cards are kept as images so doFinalProcessCut can move
                            // them without a name lookup.
                            groupCards.addActor(cardImage);

                            // --- Remove the card from the user's card pile ---
                            colatingUser.cards.remove(card);
                            colatingUser.updateCardsStatus(mMatch);

                            // --- Add card to the set ---
                            set.add(card);
                            break;
                        }
                    }
                }

                // Closes the gap left in whichever hand gave the card.
                if (colatingUser.isUser(mMatch)) {
                    // ---------------------------------------------------
                    // --- Reorder cards in order to close the gap off ---
                    // ---------------------------------------------------
                    postOrderCards();
                } else {
                    LogUtil.i("Ordering OPPS CARDS NOW!");
                    postOrderOppCards(null);
                }

                // --- Move down a little bit the card ---
                final Action action_move = Actions.moveTo(finalX, GROUP_TABLE.getY() + mCutImage.getY() - Tools.getScreenPixels(80), 0.3f);
                final Action action_alpha = Actions.color(Color.WHITE, 0.25f);

                final Group group = groupCardsLoser;

                // ------------------------------------------------------
                // --- Clean actor from that player's card group.     ---
                // ------------------------------------------------------
                final Action action_end = Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        group.removeActor(cardImage);

                        // --- Check if it's the opponent doing the colado move ---
                        if (!colatingUser.isUser(mMatch)) {
                            // --- Flip the card face up ---
                            flipColadoCard(cardImage);
                        }
                    }
                });

                // --- Move, scale, rotate and tint together, then finish ---
                final Action actions = Actions.parallel(action_move, Actions.scaleTo(0.57f, 0.57f, 0.3f), Actions.rotateTo(0, 0.3f), action_alpha);

                // Move, shrink, straighten and tint back to white together in 0.3 seconds, then
                // the end step.
                cardImage.addAction(Actions.sequence(actions, action_end));
            }
        } catch (Exception e) {
            LogUtil.i("Colado action crashed");
            LogUtil.e(e);
        }
	}



	/*
	    Flip a "colado" card to show its face

	     Argument:
	        image (Image) - The image of the card to flip

	 */
	protected void flipColadoCard(final Image image) {
		// Hides the image and plays a FlipActor of the same card at 0.4288 scale; when the flip
		// ends, the image shows the card's face, the flip actor is removed and the special sound
		// plays. The modals are raised after the flip is added, so it never covers them.
		final Card card = (Card) image.getUserObject();
		image.toFront();

		// --- Hide the image while the flip plays ---
		image.setVisible(false);

        // 0.4288 is 0.64 * 0.67, the same scale flipFinalCards uses for the opponent's loose row.
        final float scale = .4288f;
    	final FlipActor flip = new FlipActor(card);

    	Callback<Object> endCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {

				image.setDrawable(new TextureRegionDrawable(new TextureRegion(card.region)));
                image.setVisible(true);
                image.toFront();
                flip.remove();

                // --- Play flip sound ---
    			SoundsPlayer.getInstance().playSound("card_special");
			}
		};

		flip.setCallback(endCallback);

		flip.setPosition(image.getX() + ((image.getWidth()/2f) * scale) + Tools.getScreenPixels(22), image.getY() + ((image.getHeight()/2f) * scale) + Tools.getScreenPixels(30));
	    flip.setScale(scale);
	    flip.start();

	    // --- Add actor to stage and send to front ---
	    mStage.addActor(flip);
	    flip.toFront();

	    // --- Send all modals to front ---
	    GROUP_CHAT.toFront();
	    mGenericModal.toFront();
	    mUserInfoModal.toFront();
		mUserMapInfoModal.toFront();
        mNotificationsBar.toFront();
	}



	/*
	 *	Called when a round is cut
	 *
	 */
	protected void processCut() {

		// --- Hide ads banner ---
    	ScreenManager.getHandler().showAds(false);
    	if (mAdActor != null) {
    		mAdActor.setVisible(false);
    	}

    	LogUtil.i("processCut()");
		LogUtil.i("processCut()");
		LogUtil.i("*********************************");
		LogUtil.i("processCut()");
		LogUtil.i("processCut()");

		// Starts the end-of-round sequence after a cut: timers stop, the winner's games and loose
		// cards are shown, and then either the round finishes after 3 seconds or a colado window
		// opens. Colado is skipped when the rule is off, when the winner's games are full sets
		// with no straight, when a single-player CPU loser has nothing to lay, or when the loser
		// has no loose points or the winner scores 0.
		mDoingColado = false;
		turnOffTimers();

		mCutProcessing = true;

		// --- Look for winner and loser ---
		final Group groupCardsWinner, groupCardsLoser;

		// userWinner picks which image group holds the winner's cards and which the loser's.
		if (mMatch.userWinner) {
			groupCardsWinner = GROUP_CARDS;
        } else {
        	groupCardsWinner = GROUP_OPPONENT_CARDS;
        }

		if (mMatch.userWinner) {
			groupCardsLoser = GROUP_OPPONENT_CARDS;
		} else {
			groupCardsLoser = GROUP_CARDS;
		}

		final User winner = mMatch.getRoundWinner();
		final User loser = mMatch.getRoundLoser();

		LogUtil.i("WINNER IS: " + winner);
		LogUtil.i("LOSER IS: " + loser);


		String text;
		// ---------------------------------------------
		// --- Fetch label object from the TABLE Bg. ---
		// ---------------------------------------------
		if (mMatch.userWinner) {
			text = Tools.getString("no_game_user");
		} else {
			text = Tools.getString("no_game_opponent", mMatch.opponent.profile.getFirstName());
		}

		final Label label = (Label) mStage.getRoot().findActor("table_message_text");
		label.setText(text);

		final Group messageGroup = ((Group) mStage.getRoot().findActor("group_message"));

		// The no-game message appears only when the winner has neither straights nor sets.
		if (winner.straights.isEmpty() && winner.sets.isEmpty()) {
			messageGroup.addAction(Actions.fadeIn(0.3f));
		}

		// Resets the sound guard, so the first card flipped in this cut plays the special sound.
		flipping = false;

        /*
            NO GAME
            Show the winner's cards
         */
        showCards(groupCardsWinner, winner);

        // Every branch ends in doFinalProcessCut, either now with a 3-second delay or after the
        // colado window has timed out.
        if (!mMatch.withColado) {
			// -----------------------------------------
			// --- No colado in this match. Finish. ---
			// -----------------------------------------
			doFinalProcessCut(3f);
		} else if (winner.straights.size() == 0 && winner.hasFullSet()) {
			// ---------------------------------------------------------
			// --- Winner cut with full sets only, no colado allowed ---
			// ---------------------------------------------------------
			LogUtil.i("WINNER CUT WITH FULL SET/S. DO NOT DO COLADO.");
            doFinalProcessCut(3f);
		} else {
			// Round points for the winner.
			int pointsWinner = mMatch.calculatePoints(mMatch, winner);

			// ---------------------------------------------------------------------
			// --- Single player against a CPU loser that has no colado to play ---
			// ---------------------------------------------------------------------
			if (pointsWinner > 0 && !Tools.isMultiplayer(mMatch.mode) && (mMatch.checkAnyColado(loser) == false) && (loser.isHuman() == false)) {
				doFinalProcessCut(3f);
			} else {
				LogUtil.i("pointsWinner: "+ pointsWinner);
				LogUtil.i("Is user winner: "+ winner.isUser(mMatch));
				LogUtil.i("Is user loser: "+ loser.isUser(mMatch));

				// ----------------------------------------
				// --- Get loser's discarded card value ---
				// ----------------------------------------
				int loserDeadwood = loser.getDiscardValue(mMatch);

				// --- Loser has no deadwood, no need of colado here. Do final process ---
				if (loserDeadwood == 0) {
                    // A loser with no loose value has nothing to lay, so the round finishes.
                    doFinalProcessCut(3f);
				} else {
					// ----------------------------------------------------
					// --- Loser has deadwood. Give time to do colado. ---
					// ----------------------------------------------------
					if (pointsWinner > 0) {
					    // After a 1.2-second delay, this sets mDoingColado, changes turns so the
					    // loser's 5-second timer runs, lets a CPU or bot loser lay its cards 0.5
					    // seconds apart, and greys the user's games when the user lost. timeOver
					    // ends the window.
					    final Group group = groupCardsLoser;

					    // --- Process colado ---
					    final Action actionColado = Actions.run(new Runnable() {

							@Override
							public void run() {
								LogUtil.i("Do colado here!");

								// --- Show a notification message ---
				            	Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										if (loser.isUser(mMatch)) {
											mNotificationsBar.show(Tools.getString("colado_mge"), 4f, false, false);
										}
									}
								});

				            	// The tic_tac sound plays for the whole window; timeOver stops it.
				            	SoundsPlayer.getInstance().playSound("tic_tac");

								// --- Set doing colado ---
								mDoingColado = true;

								// --------------------
								// --- Change turns ---
								// --------------------
								changeTurns();

								// ----------------------------------------
								// --- The CPU loser plays its colados ---
								// ----------------------------------------
								if (winner.isUser(mMatch) && ( !Tools.isMultiplayer(mMatch.mode) || (Tools.isMultiplayer(mMatch.mode) && mMatch.opponent.bot))) {
									// A CPU or bot loser lays each card chosen by getColadoCards
									// through doPlayOpponent, with 0.5 seconds between cards.
									LogUtil.i("**** CPU is doing colado!");
									final CPU cpu = (CPU)loser;
									final Array<Card> coladoCards = cpu.getColadoCards(mMatch);

									final SequenceAction sequence = Actions.sequence();

									for (final Card card : coladoCards) {
										final Action action = Actions.run(new Runnable() {

											@Override
											public void run() {
												doPlayOpponent(ChinchonAction.COLADO, null, card);
											}
										});

										sequence.addAction(action);
										sequence.addAction(Actions.delay(0.5f));
									}

									// --- Run action ---
									mStage.addAction(sequence);
								}

								// ------------------------------------------------------------
								// --- If user is not the winner then alpha loser all cards ---
								// ------------------------------------------------------------
								if (!winner.isUser(mMatch)) {
									LogUtil.i("ALPHAING CARDS!!!!!!!!");
									alphaCards( loser , group, true, 0.5f );
								}
							}
						});


						// --- Run colado action now ---
						mStage.addAction(Actions.sequence(Actions.delay(1.2f), actionColado));
					} else {
						// --------------------
						// --- No Colado! ---
						// --- End of game ---
						// --------------------
						doFinalProcessCut(3f);
					}
				}
			}
		}
	}



	/*
        Final part of the cut:
			- Show No Game message
			- Move the winner's cards away
			- Show the loser's cards and move them away
			- Update points

		Arguments:
			firstDelay  (float) -  The delay time in seconds before starting the final process

	 */
	private void doFinalProcessCut(float firstDelay) {
		// Both groups and both players are looked up again here, because a colado may have moved
		// cards since processCut.
		LogUtil.i("doFinalProcessCut()");

		final Group groupCardsWinner, groupCardsLoser;

		if (mMatch.userWinner) {
			groupCardsWinner = GROUP_CARDS;
        } else {
        	groupCardsWinner = GROUP_OPPONENT_CARDS;
        }

		if (mMatch.userWinner) {
			groupCardsLoser = GROUP_OPPONENT_CARDS;
		} else {
			groupCardsLoser = GROUP_CARDS;
		}

		// ------------------------------------------
		// --- Get winner and loser from match    ---
		// --- and bring loser's cards back white ---
		// ------------------------------------------
		final User winner = mMatch.getRoundWinner();
		final User loser = mMatch.getRoundLoser();

		// The loser's status is refreshed before the colours are restored, since colado may have
		// changed which games and cards it holds.
		loser.updateCardsStatus(mMatch);

		LogUtil.i("---------------------------------");

		// Tints the loser's games back to white over 0.25 seconds.
		alphaCards( loser, groupCardsLoser, false, 0.25f);

		// ---------------------------------------------
		// --- Fetch label object from the TABLE Bg. ---
		// ---------------------------------------------
		final String text;
		if (mMatch.userWinner) {
			text = Tools.getString("no_game_user");
		} else {
			text = Tools.getString("no_game_opponent", mMatch.opponent.profile.getFirstName());
		}

		final Label label = (Label) mStage.getRoot().findActor("table_message_text");
		label.setText(text);

		final Group messageGroup = ((Group) mStage.getRoot().findActor("group_message"));

		// Shown only when the winner has no games, as in processCut.
		if (winner.straights.isEmpty() && winner.sets.isEmpty()) {
			messageGroup.addAction(Actions.fadeIn(0.3f));
		}

        /*
            First action: move the WINNER cards away
         */

		Action actionMoveCardsAway = Actions.run(new Runnable() {

			@Override
			public void run() {
				// Step 1: the message fades out and every winner card, plus every colado card,
				// slides off to the left.
				messageGroup.addAction(Actions.fadeOut(0.3f));

				// ------------------------
				// --- Move cards away. ---
				// ------------------------
				for (final Card card : winner.cards) {
					// Reads the winner's current cards; this lookup expects every card to have an
					// image in the winner's group.
					final Image image = (Image) groupCardsWinner.findActor(card.toString());
                    image.addAction(Actions.moveTo(-image.getWidth() * 2, image.getY(), 0.3f));
				}

				// ------------------------------------------
				// --- Move colado cards away as well.    ---
				// ------------------------------------------
				for (final Image image : mColadoSetCards) {
					// Set colado images are moved directly, while straight colado cards are found
					// by name in the winner's group.
					image.addAction(Actions.moveTo(-image.getWidth() * 2, image.getY(), 0.3f));
				}
				for (final Card d : mColadoStraightCards) {
					final Image image = (Image) groupCardsWinner.findActor(d.toString());
					image.addAction(Actions.moveTo(-image.getWidth() * 2, image.getY(), 0.3f));
				}
			}
		});

        /*
			Second action: show the loser's cards
		 */

		Action actionShowOpponentsCards = Actions.run(new Runnable() {

			@Override
			public void run() {
                // --- Label is changed to show opponents cards message ---
                String text = mMatch.userWinner? Tools.getString("no_game_opponent", mMatch.opponent.profile.getFirstName()): Tools.getString("no_game_user");
                // The label now names the loser: the opponent if the user won, the user otherwise.
                label.setText(text);

                if (loser.straights.isEmpty() && loser.sets.isEmpty()) {
                    // --- Visible again ---
                    label.setVisible(true);

                    // --- Fade in text ---
                    messageGroup.addAction(Actions.fadeIn(0.3f));
                }

                // Step 2: the loser's games and loose cards are laid out through showCards.
                showCards(groupCardsLoser, loser);
			}
		});

        /*
			Third action: move the loser's cards away
         */

		Action actionMoveOppsCardsAway = Actions.run(new Runnable() {

			@Override
			public void run() {
				// Step 3: the loser's cards slide off to the left; cards without an image are
				// skipped.
				for (Card card : loser.cards) {
	        		Image image = (Image) groupCardsLoser.findActor(card.toString());
					if (image != null) {
						image.addAction(Actions.moveTo(-image.getWidth() * 2, image.getY(), 0.3f));
					}
				}
			}
		});

		/*
		 	Last action, update points here.
		 */

		Action runFour = Actions.run(new Runnable() {

			// The last step re-enables ads and user input (mCutProcessing becomes false). If any
			// in-game modal is already up, nothing more happens; when the opponent abandoned,
			// points are added and the match ends; otherwise updatePoints chooses between round
			// end and match end.
			@Override
			public void run() {
				// --- Show ads banner ---
		    	ScreenManager.getHandler().showAds(mWithAds);
		    	if (mAdActor != null) {
		    		mAdActor.setVisible(mWithAds);
		    	}

				// --- Cut processing finished ---
				mCutProcessing = false;

				// --- Hide NO GAME message ---
				messageGroup.addAction(Actions.fadeOut(0.3f));

				// --- Check if modal window is open already ---
				if (mIngameModal.isShowing()) {
					// --- Exit showing cards process ---
					LogUtil.i("Ingame modal already showing. Exit showing cards process.");
				} else {
					// --- Opponent abandoned the match ---
					if (mMatch.opponentAbandoned) {

						// --------------------------------------------------------------------------
						// --- Do not call the update points. Instead update the stats and points ---
						// --------------------------------------------------------------------------
						doUpdatePoints();

						showEndOfMatch();
					} else {
						// --- Animations completed, update points now ---
						 updatePoints();
					}
				}
			}
		});

		// Timeline after firstDelay: winner cards leave, 1 s, loser cards shown, 3 s, loser cards
		// leave, 0.3 s, points. With firstDelay 3 that is about 7.3 seconds. It runs on mStage, so
		// it stalls while the in-game or disconnect modal is up.
		final Action actions = Actions.sequence(Actions.delay(firstDelay), actionMoveCardsAway, Actions.delay(1.0f),
                actionShowOpponentsCards, Actions.delay(3f),
                actionMoveOppsCardsAway, Actions.delay(0.3f),
                runFour);
		mStage.addAction(actions);
	}



	/**
	 * Tints every card in the user's sets and straights grey (0.63) or back to white over pTime;
	 * games that contain a joker are left as they are, and images missing from groupCards are
	 * skipped.
	 */
	protected void alphaCards(User user, Group groupCards, boolean gray, float pTime) {

		final com.badlogic.gdx.graphics.Color gColor = new com.badlogic.gdx.graphics.Color(0.63f, 0.63f, 0.63f, 1.0f);

		// ----------------------------------------
		// --- Grey out or restore all sets.   ---
		// ----------------------------------------
		for (final ArrayList<Card> set : user.sets) {
			// The joker test is per game, so one joker keeps that whole game's colour.
			boolean gameHasJoker = mMatch.gameHasJoker(set);

			// ----------------------------------------------
			// --- Only sets that have no joker ---
			// ----------------------------------------------
			if (gameHasJoker == false) {
				for (final Card card : set) {
					final Image image = (Image) groupCards.findActor(card.toString());
					if (image != null) {

						if (gray) {
							image.addAction(Actions.color(gColor, pTime));
						} else {
							image.addAction(Actions.color(com.badlogic.gdx.graphics.Color.WHITE, pTime));
						}
					}
				}
			}
		}

		// -------------------------------------------
		// --- Grey out or restore all straights. ---
		// -------------------------------------------
		for (final ArrayList<Card> straight : user.straights) {

			// Straights follow the same joker rule as sets.
			boolean gameHasJoker = mMatch.gameHasJoker(straight);

			// ---------------------------------------------
			// --- Only straights that have no joker ---
			// ---------------------------------------------
			if (gameHasJoker == false) {

				for (final Card card : straight) {
					final Image image = (Image) groupCards.findActor(card.toString());

					if (image != null) {
						if (gray) {
							image.addAction(Actions.color(gColor, pTime));
						} else {
							image.addAction(Actions.color(com.badlogic.gdx.graphics.Color.WHITE, pTime));
						}
					}
				}
			}
		}
	}

    /**
     * Lays out a player's games face up on the table and their loose cards in a row. The first
     * game starts 50 screen pixels inside the table's left edge; later games start at half the
     * table width plus 20 more, and each card sits 0.4 card widths from the previous one. Loose
     * cards start at slot (7 - count) / 2, so 3 loose cards use slots 2, 3 and 4.
     */
    protected void showCards(Group groupCards, User user) {
        LogUtil.i("Showing cards for user: " + user);
        // Stage-space positions: the table group's x and y are added, because these images live in
        // hand groups at the stage origin.
        float posCardsOneX          = GROUP_TABLE.getX() + Tools.getScreenPixels(50);
        float posCardsOneY          = GROUP_TABLE.getY() + GROUP_TABLE.getHeight() / 2f - CARDS_HEIGHT * 0.67f / 2f;
        // Second column starts at half the table width beyond the first.
        float posCardsTwoX          = (GROUP_TABLE.getWidth() / 2f) + posCardsOneX + Tools.getScreenPixels(20);
        float posCardsTwoY          = posCardsOneY;

        float posCurrentX           = posCardsOneX;
        float posCurrentY           = posCardsOneY;

        int pos                     = 0;

        for (ArrayList<Card> straights : user.straights) {
            for (final Card card : straights) {
                placeWinnerCard(user, groupCards, card, pos, posCurrentX, posCurrentY);
                pos++;
            }

            pos                     = 0;

            posCurrentX             = posCardsTwoX;
            posCurrentY             = posCardsTwoY;

            // A second straight of four cards starts 135 screen pixels further left so it fits on
            // the table.
            if (user.straights.size() == 2 && user.straights.get(1).size() == 4)
                posCurrentX         -= Tools.getScreenPixels(135);
        }

        // With one straight and a first set of four, the set moves 135 further left for the same
        // reason.
        if (user.straights.size() == 1 && user.sets.size() > 0 && user.sets.get(0).size() == 4) {
            posCurrentX             -= Tools.getScreenPixels(135);
        }

        for (ArrayList<Card> sets : user.sets) {
            for (final Card card : sets) {
                placeWinnerCard(user, groupCards, card, pos, posCurrentX, posCurrentY);
                pos++;
            }

            pos                     = 0;

            posCurrentX             = posCardsTwoX;
            posCurrentY             = posCardsTwoY;

            if (user.sets.size() == 2 && user.sets.get(1).size() == 4)
                posCurrentX         -= Tools.getScreenPixels(135);
        }

        // Centres the loose cards in the 7-slot fan; integer division rounds down, so 4 loose
        // cards start at slot 1.
        int init                    = (7 - user.discardedCards.size()) / 2;

        LogUtil.i("USER IS USER: " + user.isUser(mMatch));

        // The user's loose cards return to the hand fan face up; the opponent's go to the top edge
        // and are flipped.
        if (user.isUser(mMatch)) {
            LogUtil.i("USER DISCARDED CARDS: " + user.discardedCards);
            for (final Card card : user.discardedCards) {
                final Image image   = (Image) groupCards.findActor(card.toString());
                image.toFront();
                setUserCardData(image, init, 0.5f);
                init++;
            }
        } else {
            LogUtil.i("Processing final cards for OPPONENT");
            for (final Card card : user.discardedCards) {
                final Image image   = (Image) groupCards.findActor(card.toString());
                if (image != null) {
                    Action end = Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            image.setDrawable(new TextureRegionDrawable(new TextureRegion(card.region)));
                            flipFinalCards(image, false);
                        }
                    });
                    image.toFront();
                    // Opponent loose-card x = 540 + 0.4 card widths per slot + 20 - 100; with a
                    // 100-wide card, slot 2 gives 540 + 80 - 80 = 540.
                    float x                 = Tools.getScreenPixels(540) + (CARDS_WIDTH * 0.80f) / 2f * init + Tools.getScreenPixels(20);
                    x                       -= Tools.getScreenPixels(100);

                    Action move             = Actions.moveTo(x, mStage.getHeight() - CARDS_HEIGHT * 0.67f + Tools.getScreenPixels(30), 0.3f);
                    Action parallel         = Actions.parallel(Actions.rotateTo(0f, 0.3f), Actions.scaleTo(0.57f, 0.57f, 0.3f), move);

                    // The face is set and the flip starts only after the move, shrink and
                    // straighten finish.
                    image.addAction(Actions.sequence(parallel, end));

                    init++;
                }
            }
        }
    }

    /**
     * Flip animation for end-of-round cards: scale 0.64 * 0.8 = 0.512 for cards placed on the
     * table and 0.64 * 0.67 = 0.4288 for the opponent's loose row. The special sound plays only
     * for the first flip since processCut cleared flipping.
     */
    protected void flipFinalCards(final Image image, boolean isTable) {
        final Card card                 = (Card) image.getUserObject();

        image.setVisible(false);

        float extra                     = isTable ? 0f : 0.13f;
        float scale                     = 0.64f * (0.8f - extra);

        final FlipActor flip            = new FlipActor(card);

        Callback<Object> endCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                image.setDrawable(new TextureRegionDrawable(new TextureRegion(card.region)));
                image.setVisible(true);

                flip.remove();

                // The special sound plays only for the first flipped card
                if (!flipping) {
                    SoundsPlayer.getInstance().playSound("card_special");
                    flipping                = true;
                }
            }
        };

        flip.setCallback(endCallback);
        flip.setPosition(image.getX() + image.getWidth() / 2f * scale + Tools.getScreenPixels(20), image.getY() + image.getHeight() / 2f * scale + Tools.getScreenPixels(30));
        flip.setScale(scale);

        // Table flips are nudged 5 screen pixels right and up to sit over the placed card.
        if (isTable) {
            flip.setX(flip.getX() + Tools.getScreenPixels(5));
            flip.setY(flip.getY() + Tools.getScreenPixels(5));
        }

        flip.start();

        mStage.addActor(flip);
        flip.toFront();
        GROUP_CHAT.toFront();
        mGenericModal.toFront();
        mUserInfoModal.toFront();
        mOpponentInfoModal.toFront();
        mUserMapInfoModal.toFront();
        mNotificationsBar.toFront();
    }

    /**
     * Moves one game card to x plus pos * 0.4 card widths, shrinks it to 0.67 and straightens it;
     * afterwards it shows the face and, for the opponent, plays a flip as well.
     */
    private void placeWinnerCard(final User user, Group groupCards, final Card card, int pos, float x, float y) {
        LogUtil.i("Placing winning card: " + card);
        final Image image               = (Image) groupCards.findActor(card.toString());
        // 0.8 / 2 gives each game card an overlap of 40% of its width over the previous card.
        float sum                       = pos * image.getWidth() * 0.8f / 2f;

        image.toFront();

        Action move                     = Actions.moveTo(x + sum, y, 0.3f);
        Action scaleAction              = Actions.scaleTo(0.67f, 0.67f, 0.3f);
        Action end                      = Actions.run(new Runnable() {
            @Override
            public void run() {
                image.setDrawable(new TextureRegionDrawable(new TextureRegion(card.region)));

                // The opponent's cards get a visible flip; the user's just show their face.
                if (!mMatch.isYou(user))
                    flipFinalCards(image, true);
            }
        });

        image.addAction(Actions.sequence(Actions.parallel(move, scaleAction, Actions.rotateTo(0f, 0.3f)), end));
    }

    /**
     * Discards a card for either player and then passes the turn. In multiplayer it needs a
     * connection unless the opponent is a bot; the user's own discard is refused and the hand
     * snaps back when it holds 7 or fewer cards.
     */
    private void doDiscardAction(final User user, final Image discardedCard, boolean send) {
        // Offline multiplayer against a human ignores the discard entirely.
        if (!Tools.isMultiplayer(mMatch.mode) || Tools.hasInternetConnection() || mMatch.opponent.bot) {
            if (user.cards.size() <= 7 && user.isHuman()) {
                mNotificationsBar.show(Tools.getString("discard_forbiden"), false, true);
                postOrderCards();
            } else {
                // Disabling touch, together with mDiscarding, keeps the flying card from being
                // dragged.
                mDiscarding             = true;
                discardedCard.setTouchable(Touchable.disabled);
                final Card card         = (Card) discardedCard.getUserObject();

                // A joker's simulated card is cleared, so it carries no meaning on the pile.
                if (card.isJoker())
                    card.simulatedCard  = null;

                LogUtil.i("Discarded card is: " + discardedCard);

                // The next player starts with a full 20 seconds.
                mRemainingTime          = 20;
                updateTimers();

                // Only the user's hand closes its gap here; the CPU path calls postOrderOppCards
                // before discarding.
                if (mMatch.isYou(user))
                    postOrderUserCardsWithoutDiscard(card);

                // isUserTurn still names the discarding player, because changeTurns runs only in
                // the end step, so opponent discards fly face down and are flipped on the pile.
                if (!mMatch.isUserTurn())
                    discardedCard.setDrawable(new TextureRegionDrawable(mDorsoRegion));

                discardedCard.toFront();

                // Only the user's discards are sent; send is false for the opponent's, which came
                // from a message or the CPU.
                if (Tools.isMultiplayer(mMatch.mode) && send && !mMatch.opponent.bot) {
                    WebData webData         = JSONUtils.getObject(MessageType.GAME, ChinchonAction.DISCARD.toString());
                    webData.data            = card.getSuit() + "_" + card.getRank();
                    sendMessage(webData);
                }

                // Stage-space pile target: the table group's position plus the pile position
                // inside it.
                Action move             = Actions.moveTo(GROUP_TABLE.getX() + mDiscardCardPosX, GROUP_TABLE.getY() + mDiscardCardPosY, 0.3f);
                Action end              = Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        mDiscarding     = false;
                        discardedCard.setTouchable(Touchable.enabled);
                        mDoingAutomaticMove = false;
                        // A user discard shows its face right away; an opponent's is shown face
                        // down and then flipped.
                        if (mMatch.isUserTurn()) {
                            // Card art is named "card-" plus the lowercased suit, a dash and the
                            // rank value.
                            TextureRegion reg = AssetsHandler.getInstance().findRegion("card-" + card.getSuit().toString().toLowerCase() + "-" + card.getRank().value);
                            mDiscardCardImage.setDrawable(new TextureRegionDrawable(reg));

                            SoundsPlayer.getInstance().playSound("card_" + card.getSuit().toString().toLowerCase());
                        } else
                            mDiscardCardImage.setDrawable(new TextureRegionDrawable(mDorsoRegion));

                        // The pile image takes over the card as its user object, so the next pile
                        // pick and the CPU read it from there.
                        mDiscardCardImage.setUserObject(card);
                        mDiscardCardImage.setVisible(true);
                        mDiscardCardImage.setPosition(mDiscardCardPosX, mDiscardCardPosY);
                        // The card leaves the hand only after landing, and the flying image is
                        // removed once the pile shows it.
                        user.cards.remove(card);
                        user.updateCardsStatus(mMatch);
                        discardedCard.remove();
                        mMatch.discardCard = card;
                        mDiscardCard = card;
                        // Opponent discards are revealed on the pile by flipDiscardCard.
                        if (!mMatch.isUserTurn())
                            flipDiscardCard();
                        changeTurns();

                        // After the CPU's own discard the flag is set, so the turn passes back to
                        // the user without scheduling the CPU again.
                        if (mOppLastPlayed)
                            mOppLastPlayed   = false;
                        else {
                            user.updateCardsStatus(mMatch);
                            playOpponent();
                        }
                    }
                });
                // Moves, straightens and shrinks to 0.67 together in 0.3 seconds.
                Action parallel = Actions.parallel(move, Actions.rotateTo(0f, 0.3f), Actions.scaleTo(0.67f, 0.67f, 0.3f));
                discardedCard.addAction(Actions.sequence(parallel, end));

                logCardsAfterPlay();
            }
        }
    }

    /**
     * Adds the round points, then opens the end-of-round modal while both totals stay below the
     * target and the winner has no royal straight; otherwise the match ends.
     */
    private void updatePoints() {
        LogUtil.i("updatePoints()");
        doUpdatePoints();
        User winner                  = mMatch.getRoundWinner();
        boolean royalStraight        = mMatch.hasRoyalStraight(winner);

        LogUtil.i("Winner has royal straight: " + royalStraight);

        // Example with target 100: totals 85 and 40 continue to a new round, while 102 and 40 end
        // the match.
        if (mMatch.user.totalPoints < mMatch.totalPoints &&
                mMatch.opponent.totalPoints < mMatch.totalPoints &&
                !royalStraight)
            showEndOfRound();
        else
            showEndOfMatch();
    }

    /**
     * Computes both players' round points, adds them to the totals and refreshes the labels.
     * Reaching the target loses the match, which is stored in userWinner.
     */
    private void doUpdatePoints() {
        int userPoints          = mMatch.calculatePoints(mMatch, mMatch.user);
        int oppPoints           = mMatch.calculatePoints(mMatch, mMatch.opponent);

        mMatch.user.currentPoints = userPoints;
        mMatch.opponent.currentPoints = oppPoints;

        mMatch.user.totalPoints += userPoints;
        mMatch.opponent.totalPoints += oppPoints;

        // Example with target 100: user 102 and opponent 60 set userWinner to false.
        if (mMatch.user.totalPoints >= mMatch.totalPoints &&
                mMatch.opponent.totalPoints < mMatch.user.totalPoints)
            mMatch.userWinner          = false;

        // The opponent passing the target with more points than the user makes the user the
        // winner.
        if (mMatch.opponent.totalPoints >= mMatch.totalPoints &&
                mMatch.user.totalPoints < mMatch.opponent.totalPoints)
            mMatch.userWinner          = true;

        updateViewPoints();
    }

    /**
     * Both labels show the total over the target, for example "45 / 100".
     */
    private void updateViewPoints() {
        mOpponentPointsLabel.setText(mMatch.opponent.totalPoints + " / " + mMatch.totalPoints);
        mUserPointsLabel.setText(mMatch.user.totalPoints + " / " + mMatch.totalPoints);
    }

    /**
     * OK on the end-of-round modal closes it and starts the next round.
     */
    private void showEndOfRound() {
        LogUtil.i("showEndOfRound()");

        mIngameModal.positiveCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                mIngameModal.close();
                newRound();
            }
        };

        mIngameModal.show(mMatch, IngameModal.Type.END_OF_ROUND, Tools.getString("ok").toUpperCase(), null);
        mIngameModal.toFront();
    }

    /**
     * Records the result (fantasies updated on a win, LocalCache.LOST set on a loss), updates
     * rankings, pauses the music and opens the winner or loser modal. Rematch starts a new match
     * unless a REMATCH_CANCELLED message arrived; the other button tells a human opponent the
     * rematch is off (except in tournaments or matches too short to count) and leaves.
     */
    private void showEndOfMatch() {
        LogUtil.i("showEndOfMatch()");

        // isUserWinner is read once, so the stats, the modal type and the buttons all agree.
        boolean isUserWinner             = mMatch.isUserWinner();

        if (isUserWinner )
            mMatch.updateFantasies();

        else
            LocalCache.LOST             = true;

        RankingUtils.updateRankings(mMatch);
        SoundsPlayer.getInstance().pauseGameplayMusic();

        // Rematch: stops the win or lose jingle, restarts the music and calls newMatch, unless the
        // opponent already cancelled.
        mIngameModal.positiveCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                mIngameModal.close();
                if (mRematchCancelled) {
                    showRematchCancelled();
                } else {
                    stopEffects();
                    SoundsPlayer.getInstance().playGameplayMusicIn();
                    newMatch();
                }
            }
        };

        // Leaving: a REMATCH_CANCELLED message first, in modes that support rematches, then
        // closeScreen.
        mIngameModal.negativeCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                if (Tools.isMultiplayer(mMatch.mode) && !Tools.isTournament(mMatch.mode) && !mMatch.isMatchTooShort()) {
                    WebData json          = JSONUtils.getObject(MessageType.CONNECTION, ConnectionType.REMATCH_CANCELLED.toString());
                    sendMessage(json);
                }

                closeScreen();
            }
        };

        IngameModal.Type type;
        if (isUserWinner)
            type        = IngameModal.Type.WINNER;
        else
            type        = IngameModal.Type.LOSER;

        LogUtil.i("showEndOfMatch - modal");

        String negButton    = Tools.getString("continue");

        // The second button reads exit for exhibition, Bluetooth and tournaments, lobby for Redis
        // play, map for single-player, and continue otherwise.
        if (Tools.isExhibition(mMatch.mode) || Tools.isBluetooth(mMatch.mode) || Tools.isTournament(mMatch.mode))
            negButton       = Tools.getString("exit");
        else if (Tools.isRedis(mMatch.mode))
            negButton       = Tools.getString("lobby");
        else if (Tools.isSingleplayer(mMatch.mode))
            negButton       = Tools.getString("map");

        mIngameModal.show(mMatch, type, Tools.getString("rematch").toUpperCase(), negButton.toUpperCase());
        mIngameModal.toFront();
    }

    /**
     * Single-player exit dialog: Save works only on the user's own turn and then closes the
     * screen; Exit deletes any save, counts as abandoning, updates rankings and closes.
     */
    public void showSaveGameDialog() {
        mGenericModal.positiveCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                // Saving on the opponent's turn is refused, because a saved game always restores
                // with the user to play.
                if (mMatch.isUserTurn()) {
                    doSaveGame();
                    closeScreen();
                } else {
                    mGenericModal.close();
                    mNotificationsBar.show(Tools.getString("save_match_forbidden"), 3f, false, true);
                }
            }
        };

        // Exiting without saving removes the stored game, so the next match starts fresh.
        mGenericModal.negativeCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
                prefs.remove("prefs_saved_game");
                prefs.flush();

                mMatch.userAbandoned = true;
                RankingUtils.updateRankings(mMatch);
                closeScreen();
            }
        };

        // The close button only dismisses the dialog, and clears its own callback.
        mGenericModal.closeCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                mGenericModal.close();
                mGenericModal.closeCallback = null;
            }
        };
        mGenericModal.show(Tools.getString("modal_abandon_match_title"), Tools.getString("modal_abandon_match_body_4"), Tools.getString("save"), Tools.getString("exit"));
    }

    /**
     * Serialises both hands, the pile card, the totals, the level, the power-up, the achievement
     * flags and the rules into GameState JSON stored under prefs_saved_game; the constructor and
     * doDeal read it back. Any exception is logged and nothing is written.
     */
    public void doSaveGame() {
        try {
            GameState gameState                 = new GameState();

            gameState.cardsOpponent             = mMatch.opponent.getStringCards();
            gameState.cardsUser                 = mMatch.user.getStringCards();
            // Stored with Card.toString, which doDeal later splits as rank first and suit second.
            gameState.discardCard               = mDiscardCard.toString();

            gameState.totalPointsOpponent       = mMatch.opponent.totalPoints;
            gameState.totalPointsUser           = mMatch.user.totalPoints;

            gameState.level                     = mMatch.currentLevel.number;
            gameState.totalPoints               = mMatch.totalPoints;

            if (mMatch.currentLevel.mapIcon != null)
                gameState.mapIcon               = mMatch.currentLevel.mapIcon.toString();

            if (mMatch.currentLevel.mapIconRandom != null)
                gameState.mapIconRandom         = mMatch.currentLevel.mapIconRandom.toString();

            if (mMatch.currentLevel.powerUp != null)
                gameState.powerUp               = mMatch.currentLevel.powerUp.toString();

            gameState.onlyStraightsFigures      = mMatch.user.onlyStraightsFigures;
            gameState.onlyStraights             = mMatch.user.onlyStraights;
            gameState.onlySetsFigures           = mMatch.user.onlySetsFigures;
            gameState.onlySets                  = mMatch.user.onlySets;
            gameState.onlyFourCards             = mMatch.user.onlyFourCards;
            gameState.onlyDeckCards             = mMatch.user.onlyDeckCards;
            gameState.onlyDiscardedCards        = mMatch.user.onlyDiscardedCards;
            gameState.royalStraightGolds        = mMatch.user.royalStraightGolds;
            gameState.fullStraight              = mMatch.user.fullStraight;

            gameState.withColado                = mMatch.withColado;
            gameState.withEights                = mMatch.withEights;
            gameState.withJoker                 = mMatch.withJoker;

            String json                         = gameState.toJson();

            // flush() writes the preference to storage immediately.
            Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
            prefs.putString("prefs_saved_game", json);
            prefs.flush();

            LogUtil.i("**** GAME SAVED ****");

            LogUtil.i(json);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

	/**
	 * Ignored during a cut. Single-player goes to the save dialog; other modes confirm abandoning
	 * with a body text chosen by mode.
	 */
	protected void showExitDialog() {
		if (!mCutProcessing) {
			if (Tools.isSingleplayer(mMatch.mode)) {
				showSaveGameDialog();
			} else {
				// Confirming marks the user as having abandoned. A human opponent gets ENDED_WIN,
				// regular multiplayer records an abandonment, and tournaments flag the public
				// update; non-multiplayer modes update rankings instead.
				mGenericModal.positiveCallback = new Callback<Object>() {
					@Override
					public void onCallback(Object pCallbackValue) {
						mMatch.userAbandoned = true;
						if (Tools.isMultiplayer(mMatch.mode)) {
							if (!mMatch.opponent.bot) {
								WebData json = JSONUtils.getObject(MessageType.CONNECTION, ConnectionType.ENDED_WIN.toString());
								sendMessage(json);
							}
							if (Mode.MULTIPLAYER.equals(mMatch.mode)) {
								// Actualizamos los datos
								updateData(mMatch.user, false);
							} else if (Mode.TOURNAMENT.equals(mMatch.mode)) {
								// Marked acknowledged, so closeTourny does not wait after this
								// abandonment.
								mMatch.acknoledged = true;
								updateDataForTourny(false);
							}
						} else {
							RankingUtils.updateRankings(mMatch);
						}
						closeScreen();
					}
				};
				// Cancel and the close button both just dismiss the dialog.
				mGenericModal.enableClose();
				mGenericModal.negativeCallback = new Callback<Object>() {
					@Override
					public void onCallback(Object pCallbackValue) {
						mGenericModal.close();
					}
				};
				String body = "";
				switch (mMatch.mode) {
				case MULTIPLAYER:
				case SINGLEPLAYER:
					body = Tools.getString("modal_abandon_match_body_1");
					break;
				case EXHIBITION:
					body = Tools.getString("modal_abandon_match_body_2");
					break;
				case TOURNAMENT:
					body = Tools.getString("modal_abandon_match_body_tourny");
					break;
				default:
					break;
				}
				mGenericModal.show(Tools.getString("modal_abandon_match_title"), body, Tools.getString("ok"), Tools.getString("cancel"));
				mGenericModal.toFront();
			}
		}
	}

	/**
	 * Replaces the pile image with a new face-down one holding mDiscardCard, at 0.8 scale; doDeal
	 * flips it 0.3 seconds after dealing.
	 */
	private void createDiscardedCard() {
		if (mDiscardCardImage != null) {
			mDiscardCardImage.remove();
		}
		mDiscardCardImage = new Image(new TextureRegion(mDorsoRegion));
		mDiscardCardImage.setName("discard_card");
		mDiscardCardImage.setPosition(mDiscardCardPosX, mDiscardCardPosY);
		mDiscardCardImage.setUserObject(mDiscardCard);
		// The pile image is drawn at 0.8 scale, and flipDiscardCard's 0.512 flip scale matches it.
		mDiscardCardImage.setScale(0.8f);
		mDiscardCardImage.setVisible(true);
		mDiscardCardImage.addListener(mClickDiscardCardListener);
		GROUP_TABLE.addActor(mDiscardCardImage);
	}

	/**
	 * Plays a flip over the pile and shows the card's face when it ends, with the sound for the
	 * card's suit. The flip actor goes one z-index above GROUP_TABLE so it covers the table but
	 * stays below the hand groups.
	 */
	private void flipDiscardCard() {
		if (mFlippingDiscard){
			LogUtil.i("WARNING!!! Trying to flip a card while another one is flipping!  Discarded card trying to flip is: " + mDiscardCard);
		} else {
			mFlippingDiscard = true;
			mDiscardCardImage.setVisible(false);
			float scale = 0.512f;
			final FlipActor flip = new FlipActor(mDiscardCard);
			Callback<Object> endCallback = new Callback<Object>() {
				@Override
				public void onCallback(Object pCallbackValue) {
					mDiscardCardImage.setDrawable(new TextureRegionDrawable(new TextureRegion(mDiscardCard.region)));
					mDiscardCardImage.setVisible(true);
					flip.remove();
					SoundsPlayer.getInstance().playSound("card_" + mDiscardCard.getSuit().toString().toLowerCase());
					mFlippingDiscard = false;
				}
			};
			flip.setCallback(endCallback);
			// Centres the flip over the pile image: the table group's position plus the pile's
			// centre, less fixed screen-pixel offsets.
			flip.setPosition(GROUP_TABLE.getX() + mDiscardCardImage.getX() + mDiscardCardImage.getWidth() / 2 - Tools.getScreenPixels(26f), GROUP_TABLE.getY() + mDiscardCardImage.getY() + mDiscardCardImage.getHeight() / 2 - Tools.getScreenPixels(40f));
			flip.setScale(scale);
			flip.start();
			mStage.addActor(flip);
			flip.setZIndex(GROUP_TABLE.getZIndex() + 1);
			mGenericModal.toFront();
			mUserInfoModal.toFront();
			mOpponentInfoModal.toFront();
			mUserMapInfoModal.toFront();
		}
	}

	/**
	 * Draws a card for the user. Eight cards refuse with a notice, shown only for manual picks.
	 * Otherwise it takes Cache.deckCard when set, else a random deck card, puts the current pile
	 * card into the deck's discarded list, sends PICK_FROM_DECK with the card in multiplayer, and
	 * animates the pick.
	 */
	protected void pickCardFromDeck(boolean automatic) {
		LogUtil.i("pickCardFromDeck()");
		if (!Tools.isMultiplayer(mMatch.mode) || Tools.hasInternetConnection()) {
			// Con 8 cartas el jugador tiene que descartar primero
			if (mMatch.user.cards.size() == 8) {
				// An automatic pick never reaches this with 8 cards, because doAutomaticMove
				// discards instead.
				if (!automatic) {
					mNotificationsBar.show(Tools.getString("discard_first"), 2f, false, true);
				}
			} else {
				// Drawing from the deck breaks the onlyDiscardedCards achievement.
				mMatch.user.onlyDiscardedCards = false;
				Card randomCard;
				// A card preset in Cache.deckCard takes precedence over a random draw.
				if (Cache.deckCard != null) {
					randomCard = Cache.deckCard;
				} else {
					randomCard = Deck.getInstance().getRandomCard();
				}
				LogUtil.i("PICKED CARD IS: " + randomCard);
				// The covered pile card is remembered as discarded, so the deck keeps track of
				// cards out of play.
				if (mDiscardCardImage != null) {
					Card currentDiscarded = (Card) mDiscardCardImage.getUserObject();
					Deck.getInstance().discardedCards.add(currentDiscarded);
					LogUtil.i("Added " + currentDiscarded + " TO DISCARDED CARDS");
				}
				// Networked play tells the opponent which card was drawn, because each side keeps
				// its own deck copy.
				if (Tools.isMultiplayer(mMatch.mode)) {
					WebData webData = JSONUtils.getObject(MessageType.GAME, ChinchonAction.PICK_FROM_DECK.toString());
					webData.data = randomCard.getSuit() + "_" + randomCard.getRank();
					sendMessage(webData);
				}
				pickCard(randomCard, true, automatic);
			}
		}
	}

	/**
	 * Takes the pile card: hides the pile image, sends PICK_FROM_DISCARD with no card data (the
	 * receiver uses its own pile card) and clears the onlyDeckCards achievement.
	 */
	protected void pickCardFromDiscard(Card pCard) {
		LogUtil.i("pickCardFromDiscard()");
		// El jugador coge una carta del descarte
		if (mMatch.user.cards.size() == 8) {
			mNotificationsBar.show(Tools.getString("discard_first"), 2f, false, true);
		} else {
			mDiscardCardImage.setVisible(false);
			if (Tools.isMultiplayer(mMatch.mode)) {
				WebData webData = JSONUtils.getObject(MessageType.GAME, ChinchonAction.PICK_FROM_DISCARD.toString());
				sendMessage(webData);
			}
			mMatch.user.onlyDeckCards = false;
			pickCard(pCard, false);
		}
	}

	protected void pickCard(final Card pCard, final boolean fromDeck) {
		pickCard(pCard, fromDeck, false);
	}

	/**
	 * Adds the card to the model first; for a human user it then creates the card's image at the
	 * deck (face down) or at the pile and animates it to slot 7, the 8th position, growing from
	 * 0.67 to full size.
	 */
	protected void pickCard(final Card pCard, final boolean fromDeck, final boolean automatic) {

		if (mChat.isShowing()) {
			mChat.hide();
		}

		// A manual pick resets the turn timer; an automatic pick leaves it alone, because its
		// discard resets it a second later.
		if (!automatic) {
			mRemainingTime = 20;
			updateTimers();
		}

		// The model changes at once, while the image arrives 0.3 seconds later.
		mMatch.user.cards.add(pCard);
		Deck.getInstance().logCards(mMatch);
		if (mMatch.user.isHuman()) {
			mPickedCardImage = new Image(new TextureRegion(pCard.region));
			mPickedCardImage.setName(pCard.toString());
			mPickedCardImage.setScale(0.67f);
			// Deck picks travel face down and show their face only when they arrive.
			if (fromDeck) {
				mPickedCardImage.setDrawable(new TextureRegionDrawable(mDorsoRegion));
				mPickedCardImage.setPosition(GROUP_TABLE.getX() + mDeck.getX(), GROUP_TABLE.getY() + mDeck.getY());
			} else {
				mPickedCardImage.setPosition(GROUP_TABLE.getX() + mDiscardCardPosX, GROUP_TABLE.getY() + mDiscardCardPosY);
			}
			// Slot 7 is the position after the seven dealt cards.
			final float initX = setXData(7);
			float finalY = setYData(7);

			mPickedCardImage.setRotation(0f);

			Action moveTo = Actions.moveTo(initX, finalY, 0.3f);
			// The image is not touchable while it flies, so it cannot be dragged mid-animation.
			mPickedCardImage.setTouchable(Touchable.disabled);
			final Action end = Actions.run(new Runnable() {
				@Override
				public void run() {
					mPickedCardImage.setTouchable(Touchable.enabled);
					mPickedCardImage.setDrawable(new TextureRegionDrawable(new TextureRegion(pCard.region)));
					mMatch.user.updateCardsStatus(mMatch);
					// Si es automatico tendremos que descartar
					if (automatic) {
						// An automatic pick discards the same card one second after it lands.
						Timer.schedule(new Timer.Task() {
							@Override
							public void run() {
								mMatch.userFirstDiscard = true;
								doDiscardAction(mMatch.user, mPickedCardImage, true);
							}
						}, 1);
					}
				}
			});

			// Grows, turns to its fan angle and moves together in 0.3 seconds, then the end step
			// runs.
			mPickedCardImage.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1f, 1f, 0.3f), Actions.rotateTo(getCardRotation(initX), 0.3f), moveTo), end));
			// Gets the same drag and double-tap listeners as the dealt cards.
			mPickedCardImage.addListener(mDragCardListener);
			mPickedCardImage.addListener(mDoubleClick);
			mPickedCardImage.setUserObject(pCard);
			GROUP_CARDS.addActor(mPickedCardImage);

			logCardsAfterPlay();
		}
	}

	/**
	 * Checks whether the user may cut with discardedCard on the spot. It applies only on the
	 * user's turn: a 7-card hand cannot cut, both players must have discarded once (a restored
	 * save counts for the user), the hand needs more than one formed game, and the loose value
	 * left without the cut card must not exceed getMinCut.
	 */
	private boolean checkCut(User user, Card discardedCard) {
		boolean result = false;
		if (mMatch.isUserTurn()) {
			if (Configuration.testMode) {
			}
			// Con 7 cartas no se puede cortar, mostramos un error.
			if (user.cards.size() == 7) {
				mNotificationsBar.show(Tools.getString("cut_error_1", 3f), false, true);
			} else if (mMatch.opponentFirstDiscard && (mMatch.userFirstDiscard || mGameState != null)) {
				// countArmedGames must be at least 2, or cut_error_4 is shown.
				if (mMatch.countArmedGames(user) <= 1) {
					mNotificationsBar.show(Tools.getString("cut_error_4", 3f), false, true);
				} else {
					// The loose value is computed with the cut card removed, then the card is put
					// back and the status recomputed, so a refused cut leaves the hand unchanged.
					user.cards.remove(discardedCard);
					user.updateCardsStatus(mMatch);
					int userPoints = user.getDiscardValue(mMatch);
					LogUtil.i("POINTS   ::::  " + userPoints);
					user.cards.add(discardedCard);
					user.updateCardsStatus(mMatch);

					// Example: with a minimum of 5, a loose value of 3 allows the cut, while 7
					// shows cut_error_2 with 5.
					if (userPoints <= mMatch.getMinCut()) {
						result = true;
					} else {
						int min = mMatch.getMinCut();

						mNotificationsBar.show(Tools.getString("cut_error_2", min), 3f, false, true);
					}
				}
			} else {
				mNotificationsBar.show(Tools.getString("cut_error_3"), false, true);
			}
		}
		return result;
	}

	/**
	 * Acts only for CPU or bot opponents: it marks mOppLastPlayed and, after 2 seconds, lets the
	 * CPU choose between deck and pile and runs that pick. A human opponent's moves arrive as
	 * messages instead.
	 */
	protected void playOpponent() {

		if (!Tools.isMultiplayer(mMatch.mode) || mMatch.opponent.bot){
			mOppLastPlayed = true;
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					// The cast needs the opponent object to be a CPU instance.
					CPU opponent = (CPU) mMatch.opponent;

					// The CPU decides from the current pile card, so mMatch.discardCard is
					// refreshed from the pile image first.
					mMatch.discardCard = (Card) mDiscardCardImage.getUserObject();

					ChinchonAction action = opponent.pickCard(mMatch);
					doPlayOpponent(action, null, null);
				}
			}, 2f);
		}
	}

	/**
	 * Applies an opponent action. Picks reset the timer, choose the card, add it to the hand and
	 * animate a new image from the deck or the pile to slot 7, where it turns face down; a CPU
	 * pick then continues after 1.5 seconds with getCPUEndAction. Cut, discard and colado hand off
	 * to their own methods and return.
	 */
	protected void doPlayOpponent(ChinchonAction pAction, Card pPickedCard, Card pDiscardedCard) {
		LogUtil.i("doPlayOpponent()");
		// The pile image's card is authoritative for which card sits on the pile.
		mMatch.discardCard = (Card) mDiscardCardImage.getUserObject();
		LogUtil.i("Action is: " + pAction);
		switch (pAction) {
		case PICK_FROM_DECK:
			mRemainingTime = 20;
			updateTimers();
			Deck.getInstance().initDeck();
			// A remote pick names its card, which is removed from the local deck copy; a CPU or
			// bot draws at random.
			if (Tools.isMultiplayer(mMatch.mode) && !mMatch.opponent.bot){
				Deck.getInstance().cards.remove(pPickedCard);
			} else {
				pPickedCard = Deck.getInstance().getRandomCard();
			}

			// The covered pile card joins the deck's discarded list, as in pickCardFromDeck.
			Deck.getInstance().discardedCards.add(mMatch.discardCard);

			LogUtil.i("Added " + mMatch.discardCard + " TO DISCARDED CARDS");
			break;
		case PICK_FROM_DISCARD:
			mRemainingTime = 20;
			updateTimers();
			// A pile pick takes the pile card and hides the pile image.
			pPickedCard = mMatch.discardCard;
			mDiscardCardImage.setVisible(false);
			break;
		case END_ROUND:
			doOpponentCutGame(pDiscardedCard);
			return;
		case DISCARD:
			doOpponentDiscard(pDiscardedCard);
			return;
		case COLADO:
			doOpponentColado(pDiscardedCard);
			return;
		default:
			break;
		}

		LogUtil.i("Picked card is: " + pPickedCard);
		// The model changes first; the image animation follows.
		mMatch.opponent.cards.add(pPickedCard);
		mMatch.opponent.updateCardsStatus(mMatch);

		final Image imageCard = new Image(new TextureRegion(pPickedCard.region));
		Card actualDiscarded = (Card) mDiscardCardImage.getUserObject();
		// A picked card equal to the pile card means a pile pick, which starts face up from the
		// pile; anything else starts face down on the deck.
		if (actualDiscarded.equals(pPickedCard)) {
			imageCard.setPosition(GROUP_TABLE.getX() + mDiscardCardPosX, GROUP_TABLE.getY() + mDiscardCardPosY);
		} else {
			imageCard.setDrawable(new TextureRegionDrawable(new TextureRegion(mDorsoRegion)));
			imageCard.setPosition(GROUP_TABLE.getX() + mDeck.getX(), GROUP_TABLE.getY() + mDeck.getY());
		}

		imageCard.setName(pPickedCard.toString());
		imageCard.setScale(0.67f);
		// Slot 7 of the top fan receives the picked card.
		final float x = setXOpponentData(7);
		float y = setYOpponentData(7);

		Action move = Actions.moveTo(x, y, 0.3f);
		// The rotation uses the mirrored fan angle for the top hand.
		Action parallel = Actions.parallel(move, Actions.scaleTo(1f, 1f, 0.3f), Actions.rotateTo(getOppCardRotation(x), 0.3f));
		imageCard.setUserObject(pPickedCard);
		Action finalAction = Actions.run(new Runnable() {
			@Override
			public void run() {
				imageCard.setDrawable(new TextureRegionDrawable(new TextureRegion(mDorsoRegion)));
			}
		});
		// A human opponent's discard arrives as its own message, so only the CPU path chains an
		// end action.
		if (Tools.isMultiplayer(mMatch.mode) && !mMatch.opponent.bot) {
			imageCard.addAction(Actions.sequence(parallel, finalAction, Actions.delay(1.5f)));

		} else {
			Action end = getCPUEndAction();
			imageCard.addAction(Actions.sequence(parallel, finalAction, Actions.delay(1.5f), end));
		}
		GROUP_OPPONENT_CARDS.addActor(imageCard);

		logCardsAfterPlay();
	}

	private void logCardsAfterPlay() {
	}

	/**
	 * Sorts the opponent's hand and lays it flat along the top, half a card width apart. A tie
	 * between sets and straights goes to straights; with no games it sorts by rank and then by
	 * suit, and because Collections.sort is stable the result is grouped by suit with ascending
	 * ranks inside each suit.
	 */
	protected void sortCPUCards() {
		if (mMatch.opponent.straights.size() > mMatch.opponent.sets.size()) {
			mMatch.opponent.sortCardsByStraights(Order.RANK);
		} else if (mMatch.opponent.sets.size() > mMatch.opponent.straights.size()) {
			mMatch.opponent.sortCardsBySets(Order.RANK);
		} else if (mMatch.opponent.sets.size() == mMatch.opponent.straights.size() && !mMatch.opponent.straights.isEmpty()) {
			mMatch.opponent.sortCardsByStraights(Order.RANK);
		} else {
			Collections.sort(mMatch.opponent.cards, Card.getComparator(Card.SortParameter.RANK));
			Collections.sort(mMatch.opponent.cards, Card.getComparator(Card.SortParameter.SUIT));
		}

		float w = 0f;
		Image image;
		for (Card card : mMatch.opponent.cards) {
			image = (Image) GROUP_OPPONENT_CARDS.findActor(card.toString());
			image.toFront();
			image.setPosition(w, mStage.getHeight() - CARDS_HEIGHT * 0.8f);
			// Half a card width per card, so each card shows half its face.
			w += CARDS_WIDTH / 2;
		}
	}

	/**
	 * Evalua si el CPU va a cortar o no la jugada y devuelve la acción.
	 * 
	 * @return un action que supone descartar o cortar la partida.
	 */
	private Action getCPUEndAction() {
		LogUtil.i("getCPUEndAction()");
		final CPU opponent = (CPU) mMatch.opponent;
		// A cut decision sets ended and userWinner immediately, before the returned action runs;
		// the CPU then cuts with its highest loose card. Otherwise it chooses a discard, re-lays
		// its hand without that card and discards it.
		ChinchonAction endAction = opponent.checkCut(mMatch);
		LogUtil.i("End action: " + endAction);
		Action end;
		if (ChinchonAction.END_ROUND.equals(endAction)) {
			LogUtil.i("****** CPU closes the game ******");
			mMatch.ended = true;
			mMatch.userWinner = false;
			end = Actions.run(new Runnable() {
				@Override
				public void run() {
					Card discardedCard = mMatch.opponent.getHighestDiscardedCard();
					doOpponentCutGame(discardedCard);
				}
			});
		} else {
			end = Actions.run(new Runnable() {
				@Override
				public void run() {
					Card discardedCard = opponent.discardCard(mMatch);
					postOrderOppCards(discardedCard);
					doOpponentDiscard(discardedCard);
				}
			});
		}

		return end;
	}

	/**
	 * Finds the opponent's image by card name; the user's games receive the card. A missing image
	 * makes this do nothing.
	 */
	protected void doOpponentColado(Card coladoCard) {
		LogUtil.i("coladoCard: " + coladoCard);
		Image image = (Image) GROUP_OPPONENT_CARDS.findActor(coladoCard.toString());
		if (image != null) {
			doColadoAction(mMatch.user, GROUP_CARDS, image);
		}
	}

	protected void doOpponentDiscard(Card discardedCard) {
		LogUtil.i("discardedCard: " + discardedCard);
		Image image = (Image) GROUP_OPPONENT_CARDS.findActor(discardedCard.toString());
		// Marks the opponent's first discard, which checkCut requires, and discards without
		// sending anything.
		mMatch.opponentFirstDiscard = true;
		doDiscardAction(mMatch.opponent, image, false);
	}

    /*----------------------------------------------------------
     ****************** GAMEPLAY LOGIC ******************
    -------------------------------------------------------- */

    protected void doOpponentCutGame(Card discardedCard) {
        LogUtil.i("discardedCard: " + discardedCard);

        Image actor = (Image) GROUP_OPPONENT_CARDS.findActor(discardedCard.toString());

        // Opponent cut: the user loses the round, and the user's hand is re-laid out before the
        // cut animation.
        mMatch.ended        = true;
        mMatch.userWinner   = false;

        // We need to sort cards
        postOrderCards();

        doCutAction(mMatch.opponent, actor, false);
    }

    /**
     * Clears both hand groups and the pile image, resets the CPU flag and deals again;
     * Match.newRound updates the model first.
     */
    protected void newRound() {
        LogUtil.i("newRound()");

        // Increment round
        mMatch.newRound();

        // Removed actors
        GROUP_CARDS.clear();
        GROUP_OPPONENT_CARDS.clear();

        // UI
        mDiscardCardImage.remove();
        // Cleared so the first move of the new round is not taken for the CPU's own.
        mOppLastPlayed  = false;

        deal();
    }

    /**
     * Like newRound, but Match.newMatch resets the model, and the point labels are refreshed
     * before dealing.
     */
    protected void newMatch() {
        // Start new match
        mMatch.newMatch();

        // Removed actors
        GROUP_CARDS.clear();
        GROUP_OPPONENT_CARDS.clear();

        // UI
        mDiscardCardImage.remove();
        mOppLastPlayed  = false;

        updateViewPoints();

        cleanAndDeal();
    }

    private void cleanAndDeal() {
        deal();
    }

    /**
     * Counts the hand, flips the turn in the model, enables the deck only on the user's turn,
     * updates the avatars and resets the timer to 5 during colado or 20 otherwise.
     */
    private void changeTurns() {
        LogUtil.i("changeTurns()");
        // Session changes
        mMatch.played           = true;
        // played and totalHands record that the match has had moves, which Match can use to judge
        // whether it was too short.
        mMatch.totalHands++;
        mMatch.changeTurns();

        if(mMatch.isUserTurn()) {
            mDeck.setTouchable(Touchable.enabled);
        } else {
            mDeck.setTouchable(Touchable.disabled);
        }

        updateAvatars();

        if(mDoingColado) {
            mRemainingTime      = 5;
        } else {
            mRemainingTime      = 20;
        }

        LogUtil.i("IS MY TURN: " + mMatch.userTurn);

        updateTimers();
    }

    /**
     * Hides all six timer parts; processCut and the networked deal use it.
     */
    private void turnOffTimers() {

        mLabelTimerUser.setVisible(false);

        mTimerBarUserTransparent.setVisible(false);
        mTimerBarUser.setVisible(false);

        mTimerBarOpponentTransparent.setVisible(false);
        mLabelTimerOpponent.setVisible(false);
        mTimerBarOpponent.setVisible(false);
    }

    /**
     * Shows the active player's timer and fades their frame in, while hiding the other's timer and
     * fading that frame out; in single-player outside colado, all timer parts stay hidden.
     */
    private void updateAvatars() {
        if(mMatch.isUserTurn()) {
            mLabelTimerUser.setVisible(true);
            mTimerBarUserTransparent.setVisible(true);
            mTimerBarUser.setVisible(true);
            mUserFrameImage.addAction(Actions.fadeIn(0.5F));

            mTimerBarOpponentTransparent.setVisible(false);
            mLabelTimerOpponent.setVisible(false);
            mTimerBarOpponent.setVisible(false);
            mOpponentFrameImage.addAction(Actions.fadeOut(0.5F));
        } else {
            mLabelTimerOpponent.setVisible(true);
            mTimerBarOpponent.setVisible(true);
            mTimerBarOpponentTransparent.setVisible(true);
            mOpponentFrameImage.addAction(Actions.fadeIn(0.5F));

            mLabelTimerUser.setVisible(false);
            mTimerBarUser.setVisible(false);
            mTimerBarUserTransparent.setVisible(false);
            mUserFrameImage.addAction(Actions.fadeOut(0.5F));
        }

        if(!Tools.isMultiplayer(mMatch.mode) && !mDoingColado) {
            mLabelTimerUser.setVisible(false);
            mLabelTimerOpponent.setVisible(false);
            mTimerBarUser.setVisible(false);
            mTimerBarOpponent.setVisible(false);
            mTimerBarUserTransparent.setVisible(false);
            mTimerBarOpponentTransparent.setVisible(false);
        }
    }

    private void deal() {
        LogUtil.i("deal");

        // Reset state
        mColadoSetCards = new ArrayList<Image>();
        // Fresh colado lists each round, so doFinalProcessCut moves only this round's colado
        // cards.
        mColadoStraightCards = new ArrayList<Card>();
        mDeck.setPosition(Tools.getScreenPixels(70.0F), GROUP_TABLE.getHeight() / 2 - mDeck.getHeight() / 2);

        // Both labels show 20 before anyone plays.
        mRemainingTime = 20;

        mLabelTimerOpponent.setText(String.valueOf(mRemainingTime));
        mLabelTimerUser.setText(String.valueOf(mRemainingTime));

        // mMatch.changeHandUser() is called before the cards are dealt.
        mMatch.changeHandUser();

        mCutProcessing          = false;

        // A human opponent needs the card exchange; CPU and bot matches deal locally.
        if(Tools.isMultiplayer(mMatch.mode) && !mMatch.opponent.bot) {
            // The first non-Bluetooth deal waits for checkOpponentInPlaying to see the opponent
            // before dealing.
            if (!Tools.isBluetooth(mMatch.mode) && mFirstTime) {
                mFirstTime = false;
                mLoadingModal.show(Tools.getString("modal_waiting_body", mMatch.opponent.profile.getFirstName()));
                LogUtil.i("Waiting for opp to be in playing");
            } else {
                // Presence counts as settled, so processTimer can run once the cards arrive.
                mProcessedOpponentPlaying = true;
                LogUtil.i("Just deal mutliplayer");
                dealMultiplayerCards();
            }
        } else {
            mProcessedOpponentPlaying = true;
            LogUtil.i("dealing offline cards");
            // Deals both hands from the local deck; doDeal then picks the pile card.
            Deck.getInstance().dealCards(mMatch);

            doDeal();
        }

        updateTimers();
    }

    /**
     * Finishes a deal once both hands are known. For local or bot play it picks the pile card,
     * from a saved game or at random. It then recomputes both players' games, creates the pile
     * image, sorts and deals the images, flips the pile after 0.3 seconds, shows the deck and the
     * cut spot, and starts the CPU when the opponent goes first.
     */
    protected void doDeal() {
        LogUtil.i("doDeal");

        if(!Tools.isMultiplayer(mMatch.mode) || mMatch.opponent.bot) {
            // GameState.obtain() is read again here, so a save restores its pile card only on the
            // deal that finds it.
            GameState gameState = GameState.obtain();
            if (gameState != null && Tools.isSingleplayer(mMatch.mode) && !Tools.isHtml5()) {
                // The saved text is split rank first and suit second, unlike the SUIT_RANK strings
                // used in messages.
                String[] values = gameState.discardCard.split("_");
                Card card = Deck.getInstance().findCard(CardSuit.valueOf(values[1]), CardRank.valueOf(values[0]), mMatch);
                Deck.getInstance().cards.remove(card);

                mDiscardCard = card;
                // The save is deleted once restored, so it is loaded only once.
                mPrefs.remove("prefs_saved_game");
                mPrefs.flush();
            } else {
                mDiscardCard = Deck.getInstance().getRandomCard();
            }

            mMatch.discardCard = mDiscardCard;
        }

        LogUtil.i("***** CARDS USER *****");
        LogUtil.i(mMatch.user.cards);
        LogUtil.i("***** CARDS OPPONENT *****");
        LogUtil.i(mMatch.opponent.cards);

        // Games must be known before orderCards sorts by them.
        mMatch.user.updateCardsStatus(mMatch);
        mMatch.opponent.updateCardsStatus(mMatch);

        // Clears the dealing wait, so processTimer and the back key work again.
        mWaitingCards       = false;
        updateAvatars();

        // The pile image must exist before dealCards and the delayed flip use it.
        createDiscardedCard();

        // Sorts the model before the images are created, so they fan out in sorted order.
        orderCards();

        dealCards();

        // The pile is flipped shortly after the deal starts, as the cards are flying in.
        Timer.schedule(new Timer.Task(){

            @Override
            public void run() {
                flipDiscardCard();

            }}, 0.3F);

        mDeck.setVisible(true);

        if(mMatch.isUserTurn()) {
            mDeck.setTouchable(Touchable.enabled);
        } else {
            mDeck.setTouchable(Touchable.disabled);
        }

        logCardsAfterPlay();
        mCutImage.setVisible(true);



        // A CPU opponent who starts the round plays at once.
        if(!mMatch.isUserTurn()) {
            playOpponent();
        }
    }

    /**
     * Creates the images for both hands. User cards start below the screen centre and fan into
     * their slots over 0.5 seconds with the drag and double-tap listeners attached; opponent cards
     * start above the top edge, face down and without listeners. Each image is named
     * card.toString(), the key every later findActor uses.
     */
    private void dealCards() {
        mInitX = mStage.getWidth() / 2;
        float initY        = -CARDS_HEIGHT;
        float oppInitX     = mStage.getWidth() / 2;
        float oppInitY     = mStage.getHeight() + CARDS_HEIGHT;

        int pos;
        int oppPos;

        Image imageCard;

        for(pos = 0; pos < mMatch.user.cards.size(); pos++) {
            Card card = mMatch.user.cards.get(pos);
            imageCard = new Image(new TextureRegion(card.region));
            imageCard.setName(card.toString());
            imageCard.setUserObject(card);
            imageCard.setPosition(mInitX, initY);
            // Only the user's cards get listeners, so the opponent's cards cannot be dragged.
            imageCard.addListener(mDragCardListener);
            imageCard.addListener(mDoubleClick);

            GROUP_CARDS.addActor(imageCard);

            setUserCardData(imageCard, pos, 0.5F);
        }

        mInitX = Tools.getScreenPixels(200.0F);
        oppPos = 0;
        for(pos = 0; pos < mMatch.opponent.cards.size(); pos++) {
            Card card = mMatch.opponent.cards.get(pos);
            imageCard = new Image(new TextureRegion(card.region));
            // The opponent's face is replaced by the dorso region at once, though the card stays
            // in the user object.
            imageCard.setDrawable(new TextureRegionDrawable(mDorsoRegion));
            imageCard.setName(card.toString());
            imageCard.setUserObject(card);
            imageCard.setPosition(oppInitX, oppInitY);
            GROUP_OPPONENT_CARDS.addActor(imageCard);

            setOpponentCardData(imageCard, oppPos, 0.5F);
            oppPos++;
        }
    }

    private void setOpponentCardData(Image oppCard, int pos, float speed) {
        float finalX = setXOpponentData(pos);
        float finalY = setYOpponentData(pos);

        // Moves to the slot and turns to the mirrored fan angle.
        oppCard.addAction(Actions.parallel(
                Actions.moveTo(finalX,
                        finalY,
                        speed),
                Actions.rotateTo(getOppCardRotation(finalX)))
        );
    }

    private float setXOpponentData(int pos) {
        // Opponent slots start at a third of the stage width minus 5 and step 130 screen pixels
        // per slot.
        float x     = mStage.getWidth() / 3 - Tools.getScreenPixels(5.0F) + Tools.getScreenPixels(130.0F) * pos;
        return x;
    }

    private float setYOpponentData(int pos) {
        float initY             =  mStage.getHeight() + CARDS_HEIGHT / 2 - Tools.getScreenPixels(5.0F);
        float finalY            = 0.0F;

        if(Tools.isMedDensity())  {

        }

        float initY2                 =  initY;

        // Drops from just above the top edge make the upside-down arc: slots 0 to 7 sit 45, 60,
        // 64, 60, 52, 38 and 15 below initY and 12 above it. Positions beyond 7 return 0.
        switch (pos) {
            case 0:
                finalY = initY - Tools.getScreenPixels(45.0F);
                break;

            case 1:
                finalY = initY - Tools.getScreenPixels(60.0F) * pos;
                break;

            case 2:
                finalY = initY - Tools.getScreenPixels(32.0F) * pos;
                break;

            case 3:
                finalY = initY - Tools.getScreenPixels(20.0F)* pos;
                break;

            case 4:
                finalY = initY2 - Tools.getScreenPixels(52.0F) * (pos - 3);
                break;

            case 5:
                finalY = initY2 - Tools.getScreenPixels(19.0F) * (pos - 3);
                break;

            case 6:
                finalY = initY2 - Tools.getScreenPixels(5.0F) * (pos - 3);
                break;

            case 7:
                finalY = initY2 + Tools.getScreenPixels(3.0F) * (pos - 3);
                break;

            default:
                break;
        }

        return finalY;
    }

    /**
     * Moves a user card to its slot and fan angle over speed seconds.
     */
    private void setUserCardData(Image imageCard, int pos, float speed) {
        float initX           = setXData(pos);
        float finalY          = setYData(pos);

        imageCard.addAction(Actions.parallel(
                Actions.moveTo(initX,
                        finalY,
                        speed),
                Actions.rotateTo(getCardRotation(initX), speed))
        );

    }

    /**
     * Slot x is the table x plus pos times (25 plus half a card width, widened on lower densities
     * and narrowed without a kept aspect ratio), minus 35, plus 70 when not high density and 80
     * without a kept aspect ratio. Example at high density with aspect ratio kept, screen pixels
     * at face value and a 100-wide card: slot 3 = table x + 3 * 75 - 35 = table x + 190.
     */
    private float setXData(int pos) {
        float cardWidth            = Tools.getScreenPixels(CARDS_WIDTH) / 2;

        if(Tools.isMedDensity()) {
            cardWidth    += Tools.getScreenPixels(50.0F);
        }

        if(Tools.isLowDensity()) {
            cardWidth   += Tools.getScreenPixels(90.0F);
        }

        if (!Tools.keepAspectRatio()) {
            cardWidth -= Tools.getScreenPixels(20.0F);
        }

        float initX = (GROUP_TABLE.getX() + (Tools.getScreenPixels(25.0F) + cardWidth) * pos) - Tools.getScreenPixels(35.0F);

        if(!Tools.isHighDensity()) {
            initX += Tools.getScreenPixels(70.0F);
        }

        if(!Tools.keepAspectRatio()) {
            initX += Tools.getScreenPixels(80.0F);
        }

        return initX;
    }

    /**
     * Slot heights form the hand's arc: slots 0 to 7 sit at -110, -65, -40, -29, -24, -40, -63 and
     * -96 screen pixels, so the middle cards rise highest and the ends dip below the screen edge.
     */
    private float setYData(int pos) {
        float initY             = - Tools.getScreenPixels(110.0F);

        float initY2            = Tools.getScreenPixels(0.0f);

        float finalY            = 0.0F;

        switch (pos) {
            case 0:
                finalY = initY + Tools.getScreenPixels(25.0F) * pos;
                break;

            case 1:
                finalY = initY + Tools.getScreenPixels(45.0F) * pos;
                break;

            case 2:
                finalY = initY + Tools.getScreenPixels(35.0F) * pos;
                break;

            case 3:
                finalY = initY + Tools.getScreenPixels(27.0F)* pos;
                break;

            case 4:
                finalY = initY2 - Tools.getScreenPixels(24.0F) * (pos - 3);
                break;

            case 5:
                finalY = initY2 - Tools.getScreenPixels(20.0F) * (pos - 3);
                break;

            case 6:
                finalY = initY2 - Tools.getScreenPixels(21.0F) * (pos - 3);
                break;

            case 7:
                finalY = initY2 - Tools.getScreenPixels(24.0F) * (pos - 3);
                break;

            default:
                break;
        }

        return finalY;
    }

    /**
     * Double-tap entry to the shared drop logic, passing a zero origin.
     */
    protected void dragStopped(InputEvent event, float x, float y, boolean doubleClick) {
        dragStopped(event, x, y, 0.0f, 0.0f, doubleClick);
    }

    /**
     * This method receives the release event when user stops dragging a card
     * @param event the release event
     * @param x the release x
     * @param y  the release y
     * @param doubleClick boolean double click
     */
    protected void dragStopped(InputEvent event, float x, float y, float xOrig, float yOrig, boolean doubleClick) {
        if (mDisconnectedOppModal.isShowing())    // We check first if the opponent is disconnected
            return;

        // During a cut only colado drops count, and the round winner has nothing to lay.
        if (mCutProcessing && !mDoingColado)
            return;

        if (mDoingColado && mMatch.isRoundWinner(mMatch.user))
            return;

        // The card comes from the image's user object, set when the image was created.
        Image actor = (Image) event.getListenerActor();
        Card card = (Card) actor.getUserObject();

        // We check first if we have internet connection
        if(!mDoingAutomaticMove && (Tools.hasInternetConnection() || !Tools.isMultiplayer(mMatch.mode))) {
            // mDoingAutomaticMove blocks the user's drops while an automatic move is running;
            // offline multiplayer snaps the card back through the final else.
            Vector3 pos = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
            mStage.getCamera().unproject(pos);

            // Any manual drop resets the automatic-move count.
            mAutomaticMoves = 0;

            // A double tap skips all position checks: during the user's colado turn it tries a
            // colado, otherwise it discards.
            if (doubleClick) {
                // mSendingMessage holds every move back, restores the card's face and snaps the
                // hand back.
                if (mSendingMessage) {
                    mNotificationsBar.show(Tools.getString("ongoing_message"), 3.0F, false, true);
                    actor.setDrawable(new TextureRegionDrawable(card.region));
                    postOrderCards();
                } else if(mDoingColado && mMatch.isUserTurn()) {
                    // checkColado decides whether the card fits any of the opponent's games; if
                    // not, the hand just snaps back.
                    if(mMatch.checkColado(mMatch.user, card)) {
                        doColadoAction(mMatch.opponent, GROUP_OPPONENT_CARDS, actor);
                    } else {
                        postOrderCards();
                    }
                } else {
                    // Sets the user's first-discard flag that checkCut needs.
                    mMatch.userFirstDiscard = true;
                    doDiscardAction(mMatch.user, actor, true);
                }

            } else if (mDoingColado && mMatch.isUserTurn() && isOverHoleTable(actor)) {
                // During colado, dropping anywhere over the whole table tries a colado.
                if (mSendingMessage) {
                    mNotificationsBar.show(Tools.getString("ongoing_message"), 3.0F, false, true);
                    actor.setDrawable(new TextureRegionDrawable(card.region));
                    postOrderCards();
                } else {
                    if (mMatch.checkColado(mMatch.user, card)) {
                        doColadoAction(mMatch.opponent, GROUP_OPPONENT_CARDS, actor);
                    } else {
                        postOrderCards();
                    }
                }
            } else if (isOverTable(actor) && mMatch.isUserTurn()) {
                // Dropping over the left half of the table discards on the user's turn.
                if(mSendingMessage) {
                    mNotificationsBar.show(Tools.getString("ongoing_message"), 3.0F, false, true);
                    actor.setDrawable(new TextureRegionDrawable(card.region));
                    postOrderCards();
                } else  {
                    mMatch.userFirstDiscard = true;

                    doDiscardAction(mMatch.user, actor, true);
                }
            } else if (isOverCutCard(actor)) {
                // Dropping over the cut spot cuts only when checkCut allows it; otherwise the face
                // is restored and the hand snaps back.
                if (checkCut(mMatch.user, card)) {
                    if(mSendingMessage) {
                        mNotificationsBar.show(Tools.getString("ongoing_message"), 3.0F, false, true);
                        actor.setDrawable(new TextureRegionDrawable(card.region));
                        postOrderCards();
                    } else {
                        // Setting ended before doCutAction makes its last step call processCut.
                        mMatch.ended        = true;
                        mMatch.userWinner   = true;
                        doCutAction(mMatch.user, actor, true);
                    }
                } else {
                    // A refused cut shows the face again, since the card may still show the dorso
                    // region.
                    actor.setDrawable(new TextureRegionDrawable(card.region));
                    postOrderCards();
                }
            } else {
                // Dropped anywhere else, the card returns to its slot with its face shown.
                actor.setDrawable(new TextureRegionDrawable(card.region));
                postOrderCards();
            }
        } else {
            // Without a connection in multiplayer, or during an automatic move, the card just
            // returns.
            actor.setDrawable(new TextureRegionDrawable(card.region));
            postOrderCards();
        }
    }

    /**
     * Bluetooth: takes one queued message per call and processes it on the render thread. Other
     * modes send a two-command pipe that pops the next entry from queue_<email> and sets
     * new_connected_<email> to 1 with a 10-second expiry; the pop result, the first reply element,
     * is processed when non-empty.
     */
    private void doCheckGameplayMessages() {
        if(Tools.isBluetooth(mMatch.mode)) {
            LogUtil.i("doCheckGameplayMessages()");
            // One message per poll, so at most two are handled per second.
            if (!Cache.multiplayerGameplayQueue.isEmpty()){
                final String value = Cache.multiplayerGameplayQueue.poll();

                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        processMessage(value);
                    }
                });
            }
        } else {
            // Blocks further polls until the callback arrives.
            mUpdatingThread = true;

            Callback<String> callback = new Callback<String>() {
                @Override
                public void onCallback(String pCallbackValue) {
                    mUpdatingThread = false;

                    JsonReader jsonReader = new JsonReader();

                    com.badlogic.gdx.utils.JsonValue jsonObject = jsonReader.parse(pCallbackValue);

                    // Element 0 of the pipe reply is the popped queue entry.
                    final String finalValue = jsonObject.getString(0);

                    if (Tools.isValidString(finalValue)) {
                        Gdx.app.postRunnable(new Runnable() {

                            @Override
                            public void run() {
                                LogUtil.i("GOT MESSAGE IN GAMEPLAY: " + finalValue);
                                processMessage(finalValue);
                            }
                        });
                    }
                }
            };

            // Commands are sent as q[] query parameters joined by '&'.
            String pipe = "q[]=lpop/queue_" + mMatch.user.profile.emailId + "&";
            pipe += "q[]=setex/new_connected_" + mMatch.user.profile.emailId + "/10/1";
            JedisService.pipe(pipe, callback);
        }
    }

    /**
     * Online with time left, closes any disconnection notice and resets the offline count;
     * offline, shows a fixed notice while turn time remains, otherwise adds one second to
     * mDisconnectedTime per call.
     */
    private void processConnectionInformation() {
        if(Tools.hasInternetConnection()) {
            if(mRemainingTime > 0 && mDisconnectedTime > 0) {
                mNotificationsBar.close();
                mDisconnectedTime = 0;
            }
        } else {
            if(mRemainingTime > 0) {
                mNotificationsBar.fixedShow(Tools.getString("connection_lost"));
                mNotificationsBar.toFront();
            } else {
                mDisconnectedTime += 1.0;
                LogUtil.i("Disconnected time: " + mDisconnectedTime);
            }
        }
    }

    /**
     * Decodes a WebData string. Profile updates apply directly; in Redis modes, messages from
     * anyone other than the opponent are dropped; everything else is dispatched as in
     * listenMessages. Parsing errors are logged.
     */
    private void processMessage(String value) {
        try {
            WebData wData = WebData.toWebData(value);
            MessageType type = MessageType.valueOf(wData.type);
            if (MessageType.UPDATE_LOCAL_PROFILE.equals(type)) {
                Tools.updateLocalInfo(wData.value);
            } else {
                // An empty from field skips the sender check.
                if (!"".equals(wData.from) && Tools.isRedis(mMatch.mode)) {
                    String from = wData.from;
                    if (!from.equals(mMatch.opponent.profile.emailId)) {
                        LogUtil.i("Message received is not from the opponent. Ignore it.");
                        return;
                    } else {
                        LogUtil.i("Message received is from valid rival. OK.");
                    }
                }
                MessageType message = MessageType.valueOf(wData.type);
                switch (message) {
                    case ACK:
                        mLoadingModal.close();
                        break;
                    case GAME:
                        processGameMessage(wData.value, wData.data);
                        break;
                    case DISCARDED_CARD:
                    case CARDS:
                        // The full raw text is queued, as in listenMessages.
                        mLocalCardsCache.add(value);
                        LogUtil.i("Got cards in processing. Cache cards size is: " + mLocalCardsCache.size());
                        break;
                    case CARDS_OK:
                        LogUtil.i("receivedCards");
                        mWaitingCards = false;
                        break;
                    case CHAT:
                        processChatMessage(wData.value);
                        break;

                    case CONNECTION:
                        processConnectionMessage(wData.value);
                        break;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * A chat message also closes the loading modal. With chat enabled in preferences it plays a
     * sound, adds a bubble and counts an unread alert while the chat is hidden; with chat off it
     * replies with the chat_disabled_opp text.
     */
    private void processChatMessage(String message) {
        if (mLoadingModal.isShowing()) {
            mLoadingModal.close();
        }
        boolean chatOn = Gdx.app.getPreferences("PREFS_CHINCHON").getBoolean("prefs_chat", true);
        if (chatOn) {
            SoundsPlayer.getInstance().playSound("message_received");
            mChat.addOpponentRealBubble(message);
            if (!mChat.isShowing()) {
                mUnreadAlerts++;
                updateChatIcon();
            }
        } else {
            WebData json = JSONUtils.getObject(MessageType.CHAT, Tools.getString("chat_disabled_opp"));
            sendMessage(json);
        }
    }

    private void updateChatIcon() {
        ImageButton btnChat = mStage.getRoot().findActor("button_chat_icon");
        if (mUnreadAlerts > 0) {
            // Rebuilds the button style with the alert or plain up image, keeping the current
            // pressed image.
            btnChat.setStyle(new ImageButton.ImageButtonStyle(null, null, null, mChatAlertRegion, btnChat.getStyle().imageDown, null));
        } else {
            btnChat.setStyle(new ImageButton.ImageButtonStyle(null, null, null, mChatRegion, btnChat.getStyle().imageDown, null));
        }
    }

    /**
     * CONNECTED closes the disconnect dialog; DISCONNECTED marks the opponent abandoned and shows
     * a 30-second wait dialog, once. ABANDONED and ENDED_WIN penalise the opponent; ENDED_LOST
     * means the user lost. The friend messages set mAreFriends and show notices.
     */
    private void processConnectionMessage(String value) {
        ConnectionType connType = ConnectionType.valueOf(value);
        switch (connType) {
            case CONNECTED:
                oppDisconnectedDialogDismissed();
                break;
            case DISCONNECTED:
                // A second DISCONNECTED while the dialog is up is ignored, so the wait does not
                // restart.
                if (mDisconnectedOppModal.isShowing()) {
                    LogUtil.i("Disconnected modal already showing. Exit.");
                    return;
                }
                // Marked abandoned now; CONNECTED clears it unless the end-of-match modal is
                // already up.
                mMatch.opponentAbandoned = true;
                mDisconnectedOppModal.showDisconnect(Tools.getString("modal_disconnected_title"),
                        Tools.getString("modal_disconnected_body_him", mMatch.opponent.profile.getFirstName(), Integer.valueOf(30)));
                mDisconnectedOppModal.toFront();
                break;
            // ABANDONED and ENDED_WIN fall through into the ENDED_LOST handling below after
            // setting penalizeOpp.
            case ABANDONED:
            case ENDED_WIN:
                mMatch.penalizeOpp = true;
            case ENDED_LOST:
                // ENDED_LOST counts only when no disconnect modal is up and no in-game modal other
                // than end-of-round shows; otherwise it is ignored.
                if (ConnectionType.ENDED_LOST.equals(connType)) {
                    if (!mDisconnectedOppModal.isShowing() &&
                            (!mIngameModal.isShowing() || IngameModal.Type.END_OF_ROUND.equals(mIngameModal.mType))) {
                        mMatch.userAbandoned = true;
                    } else {
                        return;
                    }
                } else {
                    mMatch.opponentAbandoned = true;
                }

                // The end-of-match modal replaces an end-of-round modal but never another in-game
                // modal.
                if (mIngameModal.isShowing()) {
                    if (!IngameModal.Type.END_OF_ROUND.equals(mIngameModal.mType)) {
                        return;
                    }
                }
                showEndOfMatch();
                break;
            case REMATCH_CANCELLED:
                LogUtil.i("GOT REMATCH CANCELLED MESSAGE");
                // Bluetooth ignores rematch cancellation.
                if (!Tools.isBluetooth(mMatch.mode)) {
                    mRematchCancelled = true;
                }
                break;
            case FRIEND_REQUEST:
                // An incoming request also hides the add-friend button on this side.
                mAreFriends = true;
                showFriendRequest();
                break;
            case FRIEND_ACCEPTED:
                mAreFriends = true;
                mNotificationsBar.show(Tools.getString("friend_request_accepted", mMatch.opponent.profile.getFirstName()), 3, false, true);
                break;
            case FRIEND_DENIED:
                mAreFriends = true;
                mNotificationsBar.show(Tools.getString("friend_request_denied", mMatch.opponent.profile.getFirstName()), 3, false, true);
                break;
        }
    }

    /**
     * Accept adds the friend on the server, shows a notice on the render thread and replies
     * FRIEND_ACCEPTED; Reject replies FRIEND_DENIED.
     */
    private void showFriendRequest() {
        mGenericModal.positiveCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                mGenericModal.close();

                // The notice is posted with postRunnable because the callback may not run on the
                // render thread.
                JedisService.addFriend(mMatch.user.profile.emailId, mMatch.opponent.profile.emailId, new Callback<Object>() {
                    @Override
                    public void onCallback(Object pCallbackValue) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                mNotificationsBar.show(Tools.getString("friend_added", mMatch.opponent.profile.getFirstName()), 3, false, true);
                            }
                        });
                    }
                });

                WebData data = JSONUtils.getObject(MessageType.CONNECTION, ConnectionType.FRIEND_ACCEPTED.toString());
                sendMessage(data);
            }
        };

        // Either answer tells the opponent, which shows them the accepted or denied notice.
        mGenericModal.negativeCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                mGenericModal.close();

                WebData data = JSONUtils.getObject(MessageType.CONNECTION, ConnectionType.FRIEND_DENIED.toString());
                sendMessage(data);
            }
        };

        mGenericModal.closeCallback = null;
        mGenericModal.show(Tools.getString("modal_request_friend_title"),
            Tools.getString("modal_request_friend_body", mMatch.opponent.profile.getFirstName()),
            Tools.getString("ok"), Tools.getString("reject"));
    }

    /**
     * The opponent stayed away for the whole wait: the user wins, the opponent is penalised, and
     * ENDED_LOST is sent so the other side records its own loss.
     */
    protected void disconnectedTimeIsOver() {
        mDisconnectedOppModal.close();
        mMatch.opponentAbandoned= true;
        LogUtil.i("Opponent never came back. You won.");
        WebData json = JSONUtils.getObject(MessageType.CONNECTION, ConnectionType.ENDED_LOST.toString());
        sendMessage(json);
        mMatch.penalizeOpp = true;
        showEndOfMatch();
    }

    /**
     * The opponent came back: the abandonment is undone unless the end-of-match modal is already
     * showing, and the wait dialog's progress is cancelled before it closes.
     */
    private void oppDisconnectedDialogDismissed() {
        LogUtil.i("****** oppDisconnectedDialogDismissed ******");
        if (mIngameModal.isEndOfMatch()) {
            LogUtil.i("****** end of match dialog is showing. Avoid opponentAbandoned=true");
        } else {
            mMatch.opponentAbandoned = false;
        }
        mDisconnectedOppModal.cancelProgressAction();
        mDisconnectedOppModal.close();
    }

    /**
     * Routes an opponent move. It closes the loading modal and any fixed connection notice, parses
     * the card from data (null when missing or malformed), then passes picks straight to
     * doPlayOpponent, while discard, cut and colado first re-lay the opponent's hand without that
     * card.
     */
    private void processGameMessage(String val, String data) {
        if (mLoadingModal.isShowing()) {
            mLoadingModal.close();
        }
        // Any move from the opponent shows that the connection works, so a fixed connection notice
        // is closed.
        if (mNotificationsBar.isFixed()) {
            mUserDisconnected = false;
            mNotificationsBar.close();
        }
        ChinchonAction action = ChinchonAction.valueOf(val);
        // Pile picks carry no card data, so the card is null for them.
        Card card = getCardFromString(data);
        LogUtil.i("processGameMessage(): card is: " + card);
        switch (action) {
            case PICK_FROM_DECK:
                doPlayOpponent(action, card, null);
                break;
            case PICK_FROM_DISCARD:
                doPlayOpponent(action, null, null);
                mDiscardCardImage.setVisible(false);
                break;
            case COLADO:
            case DISCARD:
            case END_ROUND:
                // The opponent's hand closes its gap before the card animates away.
                postOrderOppCards(card);
                doPlayOpponent(action, null, card);
                break;
        }
    }

    /**
     * Sends nothing for null data or to a bot. Stamps from with the user's email, then sends over
     * Bluetooth, or through shot userSend when online, with type, value, data and an optional
     * player field. Offline Redis sends are dropped; exceptions are logged.
     */
    protected void sendMessage(WebData webData) {
        try {
            // Bots are local, so every send to them is skipped.
            if (webData != null && !mMatch.opponent.bot) {
                LogUtil.i("Sending message: " + webData.toString() + " to " + mMatch.opponent.profile.emailId);
                // from is stamped here, and the receiver's processMessage compares it with the
                // opponent email.
                webData.from = mMatch.user.profile.emailId;
                switch (mMatch.connectionMode) {
                    case BLUETOOTH:
                        Long val = ScreenManager.getBluetooth().sendMessage(webData.toString());
                        LogUtil.i("Message sent result: " + val);
                        break;

                    case REDIS:
                        // Without a connection the message is not queued or retried.
                        if (Tools.hasInternetConnection()) {
                            JsonObject js = Json.object();
                            js.set("type", webData.type);
                            js.set("value", webData.value);
                            js.set("data", webData.data);
                            if (Tools.isValidString(webData.player)) {
                            	js.set("player", webData.player);
                            }
                            // Only these fields are forwarded; from is not part of the shot
                            // payload.
                            JedisService.shot.userSend(mMatch.opponent.profile.emailId, js);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Starts a networked deal: hides the timers, sets the waiting flags, shows the dealing modal
     * and starts the 30-second timer. The non-host deals both hands and the pile card and sends
     * three messages; the host only waits for them.
     */
    private void dealMultiplayerCards() {
        LogUtil.i("dealMultiplayerCards()");
        // Timers stay hidden until doDeal's updateAvatars shows them.
        turnOffTimers();
        mWaitingCards = true;
        mUpdatingDealing = true;
        mLoadingModal.show(Tools.getString("dealing"));
        startDealingTimer();
        // The non-host deals, so both sides use one shuffle.
        if (!mMatch.iAmHost) {
            LogUtil.i("User is NOT HOST");
            LogUtil.i("User is dealing...");
            Deck.getInstance().dealCards(mMatch);

            WebData objectUserCards = getJsonObjectCards(mMatch.user.cards);
            final WebData objectOpponentCards = getJsonObjectCards(mMatch.opponent.cards);
            // Player labels are from the receiver's view: this side's hand is the receiver's
            // opponent, and the other hand is the receiver's user.
            objectUserCards.player = "opponent";
            objectOpponentCards.player = "user";
            // The pile card is sent as SUIT_RANK in a DISCARDED_CARD message.
            mDiscardCard = Deck.getInstance().getRandomCard();
            mMatch.discardCard = mDiscardCard;
            final WebData objectDiscarded = JSONUtils.getObjectData(MessageType.DISCARDED_CARD, mDiscardCard.getSuit() + "_" + mDiscardCard.getRank());

            // Bluetooth sends are spaced 0.5 seconds apart using mStage actions; shot sends all
            // three at once.
            if (Tools.isBluetooth(mMatch.mode)) {
                LogUtil.i("SENDING CARDS!!!!!");
                try {
                    sendMessage(objectUserCards);
                    Action runOne = Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(objectOpponentCards);
                        }
                    });
                    Action runTwo = Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(objectDiscarded);
                        }
                    });

                    mStage.addAction(Actions.sequence(
                        Actions.delay(0.5f),
                        runOne,
                        Actions.delay(0.5f),
                        runTwo));
                } catch (Exception e) {
                }
            } else {
                LogUtil.i("SENDING CARDS through shot");
                sendMessage(objectUserCards);
                sendMessage(objectOpponentCards);
                sendMessage(objectDiscarded);
            }
            // Sending the cards buys 5 more seconds on the dealing timer.
            mRemainingDealingTime += 5;
        } else {
            LogUtil.i("User is HOST");
            LogUtil.i("User is NOT dealing.");
        }
    }

    /**
     * Ticks every second, starting now: at 0 it calls dealingTimeIsOver and keeps decrementing. A
     * cancelled rematch stops it and shows that dialog instead.
     */
    private void startDealingTimer() {
        mMatchCoulntStart = false;
        mRemainingDealingTime = 30;
        mDealingTimer = new Timer();
        Timer.Task timerTask = new Timer.Task() {
            @Override
            public void run() {
                LogUtil.i("mRemainingDealingTime: " + mRemainingDealingTime);
                if (mRematchCancelled) {
                    showRematchCancelled();
                    mDealingTimer.stop();
                } else {
                    if (mRemainingDealingTime == 0) {
                        dealingTimeIsOver();
                    }
                    mRemainingDealingTime--;
                }
            }
        };

        // scheduleTask(task, 0, 1): no initial delay, repeating every second.
        mDealingTimer.scheduleTask(timerTask, 0, 1);
    }

    /**
     * Shows a dialog that cannot be closed, whose only button leaves the screen.
     */
    protected void showRematchCancelled() {
        mLoadingModal.close();
        mGenericModal.positiveCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                closeScreen();
            }
        };
        mGenericModal.disableClose();
        mGenericModal.negativeCallback = null;
        mGenericModal.show(Tools.getString("modal_rematch_title"),
            Tools.getString("modal_rematch_body", mMatch.opponent.profile.getFirstName()),
            Tools.getString("ok").toUpperCase(), null);
    }

    /**
     * Ends a stalled deal unless another modal is up: with a connection the opponent is blamed,
     * without one the user; then the end-of-match modal shows. The loading modal closes either
     * way.
     */
    protected void dealingTimeIsOver() {
        LogUtil.i("dealingTimeIsOver()");
        mDealingTimer.stop();
        if (mNotificationsBar.isShowing()) {
            mNotificationsBar.close();
        }
        // Other modals take precedence; the loading modal is still closed.
        if (!mGenericModal.isShowing() && !mDisconnectedOppModal.isShowing() && !mIngameModal.isShowing()) {
            mMatchCoulntStart = true;
            if (mRematchCancelled) {
                mLoadingModal.close();
                showRematchCancelled();
            } else {
                mIngameModal.toFront();
                // Being online puts the blame on the opponent for the failed deal.
                if (Tools.hasInternetConnection()) {
                    mLoadingModal.close();
                    mMatch.userAbandoned = false;
                    mMatch.opponentAbandoned = true;
                } else {
                    mMatch.userAbandoned = true;
                    mMatch.opponentAbandoned = false;
                }
                mLoadingModal.close();
                showEndOfMatch();
            }
        } else {
            LogUtil.i("Modals are showing. Ignore dealing time over.");
            mLoadingModal.close();
        }
    }
    
    /**
     * Builds a CARDS message whose value is a bracketed, comma-separated list of SUIT_RANK
     * entries, for example "[S1_R1,S2_R2]".
     */
    public WebData getJsonObjectCards (List<Card> cards) {
        String cardsStr = "[";
        for (Card card: cards) {
            cardsStr += card.getSuit() + "_" + card.getRank() + ",";
        }
        // The last character removed is the trailing comma before the closing bracket is appended.
        cardsStr = cardsStr.substring(0, cardsStr.length()-1);
        cardsStr += "]";
        WebData object = new WebData();
        object.value = cardsStr;
        object.type = MessageType.CARDS.toString();
        return object;
    }

    /**
     * Polls every half second, skipping a tick while a previous request is still running.
     */
    private void checkGameplayMessages(float delta) {
        if (deltaSum >= 0.5f) {
            if (!mUpdatingThread) {
                doCheckGameplayMessages();
            }
            deltaSum = 0;
        } else {
            deltaSum += delta;
        }
    }

    /**
     * Every half second while dealing: the host waits until three card messages are cached and the
     * non-host until CARDS_OK arrives; then processMultiplayerCards finishes the deal.
     */
    private void checkDealingCards(float delta) {
        if (mUpdatingDealing) {
            if (deltaSumDealing >= 0.5f && !mUpdatingThread) {
                deltaSumDealing = 0;
                if (mMatch.iAmHost) {
                    LogUtil.i("Listening to opponent's cards. Cards size is: " + mLocalCardsCache.size());
                    // Fewer than three means the two hands and the pile card have not all arrived.
                    if (mLocalCardsCache.size() < 3) {
                        LogUtil.i("mLocalCardsCache size is: " + mLocalCardsCache.size());
                        return;
                    }
                } else {
                    // The non-host already knows all cards and only waits for the host's CARDS_OK.
                    if (mWaitingCards) {
                        return;
                    }
                }
                processMultiplayerCards();
            } else {
                deltaSumDealing += delta;
            }
        }
    }

    /**
     * Host side: adds 5 seconds to the timer, applies the cached hands and pile card, clears the
     * cache and replies CARDS_OK. Both sides then remove the dealt and pile cards from their deck
     * copy, stop the dealing timer and call doDeal. An exception marks the match as unable to
     * start.
     */
    private void processMultiplayerCards() {
        LogUtil.i("processMultiplayerCards");
        try {
            if (mMatch.iAmHost) {
                mRemainingDealingTime += 5;
                for (String value : mLocalCardsCache) {
                    com.badlogic.gdx.utils.JsonValue jsonValue = new JsonReader().parse(value);
                    // Each raw message is parsed twice: as WebData for its type and as a JsonValue
                    // for its fields.
                    WebData wData = WebData.toWebData(value);
                    MessageType message = MessageType.valueOf(wData.type);
                    if (MessageType.CARDS.equals(message)) {
                        processGameCards(jsonValue);
                    } else if (MessageType.DISCARDED_CARD.equals(message)) {
                        mDiscardCard = getCardFromString(jsonValue.getString("data"));
                        mMatch.discardCard = mDiscardCard;
                    }
                }
                mLocalCardsCache.clear();
                
                // Together with the two CARDS messages, this batch count brings a complete first
                // deal to 3.
                mCountDeals++;
                if (mCountDeals == 3) {
                    mWaitingCards = false;
                    LogUtil.i("Waiting: " + mWaitingCards);
                }

                LogUtil.i("Got cards!!");
                // CARDS_OK releases the non-host's checkDealingCards wait.
                WebData object = JSONUtils.getObject(MessageType.CARDS_OK, "");
                sendMessage(object);
            } else {
                LogUtil.i("OK received!");
            }
            // The deck copy must drop the dealt cards, so later random draws never repeat a card
            // in play.
            Deck.getInstance().removeCards(mMatch.user, mMatch.opponent);
            Deck.getInstance().cards.remove(mDiscardCard);
            LogUtil.i("Deck size is now: " + Deck.getInstance().cards.size());

            LogUtil.i("Deck is now: " + Deck.getInstance().cards);

            LogUtil.i("Dealing ended.");
            // Dealing ends here: the polling flag, the timer and the loading modal are cleared
            // before doDeal.
            mUpdatingDealing = false;
            mMatchCoulntStart = false;
            mDealingTimer.stop();
            mLoadingModal.close();
            doDeal();
        } catch (Exception e) {
            LogUtil.e(e);
            // A failure leaves the deal waiting and marks the match so resumeGame does nothing.
            mMatchCoulntStart = true;
        }
    }

    /**
     * Parses SUIT_RANK into the deck's matching card; missing parts or unknown names return null.
     */
    private Card getCardFromString(String val) {
        Card card = null;
        try {
            LogUtil.i("getCardFromString(): "+val);
            String[] values = val.split("_");
            card = Deck.getInstance().findCard(CardSuit.valueOf(values[0]), CardRank.valueOf(values[1]), mMatch);
        } catch (Exception e) {
        }
        return card;
    }

    private void processGameCards(com.badlogic.gdx.utils.JsonValue jsonValue) throws Exception {
        com.badlogic.gdx.utils.JsonValue array = jsonValue.get("value");
        ArrayList<Card> cards = parseArrayCards(array.toString());
        // "user" in the player field means the receiver's own hand.
        if ("user".equals(jsonValue.getString("player"))) {
            mMatch.user.cards = cards;
        } else {
            mMatch.opponent.cards = cards;
        }
        mCountDeals++;
        if (mCountDeals == 3) {
            mWaitingCards = false;
            LogUtil.i("Waiting: " + mWaitingCards);
        }
    }

    // Turns a list of SUIT_RANK entries into the matching deck cards
    private ArrayList<Card> parseArrayCards(String arrayCards) {
        // Strips brackets, a "value:" prefix and quotes, then splits on commas and underscores; an
        // unknown suit or rank throws, so processMultiplayerCards fails.
        String s = (arrayCards).replace("[", "").replace("]", "").replace("value:", "").replace("\"", "").trim();
        LogUtil.i("parseArrayCards: " + s);
        String[] cards = s.split(",");
        ArrayList<Card> cardsFinal = new ArrayList<Card>();
        for (String card : cards) {
            String[] values = card.split("_");
            Card card2 = Deck.getInstance().findCard(CardSuit.valueOf(values[0]), CardRank.valueOf(values[1]), mMatch);
            cardsFinal.add(card2);
        }

        return cardsFinal;
    }

	@Override
	public void processNewScreen() {

	}

	/**
	 * Per frame: clear the screen, act mStage unless a blocking modal shows, act the HUD stage,
	 * draw both, enlarge a shrunk chat on Back, run the multiplayer polls, resize the timer bar
	 * and call processTimer once per accumulated second.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Skipping act() freezes every card animation and delayed step on mStage, so sequences
		// like doFinalProcessCut resume when the modal closes.
		if (!mDisconnectedOppModal.isShowing() && !mIngameModal.isShowing()) {
			mStage.act(delta);
		}

		// The HUD stage always acts, so its modals keep animating and responding.
		mHUDStage.act(delta);

		mStage.draw();
		mHUDStage.draw();

		// Back while the chat is shrunk enlarges it and drops the keyboard focus.
		if (ScreenManager.getPlatformUtils().isKeyBackPressed()) {
			if (mChat.isShrinked()) {
				mChat.enlargeChat();
				mStage.setKeyboardFocus(null);
			}
		}

		// Bluetooth polls its queue; other network modes only watch the shot connection here,
		// since their messages arrive through listenMessages.
		if (Tools.isMultiplayer(mMatch.mode)) {
			checkOpponentInPlaying(delta);

			checkDealingCards(delta);

			if (Tools.isBluetooth(mMatch.mode)) {
				checkGameplayMessages(delta);
			} else {
				checkConnection(delta);
			}
		}

		// Runs every frame, so the bar follows mRemainingTime as soon as it changes.
		updateTimerBars();

		// The sum resets to 0 rather than dropping by 1, so each tick waits a little over one
		// second.
		if (deltaSumTimer >= 1) {
			deltaSumTimer = 0;
			processTimer();
		} else {
			deltaSumTimer += delta;
		}
	}

	/**
	 * Until the opponent's presence is settled (outside Bluetooth), it checks mOpponentPlaying
	 * every 0.1 seconds and starts the deal when it is set; every second it counts up, and at 20
	 * seconds the opponent is treated as having abandoned.
	 */
	private void checkOpponentInPlaying(float delta) {
		if (!mProcessedOpponentPlaying
				&& !Tools.isBluetooth(mMatch.mode)) {

			// Fast check: starting the deal also settles presence, so this whole method stops
			// running.
			if (deltaSumPlayingOne >= 0.1f) {

				if (mOpponentPlaying) {
					dealMultiplayerCards();
					mProcessedOpponentPlaying = true;
				}

				deltaSumPlayingOne = 0;
			} else {
				deltaSumPlayingOne += delta;
			}
			// Goes off after 20 seconds waiting.
			if (deltaSumPlaying >= 1) {
				// Slow counter, one tick per accumulated second.
				deltaSumPlaying = 0;

				timoutOppArrival++;

				LogUtil.i("Waiting for opponent in playing time: "
						+ timoutOppArrival);

				// Twenty seconds with no opponent ends the match in the user's favour.
				if (timoutOppArrival == 20) {

					mProcessedOpponentPlaying = true;

					mMatch.userAbandoned = false;
					mMatch.opponentAbandoned = true;

					mLoadingModal.close();
					showEndOfMatch();
				}

			} else {
				deltaSumPlaying += delta;
			}
		}
	}

	/**
	 * Every half second while turn time remains, it shows a fixed connection_lost notice when shot
	 * is disconnected and closes that exact notice once shot reconnects.
	 */
	private void checkConnection(float delta) {
		if (deltaSumLatency >= .5f) {

			deltaSumLatency = 0;

			if (mRemainingTime > 0) {

				if (!JedisService.isShotConnected()) {
					mNotificationsBar.fixedShow(Tools
							.getString("connection_lost"));
				} else {

					if (mNotificationsBar.isShowing()) {
						// Only a notice with exactly the connection_lost text is closed, so other
						// notices stay.
						boolean isNotibarDisconnected = mNotificationsBar.getText().equals(Tools
								.getString("connection_lost"));

						if (isNotibarDisconnected) {
							mNotificationsBar.close();
						}
					}

				}
			}

		} else {
			deltaSumLatency += delta;
		}
	}

	/**
	 * Outside Android, calls Tools.updateLatency every 4 seconds using deltaSumLatency.
	 */
	private void updateLatency(float delta) {
		if (!Tools.isAndroid()) {

			if (deltaSumLatency >= 4) {
				Tools.updateLatency();

				deltaSumLatency = 0;
			} else {
				deltaSumLatency += delta;
			}
		}
	}

	/**
	 * Sizes the active player's bar as remaining / 20 (or / 5 during colado) and colours it green,
	 * yellow below 10 (3 in colado) or red below 5 (2 in colado). Example: 8 seconds left gives
	 * 40% width in yellow.
	 */
	private void updateTimerBars() {

		if (!mDisconnectedOppModal.isShowing()
				&& Tools.isMultiplayer(mMatch.mode) && mIngameModal.isShowing()) {
		}

		// The float cast avoids integer division; negative times skip the update below.
		float percentageTime = (float) mRemainingTime
				/ 20.0f;

		if (mDoingColado) {

			percentageTime = (float) mRemainingTime
					/ 5.0f;
		}

		if (mRemainingTime >= 0) {

			Color color = null;

			if ((mRemainingTime < 5 && !mDoingColado)
					|| (mRemainingTime < 2 && mDoingColado)) {
				color = RED_COLOR;
			} else if ((mRemainingTime < 10 && !mDoingColado)
					|| (mRemainingTime < 3 && mDoingColado)) {
				color = YELLOW_COLOR;
			} else {
				color = GREEN_COLOR;
			}

			// The first two seconds of a colado window (5 and 4) show a full bar.
			if (mDoingColado
					&& (5 == mRemainingTime || 4 == mRemainingTime)) {
				percentageTime = 1;
			}
			// The first two seconds of a turn (20 and 19) also show a full bar.
			if (20 == mRemainingTime
					|| 19 == mRemainingTime) {
				percentageTime = 1;
			}

			RectActor currentBar;

			if (mMatch.isUserTurn()) {
				currentBar = mTimerBarUser;
			} else {
				currentBar = mTimerBarOpponent;
			}

			// Width is a fraction of the bar's initial width, so repeated updates never compound.
			currentBar.setWidth(currentBar.getInitialWidth() * percentageTime);
			currentBar.setColor(color);
		}
	}
	
	/**
	 * Stops the result jingles. Tournament matches that count and were not won wait for the
	 * tournament update in closeTourny; every other case closes through closeAndShowAds.
	 */
	protected void closeScreen() {
		stopEffects();

		switch (mMatch.mode) {
		case TOURNAMENT:
			// Short matches and wins skip the wait.
			if (!mMatch.isMatchTooShort() && !mMatch.checkIfUserWon()) {
				closeTourny();
			} else {
				LogUtil.i("closeAndShowAds()");
				LogUtil.i("checkIfUserWon(): " + mMatch.checkIfUserWon());
				closeAndShowAds();
			}
			break;
		default:
			closeAndShowAds();
			break;
		}

	}

	/**
	 * Closes the modals. If the user's app version is newer than the opponent's (off desktop), it
	 * leaves at once; otherwise a background thread waits up to 15 one-second sleeps for
	 * mMatch.acknoledged, then leaves on the render thread.
	 */
	private void closeTourny() {
		LogUtil.i("closeTourny()");

		mIngameModal.close();
		mGenericModal.close();

		if (mMatch.user.profile.version > mMatch.opponent.profile.version
				&& !Tools.isDesktop()) {
			LogUtil.i("mMatch.user.profile.version > mMatch.opponent.profile.version, CLOSING TOURNAMENT...");
			closeAndShowAds();
		} else {

			// The loading modal covers the wait.
			mLoadingModal.show(Tools.getString("updating_tourny"));

			Thread t = new Thread() {
				@Override
				public void run() {

					LogUtil.i("CLOSING TOURNAMENT...");

					int t = 0;

					// Waits at most about 15 seconds, then leaves even without the
					// acknowledgement.
					while (!mMatch.acknoledged
							&& t < 15) {
						try {
							Thread.sleep(1000);
							t++;
							LogUtil.i("T = " + t);
						} catch (Exception e) {
						}
					}

					LogUtil.i("ACKNOLEDGED IN GAMEPLAY!!!");

					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							closeAndShowAds();
						}
					});
				}
			};

			t.start();
		}
	}

	/**
	 * Sets the presence tags back to Online only, then leaves now or after an interstitial ad.
	 */
	private void closeAndShowAds() {
		LogUtil.i("closeAndShowAds()");

		// Leaving the match drops the Playing tag.
		if (JedisService.isShotAvailable()) {
			JedisService.shot.tagSet(Tag.Online);
		}

		if (!Tools.showAds()) {
			popScreen();
		} else {
			// When an interstitial is shown, this method does not pop the screen; resume() pops it
			// when resumeFromInterAd is set.
			boolean showAd = ScreenManager.getInstance().showInterAds();

			LogUtil.i("show inter Ads: " + showAd);

			// No interstitial shown: pop now instead of waiting for resume.
			if (!showAd) {
				ScreenManager.getInstance().resumeFromInterAd = false;
				popScreen();
			}
		}
	}

	/**
	 * FROM_LOBBY decides between a fresh lobby screen and the previous screen on the stack.
	 */
	public void popScreen() {
		if (FROM_LOBBY) {
			ScreenManager.getInstance().changeScreen(new MultiplayerLobbyScreen(false));
		} else {
			ScreenManager.getInstance().popScreen();
		}
	}

	/**
	 * Stops the match win and match lose jingles, loaded through the asset manager.
	 */
	protected void stopEffects() {
		SoundsPlayer.getInstance()
				.stopSound(
						((Sound) AssetsHandler.getInstance().assetManager.get(
								"sfx/match_win.mp3", Sound.class)));

		SoundsPlayer.getInstance()
				.stopSound(
						((Sound) AssetsHandler.getInstance().assetManager.get(
								"sfx/match_lose.mp3", Sound.class)));
	}

	// INPUT PROCESSOR METHODS
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	/**
	 * Back closes the top-most item in this order: the Facebook panels inside the profile modals,
	 * the chat, the profile modals, the generic modal, and otherwise opens the exit dialog. It is
	 * ignored while an in-game modal shows or cards are dealing, and Back always reports as
	 * handled.
	 */
	@Override
	public boolean keyUp(int keycode) {

		boolean processed = false;

		if (keycode == Keys.BACK) {
			processed = true;
			if (!mIngameModal.isShowing()) {

				if (mUserInfoModal != null && mUserInfoModal.isFbShowing()) {
					mUserInfoModal.closeFb();
				} else if (mOpponentInfoModal != null
						&& mOpponentInfoModal.isFbShowing()) {
					mOpponentInfoModal.closeFb();
				} else {

					// Back does nothing during a deal, so the exchange cannot be interrupted.
					if (!mWaitingCards) {
						if (mChat.isShowing()) {
							mChat.hide();
						} else if (mUserInfoModal.isShowing()) {
							mUserInfoModal.close();
						} else if (mUserMapInfoModal.isShowing()) {
							mUserMapInfoModal.close();
						} else if (mOpponentInfoModal.isShowing()) {
							mOpponentInfoModal.close();
						} else if (mGenericModal.isShowing()) {
							mGenericModal.setBodyBold();
							mGenericModal.close();
						} else {
							showExitDialog();
						}
					}
				}
			}
		}

		return processed;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {

		// Input goes to the HUD stage first, then mStage, then this screen's key handling; this
		// also starts the music, shows ads, sets the Online and Playing tags and starts the
		// message listener.
		ScreenManager.getHandler().loadInterstitial();

		Gdx.input.setInputProcessor(new InputMultiplexer(mHUDStage, mStage,
				this));

		SoundsPlayer.getInstance().initGameplayMusic();
		SoundsPlayer.getInstance().playGameplayMusic();
		ScreenManager.getHandler().showAds(mWithAds);

		if (JedisService.isShotAvailable()) {
			JedisService.shot.tagSet(Tag.Online, Tag.Playing);
		}

		listenMessages();

		super.show();
	}

	@Override
	public void hide() {
		// Leaving the screen hides ads, switches to menu music and leaves the Playing tag list.
		ScreenManager.getHandler().showAds(false);
		SoundsPlayer.getInstance().pauseGameplayMusic();
		SoundsPlayer.getInstance().playMenuMusic();

		if (JedisService.isShotAvailable()) {
			JedisService.shot.tagListLeave(Tag.Playing);
		}
	}

	@Override
	public void pause() {
		LogUtil.i("pause gamplay");

		// Only mobile platforms react to pause.
		if (!Tools.isDesktop() && !Tools.isHtml5()) {
			mPausedTime = System.currentTimeMillis();
			pauseGame();
		}
	}

	/**
	 * Clears the presence tags, then acts by mode. Multiplayer counts Redis pauses; outside a
	 * deal, a finished match sends a rematch cancellation (not on iOS or in tournaments), while a
	 * live match records an abandonment that resumeGame reverses. Single-player applies the level
	 * loss during a cut, or saves the game otherwise.
	 */
	private void pauseGame() {
		ScreenManager.getHandler().showAds(false);
		// tagSet with no tags removes every presence tag while paused.
		if (JedisService.isShotAvailable()) {
			JedisService.shot.tagSet();
		}

		switch (mMatch.mode) {
		case MULTIPLAYER:
		case TOURNAMENT:
			// Only Redis pauses count towards checkDisconnectedMessage's limits.
			if (Tools.isRedis(mMatch.mode)) {
				mTimesPaused++;
			}
			// A pause during the deal sends nothing, so the exchange is not disturbed.
			if (mWaitingCards) {
				LogUtil.i("Dealing process is on. Dont send disconnected message.");
			} else {

				LogUtil.i("mMatch.isMatchOver(): " + mMatch.isMatchOver());
				LogUtil.i("mIngameModal.isShowing(): "
						+ mIngameModal.isShowing());

				// After the match or during a modal, pausing only cancels the rematch.
				if (mMatch.isMatchOver() || mIngameModal.isShowing()) {
					LogUtil.i("Match is over. Don't send disconnected message.");

					if (!Tools.isIOS() && !Tools.isTournament(mMatch.mode)) {
						WebData json = JSONUtils.getObject(
								MessageType.CONNECTION,
								ConnectionType.REMATCH_CANCELLED.toString());
						sendMessage(json);
						LogUtil.i("Cancelled Rematch sent.");
					}
				} else {
					// The abandonment is recorded now; resumeGame undoes it when the user comes
					// back.
					mAbandonApplied = true;
					if (Mode.MULTIPLAYER.equals(mMatch.mode)) {
						updateData(mMatch.user, false);
					} else if (Mode.TOURNAMENT.equals(mMatch.mode)) {
						updateDataForTourny(false);
					}
				}
			}

			break;
		case SINGLEPLAYER:

			// After a single-player match, pause does nothing unless a cut is still being
			// processed.
			if (mMatch.isMatchOver() || mIngameModal.isEndOfMatch() || mMatch.userAbandoned || mMatch.ended) {
				if (!mCutProcessing) {
					LogUtil.i("MATCH is over. Don't do anything on Pause");
					return;
				}
			}

			// A cut under way cannot be saved, so the loss is applied to the profile instead;
			// HTML5 always takes this path.
			if (mCutProcessing || Tools.isHtml5()) {

				LogUtil.i("Updating single data info ON PAUSE...");

				// At level 1 nothing is removed; otherwise if the loss would take the level to 0
				// or below, one more level is added to the loss.
				mLostLevels = MapUtils.getLostLevels(mMatch.currentLevel);

				if (mMatch.user.profile.singleLevel == 1) {
					mLostLevels = 0;
				}

				int diff = mMatch.user.profile.singleLevel - mLostLevels;

				if (diff <= 0) {
					mLostLevels++;
				}

				LogUtil.i("Lost levels: " + mLostLevels);

				mMatch.user.profile.singleTotalPlayed++;

				// Example: level 5 with 2 lost levels drops to 3; resumeGame adds the 2 back.
				mMatch.user.profile.singleLevel -= mLostLevels;

				mMatch.user.profile.saveLocal();

				LogUtil.i("Local profile updated with abandoned data. Single played: "
						+ mMatch.user.profile.singleTotalPlayed
						+ ", Level: "
						+ mMatch.user.profile.singleLevel);
			} else {
				doSaveGame();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Applies (restore false) or reverses (restore true) an abandonment in regular multiplayer:
	 * the counters move by one, and the points move by the winner-points value, clamped at 0 and
	 * mirrored into ranking_regular. It is skipped for short matches, Bluetooth and opponents on
	 * profile version 40 or below.
	 */
	private void updateData(User pUser, boolean restore) {
		if (!mMatch.isMatchTooShort() && !Tools.isBluetooth(mMatch.mode)
				&& mMatch.opponent.profile.version > 40
				&& Mode.MULTIPLAYER.equals(mMatch.mode)) {

			LogUtil.remark("updateData");
			int pts;
			// Restoring decrements the counters and gives the points back.
			if (restore) {
				pUser.profile.multiplayerAbandoned--;
				pUser.profile.multiplayerTotalPlayed--;
				pts = RankingUtils.getWinnerPoints(mMatch);
				pUser.profile.multiplayerPts += pts;
			} else {
				pUser.profile.multiplayerAbandoned++;
				pUser.profile.multiplayerTotalPlayed++;
				pts = RankingUtils.getWinnerPoints(mMatch) * -1;
				pUser.profile.multiplayerPts += pts;
			}

			// A total below zero is clamped to 0, and the ranking then changes by 0.
			if (pUser.profile.multiplayerPts < 0) {
				pUser.profile.multiplayerPts = 0;
				pts = 0;
			}

			// The same point change goes to the server ranking, before both profile copies are
			// saved.
			JedisService.zincrby("ranking_regular",
					(int) pts, pUser.profile.emailId,
					null);

			pUser.profile.saveLocal();

			pUser.profile.saveInRedis();

			LogUtil.i("multiplayerAbandoned: " + pUser.profile.multiplayerAbandoned);
			LogUtil.i("multiplayerTotalPlayed: " + pUser.profile.multiplayerTotalPlayed);
		}
	}

	/**
	 * Sets or removes the PREFS_UPDATE_PUBLIC_TOURNY preference, under the same length and version
	 * checks as updateData.
	 */
	private void updateDataForTourny(boolean restore) {

		 if (!mMatch.isMatchTooShort()
				 && mMatch.opponent.profile.version > 40
				 && Mode.TOURNAMENT.equals(mMatch.mode)) {

			 if (restore) {
				 Tools.removePreference(Constants.PREFS_UPDATE_PUBLIC_TOURNY);
			 } else {
				 Tools.setPreferenceBool(Constants.PREFS_UPDATE_PUBLIC_TOURNY, true);
			}
		}
	}

	@Override
	public void resume() {
		LogUtil.i("resume gamplay");
		// Returning from an interstitial ad closes the screen; otherwise, on mobile, the chat is
		// enlarged and resumeGame runs.
		if (ScreenManager.getInstance().resumeFromInterAd) {
			ScreenManager.getInstance().resumeFromInterAd = false;
			LogUtil.i("POPPING SCREEN in resume");
			popScreen();
		} else if (!Tools.isDesktop() && !Tools.isHtml5()) {

			if (mChat.isShrinked()) {
				mChat.enlargeChat();
			}

			resumeGame();
		}
	}

	/**
	 * Restores ads and presence tags, then acts by mode. Multiplayer undoes the pause-time
	 * abandonment and subtracts the time spent away from the turn timer; single-player gives back
	 * the levels taken during a cut. It does nothing when the match could not start or is over.
	 */
	private void resumeGame() {
		if (mMatchCoulntStart) {
			LogUtil.i("Match couldnt start. Exit resume game.");
		} else {
			ScreenManager.getHandler().showAds(mWithAds);

			if (mMatch.isMatchOver()) {
				LogUtil.i("MATCH is over. Don't do anything on Resume");
				return;
			}

			if (JedisService.isShotAvailable()) {
				JedisService.shot.tagSet(Tag.Online, Tag.Playing);
			}

			switch (mMatch.mode) {
			case MULTIPLAYER:
			case TOURNAMENT:

				// The abandonment recorded by pauseGame is reversed exactly once.
				if (mAbandonApplied && Mode.MULTIPLAYER.equals(mMatch.mode)) {
					updateData(mMatch.user, true);
				} else if (mAbandonApplied && Mode.TOURNAMENT.equals(mMatch.mode)) {
					updateDataForTourny(true);
				}
				mAbandonApplied = false;

				// A bot opponent does not wait, so time away does not count against the user.
				if (!mMatch.opponent.bot) {
					long resumed = System.currentTimeMillis();
					// The millisecond difference is cast to int and then divided, truncating to
					// whole seconds.
					int diff = (int) (resumed - mPausedTime) / 1000;

					LogUtil.i("TIME OFF SCREEN: " + diff);
					mRemainingTime -= diff;
					LogUtil.i("mRemainingTime: " + mRemainingTime);

					// Example: 12 seconds left and 15 seconds away gives -3, which becomes 0 and
					// an automatic move; -5 or less ends the match as the user's abandonment.
					if (mRemainingTime < 0) {
						// Up to 5 seconds late still gets the automatic move; later counts as abandoned.
						if (mRemainingTime > -5) {
							mRemainingTime = 0;
							doAutomaticMove();

						} else {
							mMatch.userAbandoned = true;
							mNotificationsBar.close();
							mResuming = false;
							showEndOfMatch();
						}
					}
				}

				break;
			case SINGLEPLAYER:
				if (mMatch.isMatchOver() || mIngameModal.isEndOfMatch() || mMatch.ended) {
					if (!mCutProcessing) {
						return;
					}
				}

				// Undoes pauseGame's single-player level loss for the same conditions.
				if (mCutProcessing || Tools.isHtml5()) {
					LogUtil.i("Updating single data info...");

					mMatch.user.profile.singleTotalPlayed--;
					mMatch.user.profile.singleLevel += mLostLevels;

					mMatch.user.profile.saveLocal();

					LogUtil.i("Local profile recovered. Single played: "
							+ mMatch.user.profile.singleTotalPlayed
							+ ", levels recovered: " + mLostLevels);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Tells the opponent this side is back, which closes their disconnect dialog.
	 */
	private void sendReconnectMessage() {
		WebData json = JSONUtils.getObject(MessageType.CONNECTION,
				ConnectionType.CONNECTED.toString());
		sendMessage(json);
	}

	/**
	 * The 4th pause shows a warning after 3 seconds; the 5th sends ABANDONED and ends the match as
	 * the user's loss, with reachedDisconnectedMax set.
	 */
	private void checkDisconnectedMessage() {

		LogUtil.i("checkDisconnectedMessage, times paused:" + mTimesPaused);

		 if(mTimesPaused == 4){

			 LogUtil.i("About to show waring");

			 // The warning is posted to the render thread from the timer task.
			 Timer.schedule(new Timer.Task() {
			 @Override
			 public void run() {

			 LogUtil.i("WARINING MESSAGE");

			 Gdx.app.postRunnable(new Runnable() {
			 @Override
			 public void run() {
			 mNotificationsBar.toFront();
			 mNotificationsBar.show(Tools.getString("match_over_warning"), false, true);
			 }
			 });
			 }
			 }, 3);

		 } else if(mTimesPaused == 5){

		WebData json = JSONUtils.getObject(MessageType.CONNECTION,
				ConnectionType.ABANDONED.toString());
		sendMessage(json);

		mMatch.userAbandoned = true;
		mMatch.opponentAbandoned = false;
		mMatch.reachedDisconnectedMax = true;

		showEndOfMatch();
		 }
	}

	@Override
	public void dispose() {
		// Disposes both stages, which the screen created and owns.
		mStage.dispose();
		mHUDStage.dispose();
	}

	@Override
	public void showFriendRequest(Profile profile) {

	}

	@Override
	public void cancelFriendRequest(Profile profile) {

	}
}
