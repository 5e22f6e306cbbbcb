/*
 * Lists bills (ModelGhabz) with their id, type name, insert date, amount and state, and gives each
 * row a details action and a pay action. The details action opens ActivityGhabzDetails with the
 * bill id. The pay action opens Master.PAYMENT_URL through an ACTION_VIEW intent, with the id and
 * amount as query parameters. The pay action always checks network reachability through Lib first;
 * the details action checks it only for a bill that has neither an insert date nor a type name.
 * State ids 1 to 4 pick the label's colour and background, with the state name looked up through
 * DbHelper. setItems swaps the whole list and rebinds every row.
 */
package org.cyririo.paradmadadkari.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.cyririo.paradmadadkari.Activities.ActivityGhabzDetails;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Models.ModelGhabz;
import org.cyririo.paradmadadkari.Other.DbHelper;
import org.cyririo.paradmadadkari.R;
import org.cyririo.paradmadadkari.Utilities.UtilityDate;

public class AdapterGhabzList extends RecyclerView.Adapter<AdapterGhabzList.ViewHolder> {

    private ArrayList<ModelGhabz> ghabzList = new ArrayList<ModelGhabz>();
    /**
     * One DbHelper, built from Master.MasterContext when the adapter is created, resolves state
     * names on every bind of a bill in states 1 to 4.
     */
    private DbHelper dbHelper = new DbHelper(Master.MasterContext);

    public AdapterGhabzList(ArrayList<ModelGhabz> ghabzList1) {
        ghabzList = ghabzList1;
    }

    /**
     * Replaces the list reference, not its contents, and then calls notifyDataSetChanged so every
     * visible row is rebound. Later changes to the old list no longer reach the adapter.
     */
    public void setItems(ArrayList<ModelGhabz> data) {
        this.ghabzList = data;
        notifyDataSetChanged();
    }

    // Holds the views of one bill row
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtGhabzId;
        TextView txtGhabzTypeName;
        TextView txtGhabzStateName;
        TextView txtGhabzAmountTitle;
        TextView txtGhabzAmount;
        TextView txtInsertDateTitle;
        TextView txtInsertDate;
        LinearLayout detailLayout;
        LinearLayout payLayout;
        LinearLayout mainLayout;
        LinearLayout ghabzDateLayout;
        LinearLayout ghabzAmountLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            mainLayout = itemView.findViewById(R.id.layout_list_item_a_ghabzList_main);
            ghabzDateLayout = itemView.findViewById(R.id.layout_list_item_a_ghabzList_GahbzDate);
            detailLayout = itemView.findViewById(R.id.layout_list_item_a_ghabzList_detail);
            payLayout = itemView.findViewById(R.id.layout_list_item_a_ghabzList_pay);
            ghabzAmountLayout = itemView.findViewById(R.id.layout_list_item_a_ghabzList_Amount);
            txtGhabzId = (TextView) itemView.findViewById(R.id.txt_list_item_a_ghabzList_ghabzId);
            txtGhabzTypeName = (TextView) itemView.findViewById(R.id.txt_list_item_a_ghabzList_ghabzTypeName);
            txtGhabzStateName = (TextView) itemView.findViewById(R.id.txt_list_item_a_ghabzList_ghabzStateName);
            txtGhabzAmountTitle = (TextView) itemView.findViewById(R.id.txt_list_item_a_ghabzList_ghabzAmountTitle);
            txtGhabzAmount = (TextView) itemView.findViewById(R.id.txt_list_item_a_ghabzList_ghabzAmount);
            txtInsertDateTitle = (TextView) itemView.findViewById(R.id.txt_list_item_a_ghabzList_ghabzInsertDateTitle);
            txtInsertDate = (TextView) itemView.findViewById(R.id.txt_list_item_a_ghabzList_ghabzInsertDate);
        }
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View view = inflater.inflate(R.layout.list_item_a_ghabz_list, parent, false);
        return new ViewHolder(view);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final ModelGhabz item = ghabzList.get(position);

        Lib.persianize(viewHolder.mainLayout);

        // Resets the label colour on each bind, because states 1 to 4 below overwrite it and a
        // recycled holder would otherwise keep the previous bill's colour.
        viewHolder.txtGhabzStateName.setTextColor(Color.rgb(8, 63, 108));

        // The state block below repeats this for states 1 to 4. For any other id, this line alone
        // decides, and it hides the button.
        if (item.getGhabzStateId() == 1) {
            viewHolder.payLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.payLayout.setVisibility(View.GONE);
        }

        viewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a bill with both insert date and type name null is checked for
                // connectivity. If Lib reports no network, a bottom error message is shown on the
                // row and the details screen is not opened. A bill with either field set opens
                // without the check.
                if (item.getInsertDate() == null && item.getTypeName() == null && !Lib.isNetworkReachable(Master.MasterContext)) {
                    Lib.bottomErrorMessage(viewHolder.mainLayout, "خطا در برقراری ارتباط با اینترنت");
                    return;
                }

                Intent intent = new Intent(Master.MasterContext, ActivityGhabzDetails.class);
                intent.putExtra("GHABZ_ID", item.getGhabzId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Master.MasterContext.startActivity(intent);
            }
        });


        viewHolder.payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Lib.isNetworkReachable(Master.MasterContext)) {
                    // For bill id 123 and amount 50000, this builds PAYMENT_URL +
                    // "?GhabzId=123&Amount=50000".
                    String url = Master.PAYMENT_URL + "?GhabzId=" + item.getGhabzId() + "&Amount=" + String.valueOf(item.getAmount());

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Master.MasterContext.startActivity(intent);
                } else {
                    Lib.bottomErrorMessage(viewHolder.mainLayout, "خطا در برقراری ارتباط با اینترنت");
                }
            }
        });

        viewHolder.txtGhabzId.setText(Lib.persianNumber(item.getGhabzId()));

        if (item.getTypeName() != null) {
            // Adds the fixed prefix, followed by a space, only when the name does not already
            // begin with it, so the prefix never appears twice.
            if (!item.getTypeName().startsWith("قبض")) {
                viewHolder.txtGhabzTypeName.setText("قبض " + item.getTypeName());
            } else {
                viewHolder.txtGhabzTypeName.setText(item.getTypeName());
            }
        } else {
            // A null type name gives an empty label, which also clears any text left by a recycled
            // holder.
            viewHolder.txtGhabzTypeName.setText("");
        }

        // An insert date counts as present only if it is non-null, non-empty and not the literal
        // text "null". The else-if branch below tests the exact negation, so every date either
        // shows or hides the date row.
        if (item.getInsertDate() != null && !item.getInsertDate().isEmpty() && !item.getInsertDate().equals("null")) {
            viewHolder.ghabzDateLayout.setVisibility(View.VISIBLE);
            // Convert date **********************************************************
            SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            UtilityDate utility = new UtilityDate();
            Date convertedDate;
            try {
                // Parsed as yyyy-MM-dd with Locale.ENGLISH. parse reads from the start of the
                // string and ignores any trailing text, such as a time part after the day.
                convertedDate = formate.parse(item.getInsertDate());

                // Splits the parsed date back into numbers through DateFormat.format strings;
                // Integer.valueOf drops leading zeros, so month "03" is passed as 3. The result is
                // then read from the UtilityDate getters.
                utility.GregorianToPersian(
                        Integer.valueOf((String) DateFormat.format("yyyy", convertedDate)),
                        Integer.valueOf((String) DateFormat.format("MM", convertedDate)),
                        Integer.valueOf((String) DateFormat.format("dd", convertedDate))
                );

                // Joined as year/month/day without zero padding, then passed through
                // Lib.persianNumber.
                viewHolder.txtInsertDate.setText(Lib.persianNumber(String.valueOf(utility.getYear()) + "/" +
                        String.valueOf(utility.getMonth()) + "/" +
                        String.valueOf(utility.getDay())));
            } catch (ParseException e) {
                // On a parse failure the stack trace is printed and the date text is not set on
                // this bind, while the date row stays visible.
                e.printStackTrace();
            }

        } else if (item.getInsertDate() == null || item.getInsertDate().isEmpty() || item.getInsertDate().equals("null")) {
            viewHolder.ghabzDateLayout.setVisibility(View.GONE);
        }

        // Only a positive amount is shown; zero or a negative amount hides the amount row.
        // Lib.separateAmount receives the plain decimal string, and the currency suffix is
        // appended before digit conversion.
        if (item.getAmount() > 0) {
            viewHolder.ghabzAmountLayout.setVisibility(View.VISIBLE);
            viewHolder.txtGhabzAmount.setText(Lib.persianNumber(Lib.separateAmount(String.valueOf(item.getAmount())) + " ریال"));
        } else {
            viewHolder.ghabzAmountLayout.setVisibility(View.GONE);
        }

        // Only states 1 to 4 restyle the state label. Any other id keeps the default colour set
        // above, with no name or background.
        if (item.getGhabzStateId() > 0 && item.getGhabzStateId() < 5) {

            if (item.getGhabzStateId() != 0) {
                // The name comes from a DbHelper lookup on each bind rather than from the model.
                viewHolder.txtGhabzStateName.setText(dbHelper.getGhabzStateNameById(item.getGhabzStateId()));
            }
            // State 1 gets its own background and colour and shows the pay button. State 2 has its
            // own style, and states 3 and 4 share one style; all three hide the button.
            if (item.getGhabzStateId() == 1) {
                viewHolder.txtGhabzStateName.setBackground(Master.MasterContext.getResources().getDrawable(R.drawable.custom_background_22));
                viewHolder.txtGhabzStateName.setTextColor(Color.rgb(94, 91, 9));
                viewHolder.payLayout.setVisibility(View.VISIBLE);
            } else if (item.getGhabzStateId() == 2) {
                viewHolder.txtGhabzStateName.setBackground(Master.MasterContext.getResources().getDrawable(R.drawable.custom_background_20));
                viewHolder.txtGhabzStateName.setTextColor(Color.rgb(12, 103, 19));
                viewHolder.payLayout.setVisibility(View.GONE);
            } else if (item.getGhabzStateId() == 3) {
                viewHolder.txtGhabzStateName.setBackground(Master.MasterContext.getResources().getDrawable(R.drawable.custom_background_23));
                viewHolder.txtGhabzStateName.setTextColor(Color.rgb(129, 36, 16));
                viewHolder.payLayout.setVisibility(View.GONE);
            } else if (item.getGhabzStateId() == 4) {
                viewHolder.txtGhabzStateName.setBackground(Master.MasterContext.getResources().getDrawable(R.drawable.custom_background_23));
                viewHolder.txtGhabzStateName.setTextColor(Color.rgb(129, 36, 16));
                viewHolder.payLayout.setVisibility(View.GONE);
            }
        } else {
            // Clearing the text and background matters for recycled holders that last showed a
            // state from 1 to 4.
            viewHolder.txtGhabzStateName.setText("");
            viewHolder.txtGhabzStateName.setBackground(null);
        }
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return ghabzList.size();
    }
}
