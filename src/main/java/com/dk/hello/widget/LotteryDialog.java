/*
 * Centered dialog that shows one message string over a rounded gradient panel built from two theme
 * colors. The text is passed in at construction and set in onCreate.
 */
package com.dk.hello.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;

import com.dk.hello.R;
import com.dk.hello.util.ThemeUtil;

public class LotteryDialog extends Dialog {

    private Context context;
    private String info;

    private FontTextView text;

    public LotteryDialog(Context context, String info) {
        // The dialog_grey_back style is passed to the Dialog constructor as its theme.
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.info = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lottery);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);

        text = (FontTextView) findViewById(R.id.text);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(10);
        // No orientation is set, so the GradientDrawable default, top to bottom, applies.
        gradientDrawable.setColors(new int[]{ThemeUtil.getColor3(context), ThemeUtil.getColor4(context)});
        findViewById(R.id.back_view).setBackground(gradientDrawable);

        // String concatenation turns a null info into the text "null" instead of throwing.
        text.setText("" + info);
    }
}
