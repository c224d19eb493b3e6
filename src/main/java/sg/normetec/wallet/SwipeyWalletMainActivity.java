/*
 * Shows the signed-in user's wallet as two swipeable pages, New and Redeemed, filled from three
 * server requests: e-coupons, deal vouchers and treat vouchers. onCreateView reads the auth token,
 * builds both page views and starts the coupon and deal requests. The treat request starts only
 * after deals succeed. Every reply comes back through onCompleted, which stores the list it got
 * and calls updateUnredeemedList. That method rebuilds both pages from whatever lists are loaded
 * so far, so it can run more than once. Unredeemed deals and treats are sorted newest first by
 * purchase or acquisition time and placed after the e-coupons.
 */
package sg.normetec.wallet;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.VoucherDealsData;
import sg.normetec.data.VoucherDealsDataResult;
import sg.normetec.data.VoucherTreatsData;
import sg.normetec.data.VoucherTreatsDataResult;
import sg.normetec.data.VouchersAllData;
import sg.normetec.data.WalletCoupon;
import sg.normetec.data.WalletCouponsResult;
import sg.normetec.imageloader.ImageDownloader;

/*
 * e-coupon(non-deals & treats), deals, and treats are the three kinds of coupon to be show in this module. 
 * They are divided into two Tabs(New and Redeemed)
 * Native Voucher feed, will contain code to handle e-coupon(non-deals and treats).
 *  
 */
@SuppressLint("SimpleDateFormat")
public class SwipeyWalletMainActivity extends Fragment implements ServiceListener 
{

	ViewPager pager;
	FragmentPagerAdapter adapter;
	/**
	 * Tab titles. getCount returns this array's length, so the pager has exactly two pages, and
	 * index 0 is the New page.
	 */
	private static final String[] CONTENT = new String[] { "New", "Redeemed", };

	//For android Activity
	private View rootView;
	/**
	 * Assigned in onCreateView and used only to show error dialogs for failed or rejected
	 * requests.
	 */
	private MainApplication _mainApp;


	/**
	 * Static, so it is shared by every instance. The next show of this fragment reloads the coupons
	 * and resets it.
	 */
	public static boolean isFromRedeem = false;

	/**
	 * Data
	 */
	private SharedPreferences prefs = null;
	/**
	 * Read once from prefs in onCreateView, defaulting to an empty string when missing. All three
	 * requests and the reload in onHiddenChanged send this stored value.
	 */
	private String authToken = null;
	private String user_id = null;

	/**
	 * UI Layout
	 */
	private LinearLayout _ListView_Redeemed_Coupons = null;
	/**
	 * Plain LinearLayouts with rows added directly, not adapter-backed lists. Each rebuild empties
	 * them with removeAllViews before adding rows again.
	 */
	private LinearLayout _ListView_New_Coupons = null;

	/**
	 * One loader per page. getCoupons makes both visible; updateUnredeemedList and a failed treats
	 * reply hide them.
	 */
	private RelativeLayout progressDialogLayoutV0;
	private RelativeLayout progressDialogLayoutV1;

	//Data List
	private ArrayList<WalletCoupon> _Coupons_Full_List = null;
	/**
	 * Recreated on each rebuild from _Coupons_Full_List, split by whether evoucher_status is
	 * exactly "Redeemed".
	 */
	private ArrayList<WalletCoupon> _Coupons_New_List = null;
	private ArrayList<WalletCoupon> _Coupons_Redeemed_List = null;

	/**
	 * Each is replaced by its own successful reply and stays null until then. updateUnredeemedList
	 * skips any list that is still null.
	 */
	private ArrayList<VoucherDealsData> _deals_voucher = null;
	private ArrayList<VoucherTreatsData> _treats_voucher = null;
	/**
	 * Built only when the treats reply arrives. It holds whatever coupon and deal lists are stored
	 * at that moment.
	 */
	public VouchersAllData _allVoucher;

	//Image Loader
	private ImageDownloader downloader;

	//Service
	Service _serviceGetCoupons;
	/**
	 * Kept so onDestroyView can stop them. Each request creates a new Service, so a field holds
	 * only the most recent one of its kind.
	 */
	Service _serviceGetVoucherDeals;
	Service _serviceGetVoucherTreats;

	/**
	 * Maps a parsed purchase or acquisition time to an unredeemed deal or treat row, which lets
	 * those rows be ordered by time. Two rows with the same parsed time share one key, so the
	 * later put replaces the earlier row. A row whose time fails to parse is stored under a null
	 * key.
	 */
	private HashMap<Date, View>  hashView;

	/**
	 * When shown again, the header is set.
	 */
	public void onHiddenChanged(boolean hidden)
	{

		// Runs when a fragment transaction hides or shows this fragment. Hiding does nothing
		// beyond the superclass call.
		super.onHiddenChanged(hidden);
		if (hidden) return;

		// Shared static state on the host, set again on every show so the host knows the wallet is
		// in front.
		SlidingMain.currentFragment = FragmentLocation.Wallet;
		SlidingMain.main.text_header.setText("Wallet");

		if(MainApplication.isLoggedIn)
		{
			// The search button stays hidden while logged in. onDestroyView makes it visible
			// again.
			SlidingMain.main.findViewById(R.id.new_header_main_search_btn).setVisibility(View.GONE);
		}

		//Reload the coupons after coming back from a redeem
		if(isFromRedeem)
		{
			isFromRedeem = false;
			// Only the coupon request is repeated. The stored deal and treat lists are kept, and
			// the rebuild that follows still draws all three.
			getCoupons(this.authToken);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) 
	{
		// Sends an analytics screen view every time the view is created, not only the first time.
		trackFragment();

		SlidingMain.currentFragment = FragmentLocation.Wallet;
		SlidingMain.main.text_header.setText("Wallet");

		getActivity().setTheme(R.style.StyledIndicators);

		rootView = inflater.inflate(R.layout.swipey_wallet_main, container, false);

		// Mode 0 is MODE_PRIVATE. Missing keys give empty strings, which are then sent to the
		// server as they are.
		this.prefs = getActivity().getSharedPreferences("normetec_prefs", 0);
		this.authToken = prefs.getString("normetec_auth_token","");
		this.user_id = prefs.getString("normetec_profile_user_id","");

		/**
		 * Setup Tabs
		 */
		downloader = new ImageDownloader(getActivity());

		SwipeyCourseDetailPageAdapter adapter = new SwipeyCourseDetailPageAdapter();
		pager = (ViewPager)rootView.findViewById(R.id.wallet_viewpager);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator)rootView.findViewById(R.id.wallet_indicator);
		indicator.setViewPager(pager);

		// Keeps the sliding menu and the tab indicator in step with the page the user swipes to.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			public void onPageSelected(int position) 
			{
				switch(position)
				{
				case 0:
					// On the first page the menu can be dragged open from anywhere on screen. On
					// the other page only the edge opens it, so horizontal swipes move the pager
					// back instead of opening the menu.
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					indicator.setCurrentItem(0);
					break;

				default:
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					indicator.setCurrentItem(1);
					break;
				}
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {             }
			public void onPageScrollStateChanged(int arg0) {             }
		});

		_mainApp = MainApplication.getInstance();

		// Both page views are inflated once, with no parent, and kept in fields. The adapter
		// attaches these same objects, so their rows survive when the pager detaches a page.
		newCouponsView = getActivity().getLayoutInflater().inflate(R.layout.swipey_wallet_new, null);
		progressDialogLayoutV0 = (RelativeLayout) newCouponsView.findViewById(R.id.s_new_wallet_progress_dialog_layout);
		_ListView_New_Coupons  = (LinearLayout) newCouponsView.findViewById(R.id.s_wallet_coupons_layout_new_listview);

		redeemedCouponsView = getActivity().getLayoutInflater().inflate(R.layout.swipey_wallet_redeemed, null);
		progressDialogLayoutV1 = (RelativeLayout) redeemedCouponsView.findViewById(R.id.s_redeemed_wallet_progress_dialog_layout);
		_ListView_Redeemed_Coupons  = (LinearLayout) redeemedCouponsView.findViewById(R.id.s_wallet_coupons_layout_redeemed_listview);


		/**
		 * Fragment Main Data: request the e-coupons
		 */		
		getCoupons(this.authToken);  // get ecoupon from server
		// Coupons and deals are requested at the same time. Treats wait for a successful deals
		// reply, so a failed deals request also leaves treats unloaded.
		getDealsVoucher(); // deal vouchers, then treat vouchers


		/*
		 * Create and initialize a HashMap data structure for the list to be stored(treats & deals)
		 * It will be ordered by date later on
		 */
		hashView = new HashMap<Date, View>();

		return rootView;
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		// Starts and stops the analytics activity session together with this fragment's start and
		// stop.
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}



	TabPageIndicator indicator;
	View newCouponsView;
	View redeemedCouponsView;

	public void trackFragment()
	{
		// The screen name set here stays on the tracker, so hits sent later carry it too.
		Tracker easyTracker =EasyTracker.getInstance(getActivity());
		// screen name
		easyTracker.set("&cd", "Wallet");
		easyTracker.send(MapBuilder.createAppView().build());		
	}

	@Override
	public void onCompleted(Service service, final ServiceResponse result)
	{
		// A null response is treated as a connection failure. Nothing is retried, and the loaders
		// keep showing.
		if(result == null)
		{
			_mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
		}
		else
		{
			// Any exception raised while handling a reply is caught and ignored. The pages then
			// keep whatever they showed before.
			try
			{

				// Coupoms
				if(result.getAction() == ServiceAction.ActionGetCoupons)
				{
					// The cast depends on the action matching the result type the service returns
					// for it.
					final WalletCouponsResult couponsResult = (WalletCouponsResult) result.getData();
					if(couponsResult == null)
					{
						// Null data repeats the same request. There is no retry count, so this
						// goes on for as long as the server keeps answering with null data.
						getCoupons(this.authToken);
					}
					else if(couponsResult._status == true)
					{

						// View changes are posted to the UI thread, because onCompleted gives no
						// promise about which thread it runs on.
						getActivity().runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								//retrieve ecoupon
								_Coupons_Full_List = new ArrayList<WalletCoupon>();
								// The list from the server replaces the new list just created. It
								// may be null, and the rebuild then skips coupons.
								_Coupons_Full_List = couponsResult._list;

								//update view
								updateUnredeemedList();

								if(_Coupons_Full_List == null)
								{

								}
							}
						});											
					}
					else
					{
						// A false status shows the server's own message.
						_mainApp.showError(getActivity(), getActivity(), couponsResult._message, "Op!");
					}
				}

				// Deals
				else if(result.getAction() == ServiceAction.ActionGetTnDVoucherDeals)
				{
					final VoucherDealsDataResult couponsResult = (VoucherDealsDataResult) result.getData();
					if(couponsResult == null)
					{
						// Null data repeats the deals request, in the same way as for coupons.
						getDealsVoucher();
					}
					else if(couponsResult._status == true)
					{

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_deals_voucher = new ArrayList<VoucherDealsData>();
								_deals_voucher.clear();
								_deals_voucher = couponsResult._list;

								// Requested from inside the UI-thread runnable, after
								// _deals_voucher has been set. No rebuild happens here, so deals
								// first appear together with treats.
								getTreatsVoucher(); // Voucher treats
							}
						});						

					}
					else
					{
						_mainApp.showError(getActivity(), getActivity(), couponsResult._message, "Error");
					}
				}
				// Treats
				else if(result.getAction() == ServiceAction.ActionGetTnDVoucherTreats)
				{
					final VoucherTreatsDataResult couponsResult = (VoucherTreatsDataResult) result.getData();
					if(couponsResult == null)
					{
						getTreatsVoucher();
					}
					else if(couponsResult._status == true)
					{
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {

								_treats_voucher = new ArrayList<VoucherTreatsData>();
								_treats_voucher.clear();
								_treats_voucher = couponsResult._list;

								// Combines the three lists as they stand. A later coupon reload
								// does not update this object.
								_allVoucher = new VouchersAllData(_Coupons_Full_List, _deals_voucher, _treats_voucher);

								// This is the second rebuild of a full load; the first ran after
								// the coupons reply. Because each rebuild starts from scratch, the
								// order of the two replies does not change the final pages.
								updateUnredeemedList();
							}
						});
					}
					else
					{
						// Only a rejected treats reply hides the loaders here. A rejected deals or
						// coupons reply leaves them showing until some later rebuild.
						progressDialogLayoutV0.setVisibility(View.GONE);
						progressDialogLayoutV1.setVisibility(View.GONE);

						_mainApp.showError(getActivity(), getActivity(), couponsResult._message, "Error");
					}
				}

			}
			catch(Exception e){}
		}
	}



	/**
	 * Rebuilds both pages from the stored lists. It first hides the loaders, then empties both
	 * layouts and hashView, and then adds rows again, so repeated calls never duplicate rows.
	 * E-coupon rows go straight into their page in server order. Redeemed deals and treats go
	 * straight into the Redeemed page. Unredeemed deals and treats are collected in hashView and
	 * appended to the New page after the e-coupons, newest first.
	 */
	private void updateUnredeemedList()
	{  
		//Remove loader
		progressDialogLayoutV0.setVisibility(View.GONE);
		progressDialogLayoutV1.setVisibility(View.GONE);


		// When nothing has loaded yet it returns after hiding the loaders, so rows from any
		// earlier rebuild stay on screen.
		if (_Coupons_Full_List == null && _deals_voucher == null &&_treats_voucher == null) return;

		_Coupons_New_List = new ArrayList<WalletCoupon>();  
		_Coupons_Redeemed_List = new ArrayList<WalletCoupon>();

		hashView.clear(); // drop the voucher rows of the previous load



		// Needed because this method runs several times per load; without it each run would add
		// another copy of every row.
		_ListView_New_Coupons.removeAllViews();
		_ListView_Redeemed_Coupons.removeAllViews();

		if(_Coupons_Full_List != null)
		{
			for(int i=0; i< _Coupons_Full_List.size(); i++)
			{
				// The comparison is exact and case-sensitive, so a status such as "redeemed"
				// counts as new.
				if(!_Coupons_Full_List.get(i).evoucher_status.equals("Redeemed"))
				{
					_Coupons_New_List.add(_Coupons_Full_List.get(i));
					addCouponItem(_Coupons_Full_List.get(i));
				}
				else
				{
					_Coupons_Redeemed_List.add(_Coupons_Full_List.get(i));				
					addRedeemItem(_Coupons_Full_List.get(i));
				}
			}
		}


		// Deal and treat rows are split by their own status field. The unredeemed ones are held
		// back in hashView instead of being added here.
		if(_deals_voucher != null)
		{
			for(int i = 0; i < _deals_voucher.size(); i++){

				if(!_deals_voucher.get(i).status.equals("Redeemed")){
					addVoucherDealItem(_deals_voucher.get(i)); // add to hashView
				}else{
					addVoucherDealsRedeemItem(_deals_voucher.get(i));
				}
			}
		}

		if(_treats_voucher != null)
		{
			for(int i = 0; i < _treats_voucher.size(); i++){
				if(!_treats_voucher.get(i).status.equals("Redeemed")){
					addVoucherTreatItem(_treats_voucher.get(i)); // add to hashView
				}else{
					addVoucherTreatRedeemItem(_treats_voucher.get(i));
				}
			}
		}

		/**
		 * This will order the list of voucher items with date
		 * Most recent first
		 */
		List<Date> sortedKeys=new ArrayList<Date>(hashView.size());
		sortedKeys.addAll(hashView.keySet());
		// Sorting by reverse order puts the latest time first. For example, a deal bought at 10:00
		// and a treat acquired at 09:00 on the same day appear with the deal above the treat, and
		// both come below all e-coupon rows.
		Collections.sort(sortedKeys, Collections.reverseOrder());

		// The map's size equals the number of keys, and each key maps to one row. So each
		// surviving voucher row is added exactly once.
		for(int x = 0; x < hashView.size(); x++){
			_ListView_New_Coupons.addView(hashView.get(sortedKeys.get(x)));
		}


	}



	/*
	 * View holder for a wallet list row
	 */
	private class WalletCouponHolder
	{
		public ImageView _image;
		public TextView _title;
		public TextView _provider;	
		public TextView _expiration;		
	}

	/**
	 * Builds one e-coupon row and adds it to the New page straight away. The WalletCouponHolder is
	 * local to this call and is not kept with the view.
	 */
	private void addCouponItem(final WalletCoupon data)
	{
		WalletCouponHolder holder = new WalletCouponHolder(); 


		View view = getActivity().getLayoutInflater().inflate(R.layout.wallet_coupons_row_layout, null);

		holder._image = (ImageView) view.findViewById(R.id.wallet_coupons_row_layout_product_image);
		holder._title = (TextView) view.findViewById(R.id.wallet_coupons_row_layout_title_text);
		holder._provider = (TextView) view.findViewById(R.id.wallet_coupons_row_layout_provider_text);
		holder._expiration = (TextView) view.findViewById(R.id.wallet_coupons_row_layout_expiration_text);	
		holder._title.setText(data.title);				
		holder._provider.setText(data.provider);
		try
		{
			// The start and end dates are shown as "start - end". If either date fails to format,
			// the expiry text is left blank instead of showing only half.
			String start_date = Common.externalFeedFormatDate(data.validity_period_start_date);
			String end_date = Common.externalFeedFormatDate(data.validity_period_end_date);
			holder._expiration.setText(start_date + " - " + end_date);
		}
		catch(Exception f)
		{
			holder._expiration.setText("");
		}

		String image_uri = data.img_thumb;			
		// A thumbnail equal to the text "null" gets the default drawable. Any other value is
		// handed to the downloader, which loads it into the image view.
		if (! image_uri.equals("null"))	
		{
			this.downloader.download(image_uri, holder._image);
		}
		else
		{
			holder._image.setImageResource(R.drawable.album_default);
		}

		view.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Opens the details screen matching the coupon's status at the time of the click.
				if(!data.evoucher_status.equals("Redeemed"))
				{
					WalletCouponDetailsActivity temp = new WalletCouponDetailsActivity(data.ecoupon_id);
					SlidingMain.main.switchContentDetails(temp);
				}
				else
				{
					WalletCouponDetailsRedeemedActivity temp = new WalletCouponDetailsRedeemedActivity(data.ecoupon_id, data.evoucher_id);
					SlidingMain.main.switchContentDetails(temp);
				}

			}
		});

		_ListView_New_Coupons.addView(view);
	}


	/**
	 * Builds a row for the Redeemed page. It is greyed out when the status is "Redeemed" and black
	 * otherwise, and a click always opens the redeemed details screen.
	 */
	private void addRedeemItem(final WalletCoupon data)
	{
		WalletCouponHolder holder = new WalletCouponHolder(); 

		View view = getActivity().getLayoutInflater().inflate(R.layout.wallet_coupons_row_layout, null);
		holder._image = (ImageView) view.findViewById(R.id.wallet_coupons_row_layout_product_image);
		holder._title = (TextView) view.findViewById(R.id.wallet_coupons_row_layout_title_text);
		holder._provider = (TextView) view.findViewById(R.id.wallet_coupons_row_layout_provider_text);
		holder._expiration = (TextView) view.findViewById(R.id.wallet_coupons_row_layout_expiration_text);	
		// Both colours are resolved before the branch. The greyed expiry text resolves the same
		// gray colour a second time.
		int gray = getResources().getColor(R.color.gray);
		int black = getResources().getColor(R.color.black);
		if(data.evoucher_status.equals("Redeemed"))
		{

			holder._title.setTextColor(gray);
			holder._provider.setTextColor(gray);
			holder._expiration.setTextColor(getResources().getColor(R.color.gray));

		}
		else
		{

			holder._title.setTextColor(black);
			holder._provider.setTextColor(black);
			holder._expiration.setTextColor(black);

		}	
		holder._title.setText(data.title);				
		holder._provider.setText(data.provider);
		try
		{
			String start_date = Common.externalFeedFormatDate(data.validity_period_start_date);
			String end_date = Common.externalFeedFormatDate(data.validity_period_end_date);
			holder._expiration.setText(start_date + " - " + end_date);
		}
		catch(Exception f)
		{
			holder._expiration.setText("");
		}

		String image_uri = data.img_thumb;			
		if (! image_uri.equals("null"))	
		{
			this.downloader.download(image_uri, holder._image);
		}
		else
		{
			holder._image.setImageResource(R.drawable.album_default);
		}

		view.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{

				WalletCouponDetailsRedeemedActivity temp = new WalletCouponDetailsRedeemedActivity(data.ecoupon_id, data.evoucher_id);
				SlidingMain.main.switchContentDetails(temp);


			}
		});

		_ListView_Redeemed_Coupons.addView(view);
	}

	/**
	 * Builds an unredeemed deal row but does not add it to a layout. It only goes into hashView,
	 * keyed by its parsed purchase time, and updateUnredeemedList places it later.
	 */
	private void addVoucherDealItem(final VoucherDealsData data){
		WalletCouponHolder holder = new WalletCouponHolder(); 

		View view = getActivity().getLayoutInflater().inflate(R.layout.wallet_coupons_row_layout, null);
		holder._image = (ImageView) view.findViewById(R.id.wallet_coupons_row_layout_product_image);
		holder._title = (TextView) view.findViewById(R.id.wallet_coupons_row_layout_title_text);
		holder._provider = (TextView) view.findViewById(R.id.wallet_coupons_row_layout_provider_text);
		holder._expiration = (TextView) view.findViewById(R.id.wallet_coupons_row_layout_expiration_text);	

		holder._title.setText(data.title);				
		holder._provider.setText(data.merchant_name);
		try
		{
			String start_date  = Common.externalFeedFormatDate(data.redemption_peroid_start_date);
			String end_date =  Common.externalFeedFormatDate(data.redemption_peroid_end_date);
			holder._expiration.setText(start_date + " - " + end_date);
		}
		catch(Exception f)
		{
			holder._expiration.setText("");
		}

		String image_uri = data.images_thumb;			
		if (! image_uri.equals("null"))	
		{
			this.downloader.download(image_uri, holder._image);
		}
		else
		{
			holder._image.setImageResource(R.drawable.album_default);
		}

		view.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// A cancelled deal does not open details. It shows the voucher's own notice when
				// that is non-empty, and a fixed support message otherwise.
				if (data.status.equalsIgnoreCase("Cancelled")) 
				{
					if(data.notice.length() != 0)
					{
						_mainApp.showError(getActivity(), getActivity(), data.notice, null);
					}
					else
					{
						_mainApp.showError(getActivity(), getActivity(), "This voucher has been cancelled. Please contact our support via email at support@vouchers.example.", null);
					}
				}
				else
				{
					WalletDealsDetailsActivity temp = new WalletDealsDetailsActivity(data.voucher_code);
					SlidingMain.main.switchContentDetails(temp);
				}
			}
		});
		// A new formatter is made on each call. The purchase time must match this pattern with
		// English month and day names; any other text leaves the key null.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
		String dateTime = data.purchased_on;
		Date purchase_on = null; 
		try 
		{
			purchase_on = f.parse(dateTime);
		} 
		catch (ParseException e)
		{
		}

		hashView.put(purchase_on, view); // added to hash view

	}

	/**
	 * Builds a redeemed deal row and adds it directly to the Redeemed page in server order.
	 * Clicking it opens the redeemed deal details for its voucher code.
	 */
	private void addVoucherDealsRedeemItem(final VoucherDealsData data){
		WalletCouponHolder holder = new WalletCouponHolder(); 

		View view = getActivity().getLayoutInflater().inflate(R.layout.wallet_coupons_row_layout, null);

		holder._image = (ImageView) view.findViewById(R.id.wallet_coupons_row_layout_product_image);
		holder._title = (TextView) view.findViewById(R.id.wallet_coupons_row_layout_title_text);
		holder._provider = (TextView) view.findViewById(R.id.wallet_coupons_row_layout_provider_text);
		holder._expiration = (TextView) view.findViewById(R.id.wallet_coupons_row_layout_expiration_text);	


		int gray = getResources().getColor(R.color.gray);
		int black = getResources().getColor(R.color.black);
		if(data.status.equals("Redeemed"))
		{

			holder._title.setTextColor(gray);
			holder._provider.setTextColor(gray);
			holder._expiration.setTextColor(getResources().getColor(R.color.gray));

		}
		else
		{

			holder._title.setTextColor(black);
			holder._provider.setTextColor(black);
			holder._expiration.setTextColor(black);

		}	

		holder._title.setText(data.title);				
		holder._provider.setText(data.merchant_name);
		try
		{
			String start_date  = Common.externalFeedFormatDate(data.redemption_peroid_start_date);
			String end_date =  Common.externalFeedFormatDate(data.redemption_peroid_end_date);
			holder._expiration.setText(start_date + " - " + end_date);
		}
		catch(Exception f)
		{
			holder._expiration.setText("");
		}

		String image_uri = data.images_thumb;			
		if (! image_uri.equals("null"))	
		{
			this.downloader.download(image_uri, holder._image);
		}
		else
		{
			holder._image.setImageResource(R.drawable.album_default);
		}

		view.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{

				WalletDealsDetailsRedeemedActivity temp = new WalletDealsDetailsRedeemedActivity(data.voucher_code);
				SlidingMain.main.switchContentDetails(temp);


			}
		});

		_ListView_Redeemed_Coupons.addView(view);

	}

	/**
	 * Works like addVoucherDealItem, but is keyed by acquisition time instead of purchase time.
	 * Deals and treats share hashView, so their rows are interleaved by time on the New page.
	 */
	private void addVoucherTreatItem(final VoucherTreatsData data){

		WalletCouponHolder holder = new WalletCouponHolder(); 

		View view = getActivity().getLayoutInflater().inflate(R.layout.wallet_coupons_row_layout, null);

		holder._image = (ImageView) view.findViewById(R.id.wallet_coupons_row_layout_product_image);
		holder._title = (TextView) view.findViewById(R.id.wallet_coupons_row_layout_title_text);
		holder._provider = (TextView) view.findViewById(R.id.wallet_coupons_row_layout_provider_text);
		holder._expiration = (TextView) view.findViewById(R.id.wallet_coupons_row_layout_expiration_text);	

		holder._title.setText(data.title);				
		holder._provider.setText(data.merchant_name);
		try
		{
			String start_date  = Common.externalFeedFormatDate(data.redemption_peroid_start_date);
			String end_date =  Common.externalFeedFormatDate(data.redemption_peroid_end_date);
			holder._expiration.setText(start_date + " - " + end_date);
		}
		catch(Exception f)
		{
			holder._expiration.setText("");
		}

		String image_uri = data.images_thumb;			
		if (!image_uri.equals("null"))	
		{
			this.downloader.download(image_uri, holder._image);
		}
		else
		{
			holder._image.setImageResource(R.drawable.album_default);
		}


		view.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The cancelled check ignores case, unlike the exact "Redeemed" check used for
				// sorting rows into pages.
				if (data.status.equalsIgnoreCase("Cancelled"))
				{
					if(data.notice.length() != 0)
					{
						_mainApp.showError(getActivity(), getActivity(), data.notice, null);
					}
					else
					{
						_mainApp.showError(getActivity(), getActivity(), "This voucher has been cancelled. Please contact our support via email at support@vouchers.example.", null);
					}
				}
				else
				{
					WalletTreatsDetailsActivity temp = new WalletTreatsDetailsActivity(data.voucher_code);
					SlidingMain.main.switchContentDetails(temp);
				}
			}

		});
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
		String dateTime = data.acquired_on;
		Date acquired_on = null; 
		try 
		{
			acquired_on = f.parse(dateTime);
		} 
		catch (ParseException e)
		{
		}

		// A treat whose time equals a deal's purchase time replaces that deal's row, because both
		// use the same map.
		hashView.put(acquired_on, view); // added items to voucherview


	}

	/**
	 * Builds a redeemed treat row and adds it directly to the Redeemed page. Clicking it opens the
	 * redeemed treat details for its voucher code.
	 */
	private void addVoucherTreatRedeemItem(final VoucherTreatsData data){

		WalletCouponHolder holder = new WalletCouponHolder(); 

		View view = getActivity().getLayoutInflater().inflate(R.layout.wallet_coupons_row_layout, null);

		holder._image = (ImageView) view.findViewById(R.id.wallet_coupons_row_layout_product_image);
		holder._title = (TextView) view.findViewById(R.id.wallet_coupons_row_layout_title_text);
		holder._provider = (TextView) view.findViewById(R.id.wallet_coupons_row_layout_provider_text);
		holder._expiration = (TextView) view.findViewById(R.id.wallet_coupons_row_layout_expiration_text);	

		int gray = getResources().getColor(R.color.gray);
		int black = getResources().getColor(R.color.black);
		if(data.status.equals("Redeemed"))
		{

			holder._title.setTextColor(gray);
			holder._provider.setTextColor(gray);
			holder._expiration.setTextColor(getResources().getColor(R.color.gray));

		}
		else
		{

			holder._title.setTextColor(black);
			holder._provider.setTextColor(black);
			holder._expiration.setTextColor(black);

		}	



		holder._title.setText(data.title);				
		holder._provider.setText(data.merchant_name);
		try
		{
			String start_date  = Common.externalFeedFormatDate(data.redemption_peroid_start_date);
			String end_date =  Common.externalFeedFormatDate(data.redemption_peroid_end_date);
			holder._expiration.setText(start_date + " - " + end_date);
		}
		catch(Exception f)
		{
			holder._expiration.setText("");
		}

		String image_uri = data.images_thumb;			
		if (! image_uri.equals("null"))	
		{
			this.downloader.download(image_uri, holder._image);
		}
		else
		{
			holder._image.setImageResource(R.drawable.album_default);
		}

		view.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{

				WalletTreatsDetailsRedeemedActivity temp = new WalletTreatsDetailsRedeemedActivity(data.voucher_code);
				SlidingMain.main.switchContentDetails(temp);


			}
		});


		_ListView_Redeemed_Coupons.addView(view);

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Hides the search button again on resume as well, as onHiddenChanged does, since the host
		// may have shown it in the meantime.
		if(MainApplication.isLoggedIn)
		{
			SlidingMain.main.findViewById(R.id.new_header_main_search_btn).setVisibility(View.GONE);
		}
	}



	/**
	 * Only this request shows the loaders. The deals and treats requests start without making them
	 * visible.
	 */
	private void getCoupons(String auth_token)
	{
		progressDialogLayoutV0.setVisibility(View.VISIBLE);	
		progressDialogLayoutV1.setVisibility(View.VISIBLE);	

		_serviceGetCoupons = new Service(this);
		_serviceGetCoupons.getCoupons(auth_token);
	}

	private void getDealsVoucher(){
		_serviceGetVoucherDeals = new Service(this);
		_serviceGetVoucherDeals.getTnDVouchersDeals(this.authToken);
	}
	private void getTreatsVoucher(){
		_serviceGetVoucherTreats = new Service(this);
		_serviceGetVoucherTreats.getTnDVouchersTreats(this.authToken);
	}





	public void onClicked(View v)
	{
		int id = v.getId();

		switch(id)
		{

		}
	}


	/**
	 * Shows the header search button again and stops every Service this fragment created. It then
	 * clears the image cache through a freshly created ImageDownloader.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		SlidingMain.main.findViewById(R.id.new_header_main_search_btn).setVisibility(View.VISIBLE);

		if(_serviceGetCoupons != null)
		{
			_serviceGetCoupons.stop();
		}


		if(_serviceGetVoucherDeals != null)
		{
			_serviceGetVoucherDeals.stop();
		}

		if(_serviceGetVoucherTreats != null)
		{
			_serviceGetVoucherTreats.stop();
		}


		ImageDownloader imgdownloader = new ImageDownloader(getActivity());
		imgdownloader.clearCache();

	}




	/**
	 * Serves the two pre-inflated page views instead of creating new views; no fragments are
	 * involved.
	 */
	public class SwipeyCourseDetailPageAdapter extends PagerAdapter 
	{

		@Override
		public int getCount() 
		{
			return CONTENT.length;
		}

		@Override
		public CharSequence getPageTitle(int position) 
		{
			// The modulo keeps any position inside the array; with two titles, position 2 would
			// map to "New".
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public Object instantiateItem(View collection, int position) 
		{
			// Position 0 is the New page. Every other position gets the Redeemed view.
			if(position == 0)
			{
				((ViewPager)collection).addView(newCouponsView);
				return newCouponsView;
			}
			else
			{
				((ViewPager)collection).addView(redeemedCouponsView);
				return redeemedCouponsView;
			}
		}

		/**
		 * Only detaches the view from the pager. The view object stays in its field, and
		 * instantiateItem attaches that same object again.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) 
		{
			((ViewPager) arg0).removeView((View) arg2);

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) 
		{
			// The object returned by instantiateItem is the page view itself, so a plain identity
			// check is enough.
			return arg0 == ((View) arg1);
		}

		@Override
		public Parcelable saveState()
		{
			// Returns null, so the pager has no adapter state to save or restore.
			return null;
		}

	}


}
