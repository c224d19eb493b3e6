/*
 * Lists facilities as rows with image, title, description and a like control, and opens
 * FacilityDetailActivity when a row is tapped. The constructor removes entries with duplicate ids
 * from the caller's list in place before any row is drawn. Tapping the like button flips the row's
 * icon and isLiked at once and sends a like or unlike request. The Service for each request is
 * stored with its row position in feedPositions. onCompleted uses that position to adjust the
 * count, or to undo the flag on failure, and after a successful like it looks up the feed to store
 * the row's feed_id. The like controls show only while logged in.
 */
package sg.normetec.facility;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import sg.normetec.data.ExFeedResult;
import sg.normetec.data.FacilityInfo;
import sg.normetec.data.GeneralResult;
import sg.normetec.imageloader.ImageDownloader;

public class FacilityInfoAdapter extends BaseAdapter implements ServiceListener {

	private Context _context;
	private Activity _ac;
	/**
	 * The caller's list; initData edits it directly, so the caller also sees the duplicates
	 * removed.
	 */
	private ArrayList<FacilityInfo> _data;
	private LayoutInflater _inflater;
	private ImageDownloader _imageDowloader;
	/**
	 * temp_Like and temp_position track only the most recently tapped row. A like or unlike
	 * response updates the row its request was sent for, kept in feedPositions.
	 */
	private TextView temp_Like;
	private int temp_position;
	// The row each like, unlike and feed lookup was sent for, by the request's Service.
	private Map<Service, Integer> feedPositions = new IdentityHashMap<Service, Integer>();
	private String _au = "";
	private MainApplication _mainApp = null;
	private String source_uri = "";
	/**
	 * Prepended to image paths that do not start with "http".
	 */
	public final String URL_PREFIX_FOR_IMAGE = "http://www.portal-host.example/wp-content/onePA/";

	public FacilityInfoAdapter(Activity ac, Context context,
			ArrayList<FacilityInfo> data) {
		_context = context;
		_ac = ac;
		_data = data;

		// Deduplication runs before any row is drawn, so positions refer to the cleaned list.
		initData();

		_imageDowloader = new ImageDownloader(context);

		_inflater = (LayoutInflater) ac
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_mainApp = MainApplication.getInstance();
	}

	@Override
	public int getCount() {
		return _data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return _data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public void setAuth_token(String au) {
		_au = au;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {

		final FacilityInfoHolder holder;
		 // A recycled row keeps its holder in the tag, so the view lookups run only once per
		 // inflated row.
		 if (view == null) {
			 holder = new FacilityInfoHolder();
			
			 view = _inflater.inflate(R.layout.facility_info_row, null);
			 holder.image = (ImageView) view
			 .findViewById(R.id.facility_info_row_image);
			 holder.tv_title = (TextView) view
			 .findViewById(R.id.facility_info_row_title_text);
			 holder.tv_desc = (TextView) view
			 .findViewById(R.id.facility_info_row_description_text);
				
				
			 holder.facility_like_view = (LinearLayout) view
			 .findViewById(R.id.fac_like_view);
			 holder.tv_like_count = (TextView) view
			 .findViewById(R.id.fac_like_count);
			 holder.like_btn = (ImageView) view
			 .findViewById(R.id.fac_like_btn);
			
			
			 view.setTag(holder);
			 } else {
			 holder = (FacilityInfoHolder) view.getTag();
			 }
			
			 holder.tv_title.setText(_data.get(position).title);
			 holder.tv_desc.setText(_data.get(position).description);
			
			 String imgUrl = _data.get(position).image;			
			 imgUrl = verifyImgURL(imgUrl);			
			 // The literal text "null" is treated like an empty path; both get the default image,
			 // and verifyImgURL returns them unchanged.
			 if (!imgUrl.equals("null") && !imgUrl.equals(""))
			 _imageDowloader.download(imgUrl, R.drawable.default_facility,
			 holder.image);
			 else
			 holder.image
			 .setImageResource(R.drawable.default_facility);

		
		if (MainApplication.isLoggedIn)
			holder.facility_like_view.setVisibility(View.VISIBLE);
		else
			holder.facility_like_view.setVisibility(View.GONE);

		// A missing or empty count is shown as "0".
		if (_data.get(position).like_count == null
				|| _data.get(position).like_count.equals(""))
			holder.tv_like_count.setText("0");

		else
			holder.tv_like_count.setText(_data.get(position).like_count);

		final ImageView btnLike = holder.like_btn;

		if (_data.get(position).isLiked)
			btnLike.setImageDrawable(_context.getResources().getDrawable(
					R.drawable.btn_liked));
		else
			btnLike.setImageDrawable(_context.getResources().getDrawable(
					R.drawable.btn_like));
		
		btnLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The row URI has only pa_id and ID, with no facility_id part.
				source_uri = createSourceURI(_data.get(position).pa_id,
						_data.get(position).id);
				
				String source_title = _data.get(position).title;
				String source_image = _data.get(position).image;
				String source_description = _data.get(position).description;
				
				// Recorded so the request sent below is stored in feedPositions under this row.
				temp_Like = holder.tv_like_count;
				temp_position = position;
				
				// The icon and flag change before the server answers; onCompleted sets the flag
				// back if the response status is false.
				if (_data.get(position).isLiked) {

					// Uses the feed_id stored by an earlier feed lookup after a like.
					unlikeFeed(_au,_data.get(position).feed_id);
					btnLike.setImageDrawable(_context.getResources()
							.getDrawable(R.drawable.btn_like));

					_data.get(position).isLiked = false;	
				} else {
					likeExFeed(_au, source_uri, source_title,
							source_image, source_description);
					btnLike.setImageDrawable(_context.getResources()
							.getDrawable(R.drawable.btn_liked));

					_data.get(position).isLiked = true;

				}

				
			}
		});

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
					// Opens the detail screen as recommended, passing the row's id, pa_id and
					// title.
					SlidingMain.main
							.switchContentDetails(new FacilityDetailActivity(
									_data.get(position).id,
									_data.get(position).pa_id,
									_data.get(position).title, true, true));
				
			}
		});
		return view;
	}
	
	private String verifyImgURL(String url) {
		if (!url.equals("") && !url.equals("null")) {

			String testPrefix = "http";
			String prefix = url.substring(0, 4).toLowerCase();

			if (!prefix.equals(testPrefix))
				url = URL_PREFIX_FOR_IMAGE + url;

			url = url.trim().replace(" ", "%20");
		}

		return url;
	}

	private class FacilityInfoHolder {
		public ImageView image;
		public TextView tv_title;
		public TextView tv_desc;
		public LinearLayout facility_like_view;
		public TextView tv_like_count;
		public ImageView like_btn;

	}

	private String createSourceURI(String pa_id, String facility_id) {

		String exSource_uri = "http://www.portal.example/cc/facility.php?pa_id="
				+ pa_id + "&ID=" + facility_id;
		return exSource_uri;
	}

	/**
	 * Removes entries whose id duplicates an earlier entry.
	 */
	private void initData() {
		// Keeps the first entry of each id. The j-- after a removal rechecks the entry shifted
		// into slot j: ids [a, b, a, a] remove index 2 twice and leave [a, b].
		for (int i = 0; i < _data.size() - 1; i++) {
			for (int j = i + 1; j < _data.size(); j++) {
				if (_data.get(i).id.equals(_data.get(j).id)) {
					_data.remove(j);
					j--;
				}
			}
		}
	}

	private void likeExFeed(String auth_token, String source_uri,
			String source_title, String source_image, String source_description) {
		Common.displayProgressDialog(_ac, true);
		Service ser = new Service(this);
		// Links this request to the tapped row for onCompleted.
		feedPositions.put(ser, temp_position);
		ser.likeExFeed(auth_token, source_uri, source_title, source_image,
				source_description);
	}
	
	private void unlikeFeed(String auth_token, String feed_id) {

		Common.displayProgressDialog(_ac, true);

		Service _serviceUnlikingFeed = new Service(this);
		feedPositions.put(_serviceUnlikingFeed, temp_position);

		_serviceUnlikingFeed.unlikeFeed(auth_token, feed_id);
	}

	
	/**
	 * Sent after a confirmed unlike, on a new Service that is not recorded in feedPositions.
	 */
	public void featsUnlike(String auth_token) {

		Service _service = new Service(this);
		_service.featsUnlike(auth_token);

	}
	
	/**
	 * Sent after a confirmed like, on a new Service that is not recorded in feedPositions.
	 */
	public void featsLike(String auth_token) {

		Service _service = new Service(this);
		_service.featsLike(auth_token);

	}
	
	private void getExFeed(String source_uri) {

		if (MainApplication.isLoggedIn) {
			Service ser = new Service(this);
			// The position is the one current at the time of the call, which onCompleted sets just
			// before calling this.
			feedPositions.put(ser, temp_position);
			ser.getExFeed(_au, source_uri);
		}

	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		if (result == null) {
			Common.progressDialog.dismiss();
			_mainApp.showError(
					_ac,
					_ac,
					"Failed to load data. Please make sure that the connection is OK, then try again.",
					"Op!");
		} else {
			if (result.getAction() == ServiceAction.ActionLikeExFeed) {

				// Takes the row the request was sent for, because temp_position may since have
				// moved to a later tap.
				temp_position = feedPositions.remove(service);
				GeneralResult likeResult = (GeneralResult) result.getData();

				if (likeResult == null) {
					_mainApp.showError(
							_ac,
							_ac,
							"Failed to load data. Please make sure that the connection is OK, then try again.",
							"Op!");
					return;
				}

				// The count is raised by one, so "4" becomes "5", and the row is redrawn.
				if (likeResult._status) {

					Common.progressDialog.dismiss();

					String likeText = _data.get(temp_position).like_count;
					// Reads the row's count, so it must stay a plain integer; none counts as 0.
					int count = (likeText == null || likeText.equals("")) ? 0 : Integer.parseInt(likeText);
					String likecount = String.valueOf(count + 1);
					_data.get(temp_position).like_count = likecount;

					_data.get(temp_position).isLiked = true;
					notifyDataSetChanged();
					featsLike(_au);

					// Looks up the feed for this row so a later unlike has its feed_id.
					getExFeed(createSourceURI(_data.get(temp_position).pa_id,
							_data.get(temp_position).id));

				} else {
					// The like failed, so the flag set on tap is undone.
					Common.progressDialog.dismiss();
					_data.get(temp_position).isLiked = false;
					notifyDataSetChanged();
				}
			}

			if (result.getAction() == ServiceAction.ActionUnlikeFeed) {

				// Same row lookup as for a like.
				temp_position = feedPositions.remove(service);
				GeneralResult unlikeResult = (GeneralResult) result.getData();

				if (unlikeResult == null) {
					_mainApp.showError(
							_ac,
							_ac,
							"Failed to load data. Please make sure that the connection is OK, then try again.",
							"Op!");
					return;
				}

				// The count is lowered by one, and the flag is cleared again.
				if (unlikeResult._status) {

					Common.progressDialog.dismiss();

					String likeText = _data.get(temp_position).like_count;
					int count = (likeText == null || likeText.equals("")) ? 0 : Integer.parseInt(likeText);
					String likecount = String.valueOf(count - 1);

					// Keeps the count at zero or above: "0" minus 1 is kept as "0".
					if (likecount.equals("-1"))
						_data.get(temp_position).like_count = "0";
					else
						_data.get(temp_position).like_count = likecount;

					_data.get(temp_position).isLiked = false;
					notifyDataSetChanged();
					featsUnlike(_au);

				} else {
					// The unlike failed, so the row goes back to liked.
					Common.progressDialog.dismiss();
					_data.get(temp_position).isLiked = true;
					notifyDataSetChanged();
				}
			}

			if (result.getAction() == ServiceAction.ActionGetExFeed) {

				ExFeedResult feedResult = (ExFeedResult) result.getData();
				// The entry is removed whatever the status, so each lookup's mapping is used once.
				int feedPosition = feedPositions.remove(service);

				if (feedResult != null && feedResult._status == true) {

					// Writes to the row the lookup was sent for.
					_data.get(feedPosition).feed_id = feedResult._exFeed._feed_id;
				}
			}
		}
	}

}
