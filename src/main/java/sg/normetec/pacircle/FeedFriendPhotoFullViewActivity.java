/*
 * Shows one photo full screen, loads its details from the server to fill the like and comment
 * counts and the like/unlike buttons, and lets the user like, unlike or report it, or open a
 * dialog of its comments or likes. onCreate reads the photo id and image path from the intent
 * extras and the token and user id from shared preferences, then sends the detail request and
 * starts the image load. Each server call goes through a new Service with this activity as
 * listener, and onCompleted branches on the reply's action. The detail, like, unlike and report
 * requests show the shared progress dialog, and the matching reply branch dismisses it. onDestroy
 * stops the stored services and closes the image cache.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import sg.normetec.Common;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.configs.Configs;
import sg.normetec.data.GeneralResult;
import sg.normetec.data.PhotoDetail;
import sg.normetec.data.PhotoDetailResult;
import sg.normetec.imagedownload.ImageCache;
import sg.normetec.imagedownload.ImageFetcher;
import sg.normetec.imagedownload.ImageWorker;
import sg.normetec.imagedownload.RecyclingImageView;
import sg.normetec.photo.PhotoCommentsDialog;

public class FeedFriendPhotoFullViewActivity extends FragmentActivity implements ServiceListener {
	
	/*****************	
	Get Photo Detail
	*******************/
	Service service;
	/**
	 * Set from the "photo_id" extra. If the intent has no extras, it stays null and is still
	 * passed to every request.
	 */
	private String photoId;
	private ImageFetcher mImageFetcher;
	/**
	 * Name of the cache directory handed to ImageCacheParams.
	 */
	private static final String IMAGE_CACHE_DIR = "images";
	private RecyclingImageView _image;
	// Tab Initialization ----------------------------------------------------------------------
	private Context context;
	/**
	 * Each tab has a matching red-line button. The selected tab gets dark red text and a visible
	 * line, and the other gets black text and a hidden line.
	 */
	private Button comment_tab, like_tab, comment_redLine, like_redLine;
	private RelativeLayout footer, photo_actions;
	/**
	 * Parsed from the detail reply and used only to build the tab labels.
	 */
	private int like_count, comment_count;
	/*****************	
	Photo Actions
	*******************/
	private RelativeLayout action_like, action_unlike, action_report;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else because onCompleted reports every failure through
		// mainApp.showError.
		mainApp = MainApplication.getInstance();
		
		setContentView(R.layout.new_friend_photo_feed_full_view);
		
		context = this;
		
		// Get Send Parameters
		Bundle b = getIntent().getExtras();
		// With no extras, both photoId and img_url keep their default null.
		if (b != null) {
			photoId = b.getString("photo_id");
			img_url = b.getString("image_url");
		}
		
		// The token and user id default to an empty string when absent from preferences.
		prefs = getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		authToken = prefs.getString("normetec_auth_token", "");
		user_id = prefs.getString("normetec_profile_user_id", "");
		
		// The reply handler in onCompleted writes to like_tab, comment_tab, action_like and
		// action_unlike, which are assigned further down in this method.
		getPhotoDetails(authToken, photoId);
		
		 final DisplayMetrics displayMetrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		    int height = displayMetrics.heightPixels;
		    int width = displayMetrics.widthPixels;
		    // Half of the longer screen side is the size given to the fetcher, so a 1080x1920
		    // screen gives 960.
		    int longest = (height > width ? height : width) / 2;
		    ImageCache.ImageCacheParams cacheParams =
		        new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		    cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

		    mImageFetcher = new ImageFetcher(this, longest);
		    mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		    // Fade-in is turned off, so the bitmap appears at once when loaded.
		    mImageFetcher.setImageFadeIn(false);
		    
		    _image = (RecyclingImageView) findViewById(R.id.feed_photo_friend_full_image);
			
		    // Initialization for Tabs
			footer = (RelativeLayout) findViewById(R.id.feed_photo_friend_full_footer);
			photo_actions = (RelativeLayout) findViewById(R.id.feed_photo_friend_actions_layout);
			comment_tab = (Button) findViewById(R.id.feed_photo_friend_view_comment_tab);
			like_tab = (Button) findViewById(R.id.feed_photo_friend_view_like_tab);
			comment_redLine = (Button) findViewById(R.id.feed_friend_comment_redLine);
			like_redLine = (Button) findViewById(R.id.feed_friend_like_redLine);
			
			action_like = (RelativeLayout) findViewById(R.id.layout_photo_friend_action_like_photo_feed);
			action_unlike = (RelativeLayout) findViewById(R.id.layout_photo_friend_action_unlike_photo_feed);
			action_report = (RelativeLayout) findViewById(R.id.layout_photo_friend_action_report_feed);
			
			
			
			
			
			// Footer and action bar start hidden, and onLayoutClick shows or hides them.
			footer.setVisibility(View.INVISIBLE);
			photo_actions.setVisibility(View.INVISIBLE);
			
			// Both static flags on SwipeyPACircleActivity are cleared each time this screen is
			// created.
			SwipeyPACircleActivity.isRefreshFeedAll = false;
			SwipeyPACircleActivity.isRefreshFeedMy = false;
			
		    // The image path from the extras is relative and is prefixed with Configs.API_URL.
		    mImageFetcher.loadImage(Configs.API_URL+img_url, _image);
			
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Undoes the early-exit setting made in onPause so loads can run again.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Image tasks are told to exit early while paused, and the cache is flushed so loaded
		// images are kept.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}
	
	/**
	 * The comment tab opens PhotoCommentsDialog with 1, the like tab with 0. Both pass photoId and
	 * first restyle the two tabs.
	 */
	public void onTabClick(View v) {
		
		switch(v.getId()) {
		case R.id.feed_photo_friend_view_comment_tab:
			
			comment_tab.setTextColor(Color.parseColor("#930608"));
			comment_redLine.setVisibility(View.VISIBLE);
			like_tab.setTextColor(Color.BLACK);
			like_redLine.setVisibility(View.INVISIBLE);
			// context holds this activity, so the cast just reaches its support fragment manager.
			FragmentManager fm_comment = ((FragmentActivity)context).getSupportFragmentManager();
		       PhotoCommentsDialog dialog_comment = new PhotoCommentsDialog(1, photoId);
		        // The dialog fragment is retained across configuration changes.
		        dialog_comment.setRetainInstance(true);
		        dialog_comment.show(fm_comment, "comment_tab_dialog");
		    break;
		    
		case R.id.feed_photo_friend_view_like_tab:
			
			comment_tab.setTextColor(Color.BLACK);
			comment_redLine.setVisibility(View.INVISIBLE);
			like_tab.setTextColor(Color.parseColor("#930608"));
			like_redLine.setVisibility(View.VISIBLE);
			FragmentManager fm_like = ((FragmentActivity)context).getSupportFragmentManager();
		       PhotoCommentsDialog dialog_like = new PhotoCommentsDialog(0, photoId);
		        dialog_like.setRetainInstance(true);
		        dialog_like.show(fm_like, "like_tab_dialog");
		    break;
		    
		}
	}
	
	/**
	 * Footer visibility is the only state read. Both layouts are set together, so they show and
	 * hide as a pair.
	 */
	public void onLayoutClick(View v) {
		if(footer.getVisibility() == View.INVISIBLE) {
			footer.setVisibility(View.VISIBLE);
			photo_actions.setVisibility(View.VISIBLE);
		}
		else {
			footer.setVisibility(View.INVISIBLE);
			photo_actions.setVisibility(View.INVISIBLE);
		}
		
	}
	
	public void onActionClick(View v) {
		switch(v.getId()) {
		case R.id.layout_photo_friend_action_like_photo_feed:
			// Buttons swap before the request is sent. They are reset from server data after
			// a successful reply triggers a new detail fetch, and swapped back on a refused reply.
			action_like.setVisibility(View.GONE);
			action_unlike.setVisibility(View.VISIBLE);
			likePhoto(authToken, photoId);
			break;
		// Same early swap as for liking. A refused unlike reply swaps the buttons back in
		// onCompleted.
		case R.id.layout_photo_friend_action_unlike_photo_feed:
			action_like.setVisibility(View.VISIBLE);
			action_unlike.setVisibility(View.GONE);
			unlikePhoto(authToken, photoId);
			break;
			
		case R.id.layout_photo_friend_action_report_feed:
			/*****************	
			 * To show the pop up message for user to confirm the report
			 *******************/
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null)
					.setMessage("Are you sure you want to report the photo? This cannot be undone.")
					.setCancelable(false)
					.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									reportPhoto(authToken, photoId);
								}
							})
					.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {

								}
							});
			AlertDialog alert = builder.create();
			alert.show();

			break;
		}
	}
	
		
	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		// A null response means the call gave no reply at all. The dialog is dismissed and a
		// generic connection error shown.
		if(result == null) {
			Common.progressDialog.dismiss();
			mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
		} else {
			
			// This check stands apart from the like/unlike/report chain below, so a detail reply
			// also passes through those checks and matches none.
			if(result.getAction() == ServiceAction.ActionGetPhotoDetail) {
				
				PhotoDetailResult photoDetailResult = (PhotoDetailResult) result.getData();
				
				if(photoDetailResult == null) {
					// A null detail result dismisses the progress dialog and shows an error.
					Common.progressDialog.dismiss();
					mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
				} else {
					if(photoDetailResult._status) {
						
						Common.progressDialog.dismiss();
						
						// Get the data from result
						 comment_count = Integer.parseInt(photoDetailResult._photoDetail.comment_count);
						like_count = Integer.parseInt(photoDetailResult._photoDetail.like_count);
						
						like_tab.setText("Like ["+like_count+"]");
						comment_tab.setText("Comment ["+comment_count+"]");
						
						// Sets isLiked from the like id list before the check below uses it to
						// pick which action button shows.
						updateLikingStatus(photoDetailResult._photoDetail);
						
						if(photoDetailResult._photoDetail.isLiked) {
							action_like.setVisibility(View.GONE);
							action_unlike.setVisibility(View.VISIBLE);
						}
						else {
							action_like.setVisibility(View.VISIBLE);
							action_unlike.setVisibility(View.GONE);
						}
							
						
						
					} else {
						Common.progressDialog.dismiss();
						mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
					}
				}
			}
			if(result.getAction() == ServiceAction.ActionLikePhoto) {

				GeneralResult generalResult = (GeneralResult) result.getData();
				// A like reply without data is treated like a connection failure. The buttons keep
				// the swapped state set at click.
				if(generalResult == null) {

					Common.progressDialog.dismiss();
					mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);

				} else {
					if(generalResult._status) {
						// On success the progress dialog is dismissed, then a new detail request
						// refreshes counts and buttons, and featsLike sends its own request.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Common.progressDialog.dismiss();
								getPhotoDetails(authToken, photoId);
								featsLike(authToken);
							}
						});
						
					} else {
						// A refused like restores the like button that onActionClick hid and shows
						// the server's message.
						Common.progressDialog.dismiss();
						action_like.setVisibility(View.VISIBLE);
						action_unlike.setVisibility(View.GONE);
						mainApp.showError(this, this, generalResult._message, "Error");
					}
				}
			} else if(result.getAction() == ServiceAction.ActionUnlikePhoto) {

				GeneralResult generalResult = (GeneralResult) result.getData();
				if(generalResult == null) {

					Common.progressDialog.dismiss();
					mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);

				} else {
					if(generalResult._status) {
						// Mirrors the like success path: refresh details, then send featsUnlike.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Common.progressDialog.dismiss();
								getPhotoDetails(authToken, photoId);
								featsUnlike(authToken);
							}
						});
						
					} else {
						// A refused unlike puts back the unlike button hidden at click.
						Common.progressDialog.dismiss();
						action_like.setVisibility(View.GONE);
						action_unlike.setVisibility(View.VISIBLE);
						mainApp.showError(this, this, generalResult._message, "Error");
					}
				}
			}
			else if(result.getAction() == ServiceAction.ActionReportPhoto) {

				GeneralResult generalResult = (GeneralResult) result.getData();
				// A report reply shows either a confirmation or the server's message. A reply
				// without data gets the generic error.
				if(generalResult != null) {
					if(generalResult._status) {
						Common.progressDialog.dismiss();
						mainApp.showError(this, this, "Photo Reported!", null);
					} else {
						Common.progressDialog.dismiss();
						mainApp.showError(this, this, generalResult._message, "Error");
					}
				} else {
					Common.progressDialog.dismiss();
					mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
				}
			}
		}	
	}
	
	
	/**
	 * Sends its request without a progress dialog and keeps no reference, so onDestroy can't stop
	 * it.
	 */
	public void featsLike(String auth_token) {
		Service _service = new Service(this);
		_service.featsLike(auth_token);
	}
	
	public void featsUnlike(String auth_token) {
		Service _service = new Service(this);
		_service.featsUnlike(auth_token);
	}
	
	/**
	 * Each call replaces the service field, so onDestroy stops only the latest detail request.
	 */
	public void getPhotoDetails(String authToken, String photo_id) {
		Common.displayProgressDialog(this, true);
		service = new Service(this);
		service.getPhotoDetail(authToken, photo_id);
	}
	
	/**
	 * Each field keeps the last service of its kind so onDestroy can stop it.
	 */
	private Service _serviceLikePhoto, _serviceUnlikePhoto, _serviceReportPhoto;

	private void likePhoto(String auth_token, String photo_id) {
		Common.displayProgressDialog(this, true);
		_serviceLikePhoto = new Service(this);
		_serviceLikePhoto.callLikePhoto(auth_token, photo_id);
	}

	private void unlikePhoto(String auth_token, String photo_id) {
		Common.displayProgressDialog(this, true);
		_serviceUnlikePhoto = new Service(this);
		_serviceUnlikePhoto.callUnlikePhoto(auth_token, photo_id);
	}
	
	private void reportPhoto(String auth_token, String photo_id) {
		Common.displayProgressDialog(this, true);
		_serviceReportPhoto = new Service(this);
		_serviceReportPhoto.reportPhoto(auth_token, photo_id);
	}
	@Override
	public void  onDestroy() {
		super.onDestroy();
		
		if (service != null)
			service.stop();
		if (_serviceLikePhoto != null)
			_serviceLikePhoto.stop();
		if (_serviceReportPhoto != null)
			_serviceReportPhoto.stop();
		if (_serviceUnlikePhoto != null)
			_serviceUnlikePhoto.stop();
		
		// Cancels any pending load for the view and drops its drawable before the cache is closed.
		if (_image != null) {
			ImageWorker.cancelWork(_image);
			_image.setImageDrawable(null);
		}
		
		mImageFetcher.closeCache();
	}
	/**
	 * SharedPreferences
	 */
    private SharedPreferences prefs;
    private String authToken;
    private String user_id;
    private String img_url;
    
    /*****************	
    Field Value for Main Application
    *******************/
    private MainApplication mainApp;
    
    /**
     * Takes the like id string without its first and last characters, splits it on commas and
     * compares each part to user_id. For "[7,12]" with like_count 2 the parts are "7" and "12". A
     * user_id of "12" matches at k=1, giving true. A user_id of "5" reaches k=1, which equals
     * likeCount-1, giving false. Parts keep any spaces, so " 12" won't match "12".
     */
    private void updateLikingStatus(PhotoDetail _photoDetail) {
		// Update the liking status
		
   		int likeCount = Integer.parseInt(_photoDetail.like_count);
   		// With a count of zero or less, the id list isn't read and isLiked is false.
   		if(likeCount > 0)  {
   			
   		String test = _photoDetail._like_user_ids.substring(1, _photoDetail._like_user_ids.length()-1);
   		String[] likeIds = test.split(",");
   		
   		for(int k=0; k<likeIds.length; k++) {
   			// Each compared id is logged at error level.
   			Log.e("FeedFriendPhotoView", "likeIds: "+likeIds[k]);
   			if(likeIds[k].equals(user_id)) {
   				_photoDetail.isLiked = true;
   				break;
   			}
   			else if(k==likeCount-1) {
   				_photoDetail.isLiked = false;
   			}
   		}
   		
   		
   		}
   		else {
   			_photoDetail.isLiked = false;
   		}
		
   		
   		
	}

}
