package org.cyririo.paradmadadkari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import org.cyririo.paradmadadkari.Activities.ActivityHome;
import org.cyririo.paradmadadkari.Lib.DateLib;
import org.cyririo.paradmadadkari.Lib.GhabzLib;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Models.ModelGhabz;
import org.cyririo.paradmadadkari.Other.DbHelper;

/** Job 9: the stored bills kept in step with the server in the background. */
public class GhabzSyncTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DbHelper db = new DbHelper(app);

    private int state(String id) {
        return db.getGhabzById(id).getGhabzStateId();
    }

    /** An unpaid seed bill's state today: 4 once its expiry day has passed. */
    private static int unpaidUntil(int year, int month, int day) {
        return LocalDate.now().isAfter(LocalDate.of(year, month, day)) ? 4 : 1;
    }

    /** Runs the looper for a second, for answers that must change nothing. */
    private static void settle() {
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void homeResumeStoresNewBillsWithExpiryApplied() throws Exception {
        signIn("09120000001");
        // The unpaid-bills shortcut blinks for ever, so frames (and the looper's traversal
        // barrier) are left to advance with the clock.
        ShadowChoreographer.setPaused(true);
        long threads = volleyThreads();
        Activity home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        idleUntil(() -> {
            SignInTest.idle(50);
            return db.getAllGhabzes("", 0).size() == 5 && state("20003") == 4;
        });
        // Both syncs went through the app's one request queue.
        assertEquals(threads, volleyThreads());
        assertEquals(unpaidUntil(2026, 12, 31), state("20001"));
        assertEquals(2, state("20002"));
        assertEquals(3, state("20004"));
        assertEquals(unpaidUntil(2027, 1, 15), state("20005"));
        assertEquals(14050805, db.getGhabzById("20003").getExpirationDate());

        int unpaid = db.getAllGhabzes("", 1).size();
        assertEquals(unpaid > 0 ? View.VISIBLE : View.GONE, home.findViewById(R.id.layout_a_home_payGhabz).getVisibility());
        if (unpaid > 0)
            assertEquals("شما " + Lib.persianNumber("" + unpaid) + " قبض پرداخت نشده دارید",
                    ((TextView) home.findViewById(R.id.txt_a_home_payGhabz_counter)).getText().toString());
    }

    @Test
    public void updateRewritesOnlyTheStoredBills() throws Exception {
        signIn("09120000001");
        // A stale copy of 20002 from before it was paid, and one of 20003 before its expiry date.
        db.insertGhabzIntoDatabase(new ModelGhabz("20002", 1, "2026-11-15", "موردی", 1, "", "", "null", "", "null", 99999999));
        db.insertGhabzIntoDatabase(new ModelGhabz("20003", 1, "2026-10-20", "ذبح", 1, "", "", "null", "", "null", 99999999));
        Master.preferences.edit().putString("last_update_date", "2000-01-01").commit();
        long threads = volleyThreads();
        GhabzLib.updateGhabzesFromInternet(app);
        idleUntil(() -> state("20002") == 2);
        assertEquals(threads, volleyThreads());
        // The answer's expiry date applies at once.
        assertEquals(4, state("20003"));
        ModelGhabz paid = db.getGhabzById("20002");
        assertEquals(1000000, paid.getAmount());
        assertEquals("778812", paid.getRefId());
        assertEquals(14050901, paid.getExpirationDate());
        // Bills not stored are left to the other sync; the next update asks from today.
        assertEquals(2, db.getAllGhabzes("", 0).size());
        idleUntil(() -> LocalDate.now().toString().equals(Master.preferences.getString("last_update_date", "")));
    }

    @Test
    public void detailsFillInBillsKnownOnlyByNumber() {
        db.insertSMSGhabz("20006");
        db.insertSMSGhabz("99999");
        GhabzLib.getDetailsOfGhabzesFromInternet(app);
        idleUntil(() -> db.smsGhabzHasBeenUpdated("20006"));
        ModelGhabz bill = db.getGhabzById("20006");
        assertEquals(300000, bill.getAmount());
        assertEquals("اشتراک ماهیانه", bill.getTypeName());
        // The server knows no bill 99999 (404): it stays a bare number.
        settle();
        assertEquals(List.of("99999"), db.getIdsOfSMSGhabzes());
    }

    @Test
    public void staleCodeOrNoNetworkFetchesNothingButExpiryStillApplies() throws Exception {
        signIn("09120000001");
        Master.preferences.edit().putString("user_activationCode", "00000").commit();
        GhabzLib.getGhabzesFromInternet(app);
        settle();
        assertTrue(db.getAllGhabzes("", 0).isEmpty());

        int today = DateLib.getTodayShamsiInt();
        db.insertGhabzIntoDatabase(new ModelGhabz("30001", 5000, "2026-01-01", "موردی", 1, "", "", "", "", "", today - 1));
        db.insertGhabzIntoDatabase(new ModelGhabz("30002", 5000, "2026-01-01", "موردی", 1, "", "", "", "", "", today));
        SignInTest.offline();
        Master.preferences.edit().putString("last_update_date", "2000-01-01").commit();
        GhabzLib.updateGhabzesFromInternet(app);
        assertEquals(4, state("30001"));
        assertEquals(1, state("30002"));
        settle();
        assertEquals(2, db.getAllGhabzes("", 0).size());
        assertEquals("2000-01-01", Master.preferences.getString("last_update_date", ""));
    }
}
