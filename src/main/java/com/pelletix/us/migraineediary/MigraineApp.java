/*
 * Application object holding diary state for the whole process: the current entry, a cached
 * episode list, the last date and several flags, all reached through getInstance(). onCreate sets
 * that static reference, obtains the HeadacheDatabase and loads Crypto.key from a string resource.
 * Before onCreate runs, getInstance() returns null and Crypto.key is unset. addEntry and saveEntry
 * write through Episode and update currentEntry.
 */
package com.pelletix.us.migraineediary;

import android.content.Context;

import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.model.Episode;
import com.pelletix.us.migraineediary.reminder.Crypto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MigraineApp extends android.support.multidex.MultiDexApplication {

    private static MigraineApp instance;

    private ArrayList<Episode> entries = new ArrayList<>();
    private DiaryEntry currentEntry;
    private Date lastDate;
    private boolean dirty;
    private HeadacheDatabase dbHelper;
    private boolean remindersOn;
    private boolean diaryLocked;
    public static boolean enabled;

    public static MigraineApp getInstance() {
        return instance;
    }
    /**
     * The key goes into a static field on Crypto, so every part of the process that reads
     * Crypto.key sees the same value.
     */
    private void loadCryptoKey() {
        Crypto.key = getResources().getString(R.string.migraine_ediary_des);
    }

    public void setDbHelper(HeadacheDatabase dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * A null date is filled with the current time. The entry is then turned into an episode entry,
     * marked 1 and saved. currentEntry ends as parentEntry, replacing what saveEntry stored from
     * saveToDatabase.
     */
    public void addEntry(DiaryEntry entry) {
        if (entry.date == null) {
            entry.date = Calendar.getInstance(Locale.getDefault()).getTime();
        }

        DiaryEntry parentEntry = Episode.fromEntry(entry);
        parentEntry.marker = 1;
        saveEntry(parentEntry);

        currentEntry = parentEntry;
    }

    public void setEntries(ArrayList<Episode> entries) {
        this.entries = entries;
    }

    public void setLastDate(Date lastDate) {
        this.lastDate = lastDate;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install is called here, after super.attachBaseContext and before onCreate, so
        // classes kept in secondary dex files can load where the platform lacks built-in multidex
        // support.
        super.attachBaseContext(base);
        android.support.multidex.MultiDex.install(this);
    }

    public void clearCurrentEntry() {
        currentEntry = null;
    }

    /**
     * currentEntry becomes the value returned by Episode.saveToDatabase rather than the argument
     * passed in.
     */
    public void saveEntry(DiaryEntry entry) {
        currentEntry = Episode.saveToDatabase(entry);
    }

    public void setRemindersOn(boolean remindersOn) {
        this.remindersOn = remindersOn;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        instance=this;
        dbHelper = HeadacheDatabase.getInstance(this);
        loadCryptoKey();
    }

    public DiaryEntry getCurrentEntry() {
        return currentEntry;
    }

    public void setCurrentEntry(DiaryEntry entry) {
        this.currentEntry = entry;
    }

    public void setDiaryLocked(boolean locked){
        this.diaryLocked = locked;
    }

    public boolean isDirty() {
        return dirty;
    }

    public Date getLastDate() {
        return lastDate;
    }

    public ArrayList<Episode> getEntries() {
        // Never returns null. With no list set, a new empty list is returned, and items added to
        // it are not kept.
        if (entries != null) {
            return entries;
        }

        return new ArrayList<>();
    }

    public boolean isRemindersOn() {
        return remindersOn;
    }

    public boolean isDiaryLocked() {
        return this.diaryLocked;
    }
}
