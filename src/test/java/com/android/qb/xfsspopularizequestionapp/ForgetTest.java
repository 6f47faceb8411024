/*
 * Exercises password reset. The flow requests an SMS code, types it, goes to the new-password
 * step, and submits. The tests then check it against a registered phone number, an unregistered
 * one, a wrong code and a stopped server. The code is read from the server, so the code typed
 * matches the one sent unless a test overrides it.
 */
package com.android.qb.xfsspopularizequestionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class ForgetTest extends AppTestBase {
    private static final String TEL = "17712345678";

    /**
     * A null code types the one the server sent; any other value is typed as given.
     */
    private OldPasswordActivity resetStep(String code, String password) {
        ForgetActivity forget = start(ForgetActivity.class);
        type(forget, R.id.forget_phone, TEL);
        String sent = requestCode(forget, R.id.forget_send, TEL);
        // After sending, the send label turns into a countdown.
        assertTrue(text(forget, R.id.forget_send).endsWith("s后重发"));
        type(forget, R.id.forget_code, code == null ? sent : code);
        tap(forget, R.id.forget_next);
        Intent next = nextStarted(forget);
        // The next step receives the phone number under the extra "cal".
        assertEquals(TEL, next.getStringExtra("cal"));
        OldPasswordActivity reset = start(OldPasswordActivity.class, next);
        type(reset, R.id.register_input_password, password);
        type(reset, R.id.register_again_input_password, password);
        return reset;
    }

    @Test
    public void codeThenNewPasswordThenLogIn() {
        // The number must exist for the reset to succeed.
        registerUser(TEL);
        OldPasswordActivity reset = resetStep(null, "654321");
        tap(reset, R.id.forget_btn);
        waitFor(() -> shadowOf(reset).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(reset).getComponent().getClassName());
        // Logging in with the new password proves the reset took effect.
        assertEquals("登录成功", tapForToast(login(TEL, "654321"), R.id.login_btn));
    }

    @Test
    public void wrongCodeAndUnknownTelAreReported() {
        // Before registering, the number is unknown and the reset fails.
        assertEquals("修改失败", tapForToast(resetStep(null, "654321"), R.id.forget_btn));
        registerUser(TEL);
        assertEquals("手机号验证码错误", tapForToast(resetStep("000000x", "654321"), R.id.forget_btn));
    }

    @Test
    public void failedResetLeavesNoDialog() {
        OldPasswordActivity reset = resetStep(null, "654321");
        // With the server gone, the request fails and the screen reports a timeout.
        server.stop();
        assertEquals("修改超时", tapForToast(reset, R.id.forget_btn));
        // The loading dialog must close after the failure too.
        waitForLoading();
    }
}
