/*
 * Makes one row for each fee of a class, showing its type and its member and non-member prices.
 * Each value that is blank after trimming is swapped for a placeholder instead of being left
 * empty.
 */
package sg.normetec.course;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sg.normetec.R;
import sg.normetec.data.ClassInfoClassFees;

public class ClassInfoClassFeesAdapter extends BaseAdapter
{
	private ArrayList<ClassInfoClassFees> data;
	private LayoutInflater _inflater;
	
	public ClassInfoClassFeesAdapter(Activity ac, ArrayList<ClassInfoClassFees> data) {
		this.data = data;
		 _inflater = (LayoutInflater)ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(int position, View view, ViewGroup parent) {
		if(view == null) {
			// A passed-in view is reused as it is; otherwise a new row is inflated.
			view = _inflater.inflate(R.layout.class_infor_row_classfees, null); 
		} 
		
		
		TextView feetype_tv = (TextView) view.findViewById(R.id.class_info_row_classfees_type);
		TextView memberfee_tv = (TextView) view.findViewById(R.id.class_info_row_classfees_member); 
		TextView nonmemberfee_tv = (TextView) view.findViewById(R.id.class_info_row_classfees_non_member); 
		
		// A blank fee type shows "-", so "  " becomes "-".
		if(data.get(position).fee_type.trim().length() != 0)
			feetype_tv.setText(data.get(position).fee_type);
		else
			feetype_tv.setText("-");
		
		// A price is shown with a dollar sign, so "50" becomes "For Member: $50"; a blank price
		// shows "NA".
		if(data.get(position).member_fee.trim().length() != 0)
			memberfee_tv.setText("For Member: $"+data.get(position).member_fee);
		else
			memberfee_tv.setText("For Member: NA");
		
		if(data.get(position).nonmember_fee.trim().length() != 0)
			nonmemberfee_tv.setText("For Non-Member: $"+data.get(position).nonmember_fee);
		else
			nonmemberfee_tv.setText("For Non-Member: NA");
		
		return view;
	}
}
