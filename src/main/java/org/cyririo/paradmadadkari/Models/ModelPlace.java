/*
 * Holds one place's id, name and address. They are set once through the constructor and read
 * through getters only. With no setters, a changed place means a new object.
 */
package org.cyririo.paradmadadkari.Models;

/**
 * A ceremony place offered in the product order's place sheet.
 */
public class ModelPlace {
    private int PlaceId;
    private String PlaceName;
    private String PlaceAddress;

    public ModelPlace(int PlaceId, String PlaceName, String PlaceAddress) {
        this.PlaceId = PlaceId;
        this.PlaceName = PlaceName;
        this.PlaceAddress = PlaceAddress;
    }

    public int getPlaceId() {
        return PlaceId;
    }

    public String getPlaceName() {
        return PlaceName;
    }

    public String getPlaceAddress() {
        return PlaceAddress;
    }
}
