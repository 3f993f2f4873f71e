/*
 * Logs in with the "test" login type by posting a name plus this device's id and model to
 * habit/login, and maps the reply's DATA object onto a User. No stored credentials are sent; the
 * reply's userId and token are copied into the returned User. The Context is kept from
 * construction only to look up the device id when params are built.
 */
package com.dk.hello.api;

import android.content.Context;
import android.os.Build;

import com.dk.hello.model.User;
import com.dk.hello.util.Util;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiTestLogin extends AbsApi{

    /**
     * Held for the life of the request object and used only in getParams.
     */
    private Context context;
    private String name;

    public ApiTestLogin(Context context, String name){
        this.context = context;
        this.name = name;
    }

    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        p.add("loginType", "test");
        p.add("name", name);
        // Util.getDeviceId and Build.MODEL are read when params are built, not at construction.
        p.add("deviceId", Util.getDeviceId(context));
        // Build.MODEL is the device model string reported by Android.
        p.add("deviceType", Build.MODEL);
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
        return "habit/login";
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
            User user = new User();
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    // A null or "null" DATA returns a User with all fields at their defaults.
                    if(data==null||data.equals("null")){
                        return user;
                    }
                    JSONObject dataJo = new JSONObject(data);
                    // Fields are set in order; if one read throws, those before it keep their
                    // values and the rest stay at defaults.
                    user.setUserId(getIntByJSONObject(dataJo, "userId"));
                    user.setDeviceId(getStringByJSONObject(dataJo, "deviceId"));
                    user.setDeviceType(getStringByJSONObject(dataJo, "deviceType"));
                    user.setCreateTime(getLongByJSONObject(dataJo, "createTime"));
                    user.setWeChatId(getStringByJSONObject(dataJo, "weChatId"));
                    user.setUserName(getStringByJSONObject(dataJo, "userName"));
                    user.setHead(getStringByJSONObject(dataJo, "head"));
                    // vip is read as a boolean and vipDeadTime as a long, both stored without
                    // conversion.
                    user.setVip(getBooleanByJSONObject(dataJo, "vip"));
                    user.setVipDeadTime(getLongByJSONObject(dataJo, "vipDeadTime"));
                    user.setLastSync(getLongByJSONObject(dataJo, "lastSync"));
                    user.setToken(getStringByJSONObject(dataJo, "token"));
                    user.setPhoneNumber(getStringByJSONObject(dataJo, "phoneNumber"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return user;
        }
    }
}
