package com.dk.hello.widget.calendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * What decorators set on one day cell: spans for its label (applied in the order added) and
 * the drawable shown behind it when it is selected.
 */
public class DayViewFacade {

    private final List<Object> spans = new ArrayList<>();
    private Drawable selectionDrawable;

    DayViewFacade() {
    }

    public void addSpan(Object span) {
        // A null span is ignored.
        if (span != null) {
            spans.add(span);
        }
    }

    public void setSelectionDrawable(Drawable drawable) {
        // A later call replaces an earlier one. Null leaves the plain selection circle.
        selectionDrawable = drawable;
    }

    /**
     * Returns the live list, not a copy.
     */
    List<Object> getSpans() {
        return spans;
    }

    Drawable getSelectionDrawable() {
        return selectionDrawable;
    }
}
