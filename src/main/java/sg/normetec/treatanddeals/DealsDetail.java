/*
 * Shows one deal's detail screen inside the sliding-menu activity. Building the view starts
 * requests for the deal detail, the user profile and the user level. It then fills the header
 * fields and a three-tab pager from the answers: the deal text, the outlets, and more deals from
 * the same merchant. Every service reply reaches onCompleted, which branches on the response
 * action. The profile reply chains a badges request, and the deal reply chains a merchant-deals
 * request and starts a once-a-second countdown. Buying takes two taps on the buy image, and
 * onDestroyView stops the countdown and each stored service.
 */
package sg.normetec.treatanddeals;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import sg.normetec.ClickListener;
import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.configs.Configs;
import sg.normetec.data.BadgesResult;
import sg.normetec.data.DealDetailResult;
import sg.normetec.data.DealsBuyData;
import sg.normetec.data.DealsResult;
import sg.normetec.data.LevelResult;
import sg.normetec.data.UserProfile;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.login.LoginActivity;

/**
 * Implements ServiceListener so every Service created with this as listener reports back to
 * onCompleted, and ClickListener, whose onClicked handles the buy image.
 */
@SuppressLint({ "ClickableViewAccessibility", "SimpleDateFormat" })
public class DealsDetail extends Fragment implements ServiceListener, ClickListener {

	// Tab titles; the array length sets the pager's page count, and the order matches the views
	// the adapter places at positions 0, 1 and 2.
	private static final String[] CONTENT = new String[] { "Deal", "Outlets", "More" };
	private View rootView;

	// False until the first tap on the buy image; while true, a tap sends the purchase request
	// instead of changing the image.
	boolean isBuySelected = false;

	// Guards the single retry for a level reply whose status is false; null level replies are
	// retried without this guard.
	boolean levelRetried = false;

	// One Service per request kind, kept so onDestroyView can stop them; each getX helper below
	// replaces its field with a new instance on every call, retries included.
	Service ser, serBuy, serMerchant, _serviceGetLevels, _serviceGetProfile, _serviceGetBadge;

	private MainApplication mainApp;

	SlidingMain activity1;
	private SharedPreferences prefs;
	ImageView image, buy;
	TextView title, days, hours, mins, secs, left, save, savings, price;

	// Tab pages inflated once in onCreateView and handed to the pager by the adapter, rather than
	// created per page.
	View dealTabView, outletTabView, moreTabView;

	TextView text_details;

	LinearLayout layout_directions, layout_morehere_addItem, text_details_layout;

	ImageDownloader imageLoader;

	private TimerTask task;

	private Timer timer;

	FragmentPagerAdapter adapter;
	ViewPager pager;
	TabPageIndicator indicator;

	// Deal id: sent with the detail request, put in the buy payload and handed to the login flow.
	// Only the one-argument constructor sets it; the no-argument one leaves it null.
	String id;

	ScrollView deals_detail_sv, deals_deal_tab_sv, deals_more_tab_sv, deals_outlet_tab_sv;

	public DealsDetail() {
	}

	// Used by the "More" tab to open another deal from the same merchant.
	public DealsDetail(String id) {
		this.id = id;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
		if (hidden) return;
		// Resets the current-fragment marker and header when shown again.
		SlidingMain.currentFragment = FragmentLocation.DealsDetail;
		SlidingMain.main.text_header.setText("Deals");
		// The search button is hidden only for logged-in users; onDestroyView shows it again under
		// the same condition.
		if (MainApplication.isLoggedIn)
			SlidingMain.main.findViewById(R.id.new_header_main_search_btn).setVisibility(View.GONE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SlidingMain.currentFragment = FragmentLocation.DealsDetail;
		SlidingMain.main.text_header.setText("Deals");
		this.mainApp = MainApplication.getInstance();
		activity1 = SlidingMain.main;

		getActivity().setTheme(R.style.StyledIndicatorsTND);
		rootView = inflater.inflate(R.layout.swipey_deals_detail, container, false);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		prefs = this.getActivity().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		imageLoader = new ImageDownloader(getActivity());

		// A missing token is sent as an empty string. Replies come back through onCompleted, which
		// writes into the view fields assigned below.
		getDealsDetail(prefs.getString("normetec_auth_token", ""), id);
		getProfile(prefs.getString("normetec_auth_token", ""));
		getLevel(prefs.getString("normetec_auth_token", ""));

		title = (TextView) rootView.findViewById(R.id.deals_title);
		buy = (ImageView) rootView.findViewById(R.id.deals_buy);
		// Starts in the plain buy look; the first logged-in tap swaps it for the confirm image.
		buy.setImageResource(R.drawable.btn_buythis_small);
		days = (TextView) rootView.findViewById(R.id.deals_detail_day);
		hours = (TextView) rootView.findViewById(R.id.deals_detail_hour);
		mins = (TextView) rootView.findViewById(R.id.deals_detail_mins);
		secs = (TextView) rootView.findViewById(R.id.deals_detail_sec);
		left = (TextView) rootView.findViewById(R.id.deals_detail_left);
		save = (TextView) rootView.findViewById(R.id.deals_save);
		savings = (TextView) rootView.findViewById(R.id.deals_savings);
		price = (TextView) rootView.findViewById(R.id.deals_price);

		image = (ImageView) rootView.findViewById(R.id.deals_detail_image);

		deals_detail_sv = (ScrollView) rootView.findViewById(R.id.deals_detail_scrollView);

		// The pager uses this local instance; the field of the same name is not assigned here.
		SwipeyCourseDetailPageAdapter adapter = new SwipeyCourseDetailPageAdapter();
		pager = (ViewPager) rootView.findViewById(R.id.deals_details_viewpager);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) rootView.findViewById(R.id.deals_details_indicator);
		indicator.setViewPager(pager);

		// On the first tab the sliding menu can be dragged from anywhere; on the others only from
		// the edge margin, leaving horizontal swipes to the pager. Each case also keeps the
		// indicator on the same page.
		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				switch (position) {
				case 0:
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					indicator.setCurrentItem(0);
					break;
				case 1:
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					indicator.setCurrentItem(1);
					break;
				default:
					SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					indicator.setCurrentItem(2);
					break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Inflated with no parent so the adapter can add the view to the ViewPager; a view that
		// already has a parent cannot be added again.
		dealTabView = getActivity().getLayoutInflater().inflate(R.layout.swipey_deals_detail_deal, null);
		deals_deal_tab_sv = (ScrollView) dealTabView.findViewById(R.id.deals_deal_scrollView);
		// Each touch tells the outer page scroll view not to intercept, so the inner tab scroll
		// view receives vertical drags. Returning false still lets the inner view handle the event
		// itself.
		deals_deal_tab_sv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				deals_detail_sv.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		text_details = (TextView) dealTabView.findViewById(R.id.s_deals_detail_textDetails);
		text_details_layout = (LinearLayout) dealTabView.findViewById(R.id.s_deals_linear_layout_deal);

		outletTabView = getActivity().getLayoutInflater().inflate(R.layout.swipey_deals_detail_location, null);
		deals_outlet_tab_sv = (ScrollView) outletTabView.findViewById(R.id.deals_outlet_scrollView);
		deals_outlet_tab_sv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				deals_detail_sv.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		layout_directions = (LinearLayout) outletTabView.findViewById(R.id.s_deals_linear_layout_direction);

		moreTabView = getActivity().getLayoutInflater().inflate(R.layout.swipey_deals_detail_more, null);
		layout_morehere_addItem = (LinearLayout) moreTabView.findViewById(R.id.s_deals_linear_layout_add_merchantItem);
		deals_more_tab_sv = (ScrollView) moreTabView.findViewById(R.id.deals_more_scrollView);
		deals_more_tab_sv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				deals_detail_sv.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// Same rule for the list of merchant deals inside the "More" tab.
		layout_morehere_addItem.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				deals_detail_sv.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repeats the header rule from onHiddenChanged when the fragment resumes.
		if (MainApplication.isLoggedIn)
			SlidingMain.main.findViewById(R.id.new_header_main_search_btn).setVisibility(View.GONE);
	}

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.deals_buy: {

			// Only logged-in users can buy; otherwise the deal id and the detail/treat flags are
			// stored on the main activity before the login screen starts.
			if (MainApplication.isLoggedIn) {
				try {
					if (!isBuySelected) {
						buy.setImageResource(R.drawable.btn_confirmpurchase);
						isBuySelected = true;
					} else {

						// The payload is a JSON array holding one object, with the deal id and a
						// quantity of "1", both as strings.
						JSONObject obj = new JSONObject();
						obj.put("id", id);
						obj.put("qty", "1");
						String temp = "[" + obj.toString() + "]";
						System.out.println("DealsDetail.onClicked() " + temp);

						// The user id comes from prefs written by the profile reply; before that
						// reply has arrived, an empty string is sent.
						getDealsBuy(prefs.getString("normetec_auth_token", ""), prefs.getString("normetec_profile_user_id", ""), temp);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Intent i1 = new Intent(getActivity(), LoginActivity.class);
				SlidingMain.main.isFromDetail = true;
				SlidingMain.main.isTreat = false;
				SlidingMain.main.id = id;
				startActivity(i1);
			}

			break;
		}
		default:
			break;
		}

	}

	// Each helper builds a fresh Service with this as listener, so the reply lands in onCompleted.
	// It overwrites the field, so onDestroyView stops only the latest request of each kind.
	private void getProfile(String auth_token) {
		_serviceGetProfile = new Service(this);
		_serviceGetProfile.getProfile(auth_token);
	}

	private void getLevel(String auth_token) {
		_serviceGetLevels = new Service(this);
		_serviceGetLevels.getLevel(auth_token);
	}

	private void getBadges(String auth_token, String user_id) {
		_serviceGetBadge = new Service(this);
		_serviceGetBadge.getBadges(auth_token, user_id);
	}

	private void getDealsDetail(String auth_token, String id) {
		ser = new Service(this);
		ser.getDealDetails(auth_token, id);
	}

	private void getMerchantDeals(String auth_token, String id) {
		serMerchant = new Service(this);
		serMerchant.getDealsMerchant(auth_token, id);
	}

	private void getDealsBuy(String auth_token, String user_id, String items) {
		serBuy = new Service(this);
		serBuy.getDealsBuy(auth_token, user_id, items);
	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		try {
			// A null response is treated as a failed request: a generic connection error is shown
			// and nothing is retried.
			if (result == null) {
				this.mainApp.showError(this.getActivity(), this.getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
			} else {
				if (result.getAction() == ServiceAction.ActionGetProfile) {

					UserProfile profile = (UserProfile) result.getData();

					// A null payload repeats the profile request straight away.
					if (profile == null) {
						getProfile(prefs.getString("normetec_auth_token", ""));
					} else {
						if (profile._status) {
							// Fills the side menu's name and picture; the picture URL is the API
							// base followed by the profile's picture path.
							SlidingMain.menuFragment.profileName.setText(profile._first_name + " " + profile._last_name);
							ImageDownloader d = new ImageDownloader(getActivity());
							d.download(Configs.API_URL + profile._picture, (ImageView) activity1.findViewById(R.id.new_side_menu_layout_user_image));

							// Caches each profile field in prefs with its own commit; the user id
							// stored here is read later by the buy request and the badges retry.
							this.prefs.edit().putString("normetec_profile_add_info", profile._additional_info).commit();
							this.prefs.edit().putString("normetec_profile_birthday", profile._birthday).commit();
							this.prefs.edit().putString("normetec_profile_display_name", profile._display_name).commit();
							this.prefs.edit().putString("normetec_profile_email", profile._email).commit();
							this.prefs.edit().putString("normetec_profile_first_name", profile._first_name).commit();
							this.prefs.edit().putString("normetec_profile_last_name", profile._last_name).commit();
							this.prefs.edit().putString("normetec_profile_gender", profile._gender).commit();
							this.prefs.edit().putString("normetec_profile_birthday", profile._birthday).commit();
							this.prefs.edit().putString("normetec_profile_nric", profile._nric).commit();
							this.prefs.edit().putString("normetec_profile_last_login", profile._last_login).commit();
							this.prefs.edit().putString("normetec_profile_mobile", profile._mobile).commit();
							this.prefs.edit().putString("normetec_profile_picture", profile._picture).commit();
							this.prefs.edit().putString("normetec_profile_shout_out", profile._shout_out).commit();
							this.prefs.edit().putString("normetec_profile_user_id", profile._user_id).commit();
							// Badges are requested only after a successful profile reply, because
							// the request needs the user id.
							getBadges(prefs.getString("normetec_auth_token", ""), profile._user_id);
						}
					}
				} else if (result.getAction() == ServiceAction.ActionGetLevel) {
					LevelResult levelResult = (LevelResult) result.getData();
					if (levelResult == null) {
						getLevel(prefs.getString("normetec_auth_token", ""));
					} else {
						if (levelResult._status) {
							// The level is shown only while none is cached; once normetec_my_level
							// holds a value, later replies change neither the cache nor the side
							// menu.
							if (prefs.getString("normetec_my_level", "").length() == 0) {
								prefs.edit().putString("normetec_my_level", levelResult._data._level).commit();
								TextView tv_lvl = (TextView) activity1.findViewById(R.id.new_side_menu_layout_level_text);
								tv_lvl.setText(levelResult._data._level);

								try {
									int lvl = Integer.parseInt(levelResult._data._experience_points);
									int nxt_lvl = Integer.parseInt(levelResult._data._next_level_exp);

									// Example: 450 experience points with 600 needed for the next
									// level gives 75.0, shown as "75%" and stored as "75". A
									// non-numeric value makes parseInt throw, and the empty catch
									// leaves the progress widgets unchanged.
									double progress = ((double) lvl / (double) nxt_lvl) * 100.00;
									TextView tv_progress = (TextView) activity1.findViewById(R.id.new_side_menu_layout_level_progress_text);
									tv_progress.setText(String.valueOf((int) progress) + "%");
									ProgressBar prog_bar = (ProgressBar) activity1.findViewById(R.id.new_side_menu_layout_level_progressbar);
									prog_bar.setProgress((int) progress);
									prefs.edit().putString("normetec_my_progress", String.valueOf((int) progress)).commit();

								} catch (Exception ex) {

								}

							}
						} else if (!levelRetried) {
							// A level response with a false status asks again once.
							levelRetried = true;
							getLevel(prefs.getString("normetec_auth_token", ""));
						}
					}
				}

				if (result.getAction() == ServiceAction.ActionGetBadges) {
					BadgesResult badges = (BadgesResult) result.getData();
					if (badges == null) {
						getBadges(prefs.getString("normetec_auth_token", ""), prefs.getString("normetec_profile_user_id", ""));
					} else {
						if (badges._status) {

							// Award ids are copied into the shared collection only while it is
							// empty, so later badge replies do not add them again.
							if (Common.badge_done.size() == 0) {
								for (int x = 0; x < badges._listDone.size(); x++) {
									Common.badge_done.add(badges._listDone.get(x)._award_id);
								}
							}

							// The button count comes from this reply's done list, not from the
							// shared collection.
							int x = 0;
							x = badges._listDone.size();
							((Button) activity1.findViewById(R.id.new_side_menu_layout_achievements_btn)).setText("        [" + x + "]");
							prefs.edit().putString("normetec_achievement_count", String.valueOf(badges._listDone.size())).commit();
						}

					}
				}

				if (result.getAction() == ServiceAction.ActionDealDetails) {
					final DealDetailResult dealResult = (DealDetailResult) result.getData();
					if (dealResult == null) {
						// A null detail payload repeats the request with the same deal id.
						getDealsDetail(prefs.getString("normetec_auth_token", ""), id);
					} else {
						if (dealResult._status) {
							// The view named savings gets the original price with a dollar sign,
							// and save gets the savings text as sent.
							title.setText(dealResult.details.title);
							price.setText("$" + dealResult.details.sale_price);
							save.setText(dealResult.details.savings);
							savings.setText("$" + dealResult.details.original_price);

							if (dealResult.details.images_full != null) {
								imageLoader.download(true, dealResult.details.images_full, R.drawable.loading, image);
							}
							// An empty description hides the whole description block rather than
							// showing an empty text.
							if (dealResult.details.description.length() != 0) {
								text_details.setText(Html.fromHtml(dealResult.details.description));
							} else {
								text_details_layout.setVisibility(View.GONE);
							}
							// A remaining count of "0" leaves the "left" label as it is.
							if (!"0".equals(dealResult.details.remaining)) {
								left.setText(dealResult.details.remaining + " left");
							}

							// The day count comes from the end date; hours, minutes and seconds
							// come separately from the end time.
							days.setText(getDateDifference(dealResult.details.validity_peroid_end_date));

							getTimeDifference(dealResult.details.validity_peroid_end_time);

							getMerchantDeals(prefs.getString("normetec_auth_token", ""), dealResult.details.merchant_id);
							// The timer is created here. The task it runs is assigned and
							// scheduled in the two posts further down.
							timer = new Timer();

							// Cleared first so a repeated detail reply does not stack duplicate
							// outlet rows.
							layout_directions.removeAllViews();
							for (int i = 0; i < dealResult.details.outlets.size(); i++) {
								try {
									View view4 = SlidingMain.main.getLayoutInflater().inflate(R.layout.outlet_item, null);
									ImageView picture = (ImageView) view4.findViewById(R.id.outlet_image);
									TextView name = (TextView) view4.findViewById(R.id.outlet_name);
									TextView address = (TextView) view4.findViewById(R.id.outlet_address);

									// Every outlet row shows the merchant's thumbnail, not a
									// per-outlet image.
									imageLoader.download(dealResult.details.merchant_images_thumb, R.drawable.icon_app, picture);
									name.setText(dealResult.details.outlets.get(i).name);
									address.setText(dealResult.details.outlets.get(i).address);

									// Captures the index for the click handler; the map opens on
									// the tapped outlet, with the whole outlet list placed in
									// Common.
									final int pos = i;
									view4.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {

											Common.temp_outletDetails = new ArrayList<>();
											Common.temp_outletDetails = dealResult.details.outlets;
											SlidingMain.main.switchContentDetails(new MerchantMap(pos));
										}
									});
									layout_directions.addView(view4);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}

							// for counter

							this.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									task = new TimerTask() {
										@Override
										public void run() {
											// Runs on the timer's thread each second;
											// getTimeDifference posts the label updates back to
											// the UI thread.
											getTimeDifference(dealResult.details.validity_peroid_end_time);
										}
									};
								}
							});

							this.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									new AsyncUpdateTime().execute();
								}
							});

						} else {
							this.mainApp.showError(this.getActivity(), this.getActivity(), dealResult._message, "Error");
						}

					}
				} else if (result.getAction() == ServiceAction.ActionDealsBuy) {
					DealsBuyData dealResult = (DealsBuyData) result.getData();
					if (dealResult == null) {
						this.mainApp.showError(this.getActivity(), this.getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
					} else {
						if (dealResult._status) {
							// On success the content is replaced with the payment screen for the
							// returned URL.
							SlidingMain.main.switchContent(new DealsPayment(dealResult.payment_url));
						} else {
							this.mainApp.showError(this.getActivity(), this.getActivity(), dealResult._message, "Error");
						}

					}
				} else if (result.getAction() == ServiceAction.ActionDealsMerchant) {
					final DealsResult dealResult = (DealsResult) result.getData();
					if (dealResult == null) {
						this.mainApp.showError(this.getActivity(), this.getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
					} else {
						if (dealResult._status) {
							// Cleared so a repeated merchant reply does not stack duplicate items.
							layout_morehere_addItem.removeAllViews();
							for (int i = 0; i < dealResult._list.size(); i++) {

								View view4 = getActivity().getLayoutInflater().inflate(R.layout.more_here_item, null);
								ImageView picture = (ImageView) view4.findViewById(R.id.morehere_image);
								TextView title = (TextView) view4.findViewById(R.id.morehere_title);

								imageLoader.download(dealResult._list.get(i).images_thumb, R.drawable.icon_app, picture);
								title.setText(dealResult._list.get(i).title);

								final int pos = i;
								view4.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Opens a new DealsDetail for the tapped deal, which
										// starts its own detail, profile and level requests.
										SlidingMain.main.switchContent(new DealsDetail(dealResult._list.get(pos).id));
									}
								});

								layout_morehere_addItem.addView(view4);
							}
						} else {
							this.mainApp.showError(this.getActivity(), this.getActivity(), dealResult._message, "Error");
						}

					}
				}

			}
		} catch (Exception e) {
			// Any exception inside a branch is printed, and the rest of that reply's handling is
			// dropped.
			e.printStackTrace();
		}
	}

	// Parses a yyyy-MM-dd date as the start of that day and returns the rounded number of days
	// from now, or null if it does not parse. Example: an end date three days ahead at 18:00 now
	// is 2 days 6 hours away, 2.25, shown as "2". Today's date at 18:00 gives -0.75, which rounds
	// to "-1".
	@SuppressLint("SimpleDateFormat")
	public static String getDateDifference(String date) {
		String s = null;
		try {
			String pattern = "yyyy-MM-dd";
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);

			// calculate remaining days
			Date d = sdf.parse(date);
			Calendar calendar = Calendar.getInstance();

			// we get the current day
			Date today = calendar.getTime();

			// 86,400,000 fits in an int, so the multiplication does not overflow before widening
			// to long.
			long MILLIS_PER_DAY = 24 * 3600 * 1000;

			// to count for remaining days, subtract current date from given
			// date in millisecond
			long msDiff = d.getTime() - today.getTime();

			// then divide it with milliseconds per day
			long daysDiff = Math.round((double) msDiff / (double) MILLIS_PER_DAY);

			s = String.valueOf(daysDiff);

		} catch (ParseException e) {

		}
		return s;
	}

	// Both the current clock time and the end time are parsed with the same time-only pattern, so
	// they fall on the same day and only clock times are compared. A ParseException is printed and
	// the labels keep their last values.
	@SuppressLint("SimpleDateFormat")
	public void getTimeDifference(String time) {

		// calculate remaining time until the deal's end time of day
		Calendar calendar = Calendar.getInstance();
		try {
			DateFormat df = new SimpleDateFormat("HH:mm:ss");
			// Builds the current time without zero padding, for example "9:5:3"; HH:mm:ss parsing
			// accepts that form.
			Date date1 = df.parse(calendar.getTime().getHours() + ":" + calendar.getTime().getMinutes() + ":" + calendar.getTime().getSeconds());
			Date date2 = df.parse(time);

			long time1 = date1.getTime();
			long time2 = date2.getTime();

			long diff = time2 - time1;

			// Whole seconds are split into h/m/s. Example: at 21:30:15 the gap to an end time of
			// 23:45:00 is 8085 s, giving 2 h, 14 min, 45 s. Past today's end time, the count runs to
			// that time on the next day.
			long timeInSeconds = diff / 1000;
			if (timeInSeconds < 0)
				timeInSeconds += 24 * 3600;
			final long hours, minutes, seconds;
			hours = timeInSeconds / 3600;
			timeInSeconds = timeInSeconds - (hours * 3600);
			minutes = timeInSeconds / 60;
			timeInSeconds = timeInSeconds - (minutes * 60);
			seconds = timeInSeconds;

			// Also called from the timer's thread, so the label writes are posted to the UI
			// thread.
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DealsDetail.this.hours.setText(String.valueOf(hours));
					DealsDetail.this.mins.setText(String.valueOf(minutes));
					DealsDetail.this.secs.setText(String.valueOf(seconds));
				}
			});

		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	// Only schedules the countdown task on the timer: first run at once, then every 1000 ms on the
	// timer's thread. The background call returns immediately, and any scheduling exception is
	// printed.
	public class AsyncUpdateTime extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				timer.scheduleAtFixedRate(task, 0, 1000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	}

	// Restores the search button for logged-in users and cancels and drops the timer only when a
	// task was created. It stops each stored service, clears the deal image and the loader cache.
	// Any exception during teardown is swallowed.
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (MainApplication.isLoggedIn)
			SlidingMain.main.findViewById(R.id.new_header_main_search_btn).setVisibility(View.VISIBLE);

		try {
			if (task != null) {
				task.cancel();
				timer.cancel();
				timer.purge();
				timer = null;
				task = null;
			}
			if (ser != null) {
				ser.stop();
			}
			if (serBuy != null) {
				serBuy.stop();
			}
			if (serMerchant != null) {
				serMerchant.stop();
			}
			if (_serviceGetLevels != null) {
				_serviceGetLevels.stop();
			}
			if (_serviceGetProfile != null) {
				_serviceGetProfile.stop();
			}
			if (_serviceGetBadge != null) {
				_serviceGetBadge.stop();
			}
			image.setImageBitmap(null);
			imageLoader.clearCache();
		} catch (Exception ex) {

		}
	}

	// Serves the three pre-inflated tab views instead of creating pages, so each view keeps its
	// content while its page is off screen.
	public class SwipeyCourseDetailPageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the title array.
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View v1 = null;

			// Position 0 is the deal tab and 1 the outlets tab; any higher position gets the
			// "More" tab.
			if (position == 0) {
				((ViewPager) container).addView(dealTabView);
				v1 = dealTabView;
			} else if (position == 1) {
				((ViewPager) container).addView(outletTabView);
				v1 = outletTabView;
			} else {
				((ViewPager) container).addView(moreTabView);
				v1 = moreTabView;
			}
			return v1;

		}

		/**
		 * Removes the view so it can be added again when its page returns; the views are never
		 * rebuilt here.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		/**
		 * Nothing is saved, so the pager keeps no adapter state across recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

	}

}
