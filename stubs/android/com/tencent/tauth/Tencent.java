// Stand-in for the QQ open SDK (com.tencent.tauth.Tencent), not its real code: the SDK is not
// served by any package registry and no QQ app is here. login() answers through the listener,
// posted to the main looper like the SDK's asynchronous callback, with the one local QQ account
// below (keys openid, access_token, expires_in, as LoginActivity reads them).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /** The local QQ account every login answers with. */
    public static final String LOCAL_OPENID = "6F1C0B2E9A7D4C3B8E5F0A1D2C3B4A59";
    public static final String LOCAL_ACCESS_TOKEN = "A8F81E1A5CFDA84255E3E1FFF1C119B7";
    public static final String LOCAL_EXPIRES_IN = "7776000";
    public static final String LOCAL_NICKNAME = "本机QQ用户";

    private final QQToken qqToken = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        // This stub ignores appId and context. In the SDK, the instance is tied to the given app
        // id.
        return new Tencent();
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", LOCAL_OPENID);
            response.put("access_token", LOCAL_ACCESS_TOKEN);
            response.put("expires_in", LOCAL_EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onComplete(response);
            }
        });
        return 0;
    }

    /** No QQ activity is ever started here, so there is no result to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        return qqToken.isSessionValid();
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public String getOpenId() {
        return qqToken.getOpenId();
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public void logout(Context context) {
        qqToken.setOpenId(null);
        qqToken.setAccessToken(null, "0");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
