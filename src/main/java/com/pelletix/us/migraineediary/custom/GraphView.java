/*
 * Draws a one-week chart on a 0 to 10 scale: grid lines with level labels, the day of month under
 * each of seven day slots with an optional period marker, two bars per day, and a disability line
 * through daily points. setWeekData matches diary entries to the days from Sunday to Saturday,
 * keeps the status array and the caller's Calendar, and requests a redraw; onDraw then reads those
 * fields. Each day slot is three columns wide: pain bar, after-treatment bar, then a blank column.
 * Entry fields startMinute, endMinute and disabilityMinute are plotted as levels on that scale.
 */
package com.pelletix.us.migraineediary.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.model.DiaryEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class GraphView extends View {

    /**
     * Data
     */
    private Calendar weekStart = Calendar.getInstance(Locale.getDefault());
    /**
     * Seven slots, index 0 for Sunday, each holding the day's entry or null when none matched.
     */
    private ArrayList<DiaryEntry> weekEntries;
    /**
     * Per-day status, index 0 for Sunday: 1 draws a dark period line under the date and 2 a light
     * one. May be null, which draws no markers.
     */
    private Integer[] dayTypes;

    /**
     * Static, so the last GraphView constructed sets the colours that every instance draws with.
     */
    private static int painAfterTreatmentColor;
    private static int disabilityColor;
    private static int painColor;
    private static int backgroundColor;

    /**
     * Paint
     */
    private final Paint linePaint;
    private final Paint periodDarkPaint;
    private final Paint periodLightPaint;
    private final RectF ovalRect;

    public GraphView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        painAfterTreatmentColor = ContextCompat.getColor(context, R.color.graph_pain_lvl_after_tratment);
        disabilityColor = ContextCompat.getColor(context, R.color.graph_disability);
        painColor = ContextCompat.getColor(context, R.color.graph_pain_lvl);
        backgroundColor = ContextCompat.getColor(context, R.color.buttons_bg);

        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);

        periodDarkPaint = new Paint();
        periodDarkPaint.setColor(ContextCompat.getColor(context, R.color.period_dark));
        periodDarkPaint.setStrokeWidth(5);

        periodLightPaint = new Paint();
        periodLightPaint.setColor(ContextCompat.getColor(context, R.color.period_light));
        periodLightPaint.setStrokeWidth(5);

        ovalRect = new RectF();

        linePaint.setAntiAlias(true);
    }

    /**
     * Keeps negative disability values at level 0 so their point never falls below the baseline.
     */
    private int clampNonNegative(final int val) {
        return val < 0 ? 0 : val;
    }

    public void setWeekData(final Calendar calendar, final ArrayList<DiaryEntry> entries, final Integer[] dayTypes) {
        this.dayTypes = dayTypes;
        // Keeps the caller's Calendar itself; the loop below and onDraw both move its day of week,
        // leaving it on Saturday of its week.
        weekStart = calendar;

        int day = Calendar.SUNDAY;
        // Calendar.SATURDAY is 7 and serves as the day count; day runs from SUNDAY (1) to SATURDAY
        // (7).
        weekEntries = new ArrayList<>(Calendar.SATURDAY);

        for (int i = 0; i < Calendar.SATURDAY; i++) {
            calendar.set(Calendar.DAY_OF_WEEK, day);
            day++;
            DiaryEntry weekDayEntry = null;

            final Calendar tempCal = Calendar.getInstance();
            // Matches on year, month and day of month only; if two entries share a day, the later
            // one in the list wins.
            for (DiaryEntry entry : entries) {
                tempCal.setTime(entry.date);
                if (tempCal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && tempCal.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                    && tempCal.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {

                    weekDayEntry = entry;
                }
            }

            weekEntries.add(weekDayEntry);
        }

        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.drawColor(backgroundColor);

        // For a 600-pixel-high view: gap 50, radius 25, pointOff 8 and bottom 500, which equals
        // baselineY because offset is 10.
        final int height = getHeight(), width = getWidth(), offset = 10;
        final int gap = height / 12;
        final int radius = gap / 2;
        final int pointOff = gap / 6;

        linePaint.setTextSize(radius);

        final int right = width - offset, bottom = gap * 10;
        int current = offset,  baselineY = 0;

        // Draws eleven lines for levels 10 down to 0, each gap - 1 apart starting at y = offset.
        // With gap 50 they sit at 10, 59, ..., 500. The last one is the black baseline, stored in
        // baselineY.
        for (int i = 0; i <= 10; i++) {
            if (i == 10) {
                linePaint.setColor(Color.BLACK);
                baselineY = current;
            }

            canvas.drawLine(offset, current, right, current, linePaint);

            if (i != 10) {
                // Each label sits radius plus half of it below its line; with radius 25, that is
                // current + 37.
                canvas.drawText(String.valueOf(10 - i), offset + 2, current + radius /2 + radius, linePaint);
            }
            current += gap - 1;
        }

        // One leading column plus seven days of three columns makes 22, so xGap = width / 22 fills
        // the width; with width 660, days start at x = 40, 130, 220 and so on.
        final int xGap = width / 22;
        int x = xGap + offset;

        for (int i = 1; i <= 7; i++) {
            // DAY_OF_WEEK 1 to 7 is Sunday to Saturday, matching dayTypes[i - 1] and the slots
            // filled in setWeekData.
            weekStart.set(Calendar.DAY_OF_WEEK, i);

            final String date = String.valueOf(weekStart.get(Calendar.DAY_OF_MONTH));
            int dateY = baselineY + radius + offset;
            canvas.drawText(date, x + radius/2, dateY, linePaint);

            if (dayTypes != null && dayTypes[i - 1] != 0) {

                final int dateX;
                // Two-digit dates get 18 more pixels so the period line spans the wider label.
                if (weekStart.get(Calendar.DAY_OF_MONTH) >= 10) {
                    dateX = x + radius + 18 + 6;
                } else {
                    dateX = x + radius + 6;
                }

                if (dayTypes[i - 1] == 1) {
                    // Drawn 9 pixels below the date's baseline, from just before the label to past
                    // its end.
                    canvas.drawLine(x + radius / 2 - 4, dateY + 9, dateX, dateY + 9, periodDarkPaint);
                } else if (dayTypes[i - 1] == 2) {
                    canvas.drawLine(x + radius / 2 - 4, dateY + 9, dateX, dateY + 9, periodLightPaint);
                }
            }
            x += xGap * 3;
        }

        if (weekEntries != null) {
            int medicineX = xGap + offset;
            for (int i = 0; i < 7; i++) {
                // Reset for each day because the second bar switches the colour.
                linePaint.setColor(painColor);

                // A value of 0 draws no bar. The top, gap * (10 - v) + v, lands on the grid line
                // for level v: with gap 50 and v = 6 it is 206, the same as 10 + 4 * 49. The bar
                // reaches one pixel above the baseline.
                if (weekEntries.get(i) != null
                    && (weekEntries.get(i).startMinute != 0)) {

                    canvas.drawRect(medicineX, gap * (10 - weekEntries.get(i).startMinute)
                            + weekEntries.get(i).startMinute,
                            medicineX + xGap,
                            baselineY - 1,
                            linePaint);
                }

                // The after-treatment bar takes the next column; the later step of 2 * xGap skips
                // the blank column to reach the next day.
                medicineX += xGap;
                linePaint.setColor(painAfterTreatmentColor);

                if (weekEntries.get(i) != null
                   && (weekEntries.get(i).endMinute != 0)) {

                    canvas.drawRect(medicineX, gap * (10 - weekEntries.get(i).endMinute)
                            + weekEntries.get(i).endMinute,
                            medicineX + xGap,
                            baselineY - 1,
                            linePaint);
                }

                medicineX += xGap * 2;
            }

            linePaint.setColor(disabilityColor);
            // The first point sits at offset + 2 * xGap, the edge between Sunday's two bars; each
            // later point is 3 * xGap further on.
            int startX = offset + xGap * 2;

            for (int i = 0; i < 7; i++) {
                // Days without an entry are plotted at bottom, level 0.
                int disabilityY = bottom;
                if (weekEntries.get(i) != null) {
                    disabilityY = gap * (10 - clampNonNegative(weekEntries.get(i).disabilityMinute))
                            + clampNonNegative(weekEntries.get(i).disabilityMinute);

                    // Sunday and Saturday each have only one neighbour to check; an entry with no
                    // entry beside it gets no point but is still reached by the connecting lines.
                    if (i == 0) {
                        if (weekEntries.get(i + 1) != null) {
                            ovalRect.set(startX - pointOff,
                                disabilityY + pointOff,
                                startX + pointOff,
                                disabilityY - pointOff);

                            canvas.drawOval(ovalRect, linePaint);
                        }
                    } else if (i == 6) {
                        if (weekEntries.get(i - 1) != null) {
                            ovalRect.set(startX - pointOff,
                                disabilityY + pointOff,
                                startX + pointOff,
                                disabilityY - pointOff);

                            canvas.drawOval(ovalRect, linePaint);
                        }
                    } else {
                        // A point is only drawn when a neighbouring day has an entry
                        if (weekEntries.get(i - 1) != null || weekEntries.get(i + 1) != null) {
                            ovalRect.set(startX - pointOff,
                                    disabilityY + pointOff,
                                    startX + pointOff,
                                    disabilityY - pointOff);

                            canvas.drawOval(ovalRect, linePaint);
                        }
                    }

                } else {
                    disabilityY = bottom;
                }

                // startX now marks the next day's point, and startX - 3 * xGap marks this day's.
                startX += xGap * 3;

                if (i != 6) {
                    linePaint.setStrokeWidth(2);

                    // An entry followed by an empty day drops the line to bottom; a following
                    // entry is joined at its own level, starting from bottom when this day is
                    // empty; two empty days draw nothing.
                    if (weekEntries.get(i) != null && weekEntries.get(i + 1) == null) {
                        canvas.drawLine(startX - 3 * xGap,
                                disabilityY,
                                startX,
                                bottom,
                                linePaint);

                    } else if (weekEntries.get(i + 1) != null) {
                        final int nextDisabilityY = gap * (10 - clampNonNegative(weekEntries.get(i + 1).disabilityMinute))
                                + clampNonNegative(weekEntries.get(i + 1).disabilityMinute);

                        canvas.drawLine(startX - 3 * xGap,
                                disabilityY,
                                startX,
                                nextDisabilityY,
                                linePaint);
                    }

                    // Back to width 1 so the next pass draws its grid lines thin.
                    linePaint.setStrokeWidth(1);
                }
            }
        }

        // Restores white because this pass left the paint on the disability colour, and the next
        // onDraw starts the grid with linePaint as it is.
        linePaint.setColor(Color.WHITE);
    }
}
