/*
 * Tests that open the own profile from the side menu and its editor and check what each shows and
 * saves against the stub store's user record. Private helpers wait for main to show a fragment
 * type, read a view's text, and search grid rows or view trees for an exact text. They also find a
 * showing alert dialog by its message. editor() chains the profile screen to the edit button,
 * waiting for the new user's name first. One test loads a seeded account, another saves edits and
 * a shout out, and the last shows an invalid NRIC being refused with the record unchanged.
 */
package sg.normetec.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.AppTest;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.stubserver.Store;

/** The own profile from the side menu, and its editor. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

	private static <T extends Fragment> T shown(SlidingMain main, Class<T> type) {
		assertTrue(AppRunner.idleUntil(() -> type.isInstance(main.mContent) && main.mContent.getView() != null, 10000));
		return type.cast(main.mContent);
	}

	private static String text(Fragment fragment, int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	/** Whether a row of the loaded grid shows the text. */
	private static boolean listed(AbsListView list, String text) {
		// A null adapter means the grid has not loaded, so this returns false and the caller keeps
		// polling instead of failing.
		if (list.getAdapter() == null)
			return false;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (shows(list.getAdapter().getView(i, null, list), text))
				return true;
		return false;
	}

	/**
	 * The search goes depth first through the view tree and needs a whole-text match, so a
	 * TextView showing more than the text does not count.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView)
			return text.equals(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	private static AlertDialog dialog(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return (AlertDialog) d;
		return null;
	}

	private static SwipeyMyProfileActivity profile(SlidingMain main) {
		AppRunner.click(main, R.id.new_side_menu_name_container);
		return shown(main, SwipeyMyProfileActivity.class);
	}

	/** A new user, registered without a birthday, in the profile editor. */
	private static MyProfileEdit editor(SlidingMain main) {
		SwipeyMyProfileActivity profile = profile(main);
		// The edit button is pressed only once the profile shows the new user's name, so its data
		// have loaded first.
		assertTrue(AppRunner.idleUntil(() -> text(profile, R.id.s_new_profile_layout_name).equals("Test User"), 10000));
		profile.getView().findViewById(R.id.s_new_profile_layout_edit_button).performClick();
		return shown(main, MyProfileEdit.class);
	}

	@Test
	public void ownProfileShowsNameShoutOutAlbumsFriendsAndActivities() {
		AppRunner.storeLogin(AppServer.get(), "alice@example.com");
		SlidingMain main = AppRunner.startMain();
		SwipeyMyProfileActivity profile = profile(main);
		assertEquals("Profile", main.text_header.getText().toString());
		assertTrue(AppRunner.idleUntil(() -> text(profile, R.id.s_new_profile_layout_name).equals("Alice Tan"), 10000));
		// The shout out is shown wrapped in double quotes.
		assertEquals("\"Hello from the CC!\"", text(profile, R.id.s_new_profile_layout_shoutOut));
		AbsListView albums = (AbsListView) profile.getView().findViewById(R.id.s_albums_gridview);
		AbsListView friends = (AbsListView) profile.getView().findViewById(R.id.s_friends_gridview);
		assertTrue(AppRunner.idleUntil(() -> listed(albums, "CC Events") && listed(friends, "Dina Rahman"), 10000));
		ViewPager pager = (ViewPager) profile.getView().findViewById(R.id.profile_viewpager);
		// The third page's title carries the activity count in brackets.
		assertTrue(AppRunner.idleUntil(() -> "Activities [3]".equals(String.valueOf(pager.getAdapter().getPageTitle(2))), 10000));
	}

	@Test
	public void profileShowsWhatTheEditorSaved() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		// The birthday is cleared before the app starts, so the editor opens on a user without
		// one.
		user.birthday = "";
		SlidingMain main = AppRunner.startMain();
		MyProfileEdit editor = editor(main);
		((EditText) editor.getView().findViewById(R.id.new_edit_profile_name)).setText("Jane Van Dyke");
		((EditText) editor.getView().findViewById(R.id.new_edit_profile_nric)).setText("S7654321Z");
		AppRunner.click(main, R.id.new_edit_profile_gender);
		// The first gender choice is stored as Male, as asserted below.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		AppRunner.click(main, R.id.new_edit_profile_save);
		assertTrue(AppRunner.idleUntil(() -> dialog("Profile Updated!") != null, 10000));
		// The saved full name is split at its first space, so Jane Van Dyke becomes first name
		// Jane and last name Van Dyke.
		assertEquals("Jane", user.first_name);
		assertEquals("Van Dyke", user.last_name);
		assertEquals("S7654321Z", user.nric);
		assertEquals("Male", user.gender);

		dialog("Profile Updated!").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SwipeyMyProfileActivity profile = shown(main, SwipeyMyProfileActivity.class);
		assertTrue(AppRunner.idleUntil(() -> text(profile, R.id.s_new_profile_layout_name).equals("Jane Van Dyke"), 10000));

		EditText shout = (EditText) profile.getView().findViewById(R.id.s_new_profile_layout_shout_edittext);
		shout.setText("Out for a run");
		AppRunner.click(main, R.id.s_new_profile_layout_post_button);
		assertTrue(AppRunner.idleUntil(() -> text(profile, R.id.s_new_profile_layout_shoutOut).equals("\"Out for a run\""), 10000));
		// A successful post empties the shout box and shows the new text in quotes above it.
		assertEquals("", shout.getText().toString());
		assertEquals("Out for a run", user.shout_out);
	}

	@Test
	public void nricOfTheWrongLengthIsRefused() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		MyProfileEdit editor = editor(main);
		((EditText) editor.getView().findViewById(R.id.new_edit_profile_nric)).setText("S123456");
		AppRunner.click(main, R.id.new_edit_profile_save);
		// The dialog is checked without waiting, so the refusal is shown during the save click.
		// The stored NRIC keeps the login's value.
		assertNotNull(dialog("NRIC field cannot be blank and must have the correct format (eg.S1234567F)."));
		assertEquals("S9555555D", user.nric);
	}
}
