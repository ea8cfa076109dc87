/*
 * Builds a modal dialog on the given stage for picking a Bluetooth device: a dimmed overlay, a
 * centered body, a two-layer title, scan and cancel buttons and a vertically scrolling list. The
 * constructor builds every actor hidden and registers two callbacks with the native Bluetooth
 * interface, so discovered devices are appended to the list and the title reverts when discovery
 * ends. Callers fill the list with addPanelList and then call show; scan starts discovery and
 * switches the title to its scanning text. Choosing a row hides the modal and hands the device
 * address to the interface, while cancel either hides the modal or passes control to
 * closeCallback.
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
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lordalin.chinchon.interfaces.IBluetooth;
import com.lordalin.chinchon.model.BluetoothDevice;
import com.lordalin.chinchon.ui.OverlayerActor;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.Tools;

import java.util.ArrayList;

public class BluetoothListModal {
	    // Stage
	    private Stage mStage;
	    
	    // Title
	    private Label mLabelTitle, mLabelStrokeTitle;
	    
	    /**
	     * Kept as a field because its final position is also used to place the blue base image
	     * behind it.
	     */
	    private TextButton mScanButton;
	    
	    // Label Style
	    private Label.LabelStyle mLblStyle;
	    
	    // Modal group.
	    private Group mModal, mModalGroup;
	    
	    // Modal properties
	    private boolean mIsShowing;
	    
	    // Callbacks
	    public Callback<Object> clickCallback, closeCallback;
	    
	    // Interface de BT para el dispositivo nativo.
	    private IBluetooth mBluetoothInterface;
	    
	    // Tabla para el listado de dispositivos.
	    private Table mTable;
	    
	    // Panel con scroll para el listado de dispositivos.
	    private ScrollPane mPanel;
	    
	    /**
	     * Constructor.
	     * @param pStage Stage.
	     */
	    public BluetoothListModal(Stage pStage) {
	        // Iniciar el stage
	        mStage = pStage;
	        
	        // This smaller font backs mLblStyle, which is used for the list headers and device
	        // names; the title uses a larger font.
	        BitmapFont bmpFontSmall = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
	        
	        mLblStyle = new Label.LabelStyle(bmpFontSmall, Color.WHITE); 
	        
	        // The interface is fetched once; scanning, the paired list, cancelling and row clicks
	        // all go through it.
	        mBluetoothInterface = ScreenManager.getBluetooth(); 
	        
	        // Runs when the interface reports a found device; pValue must be a BluetoothDevice or
	        // the cast throws ClassCastException. The row is added with isNew true, so it is named
	        // and repeated names are skipped, and the returned y is discarded.
	        Callback<Object> callbackDeviceFound = new Callback<Object>() {
				
				@Override
				public void onCallback(Object pValue) {
					LogUtil.i("Dispositivos");
					
					BluetoothDevice device = (BluetoothDevice) pValue;
					
					addDeviceToTable(mPanel.getY(),device, true);
				}
			};
	        
			// Restores the title that scan replaced with the scanning text, then copies it to the
			// stroke label so both layers match.
			Callback<Object> callbackDiscoveryEnded = new Callback<Object>() {
				
				@Override
				public void onCallback(Object pValue) {
					LogUtil.i("Discovery ended.");
					
					mLabelTitle.setText(Tools.getString("modal_bluetooth_title"));
					
					mLabelStrokeTitle.setText(mLabelTitle.getText());
				}
			};
			
			// Both callbacks are registered during construction, so they are active even while the
			// modal is hidden.
			mBluetoothInterface.setDeviceFoundCallback(callbackDeviceFound);
			mBluetoothInterface.setDiscoveryEndedCallback(callbackDiscoveryEnded);
			
	        TextureAtlas.AtlasRegion bkgImageContentReg = AssetsHandler.getInstance().findRegion("ingame_generic_content");
	        TextureAtlas.AtlasRegion bkgImageContentAvatarReg = AssetsHandler.getInstance().findRegion("ingame_generic_content_avatar");
	        TextureAtlas.AtlasRegion bkgImageReg = AssetsHandler.getInstance().findRegion("ingame_generic_body");
	        
	        // La imagen de fondo es de tamaño fijo.
	        Image bkgImage = new Image(bkgImageReg);
	        // The atlas offsets place each image where it sat in its untrimmed source, so the body
	        // and content layers line up inside the modal group.
	        bkgImage.setPosition(bkgImageReg.offsetX, bkgImageReg.offsetY);
	        Image bkgImageContentImg = new Image(bkgImageContentReg);
	        bkgImageContentImg.setPosition(bkgImageContentReg.offsetX, bkgImageContentReg.offsetY);
	        
	        Image bkgImageContentAvatarImg = new Image(bkgImageContentAvatarReg);
	        bkgImageContentAvatarImg.setPosition(bkgImageContentAvatarReg.offsetX, bkgImageContentAvatarReg.offsetY);
	        
	        // Centers the modal using the body image size; for example, a stage 1280 wide and a
	        // body 1000 wide give modalX = 640 - 500 = 140.
	        float modalX = mStage.getWidth() / 2f - bkgImage.getWidth() / 2f;
	        float modalY = mStage.getHeight() / 2f - bkgImage.getHeight() / 2f;
	        
	        mModal = new Group();
	        mModal.setPosition(modalX, modalY);
	        mModal.setWidth(bkgImage.getWidth());
	        mModal.setHeight(bkgImage.getHeight());
	        
	        // The button bases are added before the body, so they are drawn behind it and show
	        // only around the buttons.
	        Image bkgButtonPosImage = new Image(AssetsHandler.getInstance().findRegion("button_base"));
	        bkgButtonPosImage.setColor(new Color(0.13333334f, 0.6666667f, 1f, 1f));
	        mModal.addActor(bkgButtonPosImage);
	        
	        Image bkgButtonNegImage = new Image(AssetsHandler.getInstance().findRegion("button_base"));
	        bkgButtonNegImage.setColor(new Color(0.13333334f, 0.6666667f, 1f, 1f));
	        mModal.addActor(bkgButtonNegImage);
	        
	        mModal.addActor(bkgImage);
	        mModal.addActor(bkgImageContentImg);
	        mModal.addActor(bkgImageContentAvatarImg);
	        
	        mModalGroup = new Group();
	        
	        // The overlay covers the whole stage with half-transparent black and is added to
	        // mModalGroup before the modal, so it dims everything beneath the dialog.
	        OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, 0.5f));

	        Label.LabelStyle lblStyleTitle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), Color.WHITE);
	        mLabelTitle = new Label(Tools.getString("modal_bluetooth_title").toUpperCase(), lblStyleTitle);
	        // Alineación: arriba (2), centrado (1).
	        mLabelTitle.setAlignment(2, 1);
	        // The title spans the whole modal, raised by 20 screen pixels, and its top alignment
	        // keeps the text at the top edge.
	        mLabelTitle.setBounds(0, Tools.getScreenPixels(20), mModal.getWidth(), mModal.getHeight());
	        mLabelTitle.setWrap(true);
	        mLabelTitle.setTouchable(Touchable.disabled);
	        
	        Label.LabelStyle lblStyleTitleStroke = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("burbank_huge"), new Color(0, 0.4745098039215686f, 0.7019607843137255f, 1));
	        mLabelStrokeTitle = new Label(mLabelTitle.getText(), lblStyleTitleStroke);
	        mLabelStrokeTitle.setAlignment(2, 1);
	        // The stroke copy sits 5 pixels right and 5 pixels down and is added before the title,
	        // so it shows as an offset edge behind it.
	        mLabelStrokeTitle.setBounds(mLabelTitle.getX() + Tools.getScreenPixels(5), mLabelTitle.getY() - Tools.getScreenPixels(5), mLabelTitle.getWidth(), mLabelTitle.getHeight());
	        mLabelStrokeTitle.setWrap(true);
	        mLabelStrokeTitle.setTouchable(Touchable.disabled);
	        
	        bkgImage.setColor(new Color(0.13333334f, 0.6666667f, 1f, 1f));
	        bkgImageContentImg.setColor(new Color(0.32941177f, 0.78039217f, 0.99215686f, 1f));
	        mLabelStrokeTitle.setColor(new Color(0.32941177f, 0.78039217f, 0.99215686f, 1f));
	        bkgImageContentAvatarImg.setColor(bkgImageContentImg.getColor());
	        
	        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
	        style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive"));        
	        style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_positive_over"));
	        style.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
	        
	        mScanButton = new TextButton(Tools.getString("scan").toUpperCase(), style);
	        mScanButton.padBottom(Tools.getScreenPixels(15));
	        mScanButton.addListener(new ClickListener() {
	        	@Override
	            public void clicked(InputEvent event, float x, float y) {
	        		scan();
	            }
	        });
	        // The scan button's right edge sits 40 pixels left of center, and the cancel button's
	        // left edge sits 40 pixels right of it; with a modal 1000 wide and a button 200 wide,
	        // scan x = 500 - 200 - 40 = 260.
	        mScanButton.setPosition(mModal.getWidth() / 2f - mScanButton.getWidth() - Tools.getScreenPixels(40), Tools.getScreenPixels(30));
	        
	        TextButton.TextButtonStyle styleNeg = new TextButton.TextButtonStyle();
	        styleNeg.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative"));        
	        styleNeg.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_negative_over"));
	        styleNeg.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
	        
	        TextButton cancelButton = new TextButton(Tools.getString("cancel").toUpperCase(), styleNeg);
	        cancelButton.padBottom(Tools.getScreenPixels(15));
	        cancelButton.addListener(new ClickListener() {
	        	@Override
	            public void clicked(InputEvent event, float x, float y) {
	        		// Without closeCallback the modal only hides; with it, discovery is cancelled
	        		// and hiding is left to the callback.
	        		if(closeCallback == null) {
	        			close();
	        		} else { 
	            		mBluetoothInterface.cancelScanDevices();
	        			closeCallback.onCallback(null);
	        		}
	            }
	        });
	        cancelButton.setPosition(mModal.getWidth() / 2f + Tools.getScreenPixels(40), Tools.getScreenPixels(30));
	        
	        // Each base image is placed 15 pixels left of and below its button.
	        bkgButtonNegImage.setPosition(cancelButton.getX() - Tools.getScreenPixels(15), cancelButton.getY() - Tools.getScreenPixels(15));
	        bkgButtonPosImage.setPosition(mScanButton.getX() - Tools.getScreenPixels(15), mScanButton.getY() - Tools.getScreenPixels(15));
	        
	        mTable = new Table();
	        
	        // Low-density screens get a ScrollPane without a style; other screens use the style
	        // from Tools.
	        if(Tools.isLowDensity()) {
	        	mPanel= new ScrollPane(mTable);
	        } else {
	        	mPanel= new ScrollPane(mTable, Tools.getScrollPane());
	        }
	        
	        // Horizontal scrolling is disabled and vertical scrolling kept, so rows stack
	        // downward.
	        mPanel.setScrollingDisabled(true, false);
	        mPanel.setFadeScrollBars(true);
	        // The panel is inset 80 pixels on each side, 180 from the bottom so it clears the
	        // buttons, and 160 from the top so it clears the title; a 1000x800 modal gives x 80,
	        // width 840 and height 460.
	        mPanel.setBounds(Tools.getScreenPixels(80), Tools.getScreenPixels(180), mModal.getWidth() - Tools.getScreenPixels(160), mModal.getHeight() - Tools.getScreenPixels(340));
	        
	        mModal.addActor(bkgImage);
	        mModal.addActor(mLabelStrokeTitle);
	        mModal.addActor(mLabelTitle);
	        mModal.addActor(cancelButton);
	        mModal.addActor(mScanButton);
	        mModal.addActor(mPanel);
	        
	        mModalGroup.addActor(overlayerActor);
	        mModalGroup.addActor(mModal);
	        // The group starts hidden; show is needed to display it.
	        mModalGroup.setVisible(false);
	        // The name makes the group findable by findActor on the stage root.
	        mModalGroup.setName("bluetooth_modal");
	        
	        mIsShowing = false;
	        
	        mStage.addActor(mModalGroup);
	    }
	    
	    
	    /**
	     * Añadir y rellenar el contenido del panel.
	     */
	    public void addPanelList() {	    	
	    	// The paired section comes first and the new-devices header last, so rows from the
	    	// device-found callback land below that header. The table is never cleared here, so
	    	// each call appends another set.
	    	addPairedDevices();
	    	
	    	Label labelHeader = new Label(Tools.getString("modal_bluetooth_body_new"), mLblStyle);
	    	labelHeader.setPosition(0, labelHeader.getHeight()/2);
	    	mTable.add(labelHeader).padBottom(Tools.getScreenPixels(5));
	    	mTable.row();
	    }
	    
	    /**
	     * Scan for new devices.
	     */
	    protected void scan() {
	    	// The discovery-ended callback is what puts the normal title back.
	    	mBluetoothInterface.scanDevices();
	    	
	    	mLabelTitle.setText(Tools.getString("modal_bluetooth_title_scanning"));
	    	
	    	mLabelStrokeTitle.setText(mLabelTitle.getText());
	    }
	    
	    /**
	     * Add paired devices.
	     */
	    private void addPairedDevices() {
	    	Label labelHeader = new Label(Tools.getString("modal_bluetooth_body_paired"), mLblStyle);
	    	labelHeader.setPosition(0, labelHeader.getHeight()/2);
	    	mTable.add(labelHeader).padBottom(Tools.getScreenPixels(5));
	    	mTable.row();
	    	
	    	// posY starts one header height below the panel's y and drops one row height per
	    	// device, passed through the return value of addDeviceToTable.
	    	float posY = mPanel.getY() - labelHeader.getHeight();
	    	
	    	ArrayList<BluetoothDevice> devices = mBluetoothInterface.getPairedDevices();
	    	
	    	if(!devices.isEmpty()) {
		    	for(BluetoothDevice device : devices) {		    	 		
				 	posY = addDeviceToTable(posY, device, false);
				}
	    	}
	    }
	    
	    private float addDeviceToTable(float posY, BluetoothDevice device, boolean isNew) {
	    	// The lookup searches the whole stage by name. Only discovered rows are named, so
	    	// deduplication works by device name, not address: two discovered devices sharing a
	    	// name give one row, and paired rows never match.
	    	Group group = (Group) mStage.getRoot().findActor("new_device_" + device.name);
	    	
	    	// This stays 0 when the row already exists, so a skipped device returns 0 rather than
	    	// posY.
	    	float nextPosY = 0;
	    	
	    	if(group == null) {
				String barRegionName = isNew ? "device_bar_new" : "device_bar";
	    		
	    		ImageButton imageRow = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(barRegionName)), new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("device_bar_over")));
				imageRow.setPosition(mModal.getWidth() / 2 - imageRow.getWidth() / 2, 0);
				imageRow.addListener(new ClickListener() {
					@Override
	            	public void clicked(InputEvent event, float x, float y) {
					   // The modal is hidden before the address is handed to the interface.
					   close();
					   mBluetoothInterface.doDeviceClicked(device.address);
		            }
				});
				
				Label label = new Label(device.name, mLblStyle);
				// Alineación centrada (1).
				label.setAlignment(1);
				label.setBounds(Tools.getScreenPixels(20), 0, mModal.getWidth() - Tools.getScreenPixels(40), imageRow.getHeight());
				label.setWrap(true);
				// The label ignores touches, so they reach the button beneath it.
				label.setTouchable(Touchable.disabled);
				
				Group deviceGroup = new Group();
				// With childrenOnly, the group itself is never hit, but the button inside it still
				// receives clicks.
				deviceGroup.setTouchable(Touchable.childrenOnly);
				deviceGroup.setHeight(imageRow.getHeight());
				deviceGroup.addActor(imageRow);
				deviceGroup.addActor(label);
				deviceGroup.setBounds(0, posY, mModal.getWidth(), imageRow.getHeight());
				
				if(isNew) {
					deviceGroup.setName("new_device_" + device.name);
				}
				
			 	// Each device takes its own table row, with 10 pixels of padding below.
			 	mTable.add(deviceGroup).padBottom(Tools.getScreenPixels(10));
			 	mTable.row();
			 	
			 	// For example, posY 400 and a row height of 60 give 340 for the next device.
			 	nextPosY = posY - deviceGroup.getHeight();
			 	
			 	// validate lays out the pane right away, so the new row and the scroll extent take
			 	// effect before the next draw.
			 	mPanel.validate();
	    	} else {
	    		LogUtil.i("Device already exists. Exit.");
	    	}
	    	
	    	return nextPosY;
	    }
	    
	    /**
	     * show and close keep mIsShowing in step with the group's visibility.
	     */
	    public void show() {
	        this.mModalGroup.setVisible(true);
	        this.mIsShowing = true;
	    }
	    
	    
	    public void close() {
	        this.mIsShowing = false;
	        this.mModalGroup.setVisible(false);
	        
	    }
	    
	    
	    /**
	     * Dispose
	     */
	    public void dispose() {
	        // Unlike close, which only hides the group, this detaches it from the stage.
	        this.mModalGroup.remove();
	    }
	    
	    
	    /**
	     * Is Showing
	     * @return true si el modal está visible.
	     */
	    public boolean isShowing() {
	        // This returns the flag set by show and close, not the group's own visible state.
	        return this.mIsShowing;
	    }
	}
