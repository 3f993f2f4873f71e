/*
 * Posts a new head value with the stored user id and token to habit/updateUserHead and parses the
 * reply into a Habit. The parser reads DATA but copies no fields into the Habit, so callers
 * receive an empty Habit in every case.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.Habit;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiUpdateHead extends AbsApi{

    /**
     * Set once in the constructor and read in getParams.
     */
    private  String newHead;

    public ApiUpdateHead(String newHead){
        this.newHead = newHead;
    }

    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        p.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        p.add("token", HabitSharedPre.instance().getString("token"));
        // Concatenating with "" means a null newHead is sent as the text "null" rather than left
        // out.
        p.add("newHead", newHead + "");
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
        return "habit/updateUserHead";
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
                    // A null or "null" DATA returns the blank Habit at once.
                    if(data==null||data.equals("null")){
                        return habit;
                    }
                    // A DATA value that is not a JSON object throws here; the catch prints it and
                    // the empty Habit is returned.
                    JSONObject dataJo = new JSONObject(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return habit;
        }
    }
}
