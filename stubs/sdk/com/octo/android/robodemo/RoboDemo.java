/*
 * Stand-in for com.octo.android.robodemo.RoboDemo of the RoboDemo library (one-time overlay
 * demos). Reads the "never show again" flag of each demo in the SharedPreferences file
 * "default" (key = demo id, true = never again) and puts the demo's points into the intent of
 * its DemoActivity (the app stores the flag itself when the demo closes).
 */
package com.octo.android.robodemo;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class RoboDemo {

	static final String PREFERENCES_NAME = "default";

	static final String EXTRA_LIST_POINTS = "robodemo.list_points";

	public static boolean isNeverShowAgain(Activity activity, String demoActivityId) {
		return activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(
				demoActivityId, false);
	}

	public static void prepareDemoActivityIntent(Intent intent, String demoActivityId,
			ArrayList<LabeledPoint> listPoints) {
		intent.putParcelableArrayListExtra(EXTRA_LIST_POINTS, listPoints);
	}
}
