/*
 * Launches a barcode capture screen as soon as the view is created, then turns the scanned link
 * into one of three server requests. onCreateView reads the saved auth token and computes the
 * screen scale factors that startScan uses to size the capture area. It also takes a GPS fix whose
 * latitude and longitude are sent with every request. onActivityResult parses the link's query and
 * calls scanCoupon, scanEvent or scanARPhoto. Each of these shows a progress dialog and passes
 * this fragment as listener, so the reply lands in onCompleted, which dismisses the dialog and
 * shows a message or opens the next screen.
 */
package sg.normetec.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.client.android.CaptureActivity;

import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.ScanARPhotoResult;
import sg.normetec.data.ScanCouponResult;
import sg.normetec.data.ScanEventResult;
import sg.normetec.event.SwipeyEventDetailActivity;
import sg.normetec.treatanddeals.GPSTracker;
import sg.normetec.wallet.WalletCouponDetailsActivity;

/**
 * Fields such as get_event_id and ecoupon_id carry ids from the scanned link or the server reply
 * into dialog button handlers that run later, so they must be set before those dialogs are shown.
 */
public class  ScanMainActivity extends Fragment implements ServiceListener
{
	public View v;
	
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    // Remember some things for zooming
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    String TAG = "scan";
    private MainApplication _mainApp;
    
    /**
     * Reference resolution: the real display size is divided by these to get the width and height
     * factors. For example, a 1080x1920 display gives 1.5 on both axes.
     */
    private double screenWidth = 720;
	private double screenHeight = 1280;
	/**
	 * Scale factors set in onCreateView. They are 0 until then, so startScan run earlier would
	 * request a 0 by 0 capture area.
	 */
	private double width = 0, height = 0;
	GPSTracker gps;
	/**
	 * These stay 0.0 when no location can be read, and are still sent as "0.0" with each scan
	 * request.
	 */
	double lat;
	double lng;
	String get_coupon_id, get_event_id, _couponId, _eventId, get_arphoto,
	ecoupon_id, evoucher_id, savedItemClicked;
	
	private SharedPreferences preferences;
	private String authToken;
	private AlertDialog.Builder alertDialogBuilder;
	
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Runs on both hide and show, but the header is reset only when shown.
		if (!hidden) {
			// Restores the shared header and current-fragment marker each time this fragment
			// becomes visible again.
			SlidingMain.currentFragment = FragmentLocation.Scan;
			SlidingMain.main.text_header.setText("Scan");
			SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		System.out.println("SwipeyCourseMainActivity.onCreateView()");
		
		SlidingMain.currentFragment = FragmentLocation.Scan;
		SlidingMain.main.text_header.setText("Scan");
		SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
	
		v = inflater.inflate(R.layout.scan_main_layout, container, false);
	

		_mainApp = MainApplication.getInstance();
		
		//get auth token
		preferences = getActivity().getSharedPreferences("normetec_prefs", 0);
		authToken = preferences.getString("normetec_auth_token", "");
		
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Ratio of real pixels to the 720x1280 reference. For example, a 1440-pixel-high display
		// gives height 1.125.
		height = (double)displaymetrics.heightPixels / (double)screenHeight;
		width = (double)displaymetrics.widthPixels / (double)screenWidth;
		
		// Must come after the scale computation, since startScan multiplies its base size by width
		// and height.
		startScan();

		// The capture screen is already launched at this point, but the fix is taken before its
		// result can return, so the requests use these coordinates.
		gps = new GPSTracker(getActivity());
        // check if GPS enabled
        if(gps.canGetLocation()) {  
        	lat = gps.getLatitude(); lng = gps.getLongitude();
        	System.out.print("Latitude: "+lat+"\n Longitude: "+lng);
        }else{ // Alert user the GPS is not enabled, and option to go to settings menu
        	GPSAlertDialog();
        }
		
		return v;
	}
	
	/**
	 * Offers to open the system location settings. Location is not read again afterwards, so lat
	 * and lng keep their values from onCreateView.
	 */
	public void GPSAlertDialog(){
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        
        // Setting Dialog Title
        alertDialog.setTitle("GPS is settings");
 
        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
 
        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
 
        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        }
        });
 
        // Showing Alert Message
        alertDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		System.out.println("ScanMainActivity.onActivityResult()");
		// Request code 0 is the one startScan and the retry button use for the capture screen.
		if (requestCode == 0)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				try {
					String contents = intent.getStringExtra("SCAN_RESULT");
					intent.getStringExtra("SCAN_RESULT_FORMAT");
					try {
						Uri uri = Uri.parse(contents);
						Log.e("ScanMainActivity", uri.toString());

						// getAuthority returns null for text with no host. The resulting
						// NullPointerException falls to the catch below, which shows the
						// invalid-link dialog.
						if (uri.getAuthority().trim().toLowerCase().equals("cms3.scanhost.example") ||
								uri.getAuthority().trim().toLowerCase().equals("crm3.scanhost.example"))
						{
							// The whole link is lowercased, so every id taken from it is lowercase
							// too.
							String actionable_link = uri.toString().trim().toLowerCase();
							
							System.out.print(actionable_link);
							
							// The combined case is tested first because a link with both
							// parameters would also match the single-parameter branches. Event is
							// read as the first parameter and coupon as the second:
							// ?event_id=7&ecoupon_id=3 gives event 7 and coupon 3.
							if((actionable_link.contains("ecoupon_id")) && (actionable_link.contains("event_id"))){
								System.out.print("HAS EVENT ID AND COUPON ID!");
								String exploded_link = actionable_link.split("\\?")[1];

								String[] ids = exploded_link.split("\\&");

								String get_eventId_link = ids[0];
								String get_couponId_link = ids[1];

								String[] eventId = (get_eventId_link).split("\\=");
								get_event_id = _eventId = eventId[1];

								String[] couponId = (get_couponId_link).split("\\=");
								_couponId = couponId[1];

								scanEvent(authToken, _eventId, _couponId, String.valueOf(lat), String.valueOf(lng));
								
							}else if(actionable_link.contains("ecoupon_id")){
								System.out.print("THIS HAS ECOUPON ID!");
								// The value after the first = following the ? is taken, so
								// ?ecoupon_id=42 yields "42".
								String getcoupon_id = actionable_link.split("\\?")[1];
								String[] div_getcoupon_id = (getcoupon_id).split("\\=");
								get_coupon_id = div_getcoupon_id[1];

								scanCoupon(authToken, get_coupon_id, String.valueOf(lat), String.valueOf(lng));

							}else if(actionable_link.contains("event_id")){
								System.out.print("HAS EVENT ID!");
								String getevent_id = actionable_link.split("\\?")[1];
								String[] div_getevent_id = (getevent_id).split("\\=");
								get_event_id = div_getevent_id[1];
								// Cleared so a coupon id from an earlier combined scan is not left
								// in the field.
								_couponId = "";

								scanEvent(authToken, get_event_id, "", String.valueOf(lat), String.valueOf(lng));
								
							}else if(actionable_link.contains("arphoto_id")){
								System.out.print("HAS AR PHOTO ID!");
								String getPhotoId = (actionable_link.split("\\?")[1]);

								String[] div_getPhotoId = (getPhotoId).split("\\=");
								get_arphoto = div_getPhotoId[1];

								scanARPhoto(authToken, get_arphoto, String.valueOf(lat), String.valueOf(lng));
							}else{
								// A link on an accepted host with none of the known parameters is
								// reported through the catch below as an invalid link, with a
								// retry offer.
								throw new IllegalArgumentException(actionable_link);
							}
							

						}
						else
						{
							// The host is not one of the two accepted ones. Yes scans again; No
							// closes the fragment.
							alertDialogBuilder = new AlertDialog.Builder(getActivity());

							alertDialogBuilder.setTitle("Op!");
							alertDialogBuilder.setMessage("Invalid link:\n" + uri + "\n\nDo you want to retry?");
							alertDialogBuilder
								.setPositiveButton("Yes", onDlgYES())
								.setNegativeButton("No", onDlgNO());
							
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();								
							
						}
					}
					catch (Exception ex) {
						// Reached on a missing query, a missing = or a null authority. It shows
						// the raw scanned text, because uri may not have been built.
						ex.printStackTrace();
						
						System.out.println("ScanMainActivity.onActivityResult() + " + contents);
						
						alertDialogBuilder = new AlertDialog.Builder(getActivity());
						
						alertDialogBuilder.setTitle("Op!");
						alertDialogBuilder.setMessage("Invalid link:\n" + contents + "\n\nDo you want to retry?");
						alertDialogBuilder
							.setPositiveButton("Yes", onDlgYES())
							.setNegativeButton("No", onDlgNO());
						
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				try {
					// Backing out of the capture screen closes this fragment instead of leaving an
					// empty scan page.
					SlidingMain.main.finishFragment();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
    }
	
	private void startScan()
	{
		// The capture area is 900x600 on the reference screen, scaled per axis. For example,
		// factors of 1.5 and 1.5 give 1350x900 pixels.
		int w = (int)(900 * width);
		int h = (int)(600 * height);
		
		Intent intent = new Intent(getActivity(), CaptureActivity.class);
		intent.putExtra("SCAN_WIDTH", w);
		intent.putExtra("SCAN_HEIGHT", h);
		
		startActivityForResult(intent, 0);
	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		// A null result means the request itself failed. Otherwise the action tells which of the
		// three result types getData holds, and each branch dismisses the progress dialog before
		// showing anything.
		if (result == null)
		{
			Common.progressDialog.dismiss();
			_mainApp.showError(getActivity(), getActivity(),
					"Failed to load data. Please make sure that the connection is OK, then try again.",
					null);

		} else {
			System.out.println("ScanMainActivity.onCompleted() action " + result.getAction());

			if (result.getAction() == ServiceAction.ActionScanCoupon) {
				ScanCouponResult scanCouponResult = (ScanCouponResult) result.getData();
				if (scanCouponResult == null) {
					Common.progressDialog.dismiss();
					_mainApp.showError(getActivity(), getActivity(),
							"Failed to load data. Please make sure that the connection is OK, then try again.", null);
				} else {
					if (scanCouponResult._status == true) {
						Common.progressDialog.dismiss();
						// Saved in fields because the OK handler in couponMessage runs later and
						// reads ecoupon_id.
						ecoupon_id = scanCouponResult.ecoupon_id;
						evoucher_id = scanCouponResult.evoucher_id;
						couponMessage(getActivity(), scanCouponResult.message, "Success!");

					} else {
						Common.progressDialog.dismiss();
						showMessage(getActivity(), scanCouponResult._message, "Error");
					}
				}
			}if (result.getAction() == ServiceAction.ActionScanEvent) {
				ScanEventResult scanEventResult = (ScanEventResult) result.getData();
				if (scanEventResult == null) {
					Common.progressDialog.dismiss();
					_mainApp.showError(getActivity(), getActivity(),
							"Failed to load data. Please make sure that the connection is OK, then try again.", null);
				} else {
					if (scanEventResult._status == true) {
						Common.progressDialog.dismiss();

						String arr_text = scanEventResult.message;

						// Replace brackets and quotes with spaces
						String full_txt = "";
						// Turns array-style text into plain text of the same length. For example,
						// ["A","B"] becomes "  A , B  ", with each bracket and quote replaced by a
						// space.
						for (int i = 0; i < arr_text.length(); i++) {
							char c = arr_text.charAt(i);
							if(c == '[' || c == ']' || c == '"'){
								c = ' ';
							}
							full_txt = full_txt + c;
						}
						eventMessage(getActivity(), full_txt, "Success!");

					} else {
						Common.progressDialog.dismiss();
						showMessage(getActivity(), scanEventResult._message, "Error");
					}
				}
			}
			if (result.getAction() == ServiceAction.ActionScanARPhoto) {
				ScanARPhotoResult scanARPhotoResult = (ScanARPhotoResult) result.getData();
				if (scanARPhotoResult == null) {
					Common.progressDialog.dismiss();
					_mainApp.showError(getActivity(), getActivity(),
							"Failed to load data. Please make sure that the connection is OK, then try again.", null);
				} else {
					if (scanARPhotoResult._status == true) {
						Common.progressDialog.dismiss();
						
						// The server's image value is handed to the camera preview, and this
						// fragment is finished so that going back does not land on the scan page.
						Intent _intent = new Intent(getActivity(), CameraPreviewActivity.class);
						_intent.putExtra("scan_image", scanARPhotoResult.img);
						startActivity(_intent);
						SlidingMain.main.finishFragment();

					} else {
						Common.progressDialog.dismiss();
						showMessage(getActivity(), scanARPhotoResult._message, "Error");
					}
				}
			}
		}
	}
	
	//scan coupon
	public void scanCoupon(String authToken, String coupon_id, String lat, String lng) {
		// The progress dialog is dismissed in onCompleted whatever the reply.
		Common.displayProgressDialog(getActivity(), true);
		// A new Service is created per request with this fragment as listener, so the reply comes
		// back through onCompleted tagged ActionScanCoupon.
		Service scanCouponService = new Service(this);
		scanCouponService.scanCoupon(authToken, coupon_id, lat, lng);
	}
	
	//scanEvent
	public void scanEvent(String authToken, String event_id, String coupon_id, String lat, String lng) {
		// Same pattern for events. The coupon id is an empty string when the link held only
		// event_id.
		Common.displayProgressDialog(getActivity(), true);
		Service scanCouponService = new Service(this);
		scanCouponService.scanEvent(authToken, event_id, coupon_id, lat, lng);
	}

	//scanARPhoto
	public void scanARPhoto(String authToken, String arphoto_id, String lat, String lng) {
		// The reply arrives as ActionScanARPhoto. On success it leads to the camera preview rather
		// than a message dialog.
		Common.displayProgressDialog(getActivity(), true);
		Service scanCouponService = new Service(this);
		scanCouponService.scanARPhoto(authToken, arphoto_id, lat, lng);
	}
	
	/**
	 * Retry reopens the capture screen with request code 0, so the new scan comes back through
	 * onActivityResult and is parsed again.
	 */
	private OnClickListener onDlgYES() {
		return new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startScan();
			}
		};
	}
	
	/**
	 * Declining a retry closes the dialog and then this fragment.
	 */
	private OnClickListener onDlgNO() {
		return new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				SlidingMain.main.finishFragment();
			}
		};
	}
	
	/**
	 * The dialog cannot be cancelled, so OK is the only way out, and it finishes the fragment.
	 * Used for failures the server reports.
	 */
	public void showMessage(Context context, String message, String title) {
	
		Builder dlgAlert = new AlertDialog.Builder(context);
		dlgAlert.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								SlidingMain.main.finishFragment();
							}
						});
		AlertDialog alert = dlgAlert.create();
		alert.show();
		return;
	}
	/**
	 * OK replaces the content with the wallet coupon detail for the ecoupon_id saved in
	 * onCompleted. That id comes from the server reply, not from the scanned link.
	 */
	public void couponMessage(Context context, String message, String title) {
		
		Builder dlgAlert = new AlertDialog.Builder(context);
		dlgAlert.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
								SlidingMain.main.switchContent(new WalletCouponDetailsActivity(ecoupon_id));
								
							}
						});
		AlertDialog alert = dlgAlert.create();
		alert.show();
		return;
	}
	/**
	 * OK opens the event detail for get_event_id, which onActivityResult set from the scanned link
	 * rather than from the server reply.
	 */
	public void eventMessage(Context context, String message, String title) {
		
		Builder dlgAlert = new AlertDialog.Builder(context);
		dlgAlert.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
								SlidingMain.main.switchContent(new SwipeyEventDetailActivity(get_event_id));
								
							}
						});
		AlertDialog alert = dlgAlert.create();
		alert.show();
		return;
	}
}
