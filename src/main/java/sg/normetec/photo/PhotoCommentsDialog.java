/*
 * Shows the likes and comments of one photo as two swipeable tabs inside a dialog. onCreateView
 * builds both pages, links a ViewPager to a tab indicator and requests the photo detail.
 * onCompleted then handles every service reply. A detail reply fills the date-sorted comment list
 * and the tab counts, and only after that are the friends requested, because marking likers as
 * friends needs the liked-user list. A comment post is refused if the text is empty or holds a
 * black-listed word; while the post is in flight the button is disabled, and a successful post
 * clears the text and refreshes the detail.
 */
package sg.normetec.photo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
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
import sg.normetec.data.Friend;
import sg.normetec.data.FriendsResult;
import sg.normetec.data.GeneralResult;
import sg.normetec.data.PhotoDetailResult;
import sg.normetec.data.User;
import sg.normetec.pacircle.CommentAdapter;

public class PhotoCommentsDialog extends DialogFragment implements ServiceListener{	
	private View mainView;
	
	/**
	 * Only used as a fallback title for positions other than 0 and 1, which getPageTitle handles
	 * itself.
	 */
	private static final String[] CONTENT = new String[] { "Likes", "Comments" };
    TabPageIndicator indicator;
    ViewPager pager;
    View likesView;
    View commentsView;	
	/**
	 * Index of the page to open on, set by the two-argument constructor: 0 is Likes and any other
	 * value is Comments.
	 */
	private int current_tab = 0;
	
	/**
	 * Both counts are shown in the tab titles and stay 0 until the detail reply arrives. After
	 * that, indicator.notifyDataSetChanged makes the titles show them.
	 */
	private int com_count = 0;
	private int lik_count = 0;
	
	private ListView like_listView;
	private PhotoLikedUserAdapter _adapter_likedUsers;	
	
	private ListView comment_listView;
	private CommentAdapter comment_adapter;
	private EditText comment_editText;
	private Button comment_button;
	
	private ArrayList<User> _list_liked;
	private ArrayList<Comment> _list_comments;
	
	private ArrayList<LikedUser> _list_likedUsers;
	private ArrayList<Friend> _list_friends;	
	
	private MainApplication mainApp;	
	
	/**
	 * The reference screen size. width and height become the ratio of the real screen to it; for
	 * example, a 1600-pixel-tall screen gives height 2.0, so onStart makes the dialog 600 × 2.0 =
	 * 1200 pixels tall.
	 */
	private double screenWidth = 480;
	private double screenHeight = 800;
	private double width = 0;
	private double height = 0;
	
	private SharedPreferences prefs;	
	private String authToken, user_id;	
	
	private RelativeLayout progressDialogLayout;
	private RelativeLayout progressDialogLayoutV0;
	
	/**
	 * With this constructor, current_tab stays 0 and photoId stays null.
	 */
	public PhotoCommentsDialog() {}

	public PhotoCommentsDialog(int state, String _photoId) {
		current_tab = state;
		photoId = _photoId;
	}	

	private String photoId;
	
	/**
	 * Pairs a user who liked the photo with whether that user appears in the viewer's friend list;
	 * bFriend is set in the friends branch of onCompleted.
	 */
	public class LikedUser {
		public LikedUser() {
			super();
			bFriend = false;
		}
		
		public User user = new User();
		public boolean bFriend = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		height = displaymetrics.heightPixels/screenHeight;
		width = displaymetrics.widthPixels/screenWidth;
		
		// Removes the dialog's title bar; Android requires window features to be requested before
		// the window's content is set.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		
		mainApp = MainApplication.getInstance();	
		
		// An absent key reads as an empty string. user_id is later compared with each liker's id
		// to spot the viewer's own entry.
		prefs = getActivity().getSharedPreferences("normetec_prefs", 0);
		authToken = prefs.getString("normetec_auth_token", "");
		user_id = prefs.getString("normetec_profile_user_id", "");
		
		getActivity().setTheme(R.style.StyledIndicators);
		mainView = inflater.inflate(R.layout.swipey_pacircle_main, container);
		
		SwipeyPACirclePageAdapter adapter = new SwipeyPACirclePageAdapter();
        pager = (ViewPager)mainView.findViewById(R.id.pacircle_viewpager);
        pager.setAdapter(adapter);
        
        indicator = (TabPageIndicator)mainView.findViewById(R.id.pacircle_indicator);
        indicator.setViewPager(pager);
        
        // Keeps the sliding menu's touch mode and the indicator in step with the page: page 0 uses
        // full-screen touch, and any other page uses margin touch.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {		
			@Override
			public void onPageSelected(int arg0) {
				switch(arg0) {
					case 0:
						// full-screen touch mode for the sliding menu
						SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
						indicator.setCurrentItem(0); 
						break;
					default:
						// margin touch mode for the sliding menu
						SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
						indicator.setCurrentItem(1);
						break;
				}				
			}			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
       
        // Posted to the main thread's queue, so the jump to the requested tab runs after
        // onCreateView has returned and the pager has its adapter.
        new Handler().post(new Runnable() {
			@Override
			public void run() {
				pager.setCurrentItem(current_tab);	
			}
		});
        
        // Both pages are inflated without a parent; the pager adapter adds them to the pager in
        // instantiateItem and reuses the same two views.
        likesView = getActivity().getLayoutInflater().inflate(R.layout.swipey_pacircle_likes, null);
        progressDialogLayoutV0 = (RelativeLayout)likesView.findViewById(R.id.s_pacircle_dialog_likes_progress_dialog_layout);
        like_listView = (ListView)likesView.findViewById(R.id.s_new_feed_likes_listview);
        
        // Stores the chosen liker in SlidingMain.main for the next screen. For the viewer's own
        // id, only goToMyProfile is set; for a friend, goToMyFriendProfile is set along with the
        // profile fields; for anyone else, only the profile fields are set. The list gets no
        // adapter until the friends reply builds _list_likedUsers, so no clicks can arrive before
        // then.
        like_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SlidingMain.main.isFromPhoto = true;
				
				if (_list_likedUsers.get(position).user.id.equals(user_id)) {
					SlidingMain.main.goToMyProfile = true;
				}
				else {				
					if (_list_likedUsers.get(position).bFriend == true) {		        	
						SlidingMain.main.goToMyFriendProfile = true; 						
						SlidingMain.main.profile_id = _list_likedUsers.get(position).user.id;
			            SlidingMain.main.profile_first_name = _list_likedUsers.get(position).user.first_name;
			            SlidingMain.main.profile_last_name = _list_likedUsers.get(position).user.last_name;
			            SlidingMain.main.profile_image = _list_likedUsers.get(position).user.image;
					}
					else {
						SlidingMain.main.profile_id = _list_likedUsers.get(position).user.id;
			            SlidingMain.main.profile_first_name = _list_likedUsers.get(position).user.first_name;
			            SlidingMain.main.profile_last_name = _list_likedUsers.get(position).user.last_name;
			            SlidingMain.main.profile_image = _list_likedUsers.get(position).user.image;
					}
				}
				
				// The dialog is dismissed first, then its view teardown is run, and finally the
				// host activity is closed.
				dismiss();
				onDestroyView();
				getActivity().finish();
			}        	
        });
                
        commentsView = getActivity().getLayoutInflater().inflate(R.layout.swipey_pacircle_comments, null);
        progressDialogLayout = (RelativeLayout)commentsView.findViewById(R.id.s_pacircle_dialog_comments_progress_dialog_layout);
        comment_listView = (ListView)commentsView.findViewById(R.id.s_new_feed_comments_listview);
        comment_editText = (EditText)commentsView.findViewById(R.id.s_new_feed_dialog_comment_edittext);
        comment_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
		            // Pan mode moves the window up instead of resizing it, so the keyboard does
		            // not cover the comment box.
		            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		        }				
			}
		});
        comment_button = (Button)commentsView.findViewById(R.id.s_new_feed_dialog_comment_button);
        comment_button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				postComment();
			}
		});
        
        // The first request shows both loading layouts; its reply goes to onCompleted.
        getPhotoDetails(authToken, photoId);        	
		
		return mainView;
	}
	
	/**
	 * Sends a separate request with only the token. Its reply also reaches onCompleted, which acts
	 * only on the four actions it tests.
	 */
	public void featsComment(String auth_token){
		Service service = new Service(this);
		service.featsComment(auth_token);
	}
	
	@Override
    public void onStart(){
        super.onStart();        
        if (getDialog() != null) {
        	// Full width; the height is 600 reference pixels scaled by the screen ratio computed
        	// in onCreateView.
        	getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (600*height));
        }
    }
	
	private void postComment() {
		String text = comment_editText.getText().toString();
		
		if(comment_editText.getText().toString().length() == 0) {
			Toast.makeText(getActivity(), "Write your comment first.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		ArrayList<String> strBlackList = new ArrayList<String>();
		// Copies the shared black list into a local list so that retainAll below can shrink a copy
		// without touching Common.black_list_words.
		for(int x=0;x<Common.black_list_words.size();x++){
			strBlackList.add(Common.black_list_words.get(x));
		}

		// The text is split on runs of whitespace and each word is lower-cased, but punctuation
		// stays attached. For example, "Nice Photo!" gives "nice" and "photo!", so "photo!" does
		// not match a black-list entry "photo". Black-list entries themselves are compared as
		// stored.
		String comment_strs[] = comment_editText.getText().toString().split("\\s+");		
		List<String> wordList = Arrays.asList(comment_strs);
		
		ArrayList<String> wordsLowerCase = new ArrayList<String>();
		for(int i=0;i<wordList.size();i++){
			wordsLowerCase.add(wordList.get(i).toLowerCase());
		}
		
		// reject the comment if any of its words is black listed
		List<String> common = new ArrayList<String>(strBlackList);	
		common.retainAll(wordsLowerCase);
		
		if(common.size()!=0){
			mainApp.showError(getActivity(), getActivity(), "Post contains black listed words.", "Error");
			return;
		}
		
		// The button stays disabled while the post is in flight. It is re-enabled once the post's
		// reply, or its failure, comes.
		deactivateGUI();
		// The text sent is the original, not lower-cased and not trimmed.
		postPhotoComment(authToken, text, photoId);
	}
	
	private void activateGUI() {
		// Looks the button up again by id; it is the same view as comment_button.
		Button btn = (Button)commentsView.findViewById(R.id.s_new_feed_dialog_comment_button);
		btn.setEnabled(true);
	}	
	
	private void deactivateGUI() {
		Button btn = (Button)commentsView.findViewById(R.id.s_new_feed_dialog_comment_button);		
		btn.setEnabled(false);
	}
	
	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		if (result == null) {
			if (service == _servicePostComment)
				activateGUI();
			mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
		}
		else {
			if (result.getAction() == ServiceAction.ActionGetPhotoDetail) {
				final PhotoDetailResult photoDetailResult = (PhotoDetailResult)result.getData();		
				// Missing data repeats the same request, with no retry limit, until data arrives.
				if(photoDetailResult == null)
				{
					getPhotoDetails(authToken, photoId);
					return;
				}
				
				if (photoDetailResult._status)
				{
					_list_comments = photoDetailResult._photoDetail._comments;					
					// The sort compares date strings as text, ignoring case, so the order follows
					// time only if the date format sorts that way as text.
					Collections.sort(_list_comments, new CommentDateComparator());					
					comment_adapter = new CommentAdapter(getActivity(), getActivity(), this, authToken, user_id, _list_comments);
					comment_listView.setAdapter(comment_adapter);
					com_count = _list_comments.size();
					
					// The counts are set before notifyDataSetChanged so the tab titles read the
					// new values.
					lik_count = photoDetailResult._photoDetail._users.size();
					indicator.notifyDataSetChanged();
					
					_list_liked = photoDetailResult._photoDetail._users;
					// The friends request is sent only now, because the friend check needs
					// _list_liked from this reply.
					getFriends(authToken);
					progressDialogLayout.setVisibility(View.GONE);	
				}
				else
				{
					// If the detail status is false, both loading layouts are hidden and the lists
					// stay empty.
					progressDialogLayout.setVisibility(View.GONE);
					progressDialogLayoutV0.setVisibility(View.GONE);					
				}
			}
			else if (result.getAction() == ServiceAction.ActionGetFriends) {
				final FriendsResult friendResult = (FriendsResult)result.getData();
				if(friendResult == null)
				{
					getFriends(authToken);
					return;
				}
				
				if (friendResult._status) {								
					getActivity().runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							progressDialogLayoutV0.setVisibility(View.GONE);
							
							_list_friends = friendResult._list;
																			
							_list_likedUsers = new ArrayList<LikedUser>();
							// Each liker is checked against every friend by id, and the first
							// match sets bFriend. For example, 3 likers of whom one is a friend
							// give 3 entries with one true flag.
							if (_list_liked.size() != 0) {		
								for (int i = 0; i < _list_liked.size(); i++) {
									LikedUser liked = new LikedUser();
									liked.user = _list_liked.get(i);
									
									for(int j = 0; j < _list_friends.size(); j++) {			
										if (_list_friends.get(j)._user_id.equals(liked.user.id)) {
											liked.bFriend = true;
											break;
										}
									}
									
									_list_likedUsers.add(liked);
								}
							}
							
							_adapter_likedUsers = new PhotoLikedUserAdapter(getActivity(), getActivity(), _list_likedUsers, user_id);
							like_listView.setAdapter(_adapter_likedUsers);						
						}
					});							
				} else {
					// Both loading layouts are hidden, then the server's own message is shown.
					progressDialogLayout.setVisibility(View.GONE);
					progressDialogLayoutV0.setVisibility(View.GONE);
					mainApp.showError(getActivity(), getActivity(), friendResult._message, "Error");
				}				
			}
			else if(result.getAction() == ServiceAction.ActionPostPhotoComment) {
				final GeneralResult generalResult = (GeneralResult) result.getData();
				
				// Missing post data re-enables the button without any message, and the text stays
				// in the box.
				if(generalResult == null){
					activateGUI();
					return;
				}						
				
				if (generalResult._status) {					
				getActivity().runOnUiThread(new Runnable() {						
						@Override
						public void run() {	
							comment_editText.setText("");
							activateGUI();
							// Refreshes the lists without showing the loading layouts, then sends
							// the featsComment request.
							getPhotoDetails2(authToken, photoId);
							featsComment(authToken);
						}
					});
				}
				else {
					activateGUI();
					mainApp.showError(getActivity(), getActivity(), generalResult._message, "Error");
				}
			}
			
			// A separate if rather than else-if. Any delete-comment reply dismisses the shared
			// Common.progressDialog, and the detail is refreshed only if the status is true.
			if (result.getAction() == ServiceAction.ActionDeleteComment) {
				final GeneralResult resultLike = (GeneralResult) result.getData();
				Common.progressDialog.dismiss();
				if(resultLike != null){
					if(resultLike._status){
						getPhotoDetails2(authToken, photoId);
					}
				}
			}
		}
	}
	
	/**
	 * Same request as getPhotoDetails2, but it also shows both loading layouts; service always
	 * holds the most recent detail request.
	 */
	public void getPhotoDetails(String au, String photo_id) {
		progressDialogLayout.setVisibility(View.VISIBLE);
		progressDialogLayoutV0.setVisibility(View.VISIBLE);
		service = new Service(this);
		service.getPhotoDetail(au, photo_id);
	}
	
	public void getPhotoDetails2(String au, String photo_id) {
		service = new Service(this);
		service.getPhotoDetail(au, photo_id);
	}
	
	/**
	 * The service is kept in _servicePostComment so that onCompleted can tell a failed post from
	 * other failures.
	 */
	private void postPhotoComment(final String auth_token, final String comment, final String photo_id) {
		_servicePostComment = new Service(this);
		System.out.print("comment=" + comment + "&photo_id=" + photo_id);
		_servicePostComment.postPhotoComment(auth_token, comment, photo_id);
	}
	
	private void getFriends(final String auth_token) {
		// Shows the likes loading layout; the friends reply hides it on success or failure.
		progressDialogLayoutV0.setVisibility(View.VISIBLE);
		Service ser = new Service(this);
		ser.getFriends(auth_token);
	}
	
	/**
	 * Serves the two fixed pages. destroyItem only removes a page from the pager, so the same view
	 * can be added again when the user swipes back.
	 */
	public class SwipeyPACirclePageAdapter extends PagerAdapter{
	    	@Override
			public int getCount() {
				return 2;
			}
	    	
	    	@Override
			public CharSequence getPageTitle(int position) {
	    		// The titles carry the current counts; the Comments title is padded with spaces on
	    		// both sides.
	    		if(position == 0) return "Likes" + " [" +lik_count+ "]";
	    		else if(position == 1) return "      Comments" + " [" +com_count+ "]             ";
	    		return CONTENT[position % CONTENT.length];
			}
	    	
	    	@Override
			public Object instantiateItem(View v, int position){
	    		Object obj = new Object();
	    		
	    		if(position == 0){
	    			((ViewPager) v).addView(likesView);
			        obj = likesView;
	    		}
	    		else{
	    			((ViewPager) v).addView(commentsView);
			        obj = commentsView;
	    		}
			    
	           return obj;
	        }
			
			@Override
			public void destroyItem(View v, int arg1, Object obj) {
			    ((ViewPager) v).removeView((View) obj);
			}
		
			@Override
		    public boolean isViewFromObject(View v, Object obj) {
		        return v==((View) obj);
		    }

			@Override
			public Parcelable saveState() {
				return null;
			}
	    }
	
	private class CommentDateComparator implements Comparator<Comment> { 
	     /**
	      * Compares the date strings as text, ignoring case.
	      */
	     public int compare(Comment left, Comment right) { 			     
	    	return left.date.compareToIgnoreCase(right.date);
	     }
	}
	
	Service service;	
	Service _servicePostComment;
	Service _serviceGetComments; 	
	
	/**
	 * Only calls the superclass; the likes click listener also calls it directly, right after
	 * dismiss.
	 */
	public void onDestroyView() {
		super.onDestroyView();
	}
}
