/*
 * Shows every badge as a badge_row. When a badge title contains one of eight known names, the row
 * gets a fixed title and a bundled grey drawable, and the next-level text is hidden. For any other
 * title, the title is cleared, the next-level text is shown and the badge image is downloaded from
 * the API. The description always comes from the entry. The names are matched with contains in a
 * fixed order, so a title holding two known names takes whichever name is checked first.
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
import sg.normetec.data.AllBadge;
import sg.normetec.imageloader.ImageDownloader;

public class AllBadgeAdapter extends BaseAdapter {
	// VARS
	private List<AllBadge> data;
	private LayoutInflater inflater;
	private Activity ac;
	private Context context;
	private ImageDownloader downloader;

	public AllBadgeAdapter(final Activity ac, final Context context, List<AllBadge> data) {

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

		TextView description = (TextView) vi.findViewById(R.id.badge_description);
		description.setText(data.get(position)._description);

		TextView next = (TextView) vi.findViewById(R.id.badge_next_level_text);
		
		ProgressBar progressBar = (ProgressBar) vi.findViewById(R.id.badge_achieved_level_progressbar);
		// prog is never changed, so any progress set in this view is always zero.
		int prog = 0;
		
		// title.length() reads the text the view already holds before this call. For a reused row,
		// that text belongs to the entry the row showed last, not to the current one.
		if(title.length() != 0){
			next.setVisibility(View.INVISIBLE);
			progressBar.setProgress(prog);
		}

		
		// Matching is by substring, so a title such as "Energiser Level 2" is shown as
		// "Energiser". "Star" is checked last, so a title that also contains an earlier name is
		// shown as that earlier name.
		if (data.get(position)._title.contains("Energiser")) {
			next.setVisibility(View.INVISIBLE);			
			title.setText("Energiser");
			image.setBackgroundResource(R.drawable.energiser_grey);
		}
		else if (data.get(position)._title.contains("Commentator")) {
			next.setVisibility(View.INVISIBLE);
			title.setText("Commentator");
			image.setBackgroundResource(R.drawable.commentator_grey);
		}
		else if (data.get(position)._title.contains("PhotoGuru")) {
			next.setVisibility(View.INVISIBLE);
			title.setText("Photo Guru");
			image.setBackgroundResource(R.drawable.photo_guru_grey);
		}
		else if (data.get(position)._title.contains("Magnet")) {
			next.setVisibility(View.INVISIBLE);
			title.setText("Magnet");
			image.setBackgroundResource(R.drawable.social_magnet_grey);
		}
		else if (data.get(position)._title.contains("Conqueror")) {
			next.setVisibility(View.INVISIBLE);
			title.setText("Conqueror");
			image.setBackgroundResource(R.drawable.conqueror_grey);
		}
		else if (data.get(position)._title.contains("Explorer")) {
			next.setVisibility(View.INVISIBLE);
			title.setText("Explorer");
			image.setBackgroundResource(R.drawable.explorer_grey);
		}
		else if (data.get(position)._title.contains("Adventurer")) {
			next.setVisibility(View.INVISIBLE);
			title.setText("Adventurer");
			image.setBackgroundResource(R.drawable.adventurer_grey);
		}
		else if (data.get(position)._title.contains("Star")) {
			next.setVisibility(View.INVISIBLE);
			title.setText("Star");
			image.setBackgroundResource(R.drawable.star_grey);
		}
		else{
			next.setVisibility(View.VISIBLE);
			// This removes any grey background left behind by a reused row that last showed a
			// known badge.
			image.setBackgroundResource(0);
			title.setText("");
			// The download URL is Configs.API_URL with the entry's _image appended directly.
			downloader.download(Configs.API_URL + data.get(position)._image,image);
		}

		return vi;
	}

}
