/*
 * Turns a calendar day into its label text by passing the day's date to a DateFormat. The
 * no-argument constructor uses the pattern "d" in the default locale, so the 5th of a month reads
 * "5".
 */
package com.dk.hello.widget.calendarview.format;

import androidx.annotation.NonNull;

import com.dk.hello.widget.calendarview.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Default day formatter
 */
public class DateFormatDayFormatter implements DayFormatter {

    private final DateFormat dateFormat;

    public DateFormatDayFormatter() {
        this.dateFormat = new SimpleDateFormat("d", Locale.getDefault());
    }

    public DateFormatDayFormatter(@NonNull DateFormat format) {
        this.dateFormat = format;
    }

    @NonNull
    @Override
    public String format(@NonNull CalendarDay day) {
        return dateFormat.format(day.getDate());
    }
}
