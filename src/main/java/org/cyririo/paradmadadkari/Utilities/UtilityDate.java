package org.cyririo.paradmadadkari.Utilities;

/**
 * Converts a Gregorian date to the Persian (Solar Hijri) calendar. Leap years follow the
 * calendar's break years, so the last day of Esfand and the first of Farvardin fall on the
 * astronomical new year: 2025-03-20 is 1403/12/30 and 2025-03-21 is 1404/1/1.
 */
public class UtilityDate {
    // Persian years at which the 33-year leap cycle is re-anchored.
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    private int year, month, day;

    public void GregorianToPersian(int gYear, int gMonth, int gDay) {
        int jy = gYear - 621;
        // Walk the break years to count leap days up to jy, and find the cycle jy lies in.
        int leapJ = -14, jp = BREAKS[0], jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm)
                break;
            leapJ += jump / 33 * 8 + jump % 33 / 4;
            jp = jm;
        }
        int n = jy - jp;
        leapJ += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4)
            leapJ++;
        int leapG = gYear / 4 - (gYear / 100 + 1) * 3 / 4 - 150;
        // The Gregorian day of March on which Persian year jy begins.
        int march = 20 + leapJ - leapG;
        if (jump - n < 6)
            n = n - jump + (jump + 4) / 33 * 33;
        int leap = ((n + 1) % 33 - 1) % 4;
        if (leap == -1)
            leap = 4;

        int k = dayNumber(gYear, gMonth, gDay) - dayNumber(gYear, 3, march);
        if (k >= 0) {
            if (k <= 185) {
                year = jy;
                month = 1 + k / 31;
                day = k % 31 + 1;
                return;
            }
            k -= 186;
        } else {
            // Before Farvardin 1: the date is in the last months of the previous Persian year,
            // whose Esfand has 30 days when that year was leap.
            jy--;
            k += 179;
            if (leap == 1)
                k++;
        }
        year = jy;
        month = 7 + k / 30;
        day = k % 30 + 1;
    }

    /**
     * Julian day number of a Gregorian date.
     */
    private static int dayNumber(int gy, int gm, int gd) {
        int d = (gy + (gm - 8) / 6 + 100100) * 1461 / 4 + (153 * ((gm + 9) % 12) + 2) / 5 + gd - 34840408;
        return d - (gy + 100100 + (gm - 8) / 6) / 100 * 3 / 4 + 752;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
