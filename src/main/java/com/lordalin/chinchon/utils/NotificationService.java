/*
 * Fetches notification instructions from a remote service and applies them to the app.
 * runNotificationService sends device and app details in an asynchronous GET request and, once the
 * reply parses, stores the JSON in the static notificationData. proccessNotificationMessage later
 * walks that data's "signal" array, writing "pref" entries into the app preferences and posting
 * "modal" entries to showNotificationModal on the render thread. Until a reply has been parsed,
 * processing does nothing. A modal is shown only if its hash has not been marked false in the
 * preferences, and showing it marks it.
 */
package com.lordalin.chinchon.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.lordalin.chinchon.interfaces.IPlatformUtils;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.screens.modals.GenericModal;
import com.lordalin.chinchon.services.JedisService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NotificationService {

	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static NotificationService instance = null;
	/**
	 * Overwritten on every getInstance call, so modals attach to the stage of the latest caller.
	 */
	private static Stage mStage;
	/**
	 * Written from the HTTP response callback and read by proccessNotificationMessage; stays null
	 * until a reply parses.
	 */
	public static JsonValue notificationData;
	private GenericModal modal;
	/**
	 * Stops later modal entries from being scheduled within one processing pass.
	 */
	private boolean showedOneModal;
	public static NotificationService getInstance(Stage stage) {

		mStage = stage;
		if (instance == null) {
			instance = new NotificationService();
		}
		return instance;

	}

	public void runNotificationService(final int counter) {

		try {

			IPlatformUtils platformUtils = ScreenManager.getPlatformUtils();
			boolean hasWifi = platformUtils.hasWifiConnection();
			String deviceId = platformUtils.getPhoneId();
			// A missing phone id becomes an empty string so the SHA-1 input and parameter are
			// never null.
			if (deviceId == null) {
				deviceId = "";
			}
			Profile prof = Profile.getProfile();
			// When a profile exists, its emailId replaces the phone id as the identifier sent.
			if (prof != null) {
				deviceId = prof.emailId;
			}

			LogUtil.i("Phone id: " + deviceId);

			// The request hash is the SHA-1 of the identifier with a fixed suffix appended.
			String hash = ScreenManager.getPlatformUtils().encodeToSHA1(deviceId + "1912");

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("phone_id", deviceId);
			parameters.put("app_package", "com.lordalin.chinchon");
			parameters.put("provider", Configuration.provider.toString().toLowerCase());
			parameters.put("app_version", String.valueOf(platformUtils.getVersionCode()));
			parameters.put("device_model", platformUtils.getModel());
			parameters.put("os_version", String.valueOf(platformUtils.getSDKVersion()));
			parameters.put("platform", Gdx.app.getType().toString());
			parameters.put("wifi", String.valueOf(hasWifi));
			parameters.put("carrier", platformUtils.getCarrierName().toLowerCase());
			parameters.put("run_count", String.valueOf(counter));
			parameters.put("is_xlarge", String.valueOf(Tools.isTablet()));
			parameters.put("hash", hash);


			Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
			String url = JedisService.getBaseUrl() + "/service/notification/index.php";
			request.setUrl(url);
			// The parameter map is URL-encoded into the request body.
			request.setContent(HttpParametersUtils.convertHttpParameters(parameters));
			Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {


				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse) {

					String result = httpResponse.getResultAsString();
					try {
						JsonReader reader = new JsonReader();
						JsonValue jsonValue = reader.parse(result);
						// Replaced only after a successful parse, so a malformed reply keeps any
						// previous data.
						notificationData = jsonValue;

					} catch (Exception e) {
						LogUtil.e(e);
					}

				}

				@Override
				public void failed(Throwable t) {

				}


				@Override
				public void cancelled() {

				}
			});

		} catch (Exception pE) {

			LogUtil.e(pE);

		}

	}

	public void proccessNotificationMessage() {

		// Used below to skip modal entries while another generic modal is on screen.
		Group modalGroup = (Group) mStage.getRoot().findActor("generic_modal");

		if (notificationData != null) {
			// Reset per pass so each call may schedule a modal again.
			showedOneModal = false;

			try {
				Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");

				//Iterate the JsonValue
				JsonValue notifsArray = notificationData.get("signal");
				Iterator<JsonValue> iterator = notifsArray.iterator();
				while (iterator.hasNext()) {

					final JsonValue notification = iterator.next();
					String type = notification.getString("type");

					if ("modal".equals(type) && !showedOneModal && !modalGroup.isVisible()) {

						String modalHash = notification.getString("hash", null);
						// Example: an entry with hash "abc" never shown has no stored key, so
						// getBoolean returns the default true and the flag is set, skipping later
						// modal entries this pass; if "abc" was stored false, the flag stays false
						// and the next modal entry is tried.
						showedOneModal = modalHash != null && prefs.getBoolean(modalHash, true);
						// Runs on the render thread at a later frame, after this loop has
						// finished.
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								try {
									showNotificationModal(notification);
								} catch (Exception pE) {

								}
							}
						});
					} else {


						if ("pref".equals(type)) {

							// Stores the received value in the preferences, typed by "var"
							String key = notification.getString("key");
							String var = notification.getString("var");
							if ("int".equals(var)) {

								int value = notification.getInt("value");
								prefs.putInteger(key, value);

							} else if ("bool".equals(var)) {

								boolean value = notification.getBoolean("value");
								prefs.putBoolean(key, value);

							} else if ("str".equals(var)) {

								String value = notification.getString("value");
								prefs.putString(key, value);

							} else if ("json".equals(var)) {

								// JSON values are kept as raw strings, the same as "str".
								String value = notification.getString("value");
								prefs.putString(key, value);
							}

							// Each pref entry is written to storage immediately.
							prefs.flush();
						}
					}


				}

			} catch (Exception e) {
				LogUtil.i("NotificationService", "Processing of Notification Sercvice failed: " + e);
			}
		}
	}

	private void showNotificationModal(final JsonValue messageData) throws Exception {

		Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");

		String title = messageData.getString("title");
		String body = messageData.getString("body");

		String hash = messageData.getString("hash");
		// An unseen hash has no stored key and defaults to true, so it is shown.
		boolean showModal = prefs.getBoolean(hash, true);

		if (showModal) {

			showedOneModal = true;
			// Stored false and flushed so the same notification is not shown again on later runs.
			prefs.putBoolean(hash, false);
			prefs.flush();

			modal = new GenericModal(mStage);
			modal.setName("notif_modal");
			modal.setBody(body);
			modal.setTitle(title);

			// Each option configures one of the modal buttons
			JsonValue buttons = messageData.get("option");
			// Each option sets button text and callback, so a later option of the same button kind
			// replaces an earlier one.
			Iterator<JsonValue> iterator = buttons.iterator();

			while (iterator.hasNext()) {

				final JsonValue option = iterator.next();
				String type = option.getString("type");
				String label = option.getString("label");

				if ("link".equals(type)) {

					final String href = option.getString("href");
					modal.setPositiveButtonText(label);
					modal.positiveCallback = new Callback<Object>() {
						@Override
						public void onCallback(Object pCallbackValue) {
							Gdx.net.openURI(href);
							modal.close();
						}
					};

				} else if ("cancel".equals(type) || "not_again".equals(type)) {

					modal.setNegativeButtonText(label);
					modal.negativeCallback = new Callback<Object>() {
						@Override
						public void onCallback(Object pCallbackValue) {
							modal.close();
						}
					};

				} else if ("cancelable".equals(type)) {

					// Off desktop the modal cannot be dismissed outside its buttons, and its
					// negative button exits the game.
					if (!Tools.isDesktop()) {
						modal.setCancelable(false);
					}
					modal.setNegativeButtonText(label);
					modal.negativeCallback = new Callback<Object>() {
						@Override
						public void onCallback(Object pCallbackValue) {
							ScreenManager.getPlatformUtils().exitGame();
						}
					};
				}
			}

			modal.show();
		}
	}

	/**
	 * Returns the last modal built by showNotificationModal, or null if none has been shown yet.
	 */
	public GenericModal getModal() {
		return modal;
	}
}
