package org.cyririo.paradmadadkari.Models;

/**
 * One item of the news feed, filled field by field by UtilityRss. An image URL that the feed does
 * not give stays null.
 */
public class ModelRssItem {
    private String Title;
    private String Link;
    private String PubDate;
    private String ImageUrl;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }

    public String getPubDate() {
        return PubDate;
    }

    public void setPubDate(String pubDate) {
        PubDate = pubDate;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }
}
