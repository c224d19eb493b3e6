/*
 * Exercises the Nearby section with a logged-in user, the stub server and a location fed through
 * Robolectric's LocationManager shadow. nearby() enables the network provider, opens Nearby from
 * the side menu, feeds one fix at LAT, LNG and idles so that the first lists and markers can load.
 * Each test then taps bottom tabs, markers or rows and checks the content fragment that follows.
 * friend() seeds the Store with a new user and one public check-in feed. views, texts, row and
 * rows walk view trees depth-first to read or tap what the screen shows, and message reads the
 * latest alert dialog.
 */
package sg.normetec.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.AppTest;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.friends.SwipeyFriendProfileActivity;
import sg.normetec.pacircle.SwipeyPACircleActivity;
import sg.normetec.stubserver.Store;

/** Nearby friends and places at the device's location, checking in, a food place with directions. */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest extends AppTest {
	/** Bukit Hijau CC */
	private static final double LAT = 1.3521, LNG = 103.8198;

	/** Friends checked in within 24 h, nearest first; a friend's marker opens the friend's profile. */
	@Test
	public void friendsNearbyAreListedByDistanceAndTheirMarkersOpenProfiles() {
		// Far and Near check in now and Old at a fixed past time, so only two rows are expected.
		Store.User far = friend("Far", "Pasir Baru CC", "1.3721", "103.9493", Store.now());
		Store.User near = friend("Near", "Taman Indah CC", "1.3331", "103.8472", Store.now());
		// Old sits exactly at the device's location, so its absence from the list comes from its
		// check-in time, not its distance.
		Store.User old = friend("Old", "Bukit Hijau CC", "1.3521", "103.8198", "2024-01-01 10:00:00");
		// The seeded users' ids are passed to the new login so that they can appear among its
		// friends.
		AppRunner.newLogin(AppServer.get(), far.user_id, near.user_id, old.user_id);
		SlidingMain main = nearby();
		ListView friends = (ListView) main.findViewById(R.id.nearby_logged_in_layout_listview_FriendsNearby);
		// The wait ends only when exactly two rows are listed, and fails after 10 s.
		assertTrue(AppRunner.idleUntil(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2, 10000));
		List<String> rows = rows(friends);
		// Each row's texts are joined by newlines and the first line is the name; the nearer
		// friend must come first.
		assertEquals("Near User", rows.get(0).split("\n")[0]);
		assertEquals("Far User", rows.get(1).split("\n")[0]);
		// (?s) lets .* cross the newlines between a row's texts, so the "m away" text may be on
		// any line of the row.
		assertTrue(rows.get(0).matches("(?s).*\\d+m away.*"));
		ListView ccs = (ListView) main.findViewById(R.id.nearby_layout_cc_list);
		assertTrue(AppRunner.idleUntil(() -> ccs.getAdapter() != null && ccs.getAdapter().getCount() > 0, 5000));
		// The first CC row must be Bukit Hijau CC, the place at LAT, LNG.
		assertTrue(rows(ccs).get(0).startsWith("Bukit Hijau CC"));
		View mapView = main.findViewById(R.id.nearby_logged_in_layout_map);
		assertTrue(AppRunner.idleUntil(() -> texts(mapView).contains("Near User"), 5000));
		// Exactly one text on the map reads "Near User", so that friend has a single marker.
		assertEquals(1, count(texts(mapView), "Near User"));
		// row climbs from the marker's text to its nearest clickable ancestor and clicks that.
		row(mapView, "Near User").performClick();
		AppRunner.idleUntil(() -> false, 300);
		assertTrue(main.mContent instanceof SwipeyFriendProfileActivity);
	}

	/** Check-in tab → a place → OK: "Check-in Successful." and the check-in is listed in PA Circle. */
	@Test
	public void checkInIsListedInPACircle() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = nearby();
		// The check-in tab lists the places; Bukit Hijau CC must be among them before it is
		// tapped.
		AppRunner.click(main, R.id.nearby_bottom_checkin_container);
		View places = main.findViewById(R.id.checkin_cc_list_detail);
		assertTrue(texts(places).contains("Bukit Hijau CC"));
		row(places, "Bukit Hijau CC").performClick();
		// Confirming the latest dialog sends the check-in; success is read from the next dialog's
		// message.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.idleUntil(() -> "Check-in Successful.".equals(message()), 10000));
		// The check-in must reach the server as a feed of this user whose target carries the
		// place's name.
		JsonNode feed = AppServer.get().store().find("feeds", "user_id", user.user_id);
		assertEquals("Bukit Hijau CC", feed.path("target").path("name").asText());
		AppRunner.click(main, R.id.new_menu_side_layout_pacircle_row);
		assertTrue(main.mContent instanceof SwipeyPACircleActivity);
		// PA Circle must then show the check-in as "Checked-in Bukit Hijau CC".
		assertTrue(AppRunner.idleUntil(() -> texts(main.mContent.getView()).contains("Checked-in Bukit Hijau CC"), 10000));
	}

	/** A food place's marker opens its details and, through the page's callback, the directions. */
	@Test
	public void foodPlaceShowsItsDetailsAndDirections() {
		AppRunner.storeLogin(AppServer.get(), "alice@example.com");
		SlidingMain main = nearby();
		AppRunner.click(main, R.id.nearby_bottom_layout_food_text_container);
		View mapView = main.findViewById(R.id.nearby_logged_in_layout_map);
		// At this location the food tab shows Indah Noodle House and leaves out Pasir Baru
		// Seafood.
		assertTrue(texts(mapView).contains("Indah Noodle House"));
		assertTrue(!texts(mapView).contains("Pasir Baru Seafood"));
		row(mapView, "Hijau Kopitiam").performClick();
		// The wait covers both the switch of the content fragment and the cuisine text being
		// filled.
		assertTrue(AppRunner.idleUntil(() -> main.mContent instanceof SwipeyNearbyFoodDetails
				&& "Local".equals(text(main, R.id.s_nearby_food_detail_cuisine)), 10000));
		assertEquals("Hijau Kopitiam", text(main, R.id.s_nearby_food_detail_name));
		assertEquals("12, Hijau Avenue 3, #01-05", text(main, R.id.s_nearby_food_detail_address));
		assertEquals("64560011", text(main, R.id.s_nearby_food_detail_telno));
		assertEquals("Kopi and kaya toast next to the CC.", text(main, R.id.s_nearby_food_detail_description));
		View directions = ((SwipeyNearbyFoodDetails) main.mContent).v1;
		WebView web = (WebView) directions.findViewById(R.id.nearby_get_direction_layout_map_webview);
		assertEquals("file:///android_asset/html/GetDirection.html", shadowOf(web).getLastLoadedUrl());
		// The handler registered under the name "Android" is called directly with the results the
		// page would pass.
		NearbyJavaScriptHandler page = (NearbyJavaScriptHandler) shadowOf(web).getJavascriptInterface("Android");
		// The fare is the text in parentheses after the duration: "25 mins (S$1.20)" gives
		// "S$1.20".
		page.setResults("Bukit Hijau CC", "Hijau Kopitiam", "25 mins", "25 mins (S$1.20)");
		AppRunner.idleUntil(() -> false, 300);
		assertEquals("25 mins", ((TextView) directions.findViewById(R.id.nearby_get_direction_layout_time_text)).getText().toString());
		assertEquals("S$1.20", ((TextView) directions.findViewById(R.id.nearby_get_direction_layout_fare_text)).getText().toString());
		// A route with no fare after its duration shows none.
		page.setResults("Bukit Hijau CC", "Hijau Kopitiam", "3 mins", "3 mins");
		AppRunner.idleUntil(() -> false, 300);
		// With nothing after "3 mins", the fare field is emptied rather than keeping "S$1.20".
		assertEquals("", ((TextView) directions.findViewById(R.id.nearby_get_direction_layout_fare_text)).getText().toString());
	}

	/** An event's marker opens its details from the server and, through the page's callback, the directions. */
	@Test
	public void eventShowsItsDetailsAndDirections() {
		AppRunner.storeLogin(AppServer.get(), "alice@example.com");
		SlidingMain main = nearby();
		AppRunner.click(main, R.id.nearby_bottom_layout_events_text_container);
		row(main.findViewById(R.id.nearby_logged_in_layout_map), "Lantern Night Walk").performClick();
		assertTrue(AppRunner.idleUntil(() -> main.mContent instanceof SwipeyNearbyEventDetails
				&& "Lantern Night Walk".equals(text(main, R.id.n_event_detail_layout_title_text)), 10000));
		assertEquals("Bukit Hijau CC", text(main, R.id.n_event_detail_layout_outlet_text));
		assertEquals("2024-02-24 - 2024-02-24", text(main, R.id.n_event_detail_layout_from_to_date_text));
		assertEquals("19:30 - 21:30", text(main, R.id.n_event_detail_layout_from_to_time_text));
		assertEquals("Hijau Park", text(main, R.id.n_event_detail_layout_venue_text));
		// The directions WebView is looked up from the root view, outside the content fragment's
		// own view.
		WebView web = (WebView) main.mContent.getView().getRootView().findViewById(R.id.nearby_get_direction_layout_map_webview);
		((NearbyJavaScriptHandlerEvent) shadowOf(web).getJavascriptInterface("Android"))
				.setResults("Bukit Hijau CC", "Lantern Night Walk", "5 mins", "5 mins (S$0.90)");
		AppRunner.idleUntil(() -> false, 300);
		// The fare follows the same rule as for food: "5 mins (S$0.90)" gives "S$0.90".
		assertEquals("S$0.90", text(main, R.id.nearby_get_direction_layout_fare_text));
	}

	/** A search with no text. */
	@Test
	public void searchWithoutTextSaysSo() {
		AppRunner.storeLogin(AppServer.get(), "alice@example.com");
		SlidingMain main = nearby();
		AppRunner.click(main, R.id.nearby_header_layout_btn_search);
		// The search button with an empty search field only shows a toast.
		assertEquals("No searching address", ShadowToast.getTextOfLatestToast());
	}

	/** A friend of the test's own with one check-in at the time given. */
	private static Store.User friend(String name, String place, String lat, String lng, String time) {
		Store.User friend = AppRunner.newLogin(AppServer.get());
		friend.first_name = name;
		// A new object is appended to the Store's "feeds" section and given the next free feed_id.
		ObjectNode feed = AppServer.get().store().sectionForWrite("feeds").addObject();
		feed.put("feed_id", AppServer.get().store().nextId("feeds", "feed_id"));
		feed.put("user_id", friend.user_id);
		feed.put("type", "checkin_free");
		feed.put("say", "");
		// The stored time uses a 'T' between date and time, so "2024-01-01 10:00:00" becomes
		// "2024-01-01T10:00:00".
		feed.put("created", time.replace(' ', 'T'));
		feed.put("is_public", true);
		ObjectNode target = feed.putObject("target");
		target.put("type", "checkin");
		target.put("checkin_type", "free");
		// Coordinates are stored as strings, the same form the test passes in.
		target.put("lat", lat);
		target.put("lng", lng);
		target.put("name", place);
		// An empty likes array and an empty comments array complete the feed.
		feed.putArray("likes");
		feed.putArray("comments");
		return friend;
	}

	/** Side menu → Nearby, with the device at LAT, LNG (network provider). */
	private static SlidingMain nearby() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled before main starts and before the fix is sent.
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		SlidingMain main = AppRunner.startMain();
		AppRunner.click(main, R.id.new_menu_side_layout_nearby_row);
		assertTrue(main.mContent instanceof NearbyLoggedinActivity);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(LAT);
		location.setLongitude(LNG);
		// The fix is stamped with the current time.
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
		// the friends and the nearby places of the first fix
		AppRunner.idleUntil(() -> false, 1500);
		return main;
	}

	private static String message() {
		// Returns null until a dialog exists, so that idleUntil can keep polling.
		if (ShadowAlertDialog.getLatestAlertDialog() == null)
			return null;
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		// Also returns null when the dialog has no standard message view.
		return message == null ? null : message.getText().toString();
	}

	private static String text(SlidingMain main, int id) {
		// Looks the id up from the root view, so views outside the content fragment are found too;
		// the text is trimmed.
		return ((TextView) main.mContent.getView().getRootView().findViewById(id)).getText().toString().trim();
	}

	/** The texts of each row of the list, as its adapter shows them. */
	private static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(String.join("\n", texts(adapter.getView(i, null, list))));
		return rows;
	}

	private static int count(List<String> texts, String text) {
		// Counts exact, case-sensitive matches only.
		int n = 0;
		for (String t : texts)
			if (t.equals(text))
				n++;
		return n;
	}

	/** The tappable row around the text. */
	private static View row(View list, String text) {
		// Takes the first TextView, in depth-first order, whose trimmed text matches exactly.
		for (View v : views(list))
			if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text))
				for (View row = v; row instanceof View; row = (View) row.getParent())
					if (row.hasOnClickListeners())
						return row;
		// If no match has a clickable ancestor, the error lists every text in the tree.
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// The view itself is included, and each text is trimmed.
		for (View v : views(view))
			if (v instanceof TextView)
				texts.add(((TextView) v).getText().toString().trim());
		return texts;
	}

	private static List<View> views(View view) {
		List<View> found = new ArrayList<View>();
		// Pre-order: the view comes first, then each child's subtree in index order.
		found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(views(((ViewGroup) view).getChildAt(i)));
		return found;
	}
}
