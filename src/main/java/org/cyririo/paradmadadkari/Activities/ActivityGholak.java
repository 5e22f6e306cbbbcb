/*
 * A menu screen with two buttons and a back image. One button opens ActivityGholakRequest, the
 * other opens ActivityGholakTakhliehRequest, and the back image acts like the system back key.
 * onCreate inflates the layout, looks up the views, passes the root layout to Lib.persianize and
 * then wires the three click listeners. No state is kept beyond the view references.
 */
package org.cyririo.paradmadadkari.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.R;

public class ActivityGholak extends AppCompatActivity {

	LinearLayout mainLayout;
	Button btnGhoalkRequest,btnGholakTakhliehRequest;
	ImageView imgBack;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gholak);

		mainLayout = findViewById(R.id.layout_a_gholak_main);
		btnGhoalkRequest = findViewById(R.id.btn_a_gholak_gholakRequest);
		btnGholakTakhliehRequest = findViewById(R.id.btn_a_gholak_gholakTakhliehRequest);
		imgBack = findViewById(R.id.img_a_gholak_back);

		Lib.persianize(mainLayout);
		// The light status bar flag only exists from API 23 (M), so older devices skip this block.
		// It asks the system to draw dark status-bar icons over the window's decor view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		btnGhoalkRequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent activityGholakRequest = new Intent(ActivityGholak.this,ActivityGholakRequest.class);
				startActivity(activityGholakRequest);
			}
		});
		btnGholakTakhliehRequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent activityGholakTakhliehRequest = new Intent(ActivityGholak.this,ActivityGholakTakhliehRequest.class);
				startActivity(activityGholakTakhliehRequest);
			}
		});
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
    }
}
