/*
 * Plain stand-in for Facebook SDK 3's FacebookOperationCanceledException (no registry serves that
 * SDK): what a dialog reports when the user cancels it.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
