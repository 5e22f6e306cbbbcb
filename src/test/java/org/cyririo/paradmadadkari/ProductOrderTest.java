/*
 * Drives the order screen through its three steps under Robolectric: step 1 takes owner, type,
 * place and date, step 2 collects donations from a form and a bottom sheet, and step 3 posts one
 * bill and one order per donation before opening the payment page. Before every test, freshProcess
 * clears the static selections that ActivityProductOrder and FragmentProductOrderStep1 keep
 * between tests, signs in and waits for the ceremony types. The view pager counts steps backwards:
 * step 1 is page 2, step 2 is page 1 and step 3 is page 0. The helpers stepOne and fillForm build
 * up toStepThree, and every select or click runs the main looper for a second afterwards.
 */
package org.cyririo.paradmadadkari;

import static org.cyririo.paradmadadkari.ZebhOrderTest.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import org.cyririo.paradmadadkari.Activities.ActivityProductOrder;
import org.cyririo.paradmadadkari.CustomViews.CustomInfo12;
import org.cyririo.paradmadadkari.Fragments.FragmentProductOrderStep1;

/** Job 22: the wreath order, its three steps, as ActivityVerificationCode opens it. */
public class ProductOrderTest extends AppTest {
    /**
     * Signed in before every test and checked against the Mobile field of the posted bill.
     */
    private static final String MOBILE = "09190000022";

    /**
     * Kept next to its controller so that leavingRightAfterTheOrderDoesNotCrash can take the
     * screen down to destroy while the other tests read views from it.
     */
    private ActivityProductOrder activity;
    private ActivityController<ActivityProductOrder> controller;

    @BeforeClass
    public static void deviceSpinners() {
        // Set before the first test of the class and cleared after the last one, so this spinner
        // mode applies only to these tests.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void defaultSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The order's static selections start empty, as in a fresh process. */
    @Before
    public void freshProcess() throws Exception {
        // These statics live in the JVM across tests, so a place, type or date picked in an
        // earlier test would otherwise let step 1 pass without one.
        FragmentProductOrderStep1.PlaceId = 0;
        FragmentProductOrderStep1.PlaceName = "";
        ActivityProductOrder.PlaceId = 0;
        ActivityProductOrder.PlaceName = "";
        ActivityProductOrder.CeremonyType = null;
        ActivityProductOrder.CeremonyDate = null;
        signIn(MOBILE);
        // Counted before the screen opens; the assertion below fails if opening the screen or its
        // steps started another request queue thread.
        long threads = volleyThreads();
        controller = Robolectric.buildActivity(ActivityProductOrder.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityProductOrder.class)).setup();
        activity = controller.get();
        // The ceremony types arrive from the server asynchronously, so tests wait for them before
        // they can select position 3.
        idleUntil(() -> ((Spinner) view(R.id.spinner_f_productOrder_vPager_ceremonyType)).getCount() > 1);
        // The screen and its steps request through the app's one queue.
        assertEquals(threads, volleyThreads());
    }

    private static void settle() {
        // One second of main-looper time lets posted and delayed callbacks, scrolls and sheet
        // animations finish before the next step reads the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        settle();
    }

    private void click(View view) {
        view.performClick();
        settle();
    }

    private Dialog sheet(String tag) {
        // Looks up the sheet's DialogFragment by the tag it was shown under, so the sheet must
        // already be open.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Fills step 1 up to the place: owner, type مراسم هفتم. */
    private void ownerAndType() {
        ((EditText) view(R.id.edt_f_productOrder_vPager_ceremonyOwner)).setText("حسن مرادی");
        // Position 3 is the type the first test asserts, and every order must later carry
        // CeremonyTypeId 3.
        select(view(R.id.spinner_f_productOrder_vPager_ceremonyType), 3);
    }

    /** Fills the step-2 form, once its types have loaded. */
    private void fillForm(String name, int type, int product) {
        // The product types load only after step 1, and selecting before the three entries are
        // present would pick nothing.
        idleUntil(() -> ((Spinner) view(R.id.spinner_productType)).getCount() == 3);
        ((EditText) view(R.id.edt_ehdakonandeh)).setText(name);
        select(view(R.id.spinner_productType), type);
        select(view(R.id.spinner_product), product);
    }

    /** Adds or edits a donation in the step-2 sheet. */
    private void fillSheet(String name, int type, int product) {
        // The same sheet serves both adding and editing, and its save button closes it.
        Dialog sheet = sheet("OrdereBottomSheet");
        ((EditText) sheet.findViewById(R.id.edt_orderBts_ehdakonandeh)).setText(name);
        select(sheet.findViewById(R.id.spinner_orderBts_productType), type);
        select(sheet.findViewById(R.id.spinner_orderBts_product), product);
        click(sheet.findViewById(R.id.txt_orderBts_save));
    }

    /** Fills step 1 with the place حسینیه اعظم, scrolls the dates by dx and taps next. */
    private void stepOne(int dx) {
        ownerAndType();
        click(view(R.id.txt_f_productOrder_vPager_place));
        ViewGroup places = sheet("CeremonyPlaceBottomSheet").findViewById(R.id.layout_bSheet_a_productOrder_container);
        // The place rows come from the server, so this waits for all three before tapping the
        // second one, which the orders later send as PlaceId 2.
        idleUntil(() -> places.getChildCount() == 3);
        click(places.getChildAt(1));
        ((RecyclerView) view(R.id.recyclerView_f_productOrder_vPager_ceremonyDate)).smoothScrollBy(dx, 0);
        // Lets the smooth scroll run to its end, so that step 1 reads the date that finally rests
        // in the slot.
        settle();
        click(view(R.id.layout_a_pOrder_nextLevel));
    }

    /** Steps 1 and 2 with one donation, on to step 3. */
    private void toStepThree() {
        // A scroll of 300 moves past the leading spacer onto a real date.
        stepOne(300);
        fillForm("خانواده احمدی", 1, 2);
        click(view(R.id.txt_saveOrder));
        click(view(R.id.layout_nextLevel));
        // Page 0 is step 3.
        assertEquals(0, ActivityProductOrder.vPagerOrderSteps.getCurrentItem());
    }

    private CustomInfo12 row(int index) {
        // Rows appear in the order the donations were added, and a deleted row closes its gap.
        return (CustomInfo12) ((ViewGroup) view(R.id.layout_order_container)).getChildAt(index);
    }

    @Test
    public void ordersWreathsThroughTheThreeSteps() throws Exception {
        // An earlier order in the same run, closed with one donation saved.
        fillForm("سفارش قبلی", 2, 1);
        // This earlier order is saved straight on the step-2 form before a new screen starts in
        // the same test; the three-row count and the two-entry product map below show that none of
        // it is carried into the new order.
        click(view(R.id.txt_saveOrder));
        freshProcess();

        // Step 1: owner, type, a place from the sheet, a date chip, the time.
        assertEquals("مراسم هفتم", ((Spinner) view(R.id.spinner_f_productOrder_vPager_ceremonyType)).getItemAtPosition(3));
        ownerAndType();
        click(view(R.id.txt_f_productOrder_vPager_place));
        ViewGroup places = sheet("CeremonyPlaceBottomSheet").findViewById(R.id.layout_bSheet_a_productOrder_container);
        idleUntil(() -> places.getChildCount() == 3);
        click(places.getChildAt(1));
        assertEquals("حسینیه اعظم", ((TextView) view(R.id.txt_f_productOrder_vPager_place)).getText().toString());
        RecyclerView dates = view(R.id.recyclerView_f_productOrder_vPager_ceremonyDate);
        dates.smoothScrollBy(300, 0);
        settle();
        click(view(R.id.radioButton_f_productOrder_vPager_asr));
        click(view(R.id.layout_a_pOrder_nextLevel));
        assertEquals(1, ActivityProductOrder.vPagerOrderSteps.getCurrentItem());
        assertFalse(ActivityProductOrder.CeremonyDate.FirstLast); // a real date, not a spacer
        // The date in the form the orders send it, compared below with each order's CeremonyDate.
        String date = ActivityProductOrder.CeremonyDate.getMiladiDate();

        // Step 2: one donation from the form, two from the sheet, one edited, one deleted.
        fillForm("خانواده احمدی", 1, 2);
        // Type 1, product 2 costs 2,500,000 rial; this donation is deleted later, so it is left
        // out of the total.
        assertEquals("۲,۵۰۰,۰۰۰ ریال", ((TextView) view(R.id.txt_product_price)).getText().toString());
        click(view(R.id.txt_saveOrder));
        click(view(R.id.layout_add_order));
        // The sheet's height is its own: the form's layout keeps wrapping its content.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view(R.id.layout_f_productOrder_vPager_step2_main).getLayoutParams().height);
        fillSheet("همکاران", 2, 1);
        click(view(R.id.layout_add_order));
        fillSheet("دوستان", 1, 2);
        assertEquals(3, ((ViewGroup) view(R.id.layout_order_container)).getChildCount());
        // Deleting the first row shifts the others up, so row(1) now holds the donation that was
        // added third.
        click(row(0).DeleteLayout);
        click(row(1).EditLayout); // after a deletion, a row still edits its own donation
        assertEquals("دوستان", ((EditText) sheet("OrdereBottomSheet").findViewById(R.id.edt_orderBts_ehdakonandeh)).getText().toString());
        fillSheet("دوستان قدیمی", 2, 1); // to a type with fewer products
        assertEquals("دوستان قدیمی", row(1).TxtEhdakonandeh.getText().toString());
        // After the edit both remaining donations are type 2, product 1, at 800,000 rial each.
        assertEquals("۸۰۰,۰۰۰ ریال", row(1).TxtProductPrice.getText().toString());
        click(view(R.id.layout_nextLevel));
        assertEquals(0, ActivityProductOrder.vPagerOrderSteps.getCurrentItem());

        // Step 3: the summary, PostGhabz, one postOrder for each donation, the payment page.
        assertEquals("حسن مرادی", ((TextView) view(R.id.txt_f_pOrderStep3_marhoom)).getText().toString());
        assertEquals("حسینیه اعظم", ((TextView) view(R.id.txt_f_pOrderStep3_placeName)).getText().toString());
        // The total is 800,000 + 800,000 = 1,600,000; the deleted 2,500,000 donation is not in it.
        assertEquals("۱,۶۰۰,۰۰۰ ریال", ((TextView) view(R.id.txt_f_pOrderStep2_Price)).getText().toString());
        // Counted before the tap, so exactly one new bill is expected.
        int bills = server.posted("ghabz").size();
        click(view(R.id.layout_f_pOrderStep3_pay));
        // The bill and the orders post asynchronously, and the snackbar shows only once they are
        // done.
        idleUntil(() -> !snackbar(activity).isEmpty());
        assertEquals("سفارش شما با موفقیت ثبت شد", snackbar(activity));
        List<JSONObject> ghabzes = server.posted("ghabz");
        assertEquals(bills + 1, ghabzes.size());
        JSONObject bill = ghabzes.get(ghabzes.size() - 1);
        assertEquals(MOBILE, bill.getString("Mobile"));
        assertEquals(1600000, bill.getLong("Amount"));
        assertEquals(6, bill.getInt("HesabId"));
        // Orders are tied to the new bill by GhabzId and keyed by donor name; map equality ignores
        // posting order, and a third donor name would fail it. Both donations ended with ProductId
        // 3.
        Map<String, Integer> products = new TreeMap<>();
        for (JSONObject order : server.posted("order"))
            if (order.getLong("GhabzId") == bill.getLong("Id")) {
                products.put(order.getString("Ehdakonandeh"), order.getInt("ProductId"));
                assertEquals("حسن مرادی", order.getString("CeremonyOwnerName"));
                assertEquals(3, order.getInt("CeremonyTypeId"));
                assertEquals(2, order.getInt("PlaceId"));
                assertEquals(date, order.getString("CeremonyDate"));
                assertEquals("عصر", order.getString("CeremonyTime"));
            }
        assertEquals(Map.of("همکاران", 3, "دوستان قدیمی", 3), products);
        // The first settle lets the payment page start; the second one lets the screen finish.
        settle();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals(Master.PAYMENT_URL + "?GhabzId=" + bill.getLong("Id") + "&Amount=1600000", pay.getDataString());
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stepOneRefusesToGoOnWithoutOwnerTypeOrPlace() {
        View next = view(R.id.layout_a_pOrder_nextLevel);
        click(next);
        // The checks run in a fixed order (owner, type, place), and each refusal is shown as a
        // toast.
        assertEquals("نام مرحوم انتخاب نشده است", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.edt_f_productOrder_vPager_ceremonyOwner)).setText("حسن مرادی");
        click(next);
        assertEquals("نوع مراسم انتخاب نشده است", ShadowToast.getTextOfLatestToast());
        ownerAndType();
        click(next);
        assertEquals("محل برگزاری مراسم تعیین نشده است", ShadowToast.getTextOfLatestToast());
        // A refused step 1 keeps the pager on page 2.
        assertEquals(2, ActivityProductOrder.vPagerOrderSteps.getCurrentItem());
    }

    @Test
    public void stepOneTakesNoSpacerForADate() {
        // Scrolling by -5000 returns to the list's start.
        stepOne(-5000); // to the list's start, where a spacer is in the date slot
        assertEquals("تاریخ مراسم تعیین نشده است", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ActivityProductOrder.vPagerOrderSteps.getCurrentItem());
    }

    @Test
    public void backToStepOneListsEachDateOnce() {
        toStepThree();
        // Two previous taps lead from step 3 back to step 1.
        click(view(R.id.layout_f_pOrderStep3_previousLevel));
        click(view(R.id.layout_previousLevel_2));
        assertEquals(2, ActivityProductOrder.vPagerOrderSteps.getCurrentItem());
        // The date list still holds 15 entries, so coming back does not add its dates a second
        // time.
        assertEquals(15, ((RecyclerView) view(R.id.recyclerView_f_productOrder_vPager_ceremonyDate)).getAdapter().getItemCount());
        Spinner types = view(R.id.spinner_f_productOrder_vPager_ceremonyType);
        // Waits for the five type entries before checking that position 3, the earlier choice, is
        // still selected.
        idleUntil(() -> types.getCount() == 5);
        assertEquals(3, types.getSelectedItemPosition()); // the type chosen before
    }

    @Test
    public void payIsOfferedAgainAfterTheBillFails() throws Exception {
        toStepThree();
        int bills = server.posted("ghabz").size();
        // With the stored mobile empty, the bill goes out without one; commit writes it at once,
        // so the next tap reads it.
        Master.preferences.edit().putString("user_mobile", "").commit(); // the server refuses the bill
        click(view(R.id.layout_f_pOrderStep3_pay));
        idleUntil(() -> !snackbar(activity).isEmpty());
        // After the refusal the pay button is back and the progress bar is hidden, so the order
        // can be sent again.
        assertEquals(View.VISIBLE, view(R.id.layout_f_pOrderStep3_pay).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.prgbar_f_pOrderStep3).getVisibility());
        // Signing in restores the mobile, and the second tap adds exactly one bill, since the
        // refused one was never recorded.
        signIn(MOBILE);
        click(view(R.id.layout_f_pOrderStep3_pay));
        idleUntil(() -> server.posted("ghabz").size() == bills + 1);
    }

    @Test
    public void leavingRightAfterTheOrderDoesNotCrash() {
        toStepThree();
        click(view(R.id.layout_f_pOrderStep3_pay));
        idleUntil(() -> "سفارش شما با موفقیت ثبت شد".equals(snackbar(activity)));
        // The screen is destroyed after the success snackbar but before the delayed payment page
        // and finish run; the two settles then run those callbacks, and the test passes as long as
        // nothing throws.
        controller.pause().stop().destroy();
        settle();
        settle();
    }
}
