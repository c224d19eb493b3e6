/*
 * Shows a web enquiry form for one item, with the outlet, item, type, email and ccid passed as
 * query parameters. The values are written out in onSaveInstanceState and read back in
 * onCreateView. This lets a fragment recreated through the no-argument constructor rebuild the
 * same address. The page is loaded in onResume only while the WebView has no URL. A progress
 * overlay blocks touches until onPageFinished hides it.
 */
package sg.normetec.others;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sg.normetec.FragmentLocation;
import sg.normetec.R;
import sg.normetec.SlidingMain;

public class EventEnquiryActivity extends Fragment{
	private View v;
	private WebView _webview_contents;
	private View progress;
	
	String cc ="";
	String item = "";
	String type ="";
	String ccemail ="";
	String ccid ="";
	
	/**
	 * The platform uses this constructor when it recreates the fragment; the saved state then
	 * supplies the values.
	 */
	public EventEnquiryActivity(){
	}
	
	/**
	 * cc and ccid stay empty strings here, so they are sent as empty parameters.
	 */
	public EventEnquiryActivity(String item,String type, String ccemail){
		this.item = item;
		this.type = type;
		this.ccemail = ccemail;
		
	}
	
	public EventEnquiryActivity(String outlet_name,String item,String type, String ccemail, String ccid){
		this.cc = outlet_name;
		this.item = item;
		this.type = type;
		this.ccemail = ccemail;
		this.ccid = ccid;
		
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restored values replace any constructor values; a missing key becomes an empty string.
		if (savedInstanceState != null) {
			cc = savedInstanceState.getString("cc", "");
			item = savedInstanceState.getString("item", "");
			type = savedInstanceState.getString("type", "");
			ccemail = savedInstanceState.getString("ccemail", "");
			ccid = savedInstanceState.getString("ccid", "");
		}
		SlidingMain.currentFragment = FragmentLocation.NearbyEventDetails;
		SlidingMain.main.text_header.setText("Enquiry");
		v = inflater.inflate(R.layout.enquiry_layout, container, false);
		
		_webview_contents = (WebView)v.findViewById(R.id.enquiry_layout_contents_html);
		progress = v.findViewById(R.id.enquiry_layout_progress);
		
		
		_webview_contents.getSettings().setJavaScriptEnabled(true);
		
		_webview_contents.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the overlay after any page finishes, including later navigations in the
				// same view.
				progress.setVisibility(View.GONE);
			}
		});
		
		// swallow touches while the progress overlay is shown
		progress.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cc", cc);
		outState.putString("item", item);
		outState.putString("type", type);
		outState.putString("ccemail", ccemail);
		outState.putString("ccid", ccid);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A null URL means nothing has loaded yet, so coming back to this fragment does not reload
		// the form.
		if (_webview_contents.getUrl() == null) {
			progress.setVisibility(View.VISIBLE);
			_webview_contents.loadUrl(generateUrl(cc, item,type,ccemail, ccid));
		}
	}
	
	/**
	 * Uri.encode percent-encodes each value, so "A & B" is sent as "A%20%26%20B".
	 */
	private String generateUrl(String cc, String item,String type, String ccemail, String ccid) {
		String url = "https://api3.app-backend.example/enquiry/?cc="
		+ Uri.encode(cc) + "&item=" + Uri.encode(item) + "&type="+Uri.encode(type)+"&ccemail="+Uri.encode(ccemail)+"&ccid="+Uri.encode(ccid);
		return url;
	}
}
