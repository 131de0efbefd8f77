package com.pelletix.us.migraineediary.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform NumberPicker, under the app's own name for its layouts.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
