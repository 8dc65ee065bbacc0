/*
 * Shows a fifteen-day grid of stored results for one table, split into nine time slots chosen from
 * a spinner, and fills the local database from a server. onCreate opens the DbAdapter and reads
 * the table name from the intent extra "sub_table". When a sync entry holds 0 in sm_date, it
 * starts DownloadFullResult for today minus fourteen days through today. Every slot view is built
 * in the same order: a time-label column goes into recycler_view1, getDBData fills result_numbers
 * from the database, and resultData or resultData8 turns those numbers into cells for
 * recycler_view2. The Sync menu item runs DownloadResult from the stored sync date and time; both
 * download tasks post a form, store each JSON row through the DbAdapter and show a progress dialog
 * meanwhile.
 */
package com.prilavio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Result extends AppCompatActivity {

    /**
     * The activity itself, kept as a field so the inner download tasks can build dialogs, adapters
     * and cache paths with it.
     */
    private Context mCon;
    /**
     * Opened once in onCreate and shared by getDBData and by both download tasks, which call it
     * from their background threads.
     */
    private DbAdapter mDbHelper;
    MaterialSpinner spiTime;
    /**
     * Table name from the intent; used as the database table argument, in the title, as a form
     * field and as the prefix of the JSON keys.
     */
    private String sub_table;
    /**
     * Result strings from the latest getDBData call, in cursor order; resultData and resultData8
     * read them purely by position.
     */
    ArrayList<String> result_numbers;
    /**
     * recycler_view1 holds the single column of time labels, and recycler_view2 holds the
     * date-and-result grid that lines up with it.
     */
    RecyclerView recycler_view1,recycler_view2;
    TimeAdapter timeAdapter;
    private Toolbar toolbar;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        mCon = this;
        mDbHelper = new DbAdapter(mCon);
        // If open throws, the exception is only printed and onCreate carries on with the same
        // helper.
        try {
            mDbHelper.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, and string concatenation then puts
        // the text "null" into the title.
        sub_table = intent.getStringExtra("sub_table");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(sub_table+" - Sunline");

        // Full Download at first launch
        Cursor c = mDbHelper.fetchSyncEntry(sub_table);
        // Every sync row is checked in turn, and each row whose sm_date reads as integer 0 starts
        // its own full download. Two such rows would therefore start two tasks.
        if (c != null && c.getCount() > 0){
            while (c.moveToNext()) {
                int index0 = c.getColumnIndex("sm_date");
                // getInt followed by String.valueOf turns the column into a decimal string, so the
                // test below matches only an integer value of 0.
                String res = String.valueOf(c.getInt(index0));
                if(res.equals("0")) {

                    // Downloading Start

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar cal = Calendar.getInstance();
                    // End date is today and the start date below is today minus 14, both in
                    // yyyy-MM-dd, which spans 15 calendar days inclusive; getDBData and resultData
                    // use the same range.
                    String ed = sdf.format(cal.getTime());

                    /// Getting Date 14 days before.
                    cal.add(Calendar.DATE, -14);
                    String sd = sdf.format(cal.getTime());

                    //  For Full Download
                        DownloadFullResult dr = new DownloadFullResult(sub_table, sd, ed);
                        // execute returns at once, so onCreate goes on to draw the grid from
                        // whatever the database already holds. DownloadFullResult.onPostExecute
                        // redraws the first slot once the rows are stored.
                        dr.execute();

                    // Downloading End
                }
            }
        }
        if (c != null) {
            c.close();
        }

        spiTime = (MaterialSpinner) findViewById(R.id.spiTime);
        // Positions 0 to 8 of these labels match the branches in the listener below. The labels
        // use a 12-hour clock while the queries use 24-hour times; for example, "02:00 to 03:00"
        // queries 14:00:00 to 15:00:00.
        String[] time = {"10:15 to 11:15","11:30 to 12:30","12:45 to 01:45","02:00 to 03:00","03:20 to 04:40","05:00 to 06:15","06:30 to 07:30","07:45 to 08:45","09:00 to 09:30"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, time);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spiTime.setAdapter(adapter);

        recycler_view1 = (RecyclerView) findViewById(R.id.recycler_view1);
        recycler_view2 = (RecyclerView) findViewById(R.id.recycler_view2);
        recycler_view2.setHasFixedSize(true);

        //Time
        GridLayoutManager llm = new GridLayoutManager(mCon,6,GridLayoutManager.HORIZONTAL, false);
        // A horizontal GridLayoutManager with span 6 fills a column of six before it moves right,
        // so the six items from createList(6) stand as one column: "Time" above the five draw
        // times.
        recycler_view1.setLayoutManager(llm);
        timeAdapter = new TimeAdapter(createList(6));
        recycler_view1.setAdapter(timeAdapter);
        // This must run before resultData below, because resultData reads the result_numbers list
        // that this call replaces.
        getDBData("10:15:00","11:15:00");       // Start Time and End Time
        // The same span of 6 in recycler_view2 makes each column a date cell over that day's five
        // results, level with the label column. The 90 cells give 15 columns, one per day.
        mLayoutManager = new GridLayoutManager(mCon, 6,GridLayoutManager.HORIZONTAL, false);
        recycler_view2.setLayoutManager(mLayoutManager);
        mAdapter=new ResultAdapter(resultData(90),mCon);
        recycler_view2.setAdapter(mAdapter);

        spiTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each branch rebuilds the layout managers and adapters of both lists from
                // scratch. Positions 0 to 7 use five draw times and span 6, while position 8 has
                // three times and span 4. Position 0 redraws what onCreate already showed.
                if (position == 0) {
                    //Time
                    GridLayoutManager llm = new GridLayoutManager(mCon, 6, GridLayoutManager.HORIZONTAL, false);
                    recycler_view1.setLayoutManager(llm);
                    timeAdapter = new TimeAdapter(createList(6));
                    recycler_view1.setAdapter(timeAdapter);
                    getDBData("10:15:00", "11:15:00");
                    mLayoutManager = new GridLayoutManager(mCon, 6, GridLayoutManager.HORIZONTAL, false);
                    recycler_view2.setLayoutManager(mLayoutManager);
                    mAdapter = new ResultAdapter(resultData(90), mCon);
                    recycler_view2.setAdapter(mAdapter);
                } else if (position == 1) {
                    //Time
                    GridLayoutManager llm = new GridLayoutManager(mCon, 6, GridLayoutManager.HORIZONTAL, false);
                    recycler_view1.setLayoutManager(llm);
                    timeAdapter = new TimeAdapter(createList1(6));
                    recycler_view1.setAdapter(timeAdapter);
                    // The query times here and in the branches below are the 24-hour forms of each
                    // slot's labels.
                    getDBData("11:30:00", "12:30:00");
                    mLayoutManager = new GridLayoutManager(mCon, 6, GridLayoutManager.HORIZONTAL, false);
                    recycler_view2.setLayoutManager(mLayoutManager);
                    mAdapter = new ResultAdapter(resultData(90), mCon);
                    recycler_view2.setAdapter(mAdapter);
                } else if (position == 2) {
                    //Time
                    GridLayoutManager llm = new GridLayoutManager(mCon, 6, GridLayoutManager.HORIZONTAL, false);
                    recycler_view1.setLayoutManager(llm);
                    timeAdapter = new TimeAdapter(createList2(6));
                    recycler_view1.setAdapter(timeAdapter);
                    // The label 01:45 in createList2 corresponds to the query end 13:45:00.
                    getDBData("12:45:00", "13:45:00");
                    mLayoutManager = new GridLayoutManager(mCon, 6, GridLayoutManager.HORIZONTAL, false);
                    recycler_view2.setLayoutManager(mLayoutManager);
                    mAdapter = new ResultAdapter(resultData(90), mCon);
                    recycler_view2.setAdapter(mAdapter);
                } else if (position == 3) {
                    //Time
                    GridLayoutManager llm = new GridLayoutManager(mCon, 6, GridLayoutManager.HORIZONTAL, false);
                    recycler_view1.setLayoutManager(llm);
                    timeAdapter = new TimeAdapter(createList3(6));
                    recycler_view1.setAdapter(timeAdapter);
                    getDBData("14:00:00", "15:00:00");
                    mLayoutManager = new GridLayoutManager(mCon, 6, GridLayoutManager.HORIZONTAL, false);
                    recycler_view2.setLayoutManager(mLayoutManager);
                    mAdapter = new ResultAdapter(resultData(90), mCon);
                    recycler_view2.setAdapter(mAdapter);
                } else if (position == 4) {
                    //Time
                    GridLayoutManager llm = new GridLayoutManager(mCon, 6, GridLayoutManager.HORIZONTAL, false);
                    recycler_view1.setLayoutManager(llm);
                    timeAdapter = new TimeAdapter(createList4(6));
                    recycler_view1.setAdapter(timeAdapter);
                    // This slot runs 80 minutes, and its labels in createList4 step by 20 minutes
                    // rather than 15.
                    getDBData("15:20:00", "16:40:00");
                    mLayoutManager = new GridLayoutManager(mCon, 6, GridLayoutManager.HORIZONTAL, false);
                    recycler_view2.setLayoutManager(mLayoutManager);
                    mAdapter = new ResultAdapter(resultData(90), mCon);
                    recycler_view2.setAdapter(mAdapter);
                } else if (position == 5) {
                    //Time
                    GridLayoutManager llm = new GridLayoutManager(mCon, 6, GridLayoutManager.HORIZONTAL, false);
                    recycler_view1.setLayoutManager(llm);
                    timeAdapter = new TimeAdapter(createList5(6));
                    recycler_view1.setAdapter(timeAdapter);
                    // This slot runs 75 minutes; createList5 steps by 20 minutes up to 06:00 and
                    // then adds 06:15.
                    getDBData("17:00:00", "18:15:00");
                    mLayoutManager = new GridLayoutManager(mCon, 6, GridLayoutManager.HORIZONTAL, false);
                    recycler_view2.setLayoutManager(mLayoutManager);
                    mAdapter = new ResultAdapter(resultData(90), mCon);
                    recycler_view2.setAdapter(mAdapter);
                } else if (position == 6) {
                    //Time
                    GridLayoutManager llm = new GridLayoutManager(mCon, 6, GridLayoutManager.HORIZONTAL, false);
                    recycler_view1.setLayoutManager(llm);
                    timeAdapter = new TimeAdapter(createList6(6));
                    recycler_view1.setAdapter(timeAdapter);
                    getDBData("18:30:00", "19:30:00");
                    mLayoutManager = new GridLayoutManager(mCon, 6, GridLayoutManager.HORIZONTAL, false);
                    recycler_view2.setLayoutManager(mLayoutManager);
                    mAdapter = new ResultAdapter(resultData(90), mCon);
                    recycler_view2.setAdapter(mAdapter);
                } else if (position == 7) {
                    //Time
                    GridLayoutManager llm = new GridLayoutManager(mCon, 6, GridLayoutManager.HORIZONTAL, false);
                    recycler_view1.setLayoutManager(llm);
                    timeAdapter = new TimeAdapter(createList7(6));
                    recycler_view1.setAdapter(timeAdapter);
                    getDBData("19:45:00", "20:45:00");
                    mLayoutManager = new GridLayoutManager(mCon, 6, GridLayoutManager.HORIZONTAL, false);
                    recycler_view2.setLayoutManager(mLayoutManager);
                    mAdapter = new ResultAdapter(resultData(90), mCon);
                    recycler_view2.setAdapter(mAdapter);
                } else if (position == 8) {
                    //Time
                    GridLayoutManager llm = new GridLayoutManager(mCon, 4, GridLayoutManager.HORIZONTAL, false);
                    recycler_view1.setLayoutManager(llm);
                    timeAdapter = new TimeAdapter(createList8(4));
                    recycler_view1.setAdapter(timeAdapter);
                    getDBData("21:00:00", "21:30:00");
                    mLayoutManager = new GridLayoutManager(mCon, 4, GridLayoutManager.HORIZONTAL, false);
                    recycler_view2.setLayoutManager(mLayoutManager);
                    mAdapter = new ResultAdapter(resultData8(60), mCon);
                    recycler_view2.setAdapter(mAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // finish does not return here, so control continues to the sync check, which fails, and
        // then reaches super.
        if(id == android.R.id.home){
            finish();
        }

        //noinspection SimplifiableIfStatement
        if(id == R.id.sync) {

            // Downloading Start
            String sd = "";
            String st = "";
            Cursor c = mDbHelper.fetchSyncEntry(sub_table);
            // The loop keeps only the last row's sm_date and sm_time. With no row, both stay as
            // the empty strings set above and are posted unchanged.
            if (c != null && c.getCount() > 0){
                while (c.moveToNext()) {
                    int index0 = c.getColumnIndex("sm_date");
                    int index1 = c.getColumnIndex("sm_time");
                    sd = c.getString(index0);
                    st = c.getString(index1);
                }
            }
            if (c != null) {
                c.close();
            }

            // Calling Downloading

            DownloadResult dr = new DownloadResult(sub_table, sd, st);
            dr.execute();

            // Downloading End

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the results of sub_table for today minus 14 through today, limited to start_time
     * through end_time (HH:mm:ss, 24-hour, passed straight to fetchResult), into result_numbers.
     */
    public void getDBData(String start_time, String end_time){
        // Loading DB Data
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        String end_date = sdf.format(c.getTime());

        // Getting Date 14 days before.
        c.add(Calendar.DATE, -14);
        String start_date = sdf.format(c.getTime());

        Cursor cursor = mDbHelper.fetchResult(sub_table,start_date,end_date,start_time,end_time);
        if (cursor != null && cursor.getCount() > 0){
            // A fresh list on each call keeps a previous slot's numbers out of this one.
            result_numbers = new ArrayList<String>();
            while (cursor.moveToNext()){
                int index0 = cursor.getColumnIndex("result");
                String res = cursor.getString(index0);
                // Each value is appended in the order the cursor returns it; the grid later places
                // values by index only, not by their own date or time.
                result_numbers.add(res);
            }
        }
        else {
            // Drop the previous slot's numbers so the grid shows "NF"
            result_numbers = new ArrayList<String>();
            Toast.makeText(mCon,"Not Found",Toast.LENGTH_LONG).show();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Builds the label column for the 10:15 slot: "Time" followed by five times in 15-minute
     * steps. The loop runs to size, but only i from 1 to 6 has a branch. A larger size still
     * yields six items, and size 4 yields "Time", "10:15", "10:30" and "10:45".
     */
    private List<TimeModel> createList(int size) {

        List<TimeModel> result = new ArrayList<TimeModel>();
        for (int i=1; i <= size; i++) {
            TimeModel ci = new TimeModel();

            if(i==1){
                ci.time = "Time";
                result.add(ci);
            }else if (i==2){
                ci.time = "10:15";
                result.add(ci);
            }else if (i==3){
                ci.time = "10:30";
                result.add(ci);
            }else if (i==4){
                ci.time = "10:45";
                result.add(ci);
            }else if (i==5){
                ci.time = "11:00";
                result.add(ci);
            }else if (i==6){
                ci.time = "11:15";
                result.add(ci);
            }
        }

        return result;
    }

    /**
     * Same shape as createList, with 11:30 to 12:30 in 15-minute steps.
     */
    private List<TimeModel> createList1(int size) {

        List<TimeModel> result = new ArrayList<TimeModel>();
        for (int i=1; i <= size; i++) {
            TimeModel ci = new TimeModel();

            if(i==1){
                ci.time = "Time";
                result.add(ci);
            }else if (i==2){
                ci.time = "11:30";
                result.add(ci);
            }else if (i==3){
                ci.time = "11:45";
                result.add(ci);
            }else if (i==4){
                ci.time = "12:00";
                result.add(ci);
            }else if (i==5){
                ci.time = "12:15";
                result.add(ci);
            }else if (i==6){
                ci.time = "12:30";
                result.add(ci);
            }
        }

        return result;
    }

    /**
     * Same shape, with labels from 12:45 to 01:45 on a 12-hour clock; the matching query runs to
     * 13:45:00.
     */
    private List<TimeModel> createList2(int size) {

        List<TimeModel> result = new ArrayList<TimeModel>();
        for (int i=1; i <= size; i++) {
            TimeModel ci = new TimeModel();

            if(i==1){
                ci.time = "Time";
                result.add(ci);
            }else if (i==2){
                ci.time = "12:45";
                result.add(ci);
            }else if (i==3){
                ci.time = "01:00";
                result.add(ci);
            }else if (i==4){
                ci.time = "01:15";
                result.add(ci);
            }else if (i==5){
                ci.time = "01:30";
                result.add(ci);
            }else if (i==6){
                ci.time = "01:45";
                result.add(ci);
            }
        }

        return result;
    }

    /**
     * Same shape, with 02:00 to 03:00 in 15-minute steps, queried as 14:00:00 to 15:00:00.
     */
    private List<TimeModel> createList3(int size) {

        List<TimeModel> result = new ArrayList<TimeModel>();
        for (int i=1; i <= size; i++) {
            TimeModel ci = new TimeModel();

            if(i==1){
                ci.time = "Time";
                result.add(ci);
            }else if (i==2){
                ci.time = "02:00";
                result.add(ci);
            }else if (i==3){
                ci.time = "02:15";
                result.add(ci);
            }else if (i==4){
                ci.time = "02:30";
                result.add(ci);
            }else if (i==5){
                ci.time = "02:45";
                result.add(ci);
            }else if (i==6){
                ci.time = "03:00";
                result.add(ci);
            }
        }

        return result;
    }

    /**
     * Same shape, but the five times from 03:20 to 04:40 step by 20 minutes.
     */
    private List<TimeModel> createList4(int size) {

        List<TimeModel> result = new ArrayList<TimeModel>();
        for (int i=1; i <= size; i++) {
            TimeModel ci = new TimeModel();

            if(i==1){
                ci.time = "Time";
                result.add(ci);
            }else if (i==2){
                ci.time = "03:20";
                result.add(ci);
            }else if (i==3){
                ci.time = "03:40";
                result.add(ci);
            }else if (i==4){
                ci.time = "04:00";
                result.add(ci);
            }else if (i==5){
                ci.time = "04:20";
                result.add(ci);
            }else if (i==6){
                ci.time = "04:40";
                result.add(ci);
            }
        }

        return result;
    }

    /**
     * Same shape, with 05:00 to 06:00 in 20-minute steps and a last 15-minute step to 06:15.
     */
    private List<TimeModel> createList5(int size) {

        List<TimeModel> result = new ArrayList<TimeModel>();
        for (int i=1; i <= size; i++) {
            TimeModel ci = new TimeModel();

            if(i==1){
                ci.time = "Time";
                result.add(ci);
            }else if (i==2){
                ci.time = "05:00";
                result.add(ci);
            }else if (i==3){
                ci.time = "05:20";
                result.add(ci);
            }else if (i==4){
                ci.time = "05:40";
                result.add(ci);
            }else if (i==5){
                ci.time = "06:00";
                result.add(ci);
            }else if (i==6){
                ci.time = "06:15";
                result.add(ci);
            }
        }

        return result;
    }

    /**
     * Same shape, with 06:30 to 07:30 in 15-minute steps, queried as 18:30:00 to 19:30:00.
     */
    private List<TimeModel> createList6(int size) {

        List<TimeModel> result = new ArrayList<TimeModel>();
        for (int i=1; i <= size; i++) {
            TimeModel ci = new TimeModel();

            if(i==1){
                ci.time = "Time";
                result.add(ci);
            }else if (i==2){
                ci.time = "06:30";
                result.add(ci);
            }else if (i==3){
                ci.time = "06:45";
                result.add(ci);
            }else if (i==4){
                ci.time = "07:00";
                result.add(ci);
            }else if (i==5){
                ci.time = "07:15";
                result.add(ci);
            }else if (i==6){
                ci.time = "07:30";
                result.add(ci);
            }
        }

        return result;
    }

    /**
     * Same shape, with 07:45 to 08:45 in 15-minute steps, queried as 19:45:00 to 20:45:00.
     */
    private List<TimeModel> createList7(int size) {

        List<TimeModel> result = new ArrayList<TimeModel>();
        for (int i=1; i <= size; i++) {
            TimeModel ci = new TimeModel();

            if(i==1){
                ci.time = "Time";
                result.add(ci);
            }else if (i==2){
                ci.time = "07:45";
                result.add(ci);
            }else if (i==3){
                ci.time = "08:00";
                result.add(ci);
            }else if (i==4){
                ci.time = "08:15";
                result.add(ci);
            }else if (i==5){
                ci.time = "08:30";
                result.add(ci);
            }else if (i==6){
                ci.time = "08:45";
                result.add(ci);
            }
        }

        return result;
    }

    /**
     * Only i from 1 to 4 has a branch, so the list stops at "Time", "09:00", "09:15" and "09:30"
     * even when size is larger.
     */
    private List<TimeModel> createList8(int size) {

        List<TimeModel> result = new ArrayList<TimeModel>();
        for (int i=1; i <= size; i++) {
            TimeModel ci = new TimeModel();

            if(i==1){
                ci.time = "Time";
                result.add(ci);
            }else if (i==2){
                ci.time = "09:00";
                result.add(ci);
            }else if (i==3){
                ci.time = "09:15";
                result.add(ci);
            }else if (i==4){
                ci.time = "09:30";
                result.add(ci);
            }
        }

        return result;
    }


    /**
     * Builds cells column by column for the span-6 grid. Tracing size 90: i=1 is the date today-14
     * and i=2..6 take k=0..4, then i=7 is today-13, and so on until i=85 is today and i=86..90
     * take k=70..74.
     */
    private List<ResultModel> resultData(int size){
        Calendar c = Calendar.getInstance();
        // Steps forward one day after each date cell, so the 15 date cells run from today-14 to
        // today, matching getDBData's range.
        c.add(Calendar.DATE, -14);
        int k=0, col=1;
        List<ResultModel> result = new ArrayList<ResultModel>();
        for(int i=1;i<=size;i++){
            // The listed values are 1+6n for n from 0 to 14. A size above 90 would add result
            // cells with no date cell above them.
            if(i==1 || i==7 || i==13 || i==19 || i==25 || i==31 || i==37 || i==43 || i==49 || i==55 || i==61 || i==67 || i==73 || i==79 || i==85){
                ResultModel cell = new ResultModel();
                // Date cells carry an empty table and colorSetter 0, which separates them from
                // result cells.
                cell.table = "";
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM");
                cell.result = sdf1.format(c.getTime());
                cell.colorSetter = 0;
                c.add(Calendar.DATE,1);
                result.add(cell);
            }
            else{
                ResultModel cell = new ResultModel();
                cell.table = sub_table;
                // get(k) throws IndexOutOfBoundsException once k passes the list's end, and the
                // catch writes "NF". With 12 stored numbers, k=0..11 show them and k=12..74 show
                // NF. A null entry becomes the text "null" through concatenation.
                try {
                    cell.result = ""+ result_numbers.get(k);
                }catch (Exception e){
                    cell.result = "NF";
                }
                // col runs from 1 to 75 across the whole grid and is not reset per column.
                cell.colorSetter = col;
                k++;
                col++;
                result.add(cell);
            }
        }
        return result;
    }

    /**
     * Same layout as resultData for span 4: date cells at i = 1+4n for n from 0 to 14, each
     * followed by three result cells, giving 45 result cells for k from 0 to 44.
     */
    private List<ResultModel> resultData8(int size){
        int k=0;
        List<ResultModel> result = new ArrayList<ResultModel>();
        // As in resultData, the dates run oldest first, from today minus 14 up to today.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -14);
        for(int i=1;i<=size;i++){
            if(i==1 || i==5 || i==9 || i==13 || i==17 || i==21 || i==25 || i==29 || i==33 || i==37 || i==41 || i==45 || i==49 || i==53 || i==57){
                ResultModel cell = new ResultModel();
                cell.table = "";
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM");
                cell.result = sdf.format(c.getTime());
                cell.colorSetter = 0;
                c.add(Calendar.DATE,1);
                result.add(cell);
            }
            else{
                ResultModel cell = new ResultModel();
                cell.table = sub_table;
                try {
                    cell.result = ""+ result_numbers.get(k);
                }catch (Exception e){
                    cell.result = "NF";
                }
                // Here colorSetter takes the loop index i, so result cells get 2, 3, 4, 6, 7, 8
                // and so on, skipping date positions, unlike the running count in resultData.
                cell.colorSetter = i;
                k++;
                result.add(cell);
            }
        }
        return result;
    }

    /**
     * Each download opens its own cache on the shared directory; closing it when the download ends
     * releases the journal file.
     */
    static void closeCache(Cache cache) {
        // The null check lets callers pass a cache whose creation failed in onPreExecute. A close
        // failure is only logged.
        try {
            if (cache != null) {
                cache.close();
            }
        } catch (IOException e) {
            Log.d("Json", "Could not close cache file");
        }
    }

    /**
     * Incremental sync for one table. It posts the table, date and time to the fetchFromDateTime
     * URL and stores each returned row. onPreExecute, onProgressUpdate and onPostExecute run on
     * the main thread, while the network call and database writes run in doInBackground; an
     * AsyncTask instance can execute only once.
     */
    class DownloadResult extends AsyncTask<Void,Integer,String> {
        private static final String TAG = "Json";
        /**
         * A new client per task, configured in onPreExecute, which runs before doInBackground uses
         * it.
         */
        private final OkHttpClient client = new OkHttpClient();

        String id;
        long startTime;
        ProgressBar progressBar;
        Dialog dialog;
        TextView tvLoading,tvPer;
        ArrayList<rModel> result;

        private String table;
        private String RESULT;
        private String TIME;
        private String DATE;
        private String s_date;
        private String s_time;

        String jsonData;
        JSONArray Jarray;
        int n_results;

        String r_date,r_time,r_result;

        Request request;
        /**
         * 10 * 1024 * 1024 = 10485760 bytes, the size limit given to the cache.
         */
        int cacheSize = 10 * 1024 * 1024; // 10 MB
        /**
         * Both task classes use this same directory under the app cache dir, and each opens its
         * own Cache on it and closes it in onPostExecute.
         */
        File cacheDirectory = new File(mCon.getCacheDir().getAbsolutePath(), "getVoizes");
        Cache cache = null;
        /**
         * 3 * 60 = 180 seconds, sent as the max-age value of the request's Cache-Control header.
         */
        int maxAge = 3 * 60; // read from cache for 3 minutes
        /**
         * Field initializers run when the task is constructed, reading the outer activity's
         * resources and cache directory at that point.
         */
        private String URL = getString(R.string.fetchFromDateTime);

        /**
         * Derives the JSON keys from the table name: table "X" gives "X_result", "X_time" and
         * "X_date".
         */
        public DownloadResult(String tableName, String startDate, String startTime) {
            table = tableName;
            RESULT = table+"_result";
            TIME = table+"_time";
            DATE = table+"_date";
            s_date = startDate;
            s_time = startTime;
        }

        @Override
        protected void onPreExecute() {
            result = new ArrayList<>();
            dialog = new Dialog(mCon);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.progressdialog);
            progressBar= dialog.findViewById(R.id.progressBar1);
            tvLoading= dialog.findViewById(R.id.tv1);
            tvPer= dialog.findViewById(R.id.tv2);
            tvLoading.setText("Downloading data for Table "+table+"..");
            tvPer.setText("0%");
            dialog.show();

            // If creation fails, cache stays null and the client runs with no cache.
            try {
                cache = new Cache(cacheDirectory, cacheSize);
            } catch (IOException e) {
                Log.d(TAG, "Could not create cache file");
            }
            if (cache != null) {
                client.setCache(cache);
            }
            // Timeouts are set here, before doInBackground executes the call.
            client.setConnectTimeout(10, TimeUnit.SECONDS);
            client.setWriteTimeout(35, TimeUnit.SECONDS);
            client.setReadTimeout(35, TimeUnit.SECONDS);

        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The form fields are table, date and time; the date and time come from the sync
                // entry read in onOptionsItemSelected.
                RequestBody formBody = new FormEncodingBuilder()
                        .add("table", table)
                        .add("date",s_date)
                        .add("time", s_time)
                        .build();
                System.out.println("Table "+table);
                System.out.println("Date "+s_date);
                System.out.println("Time "+s_time);
                request = new Request.Builder()
                        .url(URL)
                        .post(formBody)
                        .addHeader("Cache-Control", "public, max-age=" + maxAge)
                        .build();
                Log.d(TAG, "Cache control = Max age");
                Response responses = null;

                try {
                    // An IOException leaves responses null, which returns null below, and
                    // onPostExecute then reports failure.
                    responses = client.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (responses == null) {
                    return null;
                }
                // The status code is not checked, so any body is parsed. A body that is not an
                // object with a "Results" array throws JSONException, which the catch below
                // handles.
                jsonData = responses.body().string();
                JSONObject Jobject = new JSONObject(jsonData);
                Jarray = Jobject.getJSONArray("Results");
                n_results = Jarray.length();
                System.out.println("TABLE = " + table);
                System.out.println("DATE = " + DATE);
                System.out.println("TIME = " + TIME);
                System.out.println("RESULT = " + RESULT);
                for (int i = 0; i < n_results; i++) {
                    JSONObject c = Jarray.getJSONObject(i);
                    // getString throws JSONException when a key is missing. The loop stops there,
                    // rows stored before it remain, and null is returned.
                    r_date = c.getString(DATE);
                    r_time = c.getString(TIME);r_result = c.getString(RESULT);

                    // Each row is written and then passed to updateSyncEntry with its own date and
                    // time. The last such call therefore carries the final array element's values.
                    mDbHelper.insertResult(table, r_date, r_time, r_result);
                    mDbHelper.updateSyncEntry(table, r_date, r_time);
                    // The integer percent of the i+1 rows stored so far. With 4 rows it reports
                    // 25, 50, 75 and 100. An empty array skips the loop, so there is no division
                    // by zero.
                    publishProgress(((i+1)*100/n_results));
                }
                // The raw body is returned, and onPostExecute treats a non-null value as success.
                return jsonData;
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(TAG, "JSONEXception e" + e.getLocalizedMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Log.i(TAG, "IOEXception e" + e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the percent computed in doInBackground, from 1 up to 100.
            progressBar.setProgress(values[0]);
            tvLoading.setText("Downloading data for Table "+table+"..");
            tvPer.setText(values[0] + " %");
        }

        @Override
        protected void onPostExecute(String resultstr) {
            Log.d(TAG, "Post exe");
            // doInBackground returns null when the call, the read or the parse failed.
            dialog.dismiss();
            closeCache(cache);
            // The Snackbar is anchored on recycler_view1. The grid is not redrawn here, so new
            // rows show the next time getDBData runs for a slot.
            Snackbar.make(recycler_view1, resultstr != null ? "Results are up to date" : "Could not get results",
                    Snackbar.LENGTH_LONG).show();
        }

    }

    /**
     * Full download for a date range. It posts the table with start and end dates to the
     * fetchFromDate URL and stores every returned row the same way as DownloadResult. Its
     * onPostExecute redraws the first slot from the database.
     */
    class DownloadFullResult extends AsyncTask<Void,Integer,String> {
        private static final String TAG = "Json";
        private final OkHttpClient client = new OkHttpClient();

        String id;
        long startTime;
        ProgressBar progressBar;
        Dialog dialog;
        TextView tvLoading,tvPer;
        ArrayList<rModel> result;

        private String table;
        private String RESULT;
        private String TIME;
        private String DATE;
        private String s_date;
        private String e_date;

        String jsonData;
        JSONArray Jarray;
        int n_results;

        String r_date,r_time,r_result;

        Request request;
        int cacheSize = 10 * 1024 * 1024; // 10 MB
        /**
         * This is the same "getVoizes" directory that DownloadResult opens.
         */
        File cacheDirectory = new File(mCon.getCacheDir().getAbsolutePath(), "getVoizes");
        Cache cache = null;
        int maxAge = 3 * 60; // read from cache for 3 minutes
        private String URL = getString(R.string.fetchFromDate);

        public DownloadFullResult(String tableName, String startDate, String endDate) {
            table = tableName;
            RESULT = table+"_result";
            TIME = table+"_time";
            DATE = table+"_date";
            s_date = startDate;
            e_date = endDate;
        }

        @Override
        protected void onPreExecute() {
            startTime = System.currentTimeMillis();
            result = new ArrayList<>();
            dialog = new Dialog(mCon);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.progressdialog);
            progressBar= dialog.findViewById(R.id.progressBar1);
            tvLoading= dialog.findViewById(R.id.tv1);
            tvPer= dialog.findViewById(R.id.tv2);
            tvLoading.setText("Downloading data for Table "+table+"..");
            tvPer.setText("0%");
            dialog.show();

            try {
                cache = new Cache(cacheDirectory, cacheSize);
            } catch (IOException e) {
                Log.d(TAG, "Could not create cache file");
            }
            if (cache != null) {
                client.setCache(cache);
            }
            client.setConnectTimeout(10, TimeUnit.SECONDS);
            client.setWriteTimeout(35, TimeUnit.SECONDS);
            client.setReadTimeout(35, TimeUnit.SECONDS);

        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Unlike DownloadResult, the form fields are start and end, filled with the
                // yyyy-MM-dd range computed in onCreate.
                RequestBody formBody = new FormEncodingBuilder()
                        .add("table", table)
                        .add("start",s_date)
                        .add("end", e_date)
                        .build();

                request = new Request.Builder()
                        .url(URL)
                        .post(formBody)
                        .addHeader("Cache-Control", "public, max-age=" + maxAge)
                        .build();
                Log.d(TAG, "Cache control = Max age");
                Response responses = null;

                try {
                    responses = client.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A failed call returns null; onPostExecute runs either way.
                if (responses == null) {
                    return null;
                }
                // The status code is not checked here either; a body without a "Results" array
                // throws JSONException into the catch below.
                jsonData = responses.body().string();
                JSONObject Jobject = new JSONObject(jsonData);
                Jarray = Jobject.getJSONArray("Results");
                n_results = Jarray.length();
                System.out.println("TABLE = " + table);
                System.out.println("DATE = " + DATE);
                System.out.println("TIME = " + TIME);
                System.out.println("RESULT = " + RESULT);
                for (int i = 0; i < n_results; i++) {
                    JSONObject c = Jarray.getJSONObject(i);
                    r_date = c.getString(DATE);
                    r_time = c.getString(TIME);r_result = c.getString(RESULT);

                    // Every row is stored and passed to updateSyncEntry, so the sync entry is set
                    // from this download before any later incremental sync reads it.
                    mDbHelper.insertResult(table, r_date, r_time, r_result);
                    mDbHelper.updateSyncEntry(table, r_date, r_time);
                    // Same integer percent as in DownloadResult: it reaches 100 on the last row,
                    // and an empty array skips the loop.
                    publishProgress(((i+1)*100/n_results));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(TAG, "JSONEXception e" + e.getLocalizedMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Log.i(TAG, "IOEXception e" + e.getLocalizedMessage());
            }
            // The try block has no return of its own, so every normal path ends here with null.
            // onPostExecute does not read its argument.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressBar.setProgress(values[0]);
            tvLoading.setText("Downloading data for Table "+table+"..");
            tvPer.setText(values[0] + " %");
        }

        @Override
        protected void onPostExecute(String resultstr) {
            Log.d(TAG, "Post exe");
            // The dialog is dismissed and the cache closed before the views are rebuilt, whether
            // or not the download succeeded.
            dialog.dismiss();
            closeCache(cache);

            // View Load from here 14 days before data

            GridLayoutManager llm = new GridLayoutManager(mCon, 6, GridLayoutManager.HORIZONTAL, false);
            // This rebuilds the 10:15 slot view whatever the spinner currently shows, using the
            // same steps as position 0 in the listener.
            recycler_view1.setLayoutManager(llm);
            timeAdapter = new TimeAdapter(createList(6));
            recycler_view1.setAdapter(timeAdapter);

            // The query runs after the download has stored its rows, so the grid below includes
            // them.
            getDBData("10:15:00", "11:15:00");
            mLayoutManager = new GridLayoutManager(mCon, 6, GridLayoutManager.HORIZONTAL, false);
            recycler_view2.setLayoutManager(mLayoutManager);
            mAdapter = new ResultAdapter(resultData(90), mCon);
            recycler_view2.setAdapter(mAdapter);
        }

    }
}
