/*
 * Holds one Ghabz record. Its fields are set only by the eleven-argument constructor and exposed
 * only through getters, so an instance never changes after it is built. Most values are Strings,
 * including the id, InsertDate and RefId. Amount, GhabzStateId and ExpirationDate are ints.
 */
package org.cyririo.paradmadadkari.Models;

public class ModelGhabz {
    private String GhabzId;
    private int Amount;
    private String InsertDate;
    private String GhabzTypeName;
    private int GhabzStateId;
    private String Babat;
    private String HesabName;
    private String RefId;
    private String MonthType;
    private String Cmnt;
    /**
     * An int, unlike the String InsertDate, so the two cannot be compared without a conversion.
     */
    private int ExpirationDate;

    /**
     * Leaves every String field null and every int field 0. No setter exists to fill them later,
     * so an instance made here stays empty.
     */
    public ModelGhabz() {
    }

    public ModelGhabz(String ghabzId, int amount, String insertDate, String ghabzTypeName, int ghabzStateId, String babat, String hesabName, String refId, String monthType, String cmnt, int expirationDate) {
        GhabzId = ghabzId;
        Amount = amount;
        InsertDate = insertDate;
        GhabzTypeName = ghabzTypeName;
        GhabzStateId = ghabzStateId;
        Babat = babat;
        HesabName = hesabName;
        RefId = refId;
        MonthType = monthType;
        Cmnt = cmnt;
        ExpirationDate = expirationDate;
    }

    public String getGhabzId() {
        return GhabzId;
    }

    public int getAmount() {
        return Amount;
    }

    public String getInsertDate() {
        return InsertDate;
    }

    /**
     * Returns GhabzTypeName under a getter name without the Ghabz prefix.
     */
    public String getTypeName() {
        return GhabzTypeName;
    }

    public int getGhabzStateId() {
        return GhabzStateId;
    }

    public String getBabat() {
        return Babat;
    }

    public String getHesabName() {
        return HesabName;
    }

    public String getRefId() {
        return RefId;
    }

    public String getMonthType() {
        return MonthType;
    }

    public String getCmnt() {
        return Cmnt;
    }

    public int getExpirationDate() {
        return ExpirationDate;
    }
}
