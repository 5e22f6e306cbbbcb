package org.cyririo.paradmadadkari.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.R;

/**
 * Launcher: shows the charity logo for a moment, then opens the home screen and finishes.
 */
public class ActivitySplash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Master.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(ActivitySplash.this, ActivityHome.class));
                finish();
            }
        }, 1500);
    }
}
