/*
 * Asks the user for an 11-digit mobile number and requests a verification code for it from
 * Master.USER_VERIFICATION_URL through the shared Volley queue. A button tap runs the checks in
 * order (network, empty, length, 60-second wait) before the GET is sent. A non-error reply is
 * stripped of quotes and passed, with the number and the caller key, to ActivityVerificationCode.
 * The extras read in onCreate choose the prompt text, whether the "later" link shows, and which
 * extras are forwarded.
 */
package org.cyririo.paradmadadkari.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.cyririo.paradmadadkari.CustomViews.CustomInput1;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.R;

public class ActivityIdentify extends AppCompatActivity {

    private Button BtnVerify;
    private TextView txtMessage, txtLater;
    private LinearLayout MainLayout;
    private CustomInput1 CIMobile;
    /**
     * Taken from Master.requestQueue, so requests share the app-wide Volley queue.
     */
    private RequestQueue requestQueue;
    private ProgressBar prgLoading;
    private ImageView imgLock;
    /**
     * Time of the last request sent, in epoch milliseconds; stays 0 until the first request, which
     * lets the first tap through the 60-second wait check.
     */
    private long timeMillis;
    /**
     * Caller key from the CALLER_ACTIVITY extra; stays null when that extra is missing or empty,
     * and is forwarded to the next screen either way.
     */
    private String callerActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify);

        Lib.persianize((ViewGroup) getWindow().getDecorView());

        MainLayout = findViewById(R.id.layout_a_identify_main);
        BtnVerify = findViewById(R.id.btn_a_identify);
        txtMessage = findViewById(R.id.txt_a_identify_message);
        CIMobile = findViewById(R.id.customInput1_a_identify_mobile);
        prgLoading = findViewById(R.id.prgbar_a_identify_loading);
        imgLock = findViewById(R.id.img_a_identify_lock);
        txtLater = findViewById(R.id.txt_a_verify_later);

        requestQueue = Master.requestQueue;

        CIMobile.initProperties("تلفن همراه", Color.parseColor("#ffffff"),
                getResources().getDrawable(R.drawable.ic_mobile));
        // Numeric keyboard, and the length filter caps input at 11 characters, the same count the
        // click handler requires.
        CIMobile.EdtInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        CIMobile.EdtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        CIMobile.EdtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // setText below fires this watcher again; removing it first stops
                    // afterTextChanged from calling itself without end.
                    CIMobile.EdtInput.removeTextChangedListener(this);

                    String strNumber = CIMobile.EdtInput.getText().toString();
                    if (strNumber != null && !strNumber.equals("")) {
                        CIMobile.EdtInput.setText(Lib.persianNumber(strNumber));
                        // Replacing the whole text moves the cursor back to the start, so it is
                        // placed after the last character again.
                        CIMobile.EdtInput.setSelection(CIMobile.EdtInput.getText().toString().length());//To set to last
                    }
                    CIMobile.EdtInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Re-added here as well so that a failed conversion does not leave the field
                    // without its watcher.
                    CIMobile.EdtInput.addTextChangedListener(this);
                }
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Guards against a missing key, but getString can still return null when the key maps
            // to null, and isEmpty would then throw.
            if (bundle.containsKey("CALLER_ACTIVITY") && !bundle.getString("CALLER_ACTIVITY").isEmpty()) {
                callerActivity = bundle.getString("CALLER_ACTIVITY");

                txtMessage.setVisibility(View.VISIBLE);
                // A key that matches none of these leaves the message visible with whatever text
                // the layout gives it.
                if (callerActivity.equals("GHABZ_LIST"))
                    txtMessage.setText("برای مشاهده قبوض باید وارد حساب کاربری خود شوید");
                else if (callerActivity.equals("PAYMENT"))
                    txtMessage.setText("برای انجام عملیات پرداخت باید وارد حساب کاربری خود شوید");
                else if (callerActivity.equals("CAMPAIGN"))
                    txtMessage.setText("برای شرکت در کمپین باید وارد حساب کاربری خود شوید");
                else if (callerActivity.equals("PRODUCT_ORDER"))
                    txtMessage.setText("برای سفارش تاج گل باید وارد حساب کاربری خود شوید");
                else if (callerActivity.equals("ZEBH_ORDER"))
                    txtMessage.setText("برای سفارش ذبح باید وارد حساب کاربری خود شوید");
                else if (callerActivity.equals("GHOLAK"))
                    txtMessage.setText("برای انجام عملیات مربوط به قلک باید وارد حساب کاربری خود شوید");
                else if (callerActivity.equals("ESHTERAK_REQUEST"))
                    txtMessage.setText("برای درخواست اشتراک باید وارد حساب کاربری خود شوید");
                else if (callerActivity.equals("HOME")) {
                    txtMessage.setText("برای استفاده کامل از خدمات اپلیکیشن لطفا شماره موبایل خود را وارد نمایید");
                }
                // The "later" link is offered only when a caller key was given and
                // LOGIN_ON_STARTUP is present; its value is not read.
                if (bundle.containsKey("LOGIN_ON_STARTUP"))
                    txtLater.setVisibility(View.VISIBLE);
            }
        }

        BtnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strMobile = CIMobile.getText();

                if (!Lib.isNetworkReachable(ActivityIdentify.this))
                    Lib.bottomErrorMessage(MainLayout, "خطا در برقراری ارتباط با اینترنت");
                else if (strMobile.isEmpty())
                    Lib.bottomErrorMessage(MainLayout, "تلفن همراه وارد نشده است");
                else if (strMobile.length() < 11) Lib.bottomErrorMessage(MainLayout, "شماره موبایل باید 11 کاراکتر باشد");
                else if (timeMillis == 0 || System.currentTimeMillis() > (timeMillis + 60000)) {
                    timeMillis = System.currentTimeMillis();
                    prgLoading.setVisibility(View.VISIBLE);

                    // The number goes through Lib.englishNumber before being placed in the query
                    // string.
                    String strURL = Master.USER_VERIFICATION_URL + "?mobile=" + Lib.englishNumber(strMobile);

                    StringRequest request = new StringRequest(StringRequest.Method.GET, strURL,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    prgLoading.setVisibility(View.INVISIBLE);
                                    // An empty reply only hides the spinner and shows no message.
                                    if (!response.isEmpty()) {
                                        // The server marks failure with a quoted zero, so the
                                        // comparison includes the quote characters.
                                        if (response.equals("\"0\""))
                                            Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                                        else {
                                            // A reply such as "\"1234\"" becomes 1234 here and is
                                            // passed on as the expected code.
                                            String strCodeReceived = response.replace("\"", "");

                                            Intent intent = new Intent(ActivityIdentify.this,
                                                    ActivityVerificationCode.class);
                                            intent.putExtra("MOBILE", Lib.englishNumber(strMobile));
                                            intent.putExtra("VERIFICATION_CODE", strCodeReceived);
                                            intent.putExtra("CALLER_ACTIVITY", callerActivity);
                                            // FROM_PAYGHABZ is forwarded only when it is true, and
                                            // CAMPAIGN_TITLE only when it is non-empty.
                                            if (bundle != null && bundle.containsKey("FROM_PAYGHABZ") && bundle.getBoolean(
                                                    "FROM_PAYGHABZ")) intent.putExtra(
                                                            "FROM_PAYGHABZ", true);
                                            if (bundle != null && bundle.containsKey("CAMPAIGN_TITLE") && !bundle.getString(
                                                    "CAMPAIGN_TITLE").isEmpty()) intent.putExtra("CAMPAIGN_TITLE", bundle.getString("CAMPAIGN_TITLE"));
                                            // On API 21 and later the lock image is shared with
                                            // the next screen through the named transition; older
                                            // versions start it without one.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                Pair<View, String> pair = Pair.create(
                                                        (View) imgLock, "transition_a_identify_verificationCode_imgLock");
                                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                                        ActivityIdentify.this, pair);
                                                startActivity(intent, options.toBundle());
                                            } else
                                                startActivity(intent);
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    prgLoading.setVisibility(View.INVISIBLE);
                                    Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                                    error.printStackTrace();
                                }
                            });

                    // 60-second timeout with zero retries, so each tap sends the request once.
                    request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                    requestQueue.add(request);

                } else
                    Lib.bottomErrorMessage(MainLayout, "لطفا صبر کنید.\nعملیات هر به 60 ثانیه امکان پذیر میباشد.");
            }
        });
        txtLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen without a request.
                ActivityIdentify.this.finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing whenever the screen stops removes it from the back stack, including after
        // ActivityVerificationCode starts, so Back there does not return here.
        finish();
    }
}
