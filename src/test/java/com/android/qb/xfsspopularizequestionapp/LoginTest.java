/*
 * Drives LoginActivity against the mock server. It covers a good password login, each refusal
 * message in the order the screen checks them, a failed server call, and the links to the other
 * account screens.
 */
package com.android.qb.xfsspopularizequestionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest extends AppTestBase {
    private static final String TEL = "13812345678";

    @Test
    public void passwordLoginStoresTheToken() {
        tokenRow("", "", 0);
        registerUser(TEL);
        LoginActivity login = login(TEL, "123456");
        assertEquals("登录成功", tapForToast(login, R.id.login_btn));
        assertTrue(login.isFinishing());
        // A good login must both set HeaderInterceptor.permissioncode and write the same token
        // into row 1 of token_table.
        assertEquals(HeaderInterceptor.permissioncode, queryOne("select token from token_table where token_id=1"));
        assertEquals("1", queryOne("select stu_id from token_table where token_id=1"));
    }

    @Test
    public void emptyShortWrongAndUnknownAreRefused() {
        registerUser(TEL);
        // The checks run in this order: empty account, empty password, a password under 6
        // characters, a wrong password, then a number that was never registered.
        assertEquals("账户不允许为空", tapForToast(login("", "123456"), R.id.login_btn));
        assertEquals("密码不允许为空", tapForToast(login(TEL, ""), R.id.login_btn));
        assertEquals("密码不能少于6位", tapForToast(login(TEL, "12345"), R.id.login_btn));
        LoginActivity wrong = login(TEL, "1234567");
        assertEquals("密码错误", tapForToast(wrong, R.id.login_btn));
        assertFalse(wrong.isFinishing());
        assertEquals("该手机号未注册", tapForToast(login("13912345678", "123456"), R.id.login_btn));
        // No refused login may set the interceptor's token.
        assertEquals("", HeaderInterceptor.permissioncode);
    }

    @Test
    public void serverFailureSaysTimeout() {
        // With the server down the request fails; the failure is shown as a timeout and the screen
        // stays open.
        server.stop();
        LoginActivity login = login(TEL, "123456");
        assertEquals("登录超时", tapForToast(login, R.id.login_btn));
        assertFalse(login.isFinishing());
    }

    @Test
    public void linksOpenForgetCodeLoginAndRegister() {
        // nextStarted removes the intent it returns, so each following assertion sees only the
        // activity opened by the latest tap.
        LoginActivity login = login("", "");
        tap(login, R.id.login_forget);
        assertEquals(ForgetActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        tap(login, R.id.login_verification);
        assertEquals(VerificationActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        tap(login, R.id.login_zhuce);
        assertEquals(RegisterActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        tap(login, R.id.login_fh_Image);
        assertTrue(login.isFinishing());
    }
}
