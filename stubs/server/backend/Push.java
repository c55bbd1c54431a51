// Backend stand-in: push registration and push replies of the app's REST "master".
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;

class Push {

	private final BackendServer s;

	Push(BackendServer s) {
		this.s = s;
		s.on("POST", "customers/([^/]+)/registerdevice", this::register);
		s.on("POST", "customers/([^/]+)/pushreply", this::reply);
	}

	/** The customer's one device: a new token replaces the old one. */
	private JsonElement register(BackendServer.Req r) {
		JsonObject c = s.customer(r.path[1]);
		if (r.s("deviceid").isEmpty())
			throw fail(400, "No device id.");
		JsonObject d = new JsonObject();
		d.addProperty("deviceid", r.s("deviceid"));
		d.addProperty("platform", r.s("platform"));
		c.add("device", d);
		return obj("confirmationmsg", "Your device has been registered.");
	}

	/** Records whether the customer is still at the table, per ticket. */
	private JsonElement reply(BackendServer.Req r) {
		JsonObject c = s.customer(r.path[1]);
		s.merchant(r.s("merchantid"));
		if (!r.s("reply").matches("[01]") || r.s("ticketid").isEmpty())
			throw fail(400, "Invalid reply.");
		if (!c.has("pushreplies"))
			c.add("pushreplies", new JsonObject());
		JsonObject o = new JsonObject();
		for (String k : new String[]{"merchantid", "tableid", "reply"})
			o.addProperty(k, r.s(k));
		c.getAsJsonObject("pushreplies").add(r.s("ticketid"), o);
		return obj("confirmationmsg", "Thank you.");
	}
}
