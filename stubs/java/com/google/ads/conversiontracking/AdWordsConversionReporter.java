// Stand-in for AdWords conversion tracking's AdWordsConversionReporter: reports are recorded and logged.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdWordsConversionReporter {
	public static final List<String> recorded = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Recorded and logged only; no conversion ping is sent.
	 */
	public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
		String entry = conversionId + " " + label + " " + value + " " + isRepeatable;
		recorded.add(entry);
		Log.i("AdWordsConversion", entry);
	}
}
