/*
 * Requests WeChat prepay data for a purchase. A form POST to habit/wxPrePay carries the stored
 * user id and token, the type and habit id, the device's local IP address and the channel. The
 * parser copies the signing fields from the reply's data object into a WeChatPrePay. That object
 * is returned unfilled when data is missing, "null" or cannot be read.
 */
package com.dk.hello.api;

import android.content.Context;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.WeChatPrePay;
import com.dk.hello.util.Util;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 获取微信prepay支付信息
 */
public class ApiWxPrePay extends AbsApi {

    Context context;
    int type;
    int habitId;

    /**
     * The context is read only when getParams runs, to fetch the channel.
     */
    public ApiWxPrePay(Context context, int type, int habitId) {
        this.context = context;
        this.type = type;
        this.habitId = habitId;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        // type and habitId go out as decimal text, so type 2 is sent as "2".
        params.add("type", type + "");
        params.add("habitId", habitId + "");
        params.add("ip", Util.getLocalIpAddress());
        params.add("channel", Util.getTDChannel(context));
        return params;
    }

    @Override
    public ApiParser getParser() {
        return new thisParser();
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/wxPrePay";
    }

    @Override
    public JSONObject getParamsJson() {
        return null;
    }

    @Override
    public boolean isJsonPost() {
        return false;
    }

    public class thisParser extends ApiParser {

        @Override
        public Object parse(String jsonStr) {
            super.parse(jsonStr);

            WeChatPrePay weChatPrePay = new WeChatPrePay();

            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    if (data != null && !data.equals("null")) {

                        JSONObject dataJo = new JSONObject(data);

                        weChatPrePay.setAppId(getStringByJSONObject(dataJo, "appId"));
                        weChatPrePay.setMch_id(getStringByJSONObject(dataJo, "mch_id"));
                        weChatPrePay.setPrepayid(getStringByJSONObject(dataJo, "prepayid"));
                        // The reply key is packageValue, not package, so the server's field must
                        // carry exactly that name.
                        weChatPrePay.setPackageValue(getStringByJSONObject(dataJo, "packageValue"));
                        weChatPrePay.setNonce_str(getStringByJSONObject(dataJo, "nonce_str"));
                        weChatPrePay.setSign(getStringByJSONObject(dataJo, "sign"));
                        // timestamp is read as a long while every other field here is a string.
                        weChatPrePay.setTimestamp(getLongByJSONObject(dataJo, "timestamp"));

                    }
                }

            }
            catch (Exception e) {
                // A failure is only printed, and any setters that ran before it keep their values
                // in the returned object.
                e.printStackTrace();
            }
            return weChatPrePay;
        }

    }

}
