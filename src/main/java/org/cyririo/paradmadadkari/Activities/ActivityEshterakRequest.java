/*
 * Collects a subscription request (month type, pledged amount, applicant, phone and address) and
 * posts it as JSON to the server. onCreate binds the views and, when the network is reachable,
 * starts loading month types into the spinner. It also attaches a watcher that reformats the
 * amount as it is typed. getMonthTypeFromInternet fills monthTypeArrayList and the spinner's name
 * list in step, with a title item only in the spinner, so spinner position p maps to list index p
 * - 1. The request button checks the fields in order and stops at the first failure; otherwise it
 * builds the body and hides itself while the request runs.
 */
package org.cyririo.paradmadadkari.Activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.cyririo.paradmadadkari.Adapters.AdapterSpinner;
import org.cyririo.paradmadadkari.CustomViews.CustomInput1;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Models.MonthType;
import org.cyririo.paradmadadkari.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEshterakRequest extends AppCompatActivity {
    //Toolbar
    private ImageView imgBack;
    //Bottom Control
    private Button BtnRequest;
    //Info Control
    private EditText edtApplicant;
    private EditText edtPhone;
    private EditText edtAddress;

    private Spinner SpnrMonthType;
    private CustomInput1 CIAmount;
    //Others
    private LinearLayout MainLayout;
    private RequestQueue requestQueue;
    private ProgressBar prgLoading;
    private ProgressBar prgLoadingMonthType;
    /**
     * Month types in the order the server returned them; it holds no title entry, so once loaded
     * it is one item shorter than the spinner.
     */
    private ArrayList<MonthType> monthTypeArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eshterak_request);
        //Connecting JAVA with XML
        //RequestQueue
        requestQueue = Master.requestQueue;
        //Main Layout
        MainLayout = (LinearLayout) findViewById(R.id.layout_a_eshterakRequest_main);
        //Edit Texts
        edtApplicant = (EditText) findViewById(R.id.edt_a_eshterakRequest_applicant);
        edtPhone = (EditText) findViewById(R.id.edt_a_eshterakRequest_phone);
        edtAddress = (EditText) findViewById(R.id.edt_a_eshterakRequest_address);
        //Spinner
        SpnrMonthType = (Spinner) findViewById(R.id.spinner_a_eshterakRequest_monthType);
        //Custom Inputs
        CIAmount = (CustomInput1) findViewById(R.id.customInput1_a_eshterakRequest_amount);
        //Progress Bars
        prgLoading = (ProgressBar) findViewById(R.id.prgbar_a_eshterakRequest);
        prgLoadingMonthType = (ProgressBar) findViewById(R.id.prgbar_a_eshterakRequest_monthType);
        //Buttons
        BtnRequest = (Button) findViewById(R.id.btn_a_eshterakRequest_request);
        //Image Views
        imgBack = (ImageView) findViewById(R.id.img_a_eshterakRequest_back);
        //Set Font
        Lib.persianize(MainLayout);
        //Use dark status bar icons
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        //set amount edit text
        CIAmount.initProperties("مبلغ تعهد", Color.parseColor("#ffffff"), getResources().getDrawable(R.drawable.ic_money));
        //download month types from internet
        if (Lib.isNetworkReachable(this)) {
            getMonthTypeFromInternet();
        }
        //define listeners
        CIAmount.EdtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    CIAmount.EdtInput.removeTextChangedListener(this);

                    //step 1
                    String st = CIAmount.EdtInput.getText().toString();
                    //step 2
                    if (st != null && !st.equals("")) {
                        // A leading dot becomes "0." so the value keeps an integer part; a leading
                        // zero not followed by a dot clears the field, e.g. "05" becomes empty.
                        if (st.startsWith(".")) {
                            CIAmount.EdtInput.setText("0.");
                        }
                        if (st.startsWith("0") && !st.startsWith("0.")) {
                            CIAmount.EdtInput.setText("");
                        }

                        //step 3
                        String str = CIAmount.EdtInput.getText().toString().replaceAll(",", "");
                        if (!st.equals("")){
                            CIAmount.EdtInput.setText(Lib.persianNumber(Lib.separateAmount(str)));
                        }
                        //step 4
                        CIAmount.EdtInput.setSelection(CIAmount.EdtInput.getText().toString().length());
                    }

                    //step 5
                    CIAmount.EdtInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A failure still re-attaches the watcher so later edits keep being formatted.
                    CIAmount.EdtInput.addTextChangedListener(this);
                }
            }
        });

        BtnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Lib.isNetworkReachable(ActivityEshterakRequest.this)) {
                    // Hidden so it can't be tapped again while the form is checked or sent; each
                    // failed check and each server failure shows it again.
                    BtnRequest.setVisibility(View.INVISIBLE);
                    // Position 0 is the title item added in getMonthTypeFromInternet, so it means
                    // no type was chosen; -1 means the types never loaded.
                    if (SpnrMonthType.getSelectedItemPosition() <= 0) {
                        //show message
                        Lib.bottomErrorMessage(MainLayout, "نوع اشتراک انتخاب نشده است");
                        BtnRequest.setVisibility(View.VISIBLE);
                    } else if (CIAmount.EdtInput.getText().toString().isEmpty()) {
                        //show message
                        Lib.bottomErrorMessage(MainLayout, "مبلغ اشتراک تعیین نشده است");
                        BtnRequest.setVisibility(View.VISIBLE);
                    } else if (Lib.englishNumber(CIAmount.getText()).contains(".")) {
                        //show message
                        Lib.bottomErrorMessage(MainLayout, "مبلغ وارد شده اشتباه است");
                        BtnRequest.setVisibility(View.VISIBLE);
                    } else if (edtApplicant.getText().toString().trim().isEmpty()) {
                        //show message
                        Lib.bottomErrorMessage(MainLayout, "متقاضی مشخص نشده است");
                        BtnRequest.setVisibility(View.VISIBLE);
                    } else if (edtPhone.getText().toString().trim().isEmpty()) {
                        //show message
                        Lib.bottomErrorMessage(MainLayout, "تلفن وارد نشده است");
                        BtnRequest.setVisibility(View.VISIBLE);
                    } else if (edtPhone.getText().toString().length() != 11) {
                        //show message
                        Lib.bottomErrorMessage(MainLayout, "تلفن باید 11 شماره باشد");
                        BtnRequest.setVisibility(View.VISIBLE);
                    } else if (edtAddress.getText().toString().trim().isEmpty()) {
                        //show message
                        Lib.bottomErrorMessage(MainLayout, "آدرس وارد نشده است");
                        BtnRequest.setVisibility(View.VISIBLE);
                    } else {
                        //make json
                        JSONObject jRequest = new JSONObject();
                        try {
                            // The user's mobile comes from the shared preferences under
                            // user_mobile, or an empty string if none is stored.
                            jRequest.put("Mobile", Master.preferences.getString("user_mobile", ""));
                            jRequest.put("Applicant", edtApplicant.getText().toString());
                            // Minus one skips the spinner's title item; e.g. spinner position 2
                            // picks monthTypeArrayList index 1.
                            jRequest.put("MonthTypeId", monthTypeArrayList.get(SpnrMonthType.getSelectedItemPosition() - 1).getMonthTypeId());
                            // Grouping commas are removed and digits converted before
                            // Long.valueOf, e.g. a shown 1,500,000 is sent as 1500000.
                            jRequest.put("Amount", Long.valueOf(Lib.englishNumber(CIAmount.getText().replaceAll(",",""))));
                            jRequest.put("Phone", edtPhone.getText().toString());
                            jRequest.put("Address", edtAddress.getText().toString());
                            // A new request is sent with State false.
                            jRequest.put("State", false);

                            final String jsonStr = jRequest.toString();
                            //send request to server
                            StringRequest request = new StringRequest(Request.Method.POST, Master.POST_ESHTERAK_REQUEST_URL,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String Response) {
                                            prgLoading.setVisibility(View.GONE);

                                            // Success is any non-null reply other than the literal
                                            // text null. On success the activity finishes after a
                                            // 1000 ms delay posted on Master.HANDLER, following
                                            // the info message.
                                            if (Response != null) {
                                                if (!"null".equals(Response)) {
                                                    //show info message
                                                    Lib.bottomInfoMessage(MainLayout, "درخواست شما با موفقیت ثبت شد");
                                                    Master.HANDLER.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            //finish activity
                                                            finish();
                                                        }
                                                    }, 1000);
                                                } else {
                                                    //show message
                                                    Lib.bottomErrorMessage(MainLayout, "درخواست شما ثبت نشد");
                                                    BtnRequest.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                //show message
                                                Lib.bottomErrorMessage(MainLayout, "درخواست شما ثبت نشد");
                                                BtnRequest.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Network or HTTP failure: the button and progress bar are
                                    // reset and a generic error is shown.
                                    BtnRequest.setVisibility(View.VISIBLE);
                                    prgLoading.setVisibility(View.GONE);
                                    error.printStackTrace();
                                    //show message
                                    Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                                }
                            }) {
                                @Override
                                public byte[] getBody() throws AuthFailureError {
                                    try {
                                        return jsonStr == null ? null : jsonStr.getBytes("utf-8");
                                    } catch (UnsupportedEncodingException uee) {

                                        return null;
                                    }
                                }

                                @Override
                                public String getBodyContentType() {
                                    // Declares the body as UTF-8 JSON to match getBody.
                                    return "application/json; charset=utf-8";
                                }
                            };

                            // 60-second timeout, 0 retries and backoff multiplier 1, so Volley
                            // does not resend the POST after a timeout.
                            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
                            requestQueue.add(request);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    //show message
                    Lib.bottomErrorMessage(MainLayout, "خطا در دسترسی به اینترنت");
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

    /**
     * Fetches the month types as a JSON array by GET and builds the spinner from them. The name
     * list starts with a title item that has no matching MonthType.
     */
    private void getMonthTypeFromInternet() {
        ArrayList<String> monthTypeNameArrayList = new ArrayList<>();
        //add title item
        monthTypeNameArrayList.add("انتخاب کنید");
        //create request
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, Master.GET_MONTH_TYPE_URL, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty array leaves the month-type progress bar visible and sets no
                        // adapter.
                        if (response.length() != 0) {
                            //hide progressbar
                            prgLoadingMonthType.setVisibility(View.INVISIBLE);
                            try {
                                // Each element needs an int MonthTypeId and a MonthTypeName. A
                                // missing or mistyped field ends the loop, but the types already
                                // parsed are kept and still shown by the adapter below.
                                for (int i = 0; i < response.length(); i++) {
                                    //get object
                                    JSONObject jMonthType = response.getJSONObject(i);
                                    //deconstruct
                                    MonthType monthType = new MonthType(jMonthType.getInt("MonthTypeId"), jMonthType.getString("MonthTypeName"));
                                    //add
                                    monthTypeArrayList.add(monthType);
                                    //add to name list
                                    monthTypeNameArrayList.add(monthType.getMonthTypeName());
                                }
                            } catch (JSONException e) {
                                prgLoadingMonthType.setVisibility(View.INVISIBLE);
                                e.printStackTrace();
                            }
                            SpnrMonthType.setAdapter(new AdapterSpinner(ActivityEshterakRequest.this, R.layout.spinner_item, monthTypeNameArrayList));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //hide progressbar
                prgLoadingMonthType.setVisibility(View.INVISIBLE);
                error.printStackTrace();
            }
        });

        // Same single-attempt, 60-second policy as the POST.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
        requestQueue.add(request);
    }
}
