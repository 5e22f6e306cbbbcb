/*
 * Runs DbHelper against the Robolectric application's database, with no server involved. The first
 * test covers inserts, duplicate ids, and the type and state filters of getAllGhabzes. The second
 * covers which bills changeStateOfExpiredGhabzes moves to state 4, and how an SMS bill is tracked
 * until its details are filled in. The third covers notification categories and the deletion of
 * expired notifications together with their image files.
 */
package org.cyririo.paradmadadkari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.cyririo.paradmadadkari.Lib.DateLib;
import org.cyririo.paradmadadkari.Models.ModelGhabz;
import org.cyririo.paradmadadkari.Models.ModelNotification;
import org.cyririo.paradmadadkari.Other.DbHelper;

/** The local store that the bill and notification screens read. */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
    private final DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
    private final int today = DateLib.getTodayShamsiInt();

    /**
     * Every test bill has amount 1000 and insert date 2026-12-01; only the id, type name, state
     * and expiry vary.
     */
    private static ModelGhabz ghabz(String id, String type, int state, int expires) {
        return new ModelGhabz(id, 1000, "2026-12-01", type, state, "", "", "", "", "", expires);
    }

    private static List<String> ids(List<ModelGhabz> list) {
        List<String> ids = new ArrayList<>();
        for (ModelGhabz g : list)
            ids.add(g.getGhabzId());
        return ids;
    }

    @Test
    public void filtersBillsByTypeAndStateNewestFirst() {
        // On an empty table the next record id is 1. After these inserts it is 5, so only four
        // rows were stored and the duplicate added none.
        assertEquals(1, db.newGhabzTableRecordId());
        db.insertGhabzIntoDatabase(ghabz("11", "A", 1, 99999999));
        db.insertGhabzIntoDatabase(ghabz("12", "B", 1, 99999999));
        db.insertGhabzIntoDatabase(ghabz("13", "A", 2, 99999999));
        // Id "0" counts toward the record id, yet none of the lists below returns it.
        db.insertGhabzIntoDatabase(ghabz("0", "A", 1, 99999999));
        // A second insert of the same id keeps the first row.
        db.insertGhabzIntoDatabase(ghabz("11", "B", 2, 99999999));
        assertEquals(5, db.newGhabzTableRecordId());

        // Lists come newest insert first, with "" and 0 meaning no type and no state filter. Bill
        // "11" keeps type A and state 1 from its first insert, which is why it appears under ("A",
        // 1) and ("", 1).
        assertEquals(List.of("13", "12", "11"), ids(db.getAllGhabzes("", 0)));
        assertEquals(List.of("13", "11"), ids(db.getAllGhabzes("A", 0)));
        assertEquals(List.of("12", "11"), ids(db.getAllGhabzes("", 1)));
        assertEquals(List.of("11"), ids(db.getAllGhabzes("A", 1)));
        // All rows share 2026-12-01, so that is the expected answer whichever row is read.
        assertEquals("2026-12-01", db.getInsertDateOfLastGhabz());
    }

    @Test
    public void expiresOnlyUnpaidBillsPastTheirDate() {
        // With no bill stored, the date falls back to 2000-01-01T00:00:00.
        assertEquals("2000-01-01T00:00:00", db.getInsertDateOfLastGhabz());
        db.insertGhabzIntoDatabase(ghabz("21", "A", 1, today - 1));
        db.insertGhabzIntoDatabase(ghabz("22", "A", 1, today));
        db.insertGhabzIntoDatabase(ghabz("23", "A", 2, today - 1));
        // insertSMSGhabz takes only an id, yet the row reads as state 1 below.
        db.insertSMSGhabz("24");

        // Only bill 21 is unpaid and past its expiry. Bill 22 expires today, 23 is already state
        // 2, and the SMS row 24 stays at state 1.
        db.changeStateOfExpiredGhabzes();

        assertEquals(4, db.getGhabzById("21").getGhabzStateId());
        assertEquals(1, db.getGhabzById("22").getGhabzStateId());
        assertEquals(2, db.getGhabzById("23").getGhabzStateId());
        assertEquals(1, db.getGhabzById("24").getGhabzStateId());
        // The SMS bill is listed as such, and smsGhabzHasBeenUpdated turns true only after
        // updateGhabzInformation fills it in.
        assertEquals(List.of("24"), db.getIdsOfSMSGhabzes());
        assertFalse(db.smsGhabzHasBeenUpdated("24"));
        db.updateGhabzInformation(ghabz("24", "A", 1, today));
        assertTrue(db.smsGhabzHasBeenUpdated("24"));
    }

    @Test
    public void selectsNotificationsByCategoryAndDropsExpiredOnes() throws Exception {
        // Ids equal types here, giving one current notification each of types 1, 2 and 3.
        for (int type = 1; type <= 3; type++)
            db.insertNotification(new ModelNotification(type, type, "t" + type, "d", "null", today, today));
        // Id 4, of type 3, ended yesterday. An image file named after its id is created in
        // files/images for deleteExpiredNotifications to remove.
        db.insertNotification(new ModelNotification(4, 3, "old", "d", "null", today - 10, today - 1));
        File images = new File(RuntimeEnvironment.getApplication().getFilesDir(), "images");
        images.mkdirs();
        File oldImage = new File(images, "image_notification_4");
        assertTrue(oldImage.createNewFile());

        // The same four stored rows give 1, 2, 3 and 2 results for categories 1, 4, 5 and 6, and
        // category 6 never returns type 2.
        assertEquals(1, db.getNotificationsFromDatabase(1).size());
        assertEquals(2, db.getNotificationsFromDatabase(4).size());
        assertEquals(3, db.getNotificationsFromDatabase(5).size());
        List<ModelNotification> listed = db.getNotificationsFromDatabase(6);
        assertEquals(2, listed.size());
        for (ModelNotification n : listed)
            assertTrue(n.getType() != 2);

        // Deleting the expired row also deletes its image file; afterwards category 0 returns the
        // three rows left.
        db.deleteExpiredNotifications();
        assertFalse(oldImage.exists());
        assertEquals(3, db.getNotificationsFromDatabase(0).size());
    }
}
