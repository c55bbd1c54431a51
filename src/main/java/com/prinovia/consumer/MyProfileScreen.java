/*
 * Shows the logged-in customer's profile: name, email, birthday, cash-back credit, photo, primary
 * payment method and purchase history, all read from App.getCustomerDetails(). The constructor
 * inflates the layout, logs a profile-view event to Flurry and the Facebook AppEventsLogger, fills
 * the fields and sends a GET for purchase history tagged "PurchaseHistory". A result under that
 * tag is parsed with Gson into Purchase[], stored back on the customer details, and
 * BindPaymentHistory then rebuilds the table. The terms link and the edit-profile link each
 * replace MainActivity's main content with a new screen and append that screen to MainActivity's
 * activityList.
 */
package com.prinovia.consumer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.prinovia.classes.App;
import com.prinovia.classes.Utils;
import com.prinovia.merchant.SocialWebViewScreen;
import com.prinovia.model.PaymentMethod;
import com.prinovia.model.Purchase;
import com.prinovia.utils.GatherWS;
import com.prinovia.utils.JSONTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileScreen extends LinearLayout implements GatherWS.GatherWSListener {

    Bitmap bmp = null;
    private String customerId;

    private ImageView imguser;

    private TextView txtUserName, txtUserLastName, lblAddress, lblEmail, lblBirthday,
            txtCashBack, lblEditProfile, primaryPm, tv_no_card_label;

    private LinearLayout LinearLayout_term_and_cond_privacy;

    private String TAG = getClass().getName();
    private ImageLoader imageLoader = ImageLoader.getInstance();

    Context context;
    String json;

    TableLayout paymentHistory, rewardHistory;
    TableLayout tableLayout_payment_header_label;
    TextView button_payment_history;
    LinearLayout linearLayout_payment_header_line;
    TextView txtNoPaymentHistory, txtNoRewardHistory;
    TextView textView_amount_label;

    Point point;

    /**
     * Two fixed decimals without grouping, so a credit of 5 is shown as "5.00" and 1234.5 as
     * "1234.50".
     */
    NumberFormat formatter;
    /**
     * Clears the main content before adding the terms web view, so only that screen is shown; it
     * fills its parent and is recorded in activityList before refreshViews runs.
     */
    View.OnClickListener privacyClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            RelativeLayout mainContent = MainActivity.getInstance().getMainContent();
            SocialWebViewScreen termsScreen = new SocialWebViewScreen(MainActivity.getInstance(), getResources().getString(R.string.terms_and_condition_url));
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            termsScreen.setLayoutParams(p);
            mainContent.removeAllViews();
            mainContent.addView(termsScreen);
            MainActivity.getInstance().activityList.add(termsScreen);
            MainActivity.getInstance().refreshViews();
        }
    };

    public MyProfileScreen(Context context) {
        super(context);
        this.context = context;
        loadPurchaseHistory();
        // Attaches the layout to this view; InitFields looks its views up with findViewById, so it
        // must run after this call.
        inflate(context, R.layout.activity_my_profile, this);

        // Display size in pixels, kept in point.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        point = new Point();
        display.getSize(point);

        customerId = App.getCustomerId();
        // The same customer-id key and event name go to both Flurry, as a Map, and Facebook, as a
        // Bundle.
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put(context.getResources().getString(R.string.fb_event_customerid), customerId);
        FlurryAgent.logEvent(context.getResources().getString(R.string.fb_event_user_profile), articleParams);
        Bundle parameters = new Bundle();
        parameters.putString(context.getResources().getString(R.string.fb_event_customerid), customerId);
        AppEventsLogger logger = AppEventsLogger.newLogger(MainActivity.getInstance(), MainActivity.getInstance().getResources().getString(R.string.facebook_app_id));
        logger.logEvent(context.getResources().getString(R.string.fb_event_user_profile), parameters);
        // Must exist before InitFields, which formats the cash-back value with it.
        formatter = new DecimalFormat("0.00");
        InitFields();
        loadPurchaseHistory();

        BindPaymentMethodList();
    }

    /**
     * Builds serviceUrl + "customers/{id}/purchasehistory"; the "PurchaseHistory" tag is what
     * OnResultReceived switches on to route the reply.
     */
    private void loadPurchaseHistory() {
        GatherWS.sendGETRequest(App.serviceUrl + "customers/" + App.getCustomerId() + "/purchasehistory", "PurchaseHistory");
    }


    /**
     * Value fields get the light font and labels the semi-bold one. The payment table starts
     * visible and the reward table hidden.
     */
    private void InitFields() {
        txtUserName = findViewById(R.id.txtUserName);
        txtUserLastName = findViewById(R.id.txtUserLastName);
        txtCashBack = findViewById(R.id.txtCashBack);
        lblAddress = findViewById(R.id.lblAddress);
        rewardHistory = findViewById(R.id.reward_history);
        paymentHistory = findViewById(R.id.payment_history);
        paymentHistory.setVisibility(View.VISIBLE);
        rewardHistory.setVisibility(View.GONE);
        primaryPm = findViewById(R.id.primary_pm);
        lblBirthday = findViewById(R.id.lblBirthday);
        lblEmail = findViewById(R.id.lblEmail);
        TextView lblCashBack = findViewById(R.id.lblCashBack);
        TextView view = findViewById(R.id.lblEditProfile);
        TextView lbl_address = findViewById(R.id.lbl_address);
        TextView lbl_birthday = findViewById(R.id.lbl_Birthday);
        TextView lbl_email = findViewById(R.id.lbl_email);
        TextView lbl_pm = findViewById(R.id.pm_lbl);
        tableLayout_payment_header_label = findViewById(R.id.tableLayout_payment_header_label);
        linearLayout_payment_header_line = findViewById(R.id.linearLayout_payment_header_line);
        txtNoRewardHistory = findViewById(R.id.no_reward_txt);
        txtNoPaymentHistory = findViewById(R.id.no_pmt_txt);

        txtNoRewardHistory.setTypeface(App.SemiBoldFont(context));
        txtNoPaymentHistory.setTypeface(App.SemiBoldFont(context));
        lbl_pm.setTypeface(App.SemiBoldFont(context));
        lblCashBack.setTypeface(App.LightFont(context));
        lbl_address.setTypeface(App.SemiBoldFont(context));
        lbl_birthday.setTypeface(App.SemiBoldFont(context));
        lbl_email.setTypeface(App.SemiBoldFont(context));
        txtCashBack.setTypeface(App.LightFont(context));
        lblAddress.setTypeface(App.LightFont(context));
        primaryPm.setTypeface(App.LightFont(context));
        lblBirthday.setTypeface(App.LightFont(context));
        lblEmail.setTypeface(App.LightFont(context));
        txtUserName.setTypeface(App.SemiBoldFont(context));
        txtUserLastName.setTypeface(App.SemiBoldFont(context));

        button_payment_history = findViewById(R.id.button_payment_history);


        textView_amount_label = findViewById(R.id.textView_amount_label);
        textView_amount_label.setText("Total");

        LinearLayout_term_and_cond_privacy = findViewById(R.id.LinearLayout_term_and_cond_privacy);
        LinearLayout_term_and_cond_privacy.setOnClickListener(privacyClickListener);

        tv_no_card_label = findViewById(R.id.tv_no_card_label);
        // findViewById returns null when the inflated layout has no view with this id, so the font
        // is set only if the view exists.
        if (tv_no_card_label != null) {
            tv_no_card_label.setTypeface(App.LightFont(context));
        }

        // A dob shorter than 10 characters is skipped and the birthday view keeps its layout text.
        if (App.getCustomerDetails().getDob() != null && App.getCustomerDetails().getDob().length() >= 10) {

            SimpleDateFormat dFormat =
                    new SimpleDateFormat("MM-dd-yyyy");

            // A stored dob such as "01/01/1961" has two slashes, giving three parts that are
            // rejoined as "01-01-1961" for the MM-dd-yyyy parser. Any other form is not parsed and
            // is shown as stored.
            String[] dSections = App.getCustomerDetails().getDob().split("/");

            // With fewer than three parts bDay stays "", which fails to parse; the catch leaves it
            // "", and the single token from the later split makes the raw dob the one shown.
            String bDay = dSections.length < 3 ? "" : dSections[0] + "-" + dSections[1] + "-" + dSections[2];

            try {
                bDay = dFormat.parse(bDay).toString();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A parsed Date's toString has six space-separated tokens. Any other string, such as
            // an unparsed one, has fewer, and the stored dob is shown instead.
            dSections = bDay.split(" ");

            Log.d(TAG, "Birth day" + bDay);
            // Sun Jan 01 00:00:00 PST 1961
            lblBirthday.setText(dSections.length < 6 ? App.getCustomerDetails().getDob() : dSections[1] + " " + dSections[2] + ", " + dSections[5]);

        }
        txtUserName.setText(App.getCustomerDetails().getFirstname());
        txtUserLastName.setText(App.getCustomerDetails().getLastname());
        lblEmail.setText(App.getCustomerDetails().getEmail());
        try {
            // A credit of 12.5 shows as "$12.50". If formatting throws NumberFormatException,
            // "$0.00" is shown instead.
            txtCashBack.setText("$" + formatter.format(App.getCustomerDetails().getAvailablecredits()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            txtCashBack.setText("$" + formatter.format(0.0));


        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imguser = findViewById(R.id.imguser);
                imageLoader.displayImage(App.getCustomerDetails().getImageurl(), imguser);

            }
        });
        TextView lblEditProfile = findViewById(R.id.lblEditProfile);
        lblEditProfile.setTypeface(App.SemiBoldFont(context));
        lblEditProfile.setOnClickListener(lblEditProfileClick);
    }

    /**
     * Rebuilds the table from scratch on each call; removeAllViews keeps repeated results from
     * stacking duplicate rows. A null or empty history hides the table and both header views and
     * shows the no-payment text.
     */
    private void BindPaymentHistory() {
        if (App.getCustomerDetails().getPurchasehistory() != null && App.getCustomerDetails().getPurchasehistory().length > 0) {

            paymentHistory.removeAllViews();
            paymentHistory.setVisibility(View.VISIBLE);
            txtNoPaymentHistory.setVisibility(View.GONE);
            tableLayout_payment_header_label.setVisibility(View.VISIBLE);
            linearLayout_payment_header_line.setVisibility(View.VISIBLE);

            System.out.println("PURCHASE HISTORY length : " + App.getCustomerDetails().getPurchasehistory().length);
            int rowCount = 0;

            // one table row per purchase
            for (Purchase purchase : App.getCustomerDetails().getPurchasehistory()) {
                rowCount++;
                // Inflated with no parent; addView then gives the row the table's default layout
                // parameters.
                TableRow row = (TableRow) LayoutInflater.from(MainActivity.getInstance()).inflate(R.layout.payment_history_row, null);

                TextView tv_merchant_name = (TextView) row.findViewById(R.id.textView_merchant_name);
                tv_merchant_name.setTypeface(App.LightFont(context));
                // Parsed as HTML, so entities in merchant names such as &amp; appear as plain
                // characters.
                tv_merchant_name.setText(Html.fromHtml(purchase.getMerchantname()));

                TextView tv_amount = (TextView) row.findViewById(R.id.textView_amount);
                tv_amount.setTypeface(App.LightFont(context));


                NumberFormat formatter = new DecimalFormat("0.00");


                // A value of 7.5 becomes "  $7.50"; the two leading spaces are part of the shown
                // text.
                tv_amount.setText("  $" + formatter.format(Double.valueOf(purchase.getPurchasevalue())));

                TextView tv_date = (TextView) row.findViewById(R.id.textView_date);
                tv_date.setTypeface(App.LightFont(context));
                // Shown exactly as the purchase date's toString returns it, with no date
                // formatting.
                String formatedDate = purchase.getPurchasedate().toString();
                tv_date.setText(formatedDate);

                paymentHistory.addView(row);
                System.out.println("PURCHASE HISTORY I: " + rowCount);
            }
        } else {
            paymentHistory.setVisibility(View.GONE);
            txtNoPaymentHistory.setVisibility(View.VISIBLE);
            tableLayout_payment_header_label.setVisibility(View.GONE);
            linearLayout_payment_header_line.setVisibility(View.GONE);
        }

    }

    /**
     * A primary method with supplier S and card number 1234 shows as "S xxx - 1234". If several
     * are primary the last one wins. If none is, the view keeps its layout text.
     */
    private void BindPaymentMethodList() {
        if (App.getCustomerDetails().getPaymentmethods() != null
                && App.getCustomerDetails().getPaymentmethods().length > 0) {
            for (PaymentMethod pm : App.getCustomerDetails().getPaymentmethods()) {

                if (pm.isprimary()) {
                    primaryPm.setText(pm.getCardnumber());
                    primaryPm.setText(pm.getSupplier() + " xxx - " + pm.getCardnumber());
                }
            }
        } else {
            // show no credit cards
            primaryPm.setText(R.string.no_credit_cards);
        }
    }

    /**
     * Hands the photo already shown to EditProfileScreen. If imguser is null or its drawable is
     * not a BitmapDrawable, for example before the image has loaded, the exception is swallowed
     * and null is passed.
     */
    OnClickListener lblEditProfileClick = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Bitmap bmp = null;
            try {
                bmp = ((BitmapDrawable) imguser.getDrawable()).getBitmap();
            }catch(Exception e){

            }
            RelativeLayout mainContent = MainActivity.getInstance().getMainContent();
            EditProfileScreen editProfileObj = new EditProfileScreen(MainActivity.getInstance(),bmp);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            editProfileObj.setLayoutParams(p);
            mainContent.removeAllViews();
            mainContent.addView(editProfileObj);
            MainActivity.getInstance().activityList.add(editProfileObj);
            MainActivity.getInstance().refreshViews();
        }
    };

    @Override
    public void OnGatherWSComplete(String tag) {

    }

    @Override
    public void OnResultReceived(JSONObject result, String tag) {
        switch (tag) {
            case "PurchaseHistory":
                // The adapter is registered for both Boolean and boolean so that every boolean
                // field in Purchase, boxed or primitive, is read through it.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Boolean.class, JSONTypeAdapter.booleanAsIntAdapter)
                        .registerTypeAdapter(boolean.class, JSONTypeAdapter.booleanAsIntAdapter)
                        .serializeNulls().create();
                try {

                    // Reads data.purchase as a JSON string and parses it as an array. Any failure,
                    // such as a missing key or bad JSON, is printed and the table is left
                    // unchanged.
                    App.getCustomerDetails().setPurchasehistory(
                            gson.fromJson(result.getJSONObject("data").getString("purchase"), Purchase[].class));
                    BindPaymentHistory();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void OnErrorReceived(JSONObject result, int httpErrorCode, String tag) {
        // An empty or missing message shows no alert; the progress dialog is dismissed either way.
        try {
            String msg = result.getString("message");
            if (msg.length() > 0) {
                Utils.showAlert(context, msg);
            }
            MainActivity.getInstance().ProgressDialogDismiss();
        } catch (JSONException e) {
            e.printStackTrace();
            MainActivity.getInstance().ProgressDialogDismiss();
        }

    }

}
