/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android). The served SDK reaches
 * Alipay's own servers (its gateway, log upload and the H5 cashier it opens when the Alipay app is
 * missing), which can't be had here. This plain stand-in takes no money: payV2 answers every order
 * as not paid, with the result map the SDK hands the app for a payment that failed
 * (resultStatus 4000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Blocks like the SDK's call (the app runs it off the main thread); the order stays unpaid. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "支付未完成");
        return result;
    }
}
