package sg.normetec;

import android.view.View;

/**
 * A fragment that takes the XML android:onClick="onClicked" taps SlidingMain forwards to it.
 */
public interface ClickListener {
	void onClicked(View v);
}
