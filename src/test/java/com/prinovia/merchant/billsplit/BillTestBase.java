/*
 * Shared setup and helpers for the bill-split tests. It places the device at a fixed GPS position,
 * logs the user in and opens the first nearby merchant, then reaches either the join-table list or
 * a table's bill through a card pre-authorisation. The waiting helper advances the main looper in
 * 100 ms steps until a condition holds or 15 seconds of wall time pass, and every tap also
 * advances the looper. Lookups such as text and row read the current main content, so they see
 * whichever screen is shown at the moment they are called.
 */
package com.prinovia.merchant.billsplit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prinovia.AppTestBase;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.prinovia.merchant.MerchantProfileScreenBillSplit;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/** Jane near the Loop at Harbor Lights Grill (POS and tables): Sam Lee hosts table 12, table 5 is open in the POS only. */
public abstract class BillTestBase extends AppTestBase {
	protected MainActivity main;

	protected void openHarbor() {
		// Location permission, an enabled GPS provider and a simulated fix must all be in place
		// before login so the merchant list has a position to load from.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(41.88);
		l.setLongitude(-87.62);
		shadowOf(lm).simulateLocation(l);
		main = loginAs("jane@example.com", "secret123");
		ListView list = main.findViewById(android.R.id.list);
		waitFor("merchants", () -> list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The pre-auth cards animate without end: from here frames run only as await advances the clock.
		ShadowChoreographer.setPaused(true);
		// Profile detection needs both the screen type and the visible scroll view.
		await("profile", this::profileShown);
	}

	protected BillSplit joinTable12() {
		openHarbor();
		tap(R.id.btnJoinATable);
		await("tables", () -> main.findViewById(R.id.btnJoin) != null);
		// The single table on offer must be hosted by the expected guest before joining.
		assertEquals("Sam Lee", text(R.id.txtName));
		tap(R.id.btnJoin);
		payWithVisa();
		return bill();
	}

	protected BillSplit viewBill5() {
		openHarbor();
		table("5");
		payWithVisa();
		return bill();
	}

	protected View screen() {
		// The first child of the main content is the current screen; the other helpers classify it
		// by its type.
		return main.getMainContent().getChildAt(0);
	}

	protected boolean profileShown() {
		return screen() instanceof MerchantProfileScreenBillSplit && main.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE;
	}

	protected BillSplit bill() {
		await("bill", () -> screen() instanceof BillSplit && main.findViewById(R.id.svBillSplit).getVisibility() == View.VISIBLE);
		return (BillSplit) screen();
	}

	protected void await(String what, BooleanSupplier done) {
		// The deadline is wall-clock time, while each pass moves the looper 100 ms of simulated
		// time and sleeps 20 ms so work on other threads can progress.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			LockSupport.parkNanos(20_000_000);
		}
	}

	protected void tap(View v) {
		// performClick returns false when the view has no click listener, which fails the test
		// here.
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	protected void tap(int id) {
		tap(main.findViewById(id));
	}

	protected void table(String number) {
		type(main, R.id.txtTableNumber, number);
		tap(R.id.btnPayOrViewMyBillOrTable);
	}

	protected void payWithVisa() {
		// Index 1 in the card list is the card these tests pay with.
		tap(((ViewGroup) shown(CreditCardSelectionDialog.class).getDialog().findViewById(R.id.slCCList)).getChildAt(1));
	}

	protected <T extends DialogFragment> T shown(Class<T> type) {
		Fragment[] found = new Fragment[1];
		await(type.getSimpleName(), () -> {
			// Each pass keeps the last matching fragment whose dialog is showing; dialogs that
			// were created but closed are ignored.
			for (Fragment f : main.getFragmentManager().getFragments())
				if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
					found[0] = f;
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	/** The message of the alert that shows next; the alert is closed. */
	protected String alert() {
		AlertDialog a = alertShown();
		// Dismissing first means a later alertShown call cannot return this same alert, because it
		// requires isShowing.
		a.dismiss();
		return shadowOf(a).getMessage().toString();
	}

	protected AlertDialog alertShown() {
		AlertDialog[] a = new AlertDialog[1];
		// Progress dialogs are skipped so loading spinners are not mistaken for the alert.
		await("alert", () -> (a[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && !(a[0] instanceof ProgressDialog) && a[0].isShowing());
		return a[0];
	}

	protected String text(int id) {
		return text(screen(), id);
	}

	protected String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	protected void awaitText(int id, String expected) {
		await(expected, () -> text(id).equals(expected));
	}

	protected View row(int i) {
		return ((ViewGroup) main.findViewById(R.id.itemListData)).getChildAt(i);
	}

	/** What Jane or another guest sends from another phone: a POST, or a DELETE without a body. */
	protected void phone(String path, String json) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl + path).openConnection();
		// A null body selects DELETE and no output; any other body is sent with POST.
		c.setRequestMethod(json == null ? "DELETE" : "POST");
		c.setDoOutput(json != null);
		if (json != null)
			c.getOutputStream().write(json.getBytes());
		// Any status other than 200 fails the test at this step rather than later on the screen.
		assertEquals(200, c.getResponseCode());
	}
}
