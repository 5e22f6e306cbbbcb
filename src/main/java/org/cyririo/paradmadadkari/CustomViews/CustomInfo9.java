/*
 * Shows a message beside an icon, both supplied through initProperites after the layout is
 * inflated through Master.Inflater.
 */
package org.cyririo.paradmadadkari.CustomViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.R;

public class CustomInfo9 extends RelativeLayout {
    /**
     * Package-private, so other classes in this package can reach the message and icon views
     * directly.
     */
    TextView txtMessages;
    ImageView imgIcon;
    public CustomInfo9(Context context) {
        super(context);
        initialize();
    }

    public CustomInfo9(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize()
    {
        Master.Inflater.inflate(R.layout.custom_info_9,this,true);
        txtMessages = (TextView)findViewById(R.id.txt_custom_info_9_message);
        imgIcon = (ImageView)findViewById(R.id.img_custom_info_9_icon);
    }
    public void initProperites(String message, Drawable icon)
    {
        txtMessages.setText(message);
        imgIcon.setImageDrawable(icon);
        // The font is applied on every call rather than at construction, so the message keeps the
        // layout's default typeface until the first call.
        txtMessages.setTypeface(Master.MainFont);
    }
}
