/*
 * Runs MakeQuestionActivity on the six-question paper that the mock server serves. The answers
 * stored in test_questions_edu are read back after each choice. The tests cover the three question
 * kinds, a null entry in the server data, moving past either end, the answer panel, the
 * guest-level limits, and how a saved attempt is reloaded and handed in.
 */
package com.android.qb.xfsspopularizequestionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonNull;

import org.junit.Test;

public class MakeQuestionTest extends AppTestBase {

    /**
     * Returns my_daan and tf_wrong joined by a comma for the question at that sort position, for
     * example "b,1".
     */
    private static String answer(int sort) {
        return queryOne("select my_daan || ',' || tf_wrong from test_questions_edu where question_sort=" + sort);
    }

    @Test
    public void answersAreSavedForSingleMultipleAndTrueFalse() {
        tokenRow("", "", 0);
        MakeQuestionActivity practice = practice("service", 0);
        assertFalse(loadingShowing());
        // Opening a paper from the server stores all six of its questions under paper 1.
        assertEquals("6", queryOne("select count(*) from test_questions_edu where test_paper_id=1"));
        assertEquals("[单选题 1/6]", text(practice, R.id.make_xuanxiang));
        assertEquals("发现火灾时，应拨打的报警电话是？", text(practice, R.id.make_timu));
        // On a single-choice question a second tap replaces the first: choosing a then b stores
        // only "b". Because b is the right answer to question 1 (the answer panel test shows
        // this), tf_wrong is 1.
        choose(practice, R.id.make_listview, 0);
        choose(practice, R.id.make_listview, 1);
        assertEquals("b,1", answer(1));
        View chosen = ((ListView) practice.findViewById(R.id.make_listview)).getChildAt(1).findViewById(R.id.anli_a);
        // The chosen option is marked with the button_style5 background.
        assertEquals(R.drawable.button_style5, shadowOf(chosen.getBackground()).getCreatedFromResId());

        tap(practice, R.id.make_xia_Relative);
        assertEquals("[多选题 2/6]", text(practice, R.id.make_xuanxiang));
        // Multiple choice collects letters in alphabetical order whatever the tap order: c then a
        // is stored as "ac" with tf_wrong 2, and adding b makes "abc" with tf_wrong 1.
        choose(practice, R.id.make_listview, 2);
        choose(practice, R.id.make_listview, 0);
        assertEquals("ac,2", answer(2));
        choose(practice, R.id.make_listview, 1);
        assertEquals("abc,1", answer(2));

        tap(practice, R.id.make_xia_Relative);
        assertEquals("[判断题 3/6]", text(practice, R.id.make_xuanxiang));
        // Choosing a on the true/false question stores "a" with tf_wrong 2.
        choose(practice, R.id.make_listview, 0);
        assertEquals("a,2", answer(3));
    }

    @Test
    public void aNullQuestionFromTheServerIsSkipped() {
        // A JSON null is appended to the first paper's question array. It must be skipped: still
        // six rows are stored and question 1 is shown.
        server.data().getAsJsonArray("papers").get(0).getAsJsonObject().getAsJsonArray("questions").add(JsonNull.INSTANCE);
        tokenRow("", "", 0);
        MakeQuestionActivity practice = practice("service", 0);
        assertFalse(loadingShowing());
        assertEquals("6", queryOne("select count(*) from test_questions_edu where test_paper_id=1"));
        assertEquals("发现火灾时，应拨打的报警电话是？", text(practice, R.id.make_timu));
    }

    @Test
    public void previousAndNextStopAtTheEnds() {
        tokenRow("", "", 0);
        MakeQuestionActivity practice = practice("service", 0);
        // Previous on question 1 only shows a toast. Five taps on next go from 1/6 to 6/6, a sixth
        // is refused there, and previous then goes back to 5/6.
        assertEquals("已经是第一道题了", tapForToast(practice, R.id.make_shang_Relative));
        for (int i = 0; i < 5; i++) {
            tap(practice, R.id.make_xia_Relative);
        }
        assertEquals("[判断题 6/6]", text(practice, R.id.make_xuanxiang));
        assertEquals("已经是最后一道题了", tapForToast(practice, R.id.make_xia_Relative));
        tap(practice, R.id.make_shang_Relative);
        assertEquals("[多选题 5/6]", text(practice, R.id.make_xuanxiang));
    }

    @Test
    public void answerPanelShowsTheAnswerAndGuestLevelThreeRefusesIt() {
        // The third argument of tokenRow is the guest level in the test names. At level 3 with an
        // empty token, the answer button is refused and the panel rela_uu stays hidden.
        tokenRow("", "", 3);
        MakeQuestionActivity practice = practice("service", 0);
        assertEquals("您还未登录账号", tapForToast(practice, R.id.make_btn));
        assertEquals(View.GONE, practice.findViewById(R.id.rela_uu).getVisibility());

        // Rewriting the row with a non-empty token lets the same screen open the panel. It shows
        // the right answer b, the chosen a and the analysis, and hides rela_yy.
        tokenRow("token", "0", 3);
        choose(practice, R.id.make_listview, 0);
        tap(practice, R.id.make_btn);
        assertEquals(View.VISIBLE, practice.findViewById(R.id.rela_uu).getVisibility());
        assertEquals(View.GONE, practice.findViewById(R.id.rela_yy).getVisibility());
        assertEquals("b", text(practice, R.id.rightAnswer));
        assertEquals("a", text(practice, R.id.my_daan));
        assertEquals("119是火警电话。", text(practice, R.id.analysis));
    }

    @Test
    public void guestLevelTwoStopsAtTheThirdQuestion() {
        tokenRow("", "", 2);
        MakeQuestionActivity practice = practice("service", 0);
        // At level 2 one tap on next reaches question 2; the next tap is refused, so the third
        // question is never shown.
        tap(practice, R.id.make_xia_Relative);
        assertEquals("您还未登录账号", tapForToast(practice, R.id.make_xia_Relative));
        assertEquals("[多选题 2/6]", text(practice, R.id.make_xuanxiang));
    }

    @Test
    public void savedAnswersReloadAndTheSheetAndHandInOpenTheResult() {
        tokenRow("", "", 0);
        paperRow();
        // The first run moves to question 2 and picks option a, which is saved to the database.
        MakeQuestionActivity first = practice("service", 0);
        tap(first, R.id.make_xia_Relative);
        choose(first, R.id.make_listview, 0);

        // Reopening from "local" with 1 starts on question 2/6, the second argument being a
        // zero-based position. The saved choice a is drawn as chosen.
        MakeQuestionActivity again = practice("local", 1);
        assertEquals("[多选题 2/6]", text(again, R.id.make_xuanxiang));
        View saved = ((ListView) again.findViewById(R.id.make_listview)).getChildAt(0).findViewById(R.id.anli_a);
        assertEquals(R.drawable.button_style5, shadowOf(saved.getBackground()).getCreatedFromResId());

        // The answer sheet opens AccuracyActivity with type "datika"; handing in opens it with
        // type "commit" and sets tf_commit of paper row 1 to 1.
        tap(again, R.id.make_datika_Relative);
        Intent sheet = nextStarted(again);
        assertEquals(AccuracyActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals("datika", sheet.getStringExtra("type"));
        tap(again, R.id.make_tijiao_Relative);
        assertEquals("commit", nextStarted(again).getStringExtra("type"));
        assertEquals("1", queryOne("select tf_commit from test_paper_edu where id=1"));
    }
}
