/*
 * Thin wrappers over android.util.Log. Every message passes through String.valueOf, so a null
 * message is logged as the text "null". The one-argument i uses the class TAG.
 */
package com.braremex.context;

import android.util.Log;

/**
 * App-wide log calls, passed straight to android.util.Log.
 */
public class ObandAppLog {

	/** Tag used by the one-argument calls. */
	public static final String TAG = "ObandApp";

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/**
	 * Uses the class TAG, for callers that have no tag of their own.
	 */
	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
