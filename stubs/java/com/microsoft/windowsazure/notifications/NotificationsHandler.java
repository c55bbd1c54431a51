// Stand-in for Azure notifications' NotificationsHandler.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {
	public void onRegistered(Context context, String gcmRegistrationId) {
	}

	public void onReceive(Context context, Bundle bundle) {
	}
}
