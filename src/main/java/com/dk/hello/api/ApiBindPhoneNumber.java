/*
 * Posts the user id, token, a phone number and a code. It returns the phoneNumber string from the
 * reply's DATA object, or an empty string when DATA is missing, null or unreadable.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiBindPhoneNumber extends  AbsApi {

    /**
     * Both values are stored as given and added to the form without checks.
     */
    private String phoneNumber;

    private String code;

    public ApiBindPhoneNumber(String phoneNumber,String code) {
        this.phoneNumber = phoneNumber;
        this.code = code;
    }

    @Override
    public String getKeyUrl() {
        return "habit/bindPhoneNumber";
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
        params.add("phoneNumber", phoneNumber);
        params.add("code", code);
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
            // The inherited parse runs before jo is examined.
            super.parse(body);
            String result = "";
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    // The literal text null is treated the same as a missing value.
                    if (data == null || data.equals("null"))
                        return result;
                    JSONObject jsonData = new JSONObject(data);
                    // If the key read throws, the catch leaves result at "".
                    result = getStringByJSONObject(jsonData,"phoneNumber");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
