/*
 * Shows events in a two-page swipeable view: a recommended list and a list for one CC chosen from
 * a spinner. onCreateView, and onHiddenChanged when the static refresh flag is set, start requests
 * for the CC list, the recommended events and the selected CC's events. Every Service reports back
 * to onCompleted, which branches on the response action and posts list updates to the UI thread.
 * After an event list loads, each event gets a source URI and its own ex-feed request, and each
 * feed reply is matched back to an event by that URI to fill in like data. onDestroyView stops all
 * outstanding requests and clears the image cache.
 */
package sg.normetec.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.ResultCode;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.CC;
import sg.normetec.data.CCResult;
import sg.normetec.data.EventInfo;
import sg.normetec.data.EventInfoResult;
import sg.normetec.data.ExFeed;
import sg.normetec.data.ExFeedResult;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.util.CCAdapter;

public class ASwipeyEventMainActivity extends Fragment implements ServiceListener {
    /**
     * Tab titles for the pager; getPageTitle indexes this modulo its length, so page 0 reads
     * "Recommended" and page 1 reads "CC".
     */
    private static final String[] CONTENT = new String[]{"Recommended", "CC"};
    /**
     * Read and cleared only in onHiddenChanged; while it is true, the next time the fragment is
     * shown it reloads the events, reloads the CC events and fetches the CC list if it is still
     * missing.
     */
    public static boolean refresh = false;
    /**
     * Inflated once in onCreateView and handed to the pager by instantiateItem, so the pager
     * reuses these same view objects instead of inflating new ones.
     */
    View viewRecommended;
    View viewCC;
    private View rootView;
    private ListView _listview_eventsRecommended;
    private ListView _listview_eventsCC;
    /**
     * Holds the latest CC-filtered response; the UI runnable reads this field when it runs, not a
     * copy taken when the response arrived.
     */
    private EventInfoResult _eventInfoResult;
    private EventInfoResult _eventInfoResultRecommended;
    private EventInfoAdapter _adapter_eventInfoRecommended;
    private EventInfoAdapterCC _adapter_eventInfo;
    private RelativeLayout progressDialogLayoutRecommended;
    private RelativeLayout progressDialogLayoutCC;
    private Spinner _spinner_cc;
    private LinearLayout no_results_layout;
    private MainApplication _mainApp;
    /**
     * Auth token and user id are read from these preferences in onCreateView and default to an
     * empty string when absent; user_id is compared with like entries in feed replies.
     */
    private SharedPreferences prefs = null;
    private String au = null;
    private String user_id = null;
    /**
     * Stays null until the first successful ActionGetCC response; until then loadCCList only
     * installs the listener, and getCC is requested only while this is null.
     */
    private CCAdapter _adapter_cc = null;
    /**
     * Spinner position remembered across reloads; starting at 0 means the first CC is loaded once
     * the spinner has items.
     */
    private int _nSelectedCC_pos = 0;
    /**
     * Compared with each received ccid so the matching entry can be reselected when a new CC list
     * arrives.
     */
    private String _ccid = "";
    FragmentPagerAdapter adapter;
    ViewPager pager;
    TabPageIndicator indicator;
    Service ser_exfeed;
    /**
     * Keeps every feed request started by getExFeed so onDestroyView can stop all of them, not
     * only the last one held in ser_exfeed.
     */
    private final ArrayList<Service> ser_exfeeds = new ArrayList<Service>();
    Service service_getCC;
    Service service_getEventCC;
    Service _service_getEvents;
    // Markers telling which list was loaded most recently
    private int recommended = 123;
    private int cc = 234;
    private int current = 0;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) return;
        // Only the shown state updates the shared header; returning early on hide leaves the
        // header to whichever fragment is now visible.
        SlidingMain.currentFragment = FragmentLocation.Event;
        SlidingMain.main.text_header.setText("Events");
        SlidingMain.main.search_btn.setVisibility(View.VISIBLE);
        // This runs when the fragment is shown again. The static refresh flag triggers one full
        // reload and is then cleared.
        if (refresh) {
            if (_adapter_cc == null) {
                getCC();
            }
            getEvents();
            loadCCList();
            refresh = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Marks this fragment as current and sets the shared header before any view work, matching
        // what onHiddenChanged does on later reappearances.
        SlidingMain.currentFragment = FragmentLocation.Event;
        SlidingMain.main.text_header.setText("Events");
        SlidingMain.main.search_btn.setVisibility(View.VISIBLE);

        prefs = this.getActivity().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
        au = prefs.getString("normetec_auth_token", "");
        user_id = prefs.getString("normetec_profile_user_id", "");
        getActivity().setTheme(R.style.StyledIndicators);

        // The pager adapter is set before the indicator is bound, because the indicator builds its
        // tabs from the pager's adapter and page titles.
        rootView = inflater.inflate(R.layout.swipey_event_main, container, false);
        SwipeyCourseDetailPageAdapter adapter = new SwipeyCourseDetailPageAdapter();
        pager = (ViewPager) rootView.findViewById(R.id.event_viewpager);
        pager.setAdapter(adapter);
        indicator = (TabPageIndicator) rootView.findViewById(R.id.event_indicator);
        indicator.setViewPager(pager);
        // On the first page the sliding menu can be opened with a swipe anywhere; on any other
        // page it opens only from the screen margin, so sideways swipes scroll the pager. The
        // indicator is moved to match the selected page.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                        indicator.setCurrentItem(0);
                        break;

                    default:
                        SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                        indicator.setCurrentItem(1);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        _mainApp = MainApplication.getInstance();

        // Both page views are inflated without a parent because the pager adds them itself in
        // instantiateItem.
        viewRecommended = getActivity().getLayoutInflater().inflate(R.layout.swipey_event_recommended, null);
        progressDialogLayoutRecommended = (RelativeLayout) viewRecommended.findViewById(R.id.s_erecommended_progress_dialog_layout);
        _listview_eventsRecommended = (ListView) viewRecommended.findViewById(R.id.s_event_recommended_listview);

        viewCC = getActivity().getLayoutInflater().inflate(R.layout.swipey_event_cc, null);
        _spinner_cc = (Spinner) viewCC.findViewById(R.id.s_event_cc_spinner);
        // Tapping anywhere in the header container opens the spinner dropdown, not only the
        // spinner itself.
        viewCC.findViewById(R.id.s_cc_header_layout_spinner_container_event).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _spinner_cc.performClick();
            }
        });
        progressDialogLayoutCC = (RelativeLayout) viewCC.findViewById(R.id.s_ecc_progress_dialog_layout);
        no_results_layout = (LinearLayout) viewCC.findViewById(R.id.s_event_no_result_layout);
        _listview_eventsCC = (ListView) viewCC.findViewById(R.id.s_event_cc_main_listview);


        // These requests must come after all views are looked up above, because getEvents,
        // getEventsCC and loadCCList change visibility on those views right away.
        if (_adapter_cc == null) {
            getCC();
        }
        getEvents();
        loadCCList();
        // The no-results panel stays hidden until a CC response reports a failed status or an
        // empty list.
        no_results_layout.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume only logs; data loading happens in onCreateView and onHiddenChanged.
        System.out.println("ASwipeyEventMainActivity.onResume()");

    }

    /**
     * A fresh listener is installed on every call, and spinner selections come back here through
     * onItemSelected; once the CC adapter exists, the remembered position is selected and its ccid
     * requested, e.g. position 2 loads the events of the third CC in the spinner.
     */
    private void loadCCList() {
        _spinner_cc.setOnItemSelectedListener(new SpinnerSelectedListener());
        if (_spinner_cc != null && _adapter_cc != null) {
            _spinner_cc.setSelection(_nSelectedCC_pos);
            CC item = (CC) _spinner_cc.getItemAtPosition(_nSelectedCC_pos);
            getEventsCC(item.ccid);
        }

    }

    /**
     * Shows the progress layout and hides the list until the response arrives; the field keeps
     * only the latest Service so onDestroyView can stop it.
     */
    private void getEvents() {
        progressDialogLayoutRecommended.setVisibility(View.VISIBLE);
        _listview_eventsRecommended.setVisibility(View.GONE);
        _service_getEvents = new Service(this);
        _service_getEvents.getEvents();
    }

    private void getCC() {
        service_getCC = new Service(this);
        service_getCC.getCC();
    }

    /**
     * Clears both the list and the no-results panel while loading, so neither stale state is
     * visible alongside the progress layout.
     */
    private void getEventsCC(String ccid) {
        progressDialogLayoutCC.setVisibility(View.VISIBLE);
        no_results_layout.setVisibility(View.GONE);
        _listview_eventsCC.setVisibility(View.GONE);

        service_getEventCC = new Service(this);
        service_getEventCC.getEventsCC(ccid);
    }

    /**
     * All responses arrive here and are routed by action; the whole body is in a try block, so any
     * exception is only printed and the progress layout may stay visible.
     */
    @Override
    public void onCompleted(Service service, final ServiceResponse result) {

        try {

            // A null response is treated as a connection failure for every action and is not
            // retried.
            if (result == null) {
                _mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
                return;
            }

            if (result.getAction() == ServiceAction.ActionGetEvents) {

                // A null payload means no usable data. A MovedTemp code offers the redirect, and
                // any other code shows the connection error.
                _eventInfoResultRecommended = (EventInfoResult) result.getData();
                // A null payload with a MovedTemp code offers the website redirect; any other code
                // hides the progress layout and shows the connection error.
                if (_eventInfoResultRecommended == null) {
                    if (result.getCode().equals(ResultCode.MovedTemp)) {
                        Common.redirectToWebsiteMessage(getActivity(), getActivity(), "Redirect to OnePA?", null);
                    } else {
                        progressDialogLayoutRecommended.setVisibility(View.GONE);
                        _mainApp.showError(getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
                    }
                    return;
                }

                // A false status shows an empty recommended list rather than an error.
                if (_eventInfoResultRecommended._status == false) {
                    progressDialogLayoutRecommended.setVisibility(View.GONE);
                    _listview_eventsRecommended.setVisibility(View.VISIBLE);
                    _listview_eventsRecommended.setAdapter(null);
                    return;
                }
                // Adapter and view changes are posted to the UI thread because this callback may
                // not run on it.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        _adapter_eventInfoRecommended = new EventInfoAdapter(getActivity(), getActivity(), _eventInfoResultRecommended._list);
                        _adapter_eventInfoRecommended.setAuth_token(au);
                        _listview_eventsRecommended.setAdapter(_adapter_eventInfoRecommended);

                        // Each event stores its computed URI before its feed is requested, because
                        // feed replies are matched to events only by that URI.
                        for (int i = 0; i < _eventInfoResultRecommended._list.size(); ++i) {
                            String source_uri = createSourceURI(_eventInfoResultRecommended._list.get(i).ccid, _eventInfoResultRecommended._list.get(i).pa_id, _eventInfoResultRecommended._list.get(i).activity_id, true);
                            _eventInfoResultRecommended._list.get(i).source_uri = source_uri;
                            getExFeed(source_uri);
                        }
                        // The progress layout is hidden after a fixed 3000 ms delay no matter how
                        // many feed replies have arrived, giving like data time to fill in before
                        // the list shows.
                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        progressDialogLayoutRecommended.setVisibility(View.GONE);
                                        _listview_eventsRecommended.setVisibility(View.VISIBLE);
                                    }
                                }, 3000);
                        current = recommended;
                    }
                });
            }
            // Checked with a separate if, not else-if, so this test also runs after the
            // ActionGetEvents branch.
            if (result.getAction() == ServiceAction.ActionGetEventsCC) {
                _eventInfoResult = (EventInfoResult) result.getData();

                // A null payload calls loadCCList again, which re-requests the selected CC's
                // events once the CC adapter exists, so a null reply is retried without a limit.
                if (_eventInfoResult == null) {
                    loadCCList();
                    return;
                }

                // A false status shows an empty list together with the no-results panel.
                if (_eventInfoResult._status == false) {
                    progressDialogLayoutCC.setVisibility(View.GONE);
                    _listview_eventsCC.setVisibility(View.VISIBLE);
                    _listview_eventsCC.setAdapter(null);
                    no_results_layout.setVisibility(View.VISIBLE);
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        current = cc;
                        _adapter_eventInfo = new EventInfoAdapterCC(getActivity(), getActivity(), _eventInfoResult._list);
                        // An empty list skips the adapter and feed requests and shows the
                        // no-results panel at once instead of waiting.
                        if (_eventInfoResult._list.size() > 0) {
                            _adapter_eventInfo.setAuth_token(au);
                            _listview_eventsCC.setAdapter(_adapter_eventInfo);
                            for (int i = 0; i < _eventInfoResult._list.size(); ++i) {
                                String source_uri = createSourceURI(_eventInfoResult._list.get(i).ccid, _eventInfoResult._list.get(i).pa_id, _eventInfoResult._list.get(i).activity_id, false);
                                _eventInfoResult._list.get(i).source_uri = source_uri;
                                getExFeed(source_uri);
                            }
                            new Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            progressDialogLayoutCC.setVisibility(View.GONE);
                                            _listview_eventsCC.setVisibility(View.VISIBLE);
                                            no_results_layout.setVisibility(View.GONE);
                                        }
                                    }, 3000);
                        } else {
                            progressDialogLayoutCC.setVisibility(View.GONE);
                            _listview_eventsCC.setVisibility(View.GONE);
                            no_results_layout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            // The recommended adapter is searched first, then the CC adapter; the method returns
            // at the first event whose source URI equals the feed's target URI, so one reply
            // updates at most one event and the CC list is skipped when a recommended event
            // matches.
            if (result.getAction() == ServiceAction.ActionGetExFeed) {

                ExFeedResult feedResult = (ExFeedResult) result.getData();
                if (feedResult == null) {
                    return;
                } else {

                    if (feedResult._status == false) {
                        return;
                    } else {
                        if (_adapter_eventInfoRecommended != null) {
                            for (int i = 0; i < _adapter_eventInfoRecommended.getCount(); ++i) {
                                EventInfo event = (EventInfo) _adapter_eventInfoRecommended.getItem(i);
                                ExFeed feed = feedResult._exFeed;
                                //check if source uris match
                                if (event.source_uri.equals(feed._target._source_uri)) {
                                    // like_count is assigned inside this loop, so it is set only
                                    // when the like list has entries; isLiked is only ever set to
                                    // true here and never cleared.
                                    for (int j = 0; j < feed._like_list.size(); j++) {
                                        //check if user already liked the feed
                                        if (feed._like_list.get(j).id.equals(user_id)) {
                                            event.isLiked = true;
                                            _adapter_eventInfoRecommended.notifyDataSetChanged();
                                        }
                                        event.like_count = feed._like_count;
                                    }
                                    // feed_id is stored on the matched event even when its like
                                    // list is empty.
                                    event.feed_id = feed._feed_id;
                                    return;
                                }
                            }
                        }
                        if (_adapter_eventInfo != null) {
                            for (int i = 0; i < _adapter_eventInfo.getCount(); ++i) {
                                EventInfo event = (EventInfo) _adapter_eventInfo.getItem(i);
                                ExFeed feed = feedResult._exFeed;
                                //check if source uris match
                                if (event.source_uri.equals(feed._target._source_uri)) {
                                    for (int j = 0; j < feed._like_list.size(); j++) {
                                        //check if user already liked the feed
                                        if (feed._like_list.get(j).id.equals(user_id)) {
                                            event.isLiked = true;
                                            _adapter_eventInfo.notifyDataSetChanged();
                                        }
                                        event.like_count = feed._like_count;
                                    }
                                    event.feed_id = feed._feed_id;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            else if (result.getAction() == ServiceAction.ActionGetCC) {

                final CCResult ccResult = (CCResult) result.getData();
                // A null payload immediately requests the CC list again, with no retry limit.
                if (ccResult == null) {
                    getCC();
                    return;
                }
                // A false status shows the server's message with an "Error" title and leaves the
                // spinner unchanged.
                if (ccResult._status == false) {
                    _mainApp.showError(getActivity(), getActivity(), ccResult._message, "Error");
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Remove PA items from the array
                        ArrayList<CC> cc_items = new ArrayList<CC>();

                        for (int i = 0; i < ccResult._list.size(); ++i) {
                            if (!ccResult._list.get(i).name.startsWith("PA-")) {
                                cc_items.add(ccResult._list.get(i));
                            }
                        }
                        _adapter_cc = new CCAdapter(getActivity(), getActivity(), R.layout.spinner_cc_row, R.id.spinner_row_cc_text, cc_items);
                        _spinner_cc.setAdapter(_adapter_cc);
                        // The index of the first entry in the received list whose ccid equals
                        // _ccid is passed to setSelection; with no match the selection is left as
                        // it is.
                        for (int i = 0; i < ccResult._list.size(); ++i) {
                            if (ccResult._list.get(i).ccid.equals(_ccid)) {
                                _spinner_cc.setSelection(i);
                                break;
                            }
                        }

                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Stores the chosen position and reloads that CC's events through loadCCList, which also
     * reinstalls this listener.
     */
    private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            _nSelectedCC_pos = pos;
            loadCCList();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Serves the two page views built in onCreateView instead of creating views itself; the page
     * count is fixed at 2.
     */
    public class SwipeyCourseDetailPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CONTENT[position % CONTENT.length];
        }

        @Override
        public Object instantiateItem(View container, int position) {

            // Position 0 gets the recommended view; any other position gets the CC view.
            if (position == 0) {
                ((ViewPager) container).addView(viewRecommended);
                return viewRecommended;
            } else {
                ((ViewPager) container).addView(viewCC);
                return viewCC;
            }
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so a page matches only when it is the same view
            // object.
            return view == ((View) object);
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so nothing about the pages is restored later.
            return null;
        }

    }

    /**
     * Creates the source uri string to be used as identifier for ExFeed
     *
     * @param _ccid        CC_ID
     * @param _pa_id       PA_ID
     * @param _activityID  ACTIVITY_ID
     * @param _bRecommend  IsRecommended
     */
    private String createSourceURI(String _ccid, String _pa_id, String _activityID, boolean _bRecommend) {
        String _exSource_uri;
        if (_bRecommend) {
            _exSource_uri = "http://www.portal.example/activities/events/?type=cc&ccid=" + _ccid + "&pa_id=" + _pa_id + "&ActivityID=" + _activityID;
        } else {
            _exSource_uri = "http://www.portal.example/recommended/events?pa_id=" + _pa_id + "&ActivityID=" + _activityID;
        }
        return _exSource_uri;
    }


    /**
     * Feed requests are sent only while logged in; otherwise events keep their default like state
     * and no feed Service is created.
     */
    private void getExFeed(String source_uri) {
        if (MainApplication.isLoggedIn) {
            // Each call replaces this field. Every feed request is also kept in a list and
            // stopped in onDestroyView.
            ser_exfeed = new Service(this);
            ser_exfeeds.add(ser_exfeed);
            ser_exfeed.getExFeed(au, source_uri);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The latest feed request is stopped first; the loop then skips that same object so it is
        // not stopped twice, and the list is cleared so the next view starts empty.
        if (ser_exfeed != null) {
            ser_exfeed.stop();
        }
        for (Service s : ser_exfeeds) {
            if (s != ser_exfeed) {
                s.stop();
            }
        }
        ser_exfeeds.clear();
        // Each single-request field holds only its most recent Service, so only those are stopped
        // here.
        if (service_getCC !=null){
            service_getCC.stop();
        }
        if (service_getEventCC !=null){
            service_getEventCC.stop();
        }
        if (_service_getEvents !=null){
            _service_getEvents.stop();
        }
        // A new ImageDownloader is created just to clear the image cache when the view is torn
        // down.
        ImageDownloader img = new ImageDownloader(getActivity());
        img.clearCache();

    }
}
