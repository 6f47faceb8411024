package com.android.qb.xfsspopularizequestionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RegisterTest extends AppTestBase {
    private static final String TEL = "18612345678";

    private LoginActivity loginWith(String password) {
        LoginActivity login = login(TEL, password);
        tapForToast(login, R.id.login_btn);
        return login;
    }

    @Test
    public void registerWithCodeThenLogIn() {
        registerUser(TEL);
        assertTrue(loginWith("123456").isFinishing());
    }

    @Test
    public void wrongCodeEmptyCodeAndExistingTelAreRefused() {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.register_phone, "123");
        assertEquals("手机号码格式不正确，请检查后重试！", tapForToast(register, R.id.register_send));
        type(register, R.id.register_phone, TEL);
        assertEquals("验证码不能为空", tapForToast(register, R.id.register_next));
        String code = requestCode(register, R.id.register_send, TEL);
        assertTrue(text(register, R.id.register_send).endsWith("s后重发"));
        type(register, R.id.register_code, code.equals("000000") ? "111111" : "000000");
        assertEquals("手机号验证码错误", tapForToast(register, R.id.register_next));
        registerUser(TEL);
        RegisterActivity again = start(RegisterActivity.class);
        type(again, R.id.register_phone, TEL);
        type(again, R.id.register_code, requestCode(again, R.id.register_send, TEL));
        assertEquals("该手机号已存在", tapForToast(again, R.id.register_next));
        assertFalse(again.isFinishing());
        tap(again, R.id.register_deng);
        assertEquals(LoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    private OldPasswordRegisterActivity passwordStep(String first, String second) {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.register_phone, TEL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OldPasswordRegisterActivity.class)
                .putExtra("cal", TEL).putExtra("smscode", requestCode(register, R.id.register_send, TEL));
        OldPasswordRegisterActivity screen = start(OldPasswordRegisterActivity.class, intent);
        type(screen, R.id.register_input_password, first);
        type(screen, R.id.register_again_input_password, second);
        return screen;
    }

    @Test
    public void registerWithPasswordTypedTwice() {
        assertEquals("两次输入的密码不一致", tapForToast(passwordStep("abcdef", "abcdeg"), R.id.register_btn));
        assertEquals("密码不能少于6位", tapForToast(passwordStep("abcde", "abcde"), R.id.register_btn));
        OldPasswordRegisterActivity screen = passwordStep("abcdef", "abcdef");
        tap(screen, R.id.register_btn);
        waitFor(() -> org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(loginWith("abcdef").isFinishing());
    }

    @Test
    public void failedRegistrationLeavesNoDialog() {
        OldPasswordRegisterActivity screen = passwordStep("abcdef", "abcdef");
        server.stop();
        assertEquals("注册超时", tapForToast(screen, R.id.register_btn));
        waitForLoading();
    }
}
