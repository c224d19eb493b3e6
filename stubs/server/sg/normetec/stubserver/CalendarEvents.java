/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): the user's own
 * calendar (section "calendar_events": "event_id", the owner "user_id", "type", "title",
 * "description", "location", "start_date", "end_date" (yyyy-MM-dd), "start_time", "end_time"
 * (HH:mm:ss), "all_day", "created", "modified", "invitees" [{"user_id", "status"}]). A user sees
 * the events owned or invited to. The week (Sunday to Saturday) and month views answer, keyed by
 * day, the events that fall in the range of "view_date" (calendar/JSONParser's form); the detail,
 * create and update paths go through Service. An invitee gets an event alert (InboxActions answers it).
 */
package sg.normetec.stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class CalendarEvents {
	static final String SECTION = "calendar_events";
	private static final String[] FIELDS = { "event_id", "type", "title", "description", "location", "start_date",
			"end_date", "start_time", "end_time", "all_day", "created", "modified" };

	public static void register(Map<String, Handler> handlers) {
		handlers.put("calendar/week", range(Calendar.DAY_OF_WEEK));
		handlers.put("calendar/month", range(Calendar.DAY_OF_MONTH));
		handlers.put("calendar/event_detail", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				JsonNode event = store.find(SECTION, "event_id", request.get("event_id"));
				if (event == null || !sees(event, store.user(authToken).user_id))
					return Reply.fail("Invalid event.");
				ObjectNode data = fields(event);
				ArrayNode invitees = data.putArray("invitees");
				for (JsonNode invitee : event.path("invitees")) {
					ObjectNode person = Profiles.person(store.userById(invitee.path("user_id").asText()));
					person.put("status", invitee.path("status").asText());
					invitees.add(person);
				}
				return Reply.ok("OK", data);
			}
		});
		handlers.put("calendar/create_event", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				Store.User me = store.user(authToken);
				String missing = missing(request, "type", "title", "location", "start_date", "end_date", "start_time", "end_time");
				if (missing != null)
					return Reply.fail(missing);
				if (day(request.get("start_date")) == null || day(request.get("end_date")) == null)
					return Reply.fail("Invalid date.");
				for (String id : request.get("user_ids").split(","))
					if (id.trim().length() > 0 && store.userById(id.trim()) == null)
						return Reply.fail("Invalid user.");
				ObjectNode event = store.sectionForWrite(SECTION).addObject();
				event.put("event_id", store.nextId(SECTION, "event_id"));
				event.put("user_id", me.user_id);
				event.put("created", Store.now());
				put(event, request, "start_date", "end_date");
				put(event, request);
				ArrayNode invitees = event.putArray("invitees");
				for (String id : request.get("user_ids").split(",")) {
					if (id.trim().length() == 0 || id.trim().equals(me.user_id))
						continue;
					ObjectNode invitee = invitees.addObject();
					invitee.put("user_id", id.trim());
					invitee.put("status", "Pending");
					ObjectNode alert = store.sectionForWrite("alerts").addObject();
					alert.put("alert_id", store.nextId("alerts", "alert_id"));
					alert.put("user_id", id.trim());
					alert.put("sender_id", me.user_id);
					alert.put("request_type", "event");
					alert.put("content", me.first_name + " " + me.last_name + " invited you to " + event.path("title").asText() + ".");
					alert.put("created", event.path("start_date").asText());
					ObjectNode about = alert.putObject("request");
					about.put("event_id", event.path("event_id").asText());
					about.put("event_type", event.path("type").asText());
					about.put("title", event.path("title").asText());
				}
				return Reply.ok("Event created.");
			}
		});
		// Only the owner edits; the dates stay (the app sends the times alone).
		handlers.put("calendar/update_event", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				ObjectNode event = store.find(SECTION, "event_id", request.get("event_id"));
				if (event == null || !event.path("user_id").asText().equals(store.user(authToken).user_id))
					return Reply.fail("Invalid event.");
				String missing = missing(request, "type", "title", "location", "start_time", "end_time");
				if (missing != null)
					return Reply.fail(missing);
				put(event, request);
				return Reply.ok("Event updated.");
			}
		});
	}

	/** The events the user sees that fall in the week (DAY_OF_WEEK) or month (DAY_OF_MONTH) of view_date. */
	private static Handler range(final int unit) {
		return new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				String me = store.user(authToken).user_id;
				Calendar first = day(request.get("view_date"));
				if (first == null)
					return Reply.fail("Invalid date.");
				first.set(unit, unit == Calendar.DAY_OF_WEEK ? first.getFirstDayOfWeek() : 1);
				Calendar last = (Calendar) first.clone();
				last.add(unit == Calendar.DAY_OF_WEEK ? Calendar.WEEK_OF_YEAR : Calendar.MONTH, 1);
				last.add(Calendar.DATE, -1);
				String from = text(first), to = text(last);
				TreeMap<String, ArrayNode> days = new TreeMap<String, ArrayNode>();
				for (JsonNode event : store.section(SECTION)) {
					String start = event.path("start_date").asText(), end = event.path("end_date").asText();
					if (!sees(event, me) || start.compareTo(to) > 0 || end.compareTo(from) < 0)
						continue;
					String key = start.compareTo(from) < 0 ? from : start;
					if (!days.containsKey(key))
						days.put(key, Reply.MAPPER.createArrayNode());
					days.get(key).add(fields(event));
				}
				ObjectNode data = Reply.MAPPER.createObjectNode();
				for (Map.Entry<String, ArrayNode> day : days.entrySet())
					data.put(day.getKey(), day.getValue());
				return Reply.ok("OK", data);
			}
		};
	}

	private static boolean sees(JsonNode event, String userId) {
		if (event.path("user_id").asText().equals(userId))
			return true;
		for (JsonNode invitee : event.path("invitees"))
			if (invitee.path("user_id").asText().equals(userId))
				return true;
		return false;
	}

	private static ObjectNode fields(JsonNode event) {
		ObjectNode item = Reply.MAPPER.createObjectNode();
		for (String key : FIELDS)
			item.put(key, event.path(key).asText());
		return item;
	}

	/** The fields the create and update forms share (and any extra keys given); times as HH:mm:ss. */
	private static void put(ObjectNode event, Request request, String... extra) {
		for (String key : new String[] { "type", "title", "description", "location", "all_day" })
			event.put(key, request.get(key).trim());
		for (String key : new String[] { "start_time", "end_time" })
			event.put(key, request.get(key).trim().replace("%3A", ":"));
		for (String key : extra)
			event.put(key, request.get(key).trim());
		event.put("modified", Store.now());
	}

	private static String missing(Request request, String... keys) {
		for (String key : keys)
			if (request.get(key).trim().length() == 0)
				return "Data were missing.";
		return null;
	}

	private static Calendar day(String text) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		try {
			Calendar day = Calendar.getInstance(Locale.US);
			day.setTime(format.parse(text.trim()));
			return day;
		} catch (ParseException e) {
			return null;
		}
	}

	private static String text(Calendar day) {
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}
}
