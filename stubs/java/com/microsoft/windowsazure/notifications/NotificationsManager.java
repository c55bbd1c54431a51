// Stand-in for Azure notifications' NotificationsManager: it keeps the handler class and hands it a device token made from the package.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NotificationsManager {
	private static final String PREFS = "com.microsoft.windowsazure.notifications";

	public static void handleNotifications(Context context, String senderId, Class<? extends NotificationsHandler> handlerClass) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("handler", handlerClass.getName()).commit();
		NotificationsHandler handler = getHandler(context);
		String token = "fake-gcm-token:" + context.getPackageName() + ":" + senderId;
		new Handler(Looper.getMainLooper()).post(() -> handler.onRegistered(context, token));
	}

	/** A new instance of the registered handler class, or null when none is registered. */
	static NotificationsHandler getHandler(Context context) {
		String name = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("handler", null);
		try {
			return name == null ? null : (NotificationsHandler) Class.forName(name).newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
