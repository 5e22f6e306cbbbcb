/*
 * Shows the locally stored ghabz records in a grid RecyclerView, with a collapsible filter panel
 * holding a type spinner and a state spinner. onCreate loads rows from DbHelper, builds the
 * spinner entries from the loaded list, and wires the panel toggle, the arrow animations, refresh,
 * filter and back buttons. The refresh button downloads the full set from the server, replaces
 * every local row, and redraws the list and spinners from the database. onResume reloads rows and
 * rebuilds both spinners, restoring the last filtered names by text. ghabzList is shared by all of
 * these paths, and both name builders read it.
 */
package org.cyririo.paradmadadkari.Activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.cyririo.paradmadadkari.Adapters.AdapterGhabzList;
import org.cyririo.paradmadadkari.Adapters.AdapterSpinner;
import org.cyririo.paradmadadkari.CustomViews.CustomInfo9;
import org.cyririo.paradmadadkari.Lib.DateLib;
import org.cyririo.paradmadadkari.Lib.GhabzLib;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Models.ModelGhabz;
import org.cyririo.paradmadadkari.Other.CustomSpinner;
import org.cyririo.paradmadadkari.Other.DbHelper;
import org.cyririo.paradmadadkari.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGhabzList extends AppCompatActivity {

    /**
     * mainLayout is the root passed to Lib.persianize and to every TransitionManager call;
     * filterLayout is the panel that the toggle shows and hides.
     */
    private LinearLayout mainLayout, filterLayout;
    private LinearLayout filterExpandLayout;
    /**
     * Visible only while the filter panel is open; each path that closes the panel hides it too.
     */
    private View shadowView;
    private RecyclerView recyclerView;
    /**
     * Created once in onCreate and reused; later lists reach it through setItems rather than
     * through a new adapter.
     */
    private AdapterGhabzList adapter;
    private DbHelper dbHelper;

    /**
     * The rows currently on screen. getGhabzTypeNames and getGhabzStateNames read this field, so
     * it must be reassigned before they are called.
     */
    private ArrayList<ModelGhabz> ghabzList = new ArrayList<>();
    /**
     * Spinner entries: the catch-all label first, then each distinct name in first-seen order.
     * They stay empty when ghabzList is empty.
     */
    private ArrayList<String> ghabzTypeNames = new ArrayList<>();
    private ArrayList<String> ghabzStateNames = new ArrayList<>();
    private CustomInfo9 customInfo9;

    private CustomSpinner spinnerGhabzTypeName, spinnerGhabzStateName;

    private ImageView imgGhabzStateDropDown, imgGhabzTypeDropDown, imgExpandMore, imgBack, imgRefresh;
    /**
     * True while the filter panel is open; filterItems does nothing unless it is set.
     */
    private boolean filtering = false;

    private TextView txtToolbarTitle;
    /**
     * The names last applied by filterItems, kept so onResume can select the same spinner entries
     * after it rebuilds them.
     */
    private String selectedTypeName = "", selectedStateName = "";
    private Button btnFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ghabz_list);

        mainLayout = (LinearLayout) findViewById(R.id.layout_a_ghabzList_main);
        filterLayout = (LinearLayout) findViewById(R.id.layout_a_ghabzList_filterLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_a_ghabzList);
        customInfo9 = (CustomInfo9) findViewById(R.id.customInfo9_a_ghabzList);
        filterExpandLayout = (LinearLayout) findViewById(R.id.layout_a_ghabzList_filterExpand);
        imgExpandMore = (ImageView) findViewById(R.id.img_a_ghabzList_expandMore);
        spinnerGhabzTypeName = (CustomSpinner) findViewById(R.id.spinner_a_ghabzList_ghabzTypeName);
        spinnerGhabzStateName = (CustomSpinner) findViewById(R.id.spinner_a_ghabzList_ghabzStateName);
        txtToolbarTitle = (TextView) findViewById(R.id.txt_a_ghabzList_toolbarTitle);
        imgRefresh = (ImageView) findViewById(R.id.img_a_ghabzList_refresh);
        imgBack = (ImageView) findViewById(R.id.img_a_ghabzList_back);
        shadowView = findViewById(R.id.view_a_ghabzList_shadow);
        imgGhabzStateDropDown = (ImageView) findViewById(R.id.img_a_ghabzList_ghabzState_dropDown);
        imgGhabzTypeDropDown = (ImageView) findViewById(R.id.img_a_ghabzList_ghabzType_dropDown);
        btnFilter = (Button) findViewById(R.id.btn_a_ghabzList_filter);

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        Lib.persianize(mainLayout);
        // The grid's span count comes from Lib, so the column count can differ between devices.
        int colCount = Lib.calculateNumberOfColumnsForRecyclerView();
        RecyclerView.LayoutManager layoutManager =
                new GridLayoutManager(ActivityGhabzList.this, colCount);
        recyclerView.setLayoutManager(layoutManager);

        //Fetching data from server and also sync the local storage with server
        if (Lib.isNetworkReachable(ActivityGhabzList.this)) {
            GhabzLib.getGhabzesFromInternet(ActivityGhabzList.this);
            GhabzLib.updateGhabzesFromInternet(ActivityGhabzList.this);
            GhabzLib.getDetailsOfGhabzesFromInternet(ActivityGhabzList.this);
        }

        // dbHelper must exist before getGhabzStateNames runs, since that method looks up each
        // state name through it.
        dbHelper = new DbHelper(ActivityGhabzList.this);
        // The adapter starts with the empty field list. The lists loaded below are new objects, so
        // they reach the adapter only through setItems.
        adapter = new AdapterGhabzList(ghabzList);

        Bundle bundle = getIntent().getExtras();

        // Runs before any read, so the rows loaded next already reflect the states it changes.
        dbHelper.changeStateOfExpiredGhabzes();
        // The extra must be present and true; a missing extra or a false one takes the else
        // branch.
        if (bundle != null && bundle.containsKey("FROM_PAYGHABZ") && bundle.getBoolean("FROM_PAYGHABZ")) {
            ghabzList = dbHelper.getAllGhabzes("", 1);
            txtToolbarTitle.setText("پرداخت قبوض");
            // With exactly one row, the screen jumps straight to its details. finish() does not
            // return from onCreate, so the rest of the setup still runs.
            if (ghabzList.size() == 1) {
                Intent intent = new Intent(ActivityGhabzList.this, ActivityGhabzDetails.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("GHABZ_ID", ghabzList.get(0).getGhabzId());
                startActivity(intent);
                finish();
            }
        } else {
            ghabzList = dbHelper.getAllGhabzes("", 0);
        }

        // The filter header, spinners and adapter are set up only when rows exist; otherwise the
        // empty-state view replaces the list.
        if (ghabzList.size() > 0) {
            filterExpandLayout.setVisibility(View.VISIBLE);
            ghabzTypeNames = getGhabzTypeNames();
            if (ghabzTypeNames.size() > 0) {
                // Each pass installs a new adapter over the whole name list, so the spinner ends
                // up holding every name in order.
                for (int i = 0; i < ghabzTypeNames.size(); i++) {
                    spinnerGhabzTypeName.setAdapter(new AdapterSpinner(
                            ActivityGhabzList.this,
                            R.layout.spinner_item,
                            ghabzTypeNames
                    ));
                }
            }
            ghabzStateNames = getGhabzStateNames();
            if (ghabzStateNames.size() > 0) {
                for (int i = 0; i < ghabzStateNames.size(); i++) {
                    spinnerGhabzStateName.setAdapter(new AdapterSpinner(
                            ActivityGhabzList.this,
                            R.layout.spinner_item,
                            ghabzStateNames
                    ));
                }
            }
            // The adapter is attached 250 ms later on Master.HANDLER instead of at once. setItems
            // is needed because ghabzList was reassigned after the adapter was built.
            Master.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems(ghabzList);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    // The divider decoration is added only on this path; the refresh path attaches
                    // the adapter without it.
                    recyclerView.addItemDecoration(new DividerItemDecoration(ActivityGhabzList.this, DividerItemDecoration.VERTICAL));
                    recyclerView.setAdapter(adapter);
                }
            }, 250);
        } else {
            // Empty state: the info view takes the place of the hidden RecyclerView.
            customInfo9.initProperites(
                    "هیچ قبضی وجود ندارد",
                    getResources().getDrawable(R.drawable.ic_no_data)
            );
            recyclerView.setVisibility(View.GONE);
            customInfo9.setVisibility(View.VISIBLE);
        }

        // Toggles the filter panel. Its current visibility picks the branch, so repeated taps
        // alternate between opening and closing.
        filterExpandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterLayout.getVisibility() == View.GONE) {
                    // The panel opens only when rows exist; with an empty list the tap does
                    // nothing.
                    if (ghabzList.size() != 0) {
                        shadowView.setVisibility(View.VISIBLE);
                        TransitionManager.beginDelayedTransition(mainLayout, new AutoTransition());
                        filterLayout.setVisibility(View.VISIBLE);
                        filtering = true;
                        // The arrow turns from 0 to 180 degrees 100 ms after the transition
                        // starts, marking the panel as open.
                        Master.HANDLER.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imgExpandMore, "Rotation", 0, 180);
                                objectAnimator.setDuration(500);
                                objectAnimator.start();
                            }
                        }, 100);
                    }
                } else if (filterLayout.getVisibility() == View.VISIBLE) {
                    TransitionManager.beginDelayedTransition(mainLayout, new AutoTransition());
                    filterLayout.setVisibility(View.GONE);
                    shadowView.setVisibility(View.GONE);
                    filtering = false;
                    // Closing resets both spinners to their first entry, which is the catch-all
                    // label whenever the list has rows.
                    spinnerGhabzStateName.setSelection(0);
                    spinnerGhabzTypeName.setSelection(0);
                    Master.HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imgExpandMore, "Rotation", 180, 0);
                            objectAnimator.setDuration(500);
                            objectAnimator.start();
                        }
                    }, 150);
                }
            }
        });

        // Each spinner's arrow turns to 180 degrees over 300 ms when the dropdown opens and back
        // to 0 when it closes.
        spinnerGhabzTypeName.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imgGhabzTypeDropDown, "Rotation", 0, 180);
                objectAnimator.setDuration(300);
                objectAnimator.start();
            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imgGhabzTypeDropDown, "Rotation", 180, 0);
                objectAnimator.setDuration(300);
                objectAnimator.start();
            }
        });

        spinnerGhabzStateName.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imgGhabzStateDropDown, "Rotation", 0, 180);
                objectAnimator.setDuration(300);
                objectAnimator.start();
            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imgGhabzStateDropDown, "Rotation", 180, 0);
                objectAnimator.setDuration(300);
                objectAnimator.start();
            }
        });

        // Refresh first collapses an open filter panel, exactly as the toggle does, then resyncs
        // everything from the server.
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    TransitionManager.beginDelayedTransition(mainLayout, new AutoTransition());
                    filterLayout.setVisibility(View.GONE);
                    shadowView.setVisibility(View.GONE);
                    filtering = false;
                    spinnerGhabzStateName.setSelection(0);
                    spinnerGhabzTypeName.setSelection(0);
                    Master.HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imgExpandMore, "Rotation", 180, 0);
                            objectAnimator.setDuration(500);
                            objectAnimator.start();
                        }
                    }, 150);
                }
                // Without network only an error message is shown, and neither the list nor the
                // database changes.
                if (Lib.isNetworkReachable(Master.MasterContext)) {
                    RequestQueue queue = Master.requestQueue;
                    final DbHelper dbHelper = new DbHelper(Master.MasterContext);
                    // -360 * 3.5 = -1260 degrees over 4000 ms, so the icon makes three and a half
                    // turns whether or not the request succeeds.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imgRefresh, "Rotation", 0, -360 * 3.5f);
                    objectAnimator.setDuration(4000);
                    objectAnimator.start();

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Master.MasterContext);
                    // The request is sent only when both the stored mobile and the activation code
                    // are non-empty; otherwise the tap just spins the icon.
                    if (!preferences.getString("user_mobile", "").isEmpty()) {

                        String userMobile = preferences.getString("user_mobile", "").toString();
                        String activationCode = preferences.getString("user_activationCode", "").toString();

                        if (!userMobile.isEmpty() && !activationCode.isEmpty()) {
                            // lastDate is fixed rather than taken from the last sync, so the
                            // server is asked for its whole set.
                            String url = Master.GET_GHABZES_URL + "?" + "mobile=" + userMobile + "&activationCode=" + activationCode
                                    + "&lastDate=2000-01-01T00:00:00";

                            JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url,
                                    null
                                    , new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray response) {
                                    // An empty array is treated as "no rows on the server" and
                                    // clears local storage in the else branch.
                                    if (response.length() != 0) {
                                        try {
                                            // Every local row is deleted before the loop inserts
                                            // the response. A JSONException part way leaves only
                                            // the rows inserted before it.
                                            dbHelper.deleteAllGhabzes();
                                            for (int i = 0; i < response.length(); i++) {
                                                JSONObject jsonObject = response.getJSONObject(i);
                                                //Register the fetched ghabzes into the local database
                                                String ghabzId = jsonObject.getString("GhabzId");
                                                int amount = jsonObject.getInt("Amount");
                                                String ghabzType = jsonObject.getString("GhabzType");
                                                int ghabzStateId = jsonObject.getInt("GhabzStateId");
                                                String hesabName = jsonObject.getString("HesabName");
                                                String refId = jsonObject.getString("RefId");
                                                String monthType = jsonObject.getString("MonthType");
                                                // GhabzDate is re-formatted by DateLib before
                                                // storage, and ExpirationDate below is turned into
                                                // an int by DateLib.
                                                String ghabzDate = DateLib.reFormatDateString(jsonObject.getString("GhabzDate"));
                                                String babat = jsonObject.getString("Babat");
                                                String comment = jsonObject.getString("Cmnt");
                                                int expDate = DateLib.getIntShamsiDateFromMiladiDate(
                                                        jsonObject.getString("ExpirationDate"));
                                                ModelGhabz modelGhabz = new ModelGhabz(
                                                        ghabzId, amount, ghabzDate, ghabzType, ghabzStateId,
                                                        babat, hesabName, refId, monthType, comment, expDate);
                                                dbHelper.insertGhabzIntoDatabase(modelGhabz);
                                            }
                                            // Runs after the inserts, so expired rows get their
                                            // state changed before the list is read back.
                                            dbHelper.changeStateOfExpiredGhabzes();
                                            // The screen is refreshed from the database with no
                                            // type or state filter (the pay-bills shortcut keeps to
                                            // unpaid rows), not from the response. This way the
                                            // stored state changes are what the user sees.
                                            ArrayList<ModelGhabz> localList = dbHelper.getAllGhabzes("", allStates());
                                            if (localList.size() != 0) {
                                                recyclerView.setVisibility(View.VISIBLE);
                                                customInfo9.setVisibility(View.GONE);
                                                adapter.setItems(localList);
                                                // A list that was empty when the screen opened
                                                // has no adapter or filter header yet.
                                                if (recyclerView.getAdapter() == null)
                                                    recyclerView.setAdapter(adapter);
                                                filterExpandLayout.setVisibility(View.VISIBLE);

                                                // Assigned before the name builders run, because
                                                // both of them read ghabzList.
                                                ghabzList = localList;
                                                ghabzTypeNames = getGhabzTypeNames();
                                                if (ghabzTypeNames.size() > 0) {
                                                    for (int i = 0; i < ghabzTypeNames.size(); i++) {
                                                        spinnerGhabzTypeName.setAdapter(new AdapterSpinner(
                                                                ActivityGhabzList.this,
                                                                R.layout.spinner_item,
                                                                ghabzTypeNames
                                                        ));
                                                    }
                                                }
                                                ghabzStateNames = getGhabzStateNames();
                                                if (ghabzStateNames.size() > 0) {
                                                    for (int i = 0; i < ghabzStateNames.size(); i++) {
                                                        spinnerGhabzStateName.setAdapter(new AdapterSpinner(
                                                                ActivityGhabzList.this,
                                                                R.layout.spinner_item,
                                                                ghabzStateNames
                                                        ));
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // An empty response clears the database and the adapter,
                                        // and shows the same empty-state view that onCreate uses.
                                        dbHelper.deleteAllGhabzes();
                                        customInfo9.initProperites(
                                                "هیچ قبضی وجود ندارد",
                                                getResources().getDrawable(R.drawable.ic_no_data)
                                        );
                                        recyclerView.setVisibility(View.GONE);
                                        customInfo9.setVisibility(View.VISIBLE);
                                        adapter.setItems(null);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Failures are only logged; the list, spinners and database
                                    // stay as they were.
                                    error.printStackTrace();
                                }
                            });
                            queue.add(request);
                        }
                    }
                } else {
                    // Shown as a bottom message over mainLayout.
                    Lib.bottomErrorMessage(mainLayout, "خطا در برقراری ارتباط با اینترنت");
                }
            }
        });

        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterItems();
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
     * Builds the type entries from ghabzList: the catch-all label, then each non-null, non-empty
     * type name once, in list order. Types A, B, A and "" give the label, A, B. An empty list
     * returns an empty list, so no label is added.
     */
    private ArrayList<String> getGhabzTypeNames() {
        ArrayList<String> ghabzTypeNames = new ArrayList<>();
        if (ghabzList.size() > 0) {
            ghabzTypeNames.add("همه");
            for (int i = 0; i < ghabzList.size(); i++) {
                if (ghabzList.get(i).getTypeName() != null) {
                    String ghabzTypeName = ghabzList.get(i).getTypeName();
                    if (!ghabzTypeName.isEmpty() && !ghabzTypeNames.contains(ghabzTypeName)) {
                        ghabzTypeNames.add(ghabzTypeName);
                    }
                }
            }
        }
        return ghabzTypeNames;
    }

    /**
     * Builds the state entries from ghabzList. Only state ids 1 to 4 are looked up by name through
     * dbHelper; empty names and repeated names are skipped. Ids 2, 2, 5 give the label plus the
     * name of state 2, since 5 is out of range.
     */
    private ArrayList<String> getGhabzStateNames() {
        ArrayList<String> ghabzStateNames = new ArrayList<>();
        if (ghabzList.size() > 0) {
            ghabzStateNames.add("همه");
            for (int i = 0; i < ghabzList.size(); i++) {
                if (ghabzList.get(i).getGhabzStateId() > 0 && ghabzList.get(i).getGhabzStateId() < 5) {
                    String ghabzStateName = dbHelper.getGhabzStateNameById(ghabzList.get(i).getGhabzStateId());
                    if (!ghabzStateName.isEmpty() && !ghabzStateNames.contains(ghabzStateName)) {
                        ghabzStateNames.add(ghabzStateName);
                    }
                }
            }
        }
        return ghabzStateNames;
    }

    /**
     * onResume also runs right after onCreate, so the spinners built there are rebuilt here at
     * once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Lib.isNetworkReachable(ActivityGhabzList.this)) {
            //Fetching data from server and also sync the local storage with server
            GhabzLib.getGhabzesFromInternet(ActivityGhabzList.this);
            GhabzLib.getDetailsOfGhabzesFromInternet(ActivityGhabzList.this);
            GhabzLib.updateGhabzesFromInternet(ActivityGhabzList.this);
        }
        // Expired states are updated before the reload, in the same order as in onCreate.
        dbHelper.changeStateOfExpiredGhabzes();
        // The list is reloaded without the spinners' filter (only their selection is restored
        // below), but the pay-bills shortcut keeps listing only the unpaid rows, as in onCreate.
        ghabzList = dbHelper.getAllGhabzes("", allStates());
        // The adapter gets the new list only when it already shows rows. An empty reload leaves
        // the old items, and a screen that opened empty stays on its empty state.
        if ((adapter != null) && (ghabzList.size() > 0) && (adapter.getItemCount() > 0)) {
            adapter.setItems(ghabzList);
        }

        // -1 means selectedTypeName was not found among the rebuilt names.
        int indexGhabzType = -1;
        ghabzTypeNames = getGhabzTypeNames();
        if (ghabzTypeNames.size() > 0) {
            for (int i = 0; i < ghabzTypeNames.size(); i++) {
                spinnerGhabzTypeName.setAdapter(new AdapterSpinner(
                        ActivityGhabzList.this,
                        R.layout.spinner_item,
                        ghabzTypeNames
                ));
                // The match is by text, since names can move to another index when rows change.
                // "X" at index 2 gives setSelection(2); a name that is gone falls back to 0.
                if (ghabzTypeNames.get(i).equals(selectedTypeName)) {
                    indexGhabzType = i;
                }
            }
        }
        int indexGhabzState = -1;
        ghabzStateNames = getGhabzStateNames();
        if (ghabzStateNames.size() > 0) {
            for (int i = 0; i < ghabzStateNames.size(); i++) {
                spinnerGhabzStateName.setAdapter(new AdapterSpinner(
                        ActivityGhabzList.this,
                        R.layout.spinner_item,
                        ghabzStateNames
                ));
                if (ghabzStateNames.get(i).equals(selectedStateName)) {
                    indexGhabzState = i;
                }
            }
        }
        // Without a match the first entry, the catch-all label, is selected.
        if (indexGhabzType != -1) {
            spinnerGhabzTypeName.setSelection(indexGhabzType);
        } else {
            spinnerGhabzTypeName.setSelection(0);
        }
        if (indexGhabzState != -1) {
            spinnerGhabzStateName.setSelection(indexGhabzState);
        } else {
            spinnerGhabzStateName.setSelection(0);
        }
    }

    /**
     * Applies the two spinner choices to a fresh database query. It runs only while the panel is
     * open, and it records the names for onResume whether or not it filters.
     */
    private void filterItems() {
        String ghabzTypeName = spinnerGhabzTypeName.getSelectedItem().toString();
        String ghabzStateName = spinnerGhabzStateName.getSelectedItem().toString();
        selectedTypeName = ghabzTypeName;
        selectedStateName = ghabzStateName;
        if (filtering) {
            // Hides an empty-state message left by a previous search or load before the new result
            // is shown.
            if (customInfo9.getVisibility() == View.VISIBLE) {
                customInfo9.setVisibility(View.INVISIBLE);
            }
            // getSelectedItem() is read above without a null check, so both spinners must already
            // have an adapter with a selection when the button is pressed.
            if (!ghabzTypeName.isEmpty() && !ghabzStateName.isEmpty()) {
                ghabzList.clear();
                // Each spinner either adds a constraint or, for a catch-all label, drops it. In
                // getAllGhabzes, "" means any type and allStates() any state.
                if (!getsAllRecords(ghabzTypeName) && !getsAllRecords(ghabzStateName)) {
                    //Select ghabz that have ghabzTypeName that selected and ghabzStateName that selected.
                    ghabzList = dbHelper.getAllGhabzes(ghabzTypeName, dbHelper.getGhabzStateIdByName(ghabzStateName));
                } else if (!getsAllRecords(ghabzTypeName) && getsAllRecords(ghabzStateName)) {
                    //Select ghabz that have just ghabzTypeName that selected.
                    ghabzList = dbHelper.getAllGhabzes(ghabzTypeName, allStates());
                } else if (getsAllRecords(ghabzTypeName) && !getsAllRecords(ghabzStateName)) {
                    //Select ghabz that have just ghabzStateName that selected.
                    ghabzList = dbHelper.getAllGhabzes("", dbHelper.getGhabzStateIdByName(ghabzStateName));
                } else {
                    //Select all of the ghabzes.
                    ghabzList = dbHelper.getAllGhabzes("", allStates());
                }
                // A non-empty result replaces the adapter's items and notifies it.
                if (ghabzList.size() > 0) {
                    if (adapter != null) {
                        adapter.setItems(ghabzList);
                        adapter.notifyDataSetChanged();
                    }
                }
                // When nothing matches, the info view shows the no-result message instead.
                if (ghabzList.size() == 0) {
                    adapter.notifyDataSetChanged();
                    customInfo9.initProperites(
                            "جست و جو نتیجه ای نداشت",
                            getResources().getDrawable(R.drawable.ic_no_data)
                    );
                    customInfo9.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The state id that getAllGhabzes takes for "any state" here: 0, but 1 (unpaid) in the
     * pay-bills shortcut, which lists only unpaid rows.
     */
    private int allStates() {
        return getIntent().getBooleanExtra("FROM_PAYGHABZ", false) ? 1 : 0;
    }

    /**
     * True for the placeholder label or the catch-all label, which sits at index 0 of both lists
     * built here. A state spinner on the catch-all label with type X selected picks the type-only
     * query in filterItems.
     */
    private boolean getsAllRecords(String name) {
        if (name.equals("انتخاب کنید") || name.equals("همه")) {
            return true;
        }
        return false;
    }
}
