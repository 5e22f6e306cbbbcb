/*
 * Converts dates between Gregorian strings and Shamsi dates packed as yyyyMMdd integers, with
 * UtilityDate.GregorianToPersian doing the calendar conversion. GhabzLib uses reFormatDateString
 * and getIntShamsiDateFromMiladiDate on server fields. getStringDateOfIntShamsiDate turns a packed
 * integer back into slashed text. Every formatter uses Locale.ENGLISH so parsing and output use
 * ASCII digits whatever the device locale is.
 */
package org.cyririo.paradmadadkari.Lib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.cyririo.paradmadadkari.Utilities.UtilityDate;

public class DateLib {

    /**
     * Keeps only the date part of an "yyyy-MM-dd'T'HH:mm:ss" string, e.g. "2020-03-21T10:15:00"
     * becomes "2020-03-21". A string that doesn't match, such as "null", gives "".
     */
    public static String reFormatDateString(String dateTime) {

        Date d = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

        try {
            d = sdf.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        return date.format(d);
    }

    /**
     * Parses the leading "yyyy-MM-dd" of the string. DateFormat.parse(String) ignores trailing
     * text, so "2020-03-21T00:00:00" is accepted too. The Shamsi result is then packed as year,
     * two-digit month and two-digit day. For example, year 1399, month 1, day 5 becomes "13990105"
     * and then 13990105. Any failure, such as a null or malformed string, is caught and the method
     * returns 0.
     */
    public static int getIntShamsiDateFromMiladiDate(String sDate) {
        int d = 0;
        try {
            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

            Date date = simpleDateFormat.parse(sDate);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            int mDay = cal.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, so 1 is added to give 1 to 12 for the converter.
            int mMonth = cal.get(Calendar.MONTH) + 1;
            int mYear = cal.get(Calendar.YEAR);

            UtilityDate mUtilityDateShamsi = new UtilityDate();

            mUtilityDateShamsi.GregorianToPersian(mYear, mMonth, mDay);

            String newDay, newMonth;
            // Zero-padding keeps the packed value at eight digits, so later dates always compare
            // as larger integers.
            if (String.valueOf(mUtilityDateShamsi.getDay()).length() == 1) {
                newDay = "0" + String.valueOf(mUtilityDateShamsi.getDay());
            } else {
                newDay = String.valueOf(mUtilityDateShamsi.getDay());
            }

            if (String.valueOf(mUtilityDateShamsi.getMonth()).length() == 1) {
                newMonth = "0" + String.valueOf(mUtilityDateShamsi.getMonth());
            } else {
                newMonth = String.valueOf(mUtilityDateShamsi.getMonth());
            }

            String date2 = String.valueOf(mUtilityDateShamsi.getYear()) + newMonth + newDay;
            d = Integer.valueOf(date2);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return d;
    }

    /**
     * Returns only the Shamsi year of the device's current date, for example 1399.
     */
    public static int getCurrentYear() {
        Calendar cal = Calendar.getInstance();
        int mDay = cal.get(Calendar.DAY_OF_MONTH);
        int mMonth = cal.get(Calendar.MONTH) + 1;
        int mYear = cal.get(Calendar.YEAR);

        UtilityDate mUtilityDateShamsi = new UtilityDate();

        mUtilityDateShamsi.GregorianToPersian(mYear, mMonth, mDay);

        return mUtilityDateShamsi.getYear();
    }

    /**
     * The value must have at least eight digits, or substring throws. For example, 13990105
     * becomes "1399/01/05", and a 0 from a failed conversion throws
     * StringIndexOutOfBoundsException.
     */
    public static String getStringDateOfIntShamsiDate(int date) {
        String sDate = String.valueOf(date);
        String y = sDate.substring(0, 4);
        String m = sDate.substring(4, 6);
        String d = sDate.substring(6, 8);
        return y + "/" + m + "/" + d;
    }

    /**
     * Packs today's Shamsi date the same way as getIntShamsiDateFromMiladiDate, but there is no
     * try block because nothing here is parsed.
     */
    public static int getTodayShamsiInt() {
        Calendar cal = Calendar.getInstance();
        int mDay = cal.get(Calendar.DAY_OF_MONTH);
        int mMonth = cal.get(Calendar.MONTH) + 1;
        int mYear = cal.get(Calendar.YEAR);

        UtilityDate mUtilityDateShamsi = new UtilityDate();

        mUtilityDateShamsi.GregorianToPersian(mYear, mMonth, mDay);

        String month, day;

        if (String.valueOf(mUtilityDateShamsi.getMonth()).length() == 1) {
            month = "0" + String.valueOf(mUtilityDateShamsi.getMonth());
        } else {
            month = String.valueOf(mUtilityDateShamsi.getMonth());
        }

        if (String.valueOf(mUtilityDateShamsi.getDay()).length() == 1) {
            day = "0" + String.valueOf(mUtilityDateShamsi.getDay());
        } else {
            day = String.valueOf(mUtilityDateShamsi.getDay());
        }

        String date = String.valueOf(mUtilityDateShamsi.getYear()) + month + day;
        return Integer.valueOf(date);
    }
}
