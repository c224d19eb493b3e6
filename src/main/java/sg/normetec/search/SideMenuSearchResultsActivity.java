/*
 * Runs a search for the text in the shared header search field each time this fragment resumes,
 * and shows the results in five sections by link type. onCreateView finds the section panels.
 * onResume hides all of them and calls search, which shows a progress dialog and starts a new
 * Service with this fragment as listener. onCompleted dismisses the dialog and either shows an
 * error or posts separateResults to the UI thread. separateResults uses one SearchAdapter per
 * section to build the rows. The header views on SlidingMain.main are shared with SearchAdapter,
 * which swaps them back when a result is tapped.
 */
package sg.normetec.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.SearchDetail;
import sg.normetec.data.SearchResult;

public class SideMenuSearchResultsActivity extends Fragment implements ServiceListener {

    private MainApplication mainApp;

    private EditText search_edittext;
    private View rootView;

    /**
     * Kept so that a later search or onDestroyView can call stop on the request still running.
     */
    Service _service_search;

    private String strSearch;

    /**
     * Set on each successful response to the list the response carries.
     */
    private ArrayList<SearchDetail> all_result_list = null;
    private ArrayList<SearchDetail> course_result_list = null;
    private ArrayList<SearchDetail> events_result_list = null;
    private ArrayList<SearchDetail> ig_result_list = null;
    private ArrayList<SearchDetail> facilities_result_list = null;
    private ArrayList<SearchDetail> outlets_result_list = null;
	
    /**
     * Each adapter is used only to produce row views for its section; none is attached to an
     * AdapterView.
     */
    private SearchAdapter courseAdapter;
    private SearchAdapter eventsAdapter;
    private SearchAdapter igAdapter;
    private SearchAdapter facilitiesAdapter;
    private SearchAdapter outletsAdapter;

    private LinearLayout no_results_layout;
    
    private LinearLayout courses_layout;
    private LinearLayout facilities_layout;
    private LinearLayout ig_layout;
    private LinearLayout events_layout;
    private LinearLayout outlets_layout;
    
    /**
     * These are plain LinearLayouts, so each result gets its own inflated child view with no
     * recycling.
     */
    private LinearLayout courses_listview;
    private LinearLayout facilities_listview;
    private LinearLayout ig_listview;
    private LinearLayout events_listview;
    private LinearLayout outlets_listview;
    
	/**
	 * The framework re-creates fragments through a public no-argument constructor.
	 */
	public SideMenuSearchResultsActivity()
	{
	}

	public SideMenuSearchResultsActivity(String search)
	{
		strSearch=search;
	}

    /**
     * The search header replaces the main header when this fragment is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // When hidden, the headers are left as whatever the next screen sets.
        if (hidden)
            return;
        SlidingMain.main.mainHeaderLayout.setVisibility(View.INVISIBLE);
        SlidingMain.main.searchHeaderLayout.setVisibility(View.VISIBLE);
        SlidingMain.main.text_header.setText("Search");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Recording the location and showing the search button set up the shared header for the
        // search screen.
        SlidingMain.currentFragment = FragmentLocation.Search;
        SlidingMain.main.text_header.setText("Search");
        SlidingMain.main.search_btn.setVisibility(View.VISIBLE);

        rootView = inflater.inflate(R.layout.new_side_search_results, container, false);
        // Keeps the soft keyboard from opening when the results screen appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The search field belongs to the header in SlidingMain.main, not to this fragment's
        // layout, so it is looked up there.
        search_edittext = (EditText)SlidingMain.main.findViewById(R.id.new_header_main_search_edittext);

        mainApp = MainApplication.getInstance();

        no_results_layout = (LinearLayout)rootView.findViewById(R.id.no_result_layout);

        courses_layout = (LinearLayout)rootView.findViewById(R.id.course_search_result);
        facilities_layout = (LinearLayout)rootView.findViewById(R.id.facilities_search_result);
        ig_layout = (LinearLayout)rootView.findViewById(R.id.ig_search_result);
        events_layout = (LinearLayout)rootView.findViewById(R.id.events_search_result);
        outlets_layout = (LinearLayout)rootView.findViewById(R.id.outlets_search_result);

        courses_listview = (LinearLayout)rootView.findViewById(R.id.course_search_result_listview);
        facilities_listview = (LinearLayout)rootView.findViewById(R.id.facilities_search_result_listview);
        ig_listview = (LinearLayout)rootView.findViewById(R.id.ig_search_result_listview);
        events_listview = (LinearLayout)rootView.findViewById(R.id.event_search_result_listview);
        outlets_listview = (LinearLayout)rootView.findViewById(R.id.outlets_search_result_listview);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        SlidingMain.main.findViewById(R.id.search_layout1).setVisibility(View.VISIBLE);
        SlidingMain.main.findViewById(R.id.main_rel).setVisibility(View.INVISIBLE);

        // All panels are hidden until the new response arrives. Old rows stay in the lists but are
        // out of sight until separateResults clears them.
        no_results_layout.setVisibility(View.GONE);
        courses_layout.setVisibility(View.GONE);
        facilities_layout.setVisibility(View.GONE);
        ig_layout.setVisibility(View.GONE);
        events_layout.setVisibility(View.GONE);
        outlets_layout.setVisibility(View.GONE);

        // This runs on every resume, including a return from a detail screen, so the search is
        // repeated with whatever text the field now holds.
        search(search_edittext.getText().toString());
    }

    @Override
    public void onCompleted(Service service, ServiceResponse result) {

        // A null response means the request produced nothing; the dialog is dismissed here because
        // no later step will do it.
        if(result == null) {
            mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that" +
                    " the connection is OK, then try again.", null);
            Common.progressDialog.dismiss();
            return;
        }
        // Only the search action is handled here.
        if(result.getAction() == ServiceAction.ActionGetSearchResult) {
            final SearchResult searchResult = (SearchResult)result.getData();
            // A missing payload is shown as a connection failure, as a null response is.
            if(searchResult == null) {
                mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that" +
                        " the connection is OK, then try again.", null);
                Common.progressDialog.dismiss();
            }
            else {
                // A false status is a server-side failure; its message is shown with the title
                // "Error".
                if(searchResult._status) {
                	
                		Common.progressDialog.dismiss();
                	
                        // runOnUiThread runs the block at once if already on the main thread,
                        // otherwise it queues the block there, which the view changes below
                        // require.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            	
                            	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                                	      Context.INPUT_METHOD_SERVICE);
                            	// Closes the keyboard opened by the header field, using that
                            	// field's window token.
                            	imm.hideSoftInputFromWindow(search_edittext.getWindowToken(), 0);
                            	
                            	all_result_list = new ArrayList<SearchDetail>(); 
                                // all_result_list now refers to the response's own list, which
                                // separateResults reads directly.
                                all_result_list = searchResult._list;
                                
                                separateResults();
                            
                            }
                        });
                 
                }
                else {
                    mainApp.showError(getActivity(), getActivity(), searchResult._message, "Error");
                    Common.progressDialog.dismiss();
                }
            }
        }
    }
    
    // sorts the results into sections by link type and fills each section's list
    private void separateResults()
    {
    	// An empty list shows only the no-results panel. A non-empty list whose links match none
    	// of the five types leaves every panel hidden, the no-results panel included.
    	if(all_result_list.size()!=0)
    	{
    		// New lists are made on each pass so that results from an earlier search do not carry
    		// over.
    		course_result_list = new ArrayList<SearchDetail>(); 
        	events_result_list = new ArrayList<SearchDetail>();
        	ig_result_list = new ArrayList<SearchDetail>();
        	facilities_result_list = new ArrayList<SearchDetail>(); 
        	outlets_result_list = new ArrayList<SearchDetail>();
        	
        	no_results_layout.setVisibility(View.GONE);
            courses_layout.setVisibility(View.GONE);
            facilities_layout.setVisibility(View.GONE);
            ig_layout.setVisibility(View.GONE);
            events_layout.setVisibility(View.GONE);
            outlets_layout.setVisibility(View.GONE);
            
    		// Removes the rows built for the previous search before new ones are added; invalidate
    		// asks for a redraw.
    		courses_listview.removeAllViews();
    		courses_listview.invalidate();
    		ig_listview.removeAllViews();
    		ig_listview.invalidate();
    		outlets_listview.removeAllViews();
    		outlets_listview.invalidate();
    		facilities_listview.removeAllViews();
    		facilities_listview.invalidate();
    		events_listview.removeAllViews();
    		events_listview.invalidate();
    		
    	
    		
    		for(int x=0; x<all_result_list.size(); x++)
    		{
    			// The link is trimmed and lowercased before matching, and the first substring
    			// match wins. The checks use the same order as SearchAdapter's tap handler, so for
    			// example a link containing both "ievent" and "ifacility" goes to events.
    			String link = all_result_list.get(x).link.toString().trim().toLowerCase();
    			
    			if(link.contains("icourse"))
    			{
    				course_result_list.add(all_result_list.get(x));
    				// The adapter is rebuilt after each add, but it wraps the same list, so the
    				// last one sees every course. After an add the size is at least 1, so the
    				// section becomes visible.
    				courseAdapter = new SearchAdapter(getActivity(), getActivity(), course_result_list);
    				
    				if(course_result_list.size()!=0)
    					courses_layout.setVisibility(View.VISIBLE);
    				
    			}
    			else if(link.contains("iinterestgroup"))
    			{
    				ig_result_list.add(all_result_list.get(x));
    				igAdapter = new SearchAdapter(getActivity(), getActivity(), ig_result_list);
    				
    				if(ig_result_list.size()!=0)
    					ig_layout.setVisibility(View.VISIBLE);
    			}
    			else if(link.contains("ioutlet"))
    			{
    				outlets_result_list.add(all_result_list.get(x));
    				outletsAdapter = new SearchAdapter(getActivity(), getActivity(), outlets_result_list);
    				
    				if(outlets_result_list.size()!=0)
    					outlets_layout.setVisibility(View.VISIBLE);
    			}
    			else if(link.contains("ievent"))
    			{
    				events_result_list.add(all_result_list.get(x));
    				eventsAdapter = new SearchAdapter(getActivity(), getActivity(), events_result_list);
    				
    				if(events_result_list.size()!=0)
    					events_layout.setVisibility(View.VISIBLE);
    			}
    			else if(link.contains("ifacility"))
    			{
    				facilities_result_list.add(all_result_list.get(x));
    				facilitiesAdapter = new SearchAdapter(getActivity(), getActivity(), facilities_result_list);
    				
    				if(facilities_result_list.size()!=0)
    					facilities_layout.setVisibility(View.VISIBLE);
    			}
    		}
    		
    		// Each row is built with no convertView and no parent, so every row is freshly
    		// inflated. A section's adapter exists exactly when its list is non-empty, so this
    		// loop never reaches a null adapter.
    		for (int i = 0; i < course_result_list.size(); i++) {
		        View item = courseAdapter.getView(i, null, null);
		        courses_listview.addView(item);
		    }
    		
    		for (int i = 0; i < ig_result_list.size(); i++) {
		        View item = igAdapter.getView(i, null, null);
		        ig_listview.addView(item);
		    }
    		
    		for (int i = 0; i < outlets_result_list.size(); i++) {
		        View item = outletsAdapter.getView(i, null, null);
		        outlets_listview.addView(item);
		    }
    		
    		for (int i = 0; i < events_result_list.size(); i++) {
		        View item = eventsAdapter.getView(i, null, null);
		        events_listview.addView(item);
		    }
    		
    		for (int i = 0; i < facilities_result_list.size(); i++) {
		        View item = facilitiesAdapter.getView(i, null, null);
		        facilities_listview.addView(item);
		    }
    	}
    	else
    	{
    		no_results_layout.setVisibility(View.VISIBLE);
            courses_layout.setVisibility(View.GONE);
            facilities_layout.setVisibility(View.GONE);
            ig_layout.setVisibility(View.GONE);
            events_layout.setVisibility(View.GONE);
            outlets_layout.setVisibility(View.GONE);
    	}
    }
   
    private void search(String s) {
        // The dialog stays up until onCompleted dismisses it. Any earlier Service is stopped
        // before a new one is started, so only the latest request reports back.
        Common.displayProgressDialog(getActivity(), true);
        if(_service_search != null) _service_search.stop();
        _service_search = new Service(this);
        _service_search.search(s);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops a pending search once the view is gone, since onCompleted works on the view fields
        // and getActivity().
        if(_service_search != null) _service_search.stop();
    }

}
