/*
 * Runs the signed-in user's profile screen: a header with name, picture and shout-out, plus three
 * swipeable pages for albums, friends and activity feed. onCreateView first fills the header from
 * values cached in shared preferences, then starts one network request per data set, each through
 * a fresh Service that reports back to this fragment. Every reply arrives in onCompleted, which
 * picks its branch by the response action, updates views, tab titles and the preference cache, and
 * often starts follow-up requests. Posting a shout-out is first checked against a black list
 * shared through Common. onDestroyView stops any request still held in a field.
 */
package sg.normetec.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.handmark.pulltorefresh.library.views.StaggeredGridView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sg.normetec.Common;
import sg.normetec.FragmentLocation;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.achievement.SwipeyAchievementsActivity;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.configs.Configs;
import sg.normetec.data.AlbumInfoResult;
import sg.normetec.data.BadgesResult;
import sg.normetec.data.BlackListWordsResult;
import sg.normetec.data.Feed;
import sg.normetec.data.FriendsResult;
import sg.normetec.data.GeneralResult;
import sg.normetec.data.LevelResult;
import sg.normetec.data.UserActivitiesResult;
import sg.normetec.data.UserProfile;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.pacircle.PACircleFeedAdapter;

public class SwipeyMyProfileActivity extends Fragment implements ServiceListener
{
    /**
     * Page titles; only index 0 is ever read from here, because getPageTitle returns the mutable
     * friends and activities texts for pages 1 and 2.
     */
    private static final String[] CONTENT = new String[]{"Albums", "Friends", "Activities"};

    public static boolean fromEdit = false;
    /**
     * Read in onHiddenChanged; when true, showing the fragment again re-fetches level, profile and
     * activities.
     */
    public static boolean isFromEdit = false;

    private View v;
    /**
     * Page views for albums, friends and activities, inflated once in onCreateView and handed out
     * by the pager adapter, so each page keeps its contents while the pager removes and re-adds
     * it.
     */
    View v0,v1, v2;

    /**
     * Preference store that caches the auth token, user id, profile fields and last seen level
     * between screens.
     */
    private SharedPreferences p = null;

    private GridView view_albums;
    private GridView view_friends;
    private MyAlbumAdapter adapter_albums;
    private FriendsAdapter adapter_friends;

    /**
     * Paging window for the activities request; both stay at 0 and 50 in this class, so every load
     * asks for the first 50 items.
     */
    private int startOffset = 0;
    private int limit = 50;

    /**
     * Loading overlays, one per page; each is shown while its page's request runs and hidden, with
     * the page's list made visible, when the reply is handled.
     */
    private RelativeLayout progressDialogLayoutV0;
    private RelativeLayout progressDialogLayoutV1;
    private RelativeLayout progressDialogLayoutV2;

    /**
     * Auth token passed to every service call; an empty string is used when none is stored.
     */
    private String au = null;
    private String user_id = null;
    /**
     * Profile values handed to the edit and achievements screens; set from preferences at creation
     * and overwritten by each successful profile reply.
     */
    private String picture, firstName, lastName;

    private MainApplication _mainApp;

    private String _name;
    private String _nric;
    private String _shout_out;
    private String _birthday;
    private String _gender;
    private String _picture;

    private PullToRefreshStaggeredGridView stag_myCircle;
    private PACircleFeedAdapter _adapter_feed;
    /**
     * Owned here but shared with the feed adapter, so it is cleared and refilled in place rather
     * than replaced, and the adapter keeps seeing the same list.
     */
    private ArrayList<Feed> _list_feed;

    // Temporary image view for Profile Picture
    private ImageView _imageview_profile_picture;

    // Image downloader
    private ImageDownloader imageLoader;

    // Services
    Service _serviceGetBadge;
    private Service _serviceAddAlbum;
    Service _serviceGetFriends;
    Service _serviceupdateShoutOut;
    Service _serviceGetPhotoAlbum;
    Service _serviceGetProfile;
    Service _serviceGetUserActivities;
    Service _serviceGetLevels;
    Service _serviceGetBlackList;

    /**
     * Reference size in pixels that the screen size is divided by to get the scale factors below.
     */
    private double screenWidth = 480;// reference display width
    private double screenHeight = 800;// reference display height
    /**
     * Scale factors of the real screen over the reference size, used to size the level-up dialog.
     */
    private double width = 0, height = 0;

    private EditText shout;
    private TextView shoutOut, name;

    /**
     * Last scroll position seen by the feed's scroll listener, kept to spot the move back into the
     * top rows.
     */
    private int tempPos = 0;

    // Tabs
    private Button achievements_tab;

    /**
     * Tab titles changed by the friends and activities replies; the indicator reads them through
     * getPageTitle after notifyDataSetChanged.
     */
    private String activities_text = "Activities [0]";
    private String friends_text = "Friends";

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // A hidden fragment has nothing to show, so only the return to view resets the shared
        // header and may reload data.
        if (hidden)
        {
            return;
        }
        // This runs when the screen is shown again, so the shared header is reset to this screen.
        SlidingMain.currentFragment = FragmentLocation.Profile;
        SlidingMain.main.text_header.setText("Profile");
        SlidingMain.main.search_btn.setVisibility(View.VISIBLE);

        // Re-applies the four-tab indicator style; onCreateView applies the same theme before
        // inflating.
        this.getActivity().setTheme(R.style.StyledIndicatorsFourTabs);

        // Level, profile and activities are reloaded because they can change after editing, while
        // albums, friends and badges are not refetched.
        if(isFromEdit)
        {
            getLevel(au);
            getProfile(au);
            getActivities(au, Integer.toString(startOffset), Integer.toString(limit));
        }
    }

    FragmentPagerAdapter adapter;

    /**
     * Tab strip bound to the pager; its titles are redrawn through notifyDataSetChanged whenever a
     * reply changes a tab title.
     */
    TabPageIndicator indicator;
    ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Sends the screen-view hit before any view is built.
        trackFragment();
        SlidingMain.currentFragment = FragmentLocation.Profile;
        SlidingMain.main.text_header.setText("Profile");
        SlidingMain.main.search_btn.setVisibility(View.VISIBLE);

        // Scale factors relative to the reference display size
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Example: a 720 by 1280 screen gives width 720 / 480 = 1.5 and height 1280 / 800 = 1.6.
        height = displaymetrics.heightPixels / screenHeight;
        width = displaymetrics.widthPixels / screenWidth;
        p = this.getActivity().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);

        // Cached values let the header show a name and shout-out at once; the profile request
        // started at the end of this method later replaces them.
        au = p.getString("normetec_auth_token", "");
        user_id = p.getString("normetec_profile_user_id", "");

        picture = p.getString("normetec_profile_picture", "");
        firstName = p.getString("normetec_profile_first_name", "");
        lastName = p.getString("normetec_profile_last_name", "");
        _name = p.getString("normetec_profile_first_name", "") + " " + p.getString("normetec_profile_last_name", "");
        _nric = p.getString("normetec_profile_nric", "");
        _birthday = p.getString("normetec_profile_birthday", "");
        _gender = p.getString("normetec_profile_gender", "");

        _shout_out = p.getString("normetec_profile_shout_out", "");

        this.getActivity().setTheme(R.style.StyledIndicatorsFourTabs);

        // Inflated with no parent, so the returned view takes no layout parameters from the
        // container.
        v = inflater.inflate(R.layout.swipey_profile_main, null);

        // Open the profile editor
        v.findViewById(R.id.s_new_profile_layout_edit_button).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Passes the current cached profile values, which a later profile reply may
                // already have refreshed.
                SlidingMain.main
                        .switchContentDetails(new MyProfileEdit(firstName, lastName, picture, _nric, _gender, _birthday));
            }
        });

        // Profile Page Shout Out with Post Button
        v.findViewById(R.id.s_new_profile_layout_post_button).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                /////////////////////////
                // Black list handling //
                /////////////////////////
                if (shout.getText().toString().length() != 0)
                {
                    // The shared black list is copied because retainAll below changes the list it
                    // is called on, and Common.black_list_words must stay whole for later posts.
                    ArrayList<String> strBlackList = new ArrayList<String>();

                    for (int x = 0; x < Common.black_list_words.size(); x++)
                    {
                        strBlackList.add(Common.black_list_words.get(x));
                    }

                    // Tokens are split on runs of whitespace and lowercased; black-list entries
                    // are compared as stored, so matching is by exact whole token.
                    String[] comment_strs = shout.getText().toString().split("\\s+");

                    List<String> wordList = Arrays.asList(comment_strs);
                    ArrayList<String> wordsLowerCase = new ArrayList<String>();

                    for (int i = 0; i < wordList.size(); i++)
                    {
                        wordsLowerCase.add(wordList.get(i).toLowerCase());
                    }

                    // Keeps only black-listed words that also occur in the post. Example: "Hello
                    // World" gives tokens hello and world; with world on the list, the result is
                    // [world] and the post is refused.
                    List<String> common = new ArrayList<String>(strBlackList);
                    common.retainAll(wordsLowerCase);

                    // Any single match blocks the post, so duplicates in either list make no
                    // difference.
                    if (common.size() != 0)
                    {
                        _mainApp.showError(getActivity(), getActivity(),
                                "Post contains black listed words.", "Error");
                        return;
                    }
                    ///////////////////////////////
                    // End of Black list handling//
                    ///////////////////////////////

                    updateShoutOut(au, shout.getText().toString());
                }
                else
                {
                    Toast.makeText(getActivity(), "Please enter something before you post.", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        // Set the temporary profile picture
        _imageview_profile_picture = (ImageView) v
                .findViewById(R.id.ss_new_profile_picture);

        // These views are filled from the cache now and again by each profile reply.
        name = (TextView) v.findViewById(R.id.s_new_profile_layout_name);
        shoutOut = (TextView) v.findViewById(R.id.s_new_profile_layout_shoutOut);
        shout = (EditText) v.findViewById(R.id.s_new_profile_layout_shout_edittext);

        // Tabs
        achievements_tab = (Button) v.findViewById(R.id.s_new_profile_achieves_tab);
        // Opens the achievements screen with the cached identity; the badge reply writes the done
        // count onto this button.
        achievements_tab.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SlidingMain.main.switchContentDetails(new SwipeyAchievementsActivity(user_id, picture, firstName, lastName));
            }
        });

        // Tabbed pages for albums, friends and activities
        SwipeyCourseDetailPageAdapter adapter = new SwipeyCourseDetailPageAdapter();
        // Page views come from the inner adapter, which hands out the three views inflated further
        // down in this method.
        pager = (ViewPager)v.findViewById(R.id.profile_viewpager);
        pager.setAdapter(adapter);

        indicator = (TabPageIndicator)v.findViewById(R.id.profile_indicator);

        // Binding the indicator after the pager has its adapter lets it read page count and
        // titles.
        indicator.setViewPager(pager);

        pager.setOnPageChangeListener(new OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Keeps the indicator on the selected page and changes how the sliding menu takes
                // swipes.
                switch (position)
                {
                case 0:
                    // On the first page a swipe anywhere can pull the sliding menu; on later pages
                    // only an edge swipe does, leaving other horizontal swipes to the pager.
                    SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                    indicator.setCurrentItem(0);
                    break;
                case 1:
                    SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                    indicator.setCurrentItem(1);
                    break;
                default:
                    SlidingMain.main.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                    indicator.setCurrentItem(position);
                    break;
                }

            }
        });

        // Assigned here, after the click listeners are set; the listeners only read it when
        // clicked.
        _mainApp = MainApplication.getInstance();
        imageLoader = new ImageDownloader(getActivity());

        // Each page's overlay and list are found right after inflation so the request methods
        // below can toggle them.
        v0 = this.getActivity().getLayoutInflater().inflate(R.layout.swipey_profile_albums, null);
        progressDialogLayoutV0 = (RelativeLayout) v0.findViewById(R.id.s_my_albums_progress_dialog_layout);
        view_albums = (GridView) v0.findViewById(R.id.s_albums_gridview);

        v1 = this.getActivity().getLayoutInflater().inflate(R.layout.swipey_profile_friends, null);
        progressDialogLayoutV1 = (RelativeLayout) v1.findViewById(R.id.s_my_friends_progress_dialog_layout);
        view_friends = (GridView) v1.findViewById(R.id.s_friends_gridview);

        v2 = this.getActivity().getLayoutInflater().inflate(R.layout.swipey_profile_activities, null);
        progressDialogLayoutV2 = (RelativeLayout) v2.findViewById(R.id.s_my_activities_progress_dialog_layout);

        // The feed list starts empty and is filled only by the activities reply.
        _list_feed = new ArrayList<Feed>();
        stag_myCircle = (PullToRefreshStaggeredGridView) v2.findViewById(R.id.profileMyCircle);
        // Pull-to-refresh is off, so the feed reloads only through requests started in code.
        stag_myCircle.setMode(PullToRefreshBase.Mode.DISABLED);

        _adapter_feed = new PACircleFeedAdapter(this, this.getActivity(), this.getActivity(), _list_feed, "mycircle");
        // The adapter gets this fragment as its listener together with token and user id, so
        // replies to requests it makes are handled in onCompleted.
        _adapter_feed.setServiceListenter(this, au, user_id);

        stag_myCircle.setAdapter(_adapter_feed);
        _adapter_feed.notifyDataSetChanged();

        stag_myCircle.getRefreshableView().setOnScrollListener(new StaggeredGridView.OnScrollListener()
        {
            @Override
            public void onScrollListener(int value, int position, int first_visible, int visible_count)
            {
                // Re-attach the adapter when scrolling back to the top
                if (tempPos > 2 && position <= 2)
                {
                    // Re-setting the adapter when scrolling back from below row 2 to row 2 or
                    // above rebuilds the top of the grid. Example: positions 5 then 1 trigger it;
                    // 1 then 2 do not.
                    stag_myCircle.setAdapter(_adapter_feed);
                }
                // Updated after the check so the next call compares against this position.
                tempPos = position;
            }
        });

        name.setText(_name);

        // A stored literal "null" is treated like an empty shout-out, so no pair of empty quotes
        // appears.
        if(_shout_out.equals("null") || _shout_out.length() == 0)
        {
            shoutOut.setText("");
        }
        else
        {
            shoutOut.setText("\"" + _shout_out + "\"");
        }

        // Seven requests start together; replies can arrive in any order, and onCompleted handles
        // each by its action.
        getBlackListWords(au);
        getProfile(au);
        getPhotoAlbum(au, "get_owner_album");
        getFriends(au);
        getBadges(au,user_id);
        getLevel(au);
        getActivities(au, Integer.toString(startOffset), Integer.toString(limit));
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(getActivity()).activityStart(getActivity());

    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }

    /**
     * Sets the screen name on the shared tracker and sends one app-view hit with it.
     */
    public void trackFragment() {

        Tracker easyTracker = EasyTracker.getInstance(getActivity());

        // Set a view that is overwritten by every activity:
        easyTracker.set("&cd", "User Profile");

        // send a hit:
        easyTracker.send(MapBuilder.createAppView().build());
    }

    private void getBlackListWords(String auth_token)
    {
        // A new Service replaces the field each time, so a retry from onCompleted leaves only the
        // latest request stoppable in onDestroyView.
        _serviceGetBlackList = new Service(this);
        _serviceGetBlackList.getBlackListWords(auth_token);
    }

    private void getProfile(String auth_token)
    {
        _serviceGetProfile = new Service(this);
        _serviceGetProfile.getProfile(auth_token);
    }

    private void updateShoutOut(String auth_token, String shoutout)
    {
        // Shows the shared progress dialog; the update-status branch of onCompleted dismisses it.
        Common.displayProgressDialog(this.getActivity(), true);

        _serviceupdateShoutOut = new Service(this);
        _serviceupdateShoutOut.updateShoutOut(auth_token, shoutout);
    }

    private void getLevel(String auth_token)
    {
        // Also called from onHiddenChanged and again from onCompleted when a level reply is null
        // or unsuccessful.
        _serviceGetLevels = new Service(this);
        _serviceGetLevels.getLevel(auth_token);
    }

    private void getBadges(String auth_token, String user_id)
    {
        _serviceGetBadge = new Service(this);
        _serviceGetBadge.getBadges(auth_token,user_id);
    }

    /**
     * This overload reads the user id from preferences and asks for items 0 to 50, without
     * touching the activities page's loading overlay.
     */
    private void getActivities(String auth_token)
    {
        _serviceGetUserActivities = new Service(this);
        _serviceGetUserActivities.getUserActivites(p.getString(
                "normetec_profile_user_id", ""), auth_token, "0", "50");
    }

    private void getFriends(String auth_token)
    {
        // The friends grid is hidden behind its spinner until the friends reply shows it again.
        progressDialogLayoutV1.setVisibility(View.VISIBLE);
        view_friends.setVisibility(View.GONE);

        _serviceGetFriends = new Service(this);
        _serviceGetFriends.getFriends(auth_token);
    }

    private void getPhotoAlbum(String auth_token, String action)
    {
        // The albums grid is hidden behind its spinner until the album reply shows it again.
        progressDialogLayoutV0.setVisibility(View.VISIBLE);
        view_albums.setVisibility(View.GONE);

        _serviceGetPhotoAlbum = new Service(this);
        _serviceGetPhotoAlbum.callGetPhotoAlbum(auth_token, action);
    }

    private void getActivities(String auth_token, String offset, String limit)
    {
        // The feed is hidden behind its spinner until the activities reply shows it again.
        progressDialogLayoutV2.setVisibility(View.VISIBLE);
        stag_myCircle.setVisibility(View.GONE);

        _serviceGetUserActivities = new Service(this);
        _serviceGetUserActivities.getUserActivites(user_id, auth_token, offset, limit);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Single callback for every Service created here and for the feed adapter; each block checks
     * the action, and a null data object usually starts the same request again.
     */
    @Override
    public void onCompleted(Service targetService, final ServiceResponse result)
    {
        try
        {
            // A null response means no data at all; a generic connection error is shown and
            // nothing is retried.
            if (result == null)
            {
                _mainApp.showError(this.getActivity(), this.getActivity(),
                        "Failed to load data. Please make sure that the connection is OK, then try again.", null);
            }
            else
            {
                // Get Badges
                if (result.getAction() == ServiceAction.ActionGetBadges)
                {
                    final BadgesResult badges = (BadgesResult) result.getData();

                    // A reply without data starts the badge request again and stops handling this
                    // response.
                    if (badges == null)
                    {
                        getBadges(au,user_id);
                        return;
                    }

                    if (badges._status)
                    {
                        // The leading spaces place the count next to the button's icon text; only
                        // the number of done badges is shown.
                        achievements_tab.setText("      [" + badges._listDone.size() + "]");
                        indicator.notifyDataSetChanged();
                    }
                }

                // Get Friends
                if (result.getAction() == ServiceAction.ActionGetFriends)
                {
                    final FriendsResult friendResult = (FriendsResult) result.getData();

                    if (friendResult == null)
                    {
                        getFriends(au);
                        return;
                    }

                    if (friendResult._status)
                    {
                        // List and count updates are posted to the UI thread with runOnUiThread
                        // before touching views.
                        this.getActivity().runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                // The shared friend-id list is rebuilt from scratch each time, so
                                // it mirrors only the latest reply.
                                Common.friends_user_ids.clear();

                                for(int i = 0; i<friendResult._list.size(); i++)
                                {
                                    Common.friends_user_ids.add(friendResult._list.get(i)._user_id);
                                }

                                // Example: 150 friends shows "Friends [99+]", 12 shows "Friends
                                // [12]"; with 0 the title keeps its previous text.
                                if(friendResult._list.size() > 99)
                                {
                                    friends_text = "Friends [99+]";
                                    indicator.notifyDataSetChanged();
                                }
                                else if(friendResult._list.size() != 0)
                                {
                                    friends_text = "Friends [" + (friendResult._list.size()) + "]";
                                    indicator.notifyDataSetChanged();
                                }

                                // A new adapter is made for every reply rather than updating the
                                // old one.
                                adapter_friends = new FriendsAdapter(getActivity(),
                                        getActivity(), friendResult._list);
                                view_friends.setAdapter(adapter_friends);

                                progressDialogLayoutV1.setVisibility(View.GONE);
                                view_friends.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    else
                    {
                        // On a failed status the spinner is removed so the previous grid shows,
                        // and the server message is displayed.
                        progressDialogLayoutV1.setVisibility(View.GONE);
                        view_friends.setVisibility(View.VISIBLE);
                        _mainApp.showError(this.getActivity(), this.getActivity(),
                                friendResult._message, "Error");
                    }
                }

                // Get Albums
                if (result.getAction() == ServiceAction.ActionGetAlbumInfo)
                {
                    final AlbumInfoResult albumResult = (AlbumInfoResult) result.getData();

                    if (albumResult == null)
                    {
                        getPhotoAlbum(au, "get_owner_album");
                        return;
                    }

                    // Album adapter gets the list and the album-add service field; the grid is
                    // shown after the adapter is set.
                    if (albumResult._status)
                    {
                        this.getActivity().runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                adapter_albums = new MyAlbumAdapter(getActivity(),
                                        getActivity(), albumResult._list, _serviceAddAlbum);
                                view_albums.setAdapter(adapter_albums);

                                progressDialogLayoutV0.setVisibility(View.GONE);
                                view_albums.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    else
                    {
                        progressDialogLayoutV0.setVisibility(View.GONE);
                        view_albums.setVisibility(View.VISIBLE);
                        _mainApp.showError(this.getActivity(), this.getActivity(),
                                albumResult._message, "Error");
                    }
                }

                // Get and Store Levels detail
                if (result.getAction() == ServiceAction.ActionGetLevel)
                {
                    // Level data drives the level-up dialog, the stored level and the side menu's
                    // level text and progress bar.
                    final LevelResult levelResult = (LevelResult) result.getData();

                    if (levelResult == null)
                    {
                        getLevel(au);
                        return;
                    }

                    if (levelResult._status)
                    {
                        //////////////////
                        // LEVEL UP!!!  //
                        //////////////////
                        String saved_level = p.getString("normetec_my_level", "");
                        // With no stored level the reply is its own baseline, so a first run never
                        // shows the dialog. Example: stored 3, returned 4 opens it; stored 4,
                        // returned 4 does not.
                        int prev_level = saved_level.length() == 0 ? Integer.valueOf(levelResult._data._level) : Integer.valueOf(saved_level);
                        int returned_level = Integer.valueOf(levelResult._data._level);

                        // Only an increase opens the dialog; a lower level is stored without any
                        // notice.
                        if(returned_level > prev_level)
                        {
                            final Dialog dialog = new Dialog(getActivity());

                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                            dialog.setContentView(R.layout.level_up_badge);

                            Button close_btn = (Button)dialog.findViewById(R.id.level_up_badge_close_btn);
                            close_btn.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    dialog.dismiss();
                                }
                            });

                            // Dialog size scales from 440 by 460 at the reference size; at scale
                            // 1.5 by 1.6 that is 660 by 736 pixels.
                            dialog.getWindow().setLayout((int) (440 * width), (int) (460 * height));
                            dialog.show();
                        }

                        // The new level is stored whether or not it rose, so the next reply
                        // compares against it.
                        p.edit()
                                .putString("normetec_my_level",
                                        levelResult._data._level).commit();

                        // These views are found in the activity's layout, not this fragment's.
                        TextView tv_lvl = (TextView) SlidingMain.main.findViewById(R.id.new_side_menu_layout_level_text);
                        tv_lvl.setText(levelResult._data._level);

                        try
                        {
                            int lvl = Integer.parseInt(levelResult._data._experience_points);

                            int nxt_lvl = Integer.parseInt(levelResult._data._next_level_exp);

                            // The cast to double keeps the fraction. Example: 150 of 200
                            // experience gives 75.0, shown as "75%" and set as bar progress 75.
                            double progress = ((double) lvl / nxt_lvl) * 100;

                            TextView tv_progress = (TextView) SlidingMain.main.findViewById(R.id.new_side_menu_layout_level_progress_text);
                            tv_progress.setText(((int) progress) + "%");
                            ProgressBar prog_bar = (ProgressBar) SlidingMain.main.findViewById(R.id.new_side_menu_layout_level_progressbar);
                            prog_bar.setProgress((int) progress);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // An unsuccessful level reply starts the request again.
                        getLevel(au);
                    }
                }

                // Update status
                if (result.getAction() == ServiceAction.ActionUpdateStatus)
                {
                    final GeneralResult updateResult = (GeneralResult) result.getData();

                    // Dismissed before any check, because updateShoutOut opened it for this
                    // request.
                    Common.progressDialog.dismiss();

                    if (updateResult == null)
                    {
                        _mainApp.showError(this.getActivity(), this.getActivity(),
                                "Failed to load data. Please make sure that the connection is OK, then try again.", null);
                        return;
                    }

                    if (updateResult._status)
                    {
                        Tracker easyTracker = EasyTracker.getInstance(getActivity());

                        // Set a view that is overwritten by every activity:
                        easyTracker.set("&cd", "Update status");

                        // send a hit:
                        easyTracker.send(MapBuilder.createAppView().build());

                        // Stores the text still in the box before it is cleared on the next line;
                        // the profile request that follows then redraws the header.
                        p.edit().putString("normetec_profile_shout_out", shout.getText().toString()).commit();
                        shout.setText("");

                        // Activities are reloaded too, so the feed and its count include the new
                        // post.
                        getProfile(au);
                        getActivities(au, Integer.toString(startOffset), Integer.toString(limit));
                    }
                    else
                    {
                        _mainApp.showError(this.getActivity(), this.getActivity(),
                                updateResult._message, "Error");
                    }
                }

                // Get Profile
                if (result.getAction() == ServiceAction.ActionGetProfile)
                {
                    final UserProfile profile = (UserProfile) result.getData();

                    if (profile == null)
                    {
                        getProfile(au);
                        return;
                    }

                    // Every profile field is written to the preference cache so other screens and
                    // the next start see them.
                    if (profile._status)
                    {
                        p.edit().putString("normetec_profile_birthday", profile._birthday).commit();
                        p.edit().putString("normetec_profile_first_name", profile._first_name).commit();
                        p.edit().putString("normetec_profile_gender", profile._gender).commit();
                        p.edit().putString("normetec_profile_last_name", profile._last_name).commit();
                        p.edit().putString("normetec_profile_picture", profile._picture).commit();
                        p.edit().putString("normetec_profile_shout_out", profile._shout_out).commit();
                        p.edit().putString("normetec_profile_nric", profile._nric).commit();
                        p.edit().putString("normetec_profile_mobile", profile._mobile).commit();

                        firstName = profile._first_name;
                        lastName = profile._last_name;
                        picture = profile._picture;
                        // The fields read by the edit and achievements listeners are refreshed
                        // here, so those screens get the latest values.
                        _name = profile._first_name.toString() + " " + profile._last_name.toString();

                        _picture = profile._picture.toString();
                        _gender = profile._gender.toString();
                        _nric = profile._nric.toString();
                        _shout_out = profile._shout_out.toString();
                        _birthday = profile._birthday.toString();

                        final String _user_image = p.getString("normetec_profile_picture", "");

                        ImageDownloader d = new ImageDownloader(getActivity());
                        // An empty picture path downloads nothing and leaves both image views as
                        // they were.
                        if(_user_image == null || _user_image.length() == 0)
                        {

                        }
                        else
                        {
                            // The relative picture path is joined to the API base and drawn into
                            // both this header and the side menu's picture.
                            d.download(Configs.API_URL + _user_image, _imageview_profile_picture);
                            d.download(Configs.API_URL + _user_image, SlidingMain.menuFragment.userProfilePic);
                        }

                        name.setText(profile._first_name + " " + profile._last_name);

                        // Same rule as at creation: a literal "null" or empty shout-out shows no
                        // text.
                        if (profile._shout_out.toString().equals("null") || profile._shout_out.toString().length() == 0)
                        {
                            shoutOut.setText("");
                        }
                        else
                        {
                            shoutOut.setText("\"" + profile._shout_out.toString() + "\"");
                        }
                    }
                    else
                    {
                        _mainApp.showError(this.getActivity(), this.getActivity(),
                                profile._message, "Error");
                    }
                }

                // Get User Activities for Activity Screen
                if (result.getAction() == ServiceAction.ActionUserActivities)
                {
                    final UserActivitiesResult activity = (UserActivitiesResult) result.getData();

                    if (activity == null)
                    {
                        getActivities(au, Integer.toString(startOffset),
                                Integer.toString(limit));
                        return;
                    }

                    if (activity._status)
                    {
                        this.getActivity().runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                // A full page of 50 items is shown as "Activities [50+]"; any
                                // shorter list shows its exact size.
                                if(activity._list.size() == 50)
                                {
                                    activities_text = "Activities [" + activity._list.size() + "+]";
                                    indicator.notifyDataSetChanged();
                                }
                                else
                                {
                                    activities_text = "Activities [" + (activity._list.size()) + "]";
                                    indicator.notifyDataSetChanged();
                                }

                                // Refilled in place so the feed adapter, which holds this list,
                                // sees the new items after notifyDataSetChanged.
                                _list_feed.clear();

                                for (int i = 0; i < activity._list.size(); i++)
                                {
                                    _list_feed.add(activity._list.get(i));
                                }

                                // Like flags are set before the adapter is told about the data, so
                                // items draw with the correct like state.
                                updateLikingStatus(_list_feed);
                                _adapter_feed.notifyDataSetChanged();
                                stag_myCircle.invalidate();

                                progressDialogLayoutV2.setVisibility(View.GONE);
                                stag_myCircle.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    else
                    {
                        progressDialogLayoutV2.setVisibility(View.GONE);
                        stag_myCircle.setVisibility(View.VISIBLE);
                    }
                }

                if (result.getAction() == ServiceAction.ActionDeleteFeed)
                {
                    // The only other object given this fragment as listener is the feed adapter,
                    // the other source of results besides this class's own requests.
                    final GeneralResult deleteFeed = (GeneralResult) result.getData();

                    // The progress dialog is dismissed on every outcome; only success reloads the
                    // feed.
                    if (deleteFeed == null)
                    {
                        Common.progressDialog.dismiss();
                        return;
                    }
                    if (deleteFeed._status)
                    {
                        Common.progressDialog.dismiss();
                        getActivities(au, Integer.toString(startOffset), Integer.toString(limit));
                    }
                    else
                    {
                        Common.progressDialog.dismiss();
                    }
                }

                // Get back the black list words and keep them in Common
                if(result.getAction() == ServiceAction.ActionGetBlackListWords)
                {
                    final BlackListWordsResult blackListResult = (BlackListWordsResult) result.getData();

                    // The list is retried on a missing or failed reply; on success words are
                    // appended to the shared list without clearing it first.
                    if (blackListResult == null)
                    {
                        getBlackListWords(au);
                    }
                    else if (blackListResult._status)
                    {
                        for(int i=0;i<blackListResult._list.size();i++)
                        {
                            Common.black_list_words.add(blackListResult._list.get(i));
                        }
                    }
                    else
                    {
                        getBlackListWords(au);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception in a branch, such as a bad number in the level data, ends handling of
            // that reply after a stack trace; the branch's remaining steps are skipped.
            e.printStackTrace();
        }
    }

    /**
     * Marks each feed item as liked or not by finding this user's id in the item's like-id text;
     * it relies on the like count matching the number of entries.
     */
    private void updateLikingStatus(ArrayList<Feed> data)
    {
        // Set whether user had liked a particular feed
        for (int i = 0; i < data.size(); i++)
        {
            int likeCount = Integer.parseInt(data.get(i)._like_count);

            if (likeCount > 0)
            {
                // Drops the first and last characters, then splits on commas. Example:
                // [a:"12",b:"34"] gives a:"12" and b:"34".
                String[] likeIds = data.get(i)._like_user_ids.substring(1,
                        data.get(i)._like_user_ids.length() - 1).split(",");

                for (int k = 0; k < likeIds.length; k++)
                {
                    // Takes the part after the first colon and trims it, then drops its first and
                    // last characters; a:"12" becomes "12" and then 12.
                    String temp = likeIds[k].split(":")[1].trim();

                    likeIds[k] = String.valueOf(temp).substring(1, temp.length() - 1);

                    if (likeIds[k].equals(user_id))
                    {
                        data.get(i)._is_liked = true;
                        break;
                    }
                    else if (k == likeCount - 1)
                    {
                        // Only reaching entry likeCount - 1 without a match sets false; if the
                        // split gives fewer entries than the count, the flag is left as it was.
                        data.get(i)._is_liked = false;
                    }
                }
            }
            else
            {
                // A count of zero or less means no one liked it, so the id text is not parsed.
                data.get(i)._is_liked = false;
            }
        }
    }

    // This gets called when user moves away from this fragment
    @Override
    public void onDestroyView()
    {
        // Each service is stopped only if it was created, since a request method may never have
        // run.
        super.onDestroyView();

        // Stop all ongoing api services so their callbacks
        // do not reach the listener (onCompleted) after the view is destroyed

        if (_serviceAddAlbum != null)
        {
            _serviceAddAlbum.stop();
        }

        if (_serviceGetBadge != null)
        {
            _serviceGetBadge.stop();
        }

        if (_serviceGetFriends != null)
        {
            _serviceGetFriends.stop();
        }

        if (_serviceGetPhotoAlbum != null)
        {
            _serviceGetPhotoAlbum.stop();
        }

        if (_serviceGetProfile != null)
        {
            _serviceGetProfile.stop();
        }

        if (_serviceGetUserActivities != null)
        {
            _serviceGetUserActivities.stop();
        }

        if (_serviceupdateShoutOut != null)
        {
            _serviceupdateShoutOut.stop();
        }

        if (_serviceGetLevels != null)
        {
            _serviceGetLevels.stop();
        }

        if(_serviceGetBlackList != null)
        {
            _serviceGetBlackList.stop();
        }

        // Clear unused resources
        imageLoader.clearCache();
        // Releases the header picture's bitmap along with the downloader cache.
        _imageview_profile_picture.setImageBitmap(null);
    }

    /**
     * Pager adapter over the three pre-inflated page views; titles come from the tab-text fields,
     * so they change after notifyDataSetChanged.
     */
    public class SwipeyCourseDetailPageAdapter extends PagerAdapter
    {
        public int getCount()
        {
            return 3;
        }

        public CharSequence getPageTitle(int position)
        {
            // Example: position 0 gives "Albums", 1 gives the current friends text and 2 the
            // current activities text.
            return position == 1 ? friends_text : position == 2 ? activities_text : CONTENT[position % CONTENT.length];
        }

        /**
         * Adds the prepared page view for the given position to the pager.
         *
         * @param collection The ViewPager in which the page will be shown.
         * @param position The page position to be instantiated.
         * @return The page view, or null for an unknown position.
         */
        public Object instantiateItem(View collection, int position)
        {
            // The same view objects are added again each time a page is instantiated, so a page
            // keeps its adapter and contents.
            View v = null;

            if (position == 0)
            {
                ((ViewPager) collection).addView(v0);
                v = v0;
            }
            else if (position == 1)
            {
                ((ViewPager) collection).addView(v1);
                v = v1;
            }
            else if (position == 2)
            {
                ((ViewPager) collection).addView(v2);
                v = v2;
            }


            // A position outside 0 to 2 adds nothing and returns null.
            return v;
        }

        /**
         * Removes the page view from the pager.
         *
         * @param collection The ViewPager from which the page will be removed.
         * @param position The page position to be removed.
         * @param view The page view returned by instantiateItem.
         */
        public void destroyItem(View collection, int position, Object view)
        {
            ((ViewPager) collection).removeView((View) view);
        }

        /**
         * Determines whether a page View is the key object returned by instantiateItem.
         *
         * @param view Page View to check for association with <code>object</code>
         * @param object Object to check for association with <code>view</code>
         * @return true if <code>view</code> is the key object <code>object</code>
         */
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Pages are their own key objects, so identity comparison is enough.
            return view == ((View) object);
        }


        /**
         * No state is saved for this adapter.
         *
         * @return null
         */
        @Override
        public Parcelable saveState()
        {
            // Returning null means nothing is restored, and pages are re-created from the
            // fragment's fields.
            return null;
        }


    }
}
