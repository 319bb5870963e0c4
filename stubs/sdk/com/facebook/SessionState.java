/*
 * Stand-in for com.facebook.SessionState of the Facebook Android SDK 3.x: the states of a
 * Facebook login session.
 */
package com.facebook;

public enum SessionState {
	CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
