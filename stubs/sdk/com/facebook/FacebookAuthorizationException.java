/*
 * Stand-in for com.facebook.FacebookAuthorizationException of the Facebook Android SDK 3.x:
 * a failed Facebook authorization.
 */
package com.facebook;

public class FacebookAuthorizationException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
