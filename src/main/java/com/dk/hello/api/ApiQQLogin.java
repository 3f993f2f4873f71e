/*
 * Logs in by posting a caller-given openid, nickname and userHead, together with the device id,
 * device model and channel, to habit/loginByQQ, and parses the reply into a User. Nothing from
 * HabitSharedPre is sent. The parser lets ApiParser record ret and msg, then maps the same account
 * fields as the phone-number login, except weChatId, which is never set here. With no data an
 * empty User is returned; errors are printed and the partly filled User is returned.
 */
package com.dk.hello.api;

import android.content.Context;
import android.os.Build;

import com.dk.hello.model.User;
import com.dk.hello.util.Util;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiQQLogin extends AbsApi {

    /**
     * Used only in getParams, to look up the device id and channel.
     */
    private Context context;
    private String openid;
    private String nickname;

    private String userHead;


    public ApiQQLogin(Context context, String openid,String nickname,String userHead) {
        this.context = context;
        this.openid = openid;
        this.nickname = nickname;
        this.userHead = userHead;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("deviceId", Util.getDeviceId(context));
        params.add("deviceType", Build.MODEL);
        params.add("channel", Util.getTDChannel(context));
        // The three caller-given values are added exactly as passed to the constructor.
        params.add("openid", openid);
        params.add("nickname", nickname);
        params.add("userHead", userHead);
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
            // Fills jo, ret and message; invalid JSON leaves jo empty on a fresh parser, so an
            // empty User is returned.
            super.parse(jsonStr);
            User res = new User();
            try {
                if(jo.has(DATA)){
                    String data = getString(DATA);
                    // A missing key gives null, and a JSON null comes back as the text "null";
                    // both return the empty User.
                    if(data==null||data.equals("null")){
                        return res;
                    }
                    // Missing or unreadable fields fall back to 0, false or null through the
                    // ApiParser helpers, so one bad field does not stop the rest.
                    JSONObject jsonObject = new JSONObject(data);
                    res.setUserId(getIntByJSONObject(jsonObject,"userId"));
                    res.setDeviceId(getStringByJSONObject(jsonObject,"deviceId"));
                    res.setDeviceType(getStringByJSONObject(jsonObject,"deviceType"));
                    res.setCreateTime(getLongByJSONObject(jsonObject,"createTime"));
                    res.setUserName(getStringByJSONObject(jsonObject,"userName"));
                    res.setHead(getStringByJSONObject(jsonObject,"head"));
                    res.setVip(getBooleanByJSONObject(jsonObject,"vip"));
                    res.setVipDeadTime(getLongByJSONObject(jsonObject,"vipDeadTime"));
                    res.setLastSync(getLongByJSONObject(jsonObject,"lastSync"));
                    // The token is only placed in the returned User; storing it for later requests
                    // is left to the caller.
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
        return "habit/loginByQQ";
    }

}
