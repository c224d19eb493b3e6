/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): the header
 * search (search, getSearchResult). Every course, CC interest group, outlet, event and facility of
 * the community seed whose name holds the text (case ignored) is a row {title, link}; the link's
 * path (icourse, iinterestgroup, ioutlet, ievent, ifacility) files it under its section and its
 * id parameter is the one the detail screen SearchAdapter opens takes (CourseID, the CC group's
 * IGID, the outlet's CCID, ActivityID, the facility's ID). Status "200", as getSearchResult reads.
 */
package sg.normetec.stubserver;

import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class Search {
	private static final String SITE = "http://www.normetec.sg/";

	public static void register(Map<String, Handler> handlers) {
		handlers.put("search/query", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String text = request.get("s").toLowerCase(Locale.ROOT);
				if (text.isEmpty())
					return Reply.fail("Please enter a search term.");
				ArrayNode rows = Reply.MAPPER.createArrayNode();
				for (JsonNode course : store.section("courses"))
					add(rows, text, course.path("name").asText(), "icourse", course.path("CourseID").asText());
				for (JsonNode interest : store.section("interest_groups"))
					for (JsonNode group : interest.path("groups"))
						add(rows, text, group.path("name").asText(), "iinterestgroup", group.path("IGID").asText());
				for (JsonNode outlet : store.section("outlets"))
					add(rows, text, outlet.path("name").asText(), "ioutlet", outlet.path("CCID").asText());
				for (JsonNode event : store.section("events"))
					add(rows, text, event.path("name").asText(), "ievent", event.path("ActivityID").asText());
				for (JsonNode facility : store.section("facilities"))
					add(rows, text, facility.path("name").asText(), "ifacility", facility.path("ID").asText());
				ObjectNode root = Reply.ok(rows.size() + " results.", rows);
				root.put("status", "200");
				return root;
			}
		});
	}

	private static void add(ArrayNode rows, String text, String name, String kind, String id) {
		if (!name.toLowerCase(Locale.ROOT).contains(text))
			return;
		ObjectNode row = rows.addObject();
		row.put("title", name);
		row.put("link", SITE + kind + "/?id=" + id);
	}
}
