/*
 * Keeps one static handle on the default SharedPreferences that the settings screen writes.
 * initPrif must run before getBoolean or getString, because they otherwise dereference a null
 * field.
 */
package com.elrator.live.lock.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the settings that MainActivity writes to the app's default SharedPreferences.
 */
public class UserPreferenceManager {

	private static SharedPreferences mPreferences;

	public static void initPrif(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public static String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}
}
