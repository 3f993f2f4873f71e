package com.dk.hello.widget.calendarview.format;

import com.dk.hello.widget.calendarview.CalendarDay;

/**
 * Formats the title display at the top of the calendar view
 */
public interface TitleFormatter {

    /**
     * Converts {@linkplain CalendarDay} into a string of text for the title.
     *
     * @param day {@linkplain CalendarDay} to format
     * @return CharSequence to display
     */
    CharSequence format(CalendarDay day);
}
