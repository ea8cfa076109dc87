/*
 * Builds a modal dialog for picking up to eight cards from an on-screen grid. Each pick appends a
 * SUIT_RANK entry plus a comma to a body label. The constructor does all the work once: it lays
 * out the background, title, buttons and one scaled image per non-joker suit and rank (plus a
 * joker when the preference allows), then adds the group to the stage hidden. show, close and
 * dispose only toggle or remove that group. The OK button hands the accumulated text to
 * positiveCallback, and cancel or a tap on the overlay goes to negativeCallback. Both callbacks
 * are read at click time, so they may be assigned after construction.
 */
package com.lordalin.chinchon.screens.modals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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
import com.lordalin.chinchon.enums.CardRank;
import com.lordalin.chinchon.enums.CardSuit;
import com.lordalin.chinchon.model.Card;
import com.lordalin.chinchon.ui.OverlayerActor;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.Tools;

public class HardcodedCardsModal {

    /**
     * Parent of the overlay and the dialog; it is the only actor this class adds to the stage, and
     * its visibility is the modal's shown state.
     */
    private Group mModalGroup;
    /**
     * Set by show and close only; dispose leaves it untouched.
     */
    private boolean mIsShowing;
    private Stage mStage;
    /**
     * Holds the growing selection string and is also the sole source of the value sent to
     * positiveCallback.
     */
    private Label mLabelBody;
    /**
     * Number of entries appended since the last clear. The card handlers stop at 8, and only the
     * close button resets it, not close().
     */
    private int mCant;
    
    
    
    public HardcodedCardsModal(final Stage pStage) {
        mStage = pStage;

        final TextureAtlas.AtlasRegion bkgImageContentReg = AssetsHandler.getInstance().findRegion("ingame_generic_content");
        final TextureAtlas.AtlasRegion bkgImageContentAvatarReg = AssetsHandler.getInstance().findRegion("ingame_generic_content_avatar");
        final TextureAtlas.AtlasRegion bkgImageReg = AssetsHandler.getInstance().findRegion("ingame_generic_body");
        
        // Each image is placed at its atlas region offset, so whitespace trimmed during packing is
        // restored relative to the group origin.
        final Image mBkgImage = new Image(bkgImageReg);
        mBkgImage.setPosition(bkgImageReg.offsetX, bkgImageReg.offsetY);
        
        final Image mBkgImageContentImg = new Image(bkgImageContentReg);
        mBkgImageContentImg.setPosition(bkgImageContentReg.offsetX,bkgImageContentReg.offsetY);
        
        
        final Image mBkgImageContentAvatarImg = new Image(bkgImageContentAvatarReg);
        mBkgImageContentAvatarImg.setPosition(bkgImageContentAvatarReg.offsetX,bkgImageContentAvatarReg.offsetY);

        
        // Centres the dialog; e.g. a 1920-wide stage with a 1200-wide background gives modalX =
        // 960 - 600 = 360.
        float modalX = mStage.getWidth() / 2f - mBkgImage.getWidth() / 2f;
        float modalY = mStage.getHeight() / 2f - mBkgImage.getHeight() /2f ;
        
        
        Group mModal = new Group();
        mModal.setPosition(modalX, modalY);
        mModal.setWidth(mBkgImage.getWidth());
        mModal.setHeight(mBkgImage.getHeight());
        
        
        mBkgImage.setColor(new Color(0x22aaffff));
        mBkgImageContentImg.setColor(new Color(0x54C7FDff));
        mBkgImageContentAvatarImg.setColor(mBkgImageContentImg.getColor());

        
        
        // The two button backings are added before the background, and children draw in add order,
        // so they sit beneath the background panel.
        final Image mBkgButtonPosImage = new Image(AssetsHandler.getInstance().findRegion("button_base"));
        mBkgButtonPosImage.setColor(new Color(0x22aaffff));
        mModal.addActor(mBkgButtonPosImage);
     
     
        final Image mBkgButtonNegImage = new Image(AssetsHandler.getInstance().findRegion("button_base"));
        mBkgButtonNegImage.setColor(new Color(0x22aaffff));
        mModal.addActor(mBkgButtonNegImage);
        
        
        mModal.addActor(mBkgImage);
        mModal.addActor(mBkgImageContentImg);
        mModal.addActor(mBkgImageContentAvatarImg);

        mModalGroup = new Group();
        
        // Full-stage half-transparent layer behind the dialog; clicking anywhere on it acts
        // exactly like the cancel button.
        OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0,0,0,.5f));
        overlayerActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (negativeCallback != null) {
                    negativeCallback.onCallback(null);
                } else {
                   close();
                }
            }
        });
        
        
        Label.LabelStyle lblStyleTitle = new Label.LabelStyle(
                AssetsHandler.getInstance().findBitmapFont("burbank_huge"),
                Color.WHITE);

        // The stroke copy below uses the same text in a darker colour, shifted 5 px right and
        // down, and is added first so it draws as a shadow under this label.
        Label mLabelTitle = new Label("HARCODEO", lblStyleTitle); 

        mLabelTitle.setAlignment(Align.top, Align.center);
        mLabelTitle.setBounds(0, Tools.getScreenPixels(20),
                mModal.getWidth(),
                mModal.getHeight());
        mLabelTitle.setWrap(true);
        mLabelTitle.setTouchable(Touchable.disabled);
        
        
        Label.LabelStyle lblStyleTitleStroke = new Label.LabelStyle(
        AssetsHandler.getInstance().findBitmapFont("burbank_huge"), 
        new Color(0x0079b3ff));


        Label mLabelStrokeTitle = new Label(mLabelTitle.getText(), lblStyleTitleStroke); 

        mLabelStrokeTitle.setAlignment(Align.top, Align.center);
        mLabelStrokeTitle.setBounds(mLabelTitle.getX() + Tools.getScreenPixels(5), mLabelTitle.getY() - Tools.getScreenPixels(5),
                mLabelTitle.getWidth(),
                mLabelTitle.getHeight());
        mLabelStrokeTitle.setWrap(true);
        mLabelStrokeTitle.setTouchable(Touchable.disabled);
        
        

        
        BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont(
                "burbank");

        Label.LabelStyle lblStyle = new Label.LabelStyle(bmpFont, Color.WHITE);
        mLabelBody = new Label("", lblStyle);
        mLabelBody.setAlignment(Align.center);
        // Inset 80 px from each side (160 px total width reduction) and lowered 50 px so the
        // centred text clears the title.
        mLabelBody.setBounds(Tools.getScreenPixels(80), -Tools.getScreenPixels(50),
                mModal.getWidth() - Tools.getScreenPixels(160),
                mModal.getHeight());
        
        mLabelBody.setWrap(true);
        mLabelBody.setTouchable(Touchable.disabled);

        mModal.addActor(mLabelStrokeTitle);
        mModal.addActor(mLabelTitle);
        mModal.addActor(mLabelBody);

        

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive"));
        style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive_over"));
        style.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
        TextButton positiveButton = new TextButton(Tools.getString("ok").toUpperCase(), style);

        
               
        
        TextButton.TextButtonStyle styleNeg = new TextButton.TextButtonStyle();
        styleNeg.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative"));
        styleNeg.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative_over"));
        styleNeg.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
        TextButton negativeButton = new TextButton(Tools.getString("cancel").toUpperCase(), styleNeg);

        
        // Places OK left of centre and cancel right of centre, each leaving a 40 px gap from the
        // middle, both 30 px above the dialog bottom.
        positiveButton.setPosition(mModal.getWidth() / 2 - positiveButton.getWidth() - Tools.getScreenPixels(40),
                Tools.getScreenPixels(30));
       

        positiveButton.padBottom(Tools.getScreenPixels(15));
        negativeButton.padBottom(Tools.getScreenPixels(15));
        
        negativeButton.setPosition(mModal.getWidth() / 2 + Tools.getScreenPixels(40),
                Tools.getScreenPixels(30));

        // Each backing is offset 15 px left and below its button so it frames the button once
        // drawn underneath.
        mBkgButtonNegImage.setPosition(negativeButton.getX() - Tools
                .getScreenPixels(15),
                negativeButton.getY() - Tools.getScreenPixels(15));
        mBkgButtonPosImage.setPosition(positiveButton.getX() - Tools
                .getScreenPixels(15),
                        positiveButton.getY() - Tools.getScreenPixels(15));
        

        negativeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (negativeCallback == null) {
                    close();
                } else {
                    negativeCallback.onCallback(null);
                }
            }
        });
        
        positiveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (positiveCallback == null) {
                    close();
                } else {
             
                    // An empty selection is passed as "". Otherwise the last character, always the
                    // comma each pick appends, is cut, e.g. "A_B,C_D," becomes "A_B,C_D".
                    if (mLabelBody.getText().toString().equals("")) {
                        positiveCallback.onCallback("");   
                    } else {
                        // Drop the trailing comma
                        String val =  mLabelBody.getText().toString();
                        val = val.substring(0,val.length() - 1);
                        positiveCallback.onCallback(val);
                    }
                }
            }
        });
        
        
        mModal.addActor(positiveButton);
        mModal.addActor(negativeButton);
        
        
        ImageButton closeButton = new ImageButton(new TextureRegionDrawable(
                AssetsHandler.getInstance().findRegion(
                        "button_close")), new TextureRegionDrawable(
                AssetsHandler.getInstance().findRegion("button_close_over")));
        

        // Does not hide the dialog; it clears the selection text and the pick counter so picking
        // can start over.
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
               mLabelBody.setText("");
               mCant = 0;
            }
        });
        
        closeButton.setPosition(
                mModal.getWidth() - closeButton.getWidth()
                        - Tools.getScreenPixels(75), mModal.getHeight()
                        - closeButton.getHeight() - Tools.getScreenPixels(20));
        
        
        mModal.addActor(closeButton);



        // Grid origin: rows start 30 px from the left edge, and the first row sits 460 px above
        // the dialog's vertical centre, moving down per suit.
        float initX = Tools.getScreenPixels(30);
        float x = initX;
        float y = (mModal.getHeight() / 2) + Tools.getScreenPixels(460);

        mCant = 0;
        
        // Suit of the row being filled; comparing each card's suit with it decides when to break
        // to a new row.
        CardSuit prevSuite = null;
        
        
        for (CardSuit suit: CardSuit.values()) {
            // Jokers never enter the grid; the joker gets its own image further down, depending on
            // a preference.
            if (!CardSuit.JOKER.equals(suit)) {
                
                
                // Seeding with the first suit prevents a row break before the very first card.
                if (prevSuite == null) {
                    prevSuite = suit;
                }
                
                for (CardRank rank: CardRank.values()) {
                    if (!CardRank.JOKER.equals(rank)) {
                        final Card card = new Card(suit,rank);
                        // Region names follow "card-" + lowercased suit name + "-" + rank value.
                        card.region = AssetsHandler.getInstance().findRegion("card-" + card.getSuit().toString().toLowerCase() + "-" + card.getRank().value);
                        Image imageCard = new Image(card.region);
                                                
                        // New suit starts a new row
                        if (prevSuite != null) {
                            // On a suit change, y drops by the scaled card height plus 20 px and x
                            // returns to the start; e.g. a 300 px card moves the row down 90 + 20
                            // = 110 px.
                            if (!suit.equals(prevSuite)) {
                                prevSuite = suit;
                                y -= imageCard.getHeight() * 0.3f + Tools.getScreenPixels(20);
                                x = initX;
                            }
                        }
                        

                        imageCard.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                // Caps the selection at eight entries; extra clicks are ignored
                                // until the close button resets the count.
                                if (mCant == 8) {
                                    return;
                                }

                                // Appends suit and rank names joined by an underscore, with a
                                // trailing comma. The same card can be picked repeatedly,
                                // producing duplicates.
                                mLabelBody.setText(mLabelBody.getText() + card.getSuit().toString() + "_" +
                                        card.getRank().toString() + ",");
                                
                                mCant++;
                            }
                        });
                        

                        // setScale does not change getWidth, so the x advance multiplies by 0.3 by
                        // hand. With the default origin at 0,0, the card shrinks toward its
                        // bottom-left corner at (x, y).
                        imageCard.setScale(0.3f);
                        imageCard.setPosition(x, y);
                        x += imageCard.getWidth() * 0.3f;
                        mModal.addActor(imageCard);
                    }
                }
            }
        }
        
        
        // The preference is read once here, so changing the joker setting later has no effect on
        // an already built modal.
        Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
        
        // Falls back to Tools.getDefaultJoker() when the key has never been stored.
        if (prefs.getBoolean("prefs_joker", Tools.getDefaultJoker())) {
            final Card card = new Card(CardSuit.JOKER, CardRank.JOKER);
            card.region = AssetsHandler.getInstance().findRegion("card-" + 
            card.getSuit().toString().toLowerCase() + "-" + 
            card.getRank().value);
            Image imageCard = new Image(card.region);
            // Added before its scale and position are set; that is harmless because they are
            // applied before it is first drawn.
            mModal.addActor(imageCard);
            
            imageCard.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (mCant == 8) {
                        return;
                    }

                    mLabelBody.setText(mLabelBody.getText() + card.getSuit().toString() + "_" +
                            card.getRank().toString() + ",");
                    
                    mCant++;
                }
            });
            
            imageCard.setScale(0.3f);
            // Puts the joker alone on a new row one card step below the last suit row, at the left
            // margin.
            y -= imageCard.getHeight() * 0.3f + Tools.getScreenPixels(20);
            x = initX;
            imageCard.setPosition(x, y);
        }
              
              
              // The overlay is added before the dialog so it draws behind it and only receives
              // clicks that land outside the dialog's actors.
              mModalGroup.addActor(overlayerActor);
              mModalGroup.addActor(mModal);
              mModalGroup.setVisible(false);
              mStage.addActor(mModalGroup);
              // A z-index past the end of the root's children moves the group to the top at this
              // moment; actors added to the stage later still draw above it.
              mModalGroup.setZIndex(200);
    }
    
    /**
     * Public hooks. The positive one receives the selection string, the negative one receives
     * null. When either is null, its button simply closes the modal.
     */
    public Callback<Object> positiveCallback;
    public Callback<Object> negativeCallback;
    
    
    /**
     * Only reveals the group; any previous selection and count are still there.
     */
    public void show() {
        mIsShowing = true;
        mModalGroup.setVisible(true);
    }
    
    /**
     * Hides without clearing mLabelBody or mCant, so reopening shows the earlier picks.
     */
    public void close() {
        mIsShowing = false;
        mModalGroup.setVisible(false);
    }
    
    /**
     * Detaches the whole group from the stage; mIsShowing keeps its last value.
     */
    public void dispose() {
        mModalGroup.remove();
    }
    
    public boolean isShowing() {
        return mIsShowing;
    }
}
