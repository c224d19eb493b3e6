/*
 * Drives the scan flow end to end under Robolectric against the stub server. scan logs in a user,
 * fixes the GPS location, taps the side menu's Scan row, types a code into the scanner activity
 * and hands the scanner's result back to SlidingMain. The one-element Store.User array lets scan
 * create the user only when the slot is empty and return it to the test. Tests then read the
 * server's scans and evouchers sections through lastScanOf and evoucherOf. dialogTitled waits for
 * the dialog the scan raises, and a tap on its positive button shows which content screen
 * SlidingMain opens next.
 */
package sg.normetec.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.AppTest;
import sg.normetec.Common;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.event.SwipeyEventDetailActivity;
import sg.normetec.stubserver.Store;
import sg.normetec.wallet.WalletCouponDetailsActivity;

/** The side menu's Scan row, the scanner stand-in's typed code and the device's location. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest extends AppTest {

	/** A new user (unless given) at a known place, the Scan row tapped and the code typed into the scanner. */
	private static SlidingMain scan(Store.User[] user, String code) {
		// Runnable::run delivers the scanner's result at once, with nothing around it.
		return scan(user, code, Runnable::run);
	}

	/** As above, the scanner's result delivered through the given steps. */
	private static SlidingMain scan(Store.User[] user, String code, java.util.function.Consumer<Runnable> around) {
		// A new login is made only for an empty slot. This lets couponAlreadyHeldIsRefused log in
		// its own user first and seed an evoucher for that user.
		if (user[0] == null)
			user[0] = AppRunner.newLogin(AppServer.get());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled before the fix is simulated. The coupon test later finds this
		// latitude, 1.3521, in the stored scan's lat field.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(1.3521);
		here.setLongitude(103.8198);
		shadowOf(lm).simulateLocation(here);
		SlidingMain main = AppRunner.startMain();
		AppRunner.click(main, R.id.new_menu_side_layout_scan_row);
		// The Scan row makes ScanMainActivity the content, and that screen starts the scanner for
		// a result.
		assertTrue(main.mContent instanceof ScanMainActivity);
		// The scanner request is taken from SlidingMain's shadow and started as a real activity,
		// so its form can be filled in.
		ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
		Activity capture = AppRunner.start(scanner.intent);
		// The form is found by position: the first child of the content view, with the EditText at
		// child 1 and the submit control at child 2. If the scanner's layout changes, these casts
		// break.
		ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(1)).setText(code);
		// The click sets the capture activity's result code and intent, which the next line reads.
		form.getChildAt(2).performClick();
		// The result reaches SlidingMain only inside around. This lets
		// scanWithoutAReplyClosesItsProgressDialog deliver it while offline.
		around.accept(() -> shadowOf(main).receiveResult(scanner.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent()));
		return main;
	}

	/**
	 * Polls for up to 10000 ms until the latest alert dialog is showing with this title. It then
	 * asserts the title again, so a timeout fails here and reports the title it actually found.
	 */
	private static AlertDialog dialogTitled(String title) {
		AppRunner.idleUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
		}, 10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
		return dialog;
	}

	/**
	 * Walks the whole scans section and keeps overwriting found, so the last scan by this user
	 * wins. It returns null when the user has no scan, which codeOfAnotherHostIsRefused checks.
	 */
	private static JsonNode lastScanOf(Store.User user) {
		JsonNode found = null;
		for (JsonNode scan : AppServer.get().store().section("scans"))
			if (scan.path("user_id").asText().equals(user.user_id))
				found = scan;
		return found;
	}

	@Test
	public void scannedCouponIsAddedAndOpensInTheWallet() {
		Store.User[] user = new Store.User[1];
		SlidingMain main = scan(user, "http://cms3.scanhost.example/scan?ecoupon_id=701");
		AlertDialog dialog = dialogTitled("Success!");
		assertEquals("The coupon $5 off at Hijau Kopitiam has been added to your wallet.", shadowOf(dialog).getMessage().toString());
		JsonNode scan = lastScanOf(user[0]);
		assertEquals("701", scan.path("ecoupon_id").asText());
		// The stored latitude equals the location set in scan, so the fix reached the scan
		// request.
		assertEquals("1.3521", scan.path("lat").asText());
		assertEquals("Issued", evoucherOf(user[0], "701").path("status").asText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The wait passes only once the wallet detail is the content and its title view shows the
		// coupon's name. Until then, text returns null.
		assertTrue(AppRunner.idleUntil(() -> main.mContent instanceof WalletCouponDetailsActivity
				&& "$5 off at Hijau Kopitiam".equals(text(main, R.id.wallet_coupon_details_layout_title_text)), 10000));
	}

	@Test
	public void scanWithoutAReplyClosesItsProgressDialog() {
		// around runs the delivery inside AppRunner.offline, so the scan request gets no reply.
		// The failure dialog is checked while still offline.
		scan(new Store.User[1], "http://cms3.scanhost.example/scan?ecoupon_id=701", receive -> AppRunner.offline(() -> {
			receive.run();
			assertEquals(AppRunner.FAILED, AppRunner.dialogMessage(AppRunner.FAILED));
		}));
		// After the failure, the shared Common.progressDialog must no longer be showing.
		assertFalse(Common.progressDialog.isShowing());
	}

	@Test
	public void couponAlreadyHeldIsRefused() {
		Store.User[] user = new Store.User[1];
		user[0] = AppRunner.newLogin(AppServer.get());
		// Seeds an Issued evoucher for coupon 702 for this user before scanning, so the scan finds
		// the coupon already held.
		ObjectNode held = AppServer.get().store().sectionForWrite("evouchers").addObject();
		held.put("evoucher_id", "EV-" + user[0].user_id);
		held.put("ecoupon_id", "702");
		held.put("user_id", user[0].user_id);
		held.put("status", "Issued");
		scan(user, "http://cms3.scanhost.example/scan?ecoupon_id=702");
		assertEquals("This coupon is already in your wallet.", shadowOf(dialogTitled("Error")).getMessage().toString());
	}

	/**
	 * Returns the first evoucher matching both the user and the coupon id, or null if none
	 * matches.
	 */
	private static JsonNode evoucherOf(Store.User user, String ecouponId) {
		for (JsonNode evoucher : AppServer.get().store().section("evouchers"))
			if (evoucher.path("user_id").asText().equals(user.user_id) && evoucher.path("ecoupon_id").asText().equals(ecouponId))
				return evoucher;
		return null;
	}

	private static String text(SlidingMain main, int id) {
		TextView view = (TextView) main.findViewById(id);
		// Returns null when the id is absent from the current layout. The wallet wait then keeps
		// polling instead of throwing.
		return view == null ? null : view.getText().toString();
	}

	@Test
	public void scannedEventChecksInAndOpensTheEvent() {
		Store.User[] user = new Store.User[1];
		SlidingMain main = scan(user, "http://crm3.scanhost.example/scan?event_id=301");
		AlertDialog dialog = dialogTitled("Success!");
		// trim drops any whitespace around the check-in message before comparing.
		assertEquals("You have checked in to Lantern Night Walk.", shadowOf(dialog).getMessage().toString().trim());
		assertEquals("301", lastScanOf(user[0]).path("event_id").asText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The condition never holds, so this only runs the looper for 300 ms and lets the screen
		// switch finish.
		AppRunner.idleUntil(() -> false, 300);
		assertTrue(main.mContent instanceof SwipeyEventDetailActivity);
	}

	@Test
	public void codeWithEventAndCouponRegistersBothAndOpensThatEvent() throws Exception {
		Store.User[] user = new Store.User[1];
		// One code carries both ids. The single scan record stores both, and the event is the
		// screen that opens.
		SlidingMain main = scan(user, "http://crm3.scanhost.example/scan?event_id=301&ecoupon_id=702");
		AlertDialog dialog = dialogTitled("Success!");
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Free swim at Taman Indah"));
		JsonNode scan = lastScanOf(user[0]);
		assertEquals("301", scan.path("event_id").asText());
		assertEquals("702", scan.path("ecoupon_id").asText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.idleUntil(() -> false, 300);
		assertTrue(main.mContent instanceof SwipeyEventDetailActivity);
		// _event_id is read by reflection to confirm that the opened detail is event 301, not some
		// other event.
		java.lang.reflect.Field id = SwipeyEventDetailActivity.class.getDeclaredField("_event_id");
		id.setAccessible(true);
		assertEquals("301", id.get(main.mContent));
	}

	@Test
	public void scannedARPhotoOpensTheCameraPreviewWithItsImage() {
		Store.User[] user = new Store.User[1];
		SlidingMain main = scan(user, "http://cms3.scanhost.example/scan?arphoto_id=901");
		// A one-element array lets the lambda hand the matching intent back to the test.
		Intent[] started = new Intent[1];
		// The scanner's own start is the first of the started activities.
		assertTrue(AppRunner.idleUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
				&& started[0].getComponent().getClassName().equals(CameraPreviewActivity.class.getName()), 10000));
		assertEquals("files/badges/explorer.png", started[0].getStringExtra("scan_image"));
	}

	@Test
	public void codeOfAnotherHostIsRefused() {
		Store.User[] user = new Store.User[1];
		scan(user, "http://www.other.example/scan?ecoupon_id=701");
		// A host that is not accepted raises an "Op!" dialog offering a retry, and the asserts
		// check that no scan is stored.
		AlertDialog dialog = dialogTitled("Op!");
		assertEquals("Invalid link:\nhttp://www.other.example/scan?ecoupon_id=701\n\nDo you want to retry?",
				shadowOf(dialog).getMessage().toString());
		assertEquals(null, lastScanOf(user[0]));
	}
}
