/*
 * Turns an Android Pay transaction response into a flat map of strings read from its data object.
 */
package com.prinovia.model;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Json_AndroidPayTransaction {

	HashMap<String, String> androidpay_transactions = new HashMap<String, String>();

	public void parseTransaction(JSONObject response) {
		try {
			// The map is cleared first, so each parse starts empty.
			if (!androidpay_transactions.equals(null)) {
				androidpay_transactions.clear();
			}
			// Keys are copied in this order, and a missing one throws a JSONException that is
			// caught below with no action, so the map keeps only the keys before it; for example,
			// with no tip the map holds confirmationmsg, merchantid and amount.
			JSONObject data_obj = response.getJSONObject("data");
			androidpay_transactions.put("confirmationmsg", data_obj.getString("confirmationmsg"));
            androidpay_transactions.put("merchantid", data_obj.getString("merchantid"));
            androidpay_transactions.put("amount", data_obj.getString("amount"));
            androidpay_transactions.put("tip", data_obj.getString("tip"));
            androidpay_transactions.put("cashbackearned", data_obj.getString("cashbackearned"));
            androidpay_transactions.put("txn_date", data_obj.getString("txn_date"));
			
		} catch (JSONException e) {

		}
	}

	/**
	 * Returns the live map, so a later parseTransaction call changes what callers hold.
	 */
	public HashMap<String, String> getandroidpay_transactions() {
		return androidpay_transactions;
	}
}
