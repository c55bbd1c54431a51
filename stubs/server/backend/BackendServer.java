// Backend stand-in: the app's REST "master" (accounts, customers, merchants), in memory, seeded from seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's REST calls from memory: the constructor loads seed.json, moves the next
 * customer and card ids past the seeded ones, and creates the endpoint classes before the server
 * starts. serve answers a GET for a path held in files with its bytes. Otherwise it parses the
 * JSON body and query, runs the handler of the first route whose method and whole path match while
 * holding the server's lock, and replies with JSON data, or with error and either the ApiError's
 * status or 500.
 */
public class BackendServer {

	interface Handler {
		JsonElement handle(Req r);
	}

	static class Req {
		String[] path;
		JsonObject body;
		Map<String, String> query = new HashMap<>();

		String s(String key) {
			JsonElement e = body.get(key);
			return e == null || e.isJsonNull() ? "" : e.getAsString();
		}
	}

	static class ApiError extends RuntimeException {
		final int status;
		final JsonObject error = new JsonObject();

		ApiError(int status, String message) {
			super(message);
			this.status = status;
			error.addProperty("message", message);
		}
	}

	static ApiError fail(int status, String message) {
		return new ApiError(status, message);
	}

	private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final List<Object[]> routes = new ArrayList<>();
	private final HttpServer server;
	public final String baseUrl;
	JsonArray customers, merchants;
	Tables tables;
	final Map<String, byte[]> files = new HashMap<>();
	int nextCustomerId = 1, nextCardId = 1;

	private BackendServer(int port) throws IOException {
		baseUrl = "http://localhost:" + port + "/";
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(BackendServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		customers = seed.getAsJsonArray("customers");
		merchants = seed.getAsJsonArray("merchants");
		for (JsonElement c : customers) {
			nextCustomerId = Math.max(nextCustomerId, c.getAsJsonObject().get("id").getAsInt() + 1);
			for (JsonElement p : c.getAsJsonObject().getAsJsonArray("paymentmethods"))
				nextCardId = Math.max(nextCardId, p.getAsJsonObject().get("id").getAsInt() + 1);
		}
		on("POST", "getapiurl", r -> obj("apiurl", baseUrl));
		new Accounts(this);
		new Merchants(this);
		new ProfileImages(this);
		new Promo(this);
		new Push(this);
		tables = new Tables(this);
		new Payments(this);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		server.createContext("/terms", ex -> {
			byte[] page = ("<html><body><h1>Terms and privacy</h1><p>A stand-in for the product's terms and privacy page,"
					+ " served by the backend stand-in.</p></body></html>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		server.start();
	}

	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		System.out.println("Backend stand-in at " + start(8765).baseUrl);
	}

	void on(String method, String pattern, Handler h) {
		routes.add(new Object[]{method, Pattern.compile(pattern), h});
	}

	private void serve(HttpExchange ex) throws IOException {
		byte[] file = ex.getRequestMethod().equals("GET") ? files.get(ex.getRequestURI().getPath().substring(1)) : null;
		if (file != null) {
			ex.getResponseHeaders().set("Content-Type", "image/jpeg");
			ex.sendResponseHeaders(200, file.length);
			ex.getResponseBody().write(file);
			ex.close();
			return;
		}
		JsonObject out = new JsonObject();
		int status = 200;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			Req r = new Req();
			JsonElement b = body.isBlank() ? null : JsonParser.parseString(body);
			r.body = b != null && b.isJsonObject() ? b.getAsJsonObject() : new JsonObject();
			String q = ex.getRequestURI().getRawQuery();
			if (q != null)
				for (String kv : q.split("&")) {
					String[] p = kv.split("=", 2);
					r.query.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
				}
			Handler h = null;
			for (Object[] route : routes) {
				Matcher m = ((Pattern) route[1]).matcher(path);
				if (route[0].equals(ex.getRequestMethod()) && m.matches()) {
					h = (Handler) route[2];
					r.path = new String[m.groupCount() + 1];
					for (int i = 0; i <= m.groupCount(); i++)
						r.path[i] = m.group(i);
					break;
				}
			}
			if (h == null)
				throw fail(404, "Not found: " + ex.getRequestMethod() + " " + path);
			synchronized (this) {
				out.add("data", h.handle(r));
			}
		} catch (ApiError e) {
			status = e.status;
			out.add("error", e.error);
		} catch (Exception e) {
			status = 500;
			out.add("error", obj("message", "Server error: " + e));
		}
		byte[] bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	static JsonObject obj(String key, Object value) {
		JsonObject o = new JsonObject();
		o.add(key, gson.toJsonTree(value));
		return o;
	}

	static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}

	JsonObject customer(String id) {
		for (JsonElement c : customers)
			if (c.getAsJsonObject().get("id").getAsString().equals(id))
				return c.getAsJsonObject();
		throw fail(404, "Customer not found.");
	}

	JsonObject customerByEmail(String email) {
		for (JsonElement c : customers)
			if (c.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email.trim()))
				return c.getAsJsonObject();
		return null;
	}

	JsonObject merchant(String id) {
		for (JsonElement m : merchants)
			if (m.getAsJsonObject().get("merchantid").getAsString().equals(id))
				return m.getAsJsonObject();
		throw fail(404, "Merchant not found.");
	}
}
