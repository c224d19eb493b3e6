/*
 * Plain stand-in for Facebook SDK 3's Session (no registry serves that SDK; there is no sign-in
 * service here): no session ever opens, so there is never an active session.
 */
package com.facebook;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private Session() {
	}

	public static Session getActiveSession() {
		return null;
	}

	public boolean isOpened() {
		return false;
	}

	public boolean isClosed() {
		return true;
	}

	public SessionState getState() {
		return SessionState.CLOSED;
	}
}
