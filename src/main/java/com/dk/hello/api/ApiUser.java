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

    /**
     * The context is stored but not used by this request.
     */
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
        public Object parse(String paramStr) {
            super.parse(paramStr);
            
            User user = new User();

            try {
                // A missing, null or literal "null" data field leaves every User field at its
                // default, so callers get an empty User rather than null.
                if (jo.has(DATA)) {
                    Object joData = getString(DATA);
                    if (joData != null && !joData.equals("null")) {

                        // The data field is read as a string and parsed again, so the server must
                        // send the user object as JSON text; any parse error is caught below and
                        // returns whatever fields were set so far.
                        JSONObject mJson = new JSONObject((String)joData);

                        // Each field is read by key through the base helpers; this list must match
                        // the one in ApiWechatLogin, which fills User the same way.
                        user.setUserId(getIntByJSONObject(mJson, "userId"));
                        user.setDeviceId(getStringByJSONObject(mJson, "deviceId"));
                        user.setDeviceType(getStringByJSONObject(mJson, "deviceType"));
                        user.setCreateTime(getLongByJSONObject(mJson, "createTime"));
                        user.setWeChatId(getStringByJSONObject(mJson, "weChatId"));
                        user.setUserName(getStringByJSONObject(mJson, "userName"));
                        user.setHead(getStringByJSONObject(mJson, "head"));
                        user.setVip(getBooleanByJSONObject(mJson, "vip"));
                        user.setVipDeadTime(getLongByJSONObject(mJson, "vipDeadTime"));
                        user.setLastSync(getLongByJSONObject(mJson, "lastSync"));
                        user.setToken(getStringByJSONObject(mJson, "token"));
                        user.setPhoneNumber(getStringByJSONObject(mJson, "phoneNumber"));
                        user.setExp(getIntByJSONObject(mJson, "exp"));
                        user.setTodayTotalAdd(getIntByJSONObject(mJson, "todayTotalAdd"));
                        user.setTodayTotalAddTime(getLongByJSONObject(mJson, "todayTotalAddTime"));
                        user.setLevel(getIntByJSONObject(mJson, "level"));
                        user.setLevelName(getStringByJSONObject(mJson, "levelName"));

                    }
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return user;
        }

    }

}
