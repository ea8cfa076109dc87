package com.lordalin.chinchon.interfaces;

import com.lordalin.chinchon.utils.Callback;

public interface IFacebook {

    public static Integer LOGGED_IN = 1;
    public static Integer LOGGED_OUT = 2;
    public static Integer ERROR = 3;

	public boolean isAvailable();
	
	/**
	 * Login to its own Facebook account
	 * */
	public void doLogin(String from);
	
	public void login();
	
	/**
	 * Logout from Facebook account
	 * */
	public void logout();
	
	/**
	 * Restores a Facebook session
	 * */
	public void restore();
	
	public void setRequestCallback(Callback<Object> callback);
	public void publishOnWall();
	public void sendAppRequest(String from);
	public void sendAppRequest(String from, String facebookId);
	
	public void openSession();
	public void requestAccessToken(Callback<Object> callback);
	
	public boolean isSessionValid();
	public void loadInvitableFriends(Callback<Object> callback);
	
	public void loadFriends(Callback<Object> callback);
	
	/**
	 * Specifies the callback to invoke when the session status changes
	 *  */
	void setCallback(Callback<Object> callback);

	void silentLogin();
	
}
