/*
 * Formats a Unix timestamp in seconds as a label relative to the current time, using Chinese date
 * words. Both methods step a Calendar back from today's boundaries and return at the first bound
 * the time falls after. Today gives the clock time, yesterday gives 昨天 (yesterday), this year
 * gives the month and day, and older times give the full date. getChatTimeStr also adds the clock
 * time to the yesterday, this-year and older labels. A timestamp of 0 yields an empty string.
 */
package garvavik.im.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    private TimeUtil() {

    }

    public static String getTimeStr(long timeStamp){
        String timeStr = "";
        if(timeStamp == 0){
            return timeStr;
        }
        Calendar inputTime = Calendar.getInstance();
        // Seconds are scaled to milliseconds.
        inputTime.setTimeInMillis(timeStamp * 1000);
        Date date = inputTime.getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        // Seconds and milliseconds keep their current values, so anything past this near-midnight
        // bound counts as the future and gets the full date.
        calendar.set(Calendar.MINUTE, 59);
        if (calendar.before(inputTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            timeStr = sdf.format(date);
            return timeStr;
        }

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Comparisons are strict, so a time exactly at midnight fails this test and is labeled as
        // yesterday.
        if (calendar.before(inputTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            timeStr = sdf.format(date);
            return timeStr;
        }

        calendar.add(Calendar.DAY_OF_MONTH, -1);
        if (calendar.before(inputTime)) {
            timeStr = "昨天";
            return timeStr;
        }
        // Rolls back to January 1 of the bound's year. On a year's first day the bound already
        // points to yesterday, so it lands in the previous year.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, 0);
        if (calendar.before(inputTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
            timeStr = sdf.format(date);
            return timeStr;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        timeStr = sdf.format(date);
        return timeStr;
    }

    public static String getChatTimeStr(long timeStamp) {
        String timeStr = "";
        if(timeStamp == 0){
            return timeStr;
        }
        Calendar inputTime = Calendar.getInstance();
        inputTime.setTimeInMillis(timeStamp * 1000);
        Date date = inputTime.getTime();
        Calendar calendar = Calendar.getInstance();
        // Times equal to or later than now get the full date.
        if (!calendar.after(inputTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            timeStr = sdf.format(date);
            return timeStr;
        }

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.before(inputTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            timeStr = sdf.format(date);
            return timeStr;
        }

        calendar.add(Calendar.DAY_OF_MONTH, -1);
        if (calendar.before(inputTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            timeStr = "昨天 " + sdf.format(date);
            return timeStr;
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, 0);
        if (calendar.before(inputTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("M月d日 HH:mm");
            timeStr = sdf.format(date);
            return timeStr;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        timeStr = sdf.format(date);
        return timeStr;
    }
}
