/*
 * Posts a url with the stored user id and token to habit/submitSoup. Its parser returns an empty
 * string for every reply, so callers learn nothing from the parsed result.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 鸡汤提交。
 */
public class ApiSubmitSoup extends AbsApi{

    /**
     * Package-private and set only by the constructor here; sent under the key url.
     */
    String url;

    public ApiSubmitSoup(String url){
        this.url = url;
    }

    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        p.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        p.add("token", HabitSharedPre.instance().getString("token"));
        p.add("url", url);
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
        return "habit/submitSoup";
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
        public Object parse(String json) {
            // super.parse still runs on the raw reply before the fixed result is returned.
            super.parse(json);
            try {
                jo.has(DATA);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The empty string is returned whatever the reply holds, including when the catch
            // prints an exception.
            return "";
        }
    }
}
