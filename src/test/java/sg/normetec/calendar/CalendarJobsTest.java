/*
 * Drives the calendar through the side menu, with events written straight into the replacement
 * server's store. event adds one event owned by a user and returns the live store node, so a test
 * can later read, under the store's lock, what the app's edit sent back. openCalendar clears the
 * static temp_jsonNode before clicking, so its wait sees a new reply. The event day comes from
 * otherDay, so the month cell shows the event mark rather than today's highlight. Rows are built
 * with getView and clicked directly, and dialogs are read through ShadowAlertDialog.
 */
package sg.normetec.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.AppTest;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.stubserver.Store;

/** The calendar from the side menu, an event's detail and edit, a new event. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest extends AppTest {

	/**
	 * A day of this week and month other than today (today's cell shows its own highlight); today
	 * when there is none (a Saturday the 1st, a Sunday the last).
	 */
	private static Calendar otherDay() {
		Calendar today = Calendar.getInstance();
		// The next day is tried first and kept unless it leaves the month or is a Sunday, which
		// starts a new week. The day before is kept unless it leaves the month or is a Saturday.
		// For a Saturday the 15th, Sunday the 16th is refused and Friday the 14th is returned.
		for (int step : new int[] { 1, -1 }) {
			Calendar day = (Calendar) today.clone();
			day.add(Calendar.DATE, step);
			if (day.get(Calendar.MONTH) == today.get(Calendar.MONTH)
					&& day.get(Calendar.DAY_OF_WEEK) != (step > 0 ? Calendar.SUNDAY : Calendar.SATURDAY))
				return day;
		}
		return today;
	}

	private static String text(Calendar day) {
		// Matches the form of the store's start_date and end_date: year, month and day with zero
		// padding.
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	/** An event of the user made by the test's own setup. */
	private static ObjectNode event(Store.User owner, String date, String title, String invitee) {
		Store store = AppServer.get().store();
		synchronized (store) {
			ObjectNode event = store.sectionForWrite("calendar_events").addObject();
			// nextId picks the event_id for the new row. The whole row is built under the lock, so
			// no reader sees it half made.
			event.put("event_id", store.nextId("calendar_events", "event_id"));
			event.put("user_id", owner.user_id);
			event.put("type", "Personal");
			event.put("title", title);
			event.put("description", "Bring water");
			event.put("location", "Bukit Hijau CC");
			event.put("start_date", date);
			event.put("end_date", date);
			event.put("start_time", "19:00:00");
			event.put("end_time", "21:00:00");
			event.put("all_day", "0");
			event.put("created", Store.now());
			event.put("modified", Store.now());
			// A single accepted invitee, which the detail screen reports as "Attending: 1 of 1".
			ObjectNode person = event.putArray("invitees").addObject();
			person.put("user_id", invitee);
			person.put("status", "Accepted");
			return event;
		}
	}

	/** From the start, the side-menu row Calendar, until the week and month replies are shown. */
	private static CalendarActivity openCalendar(SlidingMain main) {
		// temp_jsonNode is static and outlives a screen, so it is cleared first. Otherwise the
		// wait below could pass on a reply from an earlier opening.
		CalendarActivity.temp_jsonNode = null;
		AppRunner.click(main, R.id.new_menu_side_layout_calendar_row);
		CalendarActivity calendar = (CalendarActivity) main.mContent;
		GridView grid = (GridView) calendar.monthView.findViewById(R.id.new_calendar_gridview);
		assertTrue(AppRunner.idleUntil(() -> grid.getAdapter() != null && CalendarActivity.temp_jsonNode != null, 10000));
		// Once both conditions hold, a fixed half-second idle lets the remaining replies land.
		AppRunner.idleUntil(() -> false, 500);
		return calendar;
	}

	private static ListView weekList(CalendarActivity calendar) {
		return (ListView) calendar.weekView.findViewById(R.id.event_listview);
	}

	private static String titleAt(ListView list, int position) {
		// A null convertView makes the adapter build a new row, so the title can be read without
		// laying out the list.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.event_title)).getText().toString();
	}

	/** The grid position of the day of the month shown. */
	private static int cell(int dayOfMonth) {
		// The first cell whose label is the day number wins; a day missing from
		// CalendarAdapter.days fails the test.
		for (int i = 0; i < CalendarAdapter.days.length; i++)
			if (CalendarAdapter.days[i].equals("" + dayOfMonth))
				return i;
		throw new AssertionError("no cell " + dayOfMonth);
	}

	private static boolean marked(GridView grid, int dayOfMonth) {
		// Today's cell shows its own highlight, so its image cannot be checked. This branch is
		// reached only when otherDay fell back to today; text(otherDay()) is then today's date,
		// which is looked up in the activity's list of event dates.
		if (dayOfMonth == Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
			return ((CalendarActivity) ((SlidingMain) grid.getContext()).mContent).list_dateEvent.contains(text(otherDay()));
		int position = cell(dayOfMonth);
		ImageView image = (ImageView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.calendar_cell_image);
		// A day counts as marked when its cell image was created from the cell_day_event drawable
		// resource.
		return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.cell_day_event;
	}

	private static void tap(View view) {
		view.performClick();
		AppRunner.idleUntil(() -> false, 300);
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog has been shown yet.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Sets a date-time picker of the form to the day (its time as it opens) with "Set". */
	private static void pick(Activity form, int imageId, Calendar day) {
		AppRunner.click(form, imageId);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The picker is found by walking the dialog's views. Calendar and DatePicker both count
		// months from 0, so the month passes through unchanged.
		DatePicker picker = find(dialog.getWindow().getDecorView(), DatePicker.class);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Searches depth-first in child order and checks a view before its children. The first
		// match is returned, or null when there is none.
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void weekListsItsEventsAndTheMonthMarksTheirDays() {
		Store.User friend = AppRunner.newLogin(AppServer.get());
		// The event belongs to the second user, with the first user as its invitee.
		Store.User me = AppRunner.newLogin(AppServer.get(), friend.user_id);
		Calendar day = otherDay();
		event(me, text(day), "Line dancing", friend.user_id);
		SlidingMain main = AppRunner.startMain();
		CalendarActivity calendar = openCalendar(main);

		Calendar sunday = Calendar.getInstance();
		// Moving to the first day of the week within the current week gives the week's start. The
		// heading runs from that day to six days later, both in dd MMM yyyy form.
		sunday.set(Calendar.DAY_OF_WEEK, sunday.getFirstDayOfWeek());
		Calendar saturday = (Calendar) sunday.clone();
		saturday.add(Calendar.DATE, 6);
		SimpleDateFormat title = new SimpleDateFormat("dd MMM yyyy");
		assertEquals(title.format(sunday.getTime()) + " - " + title.format(saturday.getTime()),
				((TextView) calendar.weekView.findViewById(R.id.day_month_display)).getText().toString());
		ListView week = weekList(calendar);
		assertEquals(1, week.getAdapter().getCount());
		assertEquals("Line dancing", titleAt(week, 0));
		GridView grid = (GridView) calendar.monthView.findViewById(R.id.new_calendar_gridview);
		assertTrue(marked(grid, day.get(Calendar.DAY_OF_MONTH)));
		// Measuring and laying out at an exact 480 by 800 makes the grid create its child cells,
		// which must all share the first cell's height.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
		for (int i = 0; i < grid.getChildCount(); i++)
			assertEquals(grid.getChildAt(0).getHeight(), grid.getChildAt(i).getHeight());

		// Taps a day without the event (day 2 if the event is on day 1, day 1 otherwise), and the
		// list empties. Tapping the event's day brings the event back alone.
		int position = cell(day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		assertEquals(0, weekList(calendar).getAdapter().getCount());
		position = cell(day.get(Calendar.DAY_OF_MONTH));
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		assertEquals(1, weekList(calendar).getAdapter().getCount());
		assertEquals("Line dancing", titleAt(weekList(calendar), 0));
	}

	@Test
	public void monthNextAndPrevMoveToTheFollowingAndPreviousMonth() {
		AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		CalendarActivity calendar = openCalendar(main);
		TextView title = (TextView) calendar.monthView.findViewById(R.id.day_month_display);
		SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy");
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		// The month title is the full month name and year of the current month.
		assertEquals(format.format(month.getTime()), title.getText().toString());

		tap(calendar.monthView.findViewById(R.id.s_calendar_next_button));
		month.add(Calendar.MONTH, 1);
		// The title changes only after the tap's work runs, so it is waited for. Two prev taps
		// from next month land on last month.
		assertTrue(AppRunner.idleUntil(() -> format.format(month.getTime()).equals(title.getText().toString()), 10000));
		tap(calendar.monthView.findViewById(R.id.s_calendar_prev_button));
		tap(calendar.monthView.findViewById(R.id.s_calendar_prev_button));
		month.add(Calendar.MONTH, -2);
		assertTrue(AppRunner.idleUntil(() -> format.format(month.getTime()).equals(title.getText().toString()), 10000));
	}

	@Test
	public void eventDetailShowsItAndAnEditChangesItsTitle() {
		Store.User friend = AppRunner.newLogin(AppServer.get());
		Store.User me = AppRunner.newLogin(AppServer.get(), friend.user_id);
		Calendar day = otherDay();
		ObjectNode event = event(me, text(day), "Book club", friend.user_id);
		SlidingMain main = AppRunner.startMain();
		CalendarActivity calendar = openCalendar(main);
		Activity edit = openEdit(calendar, "Book club");
		EditText title = (EditText) edit.findViewById(R.id.event_creation_title);
		assertEquals("Book club", title.getText().toString());
		title.setText("Book club: chapter 3");
		AppRunner.click(edit, R.id.submit);
		assertTrue(AppRunner.idleUntil(() -> "Activity Updated in your Calendar".equals(dialogMessage()), 10000));
		// event is the store's own node, so the app's update is read from it under the lock. Only
		// the title changed; the time and date are kept.
		synchronized (AppServer.get().store()) {
			assertEquals("Book club: chapter 3", event.path("title").asText());
			assertEquals("19:00:00", event.path("start_time").asText());
			assertEquals(text(day), event.path("start_date").asText());
		}

		// Tapping the week tab reloads the week list, which must now show the new title.
		tap(calendar.weekView.findViewById(R.id.week_tab));
		assertTrue(AppRunner.idleUntil(() -> weekList(calendar).getAdapter().getCount() == 1
				&& "Book club: chapter 3".equals(titleAt(weekList(calendar), 0)), 10000));
	}

	/** The week list's only event, its detail and, with Edit, its edit screen. */
	private static Activity openEdit(CalendarActivity calendar, String title) {
		ListView week = weekList(calendar);
		assertEquals(title, titleAt(week, 0));
		// The click goes to a row built by getView, and the detail screen that follows is checked
		// next.
		week.getAdapter().getView(0, null, week).performClick();
		Activity detail = AppRunner.next(calendar.getActivity(), 5000);
		assertTrue(detail instanceof EventDetailActivity);
		TextView shownTitle = (TextView) detail.findViewById(R.id.new_edit_event_title);
		assertTrue(AppRunner.idleUntil(() -> title.equals(shownTitle.getText().toString()), 10000));
		assertEquals("Bukit Hijau CC", ((TextView) detail.findViewById(R.id.new_edit_event_location)).getText().toString());
		assertEquals("Attending: 1 of 1", ((TextView) detail.findViewById(R.id.new_edit_event_attending)).getText().toString());
		AppRunner.click(detail, R.id.new_edit_event);
		Activity edit = AppRunner.next(detail, 5000);
		assertTrue(edit instanceof EventDetail);
		return edit;
	}

	/** An all-day event edited without touching its box stays all-day; the user's token is not printed. */
	@Test
	public void editedAllDayEventStaysAllDayAndItsTokenIsNotPrinted() {
		Store.User friend = AppRunner.newLogin(AppServer.get());
		Store.User me = AppRunner.newLogin(AppServer.get(), friend.user_id);
		String token = RuntimeEnvironment.getApplication().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE)
				.getString("normetec_auth_token", "");
		ObjectNode event = event(me, text(otherDay()), "Harbour walk", friend.user_id);
		synchronized (AppServer.get().store()) {
			// all_day is switched on under the lock, after event() built the row with it off.
			event.put("all_day", "1");
		}
		Activity edit = openEdit(openCalendar(AppRunner.startMain()), "Harbour walk");
		// Everything printed while the edit is sent is captured. The finally block restores
		// System.out even if the wait fails.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			AppRunner.click(edit, R.id.submit);
			assertTrue(AppRunner.idleUntil(() -> "Activity Updated in your Calendar".equals(dialogMessage()), 10000));
		} finally {
			System.setOut(out);
		}
		synchronized (AppServer.get().store()) {
			assertEquals("1", event.path("all_day").asText());
			// An all-day event keeps its flag and is stored with a midnight start time.
			assertEquals("00:00:00", event.path("start_time").asText());
		}
		assertFalse(printed.toString().contains(token));
	}

	@Test
	public void createdEventShowsInTheWeekListAndMonthGrid() {
		Store.User me = AppRunner.newLogin(AppServer.get());
		Calendar day = otherDay();
		SlidingMain main = AppRunner.startMain();
		CalendarActivity calendar = openCalendar(main);
		assertEquals(0, weekList(calendar).getAdapter().getCount());

		tap(calendar.weekView.findViewById(R.id.calendar_create_event_button));
		Activity form = AppRunner.next(main, 5000);
		assertTrue(form instanceof EventCreation);
		AppRunner.click(form, R.id.calendar_creation_type_image);
		Spinner spinner = (Spinner) form.findViewById(R.id.type_spinner);
		// The selection listener is called directly with position 2, which the store check below
		// shows arrives as type Event.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 2, 2);
		((EditText) form.findViewById(R.id.event_creation_title)).setText("Block party");
		((EditText) form.findViewById(R.id.event_creation_location)).setText("Void deck, Blk 12");
		// Both ends get the same day. The time stays as the picker opened it, so the check below
		// only asks for whole minutes.
		pick(form, R.id.calendar_creation_from_image, day);
		pick(form, R.id.calendar_creation_to_image, day);
		AppRunner.click(form, R.id.submit);
		assertTrue(AppRunner.idleUntil(() -> "Activity Added in your Calendar".equals(dialogMessage()), 10000));
		JsonNode made = null;
		synchronized (AppServer.get().store()) {
			// The last event of this user in the section is kept; a new user has only the one just
			// made.
			for (JsonNode e : AppServer.get().store().section("calendar_events"))
				if (e.path("user_id").asText().equals(me.user_id))
					made = e;
			assertNotNull(made);
			assertEquals("Event", made.path("type").asText());
			assertEquals(text(day), made.path("start_date").asText());
			assertTrue(made.path("start_time").asText().matches("\\d\\d:\\d\\d:00"));
		}
		// Confirming the success dialog finishes the form.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(form.isFinishing());

		tap(calendar.weekView.findViewById(R.id.week_tab));
		assertTrue(AppRunner.idleUntil(() -> weekList(calendar).getAdapter().getCount() == 1
				&& "Block party".equals(titleAt(weekList(calendar), 0)), 10000));
		tap(calendar.monthView.findViewById(R.id.month_tab));
		GridView grid = (GridView) calendar.monthView.findViewById(R.id.new_calendar_gridview);
		// The month grid is rechecked until the new event's day is marked.
		assertTrue(AppRunner.idleUntil(() -> marked(grid, day.get(Calendar.DAY_OF_MONTH)), 10000));
	}

	@Test
	public void eventWithAMissingFieldIsNotSent() {
		Store.User me = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		CalendarActivity calendar = openCalendar(main);
		tap(calendar.weekView.findViewById(R.id.calendar_create_event_button));
		Activity form = AppRunner.next(main, 5000);
		((EditText) form.findViewById(R.id.event_creation_title)).setText("No type given");

		// Without a type, the form is refused with an Error dialog that is checked right after the
		// click, and the store gains no event for the user.
		AppRunner.click(form, R.id.submit);
		assertEquals("Data were missing", dialogMessage());
		assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		synchronized (AppServer.get().store()) {
			for (JsonNode e : AppServer.get().store().section("calendar_events"))
				assertTrue(!e.path("user_id").asText().equals(me.user_id));
		}
	}

	/** The detail screen opened from the week list. */
	private static Activity openDetail(SlidingMain main, Store.User me) {
		// The user is their own invitee here.
		event(me, text(otherDay()), "Choir practice", me.user_id);
		CalendarActivity calendar = openCalendar(main);
		ListView week = weekList(calendar);
		week.getAdapter().getView(0, null, week).performClick();
		Activity detail = AppRunner.next(main, 5000);
		TextView shownTitle = (TextView) detail.findViewById(R.id.new_edit_event_title);
		assertTrue(AppRunner.idleUntil(() -> "Choir practice".equals(shownTitle.getText().toString()), 10000));
		detail.onWindowFocusChanged(true); // as the window gets focus: MainActivity builds its side menu
		return detail;
	}

	@Test
	public void sideMenuRowOfACalendarScreenShowsItsScreenInTheMainMenu() {
		Store.User me = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		Activity detail = openDetail(main, me);

		AppRunner.click(detail, R.id.new_menu_side_layout_inbox_row);
		assertTrue(main.mContent instanceof sg.normetec.inbox.SwipeyInboxMainActivity);
		assertTrue(detail.isFinishing());
		// The inbox replaces the main screen's content instead of being started as a new activity.
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void logoutFromACalendarScreenClosesTheSettingScreen() {
		Store.User me = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		Activity detail = openDetail(main, me);

		AppRunner.click(detail, R.id.new_menu_side_layout_logout_row);
		// The logout row opens SettingList with a confirmation. Answering yes finishes that screen
		// and leaves the app logged out.
		Activity settings = AppRunner.next(detail, 5000);
		assertTrue(settings instanceof sg.normetec.settinglist.SettingList);
		assertEquals("Do you want to log out?", dialogMessage());
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(AppRunner.idleUntil(() -> settings.isFinishing(), 10000));
		assertTrue(!sg.normetec.MainApplication.isLoggedIn);
	}
}
