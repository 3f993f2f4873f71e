/*
 * Builds a POST request that sends the stored user id and token plus one habit id, and parses the
 * reply into a Habit. getParams reads the user id and token on each call. The inner parser runs
 * the inherited parse first and then looks at DATA, but it returns an empty Habit in every path.
 */
package com.dk.hello.api;

import android.content.Context;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.Habit;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiAbandonHabit extends  AbsApi {

    private int habitId;

    private Context context;

    public ApiAbandonHabit(Context context,int habitId) {
        this.context = context;
        this.habitId = habitId;
    }

    @Override
    public String getKeyUrl() {
        return "habit/abandon";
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
        // getInt's result becomes text by concatenation, so 7 is sent as "7".
        params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("habitId", habitId + "");
        return params;
    }

    @Override
    public ApiParser getParser() {
        // thisParser is a non-static inner class, so each instance holds a reference to this
        // request object.
        return new ApiAbandonHabit.thisParser();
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
                    // A missing value and the literal text null both end parsing early with the
                    // default Habit.
                    if (data == null || data.equals("null")) {
                        return model;
                    }

                    // only checks that the data is valid JSON
                    new JSONObject(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }
}
