/*
 * Stand-in for com.facebook.Session of the Facebook Android SDK 3.x (Facebook login session).
 * Facebook sign-in is not rebuilt: a session is created by UiLifecycleHelper and stays in the
 * state CREATED, as the real one does until a login is started, which the app never does.
 */
package com.facebook;

import java.util.ArrayList;

public class Session {

	private static Session activeSession;

	private SessionState state;

	private final ArrayList<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	/** Told about each change of the session's state. */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	Session() {
		state = SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public SessionState getState() {
		return state;
	}

	void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}
}
