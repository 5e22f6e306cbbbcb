/*
 * Shows a branch card that expands to reveal more details and two actions: dialing the branch
 * phone and opening ActivityWeb for the branch. One expanded flag is shared by the card and arrow
 * listeners, so both act on the same state. The card can only open the details, while the arrow
 * opens and closes them. initProperties should be called before the actions are used, because it
 * stores the branch id sent to ActivityWeb and the phone text the dial action reads. It also
 * applies Master.MainFont.
 */
package org.cyririo.paradmadadkari.CustomViews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cyririo.paradmadadkari.Activities.ActivityWeb;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.R;

public class CustomInfo8 extends LinearLayout {
    private LinearLayout mainLayout,moreLayout;
    private TextView txtBranchName, txtBranchAddress, txtBranchPhone, txtCall, txtViewOnMap;
    private ImageView imgExpandMore;
    /**
     * True while the extra details are shown; only the two expand/collapse listeners change it.
     */
    private boolean expanded = false;
    /**
     * Stays 0 until initProperties sets it, so tapping the map action before then sends 0.
     */
    private int BranchId;

    public CustomInfo8(Context context) {
        super(context);
        initialize();
    }

    public CustomInfo8(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        Master.Inflater.inflate(R.layout.custom_info_8, this, true);
        mainLayout = (LinearLayout) findViewById(R.id.layout_custom_info_8_main);
        moreLayout = (LinearLayout) findViewById(R.id.layout_custom_info_8_more);
        txtBranchName = (TextView) findViewById(R.id.txt_custom_info_8_branch_name);
        txtBranchAddress = (TextView) findViewById(R.id.txt_custom_info_8_branch_address);
        txtBranchPhone = (TextView) findViewById(R.id.txt_custom_info_8_branch_phone);
        txtCall = (TextView) findViewById(R.id.txt_custom_info_8_call);
        txtViewOnMap = (TextView) findViewById(R.id.txt_custom_info_8_viewOnMap);
        imgExpandMore = (ImageView) findViewById(R.id.img_custom_info_8_expandMore);

        // Tapping the card only expands it; the arrow toggles both ways.
        mainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!expanded) {
                    expanded = true;
                    // The arrow turns 180 degrees over 300 ms. The layout change is posted 150 ms
                    // later, so it starts halfway through the turn.
                    ObjectAnimator.ofFloat(imgExpandMore, "Rotation", 0, 180).setDuration(300).start();
                    Master.HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set up before the visibility change so AutoTransition animates
                            // moreLayout appearing and the card growing.
                            TransitionManager.beginDelayedTransition(mainLayout, new AutoTransition());
                            moreLayout.setVisibility(VISIBLE);
                        }
                    }, 150);
                }
            }
        });
        txtCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefix the area code before dialing. The shown number has Persian digits, so
                // it is turned back into ASCII digits first.
                String phoneNumber = "031" + Lib.englishNumber(txtBranchPhone.getText().toString());
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
                // NEW_TASK is set because the activity is started from Master.MasterContext rather
                // than from an Activity; Android requires this flag when the starting context is
                // not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Master.MasterContext.startActivity(intent);
            }
        });
        txtViewOnMap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Master.MasterContext, ActivityWeb.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Sent under the key BRANCH_ID as an int, so a reader must fetch it as an int
                // extra.
                intent.putExtra("BRANCH_ID", BranchId);
                Master.MasterContext.startActivity(intent);
            }
        });
        imgExpandMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!expanded) {
                    expanded = true;
                    ObjectAnimator.ofFloat(imgExpandMore, "Rotation", 0, 180).setDuration(300).start();
                    Master.HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TransitionManager.beginDelayedTransition(mainLayout, new AutoTransition());
                            moreLayout.setVisibility(VISIBLE);
                        }
                    }, 150);
                } else {
                    expanded = false;
                    // Collapse mirrors the expand timing but hides moreLayout without a
                    // transition. It disappears at once, 150 ms into the reverse turn.
                    ObjectAnimator.ofFloat(imgExpandMore, "Rotation", 180, 0).setDuration(300).start();
                    Master.HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moreLayout.setVisibility(GONE);
                        }
                    }, 150);
                }
            }
        });
    }

    public void initProperties(int branchId, String branchName, String branchAddress, String branchPhone) {
        BranchId = branchId;
        txtBranchName.setText(branchName);
        txtBranchAddress.setText(Lib.persianNumber(branchAddress));
        txtBranchPhone.setText(Lib.persianNumber(branchPhone));
        // Fonts are set here rather than at inflation, so until the first call the texts use the
        // layout's default typeface.
        txtBranchName.setTypeface(Master.MainFont);
        txtBranchAddress.setTypeface(Master.MainFont);
        txtBranchPhone.setTypeface(Master.MainFont);
        txtCall.setTypeface(Master.MainFont);
        txtViewOnMap.setTypeface(Master.MainFont);
    }
}
