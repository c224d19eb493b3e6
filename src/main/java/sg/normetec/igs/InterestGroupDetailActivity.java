/*
 * Shows one interest group's detail screen as a fragment, filling title, outlet, description, date
 * range and image either from constructor arguments or from one of two detail requests, then
 * building a source URI and fetching the external feed tied to it. Every service reply returns
 * through onCompleted, which dispatches on the action: detail replies fill the views and call
 * createSourceURI, which calls getExFeed, and the feed reply sets the like state, like count and
 * comment list. Taps arrive through onClicked; successful like, unlike or comment replies call
 * getExFeed again so the bar and comments refresh. MainApplication.isLoggedIn decides whether the
 * like bar and comments are shown and whether the feed is fetched at all.
 */
package sg.normetec.igs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import sg.normetec.data.Comment;
import sg.normetec.data.ExFeedResult;
import sg.normetec.data.GeneralResult;
import sg.normetec.data.InterestGroupDetailResult;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.others.EventEnquiryActivity;
import sg.normetec.others.ShareActivity;
import sg.normetec.pacircle.CommentCompactAdapter;

/**
 * Fragment that is both the listener for every Service it creates and the click target for its
 * favourite bar and comment button; the constructors only set fields, which onCreate may then
 * replace from a saved Bundle.
 */
public class InterestGroupDetailActivity  extends Fragment implements ServiceListener, ClickListener{
	
	private View rootView;
	private SharedPreferences preferences 	= null;
	private MainApplication _mainApp;
	private String authToken = null;
	private String user_id = null;
	private ImageDownloader _imageDowloader;
	/**
	 * Set by the PA-circle and full constructors and used only in the recommended URI; starts as
	 * "" so the query gets an empty value rather than the text "null".
	 */
	private String _ccid = "";
	/**
	 * Filled only from the CC detail reply and used only in the non-recommended URI, so it stays
	 * "" until that reply arrives.
	 */
	private String _ccidd = "";
	
	//declare the imageview for like, share and email button.
	private TextView _tv_like_title		= null;
	private TextView _tv_like_value		= null;
	private ImageView _iv_like 			= null;
	private ImageView _iv_email 		= null;
	private ImageView _iv_share			= null;
	private ImageView imgView;
	
	private Service exFeedService;
	private Service serUnlike;
	private Service serLike;
	private Service serComment;
	
	private Service _service_getInterestGroupDetail;
	private Service _service_getInterestGroupDetailCC;
	
	/**
	 * Holds the latest CC detail reply; the Runnable in the CC branch reads this field rather than
	 * a local.
	 */
	private InterestGroupDetailResult detailResult ;
	private EditText comment;
	private String title;
	private String content;
	private String ccname;
	private String date_to;
	private String date_from;
	
	//ExFeed Source Information
	protected LinearLayout _lv_comment_list;
	/**
	 * Key for the feed lookup, like and comment calls; createSourceURI builds it, and a successful
	 * feed reply replaces it with the server's own source URI.
	 */
	private String _exSource_uri				= "";
	protected String _exSource_title			= "";
	protected String _exSource_image			= "";
	protected String _exSource_description		= "";
	/**
	 * Picks which URI form createSourceURI builds; constructors that take no flag, such as the
	 * three-argument one, leave it true.
	 */
	protected boolean _bRecommend 				= true;
	protected String _like_count 				= "";
	/**
	 * Set from the feed reply by whether user_id appears in the like list; decides whether the
	 * like button sends a like or an unlike, and which drawable updateLayout shows.
	 */
	protected boolean _bLiked 					= false;
	
	private boolean fromPACircle				= false;
	
	//for the id of the interest group.
	private String _identifier;
	private String _id;
	private String _pa_id;
	private String _igs_id;
	private String _picture;
	/**
	 * Taken from the last successful feed reply; unlikeFeed sends it, so it is null until a feed
	 * reply has arrived.
	 */
	private String feed_id = null;
	
	/**
	 * No-argument form the framework uses to recreate the fragment; fields then come only from the
	 * Bundle read in onCreate.
	 */
	public InterestGroupDetailActivity(){
		
	}
	
	
	/**
	 * Leaves _bRecommend true and fromPACircle false, so onCreateView fills the views from fields
	 * when identifier is "recommended".
	 */
	public InterestGroupDetailActivity(String identifier,String igs_id,String picture){
		_identifier 	= identifier;
		_igs_id 		= igs_id;
		_picture 		= picture;
	}
	
	/**
	 * Carries every display field so the recommended path in onCreateView can fill the screen with
	 * no detail request.
	 */
	public InterestGroupDetailActivity(String id, String pa_id, String ig_id, String cc_id, String image, String identifierValue, String title2,
			String content2, String cc_name, String date_to2, String date_from2, boolean b) {
		_id				= id;
		_pa_id 			= pa_id;
		_igs_id 		= ig_id;
		_ccid			= cc_id;
		_picture 		= image;
		_identifier 	= identifierValue;
		title			= title2;
		content			= content2;
		ccname			= cc_name;
		date_to			= date_to2;
		date_from		= date_from2;
		_bRecommend 	= b;
	}


	/**
	 * With an identifier other than "recommended", onCreateView requests the CC detail for ig_id,
	 * and that reply supplies the text, image, PA id and CC id.
	 */
	public InterestGroupDetailActivity(String ig_id, String image, String identifier, boolean b) {
		_igs_id = ig_id;
		_picture = image;
		_identifier = identifier;
		_bRecommend = b;
	}


	/**
	 * Entry from the PA circle. The detail request starts in onCreateView, once the views exist,
	 * and only when _id is non-empty. fromPACircle makes onCreateView skip filling the views from
	 * fields, since the reply fills them instead.
	 */
	public InterestGroupDetailActivity(String id, String igid1,String iden,boolean b,String paid,String ccid) {
		_identifier 	= iden;
		_id				= id;
		_pa_id			= paid;
		_ccid			= ccid;
		_igs_id			= igid1;
		_bRecommend		= b;
		fromPACircle	= true;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keys here must match those written in onSaveInstanceState. Feed-derived state (like
		// flag, feed id, comments) is not stored and is fetched again by the requests onCreateView
		// starts.
		if (savedInstanceState != null) {
			_identifier		= savedInstanceState.getString("igd_identifier");
			_id				= savedInstanceState.getString("igd_id");
			_pa_id			= savedInstanceState.getString("igd_pa_id");
			_igs_id			= savedInstanceState.getString("igd_igs_id");
			_ccid			= savedInstanceState.getString("igd_ccid");
			_picture		= savedInstanceState.getString("igd_picture");
			title			= savedInstanceState.getString("igd_title");
			content			= savedInstanceState.getString("igd_content");
			ccname			= savedInstanceState.getString("igd_ccname");
			date_to			= savedInstanceState.getString("igd_date_to");
			date_from		= savedInstanceState.getString("igd_date_from");
			_bRecommend		= savedInstanceState.getBoolean("igd_recommend");
			fromPACircle	= savedInstanceState.getBoolean("igd_from_pa_circle");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Any field added to the constructors needs a key here and a matching read in onCreate, or
		// it is lost when the fragment is recreated.
		super.onSaveInstanceState(outState);
		outState.putString("igd_identifier", _identifier);
		outState.putString("igd_id", _id);
		outState.putString("igd_pa_id", _pa_id);
		outState.putString("igd_igs_id", _igs_id);
		outState.putString("igd_ccid", _ccid);
		outState.putString("igd_picture", _picture);
		outState.putString("igd_title", title);
		outState.putString("igd_content", content);
		outState.putString("igd_ccname", ccname);
		outState.putString("igd_date_to", date_to);
		outState.putString("igd_date_from", date_from);
		outState.putBoolean("igd_recommend", _bRecommend);
		outState.putBoolean("igd_from_pa_circle", fromPACircle);
	}

	/**
	 * Resets the header when this fragment is shown again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only acts when the fragment becomes visible; hiding leaves the header as the next screen
		// set it.
		if (hidden) return;
		SlidingMain.currentFragment = FragmentLocation.InterestGroupDetail;
		SlidingMain.main.text_header.setText("Interest Groups");
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Header and current-fragment marker are set on every view creation, as well as on re-show
		// in onHiddenChanged.
		SlidingMain.currentFragment = FragmentLocation.InterestGroupDetail;
		SlidingMain.main.text_header.setText("Interest Groups");
		
		//Show the mainHeaderLayout
		SlidingMain.main.mainHeaderLayout.setVisibility(RelativeLayout.VISIBLE);
		
		//Hide the searchHeaderLayout
		SlidingMain.main.searchHeaderLayout.setVisibility(RelativeLayout.INVISIBLE);
		
		// rootView must exist before the detail request, initFavoriteBar and the reply handlers,
		// all of which look views up in it.
		rootView = inflater.inflate(R.layout.igs_detail_layout, container, false);
		imgView = (ImageView)rootView.findViewById(R.id.igs_detail_layout_igs_image);
		// Only the PA-circle constructor sets fromPACircle, and _id must be non-null here since
		// its length is read; an empty _id starts no request.
		if(fromPACircle && _id.length()!=0)
			getInterestGroupDetail(_id);
		_mainApp = MainApplication.getInstance();
		_lv_comment_list = (LinearLayout)rootView.findViewById(R.id.s_igs_layout_comment_list);
		
		//Getting the User Authentication and user's user id.
		preferences 		= getActivity().getSharedPreferences("normetec_prefs", Activity.MODE_PRIVATE);
		authToken 			= preferences.getString("normetec_auth_token", "");
		user_id 			= preferences.getString("normetec_profile_user_id", "");
		
		//Favorites Bar... by default, all imageviews in the layout is visible.
		//If user is not logged in, layouts must be hidden (GONE).
		initFavoriteBar();
		
		_imageDowloader			= new ImageDownloader(getActivity());
		
		// Three paths: "recommended" without fromPACircle fills views from fields; "recommended"
		// with fromPACircle waits for the detail reply started above; any other identifier
		// requests CC detail by _igs_id. _identifier must be non-null.
		if(_identifier.equals("recommended")){
			if(!fromPACircle){
				TextView tx = (TextView)rootView.findViewById(R.id.igs_detail_layout_title_text);
				tx.setText(title);
				TextView tx1 = (TextView)rootView.findViewById(R.id.igs_detail_layout_outlet_text);
				tx1.setText(ccname);
				TextView tx2 = (TextView) rootView.findViewById(R.id.igs_detail_layout_description_text);
		    	tx2.setText(content);
		    	TextView tx3 = (TextView) rootView.findViewById(R.id.igs_detail_layout_from_to_date_text);
		    	// Always shows a from-to range here, whereas the reply handlers show a single date
		    	// when both are equal.
		    	tx3.setText(Common.externalFeedFormatDate(date_from)+" - "+Common.externalFeedFormatDate(date_to));
		    	imgView = (ImageView)rootView.findViewById(R.id.igs_detail_layout_igs_image);
				// The literal text "null" is treated like an empty string, as in the reply
				// handlers; either shows the default group drawable.
				if(!_picture.equals("null")&&!_picture.equals("")){
					_imageDowloader.download(true,_picture, R.drawable.default_interestgroup, imgView);
				}else{
					imgView.setImageResource(R.drawable.default_interestgroup);
				}
		    	
		    	// Source fields are set before createSourceURI so the feed, like and comment
		    	// requests carry this title, image and description.
		    	_exSource_title			= title;
				_exSource_image 		= _picture;
				_exSource_description 	= content;
				createSourceURI();
			}
			
		}else{
			getInterestGroupDetailCC(_igs_id);
		}
		
		comment  = (EditText) rootView.findViewById(R.id.s_igs_comment_bar_layout_comment_edittext);
		
		// On focus the window switches to pan mode, so the keyboard shifts the screen instead of
		// resizing it.
		comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if (hasFocus) {
				    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

				}
				
			}
		});
		
		return rootView;
	}
	/**
	 * Caches the bar views in fields that updateLayout, onCompleted and onDestroyView use later,
	 * and shows or hides the like/share bar and comment area by login state; the email icon is
	 * left as the layout sets it.
	 */
	private void initFavoriteBar() {
		
		//Get the layout in the layout.
		_iv_like 				= (ImageView) rootView.findViewById(R.id.igs_favorite_bar_like_image);
		_iv_email 				= (ImageView) rootView.findViewById(R.id.igs_favorite_bar_email_image);
		_iv_share 				= (ImageView) rootView.findViewById(R.id.igs_favorite_bar_share_image);
		
		_tv_like_title 			= (TextView) rootView.findViewById(R.id.igs_favorite_bar_like_title_text);
		_tv_like_value 			= (TextView) rootView.findViewById(R.id.igs_favorite_bar_like_text);

		RelativeLayout comment_layout = (RelativeLayout) rootView.findViewById(R.id.ig_comment_layout);
		LinearLayout comment_list	= (LinearLayout) rootView.findViewById(R.id.s_igs_layout_comment_list);
		
		if(MainApplication.isLoggedIn){
			
			//Default values
			_iv_like.setVisibility(View.VISIBLE);
			_iv_share.setVisibility(View.VISIBLE);
			_tv_like_title.setVisibility(View.VISIBLE);
			_tv_like_value.setVisibility(View.VISIBLE);
			
			comment_layout.setVisibility(View.VISIBLE);
			comment_list.setVisibility(View.VISIBLE);
			
		}else{
			
			_iv_like.setVisibility(View.GONE);
			_iv_share.setVisibility(View.GONE);
			_tv_like_title.setVisibility(View.GONE);
			_tv_like_value.setVisibility(View.GONE);
			
			comment_layout.setVisibility(View.GONE);
			comment_list.setVisibility(View.GONE);
		}
		
	}


	/**
	 * Dispatches on the reply's action. The first two action checks are independent ifs; the like,
	 * comment and unlike checks form an else-if chain hanging off the feed check.
	 */
	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		if (result == null)
		{
			_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
		}else{
			if (result.getAction() == ServiceAction.ActionGetInterestGroupDetail)
			{
				// Captured by the Runnable, so it is a final local that shadows the detailResult
				// field.
				final InterestGroupDetailResult detailResult = (InterestGroupDetailResult) result.getData();
				if(detailResult == null){
					// A null payload re-issues the same detail request.
					getInterestGroupDetail(_id);
				}else{
					if(!detailResult._status)
					{
						_mainApp.showError(getActivity(), getActivity(), "No items for this Interest Group.", "Error");
					}else{
						
						getActivity().runOnUiThread(new Runnable(){

							@Override
							public void run() {
								// Only entries whose igid equals _igs_id are applied, and later
								// matches overwrite earlier ones: igids "5","7","5" with _igs_id
								// "5" leave the third entry on screen. With no match the views
								// keep their content, yet createSourceURI still runs.
								for(int i=0;i<detailResult._list.size();i++){
									
									if(detailResult._list.get(i).igid.equals(_igs_id)){
										TextView tx = (TextView)rootView.findViewById(R.id.igs_detail_layout_title_text);
										tx.setText(detailResult._list.get(i).title);
										
										TextView tx1 = (TextView)rootView.findViewById(R.id.igs_detail_layout_outlet_text);
										tx1.setText(detailResult._list.get(i).cc_name);
										
										TextView tx2 = (TextView) rootView.findViewById(R.id.igs_detail_layout_description_text);
										tx2.setText(detailResult._list.get(i).content);
								    	
								    	TextView tx3 = (TextView) rootView.findViewById(R.id.igs_detail_layout_from_to_date_text);
								    	// Equal from and to dates collapse to one formatted date;
								    	// otherwise the text is "from - to".
								    	if(detailResult._list.get(i).date_from.equals(detailResult._list.get(i).date_to)){
								    		tx3.setText(Common.externalFeedFormatDate(detailResult._list.get(i).date_from));
								    	}else{
								    		tx3.setText(Common.externalFeedFormatDate(detailResult._list.get(i).date_from)+" - "+Common.externalFeedFormatDate(detailResult._list.get(i).date_to));
								    	}
								    	
								    	imgView = (ImageView)rootView.findViewById(R.id.igs_detail_layout_igs_image);
										if(!detailResult._list.get(i).image.equals("null")&&!detailResult._list.get(i).image.equals("")){
											_imageDowloader.download(true,detailResult._list.get(i).image, R.drawable.default_interestgroup, imgView);
										}else{
											imgView.setImageResource(R.drawable.default_interestgroup);
										}
								    	
								    	_exSource_title			= detailResult._list.get(i).title;
										_exSource_image 		= detailResult._list.get(i).image;
										_exSource_description 	= detailResult._list.get(i).content;
									
									}
								}
								
								// Runs once after the loop, so the feed request uses whatever
								// source fields the last applied entry left.
								createSourceURI();
							}
							
						});
					}
				}
				
			}
			if (result.getAction() == ServiceAction.ActionGetInterestGroupDetailCC)
			{
				detailResult = (InterestGroupDetailResult) result.getData();
				if(detailResult == null){
					// A null payload re-issues the CC detail request for the same _igs_id.
					getInterestGroupDetailCC(_igs_id);
				}else{
					if(!detailResult._status)
					{
						_mainApp.showError(getActivity(), getActivity(), "No details available.", "Error");
					}else{
						
						getActivity().runOnUiThread(new Runnable(){

							@Override
							public void run() {
								// Unlike the branch above, every entry is applied with no id
								// filter, so the last entry in the list decides what is shown and
								// which CC, picture and PA id are kept.
								for(int i=0;i<detailResult._list.size();i++){
									
									TextView tx = (TextView)rootView.findViewById(R.id.igs_detail_layout_title_text);
									tx.setText(detailResult._list.get(i).title);
									
									TextView tx1 = (TextView)rootView.findViewById(R.id.igs_detail_layout_outlet_text);
									tx1.setText(detailResult._list.get(i).cc_name);
									
									TextView tx2 = (TextView) rootView.findViewById(R.id.igs_detail_layout_description_text);
									tx2.setText(detailResult._list.get(i).content);
							    	
							    	TextView tx3 = (TextView) rootView.findViewById(R.id.igs_detail_layout_from_to_date_text);
							    	if(detailResult._list.get(i).date_from.equals(detailResult._list.get(i).date_to)){
							    		tx3.setText(Common.externalFeedFormatDate(detailResult._list.get(i).date_from));
							    	}else{
							    		tx3.setText(Common.externalFeedFormatDate(detailResult._list.get(i).date_from)+" - "+Common.externalFeedFormatDate(detailResult._list.get(i).date_to));
							    	}
								
							    	// These replace constructor values; _ccidd and _pa_id go into
							    	// the URI createSourceURI builds next.
							    	_ccidd = detailResult._list.get(i).ccid;
							    	_picture = detailResult._list.get(i).image;
							    	_pa_id = detailResult._list.get(i).paid;
							    	
							    	imgView = (ImageView)rootView.findViewById(R.id.igs_detail_layout_igs_image);
									if(!_picture.equals("null")&&!_picture.equals("")){
										_imageDowloader.download(true,_picture, R.drawable.default_interestgroup, imgView);
									}else{
										imgView.setImageResource(R.drawable.default_interestgroup);
									}
							    	
									_exSource_title			= detailResult._list.get(i).title;
									_exSource_image 		= _picture;
									_exSource_description 	= detailResult._list.get(i).content;
								}
								
								createSourceURI();
							}
							
						});
					}
				}
				
			}
			if (result.getAction() == ServiceAction.ActionGetExFeed)
			{
				ExFeedResult feedResult = (ExFeedResult) result.getData();
				if(feedResult == null){
					// A null payload rebuilds the URI and requests the feed again.
					createSourceURI();
				}else{
					if(feedResult._status)
					{
						// From here on, like and comment calls use the server's source URI and
						// title rather than the locally built ones.
						_exSource_uri 		= feedResult._exFeed._target._source_uri;
						_exSource_title 	= feedResult._exFeed._target._title;
						_exSource_image 	= feedResult._exFeed._target._image;
						
						feed_id = feedResult._exFeed._feed_id;
						// Stops at the first like whose id equals user_id; misses before it set
						// false. Likes "a","b" with user "b": false, then true and break.
						if(feedResult._exFeed._like_list.size() != 0){
							for(int i = 0; i < feedResult._exFeed._like_list.size(); i ++){
								if(feedResult._exFeed._like_list.get(i).id.equals(user_id)){
									_bLiked = true;
								
									break;
								}else{
								
									_bLiked = false;
								}
							}
						}else{
							_bLiked = false;
						}
						
						// Copies comments last to first, so the list shows them in reverse of the
						// reply's order.
						int i;
						ArrayList<Comment> arrayComment = new ArrayList<Comment>();
						for(i = feedResult._exFeed._comment_list.size() - 1; i > -1; i --)
						{
							arrayComment.add(feedResult._exFeed._comment_list.get(i));
						}
						CommentCompactAdapter adapter = new CommentCompactAdapter(getActivity(), getActivity(), arrayComment);
							
						// Each comment row is built by the adapter with no recycled view or parent
						// and added straight into the LinearLayout; old rows are cleared first so
						// a refetch doesn't double them.
						if (_lv_comment_list != null){
							if (_lv_comment_list.getChildCount() > 0)
								_lv_comment_list.removeAllViews();
							
							for (i = 0; i < adapter.getCount(); i++)
							{
								View item = adapter.getView(i, null, null);
								_lv_comment_list.addView(item);
							}
							
							// The list is hidden when the feed has no comments and shown
							// otherwise.
							if(feedResult._exFeed._comment_list.size() == 0)
								_lv_comment_list.setVisibility(LinearLayout.GONE);
							else
								_lv_comment_list.setVisibility(LinearLayout.VISIBLE);
						}
						
						_like_count = feedResult._exFeed._like_count;
						_tv_like_value.setText(_like_count);
					}else{
						// A failed feed status hides the comments but leaves the like flag and
						// count as they were.
						_lv_comment_list.setVisibility(LinearLayout.GONE);
					}

					// Reached for any non-null feed payload, so the like drawable and bar
					// visibility follow the current _bLiked and login state.
					updateLayout();
				}
			}else if (result.getAction() == ServiceAction.ActionLikeExFeed){
				// Closes the dialog that likeExFeed opened before checking the payload, so it
				// closes on failure too.
				Common.progressDialog.dismiss();
				GeneralResult GResult = (GeneralResult) result.getData();
				if(GResult == null)
				{
					_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
				}else{
					if (GResult._status)
					{
						// Refetches the feed to update the like count and drawable, reports the
						// like through featsLike, and flags both group list screens to refresh.
						getExFeed();
						
						featsLike(authToken);
						
						ASwipeyInterestGroupMainActivity.refresh = true;
						InterestGroupSecondListActivity.refresh = true;
					}else{
						_mainApp.showError(getActivity(), getActivity(), GResult._message, "Error");
					}
				}
			}else if (result.getAction() == ServiceAction.ActionCommentExFeed){
				Common.progressDialog.dismiss();
				GeneralResult GResult = (GeneralResult) result.getData();
				if(GResult == null)
				{
					_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
				}else{
					if (GResult._status)
					{
						// Refetches the feed so the new comment appears, then reports it through
						// featsComment.
						getExFeed();
						
						featsComment(authToken);
					}else{
						_mainApp.showError(getActivity(), getActivity(), GResult._message, "Error");
					}
				}
			}else if (result.getAction() == ServiceAction.ActionUnlikeFeed){
				Common.progressDialog.dismiss();
				GeneralResult GResult = (GeneralResult) result.getData();
				if(GResult == null)
				{
					_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
				}else{
					if (GResult._status)
					{
						// Same sequence as a like: refetch, report through featsUnlike, flag both
						// list screens.
						getExFeed();
						
						featsUnlike(authToken);
						
						ASwipeyInterestGroupMainActivity.refresh = true;
						InterestGroupSecondListActivity.refresh = true;
					}else{
						_mainApp.showError(getActivity(), getActivity(), GResult._message, "Error");
					}
				}
			}
			
		}
	}

	/**
	 * The Service isn't kept in a field, so onDestroyView cannot stop it; its reply also comes
	 * back to onCompleted.
	 */
	public void featsLike(String auth_token) {
		Service _service = new Service(this);
		_service.featsLike(auth_token);
	}
	public void featsComment(String auth_token) {
		Service _service = new Service(this);
		_service.featsComment(auth_token);
	}
	
	/**
	 * Swaps the like drawable by _bLiked and repeats the login-based visibility rules of
	 * initFavoriteBar for the bar only, not the comment area.
	 */
	protected void updateLayout()
	{
		if(_bLiked)
		{
			_iv_like.setImageResource(R.drawable.btn_liked);
		}
		else
		{
			_iv_like.setImageResource(R.drawable.btn_like);
		}
		
		if(MainApplication.isLoggedIn){
			_iv_like.setVisibility(View.VISIBLE);
			_iv_share.setVisibility(View.VISIBLE);
			_tv_like_title.setVisibility(View.VISIBLE);
			
			_tv_like_value.setVisibility(View.VISIBLE);
			
		}else{
			_iv_like.setVisibility(View.GONE);
			_iv_share.setVisibility(View.GONE);
			_tv_like_title.setVisibility(View.GONE);
			
			_tv_like_value.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the URI that keys the feed, then fetches it. Recommended form, with _id "12", _pa_id
	 * "3", _igs_id "40", _ccid "8", gives the query
	 * type=recommended&id=12&pa_id=3&ig_id=40&ccid=8; the other form uses _ccidd instead. Null
	 * fields appear as the text "null" through string concatenation.
	 */
	protected void createSourceURI()
	{
		if(_bRecommend)
		{
			_exSource_uri = "http://www.portal.example/cc/activities/groups/?type=recommended&id="+_id+"&pa_id="+_pa_id+"&ig_id="+_igs_id+"&ccid="+_ccid;
		}
		else
		{
			_exSource_uri = "http://www.portal.example/cc/activities/groups/?type=cc&ccid="+_ccidd+"&ig_id="+_igs_id+"&pa_id="+_pa_id;
		}
		getExFeed();
	}
	
	protected void getExFeed()
	{
		// Logged-out users get no feed request, so the like flag, count and comments keep their
		// defaults.
		if(MainApplication.isLoggedIn){
			// Each call replaces the field, so onDestroyView can stop only the most recent feed
			// request.
			exFeedService = new Service(this);
			exFeedService.getExFeed(authToken, _exSource_uri);
		}
	}
	protected void commentExFeed(String auth_token, String source_uri, String source_title, String source_image, String source_description, String comment)
	{
		// The modal progress dialog shown here is closed in the comment branch of onCompleted.
		Common.displayProgressDialog(getActivity(), true);
		serComment = new Service(this);
		serComment.commentExFeed(auth_token, source_uri, source_title, source_image, source_description, comment);
	}
	
	protected void likeExFeed(String auth_token, String source_uri, String source_title, String source_image, String source_description)
	{
		// Progress dialog closed by the like branch of onCompleted.
		Common.displayProgressDialog(getActivity(), true);
		serLike = new Service(this);
		serLike.likeExFeed(auth_token, source_uri, source_title, source_image, source_description);
	}
	
	private void unlikeFeed(String auth_token, String feed_id) {
		// Sends feed_id from the last feed reply; the unlike branch of onCompleted closes the
		// dialog.
		Common.displayProgressDialog(getActivity(), true);
		serUnlike = new Service(this);
		
		serUnlike.unlikeFeed(auth_token, feed_id);

	}
	public void featsUnlike(String auth_token) {
		Service _service = new Service(this);
		_service.featsUnlike(auth_token);
	}
	
	private void getInterestGroupDetail(String igid) {
		_service_getInterestGroupDetail = new Service(this);
		_service_getInterestGroupDetail.getInterestGroupDetail(igid);
		
	}
	private void getInterestGroupDetailCC(String igid) {
		_service_getInterestGroupDetailCC = new Service(this);
		_service_getInterestGroupDetailCC.getInterestGroupDetailCC(igid);
	}
	/**
	 * Routes taps on the bar, enquiry and comment buttons; the like button sends an unlike when
	 * _bLiked is set and a like otherwise.
	 */
	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.igs_favorite_bar_like_image:
			if(_bLiked)
				unlikeFeed(authToken, feed_id);
			else
				likeExFeed(authToken, _exSource_uri, _exSource_title, _exSource_image, _exSource_description);
			break;
			
		case R.id.igs_favorite_bar_email_image:
			try{
				
				Intent i = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type aims the chooser at email apps; the recipient is the
				// user's own stored profile email.
				i.setType("message/rfc822");

				i.putExtra(Intent.EXTRA_EMAIL, new String[] { preferences.getString("normetec_profile_email", "") });
				i.putExtra(Intent.EXTRA_SUBJECT, _exSource_title);
				// Body is the description followed by a group link built from _igs_id.
				i.putExtra(Intent.EXTRA_TEXT   , _exSource_description+"\n\n http://www.portal.example/iinterestgroup/?id="+_igs_id);
				
				// The inner catch covers a device with no email app; the outer catch shows the
				// loading message for any other exception.
				try {
				    startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
				    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}catch(Exception ex){
				Toast.makeText(getActivity(), "Please wait, data is loading.", Toast.LENGTH_SHORT).show();
			}
		
			break;
			
		case R.id.igs_favorite_bar_share_image:
			try{
				// Hands the current source fields to the share screen; fields not yet filled by a
				// reply are passed as they stand.
				SlidingMain.main.switchContentDetails(new ShareActivity(_exSource_title,_exSource_image,_igs_id,_exSource_description,_exSource_uri,false,false,true));
			}catch(Exception ex){
				Toast.makeText(getActivity(), "Please wait, data is loading.", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.igs_detail_layout_enquiry_button:
			try{
				SlidingMain.main.switchContentDetails(new EventEnquiryActivity(_exSource_title,"Interest Group",""));
			}catch(Exception ex){
				Toast.makeText(getActivity(), "Please wait, data is loading.", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.s_igs_comment_bar_layout_comment_image:
			// Empty text gets a prompt instead of a request; the field is cleared afterwards in
			// every case.
			if(!comment.getText().toString().equals("")){
				//Collect the black-listed words into an array list
				ArrayList<String> strBlackList = new ArrayList<String>();
				for(int x= 0 ; x < Common.black_list_words.size(); x++){
					
					strBlackList.add(Common.black_list_words.get(x));
				}
				
				String str = comment.getText().toString();
				// Splits on whitespace, lowercases each word and keeps only blacklist entries
				// found among them. "Hello World" becomes "hello","world"; a blacklist holding
				// "world" blocks the post. Only whole words match, so "world!" passes, and entries
				// must be lowercase to match at all.
				String[] comment_strs = str.split("\\s+");
				
				List<String> wordList = Arrays.asList(comment_strs);
				
				ArrayList<String> wordsLowerCase = new ArrayList<String>();
				
				for(int i=0;i< wordList.size();i++){
					wordsLowerCase.add(wordList.get(i).toLowerCase());
				}
		
				List<String> common = new ArrayList<String>(strBlackList);
				common.retainAll(wordsLowerCase);
				
				if(common.size()!=0){
					_mainApp.showError(getActivity(), getActivity(), "Post contains black listed words.", "Error");
				}else{
					
					
					// Hides the keyboard before sending so the progress dialog and refreshed
					// comments are visible.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
					commentExFeed(authToken, _exSource_uri, _exSource_title, _exSource_image, _exSource_description,comment.getText().toString());
					
				}
			}else{
				Toast.makeText(getActivity(), "Write your comment first.", Toast.LENGTH_SHORT).show();
			}
			
			// Clears the field even when the comment was blocked or empty.
			comment.setText("");
		
		break;
		
		}
	}
	/**
	 * Stops every pending request held in a field so late replies don't reach onCompleted after
	 * the views are gone, then drops the bar and group image bitmaps.
	 */
	@Override
    public void onDestroyView() {
		super.onDestroyView();

		if (null != exFeedService)
			exFeedService.stop();
		
		if (null != serComment)
			serComment.stop();
		
		if (null != serUnlike)
			serUnlike.stop();
		
		if (null != serLike)
			serLike.stop();
		
		if (null != _service_getInterestGroupDetail)
			_service_getInterestGroupDetail.stop();
		
		if (null != _service_getInterestGroupDetailCC)
			_service_getInterestGroupDetailCC.stop();
		
		_iv_like.setImageBitmap(null);
		_iv_email.setImageBitmap(null);
		_iv_share.setImageBitmap(null);
		
		imgView.setImageBitmap(null);
		
	}
	

}
