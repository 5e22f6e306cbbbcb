/*
 * Lists five bank accounts, each as a CustomInfo5 row with a title, a number and a bank icon, and
 * copies a row's number to the clipboard when its copy icon is tapped. Each number appears twice:
 * once passed to initProperties for display and once inside that row's copy listener. A change to
 * one copy of a number must be made to the other as well, or the screen will show one value and
 * copy another.
 */
package org.cyririo.paradmadadkari.Activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.cyririo.paradmadadkari.CustomViews.CustomInfo5;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.R;

public class ActivityAccounts extends AppCompatActivity {
    /**
     * One CustomInfo5 per account; each exposes a public imgCopy view, and that view receives the
     * copy listener below.
     */
    private CustomInfo5 CISaderat, CIMellat, CISibaMelli, CISepah, CIMelliCart;
    private TextView txtToolbarTitle;
    private ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts);

        CISaderat = (CustomInfo5) findViewById(R.id.customInfo5_a_accounts_saderat);
        CIMellat = (CustomInfo5)findViewById(R.id.customInfo5_a_accounts_mellat);
        CISibaMelli = (CustomInfo5)findViewById(R.id.customInfo5_a_accounts_siba_melli);
        CISepah = (CustomInfo5)findViewById(R.id.customInfo5_a_accounts_sepah);
        CIMelliCart = (CustomInfo5)findViewById(R.id.customInfo5_a_accounts_melli_cart);

        txtToolbarTitle = (TextView)findViewById(R.id.txt_a_accounts_toolbar_title);
        imgBack = (ImageView)findViewById(R.id.img_a_accounts_back);

        //change font of toolbarTitle
        txtToolbarTitle.setTypeface(Master.MainFont);

        //light status bar just for marshmallow and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This sets only the light status bar flag, replacing any other system UI flags, and
            // is skipped below API 23.
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        //initiate custom infos
        CISaderat.initProperties("سپهر صادرات", "0100932272000", getResources().getDrawable(R.drawable.bank_saderat));
        // initProperties takes the row title, the account number shown to the user and the bank
        // logo drawable.
        CIMellat.initProperties("جام ملت", "16013048/36", getResources().getDrawable(R.drawable.bank_mellat));
        CISibaMelli.initProperties("سیبا ملی", "0107550755006", getResources().getDrawable(R.drawable.bank_melli));
        CISepah.initProperties("سپه طلایی", "1816800058106", getResources().getDrawable(R.drawable.bank_sepah));
        CIMelliCart.initProperties("ملی کارت", "6037991199520085", getResources().getDrawable(R.drawable.bank_melli));

        //copy buttons
        CISaderat.imgCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying goes through the system ClipboardManager: a plain-text ClipData is built
                // and set as the primary clip, and the toast is shown only after setPrimaryClip
                // returns.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The first argument is only the clip's label; the second is the text that gets
                // pasted.
                ClipData clip = ClipData.newPlainText("anjoman_saderat_account_number", "0100932272000");
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ActivityAccounts.this, "شماره حساب در حافظه کپی شد", Toast.LENGTH_SHORT).show();
            }
        });
        // This listener and the three after it repeat the same steps and differ only in the number
        // they copy.
        CIMellat.imgCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("anjoman_saderat_account_number", "16013048/36");
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ActivityAccounts.this, "شماره حساب در حافظه کپی شد", Toast.LENGTH_SHORT).show();
            }
        });
        CISibaMelli.imgCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("anjoman_saderat_account_number", "0107550755006");
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ActivityAccounts.this, "شماره حساب در حافظه کپی شد", Toast.LENGTH_SHORT).show();
            }
        });
        CISepah.imgCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("anjoman_saderat_account_number", "1816800058106");
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ActivityAccounts.this, "شماره حساب در حافظه کپی شد", Toast.LENGTH_SHORT).show();
            }
        });
        // The last row holds a 16-digit card number rather than an account number, but it uses the
        // same copy flow.
        CIMelliCart.imgCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("anjoman_saderat_account_number", "6037991199520085");
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ActivityAccounts.this, "شماره حساب در حافظه کپی شد", Toast.LENGTH_SHORT).show();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon delegates to onBackPressed, so it behaves the same as the system
                // back key.
                onBackPressed();
            }
        });
    }
}
