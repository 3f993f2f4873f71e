/*
 * Edit text that uses the shared Application.fontFace typeface when Global.SPEC_FONT is true, with
 * the same check after each constructor; the exchange dialog's input fields are of this type.
 */
package com.dk.hello.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.dk.hello.Application;
import com.dk.hello.Global;

public class FontEdit extends AppCompatEditText {

    public FontEdit(Context context) {
        super(context);
        if (Global.SPEC_FONT)
            setTypeface(Application.fontFace);
    }

    /**
     * Layout inflation goes through this form, and the typeface set afterwards overrides any font
     * given in XML.
     */
    public FontEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Global.SPEC_FONT)
            setTypeface(Application.fontFace);
    }

    public FontEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Global.SPEC_FONT)
            setTypeface(Application.fontFace);
    }
}
