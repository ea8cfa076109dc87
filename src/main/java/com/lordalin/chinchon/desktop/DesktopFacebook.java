/*
 * Stands in for Facebook on desktop: only the callback given to setCallback is kept, and login and
 * logout report to it at once with ERROR and LOGGED_OUT. Token and friend requests answer their
 * own callbacks synchronously; the rest do nothing.
 */
package com.lordalin.chinchon.desktop;

import java.util.ArrayList;

import com.lordalin.chinchon.interfaces.IFacebook;
import com.lordalin.chinchon.utils.Callback;

/**
 * Facebook has no service on desktop: nobody is signed in, every login ends in an error
 */
public class DesktopFacebook implements IFacebook {

	/**
	 * Null until setCallback is called; login and logout then report nothing.
	 */
	private Callback<Object> mCallback;

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public void doLogin(String from) {
		login();
	}

	@Override
	public void login() {
		if (mCallback != null) {
			mCallback.onCallback(ERROR);
		}
	}

	@Override
	public void logout() {
		if (mCallback != null) {
			mCallback.onCallback(LOGGED_OUT);
		}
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

	@Override
	public void sendAppRequest(String from) {
	}

	@Override
	public void sendAppRequest(String from, String facebookId) {
	}

	@Override
	public void openSession() {
	}

	@Override
	public void requestAccessToken(Callback<Object> callback) {
		// Answered synchronously, before requestAccessToken returns.
		callback.onCallback(null);
	}

	@Override
	public boolean isSessionValid() {
		return false;
	}

	@Override
	public void loadInvitableFriends(Callback<Object> callback) {
		// An empty list, unlike loadFriends, which passes null.
		callback.onCallback(new ArrayList<Object>());
	}

	@Override
	public void loadFriends(Callback<Object> callback) {
		callback.onCallback(null);
	}

	@Override
	public void setCallback(Callback<Object> callback) {
		mCallback = callback;
	}

	@Override
	public void silentLogin() {
	}
}
