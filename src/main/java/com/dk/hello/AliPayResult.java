/*
 * Copies the resultStatus, result and memo entries of a payment result map into three fields read
 * back through plain getters; any other key in the map is ignored.
 */
package com.dk.hello;

import android.text.TextUtils;

import java.util.Map;

/**
 * The result map of the Alipay PayTask.payV2 call. resultStatus "9000" means paid, "6001" means
 * the user cancelled.
 */
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        // A null map returns at once and leaves all three fields null, so getResultStatus then
        // returns null rather than a status code.
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
