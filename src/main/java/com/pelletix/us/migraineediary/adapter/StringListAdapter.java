/*
 * Shows a list of strings, one label per row, with each string passed through AppUtils.fromHtml
 * before display. Rows are recycled through a holder that keeps the label view.
 */
package com.pelletix.us.migraineediary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.reminder.AppUtils;

import java.util.ArrayList;

public class StringListAdapter extends ArrayAdapter<String> {
    private final Context context;
    /**
     * The same list the superclass holds. getCount and getView read this field directly, so any
     * change to the caller's list shows up once the adapter is notified.
     */
    private final ArrayList<String> items;

    public StringListAdapter(Context context, ArrayList<String> items) {
        super(context, R.layout.items_info, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {

            // get layout from xml
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated against the parent but not attached, so layout parameters from items_info
            // are applied.
            rowView = inflater.inflate(R.layout.items_info, parent, false);

            // set up holder to smoothly scroll large lists
            holder = new ItemViewHolder();
            holder.label = (TextView) rowView.findViewById(R.id.txt_item_info);
            rowView.setTag(holder);

        } else {
            holder = (ItemViewHolder) rowView.getTag();
        }

        holder.label.setText(AppUtils.fromHtml(items.get(position)));

        return rowView;
    }

    private static class ItemViewHolder {
        TextView label;
    }
}
