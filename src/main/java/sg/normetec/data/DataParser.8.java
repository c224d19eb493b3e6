package sg.normetec.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the JSON response already held in root into typed result objects. Each getter reads the
 * same envelope: a "status" code, a "message" and a "response" object holding "data". The getter
 * reports failure through the _status and _message fields of its result instead of throwing.
 */
public class DataParser {
	
	JSONObject j;

	
	
	/**
	 * The parsed response envelope that every getter reads. While it is null, each getter marks
	 * its result as failed.
	 */
	private JSONObject root = null;

                		
	public DealsResult getDeals(){
		DealsResult result = new DealsResult();
		
		if (root == null) {
			result._status = false;
			result._message = "null";
		}
		
		/*
		 * parse below data to array
		 */
		try {
			// Only the code "1000" counts as success for deals. Any other code is failed, and the
			// server's "message" is copied as given.
			if(root.getString("status").equals("1000")) {
								
				result._status = true;
				result._message = root.getString("message");
			
				// Any missing required key in any item ends the whole loop at the catch below.
				// Items parsed before it stay in result._list, even though _status is then false.
				JSONArray data = root.getJSONObject("response").getJSONArray("data");
			
				for(int i=0;i<data.length();i++)
				{
					
					JSONObject object = data.getJSONObject(i);

					
					DealsData _data = new DealsData();
					_data.id = object.getString("id");
					_data.title = object.getString("title");
					_data.description = object.getString("description");
					_data.likes = object.getInt("likes");
					_data.images_thumb = object.getJSONObject("images").getString("thumb");
					_data.images__thumb_width = object.getJSONObject("images").getInt("thumb_width");
	                _data.images_thumb_height = object.getJSONObject("images").getInt("thumb_height");

					
					_data.validity_peroid_start_date = object.getJSONObject("validity_period").getString("start_date");
					_data.validity_peroid_start_time = object.getJSONObject("validity_period").getString("start_time");
					_data.validity_peroid_end_date = object.getJSONObject("validity_period").getString("end_date");
					_data.validity_peroid_end_time = object.getJSONObject("validity_period").getString("end_time");
					
					_data.redemption_peroid_start_date = object.getJSONObject("redemption_period").getString("start_date");
					_data.redemption_peroid_start_time = object.getJSONObject("redemption_period").getString("start_time");
					_data.redemption_peroid_end_date = object.getJSONObject("redemption_period").getString("end_date");
					_data.redemption_peroid_end_time = object.getJSONObject("redemption_period").getString("end_time");
                    
					_data.hot_deal =  object.getBoolean("hot_deal");

					_data.original_price = object.getJSONObject("pricing").getString("original_price");
					_data.savings = object.getJSONObject("pricing").getString("savings");
					_data.sale_price = object.getJSONObject("pricing").getString("sale_price");
					_data.currency = object.getJSONObject("pricing").getString("currency");
					
					// Each category element is stored through toString, so numeric or nested
					// values come through as text. An empty array gives an empty list, not null.
					_data.categories = new ArrayList<String>();
					
					for(int j=0;j<object.getJSONArray("categories").length();j++) {
                        Object objectCategories = object.getJSONArray("categories").get(j);				
						_data.categories.add(objectCategories.toString());
					}
                    
					_data.merchant_id = object.getJSONObject("merchant").getString("id");
					_data.merchant_name = object.getJSONObject("merchant").getString("name");
					_data.merchant_online_only = object.getJSONObject("merchant").getString("online_only");
					_data.merchant_images_full = object.getJSONObject("merchant").getJSONObject("images").getString("full");
					_data.merchant_images_thumb = object.getJSONObject("merchant").getJSONObject("images").getString("thumb");

					result._list.add(_data);
					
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
	
	
	/**
	 * Parses purchased vouchers. The field set differs from getDeals: there are no likes, validity
	 * period, hot_deal or merchant online_only, but there are purchase fields.
	 */
	public VoucherDealsDataResult getVoucherDeals(){
		VoucherDealsDataResult result = new VoucherDealsDataResult();
		
		if (root == null) {
			result._status = false;
			result._message = "null";
		}
		
		/*
		 * parse below data to array
		 */
		try {
			if(root.getString("status").equals("1000")) {
								
				result._status = true;
				result._message = root.getString("message");
			
				JSONArray data = root.getJSONObject("response").getJSONArray("data");
			
				for(int i=0;i<data.length();i++)
				{
					
					JSONObject object = data.getJSONObject(i);

					
					VoucherDealsData _data = new VoucherDealsData();
					_data.title = object.getString("title");
					_data.description = object.getString("description");
					_data.images_thumb = object.getJSONObject("images").getString("thumb");
					_data.images__thumb_width = object.getJSONObject("images").getInt("thumb_width");
	                _data.images_thumb_height = object.getJSONObject("images").getInt("thumb_height");
					
					_data.redemption_peroid_start_date = object.getJSONObject("redemption_period").getString("start_date");
					_data.redemption_peroid_start_time = object.getJSONObject("redemption_period").getString("start_time");
					_data.redemption_peroid_end_date = object.getJSONObject("redemption_period").getString("end_date");
					_data.redemption_peroid_end_time = object.getJSONObject("redemption_period").getString("end_time");
                    
					_data.original_price = object.getJSONObject("pricing").getString("original_price");
					_data.savings = object.getJSONObject("pricing").getString("savings");
					_data.sale_price = object.getJSONObject("pricing").getString("sale_price");
					_data.currency = object.getJSONObject("pricing").getString("currency");
					
					_data.categories = new ArrayList<String>();
					
					for(int j=0;j<object.getJSONArray("categories").length();j++) {
                        Object objectCategories = object.getJSONArray("categories").get(j);				
						_data.categories.add(objectCategories.toString());
					}
                    

					_data.voucher_code = object.getString("voucher_code");
					_data.amount_paid = object.getString("amount_paid");
					_data.purchased_on = object.getString("purchased_on");
					_data.status = object.getString("status");
					// "notice" is optional. When it is absent or unreadable, the field keeps
					// whatever VoucherDealsData starts with, and the item is still added.
					try{
						_data.notice = object.getString("notice");										
					}catch(Exception e){}
					
					_data.merchant_id = object.getJSONObject("merchant").getString("id");
					_data.merchant_name = object.getJSONObject("merchant").getString("name");
					_data.merchant_images_full = object.getJSONObject("merchant").getJSONObject("images").getString("full");
					_data.merchant_images_thumb = object.getJSONObject("merchant").getJSONObject("images").getString("thumb");

					result._list.add(_data);
					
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
	
	/**
	 * This uses the same item layout as getDeals, minus the merchant block. It also adds the
	 * optional redeem_method, which is set only when the key is present.
	 */
	public DealsResult getDealsMerchant(){
		DealsResult result = new DealsResult();
		
		if (root == null) {
			result._status = false;
			result._message = "null";
		}
		
		/*
		 * parse below data to array
		 */
		try {
			if(root.getString("status").equals("1000")) {
								
				result._status = true;
				result._message = root.getString("message");
			
				JSONArray data = root.getJSONObject("response").getJSONArray("data");
			
				for(int i=0;i<data.length();i++)
				{
					
					JSONObject object = data.getJSONObject(i);

					
					DealsData _data = new DealsData();
					_data.id = object.getString("id");
					_data.title = object.getString("title");
					_data.description = object.getString("description");
					_data.likes = object.getInt("likes");
					_data.images_thumb = object.getJSONObject("images").getString("thumb");
					_data.images__thumb_width = object.getJSONObject("images").getInt("thumb_width");
	                _data.images_thumb_height = object.getJSONObject("images").getInt("thumb_height");

					
					_data.validity_peroid_start_date = object.getJSONObject("validity_period").getString("start_date");
					_data.validity_peroid_start_time = object.getJSONObject("validity_period").getString("start_time");
					_data.validity_peroid_end_date = object.getJSONObject("validity_period").getString("end_date");
					_data.validity_peroid_end_time = object.getJSONObject("validity_period").getString("end_time");
					
					_data.redemption_peroid_start_date = object.getJSONObject("redemption_period").getString("start_date");
					_data.redemption_peroid_start_time = object.getJSONObject("redemption_period").getString("start_time");
					_data.redemption_peroid_end_date = object.getJSONObject("redemption_period").getString("end_date");
					_data.redemption_peroid_end_time = object.getJSONObject("redemption_period").getString("end_time");
                    
					_data.hot_deal =  object.getBoolean("hot_deal");

					_data.original_price = object.getJSONObject("pricing").getString("original_price");
					_data.savings = object.getJSONObject("pricing").getString("savings");
					_data.sale_price = object.getJSONObject("pricing").getString("sale_price");
					_data.currency = object.getJSONObject("pricing").getString("currency");
					
					_data.categories = new ArrayList<String>();
					
					for(int j=0;j<object.getJSONArray("categories").length();j++) {
                        Object objectCategories = object.getJSONArray("categories").get(j);				
						_data.categories.add(objectCategories.toString());
					}
	                
					if(object.has("redeem_method"))
						_data.redeem_method = object.getString("redeem_method");
                    

					result._list.add(_data);
					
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
	
	/**
	 * Parses a single deal. Here "data" is an object, not an array, so result.details holds at
	 * most one entry. It is left unset when any required key fails.
	 */
	public DealDetailResult getDealDetails(){
		DealDetailResult result = new DealDetailResult();
		
		if (root == null) {
			result._status = false;
			result._message = "null";
		}
		
		try {
			if(root.getString("status").equals("1000")) {
								
				result._status = true;
				result._message = root.getString("message");
			
				JSONObject object = root.getJSONObject("response").getJSONObject("data");
			
					
					DealDetailData _data = new DealDetailData();
					_data.id = object.getString("id");
					_data.title = object.getString("title");
					_data.description = object.getString("description");
	                _data.tnc = object.getString("tnc");
					_data.likes = object.getInt("likes");
					_data.images_full = object.getJSONObject("images").getString("full");
					_data.images_thumb = object.getJSONObject("images").getString("thumb");
					// "banner" is optional. Its failure is swallowed so the remaining required
					// image keys are still read.
					try{
						_data.images_banner = object.getJSONObject("images").getString("banner");
					}catch(Exception e){}
					_data.images__thumb_width = object.getJSONObject("images").getInt("thumb_width");
	                _data.images_thumb_height = object.getJSONObject("images").getInt("thumb_height");

					
					_data.validity_peroid_start_date = object.getJSONObject("validity_period").getString("start_date");
					_data.validity_peroid_start_time = object.getJSONObject("validity_period").getString("start_time");
					_data.validity_peroid_end_date = object.getJSONObject("validity_period").getString("end_date");
					_data.validity_peroid_end_time = object.getJSONObject("validity_period").getString("end_time");
					
					_data.redemption_peroid_start_date = object.getJSONObject("redemption_period").getString("start_date");
					_data.redemption_peroid_start_time = object.getJSONObject("redemption_period").getString("start_time");
					_data.redemption_peroid_end_date = object.getJSONObject("redemption_period").getString("end_date");
					_data.redemption_peroid_end_time = object.getJSONObject("redemption_period").getString("end_time");
                    
					_data.hot_deal =  object.getBoolean("hot_deal");

					_data.original_price = object.getJSONObject("pricing").getString("original_price");
					_data.savings = object.getJSONObject("pricing").getString("savings");
					_data.sale_price = object.getJSONObject("pricing").getString("sale_price");
					_data.currency = object.getJSONObject("pricing").getString("currency");
					
					_data.categories = new ArrayList<String>();                  
                    
					// When the "availability" object or its "remaining" key is missing, the count
					// falls back to the text "0".
					try{
	                _data.remaining = object.getJSONObject("availability").getString("remaining");
	                }catch(Exception e){
	                	_data.remaining = "0";
	                }
					
					// for categories
					JSONArray jsonArrayCategories = object.getJSONArray("categories");
					try{
						for(int j=0; j<jsonArrayCategories.length(); j++){
							_data.categories.add(jsonArrayCategories.get(j).toString());
						}
					}catch(Exception e){
						
					}
					

					_data.merchant_id = object.getJSONObject("merchant").getString("id");
					_data.merchant_name = object.getJSONObject("merchant").getString("name");
					_data.merchant_online_only = object.getJSONObject("merchant").getString("online_only");
					_data.merchant_images_full = object.getJSONObject("merchant").getJSONObject("images").getString("full");
					_data.merchant_images_thumb = object.getJSONObject("merchant").getJSONObject("images").getString("thumb");
					_data.merchant_email = object.getJSONObject("merchant").getString("email");
					_data.merchant_website = object.getJSONObject("merchant").getString("website");
					_data.merchant_contact = object.getJSONObject("merchant").getString("contact");
					
					// The outlets list is created before the loop, so it is empty rather than null
					// when no outlet can be read.
					_data.outlets = new ArrayList<DealsOutletData>();
					
					// for outlets
					JSONArray jsonArrayOutlets = object.getJSONArray("outlets");
					// An outlet missing name, address, city or postal_code stops this loop
					// silently. Outlets added before it are kept, and the deal is still returned
					// as a success.
					try{
						for(int j=0; j<jsonArrayOutlets.length(); j++){
							DealsOutletData dealOutlet = new DealsOutletData();
							JSONObject objectOutlet = jsonArrayOutlets.getJSONObject(j);
							dealOutlet.id = object.getString("id");
							dealOutlet.name = objectOutlet.getString("name");
							dealOutlet.address = objectOutlet.getString("address");
							dealOutlet.city = objectOutlet.getString("city");
							dealOutlet.postal_code = objectOutlet.getString("postal_code");
                            // phone, lat and lng are optional and default to an empty string. lat
                            // and lng are kept as text, not numbers.
                            if(objectOutlet.has("phone"))
                            	dealOutlet.phone = objectOutlet.getString("phone");
                            else
                            	dealOutlet.phone ="";
							if(objectOutlet.has("lat"))
								dealOutlet.lat = objectOutlet.getString("lat");
							else
								dealOutlet.lat ="";
							if(objectOutlet.has("lng"))
	                           dealOutlet.lng = objectOutlet.getString("lng");
							else
							   dealOutlet.lng ="";
							_data.outlets.add(dealOutlet);
						}
					}catch(Exception e){
						
					}

					result.details = _data;
		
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

	/**
	 * Parses the reply to a purchase. All five data fields are required, and a missing one marks
	 * the whole result as failed.
	 */
	public DealsBuyData getDealsBuy(){
		DealsBuyData result= new DealsBuyData(); 

		if (root == null) {
			result._status = false;
			result._message = "null";
		}

		try{
			if(root.getString("status").equals("1000")){
				result._status = true;
				result._message = root.getString("message");

				JSONObject object = root.getJSONObject("response").getJSONObject("data");
				result.payment_url = object.getString("payment_url");
				result.ref_id = object.getString("ref_id");
				result.status = object.getString("status");
				result.timestamp = object.getString("timestamp");
				result.expiry_time = object.getString("expiry_time");

			}else{
				result._status = false;
				result._message = root.getString("message");
			}
		}catch(Exception e){
      			e.printStackTrace();
      			result._status = false;
      			result._message = "exception " + e.getMessage();
		}
		return result;
	}
	
	
	/**
	 * Parses the reply to grabbing a treat. All three data fields are required.
	 */
	public TreatsGrabData getTreatGrab(){
		TreatsGrabData result= new TreatsGrabData(); 

		if (root == null) {
			result._status = false;
			result._message = "null";
		}

		try{
			if(root.getString("status").equals("1000")){
				result._status = true;
				result._message = root.getString("message");

				JSONObject object = root.getJSONObject("response").getJSONObject("data");
				result.voucher_code = object.getString("voucher_code");
				result.status = object.getString("status");
				result.timestamp = object.getString("timestamp");

			}else{
				result._status = false;
				result._message = root.getString("message");
			}
		}catch(Exception e){
      			e.printStackTrace();
      			result._status = false;
      			result._message = "exception " + e.getMessage();
		}
		return result;
	}
	
	/**
	 * Parses the reply to redeeming a treat. Both data fields are required.
	 */
	public TreatsRedeemData getTreatsRedeem(){
		TreatsRedeemData result= new TreatsRedeemData(); 

		if (root == null) {
			result._status = false;
			result._message = "null";
		}

		try{
			if(root.getString("status").equals("1000")){
				result._status = true;
				result._message = root.getString("message");

				JSONObject object = root.getJSONObject("response").getJSONObject("data");
				result.voucher_code = object.getString("voucher_code");
				result.redemption_timestamp = object.getString("redemption_timestamp");

			}else{
				result._status = false;
				result._message = root.getString("message");
			}
		}catch(Exception e){
      			e.printStackTrace();
      			result._status = false;
      			result._message = "exception " + e.getMessage();
		}
		return result;
	}	
	
	
	/**
	 * Unlike the deal getters, this expects the success code "200". The null check guards the
	 * parse, so a null root goes straight to the "null" message.
	 */
	public CCResult getCC(){
		System.out.println("DataParser.getCC()");
		
		CCResult result = new CCResult();
		
		if (root == null) {
			result._status = false;
			result._message = "null";		 	
        }else{
        	try{
            	if (root.getString("status").equals("200")) {
                    result._status = true;
                    result._message = root.getString("message");
                    JSONArray data = root.getJSONObject("response").getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        CC cc = new CC();
                        // Keys here are "CCID" and "Name", in that exact case. The outlet detail
                        // reads "ccid" in lower case.
                        cc.ccid = getString(data.getJSONObject(i), "CCID");
                        cc.name = getString(data.getJSONObject(i), "Name");
                        result._list.add(cc);
                    }
                } else {
                	result._status = false;
                    result._message = root.getString("message");
                }
            }catch(Exception e){
            	e.printStackTrace();
            	result._status = false;
            	result._message = "exception " + e.getMessage();
            }
        }
		return result;
	}
	/**
	 * Success is also "200" here. Unlike the other getters, a failure is not printed, so _message
	 * is the only trace of the error.
	 */
	public OutletDetailResult getOutletDetail(){
		OutletDetailResult result = new OutletDetailResult();
		
		if (root == null) {
			result._status = false;
			result._message = "null";
		}else{
			try {
              	if (root.getString("status").equals("200")) {
              		result._status = true;
              		result._message = root.getString("message");
              		// parent object
              		JSONObject data = root.getJSONObject("response").getJSONObject("data");
              		// Every outlet field goes through the class's own getString(JSONObject,
              		// String) helper, not JSONObject.getString directly.
              		result._outlet.ccid = getString(data, "ccid");
              		result._outlet.name = getString(data, "Name");
              		result._outlet.image = getString(data, "ImageFileName");
              		result._outlet.block = getString(data, "Block");
              		result._outlet.street_name = getString(data, "StreetName");
              		result._outlet.building_name = getString(data, "BuildingName");
              		result._outlet.floor = getString(data, "Floor");
              		result._outlet.unit = getString(data, "Unit");
              		result._outlet.postalCode = getString(data, "PostalCode");
              		result._outlet.phone = getString(data, "Phone");
              		result._outlet.fax = getString(data, "Fax");
              		result._outlet.operationHours = getString(data, "OperatingHours");
              		result._outlet.paymentHours = getString(data, "PaymentHours");
              		result._outlet.email = getString(data, "EmailAddress");
              		result._outlet.webUrl = getString(data, "WebsiteUrl");
                    } else {
                    	result._status = false;
                    	result._message = root.getString("message");
                    }
            	}catch(Exception e){
            		result._status = false;
            		result._message = "exception " + e.getMessage();
            	}
        }
		return result;
	}
	
	/**
	 * Status is kept as the raw code string, not a boolean. "-1111" marks a null root and "-9999"
	 * a JSON error. Every other code, including "1000" and "4002", is copied from the server with
	 * its message.
	 */
	public InviteFriendResult getInviteFriendResult(){
		InviteFriendResult result = new InviteFriendResult();
		if (root == null) {
			result._status = "-1111";
			result._message = "null";
		}else{
			try {
				String status = root.getString("status");
				if (status.equals("1000")) {
					result._status = "1000";
					result._message = root.getString("message");
				}else if(status.equals("4002")){
					result._status = status;
					result._message = root.getString("message");
				}else{
					result._status = status;
					result._message = root.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result._status = "-9999";
				result._message = "exception " + e.getMessage();
			}
        }
		return result;
	}
	
	/**
	 * On a null root, _message is left as Java null here, not the text "null" the other getters
	 * use.
	 */
	public ScanCouponResult scanCouponResult(){
	    ScanCouponResult result = new ScanCouponResult();
	    if (root == null) {
            result._status = false;
            result._message = null;
        }else{
        	try{
                if (root.getString("status").equals("1000")) {
                	result._status = true;
                    result._message = root.getString("message");
                    // "response" and then "data" are each read as text and parsed again into a new
                    // JSONObject. Invalid JSON at either level lands in the JSONException handler.
                    String response = root.getString("response");
                    JSONObject jo = new JSONObject(response);
                    String data = jo.getString("data");
                    JSONObject o = new JSONObject(data);
                    result.message = o.getString("message");
                    result.ecoupon_id = o.getString("ecoupon_id");
                    result.evoucher_id = o.getString("evoucher_id");
                }else {
                	result._status = false;
                	result._message = root.getString("message");
                }
            }catch (JSONException e) {
                 e.printStackTrace();
                 result._status = false;
                 result._message = "exception " + e.getMessage();
            }
       }
	 return result;
	}
	
	/**
	 * Follows the same two-step re-parse as scanCouponResult, but reads only the inner "message".
	 */
	public ScanEventResult scanEventResult(){
		ScanEventResult result = new ScanEventResult();
		if (root == null) {
            result._status = false;
            result._message = null;
        }else{
                try{
                        if (root.getString("status").equals("1000")) {
                        	result._status = true;
                            result._message = root.getString("message");
                            String response = root.getString("response");
                            JSONObject jo = new JSONObject(response);
                            String data = jo.getString("data");
                            JSONObject o = new JSONObject(data);
                            result.message = o.getString("message");
                        }else {
                        	result._status = false;
                            result._message = root.getString("message");
                        }
                }catch (JSONException e) {
                        e.printStackTrace();
                        result._status = false;
                        result._message = "exception " + e.getMessage();
                }
        }
		return result;
	}
	
	public ScanPhotoResult scanPhotoResult(){
		return null;
	}
	
	/**
	 * Follows the same two-step re-parse as scanCouponResult, but reads the AR photo id and image
	 * instead.
	 */
	public ScanARPhotoResult scanARPhotoResult(){
		ScanARPhotoResult result = new ScanARPhotoResult();
		 if (root == null) {
             result._status = false;
             result._message = null;
         }else{
             try{
                     if (root.getString("status").equals("1000")) {
                     	result._status = true;
                         result._message = root.getString("message");
                         String response = root.getString("response");
                         JSONObject jo = new JSONObject(response);
                         String data = jo.getString("data");
                         JSONObject o = new JSONObject(data);
                         result.arphoto_id = o.getString("arphoto_id");
                         result.img = o.getString("img");
                     }else {
                     	result._status = false;
                         result._message = root.getString("message");
                     }
             }catch (JSONException e) {
                     e.printStackTrace();
                     result._status = false;
                     result._message = "exception " + e.getMessage();
             }
         }
		 return result;
	}
	

	
}
