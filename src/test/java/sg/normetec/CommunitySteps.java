package sg.normetec;

import static org.robolectric.Shadows.shadowOf;

import org.codehaus.jackson.JsonNode;
import org.robolectric.shadows.ShadowLooper;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import sg.normetec.stubserver.Store;

/** Steps the tests of the community screens share (courses, events, facilities, interest groups, outlets). */
public final class CommunitySteps {

	private CommunitySteps() {
	}

	/** How many times the user is among the likers of the ex-feed of the URI. */
	public static int likes(Store.User user, String sourceUri) {
		int n = 0;
		for (JsonNode feed : AppServer.get().store().section("feeds"))
			if (feed.path("target").path("source_uri").asText().equals(sourceUri))
				for (JsonNode liker : feed.path("likes"))
					if (liker.asText().equals(user.user_id))
						n++;
		return n;
	}

	/**
	 * Likes row 1 of the list, then row 0 as soon as row 1's like has its reply, while the feed lookup
	 * that follows it still waits in the main looper's queue; then lets every reply come.
	 */
	public static void likeRow1ThenRow0BeforeItsFeedLookup(ListView list, int likeButton) {
		AppRunner.idleUntil(() -> AppServer.get().quietFor(200), 5000);
		row(list, 1).findViewById(likeButton).performClick();
		long end = System.currentTimeMillis() + 10000;
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (Common.progressDialog.isShowing() && System.currentTimeMillis() < end)
			if (!looper.isIdle())
				looper.runOneTask();
			else
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					break;
				}
		row(list, 0).findViewById(likeButton).performClick();
		if (!AppRunner.idleUntil(() -> !Common.progressDialog.isShowing() && AppServer.get().quietFor(200), 10000))
			throw new AssertionError("likes still open");
	}

	/** Taps the like of the list's row with the server out of reach; the connection error shows. */
	public static void likeWithoutAReply(ListView list, int i, int likeButton) {
		AppRunner.offline(() -> {
			row(list, i).findViewById(likeButton).performClick();
			if (!AppRunner.FAILED.equals(AppRunner.dialogMessage(AppRunner.FAILED)))
				throw new AssertionError("no connection error");
		});
	}

	/**
	 * Likes rows 0 and 1 of the list before either reply comes, then lets every reply come (each row counts one more); then
	 * unlikes row 0, which takes back the user's like of the first URI and leaves the second.
	 */
	public static void likeRows0And1AtOnceThenUnlikeRow0(Store.User user, ListView list, int likeButton, int likeCount, String first,
			String second) {
		AppRunner.idleUntil(() -> AppServer.get().quietFor(200), 5000);
		int count0 = count(list, 0, likeCount), count1 = count(list, 1, likeCount);
		row(list, 0).findViewById(likeButton).performClick();
		row(list, 1).findViewById(likeButton).performClick();
		if (!AppRunner.idleUntil(() -> count(list, 0, likeCount) == count0 + 1 && count(list, 1, likeCount) == count1 + 1
				&& AppServer.get().quietFor(200), 10000))
			throw new AssertionError("counts " + count(list, 0, likeCount) + ", " + count(list, 1, likeCount));
		row(list, 0).findViewById(likeButton).performClick();
		if (!AppRunner.idleUntil(() -> likes(user, first) == 0, 10000) || likes(user, second) != 1)
			throw new AssertionError("likes " + likes(user, first) + ", " + likes(user, second));
	}

	private static int count(ListView list, int i, int likeCount) {
		return Integer.parseInt(((TextView) row(list, i).findViewById(likeCount)).getText().toString());
	}

	/**
	 * Taps the like of the list's row once the server no longer knows the user's token, and waits for its progress dialog to
	 * close; true when the row then shows itself unliked.
	 */
	public static boolean likeRefusedLeavesItUnliked(SlidingMain main, ListView list, int i, int likeButton) {
		AppRunner.idleUntil(() -> AppServer.get().quietFor(200), 5000);
		AppServer.get().store().removeToken(main.getSharedPreferences("normetec_prefs", 0).getString("normetec_auth_token", ""));
		row(list, i).findViewById(likeButton).performClick();
		if (!AppRunner.idleUntil(() -> !Common.progressDialog.isShowing(), 10000))
			throw new AssertionError("like still open");
		return shadowOf(((ImageView) row(list, i).findViewById(likeButton)).getDrawable()).getCreatedFromResId() == R.drawable.btn_like;
	}

	public static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** Taps the side-menu row and gives the list of the screen it opens, once it shows its rows. */
	public static ListView sideMenuList(SlidingMain main, int menuRow, int listId, int count) {
		AppRunner.click(main, menuRow);
		ListView list = (ListView) main.findViewById(listId);
		if (!AppRunner.idleUntil(() -> rows(list) == count, 10000))
			throw new AssertionError("rows: " + rows(list));
		return list;
	}

	public static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps the Community gallery item that opens the screen of pos % 5 == item. */
	public static void gallery(SlidingMain main, int item) {
		AdapterView<?> gallery = (AdapterView<?>) main.findViewById(R.id.gallery_normetec);
		int pos = gallery.getSelectedItemPosition();
		pos += (item - pos % 5 + 5) % 5;
		gallery.performItemClick(null, pos, pos);
		AppRunner.idleUntil(() -> false, 300);
	}

	/** The texts of the shown views, in order; list rows in brackets. */
	public static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText() + "|";
		StringBuilder out = new StringBuilder();
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				out.append("[").append(texts(list.getAdapter().getView(i, null, list))).append("]");
		} else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}
}
