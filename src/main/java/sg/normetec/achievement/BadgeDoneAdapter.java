/*
 * Shows badges the user has already earned as badge_row rows. Each row has a shortened title, the
 * next-level description, the downloaded badge image, the award date, the progress toward the next
 * level and the points earned since the previous level. The progress is worked out from three
 * string point fields on each BadgeDone, and all three must parse as integers.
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

import sg.normetec.Common;
import sg.normetec.R;
import sg.normetec.configs.Configs;
import sg.normetec.data.BadgeDone;
import sg.normetec.imageloader.ImageDownloader;

public class BadgeDoneAdapter extends BaseAdapter {
	// VARS
	private List<BadgeDone> data;
	private LayoutInflater inflater;
	private Activity ac;
	private Context context;
	private ImageDownloader downloader;
	/**
	 * Holds only the percentage for the row being drawn. getView overwrites it before reading it,
	 * so no value carries over from one row to the next.
	 */
	private double progressCount = 0;

	public BadgeDoneAdapter(final Activity ac, final Context context,
			List<BadgeDone> data) {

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
		TextView done = (TextView) vi.findViewById(R.id.badge_time);
		TextView next = (TextView) vi.findViewById(R.id.badge_next_level_text);
		TextView current = (TextView) vi
				.findViewById(R.id.badge_current_points_text);
		ProgressBar progressBar = (ProgressBar) vi
				.findViewById(R.id.badge_achieved_level_progressbar);

		// Titles are matched by substring in this fixed order. A title that matches none of the
		// names is shown unchanged.
		if (data.get(position)._title.contains("Energiser")) {
			title.setText("Energiser");
		} else if (data.get(position)._title.contains("Commentator")) {
			title.setText("Commentator");
		} else if (data.get(position)._title.contains("PhotoGuru")) {
			title.setText("Photo Guru");
		} else if (data.get(position)._title.contains("Magnet")) {
			title.setText("Magnet");
		} else if (data.get(position)._title.contains("Conqueror")) {
			title.setText("Conqueror");
		} else if (data.get(position)._title.contains("Explorer")) {
			title.setText("Explorer");
		} else if (data.get(position)._title.contains("Adventurer")) {
			title.setText("Adventurer");
		} else if (data.get(position)._title.contains("Star")) {
			title.setText("Star");
		} else {
			title.setText(data.get(position)._title);
		}

		description.setText(data.get(position)._next_lvl_description);

		downloader.download(Configs.API_URL + data.get(position)._image, image);

		// Casting to double first makes the division below floating-point. Example: current 15,
		// previous 10, next 20 gives (15-10)/20*100 = 25, shown as "Next level: 25%". A next-level
		// value of 0 gives Infinity or NaN instead of an exception.
		progressCount = (double) Integer.parseInt(data.get(position)._current_points)
				- Integer.parseInt(data.get(position)._prev_lvl_points);
		progressCount = progressCount
				/ Integer.parseInt(data.get(position)._next_lvl_points) * 100.0;

		// The (int) cast drops the fraction, so 24.9 becomes 24. If the value was Infinity it
		// becomes Integer.MAX_VALUE, and NaN becomes 0.
		next.setText("Next level: " + (int) progressCount + "%");
		progressBar.setProgress((int) progressCount);

		// Common.formatDate formats the award time in the same way ActionAdapter formats activity
		// times.
		String t = Common.formatDate(data.get(position)._awarded_on.toString());
		done.setText(t);

		// The count shown is the points earned since the previous level, so 15 - 10 gives "Current
		// count: 5". An empty _current_points makes Integer.parseInt throw NumberFormatException,
		// both here and above.
		int curPoints = Integer.parseInt(data.get(position)._current_points)
				- Integer.parseInt(data.get(position)._prev_lvl_points);
		if (data.get(position)._current_points.length() != 0) {
			current.setText("Current count: " + curPoints);
		} else
			current.setVisibility(View.GONE);

		return vi;
	}

}
