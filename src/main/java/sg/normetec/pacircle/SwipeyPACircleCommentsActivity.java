/*
 * Fragment that shows one feed item's likes and comments as two swipeable pages, with a box for
 * posting a new comment. onCreateView builds both page views, reads the saved auth token and user
 * id, and requests the feed details. Every service reply arrives in onCompleted, which dispatches
 * on the action. A details reply fills the comment list and both page counts, then requests the
 * friends list. A friends reply marks which likers are friends, and a successful post reloads the
 * details, so the requests run one after another over shared list fields.
 */
package sg.normetec.pacircle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sg.normetec.Common;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.Comment;
import sg.normetec.data.CommentingResult;
import sg.normetec.data.FeedDetailResult;
import sg.normetec.data.Friend;
import sg.normetec.data.FriendsResult;
import sg.normetec.data.GeneralResult;
import sg.normetec.data.User;
import sg.normetec.imageloader.ImageDownloader;

/**
 * Pager fragment for one feed item; it acts as the listener for every Service it creates, so all
 * replies, including those from comment actions started elsewhere with this as listener, go
 * through onCompleted.
 */
public class SwipeyPACircleCommentsActivity extends Fragment implements ServiceListener {
    View layout;

    private View rootView;

    //Device
    private double screenWidth = 480;
    private double screenHeight = 800;
    /**
     * Scale factors set in onCreateView; they stay 0 until then.
     */
    private double width = 0;
    private double height = 0;

    FragmentPagerAdapter adapter;
    View likesView, commentsView;

    private final static String[] CONTENT = new String[] {
            "Likes",
            "Comments", };
    ViewPager pager;
    TabPageIndicator indicator;

    //Shared Preferences for login credentials
    private SharedPreferences prefs = null;
    private String authToken = null;
    private String user_id = null;

    //ListView
    private ListView like_listView;
    private ArrayList<PACircleCommentsDialog.SLikedUserss> _list_likedUsers;
    private ArrayList<User> _list_liked;

    private ListView comment_listView;
    private EditText comment_editText;
    private Button comment_button;
    private CommentAdapter comment_adapter;
    private ArrayList<Comment> _list_comments;

    private ArrayList<Friend> _list_friends;

    private SLikedUserAdapter _adapter_likedUsers;
    Service serFriends;
    Service serDetails;
    Service _serviceCommenting;

    private MainApplication _mainApp;

    //Others
    private LinearLayout lay;
    
    /**
     * Index of the page to open first: 0 is the likes page, 1 is the comments page.
     */
    private int state = 0;
    private String _feed_id = "";
    /**
     * Counts shown in the page titles; they start at 0 and are set from each feed details reply.
     */
    private int com_count = 0;
    private int lik_count = 0;

    /**
     * Keeps only the feed id, used by every details and comment request, and the starting page
     * index.
     */
    public SwipeyPACircleCommentsActivity(String feed_id, int current_state, String _current_feed_today_id, int _position, String _comment_text, String _feed_like_count){
    	state = current_state;
    	_feed_id = feed_id;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	getActivity().setTheme(R.style.StyledIndicators);
        rootView = inflater.inflate(
                R.layout.transparent_background, container, false);
        //Retrieve device dimensions

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Example: a 720x1280 screen gives height 1280/800 = 1.6 and width 720/480 = 1.5.
        height = (double)displaymetrics.heightPixels / screenHeight;
        width = (double)displaymetrics.widthPixels / screenWidth;

        _mainApp = MainApplication.getInstance();

        //Define all the layouts
     
        likesView = getActivity().getLayoutInflater().inflate(R.layout.swipey_pacircle_likes, null);
        likesView.setTag("LIKES");
        like_listView = (ListView) likesView.findViewById(R.id.s_new_feed_likes_listview);
        
        
        commentsView = getActivity().getLayoutInflater().inflate(R.layout.swipey_pacircle_comments, null);
        commentsView.setTag("COMMENTS");

        comment_listView = (ListView) commentsView.findViewById(R.id.s_new_feed_comments_listview);
        comment_editText = (EditText) commentsView.findViewById(R.id.s_new_feed_dialog_comment_edittext);
        
        comment_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Pan mode moves the window so the focused edit box stays above the keyboard
                    // instead of resizing the layout.
                    getActivity().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
        });

        comment_button = (Button) commentsView.findViewById(R.id.s_new_feed_dialog_comment_button);

        comment_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitComment();
            }
        });


        SwipeyPACircleCommentsPageAdapter adapter = new SwipeyPACircleCommentsPageAdapter();

        pager = (ViewPager) rootView.findViewById(R.id.s_pacircle_comments_viewpager);

        pager.setAdapter(adapter);

        // Posting to a Handler made on the main thread delays the page switch to a later loop
        // turn, after the adapter and indicator setup below has run.
        new Handler().post(new Runnable() {

            @Override
            public void run () {
            	pager.setCurrentItem(state);
            }
        });
        
        indicator = (TabPageIndicator) rootView.findViewById(R.id.s_pacircle_comments_indicator);
        indicator.setViewPager(pager);
        
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int scrollState) {
               
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // touch mode 1 = full screen on the likes page, 0 = margin elsewhere
                switch(position){ 
                    case 0:
                		SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                    	indicator.setCurrentItem(0);
                        break;
                    default:
                		SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                    	indicator.setCurrentItem(1);
                        break;
                }
            }
        });
        // The outer layout is the area around the dialog; a tap there closes the fragment.
        lay = (LinearLayout)rootView.findViewById(R.id.pacircle_comments_layout_outside_dialog);
        
        lay.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View view){
        		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        		// The keyboard is hidden before finishing, while the edit text still has its
        		// window token.
        		imm.hideSoftInputFromWindow(comment_editText.getWindowToken(), 0);

        		SlidingMain.main.finishFragment();
        	}
        });

        //Resize the layout for different devices
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.s_pacircle_comments_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)layout.getLayoutParams();
        // With the factors above, the dialog becomes (int)(580*1.6) = 928 px high and
        // (int)(445*1.5) = 667 px wide.
        layoutParams.height = (int) (580 * height);
        layoutParams.width = (int)(445 * width);

        //Load shared preference details
        prefs = getActivity().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
        // Missing preferences default to empty strings, and the details request is still sent with
        // them.
        authToken = prefs.getString("normetec_auth_token", "");
        user_id = prefs.getString("normetec_profile_user_id", "");
        System.out.print("FEEEED ID: " + _feed_id);
        // Starts the request chain: details, then friends once the details arrive.
        getFeedDetails(authToken, _feed_id);
        
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden){
    	super.onHiddenChanged(hidden);
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    }
    
    private void scrollMyListViewToBottom() {
        // Posted so the selection is applied after the list has taken the new adapter; count minus
        // one is the index of the last comment.
        comment_listView.post(new Runnable() {
            @Override
            public void run() {
            	comment_listView.setSelection(comment_adapter.getCount() - 1);
            }
        });
    }
    
    /**
     * Posts the edit box text unless it is empty or contains a blacklisted word. Only the exact
     * empty string is rejected, so text made of spaces goes on to the word check.
     */
    public void submitComment() {

        String comment = comment_editText.getText().toString();
        if (!comment.equals("")) {
            ArrayList<String> strBlackList = new ArrayList<String>();
            for (int x = 0; x < Common.black_list_words.size(); x++) {
                strBlackList.add(Common.black_list_words.get(x));
            }
            // Words are split on runs of whitespace and lowercased. Example: "Hi  BadWord" gives
            // ["hi", "badword"], which matches only if the blacklist holds "badword" in lower
            // case. A word with punctuation attached, such as "badword!", does not match.
            String[] comment_strs = comment.split("\\s+");
            List<String> wordList = Arrays.asList(comment_strs);
            ArrayList<String> wordsLowerCase = new ArrayList<String>();


            for (int i = 0; i < wordList.size(); i++) {
                wordsLowerCase.add(wordList.get(i).toLowerCase());
            }
            // retainAll runs on a copy, so the shared blacklist keeps all its entries; what is
            // left is the set of blacklist words found in the comment.
            List<String> common = new ArrayList<String>(strBlackList);
            common.retainAll(wordsLowerCase);
            if (common.size() != 0) {      //feed contains black listed words
                _mainApp.showError(getActivity(), getActivity(), "Post contains black listed words.", "Error");
            } else {
        		// The button stays disabled until onCompleted receives the commenting result, or
        		// its failure, and calls activateGUI.
        		deactivateGUI();
                commenting(authToken, _feed_id, comment);
            }
        } else {    //user's comment is empty
            _mainApp.showError(getActivity(), getActivity(), "Your message is empty.", null);            
        }
    }
    
    private void activateGUI(){
        comment_button.setEnabled(true);
    }
    
    private void deactivateGUI(){
        comment_button.setEnabled(false);        
    }
    
    /**
     * Sends a separate request with only the auth token after each successful comment; its reply
     * comes back through onCompleted.
     */
    public void featsComment(String auth_token) {
        Service service = new Service(SwipeyPACircleCommentsActivity.this);
        service.featsComment(auth_token);
    }
    
    /**
     * A null result means the request failed; only when the failing service is the commenting one
     * is the post button re-enabled. Any exception thrown while handling a reply is caught and
     * printed, so one bad reply does not break later callbacks.
     */
    @Override
    public void onCompleted(Service service, ServiceResponse result) {
        if (result == null) {
            if (service == _serviceCommenting)
                activateGUI();
            _mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection " +
                    "is OK, then try again.", null);
        } else {

            try {
                if (result.getAction() == ServiceAction.ActionGetFeedDetails) {
                    FeedDetailResult feedDetailResult = (FeedDetailResult)result.getData();
                    if (feedDetailResult == null) {
                        // Missing data in the reply sends the same details request again.
                        getFeedDetails(authToken, _feed_id);
                    } else {
                        if (feedDetailResult._status) {
                        	Common.progressDialog.dismiss();
                            
                            _list_comments = feedDetailResult._feedDetail._comments;

                            // A new comment adapter is built on every details reply, so a reload
                            // after posting shows the new comment.
                            comment_adapter = new CommentAdapter(getActivity(), getActivity(), this, authToken, user_id, _list_comments);
                            comment_listView.setAdapter(comment_adapter);
                            
                            com_count = feedDetailResult._feedDetail._comments.size();
                            lik_count = feedDetailResult._feedDetail._users.size();
                            
                            // Page titles read com_count and lik_count, so the indicator must
                            // redraw after they change.
                            indicator.notifyDataSetChanged();
                            
                            scrollMyListViewToBottom();
    
                            // The liked users are stored before the friends request, because the
                            // friends handler reads this list to build the likes page.
                            _list_liked = feedDetailResult._feedDetail._users;
                            
                            getFriends(authToken);
                        } else {
                        	Common.progressDialog.dismiss();                
                        }
                    }
                } else if (result.getAction() == ServiceAction.ActionGetFriends) {
                    final FriendsResult friendResult = (FriendsResult)result.getData();
                    if (friendResult == null) {
                        // Missing data in the friends reply sends the friends request again.
                        getFriends(authToken);
                    } else {
                        if (friendResult._status) {
                            // Builds the liked-user list on the UI thread and shows it on the likes
                            // page. Every liked user gets an entry, with bFriend set when the same
                            // id appears in the friends list.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Common.progressDialog.dismiss();
                                                       
                                    _list_friends = friendResult._list;
                                    _list_likedUsers = new ArrayList<PACircleCommentsDialog.SLikedUserss>();
                                    for (int i = 0; i < _list_liked.size(); i++) {
                                        PACircleCommentsDialog.SLikedUserss liked = new PACircleCommentsDialog.SLikedUserss();
                                        liked.user = _list_liked.get(i);
                                        for(int j = 0; j < _list_friends.size(); j++) {
                                            if (_list_friends.get(j)._user_id.equals(liked.user.id)) {
                                                liked.bFriend = true;
                                                break;
                                            }
                                        }
                              
                                        _list_likedUsers.add(liked);
                                    }
                                    _adapter_likedUsers = new SLikedUserAdapter(getActivity(), getActivity(), _list_likedUsers, user_id);
                                    like_listView.setAdapter(_adapter_likedUsers);
                                }
                            });
                        } else {
                        	Common.progressDialog.dismiss();
                            _mainApp.showError(getActivity(), getActivity(), friendResult._message, "Error");  
                        }
                    }
                } else if (result.getAction() == ServiceAction.ActionCommenting) {
                    final CommentingResult commentingResult = (CommentingResult)result.getData();
                    if (commentingResult != null) {
                        if (commentingResult._status) { //added comment successfully
                        	//reset focus to enable below code for opening keyboard after posting comment
                        	comment_editText.requestFocus();
                            // Focus and pan mode are set again so the keyboard can reopen over the
                            // box after a post.
                            getActivity().getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        	
                            //tell the feed view that refreshing is required
                            SwipeyPACircleActivity.isRefreshFeedAll = true;
                            SwipeyPACircleActivity.isRefreshFeedMy = true;
                            Common.progressDialog.dismiss();     
                            //refresh details
                            getFeedDetails(authToken, _feed_id);
                           
                            //clear comment edit text
                            comment_editText.setText("");
                            // Clearing the box and re-enabling the button happen after the reload
                            // is requested, so a second post is possible while it runs.
                            activateGUI();
                            
                            //featsComment
                            featsComment(authToken);
                        } else {        //add comment failed
                        	Common.progressDialog.dismiss();                            
                        	activateGUI();
                        }
                    } else {
                        Common.progressDialog.dismiss();
                        activateGUI();
                    }
                } else if (result.getAction() == ServiceAction.ActionLikeComment) {
                    final GeneralResult commentResult = (GeneralResult)result.getData();

                    if (commentResult != null) {
                        // Liking or unliking a comment only closes the progress dialog here; both
                        // outcomes are handled the same way.
                        if (commentResult._status) { //like comment successfully
                        	Common.progressDialog.dismiss();
                        } else {        //like comment failed
                        	Common.progressDialog.dismiss();           
                        }
                    }
                } else if (result.getAction() == ServiceAction.ActionUnlikeComment) {
                    final GeneralResult commentResult = (GeneralResult)result.getData();

                    if (commentResult != null) {
                        if (commentResult._status) { //unlike comment successfully
                        	Common.progressDialog.dismiss();
                        } else {        //unlike comment failed
                        	Common.progressDialog.dismiss();
                                   
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
    }

    /**
     * Two fixed pages whose views are built once in onCreateView. instantiateItem adds the same
     * view object each time, and destroyItem removes it, so list state and adapters survive page
     * switches.
     */
    public class SwipeyPACircleCommentsPageAdapter extends PagerAdapter {
    	@Override
    	public int getCount() {
    		return 2;
    	}
    	
    	@Override
        public CharSequence getPageTitle(int position) {
    		// Example: with lik_count 3 and com_count 5, the titles are "Likes [3]" and "Comments
    		// [5]", the second padded with spaces.
    		return (position == 0) ? "Likes [" + lik_count + "]" : (position==1) ? "      Comments [" + com_count + "]             " : CONTENT[position % CONTENT.length];
    	}
        
    	@Override
    	public Object instantiateItem(View collection, int position) {
			View itemView = null;
			if(position==0){
    			((ViewPager) collection).addView(likesView);
    			itemView = likesView;
    		}
    		else if(position==1){
    			((ViewPager) collection).addView(commentsView);
    			itemView = commentsView;
    		}
    		// Any position other than 0 or 1 returns null.
    		return itemView;
    	}
    	
    	@Override
    	public void destroyItem(View collection, int position, Object view) {
    		((ViewPager) collection).removeView((View) view);
    	}
    	
    	@Override
    	public boolean isViewFromObject(View view, Object object) {
    		// Pages are matched by identity, since each page's key is its own view.
    		return view == (View) object;
    	}
    	
    	@Override
    	public Parcelable saveState() {
    		// Returning null means the pager saves no state of its own.
    		return null;
    	}
    };
    
    /**
     * Pairs a user with a flag telling whether that user is in the viewer's friends list; a new
     * entry starts with an empty user and the flag cleared.
     */
    public class SLikedUserss {
        public boolean bFriend = false;
        public User user;
        
        public SLikedUserss() {
            user = new User();
            bFriend = false;
        }
    }
    
    /**
     * Each request shows the progress dialog, which the matching branch of onCompleted closes, and
     * stores its Service in a field so onDestroyView can stop it.
     */
    private void getFriends(String auth_token) {
    	Common.displayProgressDialog(getActivity(), true);
    	serFriends = new Service(SwipeyPACircleCommentsActivity.this);
    	serFriends.getFriends(auth_token);
    }

    public void getFeedDetails(String authToken, String feed_id) {
    	Common.displayProgressDialog(getActivity(), true);
    	serDetails = new Service(SwipeyPACircleCommentsActivity.this);
    	serDetails .getFeedDetails(authToken, feed_id);
    }
    
    private void commenting(String authToken, String feed_id, String comment) {
    	Common.displayProgressDialog(getActivity(), true);
    	// Kept in a field also so onCompleted can tell, by identity, that a failed reply came from
    	// the comment post.
    	_serviceCommenting = new Service(SwipeyPACircleCommentsActivity.this);
    	_serviceCommenting.Commenting(authToken, feed_id, comment);
    }

    /**
     * Stops any request still running, so no reply arrives after the views are gone, and clears
     * the image downloader cache.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(serFriends != null) {serFriends.stop();}
        if(serDetails != null) {serDetails.stop();}
        if( _serviceCommenting != null) {_serviceCommenting.stop();}
        ImageDownloader im = new ImageDownloader(getActivity());
        im.clearCache();
    }
}
