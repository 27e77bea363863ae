/*
 * Parses server timestamps in a fixed GMT+08:00 zone and reformats them for display. Each call
 * makes a new SimpleDateFormat, since that class keeps state while parsing, so callers need no
 * locking. Text that cannot be read becomes 0 from getTimeWithGMT and an empty string from the
 * reformat helpers.
 */
package com.alrenor.live.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The server writes its dates as "yyyy-MM-dd'T'HH:mm:ss" in GMT+08:00.
 */
public class DateUtils {
    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format;
    }

    /**
     * @return epoch milliseconds, 0 when the date can't be read
     */
    public static long getTimeWithGMT(String date) {
        try {
            return format(SERVER_FORMAT).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static String getYMDHMSWithGMT(String date) {
        return reformat(date, "yyyy-MM-dd HH:mm");
    }

    public static String getYMDWithGMT(String date) {
        return reformat(date, "yyyy-MM-dd");
    }

    public static String currentDate() {
        // Uses the server pattern and zone, so the result can be sent back in the same form the
        // server writes.
        return format(SERVER_FORMAT).format(new Date());
    }

    private static String reformat(String date, String pattern) {
        long time = getTimeWithGMT(date);
        // Output uses the same zone as the input, so the wall-clock digits stay as the server
        // wrote them and only the pattern changes.
        return time == 0 ? "" : format(pattern).format(new Date(time));
    }
}
