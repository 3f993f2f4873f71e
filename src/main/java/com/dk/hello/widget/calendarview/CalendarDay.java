/*
 * An immutable date value. The Calendar-based constructors read their fields through
 * CalendarUtils, while from(year, month, day) stores the numbers as given. Comparison works field
 * by field on the stored numbers. getCalendar builds a new Calendar on each call, so changing the
 * one returned leaves this object as it is.
 */
package com.dk.hello.widget.calendarview;

import java.util.Calendar;
import java.util.Date;

/**
 * One calendar day: year, month (zero-based, as java.util.Calendar) and day of month.
 * Equal by those three values.
 */
public final class CalendarDay {

    private final int year;
    private final int month;
    private final int day;

    /**
     * Today.
     */
    public CalendarDay() {
        this(CalendarUtils.getInstance());
    }

    private CalendarDay(Calendar calendar) {
        this(CalendarUtils.getYear(calendar), CalendarUtils.getMonth(calendar), CalendarUtils.getDay(calendar));
    }

    /**
     * No checks are made: from(2024, 0, 32) keeps day 32 here, and only getCalendar turns it into
     * 1 February.
     */
    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay today() {
        return new CalendarDay();
    }

    public static CalendarDay from(int year, int month, int day) {
        return new CalendarDay(year, month, day);
    }

    public static CalendarDay from(Date date) {
        return new CalendarDay(CalendarUtils.getInstance(date));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * Local midnight of this day. A day past the month's end rolls into the next month, as
     * Calendar does.
     */
    public Date getDate() {
        return getCalendar().getTime();
    }

    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        // Clearing first drops the current time of day, which gives midnight.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    public boolean isBefore(CalendarDay other) {
        // This matches real date order only when the fields are in range.
        if (year != other.year) return year < other.year;
        if (month != other.month) return month < other.month;
        return day < other.day;
    }

    public boolean isAfter(CalendarDay other) {
        return other.isBefore(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CalendarDay)) return false;
        CalendarDay that = (CalendarDay) o;
        return year == that.year && month == that.month && day == that.day;
    }

    @Override
    public int hashCode() {
        // month * 100 + day is at most 1131 for valid days, so distinct valid days give distinct
        // codes; for example, 2024, month 4, day 9 gives 20240409.
        return year * 10000 + month * 100 + day;
    }
}
