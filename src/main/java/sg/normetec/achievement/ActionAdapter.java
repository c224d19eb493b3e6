/*
 * Fills a list with one action_row for each UserActivity. Every row shows the display name and
 * avatar picture passed to the constructor, plus the action, target, time and points of its own
 * entry. The entries do not carry action labels or point values. getView reads them from the
 * "normetec_prefs" shared preferences, using keys built from the entry's action id, so those keys
 * must exist before rows are drawn. Because rows are reused through convertView, each view in the
 * row is set again on every call.
 */
package sg.normetec.achievement;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sg.normetec.Common;
import sg.normetec.R;
import sg.normetec.configs.Configs;
import sg.normetec.data.UserActivity;
import sg.normetec.imageloader.ImageDownloader;

public class ActionAdapter extends BaseAdapter {
	// VARS
	private List<UserActivity> data;
	private LayoutInflater inflater;
	private Activity ac;
	private Context context;
	private ImageDownloader downloader;
	private SharedPreferences p;
	private String displayName = "";
	private String picture = "";

	public ActionAdapter(final Activity ac, final Context context,
			List<UserActivity> data, String name, String picture) {

		this.ac = ac;
		this.context = context;
		this.data = data;
		this.displayName = name;
		this.picture = picture;

		this.inflater = (LayoutInflater) this.ac
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Mode 0 is Context.MODE_PRIVATE. RankingAdapter reads the same preferences file.
		this.p = ac.getSharedPreferences("normetec_prefs", 0);

		this.downloader = new ImageDownloader(context);
	}

	@Override
	public int getCount() {

		return this.data.size();

	}

	@Override
	public Object getItem(int position) {

		return this.data.get(position);

	}

	@Override
	public long getItemId(int position) {

		return position;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		if (vi == null) {
			vi = this.inflater.inflate(R.layout.action_row, null);
		}

		UserActivity activity = null;

		activity = this.data.get(position);
		TextView name = (TextView) vi.findViewById(R.id.act_name);

		name.setText(this.displayName + " ");

		TextView action = (TextView) vi.findViewById(R.id.act_action);
		// Action id "3" reads the key "action_3". A missing key gives an empty string, not null,
		// so toUpperCase cannot throw here.
		String action_name = p.getString("action_" + activity._action_id, "");
		action_name = action_name.toUpperCase();
		action.setText(action_name);

		TextView target = (TextView) vi.findViewById(R.id.act_target);
		// This resets visibility because a reused row may have been hidden by the branch below
		// while it showed an earlier entry.
		target.setVisibility(View.VISIBLE);

		if (activity._target.toString().equals("")) {
			// When the target is empty, action ids "8" and "1" hide the target view completely.
			// Any other action id shows the text "a post" instead.
			if (activity._action_id.equals("8") || activity._action_id.equals("1")){
				target.setText("");
				target.setVisibility(View.GONE);
			}
			else{
				target.setText("a post");
			}
		} else {
			target.setText(activity._target);
		}

		TextView time = (TextView) vi.findViewById(R.id.act_time);
		String t = Common.formatDate(activity._created.toString());
		time.setText(t);

		TextView points = (TextView) vi.findViewById(R.id.points);
		// Points come from the key "action_<id>_point", such as "action_3_point". A missing key
		// shows as "+0".
		String point_value = p.getString(
				"action_" + activity._action_id + "_point", "0");
		points.setText("+" + point_value);

		ImageView avatar = (ImageView) vi.findViewById(R.id.avatar);

		// Any exception thrown while starting the download is swallowed, so the row is still
		// returned without an avatar.
		try {

			downloader.download(Configs.API_URL + this.picture, avatar);

		} catch (Exception e) {
		}

		return vi;
	}

}
