/*
 * Lists Medication names, one row each, with a holder that looks up the label once when a row is
 * inflated and reuses it when the row is recycled.
 */
package com.pelletix.us.migraineediary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.model.Medication;

import java.util.List;

public class ChoiceItemAdapter extends ArrayAdapter<Medication> {
    private final Context context;

    public ChoiceItemAdapter(Context context, List<Medication> list) {
        // getView inflates its own row layout, so the layout given to the superclass is not the
        // one it uses.
        super(context, android.R.layout.simple_list_item_1, list);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ChoiceViewHolder holder;
        if (convertView == null) {

            // get layout from xml
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_multiple_choice, parent, false);

            // set up holder to smoothly scroll large lists
            holder = new ChoiceViewHolder();
            // The label is found by the platform id text1, so list_item_multiple_choice must
            // contain a view with that id or setText fails on null.
            holder.label = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);

        } else {
            holder = (ChoiceViewHolder) convertView.getTag();
        }

        Medication item = getItem(position);
        // A null item leaves a recycled row showing its previous text.
        if (item != null) holder.label.setText(item.name);

        return convertView;
    }

    /**
     * Holder pattern minimizes calls to findViews
     */
    private static class ChoiceViewHolder {
        TextView label;
    }
}
