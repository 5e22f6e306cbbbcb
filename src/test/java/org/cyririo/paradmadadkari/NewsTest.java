/*
 * Drives ActivityNews against the seeded RSS feed: it waits until the list gets an adapter, then
 * checks the order, titles, Persian-calendar dates and image visibility of the rows, and that a
 * tap starts ActivityWeb with the item's link. Another test binds one AdapterRss holder twice to
 * prove a reused row drops the earlier item's values. The last clears the active network first and
 * expects the error card in place of the list and progress bar.
 */
package org.cyririo.paradmadadkari;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.cyririo.paradmadadkari.Activities.ActivityNews;
import org.cyririo.paradmadadkari.Activities.ActivityWeb;
import org.cyririo.paradmadadkari.Adapters.AdapterRss;
import org.cyririo.paradmadadkari.Models.ModelRssItem;

/** The news screen: the server's RSS feed listed, an item opened in ActivityWeb. */
public class NewsTest extends AppTest {

    @Test
    public void listsTheFeedWithPersianDatesAndOpensAnItem() {
        ActivityNews a = Robolectric.buildActivity(ActivityNews.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView_a_news);
        // The adapter is set only once the feed has loaded, so the test waits on that rather than
        // on a fixed time.
        idleUntil(() -> list.getAdapter() != null);
        // The seed has three items, and the progress bar is hidden once they are shown.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.prgbar_a_news_loading).getVisibility());
        // Newest first; the seed's dates 2026-12-15, 2026-12-08 and 2026-11-28 in the Persian
        // calendar (the day is not padded).
        String[][] shown = {{"برگزاری جشن نیکوکاری", "۱۴۰۵/۰۹/۲۴"}, {"توزیع ۵۰۰ بسته معیشتی", "۱۴۰۵/۰۹/۱۷"},
                {"افتتاح دفتر جدید خیریه", "۱۴۰۵/۰۹/۷"}};
        // Rows are checked by position against the table above; for example the 2026-11-28 item is
        // shown as ۱۴۰۵/۰۹/۷, with its day unpadded.
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(shown[i][0], text(row, R.id.txt_list_item_a_news_title));
            assertEquals(shown[i][1], text(row, R.id.txt_list_item_a_news_date));
        }
        // The third item has no image.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.img_list_item_a_news_image).getVisibility());

        // Tapping the newest row must start ActivityWeb with that item's link.
        row(list, 0).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
        // Masking with the flag checks only that the new-task bit is set, whatever other flags the
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(Master.PARAD_URL + "/news/1", web.getStringExtra("LINK"));
        // The captured intent is fed to a real ActivityWeb to prove its LINK extra is what the
        // WebView loads.
        ActivityWeb page = Robolectric.buildActivity(ActivityWeb.class, web).setup().get();
        WebView view = page.findViewById(R.id.webView_a_web);
        assertEquals(Master.PARAD_URL + "/news/1", shadowOf(view).getLastLoadedUrl());
    }

    /**
     * Builds a feed item through its setters; the date or image may be null.
     */
    private static ModelRssItem item(String title, String link, String date, String image) {
        ModelRssItem item = new ModelRssItem();
        item.setTitle(title);
        item.setLink(link);
        item.setPubDate(date);
        item.setImageUrl(image);
        return item;
    }

    @Test
    public void aRecycledRowShowsItsNewItemWhole() {
        // The activity only supplies a context for the FrameLayout given to onCreateViewHolder as
        // the parent.
        ActivityNews a = Robolectric.buildActivity(ActivityNews.class).setup().get();
        AdapterRss adapter = new AdapterRss(new ArrayList<>(List.of(
                item("One", "http://x/1", "2026-12-15", null),
                item("Two", "http://x/2", null, Master.PARAD_URL + "/images/news1.png"))));
        AdapterRss.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(a), 0);
        adapter.onBindViewHolder(holder, 0);
        // Binding item 1 over a holder bound to item 0 acts as recycling: the first item has a
        // date and no image, the second the reverse, so any stale value would show.
        adapter.onBindViewHolder(holder, 1);
        View row = holder.itemView;
        // The second item has an image but no date.
        assertEquals("Two", text(row, R.id.txt_list_item_a_news_title));
        // A null date is shown as an empty string.
        assertEquals("", text(row, R.id.txt_list_item_a_news_date));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_list_item_a_news_image).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_list_item_a_news_devider).getVisibility());
        row.findViewById(R.id.layout_list_item_a_news_main).performClick();
        // The row's main layout opens the second item's link, not the first one's.
        assertEquals("http://x/2", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("LINK"));
    }

    @Test
    public void noNetworkShowsTheError() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The network is cleared before the activity is built, so it sees no connection from its
        // first start.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityNews a = Robolectric.buildActivity(ActivityNews.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.recyclerView_a_news).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.prgbar_a_news_loading).getVisibility());
        View info = a.findViewById(R.id.customInfo9_a_news_error);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("خطا در برقراری ارتباط با اینترنت", text(info, R.id.txt_custom_info_9_message));
    }
}
