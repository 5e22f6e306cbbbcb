/*
 * Holds a calendar date as separate day, month and year ints, plus a weekday name, a second date
 * kept as text in MiladiDate, and a flag named FirstLast. toString builds a year/month/day string
 * from the three ints with zero padding. MiladiDate and FirstLast are public fields, so other code
 * can change them directly without going through any setter.
 */
package org.cyririo.paradmadadkari.Models;

public class ModelCeremonyDate {
    //region Data
    private int Day;
    private int Month;
    private int Year;
    private String DayWeek;
    /**
     * Public even though setMiladiDate and getMiladiDate exist, so direct writes skip the setter.
     */
    public String MiladiDate;
    public boolean FirstLast;
    //endregion
    //==========================================================================================
    //region Constructors
    public ModelCeremonyDate(int day,int month,int year,String dayWeek,String miladiDate,boolean firstLast) {
        this.setDay(day);
        this.setMonth(month);
        this.setYear(year);
        this.setDayWeek(dayWeek);
        this.setMiladiDate(miladiDate);
        // FirstLast has no setter or getter. It is assigned directly here and afterwards is
        // reachable only as a public field.
        FirstLast=firstLast;
    }
    //endregion
    //==========================================================================================
    //region Overrides
    @Override
    public String toString() {
        String strMonth = String.valueOf(getMonth());
        String strDay = String.valueOf(getDay());
        // Pads one-character values to two digits, but never pads the year. For example, year 12,
        // month 3 and day 7 give 12/03/07. A negative such as -5 has two characters, so it is left
        // as is.
        strMonth = strMonth.length() == 1 ? "0" + strMonth : strMonth;
        strDay = strDay.length() == 1 ? "0" + strDay : strDay;
        return String.valueOf(this.getYear()) + "/" + strMonth + "/" + strDay;
    }
    //endregion
    //==========================================================================================
    //region Getters
    public int getDay() {
        return Day;
    }
    public int getMonth() {
        return Month;
    }
    public int getYear() {
        return Year;
    }
    public String getDayWeek() {
        return DayWeek;
    }
    public String getMiladiDate() {
        return MiladiDate;
    }
    //endregion
    //==========================================================================================
    //region Setters
    public void setDay(int day) {
        Day = day;
    }
    public void setMonth(int month) {
        Month = month;
    }
    public void setYear(int year) {
        Year = year;
    }
    public void setDayWeek(String dayWeek) {
        DayWeek = dayWeek;
    }
    public void setMiladiDate(String miladiDate) {
        MiladiDate = miladiDate;
    }
    //endregion
}
