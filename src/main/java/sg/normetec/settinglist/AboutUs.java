/*
 * Shows the About screen as a fragment inside the sliding main activity. Whenever the screen is
 * created or shown again, it updates that activity's shared header text, search button and
 * current-fragment marker. It also turns two text labels into links that open social-media pages
 * in an external viewer.
 */
package sg.normetec.settinglist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import sg.normetec.FragmentLocation;
import sg.normetec.R;
import sg.normetec.SlidingMain;

public class AboutUs extends Fragment {
	View v;
	private TextView fblink_text;
	private TextView twitterlink_text;
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hidden-state changes fire both when hiding and when showing. Only the showing case
		// updates the shared header, so a fragment being hidden never overwrites the header set by
		// the one replacing it.
		if (hidden) return;
		SlidingMain.currentFragment = FragmentLocation.AboutUs;
		SlidingMain.main.text_header.setText("About");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SlidingMain.currentFragment = FragmentLocation.AboutUs;
		SlidingMain.main.text_header.setText("About");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
		v = inflater.inflate(R.layout.settings_aboutus, null);
		
		this.fblink_text = (TextView) v.findViewById(R.id.aboutus_fb);
		fblink_text.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				String url = "http://www.facebook.com/SampleNeighbourhood";
				// ACTION_VIEW with a web URI lets the system choose an app, such as a browser, to
				// open the page.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				
			}
			
		});
		
		
		this.twitterlink_text = (TextView) v.findViewById(R.id.aboutus_twitter);
		twitterlink_text.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				String url = "http://www.twitter.com/SampleNeighbourhood";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				
			}
			
		});
		
		
		// Keeps the soft keyboard hidden while this screen is shown.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return v;
	}

}
