/*
 * Builds a modal loading dialog once on the given scene2d Stage, then toggles it with show and
 * close. The constructor stacks a full-stage, half-transparent black overlay under a group centred
 * on the stage. That group holds a background image, a wrapped centred label and a LoadingActor.
 * show brings everything to the front, resumes the actor, sets the text and reveals it, and close
 * reverses those steps. dispose detaches the whole group from the stage.
 */
package com.lordalin.chinchon.screens.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.lordalin.chinchon.ui.LoadingActor;
import com.lordalin.chinchon.ui.OverlayerActor;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Tools;

public class LoadingModal {

    private Stage mStage;

    private boolean mIsShowing;

    private Group mModalGroup;
    private Label mLabelTitle;

    private LoadingActor loadingActor;

    public LoadingModal(Stage stage) {
        mStage = stage;

        // With scale fixed at 1, centring is stage half-size minus image half-size; for example, a
        // 1280-wide stage and 600-wide image give modalX 340.
        float scale = 1f;

        mModalGroup = new Group();

        OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, 0.5f));
        
        BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
        Label.LabelStyle lblStyle = new Label.LabelStyle(bmpFont, Color.WHITE);

        Image bkgImage = new Image(AssetsHandler.getInstance().findRegion("loading_bkg"));
        

        float modalX = (mStage.getWidth() / 2f) - ((bkgImage.getWidth() * scale) / 2f);
        float modalY = (mStage.getHeight() / 2f) - ((bkgImage.getHeight() * scale) / 2f);
        Group modal = new Group();
        modal.setScale(scale);
        modal.setPosition(modalX, modalY);
        modal.setWidth(bkgImage.getWidth() * scale);
        modal.setHeight(bkgImage.getHeight() * scale);
        
        mLabelTitle = new Label("", lblStyle);
        mLabelTitle.setAlignment(Align.center);
        mLabelTitle.setFontScale(1.3f);
        // The label is inset 50 screen pixels and is 100 narrower than the image, giving equal
        // side margins, and it is shifted down 120 so the text sits below the actor.
        mLabelTitle.setBounds(Tools.getScreenPixels(50), -Tools.getScreenPixels(120), bkgImage.getWidth() - Tools.getScreenPixels(100), bkgImage.getHeight());
        mLabelTitle.setWrap(true);
        
        loadingActor = new LoadingActor();
        loadingActor.setPosition((modal.getWidth() / 2), (modal.getHeight() / 2) + Tools.getScreenPixels(60));
        loadingActor.setScale(Tools.getScreenPixels(0.6f));
        // The actor is paused while the group starts hidden; show resumes it and close pauses it
        // again.
        loadingActor.pause();

        modal.addActor(bkgImage);
        modal.addActor(mLabelTitle);
        modal.addActor(loadingActor);

        mModalGroup.addActor(overlayerActor);
        mModalGroup.addActor(modal);
        mModalGroup.setVisible(false);
        mModalGroup.setName("loading_modal");

        mStage.addActor(mModalGroup);
    }

    public void show(String text) {
        // The group moves to the front first so the overlay also covers actors added to the stage
        // after construction.
        toFront();
        loadingActor.resume();
        mLabelTitle.setText(text);
        mModalGroup.setVisible(true);
        mIsShowing = true;
    }
    
    public void setText(String text) {
        mLabelTitle.setText(text);
    }
    
    public String getText() {
        return mLabelTitle.getText().toString();
    }
    
    public void close() {
        loadingActor.pause();
        mIsShowing = false;
        mModalGroup.setVisible(false);
    }
    
    public void dispose() {
        // Only the group leaves the stage; the flag and fields stay, so a later show changes a
        // group that is no longer drawn.
        mModalGroup.remove();
    }
    
    public boolean isShowing() {
        // This changes only through show and close; dispose does not reset it.
        return mIsShowing;
    }

    public void setZIndex(int zIndex) {
        mModalGroup.setZIndex(zIndex);
    }
    
    public void toFront() {
        mModalGroup.toFront();
    }
    
}
