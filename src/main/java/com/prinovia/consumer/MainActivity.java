package com.prinovia.consumer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braintreepayments.api.AndroidPay;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.interfaces.TokenizationParametersListener;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.flurry.android.FlurryAgent;
import com.prinovia.classes.App;
import com.prinovia.classes.Merchant;
import com.prinovia.classes.MerchantCashback;
import com.prinovia.classes.RedeemPromoCodes;
import com.prinovia.classes.Utils;
import com.prinovia.dialogs.BillSplitTutorialDialog;
import com.prinovia.dialogs.CommonConfirmDialog;
import com.prinovia.merchant.MerchantLocationScreen;
import com.prinovia.merchant.MerchantProfileScreenBillSplit;
import com.prinovia.merchant.MerchantScreen;
import com.prinovia.merchant.PromoCodeShareScreen;
import com.prinovia.merchant.SocialWebViewScreen;
import com.prinovia.merchant.billsplit.BillSplit;
import com.prinovia.merchant.billsplit.JoinTable;
import com.prinovia.model.Customer;
import com.prinovia.model.PaymentMethod;
import com.prinovia.model.Promotion;
import com.prinovia.model.Reward;
import com.prinovia.model.TableEvent;
import com.prinovia.myplaces.MyPlacesScreen;
import com.prinovia.services.GCMRegistrationService;
import com.prinovia.utils.GatherLocation;
import com.prinovia.utils.GatherWS;
import com.prinovia.utils.GatherWS.GatherWSListener;
import com.prinovia.utils.JSONTypeAdapter;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.LineItem;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EmptyStackException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The activity implements the Braintree, GatherWS and Google API listener interfaces itself, so
 * payment errors, payment nonces, web service responses and connection failures all arrive here
 * first and are then routed to whichever screen mainContent is displaying.
 */
public class MainActivity extends baseActivity implements View.OnClickListener, View.OnTouchListener, BraintreeErrorListener, PaymentMethodNonceCreatedListener, GatherWSListener,GoogleApiClient.OnConnectionFailedListener {
    /**
     * Assigned in onCreate to the most recently created activity; screens, dialogs and the
     * callbacks below reach this activity and its public fields through getInstance(), which
     * returns null until onCreate has reached that assignment.
     */
    private static MainActivity instance = null;
    /**
     * Request codes below are matched as case labels in onActivityResult and
     * onRequestPermissionsResult, so each value must stay distinct within its own switch.
     */
    public static final int PICK_IMAGE = 2;
    public static final int PICK_Camera_IMAGE = 3;
    public static final int MY_SCAN_REQUEST_CODE = 100;
    public static final int MY_SCAN_REQUEST_CODE_MERCHANT_PROFILE = 101;
    /**
     * Used for the masked wallet request in payWithAndroidPay; the full wallet request that
     * follows uses REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET.
     */
    public static final int ANDROIDPAY_RESULT = 102;
    private static final int RC_SIGN_IN = 103;
    public static final int OPENED_FROM_PUSH_NOTIFICATION = 104;
    public static final int REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET = 105;
    public static final int CLIENT_TOKEN_REQUEST_CODE = 501;
    /**
     * Used when the GPS dialog opens the system location settings; the return is handled by
     * re-reading location availability.
     */
    public static final int SETTINGS_REQUEST_CODE = 500;
    /**
     * The three permission codes map to fine location, camera and phone calls; their answers
     * update location finding or the App flags.
     */
    public static final int PERMISSIONS_REQUEST_LOCATION = 201;
    public static final int PERMISSIONS_REQUEST_CAMERA = 202;
    public static final int PERMISSIONS_REQUEST_PHONE = 203;

    /**
     * Braintree client token taken from the ClientTokenForAndroidPay response; it is reused when
     * the full wallet is tokenized, and handleSignInResult uses it once and then empties it.
     */
    private String clientToken;
    private InputMethodManager imm;
    /**
     * Recreated for each Android Pay run in payWithAndroidPay and again before a full wallet is
     * tokenized in onActivityResult.
     */
    public BraintreeFragment mBraintree;
    /**
     * Starts as the sign-in client built in onCreate; payWithAndroidPay replaces it with the
     * client Braintree supplies, and getFullWalletRequest uses whichever one is current at that
     * time.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Requested together with email during Google sign-in so the signed-in account carries the
     * payments scope.
     */
    private static final String WALLET_SCOPE = "https://www.googleapis.com/auth/payments.make_payments";
    /**
     * Reset at the start of every enableLocationFinder call and set only once location checks are
     * running; its negation decides whether the disabled-location banner shows.
     */
    private boolean gpsActivated = false;
    Point size;
    ImageView back, home, home_btn, subMenuButton, imgBtnSearch;
    RelativeLayout mainContent;
    LinearLayout searchBar;
    FrameLayout frameLayout;
    EditText txtSearchMerchant;
    /**
     * menuAnimating blocks new menu toggles while a 500 ms slide runs; menuOpen flips only when a
     * slide ends.
     */
    boolean searchAnimating, menuAnimating, menuOpen;
    private boolean searchOpen;
    Context context;
    RelativeLayout gps_label_main;
    Uri selectedImageUri = null;

    ListView menuList;
    LinearLayout menuLayout;
    ArrayAdapter<String> myListAdapter;
    public MerchantScreen merchantScreen;
    public PromoCodeShareScreen promoCodeScreen;
    public GatheredCashScreen gatheredCashScreen;
    MerchantLocationScreen merchantLocationScreen;
    public MyProfileScreen myProfileScreen;
    public MyPlacesScreen myplacesScreen;
    /**
     * Screen back stack: the last element is the screen on display and back navigation pops from
     * the end. Entries are LinearLayouts so they can be added straight into mainContent.
     */
    public ArrayList<LinearLayout> activityList;
    String[] items ;
    App app;
    public Button leaveTableButton;
    String customerId;
    ActionBar actionBar;

    TextView tv_cashback, tv_view_cash, tv1;
    RelativeLayout relativeLayout_menu_footer;
    boolean isGpsLabelShowing = false;
    /**
     * Index of the highlighted menu row: 0 locations, 1 profile, 2 saved locations, 3 share, 4
     * help, 5 log out, and 9 for the cash footer and GatheredCashScreen.
     */
    int currentMenuItem = 0;
    private String TAG = getClass().getName();

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Opens a Flurry session on every start; onStop ends it, so sessions follow the visible
     * lifetime of the activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));
    }

    /**
     * Undoes the GatherWS registration made in onCreate and removes the cached merchant distance
     * search stored in the LoginResponse preferences before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        GatherWS.removeOnGatherWSResponse(this);
        Log.d(TAG, "destroy main");
        SharedPreferences sharedPreferences = getSharedPreferences("LoginResponse", MODE_PRIVATE);
        sharedPreferences.edit().remove("MerchantDistanceSearchResponse").apply();
        super.onDestroy();

    }

    /**
     * Counterpart of onStart and onResume: ends the Flurry session and deactivates Facebook app
     * event logging.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AppEventsLogger.deactivateApp(MainActivity.getInstance(), getResources().getString(R.string.facebook_app_id));
        FlurryAgent.onEndSession(this);
    }

    /**
     * The table event receiver is registered here and unregistered in onPause, so table broadcasts
     * are handled only while this activity is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // From API 33 the receiver must declare whether it is exported; registering it as not
        // exported keeps broadcasts from other apps from reaching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mMessageReceiver, new IntentFilter("table_data_event"), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mMessageReceiver, new IntentFilter("table_data_event"));
        AppEventsLogger.activateApp(MainActivity.getInstance(), getResources().getString(R.string.facebook_app_id));
        // Runs on every resume so returning from settings or another app re-reads permission and
        // GPS state; it can prompt for the location permission again.
        enableLocationFinder();
    }

    /**
     * An empty grantResults array, which the platform delivers when the request is interrupted, is
     * ignored in every branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "LOCATION Authorized");
                        enableLocationFinder();
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        showGPSDialog();
                    }
                }
                break;
            }
            case PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0) {
                    // isCameraEnabled and isPhoneEnabled return false while a request is pending;
                    // the real answer is stored in the App flags here once the user responds.
                    App.isCameraEnabled = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                break;
            }
            case PERMISSIONS_REQUEST_PHONE: {
                if (grantResults.length > 0) {
                    App.isPhoneEnabled = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                break;
            }
        }
    }

    /**
     * Stops location checks while in the background; enableLocationFinder starts them again on
     * resume. The receiver is removed here to pair with its registration in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        App.GatherLOC.disableLocationChecks();
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * Builds the shell in a set order: picks up a customer id from a push intent, registers for
     * GatherWS responses, starts push registration and Google sign-in, requests the profile, then
     * inflates the layout, wires the custom action bar, menu, search field and footer, and finally
     * shows the merchant list as the only stack entry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "MainActivity loading...");
        this.context = this;

        Intent pushIntent = getIntent();
        if (pushIntent != null && pushIntent.getExtras() != null) {
            // A relaunch from the recent-apps list delivers the old intent with
            // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY set, so that case skips the push customer id
            // instead of applying it again.
            if (pushIntent.getExtras().containsKey("PNCustomerID") && (pushIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                App.setCustomerId(pushIntent.getExtras().getString("PNCustomerID"));
                Log.d(TAG, "Opened customerID from push message: " + App.getCustomerId());
            }
        }

        // Registration happens before the profile request below is sent, so its CustomerProfile
        // response is delivered to OnResultReceived.
        GatherWS.setOnGatherWSResponse(this);
        startGCMRegistration();

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(WALLET_SCOPE))
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // The CustomerProfile response stores the parsed customer in App and fills the cashback
        // text in the menu footer.
        loadUserProfile(App.getCustomerId());

        setContentView(R.layout.main_activity);

        // From here on getInstance() returns this activity; the listeners, fonts and screens set
        // up below all reach it that way.
        instance = this;
        mainContent = (RelativeLayout) findViewById(R.id.main_content);
        frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        // The full-screen overlay stays hidden until the menu opens; while visible it takes taps
        // on the shifted content and closes the menu.
        frameLayout.setVisibility(View.GONE);
        frameLayout.setBackgroundResource(R.drawable.menubackground);
        frameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateMenu();
            }
        });
        // The custom bar fills the whole action bar, and zeroing the parent Toolbar's content
        // insets removes the default gap on its left edge.
        View customBar = getLayoutInflater().inflate(R.layout.custom_bar, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(customBar, layoutParams);
        ((Toolbar) customBar.getParent()).setContentInsetsAbsolute(0, 0);

        View actionBarCustomView = actionBar.getCustomView();
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        // These controls live inside the custom action bar view, so they are looked up in that
        // view.
        leaveTableButton = (Button) actionBarCustomView.findViewById(R.id.btnLeave);
        back = (ImageView) actionBarCustomView.findViewById(R.id.back_button);
        searchBar = (LinearLayout) actionBarCustomView.findViewById(R.id.lnrSearch);
        txtSearchMerchant = (EditText) actionBarCustomView.findViewById(R.id.txtSearchMerchant);
        imgBtnSearch = (ImageView) actionBarCustomView.findViewById(R.id.btnSearch);
        home_btn = (ImageView) actionBarCustomView.findViewById(R.id.menu_button);
        txtSearchMerchant.setTypeface(App.LightFont(MainActivity.getInstance()));

        // The banner tells the user location is off; tapping it opens the same GPS dialog used
        // after a permission refusal.
        gps_label_main = (RelativeLayout) findViewById(R.id.relativeLayout_gps);

        System.out.println("isGpsLabelShowing = " + isGpsLabelShowing);
        gps_label_main.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGPSDialog();
            }
        });
        // Hides the keyboard first so it does not sit over the menu, and reattaches the adapter so
        // every row is redrawn with the highlight from getCurrentMenuItem before the menu slides
        // in.
        home_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                menuList.setAdapter(myListAdapter);
                myListAdapter.notifyDataSetChanged();
                animateMenu();
            }
        });

//		Screen back stack
        activityList = new ArrayList<>();

        app = (App) getApplication();
        System.out.println("while first = " + app.getCustomerDetails());
        imm = (InputMethodManager) getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The action bar back arrow takes the same stack-aware path as the hardware back key.
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                menuBackPressed();
            }
        });
        home = (ImageView) findViewById(android.R.id.home);

        subMenuButton = (ImageView) findViewById(R.id.sub_menu);

        menuList = (ListView) findViewById(R.id.lv_menu);
        menuLayout = (LinearLayout) findViewById(R.id.relative_menu);

        tv_view_cash = (TextView) findViewById(R.id.menu_tv_view_cash);
        tv_cashback = (TextView) findViewById(R.id.menu_tv_cashback);

        Button btnLeave=(Button)findViewById(R.id.btnLeave);
        // Leaving a table first asks for confirmation; only OnConfirm sends the leave request.
        btnLeave.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LeaveCurrentMerchantTableConfirmation();
            }
        });

        relativeLayout_menu_footer = (RelativeLayout) findViewById(R.id.relativeLayout_menu_footer);
        // Starts with the locations row highlighted, matching the merchant list shown below.
        setCurrentMenuItem(0);

//		Start main content from the merchant list
        mainContent.removeAllViews();
        SharedPreferences sharedPreferences = getInstance().getApplicationContext().getSharedPreferences("LoggedUser", MODE_PRIVATE);
        String shouldShowTutorial = sharedPreferences.getString("shouldShowTutorial", "0");
        customerId = App.getCustomerId();
        // The merchant list is the root of the back stack; refreshViews then hides the back button
        // since the stack holds one entry, and the timestamp starts the two-hour clock that
        // shouldRefreshMerchantList checks.
        merchantScreen = new MerchantScreen(MainActivity.getInstance());
        mainContent.addView(merchantScreen);
        activityList.add(merchantScreen);
        refreshViews();
        App.merchantListRefreshTimeInMillis = System.currentTimeMillis();

        // A shouldShowTutorial value of "1" in the LoggedUser preferences opens the tutorial
        // activity on top of the merchant list; any other value, including the default "0", skips
        // it.
        if (shouldShowTutorial.equals("1")) {
            Intent intent = new Intent(this, UserTutorialActivity.class);
            startActivity(intent);
        }

        items = getResources().getStringArray(R.array.menu);
        // Rows are recycled, so every call resets font and colour, because a reused row may still
        // carry the highlight of another position. The row whose position equals
        // getCurrentMenuItem() is bold in coral, the rest regular in white. items and the adapter
        // both read R.array.menu, so positions match.
        myListAdapter=new ArrayAdapter<String>(this, R.layout.menu_list_item,R.id.menu_tv,getResources().getStringArray(R.array.menu)) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                  if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) MainActivity.getInstance().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate( R.layout.menu_list_item, parent,false);
                  }
                tv1 = (TextView) convertView.findViewById(R.id.menu_tv);
                tv1.setVisibility(View.VISIBLE);
                tv1.setTypeface(App.menschRegularFont(MainActivity.getInstance()));
                tv1.setText(items[position]);
                System.out.println("MENU ITEM : " + items[position] + position);

                if (position == getCurrentMenuItem()) {
                    Log.d(TAG, position + "menu first item font slected ");
                    tv1.setTypeface(App.menschBoldFont(MainActivity.getInstance()));
                    tv1.setTextColor(getResources().getColor(R.color.app_coral_dark));
                } else {
                    tv1.setTypeface(App.menschRegularFont(MainActivity.getInstance()));
                    tv1.setTextColor(getResources().getColor(R.color.white_color));
                }
                tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                return convertView;
            }
        };
        menuList.setAdapter(myListAdapter);
        tv_cashback.setTypeface(App.LightFont(getInstance()));
        tv_view_cash.setTypeface(App.LightFont(getInstance()));

        // If a GatheredCashScreen is already on the stack, every entry above it is dropped and it
        // is shown again; otherwise a new one is built and pushed. Example: [merchants, cash,
        // profile] becomes [merchants, cash].
        relativeLayout_menu_footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                animateMenu();
                setCurrentMenuItem(9);
                Log.d(TAG,activityList.contains(gatheredCashScreen)+" condition ");
                if(activityList.contains(gatheredCashScreen))
                {
                    int index = activityList.indexOf(gatheredCashScreen);
                    activityList.subList(index+1, activityList.size()).clear();
                    // The worker thread only posts back through runOnUiThread; every view and
                    // stack change in these handlers runs on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mainContent.removeAllViews();
                                    mainContent.addView(gatheredCashScreen);
                                    refreshViews();
                                }
                            });
                        }
                    }).start();
                }
                else
                {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mainContent.removeAllViews();
                                    gatheredCashScreen = new GatheredCashScreen(getInstance(),customerId);
                                    mainContent.addView(gatheredCashScreen);
                                    activityList.add(gatheredCashScreen);
                                    refreshViews();
                                }
                            });
                        }
                    }).start();
                }
            }
        });
        // Dispatches on the tapped row's text in upper case, so R.array.menu entries must read
        // LOCATIONS, PROFILE, SAVED LOCATIONS, SHARE, HELP or LOG OUT in any letter case; other
        // text only closes the menu and restyles the row.
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                animateMenu();
                Log.d(TAG, position + " clicked "  );
                TextView tv_selected = (TextView) view.findViewById(R.id.menu_tv);
                String selectedMenu = tv_selected.getText().toString().toUpperCase();

                // Styles the tapped row at once; the other rows keep their old look until the
                // adapter redraws them the next time the menu button opens the menu.
                tv_selected.setTypeface(App.menschBoldFont(MainActivity.getInstance()));
                tv_selected.setTextColor(getResources().getColor(R.color.app_coral_dark));

                switch (selectedMenu) {
                    case "LOCATIONS":

                        Log.d(TAG,activityList.contains(merchantScreen)+" condition ");
                        // Both branches end with the merchant list as the only stack entry and the
                        // merchant id emptied when a list already existed. An existing list is
                        // reused unless shouldRefreshMerchantList reports enough movement or
                        // elapsed time, in which case a new MerchantScreen replaces it.
                        setCurrentMenuItem(0);
                        if(activityList.contains(merchantScreen))
                        {
                            App.setMerchantId("");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // shouldRefreshMerchantList resets its stored position
                                            // and timestamp when it returns true, so it is called
                                            // once here and its answer acted on.
                                            if (shouldRefreshMerchantList()) {
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        getInstance().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Log.d(TAG, "Before show progress dialog");
                                                                mainContent.removeAllViews();
                                                                merchantScreen = new MerchantScreen(instance);
                                                                mainContent.addView(merchantScreen);
                                                                activityList.clear();
                                                                activityList.add(merchantScreen);
                                                                refreshViews();
                                                            }
                                                        });
                                                    }
                                                }).start();
                                            } else {
                                                mainContent.removeAllViews();
                                                mainContent.addView(merchantScreen);
                                                activityList.clear();
                                                activityList.add(merchantScreen);
                                            }
                                            // In the refresh branch this runs before the posted
                                            // rebuild, which calls refreshViews again once the new
                                            // list is in place.
                                            refreshViews();
                                        }
                                    });
                                }
                            }).start();
                        }
                        else
                        {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                   getInstance().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.d(TAG, "Before show progress dialog");
                                                mainContent.removeAllViews();
                                                merchantScreen = new MerchantScreen(instance);
                                                mainContent.addView(merchantScreen);
                                                activityList.clear();
                                                activityList.add(merchantScreen);
                                                refreshViews();
                                            }
                                        });
                                    }
                            }).start();
                        }
                        break;
                    // Unlike the other entries, a profile already on the stack is removed together
                    // with everything above it and a freshly built screen is pushed. Example:
                    // [merchants, profile, edit] is cut to [merchants], then becomes [merchants,
                    // new profile].
                    case "PROFILE":
                        Log.d(TAG,activityList.contains(myProfileScreen)+" condition ");
                        setCurrentMenuItem(1);
                        if(activityList.contains(myProfileScreen))
                        {
                            int index = activityList.indexOf(myProfileScreen);
                            activityList.subList(index, activityList.size()).clear();
                            // The progress dialog covers the time MyProfileScreen takes to build
                            // on the worker thread; it is dismissed after the screen is attached
                            // on the UI thread.
                            ProgressDialogShow();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    myProfileScreen = new MyProfileScreen(getInstance());
                                    myProfileScreen.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                    getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mainContent.removeAllViews();
                                            mainContent.addView(myProfileScreen);
                                            activityList.add(myProfileScreen);
                                            refreshViews();
                                            ProgressDialogDismiss();
                                            Log.d(TAG, "after progress bar dismiss");
                                        }
                                    });
                                }
                            }).start();
                        }
                        else
                        {
                            ProgressDialogShow();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    myProfileScreen = new MyProfileScreen(getInstance());
                                    myProfileScreen.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                    getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mainContent.removeAllViews();
                                            mainContent.addView(myProfileScreen);
                                            activityList.add(myProfileScreen);
                                            refreshViews();
                                            ProgressDialogDismiss();
                                            Log.d(TAG, "after progress bar dismiss");
                                        }
                                    });
                                }
                            }).start();
                        }
                        System.gc();
                        break;
                    // An existing places screen is reused with every entry above it dropped;
                    // otherwise a new one is pushed on top of the current stack.
                    case "SAVED LOCATIONS":
                        Log.d(TAG,activityList.contains(myplacesScreen)+" condition ");
                        setCurrentMenuItem(2);
                        if(activityList.contains(myplacesScreen))
                        {
                            int index = activityList.indexOf(myplacesScreen);
                            activityList.subList(index+1, activityList.size()).clear();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mainContent.removeAllViews();
                                            mainContent.addView(myplacesScreen);
                                            refreshViews();
                                        }
                                    });
                                }
                            }).start();
                        }
                        else
                        {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mainContent.removeAllViews();
                                            myplacesScreen = new MyPlacesScreen(MainActivity.this);
                                            mainContent.addView(myplacesScreen);
                                            activityList.add(myplacesScreen);
                                            refreshViews();
                                        }
                                    });
                                }
                            }).start();
                        }
                        System.gc();
                        break;
                    // Same reuse rule as saved locations; a new share screen is sized to fill
                    // mainContent before being pushed.
                    case "SHARE":
                        Log.d(TAG,activityList.contains(promoCodeScreen)+" condition ");
                        setCurrentMenuItem(3);
                        if(activityList.contains(promoCodeScreen))
                        {
                            int index = activityList.indexOf(promoCodeScreen);
                            activityList.subList(index+1, activityList.size()).clear();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mainContent.removeAllViews();
                                            mainContent.addView(promoCodeScreen);
                                            refreshViews();
                                        }
                                    });
                                }
                            }).start();
                        }
                        else
                        {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mainContent.removeAllViews();
                                            promoCodeScreen = new PromoCodeShareScreen(getInstance());
                                            promoCodeScreen.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                            mainContent.addView(promoCodeScreen);
                                            activityList.add(promoCodeScreen);
                                            refreshViews();
                                        }
                                    });
                                }
                            }).start();
                        }
                        System.gc();
                        break;
                    // The tutorial shows as a dialog fragment over the current screen; the back
                    // stack is left as it is.
                    case "HELP":
                        setCurrentMenuItem(4);
                        BillSplitTutorialDialog billSplitTutorialDialog = new BillSplitTutorialDialog(context);
                        Activity act = (Activity) context;
                        billSplitTutorialDialog.show(act.getFragmentManager(), null);
                        break;

                    // Clears the LoggedUser preferences and a second preferences file, logs out of
                    // Facebook, then starts LoginActivity and finishes this activity so back
                    // cannot return to it.
                    case "LOG OUT":
                        setCurrentMenuItem(5);
                        SharedPreferences sharedPreferences = MainActivity.getInstance().getApplicationContext().getSharedPreferences("LoggedUser", MODE_PRIVATE);
                        sharedPreferences.edit().clear().commit();
                        MainActivity.getInstance().getApplicationContext().getSharedPreferences("twitter", MODE_PRIVATE).edit().clear().commit();
                        LoginManager.getInstance().logOut();
                        Intent intent = new Intent(MainActivity.getInstance(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        MainActivity.getInstance().startActivity(intent);
                        MainActivity.getInstance().finish();
                        break;
                }
            }
        });
        // Closes the menu instantly without an animation, leaving menuAnimating as it was.
        subMenuButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, " Sub menu button clicked " );
                menuLayout.setTranslationX(-menuLayout.getWidth());
                mainContent.setTranslationX(0);
                menuOpen = false;
            }
        });
        // The keyboard starts hidden; it opens only when the search field gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Acts as a clear button when the field has text and as a search button when it is empty.
        imgBtnSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires afterTextChanged, which filters the shown merchant
                // list by the empty string; fetchMerchants(false) then reloads the list when a
                // MerchantScreen is displayed.
                if (txtSearchMerchant.getText().length() > 0) {
                    txtSearchMerchant.setText("");
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(imgBtnSearch.getWindowToken(), 0);
                    txtSearchMerchant.setText("");
                    if(mainContent!=null)
                    {
                        View vv = mainContent.getChildAt(0);
                        if(vv instanceof MerchantScreen)
                        {
                            MerchantScreen ms=(MerchantScreen) vv;
                            ms.fetchMerchants(false);
                        }
                    }
                } else {
                    // With an empty field the button only focuses it, and the focus listener below
                    // then opens the keyboard.
                    txtSearchMerchant.requestFocus();
                }
            }
        });

        // Forces the keyboard visible whenever the search field gains focus; losing focus does
        // nothing here.
        txtSearchMerchant.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.hasFocus()) {
                    txtSearchMerchant.setActivated(true);
                    txtSearchMerchant.setPressed(true);
                    MainActivity.this.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    InputMethodManager im = (InputMethodManager) MainActivity.this
                            .getSystemService(INPUT_METHOD_SERVICE);
                    im.showSoftInput(txtSearchMerchant, 0);
                }
            }
        });

        txtSearchMerchant.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Filters after every edit, but only while a MerchantScreen is the displayed view; on
            // other screens typing has no effect.
            @Override
            public void afterTextChanged(Editable s) {
                if(mainContent!=null)
                {
                    View v = mainContent.getChildAt(0);
                    if(v instanceof MerchantScreen)
                    {
                        MerchantScreen ms=(MerchantScreen) v;
                        ms.filterMerchants(txtSearchMerchant.getText().toString());
                    }
                }
            }
        });

        // Consumes only the key-down of Enter and D-pad centre; every other key returns false so
        // the field handles it normally.
        txtSearchMerchant.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            // Search button is pressed, dismiss the keyboard manually.
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(imgBtnSearch.getWindowToken(), 0);
                            handled = true;
                            break;
                    }
                }
                return handled;
            }
        });
    }

    /**
     * Cancel leaves the table state untouched.
     */
    public void LeaveCurrentMerchantTableConfirmation()
    {
        CommonConfirmDialog commonConfirmDialog=new CommonConfirmDialog(MainActivity.getInstance(),getString(R.string.confirmation_leave_table));
        commonConfirmDialog.setOnConfirmDialogResult(new CommonConfirmDialog.ConfirmDialogListener() {
            @Override
            public void OnConfirm() {
                LeaveCurrentMerchantTable();
            }

            @Override
            public void OnCancel() {

            }
        });
        commonConfirmDialog.show(getFragmentManager(), "LeaveButton");
    }

    /**
     * Does nothing when App has no current merchant. The table host, detected by comparing
     * customerId with the joined table's host id, posts access token, merchant, table, ticket and
     * host id to the untag endpoint; a guest posts only table id and guest id to the table remove
     * endpoint. The LeaveTable response then dismisses the progress dialog and reopens the
     * merchant profile.
     */
    private void LeaveCurrentMerchantTable() {
          final Merchant currentMerchant = App.getCurrentMerchant();
            if (currentMerchant != null) {
                ProgressDialogShow();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONStringer body;
                        String url;
                        try {
                            if (customerId.equals(currentMerchant.getJoined_table().getHostid().toString())) {
                                body = new JSONStringer().object().key("accesstoken").value(getResources().getString(R.string.access_token))
                                        .key("merchantid").value(currentMerchant.getMerchantid())
                                        .key("tableid").value(currentMerchant.getJoined_table().getTableid())
                                        .key("ticketid").value(currentMerchant.getJoined_table().getTicketid())
                                        .key("host_id").value(customerId).endObject();
                                url = App.serviceUrl + "customers/" + customerId + "/untag";
                            } else {
                                body = new JSONStringer().object().key("tableid").value(currentMerchant.getJoined_table().getTableid())
                                        .key("guest_id").value(customerId).endObject();
                                url = App.serviceUrl + "customers/" + customerId + "/merchants/" + currentMerchant.getMerchantid() + "/tables/remove";
                            }
                            // Any exception while building the body is printed and the request is
                            // not sent.
                            GatherWS.sendPOSTRequest(url, body, "LeaveTable");
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                }).start();
            }
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    public RelativeLayout getMainContent() {
        return mainContent;
    }

    public void setMainContent(RelativeLayout mainContent) {
        this.mainContent = mainContent;
    }

    /**
     * Toggles the side menu by sliding two views together over 500 ms: opening moves the menu to x
     * 0 and pushes the content right by the menu width; closing moves the menu to minus its width
     * and the content back to 0. Calls during a slide are ignored, so two quick taps give one
     * toggle. With a 300 px menu, opening ends with the content at x 300.
     */
    private void animateMenu() {
        if (!menuOpen) {
            if (!menuAnimating) {
                menuAnimating = true;
                // The overlay is shown before the slide starts so taps on the content close the
                // menu.
                frameLayout.setVisibility(View.VISIBLE);
                menuLayout.animate().translationX(0).setDuration(500).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        menuAnimating = false;
                        menuOpen = true;
                    }
                }).start();
                mainContent.animate().translationX(menuLayout.getWidth()).setDuration(500).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        menuAnimating = false;
                        menuOpen = true;
                    }
                }).start();
            }
        } else {
            if (!menuAnimating) {
                menuAnimating = true;
                Log.d(TAG, "menu hide");
                frameLayout.setVisibility(View.GONE);
                menuLayout.animate().translationX(-menuLayout.getWidth()).setDuration(500).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        menuAnimating = false;
                        menuOpen = false;
                    }
                }).start();
                mainContent.animate().translationX(0).setDuration(500).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        menuAnimating = false;
                        menuOpen = false;
                    }
                }).start();
            }
        }
    }

    /**
     * The home item runs the same open and close slides as animateMenu; the call still continues
     * to the superclass afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!menuOpen) {
                    if (!menuAnimating) {
                        menuAnimating = true;
                        frameLayout.setVisibility(View.VISIBLE);
                        menuLayout.animate().translationX(0).setDuration(500).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                menuAnimating = false;
                                menuOpen = true;
                            }
                        }).start();
                        mainContent.animate().translationX(menuLayout.getWidth()).setDuration(500).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                menuAnimating = false;
                                menuOpen = true;
                            }
                        }).start();
                    }
                } else {
                    if (!menuAnimating) {
                        menuAnimating = true;
                        Log.d(TAG, "A haha menu hide");
                        frameLayout.setVisibility(View.GONE);
                        menuLayout.animate().translationX(-menuLayout.getWidth()).setDuration(500).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                menuAnimating = false;
                                menuOpen = false;
                            }
                        }).start();
                        mainContent.animate().translationX(0).setDuration(500).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                menuAnimating = false;
                                menuOpen = false;
                            }
                        }).start();
                    }
                }
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning false keeps any options menu from being shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * performClick keeps accessibility click handling in step with the touch; returning true
     * consumes the whole gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.performClick();
        animateMenu();
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * A simpler back step than menuBackPressed: pops one screen and shows the one beneath without
     * updating the menu highlight or handling JoinTable and merchant profile screens. With one
     * screen left it only logs, and any exception is printed while the current view stays.
     */
    public void onBackPreseedMy() {
        try {
            if (activityList.size() > 1) {
                activityList.remove(activityList.size() - 1);
                LinearLayout previousView = activityList.get(activityList.size() - 1);
                mainContent.removeAllViews();
                mainContent.addView(previousView);
                refreshViews();
            } else {
                Log.d(TAG, "should not visible back button");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The back key release goes to onBackPressed and is reported as handled; all other keys keep
     * default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {


        boolean ret = false;
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }

    /**
     * Replaces the default finish with the stack-aware menuBackPressed.
     */
    @Override
    public void onBackPressed() {

        menuBackPressed();
    }


    /**
     * Back handling shared by the hardware key and the action bar arrow. It restores the menu
     * button, slides any open menu shut, then walks the stack: with more than one entry it pops
     * the top unless that is a JoinTable and shows the new top; a lone merchant profile is
     * exchanged for a new merchant list; otherwise the activity finishes.
     */
    public void menuBackPressed() {
        try {


            if (home_btn.getVisibility() == View.GONE) {
                home_btn.setVisibility(View.VISIBLE);
            }
            //Close any left drawer menu
            if (menuOpen) {
                if (!menuAnimating) {
                    menuAnimating = true;
                    frameLayout.setVisibility(View.GONE);
                    menuLayout.animate().translationX(-menuLayout.getWidth()).setDuration(500).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            menuAnimating = false;
                            menuOpen = false;
                        }
                    }).start();
                    mainContent.animate().translationX(0).setDuration(500).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            menuAnimating = false;
                            menuOpen = false;
                        }
                    }).start();
                }
            }

            // Example: [merchants, profile, edit] pops edit and shows profile with row 1
            // highlighted, while [merchants, joinTable] keeps both entries and redraws the
            // JoinTable.
            if (activityList.size() > 1) {
                LinearLayout previousView = getInstance().activityList.get(getInstance().activityList.size() - 1);

                // A JoinTable screen stays on the stack
                if (!(previousView instanceof JoinTable))
                {
                    activityList.remove(activityList.size() - 1);
                    previousView = activityList.get(activityList.size() - 1);
                }
                // findMenuItemOnBack sets the highlight and may post a merchant list rebuild,
                // which runs after this method returns and replaces the view added below.
                findMenuItemOnBack(previousView);
                if (previousView instanceof MyProfileScreen && App.shouldRefreshUserProfileData) {
                    App.shouldRefreshUserProfileData = false;
                    MyProfileScreen screen = (MyProfileScreen) previousView;
                } else if (previousView instanceof MerchantProfileScreenBillSplit) {

                    // A merchant profile revealed by back is rebuilt: OpenMerchantProfileScreen
                    // swaps the stack's top entry for a new instance, and previousView is read
                    // again so that new instance is the one displayed.
                    OpenMerchantProfileScreen(false, App.getMerchantId(), "");
                    previousView = activityList.get(activityList.size() - 1);
                }
                mainContent.removeAllViews();
                mainContent.addView(previousView);
                refreshViews();
            } else if (activityList.size() == 1 && activityList.get(activityList.size() - 1) instanceof MerchantProfileScreenBillSplit) {
               // A merchant profile as the only entry, as when a table alert replaced the lone
               // merchant list, goes back to a new merchant list instead of closing the activity.
               activityList.remove(activityList.size() - 1);

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "Before show progress dialog");
                                mainContent.removeAllViews();
                                merchantScreen = new MerchantScreen(MainActivity.getInstance());
                                mainContent.addView(merchantScreen);
                                activityList.clear();
                                activityList.add(merchantScreen);
                                refreshViews();
                            }
                        });
                    }
                }).start();
            }
            else {
                // One entry that is not a merchant profile, or an empty stack, closes the
                // activity.
                finish();

            }
        } catch (Exception e) {
            // On any failure the back button is hidden before refreshViews recomputes it from the
            // stack.
            Log.d(TAG, e.toString());
            back.setVisibility(View.INVISIBLE);

            refreshViews();
        }
    }


    /**
     * Shows a newly built merchant profile for merchantID with the table number prefilled. When
     * isCurrentScreenSame is false the top stack entry is replaced by the new screen, so the stack
     * must not be empty; when true the stack keeps its existing top entry and only the displayed
     * view changes.
     */
    private void OpenMerchantProfileScreen(final boolean isCurrentScreenSame, final String merchantID, final String preFilledTableNumber) {

        MerchantProfileScreenBillSplit merchantProfileScreen = new MerchantProfileScreenBillSplit(getInstance(), merchantID, preFilledTableNumber);
        merchantProfileScreen.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        if (!isCurrentScreenSame) {
            getInstance().activityList.remove(getInstance().activityList.size() - 1);
            getInstance().activityList.add(merchantProfileScreen);
        }
        mainContent.removeAllViews();
        mainContent.addView(merchantProfileScreen);
        getInstance().refreshViews();
    }

    /**
     * Routes each returning activity by request code. Image and card results reach
     * EditProfileScreen only when it is the displayed view; on any other screen they are dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    selectedImageUri = data.getData();
                    Log.d(TAG, myProfileScreen + " " + selectedImageUri);
                    if(mainContent!=null)
                    {
                        View v = mainContent.getChildAt(0);
                        if(v instanceof EditProfileScreen)
                        {
                            Log.d(TAG, "In EditProfileScreen screen");
                            EditProfileScreen editProfile = (EditProfileScreen) v;
                            editProfile.updateImage(selectedImageUri);
                        }
                    }
                }
                break;
            case PICK_Camera_IMAGE:
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "In pick camera image");
                    Log.d(TAG, data.toString());
                    // The camera returns a thumbnail bitmap in the data extra; it is written to
                    // the media store through getImageUri to obtain a Uri that updateImage
                    // accepts.
                    Bitmap bmp = (Bitmap) data.getExtras().get("data");
                    Log.d(TAG, "Pick image");
                    Uri uri = getImageUri(this,bmp);
                    Log.d(TAG, " Captured Image uri " + uri.toString());
                    if(mainContent!=null)
                    {
                        View v = mainContent.getChildAt(0);
                        if(v instanceof EditProfileScreen)
                        {
                            Log.d(TAG, "In EditProfileScreen screen");
                            EditProfileScreen editProfile = (EditProfileScreen) v;
                            editProfile.updateImage(uri);
                        }
                    }
                }
                break;
            case MY_SCAN_REQUEST_CODE:
                // A card.io scan result goes to the add-card dialog of the displayed profile edit
                // screen.
                if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                    CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                    System.out.println("scan result - " + scanResult);
                    if(mainContent!=null) {
                        View v = mainContent.getChildAt(0);
                        if (v instanceof EditProfileScreen) {
                            Log.d(TAG, "In payment methods screen");
                            EditProfileScreen editProfile = (EditProfileScreen) v;
                            editProfile.addCardDialog.putSacnedCardData(scanResult);
                        }
                    }
                }
                break;
            case ANDROIDPAY_RESULT:
                Log.d(TAG, "AndroidPay result received..");
                // The error code defaults to -1 when the wallet sets none; it is only logged.
                if (data != null) {
                    int errorCode = data.getIntExtra(WalletConstants.EXTRA_ERROR_CODE, -1);
                    Log.d(TAG, "AndroidPay result received.." + errorCode);
                }
                switch (resultCode) {
                    // A masked wallet starts the full wallet request, whose answer returns under
                    // REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET.
                    case Activity.RESULT_OK:
                        if (data != null) {
                            MaskedWallet maskedWallet =
                                    data.getParcelableExtra(WalletConstants.EXTRA_MASKED_WALLET);
                            System.out.println("Androidpay : " + maskedWallet.getEmail().toString());
                            System.out.println("Androidpay : " + maskedWallet.toString());
                            getFullWalletRequest(maskedWallet);
                        }
                        break;
                    default:
                        break;
                }
                // falls through to the full wallet handling
            case REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET:
                // Also reached by falling through from ANDROIDPAY_RESULT; a result that carries
                // only a masked wallet matches the empty second branch, so tokenizing happens only
                // for an intent that holds a full wallet.
                Log.d(TAG, "AndroidPay fullWallet result received.." + resultCode);
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (data != null) {
                            if (data.hasExtra(WalletConstants.EXTRA_FULL_WALLET)) {
                                FullWallet fullWallet =
                                        data.getParcelableExtra(WalletConstants.EXTRA_FULL_WALLET);
                                try {
                                    // Braintree tokenizes the full wallet with the stored client
                                    // token; the resulting nonce or failure arrives in
                                    // onPaymentMethodNonceCreated or onError.
                                    mBraintree = BraintreeFragment.newInstance(this, clientToken);
                                    AndroidPay.tokenize(mBraintree, fullWallet);
                                } catch (InvalidArgumentException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG, "AndroidPay fullWallet result received.." + fullWallet.getEmail().toString());
                            } else if (data.hasExtra(WalletConstants.EXTRA_MASKED_WALLET)) {
                                // ... resolve issues with the new payment method (google)..
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case RC_SIGN_IN:
                // The Google sign-in outcome is read from the returned intent and handled in
                // handleSignInResult.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
                break;
            case OPENED_FROM_PUSH_NOTIFICATION:
                Log.d(TAG, "App opened from push message....");
                break;

            // resultCode is only logged; the decision rests on whether location is now available,
            // and if so checks restart and a displayed merchant list reloads.
            case SETTINGS_REQUEST_CODE: {
                Log.d("resultCode = ", String.valueOf(resultCode));
                Log.d("Activity.RESULT_OK = ", String.valueOf(Activity.RESULT_OK));
                Log.d("RESULT_CANCELED = ", String.valueOf(Activity.RESULT_CANCELED));
                if (App.GatherLOC != null && App.GatherLOC.isLocationAvailable())
                {
                    enableLocationFinder();
                    if(mainContent!=null)
                    {
                        View v = mainContent.getChildAt(0);
                        if(v instanceof MerchantScreen)
                        {
                            MerchantScreen ms=(MerchantScreen) v;
                            ms.fetchMerchants(false);
                        }
                    }
                }
            }
        }

    }

    /**
     * Asks, through the current mGoogleApiClient, for the full wallet that belongs to the chosen
     * masked wallet; the result comes back to onActivityResult under
     * REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET.
     */
    public void getFullWalletRequest(MaskedWallet mMaskedWallet) {
        Cart cart = Cart.newBuilder()
                .setCurrencyCode("USD")
                .setTotalPrice("1.00")
                .addLineItem(LineItem.newBuilder()
                        .setCurrencyCode("USD")
                        .setDescription("PAY WITH GATHER (TOTAL TDB)")
                        .setQuantity("1")
                        .setUnitPrice("1.00")
                        .setTotalPrice("1.00")
                        .build())
                .build();
        FullWalletRequest fullWalletRequest = createFullWalletRequest(mMaskedWallet.getGoogleTransactionId());
        Wallet.Payments.loadFullWallet(mGoogleApiClient, fullWalletRequest, REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET);
    }

    /**
     * Links the request to the masked wallet through its Google transaction id and attaches a
     * constant USD cart totalling 1.00.
     */
    public static FullWalletRequest createFullWalletRequest(String googleTransactionId) {
        FullWalletRequest request = FullWalletRequest.newBuilder()
                .setGoogleTransactionId(googleTransactionId)
                .setCart(Cart.newBuilder()
                        .setCurrencyCode("USD")
                        .setTotalPrice("1.00")
                        .build()).build();
        return request;
    }


    /**
     * Saves the bitmap into the shared image store under the title "Title" and parses the content
     * Uri string that insertImage reports.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Recomputes the chrome from the stack and the displayed view; call it after every change to
     * mainContent or activityList. The leave button is hidden on each call.
     */
    public void refreshViews() {
        try {
            leaveTableButton.setVisibility(View.GONE);
            // Back shows for two or more entries, or for a lone merchant profile because
            // menuBackPressed can leave that for the merchant list; otherwise it is invisible but
            // keeps its space.
            if (activityList.size() > 1)
                back.setVisibility(View.VISIBLE);
            else if (activityList.size() == 1 && activityList.get(activityList.size() - 1) instanceof MerchantProfileScreenBillSplit) {
                back.setVisibility(View.VISIBLE);
            }
            else
                back.setVisibility(View.INVISIBLE);
        } catch (EmptyStackException e) {
            Log.d(TAG, e.toString());
        }
        // The search bar appears only over a MerchantScreen, and the action bar background is
        // cleared there.
        View v = mainContent.getChildAt(0);
        if (v != null) {
            Log.d(TAG, String.valueOf(v instanceof MerchantScreen));
            searchBar.setVisibility(v instanceof MerchantScreen ? View.VISIBLE : View.GONE);
            if (v instanceof MerchantScreen)
                actionBar.setBackgroundDrawable(null);
        }
    }
    /**
     * Builds the location screen on the first call and returns the same instance afterwards, so
     * its state carries over between visits.
     */
    public LinearLayout getMerchantLocationScreen() {
        if (merchantLocationScreen == null) {
            merchantLocationScreen = new MerchantLocationScreen(MainActivity.getInstance());
            merchantLocationScreen.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        return merchantLocationScreen;
    }


    /**
     * Offers the system location settings; returning from them lands in onActivityResult under
     * SETTINGS_REQUEST_CODE. Close only dismisses the dialog.
     */
    public void showGPSDialog()
    {
        final Dialog dialog = new Dialog(MainActivity.getInstance());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.settings_gps_dialog);

        TextView view1 = (TextView) dialog.findViewById(R.id.textView_settings_dialog_label);
        Button button_settings = (Button) dialog.findViewById(R.id.button_settings);
        Button button_close = (Button) dialog.findViewById(R.id.button_close);

        button_settings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open the location settings
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),SETTINGS_REQUEST_CODE);
                dialog.dismiss();
            }
        });
        button_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public int getCurrentMenuItem() {
        return currentMenuItem;
    }

    public void setCurrentMenuItem(int currentMenuItem) {
        this.currentMenuItem = currentMenuItem;
    }

    /**
     * Maps the screen about to be shown to its menu index so the highlight follows back
     * navigation: merchant-related screens 0, profile and edit 1, places 2, share 3, cash 9; any
     * other type leaves the index unchanged. For a MerchantScreen it also checks
     * shouldRefreshMerchantList and, when due, posts a rebuild that resets the stack to a new
     * list.
     */
    public void findMenuItemOnBack(LinearLayout currentView)
    {
         if (currentView instanceof MerchantScreen || currentView instanceof MerchantProfileScreenBillSplit || currentView instanceof SocialWebViewScreen ||
                 currentView instanceof MerchantLocationScreen) {
                setCurrentMenuItem(0);
                 if(currentView instanceof MerchantScreen && shouldRefreshMerchantList())
                 {
                     new Thread(new Runnable() {
                         @Override
                         public void run() {

                             getInstance().runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     Log.d(TAG, "Before show progress dialog");
                                     mainContent.removeAllViews();
                                     merchantScreen = new MerchantScreen(MainActivity.getInstance());
                                     mainContent.addView(merchantScreen);
                                     activityList.clear();
                                     activityList.add(merchantScreen);
                                     refreshViews();
                                 }
                             });
                         }
                     }).start();
                 }
             } else if (currentView instanceof MyProfileScreen || currentView instanceof EditProfileScreen) {
                 setCurrentMenuItem(1);
             } else if (currentView instanceof MyPlacesScreen) {
                 setCurrentMenuItem(2);
             } else if (currentView instanceof PromoCodeShareScreen) {
                 setCurrentMenuItem(3);
             } else if (currentView instanceof GatheredCashScreen) {
                 setCurrentMenuItem(9);
             }
    }
    /**
     * Reports whether the merchant list is stale and consumes that answer: on true it stores the
     * current position as the previous one and restarts the refresh clock, so an immediate second
     * call normally returns false. It returns false whenever location is unavailable. Hours are
     * truncated, so 119 minutes since the last refresh counts as 1 hour and does not trigger,
     * while 120 minutes counts as 2 and does.
     */
    public boolean shouldRefreshMerchantList() {
        boolean shouldRefresh = false;
        if (App.GatherLOC != null && App.GatherLOC.isLocationAvailable()) {
            double previousLat = App.GatherLOC.getPreviousLatitude();
            double previousLong= App.GatherLOC.getPreviousLongitude();


            App.GatherLOC.enableLocationChecks();

            double currentLat = App.GatherLOC.getLatitude();
            double currentLong = App.GatherLOC.getLongitude();

            // Location objects serve only for distanceTo, which gives the straight-line distance
            // in metres between the two coordinate pairs.
            Location currentLocation = new Location("");
            Location previousLocation = new Location("");

            previousLocation.setLatitude(previousLat);
            previousLocation.setLongitude(previousLong);

            currentLocation.setLatitude(currentLat);
            currentLocation.setLongitude(currentLong);

            System.out.println("new distance = " + previousLocation.distanceTo(currentLocation));
            System.out.println("new time diff = " + TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - App.merchantListRefreshTimeInMillis));


            // Refresh after moving at least 100 meters or after 2 hours
            if (App.DISTANCE_TO_REFRESH_MERCHANT_LIST <= (previousLocation.distanceTo(currentLocation)) || TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - App.merchantListRefreshTimeInMillis) >= 2L) {
                // Either trigger resets both baselines together, so later distance and time checks
                // measure from the same refresh.
                App.GatherLOC.setPreviousLatitude(App.GatherLOC.getLatitude());
                App.GatherLOC.setPreviousLongitude(App.GatherLOC.getLongitude());

                App.merchantListRefreshTimeInMillis = System.currentTimeMillis();
                 shouldRefresh = true;
            }
        }
        return shouldRefresh;
    }

    /**
     * Formats available credits with two decimals after a dollar sign, so 12.5 shows as $12.50;
     * App's customer details must be set first, as the CustomerProfile branch does just before
     * calling it.
     */
    private void bindCashback() {
        System.out.println("App.getCashBackAmoutn() = " + App.getCustomerDetails().getAvailablecredits());
        tv_cashback.setText(String.format("$%.2f", App.getCustomerDetails().getAvailablecredits()));
    }
    /**
     * The response comes back to OnResultReceived under the CustomerProfile tag.
     */
    public void loadUserProfile(String customerId) {
        GatherWS.sendGETRequest(App.serviceUrl + "customers/" + customerId, "CustomerProfile");
    }

    /**
     * Each response goes first to the displayed screen when it is a GatherWSListener, then to the
     * tag switch here, so both may act on the same tag; tags not listed below are left to the
     * screen alone.
     */
    @Override
    public void OnResultReceived(final JSONObject result, String tag) {
        if (mainContent.getChildAt(0) instanceof GatherWSListener)
            ((GatherWSListener) mainContent.getChildAt(0)).OnResultReceived(result, tag);

        switch (tag) {
            case "CustomerProfile":
                // The exclusion strategy skips any field named paymentmethods or rewards in every
                // class, because in the response each is an object wrapping the array; the arrays
                // are parsed separately from data.rewards.reward and
                // data.paymentmethods.paymentmethods.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Boolean.class, JSONTypeAdapter.booleanAsIntAdapter)
                        .registerTypeAdapter(boolean.class, JSONTypeAdapter.booleanAsIntAdapter)
                        .setExclusionStrategies(new ExclusionStrategy() {
                            @Override
                            public boolean shouldSkipField(FieldAttributes f) {
                                return f.getName().equals("paymentmethods") || f.getName().equals("rewards");
                            }

                            @Override
                            public boolean shouldSkipClass(Class<?> clazz) {
                                return false;
                            }
                        })
                        .serializeNulls()
                        .create();
                // App's customer is replaced only after all three parses succeed; a missing key or
                // parse error leaves the previous customer details and cashback text unchanged.
                try {
                    Customer customerInfo = gson.fromJson(result.getString("data"), Customer.class);
                    customerInfo.setRewards(gson.fromJson(result.getJSONObject("data").getJSONObject("rewards").getString("reward"), Reward[].class));
                    customerInfo.setPaymentmethods(gson.fromJson(result.getJSONObject("data").getJSONObject("paymentmethods").getString("paymentmethods"), PaymentMethod[].class));
                    App.setCustomerDetails(customerInfo);
                    bindCashback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "MerchantProfile":
                gson = new GsonBuilder()
                        .registerTypeAdapter(Boolean.class, JSONTypeAdapter.booleanAsIntAdapter)
                        .registerTypeAdapter(boolean.class, JSONTypeAdapter.booleanAsIntAdapter)
                        .serializeNulls()
                        .create();
                try {
                    Merchant merchantInfo = gson.fromJson(result.getJSONObject("data").getString("merchantinfo"), Merchant.class);
                    merchantInfo.setMerchantcashback(gson.fromJson(result.getJSONObject("data").getJSONArray("merchantcashback").toString(), MerchantCashback[].class));
                    merchantInfo.setRedeempromocodes(gson.fromJson(result.getJSONObject("data").getJSONArray("redeempromocodes").toString(), RedeemPromoCodes[].class));

                    // A response without promotions yields an empty array rather than null.
                    if (result.getJSONObject("data").has("promotions"))
                        merchantInfo.setPromotions(gson.fromJson(result.getJSONObject("data").getJSONArray("promotions").toString(), Promotion[].class));
                    else
                        merchantInfo.setPromotions(new Promotion[0]);

                    Log.d(TAG, "Found promotions: " + merchantInfo.getPromotions().length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // If a merchant profile is already on top its stack slot is kept; otherwise the top
            // entry, such as a bill split, is replaced by a new merchant profile, so the stack
            // must hold at least one entry.
            case "LeaveTable":
                getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogDismiss();
                        LinearLayout currentView = getInstance().activityList.get(getInstance().activityList.size() - 1);
                        OpenMerchantProfileScreen(currentView instanceof MerchantProfileScreenBillSplit, App.getMerchantId(), "");
                    }
                });

                break;

            // A successful join opens the bill split on the UI thread.
            case "JoinTable":
                getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initiateBillSplit();
                    }
                });

                break;
            // Success is recognised only by confirmationmsg matching "Pre-Authorization
            // successful" in any letter case. On success App.isFromViewMyBill picks the POS bill
            // request over joining the table; any other message dismisses progress and shows an
            // error dialog.
            case "PreAuth":
                Log.d(TAG, "androidpay Preauth result....." + App.isFromViewMyBill);
                getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject myJsonObj = null;
                        try {
                            myJsonObj = result.getJSONObject("data");
                            if (myJsonObj != null) {
                                String confirmationMessage = myJsonObj.getString("confirmationmsg");
                                if (confirmationMessage != null && confirmationMessage.toLowerCase().equals("Pre-Authorization successful".toLowerCase())) {
                                    Log.d(TAG, "androidpay Preauth result SUCCESS");
                                    if (App.isFromViewMyBill) {
                                        Log.d(TAG, "androidpay Preauth result SUCCESS POS");
                                        getBillDetailPOS();
                                    } else {
                                        initiateJoinTable();
                                    }
                                } else {
                                    ProgressDialogDismiss();
                                    showErrorDialog("Pre authorization not successful.");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            // The POS response supplies table and ticket ids, written into the current merchant's
            // joined table before initiateBillSplit reads them; if a key is missing the bill split
            // still opens with the ids set before the error.
            case "PosItems":
                JSONObject myJsonPOSItems = null;
                try {
                    myJsonPOSItems = result.getJSONObject("data");
                    App.getCurrentMerchant().getJoined_table().setTableid(myJsonPOSItems.getString("tableid"));
                    App.getCurrentMerchant().getJoined_table().setTicketid(myJsonPOSItems.getString("ticketid"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initiateBillSplit();
                    }
                });

                break;
            // The token is kept in clientToken for the full wallet step and passed to
            // payWithAndroidPay to start the wallet flow.
            case "ClientTokenForAndroidPay":
                try {
                    Log.d(TAG, "ClientTokenForAndroidPay with ANDROIDPAY");
                    clientToken = result.getJSONObject("data").getString("clienttoken");
                    payWithAndroidPay(clientToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The reply to updateTableBillTimer needs no handling.
            case "TableTimerUpdate":
                Log.d(TAG, "Timer update -> nothing to do");
                break;
        }
    }

    /**
     * Every error, whatever its tag, schedules one dismissal of the BillSplitPreAuthDialog. The
     * error then goes to the displayed screen when it listens; otherwise a non-empty server
     * message is shown and the progress dialog dismissed, while a result without a message key
     * skips both.
     */
    @Override
    public void OnErrorReceived(JSONObject result, int httpErrorCode, String tag) {
        System.out.println("PRE_AUTH error MAINACTIVITY");
        // A countdown whose interval equals its length acts as a single 3000 ms delay; only
        // onFinish does any work.
        new CountDownTimer(3000, 3000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                Fragment dia = getFragmentManager().findFragmentByTag("BillSplitPreAuthDialog");
                if (dia != null) {
                    DialogFragment billSplitPreAuthDialog = (DialogFragment) dia;
                    billSplitPreAuthDialog.dismiss();
                }
            }
        }.start();
        if (mainContent.getChildAt(0) instanceof GatherWSListener)
            ((GatherWSListener) mainContent.getChildAt(0)).OnErrorReceived(result, httpErrorCode, tag);
        else {
            System.out.println("PRE_AUTH error MAIN ELSE");
            try {
                String msg = result.getString("message");
                if (msg.length() > 0)
                {
                    Utils.showAlert(this, msg);
                }

                ProgressDialogDismiss();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * PreAuth and LeaveTable are handled in OnResultReceived here, so their completions are not
     * passed on; completions for all other tags reach the displayed listener.
     */
    @Override
    public void OnGatherWSComplete(String tag) {
        if (!tag.equals("PreAuth") && !tag.equals("LeaveTable")) {
            Log.d(TAG, "androidpay Preauth GWS");
            if (mainContent.getChildAt(0) instanceof GatherWSListener)
                ((GatherWSListener) mainContent.getChildAt(0)).OnGatherWSComplete(tag);
        }
    }

    /**
     * The result returns to onActivityResult under RC_SIGN_IN and then to handleSignInResult.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * On success with a pending client token, resumes the Android Pay flow and empties the token
     * so a later sign-in does not start it twice; failed sign-ins are only logged.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully.
            GoogleSignInAccount acct = result.getSignInAccount();

            Log.d(TAG, "Logged in as:"+acct.getDisplayName());

            if (clientToken.length() > 0) {
                Log.d(TAG, "handleSignInResult with ANDROIDPAY");
                payWithAndroidPay(clientToken);
                clientToken = "";
            }
        } else {
            // Not signed in.
            Log.d(TAG, "NOT logged in ");
        }
    }

    /**
     * Joins the current merchant's table with the ticket, table and host ids stored on its joined
     * table; the JoinTable response leads to initiateBillSplit.
     */
    private void initiateJoinTable() {
        JSONStringer body = null;
        Merchant merchant = App.getCurrentMerchant();
        try {
            body = new JSONStringer().object().key("ticketid").value(merchant.getJoined_table().ticketid)
                    .key("tableid").value(merchant.getJoined_table().tableid)
                    .key("host_id").value(merchant.getJoined_table().hostid).endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = App.serviceUrl + "customers/" + customerId + "/merchants/" + merchant.getMerchantid() + "/tables/join";

        ProgressDialogShow();

        GatherWS.sendPOSTRequest(url, body, "JoinTable");
    }

    /**
     * Pushes a BillSplit for the current merchant's joined table and shows it, passing the id of
     * App.paymentMethods as the payment method; the screen is added to mainContent before
     * populateBillSplit runs.
     */
    private void initiateBillSplit() {
        Merchant merchant = App.getCurrentMerchant();
        BillSplit billSplit = new BillSplit(MainActivity.getInstance(), "" + merchant.getMerchantid(),
                merchant.getJoined_table().tableid, merchant.getJoined_table().ticketid,
                merchant.getJoined_table().hostid, customerId, merchant, String.valueOf(App.paymentMethods.getId()));

        billSplit.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout mainContent = MainActivity.getInstance().getMainContent();
        mainContent.removeAllViews();
        mainContent.addView(billSplit);
        MainActivity.getInstance().activityList.add(billSplit);
        billSplit.populateBillSplit();

        MainActivity.getInstance().refreshViews();

        // A pre-auth dialog still showing is closed once the bill split is on screen.
        Fragment dia = getFragmentManager().findFragmentByTag("BillSplitPreAuthDialog");
        if (dia != null) {
            DialogFragment billSplitPreAuthDialog = (DialogFragment) dia;
            billSplitPreAuthDialog.dismiss();
        }
    }

    /**
     * A centred 18 sp message in a cancelable dialog; OK only closes it.
     */
    public void showErrorDialog(String msg) {
        AlertDialog.Builder altDialog = new AlertDialog.Builder(this);
        TextView resultMessage = new TextView(this);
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
     * Requests the POS items for the joined ticket with this customer as host_id, unlike
     * androidPayPreAuth, which sends the joined table's host id. The PosItems response then opens
     * the bill split.
     */
    protected void getBillDetailPOS() {
        Log.d(TAG, "androidpay Preauth getBillDetailPOS");
        Merchant merchant = App.getCurrentMerchant();
        JSONStringer body = null;
        try {
            body = new JSONStringer().object().key("accesstoken").value(getResources().getString(R.string.access_token))
                    .key("merchantid").value(App.getCurrentMerchant().getMerchantid())
                    .key("tableid").value(merchant.getJoined_table().tableid)
                    .key("ticketid").value(merchant.getJoined_table().ticketid)
                    .key("host_id").value(customerId).endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = App.serviceUrl + "customers/" + customerId + "/positems";
        Log.d(TAG, "androidpay Preauth POS: " + url);
        GatherWS.sendPOSTRequest(url, body, "PosItems");
    }


    /**
     * Braintree failures reach the add-card dialog of the displayed merchant profile or edit
     * profile screen as a null nonce; on any other screen the error is only logged.
     */
    @Override
    public void onError(Exception error) {
        Log.d(TAG, error.getMessage());
        if (mainContent != null) {
            View v = mainContent.getChildAt(0);
            if (v instanceof MerchantProfileScreenBillSplit) {
                Log.d(TAG, "In payment methods screen");
                MerchantProfileScreenBillSplit merchantProfileScrenn = (MerchantProfileScreenBillSplit) v;
                merchantProfileScrenn.addCardDialog.sendPaymentNonceToServer(null);
            } else if (v instanceof EditProfileScreen) {
                EditProfileScreen editProfile = (EditProfileScreen) v;
                editProfile.addCardDialog.sendPaymentNonceToServer(null);
            }
        }
    }

    /**
     * Routes the nonce by displayed screen: merchant profile and JoinTable screens send it to
     * pre-auth, the edit profile screen hands it to its add-card dialog, and a BillSplit pays with
     * it. With any other screen the nonce is dropped.
     */
    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        System.out.println("androidpay  paymentMethodNonce received");
        if (mainContent != null) {
            View v = mainContent.getChildAt(0);
            if (v instanceof MerchantProfileScreenBillSplit) {
                Log.d(TAG, "androidpay  In payment methods screen");
                MerchantProfileScreenBillSplit merchantProfileScrenn = (MerchantProfileScreenBillSplit) v;
                androidPayPreAuth(paymentMethodNonce.getNonce());
            } else if (v instanceof JoinTable) {
                androidPayPreAuth(paymentMethodNonce.getNonce());
            } else if (v instanceof EditProfileScreen) {
                EditProfileScreen editProfile = (EditProfileScreen) v;
                editProfile.addCardDialog.sendPaymentNonceToServer(paymentMethodNonce);
            } else if (v instanceof BillSplit) {
                BillSplit billSplit = (BillSplit) v;
                billSplit.SendToAndroidPay(paymentMethodNonce.getNonce());
            }
        }
    }

    /**
     * Builds the pre-auth body from the current merchant's joined table with paymentmode
     * androidpay and an empty creditinformationid, after showing the progress dialog; the response
     * returns tagged PreAuth, and a body that cannot be built is printed and not sent.
     */
    private void androidPayPreAuth(String paymentNonce) {
        Log.d(TAG, "androidpay PRE AUTH API CALL");
        String ticketId = App.getCurrentMerchant().getJoined_table().getTicketid();
        String tableid = App.getCurrentMerchant().getJoined_table().getTableid();
        String hostId = App.getCurrentMerchant().getJoined_table().getHostid();
        getInstance().ProgressDialogShow();

        try {
            JSONStringer body = new JSONStringer().object().key("paymentmethodnonce").value(paymentNonce).key("merchantid")
                    .value(App.getCurrentMerchant().getMerchantid()).key("ticketid").value(ticketId)
                    .key("tableid").value(tableid).key("creditinformationid").value("").key("paymentmode").value("androidpay").key("host_id").value(hostId).endObject();

            Log.d("body", "pre-auth request built");
            String url = App.serviceUrl + "customers/" + customerId + "/pre-auth";
            Log.d(TAG, "androidpay PRE AUTH API CALL : " + url);
            GatherWS.sendPOSTRequest(url, body, "PreAuth");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the wallet flow: a new BraintreeFragment supplies its GoogleApiClient, which replaces
     * mGoogleApiClient so the later full wallet request uses it too; Braintree's tokenization
     * parameters and allowed card networks then build the masked wallet request, whose result
     * returns under ANDROIDPAY_RESULT. The cart and estimate use constant USD amounts.
     */
    private void payWithAndroidPay(String clientToken) {
        Log.d(TAG, "Start PAY with ANDROIDPAY");
        final Cart cart = Cart.newBuilder()
                .setCurrencyCode("USD")
                .setTotalPrice("150.00")
                .addLineItem(LineItem.newBuilder()
                        .setCurrencyCode("USD")
                        .setDescription("PAY WITH GATHER (TOTAL TDB)")
                        .setQuantity("1")
                        .setUnitPrice("1.00")
                        .setTotalPrice("1.00")
                        .build())
                .build();

        try {
            mBraintree = BraintreeFragment.newInstance(this, clientToken);
            mBraintree.getGoogleApiClient(new BraintreeResponseListener<GoogleApiClient>() {
                @Override
                public void onResponse(GoogleApiClient googleApiClient) {

                    mGoogleApiClient = googleApiClient;

                    AndroidPay.getTokenizationParameters(mBraintree, new TokenizationParametersListener() {
                        @Override
                        public void onResult(PaymentMethodTokenizationParameters parameters, Collection<Integer> allowedCardNetworks) {
                            Log.d(TAG, "ANDROIDPAY->param ready...");
                            Log.d(TAG, "ANDROIDPAY->param ready..." + parameters.getParameters().toString());
                            Log.d(TAG, "ANDROIDPAY->param ready  allowedCardNetworks..." + allowedCardNetworks);
                            MaskedWalletRequest maskedWalletRequest =
                                    MaskedWalletRequest.newBuilder()
                                            .setPaymentMethodTokenizationParameters(parameters)
                                            .addAllowedCardNetworks(allowedCardNetworks)
                                            .setMerchantName("Pay with Gather")
                                            .setCurrencyCode("USD")
                                            .setEstimatedTotalPrice("1.00")
                                            .setCart(cart)
                                            .build();
                            Log.d(TAG, "ANDROIDPAY->built masked wallet...");
                            Wallet.Payments.loadMaskedWallet(mGoogleApiClient, maskedWalletRequest, ANDROIDPAY_RESULT);
                            Log.d(TAG, "e adess?");
                            // Once the masked wallet request is sent, any pre-auth dialog still
                            // showing is closed.
                            Fragment dia = getFragmentManager().findFragmentByTag("BillSplitPreAuthDialog");
                            if (dia != null) {
                                DialogFragment billSplitPreAuthDialog = (DialogFragment) dia;
                                billSplitPreAuthDialog.dismiss();
                            }
                        }
                    });
                }
            });

        } catch (InvalidArgumentException e1) {
            // An invalid client token is only logged; no wallet request is made.
            Log.d(TAG, "ANDROIDPAY->invalid arg exp...");
        }
    }

    /**
     * Passes the customer login as the tag extra for the registration service.
     */
    private void startGCMRegistration() {
        Intent intent = new Intent(this, GCMRegistrationService.class);
        intent.putExtra("tag", App.getCustomerLogin());
        startService(intent);
    }

    /**
     * Parses the table_data extra as JSON into a TableEvent; a missing extra gives null from Gson,
     * which handleTableEventReceived ignores.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("table_data");
            Log.d(TAG, "Table data received -> " + message);
            Gson gson = new GsonBuilder().serializeNulls().create();
            TableEvent tableEvent = gson.fromJson(message, TableEvent.class);
            handleTableEventReceived(tableEvent);
        }
    };

    /**
     * Acts only on events addressed to the signed-in customer. Types 1, 7 and 9 raise alerts,
     * types 8 and 9 reload the profile, and every other type refreshes the BillSplit when one is
     * on top of the stack.
     */
    private void handleTableEventReceived(TableEvent tableEvent) {
        if (tableEvent != null) {
            if (tableEvent.getCustomerid().toString().equals(App.getCustomerId().toString())) {
                if (tableEvent.getType() == 1) {
                    Log.d(TAG, "Opening merchant profile for table_ready");
                    tableReadyAlert(tableEvent);
                } else if ((tableEvent.getType() == 7)) {
                    Log.d(TAG, "Opening alert for auto_charge");
                    autoChargeAlert(tableEvent);
                } else if ((tableEvent.getType() == 8)) {
                    Log.d(TAG, "Refreshing user profile upon payment complete");
                    loadUserProfile(tableEvent.getCustomerid());
                } else if ((tableEvent.getType() == 9)) {
                    Log.d(TAG, "Cash has been credited");
                    loadUserProfile(tableEvent.getCustomerid());
                    creditedCashAlert(tableEvent);
                }
                else if (getInstance().activityList.size() > 0) {
                    LinearLayout currentView = getInstance().activityList.get(getInstance().activityList.size() - 1);
                    if (currentView instanceof BillSplit) {
                        // Types 2 to 5 are applied only when their timestamp is strictly newer
                        // than App.lastTableUpdateTimestamp; other types always apply. Example:
                        // with a last timestamp of 1000, a type 3 event stamped 900 or 1000 is
                        // ignored, while a type 6 event applies regardless.
                        Boolean isTimestampDependentEvent = false;
                        switch (tableEvent.getType()) {
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                isTimestampDependentEvent = true;
                                break;
                        }

                        // Do not process old updates received as a push message after a newer one has been processed
                        if ((isTimestampDependentEvent && (tableEvent.getTimestamp() > App.lastTableUpdateTimestamp)) ||
                                !isTimestampDependentEvent) {
                            // The event's host id is copied into both the merchant's joined table
                            // and the BillSplit before it repopulates, so a change of host is
                            // reflected in the redraw.
                            App.getCurrentMerchant().getJoined_table().setHostid(tableEvent.getHostid());
                            ((BillSplit) currentView).hostId = tableEvent.getHostid();
                            ((BillSplit) currentView).populateBillSplit(true);
                        }
                    }
                }
            } else {
                Log.d(TAG, "Received a push message for another customer, doing nothing");
            }
        }
    }

    /**
     * Shown only for a non-empty alert text, and it cannot be dismissed by tapping outside. Check
     * it now opens the merchant profile prefilled with the table id, or with the ticket id when
     * the table id is empty.
     */
    private void tableReadyAlert(final TableEvent tableEvent) {
        if (tableEvent.getAlert().length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(tableEvent.getAlert())
                    .setCancelable(false)
                    .setPositiveButton("Check it now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Log.d(TAG, "Open merchant with pre-filled table number.");

                            // check if merchant profile screen is already opened (in which case no need to open it again
                            Boolean merchantAlreadyOpened = false;
                            if (getInstance().activityList.size() > 0) {
                                LinearLayout currentView = getInstance().activityList.get(getInstance().activityList.size() - 1);
                                merchantAlreadyOpened = currentView instanceof MerchantProfileScreenBillSplit;
                            }
                            // A merchant profile already on top keeps its stack slot; any other
                            // top entry is replaced by the new profile.
                            OpenMerchantProfileScreen(merchantAlreadyOpened, tableEvent.getMerchantid(), tableEvent.getTableid().equals("") ? tableEvent.getTicketid() : tableEvent.getTableid());
                        }
                    })
                    .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Always shown. Both buttons report the answer through updateTableBillTimer, Yes as reply "1"
     * and No as "0"; Yes then opens the merchant profile the same way tableReadyAlert does.
     */
    private void autoChargeAlert(final TableEvent tableEvent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Hi! FYI, you still have an open ticket on table "+ tableEvent.getTableid())
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        updateTableBillTimer(tableEvent, true);
                        Log.d(TAG, "Open merchant with pre-filled table number.");

                        // check if merchant profile screen is already opened (in which case no need to open it again
                        Boolean merchantAlreadyOpened = false;
                        if (getInstance().activityList.size() > 0) {
                            LinearLayout currentView = getInstance().activityList.get(getInstance().activityList.size() - 1);
                            merchantAlreadyOpened = currentView instanceof MerchantProfileScreenBillSplit;
                        }
                        OpenMerchantProfileScreen(merchantAlreadyOpened, tableEvent.getMerchantid(), tableEvent.getTableid().equals("") ? tableEvent.getTicketid() : tableEvent.getTableid());

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        updateTableBillTimer(tableEvent, false);
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown only for a non-empty alert text; Let me see opens a new share screen, and Not now only
     * closes the dialog.
     */
    private void creditedCashAlert(final TableEvent tableEvent) {
        if (tableEvent.getAlert().length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(tableEvent.getAlert())
                    .setCancelable(false)
                    .setPositiveButton("Let me see...", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Log.d(TAG, "Open SHARE SCREEN");
                            PromoCodeShareScreen shareScreen = new PromoCodeShareScreen(getInstance());
                            shareScreen.setLayoutParams(new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT));

                            // The share screen replaces the stack top only when that top is a
                            // merchant profile; otherwise it is displayed without a stack entry of
                            // its own.
                            if (getInstance().activityList.size() > 0) {
                                LinearLayout currentView = getInstance().activityList.get(getInstance().activityList.size() - 1);
                                if (currentView instanceof MerchantProfileScreenBillSplit) {
                                    getInstance().activityList.remove(getInstance().activityList.size() - 1);
                                    getInstance().activityList.add(shareScreen);
                                }
                            }
                            mainContent.removeAllViews();
                            mainContent.addView(shareScreen);
                            getInstance().refreshViews();
                        }
                    })
                    .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Posts the still-at-table answer to pushreply for the event's customer; the TableTimerUpdate
     * reply is ignored and failures are only printed.
     */
    private void updateTableBillTimer(TableEvent tableEvent, Boolean stillOnTheTable) {
        try {
            String url = App.serviceUrl + "customers/" + tableEvent.getCustomerid() + "/pushreply";
            JSONStringer body = new JSONStringer().object().key("merchantid").value(tableEvent.getMerchantid())
                    .key("tableid").value(tableEvent.getTableid())
                    .key("ticketid").value(tableEvent.getTicketid())
                    .key("reply").value(stillOnTheTable ? "1" : "0")
                    .endObject();
            GatherWS.sendPOSTRequest(url, body, "TableTimerUpdate");
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
    /**
     * Required by enableAutoManage in onCreate; connection failures are ignored.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
    /**
     * Ensures App.GatherLOC exists before any check. The banner is shown whenever checks did not
     * start, including while a permission request is pending.
     */
    private void enableLocationFinder() {
        Log.d(TAG, "Enabling location services....");
        if (App.GatherLOC == null)
            App.GatherLOC = new GatherLocation(this);
        gpsActivated = false;
        // Enable/Disable GPS (and related labels)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // Runs only on API 23 and later when fine location is not granted: a due rationale
            // shows the GPS dialog, otherwise the permission is requested and the answer returns
            // to onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showGPSDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
            }
        } else if (App.GatherLOC.isLocationAvailable()) {
            App.GatherLOC.enableLocationChecks();
            gpsActivated = true;
            if (mainContent.getChildAt(0) instanceof MerchantScreen) {
                ((MerchantScreen) mainContent.getChildAt(0)).fetchMerchants(false);
            }
        }

        // With permission and location available, checks start and a displayed merchant list
        // reloads before the banner is hidden.
        displayDisabledLocationBanner(!gpsActivated);
    }

    /**
     * Returns true at once below API 23 or when already granted. Otherwise it returns false,
     * requesting the permission unless a rationale is due, in which case nothing is asked; a later
     * grant sets App.isCameraEnabled in onRequestPermissionsResult.
     */
    public boolean isCameraEnabled() {
        Log.d(TAG, "Enabling camera");
        boolean cameraEnabled = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
            }
        } else {
            cameraEnabled = true;

        }

        App.isCameraEnabled = cameraEnabled;
        return cameraEnabled;
    }

    /**
     * Same flow as isCameraEnabled for the CALL_PHONE permission, with the outcome stored in
     * App.isPhoneEnabled.
     */
    public boolean isPhoneEnabled() {
        Log.d(TAG, "Enabling camera");
        boolean phoneEnabled = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_PHONE);
            }
        } else {
            phoneEnabled = true;

        }

        App.isPhoneEnabled = phoneEnabled;
        return phoneEnabled;
    }

    /**
     * Slides the banner to y 0 to show it or up by its own height to hide it over 500 ms, and sets
     * visibility when the slide ends. Before the first layout its height is 0, so hiding then only
     * changes visibility.
     */
    private void displayDisabledLocationBanner(final boolean shouldDisplay) {
        Log.d(TAG, "Banner -> " + shouldDisplay + " " + gps_label_main.getHeight());
        gps_label_main.animate()
                .translationY(shouldDisplay ? 0 : -gps_label_main.getHeight())
                .setDuration(500)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        gps_label_main.setVisibility(shouldDisplay ? View.VISIBLE : View.GONE);
                    }
                })
                .start();
        isGpsLabelShowing=shouldDisplay;
    }

}
