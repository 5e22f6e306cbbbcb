/*
 * Displays a titled account number with an icon and a copy icon. These are filled in by an
 * initProperties call after the layout is inflated through Master.Inflater.
 */
package org.cyririo.paradmadadkari.CustomViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.R;

public class CustomInfo5 extends LinearLayout {
    private TextView txtTitle, txtAccountNumber;
    private ImageView imgIcon;
    /**
     * Public so the owner can attach its own click handling to the copy icon; this class sets
     * none.
     */
    public ImageView imgCopy;
    public CustomInfo5(Context context) {
        super(context);
        initialize();
    }

    public CustomInfo5(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize()
    {
        Master.Inflater.inflate(R.layout.custom_info_5,this,true);
        txtTitle = (TextView)findViewById(R.id.txt_custom_info_5_title);
        txtAccountNumber = (TextView)findViewById(R.id.txt_custom_info_5_accountNumber);
        imgIcon = (ImageView)findViewById(R.id.img_custom_info_5_icon);
        imgCopy = (ImageView)findViewById(R.id.img_custom_info_5_copy);

        // Fonts are applied once here, so every later initProperties call keeps them.
        txtTitle.setTypeface(Master.MainFont);
        txtAccountNumber.setTypeface(Master.MainFont);
    }

    public void initProperties(String title, String accountNumber, Drawable icon)
    {
        txtTitle.setText(title);
        // The account number is kept only in the form Lib.persianNumber returns; the class stores
        // no copy of the original string.
        txtAccountNumber.setText(Lib.persianNumber(accountNumber));
        imgIcon.setImageDrawable(icon);
    }
}
