/*
 * Runs a three-step product order flow in a pager that cannot be swiped, and pops in a
 * confirmation icon for each finished step. onCreate builds the three step fragments, adds them to
 * the pager in reverse order and opens the last page, so step 1 shows first. The order's static
 * fields and the static pager and icons can be reached from outside any instance, without a
 * reference to the activity. The static confirmStep animates those icons, so it depends on
 * onCreate having already assigned them.
 */
package org.cyririo.paradmadadkari.Activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;

import org.cyririo.paradmadadkari.Fragments.FragmentProductOrderStep1;
import org.cyririo.paradmadadkari.Fragments.FragmentProductOrderStep2;
import org.cyririo.paradmadadkari.Fragments.FragmentProductOrderStep3;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Models.CeremonyType;
import org.cyririo.paradmadadkari.Models.ModelCeremonyDate;
import org.cyririo.paradmadadkari.Other.NonSwipeableViewPager;
import org.cyririo.paradmadadkari.R;

public class ActivityProductOrder extends AppCompatActivity {
    RequestQueue requestQueue;
    /**
     * Set in onCreate from the window manager's default display; being static, it keeps the
     * display of the most recently created instance.
     */
    public static Display display;
    /**
     * Static so that code without a reference to this activity can change pages; page indexes run
     * in reverse step order (see onCreate).
     */
    public static NonSwipeableViewPager vPagerOrderSteps;
    /**
     * Read by the static confirmStep, which needs these to have been assigned by onCreate first.
     */
    public static ImageView imgStep1Confirm, imgStep2Confirm, imgStep3Confirm;
    LinearLayout mainLayout;
    ImageView imgBack;

    /**
     * Static order details. onCreate does not reset these, so they keep values from an earlier
     * order until they are overwritten.
     */
    public static int PlaceId;
    public static String PlaceName = "";
    public static String CeremonyOwnerName = "";
    public static CeremonyType CeremonyType;
    public static ModelCeremonyDate CeremonyDate;
    public static String CeremonyTime;

    FragmentProductOrderStep1 FragStep1;
    FragmentProductOrderStep2 FragStep2;
    FragmentProductOrderStep3 FragStep3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_order);

        requestQueue = Master.requestQueue;

        display = getWindowManager().getDefaultDisplay();

        mainLayout = (LinearLayout) findViewById(R.id.layout_a_productOrder_main);
        imgBack = (ImageView) findViewById(R.id.img_a_productOrder_back);

        imgStep1Confirm = (ImageView) findViewById(R.id.img_a_productOrder_step1_confirm);
        imgStep2Confirm = (ImageView) findViewById(R.id.img_a_productOrder_step2_confirm);
        imgStep3Confirm = (ImageView) findViewById(R.id.img_a_productOrder_step3_confirm);


        vPagerOrderSteps = (NonSwipeableViewPager) findViewById(R.id.viewPager_a_productOrder);

        Lib.persianize(mainLayout);

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only exists from API 23 (M), so older devices keep the
        // default status bar style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        FragStep1 = new FragmentProductOrderStep1();
        FragStep2 = new FragmentProductOrderStep2();
        FragStep3 = new FragmentProductOrderStep3();

        // Pages are added as step 3, step 2, step 1, so position 0 is step 3 and position 2 is
        // step 1; moving to step 2 means setCurrentItem(1).
        ViewPagerAdapter vPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        vPagerAdapter.addFragment(FragStep3);
        vPagerAdapter.addFragment(FragStep2);
        vPagerAdapter.addFragment(FragStep1);

        vPagerOrderSteps.setAdapter(vPagerAdapter);
        // Index 2 is the last page, which holds step 1, so the flow starts there.
        vPagerOrderSteps.setCurrentItem(2);

        // OrderList and OrderViewList are static, so items from an earlier order would remain without this clear.
        FragmentProductOrderStep2.OrderList.clear();
        FragmentProductOrderStep2.OrderViewList.clear();

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Serves fragments in the order they were added; a page's position is its index in mList, and
     * the page count is the list size.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mList.get(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        public void addFragment(Fragment fragment) {
            mList.add(fragment);
        }

        /**
         * Every page gets an empty title.
         */
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }


    /**
     * Pops the confirmation icon for step 1, 2 or 3; any other value does nothing. Each case
     * scales the icon from 0 to 1.2 and then back to 1.0.
     */
    public static void confirmStep(int step) {
        switch (step) {
            case 1:
                // Each half takes 350 ms and runs X and Y scaling together; playSequentially
                // chains the halves, so the whole pop lasts 700 ms and overshoots to 1.2 before
                // settling at 1.0.
                AnimatorSet s1 = new AnimatorSet().setDuration(350);
                s1.playTogether(ObjectAnimator.ofFloat(imgStep1Confirm, "ScaleX", 0.0f, 1.2f), ObjectAnimator.ofFloat(imgStep1Confirm, "ScaleY", 0.0f, 1.2f));

                AnimatorSet s12 = new AnimatorSet().setDuration(350);
                s12.playTogether(ObjectAnimator.ofFloat(imgStep1Confirm, "ScaleX", 1.2f, 1.0f), ObjectAnimator.ofFloat(imgStep1Confirm, "ScaleY", 1.2f, 1.0f));

                AnimatorSet sfinal1 = new AnimatorSet();
                sfinal1.playSequentially(s1, s12);
                sfinal1.start();
                break;
            case 2:
                AnimatorSet s2 = new AnimatorSet().setDuration(350);
                s2.playTogether(ObjectAnimator.ofFloat(imgStep2Confirm, "ScaleX", 0.0f, 1.2f), ObjectAnimator.ofFloat(imgStep2Confirm, "ScaleY", 0.0f, 1.2f));

                AnimatorSet s22 = new AnimatorSet().setDuration(350);
                s22.playTogether(ObjectAnimator.ofFloat(imgStep2Confirm, "ScaleX", 1.2f, 1.0f), ObjectAnimator.ofFloat(imgStep2Confirm, "ScaleY", 1.2f, 1.0f));

                AnimatorSet sfinal2 = new AnimatorSet();
                sfinal2.playSequentially(s2, s22);
                sfinal2.start();
                break;
            case 3:
                AnimatorSet s3 = new AnimatorSet().setDuration(350);
                s3.playTogether(ObjectAnimator.ofFloat(imgStep3Confirm, "ScaleX", 0.0f, 1.2f), ObjectAnimator.ofFloat(imgStep3Confirm, "ScaleY", 0.0f, 1.2f));

                AnimatorSet s32 = new AnimatorSet().setDuration(350);
                s32.playTogether(ObjectAnimator.ofFloat(imgStep3Confirm, "ScaleX", 1.2f, 1.0f), ObjectAnimator.ofFloat(imgStep3Confirm, "ScaleY", 1.2f, 1.0f));

                AnimatorSet sfinal3 = new AnimatorSet();
                sfinal3.playSequentially(s3, s32);
                sfinal3.start();
                break;
        }
    }

}
