/*
 * Signs the user in by phone number and SMS code, by WeChat or by QQ. Each way sends a request and
 * gets its answer back in Success or Failed, told apart by the API path. On success the user's
 * session and profile are written to HabitSharedPre and the habit list is opened in place of this
 * screen. The SMS button runs a 60-second countdown on mHandler, and codeCountDown also decides
 * whether typing may re-enable the button. WeChat login finishes in onResume, once
 * Application.WechatLoginCode holds a code. QQ login goes through the Tencent SDK,
 * onActivityResult and BaseUiListener.
 */
package com.dk.hello.acty;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dk.hello.Application;
import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.api.ApiPhoneLogin;
import com.dk.hello.api.ApiQQLogin;
import com.dk.hello.api.ApiSmsCode;
import com.dk.hello.api.ApiWechatLogin;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.model.User;
import com.dk.hello.util.LogHelper;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;
import com.dk.hello.widget.loadingButton.CircularProgressButton;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login buttons show their busy and enabled states until the matching answer resets them in
 * Success or Failed.
 */
public class LoginActivity extends Activity implements OnApiListener {
    private EditText phoneNumberEdit, codeEdit;
    private CircularProgressButton getCodeBtn, loginBtn;
    private View wechatLoginBtn, qqLoginBtn;
    /**
     * The countdown length in seconds. A codeCountDown equal to CD means no countdown is running.
     */
    private final int CD = 60;
    private int codeCountDown = CD;
    /**
     * This listener is created on the first QQ click and reused, and onActivityResult passes it to
     * the SDK.
     */
    private BaseUiListener baseUiListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        Util.setStatusBarColor(this, R.color.green_5);

        phoneNumberEdit = (EditText) findViewById(R.id.phone);
        codeEdit = (EditText) findViewById(R.id.code);
        getCodeBtn = (CircularProgressButton) findViewById(R.id.get_code);
        loginBtn = (CircularProgressButton) findViewById(R.id.login);

        wechatLoginBtn = findViewById(R.id.wechat_login);
        qqLoginBtn = findViewById(R.id.qq_login);

        getCodeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneNumberEdit.getText() == null || phoneNumberEdit.getText().toString().equals("")) {
                    ToastHelper.show(LoginActivity.this, "请填写手机号");
                    return;
                }
                // Only the length is checked: anything of 11 or more characters is sent as typed.
                if (phoneNumberEdit.length() < 11) {
                    ToastHelper.show(LoginActivity.this, "请填写正确的手机号");
                    return;
                }
                getCodeBtn.setIndeterminateProgressMode(true);
                // Indeterminate mode with progress 1 shows the button as busy. Success and Failed
                // set it back to 0 for this path.
                getCodeBtn.setProgress(1);
                // The answer returns under "habit/getSmsCode". Success then starts the countdown.
                HttpRestClient.api(new ApiSmsCode(phoneNumberEdit.getText().toString()), LoginActivity.this);
                TCAgent.onEvent(LoginActivity.this, "Login_登录  获取验证码");
            }
        });

        loginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeEdit.getText() == null || codeEdit.getText().toString().equals("")) {
                    ToastHelper.show(LoginActivity.this, "请填写验证码");
                    return;
                }
                // Codes shorter than 4 characters are rejected before any request is made.
                if (codeEdit.length() < 4) {
                    ToastHelper.show(LoginActivity.this, "请填写正确的验证码");
                    return;
                }
                loginBtn.setIndeterminateProgressMode(true);
                loginBtn.setProgress(1);
                // The answer returns under "habit/loginByPhoneNumber".
                HttpRestClient.api(new ApiPhoneLogin(LoginActivity.this, phoneNumberEdit.getText().toString(),
                        codeEdit.getText().toString()), LoginActivity.this);
                TCAgent.onEvent(LoginActivity.this, "Login_登录  手机登录");
            }
        });

        phoneNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // During the countdown the button stays disabled.
                if (s.length() > 0 && codeCountDown == CD) {
                    getCodeBtn.setEnabled(true);
                } else {
                    getCodeBtn.setEnabled(false);
                }
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action on the code field, such as the keyboard's done key, runs the
                // same checks as tapping login. Returning false lets the default action run as
                // well.
                loginBtn.callOnClick();
                return false;
            }
        });

        wechatLoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(LoginActivity.this, "Login_登录  微信登录");
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_login_3habit_state";
                // This sends the WeChat authorization request. onResume finishes the login once
                // Application.WechatLoginCode is non-empty.
                Application.api.sendReq(req);
            }
        });

        qqLoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(LoginActivity.this, "Login_登录  QQ登录");
                // While a QQ session is still valid, the click does nothing.
                if (!Application.mTencent.isSessionValid()) {
                    if (baseUiListener == null)
                        baseUiListener = new BaseUiListener();
                    Application.mTencent.login(LoginActivity.this, "all", baseUiListener);
                }
            }
        });
        // Requests the phone-state permission with request code 0 when it is not yet granted.
        getPermission();
        phoneNumberEdit.setFocusable(true);
        phoneNumberEdit.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // The countdown continues if one was running when the screen paused. Example: paused at
        // 42, the next tick a second after resume shows 41.
        if (codeCountDown < CD) mHandler.sendEmptyMessageDelayed(0, 1000);
        // The code is used once and cleared afterwards, so a later resume does not send it again.
        // The buttons stay disabled until the answer re-enables them.
        if (!TextUtils.isEmpty(Application.WechatLoginCode)) {
            loginBtn.setEnabled(false);
            wechatLoginBtn.setEnabled(false);
            HttpRestClient.api(new ApiWechatLogin(LoginActivity.this, Application.WechatLoginCode), LoginActivity.this);
            Application.WechatLoginCode = "";
        }
    }

    private void getPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
        MobclickAgent.onPause(this);
        // The countdown stops while the screen is paused and goes on in onResume.
        if (mHandler != null) mHandler.removeMessages(0);
    }

    /**
     * One tick per second while a countdown runs. From 60 the first tick shows "59秒"; 60 ticks
     * later the value is 0. The following tick re-enables the button, shows "重新获取" and resets to
     * CD.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 0) {
                if (codeCountDown <= 0) {
                    getCodeBtn.setEnabled(true);
                    getCodeBtn.setIdleText("重新获取");
                    codeCountDown = CD;
                } else {
                    // Each tick schedules the next one, and onPause removes any pending tick.
                    codeCountDown--;
                    if (getCodeBtn.isEnabled()) getCodeBtn.setEnabled(false);
                    getCodeBtn.setIdleText(codeCountDown + "秒");
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    @Override
    public void Success(String apiName, Object data) {
        if (apiName.equals("habit/getSmsCode")) {
            getCodeBtn.setIndeterminateProgressMode(false);
            getCodeBtn.setProgress(0);
            // An immediate message starts the countdown; later ticks come one second apart.
            mHandler.sendEmptyMessage(0);
        } else if (apiName.equals("habit/loginByPhoneNumber")) {
            loginBtn.setIndeterminateProgressMode(false);
            loginBtn.setProgress(0);
            User user = (User) data;

            // These keys hold the signed-in session and profile. Phone login also stores the
            // experience and level fields, which the WeChat and QQ branch does not write.
            HabitSharedPre.instance().setInt("userId", user.getUserId());
            HabitSharedPre.instance().setString("userName", user.getUserName());
            HabitSharedPre.instance().setString("head", user.getHead());
            HabitSharedPre.instance().setString("token", user.getToken());
            HabitSharedPre.instance().setBoolean("isVip", user.isVip());
            HabitSharedPre.instance().setLong("vipDeadTime", user.getVipDeadTime());
            HabitSharedPre.instance().setString("phone", user.getPhoneNumber());

            HabitSharedPre.instance().setInt("exp", user.getExp());
            HabitSharedPre.instance().setInt("todayTotalAdd", user.getTodayTotalAdd());
            HabitSharedPre.instance().setLong("todayTotalAddTime", user.getTodayTotalAddTime());
            HabitSharedPre.instance().setInt("level", user.getLevel());
            HabitSharedPre.instance().setString("levelName", user.getLevelName());

            LogHelper.i(getClass(), "save to sharedPre :" + user.getUserName());

            ToastHelper.show(this, "登录成功");
            try {
                // The analytics sign-in is tagged with the app channel read from the manifest
                // metadata. Any failure there is only logged, so login still goes on.
                MobclickAgent.onProfileSignIn(Util.getAppMetaData(Application.sContext, "UMENG_CHANNEL"), "" + user.getUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The login screen is finished, so back from the list does not return to it.
            startActivity(new Intent(LoginActivity.this, HabitListActivity.class));

            finish();
        } else if (apiName.equals("habit/loginByWeChat") || apiName.equals("habit/loginByQQ")) {
            // These buttons were disabled in onResume and in the QQ user-info callback until the
            // server answered.
            loginBtn.setEnabled(true);
            wechatLoginBtn.setEnabled(true);
            qqLoginBtn.setEnabled(true);
            User user = (User) data;

            HabitSharedPre.instance().setInt("userId", user.getUserId());
            HabitSharedPre.instance().setString("userName", user.getUserName());
            HabitSharedPre.instance().setString("head", user.getHead());
            HabitSharedPre.instance().setString("token", user.getToken());
            HabitSharedPre.instance().setBoolean("isVip", user.isVip());
            HabitSharedPre.instance().setLong("vipDeadTime", user.getVipDeadTime());
            HabitSharedPre.instance().setString("phone", user.getPhoneNumber());
            LogHelper.i(getClass(), "save to sharedPre :" + user.getUserName());
            if (apiName.equals("habit/loginByWeChat")) {
                TCAgent.onEvent(LoginActivity.this, "Login_登录  微信登录成功");
                ToastHelper.show(this, "微信登录成功");
            } else {
                TCAgent.onEvent(LoginActivity.this, "Login_登录  QQ登录成功");
                ToastHelper.show(this, "QQ登录成功");
            }
            startActivity(new Intent(LoginActivity.this, HabitListActivity.class));
            finish();
        }
    }

    @Override
    public void Failed(String apiName, String msg) {
        // Every failure shows the server's message first, before the path-specific reset.
        ToastHelper.show(this, msg);
        if (apiName.equals("habit/getSmsCode")) {
            getCodeBtn.setIndeterminateProgressMode(false);
            getCodeBtn.setProgress(0);
        } else if (apiName.equals("habit/loginByPhoneNumber")) {
            TCAgent.onEvent(LoginActivity.this, "Login_登录  手机登录失败");
            loginBtn.setIndeterminateProgressMode(false);
            loginBtn.setProgress(0);
        } else if (apiName.equals("habit/loginByWeChat") || apiName.equals("habit/loginByQQ")) {
            if (apiName.equals("habit/loginByWeChat")) {
                TCAgent.onEvent(LoginActivity.this, "Login_登录  微信登录失败");
            } else {
                TCAgent.onEvent(LoginActivity.this, "Login_登录  QQ登录失败");
            }
            // The social login buttons become usable again, so the user can retry.
            wechatLoginBtn.setEnabled(true);
            qqLoginBtn.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ login and app bar request codes
        if (requestCode == 11101 ||
                requestCode == 10102) {
            // The QQ SDK needs this result to deliver the outcome to the listener.
            Tencent.onActivityResultData(requestCode, resultCode, data, baseUiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the QQ authorization result. It copies openid, access_token and expires_in into the
     * shared Tencent instance, then asks for the user's profile. It then sends the openid,
     * nickname and avatar URL to the server as a QQ login.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            LogHelper.i(getClass(), "onComplete");
            String openId = "";
            String accessToken = "", expires = "";
            // optString gives "" for a missing openid, while getString throws when the token or
            // expiry is missing. The catch only logs this, so empty values can reach
            // setAccessToken.
            try {
                openId = ((JSONObject) response).optString("openid");
                accessToken = ((JSONObject) response).getString("access_token");
                expires = ((JSONObject) response).getString("expires_in");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Application.mTencent.setOpenId(openId);
            Application.mTencent.setAccessToken(accessToken, expires);
            LogHelper.i(LoginActivity.this.getClass(), "开始获取用户信息 " + Application.mTencent.isSessionValid());
            UserInfo ui = new UserInfo(LoginActivity.this, Application.mTencent.getQQToken());
            ui.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    LogHelper.i(LoginActivity.this.getClass(), "onComplete2 " + response.toString());
                    JSONObject json = (JSONObject) response;
                    String nick = json.optString("nickname");
                    String sex = json.optString("sex");
                    // The avatar URL is read from the "figureurl_qq_2" field of the profile
                    // response.
                    String imageUrl = json.optString("figureurl_qq_2");
                    boolean isMale = true;
                    if (sex.equals("男")) {
                        isMale = true;
                    } else {
                        isMale = false;
                    }
                    // The QQ button stays disabled until Success or Failed answers
                    // "habit/loginByQQ".
                    qqLoginBtn.setEnabled(false);
                    HttpRestClient.api(new ApiQQLogin(LoginActivity.this, Application.mTencent.getOpenId(), nick, imageUrl), LoginActivity.this);
                }

                @Override
                public void onError(UiError e) {
                    // A failed profile request is only logged, and no server login is attempted.
                    LogHelper.i(LoginActivity.this.getClass(), "errorDetail" + e.errorDetail + " errorMessage" + e.errorMessage + " errorCode" + e.errorCode);
                }

                @Override
                public void onCancel() {
                    LogHelper.i(getClass(), "onCancel");
                }
            });
        }

        @Override
        public void onError(UiError e) {
            // An authorization error or cancel is only logged, and the buttons are left as they
            // are.
            LogHelper.i(getClass(), "onError code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            LogHelper.i(getClass(), "onCancel ");
        }
    }
}
