/*
 * Walks AddMedicationFragment2 through its whole flow using the ScreenTest helpers. An add with no
 * medicine chosen is refused, the picker lists stored medicines and deletes a ticked one, and
 * tapping a row picks it. A date and time are then set in the picker dialog, and saving records an
 * intake with that time. The form's root view is fetched once and reused after the picker returns,
 * so the steps run in this order on one fragment.
 */
package com.pelletix.us.migraineediary.unopened;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.fragments.AddMedicationFragment2;
import com.pelletix.us.migraineediary.fragments.MedicationFragment;
import com.pelletix.us.migraineediary.fragments.MedicationListFragment;
import com.pelletix.us.migraineediary.fragments.MedicationSelectFragment;
import com.pelletix.us.migraineediary.model.Episode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** J57: the second add-medication screen with its medicine picker. */
@RunWith(RobolectricTestRunner.class)
public class AddMedication2Test extends ScreenTest {

    @Test
    public void pickDeleteTimeAndSave() {
        medicine("Alpha", "100 mg");
        medicine("Beta", "");
        Calendar onset = Calendar.getInstance();
        onset.add(Calendar.DAY_OF_MONTH, -2);
        // The last date is placed two days before now; the intake time chosen later is one day
        // before now.
        app.setLastDate(onset.getTime());
        AddMedicationFragment2 add = open(new AddMedicationFragment2(), null);
        View root = add.getView();

        // With no medicine chosen, add only shows the select-the-medication alert, which is
        // dismissed.
        root.findViewById(R.id.btn_add).performClick();
        assertEquals(context.getString(R.string.select_the_medication), dialogMessage());
        clickDialog(AlertDialog.BUTTON_POSITIVE);

        root.findViewById(R.id.medicationLayout).performClick();
        idle();
        // The picker is now the current fragment. Its rows follow insertion order, joined as
        // "name, strength", and a blank strength leaves just "Beta".
        ViewGroup rows = (ViewGroup) current().getView().findViewById(R.id.select_medicine_layout);
        assertEquals("Alpha, 100 mg", text(rows.getChildAt(0), R.id.medication_name));
        assertEquals("Beta", text(rows.getChildAt(1), R.id.medication_name));

        rows.getChildAt(0).findViewById(R.id.chk_medicine).performClick();
        // Here menu_icon1 deletes the ticked row after confirmation. Afterwards medicine id 1 is
        // gone, one row remains, and the diary reports itself locked.
        shadowOf(activity).clickMenuItem(R.id.menu_icon1);
        assertEquals(context.getString(R.string.delete_msg), dialogMessage());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertNull(db.getMedicineById(1));
        assertEquals(1, rows.getChildCount());
        assertTrue(app.isDiaryLocked());

        CheckBox tick = (CheckBox) rows.getChildAt(0).findViewById(R.id.chk_medicine);
        tick.performClick();
        // With a row ticked, menu_icon opens MedicationFragment and clears the tick. Back returns
        // to the picker, whose rows are looked up again.
        shadowOf(activity).clickMenuItem(R.id.menu_icon);
        idle();
        assertFalse(tick.isChecked());
        assertTrue(current() instanceof MedicationFragment);
        activity.onBackPressed();
        idle();
        rows = (ViewGroup) current().getView().findViewById(R.id.select_medicine_layout);

        // Tapping the row itself, not its check box, picks Beta and returns to the form held in
        // root.
        rows.getChildAt(0).performClick();
        idle();
        assertTrue(current() instanceof AddMedicationFragment2);
        assertEquals("Beta", text(root, R.id.medication_name_text));

        root.findViewById(R.id.timeTakenLayout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) ((ViewGroup) picker.findViewById(R.id.layout_date_time)).getChildAt(0);
        time.setHour(10);
        time.setMinute(9); // the spinner's 5-minute steps: 45
        assertEquals(Integer.valueOf(45), time.getCurrentMinute());
        // OK closes the picker dialog.
        picker.findViewById(R.id.ok_button).performClick();
        assertFalse(picker.isShowing());

        // Saving opens MedicationListFragment, and the first entry holds Beta, stamped yesterday
        // at 10:45.
        root.findViewById(R.id.btn_add).performClick();
        idle();
        assertTrue(current() instanceof MedicationListFragment);
        Episode intake = app.getEntries().get(0);
        assertEquals("Beta", intake.measurement.name);
        Calendar taken = Calendar.getInstance();
        taken.setTime(intake.timestamp);
        // Day of year and year are checked separately so the test holds across New Year.
        assertEquals(yesterday.get(Calendar.DAY_OF_YEAR), taken.get(Calendar.DAY_OF_YEAR));
        assertEquals(yesterday.get(Calendar.YEAR), taken.get(Calendar.YEAR));
        assertEquals(10, taken.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, taken.get(Calendar.MINUTE));
    }
}
