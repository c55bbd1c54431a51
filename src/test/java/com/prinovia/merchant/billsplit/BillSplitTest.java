package com.prinovia.merchant.billsplit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.prinovia.dialogs.BillSplitInvitationDialog;
import com.prinovia.dialogs.BillSplitTutorialDialog;
import com.prinovia.dialogs.CommonConfirmDialog;
import com.prinovia.dialogs.DrinkOfferDialog;
import com.prinovia.merchant.MerchantPromotionDialog;

import java.io.IOException;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BillSplitTest extends BillTestBase {
	@Test
	public void joinATableThenViewMyTable() {
		joinTable12();
		assertEquals("Split 2 ways", text(R.id.txtSplitXWay));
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
		assertEquals("$0.50", text(R.id.txtSplitfee));
	}

	@Test
	public void viewMyBillNeedsAnOpenTableAndACardOnFile() throws IOException {
		openHarbor();
		table("");
		assertEquals("Please enter your table number.", alert());
		table("99");
		payWithVisa();
		assertEquals("There is no open ticket at table 99.", alert());
		phone("customers/1/creditcard/101", null);
		table("5");
		payWithVisa();
		assertEquals("Your card could not be pre-authorized. Please choose another card.", alert());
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
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.joinTableListData)).getChildCount());
	}

	private void leave() {
		tap(R.id.btnLeave);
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
		phone("customers/2/merchants/1/tables/claim", "{claim_an_item:'1',ticketid:'1012',itemid:'5001'}");
		bill.onRefresh();
		awaitText(R.id.txtSubtotal, "$16.50");
	}

	@Test
	public void claimAndReleaseMoveTheSplit() {
		joinTable12();
		tap((View) row(2).findViewById(R.id.chkItem).getParent());
		awaitText(R.id.txtSubtotal, "$48.25");
		assertEquals("You Pay $19.00", text(row(2), R.id.txtEachUserCost));
		assertEquals("-$2.50", text(R.id.txtLiquorPromoAmount));
		tap((View) row(2).findViewById(R.id.chkItem).getParent());
		awaitText(R.id.txtSubtotal, "$29.25");
	}

	@Test
	public void guestsAreInvitedAndRemoved() throws IOException {
		BillSplit bill = viewBill5();
		phone("customers/3/pre-auth", "{merchantid:1,paymentmode:'androidpay',paymentmethodnonce:'n'}");
		phone("customers/3/merchants/1/tables/join", "{ticketid:'1005'}");
		bill.onRefresh();
		ViewGroup rows = guests();
		assertEquals("Alex Kim", text(rows.getChildAt(1), R.id.txtFullName));
		tap(rows.getRootView().findViewById(R.id.imgSMS));
		assertTrue(started().getStringExtra(Intent.EXTRA_TEXT).contains(server.baseUrl + "invite/1005"));
		tap(rows.getRootView().findViewById(R.id.imgEmail));
		assertEquals("text/html", started().getType());
		tap(rows.getChildAt(1).findViewById(R.id.btnDeleteInvitee));
		tap(shown(CommonConfirmDialog.class).getDialog().findViewById(R.id.btnConfirm));
		await("sheet closed", () -> !rows.isShown());
		bill.onRefresh();
		await("alone", () -> main.findViewById(R.id.btnSendInvite).getVisibility() == View.VISIBLE);
	}

	@Test
	public void acceptedDrinkJoinsTheBill() {
		joinTable12();
		Dialog offer = shown(DrinkOfferDialog.class).getDialog();
		tap(offer.findViewById(R.id.btnOK1));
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
		await("offer closed", () -> !offer.isAdded());
		tap(R.id.btnPay);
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
		swipe(help.findViewById(R.id.rlMain), 400, 50);
		assertEquals(3, page(help));
		tap(help.findViewById(R.id.txtPrev));
		swipe(help.findViewById(R.id.rlMain), 50, 400);
		assertEquals(1, page(help));
		tap(help.findViewById(R.id.btnSkipForNow));
		assertFalse(help.isShowing());
	}

	@Test
	public void hostLeavingMakesJaneTheHost() throws IOException {
		BillSplit bill = joinTable12();
		phone("customers/2/untag", "{merchantid:1,ticketid:'1012'}");
		// Answered 404 with the new host, then asked again for that host.
		bill.onRefresh();
		awaitText(R.id.txtSubtotal, "$96.50");
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnSendInvite).getVisibility());
	}

	@Test
	public void onlyTheHostRemovesAGuest() throws IOException {
		BillSplit bill = joinTable12();
		ViewGroup rows = guests();
		assertEquals("Sam Lee", text(rows.getChildAt(0), R.id.txtFullName));
		assertFalse(rows.getChildAt(1).findViewById(R.id.btnDeleteInvitee).hasOnClickListeners());
		phone("customers/2/merchants/1/tables/remove", "{tableid:'12',guest_id:'1'}");
		bill.onRefresh();
		// Answered 410: Jane is back on the profile.
		await("profile", this::profileShown);
	}

	private ViewGroup guests() {
		await("guests", () -> text(R.id.txtSplitXWay).equals("Split 2 ways"));
		tap(R.id.txtSplitXWay);
		ViewGroup rows = shown(BillSplitInvitationDialog.class).getDialog().findViewById(R.id.lLayoutExistingInviteeList);
		await("guests", () -> rows.getChildCount() == 2);
		return rows;
	}

	private Intent started() {
		Intent[] i = new Intent[1];
		await("composer", () -> (i[0] = shadowOf(app()).getNextStartedActivity()) != null && Intent.ACTION_SEND.equals(i[0].getAction()));
		return i[0];
	}

	private int page(Dialog help) {
		int[] dots = {R.id.dot1, R.id.dot2, R.id.dot3};
		for (int i = 0; i < 3; i++)
			if (shadowOf(help.findViewById(dots[i]).getBackground()).getCreatedFromResId() == R.drawable.paging_bg_blue)
				return i + 1;
		return 0;
	}

	private void swipe(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 100, 0));
	}

	@Test
	public void offerClosesWhenTheScreenIsRecreated() {
		joinTable12();
		tap(shown(MerchantPromotionDialog.class).getDialog().findViewById(R.id.btnClose));
		shown(DrinkOfferDialog.class);
		// As on a rotation: the old screen saves its state and goes, a new one is made from that state.
		Instrumentation system = InstrumentationRegistry.getInstrumentation();
		Bundle state = new Bundle();
		system.callActivityOnPause(main);
		system.callActivityOnStop(main);
		system.callActivityOnSaveInstanceState(main, state);
		system.callActivityOnDestroy(main);
		main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).create(state).start().postCreate(state).resume().get();
		await("offer closed", () -> main.getFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DrinkOfferDialog));
	}
}
