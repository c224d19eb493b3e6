/*
 * Fills each row of a social activity-feed list and handles the taps on it. getView chooses the
 * row's text and image from the entry's type string. It also wires click handlers. These open
 * profile or detail screens by reading query parameters of the entry's source URI, open a comments
 * dialog, toggle a like, and offer delete or report. Like and unlike requests are recorded per
 * Service instance in two identity maps, so onCompleted can match each reply to the row and count
 * view that sent it. A successful like or unlike then sends a feats request. Delete and
 * feed-detail replies go to the listener given to setServiceListenter, so that method must run
 * before either is used.
 */
package sg.normetec.pacircle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import sg.normetec.Common;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.configs.Configs;
import sg.normetec.course.SwipeyCourseDetailActivity;
import sg.normetec.data.Feed;
import sg.normetec.data.GeneralResult;
import sg.normetec.event.SwipeyEventDetailActivity;
import sg.normetec.facility.FacilityDetailActivity;
import sg.normetec.facility.FacilityItemDetailActivity;
import sg.normetec.friends.StrangerProfileActivity;
import sg.normetec.friends.SwipeyFriendProfileActivity;
import sg.normetec.igs.InterestGroupDetailActivity;
import sg.normetec.igs.InterestGroupSecondListActivity;
import sg.normetec.imageloader.FileCache;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.profile.SwipeyMyProfileActivity;

/**
 * Binds each feed entry to a row of R.layout.new_feed_row and also receives the results of the
 * like, unlike and report requests it starts. Delete and feed-detail results go to the listener
 * passed to setServiceListenter instead.
 */
public class PACircleFeedAdapter extends ArrayAdapter<Feed> implements ServiceListener {

	/**
	 * The same list handed to the ArrayAdapter superclass, so a position in getView indexes this
	 * list directly.
	 */
	private List<Feed> data;
	private Activity ac;
	private LayoutInflater inflater;
	private ImageDownloader downloader;
	private ImageDownloader downloaderIMG;
	/**
	 * Set as the target fragment of every comments dialog, together with requestCode.
	 */
	private Fragment fm;
	/**
	 * The like-count view and row of the most recent like or unlike tap. onCompleted sets both
	 * from the request that replied before applying the response.
	 */
	private TextView temp_Like;
	private Context context;
	public static final int COMMENT_STATUS_CLOSING = 0;
	public static final int COMMENT_STATUS_COMMENTING = 1;
	public static final int COMMENT_STATUS_SHOWING = 2;
	/**
	 * Refilled from Common.album_ids on each photo tap, then searched for the tapped photo's album
	 * id to choose which full-view screen opens.
	 */
	ArrayList<String> strAlbumIds;
	/**
	 * Refilled from Common.friends_user_ids on each avatar tap, then searched for the actor's id
	 * to choose a friend or stranger profile.
	 */
	ArrayList<String> strFriendUserIds;
	FileCache fileCache;
	MainApplication mainApp;

	/**
	 * Auth token sent with every request. It is read from preferences in the constructor, with ""
	 * if absent, and replaced by setServiceListenter.
	 */
	private String au = "";
	/**
	 * Id of the signed-in user. Comparing it to an entry's actor id decides between the
	 * own-profile screen and a Delete option, or the other-user screen and a Report option.
	 */
	private String user_id = "";
	/**
	 * Reference screen size in pixels. Button sizes in getView are written for this size and
	 * scaled to the real display.
	 */
	private double screenWidth = 480;
	private double screenHeight = 800;
	/**
	 * Scale factors computed in the constructor as real pixels over the reference size. For
	 * example, a 720x1280 display gives width 1.5 and height 1.6.
	 */
	private double width = 0;
	private double height = 0;
	/**
	 * Passed with fm to setTargetFragment, so results from both the like-tab and the comment-tab
	 * dialogs arrive under this code.
	 */
	private int requestCode = 111;
	private String currentTab;
	/**
	 * Position of the most recent like or unlike tap; onCompleted overwrites it with the position
	 * recorded for the replying request.
	 */
	private int temp_position;
	/**
	 * Keyed by Service identity, because every like or unlike tap creates a new Service. Two quick
	 * taps on different rows therefore keep separate entries until each reply arrives and removes
	 * its own.
	 */
	private Map<Service, Integer> pendingLikePositions = new IdentityHashMap<Service, Integer>();
	private Map<Service, TextView> pendingLikeViews = new IdentityHashMap<Service, TextView>();
	private SharedPreferences preferences;

	/**
	 * Reads the display size from ac's window to set the scale factors, and reads the token and
	 * user id from the "normetec_prefs" preferences.
	 */
	public PACircleFeedAdapter(Fragment fm, Activity ac, Context context,
			List<Feed> data, String currentTab) {
		super(context, R.layout.new_feed_row, data);

		this.fm = fm;
		this.ac = ac;
		this.context = context;
		this.data = data;
		this.currentTab = currentTab;

		this.inflater = (LayoutInflater) ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.downloader = new ImageDownloader(context);
		this.downloaderIMG = new ImageDownloader(context);
		strAlbumIds = new ArrayList<String>();
		strFriendUserIds = new ArrayList<String>();

		DisplayMetrics displaymetrics = new DisplayMetrics();
        ac.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = ((double) displaymetrics.heightPixels) / this.screenHeight;
        width = ((double) displaymetrics.widthPixels) / this.screenWidth;
        
        fileCache = new FileCache(ac);
        mainApp = MainApplication.getInstance();
        preferences = ac.getSharedPreferences("normetec_prefs",Context.MODE_PRIVATE );
		au = preferences.getString("normetec_auth_token", "");
		user_id = preferences.getString("normetec_profile_user_id", "");
	}

	/**
	 * Supplies the listener that receives delete and feed-detail replies, and replaces the token
	 * and user id read from preferences.
	 */
	public void setServiceListenter(ServiceListener serviceListener, String auth_token, String user_id) {
		this.serviceListener = serviceListener;
		au = auth_token;
		this.user_id = user_id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled convertView already carries its FeedViewHolder as its tag, so findViewById
		// runs only for newly inflated rows.
		View rowView = convertView;
		final int pos = position;

		final FeedViewHolder holder;

		if (rowView == null) {
			holder = new FeedViewHolder();
			rowView = inflater.inflate(R.layout.new_feed_row, null);

			holder._name = (TextView) rowView.findViewById(R.id.new_feed_name);
			holder._avatar = (ImageView) rowView.findViewById(R.id.new_feed_avatar);
			holder._line = (TextView) rowView.findViewById(R.id.new_feed_line);
			holder._time = (TextView) rowView.findViewById(R.id.new_feed_time);
			holder._image = (ImageView) rowView.findViewById(R.id.new_feed_image);
			holder._image_share_description = (TextView) rowView.findViewById(R.id.new_feed_share_image_description);
			holder._image_description = (TextView) rowView.findViewById(R.id.new_feed_image_description);
			holder._like_and_comment_text = (LinearLayout) rowView.findViewById(R.id.new_feed_like_and_comment_text_layout);
			holder._comment = (TextView) rowView.findViewById(R.id.new_feed_comment);
			holder._like_count = (TextView) rowView.findViewById(R.id.new_feed_like_count);
			holder._like_button = (ImageButton) rowView.findViewById(R.id.new_feed_like_button);
			holder._comment_button = (ImageButton) rowView.findViewById(R.id.new_feed_comment_button);
			holder._more_btn = (ImageView) rowView.findViewById(R.id.new_feed_more_btn);

			rowView.setTag(holder);
		} else {
			holder = (FeedViewHolder) rowView.getTag();
		}

		// Scaled comment-button size. At width 1.5 and height 1.6 this is 180x64 pixels, aligned
		// to the row's right edge.
		RelativeLayout.LayoutParams comParams = new RelativeLayout.LayoutParams(
				(int)(120*width), (int)(40*height));
		comParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		holder._comment_button.setLayoutParams(comParams);

		// Picture paths are relative to Configs.API_URL; the default profile picture shows until
		// the download finishes.
		downloader.download(Configs.API_URL + data.get(position)._actor._picture, R.drawable.default_prof_pic, holder._avatar);

		String _name = data.get(position)._actor._first_name + " " + data.get(position)._actor._last_name;
		holder._name.setText(_name);

		// Both strings come from the same timestamp. If it fails to parse, both are "" and the row
		// shows only " at ".
		String date = convertDateTime(data.get(position)._created, "MMM dd, yyyy");
		String time = convertDateTime(data.get(position)._created, "hh:mma");

		holder._time.setText(date + " at " + time);

		// Stays "" when the type matches none of the branches below, so the line view is cleared
		// rather than keeping a recycled row's text.
		String _line = "";

		// Branches set visibility explicitly, because a recycled row keeps whatever its views
		// showed for the previous entry.
		if (data.get(position)._type.equals("checkin_event") || data.get(position)._type.equals("checkin_free")) {
			_line = "Checked-in " + data.get(position)._target._checkin_feed._name;

			holder._image.setVisibility(View.GONE);
			holder._image_description.setVisibility(View.GONE);
		} else if (data.get(position)._type.equals("external_comment") || data.get(position)._type.equals("external_like")
				|| data.get(position)._type.equals("external_share")) {
			if (data.get(position)._type.equals("external_comment")) {
				_line = "Commented on " + data.get(position)._target._external_feed._title;
				holder._image_description.setVisibility(View.GONE);
			} else if (data.get(position)._type.equals("external_like")) {
				_line = "Liked " + data.get(position)._target._external_feed._title;
				holder._image_description.setVisibility(View.GONE);
			} else if (data.get(position)._type.equals("external_share")) {
				_line = "Shared " + data.get(position)._target._external_feed._title;
				holder._image_description.setVisibility(View.GONE);
				// A description that is the literal text "null" or is empty hides the share
				// description; otherwise it is shown at 16sp.
				if (data.get(position)._target._external_feed._description.equals("null") || data.get(position)._target._external_feed._description.equals("") || data.get(position)._target._external_feed._description.equals(null)) {
					holder._image_share_description.setVisibility(View.GONE);
				} else {
					holder._image_share_description.setVisibility(View.VISIBLE);
					holder._image_share_description.setText(data.get(position)._target._external_feed._description);
					holder._image_share_description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
			}
			holder._image.setVisibility(View.VISIBLE);
			// An image that is the literal "null", or that lacks "http", is treated as missing. A
			// default drawable is then picked by source-URI keyword, checked in the order event,
			// facility, course, group, with course as the fallback.
			if (data.get(position)._target._external_feed._image.equals("null") || !data.get(position)._target._external_feed._image.contains("http")) {
				if(data.get(position)._target._external_feed._source_uri.contains("event")){
					holder._image.setImageResource(R.drawable.default_event);
				}else if(data.get(position)._target._external_feed._source_uri.contains("facility")){
					holder._image.setImageResource(R.drawable.default_facility);
				}else if(data.get(position)._target._external_feed._source_uri.contains("course")){
					holder._image.setImageResource(R.drawable.default_course);
				}else if(data.get(position)._target._external_feed._source_uri.contains("group")){
					holder._image.setImageResource(R.drawable.default_interestgroup);
				}else{
					holder._image.setImageResource(R.drawable.default_course);
				}
			} else {
				// When an image exists, it is downloaded with the same keyword-chosen default as
				// its placeholder.
				if(data.get(position)._target._external_feed._source_uri.contains("event")){
					downloaderIMG.download(true, Configs.API_URL + data.get(position)._target._external_feed._image, R.drawable.default_event, holder._image);
				}else if(data.get(position)._target._external_feed._source_uri.contains("facility")){
					downloaderIMG.download(true, Configs.API_URL + data.get(position)._target._external_feed._image, R.drawable.default_facility, holder._image);
				}else if(data.get(position)._target._external_feed._source_uri.contains("course")){
					downloaderIMG.download(true, Configs.API_URL + data.get(position)._target._external_feed._image, R.drawable.default_course, holder._image);
				}else if(data.get(position)._target._external_feed._source_uri.contains("group")){
					downloaderIMG.download(true, Configs.API_URL + data.get(position)._target._external_feed._image, R.drawable.default_interestgroup, holder._image);
				}else{
					downloaderIMG.download(true, Configs.API_URL + data.get(position)._target._external_feed._image, R.drawable.default_course, holder._image);
				}
				
				
			}
		} else if (data.get(position)._type.equals("photo_comment") || data.get(position)._type.equals("photo_like")
				|| data.get(position)._type.equals("photo_upload")) {
			// All three photo types show the photo. Only like and upload hide the description
			// view.
			holder._image.setVisibility(View.VISIBLE);
			downloader.download(true, Configs.API_URL + data.get(position)._target._photo_feed._image_url,
					R.drawable.default_prof_pic, holder._image);
			if (data.get(position)._type.equals("photo_comment")) {
				_line = "Commented on a photo.";
			} else if (data.get(position)._type.equals("photo_like")) {
				_line = "Liked a photo.";
				holder._image_description.setVisibility(View.GONE);
			} else if (data.get(position)._type.equals("photo_upload")) {
				_line = "Uploaded a photo.";
				holder._image_description.setVisibility(View.GONE);
			}
		} else if (data.get(position)._type.equals("feat_badge")) {
			// For a badge, the badge description appears both inside the line and as a 16sp
			// caption under the image.
			_line = "has done " + data.get(position)._target._badge_feed._description + " and has got " + data.get(position)._target._badge_feed._name + " badge";
			holder._image.setVisibility(View.VISIBLE);
			downloader.download(true, Configs.API_URL + data.get(position)._target._badge_feed._image, R.drawable.default_prof_pic, holder._image);
			holder._image_description.setVisibility(View.VISIBLE);
			holder._image_description.setText(data.get(position)._target._badge_feed._description);
			holder._image_description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		} else if (data.get(position)._type.equals("feat_level")) {
			_line = "has attained " + data.get(position)._target._level_feed._name + "! Hooray.";
			holder._image.setVisibility(View.GONE);
			holder._image_description.setVisibility(View.GONE);
		} else if (data.get(position)._type.equals("profile_picture") || data.get(position)._type.equals("profile_wall")) {
			if (data.get(position)._type.equals("profile_wall")) {
				_line = "Updated Profile Status";
				// A status update shows the entry's text in quotes in the description view, with
				// no image.
				holder._image_description.setText("\"" + data.get(position)._say + "\"");
				holder._image_description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				holder._image_description.setVisibility(View.VISIBLE);
				holder._image.setVisibility(View.GONE);
			} else if (data.get(position)._type.equals("profile_picture")) {
				_line = "Updated profile picture.";
				holder._image.setVisibility(View.GONE);
				holder._image_description.setVisibility(View.GONE);
			}
		}

		// Handlers capture pos at bind time. Because they are set again on every bind, a recycled
		// view always acts on the entry it currently shows.
		holder._image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens FeedPhotoFullViewAcitivity when the photo's album is in Common.album_ids.
				// Otherwise it opens the friend-photo screen, which also receives the list
				// position as "order".
				if(data.get(pos)._type.equals("photo_comment") || data.get(pos)._type.equals("photo_like") || data.get(pos)._type.equals("photo_upload")){
					for (int x = 0; x < Common.album_ids.size(); x++) {
						strAlbumIds.add(Common.album_ids.get(x));
					}
					if(strAlbumIds.contains(data.get(pos)._target._photo_feed._album_id)){
						Intent ii = new Intent(context, FeedPhotoFullViewAcitivity.class);
	
						ii.putExtra("photo_id", data.get(pos)._target._photo_feed._photo_id);
						ii.putExtra("album_id", data.get(pos)._target._photo_feed._album_id);
						ii.putExtra("image_url", data.get(pos)._target._photo_feed._image_url);
						ii.putExtra("user_id", data.get(pos)._actor._user_id);
						ii.putExtra("feed_id", data.get(pos)._feed_id);
						ac.startActivity(ii);
					}else{
						Intent i1 = new Intent(context, FeedFriendPhotoFullViewActivity.class);
						i1.putExtra("order", pos);
						i1.putExtra("photo_id", data.get(pos)._target._photo_feed._photo_id);
						i1.putExtra("album_id", data.get(pos)._target._photo_feed._album_id);
						i1.putExtra("image_url", data.get(pos)._target._photo_feed._image_url);
						i1.putExtra("user_id", data.get(pos)._actor._user_id);
						i1.putExtra("feed_id", data.get(pos)._feed_id);
						ac.startActivity(i1);
					}
				} else if(data.get(pos)._type.equals("external_comment") || data.get(pos)._type.equals("external_like")
						|| data.get(pos)._type.equals("external_share")){
					// Query parameters of the source URI are read by position
					try {
						// Keywords are tested in this order and the first match wins, so a URI
						// containing "courses" never reaches the event or facility checks.
						if(data.get(pos)._target._external_feed._source_uri.contains("courses")){

							String str = "";  
							String values = "";  
							str = data.get(pos)._target._external_feed._source_uri; 
							// Takes the text after the first "?". A URI with no "?" throws here,
							// and the catch below turns the tap into a no-op.
							values = str.split("\\?")[1];  
							// With "ccid" the first two parameters are read as course id and ccid.
							// For "...?a=7&ccid=3" that gives course_id "7" and ccid "3". Without
							// it, the value after the last "=" is the course id.
							if(values.contains("ccid")){
								String course_id;
								String ccid;
								boolean isRecommended = false;
								String tmpOA[] = values.split("\\&");
								course_id = tmpOA[0].split("\\=")[1].toString();
								ccid = tmpOA[1].split("\\=")[1].toString();
								SlidingMain.main.switchContentDetails(new SwipeyCourseDetailActivity(course_id, ccid, "", isRecommended));
							}else{
								String course_id;
								course_id = values.substring(values.lastIndexOf("=") + 1);
								boolean isRecommended = true;
								SlidingMain.main.switchContentDetails(new SwipeyCourseDetailActivity(course_id, isRecommended));
							}
						}else if(data.get(pos)._target._external_feed._source_uri.contains("http://www.portal.example/activities/events/?")) {

							String str = "";  
							String values = "";  
							str = data.get(pos)._target._external_feed._source_uri; 
							values = str.split("\\?")[1];  
							String ccid;
							String PAID;
							String eventid;
							String paid;

							boolean _bRecommend = true;
							String tmpOA[] = values.split("\\&");
							ccid = tmpOA[1].split("\\=")[1].toString();
							PAID = tmpOA[2];
							// The -1 limit keeps a trailing empty value, so "paid=" yields ""
							// instead of a one-element array whose index 1 would throw.
							paid = PAID.split("\\=", -1)[1].toString();
							eventid = tmpOA[3].split("\\=")[1].toString();
							SlidingMain.main.switchContentDetails(new SwipeyEventDetailActivity(ccid, paid, eventid, _bRecommend));
						}else if(data.get(pos)._target._external_feed._source_uri.contains("http://www.portal.example/recommended/events")) {

							String str = "";  
							String values = "";  
							str = data.get(pos)._target._external_feed._source_uri; 
							values = str.split("\\?")[1];  
							String PAID;
							String eventid;
							String paid;

							boolean _bRecommend = false;
							String tmpOA[] = values.split("\\&");
							PAID = tmpOA[0];
							paid = PAID.split("\\=", -1)[1].toString();
							eventid = tmpOA[1].split("\\=")[1].toString();
							SlidingMain.main.switchContentDetails(new SwipeyEventDetailActivity(paid, eventid, _bRecommend));
						}else if(data.get(pos)._target._external_feed._source_uri.contains("facility")){

							String str = "";  
							String values = "";  
							str = data.get(pos)._target._external_feed._source_uri; 
							values = str.split("\\?")[1];  
							if(values.contains("type")){
								String tmpOA[] = values.split("\\&");
								String id;
								String pa_id;

								id = tmpOA[1].split("\\=")[1].toString();
								pa_id = tmpOA[2].split("\\=")[1].toString();
								boolean isRecommended = false;
								// The item screen receives id before PA id here, but PA id first
								// in the three-parameter call below.
								SlidingMain.main.switchContentDetails(new FacilityItemDetailActivity(id, pa_id, isRecommended));
							}else{
								String tmpOA[] = values.split("\\&");
								if(tmpOA.length == 2){
									String PA_ID[] = tmpOA[0].split("\\=");
									String ID[] = tmpOA[1].split("\\=");
									String pa_id;
									String id;
									pa_id = PA_ID[1];
									id = ID[1];
									SlidingMain.main.switchContentDetails(new FacilityDetailActivity(id, pa_id, data.get(pos)._target._external_feed._title,true,true));
								}else{
									String pa_id;
									String id;
									String facility_id;
									pa_id = tmpOA[0].split("\\=", -1)[1].toString();
									id = tmpOA[1].split("\\=")[1].toString();
									facility_id = tmpOA[2].split("\\=")[1].toString();
									boolean isRecommended = true;
									SlidingMain.main.switchContentDetails(new FacilityItemDetailActivity(pa_id, id, facility_id, isRecommended));
								}
							}
						}else if(data.get(pos)._target._external_feed._source_uri.contains("groups")){
							String str = "";  
							String picture = "";
							String values = "";  
							str = data.get(pos)._target._external_feed._source_uri; 
							picture = data.get(pos)._target._external_feed._image; 
							values = str.split("\\?")[1];  

							if(values.contains("recommended")){
								boolean isRecommended = true;
								String id;
								String ig_id;
								String pa_id;
								String ccid;
								String tmpOA[] = values.split("\\&");
								if(tmpOA.length > 2){
									id = tmpOA[1];
									id = id.split("\\=")[1];
									pa_id = tmpOA[2].split("\\=")[1].toString();
									ig_id = tmpOA[3];
									ig_id = ig_id.split("\\=")[1];
									ccid = tmpOA[4].split("\\=")[1].toString();
									SlidingMain.main.switchContentDetails(new InterestGroupDetailActivity(id,ig_id,"recommended",isRecommended, pa_id, ccid));
								}else{
									id = tmpOA[1];
									id = id.split("\\=")[1];
									SlidingMain.main.switchContentDetails(new InterestGroupSecondListActivity(id));
								}
							}else{
								boolean isRecommended = false;
								String ig_id;
								String tmpOA[] = values.split("\\&");
								ig_id = tmpOA[2].split("\\=")[1].toString();
								// The entry's image path is passed to the group screen along with
								// the id.
								SlidingMain.main.switchContentDetails(new InterestGroupDetailActivity(ig_id, picture, "cc", isRecommended));
							}
						}
					} catch (Exception e) {

					}
				}
			}
		});

		holder._avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the signed-in user's own profile, a friend profile when the actor is in
				// Common.friends_user_ids, or otherwise a stranger profile, each with the actor's
				// name and picture.
				for (int x = 0; x < Common.friends_user_ids.size(); x++) {
					strFriendUserIds.add(Common.friends_user_ids.get(x));
				}
				if (user_id.equals(data.get(pos)._actor._user_id)) {
					SlidingMain.main.switchContentDetails(new SwipeyMyProfileActivity());
				} else {
					if (strFriendUserIds.contains(data.get(pos)._actor._user_id)) {
						SlidingMain.main.switchContentDetails(new SwipeyFriendProfileActivity(data.get(pos)._actor._user_id, 
								data.get(pos)._actor._first_name, data.get(pos)._actor._last_name, data.get(pos)._actor._picture));
					} else {
						SlidingMain.main.switchContentDetails(new StrangerProfileActivity(data.get(pos)._actor._user_id, 
								data.get(pos)._actor._first_name, data.get(pos)._actor._last_name, data.get(pos)._actor._picture));
					}
				}
			}
		});

		holder._line.setText(_line);

		// The tag records which position this count view shows. onCompleted compares it before
		// writing, so a view recycled for another row is not given this row's new count.
		holder._like_count.setText(data.get(position)._like_count);
		holder._like_count.setTag(Integer.valueOf(position));
		holder._comment.setText("Comment " + data.get(position)._comment_count);
		
		// Tapping the like-and-comment text opens the dialog on tab 0; the comment button opens it
		// on tab 1. Both pass the current counts and position.
		holder._like_and_comment_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm_like = ((FragmentActivity) context).getSupportFragmentManager();
				PACircleCommentsDialog dialog_like = new PACircleCommentsDialog(data.get(pos)._feed_id, 0, currentTab,
						pos, data.get(pos)._comment_count, data.get(pos)._like_count);
				dialog_like.setRetainInstance(true);
				dialog_like.setTargetFragment(fm, requestCode);
				dialog_like.show(fm_like, "like_tab_dialog");
			}
		});
		
		holder._comment_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FragmentManager fm_like = ((FragmentActivity) context).getSupportFragmentManager();
				PACircleCommentsDialog dialog_comment = new PACircleCommentsDialog(data.get(pos)._feed_id, 1, currentTab,
						pos, data.get(pos)._comment_count, data.get(pos)._like_count);
				dialog_comment.setRetainInstance(true);
				dialog_comment.setTargetFragment(fm, requestCode);
				dialog_comment.show(fm_like, "comment_tab_dialog");
			}
		});

		// Liked rows show the unlike image at 85 scaled pixels wide, others the like image at 80.
		// At width 1.5 these are 127 and 120 pixels.
		if (data.get(position)._is_liked == true) {
			holder._like_button.setBackgroundResource(R.drawable.btn_unlikee);

			RelativeLayout.LayoutParams unlikeParams = new RelativeLayout.LayoutParams(
					(int)(85*width), (int)(40*height));
			unlikeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder._like_button.setLayoutParams(unlikeParams);
		} else {
			holder._like_button.setBackgroundResource(R.drawable.btn_likee);

			RelativeLayout.LayoutParams likeParams = new RelativeLayout.LayoutParams(
					(int)(80*width), (int)(40*height));
			likeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder._like_button.setLayoutParams(likeParams);
		}

		// The button image flips at once, but _is_liked changes only when onCompleted handles the
		// reply, so the next bind draws the button from the server outcome.
		holder._like_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				temp_Like = holder._like_count;
				temp_position = pos;
				if (data.get(pos)._is_liked == true) {
					unlikeFeed(au,data.get(pos)._feed_id);
					// The map entry must follow unlikeFeed, because that call replaces
					// _serviceUnlikingFeed with the new Service whose reply must be matched.
					pendingLikePositions.put(_serviceUnlikingFeed, pos);
					pendingLikeViews.put(_serviceUnlikingFeed, holder._like_count);
					holder._like_button.setBackgroundResource(R.drawable.btn_likee);
					RelativeLayout.LayoutParams likeParams = new RelativeLayout.LayoutParams(
							(int) (80 * width), (int) (40 * height));
					likeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					holder._like_button.setLayoutParams(likeParams);

				} else {
					likeFeed(au,data.get(pos)._feed_id);
					// As with unlike, likeFeed must run first so the new _serviceLikingFeed
					// instance becomes the key.
					pendingLikePositions.put(_serviceLikingFeed, pos);
					pendingLikeViews.put(_serviceLikingFeed, holder._like_count);
					holder._like_button.setBackgroundResource(R.drawable.btn_unlikee);
					RelativeLayout.LayoutParams unlikeParams = new RelativeLayout.LayoutParams(
							(int) (85 * width), (int) (40 * height));
					unlikeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					holder._like_button.setLayoutParams(unlikeParams);

				}
			}
		});
		
		holder._more_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The owner of the entry is offered only Delete; anyone else is offered only
				// Report Inappropriate. Each choice asks for confirmation in a second dialog.
				if (user_id.equals(data.get(pos)._actor._user_id)) {

					final CharSequence[] items = { "Delete" };
					final AlertDialog.Builder builder = new AlertDialog.Builder(ac);
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {

							switch(item){
							case 0:
								AlertDialog.Builder builder = new AlertDialog.Builder(ac);
			    				builder.setMessage("Are you sure you want to delete this feed?")
			    				       .setTitle(null);
			    				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			    				           public void onClick(DialogInterface dialog, int id) {
			    				        	   // The delete reply goes to the listener from
			    				        	   // setServiceListenter, not to this adapter's
			    				        	   // onCompleted.
			    				        	   deleteFeed(au,data.get(pos)._feed_id);
			    				           }
			    				       });
			    				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			    				           public void onClick(DialogInterface dialog, int id) {
			    				              
			    				           }
			    				       });
			    				AlertDialog dialog1 = builder.create();
			    				dialog1.show();
								break;
							}
						}
					});
					
					final AlertDialog alert = builder.create();
					alert.setCanceledOnTouchOutside(true);
					alert.show();
				} else {
					final CharSequence[] items = { "Report Inappropriate" };
					final AlertDialog.Builder builder = new AlertDialog.Builder(ac);
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {

							AlertDialog.Builder builder = new AlertDialog.Builder(ac);
		    				builder.setMessage("Are you sure you want to report this feed? This cannot be undone.")
		    				       .setTitle(null);
		    				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		    				           public void onClick(DialogInterface dialog, int id) {
		    				        	   // The report reply returns to this adapter's
		    				        	   // onCompleted, which dismisses the progress dialog
		    				        	   // reportFeed shows.
		    				        	   reportFeed(au,data.get(pos)._feed_id);
		    				           }
		    				       });
		    				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
		    				           public void onClick(DialogInterface dialog, int id) {
		    				              
		    				           }
		    				       });
		    				AlertDialog dialog1 = builder.create();
		    				dialog1.show();
						}
					});
					final AlertDialog alert = builder.create();
					alert.setCanceledOnTouchOutside(true);
					alert.show();
				}
			}
		});

		return rowView;
	}

	@SuppressLint("SimpleDateFormat")
	private String convertDateTime(String oriDateTime, String desFormat) {
		SimpleDateFormat oriFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		String strConverted = "";
		Date temp;
		try {
			temp = oriFormat.parse(oriDateTime);
		} catch (ParseException e) {
			return strConverted;
		}

		SimpleDateFormat newFormat = new SimpleDateFormat(desFormat);
		strConverted = newFormat.format(temp);

		return strConverted;
	}

	private Service _serviceFeedDetail;

	/**
	 * The reply goes to the listener from setServiceListenter.
	 */
	public void getFeedDetails(String au, String feed_id) {
		_serviceFeedDetail = new Service(serviceListener);
		_serviceFeedDetail.getFeedDetails(au, feed_id);
	}

	private ServiceListener serviceListener;

	private static class FeedViewHolder {
		public TextView _name;
		public ImageView _avatar;
		public TextView _line;
		public TextView _time;
		public ImageView _image;
		public TextView _image_description;
		public TextView _image_share_description;
		public LinearLayout _like_and_comment_text;
		public TextView _comment;
		public TextView _like_count;
		public ImageButton _like_button;
		public ImageButton _comment_button;
		public ImageView _more_btn;
	}

	/**
	 * Each holds the Service of the latest like or unlike tap and is replaced on every tap.
	 * Earlier requests stay reachable only as keys in the pending maps.
	 */
	private Service _serviceLikingFeed;
	private Service _serviceUnlikingFeed;

	private void likeFeed(String auth_token, String feed_id) {
		_serviceLikingFeed = new Service(this);
		_serviceLikingFeed.likeFeed(auth_token, feed_id);
	}

	private void unlikeFeed(String auth_token, String feed_id) {
		_serviceUnlikingFeed = new Service(this);
		_serviceUnlikingFeed.unlikeFeed(auth_token, feed_id);
	}
	
	private void deleteFeed(String auth_token, String feed_id) {
		// Shows a progress dialog before sending. This adapter's onCompleted does not dismiss it
		// for delete, because that reply goes to the other listener.
		Common.displayProgressDialog(ac, true);
		Service _serviceDeleteFeed = new Service(serviceListener);
		_serviceDeleteFeed.deleteFeed(auth_token, feed_id);
	}
	
	private void reportFeed(String auth_token, String feed_id) {
		Common.displayProgressDialog(ac, true);
		Service _serviceReportFeed = new Service(this);
		_serviceReportFeed.reportFeed(auth_token, feed_id);
	}
	
	/**
	 * Called only after a like succeeds. Its response also reaches onCompleted, which handles only
	 * the like, unlike and report actions.
	 */
	public void featsLike(String auth_token) {
		Service _service = new Service(this);
		_service.featsLike(auth_token);
	}
	
	/**
	 * Called only after an unlike succeeds; its reply also reaches onCompleted, which matches none
	 * of its branches.
	 */
	public void featsUnlike(String auth_token) {
		Service _service = new Service(this);
		_service.featsUnlike(auth_token);
	}
	
	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		try {
			if (result == null) {
				if (Common.progressDialog != null) {
					Common.progressDialog.dismiss();
				}
				mainApp.showError(ac,ac,"Failed to load data. Please make sure that the connection is OK, then try again.",null);
			} else {

				if (result.getAction() == ServiceAction.ActionLikeFeed) {
					// Removing by the replying Service restores the position and count view
					// recorded at tap time, even after later taps have overwritten the temp
					// fields.
					temp_position = pendingLikePositions.remove(service);
					temp_Like = pendingLikeViews.remove(service);
					GeneralResult res = (GeneralResult) result.getData();
					// With no parsed data, the entry is marked not liked, which undoes the flipped
					// button on the next bind.
					if (res == null) {
						data.get(temp_position)._is_liked = false;
					} else if (res._status == true) {
						String str;
						// The new count comes from the view's current text, not from the entry. A
						// view showing "4" becomes "5" after a like.
						str = temp_Like.getText().toString();
						int count = Integer.parseInt(str);
						String likecount = String.valueOf(count + 1);
						if (Integer.valueOf(temp_position).equals(temp_Like.getTag()))
							temp_Like.setText(likecount);
						data.get(temp_position)._is_liked = true;
						featsLike(au);
					} else {
						data.get(temp_position)._is_liked = false;
					}

				} else if (result.getAction() == ServiceAction.ActionUnlikeFeed) {
					temp_position = pendingLikePositions.remove(service);
					temp_Like = pendingLikeViews.remove(service);
					GeneralResult res = (GeneralResult) result.getData();
					if (res == null) {
						data.get(temp_position)._is_liked = true;
					} else if (res._status == true) {
						String str;
						str = temp_Like.getText().toString();
						int count = Integer.parseInt(str);
						String likecount = String.valueOf(count - 1);
						if (Integer.valueOf(temp_position).equals(temp_Like.getTag())) {
							// The count never shows below zero: a view showing "0" computes "-1"
							// and is set back to "0".
							if (likecount.equals("-1")) {
								temp_Like.setText("0");
							} else {
								temp_Like.setText(likecount);
							}
						}
						data.get(temp_position)._is_liked = false;
						featsUnlike(au);
					} else {
						data.get(temp_position)._is_liked = true;
					}
				} else if (result.getAction() == ServiceAction.ActionReportFeed) {
					// On success a confirmation appears; on failure the server message appears
					// titled "Error"; a null body only dismisses the progress dialog.
					GeneralResult res = (GeneralResult) result.getData();
					Common.progressDialog.dismiss();
					if (res != null) {
						if (res._status)
							mainApp.showError(ac, ac, "This feed has been reported.", null);
						else
							mainApp.showError(ac, ac, res._message, "Error");
					}
				}
			}
		} catch (Exception e) {

		}
	}
}
