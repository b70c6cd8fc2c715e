// Stand-in for the payment service's SDK pay call: plain replacement, no network, no UI.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String CANCELLED = "6001";

    private static String resultStatus = CANCELLED;

    public PayTask(Activity activity) {
    }

    public static synchronized void setResultStatus(String status) {
        resultStatus = status == null ? CANCELLED : status;
    }

    private static synchronized String resultStatus() {
        return resultStatus;
    }

    /**
     * Unlike the real SDK, this contacts no service and shows nothing; the status is whatever
     * setResultStatus last set.
     */
    public String pay(String orderInfo, boolean showLoading) {
        String status = resultStatus();
        String memo;
        String result = "";
        if ("9000".equals(status)) {
            memo = "支付成功";
            result = orderInfo + "&success=\"true\"";
        } else if ("8000".equals(status)) {
            memo = "支付结果确认中";
        } else if (CANCELLED.equals(status)) {
            memo = "用户中途取消";
        } else {
            memo = "支付失败";
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
