/*
 * Launches the app and follows each activity it starts, saving every screen as a PNG and printing
 * its visible texts. loggedIn first stores a login for the user named by the normetec.start.user
 * property (a seed user when unset); loggedOut stores none.
 */
package sg.normetec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start (not a test; README's start command runs it): the replacement server in-process, the
 * launcher activity from the manifest, then each activity it starts, logged out and then logged in
 * as a seed user. Each screen is saved to target/screens/ and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp extends AppTest {

	@Test
	public void loggedOut() throws IOException {
		AppServer.get();
		run("logged-out");
	}

	@Test
	public void loggedIn() throws IOException {
		AppRunner.storeLogin(AppServer.get(), System.getProperty("normetec.start.user", "alice@example.com"));
		Activity last = run("logged-in");
		if (last instanceof SlidingMain) {
			((SlidingMain) last).getSlidingMenu().showMenu();
			// The condition is never true, so this idles the full 500 ms, giving the menu time to
			// open before the screen is drawn.
			AppRunner.idleUntil(() -> false, 500);
			show(last, "logged-in-side-menu");
		}
	}

	private static Activity run(String name) throws IOException {
		Activity activity = AppRunner.launch(), last = null;
		// Steps count from 1, so files are named like logged-in-1-<activity class>.png. The loop
		// ends when next returns null, and last stays null only if launch returned null.
		for (int i = 1; activity != null; i++) {
			AppRunner.idleUntil(() -> false, 3000);
			show(activity, name + "-" + i + "-" + activity.getClass().getSimpleName());
			last = activity;
			activity = AppRunner.next(activity, 5000);
		}
		return last;
	}

	private static void show(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// The decor view must already be laid out. The qualifiers above give it 360 by 640 pixels
		// at mdpi, and a zero width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + name + " (" + file + ")");
		printTexts(decor);
	}

	private static void printTexts(View view) {
		// isShown is false when this view or any of its ancestors is hidden, so a hidden subtree
		// prints nothing.
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty EditText with a hint prints that hint in brackets; any other empty TextView
			// prints nothing.
			if (text.getText().length() > 0)
				System.out.println("   " + text.getText());
			else if (text instanceof EditText && text.getHint() != null)
				System.out.println("   [" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
