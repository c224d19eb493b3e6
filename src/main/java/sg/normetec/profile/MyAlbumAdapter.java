/*
 * Shows a user's albums as rows of a thumbnail and a name, and opens an album when its row is
 * tapped. getView recycles rows through an AlbumViewHolder kept as the view's tag. It then picks
 * between a downloaded thumbnail and the album_default drawable, and installs a click listener
 * that hands the album to SlidingMain for display. The Service passed to the constructor is used
 * only by addAlbum, which forwards an auth token and an album name to it.
 */
package sg.normetec.profile;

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
import sg.normetec.apiservice.Service;
import sg.normetec.configs.Configs;
import sg.normetec.data.AlbumInfo;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.photo.AlbumViewActivity;

public class MyAlbumAdapter extends BaseAdapter {

	private Activity activity;
	private Context context;
	private List<AlbumInfo> data;

	private ImageDownloader imageLoader;

	private Service _serviceAddAlbum;

	private LayoutInflater inflater;

	/**
	 * Holds the thumbnail and name views of one row so a recycled row skips the lookups.
	 */
	private static class AlbumViewHolder {
		public ImageView _image;
		public TextView _name;
	}

	public MyAlbumAdapter(Activity activity, Context context, List<AlbumInfo> data, Service _serviceAddAlbum) {

		this.activity = activity;
		this.context = context;
		this.data = data;
		this.data = data;

		this._serviceAddAlbum = _serviceAddAlbum;

		imageLoader = new ImageDownloader(context);
		
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the row position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		AlbumViewHolder holder;
		
		// Without a recycled row, inflate user_album_info_item and attach a new holder; otherwise
		// reuse the holder tagged on the recycled row.
		if (convertView == null) 
		{
			holder = new AlbumViewHolder();
			convertView = inflater.inflate(R.layout.user_album_info_item, null);
			
			holder._image = (ImageView) convertView.findViewById(R.id.user_album_info_item_image);
			holder._name = (TextView) convertView.findViewById(R.id.user_album_info_item_name);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (AlbumViewHolder) convertView.getTag();
		}
		
		
		
		try
		{
			// The literal text "null" marks a missing thumbnail. Any other value is a path
			// appended to Configs.API_URL and passed to the downloader together with
			// album_default. In both branches the album name is set the same way.
			if (!this.data.get(position).thumb_image_url.equals("null"))
			{
				imageLoader.download(Configs.API_URL + this.data.get(position).thumb_image_url, R.drawable.album_default, holder._image);
				holder._name.setText(this.data.get(position).album_name);
				
			}
			else
			{
				holder._image.setImageResource(R.drawable.album_default);
				holder._name.setText(this.data.get(position).album_name);
			}
		}
		catch (Exception e)
		{
			// Any failure above, including a null URL, shows the default artwork. The name is
			// still set on this path.
			holder._image.setImageResource(R.drawable.album_default);
			holder._name.setText(this.data.get(position).album_name);
			e.printStackTrace();
		}
		
		
		// Set again on every call so a recycled row opens the album at its current position. The
		// album view receives that album's id and name.
		convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                	SlidingMain.main.switchContentDetails(new AlbumViewActivity(data.get(position).album_id, data.get(position).album_name, 0));
            }
    }); 
		
		return convertView;
	}

	private void addAlbum(String auth_token, String album_name)
	{
		this._serviceAddAlbum.addAlbum(auth_token, album_name);
	}

}
