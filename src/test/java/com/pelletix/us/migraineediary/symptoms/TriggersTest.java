/*
 * Exercises the trigger picker reached from the new-entry editor and from Settings, driving
 * HomeActivity through the shared Ui helper. The tests tick preset triggers and check the count
 * carried back to the editor. They add, reject and delete the user's own triggers, reading what is
 * stored back from HeadacheDatabase for user 1. One test inserts a trigger straight into the
 * database to check that edit mode reads current rows. The database instance is closed after each
 * test so added triggers do not carry over.
 */
package com.pelletix.us.migraineediary.symptoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.fragments.PainDetailsFragment;
import com.pelletix.us.migraineediary.fragments.SettingsFragment;
import com.pelletix.us.migraineediary.fragments.TriggerListFragment;
import com.pelletix.us.migraineediary.model.Trigger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J49-J51: triggers picked for an entry, and the user's own triggers, from the entry editor and from Settings. */
@RunWith(RobolectricTestRunner.class)
public class TriggersTest {
    @After
    public void closeDatabase() {
        HeadacheDatabase.closeInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Drawer row 0, then new migraine, then the editor's triggers row; the path must end on
     * TriggerListFragment.
     */
    private static Ui editorTriggers() {
        Ui ui = new Ui().drawer(0).tap(R.id.new_migraine).tap(R.id.painDetails_triggers);
        assertTrue(ui.screen() instanceof TriggerListFragment);
        return ui;
    }

    /**
     * Joins user 1's stored own trigger names with "|", for example "Heat|Noise|"; an empty string
     * means none are stored.
     */
    private static String own(Ui ui) {
        StringBuilder b = new StringBuilder();
        for (Trigger s : HeadacheDatabase.getInstance(ui.home).getUserTriggers(1)) b.append(s.name).append('|');
        return b.toString();
    }

    /**
     * The trigger screen reuses the symptom screen's field and add button ids.
     */
    private static Ui add(Ui ui, String name) {
        return ui.type(R.id.symptons_add_edit, name).tap(R.id.addButton);
    }

    @Test
    public void pickedTriggersGoBackToTheEditorAndComeBackTicked() {
        Ui ui = editorTriggers();
        assertNotNull(ui.icon(R.id.menu_icon));
        assertNull(ui.icon(R.id.menu_icon1));
        // Caffeine is tapped twice and ends unticked, so Bright light and Alcohol make the 2 the
        // editor shows after Back.
        ui.row(R.id.listView, "Bright light").row(R.id.listView, "Alcohol").row(R.id.listView, "Caffeine").row(R.id.listView, "Caffeine").back();

        assertTrue(ui.screen() instanceof PainDetailsFragment);
        assertEquals("Triggers|2|", ui.texts(R.id.painDetails_triggers));
        ui.tap(R.id.painDetails_triggers);
        // The two ticks come back in list order, Alcohol before Bright light.
        assertEquals("Alcohol|Bright light|", ui.ticked(R.id.listView));
    }

    @Test
    public void ownTriggerIsAddedTickedCheckedAndDeletedInTheEditor() {
        Ui ui = editorTriggers().click(R.id.menu_icon);
        assertEquals(ui.home.getString(R.string.title_triggers_edit), ui.title());
        assertNull(ui.icon(R.id.menu_icon));
        // A name of spaces only leaves the add button GONE and shows the valid-name alert, which
        // must be dismissed before the next add.
        add(ui, "   ");
        assertEquals(View.GONE, ui.home.findViewById(R.id.addButton).getVisibility());
        ui.expect(R.string.triggers_valid_name).ok();

        add(add(ui, "Noise"), "Heat");
        // "stress" is refused as an existing trigger, so the stored list holds only Heat and
        // Noise.
        add(ui, "stress").expect(R.string.this_trigger_already_exists).ok();
        assertEquals("Heat|Noise|", own(ui));

        // Ticking Noise and pressing menu_icon in edit mode raises the delete-triggers dialog;
        // confirming it leaves only Heat stored.
        ui.row(R.id.symptoms_user_defined_list, "Noise").click(R.id.menu_icon);
        assertEquals(ui.home.getString(R.string.delete_triggers), ui.dialogTitle());
        ui.expect(R.string.delete_msg).ok();
        assertEquals("Heat|", own(ui));

        // Leaving edit mode through menu_icon1 and pressing Back shows a count of one in the
        // editor.
        ui.click(R.id.menu_icon1).back();
        assertEquals("Triggers|1|", ui.texts(R.id.painDetails_triggers));
    }

    @Test
    public void editModeShowsOwnTriggersAsStoredNow() {
        Ui ui = editorTriggers();
        Trigger wind = new Trigger();
        wind.name = "Wind";
        wind.weight = 1;
        // The row is inserted after the picker is already open, so the edit list must be read from
        // the database when edit mode starts, not taken from what was loaded on opening.
        HeadacheDatabase.getInstance(ui.home).insertTrigger(wind);
        ui.click(R.id.menu_icon);
        assertTrue(ui.texts(R.id.symptoms_user_defined_list).contains("Wind|"));
    }

    @Test
    public void settingsEditsOwnTriggersAndAsksForATickBeforeDeleting() {
        Ui ui = new Ui().drawer(3).tap(R.id.settingsMyTriggers);
        // From Settings the edit layout shows straight away.
        assertEquals(View.VISIBLE, ((TriggerListFragment) ui.screen()).getEditLayoutVisibility());
        add(add(ui, "Noise"), "Heat");
        // With no trigger ticked, delete only shows the select-at-least-one alert.
        ui.click(R.id.menu_icon).expect(R.string.please_select_atleast_one_trigger).ok();

        ui.row(R.id.symptoms_user_defined_list, "Noise").row(R.id.symptoms_user_defined_list, "Heat");
        // Confirming with both ticked empties the stored list and hides the delete icon;
        // menu_icon1 then returns to Settings.
        ui.click(R.id.menu_icon).ok();
        assertEquals("", own(ui));
        assertNull(ui.icon(R.id.menu_icon));
        ui.click(R.id.menu_icon1);
        assertTrue(ui.screen() instanceof SettingsFragment);
    }
}
