/*
 * Binds a list of AlbumInfo to grid cells that each show a thumbnail and an album name. getView
 * reuses recycled cells through a holder stored in the view tag. A thumbnail path is loaded with
 * ImageDownloader from Configs.API_URL plus that path, or the default album drawable is shown when
 * the path is the text "null" or loading throws. Cell 0 always ends up showing the add_album
 * drawable.
 */
package sg.normetec.photo;

import android.annotation.TargetApi;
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
import sg.normetec.configs.Configs;
import sg.normetec.data.AlbumInfo;
import sg.normetec.imageloader.ImageDownloader;

@TargetApi(11)
public class AlbumAdapter extends BaseAdapter 
{
	private Activity activity;
	private Context context;
	private List<AlbumInfo> data;
	private LayoutInflater inflater;
	private ImageDownloader donwloader;
	
	public AlbumAdapter(Activity activity, Context context, List<AlbumInfo> data) 
	{
		this.activity = activity;
		this.context = context;
		this.data = data;
		this.data = data;
		// One downloader is created per adapter and shared by every cell this adapter builds.
		donwloader = new ImageDownloader(context);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() 
	{
		return data.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The id is the position itself, so ids move when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		AlbumViewHolder holder;
		
		// A null convertView means there is no recycled cell, so a new one is inflated and its
		// child views are cached in a holder; recycled cells get their holder back from the tag
		// and skip findViewById.
		if (convertView == null)
		{
			holder = new AlbumViewHolder();
			convertView = inflater.inflate(R.layout.photo_thumb_grid_item, null);
			holder._image = (ImageView) convertView.findViewById(R.id.grid_item_image);
			holder._name = (TextView)convertView.findViewById(R.id.grid_item_label);
			convertView.setTag(holder);
		}
		else
		{
			holder = (AlbumViewHolder) convertView.getTag();
		}
		
		try {
				// A missing thumbnail arrives as the literal text "null". If the field is a Java
				// null instead, equals throws a NullPointerException, and the catch below shows
				// the default image.
				if (!data.get(position).thumb_image_url.equals("null"))
				{
					donwloader.download(true, Configs.API_URL + data.get(position).thumb_image_url,
							R.drawable.album_default, holder._image);
				}
				else
				{
					holder._image.setImageResource(R.drawable.album_default);
				}
		}
		catch (Exception e) 
		{
			holder._image.setImageResource(R.drawable.album_default);
			e.printStackTrace();
		}
		
		holder._name.setText(data.get(position).album_name);
		
		// This runs after the thumbnail branch, so position 0 leaves this call showing the
		// add_album drawable whatever its thumb_image_url holds.
		if (position == 0)
		{
			holder._image.setImageResource(R.drawable.add_album);
		}
		
		return convertView;
	}
	
	private static class AlbumViewHolder
	{
		public ImageView _image;
		public TextView _name;
	}
}
