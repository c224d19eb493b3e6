/*
 * Shows one photo from the shared PhotoAdapter.data list full screen, chosen by the static order
 * index, and lets the user swipe between neighbouring photos, tap to toggle an overlay of tabs and
 * actions, and act on the current photo. onCreate reads order from the intent extras, sets up a
 * cached ImageFetcher and the views, and fills the like and comment counts; the fling handler and
 * setLike refresh the same views whenever order moves. Each action method shows a progress dialog
 * and starts a Service with this activity as listener, and onCompleted branches on the reply's
 * action to dismiss the dialog, update the shared list or static refresh flags, and report errors.
 * The like toggle changes the button before the reply arrives, and restoreLike rebuilds it from
 * the list when the call fails.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import sg.normetec.data.UserProfile;
import sg.normetec.imagedownload.ImageCache;
import sg.normetec.imagedownload.ImageFetcher;
import sg.normetec.imagedownload.ImageWorker;
import sg.normetec.imagedownload.RecyclingImageView;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.pacircle.SwipeyPACircleActivity;

public class PhotoFullViewActivity extends FragmentActivity implements
		ServiceListener {

	/**
	 * Name passed to ImageCacheParams to identify this screen's image cache.
	 */
	private static final String IMAGE_CACHE_DIR = "images";

	private RecyclingImageView _image;
	private RelativeLayout footer, photo_actions, action_unlike,
			action_album_cover, action_make_profilePic, action_delete;
	private Button comment_tab;
	private Button like_tab;
	private Button comment_redLine;
	private Button like_redLine;
	private ImageButton like_image;
	private TextView like_text;
	/**
	 * Index into PhotoAdapter.data of the photo on screen; being static, it is shared by every
	 * instance of this activity and keeps its last value when the intent carries no extras. Every
	 * lookup of the current photo reads it.
	 */
	private static int order;
	/**
	 * A fling counts only when the finger travels more than MIN_FLING pixels horizontally and the
	 * horizontal speed exceeds MIN_VELOCITY pixels per second.
	 */
	private static final int MIN_FLING = 100;
	private static final int MIN_VELOCITY = 200;
	private MainApplication mainApp;
	private Context context;
	private ImageFetcher mImageFetcher;
	private Common common;
	private SharedPreferences prefs;
	private String authToken;

	/**
	 * Local like state for the photo on screen (0 not liked, any other value liked); onActionClick
	 * flips it before the server replies, while PhotoAdapter.data keeps the confirmed value until
	 * a successful reply.
	 */
	private int isLike;

	/**
	 * Each request kind keeps its latest Service here so onDestroy can stop it; a second request
	 * of the same kind replaces the reference.
	 */
	Service _serviceLikePhoto;
	Service _serviceUnlikePhoto;
	Service _serviceSetAsAlbumCover;
	Service _serviceSetProfilePicture;
	Service _serviceDeletePhoto;
	Service _serviceGetProfile;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainApp = MainApplication.getInstance();
		setContentView(R.layout.photo_full_view_layout);

		context = this;

		common = new Common(this);

		// Without extras, order keeps whatever value the static field already holds.
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			order = bun.getInt("order");
		}

		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final int height = metrics.heightPixels;
		final int width = metrics.widthPixels;
		// Target size for the fetcher is half the longer screen side, e.g. 1080x1920 gives 1920 /
		// 2 = 960.
		final int longest = (height > width ? height : width) / 2;

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, IMAGE_CACHE_DIR);

		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to
													// 25% of app
													// memory
		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		mImageFetcher = new ImageFetcher(this, longest);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		prefs = this.getSharedPreferences("normetec_prefs",
				Context.MODE_PRIVATE);
		// Falls back to an empty string when no token is stored; the value is passed unchanged to
		// every service call.
		authToken = prefs.getString("normetec_auth_token", "");

		_image = (RecyclingImageView) findViewById(R.id.photo_full_image);
		footer = (RelativeLayout) findViewById(R.id.photo_full_footer);
		photo_actions = (RelativeLayout) findViewById(R.id.photo_actions_layout);

		comment_tab = (Button) findViewById(R.id.photo_view_comment_tab);
		like_tab = (Button) findViewById(R.id.photo_view_like_tab);

		comment_redLine = (Button) findViewById(R.id.comment_redLine);
		like_redLine = (Button) findViewById(R.id.like_redLine);

		like_image = (ImageButton) findViewById(R.id.my_btn_like_image);
		like_text = (TextView) findViewById(R.id.my_photo_like_text);

		action_unlike = (RelativeLayout) findViewById(R.id.layout_photo_action_unlike_photo);
		action_album_cover = (RelativeLayout) findViewById(R.id.layout_photo_action_album_cover);
		action_make_profilePic = (RelativeLayout) findViewById(R.id.layout_photo_action_make_profile_picture);
		action_delete = (RelativeLayout) findViewById(R.id.layout_photo_action_delete);

		// The overlay starts hidden; a single tap or onLayoutClick shows or hides both layouts
		// together.
		footer.setVisibility(View.INVISIBLE);
		photo_actions.setVisibility(View.INVISIBLE);
		like_tab.setText("Like [" + PhotoAdapter.data.get(order)._count_like
				+ "]");
		comment_tab.setText("Comment ["
				+ PhotoAdapter.data.get(order)._count_comment + "]");

		setLike();

		View.OnTouchListener gestureListener = new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Hands every touch on the image to gestureDetector, which handles the tap and
				// fling cases.
				return gestureDetector.onTouchEvent(event);
			}

		};

		_image.setOnTouchListener(gestureListener);
		// An empty click listener still marks the view clickable, so it keeps receiving the rest
		// of each touch sequence even though onDown returns false.
		_image.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
			}
		});

		// The list entry holds the part appended to Configs.API_URL to form the download address.
		mImageFetcher.loadImage(Configs.API_URL
				+ PhotoAdapter.data.get(order)._image_url, _image);

		// store isLiked
		isLike = PhotoAdapter.data.get(order)._is_like;
	}

	@Override
	public void onCompleted(Service t, ServiceResponse result) {

		if (result == null) {
			// show error info
			common.progressDialog_.dismiss();
			// Reverts the optimistic like toggle; for other actions it just redraws the same like
			// state from the list.
			restoreLike();
			mainApp.showError(this, this,
					"Failed to load data. Please make sure that the connection is OK, then try again.",
					null);

		} else {
			if (result.getAction() == ServiceAction.ActionLikePhoto) {

				final GeneralResult data = (GeneralResult) result.getData();

				if (data == null) {
					// show error info
					common.progressDialog_.dismiss();
					restoreLike();
					mainApp.showError(this, this,
							"Failed to load data. Please make sure that the connection is OK, then try again.",
							null);
				} else if (data._status == true) {
					// On success the confirmed like is written into the shared list entry, e.g. a
					// count of 3 becomes 4 in the tab label, so later setLike and restoreLike
					// calls see the new state.
					runOnUiThread(new Runnable() {
						public void run() {
							PhotoAdapter.data.get(order)._is_like = 1;
							common.progressDialog_.dismiss();
							PhotoAdapter.data.get(order)._count_like += 1;
							like_tab.setText("Like ["
									+ PhotoAdapter.data.get(order)._count_like
									+ "]");
							like_image.setImageResource(R.drawable.btn_liked);
							// This Service is not kept in a field, so onDestroy does not stop it.
							featsLike(authToken);
						}
					});
				} else {
					// show error info
					common.progressDialog_.dismiss();
					restoreLike();
					mainApp.showError(this, this, data._message, "Error");
				}
			} else if (result.getAction() == ServiceAction.ActionUnlikePhoto) {
				final GeneralResult data = (GeneralResult) result.getData();

				if (data == null) {
					// show error info
					common.progressDialog_.dismiss();
					restoreLike();
					mainApp.showError(this, this,
							"Failed to load data. Please make sure that the connection is OK, then try again.",
							null);
				} else if (data._status == true) {
					// Mirror of the like branch: _is_like becomes 0 and the count drops, e.g. from
					// 4 to 3.
					runOnUiThread(new Runnable() {
						public void run() {
							common.progressDialog_.dismiss();
							PhotoAdapter.data.get(order)._is_like = 0;
							PhotoAdapter.data.get(order)._count_like -= 1;
							like_tab.setText("Like ["
									+ PhotoAdapter.data.get(order)._count_like
									+ "]");
							like_image.setImageResource(R.drawable.img_like);

							featsUnlike(authToken);
						}
					});

				} else {
					// show error info
					common.progressDialog_.dismiss();
					restoreLike();
					mainApp.showError(this, this, data._message, "Error");

				}
			} else if (result.getAction() == ServiceAction.ActionSetAsAlbumCover) {

				final GeneralResult data = (GeneralResult) result.getData();

				if (data == null) {
					// show error info
					common.progressDialog_.dismiss();
					mainApp.showError(this, this,
							"Failed to load data. Please make sure that the connection is OK, then try again.",
							null);
				} else if (data._status == true) {
					// Sets the static PhotoActivity.refresh flag; the success message is shown
					// through showError.
					PhotoActivity.refresh = true;
					common.progressDialog_.dismiss();
					mainApp.showError(this, this,
							"Album cover sucessfully changed.", null);
				} else {
					// show error info
					common.progressDialog_.dismiss();
					mainApp.showError(this, this, data._message, "Error");

				}
			} else if (result.getAction() == ServiceAction.ActionDeletePhoto) {

				final GeneralResult data = (GeneralResult) result.getData();

				if (data == null) {
					// show error info
					common.progressDialog_.dismiss();
					mainApp.showError(this, this,
							"Failed to load data. Please make sure that the connection is OK, then try again.",
							null);
				} else if (data._status == true) {
					// After a confirmed delete the flag for the album screen is set and this
					// screen closes.
					AlbumViewActivity.isRefresh = true;
					common.progressDialog_.dismiss();
					finish();
				} else {
					// show error info
					common.progressDialog_.dismiss();
					mainApp.showError(this, this, data._message, "Error");

				}
			} else if (result.getAction() == ServiceAction.ActionSetProfilePicture) {

				GeneralResult data = (GeneralResult) result.getData();

				if (data == null) {
					// show error info
					common.progressDialog_.dismiss();
					mainApp.showError(this, this,
							"Failed to load data. Please make sure that the connection is OK, then try again.",
							null);
				} else if (data._status == true) {
					// Marks both feeds for refresh, then fetches the profile; that reply comes
					// back through the ActionGetProfile branch below, which has no progress dialog
					// to dismiss.
					SwipeyPACircleActivity.isRefreshFeedAll = true;
					SwipeyPACircleActivity.isRefreshFeedMy = true;

					getProfile(authToken);
					common.progressDialog_.dismiss();
					mainApp.showError(this, this,
							"Profile photo successfully changed.", null);
				} else {
					// show error info
					common.progressDialog_.dismiss();
					mainApp.showError(this, this, data._message, "Error");

				}
			}

			// profile
			if (result.getAction() == ServiceAction.ActionGetProfile) {

				// This check sits outside the chain above; on success it updates the sliding
				// menu's name and picture and copies each profile field into prefs.
				UserProfile data = (UserProfile) result.getData();

				if (data == null) {
					// show error info
					mainApp.showError(this, this,
							"Failed to load data. Please make sure that the connection is OK, then try again.",
							null);

				} else if (data._status == true) {

					// SlidingMain.menuFragment is a static reference dereferenced directly, so it
					// must be non-null when a profile reply arrives.
					SlidingMain.menuFragment.profileName
							.setText(data._first_name + " " + data._last_name);
					ImageDownloader downloader = new ImageDownloader(this);
					downloader.download(data._picture,
							SlidingMain.menuFragment.userProfilePic);

					// Each key gets its own editor and a synchronous commit.
					prefs.edit()
							.putString("normetec_profile_add_info",
									data._additional_info).commit();
					prefs.edit()
							.putString("normetec_profile_birthday",
									data._birthday).commit();
					prefs.edit()
							.putString(
									"normetec_profile_display_name",
									data._display_name).commit();
					prefs.edit()
							.putString("normetec_profile_email",
									data._email).commit();
					prefs.edit()
							.putString("normetec_profile_first_name",
									data._first_name).commit();
					prefs.edit()
							.putString("normetec_profile_last_name",
									data._last_name).commit();
					prefs.edit()
							.putString("normetec_profile_gender",
									data._gender).commit();
					prefs.edit()
							.putString("normetec_profile_birthday",
									data._birthday).commit();
					prefs.edit()
							.putString("normetec_profile_nric",
									data._nric).commit();
					prefs.edit()
							.putString(
									"normetec_profile_last_login",
									data._last_login).commit();
					prefs.edit()
							.putString("normetec_profile_mobile",
									data._mobile).commit();
					prefs.edit()
							.putString("normetec_profile_picture",
									data._picture).commit();
					prefs.edit()
							.putString("normetec_profile_shout_out",
									data._shout_out).commit();
					prefs.edit()
							.putString("normetec_profile_user_id",
									data._user_id).commit();

				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets image loads run again after onPause told them to exit early.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While the screen is hidden, pending loads stop early and the cache is flushed.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	final GestureDetector gestureDetector = new GestureDetector(context,
			new GestureDetector.OnGestureListener() {

				// Same toggle as onLayoutClick: the footer and action layouts always switch
				// together.
				public boolean onSingleTapUp(MotionEvent e) {
					if (footer.getVisibility() == View.INVISIBLE) {
						footer.setVisibility(View.VISIBLE);
						photo_actions.setVisibility(View.VISIBLE);

					} else {

						footer.setVisibility(View.INVISIBLE);
						photo_actions.setVisibility(View.INVISIBLE);

					}
					return false;
				}

				public void onShowPress(MotionEvent e) {

				}

				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {

					return false;
				}

				public void onLongPress(MotionEvent e) {

				}

				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {

					// A leftward fling advances; e.g. with 5 photos and order 4, order becomes 5
					// and is clamped back to 4, so the last photo just reloads.
					if (e1.getX() - e2.getX() > MIN_FLING
							&& Math.abs(velocityX) > MIN_VELOCITY) { // Fling LEFT
						order++;
						if (order > PhotoAdapter.data.size() - 1) {
							order = PhotoAdapter.data.size() - 1;
						}

						mImageFetcher.loadImage(
								Configs.API_URL
										+ PhotoAdapter.data.get(order)._image_url,
								_image);

						like_tab.setText("Like ["
								+ PhotoAdapter.data.get(order)._count_like + "]");
						comment_tab.setText("Comment ["
								+ PhotoAdapter.data.get(order)._count_comment
								+ "]");
						// Rereads isLike and the like button for the new photo, replacing any
						// local toggle state.
						setLike();

					} else if (e2.getX() - e1.getX() > MIN_FLING
							&& Math.abs(velocityX) > MIN_VELOCITY) { // Fling
																		// RIGHT
						order--;
						// A rightward fling goes back; order 0 drops to -1 and is clamped to 0.
						if (order < 0) {
							order = 0;
						}

						mImageFetcher.loadImage(
								Configs.API_URL
										+ PhotoAdapter.data.get(order)._image_url,
								_image);

						like_tab.setText("Like ["
								+ PhotoAdapter.data.get(order)._count_like + "]");
						comment_tab.setText("Comment ["
								+ PhotoAdapter.data.get(order)._count_comment
								+ "]");
						setLike();
					}
					return false;

				}

				public boolean onDown(MotionEvent e) {

					return false;
				}

			});

	/**
	 * Highlights the tapped tab, hides the other tab's red line and opens PhotoCommentsDialog for
	 * the current photo, passing 1 from the comment tab and 0 from the like tab.
	 */
	public void onTabClick(View v) {
		switch (v.getId()) {
		case R.id.photo_view_comment_tab:
			comment_tab.setTextColor(Color.parseColor("#930608"));
			comment_redLine.setVisibility(View.VISIBLE);
			like_tab.setTextColor(Color.BLACK);
			like_redLine.setVisibility(View.INVISIBLE);

			FragmentManager fm_comment = ((FragmentActivity) context)
					.getSupportFragmentManager();
			PhotoCommentsDialog dialog_comment = new PhotoCommentsDialog(
					1,
					PhotoAdapter.data.get(order)._photo_id);
			// A retained fragment instance is kept across configuration changes.
			dialog_comment.setRetainInstance(true);
			dialog_comment.show(fm_comment, "comment_tab_dialog");
			break;
		case R.id.photo_view_like_tab:
			comment_tab.setTextColor(Color.BLACK);
			comment_redLine.setVisibility(View.INVISIBLE);
			like_tab.setTextColor(Color.parseColor("#930608"));
			like_redLine.setVisibility(View.VISIBLE);

			FragmentManager fm_like = ((FragmentActivity) context)
					.getSupportFragmentManager();
			PhotoCommentsDialog dialog_like = new PhotoCommentsDialog(
					0,
					PhotoAdapter.data.get(order)._photo_id);
			dialog_like.setRetainInstance(true);
			dialog_like.show(fm_like, "like_tab_dialog");
			break;
		}
	}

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
	 * The like toggle is optimistic: icon, label and isLike change at once and the request goes
	 * out; onCompleted updates PhotoAdapter.data only on success, otherwise restoreLike returns to
	 * the list value.
	 */
	public void onActionClick(View v) {
		switch (v.getId()) {
		case (R.id.layout_photo_action_like_photo):
			// check if this photo is liked or not
			if (isLike == 0) {
				like_image.setImageResource(R.drawable.btn_liked);
				like_text.setText("Unlike");
				// call like photo service

				likePhoto(authToken, PhotoAdapter.data.get(order)._photo_id);
				isLike = 1;
			} else {
				like_image.setImageResource(R.drawable.img_like);
				like_text.setText("Like");

				// call unlike photo service
				unlikePhoto(authToken, PhotoAdapter.data.get(order)._photo_id);
				isLike = 0;
			}
			break;
		case (R.id.layout_photo_action_album_cover):
			// Album and photo ids come from the list entry at order when the action is tapped.
			callSetAsAlbumCover(authToken, PhotoAdapter.data.get(order)._album_id,
					PhotoAdapter.data.get(order)._photo_id);
			break;
		case (R.id.layout_photo_action_make_profile_picture):
			callSetProfilePicture(authToken,
					PhotoAdapter.data.get(order)._photo_id);
			break;
		case R.id.layout_photo_action_delete:

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("Do you really want to delete this photo?")
					.setCancelable(false)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// order is read when OK is pressed, not when the dialog
									// opened.
									deletePhoto(authToken,
											PhotoAdapter.data.get(order)._photo_id);
								}
							});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();

			break;
		}
	}

	/**
	 * Copies the confirmed like state from the list entry at order into isLike and sets the icon
	 * and label to match: 0 shows Like, any other value Unlike.
	 */
	private void setLike() {
		isLike = PhotoAdapter.data.get(order)._is_like;
		if (isLike == 0) {
			like_image.setImageResource(R.drawable.img_like);
			like_text.setText("Like");
		} else {
			like_image.setImageResource(R.drawable.btn_liked);
			like_text.setText("Unlike");
		}
	}

	public void featsLike(String auth_token) {
		Service _service = new Service(this);
		_service.featsLike(auth_token);
	}

	public void featsUnlike(String auth_token) {
		Service _service = new Service(this);
		_service.featsUnlike(auth_token);
	}

	/**
	 * Posts setLike to the UI thread, so onCompleted's error branches can undo the optimistic
	 * toggle through it.
	 */
	private void restoreLike() {
		runOnUiThread(new Runnable() {
			public void run() {
				setLike();
			}
		});
	}

	/**
	 * Each request method shows the progress dialog first; onCompleted dismisses it when the reply
	 * arrives.
	 */
	private void likePhoto(String auth_token, String photo_id) {
		common.showDialog(true);
		_serviceLikePhoto = new Service(this);
		_serviceLikePhoto.callLikePhoto(auth_token, photo_id);
	}

	private void unlikePhoto(String auth_token, String photo_id) {
		common.showDialog(true);
		_serviceUnlikePhoto = new Service(this);
		_serviceUnlikePhoto.callUnlikePhoto(auth_token, photo_id);
	}

	private void callSetAsAlbumCover(String auth_token, String album_id,
			String photo_id) {
		common.showDialog(true);
		_serviceSetAsAlbumCover = new Service(this);
		_serviceSetAsAlbumCover.callSetAsAlbumCover(auth_token, album_id,
				photo_id);
	}

	private void callSetProfilePicture(String auth_token, String photo_id) {
		common.showDialog(true);
		_serviceSetProfilePicture = new Service(this);
		_serviceSetProfilePicture.callSetProfilePicture(auth_token, photo_id);
	}

	private void deletePhoto(String auth_token, String photo_id) {
		common.showDialog(true);
		_serviceDeletePhoto = new Service(this);
		_serviceDeletePhoto.deletePhoto(auth_token, photo_id);
	}

	/**
	 * No progress dialog here, because this also runs from inside onCompleted.
	 */
	private void getProfile(String auth_token) {
		_serviceGetProfile = new Service(this);
		_serviceGetProfile.getProfile(auth_token);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (_serviceDeletePhoto != null)
			_serviceDeletePhoto.stop();
		if (_serviceLikePhoto != null)
			_serviceLikePhoto.stop();
		if (_serviceSetAsAlbumCover != null)
			_serviceSetAsAlbumCover.stop();
		if (_serviceSetProfilePicture != null)
			_serviceSetProfilePicture.stop();
		if (_serviceUnlikePhoto != null)
			_serviceUnlikePhoto.stop();
		if (_serviceGetProfile != null)
			_serviceGetProfile.stop();

		if (_image != null) {
			ImageWorker.cancelWork(_image);
			_image.setImageDrawable(null);
		}
		mImageFetcher.closeCache();
		finish();
	}
}
