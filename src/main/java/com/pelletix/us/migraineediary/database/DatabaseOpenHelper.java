package com.pelletix.us.migraineediary.database;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Opens the encrypted database "migraineedairy" and creates the tables HeadacheDatabase reads and
 * writes. Default rows are not inserted here; HomeActivity seeds them on first start.
 * <p>
 * Link tables are unique per (item, headache), so HeadacheDatabase's replace overwrites a repeated
 * link. No FOREIGN KEY clauses: HeadacheDatabase deletes a headache before its child rows, replaces
 * headache rows by id, keeps pending intakes under headache id 0, and deletes symptoms, triggers and
 * medicines that may still be linked.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

	private static final String[] CREATE_TABLES = {
			"CREATE TABLE headaches_table ("
					+ "headache_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "h_start_date INTEGER, "
					+ "h_start_day TEXT, "
					+ "h_start_time TEXT, "
					+ "h_initial_pain_intensity INTEGER, "
					+ "h_duration_of_migraine INTEGER, "
					+ "h_notes TEXT, "
					+ "h_popupshown INTEGER)",
			"CREATE TABLE medicine_table ("
					+ "medicine_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "m_name TEXT, "
					+ "m_dosing TEXT, "
					+ "m_formulation TEXT, "
					+ "m_language TEXT)",
			"CREATE TABLE medicine_intake_table ("
					+ "medicine_intake_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "i_medicine_id INTEGER, "
					+ "i_intake_time INTEGER, "
					+ "i_after_two_hrs INTEGER, "
					+ "i_after_twenty_four_hrs INTEGER, "
					+ "i_dose INTEGER, "
					+ "i_headache_id INTEGER)",
			"CREATE TABLE symptoms_table ("
					+ "symptom_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "s_name TEXT, "
					+ "s_language TEXT, "
					+ "s_is_user_defined INTEGER)",
			"CREATE TABLE triggers_table ("
					+ "trigger_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "t_name TEXT, "
					+ "t_language TEXT, "
					+ "s_is_user_defined INTEGER)",
			"CREATE TABLE other_treatment_table ("
					+ "other_treatment_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "ot_name TEXT, "
					+ "ot_language TEXT)",
			"CREATE TABLE s_for_headache_table ("
					+ "s_id INTEGER, "
					+ "h_id INTEGER, "
					+ "UNIQUE (s_id, h_id))",
			"CREATE TABLE t_for_headache_table ("
					+ "t_id INTEGER, "
					+ "h_id INTEGER, "
					+ "UNIQUE (t_id, h_id))",
			"CREATE TABLE ot_for_headache_table ("
					+ "ot_id INTEGER, "
					+ "h_id INTEGER, "
					+ "UNIQUE (ot_id, h_id))",
			"CREATE TABLE period_table ("
					+ "period_id INTEGER PRIMARY KEY, "
					+ "period_date INTEGER)"
	};

	public DatabaseOpenHelper(Context context) {
		super(context, "migraineedairy", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : CREATE_TABLES) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}
}
