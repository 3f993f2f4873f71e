/*
 * Requests the sign diaries of one habit from habit/signDiaryList with the stored user id and
 * token, and returns them as an ArrayList of SignDiary. The parser reads DATA as an object, takes
 * its list entry as a JSON array, and hands each element to parseModel, which copies the diary
 * fields. A reply without DATA gives an empty list; an error midway leaves the diaries added up to
 * that point.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.SignDiary;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiSignDiaryList extends AbsApi{

    /**
     * habitId is the only caller-chosen value; it is sent as text, e.g. 12 as "12".
     */
    private int habitId;

    public ApiSignDiaryList(int habitId){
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
        return "habit/signDiaryList";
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
            // Starting with an empty list means parse never returns null.
            ArrayList<SignDiary> list = new ArrayList<>();
            try {
                if (jo.has(DATA)) {
                    // The list is recreated here, so it is still empty when filling starts.
                    list = new ArrayList<>();
                    String data = getString(DATA);
                    // A DATA value that is not a JSON object, such as the text "null", makes this
                    // throw, and the catch returns the still-empty list.
                    JSONObject dataJo = new JSONObject(data);
                    String diaryListStr = getStringByJSONObject(dataJo, "list");
                    JSONArray diaryListJa = new JSONArray(diaryListStr);
                    int diaryListLength = diaryListJa.length();
                    for(int i = 0; i < diaryListLength;i++){
                        // Each array element must be a JSON object for this cast; parseModel turns
                        // it into one SignDiary and array order is kept.
                        SignDiary diary = parseModel((JSONObject) diaryListJa.get(i));
                        list.add(diary);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * parseModel catches its own errors, so one bad field leaves that diary partly filled but
         * still added, and the loop moves on to the next element.
         */
        private SignDiary parseModel(JSONObject item){
            SignDiary diary = new SignDiary();
            try {
                diary.setDiaryId(getIntByJSONObject(item, "diaryId"));
                diary.setHabitId(getIntByJSONObject(item, "habitId"));
                diary.setTime(getLongByJSONObject(item, "time"));
                diary.setUserId(getIntByJSONObject(item, "userId"));
                diary.setDiaryContent(getStringByJSONObject(item, "diaryContent"));
                diary.setDiaryImage(getStringByJSONObject(item, "diaryImage"));
                diary.setDelete(getBooleanByJSONObject(item, "delete"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return diary;
        }
    }
}
