/*
 * Keeps a local SQLite database with one result table per time slot and a sync_master table
 * holding one row per result table. DatabaseHelper creates table_10 to table_19, table_30 to
 * table_39 and table_50 to table_59 on first use, and drops and recreates them on a version
 * change. Callers pass only the two-digit suffix. open() must run before any insert, fetch or
 * update, since they all go through mDb, and close() releases the helper.
 */
package com.prilavio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

public class DbAdapter {

    private static final String DATABASE_SYNC =
            "create table sync_master (sm_table text, sm_date text, sm_time text);";
    private static final String SYNC_TABLE = "sync_master";
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;


    private static final String DATABASE_NAME = "lrs";
    private static final int DATABASE_VERSION = 1;


    private final Context mCtx;

    public static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_SYNC);
            // one result table per time slot: 10-19, 30-39, 50-59
            for (int i = 1; i <= 5; i = i + 2) {
                for (int j = 0; j <= 9; j++) {
                    String current;
                    current = Integer.toString(i) + Integer.toString(j);
                    String DATABASE_CREATE =
                            "CREATE TABLE table_" + current
                                    + " (id integer primary key AUTOINCREMENT, date text, time text, result text);";
                    db.execSQL(DATABASE_CREATE);
                    // The suffix and zeros go in unquoted, but the columns are declared text, so
                    // SQLite stores them as "10", "0", "0" and fetchSyncEntry("10") matches the
                    // string.
                    String DATABASE_SYNC_INSERT =
                            "INSERT INTO " + SYNC_TABLE
                                    + " VALUES("
                                    + current
                                    + ",0,0)";
                    db.execSQL(DATABASE_SYNC_INSERT);
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every stored result and sync date is discarded; onCreate then rebuilds empty tables
            // and fresh zero sync rows.
            db.execSQL("DROP TABLE IF EXISTS " + SYNC_TABLE);

            for (int i = 1; i <= 5; i = i + 2) {
                for (int j = 0; j <= 9; j++) {
                    String current;
                    current = Integer.toString(i) + Integer.toString(j);
                    String sql = "DROP TABLE IF EXISTS table_" + current;
                    db.execSQL(sql);
                }
            }
            onCreate(db);
        }
    }

    public DbAdapter(Context ctx) {
        this.mCtx = ctx;
    }


    public DbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    public long insertResult(String table, String date, String time, String result) {

        ContentValues cv = new ContentValues();
        cv.put("date", date);
        cv.put("time", time);
        cv.put("result", result);

        return mDb.insert("table_" + table, null, cv);
    }

    /**
     * Dates and times are compared as text, inclusive at both ends, so ranges work only if values
     * are stored in a fixed-width format; the ORDER BY rides at the end of the WHERE clause.
     */
    public Cursor fetchResult(String table, String sdate, String edate, String stime, String etime) {
        return mDb.query("table_" + table, new String[]{"result"},
                        "date BETWEEN ? AND ? AND time BETWEEN ? AND ? ORDER BY date ASC",
                        new String[]{String.valueOf(sdate), String.valueOf(edate), String.valueOf(stime),
                                String.valueOf(etime)}, null, null, null);

    }

    public Cursor fetchSyncEntry(String table) {
        return mDb.query(SYNC_TABLE, new String[]{"sm_date", "sm_time"}, "sm_table = ?",
                        new String[]{String.valueOf(table)}, null, null, null);

    }

    public boolean updateSyncEntry(String table, String date, String time) {
        ContentValues args = new ContentValues();
        args.put("sm_date", date);
        args.put("sm_time", time);

        // Returns false when no sync_master row has this suffix.
        return mDb.update(SYNC_TABLE, args, "sm_table = ?", new String[]{String.valueOf(table)}) > 0;
    }


}
