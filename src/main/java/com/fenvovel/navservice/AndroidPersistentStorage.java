package com.fenvovel.navservice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * PersistentStorage in the service's shared preferences.
 */
public final class AndroidPersistentStorage implements PersistentStorage {
	private SharedPreferences preferences;

	public AndroidPersistentStorage(Context context) {
		preferences = context.getSharedPreferences("navservice", Context.MODE_PRIVATE);
	}

	@Override
	public final String getValue(String name) {
		return preferences.getString(name, null);
	}

	@Override
	public final void putValue(String name, String value) {
		preferences.edit().putString(name, value).commit();
	}
}
