// Backend stand-in: paying a guest's part of the bill (cart, transaction, Android Pay), promo codes and visit feedback of the app's REST "master".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.BackendServer.money;
import static backend.BackendServer.obj;

class Payments {

	/** What a guest is about to pay: the amount sent (after promotions and promo code) and the cash back applied to it. */
	private static class Cart {
		String customer;
		Tables.Ticket ticket;
		double amount, credit, tip;
	}

	private final BackendServer s;
	/** Promo codes of no merchant (bill discounts anywhere), from payments.json. */
	private final JsonArray general;
	private final Map<String, Cart> carts = new HashMap<>();
	private int nextId = 7001;

	Payments(BackendServer s) {
		this.s = s;
		general = JsonParser.parseReader(new InputStreamReader(Payments.class.getResourceAsStream("payments.json"), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("promocodes");
		s.on("POST", "customers/([^/]+)/cart", r -> {
			String id = String.valueOf(nextId++);
			carts.put(id, cart(r));
			JsonArray a = new JsonArray();
			a.add(obj("cartid", id));
			return a;
		});
		s.on("POST", "customers/([^/]+)/transaction", this::transaction);
		s.on("POST", "customers/([^/]+)/androidpay", this::androidPay);
		s.on("POST", "customers/([^/]+)/promocodes", this::promoCode);
		s.on("POST", "customers/([^/]+)/feedback", this::feedback);
	}

	private static double number(BackendServer.Req r, String key) {
		return r.s(key).isEmpty() ? 0 : Double.parseDouble(r.s(key));
	}

	private static void credit(JsonObject c, double amount) {
		c.addProperty("availablecredits", money(c.get("availablecredits").getAsDouble() + amount));
	}

	private static String now() {
		return new SimpleDateFormat("MM/dd/yyyy HH:mm").format(new Date());
	}

	/** The guest's part from the amounts sent; 405 when the table changed after the bill the guest saw. */
	private Cart cart(BackendServer.Req r) {
		Cart k = new Cart();
		k.customer = r.path[1];
		k.ticket = s.tables.mine(k.customer, r.s("merchantid"));
		if (k.ticket == null || !k.ticket.ticketid.equals(r.s("ticketid")))
			throw fail(400, "You are not at this table.");
		if (k.ticket.paidguests.contains(k.customer))
			throw fail(400, "You have already paid your part of this bill.");
		if (!r.s("timestamp").equals(String.valueOf(k.ticket.timestamp)))
			throw fail(405, "Your table has been updated. Please review your bill before you pay.");
		double promotions = 0;
		if (r.body.has("promotiondiscount"))
			for (JsonElement p : r.body.getAsJsonArray("promotiondiscount"))
				promotions += p.getAsJsonObject().get("promotion_splitamount").getAsDouble();
		k.tip = number(r, "tip");
		k.amount = money(Math.max(0, number(r, "subtotal") + k.tip + number(r, "splitfee") + number(r, "conveniencefee") - promotions - number(r, "promocodediscountcredit")));
		k.credit = Math.min(number(r, "cashbackcredit"), k.amount);
		if (k.credit > s.customer(k.customer).get("availablecredits").getAsDouble())
			throw fail(400, "You do not have that much cash back.");
		return k;
	}

	/** Marks the guest's items paid, earns cash back on the charge per the merchant's tiers valid today, and records the purchase (newest first). */
	private JsonObject pay(Cart k, String mode) {
		JsonObject c = s.customer(k.customer);
		Tables.Ticket t = k.ticket;
		for (Tables.Item i : t.items)
			i.paid = money(i.paid + s.tables.share(t, i, k.customer));
		t.paidguests.add(k.customer);
		Tables.touch(t);
		double charge = money(k.amount - k.credit), percent = 0;
		for (JsonElement e : s.merchant(t.merchantid).getAsJsonArray("merchantcashback")) {
			JsonObject tier = e.getAsJsonObject();
			if (tier.get("isvalidfortoday").getAsString().equals("1") && charge >= tier.get("startpoint").getAsDouble() && charge < tier.get("endpoint").getAsDouble())
				percent = tier.get("cashback").getAsDouble();
		}
		double cashback = money(charge * percent / 100);
		JsonArray purchases = c.getAsJsonArray("purchases");
		// The friend whose code the customer entered gets the reward of the first payment.
		if (purchases.size() == 0 && c.has("referrer"))
			credit(s.customer(c.get("referrer").getAsString()), Promo.ON_FIRST_TXN);
		credit(c, cashback - k.credit);
		JsonObject p = obj("id", nextId++);
		p.addProperty("merchantid", Integer.parseInt(t.merchantid));
		p.addProperty("purcahsevalue", charge);
		p.addProperty("cashbackvalue", cashback);
		p.addProperty("purchasedate", new SimpleDateFormat("MM/dd/yyyy").format(new Date()));
		p.addProperty("txnnumber", "TXN" + p.get("id").getAsString());
		p.addProperty("type", mode);
		JsonArray list = new JsonArray();
		list.add(p);
		list.addAll(purchases);
		c.add("purchases", list);
		return p;
	}

	/** Charges the card pre-authorised for the table. */
	private JsonElement transaction(BackendServer.Req r) {
		Cart k = carts.remove(r.s("cartid"));
		if (k == null || !k.customer.equals(r.path[1]))
			throw fail(404, "This cart could not be found.");
		String[] preauth = s.tables.preauths.get(k.customer + ":" + k.ticket.merchantid);
		if (preauth == null || !preauth[1].equals("creditcard"))
			throw fail(400, "Please pre-authorize a card before you pay.");
		JsonObject p = pay(k, "creditcard");
		JsonObject o = obj("confirmationmsg", "Thank you! Your payment was successful.");
		o.addProperty("amount", k.amount);
		o.addProperty("merchanttotal", k.amount);
		o.add("creditcardcharge", p.get("purcahsevalue"));
		o.add("cashback", p.get("cashbackvalue"));
		o.add("merchantid", p.get("merchantid"));
		o.add("transactioncode", p.get("id"));
		o.addProperty("transactiondatetime", now());
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	/** Pays the part sent with the Android Pay nonce. */
	private JsonElement androidPay(BackendServer.Req r) {
		if (r.s("paymentmethodnonce").isEmpty())
			throw fail(400, "Android Pay did not authorize this payment.");
		Cart k = cart(r);
		JsonObject p = pay(k, "androidpay");
		JsonObject o = obj("confirmationmsg", "Thank you! Your payment was successful.");
		o.add("merchantid", p.get("merchantid"));
		o.add("amount", p.get("purcahsevalue"));
		o.addProperty("tip", k.tip);
		o.add("cashbackearned", p.get("cashbackvalue"));
		o.addProperty("txn_date", now());
		return o;
	}

	/**
	 * A merchant's code (merchantid set when it is for that merchant only), a general bill discount, or a friend's own
	 * code: a credit code (merchantid and promocodeid "") that adds cash back to both, once per customer.
	 */
	private JsonElement promoCode(BackendServer.Req r) {
		JsonObject c = s.customer(r.path[1]);
		String code = r.s("promocode").trim();
		JsonArray codes = general.deepCopy();
		for (JsonElement m : s.merchants)
			codes.addAll(m.getAsJsonObject().getAsJsonArray("redeempromocodes"));
		for (JsonElement e : codes)
			if (e.getAsJsonObject().get("promocode").getAsString().equalsIgnoreCase(code)) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				if (!o.get("ismerchantspecific").getAsString().equals("1"))
					o.addProperty("merchantid", "");
				o.add("confirmationmsg", o.get("promocodemessage"));
				return o;
			}
		JsonObject owner = Promo.owner(s, code);
		if (owner == null)
			throw fail(400, "This promo code is not valid.");
		if (owner == c)
			throw fail(400, "This is your own code: share it with your friends.");
		if (c.has("referrer"))
			throw fail(400, "You have already used a friend's promo code.");
		c.add("referrer", owner.get("id"));
		credit(c, Promo.ON_SIGNUP);
		credit(owner, Promo.ON_SIGNUP);
		JsonObject o = obj("merchantid", "");
		o.addProperty("promocodeid", "");
		o.addProperty("promocode", code.toUpperCase());
		o.addProperty("confirmationmsg", String.format(Locale.US, "$%.2f was added to your cash back.", Promo.ON_SIGNUP));
		return o;
	}

	/** Kept with the customer (rating 1 to 10). */
	private JsonElement feedback(BackendServer.Req r) {
		JsonObject c = s.customer(r.path[1]);
		s.merchant(r.s("merchantid"));
		if (!r.s("rating").matches("10|[1-9]"))
			throw fail(400, "Please rate your visit from 1 to 10.");
		if (!c.has("feedback"))
			c.add("feedback", new JsonArray());
		JsonObject f = obj("merchantid", r.s("merchantid"));
		for (String k : new String[]{"tableid", "ticketid", "comment"})
			f.addProperty(k, r.s(k));
		f.addProperty("rating", Integer.parseInt(r.s("rating")));
		c.getAsJsonArray("feedback").add(f);
		return obj("confirmationmsg", "Thank you for your feedback.");
	}
}
