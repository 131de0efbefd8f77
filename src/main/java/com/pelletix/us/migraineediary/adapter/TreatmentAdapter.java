/*
 * Shows Symptom rows sorted by name, each with a label and a checkbox. The checkbox is shown when
 * the adapter is checkable or when the filter level is above 0. Four symptoms whose names match
 * string resources get a second line joined with "<br/>", and the label is built through
 * AppUtils.fromHtml. Clicking a checkbox stores the checked state on the symptom and calls the
 * CompletionCallback. The list passed in is sorted in place and exposed as treatments.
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
import com.pelletix.us.migraineediary.model.Symptom;
import com.pelletix.us.migraineediary.reminder.AppUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TreatmentAdapter extends ArrayAdapter<Symptom> {
    /**
     * The same list object that is given to the superclass and sorted in the constructor.
     */
    public final List<Symptom> treatments;
    private final Context context;
    private final CompletionCallback listener;
    private final boolean checkable;
    private int filterLevel = 0;

    public TreatmentAdapter(Context context, CompletionCallback listener, List<Symptom> treatments, boolean checkable) {
        // getView inflates list_item_multiple_choice itself, so the platform layout passed here is
        // not the row layout used.
        super(context, android.R.layout.simple_list_item_1, treatments);
        this.context = context;
        this.listener = listener;
        this.checkable = checkable;
        this.treatments = treatments;

        // Sorts in place ignoring case, so the caller's list is reordered too.
        Collections.sort(treatments, new Comparator<Symptom>() {
            public int compareByName(Symptom t1, Symptom t2) {
                return t1.name.compareToIgnoreCase(t2.name);
            }

            @Override
            public int compare(Symptom t1, Symptom t2) {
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

        TreatmentViewHolder holder;
        if (convertView == null) {

            // get layout from xml
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_multiple_choice, parent, false);

            // set up holder to smoothly scroll large lists
            holder = new TreatmentViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.tv_treatment);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_treatment);
            convertView.setTag(holder);

        } else {
            holder = (TreatmentViewHolder) convertView.getTag();
        }

        Symptom item = getItem(position);
        // For a null item nothing is updated, so a recycled row keeps its earlier label and
        // checkbox state.
        if (item != null) {
            if (!isCheckable() && getFilterLevel() <= 0) {
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(item.isSelected());
            }
            String text = item.name;

            // The name must equal the localized resource text exactly, including case. For
            // example, a symptom named like sym_4 is shown as that name, then a line break, then
            // the subsymp_4 text.
            if (text.equals(context.getString(R.string.sym_4)))
                text = text + "<br/>" + context.getString(R.string.subsymp_4);
            else if (text.equals(context.getString(R.string.sym_5)))
                text = text + "<br/>" + context.getString(R.string.subsymp_5);
            else if (text.equals(context.getString(R.string.sym_9)))
                text = text + "<br/>" + context.getString(R.string.subsymp_9);
            else if (text.equals(context.getString(R.string.sym_8)))
                text = text + "<br/>" + context.getString(R.string.subsymp_8);
            holder.label.setText(AppUtils.fromHtml(text));
        }

        // The listener is rebound on each bind so the click reads the item at the row's current
        // position. listener must not be null.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                Symptom item = getItem(position);
                if (item != null) item.setSelected(cb.isChecked());
                listener.onFinished();
            }
        });
        return convertView;
    }

    /**
     * Holder pattern minimizes calls to findViews
     */
    private static class TreatmentViewHolder {
        TextView label;
        CheckBox checkBox;
    }
}
