/*
 * Robolectric tests that drive the wallet screens end to end against the stub server's store. Each
 * test logs a user in, opens the wallet from the side menu through wallet(), and waits for list
 * texts with AppRunner.idleUntil. It then taps rows and redeem buttons, answers alert dialogs
 * found by their message, and checks both the screen held in main.mContent and the records in the
 * store. redeemedCoupon and voucher write store records directly, either before the wallet loads
 * or after it has listed a coupon. The view helpers collect TextView texts by walking the view
 * tree depth first.
 */
package sg.normetec.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.AppTest;
import sg.normetec.Common;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.stubserver.Store;

/** The wallet's lists, redeeming an e-coupon and redeeming treat and deal vouchers. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest extends AppTest {

	/** The seed user's coupons, treat voucher and redeemed coupon, each in its tab; a voucher row opens it. */
	@Test
	public void walletListsCouponsAndVouchersInTheirTabs() {
		// storeLogin signs in an account the store already holds, so the titles checked below come
		// from that account's existing records rather than from records this test writes.
		AppRunner.storeLogin(AppServer.get(), "alice@example.com");
		SlidingMain main = wallet();
		View newTab = main.findViewById(R.id.s_wallet_coupons_layout_new_listview);
		// The list fills asynchronously, so the first title is awaited for up to 10000 ms before
		// the others are asserted directly on the now-filled list.
		assertTrue(AppRunner.idleUntil(() -> texts(newTab).contains("Free kaya toast"), 10000));
		assertTrue(texts(newTab).contains("$5 off at Hijau Kopitiam"));
		// Redeemed coupons live in a separate view of the wallet content, so the same title must
		// show there and must be absent from the New list.
		View redeemed = ((SwipeyWalletMainActivity) main.mContent).redeemedCouponsView;
		assertTrue(texts(redeemed).contains("Free swim at Taman Indah"));
		assertFalse(texts(newTab).contains("Free swim at Taman Indah"));
		row(newTab, "Free kaya toast").performClick();
		AppRunner.idleUntil(() -> main.mContent instanceof WalletTreatsDetailsActivity
				&& texts(main.mContent.getView()).contains("Two slices with your kopi."), 10000);
		assertTrue(texts(main.mContent.getView()).contains("Two slices with your kopi."));
	}

	/** A new coupon redeemed from its row shows the redeemed screen, then the Redeemed tab holds it. */
	@Test
	public void redeemedCouponMovesToTheRedeemedTab() {
		// newLogin gives a fresh user; the store data it gets must still list the "$5 off" coupon,
		// since the test waits for it.
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = wallet();
		View newTab = main.findViewById(R.id.s_wallet_coupons_layout_new_listview);
		assertTrue(AppRunner.idleUntil(() -> texts(newTab).contains("$5 off at Hijau Kopitiam"), 10000));
		openCouponAndRedeem(main, newTab);
		// BUTTON_NEUTRAL dismisses the success dialog, which leads on to the redeemed details
		// screen.
		AlertDialog done = latestDialog("The voucher has been redeemed.");
		done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(AppRunner.idleUntil(() -> main.mContent instanceof WalletCouponDetailsRedeemedActivity
				&& texts(main.mContent.getView()).contains("Five dollars off a bill of $20 or more."), 10000));
		String evoucher = ((TextView) main.findViewById(R.id.wallet_coupon_details_redeemed_layout_evoucher_id_text)).getText().toString();
		// The e-voucher id shown must match the record the server wrote for this user during the
		// redeem.
		assertEquals(AppServer.get().store().find("evouchers", "user_id", user.user_id).path("evoucher_id").asText(), evoucher);
		assertFalse(Common.progressDialog.isShowing());
		// Back puts the wallet content in mContent again, so redeemedCouponsView is read afresh
		// instead of reusing the earlier reference.
		main.onBackPressed();
		View redeemed = ((SwipeyWalletMainActivity) main.mContent).redeemedCouponsView;
		assertTrue(AppRunner.idleUntil(() -> texts(redeemed).contains("$5 off at Hijau Kopitiam"), 10000));
	}

	/** A coupon that was redeemed meanwhile is refused. */
	@Test
	public void couponRedeemedTwiceIsRefused() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = wallet();
		View newTab = main.findViewById(R.id.s_wallet_coupons_layout_new_listview);
		assertTrue(AppRunner.idleUntil(() -> texts(newTab).contains("$5 off at Hijau Kopitiam"), 10000));
		// The record is written after the New list has loaded, so the coupon is still offered on
		// screen while the server already counts it as redeemed.
		redeemedCoupon(user);
		openCouponAndRedeem(main, newTab);
		latestDialog("This coupon has already been redeemed.");
		// A refused redeem leaves the plain details screen in place instead of moving to the
		// redeemed one.
		assertTrue(main.mContent instanceof WalletCouponDetailsActivity);
	}

	/** A redeemed coupon's screen closes its progress dialog when its details get no reply. */
	@Test
	public void redeemedCouponWithoutAReplyClosesItsProgressDialog() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		redeemedCoupon(user);
		SlidingMain main = wallet();
		View redeemed = ((SwipeyWalletMainActivity) main.mContent).redeemedCouponsView.findViewById(R.id.s_wallet_coupons_layout_redeemed_listview);
		assertTrue(AppRunner.idleUntil(() -> texts(redeemed).contains("$5 off at Hijau Kopitiam"), 10000));
		// Inside offline the row tap gets no server reply; the check requires the FAILED message
		// to be the one the dialog reports.
		AppRunner.offline(() -> {
			row(redeemed, "$5 off at Hijau Kopitiam").performClick();
			assertEquals(AppRunner.FAILED, AppRunner.dialogMessage(AppRunner.FAILED));
		});
		assertTrue(main.mContent instanceof WalletCouponDetailsRedeemedActivity);
		// The redeemed screen stays shown, but its progress dialog must not be left open after the
		// failed load.
		assertFalse(Common.progressDialog.isShowing());
	}

	/** A treat voucher redeemed from the wallet shows its redeemed screen and is redeemed on the server. */
	@Test
	public void treatVoucherIsRedeemedFromTheWallet() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		// The returned node is the record inside the store, so reading its status later sees the
		// server's change in place.
		ObjectNode voucher = voucher(user, "treat", "801");
		SlidingMain main = wallet();
		View newTab = main.findViewById(R.id.s_wallet_coupons_layout_new_listview);
		assertTrue(AppRunner.idleUntil(() -> texts(newTab).contains("Free kopi"), 10000));
		row(newTab, "Free kopi").performClick();
		assertTrue(AppRunner.idleUntil(() -> main.mContent instanceof WalletTreatsDetailsActivity
				&& texts(main.mContent.getView()).contains("A cup of kopi on the house."), 10000));
		AppRunner.click(main, R.id.wallet_coupon_details_layout_redeem_button);
		// On this dialog BUTTON_NEGATIVE is the button that goes ahead with the redeem.
		latestDialog("Are you sure you want to redeem this item?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Waiting for the status first ensures the server handled the request before the success
		// dialog is looked for.
		AppRunner.idleUntil(() -> "Redeemed".equals(voucher.path("status").asText()), 10000);
		latestDialog("The voucher has been redeemed.").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(AppRunner.idleUntil(() -> main.mContent instanceof WalletTreatsDetailsRedeemedActivity, 10000));
		assertEquals("Redeemed", voucher.path("status").asText());
	}

	/** A deal redeem with a text other than DEAL sends nothing; with DEAL it shows the redeemed screen. */
	@Test
	public void dealRedeemNeedsTheWordDeal() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		ObjectNode voucher = voucher(user, "deal", "852");
		SlidingMain main = wallet();
		View newTab = main.findViewById(R.id.s_wallet_coupons_layout_new_listview);
		assertTrue(AppRunner.idleUntil(() -> texts(newTab).contains("Breakfast set"), 10000));
		row(newTab, "Breakfast set").performClick();
		assertTrue(AppRunner.idleUntil(() -> main.mContent instanceof WalletDealsDetailsActivity
				&& texts(main.mContent.getView()).contains("Kopi, toast and eggs."), 10000));
		AppRunner.click(main, R.id.wallet_coupon_details_layout_redeem_button);
		AlertDialog ask = latestDialog("You are about to redeem the item, only proceed if you are at the cashier/ making payment.\n\nType DEAL to proceed:");
		((EditText) texts(ask.getWindow().getDecorView(), EditText.class).get(0)).setText("DEEL");
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The condition is never true, so this just lets the main looper run for 500 ms.
		AppRunner.idleUntil(() -> false, 500);
		assertEquals("The typed text is not \"DEAL\".", ShadowToast.getTextOfLatestToast());
		assertEquals("New", voucher.path("status").asText());
		AppRunner.click(main, R.id.wallet_coupon_details_layout_redeem_button);
		// A second tap reopens the same prompt; with "DEAL" typed the redeem goes through.
		AlertDialog again = latestDialog("You are about to redeem the item, only proceed if you are at the cashier/ making payment.\n\nType DEAL to proceed:");
		((EditText) texts(again.getWindow().getDecorView(), EditText.class).get(0)).setText("DEAL");
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		latestDialog("The voucher has been redeemed.").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(AppRunner.idleUntil(() -> main.mContent instanceof WalletDealsDetailsRedeemedActivity, 10000));
		assertEquals("Redeemed", voucher.path("status").asText());
	}

	/**
	 * The switch to the wallet is asserted right after the click, with no waiting, so the menu row
	 * must swap the content synchronously.
	 */
	private static SlidingMain wallet() {
		SlidingMain main = AppRunner.startMain();
		AppRunner.click(main, R.id.new_menu_side_layout_wallet_row);
		assertTrue(main.mContent instanceof SwipeyWalletMainActivity);
		return main;
	}

	/**
	 * Opens the "$5 off" coupon, waits for its description, confirms the redeem prompt with
	 * BUTTON_NEGATIVE, then idles 500 ms so the caller's next dialog check runs after the reply.
	 */
	private static void openCouponAndRedeem(SlidingMain main, View newTab) {
		row(newTab, "$5 off at Hijau Kopitiam").performClick();
		assertTrue(AppRunner.idleUntil(() -> main.mContent instanceof WalletCouponDetailsActivity
				&& texts(main.mContent.getView()).contains("Five dollars off a bill of $20 or more."), 10000));
		AppRunner.click(main, R.id.wallet_coupon_details_layout_redeem_button);
		latestDialog("Are you sure you want to redeem this coupon?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRunner.idleUntil(() -> false, 500);
	}

	/** Coupon 701, redeemed before by the test's own user. */
	private static void redeemedCoupon(Store.User user) {
		// The e-voucher id is built from the user id, e.g. user_id 42 gives "EV-42".
		ObjectNode earlier = AppServer.get().store().sectionForWrite("evouchers").addObject();
		earlier.put("evoucher_id", "EV-" + user.user_id);
		earlier.put("ecoupon_id", "701");
		earlier.put("user_id", user.user_id);
		earlier.put("status", "Redeemed");
		earlier.put("redemption_timestamp", Store.now());
	}

	/** A voucher of the test's own user, as a grab or a paid order leaves it. */
	private static ObjectNode voucher(Store.User user, String kind, String itemId) {
		// The code is "W" + user_id + kind, e.g. user 42 and "treat" give "W42treat"; an empty
		// redeemed_on together with status "New" marks the voucher as unused.
		ObjectNode voucher = AppServer.get().store().sectionForWrite("vouchers").addObject();
		voucher.put("voucher_code", "W" + user.user_id + kind);
		voucher.put("kind", kind);
		voucher.put("item_id", itemId);
		voucher.put("user_id", user.user_id);
		voucher.put("acquired_on", Store.now());
		voucher.put("redeemed_on", "");
		voucher.put("status", "New");
		return voucher;
	}

	private static AlertDialog latestDialog(String message) {
		// ShadowAlertDialog keeps only the latest dialog, so this waits until that dialog shows
		// exactly this message. The assert after it turns a timeout into a failure that shows the
		// actual text.
		AppRunner.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowMessage())), 10000);
		assertEquals(message, String.valueOf(shadowMessage()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static CharSequence shadowMessage() {
		// A dialog without a message view yields null, which String.valueOf turns into "null" and
		// so never matches.
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		return message == null ? null : message.getText();
	}

	/** The row (a direct child of the list) that shows the text. */
	private static View row(View list, String text) {
		// Only direct children are candidates, but each child matches on any text nested inside
		// it, so the first row holding the text is returned.
		ViewGroup group = (ViewGroup) list;
		for (int i = 0; i < group.getChildCount(); i++)
			if (texts(group.getChildAt(i)).contains(text))
				return group.getChildAt(i);
		// The failure message lists every text in the list, to show what was present instead.
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		for (View v : texts(view, TextView.class))
			texts.add(((TextView) v).getText().toString());
		return texts;
	}

	/**
	 * Pre-order: the view itself comes first, then each child's subtree in order. Any subclass
	 * matches, e.g. for TextView.class an EditText or a Button inside the tree is returned as
	 * well.
	 */
	private static List<View> texts(View view, Class<?> type) {
		List<View> found = new ArrayList<View>();
		if (type.isInstance(view))
			found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(texts(((ViewGroup) view).getChildAt(i), type));
		return found;
	}
}
