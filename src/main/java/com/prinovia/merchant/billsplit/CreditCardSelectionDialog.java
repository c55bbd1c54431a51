/*
 * Shows a bottom-sheet list of ways to pay for a shared table bill and, once one is picked, starts
 * the pre-authorization. Callers set the table, ticket, host and customer ids through initParmas
 * before show, since onCreateDialog builds the rows with the stored context. ListCreditCards puts
 * an Android Pay row first and then one row per saved card, each tagged with its PaymentMethod. A
 * tap runs selectCardAndProceed, which stores the choice in App, fills the current merchant's
 * joined table on a worker thread and posts either a client-token request or a card pre-auth
 * request through GatherWS.
 */
package com.prinovia.merchant.billsplit;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinovia.classes.App;
import com.prinovia.classes.JoinedTable;
import com.prinovia.classes.Merchant;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.prinovia.dialogs.BillSplitPreAuthDialog;
import com.prinovia.dialogs.CustomBottomDialog;
import com.prinovia.model.PaymentMethod;
import com.prinovia.utils.GatherWS;

import org.json.JSONException;
import org.json.JSONStringer;

public class CreditCardSelectionDialog extends DialogFragment
{
	Dialog dialog;
	private String hostId;
	private String ticketId;
	private String merchantId;
	private String tableId;
	private String customerId;
	Context context;
	Activity activity;
	private PaymentMethod paymentMethods;
	public boolean isFromViewMyBill = false;
	public RelativeLayout buyButtonLayout = null;
	public String tableNumber = "";
	private Merchant currentMerchant;
	/**
	 * Must run before the dialog is shown. The context must be an Activity, because it is cast
	 * here and later used for the fragment manager and the layout inflater.
	 */
	public void initParmas(Context context, String hostId, String ticketId,
			String merchantId, String tableId, String customerId,
			Merchant currentMerchant)
	{
		this.hostId = hostId;
		this.ticketId = ticketId;
		this.merchantId = merchantId;
		this.tableId = tableId;
		this.customerId = customerId;
		this.context = context;
		this.currentMerchant = currentMerchant;
		this.activity = (Activity) context;
	}
	
	@Override
	public void onDestroy() {	
		super.onDestroy();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle b)
	{
		
		//Create a new Dialog using the custom dialog layout

		dialog = new CustomBottomDialog(R.layout.credit_card_selection_dialog,LayoutParams.WRAP_CONTENT);

        // Cancel only dismisses the dialog; nothing is sent and no payment method is stored.
        dialog.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
       	});
        
        // A JSONException while building the list is only printed, so the dialog still opens with
        // whatever rows were added before it.
        try {
			ListCreditCards();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return dialog;
	}
	
	private void ListCreditCards() throws JSONException
	{
		LinearLayout slCCList = (LinearLayout)  dialog.findViewById(R.id.slCCList);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The Android Pay row is added first, before any saved card, even when the customer has no
		// stored cards.
		View view1 = inflater.inflate(R.layout.credit_card_selection_dialog_androidpay_item, null);
		view1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("ANDROIDPAY selectCardAndProceed  Creditlist");
				selectCardAndProceed(v);
			}
		});
		// The tag is a fresh PaymentMethod whose only set value is its type; its id stays at the
		// int default, and the Android Pay branch later sends no card id.
		PaymentMethod aPay = new PaymentMethod();
		aPay.setType(PaymentMethod.ANDROIDPAY);
		view1.setTag(aPay);
		slCCList.addView(view1);
		
		for (PaymentMethod pm : App.getCustomerDetails().getPaymentmethods())
		{
			View view = inflater.inflate(R.layout.credit_card_selection_dialog_item, null);
			TextView txtCardTypeAndNumber = (TextView) view.findViewById(R.id.txtCardTypeAndNumber);
			txtCardTypeAndNumber.setTypeface(App.menschRegularFont(context));
			txtCardTypeAndNumber.setTextColor(getResources().getColor(R.color.black_color));
			// The tag sits on the text view, which is also the click target, so
			// selectCardAndProceed reads the card from the view it receives.
			txtCardTypeAndNumber.setTag(pm);
			// Label example: supplier "visa" and card number "1234" give "VISA XXXX - 1234".
			txtCardTypeAndNumber.setText(pm.getSupplier().toUpperCase() + " XXXX - " + pm.getCardnumber().toUpperCase());
			txtCardTypeAndNumber.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("ANDROIDPAY selectCardAndProceed  txtCARD");
					selectCardAndProceed(v);
				}
			});
			slCCList.addView(view);
		}
	}
	
	private void selectCardAndProceed(View v)
	{
		// The pre-auth dialog is shown at once, before the network work on the worker thread
		// starts.
		BillSplitPreAuthDialog billSplitPreAuthDialog = new BillSplitPreAuthDialog(context);
		Activity act = (Activity) context;
		billSplitPreAuthDialog.show(act.getFragmentManager(), "BillSplitPreAuthDialog");
		
		paymentMethods = (PaymentMethod) v.getTag();
		// The choice is kept in App so code that handles the later responses can see which method
		// was picked.
		App.paymentMethods = paymentMethods;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A merchant without a joined table gets a new one, so the ids below always
					// have an object to go into.
					if(App.getCurrentMerchant().getJoined_table() == null){
						App.getCurrentMerchant().setJoined_table(new JoinedTable());
					}
					App.getCurrentMerchant().getJoined_table().setTicketid(ticketId);
					App.getCurrentMerchant().getJoined_table().setTableid(tableId);	
					App.getCurrentMerchant().getJoined_table().setHostid(hostId);
					// The type compare picks the flow: ANDROIDPAY (8) asks the server for a client
					// token, and any other type takes the card pre-auth path.
					if (paymentMethods.getType() == PaymentMethod.ANDROIDPAY)
					{
						System.out.println("ANDROIDPAY PAYMENTMETHOD");
						App.getCurrentMerchant().getJoined_table().setPaymentmode("androidpay");
						requestClientTokenForAndroidPay();
					}
					else
					{
						App.getCurrentMerchant().getJoined_table().setPaymentmode("creditcard");
						// The body ties the pre-auth to the table's ticket, table and host and to
						// the chosen card by its id; the merchant id comes from App's current
						// merchant.
						JSONStringer body = new JSONStringer().object()
								.key("paymentmethodnonce").value("")
								.key("merchantid").value(App.getCurrentMerchant().getMerchantid())
								.key("ticketid").value(ticketId)
								.key("tableid").value(tableId)
								.key("creditinformationid").value(paymentMethods.getId())
								.key("paymentmode").value("creditcard")
								.key("host_id").value(hostId)
								.endObject();
						
						Log.d("body", body.toString());
						String url = App.serviceUrl  + "customers/" + customerId + "/pre-auth";
						// hide is posted to the UI thread because this code runs on the worker
						// thread; the dialog is only hidden here and is dismissed once
						// sendPOSTRequest returns.
						MainActivity.getInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.hide();
							}
						});
						GatherWS.sendPOSTRequest(url, body, "PreAuth");
					}
					dialog.dismiss();
				}
				catch (Exception ee) {
					MainActivity.getInstance().ProgressDialogDismiss();
					ee.printStackTrace();
				}
			}
		}).start();
	}
	
	private void requestClientTokenForAndroidPay()
	{
		System.out.println("ANDROIDPAY btclienttoken");
		// The request has a null body; its tag labels the response for whichever GatherWS listener
		// handles it.
		GatherWS.sendPOSTRequest(App.serviceUrl  + "customers/" + customerId + "/btclienttoken", null, "ClientTokenForAndroidPay");
	}
	
}
