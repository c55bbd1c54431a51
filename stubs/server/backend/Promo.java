// Backend stand-in: the customer's own promo code to share (promoshare) of the app's REST "master".
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import static backend.BackendServer.obj;

class Promo {

	/** Cash back the code's owner gets when a friend signs up with it, and again at the friend's first payment. */
	static final double ON_SIGNUP = 5, ON_FIRST_TXN = 10;
	private final BackendServer s;

	Promo(BackendServer s) {
		this.s = s;
		s.on("POST", "customers/([^/]+)/promoshare", this::share);
	}

	/** The customer's own code: up to 6 letters of the first name, upper-cased, then the id ("JANE1"). */
	static String code(JsonObject c) {
		String name = c.get("firstname").getAsString().toUpperCase().replaceAll("[^A-Z]", "");
		return (name.isEmpty() ? "FRIEND" : name.substring(0, Math.min(6, name.length()))) + c.get("id").getAsString();
	}

	/** The customer whose own code this is (any case), or null. */
	static JsonObject owner(BackendServer s, String code) {
		for (JsonElement c : s.customers)
			if (code(c.getAsJsonObject()).equalsIgnoreCase(code.trim()))
				return c.getAsJsonObject();
		return null;
	}

	private JsonElement share(BackendServer.Req r) {
		String code = code(s.customer(r.path[1]));
		JsonObject o = obj("promocode", code);
		o.addProperty("cbonsignup", String.format(Locale.US, "%.2f", ON_SIGNUP));
		o.addProperty("cbonfirsttxn", String.format(Locale.US, "%.2f", ON_FIRST_TXN));
		for (String[] via : new String[][]{{"fburl", "facebook"}, {"twurl", "twitter"}, {"smurl", "sms"}, {"emurl", "email"}})
			o.addProperty(via[0], s.baseUrl + "invite/" + code + "?via=" + via[1]);
		return o;
	}
}
