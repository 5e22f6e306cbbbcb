/*
 * Drives the bill details screen and the bills list against a test server whose base URL comes
 * from the parad.url system property. Each test first puts bills in the local store, either by
 * posting one to the server and letting the app's sync pull it in, or by inserting it through
 * DbHelper. It then builds the screen with the bill id as the GHABZ_ID extra and reads its views.
 * Payment is judged by the next started intent: a VIEW intent to the server's payment page
 * carrying the id and amount, or no intent at all when paying is not allowed.
 */
package org.cyririo.paradmadadkari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import org.cyririo.paradmadadkari.Activities.ActivityGhabzDetails;
import org.cyririo.paradmadadkari.Activities.ActivityGhabzList;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Models.ModelGhabz;
import org.cyririo.paradmadadkari.Other.DbHelper;

/** Job 7: a bill's details, and paying it there or on its row of the list. */
public class GhabzDetailsTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Lets tests seed stored bills and change their state directly, outside the screens.
     */
    private final DbHelper db = new DbHelper(app);

    /**
     * Runs the activity through setup (create, start, resume), so its views are filled before it
     * is returned.
     */
    private Activity details(String id) {
        Intent intent = new Intent(app, ActivityGhabzDetails.class).putExtra("GHABZ_ID", id);
        return Robolectric.buildActivity(ActivityGhabzDetails.class, intent).setup().get();
    }

    /**
     * The cast fails if the id names a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
     */
    private static boolean shows(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The amount goes into the query as a plain integer, so 450000 appears as Amount=450000 with
     * no digit grouping.
     */
    private static void assertOpensPayment(Intent pay, String id, int amount) {
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals(System.getProperty("parad.url") + "/admin/transaction/pardakht?GhabzId=" + id + "&Amount=" + amount, pay.getDataString());
    }

    @Test
    public void showsTheBillAndOpensItsPaymentPage() throws Exception {
        // This bill is the only one for the mobile, so the sync below waits for exactly one stored
        // bill.
        String id = GhabzListTest.postGhabz("09120000071", 450000);
        GhabzListTest.signInAndSync(db, "09120000071", 1);
        Activity details = details(id);
        assertEquals(Lib.persianNumber(id), text(details, R.id.txt_a_ghabzDetails_ghabzId));
        assertEquals("۴۵۰,۰۰۰ ریال", text(details, R.id.txt_a_ghabzDetails_ghabzAmount));
        assertEquals("ایجاد شده", text(details, R.id.txt_a_ghabzDetails_ghabzStateName));
        assertEquals("کمک های موردی", text(details, R.id.txt_a_ghabzDetails_HesabName));
        // No reference number or comment yet: those rows are hidden.
        assertTrue(!shows(details, R.id.layout_a_ghabzDetails_refId) && !shows(details, R.id.layout_a_ghabzDetails_cmnt));

        // On a payable bill, the pay row must start the payment page.
        details.findViewById(R.id.layout_a_ghabzDetails_pay).performClick();
        Intent pay = shadowOf(details).getNextStartedActivity();
        assertOpensPayment(pay, id, 450000);
        // Fetches that page from the test server with the inherited get helper, using the intent's
        // path and query, and checks that the page states the amount in Latin digits.
        assertTrue(get(pay.getData().getPath() + "?" + pay.getData().getQuery()).contains("مبلغ قبض 450000"));
    }

    @Test
    public void paidAndExpiredBillsCannotBePaidOnline() throws Exception {
        GhabzListTest.signInAndSync(db, "09120000001", 5);
        // 20002 is one of the five seed bills of this mobile; it arrives paid, so its
        // reference-number and comment rows are filled.
        Activity paid = details("20002");
        assertEquals("۷۷۸۸۱۲", text(paid, R.id.txt_a_ghabzDetails_refId));
        assertEquals("پرداخت از درگاه", text(paid, R.id.txt_a_ghabzDetails_cmnt));
        assertEquals("۱۴۰۵/۸/۲۴", text(paid, R.id.txt_a_ghabzDetails_ghabzInsertDate));
        assertEquals("پرداخت شده", text(paid, R.id.txt_a_ghabzDetails_ghabzStateName));
        // A paid bill shows neither the pay row nor the expiry note.
        assertTrue(!shows(paid, R.id.layout_a_ghabzDetails_pay) && !shows(paid, R.id.txt_a_ghabzDetails_ghabzExpired));

        // 20003 expired unpaid on 2026-10-27, 1405/08/05.
        Activity expired = details("20003");
        assertEquals("پرداخت حضوری", text(expired, R.id.txt_a_ghabzDetails_ghabzStateName));
        assertEquals("این قبض تا تاریخ ۱۴۰۵/۰۸/۰۵ بصورت غیر حضوری قابل پرداخت بوده است",
                text(expired, R.id.txt_a_ghabzDetails_ghabzExpired));
        // An expired bill shows the note and hides the pay row.
        assertTrue(shows(expired, R.id.txt_a_ghabzDetails_ghabzExpired) && !shows(expired, R.id.layout_a_ghabzDetails_pay));
        // performClick runs the listener even on a hidden view, so the screen itself must refuse
        // to start payment for both bills.
        for (Activity a : new Activity[]{paid, expired}) {
            a.findViewById(R.id.layout_a_ghabzDetails_pay).performClick();
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void listRowPaysOrOpensItsBill() throws Exception {
        String id = GhabzListTest.postGhabz("09120000072", 60000);
        GhabzListTest.signInAndSync(db, "09120000072", 1);
        Activity list = Robolectric.buildActivity(ActivityGhabzList.class, new Intent(app, ActivityGhabzList.class)).setup().get();
        // Gives the list 300 ms to load before its rows are read.
        SignInTest.idle(300);
        // The test bill is the only one stored, so row 0 holds it.
        View row = ((RecyclerView) list.findViewById(R.id.recyclerView_a_ghabzList)).getChildAt(0);
        row.findViewById(R.id.layout_list_item_a_ghabzList_pay).performClick();
        // Row clicks are read from the application's shadow, not from the activity's.
        assertOpensPayment(shadowOf(app).getNextStartedActivity(), id, 60000);
        row.findViewById(R.id.layout_list_item_a_ghabzList_detail).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityGhabzDetails.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getStringExtra("GHABZ_ID"));

        // Without a network neither pay button leaves the app.
        SignInTest.offline();
        row.findViewById(R.id.layout_list_item_a_ghabzList_pay).performClick();
        assertEquals(List.of("خطا در برقراری ارتباط با اینترنت"), SignInTest.snackbars(list));
        assertNull(shadowOf(app).getNextStartedActivity());
        letSnackbarLeave();
        Activity details = details(id);
        details.findViewById(R.id.layout_a_ghabzDetails_pay).performClick();
        assertEquals(List.of("خطا در برقراری ارتباط با اینترنت"), SignInTest.snackbars(details));
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void aFailedDetailsRequestEndsTheLoading() {
        db.insertSMSGhabz("99999"); // the server knows no bill 99999 (404)
        Activity details = details("99999");
        // Spins the looper until the loading bar is hidden, so a failed request must still clear
        // the loading state.
        idleUntil(() -> !shows(details, R.id.prgbar_a_ghabzDetails_loading));
        assertEquals(List.of("در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید"), SignInTest.snackbars(details));
    }

    @Test
    public void aBillThatExpiresWhileShownCannotBePaid() {
        // Stored as unpaid (state 1) with expiry 14991230, far ahead, so the pay row shows at
        // first.
        db.insertGhabzIntoDatabase(new ModelGhabz("30003", 5000, "2026-01-01", "موردی", 1, "", "", "", "", "", 14991230));
        ActivityController<ActivityGhabzDetails> controller = Robolectric.buildActivity(ActivityGhabzDetails.class,
                new Intent(app, ActivityGhabzDetails.class).putExtra("GHABZ_ID", "30003")).setup();
        Activity details = controller.get();
        assertTrue(shows(details, R.id.layout_a_ghabzDetails_pay));
        // Moves the bill from state 1 to state 4 while the screen is open; 4 is the state the sync
        // gives to bills past their expiry.
        db.changeStateOfGhabz("30003", 1, 4);
        // Pausing and resuming makes the screen reread the bill, and it builds the note from the
        // stored expiry, 14991230 shown as ۱۴۹۹/۱۲/۳۰.
        controller.pause().resume();
        assertEquals("این قبض تا تاریخ ۱۴۹۹/۱۲/۳۰ بصورت غیر حضوری قابل پرداخت بوده است", text(details, R.id.txt_a_ghabzDetails_ghabzExpired));
        assertTrue(shows(details, R.id.txt_a_ghabzDetails_ghabzExpired));
        details.findViewById(R.id.layout_a_ghabzDetails_pay).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());
    }
}
