/*
 * Plain stand-in for Google Play services maps' GoogleMap (no registry serves that era's library;
 * there is no map renderer here): keeps the markers, the camera and the info-window listener, and
 * has its SupportMapFragment's plain view show them.
 */
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final ArrayList<Marker> mMarkers = new ArrayList<Marker>();
	private LatLng mCameraTarget;
	private float mCameraZoom;
	private OnInfoWindowClickListener mInfoWindowClickListener;
	private final Runnable mOnChange;

	GoogleMap(Runnable onChange) {
		mOnChange = onChange;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		mOnChange.run();
		return marker;
	}

	public void clear() {
		mMarkers.clear();
		mOnChange.run();
	}

	public void animateCamera(CameraUpdate update) {
		mCameraTarget = update.mTarget;
		mCameraZoom = update.mZoom;
		mOnChange.run();
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	List<Marker> getMarkers() {
		return mMarkers;
	}

	LatLng getCameraTarget() {
		return mCameraTarget;
	}

	float getCameraZoom() {
		return mCameraZoom;
	}

	void clickInfoWindow(Marker marker) {
		if (mInfoWindowClickListener != null) {
			mInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}
