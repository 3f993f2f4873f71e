/*
 * Shows a centered prompt offering to sign for today or for yesterday and reports the choice
 * through OnSignListener. onCreate tints the icon and gives the today button a rounded gradient in
 * theme colors. Each button calls its callback, if a listener was given, then closes the dialog,
 * while a touch outside closes it with no callback.
 */
package com.dk.hello.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dk.hello.R;
import com.dk.hello.util.ThemeUtil;

public class SignYesterdayDialog extends Dialog {
    Context context;
    Button signToday;
    FontTextView signYesterday;
    private OnSignListener onSignListener;

    public SignYesterdayDialog(Context context, OnSignListener onSignListener) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.onSignListener = onSignListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign_yesterday);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);
        signToday = findViewById(R.id.diary_today);
        signYesterday = findViewById(R.id.diary_cancel);

        ((ImageView) findViewById(R.id.buqian_icon)).setColorFilter(ThemeUtil.getColor5(context));

        // The two theme colors run top to bottom, the default orientation of GradientDrawable,
        // with a 10-pixel corner radius.
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setCornerRadius(10);
        gd.setColors(new int[]{ThemeUtil.getColor3(context), ThemeUtil.getColor4(context)});
        signToday.setBackground(gd);

        signToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSignListener != null) {
                    onSignListener.onSignToday();
                }
                dismiss();
            }
        });

        // signYesterday is bound to R.id.diary_cancel, and clicking it reports onSignYesterday.
        signYesterday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSignListener != null) {
                    onSignListener.onSignYesterday();
                }
                dismiss();
            }
        });
    }


    public interface OnSignListener {
        void onSignToday();

        void onSignYesterday();
    }


}
