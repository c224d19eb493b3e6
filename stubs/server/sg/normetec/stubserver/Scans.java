/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): the scanned
 * codes (scanCoupon, scanEvent, scanARPhoto). A known e-coupon (section ecoupons, else the scan
 * codes' own section scan_coupons, by ecoupon_id) or event (section events, by ActivityID) is
 * registered to the token's user in section scans, with the place it was scanned at; an AR photo
 * (section ar_photos, by arphoto_id) answers its image. An unknown id is refused with a message.
 * The replies are the data objects scanCouponResult, scanEventResult and scanARPhotoResult read.
 */
package sg.normetec.stubserver;

import java.util.Map;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class Scans {
	public static void register(Map<String, Handler> handlers) {
		handlers.put("scan/coupon", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("authToken");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				ObjectNode coupon = coupon(store, request.get("coupon_id"));
				if (coupon == null)
					return Reply.fail("Unknown coupon.");
				ObjectNode scan = record(store, authToken, request);
				scan.put("ecoupon_id", coupon.path("ecoupon_id").asText());
				ObjectNode data = Reply.MAPPER.createObjectNode();
				data.put("message", couponAdded(coupon));
				data.put("ecoupon_id", coupon.path("ecoupon_id").asText());
				data.put("evoucher_id", "");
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
				ObjectNode coupon = couponId.isEmpty() ? null : coupon(store, couponId);
				if (!couponId.isEmpty() && coupon == null)
					return Reply.fail("Unknown coupon.");
				ObjectNode scan = record(store, authToken, request);
				scan.put("event_id", event.path("ActivityID").asText());
				// The app strips the brackets and quotes of this list's text.
				ArrayNode messages = Reply.MAPPER.createArrayNode();
				messages.add("You have checked in to " + event.path("name").asText() + ".");
				if (coupon != null) {
					scan.put("ecoupon_id", coupon.path("ecoupon_id").asText());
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
	}

	private static ObjectNode coupon(Store store, String id) {
		ObjectNode coupon = store.find("ecoupons", "ecoupon_id", id);
		return coupon != null ? coupon : store.find("scan_coupons", "ecoupon_id", id);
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
}
