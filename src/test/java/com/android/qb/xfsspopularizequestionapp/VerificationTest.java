/*
 * Drives the code-login screen against the mock server. A registered number logs in with the
 * issued code and stores the token. Refusals are checked for a malformed number, empty fields, an
 * unregistered number and a wrong code.
 */
package com.android.qb.xfsspopularizequestionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VerificationTest extends AppTestBase {
    private static final String TEL = "15912345678";

    @Test
    public void codeLoginStoresTheToken() {
        tokenRow("", "", 0);
        registerUser(TEL);
        VerificationActivity screen = start(VerificationActivity.class);
        type(screen, R.id.verifi_edit_number, TEL);
        // requestCode returns the code that the server issued for this number, and the button
        // switches to a countdown.
        String code = requestCode(screen, R.id.verifi_code, TEL);
        assertTrue(text(screen, R.id.verifi_code).endsWith("s后重发"));
        type(screen, R.id.verifi_edit_password, code);
        assertEquals("登录成功", tapForToast(screen, R.id.verifi_btn));
        assertTrue(screen.isFinishing());
        // As with the password login, the stored token equals HeaderInterceptor.permissioncode.
        assertEquals(HeaderInterceptor.permissioncode, queryOne("select token from token_table where token_id=1"));
    }

    @Test
    public void badPhoneEmptyFieldsWrongCodeAndUnknownTelAreRefused() {
        VerificationActivity screen = start(VerificationActivity.class);
        type(screen, R.id.verifi_edit_number, "1591234567");
        assertEquals("手机号码格式不正确，请检查后重试！", tapForToast(screen, R.id.verifi_code));
        assertEquals("获取验证码", text(screen, R.id.verifi_code));
        // A 10-digit number is refused: the button keeps its label and the server records no code
        // for it.
        assertNull(server.lastCode("1591234567"));

        type(screen, R.id.verifi_edit_number, "");
        // An empty number is checked before an empty code.
        assertEquals("手机号不允许为空", tapForToast(screen, R.id.verifi_btn));
        type(screen, R.id.verifi_edit_number, TEL);
        type(screen, R.id.verifi_edit_password, "");
        assertEquals("验证码不允许为空", tapForToast(screen, R.id.verifi_btn));

        String code = requestCode(screen, R.id.verifi_code, TEL);
        type(screen, R.id.verifi_edit_password, code);
        // A valid code for a number never registered is refused with the unregistered message.
        assertEquals("该手机号未注册", tapForToast(screen, R.id.verifi_btn));
        registerUser(TEL);
        // Chooses a code that surely differs from the issued one: 111111 when the issued code is
        // 000000, otherwise 000000. The refusal reuses the wrong-password text and the screen
        // stays.
        type(screen, R.id.verifi_edit_password, code.equals("000000") ? "111111" : "000000");
        assertEquals("密码错误", tapForToast(screen, R.id.verifi_btn));
        assertFalse(screen.isFinishing());
    }
}
