/*
 * Fetches the splash video switch and URL: it POSTs userId and token to habit/getAppConfig and
 * maps data.mediaOpen and data.mp4Url onto an AppConfig.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.AppConfig;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 获取应用配置（开屏视频开关和地址），首次打开时请求，可在登录前调用
 */
public class ApiGetAppConfig extends AbsApi {

    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        // Before sign-in, userId reads as 0 and token as null from HabitSharedPre.
        p.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        p.add("token", HabitSharedPre.instance().getString("token"));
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
        return "habit/getAppConfig";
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
            // An AppConfig is always returned, never null, and without data its fields keep
            // whatever defaults AppConfig gives them.
            AppConfig config = new AppConfig();
            try {
                if (jo.has(DATA)) {
                    String data = getString(DATA);
                    if (data != null && !data.equals("null")) {
                        JSONObject dataJo = new JSONObject(data);
                        config.setMediaOpen(getBooleanByJSONObject(dataJo, "mediaOpen"));
                        // If reading mediaOpen throws, mp4Url is not read either, since both share
                        // one try.
                        config.setMp4Url(getStringByJSONObject(dataJo, "mp4Url"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return config;
        }
    }
}
