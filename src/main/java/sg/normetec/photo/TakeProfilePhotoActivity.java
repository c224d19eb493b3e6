/*
 * Captures a profile photo into a timestamped JPEG and returns it to the calling activity. With
 * cropping, the cropped bitmap is also sent to the server by updateProfilePicture. Without
 * cropping, the capture is decoded at 1/4 scale, rotated by EXIF and only displayed. The
 * overridden finish turns _BitmapOut into the activity result: RESULT_OK with the bitmap and path
 * when it is set, otherwise RESULT_CANCELED. That is why the failure paths clear _BitmapOut before
 * finishing. A successful upload shows "Profile Updated!", and its OK button finishes the
 * activity.
 */
package sg.normetec.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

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

public class TakeProfilePhotoActivity extends Activity implements ServiceListener {
	
	private static final int PIC_CROP = 0;
    private static final int TAKE_PHOTO = 1888;
	  
    private ImageView imageView;
    
    public File mediaFile;
    /**
     * Kept in instance state under "imageUri", not the "captureUri" key used by TakePhotoActivity.
     */
    private Uri mImageCaptureUri;
    /**
     * Path of the captured file. It is set only on the path without cropping and returned in
     * finish's result; after a crop it stays null.
     */
    private String image_url;
    
    /**
     * Also serves as the activity's result: finish sends it back whenever it is non-null.
     */
    private Bitmap _BitmapOut;
    private boolean _bStarted = false;
    private boolean _bNeedCropping = false;
    
    private String auth_token;
    private MainApplication mainApp;
    private Service _serviceUpdateProfile;
    private String picture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      mainApp = MainApplication.getInstance();
      
      PackageManager packageManager = this.getPackageManager();

      // Without a camera, the activity reports an error and finishes with RESULT_CANCELED, since
      // _BitmapOut is still null.
      if(!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)){

          mainApp.showError(this, this, "Not found camera in your device", "Error");
          finish();
      }else{
          
    	  Bundle _bundle = this.getIntent().getExtras();
        
          if(_bundle != null){
       	   
         	   if( _bundle.containsKey("isNeedCropping")){
           		_bNeedCropping = _bundle.getBoolean("isNeedCropping");
           	   }
         	   
         	  auth_token = _bundle.getString("auth_token");
         	  picture = _bundle.getString("picture");

          }
	       
	       this.setContentView(R.layout.take_photo_layout);
	
	       imageView = (ImageView) this.findViewById(R.id.take_photo_layout_image);  
	    
	
	       // State is restored before the launch check so recreation does not reopen the camera.
	       if(savedInstanceState != null){
	      	_bStarted = savedInstanceState.getBoolean("isStarted");
	       	_BitmapOut = (android.graphics.Bitmap)savedInstanceState.getParcelable("bitmap");
	       	mImageCaptureUri = (Uri)savedInstanceState.getParcelable("imageUri");
	       }
	
	       if(_BitmapOut != null){
	      	 imageView.setImageBitmap(_BitmapOut);
	       }    	
	       
	       if(_bStarted == false){
	  	
	  	  Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	  	
	      File imgFolder = new File(Environment.getExternalStorageDirectory(), "normetec/images");
	    	if (!imgFolder.exists())imgFolder.mkdirs();
	    	// The file name is the current time to the second, which keeps separate captures
	    	// apart.
	    	CharSequence s = DateFormat.format("MM-dd-yy-hh-mm-ss", new Date().getTime());
	    	File image = new File(imgFolder, s.toString() + ".jpg");
	    	mImageCaptureUri = Uri.fromFile(image);
	      
	      // The camera writes the full image to this file, and onActivityResult reads it from
	      // mImageCaptureUri.
	      captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
	      
	      Intent chooser = Intent.createChooser(captureIntent, "Complete action using");
	      startActivityForResult(chooser, TAKE_PHOTO);
	      _bStarted = true;
	       }
     }
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);

      // Save UI state changes to the savedInstanceState.
      // This bundle will be passed to onCreate if the process is
      // killed and restarted.
      savedInstanceState.putBoolean("isStarted", _bStarted);
      savedInstanceState.putParcelable("bitmap", _BitmapOut);
      savedInstanceState.putParcelable("imageUri", mImageCaptureUri);
    }    

    @Override
    public void onResume(){
    	super.onResume();
    	
    }

    /**
     * Names the upload with a "yyyyMMdd_HHmmss" timestamp (filename is always null at the check),
     * shows the shared progress dialog and sends _BitmapOut as the profile picture. The reply
     * arrives in onCompleted as ActionUploadUserPicture.
     */
    @SuppressLint("SimpleDateFormat") private void uploadImage(){
    	String filename = null;
        if(filename == null || filename.equals("")){
     	   SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
     	   filename = sdf.format(new Date());
        }
        
    	Common.displayProgressDialog(this, true);
    	_serviceUpdateProfile = new Service(this);
    	_serviceUpdateProfile.updateProfilePicture(auth_token, filename, _BitmapOut);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

      try{
      if (resultCode == RESULT_OK) {
	        if (requestCode == TAKE_PHOTO) {
		        // Cropping defers everything to the PIC_CROP result, which is the only path that
		        // uploads.
		        if(_bNeedCropping){
		  			performCrop(mImageCaptureUri);
		        }else{
		
		        	image_url = mImageCaptureUri.getPath();
		        	
			    	// Stays 0 when EXIF can't be read or has no 90, 180 or 270 rotation.
			    	int rotate = 0;
			    	try {
			    	   getContentResolver().notifyChange(mImageCaptureUri, null);
			    	   File imageFile = new File(mImageCaptureUri.getPath());
			    	   ExifInterface exif = new ExifInterface (imageFile.getAbsolutePath());
			    	   int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			    	   
			    	   switch(orientation){
			    	        case ExifInterface.ORIENTATION_ROTATE_90:
			    	        	rotate = 90;
			    	            break;
			    	        case ExifInterface.ORIENTATION_ROTATE_180:
			    	        	rotate = 180;
			    	            break;
			    	        case ExifInterface.ORIENTATION_ROTATE_270:
			    	        	rotate = 270;
			    	            break;
			    	   }
			    	   
			    	} catch( Exception e ) {
			    	    e.printStackTrace();
			    	}
		    	
			    	Matrix mat = new Matrix();
				    mat.postRotate(rotate);
				    
				    InputStream is = null;
				    try {
				       is = getContentResolver().openInputStream(mImageCaptureUri);       
				    } catch (FileNotFoundException e) {
				       e.printStackTrace();
				    }
				    
				    BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 4 keeps one pixel in four per axis: a 3264x2448 capture decodes
					// to 816x612.
					options.inSampleSize = 4;
					
				    _BitmapOut = BitmapFactory.decodeStream(is, null, options);
				    if (is != null) is.close();
				    // Rotating 816x612 by 90 or 270 degrees gives 612x816.
				    _BitmapOut = Bitmap.createBitmap(_BitmapOut, 0, 0, _BitmapOut.getWidth(), _BitmapOut.getHeight(), mat, true);

				    _bStarted = true;
				    // The image is shown but not uploaded; it reaches the caller through finish,
				    // together with image_url.
				    imageView.setImageBitmap(_BitmapOut); 
			}
	        }else if (requestCode == PIC_CROP) {
	            // The cropped 256x256 bitmap arrives in the "data" extra because performCrop asked
	            // for return-data.
	            Bundle extras = data.getExtras();
	            _BitmapOut = (Bitmap) extras.getParcelable("data");
	            imageView.setImageBitmap(_BitmapOut);
	            
	            uploadImage();
	        }
        }else if (resultCode == RESULT_CANCELED) {
            // User cancelled the image capture
        	_BitmapOut = null;
        	// _BitmapOut was cleared, so finish reports RESULT_CANCELED.
        	this.finish();
        }
      }catch(Exception e){
    	  // A failed decode, a missing crop activity or any other error clears the image and
    	  // finishes, so the caller receives RESULT_CANCELED.
    	  e.printStackTrace();
    	  _BitmapOut = null;
    	  this.finish();
      }
    }
    
    /**
     * Requests a square 256x256 crop of the capture, returned as a bitmap, and routes the result
     * back as PIC_CROP.
     */
    private void performCrop(Uri picUri) {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");

            cropIntent.setDataAndType(picUri, "image/*");
        
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
        
            cropIntent.putExtra("outputX", 256);
            cropIntent.putExtra("outputY", 256);
        
            cropIntent.putExtra("return-data", true);
        
            startActivityForResult(cropIntent, PIC_CROP);
    }

    /**
     * Every close through finish sets the result, so the caller always gets either the image or
     * RESULT_CANCELED.
     */
    @Override
    public void finish() {
	     // Prepare data intent 
	     if(_BitmapOut != null){
		     Intent data = new Intent();
	         // The bitmap travels inside the result Intent as a Parcelable.
	         data.putExtra("bitmap", _BitmapOut);
	         data.putExtra("image_url", image_url);
	         // Activity finished ok, return the data
	         this.setResult(RESULT_OK, data);
	     }else{
	    	this.setResult(RESULT_CANCELED, null); 
	     }
	     super.finish();
     }
    
    /**
     * The shared dialog is dismissed before the reply is inspected, so it closes on both success
     * and failure.
     */
    @Override
	public void onCompleted(Service service, ServiceResponse result) {
		GeneralResult updateResult = null;
		//hide progressbar
		Common.progressDialog.dismiss();

		try{
			// A null reply or null data clears _BitmapOut, so a later finish reports
			// RESULT_CANCELED instead of returning the unsaved image.
			if(result == null)
			{
				_BitmapOut = null;
				mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
			}
			else if(result.getAction() == ServiceAction.ActionUploadUserPicture)
			{
				updateResult = (GeneralResult) result.getData();
				if(updateResult == null){
					_BitmapOut = null;
					mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
				}
				
				else if(updateResult._status){
					//hide progressbar
					Common.progressDialog.dismiss();
					FileCache fileCache = new FileCache(this.getApplicationContext());
					// picture comes from an optional extra, so the cache is cleared only when a
					// key was passed.
					if(picture != null){
						fileCache.removeFile(picture);
					}
					// Pressing OK calls finish, which returns RESULT_OK with the cropped bitmap.
					showMessage(this, "Profile Updated!", null);
					
					SharedPreferences _prefs = getSharedPreferences("normetec_prefs", MODE_PRIVATE);
					String _user_image = _prefs.getString("normetec_profile_picture", "");
					ImageDownloader d = new ImageDownloader(this);
					// The stored profile image URL is downloaded again into the menu's profile
					// view only when the preference is non-empty. An exception here, such as a
					// null menuFragment, lands in the catch below.
					if(_user_image != null && !_user_image.equals("")){
						d.download(_user_image, SlidingMain.menuFragment.userProfilePic);
					}

				}else{
					// On a server refusal, the server's message is shown and the image is cleared
					// so it is not returned as a result.
					_BitmapOut = null;
					mainApp.showError(this, this, updateResult._message, "Error");
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Shows a dialog that can't be dismissed by back or an outside tap; OK finishes the activity
	 * and so delivers the result.
	 */
	public void showMessage(final Context context, String message, String title){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
            	TakeProfilePhotoActivity.this.finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
	}
}
