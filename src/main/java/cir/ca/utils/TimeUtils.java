/*
 * Keeps two pairs of day-start stamps in mutable static fields, which callers must compute before
 * comparing against them. Server stamps in seconds and clock texts become display strings through
 * fixed patterns. Display patterns use the device locale, while "HH:mm" and year-month use
 * Locale.US so the digits do not vary. parseTime, format24Time and formatTimeString share the
 * CLOCK pattern and the default time zone, so a value made by parseTime prints back as the same
 * clock text.
 */
package cir.ca.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day starts and the texts shown for times. Stamps from the server are in seconds; the day starts
 * are in milliseconds and stay -1 until computed.
 */
public class TimeUtils {

    /**
     * computeWeekBoundaries sets todayStart and yesterdayStart, and initDayStarts sets the other
     * two. Nothing here updates them when the day changes, so each keeps the value from its last
     * call.
     */
    public static long todayStart = -1;
    public static long yesterdayStart = -1;
    public static long startOfToday = -1;
    public static long startOfYesterday = -1;

    private static final String TIME = "h:mm a";
    private static final String DATE = "MMM d";
    private static final String DATE_WITH_YEAR = "MMM d, yyyy";
    private static final String DAY_AT_TIME = "MMM d 'at' h:mm a";
    private static final String DATE_TIME = "MMM d, yyyy 'at' h:mm a";
    private static final String CLOCK = "HH:mm";
    private static final String DEFAULT_CLOCK = "09:00";

    private static Calendar midnight() {
        // Calendar.getInstance uses the default time zone, so the fields cleared here give local
        // midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Sets todayStart and yesterdayStart. Weeks start on Sunday; on a Sunday yesterday belongs to
     * the week before, so yesterdayStart equals todayStart and nothing is labelled "Yesterday".
     */
    public static void computeWeekBoundaries() {
        Calendar calendar = midnight();
        todayStart = calendar.getTimeInMillis();
        // Calendar.SUNDAY is checked directly, so this rule does not depend on the locale's first
        // day of the week.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            yesterdayStart = todayStart;
        } else {
            // Adding to DAY_OF_YEAR crosses the start of a year, so 1 January gives 31 December.
            // The time of day stays midnight even over a daylight-saving change, when that day is
            // 23 or 25 hours long.
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            yesterdayStart = calendar.getTimeInMillis();
        }
    }

    /**
     * Sets startOfToday and startOfYesterday to local midnight today and yesterday.
     */
    public static void initDayStarts() {
        Calendar calendar = midnight();
        startOfToday = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        startOfYesterday = calendar.getTimeInMillis();
    }

    private static String format(String pattern, long millis) {
        // A new SimpleDateFormat is built on every call, so no instance is shared between threads;
        // SimpleDateFormat is not thread-safe. The default locale gives localized month names and
        // AM/PM.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatTime(long seconds) {
        // The multiplication is done on a long: 1400000000 s becomes 1400000000000 ms without
        // overflow.
        return format(TIME, seconds * 1000);
    }

    public static String formatDayAtTime(long seconds) {
        return format(DAY_AT_TIME, seconds * 1000);
    }

    public static String formatDate(long seconds) {
        return format(DATE, seconds * 1000);
    }

    public static String formatDateWithYear(long seconds) {
        return format(DATE_WITH_YEAR, seconds * 1000);
    }

    public static String formatDateTimeSeconds(long seconds) {
        return format(DATE_TIME, seconds * 1000);
    }

    public static String formatDateTimeMillis(long millis) {
        return format(DATE_TIME, millis);
    }

    /**
     * Year and month, e.g. "2014-05".
     */
    public static String formatYearMonth(long millis) {
        // Locale.US keeps the digits ASCII whatever the device locale; the month is still taken in
        // the default time zone.
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date(millis));
    }

    /**
     * "HH:mm" to the millisecond stamp whose local clock time it is (taken on 1 January 1970).
     * Text that is no such time counts as 09:00.
     */
    public static int parseTime(String time) {
        try {
            // Parsing only "HH:mm" gives that local time on 1 January 1970, so the result is the
            // clock time minus the zone offset: "09:00" one hour east of UTC gives 28800000.
            // SimpleDateFormat is lenient by default, so "25:00" is accepted as 01:00 on the next
            // day. The value stays within about a day, so the int cast cannot overflow.
            return (int) new SimpleDateFormat(CLOCK, Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            // DEFAULT_CLOCK always parses, so this fallback recurses only once.
            return parseTime(DEFAULT_CLOCK);
        }
    }

    /**
     * The local clock time of a stamp as "HH:mm"; the inverse of parseTime.
     */
    public static String format24Time(long millis) {
        // Uses the default time zone, as parseTime does, so format24Time(parseTime("07:30")) gives
        // "07:30".
        return new SimpleDateFormat(CLOCK, Locale.US).format(new Date(millis));
    }

    /**
     * A point's "HH:mm" time in the clock style of formatTime; other text is kept as it is.
     */
    public static String formatTimeString(String time) {
        try {
            Date date = new SimpleDateFormat(CLOCK, Locale.US).parse(time);
            // For example, "14:05" becomes "2:05 PM" in a US English locale. parse reads from the
            // start of the text, so trailing text after a valid time is ignored.
            return new SimpleDateFormat(TIME, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            // Text that does not start with a time, such as "noon", comes back unchanged.
            return time;
        }
    }
}
