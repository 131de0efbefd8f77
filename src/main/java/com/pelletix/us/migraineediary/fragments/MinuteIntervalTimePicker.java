package com.pelletix.us.migraineediary.fragments;

import android.content.Context;
import android.os.Build;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.pelletix.us.migraineediary.reminder.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Time picker that shows only times in 5 minute increments
 */
public class MinuteIntervalTimePicker extends TimePicker {


    public MinuteIntervalTimePicker(final Context context) {
        super(context, null, 0);
    }

    @SuppressWarnings("deprecation")
    @Override
    public Integer getCurrentMinute() {
        // The minute spinner holds an index from 0 to 11, so the real minute is the index times 5;
        // for example, index 7 gives 35. From API 23 the base getter calls getMinute, which
        // already multiplies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return super.getCurrentMinute();
        return Integer.valueOf(super.getCurrentMinute() * 5);
    }



    @Override
    public int getMinute() {
        // Same conversion as getCurrentMinute: index times 5.
        return super.getMinute() * 5;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            Class<?> classForId = Class.forName("com.android.internal.R$id");
            Field field = classForId.getField("minute");
            NumberPicker npMinute = (NumberPicker) findViewById(field.getInt(null));
            npMinute.setMinValue(0);
            // Twelve indices map to the labels "00", "05" up to "55". The label count must equal
            // max minus min plus one.
            npMinute.setMaxValue(11);
            List<String> displayedValues = new ArrayList<>();

            for (int i = 0; i < 60; i += 5) {
                displayedValues.add(String.format(Locale.getDefault(), "%02d", i));
            }

            npMinute.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (Exception e) {
            // If the internal id lookup fails, the exception is only logged and the minute spinner
            // keeps its usual range.
            Logger.logDebug(e.getMessage());
        }

    }
}
