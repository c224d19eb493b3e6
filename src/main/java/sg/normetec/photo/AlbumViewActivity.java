/*
 * A fragment that shows an album's photos in a grid and lets the owner rename or delete the album.
 * Every Service request reports back to onCompleted, which branches on the response action. When
 * _show_type is 0, the rename/delete button row is visible, and a placeholder Photo is put at
 * index 0 so grid cell 0 opens an upload chooser. When _show_type is 1, the buttons are hidden and
 * taps open the friend full view. Loading photos uses the static Common.progressDialog, while
 * rename, delete and upload use the instance common.progressDialog_. The static isRefresh flag
 * asks for a reload on the next onResume.
 */
package sg.normetec.photo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import sg.normetec.data.GeneralResult;
import sg.normetec.data.Photo;
import sg.normetec.data.PhotoResult;
import sg.normetec.imageloader.ImageDownloader;

/**
 * Fragment showing the photos of an album, with buttons to rename and
 * delete the album
 */

public class AlbumViewActivity extends Fragment 
	implements ServiceListener, ClickListener , OnItemClickListener
{
	/**
	 * Holds the text typed in the rename dialog. It is copied into album_name only after the
	 * server confirms the rename.
	 */
	private String mNewAlbumName = null;

	/**
	 * Each request kind has its own Service reference, so onCompleted can tell which progress
	 * dialog to dismiss on a null result, and onDestroyView can stop each one that was started.
	 */
	private Service _serviceChangeAlbumName;

	private Service _serviceDeleteAlbum;

	private Service _serviceGetPhoto;

	private Service _serviceUploadPhoto;
	
	private PhotoAdapter adapter;	
	
	private View v;
	
	private GridView _gridView = null;

	private MainApplication mainApp;

	private SharedPreferences prefs;

	/**
	 * Read from preferences in onCreateView. It is the empty string if no token was saved.
	 */
	private String authToken;

	private String album_id, album_name;
	
	/**
	 * Holds the last photo list received. onItemClick indexes it by grid position, which works
	 * because the adapter is built from this same list, including any placeholder at index 0.
	 */
	PhotoResult albumResult;
	
	private Common common;
	
	/**
	 * The code checks for 0 (buttons shown, upload tile added) and 1 (buttons hidden, friend full
	 * view). Any other value shows the buttons but adds no placeholder.
	 */
	private int _show_type = 0;
	
	/**
	 * Static, so it is shared by every instance. onResume clears it after starting one reload.
	 */
	public static boolean isRefresh = false;
	
	public AlbumViewActivity(String album_id, String album_name, int _show_type)
	{
		this.album_id = album_id;
		this.album_name = album_name;
		this._show_type = _show_type;
	}
	
	public AlbumViewActivity(String currentUserId, String album_id,String album_name,int _show_type) {
		this.album_id = album_id;
		this.album_name = album_name;
		this._show_type = _show_type;
	}
	
	/**
	 * Leaves album_id and album_name null and _show_type at 0.
	 */
	public AlbumViewActivity()
	{
		
	}
	
	@Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This only reacts when the fragment becomes visible again. It restores the same header
        // state that onCreateView sets.
        if (hidden) return;

        SlidingMain.currentFragment = FragmentLocation.AlbumView;
        SlidingMain.main.text_header.setText("Photos");
        SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		SlidingMain.currentFragment = FragmentLocation.AlbumView;
        SlidingMain.main.text_header.setText("Photos");
        SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
        
		v = inflater.inflate(R.layout.photo_view_layout, container, false);
		
		mainApp = MainApplication.getInstance();

		prefs = getActivity().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		common = new Common(getActivity());
		
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.photo_view_layout_btn_container);
		
		// Read-only mode hides the rename/delete row.
		if(_show_type == 1)
		{
			ll.setVisibility(View.GONE);
		}
		else
		{
	      ll.setVisibility(View.VISIBLE);
		}
		
		_gridView = (GridView) v.findViewById(R.id.photo_grid_view);
		
		authToken = prefs.getString("normetec_auth_token", "");

		_gridView.setOnItemClickListener(this);
		
		// The load starts at once. The grid is filled later, in onCompleted.
		getPhoto(authToken, album_id);
		
		
		return v;
		
	}

	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Reloads only when some other code has set the flag. Clearing it right after means one
		// reload per request.
		if (isRefresh)
		{
			getPhoto(authToken, album_id);
			isRefresh = false;
		}
	}
	
	@SuppressLint("NewApi")
	private Dialog dlgChangeAlbumName()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("Change Album Name"); 
		
	    final EditText input = new EditText(getActivity());
	    // Concatenating with "" turns a null album_name into the text "null" instead of passing a
	    // null.
	    input.setText(album_name + "");
	    builder.setView(input);
	    
	    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
	    { 
	        @Override
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	mNewAlbumName = input.getText().toString();
	        	
	        	// An empty name is rejected here, and no request is sent.
	        	if (mNewAlbumName.length() != 0)
	        	{
	        		changeAlbumName(authToken, mNewAlbumName, album_id);
	        	}
	        	else 
	        	{
	        		mainApp.showError(getActivity(), getActivity(), "No name entered.", null);
	        	}
	        }
	    });
	    
	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which) 
	        {
	            mNewAlbumName = "";
	        }
	    });
	    
	    return builder.create();
	}
	
	@SuppressLint("NewApi")
	private Dialog dlgDeleteAlbum()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("Delete Album"); 
		
	    final TextView input = new TextView(getActivity());
	    input.setGravity(Gravity.CENTER);
	    input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	    input.setText(getResources().getString(R.string.photo_view_msg_DeleteAlbum));
	    
	    builder.setView(input);
	    
	    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
	    { 
	        @Override
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	// Ok sends the delete at once. The result arrives in onCompleted under
	        	// ActionDeleteAlbum.
	        	deleteAlbum(authToken, album_id);
	        }
	    });
	    
	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	
	        }
	    });
	    
	    return builder.create();
	}
	
	@Override
	public void onCompleted(Service service, ServiceResponse result) 
	{
		// A null result means the request failed. Rename and delete opened the instance dialog
		// through common.showDialog, and any other request is treated as having opened the static
		// one, so the matching dialog is dismissed.
		if (result == null)
		{
			if (service == _serviceChangeAlbumName || service == _serviceDeleteAlbum)
				common.progressDialog_.dismiss();
			else
				Common.progressDialog.dismiss();
			mainApp.showError(getActivity(), getActivity(), 
					"Failed to load data. " +
					"Please make sure that the connection is OK, then try again.", null);
		}
		else if (result.getAction() == ServiceAction.ActionGetPhoto) 
		{
			albumResult = (PhotoResult) result.getData();
			
			// Null data triggers another getPhoto request, and each null reply starts yet another
			// one.
			if (albumResult == null)
			{
				getPhoto(authToken, album_id);
			}
			else if (albumResult._status)
			{
				
				// In owner mode, a placeholder with "null" URLs and "0" ids is inserted at index
				// 0. The real photos move to index 1 onward, and grid position 0 lines up with
				// this upload entry.
				if(_show_type == 0)
				{
					Photo add = new Photo();
					add._album_cover = "null";
					add._album_id = "0";
					add._count_comment = 0;
					add._count_like = 0;
					add._image_url = "null";
					add._image_url = "null";
					add._is_like = 0;
					add._photo_id = "0";
					add._thumb_image_url = "null";
					
					albumResult._list.add(0, add);
				}
				
				
				// Dismissing the dialog and replacing the adapter are posted to the UI thread,
				// because views may only be changed there.
				getActivity().runOnUiThread(new Runnable() {
				    @Override
				    public void run() {
				    	
				    	Common.progressDialog.dismiss();
				    	
				    	adapter = new PhotoAdapter(getActivity(), getActivity(), albumResult._list, album_id, _show_type);
						_gridView.setAdapter(adapter);
				    }
				});
				
			}
			else
			{
				Common.progressDialog.dismiss();
				
				mainApp.showError(getActivity(), getActivity(), albumResult._message, "Error");
			}
		}
		else if (result.getAction() == ServiceAction.ActionRenameAlbum)
		{
			GeneralResult generalResult = (GeneralResult) result.getData();
			
			if (generalResult != null)
			{
				if (generalResult._status)
				{
					// Sets the static PhotoActivity.refresh flag so that class can see the album
					// changed.
					PhotoActivity.refresh = true;
					
					common.progressDialog_.dismiss();
					
					mainApp.showError(getActivity(), getActivity(), "Album name changed successfully", null);
					
					// album_name is updated only after success, so a later rename dialog is
					// prefilled with the name the server accepted.
					album_name = mNewAlbumName;
				}
				else
				{
					common.progressDialog_.dismiss();
					
					mainApp.showError(getActivity(), getActivity(), generalResult._message, "Error");
				}
			}
		}
		else if (result.getAction() == ServiceAction.ActionDeleteAlbum)
		{
			GeneralResult generalResult = (GeneralResult) result.getData();
			
			if (generalResult != null)
			{
				if (generalResult._status)
				{
					PhotoActivity.refresh = true;
					
					common.progressDialog_.dismiss();
					
					// After a successful delete this fragment is closed, since the album no longer
					// exists.
					SlidingMain.main.finishFragment();
				}
				else
				{
					common.progressDialog_.dismiss();
					
					mainApp.showError(getActivity(), getActivity(), generalResult._message, "Error");
				}
			}
		}
		else if (result.getAction() == ServiceAction.ActionUploadPhoto)
		{
			GeneralResult generalResult = (GeneralResult) result.getData();
			
			if (generalResult == null)
			{
				mainApp.showError(getActivity(), getActivity(), 
						"Failed to load data. " +
						"Please make sure that the connection is OK, then try again.", null);
			}
			else if (generalResult._status)
			{
				common.progressDialog_.dismiss();
				mainApp.showError(getActivity(), getActivity(), 
						"Photo uploaded!", null);
				
				// After a successful upload the list is fetched again. The new result is handled
				// by the ActionGetPhoto branch, which prepends the placeholder again.
				getPhoto(authToken, album_id);
			}
			else 
			{
				common.progressDialog_.dismiss();
				
				mainApp.showError(getActivity(), getActivity(), 
						"Cannot upload photo! \n \"" + generalResult._message + "\"", "Error");
			}
		}
	}

	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		
		// Stops each request that was started while this view existed, then clears the image cache
		// through a fresh ImageDownloader.
		if (_serviceChangeAlbumName != null)
			_serviceChangeAlbumName.stop();

		if (_serviceDeleteAlbum != null)
			_serviceDeleteAlbum.stop();
		
		if (_serviceGetPhoto != null)
			_serviceGetPhoto.stop();

		if (_serviceUploadPhoto != null)
			_serviceUploadPhoto.stop();
		
		ImageDownloader im = new ImageDownloader(getActivity());
		im.clearCache();
	}

	private void changeAlbumName(String auth_token, String _album_name,
			String _album_id) {

		// The instance progress dialog is shown before the request. onCompleted dismisses
		// common.progressDialog_ for this action.
		common.showDialog(true);
		_serviceChangeAlbumName = new Service(this);
		_serviceChangeAlbumName.callRename(auth_token, _album_name, _album_id);
		
	}

	private void deleteAlbum(String auth_token, String _album_id) 
	{
		common.showDialog(true);
		
		_serviceDeleteAlbum = new Service(this);
		_serviceDeleteAlbum.callDeleteAlbum(auth_token, _album_id);
	}

	private void getPhoto(String auth_token, String album_id)
	{
		// This is the static dialog, which onCompleted dismisses for ActionGetPhoto.
		Common.displayProgressDialog(getActivity(), true);
		_serviceGetPhoto = new Service(this);
		_serviceGetPhoto.getPhoto(auth_token, album_id);
	}
	
	@Override
	public void onClicked(View v) {
		// If building or showing either dialog throws, the fragment is closed.
		switch (v.getId()) {

		case R.id.photo_view_layout_btn_ChangeAlbumName:

			try {
				dlgChangeAlbumName().show();
			} catch (Exception e) {
				e.printStackTrace();
				SlidingMain.main.finishFragment();
			}

			break;

		case R.id.photo_view_layout_btn_DeleteAlbum:

			try {
				dlgDeleteAlbum().show();
			} catch (Exception e) {
				e.printStackTrace();
				SlidingMain.main.finishFragment();
			}

			break;

		default:
			break;
		}
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) 
	{
		// In owner mode, position 0 is the placeholder and opens the upload chooser. Request codes
		// 100 (camera) and 101 (gallery) go through getActivity().startActivityForResult, so the
		// hosting activity receives the result, not this fragment.
		if (position == 0 && _show_type == 0) 
		{
			// Handle the photo uploading

			// Show action
			CharSequence[] items = { "Take Photo", "Choose Existing", "Cancel" };

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setItems(items, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int item) 
				{
					switch (item)
					{
						case 0:
							dialog.dismiss();
							Intent i = new Intent(getActivity(), TakePhotoActivity.class);
							i.putExtra("isNeedCropping", false);
							// Send authen token
							i.putExtra("auth_token", authToken);
							// At position 0 this is the placeholder's _image_url, so the "picture"
							// extra is the text "null".
							i.putExtra("picture", albumResult._list.get(position)._image_url.toString());
							i.putExtra("album_id", album_id);
							getActivity().startActivityForResult(i, 100);
							break;
	
						case 1:
							dialog.dismiss();
							Intent browseIntent = new Intent(getActivity(), BrowsePhotoActivity.class);
							browseIntent.putExtra("isNeedCropping", false);
							// Send authen token
							browseIntent.putExtra("auth_token", authToken);
							browseIntent.putExtra("picture", albumResult._list.get(position)._image_url.toString());
							browseIntent.putExtra("album_id", album_id);
							getActivity().startActivityForResult(browseIntent, 101);
							break;
	
						default:
							break;
					}
				}
			});
			
			AlertDialog alert = builder.create();
			alert.setTitle("Select Action");
			alert.show();
		}
		else if (_show_type == 1) 
		{
			// Handle the photo view
			Intent i = new Intent(getActivity(),PhotoFriendFullViewActivity.class);
			i.putExtra("order", position);
			i.putExtra("photo_id", albumResult._list.get(position)._photo_id);
			
			getActivity().startActivity(i);
		}
		else
		{
			// Owner mode at position 1 or higher. Since the placeholder sits at index 0, "order"
			// counts it, so the first real photo is sent as order 1.
			Intent i = new Intent(getActivity(), PhotoFullViewActivity.class);
			i.putExtra("order", position);
			i.putExtra("photo_id", albumResult._list.get(position)._photo_id);
			
			getActivity().startActivity(i);
		}
	}
}
