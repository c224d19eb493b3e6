package sg.normetec.data;

import java.util.ArrayList;

public class CourseInfoResult {
	public boolean _status;
	public String _message;
	public ArrayList<CourseInfo> _list; 
	
	/**
	 * Starts as a failed result with an empty, non-null course list.
	 */
	public CourseInfoResult() {
		_status = false;
		_message = "";
		_list = new ArrayList<CourseInfo>(); 
	} 
}
