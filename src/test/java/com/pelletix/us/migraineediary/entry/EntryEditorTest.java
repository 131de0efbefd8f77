/*
 * Drives the entry editor through the UI as a registered user: setUp fixes the clock's zone, seeds
 * the user, starts HomeActivity, dismisses the dialog it opens and goes to My Migraine through the
 * drawer. The helpers tap rows, fill date, time and number dialogs, and press Back. Each helper
 * ends in idle() so posted work has run before the next assertion. After each flow the tests read
 * HeadacheDatabase to check what was saved, changed or deleted. tearDown closes the database and
 * restores the zone that Afternoon.set replaced.
 */
package com.pelletix.us.migraineediary.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.*;
import android.widget.*;

import com.pelletix.us.migraineediary.Afternoon;
import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.RegisteredUser;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.custom.registration.SublistView;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.fragments.*;
import com.pelletix.us.migraineediary.model.*;
import com.pelletix.us.migraineediary.reminder.AppUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

/**
 * The entry editor as a registered user reaches it: Home, My Migraine, then PainDetails and the screens it opens.
 * The clock's zone is chosen so that it is 3 PM on this machine: 12:30 PM today has passed, 11:55 PM has not.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntryEditorTest {
    /**
     * The default zone from before setUp, restored in tearDown.
     */
    private TimeZone zone;
    private MigraineApp app;
    private HomeActivity home;
    private HeadacheDatabase db;

    @Before
    public void setUp() {
        zone = Afternoon.set();
        app = (MigraineApp) RuntimeEnvironment.getApplication();
        RegisteredUser.seed(app, null);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the start-up work so AppUtils.dialog is showing before its positive button is
        // pressed.
        idle();
        AppUtils.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        db = HeadacheDatabase.getInstance(app);
        openMyMigraine();
    }

    @After
    public void tearDown() {
        HeadacheDatabase.closeInstance(app);
        TimeZone.setDefault(zone);
    }

    @Test
    public void newEntryIsLoggedWithAllItsPartsAndReadsBack() {
        Medicine ibu = medicine("Ibuprofen", "400 mg");
        medicine("Sumatriptan", "50 mg");
        click(R.id.new_migraine);
        // A new entry starts with a duration of one hour.
        assertEquals("1 hour", row(R.id.painDetails_duration_of_migraine).getCounterValue());

        // Two days ago at 12:30 PM, with seconds and milliseconds zeroed by at().
        Date onset = at(-2, 12, 30);
        pickDate(onset);
        pickTime(12, 30);
        assertEquals(AppUtils.formatDate(onset), row(R.id.painDetailsStartDate).getCounterValue());
        assertEquals("12:30 PM", row(R.id.painDetailsStartTime).getCounterValue());

        click(R.id.painDetails_pain_intensity);
        ((SeekBar) current().getView().findViewById(R.id.frequency_slider)).setProgress(7);
        back();
        // The slider's progress 7 shows as the intensity "7".
        assertEquals("7", row(R.id.painDetails_pain_intensity).getCounterValue());

        // Symptoms at rows 0 and 2 and triggers at rows 1 and 3; the returned strings are compared
        // with the saved lists' toString at the end.
        String symptoms = tick(R.id.painDetails_symptoms, 0, 2), triggers = tick(R.id.painDetails_triggers, 1, 3);
        assertEquals("2", row(R.id.painDetails_symptoms).getCounterValue());

        click(R.id.painDetails_medication_time_taken);
        addIntake(0, at(-2, 13, 0));
        // Between intakes the menu item is tapped, so the second addIntake again finds the
        // add-medication screen.
        shadowOf(home).clickMenuItem(R.id.menu_icon);
        idle();
        addIntake(1, at(-2, 14, 5));
        back();
        assertEquals("2", row(R.id.painDetails_medication_time_taken).getCounterValue());

        click(R.id.painDetails_pain_after);
        // Opening the pain-after screen first shows an alert with only a positive button, which
        // alertMessage dismisses.
        assertEquals(app.getString(R.string.alert_pain_after_2hrs_24hrs), alertMessage());
        ViewGroup after2h = (ViewGroup) current().getView().findViewById(R.id.layout_pain_2_hrs_after_treatment);
        ViewGroup after24h = (ViewGroup) current().getView().findViewById(R.id.layout_pain_24_hrs_after_treatment);
        // The latest intake is listed first: child 0 is Sumatriptan at 2:05 PM and child 1 is
        // Ibuprofen.
        assertEquals("Sumatriptan, 2:05 PM", ((TextView) after2h.getChildAt(0).findViewById(R.id.registrationItemLeftColumnText)).getText().toString());
        // Sumatriptan gets 5 after two hours and 2 after 24 hours; Ibuprofen gets 4 after two
        // hours only. These come back as durationHours and locationCode in the loop below, with
        // Ibuprofen's 24-hour value at 0.
        seek(after2h.getChildAt(0), 5);
        seek(after24h.getChildAt(0), 2);
        seek(after2h.getChildAt(1), 4);
        back();
        assertEquals("1", row(R.id.painDetails_pain_after).getCounterValue());

        seek(row(R.id.painDetails_duration_of_migraine), 99);
        // Bar position 99 reads as 71 hours and is saved as peak 71.
        assertEquals("71 hours", row(R.id.painDetails_duration_of_migraine).getCounterValue());
        ((EditText) current().getView().findViewById(R.id.painDetailsNotesEdit)).setText("Started at work");
        click(R.id.btnsaveHeadache);

        assertTrue(current() instanceof LogCompleteFragment);
        assertEquals(app.getString(R.string.log_complted_title), home.getActionBar().getTitle());
        ImageView ad = (ImageView) current().getView().findViewById(R.id.ad_image_view);
        // A positive intrinsic width shows that an image was actually loaded into the view.
        assertTrue(ad.getDrawable().getIntrinsicWidth() > 0);

        List<DiaryEntry> all = db.getAllHeadaches();
        assertEquals(1, all.size());
        DiaryEntry saved = all.get(0);
        // Comparing formatted date-times checks the minute the user picked, not the milliseconds
        // of the stored Date.
        assertEquals(AppUtils.formatDateTime(onset), AppUtils.formatDateTime(saved.date));
        assertEquals(7, saved.baseline);
        assertEquals(71, saved.peak);
        assertEquals("Started at work", saved.title);
        assertEquals(symptoms, saved.symptoms.toString());
        assertEquals(triggers, saved.triggers.toString());
        assertEquals(2, saved.episodes.size());
        for (Episode e : saved.episodes) {
            // Intakes are matched by medicine id because their order is not asserted.
            boolean first = e.measurement.id == ibu.id;
            assertEquals(first ? at(-2, 13, 0) : at(-2, 14, 5), e.timestamp);
            assertEquals(first ? 4 : 5, e.durationHours);
            assertEquals(first ? 0 : 2, e.locationCode);
        }

        // Tapping the image opens SavingsOfferFragment.
        ad.performClick();
        idle();
        assertTrue(current() instanceof SavingsOfferFragment);
    }

    @Test
    public void futureOnsetIsRefusedAndANewEntryAsksBeforeItIsDiscarded() {
        click(R.id.new_migraine);
        // The clock is at 3 PM, so 11:55 PM today is in the future; the alert appears and the
        // start time stays unchanged.
        pickTime(23, 55);
        assertEquals(app.getString(R.string.cannot_select_future_time_for_onset), alertMessage());
        assertTrue(!"11:55 PM".equals(row(R.id.painDetailsStartTime).getCounterValue()));

        // Yesterday at 11:55 PM is accepted. Moving the date to today would then put the onset in
        // the future, so that date is refused and yesterday stays.
        pickDate(at(-1, 0, 0));
        pickTime(23, 55);
        assertEquals("11:55 PM", row(R.id.painDetailsStartTime).getCounterValue());
        pickDate(at(0, 0, 0));
        assertEquals(app.getString(R.string.cannot_select_future_time_for_onset), alertMessage());
        assertEquals(AppUtils.formatDate(at(-1, 0, 0)), row(R.id.painDetailsStartDate).getCounterValue());

        // Back on a new entry asks before discarding it: negative stays in the editor, positive
        // returns to My Migraine with nothing saved.
        back();
        assertEquals(app.getString(R.string.discard_migraine_dialog), alertMessage());
        button(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(current() instanceof PainDetailsFragment);
        back();
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(current() instanceof MyMigraineFragment);
        assertTrue(db.getAllHeadaches().isEmpty());

        // An unchanged past entry then closes without asking.
        DiaryEntry entry = new DiaryEntry();
        // An entry stored with only a date, reopened and closed without changes, returns to the
        // tabs without a dialog.
        entry.date = at(-1, 9, 0);
        db.insertHeadache(entry);
        openPastEntry();
        back();
        assertTrue(current() instanceof HeadacheTabsFragment);
        // The latest alert is the earlier discard dialog, which is no longer showing.
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void pastEntryIsReopenedEditedAndDeletedWithItsChildren() {
        Medicine ibu = medicine("Ibuprofen", "400 mg");
        DiaryEntry entry = new DiaryEntry();
        entry.date = at(-3, 9, 15);
        entry.baseline = 6;
        entry.peak = 3;
        entry.title = "Bright office";
        entry.symptoms = new ArrayList<>(db.getDefaultSymptoms().subList(0, 2));
        Episode intake = new Episode();
        intake.measurement = ibu;
        intake.timestamp = at(-3, 10, 0);
        intake.durationHours = 4;
        entry.episodes = new ArrayList<>(Arrays.asList(intake));
        // score is the row id used below to check the save and the delete.
        int id = db.insertHeadache(entry).score;

        openPastEntry();
        assertEquals(AppUtils.formatDate(entry.date), row(R.id.painDetailsStartDate).getCounterValue());
        assertEquals("9:15 AM", row(R.id.painDetailsStartTime).getCounterValue());
        assertEquals("6", row(R.id.painDetails_pain_intensity).getCounterValue());
        // A peak of 3 shows as "3 hours".
        assertEquals("3 hours", row(R.id.painDetails_duration_of_migraine).getCounterValue());
        assertEquals("2", row(R.id.painDetails_symptoms).getCounterValue());
        assertEquals("1", row(R.id.painDetails_medication_time_taken).getCounterValue());
        EditText notes = (EditText) current().getView().findViewById(R.id.painDetailsNotesEdit);
        assertEquals("Bright office", notes.getText().toString());

        // Passing -1 taps OK without moving the bar. The value stays at 3 hours, yet the
        // discard-edits question below shows that the editor counts this as an edit.
        seek(row(R.id.painDetails_duration_of_migraine), -1);
        assertEquals("3 hours", row(R.id.painDetails_duration_of_migraine).getCounterValue());
        click(R.id.painDetails_pain_intensity);
        back(); // the intensity left as it was keeps the edit above
        back();
        assertEquals(app.getString(R.string.discard_edits_dialog), alertMessage());
        // Discarding leaves the stored peak at 3.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, db.getAllHeadaches().get(0).peak);

        openPastEntry();
        notes = (EditText) current().getView().findViewById(R.id.painDetailsNotesEdit);
        notes.setText("Bright office, then rain");
        // Moves the onset to 8:00 AM on the same day.
        pickTime(8, 0);
        // menu_icon1 saves the edits: the id stays the same and the symptom and intake rows are
        // kept.
        shadowOf(home).clickMenuItem(R.id.menu_icon1);
        idle();
        assertTrue(current() instanceof LogCompleteFragment);
        List<DiaryEntry> all = db.getAllHeadaches();
        assertEquals(1, all.size());
        assertEquals(id, all.get(0).score);
        assertEquals("Bright office, then rain", all.get(0).title);
        assertEquals(AppUtils.formatDateTime(at(-3, 8, 0)), AppUtils.formatDateTime(all.get(0).date));
        assertEquals(2, all.get(0).symptoms.size());
        assertEquals(1, all.get(0).episodes.size());
        // Back from the log-complete screen returns to My Migraine.
        back();
        assertTrue(current() instanceof MyMigraineFragment);

        openPastEntry();
        // On a past entry, menu_icon asks before deleting. Confirming removes the entry and its
        // intakes and clears the app's current entry.
        shadowOf(home).clickMenuItem(R.id.menu_icon);
        idle();
        assertEquals(app.getString(R.string.alert_deleting_headache), alertMessage());
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(db.getAllHeadaches().isEmpty());
        assertEquals(null, db.getMedicineIntakes(id));
        assertEquals(null, app.getCurrentEntry());
    }

    /** Drawer row 0. */
    private void openMyMigraine() {
        ListView drawer = (ListView) home.findViewById(R.id.list_slidermenu);
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        idle();
        assertTrue(current() instanceof MyMigraineFragment);
    }

    /** My Migraine, "past", the by-date tab, then the first entry row. */
    private void openPastEntry() {
        if (!(current() instanceof MyMigraineFragment)) openMyMigraine();
        click(R.id.past_migraine);
        ((TabHost) current().getView().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ListView list = null;
        // The list is filled asynchronously, so it is polled up to 100 times, 50 ms apart, until
        // it has an adapter and at least two laid-out children.
        for (int i = 0; i < 100 && (list == null || list.getAdapter() == null || list.getChildCount() < 2); i++) {
            java.util.concurrent.locks.LockSupport.parkNanos(50000000L);
            idle();
            list = (ListView) home.findViewById(R.id.calendar_listview);
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The first item that is a DiaryEntry is opened; items of other kinds are skipped.
            if (list.getAdapter().getItem(i) instanceof DiaryEntry) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                break;
            }
        }
        idle();
        assertTrue(current() instanceof PainDetailsFragment);
    }

    /** Opens a picker row, ticks the given rows of its list, returns with Back, and gives the ticked names. */
    private String tick(int rowId, int... rows) {
        click(rowId);
        ListView list = (ListView) current().getView().findViewById(R.id.listView);
        List<Object> ticked = new ArrayList<>();
        for (int position : rows) {
            // The position doubles as the item id.
            list.performItemClick(list.getChildAt(position), position, position);
            ticked.add(list.getAdapter().getItem(position));
        }
        back();
        return ticked.toString();
    }

    /** On the add-medication screen: picks listed medicine n, sets the time taken and adds the intake. */
    private void addIntake(int n, Date time) {
        ((ViewGroup) current().getView().findViewById(R.id.select_medicine_layout)).getChildAt(n).performClick();
        current().getView().findViewById(R.id.timeTakenLayout).performClick();
        // The time-taken picker is the most recently shown dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        ((android.widget.DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker picker = (TimePicker) ((ViewGroup) dialog.findViewById(R.id.layout_date_time)).getChildAt(0);
        picker.setHour(c.get(Calendar.HOUR_OF_DAY));
        // The minute control advances in five-minute steps, so its index is minute / 5, e.g. 14:05
        // gives index 1.
        picker.setMinute(c.get(Calendar.MINUTE) / 5);
        dialog.findViewById(R.id.ok_button).performClick();
        click(R.id.btn_add);
    }

    private void pickDate(Date day) {
        click(R.id.painDetailsStartDate);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void pickTime(int hour, int minute) {
        click(R.id.painDetailsStartTime);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) ((ViewGroup) dialog.findViewById(R.id.layout_time)).getChildAt(0);
        picker.setHour(hour);
        picker.setMinute(minute / 5);
        // The platform minute picker is found by its system id name. Its displayed label at the
        // chosen index must equal the two-digit minute, e.g. 30 gives index 6 and "30".
        NumberPicker minutes = (NumberPicker) picker.findViewById(android.content.res.Resources.getSystem().getIdentifier("minute", "id", "android"));
        assertEquals(String.format("%02d", minute), minutes.getDisplayedValues()[minutes.getValue()]);
        dialog.findViewById(R.id.ok_button).performClick();
        idle();
    }

    /** Taps a row that opens a NumberSeekBarDialog, moves its bar to the given position (if not -1), and taps OK. */
    private void seek(View row, int progress) {
        tap(row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (progress >= 0) ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(progress);
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    private Medicine medicine(String name, String dose) {
        Medicine medicine = new Medicine("en_US");
        medicine.name = name;
        medicine.dose = dose;
        medicine.id = (int) db.insertMedicine(medicine);
        return medicine;
    }

    /** Today plus days, at the given local time. */
    private static Date at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Keeps the day reached after adding days and replaces the time of day; zeroed seconds
        // here and milliseconds below let dates compare equal to saved ones.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        // Alerts with no visible negative button are dismissed here; two-button alerts are left
        // for button().
        if (dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        return message;
    }

    private void button(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    private Fragment current() {
        // The screen currently shown in the main fragment container.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
    }

    private SublistView row(int id) {
        return (SublistView) current().getView().findViewById(id);
    }

    /** A SublistView row takes its taps on its header view. */
    private static void tap(View view) {
        (view instanceof SublistView ? view.findViewById(R.id.registrationItemHeaderBg) : view).performClick();
        // Lets the tap's posted work finish before the caller reads the screen.
        idle();
    }

    private void click(int id) {
        tap(current().getView().findViewById(id));
    }

    private void back() {
        // Both key-down and key-up are sent, as a real Back press would.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static void idle() {
        // Runs pending main-looper tasks, then advances the clock 400 ms so delayed tasks run as
        // well.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }
}
