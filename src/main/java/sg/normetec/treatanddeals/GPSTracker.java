package sg.normetec.treatanddeals;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device location at construction: the last known fix of the network or GPS provider, 0.0
 * when there is none.
 */
public class GPSTracker {

	private boolean canGetLocation = false;
	private double latitude = 0.0;
	private double longitude = 0.0;

	public GPSTracker(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return;
		}
		boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		canGetLocation = network || gps;

		Location location = null;
		if (gps) {
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (location == null && network) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}

	/** True when the GPS or the network provider is on. */
	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
