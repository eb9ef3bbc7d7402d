package com.mitario.baseapp.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date formatting and parsing. Dates without a zone are read and written in the device's time
 * zone, so a draw date string always gives the same instant, whichever parser reads it:
 * "2020-01-15", "2020-01-15T00:00:00.000" (New York open-data API) and "15.01.2020" all give
 * local midnight of 15 January 2020. A value that cannot be parsed gives 0.
 */
public class TimeUtil {

    public static final long HALF_DAY_MS = 12L * 60 * 60 * 1000;
    public static final long THIRTY_MIN_MS = 30L * 60 * 1000;

    private static final String DASHES = "yyyy-MM-dd";
    private static final String SERVER_ZONE = "yyyy-MM-dd'T'HH:mm:ssZ";

    // yyyy-MM-dd, optionally followed by 'T' or a space, HH:mm[:ss[.SSS]] and a zone (Z, +hh, +hhmm, +hh:mm)
    private static final Pattern DASHED = Pattern.compile(
            "^\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[T ](\\d{1,2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d{1,3})\\d*)?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?)?");
    // dd.MM.yyyy, optionally followed by HH:mm[:ss]
    private static final Pattern DOTTED = Pattern.compile(
            "^\\s*(\\d{1,2})\\.(\\d{1,2})\\.(\\d{4})(?:\\s+(\\d{1,2}):(\\d{2})(?::(\\d{2}))?)?");

    /**
     * Parses a dashed date as the results servers write it: a date, or a date with time and an
     * optional zone.
     */
    public static Long getLongFromStringDate(String date) {
        if (date == null) return 0L;
        Matcher m = DASHED.matcher(date);
        if (!m.find()) return 0L;
        Calendar cal = new GregorianCalendar();
        if (m.group(8) != null) {
            String zone = m.group(8).equals("Z") ? "+00:00" : m.group(8);
            cal.setTimeZone(java.util.TimeZone.getTimeZone("GMT" + zone));
        }
        cal.clear();
        cal.set(toInt(m.group(1)), toInt(m.group(2)) - 1, toInt(m.group(3)),
                toInt(m.group(4)), toInt(m.group(5)), toInt(m.group(6)));
        // a fraction of a second: ".5" is 500 ms
        cal.set(Calendar.MILLISECOND, m.group(7) == null ? 0 : toInt((m.group(7) + "00").substring(0, 3)));
        return cal.getTimeInMillis();
    }

    /**
     * ISO date-time of the New York open-data API, e.g. "2020-01-15T00:00:00.000". Same reading as
     * getLongFromStringDate, so keys built with either match.
     */
    public static Long getDateLongFromString(String date) {
        return getLongFromStringDate(date);
    }

    /**
     * Date part "yyyy-MM-dd" only; a time after it is ignored.
     */
    public static Long getDateAsLongDashes(String date) {
        if (date == null) return 0L;
        Matcher m = DASHED.matcher(date);
        if (!m.find()) return 0L;
        return new GregorianCalendar(toInt(m.group(1)), toInt(m.group(2)) - 1, toInt(m.group(3))).getTimeInMillis();
    }

    /**
     * Dotted date "dd.MM.yyyy", optionally with "HH:mm[:ss]".
     */
    public static Long getDateLongFromStringDots(String date) {
        if (date == null) return 0L;
        Matcher m = DOTTED.matcher(date);
        if (!m.find()) return 0L;
        Calendar cal = new GregorianCalendar();
        cal.clear();
        cal.set(toInt(m.group(3)), toInt(m.group(2)) - 1, toInt(m.group(1)),
                toInt(m.group(4)), toInt(m.group(5)), toInt(m.group(6)));
        return cal.getTimeInMillis();
    }

    /**
     * "yyyy-MM-dd", as the servers and the stored data use it; null gives null.
     */
    public static String getDateAsStringDashes(Long time) {
        if (time == null) return null;
        return new SimpleDateFormat(DASHES, Locale.US).format(new Date(time));
    }

    /**
     * Date and time with zone, e.g. "2020-01-15T23:00:00+0200"; getLongFromStringDate reads it back.
     */
    public static String getDateTimeSrvAsStringZone(Long time) {
        if (time == null) return null;
        return new SimpleDateFormat(SERVER_ZONE, Locale.US).format(new Date(time));
    }

    /**
     * Date for the screen, in the user's locale; null gives "".
     */
    public static String getDateAsString(Long time) {
        if (time == null) return "";
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(time));
    }

    /**
     * Date and time for the screen, in the user's locale; null gives "".
     */
    public static String getDateTimeAsString(Long time) {
        if (time == null) return "";
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }

    /**
     * Duration as days, hours and minutes, e.g. 93784000 ms gives "1d 2h 3m"; under a minute
     * gives "0m". A negative duration gets a leading "-".
     */
    public static String getTimeFromMilsec(long millis) {
        String sign = millis < 0 ? "-" : "";
        long minutes = Math.abs(millis) / 60000L;
        long days = minutes / (24 * 60);
        long hours = (minutes / 60) % 24;
        minutes = minutes % 60;
        return sign + (days > 0 ? days + "d " : "") + (days > 0 || hours > 0 ? hours + "h " : "") + minutes + "m";
    }

    private static int toInt(String s) {
        if (s == null) return 0;
        return Integer.parseInt(s);
    }
}
