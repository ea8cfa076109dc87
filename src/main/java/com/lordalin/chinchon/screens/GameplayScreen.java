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

/**
 * Gameplay screen: builds the table, the HUD buttons, the player and
 * opponent panels and their modals.
 */
public class GameplayScreen extends BaseScreen implements InputProcessor {

	private SingleTouchStage mHUDStage;

	private static float CARDS_WIDTH;
	private static float CARDS_HEIGHT;


	//GROUPS
	private Group GROUP_TABLE, GROUP_CARDS, GROUP_CHAT, GROUP_OPPONENT_CARDS;
	private Group GROUP_HUD;

	public static boolean isPlayingMulti;
	public static String opponentsEmail;

	private boolean mAreFriends;
	private int mAutomaticMoves;
	private boolean mCutProcessing;
	private boolean mFriendRequestSent;
	private int mUnreadAlerts;
	private boolean mFirstTime;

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
	private boolean mOrderdByStraights;
	private Image mOpponentFrameImage;
	private Preferences mPrefs;
	private GameState mGameState;
	public Queue<String> mLocalCardsCache;
	private Match mMatch;
	private UserInfoModal mOpponentInfoModal;
	private Label mUserPointsLabel;
	private Label mOpponentPointsLabel;
	private Image mCutImage;
	private Rectangle mCutRect;
	private Rectangle mTableRect;
	private Rectangle mHoleTableRect;
	private ImageButton mDeck;
	private float mDiscardCardPosX;
	private float mDiscardCardPosY;
	private GenericModal mGenericModal;
	private IngameModal mIngameModal;
	private WaitingModal mDisconnectedOppModal;
	private DenounceModal mDenounceModal;

	private LoadingModal mLoadingModal;

	private Order mOrder;
	private TextureAtlas.AtlasRegion mDorsoRegion;
	private Group mExtraBoxGroup;
	private RectActor mAdActor;

	private NotificationsBar mNotificationsBar;

	private Chat mChat;

	public GameplayScreen(User pUser, User pOpponent, Mode pMode,
						  boolean pIamHost, MapLevel pCurrentLevel, TournamentData pTournament, boolean withEights, boolean withColado, boolean withJoker) {
		stage = mStage;

		ScreenManager.getInstance().loadAds();
		ScreenManager.getInstance().resumeFromInterAd = false;

		if (Tools.isMultiplayer(pMode)) {
			isPlayingMulti = true;
			opponentsEmail = pOpponent.profile.emailId;
		} else {
			isPlayingMulti = false;
			opponentsEmail = "";
		}

		mFirstTime = true;

		mHUDStage = new SingleTouchStage(Tools.getViewport());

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

		baseUserOne.setPosition(mStage.getWidth()/2 - baseUserOne.getWidth(), 0);
		baseUserTwo.setPosition(baseUserOne.getRight(), 0);

		/************* ---- USER ---- **************/

		Image avatarUser =  new Image(Tools.getAvatarRegion(pUser.profile));
		Image baseUserInfo = new Image(AssetsHandler.getInstance().findRegion("base_user_info"));
		baseUserInfo.setPosition(0, Tools.getBaseY());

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

		mUserFrameImage.setColor(new Color(1,1,1,0));
		mUserFrameImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!mCutProcessing) {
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
		avatarOpponent.setSize(Tools.getScreenPixels(230 - 40), Tools.getScreenPixels(230 - 40));
		avatarOpponent.setName("avatarOpponentImage");
		Image baseInfoOpp = new Image(AssetsHandler.getInstance().findRegion("base_opp_info"));
		baseInfoOpp.setPosition(mStage.getWidth() - baseInfoOpp.getWidth(),
				mStage.getHeight() - baseInfoOpp.getHeight());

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

		Deck.getInstance().loadDeck();
		CARDS_WIDTH = Deck.getInstance().cards.get(0).region.getRegionWidth();
		CARDS_HEIGHT = Deck.getInstance().cards.get(0).region.getRegionHeight();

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

		loadConfigurationIcons();

		mCutImage = new Image(AssetsHandler.getInstance().findRegion("cut_card"));
		mCutImage.setName("cut_card");
		mCutImage.setPosition(
				GROUP_TABLE.getWidth() - mCutImage.getWidth() - Tools.getScreenPixels(120)
				, GROUP_TABLE.getHeight()/2 - mCutImage.getHeight()/2);
		float minus = Tools.getScreenPixels(20);
		mCutRect = new Rectangle(
				GROUP_TABLE.getX() + mCutImage.getX() + minus
				, GROUP_TABLE.getY() + mCutImage.getY() + 2*minus
				, mCutImage.getWidth() - 4 * minus
				, mCutImage.getHeight() - 2 * minus);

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
		groupMessage.setColor(1, 1, 1, 0);
		GROUP_TABLE.addActor(groupMessage);
		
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
			presentGroup.addAction(Actions.repeat(7, seq));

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

		mStage.addActor(GROUP_OPPONENT_CARDS);
		mStage.addActor(GROUP_HUD);
		mStage.addActor(GROUP_CARDS);
		mStage.addActor(GROUP_CHAT);

		mDiscardCardPosX = mDeck.getX() + mDeck.getWidth() + Tools.getScreenPixels(70);
		mDiscardCardPosY = GROUP_TABLE.getHeight()/2 - CARDS_HEIGHT*0.67f/2;

		mGenericModal = new GenericModal(mStage);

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

				prefs.putBoolean("prefs_denounced" + mMatch.opponent.profile.emailId, true);
				prefs.flush();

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

		if (Tools.isMultiplayer(mMatch.mode)) {
			checkIfUsersAreFriends();
		}

		mNotificationsBar = new NotificationsBar(mStage);

		mChat = new Chat(mStage, GROUP_CHAT, mMatch, mNotificationsBar);

		listenMessages();
	}

}
