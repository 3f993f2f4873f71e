package com.dk.hello.widget.calendarview.format;

import java.util.Calendar;
import java.util.Locale;

/**
 * Short week-day names from a Calendar in the default locale (e.g. "周一").
 */
public class CalendarWeekDayFormatter implements WeekDayFormatter {

    private final Calendar calendar;

    public CalendarWeekDayFormatter(Calendar calendar) {
        this.calendar = (Calendar) calendar.clone();
    }

    @Override
    public CharSequence format(int dayOfWeek) {
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
    }
}
