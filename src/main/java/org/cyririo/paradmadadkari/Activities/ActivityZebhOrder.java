/*
 * Lets the user order a zebh: it downloads price rows that pair a zebh type with an animal, fills
 * two spinners with their distinct names, and shows the price of the current choice. Every change
 * to a spinner, the shared-order switch or a share radio button runs setBabatanimalprice. That
 * method finds the matching row in BabatAnimals and stores it in SelectedBabatAnimal and its price
 * in ZebhAmount. The pay button reads those two fields to POST the order as JSON. On a non-null
 * response it opens the payment URL in a browser and closes the screen, so the price must be
 * computed before paying.
 */
package org.cyririo.paradmadadkari.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.suke.widget.SwitchButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.cyririo.paradmadadkari.Adapters.AdapterSpinner;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Models.ModelBabatAnimal;
import org.cyririo.paradmadadkari.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityZebhOrder extends AppCompatActivity {
    RelativeLayout MainLayout;
    Spinner SpnrZebhBabat, SpnrAnimals;
    ProgressBar PrgZebhBabat, PrgAnimal, PrgLoading;
    SwitchButton EshterakiSwitch;
    LinearLayout eshterakGroup;
    TextView TxtPrice;
    Button BtnPay;
    RequestQueue requestQueue;
    /**
     * One entry per row received, filled only by getDataFromInternet; it stays empty until that
     * response arrives, and both the pricing method and the pay button check for that.
     */
    ArrayList<ModelBabatAnimal> BabatAnimals = new ArrayList<>();
    RadioButton radioButton4, radioButton3, radioButton2;
    ImageView imgBack;
    /**
     * Price of the current selection as last set by setBabatanimalprice; 0 means unpriced and
     * blocks payment, otherwise it is sent as ZebhPrice and as the Amount query value.
     */
    int ZebhAmount = 0;
    // The row whose zebh type and animal are selected, the one setBabatanimalprice prices.
    ModelBabatAnimal SelectedBabatAnimal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zebh_order);
        // Uses the queue held in Master, so these requests go through the same queue as the rest
        // of the app.
        requestQueue = Master.requestQueue;

        MainLayout = findViewById(R.id.layout_a_zebhOrder_main);
        SpnrAnimals = findViewById(R.id.spinner_a_productOrder_animal);
        SpnrZebhBabat = findViewById(R.id.spinner_a_productOrder_zebhBabat);
        PrgAnimal = findViewById(R.id.prgbar_a_zebhOrder_animal);
        PrgZebhBabat = findViewById(R.id.prgbar_a_zebhOrder_zebhBabat);
        EshterakiSwitch = findViewById(R.id.switchButton_a_zebhOrder);
        eshterakGroup = findViewById(R.id.layout_a_zebhOrder_eshterakGroup);
        TxtPrice = findViewById(R.id.txt_a_zebhOrder_price);
        PrgLoading = findViewById(R.id.prgbar_a_zebhOrder_loading);
        BtnPay = findViewById(R.id.btn_a_zebhOrder_pay);
        radioButton4 = findViewById(R.id.radioButton_a_zebhOrder_4);
        radioButton3 = findViewById(R.id.radioButton_a_zebhOrder_3);
        radioButton2 = findViewById(R.id.radioButton_a_zebhOrder_2);
        imgBack = findViewById(R.id.img_a_zebhOrder_back);

        Lib.persianize(MainLayout);

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), hence the version check
        // before dark status bar icons are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // The download starts before the listeners below are attached; the spinners have no
        // adapter and nothing to select until its response is handled.
        getDataFromInternet();

        SpnrZebhBabat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new zebh type may not allow shared ordering, so the switch is turned off and
                // the share group hidden before the price is recomputed for the plain full price.
                EshterakiSwitch.setChecked(false);
                TransitionManager.beginDelayedTransition(MainLayout, new AutoTransition());
                eshterakGroup.setVisibility(View.GONE);
                setBabatanimalprice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        SpnrAnimals.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setBabatanimalprice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        EshterakiSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    // The type is checked only once data exists and a type other than the
                    // placeholder at position 0 is chosen; otherwise the share group just opens so
                    // a share can be picked before the type.
                    if (BabatAnimals.size() > 0 && SpnrZebhBabat.getSelectedItemPosition() != 0) {
                        ModelBabatAnimal selectedType = null;
                        // Scans all rows and keeps the last one whose type name matches; all rows
                        // of one type are expected to agree on IsEshteraki.
                        for (ModelBabatAnimal row : BabatAnimals)
                            if (row.getZebhBabatName().equals(SpnrZebhBabat.getSelectedItem().toString()))
                                selectedType = row;
                        if (selectedType.getIsEshteraki()) {
                            TransitionManager.beginDelayedTransition(MainLayout, new AutoTransition());
                            eshterakGroup.setVisibility(View.VISIBLE);
                            setBabatanimalprice();
                        } else {
                            Lib.bottomErrorMessage(MainLayout, selectedType.getZebhBabatName() + " را نمیتوان اشتراکی سفارش داد.");
                            // Going back to the placeholder fires the zebh type listener above,
                            // which turns the switch off and hides the share group again.
                            SpnrZebhBabat.setSelection(0);
                        }
                    }else {
                        TransitionManager.beginDelayedTransition(MainLayout, new AutoTransition());
                        eshterakGroup.setVisibility(View.VISIBLE);
                    }
                } else {
                    TransitionManager.beginDelayedTransition(MainLayout, new AutoTransition());
                    eshterakGroup.setVisibility(View.GONE);
                    setBabatanimalprice();
                }
            }
        });

        // Each radio change reprices with whichever share button is checked at the time the method
        // runs.
        radioButton4.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setBabatanimalprice();
            }
        });

        radioButton3.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setBabatanimalprice();
            }
        });

        radioButton2.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setBabatanimalprice();
            }
        });

        BtnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without loaded data the button does nothing.
                if (BabatAnimals.size() > 0) {
                    if (SpnrAnimals.getSelectedItemPosition() == 0) {
                        Lib.bottomErrorMessage(MainLayout, "دام انتخاب نشده است");
                        return;
                    } else if (SpnrZebhBabat.getSelectedItemPosition() == 0) {
                        Lib.bottomErrorMessage(MainLayout, "نوع ذبح انتخاب نشده است");
                        return;
                    } else if (ZebhAmount == 0) {
                        Lib.bottomErrorMessage(MainLayout, "قیمت نامعتبر است");
                        return;
                    }
                    try {
                        // The button is hidden while the request runs and shown again by the
                        // failure paths, so a second order cannot be sent meanwhile.
                        BtnPay.setVisibility(View.INVISIBLE);
                        PrgLoading.setVisibility(View.VISIBLE);
                        final JSONObject jsonBody = new JSONObject();
                        jsonBody.put("Mobile", Master.preferences.getString("user_mobile", ""));
                        jsonBody.put("ZebhBabatId", SelectedBabatAnimal.getZebhBabatId());
                        jsonBody.put("AnimalId", SelectedBabatAnimal.getAnimalId());
                        if (EshterakiSwitch.isChecked()) {
                            jsonBody.put("IsEshteraki", true);
                            // The share kind is sent as a text label chosen by the checked radio
                            // button: 4 is a quarter, 3 a third, 2 a half, matching the prices
                            // read in setBabatanimalprice.
                            if (radioButton4.isChecked()) {
                                jsonBody.put("EshterakType", "یک چهارم");
                            } else if (radioButton3.isChecked()) {
                                jsonBody.put("EshterakType", "یک سوم");
                            } else if (radioButton2.isChecked()) {
                                jsonBody.put("EshterakType", "یک دوم");
                            }
                        } else {
                            jsonBody.put("IsEshteraki", false);
                            jsonBody.put("EshterakType", null);
                        }
                        jsonBody.put("ZebhPrice", (long) ZebhAmount);
                        final String requestBody = jsonBody.toString();
                        // The server's reply body is used as the bill id (GhabzId) of the payment
                        // link.
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, Master.POST_ZEBH_ORDER_URL, new Response.Listener<String>() {
                            @Override
                            public void onResponse(final String response) {
                                if (response != null) {
                                    PrgLoading.setVisibility(View.INVISIBLE);
                                    Lib.bottomInfoMessage(MainLayout, "سفارش شما با موفقیت ثبت شد");
                                    // The success message shows first, the browser opens 500 ms
                                    // later, and the activity finishes at 1500 ms, after the
                                    // browser intent was started.
                                    Master.HANDLER.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Example: a reply of 123 with ZebhAmount 50000 gives
                                            // PAYMENT_URL?GhabzId=123&Amount=50000.
                                            String newEndPoint = Master.PAYMENT_URL + "?GhabzId=" + response + "&Amount=" + String.valueOf(ZebhAmount);
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newEndPoint));
                                            startActivity(browserIntent);
                                        }
                                    }, 500);
                                    Master.HANDLER.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 1500);
                                } else {
                                    Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                                    PrgLoading.setVisibility(View.INVISIBLE);
                                    BtnPay.setVisibility(View.VISIBLE);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                                PrgLoading.setVisibility(View.INVISIBLE);
                                BtnPay.setVisibility(View.VISIBLE);
                            }
                        }) {
                            @Override
                            public byte[] getBody() throws AuthFailureError {
                                try {
                                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                                } catch (UnsupportedEncodingException uee) {
                                    return null;
                                }
                            }

                            @Override
                            public String getBodyContentType() {
                                return "application/json; charset=utf-8";
                            }
                        };
                        // 60 second timeout and zero retries, so the order POST is sent once and a
                        // slow server does not get a duplicate order.
                        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                                60000, 0, 1.0f);
                        stringRequest.setRetryPolicy(retryPolicy);
                        requestQueue.add(stringRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon behaves like the system back button.
                onBackPressed();
            }
        });

    }

    /**
     * Loads all zebh type and animal price rows and builds the two spinner lists from them; with
     * no network it does nothing and the progress bars stay visible.
     */
    private void getDataFromInternet() {
        if (Lib.isNetworkReachable(this)) {
            final ArrayList<String> ZebhBabatSpinnerItems = new ArrayList<>();
            final ArrayList<String> AnimalSpinnerItems = new ArrayList<>();
            // The placeholder sits at position 0 of both lists, which is the position the pay
            // button treats as nothing selected.
            ZebhBabatSpinnerItems.add("انتخاب کنید");
            AnimalSpinnerItems.add("انتخاب کنید");

            JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, Master.GET_BABAT_ANIMAL_URL, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // An empty array leaves the progress bars visible and the spinners
                            // without an adapter.
                            if (response.length() != 0) {
                                PrgAnimal.setVisibility(View.INVISIBLE);
                                PrgZebhBabat.setVisibility(View.INVISIBLE);
                                try {
                                    // Names are added only when not yet present, giving distinct
                                    // names in first-seen order; rows (A, sheep), (A, cow), (B,
                                    // sheep) give types [placeholder, A, B] and animals
                                    // [placeholder, sheep, cow].
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject jsonObject = response.getJSONObject(i);
                                        int id = jsonObject.getInt("ZebhBabatId");
                                        int animalId = jsonObject.getInt("AnimalId");
                                        String zebhBabatName = Lib.persianNumber(jsonObject.getString("ZebhBabatName"));
                                        String animalName = Lib.persianNumber(jsonObject.getString("AnimalName"));
                                        boolean isEshteraki = jsonObject.getBoolean("IsEshteraki");
                                        int babatAnimalPrice = jsonObject.getInt("BabatAnimalPrice");
                                        // Share prices are read as long and narrowed to int; a 0
                                        // here is what setBabatanimalprice shows as unpriced.
                                        int oneFourthPrice = (jsonObject.getString("OneFourthPrice") != "null" ? (int) jsonObject.getLong("OneFourthPrice") : 0);
                                        int oneThirdPrice = (jsonObject.getString("OneThirdPrice") != "null" ? (int) jsonObject.getLong("OneThirdPrice") : 0);
                                        int oneHalfPrice = (jsonObject.getString("OneHalfPrice") != "null" ? (int) jsonObject.getLong("OneHalfPrice") : 0);
                                        ModelBabatAnimal animal = new ModelBabatAnimal(id, animalId, babatAnimalPrice, zebhBabatName, animalName,
                                                isEshteraki, oneFourthPrice, oneThirdPrice, oneHalfPrice);
                                        BabatAnimals.add(animal);
                                        if (!ZebhBabatSpinnerItems.contains(animal.getZebhBabatName())) {
                                            ZebhBabatSpinnerItems.add(animal.getZebhBabatName());
                                        }
                                        if (!AnimalSpinnerItems.contains(animal.getAnimalName())) {
                                            AnimalSpinnerItems.add(animal.getAnimalName());
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Once an adapter is set, the spinner reports its first item as
                                // selected, so setBabatanimalprice runs with the placeholder still
                                // chosen.
                                SpnrZebhBabat.setAdapter(new AdapterSpinner(ActivityZebhOrder.this, R.layout.spinner_item, ZebhBabatSpinnerItems));
                                SpnrAnimals.setAdapter(new AdapterSpinner(ActivityZebhOrder.this, R.layout.spinner_item, AnimalSpinnerItems));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    PrgAnimal.setVisibility(View.INVISIBLE);
                    PrgZebhBabat.setVisibility(View.INVISIBLE);
                    Lib.bottomErrorMessage(MainLayout, "خطا در دریافت اطلاعات");
                }
            }
            );
            requestQueue.add(request);
        }
    }

    /**
     * Recomputes the price for the chosen zebh type, animal and share, and updates TxtPrice,
     * ZebhAmount and SelectedBabatAnimal, which the pay button reads.
     */
    private void setBabatanimalprice() {
        // ZebhAmount is not reset here; it cannot hold a price yet, since prices only come from
        // rows in this list.
        if (BabatAnimals.isEmpty()) {
            TxtPrice.setText("");
            TxtPrice.setVisibility(View.INVISIBLE);
            return;
        }
        if (SpnrZebhBabat.getSelectedItem().toString() == "انتخاب کنید" || SpnrAnimals.getSelectedItem().toString() == "انتخاب کنید") {
            ZebhAmount = 0;
            TxtPrice.setText("");
            TxtPrice.setVisibility(View.INVISIBLE);
            return;
        }
        String TempZebhBabat = SpnrZebhBabat.getSelectedItem().toString();
        String TempAnimal = SpnrAnimals.getSelectedItem().toString();
        boolean exist = false;
        // Linear search for the first row that matches both names; the break stops at that row, so
        // later duplicates are never priced.
        for (int x = 0; x < BabatAnimals.size(); x++) {
            if (BabatAnimals.get(x).getZebhBabatName().equals(TempZebhBabat) && BabatAnimals.get(x).getAnimalName().equals(TempAnimal)) {
                exist = true;
                SelectedBabatAnimal = BabatAnimals.get(x);
                int Price = 0;
                TxtPrice.setVisibility(View.VISIBLE);
                // Not shared uses the full price. Shared picks the price by radio button, e.g.
                // with radioButton3 checked and OneThirdPrice 2000000, ZebhAmount becomes 2000000
                // and the text shows it with Persian digits and separators.
                if (!EshterakiSwitch.isChecked()) {
                    Price = BabatAnimals.get(x).getBabatAnimalPrice();
                    if (Price != 0) {
                        TxtPrice.setText("مبلغ قابل پرداخت: " + Lib.separateAmount(Lib.persianNumber(String.valueOf(Price))));
                        ZebhAmount = Price;
                    } else {
                        TxtPrice.setText("بدون قیمت");
                        ZebhAmount = 0;
                    }
                } else {
                    if (radioButton4.isChecked()) {
                        Price = BabatAnimals.get(x).getOneFourthPrice();
                        if (Price != 0) {
                            TxtPrice.setText("مبلغ قابل پرداخت: " + Lib.separateAmount(Lib.persianNumber(String.valueOf(Price))));
                            ZebhAmount = Price;
                        } else {
                            TxtPrice.setText("بدون قیمت");
                            ZebhAmount = 0;
                        }
                    } else if (radioButton3.isChecked()) {
                        Price = BabatAnimals.get(x).getOneThirdPrice();
                        if (Price != 0) {
                            TxtPrice.setText("مبلغ قابل پرداخت: " + Lib.separateAmount(Lib.persianNumber(String.valueOf(Price))));
                            ZebhAmount = Price;
                        } else {
                            TxtPrice.setText("بدون قیمت");
                            ZebhAmount = 0;
                        }
                    } else if (radioButton2.isChecked()) {
                        Price = BabatAnimals.get(x).getOneHalfPrice();
                        if (Price != 0) {
                            TxtPrice.setText("مبلغ قابل پرداخت: " + Lib.separateAmount(Lib.persianNumber(String.valueOf(Price))));
                            ZebhAmount = Price;
                        } else {
                            TxtPrice.setText("بدون قیمت");
                            ZebhAmount = 0;
                        }
                    }

                }
                break;
            }
        }
        // A type and animal pair with no row shows the unpriced text and clears ZebhAmount;
        // SelectedBabatAnimal keeps its previous row, but payment stays blocked because ZebhAmount
        // is 0.
        if (!exist) {
            ZebhAmount = 0;
            TxtPrice.setText("بدون قیمت");
            TxtPrice.setVisibility(View.VISIBLE);
        }
    }
}
