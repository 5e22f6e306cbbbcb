/*
 * Runs a five-slot screen for entering a verification code on an on-screen digit keypad and
 * compares the entry with an expected code. The expected code comes from the launching intent or
 * from a resend request. On a match it saves the mobile and code to shared preferences, starts the
 * GhabzLib sync calls and opens the activity named by the CALLER_ACTIVITY extra. The field
 * numberCounter is the shared cursor: setNumber writes at it and moves it forward, the clear
 * handler moves it back, and setFocus animates small Space views to mark the current slot. A
 * one-minute CountDownTimer shows the seconds left and then reveals the resend button. An inner
 * BroadcastReceiver, registered in onCreate and unregistered in onDestroy, reads incoming SMS and
 * feeds the digits through setNumber.
 */
package org.cyririo.paradmadadkari.Activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.legacy.widget.Space;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cyririo.paradmadadkari.CustomViews.CustomInfo4;
import org.cyririo.paradmadadkari.Lib.GhabzLib;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Other.DbHelper;
import org.cyririo.paradmadadkari.R;

import static org.cyririo.paradmadadkari.Lib.Lib.bottomErrorMessage;
import static org.cyririo.paradmadadkari.Lib.Lib.bottomInfoMessage;
import static org.cyririo.paradmadadkari.Lib.Lib.englishNumber;
import static org.cyririo.paradmadadkari.Master.HANDLER;
import static org.cyririo.paradmadadkari.Master.MasterContext;
import static org.cyririo.paradmadadkari.Master.preferences;

public class ActivityVerificationCode extends AppCompatActivity
{
    /**
     * Runs 60 seconds with a tick every second. It is started in onCreate and again by the resend
     * button, and cancelled by the SMS receiver and by onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Points to the request queue held by Master rather than a queue owned by this activity.
     */
    private RequestQueue requestQueue;
    private LinearLayout mainLayout;
    /**
     * Display slots for the five code digits, filled in order from 1 to 5 as numberCounter moves.
     */
    private CustomInfo4 cINumber1, cINumber2, cINumber3, cINumber4, cINumber5;
    private TextView txtDigit0, txtDigit1, txtDigit2, txtDigit3, txtDigit4, txtDigit5, txtDigit6,
            txtDigit7, txtDigit8, txtDigit9, txtClear, txtCountDown, txtInfo;
    /**
     * Marker spaces under each slot: a height of 10 marks the active slot and 0 hides the marker,
     * animated by increaseHeight and decreaseHeight.
     */
    private Space spaceNumber1, spaceNumber2, spaceNumber3, spaceNumber4, spaceNumber5;
    private ImageView imgLock;
    private Button btnResendCode;
    /**
     * Slot that setNumber writes next, from 1 to 5. It starts at 1 and setNumber never moves it
     * past 5, so extra digits go to slot 5 again.
     */
    private int numberCounter = 1;
    /**
     * verificationCode is the expected code. It starts from the intent extra and is replaced by
     * each successful resend response once its quotes are stripped.
     */
    private String verificationCode, callerActivity, mobile, campaignTitle;
    /**
     * keyboardEnabled turns false once an SMS has filled the code, and after that the keypad and
     * clear taps do nothing. fromPayGhabz is only ever set to true, when the extra says so.
     */
    private boolean fromPayGhabz = false, keyboardEnabled = true, inEnter = true;
    private ReceiverActivationCodeSMS activationCodeSMSReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);

        // Listens for the SMS_RECEIVED broadcast. The receiver uses view fields assigned further
        // down, but broadcasts reach it on the main thread, so onCreate has finished by the time
        // onReceive runs.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        activationCodeSMSReceiver = new ReceiverActivationCodeSMS();
        registerReceiver(activationCodeSMSReceiver, intentFilter);

        mainLayout = findViewById(R.id.layout_a_verificationCode_main);
        cINumber1 = findViewById(R.id.customInfo4_a_verificationCode_number1);
        cINumber2 = findViewById(R.id.customInfo4_a_verificationCode_number2);
        cINumber3 = findViewById(R.id.customInfo4_a_verificationCode_number3);
        cINumber4 = findViewById(R.id.customInfo4_a_verificationCode_number4);
        cINumber5 = findViewById(R.id.customInfo4_a_verificationCode_number5);
        txtDigit0 = findViewById(R.id.txt_a_verificationCode_digit0);
        txtDigit1 = findViewById(R.id.txt_a_verificationCode_digit1);
        txtDigit2 = findViewById(R.id.txt_a_verificationCode_digit2);
        txtDigit3 = findViewById(R.id.txt_a_verificationCode_digit3);
        txtDigit4 = findViewById(R.id.txt_a_verificationCode_digit4);
        txtDigit5 = findViewById(R.id.txt_a_verificationCode_digit5);
        txtDigit6 = findViewById(R.id.txt_a_verificationCode_digit6);
        txtDigit7 = findViewById(R.id.txt_a_verificationCode_digit7);
        txtDigit8 = findViewById(R.id.txt_a_verificationCode_digit8);
        txtDigit9 = findViewById(R.id.txt_a_verificationCode_digit9);
        spaceNumber1 = findViewById(R.id.space_a_verificationCode_number1);
        spaceNumber2 = findViewById(R.id.space_a_verificationCode_number2);
        spaceNumber3 = findViewById(R.id.space_a_verificationCode_number3);
        spaceNumber4 = findViewById(R.id.space_a_verificationCode_number4);
        spaceNumber5 = findViewById(R.id.space_a_verificationCode_number5);
        txtClear = findViewById(R.id.txt_a_verificationCode_clear);
        imgLock = findViewById(R.id.img_a_verificationCode_lock);
        txtCountDown = findViewById(R.id.txt_a_verificationCode_countDown);
        txtInfo = findViewById(R.id.txt_a_verificationCode_info);
        btnResendCode = findViewById(R.id.btn_a_verificationCode_reSendCode);

        Lib.persianize(mainLayout);

        // Reuses the queue from Master, so resend requests share it with the rest of the app.
        requestQueue = Master.requestQueue;

        // The keypad shows Persian digits, while the click handlers pass ASCII digits to
        // setNumber. englishNumber is applied to the joined slot values before they are compared.
        txtDigit0.setText("۰");
        txtDigit1.setText("۱");
        txtDigit2.setText("۲");
        txtDigit3.setText("۳");
        txtDigit4.setText("۴");
        txtDigit5.setText("۵");
        txtDigit6.setText("۶");
        txtDigit7.setText("۷");
        txtDigit8.setText("۸");
        txtDigit9.setText("۹");

        // Total of 60,000 ms with a 1,000 ms interval, so the label counts down about once per
        // second.
        countDownTimer = new CountDownTimer(1000 * 60, 1000)
        {
            public void onTick(long millisUntilFinished)
            {
                // millisUntilFinished / 1000 uses integer division, so 59,400 ms shows as 59
                // seconds, converted to Persian digits by Lib.persianNumber.
                txtCountDown.setText(Lib.persianNumber("زمان باقیمانده: " + millisUntilFinished / 1000 + " ثانیه"));
            }

            // Fades the countdown and info texts out over 350 ms. After 400 ms the resend button
            // fades in, so it appears only once the other two texts are gone.
            public void onFinish()
            {
                ObjectAnimator.ofFloat(txtCountDown, "Alpha", 1f, 0f).setDuration(350).start();
                ObjectAnimator.ofFloat(txtInfo, "Alpha", 1f, 0f).setDuration(350).start();

                HANDLER.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ObjectAnimator.ofFloat(btnResendCode, "Alpha", 0f, 1f).setDuration(350).start();
                    }
                }, 400);
            }
        };
        // Starts counting as soon as the screen is created, before any code is entered.
        countDownTimer.start();

        // After 400 ms, marks slot 1 as active: with numberCounter still at 1, setFocus(false)
        // grows spaceNumber1 and shrinks nothing.
        HANDLER.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                setFocus(false);
            }
        }, 400);

        // Every digit handler below does the same thing with its own digit and ignores taps once
        // keyboardEnabled is false.
        txtDigit0.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (keyboardEnabled)
                    setNumber("0");
            }
        });

        txtDigit1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (keyboardEnabled)
                    setNumber("1");
            }
        });

        txtDigit2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (keyboardEnabled)
                    setNumber("2");
            }
        });

        txtDigit3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (keyboardEnabled)
                    setNumber("3");
            }
        });

        txtDigit4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (keyboardEnabled)
                    setNumber("4");
            }
        });

        txtDigit5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (keyboardEnabled)
                    setNumber("5");
            }
        });

        txtDigit6.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (keyboardEnabled)
                    setNumber("6");
            }
        });

        txtDigit7.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (keyboardEnabled)
                    setNumber("7");
            }
        });

        txtDigit8.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (keyboardEnabled)
                    setNumber("8");
            }
        });

        txtDigit9.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (keyboardEnabled)
                    setNumber("9");
            }
        });

        // An extra that is missing leaves its field at the default: null for the strings and false
        // for fromPayGhabz.
        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            if (extras.containsKey("VERIFICATION_CODE"))
                verificationCode = extras.getString("VERIFICATION_CODE");

            if (extras.containsKey("CALLER_ACTIVITY"))
                callerActivity = extras.getString("CALLER_ACTIVITY");

            if (extras.containsKey("MOBILE"))
                mobile = extras.getString("MOBILE");

            // fromPayGhabz is only assigned when the extra is true, so a false or missing extra
            // leaves it false.
            if (extras.containsKey("FROM_PAYGHABZ"))
                if (extras.getBoolean("FROM_PAYGHABZ"))
                    fromPayGhabz = extras.getBoolean("FROM_PAYGHABZ");

            if (extras.containsKey("CAMPAIGN_TITLE"))
                campaignTitle = extras.getString("CAMPAIGN_TITLE");

        }

        // Resend flow: checks the network and fades the button out. 400 ms after the click it
        // restores the countdown and info texts, and 750 ms after the click it restarts the timer
        // and requests a new code. Without a network it only shows an error message.
        btnResendCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (Lib.isNetworkReachable(ActivityVerificationCode.this))
                {
                    ObjectAnimator.ofFloat(btnResendCode, "Alpha", 1f, 0f).setDuration(350).start();

                    HANDLER.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Fixed text that holds the label until the restarted timer's first
                            // tick rewrites it, at 750 ms.
                            txtCountDown.setText("زمان باقیمانده : 60 ثانیه");
                            ObjectAnimator.ofFloat(txtCountDown, "Alpha", 0f, 1f).setDuration(350).start();
                            ObjectAnimator.ofFloat(txtInfo, "Alpha", 0f, 1f).setDuration(350).start();
                        }
                    }, 400);


                    HANDLER.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            countDownTimer.start();

                            // The mobile from the intent extra is appended to
                            // Master.USER_VERIFICATION_URL as the only query parameter.
                            String url = Master.USER_VERIFICATION_URL + "?mobile=" + mobile;
                            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
                            {
                                @Override
                                public void onResponse(String response)
                                {
                                    // An empty body is ignored and keeps the old code. A body that
                                    // is exactly the quoted string "0" shows an error. Any other
                                    // body loses its quote characters and becomes the new expected
                                    // code, so a body of "12345" in quotes becomes 12345.
                                    if (!(response.isEmpty()))
                                    {
                                        if (response.equals("\"0\""))
                                            bottomErrorMessage(mainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                                        else
                                            verificationCode = response.replace("\"", "");
                                    }
                                }
                            }, new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(VolleyError error)
                                {
                                    bottomErrorMessage(mainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");

                                    error.printStackTrace();
                                }
                            });

                            // A 60-second socket timeout with zero retries, so one failed attempt
                            // goes straight to the error listener.
                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            requestQueue.add(stringRequest);
                        }
                    }, 750);
                }
                else
                    bottomErrorMessage(mainLayout, "خطا در برقراری ارتباط با اینترنت");
            }
        });

        // Backspace: clears the slot before the cursor and moves the cursor back. With three
        // digits entered, numberCounter is 4, so slot 3 is cleared and the counter becomes 3. At 1
        // or 2, slot 1 is cleared and the counter becomes 1.
        txtClear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (keyboardEnabled)
                {
                    switch (numberCounter)
                    {
                        case 1:
                            numberCounter = 1;
                            cINumber1.clearNumber();
                            // setFocus(true) grows the marker of the new current slot and shrinks
                            // the marker of the slot after it.
                            setFocus(true);
                            break;
                        case 2:
                            numberCounter = 1;
                            cINumber1.clearNumber();
                            setFocus(true);
                            break;
                        case 3:
                            numberCounter = 2;
                            cINumber2.clearNumber();
                            setFocus(true);
                            break;
                        case 4:
                            numberCounter = 3;
                            cINumber3.clearNumber();
                            setFocus(true);
                            break;
                        case 5:
                            // At 5 the cursor is either after four digits, with slot 5 empty, or
                            // after a full code. With four digits it clears slot 4 and steps back
                            // to 4. With a full code it clears only slot 5 and stays at 5.
                            if (cINumber5.getValue().isEmpty())
                            {
                                numberCounter = 4;
                                cINumber4.clearNumber();
                                setFocus(true);
                            }
                            else
                            {
                                cINumber5.clearNumber();
                                setFocus(true);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Writes a digit into the slot at numberCounter. For slots 1 to 4 it then advances the cursor
     * and moves the marker. At slot 5 the cursor does not move, and the full code is checked 300
     * ms later. Each further digit at slot 5 overwrites it and starts another check.
     */
    private void setNumber(String number)
    {
        switch (numberCounter)
        {
            case 1:
                cINumber1.setNumber(number);
                numberCounter++;
                setFocus(false);
                break;
            case 2:
                cINumber2.setNumber(number);
                numberCounter++;
                setFocus(false);
                break;
            case 3:
                cINumber3.setNumber(number);
                numberCounter++;
                setFocus(false);
                break;
            case 4:
                cINumber4.setNumber(number);
                numberCounter++;
                setFocus(false);
                break;
            case 5:
                cINumber5.setNumber(number);
                setFocus(false);

                HANDLER.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Hides the fifth marker before checking, because the code is complete.
                        decreaseHeight(spaceNumber5);

                        // Joins the five slot values and converts them to ASCII digits: slots
                        // 1,2,3,4,5 give "12345".
                        String inputedCode = englishNumber(cINumber1.getValue() + cINumber2.getValue() + cINumber3.getValue() + cINumber4.getValue() + cINumber5.getValue());

                        // String.equals returns false for null, so if no expected code was ever
                        // set, the entry is reported as wrong.
                        if (inputedCode.equals(verificationCode))
                        {
                            SharedPreferences.Editor editor = preferences.edit();
                            DbHelper db = new DbHelper(MasterContext);

                            // If the stored mobile differs from this one (the stored value
                            // defaults to "" when missing), every stored ghabz is deleted before
                            // the new user is saved.
                            if (!(preferences.getString("user_mobile", "").equals(mobile)))
                                db.deleteAllGhabzes();

                            // The mobile is stored in ASCII digits through englishNumber, and the
                            // code as received.
                            editor.putString("user_mobile", englishNumber(mobile));
                            editor.putString("user_activationCode", verificationCode);
                            // apply writes the preferences in the background, and the values are
                            // readable from preferences at once.
                            editor.apply();


                            // 350 ms after a match, starts the lock image animation, shows the
                            // success message, starts the three GhabzLib loads and updates expired
                            // ghabzes in the database. The cast needs the lock image's background
                            // to be an AnimationDrawable.
                            HANDLER.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    AnimationDrawable animationDrawable = (AnimationDrawable) imgLock.getBackground();
                                    animationDrawable.setEnterFadeDuration(1300);
                                    animationDrawable.start();

                                    bottomInfoMessage(mainLayout, "شما با موفقیت وارد شدید");

                                    GhabzLib.getGhabzesFromInternet(ActivityVerificationCode.this);
                                    GhabzLib.updateGhabzesFromInternet(ActivityVerificationCode.this);
                                    GhabzLib.getDetailsOfGhabzesFromInternet(ActivityVerificationCode.this);

                                    db.changeStateOfExpiredGhabzes();
                                }
                            }, 350);

                            // 2000 ms after a match, opens the screen for the caller, and each
                            // branch finishes this activity. HOME is tested in its own if,
                            // followed by an else-if chain that starts at GHABZ_LIST. A value that
                            // matches no branch starts nothing and this screen stays open.
                            HANDLER.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (callerActivity.equals("HOME"))
                                    {
                                        Intent intent = new Intent(ActivityVerificationCode.this, ActivityHome.class);
                                        startActivity(intent);
                                        finish();
                                    }

                                    if (callerActivity.equals("GHABZ_LIST"))
                                    {
                                        Intent intent = new Intent(ActivityVerificationCode.this, ActivityGhabzList.class);

                                        // Passes the pay-ghabz flag on only when it was set, so
                                        // ActivityGhabzList sees the extra only in that case.
                                        if (fromPayGhabz)
                                            intent.putExtra("FROM_PAYGHABZ", true);

                                        startActivity(intent);
                                        finish();
                                    }
                                    else if (callerActivity.equals("PAYMENT"))
                                    {
                                        Intent intent = new Intent(ActivityVerificationCode.this, ActivityPayment.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                    else if (callerActivity.equals("CAMPAIGN"))
                                    {
                                        Intent intent = new Intent(ActivityVerificationCode.this, ActivityPayment.class);
                                        intent.putExtra("FROM_CAMPAIGN", true);
                                        // The campaign title is forwarded only when it is not
                                        // empty. FROM_CAMPAIGN is always set on this branch.
                                        if (!(campaignTitle.isEmpty()))
                                            intent.putExtra("CAMPAIGN_TITLE", campaignTitle);
                                        startActivity(intent);
                                        finish();
                                    }
                                    else if (callerActivity.equals("PRODUCT_ORDER"))
                                    {
                                        Intent intent = new Intent(ActivityVerificationCode.this, ActivityProductOrder.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                    else if (callerActivity.equals("ZEBH_ORDER"))
                                    {
                                        Intent intent = new Intent(ActivityVerificationCode.this, ActivityZebhOrder.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                    else if (callerActivity.equals("GHOLAK"))
                                    {
                                        Intent intent = new Intent(ActivityVerificationCode.this, ActivityGholak.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                    else if (callerActivity.equals("ESHTERAK_REQUEST"))
                                    {
                                        Intent intent = new Intent(ActivityVerificationCode.this, ActivityEshterakRequest.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }, 2000);

                        }
                        else
                            bottomErrorMessage(mainLayout, "کد فعالسازی واردشده اشتباه است");
                    }
                }, 300);

                break;
        }
    }

    /**
     * Moves the marker to the current slot by growing its space. While entering, it shrinks the
     * previous slot's space; while deleting, it shrinks the next slot's space. At slot 1 while
     * entering nothing is shrunk, so the first call after creation only shows marker 1.
     */
    private void setFocus(boolean isDeleting)
    {
        switch (numberCounter)
        {
            case 1:
                increaseHeight(spaceNumber1);

                inEnter = isDeleting;

                if (isDeleting)
                    decreaseHeight(spaceNumber2);
                else
                    inEnter = false;

                break;
            case 2:
                increaseHeight(spaceNumber2);

                if (isDeleting)
                    decreaseHeight(spaceNumber3);
                else
                    decreaseHeight(spaceNumber1);

                break;
            case 3:
                increaseHeight(spaceNumber3);

                if (isDeleting)
                    decreaseHeight(spaceNumber4);
                else
                    decreaseHeight(spaceNumber2);

                break;
            case 4:
                increaseHeight(spaceNumber4);

                if (isDeleting)
                    decreaseHeight(spaceNumber5);
                else
                    decreaseHeight(spaceNumber3);

                break;
            case 5:
                // At slot 5 while deleting, the cursor did not move, so only marker 5 is grown
                // again.
                if (!(isDeleting))
                    decreaseHeight(spaceNumber4);

                increaseHeight(spaceNumber5);
                break;
        }
    }

    /**
     * Animates the space height from 10 to 0 pixels over 350 ms by rewriting its LayoutParams on
     * each frame. Each call starts a new animator, so overlapping calls on one space each write
     * their own values.
     */
    private void decreaseHeight(final Space space)
    {
        ValueAnimator anim = ValueAnimator.ofInt(10, 0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = space.getLayoutParams();
                layoutParams.height = val;
                space.setLayoutParams(layoutParams);
            }
        });

        anim.setDuration(350);
        anim.start();
    }

    /**
     * The mirror of decreaseHeight: animates the height from 0 to 10 pixels over 350 ms through
     * LayoutParams.
     */
    private void increaseHeight(final Space space)
    {
        ValueAnimator anim = ValueAnimator.ofInt(0, 10);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = space.getLayoutParams();
                layoutParams.height = val;
                space.setLayoutParams(layoutParams);
            }
        });

        anim.setDuration(350);
        anim.start();
    }

    /**
     * Unregisters the receiver registered in onCreate and cancels the timer, so onFinish does not
     * touch views after the activity is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        unregisterReceiver(activationCodeSMSReceiver);
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Hides the lock image before the default back handling closes the screen.
     */
    @Override
    public void onBackPressed()
    {
        imgLock.setVisibility(View.INVISIBLE);

        super.onBackPressed();
    }

    /**
     * Reads an incoming SMS and, if its last line carries the code, types that code through
     * setNumber as if the keypad had been used.
     */
    public class ReceiverActivationCodeSMS extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            SmsManager smsManager = SmsManager.getDefault();
            Bundle extras = intent.getExtras();
            List<Character> charlist = new ArrayList<>();
            String bodySMS = "";

            if (extras != null)
            {
                try
                {
                    // The "pdus" extra holds one byte array per SMS part. Each part is turned into
                    // an SmsMessage and the bodies are joined in order, so a multipart message is
                    // read as one text.
                    Object[] smsPdus = (Object[]) extras.get("pdus");
                    SmsMessage[] message = new SmsMessage[smsPdus.length];

                    for (int i = 0; i < smsPdus.length; i++)
                    {
                        message[i] = SmsMessage.createFromPdu((byte[]) smsPdus[i]);
                        bodySMS += message[i].getDisplayMessageBody();
                    }

                    // Only the last newline-separated line of the joined body is examined.
                    List<String> bodySMSParts = new ArrayList<String>(Arrays.asList(bodySMS.split("\n")));

                    if (bodySMSParts.get(bodySMSParts.size() - 1) != null)
                    {
                        // The last line must start with the fixed prefix and have text after a
                        // colon. String.split drops trailing empty strings, so a line ending in
                        // ":" gives a length of 1 and is skipped.
                        if ((bodySMSParts.get(bodySMSParts.size() - 1)).startsWith("کد تایید") && bodySMSParts.get(bodySMSParts.size() - 1).split(":").length > 1)
                        {

                            // Collapses all markers, stops the timer, fades out the countdown,
                            // returns the cursor to slot 1 and locks the keypad before the digits
                            // are fed in.
                            decreaseHeight(spaceNumber1);
                            decreaseHeight(spaceNumber2);
                            decreaseHeight(spaceNumber3);
                            decreaseHeight(spaceNumber4);
                            decreaseHeight(spaceNumber5);
                            countDownTimer.cancel();
                            ObjectAnimator.ofFloat(txtCountDown, "Alpha", 1f, 0f).setDuration(350).start();
                            numberCounter = 1;
                            keyboardEnabled = false;

                            // Splits on every colon, so only the text between the first and second
                            // colon is used as the code.
                            List<String> bodySMSActivationCodePart = new ArrayList<String>(Arrays.asList(bodySMSParts.get(bodySMSParts.size() - 1).split(":")));

                            // Each character is passed to setNumber in turn. The first four fill
                            // slots 1 to 4, and the fifth and any later characters overwrite slot
                            // 5, each scheduling its own check. "prefix:12345" fills the slots
                            // with 1, 2, 3, 4 and 5 and checks once.
                            for (char c : bodySMSActivationCodePart.get(1).toCharArray())
                                charlist.add(c);

                            for (int i = 0; i < charlist.size(); i++)
                                setNumber(String.valueOf(charlist.get(i)));
                        }
                    }
                }
                catch (Exception e) { Log.e("SmsReceiver", "Exception activationCodeSMSReceiver:" + e); }
            }
        }
    }
}
