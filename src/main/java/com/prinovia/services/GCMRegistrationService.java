package com.prinovia.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.prinovia.classes.PushHandler;

/**
 * Registers this device for push notifications. PushHandler then gets the device token in
 * onRegistered (and registers it with the backend) and every push in onReceive.
 */
public class GCMRegistrationService extends Service {
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NotificationsManager.handleNotifications(this, SENDER_ID, PushHandler.class);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
