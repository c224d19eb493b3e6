/*
 * Shows one event's details and lets a logged-in user like, comment on, share or email it.
 * onCreateView reads the auth token and user id from preferences, sets widget visibility by login
 * state and requests the event detail by id. Every Service built with this fragment as listener
 * reports back through onCompleted, which branches on the action. A successful detail result fills
 * the views, then createSourceURI builds a URI from the event's ccid, pa_id and activity id and
 * fetches the feed stored under it. That feed supplies the liked state, like count and comments,
 * and is fetched again after each successful like, comment or unlike.
 */
package sg.normetec.event;

import android.content.ActivityNotFoundException;
import android.content.Context;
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
import sg.normetec.data.EventDetailResult;
import sg.normetec.data.ExFeedResult;
import sg.normetec.data.GeneralResult;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.others.EventEnquiryActivity;
import sg.normetec.others.ShareActivity;
import sg.normetec.pacircle.CommentCompactAdapter;

/**
 * Receives service results through onCompleted and view clicks through onClicked, so one instance
 * is both the listener and the click handler for its layout.
 */
public class AEventDetailActivity extends Fragment implements ServiceListener, ClickListener{
	/**
	 * Kept in a field, like the feed services below, so onDestroyView can stop the request.
	 */
	private Service _service_getEventDetail;
	private EventDetailResult detailResult;
	private MainApplication _mainApp;
	/**
	 * Set only by the constructors; the no-argument constructor leaves it null, and onCreateView
	 * passes it to getEventDetail unchanged.
	 */
	private String _event_id;
	private View v;
	private EditText comment;
	private ImageView imgView;
	private ImageDownloader _imageDowloader;
	
	/**
	 * Filled in onCreateView; au and user_id become empty strings when their keys are absent.
	 */
	private SharedPreferences p = null;
	private String au=null;
	private String user_id=null;

	private TextView _tv_like_title = null;
	private TextView _tv_like_value = null;
	
	private ImageView _iv_like = null;
	private ImageView _iv_share = null;
	
	/**
	 * Empty until createSourceURI or a feed result sets it; like, comment and share all send it as
	 * the feed key.
	 */
	private String _exSource_uri = "";
	protected String _exSource_title = "";
	protected String _exSource_image = "";
	protected String _exSource_description = "";
	
	/**
	 * Set by one constructor but overwritten from the event detail before the URI is built, so the
	 * constructor value never reaches the URI.
	 */
	private String _ccid = "";
	private String _activityID;
	protected String _pa_id = "";
	
	Service serExfeed;
	Service serLikeFeed;
	Service serUnlikeFeed;
	Service serCommentFeed;
	
	/**
	 * Picks the URI form in createSourceURI: true gives the activities/events URI with ccid, false
	 * gives the recommended URI without it.
	 */
	protected boolean _bRecommend = true;
	protected String _like_count = "";
	/**
	 * Set from the feed's like list; while true a tap on the like image does nothing.
	 */
	protected boolean _bLiked = false;
	protected LinearLayout _lv_comment_list;
	
	/**
	 * Leaves every field at its initializer, so _event_id stays null and _bRecommend stays true.
	 */
	public AEventDetailActivity() {
		
	}
	
	public AEventDetailActivity(String get_event_id) {
		_event_id = get_event_id;
	}

	public AEventDetailActivity(String ccid, String paid, String eventid, boolean bRecommend) {
		_ccid = ccid;
		_event_id = eventid;
		_pa_id = paid;
		_bRecommend = bRecommend; 
	}

	/**
	 * Same as the four-argument constructor except that _ccid keeps its empty default.
	 */
	public AEventDetailActivity(String paid, String eventid, boolean bRecommend) {
		_event_id = eventid;
		_pa_id = paid;
		_bRecommend = bRecommend; 
	}

	@Override
	public void onHiddenChanged(boolean  hidden)  {
	    super.onHiddenChanged(hidden);
	    if (!hidden) {
	    SlidingMain.currentFragment = FragmentLocation.EventDetail;
    	SlidingMain.main.text_header.setText("Events");
	    }
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// These statics are shared app-wide state, so they are reset each time the view is
    	// created.
    	SlidingMain.currentFragment = FragmentLocation.EventDetail;
    	SlidingMain.main.text_header.setText("Events");
    	SlidingMain.main.mainHeaderLayout.setVisibility(View.VISIBLE);
    	SlidingMain.main.searchHeaderLayout.setVisibility(View.INVISIBLE);
    	v = inflater.inflate(R.layout.event_detail_layout, container, false);
    	_lv_comment_list = (LinearLayout) v.findViewById(R.id.s_event_layout_comment_list);
    	
    	_mainApp = MainApplication.getInstance();
    	_imageDowloader = new ImageDownloader(this.getActivity());
    	comment = (EditText)v.findViewById(R.id.s_event_comment_bar_layout_comment_edittext);
    	// Panning instead of resizing keeps the comment box in view above the soft keyboard; the
    	// mode is set only when the field gains focus.
    	comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
        });
    	
    	p = getActivity().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		au = p.getString("normetec_auth_token", "");
		user_id = p.getString("normetec_profile_user_id", "");

        // Must run after inflation because it looks up views in v.
        initFavoriteBar();

		// Asynchronous; the result comes back through onCompleted.
		getEventDetail(_event_id);
    	return v;
    }
    
    /**
     * Comment list visibility set here is later overridden by the feed result, which hides the
     * list when it has no comments.
     */
    private void initFavoriteBar() {
    	_iv_like = (ImageView) v.findViewById(R.id.event_favorite_bar_like_image);
		_iv_share = (ImageView) v.findViewById(R.id.event_favorite_bar_share_image);
		_tv_like_title = (TextView) v.findViewById(R.id.event_favorite_bar_like_title_text);
		_tv_like_value = (TextView) v.findViewById(R.id.event_favorite_bar_like_text);
		
		RelativeLayout comment_layout = (RelativeLayout) v.findViewById(R.id.event_comment_layout);
    	LinearLayout comment_list = (LinearLayout) v.findViewById(R.id.s_event_layout_comment_list);
		
    	if(MainApplication.isLoggedIn) {
    		_iv_like.setVisibility(View.VISIBLE);
    		_iv_share.setVisibility(View.VISIBLE);
    		_tv_like_title.setVisibility(View.VISIBLE);
    		_tv_like_value.setVisibility(View.VISIBLE);
    		comment_layout.setVisibility(View.VISIBLE);
    		comment_list.setVisibility(View.VISIBLE);
    	} else {
    		_iv_like.setVisibility(View.GONE);
    		_iv_share.setVisibility(View.GONE);
    		_tv_like_title.setVisibility(View.GONE);
    		_tv_like_value.setVisibility(View.GONE);
    		comment_layout.setVisibility(View.GONE);
    		comment_list.setVisibility(View.GONE);
    	}

	}

	@Override
    public void onResume() {
        super.onResume();
	}
    
	/**
	 * A null result for any action shows the generic connection error. The detail check is a
	 * separate if, ahead of the else-if chain for feed actions; since a result has one action, at
	 * most one branch runs.
	 */
	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		if (result == null) {
			_mainApp.showError(this.getActivity(), this.getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
		} else {
			if (result.getAction() == ServiceAction.ActionGetEventDetail) {
				detailResult = (EventDetailResult) result.getData();
				if (detailResult == null) {
					// A null payload is reported as a load failure.
					_mainApp.showError(this.getActivity(), this.getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
				}
				else {
					if (detailResult._status) {
						// View updates for the detail result are posted to the UI thread.
						this.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The source fields get the event's own values first, so a like or
								// comment still has a title, image and description if no feed is
								// found.
								_exSource_title = detailResult._event.name;
								_exSource_image = detailResult._event.image;
								_exSource_description = detailResult._event.description; 
								
								TextView tx = (TextView)v.findViewById(R.id.event_detail_layout_title_text);
								tx.setText(detailResult._event.name);
								tx = (TextView)v.findViewById(R.id.event_detail_layout_outlet_text);
								tx.setText(detailResult._event.outlet_name);
								tx = (TextView)v.findViewById(R.id.event_detail_layout_venue_text);
								tx.setText(detailResult._event.external_venue);
								tx = (TextView)v.findViewById(R.id.event_detail_layout_description_text);
								tx.setText(detailResult._event.description);
								tx = (TextView)v.findViewById(R.id.event_detail_layout_from_to_date_text);
								// Example: date_from and date_to both holding the same day show
								// one formatted date; different days show both, joined by " - ".
								if(detailResult._event.date_from.equals(detailResult._event.date_to)){
									tx.setText(Common.externalFeedFormatDate(detailResult._event.date_from));
								} else {
									tx.setText(Common.externalFeedFormatDate(detailResult._event.date_from)+" - "+ Common.externalFeedFormatDate(detailResult._event.date_to));
								}								
								tx = (TextView)v.findViewById(R.id.event_detail_layout_from_to_time_text);
								tx.setText(detailResult._event.time_from + " - " + detailResult._event.time_to);
								
								// ccid and activity id must be stored before createSourceURI,
								// which puts them into the URI.
								_ccid = detailResult._event.ccid;
								_activityID = detailResult._event.activity_id;
								
								imgView = (ImageView)v.findViewById(R.id.event_detail_layout_event_image);
								String imgUrl = detailResult._event.image;
								// Both the literal text "null" and an empty string fall back to
								// the default event image.
								if(!imgUrl.equals("null")&&!imgUrl.equals("")){
									_imageDowloader.download(true, imgUrl, R.drawable.loading, imgView);	
								} else {
									imgView.setImageResource(R.drawable.default_event);
								}

								// Chains into the feed request, which fills the like and comment
								// widgets.
								createSourceURI();
								
								
							}
						});
					}
					else {
						// A false status shows the server message, or "No data found" when there
						// is none.
						if (detailResult._message == null) {
							_mainApp.showError(this.getActivity(), this.getActivity(), "No data found", "Error");
						}
						else {
							_mainApp.showError(this.getActivity(), this.getActivity(), detailResult._message, "Error");
						}
					}
				}
			}
			// A null feed payload rebuilds the URI and requests the feed again rather than showing
			// an error.
			if (result.getAction() == ServiceAction.ActionGetExFeed) {
				ExFeedResult feedResult = (ExFeedResult) result.getData();
				if (feedResult == null) {
					createSourceURI();
				} else {
					if (feedResult._status) {
						
						// The feed's own target values replace the event values, so later likes
						// and comments send what the feed holds.
						_exSource_uri = feedResult._exFeed._target._source_uri;
						_exSource_title = feedResult._exFeed._target._title;
						_exSource_image = feedResult._exFeed._target._image;
						_exSource_description = feedResult._exFeed._target._description;
						
						int i = 0;
						// find if it is liked
						for (i = 0; i < feedResult._exFeed._like_list.size(); ++i) {
							if (feedResult._exFeed._like_list.get(i).id.equals(user_id)) {
								_bLiked = true;
								break;
							} else {
								_bLiked = false;
							}
						}

						ArrayList<Comment> arrayComment = new ArrayList<Comment>();
						// Copies comments in reverse: a list [a, b, c] is shown as c, b, a.
						for (i = feedResult._exFeed._comment_list.size() - 1; i > -1; --i) {
							arrayComment.add(feedResult._exFeed._comment_list.get(i));
						}
						CommentCompactAdapter adapter = new CommentCompactAdapter(getActivity(), getActivity(), arrayComment);
						if (_lv_comment_list != null) {
							// Clears rows from an earlier load so a refresh after commenting does
							// not duplicate them.
							if (_lv_comment_list.getChildCount() > 0) {
								_lv_comment_list.removeAllViews();
							}
							
							// The adapter only builds row views, with no recycled view and no
							// parent; each row is added straight to the LinearLayout.
							for(i=0; i<adapter.getCount(); i++){
								View item = adapter.getView(i, null, null);
								_lv_comment_list.addView(item);
							}
							
							if(feedResult._exFeed._comment_list.size() == 0)
								_lv_comment_list.setVisibility(View.GONE);
							else
								_lv_comment_list.setVisibility(View.VISIBLE);
						}

						_like_count = feedResult._exFeed._like_count;
						// An empty like count is shown as "0".
						if(_like_count.length() != 0)
							_tv_like_value.setText(_like_count);
						else
							_tv_like_value.setText("0");
					} else {
						_lv_comment_list.setVisibility(View.GONE);
					}
					
					// Runs whether the feed status is true or false, but not when the payload was
					// null.
					updateLayout();
				}
			} else if(result.getAction() == ServiceAction.ActionLikeExFeed){
				// Closes the dialog opened in likeExFeed; each action branch below closes the
				// dialog its request opened.
				Common.progressDialog.dismiss();
				GeneralResult GResult = (GeneralResult) result.getData();
				if(GResult == null){
					_mainApp.showError( this.getActivity (), this.getActivity (), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
				}else{
					if(GResult._status){
						// On success the feed is reloaded to show the new count and liked icon,
						// then featsLike is sent with the token.
						getExFeed();
						featsLike(au);
					}else{
						_mainApp.showError(this.getActivity (), this.getActivity (), GResult._message, "Error");
					}
				}
			} else if(result.getAction() == ServiceAction.ActionCommentExFeed){
				Common.progressDialog.dismiss();
				GeneralResult GResult = (GeneralResult) result.getData();
				if(GResult == null){
					_mainApp.showError( this.getActivity (), this.getActivity (), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
				}else{
					if(GResult._status){
						getExFeed();
						featsComment(au);
					}else{
						_mainApp.showError(this.getActivity (), this.getActivity (), GResult._message, "Error");
					}
				}
			} else if(result.getAction() == ServiceAction.ActionUnLikeExFeed){
				Common.progressDialog.dismiss();
				GeneralResult GResult = (GeneralResult) result.getData();
				if(GResult == null){
					_mainApp.showError( this.getActivity (), this.getActivity (), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
				}else{
					if(GResult._status){
						// A successful unlike only reloads the feed.
						getExFeed();
					}else{
						_mainApp.showError(this.getActivity (), this.getActivity (), GResult._message, "Error");
					}
				}
			}
		}
	}
	
	/**
	 * The Service is held only in a local variable, so onDestroyView does not stop it.
	 */
	public void featsLike(String auth_token){
    	Service _service = new Service(this);
    	_service.featsLike(auth_token);
    }

	public void featsComment(String auth_token){
    	Service service = new Service(this);
    	service.featsComment(auth_token);
    }

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.event_detail_layout_enquiry_button:
			// Before the detail loads detailResult is null, so the exception is caught and the
			// user is asked to wait.
			try{
				SlidingMain.main.switchContentDetails(new EventEnquiryActivity(detailResult._event.outlet_name, detailResult._event.name, "Event", "", detailResult._event.ccid));
			}catch(Exception ex){
				Toast.makeText(getActivity(), "Please wait, data is loading.", Toast.LENGTH_SHORT).show();
			}
			
			
			break;
			
		case R.id.s_event_comment_bar_layout_comment_image:
			// Words are split on whitespace and lower-cased, and retainAll keeps the blacklist
			// entries found among them. Example: "Nice BadWord" gives "nice" and "badword"; if the
			// copied list holds "badword" the post is refused. Entries are compared as stored, and
			// a word with punctuation attached, such as "badword,", does not match.
			if(!comment.getText().toString().equals("")){
				
				ArrayList<String> strBlackList = new ArrayList<String>();
				for(int x=0; x<Common.black_list_words.size(); x++){
					strBlackList.add(Common.black_list_words.get(x));
				}
				
				String[] comment_strs = comment.getText().toString().split("\\s+");
				List<String> wordList = Arrays.asList(comment_strs);
				ArrayList<String> wordsLowerCase = new ArrayList<String>();
				for(int i=0; i<wordList.size(); i++){
					wordsLowerCase.add(wordList.get(i).toLowerCase());
				}
				
				List<String> common = new ArrayList<String>(strBlackList);
				common.retainAll(wordsLowerCase);
				
				if(common.size() != 0){
					_mainApp.showError(this.getActivity(), this.getActivity(), "Post contains black listed words.", "Error");
				}else{
					//hide soft keyboard when comment button is clicked
	                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
					commentExFeed(au, _exSource_uri, _exSource_title, _exSource_image, _exSource_description, comment.getText().toString());
				}
								
			}else{
				Toast.makeText(getActivity(), "Write your comment first.", Toast.LENGTH_SHORT).show();
			}
			// The box is cleared in every case, including when the post was refused or empty.
			comment.setText("");
			break;
			
		case R.id.event_favorite_bar_like_image:
			// Only likes; an already-liked event cannot be unliked from this tap.
			if(!_bLiked)
				likeExFeed(au, _exSource_uri, _exSource_title, _exSource_image, _exSource_description);
			break;
			
		case R.id.event_favorite_bar_email_image:
			// The outer catch covers a null detailResult before loading; the inner one covers a
			// device with no app for the send intent.
			try{
				Intent i = new Intent(Intent.ACTION_SEND);
			    i.setType("message/rfc822");
			    // The recipient is the user's own profile email, read from the same preferences.
			    i.putExtra(Intent.EXTRA_EMAIL, new String[] { p.getString("normetec_profile_email", "") });
			    i.putExtra(Intent.EXTRA_SUBJECT, _exSource_title);
			    // The body is the description followed by a link built from the event's activity
			    // id.
			    i.putExtra(Intent.EXTRA_TEXT   , detailResult._event.description + "\n\n " + "http://www.neighbourhub.example/ievent/?id=" + detailResult._event.activity_id);
			    try {
			        startActivity(Intent.createChooser(i, "Send mail..."));
			    } catch (ActivityNotFoundException ex) {
			        Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			    }
			}catch(Exception ex){
				Toast.makeText(getActivity(), "Please wait, data is loading.", Toast.LENGTH_SHORT).show();
			}
		    
			break;
			
		case R.id.event_favorite_bar_share_image:
			try{
				// Passes the current source URI, which may be the feed's value rather than the one
				// built in createSourceURI.
				SlidingMain.main.switchContentDetails(new ShareActivity(detailResult._event.name, detailResult._event.image, detailResult._event.activity_id, detailResult._event.description, _exSource_uri, true));
			}catch(Exception ex){
				Toast.makeText(getActivity(), "Please wait, data is loading.", Toast.LENGTH_SHORT).show();
			}
			
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Only swaps the like icon and reapplies login visibility; the count text is set in
	 * onCompleted.
	 */
	protected void updateLayout() {
		if(_bLiked)
			_iv_like.setImageResource(R.drawable.btn_liked);			
		else
			_iv_like.setImageResource(R.drawable.btn_like);
		
		if(MainApplication.isLoggedIn) {
    		_iv_like.setVisibility(View.VISIBLE);
    		_iv_share.setVisibility(View.VISIBLE);
    		_tv_like_title.setVisibility(View.VISIBLE);
    		_tv_like_value.setVisibility(View.VISIBLE);
    	} else {
    		_iv_like.setVisibility(View.GONE);
    		_iv_share.setVisibility(View.GONE);
    		_tv_like_title.setVisibility(View.GONE);
    		_tv_like_value.setVisibility(View.GONE);
    	}
	}

	/**
	 * Example with ccid "12", pa_id "3" and activity id "45": true gives
	 * ...?type=cc&ccid=12&pa_id=3&ActivityID=45, false gives ...?pa_id=3&ActivityID=45. The feed
	 * is then requested for that URI.
	 */
	protected void createSourceURI() {
		if (_bRecommend == true)
			_exSource_uri = "http://www.portal.example/activities/events/?type=cc&ccid=" + _ccid + "&pa_id=" + _pa_id + "&ActivityID=" + _activityID;
		else
			_exSource_uri = "http://www.portal.example/recommended/events?pa_id=" + _pa_id + "&ActivityID=" + _activityID;
		getExFeed();
	}
	
    protected void getExFeed() {
    	// When logged out no feed is requested, so the like count, liked icon and comments are
    	// never loaded.
    	if (MainApplication.isLoggedIn) {
    		serExfeed = new Service(this);
    		serExfeed.getExFeed(au, _exSource_uri);
    	}
    }
	
    protected void commentExFeed(String auth_token, String source_uri, String source_title, String source_image, String source_description, String comment) {
    	// The dialog stays up until the comment result reaches onCompleted.
    	Common.displayProgressDialog(getActivity(), true);
    	serCommentFeed = new Service(this);
    	serCommentFeed.commentExFeed(auth_token, source_uri, source_title, source_image, source_description, comment);
    }
    
    protected void likeExFeed(String auth_token, String source_uri, String source_title, String source_image, String source_description) {
    	// The dialog stays up until the like result reaches onCompleted.
    	Common.displayProgressDialog(getActivity(), true);
    	serLikeFeed = new Service(this);
    	serLikeFeed.likeExFeed(auth_token, source_uri, source_title, source_image, source_description);
    }
    
    protected void unLikeExFeed(String auth_token, String source_uri, String source_title, String source_image, String source_description) {
    	// The dialog stays up until the unlike result reaches onCompleted.
    	Common.displayProgressDialog(getActivity(), true);
    	serUnlikeFeed = new Service(this);
    	serUnlikeFeed.unLikeExFeed(auth_token, source_uri, source_title, source_image, source_description);
    }

    private void getEventDetail(String event_id){
    	// Stored in a field so onDestroyView can stop it.
    	_service_getEventDetail = new Service(this);
    	_service_getEventDetail.getEventDetail(event_id);
    }

	@Override
    public void onDestroyView() {
        super.onDestroyView();
        if(_service_getEventDetail != null) _service_getEventDetail.stop();
        if(serExfeed != null) serExfeed.stop();
        if(serLikeFeed != null) serLikeFeed.stop();
        if(serCommentFeed != null) serCommentFeed.stop();
        if(serUnlikeFeed != null) serUnlikeFeed.stop();

        // Both views are looked up in initFavoriteBar during onCreateView, so they are set here.
        _iv_like.setImageBitmap(null);
        _iv_share.setImageBitmap(null);
        
        // the event image is only looked up once the details have loaded
        if(imgView != null) imgView.setImageBitmap(null);
    }
}
