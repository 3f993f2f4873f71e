// Stand-in for the QQ open SDK (com.tencent.connect.UserInfo), not its real code: the SDK is not
// served by any package registry. getUserInfo answers, on the main looper, with the profile of the
// local QQ account (keys nickname, sex, figureurl_qq_2, as LoginActivity reads them), or with an
// error when the token holds no valid session. The avatar URL is on the app's own backend.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dk.hello.Global;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (token == null || !token.isSessionValid()) {
                    listener.onError(new UiError(100030, "QQ登录已失效", "no valid session"));
                    return;
                }
                JSONObject info = new JSONObject();
                try {
                    info.put("ret", 0);
                    info.put("msg", "");
                    info.put("nickname", Tencent.LOCAL_NICKNAME);
                    info.put("sex", "男");
                    info.put("figureurl_qq_2", Global.SERVER_URL + "img/qq_" + token.getOpenId() + ".png");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(info);
            }
        });
    }
}
