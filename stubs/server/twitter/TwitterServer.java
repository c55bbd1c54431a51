// Twitter stand-in: the OAuth 1.0a PIN sign-in and statuses/update of the Twitter REST API, as twitter4j calls them.
package twitter;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer {

	private static final Pattern PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\""), FORM = Pattern.compile("(\\w+)=([^&]*)");
	private static final long USER_ID = 4242;
	private static final String SCREEN_NAME = "jane_tweets";
	private final HttpServer server;
	/** Request token → PIN shown on its authorisation page. */
	private final Map<String, String> pins = new HashMap<>();
	private final Set<String> accessTokens = new HashSet<>();
	/** Texts of the posted statuses, oldest first. */
	public final List<String> statuses = new ArrayList<>();
	private int next = 1;

	private TwitterServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public static TwitterServer start(int port) {
		try {
			return new TwitterServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> params(String text, Pattern p) {
		Map<String, String> m = new HashMap<>();
		if (text != null)
			for (Matcher x = p.matcher(text); x.find(); )
				m.put(x.group(1), URLDecoder.decode(x.group(2), StandardCharsets.UTF_8));
		return m;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "application/x-www-form-urlencoded", out;
		int status = 200;
		Map<String, String> oauth = params(ex.getRequestHeaders().getFirst("Authorization"), PARAM);
		Map<String, String> query = params(ex.getRequestURI().getRawQuery(), FORM);
		Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), FORM);
		synchronized (this) {
			String token = oauth.getOrDefault("oauth_token", "");
			// Only the presence of oauth_consumer_key is checked and the OAuth signature is never
			// verified, unlike Twitter, which rejects a request whose signature does not match.
			if (path.equals("/oauth/request_token") && oauth.containsKey("oauth_consumer_key")) {
				String t = "req" + next;
				pins.put(t, String.format("%07d", (next++ * 7919 + 1234567) % 10000000));
				out = "oauth_token=" + t + "&oauth_token_secret=" + t + "-secret&oauth_callback_confirmed=true";
			} else if (path.equals("/oauth/authorize") && pins.containsKey(query.get("oauth_token"))) {
				type = "text/html";
				out = "<html><body><p>Authorise the app to post as @" + SCREEN_NAME + "?</p><p>PIN: <code id=\"pin\">"
						+ pins.get(query.get("oauth_token")) + "</code></p></body></html>";
			} else if (path.equals("/oauth/access_token") && pins.containsKey(token)) {
				if (pins.get(token).equals(form.get("oauth_verifier"))) {
					pins.remove(token);
					String t = USER_ID + "-acc" + next++;
					accessTokens.add(t);
					out = "oauth_token=" + t + "&oauth_token_secret=" + t + "-secret&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME;
				} else {
					status = 401;
					out = "Error processing your OAuth request: Invalid oauth_verifier parameter";
				}
			} else if (path.equals("/1.1/statuses/update.json") && accessTokens.contains(token)) {
				type = "application/json";
				// A repeated text is accepted and its id is its position in the list, unlike
				// Twitter, which rejects a duplicate status and assigns its own large ids.
				statuses.add(form.get("status"));
				JsonObject s = new JsonObject(), user = new JsonObject();
				s.addProperty("id", statuses.size());
				s.addProperty("text", form.get("status"));
				user.addProperty("id", USER_ID);
				user.addProperty("screen_name", SCREEN_NAME);
				s.add("user", user);
				out = s.toString();
			} else {
				boolean known = path.matches("/oauth/\\w+|/1\\.1/statuses/update\\.json");
				status = known ? 401 : 404;
				type = "application/json";
				out = known ? "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}"
						: "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}";
			}
		}
		byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
