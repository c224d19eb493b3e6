/*
 * Shows a redeemed e-coupon's details and, when it was redeemed today, a minutes-and-seconds
 * countdown of a five-minute window after the redemption time. onCreateView trims the coupon id
 * and asks the Service for details. onCompleted receives the response and fills the views through
 * showCouponDetails. For a redemption made today, it also writes the redemption date and time into
 * the footer and starts a Timer that calls getTimeDifference once a second. redeem_time holds a
 * stored redemption time from Common.hashMap and is shared between onCompleted and the timer task,
 * while onDestroyView stops the request and cancels the timer.
 */
package sg.normetec.wallet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.WalletCouponDetail;
import sg.normetec.data.WalletCouponDetailsResult;
import sg.normetec.imageloader.ImageDownloader;

/**
 * Acts as the ServiceListener for its own request, so onCompleted receives the response of the
 * Service created in getCouponDetails.
 */
public class WalletCouponDetailsRedeemedActivity extends Fragment implements ServiceListener {

	private MainApplication _mainApp = null;
	private View rootView;
	private ImageView productImage;
	private ImageDownloader downloader;
	private Service _serviceGetCouponDetails;
	private WalletCouponDetail _couponDetail;
	private String authToken = null;
	private TextView date,mins,secs;
	/**
	 * Set only for redemptions made today; onDestroyView cancels both when task is non-null.
	 */
	private Timer timer;
	private TimerTask task;
	private SharedPreferences prefs = null;

	/**
	 * Coupon id given at construction; trimmed in onCreateView, where an empty value closes the
	 * screen instead of sending a request.
	 */
	private String _ecoupon_id = "";

	private LinearLayout footer_layout,timer_layout;

	/**
	 * Redemption time text taken from Common.hashMap, possibly unpadded such as 9:5:7; set to
	 * empty when the lookup throws, and then the server timestamp's time is used.
	 */
	private String redeem_time = "";


	public WalletCouponDetailsRedeemedActivity(String _ecoupon_id, String evoucher_id) {
		super();
		this._ecoupon_id = _ecoupon_id;

	}
	/**
	 * Runs when the fragment is shown again after being hidden, registering it again as the
	 * current location and restoring the header text.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) return;
		SlidingMain.currentFragment = FragmentLocation.WalletCouponDetailsRedeem;
		SlidingMain.main.text_header.setText("Wallet");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		SlidingMain.currentFragment = FragmentLocation.WalletCouponDetailsRedeem;
		SlidingMain.main.text_header.setText("Wallet");

		rootView = inflater.inflate(R.layout.wallet_coupon_details_redeemed_layout,container, false);

		prefs = getActivity().getSharedPreferences("normetec_prefs",Context.MODE_PRIVATE);
		// The token defaults to an empty string when none is saved and is passed to the request as
		// is.
		authToken = prefs.getString("normetec_auth_token", "");

		footer_layout = (LinearLayout)rootView.findViewById(R.id.local_wallet_coupon_details_redeemed_layout_redeem_panel2);
		timer_layout = (LinearLayout)rootView.findViewById(R.id.wallet_coupons_redeemed_details_timer_layout);
		date = (TextView)rootView.findViewById(R.id.wallet_coupons_redeemed_detail_date);

		mins = (TextView)rootView.findViewById(R.id.wallet_coupons_redeemed_detail_mins);
		secs = (TextView)rootView.findViewById(R.id.wallet_coupons_redeemed_detail_sec);

		downloader = new ImageDownloader(getActivity());
		_mainApp = MainApplication.getInstance();

		_ecoupon_id = _ecoupon_id.trim();

		if (!_ecoupon_id.equals("")) {
			getCouponDetails(authToken, _ecoupon_id);
		}else{
			// An id that is empty after trimming shows an error and finishes the fragment without
			// any request.
			_mainApp.showError(getActivity(), getActivity(), "Invalid coupon ID.", "Op!");
			SlidingMain.main.finishFragment();
		}
		return rootView;

	}

	/**
	 * Copies fields of _couponDetail into the layout, so it must run only after onCompleted has
	 * set _couponDetail; validity start and end each show a formatted date and time joined by a
	 * comma.
	 */
	private void showCouponDetails() {		

		TextView evoucherIdText = (TextView)rootView.findViewById(R.id.wallet_coupon_details_redeemed_layout_evoucher_id_text);
		evoucherIdText.setText(_couponDetail.evoucher_id);

		TextView titleText = (TextView)rootView.findViewById(R.id.wallet_coupon_details_redeemed_layout_title_text);
		titleText.setText(_couponDetail.title);

		TextView providerText = (TextView)rootView.findViewById(R.id.wallet_coupon_details_redeemed_layout_provider_text);
		providerText.setText(_couponDetail.provider);

		TextView descriptionText = (TextView)rootView.findViewById(R.id.wallet_coupon_details_redeemed_layout_description_text);
		descriptionText.setText(_couponDetail.description);

		TextView startText = (TextView)rootView.findViewById(R.id.wallet_coupon_details_redeemed_layout_start_date_time_text);
		startText.setText(Common.externalFeedFormatDate(_couponDetail.validity_period_start_date) + ", " + Common.formatTime(_couponDetail.validity_period_start_time));

		TextView endText = (TextView)rootView.findViewById(R.id.wallet_coupon_details_redeemed_layout_end_date_time_text);
		endText.setText(Common.externalFeedFormatDate(_couponDetail.validity_period_end_date) + ", " + Common.formatTime(_couponDetail.validity_period_end_time));

		TextView tncText = (TextView)rootView.findViewById(R.id.wallet_coupon_details_redeemed_layout_terms_conditions_text);
		tncText.setText(_couponDetail.tnc);

		// Product Picture
		productImage = (ImageView)rootView.findViewById(R.id.wallet_coupon_details_redeemed_layout_product_image);
		String imgUrl = _couponDetail.img_full;
		// An empty image URL shows the default album picture; otherwise the image is downloaded
		// into productImage with the loading drawable passed along.
		if (!imgUrl.equals("")) {
			downloader.download(true, imgUrl, R.drawable.loading, productImage);
		} else {
			productImage.setImageResource(R.drawable.album_default);
		}
	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		try {
			// A null result means the request failed; the progress dialog opened by
			// getCouponDetails is closed before the error shows.
			if (result == null) {
				Common.progressDialog.dismiss();
				_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
			} else if (result.getAction() == ServiceAction.ActionGetCouponDetails) {

				final WalletCouponDetailsResult couponDetailsResult = (WalletCouponDetailsResult)result.getData();
				Common.progressDialog.dismiss();

				if(couponDetailsResult == null){
					_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
				}else{
					if (couponDetailsResult._status) {

						// Posted through runOnUiThread so the view changes and the nested
						// runOnUiThread calls below all run on the UI thread.
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								_couponDetail = new WalletCouponDetail();
								_couponDetail = couponDetailsResult.data;

								showCouponDetails();

								// Only a redemption whose timestamp date equals today's date keeps
								// the timer panel; older ones get the gray footer and no
								// countdown.
								boolean check = getDateDifference(Common.getDate(couponDetailsResult.data.evoucher_redemption_timpestamp));

								if(!check){
									timer_layout.setVisibility(View.GONE);  
									footer_layout.setBackgroundResource(R.drawable.graybg);
								}else{


									try {	

										redeem_time = Common.hashMap.get(couponDetailsResult.data.evoucher_id);

									} catch (Exception e1) {
										redeem_time = "";
									}




									String dateStr = Common.walletFooterDateConverter(couponDetailsResult.data.evoucher_redemption_timpestamp);

									try {											
										if(redeem_time.length() != 0){

											// Pads each part to two digits, e.g. a stored 9:5:30
											// becomes 09:05:30; fewer than three parts or a
											// non-numeric part throws, and the catch below shows
											// the server timestamp's time instead.
											String separateVal[] = redeem_time.split("\\:");

											int hr = Integer.parseInt(separateVal[0]);
											int min = Integer.parseInt(separateVal[1]);
											int sec = Integer.parseInt(separateVal[2]);

											String final_hours = "";
											String final_mins = "";
											String final_secs = "";

											if(hr <= 9){
												final_hours = "0"+hr;
											}else{
												final_hours = hr+"";
											}

											if(min <= 9){
												final_mins = "0"+min;
											}else{
												final_mins = min+"";
											}

											if(sec <= 9){
												final_secs = "0"+sec;
											}else{
												final_secs = sec+"";
											}

											String final_time = final_hours + ":" + final_mins + ":" + final_secs;		

											date.setText(dateStr + " \n" + final_time);
										}else{
											date.setText(dateStr + " \n" + Common.getTime(couponDetailsResult.data.evoucher_redemption_timpestamp));
										}
									} catch (Exception e) {
										date.setText(dateStr + " \n" + Common.getTime(couponDetailsResult.data.evoucher_redemption_timpestamp));
									}




									// A new Timer for this response; the task it runs is created
									// next and scheduled by AsyncUpdateTime.
									timer = new Timer();

									// runOnUiThread runs the action at once when already on the UI
									// thread, as here, so task is assigned before AsyncUpdateTime
									// schedules it below.
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											task = new TimerTask() {
												@Override
												public void run() {

													// Each tick recomputes the remaining time;
													// getTimeDifference prefers redeem_time over this
													// time when redeem_time is non-empty.
													String time = Common.getTime(couponDetailsResult.data.evoucher_redemption_timpestamp);							
													getTimeDifference(time);
												}
											};
										}
									});

									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											new AsyncUpdateTime().execute();
										}
									});
								}

							}
						});
					} else {
						// A false status shows the server's message and closes this screen.
						_mainApp.showError(getActivity(), getActivity(), couponDetailsResult._message, "Error");
						SlidingMain.main.finishFragment();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only schedules task on timer with no delay and a 1000 ms period; it updates no views itself,
	 * since each tick posts its own UI update.
	 */
	public class AsyncUpdateTime extends AsyncTask<String,String,JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			try {						
				timer.scheduleAtFixedRate(task,0,1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	private void getCouponDetails(String auth_token,String ecoupon_id) {
		Common.displayProgressDialog(getActivity(), false);
		_serviceGetCouponDetails = new Service(this);
		_serviceGetCouponDetails.getCouponDetails(auth_token, ecoupon_id);
	}

	/**
	 * Returns true only when the given string equals today's date built as yyyy-MM-dd with
	 * zero-padded month and day, e.g. month index 2 becomes 03 because Calendar.MONTH counts from
	 * zero. A null date throws inside the try and yields false, and any other format never
	 * matches.
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean getDateDifference(String date) {

		boolean isToday = false;

		try{

			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH)+1;
			int day = c.get(Calendar.DATE);
			String mon ="";

			if(month <= 9){
				mon = "0"+month;
			}else{
				mon = ""+month;
			}

			String dayy ="";

			if(day <= 9){
				dayy = "0"+day;
			}else{
				dayy = ""+day;
			}

			String dateToday = year+"-"+mon+"-"+dayy;  

			if(date.equals(dateToday)){
				isToday = true;
			}

		}catch(Exception e){
			isToday = false;
		}

		return isToday;
	}

	/**
	 * Computes how much of a five-minute window after the redemption time is left and shows it, or
	 * hides the timer once it has run out. Both times are parsed with HH:mm:ss onto the same day,
	 * so only the time of day counts.
	 */
	@SuppressLint("SimpleDateFormat")
	public void getTimeDifference(String time) {

		Calendar calendar = Calendar.getInstance();

		try {    
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");

			// Current time of day built from hour, minute and second without padding, e.g. 9:5:7,
			// which the parser still accepts.
			Date date1 = df.parse(calendar.getTime().getHours()+":"+calendar.getTime().getMinutes()+":"+calendar.getTime().getSeconds());

			String redeeeeem_time = "";	

			try {											
				if(redeem_time.length() != 0){
					redeeeeem_time = redeem_time;
				}else{
					redeeeeem_time = time;
				}
			} catch (Exception e) {
				redeeeeem_time = time;
			}

			Date date2 = df.parse(redeeeeem_time);

			long difference = date2.getTime() - date1.getTime();

			// Adds 300 seconds: redeemed at 10:00:00 and now 10:02:30 gives -150000 + 300000 =
			// 150000 ms, shown as 2 minutes and 30 seconds.
			difference = difference + 300 * 1000L;

			long diffSeconds = difference / 1000;
			long diffHours = diffSeconds / 3600;
			// Whole hours are removed before splitting into minutes and seconds, so only the part
			// below an hour is shown.
			diffSeconds -= diffHours * 3600;

			final long minutes = diffSeconds / 60 ;
			diffSeconds -= minutes * 60;
			final long seconds = diffSeconds;					

			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Past the window the difference is negative, e.g. 10 seconds past gives
					// minutes 0 and seconds -10, so the timer hides and the footer turns gray;
					// shown values are not zero-padded.
					if(seconds >=0 && minutes >=0){
						timer_layout.setVisibility(View.VISIBLE);
						mins.setText(minutes+"");
						secs.setText(seconds+"");					
					}else{
						timer_layout.setVisibility(View.GONE);  
						footer_layout.setBackgroundResource(R.drawable.graybg);
					}			
				}
			}); 

		} catch (ParseException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Stops the pending request, clears the image and the download cache, and cancels the timer so
	 * the once-a-second task no longer posts updates to views that are gone; any exception here is
	 * ignored and skips the remaining steps.
	 */
	@Override
	public void onDestroyView() {

		super.onDestroyView();
		try {
			productImage.setImageBitmap(null);

			if (_serviceGetCouponDetails != null) {
				_serviceGetCouponDetails.stop();
			}
			downloader.clearCache();

			if(task!=null){
				task.cancel();
				timer.cancel();
				timer.purge();
				timer = null;
			}
		} catch (Exception e) {}
	}

}
