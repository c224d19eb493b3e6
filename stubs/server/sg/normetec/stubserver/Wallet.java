/*
 * Part of the replacement of the app's server (stubs/server, see README.md there): the wallet.
 * Every e-coupon of section ecoupons is in every member's wallet; the user's e-voucher of one (section
 * evouchers) is issued by a scan of the coupon (status "Issued", ScanSearchShare) or by its redeem, which
 * sets it "Redeemed"; a second redeem is refused. Treat and
 * deal vouchers are the user's elements of section vouchers (kind "treat" or "deal", made by
 * TreatsDeals: a grab, or a paid order), shown with their treat or deal (TreatsDeals.item).
 */
package sg.normetec.stubserver;

import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class Wallet {
	public static void register(Map<String, Handler> handlers) {
		handlers.put("wallet/coupons", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				ArrayNode data = Reply.MAPPER.createArrayNode();
				for (JsonNode coupon : store.section("ecoupons"))
					data.add(coupon(store, coupon, store.user(authToken)));
				return Reply.ok("OK", data);
			}
		});
		handlers.put("wallet/coupon_detail", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				ObjectNode coupon = store.find("ecoupons", "ecoupon_id", request.get("ecoupon_id"));
				if (coupon == null)
					return Reply.fail("Invalid coupon ID.");
				return Reply.ok("OK", coupon(store, coupon, store.user(authToken)));
			}
		});
		handlers.put("wallet/redeem", new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				Store.User user = store.user(authToken);
				String id = request.get("ecoupon_id");
				if (store.find("ecoupons", "ecoupon_id", id) == null)
					return Reply.fail("Invalid coupon ID.");
				ObjectNode evoucher = evoucher(store, id, user);
				if (evoucher != null && evoucher.path("status").asText().equals("Redeemed"))
					return Reply.fail("This coupon has already been redeemed.");
				if (evoucher == null)
					evoucher = issue(store, id, user);
				evoucher.put("status", "Redeemed");
				evoucher.put("redemption_timestamp", Store.now());
				ObjectNode data = Reply.MAPPER.createObjectNode();
				data.put("Evoucher", evoucherItem(evoucher));
				return Reply.ok("The voucher has been redeemed.", data);
			}
		});
		handlers.put("wallet/treat_vouchers", vouchers("treat"));
		handlers.put("wallet/deal_vouchers", vouchers("deal"));
		handlers.put("wallet/treat_voucher_detail", voucherDetail("treat"));
		handlers.put("wallet/deal_voucher_detail", voucherDetail("deal"));
	}

	/** The user's vouchers of the kind (authToken as the Service table names it). */
	private static Handler vouchers(final String kind) {
		return new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("authToken");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				ArrayNode data = Reply.MAPPER.createArrayNode();
				for (JsonNode voucher : store.section("vouchers"))
					if (voucher.path("kind").asText().equals(kind) && voucher.path("user_id").asText().equals(store.user(authToken).user_id))
						data.add(voucherItem(store, voucher, request.base()));
				return Reply.ok("OK", data);
			}
		};
	}

	private static Handler voucherDetail(final String kind) {
		return new Handler() {
			public ObjectNode handle(Request request, Store store) {
				String authToken = request.get("auth_token");
				String refusal = store.refusal(authToken, true);
				if (refusal != null)
					return Reply.fail(refusal);
				JsonNode voucher = voucher(store, kind, request.get("voucher_code"), store.user(authToken));
				if (voucher == null)
					return Reply.fail("Invalid voucher code.");
				return Reply.ok("OK", voucherItem(store, voucher, request.base()));
			}
		};
	}

	/** The user's voucher of the kind with the code, else null. */
	static ObjectNode voucher(Store store, String kind, String code, Store.User user) {
		ObjectNode voucher = store.find("vouchers", "voucher_code", code);
		return voucher != null && voucher.path("kind").asText().equals(kind) && voucher.path("user_id").asText().equals(user.user_id)
				? voucher : null;
	}

	/** A voucher as the wallet getters read it: its treat or deal, and the voucher's own fields. */
	private static ObjectNode voucherItem(Store store, JsonNode voucher, String base) {
		String kind = voucher.path("kind").asText();
		ObjectNode item = TreatsDeals.item(store, store.find(kind + "s", "id", voucher.path("item_id").asText()), kind, 0, 0, base);
		item.put("voucher_code", voucher.path("voucher_code").asText());
		item.put("acquired_on", voucher.path("acquired_on").asText());
		item.put("purchased_on", voucher.path("acquired_on").asText());
		item.put("redeemed_on", voucher.path("redeemed_on").asText());
		item.put("amount_paid", item.path("pricing").path("sale_price").asText());
		item.put("status", voucher.path("status").asText());
		item.put("notice", "");
		return item;
	}

	private static ObjectNode coupon(Store store, JsonNode coupon, Store.User user) {
		ObjectNode item = Reply.MAPPER.createObjectNode();
		item.put("Ecoupon", coupon);
		JsonNode evoucher = evoucher(store, coupon.path("ecoupon_id").asText(), user);
		if (evoucher != null)
			item.put("Evoucher", evoucherItem(evoucher));
		return item;
	}

	/** The user's e-voucher of the e-coupon, else null. */
	static ObjectNode evoucher(Store store, String ecouponId, Store.User user) {
		for (JsonNode evoucher : store.section("evouchers"))
			if (evoucher.path("ecoupon_id").asText().equals(ecouponId) && evoucher.path("user_id").asText().equals(user.user_id))
				return (ObjectNode) evoucher;
		return null;
	}

	/** A new e-voucher of the user for the e-coupon, not yet redeemed (a scanned coupon, or one redeemed at once). */
	static ObjectNode issue(Store store, String ecouponId, Store.User user) {
		ObjectNode evoucher = store.sectionForWrite("evouchers").addObject();
		evoucher.put("evoucher_id", "EV" + (1000 + store.section("evouchers").size()));
		evoucher.put("ecoupon_id", ecouponId);
		evoucher.put("user_id", user.user_id);
		evoucher.put("status", "Issued");
		evoucher.put("redemption_timestamp", "");
		return evoucher;
	}

	private static ObjectNode evoucherItem(JsonNode evoucher) {
		ObjectNode item = Reply.MAPPER.createObjectNode();
		item.put("evoucher_id", evoucher.path("evoucher_id").asText());
		item.put("status", evoucher.path("status").asText());
		item.put("redemption_timestamp", evoucher.path("redemption_timestamp").asText());
		return item;
	}
}
