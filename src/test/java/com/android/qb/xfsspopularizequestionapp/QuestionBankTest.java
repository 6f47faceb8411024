/*
 * Checks the paper grid in MainActivity. It covers the first load and pull-to-refresh, paging by
 * load-more until every paper is shown, the offer to continue or hand in an unfinished attempt,
 * and the block on guests at level 1. Attempts are rows of test_paper_edu, and their tf_commit
 * column is read back.
 */
package com.android.qb.xfsspopularizequestionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class QuestionBankTest extends AppTestBase {

    /**
     * Waits until the three served papers are drawn and the loading dialog is gone. It then drains
     * every recorded start intent, so later nextStarted calls see only intents from paper taps.
     */
    private GridView papers(MainActivity main) {
        GridView grid = main.findViewById(R.id.grid_View);
        waitFor(() -> grid.getChildCount() == 3);
        waitForLoading();
        while (nextStarted(main) != null) {
            // the permission request MainActivity makes at start
        }
        return grid;
    }

    /**
     * Taps the start button of the first paper, then idles the main looper so any dialog or
     * started intent already exists.
     */
    private static void startPaper(GridView grid) {
        grid.getChildAt(0).findViewById(R.id.textbtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void papersAreListedAndRefreshed() {
        MainActivity main = start(MainActivity.class);
        GridView grid = papers(main);
        assertEquals("消防基础知识（一）", ((TextView) grid.getChildAt(0).findViewById(R.id.textbiaoti)).getText().toString());
        assertEquals("消防法规常识", ((TextView) grid.getChildAt(2).findViewById(R.id.textbiaoti)).getText().toString());
        Object before = grid.getAdapter();
        // Pulling down from y 100 to 700 refreshes the list; the refresh is shown by a new adapter
        // object, still holding 3 papers.
        pull(main.findViewById(R.id.smart), 100, 700);
        waitFor(() -> grid.getAdapter() != before);
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void loadMoreFetchesTheNextPageUntilAllAreLoaded() {
        JsonArray papers = server.data().getAsJsonArray("papers");
        // Nine copies of the first paper with ids 4 to 12 make 12 papers. The first page shows 10,
        // and one load-more at the bottom brings the other 2.
        for (int id = 4; id <= 12; id++) {
            JsonObject paper = papers.get(0).getAsJsonObject().deepCopy();
            paper.addProperty("paper_id", id);
            papers.add(paper);
        }
        MainActivity main = start(MainActivity.class);
        GridView grid = main.findViewById(R.id.grid_View);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
        waitForLoading();
        scroll(grid, true);
        pull(main.findViewById(R.id.smart), 600, 100);
        waitFor(() -> grid.getAdapter().getCount() == 12);
        for (int i = 0; i < 2; i++) { // each pull is answered: the load more was finished
            scroll(grid, true);
            ShadowToast.reset();
            pull(main.findViewById(R.id.smart), 600, 100);
            assertEquals("已加载全部数据", lastToast());
        }
    }

    @Test
    public void newAttemptThenContinueOrHandIn() {
        MainActivity main = start(MainActivity.class);
        GridView grid = papers(main);
        startPaper(grid);
        Intent practice = nextStarted(main);
        // The first start creates an attempt row with tf_commit 2 and opens practice from the
        // server for paper "1" with that row's id.
        assertEquals(MakeQuestionActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals("service", practice.getStringExtra("data_selecttype"));
        assertEquals("1", practice.getStringExtra("paper_id"));
        int id = practice.getIntExtra("id", 0);
        assertEquals("2", queryOne("select tf_commit from test_paper_edu where id=" + id));

        startPaper(grid);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // While the attempt is open, starting again offers a dialog. The positive button reopens
        // the same row id from local data.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent resume = nextStarted(main);
        assertEquals("local", resume.getStringExtra("data_selecttype"));
        assertEquals(id, resume.getIntExtra("id", 0));

        startPaper(grid);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("交卷成功", lastToast());
        assertEquals("1", queryOne("select tf_commit from test_paper_edu where id=" + id));
        // Once handed in, the paper starts straight away with no offer dialog, under a new attempt
        // id.
        startPaper(grid);
        assertNotSame(id, nextStarted(main).getIntExtra("id", 0));
    }

    @Test
    public void guestLevelOneCannotStartAPaper() {
        // A Reminders value of 1 from the server is stored in token_table. At that level a paper
        // tap only shows the login toast: no activity starts and no attempt row is written.
        server.data().getAsJsonArray("reminders").get(0).getAsJsonObject().addProperty("Reminders", 1);
        MainActivity main = start(MainActivity.class);
        GridView grid = papers(main);
        waitFor(() -> "1".equals(queryOne("select reminders from token_table")));
        startPaper(grid);
        assertEquals("您还未登录账号", lastToast());
        assertNull(nextStarted(main));
        assertEquals("0", queryOne("select count(*) from test_paper_edu"));
    }
}
