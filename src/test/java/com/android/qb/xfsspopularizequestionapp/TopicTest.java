/*
 * Opens TopicActivity and checks that its list holds 30 entries, with the expected text in the
 * first row.
 */
package com.android.qb.xfsspopularizequestionapp;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class TopicTest extends AppTestBase {

    @Test
    public void topicListsItsEntries() {
        TopicActivity topic = start(TopicActivity.class);
        ListView list = topic.findViewById(R.id.make_listview);
        assertEquals(30, list.getAdapter().getCount());
        assertEquals("该建筑高为30", ((TextView) list.getChildAt(0)).getText().toString());
    }
}
