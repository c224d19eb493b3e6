/*
 * Shows a route between two points in a WebView running a bundled HTML page, then copies the route
 * summary into text views. onResume loads the page, and onPageFinished calls the page's
 * getDirections function with the stored coordinates and "pt". The page answers through a
 * JavaScript bridge whose setResults reaches onFinishJavaScript, which fills the from, to, time
 * and fare fields.
 */
package sg.normetec.nearby;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.R;
import sg.normetec.SlidingMain;

public class NearbyGetDirectionActivity extends Fragment {

	private WebView webview_map = null;
	private String _from_lat = "";
	private String _from_lng = "";
	private String _to_lat = "";
	private String _to_lng = "";
	private String _to_address = "";
	
	public View v;
	
	/**
	 * Coordinates are kept as text because they are spliced straight into a JavaScript call.
	 */
	public NearbyGetDirectionActivity(String from_lat, String from_lng, 
			String to_lat, String to_lng) {
		
		_from_lat = from_lat;
		_from_lng = from_lng;
		_to_lat = to_lat;
		_to_lng = to_lng;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		System.out.println("SwipeyCourseMainActivity.onCreateView()");

		// Marks this screen as current and sets the shared header before the layout is inflated.
		SlidingMain.currentFragment = FragmentLocation.NearbyGetDirection;
		SlidingMain.main.text_header.setText("Nearby");

		v = inflater.inflate(R.layout.nearby_get_direction_layout, container, false);

		webview_map = (WebView)v.findViewById(R.id.nearby_get_direction_layout_map_webview);
		// The page reports its route through Android.setResults, as to the nearby detail screens.
		webview_map.addJavascriptInterface(new Object() {
			public void setResults(String from, String to, String duration, String sum) {
				onFinishJavaScript(from, to, duration, sum);
			}
		}, "Android");
		WebSettings websetting = webview_map.getSettings();
		// JavaScript must be on, or neither getDirections nor the bridge callback can run.
		websetting.setJavaScriptEnabled(true);
		websetting.setBuiltInZoomControls(false);
		
		// Bundled pages load inside this WebView; other links open in another app, away from the
		// page's bridge.
		webview_map.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return Common.loadAssetOrOpenOutside(getActivity(), view, url);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished page load, so each load, including the one in each
				// onResume, asks for the route again; the values are wrapped in double quotes as
				// JavaScript strings.
				webview_map.loadUrl("javascript:getDirections(\""+_from_lat+"\", \""+_from_lng+ "\", \""
						+_to_lat+ "\",\""+_to_lng+"\",\"" + "pt" + "\")");
			}
		});   
		
		return v;
	}
	
	@Override
	public void onResume() { 
	    super.onResume();
		
	    // Reloading on every resume refreshes the route whenever the fragment comes back on
	    // screen.
	    webview_map.loadUrl("file:///android_asset/html/GetDirection.html"); 
		
	}
	
	public void onFinishJavaScript(final String from, final String to, final String duration, final String sum){
		// Bridge methods are called off the UI thread, so the views are updated through
		// runOnUiThread; v is the layout inflated in onCreateView.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				TextView tx = (TextView) v.findViewById(R.id.nearby_get_direction_layout_from_text);
				tx.setText(from );
				TextView tx1 = (TextView) v.findViewById(R.id.nearby_get_direction_layout_to_text);
				tx1.setText(to);
				TextView tx2 = (TextView) v.findViewById(R.id.nearby_get_direction_layout_time_text);
				tx2.setText(duration);
				
				// Expects sum to hold duration followed by a fare wrapped in one character on each
				// side. For example, "25 mins (1.50)" without "25 mins" gives "1.50"; a sum with no
				// fare after the duration gives none.
				String fare = sum.replace(duration, "").trim();
				fare = fare.length() < 2 ? "" : fare.substring(1, fare.length()-1);
				TextView tx3 = (TextView) v.findViewById(R.id.nearby_get_direction_layout_fare_text);
				tx3.setText(fare);
			}
		});
		
	}
}
