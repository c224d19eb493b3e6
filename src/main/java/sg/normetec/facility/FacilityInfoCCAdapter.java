/*
 * Backs a scrolling list of facility rows for one _ccid, each showing a title, a description, an
 * image and, for a logged-in user, a like button with a count. The constructor removes repeated
 * ids from the given list before any row is drawn. A like tap flips the row's icon and isLiked at
 * once, records the row against a new Service in pendingPositions, and sends a like or an unlike.
 * onCompleted, as every Service's listener, finds that row again, adjusts its count or undoes the
 * flip, and after a successful like sends getExFeed to store the feed id that a later unlike
 * sends. A shared progress dialog from Common is shown for each like or unlike and dismissed in
 * its reply.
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
public class FacilityInfoCCAdapter extends BaseAdapter implements ServiceListener {

	private Activity _ac;
	private Context _context;
	private LayoutInflater _inflater;
	private ImageDownloader _imageDowloader;
	/**
	 * The caller's list object itself is held, so initData's removals and the like updates also
	 * change the caller's list.
	 */
	private ArrayList<FacilityItem> _data;

	/**
	 * Sent as the auth token on every like, unlike, feats and feed request; it stays empty until
	 * setAuth_token is called.
	 */
	private String _au = "";
	private String _ccid = "";
	private MainApplication _mainApp = null;
	/**
	 * Rebuilt on each like tap from that row's id and _ccid, then passed to likeExFeed.
	 */
	private String source_uri = "";

	/**
	 * These are overwritten on every like tap. A reply goes to the row its request was sent for,
	 * kept in pendingPositions by the request's Service.
	 */
	private TextView temp_Like;
	private int temp_position;
	/**
	 * An IdentityHashMap keys each entry by the Service object itself, so requests still in flight
	 * keep separate rows.
	 */
	private Map<Service, Integer> pendingPositions = new IdentityHashMap<Service, Integer>();

	public FacilityInfoCCAdapter(Activity ac, Context context,
			ArrayList<FacilityItem> data, String ccid) {
		_ac = ac;
		_context = context;
		_data = data;
		_ccid = ccid;
		_inflater = (LayoutInflater) ac
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_imageDowloader = new ImageDownloader(context);
		_mainApp = MainApplication.getInstance();
		// Runs before any row is handed out, so every position used later indexes the deduplicated
		// list.
		initData();
	}

	public void setAuth_token(String au) {
		_au = au;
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

	@Override
	public View getView(int position, View view, 
			ViewGroup parent) {
		FacilityItemHolder holder;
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

		// Every field is set on both branches, because a recycled view still shows the values of
		// the row it held before.
		if (MainApplication.isLoggedIn) {
			holder.fac_like_view.setVisibility(View.VISIBLE);
		} else
			holder.fac_like_view.setVisibility(View.GONE);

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

		// A new listener is set on each bind, replacing the one from the row this view showed
		// before, so a tap acts on the current position.
		holder.like_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// onCompleted builds the same URI again, from the row of the reply, for getExFeed
				// after a successful like.
				source_uri = createSourceURI(_data.get(position).id, _ccid);
				String source_title = _data.get(position).title;
				String source_image = _data.get(position).image;
				String source_description = _data.get(position).content;
				temp_Like = boundHolder.tv_like_count;
				// likeExFeed and unlikeFeed, called just below, read temp_position to record this
				// row against their new Service.
				temp_position = position;

				// The icon and isLiked flip before any reply; a failed status in onCompleted sets
				// isLiked back and redraws. An unlike sends the row's feed_id, which a successful
				// like's getExFeed reply fills in.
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

		// A tap elsewhere on the row opens the detail screen with this row's fields; the last
		// argument is false here.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SlidingMain.main
						.switchContentDetails(new FacilityItemDetailActivity(
								_data.get(position).id, _ccid, _data
										.get(position).title, _data
										.get(position).content, _data
										.get(position).image, _data
										.get(position).fee, false));

			}
		});
		return view;
	}

	/**
	 * Equal inputs give an equal URI, which lets onCompleted rebuild the URI that was sent with
	 * the like.
	 */
	private String createSourceURI(String facility_id, String ccid) {

		String exSource_uri = "http://www.portal.example/cc/facility.php?type=cc&ID="
				+ facility_id + "&ccid=" + ccid;

		return exSource_uri;
	}

	private void initData() {// Removes later items that repeat an earlier id
		// Keeps the first of each id; j-- checks again the index that a removal shifted into. For
		// ids a,b,a,a, i=0 removes index 2 twice, leaving a,b.
		for (int i = 0; i < _data.size() - 1; i++) {
			for (int j = i + 1; j < _data.size(); j++) {
				if (_data.get(i).id.equals(_data.get(j).id)) {
					_data.remove(j);
					j--;
				}
			}
		}
	}

	/**
	 * Shows the dialog, records the tapped row for this Service, then sends the like; its reply
	 * comes back as ActionLikeExFeed.
	 */
	private void likeExFeed(String auth_token, String source_uri,
			String source_title, String source_image, String source_description) {

		Common.displayProgressDialog(_ac, true);

		Service ser = new Service(FacilityInfoCCAdapter.this);
		pendingPositions.put(ser, temp_position);
		ser.likeExFeed(auth_token, source_uri, source_title, source_image,
				source_description);
	}

	/**
	 * Same steps as likeExFeed; the reply comes back as ActionUnlikeFeed.
	 */
	private void unlikeFeed(String auth_token, String feed_id) {
		Common.displayProgressDialog(_ac, true);
		Service _serviceUnlikingFeed = new Service(
				FacilityInfoCCAdapter.this);
		pendingPositions.put(_serviceUnlikingFeed, temp_position);
		_serviceUnlikingFeed.unlikeFeed(auth_token, feed_id);
	}

	/**
	 * No row is recorded for this request; onCompleted acts only on like, unlike and feed lookup
	 * replies.
	 */
	public void featsUnlike(String auth_token) {
		Service _service = new Service(FacilityInfoCCAdapter.this);
		_service.featsUnlike(auth_token);
	}

	public void featsLike(String auth_token) {
		Service _service = new Service(FacilityInfoCCAdapter.this);
		_service.featsLike(auth_token);
	}

	/**
	 * Sent only when logged in. It records temp_position, which onCompleted has just set to the
	 * liked row.
	 */
	private void getExFeed(String source_uri) {
		if (MainApplication.isLoggedIn) {
			Service ser = new Service(FacilityInfoCCAdapter.this);
			pendingPositions.put(ser, temp_position);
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

				// The row comes from the map, not from the last tap, so a reply to an earlier tap
				// updates its own row.
				temp_position = pendingPositions.remove(service);
				GeneralResult likeResult = (GeneralResult) result.getData();
				if (likeResult == null) {
					Common.progressDialog.dismiss();
					_mainApp.showError(_ac, _ac, "Failed to load data. Please make sure that the connection is OK, then try again.", "Op!");
					return;
				}

				// On success the count goes up, the feats like is sent and the feed id is looked
				// up. On a failed status isLiked goes back to false and the redraw shows the
				// unliked icon again.
				if (likeResult._status == true) {
					Common.progressDialog.dismiss();
					String str = _data.get(temp_position).like_count;
					// parseInt throws if the count is not a whole number. A missing count is taken
					// as "0", as the row shows it, and "7" becomes "8".
					int count = (str == null || str.equals("")) ? 0 : Integer.parseInt(str);
					String likecount = String.valueOf(count + 1);
					_data.get(temp_position).like_count = likecount;
					notifyDataSetChanged();
					_data.get(temp_position).isLiked = true;
					featsLike(_au);
					getExFeed(createSourceURI(_data.get(temp_position).id, _ccid));
				} else {
					Common.progressDialog.dismiss();
					_data.get(temp_position).isLiked = false;
					notifyDataSetChanged();
				}
			}

			if (result.getAction() == ServiceAction.ActionUnlikeFeed) {

				temp_position = pendingPositions.remove(service);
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
					notifyDataSetChanged();

					_data.get(temp_position).isLiked = false;
					featsUnlike(_au);
				} else {
					Common.progressDialog.dismiss();
					_data.get(temp_position).isLiked = true;
					notifyDataSetChanged();
				}
			}

			if (result.getAction() == ServiceAction.ActionGetExFeed) {

				temp_position = pendingPositions.remove(service);
				ExFeedResult feedResult = (ExFeedResult) result.getData();
				// A null lookup result is ignored: no dialog was shown for it, and the row keeps
				// its old feed_id.
				if (feedResult == null) {
					return;
				}
				if (feedResult._status == true) {
					// The feed id is stored on the row whose like asked for it.
					_data.get(temp_position).feed_id = feedResult._exFeed._feed_id;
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
