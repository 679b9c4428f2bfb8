/*
 * Compares moments by calendar day in the device's default time zone by turning each timestamp
 * into a year, month and day triple.
 */
package com.syvabex.lockscreen.util;

import java.util.Calendar;

public class DateUtils {

    /**
     * 年月日，是否相同天
     */
    public static boolean isSameDay(CalendarDate day1, CalendarDate day2) {
        return day1.year == day2.year && day1.month == day2.month && day1.day == day2.day;
    }

    /**
     * 是否虽同天
     */
    public static boolean isSameDay(long timestamp1, long timestamp2) {
        // Two times on the same local date, such as 00:05 and 23:55, count as the same day even
        // though they are almost a day apart.
        return isSameDay(toCalendarDate(timestamp1), toCalendarDate(timestamp2));
    }

    /**
     * 转换成 CalendarDate
     */
    public static CalendarDate toCalendarDate(long timestamp) {
        CalendarDate day = new CalendarDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        day.year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so January becomes 1 here.
        day.month = calendar.get(Calendar.MONTH) + 1;
        day.day = calendar.get(Calendar.DATE);
        return day;
    }


    public static class CalendarDate {
        public int year, month, day;

        @Override
        public String toString() {
            return year + ":" + month + ":" + day;
        }
    }
}
