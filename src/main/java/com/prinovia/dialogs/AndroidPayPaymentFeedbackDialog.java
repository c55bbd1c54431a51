/*
 * Shows a bottom dialog after a pay transaction with the amount paid, the cashback, and the
 * merchant's name and address, and collects a star rating, an optional comment and complaint tags.
 * The transaction result, the table details and the context come in through the constructor and
 * are read later by onCreateDialog and sendCustomerFeedBack. On submit, a JSON body is posted to
 * the customer's feedback endpoint. When that request completes, the progress indicator and the
 * dialog close, and onDismiss then navigates back and refreshes the main screen.
 */
package com.prinovia.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prinovia.classes.App;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.prinovia.model.AndroidPayTransactionResult;
import com.prinovia.model.TableBillDetail;
import com.prinovia.utils.GatherWS;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AndroidPayPaymentFeedbackDialog extends DialogFragment {

    private LinearLayout lnrPoorFeedback;
    private RatingBar ratingBar;
    private EditText txtComment;
    /**
     * Complaint tags. When submitted, each checked tag adds its "on" text to the comment, and a
     * rating above 2.5 unchecks them all.
     */
    private ToggleButton btnPoorService, btnLongWait, btnColdFood, btnDirty;
    /**
     * Last value reported by the rating bar. If the user never touches it, it stays 0, and
     * sendCustomerFeedBack sends that as 1.
     */
    private float rating = 0;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    Context context;
    AndroidPayTransactionResult androidPaytransactionResult;
    TableBillDetail tableDetails;

    /**
     * Keeps plain references that are saved neither in arguments nor in instance state. After the
     * dialog is re-created, all three fields are null.
     */
    @SuppressLint("ValidFragment")
    public AndroidPayPaymentFeedbackDialog(Context context, AndroidPayTransactionResult tranRes,
                                           TableBillDetail tableDetails) {
        this.context = context;
        this.androidPaytransactionResult = tranRes;
        this.tableDetails = tableDetails;
    }

    // For the system, which re-creates a shown dialog; without the constructor's arguments it closes.
    public AndroidPayPaymentFeedbackDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null context means the instance came from the no-arg constructor.
        // setShowsDialog(false) keeps the fragment from building its dialog, whose setup reads the
        // null transaction result.
        if (context == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The layout is handed to the dialog, so every view is looked up through the dialog
        // itself.
        final CustomBottomDialog dialog = new CustomBottomDialog(R.layout.payment_feedback_dialog, WindowManager.LayoutParams.WRAP_CONTENT);
        lnrPoorFeedback = (LinearLayout) dialog.findViewById(R.id.lnrPoorFeedback);
        txtComment = (EditText) dialog.findViewById(R.id.txtComment);
        Button btnLeaveComment = (Button) dialog.findViewById(R.id.btnLeaveComment);
        ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar);
        btnPoorService = (ToggleButton) dialog.findViewById(R.id.btnPoorService);
        btnLongWait = (ToggleButton) dialog.findViewById(R.id.btnLongWait);
        btnColdFood = (ToggleButton) dialog.findViewById(R.id.btnColdFood);
        btnDirty = (ToggleButton) dialog.findViewById(R.id.btnDirty);

        TextView txtPaid = (TextView) dialog.findViewById(R.id.txtYouPaid);
        TextView txtCashBack = (TextView) dialog.findViewById(R.id.txtGatheredCashback);
        TextView txtMerchantName = (TextView) dialog.findViewById(R.id.txtMerchantName);
        TextView txtMerchantAddress = (TextView) dialog.findViewById(R.id.txtMerchantAddress);
        Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);

        CircularImageView imgHeader = (CircularImageView) dialog.findViewById(R.id.imgHeaderIcon);
        // The header image loads only when customer details exist and the URL is non-empty;
        // otherwise the layout's own image stays.
        if (App.getCustomerDetails() != null) if (App.getCustomerDetails().getImageurl().length() > 0)
            imageLoader.displayImage(App.getCustomerDetails().getImageurl(), imgHeader);

        // The amounts arrive as strings and are parsed as floats, so "12.5" shows as "$12.50". A
        // non-numeric string throws NumberFormatException here.
        txtPaid.setText(String.format("$%.2f", Float.valueOf(androidPaytransactionResult.getAmount())));
        txtCashBack.setText(String.format("$%.2f", Float.valueOf(androidPaytransactionResult.getCashbackearned())));
        txtMerchantName.setText(androidPaytransactionResult.getMerchantname());
        txtMerchantAddress.setText(androidPaytransactionResult.getAddress());

        btnLeaveComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the visibility changes: text typed and then hidden is still sent, because
                // submit reads the field either way.
                txtComment.setVisibility(txtComment.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float curRating, boolean fromUser) {
                rating = curRating;
                // Complaint tags appear only at 2.5 stars or less, so 2.5 shows them and 3.0 hides
                // them. This runs for programmatic changes too, since fromUser is ignored. Hiding
                // the tags unchecks them, so only tags chosen with a low rating are sent.
                lnrPoorFeedback.setVisibility(rating <= 2.5 ? View.VISIBLE : View.GONE);
                if (rating > 2.5) for (ToggleButton tag : new ToggleButton[]{btnPoorService, btnLongWait, btnColdFood, btnDirty}) tag.setChecked(false);
                // When the tags are shown, focus goes to the rating bar rather than to the comment
                // field.
                if (lnrPoorFeedback.getVisibility() == View.VISIBLE) ratingBar.requestFocus();
            }
        });

        // One listener serves all four tags and uses the context field for colors: white text when
        // checked, dark gray when not.
        CompoundButton.OnCheckedChangeListener clickList = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.setTextColor(isChecked ? (context.getResources().getColor(R.color.white_color))
                        : (context.getResources().getColor(R.color.gray_dark)));
            }
        };

        btnPoorService.setOnCheckedChangeListener(clickList);
        btnLongWait.setOnCheckedChangeListener(clickList);
        btnColdFood.setOnCheckedChangeListener(clickList);
        btnDirty.setOnCheckedChangeListener(clickList);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCustomerFeedBack();
            }
        });

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This runs on every dismissal, including the one after submit. It navigates back and
        // refreshes the main screen before the fragment finishes dismissing, unless the dialog
        // closed because its screen is re-created.
        if (!isAdded()) return;
        MainActivity.getInstance().onBackPressed();
        MainActivity.getInstance().refreshViews();
        super.onDismiss(dialog);
    }

    //Send customer feedback
    private void sendCustomerFeedBack() {
        try {
            ((MainActivity) context).ProgressDialogShow();
            // Star rating doubled; a non-positive rating is sent as 1
            int scaledRating = rating * 2.0F <= 0.0F ? 1 : Math.round(rating * 2.0F);
            String comment = txtComment.getText().toString();
            // Checked tags are appended in a fixed order, each after a line separator. For
            // example, comment "slow" with Long Wait and Dirty checked becomes "slow", then Long
            // Wait's text, then Dirty's text, one per line. With an empty comment, the result
            // starts with a separator.
            if (btnPoorService.isChecked()) comment += System.getProperty("line.separator") + btnPoorService.getTextOn().toString();
            if (btnLongWait.isChecked()) comment += System.getProperty("line.separator") + btnLongWait.getTextOn().toString();
            if (btnColdFood.isChecked()) comment += System.getProperty("line.separator") + btnColdFood.getTextOn().toString();
            if (btnDirty.isChecked()) comment += System.getProperty("line.separator") + btnDirty.getTextOn().toString();

            // The merchant id comes from the transaction result, while the table and ticket ids
            // come from the table details, so both constructor arguments must be non-null here.
            JSONStringer body = new JSONStringer().object()
                    .key("accesstoken").value(getResources().getString(R.string.access_token))
                    .key("merchantid").value(androidPaytransactionResult.getMerchantid())
                    .key("tableid").value(tableDetails.getTableid())
                    .key("ticketid").value(tableDetails.getTicketid())
                    .key("rating").value(scaledRating)
                    .key("comment").value(comment)
                    .endObject();

            // The URL is the service base, then "customers/", the customer id and "/feedback". The
            // "Feedback" tag given here is what the completion callback checks.
            GatherWS.sendPOSTRequest(App.serviceUrl + "customers/" + App.getCustomerId() + "/feedback", body,
                    "Feedback", new GatherWS.GatherWSListener() {
                        // Nothing is done with a successful result; the dialog closes only from
                        // OnGatherWSComplete.
                        @Override
                        public void OnResultReceived(JSONObject result, String tag) {
                        }

                        // Errors are not reported to the user.
                        @Override
                        public void OnErrorReceived(JSONObject result, int httpErrorCode, String tag) {
                        }

                        @Override
                        public void OnGatherWSComplete(String tag) {
                            // Only the request tagged "Feedback" closes the progress indicator and
                            // the dialog.
                            if (tag.equals("Feedback")) {
                                MainActivity.getInstance().ProgressDialogDismiss();
                                // Dismissing runs onDismiss, which navigates back and refreshes
                                // the main screen.
                                AndroidPayPaymentFeedbackDialog.this.dismiss();
                            }
                        }
                    });
        } catch (JSONException e) {
            // The exception is only printed, and the dialog stays open.
            e.printStackTrace();
        }
    }
}
