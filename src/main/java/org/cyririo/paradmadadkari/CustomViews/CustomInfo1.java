/*
 * Expandable info panel: a header with a title and an arrow icon, and a description that is shown
 * or hidden when the header is tapped. The public visible flag records the current state and
 * decides whether a tap calls expantion or contraction. Each state change swaps background
 * drawables, animates the layout change with an AutoTransition and rotates the icon by 180 degrees
 * over 850 ms. Callers fill the texts with initProperties after construction.
 */
package org.cyririo.paradmadadkari.CustomViews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Other.TextViewEx;
import org.cyririo.paradmadadkari.R;

public class CustomInfo1 extends LinearLayout {
    private TextView TxtTitle;
    private TextViewEx TxtDesc;
    private ImageView FleshIcon;
    private LinearLayout MainLayout;
    private LinearLayout MainLayout2;
    /**
     * True while the description is shown. Both expantion and contraction update it, and the
     * delayed hide posted by contraction checks it.
     */
    public boolean visible = false;
    private int OriginalHeight = 0;

    public CustomInfo1(Context context) {
        super(context);
        initialize();
    }

    public CustomInfo1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        // Inflating with attachToRoot true returns this view, so the lookups below search the
        // inflated children.
        View view = Master.Inflater.inflate(R.layout.custom_info_1, this, true);
        MainLayout = (LinearLayout) view.findViewById(R.id.layout_custom_info_1_main);
        MainLayout2 = (LinearLayout) view.findViewById(R.id.layout_custom_info_1_main2);
        FleshIcon = (ImageView) view.findViewById(R.id.img_custom_info_1_flesh);
        TxtTitle = (TextView) view.findViewById(R.id.txt_custom_info_1_title);
        TxtDesc = (TextViewEx) view.findViewById(R.id.txt_custom_info_1_desc);
        // Read during construction, before any layout pass has run.
        OriginalHeight = MainLayout.getHeight();
        TxtTitle.setTypeface(Master.MainFont);
        TxtDesc.setTypeface(Master.MainFont);
        MainLayout2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!visible)
                    expantion();
                else
                    contraction();
            }
        });
    }

    public void initProperties(String title, String desc) {
        TxtTitle.setText(title);
        // Persian digits are applied only to the description; the title is shown as given.
        TxtDesc.setText(Lib.persianNumber(desc), true);
    }

    public void expantion() {
        MainLayout2.setBackground(getResources().getDrawable(R.drawable.custom_background_4));
        MainLayout.setBackground(getResources().getDrawable(R.drawable.custom_background_6));
        // beginDelayedTransition has to come before the visibility change so that the transition
        // animates the resize of MainLayout.
        TransitionManager.beginDelayedTransition(MainLayout, new AutoTransition());
        TxtDesc.setVisibility(View.VISIBLE);
        // The icon rotates from 0 to 180 here and back from 180 to 0 in contraction, so its angle
        // matches the panel's state.
        ObjectAnimator.ofFloat(FleshIcon, "Rotation", 0, 180).setDuration(850).start();
        visible = true;
    }

    public void contraction() {
        MainLayout2.setBackground(getResources().getDrawable(R.drawable.custom_background_5));
        MainLayout.setBackground(null);
        TransitionManager.beginDelayedTransition(MainLayout, new AutoTransition());
        TxtDesc.setVisibility(View.GONE);
        ObjectAnimator.ofFloat(FleshIcon, "Rotation", 180, 0).setDuration(850).start();
        // Sets GONE again after 802 ms, shortly before the 850 ms rotation ends, unless the panel
        // has been expanded again by then.
        Master.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!visible)
                    TxtDesc.setVisibility(View.GONE);
            }
        }, 802);

        visible = false;
    }
}
