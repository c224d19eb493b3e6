/*
 * Each showDialog builds a new alert dialog with a date picker above a 24-hour time picker, both
 * seeded from the calendar field, so setDate must come before showDialog to change where they
 * start. Set writes the picked values back into that same calendar with seconds and milliseconds
 * zeroed, then set derives the month and weekday names and both hour forms from it for the
 * listener. Both the Cancel button and a cancelled dialog end in onCancel.
 */
package sg.normetec.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog to pick a date and a time of day. "Set" hands the choice to the listener, "Cancel"
 * calls onCancel.
 */
public class CustomDateTimePicker {

	public interface ICustomDateTimeListener {
		/**
		 * monthNumber is the zero-based Calendar.MONTH, so March is 2; hour12 runs from 1 to 12.
		 */
		void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year, String monthFullName,
				String monthShortName, int monthNumber, int date, String weekDayFullName, String weekDayShortName,
				int hour24, int hour12, int min, int sec, String AM_PM);

		void onCancel();
	}

	private final Activity activity;
	private final ICustomDateTimeListener listener;
	private final Calendar calendar = Calendar.getInstance();

	public CustomDateTimePicker(Activity activity, ICustomDateTimeListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/** The date and time the dialog opens with. */
	public void setDate(Calendar calendar) {
		// Only the instant is copied, so later changes to the caller's calendar do not reach the
		// dialog.
		this.calendar.setTimeInMillis(calendar.getTimeInMillis());
	}

	@SuppressWarnings("deprecation")
	public void showDialog() {
		final DatePicker datePicker = new DatePicker(activity);
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		final TimePicker timePicker = new TimePicker(activity);
		// The 24-hour view changes only the display; getCurrentHour still gives 0 to 23.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		LinearLayout pickers = new LinearLayout(activity);
		pickers.setOrientation(LinearLayout.VERTICAL);
		pickers.addView(datePicker);
		pickers.addView(timePicker);
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(pickers);

		new AlertDialog.Builder(activity)
				.setView(scroll)
				.setPositiveButton("Set", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
						// The six-field set leaves the old milliseconds in place, so they are
						// cleared to keep the time on the whole minute.
						calendar.set(Calendar.MILLISECOND, 0);
						set((Dialog) dialog);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onCancel();
					}
				})
				.show();
	}

	private void set(Dialog dialog) {
		Date date = calendar.getTime();
		// Calendar.HOUR runs from 0 to 11, so noon and midnight give 0 and are turned into 12:
		// 00:30 gives 12 AM, 13:05 gives 1 PM.
		int hour12 = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
		// Locale.US keeps the names English on any device; 5 March 2014 gives March, Mar,
		// Wednesday and Wed.
		listener.onSet(dialog, calendar, date, calendar.get(Calendar.YEAR),
				new SimpleDateFormat("MMMM", Locale.US).format(date),
				new SimpleDateFormat("MMM", Locale.US).format(date),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				new SimpleDateFormat("EEEE", Locale.US).format(date),
				new SimpleDateFormat("EEE", Locale.US).format(date),
				calendar.get(Calendar.HOUR_OF_DAY), hour12, calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND), calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
	}
}
