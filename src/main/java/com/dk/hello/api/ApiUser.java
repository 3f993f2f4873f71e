/*
 * Fetches the signed-in user's profile. getParams sends the user id and token from HabitSharedPre
 * as form fields to habit/user by POST, and the nested parser turns the reply's data object into a
 * User. parse calls super.parse first and then reads the inherited jo. When data is absent, holds
 * the text "null" or cannot be read, the caller still gets a User, with its fields left at their
 * defaults.
 */
package com.dk.hello.api;

import android.content.Context;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.User;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 获取用户信息
 */
public class ApiUser extends AbsApi {
    
    private Context context;

    public ApiUser(Context context) {
        this.context = context;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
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

    @Override
    public String getKeyUrl() {
        return "habit/user";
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
        public Object parse(String jsonStr) {
            super.parse(jsonStr);
            
            // Created before the try, so a User is returned even when the reply has no usable
            // data.
            User user = new User();

            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    // The text "null" is treated as a missing value, so a JSON null in data gives
                    // an empty User instead of a JSONException from the parse below.
                    if (data != null && !data.equals("null")) {

                        // data is taken out as a string, so it is parsed again into its own object
                        // before any field is read.
                        JSONObject dataJo = new JSONObject(data);

                        // Keys must match the server's field names exactly. If any step throws,
                        // the fields set before it keep their values and the rest stay at their
                        // defaults.
                        user.setUserId(getIntByJSONObject(dataJo, "userId"));
                        user.setDeviceId(getStringByJSONObject(dataJo, "deviceId"));
                        user.setDeviceType(getStringByJSONObject(dataJo, "deviceType"));
                        user.setCreateTime(getLongByJSONObject(dataJo, "createTime"));
                        user.setWeChatId(getStringByJSONObject(dataJo, "weChatId"));
                        user.setUserName(getStringByJSONObject(dataJo, "userName"));
                        user.setHead(getStringByJSONObject(dataJo, "head"));
                        user.setVip(getBooleanByJSONObject(dataJo, "vip"));
                        user.setVipDeadTime(getLongByJSONObject(dataJo, "vipDeadTime"));
                        user.setLastSync(getLongByJSONObject(dataJo, "lastSync"));
                        user.setToken(getStringByJSONObject(dataJo, "token"));
                        user.setPhoneNumber(getStringByJSONObject(dataJo, "phoneNumber"));
                        user.setExp(getIntByJSONObject(dataJo, "exp"));
                        user.setTodayTotalAdd(getIntByJSONObject(dataJo, "todayTotalAdd"));
                        user.setTodayTotalAddTime(getLongByJSONObject(dataJo, "todayTotalAddTime"));
                        user.setLevel(getIntByJSONObject(dataJo, "level"));
                        user.setLevelName(getStringByJSONObject(dataJo, "levelName"));

                    }
                }

            }
            catch (Exception e) {
                // Errors are only printed, so the caller cannot tell a bad reply from an empty
                // profile.
                e.printStackTrace();
            }
            return user;
        }

    }

}
