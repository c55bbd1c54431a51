/*
 * Hosts a Google Maps fragment inside a reusable layout, puts an azure marker on each coordinate
 * pair and fits the camera around them. Callers pass the points, a flag for marker taps and the
 * object showing the map to setUpMapIfNeeded. The caller's class picks one of three modes, which
 * change gestures, controls and what a marker tap does. The first call waits for the map through
 * onMapReady, later calls reuse the stored map, and each setup clears the old markers first. The
 * instance is shared, so MerchantLocationUberDialog borrows it and later calls setUpMapIfNeeded
 * again with the values it had before.
 */
package com.prinovia.merchant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.prinovia.classes.App;
import com.prinovia.classes.LatitudeLogitudeData;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Listens for marker taps and for the map becoming ready; setUpMapIfNeeded and setUpMap register
 * both callbacks on this object.
 */
public class MerchantLocationScreen extends LinearLayout implements
        GoogleMap.OnMarkerClickListener, OnMapReadyCallback {
    Context context;
    /**
     * Null until onMapReady stores it; setUpMap and its helpers assume it is set.
     */
    private GoogleMap googleMap;
    /**
     * Resource id of the map fragment, looked up in the activity's support fragment manager rather
     * than among this view's children.
     */
    private int markerMap;
    FragmentActivity fragmentActivity;

    /**
     * Points currently shown; setUpMapIfNeeded swaps in the caller's list itself, and the layout
     * listener reads it again each time it fits the camera.
     */
    ArrayList<LatitudeLogitudeData> latlongList = new ArrayList<LatitudeLogitudeData>();
    /**
     * When false, a marker tap opens nothing and only the map's default handling runs.
     */
    boolean shouldTabClickEnable = false;
    private FromPage fromPage;

    /**
     * Mode that SetFromPage derives from the caller's class name; it decides gestures, controls
     * and the marker-tap action.
     */
    enum FromPage {
        MerchantProfileScreenBillSplit,
        MerchantLocationUberDialog,
        Other;
    }

    public MerchantLocationScreen(Context context) {
        super(context);
        // This constructor always loads R.layout.marker_demo with the R.id.map fragment; the
        // three-argument init accepts other pairs.
        MerchantLocationScreenInit(context, R.layout.marker_demo, R.id.map);
    }

    public void MerchantLocationScreenInit(final Context context,
            int markerLayout, int markerMap) {
        this.context = context;
        this.markerMap = markerMap;
        // Inflation uses the activity from MainActivity.getInstance(), not the passed context, and
        // the map fragment is later found in that activity's fragment manager.
        fragmentActivity = MainActivity.getInstance();
        inflate(fragmentActivity, markerLayout, this);

    }
    /**
     * Public so MerchantLocationUberDialog can read the caller object it replaces and restore it
     * later.
     */
    public Object fromPageObject;

    /**
     * @param shouldTabClickEnable
     *            : this is takes the control from the tab click event to the
     *            map view tab click event.
     */
    public void setUpMapIfNeeded(ArrayList<LatitudeLogitudeData> latlongList,
            boolean shouldTabClickEnable, Object fromPage) {
        // Every step below sits inside one catch-all, so an exception in any step is printed and
        // skips the remaining ones.
        try {
            // These fields are assigned before anything here can throw, so a failure further down
            // still leaves the new list, flag and caller stored.
            this.latlongList = latlongList;
            this.shouldTabClickEnable = shouldTabClickEnable;
            fromPageObject = fromPage;
            SetFromPage(fromPage);
            // Without a fragment under markerMap this is null, and the next call throws into the
            // catch below.
            SupportMapFragment mapFragment = ((SupportMapFragment) fragmentActivity
                    .getSupportFragmentManager().findFragmentById(markerMap));
            // The first map arrives asynchronously through onMapReady, which runs setUpMap. Once
            // stored in googleMap, the map is set up at once.
            if (googleMap == null)
                mapFragment.getMapAsync(this);
            else
                setUpMap();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Matches with contains rather than equals, so a nested or anonymous class name such as
     * com.prinovia.merchant.MerchantLocationUberDialog$1 selects the same mode; a null argument
     * throws here.
     */
    private void SetFromPage(Object fromPage) {
        if (fromPage.getClass().getName()
                .contains("com.prinovia.merchant.MerchantProfileScreenBillSplit"))
            this.fromPage = FromPage.MerchantProfileScreenBillSplit;
        else if (fromPage.getClass().getName()
                .contains("com.prinovia.merchant.MerchantLocationUberDialog"))
            this.fromPage = FromPage.MerchantLocationUberDialog;
        else
            this.fromPage = FromPage.Other;
    }

    /**
     * This is where we can add markers or lines, add listeners or move the
     * camera.
     * <p>
     * This should only be called when we are sure that
     * {@link #googleMap} is not null.
     */
    private void setUpMap() {
        // The map keeps one marker-click listener, so registering on every setup replaces the
        // earlier one rather than adding a second.
        googleMap.setOnMarkerClickListener(this);
        addMarkersToMap();
        initUiSettings();

        // The fragment's own view is fetched because its size, not this layout's, is what the
        // camera fit depends on.
        final View mapView = fragmentActivity.getSupportFragmentManager()
                .findFragmentById(markerMap).getView();
        // Fitting the camera waits for layout, because newLatLngBounds needs a map view that
        // already has a size. The listener removes itself once the camera is fitted.
        if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                LatLngBounds.Builder bld = new LatLngBounds.Builder();
                                // Parses every point again rather than reading the markers, so the
                                // box follows the current latlongList; points (10, 20) and (12,
                                // 25) give a box from (10, 20) to (12, 25).
                                for (int i = 0; i < latlongList.size(); i++) {
                                    Double lat = Double
                                            .parseDouble(latlongList.get(i)
                                                    .getLatitude().trim());
                                    Double lng = Double
                                            .parseDouble(latlongList.get(i)
                                                    .getLongitude().trim());
                                    LatLng ll = new LatLng(lat, lng);
                                    bld.include(ll);
                                }
                                // An empty list makes build throw; the catch prints it, and
                                // because removal below is skipped, the listener runs again on the
                                // next layout pass.
                                LatLngBounds bounds = bld.build();

                                // The Uber dialog keeps the compass and zoom controls off.
                                if (fromPage != FromPage.MerchantLocationUberDialog) {
                                    // This runs after initUiSettings, so bill-split mode also
                                    // shows the compass and zoom controls while its gestures stay
                                    // off.
                                    googleMap.getUiSettings().setCompassEnabled(
                                            true);
                                    googleMap.getUiSettings().setZoomControlsEnabled(
                                            true);
                                }
                                // Two or more points are fitted with 25 pixels of padding; a
                                // single point is centered at zoom 15, since bounds around one
                                // point have no extent to fit.
                                if (latlongList.size() > 1) {
                                    googleMap.animateCamera(CameraUpdateFactory
                                            .newLatLngBounds(bounds, 25));
                                } else if (latlongList.size() == 1) {
                                    googleMap
                                            .animateCamera(CameraUpdateFactory
                                                    .newLatLngZoom(
                                                            new LatLng(
                                                                    Double.parseDouble(latlongList
                                                                            .get(0)
                                                                            .getLatitude()
                                                                            .trim()),
                                                                    Double.parseDouble(latlongList
                                                                            .get(0)
                                                                            .getLongitude()
                                                                            .trim())),
                                                            15));
                                }
                                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Only the two named modes change settings; Other leaves them as they were, so settings from
     * an earlier mode stay on the reused map.
     */
    private void initUiSettings() {
        UiSettings uiSettings = googleMap.getUiSettings();

        if (fromPage == FromPage.MerchantProfileScreenBillSplit) {
            uiSettings.setScrollGesturesEnabled(false);
            uiSettings.setAllGesturesEnabled(false);
        } else if (fromPage == FromPage.MerchantLocationUberDialog) {
            uiSettings.setCompassEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setScrollGesturesEnabled(true);
            uiSettings.setMapToolbarEnabled(true);
        }
    }

    /**
     * Adds a marker for each location in {@link #latlongList}.
     * <p>
     * This should only be called when we are sure that
     * {@link #googleMap} is not null.
     */
    private void addMarkersToMap() {
        // Clears every marker and other overlay first, so repeated setups replace the markers
        // instead of adding to them.
        googleMap.clear();
        for (int i = 0; i < latlongList.size(); i++) {
            // trim lets a value such as " 51.5 " parse; text that is not a number throws
            // NumberFormatException out of setUpMap, which is caught when setup runs from
            // setUpMapIfNeeded but not when it runs from onMapReady.
            Double lat = Double.parseDouble(latlongList.get(i).getLatitude()
                    .trim());
            Double lng = Double.parseDouble(latlongList.get(i).getLongitude()
                    .trim());
            googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .title("")
                    .snippet("")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
        }
    }

    @Override
    public boolean onMarkerClick(Marker mMarker) {
        // With the flag off, no dialog opens and only the map's default handling applies.
        if (shouldTabClickEnable) {
            // Bill-split mode hands the tap to displayUberDialog on a new
            // MerchantProfileScreenBillSplit built for the current merchant's id, which + "" turns
            // into a String.
            if (fromPage == FromPage.MerchantProfileScreenBillSplit)
                new MerchantProfileScreenBillSplit(context,
                        App.getCurrentMerchant().getMerchantid() + "", "")
                        .displayUberDialog();
            else if (fromPage == FromPage.MerchantLocationUberDialog)
                showDialogForConfirmation(
                        "",
                        "Open Map",
                        mMarker.getPosition().latitude,
                        mMarker.getPosition().longitude);
            else
                showDialogForConfirmation(
                        "",
                        "Open Map",
                        mMarker.getPosition().latitude,
                        mMarker.getPosition().longitude);
        }

        // Returning false lets the map also run its default behaviour, moving the camera to the
        // marker and opening its info window.
        return false;
    }

    /**
     * Both callers pass an empty message, so the dialog shows only its alert icon and the two
     * buttons.
     */
    private void showDialogForConfirmation(final String msg,
            final String buttonLabel, final double latitude,
            final double longitude) {
        new AlertDialog.Builder(MainActivity.getInstance())
                .setMessage(msg)
                .setPositiveButton(buttonLabel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Builds a directions link from App.GatherLOC to the tapped point;
                                // for a target at 48.85, 2.35 the link ends in &daddr=48.85,2.35.
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("http://maps.google.com/maps?saddr="
                                                + App.GatherLOC.getLatitude()
                                                + ","
                                                + App.GatherLOC.getLongitude()
                                                + "&daddr=" + latitude + ","
                                                + longitude));
                                // Limiting the intent to the Google Maps package means
                                // startActivity throws ActivityNotFoundException when that app is
                                // absent.
                                intent.setPackage("com.google.android.apps.maps");
                                MainActivity.getInstance().startActivity(
                                        intent);

                            }
                        })
                .setNegativeButton(R.string.cancel_button_txt,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // do nothing
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Stores the map, then setUpMap applies markers, listeners and the camera to it.
     */
    @Override
    public void onMapReady(GoogleMap mMap) {
        googleMap = mMap;
        setUpMap();
    }
}
