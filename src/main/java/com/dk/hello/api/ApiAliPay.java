/*
 * Posts the user id, token, a numeric type, the habit id and a channel string derived from the
 * Context to habit/alipay. It returns the response field of the reply's DATA object as a string.
 * The empty string is returned when DATA is absent, null or not a JSON object.
 */
package com.dk.hello.api;

import android.content.Context;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.util.Util;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiAliPay extends  AbsApi {
    /**
     * type and habitId are sent as decimal text, so 2 becomes "2".
     */
    int type;
    int habitId;
    Context context;

    public ApiAliPay(Context context,int type,int habitId) {
        this.context = context;
        this.type = type;
        this.habitId = habitId;
    }

    @Override
    public String getKeyUrl() {
        return "habit/alipay";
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
        params.add("type", type+ "");
        params.add("habitId", habitId+ "");
        // The Context is kept for this call. Util.getTDChannel reads the channel from it when
        // getParams runs.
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


    public class thisParser extends ApiParser{

        @Override
        public Object parse(String body) {
            super.parse(body);
            String result = "";
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    if (data == null || data.equals("null")) {
                        return result;
                    }

                    JSONObject jsonData = new JSONObject(data);
                    // If this read throws before the assignment, result keeps "".
                    result = getStringByJSONObject(jsonData,"response");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
