/*
 * Runs the sign-in screen. An intro pager shows quotes, and a login form accepts either email and
 * password or a Facebook sign-in. Credentials are posted through GatherWS, and the answers come
 * back through the GatherWSListener callbacks, told apart by the tag "Login" or "SocialLogin". A
 * successful answer is decoded into a LoggedUser, stored, and followed by a switch to
 * MainActivity. onCreate reads the last user from the "LoggedUser" preferences to prefill the form
 * and to support the "autoLogin" extra, and a Timer posting to a main-thread Handler moves the
 * intro pager forward every three seconds.
 */
package com.prinovia.consumer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.widget.LikeView;
import com.prinovia.classes.App;
import com.prinovia.classes.Utils;
import com.prinovia.model.LoggedUser;
import com.prinovia.utils.CommonUtils;
import com.prinovia.utils.DynamicViewPager;
import com.prinovia.utils.GatherWS;
import com.prinovia.utils.JSONTypeAdapter;
import com.prinovia.validation.EditTextField;
import com.prinovia.validation.Form;
import com.prinovia.validation.IsEmail;
import com.prinovia.validation.NotEmpty;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class LoginActivity extends baseActivity implements LocationListener,DialogInterface.OnCancelListener,GatherWS.GatherWSListener {

    /**
     * btnLogin submits the validated form, while lblLogin only switches the screen from the intro
     * to the login form.
     */
    Button btnLogin,lblLogin;
    /**
     * Facebook login button, whose results reach the callback registered in InitFacebook through
     * callbackManager.
     */
    LoginButton btnFacebookLogin;
    LikeView likeButton;
    EditText txtUserName,txtPassword;
    TextView lblSignup,lblBack;
    LinearLayout layoutLoginSignup,layoutLogin,layout_headerimg,layoutMain;
    private TextView lblReset,lblReset2;
    /**
     * Created in InitFacebook during onCreate; onActivityResult forwards every result to it, which
     * is how the Facebook login button learns the outcome of its login flow.
     */
    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    /**
     * Request code for the signup screen, matched in onActivityResult to pick up the newly
     * registered account.
     */
    public static final int SIGNUP_USER=2;
    boolean login;
    String customerId;
    String emailId;

    /**
     * Filled when the Facebook profile request completes; UserSignup forwards its fields so a
     * social login that gets a 404 opens a prefilled signup screen.
     */
    SocialInfo socialUserLogged;
    SharedPreferences sharedPreferences;
    /**
     * Editor for the same "LoggedUser" preferences, used in onCreate to reset the "Already" flag.
     */
    SharedPreferences.Editor editor;
    private String TAG = getClass().getName();
    /**
     * Decoded from the stored "User" JSON and may be null when nothing was stored, which the
     * prefill code checks for.
     */
    LoggedUser lastLoggedUser;
    /**
     * Validation rules built in initValidationForm and checked by both login triggers before any
     * request is sent.
     */
    Form form;
    ImageView imgview_email,imgview_passwordvisible;
    RelativeLayout layout_password;
    View view_password;

    //********* TIMER *************//
    private DynamicViewPager viewPager;
    /**
     * Drives automatic paging of the intro pager and is cancelled in onDestroy.
     */
    Timer timer;

    /**
     * Resource ids for the pager background and Drawables for the layoutMain background, both
     * sized by NO_OF_RANDOM_IMAGES.
     */
    int[] randomBackgroundDrawablesViewpager;
    Drawable[] randomBackgroundDrawables;
    /**
     * Sizes both background arrays and bounds every Random.nextInt call on them, so indexes run
     * from 0 to 4.
     */
    final int NO_OF_RANDOM_IMAGES = 5;

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * Dismisses the progress dialog only when the activity is finishing, so a dialog opened by a
     * login request is not left attached to a closing window; errors from the dismiss are printed
     * and ignored.
     */
    protected void onPause() {
        super.onPause();
        if(this.isFinishing()) {
            Log.d(TAG, "The activity is closing by expectation. isFinishing() is true");
            try {
                ProgressDialogDismiss();
            }catch (Exception e) {e.printStackTrace();}
        }
    }

    /**
     * Unregisters from GatherWS so later responses are not delivered to a destroyed activity, and
     * stops the timer so it no longer posts page changes.
     */
    protected void onDestroy() {
        GatherWS.removeOnGatherWSResponse(this);
        timer.cancel();
        super.onDestroy();
    }

    /*
    *
       PAGING
     */
    TextView txt_quote;
    TextView txt_quotes;
    ImageView img_paging;
    String mEmail;
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    private Pattern pattern;
    private Matcher matcher;

    private Pattern pattern_password;
    private Matcher matcher_password;

    //******** Faecbook ID and Name **************
    String id,firstname,email,birthday,hometown;
    /**
     * Indicator images for pages 0 to 3; quoteImg and the describe_quotes array are indexed by the
     * same page position, so each needs at least four entries.
     */
    int pagingres[] = {R.drawable.paging_one, R.drawable.paging_two, R.drawable.paging_three, R.drawable.paging_four};
    String[] arrayquotes;
    int quoteImg[] = {R.drawable.img_quoteone, R.drawable.img_quote3, R.drawable.img_quote4, R.drawable.img_quote2};

    /**
     * currentPage is the next page the timer will show, currentPosition the highest page reached,
     * savePosition the last scroll state and finalposition the page count reached by auto paging.
     */
    int currentPage = 0, savePosition = 0, currentPosition = 0, finalposition = 0;
    boolean flag_email;
    /**
     * Set when the user swipes back or auto paging reaches its end; once true, the timer stops
     * posting page changes.
     */
    boolean flag_swipe = false;

    /**
     * Returns from the login form to the intro, hiding the keyboard, restoring the pager and
     * indicator, and clearing both fields before a new background is picked.
     */
    private void labelBackPressed() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        layoutLogin.setVisibility(View.GONE);
        layout_headerimg.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        layoutLoginSignup.setVisibility(View.VISIBLE);
        img_paging.setVisibility(View.VISIBLE);
        btnFacebookLogin.setVisibility(View.GONE);
        likeButton.setVisibility(View.GONE);
        txtUserName.setText("");
        txtPassword.setText("");
        setRandomBackground();
    }

    View.OnClickListener lblSignupClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserSignup();
        }
    };

    View.OnClickListener lblBackClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            labelBackPressed();
        }
    };

    /**
     * The GatherWS listener is registered before InitControl and AutoLogin, so an automatic
     * login's response reaches this activity; InitControl must run before AutoLogin because the
     * login path and its response use the views it binds.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Build brand " + Build.BRAND);
        setContentView(R.layout.activity_login);
        AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
                getResources().getString(R.string.ADD_WORD_ID),
                getResources().getString(R.string.ADD_WORD_CONVERSATION_LABEL),
                "0", false);

        GatherWS.setOnGatherWSResponse(this);

        //LOAD LAST LOGGED USER
        sharedPreferences = getApplicationContext().getSharedPreferences("LoggedUser", MODE_PRIVATE);
        // Writes to the same "LoggedUser" file that sharedPreferences reads.
        editor = getSharedPreferences("LoggedUser", MODE_PRIVATE).edit();

        Gson gson = new GsonBuilder().serializeNulls().create();
        // An empty default means no stored user, and lastLoggedUser is then expected to be null.
        String json = sharedPreferences.getString("User", "");
        lastLoggedUser = gson.fromJson(json, LoggedUser.class);
        // "ALREADY" asks for the login form to be shown directly instead of the intro; it is reset
        // to "NO" right away, so the next launch shows the intro again.
        String getalready=sharedPreferences.getString("Already","NO");

        InitControl();
        // Auto login runs only when the starting intent carries the "autoLogin" extra set to true.
        if (getIntent().getExtras()!=null &&
                getIntent().getExtras().getBoolean("autoLogin")) {
            AutoLogin();
        }
        InitFacebook();
        if(getalready.equalsIgnoreCase("ALREADY"))
        {
            editor.putString("Already", "NO");
            editor.commit();
            layoutLogin.setVisibility(View.VISIBLE);
            layout_headerimg.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            setRandomBackground();
            layoutLoginSignup.setVisibility(View.GONE);
            img_paging.setVisibility(View.GONE);
            btnFacebookLogin.setVisibility(View.VISIBLE);
            likeButton.setVisibility(View.GONE);
            lblReset.setVisibility(View.GONE);
            setRandomBackground();
        }

    }


    protected void onStart() {
        super.onStart();
    }


    /**
     * On a successful Facebook login the token is made current and the Graph profile is requested;
     * the profile callback then performs the backend social login, while cancel does nothing and
     * errors are only logged.
     */
    private void InitFacebook() {
        callbackManager= CallbackManager.Factory.create();
        // Callback registration

        btnFacebookLogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
                Log.d(TAG, "FF fb onSuccess");
                RequestFBProfile(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                Log.d("FB Login Error"," Facebook login error "+ error.toString());
            }
        });
        btnFacebookLogin.setReadPermissions(Arrays.asList("public_profile, email, user_birthday, user_friends"));
    }

    /**
     * Binds every view, wires the click and editor listeners, applies the light font and sets up
     * the intro pager with its timer. It must finish before the prefill and validation steps at
     * its end, which use the bound fields.
     */
    private void InitControl() {
        lblBack=(TextView)findViewById(R.id.lblBack);
        lblBack.setOnClickListener(lblBackClick);
        lblSignup=(TextView)findViewById(R.id.lblSignupClick);
        lblSignup.setOnClickListener(lblSignupClick);
        lblLogin=(Button)findViewById(R.id.lblLoginClick);
        lblLogin.setOnClickListener(lblLoginClick);
        lblReset=(TextView)findViewById(R.id.reset_pass);
        lblReset.setOnClickListener(lblResetClick);
        lblReset2=(TextView)findViewById(R.id.reset_pass2);
        lblReset2.setOnClickListener(lblResetClick);
        likeButton = (LikeView) findViewById(R.id.BtnFacebookLike);
        likeButton.setForegroundColor(getResources().getColor(R.color.white_color));
        likeButton.setHorizontalAlignment(LikeView.HorizontalAlignment.LEFT);
        likeButton.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        likeButton.setLikeViewStyle(LikeView.Style.BOX_COUNT);
        // Points the like button at a fixed page object with no explicit object type.
        likeButton.setObjectIdAndType("https://www.facebook.com/examplepage",null);

        txtUserName=(EditText)findViewById(R.id.txtUserName);
        txtPassword=(EditText)findViewById(R.id.txtPassword);
        view_password  = (View) findViewById(R.id.view_password);
        imgview_email  = (ImageView) findViewById(R.id.imgview_email);
        imgview_passwordvisible = (ImageView) findViewById(R.id.imgview_passwordvisible);

        layout_password = (RelativeLayout) findViewById(R.id.layout_password);
        btnLogin=(Button)findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(btnLoginClick);

        btnFacebookLogin=(LoginButton)findViewById(R.id.BtnFacebookLogin);

        btnFacebookLogin.setBackgroundResource(R.drawable.facebook);
        btnFacebookLogin.setText("");
        btnFacebookLogin.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // Requests the email permission, which the profile request needs to receive an email
        // field.
        btnFacebookLogin.setReadPermissions("email");

        viewPager = (DynamicViewPager) findViewById(R.id.loginviewpager);

        layoutLogin=(LinearLayout)findViewById(R.id.layoutLogin);
        layoutLoginSignup=(LinearLayout)findViewById(R.id.layoutLoginSignup);
        layout_headerimg= (LinearLayout) findViewById(R.id.layout_headerimg);
        // Keeps the login layout drawn above the pager and header that share its parent.
        layoutLogin.bringToFront();
        layoutMain=(LinearLayout)findViewById(R.id.layoutMain);

        lblSignup.setTypeface(App.LightFont(this));
        lblBack.setTypeface(App.LightFont(this));
        lblLogin.setTypeface(App.LightFont(this));
        lblReset.setTypeface(App.LightFont(this));
        btnFacebookLogin.setTypeface(App.LightFont(this));
        txtUserName.setTypeface(App.LightFont(this));
        txtPassword.setTypeface(App.LightFont(this));
        lblSignup.setTypeface(App.LightFont(this));
        txtPassword.setOnEditorActionListener(onLoginListener);

        //***********PAGING**********************
        img_paging = (ImageView) findViewById(R.id.img_paging);

        //****************************SLIDING LAYOUTS***************************
        randomBackgroundDrawables = new Drawable[NO_OF_RANDOM_IMAGES];
        randomBackgroundDrawablesViewpager= new int[NO_OF_RANDOM_IMAGES];

        // Both arrays must be filled before the pager background is chosen from
        // randomBackgroundDrawablesViewpager below.
        setRandomDrawables();
        setRandomDrawablesViewpager();

        // LOAD QUOTS DATA FROM ARRAY XML
        arrayquotes = getResources().getStringArray(R.array.describe_quotes);

        //************ BACKGROUND CUSTOM VIEWPAGER *******************//
        viewPager.setMaxPages(NO_OF_RANDOM_IMAGES);
        // Picks one of the five pager backgrounds at random; with img_one in three of the five
        // slots, it is chosen three times in five on average.
        viewPager.setBackgroundAsset(randomBackgroundDrawablesViewpager[new Random().nextInt(NO_OF_RANDOM_IMAGES)]);
        viewPager.setAdapter(new LoginPagerAdapter());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            // Updates the indicator image. A move to a page lower than the highest one reached
            // counts as a user swipe and stops auto paging; for example, with currentPosition 2 a
            // swipe to page 1 sets flag_swipe, while moving to page 3 raises currentPosition to 3.
            @Override
            public void onPageSelected(int position) {
                System.out.println("position : " + position + " : " + currentPosition);
                img_paging.setImageResource(pagingres[position]);
                if (position < currentPosition)
                    flag_swipe = true;
                else
                    currentPosition = position;
            }

            // Once auto paging has counted to 4 while the highest page reached is below 3 and no
            // swipe happened, each scroll state change moves the pager to finalposition and then
            // lowers it by one, because of the post-decrement.
            @Override
            public void onPageScrollStateChanged(int state) {
                System.out.println("STATE : " + state + " : " + savePosition + " : " + finalposition);
                if (savePosition <= state) {
                }
                savePosition = state;
                if (currentPosition < 3 && currentPage == 4 && finalposition > 0) {
                    if (!flag_swipe)
                        viewPager.setCurrentItem(finalposition--, true);
                }
            }
        });

        // The Handler is created on the main thread in onCreate, so Update runs there; the
        // TimerTask runs on the timer's own thread and only posts to it, because views may only be
        // changed from the main thread.
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                System.out.println("RUNNABLE : " + finalposition + " : " + currentPage );
                if (flag_swipe) {
                    handler.removeCallbacks(this);
                }
                else if(currentPage == 4) {
                    finalposition = currentPage;
                    handler.removeCallbacks(this);
                } else {
                    // Post-increment shows the current value and then advances it: runs at 0.5,
                    // 3.5, 6.5 and 9.5 seconds show pages 0, 1, 2 and 3, leaving currentPage at 4.
                    viewPager.setCurrentItem(currentPage++, true);
                        finalposition = currentPage;
                }
            }
        };

        timer = new Timer();
        // Starts after 500 ms and repeats every 3000 ms; at the tick after page 3 (about 12.5 s),
        // currentPage is 4, so the task sets flag_swipe and later ticks post nothing, although the
        // timer keeps running until onDestroy.
        timer.schedule(new TimerTask() {
            public void run() {
                if (currentPage == 4) {
                    finalposition = currentPage;
                    handler.removeCallbacks(Update);
                    flag_swipe = true;
                }
                else {
                    if(flag_swipe)
                        handler.removeCallbacks(Update);
                    else
                        handler.post(Update);
                }
            }
        }, 500, 3000);


        //SHOW LAST LOGGED USER DETAILS
        try {
            // Prefills the form from the stored user, with empty fields when there is none; these
            // setText calls come before the text watchers are added, so they do not trigger the
            // email or password checks.
            txtUserName.setText(lastLoggedUser == null ? "" : lastLoggedUser.getEmail());
            txtPassword.setText(lastLoggedUser == null ? "" : lastLoggedUser.getPassword());
        }catch (Exception e){
            e.printStackTrace();
        }
        // Validation is set up after the prefill and before any login trigger can fire.
        initValidationForm();

        txtUserName.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void afterTextChanged(Editable editable) {
                // Rechecks the email after every edit, updating the tick or cross icon and
                // revealing the password row.
                is_Valid_Email(txtUserName);
            }
        });

        txtPassword.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void afterTextChanged(Editable editable) {
                // Rechecks the password length after every edit, enabling the login button at six
                // characters.
                is_imgview_passwordvisible(txtPassword);
            }
        });


    }

    /**
     * Loads the five layoutMain backgrounds into slots matching NO_OF_RANDOM_IMAGES; a failed load
     * is printed and leaves its slot null.
     */
    private void setRandomDrawables() {
        try {
            randomBackgroundDrawables[0] = getResources().getDrawable(R.drawable.rotatinglogin1);
            randomBackgroundDrawables[1] = getResources().getDrawable(R.drawable.rotatinglogin2);
            randomBackgroundDrawables[2] = getResources().getDrawable(R.drawable.rotatinglogin3);
            randomBackgroundDrawables[3] = getResources().getDrawable(R.drawable.rotatinglogin4);
            randomBackgroundDrawables[4] = getResources().getDrawable(R.drawable.rotatinglogin5);
        }catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * img_one fills three of the five slots, so random picks favour it three to one over each of
     * the other images.
     */
    private void setRandomDrawablesViewpager() {
        try {
            randomBackgroundDrawablesViewpager[0]=R.drawable.img_one;
            randomBackgroundDrawablesViewpager[1]=R.drawable.image2;
            randomBackgroundDrawablesViewpager[2]=R.drawable.img_one;
            randomBackgroundDrawablesViewpager[3]=R.drawable.image3;
            randomBackgroundDrawablesViewpager[4]=R.drawable.img_one;

        }catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Picks a uniform random index from 0 to 4 into the preloaded backgrounds.
     */
    private void setRandomBackground() {
        layoutMain.setBackgroundDrawable(randomBackgroundDrawables[new Random().nextInt(NO_OF_RANDOM_IMAGES)]);
    }

    /**
     * The username gets two separate rules, not empty and a valid email, and the password must not
     * be empty; form.isValid checks them all together.
     */
    private void initValidationForm() {
        form = new Form(this);
        form.addField(EditTextField.using(txtUserName)
                .validate(NotEmpty.build(this)));
        form.addField(EditTextField.using(txtUserName)
                .validate(IsEmail.build(this)));
        form.addField(EditTextField.using(txtPassword)
                .validate(NotEmpty.build(this)));
    }

    /**
     * Handles any editor action on the password field. It returns true only when the form is valid
     * and a login has started, so an invalid form falls back to the default keyboard handling.
     */
    TextView.OnEditorActionListener onLoginListener=new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled=false;
            if (form.isValid()) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtPassword.getApplicationWindowToken(), 0);
                // Starts the credential login with the raw field text; the email is not trimmed
                // here.
                Login(txtUserName.getText().toString(),txtPassword.getText().toString());
                handled=true;
            }
            return handled;
        }
    };

    /**
     * Hides the keyboard and starts the credential login only when every rule in form passes.
     */
    View.OnClickListener btnLoginClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (form.isValid()) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtPassword.getApplicationWindowToken(), 0);
                Login(txtUserName.getText().toString(),txtPassword.getText().toString());

            }
        }
    };

    /**
     * Switches from the intro to the login form by showing layoutLogin and the Facebook button
     * while hiding the header, pager, indicator, signup row, like button and reset link.
     */
    View.OnClickListener lblLoginClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            layoutLogin.setVisibility(View.VISIBLE);
            layout_headerimg.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            setRandomBackground();
            layoutLoginSignup.setVisibility(View.GONE);
            img_paging.setVisibility(View.GONE);
            btnFacebookLogin.setVisibility(View.VISIBLE);
            likeButton.setVisibility(View.GONE);
            lblReset.setVisibility(View.GONE);
            setRandomBackground();
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        }
    };

    /**
     * Posts the social profile to "sociallogin/" plus the given type under the tag "SocialLogin",
     * which OnResultReceived and OnErrorReceived use to route the answer. The progress dialog is
     * shown first and is dismissed in startApplication or OnErrorReceived.
     */
    private void Login(SocialInfo user,String type) {
        ProgressDialogShow();
        try {
            JSONStringer reqParam = new JSONStringer()
                    .object()
                    .key("accesstoken").value(getResources().getString(R.string.access_token))
                    .key("email").value(user.getEmail())
                    .key("platform").value("Android")
                    .key("firstname").value(user.getFirstname())
                    .key("dob").value(user.getBirthday())
                    .key("imageurl").value(user.getImage())
                    .endObject();

            GatherWS.sendPOSTRequest(App.serviceUrl + "sociallogin/"+type, reqParam, "SocialLogin");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by both reset links; opens the password reset screen with the slide transition.
     */
    private View.OnClickListener lblResetClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        }
    };

    /**
     * Opens the signup screen, prefilled from the Facebook profile when one was loaded; the result
     * comes back to onActivityResult under SIGNUP_USER.
     */
    private void UserSignup() {
        Intent intent=new Intent(LoginActivity.this,SignUpNewActivity.class);
        if(socialUserLogged != null) {
            intent.putExtra("email", socialUserLogged.getEmail());
            intent.putExtra("firstname", socialUserLogged.getFirstname());
            intent.putExtra("birthday", socialUserLogged.getBirthday());
            intent.putExtra("imageurl", socialUserLogged.getImage());
        }
        startActivityForResult(intent,SIGNUP_USER);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    /**
     * Posts the username and password to "login" with isfacebook set to "0" under the tag "Login";
     * the progress dialog stays up until a response handler dismisses it.
     */
    private void Login(String username, String password) {
        ProgressDialogShow();
        try {
            JSONStringer reqParam = new JSONStringer()
                    .object()
                    .key("accesstoken").value(getResources().getString(R.string.access_token))
                    .key("username").value(username)
                    .key("password").value(password)
                    .key("platform").value("Android")
                    .key("isfacebook").value("0")
                    .endObject();
            GatherWS.sendPOSTRequest(App.serviceUrl + "login", reqParam, "Login");

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the login path from the stored user's isfacebook flag: stored credentials go straight
     * to the backend, while a Facebook user is re-logged through the SDK's current token and
     * profile request.
     */
    private void AutoLogin() {
       if (!lastLoggedUser.isfacebook())
       {
           Login(lastLoggedUser.getEmail(), lastLoggedUser.getPassword());
       }else
       {
           AccessToken accessToken = AccessToken.getCurrentAccessToken();
           RequestFBProfile(accessToken);
       }
    }


    /**
     * Does nothing when the token is null; otherwise asks the Graph API for the listed profile
     * fields and hands the answer to FBProfileRequest when the asynchronous request completes.
     */
    private void RequestFBProfile(AccessToken currentAccessToken) {
        if(currentAccessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(currentAccessToken, FBProfileRequest);
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,link,birthday,picture,email,gender");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * Builds a SocialInfo from the Graph answer, using an empty string for each missing key, then
     * logs in through the social endpoint; a null object leaves socialUserLogged unchanged and
     * sends nothing.
     */
    GraphRequest.GraphJSONObjectCallback FBProfileRequest = new GraphRequest.GraphJSONObjectCallback() {
        @Override
        public void onCompleted(JSONObject object, GraphResponse response) {
            try {
                if(object!=null)
                {
                    socialUserLogged = new SocialInfo();
                    socialUserLogged.setId(object.has("id") ? object.getString("id"):"");
                    socialUserLogged.setFirstname(object.has("name") ? object.getString("name"):"");
                    socialUserLogged.setEmail(object.has("email") ? object.getString("email"):"");
                    socialUserLogged.setBirthday(object.has("birthday") ? object.getString("birthday"):"");
                    // The profile picture URL is derived from the Graph id, so an empty id gives a
                    // URL without one.
                    socialUserLogged.setImage("http://graph.facebook.com/"+socialUserLogged.getId()+"/picture?type=large");
                    Login(socialUserLogged,"facebook");

                } // END IF
            } // END TRY
            catch (JSONException e) {
                e.printStackTrace();
            }
        } // END METHOD ONCOMPLETED

    }; // END GRAPHREQUEST GRAPHJSONOBJECTCALLBACK FBPROFILEREQUEST


    @Override
    protected void onResume() {
        super.onResume();
        AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(getApplicationContext(), getResources().getString(R.string.ADD_WORD_ID));
    }

    /**
     * Every result goes to callbackManager first, so the Facebook login button receives its own
     * result. A successful signup then logs in at once: accounts registered through social sign-in
     * use the social endpoint with the returned fields, and others use the returned email and
     * password.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case SIGNUP_USER  :{
                if(resultCode== Activity.RESULT_OK){
                    // The "social" extra defaults to false, so a result without it is handled as a
                    // credential signup.
                    boolean registeredWithSocial = data.getExtras().getBoolean("social",false);
                    txtUserName.setText(data.getExtras().getString("email"));
                    if(registeredWithSocial){
                        SocialInfo u = new SocialInfo();
                        u.setEmail(txtUserName.getText().toString());
                        u.setFirstname(data.getExtras().getString("firstname"));
                        u.setBirthday(data.getExtras().getString("birthday"));
                        u.setImage(data.getExtras().getString("imageurl"));
                        Login(u,"facebook");
                    }else {
                        txtPassword.setText(data.getExtras().getString("password"));
                        Login(txtUserName.getText().toString(), txtPassword.getText().toString());
                    }
                }
                break;
            }
            default:break;
        }
    }

    /******GO TO MAINACTIVITY********/
    private void startApplication() {
        Intent intent=new Intent(LoginActivity.this,MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        ProgressDialogDismiss();
        finish();
    }

    /**
     * Holds the Facebook profile fields passed from the Graph callback to the social login request
     * and to the signup intent.
     */
    private class SocialInfo{

        private String id,birthday,email,firstname,image;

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
     * Back while the login form is showing returns to the intro and consumes the key; in every
     * other case the default handling applies.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result=false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (layoutLogin.getVisibility() == View.VISIBLE))
        {
            labelBackPressed();
            result = true;
        }else
            result = super.onKeyUp(keyCode, event);
        return result;
    }


     @Override
    public void OnGatherWSComplete(String tag) {

    }

    /**
     * A 404 on a social login opens signup with the loaded profile. Every error then dismisses the
     * dialog and shows the server's "message" field, and a response without that field shows no
     * alert.
     */
    @Override
    public void OnErrorReceived(JSONObject json, int errorCode, String tag) {

         switch (tag) {
             case "SocialLogin":
                 if (errorCode == 404) {
                     UserSignup();
                 }
                 break;
         }
        ProgressDialogDismiss();
        try {
            Utils.showAlert(this,json.getString("message"));
        } catch (JSONException e) {e.printStackTrace();}
    }

    /**
     * Both tags share one parser: data.id and data.email go into App, then the full data object is
     * decoded into a LoggedUser, stored and used to tag crash reports before the main screen
     * opens. A parse failure is printed and keeps the user on this screen.
     */
    @Override
    public void OnResultReceived(JSONObject json, String tag) {
        switch (tag) {
            case "SocialLogin":
            case  "Login":
                try {
                    customerId = json.getJSONObject("data").getString("id");
                    App.setCustomerId(customerId);
                    App.setCustomerLogin(json.getJSONObject("data").getString("email"));
                    // JSONTypeAdapter.booleanAsIntAdapter is registered for both boxed and
                    // primitive boolean, so every boolean field of LoggedUser is decoded through
                    // it.
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(Boolean.class, JSONTypeAdapter.booleanAsIntAdapter)
                            .registerTypeAdapter(boolean.class, JSONTypeAdapter.booleanAsIntAdapter)
                            .serializeNulls().create();
                    try {
                        LoggedUser m = gson.fromJson(json.getString("data"), LoggedUser.class);
                        if (m != null) {
                            // Stores whatever the password field holds, and marks the user as
                            // Facebook-based from the tag, so the next AutoLogin chooses the
                            // matching path.
                            m.setPassword(txtPassword.getText().toString());
                            m.setIsfacebook(tag.equals("SocialLogin"));
                            CommonUtils.StoreLoggeduser(m);
                            Crashlytics.setUserIdentifier(m.getId());
                            Crashlytics.setUserEmail(m.getEmail());
                            // Joins the first and last name with a space and trims the result, so
                            // an empty last name leaves no trailing space.
                            Crashlytics.setUserName(String.format(m.getFirstname() + " " + m.getLastname()).trim());
                            startApplication();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    // CUSTOM VIEW PAGER
    private class LoginPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Inflates one overlay per page and fills its quote text and image by position. The
         * inflated view is returned, so it is the object isViewFromObject matches and destroyItem
         * removes.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout layout = new LinearLayout(LoginActivity.this);
            LayoutInflater playInflater = getLayoutInflater();
            View custom = playInflater.inflate(R.layout.cutom_viewpageroverlay, null);
            ImageView img_quote = (ImageView) custom.findViewById(R.id.img_quote);
            txt_quotes = (TextView) custom.findViewById(R.id.txt_quotes);
            try {
                final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.MATCH_PARENT);
                System.out.println("currentPage : " + currentPage + " position : " + position);
                txt_quotes.setText(arrayquotes[position]);
                img_quote.setImageResource(quoteImg[position]);
                layout.setLayoutParams(layoutParams);

                // Gives the overlay a fixed 180 by 180 size centred in its parent.
                ActionBar.LayoutParams layoutParams_btn = new ActionBar.LayoutParams(180, 180, Gravity.CENTER);

                custom.setLayoutParams(layoutParams_btn);

            } catch (Exception e) {
                System.out.println(e.getMessage().toString());
            }

            container.addView(custom);
            container.addView(layout);

            return custom;
        }
    }


    /*
    *
     METHOD FOR -- ValidEmailID Check To User Login Screen
    */
    public void is_Valid_Email(EditText edt)
    {
        if(!edt.getText().toString().equals(null))
        {
            if(!isEmailValid(edt.getText().toString()))
            {
                imgview_email.setVisibility(View.VISIBLE);
                imgview_email.setBackgroundResource(R.drawable.close);
                mEmail=null;
                flag_email=false;
            }
            else
            {
                mEmail = edt.getText().toString().trim();
                imgview_email.setVisibility(View.VISIBLE);
                txtUserName.setError(null);
                imgview_email.setBackgroundResource(R.drawable.righttick);


                if(!flag_email)
                {
                    Animation animate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideright_left);
                    view_password.startAnimation(animate);
                }
                flag_email=true;
                layout_password.setVisibility(View.VISIBLE);

            }
        }

        else
        {
            imgview_email.setVisibility(View.VISIBLE);
            imgview_email.setBackgroundResource(R.drawable.close);
            mEmail=null;
            flag_email=false;
        }
    }

    /**
     * Compiles EMAIL_PATTERN on each call and matches the whole string, so surrounding spaces make
     * it fail.
     */
    public boolean isEmailValid(String email) {
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /*
     *
      METHOD FOR -- PASSWORD VISIBLE / INVISIBLE
     */
    private static final String PASSWORD_PATTERN = "((?=.*\\d)(?=.*[A-Za-z]).{6,20})";
    /**
     * At six or more characters the login button is enabled and styled, and the eye icon gets a
     * toggle listener that replaces any earlier one; shorter text shows the cross icon and leaves
     * the button unchanged.
     */
    public void is_imgview_passwordvisible(final EditText edt)
    {
        if(edt.getText().length()>=6)
        {
            imgview_passwordvisible.setVisibility(View.VISIBLE);
            imgview_passwordvisible.setBackgroundResource(R.drawable.invisible);
            btnLogin.setEnabled(true);
            btnLogin.setBackgroundResource(R.drawable.btn_white_border);
            btnLogin.setTextColor(Color.WHITE);


            imgview_passwordvisible.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switches between the visible and hidden password input types and swaps the
                    // icon to match.
                    if (edt.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                        edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        imgview_passwordvisible.setBackgroundResource(R.drawable.invisible);
                    } else {
                        edt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        imgview_passwordvisible.setBackgroundResource(R.drawable.visible);
                    }
                    // Changing the input type moves the cursor, so it is put back at the end of
                    // the text.
                    edt.setSelection(edt.getText().length());
                }
            });
        }
        else
        {
            imgview_passwordvisible.setVisibility(View.VISIBLE);
            imgview_passwordvisible.setBackgroundResource(R.drawable.close);
        }
    }

    // SLIDE LAYOUT ANIMATION RIGHT
    public void slideToRight(View view){
        TranslateAnimation animate = new TranslateAnimation(0,view.getWidth(),0,0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

    // SLIDE LAYOUT ANIMATION LEFT
    public void slideToLeft(View view){
        TranslateAnimation animate = new TranslateAnimation(0,-view.getWidth(),0,0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

    // SLIDE LAYOUT ANIMATION ENDING WINDOW TO BOTTOM
    public void slideToBottom(View view){
        // Moves the view down by its own height; a view with no layout yet has height 0 and does
        // not move.
        TranslateAnimation animate = new TranslateAnimation(0,0,0,view.getHeight());
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

    // SLIDE LAYOUT ANIMATION TO TOP
    public void slideToTop(View view){
        TranslateAnimation animate = new TranslateAnimation(0,0,0,-view.getHeight());
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

}
