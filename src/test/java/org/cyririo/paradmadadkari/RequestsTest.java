/*
 * Fills and sends the eshterak request and the two gholak requests reached from ActivityGholak,
 * then checks the records the server received. open builds a screen on its own, follow builds the
 * screen that a previous one started, and tap presses a button and returns the snackbar it leads
 * to. mine and last read back only records whose Mobile is this class's number, so the counts
 * taken before and after a tap ignore posts made elsewhere. The refusal tests go through the
 * fields in the order the screens check them and confirm that nothing reaches the server.
 */
package org.cyririo.paradmadadkari;

import static org.cyririo.paradmadadkari.ZebhOrderTest.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.cyririo.paradmadadkari.Activities.ActivityEshterakRequest;
import org.cyririo.paradmadadkari.Activities.ActivityGholak;
import org.cyririo.paradmadadkari.Activities.ActivityGholakRequest;
import org.cyririo.paradmadadkari.Activities.ActivityGholakTakhliehRequest;
import org.cyririo.paradmadadkari.CustomViews.CustomInput1;
import org.cyririo.paradmadadkari.Models.MonthType;

/** Jobs 20 and 21: the monthly commitment request and the collection box requests. */
public class RequestsTest extends AppTest {
    /**
     * The number used to sign in and the filter mine applies to posted records.
     */
    private static final String MOBILE = "09190000020";

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Takes the intent that the earlier screen started, checks its target class, and builds
        // that screen with the same intent so its extras carry over.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the button and returns the snackbar it leads to. */
    private static String tap(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // Waits for a non-empty snackbar; letSnackbarLeave then clears it, so the next tap in the
        // same test reads its own message and not this one.
        idleUntil(() -> !snackbar(activity).isEmpty());
        String text = snackbar(activity);
        letSnackbarLeave();
        return text;
    }

    private static void offline(Activity activity) {
        // With no active network, the screens report the missing connection instead of posting.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static List<JSONObject> mine(String kind) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : server.posted(kind))
            if (MOBILE.equals(o.optString("Mobile")))
                out.add(o);
        return out;
    }

    private static JSONObject last(String kind) {
        List<JSONObject> posted = mine(kind);
        // Throws when nothing has been posted under this mobile.
        return posted.get(posted.size() - 1);
    }

    private static ActivityEshterakRequest openEshterak() {
        ActivityEshterakRequest activity = open(ActivityEshterakRequest.class);
        // The month types load from the server, so this waits until they are there beyond the
        // first entry.
        idleUntil(() -> ((Spinner) activity.findViewById(R.id.spinner_a_eshterakRequest_monthType)).getCount() > 1);
        return activity;
    }

    @Test
    public void sendsAMonthlyCommitmentRequest() throws Exception {
        signIn(MOBILE);
        ActivityEshterakRequest activity = openEshterak();
        Spinner months = activity.findViewById(R.id.spinner_a_eshterakRequest_monthType);
        assertEquals(4, months.getCount()); // the title and the three active types
        assertEquals("سه ماهه", months.getItemAtPosition(2));
        // Position 2 holds the type that is sent as MonthTypeId 2.
        months.setSelection(2);
        CustomInput1 amount = activity.findViewById(R.id.customInput1_a_eshterakRequest_amount);
        amount.EdtInput.setText("2500000");
        // The field shows the amount with Persian digits and groups, but it is sent as the plain
        // number 2500000.
        assertEquals("۲,۵۰۰,۰۰۰", amount.getText());
        type(activity, R.id.edt_a_eshterakRequest_applicant, "رضا کریمی");
        type(activity, R.id.edt_a_eshterakRequest_phone, "02188776655");
        type(activity, R.id.edt_a_eshterakRequest_address, "خیابان آزادی");

        // Counted before the tap, so exactly one new record is expected.
        int before = mine("eshterak").size();
        assertEquals("درخواست شما با موفقیت ثبت شد", tap(activity, R.id.btn_a_eshterakRequest_request));
        assertEquals(before + 1, mine("eshterak").size());
        JSONObject sent = last("eshterak");
        assertEquals(2, sent.getInt("MonthTypeId"));
        assertEquals(2500000, sent.getLong("Amount"));
        assertEquals("رضا کریمی", sent.getString("Applicant"));
        assertEquals("02188776655", sent.getString("Phone"));
        assertEquals("خیابان آزادی", sent.getString("Address"));
        // The screen closes after a successful request.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void commitmentRequestRefusesMissingFieldsAndNoNetwork() throws Exception {
        signIn(MOBILE);
        ActivityEshterakRequest activity = openEshterak();
        int button = R.id.btn_a_eshterakRequest_request, before = mine("eshterak").size();
        // The refusals come in a fixed order: type, amount, applicant, phone, address, network;
        // each field is fixed before the next tap.
        assertEquals("نوع اشتراک انتخاب نشده است", tap(activity, button));
        ((Spinner) activity.findViewById(R.id.spinner_a_eshterakRequest_monthType)).setSelection(1);
        assertEquals("مبلغ اشتراک تعیین نشده است", tap(activity, button));
        ((CustomInput1) activity.findViewById(R.id.customInput1_a_eshterakRequest_amount)).EdtInput.setText("100000");
        assertEquals("متقاضی مشخص نشده است", tap(activity, button));
        type(activity, R.id.edt_a_eshterakRequest_applicant, "رضا");
        // Seven digits, short of the eleven the phone needs.
        type(activity, R.id.edt_a_eshterakRequest_phone, "0218877");
        assertEquals("تلفن باید ۱۱ شماره باشد", tap(activity, button));
        type(activity, R.id.edt_a_eshterakRequest_phone, "02188776655");
        assertEquals("آدرس وارد نشده است", tap(activity, button));
        type(activity, R.id.edt_a_eshterakRequest_address, "خیابان آزادی");
        // With every field valid, only the missing network is left to refuse the request.
        offline(activity);
        assertEquals("خطا در دسترسی به اینترنت", tap(activity, button));
        // No refused tap posted anything.
        assertEquals(before, mine("eshterak").size());
    }

    @Test
    public void sendsABoxRequestAndAnEmptyingRequest() throws Exception {
        signIn(MOBILE);
        ActivityGholak menu = open(ActivityGholak.class);

        // Each menu button starts its form, which follow then builds.
        menu.findViewById(R.id.btn_a_gholak_gholakRequest).performClick();
        ActivityGholakRequest box = follow(menu, ActivityGholakRequest.class);
        type(box, R.id.edt_a_gholakRequest_applicant, "سارا");
        type(box, R.id.edt_a_gholakRequest_phone, "09121234567");
        type(box, R.id.edt_a_gholakRequest_address, "کوچه 12");
        int boxes = mine("gholak").size();
        assertEquals("درخواست شما با موفقیت ثبت شد", tap(box, R.id.btn_a_gholakRequest_request));
        assertEquals(boxes + 1, mine("gholak").size());
        // The form writes the phone and address in Persian digits, and sends them so.
        assertEquals("سارا", last("gholak").getString("Applicant"));
        assertEquals("۰۹۱۲۱۲۳۴۵۶۷", last("gholak").getString("Phone"));
        assertEquals("کوچه ۱۲", last("gholak").getString("Address"));
        assertTrue(box.isFinishing());

        menu.findViewById(R.id.btn_a_gholak_gholakTakhliehRequest).performClick();
        ActivityGholakTakhliehRequest emptying = follow(menu, ActivityGholakTakhliehRequest.class);
        type(emptying, R.id.edt_a_gholakTakhliehRequest_golakNumber, "4521");
        int emptyings = mine("takhlieh").size();
        assertEquals("درخواست شما با موفقیت ثبت شد", tap(emptying, R.id.btn_a_gholakTakhliehRequest_request));
        assertEquals(emptyings + 1, mine("takhlieh").size());
        // The number is sent as typed, with Latin digits, unlike the phone and address of the
        // gholak form.
        assertEquals("4521", last("takhlieh").getString("GholakNumber"));
        assertTrue(emptying.isFinishing());
    }

    @Test
    public void boxRequestsRefuseEmptyOrShortFieldsAndNoNetwork() throws Exception {
        signIn(MOBILE);
        // Counted before either form opens and checked at the end.
        int boxes = mine("gholak").size(), emptyings = mine("takhlieh").size();
        ActivityGholakRequest box = open(ActivityGholakRequest.class);
        assertEquals("متقاضی مشخص نشده است", tap(box, R.id.btn_a_gholakRequest_request));
        type(box, R.id.edt_a_gholakRequest_applicant, "سارا");
        type(box, R.id.edt_a_gholakRequest_phone, "0912123");
        assertEquals("تلفن باید ۱۱ شماره باشد", tap(box, R.id.btn_a_gholakRequest_request));
        type(box, R.id.edt_a_gholakRequest_phone, "09121234567");
        assertEquals("آدرس وارد نشده است", tap(box, R.id.btn_a_gholakRequest_request));

        ActivityGholakTakhliehRequest emptying = open(ActivityGholakTakhliehRequest.class);
        // A number made only of spaces counts as missing.
        type(emptying, R.id.edt_a_gholakTakhliehRequest_golakNumber, "  ");
        assertEquals("شماره قلک وارد نشده است", tap(emptying, R.id.btn_a_gholakTakhliehRequest_request));
        type(emptying, R.id.edt_a_gholakTakhliehRequest_golakNumber, "4521");
        offline(emptying);
        assertEquals("خطا در برقراری ارتباط با اینترنت", tap(emptying, R.id.btn_a_gholakTakhliehRequest_request));
        // Neither form posted during the refusals.
        assertEquals(boxes, mine("gholak").size());
        assertEquals(emptyings, mine("takhlieh").size());
    }

    /**
     * Fills every field except the type.
     */
    private static void fillEshterak(Activity activity, String amount) {
        ((CustomInput1) activity.findViewById(R.id.customInput1_a_eshterakRequest_amount)).EdtInput.setText(amount);
        type(activity, R.id.edt_a_eshterakRequest_applicant, "رضا");
        type(activity, R.id.edt_a_eshterakRequest_phone, "02188776655");
        type(activity, R.id.edt_a_eshterakRequest_address, "خیابان آزادی");
    }

    @Test
    public void commitmentRequestWithoutTypesWithADecimalOrRefusedCanBeRetried() throws Exception {
        signIn(MOBILE);
        int button = R.id.btn_a_eshterakRequest_request, before = mine("eshterak").size();
        // The network is saved from the application's ConnectivityManager before
        // SignInTest.offline removes it, so the month-type request of the screen opened next
        // fails. It is restored right after, so later taps can reach the server.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        SignInTest.offline(); // the month types never load
        ActivityEshterakRequest unloaded = open(ActivityEshterakRequest.class);
        shadowOf(cm).setActiveNetworkInfo(network);
        fillEshterak(unloaded, "100000");
        // With only the first spinner entry present, the type check refuses the request even
        // though every other field is filled.
        assertEquals("نوع اشتراک انتخاب نشده است", tap(unloaded, button));

        ActivityEshterakRequest activity = openEshterak();
        ((Spinner) activity.findViewById(R.id.spinner_a_eshterakRequest_monthType)).setSelection(1);
        fillEshterak(activity, "12.5");
        // A decimal amount is refused before anything is sent.
        assertEquals("مبلغ وارد شده اشتباه است", tap(activity, button));
        // A type the server no longer takes: it answers the text null.
        Field types = ActivityEshterakRequest.class.getDeclaredField("monthTypeArrayList");
        // Replaces entry 0 of the loaded list, the type behind position 1 selected above, with a
        // type of id 4.
        types.setAccessible(true);
        ((List<MonthType>) types.get(activity)).set(0, new MonthType(4, "سالانه"));
        fillEshterak(activity, "100000");
        assertEquals("درخواست شما ثبت نشد", tap(activity, button));
        // After the failure the button is shown again, so the request can be retried.
        assertEquals(View.VISIBLE, activity.findViewById(button).getVisibility());
        // The refused request left no record.
        assertEquals(before, mine("eshterak").size());
    }
}
