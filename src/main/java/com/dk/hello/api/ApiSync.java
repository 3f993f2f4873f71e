/*
 * Posts only the stored user id and token to habit/sync, with no other parameters, and parses the
 * reply into a Habit. The parser fills no fields, so every reply becomes a new empty Habit.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.Habit;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * The class has no fields or constructor of its own, so every instance sends the same request for
 * the currently stored user.
 */
public class ApiSync extends AbsApi{



    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        // Credentials are read when params are built, e.g. user id 9 becomes "9".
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
        return "habit/sync";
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
            super.parse(json);
            Habit habit = new Habit();
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    // A null or "null" DATA returns early, but any other DATA also ends with the
                    // same empty Habit.
                    if(data==null||data.equals("null")){
                        return habit;
                    }
                }
            } catch (Exception e) {
                // Exceptions are printed and the empty Habit is returned.
                e.printStackTrace();
            }
            return habit;
        }
    }

}
