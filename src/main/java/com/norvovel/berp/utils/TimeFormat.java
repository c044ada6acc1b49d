/*
 * Formats and parses dates and times as SimpleDateFormat strings, as epoch milliseconds, and as
 * the calendar view library's Calendar objects, whose months run from 1. Most methods pin their
 * formatter or java.util.Calendar to Asia/Shanghai. getYear, getLastMonthCalendar,
 * getNextDayCalendar, stampToDate and getDateStr use the device's default zone instead, so on
 * devices set to another zone their results can differ from the others near a day or year
 * boundary. Each call builds a new formatter, so no formatter state is shared between calls or
 * threads. dateToLong produces the epoch values that the getBetweenNow methods take, and 0 stands
 * for a date that could not be parsed.
 */
package com.norvovel.berp.utils;

import android.content.Context;

import com.haibin.calendarview.Calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间戳转化为指定格式字符串
 */

public class TimeFormat {

    /**
     * These patterns are passed to SimpleDateFormat; DATE_ is also the input format that
     * dateToLong and getDayofWeek parse.
     */
    public static final String DATE_ = "yyyy-MM-dd";//年月日
    public static final String DATE_2 = "yyyy年MM月dd日";//年月日
    public static final String TIME = "HH:mm:ss"; //时分秒
    public static final String D_T = "yyyy-MM-dd HH:mm:ss"; //年月日 时分秒
    public static final String D_T2 = "yyyy-MM-dd HH:mm";  //年月日 时分


    public static String getDate() { // 现在的日期：年月日
        //设置时区
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_);
        // With the zone fixed, the same instant gives the same date on every device, whatever zone
        // the device is set to.
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static String getData(Calendar calendar) { // 将日历转换成yyyy-MM-dd格式的字符串
        // Month and day are zero-padded by hand, so month 3 and day 7 give year-03-07; the year is
        // not padded, and the month is used as the library stores it, starting from 1.
        return calendar.getYear() + "-" + (calendar.getMonth() < 10 ? ("0" + calendar.getMonth()) :
                calendar.getMonth()) + "-" + (calendar.getDay() > 9 ? calendar.getDay() : ("0" +
                calendar.getDay()));
    }

    public static String getData(long millisecond) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        // Uses the same zone as getDate, so a timestamp formatted here can be compared with
        // today's date as plain yyyy-MM-dd text.
        return sdf.format(new Date((millisecond)));
    }
    public static String getData2(long millisecond) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_2);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return sdf.format(new Date((millisecond)));
    }

    public static String getWholeData(long millisecond) {
        SimpleDateFormat sdf = new SimpleDateFormat(D_T);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return sdf.format(new Date((millisecond)));
    }

    public static String getYear(long millisecond) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return sdf.format(new Date((millisecond)));
    }

    public static int getDayofWeek(String date) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        // date must not be null, and an empty string means the present moment in the device zone.
        // The result runs from 1 for Sunday to 7 for Saturday.
        if (date.equals("")) {
            cal.setTime(new Date(System.currentTimeMillis()));
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_, Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            Date d = null;
            try {
                d = sdf.parse(date);
            } catch (ParseException e) {
                // A parse failure is only printed and cal keeps the current time, so today's
                // weekday is returned instead.
                e.printStackTrace();
            }
            if (d != null) {
                cal.setTimeZone(sdf.getTimeZone());
                cal.setTime(new Date(d.getTime()));
            }
        }
        // A parsed date is read in Asia/Shanghai, the zone used for parsing; otherwise the
        // weekday is read in the device zone.
        return cal.get(java.util.Calendar.DAY_OF_WEEK);
    }

    /**
     * 获取 月份年份日期
     *
     * @return yyyy MM dd 年 月 日
     */
    public static Calendar getNowCalendar() {
        // getYear reads the device zone, while getMonth and getDay read Asia/Shanghai.
        Calendar nowCalendar = new Calendar();
        nowCalendar.setYear(getYear());
        nowCalendar.setMonth(getMonth());
        nowCalendar.setDay(getDay());
        return nowCalendar;
    }

    /**
     * 获取最近一个月的月份年份日期
     *
     * @return yyyy MM dd 年 月 日
     */
    public static Calendar getLastMonthCalendar() {
        Date date = new Date();
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);
        // This steps back thirty days, not one calendar month: from day 31 of a 31-day month it
        // lands on day 1 of the same month.
        calendar.add(java.util.Calendar.DATE, -30);// 往前推30天
        Calendar nowCalendar = new Calendar();
        nowCalendar.setYear(calendar.get(java.util.Calendar.YEAR));
        // java.util.Calendar months start at 0 and the library Calendar's at 1, hence the +1.
        nowCalendar.setMonth(calendar.get(java.util.Calendar.MONTH) + 1);
        nowCalendar.setDay(calendar.get(java.util.Calendar.DAY_OF_MONTH));
        return nowCalendar;
    }

    /**
     * 获取  月份年份第一天日期
     *
     * @return yyyy MM dd 年 月 日
     */
    public static Calendar getNowMonthFirst() {
        Calendar nowCalendar = new Calendar();
        nowCalendar.setYear(getYear());
        nowCalendar.setMonth(getMonth());
        nowCalendar.setDay(1);
        return nowCalendar;
    }

    /**
     * 获取下一天 月份年份日期
     *
     * @return yyyy MM dd 年 月 日
     */
    public static Calendar getNextDayCalendar() {
        Date date = new Date();
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);
        // add carries over month and year ends, so on the last day of a month the result is day 1
        // of the next month.
        calendar.add(java.util.Calendar.DATE, 1);// 往后推1天
        Calendar nowCalendar = new Calendar();
        nowCalendar.setYear(calendar.get(java.util.Calendar.YEAR));
        nowCalendar.setMonth(calendar.get(java.util.Calendar.MONTH) + 1);
        nowCalendar.setDay(calendar.get(java.util.Calendar.DAY_OF_MONTH));
        return nowCalendar;
    }

    public static Calendar getCalendar(int year, int month, int day) {
        Calendar nowCalendar = new Calendar();
        nowCalendar.setYear(year);
        nowCalendar.setMonth(month);
        nowCalendar.setDay(day);
        return nowCalendar;
    }

    public static Calendar getCalendar(String yyyy_MM_dd) throws NumberFormatException {
        String[] date = yyyy_MM_dd.split("-");
        // The text must split on '-' into exactly three parts, or null is returned. Parts that are
        // not integers throw NumberFormatException, and values are not range-checked, so '5-03-07'
        // gives year 5, month 3, day 7.
        if (date.length != 3) return null;
        Calendar nowCalendar = new Calendar();
        nowCalendar.setYear(Integer.parseInt(date[0]));
        nowCalendar.setMonth(Integer.parseInt(date[1]));
        nowCalendar.setDay(Integer.parseInt(date[2]));
        return nowCalendar;
    }

    public static String getTime() { // 现在的时间：时分秒
        //设置时区
        SimpleDateFormat sdf = new SimpleDateFormat(TIME);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static String getDT() { // 时间戳 年月日 时分秒
        //设置时区
        SimpleDateFormat sdf = new SimpleDateFormat(D_T);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static String getDT2() { // 时间戳 年月日 时分
        //设置时区
        SimpleDateFormat sdf = new SimpleDateFormat(D_T2);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return sdf.format(new Date(System.currentTimeMillis()));
    }


    public static int getWeek() {//获取当前星期几
        int week = -1;
        java.util.Calendar c = java.util.Calendar.getInstance();//获得一个日历的实例
        c.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7; subtracting 1 and turning Sunday's 0 into
        // 7 gives Monday=1 through Sunday=7.
        week = c.get(java.util.Calendar.DAY_OF_WEEK) - 1;//星期从0开始
        if (week == 0) {
            week = 7;
        }
        return week;
    }

    public static int getMonth() {//获取当前月份

        int month = 0;
        java.util.Calendar c = java.util.Calendar.getInstance();//获得一个日历的实例
        c.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        month = c.get(java.util.Calendar.MONTH);
        // Converts the 0-based month to a 1-based one.
        return month + 1;
    }

    public static int getDay() {//获取当前几号

        int day = 0;
        java.util.Calendar c = java.util.Calendar.getInstance();//获得一个日历的实例
        c.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        day = c.get(java.util.Calendar.DATE);
        return day;
    }

    public static int getYear() {//获取当前年份
        // No zone is set here, so the year comes from the device's default zone.
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    public static int getHour() {//获取当前小时数

        int hour = 0;
        java.util.Calendar c = java.util.Calendar.getInstance();//获得一个日历的实例
        c.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        // HOUR_OF_DAY runs from 0 to 23, the range that nowTimeIsInAandB compares against.
        hour = c.get(java.util.Calendar.HOUR_OF_DAY);
        return hour;
    }

    public static int getMinute() { //获取当前分钟数

        int minute = 0;
        java.util.Calendar c = java.util.Calendar.getInstance();//获得一个日历的实例
        c.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        minute = c.get(java.util.Calendar.MINUTE);
        return minute;
    }

    public static String getTimeStr(int hour, int minute) { //传递 时分 返回 HH:mm:ss
        String m;
        String h;
        if (hour < 10) {
            h = "0" + hour;
        } else {
            h = "" + hour;
        }
        if (minute < 10) {
            m = "0" + minute;
        } else {
            m = "" + minute;
        }
        // The seconds are always 00 and values are not range-checked: (9, 5) gives 09:05:00, and
        // (25, 70) gives 25:70:00.
        return h + ":" + m + ":" + "00";
    }

    public static String getCurrentTimeZone() {
        // Returns the device's zone ID, which is separate from the Asia/Shanghai zone fixed in the
        // other methods.
        return TimeZone.getDefault().getID();
    }

    @SuppressWarnings("deprecation")
    public static String getCurrentLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Language and country codes joined by '_', such as zh_CN; if the locale has no country
        // the result ends in '_'.
        return locale.getLanguage() + "_" + locale.getCountry();
    }//语言

    public static long getcurrenttimestamp() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        //返回毫秒的时间戳
        return c.getTimeInMillis();
    }

    public static String stampToDate(String stime) {
        SimpleDateFormat m = new SimpleDateFormat(D_T);
        // stime must be decimal millisecond text, or a NumberFormatException is thrown. The date
        // is formatted in the device zone.
        long l = new Long(stime);
        return m.format(new Date(l));
    }

    public static String stampToDate(long stime) {
        SimpleDateFormat m = new SimpleDateFormat(D_T);
        return m.format(new Date(stime));
    }

    public static long dateToLong(String date) {

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        Date d = null;
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returns midnight Asia/Shanghai of the parsed day, or 0 on a parse failure, which is the
        // value the getBetweenNow methods treat as no date.
        return d == null ? 0 : d.getTime();
    }

    public static long getBetweenNowDays(long longTime, long nowTime) {
        if (longTime == 0) {
            // A longTime of 0 means no date, so 0 is returned instead of the days since the epoch.
            return 0;
        } else {
            // Integer division truncates toward zero: times 36 hours apart give 1 day, and a
            // longTime after nowTime gives a negative count.
            return (nowTime - longTime) / (24 * 60 * 60 * 1000);
        }
    }

    public static long getBetweenNowHours(long longTime, long nowTime) {
        if (longTime == 0) {
            return 0;
        } else {
            // Whole hours, truncated the same way, so a gap of 2 h 59 min gives 2.
            return (nowTime - longTime) / (60 * 60 * 1000);
        }
    }

    public static long getBetweenNowMins(long hournum, long longTime, long nowTime) {
        if (longTime == 0) {
            return 0;
        } else {
            // Gives the minutes left after removing hournum whole hours: a gap of 2 h 30 min with
            // hournum 2 gives 30, so with getBetweenNowHours it splits a gap into hours and
            // minutes.
            return (nowTime - longTime - (hournum * 60 * 60 * 1000)) / (60 * 1000);
        }
    }

    /**
     * Date转字符串
     */
    public static String getDateStr(Date date, String pattern) {

        if (pattern == null || pattern.isEmpty()) {
            // Falls back to the same pattern as D_T. The date is formatted in the device zone, and
            // a null date throws.
            pattern = "yyyy-MM-dd HH:mm:ss";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * 毫秒转换时间
     */
    public static String getTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // With zero offset a duration reads like a clock time, so 3,723,000 ms gives 01:02:03; a
        // duration of a day or more wraps, so 25 hours shows as 01:00:00.
        return formatter.format(time);
    }

    /**
     * 判断 现在的时间 是否在 时间段 A 和 B
     * A < B 才有效
     * <p>
     * return  0 是 ,1 不是 , -1 时间格式错误
     */
    public static int nowTimeIsInAandB(String A, String B) {

        String[] begin = A.split(":");
        String[] end = B.split(":");

        if (begin.length != 3 || end.length != 3) {
            // Only the number of colon-separated parts is checked; parts that are not integers
            // throw NumberFormatException, and the seconds parts are never read.
            return -1;
        }
        int minute = getMinute();
        int hour = getHour();
        // With A 09:30:00 and B 18:00:00, 12:05 is inside, 09:20 is outside because it falls in
        // the boundary hour before minute 30, 18:00 is inside and 18:01 is outside; both ends
        // count as inside.
        ILog.INSTANCE.test(A + "  --  " + hour + ":" + minute + ":00  --  " + B);

        // Any hour strictly between the bounds matches. On a boundary hour that bound's minute is
        // checked; when A and B share an hour, both minute checks must hold.
        if (hour < Integer.parseInt(end[0]) && hour > Integer.parseInt(begin[0])) {
            return 0;
        } else if (hour == Integer.parseInt(end[0]) && minute <= Integer.parseInt(end[1])
                && (hour != Integer.parseInt(begin[0]) || minute >= Integer.parseInt(begin[1]))) {
            return 0;
        } else if (hour == Integer.parseInt(begin[0]) && minute >= Integer.parseInt(begin[1])
                && hour != Integer.parseInt(end[0])) {
            return 0;
        }
        // Also returned whenever A's hour is later than B's hour, because no branch above matches
        // that case.
        return 1;
    }


    /**
     * 根据给定的星期数字，返回对应的中文表示
     *
     * @param week 给定的星期数字，范围在0-6之间
     * @return 对应的中文星期表示，如果输入数字不在范围内则返回null
     */
    public static String getWeekChinese(int week) {
        // 0 is Sunday, so java.util.Calendar's DAY_OF_WEEK minus 1 fits directly; 7 or any other
        // value outside 0 to 6 gives null.
        switch (week) {
            case 0:
                return "日";
            case 1:
                return "一";
            case 2:
                return "二";
            case 3:
                return "三";
            case 4:
                return "四";
            case 5:
                return "五";
            case 6:
                return "六";
            default:
                return null;
        }
    }
}
