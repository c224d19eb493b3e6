/*
 * Shows one item, such as a course, event, facility or interest group, with its title, image and a
 * message box, and lets the user share a link to it on Facebook, on Twitter or to an in-app feed.
 * Clicks arrive through onClicked, which toggles the two network choices and, on the share button,
 * sends the item down one or more share paths. Facebook login runs through a LoginButton and a
 * UiLifecycleHelper whose callback keeps isSessionOpened current, and the feed dialog is only
 * offered when that flag is set. Server calls go through Service, and their results come back to
 * onCompleted.
 */
package sg.normetec.others;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;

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
import sg.normetec.data.GeneralResult;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.pacircle.SwipeyPACircleActivity;

/**
 * Runs as a support Fragment. It receives Service results through ServiceListener and view clicks
 * through ClickListener, so the layout's buttons must be routed to onClicked by the hosting code.
 */
public class ShareActivity extends Fragment implements ServiceListener,ClickListener{

    private MainApplication _mainApp;
    private ImageView image,fb,twitter;
    private LoginButton loginwithfacebook;
    private TextView title;
    private EditText description;
    private ImageDownloader imageDownloader;
    Service ser;
    private View rootView;
    private UiLifecycleHelper uiHelper;
    /**
     * fbSelected and twSelected change only in onClicked. isFacebookAvailable is set in fbShare
     * and never reset, so after one match the web fallback is skipped for later calls too.
     */
    private boolean fbSelected=false,twSelected=false, isFacebookAvailable = false,isTwitterAvailable = false;
    /**
     * These start as empty strings so the equals checks in onCreateView work after the no-argument
     * constructor. A constructor that passes a null title or image would make those checks throw.
     */
    private String titleStr="", imageStr="", descriptionStr="",courseIdStr="", eventIdStr="",linkStr="",source_uri="";
    private SharedPreferences prefs = null;
    private String authToken=null;
    private boolean isSessionOpened=false;
    boolean isEvent = false, isFacility=false,isIG=false;

    public ShareActivity() {

    }

    /**
     * content becomes courseIdStr, which serves as the id in the shared link for every item kind,
     * not only courses.
     */
    public ShareActivity(String title, String image, String content, String description,String source_uri,boolean isEvent) {
        this.titleStr=title;
        this.imageStr=image;
        this.descriptionStr=description;
        this.courseIdStr = content;
        this.source_uri = source_uri;
        this.linkStr="";
        this.isEvent=isEvent;
    }

    /**
     * Same as the six-argument form plus isFacility. In onCreateView the facility link replaces
     * the course or event link.
     */
    public ShareActivity(String title, String image, String content, String description,String source_uri,boolean isEvent,boolean isFacility) {//for facility
        this.titleStr=title;
        this.imageStr=image;
        this.descriptionStr=description;
        this.courseIdStr = content;
        this.source_uri = source_uri;
        this.linkStr="";
        this.isEvent=isEvent;
        this.isFacility=isFacility;
    }

    /**
     * Adds isIG, whose link is assigned last in onCreateView and so replaces every other link
     * kind.
     */
    public ShareActivity(String title, String image, String content, String description,String source_uri,boolean isEvent,boolean isFacility,boolean isIG) {//for interest group
        this.titleStr=title;
        this.imageStr=image;
        this.descriptionStr=description;
        this.courseIdStr = content;
        this.source_uri = source_uri;
        this.linkStr="";
        this.isEvent=isEvent;
        this.isFacility=isFacility;
        this.isIG=isIG;
    }

    /**
     * Puts the Share header and current-fragment marker back when the fragment is shown again
     * after being hidden. onCreateView does not run again in that case.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) return;
        SlidingMain.currentFragment = FragmentLocation.Share;
        SlidingMain.main.text_header.setText("Share");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        SlidingMain.currentFragment = FragmentLocation.Share;
        SlidingMain.main.text_header.setText("Share");
        // Views are looked up from this inflated layout, so each id below must exist in
        // share_activity_layout or the casts and later calls fail.
        rootView = inflater.inflate(R.layout.share_activity_layout, container, false);
        _mainApp = MainApplication.getInstance();
        image=(ImageView) rootView.findViewById(R.id.share_course_image);
        fb = (ImageView) rootView.findViewById(R.id.share_activity_layout_facebook_image);
        twitter = (ImageView) rootView.findViewById(R.id.share_activity_layout_twitter_image);
        description = (EditText) rootView.findViewById(R.id.share_activity_layout_message_edittext);
        title = (TextView) rootView.findViewById(R.id.share_course_title);
        imageDownloader = new ImageDownloader(getActivity());
        description.setText("");
        /*PA Login Feature Start*/
        loginwithfacebook = (LoginButton) rootView.findViewById(R.id.LogInWithFacebookButton);
        loginwithfacebook.setFragment(this);
        loginwithfacebook.setBackgroundResource(R.drawable.loginwithfacebook);
        // These read permissions are requested when the user logs in through this button.
        loginwithfacebook.setReadPermissions(Arrays.asList("user_likes","user_status"));
        // The helper forwards lifecycle events to the Facebook SDK and reports session changes to
        // callback. onCreate must be forwarded here before onResume, onPause and the other hooks
        // below use uiHelper.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);


         /*PA Login Feature End*/
        prefs = getActivity().getSharedPreferences("normetec_prefs",Context.MODE_PRIVATE);
        // Falls back to an empty string when no token is stored, and that value is passed
        // unchanged to every Service call.
        authToken=prefs.getString("normetec_auth_token", "");
        if(titleStr.equals(""))
            title.setText("");
        else
            title.setText(titleStr);

        // The literal text "null" is treated like an empty URL, so the app icon is shown instead
        // of starting a download.
        if((imageStr.equals("")) || (imageStr.equals("null")) ){
            image.setImageResource(R.drawable.icon_app);
        } else {
            imageDownloader.download(imageStr, image);
        }

        // Later assignments win. For example, isEvent=true with isFacility=true first builds the
        // event link, then the facility link replaces it.
        if(!isEvent){
            linkStr="http://www.normetec.sg/icourse/?id="+courseIdStr+"&ccid=all";
        }else
            linkStr="http://www.normetec.sg/ievent/?id="+courseIdStr;

        if(isFacility)
            linkStr="http://www.normetec.sg/ifacility/?id="+courseIdStr;

        if(isIG)
            linkStr="http://www.normetec.sg/iinterestgroup/?id="+courseIdStr;

        return rootView;
    }

    /**
     * Kept as a field so the same callback can be handed to the helper made in onResume.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception)
        {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Any state that is neither opened nor closed, such as one still opening, counts as logged in.
     * The login button is hidden and publishFeedDialog is allowed.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
            isSessionOpened = true;
            loginwithfacebook.setVisibility(View.GONE);
        } else if (state.isClosed()) {
            isSessionOpened = false;
            loginwithfacebook.setVisibility(View.VISIBLE);
        }else{
            isSessionOpened = true;
            loginwithfacebook.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For scenarios where the main activity is launched and user
        // session is not null, the session state change notification
        // may not be triggered. Trigger it if it's open/closed.
        Session session = Session.getActiveSession();
        // An open or closed active session is applied straight away. Otherwise a new helper bound
        // to the same callback replaces the one from onCreateView before onResume is forwarded to
        // it.
        if (session != null &&
                (session.isOpened() || session.isClosed()) ) {
            onSessionStateChange(session, session.getState(), null);
        }else
            uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onResume();
    }


    public void onShareActivityClick(View view){
    }

    /**
     * Opens a progress dialog that onCompleted dismisses on every ActionShareExFeed outcome. The
     * Service is kept in ser so onDestroyView can stop it.
     */
    protected void shareExFeed(String auth_token, String source_uri, String source_title, String source_image,String source_description) {
        Common.displayProgressDialog(getActivity(),true);
        ser = new Service(this) ;
        ser.shareExFeed(auth_token, source_uri, source_title, source_image,source_description);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the Facebook SDK finish a login that LoginButton started.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * featsShare is sent before the dialog opens, so it is reported whether the post later
     * succeeds, is cancelled or fails. The message box text becomes the caption, and nothing is
     * shown without an active session.
     */
    private void publishFeedDialog() {
        featsShare(authToken);
        String desc="";
        if(!description.getText().toString().equals("")){
            desc=description.getText().toString();
        }
    Session ses = Session.getActiveSession() ;
    if(ses != null) {
        Bundle params = new Bundle();
        params.putString("name", titleStr);
        params.putString("caption", desc);
        params.putString("description", "");
        params.putString("link", linkStr);
        params.putString("picture", imageStr);
        WebDialog feedDialog = (
                new WebDialog.FeedDialogBuilder(getActivity(),
                        Session.getActiveSession(),
                        params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                        // A null error with no post_id means the dialog closed through its Cancel
                        // button. A cancel exception means the close button was used, and any
                        // other error is reported as a connection problem.
                        if (error == null) {
                            // When the story is posted, echo the success
                            // and the post Id.
                            final String postId = values.getString("post_id");
                            if (postId != null) {
                                Toast.makeText(getActivity(),
                                        "Facebook sharing successful!",
                                        Toast.LENGTH_SHORT).show();
                                // Only a confirmed post closes this fragment. Cancel and error
                                // paths leave it open so the user can try again.
                                SlidingMain.main.finishFragment();

                            } else {
                                // User clicked the Cancel button
                                Toast.makeText(getActivity(),
                                        "Facebook sharing cancelled!",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (error instanceof FacebookOperationCanceledException) {
                            // User clicked the "x" button
                            Toast.makeText(getActivity(),
                                    "Facebook sharing cancelled!",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Generic, ex: network error
                            Toast.makeText(getActivity(),
                                    "Error posting story. Please check internet connection.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }).build();
        feedDialog.show();
    }
    }


/**
 * Sends the course-form link built from courseIdStr through ACTION_SEND to the first activity
 * whose class name contains "facebook". If none has matched, it opens the Facebook web sharer with
 * linkStr URI-encoded instead.
 */
public void fbShare(){
        Uri pngUri= Uri.parse("file//res/drawable/icon_app.png");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,"http://www.normetec.sg/icourse/?id="+courseIdStr+"&ccid=all");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,description.getText().toString());
        shareIntent.putExtra(Intent.EXTRA_STREAM, pngUri);
        List<ResolveInfo> activityList = getActivity().getPackageManager().queryIntentActivities (shareIntent, 0);
        for (final ResolveInfo app : activityList) {
            if (app.activityInfo.name.contains("facebook")) {
                isFacebookAvailable=true;
                final ActivityInfo activity = app.activityInfo;
                final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                // Adding the launcher category and an explicit component makes the intent go only
                // to the matched activity, without a chooser.
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shareIntent.setComponent(name);
                startActivityForResult(shareIntent,123);
                break;
            }
        }
        if(!isFacebookAvailable){
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://m.facebook.com/sharer.php?u="+Uri.encode(linkStr)));
            startActivity(i);
        }
    }

    /**
     * Reports the share through featsShare, then looks for the Twitter app's post activity and
     * sends the link to it explicitly.
     */
    public void twitterShare(){
        featsShare(authToken);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,linkStr);
        List<ResolveInfo> activityList = getActivity().getPackageManager().queryIntentActivities (shareIntent, 0);
        for (final ResolveInfo app : activityList) {
            if ("com.twitter.android.PostActivity".equals(app.activityInfo.name)) {
                final ActivityInfo activity = app.activityInfo;
                final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shareIntent.setComponent(name);
                startActivityForResult(shareIntent,132);
                break;
            }
        }
        if(!isTwitterAvailable){
            // Title and link are encoded separately and joined with "++", so a title like "A&B"
            // cannot break the query string.
            String url = "https://twitter.com/intent/tweet?source=webclient&text="+Uri.encode(titleStr)+"++"+Uri.encode(linkStr);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    /**
     * Uses a local Service, so onDestroyView cannot stop it. Its response reaches onCompleted,
     * which only acts on ActionShareExFeed, so the featsShare result has no visible effect.
     */
    public void featsShare(String auth_token){
        Service ser = new Service(this) ;
        ser.featsShare(auth_token);
    }

    @Override
    public void onCompleted(Service service,ServiceResponse response) {
        // The data is cast before the action is checked, so every response routed here must carry
        // a GeneralResult or null.
        GeneralResult feedResult = (GeneralResult)response.getData();
        if (response.getAction() == ServiceAction.ActionShareExFeed) {
            if (feedResult == null) {
                Common.progressDialog.dismiss();
                _mainApp.showError(this.getActivity(), getActivity(), "Failed to load data. Please make sure that the connection is OK, then try again.", null);
            } else {
                // On success the share is also reported through featsShare, the progress dialog is
                // closed, and the app moves to the circle feed screen.
                if (feedResult._status == true) {
                    featsShare(authToken);
                    Common.progressDialog.dismiss();
                    SlidingMain.main.switchContent(new SwipeyPACircleActivity());
                    Toast.makeText(getActivity(), "Feed shared to PA Circle.", Toast.LENGTH_SHORT).show();
                }else{
                    Common.progressDialog.dismiss();
                    Toast.makeText(getActivity(), "Unable to share feed to PA Circle", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onClicked(View view) {
        // Tapping a network icon flips its flag and swaps its image between the selected and
        // default drawables. The share button then reads those flags.
        switch (view.getId()) {
            case R.id.share_activity_layout_facebook_image:
                if (!fbSelected) {
                    fbSelected = true;
                    fb.setImageResource(R.drawable.btn_fb_select);
                } else {
                    fbSelected = false;
                    fb.setImageResource(R.drawable.btn_fb_default);
                }
                break;
            case R.id.share_activity_layout_twitter_image:
                if (!twSelected) {
                    twSelected = true;
                    twitter.setImageResource(R.drawable.btn_twitter_select);
                } else {
                    twSelected = false;
                    twitter.setImageResource(R.drawable.btn_twitter_default);
                }
                break;
            // Order matters: Twitter is checked before Facebook, and the in-app feed is used only
            // when neither network is selected. A Facebook share needs an open session.
            case R.id.share_activity_layout_share_button:
                if(twSelected){
                    twitterShare();
                }else if(fbSelected){

                    if(isSessionOpened)
                        publishFeedDialog();
                    else
                        Toast.makeText(getActivity(),"Login with Facebook first.",Toast.LENGTH_SHORT).show();
                }else{
                    String desc = "";
                    if (!description.getText().toString().equals("")) {
                        desc = description.getText().toString();
                    }
                    // An empty source_uri means there is nothing to post to the feed, so the user
                    // is asked to pick a network. A message of exactly "null" is sent as an empty
                    // description.
                    if (source_uri.length() != 0) {
                        if (!desc.equals("null"))
                            shareExFeed(authToken, source_uri, titleStr, imageStr, desc);
                        else
                            shareExFeed(authToken, source_uri, titleStr, imageStr, "");
                    } else {
                        Toast.makeText(getActivity(), "Select where to share link.", Toast.LENGTH_SHORT).show();
                    }
                }
                // With both networks selected, the chain above took only the Twitter branch. This
                // block runs twitterShare and then, if logged in, the Facebook dialog.
                if(twSelected && fbSelected){
                    twitterShare();
                    if(isSessionOpened)
                        publishFeedDialog();
                    else
                        Toast.makeText(getActivity(),"Login with Facebook first.",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ser is set only by shareExFeed, so this stops just an in-app feed request that may be
        // pending.
        if(ser!=null)
        ser.stop();
        imageDownloader.clearCache();
    }
}
