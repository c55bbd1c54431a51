/*
 * Shows the customer's favourite merchants as a list inside this layout and opens a merchant
 * profile when one is tapped. The constructor inflates the layout, logs analytics events, shows
 * the shared progress dialog and sends a GET tagged "MyPlaces" with the customer id and current
 * location. The reply arrives through the GatherWS listener callbacks: a success fills the places
 * array and binds it to the list, an error shows the no-places message, and both dismiss the
 * dialog. The click handler reads places by position and is attached only after that array is
 * filled.
 */
package com.prinovia.myplaces;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.prinovia.classes.App;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.prinovia.merchant.MerchantProfileScreenBillSplit;
import com.prinovia.utils.GatherWS;
import com.prinovia.utils.JSONTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlacesScreen extends LinearLayout implements
		AdapterView.OnItemClickListener, DialogInterface.OnCancelListener,
		GatherWS.GatherWSListener {

	ListView lv;
	MyPlaces[] places;
	private Context context;
	View v;
	LinearLayout main_layout;
	TextView emptyMsg;
	Activity activity;

	public MyPlacesScreen(Context con) {
		super(con);
		//Flurry Event
				FlurryAgent.logEvent("MyPlaces");
				this.context = con;
				this.v = inflate(context, R.layout.my_rewards, this);
				main_layout = (LinearLayout) findViewById(R.id.main_layout);
				emptyMsg = (TextView) v.findViewById(R.id.empty_msg);
				// The context must be an Activity; this cast sits outside the try, so any other
				// context throws ClassCastException from the constructor.
				this.activity = (Activity) con;

				try {
					
					//Facebook Event
					Bundle params = new Bundle();
					params.putString(
							context.getResources().getString(
									R.string.fb_event_customerid),
							App.getCustomerId());

					AppEventsLogger logger = AppEventsLogger.newLogger(
							MainActivity.getInstance(), MainActivity.getInstance()
									.getResources().getString(R.string.facebook_app_id));
					logger.logEvent(
							context.getResources().getString(
									R.string.fb_event_my_places), params);

					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put(
							context.getResources().getString(
									R.string.fb_event_customerid),
									App.getCustomerId());

					//Flurry Event
					FlurryAgent.logEvent(
							context.getResources().getString(
									R.string.fb_event_my_rewards),
							articleParams);

					MainActivity.getInstance().ProgressDialogShow();
					// The reply is matched by the "MyPlaces" tag in the callbacks below; any
					// exception while building or sending the request is only printed.
					GatherWS.sendGETRequest(
							App.serviceUrl + "customers/" + App.getCustomerId()
									+ "/favorites" + "?latitude="
									+ App.GatherLOC.getLatitude() + "&longitude="
									+ App.GatherLOC.getLongitude(), "MyPlaces");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RelativeLayout MainContent = (RelativeLayout) MainActivity.getInstance()
				.findViewById(R.id.main_content);
		// position indexes the same places array handed to the adapter, so the tapped row maps to
		// its merchant; the id is passed on as a string.
		MerchantProfileScreenBillSplit merchantProfile = new MerchantProfileScreenBillSplit(
				MainActivity.getInstance(), String.valueOf(places[position]
						.getMerchantid()), "");
		merchantProfile.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// The new screen is recorded in the activity's list before it replaces every view in the
		// main content area and the views are refreshed.
		MainActivity.getInstance().activityList.add(merchantProfile);
		MainContent.removeAllViews();
		MainContent.addView(merchantProfile);
		MainActivity.getInstance().refreshViews();
	}

	@Override
	public void OnErrorReceived(JSONObject result, int httpErrorCode,
			String apiTag) {
		// Errors for other tags are ignored; apiTag must not be null, or equals throws
		// NullPointerException.
		if (apiTag.equals("MyPlaces")) {
			MainActivity.getInstance().ProgressDialogDismiss();
			emptyMsg.setText(R.string.no_places);
			emptyMsg.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void OnGatherWSComplete(String apiTag) {

	}

	@Override
	public void OnResultReceived(JSONObject result, String apiTag) {
		switch(apiTag)
		{
			case "MyPlaces":
				Gson gson = new GsonBuilder()
					.registerTypeAdapter(Boolean.class, JSONTypeAdapter.booleanAsIntAdapter)
			    .registerTypeAdapter(boolean.class, JSONTypeAdapter.booleanAsIntAdapter)
			    .serializeNulls()
			    .create();
		
				try {
					
					// A missing data object or merchants array throws JSONException, leaving
					// places unchanged and the list unbound; a Gson parse error is not a
					// JSONException, so it propagates after the finally block has dismissed the
					// dialog.
					JSONObject data=result.getJSONObject("data");
					
					JSONArray jsonArr = data.getJSONArray("merchants");
					places = new MyPlaces[jsonArr.length()];
		
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jsob = jsonArr.getJSONObject(i);
						places[i]=gson.fromJson(jsob.toString(), MyPlaces.class);
					}
					
					// Hidden first, then shown again only for an empty array: with three merchants
					// places has length 3 and the message stays gone, with zero the message shows
					// above an empty list.
					emptyMsg.setVisibility(View.GONE);
					if (jsonArr.length() <= 0) {
						emptyMsg.setText(R.string.no_places);
						emptyMsg.setVisibility(View.VISIBLE);
					}
					
					lv = (ListView) findViewById(R.id.rewards_list);
					MyPlacesListAdapter mra = new MyPlacesListAdapter(context,places);
					lv.setAdapter(mra);
					lv.setOnItemClickListener(this);
		
				} catch (JSONException e) {
		
					e.printStackTrace();
				}finally {
					MainActivity.getInstance().ProgressDialogDismiss();
				}
			break;
		}

	}

}
