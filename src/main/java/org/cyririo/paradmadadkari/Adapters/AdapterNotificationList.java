/*
 * Binds notification records to RecyclerView rows: each row shows an optional image read from
 * local storage, an optional title and description, a release date, and, for type 3 records, a
 * campaign button. onCreateViewHolder inflates the row layout, and the ViewHolder looks up its
 * views once. onBindViewHolder then fills those views from the record at the given position.
 * Visibility is set on both branches of every optional part, because rows are recycled and may
 * still carry the state of an earlier record. The campaign button opens either the payment screen
 * or the identification screen, depending on whether a mobile number is saved in
 * Master.preferences.
 */
package org.cyririo.paradmadadkari.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.cyririo.paradmadadkari.Activities.ActivityIdentify;
import org.cyririo.paradmadadkari.Activities.ActivityPayment;
import org.cyririo.paradmadadkari.Lib.DateLib;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Models.ModelNotification;
import org.cyririo.paradmadadkari.R;
import org.cyririo.paradmadadkari.Utilities.UtilityScreen;

public class AdapterNotificationList extends RecyclerView.Adapter<AdapterNotificationList.ViewHolder> {
    /**
     * Replaced by the caller's list in the constructor; the adapter reads that list directly,
     * without a copy.
     */
    private ArrayList<ModelNotification> notifications = new ArrayList<>();
    /**
     * Used only to measure the screen width when scaling notification images.
     */
    private Activity activity;

    public AdapterNotificationList(ArrayList<ModelNotification> notifications, Activity activity) {
        this.notifications = notifications;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_a_notification_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Lib.persianize(holder.mainLayout);
        final ModelNotification item = notifications.get(position);
        // Only type 3 notifications get the campaign button; the click handler checks the type
        // again before starting anything.
        if (item.getType() == 3) {
            holder.btnCampaign.setVisibility(View.VISIBLE);
        } else
            holder.btnCampaign.setVisibility(View.GONE);
        // The literal string "null" marks a notification without an image; any other value means
        // an image file is expected on disk.
        if (!item.getImageURL().equals("null")) {
            holder.devider.setVisibility(View.VISIBLE);
            try {
                // The image is looked up as images/image_notification_<id> under
                // Master.internalStorage, so its name depends only on the notification id; for
                // example, id 42 reads image_notification_42.
                File directory = new File(Master.internalStorage, "images");
                String filename = "image_notification_" + String.valueOf(item.getId());
                File file = new File(directory, filename);
                FileInputStream fis = new FileInputStream(file);
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
                // decodeStream returns null for a file it cannot decode, which hides the image but
                // leaves the divider visible.
                if (bitmap != null) {
                    holder.imgNote.setVisibility(View.VISIBLE);
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    holder.imgNote.setImageBitmap(bitmap);
                    // Scales the height so the image fills the screen width with its aspect ratio
                    // kept: a 600x400 bitmap on a 1080-pixel-wide screen gets 1080*400/600 = 720
                    // pixels. Multiplying before dividing keeps integer precision.
                    int imageHeight = (UtilityScreen.getScreenWidthInPixels(activity) * bitmapHeight) / bitmapWidth;
                    holder.imgNote.getLayoutParams().height = imageHeight;
                } else
                    holder.imgNote.setVisibility(View.GONE);
            } catch (Exception e) {
                // A missing or unreadable file lands here and only hides the image; the rest of
                // the row is still bound.
                e.printStackTrace();
                holder.imgNote.setVisibility(View.GONE);
            }
        } else {
            holder.imgNote.setVisibility(View.GONE);
            holder.devider.setVisibility(View.GONE);
        }
        // Null, empty and the literal "null" all count as no title; the same rule is applied to
        // the description below.
        if (item.getTitle() == null || item.getTitle().isEmpty() || item.getTitle().equals("null"))
            holder.txtTitle.setVisibility(View.GONE);
        else {
            holder.txtTitle.setVisibility(View.VISIBLE);
            holder.txtTitle.setText(Lib.persianNumber(item.getTitle()));
        }
        if (item.getDescription() == null || item.getDescription().isEmpty() || item.getDescription().equals("null"))
            holder.txtDescription.setVisibility(View.GONE);
        else {
            holder.txtDescription.setVisibility(View.VISIBLE);
            holder.txtDescription.setText(Lib.persianNumber(item.getDescription()));
        }
        // The release date is stored as an int in the Shamsi calendar and formatted by DateLib
        // before its digits are converted.
        holder.txtReleaseDate.setText(Lib.persianNumber(DateLib.getStringDateOfIntShamsiDate(item.getReleaseDate())));
        holder.btnCampaign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user with a saved mobile number goes straight to payment with FROM_CAMPAIGN
                // set. Otherwise the identification screen opens with CALLER_ACTIVITY set to
                // CAMPAIGN. Both intents carry the notification title as CAMPAIGN_TITLE.
                if (item.getType() == 3) {
                    if (!Master.preferences.getString("user_mobile", "").isEmpty()) {
                        Intent intent = new Intent(Master.MasterContext, ActivityPayment.class);
                        // The new-task flag lets startActivity succeed even when
                        // Master.MasterContext is not an Activity context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("FROM_CAMPAIGN", true);
                        intent.putExtra("CAMPAIGN_TITLE", item.getTitle());
                        Master.MasterContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(Master.MasterContext, ActivityIdentify.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("CALLER_ACTIVITY", "CAMPAIGN");
                        intent.putExtra("CAMPAIGN_TITLE", item.getTitle());
                        Master.MasterContext.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Caches each row view once per holder, so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout;
        View devider;
        ImageView imgNote;
        TextView txtTitle;
        Button btnCampaign;
        TextView txtDescription;
        TextView txtReleaseDate;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.layout_list_item_a_notificationList_main);
            devider = itemView.findViewById(R.id.view_list_item_a_notificationList_devider);
            imgNote = itemView.findViewById(R.id.img_list_item_a_notificationList_image);
            txtTitle = itemView.findViewById(R.id.txt_list_item_a_notificationList_title);
            btnCampaign = itemView.findViewById(R.id.btn_list_item_a_notificationList_campaign);
            txtDescription = itemView.findViewById(R.id.txt_list_item_a_notificationList_description);
            txtReleaseDate = itemView.findViewById(R.id.txt_list_item_a_notificationList_releaseDate);
        }
    }
}
