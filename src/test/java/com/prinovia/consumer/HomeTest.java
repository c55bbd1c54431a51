/*
 * Robolectric tests of the home screen reached by logging in: the nearby merchant list, the
 * missing-location banner, search, the side menu and its screens, the back stack, saved locations,
 * the cash screens, logout and a stopped backend. Each test fixes the device location with locate
 * or place, logs in through AppTestBase, then waits for views to reach an expected state, because
 * the data reaches the app from BackendServer asynchronously. screen reads the view shown in the
 * main content, and menu drives the side menu as a tap would.
 */
package com.prinovia.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.prinovia.AppTestBase;
import com.prinovia.classes.App;
import com.prinovia.dialogs.BillSplitTutorialDialog;
import com.prinovia.merchant.MerchantProfileScreenBillSplit;
import com.prinovia.merchant.MerchantScreen;
import com.prinovia.merchant.PromoCodeShareScreen;
import com.prinovia.myplaces.MyPlacesScreen;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTestBase {
	/** A fresh process on a device whose location is on at (lat, lon), or off (lat NaN). */
	public static void locate(double lat, double lon) throws Exception {
		// Permission is granted before the location is set, so the app's location requests are
		// allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		place(lat, lon);
	}

	static void place(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// A NaN latitude switches location and the GPS provider off; the fix is still simulated,
		// with NaN coordinates.
		shadowOf(lm).setLocationEnabled(!Double.isNaN(lat));
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, !Double.isNaN(lat));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// Stamped with the current time so it counts as newer than earlier fixes wherever the app
		// compares times.
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	/** Lets animations and posted work run. */
	public static void settle() {
		// idleFor advances the looper clock by a second and runs what falls due in that time,
		// including delayed posts that idle() alone would leave.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	MainActivity jane() throws Exception {
		locate(41.88, -87.62);
		return loginAs("jane@example.com", "secret123");
	}

	static View screen(MainActivity main) {
		// The first child of the main content is the screen being shown.
		return main.getMainContent().getChildAt(0);
	}

	ListView merchants(MainActivity main, int count) {
		ListView lv = main.findViewById(android.R.id.list);
		// Waiting for the exact count, not just for an adapter, lets a filtered or reloaded list
		// finish changing.
		waitFor(count + " merchants", () -> lv.isShown() && lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		return lv;
	}

	/** Opens the side menu and picks the item, scrolled into view, or the cash footer (null). */
	void menu(MainActivity main, String item) {
		click(main, R.id.menu_button);
		settle();
		ListView lv = main.findViewById(R.id.lv_menu);
		// For the footer the item is null and indexOf gives -1, which only the other branch would
		// use.
		int pos = Arrays.asList(main.getResources().getStringArray(R.array.menu)).indexOf(item);
		if (item == null) {
			click(main, R.id.relativeLayout_menu_footer);
		} else {
			lv.setSelection(pos);
			settle();
			// Child indexes count from the first visible row: position 6 with row 3 first visible
			// is child 3.
			View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
			// Checks the row's text so the string array and the menu's rows are known to line up.
			assertEquals(item, text(row, R.id.menu_tv));
			lv.performItemClick(row, pos, pos);
		}
		settle();
	}

	@Test
	public void nearbyMerchantsShowWithDistanceAndCashBack() throws Exception {
		View first = merchants(jane(), 4).getChildAt(0);
		assertEquals("Harbor Lights Grill", text(first, R.id.merchant_name));
		assertEquals("0.33 mi.", text(first, R.id.distance));
		assertEquals("5%", text(first, R.id.cashback));
	}

	@Test
	public void withLocationOffTheBannerShowsAndTheListLoadsOnceLocationComes() throws Exception {
		// NaN turns location off before login.
		locate(Double.NaN, 0);
		MainActivity main = loginAs("jane@example.com", "secret123");
		settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayout_gps).getVisibility());
		// No adapter means the list was never loaded without a location.
		assertNull(((ListView) main.findViewById(android.R.id.list)).getAdapter());
		click(main, R.id.relativeLayout_gps);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_settings).performClick();
		place(41.88, -87.62);
		// The location is placed before the settings screen answers, and the list must load even
		// though the result is RESULT_CANCELED.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		merchants(main, 4);
		settle();
		assertEquals(View.GONE, main.findViewById(R.id.relativeLayout_gps).getVisibility());
	}

	@Test
	public void farFromMerchantsWithNothingSavedTheListsAreEmpty() throws Exception {
		// At 0, 0 the nearby list is expected to come back empty.
		locate(0, 0);
		MainActivity main = loginAs("alex@example.com", "password1");
		TextView empty = main.findViewById(R.id.empty_msg);
		waitFor("empty list", empty::isShown);
		menu(main, "Saved Locations");
		waitFor("no places", () -> screen(main) instanceof MyPlacesScreen && main.findViewById(R.id.empty_msg).isShown());
		assertEquals("You have no saved locations yet.", text(main, R.id.empty_msg));
		assertEquals("$0.00", text(main, R.id.menu_tv_cashback));
		// A null item clicks the cash footer instead of a list row.
		menu(main, null);
		waitFor("no cash", () -> screen(main) instanceof GatheredCashScreen && main.findViewById(R.id.textView_no_cash).isShown());
	}

	@Test
	public void searchFiltersByNameAndTheIconReloads() throws Exception {
		MainActivity main = jane();
		merchants(main, 4);
		// Upper case "TACO" must still match, so the filter ignores case.
		type(main, R.id.txtSearchMerchant, "TACO");
		assertEquals("Loop Street Tacos", text(merchants(main, 1).getChildAt(0), R.id.merchant_name));
		// The search icon clears the field and brings back all four merchants.
		click(main, R.id.btnSearch);
		assertEquals("", text(main, R.id.txtSearchMerchant));
		merchants(main, 4);
	}

	@Test
	public void menuOpensClosesShowsEachScreenAndBackWalksBack() throws Exception {
		MainActivity main = jane();
		merchants(main, 4);
		click(main, R.id.menu_button);
		settle();
		// A translation of 0 means the menu is fully in view; after a tap on the content it slides
		// to a negative offset.
		assertEquals(0f, main.findViewById(R.id.relative_menu).getTranslationX(), 0);
		click(main, R.id.content_frame);
		settle();
		assertTrue(main.findViewById(R.id.relative_menu).getTranslationX() < 0);
		assertEquals(View.GONE, main.findViewById(R.id.content_frame).getVisibility());
		menu(main, "Profile");
		waitFor("profile", () -> screen(main) instanceof MyProfileScreen);
		menu(main, "Saved Locations");
		waitFor("places", () -> screen(main) instanceof MyPlacesScreen);
		menu(main, "Share");
		waitFor("share", () -> screen(main) instanceof PromoCodeShareScreen);
		menu(main, "Help");
		// Help opens BillSplitTutorialDialog as a fragment and leaves the shown screen unchanged,
		// so the back steps below skip it.
		assertTrue(main.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BillSplitTutorialDialog));
		menu(main, null);
		waitFor("cash", () -> screen(main) instanceof GatheredCashScreen);
		// Back walks the screens in reverse order: cash, then share, then saved places.
		main.onBackPressed();
		assertTrue(screen(main) instanceof PromoCodeShareScreen);
		main.onBackPressed();
		assertTrue(screen(main) instanceof MyPlacesScreen);
		menu(main, "Locations");
		waitFor("locations", () -> screen(main) instanceof MerchantScreen);
		main.onBackPressed();
		// Back from MerchantScreen finishes the activity, even with other screens opened earlier.
		assertTrue(main.isFinishing());
	}

	@Test
	public void savedLocationsListTheFavouritesAndOpenTheirProfile() throws Exception {
		MainActivity main = jane();
		merchants(main, 4);
		menu(main, "Saved Locations");
		ListView lv = main.findViewById(R.id.rewards_list);
		// Counts laid-out rows, which appear only after the saved places arrive.
		waitFor("places", () -> lv.getChildCount() == 2);
		assertEquals("Harbor Lights Grill", text(lv.getChildAt(0), R.id.merchant_name));
		assertEquals("1.00 mi.", text(lv.getChildAt(1), R.id.distance));
		// Tapping the second row opens that merchant's profile.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		waitFor("profile", () -> screen(main) instanceof MerchantProfileScreenBillSplit && main.findViewById(R.id.scrollView1).isShown());
		assertEquals("Loop Street Tacos", text(main, R.id.textView_merc_name));
	}

	@Test
	public void cashFooterShowsCreditsAndTheScreenListsCashBackPerMerchant() throws Exception {
		MainActivity main = jane();
		waitFor("credits", () -> text(main, R.id.menu_tv_cashback).equals("$12.50"));
		menu(main, null);
		// The expected amounts keep the two leading spaces that the screen puts before them.
		waitFor("total", () -> screen(main) instanceof GatheredCashScreen && text(main, R.id.textView_cash_gathered).equals("  $7.53"));
		assertEquals("Windy Bean Cafe", text(main, R.id.textView_item_merchant_name));
		assertEquals("  $0.92", text(main, R.id.textView_cash_amount));
	}

	@Test
	public void logOutClearsTheUserAndReturnsToLogin() throws Exception {
		// A current Facebook token is set so that logout can be seen clearing it.
		AccessToken.setCurrentAccessToken(new AccessToken("t", "fb-jane"));
		MainActivity main = jane();
		menu(main, "Log Out");
		assertTrue(main.isFinishing());
		assertNull(AccessToken.getCurrentAccessToken());
		// Logout empties the LoggedUser preferences altogether.
		assertTrue(app().getSharedPreferences("LoggedUser", Context.MODE_PRIVATE).getAll().isEmpty());
		// The app must have started LoginActivity after finishing.
		next(LoginActivity.class);
	}

	@Test
	public void backShowsTheStacksMerchantAndProfileTwiceKeepsOneEntry() throws Exception {
		MainActivity main = jane();
		ListView lv = merchants(main, 4);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		waitFor("merchant", () -> screen(main) instanceof MerchantProfileScreenBillSplit);
		menu(main, "Share");
		waitFor("share", () -> screen(main) instanceof PromoCodeShareScreen);
		main.onBackPressed();
		assertTrue(screen(main) instanceof MerchantProfileScreenBillSplit);
		// The last entry of activityList is the view being shown.
		assertSame(main.activityList.get(main.activityList.size() - 1), screen(main));
		menu(main, "Profile");
		waitFor("profile", () -> screen(main) instanceof MyProfileScreen);
		View first = screen(main);
		menu(main, "Profile");
		// Picking Profile again builds a new instance rather than reusing the first.
		waitFor("new profile", () -> screen(main) instanceof MyProfileScreen && screen(main) != first);
		main.onBackPressed();
		// One back from the second profile returns to the merchant, so the stack kept a single
		// profile entry.
		assertTrue(screen(main) instanceof MerchantProfileScreenBillSplit);
	}

	@Test
	public void cashScreenWithTheBackendDownClosesItsLoader() throws Exception {
		MainActivity main = jane();
		merchants(main, 4);
		// The backend stops after the list has loaded, so only the cash screen's request fails.
		server.stop();
		menu(main, null);
		waitFor("the loader to close", () -> screen(main) instanceof GatheredCashScreen
				&& ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}
}
