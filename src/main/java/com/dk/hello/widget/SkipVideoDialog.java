/*
 * Asks whether to skip the intro video, in a dialog placed at the top of the screen. Both buttons
 * record an analytics event through TCAgent and close the dialog; only the cancel button, which
 * means skip, calls OnSkipListener.onSkip. A touch outside closes it with neither an event nor a
 * callback.
 */
package com.dk.hello.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.dk.hello.R;
import com.tendcloud.tenddata.TCAgent;

public class SkipVideoDialog extends Dialog {
    Context context;
    FontTextView titleText;
    Button goBtn;
    FontTextView cancel;
    private OnSkipListener onSkipListener;

    public SkipVideoDialog(Context context, OnSkipListener onSkipListener) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.onSkipListener = onSkipListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_skip_video);
        getWindow().getAttributes().gravity = Gravity.TOP;
        setCanceledOnTouchOutside(true);
        titleText = findViewById(R.id.title_text);
        goBtn = findViewById(R.id.go);
        cancel = findViewById(R.id.cancel);

        // Continuing logs and dismisses without a callback, so the caller is not told about this
        // choice.
        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(context, "Splash_新用户视频播放  跳过警告 - 继续看下去");
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(context, "Splash_新用户视频播放  跳过警告 - 跳过");
                if (onSkipListener != null) {
                    onSkipListener.onSkip();
                }
                dismiss();
            }
        });
    }


    /**
     * Called only for the skip choice, just before the dialog closes.
     */
    public interface OnSkipListener {
        void onSkip();
    }


}
