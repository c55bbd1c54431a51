// Stand-in for Crashlytics: the user fields are recorded and logged.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crashlytics {
	public static final List<String> recorded = Collections.synchronizedList(new ArrayList<>());

	public static void setUserIdentifier(String identifier) {
		record("userIdentifier=" + identifier);
	}

	public static void setUserEmail(String email) {
		record("userEmail=" + email);
	}

	public static void setUserName(String name) {
		record("userName=" + name);
	}

	/**
	 * Kept and logged only; Crashlytics attaches these to crash reports.
	 */
	private static void record(String entry) {
		recorded.add(entry);
		Log.i("Crashlytics", entry);
	}
}
