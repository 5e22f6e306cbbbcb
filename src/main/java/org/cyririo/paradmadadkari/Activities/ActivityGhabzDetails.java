/*
 * Shows the details of one bill, chosen by the "GHABZ_ID" intent extra, and lets the user pay it
 * in a browser. onCreate loads the stored row through DbHelper; if the stored details are marked
 * as updated it draws them at once, otherwise it shows a spinner and fetches the details as JSON
 * through the shared Volley queue. The response is stored, expired states are recalculated, and
 * the view is redrawn from the database. setGhabzInfo is the one method that fills the views, and
 * it keeps the ghabz field in step with the stored row that the pay tap and onResume read.
 */
package org.cyririo.paradmadadkari.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.cyririo.paradmadadkari.Lib.DateLib;
import org.cyririo.paradmadadkari.Lib.GhabzLib;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Models.ModelGhabz;
import org.cyririo.paradmadadkari.Other.DbHelper;
import org.cyririo.paradmadadkari.R;
import org.cyririo.paradmadadkari.Utilities.UtilityDate;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGhabzDetails extends AppCompatActivity {
    private LinearLayout mainLayout;
    private LinearLayout refIdLayout;
    private LinearLayout hesabLayout;
    private LinearLayout monthTypeLayout;
    private LinearLayout cmntLayout;
    private LinearLayout ghabzInfoContainer;
    private LinearLayout layoutPay;
    private TextView txtGhabzId;
    private TextView txtRefId;
    private TextView txtInsertDate;
    private TextView txtAmount;
    private TextView txtGhabzTypeName;
    private TextView txtGhabzStateName;
    private TextView txtHedabName;
    private TextView txtMonthType;
    private TextView txtBabat;
    private TextView txtCmnt;
    private TextView txtGhabzExpired;
    private ProgressBar prgLoading;
    private ImageView imgBack;
    private DbHelper dbHelper;
    /**
     * The bill last loaded from the database. It is null when the extra is absent or the id has no
     * row, and then the pay tap and the onResume redraw both do nothing.
     */
    private ModelGhabz ghabz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ghabz_details);

        mainLayout = findViewById(R.id.layout_a_ghabzDetails_main);
        ghabzInfoContainer = findViewById(R.id.layout_a_ghabzDetails_ghabzInfoContainer);
        refIdLayout = findViewById(R.id.layout_a_ghabzDetails_refId);
        hesabLayout = findViewById(R.id.layout_a_ghabzDetails_HesabName);
        monthTypeLayout = findViewById(R.id.layout_a_ghabzDetails_monthType);
        cmntLayout = findViewById(R.id.layout_a_ghabzDetails_cmnt);
        txtGhabzId = findViewById(R.id.txt_a_ghabzDetails_ghabzId);
        txtRefId = findViewById(R.id.txt_a_ghabzDetails_refId);
        txtInsertDate = findViewById(R.id.txt_a_ghabzDetails_ghabzInsertDate);
        txtAmount = findViewById(R.id.txt_a_ghabzDetails_ghabzAmount);
        txtGhabzTypeName = findViewById(R.id.txt_a_ghabzDetails_ghabzTypeName);
        txtGhabzStateName = findViewById(R.id.txt_a_ghabzDetails_ghabzStateName);
        txtHedabName = findViewById(R.id.txt_a_ghabzDetails_HesabName);
        txtMonthType = findViewById(R.id.txt_a_ghabzDetails_monthType);
        txtBabat = findViewById(R.id.txt_a_ghabzDetails_ghabzBabat);
        txtCmnt = findViewById(R.id.txt_a_ghabzDetails_cmnt);
        txtGhabzExpired = findViewById(R.id.txt_a_ghabzDetails_ghabzExpired);
        layoutPay = findViewById(R.id.layout_a_ghabzDetails_pay);
        prgLoading = findViewById(R.id.prgbar_a_ghabzDetails_loading);
        imgBack = findViewById(R.id.img_a_ghabzDetails_back);

        // The queue is a static from Master that other screens share; this screen only adds a
        // request to it in the not-yet-updated branch below.
        RequestQueue requestQueue = Master.requestQueue;

        Lib.persianize(mainLayout);
        dbHelper = new DbHelper(this);
        // The light status bar flag exists only from API 23 (M), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("GHABZ_ID")) {
                // getGhabzById gives null when no row matches the id, and then nothing below this
                // point draws the bill.
                ghabz = dbHelper.getGhabzById(extras.getString("GHABZ_ID"));

                if (ghabz != null) {
                    // When this is true the stored details are drawn straight from the database
                    // and no network request is made.
                    boolean ghabzInfoUpdated = dbHelper.smsGhabzHasBeenUpdated(extras.getString("GHABZ_ID"));
                    if (ghabzInfoUpdated) {
                        setGhabzInfo(ghabz.getGhabzId());
                    } else {
                        // INVISIBLE keeps the container's space in the layout while the spinner
                        // shows; only the success handler makes it visible again.
                        ghabzInfoContainer.setVisibility(View.INVISIBLE);
                        prgLoading.setVisibility(View.VISIBLE);

                        // The raw id from the extra is appended as a path segment, so an id of
                        // "123" requests GET_GHABZ_DETAILS + "/123".
                        String url = Master.GET_GHABZ_DETAILS + "/" + extras.getString("GHABZ_ID");
                        JsonObjectRequest ghabzDetailsReq = new JsonObjectRequest(Request.Method.GET, url, null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {

                                        try {
                                            // Each getString or getInt throws JSONException when
                                            // its key is missing or has the wrong type, so one bad
                                            // field sends the whole response to the catch and
                                            // nothing is stored.
                                            String ghabzId = response.getString("GhabzId");
                                            int amount = response.getInt("Amount");
                                            String GhabzType = response.getString("GhabzType");
                                            int ghabzStateId = response.getInt("GhabzStateId");
                                            String hesabName = response.getString("HesabName");
                                            String refId = response.getString("RefId");
                                            String monthType = response.getString("MonthType");
                                            String ghabzDate = response.getString("GhabzDate");
                                            ghabzDate = DateLib.reFormatDateString(ghabzDate);
                                            String babat = response.getString("Babat");
                                            String cmnt = response.getString("Cmnt");
                                            String expirationDate = response.getString("ExpirationDate");
                                            // The expiry is kept as an int Shamsi date, the form
                                            // DateLib.getStringDateOfIntShamsiDate turns back into
                                            // text for the expired notice.
                                            int intExpirationDate = DateLib.getIntShamsiDateFromMiladiDate(expirationDate);

                                            // This local ghabz shadows the field; the field is
                                            // reloaded by setGhabzInfo below. The state-4 check
                                            // below runs right away on the stored copy, not on
                                            // this response.
                                            ModelGhabz ghabz = new ModelGhabz(ghabzId, amount, ghabzDate, GhabzType, ghabzStateId, babat, hesabName, refId, monthType, cmnt, intExpirationDate);
                                            // The order matters: store first, then let
                                            // changeStateOfExpiredGhabzes adjust states, then
                                            // redraw, so the screen shows the stored row including
                                            // any state change just made.
                                            dbHelper.updateGhabzInformation(ghabz);
                                            dbHelper.changeStateOfExpiredGhabzes();
                                            prgLoading.setVisibility(View.INVISIBLE);
                                            ghabzInfoContainer.setVisibility(View.VISIBLE);
                                            setGhabzInfo(ghabzId);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // The container stays INVISIBLE here, so after a bad
                                            // response the user sees only the error message.
                                            prgLoading.setVisibility(View.INVISIBLE);
                                            Lib.bottomErrorMessage(mainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(final VolleyError error) {
                                        error.printStackTrace();
                                        // Network failures end the same way as bad JSON: spinner
                                        // hidden, container still hidden, message shown.
                                        prgLoading.setVisibility(View.INVISIBLE);
                                        Lib.bottomErrorMessage(mainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                                    }
                                });
                        // The request runs asynchronously, so onCreate carries on to the state
                        // check below before any response arrives.
                        requestQueue.add(ghabzDetailsReq);
                    }

                    // State 4: the bill can no longer be paid online
                    if (ghabz.getGhabzStateId() == 4) {
                        layoutPay.setVisibility(View.INVISIBLE);
                        txtGhabzExpired.setVisibility(View.VISIBLE);
                        txtGhabzExpired.setText("این قبض تا تاریخ " + Lib.persianNumber(DateLib.getStringDateOfIntShamsiDate(ghabz.getExpirationDate())) + " بصورت غیر حضوری قابل پرداخت بوده است");
                    }
                }
            }
        }

        // The listener is set even when no bill was loaded; it reads the field at tap time, so it
        // sees whatever setGhabzInfo last stored.
        layoutPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ghabz != null) {
                    // Only state 1 leads to payment; for any other state the tap does nothing.
                    if (ghabz.getGhabzStateId() == 1) {
                        if (Lib.isNetworkReachable(ActivityGhabzDetails.this)) {
                            // Id and amount become query parameters, so a bill "123" for 50000
                            // gives PAYMENT_URL + "?GhabzId=123&Amount=50000". ACTION_VIEW hands
                            // the page to an outside app rather than this one.
                            String url = Master.PAYMENT_URL + "?GhabzId=" + ghabz.getGhabzId() + "&Amount=" + ghabz.getAmount();
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                        } else {
                            Lib.bottomErrorMessage(mainLayout, "خطا در برقراری ارتباط با اینترنت");
                        }
                    }
                }
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back image behaves the same as the system back action.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All syncing and the expiry recalculation happen only when the network is reachable;
        // offline, the screen is just redrawn from what is already stored.
        if (Lib.isNetworkReachable(this)) {
            GhabzLib.getGhabzesFromInternet(this);
            GhabzLib.updateGhabzesFromInternet(this);
            GhabzLib.getDetailsOfGhabzesFromInternet(this);
            dbHelper.changeStateOfExpiredGhabzes();
        }

        // onResume also runs right after onCreate, so a bill drawn there is drawn again here from
        // the same database row.
        if (ghabz != null) {
            setGhabzInfo(ghabz.getGhabzId());
        }

    }

    private void setGhabzInfo(String ghabzId) {
        // The row is re-read on every call instead of using the field, so changes stored by the
        // sync calls or the response handler appear.
        ModelGhabz ghabz = dbHelper.getGhabzById(ghabzId);
        // A bill known only by its number (an SMS placeholder) has nothing to draw until its
        // details have been stored.
        if (ghabz != null && (ghabz.getInsertDate() != null || ghabz.getTypeName() != null)) {
            // The field follows the stored row, so the pay tap sees the bill's current state.
            this.ghabz = ghabz;
            txtGhabzId.setText(Lib.persianNumber(ghabz.getGhabzId()));
            // org.json's getString returns the text "null" for a JSON null, so both the empty
            // string and "null" mean there is no value.
            if (!ghabz.getRefId().isEmpty() && !ghabz.getRefId().equals("null")) {
                txtRefId.setText(Lib.persianNumber(ghabz.getRefId()));
            } else {
                // GONE collapses the row so no empty label is left in the layout.
                refIdLayout.setVisibility(View.GONE);
            }
            // Locale.ENGLISH keeps parsing of the digits independent of the device locale. The
            // stored insert date must match yyyy-MM-dd or parse throws.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            UtilityDate utilityDate = new UtilityDate();
            try {
                Date insertDate = simpleDateFormat.parse(ghabz.getInsertDate());
                // DateFormat.format returns a CharSequence, which is cast to String and parsed to
                // split the date into Gregorian year, month and day for the Persian conversion.
                utilityDate.GregorianToPersian(Integer.valueOf((String) DateFormat.format("yyyy", insertDate)), Integer.valueOf((String) DateFormat.format("MM", insertDate)), Integer.valueOf((String) DateFormat.format("dd", insertDate)));
                // Month and day come out as plain ints, so single-digit values are shown without a
                // leading zero, e.g. month 3 prints as "3" rather than "03".
                txtInsertDate.setText(Lib.persianNumber(String.valueOf(utilityDate.getYear()) + "/" + String.valueOf(utilityDate.getMonth()) + "/" + String.valueOf(utilityDate.getDay())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The amount is digit-grouped by separateAmount first, then the grouped text plus the
            // rial suffix is converted to Persian digits.
            txtAmount.setText(Lib.persianNumber(Lib.separateAmount(String.valueOf(ghabz.getAmount())) + " ریال"));
            txtGhabzTypeName.setText(ghabz.getTypeName());
            // The state's display name is looked up in the database by its id rather than stored
            // on the bill.
            txtGhabzStateName.setText(dbHelper.getGhabzStateNameById(ghabz.getGhabzStateId()));
            if (!ghabz.getHesabName().isEmpty() && !ghabz.getHesabName().equals("null")) {
                txtHedabName.setText(ghabz.getHesabName());
            } else {
                hesabLayout.setVisibility(View.GONE);
            }
            if (!ghabz.getMonthType().isEmpty() && !ghabz.getMonthType().equals("null")) {
                txtMonthType.setText(Lib.persianNumber(ghabz.getMonthType()));
            } else {
                monthTypeLayout.setVisibility(View.GONE);
            }
            // Babat is set with no empty or "null" check, unlike the optional fields around it.
            txtBabat.setText(ghabz.getBabat());
            if (!ghabz.getCmnt().isEmpty() && !ghabz.getCmnt().equals("null")) {
                txtCmnt.setText(ghabz.getCmnt());
            } else {
                cmntLayout.setVisibility(View.GONE);
            }

            // State 1 shows the pay button, state 4 the expired notice as in onCreate, and any
            // other state neither.
            if (ghabz.getGhabzStateId() == 1) {
                layoutPay.setVisibility(View.VISIBLE);
                txtGhabzExpired.setVisibility(View.INVISIBLE);
            } else if (ghabz.getGhabzStateId() == 4) {
                layoutPay.setVisibility(View.INVISIBLE);
                txtGhabzExpired.setVisibility(View.VISIBLE);
                txtGhabzExpired.setText("این قبض تا تاریخ " + Lib.persianNumber(DateLib.getStringDateOfIntShamsiDate(ghabz.getExpirationDate())) + " بصورت غیر حضوری قابل پرداخت بوده است");
            } else {
                layoutPay.setVisibility(View.INVISIBLE);
                txtGhabzExpired.setVisibility(View.INVISIBLE);
            }
        }
    }
}
