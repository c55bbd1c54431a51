/*
 * Shows a receipt after a payment, with the amount charged, the cashback, the merchant name and
 * address, and the customer's picture. It collects a star rating, an optional comment and
 * poor-service tags, and posts them as feedback. The rating listener stores the rating and shows
 * or hides the tag panel, and each tag changes its text colour when checked. Submit shows
 * MainActivity's progress dialog, builds the JSON body and posts it. On completion the progress
 * dialog is hidden and this dialog is dismissed, and onDismiss then navigates back in MainActivity
 * and refreshes it.
 */
package com.prinovia.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prinovia.classes.App;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.prinovia.model.TableBillDetail;
import com.prinovia.model.TransactionResult;
import com.prinovia.utils.GatherWS;
import com.prinovia.utils.GatherWS.GatherWSListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

@SuppressLint("ValidFragment")
public class PaymentFeedbackDialog extends DialogFragment{
	private LinearLayout lnrPoorFeedback;
	private EditText txtComment;
	private RatingBar ratingBar;
	/**
	 * Stays 0 until the user moves the rating bar, and is always the bar's latest value.
	 */
	private float rating = 0;
	private ToggleButton btnPoorService;
	private ToggleButton btnLongWait;
	private ToggleButton btnColdFood;
	private ToggleButton btnDirty;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	Context context;
	TransactionResult transactionResult;
	TableBillDetail tableDetails;
	@SuppressLint("ValidFragment")
	public PaymentFeedbackDialog(Context context,TransactionResult tranRes,TableBillDetail tableDetails ) {
		
		this.context = context;
		this.transactionResult = tranRes;
		this.tableDetails = tableDetails;
	}

	// For the system, which re-creates a shown dialog; without the constructor's arguments it closes.
	public PaymentFeedbackDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null context means the system built this instance with the no-argument constructor;
		// setShowsDialog(false) keeps onCreateDialog from running without a transaction.
		if (context == null) {
			setShowsDialog(false);
			dismiss();
		}
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog = new CustomBottomDialog(R.layout.payment_feedback_dialog, WindowManager.LayoutParams.WRAP_CONTENT);
		
		lnrPoorFeedback = (LinearLayout)dialog.findViewById(R.id.lnrPoorFeedback);
		txtComment = (EditText)dialog.findViewById(R.id.txtComment);
		Button btnLeaveComment = (Button)dialog.findViewById(R.id.btnLeaveComment);
		
		ratingBar = (RatingBar)dialog.findViewById(R.id.ratingBar);
		
		btnPoorService = (ToggleButton)dialog.findViewById(R.id.btnPoorService);
		btnLongWait = (ToggleButton)dialog.findViewById(R.id.btnLongWait);
		btnColdFood = (ToggleButton)dialog.findViewById(R.id.btnColdFood);
		btnDirty = (ToggleButton)dialog.findViewById(R.id.btnDirty);
		
		TextView txtPaid = (TextView)dialog.findViewById(R.id.txtYouPaid);
		TextView txtCashBack = (TextView)dialog.findViewById(R.id.txtGatheredCashback);
		TextView txtMerchantName = (TextView)dialog.findViewById(R.id.txtMerchantName);
		TextView txtMerchantAddress = (TextView)dialog.findViewById(R.id.txtMerchantAddress);
		Button btnSubmit = (Button)dialog.findViewById(R.id.btnSubmit);
		CircularImageView imgHeader = (CircularImageView)dialog.findViewById(R.id.imgHeaderIcon);
		// The header image loads only when customer details exist and hold a non-empty image URL.
		if(App.getCustomerDetails() != null && App.getCustomerDetails().getImageurl().length() > 0){
			imageLoader.displayImage(App.getCustomerDetails().getImageurl(), imgHeader);
		}
		// Amounts are shown with two decimals, for example 12.5 gives "$12.50".
		txtPaid.setText(String.format("$%.2f", transactionResult.getCreditcardcharge()));
		txtCashBack.setText(String.format("$%.2f", transactionResult.getCashback()));
		
		txtMerchantName.setText(transactionResult.getMerchantname());
		txtMerchantAddress.setText(transactionResult.getAddress());
		
		btnLeaveComment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap shows or hides the comment field.
				txtComment.setVisibility((txtComment.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
			}
		});
		
		ratingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float curRating, boolean fromUser) {
				rating = curRating;
				
				// Ratings of 2.5 or below reveal the poor-service toggles. Hiding the panel again
				// unchecks them, so sendCustomerFeedBack sends only toggles chosen with a low
				// rating.
				lnrPoorFeedback.setVisibility((rating <=2.5) ? View.VISIBLE : View.GONE);
				if(rating > 2.5){
					for(ToggleButton tag : new ToggleButton[]{btnPoorService, btnLongWait, btnColdFood, btnDirty}) tag.setChecked(false);
				}
				
				// Focus is moved to the rating bar whenever the panel is visible.
				if(lnrPoorFeedback.getVisibility() == View.VISIBLE){
					ratingBar.requestFocus();
				}
			}
		});
		
		OnCheckedChangeListener clickList  = new ToggleButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked tags get white text and unchecked tags get dark gray text.
				buttonView.setTextColor(isChecked ? context.getResources().getColor(R.color.white_color) : context.getResources().getColor(R.color.gray_dark));
			}
		};
		
		btnPoorService.setOnCheckedChangeListener(clickList);
		btnLongWait.setOnCheckedChangeListener(clickList);
		btnColdFood.setOnCheckedChangeListener(clickList);
		btnDirty.setOnCheckedChangeListener(clickList);
		
		btnSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				sendCustomerFeedBack();
				
			}
		});
		return dialog;
	}
	
	/**
	 * Every dismissal, including the one after a submit, navigates back and refreshes MainActivity
	 * before the fragment's own dismiss handling, unless the dialog closed because its screen is
	 * re-created.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (!isAdded()) return;

		MainActivity.getInstance().onBackPressed();
		MainActivity.getInstance().refreshViews();
		super.onDismiss(dialog);
	}
	
	private void sendCustomerFeedBack()
	{
		try {
			((MainActivity)context).ProgressDialogShow();
			// The star rating is doubled onto a ten-point scale and rounded, with a floor of 1.
			// For example, 3.5 gives 7, 2.25 gives 4.5 and rounds to 5, and 0 gives 1.
			int feedbackRating = (rating*2 <= 0) ? 1 : Math.round(rating*2);
			// The remarks start with the typed comment, and each checked tag adds a line separator
			// and its "on" text. With no comment and only the long-wait tag checked, the remarks
			// are a line break followed by that tag's label.
			String fdRemarks = txtComment.getText().toString();
			
			if(btnPoorService.isChecked()){
				fdRemarks+= System.getProperty("line.separator") + btnPoorService.getTextOn().toString();
			}
			if(btnLongWait.isChecked()){
				fdRemarks+= System.getProperty("line.separator") +btnLongWait.getTextOn().toString();
			}
			if(btnColdFood.isChecked()){
				fdRemarks+= System.getProperty("line.separator") +btnColdFood.getTextOn().toString();
			}
			if(btnDirty.isChecked()){
				fdRemarks+= System.getProperty("line.separator") +btnDirty.getTextOn().toString();
			}
			
			JSONStringer body =null;
			
			// The ticket and table come from tableDetails, and the merchant comes from the
			// transaction result.
			body = new JSONStringer().object().key("accesstoken").value(getResources().getString(R.string.access_token))
								.key("merchantid").value(transactionResult.getMerchantid())
								.key("tableid").value(tableDetails.getTableid())
								.key("ticketid").value(tableDetails.getTicketid())
								.key("rating").value(feedbackRating)
								.key("comment").value(fdRemarks).endObject();
			// The tag "Feedback" identifies this request in the callbacks; the result and error
			// callbacks do nothing here.
			GatherWS.sendPOSTRequest(App.serviceUrl + "customers/" + App.getCustomerId() + "/feedback", body, "Feedback", new GatherWSListener() {
				
				@Override
				public void OnResultReceived(JSONObject result, String tag) {
					
				}
				
				@Override
				public void OnGatherWSComplete(String tag) {
					// Completion alone hides the progress dialog and closes this dialog, which
					// triggers the navigation in onDismiss.
					if(tag.equals("Feedback")){
						MainActivity.getInstance().ProgressDialogDismiss();
						dismiss();
					}
				}

				@Override
				public void OnErrorReceived(JSONObject result, int httpErrorCode, String tag) {
					
				}

			});
		} 
		catch (JSONException e) {
			// Only errors from building the JSON body are caught here, and they are printed.
			e.printStackTrace();
		}
	}
}
