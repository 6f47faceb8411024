/*
 * Applies one table of accepted and refused phone numbers to the isTelNumber checks of the forget,
 * register and code-login screens, so all three must agree.
 */
package com.android.qb.xfsspopularizequestionapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.function.Predicate;

public class RulesTest {

    @Test
    public void phoneNumbersFollowTheSameFormatOnEveryScreen() {
        for (Predicate<String> rule : java.util.List.<Predicate<String>>of(
                ForgetActivity::isTelNumber, RegisterActivity::isTelNumber, VerificationActivity::isTelNumber)) {
            // Accepted: 11 digits whose first three fall in the prefixes listed, for example 139,
            // 150, 170, 180 to 189 and 199.
            for (String tel : new String[]{"13912345678", "15012345678", "18012345678", "18112345678", "18412345678", "18912345678", "17012345678", "19912345678"}) {
                assertEquals(tel, true, rule.test(tel));
            }
            // Refused: prefix 154, a comma, prefix 120, 10 and 12 digits, a letter, the empty
            // string and null, which must return false rather than throw.
            for (String tel : new String[]{"15412345678", "18,12345678", "12012345678", "1391234567", "139123456789", "1391234567a", "", null}) {
                assertEquals(tel, false, rule.test(tel));
            }
        }
    }
}
