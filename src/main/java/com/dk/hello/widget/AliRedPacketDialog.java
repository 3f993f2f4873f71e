/*
 * Centred dialog with a go button and a cancel label. The go button sends the user to an Alipay
 * payment page and then closes the dialog. If the Alipay client is installed, the code opens it
 * through AlipayZeroSdk. Otherwise it opens the matching qr.alipay.com web address with an
 * ACTION_VIEW intent. Touching outside does not close the dialog.
 */
package com.dk.hello.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.dk.hello.R;
import com.dk.hello.util.AlipayZeroSdk;

/**
 * Class: AliRedPacketDialog<br>
 * Description: 支付宝红包 对话框
 * <p>
 */
public class AliRedPacketDialog extends Dialog {
    FontTextView titleText;
    Button goBtn;
    FontTextView cancel;

    Context context;

    public AliRedPacketDialog(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ali_red_packet);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Outside touches are ignored, so the dialog closes only through the two buttons or the
        // back key.
        setCanceledOnTouchOutside(false);
        titleText = (FontTextView) findViewById(R.id.title_text);
        goBtn = (Button) findViewById(R.id.go);
        cancel = (FontTextView) findViewById(R.id.cancel);

        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The jump is started before dismiss(), so the dialog closes only after the intent
                // has been sent.
                onAlipayClicked();
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * 跳转到支付宝
     */
    public void onAlipayClicked() {
        //判断是否安装支付宝APP，如果没有安装，不可以跳用AlipayZeroSdk.startAlipayClient这个方法。
        if (AlipayZeroSdk.hasInstalledAlipayClient(context)) {
            // The cast requires the dialog to have been built with an Activity context; any other
            // Context type throws ClassCastException here.
            AlipayZeroSdk.startAlipayClient((Activity) context, "YOUR_ALIPAY_QR_CODE");
        } else {
            // Without the client, the same code is opened as a web address through whatever app
            // handles ACTION_VIEW for https.
            Uri alipayqr = Uri.parse("https://qr.alipay.com/YOUR_ALIPAY_QR_CODE");
            Intent intent = new Intent(Intent.ACTION_VIEW, alipayqr);
            context.startActivity(intent);
        }
    }
}
