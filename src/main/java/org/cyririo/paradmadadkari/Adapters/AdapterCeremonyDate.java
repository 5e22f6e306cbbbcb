/*
 * Feeds a RecyclerView of ceremony dates, each cell showing a day number, a weekday name and a
 * month name taken from a ModelCeremonyDate. Entries whose FirstLast flag is set are bound as
 * invisible cells that still take up layout space, so the other dates keep their positions. Each
 * bind first resets the cell's visibility and background, because holders are reused across
 * positions.
 */
package org.cyririo.paradmadadkari.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Models.ModelCeremonyDate;
import org.cyririo.paradmadadkari.R;

public class AdapterCeremonyDate extends RecyclerView.Adapter<AdapterCeremonyDate.MyViewHolder> {

    private List<ModelCeremonyDate> ceremonyDates;

    public AdapterCeremonyDate(List<ModelCeremonyDate> cers) {
        ceremonyDates = cers;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtDay;
        TextView txtDayWeek;
        TextView txtMonth;
        /**
         * Public, unlike the text fields, so code outside the holder can reach the cell's root
         * layout.
         */
        public RelativeLayout mainLayout;

        public MyViewHolder(View view) {
            super(view);

            mainLayout = view.findViewById(R.id.layout_list_item_cerChooseDate_mian);
            txtDay = (TextView) view.findViewById(R.id.txt_list_item_cerChooseDate_day);
            txtDayWeek = (TextView) view.findViewById(R.id.txt_list_item_cerChooseDate_dayWeek);
            txtMonth = (TextView) view.findViewById(R.id.txt_list_item_cerChooseDate_month);

            // Stores the holder as the item view's tag, so code holding only the view can get back
            // to its fields through getTag().
            view.setTag(this);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View view = inflater.inflate(R.layout.list_item_ceremony_date, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {
        final ModelCeremonyDate ceremonyDate = ceremonyDates.get(position);

        Lib.persianize(viewHolder.mainLayout);
        // Reset to visible before the FirstLast check, because a recycled holder may have been
        // hidden for an earlier FirstLast entry.
        viewHolder.mainLayout.setVisibility(View.VISIBLE);

        // Replaces whatever background the recycled view had with custom_background_27 on every
        // bind, loaded through Master.MasterContext resources.
        viewHolder.mainLayout.setBackground(Master.MasterContext.getResources().getDrawable(R.drawable.custom_background_27));

        // A FirstLast entry only hides the cell. Its text views are not cleared and keep, unseen,
        // the values of the last date bound to this holder.
        if (ceremonyDate.FirstLast) {
            viewHolder.mainLayout.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.txtDay.setText(Lib.persianNumber(String.valueOf(ceremonyDate.getDay())));
            viewHolder.txtDayWeek.setText(ceremonyDate.getDayWeek());

            // Starts empty, so a month value outside 1 to 12 matches no case and leaves the month
            // label blank.
            String month = "";
            switch (ceremonyDate.getMonth()) {
                case 1:
                    month = "فروردین";
                    break;
                case 2:
                    month = "اردیبهشت";
                    break;
                case 3:
                    month = "خرداد";
                    break;
                case 4:
                    month = "تیر";
                    break;
                case 5:
                    month = "مرداد";
                    break;
                case 6:
                    month = "شهریور";
                    break;
                case 7:
                    month = "مهر";
                    break;
                case 8:
                    month = "آبان";
                    break;
                case 9:
                    month = "آذر";
                    break;
                case 10:
                    month = "دی";
                    break;
                case 11:
                    month = "بهمن";
                    break;
                case 12:
                    month = "اسفند";
                    break;
            }
            viewHolder.txtMonth.setText(month);
        }
    }

    @Override
    public int getItemCount() {
        return ceremonyDates.size();
    }
}
