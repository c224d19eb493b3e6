/*
 * Shows a list of InboxAnnouncement items, each as a row with its content and a short created
 * date; the content is bold while the item is unread. Tapping a row opens the announcement detail
 * screen through SlidingMain and marks the item read in memory. A long press vibrates and offers
 * Delete, which asks for confirmation before sending a delete request. That request uses the auth
 * token read from shared preferences at construction. The delete reply goes to the listener given
 * through setServiceListener, so that setter must be called before a delete can be confirmed.
 */
package sg.normetec.inbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.apiservice.Service;
import sg.normetec.apiservice.ServiceListener;
import sg.normetec.data.InboxAnnouncement;

public class AnnouncementsAdapter extends BaseAdapter {

	private ServiceListener serviceListener;
	private Context context;
	private LayoutInflater inflater;
	private Activity ac;
	private List<InboxAnnouncement> data;
	private SharedPreferences preferences;
	private Vibrator vibrator;
	private String authToken;

	public AnnouncementsAdapter(Activity ac, Context context,
			List<InboxAnnouncement> data) {
		this.ac = ac;
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) ac
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// The token is read once here, so a later change in the preferences is not seen by this
		// adapter.
		preferences = ac.getSharedPreferences("normetec_prefs", 0);
		authToken = preferences.getString("normetec_auth_token", "");
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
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
	
	/**
	 * The constructor does not set this. deleteAnnouncements hands whatever is stored here,
	 * possibly null, to the Service.
	 */
	public void setServiceListener(ServiceListener serviceListener) {
		this.serviceListener = serviceListener;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AnnouncementViewHolder holder;
		  
		if (convertView == null) {
		    
			holder = new AnnouncementViewHolder();
			convertView = inflater.inflate(R.layout.inbox_announcement_row, null);
		    
			holder._content = (TextView) convertView.findViewById(R.id.new_update_content);
		    holder._date = (TextView) convertView.findViewById(R.id.new_update_date);
		    
		    convertView.setTag(holder);
		    
		} else {
		
			holder = (AnnouncementViewHolder) convertView.getTag();
		
		}
	  	  
		// Any exception in this block is swallowed, for example a created value that does not
		// parse as year-month-day. The row then keeps whatever was set before the failure.
		try{
			holder._content.setText(data.get(position).content);  			  			
		  	
			// is_read 0 means unread and gives bold text. Any other value gives normal text, which
			// also resets a reused row that was bold.
			if(data.get(position).is_read == 0)
		  	{
				holder._content.setTypeface(null, Typeface.BOLD);
		  	}	
		  	else
		  	{
		  		holder._content.setTypeface(null, Typeface.NORMAL);
		  	}
		  	
			// The date is cleared first, so a failed parse leaves the row with no date rather than
			// one left over from a reused row.
			holder._date.setText("");
			SimpleDateFormat oriFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date convertedDate = new Date();
		   
		
			convertedDate = oriFormat.parse(data.get(position).created);
		  
			SimpleDateFormat newFormat = new SimpleDateFormat("MMM dd");
			holder._date.setText(newFormat.format(convertedDate));   
		
		} catch (Exception e) {
		
		}
	  
		convertView.setOnClickListener(new View.OnClickListener() {
				  
			@Override
			public void onClick(View v) {

				SlidingMain.main.switchContentDetails(new InboxShowUpdateContentActivity(
						data.get(position).announcement_id,
						data.get(position).sender,
						data.get(position).content
				));
				// Only the in-memory item changes and no refresh is requested here, so the bold
				// style goes away the next time this row is bound.
				data.get(position).is_read = 1;
			}
		});
	  
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
				  
			@Override
			public boolean onLongClick(View v) 
			{
				// show options menu
				vibrator.vibrate(100);

				// The menu has a single entry, so item 0 is the only case the handler below needs.
				final CharSequence[] items = {
						"Delete"
				};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ac);
				builder.setItems(items, new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int item)
					{
						switch (item)
						{
							case 0:
								
								AlertDialog.Builder builder = new AlertDialog.Builder(ac);
								
								builder.setMessage("Are you sure you want to delete this announcement?").setTitle(null);
								builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int id)
									{
										// The position is looked up in the list when Yes is
										// pressed, so it indexes the list as it stands at that
										// moment.
										deleteAnnouncements(authToken, data.get(position).announcement_id);
									}
								});
							
								builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id)
									{
										// User cancelled the dialog
									}
								});
							
								AlertDialog confirmDialog = builder.create();
								confirmDialog.show();
								
							break;
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(true);
				alert.show();
				
				// The long press is consumed, so releasing the touch does not fire the click too.
				return true;
			}
		});
 	  
	  return convertView;
	  
	}
	
	private static class AnnouncementViewHolder { 
	
		public TextView _content;
		public TextView _date;
	
	}
	
	private void deleteAnnouncements(String auth_token, String id)
	{
		Service _serviceDeleteAnnouncements 	= new Service(serviceListener);
		_serviceDeleteAnnouncements.deleteAnnouncement(auth_token, id);
	}
	
}
