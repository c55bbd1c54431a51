/*
 * Takes a promo code, posts it with the current merchant's id, and applies the server's answer to
 * the BillSplit screen that opened the dialog. An empty entry shows a message and sends nothing.
 * An error response shows the server's message. A successful response branches on data.merchantid
 * and data.promocodeid. Codes with no merchant and no promocodeid show a confirmation and reload
 * the profile; codes with no merchant, or tied to the current merchant, apply a discount; codes
 * tied to another merchant are rejected. The progress dialog is shown before the request and
 * hidden in OnGatherWSComplete.
 */
package com.prinovia.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prinovia.classes.App;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.prinovia.merchant.billsplit.BillSplit;
import com.prinovia.utils.GatherWS;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

@SuppressLint("ValidFragment")
public class PromoCodeDialogBillSplit extends DialogFragment{
	EditText txtPromoCode;
	private TextView txtInvalidPromoCode;
	Dialog dialog;
	InputMethodManager imm;
	
	ImageButton btnConfirm;
	ImageButton btnCancel;
	Context context;
	Activity activity;
	private final BillSplit billSplit;
	
	public PromoCodeDialogBillSplit(Context context, BillSplit billsplit) {
		this.context = context;
		this.activity = (Activity)context;
		this.billSplit = billsplit;
	}

	// For the system, which re-creates a shown dialog; without the constructor's arguments it closes.
	public PromoCodeDialogBillSplit() {
		billSplit = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null context means the system built this instance with the no-argument constructor, so
		// there is no BillSplit to update; setShowsDialog(false) keeps onCreateDialog from
		// running.
		if (context == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		 
		dialog = new CustomBottomDialog(R.layout.promocode_screen_dialog_bill_split, WindowManager.LayoutParams.WRAP_CONTENT);
		
		imm = (InputMethodManager)activity.getSystemService(context.INPUT_METHOD_SERVICE);
		context.getApplicationContext().getSharedPreferences("LoginResponse", Context.MODE_PRIVATE);
		

		btnConfirm = (ImageButton)dialog.findViewById(R.id.btnConfirm);
		btnCancel = (ImageButton)dialog.findViewById(R.id.btnCancel);
		
		txtPromoCode = (EditText)dialog.findViewById(R.id.txtPromoCode);
		
		txtInvalidPromoCode = (TextView)dialog.findViewById(R.id.txtInvalidPromoCode);
		// The error label starts hidden. It is shown for empty input, for a server error, for a
		// code tied to another merchant, and for a confirmation message.
		txtInvalidPromoCode.setVisibility(View.GONE);
		
		txtPromoCode.setTypeface(App.LightFont(context));
		txtPromoCode.setTypeface(App.LightFont(context));
		txtPromoCode.setText("");

		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				
			}
		});
		
		// Tapping the input hides any earlier error.
		txtPromoCode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				txtInvalidPromoCode.setVisibility(View.GONE);
			}
		});
		 
		btnConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				

				// Nothing is sent for an empty code; the localized "no promo code" text is shown
				// instead.
				if(txtPromoCode.getText().toString().length() > 0){
					MainActivity.getInstance().ProgressDialogShow();
					try {
						JSONStringer body = new JSONStringer().object().key("accesstoken").value(getResources().getString(R.string.access_token))
																	  .key("merchantid").value(App.getCurrentMerchant().getMerchantid())	
																	  .key("promocode").value(txtPromoCode.getText().toString())
																	  .endObject();
							String url = App.serviceUrl + "customers/" + App.getCustomerId() + "/promocodes";
						GatherWS.sendPOSTRequest(url, body, "PromoCode", new GatherWS.GatherWSListener() {
	
							@Override
							public void OnErrorReceived(JSONObject result, int httpErrorCode, String tag) {
								// The server's "message" field is shown, and the dialog stays open
								// so the user can retry.
								if (tag.equals("PromoCode")) {	
									try {
										txtInvalidPromoCode.setText(result.getString("message"));
										txtInvalidPromoCode.setVisibility(View.VISIBLE);
									}
									catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
	 
							@Override
							public void OnResultReceived(JSONObject result, String tag) {
								if (tag.equals("PromoCode")) {	
									try {

										// getString throws a JSONException if data or merchantid
										// is absent; the exception is caught below and printed.
										String pCodeMerchant = result.getJSONObject("data").getString("merchantid");
										// An empty merchantid means the code is not tied to any
										// merchant.
										if(pCodeMerchant.equals(""))
										{
											// With no promocodeid nothing is applied to the bill.
											// The confirmation text is shown, the user profile is
											// reloaded, and the dialog closes after 3000 ms so the
											// message can be read.
											if(result.getJSONObject("data").getString("promocodeid").equals(""))
											{
												txtInvalidPromoCode.setText(result.getJSONObject("data").getString("confirmationmsg"));
												txtInvalidPromoCode.setVisibility(View.VISIBLE);
												MainActivity.getInstance().loadUserProfile(App.getCustomerId());
												final Handler handler = new Handler();
												handler.postDelayed(new Runnable() {
												  @Override
												  public void run() {
														dialog.dismiss();
												  }
												}, 3000);
											}
											else
											{
												// The discount is calculated first.
												// SetPaymentMethodPromoDetails then receives
												// billSplit's promo amount text with "$" removed,
												// for example "$5.00" gives "5.00".
												billSplit.calculatePromo(result.getJSONObject("data").getString("promocodetype"),result.getJSONObject("data").getString("promocodediscount"));
												billSplit.txtPromoCode.setText(result.getJSONObject("data").getString("promocode").toUpperCase());
												billSplit.SetPaymentMethodPromoDetails(result.getJSONObject("data").getString("redeempromocodeid"),result.getJSONObject("data").getString("promocodetype"),billSplit.txtPromoCodeAmount.getText().toString().replace("$", ""));
												txtInvalidPromoCode.setVisibility(View.GONE);

												dialog.dismiss();
											}
										}
										else 
										{
											// A code tied to a merchant is applied only when it
											// equals App.getMerchantId(); the request itself sent
											// App.getCurrentMerchant().getMerchantid().
											if(!pCodeMerchant.equals("") && App.getMerchantId().equals(pCodeMerchant))
											{
												billSplit.calculatePromo(result.getJSONObject("data").getString("promocodetype"),result.getJSONObject("data").getString("promocodediscount"));
												billSplit.txtPromoCode.setText(result.getJSONObject("data").getString("promocode").toUpperCase());
												billSplit.SetPaymentMethodPromoDetails(result.getJSONObject("data").getString("redeempromocodeid"),result.getJSONObject("data").getString("promocodetype"),billSplit.txtPromoCodeAmount.getText().toString().replace("$", ""));
												txtInvalidPromoCode.setVisibility(View.GONE);

												dialog.dismiss();

											}
											else
											{
												// For a mismatch a fixed message is shown and the
												// dialog stays open.
												txtInvalidPromoCode.setText("This promo code is not valid for current merchant.");
												txtInvalidPromoCode.setVisibility(View.VISIBLE);
											}
											
										}
				
									}
									catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
	
							@Override
							public void OnGatherWSComplete(String tag) {
								// The progress dialog is hidden on completion of this request,
								// whatever branch the result took.
								if (tag.equals("PromoCode")) {
									MainActivity.getInstance().ProgressDialogDismiss();				
								}
							}
	
						});
					}
					catch (Exception ee) {
						// Any exception raised while building or sending the request is printed.
						ee.printStackTrace();
					}
				}
				else 
				{
					txtInvalidPromoCode.setText(getResources().getString(R.string.No_promocode_label));
					txtInvalidPromoCode.setVisibility(View.VISIBLE);
				}
			}
		});
		return dialog; 
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		System.out.println("ondestroy imm = " + imm);
		
		// imm is set only once onCreateDialog has run; the activity window is then told to keep
		// the keyboard hidden.
		if(imm != null){
			activity.getWindow().setSoftInputMode(
		      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
		}
	}
}
