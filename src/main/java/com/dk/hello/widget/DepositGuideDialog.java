/*
 * Centred dialog that points the user to the deposit screen. Its two controls both log a TCAgent
 * event, dismiss the dialog and finish the host Activity. Go also starts DepositActivity first.
 * The context must therefore be an Activity, and either choice closes the screen that showed the
 * dialog.
 */
package com.dk.hello.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dk.hello.R;
import com.dk.hello.acty.DepositActivity;
import com.tendcloud.tenddata.TCAgent;

/**
 * Class: DepositGuideDialog<br>
 * Description: 契约金引导 对话框
 * <p>
 */
public class DepositGuideDialog extends Dialog {
    FontTextView titleText;
    Button goBtn;
    ImageView cancel;

    Context context;

    public DepositGuideDialog(Context context) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_deposit_guide);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Outside touches are ignored, so the user must choose one of the two controls or use the
        // back key.
        setCanceledOnTouchOutside(false);
        titleText = (FontTextView) findViewById(R.id.title_text);
        goBtn = (Button) findViewById(R.id.go);
        cancel = (ImageView) findViewById(R.id.cancel);

        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(context, "AddHabit_添加目标  契约金引导 - 立即前往");
                // The new screen is started before the host is finished, so DepositActivity is
                // launched from a live Activity.
                Intent intent = new Intent(context, DepositActivity.class);
                context.startActivity(intent);
                dismiss();
                ((Activity) context).finish();
            }
        });

        // Closing here still finishes the host Activity, so declining also leaves the current
        // screen.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(context, "AddHabit_添加目标  契约金引导 - 下次再说");
                dismiss();
                ((Activity) context).finish();
            }
        });
    }
}
