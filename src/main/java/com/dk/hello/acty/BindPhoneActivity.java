/*
 * Screen for binding or replacing the user's phone number with an SMS code. The get-code button
 * checks the number, shows a progress state and requests a code; on Success a Handler countdown
 * keeps that button disabled for CD seconds. The bind button checks the code and sends number and
 * code together; on Success it saves the returned phone in HabitSharedPre and closes the screen.
 * Success and Failed tell the two requests apart by tag, and onPause and onResume stop and restart
 * the countdown.
 */
package com.dk.hello.acty;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.api.ApiBindPhoneNumber;
import com.dk.hello.api.ApiSmsCodeByBind;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.util.LogHelper;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;
import com.dk.hello.widget.FontTextView;
import com.dk.hello.widget.loadingButton.CircularProgressButton;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class BindPhoneActivity extends Activity implements OnApiListener {

    private FontTextView titleText;
    private EditText phoneNumberEdit;
    private EditText codeEdit;
    private CircularProgressButton getCodeBtn;
    private CircularProgressButton bindBtn;
    private String phoneNumber;
    /**
     * Countdown length in seconds and the idle value of codeCountDown; any value below it means a
     * countdown is running.
     */
    private final int CD = 60;
    private int codeCountDown = CD;
    private Handler mHandler;

    {
        // Each message 0 is one tick. From 60 the first tick gives 59, disables the button, shows
        // the seconds label and posts the next tick one second later. The tick after the counter
        // reaches 0 re-enables the button, labels it for a retry and resets the counter to CD,
        // which ends the chain.
        mHandler = new Handler(){
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if(codeCountDown<=0){
                            getCodeBtn.setEnabled(true);
                            getCodeBtn.setIdleText("重新获取");
                            codeCountDown = CD;
                        } else {
                            codeCountDown--;
                            if(getCodeBtn.isEnabled()) getCodeBtn.setEnabled(false);
                            getCodeBtn.setIdleText(codeCountDown + "秒");
                            mHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                        break;
                }
            };
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bind_phone);
        Util.setStatusBarColor(this);

        titleText = (FontTextView) findViewById(R.id.title);
        phoneNumberEdit = (EditText) findViewById(R.id.phone);
        codeEdit = (EditText) findViewById(R.id.code);
        getCodeBtn = (CircularProgressButton) findViewById(R.id.get_code);
        bindBtn = (CircularProgressButton) findViewById(R.id.bind);

        // A stored phone that is non-empty and not "0" counts as already bound, so the screen is
        // labelled as a change instead of a first bind.
        phoneNumber = HabitSharedPre.instance().getString("phone");
        if(!TextUtils.isEmpty(phoneNumber) && !phoneNumber.equals("0")){
            titleText.setText("更换手机号");
            bindBtn.setIdleText("确认更换");
        } else {
            titleText.setText("绑定手机号");
            bindBtn.setIdleText("确定绑定");
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(phoneNumberEdit.getText() == null || phoneNumberEdit.getText().toString().equals("")){
                    ToastHelper.show(BindPhoneActivity.this, "请填写手机号");
                    return;
                }
                // Only a minimum length is checked: fewer than 11 characters is refused, while
                // longer input is sent as it stands.
                if(phoneNumberEdit.length() < 11){
                    ToastHelper.show(BindPhoneActivity.this, "请填写正确的手机号");
                    return;
                }
                // The progress state set here is undone by Success or Failed, which switch
                // indeterminate mode off and set progress back to 0.
                getCodeBtn.setIndeterminateProgressMode(true);
                getCodeBtn.setProgress(1);
                HttpRestClient.api(new ApiSmsCodeByBind(phoneNumberEdit.getText().toString()), BindPhoneActivity.this);
            }
        });
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(codeEdit.getText() == null || codeEdit.getText().toString().equals("")){
                    ToastHelper.show(BindPhoneActivity.this, "请填写验证码");
                    return;
                }
                // Codes shorter than 4 characters are refused before any request is made.
                if(codeEdit.length() < 4){
                    ToastHelper.show(BindPhoneActivity.this, "请填写正确的验证码");
                    return;
                }
                bindBtn.setIndeterminateProgressMode(true);
                bindBtn.setProgress(1);
                TCAgent.onEvent(BindPhoneActivity.this, "AddHabit_添加目标  契约金引导 - 立即前往");
                // The number is read from the field again, so what is sent with the code is the
                // field's current text, not necessarily the number the code was sent to.
                HttpRestClient.api(new ApiBindPhoneNumber(phoneNumberEdit.getText().toString(), codeEdit.getText().toString()), BindPhoneActivity.this);
            }
        });
        // Any editor action on the code field runs the bind click, with all of its checks.
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                bindBtn.callOnClick();
                return false;
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        TCAgent.onPageStart( this, getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // Resumes a countdown that onPause stopped; at CD no countdown is running, so nothing is
        // posted.
        if(codeCountDown < CD) mHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void Success(String tag, Object data) {
        // Tags name the API path of each request and decide which button gets reset.
        if(tag.equals("habit/getSmsCodeByBind")){
            getCodeBtn.setIndeterminateProgressMode(false);
            getCodeBtn.setProgress(0);
            // The first tick runs at once, so the label switches to the seconds count without a
            // one-second wait.
            mHandler.sendEmptyMessage(0);
        } else if(tag.equals("habit/bindPhoneNumber")){
            bindBtn.setIndeterminateProgressMode(false);
            bindBtn.setProgress(0);
            // The bind response data is the bound phone string, stored under the same key that
            // onCreate reads.
            String phone = (String) data;
            HabitSharedPre.instance().setString("phone", phone);
            LogHelper.i(this.getClass(), "bind phone :" + phone);
            ToastHelper.show(this, "绑定手机号成功");
            finish();
        }
    }

    @Override
    public void Failed(String tag, String data) {
        // The server message is shown for either request; only the matching button is reset, and a
        // failed code request starts no countdown.
        ToastHelper.show(this, data);
        if(tag.equals("habit/getSmsCodeByBind")){
            getCodeBtn.setIndeterminateProgressMode(false);
            getCodeBtn.setProgress(0);
        } else if(tag.equals("habit/bindPhoneNumber")){
            bindBtn.setIndeterminateProgressMode(false);
            bindBtn.setProgress(0);
        }
    }

    @Override public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
        MobclickAgent.onPause(this);
        // The countdown stops while the screen is paused and goes on in onResume.
        if(mHandler != null) mHandler.removeMessages(0);
    }

}
