// Stand-in for the Facebook SDK's GraphRequest: "me" answers the account of the facebook.* system properties.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken token;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
		this.token = token;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(() -> {
			JSONObject me = me();
			callback.onCompleted(me, new GraphResponse(me));
		});
	}

	/** The account's fields asked for, or null when the token is not that account's. */
	private JSONObject me() {
		// Answers from facebook.* system properties here, with no Graph API request over the
		// network.
		String id = System.getProperty("facebook.id");
		if (id == null || token == null || !id.equals(token.getUserId()))
			return null;
		String fields = parameters.getString("fields");
		JSONObject me = new JSONObject();
		try {
			for (String key : new String[] {"id", "name", "email", "birthday"})
				if (fields == null || Arrays.asList(fields.split(",")).contains(key))
					me.putOpt(key, System.getProperty("facebook." + key));
		} catch (JSONException e) {
			throw new FacebookException(e.getMessage());
		}
		return me;
	}
}
