package com.dk.hello.widget.calendarview.format;

import androidx.annotation.NonNull;

import com.dk.hello.widget.calendarview.CalendarDay;

/**
 * Day text formatter
 */
public interface DayFormatter {

    /**
     * Shared default created once, when this interface is first loaded, so it keeps the locale of
     * that moment.
     */
    DayFormatter DEFAULT = new DateFormatDayFormatter();

    /**
     * Converts {@linkplain CalendarDay} into a string of text for the day label.
     *
     * @param day {@linkplain CalendarDay} to format
     * @return String a short string representing the day
     */
    @NonNull
    String format(@NonNull CalendarDay day);
}
