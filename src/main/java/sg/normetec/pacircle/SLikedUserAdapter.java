/*
 * Fills the like list with the liker rows built by the comments dialog: one row per entry, showing
 * the photo loaded through ImageDownloader and the first and last names joined by a space. Rows
 * are recycled, and the child views are cached in a holder stored in each row's tag.
 */
package sg.normetec.pacircle;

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
import sg.normetec.pacircle.PACircleCommentsDialog.SLikedUserss;

public class SLikedUserAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<SLikedUserss> data;
	private Activity ac;
	private LayoutInflater inflater;
	private ImageDownloader downloader;
	private String user_id = null;
	
	/**
	 * The list is kept as passed, so the dialog and this adapter share the same rows.
	 */
	public SLikedUserAdapter(Activity ac, Context context, ArrayList<SLikedUserss> data, String user_id)
	{
		this.ac = ac;
		this.context = context;
		this.data = data;
		this.user_id = user_id;
		inflater = (LayoutInflater) ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * Reuses the holder from a recycled row, or inflates a row and caches its child lookups. The
	 * photo and name are set on every call, so a recycled row shows the user at pos rather than
	 * the previous one.
	 */
	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {
		LikedUserHolder holder = new LikedUserHolder();
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.pacircle_liked_list_row, null);
			holder.liker_photo = (ImageView) convertView.findViewById(R.id.pa_circle_picture_liker);
			holder.tv_name = (TextView) convertView.findViewById(R.id.pacircle_liked_list_row_name_text);
			convertView.setTag(holder);
		} else  
		{
			holder = (LikedUserHolder) convertView.getTag();
		}

		
		downloader.download(data.get(pos).user.image, holder.liker_photo);
		holder.tv_name.setText(data.get(pos).user.first_name + " " + data.get(pos).user.last_name);
		return convertView;
	}
	
	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated.
	 */
	private class LikedUserHolder
	{
		public ImageView liker_photo;
		public TextView tv_name;
		public ImageView iv_image;
	}
}
