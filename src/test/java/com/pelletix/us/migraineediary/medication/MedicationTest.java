/*
 * Drives the medication screens through the shared Ui helper: logging, listing, editing and
 * removing an entry's intakes, rejecting bad intake input, and adding, deleting and editing the
 * user's medicines in Settings. Afternoon.set runs when each test instance is created, and the
 * zone it returns is restored as the default in closeDatabase. pick fills whichever date or time
 * dialog is showing with a date counted back from now. intakeScreen builds a fresh entry whose
 * onset is yesterday at 0:00, so the tests can place intakes before it, on its day or later today.
 * medicines reads the saved medicine list from the database as "name dose|" pairs, for comparison
 * with the screen.
 */
package com.pelletix.us.migraineediary.medication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TimePicker;

import com.pelletix.us.migraineediary.Afternoon;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.fragments.AddMedicationFragment;
import com.pelletix.us.migraineediary.fragments.MedicationFragment;
import com.pelletix.us.migraineediary.fragments.MedicationListFragment;
import com.pelletix.us.migraineediary.model.Medicine;
import com.pelletix.us.migraineediary.symptoms.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

/** J52-J56: an entry's medication intakes, and the user's medicines in Settings. */
@RunWith(RobolectricTestRunner.class)
public class MedicationTest {
    /**
     * A field initializer, so it runs before every test and pairs with the restore in
     * closeDatabase.
     */
    private final TimeZone zone = Afternoon.set();

    @After
    public void closeDatabase() {
        HeadacheDatabase.closeInstance(RuntimeEnvironment.getApplication());
        TimeZone.setDefault(zone);
    }

    /**
     * Depth-first search that returns the view itself if it is a TimePicker, otherwise the first
     * one found among its descendants, or null.
     */
    private static TimePicker timePicker(View v) {
        if (v instanceof TimePicker) return (TimePicker) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TimePicker t = timePicker(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    /** Sets the showing date/time dialog to daysAgo at hour:minute and presses OK. */
    private static void pick(Ui ui, int daysAgo, int hour, int minute) {
        // Assumes the dialog opened by the preceding tap is the latest one shown.
        Dialog d = ShadowDialog.getLatestDialog();
        // Now minus daysAgo days; e.g. daysAgo 1 gives yesterday's year, zero-based month and day,
        // the form both DatePicker calls take.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        // A platform DatePickerDialog only takes a date and is confirmed with its positive button.
        // Any other dialog is treated as the app's own layout: its date picker is optional, but a
        // TimePicker must be found, or t is null and setHour throws.
        if (d instanceof DatePickerDialog) {
            ((DatePickerDialog) d).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            android.widget.DatePicker date = (android.widget.DatePicker) d.findViewById(R.id.datePicker);
            if (date != null) date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            TimePicker t = timePicker(d.getWindow().getDecorView());
            t.setHour(hour);
            // For example, minute 55 is set as step 11.
            t.setMinute(minute / 5); // the picker counts 5-minute steps
            d.findViewById(R.id.ok_button).performClick();
        }
        // Lets the work started by confirming settle before the next step.
        ui.idle();
    }

    /** A new entry whose onset the user sets to yesterday 0:00, then its intake screen. */
    private static Ui intakeScreen() {
        // Drawer row 0 is the screen with the new-migraine button; the start date and then the
        // start time are both set to yesterday, so the onset is yesterday 0:00.
        Ui ui = new Ui().drawer(0).tap(R.id.new_migraine).tap(R.id.painDetailsStartDate);
        pick(ui, 1, 0, 0);
        ui.tap(R.id.painDetailsStartTime);
        pick(ui, 1, 0, 0);
        ui.tap(R.id.painDetails_medication_time_taken);
        assertTrue(ui.screen() instanceof AddMedicationFragment);
        return ui;
    }

    private static Ui medicine(Ui ui, String name, String dose) {
        ui.home.findViewById(R.id.editMedicineName).requestFocus();
        return ui.type(R.id.editMedicineName, name).type(R.id.editDosing, dose);
    }

    private static Ui taken(Ui ui, int daysAgo, int hour, int minute) {
        ui.tap(R.id.timeTakenLayout);
        pick(ui, daysAgo, hour, minute);
        return ui;
    }

    /** The child of a row layout whose texts contain label (or the row itself when childId is 0). */
    private static View rowOf(Ui ui, int layoutId, String label, int childId) {
        // Matches rows by substring against their combined texts, and the first match wins; if
        // none matches, it throws an AssertionError that lists the layout's texts.
        ViewGroup rows = (ViewGroup) ui.home.findViewById(layoutId);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Ui.texts(rows.getChildAt(i)).contains(label)) {
                return childId == 0 ? rows.getChildAt(i) : rows.getChildAt(i).findViewById(childId);
            }
        }
        throw new AssertionError(label + " not in " + ui.texts(layoutId));
    }

    private static void press(Ui ui, View v) {
        v.performClick();
        ui.idle();
    }

    /**
     * Builds e.g. "Ibuprofen 200 mg|Paracetamol 500 mg|" in the order the database returns.
     */
    private static String medicines(Ui ui) {
        StringBuilder b = new StringBuilder();
        for (Medicine m : HeadacheDatabase.getInstance(ui.home).getDefaultMedicines()) b.append(m.name).append(' ').append(m.dose).append('|');
        return b.toString();
    }

    @Test
    public void intakesAreLoggedListedEditedRemovedAndReturnedToTheEditor() {
        Ui ui = intakeScreen();
        // First intake at yesterday 1:00; Add then shows the list, where menu_icon1 is absent
        // while nothing is checked.
        taken(medicine(ui, "Ibuprofen", "200 mg"), 1, 1, 0).tap(R.id.btn_add);
        assertTrue(ui.screen() instanceof MedicationListFragment);
        assertNull(ui.icon(R.id.menu_icon1));

        // menu_icon returns to the picker, and tapping the saved Ibuprofen row reuses it for a
        // second intake at 2:00.
        ui.click(R.id.menu_icon);
        press(ui, rowOf(ui, R.id.select_medicine_layout, "Ibuprofen", 0));
        taken(ui, 1, 2, 0).tap(R.id.btn_add);
        // Derives the day string from the first row: the texts start with "|", so substring(1)
        // drops it, and removing the name part leaves only the day. The 2:00 intake is listed
        // before the 1:00 one.
        String day = ui.texts(R.id.medication_list_ayout).split("\n")[0].substring(1).replace("Ibuprofen, 200 mg|", "");
        assertEquals("|Ibuprofen, 200 mg|" + day + "\n2:00 AM||Ibuprofen, 200 mg|" + day + "\n1:00 AM|", ui.texts(R.id.medication_list_ayout));

        // Tapping a row body opens that intake for editing, and the button reads Update; moved to
        // 3:00, it is still the last row.
        press(ui, rowOf(ui, R.id.medication_list_ayout, "1:00 AM", 0));
        assertEquals("Update|", ui.texts(R.id.btn_add));
        taken(ui, 1, 3, 0).tap(R.id.btn_add);
        assertTrue(ui.texts(R.id.medication_list_ayout).endsWith("3:00 AM|"));

        // Checking the 2:00 row's box and pressing menu_icon1 deletes it, leaving only the 3:00
        // intake.
        press(ui, rowOf(ui, R.id.medication_list_ayout, "2:00 AM", R.id.chk_medication));
        ui.click(R.id.menu_icon1);
        assertEquals("|Ibuprofen, 200 mg|" + day + "\n3:00 AM|", ui.texts(R.id.medication_list_ayout));
        // Back in the entry editor the medication field counts one intake, and the medicine typed
        // on the intake screen was also added to the saved medicines.
        ui.back();
        assertEquals("Medication|1|", ui.texts(R.id.painDetails_medication_time_taken));
        assertEquals("Ibuprofen 200 mg|", medicines(ui));

        // From here async tasks run on the calling thread as soon as they are executed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the day list loads before it is read
        // After the entry is saved, drawer row 1 and the "fragmentc" tab show the day list, and
        // item 1 is reopened. Its medication list must still hold only the 3:00 intake, so the
        // edits were saved with the entry.
        ui.tap(R.id.btnsaveHeadache).drawer(1); // the saved entry, reopened from the day list
        ((TabHost) ui.home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("fragmentc");
        ui.idle();
        ListView days = (ListView) ui.home.findViewById(R.id.calendar_listview);
        days.performItemClick(days.getChildAt(1), 1, 1);
        ui.idle();
        ui.tap(R.id.painDetails_medication_time_taken);
        assertEquals("|Ibuprofen, 200 mg|" + day + "\n3:00 AM|", ui.texts(R.id.medication_list_ayout));
    }

    @Test
    public void intakeInputIsCheckedBeforeItIsLogged() {
        Ui ui = intakeScreen();
        // Add starts hidden, yet each tap below reaches its check: a missing medicine is reported
        // first, then a missing time.
        assertEquals(View.GONE, ui.home.findViewById(R.id.btn_add).getVisibility());
        ui.tap(R.id.btn_add).expect(R.string.select_the_medication).ok();
        medicine(ui, "Ibuprofen", "200 mg").tap(R.id.btn_add).expect(R.string.select_medication_taken_time).ok();
        // A time later today is refused as soon as it is picked and leaves the taken-at field
        // empty; "|" is one empty text.
        taken(ui, 0, 23, 55).expect(R.string.cannot_select_future_time_medication).ok(); // later today
        assertEquals("|", ui.texts(R.id.editTaken_at));

        // Two days ago is before the onset yesterday and is refused only at Add; yesterday 1:00 is
        // accepted.
        taken(ui, 2, 1, 0).tap(R.id.btn_add).expect(R.string.alert_medication_intake_date_error).ok();
        taken(ui, 1, 1, 0).tap(R.id.btn_add);
        assertTrue(ui.screen() instanceof MedicationListFragment);

        ui.click(R.id.menu_icon);
        // The duplicate check ignores case in both name and dose: "ibuprofen" with "200 MG"
        // matches the saved medicine, the screen stays and the list is unchanged.
        taken(medicine(ui, "ibuprofen", "200 MG"), 1, 2, 0).tap(R.id.btn_add).expect(R.string.this_medications_already_exists).ok();
        assertTrue(ui.screen() instanceof AddMedicationFragment);
        assertEquals("Ibuprofen 200 mg|", medicines(ui));
    }

    private static Ui myMedicines(String... namesAndDoses) {
        // Drawer row 3 opens Settings, where My Medicine opens the add screen. Arguments come in
        // name-then-dose pairs; an odd count throws ArrayIndexOutOfBoundsException at i + 1.
        Ui ui = new Ui().drawer(3).tap(R.id.settingsMyMedicine);
        assertTrue(ui.screen() instanceof AddMedicationFragment);
        assertNull(ui.icon(R.id.action_save));
        for (int i = 0; i < namesAndDoses.length; i += 2) {
            medicine(ui, namesAndDoses[i], namesAndDoses[i + 1]).click(R.id.action_save);
        }
        return ui;
    }

    @Test
    public void settingsAddsAndDeletesMyMedicines() {
        Ui ui = myMedicines("Ibuprofen", "200 mg");
        assertEquals("|Ibuprofen|200 mg|", ui.texts(R.id.select_medicine_layout));
        // A name that differs only in case is refused as a duplicate, and a name made only of
        // spaces is reported as missing.
        medicine(ui, "ibuprofen", "200 mg").click(R.id.action_save).expect(R.string.this_medications_already_exists).ok();
        medicine(ui, "   ", "5 mg").click(R.id.action_save).expect(R.string.enter_medication_name).ok();
        medicine(ui, "Paracetamol", "500 mg").click(R.id.action_save);
        assertEquals("Ibuprofen 200 mg|Paracetamol 500 mg|", medicines(ui));

        // Checking a row's box, rather than tapping the row, selects it for deletion; the delete
        // action then asks for confirmation in a dialog with its own title.
        press(ui, rowOf(ui, R.id.select_medicine_layout, "Ibuprofen", R.id.chk_medicine));
        assertNull(ui.icon(R.id.action_save));
        ui.click(R.id.action_delete);
        assertEquals(ui.home.getString(R.string.delete_medication), ui.dialogTitle());
        ui.expect(R.string.delete_msg).ok();
        assertEquals("|Paracetamol|500 mg|", ui.texts(R.id.select_medicine_layout));
        // After the delete, home.dbItems still holds Ibuprofen at index 0, even though the list
        // shows only Paracetamol.
        assertEquals("Ibuprofen", ui.home.dbItems.get(0).name);
    }

    @Test
    public void settingsEditsOneMedicine() {
        Ui ui = myMedicines("Ibuprofen", "200 mg", "Paracetamol", "500 mg");
        // Tapping the row body opens the update screen with the medicine's name and dose already
        // filled in.
        press(ui, rowOf(ui, R.id.select_medicine_layout, "Paracetamol", 0));
        assertTrue(ui.screen() instanceof MedicationFragment);
        assertEquals(ui.home.getString(R.string.title_update_medication), ui.title());
        assertEquals("Paracetamol|500 mg|", ui.texts(R.id.fragmentMain));

        // Renaming to an existing medicine in another case is refused, and so is a blank name. A
        // new dose under the same name is saved, and the list keeps its order.
        ui.type(R.id.editMedicineName, "IBUPROFEN").type(R.id.editDosing, "200 mg").click(R.id.action_save);
        ui.expect(R.string.this_medications_already_exists).ok();
        ui.type(R.id.editMedicineName, " ").click(R.id.action_save).expect(R.string.enter_medication_name).ok();
        ui.type(R.id.editMedicineName, "Paracetamol").type(R.id.editDosing, "1 g").click(R.id.action_save);
        assertTrue(ui.screen() instanceof AddMedicationFragment);
        assertEquals("|Ibuprofen|200 mg||Paracetamol|1 g|", ui.texts(R.id.select_medicine_layout));
        assertEquals("Ibuprofen 200 mg|Paracetamol 1 g|", medicines(ui));
    }
}
