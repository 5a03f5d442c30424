package com.lormeno.twintv.ui.display;

import android.text.format.Time;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;

/** Writes times in the screen language: day and month names come from the language texts. */
public final class DateFormatter {

    private DateFormatter() {
    }

    public static String format(Time time, DateFormats format) {
        switch (format) {
            case TIME:
                return clock(time);
            case EVENT_TIME:
                return weekday(time, TextKey.dateTimeMon) + " " + clock(time);
            case DATE:
                return weekday(time, TextKey.dateTimeMonday) + " " + time.monthDay + " " + month(time, TextKey.dateTimeJanuary);
            case DAY_FORMAT:
                return weekday(time, TextKey.dateTimeMon) + " " + time.monthDay + " " + month(time, TextKey.dateTimeJan);
            case DAY_DATE:
                return time.monthDay + " " + month(time, TextKey.dateTimeJanuary);
            case DAY_SPINNER:
                return weekday(time, TextKey.dateTimeMonday) + " " + time.monthDay + " " + month(time, TextKey.dateTimeJan);
            default:
                return time.format3339(false);
        }
    }

    /**
     * The label of a day counted from today: yesterday, today and tomorrow by those words, any
     * other day by its weekday name.
     */
    public static String formatDayLabel(int relativeDay) {
        if (relativeDay == -1)
            return Application.getString(TextKey.dateTimeYesterday);
        if (relativeDay == 0)
            return Application.getString(TextKey.dateTimeToday);
        if (relativeDay == 1)
            return Application.getString(TextKey.dateTimeTomorrow);
        Time day = new Time();
        day.setToNow();
        day.monthDay += relativeDay;
        day.normalize(false);
        return weekday(day, TextKey.dateTimeMonday);
    }

    private static String clock(Time time) {
        return String.format("%02d:%02d", time.hour, time.minute);
    }

    /** The weekday keys run Monday to Sunday, Time.weekDay counts from Sunday. */
    private static String weekday(Time time, TextKey monday) {
        return Application.getString(TextKey.values()[monday.ordinal() + (time.weekDay + 6) % 7]);
    }

    private static String month(Time time, TextKey january) {
        return Application.getString(TextKey.values()[january.ordinal() + time.month]);
    }
}
