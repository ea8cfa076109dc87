/*
 * Displays a tournament bracket for the current player. The constructor builds a stage with a menu
 * background, a bracket image and six round headings, then calls updateDraw. updateDraw reads
 * mTournament.drawUsers and places a pair of profile boxes (opponent and player) for each entry,
 * plus one more player box at the next slot. setBoxesPositions and setWinnerPosition offset every
 * box from mImageDraw, so the image must be positioned before updateDraw runs, and mLblStyleName
 * must be set before getGroupBox is used. show routes input to the stage first and then to this
 * screen, whose keyUp handles the back key.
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
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.chinchon.enums.TournamentRound;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.TournamentData;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.LocalCache;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.Tools;

public class MultiplayerDrawScreen extends BaseScreen implements InputProcessor
{
	/**
	 * Built with the shared viewport from Tools; the constructor also assigns it to the inherited
	 * stage field.
	 */
	private Stage mStage = new Stage(Tools.getViewport());
	private TournamentData mTournament;
	private Profile mProfile;
    private Image mImageDraw;
	/**
	 * Name-label style shared by every profile box; it is assigned just before updateDraw, because
	 * getGroupBox reads it.
	 */
	private Label.LabelStyle mLblStyleName;


	public MultiplayerDrawScreen(TournamentData tourny)
	{
		stage = mStage;
		mTournament = tourny;
		mProfile = Profile.getProfile();			
		Tools.addMenuBackground(mStage);

		// Draw
        mImageDraw = new Image(AssetsHandler.getInstance().findRegion("draw"));
        // Centers the bracket image on the stage, then shifts it 50 scaled pixels right and 70
        // down; every heading and box position is derived from this point.
        mImageDraw.setPosition(mStage.getWidth()/2 - mImageDraw.getWidth()/2 + Tools.getScreenPixels(50), mStage.getHeight()/2 - mImageDraw.getHeight()/2 - Tools.getScreenPixels(70));
        mStage.addActor(mImageDraw);

        BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank_bold");

        Label.LabelStyle lblStyle = new Label.LabelStyle(bmpFont, Color.WHITE);
        // Style for the shadow copy of each heading: the same font as the white labels, in a fixed
        // opaque non-white color.
        Label.LabelStyle lblStyleStroke = new Label.LabelStyle(bmpFont, new Color(0.18039215686274509803921568627451f, 0.25490196078431372549019607843137f, 0.39215686274509803921568627450980f, 1f));


        // Heading text comes from Tools.getString, keyed by the lowercased round enum name; the
        // round-of-16 and quarterfinal headings use the "_short" key variant.
        Label labelRoundOne = new Label(Tools.getString(TournamentRound.ROUND_32.toString().toLowerCase()), lblStyle);
		// The first heading sits 80 scaled pixels left of the bracket and 90 above its top edge;
		// all later headings reuse this Y.
		labelRoundOne.setPosition(mImageDraw.getX() - Tools.getScreenPixels(80), mImageDraw.getY() + mImageDraw.getHeight() + Tools.getScreenPixels(90));
		Label labelRoundOneStroke = new Label(labelRoundOne.getText(), lblStyleStroke);
		// The shadow copy is offset 5 right and 5 down and added before the white label, so the
		// stage draws it behind. Touch is disabled so it does not receive touch events.
		labelRoundOneStroke.setPosition(labelRoundOne.getX() + Tools.getScreenPixels(5), labelRoundOne.getY() - Tools.getScreenPixels(5));
		labelRoundOneStroke.setTouchable(Touchable.disabled);
		mStage.addActor(labelRoundOneStroke);
		mStage.addActor(labelRoundOne);

        Label labelRoundTwo = new Label(Tools.getString(TournamentRound.ROUND_16.toString().toLowerCase() + "_short"), lblStyle);
		// Each heading's X is the previous heading's X plus its width plus a gap, so a longer
		// translated string pushes every later heading to the right.
		labelRoundTwo.setPosition(labelRoundOne.getX()+ labelRoundOne.getWidth() + Tools.getScreenPixels(60), labelRoundOne.getY());
		Label labelRoundTwoStroke = new Label(labelRoundTwo.getText(), lblStyleStroke);
		labelRoundTwoStroke.setPosition(labelRoundTwo.getX() + Tools.getScreenPixels(5), labelRoundTwo.getY() - Tools.getScreenPixels(5));
		labelRoundTwoStroke.setTouchable(Touchable.disabled);
		mStage.addActor(labelRoundTwoStroke);
		mStage.addActor(labelRoundTwo);

        Label labelRoundThree = new Label(Tools.getString(TournamentRound.QUARTERFINAL.toString().toLowerCase() + "_short"), lblStyle);
		labelRoundThree.setPosition(labelRoundTwo.getX()+ labelRoundTwo.getWidth() + Tools.getScreenPixels(125), labelRoundOne.getY());
		Label labelRoundThreeStroke = new Label(labelRoundThree.getText(), lblStyleStroke);
		labelRoundThreeStroke.setPosition(labelRoundThree.getX() + Tools.getScreenPixels(5), labelRoundThree.getY() - Tools.getScreenPixels(5));
		labelRoundThreeStroke.setTouchable(Touchable.disabled);
		mStage.addActor(labelRoundThreeStroke);
		mStage.addActor(labelRoundThree);

        Label labelRoundFour = new Label(Tools.getString(TournamentRound.SEMIFINAL.toString().toLowerCase()), lblStyle);
		labelRoundFour.setPosition(labelRoundThree.getX()+ labelRoundThree.getWidth() + Tools.getScreenPixels(100), labelRoundOne.getY());
		Label labelRoundFourStroke = new Label(labelRoundFour.getText(), lblStyleStroke);
		labelRoundFourStroke.setPosition(labelRoundFour.getX() + Tools.getScreenPixels(5), labelRoundFour.getY() - Tools.getScreenPixels(5));
		labelRoundFourStroke.setTouchable(Touchable.disabled);
		mStage.addActor(labelRoundFourStroke);
		mStage.addActor(labelRoundFour);


        Label labelRoundFive = new Label(Tools.getString(TournamentRound.FINAL.toString().toLowerCase()), lblStyle);
		labelRoundFive.setPosition(labelRoundFour.getX()+ labelRoundFour.getWidth() + Tools.getScreenPixels(110), labelRoundOne.getY());
		Label labelRoundFiveStroke = new Label(labelRoundFive.getText(), lblStyleStroke);
		labelRoundFiveStroke.setPosition(labelRoundFive.getX() + Tools.getScreenPixels(5), labelRoundFive.getY() - Tools.getScreenPixels(5));
		labelRoundFiveStroke.setTouchable(Touchable.disabled);
		mStage.addActor(labelRoundFiveStroke);
		mStage.addActor(labelRoundFive);

        Label labelRoundSix = new Label(Tools.getString(TournamentRound.CHAMPION.toString().toLowerCase()), lblStyle);
		labelRoundSix.setPosition(labelRoundFive.getX()+ labelRoundFive.getWidth() + Tools.getScreenPixels(140), labelRoundOne.getY());
		Label labelRoundSixStroke = new Label(labelRoundSix.getText(), lblStyleStroke);
		labelRoundSixStroke.setPosition(labelRoundSix.getX() + Tools.getScreenPixels(5), labelRoundSix.getY() - Tools.getScreenPixels(5));
		labelRoundSixStroke.setTouchable(Touchable.disabled);
		mStage.addActor(labelRoundSixStroke);
		mStage.addActor(labelRoundSix);

		BitmapFont bmpFont2 = AssetsHandler.getInstance().findBitmapFont("burbank");
        mLblStyleName = new Label.LabelStyle(bmpFont2, Color.WHITE);

		// Runs after mImageDraw is placed and mLblStyleName is set, since the boxes depend on
		// both.
		updateDraw();

		// Added after the bracket boxes; the stage draws actors in the order they were added, so
		// the button ends up on top.
		Tools.addBackButton(mStage);
	}

	/**
	 * The number of entries in drawUsers is the number of rounds already played; entry i is the
	 * opponent met in round i.
	 */
	private void updateDraw() {
        Group groupRound;
        Group imageBoxOpponent;
        Group imageBoxUser;
        int round = 0;
        // A null list counts as zero rounds, so only the single player box is placed, at winner
        // slot 1.
        if(mTournament.drawUsers != null) {
            round = mTournament.drawUsers.size();
        }

        for(int i = 0; i < round; i++) {
            try {
                User user = mTournament.drawUsers.get(i);
                imageBoxOpponent = getGroupBox(user.profile);
                imageBoxUser = getGroupBox(mProfile);
                // Pair positions are defined only for indexes 0 to 4.
                setBoxesPositions(imageBoxOpponent, imageBoxUser, i);
                groupRound = new Group();
                groupRound.addActor(imageBoxOpponent);
                groupRound.addActor(imageBoxUser);
                // Any exception while building one pair, such as a missing profile, is logged and
                // skips only that pair; the loop continues with the next round.
                mStage.addActor(groupRound);
            } catch(Exception e) { LogUtil.e(e);}
        }
        //Draw user exclusive for the winner
        round = round + 1;
        // The winner slot for round r matches the player's box position in round r-1 of
        // setBoxesPositions. For example, with 2 opponents round becomes 3, and the box lands at
        // (580, 422), which is where the player's box goes in pair case 2.
        Group groupWinner = getGroupBox(mProfile);
        setWinnerPosition(groupWinner, round);
        mStage.addActor(groupWinner);
	}

    /**
     * Builds one bracket entry: a gender-specific frame, the avatar and the first name, in
     * group-local coordinates (the frame starts at 0,0).
     */
    public Group getGroupBox(Profile profile) {
        // The frame region name is built from the lowercased gender; for example, gender "F" gives
        // "t_box_f".
        String box = "t_box_" + profile.gender.toLowerCase();
        // The up and down drawables are the same region, so pressing the frame does not change its
        // look.
        ImageButton imageBox = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(box)),
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(box)));

        TextureRegion tr = Tools.getAvatarRegion(profile);
        Image image = new Image(tr);
        image.setSize(Tools.getScreenPixels(172), Tools.getScreenPixels(172));
        // The avatar is 172 scaled pixels square, centered in the frame and raised 15 scaled
        // pixels.
        image.setPosition(imageBox.getX() + imageBox.getWidth()/2 - image.getWidth()/2, imageBox.getY() + imageBox.getHeight()/2 - image.getHeight()/2 + Tools.getScreenPixels(15));

        if(profile.hasFacebook()) {
            // For Facebook-linked profiles, the picture is loaded into the same Image through
            // LocalCache.imagesCache and replaces the default avatar region.
            Tools.loadFixedSizeFacebookImage(profile, image, LocalCache.imagesCache);
        }

        Label labelName = new Label(profile.getFirstName().toUpperCase(), mLblStyleName);
        labelName.setFontScale(0.8f);
        labelName.setAlignment(Align.bottom, Align.center);
        // The label spans the frame's height, inset 5 on the left and 15 in total width, and is
        // bottom-aligned; ellipsis cuts long names to fit this width.
        labelName.setBounds(imageBox.getX() + Tools.getScreenPixels(5), imageBox.getY() + Tools.getScreenPixels(10),
                imageBox.getWidth() - Tools.getScreenPixels(20), imageBox.getHeight());
        labelName.setEllipsis(true);

        // The add order is avatar, then frame, then name, so the frame draws over the avatar and
        // the name over both.
        Group groupBox = new Group();
        groupBox.addActor(image);
        groupBox.addActor(imageBox);
        groupBox.addActor(labelName);

        return groupBox;
    }

	/**
	 * Positions are fixed offsets from the bracket image in scaled pixels. The opponent box sits
	 * on the upper or left branch of each match, and the player box on the branch leading to the
	 * next round.
	 */
	private void setBoxesPositions(Group imageBoxOpponent, Group imageBoxUser, int round)
	{
		switch(round)
		{
			case 0:
                imageBoxOpponent.setPosition(mImageDraw.getX() - Tools.getScreenPixels(30), mImageDraw.getY() + Tools.getScreenPixels(404));
                imageBoxUser.setPosition(imageBoxOpponent.getX(), mImageDraw.getY() + Tools.getScreenPixels(42));
			break;
			case 1:
                imageBoxOpponent.setPosition(mImageDraw.getX() + Tools.getScreenPixels(276), mImageDraw.getY() + Tools.getScreenPixels(636));
                imageBoxUser.setPosition(imageBoxOpponent.getX(), mImageDraw.getY() + Tools.getScreenPixels(224));
			break;
			case 2:
                imageBoxOpponent.setPosition(mImageDraw.getX() + Tools.getScreenPixels(584), mImageDraw.getY() - Tools.getScreenPixels(30));
                imageBoxUser.setPosition(mImageDraw.getX() + Tools.getScreenPixels(580), mImageDraw.getY() + Tools.getScreenPixels(422));
			break;
			case 3:
                imageBoxOpponent.setPosition(mImageDraw.getX() + Tools.getScreenPixels(864), mImageDraw.getY() + Tools.getScreenPixels(636));
                imageBoxUser.setPosition(mImageDraw.getX() + Tools.getScreenPixels(864), mImageDraw.getY() + Tools.getScreenPixels(186));
			break;
			case 4:
                imageBoxOpponent.setPosition(mImageDraw.getX() + Tools.getScreenPixels(1134), mImageDraw.getY() - Tools.getScreenPixels(30));
                imageBoxUser.setPosition(mImageDraw.getX() + Tools.getScreenPixels(1134), mImageDraw.getY() + Tools.getScreenPixels(426));
			break;
		}
	}

    /**
     * round runs from 1 to 6, one past the number of opponents drawn; slot 6 is the champion
     * position to the right of the final.
     */
    private void setWinnerPosition(Group groupWinner, int round) {
        switch(round)
        {
            case 1: groupWinner.setPosition(mImageDraw.getX() - Tools.getScreenPixels(30), mImageDraw.getY() + Tools.getScreenPixels(42)); break;
            case 2: groupWinner.setPosition(mImageDraw.getX() + Tools.getScreenPixels(276), mImageDraw.getY() + Tools.getScreenPixels(224)); break;
            case 3: groupWinner.setPosition(mImageDraw.getX() + Tools.getScreenPixels(580), mImageDraw.getY() + Tools.getScreenPixels(422)); break;
            case 4: groupWinner.setPosition(mImageDraw.getX() + Tools.getScreenPixels(864), mImageDraw.getY() + Tools.getScreenPixels(186)); break;
            case 5: groupWinner.setPosition(mImageDraw.getX() + Tools.getScreenPixels(1134), mImageDraw.getY() + Tools.getScreenPixels(426)); break;
            case 6: groupWinner.setPosition(mImageDraw.getX() + Tools.getScreenPixels(1418), mImageDraw.getY() + Tools.getScreenPixels(202)); break;
        }
    }

	@Override
	public void show()
	{
		// The stage receives events first; anything it leaves unhandled, such as the back key,
		// falls through to this screen's keyUp.
		Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));
		super.show();
	}

	/**
	 * hide does nothing; the stage is released only in dispose.
	 */
	@Override public void hide() { }
	@Override
	public void pause()
	{
		super.pause();
	}

	@Override
	public void resume()
	{
		super.resume();
	}

	@Override public boolean keyDown(int keycode) { return false; }
	@Override
	public boolean keyUp(int keycode)
	{
		boolean proc = false;
		// The back key pops this screen from ScreenManager and reports the event as handled; every
		// other key returns false.
		if(keycode == Input.Keys.BACK)
		{
			ScreenManager.getInstance().popScreen();
			proc = true;
		}
		return proc;
	}

	@Override
	public void render(float delta)
	{
		super.render(delta);
		// Clears the color buffer, advances stage actions by delta, then draws the stage.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		mStage.act(delta);
		mStage.draw();

		// The inherited notification check runs once per frame, after the stage is drawn.
		checkNotificactions(delta);
	}

	@Override public void processNewScreen(){}
	@Override public boolean keyTyped(char character) { return false; }
	@Override public boolean touchDown(int screenX, int screenY, int pointer, int button) { return false; }
	@Override public boolean touchUp(int screenX, int screenY, int pointer, int button) { return false; }
	@Override public boolean touchDragged(int screenX, int screenY, int pointer) { return false; }
	@Override public boolean mouseMoved(int screenX, int screenY) { return false; }

	@Override
	public void dispose()
	{
		// The stage is released only here.
		mStage.dispose();
	}
	@Override public boolean scrolled(float amountX, float amountY) { return false; }

	@Override
	public void showFriendRequest(Profile oppProfile) {
		// Shows the friend-request modal on this screen's stage through Tools.
		Tools.showFriendRequestModal(this, mStage, oppProfile);
	}

	@Override
	public void cancelFriendRequest(Profile profile) {
		// Clears the pending request for this profile from this screen's stage through Tools.
		Tools.cancelFriendRequest(mStage, profile);
	}
}
