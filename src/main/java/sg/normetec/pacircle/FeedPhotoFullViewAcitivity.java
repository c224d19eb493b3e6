/*
 * Shows one feed photo full-screen and lets the user like or unlike it, make it the album cover or
 * profile picture, or delete it. onCreate reads the photo id, album id and image path from the
 * intent extras, loads the image through an ImageFetcher, and requests the photo details with the
 * stored auth token. Each server call builds a new Service with this activity as listener, and
 * replies arrive in onCompleted, which branches on the response action, dismisses the shared
 * progress dialog and updates the tabs, buttons or saved profile. Successful likes and unlikes
 * request the details again, and a successful profile picture change fetches the profile to
 * refresh the side menu and preferences. onDestroy stops each Service still held and closes the
 * image cache.
 */
package sg.normetec.pacircle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import sg.normetec.Common;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.configs.Configs;
import sg.normetec.data.GeneralResult;
import sg.normetec.data.PhotoDetail;
import sg.normetec.data.PhotoDetailResult;
import sg.normetec.data.UserProfile;
import sg.normetec.imagedownload.ImageCache;
import sg.normetec.imagedownload.ImageFetcher;
import sg.normetec.imagedownload.ImageWorker;
import sg.normetec.imagedownload.RecyclingImageView;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.photo.PhotoCommentsDialog;

/**
 * Acts as the ServiceListener for every Service it creates, so all server replies for this screen
 * meet in onCompleted.
 */
public class FeedPhotoFullViewAcitivity extends FragmentActivity implements ServiceListener{

	/**
	 * Holds this same activity; used as the Context for the delete confirmation and to reach the
	 * support FragmentManager.
	 */
	private Context context;
	private RecyclingImageView _image;
	private final static String IMAGE_CACHE_DIR = "images";
	private ImageFetcher mImageFetcher;
	private MainApplication mainApp;
	/**
	 * Taken from the intent extras; both stay null when the intent carries no extras, and are then
	 * sent as-is in the requests.
	 */
	private String photoId,albumId;
	private RelativeLayout footer,photo_actions,action_like,action_unlike,action_album_cover,action_make_profilePic,action_delete;
	private String img_url;
	Service _serviceGetProfile;
	/**
	 * Each field keeps the most recent Service of its kind so onDestroy can stop it; a new call
	 * replaces the reference, so only the latest request of each kind is stopped.
	 */
	private Service service, _serviceSetProfilePicture, _serviceLikePhoto, _serviceUnlikePhoto, _serviceSetAsAlbumCover,_serviceDeletePhoto;
	/**
	 * Parsed from the last successful photo detail reply and shown in the tab labels.
	 */
	private int comment_count,like_count;
	private Button comment_tab,like_tab,comment_redLine,like_redLine;
	private SharedPreferences prefs;
	/**
	 * Read from preferences with an empty-string default; user_id is matched against the likers in
	 * updateLikingStatus.
	 */
	private String authToken,user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainApp = MainApplication.getInstance();
		setContentView(R.layout.new_photo_feed_full_view);
		context = this;
		
		Bundle extra = getIntent().getExtras();
		if(extra != null)
		{
			photoId = extra.getString("photo_id");
			img_url = extra.getString("image_url");
			albumId = extra.getString("album_id");
		}
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Half of the longer screen side is the target image size, e.g. a 1080 x 1920 display
        // gives 1920 / 2 = 960.
        int longest = (height > width ? height : width) / 2;
        
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        mImageFetcher = new ImageFetcher(this, longest);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);
        
		prefs = getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
        authToken = prefs.getString("normetec_auth_token", "");
        user_id = prefs.getString("normetec_profile_user_id", "");
        // onCompleted writes to the tabs and like/unlike views looked up below, so its detail
        // handling depends on those lookups having run first.
        getPhotoDetails(authToken,photoId);
        
        _image = (RecyclingImageView) findViewById(R.id.photo_feed_full_image);
        footer = (RelativeLayout) findViewById(R.id.photo_full_footer);
        photo_actions = (RelativeLayout) findViewById(R.id.photo_feed_actions_layout);
        comment_tab = (Button) findViewById(R.id.photo_view_feed_comment_tab);
        like_tab = (Button) findViewById(R.id.photo_view_feed_like_tab);
        comment_redLine = (Button) findViewById(R.id.photo_feed_comment_redLine);
        like_redLine = (Button) findViewById(R.id.photo_feed_like_redLine);
        action_like = (RelativeLayout) findViewById(R.id.layout_photo_action_like_photo_feed);
        action_unlike = (RelativeLayout) findViewById(R.id.layout_photo_action_unlike_photo_feed);
        action_album_cover = (RelativeLayout) findViewById(R.id.layout_photo_action_album_cover_feed);
        action_make_profilePic = (RelativeLayout) findViewById(R.id.layout_photo_action_make_profile_picture_feed);
        action_delete = (RelativeLayout) findViewById(R.id.layout_photo_action_delete_feed);
        
        // Footer and action bar start hidden; onLayoutClick shows and hides them.
        footer.setVisibility(View.INVISIBLE);
        photo_actions.setVisibility(View.INVISIBLE);
        // Both feed refresh flags are cleared on entry and set true again only after a successful
        // delete (my feed) or profile picture change (both feeds).
        SwipeyPACircleActivity.isRefreshFeedAll = false;
        SwipeyPACircleActivity.isRefreshFeedMy = false;
        
        // img_url is a path relative to the API base URL.
        mImageFetcher.loadImage(Configs.API_URL+img_url, _image);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Lets the fetcher run its load tasks again after onPause told them to exit early.
        mImageFetcher.setExitTasksEarly(false);
    }
	
	@Override
	protected void onPause(){
		super.onPause();
		// While paused, pending image work is told to stop early and the cache is flushed.
		mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
	}
	
	/**
	 * Marks the tapped tab with the dark red text and underline, resets the other, and opens
	 * PhotoCommentsDialog with mode 1 for comments or 0 for likes under its own fragment tag.
	 */
	public void onTabClick(View v){
		switch (v.getId()) {
		case R.id.photo_view_feed_comment_tab:
			comment_tab.setTextColor(Color.parseColor("#930608"));
			comment_redLine.setVisibility(View.VISIBLE);
			like_tab.setTextColor(Color.parseColor("#000000"));
			like_redLine.setVisibility(View.INVISIBLE);
			FragmentManager fm_comment = ((FragmentActivity) context).getSupportFragmentManager();
		    PhotoCommentsDialog dialog_comment = new PhotoCommentsDialog(1,photoId);
		    dialog_comment.setRetainInstance(true);
		    dialog_comment.show(fm_comment, "comment_tab_dialog");
			break;
		case R.id.photo_view_feed_like_tab:
			comment_tab.setTextColor(Color.parseColor("#000000"));
			comment_redLine.setVisibility(View.INVISIBLE);
			like_tab.setTextColor(Color.parseColor("#930608"));
			like_redLine.setVisibility(View.VISIBLE);
			FragmentManager fm_like = ((FragmentActivity) context).getSupportFragmentManager();
		    PhotoCommentsDialog dialog_like = new PhotoCommentsDialog(0,photoId);
		    dialog_like.setRetainInstance(true);
		    dialog_like.show(fm_like, "like_tab_dialog");
			break;
		}
	}
	
	/**
	 * Footer and action bar are toggled together, using the footer's visibility as the state, so
	 * they always show or hide as a pair.
	 */
	public void onLayoutClick(View v){
		if(footer.getVisibility() == View.INVISIBLE){
			footer.setVisibility(View.VISIBLE);
			photo_actions.setVisibility(View.VISIBLE);
		}
		else {
			footer.setVisibility(View.INVISIBLE);
			photo_actions.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Like, unlike, album cover and profile picture send their request at once; delete first asks
	 * for confirmation and sends only when OK is pressed.
	 */
	public void onActionClick(View v){
		switch (v.getId()) {
		case R.id.layout_photo_action_like_photo_feed:
			likePhoto(authToken,photoId);
			break;
		case R.id.layout_photo_action_unlike_photo_feed:
			unlikePhoto(authToken,photoId);
			break;
		case R.id.layout_photo_action_album_cover_feed:
			callSetAsAlbumCover(authToken,albumId, photoId);
			break;
		case R.id.layout_photo_action_make_profile_picture_feed:
			callSetProfilePicture(authToken,photoId);
			break;
		case R.id.layout_photo_action_delete_feed:
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("Do you really want to delete this photo?")
					.setCancelable(false)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									deletePhoto(authToken, photoId);
								}
							});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Cancel only closes the dialog.
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		}
	}
	
	/**
	 * This Service is not kept in a field, so onDestroy has no reference with which to stop it.
	 */
	public void featsLike(String auth_token){
		Service _service = new Service(this);
		_service.featsLike(auth_token);
	}
	
	public void featsUnlike(String auth_token){
		Service _service = new Service(this);
		_service.featsUnlike(auth_token);
	}
	
	// implement onCompleted methods for ServiceListener
	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		// A null result means the request failed outright; the dialog is dismissed and a
		// connection error shown.
		if (result == null)
		{
			Common.progressDialog.dismiss();
			mainApp.showError(this,this,"Failed to load data. Please make sure that the connection is OK, then try again.",null);
			return;
		}
		else
		{
			if (result.getAction() == ServiceAction.ActionGetPhotoDetail)
			{			
				PhotoDetailResult photoDetailResult = (PhotoDetailResult) result.getData();
	
				// A null payload sends the same detail request again, which shows the progress
				// dialog anew.
				if (photoDetailResult == null) {
					getPhotoDetails(authToken, photoId);
					return;
				}
	
				if (photoDetailResult._status) {
					Common.progressDialog.dismiss();
					// The counts arrive as strings and go through Integer.parseInt, so a
					// non-numeric value throws NumberFormatException; e.g. like_count "3" labels
					// the tab "Like [3]".
					comment_count = Integer.parseInt(photoDetailResult._photoDetail.comment_count);
					like_count = Integer.parseInt(photoDetailResult._photoDetail.like_count);
					like_tab.setText("Like ["+like_count+"]");
					comment_tab.setText("Comment ["+comment_count+"]");
					// Sets isLiked from the liker list, which then decides whether the like or the
					// unlike action is visible.
					updateLikingStatus(photoDetailResult._photoDetail);
					if(photoDetailResult._photoDetail.isLiked){
						action_like.setVisibility(View.GONE);
						action_unlike.setVisibility(View.VISIBLE);
					}
					else {
						action_like.setVisibility(View.VISIBLE);
						action_unlike.setVisibility(View.GONE);
					}
				} else {
					Common.progressDialog.dismiss();
				}
			}
			
			// This is a separate if rather than an else-if from the detail branch; since a result
			// carries one action, at most one branch below still runs.
			if (result.getAction() == ServiceAction.ActionLikePhoto) {
				GeneralResult generalResult = (GeneralResult) result.getData();
				if (generalResult == null) {
					Common.progressDialog.dismiss();
					mainApp.showError(this,this,"Failed to load data. Please make sure that the connection is OK, then try again.",null);
					return;
				}
				if (generalResult._status) {	
					// The follow-up runs on the UI thread: the details are fetched again so counts
					// and buttons reflect the new like, and the like is reported through
					// featsLike.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Common.progressDialog.dismiss();
							getPhotoDetails(authToken, photoId);
							featsLike(authToken);
						}
					});
				} else {
					Common.progressDialog.dismiss();
					mainApp.showError(this,this,generalResult._message, "Error");
				}
			}
			
			else if (result.getAction() == ServiceAction.ActionUnlikePhoto) {
				GeneralResult generalResult = (GeneralResult) result.getData();
				if (generalResult == null) {
					Common.progressDialog.dismiss();
					mainApp.showError(this,this,"Failed to load data. Please make sure that the connection is OK, then try again.",null);
					return;
				}
				if (generalResult._status) {
					// Same as the like case: refresh details, then report through featsUnlike.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Common.progressDialog.dismiss();
							getPhotoDetails(authToken, photoId);
							featsUnlike(authToken);
						}
					});
				} else {
					Common.progressDialog.dismiss();
					mainApp.showError(this,this,generalResult._message, "Error");
				}
			}
			
			else if (result.getAction() == ServiceAction.ActionSetAsAlbumCover) {
				GeneralResult generalResult = (GeneralResult) result.getData();
				if (generalResult == null) {
					Common.progressDialog.dismiss();
					mainApp.showError(this,this,"Failed to load data. Please make sure that the connection is OK, then try again.",null);
					return;
				}
				if (generalResult._status) {
					Common.progressDialog.dismiss();
					// showError also serves for success messages, passed with a null title.
					mainApp.showError(this,this,"Album cover sucessfully changed.", null);
				} else {
					Common.progressDialog.dismiss();
					mainApp.showError(this,this,generalResult._message, "Error");
				}
			}
			
			else if (result.getAction() == ServiceAction.ActionDeletePhoto) {
				GeneralResult generalResult = (GeneralResult) result.getData();
				if (generalResult == null) {
					Common.progressDialog.dismiss();
					mainApp.showError(this,this,"Failed to load data. Please make sure that the connection is OK, then try again.",null);
					return;
				}
				if (generalResult._status) {
					// After a delete, my feed is marked for refresh and the screen closes, since
					// the photo no longer exists.
					SwipeyPACircleActivity.isRefreshFeedMy = true;
					Common.progressDialog.dismiss();
					finish();
				} else {
					Common.progressDialog.dismiss();
					mainApp.showError(this,this,generalResult._message, "Error");
				}
			}
			
			else if (result.getAction() == ServiceAction.ActionSetProfilePicture) {
				GeneralResult generalResult = (GeneralResult) result.getData();
				if (generalResult == null) {
					Common.progressDialog.dismiss();
					mainApp.showError(this,this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
					return;
				}
				if (generalResult._status) {
					
					// Both feeds are marked for refresh, then the profile is requested; the
					// progress dialog is dismissed right away because getProfile does not show
					// one.
					SwipeyPACircleActivity.isRefreshFeedAll = true;
					SwipeyPACircleActivity.isRefreshFeedMy = true;
					getProfile(authToken);
					Common.progressDialog.dismiss();
					mainApp.showError(this,this, "Profile photo successfully changed.", null);
					
				} else {
					Common.progressDialog.dismiss();
					mainApp.showError(this,this, generalResult._message, "Error");
				}
			}
			
			if(result.getAction() == ServiceAction.ActionGetProfile)
			{
				UserProfile profile = (UserProfile) result.getData();
				if (profile == null)
				{
					// A null profile payload sends the profile request again.
					getProfile(authToken);
					return;
				}
				if (profile._status)
				{
					// Writes directly into the static SlidingMain instance and its menu fragment,
					// so both must already exist when this reply arrives.
					SlidingMain slidingMain = SlidingMain.main;
					SlidingMain.menuFragment.profileName.setText(profile._first_name+" "+profile._last_name);
					ImageDownloader imageDownloader = new ImageDownloader(this);
					imageDownloader.download(Configs.API_URL + profile._picture, (ImageView) slidingMain.findViewById(R.id.new_side_menu_layout_user_image));
					// Each profile field is saved with its own edit and commit; this activity's
					// user_id field is not updated from the new value.
					prefs.edit().putString("normetec_profile_add_info", profile._additional_info).commit();
					prefs.edit().putString("normetec_profile_birthday", profile._birthday).commit();
					prefs.edit().putString("normetec_profile_display_name", profile._display_name).commit();
					prefs.edit().putString("normetec_profile_email", profile._email).commit();
					prefs.edit().putString("normetec_profile_first_name", profile._first_name).commit();
					prefs.edit().putString("normetec_profile_last_name", profile._last_name).commit();
					prefs.edit().putString("normetec_profile_gender", profile._gender).commit();
					prefs.edit().putString("normetec_profile_birthday", profile._birthday).commit();
					prefs.edit().putString("normetec_profile_nric", profile._nric).commit();
					prefs.edit().putString("normetec_profile_last_login", profile._last_login).commit();
					prefs.edit().putString("normetec_profile_mobile", profile._mobile).commit();
					prefs.edit().putString("normetec_profile_picture", profile._picture).commit();
					prefs.edit().putString("normetec_profile_shout_out", profile._shout_out).commit();
					prefs.edit().putString("normetec_profile_user_id", profile._user_id).commit();
				}
			}
		}
	}
	
	/**
	 * Each action method below shows the progress dialog first; the matching branch in onCompleted
	 * dismisses it.
	 */
	private void likePhoto(String auth_token,String photo_id){
		// progress dialog
		Common.displayProgressDialog(this,true);
		_serviceLikePhoto = new Service(this);
		_serviceLikePhoto.callLikePhoto(auth_token, photo_id);
	}
	
	private void unlikePhoto(String auth_token,String photo_id){
		// progress dialog
		Common.displayProgressDialog(this,true);
		_serviceUnlikePhoto = new Service(this);
		_serviceUnlikePhoto.callUnlikePhoto(auth_token, photo_id);
	}
	
	private void callSetAsAlbumCover(String auth_token,String album_id , String photo_id){
		// progress dialog
		Common.displayProgressDialog(this,true);
		_serviceSetAsAlbumCover = new Service(this);
		_serviceSetAsAlbumCover.callSetAsAlbumCover(auth_token,album_id,photo_id);
	}
	
	private void callSetProfilePicture(String auth_token, String photo_id) {
		// progress dialog
		Common.displayProgressDialog(this,true);
		_serviceSetProfilePicture = new Service(this);
		_serviceSetProfilePicture.callSetProfilePicture(auth_token,photo_id);
	}
	
	private void deletePhoto(String auth_token, String photo_id) {
		// progress dialog
		Common.displayProgressDialog(this,true);
		
		_serviceDeletePhoto = new Service(this);
		_serviceDeletePhoto.deletePhoto(auth_token,photo_id);
	}
	
	/**
	 * The detail request is kept in the shared field service, which each later refresh overwrites.
	 */
	public void getPhotoDetails(String authToken,String photo_id) {
    	// progress dialog
		Common.displayProgressDialog(this,true);
		
    	service = new Service(this);
		service.getPhotoDetail(authToken,photo_id);
    }
	
	/**
	 * Unlike the other requests, no progress dialog is shown here.
	 */
	private void getProfile(String auth_token)
	{
		_serviceGetProfile = new Service(this);
		_serviceGetProfile.getProfile(auth_token);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// stop is called on every Service still referenced so its reply is not delivered to a
		// destroyed activity.
		if (service != null)
			service.stop();
		if (_serviceSetProfilePicture != null)
			_serviceSetProfilePicture.stop();
		if (_serviceLikePhoto != null)
			_serviceLikePhoto.stop();
		if (_serviceDeletePhoto != null)
			_serviceDeletePhoto.stop();
		if (_serviceUnlikePhoto != null)
			_serviceUnlikePhoto.stop();
		if (_serviceSetAsAlbumCover != null)
			_serviceSetAsAlbumCover.stop();
		if (_serviceGetProfile != null)
			_serviceGetProfile.stop();
		
		if (null != _image) {
    		// Pending image work for this view is cancelled and its drawable cleared before the
    		// cache is closed.
    		ImageWorker.cancelWork(_image);
    		
    		_image.setImageDrawable(null);
    	}
    	mImageFetcher.closeCache();
	}
	
	// Parses the liking user ids and marks the photo as liked if the current user is among them
	private void updateLikingStatus(PhotoDetail _photoDetail){
		// like_count and the liker list must agree; with zero likes the list is not parsed and
		// isLiked is false.
		int likeCount = Integer.parseInt(_photoDetail.like_count);
		if (likeCount > 0) {
			// Strips the first and last character of the list, then splits on commas; e.g.
			// [x:"12", y:"7"] gives x:"12" and y:"7" as entries.
			String s = _photoDetail._like_user_ids.substring(1, _photoDetail._like_user_ids.length() - 1);
			String[] result = s.split(",");
			for (int i = 0; i < result.length; i++) {
				// Takes the part after the first colon, trims it and drops its first and last
				// character, so y:"7" yields 7; an entry with no colon throws
				// ArrayIndexOutOfBoundsException.
				String tem = result[i].split(":")[1].trim();
				result[i] = String.valueOf(tem).substring(1, tem.length() - 1);
				// With user_id "7" the match is found at index 1 and the loop stops with isLiked
				// true.
				if (result[i].equals(user_id)) {
					_photoDetail.isLiked = true;
					break;
				} else {
					// isLiked is set false only on the entry at index likeCount - 1, i.e. after
					// every earlier entry failed to match.
					if (i == likeCount - 1) {
						_photoDetail.isLiked = false;
					}
				}
			}
		} else {
			_photoDetail.isLiked = false;
		}
	}
}
