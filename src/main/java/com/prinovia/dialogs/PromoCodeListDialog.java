/*
 * Lists the current merchant's redeemable promo codes in a bottom dialog and, on confirm, hands
 * the chosen one to a BillSplit screen. initParam must run before the dialog is shown, because
 * onCreate closes a dialog that has no context, and onCreateDialog reads the merchant and context
 * that initParam sets. Each row's click listener highlights that row and writes the code's id,
 * type, discount and name into the four selection fields. The confirm listener reads those fields,
 * writes the name into billSplit, calls calculatePromo and then SetPaymentMethodPromoDetails, and
 * closes the dialog.
 */
package com.prinovia.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinovia.classes.Merchant;
import com.prinovia.classes.RedeemPromoCodes;
import com.prinovia.consumer.R;
import com.prinovia.merchant.billsplit.BillSplit;

public class PromoCodeListDialog extends DialogFragment {

	Activity activity;
	private Merchant currentMerchant;
	Context context;
	Dialog dialog;
	private BillSplit billSplit;
	/**
	 * Selection shared between the row listeners, which overwrite it on each click, and the
	 * confirm listener, which reads it; all four stay empty until a row is clicked.
	 */
	private String selectedPromoCodeType = "", selectedPromoCodeAmount="", selectedPromoCodeId="", selectedPromoCodeName="";
	Button btnConfirm;
	ImageView btnCancel;
	/**
	 * The context is cast to Activity, so it must be an Activity or this throws
	 * ClassCastException.
	 */
	public void initParam(Context context, BillSplit billSplit, Merchant currentMerchant){
		this.context = context;
		activity = (Activity) context;
		this.billSplit = billSplit;
		this.currentMerchant = currentMerchant;
	}

	// A dialog the system re-creates has had no initParam call, so it closes.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null) {
			setShowsDialog(false);
			dismiss();
		}
	}
	
	/**
	 * Walks the view tree depth first and resets every RelativeLayout it reaches to blue2 without
	 * descending into it; other non-group views are left alone, and any exception ends the walk
	 * with no effect beyond what was already reset.
	 */
	private void clearSelectedPromoCode(Context context, View v) {
		try {
			if (v instanceof ViewGroup && !(v instanceof RelativeLayout)) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					clearSelectedPromoCode(context, child);
				}
			} else if (v instanceof RelativeLayout) {
				((RelativeLayout) v).setBackgroundColor(getResources().getColor(R.color.blue2));
			}
		} catch (Exception e) {
		}
	}
	
	private void bindPromoCodeList() {
		final LinearLayout llPromoCodes = (LinearLayout) dialog.findViewById(R.id.llPromoCodes);
		RedeemPromoCodes[] promoCodes = currentMerchant.getRedeempromocodes();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for (final RedeemPromoCodes promoCode : promoCodes) {
			// Inflated without a parent; addView below attaches it to llPromoCodes, giving one row
			// per code in array order.
			View promoCodeItemRow = inflater.inflate(R.layout.promocode_list_screen_item, null);
			TextView txtPromoCode = (TextView) promoCodeItemRow.findViewById(R.id.txtPromoCode);
			TextView txtPromoCodeAmount = (TextView) promoCodeItemRow.findViewById(R.id.txtPromoCodeAmount);
			final RelativeLayout rlPromoCode = (RelativeLayout) promoCodeItemRow.findViewById(R.id.rlPromoCode);
			
			rlPromoCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets every row before highlighting this one, so at most one row shows the
					// coral colour at a time.
					clearSelectedPromoCode(context, llPromoCodes);
					rlPromoCode.setTag("selected");
					rlPromoCode.setBackgroundColor(getResources().getColor(R.color.app_coral_dark));
					// The last row clicked wins: its values replace any earlier selection.
					selectedPromoCodeId = promoCode.getRedeempromocodeid();
					selectedPromoCodeType = promoCode.getPromocodetype();
					selectedPromoCodeAmount = promoCode.getPromocodediscount();
					selectedPromoCodeName = promoCode.getPromocode();
				}
			});
			
			txtPromoCode.setText(promoCode.getPromocode());
			// Type "point" gets a "$" prefix and every other type gets "%", e.g. "point" with
			// discount "5" shows "$5 Off", and any other type with "10" shows "%10 Off".
			txtPromoCodeAmount.setText((promoCode.getPromocodetype().equals("point") ? "$" : "%") + promoCode.getPromocodediscount() + " Off");
			
			llPromoCodes.addView(promoCodeItemRow);
		}
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new CustomBottomDialog(R.layout.promocode_list_screen, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnConfirm = (Button) dialog.findViewById(R.id.btnConfirm);
        btnCancel = (ImageView) dialog.findViewById(R.id.btnCancel);
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without touching billSplit, so any selection is dropped.
				dialog.dismiss();
			}
		});
        
        btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type stays empty until a row is clicked, so an empty type means nothing was
				// picked.
				if (selectedPromoCodeType.equals("") || selectedPromoCodeType.equals("")) {
					showErrorDialog("Select a promo code to apply.");
				} else {
					billSplit.txtPromoCode.setText(selectedPromoCodeName.toUpperCase());
					billSplit.calculatePromo(selectedPromoCodeType, selectedPromoCodeAmount);
					// Order matters: the amount passed on is read from billSplit's amount text
					// after calculatePromo has run, with every "$" removed, e.g. "$4.50" becomes
					// "4.50".
					billSplit.SetPaymentMethodPromoDetails(selectedPromoCodeId, selectedPromoCodeType, billSplit.txtPromoCodeAmount.getText().toString().replace("$", ""));
					dialog.dismiss();
				}
			}
		});
        
        bindPromoCodeList();
        return dialog;
    }
    
    /**
     * Shows msg as centred 18sp black text in an AlertDialog built on the stored context. The OK
     * listener is empty, so the button only closes the dialog, and since the dialog is cancelable,
     * back also closes it.
     */
    public void showErrorDialog(String msg) {
		AlertDialog.Builder altDialog = new AlertDialog.Builder(
				context);

		TextView resultMessage = new TextView(context);
		resultMessage.setTextSize(18);
		resultMessage.setTextColor(Color.BLACK);
		resultMessage.setText(msg);
		resultMessage.setGravity(Gravity.CENTER);

		altDialog.setView(resultMessage);

		altDialog.setCancelable(true);

		altDialog.setNeutralButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {

					}
				});

		altDialog.show();
	}
}
