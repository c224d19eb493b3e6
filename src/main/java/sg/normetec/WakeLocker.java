/*
 * Keeps at most one full wake lock that also turns the screen on: acquire releases any lock still
 * held before taking a new one, and release lets it go and clears the field.
 */
package sg.normetec;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the device for a push message and lets it sleep again.
 */
public class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	@SuppressWarnings("deprecation")
	public static void acquire(Context context) {
		if (wakeLock != null) {
			wakeLock.release();
		}

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "normetec:WakeLock");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
