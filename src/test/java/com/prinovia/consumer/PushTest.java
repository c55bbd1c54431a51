package com.prinovia.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prinovia.AppTestBase;
import com.prinovia.classes.App;
import com.prinovia.merchant.MerchantScreen;
import com.prinovia.merchant.PromoCodeShareScreen;
import com.prinovia.merchant.billsplit.BillSplit;
import com.prinovia.merchant.billsplit.CreditCardSelectionDialog;
import com.prinovia.services.GCMRegistrationService;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

public class PushTest extends AppTestBase {
	/** Logs in, lets the service that MainActivity starts register, and waits for the token at the backend. */
	private MainActivity home() {
		MainActivity home = loginAs("jane@example.com", "secret123");
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(GCMRegistrationService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(GCMRegistrationService.class, service).create().startCommand(0, 1);
		waitFor("registerdevice", () -> customer("1").has("device"));
		return home;
	}

	/** A GCM push, as the system delivers it to the app. */
	private void push(String... extras) {
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName());
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		app().sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private JsonObject customer(String id) {
		try {
			Method m = BackendServer.class.getDeclaredMethod("customer", String.class);
			m.setAccessible(true);
			return (JsonObject) m.invoke(server, id);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private AlertDialog alert(String message) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		return d;
	}

	private View screen(MainActivity home) {
		return ((RelativeLayout) home.findViewById(R.id.main_content)).getChildAt(0);
	}

	@Test
	public void registersDeviceForCustomer() {
		home();
		assertEquals("fake-gcm-token:com.prinovia.consumer:" + GCMRegistrationService.SENDER_ID, customer("1").getAsJsonObject("device").get("deviceid").getAsString());
		assertEquals("Android", customer("1").getAsJsonObject("device").get("platform").getAsString());
	}

	private NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void tableReadyNotifiesAndOpensMerchantWithTable() {
		MainActivity home = home();
		push("type", "1", "alert", "Your table is ready", "cid", "1", "mid", "1", "tabid", "12", "ticid", "77");
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Your table is ready", n.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(notifications().getNotificationChannel(n.getChannelId()));
		alert("Your table is ready").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("12", ((EditText) screen(home).findViewById(R.id.txtTableNumber)).getText().toString());
	}

	@Test
	public void tappingNotificationOpensHomeForItsCustomer() throws Exception {
		home();
		push("type", "1", "alert", "Your table is ready", "cid", "1", "mid", "1", "tabid", "12");
		App.setCustomerId(null); // the app's process has ended since
		shadowOf(notifications()).getAllNotifications().get(0).contentIntent.send();
		MainActivity home = next(MainActivity.class);
		assertEquals("1", App.getCustomerId());
		waitFor("profile", () -> "$12.50".equals(((TextView) home.findViewById(R.id.menu_tv_cashback)).getText().toString()));
	}

	@Test
	public void openTicketRepliesAndYesOpensMerchant() {
		MainActivity home = home();
		String[] openTicket = {"type", "7", "cid", "1", "mid", "1", "tabid", "5", "ticid", "T1"};
		push(openTicket);
		alert("Hi! FYI, you still have an open ticket on table 5").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("reply 0", () -> customer("1").has("pushreplies") && reply("T1").equals("0"));
		assertTrue(screen(home) instanceof MerchantScreen);
		push(openTicket);
		alert("Hi! FYI, you still have an open ticket on table 5").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("reply 1", () -> reply("T1").equals("1"));
		assertEquals("5", ((EditText) screen(home).findViewById(R.id.txtTableNumber)).getText().toString());
	}

	private String reply(String ticket) {
		return customer("1").getAsJsonObject("pushreplies").getAsJsonObject(ticket).get("reply").getAsString();
	}

	@Test
	public void profilePushesReloadAndCashOpensShare() {
		MainActivity home = home();
		TextView cash = home.findViewById(R.id.menu_tv_cashback);
		customer("1").addProperty("availablecredits", 20);
		push("type", "8", "cid", "1");
		waitFor("reload", () -> cash.getText().toString().equals("$20.00"));
		customer("1").addProperty("availablecredits", 25);
		push("type", "9", "alert", "You earned $5.00 cash back!", "cid", "1");
		waitFor("reload", () -> cash.getText().toString().equals("$25.00"));
		alert("You earned $5.00 cash back!").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen(home) instanceof PromoCodeShareScreen);
	}

	@Test
	public void anotherCustomersPushIsIgnored() {
		MainActivity home = home();
		Dialog before = ShadowDialog.getLatestDialog();
		push("type", "1", "alert", "Your table is ready", "cid", "2", "mid", "1", "tabid", "12");
		assertSame(before, ShadowDialog.getLatestDialog());
		assertTrue(screen(home) instanceof MerchantScreen);
	}

	/** Jane joins Sam's table 12 at Harbor Lights with her first card and sees the bill. */
	private BillSplit bill() {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(41.88);
		l.setLongitude(-87.62);
		shadowOf(lm).simulateLocation(l);
		MainActivity home = home();
		ListView list = home.findViewById(android.R.id.list);
		waitFor("merchants", () -> list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor("merchant", () -> home.findViewById(R.id.btnJoinATable) != null && home.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
		click(home, R.id.btnJoinATable);
		waitFor("tables", () -> home.findViewById(R.id.joinTableListData) != null && ((ViewGroup) home.findViewById(R.id.joinTableListData)).getChildCount() > 0);
		click(home, R.id.btnJoin);
		CreditCardSelectionDialog cards = (CreditCardSelectionDialog) home.getFragmentManager().getFragments().stream().filter(f -> f instanceof CreditCardSelectionDialog).findFirst().get();
		((ViewGroup) cards.getDialog().findViewById(R.id.slCCList)).getChildAt(1).findViewById(R.id.txtCardTypeAndNumber).performClick();
		waitFor("bill", () -> screen(home) instanceof BillSplit && App.lastTableUpdateTimestamp != null);
		return (BillSplit) screen(home);
	}

	@Test
	public void tableChangeReloadsBillUnlessOlder() throws Exception {
		BillSplit bill = bill();
		long shown = App.lastTableUpdateTimestamp;
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl + "customers/2/untag").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("{\"merchantid\":\"1\",\"ticketid\":\"1012\"}".getBytes());
		assertEquals(200, c.getResponseCode());
		String[] hostLeft = {"type", "2", "cid", "1", "mid", "1", "hid", "1", "tabid", "12", "ticid", "1012", "ts", "" + shown};
		push(hostLeft);
		assertEquals("2", bill.hostId);
		hostLeft[13] = "" + (shown + 1);
		push(hostLeft);
		assertEquals("1", bill.hostId);
		waitFor("reload", () -> App.lastTableUpdateTimestamp > shown);
	}
}
