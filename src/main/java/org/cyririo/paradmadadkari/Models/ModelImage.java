/*
 * Pairs an image caption with an image link, which getTitle and getImageURL return.
 */
package org.cyririo.paradmadadkari.Models;

public class ModelImage {
    private String ImageCaption;
    private String ImageLink;

    public ModelImage(String imageCaption, String imageLink) {
        // Skipping a null caption leaves the field at its default null, so the result is the same
        // either way.
        if (imageCaption != null)
            this.ImageCaption = imageCaption;
        this.ImageLink = imageLink;
    }

    public String getTitle() {
        return ImageCaption;
    }

    public String getImageURL() {
        return ImageLink;
    }
}
