/*
 * Drives the album list, gallery and image detail screens against the server started by AppTest.
 * Album rows open ActivityGallery with ALBUM_ID and ALBUM_NAME extras. Gallery cells open
 * ActivityImageDetail with IMAGE_URL and, when a caption exists, IMAGE_TITLE. Volley and Glide
 * answer on their own threads, so each step waits with idleUntil for a visible change instead of
 * idling once. One test replaces Master.requestQueue with a queue whose network returns a fixed
 * JSON body, so the gallery's handling of incomplete entries is checked without the server.
 */
package org.cyririo.paradmadadkari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.cyririo.paradmadadkari.Activities.ActivityAlbumList;
import org.cyririo.paradmadadkari.Activities.ActivityGallery;
import org.cyririo.paradmadadkari.Activities.ActivityImageDetail;

/** The gallery: albums from the server, an album's images, an image's detail. */
public class GalleryTest extends AppTest {

    /** Opens the album list and taps the album at this position; answers the gallery it opens. */
    private static ActivityGallery openAlbum(int position, int id, String name) {
        // setup() takes the activity through create, start and resume, so its album request is
        // already queued.
        ActivityAlbumList albums = Robolectric.buildActivity(ActivityAlbumList.class).setup().get();
        RecyclerView list = albums.findViewById(R.id.recyclerView_a_albumList);
        // Waits until all three album rows are laid out; the tests tap positions 0 and 2.
        idleUntil(() -> list.getChildCount() == 3);
        View row = list.getChildAt(position);
        assertEquals(name, ((TextView) row.findViewById(R.id.txt_list_item_a_album_list_album_name)).getText().toString());
        row.performClick();
        // The intent the row started is read from the application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityGallery.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra("ALBUM_ID", 0));
        assertEquals(name, intent.getStringExtra("ALBUM_NAME"));
        // The gallery is built from the exact intent the row sent, so its toolbar title comes from
        // ALBUM_NAME.
        ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class, intent).setup().get();
        assertEquals(name, ((TextView) gallery.findViewById(R.id.txt_a_gallery_toolbar_title)).getText().toString());
        return gallery;
    }

    @Test
    public void anAlbumShowsItsImagesAndAnImageItsDetail() {
        ActivityGallery gallery = openAlbum(0, 1, "جشن نیکوکاری ۱۴۰۵");
        RecyclerView grid = gallery.findViewById(R.id.recyclerView_a_gallery);
        // A cell can be tapped once Glide has put its image in.
        idleUntil(() -> grid.getChildCount() == 3 && image(grid, 0).getVisibility() == View.VISIBLE
                && image(grid, 2).getVisibility() == View.VISIBLE);
        image(grid, 2).performClick();
        // The third image has no caption, so no title goes with it.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().hasExtra("IMAGE_TITLE"));
        // The first cell's intent carries the link exactly as the server gives it, leading ~
        // included, and its caption as IMAGE_TITLE.
        image(grid, 0).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityImageDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals("~/images/gallery1.png", intent.getStringExtra("IMAGE_URL"));
        assertEquals("آغاز مراسم", intent.getStringExtra("IMAGE_TITLE"));

        // Once the image has loaded, the detail screen makes its progress bar INVISIBLE, not GONE,
        // and shows both the image and the title.
        ActivityImageDetail detail = Robolectric.buildActivity(ActivityImageDetail.class, intent).setup().get();
        idleUntil(() -> detail.findViewById(R.id.prgbar_a_imageDetail).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_a_imageDetail).getVisibility());
        TextView title = detail.findViewById(R.id.txt_a_imageDetail_imageTitle);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("آغاز مراسم", title.getText().toString());

        // An image the server does not have (404).
        intent.putExtra("IMAGE_URL", "~/images/missing.png");
        ActivityImageDetail missing = Robolectric.buildActivity(ActivityImageDetail.class, intent).setup().get();
        // For the 404 the image view becomes INVISIBLE, and a snackbar shows the fetch error
        // message.
        idleUntil(() -> missing.findViewById(R.id.img_a_imageDetail).getVisibility() == View.INVISIBLE);
        assertEquals("خطا در دریافت اطلاعات", snackbar(missing));
    }

    @Test
    public void anAlbumWithoutImagesSaysSo() {
        // The album at position 2 (id 3) has no images, and the gallery reports this in a snackbar
        // once loading ends.
        ActivityGallery gallery = openAlbum(2, 3, "افتتاح دفتر جدید");
        idleUntil(() -> gallery.findViewById(R.id.prgbar_a_gallery_loading).getVisibility() == View.GONE);
        assertEquals("هیچ تصویری یافت نشد", snackbar(gallery));
    }

    @Test
    public void malformedFirstImagesAreSkippedWithoutSayingThereAreNone() {
        // The queue has no cache, and its network answers every request with the same two entries:
        // the first lacks ImageLink, the second has a link and an empty caption.
        RequestQueue queue = new RequestQueue(new NoCache(), request -> new NetworkResponse(
                "[{\"ImageCaption\":\"no link\"},{\"ImageLink\":\"~/images/gallery1.png\",\"ImageCaption\":\"\"}]".getBytes(StandardCharsets.UTF_8)));
        queue.start();
        // Master.requestQueue is shared and static, so the gallery created next sends its request
        // to this queue.
        Master.requestQueue = queue;
        // Only ALBUM_ID is given; the test needs no toolbar title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGallery.class).putExtra("ALBUM_ID", 1);
        ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class, intent).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recyclerView_a_gallery);
        idleUntil(() -> grid.getAdapter() != null);
        // The entry without a link is skipped and the other kept, so the grid holds one item and
        // no no-images snackbar appears.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertNull(snackbar(gallery));
        // stop() ends this queue's dispatcher threads.
        queue.stop();
    }

    @Test
    public void noNetworkShowsTheError() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network the album list takes its offline path during setup, before any
        // idling.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityAlbumList a = Robolectric.buildActivity(ActivityAlbumList.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.recyclerView_a_albumList).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.prgbar_a_albumList_loading).getVisibility());
        View info = a.findViewById(R.id.customInfo9_a_albumList_error);
        assertEquals(View.VISIBLE, info.getVisibility());
        // The message is read from the TextView inside the CustomInfo9 view.
        assertEquals("خطا در برقراری ارتباط با اینترنت", ((TextView) info.findViewById(R.id.txt_custom_info_9_message)).getText().toString());
    }

    /**
     * Looks the cell up by child index, which matches the adapter position while the grid shows
     * its first cells.
     */
    private static View image(RecyclerView grid, int position) {
        return grid.getChildAt(position).findViewById(R.id.img_list_item_a_gallery_image);
    }

    /**
     * Idles the main looper for one second so a pending snackbar is attached, then reads its text
     * from the decor view; null means none is showing.
     */
    private static String snackbar(Activity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View text = a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }
}
