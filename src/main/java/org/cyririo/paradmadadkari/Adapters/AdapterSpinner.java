/*
 * Supplies spinner rows that use the app's main font. Both the closed spinner and its drop-down
 * list get their views from getCustomView, which inflates spinner_item and writes the string at
 * the given position.
 */
package org.cyririo.paradmadadkari.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.R;

public class AdapterSpinner extends ArrayAdapter {
    private ArrayList<String> items = new ArrayList<>();

    public AdapterSpinner(@NonNull Context context, int resource, @NonNull ArrayList<String> items) {
        super(context, resource, items);
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a new spinner_item view on every call, since convertView is not reused.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View view = Master.Inflater.inflate(R.layout.spinner_item, parent, false);
        TextView textView = view.findViewById(R.id.txt_spinner_item_itemTitle);
        textView.setTypeface(Master.MainFont);
        textView.setText(items.get(position));
        return view;
    }
}
