/*
 * A fragment with two swipeable pages: the user's friends and the device contacts who can be
 * invited. onCreateView inflates both pages, reads the auth token, user id and mobile from shared
 * preferences, and asks the server for the friends list. Every server reply comes back through
 * onCompleted, which branches on the action. The first time the invite page is selected, the
 * stored mobile is checked. If the server says it belongs to this user, the phone's contacts are
 * read and sent in one request, merged with the reply and sorted into the invite list. Both search
 * boxes wait two seconds after the last keystroke before filtering by name.
 */
package sg.normetec.friends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.AllContactsReturn;
import sg.normetec.data.Contact;
import sg.normetec.data.Friend;
import sg.normetec.data.FriendsResult;
import sg.normetec.data.LevelResult;
import sg.normetec.data.MyContactDetailReturn;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.settinglist.ChangeMobile;

/**
 * Each request builds a new Service with this fragment as its listener, so every reply, whatever
 * its action, comes back to the same onCompleted.
 */
public class SwipeyMyFriendsActivity extends Fragment implements ServiceListener
{
	private ListView _listview_friends;
	private ListView _listview_invite_friends;
	private AddedFriendAdapter _adapter_AddedFriends;
	private SwipeyNotAddedFriendAdapter _adapter_NotAddedFriends;
	/**
	 * Last ActionGetFriends reply. It is null until that reply arrives, and the friend search
	 * handler does nothing while it is null.
	 */
	private FriendsResult friendResult;
	/**
	 * One entry per phone row from the device contacts, rebuilt by getPhoneNumbers. updateContact
	 * later fills in the server fields by matching the phone number.
	 */
	private ArrayList<SSContacts> _contacts;
	/**
	 * Static, so the value loaded from preferences in onCreateView is shared by every instance of
	 * this fragment.
	 */
	public static String _mobile = "";
	/**
	 * Comma-separated normalised numbers sent to the server, for example "91234567,98765432".
	 */
	public static String _all_mobile = "";
	private View rootView;
	private RelativeLayout progressDialogLayoutV0;
	private RelativeLayout progressDialogLayoutV1;
	private LinearLayout friendsLayout;
	private LinearLayout invitefriendsLayout;
	private EditText searchInviteFriend;
	private EditText searchFriend;
	private MainApplication _mainApp = null;
	private SharedPreferences prefs = null;
	private String authToken = null;
	private String user_id = null;
	/**
	 * Reset in onCreateView, so the mobile check and contact upload run only on the first
	 * selection of the invite page for each created view.
	 */
	private boolean first_view = false;
	/**
	 * Reference screen size. width and height below hold the device size divided by it, and are
	 * used to scale the level-up dialog.
	 */
	private double screenWidth = 480.0f;
	private double screenHeight = 800.0f;
	private double width = (double)0.0f;
	private double height = (double)0.0f;
	/**
	 * Tab titles, indexed by pager position.
	 */
	private static final String[] CONTENT = { "Your Friends", "Invite Friends" };
    /**
     * The same message code is used by both search handlers; each handler only drops its own
     * pending copy.
     */
    private final int TRIGGER_SERACH=1;  
    private final long SEARCH_TRIGGER_DELAY_IN_MS=2*1000;  
	ViewPager pager;
    TabPageIndicator indicator;
    /**
     * Invite list: registered users who are not yet friends come first, then contacts with no
     * account. The invite search filters this list.
     */
    ArrayList<SSContacts> sorted;
    private AllContactsReturn detailResult;
    
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
        // The header is reset whenever the fragment becomes visible again.
        if (!hidden) {
            SlidingMain.currentFragment = FragmentLocation.Friends;
            SlidingMain.main.text_header.setText("Friends");
            SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Each page is inflated once per onCreateView, and the pager adapter attaches these same
	 * instances instead of inflating new ones.
	 */
	View friendsView;
	View inviteView;
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	trackFragment();
        SlidingMain.currentFragment = FragmentLocation.Friends;
        SlidingMain.main.text_header.setText("Friends");
        SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
        
        // Scale factors against the 480x800 reference; a 1080x1920 screen gives width 2.25 and
        // height 2.4.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        height = (double) (displaymetrics
                .heightPixels / screenHeight);
        width = (double) (displaymetrics
                .widthPixels / screenWidth);

        // The theme is applied before the layout below is inflated.
        getActivity().setTheme(R.style.StyledIndicators);
        rootView = inflater.inflate(R.layout.swipey_friends_main, container, false);
        
        //initialize the adapter for the viewpager to display
        SwipeyFriendsPageAdapter adapter = new SwipeyFriendsPageAdapter();
        pager=(ViewPager)rootView.findViewById(R.id.friends_viewpager);
		pager.setAdapter(adapter);
		indicator=(TabPageIndicator)rootView.findViewById(R.id.friends_indicator);
		indicator.setViewPager(pager);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int arg0) {	}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageSelected(int position) {
				// Page 0 lets the sliding menu open from a swipe anywhere; any other page limits
				// that to the margin.
				switch(position) {
				case 0:
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					indicator.setCurrentItem(0);
					break;
				default:
					try {
						// Later visits to the invite page keep whatever list was already built and
						// send no new request.
						if(!first_view) {
							first_view = true;
							// A stored value of the literal text "null", or none at all, leads to the
							// verify-number prompt instead of a contact check.
							if (!_mobile.equals("null") && !_mobile.equals("")) {
								// check own mobile number
								checkContacts(authToken, _mobile);
							} else {
								progressDialogLayoutV1.setVisibility(View.GONE);
					   			invitefriendsLayout.setVisibility(View.GONE);
					   			
					   			String temp = "To add friends, your mobile number needs to be verified. Proceed?";
					   			// Cancelling this dialog hides both the invite layout and its
					   			// spinner, leaving the page blank.
					   			showChangeMobileMessage(getActivity(), getActivity(), temp, "");
							}
						}
					} catch(Exception ex) {}
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					indicator.setCurrentItem(1);
					break;
				}	
			}
		});
    	
    	_mainApp = MainApplication.getInstance();
    	
    	// my friends layout. initialize the listview and also loading and linear layout
		friendsView = getActivity().getLayoutInflater().inflate(R.layout.swipey_friends_yourfriends, null);
		_listview_friends = (ListView)friendsView.findViewById(R.id.s_friend_main_layout_friends_listview);
		progressDialogLayoutV0 = (RelativeLayout)friendsView.findViewById(R.id.s_yourfriends_progress_dialog_layout);
		friendsLayout = (LinearLayout)friendsView.findViewById(R.id.s_friends_yours_proper);
		
		// search for my friends
    	searchFriend = (EditText)friendsView.findViewById(R.id.s_new_friend_search);
    	searchFriend.addTextChangedListener(new TextWatcher(){  
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) 
            { }  
            public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) 
            { }  
            // Each edit cancels the pending search and queues a new one, so the filter runs two
            // seconds after the last keystroke.
            public void afterTextChanged(Editable arg0) {  
                handler.removeMessages(TRIGGER_SERACH);  
                handler.sendEmptyMessageDelayed(TRIGGER_SERACH, SEARCH_TRIGGER_DELAY_IN_MS);
                }  
            });
    	
		// invite friends layout
		inviteView = getActivity().getLayoutInflater().inflate(R.layout.swipey_friends_invitefriends, null);
		invitefriendsLayout = (LinearLayout)inviteView.findViewById(R.id.s_friends_invite_proper);
		progressDialogLayoutV1 = (RelativeLayout)inviteView.findViewById(R.id.s_invitefriends_progress_dialog_layout);
		_listview_invite_friends = (ListView)inviteView.findViewById(R.id.s_friend_main_layout_invite_friends_listview);
		
		// search for other people in contact list
		searchInviteFriend = (EditText) inviteView.findViewById(R.id.s_new_friend_search_invite);
		searchInviteFriend.addTextChangedListener(new TextWatcher(){  
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) 
            { }  
            public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) 
            { }  
            public void afterTextChanged(Editable arg0) {  
                invitehandler.removeMessages(TRIGGER_SERACH);  
                invitehandler.sendEmptyMessageDelayed(TRIGGER_SERACH, SEARCH_TRIGGER_DELAY_IN_MS);
            }  
        });
      	
		// Lists and the first-view flag are reset every time the view is created.
		_contacts = new  ArrayList<SSContacts>();
		sorted = new ArrayList<SSContacts>();
		first_view = false;

		// getString returns the empty default when a key is absent, so authToken is not null in
		// that case and getFriends is still called.
		prefs = getActivity().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
        authToken = prefs.getString("normetec_auth_token","");
        user_id = prefs.getString("normetec_profile_user_id","");
		_mobile = prefs.getString("normetec_profile_mobile","");

    	if(authToken != null)
    		getFriends(authToken);
    	
    	return rootView;
    }
    
	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
	
	/**
	 * Sets the screen-name field "&cd" to "Friends" on the tracker, then sends an app-view hit
	 * under that name.
	 */
	public void trackFragment() {
		Tracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Friends");
		easyTracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
    // runs the friend search once typing has paused for the trigger delay
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case TRIGGER_SERACH:  
            	// Clearing the query restores the full list. Nothing runs until friendResult has
            	// been set by the ActionGetFriends reply.
            	if(friendResult == null) {
            		break;
            	}
            	// A non-empty query filters the list; an empty one puts back an adapter over the
            	// full friends list.
            	if(searchFriend.getText().length() > 0) {
            		startSearching();
            	}
            	else {
            		_adapter_AddedFriends = new AddedFriendAdapter(getActivity(), getActivity(), friendResult._list);
        			_listview_friends.setAdapter(_adapter_AddedFriends);
            	}
                break;  
            }  
        }  
    };
    // runs the invite search once typing has paused for the trigger delay
    @SuppressLint("HandlerLeak")
    private Handler invitehandler=new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case TRIGGER_SERACH:  
            	// sorted is created in onCreateView, so an empty query before any contact reply
            	// just shows an empty list.
            	if(searchInviteFriend.getText().length() > 0) {
            		invitestartSearching();
            	}
            	else {
            		_adapter_NotAddedFriends = new SwipeyNotAddedFriendAdapter(getActivity(), getActivity(), sorted);
        			_listview_invite_friends.setAdapter(_adapter_NotAddedFriends);
            	}
                break;  
            }  
        }  
    };  
	
    // filters the friends list by name
    private void startSearching()
    {
    	hideKeyboard(searchFriend);
    	ArrayList<Friend> temp_friend = new ArrayList<Friend>();
    	for(int i = 0; i < friendResult._list.size(); i++) {
    		String name = friendResult._list.get(i)._first_name + " " + friendResult._list.get(i)._last_name;
    		if(name.toLowerCase().contains(searchFriend.getText().toString().toLowerCase()))
    			temp_friend.add(friendResult._list.get(i));
    	}
    	_adapter_AddedFriends = new AddedFriendAdapter(getActivity(), getActivity(), temp_friend);
	    _listview_friends.setAdapter(_adapter_AddedFriends);
    }
    
    public void hideKeyboard(View view) {
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    /**
     * Matches the query against the contact's display name only, in the same case-insensitive way
     * as the friend search.
     */
    private void invitestartSearching()
    {
    	invitehideKeyboard(searchInviteFriend);
    	ArrayList<SSContacts> temp_contact = new ArrayList<SSContacts>();
    	for(int i = 0; i < sorted.size(); i++) {
    		String name = sorted.get(i).name;
    		if(name.toLowerCase().contains(searchInviteFriend.getText().toString().toLowerCase()))
    			temp_contact.add(sorted.get(i));
    	}
    	_adapter_NotAddedFriends = new SwipeyNotAddedFriendAdapter(getActivity(), getActivity(), temp_contact);
	    _listview_invite_friends.setAdapter(_adapter_NotAddedFriends);
    }
    
    public void invitehideKeyboard(View view) {
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

	/**
	 * A null result is reported as a connection failure. Otherwise the action decides the branch;
	 * the contact-check actions form one if/else chain, and the friends and level checks are
	 * separate ifs.
	 */
	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		
		if(result == null)
		{
			_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
		} else {
			if(result.getAction() == ServiceAction.ActionGetFriends)
	    	{
				// Kept in the field so the search handler can filter it later.
				friendResult = (FriendsResult) result.getData();
	    		
	    		if(friendResult == null)
	        		return;
	        	
	        	if(friendResult._status)
		    	{
	        		// The list and visibility changes for a successful friends reply are posted to
	        		// the UI thread.
	        		getActivity().runOnUiThread(new Runnable()
	        		{
	        			public void run()
	        			{
	        				// An empty friends list hides the friends layout; the spinner is
	        				// hidden in both cases.
	        				if(friendResult._list.size() == 0) {
	        					friendsLayout.setVisibility(View.GONE);
	        				} else
	        				{
	        					friendsLayout.setVisibility(View.VISIBLE);
	        					_adapter_AddedFriends = new AddedFriendAdapter(getActivity(), getActivity(), friendResult._list);
			        			_listview_friends.setAdapter(_adapter_AddedFriends);
	        				}
			        			
			        		progressDialogLayoutV0.setVisibility(View.GONE);
	        			}
	        		});
		    		
		    	} else
		    	{
		    		// On a failed status the layout is shown again, the spinner hidden, and the
		    		// server's message shown as an error.
		    		friendsLayout.setVisibility(View.VISIBLE);
		    		progressDialogLayoutV0.setVisibility(View.GONE);
		    		_mainApp.showError(getActivity(), getActivity(), friendResult._message, "Error");
		    	}
	        } 
			if(result.getAction() == ServiceAction.ActionCheckContact)
	    	{
	    		// _user_id here is the account that holds the submitted mobile number.
	    		MyContactDetailReturn detailResult = (MyContactDetailReturn) result.getData();
	    		
	    		if(detailResult == null)
	        		return;
	        	
	        	if(detailResult._status)
		    	{
	        		// A null, "null" or empty id means no account holds this number yet, so the
	        		// user is asked to verify it.
	        		if(detailResult._user_id == null || detailResult._user_id.equals("null") || detailResult._user_id.equals("")) {
	        			// mobile number not verified yet
	        			String temp = "To add friends, your mobile number " + _mobile + " needs to be verified. Proceed?";
	        			showVerifyMobileMessage(getActivity(), getActivity(), temp, "");
	        		}
	        		else {
	        			// Otherwise getPhoneNumbers compares that id with the logged-in user's own
	        			// id.
	        			getPhoneNumbers(detailResult._user_id);
	        		}
		    	}
	        } 
			else if(result.getAction() == ServiceAction.ActionCheckAllContact)
	    	{
	    		detailResult = (AllContactsReturn) result.getData();
	    		
	    		if(detailResult == null)
	        		return;
	        	
	        	if(detailResult._status)
		    	{
	        		// contact lists
	        		invitefriendsLayout.setVisibility(View.VISIBLE);
		    		progressDialogLayoutV1.setVisibility(View.GONE);
	        		
		    		ArrayList<Contact> con = new ArrayList<Contact>();
	        		String name, phone;
	        		// collect contacts who are not friends
	        		for(int x = 0; x < detailResult._list.size(); x ++) {
	        			if(detailResult._list.get(x)._are_friend.equals("false")) {
	        				con.add(detailResult._list.get(x));
	        			}
	        		}
	        		
	        		// Each returned entry is merged into _contacts by phone number.
	        		// Boolean.valueOf yields true only for "true" in any case, so "TRUE" is true
	        		// and "yes" is false.
	        		for(int i = 0; i < detailResult._list.size(); i ++) {
	        			name = detailResult._list.get(i)._first_name + " " + detailResult._list.get(i)._last_name;
        				phone = detailResult._list.get(i)._phone_number;
	        			updateContact(name, phone, Boolean.valueOf(detailResult._list.get(i)._are_friend), detailResult._list.get(i)._first_name, detailResult._list.get(i)._last_name, detailResult._list.get(i)._user_id);
	        		}
	            	
	            	// Keeps every contact not marked as a friend, including those the server did
	            	// not return; those keep bFriend false and an empty user_id.
	            	ArrayList<SSContacts> all = new ArrayList<SSContacts>();
	            	for(int i = 0; i < _contacts.size(); i++) {
	            		if(!_contacts.get(i).isFriend()) {
	            			all.add(_contacts.get(i));
	            		}
	            	}
	            	
	            	ArrayList<SSContacts> users = new ArrayList<SSContacts>();
	            	ArrayList<SSContacts> not_users = new ArrayList<SSContacts>();
	            	// An empty user_id marks a non-user. Registered users are kept unless the id
	            	// is the user's own. For contacts A (user 7, not a friend), B (no id) and C
	            	// (own id), sorted becomes [A, B].
	            	for(int i = 0; i < all.size(); i++) {
	            		if(all.get(i).user_id.length() != 0) {
	            			if(!all.get(i).user_id.equals(user_id)) {
	            				users.add(all.get(i));
	            			}
	            		}
	            		else {
	            			not_users.add(all.get(i));
	            		}
	            	}
	            	
	            	// sorted is cleared and refilled rather than replaced, so the field keeps the
	            	// same list object that the invite handler and adapters use.
	            	sorted.clear();
	            	for(int i = 0; i < users.size(); i++)
	            		sorted.add(users.get(i));
	            	for(int i = 0; i < not_users.size(); i++)
	            		sorted.add(not_users.get(i));
	            	
					_adapter_NotAddedFriends = new SwipeyNotAddedFriendAdapter(getActivity(), getActivity(), sorted);
					_listview_invite_friends.setAdapter(_adapter_NotAddedFriends);
	        	} else {
	        		invitefriendsLayout.setVisibility(View.VISIBLE);
		    		progressDialogLayoutV1.setVisibility(View.GONE);
		    		_mainApp.showError(getActivity(), getActivity(), detailResult._message, "Error");
	        	}
	        }
			
			// A null or failed level reply sends the same request again, with no limit on how many
			// times.
			if (result.getAction() == ServiceAction.ActionGetLevel) {
				LevelResult levelResult = (LevelResult)result.getData();
				if (levelResult == null) {
					getLevel(authToken);
					return;
				}
				else if (levelResult._status) {
					String saved_level = prefs.getString("normetec_my_level", "");
					// With no saved level the previous level equals the returned one, so no popup
					// appears on the first fetch. Saved "3" with returned "4" shows the popup.
					int prev_level = saved_level.length() == 0 ? Integer.valueOf(levelResult._data._level) : Integer.valueOf(saved_level);
					int returned_level = Integer.valueOf(levelResult._data._level);
					
					if (returned_level > prev_level) {
						// pop up
						final Dialog dialog = new Dialog(getActivity());
						
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.level_up_badge);
						
						Button close_btn = (Button)dialog.findViewById(R.id.level_up_badge_close_btn);
						
						close_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();								
							}
						});
						
						// 440x460 on the reference screen; with width 1.5 and height 1.6 the
						// dialog becomes 660x736 pixels.
						dialog.getWindow().setLayout((int) (440.0 * width), (int) (460.0 * height));
						dialog.show();
					}
					
					// The returned level is saved after the comparison, whether or not the popup
					// was shown.
					prefs.edit().putString("normetec_my_level", levelResult._data._level).commit();
					
					// update level here !!
					TextView tv_lvl = (TextView)SlidingMain.main.findViewById(R.id.new_side_menu_layout_level_text);
					tv_lvl.setText(levelResult._data._level);
					
					try {
						// Experience 150 with a next-level value of 200 gives 0.75, so "75%" and
						// progress 75. A non-numeric value throws, and the exception is caught,
						// leaving the old text and bar.
						int lvl = Integer.parseInt(levelResult._data._experience_points);
						int nxt_lvl = Integer.parseInt(levelResult._data._next_level_exp);
						
						double progress = (double)lvl/(double)nxt_lvl;
						progress *= 100;
						
						TextView tv_progress = (TextView)SlidingMain.main.findViewById(R.id.new_side_menu_layout_level_progress_text);
						tv_progress.setText(((int)progress + "%"));
						
						ProgressBar prog_bar = (ProgressBar)SlidingMain.main.findViewById(R.id.new_side_menu_layout_level_progressbar);
						prog_bar.setProgress((int)progress);						
					} catch (Exception ex ) {					
					}					
				}
				else {
					getLevel(authToken);
					return;
				}
			}
		}
	}
	
	/**
	 * user_id is the account that owns the stored mobile. A match with the own id reads the device
	 * contacts; any other id leads to the change-mobile prompt.
	 */
	private void getPhoneNumbers(String user_id) {
		// check it is updated on database or not
		//	Case 1: Truly user's own number
		//	Case 2: Others have same number -> pop up for the redirection to update the phone number
		
		if(this.user_id.equals(user_id)) {
			Cursor phones = getActivity().getContentResolver().query(
	    			 ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
	    			 null,
	    			 null, 
	    			 null, 
	    			 null); 
	        
			 _all_mobile = "";
			 _contacts.clear();
			 
		     // Numbers are normalised before matching: " +65 9123-4567" has spaces and dashes
		     // removed, then "+65" removed, giving "91234567".
		     while (phones.moveToNext()) 
		     {
		    	 SSContacts c = new SSContacts();
		           String name=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
		           String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		           phoneNumber = phoneNumber.trim().replace(" ", "").replace("-", "");
		           if(phoneNumber.startsWith("+65")) {
		        	   phoneNumber = phoneNumber.replace("+65", "");
		           }
		           c.setName(name);
		           c.setPhone(phoneNumber);
		           _contacts.add(c);
		           // Numbers are joined with spaces, then trimmed and turned into commas: "9123
		           // 9876 " becomes "9123,9876".
		           _all_mobile += phoneNumber + " ";
		     }

		     phones.close();
		     
		  	_all_mobile = _all_mobile.trim().replace(" ", ",");

		  	// check all contacts
		  	checkAllContacts(authToken, _all_mobile);
		} else {
			// pop up
			String temp = "Cannot add friend. Your mobile number has been registered with another account. Do you wish to update your mobile number?";
   			showChangeMobileMessage(getActivity(), getActivity(), temp, "");
		}
	 }
	
	 /**
	  * Updates only the first contact whose normalised phone equals the returned number, so of two
	  * contacts with the same number only the first gets the server fields.
	  */
	 private void updateContact(String name, String phoneNumber, boolean bFriend, String first_name, String last_name, String user_id)
	 {
		 for(int i = 0; i < _contacts.size(); i ++)
		 {
			 if(_contacts.get(i).getPhone().equals(phoneNumber))
			 {
				 _contacts.get(i).setFirst(first_name);
				 _contacts.get(i).setLast(last_name);
				 _contacts.get(i).setUserId(user_id);
				 _contacts.get(i).setFriend(bFriend);
				 break;
			 }
		 }
	 }
	
	 Service _serviceGetLevels;
		/**
		 * Each call replaces the stored Service, so onDestroyView stops only the most recent one.
		 */
		private void getLevel(String auth_token) {
			_serviceGetLevels = new Service(this);
			_serviceGetLevels.getLevel(auth_token);
		}
		
	    Service _serviceCheckContact;
		/**
		 * The spinner is shown even for an empty mobile, but a request is sent only for a
		 * non-empty one.
		 */
		private void checkContacts(String auth_token, String mobile)
	    {
			invitefriendsLayout.setVisibility(View.GONE);
			progressDialogLayoutV1.setVisibility(View.VISIBLE);
	    	if(!mobile.equals("")) {
	    		_serviceCheckContact = new Service(this);
	    		_serviceCheckContact.checkContact(auth_token, mobile);
	    	}
	    }
	    
	    Service _serviceCheckAllContacts;
	    private void checkAllContacts(String auth_token, String all_mobiles) {
	    	if(!all_mobiles.equals("")) {
	    		_serviceCheckAllContacts = new Service(this);
	    		_serviceCheckAllContacts.checkAllContacts(auth_token, all_mobiles);
	    	}
		 }
	    
	    Service _serviceGetFriends;
		/**
		 * Hides the friends layout and shows its spinner until onCompleted handles the
		 * ActionGetFriends reply.
		 */
		private void getFriends(String auth_token)
	    {
			friendsLayout.setVisibility(View.GONE);
			progressDialogLayoutV0.setVisibility(View.VISIBLE);
	    	_serviceGetFriends = new Service(this);
	    	_serviceGetFriends.getFriends(auth_token);
	    }
		
		@Override
	    public void onDestroyView() {
	        super.onDestroyView();
	        
	        if(_serviceCheckAllContacts != null) {
	        	_serviceCheckAllContacts.stop();
	        }
	        
        	if(_serviceCheckContact != null) {
        		_serviceCheckContact.stop();
        	}
        	
	        if(_serviceGetFriends != null) {
	        	_serviceGetFriends.stop();
	        }
	        
	        if (_serviceGetLevels != null) {
	        	_serviceGetLevels.stop();
	        }
	        
	        ImageDownloader im = new ImageDownloader(getActivity());
			im.clearCache();
	    }

		 /**
		  * Builds a dialog on the UI thread that cannot be cancelled by back or touch. OK shows an
		  * SMS notice whose own OK finishes the activity; Cancel calls finishFragment on the main
		  * screen.
		  */
		 public void showVerifyMobileMessage(Activity ac, Context context, String message, String title)
	 		{
	 			final Activity ac1 = ac;
	 			final Context context1 = context;
	 			final String message1 = message;
	 			final String title1 = title;
	 			ac.runOnUiThread(new Runnable() {
	 			    public void run() {
	 			    	AlertDialog.Builder builder = new AlertDialog.Builder(context1);
	 					builder.setTitle(title1)
	 					    .setMessage(message1)
	 					    .setCancelable(false)
	 					    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	 					    	public void onClick(DialogInterface dialog, int which) {
	 					    		if (_mobile!=null || _mobile!="") {
	 					    			String temp = "An SMS has been sent to your number. Please click onthe link to verify.";
	 					    			showMessageThenFinish(ac1, ac1, temp, "");
	 					    		}
	 					    	}
	 					   })
	 					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
	 						@Override
	 						public void onClick(DialogInterface arg0, int arg1) {
	 							SlidingMain.main.finishFragment();
	 						}
	 					});
	 					AlertDialog alert = builder.create();
	 					alert.show();
	 			    }
	 			});
	 		}
		 
		 /**
		  * Dialog on the UI thread. OK starts the ChangeMobile activity; Cancel hides the invite
		  * layout and its spinner.
		  */
		 public void showChangeMobileMessage(Activity ac, Context context, String message, String title)
	 		{
	 			final Activity ac1 = ac;
	 			final Context context1 = context;
	 			final String message1 = message;
	 			final String title1 = title;
	 			ac.runOnUiThread(new Runnable() {
	 			    public void run() {
	 			    	AlertDialog.Builder builder = new AlertDialog.Builder(context1);
	 					builder.setTitle(title1)
	 					    .setMessage(message1)
	 					    .setCancelable(false)
	 					    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	 					    	public void onClick(DialogInterface dialog, int which) {
	 					    		Intent i = new Intent(ac1, ChangeMobile.class);
	 					           	startActivity(i);
	 					    	}
	 					   })
	 					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
	 						@Override
	 						public void onClick(DialogInterface dialog, int which) {
	 							progressDialogLayoutV1.setVisibility(View.GONE);
	 							invitefriendsLayout.setVisibility(View.GONE);
	 			    			dialog.cancel();
	 						}
	 					});
	 					AlertDialog alert = builder.create();
	 					alert.show();
	 			    }
	 			});
	 		}
		 
		 /**
		  * Shows a one-button dialog whose OK finishes the given activity.
		  */
		 public void showMessageThenFinish(Activity ac, Context context, String message, String title)
	 		{
	 			final Activity ac1 = ac;
	 			final Context context1 = context;
	 			final String message1 = message;
	 			final String title1 = title;
	 			ac.runOnUiThread(new Runnable() {
	 			    public void run() {
	 			    	AlertDialog.Builder builder = new AlertDialog.Builder(context1);
	 					builder.setTitle(title1)
	 					    .setMessage(message1)
	 					    .setCancelable(false)
	 					    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	 					    	public void onClick(DialogInterface dialog, int which) {
	 					    		ac1.finish();
	 					    	}
	 					   });
	 					AlertDialog alert = builder.create();
	 					alert.show();
	 			    }
	 			});
	 		}
		 
	/**
	 * Two fixed pages backed by the views inflated in onCreateView: position 0 is the friends
	 * page, and any other position is the invite page.
	 */
	public class SwipeyFriendsPageAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return 2;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT for any position.
			return CONTENT[position % CONTENT.length];
		}
		
		@Override
		public Object instantiateItem(View view, int position) {
			View page = null;
			
			if(position == 0) {
				((ViewPager)view).addView(friendsView);
				page = friendsView;
			} else {
				((ViewPager)view).addView(inviteView);
				page = inviteView;
			}
			
			return page;
		}
		
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}
		

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are matched by identity, because instantiateItem returns the view itself as
			// the key.
			return arg0 == ((View) arg1);
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across recreation.
			return null;
		}
	}
	
	/**
	 * One device contact row. name and phone come from the device; first and last name, user id
	 * and friend flag come from the server through updateContact. The empty-string defaults make
	 * contacts the server did not return count as non-users when the invite list is sorted.
	 */
	public class SSContacts {
		 private String user_id = "";
		 private String first_name="";
		 private String last_name = "";
		 private String picture = "";
		 private String name = "";
		 private String phone = "";
		 private boolean bFriend = false;
		 
		 public String getUserId() {
			 return user_id;
		 }
		 
		 public void setUserId(String user_id) {
			 this.user_id = user_id;
		 }
		 
		 public String getFirst()
		 {
			 return first_name;
		 }
		 
		 public void setFirst(String first_name) {
			 this.first_name = first_name;
		 }
		 
		 public String getLast() 
		 {
			 return last_name;
		 }
		 
		 public void setLast(String last_name) {
			 this.last_name = last_name;
		 }
		 
		 public String picture()
		 {
			 return picture;
		 }
		 
		 public void setPicture(String _picture)
		 {
			 picture = _picture;
		 }
		 
		 public String getName()
		 {
			 return name;
		 }
		 
		 public void setName(String aName) {
			 name = aName;
		 }
		 
		 public String getPhone()
		 {
			 return phone;
		 }
		 
		 public void setPhone(String _phone) {
			 phone = _phone;
		 }
		 
		 public void setFriend(boolean bFriend) {
			 this.bFriend = bFriend;
		 }
		 
		 public boolean isFriend() {
			 return bFriend;
		 }
	 }
}
