package com.dk.hello.api;

import android.content.Context;
import android.os.Build;

import com.dk.hello.model.User;
import com.dk.hello.util.Util;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 微信登录
 */
public class ApiWechatLogin extends AbsApi {
    
    private Context context;
    
    private String code;

    public ApiWechatLogin(Context context, String code) {
        this.context = context;
        this.code = code;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        // No user id or token is sent; this call is what returns them, inside the User parsed
        // below.
        params.add("code", code);
        params.add("deviceId", Util.getDeviceId(context));
        // The device model string from the platform is sent as the device type.
        params.add("deviceType", Build.MODEL);
        params.add("channel", Util.getTDChannel(context));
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
        return "habit/loginByWeChat";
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
                // If data is absent or the literal "null", an empty User is returned, so a failed
                // login is seen as a User with default fields.
                if (jo.has(DATA)) {
                    Object joData = getString(DATA);
                    if (joData != null && !joData.equals("null")) {

                        // Parsing stops at the first failing field and the exception is only
                        // logged, so a partly filled User can come back.
                        JSONObject mJson = new JSONObject((String)joData);

                        // Keep this field list in step with ApiUser, which builds User from the
                        // same keys.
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
