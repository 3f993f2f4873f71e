package com.dk.hello.widget.calendarview.format;

import com.dk.hello.widget.calendarview.CalendarUtils;

/**
 * Style weekdays for display behind title
 */
public interface WeekDayFormatter {

    /**
     * Shared default built once from CalendarUtils.getInstance() when this interface is first
     * loaded.
     */
    WeekDayFormatter DEFAULT = new CalendarWeekDayFormatter(CalendarUtils.getInstance());

    /**
     * Formats week days for display
     *
     * @param dayOfWeek {@link java.util.Calendar#DAY_OF_WEEK} to format
     * @return text display
     */
    CharSequence format(int dayOfWeek);
}
