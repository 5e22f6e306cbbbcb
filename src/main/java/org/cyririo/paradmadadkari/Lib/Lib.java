/*
 * Static UI and system helpers. These cover snackbars styled right-to-left in Master.MainFont,
 * conversion between ASCII and Persian digits, thousands separators and a connectivity check. They
 * also keep a notification image cache under Master.internalStorage/images, with files named
 * image_notification_<id>, and post a ghabz notification whose text is drawn into bitmaps.
 * persianNumber is applied to every snackbar message, and sendGhabzNotifiaction takes its tap
 * target from GhabzLib.goToPayGhabz.
 */
package org.cyririo.paradmadadkari.Lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Models.ModelNotification;
import org.cyririo.paradmadadkari.Other.DbHelper;
import org.cyririo.paradmadadkari.R;
import org.cyririo.paradmadadkari.Utilities.UtilityScreen;

public class Lib {

    /**
     * Shows a long snackbar with a dark red background, white text and digits converted by
     * persianNumber. The text view is found by the Material library's R.id.snackbar_text.
     */
    public static void bottomErrorMessage(View v, String message) {
        Snackbar snackbar = Snackbar.make(v, persianNumber(message), Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.rgb(186, 0, 0));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // Right-to-left layout makes the Persian message start from the right edge.
        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        textView.setTypeface(Master.MainFont);
        snackbar.show();
    }

    /**
     * Same styling as bottomErrorMessage, but with a green background for success or info
     * messages.
     */
    public static void bottomInfoMessage(View v, String message) {
        Snackbar snackbar = Snackbar.make(v, persianNumber(message), Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.rgb(34, 175, 45));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        textView.setTypeface(Master.MainFont);
        snackbar.show();
    }

    /**
     * Existing commas are removed first, so reformatting an already separated amount gives the
     * same result. For example, "1234567" has length 7, and positions i=4 and i=1 satisfy
     * (7-i)%3==0, which flags indexes 3 and 0. Inserting at 3 gives "1234,567", then inserting at
     * 0 gives "1,234,567". Strings shorter than four characters, such as "999", come back
     * unchanged.
     */
    public static String separateAmount(String amount) {

        int length = amount.replace(",", "").length();

        String tmp = amount.replace(",", "");
        ArrayList<Integer> flags_of_comma = new ArrayList<>();

        if (length >= 4) {
            for (int i = length - 1; i > 0; i--) {
                if ((length - i) % 3 == 0) {
                    flags_of_comma.add(i - 1);
                }
            }
        }

        // Flags were collected from right to left, so each comma is inserted to the left of
        // earlier ones. The indexes still to be used are not shifted by the characters already
        // added.
        for (int i = 0; i < flags_of_comma.size(); i++) {

            String left_side = tmp.substring(0, flags_of_comma.get(i) + 1);
            String right_side = tmp.substring(flags_of_comma.get(i) + 1, tmp.length());
            tmp = left_side + "," + right_side;

        }
        return tmp;

    }

    /**
     * Returns true only when an active network exists and its state is CONNECTED. A network that
     * is still CONNECTING counts as unreachable.
     */
    public static boolean isNetworkReachable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork == null) {
            return false;
        }
        if (activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks the view tree depth first and gives every TextView the app font. Button and EditText
     * are also caught because they extend TextView. ViewGroups are tested first so that their
     * children are reached.
     */
    public static void persianize(ViewGroup viewGroup)
    {
        int count = viewGroup.getChildCount();
        for (int a = 0; a < count; a++) {
            View child = viewGroup.getChildAt(a);
            if (child instanceof ViewGroup) {
                persianize((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(Master.MainFont);
            }
        }
    }

    /**
     * Removes the cached image for a notification id. A missing file does nothing, and any
     * exception is only printed.
     */
    public static void deleteImageOfNotifiaction(int id) {
        try {
            File imageDirectory = new File(Master.internalStorage, "images");
            String sImageName = "image_notification_" + String.valueOf(id);
            File imageFile = new File(imageDirectory, sImageName);
            if (imageFile.exists()) {
                imageFile.delete();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips the download when the file already exists, so a cached image is never refreshed. mkdir
     * creates only the images folder itself, so Master.internalStorage must already exist. The
     * bitmap is written as JPEG at quality 80 later, in Glide's callback. A failed load leaves no
     * file, so a later call tries again.
     */
    public static void downloadImageOfNotification(Context mContext, final int id, String sImageUrl) {
        final File imageDirectory = new File(Master.internalStorage, "images");
        if (!imageDirectory.exists()) {
            imageDirectory.mkdir();
        }
        String sImageName = "image_notification_" + String.valueOf(id);
        final File imageFile = new File(imageDirectory, sImageName);
        if (!imageFile.exists()) {
            Glide
                    .with(mContext)
                    .load(sImageUrl)
                    .asBitmap()
                    .dontAnimate()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            try {
                                imageFile.createNewFile();
                                FileOutputStream fos = new FileOutputStream(imageFile);
                                resource.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                                fos.flush();
                                fos.close();
                            } catch(IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    public static void downloadImageOfNotifiactionsIfNotDownloaded(Context mContext) {
        DbHelper dbHelper = new DbHelper(mContext);
        ArrayList<ModelNotification> notifications = dbHelper.getNotificationsFromDatabase(5);
        if (notifications.size() > 0) {
            for (int i = 0; i < notifications.size(); i++) {
                // Skips notifications whose URL is empty or is the literal text "null", which is
                // what a JSON null turns into when read as a string.
                if (!notifications.get(i).getImageURL().isEmpty() && !notifications.get(i).getImageURL().equals("null")) {
                    downloadImageOfNotification(mContext, notifications.get(i).getId(), notifications.get(i).getImageURL());
                }
            }
        }
    }

    /**
     * Posts only when user_mobile is stored. The title and description are drawn into bitmaps by
     * textAsBitmap so they appear in Master.MainFont, since RemoteViews has no typeface setter.
     */
    public static void sendGhabzNotifiaction(Context mContext) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (!pref.getString("user_mobile", "").isEmpty()) {
            String sTitle = "\u062e\u06cc\u0631\u06cc\u0647 \u0646\u0645\u0648\u0646\u0647";
            String sDesc = "\u0644\u0637\u0641\u0627 \u0642\u0628\u0636 \u0647\u0627\u06cc \u062e\u0648\u062f \u0631\u0627 \u067e\u0631\u062f\u0627\u062e\u062a \u0646\u0645\u0627\u06cc\u06cc\u062f";

            RemoteViews remoteView = new RemoteViews(mContext.getPackageName(), R.layout.notification_ghabz);
            remoteView.setImageViewResource(R.id.img_notification_ghabz, R.drawable.charity_logo_1);
            // Paint text sizes are in pixels, so the title is drawn at 32 px and the description
            // at 24 px, not scaled for screen density.
            remoteView.setImageViewBitmap(R.id.txt_notification_ghabz_title, textAsBitmap(sTitle, 32));
            remoteView.setImageViewBitmap(R.id.txt_notification_ghabz_desc, textAsBitmap(sDesc, 24));


            Notification n = null;

            n = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.charity_logo_1)
                    .setContent(remoteView)
                    .setContentIntent(PendingIntent.getActivity(mContext, 0, GhabzLib.goToPayGhabz(), 0))
                    .build();

            // Auto-cancel clears the notification on tap; the default sound and vibration are
            // added to whatever defaults the builder set.
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            n.defaults |= Notification.DEFAULT_SOUND;
            n.defaults |= Notification.DEFAULT_VIBRATE;

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 1 makes each new ghabz notification replace the previous one instead of
            // stacking.
            notificationManager.notify(1, n);
        }
    }

    /**
     * Builds a bitmap exactly the size of the text: its width is the measured text width rounded,
     * and its height runs from ascent to descent. ascent() is negative, so baseline = -ascent. For
     * example, with ascent -30 and descent 8 the baseline is 30 and the height is 38. The text is
     * white on a transparent background, so it needs a dark layout behind it.
     */
    public static Bitmap textAsBitmap(String text, int textSize) {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(Master.MainFont);
        mPaint.setTextSize(textSize);
        mPaint.setColor(Color.rgb(255, 255, 255));
        mPaint.setTextAlign(Paint.Align.LEFT);
        float baseline = -mPaint.ascent();
        int width = (int) (mPaint.measureText(text) + 0.5f);
        int height = (int) (baseline + mPaint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        canvas.drawText(text, 0, baseline, mPaint);
        return image;
    }

    /**
     * Returns 1 column for small or normal screens and 2 for large or xlarge screens. Any other
     * category string leaves the result at 0.
     */
    public static int calculateNumberOfColumnsForRecyclerView() {
        int numberOfColumns = 0;
        String screenSize = UtilityScreen.getScreenSizeCategory();
        if (screenSize.equals("small") || screenSize.equals("normal")) {
            numberOfColumns = 1;
        } else if (screenSize.equals("large") || screenSize.equals("xlarge")) {
            numberOfColumns = 2;
        }
        return numberOfColumns;
    }

    /**
     * Replaces ASCII digits 0 to 9 with Extended Arabic-Indic digits U+06F0 to U+06F9 by index,
     * and the Arabic decimal separator U+066B with the Arabic comma U+060C. All other characters
     * are copied unchanged, and an empty string returns "".
     */
    public static String persianNumber(String number) {

        String[] persianNumbers = new String[]{"\u06f0", "\u06f1", "\u06f2", "\u06f3", "\u06f4", "\u06f5", "\u06f6", "\u06f7", "\u06f8", "\u06f9"};
        if (number.length() == 0) {
            return "";
        }
        String tmp = "";
        for (int i = 0; i < number.length(); i++) {
            char ch = number.charAt(i);
            // Parsing the single character gives its digit value, which indexes the table: '7'
            // maps to U+06F7.
            if ('0' <= ch && ch <= '9')
                tmp += persianNumbers[Integer.parseInt(String.valueOf(ch))];
            else if (ch == '\u066b')
                tmp += '\u060c';
            else
                tmp += number.charAt(i);

        }
        return tmp;
    }

    /**
     * Maps U+06F0 to U+06F9 back to ASCII digits and copies every other character. U+060C is not
     * turned back into U+066B, so persianNumber followed by this method doesn't restore that
     * separator.
     */
    public static String englishNumber(String number) {

        if (number.length() == 0) {
            return "";
        }
        String tmp = "";
        for (int i = 0; i < number.length(); i++) {
            char ch = number.charAt(i);

            switch (ch) {
                case ',':
                    tmp += ",";
                    break;
                case '\u06f0':
                    tmp += "0";
                    break;
                case '\u06f1':
                    tmp += "1";
                    break;
                case '\u06f2':
                    tmp += "2";
                    break;
                case '\u06f3':
                    tmp += "3";
                    break;
                case '\u06f4':
                    tmp += "4";
                    break;
                case '\u06f5':
                    tmp += "5";
                    break;
                case '\u06f6':
                    tmp += "6";
                    break;
                case '\u06f7':
                    tmp += "7";
                    break;
                case '\u06f8':
                    tmp += "8";
                    break;
                case '\u06f9':
                    tmp += "9";
                    break;
                default:
                    tmp += number.charAt(i);
            }
        }
        return tmp;
    }
}
