/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): treats and deals
 * (sections treats, deals), sold by merchants with outlets (section merchants). Lists are newest
 * first, or nearest first (by the nearest outlet) for the Nearby tabs. A grab puts a treat voucher
 * in the user's wallet (section vouchers), once per user and while the treat's quantity lasts. A
 * buy makes an unpaid order (section orders) whose payment_url is the billing stand-in page on this
 * server (GET pay/<ref_id>): it says it is a stand-in and leads to the app's cancel address; only a
 * test's own call to pay(store, ref_id) marks an order paid, the page then leads to the complete
 * address, and each deal bought is a deal voucher in the wallet. Redeeming a voucher marks it
 * "Redeemed", once.
 */
package sg.normetec.stubserver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class TreatsDeals {
	/** The GET path of the payment page (the billing stand-in), followed by the order's ref_id. */
	public static final String PAY = "pay/";
	static final String PAID = "http://payments.example/transactions/complete";
	static final String UNPAID = "http://payments.example/transactions/cancel";

	public static void register(Map<String, Handler> handlers) {
		for (final String kind : new String[] { "treat", "deal" }) {
			handlers.put(kind + "/list", list(kind, false));
			handlers.put(kind + "/nearby", list(kind, true));
			handlers.put(kind + "/detail", new Handler() {
				public ObjectNode handle(Request request, Store store) {
					String refusal = store.refusal(request.get("auth_token"), false);
					if (refusal != null)
						return Reply.fail(refusal);
					ObjectNode node = store.find(kind + "s", "id", request.get("id"));
					if (node == null)
						return Reply.fail("Invalid " + kind + ".");
					return Reply.ok("OK", item(store, node, kind, Double.NaN, Double.NaN, request.base()));
				}
			});
			handlers.put(kind + "/merchant", new Handler() {
				public ObjectNode handle(Request request, Store store) {
					String refusal = store.refusal(request.get("auth_token"), false);
					if (refusal != null)
						return Reply.fail(refusal);
					ArrayNode data = Reply.MAPPER.createArrayNode();
					for (JsonNode node : store.section(kind + "s"))
						if (node.path("merchant_id").asText().equals(request.get("id")))
							data.add(item(store, node, kind, Double.NaN, Double.NaN, request.base()));
					return Reply.ok("OK", data);
				}
			});
			handlers.put(kind + "/redeem", new Handler() {
				public ObjectNode handle(Request request, Store store) {
					String authToken = request.get("auth_token");
					String refusal = store.refusal(authToken, true);
					if (refusal != null)
						return Reply.fail(refusal);
					ObjectNode voucher = Wallet.voucher(store, kind, request.get("voucher_code"), store.user(authToken));
					if (voucher == null)
						return Reply.fail("Invalid voucher code.");
					if (voucher.path("status").asText().equals("Redeemed"))
						return Reply.fail("This voucher has already been redeemed.");
					voucher.put("status", "Redeemed");
					voucher.put("redeemed_on", Store.now());
					ObjectNode data = Reply.MAPPER.createObjectNode();
					data.put("voucher_code", voucher.path("voucher_code").asText());
					data.put("redemption_timestamp", voucher.path("redeemed_on").asText());
					return Reply.ok("The voucher has been redeemed.", data);
				}
			});
		}
		handlers.put("treat/grab", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				Store.User user = store.user(authToken);
				ObjectNode treat = store.find("treats", "id", request.get("id"));
				if (treat == null)
					return Reply.fail("Invalid treat.");
				for (JsonNode voucher : store.section("vouchers"))
					if (voucher.path("kind").asText().equals("treat") && voucher.path("item_id").asText().equals(treat.path("id").asText())
							&& voucher.path("user_id").asText().equals(user.user_id))
						return Reply.fail("You have already grabbed this treat.");
				if (remaining(store, treat, "treat") <= 0)
					return Reply.fail("This treat is sold out.");
				ObjectNode voucher = addVoucher(store, "treat", treat.path("id").asText(), user.user_id);
				ObjectNode data = Reply.MAPPER.createObjectNode();
				data.put("voucher_code", voucher.path("voucher_code").asText());
				data.put("status", voucher.path("status").asText());
				data.put("timestamp", voucher.path("acquired_on").asText());
				return Reply.ok("Voucher has been downloaded to the wallet.", data);
			}
		});
		handlers.put("deal/buy", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				JsonNode items;
				try {
					items = Reply.MAPPER.readTree(request.get("items"));
				} catch (IOException e) {
					items = null;
				}
				if (items == null || !items.isArray() || items.size() == 0)
					return Reply.fail("Invalid items.");
				for (JsonNode item : items) {
					ObjectNode deal = store.find("deals", "id", item.path("id").asText());
					if (deal == null)
						return Reply.fail("Invalid deal.");
					if (remaining(store, deal, "deal") < item.path("qty").asInt(1))
						return Reply.fail("This deal is sold out.");
				}
				ObjectNode order = store.sectionForWrite("orders").addObject();
				order.put("ref_id", store.nextId("orders", "ref_id"));
				order.put("user_id", store.user(authToken).user_id);
				order.put("items", items);
				order.put("status", "unpaid");
				order.put("timestamp", Store.now());
				order.put("expiry_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 30L * 60 * 1000)));
				ObjectNode data = Reply.MAPPER.createObjectNode();
				data.put("payment_url", request.base() + PAY + order.path("ref_id").asText());
				data.put("ref_id", order.path("ref_id").asText());
				data.put("status", "pending");
				data.put("timestamp", order.path("timestamp").asText());
				data.put("expiry_time", order.path("expiry_time").asText());
				return Reply.ok("OK", data);
			}
		});
	}

	/**
	 * For a test's own call only (the billing stand-in takes no payment): marks the order paid and
	 * puts a deal voucher of each deal bought in the buyer's wallet.
	 */
	public static void pay(Store store, String refId) {
		synchronized (store) {
			ObjectNode order = store.find("orders", "ref_id", refId);
			if (order == null || order.path("status").asText().equals("paid"))
				return;
			order.put("status", "paid");
			for (JsonNode item : order.path("items"))
				for (int i = 0; i < item.path("qty").asInt(1); i++)
					addVoucher(store, "deal", item.path("id").asText(), order.path("user_id").asText());
		}
	}

	/** The payment page of GET pay/<ref_id>: a stand-in that leads to the cancel address unless paid. */
	public static byte[] page(Store store, String path) throws IOException {
		synchronized (store) {
			ObjectNode order = store.find("orders", "ref_id", path.substring(PAY.length()));
			if (order == null)
				return null;
			boolean paid = order.path("status").asText().equals("paid");
			String next = (paid ? PAID : UNPAID) + "?ref_id=" + order.path("ref_id").asText();
			return ("<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + next + "\"></head><body>"
					+ "<p>Billing stand-in of the test server: no payment is taken here.</p>"
					+ "<p>Order " + order.path("ref_id").asText() + " is " + (paid ? "paid" : "unpaid") + ".</p>"
					+ "<a href=\"" + next + "\">Back to the app</a></body></html>").getBytes("UTF-8");
		}
	}

	private static Handler list(final String kind, final boolean nearby) {
		return new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String refusal = store.refusal(request.get("auth_token"), false);
				if (refusal != null)
					return Reply.fail(refusal);
				final double lat = Nearby.number(request.get("latitude"));
				// treat/nearby names its field longtiude (the Service table)
				final double lng = Nearby.number(request.get(kind.equals("treat") ? "longtiude" : "longitude"));
				List<ObjectNode> items = new ArrayList<ObjectNode>();
				for (JsonNode node : store.section(kind + "s"))
					items.add(item(store, node, kind, lat, lng, request.base()));
				Collections.sort(items, new Comparator<ObjectNode>() {
					public int compare(ObjectNode a, ObjectNode b) {
						return nearby ? Double.compare(a.path("distance").asDouble(), b.path("distance").asDouble())
								: b.path("created").asText().compareTo(a.path("created").asText());
					}
				});
				ArrayNode data = Reply.MAPPER.createArrayNode();
				data.addAll(new ArrayList<JsonNode>(items));
				return Reply.ok("OK", data);
			}
		};
	}

	/**
	 * A treat or deal with every field the list, detail and voucher getters read: its merchant and
	 * the merchant's outlets, what is left of its quantity and, given a point, the distance (metres)
	 * to its nearest outlet. Its and its merchant's images are full addresses on the server of base.
	 */
	static ObjectNode item(Store store, JsonNode node, String kind, double lat, double lng, String base) {
		ObjectNode item = Reply.MAPPER.createObjectNode();
		item.putAll((ObjectNode) node);
		ObjectNode images = images(node, base);
		item.put("images", images);
		images.put("thumb_width", 280);
		images.put("thumb_height", 120);
		item.putObject("availability").put("remaining", Integer.toString(remaining(store, node, kind)));
		item.put("redeem_method", "");
		JsonNode merchant = store.find("merchants", "id", node.path("merchant_id").asText());
		ObjectNode seller = item.putObject("merchant");
		double nearest = Double.MAX_VALUE;
		if (merchant != null) {
			seller.putAll((ObjectNode) merchant);
			seller.remove("outlets");
			seller.put("images", images(merchant, base));
			item.put("outlets", merchant.path("outlets"));
			for (JsonNode outlet : merchant.path("outlets"))
				nearest = Math.min(nearest, Nearby.distance(outlet, "lat", "lng", lat, lng));
		} else {
			item.putArray("outlets");
		}
		item.put("distance", nearest);
		return item;
	}

	/** The record's images, each under base. */
	private static ObjectNode images(JsonNode record, String base) {
		ObjectNode images = Reply.MAPPER.createObjectNode();
		for (Iterator<String> sizes = record.path("images").getFieldNames(); sizes.hasNext();) {
			String size = sizes.next();
			images.put(size, base + record.path("images").path(size).asText());
		}
		return images;
	}

	private static int remaining(Store store, JsonNode node, String kind) {
		int taken = 0;
		for (JsonNode voucher : store.section("vouchers"))
			if (voucher.path("kind").asText().equals(kind) && voucher.path("item_id").asText().equals(node.path("id").asText()))
				taken++;
		for (JsonNode order : store.section("orders"))
			if (kind.equals("deal") && !order.path("status").asText().equals("paid"))
				for (JsonNode item : order.path("items"))
					if (item.path("id").asText().equals(node.path("id").asText()))
						taken += item.path("qty").asInt(1);
		return node.path("quantity").asInt() - taken;
	}

	private static ObjectNode addVoucher(Store store, String kind, String itemId, String userId) {
		ObjectNode voucher = store.sectionForWrite("vouchers").addObject();
		voucher.put("voucher_code", (kind.equals("treat") ? "T" : "D") + (1001 + store.section("vouchers").size()));
		voucher.put("kind", kind);
		voucher.put("item_id", itemId);
		voucher.put("user_id", userId);
		voucher.put("acquired_on", Store.now());
		voucher.put("redeemed_on", "");
		voucher.put("status", "New");
		return voucher;
	}
}
