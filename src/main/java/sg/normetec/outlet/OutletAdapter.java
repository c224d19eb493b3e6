/*
 * Binds a list of CC records to rows that show each record's name; tapping a row asks the shared
 * SlidingMain instance to switch its content to a SwipeyOutletDetailActivity built from that
 * record's ccid. Rows are recycled, with the name view kept in a holder stored in each row's tag.
 */
package sg.normetec.outlet;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.data.CC;

public class OutletAdapter extends BaseAdapter {
	private ArrayList<CC> _data;
	private Activity _ac;
	private Context _context;
	private LayoutInflater _inflater;
	
	public OutletAdapter(Activity ac, Context context, ArrayList<CC> data) {
		_ac = ac;
		_context = context;
		_data = data;
		
    	_inflater = (LayoutInflater)_ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return position;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		OutletHolder holder = new OutletHolder();
		// A recycled row already carries its holder in its tag, so the findViewById lookup runs
		// only when a new row is inflated.
		if (view == null) {
			view = _inflater.inflate(R.layout.outlet_row, null);

			holder.tv_name = (TextView)view.findViewById(R.id.outlet_row_name_text);
			view.setTag(holder);
		} else
			holder = (OutletHolder)view.getTag();
		
		holder.tv_name.setText(_data.get(position).name);

		// The listener is replaced on every bind, so a recycled row opens the record at the
		// position it shows now.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {  
				SlidingMain.main.switchContentDetails(new SwipeyOutletDetailActivity(_data.get(position).ccid));				
			}  
		});
		
		return view;
	}
	
	private class OutletHolder {
		TextView tv_name;
	}
}
