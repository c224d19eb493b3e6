/*
 * Callers set the point and the reference point through the two setters, in any order, then call
 * getDistance; a point never set stays at latitude and longitude zero.
 */
package sg.normetec.data;

/**
 * Distance in kilometres between a point and a reference point (great circle, haversine).
 */
public class LatLogCalculator {

	private static final double EARTH_RADIUS_KM = 6371.0;

	private double lat = 0.0;
	private double lng = 0.0;
	private double referLat = 0.0;
	private double referLng = 0.0;

	public void setlatlng(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public void setReferLatLng(double lat, double lng) {
		this.referLat = lat;
		this.referLng = lng;
	}

	public double getDistance() {
		double dLat = Math.toRadians(lat - referLat);
		double dLng = Math.toRadians(lng - referLng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(referLat)) * Math.cos(Math.toRadians(lat))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Central angle times the mean radius, so points one degree of latitude apart give about
		// 111.2 km.
		return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
