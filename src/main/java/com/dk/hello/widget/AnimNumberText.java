package com.dk.hello.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Text that counts up from 0 to a number, showing each step with a format string such as
 * "%1$01.0f" (the value is a float, so the format must take a floating value).
 */
public class AnimNumberText extends FontTextView {

    private ValueAnimator animator;

    public AnimNumberText(Context context) {
        super(context);
    }

    public AnimNumberText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimNumberText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showNumberWithAnimation(float number, final String format) {
        // A list row may be rebound while counting, so the old count is stopped first.
        if (animator != null) {
            animator.cancel();
        }
        // Shows 0 at once, so the old text does not linger until the first frame.
        setText(String.format(format, 0f));
        // The count always takes one second. A negative number counts down from 0.
        animator = ValueAnimator.ofFloat(0f, number);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is a boxed Float, so a format such as "%d" throws
                // IllegalFormatConversionException.
                setText(String.format(format, (Float) animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
