/*
 * Shows badges that are in progress as badge_row rows. Each row has a shortened title, the
 * description, the downloaded image, a percentage toward the badge's point target and the current
 * count. Each BadgeOngoing provides current_points and points as strings. getView works out the
 * percentage in the progressCount field, which is overwritten for every row before it is used.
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
import sg.normetec.data.BadgeOngoing;
import sg.normetec.imageloader.ImageDownloader;

public class BadgeOngoingAdapter extends BaseAdapter {
	// VARS
	private List<BadgeOngoing> data;
	private LayoutInflater inflater;
	private Activity ac;
	private Context context;
	private ImageDownloader downloader;
	/**
	 * Holds only the percentage of the row being drawn. Each call overwrites it before reading it.
	 */
	private double progressCount = 0;

	public BadgeOngoingAdapter(final Activity ac, final Context context,
			List<BadgeOngoing> data) {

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
		TextView next = (TextView) vi.findViewById(R.id.badge_next_level_text);
		TextView current = (TextView) vi
				.findViewById(R.id.badge_current_points_text);
		ProgressBar progressBar = (ProgressBar) vi
				.findViewById(R.id.badge_achieved_level_progressbar);

		// Titles are matched by substring in this fixed order, so the earliest matching name wins.
		// A title that matches none of the names is shown unchanged.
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
			title.setText(data.get(position).title);
		}

		description.setText(data.get(position).description);
		// The image URL is Configs.API_URL with the entry's image path appended.
		downloader.download(Configs.API_URL + data.get(position).image, image);

		// Casting to double before dividing keeps the fraction; int division would give 0 whenever
		// current < points. Unlike BadgeDone, no previous-level offset is subtracted. Current 3 of
		// 12 points gives "25%". An empty current count gives 0%; otherwise both fields must parse
		// as integers, or NumberFormatException is thrown.
		progressCount = data.get(position).current_points.length() == 0 ? 0
				: ((double) Integer
				.parseInt(data.get(position).current_points) / Integer
				.parseInt(data.get(position).points)) * 100.0;

		// The (int) cast drops the fraction, so 2 of 3 (66.67) shows as "66%". When current_points
		// is higher than points, the text goes above 100: for example, 15 of 12 shows "125%".
		next.setText("Next level: " + (int) progressCount + "%");
		progressBar.setProgress((int) progressCount);

		// An empty current count hides the count line, which matches the 0% shown above. Otherwise
		// the raw string is shown without being parsed.
		if (data.get(position).current_points.length() != 0) {
			current.setText("Current count: "
					+ data.get(position).current_points);
		} else
			current.setVisibility(View.GONE);

		return vi;
	}

}
