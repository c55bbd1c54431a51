/*
 * Shows nearby merchants in a list and opens a merchant's profile when a row is tapped. The
 * constructor requests merchants for the current location and may also start a weekly background
 * sync. Both replies come back through OnResultReceived and are told apart by tag: a live result
 * fills the static merchants array, while a sync caches the raw JSON that filterMerchants later
 * parses, filters by name and sorts by distance. Every path ends in displayMerchantList, which
 * builds the adapter from merchants, so the positions passed to onItemClick index that same array.
 */
package com.prinovia.merchant;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.prinovia.adapters.MerchantListAdapter;
import com.prinovia.classes.App;
import com.prinovia.classes.Merchant;
import com.prinovia.consumer.MainActivity;
import com.prinovia.consumer.R;
import com.prinovia.utils.CommonUtils;
import com.prinovia.utils.GatherWS;
import com.prinovia.utils.JSONTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* Displays the merchant list screen
* 
*/
public class MerchantScreen extends LinearLayout implements AdapterView.OnItemClickListener, Serializable,GatherWS.GatherWSListener {

  /**
   * Static, so all MerchantScreen instances share one array; OnResultReceived and filterMerchants
   * replace it as a whole rather than editing it.
   */
  private static Merchant[] merchants = null;
  private ListView lv;
  private String customerId;
  TextView empty_msg;
  Gson gson;
  /**
   * With scroll false and fling true, the image loader keeps loading while the list is dragged and
   * pauses only during flings.
   */
  protected boolean pauseOnScroll = false;
  protected boolean pauseOnFling = true;

  private String TAG = getClass().getName();
  /**
   * Holds the cached merchant JSON under "MerchantList" and the serial day of the last sync under
   * "LastMerchantListCheckedOn".
   */
  private SharedPreferences settings = App.getInstance().getSharedPreferences("MerchantList", Context.MODE_PRIVATE);
  Context context;

  /**
   * Constructor to set the merchant List
   * @param context
   */
  public MerchantScreen(Context context) {
    super(context);
    this.context = context;
    inflate(context, R.layout.merchants, this);

    // Clear the permanent menu key flag so the overflow menu is shown
    ViewConfiguration config = ViewConfiguration.get(context);
    try {
      // The field is private, so reflection is used; if it is absent or inaccessible, the
      // exception is printed and construction continues.
      Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
      menuKeyField.setAccessible(true);
      menuKeyField.setBoolean(config, false);
    } catch (Exception e) {
      e.printStackTrace();
    }

    
    lv = (ListView) findViewById(android.R.id.list);
    lv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling));

    empty_msg = (TextView) findViewById(R.id.empty_msg);
    // Unlike the Gson built in OnResultReceived, this one has no boolean-as-int adapter, and it is
    // the one filterMerchants uses on cached JSON.
    gson = (new GsonBuilder().serializeNulls()).create();

    //Event parameters for Flurry and Facebook logging
    Map<String, String> articleParams = new HashMap<String, String>();
    articleParams.put("SearchType", "DefaultSearch");
    
    //Fetches merchant list
    fetchMerchants(false);    
    
    FlurryAgent.logEvent(context.getResources().getString(R.string.fb_event_merchant_list), articleParams); // Flurry event for merchant list
    
    Bundle bundle = new Bundle();
    for (Map.Entry<String, String> param : articleParams.entrySet()) {
      bundle.putString(param.getKey(), param.getValue());
    }
    bundle.putString(context.getResources().getString(R.string.fb_event_customerid), customerId);
    AppEventsLogger.newLogger(MainActivity.getInstance(),MainActivity.getInstance().getResources().getString(R.string.facebook_app_id)).logEvent(context.getResources().getString(R.string.fb_event_merchant_list), bundle); // Facebook event for merchant list
   
    // Runs right after the live fetch, so both requests can be in flight at once under different
    // tags.
    storeMerchantList();
  }

  @Override
  /**
   * Listener for merchant List item click
   */
  public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
    (new Thread(new Runnable() {
      @Override
      public void run() {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            RelativeLayout mainContent = MainActivity.getInstance().getMainContent();
            MerchantProfileScreenBillSplit merchantProfileScreen = new MerchantProfileScreenBillSplit(MainActivity.getInstance(), String.valueOf(merchants[position].getMerchantid()), "");
            merchantProfileScreen.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            // The profile replaces the current main content and is appended to the activity's
            // activityList before refreshViews.
            mainContent.removeAllViews();
            mainContent.addView(merchantProfileScreen);
            MainActivity.getInstance().activityList.add(merchantProfileScreen);
            MainActivity.getInstance().refreshViews();
          }
        });
      }
    })).start();
  }

  void displayMerchantList() {
    System.out.println("displayMerchantList :");
    // Both views are hidden first so that exactly one of them ends up visible, whichever branch
    // runs.
    lv.setVisibility(View.GONE);
    empty_msg.setVisibility(View.GONE);
    // Null means no result has arrived yet; zero length means nothing matched.
    if (merchants == null || merchants.length == 0) {
      System.out.println("displayMerchantList :ELSE");
      empty_msg.setVisibility(View.VISIBLE);
    } else {
      System.out.println("displayMerchantList : IF");
      lv.setAdapter(new MerchantListAdapter(context, merchants));
      lv.setOnItemClickListener(this);
      lv.setVisibility(View.VISIBLE);
    }
    
  }

  /**
   * Local store Merchant List
   */

  private void storeMerchantList() {
    // A missing key reads as "0", so a sync runs whenever today's serial day is at least 7.
    // Example: last sync on day 200 and today 206 gives 207 <= 206, false; on day 207 the test is
    // true and a sync starts.
    int serialDay = Integer.parseInt(settings.getString("LastMerchantListCheckedOn", "0"));

    // Call service if last checked on + 7 Days < TodaysSerial days (sync)
    if (serialDay + 7 <= Integer.parseInt(CommonUtils.getSerialDay()))
      fetchMerchants(true);
  }

  public void filterMerchants(String merchantName) {
    Log.d("MerchantLIST", "Search->" + merchantName);
    String latitude = "41.88"; // Default location
    String longitude = "-67.62";

    if (App.GatherLOC != null && App.GatherLOC.isLocationAvailable()) {
      latitude = String.valueOf(App.GatherLOC.getLatitude());
      longitude = String.valueOf(App.GatherLOC.getLongitude());
    }

    try {

      // Parses the JSON written by a MerchantListSYNC reply; if nothing is cached, the empty
      // string fails to parse, the JSONException is printed and the shown list is left unchanged.
      JSONArray merchantList = new JSONArray(settings.getString("MerchantList", ""));
      ArrayList<Merchant> merchList = new ArrayList<Merchant>();
      for (int i = 0; i < merchantList.length(); i++) {
        JSONObject jsob = merchantList.getJSONObject(i);
        Merchant merch = gson.fromJson(jsob.toString(), Merchant.class);
        // Case-insensitive substring match, so "cafe" matches "Blue Cafe"; an empty search keeps
        // every merchant.
        if (merch.getCompanyname().toLowerCase().contains(merchantName.toLowerCase())) {
          merchList.add(merch);
        }
      }

      // Sort merchants by distance
      final double lat = Double.parseDouble(latitude);
      final double lon = Double.parseDouble(longitude);
      Collections.sort(merchList, new Comparator<Merchant>() {
        @Override
        public int compare(Merchant o1, Merchant o2) {
          // Nearest first; distances are recomputed at every comparison.
          return (o1.distanceFromLocation(lat, lon) < o2.distanceFromLocation(lat, lon) ? -1 : (o1.distanceFromLocation(lat, lon) > o2.distanceFromLocation(lat, lon) ? 1 : 0));
        }
      });
      // Convert Arraylist to Object Array
      Merchant[] merchArray = new Merchant[merchList.size()];
      merchArray = merchList.toArray(merchArray);
      merchants = merchArray;
      System.out.println("MERCHANT LIST SIZE : "+merchants.length);
      displayMerchantList();
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  /**
   * With localSync false, it searches from the device location with the range from resources, and
   * returns without a request when no location is available. With localSync true, it searches from
   * the default coordinates with range 5000, and the reply is cached instead of shown.
   */
  public void fetchMerchants(boolean localSync) {

    String latitude = "41.88"; // Default location
    String longitude = "-67.62";

    customerId = App.getCustomerId();

    if (!localSync) {
      if (App.GatherLOC != null && App.GatherLOC.isLocationAvailable()) {
        latitude = String.valueOf(App.GatherLOC.getLatitude());
        longitude = String.valueOf(App.GatherLOC.getLongitude());
      } else {
        return;
      }
    }

    MainActivity.getInstance().ProgressDialogShow();

    GatherWS.sendGETRequest(App.serviceUrl + "customers/" + customerId + "/search/"
        + latitude + "/" + longitude + "/"+( localSync? "5000":MainActivity.getInstance().getResources().getString(R.string.merchant_location_range))
        , localSync ? "MerchantListSYNC" : "MerchantList");
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    System.gc();
  }

  
  @Override
  public void OnErrorReceived(JSONObject result, int httpErrorCode, String tag) {
       
  }

  @Override
  public void OnGatherWSComplete(String tag) {
    // Closes the dialog opened in fetchMerchants when any request finishes.
    MainActivity.getInstance().ProgressDialogDismiss();
  }

  @Override
  public void OnResultReceived(final JSONObject result, final String tag) {
    switch (tag) {

      case "MerchantListSYNC":
      case "MerchantList":
        
        Gson gson = (new GsonBuilder().registerTypeAdapter(Boolean.class, JSONTypeAdapter.booleanAsIntAdapter)
            .registerTypeAdapter(boolean.class, JSONTypeAdapter.booleanAsIntAdapter).serializeNulls()).create();
        
        try {
          JSONArray jsonArr = null;
          try {
            // "data" may be the merchant array itself or an object holding it under "merchant";
            // optJSONArray returns null for the object form, which triggers the second lookup.
            jsonArr = result.optJSONArray("data");
            if (jsonArr == null)
              jsonArr = result.getJSONObject("data").getJSONArray("merchant");

            if (tag.equals("MerchantList")) {
              merchants = new Merchant[jsonArr.length()];
              for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsob = jsonArr.getJSONObject(i);
                merchants[i] = gson.fromJson(jsob.toString(), Merchant.class);
              }
           } else if (tag.equals("MerchantListSYNC")) {
              // A sync only writes the cache and today's serial day, which restarts the seven-day
              // check in storeMerchantList; merchants is untouched, so the redraw below shows the
              // existing list.
              SharedPreferences.Editor editor = settings.edit();
              editor.putString("MerchantList", jsonArr.toString());
              editor.putString("LastMerchantListCheckedOn", CommonUtils.getSerialDay());
              editor.apply();
              editor.commit();
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
          System.out.println("MERCHANT LIST SIZE : " + merchants.length);
          displayMerchantList();
        } catch (final Exception e) {
          e.printStackTrace();
        }
        break;
    }
      
  }
}
