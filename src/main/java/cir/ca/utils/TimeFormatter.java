/*
 * Forwards unchanged to TimeUtils: formatBigDate takes seconds since the epoch, and formatTime
 * takes an "HH:mm" text.
 */
package cir.ca.utils;

public class TimeFormatter {

    public static String formatBigDate(long seconds) {
        return TimeUtils.formatDate(seconds);
    }

    public static String formatTime(String time) {
        return TimeUtils.formatTimeString(time);
    }
}
