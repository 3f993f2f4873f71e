/*
 * Builds the request for a list of ExpNotes records and turns its reply into that list.
 * HttpRestClient.api posts the form from getParams to the path from getKeyUrl, then hands the
 * reply body to the parser from getParser. What parse returns reaches the listener's Success as an
 * ArrayList of ExpNotes. The form carries only the userId and token stored in HabitSharedPre.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.ExpNotes;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取可以偷取的修为（其他用户未打卡损耗的修为，notes 为负数）
 */
public class ApiGetStealExpList extends AbsApi {

    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        // RequestParams.add takes strings, so the stored int is appended to an empty string.
        p.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        p.add("token", HabitSharedPre.instance().getString("token"));
        return p;
    }

    @Override
    public ApiParser getParser() {
        // getParser always builds a new parser, and HttpRestClient asks for one per reply, so the
        // jo, ret and message of one reply do not carry into another.
        return new thisParser();
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/getStealExpList";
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
         * Reads data.list; a missing or bad list gives an empty list, never null.
         */
        @Override
        public Object parse(String json) {
            super.parse(json);
            ArrayList<ExpNotes> list = new ArrayList<>();
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    if (data != null && !data.equals("null")) {
                        JSONObject dataJo = new JSONObject(data);
                        // The list is read back as text and parsed again. If it is missing or
                        // malformed the constructor throws and the list stays empty. A failure at
                        // element i keeps elements 0 to i-1.
                        JSONArray array = new JSONArray(getStringByJSONObject(dataJo, "list"));
                        for (int i = 0; i < array.length(); i++) {
                            list.add(parseModel((JSONObject) array.get(i)));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        private ExpNotes parseModel(JSONObject item) {
            ExpNotes model = new ExpNotes();
            // If a getter throws, the fields after it keep their defaults and the partly filled
            // model is still returned, so parse never adds null to the list.
            try {
                model.setId(getIntByJSONObject(item, "id"));
                model.setUserId(getIntByJSONObject(item, "userId"));
                model.setType(getIntByJSONObject(item, "type"));
                model.setTime(getLongByJSONObject(item, "time"));
                model.setNotes(getIntByJSONObject(item, "notes"));
                model.setHabitId(getIntByJSONObject(item, "habitId"));
                model.setStealUserId(getIntByJSONObject(item, "stealUserId"));
                model.setStealUserName(getStringByJSONObject(item, "stealUserName"));
                model.setStealUserHead(getStringByJSONObject(item, "stealUserHead"));
                model.setStealTime(getLongByJSONObject(item, "stealTime"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }
}
