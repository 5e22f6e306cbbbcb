/*
 * Shows a static about screen: it fades the logo in, fills two phone numbers, opens a web page
 * from the website row and goes back from the back icon. All work happens in onCreate, and the
 * only later events are the delayed fade and the two click listeners.
 */
package org.cyririo.paradmadadkari.Activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.R;

public class ActivityAboutDeveloper extends AppCompatActivity {
    private LinearLayout mainLayout, websiteLayout;
    private ImageView imgLogo, imgBack;
    private TextView txtPhone, txtMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_developer);

        mainLayout = (LinearLayout) findViewById(R.id.layout_a_aboutDeveloper_main);
        websiteLayout = (LinearLayout) findViewById(R.id.layout_a_aboutDeveloper_website);
        imgLogo = (ImageView) findViewById(R.id.img_a_aboutDeveloper_logo);
        txtPhone = (TextView) findViewById(R.id.txt_a_aboutDeveloper_phone);
        txtMobile = (TextView) findViewById(R.id.txt_a_aboutDeveloper_mobile);
        imgBack = (ImageView) findViewById(R.id.img_a_aboutDeveloper_back);

        //persianize layout
        Lib.persianize(mainLayout);

        //light status bar just for marshmallow and up
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setSystemUiVisibility replaces the whole flag set, so after this call the light
            // status bar flag is the only system UI flag on the decor view.
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }


        // Both numbers go through Lib.persianNumber before they reach the text views, so the
        // stored literals stay in plain form.
        txtPhone.setText(Lib.persianNumber("000-12345678"));
        txtMobile.setText(Lib.persianNumber("0900 000 0000"));

        //start appearing logo
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imgLogo,
                "Alpha", 0f, 1f).setDuration(1000);
        // The runnable waits 200 ms before starting the fade, and the fade runs from alpha 0 to 1
        // over 1000 ms, so the logo is fully shown about 1.2 s after onCreate. The runnable holds
        // a reference to this activity until it runs.
        Master.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                objectAnimator.start();
            }
        }, 200);

        websiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW lets the system pick any app that handles this URI; if none is
                // installed, startActivity throws ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://charity.example"));
                startActivity(intent);
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon calls onBackPressed, so it behaves exactly like the system back
                // key.
                onBackPressed();
            }
        });
    }
}
