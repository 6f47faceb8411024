/*
 * Walks the two-step sign-up: the phone and code screen, then the password screen that
 * registerStep opens. Refusals are checked in their order, then a good sign-up that leads to login
 * with the new password, and a failed request.
 */
package com.android.qb.xfsspopularizequestionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegisterTest extends AppTestBase {
    private static final String TEL = "18612345678";

    /**
     * Logs in with the given password and returns the screen so that the caller can check whether
     * it finished.
     */
    private LoginActivity loginWith(String password) {
        LoginActivity login = login(TEL, password);
        tapForToast(login, R.id.login_btn);
        return login;
    }

    @Test
    public void wrongCodeEmptyCodeAndExistingTelAreRefused() {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.register_phone, "123");
        // A malformed number is refused before any code is requested.
        assertEquals("手机号码格式不正确，请检查后重试！", tapForToast(register, R.id.register_send));
        type(register, R.id.register_phone, TEL);
        requestCode(register, R.id.register_send, TEL);
        // After a code is requested, the send button counts down, ending in the resend label.
        assertTrue(text(register, R.id.register_send).endsWith("s后重发"));
        // An empty code and a wrong code are refused on the password step. Passing null as the
        // code gets past the code check in the later calls.
        assertEquals("验证码不能为空", tapForToast(registerStep(TEL, "", "abcdef", "abcdef"), R.id.register_btn));
        assertEquals("手机号验证码错误", tapForToast(registerStep(TEL, "000000x", "abcdef", "abcdef"), R.id.register_btn));
        registerUser(TEL);
        OldPasswordRegisterActivity again = registerStep(TEL, null, "abcdef", "abcdef");
        // An already registered number is refused and the screen stays open.
        assertEquals("该手机号已存在", tapForToast(again, R.id.register_btn));
        assertFalse(again.isFinishing());
        tap(register, R.id.register_deng);
        assertEquals(LoginActivity.class.getName(), nextStarted(register).getComponent().getClassName());
    }

    @Test
    public void registerWithCodeAndPasswordTypedTwiceThenLogIn() {
        // Different passwords are checked before length; "abcde" is refused for being under 6
        // characters.
        assertEquals("两次输入的密码不一致", tapForToast(registerStep(TEL, null, "abcdef", "abcdeg"), R.id.register_btn));
        assertEquals("密码不能少于6位", tapForToast(registerStep(TEL, null, "abcde", "abcde"), R.id.register_btn));
        OldPasswordRegisterActivity screen = registerStep(TEL, null, "abcdef", "abcdef");
        tap(screen, R.id.register_btn);
        // The LoginActivity start comes only after the server answers, hence the wait.
        waitFor(() -> org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        // The new account accepts only the password chosen at sign-up, abcdef, and not 123456.
        assertEquals("密码错误", tapForToast(login(TEL, "123456"), R.id.login_btn));
        assertTrue(loginWith("abcdef").isFinishing());
    }

    @Test
    public void failedRegistrationLeavesNoDialog() {
        OldPasswordRegisterActivity screen = registerStep(TEL, null, "abcdef", "abcdef");
        server.stop();
        // A failed request shows a timeout toast and must also take down the loading dialog.
        assertEquals("注册超时", tapForToast(screen, R.id.register_btn));
        waitForLoading();
    }
}
