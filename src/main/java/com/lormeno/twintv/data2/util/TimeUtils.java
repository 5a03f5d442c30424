package com.lormeno.twintv.data2.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Times in seconds since the epoch.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * The start of the day that holds the time, for days that begin offsetSeconds after midnight
     * in the zone (21600: the day runs from 06:00 to 06:00).
     */
    public static int constructTimeFromHoursInUtc(int seconds, int offsetSeconds, TimeZone zone) {
        Calendar calendar = Calendar.getInstance(zone);
        calendar.setTimeInMillis((seconds - offsetSeconds) * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return (int) (calendar.getTimeInMillis() / 1000L) + offsetSeconds;
    }

    /** The same time of day, days later in the zone's calendar. */
    public static int addDays(int seconds, int days, TimeZone zone) {
        Calendar calendar = Calendar.getInstance(zone);
        calendar.setTimeInMillis(seconds * 1000L);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return (int) (calendar.getTimeInMillis() / 1000L);
    }

    /** The time in the default zone, in the SimpleDateFormat pattern. */
    public static String format(int seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
    }
}
