/*
 * Loads the i18n/strings bundle for a language code and serves its texts. A code counts as
 * available when its properties file exists or it is the default "es". For any other code,
 * loadLanguage returns false and keeps the current bundle. init must run before getString, since
 * mBundle starts null.
 */
package com.lordalin.chinchon.utils;

import java.util.Locale;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;
import com.lordalin.chinchon.interfaces.ILanguagesManager;

/**
 * Texts of the game, read from the bundle i18n/strings of the assets
 */
public class LanguagesManager implements ILanguagesManager {

	private static final String BUNDLE = "i18n/strings";
	private static final String DEFAULT_LANGUAGE = "es";

	private I18NBundle mBundle;
	private String mLanguage = DEFAULT_LANGUAGE;

	@Override
	public void init() {
		loadLanguage(mLanguage);
	}

	@Override
	public boolean exists(String language) {
		return Gdx.files.internal(BUNDLE + "_" + language + ".properties").exists()
				|| DEFAULT_LANGUAGE.equals(language);
	}

	@Override
	public boolean loadLanguage(String newLan) {
		if (!exists(newLan)) {
			return false;
		}
		mLanguage = newLan;
		// The locale steers I18NBundle's lookup, which falls back through parent locales to the
		// base bundle.
		mBundle = I18NBundle.createBundle(Gdx.files.internal(BUNDLE), new Locale(newLan), "UTF-8");
		return true;
	}

	@Override
	public String getString(String key) {
		return mBundle.get(key);
	}

	@Override
	public String getString(String key, Object... args) {
		return mBundle.format(key, args);
	}

	@Override
	public boolean isPortuguese() {
		return "pt".equals(mLanguage);
	}

	@Override
	public String getLanguage() {
		return mLanguage;
	}

	@Override
	public String getLanguageName() {
		// Names the language in that language itself: "pt" gives "português".
		return new Locale(mLanguage).getDisplayLanguage(new Locale(mLanguage));
	}
}
