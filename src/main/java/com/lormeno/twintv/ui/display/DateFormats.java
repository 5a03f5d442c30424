package com.lormeno.twintv.ui.display;

/** The ways DateFormatter writes a time. */
public enum DateFormats {
    /** hours and minutes, "20:05" */
    TIME,
    /** short weekday and time, "Mon 20:05" */
    EVENT_TIME,
    /** full weekday, day and full month, "Monday 5 March" */
    DATE,
    /** short weekday, day and short month, "Mon 5 Mar" */
    DAY_FORMAT,
    /** day and full month, "5 March" */
    DAY_DATE,
    /** full weekday, day and short month, "Monday 5 Mar" */
    DAY_SPINNER,
    /** RFC 3339 date and time with its offset, as Open Graph wants it */
    OPEN_GRAPH
}
