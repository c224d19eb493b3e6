/*
 * Adapter that fills a grid with photo thumbnails from a list of Photo items, reusing row views
 * through a view holder. Each thumbnail URL is joined to Configs.API_URL and loaded by
 * ImageDownloader with a default album image, while the literal text "null" gets the launcher icon
 * instead. In show type 0 the first cell always shows the add-photo image.
 */
package sg.normetec.photo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import sg.normetec.R;
import sg.normetec.configs.Configs;
import sg.normetec.data.Photo;
import sg.normetec.imageloader.ImageDownloader;

public class PhotoAdapter extends BaseAdapter {

	private static class PhotoViewHolder {
		public ImageView _image;
	}

	private Activity activity;
	private Context context;
	private  ImageDownloader downloader;

	/**
	 * The constructor assigns the same list to this static field and to _data; getCount, getItem
	 * and getView read only _data.
	 */
	public static List<Photo> data;
	private List<Photo> _data;
	private LayoutInflater inflater;
	/**
	 * Only the value 0 changes behaviour, turning position 0 into the add-photo cell.
	 */
	private int _nShowType;

	public PhotoAdapter(Activity activity, Context context, List<Photo> data,
			String aId, int showType) {
		this.activity = activity;
		this.context = context;
		this.data = data;
		this._data = data;
		this._nShowType = showType;
		
		downloader = new ImageDownloader(context);
		
		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoViewHolder holder = null;
		// A new row is inflated only when no recycled view is given; otherwise the holder stored
		// in its tag is reused.
		if (convertView == null) {
			holder = new PhotoViewHolder();
			convertView = inflater.inflate(R.layout.photo_element, null);
			holder._image = (ImageView) convertView.findViewById(R.id.photo);
			convertView.setTag(holder);
		} else {
			holder = (PhotoViewHolder) convertView.getTag();
		}

		// The comparison is against the four-character string "null", the marker used for missing
		// images, not a null reference.
		if (!_data.get(position)._thumb_image_url.equals("null")) {
			downloader.download(Configs.API_URL
							+ _data.get(position)._thumb_image_url,
					R.drawable.album_default,holder._image);
		} else {
			holder._image.setImageResource(R.drawable.ic_launcher);
		}
		// In show type 0 the first cell is the "add photo" button
		if (position == 0 && _nShowType == 0) {
			// Set after the thumbnail branch so the add-photo image replaces whatever that branch
			// set on the cell.
			holder._image.setImageResource(R.drawable.add_photo);
		}
		return convertView;
	}
}
