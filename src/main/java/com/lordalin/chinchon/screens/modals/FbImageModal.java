/*
 * Shows a player's profile picture full-screen over an opaque black backdrop and fetches a larger
 * copy from the network each time it opens. show first displays any drawable already cached for
 * that id. loadBigAvatarFromFacebook then builds a platform-specific URL, requests a pixmap, and
 * on the render thread crops it to the avatar size and swaps it in. A tap on the backdrop or on
 * the picture closes the dialog and also closes the owned LoadingModal.
 */
package com.lordalin.chinchon.screens.modals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.ui.OverlayerActor;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.ImageUtils;
import com.lordalin.chinchon.utils.LocalCache;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.Tools;

public class FbImageModal {

    private Stage mStage;
    private Group mModalGroup;
    private boolean mIsShowing;
    /**
     * Side length in pixels of the square avatar and the size requested in the image URL, derived
     * once from the stage height.
     */
    private int SIZE;

    public Callback<Object> callback;

    private Image mAvatarImage;

    private Group mModal;

    private LoadingModal mLoadingScene;

    public FbImageModal(final Stage pStage){
        mStage = pStage;

        mModalGroup = new Group();

        OverlayerActor overlayerActor = new OverlayerActor(0,0,mStage.getWidth(),mStage.getHeight(), new Color(0,0,0,1f));

        ClickListener listener = new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                LogUtil.i("CLICKED FB MODAL");
                close();
            }
        };
        overlayerActor.addListener(listener);

        SIZE = (int)Tools.getScreenPixels(mStage.getHeight());

        float modalX = mStage.getWidth()/2;
        float modalY = mStage.getHeight()/2;

        mModal = new Group();
        mModal.setPosition(modalX, modalY);
        mModal.setWidth(mStage.getWidth());
        mModal.setHeight(mStage.getWidth());
        
        mAvatarImage = new Image();
        mAvatarImage.setWidth(SIZE);
        mAvatarImage.setHeight(SIZE);
        // The group sits at the stage centre, so offsetting the image by half its size centres it
        // on screen.
        mAvatarImage.setPosition(-mAvatarImage.getWidth()/2, -mAvatarImage.getHeight()/2);
        mAvatarImage.addListener(listener);
        mModal.addActor(mAvatarImage);

        mLoadingScene = new LoadingModal(mStage);

        mModalGroup.addActor(overlayerActor);
        mModalGroup.addActor(mModal);
        mModalGroup.setVisible(false);
        mModalGroup.setName("fb_modal");
        
        mStage.addActor(mModalGroup);

        // z-index takes effect only once the group has a parent; a value past the child count
        // moves it to the end of the stage's children.
        mModalGroup.setZIndex(300);

    }
    public void show(String fbId){
        mIsShowing = true;
        mModalGroup.setVisible(true);
        // A cached image, if present, shows at once; otherwise the previous drawable stays until
        // the download arrives.
        TextureRegionDrawable trd = LocalCache.imagesCache.get(fbId);
        if(trd!= null){
            mAvatarImage.setDrawable(trd);
        }

        loadBigAvatarFromFacebook(fbId);
    }
    public void close(){
        mIsShowing = false;
        mModalGroup.setVisible(false);
        mLoadingScene.close();
    }
    public void dispose() {
        mModalGroup.remove();
    }
    public boolean isShowing(){
        return mIsShowing;
    }
    public void setZIndex(int index){

        mModalGroup.setZIndex(index);
    }
     public void loadBigAvatarFromFacebook(final String facebookId){

        // This is the default request for other platforms; SIZE sets the width, so 720 gives
        // width=720.
        String url ="http://graph.facebook.com/" + facebookId+ "/picture?width="+SIZE;

        // iOS and desktop go through an image proxy, HTML5 through the game's own backend
        if(Tools.isIOS() || Tools.isDesktop()){
             url ="http://game-images.example/image/get?fb_id=" + facebookId+ "&w="+SIZE+"&h="+SIZE;
        }else if(Tools.isHtml5()){
            // replace runs on the literal before concatenation, so id 123 and SIZE 720 give the
            // base URL plus /fb/123/picture?width=720.
            url = JedisService.getBaseUrl() + "/fb/%s/picture?width=".replace("%s", facebookId) + SIZE;
            LogUtil.i("Getting fb image for: " + url);
        }


        try {
            ScreenManager.getPlatformUtils().getRemotePixmap(url, new Callback<Pixmap>(){
                
                @Override
                public void onCallback(final Pixmap pPixmap) {
                    LogUtil.i("Got to callback");

                    // The download callback may arrive off the render thread, and textures must be
                    // created on it, so the work is posted there.
                    Gdx.app.postRunnable(new Runnable() {
                        
                        @Override
                        public void run() {
                            // A null pixmap leaves the current picture in place.
                            if(pPixmap != null){
                                TextureRegion tr = ImageUtils.getCroppedTextureRegion(pPixmap, (int)mAvatarImage.getWidth(), (int)mAvatarImage.getHeight());
                                // The pixmap is released once the cropped region has been made
                                // from it.
                                pPixmap.dispose();
                                mLoadingScene.close();
                                mAvatarImage.setDrawable(new TextureRegionDrawable(tr));
                            }
                        }
                    });
                }
                
            });

            LogUtil.i("loading facebook image.");
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
    public void toFront() {
        // Raises the dialog, then raises the loading modal above it.
        mModalGroup.toFront();
        mLoadingScene.toFront();
    }
    public void remove() {
        mModalGroup.remove();
    }

}
