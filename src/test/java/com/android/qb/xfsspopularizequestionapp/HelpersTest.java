/*
 * Tests three shared helpers from the util package. CountingList keeps a separate count that has
 * to follow every way of adding and removing. ToastUtil reuses one Toast for each message and pins
 * it near the top of the screen. LoadingDialog is handed out once per activity and refuses to
 * appear once its activity is finishing.
 */
package com.android.qb.xfsspopularizequestionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.Toast;

import com.android.qb.xfsspopularizequestionapp.util.CountingList;
import com.android.qb.xfsspopularizequestionapp.util.LoadingDialog;
import com.android.qb.xfsspopularizequestionapp.util.ToastUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class HelpersTest extends AppTestBase {

    @Test
    public void countingListKeepsItsCountWithTheItems() {
        // Each mutating call is mixed in here (single add, bulk add, indexed add, set, remove by
        // value, remove by index, clear), so a path that forgets to update the count shows up as a
        // size mismatch.
        CountingList<String> list = new CountingList<>();
        assertTrue(list.isEmpty());
        list.add("a");
        list.addAll(Arrays.asList("b", "c"));
        list.add(0, "z");
        assertEquals(4, list.size());
        // get() returns the kept count and not an element: after one add, two from addAll and one
        // indexed insert it must equal size(), 4.
        assertEquals(4, list.get());
        list.set(0, "y");
        list.remove("b");
        list.remove(0);
        assertEquals(Arrays.asList("a", "c"), list);
        assertEquals(2, list.size());
        list.clear();
        assertTrue(list.isEmpty());
    }

    @Test
    public void toastUtilReusesOneToast() {
        ToastUtil.show(RuntimeEnvironment.getApplication(), "第一条");
        Toast first = ShadowToast.getLatestToast();
        ToastUtil.show(RuntimeEnvironment.getApplication(), "第二条");
        // The second show must change the text of the same Toast object rather than make a new
        // one; otherwise the latest toast would differ from the first.
        assertSame(first, ShadowToast.getLatestToast());
        assertEquals("第二条", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, first.getGravity());
        assertEquals(50, first.getYOffset());
    }

    @Test
    public void loadingDialogShowsOnALiveActivityOnly() {
        TopicActivity activity = start(TopicActivity.class);
        LoadingDialog dialog = LoadingDialog.getInstance(activity);
        assertSame(dialog, LoadingDialog.getInstance(activity));
        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertFalse(dialog.isShowing());
        // Once the owning activity is finishing, getInstance still hands back the same dialog, but
        // show() must leave it hidden.
        activity.finish();
        LoadingDialog late = LoadingDialog.getInstance(activity);
        assertSame(dialog, late);
        late.show();
        assertFalse(late.isShowing());
        TopicActivity recreated = start(TopicActivity.class);
        // A fresh activity must get a dialog owned by that activity, so the stale owner from the
        // finished one is not kept.
        assertSame(recreated, LoadingDialog.getInstance(recreated).getOwnerActivity());
    }
}
