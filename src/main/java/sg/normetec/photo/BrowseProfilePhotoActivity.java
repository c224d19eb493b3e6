/*
 * Picks an image from the gallery and either crops it and uploads it as the profile picture, or
 * shows a preview decoded at reduced size. On first creation it launches the picker once, and the
 * _bStarted flag is saved in the instance state so a recreated activity does not launch it again.
 * With cropping, the system crop action returns a 256x256 bitmap that is uploaded at once.
 * onCompleted then removes the old picture from FileCache, reloads the menu avatar and shows a
 * message whose Ok closes the activity. finish() is overridden to return the bitmap and path as
 * RESULT_OK when a bitmap exists, or RESULT_CANCELED otherwise.
 */
package sg.normetec.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import sg.normetec.Common;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.GeneralResult;
import sg.normetec.imageloader.FileCache;
import sg.normetec.imageloader.ImageDownloader;

public class BrowseProfilePhotoActivity extends Activity implements
		ServiceListener {
	private static final int BROWSE_PHOTO = 1999;
	/**
	 * Request code for the crop activity. It is distinct from BROWSE_PHOTO, so onActivityResult
	 * can tell the two results apart.
	 */
	private static final int PIC_CROP = 0;

	private ImageView _imageView;

	/**
	 * The decoded or cropped image. finish() returns it to the caller, and null there means
	 * cancelled.
	 */
	private Bitmap _BitmapOut = null;

	/**
	 * picture is the caller's old picture path, which is removed from FileCache after a successful
	 * upload. image_url is the file path read from MediaStore.
	 */
	private String picture, auth_token, image_url;
	private MainApplication mainApp;
	private Service _serviceUpdateProfile;
	private SharedPreferences prefs;

	private boolean _bStarted = false;

	private boolean _bNeedCropping = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.browse_photo_layout);

		mainApp = MainApplication.getInstance();

		_imageView = (ImageView) findViewById(R.id.browse_photo_layout_image);

		if (savedInstanceState != null) {
			_bStarted = savedInstanceState.getBoolean("isStarted");
		}
		prefs = getSharedPreferences("normetec_prefs",
				Context.MODE_PRIVATE);
		// The saved token is only a default. When extras exist, the "auth_token" extra replaces
		// it, and Bundle.getString gives null if that key is absent.
		auth_token = prefs.getString("normetec_auth_token", "");

		Bundle _bundle = this.getIntent().getExtras();
		if (_bundle != null) {
			if (_bundle.containsKey("isNeedCropping")) {
				_bNeedCropping = _bundle.getBoolean("isNeedCropping");
			}
			auth_token = _bundle.getString("auth_token");
			picture = _bundle.getString("picture");
		}
		
		// Launching only when not already started stops a recreated activity, for example after
		// rotation, from opening the picker a second time.
		if (!_bStarted)
		{
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, BROWSE_PHOTO);
			_bStarted = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("isStarted", _bStarted);
	}

	/**
	 * Handle the return of other activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (resultCode == RESULT_OK) 
		{
			if (requestCode == BROWSE_PHOTO) 
			{
				Uri uri = data.getData();

				String[] filePathColumn = {
						MediaStore.Images.Media.DATA,
						MediaStore.Images.ImageColumns.DISPLAY_NAME
				};

				// The picked Uri is resolved to a file path through the DATA column, which is
				// passed to the upload as image_url.
				Cursor cursor = getContentResolver().query(uri, filePathColumn,
						null, null, null);
				String filePath = null;
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							// getColumnIndex returns -1 when the column is absent, and the path
							// then stays null.
							if (columnIndex >= 0) {
								filePath = cursor.getString(columnIndex);
							}
						}
					} finally {
						cursor.close();
					}
				}

				// Cropping with no file path ends here. _BitmapOut is still null, so finish()
				// reports RESULT_CANCELED.
				if (filePath == null && _bNeedCropping) {
					finish();
					return;
				}

				image_url = filePath;
				
				if (_bNeedCropping) 
				{
					performCrop(uri);
				} 
				else
				{
					InputStream inputStream = null;
					
					try
					{
						inputStream = getContentResolver().openInputStream(uri);
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 4 divides each side by 4, so a 4000x3000 photo decodes to
					// 1000x750, one sixteenth of the pixels.
					options.inSampleSize = 4;

					_BitmapOut = BitmapFactory.decodeStream(inputStream, null, options);
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					_imageView.setImageBitmap(_BitmapOut);
					image_url = filePath;
				}
			}
			else if (requestCode == PIC_CROP)
			{				
				Bundle extras = data.getExtras();
				// The cropped bitmap comes back under "data" because performCrop sets
				// "return-data".
				_BitmapOut = (Bitmap) extras.getParcelable("data");
				_imageView.setImageBitmap(_BitmapOut);
				
				// Only the cropping path uploads. Without cropping, the image is just shown in the
				// preview.
				uploadImage();
			}
		}
		else if (resultCode == RESULT_CANCELED) 
		{
			// Cancelling either the picker or the crop clears the bitmap, so finish() returns
			// RESULT_CANCELED.
			_BitmapOut = null;
			finish();
		}
	}

	/**
	 * Show progress and upload selected image to Server
	 */
	private void uploadImage() {
		Common.displayProgressDialog(this, true);

		_serviceUpdateProfile = new Service(this);
		// The upload sends the file path together with the bitmap. Its result arrives in
		// onCompleted as ActionUploadUserPicture.
		_serviceUpdateProfile.updateProfilePicture(auth_token, image_url,
				_BitmapOut);

	}

	/**
	 * Starts the system crop action for the image; the cropped bitmap is
	 * returned as "data" in onActivityResult
	 */
	private void performCrop(Uri picUri) 
	{
		// call the standard crop action intent (the user device may not
		// support it)
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		// indicate image type and Uri
		cropIntent.setDataAndType(picUri, "image/*");
		// set crop properties
		cropIntent.putExtra("crop", "true");
		// indicate aspect of desired crop
		cropIntent.putExtra("aspectX", 1);
		// A 1:1 aspect ratio with a 256x256 output gives a square picture of fixed size.
		cropIntent.putExtra("aspectY", 1);
		// output size
		cropIntent.putExtra("outputX", 256);
		cropIntent.putExtra("outputY", 256);

		// retrieve data on return
		cropIntent.putExtra("return-data", true);
		// start the activity - we handle returning in onActivityResult
		try {
			// When no app handles the crop action, ActivityNotFoundException is thrown and the
			// activity finishes. No bitmap has been set on this path, so the result is cancelled.
			startActivityForResult(cropIntent, PIC_CROP);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void finish() 
	{
		// Every exit goes through here. A non-null bitmap is returned under "bitmap" with its path
		// under "image_url".
		if (_BitmapOut != null)
		{
			Intent data = new Intent();
			data.putExtra("bitmap", _BitmapOut);
			data.putExtra("image_url", image_url);
			
			setResult(RESULT_OK, data);
		}
		else 
		{
			setResult(RESULT_CANCELED, null);			
		}
		
		super.finish();
	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		Common.progressDialog.dismiss();

		try {

			if (result == null) 
			{
				mainApp.showError(this,this,
								"Failed to load data. "
										+ "Please make sure that the connection is OK, then try again.",
								null);
			} 
			else if (result.getAction() == ServiceAction.ActionUploadUserPicture) 
			{
				GeneralResult updateResult = (GeneralResult) result.getData();

				if (updateResult == null) 
				{
					mainApp.showError(
							this,
							this,
							"Failed to load data. "
									+ "Please make sure that the connection is OK, then try again.",
							null);
				}
				else if (updateResult._status) 
				{
					Common.progressDialog.dismiss();
					FileCache fileCache = new FileCache(getApplicationContext());
					// Removing the old cached file stops the previous picture from being served
					// from the cache.
					if (picture != null) {
						fileCache.removeFile(picture);
					}

					// The message cannot be cancelled, and its Ok button calls finish(), which
					// returns the uploaded bitmap to the caller.
					showMessage(this, "Profile Updated!", null);

					// Reloads the menu's profile image from the URL saved in preferences, skipped
					// when that value is empty.
					String _user_image = prefs.getString(
							"normetec_profile_picture", "");

					ImageDownloader imageDownloader = new ImageDownloader(this);

					if (_user_image != null && !_user_image.isEmpty()) {
						imageDownloader.download(_user_image,
								SlidingMain.menuFragment.userProfilePic);
					}
				} else {
					mainApp.showError(this, this,
							updateResult._message, "Error");
				}

			}

		} catch (Exception e) {
			// Any exception while handling the response is printed and dropped, and the activity
			// stays open.
			e.printStackTrace();
		}
	}

	/**
	 * Starts a profile request that reports to onCompleted, which only acts on
	 * ActionUploadUserPicture.
	 */
	private void getProfile(String auth_token) {
		Service _serviceGetProfile = new Service(this);
		System.out.print("getProfile");
		_serviceGetProfile.getProfile(auth_token);
	}

	/**
	 * Builds a dialog that cannot be cancelled, whose Ok button closes this activity through the
	 * overridden finish().
	 */
	public void showMessage(Context context, String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});

		AlertDialog alert = builder.create();

		alert.show();
	}
}
