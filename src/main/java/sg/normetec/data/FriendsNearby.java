/*
 * Pairs a profile (numeric user id, names, picture URL) with a check-in (location name, shout-out,
 * coordinates, distance and last update), both as inner classes. Both inner classes are
 * non-static, so each instance needs an enclosing FriendsNearby. The constructor creates one of
 * each, whose strings start null and numbers at zero.
 */
package sg.normetec.data;

public class FriendsNearby {
	
	public class Profile {
		public int user_id;
		public String first_name;
		public String last_name;
		public String picture_url;
		public Profile() {
			user_id = 0;
			first_name = null;
			last_name = null;
			picture_url = null;
		}
	}
	public class Checkin {
		public String location_name;
		public String shoutout;
		public double lat;
		public double lng;
		public double distance;
		public String last_update;
		public Checkin() {
			location_name = null;
			shoutout = null;
			lat = 0.0;
			lng = 0.0;
			distance = 0.0f;
			last_update = null;
		}
	}
	
	public Profile profile;
	public Checkin checkin;
	
	/**
	 * Package-private, so only code in sg.normetec.data can construct one directly.
	 */
	FriendsNearby() {
		profile = new Profile();
		checkin = new Checkin();
	}
}
