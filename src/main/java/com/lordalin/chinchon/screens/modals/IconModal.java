/*
 * Shows a level's map icon in a centered dialog with a title, body text and a start button; for a
 * question icon it instead runs a timed random roll that chooses the icon. show fills the view
 * from the given MapLevel and stores it, and updateData reuses that stored level for the title, so
 * show must run before a roll. doRandomIcon disables start, spins a fading-icon actor for two
 * seconds and then shows a random icon. Four seconds later it clears mSpinning and passes the
 * chosen MapIcon to positiveCallback. While mSpinning is set, close does nothing.
 */
package com.lordalin.chinchon.screens.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.badlogic.gdx.utils.Timer;
import com.lordalin.chinchon.enums.MapIcon;
import com.lordalin.chinchon.model.MapLevel;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.ui.ItemsFadeActor;
import com.lordalin.chinchon.ui.OverlayerActor;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.MapUtils;
import com.lordalin.chinchon.utils.SoundsPlayer;
import com.lordalin.chinchon.utils.Tools;

public class IconModal {

    private Stage mStage;
    private Group mModal;
    private Label mLabelTitle,mLabelStrokeTitle;
    private TextButton mPositiveButton;
    private Image mIconImage;
    private Label mLabelBody;

    private ItemsFadeActor  mSpinningIcons;

    private Group mModalGroup;

    public Callback<Object> positiveCallback;
    private boolean mIsShowing;
    /**
     * Stays set for the whole roll, from doRandomIcon until its second timer fires. show resets
     * it, and close never does.
     */
    protected boolean mSpinning;
    /**
     * The icon handed to positiveCallback: the level's icon after show, or the rolled icon after
     * doRandomIcon.
     */
    protected MapIcon mMapIcon;
    private MapLevel mMapLevel;
    /**
     * The first underscore-separated part of the icon's lowercased name, so BACK_BLUE gives
     * "back"; the start button compares it with "question" to decide whether to roll.
     */
    private String mName;

    public IconModal(Stage stage) {
        mStage = stage;

        Image bkgImage =new Image(AssetsHandler.getInstance().findRegion("challenge_modal"));

         float modalX = (mStage.getWidth() / 2) - (bkgImage.getWidth() / 2);
         float modalY = (mStage.getHeight() / 2) - (bkgImage.getHeight() / 2);

           mModal =new Group();
           mModal.setPosition(modalX, modalY);

         mModal.setWidth(bkgImage.getWidth());
         mModal.setHeight(bkgImage.getHeight());


        //title
        Label.LabelStyle lblStyleTitle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), Color.WHITE);
        mLabelTitle = new Label(Tools.getString("challenge").toUpperCase(), lblStyleTitle);
        mLabelTitle.setAlignment(Align.top, Align.center);

        mLabelTitle.setBounds(0, -Tools.getScreenPixels(20), mModal.getWidth(), mModal.getHeight());
        mLabelTitle.setWrap(true);

        mLabelTitle.setTouchable(Touchable.disabled);
        //title (stroke)
        Label.LabelStyle lblStyleTitleStroke = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), new Color(0/255f, 121/255f, 179/255f, 1));
        mLabelStrokeTitle = new Label(Tools.getString("challenge").toUpperCase(), lblStyleTitleStroke);
        mLabelStrokeTitle.setAlignment(Align.top, Align.center);


        mLabelStrokeTitle.setBounds(mLabelTitle.getX() + Tools.getScreenPixels(5), mLabelTitle.getY() - Tools.getScreenPixels(5), mLabelTitle.getWidth(), mLabelTitle.getHeight());
        mLabelStrokeTitle.setWrap(true);

        mLabelStrokeTitle.setTouchable(Touchable.disabled);

        mModal.addActor(bkgImage);
        mModal.addActor(mLabelStrokeTitle);
        mModal.addActor(mLabelTitle);


        // button
        TextButton.TextButtonStyle style;
        style = new TextButton.TextButtonStyle();
        style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative"));
        style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative_over"));
        style.font=AssetsHandler.getInstance().findBitmapFont("burbank_bold");

        style.disabled= new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_grey"));
        style.disabledFontColor=Color.GRAY;
        style.fontColor=Color.WHITE;
        mPositiveButton= new TextButton(Tools.getString("start").toUpperCase(), style);
        mPositiveButton.padBottom(Tools.getScreenPixels(15));


        mPositiveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // With no callback the button only closes, even for a question icon, so a roll
                // never starts without a receiver for its result.
                if (positiveCallback == null) {
                    close();
                }else  if ("question".equals(mName))
                {
                    doRandomIcon();
                }
                else {
                    positiveCallback.onCallback(mMapIcon);
                }
            }
        });

        Group group=new Group();
        group.setPosition((mModal.getWidth() / 2) - (mPositiveButton.getWidth() / 2),Tools.getScreenPixels(5));

        group.addActor(mPositiveButton);
        mModal.addActor(group);

        ImageButton closeButton= new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_close")),
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_close_over")));

        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float xPos, float yPos) {
                close();
            }
        });

        closeButton.setPosition(mModal.getWidth() - closeButton.getWidth() - Tools.getScreenPixels(20), mModal.getHeight() - closeButton.getHeight() - Tools.getScreenPixels(50));

        mModal.addActor(closeButton);

        // The bridge picture shows only until show or a roll sets the drawable. The image sits 50
        // screen pixels above the dialog's center.
        mIconImage= new Image(AssetsHandler.getInstance().findRegion("icon_big_bridge"));

        mIconImage.setPosition((mModal.getWidth() / 2) - (mIconImage.getWidth() / 2), (mModal.getHeight() / 2) - (mIconImage.getHeight() / 2) + Tools.getScreenPixels(50));


        mModal.addActor(mIconImage);

      //body
                Label.LabelStyle lblStyle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank"), Color.WHITE);
                mLabelBody = new Label("", lblStyle);
                mLabelBody.setAlignment(Align.center, Align.center);

                mLabelBody.setWrap(true);

                mLabelBody.setTouchable(Touchable.disabled);

       // The body spans the full height and is centered vertically, so shifting it down 200 screen
       // pixels puts its text below the icon; the 75-pixel inset on each side keeps it inside the
       // frame.
       mLabelBody.setBounds(Tools.getScreenPixels(75), -Tools.getScreenPixels(200), mModal.getWidth()-Tools.getScreenPixels(150), mModal.getHeight());


        mModal.addActor(mLabelBody);

        mSpinningIcons=new ItemsFadeActor();

        mSpinningIcons.setScale(Tools.getScreenPixels(0.7f));

        // The spinner sits at the same point, 50 screen pixels above center, as the icon image and
        // is shown in its place only during a roll.
        mSpinningIcons.setPosition(mModal.getWidth() / 2,(mModal.getHeight() / 2)+Tools.getScreenPixels(50));


        mModal.addActor(mSpinningIcons);


        final OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0.0f, 0.0f, 0.0f, 0.5f));

        // Tapping the dim overlay closes the dialog, subject to the same spinning check as the
        // close button.
        overlayerActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });

        mModalGroup = new Group();

        mModalGroup.addActor(overlayerActor);
        mModalGroup.addActor(mModal);
        mModalGroup.setVisible(false);

        mModalGroup.setName("icon_modal");
        mStage.addActor(mModalGroup);

    }

    protected void doRandomIcon()
    {
        // Disabling both the button state and its touchable stops a second tap from starting
        // another roll. The button stays disabled after the roll until the next show.
        mSpinning=true;
        mSpinningIcons.start();
        mSpinningIcons.setVisible(true);
        mIconImage.setVisible(false);
        mPositiveButton.setDisabled(true);
        mPositiveButton.setTouchable(Touchable.disabled);
        SoundsPlayer.getInstance().playSound("scroll");
        // libGDX Timer delays are in seconds, so the spinner runs for 2 seconds before a result is
        // drawn.
        Timer.schedule(new Timer.Task() {
                           @Override
                           public void run() {
                               mSpinningIcons.setVisible(false);
                               String image=MapUtils.getRandomBigIcon();

                               String image2=image;

                               // The rolled names back, two and present map to their blue MapIcon
                               // variants, so "two" becomes TWO_BLUE. The picture and body text
                               // still use the plain name passed to updateData.
                               if ("back".equals(image))
                               {
                                   image2="back_blue";
                               }
                               if ("two".equals(image))
                               {
                                   image2="two_blue";
                               }
                               if ("present".equals(image))
                               {
                                   image2="present_blue";
                               }

                               mMapIcon= MapIcon.valueOf(image2.toUpperCase());

                              if (!"empty".equals(image))
                              {
                                  SoundsPlayer.getInstance().playSound(image);
                              }

                               updateData(image);

                               mIconImage.setVisible(true);
                               // The rolled icon stays on screen for 4 seconds before delivery,
                               // and positiveCallback is read at that moment, not when the roll
                               // began.
                               Timer.schedule(new Timer.Task() {
                                   @Override
                                   public void run() {
                                       mSpinning = false;
                                       positiveCallback.onCallback(mMapIcon);
                                   }
                               }, 4);

                           }
                       }
                , 2);
    }

    public void show(MapLevel mapLevel)
    {
        try {
            // Re-enables input and clears any spinning flag a previous roll left set, so each show
            // starts idle.
            mPositiveButton.setTouchable(Touchable.enabled);
            mIsShowing = true;
            mSpinning = false;

            mLabelTitle.setText(Tools.getString("level") + " " + mapLevel.number);
            mLabelStrokeTitle.setText(mLabelTitle.getText());
            mMapLevel = mapLevel;

            // Writes EMPTY back into the passed level, so the caller's object keeps that value
            // afterward.
            if (mapLevel.mapIcon == null) {
                mapLevel.mapIcon = MapIcon.EMPTY;
            }

            // For "back_blue", split[0] is "back", which selects the sound, big picture and body
            // text; achievements use the full name instead.
            String name = mapLevel.mapIcon.toString().toLowerCase();
            String[] split = name.split("_");

         mLabelBody.setText(Tools.getString(split[0] + "_body"));

            mMapIcon=mapLevel.mapIcon;

            mName=split[0];

            mSpinningIcons.setVisible(false);
            mIconImage.setVisible(true);
            mPositiveButton.setDisabled(false);

            // Plain icons get the big picture and "<name>_body" through updateData. Achievements
            // get the small "icon_" picture and a body chosen by whether the profile already has
            // that achievement.
            if (!mapLevel.mapIcon.isAchievement()) {
             if (!MapIcon.EMPTY.equals(mapLevel.mapIcon))
             {
                 SoundsPlayer.getInstance().playSound(mName);
             }

                updateData(split[0]);
            } else {

                SoundsPlayer.getInstance().playSound("achievement_alert_1");
                LogUtil.i("icon_" + split[0]);
                mIconImage.setDrawable(new TextureRegionDrawable(new TextureRegion(AssetsHandler.getInstance().findRegion("icon_" + name))));

                Profile profile = Profile.getProfile();

                if (profile.hasAchievement(mapLevel.mapIcon)) {
                    mLabelBody.setText(Tools.getString("achievement_done_body"));

                    mPositiveButton.setText(Tools.getString("start").toUpperCase());
                } else {
                    mLabelBody.setText(Tools.getString(name + "_body"));

                    mPositiveButton.setText(Tools.getString("start").toUpperCase());
                }

                mLabelTitle.setText(Tools.getString(name + "_title").toUpperCase());
            }

            // The shadow label is synced again because the achievement branch changed the title
            // after the earlier sync.
            mLabelStrokeTitle.setText(mLabelTitle.getText());

            mModalGroup.setVisible(true);
            mModalGroup.toFront();
        }catch (Exception e)
        {

        }
    }

    /**
     * Relies on mMapLevel from show. It resets the start label, swaps in the "icon_big_" picture
     * for the name, and rebuilds the body and title.
     */
    private void updateData(String name)
    {
        mPositiveButton.setText(Tools.getString("start").toUpperCase());

        mIconImage.setDrawable(new TextureRegionDrawable(new TextureRegion(AssetsHandler.getInstance().findRegion("icon_big_" + name))));

        mLabelBody.setText(Tools.getString(name + "_body"));

        mLabelTitle.setText(Tools.getString("level") + " " + mMapLevel.number);
        mLabelStrokeTitle.setText(mLabelTitle.getText());

    }

    public void close() {
        // A close requested during a roll is dropped, not deferred, so the dialog stays open until
        // the roll finishes.
        if (!mSpinning) {
            mSpinning=false;
            mIsShowing = false;
            mModalGroup.setVisible(false);
        }
    }

    public void dispose()
    {

    }

    public boolean isShowing()
    {
        return mIsShowing;
    }
    public boolean isSpinning()
    {
        return mSpinning;
    }

    public void toFront()
    {
        mModalGroup.toFront();
    }
}
