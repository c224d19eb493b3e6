package sg.normetec;

import android.content.Intent;

/**
 * An activity that hands activity results on to its fragments.
 */
public interface ActivityResultListener {
	void onActivityResultFragment(int requestCode, int resultCode, Intent data);
}
