/*
 * Robolectric tests drive the consumer app's bill-split screen through taps and dialogs. They
 * check tip, cash back, promo and total amounts, paying and rating, a table that changes before
 * payment, and Android Pay with a wallet that pays and one that does not. Each total is the
 * customer's part plus tip, tax and fee, less the cash back applied. Wallet.Payments is static
 * state shared by every test: a test that needs a paying wallet sets PaidWallet, and unpaidWallet
 * puts a plain Payments back after each test.
 */
package com.prinovia.merchant.billsplit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.Payments;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.prinovia.dialogs.AndroidPayPaymentFeedbackDialog;
import com.prinovia.dialogs.OtherGratuityDialog;
import com.prinovia.dialogs.PaymentFeedbackDialog;
import com.prinovia.dialogs.PromoCodeDialogBillSplit;
import com.prinovia.dialogs.PromoCodeListDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Jane (credits $12.50, default tip 18%) pays her part; at table 5 alone it is $35.25 with $3.61 tax and a $0.50 fee. */
public class PayTest extends BillTestBase {

	/** A wallet that pays: it answers with the masked and the full wallet, as the wallet's own screen would. */
	static class PaidWallet extends Payments {
		/**
		 * Answers RESULT_OK with a masked wallet for the caller's own requestCode, as a successful
		 * wallet screen would.
		 */
		@Override
		public void loadMaskedWallet(GoogleApiClient client, MaskedWalletRequest request, int requestCode) {
			deliver(client, requestCode, Activity.RESULT_OK, new Intent().putExtra(WalletConstants.EXTRA_MASKED_WALLET, new MaskedWallet("gtx-1", "jane@example.com")));
		}

		/**
		 * Returns the request's own transaction id, so the full wallet matches whatever id the app
		 * sent; AndroidPay.tokenize builds its nonce from that id.
		 */
		@Override
		public void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
			deliver(client, requestCode, Activity.RESULT_OK, new Intent().putExtra(WalletConstants.EXTRA_FULL_WALLET, new FullWallet(request.getGoogleTransactionId(), "jane@example.com")));
		}
	}

	/**
	 * Without this reset, a PaidWallet set by one test would carry into the next, since
	 * Wallet.Payments is static.
	 */
	@After
	public void unpaidWallet() {
		Wallet.Payments = new Payments();
	}

	@Test
	public void tipPresetsAndOtherChangeTheTotal() {
		viewBill5();
		// $6.35 is 18% of $35.25 (6.345, rounded up); the total is 35.25 + 6.35 + 3.61 tax + 0.50
		// fee − 12.50 cash back = $33.21.
		assertTrue(main.findViewById(R.id.txtGratuity15).isSelected());
		assertEquals("$6.35", text(R.id.txtGratuityAmount));
		assertEquals("$33.21", text(R.id.txtTotalAmount));
		tap(R.id.txtGratuity18);
		assertEquals("$7.05", text(R.id.txtGratuityAmount));
		// Absolute mode reads the digits as cents, so "1234" is $12.34.
		otherTip(R.id.txtTipAbsolute, "1234");
		assertEquals("$12.34", text(R.id.txtGratuityAmount));
		// 12% of $35.25 is $4.23, so the total falls to 35.25 + 4.23 + 3.61 + 0.50 − 12.50 =
		// $31.09.
		otherTip(R.id.txtTipPercentage, "12");
		assertEquals("$4.23", text(R.id.txtGratuityAmount));
		assertEquals("$31.09", text(R.id.txtTotalAmount));
	}

	@Test
	public void cashBackYesNoCappedAtTheTotal() throws IOException {
		// Sam takes the salmon and the drinks: Jane's part is half the oysters, $6.52 with tax, tip and fees.
		phone("customers/2/merchants/1/tables/claim", "{claim_an_item:'1',ticketid:'1012',itemid:'5001'}");
		phone("customers/2/merchants/1/tables/claim", "{claim_an_item:'1',ticketid:'1012',itemid:'5004'}");
		// The claims come first, so the amounts read right after joining already leave the claimed
		// items out.
		joinTable12();
		// Cash back stops at what is owed: $6.52 is applied, 12.50 − 6.52 = $5.98 is kept, and
		// nothing is left to pay.
		assertEquals("-$6.52", text(R.id.txtAppliedCashBack));
		assertEquals("$5.98", text(R.id.txtCashBack));
		assertEquals("$0.00", text(R.id.txtTotalAmount));
		tap(R.id.txtApplyingCashNo);
		assertEquals("$12.50", text(R.id.txtCashBack));
		assertEquals("$6.52", text(R.id.txtTotalAmount));
		tap(R.id.txtApplyingCashYes);
		assertEquals("$0.00", text(R.id.txtTotalAmount));
	}

	@Test
	public void promoCodesTypedAndSaved() {
		viewBill5();
		assertEquals("This promo code is not valid.", promo("NOPE5"));
		assertEquals("This promo code is not valid for current merchant.", promo("tacos2"));
		// Sam's own code is a credit code: $5 more cash back for Jane, applied to the bill.
		assertEquals("$5.00 was added to your cash back.", promo("sam2"));
		// -$17.50 is the $12.50 cash back plus the $5.00 from the code.
		awaitText(R.id.txtAppliedCashBack, "-$17.50");
		assertEquals("", promo("welcome5"));
		assertEquals("WELCOME5", text(R.id.txtPromoCode));
		assertEquals("-$5.00", text(R.id.txtPromoCodeAmount));
		tap(R.id.btnMySavedPromoCodes);
		Dialog saved = shown(PromoCodeListDialog.class).getDialog();
		View harbor = ((ViewGroup) saved.findViewById(R.id.llPromoCodes)).getChildAt(0);
		tap(harbor.findViewById(R.id.rlPromoCode));
		tap(saved.findViewById(R.id.btnConfirm));
		// The saved code replaces WELCOME5; -$3.53 matches 10% of $35.25, 3.525 rounded up.
		assertEquals("HARBOR10", text(R.id.txtPromoCode));
		assertEquals("-$3.53", text(R.id.txtPromoCodeAmount));
	}

	@Test
	public void payThenRateTheVisit() throws IOException {
		viewBill5();
		// The first tap only turns the button into a confirm step; after splitting, two more taps
		// lead to the feedback dialog.
		tap(R.id.btnPay);
		assertEquals("Confirm", text(R.id.btnPay));
		tap(R.id.btnSplitBill);
		assertEquals("Pay my portion", text(R.id.btnPay));
		tap(R.id.btnPay);
		tap(R.id.btnPay);
		Dialog paid = shown(PaymentFeedbackDialog.class).getDialog();
		assertEquals("$33.21", text(paid, R.id.txtYouPaid));
		assertEquals("$1.66", text(paid, R.id.txtGatheredCashback));
		((RatingBar) paid.findViewById(R.id.ratingBar)).setRating(2);
		assertEquals(View.VISIBLE, paid.findViewById(R.id.lnrPoorFeedback).getVisibility());
		// A toggle has no click listener of its own: the click only checks it.
		paid.findViewById(R.id.btnColdFood).performClick();
		tap(paid.findViewById(R.id.btnLeaveComment));
		((TextView) paid.findViewById(R.id.txtComment)).setText("Soup was cold");
		tap(paid.findViewById(R.id.btnSubmit));
		// After submitting, the profile's main button must offer the table rather than the bill.
		await("view my table", () -> profileShown() && text(R.id.btnPayOrViewMyBillOrTable).equals(main.getString(R.string.btn_view_my_table)));
		JsonObject rated = get("customers/1").getAsJsonArray("feedback").get(0).getAsJsonObject();
		assertEquals(4, rated.get("rating").getAsInt());
		// The typed text comes first, then the checked toggle's label on its own line.
		assertEquals("Soup was cold\nCold food", rated.get("comment").getAsString());
		assertEquals(33.21, get("customers/1/purchasehistory").getAsJsonArray("purchase").get(0).getAsJsonObject().get("purcahsevalue").getAsDouble(), 0);
		tap(R.id.btnPayOrViewMyBillOrTable);
		bill();
		// Once paid, the subtotal is zero and the customer's image, first in the member row, is
		// filled with green_color.
		assertEquals("$0.00", text(R.id.txtSubtotal));
		View jane = ((ViewGroup) main.findViewById(R.id.llTableMemberImages)).getChildAt(0);
		assertEquals(main.getColor(R.color.green_color), ((GradientDrawable) jane.getBackground()).getColor().getDefaultColor());
	}

	@Test
	public void cartAnswers405WhenTheTableChanged() throws IOException {
		joinTable12();
		tap(R.id.btnPay);
		// The other guest claims an item between the two taps, so the table changes after the bill
		// was read and before it is confirmed.
		phone("customers/2/merchants/1/tables/claim", "{claim_an_item:'1',ticketid:'1012',itemid:'5001'}");
		tap(R.id.btnPay);
		AlertDialog changed = alertShown();
		assertEquals("Your table has been updated. Please review your bill before you pay.", shadowOf(changed).getMessage().toString());
		// Dismissing the alert reloads the bill without that item, down to $16.50, and resets the
		// button to the split-bill label.
		tap(changed.getButton(AlertDialog.BUTTON_NEUTRAL));
		awaitText(R.id.txtSubtotal, "$16.50");
		assertEquals("Pay my portion", text(R.id.btnPay));
	}

	@Test
	public void androidPayUnpaidEndsInTheWalletError() {
		openHarbor();
		table("5");
		tap(((ViewGroup) shown(CreditCardSelectionDialog.class).getDialog().findViewById(R.id.slCCList)).getChildAt(0));
		// The wait polls Robolectric's captured log for MainActivity's result message with code
		// 402; after that, no pre-auth dialog may remain and the profile must still offer the
		// bill.
		await("wallet error", () -> ShadowLog.getLogsForTag(MainActivity.class.getName()).stream().anyMatch(l -> l.msg.equals("AndroidPay result received..402")));
		assertNull(main.getFragmentManager().findFragmentByTag("BillSplitPreAuthDialog"));
		assertTrue(profileShown());
		assertEquals(main.getString(R.string.btn_view_my_bill), text(R.id.btnPayOrViewMyBillOrTable));
	}

	@Test
	public void androidPayPaidRunsTheChain() {
		// Set before the card tap, which is what leads to the wallet calls; unpaidWallet undoes
		// it.
		Wallet.Payments = new PaidWallet();
		openHarbor();
		table("5");
		tap(((ViewGroup) shown(CreditCardSelectionDialog.class).getDialog().findViewById(R.id.slCCList)).getChildAt(0));
		bill();
		tap(R.id.btnPay);
		tap(R.id.btnPay);
		Dialog paid = shown(AndroidPayPaymentFeedbackDialog.class).getDialog();
		assertEquals("$33.21", text(paid, R.id.txtYouPaid));
	}

	@Test
	public void androidPayPaidJoinsAHostedTable() throws IOException {
		Wallet.Payments = new PaidWallet();
		openHarbor();
		tap(R.id.btnJoinATable);
		// The join button exists only once the table list has loaded, so tapping earlier would
		// find no view.
		await("tables", () -> main.findViewById(R.id.btnJoin) != null);
		tap(R.id.btnJoin);
		tap(((ViewGroup) shown(CreditCardSelectionDialog.class).getDialog().findViewById(R.id.slCCList)).getChildAt(0));
		bill();
		assertEquals("Split 2 ways", text(R.id.txtSplitXWay));
		// The backend answers Jane's table only while she is a guest at it.
		phone("customers/1/merchants/1/mytables", "{ticketid:'1012'}");
	}

	/**
	 * Picks the mode by its view id (txtTipAbsolute or txtTipPercentage), types the digits and
	 * confirms; callers read the new amount at once, without a wait.
	 */
	private void otherTip(int kind, String digits) {
		tap(R.id.txtGratuityOther);
		Dialog other = shown(OtherGratuityDialog.class).getDialog();
		tap(other.findViewById(kind));
		((TextView) other.findViewById(R.id.eTxtGratuity)).setText(digits);
		tap(other.findViewById(R.id.btnConfirm));
	}

	/** Types the code and confirms; returns the message shown ("" when the code was applied), the dialog closed. */
	private String promo(String code) {
		tap(R.id.btnEnterPromoCode);
		Dialog d = shown(PromoCodeDialogBillSplit.class).getDialog();
		// Held from before the confirm, so the message can still be read once the dialog has
		// closed.
		TextView message = d.findViewById(R.id.txtInvalidPromoCode);
		((TextView) d.findViewById(R.id.txtPromoCode)).setText(code);
		tap(d.findViewById(R.id.btnConfirm));
		// Either way the wait ends: the dialog closes, or it shows its message while still open.
		await("promo code", () -> !d.isShowing() || message.getVisibility() == View.VISIBLE);
		if (d.isShowing())
			tap(d.findViewById(R.id.btnCancel));
		return message.getVisibility() == View.VISIBLE ? message.getText().toString() : "";
	}

	private String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Parses the whole body as a JSON object and returns its data member; a body that is not an
	 * object throws, and a missing data member gives null.
	 */
	private JsonObject get(String path) throws IOException {
		return JsonParser.parseReader(new InputStreamReader(new URL(server.baseUrl + path).openStream())).getAsJsonObject().getAsJsonObject("data");
	}

	@Test
	public void otherTipKeepsThreeDigitsOfPercent() {
		viewBill5();
		tap(R.id.txtGratuityOther);
		Dialog other = shown(OtherGratuityDialog.class).getDialog();
		tap(other.findViewById(R.id.txtTipPercentage));
		((TextView) other.findViewById(R.id.eTxtGratuity)).setText("12345");
		// Percent mode keeps three digits, so "12345" previews as 123%.
		assertEquals("123%", text(other, R.id.txtGratuity));
	}
}
