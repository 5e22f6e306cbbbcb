/*
 * Shows a number on a card that flips about its horizontal axis whenever the number is set or
 * cleared. setNumber and clearNumber run the same two-step RotationX animation. They differ only
 * in the cover drawable and text they swap in at the midpoint. getValue reads back whatever text
 * is currently shown. Construction inflates the layout through the shared Master.Inflater, so that
 * must be ready before any instance is built.
 */
package org.cyririo.paradmadadkari.CustomViews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.R;

public class CustomInfo4 extends RelativeLayout {
    private RelativeLayout mainLayout;
    private TextView txtNumber;
    private ImageView imgCover;
    public CustomInfo4(Context context) {
        super(context);
        initialize();
    }

    public CustomInfo4(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize()
    {
        Master.Inflater.inflate(R.layout.custom_info_4,this,true);

        mainLayout = (RelativeLayout)findViewById(R.id.layout_custom_info_4_main);
        txtNumber = (TextView)findViewById(R.id.txt_custom_info_4_number);
        imgCover = (ImageView)findViewById(R.id.img_custom_info_4_cover);
    }

    public void setNumber(final String number)
    {
        // Flip halfway, swap the content, then finish the flip.
        ObjectAnimator firstAnimator = ObjectAnimator.ofFloat(mainLayout, "RotationX", 180f, 270f)
                .setDuration(175);
        ObjectAnimator secondAnimator = ObjectAnimator.ofFloat(mainLayout, "RotationX", 270f, 360f)
                .setDuration(175);
        firstAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // This runs only when the first half ends, so the swap happens while the card is
                // edge-on. playSequentially holds the second half back until then.
                imgCover.setImageDrawable(getResources().getDrawable(R.drawable.custom_background_5));
                txtNumber.setText(Lib.persianNumber(number));
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(firstAnimator, secondAnimator);
        animatorSet.start();
    }
    public void clearNumber()
    {
        ObjectAnimator firstAnimator = ObjectAnimator.ofFloat(mainLayout, "RotationX", 180f, 270f)
                .setDuration(175);
        ObjectAnimator secondAnimator = ObjectAnimator.ofFloat(mainLayout, "RotationX", 270f, 360f)
                .setDuration(175);
        firstAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                imgCover.setImageDrawable(getResources().getDrawable(R.drawable.custom_background_6));
                txtNumber.setText("");
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(firstAnimator, secondAnimator);
        animatorSet.start();
    }
    public String getValue()
    {
        // Returns the displayed text, which is what Lib.persianNumber produced rather than the raw
        // argument passed to setNumber. After clearNumber's first half ends, it returns an empty
        // string.
        return txtNumber.getText().toString();
    }
}
