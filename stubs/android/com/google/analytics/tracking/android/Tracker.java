/*
 * Plain stand-in for Google Analytics v3's Tracker (no registry serves the library): keeps the
 * fields set on it; sent hits go nowhere, as there is no analytics service here.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final Map<String, String> mFields = new HashMap<String, String>();

	public void set(String key, String value) {
		mFields.put(key, value);
	}

	public void send(Map<String, String> hit) {
		// No analytics service: the hit is dropped.
	}
}
