package com.dk.hello.widget.calendarview;

/**
 * Decides which days to decorate and how (through the facade).
 */
public interface DayViewDecorator {

    /**
     * Asked for each day of the shown month on every refresh.
     */
    boolean shouldDecorate(CalendarDay day);

    /**
     * Several decorators may write to the same facade for one day.
     */
    void decorate(DayViewFacade view);
}
