// Backend stand-in: merchant search, merchant profile and favourite ("my places") endpoints of the app's REST "master".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.BackendServer.fail;
import static backend.BackendServer.money;
import static backend.BackendServer.obj;

/**
 * Registers merchant search, profile and favourite routes. Summaries copy the seeded merchant
 * without cash back, promo codes and promotions, and add distance in miles when a location is
 * given. Lists come nearest first, and profile returns those three fields beside the summary.
 * search needs a parsable location and range. Favouriting changes the customer's list in place and
 * adds an id only once.
 */
class Merchants {

	private final BackendServer s;

	Merchants(BackendServer s) {
		this.s = s;
		s.on("GET", "customers/([^/]+)/search/([^/]+)/([^/]+)/([^/]+)", this::search);
		s.on("GET", "customers/([^/]+)/merchants/([^/]+)", this::profile);
		s.on("GET", "customers/([^/]+)/favorites", this::favorites);
		s.on("POST", "customers/([^/]+)/favorites/([^/]+)", r -> favourite(r, true));
		s.on("DELETE", "customers/([^/]+)/favorites/([^/]+)", r -> favourite(r, false));
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			throw fail(400, "Invalid location: " + text);
		}
	}

	/** Miles between two points (haversine). */
	private static double miles(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 3958.8 * 2 * Math.asin(Math.sqrt(a));
	}

	/** The merchant's list fields, with "distance" in miles from (lat, lon) when given. */
	private static JsonObject summary(JsonObject m, String lat, String lon) {
		JsonObject o = m.deepCopy();
		for (String k : new String[]{"merchantcashback", "redeempromocodes", "promotions"})
			o.remove(k);
		if (lat != null && lon != null)
			o.addProperty("distance", money(miles(number(lat), number(lon), m.get("latitude").getAsDouble(), m.get("longitude").getAsDouble())));
		return o;
	}

	private static JsonArray nearestFirst(List<JsonObject> list) {
		list.sort(Comparator.comparingDouble(o -> o.has("distance") ? o.get("distance").getAsDouble() : 0));
		JsonArray out = new JsonArray();
		list.forEach(out::add);
		return out;
	}

	private JsonElement search(BackendServer.Req r) {
		s.customer(r.path[1]);
		double range = number(r.path[4]);
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement m : s.merchants) {
			JsonObject o = summary(m.getAsJsonObject(), r.path[2], r.path[3]);
			if (o.get("distance").getAsDouble() <= range)
				found.add(o);
		}
		return nearestFirst(found);
	}

	private JsonElement profile(BackendServer.Req r) {
		JsonObject c = s.customer(r.path[1]);
		JsonObject m = s.merchant(r.path[2]);
		JsonObject info = summary(m, r.query.get("latitude"), r.query.get("longitude"));
		JsonObject table = c.getAsJsonObject("joined_tables").getAsJsonObject(r.path[2]);
		if (table == null) {
			table = new JsonObject();
			for (String k : new String[]{"tableid", "ticketid", "hostid", "creditinformationid", "paymentmode"})
				table.addProperty(k, "");
		}
		info.add("joined_table", table);
		info.addProperty("isfavorite", c.getAsJsonArray("favorites").contains(m.get("merchantid")) ? "1" : "0");
		JsonObject o = obj("merchantinfo", info);
		for (String k : new String[]{"merchantcashback", "redeempromocodes", "promotions"})
			o.add(k, m.get(k));
		return o;
	}

	private JsonElement favorites(BackendServer.Req r) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement id : s.customer(r.path[1]).getAsJsonArray("favorites"))
			list.add(summary(s.merchant(id.getAsString()), r.query.get("latitude"), r.query.get("longitude")));
		return obj("merchants", nearestFirst(list));
	}

	private JsonElement favourite(BackendServer.Req r, boolean add) {
		JsonArray favorites = s.customer(r.path[1]).getAsJsonArray("favorites");
		JsonObject m = s.merchant(r.path[2]);
		JsonPrimitive id = m.get("merchantid").getAsJsonPrimitive();
		if (add && !favorites.contains(id))
			favorites.add(id);
		if (!add)
			favorites.remove(id);
		return obj("confirmationmsg", m.get("companyname").getAsString() + (add ? " was added to" : " was removed from") + " your places.");
	}
}
