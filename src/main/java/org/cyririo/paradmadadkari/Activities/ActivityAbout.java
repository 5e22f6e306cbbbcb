/*
 * Sets up the about screen. It inflates the layout and passes the root LinearLayout to
 * Lib.persianize. On API 23 and up it asks for dark status-bar icons. It also makes the back image
 * act like the system back key.
 */
package org.cyririo.paradmadadkari.Activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.R;

/**
 * About us: the charity's logo and name under a title bar.
 */
public class ActivityAbout extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layout_a_about_main);
        ImageView imgBack = (ImageView) findViewById(R.id.img_a_about_back);

        Lib.persianize(mainLayout);

        //light status bar just for marshmallow and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This delegates to onBackPressed, so the toolbar arrow behaves exactly like the
                // system back key and closes this screen.
                onBackPressed();
            }
        });
    }
}
