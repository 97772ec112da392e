/*
 * Reads and writes string and boolean values in a private SharedPreferences file named by the
 * caller. Each getPreferences call builds a new wrapper, but wrappers given the same name share
 * the same stored values.
 */
package com.jaldezo.monitor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file.
 */
public class AppPreferences {
	private final SharedPreferences prefs;

	private AppPreferences(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static AppPreferences getPreferences(Context context, String name) {
		return new AppPreferences(context, name);
	}

	public String getStringPreferences(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void saveStringPreferences(String key, String value) {
		// commit writes before it returns, so a value saved here is read back by any wrapper made
		// later; the success flag it returns is not used.
		prefs.edit().putString(key, value).commit();
	}

	public boolean getBooleanPreferences(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void saveBooleanPreferences(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
