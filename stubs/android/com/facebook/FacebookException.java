/*
 * Plain stand-in for Facebook SDK 3's FacebookException (no registry serves that SDK).
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
