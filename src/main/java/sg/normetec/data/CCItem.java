/*
 * Describes one item with a position and measures its distance to a reference point through a
 * LatLogCalculator it owns. setReferenceLatLng hands the reference point to the calculator.
 * getDistanceToReference then passes the item's latitude and longitude, stores the calculator's
 * answer in distance and returns it, so the reference should be set before any distance is read.
 */
package sg.normetec.data;

public class CCItem {
	public String CCID;
	public String name;
	public String image;
	public double latitude;
	public double longitude;
	
	private double rLatitude=0.0;
	private double rLongitude=0.0;
	private double distance=0.0;
	private LatLogCalculator distCalculator;
	
	public CCItem() {
		CCID 	 = "";
		name  	 = "";
		image 	 = "";
		distCalculator  = new LatLogCalculator();
	
	}    
	
	public void setReferenceLatLng(double lat, double lng)
	{
		rLatitude=lat;
		rLongitude=lng;
		distCalculator.setReferLatLng(rLatitude, rLongitude);		
	}

	public double getDistanceToReference()
	{
		distCalculator.setlatlng(latitude, longitude);
		distance=distCalculator.getDistance();
		return distance;
	}

}
