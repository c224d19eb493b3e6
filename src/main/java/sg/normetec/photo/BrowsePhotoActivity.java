package sg.normetec.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import sg.normetec.Common;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.GeneralResult;
import sg.normetec.imageloader.FileCache;

/**
 * "Choose Existing" of an album: lets the user pick a gallery image, shows it and uploads it to
 * the album in the album_id extra. On success the album is marked for refresh and the activity
 * closes.
 */
public class BrowsePhotoActivity extends Activity implements ServiceListener {
	/**
	 * Request code of the gallery picker in onActivityResult.
	 */
	private static final int BROWSE_PHOTO = 1999;

	private ImageView _imageView;

	private Bitmap _BitmapOut = null;

	private String picture, auth_token, album_id;
	private MainApplication mainApp;
	private Common common;
	private Service _serviceUploadPhoto;

	private boolean _bStarted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.browse_photo_layout);

		mainApp = MainApplication.getInstance();
		common = new Common(this);

		_imageView = (ImageView) findViewById(R.id.browse_photo_layout_image);

		if (savedInstanceState != null) {
			_bStarted = savedInstanceState.getBoolean("isStarted");
		}

		Bundle _bundle = this.getIntent().getExtras();
		if (_bundle != null) {
			auth_token = _bundle.getString("auth_token");
			picture = _bundle.getString("picture");
			album_id = _bundle.getString("album_id");
		}

		if (!_bStarted) {
			_bStarted = true;
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, BROWSE_PHOTO);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("isStarted", _bStarted);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == BROWSE_PHOTO) {
				Uri uri = data.getData();

				InputStream inputStream = null;
				try {
					inputStream = getContentResolver().openInputStream(uri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					_BitmapOut = null;
					finish();
					return;
				}

				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of the width and height, as BrowseProfilePhotoActivity does.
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

				uploadPhoto();
			}
		} else if (resultCode == RESULT_CANCELED) {
			// Cancelling the picker closes this screen with no image.
			_BitmapOut = null;
			finish();
		}
	}

	/**
	 * Names the upload as TakePhotoActivity does (date, underscore, 24-hour time). The progress
	 * dialog shown here is closed in onCompleted.
	 */
	private void uploadPhoto() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String filename = sdf.format(new Date());

		common.showDialog(true);

		_serviceUploadPhoto = new Service(this);
		_serviceUploadPhoto.uploadPhoto(auth_token, album_id, filename, _BitmapOut);
	}

	private void featsUpload(String auth_token) {
		Service service = new Service(this);
		service.featsUpload(auth_token);
	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		if (result == null) {
			common.progressDialog_.dismiss();
			mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
			return;
		}

		if (result.getAction() == ServiceAction.ActionUploadPhoto) {
			GeneralResult updateResult = (GeneralResult) result.getData();
			common.progressDialog_.dismiss();

			if (updateResult == null) {
				mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
			} else if (updateResult._status) {
				// picture is the "picture" extra of the upload tile; its cached file is removed.
				if (picture != null) {
					FileCache fileCache = new FileCache(this.getApplicationContext());
					fileCache.removeFile(picture);
				}
				featsUpload(auth_token);
				AlbumViewActivity.isRefresh = true;
				finish();
			} else {
				mainApp.showError(this, this, "Cannot upload photo! \n \"" + (updateResult._message != null ? updateResult._message : "") + "\"", "Error");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (_serviceUploadPhoto != null) {
			_serviceUploadPhoto.stop();
		}
	}
}
