/*
 * Tests the other-treatment list. The first test runs in mode 43. It ticks rows 0 and 2, then uses
 * save-and-finish to open the add-item screen. There it checks the warnings for a blank name and
 * for a name over 80 characters, and adds "Yoga". Back on the list it checks that the ticks
 * survived and the list grew by one, then continues to the report and reads the stored
 * medications. The second test runs in mode 41 and checks that continue opens the symptoms screen
 * ticked as the entry's symptoms. The list() and tick() helpers read and tick rows of the current
 * screen.
 */
package com.pelletix.us.migraineediary.unopened;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.fragments.AddItemFragment;
import com.pelletix.us.migraineediary.fragments.OtherTreatmentFragment;
import com.pelletix.us.migraineediary.fragments.ReportFragment;
import com.pelletix.us.migraineediary.fragments.SymptomsFragment;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.model.Symptom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

/** J74: other treatments (mode 43) and adding an own item. */
@RunWith(RobolectricTestRunner.class)
public class OtherTreatmentTest extends ScreenTest {

    @Test
    public void tickTreatmentsAddOwnAndContinue() {
        DiaryEntry entry = new DiaryEntry();
        entry.date = new Date();
        app.saveEntry(entry);
        int defaults = context.getResources().getStringArray(R.array.other_treatments_array).length;

        open(new OtherTreatmentFragment(), config("arg_fragment_config", 43));
        assertEquals(context.getString(R.string.title_other_treatment), title());
        ListView list = list();
        // The adapter has one row beyond the default string array, so the number of treatments is
        // getCount() - 1.
        assertEquals(defaults, list.getAdapter().getCount() - 1);
        tick(list, 0);
        tick(list, 2);

        // In this mode save-and-finish opens AddItemFragment, which keeps the other-treatment
        // title.
        list.findViewById(R.id.saveAndFinishButton).performClick();
        idle();
        assertTrue(current() instanceof AddItemFragment);
        assertEquals(context.getString(R.string.title_other_treatment), title());
        EditText name = (EditText) current().getView().findViewById(R.id.editAddItem);
        View add = current().getView().findViewById(R.id.buttonAddItem);
        // A name of three spaces is refused with the few-characters alert.
        name.setText("   ");
        add.performClick();
        assertEquals(context.getString(R.string.alert_few_chars_message), dialogMessage());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        String limit = String.format(context.getString(R.string.alert_warning_max_char_limit), 80);
        // new char[81] holds 81 NUL characters, and each becomes 'x', giving one character over
        // the limit of 80 that the message is formatted with.
        name.setText(new String(new char[81]).replace('\0', 'x'));
        // The warning shows right after setText, with no click, so the length is checked as the
        // text changes; the click below shows that the add button checks it again.
        assertEquals(limit, dialogMessage());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        add.performClick();
        assertEquals(limit, dialogMessage());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        name.setText("Yoga");
        add.performClick();
        idle();

        // The list is fetched again because the screen makes a new view when it comes back from
        // the add screen.
        list = list();
        assertEquals(defaults + 1, list.getAdapter().getCount() - 1);
        // The ticks at 0 and 2 survive the trip to the add screen.
        assertTrue(list.isItemChecked(0) && list.isItemChecked(2));
        list.findViewById(R.id.saveAndContinueButton).performClick();
        idle();
        assertTrue(current() instanceof ReportFragment);
        DiaryEntry stored = db.getAllHeadaches().get(0);
        // Only the two ticked rows are stored; the added Yoga is not among them.
        assertEquals(2, stored.medications.size());
        assertTrue(stored.medications.stream().anyMatch(m -> m.name.equals("Cold compress")));
    }

    @Test
    public void wizardContinueOpensSymptomsTickedAsTheEntry() {
        DiaryEntry entry = new DiaryEntry();
        entry.date = new Date();
        // subList(1, 2) holds only the second default symptom, so the symptoms screen must show
        // row 1 ticked and row 0 not.
        entry.symptoms = new ArrayList<>(db.getDefaultSymptoms().subList(1, 2));
        app.saveEntry(entry);

        // Mode 41 here, not 43, so continue opens the symptoms screen rather than the report.
        open(new OtherTreatmentFragment(), config("arg_fragment_config", 41));
        tick(list(), 0);
        list().findViewById(R.id.saveAndContinueButton).performClick();
        idle();
        assertTrue(current() instanceof SymptomsFragment);
        ListView symptoms = list();
        assertFalse(((Symptom) symptoms.getAdapter().getItem(0)).isSelected());
        assertTrue(((Symptom) symptoms.getAdapter().getItem(1)).isSelected());
    }

    private ListView list() {
        return (ListView) current().getView().findViewById(R.id.listView);
    }

    /**
     * Builds the row's view through the adapter and passes it to performItemClick with the
     * position as the id, so the list toggles the check as it would for a tap.
     */
    private static void tick(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
