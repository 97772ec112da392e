/*
 * Reads and writes the app lock's on/off flag and its password in the "Block" preferences; the
 * lock counts as off until it is set.
 */
package com.jaldezo.monitor.block;

import android.content.Context;

import com.jaldezo.monitor.util.AppPreferences;

/**
 * The app lock's settings: whether it is on, and its password.
 */
public class BlockPreference {
	private final AppPreferences prefs;

	public BlockPreference(Context context) {
		prefs = AppPreferences.getPreferences(context, "Block");
	}

	public boolean isBlock() {
		return prefs.getBooleanPreferences("block", false);
	}

	public void setBlock(boolean block) {
		prefs.saveBooleanPreferences("block", block);
	}

	public void setBlockPassword(String password) {
		prefs.saveStringPreferences("password", password);
	}

	/**
	 * Returns true only for an exact match with the stored password; a null argument throws.
	 */
	public boolean isPasswordRight(String password) {
		return password.equals(prefs.getStringPreferences("password", ""));
	}
}
