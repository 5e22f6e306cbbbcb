/*
 * Tests ServiceShowNotification and ActivityNotificationList. The service tests start the service
 * through Robolectric and check that it reads the kept id under max_notification_id, asks the
 * server only for newer notices, stores them in tbl_notification, caches images as
 * image_notification_<id> under internalStorage/images and posts notifications a minute later.
 * They read the preference, the table and the NotificationManager shadow directly. The list tests
 * insert rows through DbHelper and check which types are shown, how dates and images appear, and
 * how the campaign button routes according to sign-in state.
 */
package org.cyririo.paradmadadkari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.cyririo.paradmadadkari.Activities.ActivityIdentify;
import org.cyririo.paradmadadkari.Activities.ActivityNotificationList;
import org.cyririo.paradmadadkari.Activities.ActivityPayment;
import org.cyririo.paradmadadkari.Models.ModelNotification;
import org.cyririo.paradmadadkari.Other.DbHelper;
import org.cyririo.paradmadadkari.Services.ServiceShowNotification;

/** New notifications fetched by ServiceShowNotification, and the notifications screen. */
public class NotificationsTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The notification manager whose shadow records every posted notification.
     */
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    private static void startService() {
        // Each call builds a fresh service instance and runs onCreate, then onStartCommand with
        // flags 0 and start id 1.
        Robolectric.buildService(ServiceShowNotification.class).create().startCommand(0, 1);
    }

    private static int maxId() {
        // Reads 0 while the preference is unset, that is before any fetch has stored a notice.
        return Master.preferences.getInt("max_notification_id", 0);
    }

    /** Every stored notification id, expired or not. */
    private List<Integer> storedIds() {
        List<Integer> ids = new ArrayList<>();
        DbHelper db = new DbHelper(app);
        // Ordering by id makes the list comparable element by element with the List.of
        // expectations.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT NotificationId FROM tbl_notification ORDER BY NotificationId", null)) {
            while (c.moveToNext()) ids.add(c.getInt(0));
        }
        // The cursor is already closed by try-with-resources; the helper is closed afterwards.
        db.close();
        return ids;
    }

    private static void idleSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Gives a request that should not matter time to answer, then lets a minute pass. */
    private static void settle() throws InterruptedException {
        // A real sleep gives a background request time to answer before virtual time is moved on;
        // the 60 s then covers any delayed post.
        Thread.sleep(300);
        idleSeconds(60);
    }

    @Test
    public void serviceStoresNewNotificationsCachesImagesAndNotifiesAfterAMinute() throws Exception {
        startService();
        File images = new File(Master.internalStorage, "images");
        // Notifications 1 to 3 of the seed have images; 4 to 6 have none.
        idleUntil(() -> maxId() > 0 && new File(images, "image_notification_1").exists()
                && new File(images, "image_notification_2").exists() && new File(images, "image_notification_3").exists());
        // The server's answer for kept id 0 is fetched separately, to compare with what the
        // service stored.
        JSONArray all = new JSONArray(get("/api/NotificationApi/GetNew/0"));
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) ids.add(all.getJSONObject(i).getInt("NotificationId"));
        // Notice 5 has expired: the server leaves it out and nothing posts it.
        assertEquals(List.of(1, 2, 3, 4, 6), ids);
        // Stored ids must match the server's list exactly, in the same order.
        assertEquals(ids, storedIds());
        // The kept id becomes 6, the largest id received.
        assertEquals(6, maxId());
        // Notice 4 has no image, so no file is cached for it.
        assertFalse(new File(images, "image_notification_4").exists());

        // Nothing is posted at 55 s but one notification exists at 60 s, so the post waits between
        // 55 and 60 seconds.
        idleSeconds(55);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        idleSeconds(5);
        // Type-1 notices 1 (image) and 4 (text) make one inbox: text titles first.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // The grouped inbox notification is posted under id 0.
        Notification posted = shadowOf(manager).getNotification(0);
        // The title begins with the count of grouped notices, 2.
        assertEquals("2اطلاعیه جدید", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("[ساعت کاری دفتر, جشن نیکوکاری]", Arrays.toString(posted.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
    }

    @Test
    public void serviceNeedsTheNetworkAndAsksOnlyAfterTheKeptId() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored later in the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        startService();
        // With no network, nothing is stored and the kept id stays 0.
        settle();
        assertEquals(0, maxId());
        assertTrue(storedIds().isEmpty());

        shadowOf(cm).setActiveNetworkInfo(network);
        // commit writes at once, so the next service start reads 3 as the kept id.
        Master.preferences.edit().putInt("max_notification_id", 3).commit();
        // The count from volleyThreads must be the same after the fetch as before it.
        long threads = volleyThreads();
        startService();
        idleUntil(() -> maxId() == 6);
        assertEquals(threads, volleyThreads());
        // Only ids above 3 are stored: 4 and 6, since the server leaves out the expired 5.
        assertEquals(List.of(4, 6), storedIds());
        idleSeconds(60);
        // Only the type-1 notice 4 (no image) is shown, under its own id.
        Notification posted = shadowOf(manager).getNotification(4);
        // The single notice is titled by its own title, not by the inbox count.
        assertEquals("ساعت کاری دفتر", posted.extras.getString(Notification.EXTRA_TITLE));
        // Nothing is newer than 6: nothing is stored or shown again.
        manager.cancelAll();
        // With the kept id at 6, a further start must store and post nothing new.
        startService();
        settle();
        assertEquals(List.of(4, 6), storedIds());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void listShowsNoticesAndCampaignsAndACampaignOpensPaymentOrSignIn() throws Exception {
        // Rows of type 1 (notice), 2 (banner) and 3 (campaign); dates are Persian yyyymmdd
        // integers, so 14050920 is shown as ۱۴۰۵/۰۹/۲۰.
        DbHelper db = new DbHelper(app);
        db.insertNotification(new ModelNotification(101, 1, "اطلاعیه ۱", "متن اطلاعیه", "http://x/notice.png", 14050920, 14991229));
        db.insertNotification(new ModelNotification(102, 2, "بنر", "بنر صفحه اصلی", "http://x/banner.png", 14050920, 14991229));
        // The campaign's text and image are the string "null", so its image view stays hidden.
        db.insertNotification(new ModelNotification(103, 3, "کمپین", "null", "null", 14050921, 14991229));
        // The notice's image as the service caches it.
        File images = new File(Master.internalStorage, "images");
        images.mkdirs();
        // The image is copied under the file name the list looks up for notice 101.
        Files.copy(new File("stubs/images/notice1.png").toPath(), new File(images, "image_notification_101").toPath());

        ActivityNotificationList a = Robolectric.buildActivity(ActivityNotificationList.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView_a_notificationList);
        assertEquals(2, list.getAdapter().getItemCount()); // the banner is left out
        // Rows come in insertion order: the notice, then the campaign.
        View notice = row(list, 0), campaign = row(list, 1);
        assertEquals("اطلاعیه ۱", text(notice, R.id.txt_list_item_a_notificationList_title));
        assertEquals("۱۴۰۵/۰۹/۲۰", text(notice, R.id.txt_list_item_a_notificationList_releaseDate));
        assertEquals(View.VISIBLE, notice.findViewById(R.id.img_list_item_a_notificationList_image).getVisibility());
        assertEquals(View.GONE, notice.findViewById(R.id.btn_list_item_a_notificationList_campaign).getVisibility());
        assertEquals("کمپین", text(campaign, R.id.txt_list_item_a_notificationList_title));
        assertEquals(View.GONE, campaign.findViewById(R.id.img_list_item_a_notificationList_image).getVisibility());
        View button = campaign.findViewById(R.id.btn_list_item_a_notificationList_campaign);
        assertEquals(View.VISIBLE, button.getVisibility());

        // Signed in, the campaign button opens ActivityPayment marked as coming from the campaign,
        // with its title.
        signIn("09180000802");
        button.performClick();
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityPayment.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("FROM_CAMPAIGN", false));
        assertEquals("کمپین", pay.getStringExtra("CAMPAIGN_TITLE"));

        // Removing the mobile and activation code signs the user out, so the same button now opens
        // ActivityIdentify with caller CAMPAIGN.
        Master.preferences.edit().remove("user_mobile").remove("user_activationCode").commit();
        button.performClick();
        Intent identify = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityIdentify.class.getName(), identify.getComponent().getClassName());
        assertEquals("CAMPAIGN", identify.getStringExtra("CALLER_ACTIVITY"));
        assertEquals("کمپین", identify.getStringExtra("CAMPAIGN_TITLE"));
    }

    @Test
    public void listWithOnlyABannerShowsNoData() {
        // A banner is never listed, so a table holding only a banner gives an empty list and the
        // no-data message.
        new DbHelper(app).insertNotification(new ModelNotification(201, 2, "بنر", "", "null", 14050920, 14991229));
        ActivityNotificationList a = Robolectric.buildActivity(ActivityNotificationList.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.recyclerView_a_notificationList).getVisibility());
        View info = a.findViewById(R.id.customInfo9_a_notificationList_error);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("اطلاعیه ای وجود ندارد", text(info, R.id.txt_custom_info_9_message));
    }
}
