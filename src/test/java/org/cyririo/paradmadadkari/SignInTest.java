/*
 * Runs the sign-in flow under Robolectric. The identify screen sends a mobile, and the
 * verification screen is then started with the code issued for it. The five digits tapped on its
 * keypad are checked and saved in Master.preferences before the next screen opens. The main looper
 * is paused, so every step after a click needs an idle or idleUntil before its effects show. Some
 * tests read the code the identify screen received through server.codeFor. Others call GetLogin
 * directly through newCode, which issues a fresh code for that mobile, and build the verification
 * intent themselves with codeIntent.
 */
package org.cyririo.paradmadadkari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import org.cyririo.paradmadadkari.Activities.ActivityGhabzList;
import org.cyririo.paradmadadkari.Activities.ActivityHome;
import org.cyririo.paradmadadkari.Activities.ActivityIdentify;
import org.cyririo.paradmadadkari.Activities.ActivityPayment;
import org.cyririo.paradmadadkari.Activities.ActivityVerificationCode;
import org.cyririo.paradmadadkari.CustomViews.CustomInput1;
import org.cyririo.paradmadadkari.Models.ModelGhabz;
import org.cyririo.paradmadadkari.Other.DbHelper;

/** Job 3: signing in with a mobile and the code typed on the verification keypad. */
public class SignInTest extends AppTest {

    /**
     * Advances the paused main looper's clock by millis and runs every task due within that span;
     * work the activity schedules later stays queued.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the snackbars shown over this activity. */
    static List<String> snackbars(Activity activity) {
        // Idles first so that a snackbar posted by the last click is attached to the window before
        // the tree is walked.
        idle(500);
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Walks the view tree depth first. The instanceof test sits in the loop condition, so a view
     * that is not a ViewGroup runs no iterations and ends the recursion.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getId() == R.id.snackbar_text)
            texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            collect(((ViewGroup) view).getChildAt(i), texts);
    }

    static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the shadow ConnectivityManager report no connection, so the
        // app takes its offline branch. Nothing here restores the network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Returns right after the click without idling, so callers must wait for the started activity
     * or the snackbar themselves.
     */
    private static Activity identify(String mobile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityIdentify.class)
                .putExtra("CALLER_ACTIVITY", "HOME").putExtra("LOGIN_ON_STARTUP", true);
        Activity activity = Robolectric.buildActivity(ActivityIdentify.class, intent).setup().get();
        ((CustomInput1) activity.findViewById(R.id.customInput1_a_identify_mobile)).EdtInput.setText(mobile);
        activity.findViewById(R.id.btn_a_identify).performClick();
        return activity;
    }

    private static Activity verification(Intent intent) {
        return Robolectric.buildActivity(ActivityVerificationCode.class, intent).setup().get();
    }

    /**
     * Carries the same three extras that the first test asserts on the intent from
     * ActivityIdentify, so the verification screen can be opened directly.
     */
    private static Intent codeIntent(String mobile, String code, String caller) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityVerificationCode.class)
                .putExtra("MOBILE", mobile).putExtra("VERIFICATION_CODE", code).putExtra("CALLER_ACTIVITY", caller);
    }

    /** Taps the digits on the keypad; the code is checked 300 ms after the fifth. */
    private static void type(Activity activity, String code) {
        // The view id is built from each character: '7' looks up txt_a_verificationCode_digit7.
        // The 400 ms after each tap is longer than the 300 ms check delay, so the check has run by
        // the time this returns.
        for (char c : code.toCharArray()) {
            activity.findViewById(activity.getResources().getIdentifier("txt_a_verificationCode_digit" + c, "id",
                    activity.getPackageName())).performClick();
            idle(400);
        }
    }

    private static String newCode(String mobile) throws Exception {
        // The answer comes quoted as a JSON string, so the quotes are stripped. Each call issues a
        // new code for the mobile, replacing the one before.
        return get("/api/PersonApi/GetLogin?mobile=" + mobile).replace("\"", "");
    }

    private static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so calling it again yields the
        // following start or null.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signsInWithTheCodeAndOpensHome() throws Exception {
        // A bill stored for another user goes when a new mobile signs in.
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        db.insertGhabzIntoDatabase(new ModelGhabz("1", 5, "2026-01-01", "t", 2, "", "", "", "", "", 0));
        Activity identify = identify("09350000002");
        // The identify screen waits on a network reply, so the start of the next activity is
        // polled for instead of waited for over a fixed time.
        idleUntil(() -> shadowOf(identify).peekNextStartedActivity() != null);
        Intent intent = shadowOf(identify).getNextStartedActivity();
        assertEquals(ActivityVerificationCode.class.getName(), intent.getComponent().getClassName());
        assertEquals("09350000002", intent.getStringExtra("MOBILE"));
        // The code passed in the intent must be the one the server holds for this mobile right
        // now.
        String code = server.codeFor("09350000002");
        assertEquals(code, intent.getStringExtra("VERIFICATION_CODE"));
        assertEquals("HOME", intent.getStringExtra("CALLER_ACTIVITY"));

        Activity verify = verification(intent);
        type(verify, code);
        // Mobile and code are already saved, and the old bill deleted, straight after the fifth
        // digit. Home opens only after the 2 s idle that follows.
        assertEquals("09350000002", Master.preferences.getString("user_mobile", ""));
        assertEquals(code, Master.preferences.getString("user_activationCode", ""));
        assertNull(db.getGhabzById("1"));
        idle(2000);
        assertEquals(ActivityHome.class.getName(), next(verify));
        assertTrue(verify.isFinishing());
        // The new user's bills are fetched with the new code.
        idleUntil(() -> db.getGhabzById("20006") != null);
    }

    @Test
    public void opensTheScreenItWasCalledFor() throws Exception {
        String[][] cases = {{"HOME", ActivityHome.class.getName()}, {"GHABZ_LIST", ActivityGhabzList.class.getName()},
                {"PAYMENT", ActivityPayment.class.getName()}, {"CAMPAIGN", ActivityPayment.class.getName()}};
        for (String[] c : cases) {
            // A fresh code on every pass, so the check at 136 proves that each pass saved its own
            // code rather than a stale one.
            String code = newCode("09350000031");
            Activity verify = verification(codeIntent("09350000031", code, c[0])
                    .putExtra("FROM_PAYGHABZ", true).putExtra("CAMPAIGN_TITLE", "کمپین"));
            type(verify, code);
            idle(2000);
            Intent next = shadowOf(verify).getNextStartedActivity();
            assertEquals(c[0], c[1], next.getComponent().getClassName());
            assertEquals(code, Master.preferences.getString("user_activationCode", ""));
            // FROM_PAYGHABZ and CAMPAIGN_TITLE are put on the intent in every case. Only
            // GHABZ_LIST passes the first flag on, and only CAMPAIGN passes the title on together
            // with FROM_CAMPAIGN.
            assertEquals(c[0].equals("GHABZ_LIST"), next.getBooleanExtra("FROM_PAYGHABZ", false));
            assertEquals(c[0].equals("CAMPAIGN"), next.getBooleanExtra("FROM_CAMPAIGN", false));
            assertEquals(c[0].equals("CAMPAIGN") ? "کمپین" : null, next.getStringExtra("CAMPAIGN_TITLE"));
        }
    }

    @Test
    public void refusesAWrongCodeUntilItIsCorrected() throws Exception {
        String code = newCode("09350000032");
        Activity verify = verification(codeIntent("09350000032", code, "HOME"));
        // Only the fifth digit is changed, so one press of clear plus retyping code.substring(4)
        // corrects it. For example, 48213 becomes 48214, and 48219 wraps to 48210.
        type(verify, code.substring(0, 4) + (code.charAt(4) == '9' ? '0' : (char) (code.charAt(4) + 1)));
        assertEquals(List.of("کد فعالسازی واردشده اشتباه است"), snackbars(verify));
        idle(2000);
        // With the wrong code, no activity starts and no mobile is saved.
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertEquals("", Master.preferences.getString("user_mobile", ""));

        // The clear key takes back the last digit; the right one signs in.
        verify.findViewById(R.id.txt_a_verificationCode_clear).performClick();
        idle(400);
        type(verify, code.substring(4));
        idle(2000);
        assertEquals("09350000032", Master.preferences.getString("user_mobile", ""));
        assertEquals(ActivityHome.class.getName(), next(verify));
    }

    @Test
    public void resendAsksForANewCode() throws Exception {
        String first = newCode("09350000033");
        Activity verify = verification(codeIntent("09350000033", first, "HOME"));
        View resend = verify.findViewById(R.id.btn_a_verificationCode_reSendCode);
        // The resend button starts fully transparent and becomes opaque within 61 s of simulated
        // time.
        assertEquals(0f, resend.getAlpha(), 0f);
        idle(61000);
        assertEquals(1f, resend.getAlpha(), 0f);

        resend.performClick();
        idle(1000);
        // Polls the activity's private verificationCode field by reflection until the reply to
        // resend has replaced the first code.
        idleUntil(() -> !first.equals(ReflectionHelpers.getField(verify, "verificationCode")));
        String second = server.codeFor("09350000033");
        type(verify, second);
        assertEquals(second, Master.preferences.getString("user_activationCode", ""));
    }

    @Test
    public void identifyRefusesEmptyShortAndUnknownMobiles() throws Exception {
        // A null message marks the offline case. It comes last because the network is never turned
        // back on, and the earlier cases need it. The 11-character number passes the length check
        // but does not start with 09.
        String[][] cases = {{"", "تلفن همراه وارد نشده است"}, {"0912345", "شماره موبایل باید ۱۱ کاراکتر باشد"},
                {"12345678901", "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید"}, {"09350000034", null}};
        for (String[] c : cases) {
            if (c[1] == null) {
                // Fills in the expected message for the offline case once the network has been
                // cut.
                offline();
                c[1] = "خطا در برقراری ارتباط با اینترنت";
            }
            Activity identify = identify(c[0]);
            idleUntil(() -> !snackbars(identify).isEmpty());
            assertEquals(List.of(c[1]), snackbars(identify));
            assertNull(shadowOf(identify).getNextStartedActivity());
            letSnackbarLeave();
        }
    }
}
