/*
 * Plain stand-in for Google Play services maps' BitmapDescriptor (no registry serves that era's
 * library): a marker icon, which the stand-in map view does not draw.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
