/*
 * Boots the app the way the launcher would, then follows each started activity by hand. The
 * launcher activity found in the manifest starts home after about 2 s, and on a first start home
 * starts identify over itself. Each screen reached is printed as its visible, non-empty texts in
 * view-tree order.
 */
package org.cyririo.paradmadadkari;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.cyririo.paradmadadkari.Activities.ActivityHome;
import org.cyririo.paradmadadkari.Activities.ActivityIdentify;

/**
 * Starts the app as Android does: Master, then the manifest's launcher activity, and prints what
 * the screens it reaches show. The README's start command runs this class.
 */
public class StartTest extends AppTest {

    @Test
    public void launcherReachesHomeWithIdentifyOverIt() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one activity must answer MAIN/LAUNCHER for the package. Its class name is read
        // from the manifest, so the test does not name the splash class.
        assertEquals(1, launchers.size());
        launch.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Activity splash = Robolectric.buildActivity(Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        print(splash);

        // Two seconds of looper time lets the splash screen's delayed start of home run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(ActivityHome.class, next).setup().get();
        print(home);

        // Nobody is signed in on a first start, so the identify screen opens over home.
        Intent identify = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityIdentify.class.getName(), identify.getComponent().getClassName());
        assertEquals("HOME", identify.getStringExtra("CALLER_ACTIVITY"));
        print(Robolectric.buildActivity(ActivityIdentify.class, identify).setup().get());
    }

    private static void print(Activity activity) {
        StringBuilder shown = new StringBuilder();
        collect(activity.getWindow().getDecorView(), shown);
        // Printed as, for example, "ActivityHome: [first] [second]". Button labels appear too,
        // since buttons are TextViews.
        System.out.println(activity.getClass().getSimpleName() + ":" + shown);
    }

    private static void collect(View view, StringBuilder shown) {
        // Returning here skips the whole subtree, so the children of an INVISIBLE or GONE parent
        // are left out even if they are visible themselves.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            shown.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), shown);
    }
}
