/*
 * Posts the user id, token and a habit id to habit/cancelSign and parses the reply into a Habit
 * that is never filled. The parser returns a Habit with default values whether DATA is absent,
 * null, valid JSON or broken JSON.
 */
package com.dk.hello.api;

import android.content.Context;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.Habit;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiCancelSignToday extends  AbsApi {

    private int habitId;

    private Context context;

    public ApiCancelSignToday(Context context,int habitId) {
        this.context = context;
        this.habitId = habitId;
    }

    @Override
    public String getKeyUrl() {
        return "habit/cancelSign";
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
        // The user id and token are read from HabitSharedPre on each getParams call, so a request
        // built earlier still sends the current values.
        RequestParams params = new RequestParams();
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("habitId", habitId + "");
        return params;
    }

    @Override
    public ApiParser getParser() {
        // Each call makes a new inner parser bound to this request.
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
            Habit model = new Habit();
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    if (data == null || data.equals("null")) {
                        return model;
                    }

                    // only checks that the data is valid JSON
                    new JSONObject(data);
                }
            } catch (Exception e) {
                // A failed JSON check only prints the stack trace, and the same empty Habit is
                // returned.
                e.printStackTrace();
            }
            return model;
        }
    }
}
