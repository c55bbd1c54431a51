// Backend stand-in: account, profile, card and purchase endpoints of the app's REST "master".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.BackendServer.fail;
import static backend.BackendServer.money;
import static backend.BackendServer.obj;

/**
 * Serves the account side of the backend. The constructor binds each route to a handler on the
 * shared BackendServer. The handlers read the request through Req, look customers up on the
 * server, and either return JSON or throw what fail builds. All state lives on the server: its
 * customer list, which signup appends to, and the counters that hand out customer and card ids.
 */
class Accounts {

	/**
	 * A nonce must be exactly fake-nonce, a brand with no colon, four digits and an MM/YYYY
	 * expiry, all joined by colons.
	 */
	private static final Pattern NONCE = Pattern.compile("fake-nonce:([^:]+):(\\d{4}):(\\d{2}/\\d{4})");
	private final BackendServer s;

	/**
	 * Building an Accounts registers its routes; groups in a path, such as the customer id, reach
	 * the handlers as r.path[1] onward.
	 */
	Accounts(BackendServer s) {
		this.s = s;
		s.on("POST", "login", this::login);
		s.on("POST", "sociallogin/facebook", this::socialLogin);
		s.on("POST", "verifyemailforconsumer", this::verifyEmail);
		s.on("POST", "customers/signup-clienttoken", r -> obj("clienttoken", "fake-client-token"));
		s.on("POST", "customers/signup", this::signup);
		s.on("POST", "resetpassword", this::resetPassword);
		s.on("GET", "customers/([^/]+)", r -> profile(s.customer(r.path[1])));
		s.on("PUT", "customers/([^/]+)", this::update);
		s.on("POST", "customers/([^/]+)/btclienttoken", r -> obj("clienttoken", "fake-client-token-" + s.customer(r.path[1]).get("id").getAsString()));
		s.on("POST", "customers/([^/]+)/creditcard", this::addCard);
		s.on("DELETE", "customers/([^/]+)/creditcard/([^/]+)", this::deleteCard);
		s.on("GET", "customers/([^/]+)/purchasehistory", this::purchases);
		s.on("GET", "customers/([^/]+)/totalcashback", this::totalCashback);
	}

	/**
	 * Replies with a copy, so the stored customer keeps its password and lists; cards and rewards
	 * come back wrapped in an object under the keys paymentmethods and reward.
	 */
	private JsonObject profile(JsonObject c) {
		JsonObject o = c.deepCopy();
		for (String k : new String[]{"password", "favorites", "purchases", "joined_tables"})
			o.remove(k);
		o.add("paymentmethods", obj("paymentmethods", c.get("paymentmethods")));
		o.add("rewards", obj("reward", c.get("rewards")));
		return o;
	}

	private JsonElement login(BackendServer.Req r) {
		JsonObject c = s.customerByEmail(r.s("username"));
		// The empty-password check matters because Facebook signups store an empty password, which
		// an empty login would otherwise match.
		if (c == null || r.s("password").isEmpty() || !r.s("password").equals(c.get("password").getAsString()))
			throw fail(400, "The email or password you entered is incorrect.");
		return profile(c);
	}

	private JsonElement socialLogin(BackendServer.Req r) {
		JsonObject c = s.customerByEmail(r.s("email"));
		if (c == null)
			throw fail(404, "No account is linked to this Facebook profile yet. Please sign up.");
		return profile(c);
	}

	private static String checkEmail(String email) {
		if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw fail(400, "Please enter a valid email address.");
		return email.trim();
	}

	private JsonElement verifyEmail(BackendServer.Req r) {
		if (s.customerByEmail(checkEmail(r.s("email"))) != null)
			throw fail(400, "An account with this email already exists.");
		return obj("confirmationmsg", "This email is available.");
	}

	private JsonElement signup(BackendServer.Req r) {
		String email = checkEmail(r.s("email"));
		if (s.customerByEmail(email) != null)
			throw fail(400, "An account with this email already exists.");
		// Only the exact string 1 counts as a Facebook signup, which skips the six-character rule
		// and stores an empty password.
		boolean facebook = r.s("isfacebooksignup").equals("1");
		if (!facebook && r.s("password").length() < 6)
			throw fail(400, "The password must have at least 6 characters.");
		JsonObject c = new JsonObject();
		// The id is read from the counter here, but the counter only advances once the customer is
		// saved below.
		c.addProperty("id", String.valueOf(s.nextCustomerId));
		c.addProperty("email", email);
		c.addProperty("password", facebook ? "" : r.s("password"));
		c.addProperty("firstname", r.s("firstname"));
		c.addProperty("lastname", r.s("lastname"));
		c.addProperty("dob", r.s("dateofbirth"));
		c.addProperty("phone", r.s("mobilenumber"));
		for (String k : new String[]{"address", "address2", "city", "state", "zip"})
			c.addProperty(k, "");
		c.addProperty("imageurl", r.s("imageurl"));
		c.addProperty("tip", 0);
		c.addProperty("availablecredits", 0);
		c.addProperty("isfacebook", facebook ? 1 : 0);
		c.add("paymentmethods", new JsonArray());
		c.add("rewards", new JsonArray());
		c.add("favorites", new JsonArray());
		c.add("purchases", new JsonArray());
		c.add("joined_tables", new JsonObject());
		// The card is stored before the customer is added, so a missing or unmatched nonce throws
		// 400, leaves no account behind and leaves the customer id free.
		if (r.s("signupwithcreditcard").equals("1")) {
			JsonObject card = r.body.getAsJsonObject("creditcardinfo");
			storeCard(c, card == null || !card.has("paymentmethodnonce") ? "" : card.get("paymentmethodnonce").getAsString());
		}
		s.customers.add(c);
		s.nextCustomerId++;
		JsonObject o = obj("confirmationmsg", "Welcome! Your account has been created.");
		o.add("id", c.get("id"));
		return o;
	}

	private JsonElement resetPassword(BackendServer.Req r) {
		JsonObject c = s.customerByEmail(r.s("email"));
		if (c == null)
			throw fail(404, "We could not find an account with this email.");
		return obj("confirmationmsg", "We sent instructions to reset your password to " + c.get("email").getAsString() + ".");
	}

	private JsonElement update(BackendServer.Req r) {
		JsonObject c = s.customer(r.path[1]);
		// Only keys present and non-null in the body are copied, so a partial update leaves the
		// other fields as they were.
		for (String k : new String[]{"firstname", "lastname", "address", "address2", "city", "state", "zip", "phone"})
			if (r.body.has(k) && !r.body.get(k).isJsonNull())
				c.addProperty(k, r.s(k));
		if (r.body.has("dateofbirth") && !r.body.get("dateofbirth").isJsonNull())
			c.addProperty("dob", r.s("dateofbirth"));
		// The tip is checked after the fields above are written, so a refused tip such as 15 still
		// leaves those field changes in place.
		if (r.body.has("tip")) {
			if (!r.s("tip").matches("0|18|20|22"))
				throw fail(400, "Please choose a tip of 0, 18, 20 or 22 percent.");
			c.addProperty("tip", Integer.parseInt(r.s("tip")));
		}
		return obj("confirmationmsg", "Your profile has been updated.");
	}

	/** The card comes from the nonce alone; a nonce that was not issued is refused. */
	private void storeCard(JsonObject c, String nonce) {
		// Example: fake-nonce:Visa:4242:12/2030 gives nickname Visa 4242, cardnumber 4242 and
		// supplier Visa.
		Matcher m = NONCE.matcher(nonce);
		if (!m.matches())
			throw fail(400, "Your card could not be verified. Please check the card details.");
		String last4 = m.group(2);
		String brand = m.group(1);
		JsonArray cards = c.getAsJsonArray("paymentmethods");
		JsonObject pm = new JsonObject();
		// Card ids come from one server-wide counter, so they differ across customers; it advances
		// only after the nonce has matched.
		pm.addProperty("id", s.nextCardId++);
		pm.addProperty("nickname", brand + " " + last4);
		pm.addProperty("cardnumber", last4);
		pm.addProperty("supplier", brand);
		// The first card a customer adds becomes primary.
		pm.addProperty("isprimary", cards.size() == 0 ? 1 : 0);
		pm.addProperty("au_profile_id", "");
		pm.addProperty("type", 0);
		cards.add(pm);
	}

	private JsonElement addCard(BackendServer.Req r) {
		storeCard(s.customer(r.path[1]), r.s("paymentmethodnonce"));
		return obj("confirmationmsg", "Your card has been added.");
	}

	private JsonElement deleteCard(BackendServer.Req r) {
		JsonArray cards = s.customer(r.path[1]).getAsJsonArray("paymentmethods");
		for (int i = 0; i < cards.size(); i++)
			if (cards.get(i).getAsJsonObject().get("id").getAsString().equals(r.path[2])) {
				JsonObject removed = cards.remove(i).getAsJsonObject();
				// Removing the primary card promotes the first card left: deleting primary 5 from
				// cards 5 and 7 makes 7 primary.
				if (removed.get("isprimary").getAsInt() == 1 && cards.size() > 0)
					cards.get(0).getAsJsonObject().addProperty("isprimary", 1);
				return obj("confirmationmsg", "Your card has been removed.");
			}
		// Reached only when none of this customer's cards has the id from the path, compared as
		// strings.
		throw fail(404, "Card not found.");
	}

	private JsonElement purchases(BackendServer.Req r) {
		JsonArray out = new JsonArray();
		for (JsonElement p : s.customer(r.path[1]).getAsJsonArray("purchases")) {
			// Works on a copy, so the merchant name added for the reply is not stored on the
			// purchase.
			JsonObject o = p.getAsJsonObject().deepCopy();
			o.add("merchantname", s.merchant(o.get("merchantid").getAsString()).get("companyname"));
			out.add(o);
		}
		return obj("purchase", out);
	}

	private JsonElement totalCashback(BackendServer.Req r) {
		// LinkedHashMap keeps merchants in the order of their first purchase.
		Map<String, Double> byMerchant = new LinkedHashMap<>();
		double total = 0;
		for (JsonElement p : s.customer(r.path[1]).getAsJsonArray("purchases")) {
			JsonObject o = p.getAsJsonObject();
			// Example: purchases of 1.5 and 0.5 at merchant 3 and 2 at merchant 8 give 2.0 and
			// 2.0, with a total of 4.0.
			byMerchant.merge(o.get("merchantid").getAsString(), o.get("cashbackvalue").getAsDouble(), Double::sum);
			total += o.get("cashbackvalue").getAsDouble();
		}
		JsonArray list = new JsonArray();
		for (Map.Entry<String, Double> e : byMerchant.entrySet()) {
			// Merchant ids must parse as integers here, or parseInt throws.
			JsonObject o = obj("merchantid", Integer.parseInt(e.getKey()));
			o.add("merchantname", s.merchant(e.getKey()).get("companyname"));
			o.addProperty("cashback", money(e.getValue()));
			list.add(o);
		}
		JsonObject o = obj("cashgathered", list);
		o.addProperty("totalcashback", money(total));
		return o;
	}
}
