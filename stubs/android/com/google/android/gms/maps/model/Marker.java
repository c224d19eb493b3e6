/*
 * Plain stand-in for Google Play services maps' Marker (no registry serves that era's library):
 * a marker added to a GoogleMap, holding what its options said when it was added.
 */
package com.google.android.gms.maps.model;

public class Marker {

	private final LatLng mPosition;
	private final String mTitle;

	/** Made by GoogleMap.addMarker. */
	public Marker(MarkerOptions options) {
		mPosition = options.mPosition;
		mTitle = options.mTitle;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public void showInfoWindow() {
		// The stand-in map view lists every marker with its info window already.
	}
}
