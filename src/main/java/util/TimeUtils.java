package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration helpers. Day strings use the "yyyy-MM-dd" form that the income rules and
 * MemberIncome.dayTime use; comparisons are made in the device time zone.
 */
public class TimeUtils {

    private static final String DAY_FORMAT = "yyyy-MM-dd";

    /**
     * Seconds as minutes:seconds, e.g. 185 gives "03:05" (minutes are not capped at 59).
     */
    public static String duration2String(int duration) {
        // A negative input gives negative parts: -65 gives "-1:-5".
        int minutes = duration / 60;
        int seconds = duration % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * The phone's current time in milliseconds since the epoch.
     */
    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }

    /**
     * Distance in whole seconds between two timestamps, always >= 0. Each value may be given in
     * seconds or in milliseconds (13 digits); milliseconds are first turned into seconds, so a
     * server time in seconds can be compared with getTimeStamp().
     */
    public static long getDistance(long timestamp1, long timestamp2) {
        // e.g. 1700000000 s and 1700000005000 ms give 5.
        return Math.abs(toSeconds(timestamp1) - toSeconds(timestamp2));
    }

    /**
     * Integer division truncates: 1700000000999 ms becomes 1700000000 s.
     */
    private static long toSeconds(long timestamp) {
        // 100000000000 s lies in the year 5138, while the same number of ms is in 1973
        return Math.abs(timestamp) >= 100000000000L ? timestamp / 1000 : timestamp;
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getTodayString() {
        // SimpleDateFormat is not thread-safe, so each call makes its own instance.
        return new SimpleDateFormat(DAY_FORMAT, Locale.getDefault()).format(new Date());
    }

    /**
     * Compares two dates in the given format: -1 when date1 is earlier than date2, 0 when equal,
     * 1 when later. A date that cannot be parsed gives 0.
     */
    public static int compareDate(String date1, String date2, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        try {
            // parse ignores any text after the part that matches the format, and it is lenient, so
            // an out-of-range day rolls into the next month.
            Date d1 = sdf.parse(date1);
            Date d2 = sdf.parse(date2);
            return Integer.signum(d1.compareTo(d2));
        } catch (ParseException e) {
            e.printStackTrace();
            // 0 also means "equal", so a caller cannot tell a parse error from two equal dates.
            return 0;
        }
    }

    /**
     * True when date lies between start and end, both ends included, all parsed with format. False
     * when any of them cannot be parsed.
     */
    public static boolean isBetween(String start, String date, String end, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        try {
            Date s = sdf.parse(start);
            Date d = sdf.parse(date);
            Date e = sdf.parse(end);
            // Written as not-before and not-after so that dates equal to either end count as
            // inside.
            return !d.before(s) && !d.after(e);
        } catch (ParseException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * True when the last login day ("yyyy-MM-dd") is today or yesterday, i.e. logging in today
     * continues the run of consecutive days.
     */
    public static boolean isContinuous(String lastDay) {
        SimpleDateFormat sdf = new SimpleDateFormat(DAY_FORMAT, Locale.getDefault());
        // Calendar handles month and year ends: on the first of a month, yesterday is the last day
        // of the previous month.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        String today = sdf.format(new Date());
        // startsWith allows lastDay to carry a time after the day part. A null lastDay throws.
        return lastDay.startsWith(today) || lastDay.startsWith(sdf.format(yesterday.getTime()));
    }
}
