/*
 * Plain stand-in for Google Play services' GoogleCloudMessaging (no registry serves that era's
 * library): register() needs no push service; it returns a registration id made on the device
 * (a random id, kept in this stand-in's own preferences so the device keeps one id).
 */
package com.google.android.gms.gcm;

import java.io.IOException;
import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging sInstance;

	private final SharedPreferences mPrefs;

	private GoogleCloudMessaging(Context context) {
		mPrefs = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleCloudMessaging(context.getApplicationContext());
		}
		return sInstance;
	}

	public synchronized String register(String... senderIds) throws IOException {
		String id = mPrefs.getString("registration_id", null);
		if (id == null) {
			id = "device-" + UUID.randomUUID().toString();
			mPrefs.edit().putString("registration_id", id).commit();
		}
		return id;
	}
}
