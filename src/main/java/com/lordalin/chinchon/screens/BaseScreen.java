/*
 * Base class for the game's libGDX screens. On show it takes a snapshot of the local profile and
 * registers connection callbacks on the Shot socket. On multiplayer screens, a disconnect raises
 * one reconnect modal on the render thread, and a reconnect removes it. While rendering (except on
 * lobby, gameplay and tournament screens) it polls the key-value store every two seconds for
 * queued messages that update the profile, preferences or friend state. The deltaSumBase timer is
 * shared with checkNotificactions. Pause and resume clear or set the foreground flag and, except
 * on lobby, chat and gameplay screens, leave or rejoin the connected list.
 */
package com.lordalin.chinchon.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.JsonReader;
import com.lordalin.chinchon.enums.MessageType;
import com.lordalin.chinchon.model.Content;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.WebData;
import com.lordalin.chinchon.screens.modals.GenericModal;
import com.lordalin.chinchon.services.JedisService;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LocalCache;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.Tools;
import com.lordalin.shot.Shot;
import com.eclipsesource.json.JsonValue;

public abstract class BaseScreen implements Screen {
	public boolean isMulti;
	
	public static final int EXHIBITION = 1;
	public static final int HELP = 2;
	public static final int BLUETOOTH = 3;
	public static final int BLUETOOTH_GAMEPLAY = 10;
	public static final int REGIONS = 11;
	public static final int NATIONAL_TOUR = 4;
	public static final int GROUP_PLAY = 5;
	public static final int FRIENDS_MULTIPLAYER = 6;
	public static final int PLAYER_DETAIL = 7;
	public static final int MULTIPLAYER_MENU = 8;
	public static final int MULTIPLAYER_LOBBY = 9;
	public static final int TIMEOUT = 10;
	public static final int PROFILE = 12;
	public static final int TWOVSTWO = 13;

	public Stage stage;
	protected int mScreen;
	
	/**
	 * Seconds of render delta accumulated since the last poll. Both checkUpdateLocalProfile and
	 * checkNotificactions add to it and reset it to 0 when they fire.
	 */
	float deltaSumBase = 0;

	private Profile mBaseProfile;

	/**
	 * Set while a pipe request is awaiting its reply, so a second poll is not sent. The callback
	 * clears it in a finally block.
	 */
	private boolean mUpdatingBase;
	public boolean mLoadingResources;
	public boolean host;
	
	private void initListeners() {

		if(JedisService.isShotAvailable()) {

			JedisService.shot.onConnect(new Shot.Callback() {

				@Override
				public void call(JsonValue jsonObject) {
					LogUtil.i("onConnect");
				}
			});
	
			JedisService.shot.onDisconnect(new Shot.Callback() {
				
				@Override
				public void call(JsonValue jsonObject) {
					LogUtil.i("onDisconnect");
					
					// Only multiplayer screens, plus GameplayScreen when isMulti is set, show the
					// modal. All other screens just log the disconnect.
					if(BaseScreen.this instanceof MultiplayerDrawScreen
							|| BaseScreen.this instanceof MultiplayerLobbyScreen
							|| BaseScreen.this instanceof MultiplayerMenuScreen
							|| BaseScreen.this instanceof MultiplayerRankingScreen
							|| BaseScreen.this instanceof MultiplayerTournamentRankingScreen
							|| (BaseScreen.this instanceof GameplayScreen && BaseScreen.this.isMulti)
							|| BaseScreen.this instanceof MultiplayerTournamentScreen
							) {
						
						// The modal is built inside a runnable posted to the libGDX render thread,
						// where changes to the stage are made.
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								
								// The modal is looked up by name, so repeated disconnects leave a
								// single modal on the stage instead of stacking several.
								Actor act = stage != null ? stage.getRoot().findActor("disconnected_shot_modal") : null;
								if(stage != null && act == null) {
									
									final GenericModal modal = new GenericModal(stage);
									modal.setName("disconnected_shot_modal");
									modal.positiveCallback = new Callback<Object>() {
										
										@Override
										public void onCallback(Object pCallbackValue) {
											modal.close();
											modal.remove();
											// Connect closes the modal and retries the socket
											// connection only if Shot is still available.
											if(JedisService.isShotAvailable()) {
												JedisService.shot.connect();
											}
										}
									};
									modal.negativeCallback = new Callback<Object>() {
										
										@Override
										public void onCallback(Object pCallbackValue) {
											modal.close();
											modal.remove();
										}
									};
									modal.show(Tools.getString("modal_disconnected_title"), Tools.getString("modal_disconnected_body")
											, Tools.getString("connect"), Tools.getString("cancel")
											);
								}
							
							}
						});
					}else {
						LogUtil.i("Ignore disconnected status");
					}
				}
			});
			
			JedisService.shot.onReconnect(new Shot.Callback() {
				
				@Override
				public void call(JsonValue jsonObject) {
					
					LogUtil.i("onReconnect");
					
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							
							Actor act = stage != null ? stage.getRoot().findActor("disconnected_shot_modal") : null;
							// Only a modal that is present and visible is hidden and detached.
							if(stage != null && act != null && act.isVisible()) {
								act.setVisible(false);
								act.remove();
							}
						}
					});
				}
			});
			
			JedisService.shot.onConnectError(new Shot.Callback() {
				@Override
				public void call(JsonValue v) {
					LogUtil.i("onConnectError");
				}
			});
		}
	}

	@Override
	public void render(float delta) {
		// Lobby, gameplay and tournament screens skip the background message poll.
		if (!(this instanceof MultiplayerLobbyScreen)
				&& !(this instanceof GameplayScreen) && !(this instanceof MultiplayerTournamentScreen)) {
			
			checkUpdateLocalProfile(delta);
		}
	}
	
	// Every two seconds pops a pending message from the user's queue and refreshes the online marker
	private void checkUpdateLocalProfile(float delta) {
		// At 60 fps, delta is about 0.0167, so the sum reaches 2 after about 120 frames. While a
		// reply is pending, the else branch keeps adding to the sum, so the next poll fires on the
		// first frame after the reply. With no profile, or the default email, the sum stays at 2
		// or more and this check repeats every frame.
		if(deltaSumBase >= 2 && !mUpdatingBase) {
			if(mBaseProfile != null && !"default@game.example".equals(mBaseProfile.emailId)) {
				mUpdatingBase = true;
				// Two commands are joined by "&". lpop removes one queued message, and setex sets
				// the online marker to expire after 10 seconds. Polling every 2 seconds keeps the
				// marker alive until polling stops.
				String pipe = "q[]=lpop/queue_" + mBaseProfile.emailId + "&";
				pipe += "q[]=setex/new_connected_" + mBaseProfile.emailId + "/10/1";
				JedisService.pipe(pipe, new Callback<String>() {
					
					@Override
					public void onCallback(String pCallbackValue) {
						try {
                        com.badlogic.gdx.utils.JsonValue json = new JsonReader().parse(pCallbackValue);
						// Element 0 holds the lpop result. An invalid string means the queue was
						// empty.
						String string = json.getString(0);
				    	if(Tools.isValidString(string)) {
							LogUtil.i("GOT MESSAGE IN BASESCREEN: " + string);
							
							WebData wData = WebData.toWebData(string);
							// valueOf throws on an unknown type name, but the finally block still
							// clears mUpdatingBase. Known types without a case fall to default and
							// are ignored.
							MessageType type = MessageType.valueOf(wData.type);
							switch (type) {
								case UPDATE_LOCAL_PROFILE:
									Tools.updateLocalInfo(wData.value);
								break;

								case UPDATE_PREFS:
									Tools.updatePrefs(wData.value);
								break;

                                case FRIEND_REQUEST:
                                    Tools.processFriendRequest(wData.value);
                                break;

                                case FRIEND_CANCELLED:
                                    Tools.processFriendCancelled(wData.value);
                                break;

                                default:
                                break;
                            }
				    	}
				    	
						} finally {
				    		mUpdatingBase = false;
						}
					}
				});
				
				// The timer is reset when the request is sent, not when the reply arrives.
				deltaSumBase = 0;
			}
		}else {
			deltaSumBase += delta;
		}
	}

	protected void checkNotificactions(float delta) {
		// The check also fires when the sum is 0, so the first call handles a notification at
		// once. After that it fires about every 4 seconds, one queued item per tick.
		if (deltaSumBase >= 4 || deltaSumBase == 0) {
			deltaSumBase = 0;
			
			if (!LocalCache.NOTIF_QUEUE.isEmpty()) {
				Content content = LocalCache.NOTIF_QUEUE.poll();
				if(content != null) {
					LogUtil.i("Showing friends match modal: "
							+ content.data);
					// Items whose matchId lacks "multiplayer" are dropped once polled.
					if (content.data.matchId.contains("multiplayer")) {
						processFriendsMatch(content);
					}
				}
			}
		}else {
			deltaSumBase += delta;
		}
	}

	private void processFriendsMatch(Content content) {
		// Fetches the opponent's profile, then hands it to the subclass's showFriendRequest on the
		// render thread.
		JedisService.getProfile(content.data.oppEmailId, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				final Profile profile = Profile.toProfile(pCallbackValue);
				
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						showFriendRequest(profile);
					}
				});
			}
		});
	}

	public void setScreen(int s) {
		mScreen = s;
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// The poll uses this snapshot, so a profile change is seen only after the next show.
		mBaseProfile = Profile.getProfile();

		initListeners();
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
		// Lobby, chat and gameplay screens stay in the connected list while paused. ON_FOREGROUND
		// is cleared for every screen.
		if (	!(this instanceof MultiplayerLobbyScreen) 
				&& !(this instanceof ChatScreen)
				&& !(this instanceof GameplayScreen)
				) {
			LogUtil.i("pause in base screen");
			Tools.leaveConnectedList();
		}
		LocalCache.ON_FOREGROUND = false;
	}

	@Override
	public void resume() {
		
		// Mirrors pause: the same screens are excluded from rejoining, and the foreground flag is
		// always set.
		if (	!(this instanceof MultiplayerLobbyScreen) 
				&& !(this instanceof ChatScreen)
				&& !(this instanceof GameplayScreen)
				) {
			LogUtil.i("Resume in base screen");
			Tools.addToConnectedList();
		}
		LocalCache.ON_FOREGROUND = true;
	}

	@Override
	public void dispose() {
	}

	public abstract void cancelFriendRequest(Profile profile);

	public abstract void processNewScreen();

	public abstract void showFriendRequest(Profile oppProfile);
}
