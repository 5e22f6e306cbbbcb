package org.cyririo.paradmadadkari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.cyririo.paradmadadkari.Activities.ActivityPayment;
import org.cyririo.paradmadadkari.CustomViews.CustomInput1;

/** A free or campaign payment: ActivityPayment posts a bill and opens the payment page for it. */
public class PaymentTest extends AppTest {
    private static final String MOBILE = "09180000801"; // this class's own mobile

    /** Opened as home (free: false and "") and the campaign buttons (true and the title) open it. */
    private static ActivityPayment open(boolean campaign, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPayment.class)
                .putExtra("FROM_CAMPAIGN", campaign).putExtra("CAMPAIGN_TITLE", title);
        return Robolectric.buildActivity(ActivityPayment.class, intent).setup().get();
    }

    private static EditText amount(ActivityPayment a) {
        return ((CustomInput1) a.findViewById(R.id.customInput1_a_payment_price)).EdtInput;
    }

    /** Taps pay and waits for the payment page; answers the GhabzId it names after checking its amount. */
    private static long pay(ActivityPayment a, String expectedAmount) {
        a.findViewById(R.id.layout_a_payment_pay).performClick();
        // The button stays hidden while the post runs, so a second tap cannot post twice.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.layout_a_payment_pay).getVisibility());
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        Uri uri = page.getData();
        assertEquals(Master.PAYMENT_URL, uri.toString().substring(0, uri.toString().indexOf('?')));
        assertEquals(expectedAmount, uri.getQueryParameter("Amount"));
        return Long.parseLong(uri.getQueryParameter("GhabzId"));
    }

    @Test
    public void freePaymentPostsAnUnpaidBillAndOpensItsPaymentPage() throws Exception {
        signIn(MOBILE);
        ActivityPayment a = open(false, "");
        amount(a).setText("50000");
        assertEquals("۵۰,۰۰۰", amount(a).getText().toString());
        Spinner topic = a.findViewById(R.id.spinner_a_payment_babat);
        topic.setSelection(1);
        ((EditText) a.findViewById(R.id.edt_a_payment_description)).setText("ایتام"); // five letters, the shortest kept
        long id = pay(a, "50000");

        JSONArray bills = new JSONArray(get("/api/GhabzApi/GetGhabz?mobile=" + MOBILE + "&activationCode="
                + Master.preferences.getString("user_activationCode", "") + "&lastDate="));
        JSONObject bill = null;
        for (int i = 0; i < bills.length(); i++)
            if (bills.getJSONObject(i).getLong("GhabzId") == id) bill = bills.getJSONObject(i);
        assertEquals(50000, bill.getLong("Amount"));
        assertEquals(1, bill.getInt("GhabzStateId"));
        assertEquals(topic.getItemAtPosition(1), bill.getString("Babat"));
        assertEquals("ایتام", bill.getString("Cmnt"));
        // The button comes back once the page has had time to open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_a_payment_pay).getVisibility());
    }

    @Test
    public void campaignPaymentNamesTheCampaign() throws Exception {
        signIn(MOBILE);
        String title = "کمپین گرمای زمستان";
        ActivityPayment a = open(true, title);
        assertEquals(View.GONE, a.findViewById(R.id.spinner_a_payment_babat).getVisibility());
        assertEquals(title, ((TextView) a.findViewById(R.id.txt_a_payment_campaign)).getText().toString());
        amount(a).setText("20000");
        long id = pay(a, "20000");

        JSONObject posted = null;
        for (JSONObject o : server.posted("ghabz"))
            if (o.getLong("Id") == id) posted = o;
        assertEquals(MOBILE, posted.getString("Mobile"));
        assertEquals(title, posted.getString("Babat"));
        // A description under five letters is left out.
        assertFalse(posted.has("Cmnt"));
    }

    @Test
    public void refusesWrongEntriesAndShowsAServerError() {
        // Nobody signed in: the stand-in refuses a bill with no mobile (400).
        ActivityPayment a = open(false, "");
        int before = server.posted("ghabz").size();
        View pay = a.findViewById(R.id.layout_a_payment_pay);
        amount(a).setText("05"); // a leading zero clears the field
        assertEquals("", amount(a).getText().toString());
        pay.performClick();
        assertEquals("مبلغ وارد نشده است", snackbar(a));
        amount(a).setText("500");
        pay.performClick();
        assertEquals("مبلغ وارد شده اشتباه است", snackbar(a));
        amount(a).setText("5000");
        pay.performClick();
        assertEquals("موضوع پرداخت انتخاب نشده است", snackbar(a));
        ((Spinner) a.findViewById(R.id.spinner_a_payment_babat)).setSelection(2);
        ((EditText) a.findViewById(R.id.edt_a_payment_description)).setText(new String(new char[251]).replace('\0', 'x'));
        pay.performClick();
        assertEquals("توضیحات حداکثر باید حداکثر ۲۵۰ کاراکتر باشد", snackbar(a));
        ((EditText) a.findViewById(R.id.edt_a_payment_description)).setText("");

        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        pay.performClick();
        assertEquals("خطا در برقراری ارتباط با اینترنت", snackbar(a));
        assertEquals(before, server.posted("ghabz").size());

        shadowOf(cm).setActiveNetworkInfo(network);
        pay.performClick();
        idleUntil(() -> pay.getVisibility() == View.VISIBLE);
        assertEquals("در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید", snackbar(a));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The text of the snackbar shown last, which then leaves so that the next one shows at once. */
    private static String snackbar(ActivityPayment a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String text = ((TextView) a.getWindow().getDecorView().findViewById(R.id.snackbar_text)).getText().toString();
        letSnackbarLeave();
        return text;
    }
}
