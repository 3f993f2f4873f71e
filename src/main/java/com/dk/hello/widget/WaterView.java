/*
 * Draws one round bubble holding the amount of experience in an ExpNotes entry, floating up and
 * down and fading out when tapped. The first constructor sets the amount, and from it the text
 * size and fill opacity. onMeasure keeps the size used to centre the drawing, and onDraw paints
 * the circle and number, starts the bob once and sets the click handler. A tap runs the fade only
 * once and passes the entry's id to OnWaterClickListener; detaching cancels the bob.
 */
package com.dk.hello.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dk.hello.R;
import com.dk.hello.model.ExpNotes;
import com.dk.hello.util.ThemeUtil;
import com.dk.hello.util.Util;

public class WaterView extends View {
    Context context;
    Paint mPaint;
    private int mWidth;
    private int mHeight;
    /**
     * The defaults below apply to views built from XML, which never set an amount or radius.
     */
    int index = 1;

    int endWidth;
    int endHeight;
    int startHeight;
    int startWidth;
    boolean isCollect = false;
    /**
     * Used as a diameter: the circle is drawn with radius / 2.
     */
    int radius = 20;
    int stealNum = 0;
    int textSize = 10;
    ExpNotes expNotes;
    Paint mTextPaint;
    int alpha = 180;
    /** The bob animation, started on the first draw and cancelled when the view is removed. */
    ObjectAnimator repeatAnimator;

    private OnWaterClickListener onWaterClickListener;

    public interface OnWaterClickListener {
        void onWaterClick(int id);
    }

    /**
     * Bigger amounts get larger text and a more opaque fill: notes -3 gives an amount of 3, so 15
     * dp text and alpha 190, while 5 or more gives 17 dp and 230. The ExpNotes entry must not be
     * null, since its notes are read at once.
     */
    public WaterView(Context context, int radius, ExpNotes expNotes) {
        super(context);
        this.context = context;
        this.radius = radius;
        this.stealNum = -expNotes.getNotes();
        this.expNotes = expNotes;
        // mWidth is still zero here, so endWidth starts at zero.
        endWidth = mWidth / 2;
        endHeight = 0;
        startWidth = 0;
        startHeight = 0;
        if (stealNum <= 1) {
            textSize = (int) Util.dpToPixel(context, 14);
            alpha = 170;
        } else if (stealNum <= 3) {
            textSize = (int) Util.dpToPixel(context, 15);
            alpha = 190;
        } else if (stealNum <= 4) {
            textSize = (int) Util.dpToPixel(context, 16);
            alpha = 220;
        } else {
            textSize = (int) Util.dpToPixel(context, 17);
            alpha = 230;
        }
    }

    public WaterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public WaterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setPosition(int index, int left, int top) {
        this.index = index;
        this.endWidth -= left;
        this.endHeight -= top;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(ThemeUtil.getColor3()));
        mPaint.setAlpha(alpha);
        mPaint.setStyle(Paint.Style.FILL);
        // ThemeUtil.getColor3() with no arguments is passed to getColor, so it yields a colour
        // resource id; below, the number's baseline sits at 60% of the height and its measured
        // width centres it horizontally.
        canvas.drawCircle(mWidth / 2, mHeight / 2f, radius / 2, mPaint);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(getResources().getColor(R.color.white));
        mTextPaint.setStyle(Paint.Style.FILL);
        float fontWidth = mTextPaint.measureText(String.valueOf(stealNum));
        canvas.drawText(String.valueOf(stealNum), mWidth / 2 - fontWidth / 2, mHeight * 0.6f, mTextPaint);

        // onDraw runs on every redraw; the bob animation starts only once, and each call sets a new
        // click listener.
        doRepeatAnim();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doSetAnim();
                if (onWaterClickListener != null) {
                    // The listener is called on every tap, including taps after the fade has
                    // begun; only the animation is guarded by isCollect.
                    onWaterClickListener.onWaterClick(expNotes.getId());
                }
            }
        });

    }

    private void doSetAnim() {
        if (isCollect) {
            return;
        }
        isCollect = true;

        // Animating the View alpha property fades the whole view, circle and text, over a random
        // 1200 to 2000 ms; the view stays in its parent afterwards.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0f);

        AnimatorSet animSet = new AnimatorSet();
        // 设置同时执行上面的动画效果
        animSet.playTogether(fadeOut);
        // 设置动画执行的时间
        animSet.setDuration(Util.getRandomNum(1200, 2000));
        // 启动动画
        animSet.start();
    }

    // ObjectAnimator 重复动画
    private void doRepeatAnim() {
        if (repeatAnimator != null) {
            return;
        }
        // 执行上下往返的平移动画
        int aDp = Util.getRandomNum(2, 7);
        int offsetNum = (int) Util.dpToPixel(context, aDp);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", -offsetNum, offsetNum, -offsetNum);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(Util.getRandomNum(3000, 5000));
        animator.start();
        repeatAnimator = animator;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A removed bubble stops bobbing; drawing it again after it is attached starts a new bob.
        if (repeatAnimator != null) {
            repeatAnimator.cancel();
            repeatAnimator = null;
        }
    }


    public void setOnWaterClickListener(OnWaterClickListener onWaterClickListener) {
        this.onWaterClickListener = onWaterClickListener;
    }

}
