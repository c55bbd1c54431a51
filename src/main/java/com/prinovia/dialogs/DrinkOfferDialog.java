/*
 * Shows a drink offer as a dimmed sheet at the bottom of the screen and sends the customer's
 * answer, accept or refuse, to the server. The constructor registers this instance as the GatherWS
 * listener and onDestroyView removes it, so replies for the two offer call tags reach
 * OnResultReceived or OnErrorReceived. One dialog holds three panels that take turns: the
 * proposal, a confirmation step and an accepted banner. The first OK only moves from proposal to
 * confirmation, either KO refuses, and the second OK accepts through answerDrinkOffer, which shows
 * the shared progress dialog and posts the request. The reply handlers hide the progress dialog
 * again, and an accepted offer shows the banner for three seconds before the dialog closes.
 */
package com.prinovia.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prinovia.classes.App;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.prinovia.merchant.billsplit.BillSplit;
import com.prinovia.model.TableBillDetail;
import com.prinovia.model.TableDrinkOffer;
import com.prinovia.utils.GatherWS;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DrinkOfferDialog extends DialogFragment implements GatherWS.GatherWSListener {


    Context context;
    Activity activity;
    private TableDrinkOffer drinkOffer;
    private TableBillDetail currentBill;
    private ImageView btnOK1;
    private ImageView btnKO1;
    private LinearLayout drinkPopup;
    private LinearLayout drinkConfirm;
    private ImageView bannerConfirm;
    private ImageView btnOK2;
    private ImageView btnKO2;
    private LinearLayout orderConfirm;
    private ImageView btnOK3;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Starts true so that a cancel with no answer given counts as a refusal. Each explicit answer
     * sets it false, and so does the first automatic refusal, so onCancel sends at most one
     * refusal and none after a button answer.
     */
    private boolean shouldAutomaticallyRefuseOffer = true;
    /**
     * When true, the dialog opens straight on the confirmation panel and the proposal panel is
     * never seen.
     */
    private boolean skipOfferProposal = false;
    Dialog dialog;



    /**
     * The context must be an Activity, because it is cast to one here; any other Context throws
     * ClassCastException. Registering with GatherWS here, paired with the removal in
     * onDestroyView, is what routes the offer replies to this instance.
     */
    public DrinkOfferDialog(Context context, TableDrinkOffer drinkOffer, TableBillDetail currentBill, boolean skipOfferProposal) {
        this.context = context;
        this.activity = (Activity) context;
        this.drinkOffer = drinkOffer;
        this.currentBill = currentBill;
        this.skipOfferProposal = skipOfferProposal;

        GatherWS.setOnGatherWSResponse(this);
    }

    // For the system, which re-creates a shown dialog; without the constructor's arguments it closes.
    public DrinkOfferDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created instance has no context or offer. setShowsDialog(false) keeps
        // DialogFragment from calling onCreateDialog, which would dereference those null fields.
        if (context == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The offer layout holds all three panels at once; later steps only change which of them
        // is visible.
        dialog = new CustomBottomDialog(R.layout.bill_drink_offer, ViewGroup.LayoutParams.WRAP_CONTENT);

        Window window = dialog.getWindow();
        // A transparent window background lets the panels' own colours show, and the area behind
        // the sheet is dimmed to 0.5.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);



        // Pins the window to the bottom edge with no vertical margin, at full width and with a
        // height that follows the content.
        WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
        WMLP.verticalMargin = 0.0f ;
        WMLP.gravity =  Gravity.BOTTOM;
        WMLP.dimAmount =  (float) 0.5;
        dialog.getWindow().setAttributes(WMLP);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setFormat(PixelFormat.TRANSPARENT);

        // A cancel that does reach onCancel, such as one from a touch outside the sheet, is
        // answered there as a refusal.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Swallow the back key so the offer cannot be dismissed with it
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        btnOK1 = (ImageView) dialog.findViewById(R.id.btnOK1);
        btnKO1 = (ImageView) dialog.findViewById(R.id.btnKO1);
        drinkPopup = (LinearLayout) dialog.findViewById(R.id.drinkPopup);

        drinkConfirm = (LinearLayout) dialog.findViewById(R.id.drinkConfirm);
        bannerConfirm = (ImageView) dialog.findViewById(R.id.imgConfirm);
        btnOK2 = (ImageView) dialog.findViewById(R.id.btnOK2);
        btnKO2 = (ImageView) dialog.findViewById(R.id.btnKO2);

        orderConfirm = (LinearLayout) dialog.findViewById(R.id.orderConfirm);
        btnOK3 = (ImageView) dialog.findViewById(R.id.btnOK3);

        // All three panels take the offer's background colour. Color.parseColor throws
        // IllegalArgumentException if the asset string is not a colour such as "#RRGGBB".
        drinkPopup.setBackgroundColor(Color.parseColor(drinkOffer.assets.getBgcolor()));
        drinkConfirm.setBackgroundColor(Color.parseColor(drinkOffer.assets.getBgcolor()));
        orderConfirm.setBackgroundColor(Color.parseColor(drinkOffer.assets.getBgcolor()));

        // Each image is loaded only when its URL is non-empty, so an empty asset keeps the image
        // set in the layout. The proposal banner is loaded into btnOK1, so tapping the banner is
        // the step into confirmation.
        if (drinkOffer.assets.banner_popup.length() > 0)
            imageLoader.displayImage(drinkOffer.assets.banner_popup, btnOK1);
        if (drinkOffer.assets.button_ko_popup.length() > 0)
            imageLoader.displayImage(drinkOffer.assets.button_ko_popup, btnKO1);
        if (drinkOffer.assets.banner_confirm.length() > 0)
            imageLoader.displayImage(drinkOffer.assets.banner_confirm, bannerConfirm);
        if (drinkOffer.assets.button_ok_confirm.length() > 0)
            imageLoader.displayImage(drinkOffer.assets.button_ok_confirm, btnOK2);
        if (drinkOffer.assets.button_ko_confirm.length() > 0)
            imageLoader.displayImage(drinkOffer.assets.button_ko_confirm, btnKO2);
        if (drinkOffer.assets.banner_accepted.length() > 0)
            imageLoader.displayImage(drinkOffer.assets.banner_accepted, btnOK3);

        // This OK sends nothing yet; it only swaps the proposal panel for the confirmation panel.
        btnOK1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drinkPopup.setVisibility(View.GONE);
                drinkConfirm.setVisibility(View.VISIBLE);
            }
        });

        // Both KO buttons refuse in the same way, whichever panel is showing.
        btnKO1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refuseOfferFromPopup();
            }
        });

        btnOK2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptOfferFromPopup();
            }
        });

        btnKO2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refuseOfferFromPopup();
            }
        });

        // performClick runs the listener set above directly, so the dialog is returned already on
        // the confirmation panel.
        if (skipOfferProposal) {
            btnOK1.performClick();
        }

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Assumes the top entry of activityList is a BillSplit; any other view type throws
        // ClassCastException. This runs on every dismissal while the fragment is added, so the
        // bill is refreshed and the progress dialog hidden whatever the outcome. A dialog closed
        // because its screen is re-created leaves the new screen alone.
        if (!isAdded()) return;
        LinearLayout currentView = MainActivity.getInstance().activityList.get(MainActivity.getInstance().activityList.size()-1);
        ((BillSplit) currentView).populateBillSplit(true);
        MainActivity.getInstance().ProgressDialogDismiss();

        super.onDismiss(dialog);
    }


    @Override
    public void onCancel(DialogInterface dialog) {

        // Runs only on a cancel, not on a plain dismiss. If no answer was given yet, the offer is
        // refused once.
        if (shouldAutomaticallyRefuseOffer) {
            answerDrinkOffer(false);
            shouldAutomaticallyRefuseOffer = false;
        }
    }

    @Override
    public void onDestroyView() {

        if (getDialog() != null && getRetainInstance()) {
        }
        // The reply handlers touch drinkConfirm and orderConfirm, so unregistering here keeps
        // replies away from a fragment whose views are gone.
        GatherWS.removeOnGatherWSResponse(this);

        super.onDestroyView();
    }

    @Override
    public void OnResultReceived(JSONObject Result, String CallTag) {

        // Only the two offer tags are handled, and replies for any other call are ignored. The
        // Result body is not read; the tag alone decides the outcome.
        if (CallTag.equals("OfferConfirmDrink")) {

            // On an accepted offer, the bill split view is refreshed at once and the accepted
            // banner replaces the confirmation panel.
            LinearLayout currentView = MainActivity.getInstance().activityList.get(MainActivity.getInstance().activityList.size()-1);
            ((BillSplit) currentView).populateBillSplit(true);

            drinkConfirm.setVisibility(View.GONE);
            orderConfirm.setVisibility(View.VISIBLE);

            MainActivity.getInstance().ProgressDialogDismiss();

            // The Handler uses the looper of the thread that delivers this callback. After 3000 ms
            // it dismisses the dialog, which runs onDismiss and refreshes the bill a second time.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 3000);


        } else if (CallTag.equals("OfferRefuseDrink")) {
            // A refusal closes the dialog at once; onDismiss then refreshes the bill and hides the
            // progress dialog.
            dismiss();
        }

    }

    @Override
    public void OnErrorReceived(JSONObject Result, int HttpErrorCode, String CallTag) {
        // If "message" is missing, the alert says that something went wrong, and the dialog still
        // closes.
        if (CallTag.equals("OfferConfirmDrink") || CallTag.equals("OfferRefuseDrink")) {
            MainActivity.getInstance().ProgressDialogDismiss();
            try {
                // The alert is built on the Activity passed to the constructor, so the dismissal
                // that follows leaves it showing. If a JSONException is thrown, neither the alert
                // nor the dismissal happens.
                String msg = Result.has("message") ? Result.getString("message") : context.getString(R.string.MSG_WENT_WRONG_H);
                AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.error))
                        .setMessage(msg).setNeutralButton("OK", null).create();
                alertDialog.show();
                dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void OnGatherWSComplete(String CallTag) {

    }

    /**
     * Both explicit answers clear the automatic-refusal flag before sending, so a later onCancel
     * adds no second answer.
     */
    private void acceptOfferFromPopup() {
        shouldAutomaticallyRefuseOffer = false;
        answerDrinkOffer(true);
    }

    private void refuseOfferFromPopup() {
        shouldAutomaticallyRefuseOffer = false;
        answerDrinkOffer(false);
    }

    /**
     * Posts the same body for either answer; only the endpoint and the call tag differ. For
     * example, accepted=true posts merchantid, menu_item_id, tableid and ticketid to serviceUrl +
     * "customers/" + customer id + "/addMerchantsItemForOrder" under the tag "OfferConfirmDrink",
     * which OnResultReceived matches.
     */
    public void answerDrinkOffer(boolean accepted) {
        MainActivity.getInstance().ProgressDialogShow();
        try {
            JSONStringer jsonStringer = new JSONStringer().object()
                    .key("merchantid").value(drinkOffer.merchantid)
                    .key("menu_item_id").value(drinkOffer.menu_item_id)
                    .key("tableid").value(currentBill.getTableid())
                    .key("ticketid").value(currentBill.getTicketid())
                    .endObject();

            String url = "";
            if (accepted) {
                url = App.serviceUrl + "customers/" + App.getCustomerId() + "/addMerchantsItemForOrder";
            } else {
                url = App.serviceUrl + "customers/" + App.getCustomerId() + "/cancelMerchantsItemForOrder";
            }
            GatherWS.sendPOSTRequest(url, jsonStringer, accepted ? "OfferConfirmDrink" : "OfferRefuseDrink");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
