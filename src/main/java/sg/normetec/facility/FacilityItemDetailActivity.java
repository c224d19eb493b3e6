/*
 * A fragment that shows one facility's title, description, fee and image, plus a social bar for
 * liking, commenting, sharing, emailing and enquiring. Content either comes through the
 * constructor and is shown at once, or is fetched from a community-centre list or a detail request
 * and matched by id. Once content is known, createSourceURI builds a source URI and getExFeed
 * loads that URI's feed: liked state, like count and comments. Every Service request reports back
 * to onCompleted, which branches on the response action. A successful like, unlike or comment
 * fetches the feed again. The _exSource_* fields hold the shared content that later like, comment,
 * share, email and enquiry actions send.
 */
package sg.normetec.facility;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import sg.normetec.data.Comment;
import sg.normetec.data.ExFeedResult;
import sg.normetec.data.FacilityDetailResult;
import sg.normetec.data.FacilityInforResultCC;
import sg.normetec.data.GeneralResult;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.others.EventEnquiryActivity;
import sg.normetec.others.ShareActivity;
import sg.normetec.pacircle.CommentCompactAdapter;

public class FacilityItemDetailActivity extends Fragment implements ServiceListener,
		ClickListener {
	/**
	 * Views are looked up in onCreateView, so they are null before the fragment's view exists.
	 */
	private ImageView image;
	private ImageView iv_like;
	private TextView text_title;
	private TextView text_desc;
	private TextView text_fees;
	private TextView text_like_count;
	private EditText comment;
	private ImageDownloader _imageDownloader;
	protected LinearLayout _lv_comment_list;

	private MainApplication _mainApp;
	/**
	 * Content ids default to empty strings, so the length checks in onCreateView and
	 * createSourceURI never see null from the constructors that leave them unset.
	 */
	private String _id = "";
	private String _ccid = "";
	private String _pa_id = "";
	private String _facility_id = "";
	private View v;
	private SharedPreferences p = null;
	private String au = null;
	private String user_id = null;

	private String _exSource_uri = "";
	protected String _exSource_title = "";
	protected String _exSource_image = "";
	protected String _exSource_description = "";
	/**
	 * Set from the feed's like list and read by onClicked to choose between unlike and like.
	 */
	protected boolean _bLiked = false;
	protected String _like_count = "";
	protected String _fees = "";
	/**
	 * Each field holds only the latest request of its kind, because every call replaces it with a
	 * new Service; onDestroyView stops whatever these fields still point to.
	 */
	Service ser;
	Service serLike;
	Service service_getFacilitiesCC;
	Service serComment;
	Service serDetail;
	Service serUnlike;
	private boolean isRecommended = false;
	private boolean fromPACircle = false;
	/**
	 * The feed id from the last successful feed response; it stays null until one arrives, and
	 * unlikeFeed sends it as is.
	 */
	private String feed_id = null;

	/**
	 * Leaves fromPACircle false and every id empty, so onCreateView shows blank text with the
	 * default image and builds a source URI from empty ids.
	 */
	public FacilityItemDetailActivity() {
	}

	/**
	 * The caller supplies the content, so onCreateView shows it without fetching; with recommended
	 * true, the URI uses the pa_id and facility_id form.
	 */
	public FacilityItemDetailActivity(String pa_id, String id,
			String facility_id, String title, String content, String imageUrl,
			String fee, boolean recommended) {
		_pa_id = pa_id;
		_id = id;
		_facility_id = facility_id;
		_exSource_title = title;
		_exSource_description = content;
		_fees = fee;
		_exSource_image = imageUrl;
		isRecommended = recommended;
	}

	/**
	 * Supplies content for the ccid URI form; _pa_id and _facility_id stay empty, so recommended
	 * true would give a URI with empty pa_id and facility_id values.
	 */
	public FacilityItemDetailActivity(String id, String ccid, String title,
			String content, String imageUrl, String fee, boolean recommended) {
		_id = id;
		_ccid = ccid;
		_exSource_title = title;
		_exSource_description = content;
		_exSource_image = imageUrl;
		_fees = fee;
		isRecommended = recommended;
	}

	/**
	 * Fetches the detail once the views exist (onCreateView). onCompleted fills the views and
	 * matches the entry by facility_id. An empty id starts no fetch, so the fields stay blank.
	 */
	public FacilityItemDetailActivity(String pa_id, String id,
			String facility_id, boolean recommended) {
		_pa_id = pa_id;
		_id = id;
		_facility_id = facility_id;
		isRecommended = recommended;
		fromPACircle = true;
	}

	/**
	 * Fetches the whole CC facility list (in onCreateView) and picks the entry whose id equals id.
	 * An empty ccid starts no fetch.
	 */
	public FacilityItemDetailActivity(String id, String ccid,
			boolean recommended) {
		_id = id;
		_ccid = ccid;
		isRecommended = recommended;
		fromPACircle = true;
	}

	/**
	 * Resets the shared header and current-fragment marker when shown again, since another
	 * fragment may have changed them.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) return;
		SlidingMain.currentFragment = FragmentLocation.FacilityDetailItem;
		SlidingMain.main.text_header.setText("Facilities");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Claims the shared header and fragment marker on first creation; onHiddenChanged does the
		// same when the fragment is shown again.
		SlidingMain.currentFragment = FragmentLocation.FacilityDetailItem;
		SlidingMain.main.text_header.setText("Facilities");
		v = inflater.inflate(R.layout.facility_item_details, container, false);

		image = (ImageView) v
				.findViewById(R.id.facility_detail_layout_facility_image);
		iv_like = (ImageView) v.findViewById(R.id.facility_item_details_like_btn);
		text_title = (TextView) v.findViewById(R.id.facility_item_title_text);
		text_desc = (TextView) v
				.findViewById(R.id.facility_detail_layout_description_text);
		text_fees = (TextView) v
				.findViewById(R.id.facility_detail_layout_fees_text);
		text_like_count = (TextView) v
				.findViewById(R.id.facility_detail_layout_like_count);
		_lv_comment_list = (LinearLayout) v.findViewById(R.id.s_facility_layout_comment_list);
		_mainApp = MainApplication.getInstance();

		_imageDownloader = new ImageDownloader(getActivity());
		// The feed request below goes before onResume, which reads the token again.
		au = getActivity().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE).getString("normetec_auth_token", "");

		// Supplied content is shown directly. Otherwise ccid takes precedence over id when both
		// are set, and with neither set nothing is fetched.
		if (!fromPACircle) {
			// Fill the layout up.
			text_title.setText(_exSource_title);
			text_desc.setText(_exSource_description);
			text_fees.setText(_fees);
			// The literal string "null" counts as no image, as an empty string does, and both fall
			// back to the default drawable.
			if (!_exSource_image.equals("") && !_exSource_image.equals("null")) {
				_imageDownloader.download(true, _exSource_image,
						R.drawable.default_facility, image);
			} else {
				image.setImageResource(R.drawable.default_facility);
			}
			// Starts the feed request right away, which is why the token must already be read
			// above.
			createSourceURI();

		} else if (_ccid.length() != 0)
			getFacilitiesCC(_ccid);
		else if (_id.length() != 0)
			getFacilityDetail(_id);

		comment = (EditText) v
				.findViewById(R.id.s_facility_comment_bar_layout_comment_edittext);
		// Switches the window to pan mode when the comment box gains focus, so the keyboard slides
		// the content up rather than resizing it.
		comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					getActivity().getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				}
			}
		});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Preferences are read on every resume, so a login or logout elsewhere is picked up. p
		// stays null until this runs, and the email action depends on it.
		p = getActivity().getSharedPreferences("normetec_prefs",
				Context.MODE_PRIVATE);
		au = p.getString("normetec_auth_token", "");
		// Compared with like-list ids in onCompleted to decide whether this user has liked the
		// feed.
		user_id = p.getString("normetec_profile_user_id", "");
		initFavoriteBar();
	}

	/**
	 * Shows or hides the like view, the comment bar and the comment list together, based on login
	 * state. The comment list is the same view onCompleted shows or hides, so whichever runs last
	 * decides its visibility.
	 */
	private void initFavoriteBar() {

		LinearLayout fac_detail_like_view = (LinearLayout) v.findViewById(R.id.fac_det_like_view);
		RelativeLayout comment_layout = (RelativeLayout) v.findViewById(R.id.facility_comment_layout);
		LinearLayout comment_list = (LinearLayout) v
				.findViewById(R.id.s_facility_layout_comment_list);

		if (MainApplication.isLoggedIn) {
			fac_detail_like_view.setVisibility(View.VISIBLE);
			comment_layout.setVisibility(View.VISIBLE);
			comment_list.setVisibility(View.VISIBLE);
		} else {
			fac_detail_like_view.setVisibility(View.GONE);
			comment_layout.setVisibility(View.GONE);
			comment_list.setVisibility(View.GONE);
		}
	}

	/**
	 * Called after each feed response to sync the like icon with _bLiked and re-apply login-based
	 * visibility of the like view.
	 */
	protected void updateLayout() {
		LinearLayout fac_detail_like_view = (LinearLayout) v.findViewById(R.id.fac_det_like_view);
		if (_bLiked) {
			iv_like.setImageResource(R.drawable.btn_liked);
		} else {
			iv_like.setImageResource(R.drawable.btn_like);
		}

		if (MainApplication.isLoggedIn) {
			fac_detail_like_view.setVisibility(View.VISIBLE);
		} else {
			fac_detail_like_view.setVisibility(View.GONE);
		}
	}

	private void getFacilitiesCC(String ccid) {
		service_getFacilitiesCC = new Service(this);
		service_getFacilitiesCC.getFacilitiesCC(ccid);
	}

	private void getFacilityDetail(String facility_id) {

		serDetail = new Service(this);
		serDetail.getFacilityDetail(facility_id, isRecommended);
	}
	
	/**
	 * Builds the URI that keys the feed. For example, id "12" and ccid "3" without recommended
	 * give ...?type=cc&ID=12&ccid=3. A successful feed response later replaces this value with the
	 * server's source URI.
	 */
	protected void createSourceURI() {
		if (isRecommended)
			_exSource_uri = "http://www.portal.example/cc/facility.php?pa_id="
					+ _pa_id + "&ID=" + _id + "&facility_id=" + _facility_id;
		else
			_exSource_uri = "http://www.portal.example/cc/facility.php?type=cc&ID="
					+ _id + "&ccid=" + _ccid;
		getExFeed();
	}

	/**
	 * Does nothing when logged out, so the like state, count and comments stay at their defaults.
	 */
	protected void getExFeed() {

		if (MainApplication.isLoggedIn) {
			ser = new Service(this);
			ser.getExFeed(au, _exSource_uri);
		}
	}

	/**
	 * The progress dialog opened here is dismissed in the ActionCommentExFeed branch of
	 * onCompleted.
	 */
	protected void commentExFeed(String auth_token, String source_uri,
			String source_title, String source_image,
			String source_description, String comment) {

		Common.displayProgressDialog(getActivity(), true);

		serComment = new Service(this);
		serComment.commentExFeed(auth_token, source_uri, source_title,
				source_image, source_description, comment);
	}

	protected void likeExFeed(String auth_token, String source_uri,
			String source_title, String source_image, String source_description) {
		Common.displayProgressDialog(getActivity(), true);

		serLike = new Service(this);

		serLike.likeExFeed(auth_token, source_uri, source_title, source_image,
				source_description);
	}

	/**
	 * Sends the feed id stored from the last feed response rather than the source URI used for
	 * liking.
	 */
	private void unlikeFeed(String auth_token, String feed_id) {
		Common.displayProgressDialog(getActivity(), true);
		serUnlike = new Service(this);
		serUnlike.unlikeFeed(auth_token, feed_id);
	}

	public void featsUnlike(String auth_token) {
		Service _service = new Service(FacilityItemDetailActivity.this);
		_service.featsUnlike(auth_token);
	}
	
	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		if (result == null) {
			if (Common.progressDialog != null)
				Common.progressDialog.dismiss();
			_mainApp.showError(getActivity(), getActivity(),
					"Failed to load data. Please make sure that the connection is OK, then try again.", null);
		} else {
			if (result.getAction() == ServiceAction.ActionGetFacilitiesCC) {
				final FacilityInforResultCC _facilityInfoResultCC = (FacilityInforResultCC) result
						.getData();

				// A null payload sends the same request again, and each further null answer sends
				// another.
				if (_facilityInfoResultCC == null) {
					if (_ccid.length() != 0)
						getFacilitiesCC(_ccid);
				} else {
					// A failed status returns without a message, leaving the views as they were.
					if (_facilityInfoResultCC._status == false) {
						return;
					}
					// View changes are posted to the UI thread through the activity.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < _facilityInfoResultCC._list
									.size(); i++) {

								// Every list entry is checked without stopping, so the last entry
								// with a matching id wins. With no match the views keep their
								// previous content, but createSourceURI still runs.
								if (_facilityInfoResultCC._list.get(i).id.equals(_id)) {
									text_title.setText(_facilityInfoResultCC._list
											.get(i).title);
									_exSource_title = _facilityInfoResultCC._list
											.get(i).title;
									text_desc
											.setText(_facilityInfoResultCC._list
													.get(i).content);
									_exSource_description = _facilityInfoResultCC._list
											.get(i).content;
									text_fees
											.setText(_facilityInfoResultCC._list
													.get(i).fee);

									if (!_facilityInfoResultCC._list.get(i).image
											.equals("")
											&& !_facilityInfoResultCC._list
													.get(i).image.equals("null")) {

										_imageDownloader
												.download(
														true,
														_facilityInfoResultCC._list
																.get(i).image,
														R.drawable.default_facility,
														image);
										// _exSource_image changes only when the entry has a real
										// image, so a placeholder keeps the earlier value for
										// sharing and liking.
										_exSource_image = _facilityInfoResultCC._list
												.get(i).image;
									} else {
										image.setImageResource(R.drawable.default_facility);
									}
								}
							}
							createSourceURI();
						}
					});
				}
			}
			if (result.getAction() == ServiceAction.ActionGetFacilityDetail ||
					result.getAction() == ServiceAction.ActionGetFacilityDetailRecommended) {
				final FacilityDetailResult facilityDetailResult = (FacilityDetailResult) result
						.getData();
				// As in the list branch, a null payload repeats the detail request with the same
				// id.
				if (facilityDetailResult == null) {
					getFacilityDetail(_id);
				} else {
					if (facilityDetailResult._status == false) {
						Common.progressDialog.dismiss();
						_mainApp.showError(getActivity(), getActivity(),
								facilityDetailResult._message, "Error");
						return;
					}
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

							for (int i = 0; i < facilityDetailResult._facility.items
									.size(); i++) {

								// Entries are matched by facility_id rather than by the id that
								// was requested.
								if (facilityDetailResult._facility.items.get(i).id
										.equals(_facility_id)) {
									text_title
											.setText(facilityDetailResult._facility.items
													.get(i).title
													+ " @ "
													+ facilityDetailResult._facility.items
															.get(i).outletName);
									// The title combines the facility and outlet names, e.g.
									// "Pool" and "Clementi" give "Pool @ Clementi", and this
									// combined text is what gets shared and liked.
									_exSource_title = facilityDetailResult._facility.items
											.get(i).title
											+ " @ "
											+ facilityDetailResult._facility.items
													.get(i).outletName;
									text_desc
											.setText(facilityDetailResult._facility.items
													.get(i).content);
									_exSource_description = facilityDetailResult._facility.items
											.get(i).content;
									text_fees
											.setText(facilityDetailResult._facility.items
													.get(i).fee);

									if (!facilityDetailResult._facility.items
											.get(i).image.equals("")
											&& !facilityDetailResult._facility.items
													.get(i).image
													.equals("null")) {

										_imageDownloader
												.download(
														true,
														facilityDetailResult._facility.items
																.get(i).image,
														R.drawable.default_facility,
														image);
										_exSource_image = facilityDetailResult._facility.items
												.get(i).image;
									} else {
										image.setImageResource(R.drawable.default_facility);
									}
								}
							}
							createSourceURI();
						}
					});
				}
			}
			if (result.getAction() == ServiceAction.ActionGetExFeed) {
				ExFeedResult feedResult = (ExFeedResult) result.getData();

				if (feedResult == null) {
					// A null feed payload rebuilds the URI, which requests the feed again.
					createSourceURI();
				} else {
					if (feedResult._status) {
						// Server values replace the local URI, title and image, so later likes,
						// comments and shares use what the feed stored.
						_exSource_uri = feedResult._exFeed._target._source_uri;
						_exSource_title = feedResult._exFeed._target._title;
						_exSource_image = feedResult._exFeed._target._image;
						feed_id = feedResult._exFeed._feed_id;

						// Stops at the first id equal to user_id. For example, like ids ["7",
						// "42"] with user_id "42" give true, and an empty list gives false.
						if (feedResult._exFeed._like_list.size() != 0) {
							for (int i = 0; i < feedResult._exFeed._like_list
									.size(); i++) {

								if (feedResult._exFeed._like_list.get(i).id
										.equals(user_id)) {
									_bLiked = true;
									break;
								} else
									_bLiked = false;

							}
						} else
							_bLiked = false;

						ArrayList<Comment> arrayComment = new ArrayList<Comment>();
						// Copies the comments in reverse, so a server list [a, b, c] is displayed
						// as c, b, a.
						for (int i = feedResult._exFeed._comment_list.size() - 1; i > -1; i--) {
							arrayComment
									.add(feedResult._exFeed._comment_list
											.get(i));
						}
						CommentCompactAdapter adapter = new CommentCompactAdapter(
								getActivity(), getActivity(), arrayComment
								);
						if (_lv_comment_list != null) {
							// Old rows are removed first so that re-fetching after a new comment
							// does not duplicate them.
							if (_lv_comment_list.getChildCount() > 0)
								_lv_comment_list.removeAllViews();

							for (int i = 0; i < adapter.getCount(); i++) {
								// The adapter only builds row views, which are added straight into
								// the LinearLayout instead of being bound to a list view.
								View item = adapter.getView(i, null, null);
								_lv_comment_list.addView(item);
							}
							
							if (feedResult._exFeed._comment_list.size() == 0)
								_lv_comment_list.setVisibility(View.GONE);
							else
								_lv_comment_list.setVisibility(View.VISIBLE);							
						}

						_like_count = feedResult._exFeed._like_count;
						text_like_count.setText(_like_count);
					} else {
						// A failed feed status hides the comment list, but updateLayout still runs
						// below.
						_lv_comment_list.setVisibility(View.GONE);
					}
					updateLayout();
				}
			} else if (result.getAction() == ServiceAction.ActionLikeExFeed) {
				// Closes the dialog opened by likeExFeed before the result is checked.
				Common.progressDialog.dismiss();
				GeneralResult GResult = (GeneralResult) result.getData();
				if (GResult == null) {
					_mainApp.showError(getActivity(), getActivity(),
							"Failed to load data. Please make sure that the connection is OK, then try again.", null);
				} else {
					// After a successful like, the feed is fetched again to refresh the icon and
					// count, and the static refresh flags are set on two other facility screens.
					if (GResult._status) {
						getExFeed();
						featsLike(au);
						ASwipeyFacilityMainActivity.refresh = true;
						FacilityDetailActivity.refresh = true;
					} else {
						_mainApp.showError(getActivity(), getActivity(),
								GResult._message, "Error");
					}
				}
			} else if (result.getAction() == ServiceAction.ActionCommentExFeed) {
				Common.progressDialog.dismiss();
				GeneralResult GResult = (GeneralResult) result.getData();
				if (GResult == null) {
					_mainApp.showError(getActivity(), getActivity(),
							"Failed to load data. Please make sure that the connection is OK, then try again.", null);
				} else {
					if (GResult._status) {
						// Re-fetching rebuilds the comment rows, so the new comment appears
						// without a local insert.
						getExFeed();
						featsComment(au);
					} else {
						_mainApp.showError(getActivity(), getActivity(),
								GResult._message, "Error");
					}
				}
			} else if (result.getAction() == ServiceAction.ActionUnlikeFeed) {
				Common.progressDialog.dismiss();
				GeneralResult GResult = (GeneralResult) result.getData();
				if (GResult == null) {
					_mainApp.showError(getActivity(), getActivity(),
							"Failed to load data. Please make sure that the connection is OK, then try again.", null);
				} else {
					// Mirrors the like branch: re-fetch, report, and flag the other screens for
					// refresh.
					if (GResult._status) {
						getExFeed();
						featsUnlike(au);
						ASwipeyFacilityMainActivity.refresh = true;
						FacilityDetailActivity.refresh = true;
					} else {
						_mainApp.showError(getActivity(), getActivity(),
								GResult._message, "Error");
					}
				}
			}
		}
	}

	public void featsLike(String auth_token) {
		Service _service = new Service(FacilityItemDetailActivity.this);
		_service.featsLike(auth_token);
	}

	public void featsComment(String auth_token) {
		Service service = new Service(FacilityItemDetailActivity.this);
		service.featsComment(auth_token);
	}

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		// For details layout views.
		case R.id.facility_detail_layout_enquiry_button:
			try {
				SlidingMain.main
						.switchContentDetails(new EventEnquiryActivity(
								_exSource_title, "Facility", ""));
			} catch (Exception e) {
				Toast.makeText(getActivity(), "Please wait, data is loading.",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.facility_item_details_like_btn:
			// Toggles based on the state from the last feed response: unlike by feed id, or like
			// by the source URI and content.
			if (_bLiked)
				unlikeFeed(au, feed_id);
			else {
				likeExFeed(au, _exSource_uri, _exSource_title,
						_exSource_image, _exSource_description);
			}

			break;
		case R.id.facility_favorite_bar_email_image:
			try {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				// The recipient is the user's own profile email from preferences. If p is still
				// null because onResume has not run, the outer catch shows the loading toast.
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { p.getString(
						"normetec_profile_email", "") });
				i.putExtra(Intent.EXTRA_SUBJECT, _exSource_title);
				i.putExtra(
						Intent.EXTRA_TEXT,
						_exSource_description
								+ "\n\n http://www.normetec.sg/ifacility/?id="
								+ _id);
				try {
					startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(getActivity(),
							"There are no email clients installed.",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), "Please wait, data is loading.",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.s_facility_favorite_bar_share_image:
			try {
				SlidingMain.main.switchContentDetails(new ShareActivity(
						_exSource_title, _exSource_image, _id,
						_exSource_description, _exSource_uri, false, true));
			} catch (Exception e) {
				Toast.makeText(getActivity(), "Please wait, data is loading.",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.s_facility_comment_bar_layout_comment_image:
			// The comment is split on whitespace and each word is lowercased, then intersected
			// with a copy of the blacklist. For example, "Great POOL" becomes ["great", "pool"]
			// and is rejected if the list holds "pool". Blacklist entries are compared as they
			// are, and a word with attached punctuation such as "pool!" does not match "pool".
			if (!comment.getText().toString().equals("")) {
				// get black list words.
				ArrayList<String> strBlackList = new ArrayList<String>();
				for (int x = 0; x < Common.black_list_words.size(); x++) {
					strBlackList.add(Common.black_list_words.get(x));
				}

				String[] comment_strs = comment.getText().toString()
						.split("\\s+");
				List<String> wordList = Arrays.asList(comment_strs);
				ArrayList<String> wordsLowerCase = new ArrayList<String>();
				for (int i = 0; i < wordList.size(); i++) {
					wordsLowerCase.add(wordList.get(i).toLowerCase());
				}
				List<String> common = new ArrayList<String>(strBlackList);
				common.retainAll(wordsLowerCase);

				// get matched words
				if (common.size() != 0) {
					_mainApp.showError(getActivity(), getActivity(),
							"Post contains black listed words.", "Error");
				} else {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard before posting so the progress dialog and refreshed
					// comments are visible.
					imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
					commentExFeed(au, _exSource_uri, _exSource_title,
							_exSource_image, _exSource_description, comment
									.getText().toString());
				}
			} else
				Toast.makeText(getActivity(), "Write your comment first.",
						Toast.LENGTH_SHORT).show();
			// The input is cleared in every case, including a rejected or empty comment.
			comment.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (ser != null)
			ser.stop();
		if (serComment != null)
			serComment.stop();
		if (serDetail != null)
			serDetail.stop();
		if (serLike != null)
			serLike.stop();
		if (serUnlike != null)
			serUnlike.stop();
		if (service_getFacilitiesCC != null)
			service_getFacilitiesCC.stop();
		
		ImageDownloader img = new ImageDownloader(getActivity());
		img.clearCache();
	}
}
