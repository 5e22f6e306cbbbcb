/*
 * Tests the bills list screen: its rows, its type and state filters, its refresh button, and the
 * pay-bills mode it enters when opened with FROM_PAYGHABZ. Bills reach the local store in three
 * ways: posted to the test server and pulled in by the app's sync, fetched by a refresh click, or
 * inserted through DbHelper. The screen is then built, given 300 ms of looper time, and read row
 * by row from its RecyclerView. The details tests reuse the static helpers signInAndSync and
 * postGhabz. The class-wide qualifier gives a tall screen, so the RecyclerView lays out more rows
 * at once.
 */
package org.cyririo.paradmadadkari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.cyririo.paradmadadkari.Activities.ActivityGhabzDetails;
import org.cyririo.paradmadadkari.Activities.ActivityGhabzList;
import org.cyririo.paradmadadkari.Adapters.AdapterGhabzList;
import org.cyririo.paradmadadkari.Lib.GhabzLib;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Models.ModelGhabz;
import org.cyririo.paradmadadkari.Other.DbHelper;

/** Jobs 5 and 6: the bills list, its filters and refresh, and the pay-bills shortcut. */
@Config(qualifiers = "w360dp-h2000dp")
public class GhabzListTest extends AppTest {
    private final DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());

    /** Signs in and lets the app's own sync store the mobile's bills. */
    static void signInAndSync(DbHelper db, String mobile, int bills) throws Exception {
        signIn(mobile);
        // Starts the same fetch the app runs, then polls the store; getAllGhabzes("", 0) is the
        // call these tests use for the count of all stored bills.
        GhabzLib.getGhabzesFromInternet(RuntimeEnvironment.getApplication());
        // Waits for the exact count, so the caller must know how many bills the server holds for
        // the mobile.
        idleUntil(() -> db.getAllGhabzes("", 0).size() == bills);
    }

    /** Posts an unpaid bill for this mobile, as the payment screen does; returns its id. */
    static String postGhabz(String mobile, int amount) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("parad.url") + "/api/GhabzApi/PostGhabz").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            // The body is built by string concatenation, so mobile must hold no quote. HesabId 2
            // is the account whose name the details test expects.
            out.write(("{\"Mobile\":\"" + mobile + "\",\"Amount\":" + amount + ",\"HesabId\":2,\"Babat\":\"کمک\"}").getBytes(StandardCharsets.UTF_8));
        }
        // The whole response body, read as UTF-8, is taken as the new bill's id.
        return new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * A stored bill in state 2 (paid) with expiry 0, used to check that unpaid-only views leave it
     * out.
     */
    private static ModelGhabz paid(String id) {
        return new ModelGhabz(id, 1000, "2026-01-01", "موردی", 2, "", "", "", "", "", 0);
    }

    private static Activity open(boolean fromPayGhabz) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGhabzList.class);
        if (fromPayGhabz)
            intent.putExtra("FROM_PAYGHABZ", true);
        Activity list = Robolectric.buildActivity(ActivityGhabzList.class, intent).setup().get();
        // Lets the list load and lay out its rows before the caller reads them.
        SignInTest.idle(300);
        return list;
    }

    /** The bill numbers on the rows shown, top first. */
    private static List<String> shown(Activity list) {
        RecyclerView rows = list.findViewById(R.id.recyclerView_a_ghabzList);
        List<String> ids = new ArrayList<>();
        // Visibility is tested before each child is read, so a hidden RecyclerView yields an empty
        // list even when it still holds children. Ids come back as displayed, in Persian digits.
        for (int i = 0; rows.getVisibility() == View.VISIBLE && i < rows.getChildCount(); i++)
            ids.add(((TextView) rows.getChildAt(i).findViewById(R.id.txt_list_item_a_ghabzList_ghabzId)).getText().toString());
        return ids;
    }

    private static boolean noBills(Activity list) {
        // The visibility of the empty notice stands for "no bills".
        return list.findViewById(R.id.customInfo9_a_ghabzList).getVisibility() == View.VISIBLE;
    }

    private static List<String> filter(Activity list, String type, String state) {
        String[] names = {type, state};
        int[] spinners = {R.id.spinner_a_ghabzList_ghabzTypeName, R.id.spinner_a_ghabzList_ghabzStateName};
        // Sets the type spinner and then the state spinner. If several entries match, the last one
        // wins, and the assert makes a misspelt name fail here rather than filter wrongly.
        for (int k = 0; k < 2; k++) {
            Spinner spinner = list.findViewById(spinners[k]);
            String name = names[k];
            for (int i = 0; i < spinner.getCount(); i++)
                if (spinner.getItemAtPosition(i).equals(name))
                    spinner.setSelection(i);
            assertEquals(name, spinner.getSelectedItem());
        }
        // Each call sets both spinners before pressing filter, so one call's filter does not stack
        // on the previous one.
        list.findViewById(R.id.btn_a_ghabzList_filter).performClick();
        SignInTest.idle(300);
        return shown(list);
    }

    @Test
    public void listsTheStoredBillsAndFiltersThem() throws Exception {
        signInAndSync(db, "09120000001", 5);
        // The sync's own expiry pass: the expired sacrifice bill is stored as paid in person.
        assertEquals(4, db.getGhabzById("20003").getGhabzStateId());
        Activity list = open(false);
        // Newest bill first.
        assertEquals(List.of("۲۰۰۰۵", "۲۰۰۰۴", "۲۰۰۰۱", "۲۰۰۰۲", "۲۰۰۰۳"), shown(list));

        // Opens the filter panel before the spinners are used.
        list.findViewById(R.id.layout_a_ghabzList_filterExpand).performClick();
        // By type alone, two of the five seed bills remain.
        assertEquals(List.of("۲۰۰۰۵", "۲۰۰۰۲"), filter(list, "موردی", "همه"));
        assertEquals(List.of("۲۰۰۰۲"), filter(list, "موردی", "پرداخت شده"));
        // The expired sacrifice bill can only be paid in person.
        assertEquals(List.of("۲۰۰۰۳"), filter(list, "ذبح", "پرداخت حضوری"));
        assertEquals(List.of(), filter(list, "ذبح", "پرداخت شده"));
        // An empty result must also bring up the empty notice.
        assertTrue(noBills(list));
    }

    @Test
    public void refreshReplacesTheStoredBillsWithTheServers() throws Exception {
        // Posted but not synced, so the list opens empty and only the refresh brings the bill in.
        String id = postGhabz("09120000051", 70000);
        signIn("09120000051");
        Activity list = open(false);
        assertTrue(noBills(list));
        list.findViewById(R.id.img_a_ghabzList_refresh).performClick();
        idleUntil(() -> !shown(list).isEmpty());
        assertEquals(List.of(Lib.persianNumber(id)), shown(list));
        assertTrue(!noBills(list));

        // None on the server: the stored bill goes, and the list says so.
        signIn("09120000052");
        db.deleteAllGhabzes();
        db.insertGhabzIntoDatabase(paid("778"));
        Activity stale = open(false);
        assertEquals(List.of("۷۷۸"), shown(stale));
        stale.findViewById(R.id.img_a_ghabzList_refresh).performClick();
        // Waits until the refresh has deleted the stale bill, then gives the list 300 ms to
        // redraw.
        idleUntil(() -> db.getGhabzById("778") == null);
        SignInTest.idle(300);
        assertTrue(noBills(stale) && shown(stale).isEmpty());

        SignInTest.offline();
        // With the network off, the refresh only shows the connection-error snackbar.
        stale.findViewById(R.id.img_a_ghabzList_refresh).performClick();
        assertEquals(List.of("خطا در برقراری ارتباط با اینترنت"), SignInTest.snackbars(stale));
    }

    @Test
    public void payShortcutOpensTheOnlyUnpaidBill() throws Exception {
        String id = postGhabz("09120000053", 80000);
        signInAndSync(db, "09120000053", 1);
        // One unpaid bill from the server plus one paid local bill. In pay-bills mode the list
        // opens that bill's details and finishes without showing itself.
        db.insertGhabzIntoDatabase(paid("779"));
        Activity list = open(true);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityGhabzDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(id, details.getStringExtra("GHABZ_ID"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void payShortcutListsOnlyUnpaidBills() throws Exception {
        // Posted in this order, so second is the newer bill and is listed first.
        String first = postGhabz("09120000054", 10000), second = postGhabz("09120000054", 20000);
        signInAndSync(db, "09120000054", 2);
        db.insertGhabzIntoDatabase(paid("780"));
        Activity list = open(true);
        // With two unpaid bills the list stays open instead of jumping to details.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("پرداخت قبوض", ((TextView) list.findViewById(R.id.txt_a_ghabzList_toolbarTitle)).getText().toString());
        // The paid local bill 780 is left out.
        assertEquals(List.of(Lib.persianNumber(second), Lib.persianNumber(first)), shown(list));
        // The catch-all state and the refresh keep to the unpaid bills too.
        list.findViewById(R.id.layout_a_ghabzList_filterExpand).performClick();
        assertEquals(List.of(Lib.persianNumber(second), Lib.persianNumber(first)), filter(list, "موردی", "همه"));
        // Switching the signed-in mobile makes the refresh fetch the five seed bills, which
        // include paid, cancelled and expired ones.
        signIn("09120000001"); // paid, cancelled and expired bills on the server
        list.findViewById(R.id.img_a_ghabzList_refresh).performClick();
        // 20002 arrives paid; once it is stored, the refresh's answer is in, and the list gets 300
        // ms to redraw.
        idleUntil(() -> db.getGhabzById("20002") != null);
        SignInTest.idle(300);
        assertTrue(shown(list).contains("۲۰۰۰۵"));
        // Every row shown must map back, through englishNumber, to a stored bill in state 1.
        for (String shownId : shown(list))
            assertEquals(1, db.getGhabzById(Lib.englishNumber(shownId)).getGhabzStateId());

        // No unpaid bill at all: the empty notice, and no details.
        db.deleteAllGhabzes();
        db.insertGhabzIntoDatabase(paid("781"));
        // Only a paid bill is stored, so pay-bills mode opens no details and shows the empty
        // notice.
        Activity none = open(true);
        assertNull(shadowOf(none).getNextStartedActivity());
        assertTrue(noBills(none));
    }

    @Test
    public void aReusedRowShowsOnlyItsNewBill() {
        // The second bill has state 5, a null type name and the string "null" as its date. Binding
        // it into the holder that first showed the unpaid bill must clear the pay row, the type
        // text and the date row, not keep the first bill's values.
        ArrayList<ModelGhabz> bills = new ArrayList<>(List.of(
                new ModelGhabz("1", 1000, "2026-01-01", "موردی", 1, "", "", "", "", "", 0),
                new ModelGhabz("2", 1000, "null", null, 5, "", "", "", "", "", 0)));
        AdapterGhabzList adapter = new AdapterGhabzList(bills);
        // A bare FrameLayout serves as the parent; view type 0.
        AdapterGhabzList.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.layout_list_item_a_ghabzList_pay).getVisibility());
        assertEquals("", text(holder.itemView, R.id.txt_list_item_a_ghabzList_ghabzTypeName));
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.layout_list_item_a_ghabzList_GahbzDate).getVisibility());
    }
}
