package org.cyririo.paradmadadkari;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import charityserver.CharityServer;

/**
 * Base of the tests that run the app: starts the server's stand-in (stubs/) once, on the port of
 * the parad.url setting that Master reads, and drives the main looper while Volley and Glide
 * answer on their own threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static CharityServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null)
            server = CharityServer.start(URI.create(System.getProperty("parad.url")).getPort());
    }

    /**
     * Forgets the snackbar that an earlier test left showing: its timeout went with that test's
     * looper, so a new snackbar would wait for it to animate out, held only weakly by Material's
     * SnackbarManager meanwhile, and a garbage collection then would lose it.
     */
    @Before
    public void forgetEarlierSnackbar() throws ClassNotFoundException {
        Object manager = ReflectionHelpers.callStaticMethod(
                Class.forName("com.google.android.material.snackbar.SnackbarManager"), "getInstance");
        ReflectionHelpers.setField(manager, "currentSnackbar", null);
    }

    /** Lets the snackbar on show time out and leave, so that the next one shows at once. */
    protected static void letSnackbarLeave() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Runs what is due on the main looper until the condition holds, for ten seconds at most. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for the app");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** How many request threads Volley runs in this process. */
    protected static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    /** The text of the TextView with this id under the parent. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row at this position of the list, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What the server answers a GET of this path, as text. */
    protected static String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("parad.url") + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Signs in as ActivityVerificationCode leaves it: a fresh code from GetLogin, then the mobile
     * and that code in the preferences.
     */
    protected static void signIn(String mobile) throws IOException {
        String code = get("/api/PersonApi/GetLogin?mobile=" + mobile).replace("\"", "");
        Master.preferences.edit().putString("user_mobile", mobile).putString("user_activationCode", code).commit();
    }
}
