/*
 * Formats and compares times given in milliseconds since the epoch, reading local fields through
 * one shared static Calendar in the default time zone. The int field getters are static
 * synchronized, so they lock the class, and they move the Calendar only when the requested time
 * differs from the one already set. The zero-padded string getters and the yyyy formatters build
 * on those getters. Other methods split durations into hours, minutes, seconds and milliseconds,
 * find the start of the hour or day, and test a timestamp against today, yesterday, this year or
 * the past week using android.text.format.Time or a fresh Calendar.
 */
package com.jc.pktiger.utils;

import android.text.format.Time;

import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    public static final String COLON = ":";
    public static final String STRIKE = "-";
    public static final String DOT = ".";
    public static final String SPACE = " ";
    /**
     * Shared by every getter. The getters change it while holding the TimeUtil class lock, which
     * static synchronized methods take.
     */
    public static Calendar sCalendar = Calendar.getInstance();


    public synchronized static int getYear(long timeMillis) {
        // Skips resetting when the Calendar already holds this instant, so consecutive reads of
        // the same time reuse the computed fields.
        if (sCalendar.getTimeInMillis() != timeMillis) {
            sCalendar.setTimeInMillis(timeMillis);
        }
        return sCalendar.get(Calendar.YEAR);
    }

    public synchronized static int getMonth(long timeMillis) {
        if (sCalendar.getTimeInMillis() != timeMillis) {
            sCalendar.setTimeInMillis(timeMillis);
        }
        // cause calendar.get(Calendar.MONTH) counting from 0, so add 1
        return sCalendar.get(Calendar.MONTH) + 1;
    }

    public synchronized static String getMonth(long timeMillis, boolean isZeroHead) {
        int month = getMonth(timeMillis);
        // Pads single digits when asked: month 3 gives "03", month 12 stays "12".
        return isZeroHead && month < 10 ? "0" + Integer.toString(month) : Integer.toString(month);
    }

    public synchronized static int getDay(long timeMillis) {
        if (sCalendar.getTimeInMillis() != timeMillis) {
            sCalendar.setTimeInMillis(timeMillis);
        }
        return sCalendar.get(Calendar.DAY_OF_MONTH);
    }

    public synchronized static String getDay(long timeMillis, boolean isZeroHead) {
        int day = getDay(timeMillis);
        return isZeroHead && day < 10 ? "0" + Integer.toString(day) : Integer.toString(day);
    }

    public synchronized static int getHour(long timeMillis) {
        if (sCalendar.getTimeInMillis() != timeMillis) {
            sCalendar.setTimeInMillis(timeMillis);
        }
        return sCalendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Not synchronized itself; only the int getter it calls takes the lock.
     */
    public static String getHour(long timeMillis, boolean isZeroHead) {
        int hour = getHour(timeMillis);
        return isZeroHead && hour < 10 ? "0" + Integer.toString(hour) : Integer.toString(hour);
    }

    public synchronized static int getMinute(long timeMillis) {
        if (sCalendar.getTimeInMillis() != timeMillis) {
            sCalendar.setTimeInMillis(timeMillis);
        }
        return sCalendar.get(Calendar.MINUTE);
    }

    public static String getMinute(long timeMillis, boolean isZeroHead) {
        int minute = getMinute(timeMillis);
        return isZeroHead && minute < 10 ? "0" + Integer.toString(minute) : Integer.toString(minute);
    }

    public synchronized static int getSecond(long timeMillis) {
        if (sCalendar.getTimeInMillis() != timeMillis) {
            sCalendar.setTimeInMillis(timeMillis);
        }
        return sCalendar.get(Calendar.SECOND);
    }

    public static String getSecond(long timeMillis, boolean isZeroHead) {
        int second = getSecond(timeMillis);
        return isZeroHead && second < 10 ? "0" + Integer.toString(second) : Integer.toString(second);
    }

    public synchronized static int getMilliSecond(long timeMillis) {
        if (sCalendar.getTimeInMillis() != timeMillis) {
            sCalendar.setTimeInMillis(timeMillis);
        }
        return sCalendar.get(Calendar.MILLISECOND);
    }

    /**
        DAY_OF_WEEK get return is: Calendar.SUNDAY = 1;
                                   Calendar.MONDAY = 2;
                                   Calendar.TUESDAY = 3;
                                   Calendar.WEDNESDAY = 4;
                                   Calendar.THURSDAY = 5;
                                   Calendar.FRIDAY = 6;
                                   Calendar.SATURDAY = 7;  
     */
    public synchronized static int getDayOfWeek(long timeMillis) {
        if (sCalendar.getTimeInMillis() != timeMillis) {
            sCalendar.setTimeInMillis(timeMillis);
        }
        return sCalendar.get(Calendar.DAY_OF_WEEK);
    }

    public synchronized static int getDayOfWeek(int year, int month, int day) {
        // month is zero-based as Calendar expects (0 for January), unlike getMonth, which returns
        // 1 to 12. The hour, minute and second fields keep earlier values. The Calendar's time
        // then differs from any earlier request, so the next getter resets it.
        sCalendar.set(year, month, day);
        return sCalendar.get(Calendar.DAY_OF_WEEK);
    }

    public static String getMilliSecond(long timeMillis, boolean isZeroHead) {
        int milliSecond = getMilliSecond(timeMillis);
        // Always pads to three digits: 7 gives "007", 45 gives "045", 123 stays "123".
        return milliSecond < 10 ? "00" + Integer.toString(milliSecond)
                : milliSecond < 100 ? "0" + Integer.toString(milliSecond)
                : Integer.toString(milliSecond);
    }

    /**
     * @param timeMillis 需要转化时间
     * @return yyyy-MM-dd HH:mm:ss.SSS,int->string
     */
    public static String yyyyMMddHHmmssSSS(long timeMillis) {
        // Each part takes the lock separately, but all receive the same timeMillis, so they agree.
        // Day 7 of March at 9:05:02.045 gives the year followed by "-03-07 09:05:02.045".
        String yyyy = TimeUtil.getYear(timeMillis) + STRIKE;
        String MM = TimeUtil.getMonth(timeMillis, true) + STRIKE;
        String dd = TimeUtil.getDay(timeMillis, true);
        String HH = SPACE + TimeUtil.getHour(timeMillis, true) + COLON;
        String mm = TimeUtil.getMinute(timeMillis, true) + COLON;
        String ss = TimeUtil.getSecond(timeMillis, true) + DOT;
        String SSS = TimeUtil.getMilliSecond(timeMillis, true);

        return yyyy + MM + dd + HH + mm + ss + SSS;
    }

    public static String yyyyMMddHHmm(long timeMillis) {
        String yyyy = TimeUtil.getYear(timeMillis) + STRIKE;
        String MM = TimeUtil.getMonth(timeMillis, true) + STRIKE;
        String dd = TimeUtil.getDay(timeMillis, true);

        String HH = SPACE + TimeUtil.getHour(timeMillis, true) + COLON;
        String mm = TimeUtil.getMinute(timeMillis, true);

        return yyyy + MM + dd + HH + mm;
    }

    public static String yyyyMMddHH(long timeMillis) {
        String yyyy = TimeUtil.getYear(timeMillis) + STRIKE;
        String MM = TimeUtil.getMonth(timeMillis, true) + STRIKE;
        String dd = TimeUtil.getDay(timeMillis, true);

        String HH = SPACE + TimeUtil.getHour(timeMillis, true);

        return yyyy + MM + dd + HH;
    }

    public static String yyyyMMdd(long timeMillis) {
        String yyyy = TimeUtil.getYear(timeMillis) + STRIKE;
        String MM = TimeUtil.getMonth(timeMillis, true) + STRIKE;
        String dd = TimeUtil.getDay(timeMillis, true);

        return yyyy + MM + dd;
    }

    //返回long[]的答，分别为：毫秒、秒、分、时
    public static long[] splitTime(long t) {
        long[] time = new long[4];
        // Example: 3,723,004 ms leaves 123,004 after 1 hour, 3,004 after 2 minutes and 4 after 3
        // seconds, giving [4, 3, 2, 1]. Hours are not capped at 24, and because division truncates
        // toward zero a negative input gives all-negative parts.
        long hh = t / (1000 * 60 * 60);
        t -= hh * 60 * 60 * 1000;
        long mm = t / (1000 * 60);
        t -= mm * 60 * 1000;
        long ss = t / 1000;
        t -= ss * 1000;
        time[0] = t;
        time[1] = ss;
        time[2] = mm;
        time[3] = hh;
        return time;
    }

    /**
     * Performs the same split as splitTime, returning milliseconds, seconds, minutes and hours in
     * that order.
     */
    public static long[] dissectTime(long t) {
        long[] time = new long[4];
        long hh = t / (1000 * 60 * 60);
        t -= hh * 60 * 60 * 1000;

        long mm = t / (1000 * 60);
        t -= mm * 60 * 1000;

        long ss = t / 1000;
        t -= ss * 1000;

        time[0] = t;
        time[1] = ss;
        time[2] = mm;
        time[3] = hh;
        return time;
    }

    public static long getThisHourStartTime(long timestamp) {
        long temp = timestamp;
        int minute = TimeUtil.getMinute(timestamp);
        // Minute is at most 59, so the int product stays small. 10:47:12.345 minus 47 minutes, 12
        // seconds and 345 ms gives 10:00:00.000 local time.
        temp -= minute * 60 * 1000;

        int second = TimeUtil.getSecond(timestamp);
        temp -= second * 1000;

        int ms = TimeUtil.getMilliSecond(timestamp);
        temp -= ms;

        return temp;
    }

    /**
     * Subtracts the local hour of day and smaller fields, which leaves local midnight once a
     * daylight-saving change since midnight is added back. The products fit in int because hour
     * is at most 23.
     */
    public static long getTodayStartTime(long timestamp) {
        long temp = timestamp;
        int hour = TimeUtil.getHour(timestamp);
        temp -= hour * 60 * 60 * 1000;

        int minute = TimeUtil.getMinute(timestamp);
        temp -= minute * 60 * 1000;

        int second = TimeUtil.getSecond(timestamp);
        temp -= second * 1000;

        int ms = TimeUtil.getMilliSecond(timestamp);
        temp -= ms;

        // On days without a daylight-saving change the two offsets are equal and this adds zero.
        temp += sCalendar.getTimeZone().getOffset(timestamp) - sCalendar.getTimeZone().getOffset(temp);
        return temp;
    }

    public static String timeFormat(int time) {
        // Takes milliseconds as an int and drops the remainder below one second: 3,723,004 becomes
        // 3,723 s, which is hour 1, minute 2, second 3.
        time = time / 1000;
        int hour = time / 3600;
        int minute = time % 3600 / 60;
        int second = time % 60;
        String format;
        // Shows hours only when nonzero, so 65,000 ms prints "01:05" and 3,723,004 prints
        // "01:02:03". A value of 100 hours or more prints extra hour digits.
        if (hour != 0) {
            format = String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            format = String.format("%02d:%02d", minute, second);
        }
        return format;
    }

    public static boolean isSameYear(long timestamp) {

        // Both Time objects use the default time zone, so the year is the local year.
        Time thenTime = new Time();
        thenTime.set(timestamp);

        Time nowTime = new Time();
        nowTime.setToNow();

        return thenTime.year == nowTime.year;
    }

    public static boolean isToday(long timestamp) {

        Time thenTime = new Time();
        thenTime.set(timestamp);

        Time nowTime = new Time();
        nowTime.setToNow();

        // yearDay repeats every year, so the year must match too.
        return thenTime.year == nowTime.year && nowTime.yearDay - thenTime.yearDay == 0;
    }

    public static boolean isYesterday(long timestamp) {

        Time thenTime = new Time();
        thenTime.set(timestamp);

        Time nowTime = new Time();
        nowTime.setToNow();

        // Julian day numbers continue across year ends, so the last day of one year still counts
        // as yesterday on the first day of the next. Each side uses its own zone offset.
        return Time.getJulianDay(nowTime.toMillis(false), nowTime.gmtoff)
                - Time.getJulianDay(timestamp, thenTime.gmtoff) == 1;
    }

    public static boolean isTheDayBeforeYesterday(long timestamp) {

        Time thenTime = new Time();
        thenTime.set(timestamp);

        Time nowTime = new Time();
        nowTime.setToNow();

        // Same as isYesterday but requires a gap of exactly two days.
        return Time.getJulianDay(nowTime.toMillis(false), nowTime.gmtoff)
                - Time.getJulianDay(timestamp, thenTime.gmtoff) == 2;
    }

    public static boolean isInAWeek(long timestamp) {

        // now minus one week, plus one day
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        // The cutoff is one week back plus one day, six days before now at the same time of day.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        long weekAgo = calendar.getTime().getTime();

        // Strictly later than the cutoff, so any future timestamp also returns true.
        return weekAgo < timestamp;
    }
}
