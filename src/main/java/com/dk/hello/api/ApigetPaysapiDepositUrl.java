/*
 * Requests a payment address for a habit deposit. A form POST to habit/getPaysapiDepositUrl sends
 * the stored user id and token along with the type, the deposit habit id and an alipayId. The
 * parser returns a GetPayUrl holding the url and param strings from the reply's data. When data is
 * missing, "null" or unreadable, the GetPayUrl comes back unfilled.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.GetPayUrl;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 获取PaySapi支付地址
 */
public class ApigetPaysapiDepositUrl extends AbsApi {

    int type;
    
    int depositHabitId;
    
    String alipayId;

    public ApigetPaysapiDepositUrl(int type, int depositHabitId, String alipayId) {
        this.type = type;
        this.depositHabitId = depositHabitId;
        this.alipayId = alipayId;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("type", type + "");
        params.add("depositHabitId", depositHabitId + "");
        // Because of the concatenation, a null alipayId is sent as the text "null" rather than
        // left out.
        params.add("alipayId", alipayId + "");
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
        return "habit/getPaysapiDepositUrl";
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

            GetPayUrl getpayUrl = new GetPayUrl();

            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    // The text "null" is screened out here because new JSONObject would throw on
                    // it.
                    if (data != null && !data.equals("null")) {

                        JSONObject dataJo = new JSONObject(data);

                        // Both values are copied over as strings, unchanged.
                        getpayUrl.setUrl(getStringByJSONObject(dataJo, "url"));
                        getpayUrl.setParam(getStringByJSONObject(dataJo, "param"));
                    }
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Returned even after a caught exception, possibly with only url set.
            return getpayUrl;
        }

    }

}
