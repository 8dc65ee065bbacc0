/*
 * Shows current results for 30 tables, downloaded as one HTTP response and laid out in two
 * horizontal grids of three rows each. onCreate and the sync menu item each start a DownloadResult
 * task. Its onPreExecute shows a progress dialog and sets up the HTTP client, and doInBackground
 * splits the body into per-table JSON segments and collects result strings. onPostExecute then
 * publishes that list into result_numbers and rebuilds both adapters. s_results and s_tables are
 * parallel arrays, and index i links the segment, the JSON array read from it, the field prefix
 * and the cell label.
 */
package com.prilavio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Current_Result extends ActionBarActivity {


    /**
     * Key of the JSON array expected in segment i of the response; it must stay aligned with
     * s_tables and hold at least 30 entries, since the download loop indexes both up to 29.
     */
    String s_results[]={"Results10","Results30","Results50","Results11","Results31","Results51","Results12","Results32","Results52","Results13","Results33","Results53","Results14","Results34","Results54","Results15","Results35","Results55","Results16","Results36","Results56","Results17","Results37","Results57","Results18","Results38","Results58","Results19","Results39","Results59"};
    /**
     * Ordered in groups of three (10, 30, 50, then 11, 31, 51, ...) so that a three-row horizontal
     * grid, which fills each column top to bottom, puts the 1x tables in the first row, 3x in the
     * second and 5x in the third, matching the labels from createList.
     */
    String s_tables[]={"10","30","50","11","31","51","12","32","52","13","33","53","14","34","54","15","35","55","16","36","56","17","37","57","18","38","58","19","39","59"};
    Context mCon;
    /**
     * Written by onPostExecute on the UI thread and read by resultData straight after, so it is
     * null until the first download finishes.
     */
    ArrayList<String> result_numbers;
    RecyclerView recycler_view1,recycler_view2;
     private Toolbar toolbar;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;
    TimeAdapter timeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current__result);
        // Must be set before any DownloadResult is built, because that task's field initializers
        // read mCon for the cache directory and the URL.
        mCon=this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        recycler_view1=(RecyclerView)findViewById(R.id.recycler_view1);
        recycler_view2=(RecyclerView)findViewById(R.id.recycler_view2);
        recycler_view2.setHasFixedSize(true);
        DownloadResult dr = new DownloadResult(s_tables);
        dr.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_current__result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==android.R.id.home)
        {
            finish();
        }
        if(id==R.id.sync)
        {
            DownloadResult dr = new DownloadResult(s_tables);
            dr.execute();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the row labels "10", "30", "50" for the first grid; iterations past i == 3 add
     * nothing, so any size above 3 still yields three items, and a smaller size yields fewer.
     */
    private List<TimeModel> createList(int size) {

        List<TimeModel> result = new ArrayList<TimeModel>();
        for (int i=1; i <= size; i++) {
            TimeModel ci = new TimeModel();
            if(i==1) {
                ci.time = "10";
                result.add(ci);
            }else if(i==2)
            {
                ci.time = "30";
                result.add(ci);
            }
            else if(i==3)
            {
                ci.time = "50";
                result.add(ci);
            }

        }

        return result;
    }
    /**
     * Turns result_numbers into one ResultModel per table, pairing position i with s_tables[i];
     * size must not exceed 30 or s_tables[i] throws.
     */
    private List<ResultModel> resultData(int size) {

        List<ResultModel> result = new ArrayList<ResultModel>();
        for (int i=0; i < size; i++) {
            ResultModel cell = new ResultModel();
            // table, result will be each column value

            cell.table = s_tables[i];
            // get(i) throws when the list holds fewer than i + 1 entries, for example after a
            // failed request left it empty, so each missing position shows "NF".
            try
            {
            // result_numbers is one flat list, with "NF" for a table with no entry. Position i
            // matches s_tables[i] unless a table's array held more than one entry.
            cell.result =""+result_numbers.get(i);
            }
            catch(Exception e)
            {
                cell.result="NF";
            }
            // Position 0 takes colorSetter 2, the same value as position 2, while every other
            // position takes its own index, e.g. position 5 gets 5.
            if(i==0)
            {
                cell.colorSetter = 2;
            }
            else
            cell.colorSetter = i;

            result.add(cell);
        }

        return result;
    }
    /**
     * Runs once per instance, so every refresh builds a new task with its own client and cache
     * object.
     */
    class DownloadResult extends AsyncTask<Void, Integer, String> {

        String[] tables;
        String id;

        int n_results;
        String r_result;

        private static final String TAG = "Json";
        String jsonData;
        ProgressDialog progress;
        Request request;
        JSONArray Jarray;
        // This task's own results, so a sync started while it runs does not mix into them.
        ArrayList<String> numbers;

        /**
         * Copies the first 30 names; t needs at least 30 entries or the copy throws
         * ArrayIndexOutOfBoundsException.
         */
        public DownloadResult(String[] t) {
            tables = new String[30];
            for (int i = 0; i < 30; i++) {
                tables[i] = t[i];

            }


        }

        private final OkHttpClient client = new OkHttpClient();
        int cacheSize = 10 * 1024 * 1024;
        File cacheDirectory = new File(mCon.getCacheDir().getAbsolutePath(), "getVoizes");
        Cache cache = null;
        int maxAge = 3 * 60; // read from cache for 3min
        private String URL = mCon.getResources().getString(R.string.fetchCurrent);

        @Override
        protected void onPreExecute() {
            // A fresh list for each run, so a re-sync does not append to the previous results.
            numbers = new ArrayList<String>();
            progress = new ProgressDialog(mCon);
            progress.setMessage(Html.fromHtml("<b>Loading Results.</b><br/>Please wait..."));
            progress.setCanceledOnTouchOutside(false);
            progress.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {



                }
            });
            progress.show();


            // If the cache cannot be created, cache stays null and the client runs without one.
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
        protected String doInBackground(Void... arg0) {

            try {


                // The header permits a cached response up to maxAge, 180 seconds, old.
                request = new Request.Builder().url(URL).addHeader("Cache-Control",
                        "public, max-age=" + maxAge).build();
                Log.d(TAG, "Cache control = Max age");


                Response responses = null;
                try {
                    responses = client.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // No response: leave the results empty
                if (responses == null) {
                    return null;
                }

                jsonData = responses.body().string();
                // Segments are separated by the literal "CXC", and segment i belongs to
                // s_tables[i]; the loop stops at 30 or at the last segment, whichever comes first.
                String[] separated = jsonData.split("CXC");
                for (int i = 0; i < 30 && i < separated.length; i++) {


                    // A segment that is not valid JSON throws outside the inner try, so the outer
                    // catch ends the whole loop and each later table falls back to "NF" in
                    // resultData.
                    JSONObject Jobject = new JSONObject(separated[i]);
                    // A missing array or "_result" field only skips this table; the loop moves on
                    // to the next segment.
                    try {
                        Jarray = Jobject.getJSONArray(s_results[i]);
                        n_results = Jarray.length();
                        for (int k = 0; k < n_results; k++) {
                            JSONObject c = Jarray.getJSONObject(k);
                            r_result = c.getString(tables[i] + "_result");
                            numbers.add(r_result);


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i(TAG, "Inside try JSONException e" + e.getLocalizedMessage());
                    }
                    // A table with no result keeps its place, so the later tables stay in theirs.
                    while (numbers.size() <= i) {
                        numbers.add("NF");
                    }
                }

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
        protected void onPostExecute(String resultstr) {

            Log.d(TAG,"Post exe");
            progress.dismiss();
            Result.closeCache(cache);
            // Must come before resultData(30) below, which reads result_numbers.
            result_numbers = numbers;
            // Three spans in a horizontal grid give three rows, so the three labels line up with
            // the 30 result cells laid out as ten columns.
            GridLayoutManager llm = new GridLayoutManager(mCon,3,GridLayoutManager.HORIZONTAL,false);
            recycler_view1.setLayoutManager(llm);
            timeAdapter = new TimeAdapter(createList(3));
            recycler_view1.setAdapter(timeAdapter);

            mLayoutManager = new GridLayoutManager(mCon,3,GridLayoutManager.HORIZONTAL,false);
            recycler_view2.setLayoutManager(mLayoutManager);
            mAdapter = new ResultAdapter(resultData(30),mCon);

            recycler_view2.setAdapter(mAdapter);

        }
    }


}
