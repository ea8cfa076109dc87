/*
 * Shows a multiplayer ranking screen with a scrollable player table on the left and, on the right,
 * the local player's box: avatar, name, rank, points and two buttons that switch between two
 * ranking sets. The constructor builds the fixed layout. show() installs input and calls loadData,
 * which asks JedisService for the chosen set's player list and for this player's rank. The list
 * callback rebuilds the table through setupRows. Each row queues its Facebook avatar once it has
 * been visible long enough, and render() drains that queue one entry per half second.
 */
package com.lordalin.chinchon.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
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
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.chinchon.model.FacebookData;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.screens.modals.LoadingModal;
import com.lordalin.chinchon.screens.modals.UserInfoModal;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LocalCache;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.Tools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class MultiplayerRankingScreen extends BaseScreen implements InputProcessor {

	/**
	 * Built on the shared viewport from Tools; the constructor also assigns it to the inherited
	 * stage field, so base-class code draws the same stage.
	 */
	private Stage mStage = new Stage(Tools.getViewport());

	private Profile mProfile;

	/**
	 * Row groups add to this queue from their act() calls and processFacebookImages removes from
	 * it. loadData clears it so entries from an earlier list are not loaded.
	 */
	private Queue<FacebookData> facebookQueue;

	private Group mGroupUserInfoBox;
	private Image mImageAvatar;

	private Label.LabelStyle mLblStyleTable;

	private Label mRankingLabel;
	private Label mEloLabelDyn;

	/**
	 * The two buttons work as a toggle pair: each click disables the clicked one and enables the
	 * other. loadData reads rankingButton.isDisabled() to pick which set to request.
	 */
	private final TextButton rankingButton;
	private final TextButton glickoButton;

	private ImageButton mBackButton;

	private Table mTable;

	private ArrayList<User> mPlayers;
	/**
	 * Points from the getRanks callback, raised to 0 when negative before being shown.
	 */
	private double mPts;

	/**
	 * Seconds accumulated since the last queue poll in processFacebookImages.
	 */
	private float deltaSum;

	/**
	 * Reset to -1 by loadData, then set by the getRanks callback to the returned rank plus one.
	 */
	private Long mUserRank;

	/**
	 * A new modal is created on each row click. keyUp checks it for null before closing it.
	 */
	private UserInfoModal mUserInfoModal;

	private LoadingModal mLoadingModal;

	public MultiplayerRankingScreen() {

		/**
		 * Setup stage and properties
		 */
		stage = mStage;
		mProfile = Profile.getProfile();

		Tools.addMenuBackground(stage);

		Group header = Tools.addHeader(stage, Tools.getString("rankings"));
		// Aligns the header's right edge 100 screen pixels in from the stage's right edge.
		header.setX(stage.getWidth() - header.getWidth() - Tools.getScreenPixels(100));

		BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank");

		facebookQueue = new LinkedList<FacebookData>();

		final Image imageBox = new Image(AssetsHandler.getInstance().findRegion("ranking_base_user"));
		mGroupUserInfoBox = new Group();
		mGroupUserInfoBox.setWidth(imageBox.getWidth());
		mGroupUserInfoBox.setHeight(imageBox.getHeight());
		// Places the user box 200 pixels from the right edge, vertically centred and raised by 30
		// pixels.
		mGroupUserInfoBox.setPosition(stage.getWidth() - mGroupUserInfoBox.getWidth() - Tools.getScreenPixels(200),
				stage.getHeight() / 2 - mGroupUserInfoBox.getHeight() / 2 + Tools.getScreenPixels(30));

		// Setup avatar
		mImageAvatar = new Image(Tools.getAvatarRegion(mProfile));
		mImageAvatar.setHeight(Tools.getScreenPixels(270));
		mImageAvatar.setWidth(Tools.getScreenPixels(270));
		// Centres the avatar horizontally in the box, 15 pixels below its top.
		mImageAvatar.setPosition(mGroupUserInfoBox.getWidth() / 2 - mImageAvatar.getWidth() / 2,
				mGroupUserInfoBox.getHeight() - mImageAvatar.getHeight() - Tools.getScreenPixels(15));
		// Players without Facebook keep the region from getAvatarRegion. Otherwise the picture is
		// loaded through the image cache.
		if (mProfile.hasFacebook()) {
			Tools.loadFixedSizeFacebookImage(mProfile, mImageAvatar, LocalCache.imagesCache);
		}

		// ------------- USER BOX -------------- //
		Label.LabelStyle lblStyleDynamic = new Label.LabelStyle(bmpFont, Color.WHITE);

		BitmapFont bmpFontChat = AssetsHandler.getInstance().findBitmapFont("burbank_chat");
		mLblStyleTable = new Label.LabelStyle(bmpFontChat, Color.WHITE);

		Label labelName = new Label(mProfile.name, lblStyleDynamic);
		labelName.setEllipsis(true);
		labelName.setAlignment(Align.center);
		labelName.setBounds(Tools.getScreenPixels(10), Tools.getScreenPixels(-25),
				mGroupUserInfoBox.getWidth() - Tools.getScreenPixels(20), mGroupUserInfoBox.getHeight());
		
		mRankingLabel = new Label("-", lblStyleDynamic);
		mRankingLabel.setWrap(true);
		mRankingLabel.setAlignment(Align.center);
		mRankingLabel.setBounds(0, -Tools.getScreenPixels(115), mGroupUserInfoBox.getWidth(), mGroupUserInfoBox.getHeight());

		mEloLabelDyn = new Label("-", lblStyleDynamic);
		mEloLabelDyn.setWrap(true);
		mEloLabelDyn.setAlignment(Align.bottom, Align.center);
		mEloLabelDyn.setBounds(0, Tools.getScreenPixels(35), mGroupUserInfoBox.getWidth(), mGroupUserInfoBox.getHeight());

		// Add order is draw order. The avatar goes first so the box image is drawn over it, and
		// the labels go last so they sit on top.
		mGroupUserInfoBox.addActor(mImageAvatar);
		mGroupUserInfoBox.addActor(imageBox);
		mGroupUserInfoBox.addActor(labelName);
		mGroupUserInfoBox.addActor(mEloLabelDyn);
		mGroupUserInfoBox.addActor(mRankingLabel);

		stage.addActor(mGroupUserInfoBox);

		// ------------- RANKING BUTTON -------------- //
		TextButton.TextButtonStyle styleHelp = new TextButton.TextButtonStyle();
		styleHelp.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_green"));
		styleHelp.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_green_over"));
		styleHelp.disabled = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_grey"));
		styleHelp.font = bmpFont;

		rankingButton = new TextButton(Tools.getString("general").toUpperCase(), styleHelp);
		rankingButton.padBottom(Tools.getScreenPixels(15));
		rankingButton.getLabel().setFontScale(1.4f);
		rankingButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();
				// Marks the general list as active. This runs before loadData, so the request uses
				// the "ranking_regular" set.
				rankingButton.setDisabled(true);
				rankingButton.setTouchable(Touchable.disabled);
				glickoButton.setDisabled(false);
				glickoButton.setTouchable(Touchable.enabled);
				loadData();
			}
		});
		rankingButton.setTransform(true);
		rankingButton.setScale(0.7f);

		// ------------- GLICKO BUTTON -------------- //

		TextButton.TextButtonStyle styleMap = new TextButton.TextButtonStyle();
		styleMap.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_purple"));
		styleMap.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_purple_over"));
		styleMap.disabled = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_grey"));
		styleMap.font = bmpFont;

		glickoButton = new TextButton(Tools.getString("rank_glicko").toUpperCase(), styleMap);
		glickoButton.padBottom(Tools.getScreenPixels(15));
		glickoButton.getLabel().setFontScale(1.4f);
		glickoButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();
				// Skips the reload when this list is already the active one.
				if(!glickoButton.isDisabled()) {
					glickoButton.setDisabled(true);
					glickoButton.setTouchable(Touchable.disabled);
					rankingButton.setDisabled(false);
					rankingButton.setTouchable(Touchable.enabled);
					loadData();
				}
			}
		});
		glickoButton.setTransform(true);
		glickoButton.setScale(0.7f);

		// Starting state: general is active, so the first loadData (from show) requests
		// "ranking_regular".
		rankingButton.setDisabled(true);
		rankingButton.setTouchable(Touchable.disabled);

		// Both buttons use scale 0.7, so this y puts the first button its scaled height plus 50
		// pixels below the box image. The box image sits at the group's origin.
		rankingButton
				.setPosition(imageBox.getX() + imageBox.getWidth() / 2 - rankingButton.getWidth() / 2, imageBox.getY()
						- rankingButton.getHeight() * glickoButton.getScaleX() - Tools.getScreenPixels(50));
		// Stacks the second button its scaled height plus 20 pixels below the first, at the same
		// x.
		glickoButton.setPosition(rankingButton.getX(), rankingButton.getY() - glickoButton.getHeight()
				* glickoButton.getScaleX() - Tools.getScreenPixels(20));

		// Added to the user box group so they move with it when the box is shifted on wide
		// layouts.
		mGroupUserInfoBox.addActor(glickoButton);
		mGroupUserInfoBox.addActor(rankingButton);

		mBackButton = Tools.addBackButton(stage);

		/**
		 * TABLE
		 */
		mTable = new Table();

		ScrollPane scrollPane = new ScrollPane(mTable, Tools.getScrollPane());
		// Only vertical scrolling is allowed.
		scrollPane.setScrollingDisabled(true, false);
		scrollPane.setBounds(0, 0, stage.getWidth() / 2 + Tools.getScreenPixels(320), stage.getHeight());

		// When the aspect ratio is not kept, the table spans the full width and the user box and
		// header are pushed right, with the header scaled down.
		if (!Tools.keepAspectRatio()) {
			scrollPane.setWidth(stage.getWidth());
			mGroupUserInfoBox.setX(mGroupUserInfoBox.getX() + Tools.getScreenPixels(80));
			header.setX(header.getX() + Tools.getScreenPixels(140));
			header.setScale(0.8f);
		}

		stage.addActor(scrollPane);
		
		mLoadingModal = new LoadingModal(stage);
	}

	/**
	 * Rebuilds the table from mPlayers, one row per user, ranked in list order. A user whose row
	 * throws is logged and skipped. Because i is incremented only when the position label is
	 * built, numbering stays contiguous: if the third user fails early, the fourth is shown as 3.
	 */
	private void setupRows() {

		// Clearing the table removes the previous list's rows, so switching lists does not append
		// to them.
		mTable.reset();
		mTable.align(Align.topLeft);
		mTable.padLeft(Tools.getScreenPixels(80));
		mTable.padTop(Tools.getScreenPixels(30));

		BitmapFont bmpFontBold = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
		Label.LabelStyle styleBold = new Label.LabelStyle(bmpFontBold, Color.WHITE);

		int i = 0;

		for (final User user : mPlayers) {

			try {
				String backgroundBar;
				if (user.profile.isFemale()) {
					backgroundBar = "grid_base_main_pink";
				} else {
					backgroundBar = "grid_base_main_light_blue";
				}

				// The row background depends on the profile's gender, with an "_over" variant for
				// the pressed state.
				ImageButton imageRow = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(
						backgroundBar)), new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(
						backgroundBar + "_over")));

				Image imagePos = new Image(AssetsHandler.getInstance().findRegion("grid_base_position"));
				// The position badge sits at x 0, so the row starts 33 pixels past the badge's
				// right edge.
				imageRow.setPosition(imagePos.getX() + imagePos.getWidth() + Tools.getScreenPixels(33), 0);

				String s;
				if (user.profile.isFemale()) {
					s = "pink_stroke";
				} else {
					s = "light_blue_stroke";
				}

				Image imageFrame = new Image(AssetsHandler.getInstance().findRegion(s));
				// The frame overlaps the badge by 38 pixels and is vertically centred on the row.
				imageFrame.setPosition(imagePos.getX() + imagePos.getWidth() - Tools.getScreenPixels(38), imageRow.getHeight() / 2
						- imageFrame.getHeight() / 2);

				TextureRegion tr = Tools.getAvatarRegion(user.profile);

				// === AVATAR IMAGE ==== //
				final Image image = new Image(tr);
				image.setSize(Tools.getScreenPixels(110), Tools.getScreenPixels(110));
				// Centres the avatar inside the frame, shifted down by one pixel.
				image.setPosition(imageFrame.getX() + imageFrame.getWidth() / 2 - image.getWidth() / 2, imageFrame.getY()
						+ imageFrame.getHeight() / 2 - image.getHeight() / 2 - Tools.getScreenPixels(1));

				// The same listener goes on the frame and the row, so clicking either opens a new
				// info modal for this user.
				ClickListener listener = new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {

						LogUtil.i("Clicked user: " + user.profile.emailId);

						mUserInfoModal = new UserInfoModal(mStage);
						mUserInfoModal.show(user.profile, Tools.getString("ok").toUpperCase());
					}
				};

				imageFrame.addListener(listener);
				imageRow.addListener(listener);

				// === AVATAR NAME ==== //
				Label labelName = new Label(user.profile.getName(), mLblStyleTable);
				labelName.setFontScale(1.2f);
				labelName.setAlignment(Align.left);
				labelName.setBounds(imageRow.getX() + Tools.getScreenPixels(90), Tools.getScreenPixels(0), imageRow.getWidth()
						- Tools.getScreenPixels(250), imageRow.getHeight());
				labelName.setEllipsis(true);

				// === POSITION ==== //
				final Label labelPosition = new Label(String.valueOf(++i), styleBold);
				labelPosition.setAlignment(Align.center);
				labelPosition.setBounds(-Tools.getScreenPixels(10), 0, imagePos.getWidth(), imagePos.getHeight());
				labelPosition.setWrap(true);
				labelPosition.setFontScale(1.4f);

				// === ELO === //
				final Label labelElo = new Label("" + user.profile.multiplayerGlicko, mLblStyleTable);
				labelElo.setAlignment(Align.right);
				labelElo.setBounds(imageRow.getX() - Tools.getScreenPixels(40), 0, imageRow.getWidth(), imageRow.getHeight());
				labelElo.setWrap(true);

				// Children ignore touches, so taps reach the row and frame listeners underneath
				// them.
				image.setTouchable(Touchable.disabled);
				labelName.setTouchable(Touchable.disabled);
				labelElo.setTouchable(Touchable.disabled);
				labelPosition.setTouchable(Touchable.disabled);

				// Each row keeps its own counter and flags: counter counts visible frames, updated
				// means the avatar was queued, cached means the cached image was applied.
				final Group g = new Group() {

					private int counter;
					private boolean cached;
					private boolean updated;

					@Override
					public void act(float delta) {
						super.act(delta);

						FacebookData data = (FacebookData) this.getUserObject();

						float xPoint = this.getWidth() / 2;
						// The table's y is added because the camera test works in stage
						// coordinates. x is only half the group width, so in practice the test is
						// about vertical scroll position.
						float yPoint = this.getParent().getY() + this.getY() + (this.getHeight() / 2);

						boolean onScreen = this.getStage().getCamera().frustum.pointInFrustum(xPoint, yPoint, 0);

						try {
							// Queue the image load once the row has stayed visible for a while
							if (onScreen && data != null && !updated && data.user.profile.hasFacebook()) {
								counter++;
								if (counter >= 50) {
									facebookQueue.add(data);
									updated = true;
								}
							}

							// If the cache already holds this id, the image is applied directly
							// once, without waiting for the queue. Exceptions are logged so one
							// bad row does not stop the others acting.
							if (LocalCache.imagesCache.containsKey(data.user.profile.facebookId) && !cached) {
								Tools.loadFacebookImage(data.user.profile.facebookId, data.image, LocalCache.imagesCache);
								cached = true;
							}
						} catch (Exception e) {
							LogUtil.e(e);
						}
					}
				};

				// Pairs the user with the avatar Image to be replaced. act() reads it back through
				// getUserObject.
				FacebookData data = new FacebookData(user, image);
				g.setUserObject(data);
				g.setHeight(image.getHeight());

				// The avatar is added before the frame so the stroke is drawn over its edges. The
				// labels are added last so they stay readable.
				g.addActor(imageRow);
				g.addActor(imagePos);
				g.addActor(image);
				g.addActor(imageFrame);
				g.addActor(labelPosition);
				g.addActor(labelName);
				g.addActor(labelElo);

				g.setBounds(0, 0, imageRow.getWidth(), imageFrame.getHeight());

				// Each row cell gets 20 pixels below it. The table's own bottom padding is set to
				// the same 30 pixels on every iteration.
				mTable.add(g).padBottom(Tools.getScreenPixels(20));
				mTable.padBottom(Tools.getScreenPixels(30));
				mTable.row();

			} catch (Exception e) {
				LogUtil.e(e);
			}

		}

		// The scroll pane was added to the stage after the back button, so this keeps the back
		// button drawn and touchable above the table.
		mBackButton.toFront();

	}

	/**
	 * Throttles avatar loads to one queue entry per time step. At 60 frames per second, delta is
	 * about 0.0167, so roughly 30 frames add up to 0.5. The frame that triggers the poll resets
	 * the sum without adding its own delta. Load errors are ignored.
	 */
	private void processFacebookImages(float delta) {
		if (deltaSum >= 0.5f) {
			deltaSum = 0;
			try {
				FacebookData data = facebookQueue.poll();
				if (data != null) {
					Tools.loadFacebookImage(data.user.profile.facebookId, data.image, LocalCache.imagesCache);
				}
			} catch (Exception e) {
			}
		} else {
			deltaSum += delta;
		}
	}

	/**
	 * Called from show and from both buttons. It resets state, shows the loading modal and makes
	 * two requests. The list request closes the modal once rows are built; the rank request
	 * updates the user box labels.
	 */
	private void loadData() {

		facebookQueue.clear();

		mPlayers = new ArrayList<User>();
		mUserRank = Long.valueOf(-1);

		try {
			mLoadingModal.show(Tools.getString("loading"));
			String set;
			// Maps the active button to the set name passed to both requests.
			if(rankingButton.isDisabled()) {
				set = "ranking_regular";
			} else {
				set = "ranking";
			}
			JedisService.getRanking(set, new Callback<Object>() {
				@Override
				public void onCallback(Object pCallbackValue) {
					mPlayers = (ArrayList<User>) pCallbackValue;

					// postRunnable runs setupRows and closes the modal on the rendering thread at
					// the start of a later frame, where scene2d actors can be changed.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							setupRows();
							mLoadingModal.close();
						}
					});
				}
			});
			JedisService.getRanks(set, mProfile.emailId, new Callback<Object>() {
				@Override
				public void onCallback(Object pCallbackValue) {
					// vals[0] is read as a Long rank and vals[1] as a Double score. Adding one
					// makes rank 0 show as "#1".
					Object[] vals = (Object[]) pCallbackValue;
					LogUtil.i((Object[]) pCallbackValue);
					mUserRank = (Long) vals[0];
					mUserRank += 1;
					mPts = (Double) vals[1];

					if (mUserRank > -1) {
						mRankingLabel.setText("#" + String.valueOf(mUserRank));
					} else {
						mRankingLabel.setText("-");
					}

					// Negative scores show as 0. The int cast truncates, so 1523.8 shows as 1523.
					if(mPts < 0 ) {
						mPts = 0;
					}
					mEloLabelDyn.setText(String.valueOf((int)mPts));

				}
			});
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Returns 16 default-constructed users.
	 */
	protected ArrayList<User> getMockPlayers() {
		
		ArrayList<User> users = new ArrayList<User>();

		users.add(new User());
		users.add(new User());
		users.add(new User());
		users.add(new User());
		users.add(new User());
		users.add(new User());
		users.add(new User());
		users.add(new User());
		users.add(new User());
		users.add(new User());
		users.add(new User());
		users.add(new User());
		users.add(new User());
		users.add(new User());
		users.add(new User());
		users.add(new User());
		
		return users;
	}

	@Override
	public void render(float delta) {

		// Only the colour buffer is cleared before the stage acts and draws.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		mStage.act(delta);
		mStage.draw();

		// Runs after act, so rows that queued during this frame's act can already be polled here.
		processFacebookImages(delta);

		checkNotificactions(delta);

		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// The stage gets events first, so UI actors handle touches. This screen only acts on
		// keyUp.
		Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));
		// Each show reloads whichever set is currently active.
		loadData();

		super.show();
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void dispose() {
		mStage.dispose();
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		// The back key closes one layer per press: a visible friend request modal found by name,
		// then the info modal's Facebook view, then the info modal, and only then leaves the
		// screen. BACK is always reported as handled.
		boolean result = false;

		if (keycode == Input.Keys.BACK) {

			Actor requestModal = mStage.getRoot().findActor("friend_request_modal");

			if (requestModal != null && requestModal.isVisible()) {
				requestModal.setVisible(false);
			} else if (mUserInfoModal != null && mUserInfoModal.isFbShowing()){
				mUserInfoModal.closeFb();
			} else if (mUserInfoModal != null && mUserInfoModal.isShowing()) {
				mUserInfoModal.close();
			} else {
				ScreenManager.getInstance().popScreen();
			}

			result = true;
		}

		return result;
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
	public void processNewScreen() {
	}

	@Override
	public void showFriendRequest(Profile oppProfile) {
		// Delegates to Tools with this screen and its stage.
		Tools.showFriendRequestModal(this, mStage, oppProfile);
	}

	@Override
	public void cancelFriendRequest(Profile profile) {
		Tools.cancelFriendRequest(mStage, profile);
	}

}
