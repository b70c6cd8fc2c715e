/*
 * Pins the behaviour of StringUtil's validators for bank card, identity and mobile numbers, and of
 * its identity-number masking, by checking fixed inputs against expected results.
 */
package com.velnetor.rylib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void bankCardNeedsSixteenToNineteenDigitsAndLuhnCheckDigit() {
        assertTrue(StringUtil.checkBankCard("6217002000876543218"));
        assertTrue(StringUtil.checkBankCard("4111111111111111"));
        // Differs from the accepted card above only in its last digit, so only the Luhn check
        // digit rejects it.
        assertFalse(StringUtil.checkBankCard("4111111111111112"));
        // Fifteen digits here and twenty on the next line sit just outside the accepted length
        // range.
        assertFalse(StringUtil.checkBankCard("411111111111111"));
        assertFalse(StringUtil.checkBankCard("41111111111111111111"));
        // Spaces between digit groups make an otherwise valid number fail.
        assertFalse(StringUtil.checkBankCard("4111 1111 1111 1111"));
        assertFalse(StringUtil.checkBankCard(null));
    }

    @Test
    public void identityNumberChecksItsLastCharacterOrTakesTheOldFifteenDigits() {
        assertTrue(StringUtil.isIDCard("11010519491231002X"));
        // The trailing X check character is accepted in lower case too.
        assertTrue(StringUtil.isIDCard("11010519491231002x"));
        assertTrue(StringUtil.isIDCard("440524188001010014"));
        // Same digits as the accepted number above except the last, so the check character alone
        // rejects it.
        assertFalse(StringUtil.isIDCard("440524188001010015"));
        assertFalse(StringUtil.isIDCard("110105194912310021"));
        assertTrue(StringUtil.isIDCard("110105491231002"));
        // The fifteen-digit form has no check character, so a trailing X is refused there.
        assertFalse(StringUtil.isIDCard("11010549123100X"));
        assertFalse(StringUtil.isIDCard("1101051949123100"));
    }

    @Test
    public void mobileIsElevenDigitsStartingWithOne() {
        assertTrue(StringUtil.isMobile("13812345678"));
        assertFalse(StringUtil.isMobile("23812345678"));
        assertFalse(StringUtil.isMobile("1381234567"));
        assertFalse(StringUtil.isMobile("138123456789"));
        assertFalse(StringUtil.isMobile(null));
    }

    @Test
    public void identityNumberIsMaskedButItsFirstAndLastCharacter() {
        assertEquals("1****************X", StringUtil.replace("11010519491231002X"));
    }
}
