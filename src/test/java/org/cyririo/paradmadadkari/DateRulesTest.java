package org.cyririo.paradmadadkari;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import org.cyririo.paradmadadkari.Lib.DateLib;
import org.cyririo.paradmadadkari.Utilities.UtilityDate;

/** The Persian calendar conversion that every date on screen and every expiry rests on. */
public class DateRulesTest {

    private static String persian(int y, int m, int d) {
        UtilityDate date = new UtilityDate();
        date.GregorianToPersian(y, m, d);
        return date.getYear() + "/" + date.getMonth() + "/" + date.getDay();
    }

    @Test
    public void followsTheRealLeapYears() {
        assertEquals("1399/1/1", persian(2020, 3, 20));
        // 1403 is a leap year: Esfand has 30 days and the new year starts a day later.
        assertEquals("1403/12/30", persian(2025, 3, 20));
        assertEquals("1404/1/1", persian(2025, 3, 21));
        assertEquals("1402/12/29", persian(2024, 3, 19));
        assertEquals("1403/1/1", persian(2024, 3, 20));
        // The last day of the 31-day months and the first of the 30-day ones.
        assertEquals("1405/6/31", persian(2026, 9, 22));
        assertEquals("1405/7/1", persian(2026, 9, 23));
        assertEquals("1405/9/26", persian(2026, 12, 17));
        assertEquals("1378/10/11", persian(2000, 1, 1));
    }

    @Test
    public void packsAndUnpacksShamsiDates() {
        assertEquals(14050926, DateLib.getIntShamsiDateFromMiladiDate("2026-12-17"));
        // The time part that the server sends is ignored.
        assertEquals(13990101, DateLib.getIntShamsiDateFromMiladiDate("2020-03-20T23:59:00"));
        assertEquals(0, DateLib.getIntShamsiDateFromMiladiDate("not a date"));
        assertEquals("1399/01/02", DateLib.getStringDateOfIntShamsiDate(13990102));
        assertEquals("2020-03-21", DateLib.reFormatDateString("2020-03-21T10:15:00"));
        assertEquals("", DateLib.reFormatDateString("null"));
    }
}
