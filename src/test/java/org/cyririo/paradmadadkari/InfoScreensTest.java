/*
 * Exercises the information screens under Robolectric: about us, about the developer, bank
 * accounts, contact us, the branch list and the web page. Each test builds an activity through
 * start, clicks its views, and checks the texts shown, the intents started or whether the activity
 * finishes. Started intents are read back once each with getNextStartedActivity, from the activity
 * in click and from the application for branch cards. Timed animations and snackbars are reached
 * by moving the main looper's virtual clock with idle. Offline behaviour is produced by clearing
 * the active network in the ConnectivityManager shadow. loaded feeds an intent to a fresh
 * ActivityWeb and returns the URL its WebView last loaded.
 */
package org.cyririo.paradmadadkari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.cyririo.paradmadadkari.Activities.*;
import org.cyririo.paradmadadkari.Lib.Lib;

/** Jobs 13 to 17: about us, contact us, the branches and their map, bank accounts, about the developer. */
public class InfoScreensTest extends AppTest {
    /**
     * The Robolectric application, used for the clipboard and connectivity services, the
     * application shadow and building intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup drives the activity through its normal start-up lifecycle, so its views and listeners
     * exist before the test clicks anything.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Searches the whole window's decor view rather than the content view, so views added above
     * the layout, such as a snackbar's text, are found too.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static void idle(int millis) {
        // Runs the main-looper tasks due within the given span of virtual time, so delayed
        // animations end without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aboutUsShowsTheCharityInItsFontAndGoesBack() {
        ActivityAbout about = start(ActivityAbout.class, null);
        ViewGroup main = about.findViewById(R.id.layout_a_about_main);
        Set<String> shown = new HashSet<>();
        // Fails the test if any text under the main layout is not in the app's font; the texts
        // found are gathered for the checks below.
        walk(main, shown);
        assertTrue(shown.contains("درباره ما"));
        assertTrue(shown.contains("خیریه نمونه"));
        // The back image must finish the screen.
        about.findViewById(R.id.img_a_about_back).performClick();
        assertTrue(about.isFinishing());
    }

    /** Collects the texts under the group, checking each is in the app's font. */
    private static void walk(ViewGroup group, Set<String> shown) {
        // Depth first: a nested group is fully walked before its later siblings.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup)
                walk((ViewGroup) child, shown);
            else if (child instanceof TextView) {
                // assertSame compares instances, so a typeface that is equal but separately
                // created still fails.
                assertSame(Master.MainFont, ((TextView) child).getTypeface());
                shown.add(((TextView) child).getText().toString());
            }
        }
    }

    @Test
    public void aboutDeveloperFadesInTheLogoShowsNumbersAndOpensTheSite() {
        ActivityAboutDeveloper developer = start(ActivityAboutDeveloper.class, null);
        View logo = developer.findViewById(R.id.img_a_aboutDeveloper_logo);
        // The logo starts fully transparent; after 1300 ms of virtual time the fade must have
        // reached full opacity.
        assertEquals(0f, logo.getAlpha(), 0f);
        idle(1300);
        assertEquals(1f, logo.getAlpha(), 0f);
        // The phone and mobile numbers are shown in Persian digits, with their dash and spaces
        // kept.
        assertEquals("\u06f0\u06f0\u06f0-\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8", text(developer, R.id.txt_a_aboutDeveloper_phone));
        assertEquals("\u06f0\u06f9\u06f0\u06f0 \u06f0\u06f0\u06f0 \u06f0\u06f0\u06f0\u06f0", text(developer, R.id.txt_a_aboutDeveloper_mobile));

        developer.findViewById(R.id.layout_a_aboutDeveloper_website).performClick();
        // getNextStartedActivity removes the intent it returns, so each read sees only the next
        // launch.
        Intent site = shadowOf(developer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://charity.example", site.getDataString());
        developer.findViewById(R.id.img_a_aboutDeveloper_back).performClick();
        assertTrue(developer.isFinishing());
    }

    @Test
    public void eachCopyButtonPutsItsShownAccountNumberOnTheClipboard() {
        ActivityAccounts accounts = start(ActivityAccounts.class, null);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        for (int row : new int[]{R.id.customInfo5_a_accounts_saderat, R.id.customInfo5_a_accounts_mellat,
                R.id.customInfo5_a_accounts_siba_melli, R.id.customInfo5_a_accounts_sepah, R.id.customInfo5_a_accounts_melli_cart}) {
            View card = accounts.findViewById(row);
            // Resetting the toasts makes the latest toast the one raised by this row's copy click.
            ShadowToast.reset();
            card.findViewById(R.id.img_custom_info_5_copy).performClick();
            String shown = text(card, R.id.txt_custom_info_5_accountNumber);
            // The clipboard holds the shown number converted back to ASCII digits by
            // Lib.englishNumber, so shown and copied text differ only in their digits.
            assertEquals(Lib.englishNumber(shown), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("شماره حساب در حافظه کپی شد", ShadowToast.getTextOfLatestToast());
        }
        // After the loop, the clipboard holds the number of the last row in the array, the card
        // row.
        assertEquals("6037991199520085", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void contactUsDialsMailsAndOpensBranchesOfficeAndMapWhenOnline() {
        ActivityContactUs contact = start(ActivityContactUs.class, null);
        // click returns the next started intent, or null when the click started nothing.
        Intent dial = click(contact, R.id.customInfo2_a_contactus_phone);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:03130000001", dial.getDataString());
        Intent mail = click(contact, R.id.customInfo2_a_contactus_email);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"info@charity.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The branches row opens ActivityBranchList by explicit component.
        assertEquals(ActivityBranchList.class.getName(), click(contact, R.id.customInfo2_a_contactus_branches).getComponent().getClassName());
        Intent office = click(contact, R.id.customInfo2_a_contactus_tehranOffice);
        assertEquals(Intent.ACTION_VIEW, office.getAction());
        assertEquals("http://office.example", office.getDataString());
        Intent map = click(contact, R.id.fab_a_contactus_map);
        assertEquals(ActivityWeb.class.getName(), map.getComponent().getClassName());
        // The map button opens ActivityWeb for branch 1, the same id the first branch card uses.
        assertEquals(1, map.getIntExtra("BRANCH_ID", 0));

        // Offline, the map is not opened and a message says why.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the map button starts no activity.
        assertNull(click(contact, R.id.fab_a_contactus_map));
        // Advances time so the snackbar is shown before its text is read.
        idle(100);
        assertEquals("خطا در برقراری ارتباط با اینترنت", text(contact, R.id.snackbar_text));
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void branchCardExpandsCallsAndOpensItsOwnMap() {
        ActivityBranchList branches = start(ActivityBranchList.class, null);
        ViewGroup list = branches.findViewById(R.id.layout_a_branchList_main);
        // One card per branch, 16 in all, with the central branch first.
        assertEquals(16, list.getChildCount());
        View first = list.getChildAt(0), more = first.findViewById(R.id.layout_custom_info_8_more);
        assertEquals("شعبه مرکزی", text(first, R.id.txt_custom_info_8_branch_name));
        assertEquals(View.GONE, more.getVisibility());
        // Clicking the card's main layout expands it; 150 ms of virtual time lets the expansion
        // finish.
        first.findViewById(R.id.layout_custom_info_8_main).performClick();
        idle(150);
        assertEquals(View.VISIBLE, more.getVisibility());

        // Every card dials its own branch and opens the map of it, and the map page loads that branch's place.
        for (int i = 1; i <= 16; i++) {
            // Card i-1 stands for branch id i; for i = 7 the dial must be tel:03130000007 and the
            // URL must end in query=12.100007,45.100007.
            list.getChildAt(i - 1).findViewById(R.id.txt_custom_info_8_call).performClick();
            // Branch card launches are read from the application's shadow, not the activity's.
            Intent dial = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals(String.format("tel:031300000%02d", i), dial.getDataString());
            list.getChildAt(i - 1).findViewById(R.id.txt_custom_info_8_viewOnMap).performClick();
            Intent map = shadowOf(app).getNextStartedActivity();
            assertEquals(ActivityWeb.class.getName(), map.getComponent().getClassName());
            assertEquals(i, map.getIntExtra("BRANCH_ID", 0));
            // Each map intent is checked end to end by starting a full ActivityWeb with it.
            String url = loaded(map);
            assertTrue(url, url.endsWith(String.format("query=12.1000%02d,45.1000%02d", i, i)));
        }

        // The arrow closes an open card.
        first.findViewById(R.id.img_custom_info_8_expandMore).performClick();
        // Advances time so the card's collapse finishes before its visibility is checked.
        idle(150);
        assertEquals(View.GONE, more.getVisibility());
        branches.findViewById(R.id.img_a_branchList_back).performClick();
        assertTrue(branches.isFinishing());
    }

    private static String loaded(Intent intent) {
        ActivityWeb web = start(ActivityWeb.class, intent);
        // Returns null when the page loaded no URL.
        return shadowOf((WebView) web.findViewById(R.id.webView_a_web)).getLastLoadedUrl();
    }

    @Test
    public void webPagePrefersALinkAndLoadsNothingForAnUnknownBranch() {
        // With both extras set, the LINK extra is loaded and BRANCH_ID is ignored.
        Intent both = new Intent(app, ActivityWeb.class).putExtra("LINK", "http://127.0.0.1/news/1").putExtra("BRANCH_ID", 2);
        assertEquals("http://127.0.0.1/news/1", loaded(both));
        // Branch 17 is past the 16 known branches, and an intent with no extras is tested as well;
        // in both cases nothing is loaded.
        assertNull(loaded(new Intent(app, ActivityWeb.class).putExtra("BRANCH_ID", 17)));
        assertNull(loaded(new Intent(app, ActivityWeb.class)));
    }
}
