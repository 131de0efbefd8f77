/*
 * Opens MedicineCalendarFragment over seeded headaches with intakes. It checks the per-medicine
 * day summaries, the other-treatment list, month navigation, the grid's cell layout, and that
 * tapping a day with an entry opens the intake wizard for that entry. A second test seeds ten
 * intake days to show the overdose warning. Medicines and entries are created through the
 * ScreenTest helpers before the fragment opens, since the screen reads them when it opens.
 */
package com.pelletix.us.migraineediary.unopened;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.fragments.MedicineCalendarFragment;
import com.pelletix.us.migraineediary.fragments.MedicineIntakeFragment;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.model.Medicine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** J75: the medicine calendar, its summaries and overdose warning. */
@RunWith(RobolectricTestRunner.class)
public class MedicineCalendarTest extends ScreenTest {

    @Test
    public void summariesAndDayTapOpensIntakeWizard() {
        Medicine alpha = medicine("Alpha", "100 mg");
        Medicine beta = medicine("Beta", "");
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 10);
        // Day 1 at 10:00 has Alpha, Beta and default other treatment 1; day 2 has Alpha only. So
        // Alpha covers 2 days and Beta covers 1.
        DiaryEntry first = headache(day.getTime(), 2, alpha, 2, beta, 1, db.getDefaultOtherTreatments().get(1));
        day.set(Calendar.DAY_OF_MONTH, 2);
        headache(day.getTime(), 2, alpha, 1);

        open(new MedicineCalendarFragment(), null);
        View root = current().getView();
        assertEquals(context.getString(R.string.title_medicine_intake_calendar), title());
        ViewGroup summaries = (ViewGroup) root.findViewById(R.id.calendarMedicineSummaryList);
        assertEquals(2, summaries.getChildCount());
        // The summary joins name and strength with a space, unlike the picker's comma.
        assertEquals("Alpha 100 mg", text(summaries.getChildAt(0), R.id.listItemMedsSummaryName));
        assertEquals("2 " + context.getString(R.string.medicine_intake_calendar_fragment_days),
                text(summaries.getChildAt(0), R.id.listItemMedsSummaryDays));
        assertEquals("1 " + context.getString(R.string.medicine_intake_calendar_fragment_day),
                text(summaries.getChildAt(1), R.id.listItemMedsSummaryDays));
        // The default other treatment at index 1 is listed as "Sleep".
        assertEquals("Sleep", text(root.findViewById(R.id.calendarOtherTretmentsList), R.id.listItemOtherTreatmentText));
        // Two Alpha days leave the overdose warning hidden; the second test's ten days show it.
        assertEquals(View.GONE, root.findViewById(R.id.layoutOverdoseWarning).getVisibility());
        String month = text(root, R.id.calendarCurrentMonth);
        root.findViewById(R.id.calendarNextMonth).performClick();
        // Moving forward and back again restores the same month label.
        root.findViewById(R.id.calendarPrevMonth).performClick();
        assertEquals(month, text(root, R.id.calendarCurrentMonth));

        GridView grid = (GridView) root.findViewById(R.id.calendarGrid);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // a frame, so the grid is laid out
        // Each cell fits its row: a day with its intake count covers none of the week below it.
        for (int i = 7; i < grid.getChildCount(); i++)
            assertTrue("cell " + i, grid.getChildAt(i - 7).getBottom() <= grid.getChildAt(i).getTop());
        // Walks adapter positions, with no upper bound, to the first cell tagged with a
        // DiaryEntry; that cell shows its medicine layout and is tapped.
        for (int position = 0; ; position++) {
            View cell = grid.getAdapter().getView(position, null, grid);
            if (cell.getTag() instanceof DiaryEntry) {
                assertEquals(View.VISIBLE, cell.findViewById(R.id.calendarCellMedicineLayout).getVisibility());
                grid.performItemClick(cell, position, position);
                break;
            }
        }
        idle();
        assertTrue(current() instanceof MedicineIntakeFragment);
        assertEquals(first.score, app.getCurrentEntry().score);
        // The wizard holds the tapped day's entry, with its 2 episodes.
        assertEquals(2, app.getCurrentEntry().episodes.size());
        View done = current().getView().findViewById(R.id.saveAndContinueButton);
        // In this flow the save-and-finish button reads as add own medicine, while
        // save-and-continue returns to the calendar.
        assertEquals(context.getString(R.string.btn_add_own_medicine),
                text(current().getView(), R.id.saveAndFinishButton));
        done.performClick();
        idle();
        assertTrue(current() instanceof MedicineCalendarFragment);
    }

    @Test
    public void overdoseWarningStaysAfterTenIntakeDays() {
        Medicine alpha = medicine("Alpha", "100 mg");
        for (int i = 0; i < 10; i++) {
            // i runs from 0 to 9 and each entry is i days before now minus one minute, so Alpha is
            // taken on ten separate days, today back to nine days ago.
            headache(new Date(System.currentTimeMillis() - i * 86400000L - 60000), 1, alpha, 1);
        }
        open(new MedicineCalendarFragment(), null);
        assertEquals(View.VISIBLE, current().getView().findViewById(R.id.layoutOverdoseWarning).getVisibility());
    }
}
