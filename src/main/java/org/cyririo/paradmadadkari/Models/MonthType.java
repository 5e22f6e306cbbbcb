/*
 * Holds a month type id and name. Both are set once in the constructor and read through getters,
 * with no setters.
 */
package org.cyririo.paradmadadkari.Models;

public class MonthType {
    private int MonthTypeId;
    private String MonthTypeName;

    public MonthType(int monthTypeId, String monthTypeName) {
        MonthTypeId = monthTypeId;
        MonthTypeName = monthTypeName;
    }

    public int getMonthTypeId() {
        return MonthTypeId;
    }

    public String getMonthTypeName() {
        return MonthTypeName;
    }
}
