/*
 * Feeds RSS strings through UtilityRss as a SAX handler and checks the items it builds: title,
 * link, pubDate reduced to yyyy-MM-dd, and the media:thumbnail url. No network or Android runtime
 * is needed.
 */
package org.cyririo.paradmadadkari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

import org.cyririo.paradmadadkari.Models.ModelRssItem;
import org.cyririo.paradmadadkari.Utilities.UtilityRss;

/** The news feed as ActivityNews parses it. */
public class UtilityRssTest {

    /** The items that UtilityRss reads from this feed. */
    private static List<ModelRssItem> parse(String feed) throws Exception {
        UtilityRss handler = new UtilityRss();
        // The default factory is not namespace aware, so the handler receives media:thumbnail
        // under its qualified name.
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(feed)), handler);
        return handler.getRssItemList();
    }

    @Test
    public void readsItemsDatesAndImages() throws Exception {
        String feed = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
                + "<title>Channel</title><link>http://x/</link>"
                + "<item><title>One</title><link>http://x/1</link><pubDate>Tue, 15 Dec 2026 08:30:00 +0000</pubDate>"
                + "<media:thumbnail url=\"http://x/1.png\"/></item>"
                + "<item><title>Two</title><link>http://x/2</link><pubDate>yesterday</pubDate></item>"
                + "</channel></rss>";
        List<ModelRssItem> items = parse(feed);

        assertEquals(2, items.size());
        assertEquals("One", items.get(0).getTitle());
        assertEquals("http://x/1", items.get(0).getLink());
        // "Tue, 15 Dec 2026 08:30:00 +0000" is cut down to its date, 2026-12-15.
        assertEquals("2026-12-15", items.get(0).getPubDate());
        assertEquals("http://x/1.png", items.get(0).getImageUrl());
        // No image and an unreadable date leave those fields unset.
        assertNull(items.get(1).getImageUrl());
        assertNull(items.get(1).getPubDate());
    }

    @Test
    public void keepsTextGivenInPiecesAndAChannelImage() throws Exception {
        String feed = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
                + "<media:thumbnail url=\"http://x/logo.png\"/>"
                + "<item><title>Food &amp; Clothes</title><link>http://x/n?a=1&amp;b=2</link>"
                + "<pubDate>Tue, 15 Dec 2026 08:30:00 &#43;0000</pubDate></item>"
                + "</channel></rss>";
        ModelRssItem item = parse(feed).get(0);

        assertEquals("Food & Clothes", item.getTitle());
        assertEquals("http://x/n?a=1&b=2", item.getLink());
        // &#43; is '+', so the date parses exactly as in the first test once the pieces are
        // joined.
        assertEquals("2026-12-15", item.getPubDate());
        // A thumbnail given directly under channel, outside any item, is not attached to the item.
        assertNull(item.getImageUrl());
    }
}
