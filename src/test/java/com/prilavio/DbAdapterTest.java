/*
 * Robolectric tests of DbAdapter against the database of the test application. They check that
 * creation makes 30 tables, each with a sync entry, that fetchResult's date-and-time window keeps
 * its edges, and that updateSyncEntry changes only tables that exist. setUp opens an adapter
 * before each test.
 */
package com.prilavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {
    private DbAdapter db;

    @Before
    public void setUp() throws Exception {
        db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
    }

    @Test
    public void creationMakesThirtyTablesEachWithASyncEntry() {
        SQLiteDatabase raw = new DbAdapter.DatabaseHelper(RuntimeEnvironment.getApplication())
                .getReadableDatabase();
        Cursor tables = raw.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'table/_%' ESCAPE '/'", null);
        assertEquals(30, tables.getCount());
        assertEquals(30, raw.rawQuery("SELECT * FROM sync_master", null).getCount());
        for (String table : new String[]{"10", "19", "30", "39", "50", "59"}) {
            Cursor sync = db.fetchSyncEntry(table);
            assertTrue(sync.moveToFirst());
            // A newly created table's sync entry has "0" as its first column.
            assertEquals("0", sync.getString(0));
        }
    }

    @Test
    public void fetchResultKeepsBothEdgesOfEachWindowOldestDateFirst() {
        db.insertResult("30", "2026-12-10", "10:15:00", "late-start");
        db.insertResult("30", "2026-12-03", "11:15:00", "end-edge");
        db.insertResult("30", "2026-12-03", "10:14:59", "before");
        db.insertResult("30", "2026-12-03", "11:15:01", "after");
        db.insertResult("30", "2026-12-02", "10:30:00", "day-before");
        db.insertResult("30", "2026-12-18", "10:30:00", "day-after");
        db.insertResult("31", "2026-12-05", "10:30:00", "other-table");

        // The window is dates 2026-12-03 to 2026-12-17 and times 10:15:00 to 11:15:00, both ends
        // included. "before" and "after" miss it by one second, "day-before" and "day-after" fall
        // outside the dates, and table 31 is a different table. That leaves end-edge (12-03) and
        // late-start (12-10), ordered by date.
        Cursor c = db.fetchResult("30", "2026-12-03", "2026-12-17", "10:15:00", "11:15:00");
        assertEquals(2, c.getCount());
        c.moveToNext();
        assertEquals("end-edge", c.getString(0));
        c.moveToNext();
        assertEquals("late-start", c.getString(0));
    }

    @Test
    public void updateSyncEntryMovesAKnownTableOnly() {
        assertTrue(db.updateSyncEntry("55", "2026-12-17", "21:00:00"));
        Cursor sync = db.fetchSyncEntry("55");
        sync.moveToFirst();
        assertEquals("2026-12-17", sync.getString(0));
        assertEquals("21:00:00", sync.getString(1));
        // "20" is not among the 30 tables, so no row is updated and the call returns false.
        assertFalse(db.updateSyncEntry("20", "2026-12-17", "21:00:00"));
    }
}
