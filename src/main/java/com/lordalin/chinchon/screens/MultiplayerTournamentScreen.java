/*
 * Shows the player's tournament record and pairs them with an opponent for the next match through
 * a shared waiting list per round. The constructor builds the widgets and starts loading the
 * record, and both show() and the play button route through checkTournyResult, which first records
 * any pending loss. A play click pops the head of the round's list and either challenges that
 * player or pushes entries back. render() polls once a second for incoming messages and, while
 * mChecking is set, pops the list again. Incoming REQUEST, START, CONFIRM and CANCEL messages
 * drive a handshake whose state lives in mCancelled, mCancelInitiatior and mFutureOpponent, ending
 * in startGameplay.
 */
package com.lordalin.chinchon.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.lordalin.chinchon.enums.ConnectionMode;
import com.lordalin.chinchon.enums.GameStatus;
import com.lordalin.chinchon.enums.MessageType;
import com.lordalin.chinchon.enums.Mode;
import com.lordalin.chinchon.enums.TournamentRound;
import com.lordalin.chinchon.model.CPU;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.TournamentData;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.model.WebData;
import com.lordalin.chinchon.screens.modals.GenericModal;
import com.lordalin.chinchon.screens.modals.LoadingModal;
import com.lordalin.chinchon.screens.modals.NotificationsBar;
import com.lordalin.chinchon.screens.modals.WaitingModal;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Cache;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.Constants;
import com.lordalin.chinchon.utils.JSONUtils;
import com.lordalin.chinchon.utils.LocalCache;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.RankingUtils;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.SoundsPlayer;
import com.lordalin.chinchon.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Also registered as an InputProcessor behind the stage so BACK presses reach keyUp; the other
 * input methods return false and let events pass.
 */
public class MultiplayerTournamentScreen extends BaseScreen implements InputProcessor {

	/**
	 * Stage built on the shared viewport; the constructor exposes it through the inherited stage
	 * field.
	 */
	private Stage mStage = new Stage(Tools.getViewport());
	private Profile mProfile;
	private TextButton mPlayButton;
	/**
	 * Player's record, loaded asynchronously by updateTournament; it stays null until that reply
	 * arrives, which is why doPlayClick and the list helpers check it first.
	 */
	protected TournamentData mTournament;
	private Label mLabelChampionDyn;
	private Label mLabelSubchampDyn;
	private Label mLabelPlayedDyn;
	protected ArrayList<User> mUsers;
	private Label mLabelStatus;
	private LoadingModal mLoadingModal;
	private NotificationsBar mNotificationsBar;
	private GenericModal mGenericModal;
	private WaitingModal mWaitingModal;
	/**
	 * Set when the pending match is called off, by this player, by a timeout or by a CANCEL_GAME
	 * message; closeWaitingAndSendCancel only acts while it is true, and startGameplay aborts on
	 * it.
	 */
	private boolean mCancelled;
	/**
	 * True only when this player cancelled, so a CANCEL_GAME goes to the chosen opponent; after a
	 * timeout it stays false and nothing is sent.
	 */
	private boolean mCancelInitiatior;
	/**
	 * Profile of the player being challenged or answered; cleared after a cancel is sent, on
	 * show(), and when a cancelled start is dropped.
	 */
	private Profile mFutureOpponent;
	/**
	 * Raised while startGameplay prepares the match and lowered once the gameplay screen is
	 * pushed, or on resume.
	 */
	protected boolean mStartingMatch;
	/**
	 * Emails popped once and pushed back because they are already in the draw; popping the same
	 * email a second time ends that search.
	 */
	private Array<String> mRejectedOpponents;
	protected Calendar mCalendar;
	private boolean mAdding;
	private boolean mChecking;
	/**
	 * Seconds gathered since the last poll; render compares it with DELTA_TIME.
	 */
	private float deltaSum;
	/**
	 * Poll interval in seconds. At 60 frames per second delta is about 0.0167, so deltaSum reaches
	 * 1 after about 60 frames and the next frame polls and resets it.
	 */
	private final static long DELTA_TIME = 1;

	public MultiplayerTournamentScreen() {
		this.stage = mStage;
		mProfile = Profile.getProfile();

		Tools.addMenuBackground(mStage);

		Group header = Tools.addHeader(mStage, Tools.getString("tournaments"));
		mRejectedOpponents = new Array<String>();

		BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
		Label.LabelStyle lblStyle = new Label.LabelStyle(bmpFont, Color.WHITE);
		//Main box
		Image mainBox = new Image(AssetsHandler.getInstance().findRegion("t_box_main"));
		// Centred horizontally, with its top 80 scaled pixels below the header.
		Group mainBoxGroup = new Group();
		mainBoxGroup.setPosition(mStage.getWidth() / 2 - mainBox.getWidth()/2, 
				header.getY() - mainBox.getHeight() - Tools.getScreenPixels(80));

		//Draw Button
		ImageButton btnDraw = new ImageButton(
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("t_button_draw")), 
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("t_button_draw_over")));
		// Opens the draw screen with the current record, whatever state its load has reached.
		btnDraw.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();

				//call draw screen
				ScreenManager.getInstance().pushScreen(
						new MultiplayerDrawScreen(mTournament));
			}
		});
		btnDraw.setPosition(Tools.getScreenPixels(76), mainBox.getHeight()/2 - btnDraw.getHeight()/2);

		//Play Button
		TextButton.TextButtonStyle styleTourny = new TextButton.TextButtonStyle();
		styleTourny.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("t_button_play"));
		styleTourny.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("t_button_play_over"));
		styleTourny.font = bmpFont;
		styleTourny.fontColor = Color.WHITE;
		styleTourny.disabledFontColor = Color.GRAY;

		mPlayButton = new TextButton(Tools.getString("play").toUpperCase(), styleTourny);
		mPlayButton.padBottom(Tools.getScreenPixels(15));
		mPlayButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();

				// Goes through checkTournyResult(false), so a pending loss is recorded before
				// matchmaking starts.
				checkTournyResult(false);
			}
		});
		// Right-aligned inside the main box with a 56 scaled pixel margin and centred vertically.
		mPlayButton.setPosition(mainBox.getWidth() - mPlayButton.getWidth() - Tools.getScreenPixels(56), 
				mainBox.getHeight()/2 - mPlayButton.getHeight()/2);

		mainBoxGroup.addActor(mainBox);
		mainBoxGroup.addActor(btnDraw);
		mainBoxGroup.addActor(mPlayButton);

		mStage.addActor(mainBoxGroup);

		Image boxOne = new Image(AssetsHandler.getInstance().findRegion("t_box-1"));
		Image boxTwo = new Image(AssetsHandler.getInstance().findRegion("t_box-2"));
		Image boxThree = new Image(AssetsHandler.getInstance().findRegion("t_box-3"));

		//Champion
		Group boxTwoGroup = new Group();
		boxTwoGroup.addActor(boxTwo);

		// Champion box centred below the main box; the subchampion and played boxes are positioned
		// from it.
		boxTwoGroup.setPosition(mStage.getWidth()/2 - boxTwo.getWidth()/2, 
				mainBoxGroup.getY() - boxTwo.getHeight() - Tools.getScreenPixels(40));

		Image cupGold = new Image(AssetsHandler.getInstance().findRegion("champion"));
		cupGold.setPosition(boxTwo.getWidth()/2 - cupGold.getWidth()/2, 
				boxTwo.getHeight()/2-cupGold.getHeight()/2 - Tools.getScreenPixels(30));
		boxTwoGroup.addActor(cupGold);

		Label labelChamp = new Label(Tools.getString("champion"), lblStyle);
		labelChamp.setWrap(true);
		labelChamp.setFontScale(1.1f);
		labelChamp.setAlignment(Align.top | Align.center, Align.center);
		labelChamp.setBounds(0, -Tools.getScreenPixels(20), boxTwo.getWidth(), boxTwo.getHeight());
		boxTwoGroup.addActor(labelChamp);

		mLabelChampionDyn = new Label("-", lblStyle);
		mLabelChampionDyn.setWrap(true);
		mLabelChampionDyn.setFontScale(1.1f);
		mLabelChampionDyn.setAlignment(Align.bottom | Align.center, Align.center);
		mLabelChampionDyn.setBounds(Tools.getScreenPixels(4), Tools.getScreenPixels(20), boxOne.getWidth(), boxOne.getHeight());
		boxTwoGroup.addActor(mLabelChampionDyn);

		//Subchampion
		Group boxOneGroup = new Group();
		boxOneGroup.addActor(boxOne);
		// Subchampion box sits to the left of the champion box, 35 scaled pixels apart and 20
		// lower.
		boxOneGroup.setPosition(boxTwoGroup.getX() - boxOne.getWidth() - Tools.getScreenPixels(35), 
				boxTwoGroup.getY() - Tools.getScreenPixels(20));
		Image cupSilver = new Image(AssetsHandler.getInstance().findRegion("subchampion"));
		cupSilver.setPosition(boxOne.getWidth()/2 - cupSilver.getWidth()/2, 
				boxOne.getHeight()/2 - cupSilver.getHeight()/2 - Tools.getScreenPixels(30));
		boxOneGroup.addActor(cupSilver);

		Label labelSubchamp = new Label(Tools.getString("subchampion"), lblStyle);
		labelSubchamp.setWrap(true);
		labelSubchamp.setFontScale(1.1f);
		labelSubchamp.setAlignment(Align.top | Align.center, Align.center);
		labelSubchamp.setBounds(Tools.getScreenPixels(15), -Tools.getScreenPixels(40), boxOne.getWidth(), boxOne.getHeight());
		// Label does not apply its own rotation when drawing, so the text is tilted by wrapping it
		// in a Group, which transforms its children by default.
		Group gSub = new Group();
		gSub.setRotation(3f);
		gSub.addActor(labelSubchamp);
		boxOneGroup.addActor(gSub);

		mLabelSubchampDyn = new Label("-", lblStyle);
		mLabelSubchampDyn.setWrap(true);
		mLabelSubchampDyn.setFontScale(1.1f);
		mLabelSubchampDyn.setAlignment(Align.bottom | Align.center, Align.center);
		mLabelSubchampDyn.setBounds(Tools.getScreenPixels(10), Tools.getScreenPixels(15), boxOne.getWidth(), boxOne.getHeight());
		Group gSubDyn = new Group();
		gSubDyn.setRotation(3f);
		gSubDyn.addActor(mLabelSubchampDyn);
		boxOneGroup.addActor(gSubDyn);

		//Played
		Group boxThreeGroup = new Group();
		boxThreeGroup.addActor(boxThree);
		// Played box goes to the right of the champion box, at the subchampion box's height.
		boxThreeGroup.setPosition(boxTwoGroup.getX() + boxThree.getWidth() + Tools.getScreenPixels(35), 
				boxOneGroup.getY());

		Label labelPlayed = new Label(Tools.getString("played"), lblStyle);
		labelPlayed.setWrap(true);
		labelPlayed.setFontScale(1.1f);
		labelPlayed.setAlignment(Align.top | Align.center, Align.center);
		labelPlayed.setBounds(Tools.getScreenPixels(-10), -Tools.getScreenPixels(20), boxThree.getWidth(), boxThree.getHeight());
		Group gPlayed = new Group();
		gPlayed.setRotation(-3);
		gPlayed.addActor(labelPlayed);
		boxThreeGroup.addActor(gPlayed);

		BitmapFont bmpFont54 = AssetsHandler.getInstance().findBitmapFont("burbank_bold_54");
		Label.LabelStyle lblStyle54 = new Label.LabelStyle(bmpFont54, Color.WHITE);
		// Played count uses the larger 54 font, centred in its box.
		mLabelPlayedDyn = new Label("-", lblStyle54);
		mLabelPlayedDyn.setWrap(true);
		mLabelPlayedDyn.setFontScale(1.4f);
		mLabelPlayedDyn.setAlignment(Align.center);
		mLabelPlayedDyn.setBounds(Tools.getScreenPixels(-5), Tools.getScreenPixels(-30), boxThree.getWidth(), boxThree.getHeight());
		Group gPlayedDyn = new Group();
		gPlayedDyn.setRotation(-3);
		gPlayedDyn.addActor(mLabelPlayedDyn);
		boxThreeGroup.addActor(gPlayedDyn);

		mStage.addActor(boxOneGroup);
		mStage.addActor(boxTwoGroup);
		mStage.addActor(boxThreeGroup);

		//Ranking Button
		TextButton.TextButtonStyle styleMap = new TextButton.TextButtonStyle();
		styleMap.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_blue"));
		styleMap.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_blue_over"));
		styleMap.disabled = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_grey"));
		styleMap.font = bmpFont;

		TextButton rankingButton = new TextButton(Tools.getString("rankings").toUpperCase(), styleMap);
		rankingButton.padBottom(Tools.getScreenPixels(15));
		rankingButton.getLabel().setFontScale(1.4f);
		rankingButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();
				ScreenManager.getInstance().pushScreen(new MultiplayerTournamentRankingScreen()); 
			}
		});
		// Transform must be on for setScale to affect drawing; the position then uses the scaled
		// size, so at 0.7 a button of width w is centred by subtracting 0.35 w from the middle.
		rankingButton.setTransform(true);
		rankingButton.setScale(.7f);
		rankingButton.setPosition(mStage.getWidth()/2 - rankingButton.getWidth() * rankingButton.getScaleX()/2, 
				boxThreeGroup.getY() - rankingButton.getHeight() * rankingButton.getScaleY() - Tools.getScreenPixels(50));
		mStage.addActor(rankingButton);

		// Shows the current round name over the main box.
		mLabelStatus = new Label("-", lblStyle);
		mLabelStatus.setWrap(true);
		mLabelStatus.setFontScale(1.3f);
		mLabelStatus.setAlignment(Align.center);
		mLabelStatus.setBounds(Tools.getScreenPixels(-35), Tools.getScreenPixels(15), mainBox.getWidth(), mainBox.getHeight());
		mainBoxGroup.addActor(mLabelStatus);
		// The label covers the whole main box and is added after both buttons, so it would
		// otherwise be hit first and take the touches meant for draw and play.
		mLabelStatus.setTouchable(Touchable.disabled);

		Tools.addBackButton(mStage);

		mLoadingModal = new LoadingModal(mStage);
		mNotificationsBar = new NotificationsBar(mStage);

		mGenericModal = new GenericModal(mStage);
		mWaitingModal = new WaitingModal(mStage);
		// Closing the waiting modal cancels as the initiator, so a chosen opponent gets
		// CANCEL_GAME. Play stays disabled until the lrem reply returns, so a new search cannot
		// start while this player may still be in the list.
		mWaitingModal.closeCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {
				LogUtil.i("CLOSE WAITING MODAL");
				mCancelled = true;
				mCancelInitiatior = true;
				closeWaitingAndSendCancel();
				updatePlayButton(true);
				leaveWaitingList(new Callback<Boolean>() {
					@Override
					public void onCallback(Boolean pCallbackValue) {
						updatePlayButton(false);
					}
				});
			}
		};
		// Timeout cancels without the initiator flag, so no CANCEL_GAME is sent, then leaves the
		// list with play disabled until the reply.
		mWaitingModal.completeCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {
				LogUtil.i("TIME IS OVER FOR WAITING");
				ScreenManager.getPlatformUtils().trackEvent("TOURNAMENT", "Time Expired", "Round: " + mTournament.currentRound);
				//TODO: show that time expired.
				mCancelled = true;
				mWaitingModal.close();
				updatePlayButton(true);
				leaveWaitingList(new Callback<Boolean>() {
					@Override
					public void onCallback(Boolean pCallbackValue) {
						updatePlayButton(false);
					}
				});
			}
		};

		// Starts the async load; the labels fill in once the record arrives.
		updateTournament();

		// Clears the Cache result flags.
		Cache.CHAMPION = false;
		Cache.LOST = false;
		Cache.WON = false;
	}

	/**
	 * Delegates to clickedPlay; both play routes in checkTournyResult and updateTournyResult end
	 * here.
	 */
	private void playClickAction() {
		clickedPlay();
	}

	/**
	 * A record whose round is CHAMPION is reset to NO_START with an empty draw and saved, so a
	 * finished tournament starts over, and doPlayClick runs only after the save replies. Any other
	 * round, or a null record, goes straight to doPlayClick.
	 */
	private void clickedPlay() {

		if (mTournament != null && TournamentRound.CHAMPION.equals(mTournament.currentRound)) {
			//reset Tournament
			mLoadingModal.show(Tools.getString("loading"));

			mTournament.currentRound = TournamentRound.NO_START;
			if (mTournament.draw != null) {
				mTournament.draw.clear();
			}

			JedisService.saveTournament(mTournament, Tools.getTournamentString() + mProfile.emailId, new Callback<Boolean>() {
				@Override
				public void onCallback(Boolean pCallbackValue) {
					LogUtil.i("Tournament needs to be reset. User was champion: " + pCallbackValue);

					mLoadingModal.close(); //Safety net.
					updateTournyInfo();
					doPlayClick();
				}
			});
		} else {
			doPlayClick();
		}
	}

	/**
	 * Does nothing unless mCancelled is set. CANCEL_GAME goes out only if this side cancelled and
	 * an opponent was chosen; clearing mFutureOpponent afterwards keeps a repeated call from
	 * sending it twice.
	 */
	protected void closeWaitingAndSendCancel() {
		if (mCancelled) {
			mWaitingModal.close();
			mWaitingModal.cancelProgressAction();
			LogUtil.i("mFutureOpponent: " + mFutureOpponent);
			if (mCancelInitiatior && mFutureOpponent != null) {
				sendMessage(mFutureOpponent, GameStatus.CANCEL_GAME);
				mFutureOpponent = null;
			}
		}
	}

	/**
	 * Starts a search: clears the cancel flags, shows the waiting modal and pops the head of the
	 * current round's list, whose key is the waiting string, "_" and the round. Does nothing until
	 * the record has loaded.
	 */
	protected void doPlayClick() {

		if (mTournament != null) {
			mCancelInitiatior = false;
			mCancelled = false;
			// false enables the modal's cancel button.
			updateCancelButton(false);
			mWaitingModal.showTourny(Tools.getString("waiting_players"));

			JedisService.lpop(Tools.getTournamentWaitingString() + "_" + mTournament.getCurrentRound(), new Callback<String>() {
				@Override
				public void onCallback(String pEmailId) {
					LogUtil.i("LPOP emailId: " + pEmailId);
					// An invalid pop result means nobody was waiting; the else branch queues this
					// player instead.
					if (Tools.isValidString(pEmailId)) {
						LogUtil.i("Found user to play! : " + pEmailId);
						//Found someone to play.
						JedisService.getProfile(pEmailId, new Callback<String>() {
							@Override
							public void onCallback(String pCallbackValue) {
								LogUtil.i("Profile : " + pCallbackValue);
								mFutureOpponent = Profile.toProfile(pCallbackValue);
								// An opponent already in the draw, or a profile that fails to
								// parse, is not challenged. Example: pop b, already in the draw,
								// rejected list empty: b is pushed back and mChecking is set, so
								// next second doCheck pops again; if b comes out again, this
								// player and b both go back and the rejected list is cleared.
								if ((mTournament.draw != null && mTournament.draw.contains(pEmailId, false)) || mFutureOpponent == null) {
									//This needs to check if pEmailId has already played my opponent
									LogUtil.i("already played with this player.");
									if (mRejectedOpponents.contains(pEmailId, false)) {
										LogUtil.i("ALREADY DEFIED THIS PLAYER. ADD MYSELF TO QUEUE");
										mAdding = true;
										// Cancel stays disabled until the push replies, so the
										// modal cannot be closed while this player's entry is
										// still being added.
										updateCancelButton(true);
										addToWaitingList(mProfile.emailId, new Callback<Boolean>() {
											@Override
											public void onCallback(Boolean pCallbackValue) {
												mAdding = false;
												updateCancelButton(false);
											}
										});

										LogUtil.i("ALSO ADD " + pEmailId + " to queue. q");
										addToWaitingList(pEmailId, null);
										// Cleared so a later search starts with no rejections.
										mRejectedOpponents.clear();
									} else {
										LogUtil.i("Adding opponent to rejected list. Doing cycle again.");
										mRejectedOpponents.add(pEmailId);
										mAdding = true;
										updateCancelButton(true);
										addToWaitingList(pEmailId, new Callback<Boolean>() {
											@Override
											public void onCallback(Boolean pCallbackValue) {
												mAdding = false;
												updateCancelButton(false);
												// Hands the retry to doCheck, which render calls
												// once a second.
												mChecking = true;
											}
										});
									}
								} else {
									LogUtil.i("NEVER PLAYED WITH THIS USER IN TOURNY: " + pEmailId);
									//Defy the user. ask to play
									mWaitingModal.setText(Tools.getString("defying_spec_player", mFutureOpponent.getFirstName()));
									// The challenged player answers with START_GAME, handled in
									// processMessage.
									sendMessage(mFutureOpponent, GameStatus.REQUEST_GAME);
								}
							}
						});
					} else {
						LogUtil.i("ADD MYSELF TO QUEUE");
						//didnt find anyone. Add me to queue.
						mAdding = true;
						updateCancelButton(true);
						// Pushed to the tail while searches pop from the head, so waiting players
						// are taken in the order they joined.
						addToWaitingList(mProfile.emailId, new Callback<Boolean>() {
							@Override
							public void onCallback(Boolean pCallbackValue) {
								mAdding = false;
								updateCancelButton(false);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Retry step polled from render each second while mChecking is set. Unlike doPlayClick it
	 * checks the draw before fetching a profile and also handles popping this player's own entry.
	 * Each branch that pushes this player or sends a challenge clears mChecking, while pushing
	 * back a first-time rejection keeps it set for another pop.
	 */
	public void doCheck() {
		if (mChecking) {
			Callback<String> callback = new Callback<String>() {
				@Override
				public void onCallback(String pEmailId) {
					LogUtil.i("LPOP emailId: " + pEmailId);
					if (Tools.isValidString(pEmailId)) {
						LogUtil.i("Found user to play! : " + pEmailId);
						//Found someone to play.
						if (mProfile.emailId.equals(pEmailId)) {
							//You cant play against yourself.
							LogUtil.i("USER was YOU! You cant play against you.");
							LogUtil.i("ADD MYSELF TO QUEUE again");
							updateCancelButton(true);
							addToWaitingList(mProfile.emailId, new Callback<Boolean>() {
								@Override
								public void onCallback(Boolean pCallbackValue) {
									updateCancelButton(false);
								}
							});
							mChecking = false;
						} else if (mTournament.draw != null && mTournament.draw.contains(pEmailId, false)) {
							//This needs to check if pEmailId has already played my opponent
							LogUtil.i("already played with this player.");
							if (mRejectedOpponents.contains(pEmailId, false)) {
								LogUtil.i("ALREADY DEFIED THIS PLAYER. ADD MYSELF TO QUEUE");
								updateCancelButton(true);
								addToWaitingList(mProfile.emailId, new Callback<Boolean>() {
									@Override
									public void onCallback(Boolean pCallbackValue) {
										updateCancelButton(false);
									}
								});

								LogUtil.i("ALSO ADD " + pEmailId + " to queue. q");
								addToWaitingList(pEmailId, null);
								mRejectedOpponents.clear();
								mChecking = false;
							} else {
								LogUtil.i("Adding opponent to rejected list. Doing cycle again.");
								mRejectedOpponents.add(pEmailId);
								updateCancelButton(true);
								addToWaitingList(pEmailId, new Callback<Boolean>() {
									@Override
									public void onCallback(Boolean pCallbackValue) {
										updateCancelButton(false);
									}
								});
							}
						} else {
							LogUtil.i("NEVER PLAYED WITH THIS USER IN TOURNY: " + pEmailId);
							//Defy the user. ask to play
							JedisService.getProfile(pEmailId, new Callback<String>() {
								@Override
								public void onCallback(String pCallbackValue) {
									mFutureOpponent = Profile.toProfile(pCallbackValue);
									mWaitingModal.setText(Tools.getString("defying_spec_player", mFutureOpponent.getFirstName()));
									sendMessage(mFutureOpponent, GameStatus.REQUEST_GAME);
									// Cleared only once the profile reply has arrived and the
									// challenge is sent.
									mChecking = false;

								}
							});
						}
					} else {
						LogUtil.i("ADD MYSELF TO QUEUE");
						//didnt find anyone. Add me to queue.
						updateCancelButton(true);
						addToWaitingList(mProfile.emailId, new Callback<Boolean>() {
							@Override
							public void onCallback(Boolean pCallbackValue) {
								updateCancelButton(false);
							}
						});
						mChecking = false;

					}
				}
			};

			// The callback is built first and used only once a record exists.
			if (mTournament != null) {
				JedisService.lpop(Tools.getTournamentWaitingString() + "_" + mTournament.getCurrentRound(), callback);
			}
		}
	}

	/**
	 * The touchable flag is switched with the disabled state so the added ClickListener receives
	 * no clicks while disabled.
	 */
	protected void updatePlayButton(boolean disabled) {
		LogUtil.i("updatePlayButton, disabled " + disabled);
		mPlayButton.setDisabled(disabled);
		if (disabled)
			mPlayButton.setTouchable(Touchable.disabled);
		else
			mPlayButton.setTouchable(Touchable.enabled);
	}


	/**
	 * true disables the waiting modal's cancel button, false enables it; keyUp reads the same
	 * state through isCancelDisabled.
	 */
	protected void updateCancelButton(boolean disabled) {
		mWaitingModal.updateCancelButton(disabled);
	}

	/**
	 * Loads the record under the tournament string plus email. If none exists, a NO_START record
	 * is created and saved first; either way updateTournyInfo fills the labels and closes the
	 * loading modal.
	 */
	private void updateTournament() {
		LogUtil.i("updateTournament()");
		mLoadingModal.show(Tools.getString("loading"));
		final String key = Tools.getTournamentString() + mProfile.emailId;
		LogUtil.i("Key: " + key);
		JedisService.getTournament(key, new Callback<TournamentData>() {
			@Override
			public void onCallback(TournamentData pTournamentData) {
				if (pTournamentData != null) {
					mTournament = pTournamentData;
					updateTournyInfo();
				} else {
					//Create a Tournament Data.
					mTournament = new TournamentData();
					mTournament.currentRound = TournamentRound.NO_START;

					JedisService.saveTournament(mTournament, key, new Callback<Boolean>() {
						@Override
						public void onCallback(Boolean pCallbackValue) {
							LogUtil.i("Tournament structure didnt exist for user. Created one: " + pCallbackValue);
							updateTournyInfo();
						}
					});
				}
			}
		});
	}

	protected void updateTournyInfo() {
		// Status text comes from the lowercased round name, so ROUND_32 looks up "round_32".
		// Requires a loaded record.
		mLabelStatus.setText(Tools.getString(mTournament.currentRound.toString().toLowerCase()));
		mLabelPlayedDyn.setText(mTournament.played + "");
		// Finals count goes to the subchampion box and wins to the champion box.
		mLabelSubchampDyn.setText(mTournament.finals + "");
		mLabelChampionDyn.setText(mTournament.wins + "");
		mLoadingModal.close();
	}

	@Override
	public void show() {
		LogUtil.i("SHOW()");
		// Stage comes first in the multiplexer so widgets get input before keyUp here.
		Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));
		super.show();
		// Drops any opponent left over from before the screen was hidden.
		mFutureOpponent = null;

		checkTournyResult(true);
	}

	/**
	 * A set PREFS_UPDATE_PUBLIC_TOURNY preference marks a loss that is not yet recorded. It is
	 * recorded first, and then the same choice between the end-of-round dialog (checkEnd) and a
	 * play click is made.
	 */
	private void checkTournyResult(boolean checkEnd) {
		boolean update = Tools.getPreferenceBool(Constants.PREFS_UPDATE_PUBLIC_TOURNY, false);
		if (update) {
			//"Update tournament." 
			updateTournyResult(checkEnd);
		} else {
			if (checkEnd) {
				//Check tournament.
				checkEndOfTournament();
			} else {
				//CLICK PLAY
				// Click play is done but - Check result before CLICK PLAY
				playClickAction();
			}
		}
	}

	/**
	 * Calls RankingUtils.updateTournyLost with the record and profile. On the reply it sets
	 * LocalCache.LOST so checkEndOfTournament shows the lost dialog, and removes the preference so
	 * this runs once per loss.
	 */
	public void updateTournyResult(final boolean checkEnd) {
		LogUtil.remark("UPDATING TOURNY INFO TO LOSER");
		mLoadingModal.show(Tools.getString("loading"));
		RankingUtils.updateTournyLost(null, mTournament, mProfile, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				// postRunnable moves the modal and follow-up work onto the render thread, where
				// scene2d actors must be changed.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						mLoadingModal.close();
						//show end dialog.
						LocalCache.LOST = true;
						Tools.removePreference(Constants.PREFS_UPDATE_PUBLIC_TOURNY);
						if(checkEnd) {
							//Check tournament.
							checkEndOfTournament();
						} else {
							//CLICK PLAY
							playClickAction();
						}
					}
				});
			}
		});
	}

	/**
	 * Both modal buttons share one callback that closes the dialog and reloads the record. WON
	 * with CHAMPION shows the win text, WON alone names the next round reached, and LOST names the
	 * current one, so losing in ROUND_32 looks up "round_32_reach". With no flag set no dialog is
	 * shown. The flags are cleared at the end so each result is shown once.
	 */
	private void checkEndOfTournament() {
		LogUtil.i("checkEndOfTournament");
		Callback<Object> clbk = new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {
				mGenericModal.close();
				mLoadingModal.show(Tools.getString("updating_tourny"));
				updateTournament();
			}
		};
		mGenericModal.positiveCallback = clbk;
		mGenericModal.negativeCallback = clbk;

		if (LocalCache.WON) {
			if (LocalCache.CHAMPION) {
				//you won as a champion.
				mGenericModal.show(Tools.getString("tourny_ended_title"), Tools.getString("tourny_ended_win_body"), Tools.getString("ok"));

			} else {
				mGenericModal.show(
						Tools.getString("tourny_round_title"), 
						Tools.getString("tourny_round_body", 
								Tools.getString(mTournament.currentRound.getNextRound().toString().toLowerCase() + "_reach")), 
						Tools.getString("ok"));
			} 
		} else if (LocalCache.LOST) {
			String key = (mTournament.currentRound.toString().toLowerCase() + "_reach"); 
			mGenericModal.show(
					Tools.getString("tourny_ended_title"), 
					Tools.getString("tourny_ended_lost_body", Tools.getString(key)), 
					Tools.getString("ok"));
		}

		LocalCache.CHAMPION = false;
		LocalCache.LOST = false;
		LocalCache.WON = false;
	}

	/**
	 * Leaving the screen runs the same cleanup as pause.
	 */
	@Override
	public void hide() {
		mLoadingModal.close();
		pause();
	}

	/**
	 * Off desktop, removes this player from the current round's list and closes the modals and the
	 * waiting progress.
	 */
	@Override
	public void pause() {
		if (!Tools.isDesktop()) {
			if(mUsers != null) {
				mUsers.clear();
			}

			leaveWaitingList(new Callback<Boolean>() {
				@Override
				public void onCallback(Boolean pCallbackValue) {
				}
			});

			mLoadingModal.close();
			mWaitingModal.close();
			mWaitingModal.cancelProgressAction();			
		}
	}

	@Override
	public void resume() {
		if (!Tools.isDesktop()) {
			// Resets the starting-match flag on mobile resume.
			mStartingMatch = false;
		}
	}

	@Override
	public boolean keyDown(int keycode) {
		// Key presses are handled on release in keyUp.
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		boolean keyProcessed = false;

		// BACK is consumed in every case. With the waiting modal up it cancels the search like the
		// modal's close callback, unless cancel is disabled, in which case nothing happens;
		// otherwise the screen pops unless a generic dialog is open.
		if (keycode == Keys.BACK) {
			if(mWaitingModal.isShowing()) {
				if (!mWaitingModal.isCancelDisabled()) {
					mCancelled = true;
					mCancelInitiatior = true;
					closeWaitingAndSendCancel();
					updatePlayButton(true);
					leaveWaitingList(new Callback<Boolean>() {
						@Override
						public void onCallback(Boolean pCallbackValue) {
							updatePlayButton(false);
						}
					});
				}
			}
			else if (!mGenericModal.isShowing()) {
				ScreenManager.getInstance().popScreen();
			}
			keyProcessed = true;
		}

		return keyProcessed;
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		mStage.act(delta);
		mStage.draw();

		// Polls once DELTA_TIME has built up; the frame that polls resets the sum without adding
		// its own delta.
		if (deltaSum >= DELTA_TIME) { 
			//every second.
			checkMessages();
			doCheck();
			deltaSum = 0;
		} else {
			deltaSum += delta;
		}
		// Runs every frame, outside the one-second gate.
		checkNotificactions(delta);
	}

	/**
	 * Sends three commands in one pipe request: pop one message from this player's queue_ list,
	 * and set new_connected_ and playing_ keys to 1 with a 10 second expiry. Refreshed each
	 * second, these keys stay set while the screen polls and expire within 10 seconds after
	 * polling stops.
	 */
	private void checkMessages() {
		String pipe = "q[]=lpop/queue_" + mProfile.emailId + "&";
		pipe += "q[]=setex/new_connected_" + mProfile.emailId + "/10/1&";
		pipe += "q[]=setex/playing_" + mProfile.emailId + "/10/1";
		
		JedisService.pipe( pipe, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				JsonReader reader = new JsonReader();
				JsonValue parse = reader.parse(pCallbackValue);
				
				// The reply is a JSON array in command order; element 0 is the lpop result,
				// checked with isValidString before use.
				String string = parse.getString(0);
				
				if (Tools.isValidString(string)) {
					LogUtil.i("GOT MESSAGE IN LOBBY: " + string);
					processMessage(string);
				}
			}
		});
	}

	/**
	 * Handshake: the searcher who popped a player sends REQUEST_GAME, the popped player answers
	 * START_GAME, the searcher replies CONFIRM_GAME and starts as host, and the other side starts
	 * as non-host on CONFIRM_GAME. Parse failures or unknown enum names throw inside the try and
	 * are only logged.
	 */
	private void processMessage(String pValue) {
		if (pValue != null) {
			try {
				WebData wData = WebData.toWebData(pValue);
				MessageType type = MessageType.valueOf(wData.type);
				switch (type) {
				case UPDATE_LOCAL_PROFILE:
					// Updates local info from the message value; no sender profile is needed.
					Tools.updateLocalInfo(wData.value);
					break;
				case LOBBY:
				// Any other type is handled as a lobby message: data holds the sender's profile
				// JSON and value holds the GameStatus name.
				default:
					String prof = wData.data;
					final Profile profile = Profile.toProfile(prof);
					if (profile != null) {
						GameStatus gameStatus = GameStatus.valueOf(wData.value);
						LogUtil.i("RECEIVED ************ " + gameStatus + " ************** RECEIVED");
						switch (gameStatus) {

						case REJECT_GAME:
							//Back to the free for all.
							LogUtil.i("Opponent rejected the match.");
							break;

						case REQUEST_GAME: //receiver.
							//cancel previous modals.
							closeWaitingAndSendCancel();
							if (!mCancelled) {
								// A sender already in the draw is refused with CANCEL_GAME;
								// otherwise START_GAME goes back and the sender is remembered.
								if (mTournament.draw != null && mTournament.draw.contains(profile.emailId, false)) {
									LogUtil.i("Sending cancel game in request match. Already played with " + profile.emailId);
									sendMessage(profile, GameStatus.CANCEL_GAME);
								} else {
									sendMessage(profile, GameStatus.START_GAME);
									mFutureOpponent = profile;
								}
							}
							break;
						case CANCEL_GAME: //receiver.
							// Marked cancelled so the closing call below acts and a later
							// CONFIRM_GAME does not start a game.
							mCancelled = true;
							LogUtil.i("Opponent canceled the match.");
							mNotificationsBar.show(Tools.getString("match_canceled", profile.getFirstName()));
							closeWaitingAndSendCancel();
							break;
						case CONFIRM_GAME: //initiator.
							closeWaitingAndSendCancel();
							if (!mCancelled) {
								startGameplay(profile, false);
							}
							break;
						case START_GAME: //receiver.
							// Answers CONFIRM_GAME before starting; the cancel check happens
							// inside startGameplay.
							sendMessage(profile, GameStatus.CONFIRM_GAME);
							startGameplay(profile, true);
							break;
						default:
							break;
						}
					}
					break;
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	/**
	 * On a cancelled match, only the modals are closed and the opponent is dropped. Otherwise it
	 * leaves the waiting list and builds the two players, with the opponent as a CPU holding the
	 * remote profile. It then pushes the gameplay screen in tournament mode on the render thread,
	 * first saving the move from NO_START to ROUND_32 if the tournament had not started.
	 */
	private void startGameplay(Profile pOpponentProfile, boolean pIamHost) {
		mStartingMatch = true;
		LogUtil.i("startGameplay");
		if (mCancelled) {
			//MATCH WAS CANCELLED. 
			LogUtil.i("MATCH WAS CANCELLED.");
			mFutureOpponent = null;
			mWaitingModal.close();
			mWaitingModal.cancelProgressAction();
			mLoadingModal.close();
		} else {
			mFutureOpponent = pOpponentProfile;

			//remove from waiting list.
			leaveWaitingList(null);
			SoundsPlayer.getInstance().pauseMenuMusic();
			LocalCache.connectionMode = ConnectionMode.REDIS;
			final User mUser = new User();
			// The avatar is taken from the image cache by the opponent's email.
			mUser.avatarTextureRegion = LocalCache.imagesCache.get(mFutureOpponent.emailId);
			mUser.profile = mProfile;
			final User mOpponent = new CPU();
			mOpponent.profile = mFutureOpponent;
			closeModals();
			LogUtil.i("I am hand: " + pIamHost);
			// Reset so later searches start uncancelled.
			mCancelled = false;

			mLoadingModal.show(Tools.getString("loading"));

			LogUtil.i("startGamelay() finished here. Loading resources now.");
			LocalCache.connectionMode = ConnectionMode.REDIS;
			//update TOURNEY STAGE
			if (TournamentRound.NO_START.equals(mTournament.currentRound)) {
				//Tourny is not started. STARTT!
				mTournament.currentRound = TournamentRound.ROUND_32;

				JedisService.saveTournament(mTournament, Tools.getTournamentString() + mProfile.emailId, new Callback<Boolean>() {
					@Override
					public void onCallback(Boolean pCallbackValue) {
						Gdx.app.postRunnable(new Runnable() {

							@Override
							public void run() {
								ScreenManager.getInstance().pushScreen(
										new GameplayScreen(mUser, mOpponent, Mode.TOURNAMENT, pIamHost, null, mTournament, true, true, true));
								// Lowered once the gameplay screen is on the stack.
								mStartingMatch = false;
							}
						});

					}
				});

			} else {

				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						ScreenManager.getInstance().pushScreen(
								new GameplayScreen(mUser, mOpponent, Mode.TOURNAMENT, pIamHost, null, mTournament, true, true, true));
						// Lowered once the gameplay screen is on the stack.
						mStartingMatch = false;
					}
				});
			}
		}
	}

	private void closeModals() {
		mWaitingModal.close();
		mWaitingModal.cancelProgressAction();
		LogUtil.i("closeWaitingModal()");
	}

	@Override
	public void processNewScreen() {
	}



	/**
	 * LREM with count 0 removes every entry of this player's email from the current round's list.
	 * The reply is the number removed, and the callback gets true when it is above 0. With a null
	 * callback the reply is not parsed, and while the record is null nothing is sent or called
	 * back.
	 */
	private void leaveWaitingList(final Callback<Boolean> callback) {
		if (mTournament != null) {
			LogUtil.i("Removing myself from waiting list: " + Tools.getTournamentWaitingString() + "_" + mTournament.getCurrentRound());
			JedisService.lrem(Tools.getTournamentWaitingString() + "_" + mTournament.getCurrentRound(), 
					mProfile.emailId, 0, new Callback<String>() {
				@Override
				public void onCallback(String pCallbackValue) {
					LogUtil.i("Removed: " + pCallbackValue);
					if (callback != null) {
						Integer v = Integer.valueOf(pCallbackValue);
						if (v > 0) {
							callback.onCallback(true);
						} else {
							callback.onCallback(false);
						}
					}
				}
			});
		}
	}

	/**
	 * RPUSH appends to the tail and replies with the new list length, so a successful push gives
	 * true. While the record is null nothing is sent and no callback runs.
	 */
	private void addToWaitingList(final String email, final Callback<Boolean> callback) {
		if (mTournament != null) {
			LogUtil.i("Adding " + email + " to waiting list: " + Tools.getTournamentWaitingString() + "_" + mTournament.getCurrentRound());
			JedisService.rpush(Tools.getTournamentWaitingString() + "_" + mTournament.getCurrentRound(), 
					email, new Callback<String>() {
				@Override
				public void onCallback(String pCallbackValue) {
					LogUtil.i("Added: " + pCallbackValue);
					if (callback != null) {
						Integer v = Integer.valueOf(pCallbackValue);
						if (v > 0) {
							callback.onCallback(true);
						} else {
							callback.onCallback(false);
						}
					}
				}
			});
		}
	}

	/**
	 * Wraps the status in a LOBBY message carrying this player's profile JSON and appends it to
	 * the recipient's queue_ list, which the recipient's checkMessages pops each second. Errors
	 * while building the message are logged and nothing is sent.
	 */
	private void sendMessage(Profile profile, GameStatus gameStatus) {
		try {
			LogUtil.i("SEND ************ " + gameStatus + " ************** SEND");
			WebData wdata = JSONUtils.getObject(MessageType.LOBBY, gameStatus.toString());
			wdata.data = mProfile.getJson();
			String jsonStr = wdata.getJson();
			String prefix = "queue_" + profile.emailId;
			LogUtil.i("Sending: " + jsonStr + " to " + profile.emailId);

			JedisService.rpush(prefix, jsonStr, new Callback<String>() {
				@Override
				public void onCallback(String pCallbackValue) {
					LogUtil.i("rpush response: " + pCallbackValue);
				}
			});

		} catch (Exception e) {
			LogUtil.e(e);
		}
	}


	@Override
	public boolean keyTyped(char character) {
		// Returning false from these handlers leaves the events to other processors.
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
	public void dispose() {
		// Disposes the stage owned by this screen.
		mStage.dispose();
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public void showFriendRequest(final Profile oppProfile) {
		// Friend requests are shown only while no search modal is open.
		if (!mWaitingModal.isShowing()) {
			Tools.showFriendRequestModal(this, mStage, oppProfile);
		}
	}

	@Override
	public void cancelFriendRequest(Profile friendProfile) {
		// Same guard as showFriendRequest: ignored while the waiting modal is open.
		if (!mWaitingModal.isShowing()) {
			Tools.cancelFriendRequest(mStage, friendProfile);
		}
	}

}
