/*
 * Shows a contact screen of five CustomInfo2 entries plus a floating button, and turns taps on
 * them into navigation. onCreate inflates activity_contact_us, looks up each view, sets the title
 * font from Master, fills the entries with a label and an icon, then attaches click listeners.
 * Taps either open screens of this app (ActivityWeb, ActivityBranchList) or hand an implicit
 * intent to the system for dialling, email or a web page. Only the map button checks the network
 * first.
 */
package org.cyririo.paradmadadkari.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.cyririo.paradmadadkari.CustomViews.CustomInfo2;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.R;

public class ActivityContactUs extends AppCompatActivity {

    LinearLayout mainLayout;
    CustomInfo2 CIAddress;
    CustomInfo2 CIPhone;
    CustomInfo2 CIEmail;
    CustomInfo2 CIBranches;
    CustomInfo2 CITehranOffice;
    FloatingActionButton FAB;
    TextView txtToolbarTitle;
    ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        // Lookups must follow setContentView; because the fields are typed CustomInfo2, the layout
        // must declare these ids with that class or the assignment throws a ClassCastException.
        mainLayout = findViewById(R.id.layout_a_contactUs_main);
        CIAddress = findViewById(R.id.customInfo2_a_contactus_address);
        CIPhone = findViewById(R.id.customInfo2_a_contactus_phone);
        CIEmail = findViewById(R.id.customInfo2_a_contactus_email);
        CIBranches = findViewById(R.id.customInfo2_a_contactus_branches);
        CITehranOffice = findViewById(R.id.customInfo2_a_contactus_tehranOffice);
        FAB = findViewById(R.id.fab_a_contactus_map);
        txtToolbarTitle = findViewById(R.id.txt_a_contact_us_toolbar_title);
        imgBack = findViewById(R.id.img_a_contact_us_back);

        txtToolbarTitle.setTypeface(Master.MainFont);

        // ONLY FOR M VERSIONS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // The labels are display text only; the click handlers below carry their own copies of the
        // number and address.
        CIAddress.initProperties("نشانی نمونه 1", getResources().getDrawable(R.drawable.ic_location));
        CIPhone.initProperties("031-30000001-6", getResources().getDrawable(R.drawable.ic_phone));
        CIEmail.initProperties("info@charity.example", getResources().getDrawable(R.drawable.ic_email));
        CIBranches.initProperties("لیست شعب شهر اصفهان", getResources().getDrawable(R.drawable.ic_branch));
        CITehranOffice.initProperties("دفتر تهران", getResources().getDrawable(R.drawable.ic_azadi_tower));

        // Only the address text is switched to start alignment, through the entry's public
        // textView field; the other entries keep whatever alignment CustomInfo2 gives them.
        CIAddress.textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The web screen opens only when Lib.isNetworkReachable reports a connection for
                // the app-wide Master.MasterContext; otherwise Lib.bottomErrorMessage shows the
                // error text anchored on mainLayout and nothing is started.
                if (Lib.isNetworkReachable(Master.MasterContext)) {
                    Intent intent = new Intent(ActivityContactUs.this, ActivityWeb.class);
                    // ActivityWeb receives the integer 1 under the key BRANCH_ID.
                    intent.putExtra("BRANCH_ID", 1);
                    startActivity(intent);
                } else
                    Lib.bottomErrorMessage(mainLayout, "خطا در برقراری ارتباط با اینترنت");
            }
        });

        CIPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialler with the number filled in but does not place the
                // call, so no call permission is needed; these digits are written apart from the
                // label set above, so both must be edited together.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "03130000001", null));
                startActivity(intent);
            }
        });

        CIEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that handle email, and
                // EXTRA_EMAIL must be a String array even for a single recipient.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@charity.example"});
                startActivity(intent);
            }
        });

        CIBranches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Explicit intent to the branch list, which returns here through its own back
                // icon.
                Intent intent = new Intent(ActivityContactUs.this, ActivityBranchList.class);
                startActivity(intent);

            }
        });

        CITehranOffice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with an http URI lets the system pick a browser; unlike the map
                // button, this path makes no network check before leaving the app.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://office.example"));
                startActivity(intent);
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The qualified this targets the activity, since a bare this here would be the
                // anonymous listener.
                ActivityContactUs.this.onBackPressed();
            }
        });
    }
}
