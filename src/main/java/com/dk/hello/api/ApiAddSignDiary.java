/*
 * Posts a diary entry for one habit, sending the stored user id and token, the text and an
 * optional image value. It maps the reply's DATA object onto a SignDiary. getParams builds the
 * form on each call. The parser fills the model field by field and keeps whatever it had set
 * before any failure.
 */
package com.dk.hello.api;

import android.text.TextUtils;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.SignDiary;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiAddSignDiary extends  AbsApi {

    private int habitId;

    private String diaryContent;

    private String diaryImage;

    public ApiAddSignDiary(int habitId,String diaryContent,String diaryImage) {
        this.habitId = habitId;
        this.diaryContent = diaryContent;
        this.diaryImage = diaryImage;
    }

    @Override
    public String getKeyUrl() {
        return "habit/addSignDiary";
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
        params.add("habitId", habitId + "");
        // diaryContent is added without any check.
        params.add("diaryContent", diaryContent);
        //property optional
        if (!TextUtils.isEmpty(diaryImage)) {
            params.add("diaryImage", diaryImage);
        }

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
            super.parse(body);
            SignDiary model = new SignDiary();
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    // A missing DATA value or the literal text null returns a SignDiary with
                    // default values.
                    if (data == null || data.equals("null"))
                        return model;
                    JSONObject jsonData = new JSONObject(data);
                    // Each getter reads one key from the DATA object. A throw at any key stops the
                    // remaining reads, leaving those fields at their defaults.
                    model.setDiaryId(getIntByJSONObject(jsonData,"diaryId"));
                    model.setHabitId(getIntByJSONObject(jsonData,"habitId"));
                    model.setTime(getLongByJSONObject(jsonData,"time"));
                    model.setUserId(getIntByJSONObject(jsonData,"userId"));
                    model.setDiaryContent(getStringByJSONObject(jsonData,"diaryContent"));
                    model.setDiaryImage(getStringByJSONObject(jsonData,"diaryImage"));
                    model.setDelete(getBooleanByJSONObject(jsonData,"delete"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
    }
}
