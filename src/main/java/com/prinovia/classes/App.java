/*
 * Holds process-wide state in static fields: network timeouts, feature flags, the logged-in
 * customer, the current merchant, the location helper and the server URL. onCreate stores the
 * instance and initializes the Facebook SDK and event logging. It then creates Utils, configures
 * the shared ImageLoader, reads the server URL from resources and loads the bill-split tutorial
 * flag from preferences. getInstance and getContext depend on onCreate having run. The font
 * helpers load OpenSans and mensch typefaces from assets.
 */
package com.prinovia.classes;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.prinovia.consumer.R;
import com.prinovia.feedback.FeedBackDataObject;
import com.prinovia.model.Customer;
import com.prinovia.model.PaymentMethod;
import com.prinovia.utils.GatherLocation;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Application subclass.
 */
public class App extends Application {

    /**
     * Connection and socket timeouts in milliseconds.
     */
    public static int connectionTimeOutPeroid = 240000;
    /**
     * 240000 ms is 4 minutes for the connection and 180000 ms is 3 minutes for the socket.
     */
    public static int socketTimeOutPeriod = 180000;

    public static String APPNAME = "Gather";
    public static boolean shouldRefreshUserProfileData = false;

    public static int pushNotificationType = 0;
    public static long merchantListRefreshTimeInMillis = 0;
    public static final int DISTANCE_TO_REFRESH_MERCHANT_LIST = 100;
    /**
     * Created in onCreate, and only if still null.
     */
    public static Utils Utl = null;
    /**
     * Never assigned in this class, so it stays null until code elsewhere sets it;
     * MerchantListAdapter checks for null before reading a location.
     */
    public static GatherLocation GatherLOC = null;
    /**
     * Set in onCreate; null before then.
     */
    public static App appInstance;

    /**
     * Loaded from the BillSplit preferences in onCreate, defaulting to false.
     */
    public static boolean isBillSplitTutorialShown = false;
    public static boolean isFromViewMyBill = false;
    public static boolean isAndroidPayEnabled = false;
    public static boolean isCameraEnabled = false;
    public static boolean isPhoneEnabled = false;
    public static boolean isBillSplit = false;

    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }

    /**
     * Read and written only under syncObj; the other static fields here have no lock.
     */
    private static Customer CustomerDetails = null;
    private static JSONArray Rewards = null;
    private static FeedBackDataObject feedBackResult = null;
    private static Merchant currentMerchant = null;
    private static ArrayList<String> statesList;
    private static String customerId;
    private static String customerLogin;
    private static boolean fbLogin;
    /**
     * Set in onCreate from the yourvoice_server_root string resource.
     */
    public static String serviceUrl;

    public static PaymentMethod paymentMethods;
    private static String merchantId = null;

    private static Object syncObj = new Object();


    public static Long lastTableUpdateTimestamp;
    public static String BuildNumber;


    /**
     * Must run before any ImageLoader.getInstance().displayImage call; onCreate calls it once.
     * Images are cached on disk but not in memory and decoded as RGB_565, 2 bytes per pixel,
     * without scaling. Each load waits 500 ms before starting. Four threads serve the queue in
     * LIFO order, so the most recent requests, such as rows just scrolled into view, load first.
     * Disk files are named by the MD5 of the URI.
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false).delayBeforeLoading(500)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(false)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).build();

        // 70 * 1024 * 1024 is 73,400,320 bytes of disk cache. The thread priority is two below
        // normal, so loading yields to the UI thread.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).defaultDisplayImageOptions(defaultOptions)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(70 * 1024 * 1024) // 70 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .threadPoolSize(4).build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public static App getInstance() {
        return appInstance;
    }

    /**
     * Throws NullPointerException if called before onCreate has set appInstance.
     */
    public static Context getContext() {
        return appInstance.getApplicationContext();
    }

    public static Merchant getCurrentMerchant() {
        return currentMerchant;
    }

    public static void setCurrentMerchant(Merchant currentMerchant) {
        App.currentMerchant = currentMerchant;
    }

    /**
     * Each font helper creates a new Typeface from assets on every call; none caches the result.
     */
    public static Typeface BoldFont(Context context) {
        Typeface customFont = Typeface.createFromAsset(context.getAssets(),
                "fonts/OpenSans-Bold.ttf");
        return customFont;
    }

    public static Typeface SemiBoldFont(Context context) {
        Typeface customFont = Typeface.createFromAsset(context.getAssets(),
                "fonts/OpenSans-Semibold.ttf");
        return customFont;
    }

    public static Typeface RegularFont(Context context) {
        Typeface customFont = Typeface.createFromAsset(context.getAssets(),
                "fonts/OpenSans-Regular.ttf");
        return customFont;
    }

    public static Typeface LightFont(Context context) {
        Typeface customFont = Typeface.createFromAsset(context.getAssets(),
                "fonts/OpenSans-Light.ttf");
        return customFont;
    }

    public static Typeface menschRegularFont(Context context) {
        Typeface customFont = Typeface.createFromAsset(context.getAssets(),
                "fonts/mensch-2.ttf");
        return customFont;
    }

    public static Typeface menschBoldFont(Context context) {
        Typeface customFont = Typeface.createFromAsset(context.getAssets(),
                "fonts/mensch-bold.ttf");
        return customFont;
    }

    public static String getMerchantId() {
        return merchantId;
    }

    public static void setMerchantId(String merchantId) {
        App.merchantId = merchantId;
    }

    public static FeedBackDataObject getFeedBackResult() {
        return feedBackResult;
    }

    public static void setFeedBackResult(FeedBackDataObject feedBackResult) {
        App.feedBackResult = feedBackResult;
    }

    public static Customer getCustomerDetails() {
        // Synchronized on syncObj, so a read on any thread sees the value from the last
        // setCustomerDetails.
        synchronized (syncObj) {
            return CustomerDetails;
        }
    }

    public static void setCustomerDetails(Customer customerDetails) {
        synchronized (syncObj) {
            CustomerDetails = customerDetails;
        }

    }

    public static String getCustomerLogin() {
        return customerLogin;
    }

    public static void setCustomerLogin(String login) {
        customerLogin = login;
    }

    public static JSONArray getRewards() {
        return Rewards;
    }

    public static void setRewards(JSONArray rewards) {
        Rewards = rewards;
    }

    public static String getCustomerId() {
        return customerId;
    }

    public static void setCustomerId(String cusId) {
        customerId = cusId;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate() {
        super.onCreate();
        // Set first so that getContext works for the serviceUrl lookup below.
        appInstance = this;
        // The SDK is initialized before AppEventsLogger records the activation and creates its
        // logger.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(getApplicationContext(), getApplicationContext().getPackageName());
        AppEventsLogger.newLogger(getApplicationContext(),"Android App Init");
        if (Utl == null) {
            Utl = new Utils();
        }
        // Application.onCreate runs before any activity, so adapters can call
        // ImageLoader.getInstance() without their own setup.
        initImageLoader(getApplicationContext());

        App.serviceUrl = getContext().getResources().getString(R.string.yourvoice_server_root);

        isBillSplitTutorialShown = getSharedPreferences("BillSplit", Context.MODE_PRIVATE).getBoolean("isTutorialShown", false);

    }

}
