package sg.normetec.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Distances in km, as the nearby lists print them ("m away") and compare with 0.25 km. */
public class LatLogCalculatorTest {

	private static double distance(double refLat, double refLng, double lat, double lng) {
		LatLogCalculator c = new LatLogCalculator();
		c.setReferLatLng(refLat, refLng);
		c.setlatlng(lat, lng);
		return c.getDistance();
	}

	@Test
	public void distanceInKilometresBetweenKnownPoints() {
		// one degree along a meridian: 6371 km * pi / 180
		assertEquals(111.195, distance(0, 0, 1, 0), 0.001);
		// London to Paris
		assertEquals(343.6, distance(51.5074, -0.1278, 48.8566, 2.3522), 0.5);
		assertEquals(0.0, distance(1.3521, 103.8198, 1.3521, 103.8198), 1e-9);
		// two Singapore points about 200 m apart count as near
		assertTrue(distance(1.3521, 103.8198, 1.3539, 103.8198) < 0.25);
	}
}
