package com.dk.hello.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.dk.hello.Application;
import com.dk.hello.Global;
import com.dk.hello.util.ThemeUtil;

/**
 * Nine-cell lottery: eight prize slots around a start button in the middle. Slots are numbered
 * clockwise from the top-left corner (0 top-left, 1 top, 2 top-right, 3 right, 4 bottom-right,
 * 5 bottom, 6 bottom-left, 7 left). A tap on the middle asks the listener for a result; the
 * highlight then runs round and stops on the slot given to startLottery, and the listener gets
 * that slot's prize text.
 */
public class LotteryView extends View {

    /**
     * The prizes by slot index. habit/expTurntable answers an index into this table, so the server
     * keeps the same one.
     */
    private static final String[] PRIZES = {
            "+5修为", "谢谢参与", "+10修为", "+20修为", "谢谢参与", "+30修为", "+15修为", "+100修为"};
    /** Where each slot sits in the 3x3 grid: {row, column}. */
    private static final int[][] CELLS = {{0, 0}, {0, 1}, {0, 2}, {1, 2}, {2, 2}, {2, 1}, {2, 0}, {1, 0}};
    /** The slot an out-of-range index ends on. */
    private static final int NO_PRIZE_SLOT = 1;

    public interface OnLotteryListener {
        /** The start button was tapped: fetch a result and pass it to startLottery. */
        void getResult();

        /** The highlight stopped; prize is the prize text of the slot. */
        void showResult(String prize);
    }

    private OnLotteryListener onLotteryListener;
    private int highlight = 0;
    private boolean running;

    private Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public LotteryView(Context context) {
        this(context, null);
    }

    public LotteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        if (Global.SPEC_FONT && Application.fontFace != null) {
            textPaint.setTypeface(Application.fontFace);
        }
    }

    public void setOnLotteryListener(OnLotteryListener onLotteryListener) {
        this.onLotteryListener = onLotteryListener;
    }

    /**
     * Runs the highlight round three times and on to the slot index, then reports its prize.
     * Ignored while a run is going on.
     */
    public void startLottery(int index) {
        if (running) return;
        running = true;
        // An out-of-range index lands on the no-prize slot.
        final int target = index >= 0 && index < PRIZES.length ? index : NO_PRIZE_SLOT;
        final int start = highlight;
        // Three full rounds plus the forward distance from start to target. Adding the length
        // before % keeps the distance non-negative. From 6 to 2: 24 + (2 - 6 + 8) % 8 = 28 steps;
        // when target equals start, exactly 24.
        int steps = PRIZES.length * 3 + (target - start + PRIZES.length) % PRIZES.length;
        ValueAnimator animator = ValueAnimator.ofInt(0, steps);
        animator.setDuration(3000);
        // Slows toward the end, so the last slots pass slowly before the stop.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The step count maps back to a slot by wrapping past 7 to 0.
                highlight = (start + (Integer) animation.getAnimatedValue()) % PRIZES.length;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, so the highlight still lands on the
                // target and the prize is still reported.
                highlight = target;
                // Cleared before showResult, so the listener may start another run from inside the
                // callback.
                running = false;
                invalidate();
                if (onLotteryListener != null) {
                    onLotteryListener.showResult(PRIZES[target]);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Square by default: the height follows the width unless the height is given exactly.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width;
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cw = getWidth() / 3f;
        float ch = getHeight() / 3f;
        // The middle cell of the 3x3 grid, edges included.
        boolean inStart = event.getX() >= cw && event.getX() <= 2 * cw && event.getY() >= ch && event.getY() <= 2 * ch;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A down outside the middle returns false, so touches on prize slots go to the parent.
            // Only a gesture that starts in the middle gets its up event.
            return inStart;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && inStart) {
            performClick();
        }
        return true;
    }

    /**
     * The start button: asks the listener for a result unless the highlight is running.
     */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!running && onLotteryListener != null) {
            onLotteryListener.getResult();
            return true;
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 3f;
        float ch = getHeight() / 3f;
        // Gap 3 dp and corner radius 12 dp, both scaled to the screen.
        float gap = 3 * getResources().getDisplayMetrics().density;
        float radius = 4 * gap;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so this shift puts the text's visual middle on the cell's centre
        // line.
        float textOffset = -(fm.ascent + fm.descent) / 2f;

        for (int i = 0; i < PRIZES.length; i++) {
            // Columns give x and rows give y.
            float left = CELLS[i][1] * cw;
            float top = CELLS[i][0] * ch;
            rect.set(left + gap, top + gap, left + cw - gap, top + ch - gap);
            boolean lit = i == highlight;
            cellPaint.setColor(lit ? ThemeUtil.getColor4(getContext()) : Color.parseColor("#F2F2F2"));
            canvas.drawRoundRect(rect, radius, radius, cellPaint);
            textPaint.setColor(lit ? Color.WHITE : Color.parseColor("#666666"));
            canvas.drawText(PRIZES[i], rect.centerX(), rect.centerY() + textOffset, textPaint);
        }

        rect.set(cw + gap, ch + gap, 2 * cw - gap, 2 * ch - gap);
        cellPaint.setColor(ThemeUtil.getColor3(getContext()));
        // setColor also resets alpha, so alpha must be set after it. The button is shown half
        // transparent while running.
        cellPaint.setAlpha(running ? 128 : 255);
        canvas.drawRoundRect(rect, radius, radius, cellPaint);
        textPaint.setColor(Color.WHITE);
        canvas.drawText("抽奖", rect.centerX(), rect.centerY() + textOffset, textPaint);
    }
}
