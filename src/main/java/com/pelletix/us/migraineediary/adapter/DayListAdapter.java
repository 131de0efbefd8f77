/*
 * Shows diary entries as list rows, each with the underlined date, the onset time, a pain value
 * and a colour swatch for that value. The flag given to the constructor picks which value every
 * row shows: maximum with the severity header, or baseline with the layout's own header. getView
 * reuses rows through a ViewHolder kept in each view's tag. It then calls setPainBackground to map
 * the value onto one of the pain shapes.
 */
package com.pelletix.us.migraineediary.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.reminder.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class DayListAdapter extends ArrayAdapter<DiaryEntry> {
    private final Context context;
    private final List<DiaryEntry> entries;
    /**
     * Only the constructor sets this, so it stays fixed for the adapter's life and rows inflated
     * earlier never need their header changed.
     */
    private boolean showSeverity = false;

    public DayListAdapter(Context context, List<DiaryEntry> entries, boolean severityMode) {
        super(context, R.layout.list_item_day, entries);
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
        // Views are looked up only when a row is first inflated; recycled rows take their holder
        // from the tag, which skips repeated findViewById calls.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_item_day, parent, false);

            holder = new ViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.pain_date);
            holder.dateText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            holder.onsetText = (TextView) convertView.findViewById(R.id.time_onset_value);
            holder.headerText = (TextView) convertView.findViewById(R.id.pain_value_header);
            if (showSeverity) {
                holder.headerText.setText(context.getResources().getString(R.string.sever_pain_intensity));
            }
            holder.valueText = (TextView) convertView.findViewById(R.id.pain_onset_value);

            holder.colorView = (ImageView) convertView.findViewById(R.id.painIntensityColor);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Formats the full month name and a two-digit day, so March 5 shows as "March 05" in an
        // English locale.
        DateFormat dateFormat = new SimpleDateFormat("MMMM dd", Locale.getDefault());
        // With a null date, neither the date text nor the onset text is set in this call.
        if (entries.get(position).date != null) {
            holder.dateText.setText(dateFormat.format(entries.get(position).date));
            holder.onsetText.setText(AppUtils.formatTime(entries.get(position).date));
        }
        int value;
        if (showSeverity) {
            value = entries.get(position).maximum;
        } else {
            value = entries.get(position).baseline;
        }
        holder.valueText.setText(String.valueOf(value));
        setPainBackground(holder.colorView, value);
        return convertView;
    }

    /**
     * Pain values fall into buckets: 0, 1 to 3, 4 to 6, 7 to 8 and 9 to 10 each have their own
     * shape. Anything else, such as -1 or 11, gets the no-pain shape. For example, a value of 5
     * gives shape_calendar_bg_for_pain_6.
     */
    private void setPainBackground(ImageView bg, int pain) {
        int backgroundId;

        switch (pain) {
            case 0:
                backgroundId = R.drawable.shape_calendar_bg_for_pain_0;
                break;
            case 1:
            case 2:
            case 3:
                backgroundId = R.drawable.shape_calendar_bg_for_pain_3;
                break;
            case 4:
            case 5:
            case 6:
                backgroundId = R.drawable.shape_calendar_bg_for_pain_6;
                break;
            case 7:
            case 8:
                backgroundId = R.drawable.shape_calendar_bg_for_pain_8;
                break;
            case 9:
            case 10:
                backgroundId = R.drawable.shape_calendar_bg_for_pain_10;
                break;
            default:
                backgroundId = R.drawable.shape_calendar_bg_no_pain;
        }
        bg.setBackgroundResource(backgroundId);

    }

    private static class ViewHolder {
        private TextView dateText;
        private TextView onsetText;
        private TextView headerText;
        private TextView valueText;
        private ImageView colorView;
    }
}
