/*
 * Read-only comment rows showing avatar, author name, text and date, with no like count, like
 * button or delete menu; rows are recycled through a holder stored in each view's tag.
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
import sg.normetec.data.Comment;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.util.DateTime;

public class CommentCompactAdapter extends BaseAdapter {
	
	private ArrayList<Comment> data;
	private Context context;
	private LayoutInflater inflater;
	private ImageDownloader downloader;
	private DateTime dateTool;
	private Activity ac;
	
	/**
	 * This constructor sets only the list; getView needs the inflater, downloader and date tool
	 * that the other constructor sets.
	 */
	public CommentCompactAdapter() {
		data = new ArrayList<Comment>();
	}

	public CommentCompactAdapter(Activity ac, Context context, ArrayList<Comment> data) {
		this.ac = ac;
		this.context = context;
		this.data = data;
		
		downloader = new ImageDownloader(context);
		dateTool = new DateTime();
		inflater = (LayoutInflater) ac
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View view, ViewGroup parent) {
		CommentHolder holder;
		if (view == null) {
			holder = new CommentHolder();
			view = inflater.inflate(R.layout.feed_comment_compact_row, null);
			
			holder.iv_avatar = (ImageView) view
					.findViewById(R.id.feed_comment_avatar);
			holder.tv_user_name = (TextView) view
					.findViewById(R.id.feed_comment_name);
			holder.tv_comment = (TextView) view
					.findViewById(R.id.feed_comment_content);
			holder.tv_date = (TextView) view
					.findViewById(R.id.feed_comment_date);			
			view.setTag(holder);
		} else {
			holder = (CommentHolder) view.getTag();
		}
		String imgUrl = data.get(position).user_image;
		// An empty URL or the literal text null shows the default album image instead of starting
		// a download.
		if (!imgUrl.equals("") && !imgUrl.equals("null")) {			
			downloader.download(imgUrl, holder.iv_avatar);
		} else {
			holder.iv_avatar.setImageResource(R.drawable.album_default);
		}
		
		holder.tv_user_name.setText(data.get(position).user_firstName + " " + data.get(position).user_lastName);		
		holder.tv_comment.setText(data.get(position).comment_content);
		
		// Same input pattern as the full comment adapter, but the quoted literal between day and
		// time is a blank where that adapter writes at.
		String date = dateTool.convertDateTime(data.get(position).date, "yyyy-MM-dd hh:mm:ss", "MMM dd ' ' hh:mma");
		holder.tv_date.setText(date);
		
		return view;
	}

	/**
	 * Holds the row's views so a recycled row skips the findViewById lookups.
	 */
	private class CommentHolder {
		public ImageView iv_avatar;
		public TextView tv_user_name, tv_comment, tv_date;
	}

}
