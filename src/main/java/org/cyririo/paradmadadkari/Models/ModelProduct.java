/*
 * Describes one product by its id, an int ProductTypeId, a name and an int price. The constructor
 * sends all four values through the public setters, and they can be changed later. Any holder of
 * the same object, such as a ModelPOrderStep2, sees those changes.
 */
package org.cyririo.paradmadadkari.Models;

public class ModelProduct {
    //region Data
    private int ProductId;
    private int ProductTypeId;
    private String ProductName;
    /**
     * An int, so the price is a whole number, and values above Integer.MAX_VALUE cannot be held.
     * Nothing rejects a negative or zero price.
     */
    private int ProductPrice;
    //endregion
    //==========================================================================================
    //region Constructors
    public ModelProduct(int productId, int productTypeId, String productName, int productPrice) {
        // Goes through the setters rather than assigning fields, so any check later added to a
        // setter also applies when an object is built.
        this.setProductId(productId);
        this.setProductTypeId(productTypeId);
        this.setProductName(productName);
        this.setProductPrice(productPrice);
    }
    //endregion
    //==========================================================================================
    //region Setters
    public void setProductId(int productId) {
        ProductId = productId;
    }
    public void setProductTypeId(int productTypeId) {
        ProductTypeId = productTypeId;
    }
    public void setProductName(String productName) {
        ProductName = productName;
    }
    public void setProductPrice(int productPrice) {
        ProductPrice = productPrice;
    }
    //endregion
    //==========================================================================================
    //region Getters
    public int getProductId() {
        return ProductId;
    }
    public int getProductTypeId() {
        return ProductTypeId;
    }
    public String getProductName() {
        return ProductName;
    }
    public int getProductPrice() {
        return ProductPrice;
    }
    //endregion
}
