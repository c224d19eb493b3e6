/*
 * Drives the friend screens in Robolectric against the stub server. These cover another user's
 * profile, a friend-of-a-friend's profile with its friend request, and the own friend list with
 * its search. The invite tab builds on phone contacts served by the AddressBook provider. Screens
 * are reached by clicking side-menu rows. Waiting uses shown, which blocks until main.mContent is
 * the expected fragment. Reading uses rows, which builds every adapter row afresh and flattens its
 * texts. The invite cases first fill the static AddressBook.phones and wait for a stored mobile
 * number, and only then open the Invite Friends tab.
 */
package sg.normetec.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.AppTest;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.profile.SwipeyMyProfileActivity;
import sg.normetec.settinglist.ChangeMobile;
import sg.normetec.stubserver.Store;

/** Another user's profile, the own friends and their search, phone contacts to invite. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends AppTest {

	/**
	 * Asserts within 10 s that the sliding content is a T with its view created, then returns it
	 * cast.
	 */
	private static <T extends Fragment> T shown(SlidingMain main, Class<T> type) {
		assertTrue(AppRunner.idleUntil(() -> type.isInstance(main.mContent) && main.mContent.getView() != null, 10000));
		return type.cast(main.mContent);
	}

	private static String text(Fragment fragment, int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	/** The texts of the rows of a loaded list or grid, each row's texts joined by "|". */
	private static List<String> rows(AbsListView list) {
		List<String> rows = new ArrayList<String>();
		// A null adapter gives an empty list. Passing null as convertView builds a new view per
		// row, so the data is read whether or not the row is on screen.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	/**
	 * A TextView gives its text, even an empty one. A ViewGroup gives its children's non-empty
	 * texts joined by "|", so a row with texts "Sam Lee" and "" reads "Sam Lee". Any other view
	 * gives "".
	 */
	private static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String child = texts(((ViewGroup) view).getChildAt(i));
			if (child.length() > 0)
				all.append(all.length() > 0 ? "|" : "").append(child);
		}
		return all.toString();
	}

	/** Taps the row of the list that shows this text. */
	private static void tap(AbsListView list, String text) {
		assertTrue(AppRunner.idleUntil(() -> rows(list).contains(text), 10000));
		// indexOf picks the first row with this text if several match; the view is built fresh
		// rather than taken from the screen.
		list.getAdapter().getView(rows(list).indexOf(text), null, list).performClick();
		// The condition is never true, so this idles the full 300 ms for the click's work to run.
		AppRunner.idleUntil(() -> false, 300);
	}

	/**
	 * Returns the first shown AlertDialog with exactly this message, or null. String.valueOf turns
	 * a missing message into "null", so it cannot match.
	 */
	private static AlertDialog dialog(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return (AlertDialog) d;
		return null;
	}

	private static SwipeyFriendProfileActivity friendProfile(SlidingMain main, String name) {
		// The name block in the side menu opens the own profile, whose friends grid leads to the
		// friend's profile.
		AppRunner.click(main, R.id.new_side_menu_name_container);
		SwipeyMyProfileActivity profile = shown(main, SwipeyMyProfileActivity.class);
		tap((AbsListView) profile.getView().findViewById(R.id.s_friends_gridview), name);
		return shown(main, SwipeyFriendProfileActivity.class);
	}

	/**
	 * Changes the user in place and returns it, so a newLogin result can be named inline.
	 */
	private static Store.User named(Store.User user, String first, String last) {
		user.first_name = first;
		user.last_name = last;
		return user;
	}

	@Test
	public void friendsProfileListsTheFriendsAlbumsAndFriends() {
		AppRunner.storeLogin(AppServer.get(), "alice@example.com");
		SlidingMain main = AppRunner.startMain();
		// Dina Rahman is in the friends grid of this stored account.
		SwipeyFriendProfileActivity dina = friendProfile(main, "Dina Rahman");
		assertEquals("Dina Rahman", text(dina, R.id.s_new_friend_profile_layout_name));
		// The shout-out is shown wrapped in double quotes.
		assertEquals("\"Morning walks are the best.\"", text(dina, R.id.s_new_friend_profile_layout_shoutOut));
		AbsListView albums = (AbsListView) dina.getView().findViewById(R.id.s_friend_albums_gridview);
		AbsListView friends = (AbsListView) dina.getView().findViewById(R.id.s_friend_friends_gridview);
		assertTrue(AppRunner.idleUntil(() -> rows(albums).equals(java.util.Arrays.asList("Walks"))
				&& rows(friends).equals(java.util.Arrays.asList("Alice Tan")), 10000));
	}

	@Test
	public void strangersProfileSendsTheInvite() {
		// The ids passed after the server become the new account's friends, as the friend list
		// case below shows. This builds user to Fay to Sam, which leaves Sam a friend of a friend.
		Store.User stranger = named(AppRunner.newLogin(AppServer.get()), "Sam", "Lee");
		Store.User friend = named(AppRunner.newLogin(AppServer.get(), stranger.user_id), "Fay", "Ong");
		// The last login is the account the app runs as, which the sender_id check below confirms.
		Store.User user = AppRunner.newLogin(AppServer.get(), friend.user_id);
		SlidingMain main = AppRunner.startMain();
		SwipeyFriendProfileActivity fay = friendProfile(main, "Fay Ong");
		tap((AbsListView) fay.getView().findViewById(R.id.s_friend_friends_gridview), "Sam Lee");
		StrangerProfileActivity sam = shown(main, StrangerProfileActivity.class);
		assertEquals("Sam Lee", text(sam, R.id.stranger_profile_name));

		AppRunner.click(main, R.id.stranger_profile_add_friend_button);
		// The button text turns to "Request Sent" once the server replies.
		assertTrue(AppRunner.idleUntil(() -> "Request Sent".equals(text(sam, R.id.stranger_profile_add_friend_button)), 10000));
		assertEquals("Friend request sent.", ShadowToast.getTextOfLatestToast());
		// The request is stored as an alert for Sam, with the sender and the type "friend".
		JsonNode alert = AppServer.get().store().find("alerts", "user_id", stranger.user_id);
		assertEquals(user.user_id, alert.path("sender_id").asText());
		assertEquals("friend", alert.path("request_type").asText());
	}

	private static SwipeyMyFriendsActivity friends(SlidingMain main) {
		AppRunner.click(main, R.id.new_menu_side_layout_friend_row);
		return shown(main, SwipeyMyFriendsActivity.class);
	}

	/** Types the search text and lets the 2 s pause pass. */
	private static void search(SwipeyMyFriendsActivity friends, String text) {
		((EditText) friends.getView().findViewById(R.id.s_new_friend_search)).setText(text);
		// Idles the main looper for 2 s, the pause before the list is filtered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void friendsAreListedAndSearched() {
		Store.User sam = named(AppRunner.newLogin(AppServer.get()), "Sam", "Lee");
		Store.User fay = named(AppRunner.newLogin(AppServer.get()), "Fay", "Ong");
		AppRunner.newLogin(AppServer.get(), sam.user_id, fay.user_id);
		SlidingMain main = AppRunner.startMain();
		SwipeyMyFriendsActivity friends = friends(main);
		assertEquals("Friends", main.text_header.getText().toString());
		AbsListView list = (AbsListView) friends.getView().findViewById(R.id.s_friend_main_layout_friends_listview);
		// The friends come in the order their ids were given at login.
		assertTrue(AppRunner.idleUntil(() -> rows(list).equals(java.util.Arrays.asList("Sam Lee", "Fay Ong")), 10000));
		search(friends, "ONG");
		// "ONG" matches "Fay Ong", so the search ignores case.
		assertEquals(java.util.Arrays.asList("Fay Ong"), rows(list));
	}

	@Test
	public void friendSearchThatMatchesNobodyListsNone() {
		Store.User sam = named(AppRunner.newLogin(AppServer.get()), "Sam", "Lee");
		AppRunner.newLogin(AppServer.get(), sam.user_id);
		SlidingMain main = AppRunner.startMain();
		SwipeyMyFriendsActivity friends = friends(main);
		AbsListView list = (AbsListView) friends.getView().findViewById(R.id.s_friend_main_layout_friends_listview);
		assertTrue(AppRunner.idleUntil(() -> rows(list).size() == 1, 10000));
		search(friends, "zoe");
		assertEquals(0, rows(list).size());
	}

	/** The device's address book: the phone rows the test puts in. */
	public static class AddressBook extends ContentProvider {
		/**
		 * Static, so its rows outlive a test; inviteTab clears it before adding its own.
		 */
		static final List<String[]> phones = new ArrayList<String[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER });
			for (String[] phone : phones)
				cursor.addRow(phone);
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The Invite Friends tab, first selected once the profile (with the mobile number) is stored. */
	private static SwipeyMyFriendsActivity inviteTab(SlidingMain main, String... phones) {
		AddressBook.phones.clear();
		// phones alternates name and number; an odd count throws ArrayIndexOutOfBoundsException on
		// phones[i + 1].
		for (int i = 0; i < phones.length; i += 2)
			AddressBook.phones.add(new String[] { phones[i], phones[i + 1] });
		// Registered under the contacts authority, so the app's contacts queries reach
		// AddressBook.
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		// Waits for the profile's mobile number to be stored in the preferences before the friend
		// screen opens.
		assertTrue(AppRunner.idleUntil(() -> main.getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE)
				.getString("normetec_profile_mobile", "").length() > 0, 10000));
		SwipeyMyFriendsActivity friends = friends(main);
		((ViewPager) friends.getView().findViewById(R.id.friends_viewpager)).setCurrentItem(1);
		return friends;
	}

	@Test
	public void contactsNotYetFriendsAreListedUsersFirst() {
		AppRunner.storeLogin(AppServer.get(), "alice@example.com");
		SlidingMain main = AppRunner.startMain();
		SwipeyMyFriendsActivity friends = inviteTab(main, "Plumber", "8111 2222", "Dina", "+65 9345-6789", "Ben", "98765432");
		AbsListView list = (AbsListView) friends.getView().findViewById(R.id.s_friend_main_layout_invite_friends_listview);
		// Dina is already a friend and is left out. Ben, whose tap opens a user profile, comes
		// before Plumber, whose tap starts an SMS.
		assertTrue(AppRunner.idleUntil(() -> rows(list).equals(java.util.Arrays.asList("Ben", "Plumber")), 10000));

		tap(list, "Plumber");
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The number "8111 2222" is sent without its space.
		assertEquals("81112222", sms.getStringExtra("address"));
		// The SMS body carries the app's store link.
		assertTrue(sms.getStringExtra("sms_body").contains("http://play.google.com/store/apps/details?id=sg.normetec"));
		tap(list, "Ben");
		assertEquals("Ben Lim", text(shown(main, StrangerProfileActivity.class), R.id.stranger_profile_name));
	}

	/** A user without a mobile number is asked to verify one, and so is one whose number is not stored yet. */
	@Test
	public void userWithoutAMobileIsAskedToVerifyOne() {
		AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		inviteTab(main, "Ben", "98765432");
		String message = "To add friends, your mobile number needs to be verified. Proceed?";
		assertTrue(AppRunner.idleUntil(() -> dialog(message) != null, 10000));
		dialog(message).dismiss();

		// Leaves the friend screen so that it is opened afresh below.
		AppRunner.click(main, R.id.new_menu_side_layout_calendar_row);
		// Removes the stored mobile number; reopening the invite tab must ask for verification
		// again.
		main.getSharedPreferences("normetec_prefs", Context.MODE_PRIVATE).edit().remove("normetec_profile_mobile").commit();
		((ViewPager) friends(main).getView().findViewById(R.id.friends_viewpager)).setCurrentItem(1);
		assertTrue(AppRunner.idleUntil(() -> dialog(message) != null, 10000));
	}

	@Test
	public void numberRegisteredToAnotherAccountAsksToUpdateIt() {
		// The account's mobile is set to a number that, per the dialog expected below, the server
		// holds for another account.
		AppRunner.newLogin(AppServer.get()).mobile = "91234567";
		SlidingMain main = AppRunner.startMain();
		inviteTab(main, "Ben", "98765432");
		String message = "Cannot add friend. Your mobile number has been registered with another account. Do you wish to update your mobile number?";
		assertTrue(AppRunner.idleUntil(() -> dialog(message) != null, 10000));
		dialog(message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
		// The positive button opens ChangeMobile.
		assertEquals(ChangeMobile.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
