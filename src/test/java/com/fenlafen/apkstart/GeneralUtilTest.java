/*
 * Checks each threshold of the relative row dates, and that the month-day and full patterns match
 * SimpleDateFormat for the same instant.
 */
package com.fenlafen.apkstart;

import com.fenlafen.apkstart.util.GeneralUtil;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

public class GeneralUtilTest {

    @Test
    public void rowDatesAreRelativeWithinADayThenMonthAndDay() {
        long now = System.currentTimeMillis() / 1000;
        assertEquals("刚刚", GeneralUtil.getDateInfo(now - 30));
        assertEquals("2分钟前", GeneralUtil.getDateInfo(now - 150));
        // 5 hours and 60 seconds is 18060 seconds: past 3600 but under 86400, and 18060 / 3600
        // truncates to 5.
        assertEquals("5小时前", GeneralUtil.getDateInfo(now - 5 * 3600 - 60));
        long old = now - 3 * 86400;
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date(old * 1000)), GeneralUtil.getDateInfo(old));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(old * 1000)),
                GeneralUtil.getMonthDate(old, "yyyy-MM-dd HH:mm"));
    }
}
