/*
 * Pairs a ModelProduct with a String named Ehdakonandeh. The constructor stores both through their
 * setters, and the getters return them. The product is held by reference, so changes made through
 * the ModelProduct setters also show when the product is read back from here.
 */
package org.cyririo.paradmadadkari.Models;

public class ModelPOrderStep2 {
    //region Data
    private String Ehdakonandeh;
    private ModelProduct Product;
    //endregion
    //==========================================================================================
    //region Constructors
    public ModelPOrderStep2(String ehdakonandeh, ModelProduct product) {
        this.setEhdakonandeh(ehdakonandeh);
        // No null check: a null product is stored and later returned as null, so callers of
        // getProduct must handle that case.
        this.setProduct(product);
    }
    //endregion
    //==========================================================================================
    //region Setters
    public void setEhdakonandeh(String ehdakonandeh) {
        Ehdakonandeh = ehdakonandeh;
    }
    public void setProduct(ModelProduct product) {
        Product = product;
    }
    //endregion
    //==========================================================================================
    //region Getters
    public String getEhdakonandeh() {
        return Ehdakonandeh;
    }
    public ModelProduct getProduct() {
        return Product;
    }
    //endregion
}
