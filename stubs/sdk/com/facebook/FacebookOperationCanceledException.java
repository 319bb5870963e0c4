/*
 * Stand-in for com.facebook.FacebookOperationCanceledException of the Facebook Android SDK 3.x:
 * a Facebook operation that the user cancelled.
 */
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
