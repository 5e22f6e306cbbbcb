/*
 * Holds one ceremony type as an integer id paired with a name. The constructor sends both values
 * through the public setters, so any check later added to a setter also runs at construction.
 * Nothing is validated: a null name or any id is stored as given, and callers can change either
 * value afterwards.
 */
package org.cyririo.paradmadadkari.Models;

public class CeremonyType {
    //region Data
    private int CeremonyTypeId;
    private String CeremonyTypeName;
    //endregion
    //==========================================================================================
    //region Constructors
    public CeremonyType(int ceremonyTypeId, String ceremonyTypeName) {
        this.setCeremonyTypeId(ceremonyTypeId);
        this.setCeremonyTypeName(ceremonyTypeName);
    }
    //endregion
    //==========================================================================================
    //region Setters
    public void setCeremonyTypeId(int ceremonyTypeId) {
        CeremonyTypeId = ceremonyTypeId;
    }
    public void setCeremonyTypeName(String ceremonyTypeName) {
        CeremonyTypeName = ceremonyTypeName;
    }
    //endregion
    //==========================================================================================
    //region Getters
    public int getCeremonyTypeId() {
        return CeremonyTypeId;
    }
    public String getCeremonyTypeName() {
        return CeremonyTypeName;
    }
    //endregion
}
