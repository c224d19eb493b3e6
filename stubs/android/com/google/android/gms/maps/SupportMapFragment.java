/*
 * Plain stand-in for Google Play services maps' SupportMapFragment (no registry serves that era's
 * library; there is no map renderer here): instead of a map its view is a plain list, the camera's
 * target and zoom on top and one row per marker (its info window); tapping a row is a tap on that
 * marker's info window.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {

	private LinearLayout mList;
	private final GoogleMap mMap = new GoogleMap(new Runnable() {
		@Override
		public void run() {
			showMap();
		}
	});

	public static SupportMapFragment newInstance(GoogleMapOptions options) {
		return new SupportMapFragment();
	}

	public GoogleMap getMap() {
		return mMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scroll = new ScrollView(getActivity());
		scroll.setBackgroundColor(Color.rgb(0xdd, 0xee, 0xdd));
		mList = new LinearLayout(getActivity());
		mList.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(mList);
		showMap();
		return scroll;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mList = null;
	}

	private void showMap() {
		if (mList == null) {
			return;
		}
		mList.removeAllViews();
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		TextView camera = new TextView(getActivity());
		camera.setPadding(pad, pad, pad, pad);
		camera.setTextColor(Color.DKGRAY);
		camera.setText(mMap.getCameraTarget() == null ? "Map"
				: "Map at " + mMap.getCameraTarget() + ", zoom " + (int) mMap.getCameraZoom());
		mList.addView(camera);
		for (final Marker marker : mMap.getMarkers()) {
			TextView row = new TextView(getActivity());
			row.setPadding(pad, pad, pad, pad);
			row.setTextColor(Color.BLACK);
			row.setText(marker.getTitle() != null ? marker.getTitle() : String.valueOf(marker.getPosition()));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMap.clickInfoWindow(marker);
				}
			});
			mList.addView(row);
		}
	}
}
