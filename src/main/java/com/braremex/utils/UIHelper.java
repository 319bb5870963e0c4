package com.braremex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Screen navigation and display helpers.
 */
public class UIHelper {

	/**
	 * Opens the login screen (loginClass), e.g. when the server says the login has expired.
	 */
	public static void toLogin(Context context, Class<?> loginClass) {
		Intent intent = new Intent(context, loginClass);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Display height in pixels. */
	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, int dipValue) {
		return DensityUtil.dip2px(context, dipValue);
	}
}
