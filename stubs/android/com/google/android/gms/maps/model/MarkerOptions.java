/*
 * Plain stand-in for Google Play services maps' MarkerOptions (no registry serves that era's
 * library): the position, title and icon of a marker to add.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

	LatLng mPosition;
	String mTitle;
	BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
