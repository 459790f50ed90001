package com.alvara.habitapp.appStatistics.utils;

import java.util.Calendar;

public class DateTransUtils {

    /**
     * Today at the given hour, minute and second; (0, 0, 0) is the start of today.
     */
    public static long getTodayStartStamp(int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Tomorrow at the given hour, minute and second.
     */
    public static long getTomorrowStartStamp(int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTodayStartStamp(hour, minute, second));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }
}
