/*
 * Keeps a single SQLite database of scheduled alarms in one table whose columns are all non-null
 * text besides an autoincrement _id. Callers get the shared helper through getAlarmDBHealper, add
 * one row per alarm with addAlarmToDB, and remove it by alarm_id with deleteRecord once the alarm
 * fires, as NotificationReceiver does. deleteRecord and deleteAllRows close the helper when done,
 * and the next getWritableDatabase call reopens it. Raising DATABASE_VERSION makes onUpgrade drop
 * and recreate the table, so stored alarms are lost.
 */
package com.nordadex.lib.messaging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AlarmDBHelper extends SQLiteOpenHelper {

    /**
     * The trailing underscore is part of the real table name, and every query here goes through
     * this constant; an existing database only gets a table under a new name through onCreate or
     * onUpgrade.
     */
    public static final String TABLE_CITYSLOTS_ALARMS = "cityslots_alarms_";
    public static final String COLUMN_ID = "_id";
    public static final String COL_TITLE = "title";
    public static final String COL_BODY = "body";
    public static final String COL_BEHAVIOR_ID = "behavior_id";
    public static final String COL_COUNT = "count";
    public static final String COL_RULE_NAME = "rule_name";
    public static final String COL_ALARM_ID = "alarm_id";
    public static final String COL_SCHEDULED_TIME = "scheduled_time";

    private static final String TAG = "AlarmDBHelper";

    private static AlarmDBHelper instance = null;

    // Database creation sql statement
    private static String getCreateQuery(String TABLE_NAME) {
        // All seven data columns are NOT NULL, so an insert that leaves any of them out or passes
        // null is rejected and SQLiteDatabase.insert returns -1.
        String DATABASE_CREATE = "create table " + TABLE_NAME
                + "( " + COLUMN_ID + " integer primary key autoincrement, "
                + COL_TITLE + " text not null, " + COL_BODY
                + " text not null, "
                + COL_BEHAVIOR_ID + " text not null, " + COL_COUNT
                +" text not null, "+COL_RULE_NAME + " text not null, "
                + COL_ALARM_ID + " text not null, " + COL_SCHEDULED_TIME
                + " text not null);";
        return DATABASE_CREATE;
    }

    public static final String DATABASE_NAME = "cityslots_alarms.db";
    //database version
    public static final int DATABASE_VERSION = 1;

    /**
     * Creates one shared instance on first use; the context given on that first call is the one
     * the helper keeps, and contexts passed later are ignored.
     */
    public static AlarmDBHelper getAlarmDBHealper(Context context) {
        if (instance == null) {
            instance = new AlarmDBHelper(context);
        }
        return instance;
    }

    private AlarmDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    // Method is called during creation of the database for first time
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(getCreateQuery(TABLE_CITYSLOTS_ALARMS));
        Log.v(TAG, database.toString());
    }

    // Method is called during an upgrade of the database,
    // e.g. if you increase the database version
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        Log.w(AlarmDBHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Dropping before onCreate recreates the table means an upgrade from any older version
        // discards every stored alarm instead of migrating it.
        database.execSQL("DROP TABLE IF EXISTS "+TABLE_CITYSLOTS_ALARMS);
        onCreate(database);
    }

    public void test(String title){
        ContentValues insert = new ContentValues();
        insert.put(COL_TITLE, title);
        insert.put(COL_BODY, "1");
        insert.put(COL_BEHAVIOR_ID, "2");
        insert.put(COL_COUNT, "3");
        insert.put(COL_ALARM_ID, "4");
        insert.put(COL_SCHEDULED_TIME, "5");
        long newRowId = getWritableDatabase().insert(TABLE_CITYSLOTS_ALARMS,
                null, insert);
        Log.v(TAG, "new row id: " + newRowId);
    }

    /**
     * Returns the new row id, or -1 if the insert fails, for example when any argument is null.
     */
    public long addAlarmToDB(String title, String body, String behaviour_id,
                             String count, String notification_rule_name,
                             String alarmID, String scheduledTime) {
        ContentValues insert = new ContentValues();
        insert.put(COL_TITLE, title);
        insert.put(COL_BODY, body);
        insert.put(COL_BEHAVIOR_ID, behaviour_id);
        insert.put(COL_COUNT, count);
        insert.put(COL_RULE_NAME, notification_rule_name);
        insert.put(COL_ALARM_ID, alarmID);
        insert.put(COL_SCHEDULED_TIME, scheduledTime);
        long newRowId = getWritableDatabase().insert(TABLE_CITYSLOTS_ALARMS,
                null, insert);
        return newRowId;
    }

    /**
     * Logs every row at error level; rule_name is not printed.
     */
    public void printTable() {
        // Null columns, selection and ordering read every column of every row.
        Cursor c = getReadableDatabase().query(TABLE_CITYSLOTS_ALARMS,
                null, null,null,null,null, null);
        String record;
        while(c.moveToNext()){
            record="Table Data in table "+TABLE_CITYSLOTS_ALARMS;
            record+=COL_TITLE+"="+c.getString(c.getColumnIndex(COL_TITLE));
            record+=COL_BODY+"="+c.getString(c.getColumnIndex(COL_BODY));
            record+=COL_BEHAVIOR_ID+"="+c.getString(c.getColumnIndex(COL_BEHAVIOR_ID));
            record+=COL_COUNT+"="+c.getString(c.getColumnIndex(COL_COUNT));
            record+=COL_ALARM_ID+"="+c.getString(c.getColumnIndex(COL_ALARM_ID));
            record+=COL_SCHEDULED_TIME+"="+c.getString(c.getColumnIndex(COL_SCHEDULED_TIME));
            Log.e("printtable ",record);
        }
        c.close();
    }

    /**
     * Removes the whole database file through the context, not just the table; the logged flag is
     * false when no file existed.
     */
    public void deleteDataBase(Context context) {
        boolean isDeleted = context.deleteDatabase(DATABASE_NAME);
        Log.v(TAG,"data base deleted: "+isDeleted);
    }

    public void deleteRecord(String notification_id){
        // A null id deletes nothing, but the helper is still closed below.
        if (notification_id != null) {
            // Matches on alarm_id, the notification id the alarm was stored under, so every row
            // sharing that id is removed.
            getWritableDatabase().delete(TABLE_CITYSLOTS_ALARMS, COL_ALARM_ID+"=?", new String[]{notification_id});
        }
        close();

    }

    public void deleteAllRows(){
        // A null where clause removes every row but keeps the table.
        getWritableDatabase().delete(TABLE_CITYSLOTS_ALARMS, null, null);
        close();
    }


}
