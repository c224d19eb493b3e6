/*
 * Describes one food outlet with address parts, contact numbers, cuisine and a position, and
 * measures its distance to a reference point through a LatLogCalculator it owns. Every string
 * starts empty, and latitude and longitude start at 0.0.
 */
package sg.normetec.data;

public class FoodItem {

	public String  id;
	public String  company_name;
	public String  main_photo_url;
	public String  operating_hrs;
	public String  block_number;
	public String  street_name;
	public String  street_name2;
	public String  unit;
	public String  postal_code;
	public String  tel;
	public String  fax;
	public String  food_cuisine;
	public String  description;
	public String  building_name;
	public double latitude;
	public double longitude;
	
	private double rLatitude=0.0;
	private double rLongitude=0.0;
	private double distance=0.0;
	private LatLogCalculator distCalculator;
	
	
	public FoodItem() {
		id 	 			= "";
		company_name  	= "";
		main_photo_url  = "";
		operating_hrs 	= "";
		block_number 	= "";
		street_name 	= "";
		street_name2 	= "";
		unit 			= "";
		postal_code 	= "";
		tel				= "";
		fax				= "";
		latitude 		= 0.0;
		longitude 		= 0.0;
		food_cuisine	= "";
		description		= "";
		building_name	= "";
		
		distCalculator  = new LatLogCalculator();
	
	}    
	
	/**
	 * Hands the reference point to the calculator; call this before getDistanceToReference, since
	 * that method only supplies this item's own position.
	 */
	public void setReferenceLatLng(double lat, double lng)
	{
		rLatitude=lat;
		rLongitude=lng;
		distCalculator.setReferLatLng(rLatitude, rLongitude);		
	}

	/**
	 * Passes this item's latitude and longitude to the calculator, keeps the answer in distance
	 * and returns it, so each call recomputes rather than reusing an earlier value.
	 */
	public double getDistanceToReference()
	{
		distCalculator.setlatlng(latitude, longitude);
		distance=distCalculator.getDistance();
		return distance;
	}

}
