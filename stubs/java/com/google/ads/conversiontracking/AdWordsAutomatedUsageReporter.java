// Stand-in for AdWords conversion tracking's AdWordsAutomatedUsageReporter: enabling is recorded and logged.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdWordsAutomatedUsageReporter {
	public static final List<String> recorded = Collections.synchronizedList(new ArrayList<>());

	public static void enableAutomatedUsageReporting(Context context, String conversionId) {
		recorded.add(conversionId);
		Log.i("AdWordsUsage", "enabled " + conversionId);
	}
}
