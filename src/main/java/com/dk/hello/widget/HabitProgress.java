/*
 * Progress bar whose filled part is an ImageView with a left-to-right gradient between two theme
 * colors. Both setters animate that view's width from a fixed 8 dp start to a share of the given
 * maximum width. They differ only in duration: 1200 ms for the visible animation and 100 ms for a
 * near-instant update.
 */
package com.dk.hello.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dk.hello.Global;
import com.dk.hello.R;
import com.dk.hello.util.ThemeUtil;

public class HabitProgress extends RelativeLayout{

    private Context context;
    private ImageView progress;
    private ImageView background;

    public HabitProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.widget_habit_progress, this);

        progress = (ImageView) findViewById(R.id.progress_rate);
        background = (ImageView) findViewById(R.id.background);

        GradientDrawable gd = new GradientDrawable();
        // Radii come in x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners; the first pair is zero, so only the top-left corner stays square.
        gd.setCornerRadii(new float[]{0,0,10,10,10,10,10,10});
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gd.setColors(new int[]{ThemeUtil.getColor1(context),ThemeUtil.getColor5(context)});
        progress.setBackground(gd);
    }

    public void setProgressWithAnimation(float rate, float maxWidth) {
        // rate is a percentage: with rate 40 and maxWidth 500 the target width is 500 * 40 / 100 =
        // 200 px, and the start is 8 dp converted to pixels through Global.density.
        Animation animation = new ViewSizeChangeAnimation(progress, (int)(8 * Global.density), (int)(maxWidth * rate / 100f));
        animation.setDuration(1200);
        progress.startAnimation(animation);
    }

    public void setProgress(float rate, float maxWidth) {
        // Each call restarts from 8 dp rather than the current width.
        Animation animation = new ViewSizeChangeAnimation(progress, (int)(8 * Global.density), (int)(maxWidth * rate / 100f));
        animation.setDuration(100);
        progress.startAnimation(animation);
    }


}
