package com.dk.hello.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width from a start width to an end width (both in px).
 */
public class ViewSizeChangeAnimation extends Animation {

    private View view;
    private int startWidth;
    private int endWidth;

    public ViewSizeChangeAnimation(View view, int startWidth, int endWidth) {
        this.view = view;
        this.startWidth = startWidth;
        this.endWidth = endWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Width grows linearly with interpolatedTime: going from 100 to 300 px, 0.5 gives 200 px.
        // The int cast truncates toward zero.
        view.getLayoutParams().width = startWidth + (int) ((endWidth - startWidth) * interpolatedTime);
        // Changing the LayoutParams alone does not relayout the view, so the new width needs this
        // call to show.
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
