/*
 * Builds the request for one habit's diary of the current day and turns the reply into a
 * SignDiary. HttpRestClient.api posts the stored userId and token, plus habitId, to the path from
 * getKeyUrl. It passes the body to a new thisParser, whose SignDiary reaches the listener's
 * Success.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.SignDiary;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 获取某个目标今天的打卡日记
 */
public class ApiGetTodaySignDiary extends AbsApi {

    /**
     * Fixed by the constructor and sent as the habitId form field; no range check is made here.
     */
    private int habitId;

    public ApiGetTodaySignDiary(int habitId) {
        this.habitId = habitId;
    }

    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        p.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        p.add("token", HabitSharedPre.instance().getString("token"));
        p.add("habitId", habitId + "");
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
        return "habit/getTodaySignDiary";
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
         * Never returns null: with no diary today (data null or {}) the diary is empty.
         */
        @Override
        public Object parse(String json) {
            super.parse(json);
            SignDiary diary = new SignDiary();
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    // JSON null comes back as the text "null". In that case, as with a missing
                    // data key, every field keeps its default, so diaryId stays 0.
                    if (data != null && !data.equals("null")) {
                        JSONObject dataJo = new JSONObject(data);
                        // Fields are set in order. If one read throws, the catch below leaves
                        // those after it unset but still returns the diary.
                        diary.setDiaryId(getIntByJSONObject(dataJo, "diaryId"));
                        diary.setHabitId(getIntByJSONObject(dataJo, "habitId"));
                        diary.setTime(getLongByJSONObject(dataJo, "time"));
                        diary.setUserId(getIntByJSONObject(dataJo, "userId"));
                        diary.setDiaryContent(getStringByJSONObject(dataJo, "diaryContent"));
                        diary.setDiaryImage(getStringByJSONObject(dataJo, "diaryImage"));
                        diary.setDelete(getBooleanByJSONObject(dataJo, "delete"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return diary;
        }
    }
}
