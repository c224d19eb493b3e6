/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): scanned codes,
 * the header search and the share to PA Circle.
 *
 * Scans (scanCoupon, scanEvent, scanARPhoto): a known e-coupon (section ecoupons, by ecoupon_id) or
 * event (section events, by ActivityID) is registered to the token's user in section scans, with the
 * place it was scanned at, and the coupon gets the user's e-voucher (Wallet.issue), so the wallet
 * holds it; an AR photo (section ar_photos, by arphoto_id) answers its image. An unknown id, or a
 * coupon the user already holds, is refused with a message.
 * The replies are the data objects scanCouponResult, scanEventResult and scanARPhotoResult read.
 *
 * Search (search, getSearchResult): every course, CC interest group, outlet, event and facility of
 * the community seed whose name holds the text (case ignored) is a row {title, link}; the link's
 * path (icourse, iinterestgroup, ioutlet, ievent, ifacility) files it under its section and its
 * id parameter is the one the detail screen SearchAdapter opens takes (CourseID, the CC group's
 * IGID, the outlet's CCID, ActivityID, the facility's ID). Status "200", as getSearchResult reads.
 *
 * Share (shareExFeed, an envelope-only reply): each share is a new public element of section feeds
 * by the token's user, of type external_share, whose target holds the page's source_uri,
 * source_title, source_image and source_description as sent (and, under the names the feed
 * lists' FEED block reads, type "external", title, image and description); feed/list and
 * feed/list_public list it.
 */
package sg.normetec.stubserver;

import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class ScanSearchShare {
	private static final String SITE = "http://www.normetec.sg/";

	public static void register(Map<String, Handler> handlers) {
		handlers.put("scan/coupon", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("authToken");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				ObjectNode coupon = store.find("ecoupons", "ecoupon_id", request.get("coupon_id"));
				String held = held(store, authToken, coupon);
				if (held != null)
					return Reply.fail(held);
				ObjectNode scan = record(store, authToken, request);
				scan.put("ecoupon_id", coupon.path("ecoupon_id").asText());
				ObjectNode data = Reply.MAPPER.createObjectNode();
				data.put("message", couponAdded(coupon));
				data.put("ecoupon_id", coupon.path("ecoupon_id").asText());
				data.put("evoucher_id", Wallet.issue(store, coupon.path("ecoupon_id").asText(), store.user(authToken)).path("evoucher_id").asText());
				return Reply.ok("OK", data);
			}
		});
		handlers.put("scan/event", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("authToken");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				ObjectNode event = store.find("events", "ActivityID", request.get("event_id"));
				if (event == null)
					return Reply.fail("Unknown event.");
				String couponId = request.get("coupon_id");
				ObjectNode coupon = couponId.isEmpty() ? null : store.find("ecoupons", "ecoupon_id", couponId);
				String held = couponId.isEmpty() ? null : held(store, authToken, coupon);
				if (held != null)
					return Reply.fail(held);
				ObjectNode scan = record(store, authToken, request);
				scan.put("event_id", event.path("ActivityID").asText());
				// The app strips the brackets and quotes of this list's text.
				ArrayNode messages = Reply.MAPPER.createArrayNode();
				messages.add("You have checked in to " + event.path("name").asText() + ".");
				if (coupon != null) {
					scan.put("ecoupon_id", coupon.path("ecoupon_id").asText());
					Wallet.issue(store, coupon.path("ecoupon_id").asText(), store.user(authToken));
					messages.add(couponAdded(coupon));
				}
				ObjectNode data = Reply.MAPPER.createObjectNode();
				data.put("message", messages);
				return Reply.ok("OK", data);
			}
		});
		handlers.put("scan/ar_photo", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String refusal = store.refusal(request.get("authToken"), true);
				if (refusal != null)
					return Reply.fail(refusal);
				ObjectNode photo = store.find("ar_photos", "arphoto_id", request.get("arphoto_id"));
				if (photo == null)
					return Reply.fail("Unknown AR photo.");
				ObjectNode data = Reply.MAPPER.createObjectNode();
				data.put("arphoto_id", photo.path("arphoto_id").asText());
				data.put("img", photo.path("img").asText());
				return Reply.ok("OK", data);
			}
		});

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

		handlers.put("exfeed/share", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				if (request.get("source_uri").isEmpty())
					return Reply.fail("Nothing to share.");
				Community.newExFeed(store, request, store.user(authToken).user_id, "external_share");
				return Reply.ok("Feed shared.");
			}
		});
	}

	/** Why the coupon can't be added to the user's wallet (unknown, or an e-voucher of it already there), else null. */
	private static String held(Store store, String authToken, ObjectNode coupon) {
		if (coupon == null)
			return "Unknown coupon.";
		if (Wallet.evoucher(store, coupon.path("ecoupon_id").asText(), store.user(authToken)) != null)
			return "This coupon is already in your wallet.";
		return null;
	}

	private static String couponAdded(ObjectNode coupon) {
		return "The coupon " + coupon.path("title").asText() + " has been added to your wallet.";
	}

	/** A new element of section scans: the user, the place and the time of the scan. */
	private static ObjectNode record(Store store, String authToken, Request request) {
		ObjectNode scan = store.sectionForWrite("scans").addObject();
		scan.put("user_id", store.user(authToken).user_id);
		scan.put("lat", request.get("lat"));
		scan.put("lng", request.get("lng"));
		scan.put("scanned", Store.now());
		return scan;
	}

	private static void add(ArrayNode rows, String text, String name, String kind, String id) {
		if (!name.toLowerCase(Locale.ROOT).contains(text))
			return;
		ObjectNode row = rows.addObject();
		row.put("title", name);
		row.put("link", SITE + kind + "/?id=" + id);
	}
}
