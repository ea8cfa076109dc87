package com.lordalin.chinchon.interfaces;

public interface ILanguagesManager {

	/**
	 * Initializes a new language file
	 */
	public void init();
	
	/**
	 * @param language the language to check
	 * @return true if a resource file exists
	 */
	public boolean exists(String language);
	
	/**
	 * Loads the current language file. Must be used on the {@link com.badlogic.gdx.Application#postRunnable(Runnable)}
	 */
	public boolean loadLanguage(String newLan);
	
	public String getString(String key);
	
	public String getString(String key, Object... args);
	
	public boolean isPortuguese();
	
	public String getLanguage();
	
	public String getLanguageName();
	
}
