/*
 * Asks the server to reset a password for an email address typed on this screen. Each edit
 * re-checks the address against EMAIL_REGEX, which sets the tick or cross icon and flag_email. The
 * activate button posts the access token and email to the reset endpoint only when a network is
 * available and flag_email is true. The activity registers with GatherWS in onCreate and
 * unregisters in onDestroy. The reply either opens a confirmation dialog or shows the server's
 * error message. The background is one of five drawables, picked at random.
 */
package com.prinovia.consumer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinovia.classes.App;
import com.prinovia.classes.Utils;
import com.prinovia.utils.GatherWS;
import com.prinovia.utils.NetworkUtil;
import com.prinovia.validation.Form;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ResetPasswordActivity extends baseActivity implements View.OnClickListener, DialogInterface.OnCancelListener,
        GatherWS.GatherWSListener {
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    private EditText txtEmail;
    private Button emailActivate;
    private Button cancel;

    SharedPreferences.Editor editor;
    Form form;
    boolean flag_email;

    private Pattern pattern,pattern_password;
    private Matcher matcher,matcher_password;

    ImageView imgview_email;
    String mEmail;

    LinearLayout layoutMain;

    TextView lblBack;
    final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    Drawable[] randomBackgroundDrawables;
    /**
     * Bound for nextInt and size of the array that setRandomDrawables fills at indexes 0–4; all
     * three must agree.
     */
    final int NO_OF_RANDOM_IMAGES = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        // Registered before any request so that replies reach this activity; onDestroy removes it
        // again.
        GatherWS.setOnGatherWSResponse(this);

        // This editor is used by the back link to store the "Already" flag in the "LoggedUser"
        // preferences.
        SharedPreferences prefs = getSharedPreferences("LoggedUser", MODE_PRIVATE);
        editor = prefs.edit();

        layoutMain = (LinearLayout) findViewById(R.id.layoutMain);

        emailActivate = (Button) findViewById(R.id.email_activate_btn);
        txtEmail = (EditText) findViewById(R.id.email_edit);
        lblBack = (TextView) findViewById(R.id.lblBack);
        lblBack.setOnClickListener(this);

        imgview_email = (ImageView) findViewById(R.id.imgview_email);

        randomBackgroundDrawables = new Drawable[NO_OF_RANDOM_IMAGES];
        setRandomDrawables();
        setRandomBackground();

        emailActivate.setTypeface(App.LightFont(this));
        txtEmail.setTypeface(App.LightFont(this));

        emailActivate.setOnClickListener(this);

        // Only afterTextChanged acts, so every edit, including clearing the field, re-runs the
        // validation.
        txtEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                is_Valid_Email(txtEmail);


            }
        });


    }

    @Override
    protected void onDestroy() {
        GatherWS.removeOnGatherWSResponse(this);
        super.onDestroy();
    }

    private void setRandomDrawables() {
        randomBackgroundDrawables[0] = getResources().getDrawable(R.drawable.rotatinglogin1);
        randomBackgroundDrawables[1] = getResources().getDrawable(R.drawable.rotatinglogin2);
        randomBackgroundDrawables[2] = getResources().getDrawable(R.drawable.rotatinglogin3);
        randomBackgroundDrawables[3] = getResources().getDrawable(R.drawable.rotatinglogin4);
        randomBackgroundDrawables[4] = getResources().getDrawable(R.drawable.rotatinglogin5);

    }

    private void setRandomBackground() {
        Random r = new Random();
        // nextInt(5) yields 0 to 4, each a filled slot of the array.
        layoutMain.setBackgroundDrawable(randomBackgroundDrawables[r.nextInt(NO_OF_RANDOM_IMAGES)]);
    }

    @Override
    public void onClick(View v) {
        String email;
        switch (v.getId()) {
            case R.id.email_activate_btn:
                email = txtEmail.getText().toString();
                // The request is sent when a network is available and the address is valid.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    Utils.showAlert(this, R.string.no_network);
                } else if (flag_email) {
                    doActivatePassword();

                }
                break;

            // Clears the field and commits the "Already" flag synchronously before LoginActivity
            // starts, with a slide-right animation.
            case R.id.lblBack:
                txtEmail.setText("");
                editor.putString("Already", "ALREADY");
                editor.commit();
                Intent login = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                startActivity(login);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                break;

        }
    }

    /**
     * Sends {"accesstoken", "email"} under the tag "PasswordReset". The progress dialog opened
     * here is closed by OnResultReceived or OnErrorReceived. If building the JSON throws, the
     * catch runs before ProgressDialogShow, so no dialog is opened.
     */
    private void doActivatePassword() {
        try {
            JSONStringer queryString = new JSONStringer().object()
                    .key("accesstoken").value(getResources().getString(R.string.access_token)).key("email")
                    .value(txtEmail.getText()).endObject();

            ProgressDialogShow();
            GatherWS.sendPOSTRequest(App.serviceUrl + "resetpassword", queryString,
                    "PasswordReset");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void OnGatherWSComplete(String tag) {
    }

    @Override
    public void OnResultReceived(JSONObject result, String tag) {
        switch (tag) {
            case "PasswordReset":
                // Dismissed before parsing, so the dialog closes even if confirmationmsg is
                // missing; in that case the exception is printed and no alert appears.
                ProgressDialogDismiss();
                String resMsg;
                try {
                    resMsg = result.getJSONObject("data").getString("confirmationmsg");
                    // Only cancelling the alert, by back or an outside tap, finishes the activity;
                    // the OK button's empty handler just closes the alert and leaves this screen
                    // open.
                    AlertDialog d = new AlertDialog.Builder(ResetPasswordActivity.this)
                            .setTitle(R.string.success)
                            .setMessage(resMsg)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    ResetPasswordActivity.this.finish();
                                }
                            }).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
                    d.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void OnErrorReceived(JSONObject jsonError, int httpErrorCode, String tag) {
        try {
            String msg = jsonError.getString("message");
            if (msg.length() > 0) {
                Utils.showAlert(this, msg);
            }
            // Reached only when "message" exists; without it the catch dismisses.
            this.ProgressDialogDismiss();
        } catch (JSONException e) {
            this.ProgressDialogDismiss();
            e.printStackTrace();
        }


    }

    /**
     * Invalid text shows the cross, clears mEmail and sets flag_email false, but leaves the button
     * enabled; onClick checks flag_email, so no request goes out. Valid text stores the trimmed
     * address, shows the tick and styles the button white.
     */
    public void is_Valid_Email(EditText edt) {
        if (edt.getText().toString() == null) {
            imgview_email.setVisibility(View.VISIBLE);
            imgview_email.setBackgroundResource(R.drawable.close);
            mEmail = null;
            flag_email = false;
        } else if (!isEmailValid(edt.getText().toString())) {
            imgview_email.setVisibility(View.VISIBLE);
            imgview_email.setBackgroundResource(R.drawable.close);
            mEmail = null;
            flag_email = false;
        } else {
            mEmail = edt.getText().toString().trim();
            imgview_email.setVisibility(View.VISIBLE);
            txtEmail.setError(null);
            emailActivate.setEnabled(true);
            emailActivate.setBackgroundResource(R.drawable.btn_white_border);
            emailActivate.setTextColor(Color.WHITE);

            imgview_email.setBackgroundResource(R.drawable.righttick);
            flag_email = true;
        }
    }

    /**
     * matches() needs the whole string to fit, so leading or trailing spaces fail. The pattern is
     * compiled anew on each call and kept in the pattern and matcher fields.
     */
    public boolean isEmailValid(String email) {
        pattern = Pattern
                .compile(EMAIL_REGEX);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }
}
