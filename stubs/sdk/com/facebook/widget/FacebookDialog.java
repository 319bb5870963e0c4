/*
 * Stand-in for com.facebook.widget.FacebookDialog of the Facebook Android SDK 3.x (share
 * dialogs run by the Facebook app). Only the callback types the app implements are here.
 */
package com.facebook.widget;

import android.os.Bundle;

public class FacebookDialog {

	/** A dialog call waiting for its result from the Facebook app. */
	public static class PendingCall {
	}

	/** Told how a dialog call ended. */
	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}
}
