/*
 * Holds one notification's id, type code, title, description, image URL and two int dates. All of
 * them are set by the constructor and read through getters. There are no setters, so every value
 * stays as constructed.
 */
package org.cyririo.paradmadadkari.Models;

public class ModelNotification {
    //region Data
    private int NotificationId;
    private int Type;
    private String Title;
    private String ImageURL;
    private String Description;
    /**
     * ReleaseDate and ExpirationDate are plain ints with no format fixed here. Any comparison
     * between them depends on callers using the same encoding for both.
     */
    private int ReleaseDate;
    private int ExpirationDate;
    //endregion
    //==========================================================================================
    //region Constructors
    public ModelNotification(int notificationId, int type, String title,
                             String description, String imageURL, int releaseDate, int expirationDate) {
        // The parameter list puts description before imageURL, which differs from the field order.
        // Both are Strings, so swapped positional arguments still compile.
        NotificationId = notificationId;
        Type = type;
        Title = title;
        Description = description;
        ImageURL = imageURL;
        ReleaseDate = releaseDate;
        ExpirationDate = expirationDate;
    }
    //endregion
    //==========================================================================================
    //region Getters
    public String getTitle() {
        return Title;
    }
    public String getDescription() {
        return Description;
    }
    public String getImageURL() {
        return ImageURL;
    }
    public int getReleaseDate() {
        return ReleaseDate;
    }
    public int getExpirationDate() {
        return ExpirationDate;
    }
    /**
     * Returns NotificationId under the shorter name getId.
     */
    public int getId() {
        return NotificationId;
    }
    public int getType() {
        return Type;
    }
    //endregion
}
