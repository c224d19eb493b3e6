/*
 * Shows the details of a deal voucher and lets the user redeem it after typing DEAL into a
 * confirmation dialog. onCreateView requests the details with the saved auth token and user id.
 * onCompleted handles both that response and the redeem response, told apart by the response
 * action. A successful redemption records the current time in Common.hashMap under the voucher
 * code, unless an entry is already there, and then switches to WalletDealsDetailsRedeemedActivity.
 * Each request keeps its own Service field so onDestroyView can stop both.
 */
package sg.normetec.wallet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import sg.normetec.data.VoucherDealsDataDetailResult;
import sg.normetec.imageloader.ImageDownloader;

public class WalletDealsDetailsActivity extends Fragment implements ServiceListener {

	private MainApplication _mainApp = null;
	private View rootView;
	private ImageView productImage;
	private ImageDownloader downloader;
	private Service _serviceGetCouponDetails,_serviceRequestRedeem;
	private VoucherDealsDataDetailResult dealDetailResult;
	private String authToken = null;
	private SharedPreferences prefs = null;
	private String user_id;
	private String voucher_code = "";
	/**
	 * The voucher code identifies the deal in both the details request and the redeem request.
	 */
	public WalletDealsDetailsActivity( String voucher_code) {
		super();
		this.voucher_code = voucher_code;
	}
	/**
	 * Runs when the fragment is shown again after being hidden, registering it again as the
	 * current location and restoring the header text.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) return;
		SlidingMain.currentFragment = FragmentLocation.WalletDealsDetails;
		SlidingMain.main.text_header.setText("Wallet");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		SlidingMain.currentFragment = FragmentLocation.WalletDealsDetails;
		SlidingMain.main.text_header.setText("Wallet");

		rootView = inflater.inflate(R.layout.wallet_treat_details_layout,container, false);

		prefs = getActivity().getSharedPreferences("normetec_prefs",Context.MODE_PRIVATE);
		authToken = prefs.getString("normetec_auth_token", "");
		// Token and user id default to empty strings when not saved and are sent as is.
		user_id = prefs.getString("normetec_profile_user_id", "");

		downloader = new ImageDownloader(getActivity());
		_mainApp = MainApplication.getInstance();

		getDealsDetails(authToken, user_id, voucher_code);

		return rootView;

	}

	/**
	 * Needs dealDetailResult set by onCompleted before it runs; start and end of the redemption
	 * period each show a formatted date and time joined by a comma.
	 */
	private void showCouponDetails() {		
		TextView titleText = (TextView)rootView.findViewById(R.id.wallet_coupon_details_layout_title_text);
		titleText.setText(dealDetailResult.treatsData.title);

		TextView providerText = (TextView)rootView.findViewById(R.id.wallet_coupon_details_layout_provider_text);
		providerText.setText(dealDetailResult.treatsData.merchant_name);

		TextView descriptionText = (TextView)rootView.findViewById(R.id.wallet_coupon_details_layout_description_text);
		descriptionText.setText(dealDetailResult.treatsData.description);

		TextView startText = (TextView)rootView.findViewById(R.id.wallet_coupon_details_layout_start_date_time_text);
		startText.setText(Common.externalFeedFormatDate(dealDetailResult.treatsData.redemption_peroid_start_date) + ", " + Common.formatTime(dealDetailResult.treatsData.redemption_peroid_start_time));

		TextView endText = (TextView)rootView.findViewById(R.id.wallet_coupon_details_layout_end_date_time_text);
		endText.setText(Common.externalFeedFormatDate(dealDetailResult.treatsData.redemption_peroid_end_date) + ", " + Common.formatTime(dealDetailResult.treatsData.redemption_peroid_end_time));

		TextView tncText = (TextView)rootView.findViewById(R.id.wallet_coupon_details_layout_terms_conditions_text);
		tncText.setText(dealDetailResult.treatsData.tnc);

		// Product Picture
		productImage = (ImageView)rootView.findViewById(R.id.wallet_coupon_details_layout_product_image);
		String imgUrl = dealDetailResult.treatsData.images_full;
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

		if (result == null) {
			// A null response shows a connection error.
			_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
		} else if (result.getAction() == ServiceAction.ActionGetTnDVoucherDealsDetail) {

			dealDetailResult = (VoucherDealsDataDetailResult)result.getData();
			Common.progressDialog.dismiss();
			if(dealDetailResult == null){
				// Missing data sends the same details request again, opening a new progress
				// dialog; each further null response repeats this.
				getDealsDetails(authToken, user_id, voucher_code);
			}else{
				if (dealDetailResult._status) {

					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							showCouponDetails();
						}
					});
				} else {
					// A false status shows the server's message and leaves the screen open.
					_mainApp.showError(getActivity(), getActivity(), dealDetailResult._message, "Error");
				}
			}


		}else if (result.getAction() == ServiceAction.ActionDealsRedeem) {

			final TreatsRedeemData treatResult = (TreatsRedeemData)result.getData();
			Common.progressDialog.dismiss();

			if (treatResult == null) {

				_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);

			} else {

				if(treatResult._status)	{

					// The redeemed screen opens only after the user taps OK on this confirmation.
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

					alert.setMessage("The voucher has been redeemed.");
					alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							try {
								// An existing entry is kept, so a repeated redeem of the same code
								// keeps the first recorded time. The value is stored unpadded as
								// hours:minutes:seconds, e.g. 9:5:7, the form the coupon redeemed
								// screen pads back to 09:05:07.
								if(Common.hashMap.containsKey(treatResult.voucher_code) ){
									System.out.println("walletcoupon hashmap constainskey true");
								}else{
									Calendar calendar = Calendar.getInstance();

									int hours = calendar.getTime().getHours();
									int mins = calendar.getTime().getMinutes();
									int secs = calendar.getTime().getSeconds();

									String date = hours+":"+mins+":"+secs;

									Common.hashMap.put(treatResult.voucher_code, date);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}


							// Sets SwipeyWalletMainActivity.isFromRedeem, then replaces this
							// screen with the redeemed view for the same voucher code.
							SwipeyWalletMainActivity.isFromRedeem = true;
							SlidingMain.main.switchContent(new WalletDealsDetailsRedeemedActivity(treatResult.voucher_code));
						}
					});

					AlertDialog dialog = alert.create();
					dialog.show();

				}else{

					_mainApp.showError(getActivity(), getActivity(), treatResult._message, "Error");
				}

			}

		}
	}

	/**
	 * Acts only on the redeem button's view id and ignores any other view; the fragment registers
	 * no listener itself, so the caller passes the clicked view.
	 */
	public void onClicked(View v) {
		if (v.getId() == R.id.wallet_coupon_details_layout_redeem_button) {
			processRedeemCoupon();
		}
	}

	private void processRedeemCoupon() {
		// Builds a confirmation dialog with a centered bold title and a text field that starts in
		// capital letters.
		TextView dlgtitle = new TextView(getActivity());
		dlgtitle.setText("Redeem Deals");
		dlgtitle.setPadding(5, 5, 5, 5);
		dlgtitle.setGravity(Gravity.CENTER);    
		dlgtitle.setTextSize(20);
		dlgtitle.setTypeface(null, Typeface.BOLD);    

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("You are about to redeem the item, only proceed if you are at the cashier/ making payment.\n\nType DEAL to proceed:").setCustomTitle(dlgtitle);

		final EditText input = new EditText(getActivity());

		input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

		builder.setView(input);

		// Not Now only closes the dialog; the button roles are swapped so Proceed sits in the
		// negative slot.
		builder.setPositiveButton("Not Now", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		builder.setNegativeButton("Proceed", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// The input is trimmed and compared ignoring case, so " deal " also starts the
				// redeem request; anything else shows a toast and sends nothing.
				String inputtext = input.getText().toString().trim();
				if(inputtext.equalsIgnoreCase("DEAL") ){
					getDealRedeem(authToken, voucher_code);
				}else{
					Toast.makeText(getActivity(), "The typed text is not \"DEAL\".", Toast.LENGTH_SHORT).show();
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
		// The message view is looked up after show(), once the dialog's views exist, to center the
		// prompt text.
		TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
		messageView.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	 private void getDealsDetails(String auth_token,String user_id, String voucher_code) {
         // Opens a progress dialog that onCompleted dismisses when the details response arrives,
         // then sends the request with this fragment as listener.
         Common.displayProgressDialog(getActivity(), true);
         _serviceGetCouponDetails = new Service(this);
         _serviceGetCouponDetails.getTnDVouchersDealsDetails(auth_token, user_id, voucher_code);
 }

	private void getDealRedeem(String auth_token, String voucher_code) {
		// Same pattern for the redeem request, kept in a separate field so onDestroyView can stop
		// it on its own.
		Common.displayProgressDialog(getActivity(), true);
		_serviceRequestRedeem = new Service(this);
		_serviceRequestRedeem.getDealsRedeem(auth_token, voucher_code);
	}

	@Override
	public void onDestroyView() {

		// Stops whichever requests were started, then clears the image and the download cache; any
		// exception is ignored and skips the remaining steps.
		super.onDestroyView();
		try {
			if (_serviceGetCouponDetails != null) {
				_serviceGetCouponDetails.stop();
			}

			if (_serviceRequestRedeem != null) {
				_serviceRequestRedeem.stop();
			}

			productImage.setImageBitmap(null);
			downloader.clearCache();
		} catch (Exception e) {}
	}

}
