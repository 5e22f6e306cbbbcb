/*
 * SAX handler that builds a list of ModelRssItem from an RSS feed; the list is read with
 * getRssItemList after parsing. currentItem is non-null only between an item's opening and closing
 * tags, so the channel's own title, link and image are ignored. Boolean flags mark which text
 * element is open, so characters() knows where to append. pubDate text is buffered and reformatted
 * to yyyy-MM-dd when its element closes.
 */
package org.cyririo.paradmadadkari.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.cyririo.paradmadadkari.Models.ModelRssItem;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UtilityRss extends DefaultHandler {
	private ArrayList<ModelRssItem> rssItemList;
	private ModelRssItem currentItem;
	private boolean parsingTitle;
	private boolean parsingLink;
	private boolean parsingPubDate;
	private String pubDateText;

	public UtilityRss() {
		rssItemList = new ArrayList<ModelRssItem>();
	}

	public ArrayList<ModelRssItem> getRssItemList() {
		return rssItemList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equals("item")) {
			currentItem = new ModelRssItem();
		} else if (qName.equals("title")) {
			parsingTitle = true;
		} else if (qName.equals("link")) {
			parsingLink = true;
		} else if(qName.equals("media:thumbnail") || qName.equals("media:content") || qName.equals("image")) {
			// Outside an item, such as the channel's own image, there is no item to take the url.
			if(currentItem != null && attributes.getValue("url") != null) {
					currentItem.setImageUrl(attributes.getValue("url"));
			}
		} else if (qName.equals("pubDate")) {
			parsingPubDate = true;
			// Reset for each pubDate so that text from an earlier date is not carried over.
			pubDateText = "";
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equals("item")) {
			// Added even when no child set a field, so an item may have a null title, link, image
			// or date.
			rssItemList.add(currentItem);
			currentItem = null;
		} else if (qName.equals("title")) {
			parsingTitle = false;
		} else if (qName.equals("link")) {
			parsingLink = false;
		} else if (qName.equals("pubDate")) {
			parsingPubDate = false;
			if (currentItem != null) {
				// Expects English day and month names in the form day-name, day, month, year, time
				// and zone. A date in any other form is only logged and leaves the item's pubDate
				// unset.
				SimpleDateFormat format = new SimpleDateFormat(
						"EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
				try {
					Date pubDate = format.parse(pubDateText);
					SimpleDateFormat format2 = new SimpleDateFormat(
							"yyyy-MM-dd", Locale.ENGLISH);
					currentItem.setPubDate(format2.format(pubDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (currentItem != null) {
			if (parsingTitle) {
				// The parser may hand one text over in several characters() calls, for example
				// around an entity reference, so each call appends to what came before.
				currentItem.setTitle((currentItem.getTitle() == null ? "" : currentItem.getTitle()) + new String(ch, start, length));
			} else if (parsingLink) {
				currentItem.setLink((currentItem.getLink() == null ? "" : currentItem.getLink()) + new String(ch, start, length));
			} else if (parsingPubDate) {
				// Collected here and parsed whole when the element ends.
				pubDateText += new String(ch, start, length);
			}
		}
	}
}
