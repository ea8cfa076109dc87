/*
 * Builds a centered in-app purchase dialog on the given stage once, in the constructor, and
 * afterwards only toggles its visibility. A half-transparent overlay and the dialog share one root
 * group, which is added to the stage hidden; show and close flip that group's visibility and the
 * flag that isShowing reports. The ok, restore and cancel buttons each run their public callback
 * with a null argument, or close the dialog when that callback is unset, so a callback that wants
 * the dialog gone must call close itself. dispose detaches the root group from the stage.
 */
package com.lordalin.chinchon.screens.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.chinchon.ui.OverlayerActor;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.Tools;

public class IOSInappModal {

    private Stage mStage;
    private Group modal;
   private Label mLabelTitle,mLabelBody;

   private Group mModalGroup;

   /**
    * Public so callers can assign them after construction. Each is read at click time, so it can
    * be swapped while the dialog is open, and a null value makes its button just close the dialog.
    */
   public Callback<Object> positiveCallback,negativeCallback,middleCallback;
   private boolean mIsShowing;



    public IOSInappModal(Stage stage)
    {
          mStage=stage;
          TextureAtlas.AtlasRegion bkgImageContentReg=AssetsHandler.getInstance().findRegion("ingame_generic_content");
       TextureAtlas.AtlasRegion bkgImageContentAvatarReg=AssetsHandler.getInstance().findRegion("ingame_generic_content_avatar");
                TextureAtlas.AtlasRegion  bkgImageReg=AssetsHandler.getInstance().findRegion("ingame_generic_body");

                Image mBkgImage =new Image(bkgImageReg);
        // Each image is placed at its atlas region's offset, so regions packed with trimmed
        // whitespace line up inside the same frame as the body image.
        mBkgImage.setPosition(bkgImageReg.offsetX, bkgImageReg.offsetY);
                Image mBkgImageContentImg =new Image(bkgImageContentReg);
        mBkgImageContentImg.setPosition(bkgImageContentReg.offsetX, bkgImageContentReg.offsetY);
                Image mBkgImageContentAvatarImg =new Image(bkgImageContentAvatarReg);
        mBkgImageContentAvatarImg.setPosition(bkgImageContentAvatarReg.offsetX,bkgImageContentAvatarReg.offsetY);



                // Centers the dialog on the stage using the body image size; for a 1280-wide stage
                // and an 800-wide image, modalX is 640 - 400 = 240.
                float modalX = (mStage.getWidth() / 2) - (mBkgImage.getWidth() / 2);
                float modalY = (mStage.getHeight() / 2) - (mBkgImage.getHeight() / 2);

                modal =new Group();
                modal.setPosition(modalX, modalY);

                modal.setWidth(mBkgImage.getWidth());
                modal.setHeight(mBkgImage.getHeight());

                Image mBkgButtonImage=new Image(AssetsHandler.getInstance().findRegion("button_base"));
                mBkgButtonImage.setColor(new Color(34/255f,170/255f,255/255f,1));
                Image mBkgButtonImageNeg=new Image(AssetsHandler.getInstance().findRegion("button_base"));
                mBkgButtonImageNeg.setColor(new Color(34/255f,170/255f,255/255f,1));
                Image mBkgButtonImageMiddle=new Image(AssetsHandler.getInstance().findRegion("button_base"));
                mBkgButtonImageMiddle.setColor(new Color(34/255f,170/255f,255/255f,1));


            // The three button backing images are added before the body image, so they draw
            // beneath it, because scene2d draws children in the order they were added.
            modal.addActor(mBkgButtonImage);
        modal.addActor(mBkgButtonImageNeg);
        modal.addActor(mBkgButtonImageMiddle);

                modal.addActor(mBkgImage);
        modal.addActor(mBkgImageContentImg);
        modal.addActor(mBkgImageContentAvatarImg);

        // One tint is set on the body image and copied to the other five images; a tint multiplies
        // each texture's colors.
        mBkgImage.setColor(new Color(34/255f,170/255f,255/255f,1));
        mBkgImageContentImg.setColor(mBkgImage.getColor());
        mBkgImageContentAvatarImg.setColor(mBkgImage.getColor());
        mBkgButtonImage.setColor(mBkgImage.getColor());
        mBkgButtonImageNeg.setColor(mBkgImage.getColor());
        mBkgButtonImageMiddle.setColor(mBkgImage.getColor());


           //title
                Label.LabelStyle lblStyleTitle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), Color.WHITE);
                mLabelTitle = new Label(Tools.getString("modal_purchase_title").toUpperCase(), lblStyleTitle);
                mLabelTitle.setAlignment(Align.top, Align.center);

                // The title spans the whole dialog and is aligned to the top, so raising its y by
                // 20 screen pixels lifts the text that much toward the top edge.
                mLabelTitle.setBounds(0, Tools.getScreenPixels(20), modal.getWidth(), modal.getHeight());
                mLabelTitle.setWrap(true);

                mLabelTitle.setTouchable(Touchable.disabled);
                //title (stroke)
                Label.LabelStyle lblStyleTitleStroke = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), new Color(0/255f, 121 / 255f, 179 / 255f, 1));
                Label mLabelStrokeTitle =new Label(mLabelTitle.getText(), lblStyleTitleStroke);
                mLabelStrokeTitle.setAlignment(Align.top, Align.center);


                // The stroke copy is shifted 5 screen pixels right and down and added before the
                // title, so it shows as a darker shadow behind the white text.
                mLabelStrokeTitle.setBounds(mLabelTitle.getX() + Tools.getScreenPixels(5), mLabelTitle.getY() - Tools.getScreenPixels(5), mLabelTitle.getWidth(), mLabelTitle.getHeight());
                mLabelStrokeTitle.setWrap(true);

                mLabelStrokeTitle.setTouchable(Touchable.disabled);

                modal.addActor(mLabelStrokeTitle);
                modal.addActor(mLabelTitle);

        //body
                Label.LabelStyle lblStyle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_bold"), Color.WHITE);
                mLabelBody = new Label(Tools.getString("modal_purchase_body_ios"), lblStyle);
                mLabelBody.setFontScale(1.1f);
                mLabelBody.setAlignment(Align.center);

                mLabelBody.setWrap(true);

                mLabelBody.setTouchable(Touchable.disabled);

                // Insets the body 90 screen pixels on each side (width minus 180) and centers it
                // over the full height, so wrapped text stays inside the frame.
                mLabelBody.setBounds(Tools.getScreenPixels(90), 0, modal.getWidth() - Tools.getScreenPixels(180), modal.getHeight());


                modal.addActor(mLabelBody);
                // button
                TextButton.TextButtonStyle styleNeg;
                styleNeg = new TextButton.TextButtonStyle();
        styleNeg.up= new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative"));
        styleNeg.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative_over"));
                styleNeg.font=AssetsHandler.getInstance().findBitmapFont("burbank_bold");

                TextButton buttonNeg= new TextButton(Tools.getString("cancel").toUpperCase(), styleNeg);
                buttonNeg.padBottom(Tools.getScreenPixels(15));


                buttonNeg.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {

                        if (negativeCallback == null) {
                            close();
                        } else {
                            negativeCallback.onCallback(null);
                        }
                    }
                });
      // button
        TextButton.TextButtonStyle styleMed;
        styleMed = new TextButton.TextButtonStyle();
        styleMed.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_neutral"));
        styleMed.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_neutral_over"));
        styleMed.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");

        TextButton buttonMed = new TextButton(Tools.getString("restore").toUpperCase(), styleMed);
        buttonMed.padBottom(Tools.getScreenPixels(15));

        buttonMed.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                if (middleCallback == null) {
                    close();
                } else {
                    middleCallback.onCallback(null);
                }
            }
        });
        // button
        TextButton.TextButtonStyle stylePos;
        stylePos = new TextButton.TextButtonStyle();
        stylePos.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive"));
        stylePos.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive_over"));
        stylePos.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
        TextButton buttonPos = new TextButton(Tools.getString("ok").toUpperCase(), stylePos);
        buttonPos.padBottom(Tools.getScreenPixels(15));


        buttonPos.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                if (positiveCallback == null) {
                    close();
                } else {
                    positiveCallback.onCallback(null);
                }
            }
        });
        // A scaled group shrinks about its origin, which defaults to its lower-left corner. Each
        // button's visible width is therefore its width times 0.8, and the offsets below multiply
        // by scale to match.
        float scale=0.8f;

        mBkgButtonImage.setScale(scale);
         mBkgButtonImageMiddle.setScale(scale);
        mBkgButtonImageNeg.setScale(scale);

        Group groupPos=new Group();
             groupPos.addActor(buttonPos);
        groupPos.setScale(scale);

        // The ok button sits 120 screen pixels from the dialog's left edge and 20 above its
        // bottom; the other two groups reuse this y, so all three share a baseline.
        groupPos.setPosition(Tools.getScreenPixels(120),Tools.getScreenPixels(20));

        // Each backing image is offset 10 screen pixels left of its button group and 15 below it,
        // so it shows behind the scaled button.
        mBkgButtonImage.setPosition(groupPos.getX() - Tools.getScreenPixels(10), groupPos.getY() - Tools.getScreenPixels(15));

        Group groupMed=new Group();
        groupMed.addActor(buttonMed);
        groupMed.setScale(scale);

        // Centers the scaled restore button; for an 800-wide dialog and a 200-wide button, x = 400
        // - (200 * 0.8) / 2 = 320.
        groupMed.setPosition((modal.getWidth() / 2) - ((buttonMed.getWidth()*scale) / 2), groupPos.getY());

        mBkgButtonImageMiddle.setPosition(groupMed.getX() - Tools.getScreenPixels(10), groupMed.getY() - Tools.getScreenPixels(15));


        Group groupNeg=new Group();
        groupNeg.addActor(buttonNeg);
        groupNeg.setScale(scale);

        // Mirrors the ok button's 120-pixel left margin, so the scaled cancel button's right edge
        // ends 120 screen pixels from the dialog's right edge.
        groupNeg.setPosition(modal.getWidth() -  (buttonNeg.getWidth()*scale)-Tools.getScreenPixels(120), groupPos.getY());

        mBkgButtonImageNeg.setPosition(groupNeg.getX() - Tools.getScreenPixels(10), groupNeg.getY() - Tools.getScreenPixels(15));

        modal.addActor(groupPos);
        modal.addActor(groupMed);
        modal.addActor(groupNeg);

        mModalGroup = new Group();

        // The overlay dims the whole stage at 50 percent black. No click listener is attached to
        // it here, so tapping outside the dialog does not close it.
        final OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0.0f, 0.0f, 0.0f, 0.5f));

        mModalGroup.addActor(overlayerActor);
        mModalGroup.addActor(modal);
        mModalGroup.setVisible(false);

        mModalGroup.setName("ios_purchase_modal");
        mStage.addActor(mModalGroup);

        // A z-index past the root's last child moves the group above the actors present now.
        // Actors added later still draw over it, and toFront can lift it again.
        mModalGroup.setZIndex(300);



    }

    public void show()
    {
        mIsShowing=true;
        mModalGroup.setVisible(true);
    }
    public void close() {
        mIsShowing=false;
         mModalGroup.setVisible(false);
     }

    public void dispose()
    {
        // Removes the root group from the stage; a later show only flips visibility on a detached
        // group, so nothing appears.
        mModalGroup.remove();
    }

    public boolean isShowing()
    {
        // Reflects the last show or close call; dispose leaves it unchanged.
        return mIsShowing;
    }

    public void toFront()
    {
        mModalGroup.toFront();
    }
}
