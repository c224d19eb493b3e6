/*
 * Plain stand-in for Google Analytics v3's Fields (no registry serves the library): the field key
 * the app uses, the same key the app also writes as a literal ("&cd").
 */
package com.google.analytics.tracking.android;

public class Fields {

	public static final String SCREEN_NAME = "&cd";
}
