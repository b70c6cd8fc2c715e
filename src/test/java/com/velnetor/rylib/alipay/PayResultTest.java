/*
 * Checks that PayResult takes the status and the result from the braces after their keys. Input
 * without braces, an empty string or null yields null.
 */
package com.velnetor.rylib.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    @Test
    public void readsStatusAndResultOfThePayAnswer() {
        PayResult result = new PayResult("resultStatus={9000};memo={支付成功};result={out_trade_no=\"E1\"&success=\"true\"}");
        assertEquals("9000", result.getResultStatus());
        // The result keeps its inner quotes; only the outer braces are removed.
        assertEquals("out_trade_no=\"E1\"&success=\"true\"", result.getResult());
    }

    @Test
    public void malformedOrEmptyAnswerHasNoStatus() {
        assertNull(new PayResult("resultStatus=9000;memo={}").getResultStatus());
        assertNull(new PayResult("").getResultStatus());
        assertNull(new PayResult(null).getResult());
    }
}
