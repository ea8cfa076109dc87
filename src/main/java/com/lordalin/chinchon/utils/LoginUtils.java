/*
 * Runs the login flow: it wires the login modal's Facebook, email/Google Play and guest buttons,
 * turns the chosen identity into a LoginInfo kept in static state, and passes it to
 * processFinalLogin, which loads or creates the Redis profile and hands it to doFinal. The static
 * fields loginMode, info, loginAction and stage are shared by all methods; stage must be set
 * before any modal or notification is built, and info before processFinalLogin runs. Facebook and
 * Google Play answer later: info is supplied through callbackInfo and doResume dispatches the
 * response when loginAction is set. endingCallback receives 1L when a profile was saved and 0L on
 * failure.
 */
package com.lordalin.chinchon.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.lordalin.chinchon.enums.Gender;
import com.lordalin.chinchon.enums.LoginMode;
import com.lordalin.chinchon.interfaces.IFacebook;
import com.lordalin.chinchon.interfaces.IGooglePlayServices;
import com.lordalin.chinchon.model.LoginInfo;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.screens.modals.EmailModal;
import com.lordalin.chinchon.screens.modals.GenericModal;
import com.lordalin.chinchon.screens.modals.LoadingModal;
import com.lordalin.chinchon.screens.modals.LoginModal;
import com.lordalin.chinchon.screens.modals.NotificationsBar;
import com.lordalin.chinchon.services.JedisService;

public class LoginUtils {
	
	/**
	 * Compared in processFinalLogin and written to preferences by saveLoginInfo, which calls
	 * toString on it, so it must be non-null by then.
	 */
	public static LoginMode loginMode;
	public static LoginInfo info;
	/**
	 * Marks that an external login was started so doResume handles its result once; doResume
	 * clears it after dispatching.
	 */
	public static boolean loginAction;
	/**
	 * Used to build every GenericModal and NotificationsBar here; must be assigned before the
	 * modal callbacks run.
	 */
	public static Stage stage;
	
	/**
	 * processGooglePlayResponse and processFacebookResponse read a null info as a cancelled or
	 * failed login.
	 */
	public static void callbackInfo(LoginInfo pInfo) {
		LogUtil.i("Setting callback info: " + pInfo);
		info = pInfo;
	}

	public static void showLoginModal(final LoadingModal pLoadingModal, final LoginModal pLoginModal, final EmailModal pEmailModal, final Callback<Object> endingCallback) {
		pLoginModal.facebookCallback = new Callback<Object>() {
			public void onCallback(Object pCallbackValue) {
				IFacebook fb = ScreenManager.getFacebook();
				// When Facebook is unavailable the button does nothing and the login modal stays
				// open.
				if (fb.isAvailable()) {
					
					Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
					pLoginModal.close();
					// The help flag defaults to true and is stored as false the first time the
					// help modal is shown, so the HTML5 explanation appears only once for this
					// preferences store.
					final boolean showHelp = prefs.getBoolean("prefs_fb_help", true);
					
					// Login starts at once if the help was already seen, Facebook is embedded or
					// the platform is not HTML5; otherwise login starts from the help modal's OK
					// button.
					if (!showHelp || Configuration.embedFacebook || !Tools.isHtml5()) {
						ScreenManager.getFacebook().login();
					} else {
						prefs.putBoolean("prefs_fb_help", false);
						prefs.flush();
						final GenericModal m = new GenericModal(stage);
						Callback<Object> c = new Callback<Object>() {
							@Override
							public void onCallback(Object pCallbackValue) {
								m.close();
								loginAction = true;
								ScreenManager.getFacebook().login();
							}
						};
						m.positiveCallback = c;
						m.show(Tools.getString("modal_facebook_html5_title"),
								Tools.getString("modal_facebook_html5_body"), 
								Tools.getString("ok").toUpperCase(),
								null);
					}					
					
				}
			}
		};
		
		pLoginModal.emailCallback = new Callback<Object>() {
			public void onCallback(Object pCallbackValue) {
				IGooglePlayServices googlePlay = ScreenManager.getGooglePlayServices();
				pLoginModal.close();
				loginAction = true;
				// Google Play Services is used when present, with the loading modal left open
				// because its result arrives later through doResume; otherwise the user types an
				// address by hand.
				if (googlePlay != null && googlePlay.isAvailable()) {
					pLoadingModal.show(Tools.getString("loading"));
					loginMode = LoginMode.GOOGLE_PLAY_SERVICES;
					googlePlay.start();
				} else {
					loginMode = LoginMode.EMAIL;
					showEmailModal(pLoadingModal, endingCallback, pEmailModal, pLoginModal);
				}
			}
		};
		
		pLoginModal.guestCallback = new Callback<Object>() {
			public void onCallback(Object pCallbackValue) {

				Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
				// getInteger returns 0 when the key is absent. Counts 0 to 3 let the login proceed
				// and increment, so four guest logins are allowed and the fifth attempt only shows
				// the warning.
				int cantGuest = prefs.getInteger("prefs_cant_guest");

				if (cantGuest >= 4) {
					
					NotificationsBar bar = new NotificationsBar(stage);
					bar.show(Tools.getString("max_guest_warning"));
					
				} else {
				
					cantGuest++;
					
					// The counter is stored before the login is tried, so a guest login that fails
					// still uses up one attempt.
					prefs.putInteger("prefs_cant_guest", cantGuest);
					prefs.flush();				
					
					loginMode = LoginMode.GUEST;
					loginAsGuest(pLoginModal, pLoadingModal, endingCallback);
					pLoginModal.close();
					
				}
				
			}
		};
		
		pLoginModal.show();		
	}

	public static void showEmailModal(final LoadingModal pLoadingModal, final Callback<Object> endingCallback, final EmailModal pEmailModal, final LoginModal pLoginModal) {

		Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
		// The confirmed flag is cleared so the address entered now has to be confirmed again.
		prefs.putBoolean("prefs_confirmed_email_key", false);
		prefs.flush();
		
		pEmailModal.positiveCallback = new Callback<Object>() {
			public void onCallback(Object pCallbackValue) {
				String email = (String)pCallbackValue;
				// Empty input and a malformed address show different errors and keep the modal
				// open; only a valid address closes it and continues.
				if (!"".equals(email)) {
					if (Tools.isValidEmailAddress(email)) {
						processManualEmail(pLoadingModal, endingCallback, email);						
						pEmailModal.close();
					} else {
						NotificationsBar b = new NotificationsBar(stage);
						b.toFront();
						b.show(Tools.getString("modal_email_valid_error_1"));
					}
				} else {
					NotificationsBar b = new NotificationsBar(stage);
					b.toFront();
					b.show(Tools.getString("modal_email_valid_error_2"));
				}
				// Runs for every outcome, so the keyboard hides even when an error is shown.
				Gdx.input.setOnscreenKeyboardVisible(false);
			}
		};
		
		pEmailModal.negativeCallback = new Callback<Object>() {
			public void onCallback(Object pCallbackValue) {
				pEmailModal.close();
			}
		};
		pEmailModal.show();
		
	}
	
	/**
	 * Removes the address from the confirmed set and queues a pending-confirmation entry, then
	 * looks up its profile. Failures while queuing are only logged and do not stop the lookup. A
	 * null reply reports 0L, an empty reply means no profile yet so the user logs in at once, and
	 * any stored profile requires email confirmation first.
	 */
	private static void processManualEmail(final LoadingModal pLoadingModal, final Callback<Object> endingCallback, final String email) {		
		pLoadingModal.show(Tools.getString("loading"));
		
		try {
			JedisService.srem("users_confirmed", email, null);

			String json = ScreenManager.getJsonParser().getPendingJson(email, Profile.getProfile().lang);

			JedisService.rpush("users_pending", json, null);
		} catch (Exception e) {
			LogUtil.e(e);
		}
				
		JedisService.getProfileRedis(email, new Callback<String>() {
			@Override
			public void onCallback(String value) {

				if (value == null) {
					if (endingCallback != null) {
						endingCallback.onCallback(0L);
					}
				} else if (Tools.isEmptyString(value)) {
					LogUtil.i("Manual email login profile is empty. Adding user to pending email list.");
					
					// The display name comes from the address's local part, shortened by cutName;
					// gender is copied from the current local profile.
					String name = Tools.getEmailPrefix(email);
					name = Tools.cutName(name);
					
					LoginInfo info = new LoginInfo();
					info.emailId = email;
					info.name = name;
					info.gender = Gender.valueOf(Profile.getProfile().gender);
					LoginUtils.info = info;
					processFinalLogin(pLoadingModal, endingCallback);
				} else {
					// Posted to the render thread because the confirmation modal builds UI.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							showConfirmationEmailModal(pLoadingModal, endingCallback, email);		
						}
					});
				}
				
			}
		});
		
	}
	
	/**
	 * Confirm checks whether the address is in the confirmed set. If it is, the flag is stored and
	 * login finishes; if not, the pending entry is queued again and this modal is shown again, so
	 * the user loops until the address is confirmed or they cancel.
	 */
	public static void showConfirmationEmailModal(final LoadingModal pLoadingModal, final Callback<Object> endingCallback, final String email) {
		pLoadingModal.close();
		
		final GenericModal genericModal = new GenericModal(stage);
		
		final Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
		
		Callback<Object> positiveCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {
				genericModal.close();
				pLoadingModal.show(Tools.getString("retrying"));
				
				LogUtil.i("Retrying with this email: " + email);
				
				JedisService.sismember("users_confirmed", email, new Callback<String>() {
					@Override
					public void onCallback(String pCallbackValue) {

						// Only the reply "1" counts as confirmed; any other value, null included,
						// takes the retry path.
						boolean isMember = "1".equals(pCallbackValue);
						
						if (isMember) {
							prefs.putBoolean("prefs_confirmed_email_key", true);
							prefs.flush();
							
							String name = Tools.getEmailPrefix(email);
							name = Tools.cutName(name);
							
							LoginInfo info = new LoginInfo();
							info.emailId = email;
							info.name = name;
							info.gender = Gender.valueOf(Profile.getProfile().gender);
							LoginUtils.info = info;
							processFinalLogin(pLoadingModal, endingCallback);
						} else {
							
							try {
								String json = ScreenManager.getJsonParser().getPendingJson(email, Profile.getProfile().lang);

								JedisService.rpush("users_pending", json, null);
							} catch (Exception e) {
							}
							
							pLoadingModal.close();
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									showConfirmationEmailModal(pLoadingModal, endingCallback, email);
								}
							});
						}
					}
				});
				
				
			}
		};

		Callback<Object> negativeCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {
				genericModal.close();
				// Cancel leaves the user logged out, clears the guest warning flag and does not
				// call endingCallback.
				prefs.putBoolean("prefs_logged_in", false);
				prefs.putBoolean("prefs_guest_login_warning", false);
				prefs.flush();
			}
		};		
		
		genericModal.positiveCallback = positiveCallback;
		genericModal.negativeCallback = negativeCallback;
		genericModal.show(Tools.getString("modal_confirm_email_title"),
				Tools.getString("modal_confirm_email_body", email),
				Tools.getString("confirm"),
				Tools.getString("cancel"));
		genericModal.toFront();
	}

	public static void loginAsGuest(final LoginModal pLoginModal, final LoadingModal pLoadingModal, final Callback<Object> endingCallback) {
		
		// An existing guest only has its login info saved again with no Redis work, and
		// endingCallback receives null rather than 1L.
		if (Tools.isUserGuest()) {
			LogUtil.i("User is already logged in as guest.");
			saveLoginInfo();
			pLoginModal.close();
			endingCallback.onCallback(null);			
		} else {
			pLoadingModal.show(Tools.getString("loading"));
			LogUtil.i("loggin in as guest...");
			try {
				// incr returns the next id from the shared counter; an empty or non-numeric reply,
				// or 0, reports 0L.
				JedisService.incr("identifier", new Callback<String>() {
					
					@Override
					public void onCallback(String pCallbackValue) {
						LogUtil.i("***********");
						LogUtil.i("CALLBACK FOR GUEST: " + pCallbackValue);
						
						if (Tools.isValidString(pCallbackValue)) {
							
							int integer;
							try {
								integer = Integer.valueOf(pCallbackValue);
								
								if (integer == 0) { 
									if (endingCallback != null) {
										endingCallback.onCallback(0L);
									}
									return;
								}
							} catch (Exception e) {
								LogUtil.e(e);
								if (endingCallback != null) {
									endingCallback.onCallback(0L);
								}
								return;
							}
							
							String email = "guest_" + integer + "@guests.example";
												
							LoginInfo info = new LoginInfo();
							info.emailId = email;
							info.name = Tools.getNoName();
							info.gender = Gender.valueOf(Profile.getProfile().gender);
							LoginUtils.info = info;
							LogUtil.i("processFinalLogin for login...");
							processFinalLogin(pLoadingModal, endingCallback);
						} else {
							if (endingCallback != null) {
								endingCallback.onCallback(0L);
							}
						}
					}
				});
			} catch (Exception e) {
			}
		}
	}
	
	public static void processGooglePlayResponse(final LoadingModal pLoadingModal, final Callback<Object> endingCallback) {
		// The loading modal is closed first; processFinalLogin opens it again when info is
		// present.
		pLoadingModal.close();
		
		if (info == null) {
			LogUtil.i("Google cancelled or failed");
		} else {
			processFinalLogin(pLoadingModal, endingCallback);
		}
		
	}
	
	public static void processFacebookResponse(final LoadingModal pLoadingModal, final Callback<Object> endingCallback) {

		if (info == null) {
			LogUtil.i("processFacebookResponse: Facebook cancelled or failed");
		} else if (info != null && !info.login) {
			LogUtil.i("processFacebookResponse: Facebook logged out");
		} else {
			LogUtil.i("processFinalLogin");
			processFinalLogin(pLoadingModal, endingCallback);
		}
		
	}	
	
	/**
	 * info must be non-null; a null info throws inside the try and reports 0L.
	 */
	public static void processFinalLogin(final LoadingModal pLoadingModal, final Callback<Object> endingCallback) {
		
		if (pLoadingModal != null) {
			pLoadingModal.show(Tools.getString("loading"));
		}
		
		try {
			LogUtil.i("Email: " + info.emailId);
			LogUtil.i("Facebook id: " + info.facebookId);
			LogUtil.i("Login: " + info.login);
			LogUtil.i("Name: " + info.name);
			LogUtil.i("Gender: " + info.gender);
			
			final Profile actualProfile = Profile.getProfile();
			JedisService.getProfileRedis(info.emailId, new Callback<String>() {
				@Override
				public void onCallback(String pCallbackValue) {
					try {
						String redisValue = pCallbackValue;
						Profile profile;
						
						// When the recorded mode is guest, that guest's denounces, profile,
						// ranking and waiting entries are removed, keyed by the old profile's
						// emailId, before the new identity takes over.
						if (LoginMode.GUEST.equals(Tools.getLoginMode())) {
							LogUtil.i("I was logged in as guest, but now changed to email/fb. Delete guest.");
							
							//If user decides to change account, the old one is deleted from DB
							JedisService.zrem("denounces", actualProfile.emailId, null);
							JedisService.hdel("profile", actualProfile.emailId, null);
				    		JedisService.zrem("ranking", actualProfile.emailId, null);
				    		JedisService.zrem("waiting", actualProfile.emailId, null);
				    		Tools.leaveConnectedList();
						}
						
						if (Tools.isEmptyString(redisValue)) {
							LogUtil.i("FIRST TIME: No redis profile found");
							
							// With no stored profile, the current local profile is reused when the
							// new login is guest or the recorded mode is logged-out or guest; any
							// other login gets a fresh profile.
							if (LoginMode.GUEST.equals(loginMode) || LoginMode.LOGGED_OUT.equals(Tools.getLoginMode()) ||
									LoginMode.GUEST.equals(Tools.getLoginMode())) {
								LogUtil.i("Guest or non logged in is actual login. Transfer profile");
								profile = actualProfile;
							} else {
								//If login is being done with a new user using Facebook or manual email, a new profile is created
								profile = Tools.createNewProfile();
							}
							// A first-time profile starts from the standard Glicko-2 values:
							// rating 1500, deviation 350, volatility 0.06.
							profile.multiplayerGlicko = 1500;
							profile.multiplayerDeviation = 350;
							profile.multiplayerVolatility = 0.06;
							profile.name = info.name;
							profile.emailId = info.emailId;
						} else {

							//If the profile is already on Redis (it does exist), an on-memory Profile is created
							LogUtil.i("REDIS profile found! Update it to Prefs.");
							Profile redisProfile = Profile.toProfile(redisValue);
							profile = redisProfile;
						}

						/*
						 * FACEBOOK CHECK
						 * ===============
						 * User logged in via facebook?
						 * In that case, take Facebook's gender and Facebook's name
						 */
						if (LoginMode.FACEBOOK.equals(loginMode)) {
							// Facebook logins overwrite gender, name and avatar even on a profile
							// loaded from Redis; the avatar is the default one for the gender.
							profile.gender = info.gender.toString();
							profile.facebookId = info.facebookId;
							profile.name = info.name;
							
							//The default avatar for the profile's gender is assigned
				    		if (profile.isFemale()) {
				    			profile.avatar = "avatar_w-1";
				    		} else {
				    			profile.avatar = "avatar_m-1";
				    		}
				    		
							// The facebook_ids hash maps each Facebook id to the profile's email
							// key.
							if (profile.hasFacebook()) {
								//A new facebok id is added to Key Map
								JedisService.hset("facebook_ids", profile.facebookId, profile.emailId, null);
							}							
						} else {
							// Every non-Facebook login clears facebookId.
							profile.facebookId = "";
						}
						
						doFinal(profile, pLoadingModal, endingCallback);
						
					} catch (Exception e1) {
						if (endingCallback != null) {
							endingCallback.onCallback(0L);
						}
					}
				}
			});
		} catch (Exception e) {
			LogUtil.e(e);
			if (endingCallback != null) {
				endingCallback.onCallback(0L);
			}
		}
	}
	
	protected static void doFinal(
			final Profile profile, final LoadingModal pLoadingModal, final Callback<Object> endingCallback) {
		
		// The profile is added to the ranking sorted set with its rating as score before anything
		// is saved.
		JedisService.zadd("ranking", profile.multiplayerGlicko, profile.emailId, null);
		
		//Discard saved game stats
		Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
		// Any saved game is discarded on every completed login.
		prefs.remove("prefs_saved_game");
		prefs.flush();
		
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {

				// Runs on the render thread: login info, the local and Redis copies of the profile
				// and the connected-list entry are stored before endingCallback gets 1L.
				saveLoginInfo();
				
				profile.saveLocal();
				JedisService.instance();
				profile.saveInRedis();
	    				    	
		    	Tools.addToConnectedList();
		    	
				if (pLoadingModal != null) {
					pLoadingModal.close();
				}
				
				if (endingCallback != null) {
					endingCallback.onCallback(1L);
				}		    				
			}
		});
	}

	public static void saveLoginInfo() {
		Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
		prefs.putBoolean("prefs_logged_in", true);
		// loginMode must be non-null here, since toString is called on it.
		prefs.putString("prefs_login_mode", loginMode.toString());
		prefs.flush();
		LogUtil.i("saveLoginInfo");
	}

	public static void doResume(final LoadingModal pLoadingModal, final Callback<Object> endingCallback) {
		
		LogUtil.i("doResume called, login action is: " + loginAction);
		
		// Only Google Play and Facebook results are dispatched; loginAction is cleared for any
		// mode so the same result is not handled on a later resume.
		if (loginMode != null && loginAction) {
			switch (loginMode) {
			case GOOGLE_PLAY_SERVICES:
				processGooglePlayResponse(pLoadingModal, endingCallback);
				break;
			case FACEBOOK:
				processFacebookResponse(pLoadingModal, endingCallback);
				break;
			default:
				break;
			}
			loginAction = false;
		}
		
	}
	
}
