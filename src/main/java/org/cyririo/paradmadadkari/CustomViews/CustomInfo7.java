/*
 * Shows a single title line inflated through Master.Inflater. initProperties only replaces the
 * title text and never sets a typeface, unlike the other info views here that apply
 * Master.MainFont.
 */
package org.cyririo.paradmadadkari.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.R;

public class CustomInfo7 extends LinearLayout {
    private TextView txtTitle;
    public CustomInfo7(Context context) {
        super(context);
        initialize();
    }

    public CustomInfo7(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();

    }

    private void initialize()
    {
        Master.Inflater.inflate(R.layout.custom_info_7,this,true);
        txtTitle = (TextView)findViewById(R.id.txt_custom_info_7_title);
    }
    public void initProperties(String title)
    {
        txtTitle.setText(title);
    }

}
