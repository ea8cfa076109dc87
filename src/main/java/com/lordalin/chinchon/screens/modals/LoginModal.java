/*
 * Builds a scene2d login dialog once, adds it hidden to the given stage, and lets callers reveal
 * it with show and hide it with close. Each show reads the current login mode from Tools. It then
 * decides which sign-in, guest and logout buttons and hint labels are visible and nudges some of
 * them vertically. The updated flag and mUpdatedMode record which shift is in place, so that
 * revertLayoutShift can undo it when the mode changes. Button clicks go to the public callback
 * fields, and a click falls back to closing the dialog when its callback is null.
 */
package com.lordalin.chinchon.screens.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.chinchon.enums.LoginMode;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.ui.OverlayerActor;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.Tools;

/**
 * Owns every widget of the dialog. The layout is fixed in the constructor and later only toggled
 * and shifted by show.
 */
public class LoginModal {

    /**
     * Stage that receives mModalGroup. Its size is used to centre the dialog and to size the
     * dimming backdrop.
     */
    private Stage mStage;

    /**
     * Set by show and cleared by close; isShowing reports it.
     */
    private boolean mIsShowing;

    /**
     * Panel holding the background images, title, buttons and labels. Child positions below are
     * relative to this group's origin.
     */
    private Group mModal;

    private Image mBkgImage;
    private Image mBkgImageContentImg;
    private Image mBkgImageContentAvatarImg;
    private Label mLabelTitle;
    private Label mLabelStrokeTitle;
    private TextButton mFacebookButton;
    private TextButton mEmailButton;
    private TextButton mGuestButton;
    private TextButton mLogoutButton;
    private Label mLabelFacebook;
    private Label mLabelEmail;
    private Label mLabelGuest;
    private Label mLabelLogout;
    private Label mLabelLoginType;
    /**
     * Outer group: the backdrop plus mModal. Showing and hiding the dialog toggles only this
     * group's visibility.
     */
    private Group mModalGroup;

    /**
     * Invoked with null when the matching button is clicked. Leaving one unset makes that button
     * just close the dialog.
     */
    public Callback<Object> facebookCallback;
    public Callback<Object> emailCallback;
    public Callback<Object> guestCallback;
    public Callback<Object> logoutCallback;
    public Callback<Object> noConnectionCallback;

    /**
     * True once show has applied a mode-specific position shift that has not yet been reverted. It
     * guards against moving the same widgets twice when show repeats in one mode.
     */
    private boolean updated;
    /**
     * Mode used by the last show, kept so the next show knows which shift to undo if the mode has
     * changed.
     */
    private LoginMode mUpdatedMode;

    public LoginModal(Stage stage) {
        mStage = stage;

        // All three regions come from the shared atlas through the AssetsHandler singleton, so the
        // atlas must be loaded before this constructor runs.
        TextureAtlas.AtlasRegion bkgImageContentReg = AssetsHandler.getInstance().findRegion("ingame_generic_content");
        TextureAtlas.AtlasRegion bkgImageContentAvatarReg = AssetsHandler.getInstance().findRegion("ingame_generic_content_avatar");
        TextureAtlas.AtlasRegion bkgImageReg = AssetsHandler.getInstance().findRegion("ingame_generic_body");
        mBkgImage = new Image(bkgImageReg);
        // Placing each image at its region's offsets lines up whitespace-trimmed atlas regions
        // with their untrimmed layout inside the panel.
        mBkgImage.setPosition(bkgImageReg.offsetX, bkgImageReg.offsetY);
        mBkgImageContentImg = new Image(bkgImageContentReg);
        mBkgImageContentImg.setPosition(bkgImageContentReg.offsetX, bkgImageContentReg.offsetY);
        mBkgImageContentAvatarImg = new Image(bkgImageContentAvatarReg);
        mBkgImageContentAvatarImg.setPosition(bkgImageContentAvatarReg.offsetX, bkgImageContentAvatarReg.offsetY);

        // Centres the panel on the stage using the body image's size. For example, a 1920-wide
        // stage and a 1200-wide body give modalX = 960 - 600 = 360.
        float modalX = (mStage.getWidth() / 2) - (mBkgImage.getWidth() / 2);
        float modalY = (mStage.getHeight() / 2) - (mBkgImage.getHeight() / 2);
        mModal = new Group();
        mModal.setPosition(modalX, modalY);
        mModal.setWidth(mBkgImage.getWidth());
        mModal.setHeight(mBkgImage.getHeight());
        mModal.addActor(mBkgImage);
        mModal.addActor(mBkgImageContentImg);
        mModal.addActor(mBkgImageContentAvatarImg);

        Label.LabelStyle lblStyleTitle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), Color.WHITE);
        mLabelTitle = new Label(Tools.getString("login").toUpperCase(), lblStyleTitle);
        mLabelTitle.setAlignment(Align.top, Align.center);
        // The label spans the whole panel height but starts 60 scaled pixels up, and its text is
        // top-aligned. The title therefore sits above the panel's top edge region rather than over
        // the buttons.
        mLabelTitle.setBounds(0, Tools.getScreenPixels(60), mModal.getWidth(), mModal.getHeight());
        mLabelTitle.setWrap(true);
        mLabelTitle.setTouchable(Touchable.disabled);

        // Same font and text as the title, drawn in another colour as an offset copy.
        Label.LabelStyle lblStyleTitleStroke = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), new Color(0, 0.4745098f, 0.7019608f, 1));
        mLabelStrokeTitle = new Label(Tools.getString("login").toUpperCase(), lblStyleTitleStroke);
        mLabelStrokeTitle.setAlignment(Align.top, Align.center);
        // Shifted 5 scaled pixels right and 5 down from the title, so it shows as a drop shadow.
        mLabelStrokeTitle.setBounds(mLabelTitle.getX() + Tools.getScreenPixels(5), mLabelTitle.getY() - Tools.getScreenPixels(5), mLabelTitle.getWidth(), mLabelTitle.getHeight());
        mLabelStrokeTitle.setWrap(true);
        mLabelStrokeTitle.setTouchable(Touchable.disabled);

        // Children draw in the order they are added, so the shadow copy must be added before the
        // title to appear beneath it.
        mModal.addActor(mLabelStrokeTitle);
        mModal.addActor(mLabelTitle);

        // Tints multiply the region colours. The stroke label's tint here replaces the colour
        // given in its style at draw time.
        mBkgImage.setColor(new Color(0.13333334f, 0.6666667f, 1,1));
        mBkgImageContentImg.setColor(new Color(0.32941177f,0.78039217f,0.99215686f,1));
        mBkgImageContentAvatarImg.setColor(new Color(0.32941177f,0.78039217f,0.99215686f,1));
        mLabelStrokeTitle.setColor(new Color(0.32941177f,0.78039217f,0.99215686f,1));

        // Each button uses its own up/down drawables; only the pressed-state texture differs
        // within a style.
        TextButton.TextButtonStyle styleFb = new TextButton.TextButtonStyle();
        styleFb.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_neutral"));
        styleFb.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_neutral_over"));
        styleFb.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
        mFacebookButton = new TextButton(Tools.getString("facebook").toUpperCase(), styleFb);
        mFacebookButton.padBottom(Tools.getScreenPixels(15));
        // Clicks hand control to facebookCallback when set. Otherwise the dialog simply closes, so
        // an unwired button still dismisses it.
        mFacebookButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (facebookCallback == null) {
                    close();
                } else {
                    facebookCallback.onCallback(null);
                }
            }
        });

        TextButton.TextButtonStyle styleEmail = new TextButton.TextButtonStyle();
        styleEmail.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive"));
        styleEmail.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive_over"));
        styleEmail.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
        mEmailButton = new TextButton(Tools.getString("email").toUpperCase(), styleEmail);
        mEmailButton.padBottom(Tools.getScreenPixels(15));
        mEmailButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (emailCallback == null) {
                    close();
                } else {
                    emailCallback.onCallback(null);
                }
            }
        });

        TextButton.TextButtonStyle styleGuest = new TextButton.TextButtonStyle();
        styleGuest.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative"));
        styleGuest.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative_over"));
        styleGuest.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
        mGuestButton = new TextButton(Tools.getString("guest").toUpperCase(), styleGuest);
        mGuestButton.padBottom(Tools.getScreenPixels(15));
        mGuestButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (guestCallback == null) {
                    close();
                } else {
                    guestCallback.onCallback(null);
                }
            }
        });

        TextButton.TextButtonStyle styleLogout = new TextButton.TextButtonStyle();
        styleLogout.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_black"));
        styleLogout.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_black_over"));
        styleLogout.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
        mLogoutButton = new TextButton(Tools.getString("logout").toUpperCase(), styleLogout);
        mLogoutButton.padBottom(Tools.getScreenPixels(15));
        mLogoutButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (logoutCallback == null) {
                    close();
                } else {
                    logoutCallback.onCallback(null);
                }
            }
        });

        // Buttons are added to the panel before positioning so their sizes are known. Each later
        // one is placed relative to the one above it.
        mModal.addActor(mFacebookButton);
        // Stacks from the panel's vertical middle downward. With a 800-high panel and 100-high
        // buttons, and the scaled 30 gap taken as 30, Facebook sits at y=450, email at 320 and
        // guest at 190.
        mFacebookButton.setPosition(Tools.getScreenPixels(100), (mModal.getHeight() / 2) + (mFacebookButton.getHeight() / 2));
        mModal.addActor(mEmailButton);
        mEmailButton.setPosition(mFacebookButton.getX(), mFacebookButton.getY() - mEmailButton.getHeight() - Tools.getScreenPixels(30));
        mModal.addActor(mGuestButton);
        mGuestButton.setPosition(mEmailButton.getX(), mEmailButton.getY() - mGuestButton.getHeight() - Tools.getScreenPixels(30));
        mModal.addActor(mLogoutButton);
        // Logout starts in the guest slot and hidden. show moves it into the email or Facebook
        // slot when a logged-in mode needs it.
        mLogoutButton.setPosition(Tools.getScreenPixels(100), mGuestButton.getY());
        mLogoutButton.setVisible(false);

        Label.LabelStyle lblStyleText = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank"), Color.WHITE);
        mLabelFacebook = new Label(Tools.getString("facebook_login_warning"), lblStyleText);
        mLabelFacebook.setAlignment(Align.center, Align.left);
        // Hint labels sit to the right of their button and span the full panel height with
        // vertically centred text. Their y offset therefore moves the text relative to the panel's
        // centre rather than the button's bottom.
        mLabelFacebook.setBounds(mFacebookButton.getX() + mFacebookButton.getWidth(), mFacebookButton.getHeight() + Tools.getScreenPixels(10), mModal.getWidth() - mFacebookButton.getX() - mFacebookButton.getWidth() - Tools.getScreenPixels(60), mModal.getHeight());
        mLabelFacebook.setWrap(true);
        mLabelFacebook.setTouchable(Touchable.disabled);
        mModal.addActor(mLabelFacebook);

        mLabelEmail = new Label(Tools.getString("email_login_warning"), lblStyleText);
        mLabelEmail.setAlignment(Align.center, Align.left);
        // Negative y moves the label down so its centred text lines up near the email button,
        // which is below the panel's middle.
        mLabelEmail.setBounds(mEmailButton.getX() + mEmailButton.getWidth(), -Tools.getScreenPixels(20), mModal.getWidth() - mEmailButton.getX() - mEmailButton.getWidth() - Tools.getScreenPixels(120), mModal.getHeight());
        mLabelEmail.setWrap(true);
        mLabelEmail.setTouchable(Touchable.disabled);
        mModal.addActor(mLabelEmail);

        mLabelGuest = new Label(Tools.getString("guest_login_warning"), lblStyleText);
        mLabelGuest.setAlignment(Align.center, Align.left);
        // Guest and logout labels share the same offset formula, so the logout hint lands where
        // the guest hint would before show moves it.
        mLabelGuest.setBounds(mGuestButton.getX() + mGuestButton.getWidth() + Tools.getScreenPixels(30), -mGuestButton.getHeight() - Tools.getScreenPixels(50), mModal.getWidth() - mGuestButton.getX() - mGuestButton.getWidth() - Tools.getScreenPixels(120), mModal.getHeight());
        mLabelGuest.setWrap(true);
        mLabelGuest.setTouchable(Touchable.disabled);
        mModal.addActor(mLabelGuest);

        mLabelLogout = new Label(Tools.getString("logout_login_warning"), lblStyleText);
        mLabelLogout.setAlignment(Align.center, Align.left);
        mLabelLogout.setBounds(mLogoutButton.getX() + mLogoutButton.getWidth() + Tools.getScreenPixels(30), -mLogoutButton.getHeight() - Tools.getScreenPixels(50), mModal.getWidth() - mLogoutButton.getX() - mLogoutButton.getWidth() - Tools.getScreenPixels(120), mModal.getHeight());
        mLabelLogout.setWrap(true);
        mLabelLogout.setTouchable(Touchable.disabled);
        mModal.addActor(mLabelLogout);

        // Status line describing the active login. Hidden for logged-out modes, and its text is
        // replaced by show for the others.
        mLabelLoginType = new Label(Tools.getString("no_loggin"), lblStyleText);
        mLabelLoginType.setAlignment(Align.top, Align.center);
        // Top-aligned text in a full-height box pushed 80 scaled pixels down, placing the status
        // below the title.
        mLabelLoginType.setBounds(0, -Tools.getScreenPixels(80), mModal.getWidth(), mModal.getHeight());
        mLabelLoginType.setWrap(true);
        mLabelLoginType.setTouchable(Touchable.disabled);
        mModal.addActor(mLabelLoginType);

        ImageButton closeButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_close")),
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_close_over")));
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
        // Anchored to the top-right of the panel, inset by 75 and 20 scaled pixels.
        closeButton.setPosition(mModal.getWidth() - closeButton.getWidth() - Tools.getScreenPixels(75), mModal.getHeight() - closeButton.getHeight() - Tools.getScreenPixels(20));
        mModal.addActor(closeButton);

        // Semi-transparent full-stage layer behind the panel. Clicking anywhere outside the panel
        // hits this layer and closes the dialog.
        OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, 0.5f));
        overlayerActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });

        // The backdrop is added first so it draws underneath and the panel above it gets touches
        // before it.
        mModalGroup = new Group();
        mModalGroup.addActor(overlayerActor);
        mModalGroup.addActor(mModal);
        // The dialog starts hidden; nothing is visible until show is called.
        mModalGroup.setVisible(false);
        mModalGroup.setName("ingame_modal");

        mStage.addActor(mModalGroup);
    }

    /**
     * Recomputes visibility and position for the current login mode, then reveals the dialog above
     * the other stage actors. Calling it again with an unchanged mode leaves shifted positions
     * alone, because the updated flag skips a second move.
     */
    public void show() {
        LoginMode loginMode = Tools.getLoginMode();
        LogUtil.i(" Login mode is: " + loginMode);
        // On a mode change the previous shift is undone first, so the new mode's shift starts from
        // constructor positions. For example, going from GUEST to EMAIL raises the Facebook and
        // email rows by 60 before the EMAIL branch lowers Facebook by 70.
        if (updated && loginMode != mUpdatedMode) {
            revertLayoutShift(mUpdatedMode);
            updated = false;
        }
        // Recorded before the switch so the next call can compare against this mode.
        mUpdatedMode = loginMode;
        // Visibility is set explicitly for every widget a branch cares about. A widget left
        // visible by an earlier mode does not leak into the new layout.
        switch (loginMode) {
        case EMPTY:
        case LOGGED_OUT:
            mLabelFacebook.setVisible(true);
            mFacebookButton.setVisible(true);
            mLabelEmail.setVisible(true);
            mEmailButton.setVisible(true);
            mLabelGuest.setVisible(true);
            mGuestButton.setVisible(true);
            mLabelLogout.setVisible(false);
            mLogoutButton.setVisible(false);
            mLabelLoginType.setVisible(false);
            // Title and shadow each drop by 50 scaled pixels in total; the title's 50 is applied
            // as two queued moves of 40 and 10. moveBy actions take effect when the stage next
            // acts, not immediately.
            if (! updated) {
                mLabelStrokeTitle.addAction(Actions.moveBy(0, -Tools.getScreenPixels(50)));
                mLabelTitle.addAction(Actions.moveBy(0, -Tools.getScreenPixels(40)));
                mLabelTitle.addAction(Actions.moveBy(0, -Tools.getScreenPixels(10)));
            }
            // Set outside the guard so repeated logged-out shows keep treating the title shift as
            // already applied.
            updated = true;
            break;
        case GUEST:
            mLabelFacebook.setVisible(true);
            mFacebookButton.setVisible(true);
            mLabelEmail.setVisible(true);
            mEmailButton.setVisible(true);
            mLabelLoginType.setVisible(true);
            mLabelLogout.setVisible(false);
            mLogoutButton.setVisible(false);
            mLabelGuest.setVisible(false);
            mGuestButton.setVisible(false);
            mLabelLoginType.setText(Tools.getString("guest_logged_in"));
            // With the guest row hidden, the Facebook and email rows drop 60 scaled pixels toward
            // the centre.
            if (! updated) {
                mFacebookButton.addAction(Actions.moveBy(0, -Tools.getScreenPixels(60)));
                mLabelFacebook.addAction(Actions.moveBy(0, -Tools.getScreenPixels(60)));
                mEmailButton.addAction(Actions.moveBy(0, -Tools.getScreenPixels(60)));
                mLabelEmail.addAction(Actions.moveBy(0, -Tools.getScreenPixels(60)));
                updated = true;
            }
            break;
        case GOOGLE_PLAY_SERVICES:
        case EMAIL:
            mLabelFacebook.setVisible(true);
            mFacebookButton.setVisible(true);
            mLabelLogout.setVisible(true);
            mLogoutButton.setVisible(true);
            // Logout takes the email row's current y. Because this setY runs every show, the
            // unconditional 70 drop below starts from the same place each time.
            mLabelLogout.setY(mLabelEmail.getY());
            mLogoutButton.setY(mEmailButton.getY());
            mLabelEmail.setVisible(false);
            mEmailButton.setVisible(false);
            mLabelGuest.setVisible(false);
            mGuestButton.setVisible(false);
            mLabelLoginType.setVisible(true);
            mLabelLoginType.setText(Tools.getString("email_logged_in", Profile.getProfile().emailId));
            // Not guarded by updated, since the setY above resets logout before each drop.
            mLogoutButton.addAction(Actions.moveBy(0, -Tools.getScreenPixels(70)));
            mLabelLogout.addAction(Actions.moveBy(0, -Tools.getScreenPixels(70)));
            // Only Facebook's 70-pixel drop is tracked by updated, and it is the only part
            // revertLayoutShift undoes for these modes.
            if (! updated) {
                mFacebookButton.addAction(Actions.moveBy(0, -Tools.getScreenPixels(70)));
                mLabelFacebook.addAction(Actions.moveBy(0, -Tools.getScreenPixels(70)));
                updated = true;
            }
            break;
        // Only the logout row and status line remain. updated is not changed here, so a prior
        // mode's shift still counts as applied.
        case FACEBOOK:
            mLabelLogout.setVisible(true);
            mLogoutButton.setVisible(true);
            // Logout is reset to the Facebook row and then dropped 150 scaled pixels on the next
            // act, each show.
            mLabelLogout.setY(mLabelFacebook.getY());
            mLogoutButton.setY(mFacebookButton.getY());
            mLabelFacebook.setVisible(false);
            mFacebookButton.setVisible(false);
            mLabelEmail.setVisible(false);
            mEmailButton.setVisible(false);
            mLabelGuest.setVisible(false);
            mGuestButton.setVisible(false);
            mLabelLoginType.setVisible(true);
            mLabelLoginType.setText(Tools.getString("facebook_logged_in"));
            mLogoutButton.addAction(Actions.moveBy(0, -Tools.getScreenPixels(150)));
            mLabelLogout.addAction(Actions.moveBy(0, -Tools.getScreenPixels(150)));
            break;
        default:
            break;
        }
        // Reported by isShowing until close is called.
        mIsShowing = true;
        mIsShowing = true;
        mModalGroup.setVisible(true);
        // Raises the dialog above actors added to the stage after its constructor ran.
        mModalGroup.toFront();
    }

    /**
     * Hides the whole dialog, backdrop included. Widget positions and the updated state are kept
     * for the next show.
     */
    public void close() {
        mIsShowing = false;
        mModalGroup.setVisible(false);
    }

    /**
     * Moves widgets back up by the amounts show applied for the given mode. It uses immediate
     * moveBy rather than actions, so the reversal is in place before the new mode's queued shifts
     * run.
     */
    private void revertLayoutShift(LoginMode mode) {
        switch (mode) {
        case EMPTY:
        case LOGGED_OUT:
            // Both title labels rise 50 scaled pixels, matching the shadow's single 50 drop and
            // the title's 40 plus 10 drops.
            mLabelStrokeTitle.moveBy(0, Tools.getScreenPixels(50));
            mLabelTitle.moveBy(0, Tools.getScreenPixels(50));
            break;
        case GUEST:
            mFacebookButton.moveBy(0, Tools.getScreenPixels(60));
            mLabelFacebook.moveBy(0, Tools.getScreenPixels(60));
            mEmailButton.moveBy(0, Tools.getScreenPixels(60));
            mLabelEmail.moveBy(0, Tools.getScreenPixels(60));
            break;
        case GOOGLE_PLAY_SERVICES:
        case EMAIL:
            mFacebookButton.moveBy(0, Tools.getScreenPixels(70));
            mLabelFacebook.moveBy(0, Tools.getScreenPixels(70));
            break;
        // FACEBOOK and any other mode have no tracked shift, so nothing is moved back.
        default:
            break;
        }
    }

    public void dispose() {
    }

    /**
     * True between a show and the next close, including a close triggered by the buttons or the
     * backdrop.
     */
    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * Re-raises the dialog above other stage actors without re-running the mode layout that show
     * performs.
     */
    public void toFront() {
        mModalGroup.toFront();
    }

}
