/*
 * Button that switches to the app-wide Application.fontFace typeface when Global.SPEC_FONT is set.
 * Each constructor applies it after the superclass finishes, so the font is used whether the
 * button is created in code or inflated from XML.
 */
package com.dk.hello.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.dk.hello.Application;
import com.dk.hello.Global;

public class FontButton extends AppCompatButton {

    public FontButton(Context context) {
        super(context);

        // The typeface is set after super() has already applied XML attributes, so it replaces any
        // font chosen in the layout.
        if (Global.SPEC_FONT) {
            setTypeface(Application.fontFace);
        }
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Global.SPEC_FONT) {
            setTypeface(Application.fontFace);
        }
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (Global.SPEC_FONT) {
            setTypeface(Application.fontFace);
        }
    }
}
