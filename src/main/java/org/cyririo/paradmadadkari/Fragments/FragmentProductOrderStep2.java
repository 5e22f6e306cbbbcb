/*
 * Runs the second step of a product-order pager. The user enters an Ehdakonandeh name, picks a
 * product type, then picks a product of that type, and saves the choice as an order row. Further
 * rows can be added, and existing rows edited, through the nested OrderBottomSheet. Product types
 * and products are fetched from two JSON endpoints into static lists, and the product spinner is
 * filled by filtering products on the selected type's id. The fragment and the sheet share static
 * lists and views: OrderList and OrderViewList are appended to and removed from together, so one
 * index addresses a row's model and its view. Moving to the next step sums the order prices into
 * FragmentProductOrderStep3 and fills its summary from ActivityProductOrder.
 */
package org.cyririo.paradmadadkari.Fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import org.cyririo.paradmadadkari.Activities.ActivityProductOrder;
import org.cyririo.paradmadadkari.Adapters.AdapterSpinner;
import org.cyririo.paradmadadkari.CustomViews.CustomInfo12;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Models.ModelPOrderStep2;
import org.cyririo.paradmadadkari.Models.ModelProduct;
import org.cyririo.paradmadadkari.Models.ModelProductType;
import org.cyririo.paradmadadkari.Other.CustomSpinner;
import org.cyririo.paradmadadkari.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is static so that the static nested OrderBottomSheet and the static animateAddViews
 * can reach it. The lists outlive any single view, and each onCreateView call reassigns the static
 * view fields to the newly inflated layout.
 */
public class FragmentProductOrderStep2 extends Fragment {
    /**
     * Kept static so Edit buttons on rows created from the bottom sheet can still reach a
     * FragmentManager after that sheet has been dismissed.
     */
    public static FragmentActivity activity;
    /**
     * Filled from the types endpoint. The type spinner holds a placeholder at position 0 and this
     * list after it, so spinner position p (p ≥ 1) maps to index p - 1. For example, position 2 is
     * ProductTypeList.get(1).
     */
    public static ArrayList<ModelProductType> ProductTypeList = new ArrayList<>();
    /**
     * Products of every type, in server order. A filtered copy for one type id is rebuilt wherever
     * a product is chosen. Its order matches the product spinner entries after the placeholder, so
     * spinner position k maps to filtered index k - 1.
     */
    public static ArrayList<ModelProduct> ProductList = new ArrayList<>();
    /**
     * One entry per saved row. The Edit handlers and OrderListIndex in the sheet index into this
     * list, and the same index is used in OrderViewList.
     */
    public static ArrayList<ModelPOrderStep2> OrderList = new ArrayList<>();
    /**
     * Row views in the same order as OrderList, because every add and every delete touches both
     * lists.
     */
    public static ArrayList<CustomInfo12> OrderViewList = new ArrayList<>();
    private LinearLayout ProductTypeFrame, ProductFrame, EhdakonandehFrame;
    private TextView TxtEhdakonandehError, TxtProductTypeError, TxtProductError, TxtProductPrice, TxtSaveOrder;
    // Static, as OrderBottomSheet resets this form when its last row is deleted.
    private static EditText EdtEhdakonandeh;
    /**
     * Static so the sheet's delete handler can return both spinners to the placeholder when the
     * last row is removed.
     */
    private static CustomSpinner SpinnerProductType, SpinnerProduct;
    private ImageView ImgProductTypeDropDown, ImgProductDropDown;
    private ProgressBar PrgProductType;
    RequestQueue requestQueue;
    /**
     * Static so that animateAddViews and the sheet can hide these add and navigation controls,
     * then fade them back in.
     */
    public static TextView TxtAddOrder;
    public static LinearLayout MainLayout, OrderContainer, InputLayout, OrderListLayout, NavigationContainer, LayoutPreviousLevel1, LayoutPreviousLevel2, LayoutNextLevel;
    public static RelativeLayout AddOrderLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app's one queue, built on the application-wide context.
        requestQueue = Master.requestQueue;
        // Captured here, before any view exists, for the static Edit handlers created inside the
        // sheet.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, binds every view, starts both fetches, and wires all listeners. The
        // fetches return asynchronously and in either order.
        View view = inflater.inflate(R.layout.fragment_product_order_step2, container, false);
        MainLayout = view.findViewById(R.id.layout_f_productOrder_vPager_step2_main);
        InputLayout = view.findViewById(R.id.layout_input_container);
        OrderListLayout = view.findViewById(R.id.layout_orderList);
        OrderContainer = view.findViewById(R.id.layout_order_container);
        EhdakonandehFrame = view.findViewById(R.id.layout_ehdakonandeh_frame);
        TxtEhdakonandehError = view.findViewById(R.id.txt_ehdakonandeh_error);
        EdtEhdakonandeh = view.findViewById(R.id.edt_ehdakonandeh);
        ProductTypeFrame = view.findViewById(R.id.layout_productType_frame);
        TxtProductTypeError = view.findViewById(R.id.txt_productType_error);
        SpinnerProductType = view.findViewById(R.id.spinner_productType);
        PrgProductType = view.findViewById(R.id.prgbar_productType);
        ImgProductTypeDropDown = view.findViewById(R.id.img_productType_dropDown);
        ProductFrame = view.findViewById(R.id.layout_product_frame);
        TxtProductError = view.findViewById(R.id.txt_product_error);
        SpinnerProduct = view.findViewById(R.id.spinner_product);
        ImgProductDropDown = view.findViewById(R.id.img_product_dropDown);
        TxtProductPrice = view.findViewById(R.id.txt_product_price);
        TxtSaveOrder = view.findViewById(R.id.txt_saveOrder);
        AddOrderLayout = view.findViewById(R.id.layout_add_order);
        TxtAddOrder = view.findViewById(R.id.txt_add_order);
        NavigationContainer = view.findViewById(R.id.layout_navigationContainer);
        LayoutNextLevel = view.findViewById(R.id.layout_nextLevel);
        LayoutPreviousLevel1 = view.findViewById(R.id.layout_previousLevel_1);
        LayoutPreviousLevel2 = view.findViewById(R.id.layout_previousLevel_2);
        // Both requests run in parallel. If a type is selected before products arrive, the type
        // listener sees an empty ProductList and leaves the product spinner unchanged.
        getProductTypesFromInternet();
        getProductsFromInternet();
        Lib.persianize(MainLayout);
        // Swaps the frame between the focused drawable (21) and the unfocused one (28). The
        // spinners use the same pair when they open and close.
        EdtEhdakonandeh.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    EhdakonandehFrame.setBackground(getContext().getResources().getDrawable(R.drawable.custom_background_21));
                } else {
                    EhdakonandehFrame.setBackground(getContext().getResources().getDrawable(R.drawable.custom_background_28));
                }
            }
        });
        EdtEhdakonandeh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The error label is hidden as soon as any text exists. Clearing the field does
                // not show it again; only the save check brings it back.
                if (!editable.toString().isEmpty()) {
                    TxtEhdakonandehError.setVisibility(View.INVISIBLE);
                }
            }
        });
        SpinnerProductType.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                // Rotates the drop-down arrow 180° over 300 ms when the spinner opens. The close
                // handler rotates it back, so the two calls must stay paired.
                ObjectAnimator Anim = ObjectAnimator.ofFloat(ImgProductTypeDropDown, "Rotation", 0f, 180f).setDuration(300);
                Anim.start();
                ProductTypeFrame.setBackground(Master.MasterContext.getResources().getDrawable(R.drawable.custom_background_21));
                // Removes focus from the name field so its frame returns to the unfocused
                // background while a spinner is open.
                EdtEhdakonandeh.clearFocus();
            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                ObjectAnimator Anim = ObjectAnimator.ofFloat(ImgProductTypeDropDown, "Rotation", 180f, 0f).setDuration(300);
                Anim.start();
                ProductTypeFrame.setBackground(Master.MasterContext.getResources().getDrawable(R.drawable.custom_background_28));
            }
        });
        SpinnerProduct.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                // The product list is meaningless without a type. With no types loaded, or with
                // the placeholder selected, it shows a toast instead of animating open.
                if (ProductTypeList.isEmpty() || SpinnerProductType.getSelectedItemPosition() == 0) {
                    Toast.makeText(getContext(), "ابتدا نوع اهدایی را مشخص نمایید", Toast.LENGTH_SHORT).show();
                } else {
                    ObjectAnimator Anim = ObjectAnimator.ofFloat(ImgProductDropDown, "Rotation", 0f, 180f).setDuration(300);
                    Anim.start();
                    ProductFrame.setBackground(Master.MasterContext.getResources().getDrawable(R.drawable.custom_background_21));
                }
                EdtEhdakonandeh.clearFocus();
            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                // With a null adapter there is no selected item, and in that case the arrow and
                // frame are left as they are.
                if (SpinnerProduct.getSelectedItem() == null) {
                } else {
                    ObjectAnimator Anim = ObjectAnimator.ofFloat(ImgProductDropDown, "Rotation", 180f, 0f).setDuration(300);
                    Anim.start();
                    ProductFrame.setBackground(Master.MasterContext.getResources().getDrawable(R.drawable.custom_background_28));
                }
            }
        });
        SpinnerProductType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignored until types have loaded. Any type change resets the price to "-" because
                // the previous product no longer applies.
                if (!ProductTypeList.isEmpty()) {
                    TxtProductPrice.setText("-");
                    if (SpinnerProductType.getSelectedItemPosition() != 0) {
                        TxtProductTypeError.setVisibility(View.INVISIBLE);
                        // Converts the spinner position to a list index with -1 to skip the
                        // placeholder. With types [id 3, id 7], position 2 gives id 7.
                        int x = ProductTypeList.get(SpinnerProductType.getSelectedItemPosition() - 1).getProductTypeId();
                        if (!ProductList.isEmpty()) {
                            // The placeholder goes first, then the matching names in ProductList
                            // order. With products of types [A, B, A] and type A chosen, the
                            // entries are [placeholder, product 0, product 2].
                            ArrayList<String> SpinnerItems = new ArrayList<>();
                            SpinnerItems.add("انتخاب کنید");
                            for (int i1 = 0; i1 < ProductList.size(); i1++) {
                                if (ProductList.get(i1).getProductTypeId() == x) {
                                    SpinnerItems.add(ProductList.get(i1).getProductName());
                                }
                            }
                            SpinnerProduct.setAdapter(null);
                            if (SpinnerItems.size() > 0) {
                                SpinnerProduct.setAdapter(new AdapterSpinner(getContext(), R.layout.spinner_item, SpinnerItems));
                            }
                        }
                    } else {
                        // Choosing the placeholder type removes the product adapter. This makes
                        // the save check report a product error until a real type is chosen.
                        SpinnerProduct.setAdapter(null);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        SpinnerProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The placeholder is detected by its text. Alpha is forced back to 1 because
                // choosing a real product sets it to 0 before fading in.
                if (SpinnerProduct.getSelectedItem().toString().equals("انتخاب کنید")) {
                    TxtProductPrice.setText("-");
                    TxtProductPrice.setAlpha(1);
                } else {
                    TxtProductError.setVisibility(View.INVISIBLE);
                    for (int i1 = 0; i1 < ProductList.size(); i1++) {
                        // The selected name is matched against ProductList after both sides go
                        // through Lib.persianNumber. A match only triggers the update; the price
                        // shown comes from the filtered list at the spinner position.
                        if (Lib.persianNumber(ProductList.get(i1).getProductName()).equals(Lib.persianNumber(SpinnerProduct.getSelectedItem().toString()))) {
                            int x = ProductTypeList.get(SpinnerProductType.getSelectedItemPosition() - 1).getProductTypeId();
                            ArrayList<ModelProduct> array = new ArrayList<>();
                            for (ModelProduct i2 : ProductList) {
                                if (i2.getProductTypeId() == x) {
                                    array.add(i2);
                                }
                            }
                            // The price is hidden before its text changes. 180 ms later it fades
                            // from 0 to 1 while sliding down 20 px into place over 200 ms.
                            TxtProductPrice.setAlpha(0);
                            // The integer price is grouped by Lib.separateAmount, converted by
                            // Lib.persianNumber, and followed by the rial suffix.
                            TxtProductPrice.setText(Lib.persianNumber(Lib.separateAmount(String.valueOf(array.get(SpinnerProduct.getSelectedItemPosition() - 1).getProductPrice()))) + " ریال");
                            Master.HANDLER.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ObjectAnimator txtProductPriceAlpha = ObjectAnimator.ofFloat(TxtProductPrice, "Alpha", 0f, 1f).setDuration(200);
                                    ObjectAnimator txtProductPriceTransY = ObjectAnimator.ofFloat(TxtProductPrice, "TranslationY", TxtProductPrice.getTranslationY() - 20, TxtProductPrice.getTranslationY()).setDuration(200);
                                    txtProductPriceTransY.setInterpolator(new AccelerateDecelerateInterpolator());
                                    AnimatorSet animatorSet = new AnimatorSet();
                                    animatorSet.playTogether(txtProductPriceAlpha, txtProductPriceTransY);
                                    animatorSet.start();
                                }
                            }, 180);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Hides every error first, then shows one per failing check. Only the current problems
        // stay visible, and all three are reported at once.
        TxtSaveOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                //Hide All Errors
                TxtEhdakonandehError.setVisibility(View.INVISIBLE);
                TxtProductTypeError.setVisibility(View.INVISIBLE);
                TxtProductError.setVisibility(View.INVISIBLE);
                //Add Some Errors
                boolean ErrorExist = false;
                if (EdtEhdakonandeh.getText().toString().trim().isEmpty()) {
                    TxtEhdakonandehError.setVisibility(View.VISIBLE);
                    ErrorExist = true;
                }
                // The type is invalid when no types loaded, when the placeholder is selected, or
                // when the spinner has no adapter.
                if (ProductTypeList.isEmpty() || SpinnerProductType.getSelectedItemPosition() == 0 || SpinnerProductType.getAdapter() == null) {
                    TxtProductTypeError.setVisibility(View.VISIBLE);
                    ErrorExist = true;
                }
                // The product is invalid under the same conditions. The adapter is null whenever
                // the placeholder type was chosen.
                if (ProductList.isEmpty() || SpinnerProduct.getSelectedItemPosition() == 0 || SpinnerProduct.getAdapter() == null) {
                    TxtProductError.setVisibility(View.VISIBLE);
                    ErrorExist = true;
                }
                // On a valid save the form is replaced by the row list: the input area and the
                // first previous-step button are hidden and the list is shown.
                if (!ErrorExist) {
                    CustomInfo12 view = new CustomInfo12(getContext());
                    InputLayout.setVisibility(View.GONE);
                    LayoutPreviousLevel1.setVisibility(View.GONE);
                    OrderListLayout.setVisibility(View.VISIBLE);
                    OrderContainer.addView(view);
                    // Rebuilds the filtered product list for the selected type so that the product
                    // spinner position, minus 1, picks the product object.
                    int x = ProductTypeList.get(SpinnerProductType.getSelectedItemPosition() - 1).getProductTypeId();
                    ArrayList<ModelProduct> array = new ArrayList<>();
                    for (ModelProduct i : ProductList) {
                        if (i.getProductTypeId() == x) {
                            array.add(i);
                        }
                    }
                    ModelPOrderStep2 Order = new ModelPOrderStep2(EdtEhdakonandeh.getText().toString(), array.get(SpinnerProduct.getSelectedItemPosition() - 1));
                    OrderList.add(Order);
                    view.initProperties(Order);
                    view.EditLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OrderBottomSheet orderBottomSheet = new OrderBottomSheet();
                            // The row's index is looked up when Edit is clicked rather than
                            // captured now, because deleting an earlier row shifts later indices.
                            orderBottomSheet.initProperties(false,OrderList.indexOf(Order));
                            orderBottomSheet.show(getActivity().getSupportFragmentManager(), "OrdereBottomSheet");
                        }
                    });
                    view.DeleteLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view1) {
                            // The add and navigation controls are hidden first so they can fade in
                            // again afterwards. The row's view and model then leave both lists
                            // together.
                            AddOrderLayout.setVisibility(View.GONE);
                            TxtAddOrder.setVisibility(View.GONE);
                            NavigationContainer.setVisibility(View.GONE);
                            OrderContainer.removeView(view);
                            OrderViewList.remove(view);
                            OrderList.remove(Order);
                            // When the last row is removed, the step returns to the empty form.
                            // The name is cleared and both spinners go back to the placeholder; if
                            // the type selection changes, its listener clears the product adapter.
                            if (OrderList.isEmpty()) {
                                AddOrderLayout.setVisibility(View.GONE);
                                TxtAddOrder.setVisibility(View.GONE);
                                NavigationContainer.setVisibility(View.GONE);
                                OrderListLayout.setVisibility(View.GONE);
                                EdtEhdakonandeh.setText("", TextView.BufferType.EDITABLE);
                                SpinnerProductType.setSelection(0);
                                SpinnerProduct.setSelection(0);

                                // Set to alpha 0 before becoming visible so the form does not
                                // flash at full opacity. The form and the previous button fade in
                                // together after 400 ms.
                                InputLayout.setAlpha(0);
                                InputLayout.setVisibility(View.VISIBLE);
                                LayoutPreviousLevel1.setAlpha(0);
                                LayoutPreviousLevel1.setVisibility(View.VISIBLE);
                                Master.HANDLER.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ObjectAnimator InputLayoutAlpha = ObjectAnimator.ofFloat(InputLayout, "Alpha", 0f, 1f).setDuration(200);
                                        ObjectAnimator LayoutPreviousLevel1Alpha = ObjectAnimator.ofFloat(LayoutPreviousLevel1, "Alpha", 0f, 1f).setDuration(200);
                                        AnimatorSet Set = new AnimatorSet();
                                        Set.playTogether(InputLayoutAlpha, LayoutPreviousLevel1Alpha);
                                        Set.start();
                                    }
                                }, 400);
                            } else {
                                // When rows remain, the add and navigation controls come back
                                // through animateAddViews after 500 ms.
                                Master.HANDLER.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        animateAddViews();
                                    }
                                }, 500);
                            }
                        }
                    });
                    // Appended right after OrderList.add for the same order, which keeps both
                    // lists aligned by index.
                    OrderViewList.add(view);
                    // The add controls fade in 350 ms after the new row is added.
                    Master.HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateAddViews();
                        }
                    }, 350);
                }
            }
        });
        // Opens the sheet in add mode. Index -1 is passed because add mode never reads
        // OrderListIndex.
        AddOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderBottomSheet orderBottomSheet = new OrderBottomSheet();
                orderBottomSheet.initProperties(true,-1);
                orderBottomSheet.show(getActivity().getSupportFragmentManager(), "OrdereBottomSheet");
            }
        });
        // After 250 ms, resets the step-1 confirm icon's scale to 0 and smoothly scrolls the pager
        // to item 2. Going back selects item 2 here, while going forward selects item 0.
        LayoutPreviousLevel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Master.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityProductOrder.imgStep1Confirm.setScaleX(0f);
                        ActivityProductOrder.imgStep1Confirm.setScaleY(0f);
                        ActivityProductOrder.vPagerOrderSteps.setCurrentItem(2, true);
                    }
                }, 250);
            }
        });
        // Does the same as the first previous-step button. This one sits in the navigation bar
        // shown while rows exist.
        LayoutPreviousLevel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Master.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityProductOrder.imgStep1Confirm.setScaleX(0f);
                        ActivityProductOrder.imgStep1Confirm.setScaleY(0f);
                        ActivityProductOrder.vPagerOrderSteps.setCurrentItem(2, true);
                    }
                }, 250);
            }
        });
        LayoutNextLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GhabzAmount is reset before summing so that pressing next again does not add the
                // same rows twice. For example, orders priced 50000 and 120000 give 170000.
                FragmentProductOrderStep3.GhabzAmount=0;
                for(int i=0;i<OrderList.size();i++){
                    FragmentProductOrderStep3.GhabzAmount+=OrderList.get(i).getProduct().getProductPrice();
                }
                // Writes the formatted total and copies the ceremony details held in
                // ActivityProductOrder's static fields into step 3's summary views.
                FragmentProductOrderStep3.TxtPrice.setText(Lib.persianNumber(Lib.separateAmount(String.valueOf(FragmentProductOrderStep3.GhabzAmount))) + " ریال");
                FragmentProductOrderStep3.TxtMarhoom.setText(ActivityProductOrder.CeremonyOwnerName);
                FragmentProductOrderStep3.TxtCeremonyType.setText(ActivityProductOrder.CeremonyType.getCeremonyTypeName());
                FragmentProductOrderStep3.TxtPlace.setText(ActivityProductOrder.PlaceName);
                FragmentProductOrderStep3.TxtCeremonyDate.setText(Lib.persianNumber(ActivityProductOrder.CeremonyDate.toString()));
                FragmentProductOrderStep3.TxtCeremonyTime.setText(ActivityProductOrder.CeremonyTime);
                // Marks step 2 confirmed, then scrolls the pager to item 0, where step 3's summary
                // was just filled.
                ActivityProductOrder.confirmStep(2);
                ActivityProductOrder.vPagerOrderSteps.setCurrentItem(0,true);
            }
        });
        return view;
    }

    /**
     * Fetches product types only if the network is reachable; otherwise no request is made and the
     * type spinner keeps its current adapter. Each JSON object supplies ProductTypeId and
     * ProductTypeName.
     */
    public void getProductTypesFromInternet() {
        if (Lib.isNetworkReachable(Master.MasterContext)) {
            // Created per call and captured by the listener, so each response builds its spinner
            // entries from scratch.
            final ArrayList<String> SpinnerItems = new ArrayList<>();
            PrgProductType.setVisibility(View.VISIBLE);
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, Master.GET_PRODUCTS_TYPES_URL, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // An empty array hides the progress bar and leaves the previous list
                            // and spinner untouched.
                            PrgProductType.setVisibility(View.GONE);
                            if (response.length() != 0) {
                                // Cleared before refilling so repeated calls do not duplicate
                                // types.
                                ProductTypeList.clear();
                                try {
                                    // The placeholder is added first so that spinner position p
                                    // maps to ProductTypeList index p - 1.
                                    SpinnerItems.add("انتخاب کنید");
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject jsonObjectInside = response.getJSONObject(i);
                                        int x = jsonObjectInside.getInt("ProductTypeId");
                                        // Names are passed through Lib.persianNumber as they load,
                                        // and product names get the same treatment, so the strings
                                        // compared later are in the same form.
                                        String y = Lib.persianNumber(jsonObjectInside.getString("ProductTypeName"));
                                        ProductTypeList.add(new ModelProductType(x, y));
                                    }
                                    for (int i = 0; i < ProductTypeList.size(); i++) {
                                        SpinnerItems.add(ProductTypeList.get(i).getProductTypeName());
                                    }
                                    PrgProductType.setVisibility(View.GONE);
                                    SpinnerProductType.setAdapter(new AdapterSpinner(Master.MasterContext, R.layout.spinner_item, SpinnerItems));
                                    // The arrow is shown only once a real adapter is in place.
                                    ImgProductTypeDropDown.setVisibility(View.VISIBLE);
                                } catch (JSONException e) {
                                    PrgProductType.setVisibility(View.GONE);
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP error, the progress bar is hidden and the error is only
                    // logged. Nothing retries, and the spinner stays as it was.
                    PrgProductType.setVisibility(View.GONE);
                    error.printStackTrace();
                }
            });
            requestQueue.add(jsonArrayRequest);
        }
    }

    /**
     * Fetches every product into ProductList with no progress bar. The product spinner is not
     * touched here; it is filled when a type is selected.
     */
    public void getProductsFromInternet() {
        if (Lib.isNetworkReachable(Master.MasterContext)) {
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, Master.GET_PRODUCTS_URL, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            if (response.length() != 0) {
                                try {
                                    // Cleared only when the response has entries. An empty array
                                    // keeps the previous products.
                                    ProductList.clear();
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject jsonObjectInside = response.getJSONObject(i);
                                        int ProductId = jsonObjectInside.getInt("ProductId");
                                        int ProductTypeId = jsonObjectInside.getInt("ProductTypeId");
                                        String ProductName = Lib.persianNumber(jsonObjectInside.getString("ProductName"));
                                        // ProductPrice is read as an int. Step 3 sums these values
                                        // directly.
                                        int ProductPrice = jsonObjectInside.getInt("ProductPrice");
                                        ModelProduct Product = new ModelProduct(ProductId, ProductTypeId, ProductName, ProductPrice);
                                        ProductList.add(Product);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            requestQueue.add(jsonArrayRequest);
        }
    }

    /**
     * Makes the add button, its label and the navigation bar visible. Each fades from 0 to 1 and
     * slides down 20 px from above, all together over 250 ms. The slide starts from the view's
     * current translation.
     */
    public static void animateAddViews() {
        AddOrderLayout.setVisibility(View.VISIBLE);
        TxtAddOrder.setVisibility(View.VISIBLE);
        NavigationContainer.setVisibility(View.VISIBLE);
        ObjectAnimator AddOrderLayoutAlpha = ObjectAnimator.ofFloat(AddOrderLayout, "Alpha", 0f, 1f).setDuration(250);
        ObjectAnimator AddOrderLayoutTransY = ObjectAnimator.ofFloat(AddOrderLayout, "TranslationY", AddOrderLayout.getTranslationY() - 20, AddOrderLayout.getTranslationY()).setDuration(250);
        AddOrderLayoutTransY.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator TxtAddOrderAlpha = ObjectAnimator.ofFloat(TxtAddOrder, "Alpha", 0f, 1f).setDuration(250);
        ObjectAnimator TxtAddOrderTransY = ObjectAnimator.ofFloat(TxtAddOrder, "TranslationY", TxtAddOrder.getTranslationY() - 20, TxtAddOrder.getTranslationY()).setDuration(250);
        ObjectAnimator NavigationContainerAlpha = ObjectAnimator.ofFloat(NavigationContainer, "Alpha", 0f, 1f).setDuration(250);
        ObjectAnimator NavigationContainerTransY = ObjectAnimator.ofFloat(NavigationContainer, "TranslationY", NavigationContainer.getTranslationY() - 20, NavigationContainer.getTranslationY()).setDuration(250);
        TxtAddOrderTransY.setInterpolator(new AccelerateDecelerateInterpolator());
        AnimatorSet AddOrderLayoutSet = new AnimatorSet();
        AddOrderLayoutSet.playTogether(AddOrderLayoutAlpha, AddOrderLayoutTransY);
        AnimatorSet TxtAddOrderSet = new AnimatorSet();
        TxtAddOrderSet.playTogether(TxtAddOrderAlpha, TxtAddOrderTransY);
        AnimatorSet NavigationContainerSet = new AnimatorSet();
        NavigationContainerSet.playTogether(NavigationContainerAlpha, NavigationContainerTransY);
        AnimatorSet BigSet = new AnimatorSet();
        BigSet.playTogether(AddOrderLayoutSet, TxtAddOrderSet, NavigationContainerSet);
        BigSet.start();
    }

    /**
     * Bottom sheet for adding a row or editing one. Call initProperties before show, because
     * onCreateDialog reads the mode and the index. It edits the host's static lists and views
     * directly, and it reads the types already loaded rather than fetching again.
     */
    public static class OrderBottomSheet extends BottomSheetDialogFragment {
        private BottomSheetBehavior mBehavior;
        private LinearLayout BtsMainLayout, BtsEhdakonandehFrame, BtsProductTypeFrame, BtsProductFrame;
        private TextView BtsTxtEhdakonandehError, BtsTxtProductTypeError, BtsTxtProductError, BtsTxtProductPrice, BtsTxtSave, BtsTxtTitle, BtsTxtCancel;
        private EditText BtsEdtEhdakonandeh;
        private CustomSpinner BtsSpinnerProductType, BtsSpinnerProduct;
        private ImageView BtsImgProductTypeDropDown, BtsImgProductDropDown;
        private boolean AddOrEdit=true; //true=Add & false=Edit
        /**
         * Index into both OrderList and OrderViewList for the row being edited. It is read only in
         * edit mode.
         */
        private int OrderListIndex=0;

        public OrderBottomSheet() {
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
            View view = View.inflate(getContext(), R.layout.bottomsheet_a_product_order_step2, null);
            BtsMainLayout = view.findViewById(R.id.layout_orderBts_main);
            BtsTxtTitle = view.findViewById(R.id.txt_orderBts_title);
            BtsEhdakonandehFrame = view.findViewById(R.id.layout_orderBts_ehdakonandeh_frame);
            BtsTxtEhdakonandehError = view.findViewById(R.id.txt_orderBts_ehdakonandeh_error);
            BtsEdtEhdakonandeh = view.findViewById(R.id.edt_orderBts_ehdakonandeh);
            BtsProductTypeFrame = view.findViewById(R.id.layout_orderBts_productType_frame);
            BtsTxtProductTypeError = view.findViewById(R.id.txt_orderBts_productType_error);
            BtsSpinnerProductType = view.findViewById(R.id.spinner_orderBts_productType);
            BtsImgProductTypeDropDown = view.findViewById(R.id.img_orderBts_productType_dropDown);
            BtsProductFrame = view.findViewById(R.id.layout_orderBts_product_frame);
            BtsTxtProductError = view.findViewById(R.id.txt_orderBts_product_error);
            BtsSpinnerProduct = view.findViewById(R.id.spinner_orderBts_product);
            BtsImgProductDropDown = view.findViewById(R.id.img_orderBts_product_dropDown);
            BtsTxtProductPrice = view.findViewById(R.id.txt_orderBts_product_price);
            BtsTxtSave = view.findViewById(R.id.txt_orderBts_save);
            BtsTxtCancel = view.findViewById(R.id.txt_orderBts_cancel);
            dialog.setContentView(view);

            Lib.persianize(BtsMainLayout);
            // The type spinner is built from ProductTypeList as it is when the dialog is created.
            // Position 0 is the placeholder, as in the host form.
            ArrayList<String> spinnerItems = new ArrayList<>();
            spinnerItems.add("انتخاب کنید");
            for (int i = 0; i < ProductTypeList.size(); i++) {
                spinnerItems.add(ProductTypeList.get(i).getProductTypeName());
            }
            BtsSpinnerProductType.setAdapter(new AdapterSpinner(getContext(), R.layout.spinner_item, spinnerItems));

            if(AddOrEdit){
                BtsTxtTitle.setText("افزودن اهدایی");
            }else {
                BtsTxtTitle.setText("ویرایش اهدایی");
                // Edit mode prefills the name and selects the order's product type.
                BtsEdtEhdakonandeh.setText(OrderList.get(OrderListIndex).getEhdakonandeh(),TextView.BufferType.EDITABLE);
                int x = OrderList.get(OrderListIndex).getProduct().getProductTypeId();
                int y = 0;
                // Finds the position of the order's type id. If no id matches, y stays 0 and the
                // first real type is selected. With ids [3, 7, 9] and type 7, y is 1 and the
                // selection is position 2.
                for (int i = 0; i < ProductTypeList.size(); i++) {
                    if(ProductTypeList.get(i).getProductTypeId()==x){
                        y=i;
                    }
                }
                // The type listener attached below still receives this selection, because spinner
                // selection callbacks are delivered on a later layout pass. That listener then
                // fills the product spinner and preselects the product.
                BtsSpinnerProductType.setSelection(y + 1);
            }

            // The behavior is taken from the content view's parent, which exists only after
            // setContentView.
            mBehavior = BottomSheetBehavior.from((View) view.getParent());
            mBehavior.setHideable(false);
            // Any drag puts the sheet straight back to expanded, so it cannot be dragged down.
            // Together with setHideable(false), it is meant to close through Save or Cancel.
            mBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });
            // Swaps the frame drawable on focus, as the host form does.
            BtsEdtEhdakonandeh.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        BtsEhdakonandehFrame.setBackground(getContext().getResources().getDrawable(R.drawable.custom_background_21));
                    } else {
                        BtsEhdakonandehFrame.setBackground(getContext().getResources().getDrawable(R.drawable.custom_background_28));
                    }
                }
            });
            BtsEdtEhdakonandeh.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        BtsEhdakonandehFrame.setBackground(getContext().getResources().getDrawable(R.drawable.custom_background_21));
                    } else {
                        BtsEhdakonandehFrame.setBackground(getContext().getResources().getDrawable(R.drawable.custom_background_28));
                    }
                }
            });
            BtsEdtEhdakonandeh.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (!editable.toString().isEmpty()) {
                        BtsTxtEhdakonandehError.setVisibility(View.INVISIBLE);
                    }
                }
            });
            BtsSpinnerProductType.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                @Override
                public void onSpinnerOpened(Spinner spinner) {
                    ObjectAnimator Anim = ObjectAnimator.ofFloat(BtsImgProductTypeDropDown, "Rotation", 0f, 180f).setDuration(300);
                    Anim.start();
                    BtsProductTypeFrame.setBackground(Master.MasterContext.getResources().getDrawable(R.drawable.custom_background_21));
                    BtsEdtEhdakonandeh.clearFocus();
                }

                @Override
                public void onSpinnerClosed(Spinner spinner) {
                    ObjectAnimator Anim = ObjectAnimator.ofFloat(BtsImgProductTypeDropDown, "Rotation", 180f, 0f).setDuration(300);
                    Anim.start();
                    BtsProductTypeFrame.setBackground(Master.MasterContext.getResources().getDrawable(R.drawable.custom_background_28));
                }
            });
            BtsSpinnerProduct.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                @Override
                public void onSpinnerOpened(Spinner spinner) {
                    // Same guard as the host form: the product list opens only after a real type
                    // is chosen.
                    if (ProductTypeList.isEmpty() || BtsSpinnerProductType.getSelectedItemPosition() == 0) {
                        Toast.makeText(getContext(), "ابتدا نوع اهدایی را مشخص نمایید", Toast.LENGTH_SHORT).show();
                    } else {
                        ObjectAnimator Anim = ObjectAnimator.ofFloat(BtsImgProductDropDown, "Rotation", 0f, 180f).setDuration(300);
                        Anim.start();
                        BtsProductFrame.setBackground(Master.MasterContext.getResources().getDrawable(R.drawable.custom_background_21));
                    }
                    BtsEdtEhdakonandeh.clearFocus();
                }

                @Override
                public void onSpinnerClosed(Spinner spinner) {
                    if (BtsSpinnerProduct.getSelectedItem() == null) {
                    } else {
                        ObjectAnimator Anim = ObjectAnimator.ofFloat(BtsImgProductDropDown, "Rotation", 180f, 0f).setDuration(300);
                        Anim.start();
                        BtsProductFrame.setBackground(Master.MasterContext.getResources().getDrawable(R.drawable.custom_background_28));
                    }
                }
            });
            BtsSpinnerProductType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (!ProductTypeList.isEmpty()) {
                        BtsTxtProductPrice.setText("-");
                        if (BtsSpinnerProductType.getSelectedItemPosition() != 0) {
                            BtsTxtProductTypeError.setVisibility(View.INVISIBLE);
                            int x = ProductTypeList.get(BtsSpinnerProductType.getSelectedItemPosition() - 1).getProductTypeId();
                            if (!ProductList.isEmpty()) {
                                ArrayList<String> SpinnerItems = new ArrayList<>();
                                SpinnerItems.add("انتخاب کنید");
                                for (int i1 = 0; i1 < ProductList.size(); i1++) {
                                    if (ProductList.get(i1).getProductTypeId() == x) {
                                        SpinnerItems.add(ProductList.get(i1).getProductName());
                                    }
                                }
                                BtsSpinnerProduct.setAdapter(null);
                                if (SpinnerItems.size() > 0) {
                                    BtsSpinnerProduct.setAdapter(new AdapterSpinner(getContext(), R.layout.spinner_item, SpinnerItems));
                                }
                                // In edit mode, preselect the order's current product
                                if(!AddOrEdit){
                                    ModelProduct modelProduct = OrderList.get(OrderListIndex).getProduct();
                                    int y = modelProduct.getProductId();
                                    ArrayList<ModelProduct> array = new ArrayList<>();
                                    for (ModelProduct i2 : ProductList) {
                                        if (i2.getProductTypeId() == x) {
                                            array.add(i2);
                                        }
                                    }
                                    // z stays 0 when the order's product id is not in the filtered
                                    // list, which selects the first product of the type. This
                                    // listener runs on every type change in edit mode, so choosing
                                    // another type preselects its first product unless the ids
                                    // match.
                                    int z = 0;
                                    for (int x2 = 0; x2 < array.size(); x2++) {
                                        if(array.get(x2).getProductId()==y){
                                            z=x2;
                                        }
                                    }
                                    BtsSpinnerProduct.setSelection(z + 1);
                                }
                            }
                        } else {
                            BtsSpinnerProduct.setAdapter(null);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            BtsSpinnerProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The product adapter is null after the placeholder type is chosen, so there
                    // may be no selected item to read.
                    if (BtsSpinnerProduct.getSelectedItem() != null) {
                        if (BtsSpinnerProduct.getSelectedItem().toString().equals("انتخاب کنید")) {
                            BtsTxtProductPrice.setText("-");
                            BtsTxtProductPrice.setAlpha(1);
                        } else {
                            BtsTxtProductError.setVisibility(View.INVISIBLE);
                            int x = ProductTypeList.get(BtsSpinnerProductType.getSelectedItemPosition() - 1).getProductTypeId();
                            ArrayList<ModelProduct> array = new ArrayList<>();
                            for (ModelProduct i2 : ProductList) {
                                if (i2.getProductTypeId() == x) {
                                    array.add(i2);
                                }
                            }
                            // The product is taken from the filtered list at the spinner position
                            // minus 1, the same mapping the save handler uses.
                            ModelProduct product = array.get(BtsSpinnerProduct.getSelectedItemPosition() - 1);
                            BtsTxtProductPrice.setAlpha(0);
                            BtsTxtProductPrice.setText(Lib.persianNumber(Lib.separateAmount(String.valueOf(product.getProductPrice()))) + " ریال");
                            Master.HANDLER.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ObjectAnimator txtProductPriceAlpha = ObjectAnimator.ofFloat(BtsTxtProductPrice, "Alpha", 0f, 1f).setDuration(200);
                                    ObjectAnimator txtProductPriceTransY = ObjectAnimator.ofFloat(BtsTxtProductPrice, "TranslationY", BtsTxtProductPrice.getTranslationY() - 20, BtsTxtProductPrice.getTranslationY()).setDuration(200);
                                    txtProductPriceTransY.setInterpolator(new AccelerateDecelerateInterpolator());
                                    AnimatorSet animatorSet = new AnimatorSet();
                                    animatorSet.playTogether(txtProductPriceAlpha, txtProductPriceTransY);
                                    animatorSet.start();
                                }
                            }, 180);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // Closes without touching any list or row.
            BtsTxtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // Runs the same three checks as the host form, then either updates the row at
            // OrderListIndex or appends a new one.
            BtsTxtSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    //Hide All Errors
                    BtsTxtEhdakonandehError.setVisibility(View.INVISIBLE);
                    BtsTxtProductTypeError.setVisibility(View.INVISIBLE);
                    BtsTxtProductError.setVisibility(View.INVISIBLE);
                    //Add Some Errors
                    boolean ErrorExist = false;
                    if (BtsEdtEhdakonandeh.getText().toString().trim().isEmpty()) {
                        BtsTxtEhdakonandehError.setVisibility(View.VISIBLE);
                        ErrorExist = true;
                    }
                    if (ProductTypeList.isEmpty() || BtsSpinnerProductType.getSelectedItemPosition() == 0 || BtsSpinnerProductType.getAdapter() == null) {
                        BtsTxtProductTypeError.setVisibility(View.VISIBLE);
                        ErrorExist = true;
                    }
                    if (ProductList.isEmpty() || BtsSpinnerProduct.getSelectedItemPosition() == 0 || BtsSpinnerProduct.getAdapter() == null) {
                        BtsTxtProductError.setVisibility(View.VISIBLE);
                        ErrorExist = true;
                    }
                    if (!ErrorExist) {
                        // Valid Values...
                        int x = ProductTypeList.get(BtsSpinnerProductType.getSelectedItemPosition() - 1).getProductTypeId();
                        ArrayList<ModelProduct> array = new ArrayList<>();
                        for (ModelProduct i : ProductList) {
                            if (i.getProductTypeId() == x) {
                                array.add(i);
                            }
                        }
                        // Edit mode updates the model and its row view at the same index. The
                        // trimmed name is written to both so they stay in step.
                        if (!AddOrEdit) {
                            //Edit
                            OrderList.get(OrderListIndex).setEhdakonandeh(BtsEdtEhdakonandeh.getText().toString().trim());
                            OrderViewList.get(OrderListIndex).TxtEhdakonandeh.setText(BtsEdtEhdakonandeh.getText().toString().trim());
                            OrderList.get(OrderListIndex).setProduct(array.get(BtsSpinnerProduct.getSelectedItemPosition() - 1));
                            OrderViewList.get(OrderListIndex).TxtProductName.setText(array.get(BtsSpinnerProduct.getSelectedItemPosition() - 1).getProductName());
                            OrderViewList.get(OrderListIndex).TxtProductPrice.setText(Lib.persianNumber(Lib.separateAmount(String.valueOf(array.get(BtsSpinnerProduct.getSelectedItemPosition() - 1).getProductPrice()))) + " ریال");
                            dismiss();
                        } else {
                            //Add
                            CustomInfo12 view = new CustomInfo12(getContext());
                            OrderContainer.addView(view);
                            ModelPOrderStep2 Order = new ModelPOrderStep2(BtsEdtEhdakonandeh.getText().toString(), array.get(BtsSpinnerProduct.getSelectedItemPosition() - 1));
                            OrderList.add(Order);
                            view.initProperties(Order);
                            view.EditLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    OrderBottomSheet orderBottomSheet = new OrderBottomSheet();
                                    orderBottomSheet.initProperties(false,OrderList.indexOf(Order));
                                    orderBottomSheet.show(activity.getSupportFragmentManager(), "OrdereBottomSheet");
                                }
                            });
                            view.DeleteLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view1) {
                                    AddOrderLayout.setVisibility(View.GONE);
                                    TxtAddOrder.setVisibility(View.GONE);
                                    NavigationContainer.setVisibility(View.GONE);
                                    OrderContainer.removeView(view);
                                    OrderViewList.remove(view);
                                    OrderList.remove(Order);
                                    if (OrderList.isEmpty()) {
                                        AddOrderLayout.setVisibility(View.GONE);
                                        TxtAddOrder.setVisibility(View.GONE);
                                        NavigationContainer.setVisibility(View.GONE);
                                        OrderListLayout.setVisibility(View.GONE);
                                        EdtEhdakonandeh.setText("", TextView.BufferType.EDITABLE);
                                        SpinnerProductType.setSelection(0);
                                        SpinnerProduct.setSelection(0);

                                        InputLayout.setAlpha(0);
                                        InputLayout.setVisibility(View.VISIBLE);
                                        LayoutPreviousLevel1.setAlpha(0);
                                        LayoutPreviousLevel1.setVisibility(View.VISIBLE);
                                        Master.HANDLER.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ObjectAnimator InputLayoutAlpha = ObjectAnimator.ofFloat(InputLayout, "Alpha", 0f, 1f).setDuration(200);
                                                ObjectAnimator LayoutPreviousLevel1Alpha = ObjectAnimator.ofFloat(LayoutPreviousLevel1, "Alpha", 0f, 1f).setDuration(200);
                                                AnimatorSet Set = new AnimatorSet();
                                                Set.playTogether(InputLayoutAlpha, LayoutPreviousLevel1Alpha);
                                                Set.start();
                                            }
                                        }, 400);
                                    } else {
                                        Master.HANDLER.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                animateAddViews();
                                            }
                                        }, 500);
                                    }
                                }
                            });
                            OrderViewList.add(view);
                            // The add controls are hidden before the sheet closes so that
                            // animateAddViews can fade them back in 350 ms later.
                            AddOrderLayout.setVisibility(View.GONE);
                            TxtAddOrder.setVisibility(View.GONE);
                            NavigationContainer.setVisibility(View.GONE);
                            dismiss();
                            Master.HANDLER.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    animateAddViews();
                                }
                            }, 350);
                        }
                    }
                }
            });
            // Sets the sheet's content to 70% of the display height, read through
            // ActivityProductOrder.display. A 2000 px display gives 1400 px.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ActivityProductOrder.display.getMetrics(displayMetrics);
            ViewGroup.LayoutParams layoutParams = BtsMainLayout.getLayoutParams();
            layoutParams.height = (int) (displayMetrics.heightPixels * 0.70);
            BtsMainLayout.setLayoutParams(layoutParams);
            return dialog;
        }

        /**
         * Expands the sheet fully every time it starts, so it opens at full height instead of
         * peeking. mBehavior was already set in onCreateDialog, which runs before onStart.
         */
        @Override
        public void onStart() {
            super.onStart();
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        /**
         * Sets the mode and the row index that onCreateDialog reads. Pass true with any index to
         * add, or false with a valid OrderList index to edit.
         */
        public void initProperties(boolean AddOrEdit,int OrderListIndex){
            this.AddOrEdit=AddOrEdit;
            this.OrderListIndex=OrderListIndex;
        }
    }
}
