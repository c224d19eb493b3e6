/*
 * Tests the Treats & Deals flows that start logged out on the Community pagers. Each test makes a
 * user with loggedOutUser, starts SlidingMain, taps a pager image, and waits for the detail screen
 * by type and title. When an action needs a login, login completes the LoginActivity and resumes
 * SlidingMain before the action is repeated. Server state is seeded and read through the stub
 * Store, while views are searched by walking the hierarchy with views, texts and row. The deal
 * test fetches the payment page over HTTP, marks the order paid with TreatsDeals.pay, and feeds
 * the page's link back to the WebView client.
 */
package sg.normetec.treatanddeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowInstrumentation;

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
import sg.normetec.Common;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.stubserver.Store;
import sg.normetec.stubserver.TreatsDeals;
import sg.normetec.wallet.SwipeyWalletMainActivity;

/**
 * From the logged-out Community pagers: a treat or deal detail, logging in from it, the
 * Treats & Deals screen and its listings, grabbing a treat, buying and paying a deal.
 */
@RunWith(RobolectricTestRunner.class)
public class TreatsDealsJobsTest extends AppTest {

	/** Treat of the day → detail and its outlets on the map; after login, back → Treats & Deals → listings. */
	@Test
	public void treatOfTheDayLeadsToDetailOutletsAndListings() {
		// The location is set before the app starts. The Nearby list ordered at the end depends on
		// this position.
		setLocation(1.3521, 103.8198);
		Store.User user = loggedOutUser();
		SlidingMain main = AppRunner.startMain();
		View left = pagerImage(main, R.id.tnd_item_left_image);
		left.performClick();
		TreatsDetail detail = detail(main, TreatsDetail.class, "Free otah");
		// the treat's own picture from the server replaces the loading one
		ImageView picture = (ImageView) main.findViewById(R.id.treat_detail_image);
		// Waits until the image is a bitmap 280 pixels wide, which is how the treat's own picture
		// is told apart from the loading one.
		assertTrue(AppRunner.idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 280, 10000));
		assertTrue(((TextView) main.findViewById(R.id.treats_detail_day)).getText().toString().matches("\\d+"));
		// the countdown runs to the treat's own end time of day, 18:30:00
		assertTrue(AppRunner.idleUntil(() -> {
			java.util.Calendar now = java.util.Calendar.getInstance();
			// 66600 seconds is 18:30:00 (18×3600 + 30×60). At 17:00:00, for example, toGo is 66600
			// − 61200 = 5400, so the fields should read 1 h 30 min 0 s.
			long toGo = 66600 - (now.get(java.util.Calendar.HOUR_OF_DAY) * 3600 + now.get(java.util.Calendar.MINUTE) * 60 + now.get(java.util.Calendar.SECOND));
			// floorMod folds the difference into 0–86399, so a countdown that wraps past midnight
			// still matches. At 19:00:00, toGo is −1800 while the fields show 23:30:00 (84600 s),
			// and the difference −86400 folds to 0. Allowing 3 seconds either side covers ticks
			// between the reads.
			long gap = Math.floorMod(toGo - 3600 * number(main, R.id.treats_detail_hour) - 60 * number(main, R.id.treats_detail_mins) - number(main, R.id.treats_detail_sec), 86400);
			return gap <= 3 || gap >= 86397;
		}, 5000));
		// Tapping the outlet row in the detail's outlet tab opens the map for that outlet.
		row(detail.outletTabView, "Pasir Baru Seafood").performClick();
		assertTrue(main.mContent instanceof MerchantMap);
		// the map stand-in shows the outlet's marker as a row
		assertTrue(AppRunner.idleUntil(() -> main.mContent.getView() != null && texts(main.mContent.getView()).contains("Pasir Baru Seafood"), 5000));
		// Back returns from the map to the detail. Grab then needs a login, which login completes.
		main.onBackPressed();
		AppRunner.idleUntil(() -> false, 300);
		AppRunner.click(main, R.id.treats_grab);
		login(main, user);
		detail(main, TreatsDetail.class, "Free otah");
		main.onBackPressed();
		// After the login, back from the detail lands on the Treats & Deals screen, not the
		// community home.
		AppRunner.idleUntil(() -> main.mContent instanceof TreatAndDeals, 5000);
		AppRunner.click(main, R.id.deals_treats_all_treats);
		TreatsListing listing = (TreatsListing) main.mContent;
		// Both listing adapters fill asynchronously, so the test waits until each has three rows.
		assertTrue(AppRunner.idleUntil(() -> titles(listing.adapterNew).size() == 3 && titles(listing.adapterNearby).size() == 3, 10000));
		// New: newest first; Nearby: the Hijau Kopitiam treats (outlet by the set location) first
		assertEquals("[Free otah, Free kaya toast, Free kopi]", titles(listing.adapterNew).toString());
		assertEquals("[Free kopi, Free kaya toast, Free otah]", titles(listing.adapterNearby).toString());
	}

	/** Grab → login → keep: the treat voucher is in the user's wallet. */
	@Test
	public void grabbedTreatIsInTheWallet() {
		Store.User user = loggedOutUser();
		SlidingMain main = AppRunner.startMain();
		pagerImage(main, R.id.tnd_item_right_image).performClick();
		detail(main, TreatsDetail.class, "Free kaya toast");
		AppRunner.click(main, R.id.treats_grab);
		login(main, user);
		detail(main, TreatsDetail.class, "Free kaya toast");
		// The first grab only led to the login. This second grab, now logged in, shows the keep
		// control.
		AppRunner.click(main, R.id.treats_grab);
		AppRunner.click(main, R.id.treats_keep);
		assertEquals("Voucher has been downloaded to the wallet.", latestMessage());
		// find returns one voucher for the user. Its item_id identifies the kaya toast treat as
		// 803.
		JsonNode voucher = AppServer.get().store().find("vouchers", "user_id", user.user_id);
		assertEquals("803", voucher.path("item_id").asText());
		AppRunner.click(main, R.id.new_menu_side_layout_wallet_row);
		assertTrue(main.mContent instanceof SwipeyWalletMainActivity);
		View newTab = main.findViewById(R.id.s_wallet_coupons_layout_new_listview);
		assertTrue(AppRunner.idleUntil(() -> texts(newTab).contains("Free kaya toast"), 10000));
	}

	/** A treat the user has grabbed before is refused; a keep that gets no reply closes its progress dialog. */
	@Test
	public void treatGrabbedTwiceIsRefusedAndAKeepWithoutAReplyClosesItsProgressDialog() {
		Store.User user = loggedOutUser();
		// Seeds a voucher for item 803 for this user, so the later keep is refused as a repeat
		// grab.
		ObjectNode earlier = AppServer.get().store().sectionForWrite("vouchers").addObject();
		earlier.put("voucher_code", "G" + user.user_id);
		earlier.put("kind", "treat");
		earlier.put("item_id", "803");
		earlier.put("user_id", user.user_id);
		earlier.put("acquired_on", Store.now());
		earlier.put("status", "New");
		SlidingMain main = AppRunner.startMain();
		pagerImage(main, R.id.tnd_item_right_image).performClick();
		detail(main, TreatsDetail.class, "Free kaya toast");
		AppRunner.click(main, R.id.treats_grab);
		login(main, user);
		detail(main, TreatsDetail.class, "Free kaya toast");
		AppRunner.click(main, R.id.treats_grab);
		AppRunner.click(main, R.id.treats_keep);
		assertEquals("You have already grabbed this treat.", latestMessage());

		// A keep with no server reply must show the failure dialog and close the shared progress
		// dialog.
		AppRunner.offline(() -> {
			AppRunner.click(main, R.id.treats_keep);
			assertEquals(AppRunner.FAILED, AppRunner.dialogMessage(AppRunner.FAILED));
		});
		assertFalse(Common.progressDialog.isShowing());
	}

	/** Deal of the day → buy → login → buy twice: the stand-in page leaves it unpaid until the test pays. */
	@Test
	public void boughtDealIsUnpaidUntilPaidThenInTheWallet() throws Exception {
		Store.User user = loggedOutUser();
		SlidingMain main = AppRunner.startMain();
		View header = main.findViewById(R.id.tnd_nonlogin_header);
		// A touch-down at x 400, y 10 is dispatched to the header before the deal pager image is
		// looked up.
		header.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 400, 10, 0));
		pagerImage(main, R.id.tnd_item_left_image1).performClick();
		detail(main, DealsDetail.class, "Breakfast set");
		assertEquals("$4.50", ((TextView) main.findViewById(R.id.deals_price)).getText().toString());
		assertTrue(((TextView) main.findViewById(R.id.deals_detail_left)).getText().toString().matches("\\d+ left"));
		AppRunner.click(main, R.id.deals_buy);
		login(main, user);
		detail(main, DealsDetail.class, "Breakfast set");
		AppRunner.click(main, R.id.deals_buy);
		AppRunner.click(main, R.id.deals_buy);
		assertTrue(AppRunner.idleUntil(() -> main.mContent instanceof DealsPayment, 10000));
		JsonNode order = AppServer.get().store().find("orders", "user_id", user.user_id);
		WebView web = (WebView) main.findViewById(R.id.webView1);
		String url = shadowOf(web).getLastLoadedUrl();
		// The payment WebView loads the server's pay page for the order's ref_id.
		assertEquals(AppServer.get().url() + "pay/" + order.path("ref_id").asText(), url);
		String page = fetch(url);
		assertTrue(page.contains("Billing stand-in"));
		// While the order is unpaid, the page's first link points to the cancel address, and no
		// voucher exists yet.
		assertTrue(link(page).startsWith("http://payments.example/transactions/cancel"));
		assertEquals("unpaid", order.path("status").asText());
		assertEquals(null, AppServer.get().store().find("vouchers", "user_id", user.user_id));
		// Marks the order paid in the store, so a second fetch of the same page links to the
		// complete address.
		TreatsDeals.pay(AppServer.get().store(), order.path("ref_id").asText());
		String next = link(fetch(url));
		assertTrue(next.startsWith("http://payments.example/transactions/complete"));
		// The complete address is handed to the WebView client as if the page had navigated to it.
		// The client then shows the success toast.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
		assertEquals("The payment is successful.", ShadowToast.getTextOfLatestToast());
		AppRunner.click(main, R.id.new_menu_side_layout_wallet_row);
		View newTab = main.findViewById(R.id.s_wallet_coupons_layout_new_listview);
		assertTrue(AppRunner.idleUntil(() -> texts(newTab).contains("Breakfast set"), 10000));
	}

	/** A user of the test's own, not logged in on the device (the app starts logged out). */
	private static Store.User loggedOutUser() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		// Clears the login flag and auth token in the prefs, so the app starts logged out even
		// though the user exists on the server.
		RuntimeEnvironment.getApplication().getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE).edit()
				.putBoolean("normetec_login", false).putString("normetec_auth_token", "").commit();
		// a fresh start: no login yet in this run of the app
		SlidingMain.isLoginAlready = false;
		return user;
	}

	/** The LoginActivity the detail started: logs the user in, then SlidingMain resumes. */
	private static void login(SlidingMain main, Store.User user) {
		// The token is read before the login screen opens, so the wait below can detect the new
		// one.
		String before = main.getSharedPreferences("normetec_prefs", 0).getString("normetec_auth_token", "");
		Activity login = AppRunner.next(main, 10000);
		assertNotNull(login);
		// LoginActivity's own token, as it asks for one when it opens
		AppRunner.idleUntil(() -> !login.getSharedPreferences("normetec_prefs", 0).getString("normetec_auth_token", "").equals(before), 10000);
		((EditText) login.findViewById(R.id.login_layout_username)).setText(user.email);
		((EditText) login.findViewById(R.id.login_layout_password)).setText(user.password);
		AppRunner.click(login, R.id.login_layout_login);
		// The login must finish its activity within 10000 ms, or the test fails here.
		assertTrue(AppRunner.idleUntil(login::isFinishing, 10000));
		// The login ran as a separate activity, so SlidingMain is paused and resumed by hand. The
		// 300 ms idle then lets the resume work run.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		AppRunner.idleUntil(() -> false, 300);
	}

	private static long number(SlidingMain main, int id) {
		String text = ((TextView) main.findViewById(id)).getText().toString();
		// A blank or non-numeric field gives −100000, which pushes the countdown check far from a
		// match so it keeps polling.
		return text.matches("-?\\d+") ? Long.parseLong(text) : -100000;
	}

	/**
	 * Sets a last-known network location stamped with the current time, and enables that provider.
	 */
	private static void setLocation(double lat, double lng) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	private static View pagerImage(SlidingMain main, int id) {
		// Pager images appear only after the data loads, so the test waits for the view to exist
		// before returning it.
		assertTrue(AppRunner.idleUntil(() -> main.findViewById(id) != null, 10000));
		return main.findViewById(id);
	}

	private static <T> T detail(SlidingMain main, Class<T> type, String title) {
		// Passes only when the content is of the wanted type, has a view, and some TextView in it
		// shows the title.
		assertTrue(AppRunner.idleUntil(() -> type.isInstance(main.mContent) && main.mContent.getView() != null
				&& texts(main.mContent.getView()).contains(title), 10000));
		return type.cast(main.mContent);
	}

	private static String latestMessage() {
		AppRunner.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reads the message TextView of the latest alert dialog after waiting up to 10000 ms for
		// one to exist.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** The titles the listing's grid rows show, in order. */
	private static List<String> titles(TreatsListingAdapter adapter) {
		// Builds each row with getView and no convertView, then reads its treats_detail text in
		// adapter order.
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.treats_detail)).getText().toString());
		return titles;
	}

	private static String fetch(String url) throws Exception {
		// Reads the page one byte at a time to the end, then decodes it as UTF-8.
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;)
			out.write(b);
		in.close();
		return out.toString("UTF-8");
	}

	private static String link(String page) {
		// Returns the first href in the page and fails if there is none.
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		assertTrue(m.find());
		return m.group(1);
	}

	/** The tappable row around the text. */
	private static View row(View list, String text) {
		// From each TextView whose text matches, climbs the parents to the first view with a click
		// listener. The climb stops when a parent is not a View, which includes null.
		for (View v : views(list))
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
				for (View row = v; row instanceof View; row = (View) row.getParent())
					if (row.hasOnClickListeners())
						return row;
		// Fails with every text found under the list, to show what the tapped row could have been.
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		for (View v : views(view))
			if (v instanceof TextView)
				texts.add(((TextView) v).getText().toString());
		return texts;
	}

	private static List<View> views(View view) {
		// Collects the view itself and then, depth first, every descendant, in child order.
		List<View> found = new ArrayList<View>();
		found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(views(((ViewGroup) view).getChildAt(i)));
		return found;
	}
}
