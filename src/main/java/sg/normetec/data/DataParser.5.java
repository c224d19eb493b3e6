package sg.normetec.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's JSON envelope held in root into typed result objects. Most getters follow one
 * shape. A null root gives _status false. Status "1000" gives _status true with the server message
 * and the parsed data. Any other status gives _status false with the server message. A JSON error
 * gives _status false with "exception " and the error text.
 */
public class DataParser {
    JSONObject j;
    /**
     * Every getter except getCalendarEventInfoMonth reads from this. While it is null, each
     * returns a failed result without reading any JSON.
     */
    private JSONObject root = null;

    public InboxMessageThreadsResult getInboxMessageThreads() {
        InboxMessageThreadsResult result = new InboxMessageThreadsResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                // Success depends only on the status string equalling exactly "1000". Any other
                // value counts as a server-side failure, and its "message" is passed through. A
                // missing "status" or "message" key throws and lands in the catch below.
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");
                    JSONArray jarrData = root.getJSONObject("response").getJSONArray("data");
                    for (int i = 0; i < jarrData.length(); i++) {
                        InboxMessageThread element = new InboxMessageThread();
                        JSONObject obj = jarrData.getJSONObject(i);
                        // thread_id and is_read go through getInt and must be numeric.
                        // last_user_id is read as a string, though the sender's user_id below is
                        // read as an int.
                        element.thread_id = obj.getInt("thread_id");
                        element.last_user_id = obj.getString("last_user_id");
                        element.last_message = obj.getString("last_message");
                        element.modified = obj.getString("modified");
                        element.is_read = obj.getInt("is_read");
                        // thread_users is kept as the raw JSONObject, not split into fields.
                        element.thread_users = obj.getJSONObject("thread_users");
                        JSONObject lastSenderObj = obj.getJSONObject("last_sender");
                        element.last_sender.user_id = lastSenderObj.getInt("user_id");
                        element.last_sender.first_name = lastSenderObj.getString("first_name");
                        element.last_sender.last_name = lastSenderObj.getString("last_name");
                        element.last_sender.display_name = lastSenderObj.getString("display_name");
                        element.last_sender.picture = lastSenderObj.getString("picture");
                        result._list.add(element);
                    }
                } else {
                    result._status = false;
                    result._message = root.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result._status = false;
                result._message = "exception " + e.getMessage();
            }
        }
        return result;
    }

    public AlertResult getInboxAlerts() {
        AlertResult result = new AlertResult();
        if (root == null) {
            result._status = false;
            // Here a null root reports an empty message rather than "null" as the other getters
            // do.
            result._message = "";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");
                    JSONArray jarrData = root.getJSONObject("response").getJSONArray("data");
                    for (int i = 0; i < jarrData.length(); i++) {
                        Alert element = new Alert();
                        element.alert_id = getString(jarrData.getJSONObject(i), "alert_id");
                        element.type = getString(jarrData.getJSONObject(i), "request_type");
                        element.content = getString(jarrData.getJSONObject(i), "content");
                        element.date = getString(jarrData.getJSONObject(i), "created");
                        JSONObject senderObj = jarrData.getJSONObject(i).getJSONObject("sender");
                        element.sender.id = getString(senderObj, "user_id");
                        element.sender.first_name = getString(senderObj, "first_name");
                        element.sender.last_name = getString(senderObj, "last_name");
                        element.sender.image = getString(senderObj, "picture");

                        // The "request" object is fetched for every alert, not just events. An
                        // alert of any type without it throws and fails the whole result.
                        JSONObject requestObj = jarrData.getJSONObject(i).getJSONObject("request");
                        // Event fields are filled only when request_type, trimmed and lower-cased,
                        // equals "event". So " Event " matches but "events" does not. Other alert
                        // types leave object_id, object_type and request_title as the Alert was
                        // constructed.
                        if (element.type.trim().toLowerCase().equals("event")) {
                            element.object_id = getString(requestObj, "event_id");
                            element.object_type = getString(requestObj, "event_type");
                            element.request_title = getString(requestObj, "title");
                        }
                        result._list.add(element);
                    }
                } else {
                    result._status = false;
                    result._message = root.getString("message");
                }
            } catch (Exception e) {
                result._message = "";
                result._status = false;
            }
        }
        return result;
    }

    public InboxAnnouncementsResult getInboxAnnouncements() {
        InboxAnnouncementsResult result = new InboxAnnouncementsResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");
                    JSONArray jarrData = root.getJSONObject("response").getJSONArray("data");
                    for (int i = 0; i < jarrData.length(); i++) {
                        InboxAnnouncement element = new InboxAnnouncement();
                        JSONObject obj = jarrData.getJSONObject(i);
                        element.announcement_id = obj.getString("announcement_id");
                        // In announcements the sender is a plain string, whereas messages and
                        // alerts carry a sender object.
                        element.sender = obj.getString("sender");
                        element.content = obj.getString("content");
                        element.created = obj.getString("created");
                        element.is_read = obj.getInt("is_read");
                        result._list.add(element);
                    }
                } else {
                    result._status = false;
                    result._message = root.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result._status = false;
                result._message = "exception " + e.getMessage();
            }
        }
        return result;
    }

    public InboxThreadInfo getThreadInfo() {
        InboxThreadInfo result = new InboxThreadInfo();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");
                    // The thread id is read as a string from response.data, which must be an
                    // object here, not an array.
                    result._threadId = root.getJSONObject("response").getJSONObject("data").getString("thread_id");
                } else {
                    result._status = false;
                    result._message = root.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result._status = false;
                result._message = "exception " + e.getMessage();
            }
        }
        return result;
    }

    public InboxMessagesResult getMessages() {
        InboxMessagesResult result = new InboxMessagesResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");
                    JSONArray jarrData = root.getJSONObject("response").getJSONArray("data");
                    for (int i = 0; i < jarrData.length(); i++) {
                        InboxMessage element = new InboxMessage();
                        JSONObject obj = jarrData.getJSONObject(i);
                        element.message_id = obj.getInt("message_id");
                        element.user_id = obj.getInt("user_id");
                        element.content = obj.getString("content");
                        element.created = obj.getString("created");
                        // Here is_read arrives as a JSON boolean, while threads and announcements
                        // read it with getInt. Only true sets 1; false leaves the value the
                        // InboxMessage was constructed with.
                        if (obj.getBoolean("is_read")) {
                            element.is_read = 1;
                        }
                        JSONObject senderObj = obj.getJSONObject("sender");
                        element.sender_user_id = senderObj.getInt("user_id");
                        element.sender_first_name = senderObj.getString("first_name");
                        element.sender_last_name = senderObj.getString("last_name");
                        element.sender_picture = senderObj.getString("picture");
                        result._list.add(element);
                    }
                } else {
                    result._status = false;
                    result._message = root.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result._status = false;
                result._message = "exception " + e.getMessage();
            }
        }
        return result;
    }

    /**
     * Only the status and message are read, and any payload in the response is ignored.
     * rejectAlert, sendReplyMessage, deleteMessages, deleteThread and startThread have the same
     * body.
     */
    public GeneralResult acceptAlert() {
        GeneralResult result = new GeneralResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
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
        }
        return result;
    }

    public GeneralResult rejectAlert() {
        GeneralResult result = new GeneralResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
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
        }
        return result;
    }

    public GeneralResult sendReplyMessage() {
        GeneralResult result = new GeneralResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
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
        }
        return result;
    }

    public GeneralResult deleteMessages() {
        GeneralResult result = new GeneralResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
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
        }
        return result;
    }

    public GeneralResult deleteThread() {
        GeneralResult result = new GeneralResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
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
        }
        return result;
    }

    public GeneralResult startThread() {
        GeneralResult result = new GeneralResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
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
        }
        return result;
    }

    public WalletCouponsResult getCoupons() {
        WalletCouponsResult result = new WalletCouponsResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");
                    JSONArray jarrData = root.getJSONObject("response").getJSONArray("data");
                    for (int i = 0; i < jarrData.length(); i++) {
                        WalletCoupon element = new WalletCoupon();
                        // Each array item wraps the coupon under "Ecoupon". The optional
                        // "Evoucher" sits beside it in the same item, not inside the coupon.
                        JSONObject obj = jarrData.getJSONObject(i).getJSONObject("Ecoupon");
                        element.ecoupon_id = obj.getString("ecoupon_id");
                        element.title = obj.getString("title");
                        element.provider = obj.getString("provider");
                        element.type = obj.getString("type");
                        JSONObject validityObj = obj.getJSONObject("validity_period");
                        element.validity_period_start_date = validityObj.getString("start_date");
                        element.validity_period_start_time = validityObj.getString("start_time");
                        element.validity_period_end_date = validityObj.getString("end_date");
                        element.validity_period_end_time = validityObj.getString("end_time");
                        element.img_thumb = obj.getJSONObject("images").getString("img_thumb");

                        // Without an Evoucher the evoucher fields stay as the WalletCoupon was
                        // constructed, and the coupon is still listed.
                        if (jarrData.getJSONObject(i).has("Evoucher")) {
                            JSONObject evoucherObj = jarrData.getJSONObject(i).getJSONObject("Evoucher");
                            element.evoucher_id = evoucherObj.getString("evoucher_id");
                            element.evoucher_status = evoucherObj.getString("status");
                            element.evoucher_redemption_timpestamp = evoucherObj.getString("redemption_timestamp");
                        }

                        // Categories are appended in array order and duplicates are kept, so
                        // ["food","food"] adds two entries. "categories" is required; if it is
                        // missing, the whole list fails.
                        JSONArray catJArr = obj.getJSONArray("categories");
                        for (int j = 0; j < catJArr.length(); j++) {
                            element.categories.add(catJArr.getString(j));
                        }
                        result._list.add(element);
                    }
                } else {
                    result._status = false;
                    result._message = root.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result._status = false;
                result._message = "exception " + e.getMessage();
            }
        }
        return result;
    }

    public WalletCouponDetailsResult getCouponDetails() {
        WalletCouponDetailsResult result = new WalletCouponDetailsResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");

                    // Here data is a single object rather than an array as in getCoupons. The full
                    // image comes from the "img" key.
                    JSONObject data = root.getJSONObject("response").getJSONObject("data");
                    WalletCouponDetail element = new WalletCouponDetail();
                    JSONObject obj = data.getJSONObject("Ecoupon");
                    element.ecoupon_id = obj.getString("ecoupon_id");
                    element.title = obj.getString("title");
                    element.description = obj.getString("description");
                    element.tnc = obj.getString("tnc");
                    element.provider = obj.getString("provider");
                    element.type = obj.getString("type");

                    JSONObject validityObj = obj.getJSONObject("validity_period");
                    element.validity_period_start_date = validityObj.getString("start_date");
                    element.validity_period_start_time = validityObj.getString("start_time");
                    element.validity_period_end_date = validityObj.getString("end_date");
                    element.validity_period_end_time = validityObj.getString("end_time");

                    JSONObject imgOjb = obj.getJSONObject("images");
                    element.img_full = imgOjb.getString("img");
                    element.img_thumb = imgOjb.getString("img_thumb");

                    if (data.has("Evoucher")) {
                        JSONObject evoucherObj = data.getJSONObject("Evoucher");
                        element.evoucher_id = evoucherObj.getString("evoucher_id");
                        element.evoucher_status = evoucherObj.getString("status");
                        element.evoucher_redemption_timpestamp = evoucherObj.getString("redemption_timestamp");
                    }

                    JSONArray catJArr = obj.getJSONArray("categories");
                    for (int j = 0; j < catJArr.length(); j++) {
                        element.categories.add(catJArr.getString(j));
                    }
                    result.data = element;

                } else {
                    result._status = false;
                    result._message = root.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result._status = false;
                result._message = "exception " + e.getMessage();
            }
        }
        return result;
    }

    public WalletRedeemResult requestRedeem() {
        WalletRedeemResult result = new WalletRedeemResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");
                    JSONObject data = root.getJSONObject("response").getJSONObject("data");
                    // A "1000" status without an Evoucher still returns _status true, with
                    // result.evoucher left as constructed.
                    if (data.has("Evoucher")) {
                        JSONObject evouObj = data.getJSONObject("Evoucher");
                        result.evoucher.evoucher_id = evouObj.getString("evoucher_id");
                        result.evoucher.status = evouObj.getString("status");
                        result.evoucher.redemption_timestamp = evouObj.getString("redemption_timestamp");
                    }
                } else {
                    result._status = false;
                    result._message = root.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result._status = false;
                result._message = "exception " + e.getMessage();
            }
        }
        return result;
    }

    public CalendarEventInfoResult getCalendarEventInfoDay() {
        CalendarEventInfoResult result = new CalendarEventInfoResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");
                    JSONArray jsData = root.getJSONObject("response").getJSONArray("data");

                    // A fresh list is made on every "1000" response, so events from an earlier
                    // call are never mixed in. Events keep their array order.
                    result._listEvent = new ArrayList<CalendarEventInfo>();

                    for (int i = 0; i < jsData.length(); i++) {
                        CalendarEventInfo detail = new CalendarEventInfo();
                        JSONObject obj = jsData.getJSONObject(i);

                        // Each field is read in its own try, so a missing or non-string field
                        // leaves only that field unset and the event is still added. The order of
                        // these reads does not matter.
                        try {
                            detail._all_day = obj.getString("all_day");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._created = obj.getString("created");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._description = obj.getString("description");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._end_date = obj.getString("end_date");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            detail._end_time = obj.getString("end_time");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._event_id = obj.getString("event_id");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._location = obj.getString("location");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._start_date = obj.getString("start_date");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._modified = obj.getString("modified");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._start_time = obj.getString("start_time");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._title = obj.getString("title");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A failure on "type" is swallowed without a stack trace, unlike the other
                        // fields.
                        try {
                            detail._type = obj.getString("type");
                        } catch (Exception e) {
                        }
                        result._listEvent.add(detail);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result._status = false;
                result._message = "exception " + e.getMessage();
            }
        }
        return result;
    }

    /**
     * This parses exactly as getCalendarEventInfoDay does.
     */
    public CalendarEventInfoResult getCalendarEventInfoWeek() {
        CalendarEventInfoResult result = new CalendarEventInfoResult();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");
                    JSONArray jsData = root.getJSONObject("response").getJSONArray("data");

                    result._listEvent = new ArrayList<CalendarEventInfo>();

                    for (int i = 0; i < jsData.length(); i++) {
                        CalendarEventInfo detail = new CalendarEventInfo();
                        JSONObject obj = jsData.getJSONObject(i);
                        try {
                            detail._all_day = obj.getString("all_day");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._created = obj.getString("created");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._description = obj.getString("description");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._end_date = obj.getString("end_date");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            detail._end_time = obj.getString("end_time");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._event_id = obj.getString("event_id");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._location = obj.getString("location");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._start_date = obj.getString("start_date");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._modified = obj.getString("modified");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._start_time = obj.getString("start_time");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            detail._title = obj.getString("title");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            detail._type = obj.getString("type");
                        } catch (Exception e) {
                        }

                        result._listEvent.add(detail);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result._status = false;
                result._message = "exception " + e.getMessage();
            }
        }
        return result;
    }

    /**
     * This parses the string passed in and ignores root.
     */
    public CalendarEventInfoResult getCalendarEventInfoMonth(String resultObject) {

        CalendarEventInfoResult result = new CalendarEventInfoResult();
        if (resultObject == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                // Only checks that the response is valid JSON; no events are read from it.
                new JSONObject(resultObject);
            } catch (JSONException e) {
                e.printStackTrace();
                result._status = false;
                result._message = "exception " + e.getMessage();
                // On malformed JSON this returns null rather than a failed result. Callers must
                // check for null as well as _status. A null argument instead gives a result with
                // _status false.
                result = null;
            }
        }
        return result;
    }

    public CalendarEventDetailReturn getCalendarEventDetail() {
        CalendarEventDetailReturn result = new CalendarEventDetailReturn();
        if (root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {
                if (root.getString("status").equals("1000")) {
                    result._status = true;
                    result._message = root.getString("message");
                    JSONObject dataObj = root.getJSONObject("response").getJSONObject("data");

                    result._event.event_id = getString(dataObj, "event_id");
                    result._event.type = getString(dataObj, "type");
                    result._event.title = getString(dataObj, "title");
                    result._event.description = getString(dataObj, "description");
                    result._event.location = getString(dataObj, "location");
                    result._event.date_start = getString(dataObj, "start_date");
                    result._event.date_end = getString(dataObj, "end_date");
                    result._event.time_start = getString(dataObj, "start_time");
                    result._event.time_end = getString(dataObj, "end_time");

                    // Invitees are optional; without the key the invitee list is left as
                    // constructed.
                    if (dataObj.has("invitees")) {
                        JSONArray arr = dataObj.getJSONArray("invitees");
                        for (int i = 0; i < arr.length(); i++) {
                            Invitee element = new Invitee();
                            element.id = getString(arr.getJSONObject(i), "user_id");
                            element.first_name = getString(arr.getJSONObject(i), "first_name");
                            element.last_name = getString(arr.getJSONObject(i), "last_name");
                            element.image = getString(arr.getJSONObject(i), "picture");
                            element.status = getString(arr.getJSONObject(i), "status");
                            result._event.invitees.add(element);
                        }
                    }
                } else {
                    result._status = false;
                    result._message = root.getString("message");
                }
            } catch (Exception e) {
                result._status = false;
                result._message = "null";
            }
        }
        return result;
    }

}
