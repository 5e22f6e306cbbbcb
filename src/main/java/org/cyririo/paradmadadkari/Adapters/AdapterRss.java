/*
 * Binds RSS news items to RecyclerView rows: each row shows a title, a date converted from the
 * Gregorian publication date to the Persian calendar, and an image loaded by Glide when the item
 * has an image URL. onCreateViewHolder inflates the row, and the ViewHolder caches its views.
 * onBindViewHolder fills them and attaches a click handler that opens the item's link in
 * ActivityWeb. The date and any real title pass through Lib.persianNumber before display.
 */
package org.cyririo.paradmadadkari.Adapters;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.cyririo.paradmadadkari.Activities.ActivityWeb;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Models.ModelRssItem;
import org.cyririo.paradmadadkari.R;
import org.cyririo.paradmadadkari.Utilities.UtilityDate;

public class AdapterRss extends RecyclerView.Adapter<AdapterRss.ViewHolder> {
    private ArrayList<ModelRssItem> news;

    public AdapterRss(ArrayList<ModelRssItem> news) {
        this.news = news;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_a_news, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Any exception stops binding at that point. The row then keeps whatever was set before
        // the failure. A missing or unparsable pubDate only leaves the date empty.
        try {
            Lib.persianize(holder.mainLayout);
            final ModelRssItem item = news.get(position);
            // Only a yyyy-MM-dd date is read from pubDate; parse(String) reads from the start of
            // the string, so extra text after the date does not stop parsing.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            UtilityDate pDate = new UtilityDate();
            try {
                Date newsDate = dateFormatter.parse(item.getPubDate());
                // The year, month and day are formatted back out of the Date as strings and turned
                // into ints for UtilityDate, which then holds the Persian date.
                pDate.GregorianToPersian(Integer.valueOf((String) DateFormat.format("yyyy", newsDate)), Integer.valueOf((String) DateFormat.format("MM", newsDate)), Integer.valueOf((String) DateFormat.format("dd", newsDate)));
                String strMonth = "";
                // Only the month is padded to two digits; the day is not, so Persian month 7 and
                // day 3 give year/07/3.
                if (String.valueOf(pDate.getMonth()).length() == 1)
                    strMonth = "0" + String.valueOf(pDate.getMonth());
                else
                    strMonth = String.valueOf(pDate.getMonth());
                String _date = String.valueOf(pDate.getYear()) + "/" + strMonth + "/" + String.valueOf(pDate.getDay());
                holder.txtDate.setText(Lib.persianNumber(_date));
            } catch (Exception e) {
                // Clears the date so a recycled row does not keep the previous item's date.
                holder.txtDate.setText("");
            }
            // An empty title or the literal "null" shows a fixed placeholder title instead.
            if (item.getTitle().isEmpty() || item.getTitle().equals("null"))
                holder.txtTitle.setText("خیریه نمونه");
            else
                holder.txtTitle.setText(Lib.persianNumber(item.getTitle()));
            // Only a null URL hides the image and divider; any non-null value is handed to Glide.
            // Both are shown again for a URL, since a recycled row may have hidden them.
            if (item.getImageUrl() == null) {
                holder.imgNews.setVisibility(View.GONE);
                holder.devider.setVisibility(View.GONE);
            } else {
                holder.imgNews.setVisibility(View.VISIBLE);
                holder.devider.setVisibility(View.VISIBLE);
                // Glide loads through Master.MasterContext, not through the row's own context.
                Glide.with(Master.MasterContext).load(item.getImageUrl()).into(holder.imgNews);
            }
            // The whole row is clickable; the listener captures this item, and re-binding a
            // recycled row replaces it.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.getLink().toString() != null && !item.getLink().toString().isEmpty()) {
                        Intent intent = new Intent(Master.MasterContext, ActivityWeb.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The link object itself is passed as the LINK extra. The new-task flag
                        // lets startActivity run from Master.MasterContext even when that is not
                        // an Activity context.
                        intent.putExtra("LINK", item.getLink());
                        Master.MasterContext.startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return news.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout;
        View devider;
        TextView txtTitle;
        ImageView imgNews;
        TextView txtDate;

        /**
         * Looks up the row views once per holder.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.layout_list_item_a_news_main);
            devider = itemView.findViewById(R.id.view_list_item_a_news_devider);
            txtTitle = itemView.findViewById(R.id.txt_list_item_a_news_title);
            imgNews = itemView.findViewById(R.id.img_list_item_a_news_image);
            txtDate = itemView.findViewById(R.id.txt_list_item_a_news_date);
        }
    }
}
