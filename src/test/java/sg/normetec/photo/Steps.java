package sg.normetec.photo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.robolectric.shadows.ShadowDialog;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.friends.SwipeyFriendProfileActivity;
import sg.normetec.profile.SwipeyMyProfileActivity;
import sg.normetec.stubserver.Store;

/** Steps the photo tests share: the Photos grid, albums of a test's own, dialogs, flings, the media store. */
class Steps {
	/** A new user's Photos screen (side menu), its album grid loaded. */
	static PhotoActivity photos(SlidingMain main) {
		AppRunner.click(main, R.id.new_menu_side_layout_photo_row);
		PhotoActivity photos = (PhotoActivity) main.mContent;
		GridView grid = (GridView) photos.getView().findViewById(R.id.photo_thumb_grid_view);
		assertTrue(AppRunner.idleUntil(() -> grid.getAdapter() != null, 10000));
		return photos;
	}

	static String label(GridView grid, int position) {
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.grid_item_label)).getText().toString();
	}

	/** The showing alert dialog with this message, else null. */
	static AlertDialog dialog(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return (AlertDialog) d;
		return null;
	}

	static AlertDialog titled(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				return (AlertDialog) d;
		return null;
	}

	static void typeAndOk(AlertDialog dialog, String text) {
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.idleUntil(() -> false, 300);
	}

	/** An album of the user's own, made on the server. */
	static String album(Store.User user, String name) {
		Store store = AppServer.get().store();
		synchronized (store) {
			ObjectNode album = store.section("albums").addObject();
			album.put("album_id", store.nextId("albums", "album_id"));
			album.put("user_id", user.user_id);
			album.put("album_name", name);
			album.put("cover_photo_id", "");
			return album.path("album_id").asText();
		}
	}

	/** Opens the named album from the Photos grid (AlbumViewActivity, own mode). */
	static AlbumViewActivity openAlbum(SlidingMain main, String name) {
		GridView grid = (GridView) photos(main).getView().findViewById(R.id.photo_thumb_grid_view);
		for (int i = 1; i < grid.getAdapter().getCount(); i++)
			if (label(grid, i).equals(name))
				grid.performItemClick(null, i, i);
		AlbumViewActivity album = (AlbumViewActivity) main.mContent;
		assertTrue(AppRunner.idleUntil(() -> album.getView() != null, 10000));
		GridView photos = (GridView) album.getView().findViewById(R.id.photo_grid_view);
		assertTrue(AppRunner.idleUntil(() -> photos.getAdapter() != null, 10000));
		return album;
	}

	/** The device's media store as far as a camera Intent with a file to write needs it: the file is scanned as is. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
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

	/** A photo of the album, with its feed liked by the given users. */
	static String photo(String albumId, String picture, String... likers) {
		Store store = AppServer.get().store();
		synchronized (store) {
			ObjectNode photo = store.section("photos").addObject();
			photo.put("photo_id", store.nextId("photos", "photo_id"));
			photo.put("album_id", albumId);
			photo.put("image_url", picture);
			photo.put("thumb_image_url", picture);
			photo.put("created", Store.now());
			ObjectNode feed = store.section("feeds").addObject();
			feed.put("feed_id", store.nextId("feeds", "feed_id"));
			feed.put("user_id", store.find("albums", "album_id", albumId).path("user_id").asText());
			feed.put("type", "photo_upload");
			feed.put("say", "");
			feed.put("created", Store.now().replace(' ', 'T'));
			feed.put("is_public", false);
			feed.putObject("target").put("photo_id", photo.path("photo_id").asText());
			ArrayNode likes = feed.putArray("likes");
			for (String liker : likers)
				likes.add(liker);
			feed.putArray("comments");
			return photo.path("photo_id").asText();
		}
	}

	/** A fling of the finger across the view, from one x to another. */
	static void fling(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
		AppRunner.idleUntil(() -> false, 100);
	}

	/** Waits until SlidingMain shows a fragment of the type with its view, and gives it. */
	static <T extends Fragment> T shown(SlidingMain main, Class<T> type) {
		assertTrue(AppRunner.idleUntil(() -> type.isInstance(main.mContent) && main.mContent.getView() != null, 10000));
		return type.cast(main.mContent);
	}

	/** The first row (of a grid or list whose adapter has loaded) for which the test holds, clicked. */
	static void clickRow(AbsListView list, java.util.function.Predicate<View> which) {
		assertTrue(AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (which.test(row)) {
				row.performClick();
				AppRunner.idleUntil(() -> false, 300);
				return;
			}
		}
		throw new AssertionError("no such row");
	}

	static boolean texts(View row, String text) {
		if (row instanceof TextView)
			return text.equals(((TextView) row).getText().toString());
		if (row instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++)
				if (texts(((ViewGroup) row).getChildAt(i), text))
					return true;
		return false;
	}

	/** The own profile from the side menu, then the named friend's profile from its Friends tab. */
	static SwipeyFriendProfileActivity friendProfile(SlidingMain main, String name) {
		AppRunner.click(main, R.id.new_side_menu_name_container);
		SwipeyMyProfileActivity profile = shown(main, SwipeyMyProfileActivity.class);
		clickRow((AbsListView) profile.getView().findViewById(R.id.s_friends_gridview), row -> texts(row, name));
		return shown(main, SwipeyFriendProfileActivity.class);
	}

	/** A friend's album from the friend's profile (AlbumViewActivity, mode 1), its first photo in the friend viewer. */
	static PhotoFriendFullViewActivity friendPhoto(SlidingMain main, String friend, String album) {
		SwipeyFriendProfileActivity profile = friendProfile(main, friend);
		clickRow((AbsListView) profile.getView().findViewById(R.id.s_friend_albums_gridview), row -> texts(row, album));
		AlbumViewActivity view = shown(main, AlbumViewActivity.class);
		GridView photos = (GridView) view.getView().findViewById(R.id.photo_grid_view);
		assertTrue(AppRunner.idleUntil(() -> photos.getAdapter() != null, 10000));
		photos.performItemClick(null, 0, 0);
		return (PhotoFriendFullViewActivity) AppRunner.next(main, 5000);
	}
}
