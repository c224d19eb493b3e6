/*
 * Shows an event's details and directions to it as two swipeable pages. onCreateView builds both
 * page views once and wires a ViewPager and a tab indicator to them. It loads a bundled HTML map
 * page into a WebView whose script reports the route back through NearbyJavaScriptHandlerEvent,
 * and it starts a service request for the event. onCompleted fills the Details page and
 * onFinishJavaScript fills the Direction page, both by posting their view updates to the UI
 * thread. onDestroyView stops the pending request.
 */
package sg.normetec.nearby;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.EventDetailResult;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.others.EventEnquiryActivity;

public class SwipeyNearbyEventDetails extends Fragment implements ServiceListener{

	/**
	 * Tab titles for the two pages, indexed by page position.
	 */
	private static final String[] CONTENT = new String[] { "Details", "Direction" };
	public View v;
	ViewPager pager;
	TabPageIndicator indicator;
	FragmentPagerAdapter adapter;

	
	View detailsView;
	View directionsView;
	
	private MainApplication _mainApp;
	
	private WebView	webview_map = null;
	private WebSettings websetting = null;	
	
	/**
	 * Start and destination coordinates are kept as strings and spliced verbatim into the
	 * getDirections script call once the map page has loaded.
	 */
	private String _from_lat = "";
	private String _from_lng = "";
	private String _to_lat = "";
	private String _to_lng = "";
	
	
	/**
	 * Takes the event id to fetch and the two coordinate pairs for the route; nothing is loaded
	 * until onCreateView runs.
	 */
	public SwipeyNearbyEventDetails(String event_id, String my_lat, String my_lng, String to_lat, String to_lng){
		this.event_id = event_id;
		_from_lat = my_lat;
		_from_lng = my_lng;
		_to_lat = to_lat;
		_to_lng = to_lng;
	}
	
	private String event_id;
	private ImageDownloader imageDownloader;

	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Update fragment location
		SlidingMain.currentFragment =  FragmentLocation.NearbyEventDetails;
		
		// SlidingMain.main must already be set, since the header text lives on that shared
		// activity.
		SlidingMain.main.text_header.setText("Nearby");
		
		getActivity().setTheme(R.style.StyledIndicators);
		v = inflater.inflate(R.layout.swipey_nearby_food_details, container, false);

		SwipeyCourseDetailPageAdapter adapter = new SwipeyCourseDetailPageAdapter();
		pager = (ViewPager) v.findViewById(R.id.nearby_food_details_viewpager);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) v.findViewById(R.id.nearby_food_details_indicator);
		indicator.setViewPager(pager);

		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			// On the Details page the sliding menu can be dragged from anywhere; on the Direction
			// page and any other position only edge drags open it, which leaves other drags to the
			// page content. The indicator is kept in step with the selected page.
			public void onPageSelected(int position) {
				// Touch mode 1 = full screen, 0 = margin
				switch (position) {
				case 0:
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					indicator.setCurrentItem(0);
					break;
					
				case 1:
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					indicator.setCurrentItem(1);
					
					break;

				default:
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					indicator.setCurrentItem(1);
					break;
				}

			}
		});
		
		
		_mainApp = MainApplication.getInstance();
		imageDownloader = new ImageDownloader(this.getActivity());

		// Both page views are inflated once here and handed out by the pager adapter, so they must
		// exist before the pager first instantiates its pages.
		detailsView = getActivity().getLayoutInflater().inflate(R.layout.swipey_nearby_event_details_details, null);
		directionsView = getActivity().getLayoutInflater().inflate(R.layout.swipey_nearby_food_details_directions, null);
		
		webview_map = (WebView)directionsView.findViewById(R.id.nearby_get_direction_layout_map_webview);
		// Script in the loaded page can call Android.setResults, which ends in onFinishJavaScript
		// on this fragment.
		webview_map.addJavascriptInterface(new NearbyJavaScriptHandlerEvent(this), "Android");
		
		websetting = webview_map.getSettings();
		websetting.setJavaScriptEnabled(true);
		websetting.setBuiltInZoomControls(false);
		webview_map.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Common.loadAssetOrOpenOutside decides how a link is handled; its boolean tells
				// the WebView whether it should skip loading the URL itself.
				return Common.loadAssetOrOpenOutside(getActivity(), view, url);
			}
			
			// Runs after each completed page load and asks the page script for directions from the
			// stored start to the destination, with the fixed last argument pt; the result comes
			// back through the Android bridge.
			@Override
			public void onPageFinished(WebView view, String url)
			{
				//GetDirection 
				webview_map.loadUrl("javascript:getDirections(\"" + _from_lat + "\", \"" + _from_lng + "\", \"" + _to_lat + "\",\"" + 
						_to_lng + "\",\"" + "pt" + "\")");
				
			}
		});
		// The page is loaded only after the client is set, so onPageFinished sees this first load.
		webview_map.loadUrl("file:///android_asset/html/GetDirection.html");
		
		getEventDetail(event_id);

		
		return v;
	}

	/**
	 * Opens the enquiry screen with the outlet name, the event name, the kind Event, an empty
	 * string and the ccid; it relies on detailResult having been set by a successful onCompleted.
	 */
	public void onClicked(View v){
		switch (v.getId()) {
		  case R.id.n_event_detail_layout_enquiry_button:

				
				SlidingMain.main.switchContentDetails(
					new EventEnquiryActivity(
							detailResult._event.outlet_name, 
							detailResult._event.name, "Event",
							"", detailResult._event.ccid )
					);				
				
			break;
		}
	}

	/**
	 * Serves the two prebuilt views as fixed pages: page 0 is Details and every other index is
	 * Direction.
	 */
	public class SwipeyCourseDetailPageAdapter extends PagerAdapter
	{

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public Object instantiateItem(View view, int page) {

			if (page == 0) {
				((ViewPager) view).addView(detailsView);
			
				return detailsView;
			} else {
				((ViewPager) view).addView(directionsView);
				
				return directionsView;
			}

		}

		/**
		 * Removing only detaches the view; the field keeps it, and it is added again when the page
		 * is instantiated again.
		 */
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}


		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself, so identity decides the match.
			return view == ((View) object);
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
	/**
	 * Called through the WebView's script bridge, which does not run on the UI thread, so the text
	 * updates are posted there.
	 */
	public void onFinishJavaScript( String from, String to, String duration, String sum )
	{
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				
				TextView fromText = (TextView)directionsView.findViewById(R.id.nearby_get_direction_layout_from_text);
				fromText.setText( from );
				
				TextView toText = (TextView)directionsView.findViewById(R.id.nearby_get_direction_layout_to_text);
				toText.setText( to );
				
				TextView timeText = (TextView)directionsView.findViewById(R.id.nearby_get_direction_layout_time_text);
				timeText.setText( duration );
				
				// The fare is what remains of the summary after the duration is removed, with its
				// first and last characters stripped. For example, sum "25 min (1.20)" with
				// duration "25 min" leaves "(1.20)" and then "1.20"; anything shorter than two
				// characters gives an empty fare.
				String fare = sum.replace(duration, "").trim();
				fare = fare.length() < 2 ? "" : fare.substring(1, fare.length() -1 );		
				TextView fareText = (TextView)directionsView.findViewById(R.id.nearby_get_direction_layout_fare_text);
				fareText.setText( fare );
			}
		});
	}
	
	
	private Service _service_getEventDetail;
	
	/**
	 * The service reports back to onCompleted on this fragment; keeping it in a field lets
	 * onDestroyView stop it.
	 */
	private void getEventDetail(String event_id){
		_service_getEventDetail = new Service(this);
		_service_getEventDetail.getEventDetail(event_id);			
		
	}

	private EventDetailResult detailResult;
	@Override
	public void onCompleted(Service service, final ServiceResponse result) {
		// A null response is treated as a connection failure.
		if (result == null) {
			
			_mainApp.showError(this.getActivity(), this.getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
		} else {
			// Responses for other actions are ignored.
			if (result.getAction() == ServiceAction.ActionGetEventDetail) {
				detailResult = (EventDetailResult) result.getData();

				// A null payload gets the same connection message, while a payload with a false
				// status shows the server's own message under the title Error.
				if ( detailResult == null ){

					_mainApp.showError(this.getActivity(), this.getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
					
				}else if (detailResult._status) {
					
					
					// The view updates are posted to the UI thread because this callback is not
					// assumed to run on it.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
				
							
							TextView titleText = (TextView)detailsView.findViewById(R.id.n_event_detail_layout_title_text);
							titleText.setText(detailResult._event.name);
							
							TextView outletText = (TextView)detailsView.findViewById(R.id.n_event_detail_layout_outlet_text);
							outletText.setText(detailResult._event.outlet_name);
							
							TextView descriptionText = (TextView)detailsView.findViewById(R.id.n_event_detail_layout_description_text);
							descriptionText.setText(detailResult._event.description);
							
							
							TextView dateText = (TextView)detailsView.findViewById(R.id.n_event_detail_layout_from_to_date_text);
							dateText.setText(detailResult._event.date_from + " - " + detailResult._event.date_to);
							
							TextView timeText = (TextView)detailsView.findViewById(R.id.n_event_detail_layout_from_to_time_text);
							timeText.setText(detailResult._event.time_from + " - " + detailResult._event.time_to );
							TextView venueText = (TextView)detailsView.findViewById(R.id.n_event_detail_layout_venue_text);
							venueText.setText( detailResult._event.external_venue);
							
						
							ImageView imgView = (ImageView)detailsView.findViewById(R.id.n_event_detail_layout_event_image);
	
							// Get photo
							String imgUrl = detailResult._event.image;
							
							// Any URL other than the empty string or the literal null is passed to
							// the downloader, with the loading drawable shown in the meantime.
							if ( imgUrl.equals("null") || imgUrl.equals("") )
							{
								imgView.setImageResource(R.drawable.default_event);
							}else{
							    imageDownloader.download(true, imgUrl, R.drawable.loading, imgView);
							}
						}
					});
					
					
				}else{
					_mainApp.showError(this.getActivity(), this.getActivity(), detailResult._message, "Error");
				}
			}
		}
	}	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Stops the event request if one was started.
		if ( _service_getEventDetail != null )
			_service_getEventDetail.stop();
	}
}
