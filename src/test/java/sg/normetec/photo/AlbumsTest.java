package sg.normetec.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.stubserver.Store;

/** J17, J19, J20: own albums: list and create, rename and delete, add a camera shot. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

	/** A new user's Photos screen (side menu), its album grid loaded. */
	private static PhotoActivity photos(SlidingMain main) {
		AppRunner.click(main, R.id.new_menu_side_layout_photo_row);
		PhotoActivity photos = (PhotoActivity) main.mContent;
		GridView grid = (GridView) photos.getView().findViewById(R.id.photo_thumb_grid_view);
		assertTrue(AppRunner.idleUntil(() -> grid.getAdapter() != null, 10000));
		return photos;
	}

	private static String label(GridView grid, int position) {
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

	private static void typeAndOk(AlertDialog dialog, String text) {
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.idleUntil(() -> false, 300);
	}

	@Test
	public void createdAlbumIsInTheReloadedGrid() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		GridView grid = (GridView) photos(main).getView().findViewById(R.id.photo_thumb_grid_view);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Add Album", label(grid, 0));
		assertEquals("Photos", main.text_header.getText().toString());

		grid.performItemClick(null, 0, 0);
		typeAndOk(titled("Create new album"), "Beach day");
		assertTrue(AppRunner.idleUntil(() -> grid.getAdapter().getCount() == 2, 10000));
		assertEquals("Beach day", label(grid, 1));
		assertEquals(user.user_id, AppServer.get().store().find("albums", "album_name", "Beach day").path("user_id").asText());
	}

	@Test
	public void albumWithNoNameIsRefused() {
		AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		GridView grid = (GridView) photos(main).getView().findViewById(R.id.photo_thumb_grid_view);
		grid.performItemClick(null, 0, 0);
		typeAndOk(titled("Create new album"), "");
		assertNotNull(dialog("No name entered."));
		assertEquals(1, grid.getAdapter().getCount());
	}

	/** An album of the user's own, made on the server, with one photo if a picture is given. */
	static String album(Store.User user, String name, String picture) {
		Store store = AppServer.get().store();
		synchronized (store) {
			ObjectNode album = store.section("albums").addObject();
			album.put("album_id", store.nextId("albums", "album_id"));
			album.put("user_id", user.user_id);
			album.put("album_name", name);
			album.put("cover_photo_id", "");
			if (picture != null) {
				ObjectNode photo = store.section("photos").addObject();
				photo.put("photo_id", store.nextId("photos", "photo_id"));
				photo.put("album_id", album.path("album_id").asText());
				photo.put("image_url", picture);
				photo.put("thumb_image_url", picture);
				photo.put("created", Store.now());
			}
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

	@Test
	public void renamedAlbumShowsItsNewNameAndADeletedOneIsGone() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		String albumId = album(user, "Old name", null);
		album(user, "Spare", null);
		SlidingMain main = AppRunner.startMain();
		openAlbum(main, "Old name");

		AppRunner.click(main, R.id.photo_view_layout_btn_ChangeAlbumName);
		AlertDialog rename = titled("Change Album Name");
		assertEquals("Old name", ((EditText) shadowOf(rename).getView()).getText().toString());
		typeAndOk(rename, "New name");
		assertTrue(AppRunner.idleUntil(() -> dialog("Album name changed successfully") != null, 10000));
		assertEquals("New name", AppServer.get().store().find("albums", "album_id", albumId).path("album_name").asText());
		main.onBackPressed();
		GridView grid = (GridView) ((PhotoActivity) main.mContent).getView().findViewById(R.id.photo_thumb_grid_view);
		assertTrue(AppRunner.idleUntil(() -> grid.getAdapter().getCount() == 3 && label(grid, 1).equals("New name"), 10000));

		openAlbum(main, "Spare");
		AppRunner.click(main, R.id.photo_view_layout_btn_DeleteAlbum);
		AlertDialog delete = titled("Delete Album");
		assertEquals(main.getString(R.string.photo_view_msg_DeleteAlbum), ((TextView) shadowOf(delete).getView()).getText().toString());
		delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.idleUntil(() -> main.mContent instanceof PhotoActivity && grid.getAdapter().getCount() == 2, 10000));
		assertNull(AppServer.get().store().find("albums", "album_name", "Spare"));
	}

	@Test
	public void cameraShotIsUploadedAndListedInTheAlbum() throws Exception {
		Store.User user = AppRunner.newLogin(AppServer.get());
		String albumId = album(user, "Camera roll", null);
		SlidingMain main = AppRunner.startMain();
		AlbumViewActivity album = openAlbum(main, "Camera roll");
		GridView photos = (GridView) album.getView().findViewById(R.id.photo_grid_view);
		assertEquals(1, photos.getAdapter().getCount());

		photos.performItemClick(null, 0, 0);
		shadowOf(titled("Select Action")).clickOnItem(0);
		ShadowActivity.IntentForResult take = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(100, take.requestCode);
		assertEquals(albumId, take.intent.getStringExtra("album_id"));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Activity camera = Robolectric.buildActivity(TakePhotoActivity.class, take.intent).setup().get();

		// the camera writes its shot where the Intent asked, then answers OK
		ShadowActivity.IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
		Intent capture = shot.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
		assertTrue(AppRunner.idleUntil(camera::isFinishing, 10000));

		// back on the album: SlidingMain resumes with it on top
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		assertTrue(AppRunner.idleUntil(() -> photos.getAdapter().getCount() == 2, 10000));
		JsonNode photo = AppServer.get().store().find("photos", "album_id", albumId);
		assertNotNull(AppServer.get().store().file(photo.path("image_url").asText()));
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
}
