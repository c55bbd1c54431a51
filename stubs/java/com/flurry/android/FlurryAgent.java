// Stand-in for Flurry's FlurryAgent: sessions and events are recorded and logged.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FlurryAgent {
	public static final List<String> recorded = Collections.synchronizedList(new ArrayList<>());

	public static void onStartSession(Context context, String apiKey) {
		record("startSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		record("endSession");
	}

	public static void logEvent(String eventId) {
		record(eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		record(eventId + " " + parameters);
	}

	/**
	 * Kept and logged only; nothing is sent to Flurry here.
	 */
	private static void record(String entry) {
		recorded.add(entry);
		Log.i("FlurryAgent", entry);
	}
}
