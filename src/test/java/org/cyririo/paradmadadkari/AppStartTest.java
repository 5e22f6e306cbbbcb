/*
 * Tests what the application's onCreate does on a relaunch, against the server that AppTest
 * starts. Each case prepares the database, preferences, cached files or connectivity, then calls
 * app.onCreate again on the running Robolectric application. The signed-in case checks the stored
 * bill state names, the removal of expired notifications with their cached images, the start of
 * ServiceShowNotification, and that stored bills match what the server's GetGhabz returns. The
 * offline case checks that no service starts while an overdue unpaid bill still moves to state 4.
 * The last test drives ActivitySplash past its 1500 ms delay and builds ActivityHome from the
 * intent it sent.
 */
package org.cyririo.paradmadadkari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.cyririo.paradmadadkari.Activities.ActivityHome;
import org.cyririo.paradmadadkari.Activities.ActivitySplash;
import org.cyririo.paradmadadkari.Lib.DateLib;
import org.cyririo.paradmadadkari.Models.ModelGhabz;
import org.cyririo.paradmadadkari.Models.ModelNotification;
import org.cyririo.paradmadadkari.Other.DbHelper;
import org.cyririo.paradmadadkari.Services.ServiceShowNotification;

/** Job 1: what Master.onCreate does on a launch, and the launcher reaching home. */
public class AppStartTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DbHelper db = new DbHelper(app);
    /**
     * Today is packed as yyyymmdd (for example 14050926). On the first days of a month, today - 1
     * and today - 10 are not real dates, but they still sort before today, which is all the expiry
     * checks need.
     */
    private final int today = DateLib.getTodayShamsiInt();

    /**
     * Creates an empty file where a notification's image cache is expected, under
     * Master.internalStorage/images. createNewFile fails the test if the file already exists, so
     * each id is used once per test.
     */
    private static File cachedImage(int id) throws Exception {
        File file = new File(new File(Master.internalStorage, "images"), "image_notification_" + id);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void signedInLaunchStoresStatesDropsExpiredNoticesAndSyncsBills() throws Exception {
        String mobile = "09120000001";
        signIn(mobile);
        // Notice 901 ended yesterday and 902 ends today. The relaunch must drop only 901, so a
        // notice whose end date is today still counts as live.
        db.insertNotification(new ModelNotification(901, 1, "old", "d", "x", today - 10, today - 1));
        db.insertNotification(new ModelNotification(902, 1, "live", "d", "x", today, today));
        File oldImage = cachedImage(901), liveImage = cachedImage(902);
        // Forgets the services started by the first application start, so the service checked
        // below must come from the relaunch.
        shadowOf(app).clearStartedServices();

        app.onCreate(); // the next launch of the app

        // State ids 1 to 4 must map to these four names in this order. The offline test relies on
        // id 4 being the state an overdue bill gets.
        String[] states = {"ایجاد شده", "پرداخت شده", "انصراف از پرداخت", "پرداخت حضوری"};
        for (int id = 1; id <= 4; id++)
            assertEquals(states[id - 1], db.getGhabzStateNameById(id));
        assertFalse(oldImage.exists());
        assertTrue(liveImage.exists());
        List<ModelNotification> kept = db.getNotificationsFromDatabase(0);
        assertEquals(1, kept.size());
        assertEquals(902, kept.get(0).getId());
        // ServiceShowNotification must be the first service started after the clear above.
        assertEquals(ServiceShowNotification.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Queries the server directly with the same mobile and activation code. The lastDate is
        // the value DbHelperTest shows getInsertDateOfLastGhabz giving on an empty table, so every
        // bill of the account comes back for comparison.
        JSONArray bills = new JSONArray(get("/api/GhabzApi/GetGhabz?mobile=" + mobile + "&activationCode="
                + Master.preferences.getString("user_activationCode", "") + "&lastDate=2000-01-01T00:00:00"));
        assertTrue(bills.length() > 0);
        // The sync answers on Volley's thread, so the main looper is run until the local count
        // equals the server's list length.
        idleUntil(() -> db.getAllGhabzes("", 0).size() == bills.length());
        for (int i = 0; i < bills.length(); i++) {
            JSONObject bill = bills.getJSONObject(i);
            ModelGhabz stored = db.getGhabzById(bill.getString("GhabzId"));
            assertEquals(bill.getInt("Amount"), stored.getAmount());
            assertEquals(bill.getString("GhabzType"), stored.getTypeName());
        }
    }

    @Test
    public void offlineLaunchStartsNoSyncButStillExpiresBills() throws Exception {
        signIn("09170000617");
        db.insertGhabzIntoDatabase(new ModelGhabz("61701", 1000, "2026-01-01", "موردی", 1, "", "", "", "", "", today - 1));
        // Removing the active network makes this launch see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(app).clearStartedServices();

        app.onCreate();

        // Offline, no service at all is started, not even ServiceShowNotification.
        assertNull(shadowOf(app).getNextStartedService());
        // Bill 61701 was unpaid (state 1) and expired yesterday. It moves to state 4 without any
        // network, and the row is kept, not deleted.
        assertEquals(4, db.getGhabzById("61701").getGhabzStateId());
        assertEquals(1, db.getAllGhabzes("", 0).size());
    }

    @Test
    public void splashOpensHomeAfterItsDelayAndNoSignInOverASignedInHome() throws Exception {
        signIn("09170000617");
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();

        // At 1400 ms, just short of the splash's 1500 ms delay, nothing has started and the splash
        // is not finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        // Another 200 ms passes the delay: home has been started and the splash is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Home is built from the exact intent the splash sent; with a user signed in, it starts no
        // further activity.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, next).setup().get();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
