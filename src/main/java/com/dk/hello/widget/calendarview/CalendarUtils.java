package com.dk.hello.widget.calendarview;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar helpers for the calendar view (default time zone and locale).
 */
public class CalendarUtils {

    /**
     * Today at local midnight.
     */
    public static Calendar getInstance() {
        Calendar calendar = Calendar.getInstance();
        // Copying a calendar onto itself keeps the date and clears the time of day.
        copyDateTo(calendar, calendar);
        return calendar;
    }

    /**
     * The given date at local midnight.
     */
    public static Calendar getInstance(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        copyDateTo(calendar, calendar);
        return calendar;
    }

    public static int getYear(Calendar calendar) {
        return calendar.get(Calendar.YEAR);
    }

    public static int getMonth(Calendar calendar) {
        return calendar.get(Calendar.MONTH);
    }

    public static int getDay(Calendar calendar) {
        // DATE is the same field as DAY_OF_MONTH.
        return calendar.get(Calendar.DATE);
    }

    /**
     * Sets 'to' to the year, month and day of 'from' with the time cleared.
     */
    public static void copyDateTo(Calendar from, Calendar to) {
        // The fields are read into locals before clear(), because clear() would wipe them when
        // from and to are the same object.
        int year = getYear(from);
        int month = getMonth(from);
        int day = getDay(from);
        to.clear();
        to.set(year, month, day);
    }
}
