/*
 * Builds rows for the messages of one conversation, inflating a sent-message layout when the
 * message's sender id equals the current user's id and a received-message layout otherwise. Both
 * layouts are read through the same view ids. A sent row shows the current user's own display name
 * and picture, while a received row shows the sender's name and picture. Each timestamp is
 * reformatted through DateTime before display.
 */
package sg.normetec.inbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sg.normetec.R;
import sg.normetec.configs.Configs;
import sg.normetec.data.InboxMessage;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.util.DateTime;

public class MessagesAdapter extends BaseAdapter {
	private Activity activity;
	private Context context;

	private List<InboxMessage> data;
	private String display_name;

	private LayoutInflater inflater;
	private ImageDownloader downloader;
	private DateTime dateTool;
	
	private String _my_picture;
	/**
	 * Compared with each message's sender_user_id to pick the layout, the name and the picture.
	 */
	private int _my_user_id;
	Vibrator vibrator;

	public MessagesAdapter(Activity activity, Context context, List<InboxMessage> data, int current_user_id, String current_user_picture, String display_name, boolean bSelectForDelete) {
		this.activity = activity;
		this.context = context;
		this.data = data;
		
		this._my_user_id = current_user_id;
		this._my_picture = current_user_picture;
		this.display_name = display_name;

		downloader = new ImageDownloader(context);

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dateTool = new DateTime();
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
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

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored and a fresh row is inflated on each call, so the sent or received
		// layout always matches this message rather than whatever layout a recycled row had.
		MessagesViewHolder holder = new MessagesViewHolder();
		View row = null;

		if (data.get(position).sender_user_id == _my_user_id) {
			row = inflater.inflate(R.layout.new_inbox_msg_item_send, null);
		} else {
			row = inflater.inflate(R.layout.new_inbox_msg_item_receive, null);
		}

		// The lookups rely on both layouts defining these same ids.
		holder._image = (ImageView) row.findViewById(R.id.new_inbox_pm_message_of_other_sender_image);
		holder._senderName = (TextView) row.findViewById(R.id.new_inbox_pm_message_of_other_sender_name);
		holder._message = (TextView) row.findViewById(R.id.new_inbox_pm_message_of_other_message);
		holder._date = (TextView) row.findViewById(R.id.new_inbox_pm_message_of_other_date);

		try {
			holder._message.setText(data.get(position).content);
			// The input is read with HH, a 24-hour field; the output uses hh with an AM/PM marker.
			String date = dateTool.convertDateTime(data.get(position).created, "yyyy-MM-dd'T'HH:mm:ss", "MMM dd',' yyyy 'at' hh:mm a");
			holder._date.setText(date);
			String imgUrl;
			if(data.get(position).sender_user_id == _my_user_id)
			{
				imgUrl = _my_picture;
				holder._senderName.setText(display_name);
			}
			else
			{
				holder._senderName.setText(data.get(position).sender_first_name + " " + data.get(position).sender_last_name);
				imgUrl = data.get(position).sender_picture;
			}
			
			// Only the text "null" falls back to the default picture; a null imgUrl makes equals
			// throw, which the catch below also turns into the default picture.
			if (!imgUrl.equals("null")) {
				downloader.download(Configs.API_URL + imgUrl,
						R.drawable.default_prof_pic, holder._image);
			} else {
				holder._image.setImageResource(R.drawable.default_prof_pic);
			}
		} catch (Exception e) {
			// Texts set before a failure stay as they are, and only the picture is reset.
			holder._image.setImageResource(R.drawable.default_prof_pic);
		}

		return row;
	}

    private static class MessagesViewHolder {
    	public ImageView _image;
		public TextView _senderName;
		public TextView _message;
		public TextView _date;
		
    }
}
