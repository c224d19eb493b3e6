/*
 * Shows the likes and comments of one feed item on two swipeable pages, and lets the user post a
 * comment. onCreateView builds both pages, wires their listeners and calls getFeedDetails. The
 * feed-details reply, handled in onCompleted, fills the comment list and tab counts, keeps the
 * likers and then requests the friend list. The friend-list reply marks each liker as friend or
 * stranger and fills the like list, so the two requests must run in that order. Every Service
 * created here reports back to onCompleted, which branches on the action. A successful post
 * reloads the details and sets a flag that onDestroyView reports to the target fragment.
 */
package sg.normetec.pacircle;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import sg.normetec.data.CommentingResult;
import sg.normetec.data.FeedDetailResult;
import sg.normetec.data.Friend;
import sg.normetec.data.FriendsResult;
import sg.normetec.data.GeneralResult;
import sg.normetec.data.User;
import sg.normetec.friends.StrangerProfileActivity;
import sg.normetec.friends.SwipeyFriendProfileActivity;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.profile.SwipeyMyProfileActivity;

/**
 * Each Service is created with this dialog as its listener, so every reply arrives in onCompleted.
 */
public class PACircleCommentsDialog extends DialogFragment implements ServiceListener
{
	
	private ListView like_listView;
	private ListView comment_listView;
	private Vibrator vibrator;
	private EditText comment_editText;
	private Button comment_button;
	private RelativeLayout progressDialogLayout;
	private RelativeLayout progressDialogLayoutV0;
	/**
	 * Built only when the friend list arrives; the like-row click handler indexes it by row
	 * position, which matches the adapter's order.
	 */
	private ArrayList<SLikedUserss> _list_likedUsers;
	private ArrayList<Comment> _list_comments;
	private SLikedUserAdapter _adapter_likedUsers;
	private CommentAdapter comment_adapter;
	private ArrayList<Friend> _list_friends;
	/**
	 * Likers from the last feed-details reply, held until the friend reply can mark which of them
	 * are friends.
	 */
	private ArrayList<User> _list_liked;
	private MainApplication _mainApp;
	
	
	/**
	 * Pairs a liker with whether their id appears in the friend list; the like-row click handler
	 * uses bFriend to choose the profile screen.
	 */
	public static class SLikedUserss
	{
		public User user;
		public boolean bFriend;
		public SLikedUserss()
		{
			user = new User();
			bFriend = false;
		}
	}
	
	Service _serviceCommenting;
	FragmentPagerAdapter adapter;
	ViewPager pager;
	TabPageIndicator indicator;
	/**
	 * Reference screen size: the actual pixel size is divided by it, so a 1600-pixel-tall display
	 * gives height 2.0 and the dialog is drawn 600 * 2.0 = 1200 pixels tall.
	 */
	private double screenWidth = 480;
	private double screenHeight = 800;
	private double width = 0;
	private double height = 0;
	View layout;
	private LinearLayout lay;
    private View rootView;
	View likesView;
	View commentsView;
    private static final String[] CONTENT = new String[] { "Likes", "Comments"};
	
	
	private SharedPreferences prefs = null;
	private String authToken = null;
	private String user_id = null;
	/**
	 * Index of the page to open first, 0 for likes and 1 for comments.
	 */
	private int state = 0;
	
	private String _feed_id = "";
	/**
	 * Counts shown in the tab titles; both stay 0 until feed details arrive.
	 */
	private int com_count = 0;
	private int lik_count = 0;
	
	/**
	 * Set after a successful post and read in onDestroyView to notify the target fragment.
	 */
	private boolean commented = false;
	
	public PACircleCommentsDialog()
	{
	}
	/**
	 * Keeps the feed to load and the page to open first.
	 */
	public PACircleCommentsDialog(String feed_id, int stat, String li, int pos, String commentCount, String likeCount)
	{
		state = stat;
		_feed_id = feed_id;
	}

	/**
	 * Serves the two views already inflated in onCreateView rather than building pages, and uses
	 * each view itself as its page key.
	 */
	public class SwipeyPACircleCommentsPageAdapter extends PagerAdapter 
	{
	   	//---returns the number of pages---
        @Override
        public int getCount() {
                return 2;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            if(position ==0){
                    // The counts appear in the titles, so they change only when
                    // indicator.notifyDataSetChanged runs after the details reply.
                    return "Likes [" + String.valueOf(lik_count) + "]";
            } else if(position == 1){
                    return "      Comments [" + String.valueOf(com_count) + "]             ";
            } else {
                    return CONTENT[position %  CONTENT.length];
            }
        }
	        
        //---Instantiate the views based on the position---
        @Override
        public Object instantiateItem(View collection, int position) {
        	if(position==0)
        	{
        		((ViewPager) collection).addView(likesView);
        		return likesView;
        	} else if(position == 1)
        	{
        		((ViewPager) collection).addView(commentsView);
        		return commentsView;
        	}
        	return null;
        }
	        
	    //---Destroy the view at the given position---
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
	    
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The vibrator is looked up here but not otherwise used in this class.
		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Scale factors relative to 800 by 480; onStart uses height to size the window.
		height = displaymetrics.heightPixels/screenHeight;
		width = displaymetrics.widthPixels/screenWidth;
		// Removes the dialog's title bar before the content view is returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		_mainApp = MainApplication.getInstance();
		prefs = getActivity().getSharedPreferences("normetec_prefs", Activity.MODE_PRIVATE);
		authToken = prefs.getString("normetec_auth_token", "");
		user_id = prefs.getString("normetec_profile_user_id", "");
		
		// Applies the indicator style to the activity before the layout that holds the
		// TabPageIndicator is inflated.
		getActivity().setTheme(R.style.StyledIndicators);
		rootView = inflater.inflate(R.layout.swipey_pacircle_main, container);
        SwipeyPACircleCommentsPageAdapter adapter2 = new SwipeyPACircleCommentsPageAdapter();
        pager = (ViewPager)rootView.findViewById(R.id.pacircle_viewpager);
        pager.setAdapter(adapter2);
        indicator = (TabPageIndicator)rootView.findViewById(R.id.pacircle_indicator);
        indicator.setViewPager(pager);
        pager.setOnPageChangeListener(new OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageSelected(int arg0) {
				// On the likes page the sliding menu reacts to touches over the whole screen; on
				// the comments page it reacts only at the edge margin. The indicator is kept on
				// the same tab.
				switch(arg0){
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
        // Posted to the main thread's queue so the starting page is set after the current setup
        // finishes, not while the pager is still being created.
        new Handler().post(new Runnable() {
		    public void run() {
		    	pager.setCurrentItem(state);
		    }
		});
        
        likesView = getActivity().getLayoutInflater().inflate(R.layout.swipey_pacircle_likes, null);
        likesView.setTag("LIKES");
        progressDialogLayoutV0 = (RelativeLayout) likesView.findViewById(R.id.s_pacircle_dialog_likes_progress_dialog_layout);
        like_listView = (ListView) likesView.findViewById(R.id.s_new_feed_likes_listview);
        like_listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The liker's id is compared with the signed-in user's id from preferences: that
				// user opens their own profile, a friend opens the friend profile, anyone else
				// opens the stranger profile. The dialog then closes in every case.
				if(_list_likedUsers.get(arg2).user.id.equals(user_id))
				{
					SlidingMain.main.switchContentDetails(new SwipeyMyProfileActivity());
				} else
				{
					if(_list_likedUsers.get(arg2).bFriend)
					{
					SlidingMain.main.switchContentDetails(new SwipeyFriendProfileActivity(_list_likedUsers.get(arg2).user.id, _list_likedUsers.get(arg2).user.first_name,  _list_likedUsers.get(arg2).user.last_name,  _list_likedUsers.get(arg2).user.image));
					} else
					{
						SlidingMain.main.switchContentDetails(new StrangerProfileActivity(_list_likedUsers.get(arg2).user.id, _list_likedUsers.get(arg2).user.first_name,  _list_likedUsers.get(arg2).user.last_name,  _list_likedUsers.get(arg2).user.image));
					}
				}
				dismiss();
				
			}});
        commentsView = getActivity().getLayoutInflater().inflate(R.layout.swipey_pacircle_comments, null);
        commentsView.setTag("COMMENTS");
    	progressDialogLayout = (RelativeLayout) commentsView.findViewById(R.id.s_pacircle_dialog_comments_progress_dialog_layout);
    	comment_listView = (ListView) commentsView.findViewById(R.id.s_new_feed_comments_listview);
    	comment_editText = (EditText) commentsView.findViewById(R.id.s_new_feed_dialog_comment_edittext);
    	comment_editText.setOnFocusChangeListener(new OnFocusChangeListener()
    	{

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Switches the window to pan mode when the comment box gains focus, so the
				// keyboard moves the window instead of resizing it.
				if (hasFocus)
				{
				   getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				}
				
			}
    		
    	});
    	comment_button = (Button) commentsView.findViewById(R.id.s_new_feed_dialog_comment_button);
    	comment_button.setOnClickListener(new OnClickListener()
    	{
			@Override
			public void onClick(View v) {
				submitComment();
				
			}
    	});
    	// Starts the chain: details first, then the friend list from inside onCompleted.
    	getFeedDetails(authToken, _feed_id);
    	
		
		return rootView;
    }
    
	@Override
	public void onStart() {
	    super.onStart();
	    if (getDialog() != null) {
	        // Full width, with height scaled from 600 reference pixels; for example 1.5 on a
	        // 1200-pixel-tall screen gives 900 pixels.
	        getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, (int)(600*height));
	    }
	}
	
	/**
	 * Posted so the selection runs after the list has taken its new adapter; selecting index count
	 * - 1 brings the newest row into view.
	 */
	private void scrollMyListViewToBottom() {
	    comment_listView.post(new Runnable() {
	        @Override
	        public void run() {
	            // Select the last row so it will scroll into view...
	        	comment_listView.setSelection(comment_adapter.getCount() - 1);
	        }
	    });
	}
	
	/**
	 * Empty text only shows a toast. Otherwise the text is split on runs of whitespace and each
	 * word is lowercased. For example "Hi  THERE" becomes [hi, there], and if "there" is a
	 * blacklist entry the post is refused with an error. Matching is exact per word, so "there!"
	 * would not match "there".
	 */
	public void submitComment()
	{
		String comment = comment_editText.getText().toString();
		if(!comment.equals(""))
		{
			ArrayList<String> strBlackList = new ArrayList<String>();
			for(int x = 0; x < Common.black_list_words.size(); x++)
			{
				strBlackList.add(Common.black_list_words.get(x));
			}
			String [] comment_strs = comment.split("\\s+");
			List<String> wordList = Arrays.asList(comment_strs);
			
			ArrayList<String> wordsLowerCase = new ArrayList<String>();
			for(int i = 0; i< wordList.size(); i++)
			{
				wordsLowerCase.add(wordList.get(i).toLowerCase());
			}
			
			// Works on a copy, so retainAll leaves the blacklist copy built above untouched.
			List<String> common = new ArrayList<String>(strBlackList);
			common.retainAll(wordsLowerCase);
			if(common.size() !=0 )
			{
				_mainApp.showError(getActivity(), getActivity(), "Post contains black listed words.", "Error");
			}
			
			else {
				commenting(authToken, _feed_id, comment);
			}
		} else
		{
			Toast.makeText(getActivity(), "Write your comment first.", Toast.LENGTH_SHORT).show();			
		}
	}
	
	public void featsComment(String auth_token)
	{
		Service featsComment = new Service(this);
		featsComment.featsComment(auth_token);
	}

	
	@Override
	public void onCompleted(Service service, ServiceResponse result) 
	{
		// A null response is treated as a connection failure, whatever the action.
		if ( result == null ) 
		{
			_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
		}  
		else 
		{
			try
			{
			  	if ( result.getAction() == ServiceAction.ActionGetFeedDetails ) 
			  	{
			  		FeedDetailResult feedDetailResult = (FeedDetailResult) result.getData();
					if ( feedDetailResult == null ) 
					{
						// Null data hides the progress layouts and shows an error.
						progressDialogLayout.setVisibility(View.GONE);
						progressDialogLayoutV0.setVisibility(View.GONE);
						_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
						return;
					}
					if(feedDetailResult._status)
					{
						_list_comments = feedDetailResult._feedDetail._comments;
						// Sorts by comparing the date strings as text, ignoring case; the list
						// then scrolls to the last row.
						Collections.sort(_list_comments, new CommentDateComparator());
						this.comment_adapter = new CommentAdapter(getActivity(), getActivity(), this, authToken, user_id, _list_comments);
						comment_listView.setAdapter(this.comment_adapter);
						com_count = feedDetailResult._feedDetail._comments.size();
						lik_count = feedDetailResult._feedDetail._users.size();
						indicator.notifyDataSetChanged();
						scrollMyListViewToBottom();
						_list_liked = feedDetailResult._feedDetail._users;
						// Requested only after _list_liked is set, because the friend handler
						// reads it.
						getFriends(authToken);
			    		// Only the comments spinner is hidden here; getFriends has just shown the
			    		// likes spinner, and the friend reply hides it.
			    		progressDialogLayout.setVisibility(View.GONE);
					}
					else
					{
						progressDialogLayout.setVisibility(View.GONE);
						progressDialogLayoutV0.setVisibility(View.GONE);			
					}
				} else if(result.getAction() == ServiceAction.ActionGetFriends )
				{
					final FriendsResult friendResult = (FriendsResult) result.getData();
					if ( friendResult == null ) 
					{
						progressDialogLayoutV0.setVisibility(View.GONE);
						_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
						return;
					}
					if(friendResult._status)
					{
						// Builds the liker rows and sets the adapter on the UI thread.
						getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run() {
								progressDialogLayoutV0.setVisibility(View.GONE);			
								
								//get friends
								_list_friends = friendResult._list;
								
								_list_likedUsers = new ArrayList<SLikedUserss>();
								// Checks each liker against each friend id and stops at the first
								// match; 5 likers and 100 friends take at most 500 comparisons.
								for(int i = 0; i < _list_liked.size(); i++)
								{
									SLikedUserss liked = new SLikedUserss();
									liked.user = _list_liked.get(i);
									//check bFriend
									for(int j = 0; j < _list_friends.size(); j++)
									{
										if(_list_friends.get(j)._user_id.equals(liked.user.id))
										{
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
						
					}
					else
					{
						// A failed friend reply hides both spinners and shows the server's
						// message.
						progressDialogLayout.setVisibility(View.GONE);
						progressDialogLayoutV0.setVisibility(View.GONE);			
						_mainApp.showError(getActivity(), getActivity(), friendResult._message, "Error");
					}
				}else if ( result.getAction() == ServiceAction.ActionCommenting ) 
			  	{
					CommentingResult commentingResult = (CommentingResult) result.getData();
				
					if ( commentingResult == null ) 
					{

						return;
					}
					// A successful post flags both feed lists on SwipeyPACircleActivity for
					// refresh, reloads this feed's details without spinners and clears the input
					// box. The reload also sends a new friend request.
					if(commentingResult._status)
					{
						comment_editText.requestFocus();
						getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
						SwipeyPACircleActivity.isRefreshFeedAll = true;
						SwipeyPACircleActivity.isRefreshFeedMy = true;
						commented = true;
		        		reloadFeedDetails(authToken, _feed_id);
		        		comment_editText.setText("");
		        		featsComment(authToken);
					}
				} else if ( result.getAction() == ServiceAction.ActionLikeComment ) 
			  	{
					GeneralResult commentResult = (GeneralResult) result.getData();
				
					if ( commentResult == null ) 
					{

						// With null data the shared progress dialog is still dismissed.
						Common.progressDialog.dismiss();
						return;
					}
					if(commentResult._status)
					{
						Common.progressDialog.dismiss();
					} else
					{
						Common.progressDialog.dismiss();
					}
				} else if ( result.getAction() == ServiceAction.ActionUnlikeComment ) 
			  	{
					GeneralResult commentResult = (GeneralResult) result.getData();
				
					if ( commentResult == null ) 
					{

						Common.progressDialog.dismiss();
						return;
					}
					if(commentResult._status)
					{
						Common.progressDialog.dismiss();
					} else
					{
						Common.progressDialog.dismiss();
					}
				}
		  	// A delete reply dismisses the shared progress dialog first, then reloads the details
		  	// only if the server reports success.
		  	if ( result.getAction() == ServiceAction.ActionDeleteComment ) 
		  	{
				GeneralResult resultLike = (GeneralResult) result.getData();
				Common.progressDialog.dismiss();
				if ( resultLike == null ) 
				{
					return;
				}
				if(resultLike._status)
				{
					reloadFeedDetails(authToken, _feed_id);
				}
			}
			} catch(Exception e)
			{
				
			}
		}	
	}
	
	/**
	 * Shows the likes spinner, which the friend reply hides.
	 */
	private void getFriends(String auth_token)
	{
		progressDialogLayoutV0.setVisibility(View.VISIBLE);

		// Replaces any earlier friend Service, so onDestroyView stops only the latest one.
		serFriends = new Service(this);
		serFriends.getFriends(auth_token);
	}
	Service serFriends;
	Service serDetails;
	
	/**
	 * The first load shows both spinners; reloadFeedDetails skips them so the lists stay visible
	 * while refreshing.
	 */
	public void getFeedDetails(String authToken, String feed_id)
	{
		progressDialogLayout.setVisibility(View.VISIBLE);
		progressDialogLayoutV0.setVisibility(View.VISIBLE);
		serDetails = new Service(this);
		serDetails.getFeedDetails(authToken, feed_id);
	}
	
	/**
	 * Overwrites serDetails, so onDestroyView stops only the latest details request.
	 */
	public void reloadFeedDetails(String authToken, String feed_id)
	{
		serDetails = new Service(this);
		serDetails.getFeedDetails(authToken, feed_id);
	}
	
	private void commenting(String authToken, String feed_id, String comment)
	{
		_serviceCommenting = new Service(this);
		_serviceCommenting.Commenting(authToken, feed_id, comment);
	}
	
	/**
	 * Runs when the dialog's view is torn down. After a successful post it calls the target
	 * fragment's onActivityResult with request and result code 111 and no data. It then stops any
	 * pending requests and clears the image cache.
	 */
	@Override
	public void onDestroyView() 
	{	
		super.onDestroyView();
		if(commented)
			getTargetFragment().onActivityResult(111, 111, null);
		if(serFriends != null)
		{
			serFriends.stop();
		}
		if(serDetails!=null)
		{
			serDetails.stop();
		}
		if(_serviceCommenting != null)
		{
			_serviceCommenting.stop();
		}
		
		ImageDownloader im = new ImageDownloader(getActivity());
		im.clearCache();
	}
	/**
	 * Orders comments by case-insensitive comparison of their date strings.
	 */
	private class CommentDateComparator implements Comparator<Comment> {

	    @Override

	    public int compare(Comment newFeed, Comment newFeed2) {

	        return newFeed.date.compareToIgnoreCase(newFeed2.date);

	    }

	}

}
