package sg.normetec.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the parsed API response into result objects for interest groups, treats, vouchers
 * and merchants.
 */
public class DataParser {

    /**
     * Every getter reads from this object. The caller must set it to the parsed response before
     * calling one.
     */
    private JSONObject root = null;
    JSONObject j;

    /**
     * Reads the interest-group list from response.data. On success _status is true, _message is
     * the server "message" and _list holds one entry per array item.
     */
    public InterestGroupInfoResult getInterestGroupCC(){
        InterestGroupInfoResult mResult = new InterestGroupInfoResult();

        // With no response loaded, this returns _status false and the literal message "null"
        // without reading anything.
        if(root == null){
            mResult._status = false;
            mResult._message = "null";
        }
        else {
            try {
                // This is an exact string match on "200". The treat and voucher getters expect
                // "1000" instead, so each getter must be used with the response it was written
                // for.
                if(root.getString("status").equals("200")){
                    // _status is set to true before the list is read. The catch below resets it to
                    // false, so true means the whole list was read without an exception.
                    mResult._status = true;
                    mResult._message = root.getString("message");

                    JSONObject jObj = root.getJSONObject("response");
                    JSONArray jArray = jObj.getJSONArray("data");

                    for(int i= 0 ; i < jArray.length(); i++){
                        InterestGroupInfo element = new InterestGroupInfo();
                        element.igid = getString(jArray.getJSONObject(i), "IGID");
                        element.paid = getString(jArray.getJSONObject(i), "pa_id");
                        element.ccid = getString(jArray.getJSONObject(i), "CCID");
                        element.title = getString(jArray.getJSONObject(i), "Name");
                        element.content = getString(jArray.getJSONObject(i), "Description");
                        element.image = getString(jArray.getJSONObject(i), "Image Filename");
                        mResult._list.add(element);
                    }
                }
                else {
                    mResult._status = false;
                    mResult._message = root.getString("message");
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
                mResult._status = false;
                mResult._message = "exception " + ex.getMessage();
            }
        }
        return mResult;
    }
    /**
     * Reads interest-group detail from response.data. The server may send either an array of
     * groups or a single object, and both shapes end up as entries in _list.
     */
    public InterestGroupDetailResult getInterestGroupDetail(){
        InterestGroupDetailResult mResult = new InterestGroupDetailResult();
        if(root == null){
            mResult._status = false;
            mResult._message = "null";
        }
        else
        {
            try
            {
                if(root.getString("status").equals("200"))
                {
                    mResult._status = true;
                    mResult._message = root.getString("message");
                    JSONObject jObj = root.getJSONObject("response");
                    // This catches more than a non-array "data". An exception while reading any
                    // array element also lands here. In that case getJSONObject("data") throws
                    // because "data" is an array, and the outer catch reports the failure with the
                    // elements already added still in _list.
                    try {
                        JSONArray jArray = jObj.getJSONArray("data");

                        for(int i= 0 ; i < jArray.length(); i++){
                            InterestGroupInfo element = new InterestGroupInfo();

                            element.id = getString(jArray.getJSONObject(i), "ID");
                            element.paid = getString(jArray.getJSONObject(i), "pa_id");
                            element.igid = getString(jArray.getJSONObject(i), "IGID");
                            element.ccid = getString(jArray.getJSONObject(i), "CCID");
                            element.post_title = getString(jArray.getJSONObject(i), "post_title");
                            element.title = getString(jArray.getJSONObject(i), "Name");
                            element.content = getString(jArray.getJSONObject(i), "Description");
                            element.image = getString(jArray.getJSONObject(i), "Image Filename");
                            element.date_from = getString(jArray.getJSONObject(i), "DateFrom");
                            element.date_to = getString(jArray.getJSONObject(i), "DateTo");
                            mResult._list.add(element);
                        }

                    }
                    catch (Exception e1) {
                        //"data" may be a single json object instead of a json array
                        JSONObject jObj2 = jObj.getJSONObject("data");
                        // The single-object shape fills fewer fields than the array shape: id
                        // takes the "IGID" value, and igid and post_title are not set.
                        InterestGroupInfo element = new InterestGroupInfo();
                        element.id = getString(jObj2, "IGID");
                        element.ccid = getString(jObj2, "CCID");
                        element.paid = getString(jObj2, "pa_id");
                        element.title = getString(jObj2, "Name");
                        element.content = getString(jObj2, "Description");
                        element.image = getString(jObj2, "Image Filename");
                        element.date_from = getString(jObj2, "DateFrom");
                        element.date_to = getString(jObj2, "DateTo");
                        mResult._list.add(element);
                    }
                }
                else
                {
                    mResult._status = false;
                    mResult._message = root.getString("message");
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
                mResult._status = false;
                mResult._message = "exception " + ex.getMessage();
            }
        }
        return mResult;
    }

    /**
     * Reads the treat list, with merchant data, from response.data. It succeeds only when "status"
     * is "1000", and every listed key must be present in every item.
     */
    public TreatsResult getTreats() {
        TreatsResult mResult = new TreatsResult();

        if (root == null) {
            mResult._status = false;
            mResult._message = "null";
        }

        try {
            if (root.getString("status").equals("1000")) {
                mResult._status = true;
                mResult._message = root.getString("message");
                JSONObject jObj = root.getJSONObject("response");
                JSONArray jArray = jObj.getJSONArray("data");
                // Every field here is read with the throwing org.json getters, so one missing or
                // mistyped key in any element stops the whole list. The catch then sets _status to
                // false, but _list keeps the elements added before the failing one, e.g. 2 of 5 if
                // the third lacks "likes".
                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject innerJSONObject = jArray.getJSONObject(i);
                    TreatsData element = new TreatsData();
                    element.id = innerJSONObject.getString("id");
                    element.title = innerJSONObject.getString("title");
                    element.description = innerJSONObject.getString("description");
                    element.likes  = innerJSONObject.getInt("likes");
                    element.images_thumb = innerJSONObject.getJSONObject("images").getString("thumb");
                    element.images_banner = innerJSONObject.getJSONObject("images").getString("banner");
                    element.validity_peroid_start_date = innerJSONObject.getJSONObject("validity_period").getString("start_date");
                    element.validity_peroid_start_time = innerJSONObject.getJSONObject("validity_period").getString("start_time");
                    element.validity_peroid_end_date = innerJSONObject.getJSONObject("validity_period").getString("end_date");
                    element.validity_peroid_end_time = innerJSONObject.getJSONObject("validity_period").getString("end_time");
                    element.redemption_peroid_start_date = innerJSONObject.getJSONObject("redemption_period").getString("start_date");
                    element.redemption_peroid_start_time = innerJSONObject.getJSONObject("redemption_period").getString("start_time");
                    element.redemption_peroid_end_date = innerJSONObject.getJSONObject("redemption_period").getString("end_date");
                    element.redemption_peroid_end_time = innerJSONObject.getJSONObject("redemption_period").getString("end_time");
                    element.categories = new ArrayList<String>();
                    element.required_points = innerJSONObject.getInt("required_points");

                    // Entries are converted with toString, so a number such as 3 becomes "3" and
                    // JSON null becomes "null". Strings are taken as they are.
                    for(int k = 0; k < innerJSONObject.getJSONArray("categories").length(); k++){
                        Object objectCategories = innerJSONObject.getJSONArray("categories").get(k);
                        element.categories.add(objectCategories.toString());
                    }


                    element.merchant_id  = innerJSONObject.getJSONObject("merchant").getString("id");
                    element.merchant_name = innerJSONObject.getJSONObject("merchant").getString("name");
                    element.merchant_images_full = innerJSONObject.getJSONObject("merchant").getJSONObject("images").getString("full");
                    element.merchant_images_thumb = innerJSONObject.getJSONObject("merchant").getJSONObject("images").getString("thumb");
                    mResult._list.add(element);
                }
            } else {
                mResult._status = false;
                mResult._message = root.getString("message");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mResult._status = false;
            mResult._message = "exception " + ex.getMessage();
        }
        return mResult;
    }

    /**
     * Reads acquired vouchers from response.data, either as an array or as a single object. In the
     * array shape every key except "redeemed_on" and "notice" is required.
     */
    public VoucherTreatsDataResult getVoucherTreats() {
        VoucherTreatsDataResult mResult = new VoucherTreatsDataResult();

        if (root == null) {
            mResult._status = false;
            mResult._message = "null";
        }

        try {
            if (root.getString("status").equals("1000")) {
                mResult._status = true;
                mResult._message = root.getString("message");
                JSONObject jObj = root.getJSONObject("response");
                try {
                    JSONArray jArray = jObj.getJSONArray("data");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject innerJSONObject = jArray.getJSONObject(i);

                        VoucherTreatsData element = new VoucherTreatsData();
                        element.title = innerJSONObject.getString("title");
                        element.description = innerJSONObject.getString("description");
                        element.images_thumb = innerJSONObject.getJSONObject("images").getString("thumb");
                        element.images_banner = innerJSONObject.getJSONObject("images").getString("banner");
                        element.redemption_peroid_start_date = innerJSONObject.getJSONObject("redemption_period").getString("start_date");
                        element.redemption_peroid_start_time = innerJSONObject.getJSONObject("redemption_period").getString("start_time");
                        element.redemption_peroid_end_date = innerJSONObject.getJSONObject("redemption_period").getString("end_date");
                        element.redemption_peroid_end_time = innerJSONObject.getJSONObject("redemption_period").getString("end_time");
                        element.categories = new ArrayList<String>();
                        element.required_points = innerJSONObject.getInt("required_points");

                        for (int k = 0; k < innerJSONObject.getJSONArray("categories").length(); k++) {
                            Object objectCategories = innerJSONObject.getJSONArray("categories").get(k);
                            element.categories.add(objectCategories.toString());
                        }
                        element.required_points = innerJSONObject.getInt("required_points");
                        element.voucher_code = innerJSONObject.getString("voucher_code");
                        element.acquired_on = innerJSONObject.getString("acquired_on");
                        // "redeemed_on" may be absent, e.g. for a voucher not yet used. A failed
                        // read is ignored, and the field keeps the value VoucherTreatsData gave
                        // it.
                        try {
                            element.redeemed_on = innerJSONObject.getString("redeemed_on");
                        } catch (Exception e) {
                        }

                        element.status = innerJSONObject.getString("status");
                        // "notice" is optional in the same way, and a failed read leaves the field
                        // as it was.
                        try {
                            element.notice = innerJSONObject.getString("notice");
                        } catch (Exception e) {
                        }

                        element.merchant_id = innerJSONObject.getJSONObject("merchant").getString("id");
                        element.merchant_name = innerJSONObject.getJSONObject("merchant").getString("name");
                        element.merchant_images_full = innerJSONObject.getJSONObject("merchant").getJSONObject("images").getString("full");
                        element.merchant_images_thumb = innerJSONObject.getJSONObject("merchant").getJSONObject("images").getString("thumb");
                        mResult._list.add(element);
                    }
                } catch (Exception e1) {
                    //"data" may be a single json object instead of a json array
                    JSONObject jObj2 = jObj.getJSONObject("data");
                    // Only title and description are taken from the single-object shape. Points,
                    // codes, dates and merchant data are not read in this case.
                    VoucherTreatsData element = new VoucherTreatsData();
                    try {
                        element.title = getString(jObj2, "title");
                    } catch (Exception e2) {
                        e1.printStackTrace();
                    }
                    try {
                        element.description = getString(jObj2, "description");
                    } catch (Exception e2) {
                        e1.printStackTrace();
                    }
                    mResult._list.add(element);
                }
            } else {
                mResult._status = false;
                mResult._message = root.getString("message");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mResult._status = false;
            mResult._message = "exception " + ex.getMessage();
        }
        return mResult;
    }

    /**
     * Reads one acquired voucher from response.data into mResult.treatsData. The "data" value must
     * be an object here, not an array.
     */
    public VoucherTreatsDataDetailResult getVoucherTreatsDetail() {
        VoucherTreatsDataDetailResult mResult = new VoucherTreatsDataDetailResult();

        if (root == null) {
            mResult._status = false;
            mResult._message = "null";
        }

        try {
            if (root.getString("status").equals("1000")) {
                mResult._status = true;
                mResult._message = root.getString("message");
                JSONObject jObj = root.getJSONObject("response").getJSONObject("data");

                // title, description and tnc each have their own try, so a failure leaves only
                // that field unset. The reads that follow have no local guard, and a failure there
                // goes to the outer catch.
                try {
                    mResult.treatsData.title = getString(jObj, "title");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    mResult.treatsData.description = getString(jObj, "description");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    mResult.treatsData.tnc = getString(jObj, "tnc");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // images, redemption_period and merchant are read through the class helpers rather
                // than the org.json getters directly.
                JSONObject images = getJSONObject(jObj, "images");
                mResult.treatsData.images_full = getString(images, "full");
                mResult.treatsData.images_thumb = getString(images, "thumb");
                mResult.treatsData.images_banner = getString(images, "banner");

                JSONObject redemption_period = getJSONObject(jObj, "redemption_period");
                mResult.treatsData.redemption_peroid_start_date = getString(redemption_period, "start_date");
                mResult.treatsData.redemption_peroid_start_time = getString(redemption_period, "start_time");
                mResult.treatsData.redemption_peroid_end_date = getString(redemption_period, "end_date");
                mResult.treatsData.redemption_peroid_end_time = getString(redemption_period, "end_time");

                mResult.treatsData.required_points = getInt(jObj, "required_points");
                mResult.treatsData.categories = new ArrayList<String>();
                // The "categories" array is read again outside the per-entry try on every pass. A
                // missing key aborts the parse here, and the fields after this loop stay unset.
                for (int k = 0; k < jObj.getJSONArray("categories").length(); k++) {
                    try {
                        mResult.treatsData.categories.add(jObj.getJSONArray("categories").getString(k).toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                mResult.treatsData.required_points = getInt(jObj, "required_points");
                mResult.treatsData.voucher_code = getString(jObj, "voucher_code");
                mResult.treatsData.acquired_on = getString(jObj, "acquired_on");
                mResult.treatsData.redeemed_on = getString(jObj, "redeemed_on");
                mResult.treatsData.status = getString(jObj, "status");

                JSONObject merchant = getJSONObject(jObj, "merchant");
                mResult.treatsData.merchant_id = getString(merchant, "id");
                mResult.treatsData.merchant_name = getString(merchant, "name");
                JSONObject merchant_images = getJSONObject(merchant, "images");
                mResult.treatsData.merchant_images_full = getString(merchant_images, "full");
                mResult.treatsData.merchant_images_thumb = getString(merchant_images, "thumb");

            } else {
                mResult._status = false;
                mResult._message = root.getString("message");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mResult._status = false;
            mResult._message = "exception " + ex.getMessage();
        }
        return mResult;
    }

    /**
     * Same layout as getVoucherTreatsDetail, but for deals. It reads "purchased_on" instead of
     * "acquired_on" and "redeemed_on", and does not read "required_points".
     */
    public VoucherDealsDataDetailResult getVoucherDealsDetail() {
        VoucherDealsDataDetailResult mResult = new VoucherDealsDataDetailResult();

        if (root == null) {
            mResult._status = false;
            mResult._message = "null";
        }

        try {
            if (root.getString("status").equals("1000")) {
                mResult._status = true;
                mResult._message = root.getString("message");
                JSONObject jObj = root.getJSONObject("response").getJSONObject("data");

                try {
                    mResult.treatsData.title = getString(jObj, "title");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    mResult.treatsData.description = getString(jObj, "description");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    mResult.treatsData.tnc = getString(jObj, "tnc");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                JSONObject images = getJSONObject(jObj, "images");
                mResult.treatsData.images_full = getString(images, "full");
                mResult.treatsData.images_thumb = getString(images, "thumb");
                mResult.treatsData.images_banner = getString(images, "banner");

                JSONObject redemption_period = getJSONObject(jObj, "redemption_period");
                mResult.treatsData.redemption_peroid_start_date = getString(redemption_period, "start_date");
                mResult.treatsData.redemption_peroid_start_time = getString(redemption_period, "start_time");
                mResult.treatsData.redemption_peroid_end_date = getString(redemption_period, "end_date");
                mResult.treatsData.redemption_peroid_end_time = getString(redemption_period, "end_time");

                mResult.treatsData.categories = new ArrayList<String>();
                for (int k = 0; k < jObj.getJSONArray("categories").length(); k++) {
                    try {
                        mResult.treatsData.categories.add(jObj.getJSONArray("categories").getString(k).toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                mResult.treatsData.voucher_code = getString(jObj, "voucher_code");
                mResult.treatsData.purchased_on = getString(jObj, "purchased_on");
                mResult.treatsData.status = getString(jObj, "status");

                JSONObject merchant = getJSONObject(jObj, "merchant");
                mResult.treatsData.merchant_id = getString(merchant, "id");
                mResult.treatsData.merchant_name = getString(merchant, "name");
                JSONObject merchant_images = getJSONObject(merchant, "images");
                mResult.treatsData.merchant_images_full = getString(merchant_images, "full");
                mResult.treatsData.merchant_images_thumb = getString(merchant_images, "thumb");

            } else {
                mResult._status = false;
                mResult._message = root.getString("message");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mResult._status = false;
            mResult._message = "exception " + ex.getMessage();
        }
        return mResult;
    }

    //like getTreats, without the merchant fields
    public TreatsResult getTreatsMerchant() {
        TreatsResult mResult = new TreatsResult();

        if (root == null) {
            mResult._status = false;
            mResult._message = "null";
        }

        try {
            if (root.getString("status").equals("1000")) {
                mResult._status = true;
                mResult._message = root.getString("message");
                JSONObject jObj = root.getJSONObject("response");
                JSONArray jArray = jObj.getJSONArray("data");

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject innerJSONObject = jArray.getJSONObject(i);

                    TreatsData element = new TreatsData();
                    element.id = innerJSONObject.getString("id");
                    element.title = innerJSONObject.getString("title");
                    element.description = innerJSONObject.getString("description");
                    element.likes = innerJSONObject.getInt("likes");
                    element.images_thumb = innerJSONObject.getJSONObject("images").getString("thumb");
                    element.images_banner = innerJSONObject.getJSONObject("images").getString("banner");
                    element.validity_peroid_start_date = innerJSONObject.getJSONObject("validity_period").getString("start_date");
                    element.validity_peroid_start_time = innerJSONObject.getJSONObject("validity_period").getString("start_time");
                    element.validity_peroid_end_date = innerJSONObject.getJSONObject("validity_period").getString("end_date");
                    element.validity_peroid_end_time = innerJSONObject.getJSONObject("validity_period").getString("end_time");
                    element.redemption_peroid_start_date = innerJSONObject.getJSONObject("redemption_period").getString("start_date");
                    element.redemption_peroid_start_time = innerJSONObject.getJSONObject("redemption_period").getString("start_time");
                    element.redemption_peroid_end_date = innerJSONObject.getJSONObject("redemption_period").getString("end_date");
                    element.redemption_peroid_end_time = innerJSONObject.getJSONObject("redemption_period").getString("end_time");
                    element.categories = new ArrayList<String>();
                    element.required_points = innerJSONObject.getInt("required_points");

                    for (int k = 0; k < innerJSONObject.getJSONArray("categories").length(); k++) {
                        Object objectCategories = innerJSONObject.getJSONArray("categories").get(k);
                        element.categories.add(objectCategories.toString());
                    }

                    mResult._list.add(element);
                }
            } else {
                mResult._status = false;
                mResult._message = root.getString("message");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mResult._status = false;
            mResult._message = "exception " + ex.getMessage();
        }
        return mResult;
    }

    /**
     * Reads one treat, with merchant and outlets, from response.data. Core fields must all be
     * present. Categories, merchant and outlets may each be partly missing without failing the
     * whole parse.
     */
    public TreatDetailResult getTreatDetail() {
        TreatDetailResult mResult = new TreatDetailResult();

        if (root == null) {
            mResult._status = false;
            mResult._message = "null";
        }

        try {
            if (root.getString("status").equals("1000")) {
                mResult._status = true;
                mResult._message = root.getString("message");
                JSONObject jObj = root.getJSONObject("response").getJSONObject("data");

                TreatDetailData element = new TreatDetailData();

                element.id = jObj.getString("id");
                element.title = jObj.getString("title");
                element.description = jObj.getString("description");
                element.tnc = jObj.getString("tnc");
                element.likes = jObj.getInt("likes");
                element.images_full = jObj.getJSONObject("images").getString("full");
                element.images_thumb = jObj.getJSONObject("images").getString("thumb");
                element.images_banner = jObj.getJSONObject("images").getString("banner");
                element.validity_peroid_start_date = jObj.getJSONObject("validity_period").getString("start_date");
                element.validity_peroid_start_time = jObj.getJSONObject("validity_period").getString("start_time");
                element.validity_peroid_end_date = jObj.getJSONObject("validity_period").getString("end_date");
                element.validity_peroid_end_time = jObj.getJSONObject("validity_period").getString("end_time");
                element.redemption_peroid_start_date = jObj.getJSONObject("redemption_period").getString("start_date");
                element.redemption_peroid_start_time = jObj.getJSONObject("redemption_period").getString("start_time");
                element.redemption_peroid_end_date = jObj.getJSONObject("redemption_period").getString("end_date");
                element.redemption_peroid_end_time = jObj.getJSONObject("redemption_period").getString("end_time");
                element.categories = new ArrayList<String>();
                element.required_points = jObj.getInt("required_points");

                JSONArray jsonArrayCategories = jObj.getJSONArray("categories");

                // One try wraps the whole loop, so the first entry that fails stops the loop.
                // Entries before it are kept and parsing goes on with the merchant.
                try {
                    for (int j = 0; j < jsonArrayCategories.length(); j++) {

                        element.categories.add(jsonArrayCategories.get(j).toString());

                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // The merchant fields are read in order inside one try. A missing key keeps the
                // fields before it and skips the rest. For example, with no "email", id, name and
                // both images are set, but website and contact are not.
                try {
                    element.merchant_id = jObj.getJSONObject("merchant").getString("id");
                    element.merchant_name = jObj.getJSONObject("merchant").getString("name");
                    element.merchant_images_full = jObj.getJSONObject("merchant").getJSONObject("images").getString("full");
                    element.merchant_images_thumb = jObj.getJSONObject("merchant").getJSONObject("images").getString("thumb");
                    element.merchant_email = jObj.getJSONObject("merchant").getString("email");
                    element.merchant_website = jObj.getJSONObject("merchant").getString("website");
                    element.merchant_contact = jObj.getJSONObject("merchant").getString("contact");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                element.outlets = new ArrayList<DealsOutletData>();
                // This read is outside the guarded blocks, so a missing "outlets" key aborts the
                // whole parse. details is then never assigned and _status ends false.
                JSONArray jsonArrayOutlets = jObj.getJSONArray("outlets");

                // As with categories, a failing outlet ends the loop. Earlier outlets stay in the
                // list, and the parse goes on to set details.
                try {
                    for (int j = 0; j < jsonArrayOutlets.length(); j++) {

                        DealsOutletData outlet = new DealsOutletData();
                        JSONObject outletjObj = jsonArrayOutlets.getJSONObject(j);

                        outlet.id = jObj.getString("id");
                        outlet.name = outletjObj.getString("name");
                        outlet.address = outletjObj.getString("address");
                        outlet.city = outletjObj.getString("city");
                        outlet.postal_code = outletjObj.getString("postal_code");
                        outlet.phone = outletjObj.getString("phone");

                        // The coordinates are kept as strings. Converting them to numbers is left
                        // to whoever uses the outlet.
                        outlet.lat = outletjObj.getString("lat");
                        outlet.lng = outletjObj.getString("lng");

                        element.outlets.add(outlet);

                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // details is assigned only after every step above has passed. Any exception that
                // reaches the outer catch leaves it as TreatDetailResult created it.
                mResult.details = element;
            } else {
                mResult._status = false;
                mResult._message = root.getString("message");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mResult._status = false;
            mResult._message = "exception " + ex.getMessage();
        }
        return mResult;
    }

}
