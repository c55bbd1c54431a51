// Stand-in for Fabric: the kits started are recorded and logged.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fabric {
	public static final List<Object> kits = Collections.synchronizedList(new ArrayList<>());

	public static void with(Context context, Object... kits) {
		for (Object kit : kits) {
			Fabric.kits.add(kit);
			Log.i("Fabric", "with " + kit.getClass().getName());
		}
	}
}
