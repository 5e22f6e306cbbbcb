/*
 * Holds one product type id with its name. The constructor routes both values through setters,
 * which callers can also use to change them later. ModelProduct refers to a type only by an int
 * ProductTypeId and does not hold this object. Neither value is validated, so a null name or any
 * id is kept as given.
 */
package org.cyririo.paradmadadkari.Models;

public class ModelProductType {
    //region Data
    private int ProductTypeId;
    private String ProductTypeName;
    //endregion
    //==========================================================================================
    //region Constructors
    public ModelProductType(int productTypeId, String productTypeName) {
        this.setProductTypeId(productTypeId);
        this.setProductTypeName(productTypeName);
    }
    //endregion
    //==========================================================================================
    //region Setters
    public void setProductTypeId(int productTypeId) {
        ProductTypeId = productTypeId;
    }
    public void setProductTypeName(String productTypeName) {
        ProductTypeName = productTypeName;
    }
    //endregion
    //==========================================================================================
    //region Getters
    public int getProductTypeId() {
        return ProductTypeId;
    }
    public String getProductTypeName() {
        return ProductTypeName;
    }
    //endregion
}
