/*
 * Binds each class from a list into a recycled row that shows its title, centre, contact details,
 * dates, time, closing date, vacancies, session count and fees. getView fills a holder of the
 * row's views, builds the fee lines through ClassInfoClassFeesAdapter, and sets Book and Enquiry
 * buttons that hand a new screen to SlidingMain.main.switchContentDetails. The item string given
 * at construction is passed on to the enquiry screen.
 */
package sg.normetec.course;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sg.normetec.Common;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.data.ClassInfo;
import sg.normetec.others.BookingActivity;
import sg.normetec.others.EventEnquiryActivity;

public class ClassInfoAdapter extends BaseAdapter
{
	private ArrayList<ClassInfo> _data;
	private Context _context;
	private Activity _ac;
	private LayoutInflater _inflater;
	/**
	 * Passed unchanged to EventEnquiryActivity when Enquiry is tapped.
	 */
	private String item;
	
	public ClassInfoAdapter(Activity ac, Context context,
			ArrayList<ClassInfo> data, String item) {
		_ac = ac;
		_context = context;
		_data = data;
		this.item=item;
		 _inflater = (LayoutInflater)ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return _data.size();
	}

	@Override
	public Object getItem(int position) {
		return _data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the list position.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) { 
		ClassInforHolder holder = new ClassInforHolder();
		// Views are looked up only when a new row is inflated; a recycled row gets its holder back
		// from the tag.
		if(view == null) {
			view = _inflater.inflate(R.layout.class_infor_row, null);
			
			holder.title =  (TextView) view.findViewById(R.id.class_info_row_title_text);
			holder.cc_name =  (TextView) view.findViewById(R.id.class_info_row_cc_name_text);		
			holder.email =  (TextView) view.findViewById(R.id.class_info_row_email_text);
			holder.phone =  (TextView) view.findViewById(R.id.class_info_row_phone_text);
			holder.date =  (TextView) view.findViewById(R.id.class_info_row_date_text);
			holder.time =  (TextView) view.findViewById(R.id.class_info_row_time_text);
			holder.date_close =  (TextView) view.findViewById(R.id.class_info_row_date_closing_registration_text);
			holder.vacancies =  (TextView) view.findViewById(R.id.class_info_row_vacancies_text);
			holder.no_of_session =  (TextView) view.findViewById(R.id.class_info_row_session_text);
			holder.classfee_layout =  (LinearLayout) view.findViewById(R.id.class_info_row_classfee_layout);
			holder.classfee_notavailable_text =  (TextView) view.findViewById(R.id.class_info_row_classfee_notavailable);
			holder.bt_booking =  (Button) view.findViewById(R.id.class_info_row_book_button);
			holder.bt_enquiry = (Button) view.findViewById(R.id.class_info_row_enquiry_button);
			
			view.setTag(holder);
		}
		else {
			holder = (ClassInforHolder) view.getTag();
		}

		// Position is shown from 1, so position 0 with class_id C12 reads "Class 1 ( C12 )".
		holder.title.setText("Class "+ (position+1) +" ( " + _data.get(position).class_id+" )");
		holder.cc_name.setText(_data.get(position).cc_name);
		holder.email.setText(_data.get(position).email);
		// Adds a space after each comma, so "61234567,62345678" shows as "61234567, 62345678".
		holder.phone.setText(_data.get(position).phone.replace(",", ", "));
		
		String dateStart=Common.externalFeedFormatDate(_data.get(position).date_start);
		String dateEnd=Common.externalFeedFormatDate(_data.get(position).date_end);
		// A one-day class shows a single date; otherwise the range is shown as "start - end".
		if(dateStart.equals(dateEnd))
			holder.date.setText(dateStart);
		else
			holder.date.setText(dateStart+" - "+dateEnd);
		
		String time_from=_data.get(position).time_from;
		String time_to=_data.get(position).time_to;
		// The feed sends missing values as "" or "null"
		if((time_from.equals("")==true||time_from.equals("null")==true)&&(time_to.equals("")==true||time_to.equals("null")==true)){
			// no time given, the time field is cleared
			holder.time.setText("");
		}else{
			
			// A description that is empty or the text "null" is left out; any other description is
			// put before the time range.
			if(_data.get(position).description.length()==0||_data.get(position).description.equals("null")==true){
				holder.time.setText(time_from+" - "+time_to);
			}else{
				holder.time.setText(_data.get(position).description+" "+time_from +" - "+time_to);
			}
			
			
		}
		
		
		String date_close=Common.externalFeedFormatDate(_data.get(position).date_registration_close);
		holder.date_close.setText(date_close);
		holder.vacancies.setText(_data.get(position).vacancies);
		holder.no_of_session.setText(_data.get(position).no_of_session);
		
		// The fee rows are added straight into a LinearLayout, one view per fee, rather than
		// through a nested list.
		if(_data.get(position).class_fees.size()>0){
			holder.classfee_notavailable_text.setVisibility(View.GONE);
			holder.classfee_layout.setVisibility(View.VISIBLE);
			
			ClassInfoClassFeesAdapter classfees_adapter = new ClassInfoClassFeesAdapter(_ac, _data.get(position).class_fees);
			// A recycled row may still hold the fee views of an earlier class, so they are cleared
			// before new ones are added.
			if(holder.classfee_layout.getChildCount() > 0)
				holder.classfee_layout.removeAllViews();

			for(int i = 0; i < classfees_adapter.getCount(); i++) {
				// Passing null as the old view makes the fee adapter inflate a new view for each
				// fee.
				View item = classfees_adapter.getView(i, null, null);
				holder.classfee_layout.addView(item);
			}
			
		}else{
			holder.classfee_notavailable_text.setVisibility(View.VISIBLE);
			holder.classfee_layout.setVisibility(View.GONE);
		}
		
		// Listeners are set again on every bind so that a recycled row's buttons use the current
		// position, not the one it was first inflated for.
		holder.bt_booking.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
      				SlidingMain.main.switchContentDetails(new BookingActivity(_data.get(position).class_id,_data.get(position).ccid));

			}
		});
		
		
		holder.bt_enquiry.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Here item is the adapter's field, since the View named item exists only inside
				// the fee loop.
				SlidingMain.main.switchContentDetails(new EventEnquiryActivity(_data.get(position).cc_name,item,"Course",_data.get(position).email,_data.get(position).ccid));
				
			}
		});
	return view;
	}

	/**
	 * Holds the looked-up views of one row and is kept as the row's tag.
	 */
	private class ClassInforHolder {
		public TextView title, cc_name, email,phone,date,time,date_close,vacancies,no_of_session,classfee_notavailable_text;
		public LinearLayout classfee_layout;
		public Button bt_booking,bt_enquiry;
	}	
}
