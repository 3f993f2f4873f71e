/*
 * A button that morphs between a full capsule and a circle as its progress moves between 0 and
 * above 0. setProgress picks the target state, clears or restores the label, and runs a
 * ValueAnimator that writes morph and invalidates on each frame. draw clips the button to a
 * capsule whose side inset grows with morph, and once the button is settled in PROGRESS it strokes
 * an arc in the text colour. The morphing flag is shared by all three: while it is set,
 * setProgress only stores the value and draw leaves out the arc. When the animation ends, the
 * button is handed to stateManager.checkState.
 */
package com.dk.hello.widget.loadingButton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button with a progress state. Progress 0 is idle and shows the idle text (the XML text or
 * setIdleText); above 0 is busy: the button shrinks into a circle and draws a spinning arc
 * (indeterminate mode) or an arc of progress% (otherwise).
 */
public class CircularProgressButton extends AppCompatButton {

    private enum State {IDLE, PROGRESS}

    /**
     * Length of each morph in milliseconds, as passed to ValueAnimator.setDuration.
     */
    private static final int MORPH_DURATION = 300;

    /**
     * Captured in init and set back as the label whenever progress returns to 0 or below.
     */
    private CharSequence idleText;

    private int progress;
    /**
     * Read only in draw and not followed by invalidate, so a change shows on the next redraw.
     */
    private boolean indeterminateProgressMode;
    private State state = State.IDLE;

    /** 0 = full button, 1 = circle. */
    private float morph;
    /**
     * Set when morph starts the animator and cleared when it ends.
     */
    private boolean morphing;
    private StateManager stateManager;

    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path clipPath = new Path();
    private RectF rect = new RectF();

    public CircularProgressButton(Context context) {
        super(context);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Runs after the super constructor, so getText already holds the text from XML.
        idleText = getText();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // 3 dp: on a density-3 screen this gives a 9 px stroke.
        arcPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        stateManager = new StateManager(this);
    }

    public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
        this.indeterminateProgressMode = indeterminateProgressMode;
    }

    public void setIdleText(String text) {
        idleText = text;
        if (state == State.IDLE) {
            setText(text);
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // A change that arrives while the button is morphing is applied when the morph ends
        // (StateManager sees the difference then).
        if (morphing) {
            invalidate();
            return;
        }
        stateManager.saveProgress(this);
        // Any positive value is busy, and zero or a negative value is idle; 30 then 60 keeps the
        // same state and only redraws.
        State target = progress > 0 ? State.PROGRESS : State.IDLE;
        if (target == state) {
            invalidate();
            return;
        }
        boolean toCircle = target == State.PROGRESS;
        state = target;
        // The label is cleared just as the shrink starts and restored just as the grow starts.
        setText(toCircle ? "" : idleText);
        morph(toCircle ? 0f : 1f, toCircle ? 1f : 0f, new OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                stateManager.checkState(CircularProgressButton.this);
            }
        });
    }

    private void morph(float from, float to, final OnAnimationEndListener listener) {
        morphing = true;
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(MORPH_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                morph = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before the listener runs, so a setProgress call made from it starts a
                // new morph instead of being deferred again.
                morphing = false;
                listener.onAnimationEnd();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        // A morph of 0 draws the plain button with no clip.
        if (morph <= 0f) {
            super.draw(canvas);
            return;
        }
        // The background (and anything else) is clipped to a capsule that narrows into a circle.
        float w = getWidth();
        float h = getHeight();
        // Example: w=300, h=100 at morph 0.5 gives inset 50 (rect 50..250), and at morph 1 gives
        // inset 100, a 100x100 rect whose radius of 50 makes a circle; a button narrower than it
        // is tall gets a negative inset, which is clamped to 0.
        float inset = (w - h) / 2f * morph;
        if (inset < 0) inset = 0;
        rect.set(inset, 0, w - inset, h);
        clipPath.reset();
        clipPath.addRoundRect(rect, h / 2f, h / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();

        if (state == State.PROGRESS && !morphing) {
            float stroke = arcPaint.getStrokeWidth();
            // The radius is kept two strokes inside the circle: h=100 with a 9 px stroke gives
            // r=32.
            float r = h / 2f - stroke * 2;
            rect.set(w / 2f - r, h / 2f - r, w / 2f + r, h / 2f + r);
            arcPaint.setColor(getCurrentTextColor());
            if (indeterminateProgressMode) {
                // One turn per second: an uptime of 1250 ms gives 250, so the arc starts at 90
                // degrees; postInvalidateOnAnimation asks for the next frame so it keeps spinning.
                float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
                canvas.drawArc(rect, start, 90, false, arcPaint);
                postInvalidateOnAnimation();
            } else {
                // Starts at -90 degrees (the top) and runs clockwise; a progress of 25 sweeps 90
                // degrees.
                canvas.drawArc(rect, -90, 360f * progress / 100, false, arcPaint);
            }
        }
    }
}
