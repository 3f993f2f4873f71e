/*
 * Shows the deposit (契约金) page for the habit held in Application.tempDepositHabit. It lets the
 * user pick an amount and a payment method, and shows the payment state by making exactly one of
 * three layouts visible: unpaid, paid or refund. Tapping pay opens a reused PaySelectDialog, and
 * server replies arrive in Success. For an Alipay order, Success stores orderInfo and runs
 * payRunnable on a worker thread. For WeChat it builds a PayReq and sends it through
 * Application.api, and for a pay URL it runs sendPostTask on a worker thread. Worker results
 * return to the main thread through payHandler, and WeChat completion is picked up in onResume
 * through the Application.WechatPayRequest flag.
 */
package com.dk.hello.acty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dk.hello.AliPayResult;
import com.dk.hello.Application;
import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.api.PayRequest;
import com.dk.hello.model.GetPayUrl;
import com.dk.hello.model.Habit;
import com.dk.hello.model.WeChatPrePay;
import com.dk.hello.util.LogHelper;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;
import com.dk.hello.widget.FontTextView;
import com.dk.hello.widget.PaySelectDialog;
import com.dk.hello.xly.Http;
import com.necer.ndialog.NDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class DepositActivity extends Activity implements OnApiListener {

    private View backView;
    private FontTextView habitTitle;
    private Habit habit;
    private FontTextView sendVipTitle;
    private TextView sendVipIcon;
    private View depositNumSelectLayout;
    private TextView depositNum;
    private View unPayLayout;
    private View payedLayout;
    private View refundLayout;
    private FontTextView refundTitle;
    private FontTextView refundText;

    String orderInfo = "";

    /**
     * Created during activity construction, so it is bound to the main thread's looper and its
     * view changes run there; it only acts on messages whose what is 30, which payRunnable sends.
     */
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 30) {
                // msg.obj is the map returned by payV2 in payRunnable, so this cast matches what
                // that runnable puts in the message.
                AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                // 同步返回需要验证的信息
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastHelper.show(DepositActivity.this, "支付成功");
                    //更改view
                    payedLayout.setVisibility(View.VISIBLE);
                    unPayLayout.setVisibility(View.GONE);
                    refundLayout.setVisibility(View.GONE);
                    Application.tempNeedRefreshDetail = true;
                } else {
                    // A status of 6001 leaves the screen unchanged with no toast; every other
                    // status besides 9000 shows the failure toast.
                    if (TextUtils.equals(resultStatus, "6001")) {
                        // 6001 不提示
                    } else {
                        // 其他值判断为支付失败
                        ToastHelper.show(DepositActivity.this, "支付失败");
                    }
                }

            }
        }

        ;
    };

    /**
     * Started on a new thread from Success only after orderInfo is assigned; payV2 waits for the
     * payment outcome, so it must stay off the main thread.
     */
    Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(DepositActivity.this);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(orderInfo, true);

            LogHelper.i(getClass(), "payRunnable result = " + result.toString());

            // The order string and the raw result map are also passed to Http.postPayInfo before
            // the UI is notified.
            Http.postPayInfo(orderInfo, result);

            // what = 30 is the code payHandler checks, and the result map travels as msg.obj to
            // the main thread.
            Message msg = new Message();
            msg.what = 30;
            msg.obj = result;
            payHandler.sendMessage(msg);
        }
    };

    /**
     * Assigned in Success from the habit/getPaysapiDepositUrl reply before sendPostTask starts,
     * which reads its url and param.
     */
    private GetPayUrl payUrl;
    /**
     * Posts payUrl's param to its url on a worker thread and forwards the reply text to payHandler
     * in a Bundle under the key "value".
     */
    Runnable sendPostTask = new Runnable() {
        @Override
        public void run() {
            String result = PayRequest.sendPost(payUrl.getUrl(), payUrl.getParam());

            LogHelper.i(getClass(), "sendPostTask result = " + result);

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("value", result);

            msg.setData(data);

            payHandler.sendMessage(msg);
        }
    };

    /**
     * Amount in yuan shown in depositNum, paired with the type code handed to PaySelectDialog; the
     * defaults 5 and 1 match the first entry of the amount list.
     */
    private int currentDepositNum = 5;
    private int currentDepositType = 1;
    /**
     * Created on the first pay tap and reused after that; payDepositClick refreshes its pay type
     * from currentDepositType each time.
     */
    private PaySelectDialog paySelectDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_deposit);
        Util.setStatusBarColor(this);

        backView = this.findViewById(R.id.back);

        habitTitle = (FontTextView) this.findViewById(R.id.title);

        sendVipTitle = (FontTextView) this.findViewById(R.id.send_vip_title);
        sendVipIcon = (TextView) this.findViewById(R.id.send_vip_icon);

        depositNumSelectLayout = this.findViewById(R.id.deposit_num_select);
        depositNum = (TextView) this.findViewById(R.id.deposit_num);

        unPayLayout = this.findViewById(R.id.unpay_layout);
        payedLayout = this.findViewById(R.id.payed_layout);
        refundLayout = this.findViewById(R.id.refund_layout);
        refundTitle = (FontTextView) this.findViewById(R.id.refund_title);
        refundText = (FontTextView) this.findViewById(R.id.refund_text);


        // 目标名称
        habit = Application.tempDepositHabit;
        // The habit comes through a static field rather than the Intent; when it is null the page
        // closes with a toast.
        if (habit == null) {
            finish();
            ToastHelper.show(this, "发生异常，无法获取到目标数据");
            // Return so no listener or layout setup runs against a null habit after finish.
            return;
        }
        habitTitle.setText(habit.getName() + " | 目标激励计划");

        // vip 信息
        sendVipTitle.setText("再赠送7天VIP");
        sendVipIcon.setText("特权体验");

        // 返回
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DepositActivity.this.finish();
            }
        });

        //缴纳操作
        this.findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                payDepositClick();

            }
        });


        //vip对应界面
        this.findViewById(R.id.vip_shower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(DepositActivity.this, "Deposit_契约金  查看VIP");
                Intent intent = new Intent(DepositActivity.this, GetVipActivity.class);
                DepositActivity.this.startActivity(intent);
            }
        });

        this.depositNumSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TCAgent.onEvent(DepositActivity.this, "Deposit_契约金  金额选择");

                // The list index picks both values below; for example, choosing "50元" (which = 2)
                // sets currentDepositNum to 50 and currentDepositType to 12.
                final String[] items = new String[4];
                items[0] = "5元";
                items[1] = "20元";
                items[2] = "50元";
                items[3] = "100元";

                new NDialog(DepositActivity.this)
                        .setItems(items)
                        .setItemGravity(Gravity.CENTER)
                        .setItemColor(Color.parseColor("#0d6557"))
                        .setItemHeigh(70)
                        .setItemSize(18)
                        .setDividerHeigh(1)
                        .setAdapter(null)
                        .setDividerColor(Color.parseColor("#c1c1c1"))
                        .setHasDivider(true)
                        .setOnChoiceListener(new NDialog.OnChoiceListener() {
                            @Override
                            public void onClick(String s, int which) {

                                //记录当前选择的金额数目
                                if(which==0){
                                    currentDepositNum = 5;
                                    currentDepositType = 1;
                                }else if(which==1){
                                    currentDepositNum = 20;
                                    currentDepositType = 11;
                                }else if(which==2){
                                    currentDepositNum = 50;
                                    currentDepositType = 12;
                                }else if(which==3){
                                    currentDepositNum = 100;
                                    currentDepositType = 13;
                                }

                                // Appending "" turns the int into text; setText with a bare int
                                // would be read as a resource id.
                                depositNum.setText(currentDepositNum + "");

                                TCAgent.onEvent(DepositActivity.this, "Deposit_契约金  金额选择确定");

                            }
                        })
                        .create(300)
                        .show();

            }
        });

        // Paid and in progress shows the paid layout, paid and done shows the refund layout with
        // text depending on isRefund, and unpaid and in progress shows the unpaid layout; all
        // other combinations leave the layouts as the XML defines them.
        if (habit.isRechargeSucceed()) {
            if (habit.getState() == Habit.HABIT_STATE_ING) {
                payedLayout.setVisibility(View.VISIBLE);
                unPayLayout.setVisibility(View.GONE);
                refundLayout.setVisibility(View.GONE);

            } else if (habit.getState() == Habit.HABIT_STATE_DONE) {
                payedLayout.setVisibility(View.GONE);
                unPayLayout.setVisibility(View.GONE);
                refundLayout.setVisibility(View.VISIBLE);
                if (habit.isRefund()) {
                    refundTitle.setText("契约金已归还");
                    refundText.setText("恭喜您完成了该目标。\n您缴纳的契约金，已原路退款到您的微信或支付宝账户。\n\n由于网络等问题出现的小概率退款未到账情况，请您放心。您可以将设置页截图（当前版本括号中的序列数字表示您的身份），将截图通过邮件形式发送到feedback@contact.example。1-3个工作日内核实处理并退回契约金。");
                } else {
                    refundTitle.setText("契约金退款中...");
                    refundText.setText("恭喜您完成了该目标。\n您缴纳的契约金，正在处理退款中。\n遇到任何问题，请通过设置中的意见反馈联系我们，并留下联系方式。");
                }
            } else if (habit.getState() == Habit.HABIT_STATE_FAIL) {
            } else if (habit.getState() == Habit.HABIT_STATE_ABANDON) {
            }

        } else {
            if (habit.getState() == Habit.HABIT_STATE_ING) {
                payedLayout.setVisibility(View.GONE);
                unPayLayout.setVisibility(View.VISIBLE);
                refundLayout.setVisibility(View.GONE);

                HabitSharedPre.instance().getString("alipayId");

            } else if (habit.getState() == Habit.HABIT_STATE_DONE) {
            } else if (habit.getState() == Habit.HABIT_STATE_FAIL) {
            } else if (habit.getState() == Habit.HABIT_STATE_ABANDON) {
            }
        }

    }

    /**
     * The isShowing check keeps a repeated tap from re-showing the dialog or logging the selection
     * event twice.
     */
    private void payDepositClick() {

        if(paySelectDialog==null){
            paySelectDialog = new PaySelectDialog(DepositActivity.this,currentDepositType,habit.getHabitId(),this);
        }

        // Applied on every tap because the amount may have changed since the dialog was created
        // with the earlier type.
        paySelectDialog.setPayType(currentDepositType);

        if(!paySelectDialog.isShowing()){
            paySelectDialog.show();

            TCAgent.onEvent(this, "Deposit_契约金  支付方式选择");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
        MobclickAgent.onResume(this);

        // The flag is not set in this class; it is cleared before the layout swap so one WeChat
        // payment switches the page to paid only once.
        if (Application.WechatPayRequest) {
            Application.WechatPayRequest = false;
            payedLayout.setVisibility(View.VISIBLE);
            unPayLayout.setVisibility(View.GONE);
            refundLayout.setVisibility(View.GONE);

        }
    }

    @Override
    public void Success(String apiPath, Object data) {
        // Dispatches on apiPath; replies for paths other than these three are ignored.
        if (apiPath.equals("habit/getPaysapiDepositUrl")) {
            payUrl = (GetPayUrl) data;
            // The user refresh flag is set before the post to the pay URL has even started.
            Application.tempNeedRefreshUser =true;
            new Thread(sendPostTask).start();
        }else if (apiPath.equals("habit/wxPrePay")) {
            WeChatPrePay wxPayInfo = (WeChatPrePay) data;
            PayReq request = new PayReq();
            request.appId = wxPayInfo.getAppId();
            request.partnerId = wxPayInfo.getMch_id();
            request.prepayId = wxPayInfo.getPrepayid();
            request.packageValue = wxPayInfo.getPackageValue();
            request.nonceStr = wxPayInfo.getNonce_str();
            // The numeric timestamp is turned into a String because PayReq holds it as text.
            request.timeStamp = String.valueOf(wxPayInfo.getTimestamp());
            request.sign = wxPayInfo.getSign();
            Application.api.sendReq(request);
            Application.tempNeedRefreshDetail = true;
        }else if (apiPath.equals("habit/alipay")) {
            // orderInfo has to be assigned before the thread starts, since payRunnable reads the
            // field rather than taking an argument.
            orderInfo = (String) data;
            new Thread(payRunnable).start();
        }
    }

    @Override
    public void Failed(String apiPath, String errorMessage) {
        // Every failed call only toasts the server message; the visible layout stays as it was.
        ToastHelper.show(DepositActivity.this, errorMessage);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the cached dialog as the activity is destroyed.
        if(paySelectDialog!=null){
            paySelectDialog=null;
        }
    }

}
