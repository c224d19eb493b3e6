package sg.normetec.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sg.normetec.data.CC;

/**
 * Spinner rows of community centres: the row layout with the centre's name in its text view, for
 * the closed spinner and the drop-down alike. getItem returns the CC.
 */
public class CCAdapter extends ArrayAdapter<CC> {

	private final int textViewResourceId;

	public CCAdapter(Activity activity, Context context, int resource, int textViewResourceId, ArrayList<CC> items) {
		super(context, resource, textViewResourceId, items);
		this.textViewResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return showName(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return showName(position, super.getDropDownView(position, convertView, parent));
	}

	private View showName(int position, View row) {
		((TextView) row.findViewById(textViewResourceId)).setText(getItem(position).name);
		return row;
	}
}
