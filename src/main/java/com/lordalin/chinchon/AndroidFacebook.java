package com.lordalin.chinchon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoginStatusCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.lordalin.chinchon.enums.Gender;
import com.lordalin.chinchon.interfaces.IFacebook;
import com.lordalin.chinchon.model.LoginInfo;
import com.lordalin.chinchon.model.User;
import com.lordalin.chinchon.utils.Callback;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.LoginUtils;
import com.lordalin.chinchon.utils.Tools;

/**
 * Facebook on Android: login, the user's friends and app requests, through the Facebook SDK. The SDK is called on
 * the activity's thread and the game's callbacks run on the game's thread. The login and request dialogs answer the
 * activity, which hands their results to onActivityResult.
 */
public class AndroidFacebook implements IFacebook {

	private static final List<String> PERMISSIONS = Arrays.asList("public_profile", "email", "user_friends", "user_gender");

	private final Activity mActivity;
	private final CallbackManager mCallbackManager;
	private final GameRequestDialog mRequestDialog;
	private Callback<Object> mCallback;

	public AndroidFacebook(Activity pActivity) {
		mActivity = pActivity;
		mCallbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				loadLoginInfo(result.getAccessToken());
			}

			@Override
			public void onCancel() {
				LogUtil.i("Facebook login cancelled");
				answer(null, LOGGED_OUT);
			}

			@Override
			public void onError(FacebookException error) {
				LogUtil.e(error);
				answer(null, ERROR);
			}
		});

		mRequestDialog = new GameRequestDialog(pActivity);
		mRequestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				LogUtil.i("App request " + result.getRequestId() + " sent to " + result.getRequestRecipients());
			}

			@Override
			public void onCancel() {
				LogUtil.i("App request cancelled");
			}

			@Override
			public void onError(FacebookException error) {
				LogUtil.e(error);
			}
		});
	}

	/**
	 * Hands the result of a login or request dialog to its callback. Returns false for the results of other requests.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void doLogin(String from) {
		login();
	}

	@Override
	public void login() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().logInWithReadPermissions(mActivity, PERMISSIONS);
			}
		});
	}

	/**
	 * Asks the signed-in user's name, e-mail and gender, and hands them to the game. Without an e-mail address the
	 * game can't make the user's profile: the login fails.
	 */
	private void loadLoginInfo(AccessToken pToken) {
		GraphRequest request = GraphRequest.newGraphPathRequest(pToken, "me", new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				JSONObject me = response.getJSONObject();
				if (me == null || !Tools.isValidString(me.optString("email"))) {
					LogUtil.e("Facebook user without e-mail address: " + me);
					answer(null, ERROR);
				} else {
					Gender gender = "female".equals(me.optString("gender")) ? Gender.FEMALE : Gender.MALE;
					LoginInfo info = new LoginInfo(me.optString("id"), me.optString("name"), gender, me.optString("email"));
					info.login = true;
					answer(info, LOGGED_IN);
				}
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email,gender");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * On the game's thread, hands the game the login info (a signed-in user is a login to process) and the result.
	 */
	private void answer(final LoginInfo pInfo, final Integer pResult) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				LoginUtils.callbackInfo(pInfo);
				if (LOGGED_IN.equals(pResult)) {
					LoginUtils.loginAction = true;
				}
				if (mCallback != null) {
					mCallback.onCallback(pResult);
				}
			}
		});
	}

	@Override
	public void logout() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().logOut();
				answer(new LoginInfo(), LOGGED_OUT);
			}
		});
	}

	@Override
	public void restore() {
	}

	@Override
	public void setRequestCallback(Callback<Object> callback) {
	}

	@Override
	public void publishOnWall() {
	}

	/**
	 * Sends an app request to the friends of the comma separated Facebook ids.
	 */
	@Override
	public void sendAppRequest(String from) {
		List<String> recipients = Tools.isValidString(from) ? Arrays.asList(from.split(",")) : new ArrayList<String>();
		final GameRequestContent content = new GameRequestContent.Builder()
				.setMessage(Tools.getString("facebook_request_message"))
				.setRecipients(recipients)
				.build();
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mRequestDialog.show(content);
			}
		});
	}

	@Override
	public void sendAppRequest(String from, String facebookId) {
	}

	@Override
	public void openSession() {
	}

	@Override
	public void requestAccessToken(Callback<Object> callback) {
		callback.onCallback(null);
	}

	@Override
	public boolean isSessionValid() {
		return AccessToken.isCurrentAccessTokenActive();
	}

	/**
	 * The friends who play the game, as users with name and Facebook id; null when there is no session.
	 */
	@Override
	public void loadFriends(final Callback<Object> callback) {
		loadFriendList("me/friends", "id,name", callback);
	}

	/**
	 * The friends to invite, as users with name, Facebook id and picture; empty when there is no session.
	 */
	@Override
	public void loadInvitableFriends(final Callback<Object> callback) {
		loadFriendList("me/invitable_friends", "id,name,picture", new Callback<Object>() {
			@Override
			public void onCallback(Object pFriends) {
				callback.onCallback(pFriends == null ? new ArrayList<User>() : pFriends);
			}
		});
	}

	/**
	 * Asks the Graph for a list of friends and hands it, or null when it can't be had, on the game's thread.
	 */
	private void loadFriendList(final String pPath, final String pFields, final Callback<Object> pCallback) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!AccessToken.isCurrentAccessTokenActive()) {
					postFriends(null, pCallback);
					return;
				}
				GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), pPath,
						new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						JSONObject answer = response.getJSONObject();
						JSONArray data = answer == null ? null : answer.optJSONArray("data");
						if (data == null) {
							LogUtil.e("Facebook friends not loaded: " + pPath);
							postFriends(null, pCallback);
							return;
						}
						ArrayList<User> friends = new ArrayList<User>();
						for (int i = 0; i < data.length(); i++) {
							JSONObject friend = data.optJSONObject(i);
							if (friend != null) {
								User user = new User(friend.optString("name"), friend.optString("id"));
								JSONObject picture = friend.optJSONObject("picture");
								if (picture != null && picture.optJSONObject("data") != null) {
									user.pictureUrl = picture.optJSONObject("data").optString("url");
								}
								friends.add(user);
							}
						}
						postFriends(friends, pCallback);
					}
				});
				Bundle parameters = new Bundle();
				parameters.putString("fields", pFields);
				request.setParameters(parameters);
				request.executeAsync();
			}
		});
	}

	private void postFriends(final ArrayList<User> pFriends, final Callback<Object> pCallback) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				pCallback.onCallback(pFriends);
			}
		});
	}

	@Override
	public void setCallback(Callback<Object> callback) {
		mCallback = callback;
	}

	/**
	 * Restores the session of a user who signed in before, without dialog.
	 */
	@Override
	public void silentLogin() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().retrieveLoginStatus(mActivity, new LoginStatusCallback() {
					@Override
					public void onCompleted(AccessToken accessToken) {
						LogUtil.i("Facebook session restored");
					}

					@Override
					public void onFailure() {
						LogUtil.i("No Facebook session to restore");
					}

					@Override
					public void onError(Exception exception) {
						LogUtil.e(exception);
					}
				});
			}
		});
	}
}
