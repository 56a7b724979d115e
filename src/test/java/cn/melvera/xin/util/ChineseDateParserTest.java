package cn.melvera.xin.util;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ChineseDateParserTest {

    private static final int Y = Calendar.getInstance().get(Calendar.YEAR);
    private static final long BASE = at(Y, 3, 1, 9, 0);

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    /** Afternoon and evening times are on the 24-hour clock, with or without minutes. */
    @Test
    public void afternoonAndEveningTimes() {
        assertEquals(at(Y, 4, 5, 15, 0), ChineseDateParser.parseDeadline(BASE, "4月5日下午3点"));
        assertEquals(at(Y, 4, 5, 20, 30), ChineseDateParser.parseDeadline(BASE, "4月5日晚上8点半"));
        assertEquals(at(Y, 4, 5, 15, 30), ChineseDateParser.parseDeadline(BASE, "4月5日下午3:30"));
    }

    /** 两 counts as two in hour and month periods. */
    @Test
    public void liangIsTwo() {
        assertEquals(BASE + 2 * 3600 * 1000L, ChineseDateParser.parseDeadline(BASE, "两小时内有效"));
        assertEquals(at(Y, 5, 1, 23, 59) + 59999, ChineseDateParser.parseDeadline(BASE, "两个月内有效"));
    }
}
