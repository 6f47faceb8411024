/*
 * Drives the wrong-question tab through Robolectric: it answers practice questions with the
 * base-class helpers, then checks the list's rows and paging on the main screen, the detail screen
 * a row opens, and that a level-3 guest is refused the answer panel. Each test sets up its token
 * row before anything else.
 */
package com.android.qb.xfsspopularizequestionapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class WrongQuestionTest extends AppTestBase {

    @Test
    public void wrongAndUnansweredAreListedAndOpenTheirDetail() {
        tokenRow("", "", 0);
        MakeQuestionActivity practice = practice("service", 0);
        // Index 1 is chosen, then after the tap index 0; the checks below expect the first wrong
        // row to be question id 2, with recorded answer "a".
        choose(practice, R.id.make_listview, 1);
        tap(practice, R.id.make_xia_Relative);
        choose(practice, R.id.make_listview, 0);

        MainActivity main = mainOn(R.id.navigation_wrongquestion);
        ListView list = main.findViewById(R.id.wrong_list);
        assertEquals(5, list.getAdapter().getCount());
        TextView first = list.getChildAt(0).findViewById(R.id.wrong_text_neirong);
        assertEquals("下列哪些属于常见的灭火方法？", first.getText().toString());
        list.getChildAt(0).performClick();
        Intent detail = nextStarted(main);
        assertEquals("2", detail.getStringExtra("id"));

        WrongQuestionMakeQuestionActivity screen = start(WrongQuestionMakeQuestionActivity.class, detail);
        assertEquals("消防基础知识（一）", text(screen, R.id.wrongquestion_testname));
        ListView options = screen.findViewById(R.id.wrongquestion_make_listview);
        assertEquals(4, options.getChildCount());
        // Option 0 must carry button_style5 and option 1 button_style6, so the detail screen gives
        // the first two options different backgrounds before the answer is shown.
        assertEquals(R.drawable.button_style5, shadowOf(options.getChildAt(0).findViewById(R.id.anli_a).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.button_style6, shadowOf(options.getChildAt(1).findViewById(R.id.anli_a).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, screen.findViewById(R.id.wrongquestion_rela_uu).getVisibility());
        tap(screen, R.id.wrongquestion_make_btn);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wrongquestion_rela_uu).getVisibility());
        assertEquals("abc", text(screen, R.id.wrongquestion_make_rightanswer));
        assertEquals("a", text(screen, R.id.wrongquestion_make_myanswer));
        assertEquals("助燃只会使火势扩大。", text(screen, R.id.wrongquestion_make_jiexi));
    }

    @Test
    public void pagesLoadMoreAndRefreshStartsOver() {
        tokenRow("", "", 0);
        practice("service", 0);
        practice("service", 0);
        MainActivity main = mainOn(R.id.navigation_wrongquestion);
        ListView list = main.findViewById(R.id.wrong_list);
        View smart = main.findViewById(R.id.Smart_recording_layout);
        // Two practice runs give 10 rows before any load. One load-more brings the count to 12,
        // and a refresh brings it back to 10 rather than keeping 12.
        assertEquals(10, list.getAdapter().getCount());
        scroll(list, true);
        // In the SmartRefreshLayout stub, a drag whose y falls from 600 to 100 (dy -500, past the
        // touch slop) calls onLoadMore only if the list cannot scroll further down. The stub then
        // starts no other load until finishLoadMore.
        pull(smart, 600, 100);
        assertEquals(12, list.getAdapter().getCount());
        scroll(list, false);
        // The reverse drag gives dy +500 with the list at its top, which the stub turns into
        // onRefresh.
        pull(smart, 100, 600);
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void guestLevelThreeCannotSeeTheAnswer() {
        tokenRow("", "", 3);
        practice("service", 0);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WrongQuestionMakeQuestionActivity.class).putExtra("id", "1");
        WrongQuestionMakeQuestionActivity screen = start(WrongQuestionMakeQuestionActivity.class, intent);
        // The level 3 comes from the token row's third argument above. The same tap that shows the
        // panel in the first test raises only this toast here.
        assertEquals("您还未登录账号", tapForToast(screen, R.id.wrongquestion_make_btn));
        assertEquals(View.GONE, screen.findViewById(R.id.wrongquestion_rela_uu).getVisibility());
    }
}
