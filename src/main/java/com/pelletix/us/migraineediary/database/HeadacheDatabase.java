/*
 * Wraps one SQLCipher-encrypted SQLite database for a headache diary and maps its rows to model
 * objects: headaches, medicine intakes, medicines, symptoms, triggers, other treatments and period
 * dates. getInstance builds a single shared instance, which opens the database with a passphrase
 * decrypted from resources and turns on foreign key enforcement; closeInstance releases it so the
 * next call reopens it. Read methods run a query, walk the cursor through a private read* mapper
 * and close it. readHeadache issues further queries to fill each entry's linked symptoms,
 * triggers, treatments and intakes. insertHeadache and updateHeadache write a headache's intake
 * and link rows within a transaction, and the period methods compare stored period dates with
 * headache or day times to give flags of 0, 1 or 2.
 */
package com.pelletix.us.migraineediary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.model.Episode;
import com.pelletix.us.migraineediary.model.Marker;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.model.Medicine;
import com.pelletix.us.migraineediary.model.Medication;
import com.pelletix.us.migraineediary.model.Symptom;
import com.pelletix.us.migraineediary.model.Trigger;
import com.pelletix.us.migraineediary.model.export.DatedValue;
import com.pelletix.us.migraineediary.model.export.Ranking;
import com.pelletix.us.migraineediary.reminder.Crypto;
import com.pelletix.us.migraineediary.reminder.Preferences;
import com.pelletix.us.migraineediary.reminder.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class HeadacheDatabase {

	/**
	 * Static so the static closeDatabase can close it; closeDatabase sets it back to null, and the
	 * constructor creates a new helper on the next open.
	 */
	private static DatabaseOpenHelper dbHelper;
	/**
	 * Shared instance handed out by getInstance; closeInstance nulls it so the next getInstance
	 * call runs the constructor again.
	 */
	private static HeadacheDatabase instance;
	/**
	 * Writable handle opened once in the constructor and used by every query and write in this
	 * class.
	 */
	private final SQLiteDatabase database;
	/**
	 * Context from the first getInstance call; used for Preferences lookups and for the
	 * getInstance calls inside getMaxScoreForDay.
	 */
	private final Context context;
	
	/**
	 * Crypto.key must be assigned before Crypto.decrypt is called, so the key resource is stored
	 * first and the passphrase resource is decrypted afterwards to open the writable database.
	 */
	private HeadacheDatabase (Context context) {
		Crypto.key = context.getResources().getString(R.string.migraine_ediary_des);
		dbHelper = new DatabaseOpenHelper(context);
		database = dbHelper.getWritableDatabase(Crypto.decrypt(context.getResources().getString(R.string.migraine_ediary_database_enc)));
		// SQLite keeps foreign key enforcement off per connection unless asked, so it is switched
		// on right after opening.
		database.execSQL("PRAGMA foreign_keys=ON");
		this.context = context;
	}
	
	/**
	 * The first caller's context is kept for the lifetime of the instance. Later contexts are
	 * ignored until closeInstance resets it.
	 */
	public synchronized static HeadacheDatabase getInstance(Context context) {
		// The method is synchronized so two threads cannot both see null here and each build an
		// instance.
		if (instance == null) {
			instance = new HeadacheDatabase(context); 
		}
		return instance;
	}

	/**
	 * Expects a cursor on a row that has other_treatment_id and ot_name columns, as the
	 * other-treatment queries below select.
	 */
	private Medication readOtherTreatment(Cursor cursor) {
		Medication medication = new Medication();
		medication.code = cursor.getInt(cursor.getColumnIndex("other_treatment_id"));
		medication.name = cursor.getString(cursor.getColumnIndex("ot_name"));
		return medication;
	}
	
	/**
	 * Expects trigger_id and t_name in the cursor; getTriggersForHeadache selects exactly these
	 * two columns.
	 */
	private Trigger readTrigger(Cursor cursor) {
		Trigger trigger = new Trigger();
		trigger.code = cursor.getInt(cursor.getColumnIndex("trigger_id"));
		trigger.name = cursor.getString(cursor.getColumnIndex("t_name"));
		return trigger;
	}

	/**
	 * The s_language value goes into description, so rows inserted with no description come back
	 * with 'DB-KEY' there.
	 */
	private Symptom readSymptom(Cursor cursor) {
		Symptom symptom = new Symptom();
		symptom.code = cursor.getInt(cursor.getColumnIndex("symptom_id"));
		symptom.name = cursor.getString(cursor.getColumnIndex("s_name"));
		symptom.description = cursor.getString(cursor.getColumnIndex("s_language"));
		return symptom;
	}

	/**
	 * period_id is kept in count and period_date, a millisecond time, in time; the flag methods
	 * compare only time.
	 */
	private Marker readPeriod(Cursor cursor) {
		Marker marker = new Marker();
		marker.count = cursor.getInt(cursor.getColumnIndex("period_id"));
		marker.time = cursor.getLong(cursor.getColumnIndex("period_date"));
		return marker;
	}
	
	/**
	 * The Medicine is built with the device's current language code; the stored m_language column
	 * is not read back.
	 */
	private Medicine readMedicine(Cursor cursor) {
		Medicine medicine = new Medicine(Locale.getDefault().getLanguage());
		medicine.id = cursor.getInt(cursor.getColumnIndex("medicine_id"));
		medicine.formulation = cursor.getString(cursor.getColumnIndex("m_formulation"));
		medicine.name = cursor.getString(cursor.getColumnIndex("m_name"));
		medicine.dose = cursor.getString(cursor.getColumnIndex("m_dosing"));
		return medicine;
	}
	
	/**
	 * headache_id is carried in entry.score, and the four follow-up queries key on that value, so
	 * it must be read first. Columns map across names: h_notes lands in title, the formatted day
	 * string h_start_day in note, and the duration column in peak.
	 */
	private DiaryEntry readHeadache(Cursor cursor) {
		DiaryEntry entry = new DiaryEntry();
		entry.score = cursor.getInt(cursor.getColumnIndex("headache_id"));
		entry.date = new Date(cursor.getLong(cursor.getColumnIndex("h_start_date")));
		entry.baseline = cursor.getInt(cursor.getColumnIndex("h_initial_pain_intensity"));
		entry.peak = cursor.getInt(cursor.getColumnIndex("h_duration_of_migraine"));
		entry.title = cursor.getString(cursor.getColumnIndex("h_notes"));
		entry.note = cursor.getString(cursor.getColumnIndex("h_start_day"));
		entry.sequence = cursor.getInt(cursor.getColumnIndex("h_popupshown"));
		// Each list stays null when the headache has no rows of that kind, since the helpers
		// return null on an empty cursor. These queries run while the caller's cursor is still
		// open, so every headache row costs at least four extra queries plus one medicine lookup
		// per intake.
		entry.symptoms = getSymptomsForHeadache(entry.score);
		entry.triggers = getTriggersForHeadache(entry.score);
		entry.medications = getOtherTreatmentsForHeadache(entry.score);
		entry.episodes = getMedicineIntakes(entry.score);
		// Called only after all fields and lists above are set.
		entry.computeMaximum();
		return entry;
	}
	
	/**
	 * Resolves the intake's medicine with a separate getMedicineById query; measurement is null
	 * when no medicine row has that id.
	 */
	private Episode readMedicineIntake(Cursor cursor) {
		Episode episode = new Episode();
		episode.index = cursor.getInt(cursor.getColumnIndex("medicine_intake_id"));
		episode.timestamp = new Date(cursor.getLong(cursor.getColumnIndex("i_intake_time")));
		episode.measurement = getMedicineById(cursor.getInt(cursor.getColumnIndex("i_medicine_id")));
		episode.durationHours = cursor.getInt(cursor.getColumnIndex("i_after_two_hrs"));
		episode.locationCode = cursor.getInt(cursor.getColumnIndex("i_after_twenty_four_hrs"));
		episode.intensity = cursor.getInt(cursor.getColumnIndex("i_dose"));
		return episode;
	}
	
	/**
	 * databaseExists opens the file read-only first, and dbHelper.close runs only when that open
	 * succeeds; dbHelper is cleared in both cases.
	 */
	private static void closeDatabase(Context context) {
		if (dbHelper != null) {
			if (databaseExists(context)) dbHelper.close();
			dbHelper = null;
		}
	}
	
	private static boolean databaseExists(Context context) {
		boolean exists = true;
		try {
			// Any SQLiteException from this read-only open is taken to mean the database is
			// absent, and the handle is closed at once when it opens.
			SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("migraineedairy").getPath(),
					Crypto.decrypt(context.getString(R.string.migraine_ediary_database_enc)),
					null, SQLiteDatabase.OPEN_READONLY);
			db.close();
		} catch (SQLiteException e) {
			Log.d("Migraine Tracking app", "DB NOT EXISTS");
			exists = false;
		}
		return exists;
	}
	
	/**
	 * Returns an empty list without querying when period display is off in Preferences. Both
	 * bounds are exclusive and rows come back in ascending period_date order.
	 */
	private ArrayList<Marker> getPeriods(long from, long to) {
		boolean sPeriod = new Preferences(context).isShowPeriod();
		if (!sPeriod)
			return new ArrayList<Marker>();
		ArrayList<Marker> periods = new ArrayList<Marker>();
		beginTransaction();
		Cursor cursor = database.query("period_table",
				null,
				"period_date > " + from
				+ " AND " + 
				"period_date < " + to,
				null, null, null,
				"period_date");
		if (cursor.moveToFirst()) {
			do {
				periods.add(readPeriod(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		markTransactionSuccessful();
		endTransaction();
		return periods;
	}
	
	/**
	 * Gives one flag per headache time, in input order: 1 for an exact match on a period, 2 for a
	 * time within about two days of one, 0 otherwise; returns an empty list when period display is
	 * off. headachesTime must be non-empty and sorted ascending, since its first and last elements
	 * set the query window.
	 */
	public ArrayList<Integer> getHeadacheFlags(ArrayList<Long> headachesTime) {
		boolean sPeriod = new Preferences(context).isShowPeriod();
		if (!sPeriod)
			return new ArrayList<Integer>();
		ArrayList<Integer> periodFlags = new ArrayList<Integer>();
		// The window is widened by two days (2 × 86,400,000 ms) on each side so periods just
		// outside the headache span can still give a soft match.
		long from = headachesTime.get(0) - 2 * 86400000L;
		long to = headachesTime.get(headachesTime.size() - 1) + 2 * 86400000L;
		ArrayList<Marker> periods = getPeriods(from, to);
		for (int i = 0 ; i < headachesTime.size() ; i++) {
			long time = headachesTime.get(i);
			boolean isExactMatch = false;
			boolean isSoftMatch = false;
			for (Marker period : periods) {
				// An exact match needs time to equal period.time - 1000 exactly. For example, a
				// period at 1,000,000,000 matches only a headache time of 999,999,000.
				if (time == (period.time - 1000)
						&& time < (period.time + 86400000L)) {
					isExactMatch = true;
				}
				// Soft window with period time P: from P - 172,801,000 inclusive up to P +
				// 176,799,000 exclusive, that is two days minus one second before P up to two days
				// plus 4,000,000 ms minus one second after it.
				if (time >= (period.time - (86400000L * 2) - 1000)
						&& time < (period.time + (86400000L * 2) + 4000000L - 1000)) {
					isSoftMatch = true;
				}
			}
			// Exact outranks soft; the flag records whether any period matched, not which one.
			if (isExactMatch) {
				periodFlags.add(1);
			} else if (isSoftMatch){
				periodFlags.add(2);
			} else {
				periodFlags.add(0);
			}
		}
		return periodFlags;
	}
	
	/**
	 * Returns seven day flags with the same 0/1/2 meaning as getHeadacheFlags, all zero when
	 * period display is off or no period falls in the widened window. Day i is probed at from + i
	 * × 86,400,000 + 1000.
	 */
	public Integer[] getWeeklyStatus(long from, long to) {
		boolean sPeriod = new Preferences(context).isShowPeriod();
		Integer[] status = new Integer[] {0, 0, 0, 0, 0, 0, 0};
		if (!sPeriod)
			return status;
		// Widened by two days before and three days after so periods near the week's edges can
		// still give soft matches.
		ArrayList<Marker> periods = getPeriods(from - (86400000L * 2), to + (86400000L * 3));
		if (periods.size() == 0)
			return status;
		int i = 0;
		for (long day = from; day <= to; day += 86400000L) {
			// Probes each day one second after its start. With from = D, day 0 is an exact match
			// only for a period stored at D + 1000.
			long time = day + 1000;
			boolean isExactMatch = false;
			boolean isSoftMatch = false;
			for (Marker period : periods) {
				if (time == period.time
						&& time < (period.time + 86400000L)) {
					isExactMatch = true;
				}
				// Soft window with period time P: [P - 172,800,000, P + 176,800,000), that is two
				// days before P up to two days plus 4,000,000 ms after it.
				if (time >= (period.time - (86400000L * 2))
						&& time < (period.time + (86400000L * 2) + 4000000L)) {
					isSoftMatch = true;
				}
			}
			// Keeps writes inside the fixed seven-slot array when from..to spans more than seven
			// days; later days are still tested.
			if (i < 7) {
				if (isExactMatch) {
					status[i] = 1;
				} else if (isSoftMatch) {
					status[i] = 2;
				} else {
					status[i] = 0;
				}
			}
			i++;
		}
		return status;
	}
	
	/**
	 * ids is placed verbatim inside IN (...) and must be comma-separated headache ids, for example
	 * "3,7,12". medicineId, count and name hold the medicine id, its intake count and its name, with the
	 * most-used first.
	 */
	public ArrayList<Ranking> getMedicineUsageForHeadaches(String ids) {
		ArrayList<Ranking> rankings = new ArrayList<Ranking>();
		beginTransaction();
		// The inner join leaves out intakes whose medicine row no longer exists, so they are not
		// counted.
		Cursor cursor = database.rawQuery("SELECT "
				+ "i_medicine_id"
				+ ",COUNT(*),"
				+ "m_name"
				+ " FROM medicine_intake_table INNER JOIN "
				+ "medicine_table ON "
				+ "i_medicine_id="
				+ "medicine_id WHERE "
				+ "i_headache_id IN (" + ids
				+ ") GROUP BY i_medicine_id"
				+ " ORDER BY COUNT(*) DESC", null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					Ranking ranking = new Ranking();
					// Read by position in SELECT order: 0 is the medicine id, 1 the COUNT(*), 2
					// the name.
					ranking.medicineId = cursor.getInt(0);
					ranking.count = cursor.getInt(1);
					ranking.name = cursor.getString(2);
					rankings.add(ranking);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		markTransactionSuccessful();
		endTransaction();
		return rankings;
	}
	
	/**
	 * BETWEEN includes both ends, so headaches starting exactly at from or to are counted. COUNT
	 * yields one row even for an empty range, giving 0.
	 */
	public int countHeadaches(Date from, Date to) {
		int headaches = 0;
		Cursor cursor = database.query("headaches_table",
				new String[] { "count(headache_id) as result" },
				"h_start_date BETWEEN " + from.getTime() + " AND " + to.getTime(),
				null, null, null, null);
		if (cursor.moveToFirst()) {
			headaches = cursor.getInt(cursor.getColumnIndex("result"));
		}
		cursor.close();
		return headaches;
	}
	
	/**
	 * Only rows with a positive duration are summed, which leaves out rows stored with -1, the
	 * value getUnfinishedHeadaches selects on.
	 */
	public int sumMigraineDurations(Date from, Date to) {
		int durations = 0;
		Cursor cursor = database.query("headaches_table",
				new String[] { "sum(h_duration_of_migraine) as result" },
				"h_start_date BETWEEN " + from.getTime() + " AND " + to.getTime()
				+ " AND h_duration_of_migraine > " + 0,
				null, null, null, null);
		if (cursor.moveToFirst()) {
			durations = cursor.getInt(cursor.getColumnIndex("result"));
		}
		cursor.close();
		return durations;
	}
	
	/**
	 * Returns distinct treatment names linked to any headache starting in the inclusive range; the
	 * h_id = headache_id condition ties each link row to its headache row.
	 */
	public List<String> getOtherTreatmentNames(Date from, Date to) {
		List<String> names = new ArrayList<String>();
		String query = 
			"SELECT DISTINCT "
					+ "ot_name"
					+ " FROM other_treatment_table, headaches_table"
					+ " JOIN ot_for_headache_table"
					+ " ON other_treatment_id = "
						+ "ot_id"
					+ " WHERE h_start_date"
					+ " BETWEEN " + from.getTime() + " AND " + to.getTime()
					+ " AND h_id = headache_id";
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				names.add(cursor.getString(cursor.getColumnIndex("ot_name")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return names;
	}
	
	/**
	 * Counts only the rows getDefaultMedicines returns, those with m_language 'DB-KEY'; the cast
	 * holds because that method builds an ArrayList.
	 */
	public int getMedicineCount() {
		ArrayList<Medicine> medicines = (ArrayList<Medicine>) getDefaultMedicines();
		return medicines != null ? medicines.size() : 0;
	}
	
	/**
	 * True as soon as any headache or medicine row exists, or any symptom or trigger row with
	 * s_is_user_defined = 1; each cursor is closed before the next query runs.
	 */
	public boolean hasAnyData() {
		Cursor cursor = database.query("headaches_table",
				null, null, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		if (cursor != null) {
			cursor.close();
		}
		cursor = database.query("medicine_table",
				null, null, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		if (cursor != null) {
			cursor.close();
		}
		cursor = database.query("symptoms_table",
				null, "s_is_user_defined = 1", null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		if (cursor != null) {
			cursor.close();
		}
		cursor = database.query("triggers_table",
				null, "s_is_user_defined = 1", null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return false;
	}
	
	public int getPendingIntakeCount() {
		// Counts intakes stored with i_headache_id = 0. getMedicineIntakes returns null when there
		// are none, hence the check, and the query runs twice when some exist.
		return getMedicineIntakes(0) != null ? getMedicineIntakes(0).size() : 0;
	}
	
	/**
	 * Averages h_initial_pain_intensity over headaches starting in the inclusive range; the
	 * ordering inside the subquery has no effect on an average.
	 */
	public double getAveragePain(long from, long to) {
		double average = 0;
		String query = "select avg(h_initial_pain_intensity) as average from "
				+ "(select * from headaches_table"
				+ " where h_start_date BETWEEN " + from + " AND " + to + " ORDER BY h_initial_pain_intensity DESC)";
		Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
        	average = cursor.getDouble(cursor.getColumnIndex("average"));
        }
        cursor.close();
		return average;
	}
	
	/**
	 * Removes only the headache row; deleteHeadacheCascade also clears its intakes and links.
	 */
	private void deleteHeadache(int headacheId) {
		database.delete("headaches_table",
				"headache_id = " + headacheId,
				null);
	}
	
	/**
	 * Intakes are keyed by i_headache_id, while the three link tables below use h_id.
	 */
	private void deleteMedicineIntakes(int headacheId) {
		database.delete("medicine_intake_table",
				"i_headache_id = " + headacheId,
				null);
	}
	
	private void deleteTriggerLinks(int headacheId) {
		database.delete("t_for_headache_table",
				"h_id = " + headacheId,
				null);
	}
	
	private void deleteSymptomLinks(int headacheId) {
		database.delete("s_for_headache_table",
				"h_id = " + headacheId,
				null);
	}
	
	private void deleteOtherTreatmentLinks(int headacheId) {
		database.delete("ot_for_headache_table",
				"h_id = " + headacheId,
				null);
	}
	
	/**
	 * The start instant is stored three ways: epoch millis for range queries, and formatted day
	 * and time strings. The per-day lookups match on h_start_day, so it must come from the same
	 * AppUtils.formatDate they are given. baseline fills the initial pain column, peak the
	 * duration column and title the notes column.
	 */
	private ContentValues headacheValues(DiaryEntry entry) {
		ContentValues values = new ContentValues();
		values.put("h_start_date", entry.date.getTime());
		values.put("h_start_day", AppUtils.formatDate(entry.date));
		values.put("h_start_time", AppUtils.formatTime(entry.date));
		values.put("h_initial_pain_intensity", entry.baseline);
		values.put("h_popupshown", entry.sequence);
		values.put("h_duration_of_migraine", entry.peak);
		values.put("h_notes", entry.title);
		return values;
	}
	
	/**
	 * m_language is not set here; insertMedicine adds it after calling this.
	 */
	private ContentValues medicineValues(Medicine medicine) {
		ContentValues values = new ContentValues();
		values.put("m_dosing", medicine.dose);
		values.put("m_name", medicine.name);
		values.put("m_formulation", medicine.formulation);
		return values;
	}
	
	/**
	 * Uses INSERT OR REPLACE, so a row that conflicts on a unique constraint is replaced rather
	 * than raising an error; the symptom and trigger variants below work the same way.
	 */
	private void saveOtherTreatmentLink(int headacheId, int otherTreatmentId) {
		ContentValues values = new ContentValues();
		values.put("ot_id", otherTreatmentId);
		values.put("h_id", headacheId);
		database.replace("ot_for_headache_table", null, values);
	}
	
	private void saveSymptomLink(int headacheId, int symptomId) {
		ContentValues values = new ContentValues();
		values.put("s_id", symptomId);
		values.put("h_id", headacheId);
		database.replace("s_for_headache_table", null, values);		
	}
	
	private void saveTriggerLink(int headacheId, int triggerId) {
		ContentValues values = new ContentValues();
		values.put("t_id", triggerId);
		values.put("h_id", headacheId);
		database.replace("t_for_headache_table", null, values);		
	}
	
	/**
	 * An index of -1 marks a new intake and lets the database assign the id. Any other index is
	 * written as medicine_intake_id with replace, overwriting a stored row with that id.
	 */
	private void saveMedicineIntake(Episode episode, int headacheId) {
		ContentValues values = medicineIntakeValues(episode, headacheId);
		if (episode.index != -1) {
			values.put("medicine_intake_id", episode.index);
			database.replace("medicine_intake_table", null, values);
		} else {
			database.insert("medicine_intake_table", null, values);
		}
	}

	/**
	 * episode.measurement must be non-null, since its id is read here. durationHours goes to the
	 * two-hour column and locationCode to the 24-hour column.
	 */
	private ContentValues medicineIntakeValues(Episode episode, int headacheId) {
		ContentValues values = new ContentValues();
		values.put("i_medicine_id", episode.measurement.id);
		values.put("i_intake_time", episode.timestamp.getTime());
		values.put("i_after_two_hrs", episode.durationHours);
		values.put("i_after_twenty_four_hrs", episode.locationCode);
		values.put("i_dose", episode.intensity);
		values.put("i_headache_id", headacheId);
		return values;
	}
	
	/**
	 * Returns null, not an empty list, when the headache has no trigger links; readHeadache stores
	 * that null as is.
	 */
	private List<Trigger> getTriggersForHeadache(int headacheId) {
		List<Trigger> triggers = null;
		String query = 
			"SELECT trigger_id"
					+ ", t_name"
					+ " FROM triggers_table"
					+ " JOIN t_for_headache_table"
					+ " ON trigger_id = "
						+ "t_id"
					+ " WHERE h_id = " + headacheId;
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			triggers = new ArrayList<Trigger>();
			do {
				triggers.add(readTrigger(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();		
		return triggers;
	}
	
	/**
	 * Same null-on-empty rule as getTriggersForHeadache; s_language is selected because
	 * readSymptom reads it.
	 */
	private List<Symptom> getSymptomsForHeadache(int headacheId) {
		List<Symptom> symptoms = null;
		String query = 
			"SELECT symptom_id"
					+ ", s_name"
					+ ", s_language"
					+ " FROM symptoms_table"
					+ " JOIN s_for_headache_table"
					+ " ON symptom_id = "
						+ "s_id"
					+ " WHERE h_id = " + headacheId;
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			symptoms = new ArrayList<Symptom>();
			do {
				symptoms.add(readSymptom(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();		
		return symptoms;
	}
	
	/**
	 * Same null-on-empty rule as the trigger and symptom lookups, over the other-treatment link
	 * table.
	 */
	private List<Medication> getOtherTreatmentsForHeadache(int headacheId) {
		List<Medication> treatments = null;
		String query = 
			"SELECT other_treatment_id"
					+ ", ot_name"
					+ " FROM other_treatment_table"
					+ " JOIN ot_for_headache_table"
					+ " ON other_treatment_id = "
						+ "ot_id"
					+ " WHERE h_id = " + headacheId;
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			treatments = new ArrayList<Medication>();
			do {
				treatments.add(readOtherTreatment(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();		
		return treatments;
	}

	/**
	 * Clears the shared instance after closing, so the next getInstance reopens the database with
	 * a new helper and that caller's context.
	 */
	public static void closeInstance(Context context) {
		HeadacheDatabase.closeDatabase(context);
		instance = null;
	}

	/**
	 * These wrappers must be called in begin, mark, end order and in matched pairs.
	 * getMedicineIntakes and getMedicineById begin nested transactions when reached from
	 * insertHeadache through getHeadacheById.
	 */
	private void beginTransaction() {
		database.beginTransaction();
	}	

	private void markTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	private void endTransaction() {
		database.endTransaction();
	}	

	/**
	 * Returns null when the headache has no intakes, and each row also triggers a getMedicineById
	 * lookup.
	 */
	public List<Episode> getMedicineIntakes(int headacheId) {
		List<Episode> measurements = null;
		beginTransaction();
		Cursor cursor = database.query("medicine_intake_table", null,
				"i_headache_id = " + headacheId,
				null, null, null, null);
		if (cursor.moveToFirst()) {
			measurements = new ArrayList<Episode>();
			do {
				measurements.add(readMedicineIntake(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		markTransactionSuccessful();
		endTransaction();
		return measurements;
	}
	
	/**
	 * A null or empty language is stored as 'DB-KEY', the value getDefaultMedicines selects on.
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insertMedicine(Medicine medicine) {
		ContentValues values = medicineValues(medicine);
		values.put("m_language", (medicine.language != null && !medicine.language.equals("")) ? medicine.language : "DB-KEY");
		return database.insert("medicine_table", null, values);
	}
	
	/**
	 * Updates only dosing, name and formulation, leaving m_language as stored; an id that matches
	 * no row changes nothing.
	 */
	public void updateMedicine(Medicine medicine) {
		ContentValues values = new ContentValues();
		values.put("m_dosing", medicine.dose);
		values.put("m_name", medicine.name);
		values.put("m_formulation", medicine.formulation);
		String where = "medicine_id=" + medicine.id;
		database.update("medicine_table", values, where, null);
	}

	public void deleteMedicine(int medicineId) {
		database.delete("medicine_table",
				"medicine_id = " + medicineId,
				null);
	}

	/**
	 * Walks every matching row but keeps the last; returns null when no row has that id.
	 */
	public Medicine getMedicineById(int medicineId) {
		Medicine medicine = null;
		beginTransaction();
		Cursor cursor = database.query("medicine_table", null,
				"medicine_id = " + medicineId, 
				null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				medicine = readMedicine(cursor);
			} while (cursor.moveToNext());
		}
		cursor.close();
		markTransactionSuccessful();
		endTransaction();
		return medicine;
	}
	
	/**
	 * True only when exactly one row has that id.
	 */
	public boolean medicineExists(int medicineId) {
		boolean exists = false;
		beginTransaction();
		Cursor cursor = database.query(
				"medicine_table", 
				null,
				"medicine_id = " + medicineId, 
				null, null, null, null);
		if (cursor != null && cursor.getCount() == 1) {
			exists = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		markTransactionSuccessful();
		endTransaction();
		return exists;
	}

	/**
	 * Returns only rows whose m_language is 'DB-KEY', in no set order.
	 */
	public List<Medicine> getDefaultMedicines() {
		List<Medicine> medicines = new ArrayList<Medicine>();
		Cursor cursor = database.query(
				"medicine_table", 
				null, 
				"m_language = 'DB-KEY'", 
				null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				medicines.add(readMedicine(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return medicines; 
	}
	
	/**
	 * Passes the id as a bound argument; returns null when no row has that id.
	 */
	public String getMedicineDosing(int medicineId) {
		String medicine = null;
		Cursor cursor = database.query("medicine_table", new String[] {"m_dosing"},
				"medicine_id = ?",
				new String[] {String.valueOf(medicineId)}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				medicine = cursor.getString(cursor.getColumnIndex("m_dosing"));
			}
			cursor.close();
		}
		return medicine;
	}
	
	/**
	 * A null or empty description is stored as 'DB-KEY' in s_language. severity fills
	 * s_is_user_defined, the column hasAnyData and getUserSymptoms filter on.
	 */
	public long insertSymptom(Symptom symptom) {
		ContentValues values = new ContentValues();
		values.put("s_name", symptom.name);
		values.put("s_language", (symptom.description != null && !symptom.description.equals("")) ? symptom.description : "DB-KEY");
		values.put("s_is_user_defined", symptom.severity);
		return database.insert("symptoms_table", null, values);
	}

	public void deleteSymptom(int symptomId) {
		database.delete("symptoms_table",
				"symptom_id = " + symptomId,
				null);
	}
	
	/**
	 * Returns the 'DB-KEY' rows sorted by name.
	 */
	public List<Symptom> getDefaultSymptoms() {
		List<Symptom> symptoms = new ArrayList<Symptom>();
		Cursor cursor = database.query("symptoms_table", null, 
				"s_language = 'DB-KEY'",
				null, null, null, "s_name");
		if (cursor.moveToFirst()) {
			do {
				symptoms.add(readSymptom(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return symptoms;
	}
	
	/**
	 * Filters on both 'DB-KEY' and the s_is_user_defined value given, sorted by name.
	 */
	public List<Symptom> getUserSymptoms(int userDefined) {
		List<Symptom> symptoms = new ArrayList<Symptom>();
		Cursor cursor = database.query("symptoms_table", null, 
				"s_language = 'DB-KEY' AND "
				+ "s_is_user_defined = " + userDefined,
				null, null, null, "s_name");
		if (cursor.moveToFirst()) {
			do {
				symptoms.add(readSymptom(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return symptoms;
	}

	/**
	 * The trigger table also uses a column named s_is_user_defined, filled from weight, and
	 * t_language gets 'DB-KEY' when description is null or empty.
	 */
	public long insertTrigger(Trigger trigger) {
		ContentValues values = new ContentValues();
		values.put("t_name", trigger.name);
		values.put("t_language", (trigger.description != null && !trigger.description.equals("")) ? trigger.description : "DB-KEY");
		values.put("s_is_user_defined", trigger.weight);
		return database.insert("triggers_table", null, values);
	}

	public void deleteTrigger(int triggerId) {
		database.delete("triggers_table",
				"trigger_id = " + triggerId,
				null);
	}
	
	/**
	 * Returns the 'DB-KEY' rows sorted by name.
	 */
	public List<Trigger> getDefaultTriggers() {
		List<Trigger> triggers = new ArrayList<Trigger>();
		Cursor cursor = database.query("triggers_table", null,
				"t_language = 'DB-KEY'",
				null, null, null, "t_name");
		if (cursor.moveToFirst()) {
			do {
				triggers.add(readTrigger(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return triggers;
	}
	
	/**
	 * Filters on both 'DB-KEY' and the s_is_user_defined value given, sorted by name.
	 */
	public List<Trigger> getUserTriggers(int userDefined) {
		List<Trigger> triggers = new ArrayList<Trigger>();
		Cursor cursor = database.query("triggers_table", null,
				"t_language = 'DB-KEY' AND "
						+ "s_is_user_defined = " + userDefined,
				null, null, null, "t_name");
		if (cursor.moveToFirst()) {
			do {
				triggers.add(readTrigger(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return triggers;
	}
	
	/**
	 * The headache row is inserted before the transaction begins. The intake and link rows that
	 * follow are keyed on headache.score, which is set from the new row id first. Returns the row
	 * as reread from the tables.
	 */
	public DiaryEntry insertHeadache(DiaryEntry headache) {
		ContentValues values = headacheValues(headache);
		database.insert("headaches_table", null, values);
		beginTransaction();
		int headacheId = -1;
		// last_insert_rowid() reports the rowid of the most recent insert on this connection, the
		// headache row just written; the FROM clause only gives it rows to be evaluated on, so the
		// first row is enough.
		Cursor cursor = database.rawQuery("SELECT last_insert_rowid() FROM headaches_table", null);
		if (cursor.moveToFirst()) {
			headacheId = cursor.getInt(0);
			headache.score = headacheId;
		}
		cursor.close();
		// -1 means the lookup returned no rows, so nothing is linked and an exception is raised
		// instead.
		if (headacheId == -1) {
			throw new SQLiteException("Error inserting Headache in database, please check data to insert");
		}
		
		if (headache.episodes != null) {
			for (Episode measurement : headache.episodes) {
				saveMedicineIntake(measurement, headache.score);
			}
		}
		
		if (headache.medications != null) {
			for (Medication m : headache.medications) {
				saveOtherTreatmentLink(headache.score, m.code);
			}
		}
		
		if (headache.symptoms != null) {
			for (Symptom s : headache.symptoms) {
				saveSymptomLink(headache.score, s.code);
			}
		}
		if (headache.triggers != null) {
			for (Trigger t : headache.triggers) {
				saveTriggerLink(headache.score, t.code);
			}
		}
		// Read back inside the transaction so the returned entry includes the links written above;
		// it is null if the row cannot be found.
		DiaryEntry insertedHeadache = getHeadacheById(headacheId);
		markTransactionSuccessful();
		endTransaction();
		return insertedHeadache;
	}
	
	/**
	 * Replaces the headache row by id. For each list that is non-null, the old rows of that kind
	 * are deleted and the new ones written; a null list leaves stored rows untouched, while an
	 * empty list clears them.
	 */
	public DiaryEntry updateHeadache(DiaryEntry headache) {
		beginTransaction();
		ContentValues values = headacheValues(headache);
		values.put("headache_id", headache.score);
		database.replace("headaches_table", null, values);
		
		if (headache.episodes != null) {
			// Intakes whose index is not -1 are written back under their old id after this delete.
			deleteMedicineIntakes(headache.score);
			for (Episode measurement : headache.episodes) {
				saveMedicineIntake(measurement, headache.score);
			}
		}
		
		if (headache.medications != null) {
			deleteOtherTreatmentLinks(headache.score);
			for (Medication m : headache.medications) {
				saveOtherTreatmentLink(headache.score, m.code);
			}
		}

		if (headache.symptoms != null) {
			deleteSymptomLinks(headache.score);
			for (Symptom s : headache.symptoms) {
				saveSymptomLink(headache.score, s.code);
			}
		}
		
		if (headache.triggers != null) {
			deleteTriggerLinks(headache.score);
			for (Trigger t : headache.triggers) {
				saveTriggerLink(headache.score, t.code);
			}
		}
		
		markTransactionSuccessful();
		endTransaction();	
		return getHeadacheById(headache.score);
	}

	/**
	 * Newest first; each row pulls its linked lists through readHeadache.
	 */
	public ArrayList<DiaryEntry> getAllHeadaches() {
		ArrayList<DiaryEntry> headaches = new ArrayList<DiaryEntry>();
		beginTransaction();
		Cursor cursor = database.query("headaches_table", null, null, null, null, null,
				"h_start_date DESC");
		if (cursor.moveToFirst()) {
			do {
				headaches.add(readHeadache(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		markTransactionSuccessful();
		endTransaction();
		return headaches;
	}

	/**
	 * Removes the headache row, then every intake and link row keyed to its id; each delete runs
	 * on its own, outside any transaction.
	 */
	public void deleteHeadacheCascade(int headacheId) {
		deleteHeadache(headacheId);
		deleteMedicineIntakes(headacheId);
		deleteOtherTreatmentLinks(headacheId);
		deleteSymptomLinks(headacheId);
		deleteTriggerLinks(headacheId);
	}

	/**
	 * Opens no transaction of its own; returns null when no row has that id.
	 */
	private DiaryEntry getHeadacheById(int headacheId) {
		DiaryEntry headache = null;
		Cursor cursor = database.query("headaches_table", null,
				"headache_id = " + headacheId, 
				null, null, null, null);		
		if (cursor.moveToFirst()) {
			headache = readHeadache(cursor);
		}
		cursor.close();
		return headache;
	}

	/**
	 * Both bounds are inclusive. The ORDER BY is appended to the selection string, which works
	 * because query places the selection right after WHERE and orderBy is null here.
	 */
	public ArrayList<DiaryEntry> getHeadachesBetween(long startDate, long endDate) {

		ArrayList<DiaryEntry> headaches = new ArrayList<DiaryEntry>();
		Cursor cursor = database.query("headaches_table",
				null, "h_start_date BETWEEN " + startDate + " AND " + endDate + " ORDER BY h_start_date DESC"
				, null, null, null, null);
		if (cursor != null) {
			// The cursor starts before the first row, so moveToNext alone visits each row.
			while (cursor.moveToNext()) {
				headaches.add(readHeadache(cursor));
			}
			cursor.close();
		}
		return headaches;
	}

	/**
	 * Sets h_popupshown to 1; readHeadache reads it back into entry.sequence.
	 */
	public void markPopupShown(int headacheId) {
		ContentValues values = new ContentValues();
		values.put("h_popupshown", 1);
		database.update("headaches_table", values,
				"headache_id = ?",
				new String[] {
						String.valueOf(headacheId)
				});
	}

	/**
	 * Selects headaches whose duration is stored as -1, oldest first.
	 */
	public ArrayList<DiaryEntry> getUnfinishedHeadaches() {
		ArrayList<DiaryEntry> headaches = new ArrayList<DiaryEntry>();
		beginTransaction();
		Cursor cursor = database.query("headaches_table",
				null, "h_duration_of_migraine = -1",
				null, null, null, "h_start_date");
		if (cursor.moveToFirst()) {
			do {
				headaches.add(readHeadache(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		markTransactionSuccessful();
		endTransaction();		
		return headaches;
	}

	/**
	 * Both bounds are inclusive, oldest first; the bounds are logged at error level on each call.
	 */
	public ArrayList<DiaryEntry> getHeadachesInRange(Date fromDate, Date toDate) {
		ArrayList<DiaryEntry> headaches = new ArrayList<DiaryEntry>();
		beginTransaction();
		
		Log.e("Report fragment", "from: " + fromDate.getTime() + ", to: " + toDate.getTime());
		
		Cursor cursor = database.query("headaches_table",
				null, "h_start_date >= " + fromDate.getTime()
				+ " AND h_start_date <= " + toDate.getTime(),
				null, null, null, "h_start_date");
		if (cursor.moveToFirst()) {
			do {
				headaches.add(readHeadache(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		markTransactionSuccessful();
		endTransaction();		
		return headaches;
	}
	
	/**
	 * Same inclusive range as getHeadachesInRange, newest first.
	 */
	public ArrayList<DiaryEntry> getHeadachesInRangeDesc(Date fromDate, Date toDate) {
		ArrayList<DiaryEntry> headaches = new ArrayList<DiaryEntry>();
		beginTransaction();
		Cursor cursor = database.query("headaches_table",
				null, "h_start_date >= " + fromDate.getTime()
				+ " AND h_start_date <= " + toDate.getTime(),
				null, null, null, "h_start_date DESC");
		if (cursor.moveToFirst()) {
			do {
				headaches.add(readHeadache(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		markTransactionSuccessful();
		endTransaction();		
		return headaches;
	}
	
	/**
	 * Matches h_start_day exactly, so day must be in the format AppUtils.formatDate writes;
	 * ordering by that column leaves rows that share one day unordered.
	 */
	public ArrayList<DiaryEntry> getHeadachesByDay(String day) {
	
		ArrayList<DiaryEntry> headaches = new ArrayList<DiaryEntry>();
		beginTransaction();
	
		Cursor cursor = database.query("headaches_table",
				null, "h_start_day = ?", 
				new String[] {day},
				null, null,
				 "h_start_day DESC"
		);
		if (cursor.moveToFirst()) {
			do {
				headaches.add(readHeadache(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		markTransactionSuccessful();
		endTransaction();
		return headaches;
	}

	/**
	 * Returns the ids of that day's headaches, unordered; getMaxScoreForDay passes them to
	 * getMaxIntakeForHeadaches.
	 */
	public ArrayList<Integer> getHeadacheIdsByDay(String day) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		beginTransaction();

		String whereClause = "h_start_day = ?" ;
		String whereArgs[] = new String[] {day};

		String[] columns = {"headache_id"};

		Cursor cursor = database.query("headaches_table", columns, whereClause, whereArgs, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				int id = cursor.getInt(cursor.getColumnIndex("headache_id"));
				ids.add(id);
			} while (cursor.moveToNext());
		}
		cursor.close();
		markTransactionSuccessful();
		endTransaction();
		return ids;
	}

	// Highest of the day's peak pain and the day's highest intake rating
	public int getMaxScoreForDay(Date date) {
		// getInstance(context) returns the shared instance. Both helpers give -1 when nothing is
		// found, so a day with no data returns -1. Example: a peak pain of 6 and an intake rating
		// of 8 returns 8; on a tie the pain value is returned.
		int maxPain = getInstance(context).getMaxPainByDay(AppUtils.formatDate(date));
		ArrayList<Integer> ids = getInstance(context).getHeadacheIdsByDay(AppUtils.formatDate(date));
		int maxIntake = getInstance(context).getMaxIntakeForHeadaches(ids);
		if (maxPain >= maxIntake) {
			return maxPain;
		}
		return maxIntake;
	}

	/**
	 * MAX over no rows yields one NULL row, which leaves the result at -1; the value is read as a
	 * string and parsed.
	 */
	public int getMaxPainByDay(String day) {
		beginTransaction();

		Cursor cursor = database.query("headaches_table",
				new String[] {"MAX(h_initial_pain_intensity)"},
				"h_start_day= ?", new String[]{day},
				null, null, null
		);
		int max_pain = -1;
		if (cursor.moveToFirst()) {
			String val = cursor.getString(0);
			if (val != null){
				max_pain = Integer.parseInt(val);
			}
		}
		cursor.close();
		markTransactionSuccessful();
		endTransaction();
		return max_pain;
	}

	public int getMaxIntakeForHeadaches(ArrayList<Integer> headache_ids) {
		int max_intake = -1;

		String ids = "";
		// Joins the ids with commas, so [3, 7, 12] becomes "3,7,12"; an empty list gives an empty
		// IN () list.
		for (int i = 0; i < headache_ids.size(); i++) {
			if (i != headache_ids.size() - 1 ) {
				ids += headache_ids.get(i) + ",";
			} else {
				ids += headache_ids.get(i).toString();
			}
		}

		beginTransaction();

		// Two-argument MAX is SQLite's scalar maximum, so each row yields the larger of its
		// 24-hour and two-hour values, and ORDER BY Z DESC LIMIT 1 keeps the largest. Example:
		// rows (4, 7) and (9, 2) give 7 and 9, so 9 is returned. SQLite accepts an empty IN list
		// and returns no rows, leaving -1.
		String query =

			"SELECT MAX(" + "i_after_twenty_four_hrs, " + "i_after_two_hrs)" + " AS Z FROM "
					+ "medicine_intake_table"
					+ " WHERE i_headache_id IN (" + ids+")"
					+" ORDER BY Z DESC LIMIT 1" ;

		Cursor cursor = database.rawQuery(query,null);

		if (cursor.moveToFirst()) {
			String val = cursor.getString(0); // Sometimes the value is null
			if (val != null) {
				max_intake = Integer.parseInt(val);
			}
		}

		cursor.close();
		markTransactionSuccessful();
		endTransaction();
		return max_intake;

	}
	
	/**
	 * With the sevre_pain_flag preference off, returns the highest initial pain in the inclusive
	 * range and the day it started. With it on, the highest two-hour and 24-hour intake values for
	 * headaches in that range compete too. With no headaches in range, info keeps its default
	 * fields.
	 */
	public DatedValue getPeakPainInfo(long from, long to) {
		DatedValue info = new DatedValue();
		Cursor cursor;
		if ((boolean) Preferences.getPreference(context, "sevre_pain_flag", false)) {
			int maxIntake = 0, max24HourIntake = 0;
			//Obtiene el máximo nivel de dolor
			String query = "select h_initial_pain_intensity"
					+ ",h_start_day"
					+ " from headaches_table"
					+ " where h_start_date BETWEEN " + from + " AND " + to
					+ " ORDER BY h_initial_pain_intensity DESC LIMIT 0,1";
			cursor = database.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				info.value = cursor.getInt(cursor.getColumnIndex("h_initial_pain_intensity"));
				info.date = AppUtils.parseDate(cursor.getString(cursor.getColumnIndex("h_start_day")));
			}
			cursor.close();
			//Obtiene el máximo de intakes para este rango de fechas
			query = "SELECT MAX(i_after_two_hrs) AS i_after_two_hrs"
					+ " FROM medicine_intake_table"
					+ " WHERE i_headache_id IN ( SELECT headache_id"
					+ " FROM headaches_table"
					+ " WHERE h_start_date BETWEEN " + from + " AND " + to + ")";
			cursor = database.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					maxIntake = cursor.getInt(cursor.getColumnIndex("i_after_two_hrs"));
				}
				cursor.close();
			}
			query = "SELECT MAX(i_after_twenty_four_hrs) AS i_after_twenty_four_hrs"
					+ " FROM medicine_intake_table"
					+ " WHERE i_headache_id IN ( SELECT headache_id"
					+ " FROM headaches_table"
					+ " WHERE h_start_date BETWEEN " + from + " AND " + to + ")";
			cursor = database.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					max24HourIntake = cursor.getInt(cursor.getColumnIndex("i_after_twenty_four_hrs"));
				}
				cursor.close();
			}
			// Pain wins ties. Example: pain 7 with intake maxima 7 and 5 returns the pain row.
			// Otherwise, with pain 5, two-hour 7 and 24-hour 6, value becomes 7 and its date is
			// looked up below.
			if (info.value >= maxIntake && info.value >= max24HourIntake) return info;
			// When the two intake maxima are equal, the 24-hour branch is taken.
			if (maxIntake > max24HourIntake) {
				// The date lookup is not limited to the range: it takes the highest headache_id
				// among all headaches with an intake at that value.
				query = "SELECT h_start_day FROM headaches_table WHERE headache_id"
						+ " IN (SELECT i_headache_id FROM medicine_intake_table WHERE "
						+ "i_after_two_hrs = " + maxIntake + ") ORDER BY headache_id DESC LIMIT 0,1";
				info.value = maxIntake;
			} else {
				query = "SELECT h_start_day FROM headaches_table WHERE headache_id"
						+ " IN (SELECT i_headache_id FROM medicine_intake_table WHERE "
						+ "i_after_twenty_four_hrs = " + max24HourIntake + ") ORDER BY headache_id DESC LIMIT 0,1";
				info.value = max24HourIntake;
			}
			cursor = database.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				info.date = AppUtils.parseDate(cursor.getString(cursor.getColumnIndex("h_start_day")));
			}
		} else {
			String query = "select h_initial_pain_intensity"
					+ ",h_start_day"
					+ " from headaches_table"
					+ " where h_start_date BETWEEN " + from + " AND " + to
					+ " ORDER BY h_initial_pain_intensity DESC LIMIT 0,1";
			cursor = database.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				info.value = cursor.getInt(cursor.getColumnIndex("h_initial_pain_intensity"));
				info.date = AppUtils.parseDate(cursor.getString(cursor.getColumnIndex("h_start_day")));
			}
		}
		// Closes the last cursor opened by whichever branch ran.
		cursor.close();
		return info;
	}

	/**
	 * dose supplies ot_language; a null or empty value becomes 'DB-KEY', the value
	 * getDefaultOtherTreatments filters on.
	 */
	public void insertOtherTreatment(Medication treatment){
		ContentValues values = new ContentValues();
		values.put("ot_name", treatment.name);
		values.put("ot_language", (treatment.dose != null && !treatment.dose.equals("")) ? treatment.dose : "DB-KEY");
		database.insert("other_treatment_table", null, values);
	}

	/**
	 * Returns the 'DB-KEY' rows in no set order.
	 */
	public List<Medication> getDefaultOtherTreatments() {
		List<Medication> treatments = new ArrayList<Medication>();
		Cursor cursor = database.query("other_treatment_table", null,
				"ot_language = 'DB-KEY'",
				null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				treatments.add(readOtherTreatment(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return treatments;
	}

}
