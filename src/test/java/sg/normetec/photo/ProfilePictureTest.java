/*
 * Tests the profile picture flow from the profile editor through the camera and crop steps to
 * upload. The test reaches the editor, picks the first item of the Select Action chooser, and
 * builds TakeProfilePhotoActivity by hand from the intent main started for result. It then plays
 * both the camera and the crop app: it writes a JPEG to the path the capture intent named, feeds
 * each result back, and hands the camera activity's result to main itself.
 */
package sg.normetec.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sg.normetec.photo.Steps.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import sg.normetec.AppRunner;
import sg.normetec.AppServer;
import sg.normetec.AppTest;
import sg.normetec.R;
import sg.normetec.SlidingMain;
import sg.normetec.profile.MyProfileEdit;
import sg.normetec.profile.SwipeyMyProfileActivity;
import sg.normetec.stubserver.Store;

/** A new profile picture from the camera, cropped, uploaded and handed back to the editor. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePictureTest extends AppTest {

	@Test
	public void cameraShotCroppedBecomesTheProfilePicture() throws Exception {
		Store.User user = AppRunner.newLogin(AppServer.get());
		SlidingMain main = AppRunner.startMain();
		AppRunner.click(main, R.id.new_side_menu_name_container);
		shown(main, SwipeyMyProfileActivity.class).getView().findViewById(R.id.s_new_profile_layout_edit_button).performClick();
		MyProfileEdit editor = shown(main, MyProfileEdit.class);

		AppRunner.click(main, R.id.new_edit_profile_upload_photo);
		// The first chooser item starts the take-photo activity for result from main, which is
		// checked on the next line.
		shadowOf(titled("Select Action")).clickOnItem(0);
		ShadowActivity.IntentForResult take = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(TakeProfilePhotoActivity.class.getName(), take.intent.getComponent().getClassName());
		// The camera feature and the media provider are set before the activity is built, so it
		// starts on a device that has both.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Activity camera = Robolectric.buildActivity(TakeProfilePhotoActivity.class, take.intent).setup().get();

		// the camera writes its shot where the Intent asked; the crop gets it and answers 256 x 256
		ShadowActivity.IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
		// The started intent wraps the real capture intent in EXTRA_INTENT, and that intent's
		// EXTRA_OUTPUT names the file the shot must go to.
		Intent capture = shot.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// With EXTRA_OUTPUT set, the shot lives in the file written above, so the result intent
		// carries nothing.
		shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
		ShadowActivity.IntentForResult crop = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(output, crop.intent.getData());
		// The crop request asks for a 256 pixel width, and the fake crop answers with a 256 by 256
		// bitmap under the data extra.
		assertEquals(256, crop.intent.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		shadowOf(camera).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		assertTrue(AppRunner.idleUntil(() -> dialog("Profile Updated!") != null, 10000));
		assertTrue(user.picture.startsWith("files/users/"));
		assertNotNull(AppServer.get().store().file(user.picture));
		dialog("Profile Updated!").getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.idleUntil(camera::isFinishing, 5000));
		// The camera activity was built apart from main, so its result does not reach main by
		// itself. The test forwards the result code and intent the activity set.
		shadowOf(main).receiveResult(take.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		ImageView picture = (ImageView) editor.getView().findViewById(R.id.new_edit_profile_picture);
		// assertSame proves the cropped bitmap object itself reaches the editor's picture, not a
		// copy or a reload.
		assertSame(cropped, ((BitmapDrawable) picture.getDrawable()).getBitmap());
	}
}
