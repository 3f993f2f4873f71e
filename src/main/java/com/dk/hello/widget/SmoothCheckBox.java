/*
 * One progress value from 0 to 1 drives all drawing. setChecked updates the checked flag at once,
 * then either jumps progress to its end or animates it with a ValueAnimator that invalidates every
 * frame. onDraw reads only progress, so one number controls both the fill and the tick. Before a
 * new run starts, setChecked cancels any animator still running.
 */
package com.dk.hello.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.dk.hello.util.ThemeUtil;

/**
 * Round check box: a grey ring when unchecked, a filled theme-coloured circle with a white tick
 * when checked. Changes can animate (the fill grows, then the tick draws itself in).
 * It is not clickable by itself, so taps reach the row or tile that holds it; when something
 * makes it clickable, a tap toggles it unless setCheckable(false) was called.
 */
public class SmoothCheckBox extends View implements Checkable {

    private static final int ANIM_DURATION = 300;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    private boolean checked;
    /**
     * When false, performClick no longer toggles, but setChecked still works.
     */
    private boolean checkable = true;
    /** 0 = unchecked look, 1 = checked look. */
    private float progress;
    /**
     * Holds the run in progress, or null. At most one exists, because setChecked cancels it before
     * starting another.
     */
    private ValueAnimator animator;

    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * tickPath holds the full tick and is rebuilt on each draw; tickPart receives the visible
     * leading piece of it.
     */
    private Path tickPath = new Path();
    private Path tickPart = new Path();

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Ring and tick strokes are both 2 dp, and the fill colour is read from the theme once,
        // here.
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(Color.parseColor("#DFDFDF"));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ThemeUtil.getColor4(context));
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeWidth(2 * density);
        tickPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 25 dp square unless the parent imposes an exact or smaller size, which
        // resolveSize then takes.
        int def = (int) (25 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Plain Checkable calls jump straight to the final look without notifying anyone.
        setChecked(checked, false, null);
    }

    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked, animate, null);
    }

    /**
     * Sets the state; the listener (may be null) is called once, after the animation ends, or
     * at once when not animating.
     */
    public void setChecked(boolean checked, boolean animate, final OnCheckedChangeListener listener) {
        // A rebound list row may still be animating its previous state.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // The flag changes at once, so isChecked already reports the new state while the animation
        // is still running.
        this.checked = checked;
        final float target = checked ? 1f : 0f;
        if (!animate) {
            progress = target;
            invalidate();
            if (listener != null) listener.onCheckedChanged(this, checked);
            return;
        }
        final boolean state = checked;
        // Always runs over the full range from the opposite state, for example 0 to 1 when
        // checking. If a cancelled run had stopped part-way, the new change still restarts from
        // the opposite end.
        animator = ValueAnimator.ofFloat(1f - target, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Animator.cancel() still calls onAnimationEnd afterwards, so this flag keeps a
            // superseded run from reporting to its listener.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps to the exact end value, even for a cancelled run; the next setChecked then
                // takes over.
                progress = target;
                invalidate();
                if (!canceled && listener != null) listener.onCheckedChanged(SmoothCheckBox.this, state);
            }
        });
        animator.start();
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    @Override
    public void toggle() {
        // Toggling always animates and notifies no listener.
        setChecked(!checked, true);
    }

    @Override
    public boolean performClick() {
        if (checkable) {
            // Toggles before super.performClick so any click listener already sees the new state.
            toggle();
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // Shrinks by the ring's stroke width so the stroked circle stays inside the padded area;
        // if padding leaves no room, nothing is drawn.
        float radius = Math.min(w, h) / 2f - ringPaint.getStrokeWidth();
        if (radius <= 0) return;

        // The first half of the progress grows the fill, the second half draws the tick.
        float fill = Math.min(1f, progress * 2f);
        // Worked case: progress 0.25 gives fill 0.5, so a ring plus a half-size disc and no tick.
        // Progress 0.75 gives a full disc with no ring and tick 0.5, so half the tick is drawn.
        if (fill < 1f) {
            canvas.drawCircle(cx, cy, radius, ringPaint);
        }
        if (fill > 0f) {
            canvas.drawCircle(cx, cy, radius * fill, fillPaint);
        }
        float tick = Math.max(0f, progress * 2f - 1f);
        if (tick > 0f) {
            tickPath.reset();
            // Tick corners are fractions of the radius, so the mark scales with the view.
            tickPath.moveTo(cx - radius * 0.45f, cy + radius * 0.02f);
            tickPath.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            tickPath.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
            PathMeasure measure = new PathMeasure(tickPath, false);
            tickPart.reset();
            // Copies the first tick fraction of the path length, starting with a moveTo, so the
            // stroke grows from its left end.
            measure.getSegment(0, measure.getLength() * tick, tickPart, true);
            canvas.drawPath(tickPart, tickPaint);
        }
    }
}
