package com.valdelix.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Formatting, Jalali dates, version comparison and the login password hash.
 */
public class AppUtilsTest {

    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, dayOfMonth, 9, 5, 7);
        return c;
    }

    @Test
    public void formatsJalaliDatesAndWeekdays() {
        assertEquals("1403/01/01", AppUtils.formatDate(day(2024, 3, 20).getTime()));
        assertEquals("1403/12/30", AppUtils.formatDate(day(2025, 3, 20).getTime()));
        assertEquals("1378/10/11", AppUtils.formatDate(day(2000, 1, 1).getTime()));
        assertEquals("چهارشنبه", AppUtils.getDayName(day(2024, 3, 20).getTime()));
        assertEquals("09:05:07", AppUtils.formatTime(day(2024, 3, 20).getTime(), true));
    }

    @Test
    public void formatsNumbers() {
        assertEquals("1,200,000 ریال", AppUtils.formatAmount(1200000, true));
        assertEquals("6037-9911-1234-5678", AppUtils.formatCardNo("۶۰۳۷ 9911-1234 5678"));
        assertEquals("01:02:05", AppUtils.formatDuration(3725, true));
        assertEquals(42, AppUtils.parseLong("۰۴۲", 0));
        assertEquals(-1, AppUtils.parseLong("abc", -1));
    }

    @Test
    public void comparesVersions() {
        assertTrue(AppUtils.isNewerVersion("1.71.4000813.1", "1.72"));
        assertTrue(AppUtils.isNewerVersion("1.71.4000813.1", "1.71.4000813.2"));
        assertFalse(AppUtils.isNewerVersion("1.71.4000813.1", "1.71.4000813.1"));
        assertFalse(AppUtils.isNewerVersion("1.71.4000813.1", "1.71.4000813"));
    }

    @Test
    public void hashesPasswordAsServerExpects() {
        String user = AppUtils.encode("ali");
        assertEquals("YWxp", user);
        assertEquals("0c9998d3a8697bdeb4336041f297fbfeea9d4c79ec2b5611119daf4333b6d5c2",
                AppUtils.encryptPassword(user, AppUtils.encode("pass123")));
    }

    @Test
    public void forEachToleratesRemoval() {
        List<Integer> list = new ArrayList<>(Arrays.asList(1, 2, 3, 4));
        AppUtils.forEach(list, x -> {
            if (x % 2 == 0)
                list.remove(x);
        });
        assertEquals(Arrays.asList(1, 3), list);
    }
}
