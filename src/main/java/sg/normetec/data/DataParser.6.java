package sg.normetec.data;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the JSON reply held in root into typed result objects. Each getter reports failure through
 * _status and _message instead of throwing.
 */
public class DataParser {
	private JSONObject root = null;

	public GeneralResult getEventCreation() {
		GeneralResult result = new GeneralResult();
		// Without a parsed root the result is a failure whose message is the literal "null".
		if(root == null){
			result._status = false;
			result._message = "null";
		} else
			try {
				// Creation and update count as successful only on status "1000", while the read
				// calls below expect "200". A missing "status" or "message" key throws and ends as
				// a failure whose message starts with "exception ".
				if(root.getString("status").equals("1000")){
					result._status = true;
					result._message = root.getString("message");
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}
		
		return result;

	}
	
	public GeneralResult getEventUpdate() {
		GeneralResult result = new GeneralResult();
		if(root == null){
			result._status = false;
			result._message = "null";
		} else
			try {
				// Same contract as getEventCreation: only status "1000" means success.
				if(root.getString("status").equals("1000")){
					result._status = true;
					result._message = root.getString("message");
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}
		
		return result;

	}
	
	/**
	 * bRecommended is copied onto every course parsed from the object form, so callers can tell
	 * recommended lists from plain ones.
	 */
	public CourseInfoResult getCourse(boolean bRecommended) {
		CourseInfoResult result = new CourseInfoResult();
		if(root == null){
			result._status = false;
			result._message = "null";
		} else
			try {
				// Reads succeed only on status "200". Any other status passes the server's
				// "message" through as the failure text.
				if(root.getString("status").equals("200")){
					result._status = true;
					result._message = root.getString("message");
					
					JSONObject response = root.getJSONObject("response");
					try {
						// A "200" reply without "data" is a success with an empty list, not an
						// error.
						if(response.has("data") == false){
							return result;
						}
						JSONObject data = response.getJSONObject("data");
						// In the object form each key maps to one course object. For example,
						// {"17": {...}, "42": {...}, "Description": "..."} gives two items, and
						// the keys themselves are not stored.
						Iterator<String> itr = data.keys();
						
						while(itr.hasNext()) {
							String element = itr.next();
							
							try {
								// The "Description" entry holds no course, so it is skipped. It is
								// removed through the iterator rather than the object, so the
								// ongoing iteration stays valid.
								if(element.equals("Description")) {
									itr.remove();
									continue;
								}
								CourseInfo item = new CourseInfo();
								item.isRecommend = bRecommended;
								
								// Each field has its own try, so a missing or unreadable value
								// leaves just that field unset and the rest of the course still
								// loads.
								try{
									item.pa_id = data.getJSONObject(element).getString("pa_id");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.course_id = data.getJSONObject(element).getString("CourseID");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.subject_id = data.getJSONObject(element).getString("SubjectId");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.course_sub_category_id = data.getJSONObject(element).getString("CourseSubCategoryID");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.course_title = data.getJSONObject(element).getString("Course Title");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.description = data.getJSONObject(element).getString("Description");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.created_date = data.getJSONObject(element).getString("CreatedDate");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.last_modified_date = data.getJSONObject(element).getString("LastUpdatedDate");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.image = data.getJSONObject(element).getString("ImageFilename");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.ccid = data.getJSONObject(element).getString("CCID");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.booking_count = data.getJSONObject(element).getString("BookingCount");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								result._list.add(item);
								
							} catch (Exception e) {
								// If building the item fails outside the per-field guards, it is
								// rebuilt from the same keys and still added, so one bad entry
								// does not stop the loop.
								e.printStackTrace();
								CourseInfo item = new CourseInfo();
								
								try{
									item.pa_id = data.getJSONObject(element).getString("pa_id");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.course_id = data.getJSONObject(element).getString("CourseID");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.subject_id = data.getJSONObject(element).getString("SubjectId");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.course_sub_category_id = data.getJSONObject(element).getString("CourseSubCategoryID");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.course_title = data.getJSONObject(element).getString("Course Title");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.description = data.getJSONObject(element).getString("Description");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.created_date = data.getJSONObject(element).getString("CreatedDate");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.last_modified_date = data.getJSONObject(element).getString("LastUpdatedDate");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.image = data.getJSONObject(element).getString("ImageFilename");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.ccid = data.getJSONObject(element).getString("CCID");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								try{
									item.booking_count = data.getJSONObject(element).getString("BookingCount");
								}catch(Exception e33){
									e33.printStackTrace();
								}
								
								result._list.add(item);
							}	
						}
					} catch (Exception e) {
						// Only a failure of getJSONObject("data") or keys() lands here, since
						// errors inside one course entry are caught per entry above. If the array
						// read below also throws, the outer catch reports failure even though the
						// status was "200".
						e.getStackTrace();
						// "data" was not an object keyed by course, read it as an array instead
						JSONArray data = response.getJSONArray("data");
						for(int i=0;i<data.length();i++){
							
							// Array elements are read by position and must each be objects, or the
							// outer catch fails the whole result.
							CourseInfo item = new CourseInfo();
							
							item.pa_id = getString(data.getJSONObject(i), "pa_id");
							item.course_id = getString(data.getJSONObject(i), "CourseID");
							item.subject_id = getString(data.getJSONObject(i), "SubjectId");
							item.course_sub_category_id = getString(data.getJSONObject(i), "CourseSubCategoryID");
							item.course_title = getString(data.getJSONObject(i), "Course Title");
			    			item.description = getString(data.getJSONObject(i), "Description");
			    			item.created_date = getString(data.getJSONObject(i), "CreatedDate");
			    			item.last_modified_date = getString(data.getJSONObject(i), "LastUpdatedDate");
			    			item.image = getString(data.getJSONObject(i), "ImageFilename");
			    			item.ccid = getString(data.getJSONObject(i), "CCID");
			    			item.booking_count = getString(data.getJSONObject(i), "BookingCount");
							
							result._list.add(item);
						}
					}
					
				} else {
					// A non-success reply must still carry "message", or getString throws and the
					// outer catch replaces it with the exception text.
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}
		
		return result;
	}

	/**
	 * Reads one course object from response.data, along with its classes.
	 */
	public CourseDetailResult getCourseDetail() {
		CourseDetailResult result = new CourseDetailResult();
		if(root == null){
			result._status = false;
			result._message = "null";
		} else
			try {
				if(root.getString("status").equals("200")){
					result._status = true;
					result._message = root.getString("message");
					
		    	    	// Course detail needs "data" to be a single object. An array here throws
		    	    	// and the reply is reported as a failure.
		    	    	JSONObject response = root.getJSONObject("response");
			    	    	JSONObject data = response.getJSONObject("data");
			    	    	
			    	    	result._course.pa_id = getString(data, "pa_id");
			        		result._course.course_id = getString(data, "CourseID");
			        		result._course.subject_id = getString(data, "SubjectId");
			        		result._course.course_sub_category_id = getString(data, "CourseSubCategoryID");
			        		result._course.course_title = getString(data, "Course Title");
			            	result._course.description = getString(data, "Description");
			            	result._course.created_date = getString(data, "CreatedDate");
			            	result._course.last_modified_date = getString(data, "LastUpdatedDate");
			            	result._course.image = getString(data, "ImageFilename");
			            	result._course.ccid = getString(data, "CCID");
			            	result._course.booking_count = getString(data, "BookingCount");
			            	
			            	// A missing or malformed "classes" array is only logged. The result
			            	// stays successful with whatever classes were added before the error,
			            	// possibly none.
			            	try{
			            	JSONArray classesObj = data.getJSONArray("classes");
			            	for(int i=0;i<classesObj.length();i++){
			            		ClassInfo classInfo	= new ClassInfo();
			            		
			            		classInfo.pa_id = getString(classesObj.getJSONObject(i), "pa_id");
			            		classInfo.ccid = getString(classesObj.getJSONObject(i), "CCID");
			            		classInfo.class_id = getString(classesObj.getJSONObject(i), "ClassID");
			            		classInfo.course_id = getString(classesObj.getJSONObject(i), "CourseID");
			            		classInfo.cc_name = getString(classesObj.getJSONObject(i), "Name");
			            		classInfo.date_start = getString(classesObj.getJSONObject(i), "Start Date");
			            		classInfo.date_end = getString(classesObj.getJSONObject(i), "End Date");
			            		classInfo.date_registration_close = getString(classesObj.getJSONObject(i), "RegistrationClosingDate");
			            		classInfo.email = getString(classesObj.getJSONObject(i), "EmailAddress");
			            		classInfo.phone = getString(classesObj.getJSONObject(i), "Phone");
			            		classInfo.description = getString(classesObj.getJSONObject(i), "Description");
			            		classInfo.time_from = getString(classesObj.getJSONObject(i), "TimeFrom");
			            		classInfo.time_to = getString(classesObj.getJSONObject(i), "TimeTo");
			            		classInfo.vacancies = getString(classesObj.getJSONObject(i), "Vacancies");
			            		classInfo.no_of_session = getString(classesObj.getJSONObject(i), "NoOfSession");
			            		
			            		// Fees arrive as flat fields on each class object, so every class
			            		// gets exactly one fee entry.
			            		classInfo.class_fees = new ArrayList<ClassInfoClassFees>();
			            		ClassInfoClassFees classInfoClassFees = new ClassInfoClassFees();
			            		
			            		classInfoClassFees.fee_type = getString(classesObj.getJSONObject(i), "FeeType");
			            		classInfoClassFees.member_fee = getString(classesObj.getJSONObject(i), "MemberFee");
			            		classInfoClassFees.nonmember_fee = getString(classesObj.getJSONObject(i), "Non-MemberFee");
			            		classInfoClassFees.other_fee = getString(classesObj.getJSONObject(i), "OthersFee");
			            		
			            		classInfo.class_fees.add(classInfoClassFees);
			            		
			            		// A class is added only after all its fields are read, so a
			            		// failure midway drops that class and all later ones.
			            		result._course._classes.add(classInfo);
			            		
			            	}
			            	} catch (Exception e){
			                	e.printStackTrace();
			                }
					
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}

		return result;

	}

	public EventInfoResult getEvent() {
		EventInfoResult result = new EventInfoResult();
		if(root == null){
			result._status = false;
			result._message = "null";
		} else
			try {
				if(root.getString("status").equals("200")){
					result._status = true;
					result._message = root.getString("message");
				    JSONObject response = root.getJSONObject("response");
				    // "data" must be an array of objects. If an element is not an object the
				    // method fails, but items parsed before it stay in _list while _status is
				    // false.
				    JSONArray data = response.getJSONArray("data");
				    for(int i=0;i<data.length();i++){
				    		EventInfo item = new EventInfo();
				    		
				    		item.pa_id = getString(data.getJSONObject(i), "pa_id");
				    		item.activity_id = getString(data.getJSONObject(i), "ActivityID");
				    		item.ccid = getString(data.getJSONObject(i), "CCID");
				    		item.name = getString(data.getJSONObject(i), "Name");
				    		item.description = getString(data.getJSONObject(i), "Description");
				    		item.image = getString(data.getJSONObject(i), "ImageFilename");
				    		
				    		result._list.add(item);
				    }
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}

		return result;
	}

	public EventDetailResult getEventDetail() {
		EventDetailResult result = new EventDetailResult();
		if(root == null){
			result._status = false;
			result._message = "null";
		} else
			try {
				if(root.getString("status").equals("200")){
					result._status = true;
					result._message = root.getString("message");
					
					JSONObject response = root.getJSONObject("response");
	    	    	// Event detail needs "data" to be a single object. An array here throws and
	    	    	// the reply is reported as a failure.
	    	    	JSONObject data = response.getJSONObject("data");
	    	    	
	    	    	result._event.pa_id = getString(data, "pa_id");
	        		result._event.activity_id = getString(data, "ActivityID");
	        		result._event.ccid = getString(data, "CCID");
	        		result._event.image = getString(data, "ImageFilename");
	        		result._event.name = getString(data, "Name");
	            	result._event.description = getString(data, "Description");
	            	result._event.date_from = getString(data, "DateFrom");
	            	result._event.date_to = getString(data, "DateTo");
	            	result._event.time_from = getString(data, "TimeFrom");
	            	result._event.time_to = getString(data, "TimeTo");
	            	result._event.outlet_name = getString(data, "outlet_name");
	            	result._event.external_venue = getString(data, "ExternalVenue");
	            	// Latitude and longitude are kept as strings exactly as received.
	            	result._event.venue_lat = getString(data, "VenueLatitude");
	            	result._event.venue_lng = getString(data, "VenueLongitude");
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}

		return result;

	}
	
	public FacilityInfoResult getFacility() {
		FacilityInfoResult result = new FacilityInfoResult();
		if(root == null){
			result._status = false;
			result._message = "null";
		} else
			try {
				if(root.getString("status").equals("200")){
					result._status = true;
					result._message = root.getString("message");
				    JSONObject response = root.getJSONObject("response");
				    // Same contract as getEvent: items added before a failure remain in _list.
				    JSONArray data = response.getJSONArray("data");
				    for(int i=0;i<data.length();i++){
				    	FacilityInfo item = new FacilityInfo();
				    	
				    		item.pa_id = getString(data.getJSONObject(i), "pa_id");
				    		item.id = getString(data.getJSONObject(i), "ID");
				    		// The facility list uses "Description" as the title and "Detail
				    		// Description" as the body.
				    		item.title = getString(data.getJSONObject(i), "Description");
				    		item.description = getString(data.getJSONObject(i), "Detail Description");
				    		item.image = getString(data.getJSONObject(i), "ImageFilename");
				    		
				    		result._list.add(item);
				    }
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}

		return result;
	}
	
	public FacilityInforResultCC getFacilitiesCC() {
		FacilityInforResultCC result = new FacilityInforResultCC();
		if(root == null){
			result._status = false;
			result._message = "null";
		} else
			try {
				if(root.getString("status").equals("200")){
					result._status = true;
					result._message = root.getString("message");
						// Failures here set the status to false without printing a stack trace,
						// and items already added stay in _list.
						try{
							JSONObject response = root.getJSONObject("response");
							JSONArray data = response.getJSONArray("data");
							
							for(int i=0;i<data.length();i++){
								FacilityItem item = new FacilityItem();
								
								// Unlike getFacility, these items use the post_title/post_content
								// keys and carry fee, hours and outlet instead of an image.
								item.id = getString(data.getJSONObject(i), "ID");
								item.title = getString(data.getJSONObject(i), "post_title");
				    			item.content = getString(data.getJSONObject(i), "post_content");
								item.fee = getString(data.getJSONObject(i), "Fees");
				    			item.operatingTime = getString(data.getJSONObject(i), "OperatingHours");
				    			item.outletName = getString(data.getJSONObject(i), "OutletName");
								
								result._list.add(item);
									
							}
						} catch(Exception e){
							result._status = false;
							result._message = "exception " + e.getMessage();
						}
				    
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (Exception e) {
				result._status = false;
				result._message = "exception " + e.getMessage();
			}

		return result;
	}
	
	/**
	 * Reads one facility and its bookable items from response.data.
	 */
	public FacilityDetailResult getFacilityDetail(boolean bRecommended) {
		FacilityDetailResult result = new FacilityDetailResult();
		if(root == null){
			result._status = false;
			result._message = "null";
		} else
			try {
				if(root.getString("status").equals("200")){
					result._status = true;
					result._message = root.getString("message");
					
		    	    	JSONObject response = root.getJSONObject("response");
			    	    	JSONObject data = response.getJSONObject("data");
			    	    	
			    	    // bRecommended picks the key set. Recommended facilities use "Description"
			    	    // and "Detail Description" like getFacility, and the rest use "post_title"
			    	    // and "post_content" like getFacilitiesCC.
			    	    if(bRecommended){
			    	    	result._facility.pa_id = getString(data, "pa_id");
				    		result._facility.id = getString(data, "ID");
				    		result._facility.title = getString(data, "Description");
			            	result._facility.description = getString(data, "Detail Description");
			            	result._facility.image = getString(data, "ImageFilename");
			    	    } else {
			    	    	result._facility.pa_id = getString(data, "pa_id");
				    		result._facility.id = getString(data, "ID");
				    		result._facility.title = getString(data, "post_title");
			            	result._facility.description = getString(data, "post_content");
			            	result._facility.image = getString(data, "ImageFilename");
			    	    }
			    	    
			    	    
			    	    // "items" is required. If it is missing, the whole result becomes a
			    	    // failure even though the facility fields above are already filled.
			    	    JSONArray itemArr = data.getJSONArray("items");
			    	    
			    	    for(int i=0;i<itemArr.length();i++){
			    	    	FacilityItem item = new FacilityItem();
			    	    	
			    	    	item.id = getString(itemArr.getJSONObject(i), "ID");
							item.title = getString(itemArr.getJSONObject(i), "post_title");
			    			item.content = getString(itemArr.getJSONObject(i), "post_content");
			    			item.image = getString(itemArr.getJSONObject(i), "ID");
			    			item.fee = getString(itemArr.getJSONObject(i), "Fees");
			    			item.operatingTime = getString(itemArr.getJSONObject(i), "OperatingHours");
			    			item.outletName = getString(itemArr.getJSONObject(i), "OutletName");
			    			
			    			// Items are appended in array order.
			    			result._facility.items.add(item);
			    	    }
	            	
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}

		return result;

	}
	
	public InterestGroupInfoResult getInterestGroup() {
		InterestGroupInfoResult result = new InterestGroupInfoResult();
		if(root == null){
			result._status = false;
			result._message = "null";
		} else
			try {
				if(root.getString("status").equals("200")){
					result._status = true;
					result._message = root.getString("message");
				    JSONObject response = root.getJSONObject("response");
				    // "data" must be an array; an object here throws and the reply is reported as
				    // a failure.
				    JSONArray data = response.getJSONArray("data"); 
				    for(int i=0;i<data.length();i++){
				    	InterestGroupInfo item = new InterestGroupInfo();
				    	
				    	item.id = getString(data.getJSONObject(i), "ID");
						item.title = getString(data.getJSONObject(i), "post_title");
		    			item.content = getString(data.getJSONObject(i), "post_content");
		    			// Interest groups take their image from "img", not "ImageFilename" as the
		    			// other lists do.
		    			item.image = getString(data.getJSONObject(i), "img");
				    	
						result._list.add(item);
				    }
				} else {
					result._status = false;
					result._message = root.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result._status = false;
				result._message = "exception " + e.getMessage();
			}

		return result;

	}

}
