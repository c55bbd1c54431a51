/*
 * Shows a splash view, then looks up the backend address before opening the login screen. onCreate
 * swaps in an animated GIF view, stores the app's versionCode in App.BuildNumber and loads the
 * saved user from shared preferences. If Google Play Services is available, it then starts a
 * Wallet readiness check and the address lookup. The lookup posts the build number to
 * App.serviceUrl plus "getapiurl" on a background thread; a good reply rewrites App.serviceUrl and
 * starts LoginActivity, while an error only shows an alert. When Play Services needs fixing, its
 * dialog returns through onActivityResult, which repeats the same two calls.
 */
package com.prinovia.consumer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.prinovia.classes.App;
import com.prinovia.classes.GifDecoderView;
import com.prinovia.classes.NetworkErrorDialogSplash;
import com.prinovia.classes.Utils;
import com.prinovia.model.LoggedUser;
import com.prinovia.utils.GatherWS;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wallet.Wallet;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SplashActivity extends Activity {

    private LoggedUser lastLoggedUser;
    /**
     * Request code handed to the Play Services error dialog; onActivityResult goes on with startup
     * only when this code comes back.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private String TAG = getClass().getName();

    SharedPreferences sharedPreferences;
    protected String customerId;
    /**
     * Kept in a field so the response handler and onDestroy can unregister the same listener
     * object. It stays null until the worker thread in updateServiceUrlSync has run.
     */
    private GatherWS.GatherWSListener wsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Splash screen loading...");
        // Starts Crashlytics crash reporting through Fabric before the rest of startup runs.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);

        // The thread only posts work back to the UI thread, so the GIF view is built and attached
        // on the main thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        InputStream inputStream;
                        try {
                            inputStream = getAssets().open("gather_loading_screen.gif");
                            GifDecoderView gifDecoderView = new GifDecoderView(SplashActivity.this, inputStream);
                            gifDecoderView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            // Replaces the whole content view, so activity_splash is shown only
                            // until this runs; if the asset cannot be opened, that layout stays.
                            setContentView(gifDecoderView);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        t.start();
        try {
            // Must run before updateServiceUrl, which sends App.BuildNumber as "buildnum". If the
            // package lookup fails, the exception is ignored and App.BuildNumber keeps its
            // previous value.
            PackageInfo info = getPackageManager().getPackageInfo("com.prinovia.consumer", PackageManager.GET_SIGNATURES);
            App.BuildNumber = String.valueOf(info.versionCode);
            // Logs a Base64 digest of each signing certificate; "SHA" is the standard Java alias
            // for SHA-1, and the digests are only logged.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {
        }

        // The same preferences file that UserTutorialActivity writes its shouldShowTutorial flag
        // to. The "User" key holds the saved user as JSON; with nothing stored, the empty default
        // parses to no user and lastLoggedUser stays null.
        sharedPreferences = getApplicationContext().getSharedPreferences("LoggedUser", MODE_PRIVATE); // this will create LoggedUser.xml
        Gson gson = new GsonBuilder().serializeNulls().create();
        String userJsonString = sharedPreferences.getString("User", "");
        lastLoggedUser = gson.fromJson(userJsonString, LoggedUser.class);

        // When this check fails, checkPlayServices has already shown a dialog or called finish,
        // and startup resumes only from onActivityResult.
        if (checkPlayServices()) {
            connectGoogleServices();
            updateServiceUrl();
        }
    }

    private void updateServiceUrl() {
        try {

            // Appending the path directly relies on App.serviceUrl ending with "/", which the
            // response handler keeps true for every address it stores.
            String backednApiUrl = App.serviceUrl + "getapiurl";
            // Builds a body like {"buildnum":"123","platform":"android"} for a versionCode of 123.
            JSONStringer postData = new JSONStringer()
                    .object()
                    .key("buildnum")
                    .value(App.BuildNumber)
                    .key("platform")
                    .value("android")
                    .endObject();

            updateServiceUrlSync(backednApiUrl, postData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once despite its name: the listener is built and the POST sent on a new thread,
     * and results arrive later through wsListener.
     */
    public void updateServiceUrlSync(final String backendApiUrl, final JSONStringer postData) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                wsListener = new GatherWS.GatherWSListener() {

                    @Override
                    public void OnResultReceived(JSONObject result, String tag) {
                        try {
                            // Reads data.apiurl from the reply and adds a trailing slash when
                            // missing, so "x/v2" becomes "x/v2/" and later paths can be appended
                            // directly. A malformed reply is only printed, and the old address is
                            // kept.
                            App.serviceUrl = result.getJSONObject("data").getString("apiurl");
                            if (!App.serviceUrl.substring(App.serviceUrl.length() - 1).equals("/"))
                                App.serviceUrl = App.serviceUrl + "/";

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                        // Unregisters this one-shot listener before leaving. Login starts whether
                        // or not the address was updated.
                        GatherWS.removeOnGatherWSResponse(wsListener);
                        StartActivity();
                    }

                    @Override
                    public void OnErrorReceived(JSONObject result, int httpErrorCode, String tag) {
                        // HTTP 400 is treated as a required app update; any other code shows the
                        // server's message. Neither path calls StartActivity, so the splash stays
                        // on screen behind the alert.
                        if (httpErrorCode == 400) {
                            Utils.showAlert(SplashActivity.this, "Gather needs to be updated. Please update to run the application.");
                        } else {
                            Utils.showAlert(SplashActivity.this, "Unable to receive the new api. Reason:" + result.optString("message"));
                        }
                    }

                    @Override
                    public void OnGatherWSComplete(String tag) {
                    }
                };

                // Sent from this worker thread; the listener methods above run when GatherWS
                // reports the outcome.
                GatherWS.sendPOSTRequest(backendApiUrl, postData, "getapiurl", wsListener);
            }
        });
        thread.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void StartActivity() {

        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        // autoLogin is true only when a saved user was parsed and its id is non-empty. finish then
        // removes the splash from the back stack.
        intent.putExtra("autoLogin", lastLoggedUser != null && lastLoggedUser.getId().length() > 0);
        SplashActivity.this.startActivity(intent);
        SplashActivity.this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only on a real close does this dismiss the dialog fragment tagged MyDialogSplash. If no
        // such fragment exists, the lookup yields null and the resulting exception is caught and
        // printed.
        if (isFinishing()) {
            Log.d(TAG, "The activity is closing by expectation. isFinishing() is true");
            try {
                if ((((NetworkErrorDialogSplash) getFragmentManager().findFragmentByTag("MyDialogSplash"))).getDialog() != null) {
                    ((NetworkErrorDialogSplash) getFragmentManager().findFragmentByTag("MyDialogSplash")).getDialog().dismiss();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the lookup listener as the activity goes away; wsListener is still null if
        // the worker thread never ran.
        GatherWS.removeOnGatherWSResponse(wsListener);
        super.onDestroy();
    }

    /**
     * The Play Services dialog of checkPlayServices returns here; once the services are fixed the
     * start goes on as in onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog's resultCode is not read: availability is checked again, and a check that
        // still fails shows the dialog again or finishes.
        if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST && checkPlayServices()) {
            connectGoogleServices();
            updateServiceUrl();
        }
    }

    private void connectGoogleServices() {
        // Builds a Wallet client only to ask whether the device is ready to pay; the result lands
        // in App.isAndroidPayEnabled.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wallet.API, new Wallet.WalletOptions.Builder()
                        .setEnvironment(1)
                        .setTheme(1)
                        .build())
                .build();

        googleApiClient.registerConnectionFailedListener(
                new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                        // Failure is only logged, so App.isAndroidPayEnabled keeps whatever value
                        // it already had.
                        Log.d(TAG, "GoogleAPI client not connected");
                    }
                });

        googleApiClient.registerConnectionCallbacks(
                new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {

                        // Asked from onConnected, so the query always runs on a connected client.
                        Wallet.Payments.isReadyToPay(googleApiClient).setResultCallback(
                                new ResultCallback<BooleanResult>() {
                                    @Override
                                    public void onResult(@NonNull BooleanResult booleanResult) {
                                        // App.isAndroidPayEnabled changes only on a successful
                                        // status; a failed query leaves its earlier value in
                                        // place.
                                        if (booleanResult.getStatus().isSuccess()) {
                                            App.isAndroidPayEnabled = booleanResult.getValue();
                                        }
                                        Log.d(TAG, "isReadyToPay: " + App.isAndroidPayEnabled);
                                    }
                                });
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                });

        // connect returns at once; the callbacks registered above deliver the outcome.
        googleApiClient.connect();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable problem shows the error
     * dialog tied to PLAY_SERVICES_RESOLUTION_REQUEST; anything else finishes the activity. Both
     * failure paths return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
}
