/*
 * Shows one treat's details in three swiped tabs (treat text, outlets, more treats from the same
 * merchant) below a title, image and live countdown. onCreateView sends requests for the treat,
 * the user profile and the level, using the stored auth token. Every reply returns to onCompleted,
 * which picks a branch by the reply's action. A profile reply triggers a badges request, and a
 * treat reply triggers the merchant request and starts the per-second countdown timer. Keep and
 * redeem taps send a grab request whose reply opens the wallet voucher or shows a notice.
 * onDestroyView cancels the timer and stops the services.
 */
package sg.normetec.treatanddeals;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import sg.normetec.configs.Configs;
import sg.normetec.data.BadgesResult;
import sg.normetec.data.LevelResult;
import sg.normetec.data.TreatDetailResult;
import sg.normetec.data.TreatsGrabData;
import sg.normetec.data.TreatsResult;
import sg.normetec.data.UserProfile;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.login.LoginActivity;
import sg.normetec.wallet.WalletTreatsDetailsActivity;

public class TreatsDetail extends Fragment implements ServiceListener {
	/**
	 * Preferences file "normetec_prefs". It holds the auth token and user id that every request
	 * reads, and the profile, level, progress and badge count that the reply handlers write.
	 */
	private SharedPreferences prefs;
	TextView days, text_details, hours, mins, secs, left;
	ImageView image;
	ScrollView treats_detail_sv, treats_treat_tab_sv, treats_outlet_tab_sv,
			treats_more_tab_sv;
	SlidingMain activity1;
	TextView title;
	ImageView keep, redeem, grab;
	LinearLayout layout_directions, layout_morehere_addItem;
	LinearLayout text_details_layout, layout_redeem;

	/**
	 * One Service per request kind. onCompleted compares the calling service to serGrab, and
	 * onDestroyView stops each one it finds set.
	 */
	Service ser, serGrab, serMerchant, _serviceGetLevels, _serviceGetProfile,
			_serviceGetBadge;
	/**
	 * Set by the first grab tap. The grab button then hides and the redeem layout shows, so later
	 * grab taps do nothing.
	 */
	boolean isGrabSelected = false;
	/**
	 * Set by a redeem tap and read when the grab reply arrives. True opens the voucher in the
	 * wallet view; false shows the "downloaded to the wallet" notice.
	 */
	boolean isRedeemSelected = false;

	/**
	 * Tab titles in pager order, returned by getPageTitle.
	 */
	private static final String[] CONTENT = new String[] { "Treat", "Outlets",
			"More" };
	/**
	 * Recomputes the countdown labels. It is created once a treat reply arrives and is scheduled
	 * every second on timer by AsyncUpdateTime.
	 */
	private TimerTask task;
	private Timer timer;

	private MainApplication mainApp;

	View dealTabView;
	View outletTabView;
	View moreTabView;
	/**
	 * Treat id given to the constructor. It is used for the detail and grab requests and is copied
	 * to the main activity before a redirect to login.
	 */
	String id;

	ImageDownloader imageLoader;
	String image_url;
	String description;
	/**
	 * Last successful treat detail reply. The timer task and the outlet row listeners read it
	 * after onCompleted returns.
	 */
	TreatDetailResult treatResult;

	public TreatsDetail() {
	}

	/**
	 * Builds the fragment for one treat; the no-argument constructor leaves id null.
	 */
	public TreatsDetail(String id) {
		this.id = id;
	}

	ViewPager pager;
	TabPageIndicator indicator;
	FragmentPagerAdapter adapter;
	String str_title;
	Context context;
	/**
	 * When the fragment is shown again, it restores the header text and the current-fragment
	 * marker, and hides the search button for logged-in users.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) return;
		SlidingMain.currentFragment = FragmentLocation.TreatsDetail;
		SlidingMain.main.text_header.setText("Treats");
		if (MainApplication.isLoggedIn) {
			SlidingMain.main.findViewById(R.id.new_header_main_search_btn).setVisibility(
					View.GONE);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		SlidingMain.currentFragment = FragmentLocation.TreatsDetail;
		SlidingMain.main.text_header.setText("Treats");
		activity1 = SlidingMain.main;
		getActivity().setTheme(R.style.StyledIndicatorsTND);
		rootView = inflater.inflate(R.layout.swipey_treats_details, container,
				false);
		prefs = getActivity().getSharedPreferences(
				"normetec_prefs", Context.MODE_PRIVATE);
		imageLoader = new ImageDownloader(getActivity());
		mainApp = MainApplication.getInstance();

		// The three requests use the stored token, or an empty string when none is stored. Their
		// replies are handled in onCompleted.
		getTreatDetail(prefs.getString("normetec_auth_token", ""), id);
		getProfile(prefs.getString("normetec_auth_token", ""));
		getLevel(prefs.getString("normetec_auth_token", ""));

		title = (TextView) rootView.findViewById(R.id.treats_title);
		keep = (ImageView) rootView.findViewById(R.id.treats_keep);
		redeem = (ImageView) rootView.findViewById(R.id.treats_redeem);
		layout_redeem = (LinearLayout) rootView
				.findViewById(R.id.treat_redeem_layout);
		grab = (ImageView) rootView.findViewById(R.id.treats_grab);
		days = (TextView) rootView.findViewById(R.id.treats_detail_day);
		hours = (TextView) rootView.findViewById(R.id.treats_detail_hour);
		mins = (TextView) rootView.findViewById(R.id.treats_detail_mins);
		secs = (TextView) rootView.findViewById(R.id.treats_detail_sec);
		left = (TextView) rootView.findViewById(R.id.treat_detail_left);
		image = (ImageView) rootView.findViewById(R.id.treat_detail_image);
		treats_detail_sv = (ScrollView) rootView
				.findViewById(R.id.treats_detail_scrollView);

		SwipeyCourseDetailPageAdapter adapter = new SwipeyCourseDetailPageAdapter();
		pager = (ViewPager) rootView.findViewById(R.id.treats_details_viewpager);
		pager.setAdapter(adapter);
		indicator = (TabPageIndicator) rootView
				.findViewById(R.id.treats_details_indicator);
		indicator.setViewPager(pager);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The first tab lets the sliding menu be swiped open from anywhere,
				// the other tabs only from the margin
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
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The tab views are inflated here with no parent and kept in fields. onCompleted can fill
		// their text and lists before the pager ever shows them, and the adapter adds them to the
		// pager.
		dealTabView = getActivity().getLayoutInflater().inflate(
				R.layout.swipey_treats_details_deal, null);
		treats_treat_tab_sv = (ScrollView) dealTabView
				.findViewById(R.id.treats_treat_scrollView);
		// Returning false leaves the event to the inner scroll view itself, while the outer scroll
		// view is told not to take it.
		treats_treat_tab_sv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of
				// child view
				treats_detail_sv.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		text_details = (TextView) dealTabView
				.findViewById(R.id.s_treats_detail_textDetails);
		text_details_layout = (LinearLayout) dealTabView
				.findViewById(R.id.treats_details_deal_linear);
		outletTabView = getActivity().getLayoutInflater().inflate(
				R.layout.swipey_treats_details_location, null);
		treats_outlet_tab_sv = (ScrollView) outletTabView
				.findViewById(R.id.treats_outlet_scrollView);

		treats_outlet_tab_sv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of
				// child view
				treats_detail_sv.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		layout_directions = (LinearLayout) outletTabView
				.findViewById(R.id.s_treats_linear_layout_direction);
		// The More tab is filled with the merchant's other treats once the merchant reply arrives.
		moreTabView = getActivity().getLayoutInflater().inflate(
				R.layout.swipey_treats_details_more, null);
		treats_more_tab_sv = (ScrollView) moreTabView
				.findViewById(R.id.treats_more_scrollView);
		treats_more_tab_sv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of
				// child view
				treats_detail_sv.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		layout_morehere_addItem = (LinearLayout) moreTabView
				.findViewById(R.id.s_treats_linear_layout_add_merchantItem);

		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();
		if (MainApplication.isLoggedIn) {
			SlidingMain.main.findViewById(R.id.new_header_main_search_btn).setVisibility(
					View.GONE);
		}
	}
	/**
	 * Each call replaces ser with a new Service. The details handler calls this again whenever a
	 * reply carries no data.
	 */
	private void getTreatDetail(String auth_token, String id) {
		ser = new Service(this);
		ser.getTreatDetails(auth_token, id);
	}

	private void getProfile(String auth_token) {
		_serviceGetProfile = new Service(this);
		_serviceGetProfile.getProfile(auth_token);
	}

	private void getLevel(String auth_token) {
		_serviceGetLevels = new Service(this);
		_serviceGetLevels.getLevel(auth_token);
	}

	/**
	 * Called only from the profile branch of onCompleted, once a user id is known.
	 */
	private void getBadges(String auth_token, String user_id) {
		_serviceGetBadge = new Service(this);
		_serviceGetBadge.getBadges(auth_token, user_id);
	}

	/**
	 * Handles taps by view id. Without login, each button records on the main activity that login
	 * came from a treat detail with this id, then opens LoginActivity.
	 */
	public void onClicked(View v) {
		switch (v.getId()) {
		// Grab sends no request; it only swaps the grab button for the keep and redeem controls.
		case R.id.treats_grab:
			if (!isGrabSelected) {
				if (MainApplication.isLoggedIn) {
					grab.setVisibility(View.GONE);
					layout_redeem.setVisibility(View.VISIBLE);
					isGrabSelected = true;
				} else {
					Intent i1 = new Intent(getActivity(), LoginActivity.class);
					SlidingMain.main.isFromDetail = true;
					SlidingMain.main.isTreat = true;
					SlidingMain.main.id = id;
					startActivity(i1);
				}
			}
			break;
		case R.id.treats_keep:
			// Keep sends a grab request with the stored user id and leaves isRedeemSelected as it
			// is.
			if (MainApplication.isLoggedIn) {
				getTreatsGrab(prefs.getString("normetec_auth_token", ""),
						prefs.getString("normetec_profile_user_id", ""), id);
			} else {
				Intent i1 = new Intent(getActivity(), LoginActivity.class);
				SlidingMain.main.isFromDetail = true;
				SlidingMain.main.isTreat = true;
				SlidingMain.main.id = id;
				startActivity(i1);
			}
			break;
		case R.id.treats_redeem:
			if (MainApplication.isLoggedIn) {
				// The flag must be set before the request so that the reply handler opens the
				// wallet view.
				isRedeemSelected = true;
				getTreatsGrab(prefs.getString("normetec_auth_token", ""),
						prefs.getString("normetec_profile_user_id", ""), id);
			} else {
				Intent i1 = new Intent(getActivity(), LoginActivity.class);
				SlidingMain.main.isFromDetail = true;
				SlidingMain.main.isTreat = true;
				SlidingMain.main.id = id;
				startActivity(i1);
			}
			break;
		}
	}

	/**
	 * Requests the merchant's treats for the More tab, using the merchant id from the treat reply.
	 */
	private void getMerchantTreats(String auth_token, String id) {
		serMerchant = new Service(this);
		serMerchant.getTreatsMerchant(auth_token, id);
	}

	/**
	 * The progress dialog shown here is dismissed in onCompleted: without a reply, or in the
	 * ActionTreatsGrab branch.
	 */
	private void getTreatsGrab(String auth_token, String str_id, String id) {
		Common.displayProgressDialog(getActivity(), true);
		serGrab = new Service(this);
		serGrab.getTreatsGrab(auth_token, str_id, id);
	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		try {
			// A null response means the request itself failed; a keep or redeem closes its progress
			// dialog. An empty data payload on a response is handled per action below.
			if (result == null) {
				if (service == serGrab)
					Common.progressDialog.dismiss();
				mainApp.showError(getActivity(), getActivity(),
						"Failed to load data. Please make sure that the connection is OK, then try again.", null);
			} else {
				// A reply with no profile data re-requests with no retry limit; a false status
				// changes nothing. On success the side menu name and picture are set, each profile
				// value is written in its own commit, and badges are requested with the new user
				// id.
				if (result.getAction() == ServiceAction.ActionGetProfile) {
					UserProfile profile = (UserProfile) result.getData();
					if (profile == null) {
						getProfile(prefs.getString("normetec_auth_token",
								""));
					} else {
						if (profile._status) {
							SlidingMain.menuFragment.profileName.setText(profile._first_name + " " + profile._last_name);
							ImageDownloader d = new ImageDownloader(getActivity());
							d.download(Configs.API_URL + profile._picture, (ImageView) activity1
									.findViewById(R.id.new_side_menu_layout_user_image));
							prefs.edit().putString("normetec_profile_add_info", profile._additional_info).commit();
							prefs.edit().putString("normetec_profile_birthday", profile._birthday).commit();
							prefs.edit().putString("normetec_profile_display_name", profile._display_name).commit();
							prefs.edit().putString("normetec_profile_email", profile._email).commit();
							prefs.edit().putString("normetec_profile_first_name", profile._first_name).commit();
							prefs.edit().putString("normetec_profile_last_name", profile._last_name).commit();
							prefs.edit().putString("normetec_profile_gender", profile._gender).commit();
							prefs.edit().putString("normetec_profile_birthday", profile._birthday).commit();
							prefs.edit().putString("normetec_profile_nric", profile._nric).commit();
							prefs.edit().putString("normetec_profile_last_login", profile._last_login).commit();
							prefs.edit().putString("normetec_profile_mobile", profile._mobile).commit();
							prefs.edit().putString("normetec_profile_picture", profile._picture).commit();
							prefs.edit().putString("normetec_profile_shout_out", profile._shout_out).commit();
							prefs.edit().putString("normetec_profile_user_id", profile._user_id).commit();
							getBadges(prefs.getString("normetec_auth_token", ""), profile._user_id);
						}
					}
				} else if (result.getAction() == ServiceAction.ActionGetLevel) {
					LevelResult levelResult = (LevelResult) result.getData();
					if (levelResult == null)
						getLevel(prefs.getString("normetec_auth_token", ""));
					else {
						if (!levelResult._status) {
							getLevel(prefs.getString("normetec_auth_token", ""));
						} else {
							if (prefs.getString("normetec_my_level", "").length() == 0) {
								prefs.edit().putString("normetec_my_level", levelResult._data._level).commit();
								TextView tv_lvl = (TextView) activity1.findViewById(R.id.new_side_menu_layout_level_text);
								tv_lvl.setText(levelResult._data._level);
								try {
									int lvl = Integer.parseInt(levelResult._data._experience_points);
									int nxt_lvl = Integer.parseInt(levelResult._data._next_level_exp);
									// Progress is the percentage of experience toward the next
									// level. For example, 150 points out of 600 gives 25.0, shown
									// as "25%". A non-numeric value jumps to the empty catch,
									// leaving the level text set but no progress.
									double progress = ((double) lvl / (double) nxt_lvl) * 100;
									TextView tv_progress = (TextView) activity1.findViewById(R.id.new_side_menu_layout_level_progress_text);
									tv_progress.setText(String.valueOf((int) progress) + "%");
									ProgressBar prog_bar = (ProgressBar) activity1.findViewById(R.id.new_side_menu_layout_level_progressbar);
									prog_bar.setProgress((int) progress);
									prefs.edit().putString("normetec_my_progress", String.valueOf((int) progress)).commit();
								} catch (Exception ex) {}
							}
						}
					}
				}

				if (result.getAction() == ServiceAction.ActionGetBadges) {
					BadgesResult badges = (BadgesResult) result.getData();
					if (badges == null)
						 getBadges(prefs.getString("normetec_auth_token", ""),
									prefs.getString(
											"normetec_profile_user_id",
											""));
					else {
						if (badges._status) {
							int x = 0;
							// The shared badge_done list is filled only while it is empty, so
							// repeated replies do not add the same ids twice. The count shown
							// always comes from the reply's full list.
							if (Common.badge_done.size() == 0) {
								for (x = 0; x < badges._listDone.size(); x++)
									Common.badge_done.add(badges._listDone
											.get(x)._award_id);
							}
							x = badges._listDone.size();
							Button tv_lvl = (Button) activity1.findViewById(R.id.new_side_menu_layout_achievements_btn);
							// Shows the finished badge count in brackets after leading spaces, for
							// example "        [3]".
							tv_lvl.setText("        [" + x + "]");
							prefs.edit().putString("normetec_achievement_count", String.valueOf(badges._listDone.size())).commit();
						}

					}
				}
				// A missing payload re-requests the details with no retry limit. A false status
				// shows the server's message.
				if (result.getAction() == ServiceAction.ActionTreatDetails) {
					treatResult = (TreatDetailResult) result.getData();
					if (treatResult == null) {
						getTreatDetail(prefs.getString("normetec_auth_token", ""), id);
					} else {
						if (treatResult._status) {
							title.setText(treatResult.details.title);
							str_title = treatResult.details.title;
							imageLoader.download(true,
									treatResult.details.images_full,
									R.drawable.loading, image);
							// An empty description hides the whole text block. A null description
							// would throw into the outer catch, leaving the rest of the screen
							// unfilled.
							if(treatResult.details.description.length() != 0){
								text_details.setText(treatResult.details.description);
							}else{
								text_details_layout.setVisibility(View.GONE);
							}
							
							// The day count is filled now, and the time labels are filled once
							// right away so they show before the timer's first tick.
							days.setText(getDateDifference(treatResult.details.validity_peroid_end_date));
							getTimeDifference(treatResult.details.validity_peroid_end_time);
							timer = new Timer();
							image_url = treatResult.details.images_thumb;
							description = treatResult.details.description;

							// The More tab is filled by the ActionTreatsMerchant branch when this
							// reply arrives.
							getMerchantTreats(
									prefs.getString("normetec_auth_token",
											""),
									treatResult.details.merchant_id);
							// Existing rows are removed first, so a repeated reply does not list
							// outlets twice. Every row shows the merchant's thumbnail, not a
							// per-outlet image.
							layout_directions.removeAllViews();
							for (int i = 0; i < treatResult.details.outlets
									.size(); i++) {
								final View view = getActivity()
										.getLayoutInflater().inflate(
												R.layout.outlet_item, null);
								ImageView picture = (ImageView) view
										.findViewById(R.id.outlet_image);
								TextView name = (TextView) view
										.findViewById(R.id.outlet_name);
								TextView address = (TextView) view
										.findViewById(R.id.outlet_address);
								imageLoader.download(
										treatResult.details.merchant_images_thumb,
										R.drawable.icon_app, picture);
								name.setText(treatResult.details.outlets.get(i).name);
								address.setText(treatResult.details.outlets
										.get(i).address);
								// A copy of the loop index is kept for the listener, which opens
								// the map at that outlet.
								final int pos = i;
								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The outlet list is shared through Common so that
										// MerchantMap can look up the outlet at pos.
										Common.temp_outletDetails = new ArrayList<>();
										Common.temp_outletDetails = treatResult.details.outlets;
										SlidingMain.main
												.switchContentDetails(new MerchantMap(pos));
									}
								});
								layout_directions.addView(view);
							}

							// Both runnables are posted in order. The task is therefore assigned
							// before the AsyncTask that schedules it is started.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									task = new TimerTask() {
										@Override
										public void run() {
											getTimeDifference(treatResult.details.validity_peroid_end_time);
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
						} else {
							mainApp.showError(getActivity(), getActivity(), treatResult._message, "Error");
						}

					}
				} else if (result.getAction() == ServiceAction.ActionTreatsGrab) {
					TreatsGrabData treatResult = (TreatsGrabData) result.getData();
					if (treatResult == null) {
						Common.progressDialog.dismiss();
						mainApp.showError(getActivity(), getActivity(),
								"Failed to load data. Please make sure that the connection is OK, then try again.", null);
					} else {
						if (treatResult._status) {
							Common.progressDialog.dismiss();
							if (isRedeemSelected) {
								SlidingMain.main.switchContentDetails(new WalletTreatsDetailsActivity(treatResult.voucher_code));
							} else {
								AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
								alert.setMessage("Voucher has been downloaded to the wallet.");
								// The OK button only closes the notice.
								alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface arg0,int arg1) {
											}
										});
								alert.create().show();
							}
						} else {
							Common.progressDialog.dismiss();
							mainApp.showError(getActivity(), getActivity(), treatResult._message, "Error");
						}
					}
				} else if (result.getAction() == ServiceAction.ActionTreatsMerchant) {
					final TreatsResult treatResult = (TreatsResult) result.getData();
					if (treatResult == null)
						mainApp.showError(getActivity(), getActivity(),
								"Failed to load data. Please make sure that the connection is OK, then try again.", null);
					else {
						if (treatResult._status) {
							layout_morehere_addItem.removeAllViews();
							for (int i = 0; i < treatResult._list.size(); i++) {
								final View view = getActivity().getLayoutInflater().inflate(R.layout.more_here_item, null);
								ImageView picture = (ImageView) view.findViewById(R.id.morehere_image);
								TextView title = (TextView) view.findViewById(R.id.morehere_title);
								imageLoader.download(treatResult._list.get(i).images_thumb, R.drawable.icon_app, picture);
								title.setText(treatResult._list.get(i).title);

								final int pos = i;
								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										SlidingMain.main
												.switchContent(new TreatsDetail(
														treatResult._list.get(pos).id));
									}
								});
								layout_morehere_addItem.addView(view);
							}
						} else {
							mainApp.showError(getActivity(), getActivity(), treatResult._message, "Error");
						}

					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Parses the date in the default time zone, which gives midnight at its start, then subtracts
	 * the current time and rounds to whole days. For example, with the end date two days after
	 * today and the time now 15:00, 33 hours gives 1.375, returned as "1". An unparseable date
	 * returns null.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateDifference(String date) {
		String s = null;
		try {
			String pattern = "yyyy-MM-dd";
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			Date d = sdf.parse(date);

			Calendar calendar = Calendar.getInstance();

			// 86,400,000 ms still fits in int arithmetic before the value is widened to long.
			long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;
			long msDiff = d.getTime() - calendar.getTime().getTime();
			long daysDiff = Math.round((double) msDiff / MILLIS_PER_DAY);

			s = String.valueOf(daysDiff);

		} catch (ParseException e) {
		}

		return s;
	}

	@SuppressLint("SimpleDateFormat")
	public void getTimeDifference(String time) {
		Calendar calendar = Calendar.getInstance();
		try {
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
			Date date1 = df.parse(String.valueOf(calendar.getTime()
					.getHours())
					+ ":"
					+ String.valueOf(calendar.getTime().getMinutes())
					+ ":"
					+ String.valueOf(calendar.getTime().getSeconds()));
			Date date2 = df.parse(time);

			long timeInSeconds = (date2.getTime() - date1.getTime()) / 1000;
			// Past today's end time, the count runs to that time on the next day.
			if (timeInSeconds < 0)
				timeInSeconds += 24 * 3600;

			final long hours = timeInSeconds / 3600;

			timeInSeconds = timeInSeconds - (hours * 3600);
			final long minutes = timeInSeconds / 60;
			timeInSeconds = timeInSeconds - (minutes * 60);

			final long seconds = timeInSeconds;
			// The timer calls this from its own thread, so the labels are set on the UI thread.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					TreatsDetail.this.hours.setText(String.valueOf(hours));
					mins.setText(String.valueOf(minutes));
					secs.setText(String.valueOf(seconds));

				}
			});

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Root of the inflated layout, returned by onCreateView.
	 */
	private View rootView;

	/**
	 * Only schedules the task on the timer: first run at once, then every 1000 ms on the timer's
	 * thread. A failure, for example on a cancelled timer, is printed, and the countdown then
	 * stays at the value set when the reply arrived.
	 */
	public class AsyncUpdateTime extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			try {

				timer.scheduleAtFixedRate(task, 0, 1000);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Hands out the three tab views kept in fields. destroyItem only detaches a view from the
	 * pager, so instantiateItem can add the same view back later.
	 */
	public class SwipeyCourseDetailPageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Must match the size of CONTENT and the three branches of instantiateItem.
			return 3;
		}

		@Override
		public Object instantiateItem(View view, int position) {
			View v = null;
			if (position == 0) {
				((ViewPager) view).addView(dealTabView);
				v = dealTabView;
			} else if (position == 1) {
				((ViewPager) view).addView(outletTabView);
				v = outletTabView;
			} else {
				((ViewPager) view).addView(moreTabView);
				v = moreTabView;
			}
			return v;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT.
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved or restored.
			return null;
		}
	}

	/**
	 * Restores the search button for logged-in users. The timer is cancelled only if the task was
	 * created, that is, after a successful treat reply. The services are stopped and the image and
	 * cache are cleared; exceptions here are ignored.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (MainApplication.isLoggedIn) {
			SlidingMain.main.findViewById(R.id.new_header_main_search_btn).setVisibility(
					View.VISIBLE);
		}
		try {
			if (task != null) {
				task.cancel();
				timer.cancel();
				timer.purge();
				timer = null;
			}
			if (ser != null)
				ser.stop();
			if (serGrab != null)
				serGrab.stop();
			if (serMerchant != null)
				serMerchant.stop();
			if (_serviceGetLevels != null)
				_serviceGetLevels.stop();
			if (_serviceGetProfile != null)
				_serviceGetProfile.stop();
			image.setImageBitmap(null);
			imageLoader.clearCache();
		} catch (Exception ex) {

		}
	}

}
