package com.lormeno.twintv.data2.util;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;

/** Days that begin at an offset after midnight, and days added across a clock change. */
public class TimeUtilsTest {

    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    @Test
    public void dayStartHonoursTheOffset() {
        int midnight = 1577836800; // 2020-01-01 00:00 GMT
        assertEquals(midnight, TimeUtils.constructTimeFromHoursInUtc(midnight + 3600, 0, GMT));
        // 05:00 still belongs to the day that began at 06:00 the day before
        assertEquals(midnight - 86400 + 21600, TimeUtils.constructTimeFromHoursInUtc(midnight + 5 * 3600, 21600, GMT));
        assertEquals(midnight + 21600, TimeUtils.constructTimeFromHoursInUtc(midnight + 7 * 3600, 21600, GMT));
    }

    @Test
    public void addDaysKeepsTheTimeOfDayOverDst() {
        TimeZone berlin = TimeZone.getTimeZone("Europe/Berlin");
        int before = 1585375200; // 2020-03-28 07:00 CET, the day before summer time
        assertEquals(before + 86400 - 3600, TimeUtils.addDays(before, 1, berlin));
    }
}
