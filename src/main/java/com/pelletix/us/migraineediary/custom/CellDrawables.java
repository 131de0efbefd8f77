/*
 * Builds and applies calendar-cell backgrounds and maps a pain score to a color resource.
 * createCellBackground makes a bordered square filled through getDisabilityColor, while the two
 * setters swap a view's background without losing its padding. Both color lookups bucket the score
 * into levels 1 to 5 and find the color by building a resource name at runtime with getIdentifier.
 */
package com.pelletix.us.migraineediary.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.pelletix.us.migraineediary.R;

public class CellDrawables {

    /**
     * The 15 by 15 size is the drawable's intrinsic size in pixels, and the one-pixel stroke draws
     * the cell border. A pain of -1 gets the dedicated level-0 color.
     */
    public static GradientDrawable createCellBackground(Context context, int pain) {
        GradientDrawable cell = new GradientDrawable();
        cell.setShape(GradientDrawable.RECTANGLE);
        cell.setStroke(1, Color.parseColor("#70404040"));
        cell.setColor(getDisabilityColor(context, pain));
        cell.setSize(15, 15);
        return cell;
    }

    /**
     * Setting a background can replace the view's padding with the drawable's own padding, so the
     * four paddings are read first and put back afterwards.
     */
    public static void setCellBackgroundResource(View cell) {
        int paddingBottom = cell.getPaddingBottom();
        int paddingTop = cell.getPaddingTop();
        int paddingRight = cell.getPaddingRight();
        int paddingLeft = cell.getPaddingLeft();
        cell.setBackgroundResource(R.drawable.bg_calendar_cell);
        cell.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Keeps the padding the same way as setCellBackgroundResource, but for a Drawable object
     * instead of a resource id.
     */
    public static void setCellBackground(View cell, Drawable drawable) {
        int paddingBottom = cell.getPaddingBottom();
        int paddingTop = cell.getPaddingTop();
        int paddingRight = cell.getPaddingRight();
        int paddingLeft = cell.getPaddingLeft();
        cell.setBackground(drawable);

        cell.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * The buckets are: 0 gives 1, 1 to 3 give 2, 4 to 6 give 3, 7 and 8 give 4, and 9 and 10 give
     * 5. For example, pain 5 looks up report_calendar_cell_pain3. Any other value leaves 0, so the
     * name ends in 0.
     */
    public static int getPainColor(Context context, int pain) {
        int painColor = 0;

        switch (pain) {
            case 0:
                painColor = 1;
                break;
            case 1:
            case 2:
            case 3:
                painColor = 2;
                break;
            case 4:
            case 5:
            case 6:
                painColor = 3;
                break;
            case 7:
            case 8:
                painColor = 4;
                break;
            case 9:
            case 10:
                painColor = 5;
                break;
        }

        int id = context.getResources().getIdentifier("report_calendar_cell_pain" + painColor, "color", context.getPackageName());
        return ContextCompat.getColor(context, id);
    }

    /**
     * Uses the same buckets as getPainColor, but the names start with disability, and -1 returns
     * early with pail_level0.
     */
    private static int getDisabilityColor(Context context, int pain) {
        int pain_level = 0;
        int id = 0;

        switch (pain) {
            case -1:
                return ContextCompat.getColor(context, R.color.pail_level0);
            case 0:
                pain_level = 1;
                break;
            case 1:
            case 2:
            case 3:
                pain_level = 2;
                break;
            case 4:
            case 5:
            case 6:
                pain_level = 3;
                break;
            case 7:
            case 8:
                pain_level = 4;
                break;
            case 9:
            case 10:
                pain_level = 5;
                break;
        }

        id = context.getResources().getIdentifier("disability" + pain_level, "color", context
                .getPackageName());
        return ContextCompat.getColor(context, id);
    }
}
