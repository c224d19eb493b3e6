/*
 * Shows one event in a fragment with two swiped pages, Details and Directions, and lets a
 * logged-in user like, unlike, comment on, mail and share it. onCreateView builds both page views,
 * hands them to the pager, requests the event detail and starts location updates; service replies
 * come back to onCompleted, which branches on the reply's action. A successful detail fills the
 * Details page and builds the source URI from the detail's ccid and activity id. It then fetches
 * the matching external feed for likes and comments, and loads the directions map with the stored
 * user and venue coordinates. Successful like, unlike and comment replies fetch the feed again so
 * the icon, count and comment list refresh.
 */
package sg.normetec.event;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import sg.normetec.ClickListener;
import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.Comment;
import sg.normetec.data.EventDetailResult;
import sg.normetec.data.ExFeedResult;
import sg.normetec.data.GeneralResult;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.others.EventEnquiryActivity;
import sg.normetec.others.ShareActivity;
import sg.normetec.pacircle.CommentCompactAdapter;

/**
 * A support Fragment, not an Activity; it drives the shared SlidingMain.main header and sliding
 * menu, takes service replies as a ServiceListener and button taps through onClicked.
 */
public class SwipeyEventDetailActivity extends Fragment implements ServiceListener, ClickListener {
	
	/**
	 * Page titles; their length is the pager's page count, and position 0 is the detail page, any
	 * other the directions page.
	 */
	private static final String[] CONTENT = new String[] { "Details", "Directions" };
	
	private View rootView;

	private View detailPageView;

	private View directionsPageView;

	private SharedPreferences preferences = null;

	private String authToken = null;

	private String user_id = null;
	
	private ImageView imgView;
	
	private EventDetailResult detailResult;

	/**
	 * Filled from the event detail reply; part of the source URI, so it must be set before
	 * createSourceURI runs.
	 */
	private String _activityID;

	private MainApplication _mainApp;

	private ImageDownloader _imageDowloader;

	/**
	 * Id sent with the detail request; stays null when the no-argument constructor is used.
	 */
	private String _event_id;

	protected LinearLayout _lv_comment_list;

	private TextView _tv_like_title = null;

	private TextView _tv_like_value = null;

	private ImageView _iv_like = null;

	private ImageView _iv_share = null;

	Service serExfeed;

	Service serLikeFeed, serUnlikeFeed;

	// comment layout
	Service serCommentFeed;

	private EditText comment;

	/**
	 * Key of the external feed item for this event; empty until createSourceURI fills it, then
	 * sent with like, comment and share.
	 */
	private String _exSource_uri = "";

	protected String _exSource_title = "";

	protected String _exSource_image = "";

	protected String _exSource_description = "";

	/**
	 * May come from a constructor, but the detail reply overwrites it before the source URI is
	 * built.
	 */
	private String _ccid = "";

	protected String _pa_id = "";

	/**
	 * Chooses which of the two source URI forms createSourceURI builds; true unless a constructor
	 * passes false.
	 */
	protected boolean _bRecommend = true;

	protected String _like_count = "";

	/**
	 * True when the current user's id is in the feed's like list; decides whether the like button
	 * likes or unlikes.
	 */
	protected boolean _bLiked = false;

	private WebView webview_map = null;
	
	private WebSettings websetting;

	private LocationManager locationManager;

	private LocationListener locationListener;

	/**
	 * Coordinates are kept as strings and stay empty until a location or the detail reply supplies
	 * them.
	 */
	private String _my_lat = "";

	private String _my_lng = "";

	private String _to_lat = "";

	private String _to_lng = "";

	/**
	 * Feed id from the external feed reply; unlike needs it, and it is null until that reply
	 * arrives.
	 */
	private String feed_id = null;
	
	FragmentPagerAdapter adapter;
	ViewPager					pager;
	TabPageIndicator			indicator;

	private Service _service_getEventDetail;

	public SwipeyEventDetailActivity() {}
	
	public SwipeyEventDetailActivity(String get_event_id) {
		_event_id = get_event_id;
	}
	
	/**
	 * Unlike the other constructors, this one also seeds _ccid, though the detail reply replaces
	 * it.
	 */
	public SwipeyEventDetailActivity(String ccid, String paid, String eventid, boolean recommend) {
		_ccid = ccid;
		_event_id = eventid;
		_pa_id = paid;
		_bRecommend = recommend;
	}
	
	public SwipeyEventDetailActivity(String paid, String eventid, boolean recommend) {
		_event_id = eventid;
		_pa_id = paid;
		_bRecommend = recommend;
	}

	@Override 
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (hidden) return;
		// When shown again, the header is reset.
		SlidingMain.currentFragment = FragmentLocation.EventDetail;
		SlidingMain.main.text_header.setText("Events");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		SlidingMain.currentFragment = FragmentLocation.EventDetail;
		SlidingMain.main.text_header.setText("Events");
		SlidingMain.main.mainHeaderLayout.setVisibility(View.VISIBLE);
		SlidingMain.main.searchHeaderLayout.setVisibility(View.INVISIBLE);
		
		// Missing keys read as empty strings, so a logged-out user sends an empty token.
		preferences = getActivity().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		authToken = preferences.getString("normetec_auth_token", "");
		user_id = preferences.getString("normetec_profile_user_id", "");

		_mainApp = MainApplication.getInstance();
		_imageDowloader = new ImageDownloader(getActivity());

		//Change the theme of indicators here
		getActivity().setTheme(R.style.StyledIndicators);
		rootView = inflater.inflate(R.layout.swipey_event_detail, container, false);
		SwipeyCourseDetailPageAdapter adapter = new SwipeyCourseDetailPageAdapter();
		pager = (ViewPager) rootView.findViewById(R.id.event_detail_viewpager);
		pager.setAdapter(adapter);
		
		indicator = (TabPageIndicator) rootView.findViewById(R.id.event_detail_indicator);
		indicator.setViewPager(pager);
		
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pagenum) {
				// the sliding menu only reacts to swipes on the first page
				switch(pagenum){
				// Full-screen touch mode lets the menu open from any swipe on the Details page;
				// margin mode on Directions leaves horizontal swipes to the pager.
				case 0:
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					indicator.setCurrentItem(0);
					break;
				default:
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					indicator.setCurrentItem(1);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});

		// Detail layout
		detailPageView = getActivity().getLayoutInflater().inflate(R.layout.event_detail_layout, null);

		_lv_comment_list = (LinearLayout) detailPageView.findViewById(R.id.s_event_layout_comment_list);
		
		comment = (EditText) detailPageView.findViewById(R.id.s_event_comment_bar_layout_comment_edittext);
		// Panning keeps the window size fixed and shifts it so the focused comment field stays
		// above the keyboard.
		comment.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
				}
			}
		});


		// Directions layout
		directionsPageView = getActivity().getLayoutInflater().inflate(R.layout.swipey_nearby_food_details_directions, null);

		// Must follow the detail page inflation, because it looks up its views inside
		// detailPageView.
		initFavoriteBar();

		// The reply arrives asynchronously in onCompleted, which fills the page and starts the
		// feed and map loads.
		getEventDetail(_event_id);

		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				_my_lat = String.valueOf(location.getLatitude());
				_my_lng = String.valueOf(location.getLongitude());
			}

			@Override
			public void onProviderDisabled(String provider) {}

			@Override
			public void onProviderEnabled(String provider) {}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {}

		};

		boolean gpsIsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkIsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// Network location is preferred; GPS is used only when network is off, and with both off
		// the user coordinates stay empty. Updates are asked for at most every 400 ms or 1 m, and
		// the last known fix seeds the fields at once.
		if (networkIsEnabled) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 400, 1, locationListener);
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			if (location != null) {
				_my_lat = String.valueOf(location.getLatitude());
				_my_lng = String.valueOf(location.getLongitude());
			}
		} else if (gpsIsEnabled) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 400, 1, locationListener);
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if (location != null) {
				_my_lat = String.valueOf(location.getLatitude());
				_my_lng = String.valueOf(location.getLongitude());
			}
		}

		return rootView;
	}

	/**
	 * Shows the like, share and comment controls only to logged-in users and hides them with GONE
	 * otherwise, so they take no space.
	 */
	private void initFavoriteBar() {
		_iv_like = (ImageView) detailPageView.findViewById(R.id.event_favorite_bar_like_image);
		_iv_share = (ImageView) detailPageView.findViewById(R.id.event_favorite_bar_share_image);
		_tv_like_title = (TextView) detailPageView.findViewById(R.id.event_favorite_bar_like_title_text);
		_tv_like_value = (TextView) detailPageView.findViewById(R.id.event_favorite_bar_like_text);

		RelativeLayout comment_layout = (RelativeLayout) detailPageView.findViewById(R.id.event_comment_layout);
		// Same id as _lv_comment_list, so this is the same list view looked up again.
		LinearLayout comment_list = (LinearLayout) detailPageView.findViewById(R.id.s_event_layout_comment_list);
		if (MainApplication.isLoggedIn == true) {
			_iv_like.setVisibility(View.VISIBLE);
			_iv_share.setVisibility(View.VISIBLE);
			_tv_like_title.setVisibility(View.VISIBLE);
			_tv_like_value.setVisibility(View.VISIBLE);
			
			comment_layout.setVisibility(View.VISIBLE);
			comment_list.setVisibility(View.VISIBLE);
		} else {
			_iv_like.setVisibility(View.GONE);
			_iv_share.setVisibility(View.GONE);
			_tv_like_title.setVisibility(View.GONE);
			_tv_like_value.setVisibility(View.GONE);
			
			comment_layout.setVisibility(View.GONE);
			comment_list.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void setWebViewMap() {
		webview_map = (WebView) directionsPageView.findViewById(R.id.nearby_get_direction_layout_map_webview);
		webview_map.addJavascriptInterface(new NearbyJavaScriptHandlerEvent(this), "Android");

		websetting = webview_map.getSettings();
		websetting.setJavaScriptEnabled(true);
		
		websetting.setBuiltInZoomControls(false);

		webview_map.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link the map page opens is passed to Common.loadAssetOrOpenOutside, whose
				// return value decides whether the WebView handles it.
				return Common.loadAssetOrOpenOutside(getActivity(), view, url);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Coordinates are read when the page finishes, so a location fix that arrives
				// before then is used. Each value goes through jsStringContent so it stays inside
				// its quoted argument; the last argument is passed as the fixed string "pt".
				webview_map.loadUrl("javascript:getDirections(\""
						+ jsStringContent(_my_lat) + "\", \"" + jsStringContent(_my_lng) + "\", \"" + jsStringContent(_to_lat)
						+ "\",\"" + jsStringContent(_to_lng) + "\",\"pt\")");
			}

		});

		// Loading this asset is what later fires onPageFinished above and starts the directions
		// script.
		webview_map.loadUrl("file:///android_asset/html/GetDirection.html");
	}

	private static String jsStringContent(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '-') {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Posts the text updates to the UI thread so it can be called from another thread; fills the
	 * from, to, time and fare fields of the directions page.
	 */
	public void onFinishJavaScript(final String from, final String to, final String duration, final String sum) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				TextView tx = (TextView) directionsPageView
						.findViewById(R.id.nearby_get_direction_layout_from_text);
				tx.setText(from);

				tx = null;

				tx = (TextView) directionsPageView.findViewById(R.id.nearby_get_direction_layout_to_text);
				tx.setText(to);

				tx = null;

				tx = (TextView) directionsPageView.findViewById(R.id.nearby_get_direction_layout_time_text);
				tx.setText(duration);

				tx = null;
				// The fare is what is left of sum without the duration, taken as plain text. With
				// fewer than two chars left there is no fare. Example: sum "25 mins (S$1.20)" with
				// duration "25 mins" gives "(S$1.20)" after trim, then "S$1.20" once the outer
				// chars are dropped.
				String fare = sum.replace(duration, "").trim();
				fare = fare.length() < 2 ? "" : fare.substring(1, fare.length() - 1);

				tx = (TextView) directionsPageView.findViewById(R.id.nearby_get_direction_layout_fare_text);
				tx.setText(fare);

				tx = null;
			}
		});
	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		// A null reply means the request failed; the progress dialog is dismissed if one is
		// showing.
		if (result == null) {
			if (Common.progressDialog != null)
				Common.progressDialog.dismiss();
			_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
		} else {
			if (result.getAction() == ServiceAction.ActionGetEventDetail) {
				detailResult = (EventDetailResult) result.getData();

				// With no data in the reply, the same detail request is simply sent again.
				if (detailResult == null) {
					getEventDetail(_event_id);
				} else {
					if (detailResult._status == true) {

						// View updates are posted to the UI thread because the reply may be
						// delivered on another thread.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								_exSource_title = detailResult._event.name;
								_exSource_image = detailResult._event.image;
								_exSource_description = detailResult._event.description;
								
								TextView tx = (TextView) detailPageView.findViewById(R.id.event_detail_layout_title_text);
								tx.setText(detailResult._event.name);
								tx = null;

								tx = (TextView) detailPageView.findViewById(R.id.event_detail_layout_outlet_text);
								tx.setText(detailResult._event.outlet_name);
								tx = null;
								
								tx = (TextView) detailPageView.findViewById(R.id.event_detail_layout_venue_text);
								tx.setText(detailResult._event.external_venue);
								tx = null;
								
								tx = (TextView) detailPageView.findViewById(R.id.event_detail_layout_description_text);
								tx.setText(detailResult._event.description);
								tx = null;
								
								// from_to_date_text
								tx = null;

								tx = (TextView) detailPageView.findViewById(R.id.event_detail_layout_from_to_date_text);
								// Same start and end date shows one date; otherwise both are
								// joined with " - ".
								if (detailResult._event.date_from.equals(detailResult._event.date_to))
									tx.setText(Common.externalFeedFormatDate(detailResult._event.date_from));
								else
									tx.setText(Common.externalFeedFormatDate(detailResult._event.date_from) + " - " + Common.externalFeedFormatDate(detailResult._event.date_to));
								tx = null;
								

								tx = (TextView) detailPageView.findViewById(R.id.event_detail_layout_from_to_time_text);
								tx.setText(detailResult._event.time_from + " - " + detailResult._event.time_to);
								tx = null;

								// These two fields feed the source URI, so they are stored before
								// createSourceURI is called below.
								_ccid = detailResult._event.ccid;
								_activityID = detailResult._event.activity_id;

								imgView = (ImageView) detailPageView.findViewById(R.id.event_detail_layout_event_image);
								String imgUrl = detailResult._event.image;
								// The literal text "null" and an empty string both mean no image
								// and show the default drawable.
								if (imgUrl.equals("null") || imgUrl.equals(""))
									imgView.setImageResource(R.drawable.default_event);
								else
									_imageDowloader.download(true, imgUrl, R.drawable.loading, imgView);

								createSourceURI();
								// Set before setWebViewMap, whose onPageFinished reads them when
								// the page loads.
								_to_lat = detailResult._event.venue_lat;
								_to_lng = detailResult._event.venue_lng;

								setWebViewMap();

								
							}

						});

					} else {
						if (detailResult._message == null)
							_mainApp.showError(getActivity(), getActivity(), "No data found", "Error");
						else
							_mainApp.showError(getActivity(), getActivity(), detailResult._message, "Error");

					}

				}

			}

			if (result.getAction() == ServiceAction.ActionGetExFeed) {
				ExFeedResult feedResult = (ExFeedResult) result.getData();

				// With no feed data, createSourceURI rebuilds the URI and asks for the feed again.
				if (feedResult == null)
					createSourceURI();
				else {
					if (feedResult._status == true) {
						_exSource_uri = feedResult._exFeed._target._source_uri;
						_exSource_title = feedResult._exFeed._target._title;
						_exSource_image = feedResult._exFeed._target._image;
						_exSource_description = feedResult._exFeed._target._description;
						feed_id = feedResult._exFeed._feed_id;

						// Ends true only if some like entry's id equals the stored user id; an
						// empty list gives false.
						if(feedResult._exFeed._like_list.size() != 0) {
							for (int i = 0; i < feedResult._exFeed._like_list.size(); i++) {
								if (feedResult._exFeed._like_list.get(i).id.equals(user_id)) {
									_bLiked = true;
									break;
								} else {
									_bLiked = false;
								}
							}
						}
						else {
							_bLiked = false;
						}
						
						// Copies the comments back to front. Example: a list [a, b, c] becomes [c,
						// b, a] before it reaches the adapter.
						ArrayList<Comment> arrayComment = new ArrayList<Comment>();
						for(int i = feedResult._exFeed._comment_list.size() - 1; i > -1 ; i--)
						{
							arrayComment.add(feedResult._exFeed._comment_list.get(i));
						}

						CommentCompactAdapter adapter = new CommentCompactAdapter(getActivity(), getActivity(), arrayComment);
						
						if(_lv_comment_list != null) {
							if(_lv_comment_list.getChildCount() > 0) {
								_lv_comment_list.removeAllViews();
							}
							
							// Each row is built by the adapter with no recycled view and no
							// parent, then added to a plain LinearLayout, so every comment becomes
							// a child view at once.
							for(int i = 0; i < adapter.getCount(); i++) {
								View item = adapter.getView(i, null, null);
								_lv_comment_list.addView(item);
							}
							
							if(feedResult._exFeed._comment_list.size() == 0) {
								_lv_comment_list.setVisibility(View.GONE);
							}
							else {
								_lv_comment_list.setVisibility(View.VISIBLE);
							}
						}

						_like_count = feedResult._exFeed._like_count;
						// An empty count string is shown as "0".
						if (_like_count.length() != 0) {
							_tv_like_value.setText(_like_count);
						} else {
							_tv_like_value.setText("0");
						}

					}
					else {
						_lv_comment_list.setVisibility(View.GONE);
					}
					updateLayout();

				}

			} else if (result.getAction() == ServiceAction.ActionLikeExFeed) {
				Common.progressDialog.dismiss();
				GeneralResult GResult = (GeneralResult) result.getData();
				if (GResult == null) {
					_mainApp.showError(
							getActivity(),
							getActivity(),
							"Failed to load data. Please make sure that the connection is OK, then try again.",
							null);
				} else {
					// On success the feed is fetched again so the like icon and count reflect the
					// change, and the events main screen's refresh flag is raised.
					if (GResult._status == true) {
						getExFeed();
						featsLike(authToken);
						
						ASwipeyEventMainActivity.refresh = true;
					} else {
						_mainApp.showError(getActivity(),
								getActivity(), GResult._message,
								"Error");
					}
				}
			} else if (result.getAction() == ServiceAction.ActionCommentExFeed) {
				Common.progressDialog.dismiss();
				GeneralResult GResult = (GeneralResult) result.getData();
				if (GResult == null) {
					_mainApp.showError(
							getActivity(),
							getActivity(),
							"Failed to load data. Please make sure that the connection is OK, then try again.",
							null);
				} 
				else {
					if(GResult._status == true) {
						getExFeed();
						featsComment(authToken);
					}
					else {
						_mainApp.showError(getActivity(),
								getActivity(), GResult._message,
								"Error");
					}
				}
			} else if (result.getAction() == ServiceAction.ActionUnlikeFeed) {
				Common.progressDialog.dismiss();
				GeneralResult GResult = (GeneralResult) result.getData();
				if (GResult == null) {
					_mainApp.showError(
							getActivity(),
							getActivity(),
							"Failed to load data. Please make sure that the connection is OK, then try again.",
							null);
				} else {
					if (GResult._status == true) {
						getExFeed();
						featsUnlike(authToken);
						
						ASwipeyEventMainActivity.refresh = true;
					} else {
						_mainApp.showError(getActivity(),
								getActivity(), GResult._message,
								"Error");
					}
				}

			}

		}
	}

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.event_detail_layout_enquiry_button:
			try {
				SlidingMain.main.switchContentDetails(new EventEnquiryActivity(detailResult._event.outlet_name, detailResult._event.name, "Event", "", detailResult._event.ccid));
			} catch (Exception e) { Toast.makeText(getActivity(), "Please wait, data is loading.", Toast.LENGTH_SHORT).show(); }
			break;
		case R.id.s_event_comment_bar_layout_comment_image:

			// An empty comment only shows a toast; nothing is sent.
			if (!comment.getText().toString().equals("")) {

				ArrayList<String> strBlackList = new ArrayList<String>();

				// The blacklist is copied so retainAll below does not change the shared list.
				for (int x = 0; x < Common.black_list_words.size(); x++) {
					strBlackList.add(Common.black_list_words.get(x));
				}

				// Words are split on runs of whitespace and lowercased, then only blacklist
				// entries equal to a whole word remain. Example: "Hello   World" gives ["hello",
				// "world"], and a blacklist holding "world" blocks the post. Entries are compared
				// as stored, so one with capitals never matches.
				String[] comment_strs = comment.getText().toString().split("\\s+");

				List<String> wordList = Arrays.asList(comment_strs);

				ArrayList<String> wordsLowerCase = new ArrayList<String>();

				for (int i = 0; i < wordList.size(); i++) {
					wordsLowerCase.add(wordList.get(i).toLowerCase());
				}

				List<String> common = new ArrayList<String>(strBlackList);
				common.retainAll(wordsLowerCase);

				if (common.size() != 0) {
					_mainApp.showError(getActivity(),
							getActivity(), "Post contains black listed words.",
							"Error");
				} else {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);

					commentExFeed(authToken, _exSource_uri, _exSource_title, _exSource_image, _exSource_description, comment.getText().toString());
				}
			} 
			else {
				Toast.makeText(getActivity(), "Write your comment first.", Toast.LENGTH_SHORT).show();
			}
			// The field is cleared in every case, including when the post was blocked.
			comment.setText("");
			break;
		case R.id.event_favorite_bar_like_image:
			// The same button toggles: liked sends an unlike by feed_id, otherwise a like with the
			// source fields.
			if (_bLiked == true) {
				unlikeFeed(authToken, feed_id);
			} else {
				likeExFeed(authToken, _exSource_uri, _exSource_title, _exSource_image, _exSource_description);
			}
			break;
		case R.id.event_favorite_bar_email_image:
			
			// Before the detail reply arrives detailResult is null, so the outer catch turns that
			// into the wait toast; the inner catch covers a device with no mail app.
			try {
				
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("message/rfc822");
				// The recipient is the user's own stored profile email; the rfc822 type limits the
				// chooser to mail apps.
				i.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { preferences.getString("normetec_profile_email", "")});
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, _exSource_title);
				i.putExtra(android.content.Intent.EXTRA_TEXT, detailResult._event.description + "\n\n http://www.eventhub.example/ievent/?id=" + detailResult._event.activity_id);

				try {
					startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(getActivity(),"There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) { Toast.makeText(getActivity(), "Please wait, data is loading.", Toast.LENGTH_SHORT).show();	}
			break;
		case R.id.event_favorite_bar_share_image:
			try { SlidingMain.main.switchContentDetails(new ShareActivity(detailResult._event.name, detailResult._event.image, detailResult._event.activity_id, detailResult._event.description, _exSource_uri, true)); }
			catch (Exception e) { Toast.makeText(getActivity(), "Please wait, data is loading.", Toast.LENGTH_SHORT).show();}
			break;
		}

	}

	/**
	 * Sends a report through a fresh Service whose listener is this fragment; called only after a
	 * like succeeds.
	 */
	public void featsLike(String auth_token) {
		Service _service = new Service(this);
		_service.featsLike(auth_token);
	}

	public void featsUnlike(String auth_token) {
		Service _service = new Service(this);
		_service.featsUnlike(auth_token);
	}
	
	public void featsComment(String auth_token) {
		Service		service = new Service(this);
		service.featsComment(auth_token);
	}

	/**
	 * Sets the like icon from _bLiked and the bar's visibility from the login state; the comment
	 * views are left as they are.
	 */
	protected void updateLayout() {

		if (_bLiked == true) {
			_iv_like.setImageResource(R.drawable.btn_liked);
		} else {
			_iv_like.setImageResource(R.drawable.btn_like);
		}

		if (MainApplication.isLoggedIn == true) {
			_iv_like.setVisibility(View.VISIBLE);
			_iv_share.setVisibility(View.VISIBLE);
			_tv_like_title.setVisibility(View.VISIBLE);
			_tv_like_value.setVisibility(View.VISIBLE);
		} else {
			_iv_like.setVisibility(View.GONE);
			_iv_share.setVisibility(View.GONE);
			_tv_like_title.setVisibility(View.GONE);
			_tv_like_value.setVisibility(View.GONE);
		}
	}

	/**
	 * The URI form depends on _bRecommend: true gives the activities form with ccid, pa_id and
	 * ActivityID; false gives the recommended form with pa_id and ActivityID only. Values are
	 * joined as they are, so a null activity id appears as "null".
	 */
	protected void createSourceURI() {
		if (_bRecommend) {
			_exSource_uri = "http://www.portal.example/activities/events/?type=cc&ccid=" + _ccid + "&pa_id=" + _pa_id
					+ "&ActivityID=" + _activityID;
		} else {
			_exSource_uri = "http://www.portal.example/recommended/events?pa_id=" + _pa_id
					+ "&ActivityID=" + _activityID;
		}
		
		Log.e("SOURCE URI RECEIVED", _exSource_uri);
		
		getExFeed();
	}

	/**
	 * Logged-out users never fetch the feed, so their like state and comments stay at the
	 * defaults. Each call replaces serExfeed, so onDestroyView can stop only the latest request.
	 */
	protected void getExFeed() {
		if (MainApplication.isLoggedIn == true) {
			serExfeed = new Service(this);
			serExfeed.getExFeed(authToken, _exSource_uri);
		}
	}

	/**
	 * The progress dialog shown here is dismissed in onCompleted when the comment reply arrives.
	 */
	protected void commentExFeed(String auth_token, String source_uri,
			String source_title, String source_image,
			String source_description, String comment) {
		
		Common.displayProgressDialog(getActivity(), true);
		
		serCommentFeed = new Service(this);
		serCommentFeed.commentExFeed(auth_token, source_uri, source_title, source_image, source_description, comment);
	}

	protected void likeExFeed(String auth_token, String source_uri,
			String source_title, String source_image,
			String source_description) {
		
		Common.displayProgressDialog(getActivity(), true);
		
		serLikeFeed = new Service(this);
		serLikeFeed.likeExFeed(auth_token, source_uri, source_title, source_image, source_description);
	}

	/**
	 * Needs feed_id from an earlier feed reply; the dialog is dismissed in onCompleted.
	 */
	private void unlikeFeed(String auth_token, String feed_id) {

		Common.displayProgressDialog(getActivity(), true);
		
		serUnlikeFeed = new Service(this);
		serUnlikeFeed.unlikeFeed(auth_token, feed_id);
	}

	private void getEventDetail(String event_id) {
		_service_getEventDetail = new Service(this);
		_service_getEventDetail.getEventDetail(event_id);
	}
	
	/**
	 * Stops location updates and every pending request, then drops the bitmaps. imgView is still
	 * null when no detail has arrived, and the catch absorbs that after the earlier steps are
	 * done.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
			}
			if (_service_getEventDetail != null) {
				_service_getEventDetail.stop();
			}
			if (serExfeed != null) {
				serExfeed.stop();
			}
			if (serLikeFeed != null) {
				serLikeFeed.stop();
			}
			if (serCommentFeed != null) {
				serCommentFeed.stop();
			}
			if (serUnlikeFeed != null) {
				serUnlikeFeed.stop();
			}
			_iv_like.setImageBitmap(null);
			_iv_share.setImageBitmap(null);
			imgView.setImageBitmap(null);

		} catch (Exception ex) {
		}
	}
	
	/**
	 * Serves the fragment's two prebuilt page views instead of creating new ones, so page state
	 * such as the filled text and loaded map survives swiping between them.
	 */
	public class SwipeyCourseDetailPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the two titles.
			return CONTENT[position % CONTENT.length];
		}
		
		@Override
		public Object instantiateItem(View collection, int position) {
			View pageView;
			if(position == 0) {
				((ViewPager) collection).addView(detailPageView);
				pageView = detailPageView;
			}
			else {
				((ViewPager) collection).addView(directionsPageView);
				pageView = directionsPageView;
			}
			
			return pageView;
		}
		
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}
		
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are matched by identity, since each key is the page view itself.
			return view == ((View) object);
		}

		/**
		 * Returning null means the pager keeps no adapter state across recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
		
	}
	
}
