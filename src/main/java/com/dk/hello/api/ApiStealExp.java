/*
 * Posts a stealId with the stored user id and token to habit/stealExp and maps the reply's DATA
 * object onto an ExpNotes record. The id is set in the constructor and read when params are built.
 * The parser copies ten fields in fixed order; if one read throws, the earlier fields stay set and
 * the ExpNotes is returned anyway.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.ExpNotes;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 偷取经验api
 */
public class ApiStealExp extends AbsApi{

    /**
     * Package-private, unlike the private fields of the other request classes, so other classes in
     * com.dk.hello.api can read or change it before getParams runs.
     */
    int stealId;

    public ApiStealExp(int stealId){
        this.stealId = stealId;
    }

    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        p.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        p.add("token", HabitSharedPre.instance().getString("token"));
        // An id of 3 is sent as "3".
        p.add("stealId", stealId + "");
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
        return "habit/stealExp";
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
            ExpNotes expNotes = new ExpNotes();
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    // There is no null check before this, so a DATA of "null" or a non-object
                    // value throws and the caller gets an ExpNotes with default values.
                    JSONObject dataJo = new JSONObject(data);

                    expNotes.setId(getIntByJSONObject(dataJo, "id"));
                    expNotes.setUserId(getIntByJSONObject(dataJo, "userId"));
                    expNotes.setType(getIntByJSONObject(dataJo, "type"));
                    expNotes.setTime(getLongByJSONObject(dataJo, "time"));
                    // notes is read as an int, not a string.
                    expNotes.setNotes(getIntByJSONObject(dataJo, "notes"));
                    expNotes.setHabitId(getIntByJSONObject(dataJo, "habitId"));
                    expNotes.setStealUserId(getIntByJSONObject(dataJo, "stealUserId"));
                    expNotes.setStealUserName(getStringByJSONObject(dataJo, "stealUserName"));
                    expNotes.setStealUserHead(getStringByJSONObject(dataJo, "stealUserHead"));
                    // Times are read as longs and stored without conversion.
                    expNotes.setStealTime(getLongByJSONObject(dataJo, "stealTime"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return expNotes;
        }
    }
}
