/*
 * Builds a view listing the cash back a customer has gathered per merchant, plus a total. The
 * constructor inflates the layout, finds its text views, applies the light font and at once starts
 * a GET for the customer's total cash back while MainActivity's progress dialog shows. Replies
 * arrive through the GatherWSListener callbacks under the tag "GatheredCash": a success turns
 * data.cashgathered into one row per entry and sets the total, and an error shows the server's
 * message; both close the dialog. The screen depends on MainActivity.getInstance() returning an
 * instance and on the context being an Activity.
 */
package com.prinovia.consumer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinovia.classes.App;
import com.prinovia.classes.Utils;
import com.prinovia.utils.GatherWS;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class GatheredCashScreen  extends LinearLayout implements GatherWS.GatherWSListener{
	Activity activity;
	TextView tv_header,tv_totalcashback;
	LinearLayout linearLayout_gathered_cash_main;
	TextView textView_no_cash;
	private Context context;
	private String TAG = this.getClass().getName();

	public GatheredCashScreen(Context context,String CustomerID) {
		
		super(context);
		this.context = context;
		inflate(context, R.layout.cash_back_screen, this);
		// This cast throws ClassCastException if the view is built with a context that is not an
		// Activity.
		activity = (Activity) context;
		
		tv_header = (TextView)findViewById(R.id.lbl_msg);
		tv_totalcashback = (TextView)findViewById(R.id.textView_cash_gathered);
		
		linearLayout_gathered_cash_main = (LinearLayout)findViewById(R.id.linearLayout_gathered_cash_main);
		textView_no_cash = (TextView)findViewById(R.id.textView_no_cash);
		tv_header.setTypeface(App.LightFont(MainActivity.getInstance()));
		tv_totalcashback.setTypeface(App.LightFont(MainActivity.getInstance()));
		fetchGatheredCash(CustomerID);

	}

	public void fetchGatheredCash(String CustomerID) {

		// The dialog opened here is closed only in the "GatheredCash" branches of OnResultReceived
		// and OnErrorReceived.
		MainActivity.getInstance().ProgressDialogShow();
		// For customer "42" this requests App.serviceUrl + "customers/42/totalcashback"; the id is
		// concatenated as is, and the "GatheredCash" tag routes the reply back to this screen.
		GatherWS.sendGETRequest(App.serviceUrl + "customers/"
				+ CustomerID + "/totalcashback","GatheredCash");

	}

	@Override
	public void OnResultReceived(JSONObject result, String tag) {

		switch (tag) {
		case "GatheredCash":
			// displayGatherCashBack catches its own parse errors, so the dismissal on the next
			// line still runs when the reply is malformed.
			displayGatherCashBack(result.toString());
			MainActivity.getInstance().ProgressDialogDismiss();
			break;

		default:
			break;
		}

	}
	/**
	 * Expects {"data":{"cashgathered":[{"merchantname":..,"cashback":..},..],"totalcashback":..}};
	 * rows are appended without clearing, so a second call adds a second set.
	 */
	public void displayGatherCashBack(String result){

		try {
			JSONObject myObj = new JSONObject(result.toString());
			JSONObject myJsonObj = myObj.getJSONObject("data");
			JSONArray cashJsonArray = myJsonObj.getJSONArray("cashgathered");
			// An empty array hides no rows and shows the "no cash" message instead.
			if(cashJsonArray.length() > 0){
				textView_no_cash.setVisibility(View.GONE);
				for (int i = 0; i < cashJsonArray.length(); i++) {

					JSONObject myJsonArrayObj = cashJsonArray.getJSONObject(i);
					RelativeLayout row = (RelativeLayout) LayoutInflater.from(
							MainActivity.getInstance()).inflate(R.layout.cash_back_row, null);
					TextView textView_item_merchant_name = (TextView) row
							.findViewById(R.id.textView_item_merchant_name);
					textView_item_merchant_name.setTypeface(App.LightFont(context));
					textView_item_merchant_name.setText(myJsonArrayObj.getString("merchantname"));
					TextView textView_cash_amount = (TextView) row
							.findViewById(R.id.textView_cash_amount);
					textView_cash_amount.setTypeface(App.LightFont(context));
					NumberFormat formatter = new DecimalFormat("0.00");
					// A cashback of "3.5" becomes "  $3.50"; a non-numeric value throws
					// NumberFormatException, caught below, leaving rows added so far and the total
					// unchanged.
					textView_cash_amount.setText("  $"+formatter.format(Double.valueOf(myJsonArrayObj.getString("cashback"))));
					linearLayout_gathered_cash_main.addView(row);
				}
			}else{
				textView_no_cash.setVisibility(View.VISIBLE);
			}

			// The total is read even when the list is empty, so a missing totalcashback key fails
			// after the rows are built.
			String totalcashback = myJsonObj.getString("totalcashback");
			NumberFormat formatter_total_cashback = new DecimalFormat("0.00");
			tv_totalcashback.setText("  $"+formatter_total_cashback.format(Double.valueOf(totalcashback)));

		} catch (Exception e) {
			// Any JSON or number error is only printed; the view keeps whatever was added before
			// the failure.
			e.printStackTrace();
		}

	}

	@Override
	public void OnErrorReceived(JSONObject result, int httpErrorCode,
			String tag) {
		// The total keeps its "$0.00" placeholder, so the server's message, if any, says why.
		if (tag.equals("GatheredCash")) {
			// optString yields an empty string when there is no "message" key, so then no alert is
			// shown.
			if (result.optString("message").length() > 0)
				Utils.showAlert(context, result.optString("message"));
			MainActivity.getInstance().ProgressDialogDismiss();
		}
	}

	/**
	 * Nothing to do on completion; the dialog is handled in the result and error callbacks.
	 */
	@Override
	public void OnGatherWSComplete(String tag) {

	}

}
