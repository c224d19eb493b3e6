/*
 * Shows the details of one redeemed voucher and, when it was redeemed today, counts down the five
 * minutes after its redemption time. onCreateView reads the auth token and user id from shared
 * preferences and, for a non-empty voucher code, starts a Service request whose result arrives in
 * onCompleted. onCompleted fills the views through showCouponDetails and picks the redemption time
 * to show, either from Common.hashMap or from the server. It then builds a Timer and TimerTask,
 * which AsyncUpdateTime schedules every second; each tick calls getTimeDifference to post the
 * remaining minutes and seconds. onDestroyView stops the request and cancels the timer.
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

import java.text.DateFormat;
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
import sg.normetec.data.VoucherTreatsDataDetailResult;
import sg.normetec.imageloader.ImageDownloader;

/**
 * Registers itself as the ServiceListener of its own detail request, so the response comes back to
 * onCompleted.
 */
public class WalletTreatsDetailsRedeemedActivity extends Fragment implements ServiceListener{
	
	private MainApplication _mainApp = null;

	private View v;
	private ImageDownloader downloader;
	private ImageView couponImage;
	
	private Service _serviceGetCouponDetails;
	
	private String authToken = null;
	private String user_id = null;
	private SharedPreferences prefs = null;
	
	private LinearLayout footer_layout;
	
	/**
	 * Set in onCompleted and read both by showCouponDetails and by every timer tick.
	 */
	private VoucherTreatsDataDetailResult treatDetailResult;
	
	private TextView date;
	/**
	 * An empty code makes onCreateView show an error and close the fragment instead of sending a
	 * request.
	 */
	private String voucher_code = "";
	
	/**
	 * An "H:m:s" time looked up in Common.hashMap by voucher code. When it is non-empty it
	 * replaces the server time, both in the date label and as the start of the countdown.
	 */
	private String redeem_time="";
	
	/**
	 * Both are created in onCompleted, scheduled by AsyncUpdateTime and cancelled in
	 * onDestroyView.
	 */
	private Timer timer;
	private TimerTask task;
	private LinearLayout timer_layout;
	private TextView mins;
	private TextView secs;

	public WalletTreatsDetailsRedeemedActivity(String voucher_code){
		this.voucher_code = voucher_code;
	}
	
	/**
	 * The global current-fragment marker and header text are reset when shown again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) return;
		
		SlidingMain.currentFragment = FragmentLocation.WalletTreatsDetailsRedeem;
		SlidingMain.main.text_header.setText("Wallet");
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		SlidingMain.currentFragment = FragmentLocation.WalletTreatsDetailsRedeem;
		SlidingMain.main.text_header.setText("Wallet");
		
		v = inflater.inflate(R.layout.wallet_coupon_details_redeemed_layout,container, false);
		
		// Missing keys fall back to empty strings, which are still sent with the request.
		prefs = this.getActivity().getSharedPreferences("normetec_prefs",Context.MODE_PRIVATE);
		authToken = prefs.getString("normetec_auth_token", "");
		user_id = prefs.getString("normetec_profile_user_id", "");

		footer_layout = (LinearLayout) v.findViewById(R.id.local_wallet_coupon_details_redeemed_layout_redeem_panel2);
		timer_layout = (LinearLayout) v.findViewById(R.id.wallet_coupons_redeemed_details_timer_layout);
		date = (TextView)v.findViewById(R.id.wallet_coupons_redeemed_detail_date);
		mins = (TextView)v.findViewById(R.id.wallet_coupons_redeemed_detail_mins);
		secs = (TextView)v.findViewById(R.id.wallet_coupons_redeemed_detail_sec);
		downloader = new ImageDownloader(this.getActivity());
		
		_mainApp = MainApplication.getInstance();
		
		if(!voucher_code.equals("")){
			getTreatsDetails(authToken, user_id, voucher_code);
		}else{
			_mainApp.showError(getActivity(), getActivity(), "Invalid coupon ID.", "Op!");
			SlidingMain.main.finishFragment();
		}
		
		return v;
	}
	
	private void showCouponDetails(){
		
		TextView evoucherIdText = (TextView) v.findViewById(R.id.wallet_coupon_details_redeemed_layout_evoucher_id_text);
		evoucherIdText.setText(treatDetailResult.treatsData.voucher_code);
		
		TextView titleText = (TextView) v.findViewById(R.id.wallet_coupon_details_redeemed_layout_title_text);
		titleText.setText(treatDetailResult.treatsData.title);
		
		TextView providerText = (TextView) v.findViewById(R.id.wallet_coupon_details_redeemed_layout_provider_text);
		providerText.setText(treatDetailResult.treatsData.merchant_name);
		
		TextView descriptionText = (TextView) v.findViewById(R.id.wallet_coupon_details_redeemed_layout_description_text);
		descriptionText.setText(treatDetailResult.treatsData.description);
		
		TextView startText = (TextView) v.findViewById(R.id.wallet_coupon_details_redeemed_layout_start_date_time_text);
		startText.setText(Common.externalFeedFormatDate(treatDetailResult.treatsData.redemption_peroid_start_date) + ", " + Common.formatTime(treatDetailResult.treatsData.redemption_peroid_start_time));
		
		TextView endText = (TextView) v.findViewById(R.id.wallet_coupon_details_redeemed_layout_end_date_time_text);
		endText.setText(Common.externalFeedFormatDate(treatDetailResult.treatsData.redemption_peroid_end_date) + ", " + Common.formatTime(treatDetailResult.treatsData.redemption_peroid_end_time));
	
		TextView tncText = (TextView) v.findViewById(R.id.wallet_coupon_details_redeemed_layout_terms_conditions_text);
		tncText.setText(treatDetailResult.treatsData.tnc);
		
		couponImage = (ImageView) v.findViewById(R.id.wallet_coupon_details_redeemed_layout_product_image);
		String imgUrl = treatDetailResult.treatsData.images_full;
		
		if (!imgUrl.equals("")){
			downloader.download(true, imgUrl, R.drawable.loading,couponImage);
		} else {
			couponImage.setImageResource(R.drawable.album_default);
		}
	}

	
	/**
	 * A null response shows a connection error. Only the treats-detail action is handled. Null
	 * data repeats the request, a false _status shows the server's message, and any exception is
	 * printed and dropped.
	 */
	@Override
	public void onCompleted(Service service, ServiceResponse response) {
		try{
			if(response == null) {
				_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.",null);
			} else {
				
				if(response.getAction() == ServiceAction.ActionGetTnDVoucherTreatsDetail) {
					//success wallet treats
					treatDetailResult = (VoucherTreatsDataDetailResult)response.getData();
					Common.progressDialog.dismiss();
					
					// Repeats the request with the same arguments, and each repeat shows the
					// progress dialog again.
					if(treatDetailResult == null){
						//no data returned, request again
						getTreatsDetails(authToken, user_id, voucher_code);
					}else if(treatDetailResult._status){
						
						getActivity().runOnUiThread(new Runnable(){

							@Override
							public void run() {
								showCouponDetails();
								
								// If the redemption date is not today, the grey footer is shown
								// with no timer.
								if(!WalletTreatsDetailsRedeemedActivity.getDateDifference(Common.getDate(treatDetailResult.treatsData.redeemed_on))){
									timer_layout.setVisibility(View.GONE);
									footer_layout.setBackgroundResource(R.drawable.graybg);
									
								}else{
									
									try{
										// If the map has no entry, redeem_time becomes null. The
										// length check below then throws, and the outer catch
										// falls back to the server time.
										redeem_time = Common.hashMap.get(treatDetailResult.treatsData.voucher_code);
									}catch(Exception e){redeem_time = "";}
									
									
									String dateStr = Common.walletFooterDateConverter(treatDetailResult.treatsData.redeemed_on);
									
									try{
										if(redeem_time.length() != 0){
										
											// Zero-pads each part, so "9:5:3" is shown as
											// "09:05:03". Fewer than three parts, or a non-number,
											// throws and falls back to the server time.
											String[] separateVal = redeem_time.split("\\:");
											int hours = Integer.parseInt(separateVal[0]);
											int mins = Integer.parseInt(separateVal[1]);
											int secs = Integer.parseInt(separateVal[2]);
											
											String final_hours="";
											String final_mins="";
											String final_secs="";
											String final_time;
											
											if(hours<=9){
												final_hours = "0"+hours;
											}else{
												final_hours = ""+hours;
											}
											if(mins<=9){
												final_mins = "0"+mins;
											}else{
												final_mins = ""+mins;
											}
											
											if(secs<=9){
												final_secs = "0"+secs;
											}else{
												final_secs = ""+secs;
											}
											
											final_time = final_hours+":"+final_mins+":"+final_secs;
											
											date.setText(dateStr+" \n"+final_time);
										}else{
											date.setText(dateStr+" \n"+Common.getTime(treatDetailResult.treatsData.redeemed_on));
										}
										
									}catch(Exception e){
										date.setText(dateStr+" \n"+Common.getTime(treatDetailResult.treatsData.redeemed_on));
									}
								
									
									// This code already runs on the UI thread, so runOnUiThread
									// runs each Runnable at once. That means task is assigned
									// before AsyncUpdateTime schedules it.
									timer = new Timer();
									getActivity().runOnUiThread(new Runnable(){
										@Override
										public void run() {
											task = new TimerTask(){
												@Override
												public void run() {
													// The server time is passed on every tick, but
													// getTimeDifference uses redeem_time instead
													// whenever it is non-empty.
													String time = Common.getTime(treatDetailResult.treatsData.redeemed_on);
													getTimeDifference(time);
												}
											};
										}
									});
								
									
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											// The background task only schedules the timer. The
											// ticks themselves run on the Timer's own thread.
											new AsyncUpdateTime().execute();
										}
									});
									
								}
								
							}
						});
										
						//end of success wallet treats get
					}else{
						//handle else status error
						_mainApp.showError(getActivity(), getActivity(), treatDetailResult._message,"Error");
					}
					
				}
			}
		
		}catch(Exception e){e.printStackTrace();}
		
	}
	
	/**
	 * The progress dialog shown here is dismissed in onCompleted. Each call replaces the field
	 * with a new Service, so onDestroyView stops only the latest one.
	 */
	private void getTreatsDetails(String auth_token, String user_id, String voucher_code){

		Common.displayProgressDialog(getActivity(), true);

		//initialise the asynchronous services call and listener.
		_serviceGetCouponDetails = new Service(this);		
	
		_serviceGetCouponDetails.getTnDVouchersTreatsDetails(auth_token, user_id, voucher_code);
				
	}
	
	/* *
	 * This function is to check if the redeemed date (yyyy-MM-dd) is today's date.
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean getDateDifference(String date){
		
		boolean result ;
		String dateToday = "";
		
		try{
			result = true;
			
			Calendar cal = Calendar.getInstance();
			
			int year = cal.get(Calendar.YEAR);
		   	// Calendar.MONTH counts from zero, so one is added.
		   	int month = (cal.get(Calendar.MONTH)+1);
		   	int day = cal.get(Calendar.DATE);
		   	
		   	String mon = "";
		   	String dayy = "";
		   	
		   	if(month<=9){
		   		mon = "0"+month;
		   	}else{
		   		mon = month+"";
		   	}
		   	
		   	if(day<=9){
		   		dayy = "0"+day;
		   	}else{
		   		dayy = day+"";
		   	}
		   	
		   	dateToday = year+"-"+mon+"-"+dayy;
		   	
		   	if(!date.equals(dateToday)){
		   		result = false;
		   	}
			
		
		}catch(Exception e){
			result = false;
		}
		
		return result;
	}
	
	/* *
	 * This function shows the minutes and seconds left of the five minutes after the redeemed time.
	 */
	@SuppressLint("SimpleDateFormat")
	public void getTimeDifference(String time){
		
		String time2 = "";
		
		Calendar cal = Calendar.getInstance();
		
		try{
			
			DateFormat df = new SimpleDateFormat("HH:mm:ss");
			  
			// The parts are not padded, for example "9:5:3". SimpleDateFormat still parses this,
			// because "HH" accepts fewer digits.
			Date dateObj1 = df.parse(cal.getTime().getHours()+":"+cal.getTime().getMinutes()+":"+cal.getTime().getSeconds());
			
			try{
				if(redeem_time.length() != 0){
					time2 = redeem_time;
				}else{
					time2 = time;
				}
			}catch(Exception e){
				time2 = time;
			}

			Date dateObj2 = df.parse(time2);
			
			long diff = dateObj2.getTime() - dateObj1.getTime();
			
			long diffSeconds = (300000+diff) / 1000;
			
			// Hours are removed first so that minutes and seconds hold only the remainder. Inside
			// the five-minute window, hours is 0.
			long hours = diffSeconds / 3600;
			diffSeconds -= 3600 * hours;
			final long minutes = diffSeconds / 60;
			diffSeconds -= 60 * minutes;
			final long seconds = diffSeconds;
			
			getActivity().runOnUiThread(new Runnable(){

				@Override
				public void run() {
					
					// Integer division truncates toward zero. So 30 seconds past the window gives
					// minutes 0 and seconds -30, and the negative seconds hide the timer.
					if(seconds>=0&&minutes>=0){
						
						timer_layout.setVisibility(View.VISIBLE);
						
						mins.setText(minutes+"");
						secs.setText(seconds+"");
						
					}
					else{
						timer_layout.setVisibility(View.GONE);
						footer_layout.setBackgroundResource(R.drawable.graybg);
					}
					
				}
			});

		}catch(ParseException e){
			// If a time fails to parse, the stack trace is printed and the display is left as it
			// was.
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the image, stops the pending request and cancels the countdown. Any exception during
	 * this cleanup is ignored.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try{
			
			couponImage.setImageBitmap(null);
			
			
			if(_serviceGetCouponDetails!=null)
				_serviceGetCouponDetails.stop();
			
			
			// The timer is only cancelled and purged when a task was created; purge removes the
			// cancelled task from the timer's queue.
			if(task!=null){
				task.cancel();
				timer.cancel();
				timer.purge();
				timer = null;
			}
			
			downloader.clearCache();
			
		}catch(Exception e){}
	}
	
	
	/**
	 * Returns null and has no post-execute step. Its only effect is to schedule task to run right
	 * away and then every 1000 ms.
	 */
	public class AsyncUpdateTime extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... aurl) {
			try{
				
				timer.scheduleAtFixedRate(task, 0, 1000);

			} catch (Exception e) {
					e.printStackTrace();
			}
			return null;

		}

	}
	
	
}
