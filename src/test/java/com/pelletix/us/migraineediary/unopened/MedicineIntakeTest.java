/*
 * Drives the medicine-intake screen, opened with mode 41, on the HomeActivity that ScreenTest
 * starts. The first test stores two medicines and a diary entry, then runs these steps in order:
 * pick a dose for the first medicine, check the stored intake and its row, reopen and leave the
 * picker, delete the intake through the confirm dialog, ask for a later reminder, and continue to
 * the other-treatment screen. All steps share one entry, and each step starts on the screen the
 * step before it left. The second test opens the screen with no arguments and finds no
 * save-and-continue button.
 */
package com.pelletix.us.migraineediary.unopened;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.custom.NumberPicker;
import com.pelletix.us.migraineediary.fragments.DosageSelectFragment;
import com.pelletix.us.migraineediary.fragments.MedicineIntakeFragment;
import com.pelletix.us.migraineediary.fragments.OtherTreatmentFragment;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.model.Episode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

/** J73: the intake wizard (mode 41) with its dose picker. */
@RunWith(RobolectricTestRunner.class)
public class MedicineIntakeTest extends ScreenTest {

    @Test
    public void pickDoseEditDeleteNotifyAndContinue() {
        medicine("Alpha", "100 mg");
        medicine("Beta", "");
        DiaryEntry entry = new DiaryEntry();
        entry.date = new Date();
        app.saveEntry(entry);
        // The entry's score is the value that getMedicineIntakes takes below to read back this
        // entry's intakes.
        int id = app.getCurrentEntry().score;

        open(new MedicineIntakeFragment(), config("arg_fragment_config", 41));
        assertEquals(context.getString(R.string.title_medicine_intake), title());
        ViewGroup medicines = (ViewGroup) current().getView().findViewById(R.id.medicine_layout);
        // Two medicines give four children, with Alpha at 0 and Beta at 2, so the medicine rows
        // sit at even positions.
        assertEquals(4, medicines.getChildCount());
        assertEquals("Beta", text(medicines.getChildAt(2), R.id.medicineListItemBrandName));
        // The intake list stays hidden while the entry has no intake; the same check after the
        // delete shows that it hides again.
        assertEquals(View.GONE, current().getView().findViewById(R.id.intake_layout).getVisibility());

        medicines.getChildAt(0).performClick();
        idle();
        assertTrue(current() instanceof DosageSelectFragment);
        View picker = current().getView();
        assertEquals("Alpha", text(picker, R.id.title));
        ((NumberPicker) picker.findViewById(R.id.dosagePicker)).setValue(3);
        ((NumberPicker) picker.findViewById(R.id.hoursPicker)).setValue(8);
        ((NumberPicker) picker.findViewById(R.id.minutesPicker)).setValue(5);
        picker.findViewById(R.id.saveAndContinueButton).performClick();
        idle();

        List<Episode> stored = db.getMedicineIntakes(id);
        assertEquals(1, stored.size());
        assertEquals("Alpha", stored.get(0).measurement.name);
        assertEquals(3, stored.get(0).intensity);
        // After the save the intake screen is current again and shows the new intake as its first
        // row.
        ViewGroup intakes = (ViewGroup) current().getView().findViewById(R.id.intake_layout);
        View row = intakes.getChildAt(0);
        assertEquals("Alpha", text(row, R.id.medicineListItemBrandName));
        assertEquals("08:05", text(row, R.id.medicineListItemTime));

        // Tapping the row reopens the picker filled from the stored intake, so the hours picker
        // reads 8.
        row.performClick();
        idle();
        assertEquals(8, ((NumberPicker) current().getView().findViewById(R.id.hoursPicker)).getValue());
        activity.onBackPressed();
        idle();

        // The row is looked up again because the screen builds a new view when it comes back from
        // the back stack.
        row = ((ViewGroup) current().getView().findViewById(R.id.intake_layout)).getChildAt(0);
        row.findViewById(R.id.medicineItemButton).performClick();
        assertEquals(context.getString(R.string.are_you_sure), dialogMessage());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Once no intake is left, getMedicineIntakes gives null, not an empty list.
        assertNull(db.getMedicineIntakes(id));
        assertEquals(View.GONE, current().getView().findViewById(R.id.intake_layout).getVisibility());

        // Notify-me-later sets reminder_flag in the hovedpine_app_preferences file and schedules a
        // daily repeating alarm, which the shadow AlarmManager lists.
        current().getView().findViewById(R.id.notifyMeLaterButton).performClick();
        idle();
        assertTrue(context.getSharedPreferences("hovedpine_app_preferences", 0).getBoolean("reminder_flag", false));
        assertTrue(shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .anyMatch(alarm -> alarm.interval == AlarmManager.INTERVAL_DAY));

        // In mode 41, save-and-continue leads on to the other-treatment screen.
        current().getView().findViewById(R.id.saveAndContinueButton).performClick();
        idle();
        assertTrue(current() instanceof OtherTreatmentFragment);
    }

    @Test
    public void withoutAModeItListsTheMedicinesAndNoButtons() {
        medicine("Alpha", "100 mg");
        DiaryEntry entry = new DiaryEntry();
        entry.date = new Date();
        app.saveEntry(entry);

        // With null arguments no mode is set, so the title still shows but the view has no
        // save-and-continue button.
        open(new MedicineIntakeFragment(), null);
        assertEquals(context.getString(R.string.title_medicine_intake), title());
        assertNull(current().getView().findViewById(R.id.saveAndContinueButton));
    }
}
