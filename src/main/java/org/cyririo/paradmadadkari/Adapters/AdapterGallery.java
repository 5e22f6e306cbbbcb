/*
 * Binds a list of remote images, one cell per ModelImage, loading each with Glide after replacing
 * "~" in the stored URL with Master.PARAD_URL. Each cell shows a progress bar until Glide reports
 * the image ready, then hides it. A tap on a loaded image opens ActivityImageDetail with the
 * stored URL and, when one is present, the title.
 */
package org.cyririo.paradmadadkari.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import org.cyririo.paradmadadkari.Activities.ActivityImageDetail;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Models.ModelImage;
import org.cyririo.paradmadadkari.Other.SquareImageView;
import org.cyririo.paradmadadkari.R;

public class AdapterGallery extends RecyclerView.Adapter<AdapterGallery.ViewHolder> {

    /**
     * Held by reference from the constructor and read at bind time and in getItemCount.
     */
    private ArrayList<ModelImage> images;

    public AdapterGallery(ArrayList<ModelImage> images) {
        this.images = images;
    }

    // Holds the views of one gallery cell
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout;
        SquareImageView imageView;
        ProgressBar prgLoad;

        public ViewHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.layout_list_item_a_gallery_main);
            imageView = itemView.findViewById(R.id.img_list_item_a_gallery_image);
            prgLoad = itemView.findViewById(R.id.prgbar_list_item_a_gallery_imageLoad);
        }
    }

    @Override
    public AdapterGallery.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View view = inflater.inflate(R.layout.list_item_a_gallery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AdapterGallery.ViewHolder viewHolder, int position) {
        final ModelImage item = images.get(position);

        // Clears the previous bitmap first, so a recycled cell does not show another position's
        // image while the new one loads.
        viewHolder.imageView.setImageBitmap(null);

        // Shows the spinner again for recycled holders, whose spinner was hidden by an earlier
        // successful load.
        if (viewHolder.prgLoad.getVisibility() == View.GONE) {
            viewHolder.prgLoad.setVisibility(View.VISIBLE);
        }

        // Every "~" is replaced, so "~/img/a.jpg" becomes Master.PARAD_URL followed by
        // "/img/a.jpg". Only the Glide request uses this expanded form; the click below passes the
        // raw stored URL.
        String imageUrl = item.getImageURL().replace("~", Master.PARAD_URL);

        Glide.with(Master.MasterContext)
                .load(imageUrl)
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false leaves the failure to Glide's default handling. The
                        // spinner stays visible, since only onResourceReady hides it.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (viewHolder.prgLoad.getVisibility() == View.VISIBLE) {
                            viewHolder.prgLoad.setVisibility(View.GONE);
                        }
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                        // Returning false lets Glide still put the drawable into the image view
                        // itself; this listener only updates the spinner and the visibility.
                        return false;
                    }
                })
                .into(viewHolder.imageView);

        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gates the click on the image having loaded, because onResourceReady is what sets
                // the view VISIBLE.
                if (viewHolder.imageView.getVisibility() == View.VISIBLE) {
                    Intent intent = new Intent(Master.MasterContext, ActivityImageDetail.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("IMAGE_URL", item.getImageURL());
                    // Titles that are empty or the literal text "null" count as absent, and no
                    // IMAGE_TITLE extra is added. getTitle() must not return null here, or
                    // isEmpty() throws.
                    if (!item.getTitle().isEmpty() && !item.getTitle().equals("null")) {
                        intent.putExtra("IMAGE_TITLE", item.getTitle());
                    }
                    Master.MasterContext.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return images.size();
    }

}
