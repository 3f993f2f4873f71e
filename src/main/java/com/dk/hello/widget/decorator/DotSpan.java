package com.dk.hello.widget.decorator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

import androidx.annotation.ColorInt;

/**
 * Span to mark a day with a little dot
 */
public class DotSpan implements LineBackgroundSpan {

    public static final float DEFAULT_RADIUS = 3;
    private final float radius;
    private final int color;

    /**
     * Default radius is {@link DotSpan#DEFAULT_RADIUS} with no color override
     */
    public DotSpan() {
        radius = DEFAULT_RADIUS;
        color = 0;
    }

    /**
     * Set a color for the dot
     *
     * @param color the color
     */
    public DotSpan(@ColorInt int color) {
        radius = DEFAULT_RADIUS;
        this.color = color;
    }

    /**
     * @param radius dot radius
     */
    public DotSpan(float radius) {
        this.radius = radius;
        color = 0;
    }

    /**
     * @param radius dot radius
     * @param color  dot color
     */
    public DotSpan(float radius, @ColorInt int color) {
        this.radius = radius;
        this.color = color;
    }

    @Override
    public void drawBackground(
            Canvas canvas, Paint paint,
            int left, int right,
            int top, int baseline, int bottom,
            CharSequence charSequence,
            int start, int end, int lineNum
    ) {
        final int oldColor = paint.getColor();
        // A color of 0 means "keep the paint's color", so fully transparent cannot be requested
        // explicitly.
        if (color != 0) {
            paint.setColor(color);
        }
        // Centered horizontally, with the center one radius below bottom so the dot's top touches
        // the line bottom. E.g. left 0, right 40, bottom 30, radius 3 gives center (20, 33).
        canvas.drawCircle((left + right) / 2, bottom + radius, radius, paint);
        // The paint is shared with text drawing, so its original color must be restored.
        paint.setColor(oldColor);
    }
}
