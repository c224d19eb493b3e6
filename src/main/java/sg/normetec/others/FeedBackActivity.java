/*
 * Shows a web feedback form in a fragment. It sets the app header and search button for the
 * feedback screen, both when the view is created and whenever the hidden fragment is shown again.
 * The form page loads with JavaScript enabled. On every resource load, the client runs a script
 * that preselects the Android option. A load error shows a toast with the error description.
 */
package sg.normetec.others;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import sg.normetec.FragmentLocation;
import sg.normetec.R;
import sg.normetec.SlidingMain;

@SuppressLint("SetJavaScriptEnabled")
public class FeedBackActivity extends Fragment {
	private View v;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only showing the fragment updates the shared header; hiding it changes nothing.
		if (hidden) return;
		SlidingMain.currentFragment = FragmentLocation.Feedback;
		SlidingMain.main.text_header.setText("Feedback");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SlidingMain.currentFragment = FragmentLocation.Feedback;
		SlidingMain.main.text_header.setText("Feedback");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
		// With a null parent, the layout root's XML layout parameters are not applied.
		v = inflater.inflate(R.layout.feedback_layout, null);
		getActivity().getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		String loadUrl = "https://api3.app-backend.example/feedback/";
		WebView browser = (WebView) v.findViewById(R.id.feedback_layout_contents_html);
		// With a wide viewport and overview mode together, the page is laid out at its declared
		// width and zoomed out to fit.
		browser.getSettings().setLoadWithOverviewMode(true);
		browser.getSettings().setUseWideViewPort(true);
		browser.getSettings().setDefaultTextEncodingName("UTF-8");
		browser.getSettings().setJavaScriptEnabled(true);
	    browser.setWebViewClient(new WebViewClient()
	    {
                // preselect the Android option in the feedback form
                @Override
                public void onLoadResource(WebView view, String url)
                {
                    // Runs once per loaded resource, so the selection is repeated many times per
                    // page. It depends on the page's $ function, so runs before that function
                    // exists have no effect.
                    view.loadUrl("javascript:$(\"select[name='suggestion'] option[value='NormeTec Android']\").attr('selected', true);");
                }
                
                @Override
                public void onPageFinished(WebView view,String url){
                	
                }
                
                @Override
                public void onReceivedError(WebView view,int errorCode,String description,String failingUrl){
                   // Shows the WebView's own error description after the fixed message.
                   Toast.makeText(getActivity(), "Oh no! No Internet Connection. " + description, Toast.LENGTH_SHORT).show();
                }
            });
	    // Any exception from starting the load is printed, and the view is still returned.
	    try{
	        browser.loadUrl(loadUrl);
	    }catch(Exception e) {
	    	e.printStackTrace();
	    }
		return v;
	}
}
