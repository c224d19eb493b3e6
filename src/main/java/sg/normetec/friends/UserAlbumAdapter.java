/*
 * Binds a user's photo albums to list rows showing a thumbnail and the album name. Thumbnails are
 * fetched through one ImageDownloader created with the adapter, and a default album drawable is
 * shown when there is no thumbnail or the fetch setup throws. setCurrentUserId should be called
 * before rows are tapped, because a tap opens the album view for that user id and the tapped album
 * through the main sliding container; until then the id is the empty string.
 */
package sg.normetec.friends;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.configs.Configs;
import sg.normetec.data.AlbumInfo;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.photo.AlbumViewActivity;

public class UserAlbumAdapter extends BaseAdapter {

	private List<AlbumInfo> data;
	private LayoutInflater inflater;
	private Context context;
	private Activity ac;
	/**
	 * Owner of the listed albums, handed to the album view on tap.
	 */
	private String _current_user_id = "";
	private ImageDownloader donwloader;
	
	public UserAlbumAdapter(Activity ac, Context context, List<AlbumInfo> data) {
		super();
		this.ac = ac;
		this.context = context;
		this.data = data;
		this.data = data;
		
		// Shared by all rows, so every thumbnail request goes through the same downloader.
		this.donwloader = new ImageDownloader(this.context);
		
		this.inflater = (LayoutInflater) ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	
	public void setCurrentUserId(String userId) {
		this._current_user_id = userId;
	}

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		AlbumViewHolder holder;
		
		// A new row and holder are built only when there is no recycled view; otherwise the cached
		// image and name views come from the tag.
		if ( rowView == null ) {
			holder = new AlbumViewHolder();
			rowView = inflater.inflate(R.layout.user_album_info_item, null);
			holder._image = (ImageView)rowView.findViewById(R.id.user_album_info_item_image);
			holder._name = (TextView)rowView.findViewById(R.id.user_album_info_item_name);
			rowView.setTag(holder);
		} else {
			holder = (AlbumViewHolder)rowView.getTag();
		}
		
		try {
			// A thumbnail path equal to the text "null" means the album has none; other paths are
			// relative, so "x.jpg" is requested as Configs.API_URL followed by "x.jpg".
			if ( !data.get(position).thumb_image_url.equals("null") ) {
				donwloader.download(true, Configs.API_URL + data.get(position).thumb_image_url, R.drawable.album_default, holder._image);
			} else {
				holder._image.setImageResource(R.drawable.album_default);
			}
		} catch ( Exception e) {
			holder._image.setImageResource(R.drawable.album_default);
		}
		
		holder._name.setText(data.get(position).album_name);
		
		// Rebound on every bind so a recycled row opens the album now at this position.
		rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SlidingMain.main.switchContentDetails(new AlbumViewActivity(_current_user_id, data.get(position).album_id, data.get(position).album_name, 1));
			}
		});
		
		return rowView;
	}
	
	// Views
	private static class AlbumViewHolder {
		public ImageView _image;
		public TextView _name;
	}
}
