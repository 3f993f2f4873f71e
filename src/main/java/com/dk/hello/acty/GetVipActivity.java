/*
 * Sells a premium membership. It fetches the plan prices and an optional timed sale from the
 * server, shows the first two plans as a left and a right card, and opens a payment-method dialog
 * when a card is tapped. Every server reply arrives in Success, keyed by api name; this includes
 * the payment replies, which start a WeChat pay request or an Alipay payment on a background
 * thread. A main-thread Handler drives the once-per-second sale countdown and receives the Alipay
 * result. onDestroy clears the Handler's queue so no tick runs after the screen is gone.
 */
package com.dk.hello.acty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dk.hello.AliPayResult;
import com.dk.hello.Application;
import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.api.ApiGetVipPrice;
import com.dk.hello.api.ApiGetVipSale;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.model.GetPayUrl;
import com.dk.hello.model.VipSale;
import com.dk.hello.model.VipSet;
import com.dk.hello.model.WeChatPrePay;
import com.dk.hello.util.LogHelper;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.util.Util;
import com.dk.hello.widget.FontTextView;
import com.dk.hello.widget.PaySelectDialog;
import com.dk.hello.xly.Http;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class GetVipActivity extends Activity implements OnApiListener{

    private FontTextView leftUnit,rightUnit,leftBefore,rightBefore,countDownBarTime,countDownBarText;
    private TextView leftSalePrice,rightSalePrice;
    private View leftClick,rightClick,countDownBar;

    /**
     * Plans from the price reply: index 0 backs the left card and index 1 the right. Stays null
     * until the first price reply arrives.
     */
    private ArrayList<VipSet> vipSetList;
    private VipSale vipSale;

    /**
     * Order string from the alipay reply, read by payRunnable on its worker thread.
     */
    String orderInfo = "";
    private boolean isVip;
    /**
     * Becomes true only when a sale reply falls inside its active time window; it switches the
     * displayed prices and the pay type codes.
     */
    private boolean isSaleState = false;

    /**
     * The pattern ".00" forces two decimals: 12.5 formats as "12.50" and 30 as "30.00".
     */
    private DecimalFormat decimalFormat = new DecimalFormat(".00");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_get_vip);
        Util.setStatusBarColor(this);
        leftClick = findViewById(R.id.left_click);
        leftSalePrice = findViewById(R.id.left_sale);
        leftBefore = findViewById(R.id.left_before);
        leftUnit = findViewById(R.id.left_unit);
        rightClick = findViewById(R.id.right_click);
        rightSalePrice = findViewById(R.id.right_sale);
        rightUnit = findViewById(R.id.right_unit);
        rightBefore = findViewById(R.id.right_before);
        countDownBar = findViewById(R.id.count_down_bar);
        countDownBarTime = findViewById(R.id.cunt_down_time);
        countDownBarText =  findViewById(R.id.sale_text);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        leftClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left card needs at least one loaded plan, so taps before the price reply are
                // ignored.
                if (vipSetList == null || vipSetList.size()<1)return;
                TCAgent.onEvent(GetVipActivity.this,"GetVip_高级账户  1个月_"+isSaleState);
                TCAgent.onEvent(GetVipActivity.this,"GetVip_高级账户  1个月_ "+Util.getTDChannel(GetVipActivity.this));
                // The dialog is created on first use and reused after that; only its pay type code
                // changes, 4 during a sale and 2 otherwise.
                if (paySelectDialog == null){
                    paySelectDialog = new PaySelectDialog(GetVipActivity.this,0,0,GetVipActivity.this);
                }
                if (isSaleState){
                    paySelectDialog.setPayType(4);
                }else {
                    paySelectDialog.setPayType(2);
                }
                if (!paySelectDialog.isShowing()){
                    paySelectDialog.show();
                }
            }
        });

        rightClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right card needs a second plan; it uses code 5 during a sale and 3
                // otherwise.
                if (vipSetList == null || vipSetList.size()<2)return;
                TCAgent.onEvent(GetVipActivity.this,"GetVip_高级账户  12个月_"+isSaleState);
                TCAgent.onEvent(GetVipActivity.this,"GetVip_高级账户  12个月 "+Util.getTDChannel(GetVipActivity.this));
                if (paySelectDialog == null){
                    paySelectDialog = new PaySelectDialog(GetVipActivity.this,0,0,GetVipActivity.this);
                }
                if (isSaleState){
                    paySelectDialog.setPayType(5);
                }else {
                    paySelectDialog.setPayType(3);
                }
                if (!paySelectDialog.isShowing()){
                    paySelectDialog.show();
                }
            }
        });

        // Both requests go out together and can return in either order. loadVipView runs after
        // each one and returns early until prices exist, so sale texts set first are still applied
        // once the prices arrive.
        isVip = HabitSharedPre.instance().getBoolean("isVip");
        HttpRestClient.api(new ApiGetVipPrice(),this);

        HttpRestClient.api(new ApiGetVipSale(),this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page analytics start here and end in onPause.
        TCAgent.onPageStart(this,this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }


    /**
     * Redraws the cards from vipSetList and the current isSaleState. Members see the countdown bar
     * and purchase sections hidden. Others see them, with the bar shown only during a sale. During
     * a sale both cards show fixed price text instead of the server prices, and the right card
     * keeps the unit and subtitle taken from the sale reply.
     */
    private void loadVipView(){
        if (vipSetList == null)return;
        if (isVip){

            countDownBar.setVisibility(View.GONE);
            findViewById(R.id.coffee_guide).setVisibility(View.GONE);
            findViewById(R.id.vip_get).setVisibility(View.GONE);

        }else {

            findViewById(R.id.coffee_guide).setVisibility(View.VISIBLE);
            findViewById(R.id.vip_get).setVisibility(View.VISIBLE);
            if (isSaleState){
                countDownBar.setVisibility(View.VISIBLE);
            }else {
                countDownBar.setVisibility(View.GONE);
            }
        }
        if (vipSetList.size()>0){
            VipSet vip = vipSetList.get(0);
            leftClick.setTag(vip);
            if (isSaleState){
                leftSalePrice.setText("¥ 6.98");
            }else {
                leftSalePrice.setText("¥ "+decimalFormat.format(vip.getPrice()));
            }
            leftUnit.setText(vip.getUnit());
        }
        if (vipSetList.size()>1){
            VipSet vip = vipSetList.get(1);
            rightClick.setTag(vip);
            if (isSaleState){
                rightSalePrice.setText("¥ 48.00");
            }else {
                rightUnit.setText(vip.getUnit());
                rightSalePrice.setText("¥ "+decimalFormat.format(vip.getPrice()));
                // The saving is truncated to a whole number: 128.00 before and 98.50 now gives
                // (int)29.5 = 29.
                rightBefore.setText("超值！优惠"+(int)(vip.getSaleBeforePrice() - vip.getPrice())+"元");
            }
        }
    }



    @Override
    public void Success(String apiName, Object object) {
        if (apiName.equals("habit/getVipPrice")){
            // The list is cleared and refilled, so a repeated price reply replaces its contents
            // instead of adding to them.
            ArrayList<VipSet> list = (ArrayList<VipSet>)object;
            if (vipSetList == null)vipSetList = new ArrayList<>();
            vipSetList.clear();
            vipSetList.addAll(list);
            loadVipView();
        }else if (apiName.equals("habit/getVipSale")){
            vipSale = (VipSale) object;
            if (vipSale == null)return;
            // A sale counts only when it is flagged active and the current time lies strictly
            // between its start and end millis; otherwise isSaleState keeps its value and the
            // regular prices show.
            long now = new Date().getTime();
            if (vipSale.isActivate() && now>vipSale.getStartTime() && now<vipSale.getEndTime()){
                isSaleState = true;
                leftBefore.setText(vipSale.getLeftSubText());
                rightBefore.setText(vipSale.getRightSubText());
                rightUnit.setText(vipSale.getRightUnit());
                countDownBarText.setText(vipSale.getSaleText());

                // Starts the countdown; each tick then queues the next one a second later.
                if (mHandler != null){
                    mHandler.sendEmptyMessage(0);
                }
            }
            loadVipView();
        }else if (apiName.equals("habit/wxPrePay")){
            // Sets the shared refresh flag, then copies each prepay field into a PayReq and passes
            // it to the registered WeChat API object.
            Application.tempNeedRefreshUser = true;
            WeChatPrePay result = (WeChatPrePay)object;
            PayReq req = new PayReq();
            req.appId = result.getAppId();
            req.partnerId = result.getMch_id();
            req.prepayId = result.getPrepayid();
            req.packageValue = result.getPackageValue();
            req.nonceStr = result.getNonce_str();
            req.timeStamp = String.valueOf(result.getTimestamp());
            req.sign = result.getSign();
            Application.api.sendReq(req);
        }else if (apiName.equals("habit/alipay")){
            // payV2 waits for the payment to finish, so it runs on a new thread; orderInfo must be
            // set before start because the runnable reads it.
            orderInfo = (String) object;
            final Thread payThread = new Thread(payRunnable);
            payThread.start();
        }else if (apiName.equals("habit/getPaysapiUrl")){
            // Stores the reply in payUrl and sets the shared refresh flag.
            payUrl = (GetPayUrl) object;
            Application.tempNeedRefreshUser = true;
        }
    }


    private GetPayUrl payUrl;

    private PaySelectDialog paySelectDialog;


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    long now = new Date().getTime();
                    long endTime = vipSale.getEndTime();
                    // Worked case: 3,725,000 ms left gives 3725 s, 62 min and 1 h, so hourPart is
                    // 1, minPart 2 and sec 5, shown as "01:02:05". Whole days are dropped by hour
                    // % 24.
                    long secondsLeft = (endTime-now)/1000;
                    long min = secondsLeft/60;
                    long hour = min/60;
                    long sec = secondsLeft%60;
                    long minPart = min%60;
                    long hourPart = hour%24;
                    String hourStr = "" + hourPart;
                    String minStr = "" + minPart;
                    String secStr = "" + sec;
                    // Single digits get a leading zero, so each field shows two characters.
                    if (hourPart<10){
                        hourStr = "0"+hourPart;
                    }else if (hourPart == 0){
                        hourStr = "00";
                    }
                    if (minPart<10){
                        minStr = "0"+minPart;
                    }else if (minPart == 0){
                        minStr = "00";
                    }
                    if (sec<10){
                        secStr = "0"+sec;
                    }else if (sec == 0){
                        secStr = "00";
                    }
                    countDownBarTime.setText(hourStr+":"+minStr+":"+secStr);
                    // The bar hides and the ticks stop only when all three parts read zero;
                    // otherwise the next tick is queued.
                    if (hourPart == 0 && minPart == 0 && sec ==0){
                        countDownBar.setVisibility(View.GONE);
                    }else {
                        mHandler.sendEmptyMessageDelayed(0,1000);
                    }
                    break;
                case 30://支付宝支付
                    AliPayResult aliPayResult = new AliPayResult((Map<String, String>) msg.obj);
                    aliPayResult.getResult();
                    // Only status 9000 sets the refresh flag; any status other than 9000 and 6001
                    // shows the failure toast.
                    String resultStatus = aliPayResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastHelper.show(GetVipActivity.this, "支付成功");
                        Application.tempNeedRefreshUser = true;
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "6001")) {
                            // "6001"时不提示
                        } else {
                            ToastHelper.show(GetVipActivity.this, "支付失败");
                        }
                    }
                    break;
            }
        }
    };







    /**
     * Runs on the worker thread. It opens the Alipay flow with orderInfo, posts the order string
     * and result map through Http.postPayInfo, then forwards the map to mHandler as message 30 so
     * the toast appears on the main thread.
     */
    Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(GetVipActivity.this);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(orderInfo, true);
            LogHelper.i(this.getClass(),"payRunnable result = "+result.toString());

            Http.postPayInfo(orderInfo,result);

            Message msg = new Message();
            msg.what = 30;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };






    @Override
    public void Failed(String apiName, String msg) {
        // Any failed request, whether price, sale or payment, only shows its message; the cards
        // keep whatever state they had.
        ToastHelper.show(this,msg);
    }


    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this,this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the shared temporary user before teardown.
        Application.tempUser = null;
        if (mHandler != null){
            // Dropping queued messages stops the countdown. mHandler is then set to null, and the
            // sale branch in Success checks for null before it starts a tick.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (paySelectDialog != null){
            paySelectDialog = null;
        }
        super.onDestroy();
    }
}
