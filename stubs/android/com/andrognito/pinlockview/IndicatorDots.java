// Stand-in for the PinLockView library (com.andrognito.pinlockview), not its real code: the
// library is not served by any package registry. A row of dots, one per PIN digit, filled for
// the digits entered so far; PinLockView drives it once attached.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorDots extends LinearLayout {
    private int filled;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setPinLength(4);
    }

    void setPinLength(int length) {
        removeAllViews();
        int size = (int) (14 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < length; i++) {
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            addView(new View(getContext()), lp);
        }
        updateDots(filled);
    }

    void updateDots(int count) {
        filled = count;
        int stroke = (int) (1.5f * getResources().getDisplayMetrics().density);
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setStroke(stroke, Color.WHITE);
            dot.setColor(i < count ? Color.WHITE : Color.TRANSPARENT);
            getChildAt(i).setBackground(dot);
        }
    }
}
