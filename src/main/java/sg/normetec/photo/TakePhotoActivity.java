/*
 * Captures a photo with a camera app into a timestamped JPEG on external storage, then uploads it
 * to an album through Service. The capture is launched once from onCreate. onSaveInstanceState
 * keeps the started flag, the bitmap and the capture Uri so a result that arrives after recreation
 * still finds its file. onActivityResult either sends the file to a crop activity, or decodes it
 * at 1/8 scale, rotates it by its EXIF orientation, shows it and uploads it. onCompleted handles
 * the upload reply: on success it drops the cached picture, calls featsUpload, flags
 * AlbumViewActivity for refresh and finishes.
 */
package sg.normetec.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.util.Log;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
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

public class  TakePhotoActivity extends Activity implements ServiceListener {
	
	/**
	 * Request codes; onActivityResult tells the crop result and the capture result apart by these
	 * values.
	 */
	private static final int PIC_CROP = 0;
    private static final int TAKE_PHOTO = 1888;
	  
    private ImageView imageView;
    
    public File mediaFile;
    /**
     * File Uri the camera app is told to write to. It is created in onCreate before launch,
     * restored from the "captureUri" key, and read back in onActivityResult.
     */
    private Uri mImageCaptureUri;
    
    /**
     * Image that is shown and uploaded, either decoded from the capture file or returned by the
     * crop activity.
     */
    private Bitmap _BitmapOut;
    /**
     * True once the capture intent has been launched, so a recreated activity does not open the
     * camera a second time.
     */
    private boolean _bStarted = false;
    /**
     * Taken from the "isNeedCropping" extra and stays false when that extra is absent.
     */
    private boolean _bNeedCropping = false;
    
    private Common common;
    
    private String album_id;
    private String auth_token;
    private MainApplication mainApp;

    private Service _serviceUpdateProfile;
    
    /**
     * Cache key of the picture passed by the caller; it is removed from FileCache after a
     * successful upload.
     */
    private String picture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Tracker easyTracker = EasyTracker.getInstance(this);
      easyTracker.set("&cd", "Take Photo");
      easyTracker.send(MapBuilder
          .createAppView()
          .build()
      );
      
      mainApp = MainApplication.getInstance();
      
      PackageManager packageManager = this.getPackageManager();
      common = new Common(this);
      // Without a camera the activity shows an error and finishes, and the rest of the setup is
      // skipped.
      if(!packageManager.hasSystemFeature(
              PackageManager.FEATURE_CAMERA)){

          mainApp.showError(this, this, "Not found camera in your device", "Error");
          finish();
      }else{
          
    	  Bundle _bundle = this.getIntent().getExtras();
        
          if(_bundle != null){
       	   
         	   if( _bundle.containsKey("isNeedCropping")){
           		_bNeedCropping = _bundle.getBoolean("isNeedCropping");
           	}
         	   album_id = _bundle.getString("album_id");
         	  auth_token = _bundle.getString("auth_token");
         	  picture = _bundle.getString("picture");
          }
	       
	       this.setContentView(R.layout.take_photo_layout);
	
	       imageView = (ImageView) this.findViewById(R.id.take_photo_layout_image);  
	    
	
	       // State is restored before the launch check, so a restored _bStarted of true suppresses
	       // a second capture.
	       if(savedInstanceState != null){
	      	_bStarted = savedInstanceState.getBoolean("isStarted");
	       	_BitmapOut = (android.graphics.Bitmap)savedInstanceState.getParcelable("bitmap");
	       	mImageCaptureUri = (Uri)savedInstanceState.getParcelable("captureUri");
	       }
	
	       if(_BitmapOut != null){
	      	 imageView.setImageBitmap(_BitmapOut);
	       }    	
	       
	       if(_bStarted == false){
	  	
	  	  Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	  	
	      File imgFolder = new File(Environment.getExternalStorageDirectory(), "normetec/images");
	    	if (!imgFolder.exists())imgFolder.mkdirs();
	    	// The file name is the current time to the second, so each capture gets its own JPEG
	    	// in normetec/images.
	    	CharSequence s = DateFormat.format("MM-dd-yy-hh-mm-ss", new Date().getTime());
	    	File image = new File(imgFolder, s.toString() + ".jpg");
	    	mImageCaptureUri = Uri.fromFile(image);
	      
	      // With EXTRA_OUTPUT the camera writes the full image to this file, and onActivityResult
	      // reads it from mImageCaptureUri rather than from the returned Intent.
	      captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
	      
	      Intent chooser = Intent.createChooser(captureIntent, "Complete action using");
	      startActivityForResult(chooser, TAKE_PHOTO);
	      // Set right after launch so the next onSaveInstanceState records that the camera is
	      // already open.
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
      savedInstanceState.putParcelable("captureUri", mImageCaptureUri);
    }    

    @Override
    public void onResume(){
    	super.onResume();
    	
    }

    /**
     * Builds a timestamp name such as "yyyyMMdd_HHmmss", shows the progress dialog and starts the
     * album upload with the token, album id and _BitmapOut. The reply arrives in onCompleted as
     * ActionUploadPhoto.
     */
    private void uploadPhoto(){
    	
    	String filename = null;
        // filename was just set to null, so this branch always runs.
        if(filename == null || filename.equals("")){
     	   SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
     	   filename = sdf.format(new Date());
        }
        
 	   System.out.println("filename:" + filename);
    	common.showDialog(true);

    	_serviceUpdateProfile = new Service(this);
    	
    	System.out.println("TakePhotoActivity.uploadPhoto()     "+"album_id=" + album_id + "&image_url=" + filename);
    	_serviceUpdateProfile.uploadPhoto(auth_token, album_id, filename, _BitmapOut);
    	
    	
    }


    
	/**
	 * Fires a separate Service request; its reply also goes to onCompleted, which acts only on a
	 * null result or an ActionUploadPhoto action.
	 */
	private void featsUpload(String auth_token){
		Service service=new Service(this);
		service.featsUpload(auth_token);
		
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    
      try{
      // Only RESULT_OK and RESULT_CANCELED are handled; any other result code leaves the activity
      // as it is.
      if (resultCode == RESULT_OK) {
    	  System.out.println("TakePhotoActivity.onActivityResult() "+requestCode);
	        if (requestCode == TAKE_PHOTO) {
		        // With cropping on, the captured file goes to the crop activity, and the upload
		        // happens later on the PIC_CROP result.
		        if(_bNeedCropping){
		  			performCrop(mImageCaptureUri);
	        }else{

			    	// rotate stays 0 when the EXIF data can't be read or when the orientation is
			    	// anything other than the three rotations below.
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
			    	   Log.v("TAKE PHOTO ACTIVITY", "Exif orientation: " + orientation);
			    	   
			    	   
			    	} catch( Exception e ) {
			    	    e.printStackTrace();
			    	}
		    	
			    	Matrix mat = new Matrix();
				    mat.postRotate(rotate);
				    
				    InputStream is = null;
				    try {
				    	Log.e("test", mImageCaptureUri.getPath());
				       is = getContentResolver().openInputStream(mImageCaptureUri);       
				    } catch (FileNotFoundException e) {
				       e.printStackTrace();
				    }
				    
				    BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 8 keeps one pixel in eight per axis, so a 3264x2448 capture
					// decodes to 408x306, about 1/64 of the memory.
					options.inSampleSize = 8;
					
				    // If openInputStream failed, is is null and decoding yields null. The
				    // createBitmap call below then throws, the outer catch logs it, and nothing is
				    // shown or uploaded.
				    _BitmapOut = BitmapFactory.decodeStream(is, null, options);
				    if (is != null) is.close();
				    // Applying the matrix rotates the pixels; for 90 or 270 degrees width and
				    // height swap, so 408x306 becomes 306x408.
				    _BitmapOut = Bitmap.createBitmap(_BitmapOut, 0, 0, _BitmapOut.getWidth(), _BitmapOut.getHeight(), mat, true);
				    imageView.setImageBitmap(_BitmapOut); 
				    
				   uploadPhoto();
		      }
	        }

	        // The crop activity was asked for return-data, so the cropped 256x256 bitmap comes
	        // back in the "data" extra.
	        if (requestCode == PIC_CROP) {
	            Bundle extras = data.getExtras();
	            _BitmapOut = (Bitmap) extras.getParcelable("data");
	            imageView.setImageBitmap(_BitmapOut);
	            uploadPhoto();
	        }
        }else if (resultCode == RESULT_CANCELED) {
            // User cancelled the image capture
        	_BitmapOut = null;
        	// On cancel, the activity finishes without uploading.
        	this.finish();
        }
      }catch(Exception e){
    	  // Any failure in the handling above, including a missing crop activity or a null decode,
    	  // is only logged and the activity stays open.
    	  e.printStackTrace();
      }
    }
    
	/**
	 * Target height is newHeight in dp converted to pixels, and the width keeps the aspect ratio.
	 * For example, newHeight 100 at density 2.0 gives h = 200, and a 400x300 photo gives w =
	 * (int)(80000/300.0) = 266.
	 */
	public static Bitmap scaleDownBitmap(Bitmap photo, int newHeight, Context context) {
	    final float densityMultiplier = context.getResources().getDisplayMetrics().density;        
	    int h= (int) (newHeight*densityMultiplier);
	    int w= (int) (h * photo.getWidth()/((double) photo.getHeight()));
	    photo=Bitmap.createScaledBitmap(photo, w, h, true);
	    return photo;
	}
    
    /**
     * Asks any activity handling the CROP action for a square crop of the capture, scaled to
     * 256x256 and returned as a bitmap. The result comes back with PIC_CROP.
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
     * Receives Service replies. A null result or null data dismisses the dialog and shows a
     * connection error, and the activity stays open for another attempt.
     */
    @Override
	public void onCompleted(Service service, ServiceResponse result) {
		GeneralResult updateResult = null;
		if(result == null){
			common.progressDialog_.dismiss();
			mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);
			return;
		}
		
		if(result.getAction() == ServiceAction.ActionUploadPhoto){
			updateResult = (GeneralResult) result.getData();
				
				if(updateResult == null){
					common.progressDialog_.dismiss();
					mainApp.showError(this, this, "Failed to load data. Please make sure that the connection is OK, then try again.", null);				
					return;
				}
				
				// On success, the analytics view is sent and the dialog closed. The stale cached
				// picture is dropped and the follow-up request fires. The static refresh flag is
				// set for AlbumViewActivity to read, and then the activity finishes.
				if(updateResult != null && updateResult._status){
					trackFragment();
					common.progressDialog_.dismiss();
					FileCache fileCache = new FileCache(this.getApplicationContext());
					fileCache.removeFile(picture);
					featsUpload(auth_token);
					AlbumViewActivity.isRefresh=true;
					finish();
				}else{
					common.progressDialog_.dismiss();
					// A server refusal shows its message, or empty quotes when none was given, and
					// keeps the activity open.
					mainApp.showError(this, this, "Cannot upload photo! \n \"" + (updateResult._message!=null?updateResult._message:"") + "\"", "Error");
				}
		}
	}
	
	/**
	 * Shows a dialog that can't be dismissed by back or an outside tap; its OK button opens
	 * AlbumViewActivity.
	 */
	public void showMessage(final Context context, String message, String title){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
            	Intent i = new Intent(TakePhotoActivity.this, AlbumViewActivity.class);
	    		startActivity(i);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
	}
	

	@Override
	public void onStart() {
	  super.onStart();
	  // Paired with activityStop in onStop so analytics sees the activity's visible period.
	  EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Sends an "Upload Photo" screen view; it is called only after a successful upload.
	 */
	public void trackFragment() {

  		  Tracker easyTracker = EasyTracker.getInstance(this);
  		  easyTracker.set("&cd", "Upload Photo");
  		  easyTracker.send(MapBuilder
  		    .createAppView()
  		    .build()
  		  );
    }
}
