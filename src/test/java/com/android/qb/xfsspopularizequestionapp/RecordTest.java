/*
 * Fills test_questions_edu by opening the served paper several times. It then checks that the
 * learning record lists those rows in table order, ten per page, with pull-up appending and
 * pull-down reloading from the start.
 */
package com.android.qb.xfsspopularizequestionapp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.android.qb.xfsspopularizequestionapp.ui.wrongquestion.WrongQuestionFragment;

import org.junit.Test;

public class RecordTest extends AppTestBase {

    /**
     * Reads the question name of list item i through the adapter's TestBean.
     */
    private static String question(ListView list, int i) {
        return ((WrongQuestionFragment.TestBean) list.getAdapter().getItem(i)).getQuestion_name();
    }

    @Test
    public void allPractisedQuestionsArePagedTenAtATime() {
        tokenRow("", "", 0);
        // Four practice runs build up enough question rows for more than one page.
        for (int i = 0; i < 4; i++) {
            practice("service", 0);
        }
        recordActivity records = start(recordActivity.class);
        ListView list = records.findViewById(R.id.study_listview);
        View smart = records.findViewById(R.id.Smart_recording_layout);
        // The first page holds 10 rows, starting from the table's first row.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(queryOne("select question_name from test_questions_edu limit 0,1"), question(list, 0));
        // Scrolling to the bottom and pulling up appends the next 10, so item 10 is table row 10
        // and item 19 is row 19.
        scroll(list, true);
        pull(smart, 600, 100);
        assertEquals(20, list.getAdapter().getCount());
        assertEquals(queryOne("select question_name from test_questions_edu limit 0,1"), question(list, 0));
        assertEquals(queryOne("select question_name from test_questions_edu limit 10,1"), question(list, 10));
        assertEquals(queryOne("select question_name from test_questions_edu limit 19,1"), question(list, 19));
        // Scrolling to the top and pulling down reloads from row 0; the end marker stays invisible
        // because more rows remain.
        scroll(list, false);
        pull(smart, 100, 600);
        assertEquals(queryOne("select question_name from test_questions_edu limit 0,1"), question(list, 0));
        assertEquals(View.INVISIBLE, records.findViewById(R.id.study_end).getVisibility());
    }
}
