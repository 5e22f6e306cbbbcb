/*
 * Syncs ghabz records between the server and the local DbHelper database using Volley requests on
 * the shared Master.requestQueue. getGhabzesFromInternet inserts rows newer than the last inserted
 * one. updateGhabzesFromInternet sends the changes since a stored last_update_date.
 * getDetailsOfGhabzesFromInternet refreshes each id returned by getIdsOfSMSGhabzes. All three
 * parse the same JSON fields into ModelGhabz, keeping GhabzDate as a Gregorian string and turning
 * ExpirationDate into a packed Shamsi integer. Because the requests are asynchronous,
 * changeStateOfExpiredGhabzes runs both right after queueing and, in two of the methods, inside
 * the response handler.
 */
package org.cyririo.paradmadadkari.Lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.cyririo.paradmadadkari.Activities.ActivityIdentify;
import org.cyririo.paradmadadkari.Activities.ActivitySplash;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Models.ModelGhabz;
import org.cyririo.paradmadadkari.Other.DbHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GhabzLib {

    /**
     * Only sends a request when a network is connected and user_mobile is stored. The response
     * rows go to updateGhabzInformation rather than to an insert, and the sync date is only
     * advanced after every row parses.
     */
    public static void updateGhabzesFromInternet(final Context mContext) {

        final RequestQueue queue = Master.requestQueue;
        final DbHelper dbHelper = new DbHelper(mContext);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        if (Lib.isNetworkReachable(mContext) && !prefs.getString("user_mobile", "").isEmpty()) {

            String sLastUpdateDate;

            // If no earlier sync saved a date, today's date, for example "2020-03-21", is sent
            // instead.
            if (prefs.getString("last_update_date", "").length() > 0) {
                sLastUpdateDate = prefs.getString("last_update_date", "");
            } else {
                SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Calendar cal = Calendar.getInstance();
                sLastUpdateDate = date.format(cal.getTime());
            }

            String url = Master.UPDATE_GHABZ_URL + "?Mobile=" + prefs.getString("user_mobile", "") + "&activationCode=" + prefs.getString("user_activationCode", "") + "&lastUpdateDate=" + sLastUpdateDate;

            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                    url, null,
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {

                            // An empty array stores nothing, leaves last_update_date unchanged and
                            // skips the expiry pass inside the handler.
                            if (response.length() != 0) {
                                try {
                                    // A JSONException on any element, such as a missing key, ends
                                    // the loop. Elements before it stay updated, but
                                    // last_update_date is not written, so the next call asks for
                                    // the same range again.
                                    for (int i = 0; i < response.length(); i++) {

                                        JSONObject jsonObject = response.getJSONObject(i);

                                        String ghabzId = jsonObject.getString("GhabzId");
                                        int amount = jsonObject.getInt("Amount");
                                        String ghabzType = jsonObject.getString("GhabzType");                                        //BILL_TYPE
                                        int ghabzStateId = jsonObject.getInt("GhabzStateId");                            //BILL_STATE
                                        String hesabName = jsonObject.getString("HesabName");
                                        String refId = jsonObject.getString("RefId");                                //PAYMENT_ID
                                        String monthType = jsonObject.getString("MonthType");
                                        String ghabzDate = DateLib.reFormatDateString(jsonObject.getString("GhabzDate"));
                                        String Babat = jsonObject.getString("Babat");
                                        String Cmnt = jsonObject.getString("Cmnt");
                                        // The converter returns 0 when the expiry string can't be
                                        // parsed, and that 0 is stored as the expiration value.
                                        int ExpirationDate = DateLib.getIntShamsiDateFromMiladiDate(jsonObject.getString("ExpirationDate"));

                                        ModelGhabz model = new ModelGhabz(ghabzId, amount, ghabzDate, ghabzType, ghabzStateId, Babat, hesabName
                                                , refId, monthType, Cmnt, ExpirationDate);


                                        dbHelper.updateGhabzInformation(model);
                                    }

                                    // Saves today's Gregorian date through Master.preferences, so
                                    // the next call only asks for changes from today onward.
                                    Calendar cal = Calendar.getInstance();
                                    SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                                    SharedPreferences.Editor editor = Master.preferences.edit();
                                    String nowDDate = date.format(cal.getTime());
                                    editor.putString("last_update_date", nowDDate);
                                    editor.apply();
                                } catch (JSONException q) {
                                    q.printStackTrace();
                                }
                                dbHelper.changeStateOfExpiredGhabzes();
                            }
                        }
                    }, new Response.ErrorListener() {

                // Failures are silently ignored. last_update_date stays as it was, so the
                // following call retries the same period.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            queue.add(jsonArrayRequest);

        } //if network connected
        // Runs as soon as the request is queued, on the rows as they were before this sync; the
        // response handler runs it again on the rows it stored.
        dbHelper.changeStateOfExpiredGhabzes();
    }

    /**
     * Needs both user_mobile and user_activationCode. The lastDate parameter comes from
     * dbHelper.getInsertDateOfLastGhabz, so only rows after the newest local one are asked for,
     * and each is passed to insertGhabzIntoDatabase.
     */
    public static void getGhabzesFromInternet(Context mContext) {

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (!pref.getString("user_mobile", "").isEmpty()) {

            RequestQueue queue = Master.requestQueue;
            final DbHelper dbHelper = new DbHelper(mContext);


            String mobile = pref.getString("user_mobile", "").toString();
            String activation = pref.getString("user_activationCode", "").toString();

            // With an empty activation code no request is sent, but the expiry pass below still
            // runs on the existing rows.
            if (mobile.isEmpty() || activation.isEmpty()) {

            } else {

                String url = Master.GET_GHABZES_URL + "?mobile=" + mobile + "&activationCode=" + activation + "&lastDate=" + dbHelper.getInsertDateOfLastGhabz();
                JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                        url, null,
                        new Response.Listener<JSONArray>() {

                            @Override
                            public void onResponse(JSONArray response) {
                                if (response.length() != 0) {
                                    try {
                                        for (int i = 0; i < response.length(); i++) {

                                            JSONObject jsonObject = response.getJSONObject(i);

                                            String ghabzId = jsonObject.getString("GhabzId");
                                            int amount = jsonObject.getInt("Amount");
                                            String ghabzType = jsonObject.getString("GhabzType");                                        //BILL_TYPE
                                            int ghabzStateId = jsonObject.getInt("GhabzStateId");                            //BILL_STATE
                                            String hesabName = jsonObject.getString("HesabName");
                                            String refId = jsonObject.getString("RefId");                                //PAYMENT_ID
                                            String monthType = jsonObject.getString("MonthType");
                                            String ghabzDate = DateLib.reFormatDateString(jsonObject.getString("GhabzDate"));
                                            String Babat = jsonObject.getString("Babat");
                                            String Cmnt = jsonObject.getString("Cmnt");
                                            int ExpirationDate = DateLib.getIntShamsiDateFromMiladiDate(jsonObject.getString("ExpirationDate"));

                                            ModelGhabz model = new ModelGhabz(ghabzId, amount, ghabzDate, ghabzType, ghabzStateId, Babat, hesabName
                                                    , refId, monthType, Cmnt, ExpirationDate);

                                            // Each row is inserted as it is parsed, so a
                                            // JSONException keeps the rows inserted before it.
                                            // Because lastDate comes from the database, the next
                                            // call continues from the newest stored row.
                                            dbHelper.insertGhabzIntoDatabase(model);
                                        }
                                    } catch (JSONException q) {
                                        q.printStackTrace();
                                    }
                                    dbHelper.changeStateOfExpiredGhabzes();
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });

                queue.add(jsonArrayRequest);
            }
            // Runs when the request is queued, before any response; the handler repeats it once
            // the new rows are stored.
            dbHelper.changeStateOfExpiredGhabzes();
        }
    }

    /**
     * Issues one GET per id from getIdsOfSMSGhabzes, with the id appended as a path segment, and
     * updates that row from the single JSON object returned. Unlike the other two methods, it does
     * not check the network or the stored mobile first.
     */
    public static void getDetailsOfGhabzesFromInternet(final Context mContext) {

        final RequestQueue queue = Master.requestQueue;
        final DbHelper dbHelper = new DbHelper(mContext);

        ArrayList<String> detailsGhabzId = new ArrayList<>();
        detailsGhabzId = dbHelper.getIdsOfSMSGhabzes();
        // With N ids, N independent requests are queued, and each response is handled on its own.
        // A failing id doesn't affect the others.
        for (int i = 0; i < detailsGhabzId.size(); i++) {
            String sUrl = Master.GET_GHABZ_DETAILS + "/" + detailsGhabzId.get(i);

            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                    sUrl, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {


                            try {
                                JSONObject jsonObject = response;

                                String ghabzId = jsonObject.getString("GhabzId");
                                int amount = jsonObject.getInt("Amount");
                                String ghabzType = jsonObject.getString("GhabzType");                                        //BILL_TYPE
                                int ghabzStateId = jsonObject.getInt("GhabzStateId");                            //BILL_STATE
                                String hesabName = jsonObject.getString("HesabName");
                                String refId = jsonObject.getString("RefId");                                //PAYMENT_ID
                                String monthType = jsonObject.getString("MonthType");
                                String ghabzDate = DateLib.reFormatDateString(jsonObject.getString("GhabzDate"));
                                String Babat = jsonObject.getString("Babat");
                                String Cmnt = jsonObject.getString("Cmnt");
                                int ExpirationDate = DateLib.getIntShamsiDateFromMiladiDate(jsonObject.getString("ExpirationDate"));

                                ModelGhabz model = new ModelGhabz(ghabzId, amount, ghabzDate, ghabzType, ghabzStateId, Babat, hesabName
                                        , refId, monthType, Cmnt, ExpirationDate);

                                // The server copy replaces the local fields of the row with the
                                // same GhabzId.
                                dbHelper.updateGhabzInformation(model);
                            } catch (JSONException q) {
                                q.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            queue.add(jsonObjectRequest);
        }
        // Runs right after the requests are queued, so it sees the rows before any detail response
        // has been applied. The detail handlers don't run it again.
        dbHelper.changeStateOfExpiredGhabzes();

    }

    /**
     * Picks where a tap on the ghabz notification leads: ActivitySplash when user_mobile is
     * stored, otherwise ActivityIdentify with the extras shown. It builds the intent on
     * Master.MasterContext, so Master must be initialised before it is called.
     */
    public static Intent goToPayGhabz() {
        if (!Master.preferences.getString("user_mobile", "").isEmpty()) {
            return new Intent(Master.MasterContext, ActivitySplash.class);
        } else {
            Intent intent1 = new Intent(Master.MasterContext, ActivityIdentify.class);
            intent1.putExtra("CALLER_ACTIVITY", "GHABZ_LIST");
            intent1.putExtra("FROM_PAYGHABZ", true);
            return intent1;
        }
    }

}
