/*
 * Drives the inbox reached from the side menu: private conversations, replies and new messages,
 * deleting messages, conversations and announcements, friend-request alerts, and reading
 * announcements. Tests seed the stub server's JSON Store directly, start the main screen and open
 * the inbox with openInbox. They then act on the screen and check both what it shows and what the
 * store now holds. Every read or write of the store here is done while holding the store's lock.
 * When a test makes two users, the second, made with the first one's id, is the one the app acts
 * as, which the read_by checks rely on.
 */
package sg.normetec.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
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
import sg.normetec.Common;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.stubserver.Store;

/** The inbox from the side menu, its conversations, alerts and announcements. */
@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest extends AppTest {

	/**
	 * The running stub server's store; callers hold its lock while touching its JSON.
	 */
	private static Store store() {
		return AppServer.get().store();
	}

	/** A conversation of the users made by the test's own setup, its one message from the first. */
	private static ObjectNode thread(String from, String to, String content) {
		// The lock is held over id choice and insert, so the id the thread and message are given
		// is still free when they are added.
		synchronized (store()) {
			ObjectNode thread = store().sectionForWrite("threads").addObject();
			// nextId gives a string; it is stored here as a number.
			thread.put("thread_id", Integer.parseInt(store().nextId("threads", "thread_id")));
			thread.putArray("user_ids").add(from);
			((org.codehaus.jackson.node.ArrayNode) thread.path("user_ids")).add(to);
			// Only the sender has read the thread, so it counts as unread for the recipient.
			thread.putArray("read_by").add(from);
			ObjectNode message = thread.putArray("messages").addObject();
			// The message id is one above the largest in any thread, for example 8 when the
			// largest is 7, or 1 when there are no messages. The new message is already in the
			// list but has no id yet, so asInt reads it as 0 and it does not change the maximum.
			int last = 0;
			for (JsonNode t : store().section("threads"))
				for (JsonNode m : t.path("messages"))
					last = Math.max(last, m.path("message_id").asInt());
			message.put("message_id", last + 1);
			message.put("user_id", from);
			message.put("content", content);
			message.put("created", Store.now());
			return thread;
		}
	}

	/**
	 * Compares each element's text, so an id held as a number still matches its string; a missing
	 * node has no elements and gives false.
	 */
	private static boolean hasText(JsonNode ids, String id) {
		for (JsonNode node : ids)
			if (node.asText().equals(id))
				return true;
		return false;
	}

	/** From the start, the side-menu row Inbox, until its three lists have loaded. */
	private static SwipeyInboxMainActivity openInbox(SlidingMain main) {
		// The inbox is opened only after the login has stored its level and user id in the shared
		// preferences.
		android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE);
		assertTrue(AppRunner.idleUntil(() -> prefs.getString("normetec_my_level", "").length() > 0
				&& prefs.getString("normetec_profile_user_id", "").length() > 0, 10000));
		AppRunner.click(main, R.id.new_menu_side_layout_inbox_row);
		// The click shows the inbox at once, so mContent can be cast without waiting.
		SwipeyInboxMainActivity inbox = (SwipeyInboxMainActivity) main.mContent;
		ListView updates = (ListView) inbox.updatesView.findViewById(R.id.s_new_inbox_update_layout_announcements);
		// The announcements adapter being set is taken as the point where the lists have loaded.
		assertTrue(AppRunner.idleUntil(() -> updates.getAdapter() != null, 10000));
		return inbox;
	}

	/** The inbox's first conversation, opened, once its one message is listed. */
	private static ListView openConversation(SlidingMain main) {
		SwipeyInboxMainActivity inbox = openInbox(main);
		row((ListView) inbox.pmView.findViewById(R.id.s_new_inbox_pm_layout_message_threads), 0).performClick();
		// The condition is never true, so this just runs the looper for 300 ms while the
		// conversation opens.
		AppRunner.idleUntil(() -> false, 300);
		assertTrue(main.mContent instanceof InboxShowPMContentActivity);
		ListView messages = (ListView) main.findViewById(R.id.new_inbox_pm_content_layout_messages_list);
		// The wait is for exactly one message, the one the seeded thread holds.
		assertTrue(AppRunner.idleUntil(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 1, 10000));
		return messages;
	}

	/** The list's row as laid out on screen. */
	private static View row(ListView list, int position) {
		// The list is measured and laid out at 480×800 so it creates row views; getChildAt counts
		// only rows on screen, so position must be within the first screen.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position);
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** The long-press menu's only entry, then Yes on the warning it opens; gives the warning. */
	private static String chooseFirstThenYes() {
		// Choosing the menu's first entry opens the confirmation, which is then the latest dialog;
		// its message is read before Yes closes it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		String text = message(confirm);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return text;
	}

	@Test
	public void inboxListsTheUsersThreadsAlertsAndUpdatesWithCounts() {
		Store.User friend = AppRunner.newLogin(AppServer.get());
		Store.User me = AppRunner.newLogin(AppServer.get(), friend.user_id);
		thread(friend.user_id, me.user_id, "Are you coming to the CC tonight?");
		// Unread announcements are counted from the store before the app starts, to build the
		// expected Updates title.
		int unreadUpdates = 0;
		synchronized (store()) {
			for (JsonNode a : store().section("announcements"))
				if (!hasText(a.path("read_by"), me.user_id))
					unreadUpdates++;
		}
		SlidingMain main = AppRunner.startMain();
		SwipeyInboxMainActivity inbox = openInbox(main);

		ListView threads = (ListView) inbox.pmView.findViewById(R.id.s_new_inbox_pm_layout_message_threads);
		assertEquals(1, threads.getAdapter().getCount());
		View first = row(threads, 0);
		assertEquals("Test User", ((TextView) first.findViewById(R.id.new_inbox_message_thread_sender_name)).getText().toString());
		assertEquals("Are you coming to the CC tonight?", ((TextView) first.findViewById(R.id.new_inbox_message_thread_message)).getText().toString());
		assertEquals("PM [1]", inbox.pager.getAdapter().getPageTitle(0));
		assertEquals("Notifications", inbox.pager.getAdapter().getPageTitle(1));
		assertEquals("Updates [" + unreadUpdates + "]", inbox.pager.getAdapter().getPageTitle(2));
		// The side-menu badge adds the one unread thread to the unread announcements, for example
		// 4 with three unread announcements.
		assertEquals(String.valueOf(1 + unreadUpdates), SlidingMain.menuFragment.inbox_count.getText().toString());
		// The user has no alerts, so the Notifications page shows its empty-state text.
		assertEquals(View.VISIBLE, inbox.notifView.findViewById(R.id.s_notif_detail_no_class_text).getVisibility());
	}

	@Test
	public void replyIsListedInTheThreadAndUnreadForTheOtherUser() {
		Store.User friend = AppRunner.newLogin(AppServer.get());
		Store.User me = AppRunner.newLogin(AppServer.get(), friend.user_id);
		ObjectNode thread = thread(friend.user_id, me.user_id, "Lunch on Sunday?");
		SlidingMain main = AppRunner.startMain();
		ListView messages = openConversation(main);
		synchronized (store()) {
			// Opening the conversation has marked it read for the app's user on the server.
			assertTrue(hasText(thread.path("read_by"), me.user_id));
		}

		((EditText) main.findViewById(R.id.new_inbox_pm_content_layout_sending_content)).setText("Sure, see you there.");
		AppRunner.click(main, R.id.new_pm_send_message);
		assertTrue(AppRunner.idleUntil(() -> messages.getAdapter().getCount() == 2, 10000));
		View reply = row(messages, 1);
		assertEquals("Sure, see you there.", ((TextView) reply.findViewById(R.id.new_inbox_pm_message_of_other_message)).getText().toString());
		String time = ((TextView) reply.findViewById(R.id.new_inbox_pm_message_of_other_date)).getText().toString();
		// The time must read as a three-letter month, a two-digit day and a four-digit year, then
		// "at" and a 12-hour time with AM or PM.
		assertTrue(time, time.matches("[A-Z][a-z]{2} \\d{2}, \\d{4} at \\d{2}:\\d{2} [AP]M"));
		synchronized (store()) {
			assertEquals(2, thread.path("messages").size());
			assertEquals(me.user_id, thread.path("messages").get(1).path("user_id").asText());
			// The reply was stored as the second message, by the app's user, and the other user
			// was taken off read_by, so they see it as unread.
			assertFalse(hasText(thread.path("read_by"), friend.user_id));
		}
	}

	@Test
	public void emptyReplyAsksForAMessage() {
		Store.User friend = AppRunner.newLogin(AppServer.get());
		Store.User me = AppRunner.newLogin(AppServer.get(), friend.user_id);
		ObjectNode thread = thread(friend.user_id, me.user_id, "Hello?");
		SlidingMain main = AppRunner.startMain();
		ListView messages = openConversation(main);

		// Send with an empty field shows a toast and leaves the thread at its one message.
		AppRunner.click(main, R.id.new_pm_send_message);
		assertEquals("Write your message first.", ShadowToast.getTextOfLatestToast());
		synchronized (store()) {
			assertEquals(1, thread.path("messages").size());
		}
	}

	/** A reply that gets no reply from the server closes its progress dialog and leaves Send on. */
	@Test
	public void replyWithoutAnAnswerLeavesSendOn() {
		Store.User friend = AppRunner.newLogin(AppServer.get());
		Store.User me = AppRunner.newLogin(AppServer.get(), friend.user_id);
		thread(friend.user_id, me.user_id, "Are you coming?");
		SlidingMain main = AppRunner.startMain();
		openConversation(main);
		((EditText) main.findViewById(R.id.new_inbox_pm_content_layout_sending_content)).setText("Yes");
		// Inside offline the send gets no reply, and the dialog shown must carry AppRunner.FAILED;
		// the checks after the block show the screen has recovered.
		AppRunner.offline(() -> {
			AppRunner.click(main, R.id.new_pm_send_message);
			assertEquals(AppRunner.FAILED, AppRunner.dialogMessage(AppRunner.FAILED));
		});
		assertFalse(Common.progressDialog.isShowing());
		assertTrue(main.findViewById(R.id.new_pm_send_message).isEnabled());
	}

	@Test
	public void deletedMessageLeavesTheThread() {
		Store.User friend = AppRunner.newLogin(AppServer.get());
		Store.User me = AppRunner.newLogin(AppServer.get(), friend.user_id);
		ObjectNode thread = thread(friend.user_id, me.user_id, "Wrong number, sorry");
		SlidingMain main = AppRunner.startMain();
		ListView messages = openConversation(main);

		// The long-click listener is called directly with the laid-out row at position 0.
		messages.getOnItemLongClickListener().onItemLongClick(messages, row(messages, 0), 0, 0);
		assertEquals("Are you sure you want to delete selected message?", chooseFirstThenYes());
		assertTrue(AppRunner.idleUntil(() -> messages.getAdapter().getCount() == 0, 10000));
		synchronized (store()) {
			// The message is marked deleted for this user, not removed, so it is still at index 0
			// in the store.
			assertTrue(hasText(thread.path("messages").get(0).path("deleted_by"), me.user_id));
		}
	}

	@Test
	public void deletedConversationLeavesTheSameInboxList() {
		Store.User friend = AppRunner.newLogin(AppServer.get());
		Store.User me = AppRunner.newLogin(AppServer.get(), friend.user_id);
		ObjectNode thread = thread(friend.user_id, me.user_id, "Old news");
		SlidingMain main = AppRunner.startMain();
		SwipeyInboxMainActivity inbox = openInbox(main);
		ListView threads = (ListView) inbox.pmView.findViewById(R.id.s_new_inbox_pm_layout_message_threads);
		assertEquals(1, threads.getAdapter().getCount());

		row(threads, 0).performLongClick();
		assertEquals("Are you sure you want to delete the conversation?", chooseFirstThenYes());
		assertTrue(AppRunner.idleUntil(() -> threads.getAdapter().getCount() == 0, 10000));
		assertEquals("The conversation was deleted successfully.", message(ShadowAlertDialog.getLatestAlertDialog()));
		// After deleting, the same inbox instance is still shown, rather than a new screen.
		assertSame(inbox, main.mContent);
		synchronized (store()) {
			// The conversation is hidden for this user rather than removed from the store.
			assertTrue(hasText(thread.path("hidden_for"), me.user_id));
		}
	}

	@Test
	public void newMessageStartsAThreadTheRecipientSeesUnread() {
		Store.User friend = AppRunner.newLogin(AppServer.get());
		// Names are set on the store's user before the app starts, so the recipient list can match
		// the text typed into To.
		friend.first_name = "Farah";
		friend.last_name = "Lee";
		Store.User me = AppRunner.newLogin(AppServer.get(), friend.user_id);
		SlidingMain main = AppRunner.startMain();
		openInbox(main);

		AppRunner.click(main, R.id.s_new_inbox_new_msg_btn);
		assertTrue(main.mContent instanceof InboxNewPMActivity);
		View send = main.findViewById(R.id.inbox_pm_new_message_layout_send_button);
		TextView to = (TextView) main.findViewById(R.id.inbox_pm_new_message_to_autext);
		// To is usable once it is enabled and its suggestion adapter is set, meaning the
		// recipients have loaded.
		assertTrue(AppRunner.idleUntil(() -> to.isEnabled() && ((android.widget.AutoCompleteTextView) to).getAdapter() != null, 10000));
		to.setText("Farah Lee");
		((EditText) main.findViewById(R.id.inbox_pm_new_message_content_edittext)).setText("Welcome to the estate!");
		AppRunner.click(main, send.getId());
		assertTrue(AppRunner.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Message was sent successfully.".equals(message(ShadowAlertDialog.getLatestAlertDialog())), 10000));
		synchronized (store()) {
			JsonNode made = null;
			// The new thread is found as one holding both user ids.
			for (JsonNode t : store().section("threads"))
				if (hasText(t.path("user_ids"), me.user_id) && hasText(t.path("user_ids"), friend.user_id))
					made = t;
			assertNotNull(made);
			assertEquals("Welcome to the estate!", made.path("messages").get(0).path("content").asText());
			// The recipient has not read the new thread.
			assertFalse(hasText(made.path("read_by"), friend.user_id));
		}
	}

	/** A new message that gets no reply from the server closes its progress dialog and leaves Send on. */
	@Test
	public void newMessageWithoutAnAnswerLeavesSendOn() {
		Store.User friend = AppRunner.newLogin(AppServer.get());
		friend.first_name = "Omar";
		friend.last_name = "Tan";
		AppRunner.newLogin(AppServer.get(), friend.user_id);
		SlidingMain main = AppRunner.startMain();
		openInbox(main);
		AppRunner.click(main, R.id.s_new_inbox_new_msg_btn);
		View send = main.findViewById(R.id.inbox_pm_new_message_layout_send_button);
		TextView to = (TextView) main.findViewById(R.id.inbox_pm_new_message_to_autext);
		assertTrue(AppRunner.idleUntil(() -> to.isEnabled() && ((android.widget.AutoCompleteTextView) to).getAdapter() != null, 10000));
		to.setText("Omar Tan");
		((EditText) main.findViewById(R.id.inbox_pm_new_message_content_edittext)).setText("Hello");
		AppRunner.offline(() -> {
			AppRunner.click(main, send.getId());
			assertEquals(AppRunner.FAILED, AppRunner.dialogMessage(AppRunner.FAILED));
		});
		assertFalse(Common.progressDialog.isShowing());
		assertTrue(send.isEnabled());
	}

	@Test
	public void newMessageWithNoRecipientIsRefused() {
		Store.User friend = AppRunner.newLogin(AppServer.get());
		AppRunner.newLogin(AppServer.get(), friend.user_id);
		SlidingMain main = AppRunner.startMain();
		openInbox(main);
		AppRunner.click(main, R.id.s_new_inbox_new_msg_btn);
		TextView to = (TextView) main.findViewById(R.id.inbox_pm_new_message_to_autext);
		// Only the adapter is waited for, and To is left empty, so Send is refused before any
		// request.
		assertTrue(AppRunner.idleUntil(() -> ((android.widget.AutoCompleteTextView) to).getAdapter() != null, 10000));
		((EditText) main.findViewById(R.id.inbox_pm_new_message_content_edittext)).setText("Anyone there?");

		AppRunner.click(main, R.id.inbox_pm_new_message_layout_send_button);
		assertEquals("Recipient is empty.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void acceptedFriendRequestMakesTheTwoFriends() {
		Store.User sender = AppRunner.newLogin(AppServer.get());
		Store.User me = AppRunner.newLogin(AppServer.get());
		synchronized (store()) {
			ObjectNode alert = store().sectionForWrite("alerts").addObject();
			// nextId's string is stored as it is here, unlike thread_id, which is stored as a
			// number.
			alert.put("alert_id", store().nextId("alerts", "alert_id"));
			alert.put("user_id", me.user_id);
			alert.put("sender_id", sender.user_id);
			alert.put("request_type", "friend");
			alert.put("content", "Test User wants to add you as a friend.");
			alert.put("created", Store.now());
			alert.putObject("request");
		}
		SlidingMain main = AppRunner.startMain();
		SwipeyInboxMainActivity inbox = openInbox(main);
		assertEquals("Notifications [1]", inbox.pager.getAdapter().getPageTitle(1));
		ListView alerts = (ListView) inbox.notifView.findViewById(R.id.s_new_inbox_alert_layout_listview);
		View alertRow = row(alerts, 0);
		// The row shows a fixed phrase of its own, not the seeded alert content.
		assertEquals("has requested to add you as a friend.", ((TextView) alertRow.findViewById(R.id.new_alert_row_layout_content_text)).getText().toString());

		alertRow.findViewById(R.id.alert_row_layout_accept_text).performClick();
		assertTrue(AppRunner.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "You have accepted the request.".equals(message(ShadowAlertDialog.getLatestAlertDialog())), 10000));
		// Accepting adds each user to the other's friends.
		assertTrue(me.friends.contains(sender.user_id));
		assertTrue(sender.friends.contains(me.user_id));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Closing the success dialog brings the Notifications title back without a count.
		assertTrue(AppRunner.idleUntil(() -> "Notifications".equals(inbox.pager.getAdapter().getPageTitle(1)), 10000));
	}

	@Test
	public void readAnnouncementShowsItAndIsNoLongerCounted() {
		Store.User me = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		SwipeyInboxMainActivity inbox = openInbox(main);
		ListView updates = (ListView) inbox.updatesView.findViewById(R.id.s_new_inbox_update_layout_announcements);
		int count = updates.getAdapter().getCount();
		// The title's count equals the number of listed announcements, so each one starts unread.
		assertEquals("Updates [" + count + "]", inbox.pager.getAdapter().getPageTitle(2));
		sg.normetec.data.InboxAnnouncement first = (sg.normetec.data.InboxAnnouncement) updates.getAdapter().getItem(0);

		row(updates, 0).performClick();
		AppRunner.idleUntil(() -> false, 300);
		assertTrue(main.mContent instanceof InboxShowUpdateContentActivity);
		assertEquals(first.sender, ((TextView) main.findViewById(R.id.inbox_update_itemt_layout_sender)).getText().toString());
		assertEquals(first.content, ((TextView) main.findViewById(R.id.inbox_update_itemt_layout_content)).getText().toString());
		// Marking as read is done in the background, so the store is polled until read_by holds
		// the user.
		assertTrue(AppRunner.idleUntil(() -> {
			synchronized (store()) {
				return hasText(store().find("announcements", "announcement_id", first.announcement_id).path("read_by"), me.user_id);
			}
		}, 10000));

		main.onBackPressed();
		// After going back, the title shows one fewer unread, without brackets at zero: a count of
		// 1 gives "Updates", and a count of 3 gives "Updates [2]".
		assertTrue(AppRunner.idleUntil(() -> ("Updates" + (count > 1 ? " [" + (count - 1) + "]" : "")).equals(inbox.pager.getAdapter().getPageTitle(2)), 10000));
	}

	@Test
	public void deletedAnnouncementLeavesTheListWithoutOpeningIt() {
		Store.User me = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		SwipeyInboxMainActivity inbox = openInbox(main);
		ListView updates = (ListView) inbox.updatesView.findViewById(R.id.s_new_inbox_update_layout_announcements);
		int count = updates.getAdapter().getCount();
		sg.normetec.data.InboxAnnouncement first = (sg.normetec.data.InboxAnnouncement) updates.getAdapter().getItem(0);

		View firstRow = row(updates, 0);
		// The long click must be handled, which is what opens the delete menu.
		assertTrue(firstRow.performLongClick());
		assertEquals("Are you sure you want to delete this announcement?", chooseFirstThenYes());
		// Deleting does not open the announcement; the inbox stays shown.
		assertSame(inbox, main.mContent);
		assertTrue(AppRunner.idleUntil(() -> updates.getAdapter().getCount() == count - 1, 10000));
		synchronized (store()) {
			// The announcement stays in the store, marked deleted for this user.
			assertTrue(hasText(store().find("announcements", "announcement_id", first.announcement_id).path("deleted_by"), me.user_id));
		}
	}
}
