/*
 * Posts the user id, token and a diary id to habit/deleteSignDiary. Its parser always returns the
 * empty string. It only reads DATA and tries to parse it as a JSON object, printing any failure.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiDeleteSignDiary extends  AbsApi {

    private int diaryId;

    public ApiDeleteSignDiary(int diaryId) {
        this.diaryId = diaryId;
    }

    @Override
    public String getKeyUrl() {
        return "habit/deleteSignDiary";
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
        // diaryId is sent as decimal text, so 9 becomes "9".
        params.add("diaryId", diaryId+ "");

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
            String result = "";
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    // A missing DATA value or the literal text null skips the JSON check and
                    // returns "".
                    if (data == null || data.equals("null"))
                        return result;

                    // only checks that the data is valid JSON
                    new JSONObject(data);
                }
            } catch (Exception e) {
                // A JSON failure lands here, and the result is the same "" as on success.
                e.printStackTrace();
            }
            return result;
        }
    }
}
