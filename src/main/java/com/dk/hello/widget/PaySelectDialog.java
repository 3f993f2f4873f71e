package com.dk.hello.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.api.ApiAliPay;
import com.dk.hello.api.ApiWxPrePay;
import com.dk.hello.api.ApigetPaysapiDepositUrl;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;

/**
 * Lets the user choose how to pay for a pay type (VIP 2/3/4/5 with habitId 0, deposit 1/11/12/13
 * with the habit's id). The order request goes out with the host's listener, which handles
 * "habit/wxPrePay", "habit/alipay" and, for a deposit only, "habit/getPaysapiDepositUrl".
 */
public class PaySelectDialog extends Dialog {

    private Context context;
    private int payType;
    private int habitId;
    private OnApiListener listener;

    public PaySelectDialog(Context context, int payType, int habitId, OnApiListener listener) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.payType = payType;
        this.habitId = habitId;
        this.listener = listener;
    }

    /**
     * The dialog is kept and shown again by its host, so the type is read when a choice is made.
     */
    public void setPayType(int payType) {
        this.payType = payType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold wechat_pay, ali_pay, url_pay and cancel, since each is used
        // unchecked below.
        setContentView(R.layout.dialog_pay_select);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // An outside tap closes the dialog without sending a request.
        setCanceledOnTouchOutside(true);

        findViewById(R.id.wechat_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request only starts here; its reply reaches the host's listener after the
                // dialog is gone, so the listener must not rely on the dialog.
                HttpRestClient.api(new ApiWxPrePay(context, payType, habitId), listener);
                dismiss();
            }
        });

        findViewById(R.id.ali_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HttpRestClient.api(new ApiAliPay(context, payType, habitId), listener);
                dismiss();
            }
        });

        // The pay-URL route exists only for a deposit, which is the only host that handles its reply.
        View urlPay = findViewById(R.id.url_pay);
        // VIP types come with habitId 0, so the button is hidden for them. A GONE view takes no
        // clicks, so its listener is not reached.
        urlPay.setVisibility(habitId > 0 ? View.VISIBLE : View.GONE);
        urlPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // alipayId is read at tap time, so the latest stored value goes out.
                HttpRestClient.api(new ApigetPaysapiDepositUrl(payType, habitId, HabitSharedPre.instance().getString("alipayId")), listener);
                dismiss();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
