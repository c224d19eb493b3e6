/*
 * Adapts the list of users who liked a photo into list rows, each showing the user's picture,
 * loaded through ImageDownloader, and the first and last name. Row views are reused through a
 * holder stored in the view's tag.
 */
package sg.normetec.photo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import sg.normetec.R;
import sg.normetec.imageloader.ImageDownloader;

public class PhotoLikedUserAdapter extends BaseAdapter{

	private ArrayList<PhotoCommentsDialog.LikedUser> data;
	private Activity activity;
	private Context context;
	private LayoutInflater inflater;
	private String user_id;
	private ImageDownloader downloader;
	
	/**
	 * The inflater comes from _activity, while the ImageDownloader shared by all rows is built
	 * from _context.
	 */
	public PhotoLikedUserAdapter(Activity _activity, 
								 Context _context,
								 ArrayList<PhotoCommentsDialog.LikedUser> _data,
								 String _user_id) {
		activity = _activity;
		context = _context;
		data = _data;
		user_id = _user_id;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		downloader = new ImageDownloader(context);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so an id matches its user only while the list order
		// stays the same.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View result = convertView;
		LikedUserHolder holder = new LikedUserHolder();
		
		// A fresh row inflates the layout and caches its two views in the holder; a recycled row
		// takes the holder from its tag instead.
		if (result == null) {
			result = inflater.inflate(R.layout.pacircle_liked_list_row, null);
			holder.liker_photo = (ImageView) result.findViewById(R.id.pa_circle_picture_liker);
			holder.tv_name = (TextView) result.findViewById(R.id.pacircle_liked_list_row_name_text);
			result.setTag(holder);
			
		} else {
			holder = (LikedUserHolder)result.getTag();
		}
		
		// Every call rebinds picture and name, since a recycled row still shows the previous user.
		downloader.download(data.get(position).user.image, holder.liker_photo);
		holder.tv_name.setText(data.get(position).user.first_name + " " + data.get(position).user.last_name);
		
		return result;
	}

	private class LikedUserHolder {
		public ImageView liker_photo;
		public TextView tv_name;
	}
}
