/*
 * Shows the details of a deal voucher that has already been redeemed, with a countdown for
 * redemptions made today. onCreateView requests the voucher details through Service, and
 * onCompleted fills the text fields and image. If the purchase date is today, onCompleted also
 * shows the redemption time and starts a once-per-second countdown. Each tick calls
 * getTimeDifference, which counts five minutes from the time stored in Common.hashMap under the
 * voucher code, or from the purchase time if none is stored. The timer, task and redeem_time
 * fields are shared by onCompleted, AsyncUpdateTime, the ticks and onDestroyView, which cancels
 * the timer.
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
import sg.normetec.data.VoucherDealsDataDetailResult;
import sg.normetec.imageloader.ImageDownloader;

/**
 * Listens for service results itself, so every request it sends reports back through onCompleted.
 */
public class WalletDealsDetailsRedeemedActivity extends Fragment implements ServiceListener
{
	private MainApplication _mainApp=null;
	private Service _serviceGetCouponDetails;

	private String authToken=null;
	private String user_id=null;
	private VoucherDealsDataDetailResult dealDetailResult;
	private ImageDownloader downloader;
	private SharedPreferences prefs=null;
	private ImageView productImage;
	/**
	 * An empty code makes onCreateView show an error and close the fragment instead of sending a
	 * request.
	 */
	private String voucher_code="";
	
	private LinearLayout footer_layout;
	private LinearLayout timer_layout;
	private TextView date;
	private TextView mins;
	private TextView secs;
	/**
	 * Created only when the purchase date is today; onDestroyView cancels it and sets it to null.
	 */
	private Timer timer;
	/**
	 * Non-null only once a countdown was set up, which onDestroyView uses to decide whether to
	 * cancel the timer.
	 */
	private TimerTask task;
	/**
	 * Redemption time as "H:m:s" text from Common.hashMap; empty means the countdown falls back to
	 * the purchase time.
	 */
	private String redeem_time="";
	private View rootView;
	
	public WalletDealsDetailsRedeemedActivity(String voucherCode)
	 {
	  voucher_code=voucherCode;
	 }
	
	/**
	 * onCreateView does not run again when a hidden fragment is shown, so the global fragment
	 * marker and header are restored here.
	 */
	@Override
	public void onHiddenChanged(boolean hidden)
	{
	 super.onHiddenChanged(hidden);
	 if (hidden) return;
	 SlidingMain.currentFragment=FragmentLocation.WalletDealsDetailsRedeem;
	 SlidingMain.main.text_header.setText("Wallet");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		SlidingMain.currentFragment=FragmentLocation.WalletDealsDetailsRedeem;
		SlidingMain.main.text_header.setText("Wallet");
		rootView = inflater.inflate(R.layout.wallet_coupon_details_redeemed_layout,container,false);
		prefs=this.getActivity().getSharedPreferences("normetec_prefs",Context.MODE_PRIVATE);
		// Both lookups default to an empty string when the preference was never saved, and the
		// request is still sent with those values.
		authToken=prefs.getString("normetec_auth_token","");
		user_id=prefs.getString("normetec_profile_user_id","");

		//----Normal View Layouts----------------
		footer_layout=(LinearLayout) rootView.findViewById(R.id.local_wallet_coupon_details_redeemed_layout_redeem_panel2);
		timer_layout=(LinearLayout) rootView.findViewById(R.id.wallet_coupons_redeemed_details_timer_layout);
		date=(TextView) rootView.findViewById(R.id.wallet_coupons_redeemed_detail_date);
		mins=(TextView) rootView.findViewById(R.id.wallet_coupons_redeemed_detail_mins);
	secs=(TextView) rootView.findViewById(R.id.wallet_coupons_redeemed_detail_sec);
		
		downloader=new ImageDownloader(this.getActivity());
		_mainApp=MainApplication.getInstance();
		// The request runs only for a non-empty code; otherwise the root view is still returned,
		// after finishFragment has been asked to close the screen.
		if(!voucher_code.equals(""))
		{
			 getDealsDetails(authToken,user_id,voucher_code);
		}
		else	
		{
			 _mainApp.showError(this.getActivity(),this.getActivity(),"Invalid coupon ID.",null);
			 SlidingMain.main.finishFragment();
		}
		return rootView;
	}

	//---Show coupon details.......................................
	private void showCouponDetails()
	{
		// Must run on the UI thread after dealDetailResult holds a successful result, because it
		// reads every field from treatsData.
		TextView tx=(TextView) rootView.findViewById(R.id.wallet_coupon_details_redeemed_layout_evoucher_id_text);
		tx.setText(dealDetailResult.treatsData.voucher_code);
		
		tx=(TextView) rootView.findViewById(R.id.wallet_coupon_details_redeemed_layout_title_text);
		tx.setText(dealDetailResult.treatsData.title);
		
		tx=(TextView) rootView.findViewById(R.id.wallet_coupon_details_redeemed_layout_provider_text);
		tx.setText(dealDetailResult.treatsData.merchant_name);
		
		tx=(TextView) rootView.findViewById(R.id.wallet_coupon_details_redeemed_layout_description_text);
		tx.setText(dealDetailResult.treatsData.description);
		
		tx=(TextView) rootView.findViewById(R.id.wallet_coupon_details_redeemed_layout_start_date_time_text);
		tx.setText(Common.externalFeedFormatDate(dealDetailResult.treatsData.redemption_peroid_start_date)+", "+Common.formatTime(dealDetailResult.treatsData.redemption_peroid_start_time));
		
		tx=(TextView) rootView.findViewById(R.id.wallet_coupon_details_redeemed_layout_end_date_time_text);
		tx.setText(Common.externalFeedFormatDate(dealDetailResult.treatsData.redemption_peroid_end_date)+", "+Common.formatTime(dealDetailResult.treatsData.redemption_peroid_end_time));
		
		tx=(TextView) rootView.findViewById(R.id.wallet_coupon_details_redeemed_layout_terms_conditions_text);
		tx.setText(dealDetailResult.treatsData.tnc);
		productImage=(ImageView) rootView.findViewById(R.id.wallet_coupon_details_redeemed_layout_product_image);
		String imgUrl=dealDetailResult.treatsData.images_full;
		// An empty URL shows the default album image; otherwise the download shows the loading
		// drawable until the image arrives.
		if(!imgUrl.equals(""))downloader.download(true,imgUrl,R.drawable.loading,productImage);
		else {productImage.setImageResource(R.drawable.album_default);}
	}
	
	@Override
	public void onCompleted(final Service service,final ServiceResponse result)
	{
		// Any exception while handling the result is printed and dropped, so the screen stays as
		// it was.
		try {
		if(result==null)
		{
		 Common.progressDialog.dismiss();
		 _mainApp.showError(this.getActivity(),this.getActivity(),"Failed to load data. Please make sure that the connection is OK, then try again.",null);
		}
		else{
		  // Only the detail action is handled; results for other actions are ignored.
		  if(result.getAction()==ServiceAction.ActionGetTnDVoucherDealsDetail)
		  {
			dealDetailResult=(VoucherDealsDataDetailResult) result.getData();
			Common.progressDialog.dismiss();
			
			if(dealDetailResult==null)
			{
			 _mainApp.showError(this.getActivity(),this.getActivity(),"Failed to load data. Please make sure that the connection is OK, then try again.",null);
			}
			else if (dealDetailResult._status)
			{
				getActivity().runOnUiThread(new Runnable()
				{
					
				 	public void run() 
				 	{
				 		 showCouponDetails();
					
						    // The countdown is set up only when the date from Common.getDate
						    // equals today as built by getDateDifference.
						    if(getDateDifference(Common.getDate(dealDetailResult.treatsData.purchased_on)))
						    {
							    try{
			    				  // A missing key returns null, and the length check below then
			    				  // throws, so the catch shows the purchase time instead.
			    				  redeem_time=Common.hashMap.get(dealDetailResult.treatsData.voucher_code);
			  					}
						    	catch(Exception e){redeem_time="";}
						    	
						    	String dateStr=Common.walletFooterDateConverter(dealDetailResult.treatsData.purchased_on);
						    	try{
							    	
							    	if(!(redeem_time.length()==0))
									{
										String separateVal[]=null;
										separateVal=redeem_time.split("\\:");
										// Splits on colons and zero-pads each part, so a stored
										// "9:5:7" is shown as "09:05:07".
										int hours=Integer.parseInt(separateVal[0]);
										int mins=Integer.parseInt(separateVal[1]);
										int secs=Integer.parseInt(separateVal[2]);
										String final_hours=null,final_mins,final_secs,final_time;
										
										if(hours<=9)
									    {
									    	final_hours="0"+hours;
									    }
									    else
									    {
									    	final_hours=""+hours;
									    }
									    if(mins<=9)
									    {
									    	final_mins="0"+mins;
									    }
									    else
									    {
									    	final_mins=""+mins;
									    }
									    	
									    if(secs<=9)
									    {
									    	final_secs="0"+secs;
									    }
									    else
									    {
									    	final_secs=""+secs;
									    }
									        
									    final_time=final_hours+":"+final_mins+":"+final_secs;
										date.setText(dateStr+" \n"+final_time);
									}
								    else	date.setText(dateStr+" \n"+Common.getTime(dealDetailResult.treatsData.purchased_on));					    
							    	
							    	}
							    	catch(Exception e){date.setText(dateStr+" \n"+Common.getTime(dealDetailResult.treatsData.purchased_on));}

							    
						        // Called on the UI thread, runOnUiThread runs this runnable at
						        // once, so task is assigned before AsyncUpdateTime schedules it.
						        timer=new Timer();
									getActivity().runOnUiThread(new Runnable() {
									
									public void run() {
										  task=new TimerTask() {
											
											public void run() {
												// Reads the purchase time on each tick, but
												// getTimeDifference uses redeem_time instead
												// whenever that is non-empty.
												String time=Common.getTime(dealDetailResult.treatsData.purchased_on);
												getTimeDifference(time);
												}
										  	};
									     }
								     });
								
								getActivity().runOnUiThread(new Runnable() {
								
								public void run() {
								   new AsyncUpdateTime().execute();
								   }
								});
						        
						    }
						    else
						    {
						    	// A purchase from another day has no countdown, so the timer is
						    	// hidden and the footer turned gray.
						    	timer_layout.setVisibility(View.GONE);
								   footer_layout.setBackgroundResource(R.drawable.graybg);
						    }
					   }
				 	});
				
					}
			else{
				// A false status shows the server's message and closes the screen.
				_mainApp.showError(this.getActivity(), this.getActivity(), dealDetailResult._message, "Error");
				SlidingMain.main.finishFragment();
			   }
			}
		}}catch(Exception e){e.printStackTrace();}
	}
	

	

	
	//---Request Get Coupon details.....--------------------
	
	private void getDealsDetails(String auth_token, String user_id, String voucher_code) 
	{
		// The dialog shown here is dismissed in onCompleted once the response arrives.
		Common.displayProgressDialog(this.getActivity(), true);
	    _serviceGetCouponDetails=new Service(this);
	    _serviceGetCouponDetails.getTnDVouchersDealsDetails(auth_token,user_id,voucher_code);
	}
	
	/**
	 * Compares the input with today's date built as year-MM-dd; Calendar months start at 0, hence
	 * the +1. Month 3, day 5 gives "-03-05". Returns true only on an exact string match; a null
	 * input throws, which is caught and gives false.
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean getDateDifference(String date)
	{
		boolean z=false;
		try{
	         Calendar c=Calendar.getInstance();
	         int year=c.get(Calendar.YEAR);
	         int month=c.get(Calendar.MONTH)+1;
	         int day=c.get(Calendar.DAY_OF_MONTH);
	         String mon=null;
	        
	        
	         String dayy=null;
	         if(month<=9)
	         {
	        	 mon="0"+month;
	         }
	         else
	         {
	        	 mon=""+month;
	         }
	        
	         if(day<=9)
	         {
	        	 dayy="0"+day;
	         }
	         else
	         {
	        	 dayy=""+day;
	         }
	        
	    
	         String dateToday=year+"-"+mon+"-"+dayy;
	         if(date.equals(dateToday))
	         {
	      	 z=true;
	         }
		}catch(Exception e){z=false;}
		return z;
	 }
	
    /**
     * Runs on the timer thread each second and posts its view updates back to the UI thread.
     */
    @SuppressLint("SimpleDateFormat")
	public void getTimeDifference(String time)
    {
     	Calendar calendar = Calendar.getInstance();
		try
		{
	
		DateFormat df = new SimpleDateFormat("HH:mm:ss");
		// Both times are parsed with the same pattern, so their difference depends only on hours,
		// minutes and seconds.
		Date date1 = df.parse(calendar.getTime().getHours() + ":" + calendar.getTime().getMinutes() + ":" + calendar.getTime().getSeconds());
        
	    String rtime=null;
			try {
				if(!(redeem_time.length()==0))
				{
					rtime=redeem_time;
				}
				else	rtime=time;
			}
			catch(Exception e)
			{
				rtime=time;
			}

		Date date2 = df.parse(rtime);
		// Remaining time of the five-minute redemption window
		long diff = (date2.getTime() - date1.getTime())+(5*60*1000);
		// Example: the start time is 10:00:00 and the current time is 10:02:30. That gives diff =
		// -150000 + 300000 = 150000 ms, which splits into 0 hours, 2 minutes and 30 seconds.
		long timeInSeconds = diff / 1000;
		final long hours, minutes, seconds;
		hours = timeInSeconds / 3600;
		timeInSeconds = timeInSeconds - (hours * 3600);
		minutes = timeInSeconds / 60;
		timeInSeconds = timeInSeconds - (minutes * 60);
		seconds = timeInSeconds;
		getActivity().runOnUiThread(new Runnable()
		{
			
			public void run() 
			{
				  // Division truncates toward zero, so a remainder of -30 s gives minutes 0 and
				  // seconds -30; this test catches that. Hours are not displayed.
				  if((seconds<0)||(minutes<0))
				    {
				    	timer_layout.setVisibility(View.GONE);
				    	footer_layout.setBackgroundResource(R.drawable.graybg);
				    }
				    else{
				    	timer_layout.setVisibility(View.VISIBLE);
				    	mins.setText(""+minutes);
				    	secs.setText(""+seconds);
				    }
				
				}
		     });
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
    }  
    
    /**
     * Only registers the task on the timer, at zero delay and a 1000 ms period, then returns null;
     * the timer runs the ticks on its own thread.
     */
    public class AsyncUpdateTime extends AsyncTask<String, String, JSONObject>
	{
		 @Override
	      protected JSONObject doInBackground(String... args) 
		 {
				try 
				{
				 // Throws if the timer was already cancelled, and the exception is only printed.
				 timer.scheduleAtFixedRate(task, 0, 1000);
			 } 
			 catch (Exception e) {
				e.printStackTrace();
			}
			   return null;
	   }//doinbackground
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		try{
		// Releases the image and stops an unfinished request; timer cleanup runs only if a
		// countdown task was created.
		if(productImage!=null)productImage.setImageBitmap(null);
		if(_serviceGetCouponDetails!=null)_serviceGetCouponDetails.stop();
		if(task!=null)
		{
		task.cancel();
		timer.cancel();
		timer.purge();
		timer=null;
		}
		// Any exception in this cleanup is swallowed, and it also skips the steps after it.
		downloader.clearCache();
		}catch(Exception e){}
	}
}
