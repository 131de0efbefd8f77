/*
 * Shows diary entries as rows of the calendar list layout: an onset line built from the entry's
 * date and time, and a pain value. As in DayListAdapter, the constructor flag chooses maximum with
 * the severity header or baseline with the default one. A ViewHolder in each row's tag avoids
 * repeated view lookups, and this adapter draws no colour swatch.
 */
package com.pelletix.us.migraineediary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.reminder.AppUtils;

import java.util.List;

public class EntryListAdapter extends ArrayAdapter<DiaryEntry> {
    private final Context context;
    private final List<DiaryEntry> entries;
    private boolean showSeverity = false;

    public EntryListAdapter(Context context, List<DiaryEntry> entries, boolean severityMode) {
        super(context, R.layout.list_item_calendar, entries);
        this.context = context;
        this.entries = entries;
        this.showSeverity = severityMode;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_item_calendar, parent, false);

            holder = new ViewHolder();
            holder.onsetText = (TextView) convertView.findViewById(R.id.time_onset_value);
            holder.headerText = (TextView) convertView.findViewById(R.id.pain_value_header);
            // The header is changed only when a row is inflated, which is enough because
            // showSeverity never changes after construction.
            if (showSeverity) {
                holder.headerText.setText(context.getResources().getString(R.string.sever_pain_intensity));
            }
            holder.valueText = (TextView) convertView.findViewById(R.id.pain_onset_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With a null date, the onset text is cleared, so a reused row shows no other entry's date.
        if (entries.get(position).date != null) {
            String dateFormat = AppUtils.formatDate(entries.get(position).date);
            String timeFormat = AppUtils.formatTime(entries.get(position).date);
            // The string resource is used as a format string, with the formatted date as its first
            // argument and the time as its second.
            String onset = String.format(context.getResources().getString(R.string.onset_calendar_adapter), dateFormat, timeFormat);
            holder.onsetText.setText(onset);
        } else {
            holder.onsetText.setText("");
        }

        // The value follows the same flag as the header chosen above, so the number shown matches
        // its label.
        int value;
        if (showSeverity) {
            value = entries.get(position).maximum;
        } else {
            value = entries.get(position).baseline;
        }
        holder.valueText.setText(String.valueOf(value));

        return convertView;
    }

    private static class ViewHolder {
        private TextView onsetText;
        private TextView headerText;
        private TextView valueText;
    }
}
