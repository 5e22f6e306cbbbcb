/*
 * Compound view with an icon and a text label in the main font; initProperties sets the icon and
 * the text, after converting the text's digits to Persian.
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

public class CustomInfo2 extends LinearLayout {
    public TextView textView;
    private ImageView icon;

    public CustomInfo2(Context context) {
        super(context);
        initialize();
    }

    public CustomInfo2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        // With attachToRoot true the layout becomes a child of this view, so findViewById below
        // searches it.
        Master.Inflater.inflate(R.layout.custom_info_2, this, true);
        textView = (TextView) findViewById(R.id.txt_custom_info_2_text);
        icon = (ImageView) findViewById(R.id.img_custom_info_2_icon);
        textView.setTypeface(Master.MainFont);
        // setMinHeight takes pixels, so the label is at least 96 pixels tall whatever the screen
        // density.
        textView.setMinHeight(96);
    }

    public void initProperties(String text, Drawable iconObj) {
        textView.setText(Lib.persianNumber(text));
        icon.setImageDrawable(iconObj);
    }
}
