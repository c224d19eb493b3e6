/*
 * Adapter that turns a list of PhotoCommentType entries into comment rows showing an avatar, the
 * comment text, the author's first and last name and a formatted creation time. Rows are recycled
 * through a view holder created on first inflate. Avatars are loaded by ImageDownloader, times are
 * reformatted by DateTime, and each row's report icon opens a non-cancelable confirmation dialog
 * built with the adapter's context.
 */
package sg.normetec.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sg.normetec.R;
import sg.normetec.data.PhotoCommentType;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.util.DateTime;

public class PhotoCommentAdapter extends BaseAdapter {

	private static class PhotoCommenViewHolder {
		public ImageView _avatar;
		public TextView _name;
		public TextView _line;
		public TextView _time;
		public TextView _like;
		public ImageView _report;
	}

	private Activity activity;
	private Context context;
	private ImageDownloader downloader;

	private List<PhotoCommentType> data;
	private LayoutInflater inflater;
	/**
	 * One DateTime instance serves every row's time conversion.
	 */
	private DateTime dateTool;

	public PhotoCommentAdapter(Activity activity, Context context,
			List<PhotoCommentType> data) {
		this.activity = activity;
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		downloader = new ImageDownloader(context);
		dateTool = new DateTime();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoCommenViewHolder holder = null;
		// Only newly inflated rows look up their child views; recycled rows take the holder from
		// their tag, so a change to the row layout must be matched here.
		if (convertView == null) {
			holder = new PhotoCommenViewHolder();

			convertView = inflater.inflate(R.layout.photo_comment_row, null);
			holder._avatar = (ImageView) convertView
					.findViewById(R.id.photo_comment_avatar);
			holder._report = (ImageView) convertView
					.findViewById(R.id.photo_comment_report);
			holder._line = (TextView) convertView
					.findViewById(R.id.photo_comment_line);
			holder._name = (TextView) convertView
					.findViewById(R.id.photo_comment_name);
			holder._time = (TextView) convertView
					.findViewById(R.id.photo_comment_time);
			convertView.setTag(holder);
		} else {
			holder = (PhotoCommenViewHolder) convertView.getTag();
		}
		// Any exception thrown while starting the avatar download is printed, and the rest of the
		// row is still filled.
		try {
			downloader.download(data.get(position)._picture, holder._avatar);
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder._line.setText(data.get(position)._comment);
		// First and last name are joined with a single space, so an empty last name leaves a
		// trailing space.
		holder._name.setText(data.get(position)._first_name + " "
				+ data.get(position)._last_name);
		// The stored time is parsed with HH on both sides, so hours read as 00 to 23. For example,
		// 02:30:00 on day 05 shows as "<month abbreviation> 05 at 02:30".
		String date = dateTool.convertDateTime(
				data.get(position)._created, "yyyy-MM-dd HH:mm:ss",
				"MMM dd 'at' HH:mm");
		holder._time.setText(date);

		// The listener is set on every bind, replacing the one from the row's previous use when
		// the view is recycled.
		holder._report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog uses the context passed to the adapter, while the button labels come
				// from the activity's string resources.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(
						"Report this comment as inappropriate? This cannot be undone.")
						.setCancelable(false)
						.setPositiveButton(activity.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								})
						.setNegativeButton(activity.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		return convertView;
	}
}
