/*
 * Fetches today's exp leaderboard. getParams sends userId, token and the start-of-day time given
 * to the constructor to habit/getExpBoard by POST. thisParser turns data.list into User rows
 * carrying name, head, vip flag, today's added exp and level name.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.User;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取今日修为排行榜
 */
public class ApiGetExpBoard extends AbsApi {

    /**
     * Set once in the constructor and read on each getParams call.
     */
    private long zeroTime;

    /**
     * zeroTime is today's 00:00 in ms; the board counts the exp gained since then.
     */
    public ApiGetExpBoard(long zeroTime) {
        this.zeroTime = zeroTime;
    }

    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        p.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        p.add("token", HabitSharedPre.instance().getString("token"));
        // The long is sent as its decimal text.
        p.add("zeroTime", zeroTime + "");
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
        return "habit/getExpBoard";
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
            ArrayList<User> list = new ArrayList<>();
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    if (data != null && !data.equals("null")) {
                        JSONObject dataJo = new JSONObject(data);
                        JSONArray array = new JSONArray(getStringByJSONObject(dataJo, "list"));
                        for (int i = 0; i < array.length(); i++) {
                            // Each array item is cast to JSONObject, so a non-object item ends the
                            // loop through the catch, keeping the rows before it.
                            list.add(parseModel((JSONObject) array.get(i)));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * Only six User fields are filled here, and any others keep User's defaults.
         */
        private User parseModel(JSONObject item) {
            User model = new User();
            // The setters run in order inside one try, so if one read throws, the fields after it
            // stay unset: a failing vip read leaves todayTotalAdd and levelName unfilled but keeps
            // userId, userName and head.
            try {
                model.setUserId(getIntByJSONObject(item, "userId"));
                model.setUserName(getStringByJSONObject(item, "userName"));
                model.setHead(getStringByJSONObject(item, "head"));
                model.setVip(getBooleanByJSONObject(item, "vip"));
                model.setTodayTotalAdd(getIntByJSONObject(item, "todayTotalAdd"));
                model.setLevelName(getStringByJSONObject(item, "levelName"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }
}
