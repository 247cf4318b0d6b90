/*
 * Turns timestamps given as strings of seconds into Chinese display text: a date
 * (createTimeMMDDYY), a coarse hours-or-days age (timeBeforeNow), or a tiered relative time that
 * falls back to clock times and dates (createTime). Each public method parses with
 * Double.parseDouble, drops the fraction, scales to milliseconds and catches parse failures,
 * returning "" instead. The Context is only checked for null, and no shown path from createTime
 * reads from it.
 */
package com.ixdetro.cartoon.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    private static final long HOUR = 1000 * 60 * 60;
    private static final long DAY = HOUR * 24;
    private static final long MIN = 1000 * 60;
    private static final long SEC = 1000;
    private static final long TEN_SEC = SEC * 10;

    public static String createTimeMMDDYY(Context context, String time) {
        String createTime = "";
        if (context != null) {
            try {
                double timeInSeconds = Double.parseDouble(time);
                // The cast binds before the multiply, so "1.9" becomes 1 second, which is 1000 ms.
                // A null or non-numeric string throws, and the method returns "".
                long timeLong = (long) timeInSeconds * 1000;
                createTime = formatDateTimeMMDDYY(timeLong);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return createTime;
    }

    private static String formatDateTimeMMDDYY(long commentMillis) throws Exception {
        Calendar todayCalendar = Calendar.getInstance();
        int todayYear = todayCalendar.get(Calendar.YEAR);
        Calendar commentCalendar = Calendar.getInstance();
        commentCalendar.setTime(new Date(commentMillis));
        int commentYear = commentCalendar.get(Calendar.YEAR);
        String formatString = "";
        // Only the calendar year is compared. A date in the current year omits the year, and any
        // other year, past or future, includes it.
        if (todayYear == commentYear) {
            formatString = "MM月dd日";
        } else {
            formatString = "yyyy年MM月dd日";
        }
        return new SimpleDateFormat(formatString).format(commentCalendar.getTime());
    }

    public static String timeBeforeNow(String time) {
        String createTime = "";
        try {
            double timeInSeconds = Double.parseDouble(time);
            long commentMillis = (long) timeInSeconds * 1000;
            long currentMillis = System.currentTimeMillis();
            // Whole hours elapsed, cut down by the long division. For example, 50 h 20 min ago
            // gives hours 50, days 2 and "2天前". 5 h 40 min ago gives "5小时前", and anything under an
            // hour gives "0小时前".
            int hours = (int) Math.floor((currentMillis - commentMillis) / HOUR);
            int days = (int) Math.floor((double) hours / 24);
            hours = hours % 24;
            if (days > 0) {
                createTime = days + "天前";
            } else {
                createTime = hours + "小时前";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        return createTime;
    }

    public static String createTime(Context context, String time) {
        String createTime = "";
        if (context != null) {
            try {
                double timeInSeconds = Double.parseDouble(time);
                long timeLong = (long) timeInSeconds * 1000;
                createTime = createTime(context, timeLong);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return createTime;
    }

    /**
     * Picks the wording by age: over an hour goes to formatDateTime, over a minute gives whole
     * minutes, over ten seconds gives whole seconds, and the rest, including a time in the future,
     * gives "刚刚". The bounds are strict, so exactly 60 min gives "60分钟前" and exactly 10 s gives
     * "刚刚".
     */
    private static String createTime(Context context, long commentMillis) throws Exception {
        long timeFromNowMills = System.currentTimeMillis() - commentMillis;
        if (timeFromNowMills - HOUR > 0) {
            return formatDateTime(context, timeFromNowMills, commentMillis);
        } else if (timeFromNowMills - MIN > 0) {
            return createTime(context, timeFromNowMills, MIN, "分钟前");
        } else if (timeFromNowMills > TEN_SEC) {
            return createTime(context, timeFromNowMills, SEC, "秒前");
        } else {
            return createString(context, "刚刚");
        }
    }

    private static String createTime(Context context, long timeFromNowMills, long division, int suffixResId) {
        return (int) Math.floor(timeFromNowMills / division) + createString(context, suffixResId);
    }

    /**
     * This is integer division of two longs, so Math.floor has nothing left to round. For example,
     * 150000 ms with division MIN and suffix "分钟前" gives "2分钟前".
     */
    private static String createTime(Context context, long timeFromNowMills, long division, String suffixString) {
        return (int) Math.floor(timeFromNowMills / division) + suffixString;
    }

    private static String createString(Context context, int resid) {
        return context.getResources().getString(resid);
    }

    /**
     * Returns the text unchanged; the Context is not used.
     */
    private static String createString(Context context, String string) {
        return string;
    }

    private static String formatDateTime(Context context, long timeFromNowMills, long commentMillis) throws Exception {
        String createTime = "";
        String formatString = "HH:mm";
        Calendar todayCalendar = Calendar.getInstance();
        int todayYear = todayCalendar.get(Calendar.YEAR);
        // The time since midnight, to the millisecond. At 09:40, a time 9 h 30 min ago (00:10)
        // gives "HH:mm". A time 20 h ago gives -10 h 20 min, under a day, so it gives "昨天 HH:mm".
        long todayHourMills = todayCalendar.get(Calendar.HOUR_OF_DAY) * HOUR
                + todayCalendar.get(Calendar.MINUTE) * MIN + todayCalendar.get(Calendar.SECOND) * SEC
                + todayCalendar.get(Calendar.MILLISECOND);
        Calendar commentCalendar = Calendar.getInstance();
        commentCalendar.setTime(new Date(commentMillis));
        long fromNowDayDiff = todayHourMills - timeFromNowMills;
        // A positive difference means the timestamp falls after today's midnight.
        if (fromNowDayDiff > 0) {
            formatString = "HH:mm";
        } else {
            if (-fromNowDayDiff < DAY) {
                formatString = "昨天 HH:mm";
            } else {
                // The timestamp is older than yesterday, so the year is shown only when it differs
                // from the current one.
                int commentYear = commentCalendar.get(Calendar.YEAR);
                if (todayYear == commentYear) {
                    formatString = "MM-dd HH:mm";
                } else {
                    formatString = "yyyy-MM-dd HH:mm";
                }
            }
        }

        // SimpleDateFormat here uses the device's default locale and time zone, as does the
        // Calendar above.
        createTime = new SimpleDateFormat(formatString).format(commentCalendar.getTime());
        return createTime;
    }
}
