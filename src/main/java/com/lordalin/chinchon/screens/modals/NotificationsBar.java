/*
 * Shows a notification banner that slides down from just above the top edge of a scene2d Stage,
 * waits, and slides back up. The constructor builds a scaled group holding a background image and
 * a wrapped, centered label, and parks it at stage height so it starts hidden. show() replaces any
 * running sequence with move-down, delay, move-up and a completion step that clears the showing
 * flag and can restore ads. fixedShow() only slides down and stays until close(). mSequenceAction
 * holds the current sequence so a new call can cancel the previous one.
 */
package com.lordalin.chinchon.screens.modals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.Tools;

public class NotificationsBar {

    public static final int WAITING_TIME    = 20;

    /**
     * Set by fixedShow and cleared by close, so callers can tell a pinned banner from a timed one.
     */
    private boolean         mFixed;
    private boolean         mIsShowing;
    private Label           mLabelBody;
    /**
     * Resting position above the top edge; cancelAction snaps the group back here.
     */
    private float           mInitialX;
    private float           mInitialY;
    private Stage           mStage;
    private Group           mModalGroup;
    /**
     * Ad visibility captured once at construction, then restored by close and by any show that hid
     * ads.
     */
    private boolean         mShowAds;

    public Callback<Object> callback;

    /**
     * The single current sequence; each show and fixedShow removes it before adding a new one.
     */
    private SequenceAction  mSequenceAction;

    public NotificationsBar(Stage stage){

        mStage = stage;

        Image bkgImage = new Image(AssetsHandler.getInstance().findRegion("notibar"));
        float scale    = 0.80f;


        // Any earlier bar with this name is detached first, so building a new instance replaces
        // the old one on the stage.
        Actor notif = stage.getRoot().findActor("notifications_bar");
        if(notif != null) {
            notif.remove();
        }

        mModalGroup = new Group();

        // Centers the scaled width, e.g. stage 800 wide and image 500 wide at 0.8 gives 400, so x
        // = 400 - 200 = 200.
        mInitialX = (mStage.getWidth()  / 2) - (bkgImage.getWidth() * scale / 2 );
        mInitialY = mStage.getHeight();
        mModalGroup = new Group();
        mModalGroup.setPosition(mInitialX, mInitialY);
        mModalGroup.setHeight(bkgImage.getHeight() * scale);
        mModalGroup.setWidth(bkgImage.getWidth() * scale);


        //Label con información
        BitmapFont bmpFont 	= AssetsHandler.getInstance().findBitmapFont("burbank_chat");
        Label.LabelStyle lblStyle 	= new Label.LabelStyle(bmpFont, Color.WHITE);

        mLabelBody = new Label("", lblStyle);
        mLabelBody.setAlignment(Align.center);
        mLabelBody.setBounds(Tools.getScreenPixels(178), Tools.getScreenPixels(30), mModalGroup.getWidth() - Tools.getScreenPixels(50), mModalGroup.getHeight());
        mLabelBody.setWrap(true);


        mModalGroup.addActor(bkgImage);
        mModalGroup.addActor(mLabelBody);
        mModalGroup.setName("notifications_bar");

        mStage.addActor(mModalGroup);
        // In scene2d an index beyond the last child moves the group to the end of the list, which
        // draws it on top.
        mModalGroup.setZIndex(500);
        mModalGroup.setScale(scale);

        mShowAds = Tools.showAds();
    }

    public void show(String text, float delay) {
        show(text, delay, false, false);
    }

    public void show(String text) {
        show(text, 4.0f, false, false);
    }

    public void show(String text, boolean remove) {
        show(text, 4.0f, remove, false);
    }

    public void show(String text, boolean remove, boolean hideAds) {
        show(text, 4.0f, remove, hideAds);
    }

    /**
     * Work is posted to the render thread, so the move targets are computed from the stage and
     * group sizes at that moment.
     */
    public void show(final String text, final float delay, final boolean remove, final boolean hideAds) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {

                if(hideAds) {
                    ScreenManager.getHandler().showAds(false);
                }

                mLabelBody.setText(text);
                mIsShowing = true;


                // Down target puts the group's top edge at the stage top, e.g. stage height 480
                // and group height 100 gives y = 380.
                Action actionMoveDown = Actions.moveTo(mModalGroup.getX(), (mStage.getHeight()) - (mModalGroup.getHeight()) , 0.2f);
                Action actionDelay    = Actions.delay(delay);
                Action actionMoveUp   = Actions.moveTo(mModalGroup.getX(), (mStage.getHeight()) , 0.2f);
                Action completeAction = Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        mIsShowing = false;

                        if(hideAds) {
                            ScreenManager.getHandler().showAds(mShowAds);
                        }

                    }
                });

                // Dropping the old sequence mid-flight means the new slide starts from wherever
                // the group currently sits.
                mModalGroup.removeAction(mSequenceAction);

                // removeActor detaches the group after it is hidden; nothing in this class adds it
                // back to the stage.
                if (remove)
                    mSequenceAction = Actions.sequence(actionMoveDown, actionDelay, actionMoveUp, completeAction, Actions.removeActor());
                else
                    mSequenceAction = Actions.sequence(actionMoveDown, actionDelay, actionMoveUp, completeAction);

                mModalGroup.addAction(mSequenceAction);
                toFront();
            }
        });
    }

    /**
     * Runs directly rather than posting, so it expects the render thread; ads stay hidden until
     * close.
     */
    public void fixedShow(String text){

        ScreenManager.getHandler().showAds(false);

        mFixed = true;

        mLabelBody.setText(text);
        mIsShowing = true;

        MoveToAction actionMoveDown = Actions.moveTo(mModalGroup.getX(), (mStage.getHeight()) - (mModalGroup.getHeight()) , 0.2f);

        mModalGroup.removeAction(mSequenceAction);
        mSequenceAction = Actions.sequence(actionMoveDown);
        mModalGroup.addAction(mSequenceAction);
    }

    public String getText(){
        return mLabelBody.getText().toString();
    }

    /**
     * Restores the stored ad visibility and slides the group back above the stage.
     */
    public void close(){

        ScreenManager.getHandler().showAds(mShowAds);

        MoveToAction actionMoveUp = Actions.moveTo(mModalGroup.getX(), (mStage.getHeight()) , 0.2f);

        mSequenceAction = Actions.sequence(actionMoveUp);
        mModalGroup.addAction(mSequenceAction);

        mFixed = false;
        mIsShowing = false;
    }

    /**
     * Changes the text in place without moving the bar or touching its timing.
     */
    public void updateText(String text){
        mLabelBody.setText(text);
    }

    public void dispose(){

        mModalGroup.remove();
    }

    public boolean isShowing(){
        return mIsShowing;
    }

    public boolean isFixed(){
        return mFixed;
    }

    public void setZIndex(int zIndex){
        mModalGroup.setZIndex(zIndex);
    }

    public void toFront(){
        mModalGroup.toFront();
    }

    /**
     * Stops the sequence and jumps straight home, so the completion step never runs and ad
     * visibility is left as is; any exception is ignored.
     */
    public void cancelAction() {

        try {
            mModalGroup.removeAction(mSequenceAction);
            mIsShowing = false;
            mModalGroup.setPosition(mInitialX, mInitialY);
        } catch (Exception ex) {
        }
    }

    public void setName(String name) {
        mModalGroup.setName(name);
    }


}
