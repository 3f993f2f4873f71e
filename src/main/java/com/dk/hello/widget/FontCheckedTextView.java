/*
 * Checked text view that swaps in the shared Application.fontFace typeface whenever
 * Global.SPEC_FONT is true; each of the three constructors repeats the same check, so the font
 * applies whether the view is built in code or inflated from a layout.
 */
package com.dk.hello.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.dk.hello.Application;
import com.dk.hello.Global;

public class FontCheckedTextView extends AppCompatCheckedTextView {
    public FontCheckedTextView(Context context) {
        super(context);
        if (Global.SPEC_FONT)
            setTypeface(Application.fontFace);
    }

    public FontCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Global.SPEC_FONT)
            setTypeface(Application.fontFace);
    }

    public FontCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The typeface is set only after super has applied the XML attributes and style, so it
        // overrides any font they chose.
        super(context, attrs, defStyleAttr);
        if (Global.SPEC_FONT)
            setTypeface(Application.fontFace);
    }
}
