/*
 * Robolectric tests of a merchant's profile screen, opened from the merchant list after logging in
 * at a location near the merchants. open() logs in once per test and taps a list row, and drawn()
 * waits until the profile is shown and settled. sheet() taps Directions and returns the newly
 * added map and ride dialog, while last() and started() read the newest fragment of a type and the
 * activities the app started. The tests check the profile's text, pages, call, map, ride links,
 * favourite icon and which dialogs are left after recreation.
 */
package com.prinovia.merchant;

import static com.prinovia.consumer.HomeTest.locate;
import static com.prinovia.consumer.HomeTest.settle;
import static com.prinovia.consumer.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.prinovia.AppTestBase;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MerchantProfileTest extends AppTestBase {
	MainActivity main;

	/** Logs in near the merchants once, taps the merchant list row and waits for its profile. */
	void open(int row) throws Exception {
		if (main == null) {
			// The location is set before login so that the list holds the nearby merchants.
			locate(41.88, -87.62);
			main = loginAs("jane@example.com", "secret123");
		}
		settle();
		// Waits until the list is shown and has more than row rows, so the row asked for exists.
		waitFor("list", () -> main.findViewById(android.R.id.list).isShown() && ((ListView) main.findViewById(android.R.id.list)).getChildCount() > row);
		ListView lv = main.findViewById(android.R.id.list);
		// The row is passed as both position and id.
		lv.performItemClick(lv.getChildAt(row), row, row);
		drawn();
	}

	void drawn() {
		// The profile screen is in place, but its scroll view must also be shown before it can be
		// used.
		waitFor("profile", () -> main.getMainContent().getChildAt(0) instanceof MerchantProfileScreenBillSplit
				&& main.findViewById(R.id.scrollView1).isShown());
		settle();
	}

	<T extends Fragment> T last(Class<T> type) {
		// Walking from the end finds the most recently added fragment of the type.
		List<Fragment> all = main.getFragmentManager().getFragments();
		for (int i = all.size() - 1; i >= 0; i--)
			if (type.isInstance(all.get(i))) return type.cast(all.get(i));
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The activity the app started last. */
	Intent started() {
		// Each call takes one intent off the queue of recorded starts.
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Taps Directions: the sheet with the map and the ride button. */
	Dialog sheet() {
		// Fragments present before the tap, so only a newly added sheet counts.
		List<Fragment> before = main.getFragmentManager().getFragments();
		click(main, R.id.linearLayout_direction_inner);
		// The sheet is built on the main thread once a worker thread posts it there.
		waitFor("sheet", () -> main.getFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof MerchantLocationUberDialog && !before.contains(f)));
		settle();
		return last(MerchantLocationUberDialog.class).getDialog();
	}

	int favourite() {
		// The icon's drawable resource tells whether the merchant is a favourite.
		return shadowOf(((ImageView) main.findViewById(R.id.favorites)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void profileShowsTheMerchantItsPagesCallMapAndDirections() throws Exception {
		shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
		open(0);
		assertEquals("Harbor Lights Grill", text(main, R.id.textView_merc_name));
		assertEquals("151 N Michigan Ave, Chicago, IL 60601", text(main, R.id.textView_merc_address));
		assertTrue(text(main, R.id.lblMerchantDescription).startsWith("Seafood and steaks"));
		click(main, R.id.btnShowHideCashBack);
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.cashbackListData)).getChildCount());
		assertTrue(main.findViewById(R.id.cashbackListData).isShown());
		click(main, R.id.btnPromotions);
		// Runs the pending transaction so the promotion dialog's view exists.
		main.getFragmentManager().executePendingTransactions();
		assertEquals("Happy hour", ((TextView) last(MerchantPromotionDialog.class).getView().findViewById(R.id.promoTitle)).getText().toString());
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		settle();
		// The profile's first marker sits at latitude 41.8847.
		assertEquals(41.8847, map[0].markers.get(0).getPosition().latitude, 1e-6);
		int[] rows = {R.id.linearLayout_fb_inner, R.id.linearLayout_twitter_inner};
		String[] pages = {"https://facebook.example/harborlightsgrill", "https://twitter.example/harborlights"};
		for (int i = 0; i < 2; i++) {
			click(main, rows[i]);
			assertEquals(pages[i], shadowOf(((SocialWebViewScreen) main.getMainContent().getChildAt(0)).webView).getLastLoadedUrl());
			// Going back returns to the profile, which is waited for again before the next page.
			main.onBackPressed();
			drawn();
		}
		click(main, R.id.textView_phone_number);
		// Confirming the call dialog starts the call.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:(312) 555-0101", call.getDataString());
		Dialog sheet = sheet();
		assertTrue(((ViewGroup) sheet.findViewById(R.id.linearLayout_map_main)).getChildAt(0) instanceof MerchantLocationScreen);
		sheet.findViewById(R.id.linearLayout_bottom_start_uber).performClick();
		// Without Uber installed the ride button opens its store page.
		assertEquals("market://details?id=com.ubercab", started().getDataString());
	}

	@Test
	public void withUberInstalledTheSheetOpensARideToTheMerchant() throws Exception {
		PackageInfo uber = new PackageInfo();
		uber.packageName = "com.ubercab";
		shadowOf(app().getPackageManager()).installPackage(uber);
		open(0);
		sheet().findViewById(R.id.linearLayout_bottom_start_uber).performClick();
		String ride = started().getDataString();
		// With Uber installed the ride link carries the merchant's drop-off coordinates.
		assertTrue(ride, ride.startsWith("uber://?") && ride.contains("&dropoff[latitude]=41.8847&dropoff[longitude]=-87.6205&"));
	}

	@Test
	public void favouriteIsAddedAndRemovedAndTheIconFollows() throws Exception {
		open(1);
		assertEquals(R.drawable.fav_gray_new, favourite());
		click(main, R.id.linearLayout_favorites_inner);
		waitFor("on", () -> favourite() == R.drawable.fav_orange_new);
		MerchantScreen list = main.merchantScreen;
		main.onBackPressed();
		// Back builds a new list, so reopening the merchant reads the favourite state again.
		waitFor("fresh list", () -> main.merchantScreen != list);
		open(1);
		assertEquals(R.drawable.fav_orange_new, favourite());
		click(main, R.id.linearLayout_favorites_inner);
		waitFor("off", () -> favourite() == R.drawable.fav_gray_new);
	}

	@Test
	public void closingTheSheetGivesTheMapBackToTheProfile() throws Exception {
		open(0);
		sheet().findViewById(R.id.close_button).performClick();
		settle();
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		settle();
		// A tap on the profile's marker opens the sheet again.
		map[0].onMarkerClickListener.onMarkerClick(map[0].markers.get(0));
		waitFor("sheet", () -> main.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MerchantLocationUberDialog));
	}

	@Test
	public void dialogsOfTheProfileCloseWhenTheScreenIsRecreated() throws Exception {
		open(0);
		// The day's first visit shows the promotions by themselves.
		recreateWithOneDialog();
		open(0);
		sheet();
		recreateWithOneDialog();
	}

	void recreateWithOneDialog() {
		assertEquals(1, profileDialogs());
		// After recreation MainActivity.getInstance() is the new activity, and neither dialog may
		// be left on it.
		main.recreate();
		settle();
		main = MainActivity.getInstance();
		assertEquals(0, profileDialogs());
	}

	long profileDialogs() {
		// Only promotion and sheet dialogs are counted, and other fragments are ignored.
		return main.getFragmentManager().getFragments().stream()
				.filter(f -> f instanceof MerchantPromotionDialog || f instanceof MerchantLocationUberDialog).count();
	}
}
