// Backend stand-in: the restaurants' point-of-sale (tables, open tickets, claims, bill split, drink offers) of the app's REST "master".
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.BackendServer.money;
import static backend.BackendServer.obj;

class Tables {

	/** An open ticket at a table; guests are customer ids (the host first), claims are kept per item. */
	static class Ticket {
		String merchantid, tableid, ticketid, hostid = "", employeename;
		double taxrate, conveniencefee, splitfee;
		List<String> guests = new ArrayList<>(), paidguests = new ArrayList<>();
		List<Item> items = new ArrayList<>();
		List<Promotion> promotions = new ArrayList<>();
		/** Drink offer of the merchant on this ticket: "active", "accepted", "refused" or "" (none). */
		String offer = "";
		/** An item was sent to the POS: the next bill request answers 405 while it syncs. */
		boolean updating;
		long timestamp;
	}

	static class Item {
		String itemid, itemname;
		double price, paid;
		int quantity = 1;
		List<Modifier> modifiers = new ArrayList<>();
		List<Discount> discounts = new ArrayList<>();
		/** Ids of the guests who claimed the item; nobody = split evenly among all guests. */
		List<String> claims = new ArrayList<>();

		double total() {
			double unit = price;
			for (Modifier m : modifiers)
				unit += m.price_per_unit * m.quantity;
			double t = unit * quantity;
			for (Discount d : discounts)
				t -= d.discount_value;
			return money(t);
		}
	}

	static class Modifier {
		String modifier_name;
		double price_per_unit;
		int quantity;
	}

	static class Discount {
		String discount_name;
		double discount_value;
	}

	static class Promotion {
		int promotion_id;
		String promotion_name, promotion_description, promotion_image = "", itemid = "";
		double promotion_discount;
	}

	private static class Data {
		List<Ticket> tickets;
		Map<String, JsonObject> offers;
	}

	private final BackendServer s;
	final List<Ticket> tickets;
	/** Drink offer per merchant id (the TableDrinkOffer fields plus the item's price). */
	final Map<String, JsonObject> offers;
	/** Pre-authorised payment per "customer:merchant": {creditinformationid, paymentmode}. */
	final Map<String, String[]> preauths = new HashMap<>();

	Tables(BackendServer s) {
		this.s = s;
		Data d = new Gson().fromJson(new InputStreamReader(Tables.class.getResourceAsStream("tables.json"), StandardCharsets.UTF_8), Data.class);
		tickets = d.tickets;
		offers = d.offers;
		for (Ticket t : tickets)
			for (String g : t.guests) {
				JsonArray cards = s.customer(g).getAsJsonArray("paymentmethods");
				preauths.put(g + ":" + t.merchantid, cards.size() > 0 ? new String[]{cards.get(0).getAsJsonObject().get("id").getAsString(), "creditcard"} : new String[]{"0", "androidpay"});
				record(g, t);
			}
		s.on("GET", "customers/([^/]+)/merchants/([^/]+)/tables", this::tables);
		s.on("POST", "customers/([^/]+)/pre-auth", this::preAuth);
		s.on("POST", "customers/([^/]+)/positems", r -> {
			Ticket t = atTable(r.s("merchantid"), r.s("tableid"));
			if (t == null)
				throw fail(404, "There is no open ticket at table " + r.s("tableid") + ".");
			join(r.path[1], t);
			JsonObject o = obj("tableid", t.tableid);
			o.addProperty("ticketid", t.ticketid);
			return o;
		});
		s.on("POST", "customers/([^/]+)/merchants/([^/]+)/tables/join", r -> {
			Ticket t = ticket(r.path[2], r.s("ticketid"));
			join(r.path[1], t);
			return obj("confirmationmsg", "You joined table " + t.tableid + ".");
		});
		s.on("POST", "customers/([^/]+)/tableinfo", this::tableInfo);
		s.on("POST", "customers/([^/]+)/merchants/([^/]+)/tables/claim", this::claim);
		s.on("POST", "customers/([^/]+)/merchants/([^/]+)/mytables", r -> {
			Ticket t = guestOf(r.path[1], ticket(r.path[2], r.s("ticketid")));
			JsonArray guests = new JsonArray();
			for (String g : t.guests)
				if (!g.equals(t.hostid))
					guests.add(guest(g, t));
			JsonObject o = obj("hostname", name(t.hostid));
			o.add("guests", guests);
			return o;
		});
		s.on("POST", "customers/([^/]+)/invites", r -> {
			Ticket t = guestOf(r.path[1], ticket(r.s("merchantid"), r.s("ticketid")));
			return obj("invite_url", s.baseUrl + "invite/" + t.ticketid + "?from=" + r.path[1]);
		});
		s.on("POST", "customers/([^/]+)/untag", r -> {
			leave(r.path[1], guestOf(r.path[1], ticket(r.s("merchantid"), r.s("ticketid"))));
			return obj("confirmationmsg", "You left the table.");
		});
		s.on("POST", "customers/([^/]+)/merchants/([^/]+)/tables/remove", r -> {
			Ticket t = atTable(r.path[2], r.s("tableid"));
			String g = r.s("guest_id");
			if (t == null || !t.guests.contains(r.path[1]) || !t.guests.contains(g))
				throw error(404, "This guest is not at your table.");
			if (!g.equals(r.path[1]) && !r.path[1].equals(t.hostid))
				throw error(403, "Only the host can remove other guests.");
			leave(g, t);
			return obj("confirmationmsg", name(g) + " left table " + t.tableid + ".");
		});
		s.on("GET", "customers/([^/]+)/merchants/([^/]+)/merchantsitemfororder", r -> {
			Ticket t = mine(r.path[1], r.path[2]);
			if (t == null || !t.offer.equals("active") || !offers.containsKey(r.path[2]))
				throw fail(404, "There is no offer right now.");
			return offers.get(r.path[2]);
		});
		s.on("POST", "customers/([^/]+)/addMerchantsItemForOrder", r -> answerOffer(r, true));
		s.on("POST", "customers/([^/]+)/cancelMerchantsItemForOrder", r -> answerOffer(r, false));
	}

	/** An error with the errorcode the app reads (the status; the bill's 404 errorcode "404" means "the host changed"). */
	private static BackendServer.ApiError error(int status, String message) {
		BackendServer.ApiError e = fail(status, message);
		e.error.addProperty("errorcode", String.valueOf(status));
		return e;
	}

	private static String amount(double v) {
		return String.valueOf(money(v));
	}

	private String name(String cid) {
		JsonObject c = s.customer(cid);
		return c.get("firstname").getAsString() + " " + c.get("lastname").getAsString();
	}

	private JsonObject guest(String g, Ticket t) {
		JsonObject o = obj("guest_id", g);
		o.addProperty("guest_name", name(g));
		o.addProperty("guest_imageurl", s.customer(g).get("imageurl").getAsString());
		o.addProperty("ispaid", t.paidguests.contains(g));
		return o;
	}

	private Ticket ticket(String mid, String ticketid) {
		for (Ticket t : tickets)
			if (t.merchantid.equals(mid) && t.ticketid.equals(ticketid))
				return t;
		BackendServer.ApiError e = error(404, "This ticket could not be found.");
		e.error.addProperty("errorcode", "ticket");
		throw e;
	}

	private Ticket atTable(String mid, String tableid) {
		for (Ticket t : tickets)
			if (t.merchantid.equals(mid) && t.tableid.equals(tableid))
				return t;
		return null;
	}

	private Ticket guestOf(String cid, Ticket t) {
		if (!t.guests.contains(cid))
			throw error(403, "You are not at this table.");
		return t;
	}

	/** The ticket the customer is at in this merchant, or null. */
	Ticket mine(String cid, String mid) {
		for (Ticket t : tickets)
			if (t.merchantid.equals(mid) && t.guests.contains(cid))
				return t;
		return null;
	}

	static void touch(Ticket t) {
		t.timestamp = Math.max(t.timestamp + 1, System.currentTimeMillis());
	}

	/** The guest's part of what is left to pay on the item: its claimers share it, or every guest when nobody claimed it; guests who paid are done. */
	double share(Ticket t, Item i, String cid) {
		List<String> payers = new ArrayList<>(i.claims.isEmpty() ? t.guests : i.claims);
		payers.removeAll(t.paidguests);
		return payers.contains(cid) ? money((i.total() - i.paid) / payers.size()) : 0;
	}

	/** The customer's joined_table for the merchant profile. */
	private void record(String cid, Ticket t) {
		String[] p = preauths.get(cid + ":" + t.merchantid);
		JsonObject jt = obj("tableid", t.tableid);
		jt.addProperty("ticketid", t.ticketid);
		jt.addProperty("hostid", t.hostid);
		jt.addProperty("creditinformationid", p[0]);
		jt.addProperty("paymentmode", p[1]);
		s.customer(cid).getAsJsonObject("joined_tables").add(t.merchantid, jt);
	}

	private JsonElement tables(BackendServer.Req r) {
		s.customer(r.path[1]);
		s.merchant(r.path[2]);
		JsonArray list = new JsonArray();
		for (Ticket t : tickets)
			if (t.merchantid.equals(r.path[2]) && !t.hostid.isEmpty()) {
				JsonObject o = obj("tableid", t.tableid);
				o.addProperty("ticketid", t.ticketid);
				o.addProperty("customername", name(t.hostid));
				o.addProperty("host_id", t.hostid);
				list.add(o);
			}
		return obj("tables", list);
	}

	private JsonElement preAuth(BackendServer.Req r) {
		JsonObject c = s.customer(r.path[1]);
		s.merchant(r.s("merchantid"));
		boolean ok = r.s("paymentmode").equals("androidpay") && !r.s("paymentmethodnonce").isEmpty();
		if (r.s("paymentmode").equals("creditcard"))
			for (JsonElement pm : c.getAsJsonArray("paymentmethods"))
				ok |= pm.getAsJsonObject().get("id").getAsString().equals(r.s("creditinformationid"));
		if (!ok)
			throw fail(400, "Your card could not be pre-authorized. Please choose another card.");
		preauths.put(r.path[1] + ":" + r.s("merchantid"), new String[]{r.s("creditinformationid"), r.s("paymentmode")});
		return obj("confirmationmsg", "Pre-Authorization successful");
	}

	private void join(String cid, Ticket t) {
		if (!preauths.containsKey(cid + ":" + t.merchantid))
			throw fail(400, "Please pre-authorize a card before joining a table.");
		Ticket old = mine(cid, t.merchantid);
		if (old != null && old != t)
			leave(cid, old);
		if (t.hostid.isEmpty())
			t.hostid = cid;
		if (!t.guests.contains(cid))
			t.guests.add(cid);
		record(cid, t);
		touch(t);
	}

	/** Takes the guest off the table and its claims; a leaving host hands over to the next guest. */
	private void leave(String cid, Ticket t) {
		t.guests.remove(cid);
		for (Item i : t.items)
			i.claims.remove(cid);
		s.customer(cid).getAsJsonObject("joined_tables").remove(t.merchantid);
		if (cid.equals(t.hostid)) {
			t.hostid = t.guests.isEmpty() ? "" : t.guests.get(0);
			for (String g : t.guests)
				record(g, t);
		}
		touch(t);
	}

	private JsonElement tableInfo(BackendServer.Req r) {
		String cid = r.path[1];
		Ticket t = ticket(r.s("merchantid"), r.s("ticketid"));
		if (!t.guests.contains(cid))
			throw error(410, "You are no longer at this table.");
		if (!t.hostid.equals(r.s("host_id"))) {
			BackendServer.ApiError e = error(404, "The host of this table has changed.");
			e.error.addProperty("host_id", t.hostid);
			throw e;
		}
		if (t.updating) {
			t.updating = false;
			throw error(405, "Your table is being updated. Please try again.");
		}
		int n = t.guests.size();
		double subtotal = 0, due = 0, paid = 0, promos = 0;
		Map<String, Double> part = new HashMap<>();
		JsonArray items = new JsonArray();
		Gson gson = new Gson();
		for (Item i : t.items) {
			double price = i.total();
			double share = share(t, i, cid);
			boolean pays = share > 0;
			subtotal += price;
			paid += i.paid;
			if (pays)
				due += share;
			part.put(i.itemid, pays && price > 0 ? share / price : 0);
			JsonObject o = obj("itemid", i.itemid);
			o.addProperty("itemname", i.itemname);
			o.addProperty("quantity", String.valueOf(i.quantity));
			o.addProperty("price", amount(price));
			o.addProperty("split_amount", amount(share));
			o.addProperty("paid_amount", i.paid);
			o.add("modifiers", gson.toJsonTree(i.modifiers));
			o.add("discounts", gson.toJsonTree(i.discounts));
			JsonArray claimers = new JsonArray();
			for (String g : i.claims)
				claimers.add(guest(g, t));
			// An item nobody claimed comes without a guest list.
			if (claimers.size() > 0)
				o.add("guests", claimers);
			o.addProperty("host_id", t.hostid);
			o.addProperty("host_name", name(t.hostid));
			items.add(o);
		}
		JsonArray promotions = new JsonArray();
		for (Promotion p : t.promotions) {
			JsonObject o = gson.toJsonTree(p).getAsJsonObject();
			o.addProperty("promotion_splitamount", money(p.promotion_discount * (p.itemid.isEmpty() ? 1.0 / n : part.getOrDefault(p.itemid, 0.0))));
			promos += p.promotion_discount;
			promotions.add(o);
		}
		JsonArray all = new JsonArray();
		for (String g : t.guests)
			all.add(guest(g, t));
		Date now = new Date();
		JsonObject b = obj("merchantid", t.merchantid);
		b.addProperty("merchantname", s.merchant(t.merchantid).get("companyname").getAsString());
		b.addProperty("tableid", t.tableid);
		b.addProperty("ticketid", t.ticketid);
		b.addProperty("host_id", t.hostid);
		b.addProperty("employeename", t.employeename);
		b.add("allguests", all);
		b.add("items", items);
		b.add("promotions", promotions);
		b.addProperty("subtotal", amount(subtotal));
		b.addProperty("table_total", amount((subtotal - paid) * (1 + t.taxrate) - promos));
		b.addProperty("paid_total", money(paid));
		b.addProperty("totaldue", amount(due));
		b.addProperty("tax", amount(due * t.taxrate));
		b.addProperty("conveniencefee", t.conveniencefee);
		b.addProperty("splitfee", n > 1 ? t.splitfee : 0);
		b.addProperty("isactiveMerchantItemOrder", t.offer.equals("active"));
		b.addProperty("timestamp", t.timestamp);
		b.addProperty("currentdate", new SimpleDateFormat("MM/dd/yyyy").format(now));
		b.addProperty("currenttime", new SimpleDateFormat("HH:mm").format(now));
		return b;
	}

	private JsonElement claim(BackendServer.Req r) {
		Ticket t = guestOf(r.path[1], ticket(r.path[2], r.s("ticketid")));
		for (Item i : t.items)
			if (i.itemid.equals(r.s("itemid"))) {
				if (i.total() > 0 && i.paid >= i.total())
					throw fail(400, "This item has already been paid.");
				boolean claim = r.s("claim_an_item").equals("1");
				i.claims.remove(r.path[1]);
				if (claim)
					i.claims.add(r.path[1]);
				touch(t);
				return obj("confirmationmsg", (claim ? "You claimed " : "You released ") + i.itemname + ".");
			}
		throw fail(404, "This item is not on the ticket.");
	}

	private JsonElement answerOffer(BackendServer.Req r, boolean accept) {
		Ticket t = guestOf(r.path[1], ticket(r.s("merchantid"), r.s("ticketid")));
		JsonObject offer = offers.get(t.merchantid);
		if (!t.offer.equals("active") || !offer.get("menu_item_id").getAsString().equals(r.s("menu_item_id")))
			throw fail(410, "This offer has ended.");
		t.offer = accept ? "accepted" : "refused";
		String item = offer.get("menu_item_name").getAsString();
		if (accept) {
			Item i = new Item();
			i.itemid = t.ticketid + "-" + (t.items.size() + 1);
			i.itemname = item;
			i.price = offer.get("price").getAsDouble();
			i.claims.add(r.path[1]);
			t.items.add(i);
			t.updating = true;
		}
		touch(t);
		return obj("confirmationmsg", accept ? item + " was added to your table." : "The offer was declined.");
	}
}
