/*
 * Shows badges the user has not started as badge_row rows, with only a shortened title, the
 * downloaded image and the description. The row layout it shares with the other badge adapters
 * also holds time, next-level, count and progress views. getView hides or zeroes each of these on
 * every call, so nothing from an earlier entry stays visible when a row is reused.
 */
package sg.normetec.achievement;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import sg.normetec.R;
import sg.normetec.configs.Configs;
import sg.normetec.data.BadgeNotPlaying;
import sg.normetec.imageloader.ImageDownloader;

public class BadgeNotPlayingAdapter extends BaseAdapter {
	// VARS
	private List<BadgeNotPlaying> data;
	private LayoutInflater inflater;
	private Activity ac;
	private Context context;
	private ImageDownloader downloader;

	public BadgeNotPlayingAdapter(final Activity ac, final Context context,
			List<BadgeNotPlaying> data) {

		this.ac = ac;
		this.context = context;
		this.data = data;

		this.inflater = (LayoutInflater) this.ac
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
			vi = this.inflater.inflate(R.layout.badge_row, null);
		}

		ImageView image = (ImageView) vi.findViewById(R.id.badge_image);
		TextView title = (TextView) vi.findViewById(R.id.badge_title);
		TextView description = (TextView) vi
				.findViewById(R.id.badge_description);
		TextView inprogress = (TextView) vi.findViewById(R.id.badge_time);
		TextView next = (TextView) vi.findViewById(R.id.badge_next_level_text);
		TextView current = (TextView) vi
				.findViewById(R.id.badge_current_points_text);
		ProgressBar progressBar = (ProgressBar) vi
				.findViewById(R.id.badge_achieved_level_progressbar);

		// Titles are matched by substring in this fixed order, so a title containing both "Star"
		// and an earlier name shows the earlier name.
		if (data.get(position).title.contains("Energiser")) {
			title.setText("Energiser");
		} else if (data.get(position).title.contains("Commentator")) {
			title.setText("Commentator");
		} else if (data.get(position).title.contains("PhotoGuru")) {
			title.setText("Photo Guru");
		} else if (data.get(position).title.contains("Magnet")) {
			title.setText("Magnet");
		} else if (data.get(position).title.contains("Conqueror")) {
			title.setText("Conqueror");
		} else if (data.get(position).title.contains("Explorer")) {
			title.setText("Explorer");
		} else if (data.get(position).title.contains("Adventurer")) {
			title.setText("Adventurer");
		} else if (data.get(position).title.contains("Star")) {
			title.setText("Star");
		} else {
			// A title that matches none of the names is shown exactly as given.
			title.setText(data.get(position).title);
		}

		// The image URL is Configs.API_URL with the entry's image path appended.
		downloader.download(Configs.API_URL + data.get(position).image, image);
		description.setText(data.get(position).description);
		// INVISIBLE still keeps the space these views take, so the row keeps its shape. The count
		// view below is set to GONE, which removes it from the layout entirely.
		inprogress.setVisibility(View.INVISIBLE);
		// Progress is reset to zero because a reused row could otherwise keep another entry's bar.
		progressBar.setProgress(0);
		next.setVisibility(View.INVISIBLE);
		current.setVisibility(View.GONE);

		return vi;
	}

}
