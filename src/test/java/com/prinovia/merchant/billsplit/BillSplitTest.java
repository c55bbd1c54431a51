/*
 * Exercises the bill-split flow against the test server. A user joins an existing table or opens
 * one from the point of sale, and the tests check the bill's guests, items, claimed shares, taxes
 * and fees, invitations, drink offers, tutorial pages and promotion carousel. Most tests build
 * their starting state through joinTable12 or viewBill5 from BillTestBase. They then change data
 * the way another phone would, through phone calls or reflection on the server's fields, call
 * BillSplit.onRefresh and wait with await for the screen to show the new amounts. Every UI step
 * goes through tap or await, which advance the main looper, so asynchronous responses are handled
 * between steps.
 */
package com.prinovia.merchant.billsplit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.prinovia.dialogs.BillSplitInvitationDialog;
import com.prinovia.dialogs.BillSplitTutorialDialog;
import com.prinovia.dialogs.CommonConfirmDialog;
import com.prinovia.dialogs.DrinkOfferDialog;
import com.prinovia.merchant.MerchantPromotionDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class BillSplitTest extends BillTestBase {
	@Test
	public void joinATableThenViewMyTable() {
		joinTable12();
		assertEquals("Split 2 ways", text(R.id.txtSplitXWay));
		// Going back from the bill must return to the merchant profile, where the main button now
		// reads "view my table" because the user is seated.
		main.onBackPressed();
		await("view my table", () -> profileShown() && text(R.id.btnPayOrViewMyBillOrTable).equals(main.getString(R.string.btn_view_my_table)));
		tap(R.id.btnPayOrViewMyBillOrTable);
		bill();
		assertEquals("Table 12 Total Due", text(R.id.txtTableSubTotalNum));
	}

	@Test
	public void viewMyBillTakesTheTicketOfThePos() {
		viewBill5();
		assertEquals("Table 5 Total Due", text(R.id.txtTableSubTotalNum));
		assertEquals("Clam Chowder", text(row(0), R.id.txtItemName));
		assertEquals("$35.25", text(R.id.txtSubtotal));
		// The split fee here differs from the $0.75 on table 12 in billShowsGuestsItemsAndTotals.
		assertEquals("$0.50", text(R.id.txtSplitfee));
	}

	@Test
	public void viewMyBillNeedsAnOpenTableAndACardOnFile() throws IOException {
		openHarbor();
		// An empty table number is refused before any card is asked for, which is why no
		// payWithVisa follows.
		table("");
		assertEquals("Please enter your table number.", alert());
		table("99");
		payWithVisa();
		assertEquals("There is no open ticket at table 99.", alert());
		// Deleting card 101 from another phone makes the next pre-authorisation fail.
		phone("customers/1/creditcard/101", null);
		table("5");
		payWithVisa();
		assertEquals("Your card could not be pre-authorized. Please choose another card.", alert());
		// Table 12 already has a host, so entering it leads to the join-table list instead of a
		// card dialog.
		table("12");
		await("tables", () -> screen() instanceof JoinTable);
	}

	@Test
	public void guestLeavesTheTable() {
		joinTable12();
		leave();
	}

	@Test
	public void hostLeavesAndFreesTheTable() {
		viewBill5();
		leave();
		tap(R.id.btnJoinATable);
		await("tables", () -> main.findViewById(R.id.btnJoin) != null);
		// After the host leaves table 5, only one joinable table remains in the list.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.joinTableListData)).getChildCount());
	}

	private void leave() {
		tap(R.id.btnLeave);
		// Leaving needs a second tap on the confirmation dialog.
		tap(shown(CommonConfirmDialog.class).getDialog().findViewById(R.id.btnConfirm));
		await("view my bill", () -> profileShown() && text(R.id.btnPayOrViewMyBillOrTable).equals(main.getString(R.string.btn_view_my_bill)));
	}

	@Test
	public void billShowsGuestsItemsAndTotals() throws IOException {
		BillSplit bill = joinTable12();
		assertEquals("Split 2 ways", text(R.id.txtSplitXWay));
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.itemListData)).getChildCount());
		assertEquals("\t*Side: asparagus\n\t*Extra lemon butter $1.50", text(row(0), R.id.txtItemOptions));
		assertEquals("You Pay $12.75", text(row(0), R.id.txtEachUserCost));
		assertEquals("\t*Happy hour (-$9.00)", text(row(1), R.id.txtItemOptions));
		assertEquals("$101.39", text(R.id.txtTableSubtotal));
		assertEquals("$29.25", text(R.id.txtSubtotal));
		assertEquals("$3.00", text(R.id.txtTax));
		assertEquals("$0.75", text(R.id.txtSplitfee));
		assertEquals("Steak night", text(R.id.promoTitle));
		// Another guest claims item 5001 of ticket 1012, so after the refresh the user's subtotal
		// drops by 12.75 (from 29.25 to 16.50), the same amount the first row showed as the user's
		// share.
		phone("customers/2/merchants/1/tables/claim", "{claim_an_item:'1',ticketid:'1012',itemid:'5001'}");
		bill.onRefresh();
		awaitText(R.id.txtSubtotal, "$16.50");
	}

	@Test
	public void claimAndReleaseMoveTheSplit() {
		joinTable12();
		// The tap goes to the checkbox's parent row, not to the checkbox itself.
		tap((View) row(2).findViewById(R.id.chkItem).getParent());
		// Claiming the third item raises the subtotal by 19.00, from 29.25 to 48.25, the whole
		// cost now shown on that row.
		awaitText(R.id.txtSubtotal, "$48.25");
		assertEquals("You Pay $19.00", text(row(2), R.id.txtEachUserCost));
		assertEquals("-$2.50", text(R.id.txtLiquorPromoAmount));
		tap((View) row(2).findViewById(R.id.chkItem).getParent());
		// Releasing the item restores the original 29.25.
		awaitText(R.id.txtSubtotal, "$29.25");
	}

	@Test
	public void guestsAreInvitedAndRemoved() throws IOException {
		BillSplit bill = viewBill5();
		// A third customer pre-authorises and joins ticket 1005 from another phone; the refresh
		// then shows that customer as the second guest row.
		phone("customers/3/pre-auth", "{merchantid:1,paymentmode:'androidpay',paymentmethodnonce:'n'}");
		phone("customers/3/merchants/1/tables/join", "{ticketid:'1005'}");
		bill.onRefresh();
		ViewGroup rows = guests();
		assertEquals("Alex Kim", text(rows.getChildAt(1), R.id.txtFullName));
		tap(rows.getRootView().findViewById(R.id.imgSMS));
		// The SMS invite text must carry the server's invite link for ticket 1005.
		assertTrue(started().getStringExtra(Intent.EXTRA_TEXT).contains(server.baseUrl + "invite/1005"));
		tap(rows.getRootView().findViewById(R.id.imgEmail));
		assertEquals("text/html", started().getType());
		tap(rows.getChildAt(1).findViewById(R.id.btnDeleteInvitee));
		tap(shown(CommonConfirmDialog.class).getDialog().findViewById(R.id.btnConfirm));
		// Confirming the removal closes the invitation sheet; after the next refresh the host is
		// alone and the invite button shows again.
		await("sheet closed", () -> !rows.isShown());
		bill.onRefresh();
		await("alone", () -> main.findViewById(R.id.btnSendInvite).getVisibility() == View.VISIBLE);
	}

	@Test
	public void acceptedDrinkJoinsTheBill() {
		joinTable12();
		Dialog offer = shown(DrinkOfferDialog.class).getDialog();
		tap(offer.findViewById(R.id.btnOK1));
		// Accepting takes two steps, one on each OK button of the offer dialog.
		tap(offer.findViewById(R.id.btnOK2));
		// The first bill after the order is answered 405 while the POS takes it; the app asks again.
		awaitText(R.id.txtSubtotal, "$35.25");
		assertEquals("House Margarita", text(row(4), R.id.txtItemName));
		assertEquals(View.VISIBLE, main.findViewById(R.id.drinkBanner).getVisibility());
	}

	@Test
	public void refusedDrinkEndsTheOffer() {
		joinTable12();
		DrinkOfferDialog offer = shown(DrinkOfferDialog.class);
		tap(offer.getDialog().findViewById(R.id.btnKO1));
		// Refusing removes the offer fragment itself, not just its dialog.
		await("offer closed", () -> !offer.isAdded());
		tap(R.id.btnPay);
		// The drink banner reopens the offer; accepting it now reports the offer has ended, the
		// bill reloads unchanged and the pay button reads "Confirm".
		tap(R.id.drinkBanner);
		tap(shown(DrinkOfferDialog.class).getDialog().findViewById(R.id.btnOK2));
		assertEquals("This offer has ended.", alert());
		await("bill reloaded", () -> main.findViewById(R.id.btnLeave).getVisibility() == View.VISIBLE);
		assertEquals("$29.25", text(R.id.txtSubtotal));
		assertEquals("Confirm", text(R.id.btnPay));
	}

	@Test
	public void tutorialPagesWithButtonsAndSwipes() {
		viewBill5();
		tap(R.id.ivTutorial);
		Dialog help = shown(BillSplitTutorialDialog.class).getDialog();
		tap(help.findViewById(R.id.txtNext));
		assertEquals(2, page(help));
		// Dragging from x=400 to x=50 moves forward a page, from 2 to 3.
		swipe(help.findViewById(R.id.rlMain), 400, 50);
		assertEquals(3, page(help));
		tap(help.findViewById(R.id.txtPrev));
		// After Prev returns to page 2, dragging from x=50 to x=400 moves back to page 1.
		swipe(help.findViewById(R.id.rlMain), 50, 400);
		assertEquals(1, page(help));
		tap(help.findViewById(R.id.btnSkipForNow));
		assertFalse(help.isShowing());
	}

	@Test
	public void hostLeavingMakesJaneTheHost() throws IOException {
		BillSplit bill = joinTable12();
		// The host of table 12 leaves from another phone.
		phone("customers/2/untag", "{merchantid:1,ticketid:'1012'}");
		// Answered 404 with the new host, then asked again for that host.
		bill.onRefresh();
		// The new total of 96.50 and the visible invite button show the user now holds the table
		// as host.
		awaitText(R.id.txtSubtotal, "$96.50");
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnSendInvite).getVisibility());
	}

	@Test
	public void onlyTheHostRemovesAGuest() throws IOException {
		BillSplit bill = joinTable12();
		ViewGroup rows = guests();
		assertEquals("Sam Lee", text(rows.getChildAt(0), R.id.txtFullName));
		// The user is a guest here, so the delete button on the other guest's row has no click
		// handler.
		assertFalse(rows.getChildAt(1).findViewById(R.id.btnDeleteInvitee).hasOnClickListeners());
		phone("customers/2/merchants/1/tables/remove", "{tableid:'12',guest_id:'1'}");
		bill.onRefresh();
		// Answered 410: Jane is back on the profile.
		await("profile", this::profileShown);
	}

	private ViewGroup guests() {
		await("guests", () -> text(R.id.txtSplitXWay).equals("Split 2 ways"));
		tap(R.id.txtSplitXWay);
		// The invitation dialog lists one row per seated guest; the wait below needs both rows
		// before tests index into them.
		ViewGroup rows = shown(BillSplitInvitationDialog.class).getDialog().findViewById(R.id.lLayoutExistingInviteeList);
		await("guests", () -> rows.getChildCount() == 2);
		return rows;
	}

	private Intent started() {
		Intent[] i = new Intent[1];
		// Each pass takes the next started activity and keeps waiting until one has ACTION_SEND;
		// activities started before it are discarded.
		await("composer", () -> (i[0] = shadowOf(app()).getNextStartedActivity()) != null && Intent.ACTION_SEND.equals(i[0].getAction()));
		return i[0];
	}

	private int page(Dialog help) {
		// The page is found from which paging dot uses the blue background drawable; dots are
		// checked in order and 0 means none is marked.
		int[] dots = {R.id.dot1, R.id.dot2, R.id.dot3};
		for (int i = 0; i < 3; i++)
			if (shadowOf(help.findViewById(dots[i]).getBackground()).getCreatedFromResId() == R.drawable.paging_bg_blue)
				return i + 1;
		return 0;
	}

	private void swipe(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// DOWN, MOVE at the midpoint and UP, 20 ms apart and all at y=100: a swipe from 400 to 50
		// moves through x=225.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 100, 0));
	}

	@Test
	public void anItemNobodyClaimedIsSplitEvenlyUntilClaimed() {
		joinTable12();
		// The fourth item has no claimant, so its cost is shared across the table.
		assertEquals("*This item will be split evenly", text(row(3), R.id.txtItemOptions));
		tap((View) row(0).findViewById(R.id.chkItem).getParent());
		// Claiming the first item moves its whole 25.50 to the user in place of the 12.75 share:
		// 29.25 - 12.75 + 25.50 = 42.00.
		awaitText(R.id.txtSubtotal, "$42.00");
		assertEquals("You Pay $25.50", text(row(0), R.id.txtEachUserCost));
	}

	@Test
	public void guestWithSpacesInTheNameGetsInitials() throws IOException {
		BillSplit bill = joinTable12();
		// Sam types his first name with a trailing space on his phone.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl + "customers/2").openConnection();
		// PUT with a JSON body updates the other guest's profile directly on the server; the
		// response code is checked before refreshing.
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.getOutputStream().write("{firstname:'Tom '}".getBytes());
		assertEquals(200, c.getResponseCode());
		bill.onRefresh();
		ViewGroup guests = main.findViewById(R.id.llTableMemberImages);
		// A first name ending in a space must still yield two initials from the trimmed names.
		await("initials", () -> guests.getChildCount() == 2 && ((TextView) guests.getChildAt(0)).getText().toString().equals("TL"));
	}

	@Test
	public void promotionCarouselGoesOnAfterAPromotionEnds() throws Exception {
		List<Object> promotions = promotions();
		// Duplicating the first promotion gives the carousel two entries to rotate between.
		promotions.add(promotions.get(0));
		BillSplit bill = joinTable12();
		// Removing the copy while the bill is open leaves one promotion; after the refresh the
		// carousel must hold exactly one view and keep showing the remaining one.
		promotions.remove(1);
		bill.onRefresh();
		await("refreshed", () -> !((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
		ViewGroup carousel = main.findViewById(R.id.promotionListData);
		await("next promotion", () -> carousel.getChildCount() == 1);
		assertEquals("Steak night", text(R.id.promoTitle));
	}

	@Test
	public void promotionCarouselRestsWhileTheBillIsAway() throws Exception {
		List<Object> promotions = promotions();
		promotions.add(promotions.get(0));
		joinTable12();
		ViewGroup carousel = main.findViewById(R.id.promotionListData);
		tap(R.id.menu_button);
		ListView menu = main.findViewById(R.id.lv_menu);
		await("menu", () -> menu.getChildCount() > 3);
		// Opening the share screen from the menu detaches the bill, and with it the carousel, from
		// the window.
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		await("share", () -> !carousel.isAttachedToWindow());
		View shown = carousel.getChildAt(0);
		// Eleven seconds of main-looper time pass while the bill is detached; the carousel must
		// keep the same view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertSame(shown, carousel.getChildAt(0));
		main.onBackPressed();
		await("bill", carousel::isAttachedToWindow);
		View back = carousel.getChildAt(0);
		// Once the bill is back, the carousel moves on to a different view.
		await("next promotion", () -> carousel.getChildAt(0) != back);
	}

	@Test
	public void tableListErrorIsShown() throws Exception {
		openHarbor();
		// The restaurant leaves the service while Jane looks at it.
		((JsonArray) field(server, "merchants")).remove(0);
		tap(R.id.btnJoinATable);
		assertEquals("Merchant not found.", alert());
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	/** Ticket 1012's promotions at the point of sale, where the restaurant adds and ends them. */
	@SuppressWarnings("unchecked")
	private List<Object> promotions() throws ReflectiveOperationException {
		Object tables = field(server, "tables");
		// Walks the server's table data by field name through reflection; the list returned is the
		// live one, so tests that change it change what the server answers.
		for (Object t : (List<Object>) field(tables, "tickets"))
			if (field(t, "ticketid").equals("1012"))
				return (List<Object>) field(t, "promotions");
		throw new AssertionError("no ticket 1012");
	}

	private static Object field(Object o, String name) throws ReflectiveOperationException {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void offerClosesWhenTheScreenIsRecreated() {
		joinTable12();
		// The merchant promotion dialog is closed first so the drink offer dialog can show.
		tap(shown(MerchantPromotionDialog.class).getDialog().findViewById(R.id.btnClose));
		shown(DrinkOfferDialog.class);
		// As on a rotation: the old screen saves its state and goes, a new one is made from that state.
		Instrumentation system = InstrumentationRegistry.getInstrumentation();
		Bundle state = new Bundle();
		// Calls follow the platform order for teardown: pause, stop, save state, destroy.
		system.callActivityOnPause(main);
		system.callActivityOnStop(main);
		system.callActivityOnSaveInstanceState(main, state);
		system.callActivityOnDestroy(main);
		// The new activity is built with the old intent and the saved bundle, so fragments
		// restored from the state would reappear unless the app closes the offer.
		main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).create(state).start().postCreate(state).resume().get();
		await("offer closed", () -> main.getFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DrinkOfferDialog));
	}
}
