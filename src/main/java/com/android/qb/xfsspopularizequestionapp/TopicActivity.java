/*
 * Shows a course-topic screen whose ListView holds 30 copies of one fixed string, built in
 * onCreate with the platform's one-line item layout; no data is loaded from elsewhere.
 */
package com.android.qb.xfsspopularizequestionapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 课程专题
 */
public class TopicActivity extends Activity {
    private Context context;
    private ListView listView;
    /**
     * Backs the adapter. It is filled only in onCreate, and each new instance starts with an empty
     * list, so the rows never accumulate.
     */
    private ArrayList<String> mlist = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        listView = findViewById(R.id.make_listview);
        // Fills the list with 30 identical entries and shows them in the ListView.
        for (int i = 0; i < 30; i++) {
            mlist.add("该建筑高为30");
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mlist));
    }
}
