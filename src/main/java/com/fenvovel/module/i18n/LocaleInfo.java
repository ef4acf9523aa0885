package com.fenvovel.module.i18n;

import com.fenvovel.app.ResourceManager;

/**
 * The user's home country: the country part of the app's locale ("en_US" gives "US", "fr_CA"
 * gives "CA"; a locale without one gives ""). getInstance reads it from the current locale, so
 * it follows a locale change.
 */
public final class LocaleInfo
{
	public static String homeCountry = "";

	private static final LocaleInfo instance = new LocaleInfo();

	private LocaleInfo()
	{
	}

	public static LocaleInfo getInstance()
	{
		String locale = ResourceManager.getInstance().locale;
		int separator = locale == null ? -1 : locale.indexOf('_');
		homeCountry = separator < 0 ? "" : locale.substring(separator + 1);
		return instance;
	}
}
