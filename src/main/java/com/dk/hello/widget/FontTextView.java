/*
 * Plain text view with the same optional typeface swap, run after each constructor's super call;
 * the lottery dialog's text is of this type.
 */
package com.dk.hello.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dk.hello.Application;
import com.dk.hello.Global;

/**
 * 使用特殊的字体
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        super(context);
        if (Global.SPEC_FONT)
            setTypeface(Application.fontFace);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Global.SPEC_FONT)
            setTypeface(Application.fontFace);
    }

    /**
     * As in the other constructors, the flag is read at construction, so changing it later leaves
     * existing views as they were.
     */
    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Global.SPEC_FONT)
            setTypeface(Application.fontFace);
    }
}
