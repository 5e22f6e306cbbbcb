/*
 * Shows a list of image albums, one row per ModelImageAlbum, with the album name passed through
 * Lib.persianNumber and the row through Lib.persianize. Tapping a row opens ActivityGallery for
 * that album, with its id and name as extras. The intent is started from the shared
 * Master.MasterContext rather than from the row's own context, so it carries
 * FLAG_ACTIVITY_NEW_TASK.
 */
package org.cyririo.paradmadadkari.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.cyririo.paradmadadkari.Activities.ActivityGallery;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Models.ModelImageAlbum;
import org.cyririo.paradmadadkari.R;

public class AdapterAlbumList extends RecyclerView.Adapter<AdapterAlbumList.ViewHolder> {
    /**
     * The constructor keeps this reference as given. It is read on each bind and count, so later
     * changes to the list show only after the adapter is notified.
     */
    private List<ModelImageAlbum> albums;

    public AdapterAlbumList(List<ModelImageAlbum> albums1) {
        albums = albums1;
    }

    // Holds the views of one album row
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout;
        TextView txtAlbumName;

        public ViewHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.layout_list_item_a_album_list_main);
            txtAlbumName = itemView.findViewById(R.id.txt_list_item_a_album_list_album_name);
        }
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View view = inflater.inflate(R.layout.list_item_a_album_list, parent, false);
        return new ViewHolder(view);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Final so the click listener below can capture it. Each bind installs a fresh listener,
        // so a recycled row always opens the album it now shows.
        final ModelImageAlbum album = albums.get(position);

        viewHolder.txtAlbumName.setText(Lib.persianNumber(album.getAlbumName()));
        Lib.persianize(viewHolder.mainLayout);

        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Master.MasterContext, ActivityGallery.class);
                intent.putExtra("ALBUM_ID", album.getImageAlbumId());
                intent.putExtra("ALBUM_NAME", album.getAlbumName());
                // Starting an activity from a context that is not an Activity needs this flag, and
                // Master.MasterContext is used here instead of the row's context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Master.MasterContext.startActivity(intent);
            }
        });
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return albums.size();
    }
}
