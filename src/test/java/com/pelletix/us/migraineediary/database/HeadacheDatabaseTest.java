/*
 * Checks HeadacheDatabase against the same app state a first launch produces: setUp seeds a user,
 * starts HomeActivity once and only then takes the shared instance. tearDown closes that instance,
 * so each test's getInstance call opens a fresh connection. The tests cover the default lists
 * written on first start, storing an entry with its symptom, trigger, treatment and intake rows,
 * the per-day lookups the calendar reads, saving through MigraineApp, closing the instance, and
 * how DiaryEntry equality treats peak. Medicines are inserted directly before entries that refer
 * to them.
 */
package com.pelletix.us.migraineediary.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.RegisteredUser;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.model.*;
import com.pelletix.us.migraineediary.reminder.AppUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

/** HeadacheDatabase as the app uses it, after HomeActivity's first start has seeded the lists. */
@RunWith(RobolectricTestRunner.class)
public class HeadacheDatabaseTest {
    /**
     * One hour in milliseconds; 30 * HOUR puts an onset more than a day in the past.
     */
    private static final long HOUR = 3600000L;
    private MigraineApp app;
    private HeadacheDatabase db;

    @Before
    public void setUp() {
        app = (MigraineApp) RuntimeEnvironment.getApplication();
        // The user is seeded before HomeActivity's first start, which is the start that writes the
        // default lists the tests read.
        RegisteredUser.seed(app, null);
        Robolectric.buildActivity(HomeActivity.class).setup();
        db = HeadacheDatabase.getInstance(app);
    }

    @After
    public void tearDown() {
        // After this the old object refuses calls (see
        // closeInstanceClosesTheOpenConnectionAndTheNextInstanceOpensAnew), so no test may keep db
        // across tests.
        HeadacheDatabase.closeInstance(app);
    }

    @Test
    public void defaultListsAreSeededOnceFromResources() {
        // A second start must not write the lists again; duplicates would show in the toString
        // comparisons below.
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Symptoms and triggers read back sorted by name, other treatments in resource order.
        assertEquals(names(R.array.symptoms_array, true), db.getDefaultSymptoms().toString());
        assertEquals(names(R.array.triggers_array, true), db.getDefaultTriggers().toString());
        assertEquals(names(R.array.other_treatments_array, false), db.getDefaultOtherTreatments().toString());
    }

    @Test
    public void headacheWithChildrenIsStoredReadUpdatedAndDeleted() {
        List<Symptom> symptoms = db.getDefaultSymptoms();
        List<Trigger> triggers = db.getDefaultTriggers();
        List<Medication> treatments = db.getDefaultOtherTreatments();
        Medicine ibu = medicine("Ibuprofen", "400 mg");
        Medicine para = medicine("Paracetamol", "500 mg");
        Date onset = new Date(System.currentTimeMillis() - 30 * HOUR);

        DiaryEntry entry = new DiaryEntry();
        entry.date = onset;
        entry.baseline = 7;
        entry.peak = 5;
        entry.title = "Started at work";
        entry.symptoms = new ArrayList<>(symptoms.subList(0, 2));
        entry.triggers = new ArrayList<>(triggers.subList(2, 3));
        entry.medications = new ArrayList<>(treatments.subList(0, 2));
        // Two intakes, one and two hours after onset; intake() stores its third argument in
        // durationHours and its fourth in locationCode.
        entry.episodes = new ArrayList<>(Arrays.asList(intake(ibu, onset.getTime() + HOUR, 4, 2),
                intake(para, onset.getTime() + 2 * HOUR, 6, 3)));
        DiaryEntry stored = db.insertHeadache(entry);

        // The generated row id comes back in score and is always positive.
        assertTrue(stored.score > 0);
        assertEquals(onset, stored.date);
        // note is filled from the onset's formatted date; that string is the day key the day
        // lookups take.
        assertEquals(AppUtils.formatDate(onset), stored.note);
        assertEquals("Started at work", stored.title);
        assertEquals(7, stored.baseline);
        assertEquals(5, stored.peak);
        assertEquals(codes(symptoms.subList(0, 2)), codes(stored.symptoms));
        // Triggers are compared by name, symptoms by code, treatments by list equality.
        assertEquals(triggers.get(2).name, stored.triggers.get(0).name);
        assertEquals(treatments.subList(0, 2), stored.medications);
        assertEquals(2, stored.episodes.size());
        Episode first = stored.episodes.get(0);
        assertEquals("Ibuprofen", first.measurement.name);
        assertEquals("400 mg", first.measurement.dose);
        assertEquals(onset.getTime() + HOUR, first.timestamp.getTime());
        assertEquals(4, first.durationHours);
        assertEquals(2, first.locationCode);
        // maximum is 7 here, the baseline, which is above peak 5 and every intake value (4, 2, 6,
        // 3).
        assertEquals(7, stored.maximum);

        // Update: a new list replaces the stored rows, an empty list clears them, null leaves them.
        stored.baseline = 3;
        stored.title = "";
        stored.symptoms = new ArrayList<>(symptoms.subList(3, 4));
        stored.triggers = new ArrayList<>();
        stored.medications = null;
        // The dropped Paracetamol intake must be gone after the update, while the remaining one
        // keeps its index.
        stored.episodes.remove(1);
        first.durationHours = 9;
        DiaryEntry updated = db.updateHeadache(stored);
        assertEquals(stored.score, updated.score);
        assertEquals(3, updated.baseline);
        assertEquals("", updated.title);
        assertEquals(codes(symptoms.subList(3, 4)), codes(updated.symptoms));
        // An empty trigger list reads back as null, not as an empty list.
        assertNull(updated.triggers);
        assertEquals(2, updated.medications.size());
        assertEquals(1, updated.episodes.size());
        assertEquals(first.index, updated.episodes.get(0).index);
        assertEquals(9, updated.episodes.get(0).durationHours);
        assertEquals(1, db.getAllHeadaches().size());

        db.deleteHeadacheCascade(stored.score);
        assertTrue(db.getAllHeadaches().isEmpty());
        // With no intake rows left, getMedicineIntakes returns null rather than an empty list.
        assertNull(db.getMedicineIntakes(stored.score));
        // The file is opened directly, read-only, to count the link-table rows keyed by h_id for
        // the deleted entry.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(app.getDatabasePath("migraineedairy").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        for (String table : new String[] {"s_for_headache_table", "t_for_headache_table", "ot_for_headache_table"}) {
            Cursor c = file.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE h_id = ?",
                    new String[] {String.valueOf(stored.score)});
            c.moveToFirst();
            assertEquals(table, 0, c.getInt(0));
            c.close();
        }
        file.close();
        // The cascade removes only rows for the entry; both medicines made by medicine() are still
        // listed.
        assertEquals(2, db.getDefaultMedicines().size());
    }

    @Test
    public void dayLookupsGiveTheCalendarMaxPainAndIds() {
        Medicine ibu = medicine("Ibuprofen", "400 mg");
        // 7 March 2016, 10:00 local time, since Calendar months are zero-based.
        Date day = new java.util.GregorianCalendar(2016, 2, 7, 10, 0).getTime();
        DiaryEntry light = headache(day, 3);
        DiaryEntry strong = headache(new Date(day.getTime() + 60000), 6);
        strong.episodes = Arrays.asList(intake(ibu, day.getTime() + HOUR, 8, 5));
        DiaryEntry other = headache(new Date(day.getTime() - 48 * HOUR), 9);
        int a = db.insertHeadache(light).score;
        int b = db.insertHeadache(strong).score;
        db.insertHeadache(other);

        String key = AppUtils.formatDate(light.date);
        assertEquals(AppUtils.formatDate(strong.date), key);
        // The day's pains are 3 and 6, so the maximum is 6; the 9 from two days earlier falls on
        // another key.
        assertEquals(6, db.getMaxPainByDay(key));
        ArrayList<Integer> ids = db.getHeadacheIdsByDay(key);
        // Ids come back in insertion order.
        assertEquals(Arrays.asList(a, b), ids);
        // 8 is the durationHours of the only intake among these two entries.
        assertEquals(8, db.getMaxIntakeForHeadaches(ids));
        // For the same day, taking a Date, the result is 8, the intake value, not the pain 6.
        assertEquals(8, db.getMaxScoreForDay(light.date));
        assertEquals(2, db.getHeadachesByDay(key).size());

        String empty = AppUtils.formatDate(new Date(day.getTime() - 24 * HOUR));
        // A day with no entries gives -1, as does an empty id list.
        assertEquals(-1, db.getMaxPainByDay(empty));
        assertTrue(db.getHeadacheIdsByDay(empty).isEmpty());
        assertEquals(-1, db.getMaxIntakeForHeadaches(new ArrayList<Integer>()));
    }

    @Test
    public void migraineAppSavesANewAndAnExistingEntryThroughEpisode() {
        // A null date: addEntry fills in the current time, as the check within a minute shows.
        DiaryEntry entry = headache(null, 5);
        entry.title = "first";
        app.addEntry(entry);
        DiaryEntry current = app.getCurrentEntry();
        assertTrue(current.score > 0);
        assertEquals(1, current.marker);
        assertTrue(Math.abs(current.date.getTime() - System.currentTimeMillis()) < 60000);
        DiaryEntry stored = db.getAllHeadaches().get(0);
        assertEquals(current.score, stored.score);
        assertEquals("first", stored.title);

        stored.baseline = 2;
        stored.title = "second";
        // The entry already has a score, so saveEntry updates that row instead of adding one.
        app.saveEntry(stored);
        assertEquals(1, db.getAllHeadaches().size());
        assertEquals(stored.score, app.getCurrentEntry().score);
        assertEquals(2, app.getCurrentEntry().baseline);
        assertEquals("second", db.getAllHeadaches().get(0).title);
    }

    @Test
    public void closeInstanceClosesTheOpenConnectionAndTheNextInstanceOpensAnew() {
        db.insertHeadache(headache(new Date(), 4));
        HeadacheDatabase.closeInstance(app);
        try {
            // The closed connection throws IllegalStateException on use.
            db.getAllHeadaches();
            fail("the connection is still open after closeInstance");
        } catch (IllegalStateException expected) {
            // closed, as the restore expects before it opens the restored file
        }
        // A new instance reopens the same file, and the row inserted before closing is still
        // there.
        assertEquals(1, HeadacheDatabase.getInstance(app).getAllHeadaches().size());
    }

    @Test
    public void entriesThatDifferOnlyInDurationAreDifferentKeys() {
        Date day = new Date(System.currentTimeMillis() - 30 * HOUR);
        DiaryEntry shorter = headache(day, 4);
        DiaryEntry longer = headache(day, 4);
        longer.peak = 6;
        // The two entries differ only in peak, which holds the duration in hours: 6 against 2
        // gives unequal entries, and both at 2 gives equal entries with equal hash codes.
        assertNotEquals(shorter, longer);
        longer.peak = 2;
        assertEquals(shorter, longer);
        assertEquals(shorter.hashCode(), longer.hashCode());
    }

    /** The resource's names as the list's toString shows them, sorted by name if asked. */
    private String names(int array, boolean sorted) {
        // Arrays.asList gives a fixed-size list, which Collections.sort can still sort in place.
        List<String> names = Arrays.asList(app.getResources().getStringArray(array));
        if (sorted) java.util.Collections.sort(names);
        return names.toString();
    }

    private Medicine medicine(String name, String dose) {
        Medicine medicine = new Medicine("en_US");
        medicine.name = name;
        medicine.dose = dose;
        // insertMedicine returns the row id as a long; it is narrowed to fit Medicine.id.
        medicine.id = (int) db.insertMedicine(medicine);
        return medicine;
    }

    private static Episode intake(Medicine medicine, long time, int after2h, int after24h) {
        Episode episode = new Episode();
        episode.measurement = medicine;
        episode.timestamp = new Date(time);
        episode.durationHours = after2h;
        episode.locationCode = after24h;
        return episode;
    }

    private static DiaryEntry headache(Date date, int pain) {
        DiaryEntry entry = new DiaryEntry();
        entry.date = date;
        entry.baseline = pain;
        // Every entry made here gets a peak of 2 unless the test changes it.
        entry.peak = 2;
        return entry;
    }

    private static List<Integer> codes(List<Symptom> symptoms) {
        List<Integer> codes = new ArrayList<>();
        // Symptoms are compared by code, since the stored copies are different objects.
        for (Symptom s : symptoms) codes.add(s.code);
        return codes;
    }
}
