/*
 * Status, message and one course, which the constructor creates blank rather than null.
 */
package sg.normetec.data;

public class CourseDetailResult {
	public boolean _status;
	public String _message;
	public CourseInfo _course;
	
	public CourseDetailResult() {
		_status = false;
		_message =  "";
		_course = new CourseInfo();
	}
}
