/*
 * Shows one photo from the shared PhotoAdapter.data list full screen. The user can swipe to
 * neighbouring photos, tap to toggle a footer and action panel, open the like or comment lists,
 * and like, unlike or report the shown photo. The index order into PhotoAdapter.data is read from
 * the launching intent's extras, and every handler uses it to pick the photo and its counts. Like,
 * unlike and report each show a progress dialog and start a Service with this activity as
 * listener. onCompleted dismisses the dialog and, on success, updates the shared list entry and
 * the buttons. The image comes through an ImageFetcher whose cache is paused, flushed and closed
 * along with the activity lifecycle.
 */
package sg.normetec.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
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
import sg.normetec.imagedownload.ImageCache;
import sg.normetec.imagedownload.ImageFetcher;
import sg.normetec.imagedownload.ImageWorker;
import sg.normetec.imagedownload.RecyclingImageView;

public class PhotoFriendFullViewActivity extends FragmentActivity implements ServiceListener{
	private Context 					context;
	private SharedPreferences			prefs;
    private ImageFetcher 				mImageFetcher;
    /**
     * Cache directory name passed to ImageCacheParams in onCreate.
     */
    private static final String 		IMAGE_CACHE_DIR = "images";
    private RecyclingImageView			_image;
    private RelativeLayout 				footer;
    private RelativeLayout 				photo_actions;
    private Button						like_tab;
    private Button						comment_tab;
    private RelativeLayout				action_like;
    private RelativeLayout				action_unlike;
    private RelativeLayout				action_report;
    private Button 						like_redLine;
    private Button 						comment_redLine;
    /**
     * 0 means not liked, and any other value means liked; setLike copies it from the current list
     * entry.
     */
    private int 						isLike;
    /**
     * Read from shared preferences in onCreate, with an empty string if nothing is stored; passed
     * unchanged to every like, unlike and report call.
     */
    private String 						authToken;
    private MainApplication 			mainApp;
    /**
     * Index of the shown photo in PhotoAdapter.data. Flings clamp it to 0..size-1, but the value
     * from the intent is used as given, so it must already be a valid index.
     */
    private int 						order;
    /**
     * MIN_FLING is a horizontal distance in pixels and MIN_VELOCITY a speed in pixels per second;
     * a swipe must exceed both.
     */
    private static final int 			MIN_FLING = 100;
    private static final int			MIN_VELOCITY = 200;
    /**
     * Kept as fields so onDestroy can stop them; each new action replaces the earlier reference of
     * its kind.
     */
    Service								_serviceLikePhoto;
    Service								_serviceUnlikePhoto;
    Service 							_serviceReportPhoto;
    
    /**
     * Receives every touch on the image through the listener set in onCreate.
     */
    final GestureDetector 				gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
    	@Override
        public boolean onSingleTapUp(MotionEvent e) {
    		// Footer and action panel always change together, the same toggle as onLayoutClick.
    		if (footer.getVisibility() == View.INVISIBLE) {
    			footer.setVisibility(View.VISIBLE);
    			photo_actions.setVisibility(View.VISIBLE);
    		} else {
    			footer.setVisibility(View.INVISIBLE);
    			photo_actions.setVisibility(View.INVISIBLE);
    		}
    		
            return false;
        }
		
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			// Start X minus end X above 100 means the finger moved right to left. For example, 500
			// to 350 at velocityX -900 gives 150 > 100 and 900 > 200, so the next photo is shown.
			if(e1.getX() - e2.getX() > MIN_FLING && Math.abs(velocityX) > MIN_VELOCITY){
				// right to left swipe: next photo
				order++;
				// At the last item the index stays put, so flinging there reloads the same photo
				// and labels.
				if(order > PhotoAdapter.data.size()-1){
					order = PhotoAdapter.data.size()-1;
				}
				mImageFetcher.loadImage(Configs.API_URL + PhotoAdapter.data.get(order)._image_url, _image);
	        	like_tab.setText("Like [" + Integer.toString(PhotoAdapter.data.get(order)._count_like) + "]");
	        	comment_tab.setText("Comment [" + Integer.toString(PhotoAdapter.data.get(order)._count_comment) + "]");
	        	// Refreshes the like and unlike buttons from the new entry's _is_like.
	        	setLike();
			}else if(e2.getX() - e1.getX() > MIN_FLING && Math.abs(velocityX) > MIN_VELOCITY){
				// left to right swipe: previous photo
				order--;
				// At the first item the index stays at 0 and the same photo reloads.
				if(order < 0){
					order = 0;
				}
				mImageFetcher.loadImage(Configs.API_URL + PhotoAdapter.data.get(order)._image_url, _image);
				like_tab.setText("Like [" + Integer.toString(PhotoAdapter.data.get(order)._count_like) + "]");
	        	comment_tab.setText("Comment [" + Integer.toString(PhotoAdapter.data.get(order)._count_comment) + "]");
	        	setLike();
			}
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
    	
    });
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainApp = MainApplication.getInstance();
		
		setContentView(R.layout.new_photo_friend_full_view_layout);
		
		context = this;
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			order = bundle.getInt("order");
		}
	
		DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	
    	// The target size given to ImageFetcher is half the longer screen side: 1080x1920 portrait
    	// gives 1920/2 = 960, and 1920x1080 landscape also gives 960.
    	int mK_height = dm.heightPixels;
    	int mK_weight = dm.widthPixels;
    	
    	if (mK_height > mK_weight) {
    		mK_height /= 2;
    	} else {
    		mK_height = mK_weight / 2;
    	}
    	
    	ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);	
	    // Memory cache gets a quarter of the app's memory class.
	    cacheParams.setMemCacheSizePercent(0.25f); // Set mem cache to 25% of mem class
	    
	    mImageFetcher = new ImageFetcher(this, mK_height);
	    mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	    mImageFetcher.setImageFadeIn(false);
	    
	    // load user data
		prefs 			= this.getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		authToken		= prefs.getString("normetec_auth_token", "");
	    
	    	_image						= (RecyclingImageView) findViewById(R.id.photo_friend_full_image);
	        footer 						= (RelativeLayout) findViewById(R.id.photo_friend_full_footer);
	        photo_actions				= (RelativeLayout) findViewById(R.id.photo_friend_actions_layout);
	        comment_tab					= (Button) findViewById(R.id.photo_friend_view_comment_tab);
	        like_tab					= (Button)findViewById(R.id.photo_friend_view_like_tab);
	        comment_redLine 			= (Button) findViewById(R.id.friend_comment_redLine);
	        like_redLine 				= (Button) findViewById(R.id.friend_like_redLine);
	        action_like					= (RelativeLayout) findViewById(R.id.layout_photo_friend_action_like_photo);
	        action_unlike				= (RelativeLayout) findViewById(R.id.layout_photo_friend_action_unlike_photo);
	        action_report				= (RelativeLayout) findViewById(R.id.layout_photo_friend_action_report);


	        // Panels start hidden, so the first tap or layout click shows them.
	        footer.setVisibility(View.INVISIBLE);
			photo_actions.setVisibility(View.INVISIBLE);
	        // PhotoAdapter.data must hold an entry at order, or get throws before the image load
	        // is reached.
	        like_tab.setText("Like [" + PhotoAdapter.data.get(order)._count_like + "]");
	        comment_tab.setText("Comment [" + PhotoAdapter.data.get(order)._count_comment + "]");
	        
	        // Shows exactly one of the like and unlike actions, matching the entry.
	        setLike();
	        
	        // Only the image load is guarded: a failure is printed and the screen stays up without
	        // the picture.
	        try {
	        	mImageFetcher.loadImage(Configs.API_URL + PhotoAdapter.data.get(order)._image_url, _image);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        
	        
	        // Set up touch gesture 
		    View.OnTouchListener gestureListener = new View.OnTouchListener() { 
	            public boolean onTouch(View v, MotionEvent event) { 
	                return gestureDetector.onTouchEvent(event); 
	            }
	        };
	        
	        _image.setOnTouchListener(gestureListener);
	        
	        // Setting a listener marks the view clickable; the listener itself does nothing.
	        _image.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// just to disable clicking on the image
				}
	        	
	        });
	}
    
    @Override
    protected void onResume() {
	    super.onResume();
	    // Lets background loads run again after onPause told them to exit early.
	    mImageFetcher.setExitTasksEarly(false);
    }
    
    @Override
    protected void onPause() {
	    super.onPause();
	    // Asks running image tasks to stop early, then flushes the cache while the activity is
	    // paused.
	    mImageFetcher.setExitTasksEarly(true);
	    mImageFetcher.flushCache();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	// Each service is stopped only if its action was started in this session.
    	if (_serviceLikePhoto != null) {
        	_serviceLikePhoto.stop();
        }
        
        if (_serviceReportPhoto != null) {
        	_serviceReportPhoto.stop();
        }
        
        if (_serviceUnlikePhoto != null) {
        	_serviceUnlikePhoto.stop();
        }
        
        if (_image != null) {
        	// Pending loads for the image are cancelled before its drawable is cleared, and both
        	// happen before the cache is closed.
        	ImageWorker.cancelWork(_image);
            _image.setImageDrawable(null);
        }
        
	    mImageFetcher.closeCache();
	    
	    finish();
    }
    
    
    /**
     * Highlights the tapped tab in red with its underline, resets the other tab to black, then
     * opens PhotoCommentsDialog for the current photo's id.
     */
    public void onTabClick(View v) {
    	FragmentManager fm_comment;
		FragmentManager fm_like;
		PhotoCommentsDialog dialog_comment;
		PhotoCommentsDialog dialog_like;
    	
    	switch(v.getId()) {
    		case R.id.photo_friend_view_comment_tab:
    			comment_tab.setTextColor(Color.parseColor("#930608"));
    			comment_redLine.setVisibility(View.VISIBLE);
    			
    			like_tab.setTextColor(Color.parseColor("#000000"));
    			like_redLine.setVisibility(View.INVISIBLE);
    			
    			// PROCEED TO LOAD COMMENT
    			fm_comment = ((FragmentActivity) context).getSupportFragmentManager();
    			// The comment tab passes 1 and the like tab passes 0 as the dialog's first
    			// argument.
    			dialog_comment = new PhotoCommentsDialog(1, PhotoAdapter.data.get(order)._photo_id);
    			// Keeps the dialog fragment instance across configuration changes.
    			dialog_comment.setRetainInstance(true);
    	    	dialog_comment.show(fm_comment, "comment_tab_dialog");
    			
    			break;
    			
    		case R.id.photo_friend_view_like_tab:
    			comment_tab.setTextColor(Color.parseColor("#000000"));
    			comment_redLine.setVisibility(View.INVISIBLE);
    			
    			like_tab.setTextColor(Color.parseColor("#930608"));
    			like_redLine.setVisibility(View.VISIBLE);
    			
    			// PROCEED TO LOAD LIKE
    			fm_like = ((FragmentActivity) context).getSupportFragmentManager();
    			dialog_like = new PhotoCommentsDialog(0, PhotoAdapter.data.get(order)._photo_id);
    			dialog_like.setRetainInstance(true);
    			dialog_like.show(fm_like, "like_tab_dialog");
    			
    			break;
    	}
    }
    
    /**
     * Same toggle as a single tap on the image.
     */
    public void onLayoutClick(View v) {
    	if (footer.getVisibility() == View.INVISIBLE) {
			footer.setVisibility(View.VISIBLE);
			photo_actions.setVisibility(View.VISIBLE);
		} else {
			footer.setVisibility(View.INVISIBLE);
			photo_actions.setVisibility(View.INVISIBLE);
		}
    }
    
    /**
     * Like and unlike swap the buttons before the server answers; on a refused request onCompleted
     * calls setLike, which restores them from the unchanged entry.
     */
    public void onActionClick(View v) {
    	switch(v.getId()) {
    		case R.id.layout_photo_friend_action_like_photo:
    			action_like.setVisibility(View.GONE);
    			action_unlike.setVisibility(View.VISIBLE);

    			likePhoto(authToken, PhotoAdapter.data.get(order)._photo_id);

    			break;
    		case R.id.layout_photo_friend_action_unlike_photo:
    			action_like.setVisibility(View.VISIBLE);
    			action_unlike.setVisibility(View.GONE);

    			unlikePhoto(authToken, PhotoAdapter.data.get(order)._photo_id);

    			break;
    		case R.id.layout_photo_friend_action_report:
    			
    			// Reporting needs confirmation, and the dialog can't be dismissed without choosing
    			// OK or Cancel.
    			AlertDialog.Builder builder = new AlertDialog.Builder(PhotoFriendFullViewActivity.this);
    			
    			builder.setTitle("Report")
    					.setMessage("Report this photo as inappropriate? This cannot be undone.")
    					.setCancelable(false)
    					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// order is read when OK is pressed, so the photo reported is the
								// one shown at that moment.
								reportPhoto(authToken, PhotoAdapter.data.get(order)._photo_id);
							}
    						
    					})
    					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
    						
    					});
    			
    			AlertDialog alert = builder.create();
    			alert.show();
    			
    			break;
    	}
    }
    
    /**
     * Drives the buttons from the shared entry rather than from isLike's earlier value, so it also
     * serves to undo an optimistic swap.
     */
    private void setLike() {
    	isLike = PhotoAdapter.data.get(order)._is_like;
    	if (isLike == 0) {
    		action_like.setVisibility(View.VISIBLE);
    		action_unlike.setVisibility(View.GONE);    		
    	} else {
    		action_like.setVisibility(View.GONE);
    		action_unlike.setVisibility(View.VISIBLE);    		
    	}
    }
    
    /**
     * Sends a follow-up call after a confirmed like. The Service is not kept in a field, so
     * onDestroy does not stop it.
     */
    public void featsLike(String auth_token) {
    	Service _service = new Service(this);
    	_service.featsLike(auth_token);
    }
    
    /**
     * Follow-up after a confirmed unlike; like featsLike, it is not stopped in onDestroy.
     */
    public void featsUnlike(String auth_token) {
    	Service _service = new Service(this);
    	_service.featsUnlike(auth_token);
    }
    
    // SERVICE RESPONSE
    @Override
	public void onCompleted(Service service, ServiceResponse result) {
    	
    	// A null response is treated as a connection failure for any action: the progress dialog
    	// is closed and a generic error shown.
    	if (result == null) {
    		Common.progressDialog.dismiss();
    		mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
    		return;
    	}
    	
    	if (result.getAction() == ServiceAction.ActionLikePhoto) {
    		final GeneralResult generalResult = (GeneralResult)result.getData();
    		
    		if (generalResult == null) {
    			Common.progressDialog.dismiss();
    			mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
    		}  else {
    			if (generalResult._status) {
    				// Success changes the shared entry, so the list sees the new count. For
    				// example, 4 likes becomes 5 and the tab reads "Like [5]".
    				runOnUiThread(new Runnable() {

        				@Override
        				public void run() {
        					Common.progressDialog.dismiss();

        					PhotoAdapter.data.get(order)._count_like++;
        					PhotoAdapter.data.get(order)._is_like = 1;
        					like_tab.setText("Like [" + PhotoAdapter.data.get(order)._count_like + "]");

        					action_like.setVisibility(View.GONE);
        					action_unlike.setVisibility(View.VISIBLE);


        					// The follow-up call goes out only after the like is confirmed.
        					featsLike(authToken);

        				}
        			});
    			} else {
    				Common.progressDialog.dismiss();
    				// The server refused, and _is_like was never changed, so setLike puts back the
    				// buttons that onActionClick swapped.
    				setLike();
        			mainApp.showError(this, this, generalResult._message, "Error");
    			}
    		}
    		
    	}  else if (result.getAction() == ServiceAction.ActionUnlikePhoto) {
    		final GeneralResult generalResult = (GeneralResult)result.getData();
			    		
    		if (generalResult == null) {
    			Common.progressDialog.dismiss();
    			mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
    		}  else {
    			if (generalResult._status) {
    				runOnUiThread(new Runnable() {

        				@Override
        				public void run() {
        					Common.progressDialog.dismiss();

        					// Mirror of the like case: 5 likes becomes 4, and _is_like is cleared.
        					PhotoAdapter.data.get(order)._count_like--;
        					PhotoAdapter.data.get(order)._is_like = 0;
        					like_tab.setText("Like [" + PhotoAdapter.data.get(order)._count_like + "]");


        					action_like.setVisibility(View.VISIBLE);
        					action_unlike.setVisibility(View.GONE);

        					featsUnlike(authToken);

        				}
        			});
    			} else {
    				Common.progressDialog.dismiss();
    				setLike();
    				mainApp.showError(this, this, generalResult._message, "Error");
    			}
    		}
    		
    	}  else if (result.getAction() == ServiceAction.ActionReportPhoto) {
    		GeneralResult generalResult = (GeneralResult)result.getData();
    		
    		// A report changes neither the list entry nor the buttons; only a message is shown.
    		if (generalResult != null) {
    			if (generalResult._status) {
    				Common.progressDialog.dismiss();

    				mainApp.showError(this, this, "This photo has been reported.", null);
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
    
    // LIKE PHOTO
	private void likePhoto(String auth_token, String photo_id) {
		// Each onCompleted path for the like, unlike and report actions dismisses this dialog.
		Common.displayProgressDialog(this, true);
		// Replaces any earlier like service reference, so only the latest one is stopped in
		// onDestroy.
		_serviceLikePhoto = new Service(this);
		_serviceLikePhoto.callLikePhoto(auth_token, photo_id);
	}
	
	// UNLIKE PHOTO
	private void unlikePhoto(String auth_token, String photo_id) {
		Common.displayProgressDialog(this, true);
		// Same pattern as likePhoto; onCompleted handles the reply under ActionUnlikePhoto.
		_serviceUnlikePhoto = new Service(this);
		_serviceUnlikePhoto.callUnlikePhoto(auth_token, photo_id);
	}
	
	// REPORT PHOTO
	private void reportPhoto(String auth_token, String photo_id) {
		// After the user confirms, reports the photo; onCompleted only shows the outcome.
		Common.displayProgressDialog(this, true);
		_serviceReportPhoto = new Service(this);
		_serviceReportPhoto.reportPhoto(auth_token, photo_id);
	}
}
