/*
 * Robolectric tests of the screens, with a MockWebServer answering the app's requests. They cover
 * the main list, the current-result grid, and the per-table Result screen: its first download, an
 * empty answer, switching time slots and sync. AsyncTasks go to a paused executor, so each test
 * decides when downloads run, and finishDownloads runs them and delivers their results. The
 * helpers build JSON in the shapes the screens read, and bind grid cells through the adapter to
 * read back their texts and colours.
 */
package com.prilavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The app's screens, with mockwebserver answering on the port of R.string's URLs. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final MockWebServer server = new MockWebServer();
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void setUp() throws Exception {
        // Until runAll, every AsyncTask waits on this executor instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // The port is fixed because the app's URLs name it. Each test starts its own server and
        // shuts it down in tearDown.
        server.play(8765);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        executor.shutdown();
    }

    /** Lets the queued downloads run, then their results reach the screen. */
    private void finishDownloads() {
        // The background work must run first. Idling the main looper afterwards delivers each
        // task's result to the screen.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String day(int daysAgo, String pattern) {
        Calendar c = Calendar.getInstance();
        // The days are counted back from the device clock, so tests compare against dates built
        // with this same helper rather than fixed dates.
        c.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    private static String row(String table, int daysAgo, String time, String result) {
        // For example, row("10", 3, "12:00:00", "345") gives {"10_date":"<three days
        // ago>","10_time":"12:00:00","10_result":"345"}.
        return "{\"" + table + "_date\":\"" + day(daysAgo, "yyyy-MM-dd") + "\",\"" + table + "_time\":\""
                + time + "\",\"" + table + "_result\":\"" + result + "\"}";
    }

    private static String results(String... rows) {
        // With no rows this gives {"Results":[]}, the empty answer used in
        // tableWithNoRowsSaysNotFound.
        return "{\"Results\":[" + String.join(",", rows) + "]}";
    }

    /** Binds cell pos of a grid through its adapter, as RecyclerView does. */
    private static View cell(RecyclerView grid, int pos) {
        RecyclerView.Adapter adapter = grid.getAdapter();
        // These calls reach the adapter's onCreateViewHolder and onBindViewHolder directly, so a
        // cell can be read without a layout pass.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(pos));
        adapter.bindViewHolder(holder, pos);
        return holder.itemView;
    }

    private static String text(RecyclerView grid, int pos, int id) {
        return ((TextView) cell(grid, pos).findViewById(id)).getText().toString();
    }

    private static int colour(RecyclerView grid, int pos) {
        return ((ColorDrawable) cell(grid, pos).getBackground()).getColor();
    }

    /**
     * A depth-first search for any TextView whose text equals the given text exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void mainActivityOpensCurrentResultAndEachTable() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.list);
        // 31 = the "Current Result" entry plus the 30 tables.
        assertEquals(31, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        assertEquals(Current_Result.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Positions 1 to 10 hold 10 to 19, 11 to 20 hold 30 to 39, and 21 to 30 hold 50 to 59, so
        // position 28 holds "57".
        assertEquals("57", list.getAdapter().getItem(28));
        shadowOf(list).performItemClick(28);
        Intent table = shadowOf(main).getNextStartedActivity();
        assertEquals(Result.class.getName(), table.getComponent().getClassName());
        assertEquals("57", table.getStringExtra("sub_table"));
    }

    @Test
    public void currentResultShowsEachTablesResultInItsPlace() throws Exception {
        // Uses the screen's own table order, so that position i of the grid matches order[i].
        String[] order = new Current_Result().s_tables;
        List<String> parts = new ArrayList<>();
        for (String t : order) {
            // Table 31 gets an empty array, so its cell should show "NF". Every other table t gets
            // the result "R" + t.
            parts.add(t.equals("31") ? "{\"Results31\":[]}"
                    : "{\"Results" + t + "\":[{\"" + t + "_result\":\"R" + t + "\"}]}");
        }
        // The per-table parts are joined with "CXC", the separator between tables in the /current
        // answer.
        server.enqueue(new MockResponse().setBody(String.join("CXC", parts)));

        Current_Result screen = Robolectric.buildActivity(Current_Result.class).setup().get();
        finishDownloads();

        // takeRequest returns the first request the screen made.
        assertEquals("GET /current HTTP/1.1", server.takeRequest().getRequestLine());
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recycler_view2);
        assertEquals(30, grid.getAdapter().getItemCount());
        for (int i = 0; i < 30; i++) {
            assertEquals(order[i], text(grid, i, R.id.tvTable));
            assertEquals(order[i].equals("31") ? "NF" : "R" + order[i], text(grid, i, R.id.tvResult));
        }

        // A short answer fills the tables it holds, and the rest show "NF".
        server.enqueue(new MockResponse().setBody(parts.get(0) + "CXC" + parts.get(1)));
        shadowOf(screen).clickMenuItem(R.id.sync);
        finishDownloads();
        // The short answer holds only order[0] and order[1], which are 10 and 30, so cell 2 has no
        // result.
        assertEquals("R10", text(grid, 0, R.id.tvResult));
        assertEquals("R30", text(grid, 1, R.id.tvResult));
        assertEquals("NF", text(grid, 2, R.id.tvResult));
    }

    /** Opens table 10 on a first launch, with the server answering the 14-day download. */
    private Result openTable10() {
        // Five rows: three from 14 days ago (10:15, 10:30, 21:00), one from 3 days ago at 12:00
        // and one from today at 11:15.
        server.enqueue(new MockResponse().setBody(results(
                row("10", 14, "10:15:00", "111"), row("10", 14, "10:30:00", "112"),
                row("10", 14, "21:00:00", "901"), row("10", 3, "12:00:00", "345"),
                row("10", 0, "11:15:00", "999"))));
        Result screen = Robolectric.buildActivity(Result.class,
                new Intent().putExtra("sub_table", "10")).setup().get();
        finishDownloads();
        return screen;
    }

    @Test
    public void firstOpenDownloadsStoresAndShowsTheFirstSlot() throws Exception {
        Result screen = openTable10();

        RecordedRequest request = server.takeRequest();
        assertEquals("POST /fromdate HTTP/1.1", request.getRequestLine());
        // A first open asks for the 14 days up to and including today.
        assertEquals("table=10&start=" + day(14, "yyyy-MM-dd") + "&end=" + day(0, "yyyy-MM-dd"),
                request.getUtf8Body());
        assertEquals("10 - Sunline", screen.getSupportActionBar().getTitle());
        // The download dialog shows 100 % once the download has finished.
        assertEquals("100 %", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv2))
                .getText().toString());

        DbAdapter db = new DbAdapter(screen).open();
        Cursor sync = db.fetchSyncEntry("10");
        sync.moveToFirst();
        // The sync entry moves to the newest stored row, which is today at 11:15:00.
        assertEquals(day(0, "yyyy-MM-dd"), sync.getString(0));
        assertEquals("11:15:00", sync.getString(1));
        // Dates are compared as text, so "0" to "9" takes in every date starting with a digit from
        // 0 to 8. With 00:00:00 to 23:59:59 as times, all 5 stored rows are counted.
        Cursor stored = db.fetchResult("10", "0", "9", "00:00:00", "23:59:59");
        assertEquals(5, stored.getCount());

        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recycler_view2);
        // 90 = 15 days (14 days ago through today) times 6 cells per day. Cell 0 holds the date of
        // 14 days ago and cell 84 = 14 × 6 holds today's date.
        assertEquals(90, grid.getAdapter().getItemCount());
        assertEquals(day(14, "dd/MM"), text(grid, 0, R.id.tvResult));
        assertEquals("", text(grid, 0, R.id.tvTable));
        assertEquals("111", text(grid, 1, R.id.tvResult));
        assertEquals("10", text(grid, 1, R.id.tvTable));
        assertEquals("112", text(grid, 2, R.id.tvResult));
        assertEquals("999", text(grid, 3, R.id.tvResult));
        assertEquals(day(0, "dd/MM"), text(grid, 84, R.id.tvResult));
        // A date cell and the two kinds of result cell each take their own colour.
        assertNotEquals(colour(grid, 0), colour(grid, 1));
        assertNotEquals(colour(grid, 0), colour(grid, 2));
        assertNotEquals(colour(grid, 1), colour(grid, 2));
    }

    @Test
    public void tableWithNoRowsSaysNotFound() throws Exception {
        server.enqueue(new MockResponse().setBody(results()));
        Result screen = Robolectric.buildActivity(Result.class,
                new Intent().putExtra("sub_table", "30")).setup().get();
        // Clearing toasts here means the latest toast checked is the one the download raised.
        ShadowToast.reset();
        finishDownloads();

        assertEquals("Not Found", ShadowToast.getTextOfLatestToast());
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recycler_view2);
        // Cell 1 is the first result cell after the date cell.
        assertEquals("NF", text(grid, 1, R.id.tvResult));
    }

    @Test
    public void eachTimeSlotShowsItsOwnWindow() {
        Result screen = openTable10();
        RecyclerView header = (RecyclerView) screen.findViewById(R.id.recycler_view1);
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recycler_view2);

        screen.spiTime.setSelection(8);
        // Idling lets the spinner's selection callback run before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, header.getAdapter().getItemCount());
        // Slot 8 has 4 columns, so 15 days give 60 cells, and today's date sits at 14 × 4 = 56.
        assertEquals(60, grid.getAdapter().getItemCount());
        assertEquals(day(14, "dd/MM"), text(grid, 0, R.id.tvResult));
        assertEquals("901", text(grid, 1, R.id.tvResult));
        assertEquals(day(0, "dd/MM"), text(grid, 56, R.id.tvResult));

        screen.spiTime.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, header.getAdapter().getItemCount());
        assertEquals("345", text(grid, 1, R.id.tvResult));
        assertEquals("NF", text(grid, 2, R.id.tvResult));
    }

    @Test
    public void syncPostsTheSyncEntryAndStoresNewRows() throws Exception {
        Result screen = openTable10();
        // Discards the first-open request so that the next takeRequest returns the sync request.
        server.takeRequest();
        server.enqueue(new MockResponse().setBody(results(row("10", 0, "11:30:00", "777"))));

        shadowOf(screen).clickMenuItem(R.id.sync);
        finishDownloads();

        RecordedRequest request = server.takeRequest();
        assertEquals("POST /fromdatetime HTTP/1.1", request.getRequestLine());
        // The sync request sends the stored sync entry, today at 11:15:00, with the colons
        // form-encoded as %3A.
        assertEquals("table=10&date=" + day(0, "yyyy-MM-dd") + "&time=11%3A15%3A00",
                request.getUtf8Body());
        DbAdapter db = new DbAdapter(screen).open();
        // Giving 11:30:00 as both window ends picks out only the new row.
        Cursor stored = db.fetchResult("10", "0", "9", "11:30:00", "11:30:00");
        stored.moveToFirst();
        assertEquals("777", stored.getString(0));
        Cursor sync = db.fetchSyncEntry("10");
        sync.moveToFirst();
        assertEquals("11:30:00", sync.getString(1));
        // Searches the whole window for the message rather than a single known view.
        assertTrue(shows(screen.getWindow().getDecorView(), "Results are up to date"));
    }
}
