/*
 * Drives the Photos screen on a fresh login. The albums grid begins with an Add Album cell at
 * position 0, so real albums start at position 1. Dialogs are found by title through the photo
 * Steps helpers and used for create, rename and delete. Albums seeded with album() exist before
 * start, and results are read both from the grid adapter counts and from the stub Store. The
 * camera test follows the photo grid's first cell to TakePhotoActivity, writes a JPEG where the
 * capture Intent asks, returns OK, then pauses and resumes SlidingMain.
 */
package sg.normetec.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sg.normetec.photo.Steps.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.AppTest;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.stubserver.Store;

/** Own albums: list and create, rename and delete, add a camera shot. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest extends AppTest {

	@Test
	public void createdAlbumIsInTheReloadedGrid() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		GridView grid = (GridView) photos(main).getView().findViewById(R.id.photo_thumb_grid_view);
		// A new user has no albums, so the only cell is the add cell.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Add Album", label(grid, 0));
		assertEquals("Photos", main.text_header.getText().toString());

		// Position 0 is the add cell, which opens the create dialog.
		grid.performItemClick(null, 0, 0);
		typeAndOk(titled("Create new album"), "Beach day");
		// Two cells means the add cell plus the new album.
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
		// An empty name is expected to be refused with a message.
		typeAndOk(titled("Create new album"), "");
		assertNotNull(dialog("No name entered."));
		// The grid keeps only its add cell.
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void renamedAlbumShowsItsNewNameAndADeletedOneIsGone() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		String albumId = album(user, "Old name");
		// A second album lets the deletion later leave one album behind.
		album(user, "Spare");
		SlidingMain main = AppRunner.startMain();
		openAlbum(main, "Old name");

		AppRunner.click(main, R.id.photo_view_layout_btn_ChangeAlbumName);
		AlertDialog rename = titled("Change Album Name");
		// The rename dialog's field starts filled with the current name.
		assertEquals("Old name", ((EditText) shadowOf(rename).getView()).getText().toString());
		typeAndOk(rename, "New name");
		assertTrue(AppRunner.idleUntil(() -> dialog("Album name changed successfully") != null, 10000));
		assertEquals("New name", AppServer.get().store().find("albums", "album_id", albumId).path("album_name").asText());
		main.onBackPressed();
		// Going back makes PhotoActivity the content again, so the same grid is used for both
		// checks below.
		GridView grid = (GridView) ((PhotoActivity) main.mContent).getView().findViewById(R.id.photo_thumb_grid_view);
		// Three cells are the add cell and the two albums; the renamed album keeps position 1.
		assertTrue(AppRunner.idleUntil(() -> grid.getAdapter().getCount() == 3 && label(grid, 1).equals("New name"), 10000));

		openAlbum(main, "Spare");
		AppRunner.click(main, R.id.photo_view_layout_btn_DeleteAlbum);
		AlertDialog delete = titled("Delete Album");
		assertEquals(main.getString(R.string.photo_view_msg_DeleteAlbum), ((TextView) shadowOf(delete).getView()).getText().toString());
		delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deleting returns to the album list, leaving the add cell and the remaining album.
		assertTrue(AppRunner.idleUntil(() -> main.mContent instanceof PhotoActivity && grid.getAdapter().getCount() == 2, 10000));
		assertNull(AppServer.get().store().find("albums", "album_name", "Spare"));
	}

	/** A rename that gets no reply from the server closes its progress dialog. */
	@Test
	public void renameWithoutAnAnswerClosesItsProgressDialog() {
		Store.User user = AppRunner.newLogin(AppServer.get());
		album(user, "Trip");
		SlidingMain main = AppRunner.startMain();
		openAlbum(main, "Trip");
		// Inside offline, the rename gets no reply and the failure dialog is expected before the
		// progress dialogs are checked.
		AppRunner.offline(() -> {
			AppRunner.click(main, R.id.photo_view_layout_btn_ChangeAlbumName);
			typeAndOk(titled("Change Album Name"), "Holiday");
			assertEquals(AppRunner.FAILED, AppRunner.dialogMessage(AppRunner.FAILED));
		});
		// Every dialog shown is checked, so no progress dialog left open from the rename goes
		// unnoticed.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	@Test
	public void cameraShotIsUploadedAndListedInTheAlbum() throws Exception {
		Store.User user = AppRunner.newLogin(AppServer.get());
		String albumId = album(user, "Camera roll");
		SlidingMain main = AppRunner.startMain();
		AlbumViewActivity album = openAlbum(main, "Camera roll");
		GridView photos = (GridView) album.getView().findViewById(R.id.photo_grid_view);
		// An empty album shows a single cell, which opens the action menu.
		assertEquals(1, photos.getAdapter().getCount());

		photos.performItemClick(null, 0, 0);
		// Item 0 of the action menu starts the camera flow for a result.
		shadowOf(titled("Select Action")).clickOnItem(0);
		ShadowActivity.IntentForResult take = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(100, take.requestCode);
		// The album id travels in the intent, so TakePhotoActivity built from it uploads into this
		// album.
		assertEquals(albumId, take.intent.getStringExtra("album_id"));
		// The camera feature and the media provider are set up before TakePhotoActivity is built
		// from that intent.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Activity camera = Robolectric.buildActivity(TakePhotoActivity.class, take.intent).setup().get();

		// the camera writes its shot where the Intent asked, then answers OK
		ShadowActivity.IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
		// The started intent wraps the capture intent in EXTRA_INTENT, so the output path is read
		// from the inner one.
		Intent capture = shot.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 64 by 48 bitmap written as JPEG at quality 90 gives real image bytes at the requested
		// path.
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// An empty result intent is passed, so the activity must use the output path it chose
		// itself.
		shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
		assertTrue(AppRunner.idleUntil(camera::isFinishing, 10000));

		// back on the album: SlidingMain resumes with it on top
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		// Two cells are the add cell and the uploaded photo.
		assertTrue(AppRunner.idleUntil(() -> photos.getAdapter().getCount() == 2, 10000));
		JsonNode photo = AppServer.get().store().find("photos", "album_id", albumId);
		// store.file looks up the uploaded file by the photo's image_url, and must find it.
		assertNotNull(AppServer.get().store().file(photo.path("image_url").asText()));
	}

}
