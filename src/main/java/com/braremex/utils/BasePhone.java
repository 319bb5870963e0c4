package com.braremex.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Facts about the phone: screen size and language.
 */
public class BasePhone {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * True when the phone's language is English (imperial units are shown then).
	 */
	public static boolean isEnglish() {
		return "en".equals(Locale.getDefault().getLanguage());
	}
}
