/*
 * Shows one facility's detail screen as a list of its items, built with FacilityItemAdapter. On
 * view creation it reads the auth token and user id from shared preferences and sends a detail
 * request, and every Service it starts reports back to onCompleted. A detail result fills the
 * list, gives each item a source URI, and sends one feed lookup per item. Each feed result copies
 * the like count, liked state and feed id onto the item whose URI matches. The static refresh flag
 * makes a later show reload the detail, and onDestroyView stops the latest detail service and
 * every feed service it started.
 */
package sg.normetec.facility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.ExFeed;
import sg.normetec.data.ExFeedResult;
import sg.normetec.data.FacilityDetailResult;
import sg.normetec.data.FacilityItem;
import sg.normetec.imageloader.ImageDownloader;

public class FacilityDetailActivity extends Fragment implements ServiceListener {

	private MainApplication _mainApp;
	private ListView _listview_items;
	private TextView _text_title;
	FacilityItemAdapter itemAdapter;
	private View v;
	private LinearLayout no_results_layout;

	/**
	 * Facility id, sent with the detail request and placed in each item's source URI; it survives
	 * recreation through onSaveInstanceState and onCreate.
	 */
	private String _id = "";
	private String pa_id = "";
	private String _title = "";
	/**
	 * Passed with the id to the detail request; true unless a constructor or saved state sets it
	 * otherwise.
	 */
	private boolean _bRecommended = true;

	/**
	 * Static, so any screen can set it. The next show of this fragment reloads the detail and
	 * clears the flag.
	 */
	public static boolean refresh = false;

	/**
	 * Read in onCreateView: au goes to the adapter and to each feed lookup, and user_id is matched
	 * against feed like lists.
	 */
	private SharedPreferences p = null;
	private String au = null;
	private String user_id = null;

	/**
	 * Services
	 */
	Service serDetail;
	Service serExfeed;
	/**
	 * Holds every feed Service started, because serExfeed only keeps the last one.
	 */
	private List<Service> serExfeedList = new ArrayList<Service>();

	public FacilityDetailActivity() {
	}

	/**
	 * pa_id set here is placed in each item's source URI.
	 */
	public FacilityDetailActivity(String id, String paId, String title,
			boolean recommended, boolean showItem) {
		_id = id;
		pa_id = paId;
		_bRecommended = recommended;
		_title = title;
	}

	/**
	 * Leaves pa_id empty, so the source URIs built later carry an empty pa_id.
	 */
	public FacilityDetailActivity(String title, String facility_id,
			boolean bRecommend, boolean bShowItems) {
		_title = title;
		_id = facility_id;
		_bRecommended = bRecommend;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
		// Only the switch back to visible is handled.
		if (hidden) return;

		// When shown again, the header is reset.
		SlidingMain.currentFragment = FragmentLocation.FacilityDetail;
		SlidingMain.main.text_header.setText("Facilities");

		if (refresh) {
			getFacilityDetail(_id);
			// Cleared after the reload is started, so one set of the flag causes one reload.
			refresh = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the values saved under the same keys, with defaults matching the field
		// initialisers.
		if (savedInstanceState != null) {
			_id = savedInstanceState.getString("facility_id", "");
			pa_id = savedInstanceState.getString("pa_id", "");
			_title = savedInstanceState.getString("title", "");
			_bRecommended = savedInstanceState.getBoolean("recommended", true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("facility_id", _id);
		outState.putString("pa_id", pa_id);
		outState.putString("title", _title);
		outState.putBoolean("recommended", _bRecommended);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Preferences are read again on each view creation, so the token matches the current
		// login.
		p = getActivity().getSharedPreferences("normetec_prefs",
				Context.MODE_PRIVATE);
		au = p.getString("normetec_auth_token", "");
		user_id = p.getString("normetec_profile_user_id", "");

		SlidingMain.currentFragment = FragmentLocation.FacilityDetail;
		SlidingMain.main.text_header.setText("Facilities");

		SlidingMain.main.mainHeaderLayout.setVisibility(View.VISIBLE);
		SlidingMain.main.searchHeaderLayout.setVisibility(View.INVISIBLE);

		v = inflater.inflate(R.layout.facility_detail_layout, container, false);

		_mainApp = MainApplication.getInstance();

		_listview_items = (ListView) v
				.findViewById(R.id.facility_detail_layout_items_listview);

		_text_title = (TextView) v.findViewById(R.id.facility_title_text);

		// Stays hidden until a successful detail response makes it visible.
		_listview_items.setVisibility(View.GONE);

		no_results_layout = (LinearLayout) v
				.findViewById(R.id.det_facility_no_result_layout);

		// Turns a title such as "SPORTS HALL" into "Sports Hall".
		String title = WordUtils.capitalizeFully(_title);

		_text_title.setText(title);

		// Opens the progress dialog that each branch of onCompleted's detail handling dismisses.
		getFacilityDetail(_id);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) {

		// A null response is treated as a failed request.
		if (result == null) {
			Common.progressDialog.dismiss();
			_mainApp.showError(
					getActivity(),
					getActivity(),
					"Failed to load data. Please make sure that the connection is OK, then try again.",
					null);
		} else {

			try {

				// Plain and recommended detail responses share the same handling.
				if (result.getAction() == ServiceAction.ActionGetFacilityDetail
						|| result.getAction() == ServiceAction.ActionGetFacilityDetailRecommended) {

					final FacilityDetailResult facilityDetailResult = (FacilityDetailResult) result
							.getData();

					// A null payload closes the progress dialog and shows an error.
					if (facilityDetailResult == null) {
						Common.progressDialog.dismiss();
						_mainApp.showError(
								getActivity(),
								getActivity(),
								"Failed to load data. Please make sure that the connection is OK, then try again.",
								null);
						return;
					}

					if (!facilityDetailResult._status) {

						Common.progressDialog.dismiss();

						_mainApp.showError(getActivity(), getActivity(),
								facilityDetailResult._message, "Error");

						return;
					}

					Common.progressDialog.dismiss();

					// Adapter and view changes run on the UI thread because they touch views.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {

							itemAdapter = new FacilityItemAdapter(
									getActivity(), getActivity(),
									facilityDetailResult._facility.items,
									pa_id, _id);

							itemAdapter.setAuth_token(au);
							_listview_items.setAdapter(itemAdapter);
							_listview_items.setVisibility(View.VISIBLE);

							// Each item gets its source_uri before its lookup is sent, so a feed
							// response can later be matched to it. With pa_id "12", id "5" and
							// item id "7" the URI ends with pa_id=12&ID=5&facility_id=7.
							if (facilityDetailResult._facility.items.size() != 0) {
								for (int i = 0; i < facilityDetailResult._facility.items
										.size(); i++) {

									String source_uri = createSourceURI(pa_id,
											_id,
											facilityDetailResult._facility.items
													.get(i).id);

									facilityDetailResult._facility.items.get(i).source_uri = source_uri;
									getExFeed(source_uri);
								}
							} else
								no_results_layout.setVisibility(View.VISIBLE);

						}
					});

				}

				// Finds the item whose source_uri equals the feed's target URI; the return after
				// the first match means each response updates at most one item.
				if (result.getAction() == ServiceAction.ActionGetExFeed) {

					ExFeedResult feedResult = (ExFeedResult) result.getData();

					if (feedResult != null && feedResult._status == true) {

						for (int i = 0; i < itemAdapter.getCount(); i++) {

							FacilityItem fac = (FacilityItem) itemAdapter
									.getItem(i);

							ExFeed feed = feedResult._exFeed;

							if (fac.source_uri.equals(feed._target._source_uri)) {

								// like_count is always copied, and the list is refreshed after the
								// like list has been checked for the current user.
								fac.like_count = feed._like_count;

								// isLiked is only ever set to true here, when the current user's
								// id is in the like list.
								for (int j = 0; j < feed._like_list.size(); j++) {

									if (feed._like_list.get(j).id
											.equals(user_id)) {
										fac.isLiked = true;
									}
								}

								fac.feed_id = feed._feed_id;
								itemAdapter.notifyDataSetChanged();

								return;
							}

						}
					}
				}

			} catch (Exception e) {
			}

		}

	}

	/**
	 * Builds the URI that identifies a facility item in the feed service.
	 */
	private String createSourceURI(String pa_id, String id, String facility_id) {

		// The URI is compared by exact string equality in onCompleted, so its format must match
		// what the feed service returns as the target URI.
		String exSource_uri = "http://www.portal.example/cc/facility.php?pa_id="
				+ pa_id + "&ID=" + id + "&facility_id=" + facility_id;
		return exSource_uri;
	}

	private void getExFeed(String source_uri) {

		// Feed lookups are only sent for logged-in users; otherwise items keep their default like
		// data.
		if (MainApplication.isLoggedIn) {
			// Replaced on every call; each feed service is also kept in serExfeedList so all
			// can be stopped in onDestroyView.
			serExfeed = new Service(this);
			serExfeedList.add(serExfeed);

			serExfeed.getExFeed(au, source_uri);
		}
	}

	private void getFacilityDetail(String facility_id) {

		Common.displayProgressDialog(getActivity(), true);

		// A new Service on each call; only the latest one is held in serDetail and stopped later.
		serDetail = new Service(this);

		serDetail.getFacilityDetail(facility_id, _bRecommended);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (serDetail != null) {
			serDetail.stop();
		}
		if (serExfeed != null) {
			serExfeed.stop();
		}
		for (Service s : serExfeedList) {
			s.stop();
		}
		// Emptied so a recreated view starts with no stale services.
		serExfeedList.clear();

		// Clears the image cache through a new downloader instance.
		ImageDownloader img = new ImageDownloader(getActivity());
		img.clearCache();
	}

}
