package com.lordalin.chinchon.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.lordalin.chinchon.enums.Emoticon;
import com.lordalin.chinchon.enums.MessageType;
import com.lordalin.chinchon.enums.Mode;
import com.lordalin.chinchon.screens.modals.NotificationsBar;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.utils.AssetsHandler;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.JSONUtils;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.ScreenManager;
import com.lordalin.chinchon.utils.SoundsPlayer;
import com.lordalin.chinchon.utils.Tools;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

public class Chat {
	
	public Callback<Object> callback;
	private final Stage mStage;
	private final BitmapFont mBmpFont;	
	private final Group GROUP_CONTAINER;
	private final Group GROUP_BOTTOM;
	private final float mExtraWidth;
	private final Group GROUP_MAIN;
	private final Table mContainerTable;
	private final ScrollPane mScrollPane;
	private final NotificationsBar mNotificationBar;
	private Label mHintLabel;
	private boolean mIsShowing;
	private TextButton mButton;
	private TextField mTextField;
	private long mLastMessageTime;
	private boolean mShrinked;
	private boolean mChatEnabled;

	//NinePatches for the bubbles
	private NinePatch patchOpponent;
	private NinePatch patchRealUser;
	private NinePatch patchUser;
	private NinePatch patchRealOpponent;
	
	public Chat(Stage pStage, final Group pGroup, final Match pMatch, NotificationsBar pBar) {
		mStage = pStage;
		mBmpFont = AssetsHandler.getInstance().findBitmapFont("burbank_chat");
		
		//Background images
		Image bgImage = new Image(AssetsHandler.getInstance().findRegion("main_background"));
		Image bgImageMask = new Image(AssetsHandler.getInstance().findRegion("container"));
		bgImageMask.setName("container");
		Image bgImageBottom = new Image(AssetsHandler.getInstance().findRegion("bottom_base"));
		bgImageBottom.setVisible(false);
		
		GROUP_CONTAINER = new Group();		
		GROUP_BOTTOM = new Group();
		GROUP_CONTAINER.addActor(bgImage);
		GROUP_BOTTOM.addActor(bgImageBottom);
		
		//Calculate the extra width of the mask image
		mExtraWidth = bgImageMask.getWidth() - bgImage.getWidth() - Tools.getScreenPixels(20f);
		GROUP_BOTTOM.setSize(bgImage.getWidth(), bgImageBottom.getHeight());
		GROUP_BOTTOM.setPosition(mExtraWidth - Tools.getScreenPixels(30f), 0);
		
		GROUP_CONTAINER.setSize(bgImageMask.getWidth(), bgImageMask.getHeight());
		GROUP_CONTAINER.setPosition(0, 0);
		
		bgImage.setPosition(-Tools.getScreenPixels(180f), -Tools.getScreenPixels(0.5f));
		bgImage.setTouchable(Touchable.disabled);
		
		GROUP_MAIN = new Group();
		GROUP_MAIN.setWidth(GROUP_CONTAINER.getWidth());
		GROUP_MAIN.setHeight(GROUP_CONTAINER.getHeight());
		GROUP_MAIN.setPosition(mStage.getWidth() - mExtraWidth, Tools.getBaseY());
		
		bgImageMask.setY(0);
		
		addBottomBar(pMatch);
		createBubbleStyles();
		
		mContainerTable = new Table();
		mContainerTable.align(Align.bottom | Align.center);
		mContainerTable.setWidth(GROUP_CONTAINER.getWidth());

		mScrollPane = new ScrollPane(mContainerTable, Tools.getScrollPane());
		mScrollPane.setScrollingDisabled(true, false);
		mScrollPane.setFadeScrollBars(true);
		mScrollPane.setBounds(GROUP_CONTAINER.getX(), GROUP_CONTAINER.getY() + Tools.getScreenPixels(318f), 
							  GROUP_CONTAINER.getWidth(), GROUP_CONTAINER.getHeight() - Tools.getScreenPixels(320f));		
					
		//Calculate emoticons
		float emoticonsX = Tools.getScreenPixels(55f);
		float emoticonsY = Tools.getScreenPixels(102f);
		int count = 0;
		Group emoticonsGroup = new Group();
		
		for (Emoticon emoticon:Emoticon.values()) {
			String emoName = "emoticon_" + emoticon.toString().toLowerCase();
			ImageButton emoIB = new ImageButton(
					new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(emoName)),
					new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(emoName + "_over")));			
			
			emoIB.setName(emoticon.toString());
			emoIB.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (Gdx.app.getPreferences("PREFS_CHINCHON").getBoolean("prefs_chat", true)) {
						String emoticonSelected = event.getListenerActor().getName().toLowerCase();
						sendMessage(pMatch, emoticonSelected);
					}
				}
			});
			
			emoIB.setPosition(emoticonsX, emoticonsY);
			
			Group emoGroup = new Group();
			emoGroup.setScale(0.72f);
			emoGroup.addActor(emoIB);
			emoticonsGroup.addActor(emoGroup);
			
			//These are the next position depending on previous element
			emoticonsX += emoIB.getWidth() + Tools.getScreenPixels(20f);
			if (count==8) {
				emoticonsX = Tools.getScreenPixels(50f);
				emoticonsY -= emoIB.getHeight() * 0.8f  + Tools.getScreenPixels(30f);
			}
			count++;
		}
		
		//Margin for the emoticon layer
		bgImageMask.setScaleY(1.05f);
		bgImageMask.setTouchable(Touchable.disabled);
		emoticonsGroup.setPosition(bgImageMask.getX(), bgImageMask.getY() + GROUP_BOTTOM.getHeight());
		
		//Create the main Group
		GROUP_MAIN.addActor(GROUP_CONTAINER);
		GROUP_MAIN.addActor(mScrollPane);
		GROUP_MAIN.addActor(bgImageMask);
		GROUP_MAIN.addActor(GROUP_BOTTOM);
		GROUP_MAIN.addActor(emoticonsGroup);
		pGroup.addActor(GROUP_MAIN);
		GROUP_MAIN.toFront();
		
		//bar
		mNotificationBar = pBar;
	}
	
	public void toFront() {
		GROUP_MAIN.toFront();
	}
	
	private void addBottomBar(final Match pMatch) {
		Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
		mChatEnabled = prefs.getBoolean("prefs_chat", true);
		final boolean chatCensored = prefs.getBoolean("prefs_language_blocked", false);
		
		TextButtonStyle style = new TextButtonStyle();
		style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_send"));
		style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_send_over"));
		style.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");
		style.fontColor = Color.WHITE;
		style.disabledFontColor = Color.GRAY;
		style.disabled = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_grey"));
		
		//send button
		mButton = new TextButton(Tools.getString("send").toUpperCase(), style);
		mButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (mChatEnabled && !chatCensored) {
					sendMessage(pMatch, mTextField.getText());
				}
			}
		});
		
		mButton.padBottom(Tools.getScreenPixels(15f));
		mButton.setPosition(GROUP_BOTTOM.getWidth() - mButton.getWidth()  + Tools.getScreenPixels(30f), 
						   GROUP_BOTTOM.getHeight()/2 - mButton.getHeight()/2);
		
		// exit button
		ImageButton exitButton = new ImageButton(
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("close_chat")),
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("close_chat_over")));
		exitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();
				hide();
				if (callback != null) {
					callback.onCallback(null);
				}
			}
		});	
		exitButton.setPosition(Tools.getScreenPixels(72f), exitButton.getHeight() + Tools.getScreenPixels(30f));
		
		//chat disabled button
		String chStr = "disable_chat";
		if (mChatEnabled) {
			chStr = "enable_chat";
		}
		final ImageButton chatButton = new ImageButton(
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(chStr)),
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(chStr + "_over")));
		chatButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();
				if (mChatEnabled) {
					mChatEnabled = false;
					disabledChat();
				} else {
					mChatEnabled = true;
					enableChat(pMatch);
				}
				prefs.putBoolean("prefs_chat", mChatEnabled);
				prefs.flush();
				
				//change button look
				String chStr = "disable_chat";
				if (mChatEnabled) {
					chStr = "enable_chat";
				}
				Drawable drawUp = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(chStr));
				Drawable drawDown = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(chStr + "_over"));
				chatButton.setStyle(new ImageButtonStyle(null, null, null, drawUp, drawDown, null));
			}
		});
		chatButton.setPosition(exitButton.getX(), Tools.getScreenPixels(10f));
		
		//Text field
		Image inputImage = new Image(AssetsHandler.getInstance().findRegion("input_chat"));
		inputImage.setPosition(mButton.getX() - inputImage.getWidth() - Tools.getScreenPixels(10f), 
				   GROUP_BOTTOM.getHeight()/2 - inputImage.getHeight()/2);
		
		LabelStyle lblStyle = new LabelStyle(
				AssetsHandler.getInstance().findBitmapFont("burbank_bold"), 
				new Color(237f/255f, 178f/255f, 134f/255f, 1f));
		mHintLabel  = new Label(Tools.getString("message_to") + " «" + Tools.getFirstName(pMatch.opponent.profile.getName()) + "»", lblStyle);
		mHintLabel .setAlignment(Align.left, Align.left);
		mHintLabel .setBounds(inputImage.getX() + Tools.getScreenPixels(30f), inputImage.getY(), 
								inputImage.getWidth() - Tools.getScreenPixels(30f), inputImage.getHeight());
		mHintLabel .setEllipsis(true);
		
		TextFieldStyle styleTextField = new TextFieldStyle();  
		styleTextField.font = mBmpFont; 
        styleTextField.fontColor = new Color(251f/255f, 177f/255f, 28f/255f, 1f);
        styleTextField.cursor = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("cursor"));
        
        mTextField = new TextField("", styleTextField);
		mTextField.setWidth(inputImage.getWidth() - Tools.getScreenPixels(60f));
		mTextField.setHeight(inputImage.getHeight());
		mTextField.setPosition(mHintLabel.getX(), inputImage.getY());
		mTextField.setMaxLength(75);	
		
		if (!mChatEnabled || chatCensored) {
			disabledChat();
		}
		
		mTextField.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (mChatEnabled && !chatCensored) {
					mHintLabel.setVisible(false);
					if ((Tools.isAndroid() || Tools.isIOS()) && !mShrinked) {
						shrink();
					}
				}
			}
		});
			
		mTextField.setTextFieldListener(new TextFieldListener() {
			@Override
			public void keyTyped(TextField textField, char key) {
				if (mChatEnabled && !chatCensored) {
					boolean bool = (key == '\n' || key == '\r');
	                ScreenManager.getPlatformUtils().setKeyEnterPressed(bool);
	                
	                if (ScreenManager.getPlatformUtils().isKeyEnterPressed() && (Tools.isAndroid() || Tools.isIOS())) {
	                	sendMessage(pMatch, textField.getText());
	                	ScreenManager.getPlatformUtils().init();
	                	enlargeChat();
	                }
	                
					if (Gdx.input.isKeyPressed(Keys.ENTER)) {
						sendMessage(pMatch, textField.getText());
					}
					
					if ("".equals(textField.getText())) {
						mHintLabel.setVisible(true);
					} else {
						mHintLabel.setVisible(false);
					}
				}
			}
		});	
		
		if (Tools.isAndroid() || Tools.isIOS()) {
			enlargeChat();
		}
		
		//mHintLabel and TextField
		mTextField.setColor(Color.RED);
		
		GROUP_BOTTOM.addActor(mButton);
		GROUP_BOTTOM.addActor(exitButton);
		GROUP_BOTTOM.addActor(chatButton);
		GROUP_BOTTOM.addActor(inputImage);
		GROUP_BOTTOM.addActor(mHintLabel);
		GROUP_BOTTOM.addActor(mTextField);
	}
	
	private void disabledChat() {
		mButton.setDisabled(true);
		mHintLabel.setText(Tools.getString("chat_disabled"));
		mTextField.setDisabled(true);		
	}
	
	private void enableChat(final Match pMatch) {
		mButton.setDisabled(false);
		mHintLabel.setText(Tools.getString("message_to") + " «" + Tools.getFirstName(pMatch.opponent.profile.getName()) + "»");
		mTextField.setDisabled(false);
	}
	
	private void createBubbleStyles() {
		patchUser = new NinePatch(AssetsHandler.getInstance().findRegion("bubble_user"),
				(int)Tools.getScreenPixels(40f),//left 
				(int)Tools.getScreenPixels(50f), //right 
				(int)Tools.getScreenPixels(20f),//top
				(int)Tools.getScreenPixels(30f));//bottom
		
		patchOpponent = new NinePatch(AssetsHandler.getInstance().findRegion("bubble_opponent"),
				(int)Tools.getScreenPixels(50f),//left 
				(int)Tools.getScreenPixels(40f),//right 
				(int)Tools.getScreenPixels(20f),//top
				(int)Tools.getScreenPixels(30f));//bottom
		
		patchRealOpponent = new NinePatch(AssetsHandler.getInstance().findRegion("bubble_real_opponent"),
				(int)Tools.getScreenPixels(50f),//left 
				(int)Tools.getScreenPixels(40f),//right 
				(int)Tools.getScreenPixels(20f),//top
				(int)Tools.getScreenPixels(30f));//bottom
		
		patchRealUser = new NinePatch(AssetsHandler.getInstance().findRegion("bubble_real_user"),
				(int)Tools.getScreenPixels(40f),//left 
				(int)Tools.getScreenPixels(50f),//right 
				(int)Tools.getScreenPixels(20f),//top
				(int)Tools.getScreenPixels(30f));//bottom
	}
	
	public void shrink() {
		float finalX = GROUP_MAIN.getX();
		GROUP_MAIN.addAction(Actions.moveTo(finalX, mStage.getHeight()/2, 0.3f));
		ScreenManager.getPlatformUtils().init();
		mShrinked = true;
	}
	
	public void enlargeChat() {
		mShrinked = false;
		float finalX = GROUP_MAIN.getX();
		GROUP_MAIN.addAction(Actions.moveTo(finalX, Tools.getBaseY(), 0.3f));	
	}
	
	//Only in multiplayer
	private void sendMultiplayerMessage(Match pMatch, String pStr) {
		WebData json = JSONUtils.getObject(MessageType.CHAT, pStr);
		json.from = pMatch.user.profile.emailId;
		
		//if it's redis, we send messages in a different way
		if (Tools.isRedis(pMatch.mode)) {
			JsonObject js = Json.object();
			js.set("type", MessageType.CHAT.toString());
			js.set("value", pStr);
			JedisService.shot.userSend(pMatch.opponent.profile.emailId, js);
		} else {
			Long val = ScreenManager.getBluetooth().sendMessage(json.toString());
			LogUtil.i("Message sent result:" + val);
		}
	}
	
	public void sendMessage(Match pMatch, String pStr) {
		String text = pStr.trim();
		if (!"".equals(text)) {
			long compare = Tools.getCurrentTime();
			long diff = compare - mLastMessageTime;
			boolean avoid = false;
			boolean emoticon = Tools.isEmoticon(text);
			//only emoticons update the last message time
			if (emoticon) {
				mLastMessageTime = compare;
			}
			
			if (emoticon) {
				if (Tools.isMultiplayer(pMatch.mode)) {
					if (diff > 4000) { 
						SoundsPlayer.getInstance().playSound("message_sent");
						addUserRealEmoticonBubble(text);
					} else {
						mNotificationBar.show(Tools.getString("chat_emoticon_speed"), false, true);
						avoid = true;
					}
				} else {
					SoundsPlayer.getInstance().playSound("message_sent");
					addUserRealEmoticonBubble(text);
				}
			} else {
				SoundsPlayer.getInstance().playSound("message_sent");
				addAndClean(text);
				enlargeChat();
			}
			
			if (Mode.MULTIPLAYER.equals(pMatch.mode) && !avoid) {
				sendMultiplayerMessage(pMatch, text);
			}
			
			if ((Tools.isSingleplayer(pMatch.mode) || Tools.isExhibition(pMatch.mode)) 
					&& diff > 2000 && !avoid) {
				cpuAutomaticResponse();
			}
		}
	}
	
	private void addAndClean(String pStr) {
		mTextField.setText("");
		mHintLabel.setVisible(true);
		addUserRealBubble(pStr);
		Gdx.input.setOnscreenKeyboardVisible(false);
		mStage.setKeyboardFocus(null);
	}
	
	private void cpuAutomaticResponse() {
		Timer.Task task = new Timer.Task() {
			@Override
			public void run() {
				try {
					String val = Tools.getCPUAutomaticChatResponse();
					addOpponentRealBubble(val);
					SoundsPlayer.getInstance().playSound("message_received");
				} catch (Exception e) {
				}
			}
		};
		new Timer().scheduleTask(task, 1f);
	}
	
	public void addOpponentBubble(String pStr) {
		final Group bubbleGroup = getBubbleGroup(pStr, patchOpponent, Color.WHITE);
		addBubble(bubbleGroup, false);
	}
	
	public void addOpponentRealBubble(String pStr) {
		final Group bubbleGroup;
		boolean emoticon = Tools.isEmoticon(pStr);
		
		if (emoticon) {
			bubbleGroup = getEmoticonBubbleGroup(pStr, patchRealOpponent);
		} else {
			bubbleGroup = getBubbleGroup(pStr, patchRealOpponent, new Color(1f/255f, 158f/255f, 253f/255f, 1f));
		}
		
		addBubble(bubbleGroup, false);
	}
	
	public void addUserBubble(String pStr) {
		final Group bubbleGroup = getBubbleGroup(pStr, patchUser, Color.WHITE);
		addBubble(bubbleGroup, true);
	}
	
	public void addUserRealEmoticonBubble(String pStr) {
		final Group bubbleGroup = getEmoticonBubbleGroup(pStr, patchRealUser);
		addBubble(bubbleGroup, true);
	}
	
	public void addUserRealBubble(String pStr) {		
		final Group bubbleGroup = getBubbleGroup(pStr, patchRealUser, new Color(251f/255f, 177f/255f, 28f/255f,1f));
		addBubble(bubbleGroup, true);
	}
	
	private Group getEmoticonBubbleGroup(String pStr, NinePatch pPatch) {
		//Emoticon image
		final Image emoticonImage = new Image(AssetsHandler.getInstance().findRegion("emoticon_" + pStr.toLowerCase()));		
		
		final Image imageBubble = new Image(new NinePatchDrawable(pPatch));
		imageBubble.setSize(emoticonImage.getWidth() + Tools.getScreenPixels(80f),
				emoticonImage.getHeight() +  Tools.getScreenPixels(100f));
		
		emoticonImage.setPosition(imageBubble.getWidth()/2 - emoticonImage.getWidth()/2, 
								  imageBubble.getHeight()/2 - emoticonImage.getHeight()/2 + Tools.getScreenPixels(10f));
		
		final Group bubbleGroup = new Group();
		
		bubbleGroup.setSize(imageBubble.getWidth(), imageBubble.getHeight());
		bubbleGroup.addActor(imageBubble);
		bubbleGroup.addActor(emoticonImage);
		return bubbleGroup;
	}
	
	private Group getBubbleGroup(String pStr, NinePatch pPatch, Color pColor) {
		final Image imageBubble = new Image(new NinePatchDrawable(pPatch));
		final GlyphLayout tBounds = new GlyphLayout();
		tBounds.setText(mBmpFont, pStr, pColor, GROUP_CONTAINER.getWidth()/2 + Tools.getScreenPixels(50f), Align.center, true);
		
		final LabelStyle style = new LabelStyle(mBmpFont, pColor);
		final Label contentLabel = new Label(pStr, style);
		contentLabel.setAlignment(Align.center, Align.left);
		contentLabel.setWrap(true);
		contentLabel.setSize(tBounds.width, tBounds.height);
		
		imageBubble.setSize(tBounds.width + Tools.getScreenPixels(60f),
										 tBounds.height + Tools.getScreenPixels(100f));
		
		contentLabel.setPosition(imageBubble.getX() + Tools.getScreenPixels(32f), Tools.getScreenPixels(60f));
		final Group bubbleGroup = new Group();
		
		bubbleGroup.setSize(imageBubble.getWidth(), imageBubble.getHeight());
		bubbleGroup.addActor(imageBubble);
		bubbleGroup.addActor(contentLabel);
		return bubbleGroup;
	}
	
	public void addBubble(Group bubbleGroup, boolean isUser) {
		Cell<Group> cell = mContainerTable.add(bubbleGroup);
		if (isUser) {
			cell.expandX().right();
			cell.padRight(Tools.getScreenPixels(30f));
		} else {
			cell.expandX().left();
			cell.padLeft(Tools.getScreenPixels(30f));
		}
		cell.padBottom(Tools.getScreenPixels(10f));
		
		mContainerTable.row();
		bubbleGroup.setColor(new Color(1f, 1f, 1f, 0f));
		bubbleGroup.addAction(Actions.fadeIn(0.5f));
		
		//Scroll to the bottom
		mScrollPane.validate();
		mScrollPane.setScrollPercentY(100);
	}
	
	public void hide() {
		mIsShowing = false;
		final Action action = Actions.moveTo(GROUP_MAIN.getX() + GROUP_BOTTOM.getWidth() + Tools.getScreenPixels(20f), 
								 GROUP_MAIN.getY(), 
								 0.2f);
		mShrinked = false;
		
		GROUP_MAIN.addAction(action);
		mStage.setKeyboardFocus(null);
		Gdx.input.setOnscreenKeyboardVisible(false);
	}
	
	public void show() {	
		mIsShowing = true;
		final Action action = Actions.moveTo(mStage.getWidth() - GROUP_MAIN.getWidth(), Tools.getBaseY(), 0.2f);
		GROUP_MAIN.addAction(action);	
		GROUP_MAIN.toFront();
	}
	
	public boolean isShowing() {
		return mIsShowing;
	}
	
	public boolean isShrinked() {
		return mShrinked;
	}
}
