/*
 * Exercises the symptom picker reached from the new-entry editor and from Settings, driving
 * HomeActivity through the Ui helper. The tests tick preset symptoms and check the count the
 * editor shows. They then add, reject and delete the user's own symptoms, reading what is stored
 * back from HeadacheDatabase for user 1. Each test closes the shared database afterwards, so
 * symptoms added here are not seen by the next test.
 */
package com.pelletix.us.migraineediary.symptoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.fragments.PainDetailsFragment;
import com.pelletix.us.migraineediary.fragments.SettingsFragment;
import com.pelletix.us.migraineediary.fragments.SymptomsFragment;
import com.pelletix.us.migraineediary.model.Symptom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J46-J48: symptoms picked for an entry, and the user's own symptoms, from the entry editor and from Settings. */
@RunWith(RobolectricTestRunner.class)
public class SymptomsTest {
    @After
    public void closeDatabase() {
        HeadacheDatabase.closeInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Goes from drawer row 0 to the new-migraine button and then the editor's symptoms row, and
     * that path must end on SymptomsFragment.
     */
    private static Ui editorSymptoms() {
        Ui ui = new Ui().drawer(0).tap(R.id.new_migraine).tap(R.id.painDetails_symptoms);
        assertTrue(ui.screen() instanceof SymptomsFragment);
        return ui;
    }

    /**
     * Joins the names of user 1's own symptoms with "|". For example "Ear ringing|Jaw ache|" means
     * two are stored in that order, and "" means none.
     */
    private static String own(Ui ui) {
        StringBuilder b = new StringBuilder();
        for (Symptom s : HeadacheDatabase.getInstance(ui.home).getUserSymptoms(1)) b.append(s.name).append('|');
        return b.toString();
    }

    private static Ui add(Ui ui, String name) {
        // Types into the field with the layout's own spelling of its id, then taps add.
        return ui.type(R.id.symptons_add_edit, name).tap(R.id.addButton);
    }

    @Test
    public void pickedSymptomsGoBackToTheEditorAndComeBackTicked() {
        Ui ui = editorSymptoms();
        assertNotNull(ui.icon(R.id.menu_icon));
        // In pick mode only the edit icon shows; menu_icon1 appears only in edit mode.
        assertNull(ui.icon(R.id.menu_icon1));
        // Row labels must not show raw "<br/>" markup.
        assertFalse(ui.texts(R.id.listView).contains("<br/>"));
        // Fatigue is tapped twice and ends unticked, leaving Nausea and Aura, so Back carries 2
        // ticked symptoms to the editor.
        ui.row(R.id.listView, "Nausea").row(R.id.listView, "Aura").row(R.id.listView, "Fatigue").row(R.id.listView, "Fatigue").back();

        assertTrue(ui.screen() instanceof PainDetailsFragment);
        assertEquals("Symptoms|2|", ui.texts(R.id.painDetails_symptoms));
        ui.tap(R.id.painDetails_symptoms);
        // Reopening shows the same two ticked, in list order: Aura before Nausea.
        assertEquals("Aura|Nausea|", ui.ticked(R.id.listView));
    }

    @Test
    public void ownSymptomIsAddedTickedCheckedAndDeletedInTheEditor() {
        Ui ui = editorSymptoms().click(R.id.menu_icon);
        assertEquals(ui.home.getString(R.string.title_symptoms_edit), ui.title());
        assertNull(ui.icon(R.id.menu_icon));
        // After typing only spaces and tapping add, the add button is GONE and the invalid-name
        // alert is showing.
        add(ui, "   ");
        assertEquals(View.GONE, ui.home.findViewById(R.id.addButton).getVisibility());
        ui.expect(R.string.symptoms_valid_name).ok();

        add(add(ui, "Jaw ache"), "Ear ringing");
        // "nausea" differs from the preset "Nausea" only in case, yet it is refused as a
        // duplicate, so only the two new names are stored.
        add(ui, "nausea").expect(R.string.this_symptom_already_exists).ok();
        assertEquals("Ear ringing|Jaw ache|", own(ui));

        // In edit mode menu_icon deletes the ticked own symptom, but only after a dialog with the
        // delete title and message is confirmed.
        ui.row(R.id.symptoms_user_defined_list, "Jaw ache").click(R.id.menu_icon);
        assertEquals(ui.home.getString(R.string.delete_symptoms), ui.dialogTitle());
        ui.expect(R.string.delete_msg).ok();
        assertEquals("Ear ringing|", own(ui));

        // menu_icon1 leaves edit mode, and Back returns to the editor, which now counts one
        // symptom.
        ui.click(R.id.menu_icon1).back();
        assertEquals("Symptoms|1|", ui.texts(R.id.painDetails_symptoms));
    }

    @Test
    public void settingsEditsOwnSymptomsAndAsksForATickBeforeDeleting() {
        Ui ui = new Ui().drawer(3).tap(R.id.settingsMySymptoms);
        // When opened from Settings the add/edit layout is visible at once, without pressing the
        // edit icon.
        assertEquals(View.VISIBLE, ((SymptomsFragment) ui.screen()).getEditLayoutVisibility());
        add(add(ui, "Jaw ache"), "Ear ringing");
        // Deleting with nothing ticked shows the select-at-least-one alert and removes nothing.
        ui.click(R.id.menu_icon).expect(R.string.please_select_atleast_one_symptom).ok();

        ui.row(R.id.symptoms_user_defined_list, "Jaw ache").row(R.id.symptoms_user_defined_list, "Ear ringing");
        // With both ticked, confirming deletes both. Afterwards the delete icon is hidden and
        // menu_icon1 returns to Settings.
        ui.click(R.id.menu_icon).ok();
        assertEquals("", own(ui));
        assertNull(ui.icon(R.id.menu_icon));
        ui.click(R.id.menu_icon1);
        assertTrue(ui.screen() instanceof SettingsFragment);
    }
}
