/*
 * Fills a month grid: refreshDays turns monthCalendar into a days array of cell labels, with blank
 * strings padding the weekdays before the 1st, and getCount and getView read that array by
 * position. getView styles each cell in priority order. Today's date gets a box and green text. A
 * cell whose yyyy-MM-dd key equals selectedDate gets the selected drawable. Any other cell gets an
 * event marker when an entry of data names that year, month and day.
 */
package sg.normetec.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import sg.normetec.R;
import sg.normetec.util.DateTime;

public class CalendarAdapter extends BaseAdapter {
	static final int FIRST_DAY_OF_WEEK = 0;

	private Context context;
	private Activity activity;

	private Calendar monthCalendar;
	private Calendar selectedCalendar;

	private LayoutInflater inflater;
	private SharedPreferences preferences;
	private DateTime dateTool;
	CalendarViewHolder holder;

	/**
	 * Static, so all instances share one grid: the latest refreshDays call of any adapter sets
	 * what every one of them counts and shows.
	 */
	public static String[] days;

	private List<String> data;
	private String selectedDate = "";

	public CalendarAdapter(Activity activity, Context context, Calendar monthCalendar, List<String> list_monthEvent) {
		this.activity = activity;
		this.context = context;
		this.monthCalendar = monthCalendar;
		// Cloned before the next line moves the day to the 1st, so selectedCalendar keeps the
		// original day; monthCalendar is the caller's own object and is moved too.
		selectedCalendar = (Calendar) monthCalendar.clone();
		this.monthCalendar.set(Calendar.DAY_OF_MONTH, 1);

		this.data = list_monthEvent;
		inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		preferences = activity.getSharedPreferences("laurier_prefs", Context.MODE_PRIVATE);
		dateTool = new DateTime();

		refreshDays();
	}

	public CalendarAdapter(Activity activity, Context context, Calendar monthCalendar, List<String> list_monthEvent, String selectedDate) {
		this.activity = activity;
		this.context = context;
		this.monthCalendar = monthCalendar;
		selectedCalendar = (Calendar) monthCalendar.clone();
		this.monthCalendar.set(Calendar.DAY_OF_MONTH, 1);

		this.data = list_monthEvent;
		inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		preferences = activity.getSharedPreferences("laurier_prefs", Context.MODE_PRIVATE);
		dateTool = new DateTime();
		// Must be zero-padded yyyy-MM-dd with a 1-based month, the form selectedDate(pos) builds,
		// or no cell matches it.
		this.selectedDate = selectedDate;

		refreshDays();
	}

	@Override
	public int getCount() {
		return days.length;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.calendar_item_cell, parent, false);

			holder = new CalendarViewHolder();

			holder.day = (TextView) view.findViewById(R.id.calendar_cell_day);
			holder.image = (ImageView) view.findViewById(R.id.calendar_cell_image);
			view.setTag(holder);
		} else {
			holder = (CalendarViewHolder) view.getTag();
		}
		if (days[pos].equals("")) {
			holder.day.setClickable(false);
			holder.day.setFocusable(false);
			view.setClickable(false);
		}
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		String selectedCell = selectedDate(pos);

		if (monthCalendar.get(Calendar.YEAR) == year && (monthCalendar.get(Calendar.MONTH)) == month && days[pos].equals("" + day)) {
			holder.image.setImageResource(R.drawable.img_calendar_box);
			holder.day.setTextColor(Color.parseColor("#78AB46"));
		} else if (selectedDate.equals(selectedCell) == false) {
			holder.image.setImageResource(0);
			holder.day.setTextColor(Color.BLACK);
			for (int i = 0; i < data.size(); i++) {
				// Entries are split on '-' as year, month and day, with a 1-based month; the first
				// match stops the scan.
				String[] parse = data.get(i).split("-");
				if (days[pos] != "" && Integer.parseInt(parse[2]) == Integer.parseInt(days[pos]) && Integer.parseInt(parse[0]) == monthCalendar.get(Calendar.YEAR) && Integer.parseInt(parse[1]) == monthCalendar.get(Calendar.MONTH) + 1) {
					holder.image.setImageResource(R.drawable.cell_day_event);
					break;
				}
			}
		} else {
			holder.image.setImageResource(R.drawable.cell_selected);
			holder.day.setTextColor(Color.BLACK);
		}
		holder.day.setText(days[pos]);
		return view;
	}

	/**
	 * Zero-pads one-digit parts, so month index 2 with label "7" gives yyyy-03-07; a blank cell
	 * gives a key ending in '-', which a full date cannot equal.
	 */
	private String selectedDate(int pos) {
		int year = monthCalendar.get(Calendar.YEAR);

		String month;
		if (Integer.toString(monthCalendar.get(Calendar.MONTH) + 1).length() == 1)
			month = "0" + (monthCalendar.get(Calendar.MONTH) + 1);
		else
			month = "" + (monthCalendar.get(Calendar.MONTH) + 1);

		String day;
		if (days[pos].length() == 1)
			day = "0" + days[pos];
		else
			day = "" + days[pos];

		String date = year + "-" + month + "-" + day;
		return date;
	}

	public void refreshDays() {
		int lastDay = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int firstDay = monthCalendar.get(Calendar.DAY_OF_WEEK);

		// Blank cells pad the grid up to the weekday on which the month starts
		if (firstDay == Calendar.SUNDAY) {
			days = new String[lastDay + 0];
		} else {
			// A 31-day month starting on Wednesday (DAY_OF_WEEK 4, with SUNDAY being 1) gets 31 +
			// 4 - 1 = 34 cells: three blanks, then 1 to 31.
			days = new String[lastDay + firstDay - 1];
		}
		int i = 0;

		if (firstDay > Calendar.SUNDAY) {
			// Blanks indices 0 to firstDay - 1; numbering then starts at i - 1 and overwrites the
			// last of them with "1", so in the Wednesday case index 3 holds "1".
			for (i = FIRST_DAY_OF_WEEK; i < (firstDay + 0); i++) {
				days[i] = "";
			}
		} else {
			for (i = FIRST_DAY_OF_WEEK; i < 0; i++) {
				days[i] = "";
			}
			// A Sunday start writes no blanks; i = 1 makes numbering begin at index 0.
			i = 1;
		}
		int numDay = 1;

		for (int j = (i - 1); j < days.length; j++) {
			days[j] = "" + (numDay);
			numDay++;
		}
	}

	private class CalendarViewHolder {
		TextView day;
		ImageView image;
	}

}
