/*
 * Decorates calendar days with a configurable look: a selection background, a colored dot under
 * the number, bold text, a text color and one of three text sizes. Callers set the options and the
 * day list first. The calendar then asks shouldDecorate about each day and calls decorate for
 * matching days, which applies the stored options to the day view. Color options hold color
 * resource ids that are resolved through the context only at decorate time, and zero means unset.
 */
package com.dk.hello.widget.decorator;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;

import androidx.core.content.ContextCompat;

import com.dk.hello.R;
import com.dk.hello.widget.calendarview.CalendarDay;
import com.dk.hello.widget.calendarview.DayViewDecorator;
import com.dk.hello.widget.calendarview.DayViewFacade;

import java.util.ArrayList;

public class SignDecorator implements DayViewDecorator {

    private Context context;
    /**
     * Days to decorate, matched by CalendarDay equality; ignored while decorate-all is on.
     */
    private ArrayList<CalendarDay> calendarDays;
    private boolean isDecorateAll;

    private Drawable backgroundDrawable;
    private int textColor;
    private int bottomPointColor;
    private PointSize pointSize;
    private boolean isBold;
    private TextSize textSize;

    public SignDecorator(Context context) {
        this.context = context;
    }

    public void setCalendarDays(ArrayList<CalendarDay> calendarDays) {
        this.calendarDays = calendarDays;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    /**
     * Takes a color resource id, not a resolved color; the size picks the dot radius in decorate.
     */
    public void setBottomPointColor(int color, PointSize pointSize) {
        this.bottomPointColor = color;
        this.pointSize = pointSize;
    }

    public void setTextSize(TextSize textSize) {
        this.textSize = textSize;
    }

    public void setBold(boolean isBold) {
        this.isBold = isBold;
    }

    public boolean isDecorateAll() {
        return isDecorateAll;
    }

    public void setDecorateAll(boolean decorateAll) {
        isDecorateAll = decorateAll;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Decorate-all takes precedence over the list; a null list matches no day.
        if (isDecorateAll) return true;
        else return calendarDays != null && calendarDays.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        if (backgroundDrawable != null) {
            view.setSelectionDrawable(backgroundDrawable);
        }
        if (bottomPointColor != 0) {
            // The radius follows the point size: SMALL gives 5, NORMAL or no size gives 8, and BIG
            // gives 10.
            int dotRadius = 8;
            if (this.pointSize != null) {
                if (this.pointSize == PointSize.SMALL) {
                    dotRadius = 5;
                } else if (this.pointSize == PointSize.NORMAL) {
                    dotRadius = 8;
                } else if (this.pointSize == PointSize.BIG) {
                    dotRadius = 10;
                }
            }

            view.addSpan(new DotSpan(dotRadius, ContextCompat.getColor(context, bottomPointColor)));
        }
        if (isBold) {
            view.addSpan(new StyleSpan(Typeface.BOLD));
        }
        // Zero means no color override; any other value is resolved as a color resource.
        if (textColor != 0) {
            view.addSpan(new ForegroundColorSpan(ContextCompat.getColor(context, textColor)));
        }
        // Every decorated day gets a text appearance span; when no size is set, the normal style
        // is applied.
        if (textSize != null) {
            if (textSize == TextSize.SMALL) {
                view.addSpan(new TextAppearanceSpan(context, R.style.TextAppearanceSpan_Calender_TextSize_small));
            } else if (textSize == TextSize.NORMAL) {
                view.addSpan(new TextAppearanceSpan(context, R.style.TextAppearanceSpan_Calender_TextSize_normal));
            } else if (textSize == TextSize.BIG) {
                view.addSpan(new TextAppearanceSpan(context, R.style.TextAppearanceSpan_Calender_TextSize_big));
            }
        } else {
            view.addSpan(new TextAppearanceSpan(context, R.style.TextAppearanceSpan_Calender_TextSize_normal));
        }
    }


    public enum TextSize {
        SMALL, NORMAL, BIG
    }

    public enum PointSize {
        SMALL, NORMAL, BIG
    }
}
