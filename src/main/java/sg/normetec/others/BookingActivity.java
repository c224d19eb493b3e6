/*
 * Shows a booking web page inside a fragment. The page address is built from the class id and ccid
 * given to the constructor. It is loaded into a WebView with JavaScript enabled, and the client
 * keeps every link inside the WebView. It cancels pages whose SSL certificate check fails, and
 * ignores other load errors. onResume only logs the same address.
 */
package sg.normetec.others;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sg.normetec.FragmentLocation;
import sg.normetec.R;
import sg.normetec.SlidingMain;

@SuppressLint("SetJavaScriptEnabled")
public class BookingActivity extends Fragment {
	private WebView webview;
	private View v;
	String classId = "";
	String ccid ="";

	/**
	 * Both values go into the booking URL query exactly as given.
	 */
	public BookingActivity(String class_id, String ccId) {
		classId = class_id;

		ccid = ccId;
	}
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SlidingMain.currentFragment = FragmentLocation.Booking;
		SlidingMain.main.text_header.setText("Booking");
		v = inflater.inflate(R.layout.booking_layout, container, false);
		
		// Keeps the soft keyboard hidden when the screen opens.
		getActivity().getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		 
		webview = (WebView) v.findViewById(R.id.booking_layout_contents_html);

		WebSettings websettings = webview.getSettings();

		webview.loadUrl(generateUrl(classId, ccid));
		websettings.setJavaScriptEnabled(true);
		websettings.setJavaScriptCanOpenWindowsAutomatically(false);
		websettings.setPluginState(WebSettings.PluginState.ON);
		
		
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			websettings.setPluginState(WebSettings.PluginState.ON);
		}
		websettings.setBuiltInZoomControls(false);
		websettings.setSupportZoom(true);
		websettings.setNeedInitialFocus(false);
		// Overview mode zooms out so the page's full width fits the screen on first load.
		websettings.setLoadWithOverviewMode(true);
		websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		// show images
		websettings.setLoadsImagesAutomatically(true);

		websettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.setWebViewClient(new Callback());
		
		
		return v;
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		 Log.e("BOOKING","https://one.pa.gov.sg/CRMSPortal/MobileServlet?taskid=ACM01&classid="+classId+"&ccid="+ccid+"&apptype=android");
	}

	/**
	 * Puts the two ids into the query as given, followed by a fixed app-type parameter.
	 */
	private String generateUrl(String classId, String ccid) {
		String url = "https://one.pa.gov.sg/CRMSPortal/MobileServlet?taskid=ACM01&classid="+classId+"&ccid="+ccid+"&apptype=android";
		return url;
	}
	
	private class Callback extends WebViewClient { 
	      @Override 
	      public void onPageStarted(WebView view, String url, Bitmap favicon) {
	          super.onPageStarted(view, url, favicon);
	      }
	       
	      @Override 
	      public void onPageFinished(WebView view, String url) {
	          super.onPageFinished(view, url);
	      }
	       
	      /**
	       * Loads every link in this same WebView; returning true tells the WebView the navigation
	       * has been handled here.
	       */
	      @Override 
	      public boolean shouldOverrideUrlLoading(WebView view, String url) {
	          view.loadUrl(url);
	          return true;
	      }
	      
	      /**
	       * Load errors are ignored, so a failed page shows no message.
	       */
	      @Override
	    public void onReceivedError(WebView view, int errorCode,
	    		String description, String failingUrl) {
	    }
	      
	      @Override
	      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	          handler.cancel(); // Refuse pages with invalid SSL certificates
	      }
	
	  }
}
