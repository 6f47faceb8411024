/*
 * Checks the "my" tab of MainActivity. Logged out, it shows placeholders and blocks the record
 * screen. After a password login it shows the profile, also after the activity is recreated during
 * the profile request, and logging out clears the token. The share screen copies the download path
 * and feedback is submitted.
 */
package com.android.qb.xfsspopularizequestionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MyTest extends AppTestBase {
    private static final String TEL = "13612345678";

    @Test
    public void loggedOutShowsLoginAndRefusesRecords() {
        MainActivity main = mainOn(R.id.navigation_my);
        // Logged out, the tab shows the placeholder name, the login button, a default head image,
        // and refuses the learning record.
        assertEquals("用户名", text(main, R.id.my_user));
        assertEquals("立即登录", text(main, R.id.fragment_login));
        assertNotNull(((ImageView) main.findViewById(R.id.my_headportrait)).getDrawable());
        assertEquals("您还未登录", tapForToast(main, R.id.my_Learningrecord_textview));
        // The login button on this tab opens the code login screen, not the password one.
        tap(main, R.id.fragment_login);
        assertEquals(VerificationActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void loggedInShowsTheProfileAndLogsOut() {
        tokenRow("", "", 0);
        // Registers the number and logs in with the password so that token_table holds a token
        // before the tab is shown.
        registerUser(TEL);
        tapForToast(login(TEL, "123456"), R.id.login_btn);

        // the profile asked for, then the screen recreated (turned) before the answer: the old
        // tab's answer is dropped and the new tab shows the profile
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        waitForLoading();
        ((BottomNavigationView) turned.get().findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_my);
        // Running pending transactions attaches the "my" fragment so that its profile request is
        // sent before recreate().
        turned.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().executePendingTransactions();
        turned.recreate();
        // The shown name is built from the last four digits of the phone number: 13612345678 gives
        // the name ending in 5678.
        waitFor(() -> text(turned.get(), R.id.my_user).equals("学员5678"));
        waitForLoading();

        MainActivity main = mainOn(R.id.navigation_my);
        waitFor(() -> text(main, R.id.my_user).equals("学员5678"));
        assertEquals("退出登录", text(main, R.id.fragment_login));
        tap(main, R.id.my_Learningrecord_textview);
        assertEquals(recordActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Logging out shows a toast, puts the login label back and writes an empty token into row
        // 1.
        assertEquals("您已退出登录", tapForToast(main, R.id.fragment_login));
        assertEquals("立即登录", text(main, R.id.fragment_login));
        assertEquals("", queryOne("select token from token_table where token_id=1"));
    }

    @Test
    public void shareCopiesTheDownloadLinkAndFeedbackIsSent() {
        MainActivity main = mainOn(R.id.navigation_my);
        tap(main, R.id.my_share_textview);
        // The share intent that the tap recorded is started by hand, because the shadow only
        // records started intents.
        ShareActivity share = start(ShareActivity.class, nextStarted(main));
        Button copy = share.findViewById(R.id.ver_login_button);
        String path = server.data().getAsJsonArray("versions").get(0).getAsJsonObject().get("path").getAsString();
        // The share screen puts the first version's path from the server into the copy button's
        // hint; the wait ends when they match.
        waitFor(() -> path.equals(String.valueOf(copy.getHint())));
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(path, clipboard.getText().toString());
        assertEquals("复制成功，可以发给朋友们了。", lastToast());

        tap(main, R.id.my_yijian_b);
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the submit response so that its toast exists before the
        // check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("提交成功", lastToast());
    }
}
