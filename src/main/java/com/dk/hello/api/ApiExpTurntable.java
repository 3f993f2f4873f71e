/*
 * Sends a draw request for the exp turntable: it POSTs the stored userId and token to
 * habit/expTurntable, and thisParser reads the winning position from data.index.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 修为抽奖，每次消耗15修为，返回中奖的位置
 */
public class ApiExpTurntable extends AbsApi {

    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        p.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        p.add("token", HabitSharedPre.instance().getString("token"));
        return p;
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
        return "habit/expTurntable";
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

        /**
         * Returns the prize index as an Integer (the caller unboxes it); 0 when the reply has none.
         */
        @Override
        public Object parse(String json) {
            super.parse(json);
            // Starting at 0 means no data, a "null" data field and a parse error all return 0,
            // which reads the same as a draw at position 0.
            Integer index = 0;
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    if (data != null && !data.equals("null")) {
                        JSONObject dataJo = new JSONObject(data);
                        // dataJo is rebuilt from the data string because getString hands it back
                        // as text rather than as an object.
                        index = getIntByJSONObject(dataJo, "index");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return index;
        }
    }
}
