/*
 * Stores notifications, tbl_ghabz records and a table of state names in a local SQLite database
 * named parad_db at schema version 1. Every public method opens the database itself, runs its
 * statements or queries, and closes it again. Write statements run inside try blocks that print
 * and swallow exceptions, while the read methods let exceptions propagate. A tbl_ghabz row can
 * start as a placeholder from insertSMSGhabz that holds only an id and state 1. getIdsOfSMSGhabzes
 * and smsGhabzHasBeenUpdated find such rows by their NULL columns, and updateGhabzInformation
 * later fills them in. RecordId comes from newGhabzTableRecordId and sets the order of
 * getAllGhabzes.
 */
package org.cyririo.paradmadadkari.Other;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.cyririo.paradmadadkari.Lib.DateLib;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Models.ModelGhabz;
import org.cyririo.paradmadadkari.Models.ModelNotification;

public class DbHelper extends SQLiteOpenHelper {
    public DbHelper(Context context){
        // Version 1; raising this number makes onUpgrade drop and rebuild every table.
        super(context,"parad_db",null,1) ;
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // IF NOT EXISTS lets onUpgrade call this method again after its drops; NotificationId is
        // the primary key, so inserting a repeated id fails.
        String sql = "CREATE TABLE IF NOT EXISTS tbl_notification ( NotificationId    INTEGER      PRIMARY KEY , Type              INTEGER      NOT NULL, Title             VARCHAR(70)  NOT NULL, ImageURL          VARCHAR(100), Description       TEXT , ReleaseDate       INTEGER, ExpirationDate    INTEGER )";
        sqLiteDatabase.execSQL(sql);

        // GhabzId, not RecordId, is the primary key; RecordId is only a sequence number from
        // newGhabzTableRecordId, and no column is NOT NULL, so placeholder rows with just an id
        // fit.
        sql =  "CREATE TABLE IF NOT EXISTS tbl_ghabz ( RecordId        INTEGER , GhabzId         VARCHAR(30)  PRIMARY KEY, RefId           VARCHAR(20)  , GhabzDate       VARCHAR(10)  , ExpirationDate  INTEGER      , Amount          INTEGER      , GhabzType       VARCHAR(30)  , GhabzStateId    INTEGER      , Hesab           VARCHAR(30)  , MonthType       VARCHAR(20)  , Cmnt            VARCHAR(200) , Babat           VARCHAR(30)  )";

        sqLiteDatabase.execSQL(sql);

        sql =  "CREATE TABLE IF NOT EXISTS tbl_ghabzState ( ghabzStateId    INTEGER     PRIMARY KEY , ghabzStateName  VARCHAR(20) NOT NULL )";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        // Drops all three tables whatever the old and new version numbers are, so stored rows are
        // lost before onCreate rebuilds the schema.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tbl_notification");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tbl_ghabz");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tbl_ghabzState");

        onCreate(sqLiteDatabase);
    }

    public void insertGahbzState(int id,String name){

        // The id is concatenated into the SQL and the name is bound to the placeholder; a repeated
        // id violates the primary key, and the exception is only printed.
        String sql = "INSERT INTO tbl_ghabzState (ghabzStateId,ghabzStateName) VALUES("+String.valueOf(id)+",?)";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql, new Object[]{String.valueOf(name)});
            db.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    public String getGhabzStateNameById(int id){

        String sql = "SELECT ghabzStateName FROM tbl_ghabzState WHERE ghabzStateId = " + String.valueOf(id);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(sql,null);

        // ghabzStateId is the primary key, so at most one row matches and only the first row is
        // read.
        c.moveToFirst();

        String name = c.getString(c.getColumnIndex("ghabzStateName"));
        c.close();
        db.close();
        return name;
    }

    public int getGhabzStateIdByName(String name){

        String sql = "SELECT ghabzStateId FROM tbl_ghabzState WHERE ghabzStateName = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(sql,new String[]{String.valueOf(name)});

        // Names have no uniqueness constraint, so with duplicates the id of whichever row the
        // cursor returns first is used.
        c.moveToFirst();

        int id = c.getInt(c.getColumnIndex("ghabzStateId"));
        c.close();
        db.close();
        return id;
    }

    public void insertNotification(ModelNotification note){

        // Id, type and both dates are concatenated into the statement, while title, image URL and
        // description are bound to the three placeholders in that order.
        String sql = "INSERT INTO tbl_notification (NotificationId,Type,Title,ImageURL,Description,ReleaseDate,ExpirationDate) " +
                     "VALUES ( "+String.valueOf(note.getId())+","+String.valueOf(note.getType())+",?,?,?,"+String.valueOf(note.getReleaseDate())+","+String.valueOf(note.getExpirationDate())+");";

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql, new Object[]{String.valueOf(note.getTitle()), String.valueOf(note.getImageURL()), String.valueOf(note.getDescription())});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public ArrayList<ModelNotification> getNotificationsFromDatabase(int categoryCode) {

        ArrayList<ModelNotification> Notifications = new ArrayList<ModelNotification>();

        // ExpirationDate is compared as an integer with DateLib.getTodayShamsiInt(), so
        // notifications expiring today are still returned; rows with a NULL ExpirationDate fail
        // the comparison and are left out, as are ids of 0 or below.
        String sql = "SELECT * FROM tbl_notification WHERE NotificationId > 0 AND ExpirationDate >= " + String.valueOf(DateLib.getTodayShamsiInt());

        // categoryCode narrows by Type: 1, 2 and 3 select that type alone, 4 selects types 2 or 3,
        // 6 selects every type except 2, and 5 or any other code adds no type filter; for example
        // code 6 returns types 1 and 3.
        if (categoryCode == 1)
            sql += " AND (Type = 1)";
        else if (categoryCode == 2)
            sql += " AND Type = 2 ";
        else if (categoryCode == 3)
            sql += " AND Type = 3 ";
        else if (categoryCode == 4)
            sql += " AND (Type = 2 OR Type = 3) ";
        else if (categoryCode == 5)
            sql += "";
        else if (categoryCode == 6)
            sql += " AND (Type <> 2) ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        // The cursor starts before the first row, so an empty result gives an empty list.
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("NotificationId"));
            int type = cursor.getInt(cursor.getColumnIndex("Type"));
            String title = cursor.getString(cursor.getColumnIndex("Title"));
            String description = cursor.getString(cursor.getColumnIndex("Description"));
            String imageURL = cursor.getString(cursor.getColumnIndex("ImageURL"));
            int releaseDate = cursor.getInt(cursor.getColumnIndex("ReleaseDate"));
            int expirationDate = cursor.getInt(cursor.getColumnIndex("ExpirationDate"));

            // The constructor takes description before imageURL, the reverse of the column order.
            Notifications.add(new ModelNotification(id, type, title, description, imageURL, releaseDate, expirationDate));
        }

        cursor.close();
        db.close();

        return Notifications;
    }
    private ArrayList<Integer> getExpiredNotifications() {

        int TodayDate = DateLib.getTodayShamsiInt();

        ArrayList<Integer> ExpiredNotificationIds = new ArrayList<Integer>();

        // Uses the same ExpirationDate-before-today condition as the DELETE in
        // deleteExpiredNotifications, so it lists exactly the rows that call removes.
        String sql = "SELECT NotificationId FROM tbl_notification WHERE ExpirationDate < " + String.valueOf(TodayDate);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            ExpiredNotificationIds.add(cursor.getInt(cursor.getColumnIndex("NotificationId")));
        }
        cursor.close();
        db.close();
        return ExpiredNotificationIds;
    }

    public void deleteExpiredNotifications() {

        String sql = "DELETE FROM tbl_notification WHERE ExpirationDate < " + String.valueOf(DateLib.getTodayShamsiInt());

        try {
            // Ids are gathered and their images removed before the DELETE runs, because once the
            // rows are gone the ids naming those images can no longer be looked up.
            ArrayList<Integer> ExpiredNotificationIds = new ArrayList<Integer>();
            ExpiredNotificationIds = getExpiredNotifications();

            for (int i = 0; i < ExpiredNotificationIds.size(); i++) {
                Lib.deleteImageOfNotifiaction(ExpiredNotificationIds.get(i));
            }

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void insertGhabzIntoDatabase(ModelGhabz ghabz) {

        // newGhabzTableRecordId opens and closes the database on its own while this string is
        // built, before the writable database opens, and it sits outside the try, so a failure
        // there propagates.
        String sql = "INSERT INTO tbl_ghabz (RecordId,GhabzId,RefId,GhabzDate,Amount,GhabzType,GhabzStateId,Hesab,MonthType,Cmnt,Babat,ExpirationDate) " +
                     "VALUES ("+String.valueOf(newGhabzTableRecordId())+",?,?,?," +String.valueOf(ghabz.getAmount())+",?,"+
                                String.valueOf(ghabz.getGhabzStateId())+",?,?,?,?,"+String.valueOf(ghabz.getExpirationDate())+")";
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            // Bound values follow the placeholder order GhabzId, RefId, GhabzDate (from
            // getInsertDate), GhabzType (from getTypeName), Hesab, MonthType, Cmnt, Babat; a
            // repeated GhabzId fails the primary key and is only printed.
            db.execSQL(sql, new Object[]{
                    String.valueOf(ghabz.getGhabzId()),
                    String.valueOf(ghabz.getRefId()),
                    String.valueOf(ghabz.getInsertDate()),
                    String.valueOf(ghabz.getTypeName()),
                    String.valueOf(ghabz.getHesabName()),
                    String.valueOf(ghabz.getMonthType()),
                    String.valueOf(ghabz.getCmnt()),
                    String.valueOf(ghabz.getBabat())});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertSMSGhabz(String GhabzId) {

        // Only RecordId, GhabzId and state 1 are set; GhabzDate, Amount and GhabzType stay NULL,
        // which is how getIdsOfSMSGhabzes and smsGhabzHasBeenUpdated recognise the row until
        // updateGhabzInformation fills it.
        String sql = "INSERT INTO tbl_ghabz(RecordId,GhabzId,GhabzStateId) VALUES (" + String.valueOf(newGhabzTableRecordId()) + ",?,1)";

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql, new Object[]{String.valueOf(GhabzId)});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeStateOfGhabz(String GhabzId, int OldGhabzStateId, int NewGhabzStateId) {

        // The update applies only while the row is still in OldGhabzStateId, so a row in any other
        // state, or an unknown GhabzId, is left unchanged with no error.
        String sql = "UPDATE tbl_ghabz SET GhabzStateId = " + String.valueOf(NewGhabzStateId) +
                " WHERE GhabzStateId = " + String.valueOf(OldGhabzStateId) + " AND GhabzId =?";

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql, new Object[]{String.valueOf(GhabzId)});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeStateOfExpiredGhabzes() {

        int todayShamsiDate = DateLib.getTodayShamsiInt();

        // Moves rows from state 1 to state 4 once ExpirationDate is before today's DateLib value;
        // the NOT NULL checks on GhabzDate and GhabzType keep placeholder rows in state 1.
        String sql = "UPDATE tbl_ghabz SET GhabzStateId = " + String.valueOf(4) +
                " WHERE GhabzStateId = 1" +
                " AND  GhabzDate IS NOT NULL AND GhabzType IS NOT NULL" +
                " AND ExpirationDate < " + String.valueOf(todayShamsiDate);

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ModelGhabz getGhabzById(String ghabzId) {

        String sql = "SELECT * FROM tbl_ghabz WHERE GhabzId = ?";

        ModelGhabz ghabz = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(ghabzId)});
        // GhabzId is the primary key, so at most one row matches; with none the method returns
        // null.
        if (c.getCount() > 0) {
            c.moveToFirst();

            String GhabzId_res = c.getString(c.getColumnIndex("GhabzId"));
            int Amount = c.getInt(c.getColumnIndex("Amount"));
            String GhabzType = c.getString(c.getColumnIndex("GhabzType"));
            int GhabzState = c.getInt(c.getColumnIndex("GhabzStateId"));
            String Hesab = c.getString(c.getColumnIndex("Hesab"));
            String Refid = c.getString(c.getColumnIndex("RefId"));
            String MonthType = c.getString(c.getColumnIndex("MonthType"));
            String InsertDate = c.getString(c.getColumnIndex("GhabzDate"));
            String Babat = c.getString(c.getColumnIndex("Babat"));
            String Cmnt = c.getString(c.getColumnIndex("Cmnt"));
            int ExpireDate = c.getInt(c.getColumnIndex("ExpirationDate"));

            ghabz = new ModelGhabz(GhabzId_res, Amount, InsertDate, GhabzType, GhabzState, Babat, Hesab, Refid, MonthType, Cmnt, ExpireDate);
        }
        c.close();
        db.close();
        return ghabz;
    }
    public int newGhabzTableRecordId() {

        String query = "SELECT MAX(RecordId) AS MaxRecordId FROM tbl_ghabz";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        // MAX over an empty table is NULL, which getInt reads as 0, so the first id is 1; with
        // RecordIds 3 and 7 present the next is 8, and gaps left by deletes are not refilled.
        int recordId = cursor.getInt(cursor.getColumnIndex("MaxRecordId")) + 1;
        cursor.close();
        db.close();
        return recordId;
    }

    public String getInsertDateOfLastGhabz() {
        String InsertDate = "";
        // Picks the highest RecordId among rows that have a GhabzDate; a result of 0 means no such
        // row, and the fixed default timestamp is returned instead.
        String query = "SELECT MAX(RecordId) AS MaxRecordId FROM tbl_ghabz WHERE GhabzDate IS NOT NULL";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int MaxRecordId = cursor.getInt(cursor.getColumnIndex("MaxRecordId"));
        if (MaxRecordId == 0)
            InsertDate = "2000-01-01T00:00:00";
        else {
            // The second query reuses the open database, and the first cursor is closed before the
            // variable is reassigned.
            query = "SELECT GhabzDate FROM tbl_ghabz WHERE (GhabzDate IS NOT NULL) AND RecordId = " + String.valueOf(MaxRecordId);
            cursor.close();
            cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            InsertDate = cursor.getString(cursor.getColumnIndex("GhabzDate"));
        }
        cursor.close();
        db.close();
        // A stored empty GhabzDate also falls back to the default timestamp, so callers never
        // receive an empty string.
        if ("".equals(InsertDate)) {
            InsertDate = "2000-01-01T00:00:00";
        }
        return InsertDate;
    }
    public ArrayList<String> getIdsOfSMSGhabzes() {

        ArrayList<String> SMSGhabzes = new ArrayList<String>();
        // Placeholder rows are those with GhabzDate, Amount and GhabzType all NULL, as left by
        // insertSMSGhabz before any update.
        String sql = "SELECT GhabzId FROM tbl_ghabz WHERE GhabzDate IS NULL AND Amount IS NULL AND GhabzType IS NULL";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            SMSGhabzes.add(cursor.getString(cursor.getColumnIndex("GhabzId")));
        }
        cursor.close();
        db.close();
        return SMSGhabzes;
    }

    public boolean smsGhabzHasBeenUpdated(String GhabzId) {

        String sql = "SELECT * FROM tbl_ghabz WHERE GhabzId = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(GhabzId)});
        cursor.moveToFirst();
        String ghabzDate = cursor.getString(cursor.getColumnIndex("GhabzDate"));
        String ghabzType = cursor.getString(cursor.getColumnIndex("GhabzType"));

        cursor.close();
        db.close();

        // The row counts as updated once either GhabzDate or GhabzType is set; only both being
        // NULL marks it as still a placeholder.
        if (ghabzDate == null && ghabzType == null)
            return false;

        return true;
    }

    public void updateGhabzInformation(ModelGhabz ghabz) {

        // Overwrites every descriptive column and the state of the row with this GhabzId, leaving
        // RecordId alone; an unknown id updates nothing.
        String sql = "UPDATE tbl_ghabz SET " +
                            "GhabzDate = ?,"+
                            "GhabzType = ?,"+
                            "Amount = " +String.valueOf(ghabz.getAmount())+","+
                            "GhabzStateId = " +String.valueOf(ghabz.getGhabzStateId())+","+
                            "RefId = ?,"+
                            "Hesab = ?,"+
                            "MonthType =?,"+
                            "Cmnt = ?,"+
                            "Babat = ?,"+
                            "ExpirationDate = " +String.valueOf(ghabz.getExpirationDate()) +
                     " WHERE GhabzId = ?";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Bound values follow placeholder order GhabzDate, GhabzType, RefId, Hesab, MonthType,
            // Cmnt, Babat, then GhabzId for the WHERE clause.
            db.execSQL(sql, new Object[]{
                    String.valueOf(ghabz.getInsertDate()),
                    String.valueOf(ghabz.getTypeName()),
                    String.valueOf(ghabz.getRefId()),
                    String.valueOf(ghabz.getHesabName()),
                    String.valueOf(ghabz.getMonthType()),
                    String.valueOf(ghabz.getCmnt()),
                    String.valueOf(ghabz.getBabat()),
                    String.valueOf(ghabz.getGhabzId())});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAllGhabzes() {

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            // Clears every tbl_ghabz row but leaves notifications and state names; RecordIds then
            // start again at 1.
            db.execSQL("DELETE  FROM tbl_ghabz");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public ArrayList<ModelGhabz> getAllGhabzes(String type, int stateId) {
        ArrayList<ModelGhabz> Ghabzes = new ArrayList<ModelGhabz>();
        String sql;
        String[] args = null;

        // An empty type drops the GhabzType filter and stateId 0 drops the state filter, so ("",
        // 0) lists every row except GhabzId '0'; type is bound, stateId concatenated.
        if (type.isEmpty())
            sql = "SELECT * FROM tbl_ghabz WHERE GhabzId <> '0' ";
        else {
            sql = "SELECT * FROM tbl_ghabz WHERE GhabzId <> '0'  AND GhabzType = ?";
            args = new String[]{type};
        }
        if (stateId != 0)
            sql += " AND GhabzStateId = " + stateId;

        // Highest RecordId first, so the most recently inserted rows come first.
        sql += " ORDER BY RecordId DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);

        while (c.moveToNext()) {
            String GhabzId = c.getString(c.getColumnIndex("GhabzId"));
            // Placeholder rows have NULL Amount and ExpirationDate, which getInt returns as 0.
            int Amount = c.getInt(c.getColumnIndex("Amount"));

            String GhabzType = c.getString(c.getColumnIndex("GhabzType"));
            int GhabzState = c.getInt(c.getColumnIndex("GhabzStateId"));
            String Hesab = c.getString(c.getColumnIndex("Hesab"));
            String Refid = c.getString(c.getColumnIndex("RefId"));
            String MonthType = c.getString(c.getColumnIndex("MonthType"));
            String InsertDate = c.getString(c.getColumnIndex("GhabzDate"));
            String Babat = c.getString(c.getColumnIndex("Babat"));
            String Cmnt = c.getString(c.getColumnIndex("Cmnt"));
            int ExpirationDate = c.getInt(c.getColumnIndex("ExpirationDate"));

            ModelGhabz ghabz = new ModelGhabz(GhabzId, Amount, InsertDate, GhabzType, GhabzState, Babat, Hesab, Refid, MonthType, Cmnt, ExpirationDate);

            Ghabzes.add(ghabz);
        }
        c.close();
        db.close();
        return Ghabzes;
    }

}
