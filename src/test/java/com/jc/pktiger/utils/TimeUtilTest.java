/*
 * Pins the default zone and TimeUtil's calendar to Asia/Shanghai so the expected strings and
 * midnights hold on any machine. It then checks the formatters, the start-of-hour and start-of-day
 * rounding and the splitting of durations. It also checks the today, yesterday,
 * day-before-yesterday, same-year and within-a-week tests against a clock set to fixed instants.
 */
package com.jc.pktiger.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * TimeUtil's formats and day checks, in the app's zone (Asia/Shanghai, UTC+8) with "now"
 * set on the Robolectric clock (android.text.format.Time needs Android).
 */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {
    private static final long HOUR = 3600_000L;
    private static final long DAY = 24 * HOUR;
    /** 2024-03-05 07:08:09.045 UTC+8. */
    private static final long T = 1709593689045L;
    private TimeZone saved;

    @Before
    public void setUp() {
        // The original zone is kept so that tearDown can put back both the JVM default and the
        // calendar's zone, leaving later tests unaffected.
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        TimeUtil.sCalendar.setTimeZone(TimeZone.getDefault()); // made with the default at class load
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
        TimeUtil.sCalendar.setTimeZone(saved);
    }

    @Test
    public void formats() {
        assertEquals("2024-03-05 07:08:09.045", TimeUtil.yyyyMMddHHmmssSSS(T));
        assertEquals("2024-03-05 07:08", TimeUtil.yyyyMMddHHmm(T));
        assertEquals("2024-03-05 07", TimeUtil.yyyyMMddHH(T));
        assertEquals("2024-03-05", TimeUtil.yyyyMMdd(T));
        // Start of hour drops the 8 min 9.045 s past 07:00, and start of day drops 7 h more.
        assertEquals(T - 8 * 60_000 - 9045, TimeUtil.getThisHourStartTime(T));
        assertEquals(T - 7 * HOUR - 8 * 60_000 - 9045, TimeUtil.getTodayStartTime(T));
        assertEquals(3, TimeUtil.getDayOfWeek(2024, 2, 5)); // Tuesday; month counts from 0
        assertEquals(7, TimeUtil.getHour(T));
        // 3723004 ms is 1 h 2 min 3 s 4 ms, and the milliseconds are not shown; with no whole
        // hours, as in 125000 ms = 2 min 5 s, the hour field is left out.
        assertEquals("01:02:03", TimeUtil.timeFormat(3723004));
        assertEquals("02:05", TimeUtil.timeFormat(125000));
        // Both splitters return milliseconds first, then seconds, minutes and hours.
        assertArrayEquals(new long[]{4, 3, 2, 1}, TimeUtil.splitTime(3723004));
        assertArrayEquals(new long[]{4, 3, 2, 1}, TimeUtil.dissectTime(3723004));
    }

    @Test
    public void dayChecks() {
        SystemClock.setCurrentTimeMillis(T);
        // This is the midnight that starts 2024-03-05, so midnight - 1 is the last millisecond of
        // March 4 and midnight - DAY - 1 the last of March 3.
        long midnight = T - 7 * HOUR - 8 * 60_000 - 9045;
        assertTrue(TimeUtil.isToday(midnight));
        assertFalse(TimeUtil.isToday(midnight - 1));
        assertTrue(TimeUtil.isYesterday(midnight - 1));
        assertFalse(TimeUtil.isYesterday(midnight - DAY - 1));
        assertTrue(TimeUtil.isTheDayBeforeYesterday(midnight - DAY - 1));
        // 63 days back is 2024-01-02 and 65 days back is 2023-12-31, one on each side of the year
        // start.
        assertTrue(TimeUtil.isSameYear(T - 63 * DAY));
        assertFalse(TimeUtil.isSameYear(T - 65 * DAY));
        long now = System.currentTimeMillis(); // isInAWeek reads the JVM's clock, not Robolectric's
        // The boundary is six days back: a minute inside passes and a minute outside fails.
        assertTrue(TimeUtil.isInAWeek(now - 6 * DAY + 60_000));
        assertFalse(TimeUtil.isInAWeek(now - 6 * DAY - 60_000));
    }

    @Test
    public void yesterdayAcrossNewYear() {
        long newYear = 1704038400000L; // 2024-01-01 00:00 UTC+8
        SystemClock.setCurrentTimeMillis(newYear + 10 * HOUR);
        // At 10:00 on January 1, 23:00 on December 31 still counts as yesterday even though the
        // year differs.
        assertTrue(TimeUtil.isYesterday(newYear - HOUR));
        assertTrue(TimeUtil.isTheDayBeforeYesterday(newYear - DAY - HOUR));
        assertFalse(TimeUtil.isToday(newYear - HOUR));
    }
}
