/*
 * Shows a treat voucher's details and lets the user redeem it. onCreateView requests the details,
 * and onCompleted branches on the result's action. A detail result fills the view, or re-sends the
 * request when its data is null. A successful redeem result records the redemption time in
 * Common.hashMap, sets SwipeyWalletMainActivity.isFromRedeem and switches to
 * WalletTreatsDetailsRedeemedActivity. Redeeming starts in onClicked, where processRedeemCoupon
 * asks for confirmation before getTreatRedeem sends the request; onDestroyView stops both
 * requests.
 */
package sg.normetec.wallet;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.TreatsRedeemData;
import sg.normetec.data.VoucherTreatsDataDetailResult;
import sg.normetec.imageloader.ImageDownloader;

public class WalletTreatsDetailsActivity extends Fragment implements ServiceListener
{
	private MainApplication _mainApp=null;
	/**
	 * One Service per request kind, so onDestroyView can stop each one separately.
	 */
	private Service _serviceGetCouponDetails,_serviceRequestRedeem;
	private String authToken=null;
	private VoucherTreatsDataDetailResult treatDetailResult;
	private ImageDownloader downloader;
	private SharedPreferences prefs=null;
	private ImageView productImage;
	private String voucher_code;
	private String user_id;
	private View rootView;
	
	
	
	/**
	 * The code is used both for the detail request and for the redeem request.
	 */
	public WalletTreatsDetailsActivity(String voucherCode)
	{
	  voucher_code=voucherCode;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
	 super.onHiddenChanged(hidden);
	 if (hidden) return;
	 SlidingMain.currentFragment=FragmentLocation.WalletTreatsDetails;
	 SlidingMain.main.text_header.setText("Wallet");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		SlidingMain.currentFragment=FragmentLocation.WalletTreatsDetails;
		SlidingMain.main.text_header.setText("Wallet");		
		rootView = inflater.inflate(R.layout.wallet_treat_details_layout,container,false);
		_mainApp=MainApplication.getInstance();
		prefs=this.getActivity().getSharedPreferences("normetec_prefs",Context.MODE_PRIVATE);
		authToken=prefs.getString("normetec_auth_token","");
		downloader=new ImageDownloader(this.getActivity());
		user_id=prefs.getString("normetec_profile_user_id","");
		// Unlike the deals screen, the code is not checked for emptiness before the request.
		getTreatsDetails(authToken,user_id,voucher_code);		
		return rootView;
	}

	//---Show coupon details.......................................
	private void showCouponDetails()
	{
		TextView tx=(TextView) rootView.findViewById(R.id.wallet_coupon_details_layout_title_text);
		tx.setText(treatDetailResult.treatsData.title);
		
		tx=(TextView) rootView.findViewById(R.id.wallet_coupon_details_layout_provider_text);
		tx.setText(treatDetailResult.treatsData.merchant_name);
		
		tx=(TextView) rootView.findViewById(R.id.wallet_coupon_details_layout_description_text);
		tx.setText(treatDetailResult.treatsData.description);
		
		tx=(TextView) rootView.findViewById(R.id.wallet_coupon_details_layout_start_date_time_text);
		tx.setText(Common.externalFeedFormatDate(treatDetailResult.treatsData.redemption_peroid_start_date)+", "+Common.formatTime(treatDetailResult.treatsData.redemption_peroid_start_time));
		
		tx=(TextView) rootView.findViewById(R.id.wallet_coupon_details_layout_end_date_time_text);
		tx.setText(Common.externalFeedFormatDate(treatDetailResult.treatsData.redemption_peroid_end_date)+", "+Common.formatTime(treatDetailResult.treatsData.redemption_peroid_end_time));
		
		tx=(TextView) rootView.findViewById(R.id.wallet_coupon_details_layout_terms_conditions_text);
		tx.setText(treatDetailResult.treatsData.tnc);
		productImage=(ImageView) rootView.findViewById(R.id.wallet_coupon_details_layout_product_image);
		String imgUrl=treatDetailResult.treatsData.images_full;
		if(!imgUrl.equals(""))downloader.download(true,imgUrl,R.drawable.loading,productImage);
		else {productImage.setImageResource(R.drawable.album_default);}
	}
	
	@Override
	public void onCompleted(final Service service,final ServiceResponse result)
	{
		if(result==null)
		{
		 Common.progressDialog.dismiss();
		 _mainApp.showError(this.getActivity(),this.getActivity(),"Failed to load data. Please make sure that the connection is OK, then try again.",null);
		}
		else{
		if(result.getAction()==ServiceAction.ActionGetTnDVoucherTreatsDetail)
		{
			treatDetailResult=(VoucherTreatsDataDetailResult) result.getData();
			Common.progressDialog.dismiss();
			if(treatDetailResult==null)
			{
			// Null data sends the same detail request again, and this code sets no retry limit.
			getTreatsDetails(authToken,user_id,voucher_code);
		    }
			else if (treatDetailResult._status)
			{
				getActivity().runOnUiThread(new Runnable() {
					
				 	public void run() {
				 		 showCouponDetails();
					}
				 	});
			}
			else
			{
				_mainApp.showError(this.getActivity(), this.getActivity(), treatDetailResult._message, "Error");
			}
		}
		else if(result.getAction()==ServiceAction.ActionTreatsRedeem)
		{
			// Handles the response to the request sent by getTreatRedeem.
			final TreatsRedeemData treatResult=(TreatsRedeemData) result.getData();
			Common.progressDialog.dismiss();
			if(treatResult==null)
			{
			   _mainApp.showError(this.getActivity(),this.getActivity(),"Failed to load data. Please make sure that the connection is OK, then try again.",null);
			}
			else if(treatResult._status)
			{
				AlertDialog.Builder alert=new AlertDialog.Builder(getActivity());
				alert.setMessage("The voucher has been redeemed.");
				alert.setNeutralButton("OK",new OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
				   try{
				    // An existing entry is kept, so a voucher keeps the time of its first recorded
				    // redemption.
				    if(Common.hashMap.containsKey(treatResult.voucher_code))
				    {
				    	System.out.println("walletcoupon hashmap constainskey true");
				    } 	 
				    else
				    {
				     	Calendar calendar = Calendar.getInstance();
						String date=null;
						int hours=calendar.getTime().getHours();
						int mins=calendar.getTime().getMinutes();
						int secs=calendar.getTime().getSeconds();
					  
				    	// Stored without padding, so 9:05:07 becomes "9:5:7"; the deals redeemed
				    	// screen splits such text on colons and pads it.
				    	date=hours+":"+mins+":"+secs;
				    	
						Common.hashMap.put(treatResult.voucher_code, date);
					}
				   }catch(Exception e){e.printStackTrace();}	
				   
				   SwipeyWalletMainActivity.isFromRedeem=true;
				   // Runs only after the user taps OK, so the redemption time is recorded before
				   // the redeemed screen opens.
				   SlidingMain.main.switchContent(new WalletTreatsDetailsRedeemedActivity(treatResult.voucher_code));
				}
			  });
			AlertDialog dialog=alert.create();
			dialog.show();
			}
			else
			{
			_mainApp.showError(this.getActivity(), this.getActivity(), treatResult._message, "Error");
			}
		}
	 }
	}

	//---onClick event handler------------------------
	public void onClicked(View v)
	{
		// Only the redeem button starts anything; other views are ignored.
		if(v.getId()==R.id.wallet_coupon_details_layout_redeem_button)
		{
		 processRedeemCoupon();
		}
	}

	//---Process redeem coupon.--------------------------------
	private void processRedeemCoupon() 
	{
		//------------setStyled Title-------------------
		TextView dlgtitle=new TextView(getActivity());
		dlgtitle.setText("Redeem Treats");
		dlgtitle.setPadding(5,5,5,5);
		dlgtitle.setGravity(android.view.Gravity.CENTER);
		dlgtitle.setTextSize(20);
		dlgtitle.setTypeface(null, Typeface.BOLD);
		
		Builder builder=new AlertDialog.Builder(getActivity());
		builder.setMessage("Are you sure you want to redeem this item?").setCustomTitle(dlgtitle);
		// The positive button is labelled CANCEL and does nothing; the negative one, labelled YES,
		// sends the redeem request.
		builder.setPositiveButton("CANCEL", new OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				//User clicked CANCEL button
			}
		 });
		
		builder.setNegativeButton("YES", new OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id) 
			{
			  //User clicked YES button
				getTreatRedeem(authToken,voucher_code);
			}
		 });
		
		AlertDialog dialog=builder.create();
		dialog.show();
		// Looked up after show(), because the dialog builds its views only when it is shown.
		TextView tx=(TextView) dialog.findViewById(android.R.id.message);
		tx.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	//---Request Get Coupon details..................
	private void getTreatsDetails(String auth_token, String user_id, String voucher_code) 
	{
		Common.displayProgressDialog(this.getActivity(), true);
	    _serviceGetCouponDetails=new Service(this);
	    _serviceGetCouponDetails.getTnDVouchersTreatsDetails(auth_token,user_id,voucher_code);
	}
	
	//---Request Get Coupon redeem.--------------------
	private void getTreatRedeem(String auth_token,String voucher_code) 
	{
		// No progress dialog is shown here, although the redeem branch of onCompleted dismisses
		// Common.progressDialog.
		_serviceRequestRedeem=new Service(this);
		_serviceRequestRedeem.getTreatsRedeem(auth_token, voucher_code);
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		try{
		if(_serviceGetCouponDetails!=null)_serviceGetCouponDetails.stop();
		if(_serviceRequestRedeem!=null)_serviceRequestRedeem.stop();
		// productImage is null if the details were never shown; the exception is then swallowed
		// and the cache is not cleared.
		productImage.setImageBitmap(null);
		downloader.clearCache();
		}catch(Exception e){}
	}
}
