/*
 * Runs the app's screens under Robolectric and prints them as text. It prints the main list first,
 * then, if the "open" system property matches an entry, the screen that entry starts, after that
 * screen's downloads finish. AsyncTasks go to a paused executor, so downloads run only at runAll,
 * after the screen is set up. The print methods walk the view tree in child order: list entries
 * print one per line, and grid cells are joined with " | ", one grid row per line.
 */
package com.prilavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app in its host here, Robolectric, and prints what its screens show. Not a test:
 * run it with mvn -q test -Dtest=StartApp [-Dopen=TEXT], with the results server started.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(main);
        String open = System.getProperty("open");
        // Without -Dopen, only the main list is printed.
        if (open == null) {
            return;
        }
        ListView list = (ListView) main.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are compared with their exact text. If no entry matches, no activity is
            // started and getNextStartedActivity returns null.
            if (open.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (intent == null) {
            System.out.println("No entry " + open);
            return;
        }
        // Builds whichever activity class the intent names and passes it that intent, so extras
        // such as sub_table reach the screen.
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        // Downloads run first, then the main looper delivers their results, so the printout shows
        // the filled screen.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        print(screen);
        executor.shutdown();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.findViewById(android.R.id.content));
    }

    /** Texts in screen order; a list prints its entries, a grid each of its columns on a line. */
    private static void print(View view) {
        // A ListView is a ViewGroup whose children are only the visible rows, so it is checked
        // first and printed from its adapter, which gives every entry.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println(list.getAdapter().getItem(i));
            }
        } else if (view instanceof RecyclerView) {
            RecyclerView grid = (RecyclerView) view;
            RecyclerView.Adapter adapter = grid.getAdapter();
            // A grid that has no adapter yet prints nothing.
            if (adapter == null) {
                return;
            }
            int span = ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
            StringBuilder line = new StringBuilder();
            for (int pos = 0; pos < adapter.getItemCount(); pos++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(pos));
                adapter.bindViewHolder(holder, pos);
                // For example, with a span of 6, pos 0 starts a line without a separator and pos 1
                // to 5 get " | ". At pos 5, where 5 % 6 == 5, the line is printed and cleared. A
                // last, partial row is printed at the final position.
                line.append(pos % span == 0 ? "" : " | ").append(texts(holder.itemView).trim());
                if (pos % span == span - 1 || pos == adapter.getItemCount() - 1) {
                    System.out.println(line);
                    line.setLength(0);
                }
            }
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // The trailing space separates texts from sibling TextViews, and the caller's trim
            // removes the last one.
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup contributes an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
