/*
 * Shows one outlet's details and four tabbed lists for it (courses, events, facilities, interest
 * groups) in a ViewPager with a tab indicator. onCreateView reads the auth token and user id from
 * shared preferences, inflates all four page views up front, then starts five requests keyed by
 * _ccid; every reply comes back through onCompleted, which picks a branch by the reply's action.
 * For each non-empty list it stores a source URI on every item and sends one like-feed request per
 * item; later feed replies find the item with that URI and set its liked flag and like count.
 * onDestroyView stops the pending requests.
 */
package sg.normetec.outlet;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import com.viewpagerindicator.TabPageIndicator;

import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.course.ACourseInfoAdapterCC;
import sg.normetec.data.CourseInfo;
import sg.normetec.data.CourseInfoResult;
import sg.normetec.data.EventInfo;
import sg.normetec.data.EventInfoResult;
import sg.normetec.data.ExFeed;
import sg.normetec.data.ExFeedResult;
import sg.normetec.data.FacilityInforResultCC;
import sg.normetec.data.FacilityItem;
import sg.normetec.data.InterestGroupInfo;
import sg.normetec.data.InterestGroupInfoResult;
import sg.normetec.data.OutletDetail;
import sg.normetec.data.OutletDetailResult;
import sg.normetec.event.EventInfoAdapterCC;
import sg.normetec.facility.FacilityInfoCCAdapter;
import sg.normetec.igs.InterestGroupInfoAdapterCC;
import sg.normetec.imageloader.ImageDownloader;

/**
 * Each Service here is built with this as its listener, so every reply, for any of the five
 * request kinds, arrives at onCompleted.
 */
public class SwipeyOutletDetailActivity extends Fragment implements ServiceListener{
	
	
	
	FragmentPagerAdapter adapter;
	ViewPager pager; //ViewPager
	TabPageIndicator indicator;//Tab
	
	/**
	 * Tab titles, read by getPageTitle; their order must match the order of v0 to v3 in
	 * instantiateItem.
	 */
	private static final String[] CONTENT = new String[] { "Courses", "Events", "Facilities", "IGs" };
	
	/**
	 * The four page views, inflated once in onCreateView and handed to the pager by
	 * instantiateItem each time a page is shown.
	 */
	View v0,v1,v2,v3;
	
	/**
	 * Each field holds only the latest request of its kind, since every get method replaces it;
	 * onDestroyView stops whatever each one holds.
	 */
	Service ser,serSer,ser_igCC,service_getCourseCC,service_getEventCC,service_getFacilitiesCC;
	
	private final List<Service> feedServices = new ArrayList<Service>();
	
	private View v;
	private MainApplication _mainApp;
	private SharedPreferences p = null;
	/**
	 * Both default to the empty string when the preference is missing; user_id is compared against
	 * the ids in each like list.
	 */
	private String au=null;
	private String user_id = null;
	private ListView course_listView,event_listView,ig_listView,facilities_listView;
	private RelativeLayout course_loading,event_loading,ig_loading,facilities_loading;
	private LinearLayout course_no_results,event_no_results,ig_no_results,facilities_no_results;
	private EventInfoResult _eventInfoResult;
	private EventInfoAdapterCC _adapter_eventInfo    = null;
	private InterestGroupInfoResult _igsInfoResult;
	private InterestGroupInfoAdapterCC _adapter_igs = null;
	/**
	 * Stays empty if the no-argument constructor is used and no saved state carries a ccid; an
	 * empty value also blocks the outlet-detail retry in onCompleted.
	 */
	private String _ccid = "";
	private ACourseInfoAdapterCC _adapter_courseInfo = null;
	private CourseInfoResult _courseInfoResult;
	
	private FacilityInforResultCC _facilityInfoResultCC;
	private FacilityInfoCCAdapter _adapter_facilityInfoCC;
	/**
	 * Holds one of the four tags below: the list whose successful result was shown last. Like-feed
	 * results are matched against every list shown, since all four load together.
	 */
	private int current = 0;
	
	/**
	 * Distinct tags whose only use is to be written into current when a list succeeds.
	 */
	private int course = 111,event = 222,ig = 333,facilities = 444;
	
	/**
	 * Used when the fragment is recreated; the ccid then comes from the saved bundle in
	 * onCreateView.
	 */
	public SwipeyOutletDetailActivity(){
	}
	
	public SwipeyOutletDetailActivity(String ccid){
		_ccid = ccid;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreateView, so a recreated fragment asks for the same outlet.
		outState.putString("ccid", _ccid);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The shared header is only updated when the fragment becomes visible again.
		if (hidden) return;
		 SlidingMain.currentFragment = FragmentLocation.OutletDetails;
		 SlidingMain.main.text_header.setText("Outlets");
		 SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
     }
	
	@Override
	public void onResume() {
		 super.onResume();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {

		 // The header is global state of the main screen, so each time this view is built it sets
		 // the title, shows the main header and hides the search header.
		 SlidingMain.currentFragment = FragmentLocation.OutletDetails;
		 SlidingMain.main.text_header.setText("Outlets");
		 SlidingMain.main.mainHeaderLayout.setVisibility(View.VISIBLE);
		 SlidingMain.main.searchHeaderLayout.setVisibility(View.INVISIBLE);
		 SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
	
		// A saved ccid takes precedence over the one passed to the constructor.
		if(savedInstanceState != null && savedInstanceState.getString("ccid") != null) {
			_ccid = savedInstanceState.getString("ccid");
		}
	
		// Mode 0 is MODE_PRIVATE; missing token or user id become empty strings.
		p = getActivity().getSharedPreferences("normetec_prefs", 0);
		au = p.getString("normetec_auth_token", "");
		user_id = p.getString("normetec_profile_user_id", "");
		
		getActivity().setTheme(R.style.StyledIndicatorsFourTabs2);
        v = inflater.inflate(R.layout.swipey_outlet_detail, container, false);
        // The page views v0 to v3 are inflated further down; instantiateItem reads them, so they
        // must exist before the pager first lays out its pages.
        SwipeyCourseDetailPageAdapter adapter = new SwipeyCourseDetailPageAdapter();
        pager = (ViewPager)v.findViewById(R.id.outlet_viewpager);
        pager.setAdapter(adapter);
        
        indicator = (TabPageIndicator)v.findViewById(R.id.outlet_indicator);
        indicator.setViewPager(pager);
        
        // This listener is set after indicator.setViewPager, so onPageSelected moves the indicator
        // to the selected tab itself with setCurrentItem.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				// sliding menu touch mode: 1 on the first tab, 0 on the others
				switch (arg0)
				{
				// On the first tab a fullscreen touch mode lets a drag anywhere open the sliding
				// menu, since there is no page to its left; on the other tabs only an edge drag
				// does, leaving horizontal swipes to the pager.
				case 0:
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					indicator.setCurrentItem(0);
					break;
				case 1:
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					indicator.setCurrentItem(1);
					break;
				case 2:
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					indicator.setCurrentItem(2);
					break;
				// Covers position 3, the last tab, and any other value.
				default:
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					indicator.setCurrentItem(3);
					break;
				}
			}
		});
        
       
        
        // Used by onCompleted to show error dialogs.
        _mainApp =  MainApplication.getInstance();
        
        // Inflated with no parent, because the pager adds each view when instantiateItem is
        // called.
        v0 = getActivity().getLayoutInflater().inflate(R.layout.swipey_outlet_course, null);
		course_no_results 	= (LinearLayout) v0.findViewById(R.id.s_outlet_course_no_result_layout);
		course_listView 	= (ListView) v0.findViewById(R.id.s_new_outlet_course_listView);
		course_loading 		= (RelativeLayout) v0.findViewById(R.id.s_outlet_course_progress_dialog_layout);
		
		v1 = getActivity().getLayoutInflater().inflate(R.layout.swipey_outlet_events, null);
		event_no_results 		= (LinearLayout) v1.findViewById(R.id.s_outlet_events_no_result_layout);
		event_listView 			= (ListView) v1.findViewById(R.id.s_new_outlet_events_listView);
		event_loading 			= (RelativeLayout) v1.findViewById(R.id.s_outlet_event_progress_dialog_layout);
		
		v2 = getActivity().getLayoutInflater().inflate(R.layout.swipey_outlet_facilities, null);
		facilities_no_results	= (LinearLayout) v2.findViewById(R.id.s_outlet_facilities_no_result_layout);
		facilities_listView		= (ListView) v2.findViewById(R.id.s_new_outlet_facilities_listView);
		facilities_loading		= (RelativeLayout) v2.findViewById(R.id.s_outlet_facilities_progress_dialog_layout);
        
		v3 = getActivity().getLayoutInflater().inflate(R.layout.swipey_outlet_igs, null);
		ig_no_results	= (LinearLayout) v3.findViewById(R.id.s_outlet_ig_no_result_layout);
		ig_listView		= (ListView) v3.findViewById(R.id.s_new_outlet_ig_listView);
		ig_loading		= (RelativeLayout) v3.findViewById(R.id.s_outlet_ig_progress_dialog_layout);
        
        // The five requests run at the same time and reply in any order; the list views and
        // loading layouts above must be assigned first, because each get method below sets its
        // loading layout visible before sending.
        getOutletDetails(_ccid);
		getCoursesCC(_ccid);
		getEventsCC(_ccid);
		getFacilitiesCC(_ccid);
		getInterestGroupsCC(_ccid);
		
        return v;
    }
	
	
	/**
	 * A non-static inner class, so it can reach the page views v0 to v3 held by the fragment.
	 */
	public class SwipeyCourseDetailPageAdapter extends PagerAdapter {

	    @Override
	    public int getCount() {
	        // Fixed at four, the length of CONTENT and the number of branches in instantiateItem.
	        return 4;
	    }

	    @Override public CharSequence getPageTitle(int position) {
	        // The modulo keeps the index inside CONTENT for any position.
	        return CONTENT[position % CONTENT.length];
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == (View)object;
	    }

	    /**
	     * Returns the same stored view for a position every time; for a position outside 0 to 3 it
	     * adds nothing and returns null, which getCount keeps from being asked.
	     */
	    @Override
	    public Object instantiateItem(View view, int position) {
	        View v = null;
	        if(position == 0)
	        {
	        	((ViewPager) view).addView(v0);
		        v = v0;
	        }
	        else if(position == 1)
	        {
	        	((ViewPager) view).addView(v1);
		        v = v1;
	        }
	        else if(position == 2)
	        {
	        	((ViewPager) view).addView(v2);
		        v = v2;
	        }
	        else if(position == 3)
	        {
	        	((ViewPager) view).addView(v3);
		        v = v3;
	        }
	        
	       
	        return v;
	    }

	    /**
	     * Removing the view from the pager lets instantiateItem add the same view object again
	     * later, since a View can have only one parent at a time.
	     */
	    @Override
	    public void destroyItem(View container, int position, Object object) {
	        ((ViewPager) container).removeView((View)object);
	    }
    	


	    @Override
	    public Parcelable saveState() {
	        // No pager adapter state is saved; the pages are rebuilt from the fields.
	        return null;
	    }

	}
	
	/**
	 * Handles every reply by checking its action against a series of separate if blocks; a reply
	 * has one action, so at most one block acts on it. On success each list block posts its view
	 * updates with runOnUiThread, and any exception thrown here is caught and printed at the end.
	 */
	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		try{
		// A null response means the request itself failed, so a generic connection error is shown.
		if (result == null)
		{
			_mainApp.showError(getActivity(), getActivity(),
					"Failed to load data. Please make sure that the connection is OK, then try again.", null);
		}
		else
		{
			if(result.getAction() == ServiceAction.ActionGetOutletDetail)
			{
				final OutletDetailResult outletDetailResult = (OutletDetailResult) result.getData();
				// Null data sends the same request again, once per null reply, as long as a ccid
				// is set.
				if(outletDetailResult == null) { if(!_ccid.equals("")) getOutletDetails(_ccid); return;}
				
				if (outletDetailResult._status)
				{
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							OutletDetail outletDetail = outletDetailResult._outlet;
							
							// Parts are joined with no separator between block, street name and
							// building name. For block "12", street "Main St", building "", floor
							// "03", unit "" and postal code "123456" the text is "12Main Stfloor
							// 03, 123456".
							String address = "";
							address += outletDetail.block+outletDetail.street_name+outletDetail.building_name;
							if(!outletDetail.floor.equals("")) {
								address += "floor "+outletDetail.floor+", ";
							}
							if(!outletDetail.unit.equals("")) {
								address += "unit "+outletDetail.unit+", ";
							}
							address += outletDetail.postalCode;
							TextView tx = (TextView) v.findViewById(R.id.s_outlet_detail_layout_address_text);
							tx.setText(address);
							
							tx = (TextView) v.findViewById(R.id.s_outlet_detail_layout_title_text);
							tx.setText(outletDetailResult._outlet.name);
							
							tx = (TextView) v.findViewById(R.id.s_outlet_detail_layout_operating_hours_text);
							tx.setText(outletDetailResult._outlet.operationHours);
							
							tx = (TextView) v.findViewById(R.id.s_outlet_detail_layout_payment_hours_text);
							tx.setText(outletDetailResult._outlet.paymentHours);
							
							tx = (TextView) v.findViewById(R.id.s_outlet_detail_layout_email_text);
							tx.setText(outletDetailResult._outlet.email);
							
							tx = (TextView) v.findViewById(R.id.s_outlet_detail_layout_phone_text);
							String phone = outletDetailResult._outlet.phone;
							
							//check data in phone number, retrieve only the number that contains data
							if(phone.contains("NA")){
								
								String[] splitted = phone.replace("NA","").split(",");
								StringBuffer sb = new StringBuffer();
								
								
								for(int i=0;i<splitted.length;i++){
									String retrieveData = splitted[i]; 
									if(retrieveData.trim().length()>0){
										if(sb.length()>0){
											sb.append(",");
										}
										sb.append(retrieveData);	
									}
								}
								
								phone = sb.toString();
							
								tx.setText(phone);
							}else{
								tx.setText(phone.replace(",",", "));
							}
								
							
							tx = (TextView) v.findViewById(R.id.s_outlet_detail_layout_fax_text);
							tx.setText(outletDetailResult._outlet.fax);
							
							tx = (TextView) v.findViewById(R.id.s_outlet_detail_layout_url_text);
							tx.setText(outletDetailResult._outlet.webUrl);
							
							
							ImageDownloader donwloader = new ImageDownloader(getActivity());
							
							ImageView imgView = (ImageView) v.findViewById(R.id.s_outlet_detail_layout_image);
							
							try {
								// The literal text "null" is treated like an empty image value,
								// and any exception while starting the download also falls back to
								// the default image.
								if(outletDetail.image.equals("null") || outletDetail.image.equals("")) {
									imgView.setImageResource(R.drawable.default_outlet);
								}else {
									donwloader.download(outletDetail.image, imgView);
								}
							}catch (Exception e){
								imgView.setImageResource(R.drawable.default_outlet);
								e.printStackTrace();
							}
							
						}
							
						
					});
					
				}else {
					
					// A false status shows the server's message and stops handling this reply.
					_mainApp.showError(getActivity(), getActivity(), outletDetailResult._message, "Error");
					return;
				}
			}
			
			
			if(result.getAction() == ServiceAction.ActionGetCoursesCC)
			{
				// Stored in a field because the posted Runnable reads it when it runs, not when it
				// is posted.
				_courseInfoResult = (CourseInfoResult)result.getData();
				
				if(_courseInfoResult == null) {getCoursesCC(_ccid); return;}
				
				if(_courseInfoResult._status){
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							current = course;
							// The adapter is kept even for an empty list, so the like-feed branch
							// can walk it; it is only attached to the list view when there are
							// items.
							_adapter_courseInfo = new ACourseInfoAdapterCC(getActivity(), getActivity(), _courseInfoResult._list);
							 
							if(_courseInfoResult._list.size() > 0)
							{
								_adapter_courseInfo.setAuth_token(au);
								course_listView.setAdapter(_adapter_courseInfo);
								
								course_no_results.setVisibility(View.GONE);
								course_loading.setVisibility(View.GONE);
								
								
								// Each item's source URI is stored before its feed request is
								// sent, because feed replies are matched to items by comparing
								// against that stored string.
								for(int i =0; i<_courseInfoResult._list.size() ; i++){
									String source_uri = createSourceURICourse(_courseInfoResult._list.get(i).pa_id,_courseInfoResult._list.get(i).course_id,false);
									
									_courseInfoResult._list.get(i).source_uri  = source_uri;
									
									getExFeed(source_uri);
								}
								
							}
							else
							{
								course_loading.setVisibility(View.GONE);
								course_listView.setAdapter(null);
								course_no_results.setVisibility(View.VISIBLE);
							}
						}
					}); 
					
					
				}else {
					
					// A false status leaves the tab showing its no-results layout in place of the
					// loading one.
					course_loading.setVisibility(View.GONE);
					course_listView.setAdapter(null);
					course_no_results.setVisibility(View.VISIBLE);
				}
			}
			
			if (result.getAction() == ServiceAction.ActionGetEventsCC) {
				_eventInfoResult = (EventInfoResult)result.getData();
				
				if(_eventInfoResult == null) {getEventsCC(_ccid); return;}
				
				if(_eventInfoResult._status){
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							current = event;
							
							// Same flow as the course list: adapter first, then either fill the
							// list and request a like feed per item, or show the no-results state.
							_adapter_eventInfo = new EventInfoAdapterCC(getActivity(), getActivity(), _eventInfoResult._list);
							
							//If list still contains elements
							if(_eventInfoResult._list.size() > 0)
							{
								_adapter_eventInfo.setAuth_token(au);
								event_listView.setAdapter(_adapter_eventInfo); //Populate listView
								
							
								
								event_no_results.setVisibility(View.GONE);
								event_loading.setVisibility(View.GONE);
								
								for(int i =0; i<_eventInfoResult._list.size() ; i++){
									String source_uri = createSourceURIEvent(_ccid,_eventInfoResult._list.get(i).pa_id,_eventInfoResult._list.get(i).activity_id,false);
									
									_eventInfoResult._list.get(i).source_uri  = source_uri;
									
									getExFeed(source_uri);
								}
							}
							else
							{
								
								event_loading.setVisibility(View.GONE);
								event_listView.setAdapter(null);
								event_no_results.setVisibility(View.VISIBLE);
							}
						}
					});
				}else {
					
					event_loading.setVisibility(View.GONE);
					event_listView.setAdapter(null);
					event_no_results.setVisibility(View.VISIBLE);
				}
			}
			
			if(result.getAction() == ServiceAction.ActionGetFacilitiesCC)
			{
				_facilityInfoResultCC = (FacilityInforResultCC) result.getData();
				
				if(_facilityInfoResultCC == null) {getFacilitiesCC(_ccid); return;}
				
				if(_facilityInfoResultCC._status){
					
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								current = facilities;
							
								// The facility adapter also gets the ccid, unlike the other three
								// adapters.
								_adapter_facilityInfoCC = new FacilityInfoCCAdapter(getActivity(), getActivity(), _facilityInfoResultCC._list,_ccid);
									
								if(_facilityInfoResultCC._list.size() > 0)
								{
									
									_adapter_facilityInfoCC.setAuth_token(au);
									facilities_listView.setAdapter(_adapter_facilityInfoCC);
									
									facilities_no_results.setVisibility(View.GONE);
									facilities_loading.setVisibility(View.GONE);
									
									for(int i = 0; i<_facilityInfoResultCC._list.size() ; i++){
										// The facility id comes first and the ccid second, in the
										// order createSourceURIFacility takes them.
										String source_uri = createSourceURIFacility(_facilityInfoResultCC._list.get(i).id,_ccid);
										
										_facilityInfoResultCC._list.get(i).source_uri  = source_uri;
										
										getExFeed(source_uri);
									}
									
								}
								else
								{
									
									facilities_loading.setVisibility(View.GONE);
									facilities_listView.setAdapter(null);
									facilities_no_results.setVisibility(View.VISIBLE);
								}
								
							}
						});
				}
				else
				{
					facilities_loading.setVisibility(View.GONE);
					facilities_listView.setAdapter(null);
					facilities_no_results.setVisibility(View.VISIBLE);
				}
			}
			
			if (result.getAction() == ServiceAction.ActionGetInterestGroupsCC) {
			
				_igsInfoResult = (InterestGroupInfoResult)result.getData();
					
				if(_igsInfoResult == null) {getInterestGroupsCC(_ccid); return;}
				
				if(_igsInfoResult._status){
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							current = ig;
							_adapter_igs = new InterestGroupInfoAdapterCC(getActivity(), getActivity(), _igsInfoResult._list);
						
							if(_igsInfoResult._list.size() > 0)
							{
								_adapter_igs.setAuth_token(au);
								ig_listView.setAdapter(_adapter_igs);
								
								ig_no_results.setVisibility(View.GONE);
								ig_loading.setVisibility(View.GONE);
								
								for(int i =0; i<_igsInfoResult._list.size() ; i++){
									// The interest-group key is built from the ccid, the group id
									// and the pa id, in that order.
									String source_uri = createSourceURIig(_ccid,_igsInfoResult._list.get(i).igid,_igsInfoResult._list.get(i).paid);
									
									_igsInfoResult._list.get(i).source_uri  = source_uri;
									
									getExFeed(source_uri);
								}
								
							}
							else
							{
								ig_loading.setVisibility(View.GONE);
								ig_listView.setAdapter(null);
								ig_no_results.setVisibility(View.VISIBLE);
							}
						}
					});
					
				}else {
					
					ig_loading.setVisibility(View.GONE);
					ig_listView.setAdapter(null);
					ig_no_results.setVisibility(View.VISIBLE);
				}
			}
			//--------------------------For like----------------------//
			if (result.getAction() == ServiceAction.ActionGetExFeed) {
				ExFeedResult feedResult = (ExFeedResult)result.getData();
				
				if(feedResult != null){
					if (feedResult._status) {
						if(_adapter_courseInfo != null){
							for(int i = 0;i< _adapter_courseInfo.getCount();i++){
								CourseInfo course = (CourseInfo) _adapter_courseInfo.getItem(i);
								ExFeed feed = feedResult._exFeed;
								if( course.source_uri.equals(feed._target._source_uri)){
									// like_count is set inside this loop, so an empty like list
									// leaves both it and isLiked as they were. With ids "5" and
									// "9" and user_id "9", isLiked becomes true and like_count
									// takes the feed's count; the list is redrawn only when the
									// current user is found.
									for (int j = 0;j<feed._like_list.size();j++)
									{
										if(feed._like_list.get(j).id.equals(user_id)){
											course.isLiked = true;
											_adapter_courseInfo.notifyDataSetChanged();
										}
										course.like_count = feed._like_count;
									}
									return;
									
								}		
								
							}
							
						}
						if(_adapter_eventInfo != null){
							
							for(int i = 0;i< _adapter_eventInfo.getCount();i++){
								EventInfo event = (EventInfo) _adapter_eventInfo.getItem(i);
								ExFeed feed = feedResult._exFeed;
								if( event.source_uri.equals(feed._target._source_uri)){
									for (int j = 0;j<feed._like_list.size();j++)
									{
										if(feed._like_list.get(j).id.equals(user_id)){
											event.isLiked = true;
											_adapter_eventInfo.notifyDataSetChanged();
										}
										event.like_count = feed._like_count;
									}
									return;
									
								}		
								
							}
						}
						if(_adapter_igs != null){
							
							for(int i = 0;i< _adapter_igs.getCount();i++){
								InterestGroupInfo ig = (InterestGroupInfo) _adapter_igs.getItem(i);
								ExFeed feed = feedResult._exFeed;
								if( ig.source_uri.equals(feed._target._source_uri)){
									for (int j = 0;j<feed._like_list.size();j++)
									{
										if(feed._like_list.get(j).id.equals(user_id)){
											ig.isLiked = true;
											_adapter_igs.notifyDataSetChanged();
										}
										ig.like_count = feed._like_count;
									}
									return;
									
								}		
								
							}
						}
						if(_adapter_facilityInfoCC != null){
							
							for(int i = 0;i< _adapter_facilityInfoCC.getCount();i++){
								FacilityItem fac = (FacilityItem) _adapter_facilityInfoCC.getItem(i);
								ExFeed feed = feedResult._exFeed;
								if( fac.source_uri.equals(feed._target._source_uri)){
									for (int j = 0;j<feed._like_list.size();j++)
									{
										if(feed._like_list.get(j).id.equals(user_id)){
											fac.isLiked = true;
											_adapter_facilityInfoCC.notifyDataSetChanged();
										}
										fac.like_count = feed._like_count;
									}
									return;
									
								}		
								
							}
							
						}
					}		
				}			
			}
		
		}
		}catch(Exception e){
			// Errors are only printed; the loading layouts keep whatever state they had when the
			// exception was thrown.
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces ser on every call, including the retry made from onCompleted.
	 */
	private void getOutletDetails(String ccid) {
	       this.ser = new Service(this);
	       this.ser.getOutletDetails(ccid);
	}
	
	private void getCoursesCC(String ccid){
		// Shows the loading layout before sending; onCompleted hides it on both a success and a
		// false status. The same applies to the three list requests below.
		course_loading.setVisibility(View.VISIBLE);
		service_getCourseCC = new Service(this);
		service_getCourseCC.getCoursesCC(ccid);
	}
	
	private void getEventsCC(String ccid){
		event_loading.setVisibility(View.VISIBLE);
		service_getEventCC = new Service(this);
		service_getEventCC.getEventsCC(ccid);
	}
	
	private void getFacilitiesCC(String ccid){
		facilities_loading.setVisibility(View.VISIBLE);
		service_getFacilitiesCC = new Service(this);
		service_getFacilitiesCC.getFacilitiesCC(ccid);
	}
	
	private void getInterestGroupsCC(String ccid){
		ig_loading.setVisibility(View.VISIBLE);
		ser_igCC = new Service(this);
		ser_igCC.getInterestGroupsCC(ccid);
	}
	
	private String createSourceURICourse(String pa_id,String course_id,
			boolean bRecommend){
		// This string is the key for the item's like feed. Any change here must still equal the
		// source URI the feed returns, and the key ACourseInfoAdapterCC builds for the row. For
		// example, course "C9" at CC "7" ends in "CourseID=C9&ccid=7".
		String exSource_uri = "http://www.portal.example/activities/courses?CourseID=" + course_id + "&ccid="
				+ _ccid;
		
		return exSource_uri;
	}
	
	private String createSourceURIEvent(String _ccid,String _pa_id,String _activityID,
			boolean _bRecommend){
		// Key for an event's like feed, built from the pa id and activity id only. For pa id "P1"
		// and activity "A2" it ends in "pa_id=P1&ActivityID=A2".
		String _exSource_uri = "http://www.portal.example/recommended/events?pa_id=" + _pa_id + "&ActivityID="
				+ _activityID;
		
		return _exSource_uri;
	}
	
	private String createSourceURIFacility(String facility_id,String ccid){
		// Matching depends on the exact characters.
		String exSource_uri = "http://www.portal.example/cc/facility.php?type=cc&ID=" + facility_id + "&ccid=" + ccid;
		
		return exSource_uri;
	}
	
	protected String createSourceURIig(String _ccid,String _ig_id,String _pa_id){
		// Key for an interest group's like feed. For ccid "7", group "G3" and pa id "P1" it ends
		// in "ccid=7&ig_id=G3&pa_id=P1".
		String _exSource_uri = "http://www.portal.example/cc/activities/groups/?type=cc&ccid=" + _ccid + "&ig_id=" + _ig_id + "&pa_id="
					+ _pa_id;
		
		return _exSource_uri;
	}
	
	private void getExFeed(String source_uri) {
		// When the user is not logged in no feed is requested, so no item in the lists is ever
		// marked liked or given a like count.
		if (MainApplication.isLoggedIn) {
			// One request is sent per list item, and each one replaces serSer. Every feed
			// request is also kept in feedServices for stopping.
			serSer = new Service(this);
			serSer.getExFeed(au, source_uri);
			feedServices.add(serSer);
		}
	}
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Pending requests are stopped so that their callbacks do not run against views that have
		// been released. Each field holds only the latest request of its kind, and feedServices
		// holds every feed request.
		if(ser != null){
			// The requests that load the outlet detail and the four lists are stopped as well,
			// since their callbacks also update views of this fragment.
			ser.stop();
		}
		for(Service feedService : feedServices){
			feedService.stop();
		}
		// Cleared so a rebuilt view does not stop requests that have already been stopped here.
		feedServices.clear();
		if(serSer != null){
			serSer.stop();
		}
		if(ser_igCC != null){
			ser_igCC.stop();
		}
		if(service_getCourseCC != null){
			service_getCourseCC.stop();
		}
		if(service_getEventCC != null){
			service_getEventCC.stop();
		}
		if(service_getFacilitiesCC != null){
			service_getFacilitiesCC.stop();
		}
	}
}
