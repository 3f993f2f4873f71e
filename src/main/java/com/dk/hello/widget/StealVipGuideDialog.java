/*
 * Inflates dialog_steal_vip_guide as a centred dialog with two buttons. Each button reports its
 * tap as a named event through TCAgent and then dismisses the dialog. The upgrade button also
 * opens GetVipActivity first.
 */
package com.dk.hello.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.dk.hello.R;
import com.dk.hello.acty.GetVipActivity;
import com.tendcloud.tenddata.TCAgent;

/**
 * VIP guide shown when today's steals are used up: more steals a day come with VIP.
 */
public class StealVipGuideDialog extends Dialog {
    FontTextView cancel;
    Button goBtn;

    /**
     * Stored for the click handlers, which both report events and start the upgrade screen with
     * it.
     */
    Context context;

    public StealVipGuideDialog(Context context) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_steal_vip_guide);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Taps outside do nothing, so only the buttons or the back key close it.
        setCanceledOnTouchOutside(false);
        goBtn = (Button) findViewById(R.id.go);
        cancel = (FontTextView) findViewById(R.id.cancel);

        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(context, "StealVipGuide_偷取VIP引导  立即升级");
                // Started directly from the stored context with no extra flags, so that context
                // must be one that can start an activity without FLAG_ACTIVITY_NEW_TASK, such as
                // an Activity.
                context.startActivity(new Intent(context, GetVipActivity.class));
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(context, "StealVipGuide_偷取VIP引导  下次再说");
                dismiss();
            }
        });
    }
}
