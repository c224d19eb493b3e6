/*
 * Backs a scrolling list of facility rows that belong to one pa_id and _id. Each row shows a
 * title, a description, an image and, for a logged-in user, a like button with a count. A like tap
 * flips the row's icon and isLiked at once, records the row against a new Service in feedPositions
 * and sends a like or an unlike. onCompleted, as every Service's listener, finds that row again,
 * adjusts its count or undoes the flip, and after a successful like looks up the row's feed id for
 * later unlikes. The list is used as given, so rows that share an id each appear.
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
import sg.normetec.data.FacilityItem;
import sg.normetec.data.GeneralResult;
import sg.normetec.imageloader.ImageDownloader;

/**
 * Passes itself to every Service it creates, so all replies come to onCompleted, which tells them
 * apart by result.getAction().
 */
public class FacilityItemAdapter extends BaseAdapter implements ServiceListener {

	private Activity _ac;
	private Context _context;
	private LayoutInflater _inflater;
	private ImageDownloader _imageDowloader;
	/**
	 * The caller's list object itself is held, so the like updates change items in the caller's
	 * list.
	 */
	private ArrayList<FacilityItem> _data;

	/**
	 * Sent as the auth token with every request; it stays empty until setAuth_token is called.
	 */
	private String _au = "";
	/**
	 * pa_id and _id stay fixed for the adapter; together with a row's id they go into each source
	 * URI and detail screen.
	 */
	private String pa_id = "";
	private String _id = "";
	private MainApplication _mainApp = null;
	private String source_uri = "";

	/**
	 * These are overwritten on every like tap. A reply updates the row its request was sent for,
	 * kept in feedPositions.
	 */
	private TextView temp_Like;
	private int temp_position;
	// The row each like, unlike and feed lookup was sent for, by the request's Service.
	private Map<Service, Integer> feedPositions = new IdentityHashMap<Service, Integer>();

	public FacilityItemAdapter(Activity ac, Context context,
			ArrayList<FacilityItem> data, String pa_id, String id) {
		_ac = ac;
		_context = context;
		_data = data;
		this.pa_id = pa_id;
		_id = id;
		_inflater = (LayoutInflater) ac
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_imageDowloader = new ImageDownloader(context);
		_mainApp = MainApplication.getInstance();
	}

	@Override
	public int getCount() {
		return _data.size();
	}

	@Override
	public Object getItem(int position) {
		return _data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setAuth_token(String au) {
		_au = au;
	}

	@Override
	public View getView(final int position, View view, 
			ViewGroup parent) {
		final FacilityItemHolder holder;
		// A row is inflated only when no recycled view is passed in; its child views are looked up
		// once and kept in a holder set as the view's tag.
		if (view == null) {
			holder = new FacilityItemHolder();
			view = _inflater.inflate(R.layout.facility_item_row, null);
			holder.tv_title = (TextView) view
					.findViewById(R.id.facility_item_info_row_title_text);
			holder.tv_content = (TextView) view
					.findViewById(R.id.facility_item_info_row_description_text);
			holder.iv_image = (ImageView) view
					.findViewById(R.id.facility_item_info_row_image);

			holder.fac_like_view = (LinearLayout) view
					.findViewById(R.id.fac_item_like_view);
			holder.tv_like_count = (TextView) view
					.findViewById(R.id.fac_item_like_count);
			holder.like_btn = (ImageView) view
					.findViewById(R.id.fac_item_like_btn);
			view.setTag(holder);
		} else {
			holder = (FacilityItemHolder) view.getTag();
		}
		holder.tv_title.setText(_data.get(position).title);
		holder.tv_content.setText(_data.get(position).content);
		final String imgUrl = _data.get(position).image;

		// The text "null" and an empty string both show the default picture; any other value is
		// downloaded, with the default drawable passed along.
		if (imgUrl.equals("null") || imgUrl.equals("")) {
			holder.iv_image.setImageResource(R.drawable.default_facility);
		} else {
			_imageDowloader.download(imgUrl, R.drawable.default_facility,
					holder.iv_image);
		}

		// The like area is shown only to a logged-in user.
		if (MainApplication.isLoggedIn) {
			holder.fac_like_view.setVisibility(View.VISIBLE);
		} else
			holder.fac_like_view.setVisibility(View.GONE);

		// Both branches set the icon, because a recycled view still shows the icon of the row it
		// held before.
		if (_data.get(position).isLiked) {
			holder.like_btn.setImageDrawable(_context.getResources()
					.getDrawable(R.drawable.btn_liked));
		} else {
			holder.like_btn.setImageDrawable(_context.getResources()
					.getDrawable(R.drawable.btn_like));
		}

		// like_count is a String; null or empty is shown as "0".
		if (_data.get(position).like_count == null
				|| _data.get(position).like_count.equals("")) {
			holder.tv_like_count.setText("0");
		} else {
			holder.tv_like_count.setText(_data.get(position).like_count);
		}
		final FacilityItemHolder boundHolder = holder;

		// A new listener is set on each bind, so a tap acts on the row this view shows now.
		holder.like_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				source_uri = createSourceURI(pa_id, _id, _data.get(position).id);
				// Joins the title and outletName with " @ ": "Pool" and "East" give "Pool @ East".
				// The detail screen gets the same text.
				String source_title = _data.get(position).title + " @ "
						+ _data.get(position).outletName;
				String source_image = _data.get(position).image;
				String source_description = _data.get(position).content;
				temp_Like = boundHolder.tv_like_count;
				// likeExFeed and unlikeFeed, just below, read temp_position to record this row
				// against their Service.
				temp_position = position;

				// The icon and isLiked flip before any reply; a failed status in onCompleted sets
				// isLiked back and redraws.
				if (_data.get(position).isLiked) {
					unlikeFeed(_au, _data.get(position).feed_id);
					boundHolder.like_btn.setImageDrawable(_context
							.getResources().getDrawable(R.drawable.btn_like));
					_data.get(position).isLiked = false;
				} else {
					likeExFeed(_au, source_uri, source_title, source_image,
							source_description);
					boundHolder.like_btn.setImageDrawable(_context
							.getResources()
							.getDrawable(R.drawable.btn_liked));
					_data.get(position).isLiked = true;
				}

			}
		});

		// A tap elsewhere on the row opens the detail screen; the last argument is true here.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SlidingMain.main
						.switchContentDetails(new FacilityItemDetailActivity(
								pa_id,
								_id,
								_data.get(position).id,
								_data.get(position).title
										+ " @ "
										+ _data.get(position).outletName,
								_data.get(position).content, _data.get(position).image, _data
										.get(position).fee, true));

			}
		});
		return view;
	}

	/**
	 * onCompleted rebuilds this URI from the same three values to look up the feed id after a
	 * like.
	 */
	private String createSourceURI(String pa_id, String _id, String facility_id) {

		String exSource_uri = "http://www.portal.example/cc/facility.php?pa_id="
				+ pa_id + "&ID=" + _id + "&facility_id=" + facility_id;

		return exSource_uri;
	}

	/**
	 * Shows the dialog, records the tapped row for this Service, then sends the like; the reply
	 * comes back as ActionLikeExFeed.
	 */
	private void likeExFeed(String auth_token, String source_uri,
			String source_title, String source_image, String source_description) {

		Common.displayProgressDialog(_ac, true);

		Service ser = new Service(this);
		feedPositions.put(ser, temp_position);
		ser.likeExFeed(auth_token, source_uri, source_title, source_image,
				source_description);
	}

	/**
	 * Same steps as likeExFeed, sending the row's feed_id; the reply comes back as
	 * ActionUnlikeFeed.
	 */
	private void unlikeFeed(String auth_token, String feed_id) {
		Common.displayProgressDialog(_ac, true);
		Service _serviceUnlikingFeed = new Service(FacilityItemAdapter.this);
		feedPositions.put(_serviceUnlikingFeed, temp_position);
		System.out.println("feed_id=" + feed_id);
		_serviceUnlikingFeed.unlikeFeed(auth_token, feed_id);
	}

	/**
	 * No row is recorded; onCompleted acts only on like, unlike and feed lookup replies.
	 */
	public void featsUnlike(String auth_token) {
		Service _service = new Service(FacilityItemAdapter.this);
		_service.featsUnlike(auth_token);
	}

	public void featsLike(String auth_token) {
		Service _service = new Service(FacilityItemAdapter.this);
		_service.featsLike(auth_token);
	}

	/**
	 * Sent only when logged in; it records temp_position, which onCompleted has just set from the
	 * map.
	 */
	private void getExFeed(String source_uri) {
		if (MainApplication.isLoggedIn) {
			Service ser = new Service(FacilityItemAdapter.this);
			feedPositions.put(ser, temp_position);
			ser.getExFeed(_au, source_uri);
		}
	}

	@Override
	public void onCompleted(Service service, ServiceResponse result) {
		// A null response from any request dismisses the shared dialog and shows the connection
		// error.
		if (result == null) {
			Common.progressDialog.dismiss();
			_mainApp.showError(_ac, _ac, "Failed to load data. Please make sure that the connection is OK, then try again.", "Op!");
		} else {
			if (result.getAction() == ServiceAction.ActionLikeExFeed) {

				// The row comes from this Service's entry, not from the last tap, so overlapping
				// taps each update their own row.
				temp_position = feedPositions.remove(service);
				GeneralResult likeResult = (GeneralResult) result.getData();
				if (likeResult == null) {
					Common.progressDialog.dismiss();
					_mainApp.showError(_ac, _ac, "Failed to load data. Please make sure that the connection is OK, then try again.", "Op!");
					return;
				}

				// On success the count goes up, the feats like is sent and the feed id is looked
				// up. On a failed status isLiked goes back to false, and the redraw shows the
				// unliked icon.
				if (likeResult._status == true) {
					Common.progressDialog.dismiss();
					String str = _data.get(temp_position).like_count;
					// parseInt throws if the count is not a whole number. A missing count is taken
					// as "0", as the row shows it, and "7" becomes "8".
					int count = (str == null || str.equals("")) ? 0 : Integer.parseInt(str);
					String likecount = String.valueOf(count + 1);
					_data.get(temp_position).like_count = likecount;
					_data.get(temp_position).isLiked = true;
					notifyDataSetChanged();
					featsLike(_au);
					getExFeed(createSourceURI(pa_id, _id, _data.get(temp_position).id));
				} else {
					Common.progressDialog.dismiss();
					_data.get(temp_position).isLiked = false;
					notifyDataSetChanged();
				}
			}

			if (result.getAction() == ServiceAction.ActionUnlikeFeed) {

				temp_position = feedPositions.remove(service);
				GeneralResult unlikeResult = (GeneralResult) result.getData();
				if (unlikeResult == null) {
					Common.progressDialog.dismiss();
					_mainApp.showError(_ac, _ac, "Failed to load data. Please make sure that the connection is OK, then try again.", "Op!");
					return;
				}

				// On success the count goes down and the feats unlike is sent. On a failed status
				// isLiked goes back to true, and the redraw shows the liked icon again.
				if (unlikeResult._status == true) {
					Common.progressDialog.dismiss();
					String str = _data.get(temp_position).like_count;
					int count = (str == null || str.equals("")) ? 0 : Integer.parseInt(str);
					String likecount = String.valueOf(count - 1);
					// The count is floored at zero: a count of "0" gives -1, which is kept as
					// "0".
					if (likecount.equals("-1")) {
						_data.get(temp_position).like_count = "0";
					} else
						_data.get(temp_position).like_count = likecount;

					_data.get(temp_position).isLiked = false;
					notifyDataSetChanged();
					featsUnlike(_au);
				} else {
					Common.progressDialog.dismiss();
					_data.get(temp_position).isLiked = true;
					notifyDataSetChanged();
				}
			}

			if (result.getAction() == ServiceAction.ActionGetExFeed) {

				ExFeedResult feedResult = (ExFeedResult) result.getData();
				// The row goes into a local, so temp_position is left as it was. The entry is
				// removed before the null check, so a null result does not leave it in the map.
				int feedPosition = feedPositions.remove(service);
				if (feedResult == null) {
					return;
				}
				if (feedResult._status == true) {
					// The feed id is stored on the row the lookup was sent for.
					_data.get(feedPosition).feed_id = feedResult._exFeed._feed_id;
				}
			}
		}
	}

	/**
	 * The child views of one inflated row, stored as its tag so that a recycled row can be filled
	 * in again without searching its views.
	 */
	private class FacilityItemHolder {
		public TextView tv_title;
		public TextView tv_content;
		public ImageView iv_image;
		public ImageView like_btn;
		public LinearLayout fac_like_view;
		public TextView tv_like_count;
	}
}
