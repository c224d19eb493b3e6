/*
 * Plain stand-in for Google Play services maps' GoogleMapOptions (no registry serves that era's
 * library): the stand-in map view has no surface to put on top, so the option changes nothing.
 */
package com.google.android.gms.maps;

public class GoogleMapOptions {

	public GoogleMapOptions zOrderOnTop(boolean zOrderOnTop) {
		return this;
	}
}
