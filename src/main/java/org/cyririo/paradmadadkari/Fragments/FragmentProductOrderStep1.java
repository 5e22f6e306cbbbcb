/*
 * Builds the first page of an order form: a name field, a ceremony type spinner filled from a web
 * request, a place picked from a bottom sheet list, a horizontal date carousel for today and the
 * next ten days, and three time radio buttons. onCreateView finds the views, starts the type
 * request, builds the date list and wires the listeners. The next-level click checks the fields in
 * a fixed order, copies them into static fields of ActivityProductOrder, and moves the pager on.
 * The static nested PlaceListBottomSheet shares state through the static PlaceId, PlaceName,
 * TxtPlace and LayoutPlaceFrame fields. CustomLayoutManager shrinks the date items by their
 * distance from the centre.
 */
package org.cyririo.paradmadadkari.Fragments;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.cyririo.paradmadadkari.Activities.ActivityProductOrder;
import org.cyririo.paradmadadkari.Adapters.AdapterCeremonyDate;
import org.cyririo.paradmadadkari.Adapters.AdapterSpinner;
import org.cyririo.paradmadadkari.CustomViews.CustomInfo11;
import org.cyririo.paradmadadkari.CustomViews.CustomInfo9;
import org.cyririo.paradmadadkari.Interfaces.ChoosePlaceListener;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Models.CeremonyType;
import org.cyririo.paradmadadkari.Models.ModelCeremonyDate;
import org.cyririo.paradmadadkari.Models.ModelPlace;
import org.cyririo.paradmadadkari.Other.CustomSpinner;
import org.cyririo.paradmadadkari.R;
import org.cyririo.paradmadadkari.Utilities.UtilityDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields are static so that the static nested PlaceListBottomSheet can read and write
 * them; they always point at the views of the most recently created page view.
 */
public class FragmentProductOrderStep1 extends Fragment {

    /**
     * Set in onCreateView and used by PlaceListBottomSheet, so the sheet must only be shown after
     * onCreateView has run.
     */
    public static LinearLayout LayoutPlaceFrame, MainLayout;
    public static TextView TxtPlace;
    /**
     * Zero means no place was chosen, and the next-step check tests for exactly that. Being
     * static, the value outlives a single fragment instance.
     */
    public static int PlaceId;
    public static String PlaceName = "";
    private LinearLayout LayoutNextLevel;
    private ImageView ImgCeremonyTypeDropDown;
    private ProgressBar PrgCeremonyType;
    private RadioButton RdSobh, RdAsr, RdShab;
    private EditText EdtCeremonyOwnerName;
    private CustomSpinner SpnrCeremonyType;
    private RecyclerView RVCeremonyDates;
    /**
     * Written only by the scroll listener when scrolling goes idle; null means no date is chosen.
     */
    private ModelCeremonyDate CeremonyDate;
    private LinearLayout LayoutCeremonyOwnerFrame, LayoutCeremonyTypeFrame;
    /**
     * Holds the ceremony types without the spinner's placeholder, so list index i matches spinner
     * position i + 1.
     */
    private ArrayList<CeremonyType> CeremonyTypeList = new ArrayList<>();
    /**
     * Holds two placeholder entries, then eleven real dates, then two more placeholders, fifteen
     * entries in all; the adapter is built on this same list.
     */
    private ArrayList<ModelCeremonyDate> CeremonyDates = new ArrayList<>();
    RequestQueue requestQueue;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests go through the queue owned by Master instead of a queue of this fragment's own.
        requestQueue = Master.requestQueue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_order_step1, container, false);

        MainLayout = view.findViewById(R.id.layout_f_productOrder_vPager_step1_main);
        EdtCeremonyOwnerName = view.findViewById(R.id.edt_f_productOrder_vPager_ceremonyOwner);
        LayoutCeremonyOwnerFrame = view.findViewById(R.id.layout_f_productOrder_vPager_ceremonyOwner_frame);
        LayoutCeremonyTypeFrame = view.findViewById(R.id.layout_f_productOrder_vPager_ceremonyType_frame);
        ImgCeremonyTypeDropDown = view.findViewById(R.id.img_f_productOrder_vPager_ceremonyType_dropDown);
        PrgCeremonyType = view.findViewById(R.id.prgbar_f_productOrder_vPager_ceremonyType);
        SpnrCeremonyType = view.findViewById(R.id.spinner_f_productOrder_vPager_ceremonyType);
        LayoutPlaceFrame = view.findViewById(R.id.layout_f_productOrder_vPager_place_frame);
        TxtPlace = view.findViewById(R.id.txt_f_productOrder_vPager_place);
        RVCeremonyDates = view.findViewById(R.id.recyclerView_f_productOrder_vPager_ceremonyDate);
        RdSobh = view.findViewById(R.id.radioButton_f_productOrder_vPager_sobh);
        RdAsr = view.findViewById(R.id.radioButton_f_productOrder_vPager_asr);
        RdShab = view.findViewById(R.id.radioButton_f_productOrder_vPager_shab);
        LayoutNextLevel = view.findViewById(R.id.layout_a_pOrder_nextLevel);

        Lib.persianize(MainLayout);

        fillCeremonyTypeSpinner();
        // Must run before the adapter is created below, so the adapter receives the full list of
        // fifteen entries.
        fillCeremonyDateList();
        // Only the label is restored from the activity's earlier choice; the next-step check reads
        // this class's own static PlaceId, which the bottom sheet sets.
        if (ActivityProductOrder.PlaceId != 0)
            TxtPlace.setText(ActivityProductOrder.PlaceName);

        RecyclerView.LayoutManager manager = new CustomLayoutManager(Master.MasterContext, LinearLayoutManager.HORIZONTAL, false);
        RVCeremonyDates.setLayoutManager(manager);

        AdapterCeremonyDate adapter = new AdapterCeremonyDate(CeremonyDates);
        RVCeremonyDates.setAdapter(adapter);

        // LinearSnapHelper settles the item nearest the centre when a fling ends; the idle handler
        // in the scroll listener then highlights and stores that item.
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(RVCeremonyDates);

        // Delayed by 200 ms so the list has items laid out first. Position 5 is the fourth real
        // date (today plus three days), because positions 0 and 1 are placeholders.
        Master.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                RVCeremonyDates.getLayoutManager().scrollToPosition(5);
            }
        }, 200);

        EdtCeremonyOwnerName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    LayoutCeremonyOwnerFrame.setBackground(getResources().getDrawable(R.drawable.custom_background_21));
                } else {
                    LayoutCeremonyOwnerFrame.setBackground(getResources().getDrawable(R.drawable.custom_background_28));
                }
            }
        });

        // Opening the spinner turns the arrow from 0 to 180 degrees over 300 ms and highlights the
        // frame; closing it turns the arrow back and restores the frame.
        SpnrCeremonyType.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                ObjectAnimator
                        .ofFloat(ImgCeremonyTypeDropDown, "Rotation", 0f, 180f)
                        .setDuration(300).start();
                LayoutCeremonyTypeFrame.setBackground(getResources().getDrawable(R.drawable.custom_background_21));
                // Clearing focus fires the name field's focus listener, so opening the spinner
                // with an empty name also shows the missing-name toast.
                EdtCeremonyOwnerName.clearFocus();
            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                ObjectAnimator
                        .ofFloat(ImgCeremonyTypeDropDown, "Rotation", 180f, 0f)
                        .setDuration(300).start();
                LayoutCeremonyTypeFrame.setBackground(getResources().getDrawable(R.drawable.custom_background_28));

                // Testing the list first keeps getSelectedItem from being read when no types were
                // loaded. Position 0 holds the placeholder text, so closing on it shows the toast.
                if (CeremonyTypeList.isEmpty() || spinner.getSelectedItem().toString().equals("انتخاب کنید"))
                    Toast.makeText(getContext(), "نوع مراسم انتخاب نشده است", Toast.LENGTH_SHORT).show();
            }
        });

        // Each tap creates a new sheet, and that sheet downloads the place list again.
        TxtPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EdtCeremonyOwnerName.clearFocus();
                LayoutPlaceFrame.setBackground(getResources().getDrawable(R.drawable.custom_background_21));

                PlaceListBottomSheet ceremonyPlaceBottomSheet = new PlaceListBottomSheet();
                ceremonyPlaceBottomSheet.show(getActivity().getSupportFragmentManager(), "CeremonyPlaceBottomSheet");
            }
        });

        EdtCeremonyOwnerName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This listener replaces the one set above, so it also switches the frame.
                LayoutCeremonyOwnerFrame.setBackground(getResources().getDrawable(hasFocus ? R.drawable.custom_background_21 : R.drawable.custom_background_28));
                // The check runs only when focus leaves; blank input, including spaces only,
                // counts as empty because of the trim.
                if (!hasFocus) {
                    if (EdtCeremonyOwnerName.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getContext(), "نام مرحوم انتخاب نشده است", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        RVCeremonyDates.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // On every state change, including drag start and settling, each visible item is
                // reset to the plain background, so only the idle branch below leaves one item
                // highlighted.
                int firstVisible = ((LinearLayoutManager) RVCeremonyDates.getLayoutManager())
                        .findFirstVisibleItemPosition();
                int lastVisible = ((LinearLayoutManager) RVCeremonyDates.getLayoutManager())
                        .findLastVisibleItemPosition();
                for (int i = firstVisible ; i <= lastVisible ; i++) {
                    AdapterCeremonyDate.MyViewHolder holder = (AdapterCeremonyDate.MyViewHolder)
                    RVCeremonyDates.getLayoutManager().findViewByPosition(i).getTag();
                    holder.mainLayout.setBackground(
                            getResources()
                                    .getDrawable(R.drawable.custom_background_27)
                    );
                }
                // Only when scrolling stops is the item after the first fully visible one
                // highlighted and stored. With positions 4, 5 and 6 fully visible, position 5 is
                // highlighted and CeremonyDate becomes CeremonyDates.get(5). CeremonyDate stays
                // null until the first idle state, and is null while a placeholder is in that slot
                // at either end of the list; the next-step check reports both as no date chosen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstCompletelyVisible = ((LinearLayoutManager) RVCeremonyDates.getLayoutManager())
                            .findFirstCompletelyVisibleItemPosition();
                    AdapterCeremonyDate.MyViewHolder holder = (AdapterCeremonyDate.MyViewHolder)
                            RVCeremonyDates.getLayoutManager().findViewByPosition(firstCompletelyVisible+1).getTag();
                    holder.mainLayout.setBackground(
                            getResources()
                                    .getDrawable(R.drawable.custom_background_29)
                    );
                    CeremonyDate = CeremonyDates.get(firstCompletelyVisible+1).FirstLast ? null : CeremonyDates.get(firstCompletelyVisible+1);
                }
            }
        });

        // Checks name, then type, then place, then date, and stops at the first one that fails
        // with its own toast; values are copied into the activity only when all four pass.
        LayoutNextLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EdtCeremonyOwnerName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getContext(), "نام مرحوم انتخاب نشده است", Toast.LENGTH_SHORT).show();
                } else if (CeremonyTypeList.isEmpty()
                        || SpnrCeremonyType.getSelectedItem().toString().equals("انتخاب کنید")
                        ) {
                    Toast.makeText(getContext(), "نوع مراسم انتخاب نشده است", Toast.LENGTH_SHORT).show();
                } else {
                    // This class's static PlaceId, which only the bottom sheet's choose callbacks
                    // set.
                    if (PlaceId == 0) {
                        Toast.makeText(getContext(), "محل برگزاری مراسم تعیین نشده است", Toast.LENGTH_SHORT).show();
                    } else {
                        if (CeremonyDate == null) {
                            Toast.makeText(getContext(), "تاریخ مراسم تعیین نشده است", Toast.LENGTH_SHORT).show();
                        } else {
                            ActivityProductOrder.CeremonyOwnerName = EdtCeremonyOwnerName.getText().toString().trim();
                            // Subtracting one skips the placeholder: spinner position 3 maps to
                            // CeremonyTypeList index 2.
                            ActivityProductOrder.CeremonyType =
                                    CeremonyTypeList.get(SpnrCeremonyType.getSelectedItemPosition() - 1);
                            ActivityProductOrder.PlaceId = PlaceId;
                            ActivityProductOrder.PlaceName = PlaceName;
                            ActivityProductOrder.CeremonyDate = CeremonyDate;
                            // When no radio button is checked, CeremonyTime keeps whatever value
                            // it already held.
                            if (RdSobh.isChecked())
                                ActivityProductOrder.CeremonyTime = "صبح";
                            else if (RdAsr.isChecked())
                                ActivityProductOrder.CeremonyTime = "عصر";
                            else if (RdShab.isChecked())
                                ActivityProductOrder.CeremonyTime = "شب";

                            // After 250 ms step 1 is confirmed and the pager moves smoothly to
                            // page index 1.
                            Master.HANDLER.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityProductOrder.confirmStep(1);
                                    ActivityProductOrder.vPagerOrderSteps.setCurrentItem(1, true);
                                }
                            }, 250);
                        }
                    }
                }
            }
        });

        return view;
    }

    /**
     * The two placeholder entries at each end, flagged true in their last argument, let the first
     * and last real dates reach the selected slot, which is the item after the first fully visible
     * one. With position 1 first fully visible, index 2 (today) is selected.
     */
    private void fillCeremonyDateList() {
        // A rebuilt page view starts the list again.
        CeremonyDates.clear();
        ModelCeremonyDate m = new ModelCeremonyDate(0, 0, 0, "", "", true);
        CeremonyDates.add(m);
        m = new ModelCeremonyDate(0, 0, 0, "", "", true);
        CeremonyDates.add(m);

        // Runs for i = 0 through 10 inclusive, giving eleven dates from today to today plus ten
        // days.
        for (int i = 0; i <= 10; i++) {
            // A fresh Calendar for each pass starts from now and adds i days. Calendar rolls over
            // months and years, so day 30 of a 31-day month plus 5 gives day 4 of the next month.
            Calendar calendar = Calendar.getInstance();
            // Locale.ENGLISH keeps the formatted yyyy-MM-dd string in Latin digits whatever the
            // device locale is.
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            calendar.add(Calendar.DAY_OF_MONTH, i);// number of days to add
            Date d2 = calendar.getTime();

            String gDate = sdfDate.format(d2);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, so one is added to get a month from 1 to 12.
            int month = calendar.get(Calendar.MONTH) + 1;
            int year = calendar.get(Calendar.YEAR);

            String weekday = "";
            // Calendar numbers the days of the week from 1 for Sunday to 7 for Saturday; each
            // value picks the matching weekday label.
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case 1:
                    weekday = "یکشنبه ";
                    break;
                case 2:
                    weekday = "دوشنبه ";
                    break;
                case 3:
                    weekday = "سه شنبه";
                    break;
                case 4:
                    weekday = "چهارشنبه ";
                    break;
                case 5:
                    weekday = "پنج شنبه ";
                    break;
                case 6:
                    weekday = "جمعه ";
                    break;
                case 7:
                    weekday = "شنبه ";
            }
            // The model receives the day, month and year read back from ut after
            // GregorianToPersian, together with the weekday label and the Gregorian string.
            UtilityDate ut = new UtilityDate();
            ut.GregorianToPersian(year, month, day);
            m = new ModelCeremonyDate(ut.getDay(), ut.getMonth(), ut.getYear(), weekday, gDate, false);
            CeremonyDates.add(m);
        }

        m = new ModelCeremonyDate(0, 0, 0, "", "", true);
        CeremonyDates.add(m);
        m = new ModelCeremonyDate(0, 0, 0, "", "", true);
        CeremonyDates.add(m);
    }

    /**
     * When the network is not reachable nothing is requested and the spinner gets no adapter, so
     * both the close-spinner check and the next-step check report no type chosen.
     */
    private void fillCeremonyTypeSpinner() {
        if (Lib.isNetworkReachable(Master.MasterContext)) {
            PrgCeremonyType.setVisibility(View.VISIBLE);
            ImgCeremonyTypeDropDown.setVisibility(View.GONE);

            // Filled in step with CeremonyTypeList, except that only this list holds the
            // placeholder at index 0.
            ArrayList<String> spinnerItems = new ArrayList<>();

            JsonArrayRequest arrayRequest = new JsonArrayRequest(
                    Request.Method.GET,
                    Master.GET_CEREMONY_TYPE_URL,
                    null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // On an empty array no adapter is set and the progress bar stays
                            // visible.
                            if (response.length() != 0) {
                                try {
                                    spinnerItems.add("انتخاب کنید");
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject object = response.getJSONObject(i);
                                        int cTypeId = object.getInt("CeremonyTypeId");
                                        String cTypetile = object.getString("CeremonyTypeName");

                                        CeremonyType type = new CeremonyType(cTypeId, cTypetile);
                                        CeremonyTypeList.add(type);
                                        spinnerItems.add(Lib.persianNumber(cTypetile));
                                    }

                                    PrgCeremonyType.setVisibility(View.GONE);
                                    ImgCeremonyTypeDropDown.setVisibility(View.VISIBLE);
                                } catch (JSONException e) {
                                    PrgCeremonyType.setVisibility(View.GONE);
                                    e.printStackTrace();
                                }
                                AdapterSpinner adapter = new AdapterSpinner(Master.MasterContext, R.layout.spinner_item, spinnerItems);
                                SpnrCeremonyType.setAdapter(adapter);
                                // Restores an earlier choice. indexOf matches through
                                // CeremonyType.equals; a result of -1 selects position 0, the
                                // placeholder, and index 2 selects position 3.
                                if (ActivityProductOrder.CeremonyType != null) {
                                    int index =
                                            CeremonyTypeList.indexOf(ActivityProductOrder.CeremonyType);
                                    SpnrCeremonyType.setSelection(index+1);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PrgCeremonyType.setVisibility(View.GONE);
                            error.printStackTrace();
                        }
                    }
            );
            requestQueue.add(arrayRequest);
        }
    }

    /**
     * Static nested class, so it reaches the outer page only through the static fields; choosing a
     * row writes PlaceId, PlaceName and the TxtPlace label.
     */
    public static class PlaceListBottomSheet extends BottomSheetDialogFragment {

        ProgressBar prgLoading;
        LinearLayout btsMainLayout, btsViewContainer;
        EditText edtSearch;
        Button btnSearch;
        /**
         * Every place from the response; the search button filters this list instead of requesting
         * again.
         */
        ArrayList<ModelPlace> placeList = new ArrayList<>();
        CustomInfo9 errorInfo;
        BottomSheetBehavior mBehavior;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // All content, listeners and the place request are set up here, so each new sheet
            // loads the places afresh.
            final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
            View view = View.inflate(getContext(), R.layout.bottomsheet_a_product_order_place, null);

            btsMainLayout = view.findViewById(R.id.layout_bSheet_a_productOrder_main);
            btsViewContainer = view.findViewById(R.id.layout_bSheet_a_productOrder_container);
            edtSearch = view.findViewById(R.id.edt_bSheet_a_productOrder);
            btnSearch = view.findViewById(R.id.btn_bSheet_a_productOrder_search);
            errorInfo = view.findViewById(R.id.customInfo9_bSheet_a_productOrder);
            prgLoading = view.findViewById(R.id.prgbar_bSheet_a_productOrder);

            dialog.setContentView(view);
            Lib.persianize(btsMainLayout);

            // The content view has a parent only after setContentView, so this line must stay
            // after that call.
            mBehavior = BottomSheetBehavior.from((View) view.getParent());
            mBehavior.setHideable(true);
            mBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Any drag is answered by setting the state back to expanded, so the sheet
                    // stays fully open while dragged.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });

            if (Lib.isNetworkReachable(getContext())) {
                JsonArrayRequest arrayRequest = new JsonArrayRequest(
                        Request.Method.GET,
                        Master.GET_CEREMONY_PLACES_URL,
                        null,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                // On an empty array the progress bar stays visible and no error is
                                // shown.
                                if (response.length() != 0) {
                                    prgLoading.setVisibility(View.INVISIBLE);
                                    try {
                                        for (int i = 0; i < response.length(); i++) {
                                            JSONObject object = response.getJSONObject(i);
                                            int placeId = object.getInt("PlaceId");
                                            String placeName = object.getString("PlaceName");
                                            String address = object.getString("Address");
                                            // A JSON null read through getString comes back as the
                                            // text null, so both that text and an empty string
                                            // fall back to the no-address label.
                                            if (address == null
                                                    || object.getString("Address").isEmpty()
                                                    || object.getString("Address").equals("null"))
                                                address = "بدون آدرس";
                                            else
                                                address = object.getString("Address");

                                            placeList.add(new ModelPlace(placeId, placeName, address));

                                            // Each place becomes a row. Choosing it stores the id
                                            // and name in the outer static fields, updates the
                                            // label, closes the sheet and restores the frame
                                            // background.
                                            CustomInfo11 info = new CustomInfo11(Master.MasterContext);
                                            info.initProperties(placeId, placeName, address, new ChoosePlaceListener() {
                                                @Override
                                                public void onPlaceChoosed(int placeId, String placeName, String address) {
                                                    PlaceId = placeId;
                                                    PlaceName = placeName;
                                                    TxtPlace.setText(PlaceName);
                                                    edtSearch.clearFocus();
                                                    dialog.dismiss();
                                                    LayoutPlaceFrame.setBackground(getResources().getDrawable(R.drawable.custom_background_28));
                                                }
                                            });
                                            btsViewContainer.addView(info);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        prgLoading.setVisibility(View.GONE);
                                        errorInfo.initProperites("خطا در دریافت اطلاعات", getResources().getDrawable(R.drawable.ic_error));
                                        btsViewContainer.setVisibility(View.INVISIBLE);
                                        errorInfo.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                prgLoading.setVisibility(View.GONE);
                                errorInfo.initProperites("خطا در دریافت اطلاعات", getResources().getDrawable(R.drawable.ic_error));
                                btsViewContainer.setVisibility(View.INVISIBLE);
                                errorInfo.setVisibility(View.VISIBLE);
                            }
                        }
                );
                Master.requestQueue.add(arrayRequest);
            } else {
                // Without network nothing is requested; the error view shows an offline message
                // and icon in place of the list.
                prgLoading.setVisibility(View.GONE);
                errorInfo.initProperites("خطا در برقراری ارتباط با اینترنت", getResources().getDrawable(R.drawable.ic_cloud_off));
                btsViewContainer.setVisibility(View.INVISIBLE);
                errorInfo.setVisibility(View.VISIBLE);
            }

            // Rebuilds the rows from placeList, keeping names that contain the typed text
            // anywhere, case-sensitively; empty text matches every place. Nothing happens while
            // placeList is empty.
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (placeList.size() > 0) {
                        prgLoading.setVisibility(View.VISIBLE);
                        btsViewContainer.removeAllViews();

                        String text = edtSearch.getText().toString();

                        for (int i = 0; i < placeList.size(); i++) {
                            if (placeList.get(i).getPlaceName().contains(text)) {
                                // Hidden as soon as the first match is found; the check after the
                                // loop covers the case with no match.
                                prgLoading.setVisibility(View.GONE);

                                CustomInfo11 info = new CustomInfo11(Master.MasterContext);
                                info.initProperties(placeList.get(i).getPlaceId(),
                                        placeList.get(i).getPlaceName(),
                                        placeList.get(i).getPlaceAddress(),
                                        new ChoosePlaceListener() {
                                            @Override
                                            public void onPlaceChoosed(int placeId, String placeName, String address) {
                                                PlaceId = placeId;
                                                PlaceName = placeName;
                                                TxtPlace.setText(placeName);
                                                edtSearch.clearFocus();
                                                dialog.dismiss();
                                                LayoutPlaceFrame.setBackground(getResources().getDrawable(R.drawable.custom_background_28));
                                            }
                                        });
                                btsViewContainer.addView(info);
                            }
                        }
                        // No row was added, so no place name contains the text.
                        if (btsViewContainer.getChildCount() == 0 ) {
                            prgLoading.setVisibility(View.GONE);
                            Toast.makeText(Master.MasterContext, "مکانی با این اطلاعات یافت نشد", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });

            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Expanded again once the dialog has started and is visible.
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);
            if (TxtPlace.getText().toString().equals("انتخاب کنید")) {
                Toast.makeText(getContext(), "محل برگزاری مراسم تعیین نشده است", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Scales each visible child by its horizontal distance from the list's centre, so the centred
     * date is full size and items toward the edges shrink.
     */
    public class CustomLayoutManager extends LinearLayoutManager {

        //at what distance views start to shrink, between 0 and 1
        private final float mShrinkDistance = 0.75f;
        private final float mShrinkAmount = 0.50f;  //how much to shrink (0.25 means scale down to 75% size)

        public CustomLayoutManager(Context context) {
            super(context);
        }

        public CustomLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public CustomLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {

            // The base class moves the children first, so the scales below are computed from their
            // new positions; its return value is passed back unchanged.
            int scrolled = super.scrollHorizontallyBy(dx, recycler, state);

            // With a width of 1000, midpoint is 500, d1 is 375 and s1 is 0.5. A child centred at
            // 500 gets scale 1, one at 312.5 gets 0.75, and one at 100 is clamped to distance 375
            // and gets 0.5.
            float midpoint = getWidth() / 2.f;
            float d0 = 0.f;
            float d1 = mShrinkDistance * midpoint;
            float s0 = 1.f;
            float s1 = 1.f - mShrinkAmount;

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                float childMidpoint = (getDecoratedRight(child) + getDecoratedLeft(child)) / 2.f;
                // Clamping to d1 keeps every child past that distance at the smallest scale
                // instead of shrinking further.
                float d = Math.min(d1, Math.abs(midpoint - childMidpoint));
                float scale = s0 + (s1 - s0) * (d - d0) / (d1 - d0);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }

            return scrolled;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);
            // A zero-distance scroll applies the scaling right after each layout, before the user
            // scrolls at all.
            scrollHorizontallyBy(0, recycler, state);
        }
    }

}
