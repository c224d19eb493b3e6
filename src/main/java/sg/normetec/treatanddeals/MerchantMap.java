package sg.normetec.treatanddeals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.data.DealsOutletData;

/**
 * The outlets of a treat or deal on the map, one red marker each, and as a list below it. The
 * outlets are the ones TreatsDetail and DealsDetail place in Common.temp_outletDetails just before
 * opening this screen; the map starts on the outlet tapped there, and a tap on a list row moves it
 * to that outlet.
 */
public class MerchantMap extends Fragment {

	private GoogleMap _map = null;
	private int outletIndex;
	private List<DealsOutletData> outlets;
	// One entry per outlet, null where the outlet has no usable position.
	private ArrayList<Marker> markers = new ArrayList<Marker>();

	public MerchantMap(int outletIndex) {
		this.outletIndex = outletIndex;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) return;
		SlidingMain.currentFragment = FragmentLocation.MerchantMap;
		SlidingMain.main.text_header.setText("Outlets");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SlidingMain.currentFragment = FragmentLocation.MerchantMap;
		SlidingMain.main.text_header.setText("Outlets");

		View rootView = inflater.inflate(R.layout.merchant_map_layout, container, false);
		outlets = Common.temp_outletDetails;

		ArrayList<String> rows = new ArrayList<String>();
		for (DealsOutletData outlet : outlets) {
			rows.add(outlet.name + "\n" + outlet.address);
		}
		ListView list = (ListView) rootView.findViewById(R.id.merchant_map_list);
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showOutlet(position);
			}
		});

		// The map fragment of the layout is found through the activity's fragment manager, as in
		// NearbyLoggedinActivity, and removed again in onDestroyView.
		SupportMapFragment mapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager()
				.findFragmentById(R.id.merchant_map_map);
		_map = mapFragment.getMap();
		if (_map != null) {
			for (DealsOutletData outlet : outlets) {
				LatLng position = getPosition(outlet);
				Marker marker = null;
				if (position != null) {
					MarkerOptions options = new MarkerOptions();
					options.position(position);
					options.title(outlet.name);
					options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
					marker = _map.addMarker(options);
				}
				markers.add(marker);
			}
		}
		showOutlet(outletIndex);

		return rootView;
	}

	private void showOutlet(int index) {
		if (_map == null || index < 0 || index >= markers.size() || markers.get(index) == null) {
			return;
		}
		markers.get(index).showInfoWindow();
		_map.animateCamera(CameraUpdateFactory.newLatLngZoom(getPosition(outlets.get(index)), 15));
	}

	/**
	 * lat and lng come as text and may be empty; such an outlet gets no marker.
	 */
	private LatLng getPosition(DealsOutletData outlet) {
		try {
			return new LatLng(Double.parseDouble(outlet.lat), Double.parseDouble(outlet.lng));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		Fragment fragment = getFragmentManager().findFragmentById(R.id.merchant_map_map);
		if (fragment != null) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.remove(fragment);
			ft.commit();
		}
	}
}
