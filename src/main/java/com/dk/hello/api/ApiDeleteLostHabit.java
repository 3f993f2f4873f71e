/*
 * Posts the user id, token and habit id to habit/deleteLostHabit. The reply parser returns an
 * empty string in every path, so the parsed value carries no data from the body.
 */
package com.dk.hello.api;

import android.content.Context;

import com.dk.hello.HabitSharedPre;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiDeleteLostHabit extends  AbsApi {

    private int habitId;

    private Context context;

    public ApiDeleteLostHabit(Context context,int habitId) {
        this.context = context;
        this.habitId = habitId;
    }

    @Override
    public String getKeyUrl() {
        return "habit/deleteLostHabit";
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
        // habitId is sent as decimal text, so 15 becomes "15".
        params.add("habitId", habitId + "");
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
            // The inherited parse runs before jo is checked.
            super.parse(body);
            String result = "";
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    // DATA is looked up and compared with null, but result is never reassigned, so
                    // both the early and the final return give "".
                    if (data == null || data.equals("null")) {
                        return result;
                    }
                }
            } catch (Exception e) {
                // Any exception from the lookups is printed and also yields "".
                e.printStackTrace();
            }
            return result;
        }
    }
}
