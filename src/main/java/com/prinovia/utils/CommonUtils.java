package com.prinovia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.gson.Gson;
import com.prinovia.classes.App;
import com.prinovia.model.LoggedUser;

import java.util.TimeZone;

/**
 * Small static helpers.
 */
public class CommonUtils {

	/**
	 * Today as a count of days since 1970-01-01 in local time, e.g. "17000".
	 */
	public static String getSerialDay() {
		long now = System.currentTimeMillis();
		return String.valueOf((now + TimeZone.getDefault().getOffset(now)) / (24L * 60 * 60 * 1000));
	}

	public static boolean isValidEmail(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static String getApplicationName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * Saves the user as JSON in prefs "LoggedUser" under "User", where the splash and login screens read it.
	 * A user other than the one saved before logs in here for the first time: the home screen shows the tutorial.
	 */
	public static void StoreLoggeduser(LoggedUser user) {
		SharedPreferences prefs = App.getContext().getSharedPreferences("LoggedUser", Context.MODE_PRIVATE);
		LoggedUser before = new Gson().fromJson(prefs.getString("User", ""), LoggedUser.class);
		SharedPreferences.Editor editor = prefs.edit().putString("User", new Gson().toJson(user));
		if (before == null || before.getId() == null || !before.getId().equals(user.getId()))
			editor.putString("shouldShowTutorial", "1");
		editor.commit();
	}
}
