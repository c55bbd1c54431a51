/*
 * Robolectric tests of push messages: register() runs the registration service that login started
 * and waits until the backend holds the device, and push() sends a GCM receive broadcast built
 * from key and value pairs. Each test logs in through home(), or joins a table through the base
 * class, before pushing, then checks notifications, dialogs, the screen shown and backend state
 * read from the BackendServer by reflection. The push types used cover a table being ready, an
 * open ticket, profile reloads, cash back and table changes, plus pushes meant for another
 * customer or with no type.
 */
package com.prinovia.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prinovia.classes.App;
import com.prinovia.merchant.MerchantScreen;
import com.prinovia.merchant.PromoCodeShareScreen;
import com.prinovia.merchant.billsplit.BillSplit;
import com.prinovia.merchant.billsplit.BillTestBase;
import com.prinovia.services.GCMRegistrationService;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

public class PushTest extends BillTestBase {
	/** Lets the service that MainActivity started run, and waits for the device token at the backend. */
	private void register() {
		// Login must already have started the service; its intent is taken from the recorded
		// queue.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(GCMRegistrationService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records started services, so the service is built and its start command
		// run here.
		Robolectric.buildService(GCMRegistrationService.class, service).create().startCommand(0, 1);
		// Registration is done once customer 1 on the backend has a "device" entry.
		await("registerdevice", () -> customer("1").has("device"));
	}

	private void home() {
		main = loginAs("jane@example.com", "secret123");
		register();
	}

	/** A GCM push, as the system delivers it to the app. */
	private void push(String... extras) {
		// Limiting the intent to the app's package sends it only to the app's own receivers.
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName());
		// Extras come in pairs, key at an even index and value after it, so the count must be
		// even.
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		app().sendBroadcast(i);
		// The push reaches MainActivity in two broadcasts, each of which may wait for a frame.
		for (int k = 0; k < 3; k++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private JsonObject customer(String id) {
		try {
			// The backend's private lookup is reached by reflection, which is why access is
			// forced.
			Method m = BackendServer.class.getDeclaredMethod("customer", String.class);
			m.setAccessible(true);
			return (JsonObject) m.invoke(server, id);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private void answer(String message, int button) {
		AlertDialog a = alertShown();
		// The message is checked before the button is tapped, so a wrong dialog fails here.
		assertEquals(message, shadowOf(a).getMessage().toString());
		tap(a.getButton(button));
	}

	private NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void registersDeviceForCustomer() {
		home();
		JsonObject device = customer("1").getAsJsonObject("device");
		// The device id is the fake token made from the package name and SENDER_ID.
		assertEquals("fake-gcm-token:com.prinovia.consumer:" + GCMRegistrationService.SENDER_ID, device.get("deviceid").getAsString());
		assertEquals("Android", device.get("platform").getAsString());
	}

	@Test
	public void tableReadyNotifiesAndOpensMerchantWithTable() {
		home();
		push("type", "1", "alert", "Your table is ready", "cid", "1", "mid", "1", "tabid", "12", "ticid", "77");
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Your table is ready", n.extras.getString(Notification.EXTRA_TEXT));
		// Since Android 8 a notification needs an existing channel to be shown.
		assertNotNull(notifications().getNotificationChannel(n.getChannelId()));
		answer("Your table is ready", DialogInterface.BUTTON_POSITIVE);
		assertEquals("12", text(R.id.txtTableNumber));
	}

	@Test
	public void tappingNotificationOpensHomeForItsCustomer() throws Exception {
		home();
		push("type", "1", "alert", "Your table is ready", "cid", "1", "mid", "1", "tabid", "12");
		// With the customer id cleared, the notification's intent has to bring the customer back
		// by itself.
		App.setCustomerId(null); // the app's process has ended since
		shadowOf(notifications()).getAllNotifications().get(0).contentIntent.send();
		MainActivity home = next(MainActivity.class);
		assertEquals("1", App.getCustomerId());
		// "$12.50" shows once the customer's profile has loaded.
		await("profile", () -> "$12.50".equals(((TextView) home.findViewById(R.id.menu_tv_cashback)).getText().toString()));
	}

	@Test
	public void openTicketRepliesAndYesOpensMerchant() {
		home();
		String[] openTicket = {"type", "7", "cid", "1", "mid", "1", "tabid", "5", "ticid", "T1"};
		push(openTicket);
		// "No" is sent as reply "0" for ticket T1 and leaves the merchant list on screen; "Yes"
		// sends "1" and opens table 5.
		answer("Hi! FYI, you still have an open ticket on table 5", DialogInterface.BUTTON_NEGATIVE);
		await("reply 0", () -> customer("1").has("pushreplies") && reply("T1").equals("0"));
		assertTrue(screen() instanceof MerchantScreen);
		push(openTicket);
		answer("Hi! FYI, you still have an open ticket on table 5", DialogInterface.BUTTON_POSITIVE);
		await("reply 1", () -> reply("T1").equals("1"));
		assertEquals("5", text(R.id.txtTableNumber));
	}

	private String reply(String ticket) {
		return customer("1").getAsJsonObject("pushreplies").getAsJsonObject(ticket).get("reply").getAsString();
	}

	@Test
	public void profilePushesReloadAndCashOpensShare() {
		home();
		TextView cash = main.findViewById(R.id.menu_tv_cashback);
		// The credits are changed on the backend first, so the type 8 push can only show $20.00 by
		// reloading.
		customer("1").addProperty("availablecredits", 20);
		push("type", "8", "cid", "1");
		await("reload", () -> cash.getText().toString().equals("$20.00"));
		customer("1").addProperty("availablecredits", 25);
		push("type", "9", "alert", "You earned $5.00 cash back!", "cid", "1");
		await("reload", () -> cash.getText().toString().equals("$25.00"));
		answer("You earned $5.00 cash back!", DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen() instanceof PromoCodeShareScreen);
	}

	@Test
	public void anotherCustomersPushIsIgnored() {
		home();
		Dialog before = ShadowDialog.getLatestDialog();
		// cid 2 is not the logged-in customer, so no new dialog may appear.
		push("type", "1", "alert", "Your table is ready", "cid", "2", "mid", "1", "tabid", "12");
		assertSame(before, ShadowDialog.getLatestDialog());
		assertTrue(screen() instanceof MerchantScreen);
	}

	@Test
	public void tableChangeReloadsBillUnlessOlder() throws IOException {
		BillSplit bill = joinTable12();
		register();
		// The time of the table state last shown; a push with that same time must be ignored.
		long shown = App.lastTableUpdateTimestamp;
		phone("customers/2/untag", "{merchantid:1,ticketid:'1012'}");
		String[] hostLeft = {"type", "2", "cid", "1", "mid", "1", "hid", "1", "tabid", "12", "ticid", "1012", "ts", "" + shown};
		push(hostLeft);
		// The push with the same time changed nothing, so host is still "2".
		assertEquals("2", bill.hostId);
		// Index 13 holds the value of "ts"; one more than shown makes the push newer, so it is
		// applied.
		hostLeft[13] = "" + (shown + 1);
		push(hostLeft);
		assertEquals("1", bill.hostId);
		awaitText(R.id.txtSubtotal, "$96.50");
	}

	@Test
	public void pushWithoutTypeIsIgnored() {
		home();
		Dialog before = ShadowDialog.getLatestDialog();
		// Without a "type" extra the push brings no dialog and no change of screen.
		push("alert", "Hello", "cid", "1");
		assertSame(before, ShadowDialog.getLatestDialog());
		assertTrue(screen() instanceof MerchantScreen);
	}

	@Test
	public void tableEventsAreTakenFromThisAppOnly() {
		home();
		ShadowApplication.Wrapper table = shadowOf(app()).getRegisteredReceivers().stream()
				.filter(w -> w.intentFilter.hasAction("table_data_event")).findFirst().get();
		// The receiver for table_data_event must be registered with RECEIVER_NOT_EXPORTED among
		// its flags.
		assertEquals(Context.RECEIVER_NOT_EXPORTED, table.flags & Context.RECEIVER_NOT_EXPORTED);
	}
}
