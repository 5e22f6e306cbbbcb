/*
 * Callback that hands back the index, name and address of a chosen place.
 */
package org.cyririo.paradmadadkari.Interfaces;

public interface ChoosePlaceListener {
    public void onPlaceChoosed(int index, String name, String address);
}
