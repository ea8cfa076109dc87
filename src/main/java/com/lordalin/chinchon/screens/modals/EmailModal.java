/*
 * Builds a fixed email-entry dialog once, in the constructor, and places it hidden on the given
 * stage; show and close only toggle its visibility. One group holds a half-transparent overlay,
 * tinted background images, a title drawn twice to give a shadow, a body text, a labelled text
 * field and OK/Cancel buttons. OK hands the field's text to positiveCallback, while Cancel and
 * taps on the overlay go to negativeCallback. When a callback is unset the dialog closes itself;
 * when it is set, closing is left to the callback.
 */
package com.lordalin.chinchon.screens.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.chinchon.ui.OverlayerActor;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.Tools;

public class EmailModal {

    private Stage mStage;
    private Group mModalGroup;
    /**
     * Mirrors the group's visibility and is set only by show and close.
     */
    private boolean mIsShowing;

    /**
     * Receives the text field's contents as a String when OK is pressed, which may be empty
     * because nothing checks it; once this is set, OK no longer closes the dialog by itself.
     */
    public Callback<Object> positiveCallback;
    /**
     * Called with null on Cancel or on a tap on the dimmed overlay; when set, the dialog stays
     * open unless the callback closes it.
     */
    public Callback<Object> negativeCallback;


    public EmailModal(final Stage pStage){
        mStage = pStage;

        TextureAtlas.AtlasRegion bkgImageContentReg = AssetsHandler.getInstance().findRegion("ingame_generic_content");
        TextureAtlas.AtlasRegion bkgImageContentAvatarReg = AssetsHandler.getInstance().findRegion("ingame_generic_content_avatar");
        TextureAtlas.AtlasRegion bkgImageReg = AssetsHandler.getInstance().findRegion("ingame_generic_body");

        Image mBkgImage = new Image(bkgImageReg);
        // Each image is placed at its atlas region's offset, so the three pieces line up inside
        // the modal group's local space the way they were packed.
        mBkgImage.setPosition(bkgImageReg.offsetX, bkgImageReg.offsetY);

        Image mBkgImageContentImg = new Image(bkgImageContentReg);
        mBkgImageContentImg.setPosition(bkgImageContentReg.offsetX, bkgImageContentReg.offsetY);

        Image mBkgImageContentAvatarImg = new Image(bkgImageContentAvatarReg);
        mBkgImageContentAvatarImg.setPosition(bkgImageContentAvatarReg.offsetX, bkgImageContentAvatarReg.offsetY);

        // Centres the body image on the stage; for example, a 1280-wide stage and an 800-wide body
        // give modalX = 640 - 400 = 240.
        float modalX = mStage.getWidth()/2 - mBkgImage.getWidth()/2;
        float modalY = mStage.getHeight()/2 - mBkgImage.getHeight()/2;

        // On iOS the whole dialog is raised by 110 scaled pixels, since scene2d's y axis grows
        // upward.
        if(Tools.isIOS())
            modalY += Tools.getScreenPixels(110);
        Group mModal = new Group();
        mModal.setPosition(modalX, modalY);
        mModal.setWidth(mBkgImage.getWidth());
        mModal.setHeight(mBkgImage.getHeight());
        // Tints multiply into the region textures, so the generic artwork shows in blue shades
        // here; the avatar panel reuses the content panel's tint.
        mBkgImage.setColor(new Color(0x22/255f, 0xaa/255f, 1f, 1f));
        mBkgImageContentImg.setColor(new Color(0x54/255f, 0xc7/255f, 0xfd/255f, 1f));
        mBkgImageContentAvatarImg.setColor(mBkgImageContentImg.getColor());
        Image mBkgButtonPosImage = new Image(AssetsHandler.getInstance().findRegion("button_base"));
        mBkgButtonPosImage.setColor(new Color(0x22/255f, 0xaa/255f, 1f, 1f));
        // The button base plates are added before the body image so they draw beneath it; their
        // positions are set further down, once the buttons are laid out.
        mModal.addActor(mBkgButtonPosImage);
        Image mBkgButtonNegImage = new Image(AssetsHandler.getInstance().findRegion("button_base"));
        mBkgButtonNegImage.setColor(new Color(0x22/255f, 0xaa/255f, 1f, 1f));
        mModal.addActor(mBkgButtonNegImage);
        mModal.addActor(mBkgImage);
        mModal.addActor(mBkgImageContentImg);
        mModal.addActor(mBkgImageContentAvatarImg);

        mModalGroup = new Group();

        OverlayerActor overlayerActor = new OverlayerActor(0,0,mStage.getWidth(),mStage.getHeight(), new Color(0,0,0,0.5f));

        // A tap anywhere on the dimmed backdrop counts as cancel.
        overlayerActor.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(negativeCallback != null)
                    negativeCallback.onCallback(null);
                else
                    close();
            }
        });

        Label.LabelStyle lblStyleTitle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), Color.WHITE);
        Label mLabelTitle = new Label(Tools.getString("modal_email_title").toUpperCase(), lblStyleTitle);
        mLabelTitle.setAlignment(Align.top, Align.center);
        // The title spans the whole modal, is aligned to the top of bounds raised 20 scaled
        // pixels, and ignores touches so taps reach the actors beneath it.
        mLabelTitle.setBounds(0,Tools.getScreenPixels(20), mModal.getWidth(), mModal.getHeight());
        mLabelTitle.setWrap(true);
        mLabelTitle.setTouchable(Touchable.disabled);

        Label.LabelStyle lblStyleTitleStroke = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), new Color(0f,0x79/255f,0xb3/255f,1));
        Label mLabelStrokeTitle = new Label(Tools.getString("modal_email_title").toUpperCase(), lblStyleTitleStroke);
        mLabelStrokeTitle.setAlignment(Align.top, Align.center);
        // The stroke copy is the same text in dark blue, moved 5 scaled pixels right and 5 down;
        // because it is added to the group before the white title, it draws behind it as a drop
        // shadow.
        mLabelStrokeTitle.setBounds(mLabelTitle.getX() + Tools.getScreenPixels(5), mLabelTitle.getY() -Tools.getScreenPixels(5), mLabelTitle.getWidth(), mLabelTitle.getHeight());
        mLabelStrokeTitle.setWrap(true);
        mLabelStrokeTitle.setTouchable(Touchable.disabled);

        BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("burbank");
        Label.LabelStyle lblStyle = new Label.LabelStyle(bmpFont, Color.WHITE);

        Label labelBody = new Label(Tools.getString("modal_email_body"),lblStyle);
        labelBody.setAlignment(Align.top, Align.left);
        // The body is inset 80 on each side (width minus 160) and shifted down by 180, so the
        // wrapped text starts below the title.
        labelBody.setBounds(Tools.getScreenPixels(80), -Tools.getScreenPixels(180), mModal.getWidth() - Tools.getScreenPixels(160), mModal.getHeight());
        labelBody.setWrap(true);

        BitmapFont chatFont = AssetsHandler.getInstance().findBitmapFont("burbank_chat");

        mModal.addActor(mLabelStrokeTitle);
        mModal.addActor(mLabelTitle);
        mModal.addActor(labelBody);

        Label.LabelStyle lblStyleEmail = new Label.LabelStyle(chatFont, Color.WHITE);
        Label labelEmail = new Label(Tools.getString("email")+":",lblStyleEmail);

        TextureAtlas.AtlasRegion region = AssetsHandler.getInstance().findRegion("input_chat");
        Image inputImage = new Image(region);
        // The input's y is fixed first because the label's y is derived from it; the input's x is
        // set only after the label is placed, because the label's width decides where the input
        // begins.
        inputImage.setPosition(0, mModal.getHeight() / 2 - inputImage.getHeight() / 2 -Tools.getScreenPixels(45));
        labelEmail.setPosition(Tools.getScreenPixels(210), inputImage.getY() + Tools.getScreenPixels(10));
        // The input starts 40 scaled pixels after the label's right edge.
        inputImage.setX(labelEmail.getX() + labelEmail.getWidth() + Tools.getScreenPixels(40));


        TextField.TextFieldStyle tFstyle = new TextField.TextFieldStyle();
        tFstyle.font = AssetsHandler.getInstance().findBitmapFont("burbank_chat");
        tFstyle.fontColor = new Color(0xfb/255f,0xb1/255f,0x1c/255f,1f);
        tFstyle.cursor = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("cursor"));

        float width = region.getRegionWidth();
        float height = region.getRegionHeight();

        final TextField textField = new TextField("",tFstyle);
        // The editable area is inset 30 from the input artwork's left edge and made 60 narrower,
        // leaving a 30 margin on each side.
        textField.setWidth(width - Tools.getScreenPixels(60));
        textField.setHeight(height);
        textField.setPosition(inputImage.getX() + Tools.getScreenPixels(30) , inputImage.getY());
        textField.setTextFieldListener(new TextField.TextFieldListener(){
            @Override
            public void keyTyped(TextField pTextField, char pC) {
            }

        });

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive"));
        style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive_over"));
        style.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
        TextButton positiveButton = new TextButton(Tools.getString("ok").toUpperCase(),style);

        TextButton.TextButtonStyle styleNeg = new TextButton.TextButtonStyle();
        styleNeg.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative"));
        styleNeg.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative_over"));
        styleNeg.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
        TextButton negativeButton = new TextButton(Tools.getString("cancel").toUpperCase(),styleNeg);

        // The positive button's right edge sits 40 left of centre and the negative button's left
        // edge 40 right of it, giving an 80-pixel gap centred in the modal.
        positiveButton.setPosition(mModal.getWidth()/2- positiveButton.getWidth() - Tools.getScreenPixels(40), Tools.getScreenPixels(30));
        positiveButton.padBottom(Tools.getScreenPixels(15));

        negativeButton.padBottom(Tools.getScreenPixels(15));
        negativeButton.setPosition(mModal.getWidth()/2+Tools.getScreenPixels(40), Tools.getScreenPixels(30));

        // Each base plate sits 15 left of and 15 below its button, framing it.
        mBkgButtonNegImage.setPosition(negativeButton.getX() - Tools.getScreenPixels(15),negativeButton.getY() -Tools.getScreenPixels(15));
        mBkgButtonPosImage.setPosition(positiveButton.getX() - Tools.getScreenPixels(15),positiveButton.getY() -Tools.getScreenPixels(15));
        
        negativeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(negativeCallback != null)
                    negativeCallback.onCallback(null);
                else
                    close();
            }
        });
        positiveButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The text is read at click time, so the callback gets whatever the field holds at
                // that moment.
                if(positiveCallback != null){
                    String email = textField.getText();
                    positiveCallback.onCallback(email);
                }else{
                    close();
                }
            }
        });

        mModal.addActor(positiveButton);
        mModal.addActor(negativeButton);

        mModal.addActor(inputImage);
        mModal.addActor(textField);
        mModal.addActor(labelEmail);

        mModalGroup.addActor(overlayerActor);
        mModalGroup.addActor(mModal);
        // Built hidden; callers reveal it with show.
        mModalGroup.setVisible(false);
        mStage.addActor(mModalGroup);
        // Applied after adding to the stage, since z-index is relative to the parent; a value
        // beyond the child count moves the group to the end, drawing it above actors present now
        // but not above ones added later.
        mModalGroup.setZIndex(200);
    }
    public void show(){
        mIsShowing = true;
        mModalGroup.setVisible(true);
    }
    public void close(){
        mIsShowing = false;
        mModalGroup.setVisible(false);
    }
    /**
     * Detaches the group from the stage; show and close after this only change the detached group.
     */
    public void dispose() {
        mModalGroup.remove();
    }
    public boolean isShowing(){
        return mIsShowing;
    }
}
