/*
 * Shows one wallet coupon's details and lets the user redeem it. When the view is created, the
 * stored auth token and the trimmed coupon ID start a details request. onCompleted receives the
 * results of both the details and the redeem requests, dismisses the shared progress dialog, and
 * then either shows an error or updates the screen. A confirmed redeem that succeeds records the
 * voucher ID with the current time in a shared map and switches the main content to the
 * redeemed-coupon screen. Both requests are stopped and the image cache is cleared when the view
 * is destroyed.
 */
package sg.normetec.wallet;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import sg.normetec.data.WalletCouponDetail;
import sg.normetec.data.WalletCouponDetailsResult;
import sg.normetec.data.WalletRedeemResult;
import sg.normetec.imageloader.ImageDownloader;

public class WalletCouponDetailsActivity extends Fragment implements ServiceListener
{	
	/**
	 * Kept so onDestroyView can stop a request that is still running when the view goes away.
	 */
	private Service _serviceGetCouponDetails;
	private Service _serviceRequestRedeem;
	
	private WalletCouponDetail _couponDetail;
	
	private ImageDownloader downloader;
	private ImageView couponImage;
	
	private MainApplication _mainApp = null; 
	
	//Auth token
	private String authToken = null;
	
	/**
	 * Coupon ID from the constructor; it is trimmed in onCreateView and reused by the redeem
	 * request and the redeemed screen.
	 */
	private String _ecoupon_id = "";
	
	private View rootView;
	
	private SharedPreferences preferences = null;
	
	public WalletCouponDetailsActivity(String ecoupon_id)
	{
		_ecoupon_id = ecoupon_id; 
	}
	
	@Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) return;
        // When shown again, the header and current-fragment marker are reset.
        SlidingMain.currentFragment = FragmentLocation.WalletCouponDetails;
        SlidingMain.main.text_header.setText("Wallet");
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The header and current-fragment marker are set on creation as well as in
		// onHiddenChanged, so either path leaves them pointing at this screen.
		SlidingMain.currentFragment = FragmentLocation.WalletCouponDetails;
		SlidingMain.main.text_header.setText("Wallet");
		
        rootView = inflater.inflate(R.layout.wallet_coupon_details_layout, container, false);
                
        //Get auth token
        preferences = getActivity().getSharedPreferences("normetec_prefs", 0);
        
		// A missing token yields the empty string, which is still sent with the request.
		authToken = preferences.getString("normetec_auth_token", "");
				
		_mainApp = MainApplication.getInstance();
		
		//Image downloader
		downloader = new ImageDownloader(getActivity());
		
		_ecoupon_id = _ecoupon_id.trim();
		
		// An ID that is blank after trimming, such as "  ", never reaches the service; an error is
		// shown and the layout stays unfilled.
		if (!_ecoupon_id.equals(""))
			getCouponDetails(authToken, _ecoupon_id);
		else
			_mainApp.showError(getActivity(), getActivity(), "Invalid coupon ID.", null);
		
        return rootView;  
    } 
	
	/**
	 * Fills the layout from _couponDetail, so it runs only after a successful details response.
	 * The start and end fields each join a date and a time, both formatted by Common, as "date,
	 * time".
	 */
	private void showCouponDetails()
	{
		TextView tx = (TextView)rootView.findViewById(R.id.wallet_coupon_details_layout_title_text);
		tx.setText(_couponDetail.title);
		
		TextView tx1 = (TextView)rootView.findViewById(R.id.wallet_coupon_details_layout_provider_text);
		tx1.setText(_couponDetail.provider);
		
		TextView tx2 = (TextView)rootView.findViewById(R.id.wallet_coupon_details_layout_description_text);
		tx2.setText(_couponDetail.description);
		
		TextView tx3 = (TextView)rootView.findViewById(R.id.wallet_coupon_details_layout_start_date_time_text);
		tx3.setText(Common.externalFeedFormatDate(_couponDetail.validity_period_start_date) + ", " + Common.formatTime(_couponDetail.validity_period_start_time));
		
		TextView tx4 = (TextView)rootView.findViewById(R.id.wallet_coupon_details_layout_end_date_time_text);
		tx4.setText(Common.externalFeedFormatDate(_couponDetail.validity_period_end_date) + ", " + Common.formatTime(_couponDetail.validity_period_end_time));
		
		TextView tx5 = (TextView)rootView.findViewById(R.id.wallet_coupon_details_layout_terms_conditions_text);
		tx5.setText(_couponDetail.tnc);
		
		couponImage = (ImageView)rootView.findViewById(R.id.wallet_coupon_details_layout_product_image);
		String imgUrl = _couponDetail.img_full;
		// An empty image URL shows the default album picture; otherwise the downloader loads it
		// with the loading drawable as a placeholder.
		if (!imgUrl.equals("")) 
			downloader.download(true, imgUrl, R.drawable.loading, couponImage);
		else 
			couponImage.setImageResource(R.drawable.album_default);
	}
	
	@Override
	public void onCompleted(Service service, ServiceResponse result) 
	{	
		// A null result gives no action to branch on, so the dialog is closed and only the generic
		// connection error is shown.
		if (result == null)
		{
			Common.progressDialog.dismiss();
			_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
			return;
		}
		
		// Each action is checked in its own block, so a response for one action skips the other
		// block. The progress dialog is dismissed before any result check, so it closes on errors
		// too.
		if (result.getAction() == ServiceAction.ActionGetCouponDetails)
		{
			final WalletCouponDetailsResult couponDetailsResult = (WalletCouponDetailsResult)result.getData();
			
			Common.progressDialog.dismiss();
			
			if (couponDetailsResult == null)
			{
				_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
				return;
			}
			
			// A false status shows the server's own message under an "Error" title.
			if (!couponDetailsResult._status)
			{
				_mainApp.showError(getActivity(), getActivity(), couponDetailsResult._message, "Error");
				return;
			}
						
			// Only the widget updates are posted to the UI thread; the dismiss and error calls
			// above run on whatever thread delivered the callback.
			getActivity().runOnUiThread(new Runnable() 
			{
			    @Override
			    public void run() 
			    {
					_couponDetail = new WalletCouponDetail();
			    	_couponDetail = couponDetailsResult.data;
			    	
			    	showCouponDetails();
			    }
			});
		}
		
		if (result.getAction() == ServiceAction.ActionRequestRedeem)
		{
			final WalletRedeemResult redeemResult = (WalletRedeemResult)result.getData();
			
			Common.progressDialog.dismiss();
			
			if (redeemResult == null)
			{
				_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
				return;
			}
			
			if (redeemResult._status) 
			{			
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setMessage("The voucher has been redeemed.");
				
				alert.setNeutralButton("OK", new DialogInterface.OnClickListener(){
			         @Override
			         public void onClick(DialogInterface dialog, int which) 
			         {
			        	try
			        	{  	
				        	// A voucher already in the map keeps its first timestamp; a repeated
				        	// redeem does not overwrite it.
				        	if(Common.hashMap.containsKey(redeemResult.evoucher.evoucher_id))
				        	{
				        		System.out.println("walletcoupon hashmap constainskey true");
				        	}

				        	else
				        	{
				        	    Calendar now = Calendar.getInstance();
				        	    int h = now.getTime().getHours(); //24 hour format
				        	    int m = now.getTime().getMinutes();
				        	    int s = now.getTime().getSeconds();



				        	    // The fields are not zero-padded, so 9:05:03 is stored as "9:5:3".
				        	    String currentHour = h+":"+m+":"+s ;


				        	    Common.hashMap.put(redeemResult.evoucher.evoucher_id, currentHour);
				        	    
				        	}
			        	}
			        	catch(Exception e)
			        	{
			        		e.printStackTrace();
			        	}	        	
			        	
			        	// Marks on SwipeyWalletMainActivity that a redeem happened, before the
			        	// content is replaced.
			        	SwipeyWalletMainActivity.isFromRedeem = true;
						SlidingMain.main.switchContent(new WalletCouponDetailsRedeemedActivity(_ecoupon_id, redeemResult.evoucher.evoucher_id));
			         }
			    });
				
				AlertDialog dialog = alert.create();
				dialog.show();	
			}
			else
			{
				_mainApp.showError(getActivity(), getActivity(), redeemResult._message, "Error");
				return;
			}
		}
	}
	
	/**
	 * Only the redeem button's ID starts the confirmation; any other view is ignored.
	 */
	public void onClicked(View view) 
	{		
		if (view.getId() == R.id.wallet_coupon_details_layout_redeem_button)
			processRedeemCoupon();
	}
	
	private void processRedeemCoupon() 
	{ 
        TextView dlgtitle = new TextView(getActivity());
        dlgtitle.setText("Redeem Coupon");
        dlgtitle.setPadding(5, 5, 5, 5);
        dlgtitle.setGravity(Gravity.CENTER);
        dlgtitle.setTextSize(20);
        dlgtitle.setTypeface(null, Typeface.BOLD);
		        
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setMessage("Are you sure you want to redeem this coupon?")
	    	   .setCustomTitle(dlgtitle);        
		// CANCEL sits on the positive button and only closes the dialog; YES is on the negative
		// button and sends the redeem request.
		builder.setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {           
	        @Override
	        public void onClick(DialogInterface dialog, int id) { }
	    });
		
		builder.setNegativeButton("YES", new DialogInterface.OnClickListener() 
	    {   
			@Override
	        public void onClick(DialogInterface dialog, int id) 
	        {		        	
				requestRedeem(authToken, _ecoupon_id);
			}
	    });

		AlertDialog dialog = builder.create();
	    dialog.show();
	    // The message view exists only after show(), so it is centred after the dialog is
	    // displayed.
	    TextView tx = (TextView)dialog.findViewById(android.R.id.message);
	    tx.setGravity(Gravity.CENTER_HORIZONTAL);
	}
	
	private void getCouponDetails(String auth_token, String ecoupon_id)
	{
		// Shows the shared progress dialog that onCompleted dismisses when the response arrives.
		Common.displayProgressDialog(getActivity(), true);	
		
		// Each request gets a new Service with this fragment as its listener; the field keeps the
		// latest one for onDestroyView.
		_serviceGetCouponDetails = new Service(this);
		_serviceGetCouponDetails.getCouponDetails(auth_token, ecoupon_id);
	}
	
	private void requestRedeem(String auth_token, String ecoupon_id)
	{
		Common.displayProgressDialog(getActivity(), true);	
		
		_serviceRequestRedeem = new Service(this);
		_serviceRequestRedeem.requestRedeem(auth_token, ecoupon_id);
	}

	@Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Errors are swallowed because couponImage is still null if the details never loaded, and
        // the cleanup must not crash the teardown.
        try
        {
        	if (_serviceGetCouponDetails != null)
    			_serviceGetCouponDetails.stop();
        	
        	if (_serviceRequestRedeem != null)
    			_serviceRequestRedeem.stop();
        	
        	couponImage.setImageBitmap(null);
     		downloader.clearCache();
        }
        catch (Exception e) { }
	}

	
}
