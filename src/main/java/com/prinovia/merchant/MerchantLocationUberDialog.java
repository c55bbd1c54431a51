/*
 * Shows one merchant's location in a bottom dialog by borrowing the activity's shared
 * MerchantLocationScreen. A button opens a ride request in the com.ubercab app or, when that app
 * is absent, its store page. The constructor taking a context and a merchant must be used;
 * onCreateDialog builds the layout, adds the merchant's point and calls drawOnMap. drawOnMap
 * detaches the shared screen from its parent, records its old setup and points it at this dialog.
 * onDismiss reverses those steps. Taps on the ride button are logged to Facebook app events and
 * Flurry before the ride app launches.
 */
package com.prinovia.merchant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.prinovia.classes.App;
import com.prinovia.classes.LatitudeLogitudeData;
import com.prinovia.classes.Merchant;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.prinovia.dialogs.CustomBottomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The annotation silences lint's check against fragment constructors with arguments, which this
 * class keeps alongside the empty one.
 */
@SuppressLint("ValidFragment")
public class MerchantLocationUberDialog extends DialogFragment {
    Dialog dialog;
    /**
     * Container in the dialog layout that holds the borrowed screen while the dialog is open.
     */
    LinearLayout linearLayout_map_main;
    /**
     * Parent the shared screen had before drawOnMap; onDismiss adds the screen back to it.
     */
    private ViewGroup merchantMapViewGroup;
    private MerchantLocationScreen merchantLocationScreen;
    /**
     * Holds the merchant's single point, added in onCreateDialog.
     */
    ArrayList<LatitudeLogitudeData> latlongList = new ArrayList<LatitudeLogitudeData>();
    Context context;
    private Animation slide_down_buybutton, slide_up_buybutton;
    /**
     * Taken from App.getMerchantId(), not from the merchant passed in; the analytics events report
     * it as the merchant id.
     */
    String merchantId;
    Merchant currentMerchant;
    Activity act;
    // What the shared screen showed before drawOnMap borrowed it; onDismiss sets it up again.
    private ArrayList<LatitudeLogitudeData> previousLatlongList;
    private boolean previousShouldTabClickEnable;
    private Object previousFromPageObject;

    /**
     * Used by the system to re-create the dialog. Without the merchant and the borrowed map it
     * has nothing to show, so onCreate closes it.
     */
    public MerchantLocationUberDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created instance has no context; turning showsDialog off before dismiss keeps
        // onCreateDialog, which reads context, from being called.
        if (context == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    public MerchantLocationUberDialog(Context context, Merchant merchantDetail) {
        this.context = context;
        this.merchantId = App.getMerchantId();
        this.currentMerchant = merchantDetail;
        // Requires an Activity context; any other Context throws ClassCastException here.
        act = (Activity) context;

        AnimationInitialization();
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The second argument is 60% of the display height in pixels, truncated to an int; a
        // screen 1280 pixels tall gives 768.
        dialog = new CustomBottomDialog(R.layout.merchant_location_uber_new,(int) (context.getResources().getDisplayMetrics().heightPixels * 0.6F));
        // Each time the dialog is built, Flurry records a MerchantList event carrying the merchant
        // id under MerchantProfileUber.
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("MerchantProfileUber", merchantId);
        FlurryAgent.logEvent("MerchantList", articleParams);
        // Must be found before drawOnMap below, which adds the shared screen to this container.
        linearLayout_map_main = (LinearLayout) dialog
                .findViewById(R.id.linearLayout_map_main);
        // The merchant's coordinates become the only entry of latlongList, so the borrowed map
        // centers on them at zoom 15 instead of fitting bounds.
        LatitudeLogitudeData data = new LatitudeLogitudeData();
        data.setLatitude(String.valueOf(currentMerchant.getLatitude()));
        data.setLongitude(String.valueOf(currentMerchant.getLongitude()));
        latlongList.add(data);
        // Runs outside the try below, so a failure while borrowing the screen propagates out of
        // onCreateDialog.
        drawOnMap();
        try {
            Button button_close = (Button) dialog
                    .findViewById(R.id.close_button);
            // Dismissing the dialog also calls this fragment's onDismiss, which returns the shared
            // screen.
            button_close.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            RelativeLayout linearLayout_start_uber = (RelativeLayout) dialog
                    .findViewById(R.id.linearLayout_bottom_start_uber);

            // The install check runs once, when the dialog is built, so the button keeps the
            // chosen behaviour for as long as the dialog is open.
            if (appInstalledOrNot("com.ubercab")) {
                linearLayout_start_uber
                        .setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Facebook app events and Flurry receive the same four
                                    // entries, keyed by resource strings: currentMerchant.getId(),
                                    // merchantId, and the merchant's latitude and longitude.
                                    Bundle bundle = new Bundle();
                                    bundle.putString(
                                            context.getResources()
                                                    .getString(
                                                            R.string.fb_event_customerid),
                                            String.valueOf(currentMerchant
                                                    .getId()));
                                    bundle.putString(
                                            context.getResources()
                                                    .getString(
                                                            R.string.fb_event_merchantid),
                                            merchantId);
                                    bundle.putString(
                                            context.getResources()
                                                    .getString(
                                                            R.string.fb_event_merlat),
                                            currentMerchant.getLatitude());
                                    bundle.putString(
                                            context.getResources()
                                                    .getString(
                                                            R.string.fb_event_merlong),
                                            currentMerchant.getLongitude());
                                    AppEventsLogger
                                            .newLogger(
                                                    MainActivity.getInstance(),
                                                    MainActivity
                                                            .getInstance()
                                                            .getResources()
                                                            .getString(
                                                                    R.string.facebook_app_id))
                                            .logEvent(
                                                    MainActivity
                                                            .getInstance()
                                                            .getResources()
                                                            .getString(
                                                                    R.string.fb_event_merchant_profile_uber),
                                                    bundle);

                                    Map<String, String> articleParams = new HashMap<String, String>();
                                    articleParams.put(
                                            context.getResources().getString(
                                                    R.string.fb_event_customerid),
                                            String.valueOf(currentMerchant
                                                    .getId()));
                                    articleParams.put(
                                            context.getResources().getString(
                                                    R.string.fb_event_merchantid),
                                            merchantId);
                                    articleParams.put(
                                            context.getResources().getString(
                                                    R.string.fb_event_merlat),
                                            currentMerchant.getLatitude());
                                    articleParams.put(
                                            context.getResources().getString(
                                                    R.string.fb_event_merlong),
                                            currentMerchant.getLongitude());
                                    FlurryAgent
                                            .logEvent(
                                                    MainActivity
                                                            .getInstance()
                                                            .getResources()
                                                            .getString(
                                                                    R.string.fb_event_merchant_profile_uber),
                                                    articleParams);

                                    // Prints to standard output the same link the intent opens
                                    // below.
                                    System.out
                                            .println("uber://?action=setPickup&client_id="
                                                    + getResources().getString(
                                                            R.string.UBER_CLIENT_ID)
                                                    + "&pickup[latitude]="
                                                    + App.GatherLOC
                                                            .getLatitude()
                                                    + "&pickup[longitude]="
                                                    + App.GatherLOC
                                                            .getLongitude()
                                                    + "&dropoff[latitude]="
                                                    + currentMerchant
                                                            .getLatitude()
                                                    + "&dropoff[longitude]="
                                                    + currentMerchant
                                                            .getLongitude()
                                                    + "&dropoff[nickname]="
                                                    + Uri.encode(currentMerchant
                                                            .getDisplayname())
                                                    + "&dropoff[formatted_address]="
                                                    + Uri.encode(currentMerchant
                                                            .getAddress()));

                                    // Pickup is App.GatherLOC; dropoff is the merchant's
                                    // coordinates, name and address. Name and address are URL
                                    // encoded, so a & or # in them stays part of the value.
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW);
                                    // For a merchant named Cafe & Bar the nickname part becomes
                                    // dropoff[nickname]=Cafe%20%26%20Bar, while coordinates are
                                    // appended without encoding.
                                    intent.setData(Uri
                                            .parse("uber://?action=setPickup&client_id="
                                                    + getResources().getString(
                                                            R.string.UBER_CLIENT_ID)
                                                    + "&pickup[latitude]="
                                                    + App.GatherLOC
                                                            .getLatitude()
                                                    + "&pickup[longitude]="
                                                    + App.GatherLOC
                                                            .getLongitude()
                                                    + "&dropoff[latitude]="
                                                    + currentMerchant
                                                            .getLatitude()
                                                    + "&dropoff[longitude]="
                                                    + currentMerchant
                                                            .getLongitude()
                                                    + "&dropoff[nickname]="
                                                    + Uri.encode(currentMerchant
                                                            .getDisplayname())
                                                    + "&dropoff[formatted_address]="
                                                    + Uri.encode(currentMerchant
                                                            .getAddress())));
                                    // The intent names no package, so any app that handles the
                                    // uber scheme can take it; an ActivityNotFoundException when
                                    // none does is printed by the catch below.
                                    context.startActivity(intent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
            } else {
                linearLayout_start_uber
                        .setOnClickListener(new Button.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Tries the store app through the market scheme first; if
                                    // nothing handles that, the web address of the same listing
                                    // opens instead.
                                    startActivity(new Intent(
                                            Intent.ACTION_VIEW, Uri
                                                    .parse("market://details?id=com.ubercab")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=com.ubercab")));
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // A missing view or any other failure while wiring the buttons is printed, and the
            // dialog is still returned.
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Loads both animations from context, so the constructor must set context before calling this.
     */
    private void AnimationInitialization() {
        slide_down_buybutton = AnimationUtils.loadAnimation(context,
                R.anim.slide_down_buybutton);
        slide_up_buybutton = AnimationUtils.loadAnimation(context,
                R.anim.slide_up_buybutton);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Returns the shared map view to the parent drawOnMap took it from. It first reruns setup with
     * the values the screen had before drawOnMap.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Order matters: the old setup is restored first, then the screen leaves this dialog's
        // container and, if still attached elsewhere, that parent too, because addView throws for
        // a view that already has a parent.
        super.onDismiss(dialog);
        merchantLocationScreen.setUpMapIfNeeded(
                previousLatlongList,
                previousShouldTabClickEnable,
                previousFromPageObject);
        linearLayout_map_main.removeView(merchantLocationScreen);
        if (merchantLocationScreen.getParent() != null)
            ((ViewGroup) merchantLocationScreen.getParent())
                    .removeView(merchantLocationScreen);
        merchantMapViewGroup.addView(merchantLocationScreen);
    }

    public void drawOnMap() {
        // The screen comes from MainActivity, so every opening of this dialog borrows the same
        // instance the activity shows elsewhere.
        merchantLocationScreen = (MerchantLocationScreen) MainActivity
                .getInstance().getMerchantLocationScreen();
        // The screen must already be attached; its parent is remembered and emptied, which
        // detaches the screen and any siblings in that group. With no parent this is null and
        // removeAllViews throws.
        merchantMapViewGroup = (ViewGroup) merchantLocationScreen.getParent();
        merchantMapViewGroup.removeAllViews();
        // Captured before setUpMapIfNeeded overwrites these fields; reversing the order would make
        // onDismiss restore the dialog's own values.
        previousLatlongList = merchantLocationScreen.latlongList;
        previousShouldTabClickEnable = merchantLocationScreen.shouldTabClickEnable;
        previousFromPageObject = merchantLocationScreen.fromPageObject;

        // Passing this selects the dialog mode by class name and enables marker taps, which offer
        // directions to the tapped point.
        merchantLocationScreen.setUpMapIfNeeded(latlongList, true, this);
        linearLayout_map_main.addView(merchantLocationScreen);
    }

    private boolean appInstalledOrNot(String uri) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, which
        // is read as false.
        PackageManager packageManager = MainActivity.getInstance()
                .getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(uri,
                    PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
