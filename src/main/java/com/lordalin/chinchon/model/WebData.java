/*
 * Carries a message of string fields and turns it to and from JSON through the shared parser from
 * ScreenManager.
 */
package com.lordalin.chinchon.model;

import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.ScreenManager;

public class WebData {
	
	public String type = "";
	public String value = "";
	public String data = "";
	public String from = "";
	public String player = "";
	public String extra;
	
	public WebData(){}
	
	public WebData(String type, String value, String data){
		this.type = type;
		this.value = value;
		this.data = data;
	}
	
	/**
	 * Returns null when parsing throws; the exception is logged, not passed on.
	 */
	public static WebData toWebData(String pJson){
		WebData data = null;
		try{
			data  = ScreenManager.getJsonParser().parseWebDataFromJson(pJson);
		}catch(Exception e){
			LogUtil.e(e);
		}
		return data;
	}
	
	public String getJson(){
    	String s = ScreenManager.getJsonParser().parseWebData(this);
		return s;
	}

	/**
	 * Printing gives the JSON text, so it costs a full serialisation.
	 */
	public String toString(){
		return getJson();
	}
}
