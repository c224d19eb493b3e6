/*
 * Builds the Community home screen: a looping five-icon gallery that opens the interest group,
 * outlet, course, facility and event screens, a rotating ad banner, and paged treats and deals
 * lists. When a connection is available, onCreateView starts an ads request and a session request
 * together. Every reply comes back to onCompleted, which tells replies apart by their
 * ServiceAction. A granted session leads to a token request, and a granted token leads to the
 * treats and deals requests. Session and token values are stored in the normetec_prefs shared
 * preferences, and the latest Service of each kind is kept in a field so onDestroyView can stop
 * it.
 */
package sg.normetec.community;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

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
import sg.normetec.course.ASwipeyyCourseMainActivity;
import sg.normetec.data.AdResult;
import sg.normetec.data.DealsResult;
import sg.normetec.data.Session;
import sg.normetec.data.Token;
import sg.normetec.data.TreatsResult;
import sg.normetec.event.ASwipeyEventMainActivity;
import sg.normetec.facility.ASwipeyFacilityMainActivity;
import sg.normetec.igs.ASwipeyInterestGroupMainActivity;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.outlet.OutletMainActivity;
import sg.normetec.settinglist.AboutUs;
import sg.normetec.settinglist.TermsOfUse;
import sg.normetec.treatanddeals.DealsDetail;
import sg.normetec.treatanddeals.TreatsDetail;

/**
 * Fragment that is also the ServiceListener for every Service it creates, so all network replies
 * for this screen arrive in onCompleted.
 */
public class CommunityActivity extends Fragment implements ServiceListener
{
	private MainApplication mainApp;
	View rootView;
	private ImageView image;
	ViewFlipper viewFlipper;
	private ImageDownloader downloader;
	private RelativeLayout ad_layout;
	private Button ad_btn_next,ad_btn_prev;
	private TextView aboutus_text, terms_text;
	private String authToken;
	private SharedPreferences sharedPrefs;
	
	/**
	 * The ICONS arrays hold one indicator drawable per page plus one extra and are read by
	 * getIconResId. deals_size and treats_size are page counts, each page showing two items, and
	 * are returned by the pager adapters' getCount.
	 */
	private Integer[] ICONS_TREATS,ICONS_DEALS;
	private int deals_size,treats_size;
	private ArrayList<View> view_lists_deals,view_lists_treats;
	private ViewPager deals_viewpager;
	private IconPageIndicator deals_indicator;
	private ViewPager treats_viewpager;
	private IconPageIndicator treats_indicator;
	private TreatsNonLoginAdapter treats_adapter;
	private DealsNonLoginAdapter deals_adapter;
	private LinearLayout treats_container,deals_container;
	private ImageView tnd_header;
	
	/**
	 * Baseline screen size in pixels. width and height become the ratios of the real screen to it;
	 * for example, a 720x1280 display gives width 1.5 and height 1.6.
	 */
	private double screenWidth = 480;
	private double screenHeight = 800;
	private double width = 0, height = 0;
	
	@Override
	public void onHiddenChanged(boolean hidden) 
	{
		super.onHiddenChanged(hidden);
		// Only the transition to visible needs work; hiding leaves the header as it is.
		if (hidden) return;
		// When shown again, the shared header is reset to the Community state.
		SlidingMain.currentFragment = FragmentLocation.Community;
		SlidingMain.main.text_header.setText("NormeTec");
		
		SlidingMain.main.mainHeaderLayout.setVisibility(View.VISIBLE);
		SlidingMain.main.searchHeaderLayout.setVisibility(View.INVISIBLE);
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
	}

	/**
	 * gallery_image_display holds the most recent ImageView built by the gallery adapter, so
	 * onDestroyView can clear its drawable.
	 */
	NormeTecGallery gallery;
	ImageView gallery_image_display;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// Sets the same header state as onHiddenChanged, so the header is right both on first
		// creation and when the fragment is shown again.
		SlidingMain.currentFragment = FragmentLocation.Community;
		SlidingMain.main.text_header.setText("NormeTec");
		
		SlidingMain.main.mainHeaderLayout.setVisibility(View.VISIBLE);
		SlidingMain.main.searchHeaderLayout.setVisibility(View.INVISIBLE);
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
		
		// Turns off swipe-opening of the sliding menu while this screen is built.
		SlidingMain.main.getSlidingMenu().setSlidingEnabled(false);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The ratio is a double because screenHeight and screenWidth are doubles, so integer pixel
        // counts are not truncated; 1080 pixels wide gives 1080 / 480 = 2.25.
        height = (displaymetrics.heightPixels / screenHeight);
        width = (displaymetrics.widthPixels / screenWidth);
        
		getActivity().setTheme(R.style.StyledIndicators);
		rootView = inflater.inflate(R.layout.my_community_layout, container, false);
		
		aboutus_text = (TextView)rootView.findViewById(R.id.my_community_aboutus);
		aboutus_text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SlidingMain.main
				.switchContent(new AboutUs());
			}
		});
		terms_text = (TextView)rootView.findViewById(R.id.my_community_terms);
		terms_text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SlidingMain.main
				.switchContent(new TermsOfUse());
			}
		});
		gallery = (NormeTecGallery)rootView.findViewById(R.id.gallery_normetec);
		// The adapter reports Integer.MAX_VALUE items and maps each position onto five icons, so
		// the gallery can be scrolled in either direction for a very long way.
		gallery.setAdapter(new NormeTecCircleGallery(getActivity()));
		// Starting near the middle of the huge range leaves room to scroll both ways; getPosition
		// gives 1073741825 % 5 = 0, so the first icon (interest) is selected at the start.
		gallery.setSelection(1073741825);
		
		ad_layout = (RelativeLayout)rootView.findViewById(R.id.adbanner_layout);
		// The banner stays hidden until an ads reply with status true makes it visible in
		// onCompleted.
		ad_layout.setVisibility(RelativeLayout.GONE);
		viewFlipper = (ViewFlipper)rootView.findViewById(R.id.ads_viewflipper);
		
		// Automatic flips happen every 4000 ms once startFlipping is called after the ads are
		// added; the prev and next buttons step through the same children by hand.
		viewFlipper.setFlipInterval(4000);
		ad_btn_prev = (Button)rootView.findViewById(R.id.ad_btn_prev);
		
		ad_btn_prev.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				viewFlipper.showPrevious();
			}
		});
		ad_btn_next = (Button)rootView.findViewById(R.id.ad_btn_next);
		
		ad_btn_next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				viewFlipper.showNext();
			}
		});
		
		
		
		downloader = new ImageDownloader(getActivity());
		
		mainApp = MainApplication.getInstance();
		// Mode 0 is Context.MODE_PRIVATE, which is the same file and mode that onCompleted reopens
		// when it stores session and token values.
		sharedPrefs = getActivity().getSharedPreferences(
				"normetec_prefs", 0);
		
		SlidingMain.main.findViewById(R.id.new_header_main_skip_btn).setVisibility(View.GONE);
				
		//nonlogin
		treats_container = (LinearLayout)rootView.findViewById(R.id.tnd_nonlogin_treats_container);
		deals_container = (LinearLayout)rootView.findViewById(R.id.tnd_nonlogin_deals_container);
		tnd_header = (ImageView)rootView.findViewById(R.id.tnd_nonlogin_header);
		tnd_header.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				
				// Only ACTION_DOWN switches the tab. Returning true consumes every event so the
				// header receives the rest of the gesture. The split point scales with screen
				// width: at width 1.5, a touch at x > 525 shows deals and anything else shows
				// treats.
				if(arg1.getAction() == MotionEvent.ACTION_DOWN){
					// the right part of the header selects deals, the left part treats
					if(arg1.getX() > 350 * width){
						deals_container.setVisibility(RelativeLayout.VISIBLE);
						treats_container.setVisibility(RelativeLayout.GONE);
						tnd_header.setBackgroundResource(R.drawable.btn_dealoftheday);
						
					}
					else if(arg1.getX() <= 350 * width){
						deals_container.setVisibility(RelativeLayout.GONE);
						treats_container.setVisibility(RelativeLayout.VISIBLE);
						tnd_header.setBackgroundResource(R.drawable.btn_treatoftheday);
					}
				}
				
				return true;
			}
		});
		
		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
						// Uses the same modulo-5 mapping as NormeTecCircleGallery.getPosition, so
						// the item tapped matches its icon in mImageIds. For example, position
						// 1073741827 gives 2, which opens the course screen.
						int ca = (pos % 5);
						switch (ca) {
						case 0:
							SlidingMain.main
							.switchContent(new ASwipeyInterestGroupMainActivity());
						break;
						case 1:
							SlidingMain.main
							.switchContent(new OutletMainActivity());
						break;
						case 2:
							SlidingMain.main
							.switchContent(new ASwipeyyCourseMainActivity());
						break;
						case 3:
							SlidingMain.main
							.switchContent(new ASwipeyFacilityMainActivity());
						break;
						case 4:
							SlidingMain.main
							.switchContent(new ASwipeyEventMainActivity());
						break;
						default:
							break;
						}
			}
		});
		
		// The ads and session requests run independently; ads need no token, so the banner can
		// load even if the session or token step fails.
		if (Common.checkConnection(getActivity()))
		{
			requestSession();
			getAds();
		}
		else
		{
			mainApp.showError(getActivity(), 
					getActivity(),
					"Failed to load data. Please make sure that the connection is OK, then try again.", 
					null);
		}
		
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Handles every Service reply. A null result means the request failed. Otherwise the reply's
	 * action selects one branch, and each branch checks for null data, then status, before
	 * updating views or preferences. Any exception thrown while handling a reply is caught at the
	 * end and shown as the generic load error.
	 */
	@Override
	public void onCompleted(Service service, ServiceResponse result) 
	{
		if (result == null)
		{
			// Only the session and token requests run under the progress dialog opened in
			// requestSession, so only their failures dismiss it.
			if (service == _serviceRequestSession || service == _serviceRequestToken)
				Common.progressDialog.dismiss();
			mainApp.showError(getActivity(), 
					getActivity(),
					"Failed to load data. Please make sure that the connection is OK, then try again.", 
					null);
		}
		else
		{
			try 
			{
				if(result.getAction() == ServiceAction.ActionGetAds) 
				{
					
					AdResult ad = (AdResult)result.getData();
					
					// Null ad data triggers a new ads request straight away, with no delay and no
					// retry limit.
					if (ad == null)
					{
						getAds();
						return;
					}
					else if (ad._status) 
					{
						ad_layout.setVisibility(RelativeLayout.VISIBLE);
						
						// Entries with an empty image string are skipped. Every other entry gets
						// its own ImageView, with ads_bar as the placeholder while downloading,
						// and is added as a flipper child. The image field ends up pointing at the
						// last one added.
						for(int i = 0; i < ad._list.size();i++){
							if(ad._list.get(i).image.length() == 0){
								continue;
							}
							else{
								image = new ImageView(getActivity());
								downloader.downloadSetBackground(getActivity(), ad._list.get(i).image, R.drawable.ads_bar, image, true);
								viewFlipper.addView(image);
								// The loop index is copied into a final local so that each
								// banner's click handler opens its own image_link. The browser
								// intent is started with FLAG_ACTIVITY_NEW_TASK.
								final int index = i;
								image.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad._list.get(index).image_link));
										browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(browserIntent);
									}
								});
							}
						}
						
						viewFlipper.startFlipping();
						
						
					}
				} 
				else if (result.getAction() == ServiceAction.ActionRequestSession) 
				{
					Session session = (Session) result.getData();
					sharedPrefs = getActivity().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
					
					if (session == null) 
					{
						Common.progressDialog.dismiss();
						mainApp.showError(getActivity(), 
								getActivity(),
		    					"Failed to load data. Please make sure that the connection is OK, then try again.",
		    					null);
						return;
					}
					else 
					{
						if (session._got_session) 
						{
							// Each value is written and committed through its own editor, so each
							// write reaches storage before the next one begins.
							sharedPrefs.edit().putString("normetec_session_key", session._session_key).commit();
							sharedPrefs.edit().putString("normetec_expired_time", session._expired_time).commit();
							sharedPrefs.edit().putString("normetec_signature", session._signature).commit();
							sharedPrefs.edit().putBoolean("normetec_get_session", true).commit();
							
							// The auth key for the token request is the MD5 of the session key
							// followed by a fixed suffix. The progress dialog stays open until the
							// token reply arrives.
							String md5_auth_key = mainApp.MD5(session._session_key + "AUTH_KEY_PLACEHOLDER");
							
							requestToken(session._session_key, md5_auth_key);
						} 
						else 
						{
							// When no session is granted, the stored session values are blanked
							// and the flag is set to false, so no stale session remains in the
							// preferences.
							sharedPrefs.edit().putString("normetec_session_key", "").commit();
							sharedPrefs.edit().putString("normetec_expired_time", "").commit();
							sharedPrefs.edit().putString("normetec_signature", "").commit();
							sharedPrefs.edit().putBoolean("normetec_get_session", false).commit();
							Common.progressDialog.dismiss();
							
							mainApp.showError(getActivity(), getActivity(), "Could not get session!", "Error");
						}
					}
				}
				// Plain if rather than else-if; each reply carries one action, so at most one of
				// these branches matches.
				if (result.getAction() == ServiceAction.ActionRequestToken) 
				{
					Token token = (Token) result.getData();
					
					sharedPrefs = getActivity().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
        			if (token == null) 
    				{
        				// A null token closes the dialog without showing an error; only a token
        				// with status false shows one.
        				Common.progressDialog.dismiss();
    					return;
    				} 
        			else 
        			{	
        				if (token._status) 
        				{
							Common.progressDialog.dismiss();
        					
        					sharedPrefs.edit().putString("normetec_auth_token", token._auth_token).commit();
        					sharedPrefs.edit().putString("normetec_token_expired_time", token._expired_time).commit();
        					sharedPrefs.edit().putString("normetec_token_signature", token._signature).commit();
        					sharedPrefs.edit().putBoolean("normetec_token_status", true).commit();
        					// authToken is read back from prefs and passed to getTreats and
        					// getDeals, including their retries on a null result.
        					authToken = sharedPrefs.getString("normetec_auth_token", "");
        					// Treats and deals are requested at the same time. Their replies may
        					// arrive in either order because each fills its own pager.
        					getTreats(authToken);
        					getDeals(authToken);
        					return;
        					
        				} 
        				else 
        				{
							Common.progressDialog.dismiss();
							sharedPrefs.edit().putString("normetec_auth_token", "").commit();
        					sharedPrefs.edit().putString("normetec_token_expired_time", "").commit();
        					sharedPrefs.edit().putString("normetec_token_signature", "").commit();
        					sharedPrefs.edit().putBoolean("normetec_token_status", false).commit();
        					
        					mainApp.showError(getActivity(), getActivity(), "Could not get token!", "Error");
        					return;
							
        				}
        			}
					
				} 
				//TREATS OF THE DAY
				if (result.getAction() == ServiceAction.ActionTreats)
				{
					final TreatsResult treatResult = (TreatsResult) result.getData();
					int row = 0, k = 0; 
					
					// Null treats data triggers a new request with the same stored authToken, with
					// no retry limit.
					if (treatResult == null) 
					{
						getTreats(authToken);
						return;
					}
					else if (treatResult._status) 
					{
						if (treatResult._list.size() == 0){
							return;
						}						
						else 
						{
							// Page count is the item count divided by two and rounded up; 5 items
							// gives 5/2 = 2, then +1 for the odd remainder, so 3 pages.
							treats_size = (treatResult._list.size())/2;
							
							if((treatResult._list.size() % 2) != 0)
								treats_size+=1;
							
							ArrayList<Integer> treatsItems = new ArrayList<Integer>();
							
							// The loop runs treats_size + 1 times, so 3 pages give 4 icons.
							// getIconResId wraps the index with a modulo, so an index past the end
							// cannot occur.
							for(int i = 0; i <= treats_size; i++){
								treatsItems.add(R.drawable.circle_indicator);
							}
							
							ICONS_TREATS = new Integer[treatsItems.size()];
							treatsItems.toArray(ICONS_TREATS);
							
							view_lists_treats = new ArrayList<View>();
							
							// k is the index of the first item of the next page
							while(row < treats_size){
								View view = getActivity().getLayoutInflater().inflate(R.layout.tnd_item_nonlogin, null);
								
			             		ImageView left_image = (ImageView)view.findViewById(R.id.tnd_item_left_image);
			             		ImageView right_image = (ImageView)view.findViewById(R.id.tnd_item_right_image);
			             		LinearLayout left_container = (LinearLayout)view.findViewById(R.id.tnd_nonlogin_title_desc_container_left);
			             		LinearLayout right_container = (LinearLayout)view.findViewById(R.id.tnd_nonlogin_title_desc_container_right);
			             		TextView title_left = (TextView)view.findViewById(R.id.tnd_nonlogin_title_left);
			             		TextView title_right = (TextView)view.findViewById(R.id.tnd_nonlogin_title_right);
			             		TextView desc_left = (TextView)view.findViewById(R.id.tnd_nonlogin_desc_left);
			             		TextView desc_right = (TextView)view.findViewById(R.id.tnd_nonlogin_desc_right);
			             		
			             		//LEFT
			             		for(int x = k; x < treatResult._list.size(); x++){
			             			final int num = x;
			             			left_image.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											SlidingMain.main
											.switchContentDetails(new TreatsDetail(treatResult._list.get(num).id));
										}
									});
			             			// num+1 is only in range when the right item exists. On an odd
			             			// last page the right container is hidden and this listener
			             			// is removed.
			             			right_image.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											SlidingMain.main
											.switchContentDetails(new TreatsDetail(treatResult._list.get(num + 1).id));
										}
									});
			             			
									// If anything in the left slot throws, that slot's text
									// container is hidden instead of aborting the whole reply.
									try{
										left_container.setVisibility(LinearLayout.VISIBLE);
					             		downloader.download(treatResult._list.get(x).images_thumb, R.drawable.transparent, left_image);
					            		title_left.setText(treatResult._list.get(x).title);
					            		desc_left.setText(treatResult._list.get(x).description);
					             	}catch(Exception e){
					             		left_container.setVisibility(LinearLayout.GONE);
					             	}
									
									//RIGHT
			             			try{
			             				right_container.setVisibility(LinearLayout.VISIBLE);
			        					// The argument get(x+1) is evaluated before download runs,
			        					// so for a lone last item the IndexOutOfBoundsException
			        					// comes before any download or text change. Control then
			        					// jumps to the catch, which hides the container that was
			        					// just made visible.
			        					downloader.download(treatResult._list.get(x+1).images_thumb, R.drawable.transparent, right_image);
			        		     		title_right.setText(treatResult._list.get(x+1).title);
				    	        		desc_right.setText(treatResult._list.get(x+1).description);
				    	        		k += 2;
			             			}catch(Exception e){
			             				right_container.setVisibility(LinearLayout.GONE);
			             				right_image.setOnClickListener(null);
			             				continue;
			             			}
			             			
			            			break;
			             		}
								
								
								
								view_lists_treats.add(view);
								
								row++;
							}
							
							// The adapter and indicator are attached only after every page view
							// exists, because the adapter serves views straight from
							// view_lists_treats.
							treats_adapter = new TreatsNonLoginAdapter();
							treats_viewpager = (ViewPager) rootView.findViewById(R.id.treats_nonlogin_viewpager);
							treats_viewpager.setAdapter(treats_adapter);
							treats_indicator = (IconPageIndicator)rootView.findViewById(R.id.treats_nonlogin_indicator);
							treats_indicator.setViewPager(treats_viewpager);
								
						}
					}
					else 
					{
						// Status false shows the message sent with the reply.
						mainApp.showError(getActivity(), getActivity(), treatResult._message, "Error");
						return;
					}	
				}
				if (result.getAction() == ServiceAction.ActionDeals) 
				{
					// Same paging as treats, using the tnd_item_nonlogin2 layout, its ids ending
					// in 1, and the download overload that takes a leading boolean. For example, 3
					// deals give 2 pages: items 0-1, then item 2 alone with its right side hidden.
					final DealsResult dealResult = (DealsResult) result.getData();
					int row = 0, k = 0; 
					
					// Null deals data triggers a new request with the same authToken, with no
					// retry limit.
					if (dealResult == null) 
					{
						getDeals(authToken);
						return;
					} 
					else if (dealResult._status) 
					{
						if (dealResult._list.size() == 0)
							return;
						else 
						{
							deals_size = (dealResult._list.size())/2;
							if((dealResult._list.size() % 2) != 0)
								deals_size+=1;
							
							
							ArrayList<Integer> dealsItems = new ArrayList<Integer>();
							
							// As with treats, this builds one more indicator icon than there are
							// pages; getIconResId wraps the index with a modulo.
							for(int i = 0; i <= deals_size; i++){
								dealsItems.add(R.drawable.circle_indicator);
							}
							
							ICONS_DEALS = new Integer[dealsItems.size()];
							dealsItems.toArray(ICONS_DEALS);
							
							view_lists_deals = new ArrayList<View>();
							
							// k is the index of the first item of the next page
							while(row < deals_size){
								View view = getActivity().getLayoutInflater().inflate(R.layout.tnd_item_nonlogin2, null);
								
			             		ImageView left_image = (ImageView)view.findViewById(R.id.tnd_item_left_image1);
			             		ImageView right_image = (ImageView)view.findViewById(R.id.tnd_item_right_image1);
			             		LinearLayout left_container = (LinearLayout)view.findViewById(R.id.tnd_nonlogin_title_desc_container_left1);
			             		LinearLayout right_container = (LinearLayout)view.findViewById(R.id.tnd_nonlogin_title_desc_container_right1);
			             		TextView title_left = (TextView)view.findViewById(R.id.tnd_nonlogin_title_left1);
			             		TextView title_right = (TextView)view.findViewById(R.id.tnd_nonlogin_title_right1);
			             		TextView desc_left = (TextView)view.findViewById(R.id.tnd_nonlogin_desc_left1);
			             		TextView desc_right = (TextView)view.findViewById(R.id.tnd_nonlogin_desc_right1);
			             		
			             		//LEFT
			             		for(int x = k; x < dealResult._list.size(); x++){
			             			final int num = x;
			             			left_image.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											SlidingMain.main
											.switchContentDetails(new DealsDetail(dealResult._list.get(num).id));
										}
									});
			             			right_image.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											SlidingMain.main
											.switchContentDetails(new DealsDetail(dealResult._list.get(num+1).id));
										}
									});
									try{
										left_container.setVisibility(LinearLayout.VISIBLE);
					             		downloader.download(true, dealResult._list.get(x).images_thumb, R.drawable.transparent, left_image);
					            		title_left.setText(dealResult._list.get(x).title);
					             		desc_left.setText(dealResult._list.get(x).description);
					             	}catch(Exception e){
					             		left_container.setVisibility(LinearLayout.GONE);
					             	}
									
									//RIGHT
			             			try{
			             				right_container.setVisibility(LinearLayout.VISIBLE);
			        					downloader.download(true, dealResult._list.get(x+1).images_thumb, R.drawable.transparent, right_image);
			        		     		title_right.setText(dealResult._list.get(x+1).title);
			            			
			    	        		desc_right.setText(dealResult._list.get(x+1).description);
			    	        		k += 2;
			            			
			             			}catch(Exception e){
			             				right_container.setVisibility(LinearLayout.GONE);
			             				continue;
			             			}
			             			
			            			break;
			             		}
								
								
								
								view_lists_deals.add(view);
								
								row++;
							}
							
							deals_adapter = new DealsNonLoginAdapter();
							deals_viewpager = (ViewPager) rootView.findViewById(R.id.deals_nonlogin_viewpager);
							deals_viewpager.setAdapter(deals_adapter);
							deals_indicator = (IconPageIndicator)rootView.findViewById(R.id.deals_nonlogin_indicator);
							deals_indicator.setViewPager(deals_viewpager);
							
						}
					} 
					else 
					{
						mainApp.showError(getActivity(), getActivity(), dealResult._message, "Error");
						return;
					}	
				}
				
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				mainApp.showError(getActivity(), 
						getActivity(),
						"Failed to load data. Please make sure that the connection is OK, then try again.", 
						null);
			}
		}
	}
	
	private void checkIfLatestVersion(String newestVersionName, String newestVersionCode) 
	{
		PackageInfo pInfo = null;
		try 
		{
			pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		final String current_versionname = pInfo.versionName;
		final String current_versioncode = String.valueOf(pInfo.versionCode);
		if(!current_versionname.equals(newestVersionName) || !current_versioncode.equals(newestVersionCode))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Update").setMessage("New updates available.").setCancelable(false)
			.setPositiveButton("Cancel", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			}).setNegativeButton("Update Now", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
	        		i.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
	        		startActivity(i);
	        		
	        		Log.e("PACKAGE NAME = ", getActivity().getPackageName());
				}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
		}
		
	}
	
	/**
	 * Each request helper creates a fresh Service with this fragment as listener and stores it in
	 * a field, replacing any earlier one. onCompleted compares the service against these fields by
	 * identity, and onDestroyView stops whatever each field holds.
	 */
	private void getAds() 
	{
		_service_getAds = new Service(this);
		_service_getAds.getAds();
	}
	private void requestSession() {
		// Opens the progress dialog that covers the session and token steps; it is dismissed in
		// onCompleted on success or failure.
		Common.displayProgressDialog(getActivity(), false);
		_serviceRequestSession = new Service(this);
		_serviceRequestSession.callRequestSession();
	}
	private void requestToken(String session_key, String md5_auth_key) 
	{
		_serviceRequestToken = new Service(this);
		_serviceRequestToken.callRequestToken(session_key, md5_auth_key);
	}
	
	private void getTreats(String auth_token){
		_serTreats = new Service(this);
		_serTreats.getTreats(auth_token);
	}
	private void getDeals(String auth_token){
		_serDeals = new Service(this);
		_serDeals.getDeals(auth_token);
	}
	private void getLatestVersion(String auth_token)
	{
		_serviceGetLatestVersion = new Service(this);
		_serviceGetLatestVersion.getLatestVersion(auth_token);
	}
	
	Service _serDeals;
	Service _serTreats;
	Service _service_getAds;
	Service _serviceRequestSession;
	Service _serviceRequestToken;
	Service _serviceGetLatestVersion;
	
	/**
	 * Stops the latest Service of each kind that was started, so in-flight requests are asked to
	 * stop once the view is gone. It then releases the image drawables and the downloader cache.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if(_serDeals != null)
			_serDeals.stop();
		if(_serTreats != null)
			_serTreats.stop();
		if(_service_getAds != null)
			_service_getAds.stop();
		if(_serviceRequestSession != null)
			_serviceRequestSession.stop();
		if(_serviceRequestToken != null)
			_serviceRequestToken.stop();
		if(_serviceGetLatestVersion != null)
			_serviceGetLatestVersion.stop();
		
		
		// gallery_image_display and image are checked for null first. image stays null when no
		// ad was shown.
		try{
			if(gallery_image_display != null)
				gallery_image_display.setImageDrawable(null);
			if(image != null)
				image.setImageDrawable(null);
			tnd_header.setImageDrawable(null);
			
			downloader.clearCache();
		}catch(Exception e){
			
		}
	}
	
    /**
     * Adapter for the endless gallery. It reports a huge item count and maps every position onto
     * the five icons in mImageIds, in the same order as the click handler's switch.
     */
    public class NormeTecCircleGallery extends BaseAdapter {

    	private Context mContext;
    	private Integer[] mImageIds = { R.drawable.interest, R.drawable.outlets,
    			R.drawable.courses, R.drawable.facilities, R.drawable.events};

    	public NormeTecCircleGallery(Context context)
    	{

    		mContext = context;
    		inflater = (LayoutInflater) mContext
    				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}

    	LayoutInflater inflater;

    	public int getCount() {

    		return Integer.MAX_VALUE;
    	}

    	public Object getItem(int position) {
    		return getPosition(position);
    	}

    	public long getItemId(int position) {
    		return getPosition(position);
    	}

    	public View getView(int position, View convertView, ViewGroup parent) {
    		// A new ImageView is built on every call, and convertView is ignored. The size is a
    		// fixed 300x300 pixels and is not scaled by the width ratio.
    		gallery_image_display = new ImageView(mContext);
    		int ca = getPosition(position);
    		gallery_image_display.setImageResource(mImageIds[ca]);
    		gallery_image_display.setLayoutParams(new Gallery.LayoutParams(300, 300));
    		gallery_image_display.setScaleType(ImageView.ScaleType.FIT_XY);
    		return (gallery_image_display);
    	}

    	public int checkPosition(int position) {
    		return getPosition(position);
    	}

    	int getPosition(int position) {
    		// Maps any position to 0..4; for example, 7 gives 2 (courses). Below 5 the position is
    		// returned as is, which is the same result the modulo would give.
    		return position >= 5 ? position % 5 : position;
    	}

    }
    
    /**
     * Pager over the page views built in onCompleted. Each page is created once and reused, so
     * instantiateItem only attaches it and destroyItem only detaches it.
     */
    public class DealsNonLoginAdapter extends PagerAdapter implements IconPagerAdapter{

    	@Override
    	public int getCount() {
    		return deals_size;
    	}

    	@Override
		public Object instantiateItem(View collection, int position) {

			// Scans for the index equal to position and attaches that page. If position is past
			// the end of the list, nothing is added and null is returned.
			Object obj = null;
			for(int i = 0; i < view_lists_deals.size(); i++){
			
				if(position == i){
				
					((ViewPager) collection).addView(view_lists_deals.get(i));
					obj = view_lists_deals.get(i);
					break;
				}																						
			}															
			return obj;
			
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A page matches only the exact View object returned by instantiateItem.
			return arg0 == ((View) arg1);
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved; the pages are rebuilt from the next
			// deals reply.
			return null;
		}

		@Override
		public int getIconResId(int index) {
			// The modulo keeps the index inside ICONS_DEALS even if the indicator asks for a
			// larger one.
			return ICONS_DEALS[index % ICONS_DEALS.length];
		}
    }
    
    public class TreatsNonLoginAdapter extends PagerAdapter implements IconPagerAdapter{
    	
    	@Override
    	public int getCount() {
    		return treats_size;
    	}

    	/**
    	 * Same lookup as the deals pager, over view_lists_treats; it returns null when position is
    	 * past the last built page.
    	 */
    	@Override
		public Object instantiateItem(View collection, int position) {

			Object obj = null;
			for(int i = 0; i < view_lists_treats.size(); i++){
			
				if(position == i){
				
					((ViewPager) collection).addView(view_lists_treats.get(i));
					obj = view_lists_treats.get(i);
					break;
				}																						
			}															
			return obj;
			
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == ((View) arg1);
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public int getIconResId(int index) {
			// The modulo keeps the index inside ICONS_TREATS, which has one more entry than
			// treats_size.
			return ICONS_TREATS[index % ICONS_TREATS.length];
		}
    }
    
}
