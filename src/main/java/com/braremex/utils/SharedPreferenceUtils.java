package com.braremex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's settings as Strings in one SharedPreferences file.
 */
public class SharedPreferenceUtils {

	/** Name of the preferences file. */
	public static final String PREFS_NAME = "oband_prefs";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the stored value, or null when the key is absent (storing null removes the key).
	 */
	public static String getValueByKey(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	/**
	 * Stores value under key; a null value removes the key.
	 */
	public static void putValueAndKey(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void removeKey(Context context, String key) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.remove(key);
		editor.commit();
	}
}
