/*
 * Carries one row that pairs a ZebhBabat entry with an animal, together with a BabatAnimalPrice
 * and three more int prices named OneFourth, OneThird and OneHalf. The constructor hands each
 * value to its setter, and every field can be changed later through the setters. Nothing is
 * computed or checked here. The three fractional prices are stored exactly as passed and are not
 * derived from BabatAnimalPrice.
 */
package org.cyririo.paradmadadkari.Models;

public class ModelBabatAnimal{
    //region Data
    private int ZebhBabatId;
    private String ZebhBabatName;
    private int AnimalId;
    private String AnimalName;
    private boolean IsEshteraki;
    /**
     * Independent of the OneFourth, OneThird and OneHalf prices. A caller that changes this value
     * must update those fields itself if they are meant to stay in step.
     */
    private int BabatAnimalPrice;
    private int OneFourthPrice;
    private int OneThirdPrice;
    private int OneHalfPrice;
    //endregion
    //==========================================================================================
    //region Constructors
    public ModelBabatAnimal(int zebhBabatId, int animalId,
                            int babatAnimalPrice, String zebhBabatName,
                            String animalName, boolean isEshteraki,
                            int oneFourthPrice, int oneThirdPrice, int oneHalfPrice) {
        // The arguments come in the order ids and price, then the names, the flag and the three
        // fractional prices. This does not match the field order, so positional calls must be
        // checked against this signature. Swapping two adjacent int arguments still compiles.
        this.setZebhBabatId(zebhBabatId);
        this.setAnimalId(animalId);
        this.setBabatAnimalPrice(babatAnimalPrice);
        this.setZebhBabatName(zebhBabatName);
        this.setAnimalName(animalName);
        // The boolean is set and read through setIsEshteraki and getIsEshteraki, not through an
        // isX accessor.
        this.setIsEshteraki(isEshteraki);
        this.setOneFourthPrice(oneFourthPrice);
        this.setOneThirdPrice(oneThirdPrice);
        this.setOneHalfPrice(oneHalfPrice);
    }
    //endregion
    //==========================================================================================
    //region Setters
    public void setZebhBabatId(int zebhBabatId) {
        ZebhBabatId = zebhBabatId;
    }
    public void setZebhBabatName(String zebhBabatName) {
        ZebhBabatName = zebhBabatName;
    }
    public int getZebhBabatId() {
        return ZebhBabatId;
    }
    public String getZebhBabatName() {
        return ZebhBabatName;
    }
    public void setAnimalId(int animalId) {
        AnimalId = animalId;
    }
    public void setAnimalName(String animalName) {
        AnimalName = animalName;
    }
    public void setIsEshteraki(boolean isEshteraki) {
        IsEshteraki = isEshteraki;
    }
    public void setBabatAnimalPrice(int babatAnimalPrice) {
        BabatAnimalPrice = babatAnimalPrice;
    }
    public void setOneFourthPrice(int oneFourthPrice) {
        OneFourthPrice = oneFourthPrice;
    }
    public void setOneThirdPrice(int oneThirdPrice) {
        OneThirdPrice = oneThirdPrice;
    }
    public void setOneHalfPrice(int oneHalfPrice) {
        OneHalfPrice = oneHalfPrice;
    }
    //endregion
    //==========================================================================================
    //region Getters
    public int getAnimalId() {
        return AnimalId;
    }
    public String getAnimalName() {
        return AnimalName;
    }
    public boolean getIsEshteraki() {
        return IsEshteraki;
    }
    public int getBabatAnimalPrice() {
        return BabatAnimalPrice;
    }
    public int getOneFourthPrice() {
        return OneFourthPrice;
    }
    public int getOneThirdPrice() {
        return OneThirdPrice;
    }
    public int getOneHalfPrice() {
        return OneHalfPrice;
    }
    //endregion
}
