/*
 * Exercises the home screen: the unpaid-bills shortcut, the campaign banner, the drawer entries,
 * the tiles that need sign-in, the SMS permission prompt and the sign-out dialog. Each test seeds
 * state first, such as bills in the DbHelper store, notifications with cached image files,
 * sign-in, or granted permissions. It then builds ActivityHome through setup, clicks views, and
 * reads the next started intent from the activity's shadow. Frames are paused before each test
 * because the unpaid-bills icon blinks without end, so checks that depend on time move the main
 * looper's clock by hand. The field home holds the activity from the latest startHome call, and
 * all the view helpers read it.
 */
package org.cyririo.paradmadadkari;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.cyririo.paradmadadkari.Activities.*;
import org.cyririo.paradmadadkari.Lib.DateLib;
import org.cyririo.paradmadadkari.Models.ModelGhabz;
import org.cyririo.paradmadadkari.Models.ModelNotification;
import org.cyririo.paradmadadkari.Other.DbHelper;

/** Jobs 2 and 4: the home screen, its drawer and tiles, and signing out from it. */
public class HomeTest extends AppTest {
    private static final String MOBILE = "09170000617"; // has no bills on the server
    /**
     * Granted before each test; denied only in the permission test.
     */
    private static final String[] SMS = {Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};
    private final Application app = RuntimeEnvironment.getApplication();
    private final DbHelper db = new DbHelper(app);
    /**
     * A Shamsi date as an int, the same form as a bill's expiry, so adding 10000 moves it one year
     * ahead, for example 14050805 to 14060805.
     */
    private final int today = DateLib.getTodayShamsiInt();
    private ActivityHome home;

    @Before
    public void grantSmsAndPauseFrames() {
        shadowOf(app).grantPermissions(SMS);
        // The unpaid-bills icon blinks forever; frames run only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
    }

    private void startHome() {
        // Each call builds a new activity and replaces home.
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
    }

    private void bill(String id, int state) {
        // The expiry is a year ahead, so no expiry pass turns an unpaid bill into state 4 during a
        // test.
        db.insertGhabzIntoDatabase(new ModelGhabz(id, 1000, "2026-12-01", "موردی", state, "", "", "", "", "", today + 10000));
    }

    private int vis(int id) {
        return home.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private Object banner() {
        // null means the banner has no image.
        return ((ImageView) home.findViewById(R.id.img_a_home_banner)).getDrawable();
    }

    private Intent click(int id) {
        home.findViewById(id).performClick();
        // Returns null when the click started no activity, which the tests use for entries that
        // only show a toast.
        return shadowOf(home).getNextStartedActivity();
    }

    private static Intent assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void unpaidBillsShortcutShowsTheCountAndOpensThePayList() throws Exception {
        signIn(MOBILE);
        bill("61701", 1);
        bill("61702", 1);
        bill("61703", 2);
        startHome();

        assertEquals(VISIBLE, vis(R.id.layout_a_home_payGhabz));
        assertEquals("شما \u06f2 قبض پرداخت نشده دارید", text(R.id.txt_a_home_payGhabz_counter));
        // The shortcut opens the list in pay-bills mode.
        assertTrue(assertOpens(ActivityGhabzList.class, click(R.id.layout_a_home_payGhabz)).getBooleanExtra("FROM_PAYGHABZ", false));
    }

    @Test
    public void shortcutStaysHiddenWhenSignedOutOrNothingIsUnpaid() throws Exception {
        bill("61701", 1);
        startHome();
        // While signed out, even an unpaid bill leaves the shortcut hidden.
        assertEquals(GONE, vis(R.id.layout_a_home_payGhabz));
        signIn(MOBILE);
        // Signed in, but the only bill is now paid, so the shortcut stays hidden.
        db.changeStateOfGhabz("61701", 1, 2);
        startHome();
        assertEquals(GONE, vis(R.id.layout_a_home_payGhabz));
    }

    private void notice(int id, int type, boolean cached) throws Exception {
        // Type 3 is the type these tests use for campaigns. Each notice is titled with its id and
        // valid from today for a year.
        db.insertNotification(new ModelNotification(id, type, "کمپین " + id, "d", "http://x/" + id + ".png", today, today + 10000));
        File file = new File(new File(Master.internalStorage, "images"), "image_notification_" + id);
        // Creates the images folder so the copy has a directory to land in; without a copy, the
        // notice has no cached image.
        file.getParentFile().mkdirs();
        if (cached)
            Files.copy(Paths.get("stubs/images/campaign.png"), file.toPath());
    }

    @Test
    public void campaignWithACachedImageShowsBannerAndButton() throws Exception {
        notice(931, 3, true);
        notice(932, 3, false); // no cached image: not a banner
        startHome();
        shadowOf(home).getNextStartedActivity(); // identify over home

        assertNotNull(banner());
        // With a banner, the charity name is INVISIBLE, keeping its space, not GONE.
        assertEquals(INVISIBLE, vis(R.id.txt_a_home_charityName));
        assertEquals(VISIBLE, vis(R.id.btn_a_home_campaign));
        // While signed out, the campaign button leads to sign-in and passes on the caller tag and
        // the title of notice 931.
        Intent identify = assertOpens(ActivityIdentify.class, click(R.id.btn_a_home_campaign));
        assertEquals("CAMPAIGN", identify.getStringExtra("CALLER_ACTIVITY"));
        assertEquals("کمپین 931", identify.getStringExtra("CAMPAIGN_TITLE"));
        signIn(MOBILE);
        // Once signed in, the same button goes straight to payment as a campaign payment.
        Intent payment = assertOpens(ActivityPayment.class, click(R.id.btn_a_home_campaign));
        assertTrue(payment.getBooleanExtra("FROM_CAMPAIGN", false));
        assertEquals("کمپین 931", payment.getStringExtra("CAMPAIGN_TITLE"));
    }

    @Test
    public void bannerWithoutCampaignOrImageShowsNoButton() throws Exception {
        // A campaign without a cached image gives no drawable, keeps the name, and shows no
        // button.
        notice(933, 3, false);
        startHome();
        assertNull(banner());
        assertEquals(VISIBLE, vis(R.id.txt_a_home_charityName));
        assertEquals(GONE, vis(R.id.btn_a_home_campaign));

        notice(934, 2, true); // a plain banner, newer than any campaign
        startHome();
        // The plain banner's image is shown, but only campaigns get the button.
        assertNotNull(banner());
        assertEquals(GONE, vis(R.id.btn_a_home_campaign));
    }

    @Test
    public void drawerShowsTheUserAndOpensEachEntry() throws Exception {
        signIn(MOBILE);
        startHome();
        // The mobile is shown in Persian digits, and the header offers sign-out.
        assertEquals(VISIBLE, vis(R.id.txt_a_home_user_mobile));
        assertEquals("\u06f0\u06f9\u06f1\u06f7\u06f0\u06f0\u06f0\u06f0\u06f6\u06f1\u06f7", text(R.id.txt_a_home_user_mobile));
        assertEquals("خروج از حساب کاربری", text(R.id.txt_a_home_user_identify));

        assertOpens(ActivityAbout.class, click(R.id.layout_a_home_aboutUs));
        assertOpens(ActivityContactUs.class, click(R.id.layout_a_home_contactUs));
        assertOpens(ActivityNews.class, click(R.id.layout_a_home_rss));
        assertOpens(ActivityAccounts.class, click(R.id.layout_a_home_accounts));
        assertOpens(ActivityNotificationList.class, click(R.id.layout_a_home_notifications));
        assertOpens(ActivityAlbumList.class, click(R.id.layout_a_home_gallery));
        assertOpens(ActivityAboutDeveloper.class, click(R.id.layout_a_home_aboutDeveloper));
        Intent site = click(R.id.layout_a_home_website);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://charity.example", site.getDataString());
        assertEquals("http://parad.charity.example", click(R.id.layout_a_home_paradSystem).getDataString());
        Intent ussd = click(R.id.layout_a_home_ussd);
        assertEquals(Intent.ACTION_DIAL, ussd.getAction());
        // getSchemeSpecificPart returns the decoded text after the scheme, so the check holds
        // however * and # are encoded in the URI.
        assertEquals("*741*3*7413#", ussd.getData().getSchemeSpecificPart());
        Intent support = click(R.id.layout_a_home_contactSupport);
        assertEquals(Intent.ACTION_DIAL, support.getAction());
        assertEquals("tel:02100000000", support.getDataString());

        // Telegram: a toast with the channel link when it is missing, the channel when installed.
        assertNull(click(R.id.layout_a_home_telegram));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("https://t.me/charitychannel"));
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        // Installing a package under that name makes the entry find the app present.
        shadowOf(app.getPackageManager()).installPackage(telegram);
        Intent channel = click(R.id.layout_a_home_telegram);
        assertEquals(Intent.ACTION_VIEW, channel.getAction());
        assertEquals("https://telegram.me/charitychannel", channel.getDataString());
    }

    @Test
    public void tilesNeedSignInOrSayComingSoon() throws Exception {
        startHome();
        // Signed out, home opens the identify screen at startup with LOGIN_ON_STARTUP. Reading
        // that intent here takes it off the queue before the clicks below.
        assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("LOGIN_ON_STARTUP", false));
        assertEquals("ثبت نام/ورود به حساب", text(R.id.txt_a_home_user_identify));
        assertEquals(GONE, vis(R.id.txt_a_home_user_mobile));
        // While signed out, these entries lead to sign-in, each tagged with the screen that was
        // asked for.
        assertEquals("HOME", assertOpens(ActivityIdentify.class, click(R.id.layout_a_home_userIdentify)).getStringExtra("CALLER_ACTIVITY"));
        assertEquals("PAYMENT", click(R.id.customInfo3_a_home_payment).getStringExtra("CALLER_ACTIVITY"));
        assertEquals("GHABZ_LIST", click(R.id.customInfo3_a_home_paymentHistory).getStringExtra("CALLER_ACTIVITY"));

        for (int tile : new int[]{R.id.customInfo3_a_home_eshterak, R.id.customInfo3_a_home_productOrder,
                R.id.customInfo3_a_home_zebhOrder, R.id.customInfo3_a_home_gholak}) {
            // Resetting the toast record on each pass keeps an earlier toast from satisfying the
            // check.
            ShadowToast.reset();
            assertNull(click(tile));
            assertEquals("به زودی!", ShadowToast.getTextOfLatestToast());
        }

        signIn(MOBILE);
        Intent payment = assertOpens(ActivityPayment.class, click(R.id.customInfo3_a_home_payment));
        // The default of true makes the check fail if the extra is missing, so the extra must be
        // present and false.
        assertFalse(payment.getBooleanExtra("FROM_CAMPAIGN", true));
        assertEquals("", payment.getStringExtra("CAMPAIGN_TITLE"));
        assertOpens(ActivityGhabzList.class, click(R.id.customInfo3_a_home_paymentHistory));
    }

    @Test
    public void askingForSmsPermissionsWhenMissing() {
        // With the permissions denied, a fresh home shows the explanation dialog.
        shadowOf(app).denyPermissions(SMS);
        startHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // OK asks for both permissions with request code 1 and closes the dialog.
        dialog.findViewById(R.id.btn_dialog_persmission_ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(SMS, request.requestedPermissions);
        assertFalse(dialog.isShowing());

        shadowOf(app).grantPermissions(SMS);
        ShadowDialog.reset();
        // Once granted, and with the dialog record reset, a fresh home shows no dialog.
        startHome();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Taps the header; the dialog shows 350 ms later, and only Yes or No close it. */
    private Dialog signOutDialog() {
        home.findViewById(R.id.layout_a_home_userIdentify).performClick();
        // Checking at 300 ms and again at 350 ms tests both sides of the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog != null && dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so back or an outside tap cannot dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
        return dialog;
    }

    @Test
    public void signingOutFromTheDrawerDialog() throws Exception {
        signIn(MOBILE);
        bill("61701", 1);
        startHome();

        Dialog dialog = signOutDialog();
        dialog.findViewById(R.id.btn_dialog_signOut_no).performClick();
        assertFalse(dialog.isShowing());
        // No keeps the stored sign-in.
        assertEquals(MOBILE, Master.preferences.getString("user_mobile", ""));

        dialog = signOutDialog();
        dialog.findViewById(R.id.btn_dialog_signOut_yes).performClick();
        assertFalse(dialog.isShowing());
        // Yes sets both values to empty strings rather than removing the keys, since a missing key
        // would return the null default.
        assertEquals("", Master.preferences.getString("user_mobile", null));
        assertEquals("", Master.preferences.getString("user_activationCode", null));
        assertEquals("ثبت نام/ورود به حساب", text(R.id.txt_a_home_user_identify));
        assertEquals(GONE, vis(R.id.txt_a_home_user_mobile));
        assertEquals(GONE, vis(R.id.layout_a_home_payGhabz));
        // Signing out hides the shortcut and stops the icon's blink.
        assertStill(home.findViewById(R.id.img_a_home_payGhabz));
        assertOpens(ActivityIdentify.class, click(R.id.layout_a_home_userIdentify));
    }

    /** Lets 700 ms of frames run. */
    private static void frames() {
        // Seven steps of 100 ms, so frame callbacks due in between run even though frames are
        // paused.
        for (int i = 0; i < 7; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The blink has stopped: the icon's alpha no longer moves as time passes. */
    private static void assertStill(View icon) {
        // Compares alpha before and after 700 ms of frames, with zero tolerance.
        float alpha = icon.getAlpha();
        frames();
        assertEquals(alpha, icon.getAlpha(), 0f);
    }

    @Test
    public void theBlinkEndsWithTheScreen() throws Exception {
        signIn(MOBILE);
        bill("61701", 1);
        ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class).setup();
        View icon = controller.get().findViewById(R.id.img_a_home_payGhabz);
        frames();
        // After 700 ms the blink has lowered the icon's alpha below 1.
        assertTrue(icon.getAlpha() < 1f);
        // Taking the activity down to destroyed must stop the animation on the icon the test still
        // holds.
        controller.pause().stop().destroy();
        assertStill(icon);
    }
}
