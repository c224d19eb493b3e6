/*
 * Describes one course with ids, title, dates, image, and booking and like counts kept as strings.
 * It also holds recommended, liked and needs-update flags and its list of classes.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class CourseInfo {
	public String pa_id;
	public String feed_id;
	public String course_id;
	public String subject_id;
	public String course_sub_category_id;
	public String course_title;
	public String description;
	public String created_date;
	public String last_modified_date;
	public String image;
	public String booking_count;
	public String ccid;
	public String source_uri;
	public String like_count;
	public boolean isRecommend;
	
	public boolean isLiked;
	public boolean isNeedUpdate;
	public ArrayList<ClassInfo> _classes;	
	
	public CourseInfo() {
		pa_id = "";
		feed_id = "";
		course_id = "";
		subject_id = "";
		course_sub_category_id = "";
		course_title = "";
		description = "";
		created_date = "";
		last_modified_date = "";
		image = "";
		booking_count = "";	
		ccid = "";			
		source_uri = "";
		// Unlike the other strings, like_count starts at "0", which parses as a number where an
		// empty string would not.
		like_count = "0";
		isRecommend = false;

		isLiked = false;
		// A new instance is marked as needing an update, while isRecommend and isLiked start
		// false.
		isNeedUpdate = true;
		_classes = new ArrayList<ClassInfo>();
	}
}
