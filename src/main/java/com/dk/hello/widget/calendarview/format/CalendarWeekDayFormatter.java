package com.dk.hello.widget.calendarview.format;

import java.util.Calendar;
import java.util.Locale;

/**
 * Short week-day names from a Calendar in the default locale (e.g. "周一").
 */
public class CalendarWeekDayFormatter implements WeekDayFormatter {

    private final Calendar calendar;

    public CalendarWeekDayFormatter(Calendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public CharSequence format(int dayOfWeek) {
        // Moves a copy forward to a day with that week day; setting DAY_OF_WEEK directly can
        // resolve to another date.
        Calendar day = (Calendar) calendar.clone();
        // The forward distance to that week day, from 0 to 6: from Friday (6) to Monday (2) it is
        // (2 - 6 + 7) % 7 = 3 days.
        day.add(Calendar.DATE, (dayOfWeek - day.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        return day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
    }
}
