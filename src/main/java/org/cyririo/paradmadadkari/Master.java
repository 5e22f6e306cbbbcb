/*
 * Runs once per process as the Application and sets up the static state that the rest of the app
 * reads through Master: the context, inflater, main font, preferences, files directory and one
 * Volley queue. It then seeds the four ghabz states, deletes expired notifications and, only when
 * the network is reachable, starts the notification service and the three GhabzLib sync calls. The
 * expired-ghabz state update runs last, whether or not the network branch ran. Code that reads
 * these static fields before onCreate has assigned them sees null.
 */
package org.cyririo.paradmadadkari;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;

import org.cyririo.paradmadadkari.Lib.GhabzLib;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Other.DbHelper;
import org.cyririo.paradmadadkari.Services.ServiceShowNotification;

public class Master extends Application {
    public static Context MasterContext;
    public static LayoutInflater Inflater;
    /**
     * Created when the class is loaded, so it is bound to the looper of that thread, and runnables
     * posted to it run there.
     */
    public static final Handler HANDLER = new Handler();
    public static Typeface MainFont;

    public static SharedPreferences preferences;

    public static File internalStorage;

    /** The one request queue of the app; every request is added here. */
    public static RequestQueue requestQueue;

    /**
     * Every endpoint below is built by appending a path to this base, so changing it redirects all
     * requests; for example ALBUMS_URL becomes this value plus "/api/AlbumApi/getAlbums". The system
     * property parad.url, read once, overrides it (a run or a test points it at a local server).
     */
    public static final String PARAD_URL = System.getProperty("parad.url", "https://donation-api.example");

    //api Address
    public static final String ALBUMS_URL = PARAD_URL + "/api/AlbumApi/getAlbums";
    /**
     * Like every endpoint here, this is fixed when the class loads, so changing the parad.url
     * property after startup has no effect.
     */
    public static final String IMAGES_URL = PARAD_URL + "/api/AlbumApi/getImages";
    public static final String POST_ZEBH_ORDER_URL = PARAD_URL + "/api/ZebhApi/PostZebh";
    public static final String GET_BABAT_ANIMAL_URL = PARAD_URL + "/api/BabatAnimalApi/GetBabatAnimals";
    public static final String GET_CEREMONY_TYPE_URL = PARAD_URL + "/api/ceremonyTypeApi/GetCeremonyTypes";
    public static final String GET_CEREMONY_PLACES_URL = PARAD_URL + "/api/PlaceApi/getAllActivePlaces";
    public static final String POST_PORDER_URL = PARAD_URL + "/api/OrderApi/postOrder";
    public static final String GET_MONTH_TYPE_URL = PARAD_URL + "/api/MonthTypeApi/getAllActiveMonthType";
    public static final String GET_PRODUCTS_URL = PARAD_URL + "/api/ProductApi/getAllActiveProducts";
    public static final String GET_PRODUCTS_TYPES_URL = PARAD_URL + "/api/ProductTypeApi/getAllProductTypes";
    public static final String GET_GHABZES_URL = PARAD_URL + "/api/GhabzApi/GetGhabz";
    public static final String GET_GHABZ_DETAILS = PARAD_URL + "/api/GhabzApi/GetDetails";
    /**
     * This path sits under /admin instead of /api, unlike the other endpoints built from
     * PARAD_URL.
     */
    public static final String PAYMENT_URL = PARAD_URL + "/admin/transaction/pardakht";
    public static final String POST_GHABZ_URL = PARAD_URL + "/api/GhabzApi/PostGhabz";
    public static final String UPDATE_GHABZ_URL = PARAD_URL + "/api/GhabzApi/getChangeGhabz";
    public static final String NOTIFICATION_URL = PARAD_URL + "/api/NotificationApi/GetNew";
    public static final String POST_ESHTERAK_REQUEST_URL = PARAD_URL + "/api/EshterakRequestApi/PostRequest";
    public static final String POST_GHOLAK_REQUEST = PARAD_URL + "/api/GholakRequestApi/PostRequest";
    public static final String POST_GHOLAK_TAKHLIEH_REQUEST = PARAD_URL + "/api/GholakTakhliehRequestApi/PostRequest";
    public static final String USER_VERIFICATION_URL = PARAD_URL + "/api/PersonApi/GetLogin";
    public static final String RSS_URL = PARAD_URL + "/rss";

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives for the whole process, so holding it in a static field
        // keeps no activity in memory.
        MasterContext = getApplicationContext();
        Inflater = (LayoutInflater) MasterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MainFont = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile_Light.ttf");

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        internalStorage = getFilesDir();

        // The queue is built on the application context and assigned before the ghabz sync calls
        // below are made.
        requestQueue = Volley.newRequestQueue(MasterContext);

        //add gahbz states in database
        DbHelper dbHelper = new DbHelper(this);
        // These four inserts run on every process start with fixed ids 1 to 4, each paired with a
        // state label.
        dbHelper.insertGahbzState(1, "ایجاد شده");
        dbHelper.insertGahbzState(2, "پرداخت شده");
        dbHelper.insertGahbzState(3, "انصراف از پرداخت");
        dbHelper.insertGahbzState(4, "پرداخت حضوری");
        //delete expired notifications
        dbHelper.deleteExpiredNotifications();

        // The notification service and the three ghabz fetches are started only when the network
        // is reachable at startup; when it is not, none of them runs in this process start.
        if (Lib.isNetworkReachable(MasterContext)) {
            Intent intent = new Intent(MasterContext, ServiceShowNotification.class);
            // startService starts the service from the application context, and the service runs
            // independently of any activity.
            MasterContext.startService(intent);

            //get ghabzes from the internet
            GhabzLib.getGhabzesFromInternet(MasterContext);
            //get details of ghabzes from the internet
            GhabzLib.getDetailsOfGhabzesFromInternet(MasterContext);
            //update ghabzes from the internet
            GhabzLib.updateGhabzesFromInternet(MasterContext);
        }
        //update the state of expired ghabzes
        dbHelper.changeStateOfExpiredGhabzes();
    }
}
