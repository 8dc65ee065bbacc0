/*
 * Builds the start screen as a list with "Current Result" first and the 30 table names after it.
 * Clicking the first entry opens Current_Result. Clicking any other entry opens Result and passes
 * that entry's text as the "sub_table" extra.
 */
package com.prilavio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    private static final String CURRENT = "Current Result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // "Current Result", then the 30 tables in DbAdapter's order: 10-19, 30-39, 50-59.
        final ArrayList<String> entries = new ArrayList<String>();
        entries.add(CURRENT);
        // i takes 1, 3 and 5, and its digit is joined with j's digit. For example, i = 3 and j = 7
        // give the name "37".
        for (int i = 1; i <= 5; i = i + 2) {
            for (int j = 0; j <= 9; j++) {
                entries.add(Integer.toString(i) + Integer.toString(j));
            }
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shows this same list, so a position indexes entries directly.
                // Position 0 is CURRENT, and position 28 gives entries.get(28) = "57".
                if (position == 0) {
                    startActivity(new Intent(MainActivity.this, Current_Result.class));
                } else {
                    Intent intent = new Intent(MainActivity.this, Result.class);
                    intent.putExtra("sub_table", entries.get(position));
                    startActivity(intent);
                }
            }
        });
    }
}
