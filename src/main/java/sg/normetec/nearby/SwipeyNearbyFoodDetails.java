/*
 * Shows one nearby food outlet in a two-page swipe view: a details page filled from the values
 * passed to the constructor, and a directions page that draws a route in a local HTML map.
 * onCreateView inflates both pages, connects the pager, tab indicator and sliding-menu touch mode,
 * starts loading the map page, and sends a food-info request whose reply arrives in onCompleted.
 * When the map page finishes loading, it calls a script function with the stored coordinates.
 * onFinishJavaScript fills the route fields, moving onto the UI thread first. The page views v0
 * and v1 are fields shared by the adapter, the service callback and onFinishJavaScript.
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
import sg.normetec.data.FoodInfoResult;

public class SwipeyNearbyFoodDetails extends Fragment implements ServiceListener {
	
	private MainApplication _mainApp;
	private Service _serviceGetFoodItem;
    public View v;
    
    /**
     * Sent with the first request and sent again whenever a reply comes back with null data.
     */
    private String food_id = "";
    
    private WebView webview_map = null;
    private String _from_lat = "";
    private String _from_lng = "";
    private String _to_lat = "";
    private String _to_lng = "";
    
    /**
     * Inflated once in each onCreateView; the adapter hands out these same instances instead of
     * inflating its own pages.
     */
    View v0;
    View v1;
    
    private TextView 	tv_title;
	private TextView 	tv_address;
	private TextView 	tv_telno;
	private TextView 	tv_fax;
	private TextView 	tv_cuisine;
	private TextView 	tv_description;
	
	/**
	 * The details page shows these constructor values. Only the description can come from the
	 * service reply instead.
	 */
	private String title_str;
	private String address_str;
	private String tel_no_str;
	private String fax_str;
	private String cuisine_str;
	private String description_str;
	
	
	/**
	 * Fixed two-page adapter: position 0 gets v0 and every other position gets v1.
	 */
	public class SwipeyCourseDetailPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
		  // The modulo keeps any position within the two titles, so position 3 would show the
		  // second title.
		  return CONTENT[position % CONTENT.length];
		}

		@Override
		public Object instantiateItem(View view, int position) {
			View v;
			if(position == 0){
				((ViewPager) view).addView(v0);
				v = v0;
			}else{
				((ViewPager) view).addView(v1);
				v = v1;
			}

			return v;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
		  // Identity check works because instantiateItem returns the page view itself as its key.
		  return view == (View) object;
		}

		@Override
		public Parcelable saveState() {
		  // No pager state is saved, so both pages are rebuilt from the fields each time.
		  return null;
		}
	}
	FragmentPagerAdapter adapter;
	ViewPager pager;
	TabPageIndicator indicator;
	private static final String[] CONTENT = new String[] { "Details", "Direction" };
	
	public SwipeyNearbyFoodDetails(String id, String company_name, String address, String tel, String fax, String food_cuisine, String description, String my_lat, String my_lng, String to_lat, String to_lng){
		food_id = id;
		title_str = company_name;
		address_str = address;
		tel_no_str = tel;
		fax_str = fax;
		cuisine_str = food_cuisine;
		description_str = description;
		_from_lat = my_lat;
		_from_lng = my_lng;
		_to_lat = to_lat;
		_to_lng = to_lng;
	}
	
	@Override
	@SuppressLint("SetJavaScriptEnabled") 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Records the current screen in shared static state that the rest of the app reads.
    	SlidingMain.currentFragment = FragmentLocation.NearbyFoodDetails;
    	
    	SlidingMain.main.text_header.setText("Nearby");
		
		getActivity().setTheme(R.style.StyledIndicators);
        v = inflater.inflate(R.layout.swipey_nearby_food_details, container, false);  
        SwipeyCourseDetailPageAdapter adapter = new SwipeyCourseDetailPageAdapter();
        
        pager = (ViewPager)v.findViewById(R.id.nearby_food_details_viewpager);
        pager.setAdapter(adapter);
        indicator = (TabPageIndicator)v.findViewById(R.id.nearby_food_details_indicator);
        indicator.setViewPager(pager);
        // Switches the sliding menu's touch area per page and keeps the tab indicator on the same
        // page.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					// full-screen touch mode on the first page
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					indicator.setCurrentItem(0);
					break;
				default:
					// margin touch mode so the map can be dragged
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					indicator.setCurrentItem(1);
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
        
        _mainApp = MainApplication.getInstance();
        
        v0 = getActivity().getLayoutInflater().inflate(R.layout.swipey_nearby_food_details_details, null);
        tv_title 		= (TextView)v0.findViewById(R.id.s_nearby_food_detail_name);
		tv_address 		= (TextView)v0.findViewById(R.id.s_nearby_food_detail_address);
		tv_telno 		= (TextView)v0.findViewById(R.id.s_nearby_food_detail_telno);
		tv_fax 			= (TextView)v0.findViewById(R.id.s_nearby_food_detail_fax);
		tv_cuisine 		= (TextView)v0.findViewById(R.id.s_nearby_food_detail_cuisine);
		tv_description 	= (TextView)v0.findViewById(R.id.s_nearby_food_detail_description);
        
        v1 = getActivity().getLayoutInflater().inflate(R.layout.swipey_nearby_food_details_directions, null);
        webview_map = (WebView)v1.findViewById(R.id.nearby_get_direction_layout_map_webview);
	    // Exposes the handler to the page's scripts under the name "Android"; it is given this
	    // fragment so it can call back into it.
	    webview_map.addJavascriptInterface(new NearbyJavaScriptHandler(this), "Android");
	    WebSettings websetting = webview_map.getSettings();
	    websetting.setJavaScriptEnabled(true);
	    websetting.setBuiltInZoomControls(false);
	    webview_map.setWebViewClient(new WebViewClient(){
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The helper's return value decides whether the WebView loads the URL itself.
				return Common.loadAssetOrOpenOutside(getActivity(), view, url);
			}
	    	
	    	@Override
			public void onPageFinished(WebView view, String url) {
	    		// Runs only after the asset page has loaded, so getDirections exists by then. Each
	    		// coordinate is passed as a quoted string, with a fixed fifth argument. It runs
	    		// again if another page finishes loading in this view.
	    		webview_map.loadUrl("javascript:getDirections(\"" + _from_lat + "\", \"" + _from_lng + "\", \"" + _to_lat + "\",\"" + _to_lng + "\",\"pt\")");
			};
	    });
		webview_map.loadUrl("file:///android_asset/html/GetDirection.html");
        
        // Sends the request; the reply arrives in onCompleted.
        requestFoodInfo(food_id);
        
        return v;
    }
	
	public void onFinishJavaScript(final String from, final String to, final String duration, final String sum){
		getActivity().runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			TextView tx = (TextView)v1.findViewById(R.id.nearby_get_direction_layout_from_text);
    			tx.setText(from);
    			
    			tx = (TextView)v1.findViewById(R.id.nearby_get_direction_layout_to_text);
    			tx.setText(to);
    			
    			tx = (TextView)v1.findViewById(R.id.nearby_get_direction_layout_time_text);
    			tx.setText(duration);
    			
    			// Removes the duration from the summary, then drops the first and last characters.
    			// For example, sum "12 mins ($1.50)" with duration "12 mins" leaves "($1.50)",
    			// which becomes "$1.50". A remainder shorter than two characters gives an empty
    			// fare.
    			String fare = sum.replace(duration, "").trim();
    			fare = fare.length() < 2 ? "" : fare.substring(1, fare.length() - 1);
    			
    			tx = (TextView)v1.findViewById(R.id.nearby_get_direction_layout_fare_text);
    			tx.setText(fare);
			}
		});
		
	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		// A null result means the service call failed, so the user gets a connection error.
		if (result == null) {
			// An error occured
			_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.",
					null);

		} else if (result.getAction() == ServiceAction.ActionGetFoodInfo) {

			FoodInfoResult foodInfoResult = (FoodInfoResult) result.getData();
			// Null data sends the same request again, once for each such reply.
			if (foodInfoResult == null) {
				requestFoodInfo(food_id);
				
			} else {
				// A false status leaves every text field empty.
				if(foodInfoResult._status){
					
					tv_title.setText(title_str);
					tv_address.setText(address_str);
					tv_telno.setText(tel_no_str);
					tv_fax.setText(fax_str);
					tv_cuisine.setText(cuisine_str);
					// A non-empty constructor description wins; otherwise the description from the
					// service reply is shown.
					if(description_str.length() != 0)
						tv_description.setText(description_str);
					else
						tv_description.setText(foodInfoResult.foodInfo.description);
				}
			}
		}
	}

	private void requestFoodInfo(String foodId) {
		// Each call replaces the field, so onDestroyView stops only the most recent request.
		_serviceGetFoodItem = new Service(this);
		_serviceGetFoodItem.getFoodInfo(foodId);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Stops the latest request when the view is torn down.
		if (_serviceGetFoodItem != null) {
			_serviceGetFoodItem.stop();
		}
	}
}
