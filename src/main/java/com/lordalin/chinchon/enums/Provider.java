/*
 * Sales channels, each with a display name and two store URIs, one for the free and one for the
 * full edition. Every channel shown has identical free and full URIs, and channels without a store
 * link carry empty strings.
 */
package com.lordalin.chinchon.enums;

public enum Provider {
	GOOGLE_PLAY("Google Play"
		, "market://details?id=com.lordalin.chinchon"
		, "market://details?id=com.lordalin.chinchon")
	, AMAZON_APPSTORE("Amazon"
	, ""
	, "")
	, SAMSUNG("Samsung"
		, "samsungapps://ProductDetail/com.lordalin.chinchon"
		, "samsungapps://ProductDetail/com.lordalin.chinchon")
	, PLUS_MOBILE("Plus Mobile"
		, ""
		, "")
	, iTUNES("iTunes Store"
		, "https://itunes.apple.com/us/app/chinchon-free/id955433623?ls=1&mt=8"
		, "https://itunes.apple.com/us/app/chinchon-free/id955433623?ls=1&mt=8")
	, DESKTOP("Desktop"
		, ""
		, "")
	,HTML5("HTML5"
			, ""
			, "");
	
	public String uriFree;
	public String uriFull;
	public String name;

	/**
	 * Arguments come in the order name, free URI, full URI; keep that order when adding a
	 * constant, since all three are plain strings and a swap would not be caught.
	 */
	Provider(String pName, String pUriFree, String pUriFull){
		this.uriFree = pUriFree;
		this.uriFull = pUriFull;
		this.name = pName;
	}
}
