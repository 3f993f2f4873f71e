// Stand-in for the QQ open SDK (com.tencent.connect.auth), not its real code: the SDK is not
// served by any package registry. The session a Tencent instance holds: openid and access token
// with its expiry time.
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {
    private String openId;
    private String accessToken;
    private long expireTime;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn: seconds from now, as the login answer gives it. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        expireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
                && System.currentTimeMillis() < expireTime;
    }
}
