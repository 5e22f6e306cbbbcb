/*
 * Shows the last order step and, when pay is tapped, saves the order on the server and hands off
 * to an external payment page. A tap posts one invoice as JSON to Master.POST_GHABZ_URL. The reply
 * text is taken as the invoice id. One order record per entry of
 * FragmentProductOrderStep2.OrderList is then posted to Master.POST_PORDER_URL, carrying that id
 * and the ceremony details read from ActivityProductOrder's static fields. When every order has
 * been counted, the step is confirmed, the browser opens the payment URL, and the activity closes.
 * GhabzAmount and the ActivityProductOrder fields must already be set before pay is tapped.
 */
package org.cyririo.paradmadadkari.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.cyririo.paradmadadkari.Activities.ActivityProductOrder;
import org.cyririo.paradmadadkari.Lib.DateLib;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.R;
import org.json.JSONObject;

public class FragmentProductOrderStep3 extends Fragment
{
    /**
     * Static so other classes can reach these views; each onCreateView call overwrites them with
     * the views of the newest layout.
     */
    public static TextView TxtMarhoom , TxtCeremonyType , TxtPlace , TxtCeremonyDate , TxtCeremonyTime , TxtPrice;
    private LinearLayout MainLayout ,  LayoutPay , LayoutPreviousLevel;
    private ProgressBar PrgLoading;

    /**
     * Invoice total, read both for the invoice's Amount and for the payment URL's Amount
     * parameter; as a static int it is 0 until something assigns it.
     */
    public static int GhabzAmount;

    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The app's one queue, on the app-wide context rather than the fragment's own.
        requestQueue = Master.requestQueue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_product_order_step3, container, false);

        // Root layout, used as the anchor for every bottom message shown below.
        MainLayout = view.findViewById(R.id.layout_f_pOrderStep3_main);

        TxtMarhoom = view.findViewById(R.id.txt_f_pOrderStep3_marhoom);
        TxtCeremonyType = view.findViewById(R.id.txt_f_pOrderStep3_ceremonyType);
        TxtPlace = view.findViewById(R.id.txt_f_pOrderStep3_placeName);
        TxtCeremonyDate = view.findViewById(R.id.txt_f_pOrderStep3_ceremonyDate);
        TxtCeremonyTime = view.findViewById(R.id.txt_f_pOrderStep3_ceremonyTime);

        TxtPrice = view.findViewById(R.id.txt_f_pOrderStep2_Price);

        LayoutPay = view.findViewById(R.id.layout_f_pOrderStep3_pay);
        PrgLoading = view.findViewById(R.id.prgbar_f_pOrderStep3);
        LayoutPreviousLevel = view.findViewById(R.id.layout_f_pOrderStep3_previousLevel);

        Lib.persianize(MainLayout);

        // Going back hides the step-2 tick by scaling it to zero, then animates the pager to page
        // index 1; the 250 ms delay runs this after the click rather than inside it.
        LayoutPreviousLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Master.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        ActivityProductOrder.imgStep2Confirm.setScaleX(0);
                        ActivityProductOrder.imgStep2Confirm.setScaleY(0);
                        ActivityProductOrder.vPagerOrderSteps.setCurrentItem(1 , true);
                    }
                }, 250);

            }
        });
        LayoutPay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no network the tap does nothing: no request is made and no message is
                // shown.
                if(Lib.isNetworkReachable(getContext()))
                {
                    try
                    {
                        // The pay button stays hidden while requests are in flight, so a second
                        // tap cannot post another invoice. The error paths below show it again.
                        LayoutPay.setVisibility(View.INVISIBLE);
                        // The spinner takes the pay button's place and stays until the flow either
                        // completes or fails.
                        PrgLoading.setVisibility(View.VISIBLE);

                        JSONObject jsonBody = new JSONObject();
                        try {
                            // If no mobile number is stored, the invoice is sent with an empty
                            // string for Mobile.
                            jsonBody.put("Mobile", Master.preferences.getString("user_mobile" , ""));
                            // With org.json, putting a null value removes the key, so Name,
                            // Family, ErjaeeNumber, RefId and Cmnt are left out of the sent JSON
                            // rather than sent as null.
                            jsonBody.put("Name", null);
                            jsonBody.put("Family", null);
                            jsonBody.put("ErjaeeNumber", null);
                            jsonBody.put("RefId", null);
                            // Boxed as a Long so the JSON number comes from GhabzAmount as it is
                            // when pay is tapped.
                            jsonBody.put("Amount", Long.valueOf(GhabzAmount));
                            // Locale.ENGLISH keeps the date in yyyy-MM-dd with ASCII digits
                            // whatever the device locale is.
                            jsonBody.put("GhabzDate",new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime()));
                            jsonBody.put("MonthType", "موردی");
                            jsonBody.put("Year", DateLib.getCurrentYear());
                            jsonBody.put("GhabzType", "سفارش تاج گل");
                            jsonBody.put("HesabId", 6);
                            jsonBody.put("Babat", "عرض تسلیت");
                            jsonBody.put("SendSms", false);
                            jsonBody.put("Cmnt", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Final so the anonymous request's getBody can capture it; it is built
                        // once, before the request is queued.
                        final String mRequestBody = jsonBody.toString();

                        StringRequest stringRequest = new StringRequest(Request.Method.POST, Master.POST_GHABZ_URL,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // Reset for each invoice response, then counted up once
                                        // per order that comes back with a non-empty body. An
                                        // order with an empty response is never counted, so the
                                        // completion branch below does not run for that invoice;
                                        // it shows the error and offers pay again instead.
                                        NumberOfSavedOrders = 0;
                                        // The raw reply text is kept in the instance field for the
                                        // payment URL, while each order body gets it parsed as a
                                        // number.
                                        GhabzId = response;
                                        // One POST per order entry, all queued at once and not
                                        // waiting on each other. Example: with 3 entries and an
                                        // invoice reply of 1234, three bodies carry GhabzId 1234.
                                        // Each non-empty reply raises the counter through 1, 2 and
                                        // 3, and the third reply finishes the flow. With an empty
                                        // list no order is posted and the completion branch cannot
                                        // run.
                                        for(int i = 0 ; i < FragmentProductOrderStep2.OrderList.size() ; i++)
                                        {
                                            try
                                            {
                                                // A fresh body per order; it shadows the invoice's
                                                // jsonBody, which is no longer needed here.
                                                JSONObject jsonBody = new JSONObject();

                                                jsonBody.put("ProductOrderId", 10);
                                                // If the invoice reply is not a whole number,
                                                // Long.valueOf throws and the catch below prints it.
                                                // That order is then not posted, and the loop moves
                                                // on to the next entry.
                                                jsonBody.put("GhabzId", Long.valueOf(response));
                                                jsonBody.put("Mobile", Master.preferences.getString("user_mobile" , ""));
                                                jsonBody.put("Ehdakonandeh", FragmentProductOrderStep2.OrderList.get(i).getEhdakonandeh());

                                                // The ActivityProductOrder fields are read when the
                                                // invoice reply arrives, not when pay was tapped, so
                                                // their values at that moment are what is sent.
                                                jsonBody.put("CeremonyOwnerName", ActivityProductOrder.CeremonyOwnerName);

                                                jsonBody.put("CeremonyTypeId", ActivityProductOrder.CeremonyType.getCeremonyTypeId());
                                                jsonBody.put("PlaceId", ActivityProductOrder.PlaceId);

                                                jsonBody.put("CeremonyDate", ActivityProductOrder.CeremonyDate.getMiladiDate());
                                                jsonBody.put("CeremonyTime", ActivityProductOrder.CeremonyTime);

                                                // Only the donor (getEhdakonandeh) and the product
                                                // id differ between orders; the other fields are the
                                                // same for every order of one invoice.
                                                jsonBody.put("ProductId", FragmentProductOrderStep2.OrderList.get(i).getProduct().getProductId());

                                                final String mRequestBody = jsonBody.toString();

                                                StringRequest stringRequest = new StringRequest(Request.Method.POST, Master.POST_PORDER_URL,
                                                        new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response)
                                                            {
                                                                // The counter is shared by every order callback of
                                                                // this invoice. Volley delivers responses on the
                                                                // main thread, so the increments do not overlap.
                                                                if (!response.isEmpty())
                                                                {
                                                                    NumberOfSavedOrders++;
                                                                    // all orders saved: confirm, open the payment page, then close
                                                                    if(NumberOfSavedOrders == FragmentProductOrderStep2.OrderList.size())
                                                                    {
                                                                        // The pay button stays hidden on success, so it
                                                                        // cannot be tapped again in the moments before the
                                                                        // activity closes.
                                                                        PrgLoading.setVisibility(View.INVISIBLE);
                                                                        ActivityProductOrder.confirmStep(3);
                                                                        Lib.bottomInfoMessage(MainLayout, "سفارش شما با موفقیت ثبت شد");
                                                                        // The two delays are counted from the same moment:
                                                                        // the browser opens after 500 ms and the activity
                                                                        // finishes after 1500 ms, so the payment page is
                                                                        // started before this screen goes away.
                                                                        Master.HANDLER.postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // Built from Master.PAYMENT_URL plus the invoice id
                                                                                // and amount, for example GhabzId=1234 and
                                                                                // GhabzAmount 150000 give
                                                                                // PAYMENT_URL?GhabzId=1234&Amount=150000. The id is
                                                                                // appended as received, without URL encoding.
                                                                                final String paymentUrl=Master.PAYMENT_URL + "?GhabzId="
                                                                                        +FragmentProductOrderStep3.this.GhabzId
                                                                                        + "&Amount="+String.valueOf(FragmentProductOrderStep3.GhabzAmount);
                                                                                Intent browserIntent=new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl));
                                                                                // The screen may have been left or rebuilt meanwhile.
                                                                                if (getActivity() != null)
                                                                                    FragmentProductOrderStep3.this.startActivity(browserIntent);
                                                                            }
                                                                        }, 500);
                                                                        Master.HANDLER.postDelayed(new Runnable()
                                                                        {
                                                                            @Override
                                                                            public void run()
                                                                            {
                                                                                if (getActivity() != null)
                                                                                    getActivity().finish();
                                                                            }
                                                                        } , 1500);
                                                                    }
                                                                }
                                                                else
                                                                {
                                                                    // Showing pay again lets the user start over, and a
                                                                    // new tap posts a new invoice.
                                                                    Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                                                                    PrgLoading.setVisibility(View.INVISIBLE);
                                                                    LayoutPay.setVisibility(View.VISIBLE);
                                                                }
                                                            }
                                                        },
                                                        new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                // error
                                                                error.printStackTrace();
                                                                // A network error, timeout or error status on any
                                                                // one order lands here with the same message, and
                                                                // the pay button comes back.
                                                                Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                                                                PrgLoading.setVisibility(View.INVISIBLE);
                                                                LayoutPay.setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                ) {
                                                    @Override
                                                    public String getBodyContentType() {
                                                        // Tells the server the body is UTF-8 JSON, matching
                                                        // how getBody encodes it.
                                                        return "application/json; charset=utf-8";
                                                    }

                                                    @Override
                                                    public byte[] getBody() throws AuthFailureError {
                                                        try {
                                                            // The body is the JSON text built for this order,
                                                            // encoded as UTF-8.
                                                            return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                                                        } catch (UnsupportedEncodingException uee) {
                                                            return null;
                                                        }
                                                    }
                                                };
                                                // 60 s timeout, zero retries, backoff multiplier 1,
                                                // so a timed-out order POST is reported as an error
                                                // and is not resent by Volley.
                                                stringRequest.setRetryPolicy(new DefaultRetryPolicy(60*1000 , 0 , 1));
                                                requestQueue.add(stringRequest);
                                            }
                                            catch (Exception ex)
                                            {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // error
                                        error.printStackTrace();
                                        // If the invoice fails, no order request is made; the user
                                        // sees the error and can tap pay again.
                                        Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                                        PrgLoading.setVisibility(View.INVISIBLE);
                                        LayoutPay.setVisibility(View.VISIBLE);
                                    }
                                }
                        ) {
                            @Override
                            public String getBodyContentType() {
                                return "application/json; charset=utf-8";
                            }

                            // Sends the invoice JSON as UTF-8 bytes for the POST body.
                            @Override
                            public byte[] getBody() throws AuthFailureError {
                                try {
                                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                                } catch (UnsupportedEncodingException uee) {
                                    return null;
                                }
                            }
                        };
                        // Unlike the order requests, the invoice request keeps Volley's default
                        // retry policy.
                        requestQueue.add(stringRequest);
                    }
                    catch (Exception e)
                    {
                        // Catches failures while building or queuing the invoice request; the same
                        // error message is shown as for a failed request.
                        e.printStackTrace();
                        Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                    }
                }
            }
        });

        return view;
    }

    /**
     * Instance field shared by every callback of the current invoice; each invoice reply sets it
     * back to zero before any order reply can raise it.
     */
    private int NumberOfSavedOrders = 0;
    /**
     * Holds the latest invoice reply text; it is empty until the first invoice reply arrives and
     * is read by the delayed payment-URL task.
     */
    private String GhabzId = "";
}
