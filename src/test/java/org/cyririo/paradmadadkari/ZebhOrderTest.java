/*
 * Opens ActivityZebhOrder for a signed-in mobile and waits for the animal list to arrive. It then
 * picks a type and an animal through the two spinners and checks the price text, the share switch
 * and radio buttons, and the refusal snackbars. On success it checks the order the server stored
 * and the payment page intent. Every test uses MOBILE, and mine filters the server's stored posts
 * by that mobile. Tests compare counts taken before and after, so they do not depend on orders
 * left by earlier tests.
 */
package org.cyririo.paradmadadkari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.suke.widget.SwitchButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.cyririo.paradmadadkari.Activities.ActivityZebhOrder;

/** Job 19: a zebh order, as ActivityVerificationCode opens it for a signed-in user. */
public class ZebhOrderTest extends AppTest {
    private static final String MOBILE = "09190000019";

    /**
     * Set by open, or directly in the offline test; spinner, price and select all read it.
     */
    private Activity activity;

    /** Spinners report a selection on their next layout, as on a device, not inside setSelection. */
    @BeforeClass
    public static void deviceSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void defaultSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private Activity open() throws Exception {
        signIn(MOBILE);
        activity = Robolectric.buildActivity(ActivityZebhOrder.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityZebhOrder.class)).setup().get();
        // The animal spinner holds only its placeholder until the list arrives, so a count above 1
        // means the data has loaded.
        idleUntil(() -> spinner(R.id.spinner_a_productOrder_animal).getCount() > 1);
        return activity;
    }

    private Spinner spinner(int id) {
        return activity.findViewById(id);
    }

    private static String items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++)
            items.add(spinner.getItemAtPosition(i));
        return items.toString();
    }

    private String price() {
        TextView price = activity.findViewById(R.id.txt_a_zebhOrder_price);
        // A hidden price reads as "", which is how the tests assert that no price is shown.
        return price.getVisibility() == View.VISIBLE ? price.getText().toString() : "";
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The type is selected and settled before the animal, because selection listeners run only on
     * the layout pass that settle triggers.
     */
    private void select(int type, int animal) {
        spinner(R.id.spinner_a_productOrder_zebhBabat).setSelection(type);
        settle();
        spinner(R.id.spinner_a_productOrder_animal).setSelection(animal);
        settle();
    }

    private static List<JSONObject> mine(String kind) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : server.posted(kind))
            if (MOBILE.equals(o.optString("Mobile")))
                out.add(o);
        return out;
    }

    /** The text of the snackbar last shown in this activity, "" when none. */
    static String snackbar(Activity activity) {
        List<TextView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        // Takes the last snackbar text in tree order, or "" when none is attached.
        return found.isEmpty() ? "" : found.get(found.size() - 1).getText().toString();
    }

    private static void collect(View view, List<TextView> found) {
        if (view.getId() == R.id.snackbar_text)
            found.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), found);
    }

    @Test
    public void ordersASharedSecondAnimalAndOpensItsPayment() throws Exception {
        open();
        Spinner types = spinner(R.id.spinner_a_productOrder_zebhBabat), animals = spinner(R.id.spinner_a_productOrder_animal);
        // Position 0 in each spinner is the placeholder, so select(1, 2) means the first type and
        // the second animal.
        assertEquals("[انتخاب کنید, نذری, عقیقه]", items(types));
        assertEquals("[انتخاب کنید, گوسفند, گاو, بز ۲ ساله]", items(animals)); // each name once, digits shown in Persian

        // The cow is the second animal of the type نذری: its whole price, then the shares.
        select(1, 2);
        // With the switch off, the whole price is shown. Turning it on reveals the share group and
        // shows the first share's price, 20,000,000.
        assertEquals("مبلغ قابل پرداخت: ۸۰,۰۰۰,۰۰۰", price());
        ((SwitchButton) activity.findViewById(R.id.switchButton_a_zebhOrder)).toggle();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_a_zebhOrder_eshterakGroup).getVisibility());
        assertEquals("مبلغ قابل پرداخت: ۲۰,۰۰۰,۰۰۰", price());
        ((RadioButton) activity.findViewById(R.id.radioButton_a_zebhOrder_2)).performClick();
        // Radio button 2 is the share sent as "یک دوم" at 461, priced 40,000,000. The ZebhPrice
        // posted is that same figure.
        assertEquals("مبلغ قابل پرداخت: ۴۰,۰۰۰,۰۰۰", price());

        int before = mine("zebh").size();
        activity.findViewById(R.id.btn_a_zebhOrder_pay).performClick();
        idleUntil(() -> !snackbar(activity).isEmpty());
        assertEquals("سفارش شما با موفقیت ثبت شد", snackbar(activity));
        List<JSONObject> posted = mine("zebh");
        assertEquals(before + 1, posted.size());
        JSONObject order = posted.get(posted.size() - 1);
        assertEquals(1, order.getInt("ZebhBabatId"));
        // Spinner position 2 of the animals maps to AnimalId 12 in the served list.
        assertEquals(12, order.getInt("AnimalId"));
        assertTrue(order.getBoolean("IsEshteraki"));
        assertEquals("یک دوم", order.getString("EshterakType"));
        assertEquals(40000000, order.getLong("ZebhPrice"));

        settle();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        // The gateway URL carries the bill id that the server answered, which is stored on the
        // post as "Id", and the same 40000000 amount.
        assertEquals(Master.PAYMENT_URL + "?GhabzId=" + order.getLong("Id") + "&Amount=40000000", pay.getDataString());
        settle();
        // The activity finishes only after the intent has gone out and one more settle has run.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesSharingATypeThatIsNotShareable() throws Exception {
        open();
        // عقیقه with its second animal: the check reads the IsEshteraki of the selected type.
        select(2, 2);
        assertEquals("مبلغ قابل پرداخت: ۸۵,۰۰۰,۰۰۰", price());
        ((SwitchButton) activity.findViewById(R.id.switchButton_a_zebhOrder)).toggle();
        settle();
        // The refusal resets everything: the type spinner goes back to its placeholder, the share
        // group hides, the switch unchecks and the price disappears.
        assertEquals("عقیقه را نمیتوان اشتراکی سفارش داد.", snackbar(activity));
        assertEquals(0, spinner(R.id.spinner_a_productOrder_zebhBabat).getSelectedItemPosition());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_a_zebhOrder_eshterakGroup).getVisibility());
        assertFalse(((SwitchButton) activity.findViewById(R.id.switchButton_a_zebhOrder)).isChecked());
        assertEquals("", price());
    }

    @Test
    public void payRefusesAMissingAnimalOrType() throws Exception {
        open();
        int before = mine("zebh").size();
        activity.findViewById(R.id.btn_a_zebhOrder_pay).performClick();
        settle();
        assertEquals("دام انتخاب نشده است", snackbar(activity));
        letSnackbarLeave();
        // The animal is chosen but the type is left on its placeholder. The missing animal is
        // reported first and the missing type second.
        select(0, 1);
        activity.findViewById(R.id.btn_a_zebhOrder_pay).performClick();
        settle();
        assertEquals("نوع ذبح انتخاب نشده است", snackbar(activity));
        // Neither refusal posts an order, and the pay button stays visible.
        assertEquals(before, mine("zebh").size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_a_zebhOrder_pay).getVisibility());
    }

    @Test
    public void pricesAndOrdersAnAnimalWhoseNameHasDigits() throws Exception {
        open();
        // Animal position 3 has digits in its name, yet it still prices and posts as AnimalId 13.
        select(2, 3);
        assertEquals("مبلغ قابل پرداخت: ۹,۵۰۰,۰۰۰", price());
        activity.findViewById(R.id.btn_a_zebhOrder_pay).performClick();
        idleUntil(() -> !snackbar(activity).isEmpty());
        JSONObject order = mine("zebh").get(mine("zebh").size() - 1);
        assertEquals(2, order.getInt("ZebhBabatId"));
        assertEquals(13, order.getInt("AnimalId"));
    }

    @Test
    public void sharesTappedWithoutTheItemsShowNoPrice() throws Exception {
        // signIn runs before going offline. The lists never load, so the share controls are tapped
        // with empty spinners and must leave the price hidden rather than fail.
        signIn(MOBILE);
        SignInTest.offline();
        activity = Robolectric.buildActivity(ActivityZebhOrder.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityZebhOrder.class)).setup().get();
        ((RadioButton) activity.findViewById(R.id.radioButton_a_zebhOrder_2)).performClick();
        ((SwitchButton) activity.findViewById(R.id.switchButton_a_zebhOrder)).toggle();
        ((SwitchButton) activity.findViewById(R.id.switchButton_a_zebhOrder)).toggle();
        settle();
        assertEquals("", price());
    }
}
