/*
 * Plays a short sideways shake on a view to flag wrong input.
 */
package com.dk.hello.util;

import android.content.Context;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class ViewUtil {

    /**
     * 左右抖动 view，用于输入错误的提示
     */
    public static void shakeView(Context context, View view) {
        TranslateAnimation shake = new TranslateAnimation(0, Util.dpToPixel(context, 10), 0, 0);
        shake.setDuration(500);
        // Five sine cycles in 500 ms swing the view between -10 dp and +10 dp before it settles
        // back.
        shake.setInterpolator(new CycleInterpolator(5));
        view.startAnimation(shake);
    }
}
