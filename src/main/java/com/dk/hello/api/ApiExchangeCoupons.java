/*
 * Posts the user id, token and a coupon code to habit/exchangeCoupons. The parser returns the
 * empty string whatever the body holds, so its value carries nothing from the reply.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 抵用卷兑换
 */
public class ApiExchangeCoupons extends AbsApi {

    /**
     * couponsCode is package-private and sent as given, with no empty check.
     */
    String couponsCode;

    public ApiExchangeCoupons(String couponsCode) {
        this.couponsCode = couponsCode;
    }

    /**
     * 请求方法
     */
    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/exchangeCoupons";
    }

    @Override
    public JSONObject getParamsJson() {
        return null;
    }

    @Override
    public boolean isJsonPost() {
        return false;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("couponsCode", couponsCode);
        return params;
    }

    @Override
    public ApiParser getParser() {
        return new thisParser();
    }

    public class thisParser extends ApiParser{

        @Override
        public Object parse(String body) {
            // The inherited parse runs first. The DATA check after it has an empty body, so result
            // stays "".
            super.parse(body);
            String result = "";
            try {
                if (jo.has(DATA)) {

                }
            } catch (Exception e) {
                // Exceptions from the has check are printed, and the method still yields "".
                e.printStackTrace();
            }
            return result;
        }
    }
}
