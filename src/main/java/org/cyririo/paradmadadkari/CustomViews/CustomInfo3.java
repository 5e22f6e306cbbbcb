/*
 * Compound view with a title in the main font and an icon; initProperties sets both and shows the
 * title as given, without digit conversion.
 */
package org.cyririo.paradmadadkari.CustomViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.R;

public class CustomInfo3 extends LinearLayout {
    /**
     * Both views are public, so callers can change them after initProperties.
     */
    public TextView txtTitle;
    public ImageView imgIcon;

    public CustomInfo3(Context context) {
        super(context);
        initialize();
    }

    public CustomInfo3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        // The layout is attached to this view, so the lookups below search its children.
        Master.Inflater.inflate(R.layout.custom_info_3, this, true);
        txtTitle = (TextView) findViewById(R.id.txt_custom_info_3_title);
        imgIcon = (ImageView) findViewById(R.id.img_custom_info_3_icon);
        txtTitle.setTypeface(Master.MainFont);
    }

    public void initProperties(String title, Drawable icon) {
        txtTitle.setText(title);
        imgIcon.setImageDrawable(icon);
    }
}
