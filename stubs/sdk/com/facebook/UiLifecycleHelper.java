/*
 * Stand-in for com.facebook.UiLifecycleHelper of the Facebook Android SDK 3.x, which ties the
 * Facebook session to an activity's lifecycle. It creates the active session if there is none
 * and keeps the activity's StatusCallback on it while the activity is resumed. No Facebook app
 * or dialog is ever started, so there is never a result to hand back.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session());
		}
	}

	public void onResume() {
		Session session = Session.getActiveSession();
		if (session != null && callback != null) {
			session.addCallback(callback);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data,
			FacebookDialog.Callback facebookDialogCallback) {
		// No Facebook activity was started by this helper: nothing to deliver.
	}

	public void onSaveInstanceState(Bundle outState) {
		// No pending Facebook call to keep.
	}

	public void onPause() {
		Session session = Session.getActiveSession();
		if (session != null && callback != null) {
			session.removeCallback(callback);
		}
	}

	public void onDestroy() {
	}
}
