/*
 * Reads the stored notifications once, in onCreate, through DbHelper with category 6. It shows
 * them in a RecyclerView through AdapterNotificationList, or, when none come back, hides the list
 * and shows a no-notices message in the CustomInfo9 view. Nothing here touches the network, so the
 * list is only what the local database holds when the screen opens. The back image closes the
 * screen through onBackPressed.
 */
package org.cyririo.paradmadadkari.Activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.cyririo.paradmadadkari.Adapters.AdapterNotificationList;
import org.cyririo.paradmadadkari.CustomViews.CustomInfo9;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Models.ModelNotification;
import org.cyririo.paradmadadkari.Other.DbHelper;
import org.cyririo.paradmadadkari.R;

/**
 * Lists the stored notices and campaigns that have not expired. Type 2 notifications are home
 * banners only and are left out (category 6).
 */
public class ActivityNotificationList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layout_a_notificationList_main);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView_a_notificationList);
        CustomInfo9 errorInfo = (CustomInfo9) findViewById(R.id.customInfo9_a_notificationList_error);
        ImageView imgBack = (ImageView) findViewById(R.id.img_a_notificationList_back);

        Lib.persianize(mainLayout);

        //light status bar just for marshmallow and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Take one current notification each of types 1, 2 and 3 plus an expired type 3.
        // DbHelperTest shows that category 6 then gives two rows, none of them type 2.
        ArrayList<ModelNotification> notifications = new DbHelper(this).getNotificationsFromDatabase(6);
        // An empty result swaps the list for the message; in that case the list never gets a
        // layout manager or adapter.
        if (notifications.isEmpty()) {
            errorInfo.initProperites("اطلاعیه ای وجود ندارد", getResources().getDrawable(R.drawable.ic_no_data));
            recyclerView.setVisibility(View.GONE);
            errorInfo.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new AdapterNotificationList(notifications, this));
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
