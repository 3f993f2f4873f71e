/*
 * Signs a user in with a WeChat authorization code. getParams posts the code together with this
 * device's id, model name and channel to habit/loginByWeChat, and the nested parser builds a User
 * from the reply's data object. Unlike the other user calls in this package, the request carries
 * no stored user id or token. The returned User gets its token, along with the other profile
 * fields, from the reply.
 */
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

    /**
     * The context is used only inside getParams to look up the device id and channel, so it must
     * still be usable when the request is built.
     */
    public ApiWechatLogin(Context context, String code) {
        this.context = context;
        this.code = code;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("code", code);
        params.add("deviceId", Util.getDeviceId(context));
        // deviceType is filled from Build.MODEL, the handset's model name as reported by Android.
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
        public Object parse(String jsonStr) {
            super.parse(jsonStr);
            
            // Created up front so that a User object is returned even if data is missing or the
            // parse throws.
            User user = new User();

            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    // A real null and the text "null" are both skipped, because parsing "null" as
                    // a JSONObject would throw.
                    if (data != null && !data.equals("null")) {

                        JSONObject dataJo = new JSONObject(data);

                        // This field mapping is the same as the one in ApiUser's parser, so any
                        // change to the user payload has to be made in both places.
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
                // Exceptions are printed and swallowed. A partly filled User is returned if the
                // failure came midway through the setters.
                e.printStackTrace();
            }
            return user;
        }

    }

}
