/*
 * Shows a bottom dialog that lists the host and guests of a bill-split table, lets the user remove
 * a guest after a confirmation, and sends an invitation link by SMS or email. onCreateDialog
 * builds the dialog with its content hidden, wires the buttons and starts PopulateInvitationList;
 * that request's result goes to populateTableJoiners, which fills the rows and only then reveals
 * the screen. Each guest row and its delete button carry the guest id as a tag, and the shared
 * delete listener passes it on through InitiateDeleteInvitee, the confirm dialog, a POST and
 * RemoveInviteeFromList. Network callbacks match on the request tag string and depend on the
 * dialog field set in onCreateDialog.
 */
package com.prinovia.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinovia.classes.App;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.prinovia.merchant.billsplit.BillSplit;
import com.prinovia.model.TableGuest;
import com.prinovia.model.TableInvitees;
import com.prinovia.utils.AsyncSetCircularImageTask;
import com.prinovia.utils.GatherWS;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pkmmte.view.CircularImageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Lint's fragment-constructor check is suppressed because the useful constructor takes arguments;
 * the no-argument one exists only so the system can re-create the fragment.
 */
@SuppressLint("ValidFragment")
public class BillSplitInvitationDialog extends DialogFragment {

    /**
     * Set in onCreateDialog and read by every later callback, including web-service results, so
     * those must not arrive before the dialog is built.
     */
    Dialog dialog;
    public final BillSplit billSplit;
    /**
     * Both are reset to empty strings each time the list is populated and are returned as-is by
     * the two private getters.
     */
    private String inviteeEmails, inviteePhones;
    /**
     * Resolved once in the constructor; the first fills the initials circle and the second is used
     * for its border and text.
     */
    private int noImageBackgroundColor;
    private int circularImageBorderColor;
    Context context;
    Activity activity;
    private ImageView imgSMS, imgEmail;
    /**
     * One listener shared by every guest's delete button; the guest id comes from the clicked
     * view's tag.
     */
    private View.OnClickListener onDeleteInvitee;

    /**
     * Overwritten on each delete click, then read again by the confirm callback and by the
     * response callback when the result arrives.
     */
    public String guestId;
    Button btnCancel;
    /**
     * Only set in onCreateDialog, so onDismiss uses a non-null value as a sign that the dialog was
     * built.
     */
    InputMethodManager imm;


    /**
     * The context is cast to Activity here, so passing any other Context fails with
     * ClassCastException.
     */
    public BillSplitInvitationDialog(Context context, BillSplit billSplit) {
        this.context = context;
        this.activity = (Activity) context;
        this.billSplit = billSplit;

        noImageBackgroundColor = context.getResources().getColor(R.color.white_color);
        circularImageBorderColor = context.getResources().getColor(R.color.app_coral_dark);

        onDeleteInvitee = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitiateDeleteInvitee(v);
            }
        };

    }

    // For the system, which re-creates a shown dialog; without the constructor's arguments it closes.
    public BillSplitInvitationDialog() {
        billSplit = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With showsDialog off the framework skips onCreateDialog, which would otherwise
        // dereference the null activity and billSplit.
        if (context == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    /**
     * Asks for confirmation, then removes the guest on the server and, on success, removes its row
     * and closes this dialog.
     */
    private void InitiateDeleteInvitee(View v) {
        guestId = v.getTag().toString();

        final CommonConfirmDialog commonConfirmDialog = new CommonConfirmDialog(context, context.getString(R.string.confirmation_remove_guest));
        commonConfirmDialog.setOnConfirmDialogResult(new CommonConfirmDialog.ConfirmDialogListener() {
            @Override
            public void OnCancel() {

            }

            @Override
            public void OnConfirm() {
                MainActivity.getInstance().ProgressDialogShow();
                try {
                    JSONStringer jsonObject;
                    String serviceUrl;
                    String webServiceName = "RemoveJoiner";

                    // Host ids are compared as strings; removing the table's host goes to the
                    // untag endpoint with the access token and ticket, anyone else to the
                    // table-remove endpoint of the current customer.
                    if (guestId.equals(App.getCurrentMerchant().getJoined_table().getHostid().toString())) {
                        jsonObject = new JSONStringer().object()
                                .key("accesstoken").value(getResources().getString(R.string.access_token))
                                .key("merchantid").value(App.getCurrentMerchant().getMerchantid())
                                .key("tableid").value(App.getCurrentMerchant().getJoined_table().getTableid())
                                .key("ticketid").value(App.getCurrentMerchant().getJoined_table().getTicketid())
                                .key("host_id").value(guestId)
                                .endObject();

                        serviceUrl = App.serviceUrl + "customers/" + guestId + "/untag";
                    } else {
                        jsonObject = new JSONStringer().object()
                                .key("tableid").value(App.getCurrentMerchant().getJoined_table().getTableid())
                                .key("guest_id").value(guestId)
                                .endObject();

                        serviceUrl = App.serviceUrl + "customers/" + App.getCustomerId() + "/merchants/" + App.getCurrentMerchant().getMerchantid() + "/tables/remove";
                    }
                    // Both branches send the same "RemoveJoiner" tag, so one result handler covers
                    // them.
                    GatherWS.sendPOSTRequest(serviceUrl, jsonObject, webServiceName, new GatherWS.GatherWSListener() {
                        @Override
                        public void OnResultReceived(JSONObject result, String tag) {
                            if (tag.equals("RemoveJoiner")) {
                                try {
                                    RemoveInviteeFromList(guestId);
                                    // After the row is removed the whole invitation dialog closes,
                                    // not just the confirmation.
                                    dialog.dismiss();
                                    MainActivity.getInstance().ProgressDialogDismiss();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void OnErrorReceived(JSONObject result, int httpErrorCode, String tag) {

                        }

                        @Override
                        public void OnGatherWSComplete(String tag) {
                            if (tag.equals("RemoveJoiner")) {
                                // The progress indicator is also dismissed here, after the result
                                // handler already dismissed it once.
                                MainActivity.getInstance().ProgressDialogDismiss();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The confirm dialog needs the Activity's fragment manager, which relies on the
        // constructor's cast.
        commonConfirmDialog.show(((Activity) context).getFragmentManager(), null);
    }


    /**
     * Matches rows by the guest id tag set in populateTableJoiners; a tag that matches no row
     * leaves the list unchanged.
     */
    public void RemoveInviteeFromList(String guestId) {
        LinearLayout lLayoutExistingInviteeList = (LinearLayout) dialog.findViewById(R.id.lLayoutExistingInviteeList);

        for (int i = 0; i < lLayoutExistingInviteeList.getChildCount(); i++) {
            View child = lLayoutExistingInviteeList.getChildAt(i);
            // The host row carries no tag
            if (child.getTag() != null && child.getTag().toString().equals(guestId)) {
                lLayoutExistingInviteeList.removeView(child);
            }
        }

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built from the invitation layout with a wrap-content height.
        dialog = new CustomBottomDialog(R.layout.billsplit_invitation_screen, WindowManager.LayoutParams.WRAP_CONTENT);

        // Hidden until populateTableJoiners has filled the list, so the user never sees a
        // half-built screen.
        dialog.findViewById(R.id.billSplitInvitationScreen).setVisibility(View.GONE);

        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        imgSMS = (ImageView) dialog.findViewById(R.id.imgSMS);
        imgSMS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The channel word becomes the suffix of the request tag; SendInvitation's result
                // handler reads it back to choose the channel.
                SendInvitation("sms");
            }
        });

        imgEmail = (ImageView) dialog.findViewById(R.id.imgEmail);
        imgEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SendInvitation("email");
            }
        });

        PopulateInvitationList();
        return dialog;
    }

    /**
     * Requests an invitation link for the current table and hands it to the SMS or email sender.
     * For "sms" the tag is "GetInvitationLink_sms", whose exact match selects SendSMSInvitation;
     * any other suffix goes to email.
     */
    private void SendInvitation(final String messageForm) {
        MainActivity.getInstance().ProgressDialogShow();
        try {
            final JSONStringer jsonObject = new JSONStringer().object()
                    .key("merchantid").value(App.getCurrentMerchant().getMerchantid())
                    .key("tableid").value(App.getCurrentMerchant().getJoined_table().getTableid())
                    .key("ticketid").value(App.getCurrentMerchant().getJoined_table().getTicketid())
                    .endObject();

            // The request body comes from App's current merchant, while the customer id in the URL
            // comes from billSplit.
            String serviceUrl = App.serviceUrl + "customers/" + billSplit.customerId + "/invites";

            GatherWS.sendPOSTRequest(serviceUrl, jsonObject, "GetInvitationLink_" + messageForm, new GatherWS.GatherWSListener() {
                @Override
                public void OnResultReceived(JSONObject result, String tag) {
                    if (tag.startsWith("GetInvitationLink_")) {
                        try {
                            // If the response lacks data or invite_url, the JSONException is
                            // printed and no message is composed.
                            final String invitationUrl = result.getJSONObject("data").getString("invite_url");

                            if (tag.equals("GetInvitationLink_sms")) {
                                SendSMSInvitation(invitationUrl);
                            } else {
                                SendEmailInvitation(invitationUrl);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void OnErrorReceived(JSONObject result, int httpErrorCode, String tag) {

                }

                @Override
                public void OnGatherWSComplete(String tag) {
                    if (tag.startsWith("GetInvitationLink_")) {
                        MainActivity.getInstance().ProgressDialogDismiss();
                    }
                }
            });
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    private String getInviteesEmails() {
        return inviteeEmails;
    }

    private String getInviteesPhones() {
        return inviteePhones;
    }

    /**
     * Both branches build the same text from billSplit's merchant name and table id.
     */
    private void SendSMSInvitation(String invitationUrl) {
        String smsText = String.format("Download PAY WITH GATHER @ %s and come join me at %s at table %s!", invitationUrl, billSplit.currentMerchant.getCompanyname(), billSplit.currentMerchant.getJoined_table().tableid);

        // From KitKat the text goes out as a plain ACTION_SEND aimed at the default SMS app; with
        // no default app the package is left unset and the system resolves any ACTION_SEND
        // handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(activity);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, smsText);

            if (defaultSmsPackageName != null) {
                sendIntent.setPackage(defaultSmsPackageName);
            }
            activity.startActivity(sendIntent);

        } else {
            // Before KitKat the SMS app is reached through the sms_body extra and the mms-sms MIME
            // type.
            Uri smsUri = Uri.parse("tel:");
            Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
            intent.putExtra("sms_body", smsText);
            intent.setType("vnd.android-dir/mms-sms");
            startActivity(intent);

        }
    }

    /**
     * The subject is fixed, and the HTML body is turned into styled text by Html.fromHtml so the
     * invitation link shows as a clickable anchor.
     */
    private void SendEmailInvitation(String invitationUrl) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/html");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Let's Gather");
        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format("<html><body><p>Download <a href='%s'>PAY WITH GATHER</a> and come join me at %s at table %s!</p></body></html>", invitationUrl, billSplit.currentMerchant.getCompanyname(), billSplit.currentMerchant.getJoined_table().tableid)));
        startActivity(sendIntent);
    }

    /**
     * Loads the table's host and guests for billSplit's ticket, table and host; the "data" object
     * of the response is parsed by Gson into TableInvitees and drawn by populateTableJoiners.
     */
    private void PopulateInvitationList() {
        MainActivity.getInstance().ProgressDialogShow();
        try {
            final JSONStringer jsonObject = new JSONStringer().object()
                    .key("ticketid").value(billSplit.ticketId)
                    .key("tableid").value(billSplit.tableId)
                    .key("hostid").value(billSplit.hostId)
                    .endObject();
            String serviceUrl = App.serviceUrl + "customers/" + billSplit.customerId + "/merchants/" + billSplit.merchantId + "/mytables";

            GatherWS.sendPOSTRequest(serviceUrl, jsonObject, "TableJoiners", new GatherWS.GatherWSListener() {
                @Override
                public void OnResultReceived(JSONObject result, String tag) {
                    if (tag.equals("TableJoiners")) {
                        final Gson gson = new GsonBuilder().serializeNulls().create();

                        try {
                            TableInvitees tableInvitees = gson.fromJson(result.getJSONObject("data").toString(), TableInvitees.class);
                            populateTableJoiners(tableInvitees);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void OnErrorReceived(JSONObject result, int httpErrorCode, String tag) {

                }

                @Override
                public void OnGatherWSComplete(String tag) {
                    if (tag.equals("TableJoiners")) {
                        MainActivity.getInstance().ProgressDialogDismiss();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a row's avatar slot with either an initials circle or an asynchronously loaded round
     * image, on a 40dp square with 10dp side padding.
     */
    private void SetCirularInitialOrImageView(String fullName, String imageUrl, View billSplitInvitationItemRow) {
        int itemGuestImagePadding = billSplit.dpToPx(10);
        int itemGuestWidthAndHeight = billSplit.dpToPx(40);

        TextView txtFullName = (TextView) billSplitInvitationItemRow.findViewById(R.id.txtFullName);
        LinearLayout llCircularImageOrText = (LinearLayout) billSplitInvitationItemRow.findViewById(R.id.llCircularImageOrText);
        llCircularImageOrText.removeAllViews();

        // The appended " . ." padding ensures at least two tokens. "Ana Lopez" gives tokens Ana,
        // Lopez and initials "AL"; "Ana" gives Ana, ".", "." and initials "A.".
        String[] nameSplit = (fullName + " . . ").split(" ");
        String initials = "";

        txtFullName.setText(fullName);
        // An empty image URL selects the initials circle; the host row always passes "" and so
        // always gets initials.
        if (imageUrl.length() == 0) {
            if (nameSplit.length > 0 && nameSplit[0].length() > 0) {
                initials += nameSplit[0].charAt(0);
            }
            if (nameSplit.length > 1 && nameSplit[1].length() > 0) {
                initials += nameSplit[1].charAt(0);
            }

            TextView textView = new TextView(context);
            textView.setPadding(itemGuestImagePadding, 0, itemGuestImagePadding, 0);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    itemGuestWidthAndHeight, itemGuestWidthAndHeight);
            textView.setLayoutParams(layoutParams);

            GradientDrawable gd = new GradientDrawable();
            // Half the side length rounds the square into a circle, e.g. 40dp gives a 20dp radius.
            gd.setCornerRadius(itemGuestWidthAndHeight / 2); // Here is the corner radius.
            gd.setColor(noImageBackgroundColor);
            gd.setStroke(1, circularImageBorderColor);

            textView.setGravity(Gravity.CENTER);

            textView.setText(initials.toUpperCase());
            textView.setTextColor(circularImageBorderColor);
            textView.setBackground(gd);
            llCircularImageOrText.addView(textView);
        } else {
            CircularImageView imageView = new CircularImageView(context);
            imageView.setPadding(itemGuestImagePadding, 0, itemGuestImagePadding, 0);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    itemGuestWidthAndHeight, itemGuestWidthAndHeight);
            imageView.setLayoutParams(layoutParams);
            // The view is added to the row now, and the task sets its image later.
            new AsyncSetCircularImageTask(imageUrl, imageView).execute();
            llCircularImageOrText.addView(imageView);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Setting the activity's soft input mode to always hidden keeps the keyboard from
        // reappearing once the dialog is gone.
        System.out.println("ondestroy imm = " + imm);
        if (imm != null) {
            activity.getWindow().
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Shows the message as centered 18sp black text with one OK button whose handler does nothing
     * beyond the default close.
     */
    public void showErrorDialog(String msg) {
        AlertDialog.Builder altDialog = new AlertDialog.Builder(context);

        TextView resultMessage = new TextView(context);
        resultMessage.setTextSize(18);
        resultMessage.setTextColor(Color.BLACK);
        resultMessage.setText(msg);
        resultMessage.setGravity(Gravity.CENTER);
        altDialog.setView(resultMessage);
        altDialog.setCancelable(true);
        altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        altDialog.show();
    }

    /**
     * Rebuilds the list from scratch. The first row is the host: it has no image and no tag and
     * its delete button is hidden, so RemoveInviteeFromList can never match it.
     */
    private void populateTableJoiners(TableInvitees tableInvitees) {
        LinearLayout lLayoutExistingInviteeList = (LinearLayout) dialog.findViewById(R.id.lLayoutExistingInviteeList);
        lLayoutExistingInviteeList.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View billSplitInvitationItemRow = inflater.inflate(R.layout.billsplit_invitation_item, null);
        SetCirularInitialOrImageView(tableInvitees.getHostname(), "", billSplitInvitationItemRow);
        lLayoutExistingInviteeList.addView(billSplitInvitationItemRow);
        billSplitInvitationItemRow.findViewById(R.id.btnDeleteInvitee).setVisibility(View.GONE);

        inviteePhones = "";
        inviteeEmails = "";
        // Each guest row is tagged with its guest id so RemoveInviteeFromList can find it later.
        for (TableGuest guest : tableInvitees.getGuests()) {
            billSplitInvitationItemRow = inflater.inflate(R.layout.billsplit_invitation_item, null);

            billSplitInvitationItemRow.setTag(guest.getGuest_id());

            String fullName = guest.getGuest_name();
            String imageUrl = guest.getGuest_imageurl();
            SetCirularInitialOrImageView(fullName, imageUrl, billSplitInvitationItemRow);

            // The current customer's own row gets no delete listener, while every other guest's
            // button is tagged and shares onDeleteInvitee.
            if (!billSplit.customerId.equals(guest.getGuest_id())) {
                ImageView btnDeleteInvitee = (ImageView) billSplitInvitationItemRow.findViewById(R.id.btnDeleteInvitee);
                btnDeleteInvitee.setTag(guest.getGuest_id());
                btnDeleteInvitee.setOnClickListener(onDeleteInvitee);
            }

            lLayoutExistingInviteeList.addView(billSplitInvitationItemRow);
        }

        // Content is revealed only after all rows exist; the header reads e.g. "TABLE 12" for
        // table id 12.
        dialog.findViewById(R.id.billSplitInvitationScreen).setVisibility(View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.txtTableNumber)).setText("TABLE " + billSplit.tableId);
    }
}
