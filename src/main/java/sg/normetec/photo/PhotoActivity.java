/*
 * Shows the signed-in user's photo albums in a grid and lets the user create a new album or open
 * an existing one. onCreateView marks Photos as the current screen in SlidingMain, reads the auth
 * token from shared preferences and calls getPhotoAlbum, which shows the shared progress dialog
 * and starts a Service request with this fragment as its listener. onCompleted branches on the
 * response action: an album list gets an "Add Album" placeholder at index 0 and is bound to the
 * grid on the UI thread, and a successful create triggers a fresh load. onItemClick uses that
 * index-0 placeholder to choose between the create dialog and the album view, and onDestroyView
 * stops the services and clears the image cache.
 */
package sg.normetec.photo;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.AlbumInfo;
import sg.normetec.data.AlbumInfoResult;
import sg.normetec.data.GeneralResult;
import sg.normetec.imageloader.ImageDownloader;

public class PhotoActivity extends Fragment implements ServiceListener,
		AdapterView.OnItemClickListener {
	private View rootView;
	private GridView _gridView;

	/**
	 * Read once in onCreateView and reused for every reload; it is an empty string when no token
	 * has been saved, and is still sent as is.
	 */
	private String authToken;
	private SharedPreferences prefs;
	private MainApplication mainApp;

	/**
	 * Holds the text from the last Ok press in the create dialog; Cancel resets it to empty.
	 */
	private String mNewAlbumName = "";

	/**
	 * Both service fields are kept so onDestroyView can stop them; each call creates a new Service
	 * and overwrites its field, so only the latest instance of each kind is reachable there.
	 */
	private Service _serviceGetPhotoAlbum = null;
	private Service _serviceAddAlbum;

	private AlbumAdapter adapter;
	/**
	 * Last album response. Its list starts with the placeholder, so a grid position is also the
	 * list index that onItemClick reads.
	 */
	AlbumInfoResult albumResult;

	/**
	 * Static, so it is shared by every instance of this fragment; while it is true, each return to
	 * visibility reloads the albums.
	 */
	public static boolean refresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		trackFragment();

		// The header and search button live in the shared SlidingMain activity, so each screen
		// sets them when it builds its view.
		SlidingMain.currentFragment = FragmentLocation.Photos;
		SlidingMain.main.text_header.setText("Photos");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);

		rootView = inflater.inflate(R.layout.photo_thumb_layout, container,
				false);

		mainApp = MainApplication.getInstance();

		prefs = getActivity().getSharedPreferences("normetec_prefs",
				Context.MODE_PRIVATE);

		_gridView = (GridView) rootView.findViewById(R.id.photo_thumb_grid_view);
		_gridView.setOnItemClickListener(this);

		authToken = prefs.getString("normetec_auth_token", "");

		// A load starts each time the view is created; the result arrives later in onCompleted,
		// which owns dismissing the progress dialog.
		getPhotoAlbum(authToken);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	public void trackFragment() {

		// Report a screen view for this fragment
		Tracker easyTracker = EasyTracker.getInstance(getActivity());

		easyTracker.set("&cd", "Photos");

		easyTracker.send(MapBuilder.createAppView().build());
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Nothing is updated while hidden; only the transition back to visible rewrites the header
		// and may reload.
		if (hidden) return;
		// When shown again, the header is rewritten.
		SlidingMain.currentFragment = FragmentLocation.Photos;
		SlidingMain.main.text_header.setText("Photos");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
		if (refresh) {
			getPhotoAlbum(authToken);
		}
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		// A null result is reported as a connection failure, and the progress dialog is dismissed.
		if (result == null) {
			Common.progressDialog.dismiss();
			mainApp.showError(
							getActivity(),getActivity(),
							"Failed to load data. Please make sure that the connection is OK, then try again.",
							null);
		} else {
			// Both services report to this one listener, so the action tag decides how getData()
			// is cast.
			if (result.getAction() == ServiceAction.ActionGetOwnerAlbum) {
				albumResult = (AlbumInfoResult) result.getData();
				if (albumResult == null) {
					getPhotoAlbum(authToken);
				} else {
					if (albumResult._status) {
						// The placeholder uses album id "0" and the literal string "null" for both
						// image URLs, the same text marker that PhotoAdapter checks for.
						AlbumInfo addAlbum = new AlbumInfo();
						addAlbum.album_id = "0";
						addAlbum.album_name = "Add Album";
						addAlbum.count_photo = 0;
						addAlbum.image_url = "null";
						addAlbum.thumb_image_url = "null";

						// Inserting at index 0 shifts every real album by one, which keeps
						// onItemClick's position 0 test pointing at this placeholder.
						albumResult._list.add(0, addAlbum);

						// The dialog and grid are touched only inside this Runnable, which runs on
						// the activity's UI thread.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Common.progressDialog.dismiss();
								adapter = new AlbumAdapter(
										getActivity(),
										getActivity(), albumResult._list);
								_gridView.setAdapter(adapter);
							}

						});

					} else {
						Common.progressDialog.dismiss();
						mainApp.showError(
										getActivity(),getActivity(),
										albumResult._message, "Error");
					}
				}
			} else if (result.getAction() == ServiceAction.ActionCreateAlbum) {
				GeneralResult generalResult = (GeneralResult) result.getData();
				if (generalResult != null) {
					if (generalResult._status) {
						// The dialog is dismissed and getPhotoAlbum shows it again while the list
						// reloads, so the new album appears together with a fresh placeholder.
						Common.progressDialog.dismiss();
						getPhotoAlbum(authToken);
					} else {
						mainApp.showError(
										getActivity(),getActivity(),
										generalResult._message, "Error");
					}
				}
			}
		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private Dialog dlgAlbumName() {
		ContextThemeWrapper _context = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setTitle("Album Name");

		final EditText input = new EditText(getActivity());
		input.setText("");
		builder.setView(input);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}

	/**
	 * Shows the progress dialog before the request; onCompleted dismisses it on the paths that
	 * finish a load.
	 */
	private void getPhotoAlbum(String auth_token) {
		Common.displayProgressDialog(getActivity(),true);
		_serviceGetPhotoAlbum = new Service(this);
		_serviceGetPhotoAlbum.getOwnerAlbum(auth_token);
	}

	/**
	 * Unlike getPhotoAlbum, this shows no progress dialog before starting the request.
	 */
	private void addAlbum(String auth_token, String album_name) {
		_serviceAddAlbum = new Service(this);
		_serviceAddAlbum.addAlbum(auth_token, album_name);
	}

	/**
	 * Builds a non-cancelable alert with the given title and message; both buttons finish the host
	 * activity.
	 */
	public void showMessage(Context context, String msg, String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(str).setMessage(msg).setCancelable(false)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								getActivity().finish();
							}
						});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().finish();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The first cell is the "Add Album" placeholder
		if (position == 0) {
			ContextThemeWrapper _context = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setTitle("Create new album");

			final EditText input = new EditText(getActivity());
			input.setText("");
			builder.setView(input);
			builder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The name is read when Ok is pressed, not while typing.
							mNewAlbumName = input.getText().toString();

							// The token is read again from preferences here instead of using the
							// authToken field.
							SharedPreferences sp = getActivity()
									.getSharedPreferences("normetec_prefs",
											Context.MODE_PRIVATE);

							String auth_token = sp.getString(
									"normetec_auth_token", "");

							// An empty name shows an error and sends no request; whitespace-only
							// text is not empty and is sent.
							if (mNewAlbumName.length() != 0) {
								addAlbum(auth_token, mNewAlbumName);
							} else {
								mainApp.showError(
												getActivity(),getActivity(),
												"No name entered.",null);
							}
						}
					});
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mNewAlbumName = "";
						}
					});
			builder.show();

		} else {
			// Any other position opens the album view with that album's id and name, passing 0 as
			// the third argument.
			SlidingMain.main
					.switchContentDetails(new AlbumViewActivity(albumResult._list
							.get(position).album_id, albumResult._list.get(
							position).album_name, 0));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each service is stopped only if it was ever created, then the image downloader's cache
		// is cleared.
		if(_serviceAddAlbum != null){
			_serviceAddAlbum.stop();
		}
		if(_serviceGetPhotoAlbum != null){
			_serviceGetPhotoAlbum.stop();
		}
		ImageDownloader downloader = new ImageDownloader(getActivity());
		downloader.clearCache();
	}
}
