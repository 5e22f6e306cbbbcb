/*
 * Fetches new notification records from the server when started, stores each one in the local
 * database, caches their images in internal storage, and about a minute later posts one system
 * notification for the type-1 entries. The id of the last record received is kept in default
 * shared preferences under "max_notification_id" and appended to the request URL, so each run's
 * request depends on the previous batch. The work happens in Volley and Glide callbacks and in a
 * delayed Handler task, and onStartCommand returns as soon as the request is queued.
 */
package org.cyririo.paradmadadkari.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cyririo.paradmadadkari.Activities.ActivitySplash;
import org.cyririo.paradmadadkari.Lib.DateLib;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Models.ModelNotification;
import org.cyririo.paradmadadkari.Other.DbHelper;
import org.cyririo.paradmadadkari.R;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceShowNotification extends Service {
    public ServiceShowNotification() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns null.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Without a network the run ends here: nothing is queued and the stored id is unchanged.
        if(!Lib.isNetworkReachable(this)) {
            return super.onStartCommand(intent, flags, startId);
        }

        RequestQueue queue = Master.requestQueue;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to 0 on the first run, giving a URL that ends in "/0".
        int max_id = sp.getInt("max_notification_id", 0);
        String url = Master.NOTIFICATION_URL + "/"+max_id;
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty array ends the run without touching the stored id; going on
                        // would reach get(size - 1) with index -1.
                        if(response.length() == 0) {
                            return;
                        }



                        List<ModelNotification> notificationList = new ArrayList<>();
                        final List<ModelNotification> showNotificationList = new ArrayList<>();
                        DbHelper dbHelper = new DbHelper(ServiceShowNotification.this);

                        // Any exception, from a missing JSON key to a failed insert, jumps to the
                        // catch at the end. Items already handled stay inserted, later items are
                        // skipped, and the stored id is not advanced, so the next run sends the
                        // same id again.
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject notificationJson = response.getJSONObject(i);
                                int notification_id = notificationJson.getInt("NotificationId");
                                int notification_type_id = notificationJson.getInt("NotificationTypeId");
                                String notification_title = notificationJson.getString("Title");
                                String notification_description = notificationJson.getString("Description");
                                String notification_imagelink = notificationJson.getString("ImageLink");
                                // A "~" in the link is replaced by PARAD_URL, so "~/img/a.jpg"
                                // becomes PARAD_URL followed by "/img/a.jpg".
                                String notification_imageurl =  notification_imagelink.replace("~", Master.PARAD_URL);
                                int notification_startdate = DateLib.getIntShamsiDateFromMiladiDate(notificationJson.getString("ReleaseDate"));
                                int notification_enddate = DateLib.getIntShamsiDateFromMiladiDate(notificationJson.getString("ExpirationDate"));

                                ModelNotification notification = new ModelNotification(notification_id, notification_type_id, notification_title, notification_description, notification_imageurl, notification_startdate, notification_enddate);
                                notificationList.add(notification);

                                // Every item is stored whatever its type; only type 1 goes on to
                                // the posted notification.
                                dbHelper.insertNotification(notification);
                                if(notification.getType() == 1) {
                                    showNotificationList.add(notification);
                                }

                                // An empty URL or the literal text "null" means no image;
                                // org.json's getString yields "null" for a JSON null. The runnable
                                // below applies the same test when it sorts entries.
                                if(!notification.getImageURL().isEmpty() && !notification.getImageURL().equals("null")) {
                                    String folderName = "images";
                                    File file = new File(Master.internalStorage, folderName);
                                    if (!file.exists()) {
                                        file.mkdir();
                                    }
                                    // The name holds only the id, so an existing file is never
                                    // downloaded again. The runnable rebuilds the same name to
                                    // read the image back.
                                    String fileName = "image_notification_"+notification_id;
                                    File file2 = new File(file, fileName);

                                    if(!file2.exists()) {
                                        final File finalFile = file2;
                                        // Glide loads asynchronously and the loop does not wait,
                                        // so the file is written some time later, if at all.
                                        Glide.with(ServiceShowNotification.this).
                                                load(notification_imageurl).
                                                asBitmap().dontAnimate().into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                try {
                                                    finalFile.createNewFile();
                                                    FileOutputStream fos = new FileOutputStream(finalFile);
                                                    // Always saved as JPEG at quality 80, whatever the
                                                    // source format. An I/O error is only logged and may
                                                    // leave an empty or partial file behind.
                                                    resource.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                                                    fos.flush();
                                                    fos.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                            }

                            SharedPreferences.Editor editor = sp.edit();
                            // Stores the id of the response's last element, not the largest id
                            // seen, so the value follows the order in which the server lists the
                            // records.
                            editor.putInt("max_notification_id", notificationList.get(notificationList.size()-1).getId());
                            editor.apply();

                            if(showNotificationList.size() > 0 ){
                                // Posting waits 60000 ms (one minute) after the response, on a
                                // Handler created on the callback's thread. Image downloads
                                // started above may have finished by then.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<ModelNotification> list_text = new ArrayList<>();
                                        List<ModelNotification> list_image = new ArrayList<>();

                                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ServiceShowNotification.this);
                                        mBuilder.setSmallIcon(R.drawable.charity_logo_1);
                                        mBuilder.setTicker("سازمان نمونه");
                                        mBuilder.setWhen(System.currentTimeMillis());
                                        mBuilder.setAutoCancel(false);

                                        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                                        mBuilder.setDefaults(Notification.DEFAULT_SOUND);

                                        Intent resultIntent = new Intent(ServiceShowNotification.this, ActivitySplash.class);
                                        // Tapping the notification opens ActivitySplash.
                                        PendingIntent pi = PendingIntent.getActivity(ServiceShowNotification.this, 0, resultIntent, 0);
                                        mBuilder.setContentIntent(pi);
                                        if (showNotificationList.size() > 0) {
                                            for (int i = 0; i < showNotificationList.size(); i++) {
                                                // Splits the type-1 entries by whether they carry an
                                                // image, using the same empty or "null" test as the
                                                // download step.
                                                if (showNotificationList.get(i).getImageURL().isEmpty() || showNotificationList.get(i).getImageURL().equals("null")) {
                                                    list_text.add(showNotificationList.get(i));
                                                } else {
                                                    list_image.add(showNotificationList.get(i));
                                                }
                                            }

                                            int list_text_size = list_text.size();
                                            int list_image_size = list_image.size();
                                            // Three cases follow: only images, only text, or both.
                                            // The "neither" case cannot arise, because the list
                                            // was checked to be non-empty before posting.
                                            if (list_text_size == 0 && list_image_size != 0) {
                                                // A single image entry gets a big-picture
                                                // notification posted under its own id.
                                                if (list_image_size == 1) {
                                                    try {
                                                        File directory = getFilesDir();
                                                        File file = new File(directory, "images");
                                                        String fileName = "image_notification_" + String.valueOf(list_image.get(0).getId());
                                                        File file2 = new File(file, fileName);

                                                        // If the cached file is absent, because the download
                                                        // failed or is still running, this open throws and
                                                        // the catch posts nothing. A null decode also posts
                                                        // nothing.
                                                        FileInputStream fis = new FileInputStream(file2);
                                                        Bitmap bitmap = BitmapFactory.decodeStream(fis);
                                                        fis.close();
                                                        if (bitmap != null) {
                                                            mBuilder.setContentTitle(list_image.get(0).getTitle());
                                                            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(mBuilder);
                                                            bigPictureStyle.bigPicture(bitmap);
                                                            Notification notification = bigPictureStyle.build();

                                                            // directly into system service
                                                            notificationManager.notify(list_image.get(0).getId(), notification);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    // Several image entries give an inbox list of their
                                                    // titles, with the count put before the fixed label;
                                                    // three entries give "3" followed by the label. It
                                                    // is posted under id 0, so it replaces any earlier
                                                    // summary also posted under 0.
                                                    mBuilder.setContentTitle(list_image_size + "اطلاعیه جدید");
                                                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(mBuilder);

                                                    for (int i = 0; i < list_image.size(); i++) {
                                                        inboxStyle.addLine(list_image.get(i).getTitle());
                                                    }
                                                    Notification notification = inboxStyle.build();

                                                    notificationManager.notify(0, notification);
                                                }
                                            } else if (list_text_size != 0 && list_image_size == 0) {
                                                // A single text entry gets a big-text notification
                                                // under its own id. The description is added only
                                                // when it is neither empty nor "null".
                                                if (list_text_size == 1) {
                                                    mBuilder.setContentTitle(list_text.get(0).getTitle());
                                                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(mBuilder);
                                                    if (!list_text.get(0).getDescription().isEmpty() && !list_text.get(0).getDescription().equals("null")) {
                                                        bigTextStyle.bigText(list_text.get(0).getDescription());
                                                    }
                                                    Notification notification = bigTextStyle.build();

                                                    // directly into system service
                                                    notificationManager.notify(list_text.get(0).getId(), notification);
                                                } else {
                                                    // Several text entries get the same inbox summary as
                                                    // images, listing text titles, posted under id 0.
                                                    mBuilder.setContentTitle(list_text_size + "اطلاعیه جدید");

                                                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(mBuilder);

                                                    for (int i = 0; i < list_text.size(); i++) {
                                                        inboxStyle.addLine(list_text.get(i).getTitle());
                                                    }

                                                    Notification notification = inboxStyle.build();
                                                    notificationManager.notify(0, notification);
                                                }
                                            } else if (list_text_size != 0 && list_image_size != 0) {
                                                // In a mixed batch the count sums both lists, so 2
                                                // text plus 1 image gives "3". Text titles are
                                                // listed before image titles, under id 0.
                                                mBuilder.setContentTitle((list_image_size + list_text_size) + "اطلاعیه جدید");
                                                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(mBuilder);

                                                for (int i = 0; i < list_text.size(); i++) {
                                                    inboxStyle.addLine(list_text.get(i).getTitle());
                                                }

                                                for (int i = 0; i < list_image.size(); i++) {
                                                    inboxStyle.addLine(list_image.get(i).getTitle());
                                                }
                                                Notification notification = inboxStyle.build();
                                                notificationManager.notify(0, notification);
                                            }
                                        }
                                    }
                                }, 1*60000);
                            }

                        } catch(Exception e) {
                            // Only logged; nothing is retried until the service is started again.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request is only logged. The stored id is unchanged, so the next
                        // start sends the same request.
                        error.printStackTrace();
                    }

                });

        // The queue is shared through Master. The response arrives asynchronously, after this
        // method has returned.
        queue.add(request);


        return super.onStartCommand(intent, flags, startId);
    }
}
