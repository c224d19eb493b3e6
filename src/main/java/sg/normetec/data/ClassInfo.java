/*
 * Describes one class with its course, class and other ids, contact details, and its start, end
 * and registration-close dates. It also holds vacancies, times and session count, all kept as
 * strings, plus a list of ClassInfoClassFees rows. The constructor sets all sixteen strings to
 * empty and creates an empty fee list, so no field starts null.
 */
package sg.normetec.data;

import java.util.ArrayList;

public class ClassInfo {
	public String pa_id;
	public String course_id;
	public String ccid;
	public String class_id;
	public String image;
	public String cc_name;
	public String email;
	public String phone;
	public String date_start;
	public String date_end;
	public String date_registration_close;
	public String vacancies;
	public String description;
	public String time_from;
	public String time_to;
	public String no_of_session;
	public ArrayList<ClassInfoClassFees> class_fees;
	
	
	public ClassInfo() {
		pa_id = "";
		course_id = "";
		ccid = "";
		class_id = "";
		image = "";
		cc_name = "";
		email = "";
		phone = "";
		date_start = "";
		date_end = "";
		date_registration_close = "";
		vacancies = "";
		description = "";
		time_from = "";
		time_to = "";
		no_of_session = "";
		class_fees = new ArrayList<ClassInfoClassFees>();
	}
}
