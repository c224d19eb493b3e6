/*
 * Fills a leaderboard list with one ranking_row per LeaderBoard entry, showing rank, full name,
 * points and a downloaded picture. The row is shown in dark red when its user id equals the
 * user_id passed to the constructor. Tapping the name-and-image area opens a profile through
 * SlidingMain.main. It opens the user's own profile when the entry matches the id stored in
 * preferences, a friend profile when the id is in Common.friends_user_ids, and a stranger profile
 * otherwise. The layout's default text colours are saved in view tags once per inflated row, so a
 * reused row can lose the highlight.
 */
package sg.normetec.achievement;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.normetec.Common;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.configs.Configs;
import sg.normetec.data.LeaderBoard;
import sg.normetec.friends.StrangerProfileActivity;
import sg.normetec.friends.SwipeyFriendProfileActivity;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.profile.SwipeyMyProfileActivity;

public class RankingAdapter extends BaseAdapter {

	// VARS
	private List<LeaderBoard> data;
	private LayoutInflater inflater;
	private Activity ac;
	private Context context;
	private ImageDownloader downloader;
	private SharedPreferences p;
	private String user_id;
	/**
	 * Each tap copies Common.friends_user_ids into this list and never clears it. Duplicate ids do
	 * not change the contains check in the click handler.
	 */
	ArrayList<String> strFriendUserIds;
	private String current_user_id;

	public RankingAdapter(final Activity ac, final Context context,
			List<LeaderBoard> data, String user_id) {

		this.ac = ac;
		this.context = context;
		this.data = data;
		// This id decides only which row is highlighted. It is not used to pick the profile
		// screen.
		this.user_id = user_id;

		this.inflater = (LayoutInflater) this.ac
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.downloader = new ImageDownloader(context);

		this.p = ac.getSharedPreferences("normetec_prefs", 0);

		this.strFriendUserIds = new ArrayList<>();
		// Read once at construction and compared on each tap to choose the own-profile screen. A
		// later change to this preference is not seen by this adapter.
		this.current_user_id = p.getString("normetec_profile_user_id", "");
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
			vi = this.inflater.inflate(R.layout.ranking_row, null);
			// Keep the layout's own text colours so a reused row can go back to them.
			for (int id : new int[] { R.id.ranking_row_order,
					R.id.ranking_row_name, R.id.ranking_row_point }) {
				TextView t = (TextView) vi.findViewById(id);
				// Each view's own id is used as its tag key, because View.setTag(int, Object)
				// needs a resource id as the key. The else branch below reads these saved colours
				// back.
				t.setTag(id, t.getTextColors());
			}
		}

		TextView order = (TextView) vi.findViewById(R.id.ranking_row_order);
		order.setText("#" + data.get(position)._ranking);

		TextView name = (TextView) vi.findViewById(R.id.ranking_row_name);
		name.setText(data.get(position)._first_name + " "
				+ data.get(position)._last_name);

		TextView point = (TextView) vi.findViewById(R.id.ranking_row_point);
		point.setText("" + data.get(position)._points);

		ImageView image = (ImageView) vi.findViewById(R.id.ranking_row_image);
		downloader.download(Configs.API_URL + data.get(position)._picture,
				image);

		// The highlight compares against the constructor's user_id, while the click handler
		// compares against current_user_id from preferences.
		if (user_id.equals(data.get(position)._user_id)) {
			order.setTextColor(Color.parseColor("#930608"));
			name.setTextColor(Color.parseColor("#930608"));
			point.setTextColor(Color.parseColor("#930608"));
		} else {
			// This puts back the colours saved when the row was inflated, so a reused row that was
			// highlighted for the matching user does not stay red.
			order.setTextColor((ColorStateList) order.getTag(R.id.ranking_row_order));
			name.setTextColor((ColorStateList) name.getTag(R.id.ranking_row_name));
			point.setTextColor((ColorStateList) point.getTag(R.id.ranking_row_point));
		}

		LinearLayout lin = (LinearLayout) vi
				.findViewById(R.id.ranking_name_image);
		// A new listener is attached on every bind and replaces the old one, so a reused row opens
		// the profile of the entry now at that position.
		lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				for (int x = 0; x < Common.friends_user_ids.size(); x++) {
					strFriendUserIds.add(Common.friends_user_ids.get(x));
				}

				// The own-profile check comes first, so the user's own entry opens the own profile
				// even if their id is also in the friends list.
				if (current_user_id.equals(data.get(position)._user_id)) {
					SlidingMain.main
							.switchContentDetails(new SwipeyMyProfileActivity());
				} else {
					// Friend and stranger screens receive the entry's id, first name, last name
					// and picture path.
					if (strFriendUserIds.contains(data.get(position)._user_id)) {
						// display friend profile
						SlidingMain.main
								.switchContentDetails(new SwipeyFriendProfileActivity(
										data.get(position)._user_id,
										data.get(position)._first_name,
										data.get(position)._last_name,
										data.get(position)._picture));

					} else {
						// display stranger profile
						SlidingMain.main
								.switchContentDetails(new StrangerProfileActivity(
										data.get(position)._user_id,
										data.get(position)._first_name,
										data.get(position)._last_name,
										data.get(position)._picture));

					}
				}
			}
		});

		return vi;
	}
}
