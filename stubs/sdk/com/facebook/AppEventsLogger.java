/*
 * Stand-in for com.facebook.AppEventsLogger of the Facebook Android SDK 3.x (app event
 * analytics). Nothing is sent anywhere: the stand-in counts the app's activations and
 * deactivations, which is all the app reports.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	private static final String TAG = "AppEventsLogger";

	private static int activeCount;

	public static synchronized void activateApp(Context context) {
		activeCount++;
		Log.d(TAG, "activateApp " + context.getClass().getName() + ", active " + activeCount);
	}

	public static synchronized void deactivateApp(Context context) {
		activeCount--;
		Log.d(TAG, "deactivateApp " + context.getClass().getName() + ", active " + activeCount);
	}
}
