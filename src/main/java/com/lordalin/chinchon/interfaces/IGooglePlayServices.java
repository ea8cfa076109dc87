package com.lordalin.chinchon.interfaces;

public interface IGooglePlayServices {

	/** true if the current platform supports the service */
	public boolean isAvailable();
	
	public void start();
	
}
