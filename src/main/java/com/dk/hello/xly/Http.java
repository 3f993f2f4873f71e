package com.dk.hello.xly;

import com.dk.hello.AliPayResult;
import com.dk.hello.Global;
import com.dk.hello.HabitSharedPre;
import com.dk.hello.api.PayRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class Http {

    /**
     * Reports one Alipay attempt (the order string and the SDK's result map) to the backend path
     * habit/postPayInfo. Blocking: call it off the main thread. The reply is not used.
     */
    public static void postPayInfo(String orderInfo, Map<String, String> result) {
        AliPayResult payResult = new AliPayResult(result);
        // Each value is URL-encoded into a form body. A missing token or result field becomes an
        // empty value.
        String param = "userId=" + encode(HabitSharedPre.instance().getInt("userId") + "")
                + "&token=" + encode(HabitSharedPre.instance().getString("token"))
                + "&orderInfo=" + encode(orderInfo)
                + "&resultStatus=" + encode(payResult.getResultStatus())
                + "&result=" + encode(payResult.getResult())
                + "&memo=" + encode(payResult.getMemo());
        PayRequest.sendPost(Global.SERVER_URL + "habit/postPayInfo", param);
    }

    private static String encode(String value) {
        // Null gives an empty value rather than the text "null".
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
