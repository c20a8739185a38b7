package com.lanterel.mishufresh.core.payment;

import java.util.Map;

/**
 * Reads the map that Alipay's PayTask.payV2 returns. Only resultStatus is used: "9000" is success,
 * the other codes are handled in SimpleAlipay.
 */
public class PayResult {

    private static final String KEY_RESULT_STATUS = "resultStatus";

    private String resultStatus = "";

    public PayResult(Map<String, String> rawResult) {
        // A missing map or key leaves "", which SimpleAlipay treats as an unknown failure.
        if (rawResult != null && rawResult.get(KEY_RESULT_STATUS) != null) {
            resultStatus = rawResult.get(KEY_RESULT_STATUS);
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
