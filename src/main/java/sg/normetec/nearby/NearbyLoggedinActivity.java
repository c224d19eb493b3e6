/*
 * Shows nearby friends, food outlets, CC items and events around the user on a Google map and in
 * tabbed lists, plus a separate check-in view. The device position arrives through
 * onLocationChanged or, if no fix came within 3000 ms, from the last known location. Each of these
 * paths calls getFriendsNearby and getNearbyList, and the Service replies come back through
 * onCompleted. onCompleted fills the friend list and markers, the full item lists and, once, the
 * check-in lists; showAllListViews then draws either the tabbed full lists or the check-in
 * sections, depending on _bShowFullList. onClicked redraws markers per tab, runs address searches,
 * recentres on the user and switches between map, list and check-in modes. Nearly all state lives
 * in shared fields, so _myPosition must be set before anything that reads it.
 */
package sg.normetec.nearby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import sg.normetec.ClickListener;
import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.ResultCode;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.configs.Configs;
import sg.normetec.data.CCItem;
import sg.normetec.data.EventItem;
import sg.normetec.data.FoodInfo;
import sg.normetec.data.FoodInfoResult;
import sg.normetec.data.FoodItem;
import sg.normetec.data.FriendsNearby;
import sg.normetec.data.FriendsNearbyResult;
import sg.normetec.data.NearbyListResult;
import sg.normetec.event.AEventDetailActivity;
import sg.normetec.friends.SwipeyFriendProfileActivity;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.outlet.SwipeyOutletDetailActivity;

/**
 * Fragment that is also the location listener, the callback target of every Service it starts, and
 * the click handler for its bottom tabs and header buttons, so all three kinds of callback read
 * and write the same fields.
 */
public class NearbyLoggedinActivity extends Fragment implements LocationListener, ServiceListener, ClickListener {

	/**
	 * Public static coordinates that the delayed search runnable in onClicked reads when it fires,
	 * not when the search button is pressed; they start at 1.0 and no code in this class assigns
	 * them.
	 */
	public static double _searchedLat = 1.0;
	public static double _searchedLng = 1.0;

	/**
	 * Threshold that makeShortList compares against each item's getDistanceToReference(); the test
	 * is <=, so an item at exactly 0.25 is kept.
	 */
	private final double SHORT_DISTANCE = 0.25;
	/**
	 * Values for _nSelectedMenu; the options dialog buttons switch on them to choose whether the
	 * selected food, event or CC item is acted on.
	 */
	private final int MENU_FOOD = 0;
	private final int MENU_EVENT = 1;
	private final int MENU_CC = 2;

	/**
	 * True while the map container is visible; the four tab cases in onClicked redraw markers only
	 * when it is true, and the toggle button flips it.
	 */
	private boolean _bMapView = true;
	public View v;
	private MainApplication _mainApp = null;
	private Dialog _dialogFoodInfo = null;
	private Dialog _dialogOptions = null;
	private GoogleMap _map = null;
	private LocationManager _locationManager = null;

	private MarkerOptions _mylocationMarker = null;
	private MarkerOptions _friendlocationMarker = null;
	private MarkerOptions _foodlocationMarker = null;
	private MarkerOptions _cclocationMarker = null;
	private MarkerOptions _eventlocationMarker = null;
	private MarkerOptions _searchedlocationMarker = null;

	/**
	 * Markers added for the tab drawn most recently; cleared each time a tab with data redraws its
	 * markers.
	 */
	private ArrayList<Marker> markers_list = new ArrayList<Marker>();
	private GeocoderTask _mapSearchTask = null;

	private LatLng _myPosition = null;
	private LatLng _friendPosition = null;
	private LatLng _foodPosition = null;
	private LatLng _ccPosition = null;
	private LatLng _eventPosition = null;
	private LatLng _searchedPosition = null;

	private RelativeLayout _map_container = null;
	private ListView _ListView_Friends = null;
	private ListView _ListView_Foods = null;
	private ListView _ListView_CCs = null;
	private ListView _ListView_Events = null;

	private Service _serviceGetFriendsNearby = null;
	private Service _serviceGetNearbyList = null;
	private Service _serviceGetFoodItem = null;

	private NearbyFriendsAdapter _NearbyFriendsAdapter = null;
	private NearbyItemsAdapter _NearbyFoodsAdapter = null;
	private NearbyItemsAdapter _NearbyCCsAdapter = null;
	private NearbyItemsAdapter _NearbyEventsAdapter = null;

	private NearbyCheckinItemsAdapter _NearbyCheckinFoodsAdapter = null;
	private NearbyCheckinItemsAdapter _NearbyCheckinCCsAdapter = null;
	private NearbyCheckinItemsAdapter _NearbyCheckinEventsAdapter = null;

	private ArrayList<FoodItem> _Food_List_Full = null;
	private ArrayList<FoodItem> _Food_List_Short = null;

	private ArrayList<CCItem> _CC_List_Full = null;
	private ArrayList<CCItem> _CC_List_Short = null;

	private ArrayList<EventItem> _Event_List_Full = null;
	private ArrayList<EventItem> _Event_List_Short = null;

	/**
	 * Set by the first successful nearby-list reply, so only that reply fills the three check-in
	 * lists; later replies from searches or recentring replace the full lists only.
	 */
	private boolean is_first_call = false;

	private ArrayList<FoodItem> _Food_CheckIn = null;
	private ArrayList<CCItem> _CC_CheckIn = null;
	private ArrayList<EventItem> _Event_CheckIn = null;

	/**
	 * Kind of item last tapped in a list, one of the MENU_ values; read by both option dialog
	 * buttons.
	 */
	private int _nSelectedMenu = 0;

	private FoodItem _selectedFoodItem = null;
	private FoodInfo _selectedFoodInfo = null;
	private String _seletected_address = null;
	private EventItem _selectedEventItem = null;
	private CCItem _selectedCCItem = null;

	private String authToken = null;
	private SharedPreferences preferences = null;

	private ScrollView checkin_layout;
	private LinearLayout checkin_cc_layout_all;
	private LinearLayout checkin_cc_layout_item;
	private LinearLayout checkin_events_layout_all;
	private LinearLayout checkin_events_layout_item;
	private LinearLayout checkin_foods_layout_all;
	private LinearLayout checkin_foods_layout_item;

	/**
	 * True shows the tabbed full lists, false the check-in sections; showAllListViews branches on
	 * it, and setMapView(true) forces it back to true.
	 */
	private boolean _bShowFullList = true;
	private final double test_lat = 1.376763;
	private final double test_lng = 103.885489;
	protected int mDpi = 0;
	/**
	 * Tab key read by showFullList, which checks for "cc", "event", "friend" and "food". The
	 * starting value "friends" matches none of them, so showFullList falls through to its else
	 * branch and shows the friends list until a set*TextFocus method stores one of the real keys.
	 */
	private String current_tab = "friends";

	// Booleans to check the state of marker for loading location
	private ImageDownloader downloader;
	/**
	 * onLocationMethodCalled stops the 3000 ms last-known-location fallback from running once any
	 * fix has arrived; isCalled limits onLocationChanged to one round of requests, marker
	 * placement and camera movement.
	 */
	private boolean onLocationMethodCalled = false;
	private boolean isCalled = false;
	private boolean onFriendTab = false;
	private boolean onSearch = false;
	private boolean onToggle = false;
	private LinearLayout local_nearby_logged_in_header;
	private List<FriendsNearby> friendsNearbyData;
	private Marker friendMarker;
	private Bitmap friendBitmap;
	private URL newurl;
	/**
	 * Maps each marker on the map to its index, as a decimal string, in the list the current tab
	 * drew from; the info-window listeners turn it back into an index with Integer.parseInt. A new
	 * map replaces it each time a tab with data redraws.
	 */
	HashMap<Marker, String> hashMarker;
	private Marker foodMarker;
	private Marker eventMarker;
	private Marker ccMarker;
	String my_lat = "";
	String my_lng = "";
	String to_lat = "";
	String to_lng = "";
	String address = "";
	EditText editTextSearch;

	/**
	 * Builds the screen in a fixed order. Views, marker options and empty lists are created before
	 * setMapView(true), which ends in showFullList; that method iterates the full lists and sets
	 * adapters, and with the lists still empty setReferenceLatLng loops zero times, so the
	 * still-null _myPosition is not read. Location requests start only after the map, marker
	 * options, dialogs and listeners exist, because the fallback and onLocationChanged use all of
	 * them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Sends the screen view, then marks this fragment as current in the shared SlidingMain and
		// sets the header title and search button.
		trackFragment();
		SlidingMain.currentFragment = FragmentLocation.Nearby;
		SlidingMain.main.text_header.setText("Nearby");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);

		// Keeps the soft keyboard hidden when the screen opens, even though the header holds a
		// search field.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		v = inflater.inflate(R.layout.nearby_logged_in_layout, container, false);

		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		local_nearby_logged_in_header = (LinearLayout) v.findViewById(R.id.local_nearby_logged_in_header);

		_mainApp = MainApplication.getInstance();

		// Shows a blocking error dialog when Play services are unavailable; map setup still runs
		// afterwards, and any exception from it is only printed.
		checkGooglePlayServicesAvailability();
		try {
			initializeMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		_map_container = (RelativeLayout) v.findViewById(R.id.nearby_map_container);

		GoogleMapOptions op = new GoogleMapOptions();
		op.zOrderOnTop(true);
		SupportMapFragment.newInstance(op);

		_locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

		// Blue default pin for the user; the food, CC and event markers drawn in onClicked use red
		// default pins, and friend markers use profile pictures.
		_mylocationMarker = new MarkerOptions();
		// Changing marker icon
		_mylocationMarker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
		_friendlocationMarker = new MarkerOptions();
		_cclocationMarker = new MarkerOptions();
		_foodlocationMarker = new MarkerOptions();
		_eventlocationMarker = new MarkerOptions();

		_ListView_Friends = (ListView) v.findViewById(R.id.nearby_logged_in_layout_listview_FriendsNearby);
		_ListView_Foods = (ListView) v.findViewById(R.id.nearby_layout_food_list);
		_ListView_CCs = (ListView) v.findViewById(R.id.nearby_layout_cc_list);
		_ListView_Events = (ListView) v.findViewById(R.id.nearby_layout_event_list);

		checkin_layout = (ScrollView) v.findViewById(R.id.checkin_thingys);
		checkin_cc_layout_all = (LinearLayout) v.findViewById(R.id.checkin_cc_list);
		checkin_cc_layout_item = (LinearLayout) v.findViewById(R.id.checkin_cc_list_detail);
		checkin_events_layout_all = (LinearLayout) v.findViewById(R.id.checkin_events_list);
		checkin_events_layout_item = (LinearLayout) v.findViewById(R.id.checkin_events_list_detail);
		checkin_foods_layout_all = (LinearLayout) v.findViewById(R.id.checkin_foods_list);
		checkin_foods_layout_item = (LinearLayout) v.findViewById(R.id.checkin_foods_list_detail);

		// The full and check-in lists start empty rather than null, so showFullList and
		// showShortList can iterate them and call size() before any reply arrives.
		_Food_List_Full = new ArrayList<FoodItem>();
		_CC_List_Full = new ArrayList<CCItem>();
		_Event_List_Full = new ArrayList<EventItem>();

		_Food_CheckIn = new ArrayList<FoodItem>();
		_CC_CheckIn = new ArrayList<CCItem>();
		_Event_CheckIn = new ArrayList<EventItem>();

		// Auth token sent with every friends-nearby request; an empty string when none is stored.
		preferences = getActivity().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		authToken = preferences.getString("normetec_auth_token", "");

		_bShowFullList = true;

		downloader = new ImageDownloader(getActivity());

		createDialogs();
		initializeListeners();

		mDpi = getResources().getDisplayMetrics().densityDpi;

		// Starts in map mode with the full lists; this already reaches showFullList while every
		// list is still empty.
		setMapView(true);

		initializeLocation();

		setMapTransparent((ViewGroup) v);

		// Starts on the friends tab, which also stores "friend" in current_tab.
		setFriendsTextFocus();

		return v;
	}

	/**
	 * function to load map. If map is not created it will create it for you
	 * */
	private void initializeMap() {
		// Looks the map up once only. The SupportMapFragment is found by id through the activity's
		// fragment manager; getMap() may return null, and then a toast is shown and _map stays
		// null.
		if (_map == null) {
			SupportMapFragment mapFragemnt = (SupportMapFragment) getActivity().getSupportFragmentManager()
					.findFragmentById(R.id.nearby_logged_in_layout_map);
			_map = mapFragemnt.getMap();
			// check if map is created successfully or not
			if (_map == null) {
				Toast.makeText(getActivity(), "Sorry! Unable to create maps.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Registers for network updates only when that provider is enabled, with minimum time and
	 * distance of 0, so every update reaches onLocationChanged. If GPS is off the user is asked to
	 * turn it on. A 3000 ms fallback then covers the case where no fix has arrived: it takes the
	 * last known location from the best enabled provider and runs the same marker, request and
	 * camera steps as the first onLocationChanged call.
	 */
	public void initializeLocation() {

		System.out.println("NearbyLoggedinActivity.initializeLocation()");
		if (_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			System.out.println("NearbyLoggedinActivity.onCreateView() NETWORK_PROVIDER");
			_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		}
		if (!_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			displayDialogGPS();
		}

		// The Handler is tied to the calling thread's looper, so the fallback runnable runs on
		// that same thread.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {

				// Skipped if onLocationChanged has already run. With no enabled provider,
				// getBestProvider returns null and getLastKnownLocation throws; with no stored
				// fix, myLocation is null. Both end in the catch block, so nothing is requested.
				if (!onLocationMethodCalled) {
					try {
						Criteria criteria = new Criteria();
						String provider = _locationManager.getBestProvider(criteria, true);
						Location myLocation = _locationManager.getLastKnownLocation(provider);
						_myPosition = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
						double latitude = myLocation.getLatitude();
						double longitude = myLocation.getLongitude();
						LatLng latLng = new LatLng(latitude, longitude);
						_mylocationMarker.position(latLng);
						_map.addMarker(_mylocationMarker);
						getFriendsNearby(authToken, latitude, longitude);
						getNearbyList(latitude, longitude);
						// Zoom level 12 is used for every camera move in this class.
						_map.animateCamera(CameraUpdateFactory.newLatLngZoom(_myPosition, 12));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}, 3000);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	/**
	 * Sets the screen name parameter "&cd" to "Nearby" on the shared tracker and sends an app-view
	 * hit; the search runnable in onClicked later sets the same parameter to "Search location".
	 */
	public void trackFragment() {
		Tracker easyTracker = EasyTracker.getInstance(getActivity());

		easyTracker.set("&cd", "Nearby");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	/**
	 * Enable opens the system location-source settings screen and at the same moment registers
	 * this fragment for GPS updates with zero minimum time and distance; Cancel only closes the
	 * dialog.
	 */
	public void displayDialogGPS() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle("Enable GPS");
		alert.setMessage("Enable GPS to get exact location.");

		alert.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				turnGPSOn();
				_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, NearbyLoggedinActivity.this);
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = alert.create();
		dialog.show();
	}

	public void turnGPSOn() {
		Intent I = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
		startActivity(I);
	}

	/**
	 * Restores the shared current-fragment marker, header title and search button on every
	 * visibility change, including when hidden is true.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		SlidingMain.currentFragment = FragmentLocation.Nearby;
		SlidingMain.main.text_header.setText("Nearby");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);

		if (hidden) {
			System.out.println("NearbyLoggedinActivity.onHiddenChanged() hidden");
		}
	}

	/**
	 * removeUpdates drops this listener from every provider it was registered with, network and
	 * GPS alike, before the base class pauses.
	 */
	@Override
	public void onPause() {
		if (_locationManager != null) {
			_locationManager.removeUpdates(this);
		}

		super.onPause();
	}

	/**
	 * The error dialog gets request code 69 and cannot be dismissed with the back button.
	 */
	private void checkGooglePlayServicesAvailability() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

		if (resultCode != ConnectionResult.SUCCESS) {
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 69);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * Every call stores the new fix in _myPosition and marks that a fix arrived, but only the
	 * first call sends the friend and nearby requests, places the blue marker and moves the
	 * camera. Later fixes change _myPosition only, so distances, directions and detail screens use
	 * the newest fix while the blue marker options keep the first position, which the tab redraws
	 * reuse.
	 */
	@Override
	public void onLocationChanged(Location location) {
		onLocationMethodCalled = true;
		System.out.println("NearbyLoggedinActivity.onLocationChanged() here");
		try {
			_myPosition = new LatLng(location.getLatitude(), location.getLongitude());
			if (!isCalled) {
				isCalled = true;
				getFriendsNearby(authToken, _myPosition.latitude, _myPosition.longitude);
				getNearbyList(_myPosition.latitude, _myPosition.longitude);
				_mylocationMarker.position(_myPosition);
				_map.addMarker(_mylocationMarker);

				if (_mylocationMarker.getPosition() == null) {
					_mylocationMarker.position(_myPosition);
					_map.addMarker(_mylocationMarker);
				}

				else {

					_mylocationMarker.position(_myPosition);

				}

				_map.animateCamera(CameraUpdateFactory.newLatLngZoom(_myPosition, 12));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	/**
	 * Single callback for all three Service requests, branching on result.getAction(). A null
	 * result shows a generic connection error. The body sits in one try block, so an exception in
	 * one branch is printed and the rest of that call is skipped; code inside the runOnUiThread
	 * runnables runs later, outside that try.
	 */
	@Override
	public void onCompleted(Service service, ServiceResponse result) {

		if (result == null) {
			_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
		} else {
			try {
				// Friends branch. A status of false closes the progress dialog and shows the
				// server's message as an error.
				if (result.getAction() == ServiceAction.ActionGetFriendsNearby) {
					final FriendsNearbyResult nearbyFriendReturned = (FriendsNearbyResult) result.getData();
					// Each retry calls getFriendsNearby, which opens the progress dialog again,
					// and retries continue for as long as replies carry no data.
					if (null == nearbyFriendReturned) {
						// No data yet: ask again for the current position
						try {
							getFriendsNearby(authToken, _myPosition.latitude, _myPosition.longitude);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;

					} else {
						if (nearbyFriendReturned._status == false) {
							Common.progressDialog.dismiss();
							_mainApp.showError(getActivity(), getActivity(), nearbyFriendReturned._message, "Error");
						} else {
							// runOnUiThread runs the body at once when already on the UI thread
							// and posts it there otherwise; the adapter, list view and map changes
							// all happen inside it.
							getActivity().runOnUiThread(new Runnable() {
								public void run() {

									Common.progressDialog.dismiss();
									friendsNearbyData = new ArrayList<FriendsNearby>();

									// Keeps only friends whose check-in last_update is at most 24
									// hours old by hoursAgo: a check-in 24 h 59 min old gives 24
									// and stays, one 25 h old gives 25 and is dropped. A timestamp
									// that fails to parse gives 0 and is kept.
									for (int i = 0; i < nearbyFriendReturned._list.size(); i++) {
										if (hoursAgo(nearbyFriendReturned._list.get(i).checkin.last_update) <= 24) {
											friendsNearbyData.add(nearbyFriendReturned._list.get(i));
										}
									}
									_NearbyFriendsAdapter = new NearbyFriendsAdapter(getActivity(), getActivity(), friendsNearbyData);
									// The adapter is handed the user position, so _myPosition must
									// already be set when this reply is handled.
									_NearbyFriendsAdapter.setUserLatLng(_myPosition.latitude, _myPosition.longitude);
									_ListView_Friends.setAdapter(_NearbyFriendsAdapter);

									if (friendsNearbyData.size() != 0) {
										// The map is not cleared here, so these friend markers are
										// added on top of whatever is already shown; only
										// markers_list and hashMarker start fresh.
										markers_list.clear();
										hashMarker = new HashMap<Marker, String>();

										for (int i = 0; i < friendsNearbyData.size(); i++) {
											_friendlocationMarker = new MarkerOptions();
											_friendPosition = new LatLng(friendsNearbyData.get(i).checkin.lat, friendsNearbyData.get(i).checkin.lng);
											_friendlocationMarker.position(_friendPosition);
											try {
												// The picture URL is Configs.API_URL followed by the
												// profile's picture_url.
												newurl = new URL(Configs.API_URL + friendsNearbyData.get(i).profile.picture_url);

											} catch (MalformedURLException e) {

											}
											try {
												// The bitmap is fetched and decoded before the
												// marker is added, one friend at a time; on
												// IOException the marker gets a red default pin
												// instead. The stream is closed in finally even when
												// decoding throws.
												InputStream friendStream = newurl.openConnection().getInputStream();
												try {
													friendBitmap = BitmapFactory.decodeStream(friendStream);
												} finally {
													friendStream.close();
												}

												_friendlocationMarker.icon(BitmapDescriptorFactory.fromBitmap(friendBitmap));

											} catch (IOException e) {
												_friendlocationMarker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
											}

											_friendlocationMarker.title(friendsNearbyData.get(i).profile.first_name + " " + friendsNearbyData.get(i).profile.last_name);
											friendMarker = _map.addMarker(_friendlocationMarker);
											friendMarker.showInfoWindow();
											// The index string ties this marker back to its
											// position in friendsNearbyData for the info-window
											// click below.
											hashMarker.put(friendMarker, Integer.toString(i));
											System.out.println("NearbyLoggedinActivity.onClicked() " + hashMarker.get(friendMarker));
											markers_list.add(friendMarker);

											// Tapping a friend's info window opens that friend's
											// profile with the user id, first and last name and
											// picture path found through the stored index; any
											// exception is printed.
											_map.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
												public void onInfoWindowClick(Marker mar) {
													String marString = hashMarker.get(mar);
													try {

														SlidingMain.main.switchContentDetails(new SwipeyFriendProfileActivity(
																String.valueOf(friendsNearbyData.get(Integer.parseInt(marString)).profile.user_id),
																friendsNearbyData.get(Integer.parseInt(marString)).profile.first_name,
																friendsNearbyData.get(Integer.parseInt(marString)).profile.last_name,
																friendsNearbyData.get(Integer.parseInt(marString)).profile.picture_url));

													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											});
										}
									}

								}
							});

						}
					}
				}

				// ///////////////GET NEARBY LISTS///////////////////////
				if (result.getAction() == ServiceAction.ActionGetNearbyList) {
					// A null payload with code MovedTemp shows the maintenance message; any other
					// null payload shows a short toast. Both return without touching the lists.
					final NearbyListResult nearbyListResult = (NearbyListResult) result.getData();
					if (null == nearbyListResult) {
						try {
							if (result.getCode().equals(ResultCode.MovedTemp)) {
								_mainApp.showError(getActivity(), getActivity(),
										"NormeTec.sg is currently under maintenance. " + "Unable to get nearby courses, events, interest "
												+ "groups and facilities location.", null);
							} else {
								Toast.makeText(getActivity(), "Unable to get nearby list. Server access denied.", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					} else {
						if (nearbyListResult._status) {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Common.progressDialog.dismiss();
									// The full lists are replaced by the lists from this reply,
									// not merged with earlier ones.
									_Food_List_Full = nearbyListResult._food_list;
									_CC_List_Full = nearbyListResult._CC_list;
									_Event_List_Full = nearbyListResult._event_list;
									// The check-in lists share the same list objects as the full
									// lists from the first reply; later replies assign new lists
									// to the full-list fields and leave these references alone.
									if (!is_first_call) {
										is_first_call = true;
										_Food_CheckIn = nearbyListResult._food_list;
										_CC_CheckIn = nearbyListResult._CC_list;
										_Event_CheckIn = nearbyListResult._event_list;
									}
									showAllListViews();
								}
							});
						} else {
							Common.progressDialog.dismiss();
							_mainApp.showError(getActivity(), getActivity(), nearbyListResult._message, "Error");
						}
					}
				}
				// ///////////////GET NEARBY LISTS///////////////////////

				// //////////////GET FOOD INFO///////////////////////////////////
				if (result.getAction() == ServiceAction.ActionGetFoodInfo) {

					// Fills the reusable food-info dialog. An image value of "" or the text "null"
					// shows the bundled default food picture, anything else goes to the
					// ImageDownloader. A null payload or a false status leaves the dialog as it
					// was.
					FoodInfoResult foodInfoResult = (FoodInfoResult) result.getData();
					if (null == foodInfoResult) {
						return;
					} else {
						if (foodInfoResult._status) {
							_selectedFoodInfo = foodInfoResult.foodInfo;
							ImageView img = (ImageView) _dialogFoodInfo.findViewById(R.id.nearby_food_dialog_layout_food_image);
							String imgUrl = _selectedFoodInfo.image;
							if (imgUrl.equals("") || imgUrl.equals("null")) {
								img.setImageResource(R.drawable.default_food);
							} else {
								downloader.download(imgUrl, img);
							}
							TextView txDes = (TextView) _dialogFoodInfo.findViewById(R.id.nearby_food_dialog_layout_description_text);
							txDes.setText(_selectedFoodInfo.description);
						}
					}
				}
				// //////////////GET FOOD INFO///////////////////////////////////
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Whole hours between now and a timestamp in the form yyyy-MM-dd'T'HH:mm:ss, parsed in the
	 * device's default time zone. If parsing fails, date keeps the time it got from getInstance,
	 * so the result is 0; a timestamp in the future gives a negative number, which still passes a
	 * <= 24 test.
	 */
	public int hoursAgo(String datetime) {
		Calendar date = Calendar.getInstance();

		try {
			date.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(datetime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar now = Calendar.getInstance();

		// Integer division truncates at each step: 25 h 30 min is 91,800,000 ms, giving 91,800 s,
		// then 1,530 min, then 25 h.
		long differenceInHours = ((now.getTimeInMillis() - date.getTimeInMillis()) / 1000) / 60 / 60;

		return (int) differenceInHours;
	}

	/**
	 * Builds two dialogs once for reuse: a borderless food-info dialog whose close button
	 * dismisses it, and an options sheet pinned to the bottom of the window that also closes on an
	 * outside tap. Both option actions read _nSelectedMenu and the matching _selected item, so a
	 * list tap must have set those first.
	 */
	private void createDialogs() {
		_dialogFoodInfo = new Dialog(getActivity(), R.style.ThemeDialogCustom_NO_BORDER);
		_dialogFoodInfo.setContentView(R.layout.nearby_food_dialog_layout);
		Button btnClose = (Button) _dialogFoodInfo.findViewById(R.id.nearby_food_dialog_layout_close_button);
		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				_dialogFoodInfo.dismiss();
			}
		});

		_dialogOptions = new Dialog(getActivity());
		_dialogOptions.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_dialogOptions.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		_dialogOptions.getWindow().setGravity(Gravity.BOTTOM);
		_dialogOptions.setCanceledOnTouchOutside(true);
		_dialogOptions.setContentView(R.layout.nearby_tap_nearby_layout);
		Button btnCancel = (Button) _dialogOptions.findViewById(R.id.nearby_tap_nearby_option_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				_dialogOptions.dismiss();
			}
		});
		Button btnShowDetail = (Button) _dialogOptions.findViewById(R.id.nearby_tap_nearby_option_show_details);
		btnShowDetail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Show details: food reopens the food-info dialog with whatever the last food-info
				// reply put in it, an event starts AEventDetailActivity with its activity id, and
				// a CC item starts SwipeyOutletDetailActivity with its CCID.
				_dialogOptions.dismiss();
				switch (_nSelectedMenu) {
				case MENU_FOOD:
					_dialogFoodInfo.show();
					break;
				case MENU_EVENT:
					Intent i1 = new Intent(getActivity(), AEventDetailActivity.class);
					i1.putExtra("event_id", _selectedEventItem.activityID);
					startActivity(i1);
					break;
				case MENU_CC:
					Intent i2 = new Intent(getActivity(), SwipeyOutletDetailActivity.class);
					i2.putExtra("ccid", _selectedCCItem.CCID);
					startActivity(i2);
					break;
				default:
					break;
				}
			}
		});

		Button btnGetDirection = (Button) _dialogOptions.findViewById(R.id.nearby_tap_nearby_option_get_directions);
		// Passes the user position and the selected item's coordinates, all as strings, to
		// NearbyGetDirectionActivity. For a _nSelectedMenu value outside the MENU_ set, the
		// destination strings stay empty.
		btnGetDirection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				_dialogOptions.dismiss();

				String to_lat = "";
				String to_lng = "";

				String my_lat = "";
				String my_lng = "";

				if ("release".equals("test")) {
					my_lat = String.valueOf(test_lat);
					my_lng = String.valueOf(test_lng);
				} else {
					my_lat = String.valueOf(_myPosition.latitude);
					my_lng = String.valueOf(_myPosition.longitude);
				}

				switch (_nSelectedMenu) {

				case MENU_FOOD:
					to_lat = String.valueOf(_selectedFoodItem.latitude);
					to_lng = String.valueOf(_selectedFoodItem.longitude);
					break;
				case MENU_EVENT:
					to_lat = String.valueOf(_selectedEventItem.latitude);
					to_lng = String.valueOf(_selectedEventItem.longitude);
					break;
				case MENU_CC:
					to_lat = String.valueOf(_selectedCCItem.latitude);
					to_lng = String.valueOf(_selectedCCItem.longitude);
					break;
				default:
					break;
				}

				SlidingMain.main.switchContentDetails(new NearbyGetDirectionActivity(my_lat, my_lng, to_lat, to_lng));
			}
		});

	}

	/**
	 * Each list tap records the item kind and the tapped item, then swaps the main content for the
	 * matching detail screen. The food and event screens receive _myPosition as the starting point
	 * and the item's coordinates as the destination; CC items get only the CCID.
	 */
	private void initializeListeners() {

		_ListView_Foods.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> myAdapter, View myView, int position, long mylng) {
				_nSelectedMenu = MENU_FOOD;
				_selectedFoodItem = (FoodItem) _ListView_Foods.getItemAtPosition(position);

				Intent i = new Intent(getActivity(), SwipeyNearbyFoodDetails.class);
				i.putExtra("food_id", _selectedFoodItem.id);
				i.putExtra("title", _selectedFoodItem.company_name);

				// Address for the detail screen: block, street and unit joined by ", ", with the
				// block left out when it is empty. Block "12", street "Example Road", unit
				// "#01-02" gives "12, Example Road, #01-02"; an empty block gives "Example Road,
				// #01-02".
				String address = "";
				_seletected_address = "";
				if (!_selectedFoodItem.block_number.equals("")) {
					address += _selectedFoodItem.block_number + ", ";
					_seletected_address += _selectedFoodItem.block_number + " ";
				}
				_seletected_address = _selectedFoodItem.street_name;

				address += _selectedFoodItem.street_name + ", " + _selectedFoodItem.unit;

				i.putExtra("address", address);
				i.putExtra("tel_no", _selectedFoodItem.tel);
				i.putExtra("fax", _selectedFoodItem.fax);
				i.putExtra("cuisine", _selectedFoodItem.food_cuisine);
				i.putExtra("description", _selectedFoodItem.description);

				String my_lat = "";
				String my_lng = "";

				if ("release".equals("test")) {
					my_lat = String.valueOf(test_lat);
					my_lng = String.valueOf(test_lng);
				} else {
					my_lat = String.valueOf(_myPosition.latitude);
					my_lng = String.valueOf(_myPosition.longitude);
				}

				String to_lat = String.valueOf(_selectedFoodItem.latitude);
				String to_lng = String.valueOf(_selectedFoodItem.longitude);

				SlidingMain.main.switchContentDetails(new SwipeyNearbyFoodDetails(_selectedFoodItem.id, _selectedFoodItem.company_name, address, _selectedFoodItem.tel,
						_selectedFoodItem.fax, _selectedFoodItem.food_cuisine, _selectedFoodItem.description, String.valueOf(_myPosition.latitude),
						String.valueOf(_myPosition.longitude), to_lat, to_lng));
			}
		});

		_ListView_Events.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> myAdapter, View myView, int position, long mylng) {
				_nSelectedMenu = MENU_EVENT;
				_selectedEventItem = (EventItem) _ListView_Events.getItemAtPosition(position);

				String my_lat = "";
				String my_lng = "";

				if ("release".equals("test")) {
					my_lat = String.valueOf(test_lat);
					my_lng = String.valueOf(test_lng);
				} else {
					my_lat = String.valueOf(_myPosition.latitude);
					my_lng = String.valueOf(_myPosition.longitude);
				}

				String to_lat = String.valueOf(_selectedEventItem.latitude);
				String to_lng = String.valueOf(_selectedEventItem.longitude);

				SlidingMain.main.switchContentDetails(new SwipeyNearbyEventDetails(_selectedEventItem.activityID, String.valueOf(_myPosition.latitude), String
						.valueOf(_myPosition.longitude), to_lat, to_lng));

			}
		});

		_ListView_CCs.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> myAdapter, View myView, int position, long mylng) {
				_nSelectedMenu = MENU_CC;
				_selectedCCItem = (CCItem) _ListView_CCs.getItemAtPosition(position);

				SlidingMain.main.switchContentDetails(new SwipeyOutletDetailActivity(_selectedCCItem.CCID));
			}
		});
	}

	/**
	 * Resets all four bottom tabs to the default text colour with a transparent underline and
	 * hides all four list views. Each set*TextFocus method calls this first and then highlights
	 * one tab in red and shows its list, so at most one of the four lists is visible afterwards.
	 */
	private void hideAllLists() {
		TextView tv = null;
		LinearLayout ll = null;

		tv = (TextView) v.findViewById(R.id.nearby_bottom_layout_cc_text);
		tv.setTextColor(getResources().getColor(R.color.module_text_color_1));
		ll = (LinearLayout) v.findViewById(R.id.nearby_bottom_layout_cc_under_bar);
		ll.setBackgroundColor(getResources().getColor(R.color.transparent));

		tv = (TextView) v.findViewById(R.id.nearby_bottom_layout_friends_text);
		tv.setTextColor(getResources().getColor(R.color.module_text_color_1));
		ll = (LinearLayout) v.findViewById(R.id.nearby_bottom_layout_friends_under_bar);
		ll.setBackgroundColor(getResources().getColor(R.color.transparent));

		tv = (TextView) v.findViewById(R.id.nearby_bottom_layout_events_text);
		tv.setTextColor(getResources().getColor(R.color.module_text_color_1));
		ll = (LinearLayout) v.findViewById(R.id.nearby_bottom_layout_events_under_bar);
		ll.setBackgroundColor(getResources().getColor(R.color.transparent));

		tv = (TextView) v.findViewById(R.id.nearby_bottom_layout_food_text);
		tv.setTextColor(getResources().getColor(R.color.module_text_color_1));
		ll = (LinearLayout) v.findViewById(R.id.nearby_bottom_layout_food_under_bar);
		ll.setBackgroundColor(getResources().getColor(R.color.transparent));

		_ListView_CCs.setVisibility(View.GONE);
		_ListView_Events.setVisibility(View.GONE);
		_ListView_Foods.setVisibility(View.GONE);
		_ListView_Friends.setVisibility(View.GONE);
	}

	/**
	 * Entering map mode also forces the full-list mode, highlights the Nearby header, hides the
	 * check-in layout and draws the lists again. Leaving map mode only hides the map and swaps the
	 * toggle icon, keeping the current list mode. The toggle shows the list icon while the map is
	 * visible and the map icon while it is hidden.
	 */
	private void setMapView(boolean bShowMap) {
		_bMapView = bShowMap;

		if (_bMapView) {
			_map_container.setVisibility(View.VISIBLE);
			ImageButton ib = (ImageButton) v.findViewById(R.id.nearby_layout_map_toggle_button);
			ib.setImageDrawable(getResources().getDrawable(R.drawable.icon_list));
			_bShowFullList = true;
			setNearbyTextFocus();
			showAllListViews();

		} else {
			_map_container.setVisibility(View.GONE);
			ImageButton ib = (ImageButton) v.findViewById(R.id.nearby_layout_map_toggle_button);
			ib.setImageDrawable(getResources().getDrawable(R.drawable.icon_map));
		}
	}

	protected void setCCTextFocus() {
		hideAllLists();
		TextView tv = (TextView) v.findViewById(R.id.nearby_bottom_layout_cc_text);
		tv.setTextColor(getResources().getColor(R.color.red));
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.nearby_bottom_layout_cc_under_bar);
		ll.setBackgroundColor(getResources().getColor(R.color.red));
		_ListView_CCs.setVisibility(View.VISIBLE);
		current_tab = "cc";
	}

	/**
	 * Also sets onFriendTab, and stores "friend" in current_tab for showFullList.
	 */
	protected void setFriendsTextFocus() {
		onFriendTab = true;
		hideAllLists();
		TextView tv = (TextView) v.findViewById(R.id.nearby_bottom_layout_friends_text);
		tv.setTextColor(getResources().getColor(R.color.red));
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.nearby_bottom_layout_friends_under_bar);
		ll.setBackgroundColor(getResources().getColor(R.color.red));
		_ListView_Friends.setVisibility(View.VISIBLE);
		current_tab = "friend";
	}

	protected void setEventsTextFocus() {
		hideAllLists();
		TextView tv = (TextView) v.findViewById(R.id.nearby_bottom_layout_events_text);
		tv.setTextColor(getResources().getColor(R.color.red));
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.nearby_bottom_layout_events_under_bar);
		ll.setBackgroundColor(getResources().getColor(R.color.red));
		_ListView_Events.setVisibility(View.VISIBLE);
		current_tab = "event";
	}

	protected void setFoodTextFocus() {
		hideAllLists();
		TextView tv = (TextView) v.findViewById(R.id.nearby_bottom_layout_food_text);
		tv.setTextColor(getResources().getColor(R.color.red));
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.nearby_bottom_layout_food_under_bar);
		ll.setBackgroundColor(getResources().getColor(R.color.red));
		_ListView_Foods.setVisibility(View.VISIBLE);
		current_tab = "food";
	}

	/**
	 * Rebuilds the three short lists from the full lists, keeping items whose
	 * getDistanceToReference() is at most SHORT_DISTANCE. Existing short lists are cleared and
	 * reused, a null full list leaves its short list empty, and the distances depend on the
	 * reference position set earlier by setReferenceLatLng.
	 */
	private void makeShortList() {
		if (null == _Food_List_Short) {
			_Food_List_Short = new ArrayList<FoodItem>();
		} else {
			_Food_List_Short.clear();
		}
		if (null == _CC_List_Short) {
			_CC_List_Short = new ArrayList<CCItem>();
		} else {
			_CC_List_Short.clear();
		}
		if (null == _Event_List_Short) {
			_Event_List_Short = new ArrayList<EventItem>();
		} else {
			_Event_List_Short.clear();
		}

		if (null != _Food_List_Full) {
			for (int i = 0; i < _Food_List_Full.size(); i++) {
				if (_Food_List_Full.get(i).getDistanceToReference() <= SHORT_DISTANCE) {
					_Food_List_Short.add(_Food_List_Full.get(i));
				}
			}
		}

		if (null != _CC_List_Full) {
			for (int i = 0; i < _CC_List_Full.size(); i++) {
				if (_CC_List_Full.get(i).getDistanceToReference() <= SHORT_DISTANCE) {
					_CC_List_Short.add(_CC_List_Full.get(i));
				}
			}
		}

		if (null != _Event_List_Full) {
			for (int i = 0; i < _Event_List_Full.size(); i++) {
				if (_Event_List_Full.get(i).getDistanceToReference() <= SHORT_DISTANCE) {
					_Event_List_Short.add(_Event_List_Full.get(i));
				}
			}
		}
	}

	/**
	 * Shows the tab strip and the list named by current_tab, then rebuilds the food, CC and event
	 * adapters from the full lists. Each list gets the current user position as its reference
	 * before its adapter is made; the type numbers 0, 1 and 2 given to both setReferenceLatLng and
	 * the adapter mean food, CC and event. Lists that are already visible are not hidden here.
	 */
	private void showFullList() {
		LinearLayout tabs = (LinearLayout) v.findViewById(R.id.local_nearby_loggedin_tabs);
		tabs.setVisibility(View.VISIBLE);
		if (current_tab.equals("cc"))
			_ListView_CCs.setVisibility(View.VISIBLE);
		else if (current_tab.equals("event"))
			_ListView_Events.setVisibility(View.VISIBLE);
		else if (current_tab.equals("friend"))
			_ListView_Friends.setVisibility(View.VISIBLE);
		else if (current_tab.equals("food"))
			_ListView_Foods.setVisibility(View.VISIBLE);
		else
			_ListView_Friends.setVisibility(View.VISIBLE);

		setReferenceLatLng(_Food_List_Full, 0);
		_NearbyFoodsAdapter = new NearbyItemsAdapter(getActivity(), getActivity(), this, _Food_List_Full, 0);
		_ListView_Foods.setAdapter(_NearbyFoodsAdapter);
		setReferenceLatLng(_CC_List_Full, 1);
		_NearbyCCsAdapter = new NearbyItemsAdapter(getActivity(), getActivity(), this, _CC_List_Full, 1);
		_ListView_CCs.setAdapter(_NearbyCCsAdapter);
		setReferenceLatLng(_Event_List_Full, 2);
		_NearbyEventsAdapter = new NearbyItemsAdapter(getActivity(), getActivity(), this, _Event_List_Full, 2);
		_ListView_Events.setAdapter(_NearbyEventsAdapter);

	}

	/**
	 * Hides the tabs and draws the three check-in lists as plain child views inside the scrollable
	 * check-in layout. For each non-empty list it sets the reference position, builds a
	 * NearbyCheckinItemsAdapter, removes the rows from any earlier call so nothing is shown twice,
	 * then adds one view per item from getView(i, null, null). An empty list hides its whole
	 * section.
	 */
	private void showShortList() {
		LinearLayout tabs = (LinearLayout) v.findViewById(R.id.local_nearby_loggedin_tabs);
		tabs.setVisibility(View.GONE);

		checkin_layout.setVisibility(View.VISIBLE);

		if (_Food_CheckIn.size() != 0) {
			setReferenceLatLng(_Food_CheckIn, 0);
			_NearbyCheckinFoodsAdapter = new NearbyCheckinItemsAdapter(getActivity(), getActivity(), this, _Food_CheckIn, 0);
			if (checkin_foods_layout_item.getChildCount() > 0)
				checkin_foods_layout_item.removeAllViews();
			for (int i = 0; i < _NearbyCheckinFoodsAdapter.getCount(); i++) {
				View item = _NearbyCheckinFoodsAdapter.getView(i, null, null);
				checkin_foods_layout_item.addView(item);
			}
			checkin_foods_layout_all.setVisibility(View.VISIBLE);
		} else {
			checkin_foods_layout_all.setVisibility(View.GONE);
		}

		if (_CC_CheckIn.size() != 0) {
			setReferenceLatLng(_CC_CheckIn, 1);
			_NearbyCheckinCCsAdapter = new NearbyCheckinItemsAdapter(getActivity(), getActivity(), this, _CC_CheckIn, 1);
			if (checkin_cc_layout_item.getChildCount() > 0)
				checkin_cc_layout_item.removeAllViews();

			for (int i = 0; i < _NearbyCheckinCCsAdapter.getCount(); i++) {
				View item = _NearbyCheckinCCsAdapter.getView(i, null, null);
				checkin_cc_layout_item.addView(item);
			}
			checkin_cc_layout_all.setVisibility(View.VISIBLE);
		} else {
			checkin_cc_layout_all.setVisibility(View.GONE);
		}

		if (_Event_CheckIn.size() != 0) {
			setReferenceLatLng(_Event_CheckIn, 2);
			_NearbyCheckinEventsAdapter = new NearbyCheckinItemsAdapter(getActivity(), getActivity(), this, _Event_CheckIn, 2);
			if (checkin_events_layout_item.getChildCount() > 0)
				checkin_events_layout_item.removeAllViews();

			for (int i = 0; i < _NearbyCheckinEventsAdapter.getCount(); i++) {
				View item = _NearbyCheckinEventsAdapter.getView(i, null, null);
				checkin_events_layout_item.addView(item);
			}
			checkin_events_layout_all.setVisibility(View.VISIBLE);
		} else {
			checkin_events_layout_all.setVisibility(View.GONE);
		}

		checkin_layout.setVisibility(View.VISIBLE);

	}

	/**
	 * Single switch between the two list modes; called after each nearby-list reply and after
	 * every mode change.
	 */
	private void showAllListViews() {
		if (_bShowFullList) {
			showFullList();
		} else {
			showShortList();
		}
	}

	/**
	 * Casts each element by itemType (0 food, 1 CC, 2 event) and sets _myPosition as its reference
	 * point; any other type leaves the list untouched. An empty list returns at once, a non-empty
	 * one needs _myPosition to be set, and an itemType that does not match the element class
	 * throws ClassCastException.
	 */
	private void setReferenceLatLng(ArrayList<?> list, int itemType) {
		for (int i = 0; i < list.size(); i++) {
			switch (itemType) {
			case 0:
				((FoodItem) (list.get(i))).setReferenceLatLng(_myPosition.latitude,
						_myPosition.longitude);
				break;
			case 1:
				((CCItem) (list.get(i)))
						.setReferenceLatLng(_myPosition.latitude,
								_myPosition.longitude);
				break;
			case 2:
				((EventItem) (list.get(i))).setReferenceLatLng(_myPosition.latitude,
						_myPosition.longitude);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Highlights "Nearby" over the check-in label in the header and hides the check-in layout.
	 * setCheckinTextFocus sets the opposite colours but leaves the layout's visibility to its
	 * caller.
	 */
	private void setNearbyTextFocus() {
		TextView tx = (TextView) v.findViewById(R.id.nearby_header_layout_nearby_text);
		tx.setTextColor(getResources().getColor(R.color.red));
		TextView tx1 = (TextView) v.findViewById(R.id.nearby_header_layout_chekcin_text);
		tx1.setTextColor(getResources().getColor(R.color.black));

		LinearLayout ll = (LinearLayout) v.findViewById(R.id.nearby_header_layout_nearbytext_under_bar);
		ll.setBackgroundColor(getResources().getColor(R.color.red));
		LinearLayout ll1 = (LinearLayout) v.findViewById(R.id.nearby_header_layout_checkintext_under_bar);
		ll1.setBackgroundColor(getResources().getColor(R.color.transparent));

		checkin_layout.setVisibility(View.GONE);
	}

	private void setCheckinTextFocus() {
		TextView tx = (TextView) v.findViewById(R.id.nearby_header_layout_nearby_text);
		tx.setTextColor(getResources().getColor(R.color.black));
		TextView tx1 = (TextView) v.findViewById(R.id.nearby_header_layout_chekcin_text);
		tx1.setTextColor(getResources().getColor(R.color.red));

		LinearLayout ll = (LinearLayout) v.findViewById(R.id.nearby_header_layout_nearbytext_under_bar);
		ll.setBackgroundColor(getResources().getColor(R.color.transparent));
		LinearLayout ll1 = (LinearLayout) v.findViewById(R.id.nearby_header_layout_checkintext_under_bar);
		ll1.setBackgroundColor(getResources().getColor(R.color.red));
	}

	/**
	 * Opens the shared progress dialog and starts a new Service whose reply arrives in
	 * onCompleted. The field keeps only the newest Service, so onDestroyView stops only that one.
	 */
	private void getFriendsNearby(String auth_token, double lat, double lng) {
		Common.displayProgressDialog(getActivity(), true);
		_serviceGetFriendsNearby = new Service(this);
		_serviceGetFriendsNearby.getFriendsNearby(auth_token, lat, lng);
	}

	/**
	 * Same pattern as getFriendsNearby; the reply is handled in the nearby-list branch of
	 * onCompleted.
	 */
	private void getNearbyList(double lat, double lng) {
		Common.displayProgressDialog(getActivity(), true);

		_serviceGetNearbyList = new Service(this);
		_serviceGetNearbyList.getNearbyList(lat, lng);
	}

	/**
	 * Dispatches header, bottom-tab and mode clicks by view id. The four tab cases share one
	 * pattern: hide the check-in layout; in map mode clear the map, re-add the blue marker, add
	 * one marker per item with its index stored in hashMarker, set an info-window listener that
	 * opens that item's detail screen and move the camera to the first item at zoom 12; then
	 * highlight the tab.
	 */
	@Override
	public void onClicked(View v) {

		switch (v.getId()) {

		case R.id.nearby_bottom_layout_cc_text_container:
			checkin_layout.setVisibility(View.GONE);
			if (_bMapView) {
				try {
					_map.clear();
					_map.addMarker(_mylocationMarker);

					// When the list is null or empty only the blue marker is drawn, and
					// markers_list and hashMarker keep their earlier contents.
					if ((null != _CC_List_Full) && (_CC_List_Full.size() != 0)) {
						markers_list.clear();
						hashMarker = new HashMap<Marker, String>();

						for (int i = 0; i < _CC_List_Full.size(); i++) {

							_ccPosition = new LatLng(_CC_List_Full.get(i).latitude, _CC_List_Full.get(i).longitude);

							// One MarkerOptions object is reused for every CC item; its position,
							// title and icon are set again before each addMarker.
							_cclocationMarker.position(_ccPosition);
							_cclocationMarker.title(_CC_List_Full.get(i).name);
							_cclocationMarker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
							ccMarker = _map.addMarker(_cclocationMarker);
							ccMarker.showInfoWindow();
							hashMarker.put(ccMarker, Integer.toString(i));
							System.out.println("NearbyLoggedinActivity.onClicked() " + hashMarker.get(ccMarker));
							markers_list.add(ccMarker);

							// Tapping a CC info window opens the outlet detail screen for the CC
							// at the stored index.
							_map.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
								public void onInfoWindowClick(Marker mar) {
									String marString = hashMarker.get(mar);
									try {
										SlidingMain.main
												.switchContentDetails(new SwipeyOutletDetailActivity(_CC_List_Full.get(Integer.parseInt(marString)).CCID));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							LatLng pos = new LatLng(_CC_List_Full.get(0).latitude, _CC_List_Full.get(0).longitude);
							_map.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 12));
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			setCCTextFocus();
			break;

		case R.id.nearby_bottom_layout_friends_text_container:

			checkin_layout.setVisibility(View.GONE);
			Log.e("NearbyLoggedActivity", "_bMapView: " + _bMapView);
			if (_bMapView) {
				try {
					_map.clear();
					_map.addMarker(_mylocationMarker);
					// Draws the friends kept by the last friends reply, already limited to 24
					// hours, and downloads their profile pictures again on each redraw.
					if ((null != friendsNearbyData) && (friendsNearbyData.size() != 0)) {
						markers_list.clear();
						hashMarker = new HashMap<Marker, String>();
						for (int i = 0; i < friendsNearbyData.size(); i++) {

							_friendlocationMarker = new MarkerOptions();
							_friendPosition = new LatLng(friendsNearbyData.get(i).checkin.lat, friendsNearbyData.get(i).checkin.lng);

							_friendlocationMarker.position(_friendPosition);
							try {
								newurl = new URL(Configs.API_URL + friendsNearbyData.get(i).profile.picture_url);

							} catch (MalformedURLException e) {

							}
							try {
								InputStream friendStream = newurl.openConnection().getInputStream();
								try {
									friendBitmap = BitmapFactory.decodeStream(friendStream);
								} finally {
									friendStream.close();
								}

								_friendlocationMarker.icon(BitmapDescriptorFactory.fromBitmap(friendBitmap));

							} catch (IOException e) {
								_friendlocationMarker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
							}

							_friendlocationMarker.title(friendsNearbyData.get(i).profile.first_name + " " + friendsNearbyData.get(i).profile.last_name);
							Log.e("NearbyLoggedActivity", "Friend: " + i);
							friendMarker = _map.addMarker(_friendlocationMarker);
							friendMarker.showInfoWindow();
							hashMarker.put(friendMarker, Integer.toString(i));
							System.out.println("NearbyLoggedinActivity.onClicked() " + hashMarker.get(friendMarker));
							markers_list.add(friendMarker);

							_map.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
								public void onInfoWindowClick(Marker mar) {
									String marString = hashMarker.get(mar);
									try {

										SlidingMain.main.switchContentDetails(new SwipeyFriendProfileActivity(
												String.valueOf(friendsNearbyData.get(Integer.parseInt(marString)).profile.user_id), friendsNearbyData.get(
														Integer.parseInt(marString)).profile.first_name, friendsNearbyData.get(
														Integer.parseInt(marString)).profile.last_name, friendsNearbyData.get(
														Integer.parseInt(marString)).profile.picture_url));

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

							LatLng pos = new LatLng(friendsNearbyData.get(0).checkin.lat, friendsNearbyData.get(0).checkin.lng);
							_map.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 12));
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			setFriendsTextFocus();
			break;

		case R.id.nearby_bottom_layout_events_text_container:
			checkin_layout.setVisibility(View.GONE);
			if (_bMapView) {
				try {
					_map.clear();
					_map.addMarker(_mylocationMarker);

					if ((null != _Event_List_Full) && (_Event_List_Full.size() != 0)) {
						markers_list.clear();
						hashMarker = new HashMap<Marker, String>();

						for (int i = 0; i < _Event_List_Full.size(); i++) {
							_eventPosition = new LatLng(_Event_List_Full.get(i).latitude, _Event_List_Full.get(i).longitude);
							_eventlocationMarker.position(_eventPosition);
							_eventlocationMarker.title(_Event_List_Full.get(i).name);
							_eventlocationMarker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
							eventMarker = _map.addMarker(_eventlocationMarker);
							eventMarker.showInfoWindow();
							hashMarker.put(eventMarker, Integer.toString(i));
							System.out.println("NearbyLoggedinActivity.onClicked() " + hashMarker.get(eventMarker));
							markers_list.add(eventMarker);

							_map.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
								public void onInfoWindowClick(Marker mar) {
									String marString = hashMarker.get(mar);
									// Opens the event detail screen with the event's activity id,
									// the user position and the event coordinates; the my_lat,
									// my_lng, to_lat and to_lng fields are overwritten on each
									// tap.
									try {
										if ("release".equals("test")) {
											my_lat = String.valueOf(test_lat);
											my_lng = String.valueOf(test_lng);
										} else {
											my_lat = String.valueOf(_myPosition.latitude);
											my_lng = String.valueOf(_myPosition.longitude);
										}

										to_lat = String.valueOf(_Event_List_Full.get(Integer.parseInt(marString)).latitude);
										to_lng = String.valueOf(_Event_List_Full.get(Integer.parseInt(marString)).longitude);

										System.out.println("NearbyLoggedinActivity.onClicked(...).new  " + marString);
										SlidingMain.main.switchContentDetails(new SwipeyNearbyEventDetails(_Event_List_Full.get(Integer.parseInt(marString)).activityID,
												String.valueOf(_myPosition.latitude), String.valueOf(_myPosition.longitude), to_lat, to_lng));

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							LatLng pos = new LatLng(_Event_List_Full.get(0).latitude, _Event_List_Full.get(0).longitude);
							_map.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 12));
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			setEventsTextFocus();
			break;

		case R.id.nearby_bottom_layout_food_text_container:

			checkin_layout.setVisibility(View.GONE);
			if (_bMapView) {
				try {
					_map.clear();
					_map.addMarker(_mylocationMarker);
					if ((null != _Food_List_Full) && (_Food_List_Full.size() != 0)) {
						markers_list.clear();
						hashMarker = new HashMap<Marker, String>();
						for (int i = 0; i < _Food_List_Full.size(); i++) {
							_foodPosition = new LatLng(_Food_List_Full.get(i).latitude, _Food_List_Full.get(i).longitude);
							_foodlocationMarker.position(_foodPosition);
							_foodlocationMarker.title(_Food_List_Full.get(i).company_name);
							_foodlocationMarker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
							foodMarker = _map.addMarker(_foodlocationMarker);
							foodMarker.showInfoWindow();
							hashMarker.put(foodMarker, Integer.toString(i));
							System.out.println("NearbyLoggedinActivity.onClicked() " + hashMarker.get(foodMarker));
							markers_list.add(foodMarker);

							_map.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
								public void onInfoWindowClick(Marker mar) {
									String marString = hashMarker.get(mar);
									try {
										if ("release".equals("test")) {
											my_lat = String.valueOf(test_lat);
											my_lng = String.valueOf(test_lng);
										} else {
											my_lat = String.valueOf(_myPosition.latitude);
											my_lng = String.valueOf(_myPosition.longitude);
										}

										to_lat = String.valueOf(_Food_List_Full.get(Integer.parseInt(marString)).latitude);
										to_lng = String.valueOf(_Food_List_Full.get(Integer.parseInt(marString)).longitude);

										// Builds the same block, street and unit address as a food
										// list tap, then opens the food detail screen with that
										// item's fields and the user position.
										address = "";
										if (!_Food_List_Full.get(Integer.parseInt(marString)).block_number.equals(""))
											address += _Food_List_Full.get(Integer.parseInt(marString)).block_number + ", ";
										address += _Food_List_Full.get(Integer.parseInt(marString)).street_name + ", "
												+ _Food_List_Full.get(Integer.parseInt(marString)).unit;
										SlidingMain.main.switchContentDetails(new SwipeyNearbyFoodDetails(_Food_List_Full.get(Integer.parseInt(marString)).id,
												_Food_List_Full.get(Integer.parseInt(marString)).company_name, address,
												_Food_List_Full.get(Integer.parseInt(marString)).tel, _Food_List_Full.get(Integer.parseInt(marString)).fax,
												_Food_List_Full.get(Integer.parseInt(marString)).food_cuisine, _Food_List_Full.get(Integer.parseInt(marString)).description,
												String.valueOf(_myPosition.latitude), String.valueOf(_myPosition.longitude), to_lat, to_lng));

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							LatLng pos = new LatLng(_Food_List_Full.get(0).latitude, _Food_List_Full.get(0).longitude);
							_map.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 12));
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			setFoodTextFocus();
			break;
		case R.id.nearby_header_layout_btn_search:
			// Search: hides the keyboard, then starts a GeocoderTask on the map with the typed
			// text; _searchedPosition is read from the task right after execute returns.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((EditText) local_nearby_logged_in_header.findViewById(R.id.nearby_header_layout_txt_search)).getApplicationWindowToken(), 0);

			_mapSearchTask = new GeocoderTask(getActivity(), _map);

			editTextSearch = (EditText) local_nearby_logged_in_header.findViewById(R.id.nearby_header_layout_txt_search);

			String textSearch = editTextSearch.getText().toString();
			// An empty search text shows a toast, returns to map mode and leaves the case without
			// scheduling any request.
			if (textSearch != null && !textSearch.equals("")) {
				_mapSearchTask.execute(textSearch);
				_searchedPosition = _mapSearchTask.getSearchedLocation();
				onSearch = true;
			} else {
				Toast.makeText(getActivity(), "No searching address", Toast.LENGTH_SHORT).show();
				setMapView(true);
				break;
			}

			// This runs 3000 ms later, only when the search text was not empty. It requests
			// data for whatever _searchedLat and _searchedLng hold.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Sets the tracker's screen name to "Search location" before the view hit,
					// replacing the "Nearby" value set by trackFragment.
					Tracker easyTracker = EasyTracker.getInstance(getActivity());
					easyTracker.set("&cd", "Search location");
					easyTracker.send(MapBuilder.createAppView().build());
					getNearbyList(_searchedLat, _searchedLng);
					getFriendsNearby(authToken, _searchedLat, _searchedLng);
				}
			}, 3000);

			// Runs straight away, before the delayed requests: back to map mode with the full
			// lists.
			setMapView(true);
			break;

		case R.id.nearby_hearder_layout_btn_target:
			// Recentres on the user: new friend and nearby requests at _myPosition, an empty
			// search field, visible tabs, a map holding only the blue marker at zoom 12, and map
			// mode. If _myPosition is null the first request throws, the catch block prints it,
			// and only onToggle has changed.
			try {
				onToggle = true;
				getFriendsNearby(authToken, _myPosition.latitude, _myPosition.longitude);
				getNearbyList(_myPosition.latitude, _myPosition.longitude);
				editTextSearch = (EditText) local_nearby_logged_in_header.findViewById(R.id.nearby_header_layout_txt_search);
				editTextSearch.setText("");
				if (_myPosition != null) {
					LinearLayout tabs = (LinearLayout) this.v.findViewById(R.id.local_nearby_loggedin_tabs);
					tabs.setVisibility(View.VISIBLE);
					_map.clear();
					_map.addMarker(_mylocationMarker);
					_map.animateCamera(CameraUpdateFactory.newLatLngZoom(_myPosition, 12));
					setMapView(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// Flips between map and list display; the header is made visible either way.
		case R.id.nearby_layout_map_toggle_button:
			local_nearby_logged_in_header.setVisibility(View.VISIBLE);
			_bMapView = !_bMapView;
			setMapView(_bMapView);
			break;

		// Returns from check-in to the tabbed full lists with the header visible; map visibility
		// is not changed.
		case R.id.nearby_bottom_nearby_container:
			checkin_layout.setVisibility(View.GONE);
			local_nearby_logged_in_header.setVisibility(View.VISIBLE);
			_bShowFullList = true;
			showAllListViews();
			setNearbyTextFocus();

			break;

		// Check-in mode: hides the four lists, the header and the map, then draws the check-in
		// sections. setMapView(false) runs before _bShowFullList is set to false, and
		// showAllListViews runs last, so it takes the showShortList branch.
		case R.id.nearby_bottom_checkin_container:
			_ListView_CCs.setVisibility(View.GONE);
			_ListView_Events.setVisibility(View.GONE);
			_ListView_Foods.setVisibility(View.GONE);
			_ListView_Friends.setVisibility(View.GONE);
			local_nearby_logged_in_header.setVisibility(View.GONE);

			checkin_layout.setVisibility(View.VISIBLE);
			_bMapView = false;
			setMapView(_bMapView);
			_bShowFullList = false;
			setCheckinTextFocus();
			showAllListViews();
			break;

		default:
			break;

		}
	}

	/**
	 * Stops each Service object that has been created, then removes the map fragment, found by id
	 * through this fragment's manager, in a transaction committed on the activity's support
	 * manager, and finally clears the image downloader's cache.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		System.out.println("NearbyLoggedinActivity.onDestroyView()");

		if (null != _serviceGetFoodItem) {
			_serviceGetFoodItem.stop();
		}

		if (null != _serviceGetFriendsNearby) {
			_serviceGetFriendsNearby.stop();
		}

		if (null != _serviceGetNearbyList) {
			_serviceGetNearbyList.stop();
		}

		Fragment fragment = (getFragmentManager().findFragmentById(R.id.nearby_logged_in_layout_map));
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.remove(fragment);
		ft.commit();

		downloader.clearCache();
	}

	/**
	 * Depth-first walk of a view tree: groups are descended into, and each SurfaceView found gets
	 * a fully transparent background colour; other views are left unchanged.
	 */
	private void setMapTransparent(ViewGroup group) {
		int childCount = group.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				setMapTransparent((ViewGroup) child);
			} else if (child instanceof SurfaceView) {
				child.setBackgroundColor(0x00000000);
			}
		}
	}
}
