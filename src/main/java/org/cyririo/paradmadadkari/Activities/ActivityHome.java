/*
 * The app's home screen. It links the drawer entries and tiles to other screens, shows a banner
 * picked from notification images already saved on disk, and shows a blinking badge with the count
 * of ghabz records that the local database returns. onCreate binds the views, builds the blink
 * animator and registers the app bar state listener. getCampaigns chooses the banner. Each
 * onResume reloads the banner and, when a mobile number is stored and the network is reachable,
 * sends two Volley requests: one inserts new ghabz records and one updates existing ones, and each
 * then recounts the badge. The stored "user_mobile" preference decides on every path whether the
 * screen acts as signed in or signed out.
 */
package org.cyririo.paradmadadkari.Activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.cyririo.paradmadadkari.CustomViews.CustomInfo3;
import org.cyririo.paradmadadkari.Lib.DateLib;
import org.cyririo.paradmadadkari.Lib.GhabzLib;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Models.ModelGhabz;
import org.cyririo.paradmadadkari.Models.ModelNotification;
import org.cyririo.paradmadadkari.Other.DbHelper;
import org.cyririo.paradmadadkari.R;
import org.cyririo.paradmadadkari.Services.ServiceShowNotification;
import org.cyririo.paradmadadkari.Utilities.UtilityScreen;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single AnimatorSet is shared by the badge refresh code and the lifecycle methods. The campaign
 * flag, the campaign and the collapse flag are written by getCampaigns and by the app bar
 * listener, and read by the click handlers and onResume.
 */
public class ActivityHome extends AppCompatActivity {

    private ImageView imgUserIdentify, imgBanner, imgMenu, imgPayGhabz;
    private LinearLayout layoutUserIdentify, layoutWebsite, layoutTelegram, layoutAboutDeveloper, layoutContactSupport;
    private LinearLayout layoutAboutUs, layoutContactUs, layoutRss, layoutGallery, layoutAccounts, layoutNotification;
    private LinearLayout layoutUSSD, layoutPayGahbz, layoutParadSystem;
    private TextView txtCharityName, txtUserMobile, txtUserIdentify, txtPayGhabzCounter;
    private Button btnCampaign;
    private CustomInfo3 CIPayment, CIEShterak, CIProductOrder, CIZebhOrder, CIGholak, CIPaymentHistory;
    private DrawerLayout drawerLayout;
    private AppBarLayout appBarLayout;
    /**
     * Set by getCampaigns to true only when the chosen banner notification has type 3. When
     * getCampaigns finds no usable image it returns false and leaves this flag as it was.
     */
    private boolean mainPageNotifiactionIsCampaign = false;
    /**
     * Holds the banner notification when it has type 3, and null otherwise. The campaign button's
     * click handler does nothing while this is null.
     */
    private ModelNotification campaign;
    /**
     * Causes the listener to ignore the first state the app bar reports, so the charity name's
     * visibility is changed only by later scrolling.
     */
    private boolean firstEnter = true;
    /**
     * Replaced by the rows read from the database on each getCampaigns call. Only its content
     * during that call matters.
     */
    private ArrayList<ModelNotification> Campaigns = new ArrayList<>();
    /**
     * This is final so that its own end listener can restart the same instance. One cycle fades
     * imgPayGhabz out and then back in.
     */
    private final AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Becomes true once the app bar reports COLLAPSED or IDLE. While it is true, onResume skips
     * getCampaigns, so a banner the user scrolled away is not expanded again by
     * appBarLayout.setExpanded(true).
     */
    private boolean userCollapsedAppbarLayout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Every view is looked up before any listener, animator or refresh below uses it.
        // getCampaigns and the badge code both depend on imgBanner, appBarLayout and
        // layoutPayGahbz already being set.
        appBarLayout = findViewById(R.id.appbar_a_home);
        drawerLayout = findViewById(R.id.drawerLayout_a_home);
        imgBanner = findViewById(R.id.img_a_home_banner);
        imgMenu = findViewById(R.id.img_a_home_menu);
        imgUserIdentify = findViewById(R.id.img_a_home_user_identify);
        txtCharityName = findViewById(R.id.txt_a_home_charityName);
        txtUserMobile = findViewById(R.id.txt_a_home_user_mobile);
        txtUserIdentify = findViewById(R.id.txt_a_home_user_identify);
        CIPayment = findViewById(R.id.customInfo3_a_home_payment);
        CIEShterak = findViewById(R.id.customInfo3_a_home_eshterak);
        CIPaymentHistory = findViewById(R.id.customInfo3_a_home_paymentHistory);
        CIProductOrder = findViewById(R.id.customInfo3_a_home_productOrder);
        CIGholak = findViewById(R.id.customInfo3_a_home_gholak);
        CIZebhOrder = findViewById(R.id.customInfo3_a_home_zebhOrder);
        layoutUserIdentify = findViewById(R.id.layout_a_home_userIdentify);
        layoutWebsite = findViewById(R.id.layout_a_home_website);
        layoutTelegram = findViewById(R.id.layout_a_home_telegram);
        layoutAboutDeveloper = findViewById(R.id.layout_a_home_aboutDeveloper);
        layoutContactSupport = findViewById(R.id.layout_a_home_contactSupport);
        layoutParadSystem = findViewById(R.id.layout_a_home_paradSystem);
        layoutRss = findViewById(R.id.layout_a_home_rss);
        layoutAboutUs = findViewById(R.id.layout_a_home_aboutUs);
        layoutContactUs = findViewById(R.id.layout_a_home_contactUs);
        layoutGallery = findViewById(R.id.layout_a_home_gallery);
        layoutAccounts = findViewById(R.id.layout_a_home_accounts);
        layoutNotification = findViewById(R.id.layout_a_home_notifications);
        layoutUSSD = findViewById(R.id.layout_a_home_ussd);
        layoutPayGahbz = findViewById(R.id.layout_a_home_payGhabz);
        imgPayGhabz = findViewById(R.id.img_a_home_payGhabz);
        btnCampaign = findViewById(R.id.btn_a_home_campaign);
        txtPayGhabzCounter = findViewById(R.id.txt_a_home_payGhabz_counter);

        txtCharityName.setTypeface(Master.MainFont);
        Lib.persianize(layoutUserIdentify);
        Lib.persianize(layoutWebsite);
        Lib.persianize(layoutTelegram);
        Lib.persianize(layoutAboutDeveloper);
        Lib.persianize(layoutContactSupport);
        Lib.persianize(layoutPayGahbz);
        Lib.persianize(layoutParadSystem);
        Lib.persianize(layoutRss);
        Lib.persianize(layoutAboutUs);
        Lib.persianize(layoutContactUs);
        Lib.persianize(layoutGallery);
        Lib.persianize(layoutAccounts);
        Lib.persianize(layoutNotification);
        btnCampaign.setTypeface(Master.MainFont);
        txtUserMobile.setTypeface(Master.MainFont);

        // Each tile gets a label and an icon. Only CIPayment and CIPaymentHistory open another
        // screen; the other four show a toast.
        CIPayment.initProperties("پرداخت متفرقه", getResources().getDrawable(R.drawable.ic_online_payment));
        CIEShterak.initProperties("تعهد ماهیانه", getResources().getDrawable(R.drawable.ic_eshterak));
        CIPaymentHistory.initProperties("قبض های من", getResources().getDrawable(R.drawable.ic_bill));
        CIProductOrder.initProperties("عرض تسلیت", getResources().getDrawable(R.drawable.ic_tajegol));
        CIGholak.initProperties("خدمات قلک", getResources().getDrawable(R.drawable.ic_gholak));
        CIZebhOrder.initProperties("ذبح", getResources().getDrawable(R.drawable.ic_sheep));

        // Each half of the blink takes 1400 ms, so one fade-out and fade-in cycle lasts 2800 ms
        // before the end listener starts it again.
        ObjectAnimator disappearAnimation = ObjectAnimator.ofFloat(imgPayGhabz, "Alpha", 1f, 0f);
        disappearAnimation.setDuration(1400);

        ObjectAnimator appearAnimation = ObjectAnimator.ofFloat(imgPayGhabz, "Alpha", 0f, 1f);
        appearAnimation.setDuration(1400);

        // Restarting the set from its own end listener makes the blink repeat for as long as the
        // set keeps ending. cancel() also reports an end, so a cancelled set is not restarted.
        animatorSet.playSequentially(disappearAnimation, appearAnimation);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            // This flag belongs to this listener. Each start clears it, so a cancel followed by a
            // fresh start() blinks again.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!cancelled)
                    animatorSet.start();
            }
        });

        // The SMS permissions let the verification screen read the activation code itself.
        getPermission();

        // With no stored number, the identify screen opens on top with LOGIN_ON_STARTUP set. This
        // activity keeps running onCreate underneath, so the rest of the setup runs in the
        // signed-out state.
        if (Master.preferences.getString("user_mobile", "").isEmpty()) {
            Intent intent = new Intent(ActivityHome.this, ActivityIdentify.class);
            intent.putExtra("CALLER_ACTIVITY", "HOME");
            intent.putExtra("LOGIN_ON_STARTUP", true);
            startActivity(intent);
        }

        // getCampaigns returns true only when a banner image was decoded and shown. The charity
        // name is then hidden while the banner fills the expanded app bar, and the campaign button
        // appears only for a type 3 banner.
        if (getCampaigns()) {
            txtCharityName.setVisibility(View.INVISIBLE);
            if (mainPageNotifiactionIsCampaign)
                btnCampaign.setVisibility(View.VISIBLE);
            else
                btnCampaign.setVisibility(View.GONE);
        }

        // The badge count comes from the local database here; network refreshes happen in
        // onResume. Calling cancel() before start() makes the end listener see a cancel, so it
        // does not start the set a second time, and the explicit start() runs one fresh cycle from
        // full opacity.
        if (!Master.preferences.getString("user_mobile", "").isEmpty()) {
            DbHelper db = new DbHelper(ActivityHome.this);
            int unpaidGhabzesCount = db.getAllGhabzes("", 1).size();
            if (unpaidGhabzesCount > 0) {
                layoutPayGahbz.setVisibility(View.VISIBLE);
                // The count is converted by Lib.persianNumber before it goes into the badge text.
                // For example, a list of 3 rows puts that number, in the converted digits, into
                // the sentence.
                txtPayGhabzCounter.setText("شما " + Lib.persianNumber(String.valueOf(unpaidGhabzesCount)) + " قبض پرداخت نشده دارید");
                animatorSet.cancel();
                animatorSet.start();
            } else {
                animatorSet.cancel();
                layoutPayGahbz.setVisibility(View.GONE);
            }
        } else {
            animatorSet.cancel();
            layoutPayGahbz.setVisibility(View.GONE);
        }

        // The sign-in or sign-out label and icon follow the stored number. onResume repeats this
        // so the labels stay correct after returning from the identify screen.
        if (Master.preferences.getString("user_mobile", "").isEmpty()) {
            txtUserIdentify.setText("ثبت نام/ورود به حساب");
            imgUserIdentify.setImageDrawable(getResources().getDrawable(R.drawable.ic_sign_in));
        } else {
            txtUserMobile.setVisibility(View.VISIBLE);
            txtUserMobile.setText(Lib.persianNumber(Master.preferences.getString("user_mobile", "")));
            txtUserIdentify.setText("خروج از حساب کاربری");
            imgUserIdentify.setImageDrawable(getResources().getDrawable(R.drawable.ic_sign_out));
        }

        layoutAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityHome.this, ActivityAbout.class);
                startActivity(intent);
            }
        });

        layoutContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityHome.this, ActivityContactUs.class);
                startActivity(intent);
            }
        });

        layoutRss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityHome.this, ActivityNews.class);
                startActivity(intent);
            }
        });

        layoutAccounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityHome.this, ActivityAccounts.class);
                startActivity(intent);
            }
        });

        // The stored number is checked when the tile is clicked, not when the screen was built.
        // Without a number, the identify screen opens with CALLER_ACTIVITY naming where the user
        // was headed.
        CIPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Master.preferences.getString("user_mobile", "").isEmpty()) {
                    Intent intent = new Intent(ActivityHome.this, ActivityPayment.class);
                    intent.putExtra("FROM_CAMPAIGN", false);
                    intent.putExtra("CAMPAIGN_TITLE", "");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ActivityHome.this, ActivityIdentify.class);
                    intent.putExtra("CALLER_ACTIVITY", "PAYMENT");
                    startActivity(intent);
                }
            }
        });

        // This tile and the three below it only show a toast and start no activity.
        CIEShterak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ActivityHome.this, "به زودی!", Toast.LENGTH_LONG).show();
            }
        });

        CIPaymentHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Master.preferences.getString("user_mobile", "").isEmpty()) {
                    Intent intent = new Intent(ActivityHome.this, ActivityGhabzList.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ActivityHome.this, ActivityIdentify.class);
                    intent.putExtra("CALLER_ACTIVITY", "GHABZ_LIST");
                    startActivity(intent);
                }
            }
        });

        layoutNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityHome.this, ActivityNotificationList.class);
                startActivity(intent);
            }
        });

        layoutGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityHome.this, ActivityAlbumList.class);
                startActivity(intent);
            }
        });

        CIProductOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ActivityHome.this, "به زودی!", Toast.LENGTH_LONG).show();
            }
        });

        CIZebhOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ActivityHome.this, "به زودی!", Toast.LENGTH_LONG).show();
            }
        });

        CIGholak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ActivityHome.this, "به زودی!", Toast.LENGTH_LONG).show();
            }
        });

        // A campaign title is sent with both intents, so the payment screen, or the identify
        // screen that comes before it, can tell which campaign was chosen.
        btnCampaign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (campaign != null) {
                    if (!Master.preferences.getString("user_mobile", "").isEmpty()) {
                        Intent intent = new Intent(ActivityHome.this, ActivityPayment.class);
                        intent.putExtra("FROM_CAMPAIGN", true);
                        intent.putExtra("CAMPAIGN_TITLE", campaign.getTitle());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ActivityHome.this, ActivityIdentify.class);
                        intent.putExtra("CALLER_ACTIVITY", "CAMPAIGN");
                        intent.putExtra("CAMPAIGN_TITLE", campaign.getTitle());
                        startActivity(intent);
                    }
                }
            }
        });

        // FROM_PAYGHABZ is sent on both the signed-in and signed-out paths, so the flag survives
        // the detour through the identify screen.
        layoutPayGahbz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Master.preferences.getString("user_mobile", "").isEmpty()) {
                    Intent intent = new Intent(ActivityHome.this, ActivityGhabzList.class);
                    //Indicates the user is coming from paying ghabz quick access link
                    intent.putExtra("FROM_PAYGHABZ", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ActivityHome.this, ActivityIdentify.class);
                    intent.putExtra("CALLER_ACTIVITY", "GHABZ_LIST");
                    //Indicates the user is coming from paying ghabz quick access link
                    intent.putExtra("FROM_PAYGHABZ", true);
                    startActivity(intent);
                }
            }
        });

        // The same entry either signs the user in or, if a number is stored, asks before signing
        // out.
        layoutUserIdentify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Master.preferences.getString("user_mobile", "").isEmpty()) {
                    Intent intent = new Intent(ActivityHome.this, ActivityIdentify.class);
                    intent.putExtra("CALLER_ACTIVITY", "HOME");
                    startActivity(intent);
                } else {
                    // The drawer closes first, and the non-cancelable dialog is posted 350 ms
                    // later through Master.HANDLER, so it appears after the drawer has started
                    // closing.
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    final Dialog dialog = new Dialog(ActivityHome.this);
                    dialog.setContentView(R.layout.dialog_sign_out);
                    dialog.setCancelable(false);
                    TextView txt = dialog.findViewById(R.id.txt_dialog_signOut_question);
                    Button btnYes = dialog.findViewById(R.id.btn_dialog_signOut_yes);
                    Button btnNo = dialog.findViewById(R.id.btn_dialog_signOut_no);
                    txt.setTypeface(Master.MainFont);
                    btnYes.setTypeface(Master.MainFont);
                    btnNo.setTypeface(Master.MainFont);
                    btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both the number and the activation code are cleared. apply() writes
                            // to disk in the background, but the in-memory preferences read right
                            // after this already return the empty value.
                            SharedPreferences.Editor editor = Master.preferences.edit();
                            editor.putString("user_mobile", "");
                            editor.putString("user_activationCode", "");
                            editor.apply();
                            txtUserMobile.setText("");
                            txtUserMobile.setVisibility(View.GONE);
                            txtUserIdentify.setText("ثبت نام/ورود به حساب");
                            imgUserIdentify.setImageDrawable(getResources().getDrawable(R.drawable.ic_sign_in));
                            dialog.dismiss();
                            // onResume is called directly so the refresh runs again with an empty
                            // number. That path cancels the blink and hides the badge without
                            // waiting for a real lifecycle event.
                            onResume();
                        }
                    });
                    btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    Master.HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Open the dialog
                            dialog.show();
                        }
                    }, 350);
                }
            }
        });

        layoutWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW gives the address to whatever app on the device handles web links.
                final Intent goToWebsite = new Intent(Intent.ACTION_VIEW, Uri.parse("http://charity.example"));
                startActivity(goToWebsite);
            }
        });

        layoutTelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list holds one package, so the loop runs once. The toast is shown only when
                // the last package in the list is missing, meaning none of them is installed.
                String id = "org.telegram.messenger";
                List<String> packageNames = new ArrayList<>();
                packageNames.add(id);
                PackageManager pm = getPackageManager();
                for (int i = 0; i < packageNames.size(); i++) {
                    try {
                        // getPackageInfo throws NameNotFoundException when the package is absent.
                        // That exception decides between opening the channel link and showing the
                        // toast.
                        pm.getPackageInfo(packageNames.get(i), PackageManager.GET_ACTIVITIES);
                        Intent telegramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/charitychannel"));
                        startActivity(telegramIntent);
                        break;
                    } catch (PackageManager.NameNotFoundException e) {
                        if (i == packageNames.size() - 1) {
                            Toast.makeText(ActivityHome.this, "تلگرام در این دستگاه نصب نشده است." +
                                    "لینک کانال:https://t.me/charitychannel", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        layoutUSSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.fromParts encodes the scheme-specific part, so the '#' in the code is sent
                // to the dialer instead of being read as a URI fragment.
                String ussdCode = "*741*3*7413#";

                // ACTION_DIAL only fills in the dialer; the user still has to press call, so no
                // call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", ussdCode, null));
                startActivity(intent);
            }
        });

        layoutAboutDeveloper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityHome.this, ActivityAboutDeveloper.class);
                startActivity(intent);
            }
        });

        layoutContactSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String supportNumber = "02100000000";

                // As with the USSD entry, this only prefills the dialer through ACTION_DIAL.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", supportNumber, null));
                startActivity(intent);
            }
        });

        layoutParadSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent goToWebsite = new Intent(Intent.ACTION_VIEW, Uri.parse("http://parad.charity.example"));
                startActivity(goToWebsite);
            }
        });

        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer opens from the right edge, the same edge the sign-out path closes.
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        // States arrive here only when they change, as filtered by AppBarStateChangeListener. The
        // listener drives both the charity name and the campaign button.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Show name of charity when AppBarLayout is collapsed
                if (firstEnter) {
                    firstEnter = false;
                } else {
                    // The state is compared by its enum name. COLLAPSED shows the name, and
                    // EXPANDED or IDLE hide it.
                    if (state.name().equals("COLLAPSED"))
                        txtCharityName.setVisibility(View.VISIBLE);
                    else
                        txtCharityName.setVisibility(View.INVISIBLE);
                }

                // Show campaign button when app bar is completely expanded, and there is a campaign going on
                if (state.name().equals("COLLAPSED") || state.name().equals("IDLE")) {
                    // The fade-out starts only from full opacity, so repeated COLLAPSED and IDLE
                    // reports do not restart it. Any collapse or partial scroll sets the flag that
                    // stops onResume from reloading the banner.
                    if (btnCampaign.getAlpha() == 1) {
                        ObjectAnimator.ofFloat(btnCampaign, "Alpha", 1f, 0f).setDuration(300).start();
                    }
                    userCollapsedAppbarLayout = true;
                } else {
                    if (mainPageNotifiactionIsCampaign) {
                        // The fade-in runs only from zero alpha, and a GONE button is first made
                        // VISIBLE because an alpha change on a GONE view would not be seen.
                        // Returning to fully expanded clears the collapse flag.
                        if (btnCampaign.getAlpha() == 0) {
                            if (btnCampaign.getVisibility() == View.GONE)
                                btnCampaign.setVisibility(View.VISIBLE);
                            ObjectAnimator.ofFloat(btnCampaign, "Alpha", 0f, 1f).setDuration(300).start();
                        }
                        userCollapsedAppbarLayout = false;
                    } else {
                        // With no type 3 banner, this fade runs whatever the current alpha is,
                        // jumping to 1 and fading to 0 over 300 ms.
                        ObjectAnimator.ofFloat(btnCampaign, "Alpha", 1f, 0f).setDuration(300).start();
                        userCollapsedAppbarLayout = false;
                    }
                }
            }
        });
    }

    /**
     * Turns the raw vertical offset into three states and calls onStateChanged only on a change of
     * state. For example, with a total scroll range of 300: an offset of 0 gives EXPANDED, -300 or
     * less gives COLLAPSED, and -120 gives IDLE. Moving from -120 to -150 reports nothing. The
     * field starts at IDLE, so the first callback at offset 0 reports EXPANDED.
     */
    public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
        private State mCurrentState = State.IDLE;

        @Override
        public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            if (i == 0) {
                if (mCurrentState != State.EXPANDED) {
                    onStateChanged(appBarLayout, State.EXPANDED);
                }
                mCurrentState = State.EXPANDED;
            } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                if (mCurrentState != State.COLLAPSED) {
                    onStateChanged(appBarLayout, State.COLLAPSED);
                }
                mCurrentState = State.COLLAPSED;
            } else {
                if (mCurrentState != State.IDLE) {
                    onStateChanged(appBarLayout, State.IDLE);
                }
                mCurrentState = State.IDLE;
            }
        }

        /**
         * Subclasses receive only transitions; the offset itself is not passed on.
         */
        public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
    }

    /**
     * IDLE covers every offset between fully expanded and fully collapsed.
     */
    enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * The dialog appears when either SMS permission is missing. Its button asks for both
     * permissions at once with request code 1. Because the dialog cannot be cancelled, the button
     * is the only way to close it.
     */
    private void getPermission() {
        final String[] PERMISSIONS_SMS = {
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS
        };

        if (ActivityCompat.checkSelfPermission(ActivityHome.this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(ActivityHome.this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {

            final Dialog dialog = new Dialog(ActivityHome.this);
            dialog.setContentView(R.layout.dialog_persmission);
            dialog.setCancelable(false);

            LinearLayout layout = dialog.findViewById(R.id.layout_dialog_permission_main);
            Button btn = dialog.findViewById(R.id.btn_dialog_persmission_ok);
            Lib.persianize(layout);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ActivityCompat.requestPermissions(ActivityHome.this,
                            PERMISSIONS_SMS,
                            1);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Works in two passes over the notifications read with getNotificationsFromDatabase(4). The
     * first pass keeps the rows whose image URL is neither empty nor the text "null" and whose
     * file images/image_notification_<id> under Master.internalStorage exists and decodes. The
     * second pass walks the kept rows from last to first and uses the first one that decodes. For
     * rows A, B and C where only A and C have images, C becomes the banner. The method returns
     * true after it shows a banner, and false otherwise or on any exception.
     */
    private boolean getCampaigns() {
        ArrayList<ModelNotification> validCampaigns = new ArrayList<>();
        try {
            // startService does not block, so this call reads only images already on disk.
            // Anything the service saves is picked up on a later call.
            if (Lib.isNetworkReachable(this))
                startService(new Intent(this, ServiceShowNotification.class));

            DbHelper db = new DbHelper(this);
            Campaigns = db.getNotificationsFromDatabase(4);

            if (!Campaigns.isEmpty()) {

                for (int i = 0; i < Campaigns.size(); i++) {
                    if (!Campaigns.get(i).getImageURL().isEmpty() && !Campaigns.get(i).getImageURL().equals("null")) {
                        // Check the existence of image
                        File directory = new File(Master.internalStorage, "images");
                        String mainName = "image_notification_";
                        String name = mainName + String.valueOf(Campaigns.get(i).getId());
                        File file = new File(directory, name);
                        if (file.exists()) {
                            // A file that exists but fails to decode gives null, and that row is
                            // treated as having no image.
                            Bitmap loadedImage = BitmapFactory.decodeFile(file.getPath());
                            if (loadedImage != null) {
                                validCampaigns.add(Campaigns.get(i));
                            }
                        }
                    }
                }

                for (int i = validCampaigns.size() - 1; i >= 0; i--) {
                    try {
                        File directory = new File(Master.internalStorage, "images");
                        String mainName = "image_notification_";
                        String name = mainName + String.valueOf(validCampaigns.get(i).getId());
                        File file = new File(directory, name);
                        Bitmap loadedImage = BitmapFactory.decodeFile(file.getPath());
                        if (loadedImage != null) {
                            // Only type 3 turns on the campaign button. Any other type clears
                            // campaign, so an earlier campaign from a previous resume is not kept.
                            if (validCampaigns.get(i).getType() == 3) {
                                mainPageNotifiactionIsCampaign = true;
                                campaign = validCampaigns.get(i);
                            } else {
                                mainPageNotifiactionIsCampaign = false;
                                campaign = null;
                            }
                            imgBanner.setImageBitmap(loadedImage);
                            //Resize banner image
                            int bannerWidth = UtilityScreen.getScreenWidthInPixels(this);
                            // The height keeps the image's aspect ratio at full screen width. For
                            // a 1080 px screen and a 600×300 image, the height is 1080 × 300 / 600
                            // = 540. Multiplying before dividing keeps integer precision.
                            int bannerHeight = bannerWidth * loadedImage.getHeight() / loadedImage.getWidth();
                            imgBanner.getLayoutParams().height = bannerHeight;
                            // Showing a new banner expands the app bar and clears the collapse
                            // flag, so the next onResume reloads the banner again.
                            appBarLayout.setExpanded(true);
                            userCollapsedAppbarLayout = false;
                            return true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back closes this activity directly instead of using the default handling.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The banner is reloaded only if the user has not collapsed or partly scrolled the app bar
        // since it was last expanded.
        if (!userCollapsedAppbarLayout) {
            if (getCampaigns()) {
                txtCharityName.setVisibility(View.INVISIBLE);
                if (mainPageNotifiactionIsCampaign)
                    btnCampaign.setVisibility(View.VISIBLE);
                else
                    btnCampaign.setVisibility(View.GONE);
            }
        }

        // The first request runs only when the network is reachable and both the number and the
        // activation code are stored. If no number is stored while online, the badge is hidden. If
        // the network is unreachable, this block does nothing.
        if (Lib.isNetworkReachable(ActivityHome.this)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Master.MasterContext);
            if (!(preferences.getString("user_mobile", "").isEmpty())) {
                RequestQueue queue = Master.requestQueue;
                final DbHelper db = new DbHelper(Master.MasterContext);
                String phoneNumber = preferences.getString("user_mobile", "").toString();
                String activationCode = preferences.getString("user_activationCode", "").toString();

                if (!phoneNumber.isEmpty() && !activationCode.isEmpty()) {
                    // The insert date of the newest stored record is sent as lastDate, taken from
                    // db.getInsertDateOfLastGhabz.
                    String url = Master.GET_GHABZES_URL + "?mobile=" + phoneNumber + "&activationCode=" + activationCode + "&lastDate=" + db.getInsertDateOfLastGhabz();
                    JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // An empty array leaves both the database and the badge unchanged.
                            if (response.length() != 0) {
                                try {
                                    for (int i = 0; i < response.length(); i++) {
                                        // A missing key or wrong type throws JSONException. That
                                        // stops the remaining records and skips the recount, while
                                        // records inserted before it stay in the database.
                                        JSONObject ghabz = response.getJSONObject(i);
                                        String id = ghabz.getString("GhabzId");
                                        int amount = ghabz.getInt("Amount");
                                        String type = ghabz.getString("GhabzType");
                                        int stateId = ghabz.getInt("GhabzStateId");
                                        String accountName = ghabz.getString("HesabName");
                                        String refId = ghabz.getString("RefId");
                                        String monthType = ghabz.getString("MonthType");

                                        String miladiDate = ghabz.getString("GhabzDate");
                                        // GhabzDate is reformatted through DateLib before storage,
                                        // and ExpirationDate below is stored as an int produced by
                                        // DateLib.
                                        String shamsiDate = DateLib.reFormatDateString(miladiDate);

                                        String gholakNumber = ghabz.getString("Babat");
                                        String comment = ghabz.getString("Cmnt");

                                        String expirationDateMiladi = ghabz.getString("ExpirationDate");
                                        int dateShamsiFromAPI = DateLib.getIntShamsiDateFromMiladiDate(expirationDateMiladi);
                                        // Add ghabz to the local database
                                        ModelGhabz ghabz1 = new ModelGhabz(id, amount, shamsiDate, type, stateId, gholakNumber, accountName, refId, monthType, comment, dateShamsiFromAPI);
                                        db.insertGhabzIntoDatabase(ghabz1);
                                    }

                                    // After new rows are inserted, expired ones have their state
                                    // changed before the recount, so the badge reflects those
                                    // changes.
                                    db.changeStateOfExpiredGhabzes();

                                    // Same recount and restart as in onCreate, running in the
                                    // Volley callback after the response arrives.
                                    int unpaidGhabzesCount = new DbHelper(ActivityHome.this).getAllGhabzes("", 1).size();
                                    if (unpaidGhabzesCount > 0) {
                                        layoutPayGahbz.setVisibility(View.VISIBLE);
                                        txtPayGhabzCounter.setText("شما " + Lib.persianNumber(String.valueOf(unpaidGhabzesCount)) + " قبض پرداخت نشده دارید");
                                        animatorSet.cancel();
                                        animatorSet.start();
                                    } else {
                                        animatorSet.cancel();
                                        layoutPayGahbz.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
                    queue.add(jsonArrayRequest);
                }
            } else {
                animatorSet.cancel();
                layoutPayGahbz.setVisibility(View.GONE);
            }
        }


        // The second request is sent whether or not the first one was sent, as long as a number is
        // stored and the network is reachable.
        if (!Master.preferences.getString("user_mobile", "").isEmpty()) {
            if (Lib.isNetworkReachable(ActivityHome.this)) {
                RequestQueue queue = Master.requestQueue;
                final DbHelper db = new DbHelper(ActivityHome.this);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ActivityHome.this);

                if (!(preferences.getString("user_mobile", "").isEmpty())) {
                    String lastUpdateDate;
                    // If no last_update_date has been saved, today's date is used in yyyy-MM-dd.
                    // Locale.ENGLISH keeps the digits ASCII in the query string.
                    if (preferences.getString("last_update_date", "").length() > 0)
                        lastUpdateDate = preferences.getString("last_update_date", "");
                    else {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        Calendar now = Calendar.getInstance();
                        lastUpdateDate = dateFormat.format(now.getTime());
                    }
                    String url = Master.UPDATE_GHABZ_URL + "?Mobile=" + preferences.getString("user_mobile", "") + "&activationCode=" + preferences.getString("user_activationCode", "") + "&lastUpdateDate=" + lastUpdateDate;
                    JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            if (response.length() != 0) {
                                try {
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject ghabz = response.getJSONObject(i);
                                        String id = ghabz.getString("GhabzId");
                                        int amount = ghabz.getInt("Amount");
                                        String type = ghabz.getString("GhabzType");
                                        int stateId = ghabz.getInt("GhabzStateId");
                                        String accountName = ghabz.getString("HesabName");
                                        String refId = ghabz.getString("RefId");
                                        String monthType = ghabz.getString("MonthType");

                                        String miladiDate = ghabz.getString("GhabzDate");
                                        String shamsiDate = DateLib.reFormatDateString(miladiDate);

                                        String gholakNumber = ghabz.getString("Babat");
                                        String comment = ghabz.getString("Cmnt");

                                        String expirationDateMiladi = ghabz.getString("ExpirationDate");
                                        int dateShamsiFromAPI = DateLib.getIntShamsiDateFromMiladiDate(expirationDateMiladi);
                                        // Update the ghabz in the local database
                                        ModelGhabz ghabz1 = new ModelGhabz(id, amount, shamsiDate, type, stateId, gholakNumber, accountName, refId, monthType, comment, dateShamsiFromAPI);
                                        // Each returned record goes through
                                        // updateGhabzInformation, not the insert used by the first
                                        // request.
                                        db.updateGhabzInformation(ghabz1);
                                    }

                                    int unpaidGhabzesCount = new DbHelper(ActivityHome.this).getAllGhabzes("", 1).size();
                                    if (unpaidGhabzesCount > 0) {
                                        layoutPayGahbz.setVisibility(View.VISIBLE);
                                        txtPayGhabzCounter.setText("شما " + Lib.persianNumber(String.valueOf(unpaidGhabzesCount)) + " قبض پرداخت نشده دارید");
                                        animatorSet.cancel();
                                        animatorSet.start();
                                    } else {
                                        animatorSet.cancel();
                                        layoutPayGahbz.setVisibility(View.GONE);
                                    }

                                    // last_update_date is saved only after a non-empty response
                                    // has been fully parsed. An empty or failed response leaves it
                                    // as it was, so the next resume sends the same date again.
                                    Calendar now = Calendar.getInstance();
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                    String lastUpdate = dateFormat.format(now.getTime());
                                    SharedPreferences.Editor Editor = Master.preferences.edit();
                                    Editor.putString("last_update_date", lastUpdate);
                                    Editor.apply();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        // Failures of this request are dropped without logging, and the badge
                        // keeps its previous state.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                    queue.add(jsonArrayRequest);
                }
                // Change state of expired ghabzes
                db.changeStateOfExpiredGhabzes();
                // Volley delivers responses later, so this call and the expiry change above run
                // before either response is handled.
                GhabzLib.getDetailsOfGhabzesFromInternet(this);
            }
        }
        else {
            // With no stored number, the blink stops and the badge is hidden, even when the
            // network is unreachable.
            animatorSet.cancel();
            layoutPayGahbz.setVisibility(View.GONE);
        }

        // Refreshed on every resume, so returning from sign-in or sign-out shows the current
        // account state.
        if (Master.preferences.getString("user_mobile", "").isEmpty()) {
            txtUserIdentify.setText("ثبت نام/ورود به حساب");
            imgUserIdentify.setImageDrawable(getResources().getDrawable(R.drawable.ic_sign_in));
            txtUserMobile.setVisibility(View.GONE);
        } else {
            txtUserMobile.setVisibility(View.VISIBLE);
            txtUserMobile.setText(Lib.persianNumber(Master.preferences.getString("user_mobile", "")));
            txtUserIdentify.setText("خروج از حساب کاربری");
            imgUserIdentify.setImageDrawable(getResources().getDrawable(R.drawable.ic_sign_out));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a visible badge restarts its blink; otherwise the animator is left as it is.
        if (layoutPayGahbz.getVisibility() == View.VISIBLE) {
            animatorSet.cancel();
            animatorSet.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The blink would otherwise go on restarting itself after the screen is gone.
        animatorSet.cancel();
    }
}
