/*
 * Logs in with a phone number and a verification code through a form POST to
 * habit/loginByPhoneNumber, and parses the reply into a User. Unlike the habit requests, it sends
 * no stored userId or token. It identifies the device with the id and channel from Util and the
 * model from Build.MODEL. The parser lets ApiParser record ret and msg, then copies the account
 * fields in data, including the token, into a new User. Without data it returns an empty User, and
 * on error it prints the error and returns the partly filled User.
 */
package com.dk.hello.api;

import android.content.Context;
import android.os.Build;

import com.dk.hello.model.User;
import com.dk.hello.util.Util;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiPhoneLogin extends AbsApi {

    /**
     * Used only in getParams, to look up the device id and channel.
     */
    private Context context;
    /**
     * 电话号码
     */
    private String phoneNumber;
    /**
     * 验证码
     */
    private String code;

    public ApiPhoneLogin(Context context, String phoneNumber, String code) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.code = code;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("phoneNumber", phoneNumber);
        params.add("code", code);
        params.add("deviceId", Util.getDeviceId(context));
        // Build.MODEL is the device model name reported by Android, sent as deviceType.
        params.add("deviceType", Build.MODEL);
        params.add("channel", Util.getTDChannel(context));
        return params;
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
    public ApiParser getParser() {
        return new thisParser();
    }


    public class thisParser  extends ApiParser{
        @Override
        public Object parse(String jsonStr) {
            // Records ret and msg first; if the reply is not valid JSON, jo stays empty on a fresh
            // parser and an empty User is returned.
            super.parse(jsonStr);
            User res = new User();
            try {
                if(jo.has(DATA)){
                    String data = getString(DATA);
                    // A missing data key gives null, and a JSON null reads as "null"; both return
                    // the empty User.
                    if(data==null||data.equals("null")){
                        return res;
                    }
                    // Each field falls back to 0, false or null when it is missing or unreadable,
                    // so a reply without vip gives vip false rather than an error.
                    JSONObject jsonObject = new JSONObject(data);
                    res.setUserId(getIntByJSONObject(jsonObject,"userId"));
                    res.setDeviceId(getStringByJSONObject(jsonObject,"deviceId"));
                    res.setDeviceType(getStringByJSONObject(jsonObject,"deviceType"));
                    res.setCreateTime(getLongByJSONObject(jsonObject,"createTime"));
                    res.setWeChatId(getStringByJSONObject(jsonObject,"weChatId"));
                    res.setUserName(getStringByJSONObject(jsonObject,"userName"));
                    res.setHead(getStringByJSONObject(jsonObject,"head"));
                    res.setVip(getBooleanByJSONObject(jsonObject,"vip"));
                    res.setVipDeadTime(getLongByJSONObject(jsonObject,"vipDeadTime"));
                    res.setLastSync(getLongByJSONObject(jsonObject,"lastSync"));
                    // The habit requests in this package send the token and userId they find in
                    // HabitSharedPre; this parser only returns them in the User and stores nothing
                    // itself.
                    res.setToken(getStringByJSONObject(jsonObject,"token"));
                    res.setPhoneNumber(getStringByJSONObject(jsonObject,"phoneNumber"));
                    res.setExp(getIntByJSONObject(jsonObject,"exp"));
                    res.setTodayTotalAdd(getIntByJSONObject(jsonObject,"todayTotalAdd"));
                    res.setTodayTotalAddTime(getLongByJSONObject(jsonObject,"todayTotalAddTime"));
                    res.setLevel(getIntByJSONObject(jsonObject,"level"));
                    res.setLevelName(getStringByJSONObject(jsonObject,"levelName"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return res;
        }
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/loginByPhoneNumber";
    }

}
