package sg.normetec.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.normetec.friends.SwipeyMyFriendsActivity;

/**
 * Turns one server reply into a typed result per endpoint. Each method reports success through
 * _status and keeps the server's message, or sets "null" or "exception " plus the cause when
 * parsing fails.
 */
public class DataParser {
	/**
	 * The parsed server reply that every method reads; when it is null each method with the null
	 * check returns status false and the message "null".
	 */
	private JSONObject root = null;

	public FriendsResult getUserFriends() {
		FriendsResult rtnClass = new FriendsResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			// Only the exact status text "1000" counts as success; any other value takes the
    			// server's message as the failure reason.
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    				
    				JSONArray data = root.getJSONObject("response").getJSONArray("data");
    	    		// Items are appended one by one, so a bad item ends the loop with the earlier
    	    		// friends already in _list and status false.
    	    		for(int i=0;i<data.length();i++) {
			            //initialize model
    	    			Friend element = new Friend();
			            element._user_id = getString(data.getJSONObject(i), "user_id");
			            element._first_name = getString(data.getJSONObject(i), "first_name");
			            element._last_name = getString(data.getJSONObject(i), "last_name");
			            element._picture = getString(data.getJSONObject(i), "picture");
			            
			            //add to ArrayList
			            rtnClass._list.add(element);
	    	    	}
    	    		
    			} else { 
    				rtnClass._status = false; 
    				// If the failure reply has no message, getString throws and the catch below
    				// replaces it with the exception text.
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			// The "exception " prefix lets callers tell a parse failure apart from a message
    			// the server sent.
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	public PhotoResult getPhoto() {
		PhotoResult rtnClass = new PhotoResult();
		
		if (root == null) {
			rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");

    				// Reading response as text and parsing it again lets the payload arrive as a
    				// JSON-encoded string; getUserFriends instead reads it as an object.
    				String response = root.getString("response");
    				JSONObject objResponse =  new JSONObject(response);
    				String data = objResponse.getString("data");
    				JSONArray array = new JSONArray(data);

    				// The list is replaced before filling, so results from an earlier call are not
    				// kept; if an item throws part way, the items already added stay in the list
    				// while status turns false.
    				rtnClass._list = new ArrayList<Photo>();
    				for(int i=0; i < array.length(); i++)
    				{
    					Photo obj = new Photo();
    					JSONObject innerObj = array.getJSONObject(i);
    					obj._album_cover = innerObj.getString("album_cover");
    					obj._album_id = innerObj.getString("album_id");
    					obj._count_comment = innerObj.getInt("count_comment");
    					obj._count_like = innerObj.getInt("count_like");
    					obj._image_url	= innerObj.getString("image_url");
    					obj._is_like 	= innerObj.getInt("is_like");
    					obj._photo_id 	= innerObj.getString("photo_id");
    					obj._thumb_image_url = innerObj.getString("thumb_image_url");
    					rtnClass._list.add(obj);
    				}

    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	/**
	 * This and the other GeneralResult parsers only check status and copy the message; the reply
	 * body is not read.
	 */
	public GeneralResult renameAlbum() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	public GeneralResult deleteAlbum() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	public GeneralResult createAlbum() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	public PhotoDetailResult getPhotoDetails() {
		PhotoDetailResult rtnClass = new PhotoDetailResult();
		
		try { 
			if(root.getString("status").equals("1000")) { 
				rtnClass._status = true; 
				rtnClass._message = root.getString("message");
				
				// Unlike the other parsers this one checks root for null only through the try, so
				// root must be set before calling it.
				JSONObject dataObj = root.getJSONObject("response").getJSONObject("data");
				
				//============= photo detail =============
				rtnClass._photoDetail._feed_id = getString(dataObj, "feed_id");
				rtnClass._photoDetail.comment_count = getString(dataObj, "comment_count");
				// Any exception while reading like_user_ids is printed and swallowed, leaving that
				// field at its default, so the rest of the detail still parses.
				try{
				rtnClass._photoDetail._like_user_ids = getString(dataObj, "like_user_ids");
				}catch(Exception e){
					e.printStackTrace();
					
				}
				rtnClass._photoDetail.like_count = getString(dataObj, "like_count");

				
				//============== comments =================
				if(dataObj.has("comments")){
					
					JSONArray cmtArr = dataObj.getJSONArray("comments");
					for(int i=0; i<cmtArr.length(); i++){
						Comment cmt = new Comment();
						cmt.comment_id = getString(cmtArr.getJSONObject(i), "comment_id");
						cmt.comment_content = getString(cmtArr.getJSONObject(i), "comment");
						cmt.user_id= getString(cmtArr.getJSONObject(i), "user_id");
						cmt.user_firstName= getString(cmtArr.getJSONObject(i), "first_name");
						cmt.user_lastName= getString(cmtArr.getJSONObject(i), "last_name");
						cmt.user_image= getString(cmtArr.getJSONObject(i), "picture");
						cmt.like_count= getString(cmtArr.getJSONObject(i), "like_count");
						cmt.date= getString(cmtArr.getJSONObject(i), "created");
						
						rtnClass._photoDetail._comments.add(cmt);
					}
					
				}
				
				//============== users =================
				if(dataObj.has("likes")){	
				JSONArray likeArr = dataObj.getJSONArray("likes");
				for(int i=0; i<likeArr.length();i++){
					User user = new User();
					user.id =  getString(likeArr.getJSONObject(i), "user_id");
					user.first_name =  getString(likeArr.getJSONObject(i), "first_name");
					user.last_name =  getString(likeArr.getJSONObject(i), "last_name");
					user.image =  getString(likeArr.getJSONObject(i), "picture");
					
					
					rtnClass._photoDetail._users.add(user);
				}
				}
				
			} else { 
				rtnClass._status = false; 
				rtnClass._message = root.getString("message");
			}
		}catch (JSONException e) { 
			e.printStackTrace();
			rtnClass._status = false; 
			rtnClass._message = "exception " + e.getMessage();
		}
		return rtnClass;
	}
	
	public GeneralResult uploadPhoto() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	public GeneralResult likePhoto() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	public GeneralResult unlikePhoto() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	/**
	 * Returns the comments of one photo; every field of every item is required, so one incomplete
	 * comment fails the whole list.
	 */
	public CommentReturn getComments() {
		CommentReturn rtnClass = new CommentReturn();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			
    				String response = root.getString("response");
    				String data = new JSONObject(response).getString("data");
    				JSONArray array = new 	JSONArray(data);
    				
    				rtnClass._list = new ArrayList<PhotoCommentType>();
    				for(int i=0; i<array.length(); i++){
    					PhotoCommentType obj = new PhotoCommentType();
    					JSONObject innerObj = array.getJSONObject(i);
    					
    					obj._comment = innerObj.getString("comment");
    					obj._comment_id = innerObj.getString("comment_id");
    					obj._created = innerObj.getString("created");
    					obj._display_name = innerObj.getString("display_name");
    					obj._first_name = innerObj.getString("first_name");
    					// is_like is read as a boolean here but as an int in getPhoto; an int 1 or
    					// 0 in this reply would throw and fail the whole list.
    					obj._is_like = innerObj.getBoolean("is_like");
    					obj._last_name = innerObj.getString("last_name");
    					obj._picture = innerObj.getString("picture");
    					
    					rtnClass._list.add(obj);
    				}
    				
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	public GeneralResult postPhotoComment() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	public GeneralResult setProfilePicture() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	public GeneralResult setAsAlbumCover() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	public GeneralResult deletePhoto() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	public GeneralResult reportPhoto() {
		GeneralResult rtnClass = new GeneralResult();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	/**
	 * Returns nearby friends with their last check-in; lat, lng and distance are read as doubles.
	 */
	public FriendsNearbyResult getFriendsNearby(){
		FriendsNearbyResult rtnClass = new FriendsNearbyResult();
		
		if(root == null){
			rtnClass._status = false;
			rtnClass._message = "null";
			
		} else{
			try{
				if(root.getString("status").equals("1000")){
					
					rtnClass._status = true;
					rtnClass._message = root.getString("message");
					
					String response = root.getString("response");
					String data = new JSONObject(response).getString("data");
					JSONArray jarrData = new JSONArray(data);
					
					for(int i = 0; i < jarrData.length(); i++ ){
						
						FriendsNearby element = new FriendsNearby();
						JSONObject obj = jarrData.getJSONObject(i);
						
						// Each entry must hold both a Profile and a Checkin object, and user_id
						// must be numeric; a single incomplete entry fails the whole list.
						JSONObject eProfile = obj.getJSONObject("Profile");
						element.profile.user_id = eProfile.getInt("user_id");
						element.profile.first_name = eProfile.getString("first_name");
						element.profile.last_name = eProfile.getString("last_name");
						element.profile.picture_url = eProfile.getString("picture");
						
						JSONObject eCheckin = obj.getJSONObject("Checkin");
						element.checkin.location_name = eCheckin.getString("location_name");
						element.checkin.shoutout = eCheckin.getString("shoutout");
						element.checkin.lat = eCheckin.getDouble("lat");
						element.checkin.lng = eCheckin.getDouble("lng");
						element.checkin.distance = eCheckin.getDouble("distance");
						element.checkin.last_update = eCheckin.getString("last_update");
						
						rtnClass._list.add(element);
					}
					
				} else{
					rtnClass._status = false;
					rtnClass._message = root.getString("message");
				}
			} catch(JSONException e){
				e.printStackTrace();
				rtnClass._status = false;
    			rtnClass._message = "exception " + e.getMessage();
			}
		}
		return rtnClass;
	}
	
	/**
	 * Each of food, cc and event is optional; a missing section leaves its list unchanged, while a
	 * present but malformed one fails the whole result.
	 */
	public NearbyListResult getNearbyList() {
    	NearbyListResult rtnClass = new NearbyListResult();
    	    	
    	if(root == null){
			rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			// This endpoint signals success with "200", not the "1000" used by the other
    			// parsers, and keeps its payload directly under data rather than under response.
    			if(root.getString("status").equals("200")) {
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    				
    				JSONObject jsonData = root.getJSONObject("data"); //get the 'data' JSONObject
    				
    				//=================================== Food ====================================
    				if(jsonData.has("food")){
    					//get 'd' JSONArray for food
    					JSONArray jsonFoodDataArr = jsonData.getJSONObject("food").getJSONArray("d");
    					
    					for(int i=0; i<jsonFoodDataArr.length();i++){
    						FoodItem element = new FoodItem();
    						JSONObject obj = jsonFoodDataArr.getJSONObject(i);
    						
    						element.id = getString(obj, "id");
    						element.company_name = getString(obj, "company_name");
    						element.main_photo_url = getString(obj, "main_photo_url");
    						element.latitude = getDouble(obj, "latitude");
    						element.longitude = getDouble(obj, "longitude");
    						element.block_number= getString(obj, "block_number");
    						element.street_name = getString(obj, "street_name");
    						element.street_name2 = getString(obj, "street_name2");
    						element.unit = getString(obj, "unit");
    						element.building_name = getString(obj, "building_name");
    						element.postal_code = getString(obj, "postal_code");
    						element.tel = getString(obj, "tel");
    						element.fax = getString(obj, "fax");
    						element.food_cuisine = getString(obj, "food_cuisine");
    						element.description = getString(obj, "short_description");
    						
    						rtnClass._food_list.add(element);
    					}
    				}
    				
    				//===================================== CC ====================================
    				if(jsonData.has("cc")){
    					//get the 'cc' JSONArray
    					JSONArray jsonCCDataArr = jsonData.getJSONArray("cc");
    					
    					for(int i=0; i<jsonCCDataArr.length();i++){
    						JSONObject obj = jsonCCDataArr.getJSONObject(i);
    						
    						CCItem element = new CCItem();
        					//save each of the parsed JSON data into the correct fields in CCItem
    						element.CCID = obj.getString("CCID");
        					element.name = obj.getString("Name");
        					element.image = obj.getString("Image");
        					element.latitude = obj.getDouble("lat");
        					element.longitude = obj.getDouble("lng");
        					
        					rtnClass._CC_list.add(element);
    					}
    				}
    				
    				//=================================== Events ==================================
    				if(jsonData.has("event")){
    					
        				//get the 'event' JSONArray
    					JSONArray jsonEventDataArr = jsonData.getJSONArray("event");
    					
    	    			for(int i=0; i < jsonEventDataArr.length(); i++){
    	    				JSONObject obj = jsonEventDataArr.getJSONObject(i);
    						
    						EventItem element = new EventItem();
        					//save each of the parsed JSON data into the correct fields in EventItem
        					element.activityID	= obj.getString("ActivityID");
        					element.CCID 		= obj.getString("CCID");
        					element.name 		= obj.getString("Name");
        					element.image		= obj.getString("Image");
        					element.latitude 	= obj.getDouble("lat");
        					element.longitude 	= obj.getDouble("lng");
	
        					rtnClass._event_list.add(element);
    	    			}
    				}
				} else {
					rtnClass._status = false;
					rtnClass._message = root.getString("message");
				}
    		} catch(JSONException e){
    			e.printStackTrace();
				rtnClass._status = false;
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
    	return rtnClass;
    }
	
	public FoodInfoResult getFoodInfo() {
    	FoodInfoResult rtnClass = new FoodInfoResult();
    	    	
    	if(root == null){
			rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			// Success here is also "200", but unlike the nearby list the payload sits under
    			// response then data.
    			if(root.getString("status").equals("200")) {
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    				
    				JSONObject jsonData = root.getJSONObject("response").getJSONObject("data"); //get the data JSONObject
    				
    				rtnClass.foodInfo.id = getString(jsonData, "ID");
    				rtnClass.foodInfo.title = getString(jsonData, "title");
    				rtnClass.foodInfo.description = getString(jsonData, "Description");
    				// The key names are mixed case and one contains a space; they must match the
    				// reply byte for byte.
    				rtnClass.foodInfo.operation_hours = getString(jsonData, "Operating Hours");
    				rtnClass.foodInfo.phone = getString(jsonData, "Phone");
    				rtnClass.foodInfo.image = getString(jsonData, "Image");
    			}
    		} catch(JSONException e){
    			e.printStackTrace();
				rtnClass._status = false;
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
    	return rtnClass;
    }
	
	public GeneralResult nearbyCheckin() {
		GeneralResult rtnClass = new GeneralResult();
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		return rtnClass;
	}
	
	/**
	 * Looks up the user id for one mobile number; on a failure reply _user_id is set to an empty
	 * string.
	 */
	public MyContactDetailReturn checkContact() {
		MyContactDetailReturn rtnClass = new MyContactDetailReturn();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    				
    				String response = root.getString("response");
    				String data = new JSONObject(response).getString("data");
    				
    				JSONObject o = new JSONObject(data);
    				// The data object is keyed by the mobile number held in
    				// SwipeyMyFriendsActivity._mobile, and the value under that key is parsed
    				// again as its own object, so a number absent from the reply throws and ends
    				// the whole parse with status false.
    				String num = o.getString(SwipeyMyFriendsActivity._mobile);
    				JSONObject oo = new JSONObject(num);
    				
    				rtnClass._user_id = oo.getString("user_id");
    				
    			} else { 
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    				// Only the failure branch clears _user_id; on an exception it is left as the
    				// result object created it.
    				rtnClass._user_id = "";
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		
		return rtnClass;
	}
	
	/**
	 * Looks up every mobile number at once and keeps only those the reply knows.
	 */
	public AllContactsReturn checkAllContacts() {
		AllContactsReturn rtnClass = new AllContactsReturn();
		
		if (root == null) {
    		rtnClass._status = false;
			rtnClass._message = "null";
    	} else {
    		try { 
    			if(root.getString("status").equals("1000")) { 
    				rtnClass._status = true; 
    				rtnClass._message = root.getString("message");
    				
    				String response = root.getString("response");
    				String data = new JSONObject(response).getString("data");
    				JSONObject dataL =  new JSONObject(data);
    				
    				rtnClass._list = new ArrayList<Contact>();
    				// The numbers sent are read back from SwipeyMyFriendsActivity._all_mobile and
    				// split on commas, so the list follows that order, a repeated number yields a
    				// repeated entry, and each number is trimmed before the lookup because the
    				// reply keys carry no padding.
    				String[] _mobile = SwipeyMyFriendsActivity._all_mobile.split(",");
    				
    				
    				for(int i=0; i<_mobile.length; i++){
    					Contact contact = new Contact();
    					// This inner catch covers one number at a time, so a number the reply does
    					// not contain, or an entry missing a field, is dropped without changing
    					// _status or stopping the loop.
    					try{
    						_mobile[i] = _mobile[i].trim();
    						
    						JSONObject o = dataL.getJSONObject(_mobile[i]);
	                		
	                		contact._are_friend = getString(o, "are_friends");
	                		contact._first_name = getString(o, "first_name");
	                		contact._last_name = getString(o, "last_name");
	                		contact._user_id = getString(o, "user_id");
	                		// The stored number is the trimmed one used as the key, not the raw
	                		// text from the list.
	                		contact._phone_number = _mobile[i];
	                		rtnClass._list.add(contact);
    					 
    					}catch (Exception ex) {
							// numbers missing from the response are skipped
						}
    				}
    				
    			} else {
    				System.out.println("DataParser.checkAllContacts() NOT OKAY");
    				rtnClass._status = false; 
    				rtnClass._message = root.getString("message");
    			} 
    		} catch (JSONException e) { 
    			e.printStackTrace();
    			rtnClass._status = false; 
    			rtnClass._message = "exception " + e.getMessage();
    		}
    	}
		
		return rtnClass;
	}
	
}
