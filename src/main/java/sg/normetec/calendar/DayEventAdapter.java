/*
 * Lists one row per CalendarEventInfo, showing its title, formatted start time and formatted start
 * date. Tapping a row opens EventDetailActivity with the event's fields copied into intent extras.
 * The list is held by reference and drives getCount, getItem and the click handler alike.
 */
package sg.normetec.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import sg.normetec.Common;
import sg.normetec.R;
import sg.normetec.data.CalendarEventInfo;

public class DayEventAdapter extends BaseAdapter{
	
	private Activity activity;
	private Context context;
	private List<CalendarEventInfo> data;
	private LayoutInflater inflater;
	
	public DayEventAdapter(Activity activity, Context context, List<CalendarEventInfo> data){
		this.activity = activity;
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if(convertView == null){
			vi = activity.getLayoutInflater().inflate(R.layout.event_display_item, null);
			
			ViewHolder holder = new ViewHolder();
			holder.event_title = (TextView) vi.findViewById(R.id.event_title);
			holder.event_time = (TextView) vi.findViewById(R.id.event_time);
			holder.event_date = (TextView) vi.findViewById(R.id.event_date);
			
			
			vi.setTag(holder);
		}
		@SuppressWarnings("unused")
		ViewHolder tag = (ViewHolder) vi.getTag();
		
		// Rows from either branch carry a ViewHolder tag, so a recycled row skips the findViewById
		// lookups.
		final ViewHolder holder = (ViewHolder) vi.getTag();
		holder.event_title.setText(data.get(position)._title);
		holder.event_time.setText(Common.formatTime(data.get(position)._start_time));
		holder.event_date.setText(Common.formatDateYYYYMMDD(data.get(position)._start_date));
		
		// The listener is replaced on each bind and captures this call's position, so a recycled
		// row opens the event it currently shows rather than the one it was created for.
		vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i   = new Intent(context,EventDetailActivity.class);            
                // event_view and bReadOnly are both set to true here; every other field goes under
                // a key matching its CalendarEventInfo name without the leading underscore.
                i.putExtra("event_view", true);
                i.putExtra("all_day", data.get(position)._all_day);
                i.putExtra("created", data.get(position)._created);
                i.putExtra("description", data.get(position)._description);
                i.putExtra("end_date", data.get(position)._end_date);
                i.putExtra("end_time", data.get(position)._end_time);
                i.putExtra("event_id", data.get(position)._event_id);
                i.putExtra("bReadOnly", true);
                i.putExtra("location", data.get(position)._location);
                i.putExtra("modified", data.get(position)._modified);
                i.putExtra("start_date", data.get(position)._start_date);
                i.putExtra("start_time", data.get(position)._start_time);
                i.putExtra("title", data.get(position)._title);
                i.putExtra("type", data.get(position)._type);
                context.startActivity(i);
            }
        });
		
		return vi;
	}
	
	private static class ViewHolder {
		TextView event_title, event_time, event_date;		
	}
}
