/*
 * Checks the result screen reached from a practice paper. One question is answered right, one
 * wrong, and the rest are left unanswered. The same setup is finished either by handing in or by
 * opening the answer sheet. The tests then compare the grid cell backgrounds, the score ring, the
 * attempt's tf_commit value in the database, and the intent a cell tap sends.
 */
package com.android.qb.xfsspopularizequestionapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

public class AccuracyTest extends AppTestBase {

    /**
     * The label of the i-th cell in the grid.
     */
    private static TextView cell(GridView grid, int i) {
        return grid.getChildAt(i).findViewById(R.id.su_textView_1);
    }

    /**
     * The resource id the view's background drawable was built from, so a colour and a drawable
     * compare alike.
     */
    private static int art(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Q1 right, Q2 wrong, the rest unanswered, then the given button of the practice screen. */
    private AccuracyActivity result(int button) {
        // Empty token and student id: a guest with no login.
        tokenRow("", "", 0);
        // The unfinished attempt, row 1, whose tf_commit the tests read back later.
        paperRow();
        MakeQuestionActivity practice = practice("service", 0);
        // Option row 1 answers Q1 right; row 0 on Q2 below answers it wrong.
        choose(practice, R.id.make_listview, 1);
        tap(practice, R.id.make_xia_Relative);
        choose(practice, R.id.make_listview, 0);
        tap(practice, button);
        AccuracyActivity result = start(AccuracyActivity.class, nextStarted(practice));
        // Lets the result grids lay out their cells.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void handInColoursTheGridsAndShowsRightAnswersOfAll() {
        AccuracyActivity result = result(R.id.make_tijiao_Relative);
        GridView choice = result.findViewById(R.id.grid_view_acc);
        GridView multiple = result.findViewById(R.id.grid_view_acc2);
        // Six questions in all: four single-choice and two multiple-choice, matching the ring's
        // maximum of 6 below.
        assertEquals(4, choice.getChildCount());
        assertEquals(2, multiple.getChildCount());
        assertEquals("1", cell(choice, 0).getText().toString());
        // A right answer is green, an unanswered one uses button_style6, and a wrong one uses
        // button_style8.
        assertEquals(R.color.greenC8E6C9, art(cell(choice, 0)));
        assertEquals(R.drawable.button_style6, art(cell(choice, 1)));
        assertEquals("2", cell(multiple, 0).getText().toString());
        assertEquals(R.drawable.button_style8, art(cell(multiple, 0)));
        // the second, unanswered cell, recycled for the right Q1, looks like Q1's own
        TextView reused = choice.getAdapter().getView(0, choice.getChildAt(1), choice).findViewById(R.id.su_textView_1);
        assertEquals(art(cell(choice, 0)), art(reused));
        assertEquals(cell(choice, 0).getCurrentTextColor(), reused.getCurrentTextColor());
        ControllerRoundProgressBar ring = result.findViewById(R.id.acc_image);
        // One right out of six.
        assertEquals(1, ring.getProgress());
        assertEquals(6, ring.getMax());
        // Handing in marks the attempt with 1, while the answer sheet leaves it at 2.
        assertEquals("1", queryOne("select tf_commit from test_paper_edu where id=1"));

        cell(multiple, 0).performClick();
        Intent reopen = nextStarted(result);
        assertEquals(MakeQuestionActivity.class.getName(), reopen.getComponent().getClassName());
        // The cell labelled 2 reopens the paper at index 1 from local data.
        assertEquals(1, reopen.getIntExtra("question_sort", -1));
        assertEquals("local", reopen.getStringExtra("data_selecttype"));
    }

    @Test
    public void answerSheetHidesTheRing() {
        AccuracyActivity sheet = result(R.id.make_datika_Relative);
        assertEquals("答题卡", text(sheet, R.id.acc_textView));
        assertEquals(View.GONE, sheet.findViewById(R.id.acc_b).getVisibility());
        assertEquals("2", queryOne("select tf_commit from test_paper_edu where id=1"));
    }
}
