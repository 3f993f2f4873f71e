/*
 * A settings screen that shows the app version and user id and offers these actions: bind or
 * change a phone number, toggle the stored "exp_open" flag, share the app, redeem a coupon, send
 * feedback and log out. Most button handlers record an analytics event and then open another
 * activity, show a dialog, or send a request through HttpRestClient with this activity as the
 * listener. Replies arrive in Success or Failed, which branch on the request path string. A logout
 * reply, a failed logout or an expired-token error all run logoutHandle, which clears the local
 * session and restarts at the splash screen. onResume and onPause bracket analytics page tracking,
 * and onResume also redraws the phone row.
 */
package com.dk.hello.acty;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.dk.hello.Application;
import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.api.ApiExchangeCoupons;
import com.dk.hello.api.ApiLoginOut;
import com.dk.hello.api.ApiSendFeedback;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.tableWidget.WidgetHabitUtil;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;
import com.dk.hello.widget.FontButton;
import com.dk.hello.widget.FontTextView;
import com.dk.hello.xly.AppUtils;
import com.kyleduo.switchbutton.SwitchButton;
import com.necer.ndialog.NDialog;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class MoreSetActivity extends Activity implements OnApiListener {

    /**
     * Views looked up once in onCreate; bindPhone, bindPhoneArrow and bindPhoneText are rewritten
     * in each onResume to match the stored phone number.
     */
    FontButton bindPhone;
    FontButton closeExp;
    FontButton version;

    View toCoolApk;
    View bindPhoneArrow;
    FontTextView bindPhoneText;
    View couponsView;
    View toCoolApkView;

    SwitchButton closeExpSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_more_set);
        Util.setStatusBarColor(this);

        toCoolApkView = findViewById(R.id.to_coolapk_layout);
        toCoolApk = findViewById(R.id.to_coolapk);
        couponsView = findViewById(R.id.coupons);
        version = (FontButton) findViewById(R.id.version);
        bindPhone = (FontButton) findViewById(R.id.bind_phone);
        bindPhoneArrow = findViewById(R.id.bind_phone_arrow);
        bindPhoneText = (FontTextView) findViewById(R.id.bind_phone_text);
        closeExp = (FontButton) findViewById(R.id.close_exp);
        closeExpSwitch = (SwitchButton) findViewById(R.id.close_exp_switch);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setColorFilter(ThemeUtil.getColor4(this));

        FontTextView titleTv = (FontTextView) findViewById(R.id.title);
        titleTv.setTextColor(ThemeUtil.getColor4(this));

        closeExpSwitch.setTintColor(ThemeUtil.getColor4(this));

        // Builds the text as versionName-versionCode, followed by the stored userId in
        // parentheses; for example, name 1.2, code 12 and user 345 give "1.2-12 (345)".
        String versionName = Util.getVersionName(this) + "-" + Util.getVersionCode(this);
        version.setText("当前版本：" + versionName + " (" + HabitSharedPre.instance().getInt("userId") + ")");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.bind_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(MoreSetActivity.this, "MoreSet_更多设置  绑定手机");
                Intent intent = new Intent(MoreSetActivity.this, BindPhoneActivity.class);
                startActivity(intent);
            }
        });

        // The flag reads as true when it has never been stored, so the switch starts checked on a
        // fresh install.
        boolean expOpen = HabitSharedPre.instance().getBooleanDefTrue("exp_open");
        closeExpSwitch.setChecked(expOpen);
        // A tap on the whole row flips the switch and writes its new state, so the user does not
        // have to hit the small switch itself.
        closeExp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeExpSwitch.toggle();
                HabitSharedPre.instance().setBoolean("exp_open", closeExpSwitch.isChecked());
            }
        });

        // This listener covers taps made directly on the switch, keeping the stored flag equal to
        // what the switch shows.
        closeExpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HabitSharedPre.instance().setBoolean("exp_open", isChecked);
            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(MoreSetActivity.this, "MoreSet_更多设置  分享");
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, "【" + getString(R.string.app_name) + "】你的未来，就在现在。http://a.app.qq.com/o/simple.jsp?pkgname=com.eve.habit");
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "分享APP"));
            }
        });

        // This row is always hidden, so toCoolApk gets no click handler.
        toCoolApkView.setVisibility(View.GONE);
        couponsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(MoreSetActivity.this, "MoreSet_优惠券兑换  弹框");
                showCouponsDialog();
            }
        });

        findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(MoreSetActivity.this, "MoreSet_更多设置  意见反馈弹框");
                showFeedbackDialog();
            }
        });

        findViewById(R.id.cooper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(MoreSetActivity.this, "MoreSet_更多设置  合作");
                new AlertDialog.Builder(MoreSetActivity.this)
                        .setIcon(R.drawable.icon)
                        .setTitle(AppUtils.getAppName())
                        .setMessage("邮箱已复制到剪贴板，请将合作事宜通过邮件告知。谢谢。")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ToastHelper.show(MoreSetActivity.this, "邮箱已复制");
                            }
                        })
                        .show();
            }
        });

        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(MoreSetActivity.this, "MoreSet_更多设置  退出登录");

                // Logout needs confirmation; the negative button has an empty handler and only
                // closes the dialog.
                new AlertDialog.Builder(MoreSetActivity.this)
                        .setIcon(R.drawable.icon)
                        .setTitle(AppUtils.getAppName())
                        .setMessage("确定要退出登录？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
        MobclickAgent.onResume(this);

        // An empty value or the string "0" both count as no bound phone. Because this runs on
        // every resume, the row updates after returning from BindPhoneActivity.
        String phone = HabitSharedPre.instance().getString("phone");
        if (!TextUtils.isEmpty(phone) && !phone.equals("0")) {
            bindPhone.setText("更换手机号");
            bindPhoneArrow.setVisibility(View.GONE);
            bindPhoneText.setText(phone);
        } else {
            bindPhone.setText("绑定手机号");
            bindPhoneArrow.setVisibility(View.VISIBLE);
            bindPhoneText.setText("");
        }
    }

    private void logout() {
        // Only sends the request. Local cleanup waits for the reply, and logoutHandle runs on both
        // success and failure of this call.
        HttpRestClient.api(new ApiLoginOut(), this);
    }

    private void showCouponsDialog() {
        NDialog dialog = new NDialog(this);
        dialog.setTitle("请输入优惠券编码")
                .setTitleColor(Color.parseColor("#0d6557"))
                .setTitleSize(15)
                .setInputText("")
                .setInputTextColor(Color.parseColor("#0d6557"))
                .setInputTextSize(15)
                .setInputType(InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE)
                .setInputLineColor(Color.parseColor("#177c6c"))
                .setPositiveButtonText("提交")
                .setPositiveTextColor(Color.parseColor("#177c6c"))
                .setNegativeButtonText("取消")
                .setNegativeTextColor(Color.parseColor("#239381"))
                .setOnInputListener(new NDialog.OnInputListener() {
                    @Override
                    public void onClick(String inputText, int which) {
                        // Only which == 1 submits; any other button value leaves the dialog
                        // without sending anything.
                        if (which == 1) {
                            // Input made only of spaces counts as empty, so no request is made for
                            // it.
                            if (inputText.trim().length() == 0) {
                                ToastHelper.show(MoreSetActivity.this, "优惠券编码不能为空");
                                return;
                            }

                            TCAgent.onEvent(MoreSetActivity.this, "MoreSet_优惠券兑换");
                            // The trimmed code is sent, and the outcome is reported through
                            // Success or Failed under the path "habit/exchangeCoupons".
                            HttpRestClient.api(new ApiExchangeCoupons(inputText.trim()), MoreSetActivity.this);
                        }
                    }
                }).create(200)
                .show();
    }

    private void showFeedbackDialog() {
        NDialog dialog = new NDialog(this);
        dialog.setTitle("意见反馈（如需回复，请绑定手机号）")
                .setTitleColor(Color.parseColor("#0d6557"))
                .setTitleSize(15)
                .setInputText("")
                .setInputTextColor(Color.parseColor("#0d6557"))
                .setInputTextSize(15)
                .setInputType(InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE)
                .setInputLineColor(Color.parseColor("#177c6c"))
                .setPositiveButtonText("提交")
                .setPositiveTextColor(Color.parseColor("#177c6c"))
                .setNegativeButtonText("取消")
                .setNegativeTextColor(Color.parseColor("#239381"))
                .setOnInputListener(new NDialog.OnInputListener() {
                    @Override
                    public void onClick(String inputText, int which) {
                        if (which == 1) {
                            if (inputText.trim().length() == 0) {
                                ToastHelper.show(MoreSetActivity.this, "反馈内容不能为空");
                                return;
                            }

                            TCAgent.onEvent(MoreSetActivity.this, "MoreSet_更多设置  意见反馈 - 提交");
                            HttpRestClient.api(new ApiSendFeedback(inputText.trim()), MoreSetActivity.this);
                            // This thank-you toast appears as soon as the request is queued,
                            // before the server replies; Success shows the same text again when
                            // the reply arrives.
                            ToastHelper.show(MoreSetActivity.this, "感谢您的反馈");
                        }
                    }
                }).create(200)
                .show();
    }

    /**
     * Clears the stored session, resets the home-screen widget state, signs out of the third-party
     * login and the analytics profile, then restarts at SplashActivity.
     */
    private void logoutHandle() {
        HabitSharedPre.instance().logout();
        WidgetHabitUtil.logout(this);
        Application.mTencent.logout(this);
        MobclickAgent.onProfileSignOff();

        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the whole back stack, so Back after logout
        // cannot return to screens of the old session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void Success(String url, Object response) {
        // The path strings must match the ones the api request classes report; a reply with any
        // other path is ignored here.
        if (url.equals("habit/sendFeedback")) {
            ToastHelper.show(this, "感谢您的反馈");
        } else if (url.equals("habit/exchangeCoupons")) {
            // Sets the shared refresh flag so that user data can be reloaded after a successful
            // redemption.
            Application.tempNeedRefreshUser = true;
            ToastHelper.show(this, "优惠券兑换成功");
        } else if (url.equals("habit/loginOut")) {
            logoutHandle();
        }
    }

    @Override
    public void Failed(String url, String errMsg) {
        // Every failure shows the server's error message as a toast before any branching happens.
        ToastHelper.show(this, errMsg);

        // An expired token forces a local logout whichever request failed. A failed logout request
        // also clears the local session, so the user is never left signed in after confirming
        // logout.
        if (errMsg.equals("用户登录Token过期")) {
            logoutHandle();
        } else if (url.equals("habit/loginOut")) {
            logoutHandle();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the page start and resume calls in onResume so that analytics time the page
        // while it is visible.
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

}
