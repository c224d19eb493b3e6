/*
 * Shows a payment page in a WebView for the URL given to the constructor and closes itself once
 * navigation reaches a completion or cancellation URL. onCreateView configures the WebView
 * (JavaScript on, zoom without built-in controls, overview mode) before loading the URL, and the
 * Callback client intercepts every navigation. The header search button is hidden on resume and
 * shown again on destroy, while the shared current-fragment marker and "Deals" title are set on
 * creation and whenever the fragment is shown again.
 */
package sg.normetec.treatanddeals;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import sg.normetec.ClickListener;
import sg.normetec.FragmentLocation;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.imageloader.ImageDownloader;

public class DealsPayment extends Fragment implements ClickListener {

	private View rootView;

	ImageDownloader imageLoader;

	boolean isBuySelected = false;
	
	WebView webview;
	
	String url;

	/**
	 * The URL comes through this constructor rather than fragment arguments, so it lives only in
	 * this field.
	 */
	public DealsPayment(String url){
		this.url = url;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
		// Only the transition to visible restores the shared header state.
		if (hidden) return;

		SlidingMain.currentFragment = FragmentLocation.TreatsNDealsPayment;
		SlidingMain.main.text_header.setText("Deals");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SlidingMain.currentFragment = FragmentLocation.TreatsNDealsPayment;
		SlidingMain.main.text_header.setText("Deals");

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.deals_payment, container, false);
		
		imageLoader = new ImageDownloader(getActivity());
		
		webview = (WebView)rootView.findViewById(R.id.webView1);
		
		// Settings and the client are applied before loadUrl so the first page already loads with
		// them.
		configureWebview();
		webview.loadUrl(url);
		
		return rootView;
	}

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		
			
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		SlidingMain.main.findViewById(R.id.new_header_main_search_btn).setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Shows the search button again whatever the login state.
		SlidingMain.main.findViewById(R.id.new_header_main_search_btn).setVisibility(View.VISIBLE);

	}


	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebview() {
		WebSettings websettings = webview.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setJavaScriptCanOpenWindowsAutomatically(false);
		websettings.setPluginState(WebSettings.PluginState.ON);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			websettings.setPluginState(WebSettings.PluginState.ON);
		}

		websettings.setBuiltInZoomControls(false);
		websettings.setSupportZoom(true);
		websettings.setNeedInitialFocus(false);
		websettings.setLoadWithOverviewMode(true);
		websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		websettings.setLoadsImagesAutomatically(true);
		websettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.setWebViewClient(new Callback());
	}


	/**
	 * Decides for each navigation whether the payment screen stays open.
	 */
	private class Callback extends WebViewClient{
		
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            

        }
        /**
         * Every branch returns true, so the WebView never follows a link on its own: completion or
         * cancellation prefixes show a toast and close this fragment, anything else is loaded
         * explicitly. Prefix matching lets query strings after the path still match.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Payment result pages close this screen, anything else loads in place
				if(url.startsWith("http://payments.example/transactions/complete")){
					
					Toast.makeText(getActivity(), "The payment is successful.", Toast.LENGTH_LONG).show();
					SlidingMain.main.finishFragment();
				}else if(url.startsWith("http://payments.example/transactions/cancel")){
					
					Toast.makeText(getActivity(), "The payment has been cancelled.", Toast.LENGTH_LONG).show();
					SlidingMain.main.finishFragment();
				}
				else{
					view.loadUrl(url);                                                  
					return true;
				}
				return true;
        }
        /**
         * Load errors are ignored; nothing is shown to the user.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

	}
	
}
