/*
 * Binds each Alert in the given list to an inbox row showing the sender's name and photo, a
 * message line, and accept and reject buttons. getView reuses rows through a holder stored in the
 * row's tag. On every call it rebinds the text, the image and both click handlers, so a reused row
 * acts on the position it now shows. Pressing either button opens the shared progress dialog and
 * starts a Service request built with the listener passed to the constructor, so the reply is
 * handled there and not in this class.
 */
package sg.normetec.inbox;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import sg.normetec.Common;
import sg.normetec.R;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.configs.Configs;
import sg.normetec.data.Alert;
import sg.normetec.imageloader.ImageDownloader;
import sg.normetec.util.DateTime;

public class AlertAdapter extends BaseAdapter 
{
	private Context context;
	private String authToken;
	private Activity ac;
	/**
	 * The list is held by reference, so getCount and getView always read its current contents.
	 */
	private ArrayList<Alert> data;
	private LayoutInflater inflater = null;
	private ImageDownloader downloader;
	private DateTime dateTool;
	
	private ServiceListener serviceListener;
	
	public AlertAdapter(Activity ac, Context context, String authToken, ArrayList<Alert> data, ServiceListener serviceListener) 
	{
		this.ac = ac;
		this.context = context;
		this.authToken = authToken;
		this.data = data;
		
		inflater = (LayoutInflater) ac.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		downloader = new ImageDownloader(context);
		dateTool = new DateTime();
		this.serviceListener = serviceListener;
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
		// Row ids are simply positions, not alert ids, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		AlertHolder holder = new AlertHolder();
		
		if(convertView == null)
		{
			holder = new AlertHolder();
		
			convertView = inflater.inflate(R.layout.new_inbox_alert_row, null);
			
			holder.iv_sender_image = (ImageView) convertView.findViewById(R.id.new_alert_row_layout_sender_image);
			
			holder.tv_sender_name = (TextView) convertView.findViewById(R.id.new_alert_row_layout_name);
			holder.tv_alertContent = (TextView) convertView.findViewById(R.id.new_alert_row_layout_content_text);
			holder.accept_btn = (Button) convertView.findViewById(R.id.alert_row_layout_accept_text);
			holder.reject_btn = (Button) convertView.findViewById(R.id.alert_row_layout_reject_text);
		
			// Storing the holder on the row means the findViewById lookups above run only when a
			// row is first inflated.
			convertView.setTag(holder);
		}
		
		else
		{
			holder = (AlertHolder) convertView.getTag();
		}
		
		holder.tv_sender_name.setText(data.get(position).sender.first_name.toString() + " " + data.get(position).sender.last_name.toString());
		
		// Only the type "Friend", in any letter case, gets the friend-request wording. Every other
		// type is worded as an event invitation, with its date reformatted from year-month-day to
		// a short month and day.
		if(data.get(position).type.equalsIgnoreCase("Friend"))
		{
			holder.tv_alertContent.setText("has requested to add you as a friend.");
		}
		else 
		{
			String date = dateTool.convertDateTime(data.get(position).date, "yyyy-MM-dd", "MMM dd");
			holder.tv_alertContent.setText("has invited you to an event titled \"" + data.get(position).request_title + "\" scheduled on " + date + ".");
		}
		
		String imgUrl =  data.get(position).sender.image;
		
		// An image path that is empty or the literal text "null" counts as missing. Otherwise the
		// path is appended to the API base URL, with the default album image as placeholder. The
		// else branch also replaces a picture left on a reused row.
		if(!imgUrl.equals("null") && !imgUrl.equals(""))
		{
			downloader.download(Configs.API_URL + imgUrl, R.drawable.album_default, holder.iv_sender_image);
		}
		else
		{
			holder.iv_sender_image.setImageResource(R.drawable.album_default);							
		}	
		
		// The listeners are replaced on each bind, so the captured position is the one this row
		// now shows. The alert id is read from the list when the button is clicked.
		holder.accept_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				acceptAlert(authToken, data.get(position).alert_id);
			}
		});
		
		holder.reject_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rejectAlert(authToken, data.get(position).alert_id);

			}
		});
		
		return convertView;
	}
	
	private class AlertHolder
	{
		public ImageView iv_sender_image;
		public TextView tv_sender_name;
		public TextView tv_alertContent;
		public TextView tv_date;
		public Button accept_btn;
		public Button reject_btn;
	}
	
	/**
	 * Opens the shared progress dialog before the request. Closing it is left to the listener's
	 * handling of the reply.
	 */
	public void acceptAlert(final String authToken, final String alert_id)
	{
		Common.displayProgressDialog(ac, true);
		
		Service acceptAlert = new Service(serviceListener);
		acceptAlert.acceptAlert(authToken, alert_id);
	}
	
	public void rejectAlert(final String authToken, final String alert_id)
	{
		Common.displayProgressDialog(ac, true);
		
		Service rejectAlert = new Service(serviceListener);
		rejectAlert.rejectAlert(authToken, alert_id);
	}
	
}
