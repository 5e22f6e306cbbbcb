/*
 * Builds a fixed screen of sixteen CustomInfo8 rows inside the layout from activity_branch_list.
 * onCreate inflates the layout and looks up the container, title and back icon. It applies the
 * Master font to the title, then creates each row, fills it through initProperties and appends it
 * to the container. No data is loaded: every row's values are written in the code, and the back
 * icon hands control to the activity's back handling.
 */
package org.cyririo.paradmadadkari.Activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.cyririo.paradmadadkari.CustomViews.CustomInfo8;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.R;

public class ActivityBranchList extends AppCompatActivity {

    /**
     * Container that receives every row; rows are only ever appended here, never removed, so the
     * list is built once per onCreate.
     */
    private LinearLayout mainLayout;
    private TextView txtToolbarTitle;
    private ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which search the view tree set here and
        // would return null without it.
        setContentView(R.layout.activity_branch_list);

        mainLayout = findViewById(R.id.layout_a_branchList_main);
        txtToolbarTitle = findViewById(R.id.txt_a_branchList_toolbarTitle);
        imgBack = findViewById(R.id.img_a_branchList_back);

        // ONLY FOR M VERSIONS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Each row takes this activity as its context; all sixteen are created and filled before
        // any is attached to the container.
        CustomInfo8 branchItem1 = new CustomInfo8(this);
        CustomInfo8 branchItem2 = new CustomInfo8(this);
        CustomInfo8 branchItem3 = new CustomInfo8(this);
        CustomInfo8 branchItem4 = new CustomInfo8(this);
        CustomInfo8 branchItem5 = new CustomInfo8(this);
        CustomInfo8 branchItem6 = new CustomInfo8(this);
        CustomInfo8 branchItem7 = new CustomInfo8(this);
        CustomInfo8 branchItem8 = new CustomInfo8(this);
        CustomInfo8 branchItem9 = new CustomInfo8(this);
        CustomInfo8 branchItem10 = new CustomInfo8(this);
        CustomInfo8 branchItem11 = new CustomInfo8(this);
        CustomInfo8 branchItem12 = new CustomInfo8(this);
        CustomInfo8 branchItem13 = new CustomInfo8(this);
        CustomInfo8 branchItem14 = new CustomInfo8(this);
        CustomInfo8 branchItem15 = new CustomInfo8(this);
        CustomInfo8 branchItem16 = new CustomInfo8(this);

        // The typeface is read from the static field Master.MainFont at this moment, so
        // reassigning that field later does not restyle an already open screen.
        txtToolbarTitle.setTypeface(Master.MainFont);

        // initProperties gets the row's index followed by three strings; the index and the last
        // string count up together, e.g. row 10 gets 10 and "30000010", so adding a row means
        // extending both sequences.
        branchItem1.initProperties(1, "شعبه مرکزی", "نشانی نمونه 1", "30000001");
        branchItem2.initProperties(2, "شعبه شیخ صدوق", "نشانی نمونه 2", "30000002");
        branchItem3.initProperties(3, "شعبه امام خمینی", "نشانی نمونه 3", "30000003");
        branchItem4.initProperties(4, "شعبه بازار", "نشانی نمونه 4", "30000004");
        branchItem5.initProperties(5, "شعبه جی", "نشانی نمونه 5", "30000005");
        branchItem6.initProperties(6, "شعبه خاقانی", "نشانی نمونه 6", "30000006");
        branchItem7.initProperties(7, "شعبه خانه اصفهان", "نشانی نمونه 7", "30000007");
        branchItem8.initProperties(8, "شعبه خرم", "نشانی نمونه 8", "30000008");
        branchItem9.initProperties(9, "شعبه دستگرد", "نشانی نمونه 9", "30000009");
        branchItem10.initProperties(10, "شعبه رباط", "نشانی نمونه 10", "30000010");
        branchItem11.initProperties(11, "شعبه صغیر", "نشانی نمونه 11", "30000011");
        branchItem12.initProperties(12, "شعبه طوقچی", "نشانی نمونه 12", "30000012");
        branchItem13.initProperties(13, "شعبه کهندژ", "نشانی نمونه 13", "30000013");
        branchItem14.initProperties(14, "شعبه نشاط", "نشانی نمونه 14", "30000014");
        branchItem15.initProperties(15, "شعبه باب الرحمه", "نشانی نمونه 15", "30000015");
        branchItem16.initProperties(16, "شعبه شریف واقفی", "نشانی نمونه 16", "30000016");
        // Rows are attached in numeric order, which is the order they appear in the container;
        // moving an addView call moves that row.
        mainLayout.addView(branchItem1);
        mainLayout.addView(branchItem2);
        mainLayout.addView(branchItem3);
        mainLayout.addView(branchItem4);
        mainLayout.addView(branchItem5);
        mainLayout.addView(branchItem6);
        mainLayout.addView(branchItem7);
        mainLayout.addView(branchItem8);
        mainLayout.addView(branchItem9);
        mainLayout.addView(branchItem10);
        mainLayout.addView(branchItem11);
        mainLayout.addView(branchItem12);
        mainLayout.addView(branchItem13);
        mainLayout.addView(branchItem14);
        mainLayout.addView(branchItem15);
        mainLayout.addView(branchItem16);

        // The back icon reuses the activity's back handling instead of finishing directly, so an
        // override of onBackPressed in this class would also apply to the icon.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The qualified this is needed because a bare this inside the anonymous listener
                // refers to the listener, not the activity.
                ActivityBranchList.this.onBackPressed();
            }
        });
    }
}
