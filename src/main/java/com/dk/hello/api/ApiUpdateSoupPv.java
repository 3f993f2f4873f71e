/*
 * Records one view of the item identified by soupId with a form POST to habit/updateSoupPv, signed
 * with the stored user id and token. Its parser returns an empty string for every reply.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 修改鸡汤浏览次数
 */
public class ApiUpdateSoupPv extends AbsApi {
    
    int soupId;

    public ApiUpdateSoupPv(int soupId) {
        this.soupId = soupId;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        // The int goes out as decimal text, so soupId 42 is sent as "42".
        params.add("soupId", soupId + "");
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
        return "habit/updateSoupPv";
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

            try {
                jo.has(DATA);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception above is printed and dropped, so this empty string is returned in
            // every case.
            return "";
        }

    }

}
