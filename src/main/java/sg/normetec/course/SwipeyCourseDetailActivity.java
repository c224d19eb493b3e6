/*
 * Shows one course in a two-page swipeable fragment: a details page with title, description,
 * image, attendance count and a like, share and comment bar, and a page listing the course's
 * classes. onCreateView restores or takes the constructor identifiers, inflates both pages and
 * requests the course detail. Every Service reply comes back to onCompleted, which dispatches on
 * the reply's action. A successful course detail fills the views and builds the source URI, and
 * createSourceURI then requests the external feed, only when logged in; the feed's like list and
 * comments drive the like icon and the comment list. Like, unlike and comment clicks post through
 * Service, and each success fetches the feed again and sends a follow-up feats request.
 */
package sg.normetec.course;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sg.normetec.ClickListener;
import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.ClassInfo;
import sg.normetec.data.Comment;
import sg.normetec.data.CourseDetailResult;
import sg.normetec.data.ExFeedResult;
import sg.normetec.data.GeneralResult;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.others.ShareActivity;
import sg.normetec.pacircle.CommentCompactAdapter;

/**
 * Passes itself to each Service it creates, so every reply arrives in onCompleted; onClicked
 * switches on the view id of the like, comment, email and share controls.
 */
public class SwipeyCourseDetailActivity extends Fragment implements ServiceListener, ClickListener {

	private MainApplication _mainApp;
	private SharedPreferences preferences = null;
	private String authToken = null;
	private String user_id = null;
	/**
	 * Course and class identifiers. _ccid filters the class list when _bRecommend is false and is
	 * added to the source URI in that case.
	 */
	private String _course_id = "";
	private String _ccid = "";
	private ListView _listview_classes = null;
	private ImageDownloader _imageDownloader;
	private TextView _tv_like_title = null;
	private TextView _tv_like_value = null;
	private ImageView _iv_like = null;
	private ImageView _iv_share = null;
	/**
	 * Stays empty until createSourceURI runs after a successful course detail; getExFeed,
	 * likeExFeed and the share screen all use it.
	 */
	private String _exSource_uri = "";
	/**
	 * These three start as course fields from the detail reply, are overwritten by the feed
	 * target's fields when the feed loads, and are sent with like and comment requests.
	 */
	protected String _exSource_title = "";
	protected String _exSource_image = "";
	protected String _exSource_description = "";
	protected LinearLayout _lv_comment_list;

	protected String _pa_id = "";
	/**
	 * True shows every class and leaves ccid out of the source URI; false keeps only classes whose
	 * ccid equals _ccid.
	 */
	protected boolean _bRecommend = true;
	
	/**
	 * Set true only when user_id appears in the feed's like list; decides whether a like click
	 * likes or unlikes.
	 */
	protected boolean _bLiked = false;
	protected String _like_count = "";
	private Service _service_courseDetail;
	/**
	 * Null until the detail reply arrives; the email and share handlers catch the exception this
	 * causes and show a "please wait" toast.
	 */
	private CourseDetailResult courseDetailResult = null;
	/**
	 * Taken from the latest feed reply and sent by unlikeFeed.
	 */
	private String feed_id = null;
	
	View detailsView;
	View classView;
	
	/**
	 * The framework re-creates fragments through the public no-argument constructor, so in that
	 * case the identifiers come only from the saved state read in onCreateView.
	 */
	public SwipeyCourseDetailActivity() { }
	
	public SwipeyCourseDetailActivity(String course_id) {
		_course_id = course_id;
	}
	
	public SwipeyCourseDetailActivity(String course_id, String ccid, String pa_id, boolean recommend) {
		_course_id = course_id;
		_ccid = ccid;
		_pa_id = pa_id;
		_bRecommend = recommend;
	}
	
	/**
	 * _ccid keeps its empty default here, so with isRecommended false only classes whose ccid is
	 * empty would be listed.
	 */
	public SwipeyCourseDetailActivity(String course_id, String pa_id, boolean isRecommended) {
		_course_id = course_id;
		_pa_id = pa_id;
		_bRecommend = isRecommended;
	}
	public SwipeyCourseDetailActivity(String course_id, boolean isRecommended) {
		_course_id = course_id;
		_bRecommend = isRecommended;
	}
	
	private View mainView;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			SlidingMain.currentFragment = FragmentLocation.CourseDetail;
			SlidingMain.main.text_header.setText("Courses");
			SlidingMain.main.mainHeaderLayout.setVisibility(View.VISIBLE);
			SlidingMain.main.searchHeaderLayout.setVisibility(View.INVISIBLE);
		}
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("course_id", _course_id);
		outState.putString("ccid", _ccid);
		outState.putString("pa_id", _pa_id);
		outState.putBoolean("recommend", _bRecommend);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        super.onCreateView(inflater, container, savedInstanceState);
	        if (savedInstanceState != null && savedInstanceState.containsKey("course_id")) {
	        	_course_id = savedInstanceState.getString("course_id");
	        	_ccid = savedInstanceState.getString("ccid");
	        	_pa_id = savedInstanceState.getString("pa_id");
	        	_bRecommend = savedInstanceState.getBoolean("recommend");
	        }

	        SlidingMain.currentFragment = FragmentLocation.CourseDetail;
	        SlidingMain.main.text_header.setText("Courses");
	        SlidingMain.main.mainHeaderLayout.setVisibility(View.VISIBLE);
			SlidingMain.main.searchHeaderLayout.setVisibility(View.INVISIBLE);
			
    	 	getActivity().setTheme(R.style.StyledIndicators);
    	 	mainView = inflater.inflate(R.layout.swipey_course_detail_main, container, false);
    	 	
    	 	// instantiateItem returns detailsView and classView, which are inflated further down
    	 	// this method; they must exist before the pager builds its pages.
    	 	SwipeyCourseDetailPageAdapter adapter = new SwipeyCourseDetailPageAdapter();
            pager = (ViewPager)mainView.findViewById(R.id.course_detail_viewpager);
            pager.setAdapter(adapter);
            indicator = (TabPageIndicator)mainView.findViewById(R.id.course_detail_indicator);
            indicator.setViewPager(pager);
            
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                	// sliding menu touch mode: 1 on the first page, 0 elsewhere
                	switch (position)
                	{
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
            
            _mainApp = MainApplication.getInstance();
			// Token and user id are read once per view creation, with empty strings when nothing
			// is stored; user_id is matched against the feed's like list.
			preferences = getActivity().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
			authToken = preferences.getString("normetec_auth_token", "");
			user_id = preferences.getString("normetec_profile_user_id", "");
            
            
            // initialize views
            detailsView = getActivity().getLayoutInflater().inflate(R.layout.swipey_course_detail_details, null);
    		_lv_comment_list = (LinearLayout) detailsView.findViewById(R.id.s_course_layout_comment_list);
    		
    		// initFavoriteBar, called at the end of this method, sets this same list visible when
    		// logged in; the feed reply later shows or hides it by comment count.
    		_lv_comment_list.setVisibility(LinearLayout.GONE);
    		
    		classView = getActivity().getLayoutInflater().inflate(R.layout.swipey_course_detail_class, null);
    		_listview_classes = (ListView) classView.findViewById(R.id.s_course_detail_layout_classes_listview);
    		
    		_imageDownloader = new ImageDownloader(getActivity());
    		final EditText comment = (EditText)detailsView.findViewById(R.id.s_course_comment_bar_layout_comment_edittext);
    		// Pan mode makes the window shift up rather than resize when the keyboard opens for
    		// the comment box.
    		comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus)
						getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				}
			});
    		
    		// The request always asks for ccid "all"; narrowing to one class happens on the reply,
    		// using _ccid.
    		getCourseDetail(_course_id, "all");

    		initFavoriteBar();
	        return mainView;
	 }

	 /**
	  * Serves two fixed, already inflated views; saveState returns null, so the pager stores no
	  * adapter state across re-creation.
	  */
	 public class SwipeyCourseDetailPageAdapter extends PagerAdapter {
	    @Override
	    public int getCount() {
	        return 2;
	    }
	    @Override
	    public CharSequence getPageTitle(int position) {
	        // The modulo keeps the title index inside CONTENT for any position.
	        return CONTENT[position % CONTENT.length];
	    }

	    @Override
	    public Object instantiateItem(View collection, int position) {
	    	
	    	if (position == 0)
	    	{
	    		 ((ViewPager) collection).addView(detailsView);
	    		 return detailsView;
	    	}
	    	else
	    	{
	    		((ViewPager) collection).addView(classView);
	    		return classView;
	    	}
	    }
	    
	    @Override
	    public void destroyItem(View collection, int position, Object o) {
	        View view = (View)o;
	        ((ViewPager) collection).removeView(view);
	    }
	    
	    @Override
	    public boolean isViewFromObject(View v, Object o) {
	    	// A page's key object is the view itself, so identity comparison matches page to view.
	    	return v == ((View)o);
	    }
	    
	    @Override
	    public Parcelable saveState() {
	        return null;
	    }
	}
	 /**
	  * Tab titles in page order: index 0 details, index 1 classes.
	  */
	 private static final String[] CONTENT = new String[] { "Details", "Class",};
	    FragmentPagerAdapter adapter;
	    ViewPager pager;
	    TabPageIndicator indicator;
	    
	/**
	 * Shows or hides the like and share controls, the comment input and the comment list by login
	 * state. updateLayout repeats the like and share part after each reply but leaves the comment
	 * views alone.
	 */
	private void initFavoriteBar(){
		_iv_like = ((ImageView) detailsView.findViewById(R.id.s_course_favorite_bar_like_image));
		_iv_share = ((ImageView) detailsView.findViewById(R.id.s_course_favorite_bar_share_image));
		_tv_like_title = (TextView) detailsView.findViewById(R.id.s_course_favorite_bar_like_title_text);
		_tv_like_value = (TextView) detailsView.findViewById(R.id.s_course_favorite_bar_like_text);
		RelativeLayout comment_layout = (RelativeLayout) detailsView.findViewById(R.id.course_comment_layout);
		LinearLayout comment_list = (LinearLayout) detailsView.findViewById(R.id.s_course_layout_comment_list);

		if (MainApplication.isLoggedIn)
		{
			_iv_like.setVisibility(View.VISIBLE);
			_iv_share.setVisibility(View.VISIBLE);
			_tv_like_title.setVisibility(View.VISIBLE);
			_tv_like_value.setVisibility(View.VISIBLE);
			comment_layout.setVisibility(View.VISIBLE);
			comment_list.setVisibility(View.VISIBLE);
		}
		else
		{
			_iv_like.setVisibility(View.GONE);
			_iv_share.setVisibility(View.GONE);
			_tv_like_title.setVisibility(View.GONE);
			_tv_like_value.setVisibility(View.GONE);
			comment_layout.setVisibility(View.GONE);
			comment_list.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onCompleted(Service service, ServiceResponse result) {

		if (result == null)
		{
			if (Common.progressDialog != null)
				Common.progressDialog.dismiss();
			_mainApp.showError(getActivity(), getActivity(), 
					"Failed to load data. " +
							"Please make sure that the connection is OK, then try again.", null);
		}
		else if (result.getAction() == ServiceAction.ActionGetCourseDetail)
		{
			courseDetailResult = (CourseDetailResult) result.getData();
			
			if (courseDetailResult == null) {
				// A null payload is reported as a failed load.
				_mainApp.showError(getActivity(), getActivity(), 
						"Failed to load data. " +
								"Please make sure that the connection is OK, then try again.", null);
			} else {
				if (courseDetailResult._status) {
					// The view updates are posted to the UI thread because they touch the detail
					// and class pages.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							_exSource_title = courseDetailResult._course.course_title;
							_exSource_image = courseDetailResult._course.image;
							_exSource_description = courseDetailResult._course.description;
							
							TextView tx = (TextView) detailsView.findViewById(R.id.s_course_detail_layout_title_text);
							tx.setText(courseDetailResult._course.course_title);
							TextView tx1 = (TextView) detailsView.findViewById(R.id.s_course_detail_layout_description_text);
							tx1.setText(courseDetailResult._course.description);
							TextView tx2 = (TextView) detailsView.findViewById(R.id.s_course_favorite_bar_attended_text);
							tx2.setText(courseDetailResult._course.booking_count);
							
							ImageView imgView = (ImageView) detailsView.findViewById(R.id.s_course_detail_layout_course_image);
							String imageURL = courseDetailResult._course.image;
							
							// An empty string or the literal text "null" from the server both fall
							// back to the default course image.
							if (imageURL.equals("") || imageURL.equals("null"))
								imgView.setImageResource(R.drawable.default_course);
							else {
								
								_imageDownloader.download(true, imageURL, R.drawable.default_course, imgView);
							}
								
	
							if (courseDetailResult._course._classes.size() > 0) {

								TextView txt_no_class =(TextView)classView.findViewById(R.id.s_course_detail_no_class_text);
								txt_no_class.setVisibility(View.GONE);
								ArrayList<ClassInfo> classes = new ArrayList<ClassInfo>();
								// Example: _ccid "7" with classes whose ccid values are "5" and
								// "7" lists only the second class.
								if (_bRecommend == false)
								{
									for (int i = 0; i < courseDetailResult._course._classes.size(); i++)
									{
										if (courseDetailResult._course._classes.get(i).ccid.equals(_ccid))
											classes.add(courseDetailResult._course._classes.get(i));
									}
								}
								else
								{
									// Recommended mode shows the reply's list as is, without
									// copying it.
									classes = courseDetailResult._course._classes;
								}
								
								ClassInfoAdapter classAdapter = new ClassInfoAdapter(
										getActivity(), getActivity(), classes, courseDetailResult._course.course_title);
								_listview_classes.setAdapter(classAdapter);
							}
							else
							{
								((TextView)classView.findViewById(R.id.s_course_detail_no_class_text)).setVisibility(View.VISIBLE);
							}
							
							// create source URI
							createSourceURI();
						}
					});
				} else {
					_mainApp.showError(getActivity(), getActivity(), courseDetailResult._message, "Error");
				}
				
				// Runs on success and on failure, so the like icon and visibility reflect the
				// current _bLiked right after every detail reply.
				updateLayout();
			}
			
		}
		else if (result.getAction() == ServiceAction.ActionGetExFeed)
		{
			ExFeedResult feedResult = (ExFeedResult) result.getData();
			
			if (feedResult == null) {
				_mainApp.showError(getActivity(), getActivity(), 
						"Failed to load data. " +
								"Please make sure that the connection is OK, then try again.", null);
			} else {
				
				if (feedResult._status) {
					_exSource_title = feedResult._exFeed._target._title;
					_exSource_image = feedResult._exFeed._target._image;
					_exSource_description = feedResult._exFeed._target._description;
					feed_id = feedResult._exFeed._feed_id;
					// The scan stops at the first entry whose id equals user_id. Example: ids
					// ["a", "me"] with user_id "me" sets false on "a", then true on "me" and
					// breaks.
					if (feedResult._exFeed._like_list.size() == 0)
						_bLiked = false;
					else
					{
						for (int i = 0; i < feedResult._exFeed._like_list.size(); i++)
						{
							if (feedResult._exFeed._like_list.get(i).id.equals(user_id))
							{
								_bLiked = true;
								break;
							}
							else
								_bLiked = false;
						}
					}
					ArrayList<Comment> arrayComment = new ArrayList<Comment>();
					
					// Copies the comments in reverse, so the reply's last comment is shown first.
					for (int i = feedResult._exFeed._comment_list.size() - 1; i > -1; i--)
						arrayComment.add(feedResult._exFeed._comment_list.get(i));	
					
					CommentCompactAdapter adapter = new CommentCompactAdapter(
							getActivity(), getActivity(), arrayComment);
					
					if (_lv_comment_list != null)
    				{
	    				// Old rows are removed because getExFeed runs again after every like,
	    				// unlike and comment; without this the rows would be added a second time.
	    				if (_lv_comment_list.getChildCount() > 0)
	    					_lv_comment_list.removeAllViews();
						
	    				// The adapter only builds rows; each getView gets no view to reuse, so
	    				// every row is a new view added straight into the LinearLayout.
	    				for (int i = 0; i < adapter.getCount(); i++)
	    				{
	    					View item = adapter.getView(i, null, null);
	    					_lv_comment_list.addView(item);
	    				}
	    				
						if (feedResult._exFeed._comment_list.size() == 0)
							_lv_comment_list.setVisibility(LinearLayout.GONE);
						else
							_lv_comment_list.setVisibility(LinearLayout.VISIBLE);
    				}
					// The like count is shown as the server's string, with no parsing.
					_like_count = feedResult._exFeed._like_count;
					_tv_like_value.setText(_like_count);
					
				} else {
					// A failed feed reply hides the comment list and keeps the previous like
					// state.
					_lv_comment_list.setVisibility(LinearLayout.GONE);
				}
				
				updateLayout();
			}
			
		}
		else if (result.getAction() == ServiceAction.ActionLikeExFeed)
		{
			// A like succeeded: fetch the feed again to refresh the like state and comments, send
			// the feats request and set the refresh flag on ASwipeyyCourseMainActivity.
			Common.progressDialog.dismiss();
 			GeneralResult GResult = (GeneralResult) result.getData();
 			if (GResult == null)
            {
    			_mainApp.showError(getActivity(), getActivity(), 
    					"Failed to load data. " +
    							"Please make sure that the connection is OK, then try again.", null);
            }
            else if (GResult._status == true) {
            	getExFeed();
            	featsLike(authToken);
            	ASwipeyyCourseMainActivity.refresh = true;
            } else {
            	_mainApp.showError(getActivity(), getActivity(), GResult._message, "Error");
            }
		}
		else if (result.getAction() == ServiceAction.ActionCommentExFeed)
		{
			// A comment succeeded: fetch the feed again to show it and send the comment feats
			// request; the refresh flag is not set here.
			Common.progressDialog.dismiss();
			GeneralResult GResult = (GeneralResult) result.getData();
 			if (GResult == null)
            {
    			_mainApp.showError(getActivity(), getActivity(), 
    					"Failed to load data. " +
    							"Please make sure that the connection is OK, then try again.", null);
            }
            else if (GResult._status == true)
            {
            	getExFeed();
            	featsComment(authToken);
            }
 			else
            {
            	_mainApp.showError(getActivity(), getActivity(), GResult._message, "Error");
            }
		}
		else if (result.getAction() == ServiceAction.ActionUnlikeFeed)
		{
			// Mirrors the like branch: fetch the feed again, send the unlike feats request and set
			// the refresh flag.
			Common.progressDialog.dismiss();
			
			GeneralResult GResult = (GeneralResult) result.getData();
			if (GResult == null)
			{
				_mainApp.showError(getActivity(), getActivity(), 
    					"Failed to load data. " +
    							"Please make sure that the connection is OK, then try again.", null);
			}
			else if (GResult._status == true) {
				getExFeed();
				featsUnlike(authToken);
				ASwipeyyCourseMainActivity.refresh = true;
			} else {
            	_mainApp.showError(getActivity(), getActivity(), GResult._message, "Error");
            }
		}
	}

	protected void updateLayout()
	{
		if (_bLiked)
		{
			_iv_like.setImageResource(R.drawable.btn_liked);
		}
		else
		{
			_iv_like.setImageResource(R.drawable.btn_like);
		}
		
		if (MainApplication.isLoggedIn)
		{
			_iv_like.setVisibility(View.VISIBLE);
			_iv_share.setVisibility(View.VISIBLE);
			_tv_like_title.setVisibility(View.VISIBLE);
			_tv_like_value.setVisibility(View.VISIBLE);
		}
		else
		{
			_iv_like.setVisibility(View.GONE);
			_iv_share.setVisibility(View.GONE);
			_tv_like_title.setVisibility(View.GONE);
			_tv_like_value.setVisibility(View.GONE);
		}
	}
	
	protected void createSourceURI()
	{
		if (_bRecommend)
		{
			_exSource_uri = "http://www.portal.example/activities/courses?CourseID=" + _course_id;
		}
		else
		{
			_exSource_uri = "http://www.portal.example/activities/courses?CourseID=" + _course_id + "&ccid=" + _ccid;
		}
		getExFeed();
	}
	/**
	 * These feats requests are created locally and not kept in fields, so onDestroyView cannot
	 * stop them.
	 */
	public void featsLike(String auth_token){
		Service _service = new Service(this);
		_service.featsLike(auth_token);
	}
	public void featsComment(String auth_token){
		Service service = new Service(this);
		service.featsComment(auth_token);
	}
	public void featsUnlike(String auth_token){
		Service _service = new Service(this);
		_service.featsUnlike(auth_token);
	}
	private void getCourseDetail(final String course_id, final String ccid) {
		_service_courseDetail = new Service(this);
		_service_courseDetail.getCourseDetail(course_id, ccid);
	}
	
	Service serExFeed;
	protected void getExFeed() {
    	// When logged out no feed request is sent, so the like state and comments never load.
    	if (MainApplication.isLoggedIn)
    	{
    		serExFeed = new Service(this);
    		serExFeed.getExFeed(authToken, _exSource_uri);
    	}
    }

	Service serCommentExFeed;
	/**
	 * Opens a progress dialog that the comment branch of onCompleted dismisses when the reply
	 * arrives.
	 */
	protected void commentExFeed(String auth_token, String source_uri, 
    		String source_title, String source_image, String source_description, String comment) {
		Common.displayProgressDialog(getActivity(), true);
		serCommentExFeed = new Service(this);
		serCommentExFeed.commentExFeed(auth_token, source_uri, source_title, source_image, source_description, comment);
    }
    
	Service serLikeExFeed;
	protected void likeExFeed(String auth_token, String source_uri, 
    		String source_title, String source_image, String source_description) {
		Common.displayProgressDialog(getActivity(), true);
		serLikeExFeed = new Service(this);
		serLikeExFeed.likeExFeed(auth_token, source_uri, source_title, source_image, source_description);
    }

    Service _serviceUnlikingFeed;
    /**
     * Uses the feed_id from the latest feed reply, so unliking relies on the feed having loaded.
     */
    private void unlikeFeed(String auth_token, String feed_id) {
		Common.displayProgressDialog(getActivity(), true);
		_serviceUnlikingFeed = new Service(this);
		_serviceUnlikingFeed.unlikeFeed(auth_token, feed_id);
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Only requests kept in fields are stopped here. Feats requests are local and
		// left running.
		if (_service_courseDetail != null)
			_service_courseDetail.stop();
		if (serExFeed != null)
			serExFeed.stop();
		if (serLikeExFeed != null)
			serLikeExFeed.stop();
		if (serCommentExFeed != null)
			serCommentExFeed.stop();
		if (_serviceUnlikingFeed != null)
			_serviceUnlikingFeed.stop();
	}

	@Override
	public void onClicked(View v) {
		switch (v.getId())
		{
		case R.id.s_course_favorite_bar_like_image:
			// The same control toggles: an unlike by feed id if the user already likes the feed,
			// otherwise a like keyed by the source URI.
			if (_bLiked)
				unlikeFeed(authToken, feed_id);
			else
				likeExFeed(authToken, _exSource_uri, _exSource_title, _exSource_image, _exSource_description);
			break;
		case R.id.s_course_comment_bar_layout_comment_image:
			EditText et = (EditText) detailsView.findViewById(R.id.s_course_comment_bar_layout_comment_edittext);
			// Only an exactly empty comment is refused here; anything else goes on to the
			// blacklist check.
			if (!et.getText().toString().equals("")) {

				ArrayList<String> strBlackList = new ArrayList<String>();

				for (int x = 0; x < Common.black_list_words.size(); x++) {
					strBlackList.add(Common.black_list_words.get(x));
				}

				// Checks if the comment has black listed words.
				String[] temp;
				// Splits on runs of whitespace and lowercases each word, then keeps the blacklist
				// entries that appear among the words. Only whole, exact tokens match, so
				// "BadWord!" becomes "badword!" and does not match "badword".
				String delimiter = "\\s+";
				temp = et.getText().toString().split(delimiter);
				List<String> wordList = Arrays.asList(temp);
				ArrayList<String> wordsLowerCase = new ArrayList<String>();
				for (int i = 0; i < wordList.size(); i++) {
					wordsLowerCase.add(wordList.get(i).toLowerCase());
				}

				List<String> common = new ArrayList<String>(strBlackList);
				common.retainAll(wordsLowerCase);
				if (common.size() != 0) {
					_mainApp.showError(getActivity(), getActivity(),
							"Post contains black listed words.", "Error");
				} else {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard before the comment is posted.
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
					commentExFeed(authToken, _exSource_uri, _exSource_title, _exSource_image, _exSource_description, et.getText().toString());
				}
			}
			else
			{
				Toast.makeText(getActivity(), "Write your comment first.", Toast.LENGTH_SHORT).show();
			}
			// The text box is cleared in every branch, including after a blacklist rejection.
			et.setText("");
			break;
		case R.id.s_course_favorite_bar_email_image:
			// The outer catch covers taps before the detail reply arrives, when courseDetailResult
			// is still null.
			try
			{
				final Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				// The mail is addressed to the user's own stored email, or to an empty address if
				// none is stored.
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { preferences.getString("normetec_profile_email", "") });
				i.putExtra(Intent.EXTRA_SUBJECT, courseDetailResult._course.course_title);
				i.putExtra(Intent.EXTRA_TEXT, courseDetailResult._course.description + " \n\n "
				+ "http://www.courses-portal.example/icourse/?id=" + courseDetailResult._course.course_id
				+ "&ccid=" + "all");
				try {
					startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}catch (Exception e){
				Toast.makeText(getActivity(), "Please wait, data is loading.", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.s_course_favorite_bar_share_image:
			try
			{
				// Opens the share screen with the course fields and the current source URI; before
				// the detail loads, the catch below shows the wait toast.
				SlidingMain.main.switchContentDetails(new ShareActivity(courseDetailResult._course.course_title, courseDetailResult._course.image, 
					courseDetailResult._course.course_id, courseDetailResult._course.description, 
					_exSource_uri, false));
			}
			catch (Exception e){
				Toast.makeText(getActivity(), "Please wait, data is loading.", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
	}
}
