/*
 * Shows Trigger options sorted by name, each row with a label and a checkbox. The checkbox is
 * shown when the adapter is checkable or when setFilterLevel was given a value above 0. Clicking
 * it copies the checked state into the trigger's selected flag and calls the CompletionCallback.
 * The list passed in is sorted in place and exposed as options, so the caller, the ArrayAdapter
 * and this field all see the same order.
 */
package com.pelletix.us.migraineediary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.fragments.CompletionCallback;
import com.pelletix.us.migraineediary.model.Trigger;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OptionAdapter extends ArrayAdapter<Trigger> {
    private final Context context;
    private final CompletionCallback listener;
    private final boolean checkable;
    /**
     * The same list object that is handed to the superclass, so changes to it change what the
     * adapter shows.
     */
    public final List<Trigger> options;
    private int filterLevel = 0;

    public OptionAdapter(Context context, CompletionCallback listener, List<Trigger> objects, boolean checkable) {
        super(context, R.layout.list_item_multiple_choice, objects);
        this.context = context;
        this.checkable = checkable;
        this.listener = listener;
        this.options = objects;
        // Sorts ignoring case, so "alcohol", "Bright light" and "caffeine" keep that order rather
        // than putting the capitalized name first.
        Collections.sort(this.options, new Comparator<Trigger>() {
            public int compareByName(Trigger t1, Trigger t2) {
                return t1.name.compareToIgnoreCase(t2.name);
            }

            @Override
            public int compare(Trigger t1, Trigger t2) {
                return compareByName(t1, t2);
            }
        });
    }

    private boolean isCheckable() {
        return checkable;
    }

    private int getFilterLevel() {
        return filterLevel;
    }

    /**
     * Controls the checkboxes of a non-checkable list
     *
     * @param filterLevel values above 0 show the checkboxes
     */
    public void setFilterLevel(int filterLevel) {
        this.filterLevel = filterLevel;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        OptionViewHolder holder;
        if (convertView == null) {

            // get layout from xml
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_multiple_choice, parent, false);

            // set up holder to smoothly scroll large lists
            holder = new OptionViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.tv_treatment);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_treatment);
            convertView.setTag(holder);

        } else {
            holder = (OptionViewHolder) convertView.getTag();
        }

        final Trigger item = getItem(position);
        // When the checkbox is hidden its checked state is not refreshed. INVISIBLE still keeps
        // the checkbox's space in the row.
        if (!isCheckable() && getFilterLevel() <= 0) {
            holder.checkBox.setVisibility(View.INVISIBLE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (item != null) holder.checkBox.setChecked(item.isSelected());
        }
        if (item != null) {
            holder.label.setText(item.name);
        }

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;

                Trigger item = getItem(position);
                if (item != null) item.setSelected(cb.isChecked());
            }
        });
        // The listener is rebound on every bind with the current position, so a recycled row
        // updates the trigger it now shows. listener must be non-null, because onFinished is
        // called on every click.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CheckBox cb = (CheckBox) v;

                final Trigger item = getItem(position);
                if (item != null) item.setSelected(cb.isChecked());
                listener.onFinished();
            }
        });
        return convertView;
    }

    /**
     * Holder pattern minimizes calls to findViews
     */
    private static class OptionViewHolder {
        TextView label;
        CheckBox checkBox;
    }
}
