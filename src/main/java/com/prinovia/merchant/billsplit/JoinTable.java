/*
 * Lists the tables at the current merchant that the customer can join to split a bill, as an
 * inflatable view. The constructor inflates the layout, fills the merchant header and sends a GET
 * for the table list under the tag TableList. When OnResultReceived gets that tag, it parses the
 * data into rows and closes the progress dialog; OnErrorReceived closes it and shows the server
 * message. Each row's Join button carries its table record and opens a CreditCardSelectionDialog
 * seeded with that table's ids.
 */
package com.prinovia.merchant.billsplit;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinovia.classes.App;
import com.prinovia.classes.Merchant;
import com.prinovia.classes.Utils;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.prinovia.model.BillSplitJoinTable;
import com.prinovia.model.BillSplitJoinTableTables;
import com.prinovia.utils.GatherWS;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinTable extends LinearLayout implements GatherWS.GatherWSListener {
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private final Context activity;
	private Merchant currentMerchant;
	private LinearLayout joinTableListData;

	public JoinTable(Context activity, Merchant currentMerchant) 
	{
		super(activity);
		
		this.activity = activity;
		// A null merchant falls back to App's current merchant, and the header and the merchant id
		// for the card dialog then use it.
		this.currentMerchant = currentMerchant == null ? App.getCurrentMerchant() : currentMerchant;
		
		inflate(activity, R.layout.join_table, this);
		
		joinTableListData = (LinearLayout)findViewById(R.id.joinTableListData);

		// The request goes out before the header is filled; the rows appear only when the
		// TableList response arrives.
		listTablesToJoin();
		
		ImageView imageView = (ImageView) findViewById(R.id.imgMerchant);
		imageLoader.displayImage(this.currentMerchant.getImage(), imageView);
	
		TextView txtMerchantName = (TextView) findViewById(R.id.txtMerchantName);
		txtMerchantName.setText(this.currentMerchant.getCompanyname().toUpperCase());
		txtMerchantName.setTypeface(App.menschRegularFont(activity));	
	}

	private void listTablesToJoin()
	{
		MainActivity.getInstance().ProgressDialogShow();
		// The URL uses App's current merchant id rather than the currentMerchant field.
		GatherWS.sendGETRequest(App.serviceUrl  + "customers/" + App.getCustomerId() + "/merchants/" + App.getCurrentMerchant().getMerchantid() + "/tables", "TableList");
	}
	
	private void bindJsonTableList(String response)
	{

		try {
			// Only JSONException is caught around this block.
			JSONObject obj = new JSONObject(response.toString());
			JSONObject myJsonObj = null;
			// A missing data key is swallowed here and leaves myJsonObj null.
			try {
				myJsonObj = obj.getJSONObject("data");
			} catch (Exception e) {
			}
			
			Gson gson = new GsonBuilder().serializeNulls().create();
			// Gson fills BillSplitJoinTable and its tables array from the data object.
			BillSplitJoinTable billSplitJoinTable = gson.fromJson(myJsonObj.toString(), BillSplitJoinTable.class);
			BillSplitJoinTableTables[] billSplitJoinTableTables = billSplitJoinTable.getTables();
			
			// One row is added per table, in response order; an empty array leaves the list empty.
			for (int i = 0; i < billSplitJoinTableTables.length; i++) 
			{
				BillSplitJoinTableTables tableItem = billSplitJoinTableTables[i];
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View joinTableRow = inflater.inflate(R.layout.join_table_item, null);
				TextView txtTableNumber = (TextView) joinTableRow.findViewById(R.id.txtTableNumber);
				TextView txtName = (TextView) joinTableRow.findViewById(R.id.txtName);
				txtTableNumber.setTypeface(App.BoldFont(activity));
				txtName.setTypeface(App.SemiBoldFont(activity));
				// Example: table id "12" shows as "Table 12".
				txtTableNumber.setText("Table " + String.valueOf(tableItem.getTableid()));
				txtName.setText(tableItem.getCustomername());
				Button btnJoin = (Button) joinTableRow.findViewById(R.id.btnJoin);
				// The row's table record rides on the button tag, so the click handler knows which
				// table was picked.
				btnJoin.setTag(tableItem);
				btnJoin.setTypeface(App.menschRegularFont(activity));
				btnJoin.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						InitialCCSelectionDialog(v);
					}
				});
				joinTableListData.addView(joinTableRow);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
	}
	
	private void InitialCCSelectionDialog(View v)
	{
		BillSplitJoinTableTables tableItem = (BillSplitJoinTableTables) v.getTag();
		String customerId = App.getCustomerId();
		String tableid = tableItem.getTableid();
		String ticketId = tableItem.getTicketid();
		String hostId = tableItem.getHost_id();
		String merchantId = String.valueOf(currentMerchant.getMerchantid());
		
		CreditCardSelectionDialog creditCardSelectionDialog = new CreditCardSelectionDialog();
		App.isFromViewMyBill = false;
		
		// merchantId is passed as the merchant's id in string form; activity must be an Activity,
		// as both the cast below and the dialog need.
		creditCardSelectionDialog.initParmas(activity, hostId, ticketId, merchantId, tableid, customerId, currentMerchant);
		
		// The dialog is shown with a null fragment tag, so it cannot be looked up by tag later.
		creditCardSelectionDialog.show(((Activity)activity).getFragmentManager(), null);
	}

	@Override
	public void OnResultReceived(JSONObject result, String tag) 
	{
		switch (tag)
		{
		// Rows are bound before the progress dialog is dismissed; other tags fall to the default
		// and do nothing.
		case "TableList":
			bindJsonTableList(result.toString());
			MainActivity.getInstance().ProgressDialogDismiss();
			break;

		default:
		}
	}

	@Override
	public void OnErrorReceived(JSONObject result, int httpErrorCode, String tag) {
		// A failed table list closes the progress dialog and shows why.
		if (tag.equals("TableList")) {
			MainActivity.getInstance().ProgressDialogDismiss();
			Utils.showAlert(activity, result.optString("message"));
		}
	}

	@Override
	public void OnGatherWSComplete(String parentTag) 
	{
		
	}
}
