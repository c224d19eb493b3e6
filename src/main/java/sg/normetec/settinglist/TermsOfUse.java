/*
 * Displays a static terms-of-use layout and keeps the host header in step. When created, and
 * whenever it is shown again after being hidden, it records itself as the current fragment, sets
 * the title and shows the search button.
 */
package sg.normetec.settinglist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import sg.normetec.FragmentLocation;
import sg.normetec.R;
import sg.normetec.SlidingMain;

public class TermsOfUse extends Fragment{
	
	View rootView;

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Hiding does nothing beyond the superclass call.
		if (hidden) return;
		SlidingMain.currentFragment = FragmentLocation.TermsOfUse;
		SlidingMain.main.text_header.setText("Terms of Use");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
	}
	
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	 {
		 SlidingMain.currentFragment = FragmentLocation.TermsOfUse;
		 SlidingMain.main.text_header.setText("Terms of Use");
	     SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
	     
	     
	     rootView = inflater.inflate(R.layout.settings_termsofuse, null);
	     
	     // Applies to the whole activity window, not just this fragment.
	     getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	      
		return rootView;
	}

}
