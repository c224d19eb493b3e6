/*
 * Plain stand-in for Facebook SDK 3's SessionState (no registry serves that SDK; no session ever
 * opens here).
 */
package com.facebook;

public enum SessionState {
	OPENED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
