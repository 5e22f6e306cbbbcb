/*
 * Collects a donation amount, a payment subject and an optional note, then posts them as a JSON
 * bill to the server and opens the returned bill id in an external payment page. onCreate wires
 * the views and installs an amount formatter and a pay handler. The intent extras decide whether
 * the subject comes from the spinner or from a campaign title, and the pay handler reads that
 * choice back through view visibility. onResume refreshes bill data from the network when it is
 * reachable, then updates expired bills in the local database.
 */
package org.cyririo.paradmadadkari.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.cyririo.paradmadadkari.Adapters.AdapterSpinner;
import org.cyririo.paradmadadkari.CustomViews.CustomInput1;
import org.cyririo.paradmadadkari.Lib.DateLib;
import org.cyririo.paradmadadkari.Lib.GhabzLib;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Other.DbHelper;
import org.cyririo.paradmadadkari.R;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPayment extends AppCompatActivity {

    private RelativeLayout mainLayout;
    private TextView txtPrice, txtBabat, txtDescription,txtCampaign , txtToolbarTitle;
    private ImageView imgBack;
    private EditText edtDescription;
    private LinearLayout layoutPay;
    private CustomInput1 CIPrice;
    private Spinner spnrBabat;
    private ProgressBar prgLoading;
    private RequestQueue requestQueue;
    /**
     * Subject labels for the spinner; the first entry is the placeholder that pay validation
     * treats as no subject chosen, so it must stay identical to the string compared there.
     */
    private String[] babatItems = new String[]{ "انتخاب کنید", "صدقه", "خیرات", "هدایا", "نذورات", "رد مظالم", "فطریه عام", "فطریه سادات", "گوشت گوسفند", "مرغ و ماهی", "سهم سادات", "جهیزیه و سیسمونی", "اطعام", "افطاری", "زکات", "امور فرهنگی،تحصیلی و ورزشی", "ثلث مال", "پوشاک", "تهیه و توزیع مواد غذایی", "کمک به بیماری های خاص", "کمک به امر ازدواج", "کمک به خرید مسکن", "کمک به تعمیر مسکن", "کمک به اجاره مسکن", "امور متفرقه" };
    /**
     * Filled from babatItems in onCreate and handed to AdapterSpinner; it starts empty, so the
     * copy loop must run before any adapter is set.
     */
    private ArrayList<String> spinnerItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        mainLayout = (RelativeLayout) findViewById(R.id.layout_a_payment_main);
        txtPrice = (TextView) findViewById(R.id.txt_a_payment_price);
        txtBabat = (TextView) findViewById(R.id.txt_a_payment_babat);
        txtDescription = (TextView) findViewById(R.id.txt_a_payment_description);
        txtToolbarTitle = (TextView) findViewById(R.id.txt_a_payment_toolbar_title);
        edtDescription = (EditText) findViewById(R.id.edt_a_payment_description);
        layoutPay = (LinearLayout) findViewById(R.id.layout_a_payment_pay);
        CIPrice = (CustomInput1) findViewById(R.id.customInput1_a_payment_price);
        spnrBabat = (Spinner) findViewById(R.id.spinner_a_payment_babat);
        txtCampaign = (TextView) findViewById(R.id.txt_a_payment_campaign);

        prgLoading = (ProgressBar) findViewById(R.id.prgbar_a_payment);

        imgBack = (ImageView) findViewById(R.id.img_a_payment_back);

        Lib.persianize(mainLayout);

        // Sets the amount field's hint, a white color and a money icon.
        CIPrice.initProperties("مبلغ", Color.parseColor("#ffffff"), getResources().getDrawable(R.drawable.ic_money));

        CIPrice.EdtInput.setTextSize(21);

        txtPrice.setTypeface(Master.MainFont);
        txtBabat.setTypeface(Master.MainFont);
        txtDescription.setTypeface(Master.MainFont);
        txtToolbarTitle.setTypeface(Master.MainFont);
        edtDescription.setTypeface(Master.MainFont);
        txtCampaign.setTypeface(Master.MainFont);

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        for (int i = 0; i < babatItems.length; i++) {
            spinnerItems.add(babatItems[i]);
        }

        // Formats the entered amount with thousands separators and Persian digits
        CIPrice.EdtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The listener is detached before any setText, because setText would otherwise
                    // call afterTextChanged again and loop; every exit path below re-attaches it.
                    CIPrice.EdtInput.removeTextChangedListener(this);

                    String value = CIPrice.EdtInput.getText().toString();

                    if (value == null || value.equals("")) {
                        CIPrice.EdtInput.addTextChangedListener(this);
                        return;
                    }

                    // A leading dot is replaced with "0."; any other leading zero, for example
                    // typing "05", clears the field.
                    if (value.startsWith(".")) {
                        CIPrice.EdtInput.setText("0.");
                    }

                    if (value.startsWith("0") && !value.startsWith("0.")) {
                        CIPrice.EdtInput.setText("");
                    }

                    // Commas from the previous formatting are stripped so the amount is regrouped
                    // from raw digits, e.g. "1,2345" becomes "12345" before separation.
                    String cleanString = CIPrice.EdtInput.getText().toString().replaceAll(",", "");

                    if (!value.equals("")) {
                        CIPrice.EdtInput.setText(Lib.persianNumber(Lib.separateAmount(cleanString)));
                    }
                    // setText moves the cursor to the start, so it is put back at the end to let
                    // typing continue naturally.
                    CIPrice.EdtInput.setSelection(CIPrice.EdtInput.getText().toString().length());
                    CIPrice.EdtInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    CIPrice.EdtInput.addTextChangedListener(this);
                }
            }
        });

        // Shares the single Volley queue held by Master instead of creating one per activity.
        requestQueue = Master.requestQueue;

        Bundle extra = getIntent().getExtras();
        // The spinner appears when FROM_CAMPAIGN is false or there are no extras; a true flag with
        // a non-empty title shows the campaign label instead. Extras without the FROM_CAMPAIGN key
        // leave both hidden, so the request then carries no Babat.
        if (extra != null) {
            if (extra.containsKey("FROM_CAMPAIGN")) {
                if (extra.getBoolean("FROM_CAMPAIGN")) {
                    if (!extra.getString("CAMPAIGN_TITLE").isEmpty()){
                        txtCampaign.setVisibility(View.VISIBLE);
                        txtCampaign.setText(extra.getString("CAMPAIGN_TITLE"));
                        txtBabat.setText("پرداخت بابت کمپین :");
                    }
                } else {
                    spnrBabat.setVisibility(View.VISIBLE);
                    spnrBabat.setAdapter(new AdapterSpinner(ActivityPayment.this, R.layout.spinner_item, spinnerItems));
                }
            }
        }else {
            spnrBabat.setVisibility(View.VISIBLE);
            spnrBabat.setAdapter(new AdapterSpinner(ActivityPayment.this, R.layout.spinner_item, spinnerItems));
        }

        layoutPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Lib.isNetworkReachable(ActivityPayment.this)) {
                    if (CIPrice.EdtInput.getText().toString().isEmpty()) {
                        Lib.bottomErrorMessage(mainLayout, "مبلغ وارد نشده است");
                        return;
                    }

                    // The decimal check comes before the numeric parse, so an amount like "12.5"
                    // is rejected here and never reaches Long.valueOf.
                    if (Lib.englishNumber(CIPrice.getText().toString()).contains(".")) {
                        Lib.bottomErrorMessage(mainLayout, "مبلغ وارد شده اشتباه است");
                    }else if (Long.valueOf(Lib.englishNumber(CIPrice.getText().replace(",", ""))) < 1000
                            || Lib.englishNumber(CIPrice.EdtInput.getText().toString()).startsWith("0")) {
                        Lib.bottomErrorMessage(mainLayout, "مبلغ وارد شده اشتباه است");
                    } else if (spnrBabat.getVisibility() == View.VISIBLE && spnrBabat.getSelectedItem().toString().equals("انتخاب کنید")) {
                        Lib.bottomErrorMessage(mainLayout, "موضوع پرداخت انتخاب نشده است");
                    } else if (edtDescription.getText().toString().trim().length() > 250) {
                        Lib.bottomErrorMessage(mainLayout, "توضیحات حداکثر باید حداکثر 250 کاراکتر باشد");
                    } else {
                        // Hiding the pay button while the request is in flight keeps it from being
                        // tapped again and sending a second bill.
                        layoutPay.setVisibility(View.INVISIBLE);
                        prgLoading.setVisibility(View.VISIBLE);

                        JSONObject object = new JSONObject();
                        try {
                            // An unsaved mobile number is sent as an empty string.
                            object.put("Mobile", Master.preferences.getString("user_mobile", ""));

                            // With Android's org.json, put with a null value removes the key, so
                            // these four fields are left out of the body rather than sent as JSON
                            // null.
                            object.put("Name", null);
                            object.put("Family", null);
                            object.put("ErjaeeNumber", null);
                            object.put("RefId", null);

                            object.put("Amount", Long.valueOf(Lib.englishNumber(CIPrice.getText().replaceAll(",", ""))));
                            // Locale.ENGLISH keeps the date digits ASCII whatever the device
                            // locale is.
                            object.put("GhabzDate",new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime()));
                            object.put("MonthType", "موردی");
                            object.put("Year", DateLib.getCurrentYear());
                            object.put("GhabzType", "موردی");
                            object.put("HesabId", 2);
                            // The subject source is read back from visibility set in onCreate: the
                            // spinner selection if shown, otherwise the campaign title.
                            if (spnrBabat.getVisibility() == View.VISIBLE){
                                object.put("Babat", spnrBabat.getSelectedItem().toString());
                            }else if (txtCampaign.getVisibility() == View.VISIBLE){
                                object.put("Babat", txtCampaign.getText());
                            }
                            object.put("SendSms", false);


                            // Only notes of 5 to 250 characters are sent; a 3-character note, for
                            // example, is dropped by putting null, which removes the key.
                            if (edtDescription.getText().toString().length() < 5
                                    || edtDescription.getText().toString().length() > 250)
                                object.put("Cmnt", null);
                            else if (edtDescription.getText().length() >= 5)
                                object.put("Cmnt", edtDescription.getText());

                            // Serialized once here so getBody can return the same text for the
                            // request.
                            final String jsonStr = object.toString();

                            StringRequest stringRequest = new StringRequest(Request.Method.POST, Master.POST_GHABZ_URL, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // The response body is used as the bill id in the payment URL,
                                    // together with the same comma-free ASCII amount that was
                                    // posted.
                                    String url = Master.PAYMENT_URL + "?GhabzId=" + response + "&Amount=" + Lib.englishNumber(CIPrice.getText().replaceAll(",", ""));
                                    Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
                                    // The payment page opens in an external app through
                                    // ACTION_VIEW, so this activity stays on the back stack.
                                    startActivity(intent);
                                    prgLoading.setVisibility(View.INVISIBLE);
                                    // The button comes back 1500 ms after the page opens rather
                                    // than at once.
                                    Master.HANDLER.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            layoutPay.setVisibility(View.VISIBLE);
                                        }
                                    }, 1500);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();
                                    prgLoading.setVisibility(View.INVISIBLE);
                                    // On failure the button is restored at once so the user can
                                    // retry.
                                    layoutPay.setVisibility(View.VISIBLE);
                                    Lib.bottomErrorMessage(mainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                                }
                            }) {
                                @Override
                                public String getBodyContentType() {
                                    // Declares JSON in UTF-8 to match the bytes produced by
                                    // getBody.
                                    return "application/json; charset=utf-8";
                                }

                                @Override
                                public byte[] getBody() throws AuthFailureError {
                                    try {
                                        // UTF-8 is always supported by the JVM, so the catch
                                        // branch returning null is not expected to run.
                                        return jsonStr == null ? null : jsonStr.getBytes("utf-8");
                                    } catch (UnsupportedEncodingException uee) {
                                        return null;
                                    }
                                }
                            };
                            requestQueue.add(stringRequest);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSONException stops before any request is queued, so the loading
                            // state is undone here.
                            Toast.makeText(ActivityPayment.this, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
                            prgLoading.setVisibility(View.INVISIBLE);
                            layoutPay.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    Lib.bottomErrorMessage(mainLayout, "خطا در برقراری ارتباط با اینترنت");
                }
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The three GhabzLib refreshes run only with a network connection, and in this order.
        if (Lib.isNetworkReachable(ActivityPayment.this)) {
            //------get ghabz from internet and update current list-----------------
            GhabzLib.getGhabzesFromInternet(this);
            //------update ghabz states-----------------------------------
            GhabzLib.updateGhabzesFromInternet(this);

            GhabzLib.getDetailsOfGhabzesFromInternet(this);
        }
        // Runs on every resume, online or offline, so expired bills are updated even when no
        // refresh took place.
        new DbHelper(ActivityPayment.this).changeStateOfExpiredGhabzes();
    }

}
