/*
 * Collects a new consumer's sign-up details on a form whose rows appear one after another as each
 * earlier field passes its check, then posts them as JSON to the service. Text watchers call the
 * is_Valid_* methods, which set tick or cross icons, use one-shot flag_* fields so each slide
 * animation runs only on the first success, and make the next row visible. Submitting runs
 * ValidateForm, which copies field text into the public string fields; an unconfirmed email is
 * first checked with the "VerifyEmailForConsumer" request, and a confirmed one goes to
 * signUpUserWithData. When card fields are filled, a client token is fetched, Braintree tokenizes
 * the card, and its nonce callback re-enters signUpUserWithData to post the sign-up. Facebook
 * login takes a second path: a Graph profile request, a social-login post, then the form is
 * prefilled; every server reply returns through OnResultReceived or OnErrorReceived, keyed by the
 * tag string passed to GatherWS.sendPOSTRequest.
 */
package com.prinovia.consumer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.flurry.android.FlurryAgent;
import com.prinovia.classes.App;
import com.prinovia.classes.Utils;
import com.prinovia.utils.CommonUtils;
import com.prinovia.utils.FourDigitCardFormatWatcher;
import com.prinovia.utils.GatherWS;
import com.prinovia.validation.EditTextField;
import com.prinovia.validation.Form;
import com.prinovia.validation.IsEmail;
import com.prinovia.validation.IsPassword;
import com.prinovia.validation.NotEmpty;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Acts as its own listener for Braintree nonce and error callbacks and for GatherWS replies, so
 * those callbacks read and write this activity's fields directly.
 */
public class SignUpNewActivity extends baseActivity implements BraintreeErrorListener,
        PaymentMethodNonceCreatedListener, GatherWS.GatherWSListener
{
    /**
     * Log tag; the runtime class name, which is the subclass name if this activity is ever
     * extended.
     */
    private String TAG = getClass().getName();

    private LinearLayout layoutMain;
    RelativeLayout layout_email,layout_password,layout_mobilenumber,layout_birthday,layout_expireson,layout_securitycode;
    LinearLayout layout_card;
    ImageView imgview_sname,imgview_semail,imgview_sbirthday,imgview_spasswordvisible,imgview_smobilenumber,imgview_scard,imgview_sexpireson,imgview_ssecuritycode;
    View view_semail,view_spassword,view_sbirthday,view_smobilenumber,view_sexpireson,view_ssecuritycode;
    Button btnSubmit;
    Button btn_addpayment;
    TextView lblBacklogin;
    TextView txt_login;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    public ArrayList<RelativeLayout> signupScreensList;

    String mName;
    String mBirthday;
    String mMobilenumber;
    /**
     * Holds the trimmed address after is_Valid_Email accepts it, and null after it rejects one.
     */
    String mEmail;
    String mPassword;

    private EditText txtName;
    private EditText txtEmail;
    private EditText txtPassword;
    private EditText txtMobileNumber;
    private TextView txtBirthday;
    private EditText txtCardNumber;
    private EditText txtExpiryDate;
    private EditText txtCvv;

    /**
     * Expiry-date watcher, created in initListeners and attached to txtExpiryDate there.
     */
    ExpirationDateCreditCardFormatWatcher expW;
    private DatePickerDialog dpdBirthday;
    /**
     * Set true when the birthday dialog is shown and false when either of its buttons is pressed.
     */
    private boolean dpdBirthdayOn;
    private int yearBirthday;
    private int monthBirthday;
    private int dayBirthday;
    private DatePickerDialog.OnDateSetListener dateSetListenerBirthday;

    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    private Pattern pattern;

    private Pattern pattern_password;

    private Matcher matcher;
    private Matcher matcher_password;

    /**
     * Request code checked in onActivityResult for a result carrying social sign-up extras.
     */
    public static final int SIGNUP_USER = 2;
    /**
     * Request code for the card.io scan started in onScanPress and handled in onActivityResult.
     */
    public static final int MY_SCAN_REQUEST_CODE = 100;
    /**
     * Request code for the camera permission request made in isCameraEnabled.
     */
    public static final int PERMISSIONS_REQUEST_CAMERA = 202;
    private static SignUpNewActivity instance = null;

    /**
     * These strings are overwritten from the form by ValidateForm and are what the sign-up, card
     * tokenization and result intent use, not the live field text.
     */
    public String email = "";
    public String password = "";
    public String mobileNumber = "";
    public String firstName = "";
    public String lastName = "";
    public String dateOfBirthday = "";
    public String imageUrl = "";
    public String cardnumber = "";
    public String cvv = "";
    public String expirydate = "";
    public String zipCode = "";

    /**
     * Each flag becomes true the first time its field passes validation and never goes back to
     * false here, so the slide-in animation of the next row plays only once.
     */
    boolean flag_name = false;
    boolean flag_email = false;
    boolean flag_password = false;
    boolean flag_birthday = false;
    boolean flag_mobilenumber = false;
    /**
     * Toggle for the add-payment button: true means the card panel is hidden and the next tap
     * opens it; is_Valid_MobileNo sets it true once the phone number is complete.
     */
    boolean flag_addpayment = false;
    boolean flag_Expireson = false;
    boolean flag_creditcard = false;
    boolean flag_securitycode = false;

    LoginButton btnFacebookLogin;
    private CallbackManager callbackManager;
    private String customerId;

    /**
     * Created once a client token arrives; tokenizing through it ends in
     * onPaymentMethodNonceCreated or onError.
     */
    public BraintreeFragment mBraintree;

    public static final int CLIENT_TOKEN_REQUEST_CODE = 501;
    /**
     * Set by ValidateForm when card number, CVV and expiry are all non-empty; decides whether
     * signUpUserWithData needs a nonce first.
     */
    private boolean signupwithcreditcard;

    /**
     * Braintree nonce for the entered card; cleared by each ValidateForm call and filled by
     * onPaymentMethodNonceCreated.
     */
    public PaymentMethodNonce paymentmethodnonce;

    /**
     * True when a non-empty "email" extra arrived, or after a successful social login reply; it
     * hides the password field and drops the password check.
     */
    private boolean isSocialAuthUser;
    /**
     * Set by a successful email-existence reply and cleared whenever the email field gains focus
     * or the check fails.
     */
    private boolean isEmailVerified;
    private boolean isFormValidated;
    private Form form;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // A non-empty "email" extra marks the user as coming from social login, and its companion
        // extras are copied into the fields that init then writes into the form.
        if(getIntent().getExtras()!=null && getIntent().getExtras().getString("email").length() > 0)
        {
            isSocialAuthUser = true;
            email = getIntent().getExtras().getString("email");
            dateOfBirthday = getIntent().getExtras().getString("birthday");
            firstName = getIntent().getExtras().getString("firstname");
            imageUrl = getIntent().getExtras().getString("imageurl");
        }

        // The editor opens the same "LoggedUser" preferences; onAlreadyClick writes through it.
        sharedPreferences = getApplicationContext().getSharedPreferences("LoggedUser", MODE_PRIVATE);
        editor = getSharedPreferences("LoggedUser", MODE_PRIVATE).edit();
        // init must run before InitFacebook and the watchers below, because it is what finds every
        // view they use.
        init();
        InitFacebook();

        // Registers for GatherWS replies; onDestroy removes the registration.
        GatherWS.setOnGatherWSResponse(this);
        // Runs after the extras are read because the password rule is added only for users who are
        // not socially authenticated.
        initValidationForm();

        // Each watcher re-runs its field's validator after every edit, so icons and row visibility
        // follow the current text.
        txtName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged( Editable s)
            {
                is_Valid_Name(txtName);
            }
        });

        txtEmail.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged( Editable s)
            {
                is_Valid_Email(txtEmail);
            }
        });

        txtPassword.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged( Editable s)
            {
                is_Valid_Password(txtPassword);
            }
        });

        // Formats typed digits as (XXX) XXX-XXXX and rejects non-digits
        InputFilter mobilefilter = new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence mobileno, int start, int end, Spanned dest, int dstart, int dend) {

                if (mobileno.length() > 0) {

                    // Only the first inserted character is tested, and returning the empty string
                    // drops the whole insertion.
                    if (!Character.isDigit(mobileno.charAt(0)))
                        return "";

                    // Typing digits one by one gives "(5" at position 0, then plain digits, then
                    // "5) " at position 3, making "(555) "; at position 9 the digit becomes "-5",
                    // and the fourteenth character completes "(555) 555-5555", after which
                    // position 14 and beyond is refused.
                    if(dstart == 3)
                        return mobileno + ") ";
                    else if(dstart == 0)
                        return "(" + mobileno ;
                    else if(dstart == 5 || dstart == 9)
                        return "-" + mobileno ;
                    else if(dstart >= 14)
                        return "";
                }
                // Null tells the framework to keep the inserted text unchanged, which is also what
                // happens to deletions, since their source is empty.
                return null;
            }
        };


        // setFilters replaces any filters set earlier on this field, so this formatter is the only
        // one in force.
        txtMobileNumber.setFilters(new InputFilter[] {mobilefilter});

        txtMobileNumber.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged( Editable s)
            {
                // The validator treats the fourteen-character formatted number produced by the
                // filter above as complete.
                is_Valid_MobileNo(txtMobileNumber);
            }
        });

        txtCardNumber.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged( Editable s)
            {
                is_Valid_CreditCard(txtCardNumber);
            }
        });

        txtCvv.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged( Editable s)
            {
                is_Valid_SecurityCode(txtCvv);
            }
        });

        if(txtExpiryDate.length() == 7) {

        }
    }

    @Override
    protected void onDestroy()
    {
        // Undoes the registration made in onCreate.
        GatherWS.removeOnGatherWSResponse(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Click, focus and text listeners are attached here rather than in onCreate, so they are
        // set again each time the activity becomes visible.
        initListeners();
        super.onStart();

        // Checking may start a permission request whose answer is stored by
        // onRequestPermissionsResult.
        App.isCameraEnabled = isCameraEnabled();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // Only the first entry is read, since a single permission was requested.
                    App.isCameraEnabled = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                return;
            }
        }
    }

    private void InitFacebook()
    {
        // The callback manager receives activity results in onActivityResult; without that
        // forwarding the login button never reports back.
        callbackManager = CallbackManager.Factory.create();
        btnFacebookLogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                // Makes the new token current for the SDK before the profile request that uses it.
                AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
                Log.d(TAG, "FF fb onSuccess");

                // Fetches the profile, whose callback builds socialUserLogged and posts the social
                // login.
                RequestFBProfile(loginResult.getAccessToken());
            }

            @Override
            public void onCancel()
            {

            }

            @Override
            public void onError(FacebookException error)
            {
                Log.d("FB Login Error", " Facebook login error " + error.toString());
            }
        });

        // Read permissions for the Facebook login button, replacing the single "email" permission
        // set in init.
        btnFacebookLogin.setReadPermissions(Arrays.asList(
                "public_profile, email, user_birthday, user_friends"));
    }

    private void initListeners()
    {
        btnSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                OnSubmitClick();
            }
        });

        btn_addpayment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button label always names the next action: opening the card panel shows
                // "cancel", and closing it restores "add".
                if (flag_addpayment)
                {
                    btn_addpayment.setText(getResources().getString(R.string.cancelpayment));
                    layout_card.setVisibility(View.VISIBLE);
                    txtCardNumber.requestFocus();
                    flag_addpayment = false;
                }
                else
                {
                    btn_addpayment.setText(getResources().getString(R.string.addpayment));
                    layout_card.setVisibility(View.GONE);
                    flag_addpayment = true;
                }
            }
        });

        txtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b)
            {
                System.out.println("Email Request Focus");
                // Gaining focus clears isEmailVerified, so an address edited afterwards is checked
                // with the server again before sign-up.
                if(b || txtEmail.getText().equals(""))
                {
                    isEmailVerified = false;
                }
                else
                {
                    System.out.println("Email Request Focus");
                }
            }
        });

        txtBirthday.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping the birthday text opens the date dialog; the chosen date is written back
                // by the dialog's OK handler.
                dpdBirthday.show();
                dpdBirthdayOn = true;
            }
        });

        expW = new ExpirationDateCreditCardFormatWatcher();
        expW.setOwner(txtExpiryDate);
        txtExpiryDate.addTextChangedListener(expW);

        txtExpiryDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                // Only an empty field or one holding just the placeholder is touched: it shows the
                // "Exp Date" hint when not focused, and when focused it is emptied to show the
                // format hint.
                if(txtExpiryDate.getText().toString().equals("") || txtExpiryDate.getText().toString().equals("MM/YYYY")) {
                    if (!b) {
                        txtExpiryDate.setHint("Exp Date");
                    } else {
                        txtExpiryDate.setHint("MM/YYYY");
                        txtExpiryDate.setText("");
                    }
                }
            }
        });

        txtBirthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b)
            {
                if(b)
                {
                    dpdBirthday.show();
                }
                dpdBirthdayOn = true;
            }
        });

        // Groups card digits as typed; is_Valid_CreditCard strips the spaces before counting.
        txtCardNumber.addTextChangedListener(new FourDigitCardFormatWatcher());

    }

    private void OnSubmitClick()
    {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // Hides the keyboard so the alert or progress dialog that follows is not covered.
        inputManager.hideSoftInputFromWindow(
                this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Local checks come first; only a form that passes reaches the server, either for the
        // email check or for the sign-up.
        if(ValidateForm())
        {
            if(!isEmailVerified)
            {
                isFormValidated = true;
                // On this path only the existence check is sent, and the sign-up is posted on a
                // later submit after the reply has set isEmailVerified.
                ValidateEmailExists();
            }
            else {
                signUpUserWithData();
            }
        }
    }

    private void ValidateEmailExists()
    {
        System.out.println("Email Request Validation");
        try {
            // Reads the current field text, which may differ from the email field copied by
            // ValidateForm.
            String email = txtEmail.getText().toString();
            JSONStringer body = new JSONStringer()
                    .object()
                    .key("accesstoken").value(getResources().getString(R.string.access_token))
                    .key("email").value(email)
                    .endObject();

            // The reply comes back under the "VerifyEmailForConsumer" tag in OnResultReceived or
            // OnErrorReceived.
            GatherWS.sendPOSTRequest(App.serviceUrl + "verifyemailforconsumer", body, "VerifyEmailForConsumer");
            System.out.println("Email Validated");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void signUpUserWithData()
    {
        // The progress dialog shown here is dismissed by the Signup reply, by OnErrorReceived, or
        // by the Braintree onError callback.
        ProgressDialogShow();
        // First pass of a card sign-up: no nonce yet, so a client token is requested; the token
        // reply tokenizes the card, and the nonce callback calls this method again, which then
        // takes the posting branch.
        if(signupwithcreditcard && paymentmethodnonce == null) {
            getAccessToken();
        }
        else {
            try {
                // The body is left open so the card part can be appended before the outer object
                // is closed.
                JSONStringer reqParam = new JSONStringer()
                        .object()
                        .key("accesstoken").value(getResources().getString(R.string.access_token))
                        .key("email").value(email)
                        .key("password").value(password)
                        .key("firstname").value(firstName)
                        .key("lastname").value(lastName)
                        .key("dateofbirth").value(dateOfBirthday)
                        .key("platform").value("Android")
                        .key("mobilenumber").value(mobileNumber)
                        .key("allowpin").value("0")
                        .key("securitypin").value("")
                        .key("confirmsecuritypin").value("")
                        .key("isfacebooksignup").value(isSocialAuthUser ? "1" : "0")
                        .key("imageurl").value(isSocialAuthUser ? imageUrl : "");

                // Only the expiry and the nonce go to the server inside a nested object; the card
                // number and CVV are used solely for Braintree tokenization.
                if(signupwithcreditcard) {
                    reqParam.key("signupwithcreditcard").value("1")
                            .key("creditcardinfo").object()
                            .key("expirydate").value(expirydate)
                            .key("paymentmethodnonce").value(paymentmethodnonce.getNonce())
                            .endObject();
                }
                else
                {
                    reqParam.key("signupwithcreditcard").value("0");
                }
                       // Closes the outer object opened at the top of the body.
                       reqParam.endObject();


                // The reply is handled under the "Signup" tag.
                GatherWS.sendPOSTRequest(App.serviceUrl + "customers/signup", reqParam, "Signup");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void SignUpCompleted(final String responseString)
    {
        try
        {
            if(!responseString.equals(null))
            {
                // Work is posted to the UI thread because it finishes the activity and reads
                // resources for logging.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Bundle params = new Bundle();
                        // The same email-keyed parameter is sent to both Facebook app events and
                        // Flurry under one event name.
                        params.putString("fb_mobile_complete_registration",email);

                        AppEventsLogger logger = AppEventsLogger.newLogger(SignUpNewActivity.this, getResources().getString(R.string.facebook_app_id));
                        logger.logEvent(getResources().getString(R.string.fb_event_sign_up_registration_complete), params);

                        Map<String, String> articleParams = new HashMap<String, String>();
                        articleParams.put("fb_mobile_complete_registration",email);

                        FlurryAgent.logEvent(getResources().getString(R.string.fb_event_sign_up_registration_complete), articleParams);

                        // Hands the credentials and social flag back to whichever activity started
                        // this one, then closes the form.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("social",isSocialAuthUser);
                        returnIntent.putExtra("email",email);
                        returnIntent.putExtra("password",password);
                        returnIntent.putExtra("birthday",dateOfBirthday);
                        returnIntent.putExtra("firstname",firstName);
                        returnIntent.putExtra("imageurl", imageUrl);

                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                });
            }

        } catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Luhn check: walking from the last digit, every second digit is doubled and, when above 9,
     * replaced by its digit sum ((n % 10) + 1 for 10 to 18). For "79927398713" the digits add up
     * to 70, so it passes. Any character that is not a digit makes parseInt throw, so spaces must
     * be removed first.
     */
    public boolean CheckCreditCard(String ccNumber)
    {
        int sum = 0;
        boolean alternate = false;
        for (int i = ccNumber.length() - 1; i >= 0; i--)
        {
            int n = Integer.parseInt(ccNumber.substring(i, i + 1));
            if (alternate)
            {
                n *= 2;
                if (n > 9)
                {
                    n = (n % 10) + 1;
                }
            }
            sum += n;
            alternate = !alternate;
        }
        return (sum % 10 == 0);
    }

    private boolean ValidateForm()
    {
        System.out.println("isSocialAuthUser : " + isSocialAuthUser);
        // Every failing rule appends its own line, so one alert lists all problems at once.
        String postMsg = "Please correct the following:";
        String msg = "";

        if (txtName.getText().toString().equals(""))
        {
            msg = msg + "\n- Name cannot be blank.";
        }
        if(txtEmail.getText().toString().equals(""))
        {
            msg = msg + "\n- Email cannot be blank.";
        }
        if (!CommonUtils.isValidEmail(txtEmail.getText().toString()))
        {
            msg = msg + "\n- Email is not valid.";
        }
        // Socially authenticated users have no visible password field, so it is not required for
        // them.
        if (!isSocialAuthUser && txtPassword.getText().toString().equals(""))
        {
            msg = msg + "\n- Password is required.";
        }
        if (txtBirthday.getText().toString().equals(""))
        {
            msg = msg + "\n- Birthday cannot be blank.";
        }

        // Spaces inserted by the card formatter are removed before the number is stored or sent
        // for tokenization.
        String cardNumber = txtCardNumber.getText().toString().replace(" ", "");

        // Reset on every submit so a card sign-up always tokenizes afresh and a stale nonce is
        // never reused.
        paymentmethodnonce = null;
        signupwithcreditcard = false;

        if (!msg.equals(""))
        {
            isFormValidated = false;
            Utils.showAlert(this, postMsg + msg);
        }
        else
        {
            // The fields are copied only when validation passed; otherwise the previous copies
            // stay.
            firstName = txtName.getText().toString();
            email = txtEmail.getText().toString();
            password = txtPassword.getText().toString();
            lastName = "";
            email = txtEmail.getText().toString();
            dateOfBirthday = txtBirthday.getText().toString();
            mobileNumber = txtMobileNumber.getText().toString();

            cardnumber = cardNumber;
            cvv = txtCvv.getText().toString();
            expirydate = txtExpiryDate.getText().toString();

            // The card is used only if all three card fields hold text; for example, a number and
            // expiry without a CVV signs up without a card, and no message is shown.
            if(cardNumber.length() == 0 || cvv.length() == 0 || expirydate.length() == 0)
            {
                signupwithcreditcard = false;
            }
            else
            {
                signupwithcreditcard = true;
            }
        }
        return msg.equals("") ;
    }


    /**
     * Accepts a two-digit month 01 to 12, a slash and exactly two year digits; the four-digit year
     * form written by the expiry watcher does not match.
     */
    boolean validateCardExpiryDate(String expiryDate)
    {
        String regex = "(?:0[1-9]|1[0-2])/[0-9]{2}";
        return expiryDate.matches(regex);
    }

    /**
     * Returns true when the card has expired. MM/yy parses to the start of that month, so a card
     * whose month is the current one already counts as before today. Strict parsing rejects a
     * month such as 13.
     */
    private boolean isValidCheckCardDateExpiry(String input) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/yy");
        dateFormat.setLenient(false);
        Date expiry = null;
        try {
            expiry = dateFormat.parse(input);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date today = new Date();
        return expiry.before(today);
    }

    /**
     * Keeps the expiry field in MM/YYYY form: typed digits fill the placeholder "MM/YYYY" from the
     * left, and a complete entry has its month and year clamped.
     */
    public class ExpirationDateCreditCardFormatWatcher implements TextWatcher
    {
        private EditText owner;
        public EditText getOwner() {
            return owner;
        }

        public void setOwner(EditText owner) {
            this.owner = owner;
        }

        /**
         * Last text this watcher wrote; the setText below fires afterTextChanged again, and the
         * equality check against this value ends that nested call.
         */
        private String current = "";
        /**
         * Placeholder letters used to pad missing digits, taken from the position just past the
         * digits entered.
         */
        private String mmyyyy = "MMYYYY";
        private Calendar cal = Calendar.getInstance();

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s)
        {
            Log.d("TXTWathcer", current +"-"+s.toString());

            // An empty field is left alone, so the focus listener can clear it to show the hint.
            if (!s.toString().equals(current) && !s.toString().equals("")) {
                // Strips the slash and placeholder letters, keeping only digits and dots.
                String clean = s.toString().replaceAll("[^\\d.]", "");

                if (clean.length() < 6){
                    // For example, after a backspace turns "05/YYYY" into "0/YYYY", clean is "0"
                    // and is padded to "0MYYYY", which is then shown as "0M/YYYY".
                    clean = clean + mmyyyy.substring(clean.length());
                }else{
                    //This part makes sure that when we finish entering numbers
                    //the date is correct, fixing it otherwise
                    int mon  = Integer.parseInt(clean.substring(0,2));
                    int year = Integer.parseInt(clean.substring(2,6));

                    // Month over 12 becomes 12 and the year is held within 1900 to 2100, so
                    // "139999" becomes "12/2100".
                    if(mon > 12) mon = 12;
                    cal.set(Calendar.MONTH, mon-1);
                    //^^ Note for later: Calendar Month value goes from 0-11,
                    //so you have to -1 or set it to a special value

                    if(year<1900) year = 1900;
                    else if(year>2100) year = 2100;
                    cal.set(Calendar.YEAR, year);

                    clean = String.format("%02d%04d",mon, year);
                }

                // Inserts the slash after the two month characters.
                clean = String.format("%s/%s", clean.substring(0, 2),
                        clean.substring(2,6));

                current = clean;

                int sel;
                // Scans back to the last digit and places the cursor just after it: for "0M/YYYY"
                // that is position 1. With no digit the loop leaves -1, which is raised to 0.
                for (sel = clean.length() - 1; sel >= 0; sel--) {

                    if(clean.substring(sel,sel+1).matches("[0-9]")) {
                        sel++;
                        break;
                    }
                }

                if (sel < 0) {
                    sel = 0;
                }

                // This setText re-enters afterTextChanged, which returns at once because the text
                // now equals current.
                owner.setText(current);
                System.out.println("DATE LENGTH : " + owner.length());
                owner.setSelection(sel < current.length() ? sel : current.length());

                // A full MM/YYYY of digits, with no placeholder left. The first time it is reached
                // the expiry tick is shown and the security-code step slides in.
                if (owner.getText().toString().matches("\\d{2}/\\d{4}"))
                {
                    System.out.println("LENGTH : " + txtExpiryDate.length());
                    imgview_sexpireson.setVisibility(View.VISIBLE);
                    imgview_sexpireson.setBackgroundResource(R.drawable.righttick);
                    if(!flag_Expireson) {
                        Animation animate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideright_left);
                        view_ssecuritycode.startAnimation(animate);
                    }
                    flag_Expireson = true;
                    layout_securitycode.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void onScanPress()
    {
        App.isCameraEnabled = isCameraEnabled();
        // The check is made again at each scan press, since the permission may have changed since
        // onStart.
        if(!App.isCameraEnabled)
        {
            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage("Please enable your camera to scan your credit card.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }
        else
        {
            // Asks card.io to capture the expiry and CVV as well, while still allowing manual
            // entry; the result arrives in onActivityResult under MY_SCAN_REQUEST_CODE.
            Intent scanIntent = new Intent(this, CardIOActivity.class);
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
            scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false);
            startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
        }
    }

    private void init()
    {
        layoutMain = (LinearLayout) findViewById(R.id.layoutMain);
        txtName = (EditText) findViewById(R.id.txtName);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtMobileNumber = (EditText) findViewById(R.id.txtMobileNumber);
        txtBirthday = (TextView) findViewById(R.id.txtBirthday);

        txtCardNumber = (EditText) findViewById(R.id.txtCardNumber);
        txtExpiryDate = (EditText) findViewById(R.id.txtExpiryDate);
        txtCvv = (EditText) findViewById(R.id.txtCvv);

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btn_addpayment = (Button) findViewById(R.id.btn_addpayment);
        layout_card = (LinearLayout) findViewById(R.id.layout_card);

        txtName.setTypeface(App.RegularFont(App.getContext()));
        txtEmail.setTypeface(App.RegularFont(App.getContext()));
        txtName.setTypeface(App.RegularFont(App.getContext()));
        txtPassword.setTypeface(App.RegularFont(App.getContext()));
        txtMobileNumber.setTypeface(App.RegularFont(App.getContext()));
        txtBirthday.setTypeface(App.RegularFont(App.getContext()));

        txtCardNumber.setTypeface(App.RegularFont(App.getContext()));
        txtCvv.setTypeface(App.RegularFont(App.getContext()));
        txtExpiryDate.setTypeface(App.RegularFont(App.getContext()));

        // A socially authenticated user gets no password field and cannot edit the email supplied
        // with the extras.
        txtPassword.setVisibility(isSocialAuthUser ? View.GONE : View.VISIBLE);
        txtEmail.setEnabled(!isSocialAuthUser);
        txtName.setText(firstName);
        txtEmail.setText(email);
        txtBirthday.setText(dateOfBirthday);

        imgview_sname = (ImageView) findViewById(R.id.imgview_sname);
        imgview_semail = (ImageView) findViewById(R.id.imgview_semail);
        imgview_spasswordvisible = (ImageView) findViewById(R.id.imgview_spasswordvisible);
        imgview_sbirthday = (ImageView) findViewById(R.id.imgview_sbirthday);
        imgview_smobilenumber = (ImageView) findViewById(R.id.imgview_smobilenumber);

        imgview_scard = (ImageView) findViewById(R.id.imgview_scard);
        imgview_sexpireson = (ImageView) findViewById(R.id.imgview_sexpireson);
        imgview_ssecuritycode = (ImageView) findViewById(R.id.imgview_ssecuritycode);

        view_semail = (View) findViewById(R.id.view_semail);
        view_spassword = (View) findViewById(R.id.view_spassword);
        view_sbirthday = (View) findViewById(R.id.view_sbirthday);
        view_smobilenumber = (View) findViewById(R.id.view_smobilenumber);
        view_sexpireson = (View) findViewById(R.id.view_sexpireson);
        view_ssecuritycode = (View) findViewById(R.id.view_ssecuritycode);

        layout_email = (RelativeLayout) findViewById(R.id.layout_email);
        layout_password = (RelativeLayout) findViewById(R.id.layout_password);
        layout_birthday = (RelativeLayout) findViewById(R.id.layout_birthday);
        layout_mobilenumber = (RelativeLayout) findViewById(R.id.layout_mobilenumber);

        layout_expireson = (RelativeLayout) findViewById(R.id.layout_expireson);
        layout_securitycode = (RelativeLayout) findViewById(R.id.layout_securitycode);

        lblBacklogin = (TextView) findViewById(R.id.lblBacklogin);
        lblBacklogin.setOnClickListener(lblBackClick);

        txt_login = (TextView) findViewById(R.id.txt_login);
        txt_login.setOnClickListener(lblAlreadyClick);

        btnFacebookLogin = (LoginButton) findViewById(R.id.Btn_FacebookLogin);
        btnFacebookLogin.setBackgroundResource(R.drawable.facebook);
        btnFacebookLogin.setText("");
        btnFacebookLogin.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        btnFacebookLogin.setReadPermissions("email");

        // NO_OF_RANDOM_IMAGES is already set here because field initializers run before onCreate.
        randomBackgroundDrawables = new Drawable[NO_OF_RANDOM_IMAGES];
        setRandomDrawables();
        setRandomBackground();
        initDpdBirthday();

        // The birthday row is shown straight away for social users, since their birthday may
        // already be filled in.
        if(isSocialAuthUser)
        {
            // Social data may come only from the intent extras, before any Facebook profile was fetched
            if (socialUserLogged != null)
            {
                txtEmail.setText(socialUserLogged.getEmail());
                txtName.setText(socialUserLogged.getFirstname());
                txtBirthday.setText(socialUserLogged.getBirthday());
                imageUrl = socialUserLogged.getImage();
            }

            layout_birthday.setVisibility(View.VISIBLE);
        }
    }

    Drawable[] randomBackgroundDrawables;
    /**
     * Must equal the number of slots filled in setRandomDrawables, because setRandomBackground
     * picks an index below this count.
     */
    final int NO_OF_RANDOM_IMAGES = 5;

    /**
     * Profile values from the Facebook Graph response, used to fill the form and the social login
     * request.
     */
    private class SocialInfo
    {
        private String birthday;
        private String id;
        private String email;
        private String firstname;
        private String image;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getFirstname() {
            return firstname;
        }

        public void setFirstname(String firstname) {
            this.firstname = firstname;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }

    /**
     * Null until the Graph profile callback runs; the Social_Login reply handlers read it.
     */
    SocialInfo socialUserLogged;

    private void setRandomDrawables()
    {
        try {
            // The indices 0 to 4 fill every slot of the five-element array.
            randomBackgroundDrawables[0] = getResources().getDrawable(R.drawable.rotatinglogin1);
            randomBackgroundDrawables[1] = getResources().getDrawable(R.drawable.rotatinglogin2);
            randomBackgroundDrawables[2] = getResources().getDrawable(R.drawable.rotatinglogin3);
            randomBackgroundDrawables[3] = getResources().getDrawable(R.drawable.rotatinglogin4);
            randomBackgroundDrawables[4] = getResources().getDrawable(R.drawable.rotatinglogin5);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setRandomBackground()
    {
        Random random = new Random();
        // nextInt returns 0 to 4, so any of the five drawables may be chosen on each creation.
        layoutMain.setBackgroundDrawable(randomBackgroundDrawables[random.nextInt(NO_OF_RANDOM_IMAGES)]);
    }

    private void initDpdBirthday()
    {
        // Writes the date as MM/DD/YYYY; the picker's month is zero-based, so month 0 with day 5
        // gives "01/05/" followed by the year. On the first date chosen it also slides in the
        // mobile row and moves focus there.
        dateSetListenerBirthday = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                yearBirthday = year;
                monthBirthday = monthOfYear;
                dayBirthday = dayOfMonth;
                txtBirthday.setText(checkDigit(monthBirthday + 1) + "/" + checkDigit(dayBirthday) + "/" + checkDigit(year));
                imgview_sbirthday.setVisibility(View.VISIBLE);
                imgview_sbirthday.setBackgroundResource(R.drawable.righttick);

                if(!flag_birthday)
                {
                    Animation animate = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slideright_left);
                    view_smobilenumber.startAnimation(animate);
                    txtMobileNumber.requestFocus();
                }
                flag_birthday = true;
                layout_mobilenumber.setVisibility(View.VISIBLE);
            }
        };

        // Built with no date-set listener and the still-zero birthday fields; updateDate at the
        // end sets the starting date, and the OK button below runs the listener itself.
        dpdBirthday = new DatePickerDialog(this, null, yearBirthday, monthBirthday, dayBirthday);
        dpdBirthday.setCanceledOnTouchOutside(false);

        dpdBirthday.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dpdBirthdayOn = false;
                // Reads the date straight from the picker, so the shown value is used even though
                // the dialog has no listener of its own.
                DatePicker pd = dpdBirthday.getDatePicker();
                dateSetListenerBirthday.onDateSet(pd, pd.getYear(), pd.getMonth(), pd.getDayOfMonth());
            }
        });

        dpdBirthday.setButton(DatePickerDialog.BUTTON_NEGATIVE,
                getString(R.string.cancel_button_txt), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dpdBirthdayOn = false;
                    }
                });

        // Back dismisses the dialog without running either button handler, so dpdBirthdayOn keeps
        // its value.
        dpdBirthday.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    dialog.dismiss();
                    handled = true;
                }
                return handled;
            }
        });
        dpdBirthday.setCancelable(true);
        dpdBirthday.setTitle("");
        // The month argument is zero-based, as in onDateSet, so 1 here selects the second month.
        dpdBirthday.updateDate(1990, 1, 1);
    }

    public String checkDigit(int number)
    {
        // Pads single digits for the date text, for example 7 becomes "07" while 12 stays "12".
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    public void putScannedCardData(CreditCard scanResult)
    {
        // Setting the text fires the card-number watchers, so the card tick and the expiry row
        // follow as if typed.
        txtCardNumber.setText(scanResult.getFormattedCardNumber());
        if(scanResult.isExpiryValid())
        {
            // Writes MM/YYYY, for example month 3 as "03/" plus the four-digit year, which the
            // expiry watcher accepts as complete, and reveals the security-code row as typing a
            // full date would.
            txtExpiryDate.setText(String.format("%02d", scanResult.expiryMonth) + "/" + String.format("%04d", scanResult.expiryYear));
            imgview_sexpireson.setBackgroundResource(R.drawable.righttick);
            if(!flag_Expireson) {
                Animation animate = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slideright_left);
                view_ssecuritycode.startAnimation(animate);
            }
            flag_Expireson = true;
            layout_securitycode.setVisibility(View.VISIBLE);
        }
        // A scan without a CVV leaves whatever the user already typed.
        if (scanResult.cvv != null)
        {
            txtCvv.setText(scanResult.cvv);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook callback manager first so its login button can
        // finish.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case MY_SCAN_REQUEST_CODE:
            {
                // A cancelled scan returns no scan-result extra and changes nothing.
                if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT))
                {
                    CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                    putScannedCardData(scanResult);
                }
                break;
            }
            case SIGNUP_USER:
            {
                if (resultCode == RESULT_OK)
                {
                    boolean registeredWithSocial = data.getExtras().getBoolean("social",false);

                    if(registeredWithSocial)
                    {
                        SocialInfo u = new SocialInfo();
                        u.setEmail(data.getExtras().getString("email"));
                        u.setFirstname(data.getExtras().getString("firstname"));
                        u.setBirthday(data.getExtras().getString("birthday"));
                        u.setImage(data.getExtras().getString("imageurl"));
                        System.out.println("getemail" + u.getEmail().toString());
                    }

                }
                break;
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // The back key is acted on when released and consumed, so the default handling does not
        // also run.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private void initValidationForm()
    {
        // Attaches NotEmpty and IsEmail rules to the name and email fields, and the password rules
        // only when a password field is shown.
        form = new Form(this);
        form.addField(EditTextField.using(txtName).validate(NotEmpty.build(this)));
        form.addField(EditTextField.using(txtEmail).validate(IsEmail.build(this)));

        if(!isSocialAuthUser) {
            form.addField(EditTextField.using(txtPassword).
                    validate(NotEmpty.build(this)).
                    validate(IsPassword.build(this))
            );
        }
    }

    @Override
    public void OnGatherWSComplete(String tag) {

    }

    @Override
    public void OnResultReceived(JSONObject result, String tag) {
        // Dispatches on the tag given when each request was sent.
        switch (tag) {
            case "Social_Login": {
                // A successful social login switches the form to social mode, fills it from the
                // Graph profile, and reveals the birthday and mobile rows.
                isSocialAuthUser = true;
                System.out.println("SICIAL LOGIN in");
                txtEmail.setText(socialUserLogged.getEmail());
                txtName.setText(socialUserLogged.getFirstname());
                txtBirthday.setText(socialUserLogged.getBirthday());
                imageUrl = socialUserLogged.getImage();

                layout_birthday.setVisibility(View.VISIBLE);
                layout_mobilenumber.setVisibility(View.VISIBLE);
                ProgressDialogDismiss();
                break;
            }
            case "ClientToken": {
                try {
                    // getString throws if data or clienttoken is missing, which skips tokenization
                    // and leaves the progress dialog showing.
                    String clientToken = result.getJSONObject("data").getString("clienttoken");

                    System.out.println("response of access token received");

                    if (!clientToken.equals(null)) {
                        try {
                            mBraintree = BraintreeFragment.newInstance(this, clientToken);
                            // Registering this activity routes the tokenize result to
                            // onPaymentMethodNonceCreated or onError.
                            mBraintree.addListener(this);
                            // Uses the copies made by ValidateForm, including the space-free card
                            // number and the MM/YYYY expiry.
                            CardBuilder cardBuilder = new CardBuilder()
                                    .cardNumber(cardnumber)
                                    .expirationDate(expirydate)
                                    .cvv(cvv)
                                    .postalCode(zipCode)
                                    .firstName(firstName);

                            cardBuilder.lastName(lastName);
                            Card.tokenize(mBraintree, cardBuilder);
                        } catch (InvalidArgumentException ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "Signup": {
                try {
                    String confirmationMsg = result.getJSONObject("data").getString("confirmationmsg");
                    // The customer id is stored app-wide before the form closes.
                    customerId = result.getJSONObject("data").getString("id");
                    App.setCustomerId(customerId);

                    SignUpCompleted(confirmationMsg);
                    ProgressDialogDismiss();
                    break;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case "VerifyEmailForConsumer":
                try
                {
                    // A reply carrying data.confirmationmsg marks the email as available and
                    // reveals the password row; a missing key throws instead, and the state stays
                    // unchanged.
                    if (!result.getJSONObject("data").getString("confirmationmsg").equals(null))
                    {
                        isEmailVerified = true;
                        imgview_semail.setBackgroundResource(R.drawable.righttick);
                        layout_password.setVisibility(View.VISIBLE);

                        if(isFormValidated) {

                        }

                    }
                    else
                    {
                        isEmailVerified = false;
                        imgview_semail.setBackgroundResource(R.drawable.close);
                    }
                    break;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void OnErrorReceived(JSONObject result, int httpErrorCode, String tag) {
        switch (tag) {
            case "VerifyEmailForConsumer":{
                // Any error reply to the email check shows the cross and hides the password row.
                imgview_semail.setBackgroundResource(R.drawable.close);
                layout_password.setVisibility(View.GONE);
                isEmailVerified = false;
                break;
            }
            case "Social_Login": {
                // A 404 to the social login fills the form from the Facebook profile so the new
                // user can continue signing up; the socially-authenticated flag is not set on this
                // path.
                if (httpErrorCode == 404) {
                    System.out.println("SICIAL LOGIN in");
                    txtEmail.setText(socialUserLogged.getEmail());
                    txtName.setText(socialUserLogged.getFirstname());
                    txtBirthday.setText(socialUserLogged.getBirthday());
                    imageUrl = socialUserLogged.getImage();

                    layout_birthday.setVisibility(View.VISIBLE);
                }
                break;
            }
            default:
                break;
        }
        // Every error dismisses the progress dialog and shows the server's "message" text, if
        // present.
        ProgressDialogDismiss();

        try {
            Toast.makeText(this, result.getString("message"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getAccessToken()
    {
        // Sent with no body; the reply arrives under the "ClientToken" tag.
        GatherWS.sendPOSTRequest(App.serviceUrl + "customers/signup-clienttoken", null, "ClientToken");
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        Log.d(TAG, "Proceeding with signup upon valid nonce received.");
        // signupwithcreditcard is still true, so the second call of signUpUserWithData now posts
        // the sign-up with this nonce.
        paymentmethodnonce = paymentMethodNonce;
        signUpUserWithData();
    }

    @Override
    public void onError(Exception error) {
        // Tokenization failed: the dialog opened for the sign-up is closed and the card error
        // shown, so the user can correct it and submit again.
        Log.e(TAG, "Error creating Card.nonce -> " + error);
        ProgressDialogDismiss();

        String postMsg = "Error validating your creditcard:\n";
        Utils.showAlert(this, postMsg + error.getMessage());
    }

    public boolean isCameraEnabled() {
        Log.d(TAG, "Enabling camera");
        boolean cameraEnabled = false;
        // The second clause is always true once the first holds, so the test is: running on
        // Android M or later without the camera permission. Then a request is made and false
        // returned; below M, or with permission, the result is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                        ContextCompat.checkSelfPermission(this,
                                Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED)) {
            // We don't have permission so prompt the user
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_CAMERA);

            }
        } else {
            cameraEnabled = true;
        }

        App.isCameraEnabled = cameraEnabled;
        return cameraEnabled;
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null && getCurrentFocus().getWindowToken() != null)
        {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void is_Valid_Name(EditText editText)
    {
        // Two or more characters pass, so "Al" shows a tick and "A" a cross; the email row, once
        // shown, stays visible.
        if(editText.getText().length() >= 2)
        {
            imgview_sname.setVisibility(View.VISIBLE);
            imgview_sname.setBackgroundResource(R.drawable.righttick);
            if(!flag_name) {
                Animation animate = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slideright_left);
                view_semail.startAnimation(animate);
            }
            flag_name = true;

            layout_email.setVisibility(View.VISIBLE);

        }
        else
        {
            imgview_sname.setVisibility(View.VISIBLE);
            imgview_sname.setBackgroundResource(R.drawable.close);
        }
    }

    public void is_Valid_Email(EditText edt) {
        if (edt.getText().toString() == null) {
            imgview_semail.setVisibility(View.VISIBLE);
            imgview_semail.setBackgroundResource(R.drawable.close);
            mEmail = null;
            flag_email = false;
        } else if (isEmailValid(edt.getText().toString()) == false) {
            imgview_semail.setVisibility(View.VISIBLE);
            imgview_semail.setBackgroundResource(R.drawable.close);
            mEmail = null;
            flag_email = false;
        } else {
            // Stores the trimmed text, though the field itself keeps any spaces.
            mEmail = edt.getText().toString().trim();
            imgview_semail.setVisibility(View.VISIBLE);
            imgview_semail.setBackgroundResource(R.drawable.righttick);
            if(!flag_email) {
                Animation animate = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slideright_left);
                view_spassword.startAnimation(animate);
            }
            flag_email = true;

            ValidateEmailExists();
            layout_password.setVisibility(View.VISIBLE);
        }

    }

    public boolean isEmailValid(String email) {
        // The pattern is compiled again on every call and kept in the pattern and matcher fields.
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private void is_Valid_Password(final EditText editText)
    {
        if (editText.getText().toString() == null)
        {
            imgview_spasswordvisible.setVisibility(View.VISIBLE);
            imgview_spasswordvisible.setBackgroundResource(R.drawable.close);
        }
        else if(editText.getText().length() >= 6)
        {
            imgview_spasswordvisible.setVisibility(View.VISIBLE);
            imgview_spasswordvisible.setBackgroundResource(R.drawable.invisible);
            if(!flag_password) {
                Animation animate = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slideright_left);
                view_sbirthday.startAnimation(animate);
            }
            flag_password = true;
            // The show/hide listener is replaced on every qualifying edit, so only the newest one
            // is attached.
            imgview_spasswordvisible.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // This is the exact type the else branch sets, so each click switches between hidden and shown.
                    if(editText.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                    {
                        editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        imgview_spasswordvisible.setBackgroundResource(R.drawable.invisible);
                    }
                    else
                    {
                        editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        imgview_spasswordvisible.setBackgroundResource(R.drawable.visible);
                    }
                    // Keeps the cursor at the end after the input type changes.
                    editText.setSelection(editText.getText().length());
                }
            });
            layout_birthday.setVisibility(View.VISIBLE);
        }
        else {
                imgview_spasswordvisible.setVisibility(View.VISIBLE);
                imgview_spasswordvisible.setBackgroundResource(R.drawable.close);
        }
    }

    private void is_Valid_MobileNo(EditText editText)
    {
        // Fourteen characters is the complete "(XXX) XXX-XXXX" form; reaching it enables both
        // buttons, and shortening the number afterwards does not disable them.
        if(editText.length() >= 14)
        {
            // Makes the next tap on the add-payment button open the card panel.
            flag_addpayment = true;
            btn_addpayment.setEnabled(true);
            btn_addpayment.setBackgroundResource(R.drawable.btn_white_border);
            btn_addpayment.setTextColor(Color.WHITE);
            btnSubmit.setEnabled(true);
            btnSubmit.setBackgroundResource(R.drawable.btn_white_border);
            btnSubmit.setTextColor(Color.WHITE);
        }
    }

    private void is_Valid_CreditCard(EditText editText)
    {
        if(editText.getText().toString() == null)
        {
            imgview_scard.setVisibility(View.VISIBLE);
            imgview_scard.setBackgroundResource(R.drawable.close);
        }
        else if((editText.getText().toString().replace(" ", "").length() >= 14) && editText.getText().toString().replace(" ", "").length() <= 16)
        {
            imgview_scard.setVisibility(View.VISIBLE);
            imgview_scard.setBackgroundResource(R.drawable.righttick);
            if(!flag_creditcard) {
                Animation animate = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slideright_left);
                view_sexpireson.startAnimation(animate);
            }
            flag_creditcard = true;

            layout_expireson.setVisibility(View.VISIBLE);
        }
        else
        {
            imgview_scard.setVisibility(View.VISIBLE);
            imgview_scard.setBackgroundResource(R.drawable.close);
        }
    }

    private void is_Valid_SecurityCode(EditText editText)
    {
        if(editText.getText().toString() == null)
        {
            imgview_ssecuritycode.setVisibility(View.VISIBLE);
            imgview_ssecuritycode.setBackgroundResource(R.drawable.close);
        }
        else if(editText.length() >= 3)
        {
            imgview_ssecuritycode.setVisibility(View.VISIBLE);
            imgview_ssecuritycode.setBackgroundResource(R.drawable.righttick);
            flag_securitycode = true;
        }
    }

    private void Login(SocialInfo user, String type)
    {
        ProgressDialogShow();
        try {
            // Sends the Facebook profile values; the reply comes back under "Social_Login", where
            // a 404 error is treated as a new social user.
            JSONStringer reqParam = new JSONStringer()
                    .object()
                    .key("accesstoken").value(getResources().getString(R.string.access_token))
                    .key("email").value(user.getEmail())
                    .key("platform").value("Android")
                    .key("firstname").value(user.getFirstname())
                    .key("dob").value(user.getBirthday())
                    .key("imageurl").value(user.getImage())
                    .endObject();

            // The type string becomes the last part of the endpoint path, "facebook" in the only
            // shown call.
            GatherWS.sendPOSTRequest(App.serviceUrl + "sociallogin/" + type, reqParam, "Social_Login");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private GraphRequest.GraphJSONObjectCallback FBProfileRequest = new GraphRequest.GraphJSONObjectCallback()
    {
        @Override
        public void onCompleted(JSONObject object, GraphResponse response)
        {
            try
            {
                if (object != null)
                {
                    // Missing Graph keys become empty strings, so the getters never return null
                    // once this object is built.
                    socialUserLogged = new SocialInfo();
                    socialUserLogged.setId(object.has("id") ? object.getString("id") : "");
                    socialUserLogged.setFirstname(object.has("name") ? object.getString("name") : "");
                    socialUserLogged.setEmail(object.has("email") ? object.getString("email") : "");
                    socialUserLogged.setBirthday(object.has("birthday") ? object.getString("birthday") : "");
                    // The picture URL is built from the profile id alone, so it is empty-id based
                    // when the id is missing.
                    socialUserLogged.setImage("http://graph.facebook.com/" + socialUserLogged.getId() + "/picture?type=large");

                    Login(socialUserLogged,"facebook");
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

    };

    private void RequestFBProfile(AccessToken accessToken)
    {
        if (accessToken != null)
        {
            GraphRequest request = GraphRequest.newMeRequest(accessToken, FBProfileRequest);
            Bundle parameters = new Bundle();
            // Asks the Graph API for these profile fields, of which the callback reads id, name,
            // email and birthday.
            parameters.putString("fields", "id,name,link,birthday,picture,email,gender");
            request.setParameters(parameters);
            request.executeAsync();

            System.out.println("RequestFBProfile");
        }
    }

    View.OnClickListener lblBackClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            labelBackPressed();
        }
    };

    View.OnClickListener lblAlreadyClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onAlreadyClick();
        }
    };

    private void labelBackPressed()
    {
        // Opens the login screen with a slide transition and does not finish this activity.
        Intent backintent = new Intent(SignUpNewActivity.this, LoginActivity.class);
        startActivity(backintent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    private void onAlreadyClick()
    {
        // commit writes the "Already" marker synchronously, before the login screen starts and can
        // read it.
        editor.putString("Already", "ALREADY");
        editor.commit();
        Intent alreadyintent = new Intent(SignUpNewActivity.this, LoginActivity.class);
        startActivity(alreadyintent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }
}
