package sg.normetec.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts the server's JSON envelope into typed result objects. Every getter follows the same
 * rules: a "status" of "1000" means success, "message" is copied on both success and failure, and
 * the payload sits under response, then data. JSONException is caught in each getter and reported
 * as _status false with "exception " plus the library message.
 */
public class DataParser {

    /**
     * Envelope read by every getter. While it is null, each getter returns _status false with the
     * message "null" and reads nothing.
     */
    private JSONObject root = null;

    /**
     * Builds the leaderboard in server order. An entry is kept even when some of its fields are
     * missing or of the wrong type. Those fields keep their defaults, and the stack trace is
     * printed.
     */
    public LeaderBoardResult getLeaderBoard() {

        LeaderBoardResult result = new LeaderBoardResult();
        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                // Only the exact status text "1000" counts as success. Any other value takes the
                // else branch, which still requires a "message" key.
                if (status.equals("1000")) {
                    // _status is set to true before the payload is parsed. If a later step throws,
                    // the catch sets it back to false, but fields already filled stay filled.
                    result._status = true;
                    result._message = this.root.getString("message");
                    // The response and data are read as text and parsed again. Text that is not
                    // valid JSON raises JSONException and fails the whole call.
                    String response = this.root.getString("response");

                    JSONObject ob = new JSONObject(response);
                    String data = ob.getString("data");
                    JSONArray array = new JSONArray(data);

                    // The list is created before the loop. If an element that is not an object
                    // throws partway through, the result is marked failed but keeps the entries
                    // added so far.
                    result._list = new ArrayList<LeaderBoard>();
                    for (int i = 0; i < array.length(); i++) {
                        LeaderBoard leader = new LeaderBoard();
                        JSONObject element = array.getJSONObject(i);
                        try {
                            String first_name = element.getString("first_name");
                            leader._first_name = first_name;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        try {
                            String last_name = element.getString("last_name");
                            leader._last_name = last_name;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        try {
                            String picture = element.getString("picture");
                            leader._picture = picture;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        try {
                            // Ranking and points must be readable as ints. Otherwise they stay at
                            // their defaults and the entry is still added.
                            int ranking = element.getInt("ranking");
                            leader._ranking = ranking;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        try {
                            int points = element.getInt("points");
                            leader._points = points;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        try {
                            String user_id = element.getString("user_id");
                            leader._user_id = user_id;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        result._list.add(leader);
                    }
                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
                }
            } catch (JSONException e) {

                e.printStackTrace();
                result._status = false;
                // The "exception " prefix separates local parse failures from messages sent by the
                // server.
                result._message = "exception " + e.getMessage();
            }
        }

        return result;
    }

    /**
     * Reads one user's badge summary. Here data is a single object holding the user fields and
     * three badge arrays.
     */
    public BadgesResult getBadges() {

        BadgesResult result = new BadgesResult();
        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                if (status.equals("1000")) {
                    result._status = true;
                    result._message = this.root.getString("message");
                    String response = this.root.getString("response");

                    JSONObject a = new JSONObject(response);
                    String data = a.getString("data");

                    JSONObject ob = new JSONObject(data);

                    // user_id and total_badges are optional. If either is absent or unreadable, it
                    // keeps its default and parsing continues.
                    try {
                        String user_id = ob.getString("user_id");
                        result._user_id = user_id;
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    try {
                        int total_badge = ob.getInt("total_badges");
                        result._total_badges = total_badge;
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    // Each of the three badge lists is parsed in its own try, so a problem in one
                    // leaves the others intact. Inside a list, fields are not tolerated one by
                    // one: a single missing or mistyped field in any badge replaces the whole list
                    // with an empty one.
                    try {
                        JSONArray bads = ob.getJSONArray("badges");
                        result._listDone = new ArrayList<BadgeDone>();

                        for (int i = 0; i < bads.length(); i++) {

                            BadgeDone b = new BadgeDone();
                            JSONObject o = bads.getJSONObject(i);

                            String award_id = o.getString("award_id");
                            b._award_id = award_id;

                            String title = o.getString("title");
                            b._title = title;

                            String description = o.getString("description");
                            b._description = description;

                            String image = o.getString("image");
                            b._image = image;

                            String awarded_on = o.getString("awarded_on");
                            b._awarded_on = awarded_on;

                            // Points and level values are kept as text here, unlike the int points
                            // in the leaderboard.
                            String current_points = o.getString("current_points");
                            b._current_points = current_points;

                            String next_lvl_title = o.getString("nextlevel_title");
                            b._next_lvl_title = next_lvl_title;

                            String next_lvl_description = o.getString("nextlevel_description");
                            b._next_lvl_description = next_lvl_description;

                            String next_lvl_points = o.getString("nextlevel_points");
                            b._next_lvl_points = next_lvl_points;

                            String prev_lvl_points = o.getString("prevlevel_points");
                            b._prev_lvl_points = prev_lvl_points;

                            result._listDone.add(b);
                        }
                    } catch (Exception e) {

                        // After this catch, each of the three lists is non-null whenever the
                        // payload itself parsed. A badge array that is missing gives an empty
                        // list, not null.
                        result._listDone = new ArrayList<BadgeDone>();
                        result._listDone.clear();
                    }

                    try {
                        JSONArray bads = ob.getJSONArray("badges_ongoing");
                        result._listOngoing = new ArrayList<BadgeOngoing>();

                        for (int i = 0; i < bads.length(); i++) {

                            BadgeOngoing b = new BadgeOngoing();
                            JSONObject o = bads.getJSONObject(i);

                            String action_id = o.getString("action_id");
                            b.action_id = action_id;

                            String award_id = o.getString("award_id");
                            b.award_id = award_id;

                            String current_points = o.getString("current_points");
                            b.current_points = current_points;

                            String description = o.getString("description");
                            b.description = description;

                            String image = o.getString("image");
                            b.image = image;

                            String points = o.getString("points");
                            b.points = points;

                            String title = o.getString("title");
                            b.title = title;

                            result._listOngoing.add(b);
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        result._listOngoing = new ArrayList<BadgeOngoing>();
                        result._listOngoing.clear();
                    }

                    try {
                        JSONArray bads = ob.getJSONArray("badges_not_playing_yet");
                        result._listNoPlaying = new ArrayList<BadgeNotPlaying>();

                        for (int i = 0; i < bads.length(); i++) {

                            BadgeNotPlaying b = new BadgeNotPlaying();
                            JSONObject o = bads.getJSONObject(i);

                            String award_id = o.getString("award_id");
                            b.award_id = award_id;

                            String created = o.getString("created");
                            b.created = created;

                            String description = o.getString("description");
                            b.description = description;

                            String image = o.getString("image");
                            b.image = image;

                            String points = o.getString("points");
                            b.points = points;

                            String title = o.getString("title");
                            b.title = title;

                            result._listNoPlaying.add(b);
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        result._listNoPlaying = new ArrayList<BadgeNotPlaying>();
                        result._listNoPlaying.clear();
                    }
                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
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
     * Reads the full badge catalogue, not one user's progress.
     */
    public AllBadgesResult getAllBadges() {

        AllBadgesResult result = new AllBadgesResult();
        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                if (status.equals("1000")) {
                    result._status = true;
                    result._message = this.root.getString("message");
                    String response = this.root.getString("response");

                    JSONObject a = new JSONObject(response);
                    String data = a.getString("data");

                    JSONObject ob = new JSONObject(data);

                    try {
                        // The count comes from the server's "total" key and is never derived from
                        // the list. It can therefore differ from _list.size(), for example after
                        // the "null"-title filter. If the key is absent, the count keeps its
                        // default.
                        int total_badge = ob.getInt("total");
                        result._total_badges = total_badge;
                    } catch (Exception e) {
                    }

                    try {
                        JSONArray bads = ob.getJSONArray("badges");
                        result._list = new ArrayList<AllBadge>();

                        for (int i = 0; i < bads.length(); i++) {

                            AllBadge b = new AllBadge();
                            JSONObject o = bads.getJSONObject(i);

                            // award_id is an int here, while getBadges keeps it as text.
                            int award_id = o.getInt("award_id");
                            b._award_id = award_id;

                            String title = o.getString("title");
                            b._title = title;

                            String description = o.getString("description");
                            b._description = description;

                            String image = o.getString("image");
                            b._image = image;

                            String created = o.getString("created");
                            b._created = created;

                            String modified = o.getString("modified");
                            b._modified = modified;

                            // Entries whose title is the literal text "null" are dropped. They are
                            // still fully parsed first, so a missing field in one of them still
                            // empties the whole list.
                            if (!b._title.equals("null")) {
                                result._list.add(b);
                            }
                        }

                    } catch (Exception e) {

                        // Any failure inside the loop discards the entries already collected and
                        // leaves an empty list.
                        result._list = new ArrayList<AllBadge>();
                        result._list.clear();
                    }
                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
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
     * Reads the user's activity log. Each entry is kept even when fields are missing, and those
     * fields keep their defaults.
     */
    public UserActivityResult getActivities() {

        UserActivityResult result = new UserActivityResult();
        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                if (status.equals("1000")) {
                    result._status = true;
                    result._message = this.root.getString("message");
                    String response = this.root.getString("response");

                    JSONObject ob = new JSONObject(response);
                    String data = ob.getString("data");
                    JSONArray array = new JSONArray(data);

                    result._list = new ArrayList<UserActivity>();
                    for (int i = 0; i < array.length(); i++) {
                        UserActivity acti = new UserActivity();

                        JSONObject object = array.getJSONObject(i);

                        try {
                            String action_id = object.getString("action_id");
                            acti._action_id = action_id;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        try {
                            String created = object.getString("created");
                            acti._created = created;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        try {
                            String target = object.getString("target");
                            acti._target = target;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        try {
                            String user_id = object.getString("user_id");
                            acti._user_id = user_id;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        result._list.add(acti);
                    }
                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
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
     * Reads the list of actions with their point values. Fields are tolerated one by one, as in
     * getActivities.
     */
    public ActionListResult getActionList() {

        ActionListResult result = new ActionListResult();
        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                if (status.equals("1000")) {
                    result._status = true;
                    result._message = this.root.getString("message");
                    String response = this.root.getString("response");

                    JSONObject ob = new JSONObject(response);
                    String data = ob.getString("data");
                    JSONArray array = new JSONArray(data);

                    result._list = new ArrayList<UserAction>();
                    for (int i = 0; i < array.length(); i++) {
                        UserAction action = new UserAction();

                        JSONObject element = array.getJSONObject(i);
                        try {
                            String action_id = element.getString("action_id");
                            action._action_id = action_id;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        try {
                            // Experience points are kept as text, not converted to a number.
                            String experience_points = element.getString("experience_points");
                            action._experience_points = experience_points;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        try {
                            String name = element.getString("name");
                            action._name = name;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        result._list.add(action);
                    }
                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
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
     * Reads the word list. Each word is normalised here so callers can compare against lowercased,
     * trimmed input.
     */
    public BlackListWordsResult getBlackListWords() {

        BlackListWordsResult result = new BlackListWordsResult();
        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                if (status.equals("1000")) {
                    result._status = true;
                    result._message = this.root.getString("message");
                    String response = this.root.getString("response");

                    JSONObject ob = new JSONObject(response);
                    String data = ob.getString("data");
                    JSONArray array = new JSONArray(data);

                    // The list exists before the loop, so an unreadable element fails the result
                    // but leaves the earlier words in place.
                    result._list = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        // toLowerCase() without an argument uses the device's default locale.
                        // Duplicates and words that trim to empty are kept as they are.
                        result._list.add(array.getString(i).toLowerCase().trim());
                    }
                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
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
     * Reads the user profile. Unlike the list parsers, every key is required: one missing key
     * fails the whole profile. The fields read before that key stay set, so the read order decides
     * what is filled on failure.
     */
    public UserProfile getProfile() {

        UserProfile result = new UserProfile();

        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                if (status.equals("1000")) {
                    result._status = true;
                    result._message = this.root.getString("message");
                    String response = this.root.getString("response");

                    JSONObject ob = new JSONObject(response);
                    String data = ob.getString("data");

                    // data must hold a single JSON object, not an array.
                    JSONObject o = new JSONObject(data);

                    String addition_info = o.getString("additional_info");
                    result._additional_info = addition_info;

                    String birthday = o.getString("birthday");
                    result._birthday = birthday;

                    String display_name = o.getString("display_name");
                    result._display_name = display_name;

                    String email = o.getString("email");
                    result._email = email;

                    String first_name = o.getString("first_name");
                    result._first_name = first_name;

                    String gender = o.getString("gender");
                    result._gender = gender;

                    String last_login = o.getString("last_login");
                    result._last_login = last_login;

                    String last_name = o.getString("last_name");
                    result._last_name = last_name;

                    String mobile = o.getString("mobile");
                    result._mobile = mobile;

                    String picture = o.getString("picture");
                    result._picture = picture;

                    String shout_out = o.getString("shout_out");
                    result._shout_out = shout_out;

                    String user_id = o.getString("user_id");
                    result._user_id = user_id;

                    String nric = o.getString("nric");
                    result._nric = nric;

                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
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
     * Reads the user's level. Unlike the other getters, response and data must be nested JSON
     * objects here, not JSON text.
     */
    public LevelResult getLevel() {

        LevelResult result = new LevelResult();
        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                if (status.equals("1000")) {
                    result._status = true;
                    result._message = this.root.getString("message");

                    // A missing or non-object "response" or "data" raises JSONException and fails
                    // the call.
                    JSONObject _response_obj = this.root.getJSONObject("response");
                    JSONObject _data_obj = _response_obj.getJSONObject("data");

                    String user_id = this.getString(_data_obj, "user_id");
                    // Writes into result._data, which this method never creates, so LevelResult
                    // must supply it. A NullPointerException here would not be caught by the
                    // JSONException handler.
                    result._data._user_id = user_id;

                    String first_name = this.getString(_data_obj, "first_name");
                    result._data._first_name = first_name;

                    String last_name = this.getString(_data_obj, "last_name");
                    result._data._last_name = last_name;

                    String level = this.getString(_data_obj, "level");
                    result._data._level = level;

                    String experience_points = this.getString(_data_obj, "experience_points");
                    result._data._experience_points = experience_points;

                    String next_level_exp = this.getString(_data_obj, "next_level_exp");
                    result._data._next_level_exp = next_level_exp;

                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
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
     * Checks only the envelope. Any "response" payload is ignored, and success or failure shows
     * only in _status and _message.
     */
    public GeneralResult updateProfile() {

        GeneralResult result = new GeneralResult();
        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                if (status.equals("1000")) {
                    result._status = true;
                    result._message = this.root.getString("message");
                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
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
     * Same envelope-only check as updateProfile.
     */
    public GeneralResult updateStatus() {

        GeneralResult result = new GeneralResult();
        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                if (status.equals("1000")) {
                    result._status = true;
                    result._message = this.root.getString("message");
                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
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
     * Reads the activity feed. Each feed carries an actor and a target, and the shape of the
     * target depends on the feed's "type".
     */
    public FeedsResult getFeeds() {

        FeedsResult result = new FeedsResult();
        if (this.root == null) {
            result._status = false;
            result._message = "null";
        } else {
            try {

                String status = this.root.getString("status");
                if (status.equals("1000")) {
                    result._status = true;
                    result._message = this.root.getString("message");
                    String response = this.root.getString("response");

                    JSONObject ob = new JSONObject(response);
                    String data = ob.getString("data");
                    JSONArray array = new JSONArray(data);

                    result._list = new ArrayList<Feed>();
                    for (int i = 0; i < array.length(); i++) {
                        Feed feed = new Feed();
                        JSONObject o = array.getJSONObject(i);

                        // These top-level keys are required, along with the actor and target
                        // objects. One missing key throws JSONException and fails the whole
                        // result, leaving the feeds parsed so far in the list.
                        String feed_id = o.getString("feed_id");
                        feed._feed_id = feed_id;

                        String type = o.getString("type");
                        feed._type = type;

                        String say = o.getString("say");
                        feed._say = say;

                        String created = o.getString("created");
                        feed._created = created;

                        String like_count = o.getString("like_count");
                        feed._like_count = like_count;

                        String comment_count = o.getString("comment_count");
                        feed._comment_count = comment_count;

                        // Liked user ids are kept as the raw text the server sent and are not
                        // split here.
                        String like_user_ids = o.getString("like_user_ids");
                        feed._like_user_ids = like_user_ids;

                        // actor
                        Actor actor = new Actor();
                        // Actor fields are tolerated one by one. A feed is still added with
                        // whatever actor fields could be read.
                        JSONObject ac = o.getJSONObject("actor");

                        try {
                            String first_name = ac.getString("first_name");
                            actor._first_name = first_name;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        try {
                            String last_name = ac.getString("last_name");
                            actor._last_name = last_name;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        try {
                            String picture = ac.getString("picture");
                            actor._picture = picture;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        try {
                            String user_id_a = ac.getString("user_id");
                            actor._user_id = user_id_a;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        feed._actor = actor;

                        // target
                        Target target = new Target();
                        // The target object is required even for feed types that none of the
                        // branches below handle.
                        JSONObject ta = o.getJSONObject("target");
                        // Dispatches on the feed type with case-sensitive exact matches. A
                        // recognised type sets exactly one of the target's sub-feeds. An
                        // unrecognised type leaves all of them unset, and the feed is still added.
                        // _type cannot be null here because getString returned it.
                        if (feed._type.equals("checkin_event") || feed._type.equals("checkin_free")) {
                            CheckInFeed checkinfeed = new CheckInFeed();

                            try {
                                String t1 = ta.getString("type");
                                checkinfeed._type = t1;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String checkin_type = ta.getString("checkin_type");
                                checkinfeed._checkin_type = checkin_type;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                // Coordinates are kept as text. Any conversion to numbers happens
                                // elsewhere.
                                String lat = ta.getString("lat");
                                checkinfeed._lat = lat;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String lng = ta.getString("lng");
                                checkinfeed._lng = lng;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String name = ta.getString("name");
                                checkinfeed._name = name;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            target._checkin_feed = checkinfeed;
                        } else if (feed._type.equals("external_comment") || feed._type.equals("external_like")
                                || feed._type.equals("external_share")) {

                            ExternalFeed externalfeed = new ExternalFeed();

                            try {
                                String description = ta.getString("description");
                                externalfeed._description = description;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String image = ta.getString("image");
                                externalfeed._image = image;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String source_uri = ta.getString("source_uri");
                                externalfeed._source_uri = source_uri;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String title = ta.getString("title");
                                externalfeed._title = title;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                // A missing target type is skipped without a stack trace, unlike
                                // the other target fields.
                                String t1 = ta.getString("type");
                                externalfeed._type = t1;
                            } catch (Exception e) {

                            }

                            target._external_feed = externalfeed;

                        } else if (feed._type.equals("photo_comment") || feed._type.equals("photo_like")
                                || feed._type.equals("photo_upload")) {

                            PhotoFeed photofeed = new PhotoFeed();

                            try {
                                String album_cover = ta.getString("album_cover");
                                photofeed._album_cover = album_cover;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String album_id = ta.getString("album_id");
                                photofeed._album_id = album_id;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String image_url = ta.getString("image_url");
                                photofeed._image_url = image_url;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String inappropriate = ta.getString("inappropriate");
                                photofeed._inappropriate = inappropriate;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String name = ta.getString("name");
                                photofeed._name = name;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String photo_id = ta.getString("photo_id");
                                photofeed._photo_id = photo_id;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String thumb_image_url = ta.getString("thumb_image_url");
                                photofeed._thumb_image_url = thumb_image_url;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String t1 = ta.getString("type");
                                photofeed._type = t1;
                            } catch (Exception e) {

                            }

                            target._photo_feed = photofeed;

                        } else if (feed._type.equals("profile_picture") || feed._type.equals("profile_wall")) {

                            UserFeed userfeed = new UserFeed();

                            try {
                                String first_name = ta.getString("first_name");
                                userfeed._first_name = first_name;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String last_name = ta.getString("last_name");
                                userfeed._last_name = last_name;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String picture = ta.getString("picture");
                                userfeed._picture = picture;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String t1 = ta.getString("type");
                                userfeed._type = t1;
                            } catch (Exception e) {

                            }

                            try {
                                String user_id_t = ta.getString("user_id");
                                userfeed._user_id = user_id_t;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            target._user_feed = userfeed;

                        } else if (feed._type.equals("feat_badge")) {

                            BadgeFeed badgefeed = new BadgeFeed();

                            try {
                                String badge_description = ta.getString("description");
                                badgefeed._description = badge_description;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String badge_image = ta.getString("image");
                                badgefeed._image = badge_image;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String badge_name = ta.getString("name");
                                badgefeed._name = badge_name;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String t1 = ta.getString("type");
                                badgefeed._type = t1;
                            } catch (Exception e) {

                            }

                            target._badge_feed = badgefeed;
                        } else if (feed._type.equals("feat_level")) {

                            LevelFeed levelfeed = new LevelFeed();

                            try {
                                String level_name = ta.getString("name");
                                levelfeed._name = level_name;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            try {
                                String t1 = ta.getString("type");
                                levelfeed._type = t1;
                            } catch (Exception e) {

                            }

                            target._level_feed = levelfeed;

                        }

                        // The target is attached for every feed, including unrecognised types, so
                        // _target itself is never null on an added feed.
                        feed._target = target;

                        result._list.add(feed);
                    }
                } else {
                    result._status = false;
                    result._message = this.root.getString("message");
                }
            } catch (JSONException e) {

                e.printStackTrace();
                result._status = false;
                result._message = "exception " + e.getMessage();
            }
        }

        return result;
    }
}
