/*
 * Holds an album id and name, both fixed at construction and read only through getters.
 */
package org.cyririo.paradmadadkari.Models;

public class ModelImageAlbum {
    private int ImageAlbumId;

    public ModelImageAlbum(int ImageAlbumId, String AlbumName) {
        this.ImageAlbumId = ImageAlbumId;
        this.AlbumName = AlbumName;
    }

    /**
     * Declared after the constructor but still assigned there; field position has no effect.
     */
    private String AlbumName;
    public int getImageAlbumId() {
        return ImageAlbumId;
    }

    public String getAlbumName() {
        return AlbumName;
    }
}
