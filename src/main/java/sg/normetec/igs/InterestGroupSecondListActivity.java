/*
 * Fragment that loads the interest groups for one group id, lists them through
 * InterestGroupSecondAdapter and fills in each row's like state from the external feed.
 * onCreateView reads the auth token and user id from shared preferences and starts the detail
 * request. Its response creates the adapter and sends one feed lookup per item, keyed by a source
 * URI built from the item's ids. Each feed response is matched to a row by that URI and sets
 * isLiked, like_count and feed_id. Setting the static refresh flag makes the next show reload the
 * list, and onDestroyView stops pending requests.
 */
package sg.normetec.igs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import sg.normetec.data.InterestGroupDetailResult;
import sg.normetec.data.InterestGroupInfo;

public class InterestGroupSecondListActivity extends Fragment implements ServiceListener {

    private MainApplication _mainApp;
    private View v;
    private LinearLayout _no_results_layout;
    private TextView _text_title;
    /**
     * The group id sent to getInterestGroupDetail; the no-argument constructor leaves it null.
     */
    private String _id;
    private ListView _listview_items;
    private InterestGroupSecondAdapter itemAdapter;
    private SharedPreferences p = null;
    /**
     * au goes to the adapter and to every feed lookup. user_id is compared with each like in a
     * feed to decide whether the current user liked the group. Both default to empty when not
     * stored.
     */
    private String au = null;
    private String user_id = null;

    /**
     * Static flag: when it is true, the next show of this fragment reloads the list and clears it.
     */
    public static boolean refresh = false;
    private Service _service_getInterestGroupDetail;
    /**
     * Holds only the service of the latest feed lookup, because getExFeed replaces it on each
     * call.
     */
    private Service ser;

    public InterestGroupSecondListActivity() {

    }

    public InterestGroupSecondListActivity(String id) {
        _id = id;
    }

    /**
     * When shown again, the header and currentFragment are reset.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) return;
        SlidingMain.currentFragment = FragmentLocation.InterestGroupSecond;
        SlidingMain.main.text_header.setText("Interest Groups");
        if (refresh) {
            getInterestGroupDetail(_id);
            refresh = false;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header text and currentFragment are set here as well as in onHiddenChanged, so they
        // are right on first creation and on each later show.
        p = getActivity().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
        au = p.getString("normetec_auth_token", "");
        user_id = p.getString("normetec_profile_user_id", "");
        SlidingMain.currentFragment = FragmentLocation.InterestGroupSecond;
        SlidingMain.main.text_header.setText("Interest Groups");
        v = inflater.inflate(R.layout.new_igs_list, container, false);

        _no_results_layout = (LinearLayout) v.findViewById(R.id.new_ig_title_text_no_result_layout);
        _listview_items = (ListView) v.findViewById(R.id.new_ig_detail_layout_items_listview);
        _text_title = (TextView) v.findViewById(R.id.new_ig_title_text);
        // The empty-state layout starts hidden; the detail response decides between it and the
        // list.
        _no_results_layout.setVisibility(View.GONE);

        _mainApp = MainApplication.getInstance();
        getInterestGroupDetail(_id);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Both the detail response and each feed response arrive here, told apart by action; any
     * exception raised while handling them is caught and dropped.
     */
    @Override
    public void onCompleted(Service service, ServiceResponse result) {
        if (result == null) {
            _mainApp.showError(getActivity(), getActivity(),
                    "Failed to load data. Please make sure that the connection is OK, then try again.", null);
            return;
        } else {
            try {
                if (result.getAction() == ServiceAction.ActionGetInterestGroupDetail) {
                    final InterestGroupDetailResult detailResult = (InterestGroupDetailResult) result.getData();
                    if (detailResult == null) {
                        // A null detail result sends the same request again, which also reopens
                        // the progress dialog.
                        getInterestGroupDetail(_id);
                        return;
                    }

                    if (detailResult._status) {
                        // The list is built inside runOnUiThread, because this step creates the
                        // adapter and changes views.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Common.progressDialog.dismiss();
                                if (detailResult._list.size() > 0) {
                                    _no_results_layout.setVisibility(View.GONE);
                                    _text_title.setVisibility(View.VISIBLE);
                                    itemAdapter = new InterestGroupSecondAdapter(getActivity(), getActivity(), detailResult._list);
                                    itemAdapter.setAuth_token(au);
                                    _listview_items.setAdapter(itemAdapter);
                                    if (detailResult._list.size() != 0) {
                                        // The header takes the first item's post_title in title
                                        // case; WordUtils.capitalizeFully turns "hiking CLUB" into
                                        // "Hiking Club".
                                        String str = WordUtils.capitalizeFully(detailResult._list.get(0).post_title);
                                        _text_title.setText(str);
                                        // Each item gets its source URI stored before its lookup
                                        // is sent, so the feed response can be matched back to it.
                                        for (int i = 0; i < detailResult._list.size(); i++) {
                                            String source_uri = createSourceURI(detailResult._list.get(i).id, detailResult._list.get(i).paid,
                                                    detailResult._list.get(i).igid, detailResult._list.get(i).ccid);
                                            detailResult._list.get(i).source_uri = source_uri;
                                            getExFeed(source_uri);
                                        }
                                    }
                                    // The Handler is created on the UI thread, so the list becomes
                                    // visible 3000 ms after the adapter is set, on that thread.
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            _listview_items.setVisibility(View.VISIBLE);
                                        }
                                    }, 3000);
                                } else {
                                    _no_results_layout.setVisibility(View.VISIBLE);
                                    _listview_items.setVisibility(View.GONE);
                                    _text_title.setVisibility(View.GONE);

                                }
                            }
                        });
                    } else {
                        // A failed status shows the empty-state layout in place of the list and
                        // the title.
                        Common.progressDialog.dismiss();
                        _no_results_layout.setVisibility(View.VISIBLE);
                        _listview_items.setVisibility(View.GONE);
                        _text_title.setVisibility(View.GONE);

                    }
                }

                if (result.getAction() == ServiceAction.ActionGetExFeed) {
                    ExFeedResult feedResult = (ExFeedResult) result.getData();
                    if (feedResult != null) {
                        if (feedResult._status) {
                            // Match the feed to its group and apply the like state
                            for (int i = 0; i < itemAdapter.getCount(); i++) {
                                InterestGroupInfo ig = (InterestGroupInfo) itemAdapter.getItem(i);
                                ExFeed feed = feedResult._exFeed;
                                // The first row whose stored URI equals the feed's target URI
                                // takes the result, and the return ends handling, so later rows
                                // are not checked.
                                if (ig.source_uri.equals(feed._target._source_uri)) {
                                    // A like whose id equals user_id marks the row liked.
                                    // like_count is copied from the feed on each pass through the
                                    // like list, so an empty like list leaves the count unchanged.
                                    for (int j = 0; j < feed._like_list.size(); j++) {
                                        if (feed._like_list.get(j).id.equals(user_id)) {
                                            ig.isLiked = true;
                                            itemAdapter.notifyDataSetChanged();
                                        }
                                        ig.like_count = feed._like_count;
                                    }
                                    ig.feed_id = feed._feed_id;
                                    return;
                                }
                            }

                        }
                    }
                }

            } catch (Exception ex) {
            }

        }

    }

    /**
     * Produces the same string as the adapter's createSourceURI, so a feed created by a like there
     * is the one matched here by equality.
     */
    protected String createSourceURI(String id, String _pa_id, String _ig_id, String _ccid) {
        String _exSource_uri = "http://www.portal.example/cc/activities/groups/?type=recommended&id=" +
                id + "&pa_id=" + _pa_id + "&ig_id=" + _ig_id + "&ccid=" + _ccid;
        return _exSource_uri;
    }

    /**
     * Sent only when logged in; the response comes back to onCompleted, where it is matched by
     * URI, not by row index.
     */
    private void getExFeed(final String source_uri) {
        if (MainApplication.isLoggedIn) {
            ser = new Service(this);
            ser.getExFeed(au, source_uri);
        }
    }

    /**
     * Opens the progress dialog, which the detail response dismisses.
     */
    private void getInterestGroupDetail(String igid) {
        Common.displayProgressDialog(getActivity(), true);
        _service_getInterestGroupDetail = new Service(this);
        _service_getInterestGroupDetail.getInterestGroupDetail(igid);
    }

    /**
     * When the view goes away, the detail request and the latest feed lookup are stopped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (ser != null) {
            ser.stop();
        }
        if (_service_getInterestGroupDetail != null) {
            _service_getInterestGroupDetail.stop();
        }
    }
}
