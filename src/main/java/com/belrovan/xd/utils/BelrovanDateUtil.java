/*
 * Formats timestamps and computes day and month boundaries in the device's default time zone and
 * locale. Four shared SimpleDateFormat instances do all the formatting. The boundary methods
 * format a timestamp into a truncated string and parse it back, which drops hours, minutes and
 * (for months) the day, giving local midnight. getRelativeTimeString sorts the age of a timestamp
 * into minutes, hours or days, and falls back to the plain date for older ones.
 */
package com.belrovan.xd.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具类
 */
public class BelrovanDateUtil {
    
    // 常用的日期格式
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private static final SimpleDateFormat DATE_ONLY_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static final SimpleDateFormat TIME_ONLY_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static final SimpleDateFormat YEAR_MONTH_FORMAT = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    
    /**
     * 格式化日期时间
     */
    public static String format(long timestamp) {
        return DATE_FORMAT.format(new Date(timestamp));
    }
    
    /**
     * 格式化日期（仅日期）
     */
    public static String formatDate(long timestamp) {
        return DATE_ONLY_FORMAT.format(new Date(timestamp));
    }
    
    /**
     * 格式化时间（仅时间）
     */
    public static String formatTime(long timestamp) {
        return TIME_ONLY_FORMAT.format(new Date(timestamp));
    }
    
    /**
     * 格式化年月
     */
    public static String formatYearMonth(long timestamp) {
        return YEAR_MONTH_FORMAT.format(new Date(timestamp));
    }
    
    /**
     * 获取当前时间戳
     */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
    
    /**
     * 获取今天开始时间（00:00:00）
     */
    public static long getTodayStartTime() {
        return getDayStartTime(System.currentTimeMillis());
    }
    
    /**
     * 获取今天结束时间（23:59:59）
     */
    public static long getTodayEndTime() {
        return getDayEndTime(System.currentTimeMillis());
    }
    
    /**
     * 获取指定时间的开始时间（00:00:00）
     */
    public static long getDayStartTime(long timestamp) {
        // The round trip through "yyyy-MM-dd" keeps only the date, so parsing it back gives
        // 00:00:00.000 local time of that day.
        String dateStr = formatDate(timestamp);
        
        try {
            Date date = DATE_ONLY_FORMAT.parse(dateStr);
            return date != null ? date.getTime() : timestamp;
        } catch (Exception e) {
            // If parsing fails, the input timestamp is returned unchanged rather than an error.
            return timestamp;
        }
    }
    
    /**
     * 获取指定时间的结束时间（23:59:59）
     */
    public static long getDayEndTime(long timestamp) {
        long startTime = getDayStartTime(timestamp);
        // Adds a fixed 86,399,999 ms, which is 23:59:59.999 on a 24-hour day. The product fits in
        // int.
        return startTime + 24 * 60 * 60 * 1000 - 1;
    }
    
    /**
     * 获取月份开始时间
     */
    public static long getMonthStartTime(long timestamp) {
        // The "yyyy-MM" round trip drops day and time, so parsing gives the 1st of the month at
        // 00:00 local time.
        String monthStr = formatYearMonth(timestamp);
        
        try {
            Date date = YEAR_MONTH_FORMAT.parse(monthStr);
            return date != null ? date.getTime() : timestamp;
        } catch (Exception e) {
            return timestamp;
        }
    }
    
    /**
     * 获取月份结束时间
     */
    public static long getMonthEndTime(long timestamp) {
        long startTime = getMonthStartTime(timestamp);
        // The next month's start minus one millisecond, whatever the month's length.
        Calendar calendar = Calendar.getInstance();
        // Calendar uses the default time zone, as the formatters do, so both steps agree on the
        // month.
        calendar.setTimeInMillis(startTime);
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }
    
    /**
     * 获取相对时间描述
     */
    public static String getRelativeTimeString(long timestamp) {
        long now = System.currentTimeMillis();
        long diff = now - timestamp;
        
        // A timestamp later than now gives "未来" rather than a negative count.
        if (diff < 0) {
            return "未来";
        } else if (diff < 60 * 1000) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000) {
            // Integer division rounds down: 119 seconds gives "1分钟前".
            return (diff / (60 * 1000)) + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000) {
            // For example, 5,399,999 ms (just under 90 minutes) gives "1小时前".
            return (diff / (60 * 60 * 1000)) + "小时前";
        } else if (diff < 7 * 24 * 60 * 60 * 1000) {
            // All thresholds are int products; the largest, 604,800,000 for seven days, still fits
            // in int.
            return (diff / (24 * 60 * 60 * 1000)) + "天前";
        } else {
            // Seven days or more shows the plain date without a time.
            return formatDate(timestamp);
        }
    }
    
    /**
     * 判断是否是同一天
     */
    public static boolean isSameDay(long timestamp1, long timestamp2) {
        // Compares local calendar days, so two times a minute apart across midnight are different
        // days.
        return formatDate(timestamp1).equals(formatDate(timestamp2));
    }
    
    /**
     * 判断是否是同一月
     */
    public static boolean isSameMonth(long timestamp1, long timestamp2) {
        // Compares year and month in local time, so the same month in different years is not a
        // match.
        return formatYearMonth(timestamp1).equals(formatYearMonth(timestamp2));
    }
}
