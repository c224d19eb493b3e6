/*
 * Binds course rows to a list view and handles likes for them, with _bRecommend false, so each
 * source URI carries ccid as well as CourseID. On creation repeated course_ids are dropped.
 * getView fills recycled rows through a holder kept as the view tag and sets a row click that
 * opens the detail screen and a like-button click that flips isLiked at once and sends a like or
 * unlike. Each request's Service is stored with its row in feedPositions, and onCompleted uses
 * that row to set the count and flag, dismiss the progress dialog and redraw. A successful like is
 * followed by a feats call and a feed lookup whose reply stores the row's feed_id for a later
 * unlike.
 */
package sg.normetec.course;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import sg.normetec.Common;
import sg.normetec.MainApplication;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceAction;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.apiservice.ServiceResponse;
import sg.normetec.data.CourseInfo;
import sg.normetec.data.ExFeedResult;
import sg.normetec.data.GeneralResult;
import sg.normetec.imageloader.ImageDownloader;

public class ACourseInfoAdapterCC extends BaseAdapter implements ServiceListener{

	private ArrayList<CourseInfo> _data;
	private Context _context;
	private LayoutInflater _inflater;
	private ImageDownloader _imageDowloader;
	/**
	 * Fixed at false here; it selects the ccid form in createSourceURI and is passed to the detail
	 * screen.
	 */
	private boolean _bRecommend = false;
	/**
	 * Token sent with each request; empty until setAuth_token sets it.
	 */
	private String _au ="";
	private MainApplication _mainApp =null;
	/**
	 * URI built on the last like click and passed to likeExFeed.
	 */
	private String source_uri ="";
	private Activity _ac;
	/**
	 * Count view and position from the last like click. A reply goes to the row its request was
	 * sent for, kept in feedPositions.
	 */
	private TextView temp_Like;
	/**
	 * Besides the last clicked row, it holds the row of the reply in onCompleted, which getExFeed
	 * then stores for its lookup.
	 */
	private int temp_position;
	// The row each like, unlike and feed lookup was sent for, by the request's Service.
	private Map<Service, Integer> feedPositions = new IdentityHashMap<Service, Integer>();

	/**
	 * The list is held by reference, so initData's removals reach the caller's list; initData runs
	 * before getCount or getView read it.
	 */
	public ACourseInfoAdapterCC(Activity ac, Context context, ArrayList<CourseInfo> data) {
		_context = context;
		_ac = ac;
		_data = data;

		initData();
		_imageDowloader = new ImageDownloader(context);
		_inflater = (LayoutInflater) ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_mainApp = MainApplication.getInstance();
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return _data == null ? 0 : _data.size();
	}

	@Override
	public Object getItem(int position) {
		return _data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when earlier rows are removed.
		return position;
	}
	
	/* To store data temporarily */
	private class CourseInfoHolder {
		/**
		 * Views found once when a row is inflated, then reused through the row's tag.
		 */
		public ImageView image;
		public TextView tv_title;
		public TextView tv_desc;
		public TextView tv_AttendanceCount;
		public TextView tv_LikeCount;
		public RelativeLayout course_like_view;
		public ImageView im_btnLike;
	}

	/**
	 * Until this is called, requests carry the empty default token.
	 */
	public void setAuth_token(String authToken) {
		_au = authToken;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		CourseInfoHolder holder;

		// No view to recycle: inflate a row and store its holder as the tag; otherwise take the
		// holder from the tag.
		if (view == null) {
			holder = new CourseInfoHolder();
			view = _inflater.inflate(R.layout.course_info_row, null);

			holder.image = (ImageView) view.findViewById(R.id.course_info_row_image);
			holder.tv_title = (TextView) view.findViewById(R.id.course_info_row_title_text);
			holder.tv_desc = (TextView) view.findViewById(R.id.course_info_row_description_text);
			holder.tv_AttendanceCount = (TextView) view.findViewById(R.id.course_attendance_count);
			holder.tv_LikeCount = (TextView) view.findViewById(R.id.course_like_count);
			holder.im_btnLike = (ImageView) view.findViewById(R.id.listview_course_like_btn);
			holder.course_like_view = (RelativeLayout)view.findViewById(R.id.course_like_view);
			view.setTag(holder);
		} 
		else holder = (CourseInfoHolder) view.getTag();

		// Checked on each bind, so the like area follows the login state on the next redraw.
		if (MainApplication.isLoggedIn)
			holder.course_like_view.setVisibility(View.VISIBLE);
		else
			holder.course_like_view.setVisibility(View.GONE);


		holder.tv_title.setText(_data.get(position).course_title);
		holder.tv_desc.setText(_data.get(position).description);
		holder.tv_AttendanceCount.setText(_data.get(position).booking_count);

		/* Set Image on List View */
		String imgUrl = _data.get(position).image;
		// Both the text "null" and an empty string mean no picture, and the default is shown.
		if (imgUrl.equals("null") || imgUrl.equals("")) {
			holder.image.setImageResource(R.drawable.default_course);
		}else {
			_imageDowloader.download(imgUrl, R.drawable.default_course, holder.image);
		}

		// Final copies let the click listener below reach this row's views.
		final CourseInfoHolder holderRef = holder;

		/*To set like button according to either it is liked or unliked.*/
		final ImageView btnLike = holder.im_btnLike;
		if (_data.get(position).isLiked) {
			btnLike.setImageDrawable(_context.getResources().getDrawable(R.drawable.btn_liked));
		}else {
			btnLike.setImageDrawable(_context.getResources().getDrawable(R.drawable.btn_like));
		}
		
		/* To set like count number */
		if((_data.get(position).like_count == null) || (_data.get(position).like_count.equals(""))){
			// Null or empty counts are shown as 0.
			holder.tv_LikeCount.setText("0");
		} else {
			holder.tv_LikeCount.setText(_data.get(position).like_count);
		}

		// Replaced on every bind, so a recycled button uses the position it now shows.
		btnLike.setOnClickListener(new View.OnClickListener() {
			/* Send like or unlike action to server side*/
			@Override
			public void onClick(View v) {
				
				try {
					// With _bRecommend false, the URI carries both course_id and ccid.
					source_uri = createSourceURI(_data.get(position).pa_id, _data.get(position).course_id, _data.get(position).ccid, _bRecommend);
					String source_title = _data.get(position).course_title;
					String source_image = _data.get(position).image;
					String source_description = _data.get(position).description;
					temp_Like = holderRef.tv_LikeCount;
					// Must be set before the helpers below, which store it under their new
					// Service.
					temp_position = position;
					// The icon and isLiked flip at once, before the server answers, and flip back
					// when it refuses. The count text changes only in onCompleted, on success.
					if (_data.get(position).isLiked){ //unlike action
						// Unliking sends the feed_id that the feed lookup stored after a
						// successful like.
						unlikeFeed(_au, _data.get(position).feed_id);
						btnLike.setImageDrawable(_context.getResources().getDrawable(R.drawable.btn_like));
						_data.get(position).isLiked = false;
					}else { //like action
						likeExFeed(_au, source_uri, source_title, source_image, source_description);
						btnLike.setImageDrawable(_context.getResources().getDrawable(R.drawable.btn_liked));
						_data.get(position).isLiked = true;
					}
				}catch(Exception e){

				}
			}
		});

		/* To transfer to detail page */
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
					// Opens the detail screen with this item's ids and _bRecommend.
					SlidingMain.main.switchContentDetails(new SwipeyCourseDetailActivity(
							_data.get(position).course_id, 
							_data.get(position).ccid, 
							_data.get(position).pa_id,
							_bRecommend));	
			}
		});

		return view;
	}

	/**
	 * Keeps the first item for each course_id and removes later repeats; j steps back after a
	 * removal so the item shifted into slot j is checked as well. For ids X,X,Y: i=0 removes slot
	 * 1, leaving X,Y. On an empty list size()-1 is -1 and no pass runs.
	 */
	private void initData() {
		for (int i=0;i<_data.size()-1;i++) {
			for (int j=i+1;j<_data.size();j++) {
				if (_data.get(i).course_id.equals(_data.get(j).course_id)) {
					_data.remove(j);
					j=j-1;
				}
			}
		}
	}

	/* To create source_uri */
	private String createSourceURI(String pa_id, String course_id, String ccid, boolean bRecommend) {
		String exSource_uri = "";
		// The recommend form holds CourseID alone; the other appends ccid, e.g. course 7 with ccid
		// 3 ends in CourseID=7&ccid=3.
		if (bRecommend) {
			exSource_uri = "http://www.portal.example/activities/courses?CourseID="+course_id;
		} else {
			exSource_uri = "http://www.portal.example/activities/courses?CourseID="+course_id+"&ccid="+ccid;
		}
		return exSource_uri;
	}


	/**
	 * Shows the dialog that onCompleted dismisses, and stores the row under the Service before
	 * sending so the reply can find it.
	 */
	private void likeExFeed(String auth_token, String source_uri, String source_title, String source_image, String source_description) {
		Common.displayProgressDialog(_ac, true);
		Service ser = new Service(this);
		feedPositions.put(ser, temp_position);
		ser.likeExFeed(auth_token, source_uri, source_title, source_image, source_description);
	}
	
	/**
	 * Unlikes by source URI and details rather than feed_id; no row is stored for it.
	 */
	private void unlikeExFeed(String auth_token, String source_uri, String source_title, String source_image, String source_description) {
		Common.displayProgressDialog(_ac, true);
		Service ser = new Service(this);
		ser.unLikeExFeed(auth_token, source_uri, source_title, source_image, source_description);
	}
	
	/**
	 * Dialog, row stored under the Service, then the unlike by feed_id.
	 */
	private void unlikeFeed(String auth_token, String feed_id) {
		Common.displayProgressDialog(_ac, true);
		Service _serviceUnlikingFeed = new Service(this);
		feedPositions.put(_serviceUnlikingFeed, temp_position);
		_serviceUnlikingFeed.unlikeFeed(auth_token, feed_id);
	}

	/**
	 * No row is stored, so the reply carries no position.
	 */
	public void featsLike(String auth_token) {
		Service _service = new Service(this);
		_service.featsLike(auth_token);
	}
	public void featsUnlike(String auth_token) {
		Service _service = new Service(this);
		_service.featsUnlike(auth_token);
	}
	/**
	 * Requests the feed only while logged in. Its response sets feed_id on the item clicked
	 * when it was sent.
	 */
	private void getExFeed(String source_uri)
	{if (MainApplication.isLoggedIn){
		// No dialog: the lookup follows a like whose dialog is already dismissed.
		Service ser = new Service(this);
		feedPositions.put(ser, temp_position);
		ser.getExFeed(_au, source_uri);
	}
	}

	
	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		
		// Without a response there is no action to match, so only the dialog and the error message
		// are handled.
		if (result == null) {
			Common.progressDialog.dismiss();
			_mainApp.showError(_ac, _ac, "Failed to load data. Please make sure that the connection is OK, then try again.", "Op!");
			return;
		}
		if (result.getAction() == ServiceAction.ActionLikeExFeed) {
			// The row is taken from the map rather than the last click, so overlapping replies
			// each update their own row; remove drops the entry.
			temp_position = feedPositions.remove(service);
			GeneralResult likeResult = (GeneralResult)result.getData();
			// No data is treated as failure: the flag set on click is undone before the error is
			// shown.
			if (likeResult == null)
			{
				Common.progressDialog.dismiss();
				_data.get(temp_position).isLiked = false;
				notifyDataSetChanged();
				_mainApp.showError(_ac, _ac, "Failed to load data. Please make sure that the connection is OK, then try again.", "Op!");
				return;
			}

			if (likeResult._status)
			{
				Common.progressDialog.dismiss();
				String str = _data.get(temp_position).like_count;
				// Counts up from the row's count, e.g. "5" becomes "6".
				int count = (str == null || str.equals("")) ? 0 : Integer.parseInt(str);
				String likecount = String.valueOf(count+1);
				_data.get(temp_position).like_count = likecount;
				_data.get(temp_position).isLiked = true;
				notifyDataSetChanged();
				// A feats request and the feed lookup follow; the lookup's URI is built the same
				// way as on the click.
				featsLike(_au);
				getExFeed(createSourceURI(_data.get(temp_position).pa_id, _data.get(temp_position).course_id, _data.get(temp_position).ccid, _bRecommend));
			}
			else
			{
				Common.progressDialog.dismiss();
				// On refusal the flag goes back and the redraw restores the icon; the count is not
				// touched.
				_data.get(temp_position).isLiked = false;
				notifyDataSetChanged();
			}
		}

		if (result.getAction() == ServiceAction.ActionUnlikeFeed) {
			temp_position = feedPositions.remove(service);
			GeneralResult unlikeResult = (GeneralResult)result.getData();
			if (unlikeResult == null)
			{
				Common.progressDialog.dismiss();
				// A failed unlike restores the liked state.
				_data.get(temp_position).isLiked = true;
				notifyDataSetChanged();
				_mainApp.showError(_ac, _ac, "Failed to load data. Please make sure that the connection is OK, then try again.", "Op!");
				return;
			}            
			if (unlikeResult._status)
			{
				Common.progressDialog.dismiss();

				String str = _data.get(temp_position).like_count;
				// Null or empty parses as 0, as in the like branch.
				int count = (str == null || str.equals("")) ? 0 : Integer.parseInt(str);
				String likecount = String.valueOf(count-1);
				// Keeps the count at zero or above: from "0" the result would be "-1", so "0" is
				// kept.
				if (likecount.equals("-1")) {
					_data.get(temp_position).like_count = "0";
				}else {
				_data.get(temp_position).like_count = likecount;
				}
				_data.get(temp_position).isLiked = false;
				notifyDataSetChanged();
				featsUnlike(_au);
			}
			else
			{
				Common.progressDialog.dismiss();
				_data.get(temp_position).isLiked = true;
				notifyDataSetChanged();
			}
		}
		// Each response carries one action, so at most one of the three blocks runs.
		if (result.getAction() == ServiceAction.ActionGetExFeed) {
			ExFeedResult brefResult = (ExFeedResult)result.getData();
			// Uses the row getExFeed stored for this Service, not the last click.
			int feedPosition = feedPositions.remove(service);
			if (brefResult != null && brefResult._status) {
				// Goes to the row the lookup was sent for.
				_data.get(feedPosition).feed_id = brefResult._exFeed._feed_id;
			}
		}
	}
	
}
