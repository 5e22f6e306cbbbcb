/*
 * Wraps a text field and an icon in one input row. Callers set the hint, colour and icon through
 * initProperties and read or write the field through getText and setText. They can also reach both
 * views directly through the public fields.
 */
package org.cyririo.paradmadadkari.CustomViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.R;

public class CustomInput1 extends LinearLayout {
    public EditText EdtInput;
    public ImageView ImgIcon;
    public CustomInput1(Context context) {
        super(context);
        initialize();
    }

    public CustomInput1(Context context,AttributeSet attr) {
        super(context,attr);
        initialize();
    }
    private void initialize()
    {
        Master.Inflater.inflate(R.layout.custom_input_1,this, true);
        EdtInput = (EditText)findViewById(R.id.edt_custom_input_1_input);
        ImgIcon = (ImageView)findViewById(R.id.img_custom_input_1_icon);
    }
    public String getText()
    {
        // Returns the typed text as a plain String; an empty field gives an empty string.
        return EdtInput.getText().toString();
    }
    public void setText(String value)
    {
        EdtInput.setText(value);
    }
    public void initProperties(String hint,int color,Drawable icon)
    {
        EdtInput.setHint(hint);
        // Text and hint share one colour, so a hint can only be told apart from typed text by its
        // content.
        EdtInput.setTextColor(color);
        EdtInput.setHintTextColor(color);
        EdtInput.setTypeface(Master.MainFont);

        ImgIcon.setImageDrawable(icon);
    }
}
