/*
 * Fetches an upload token: it POSTs the stored userId and token to habit/get7nyUpToken, and
 * thisParser returns the upToken field of data as a String.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 获取七牛上传token
 */
public class ApiGet7nyUpToken extends AbsApi {

    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        p.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        // The token sent here is the stored login token, separate from the upload token this call
        // returns.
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
        return "habit/get7nyUpToken";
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
         * Returns the upload token, or null when the reply has none.
         */
        @Override
        public Object parse(String json) {
            super.parse(json);
            // Unlike the list calls, the default here is null, so whoever uses the parsed result
            // must check for null before using it as a token.
            String upToken = null;
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    // A data field that is null or the text "null" leaves upToken null, and so
                    // does any exception while reading it.
                    if (data != null && !data.equals("null")) {
                        JSONObject dataJo = new JSONObject(data);
                        upToken = getStringByJSONObject(dataJo, "upToken");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return upToken;
        }
    }
}
