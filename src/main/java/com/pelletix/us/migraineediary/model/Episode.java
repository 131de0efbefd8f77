/*
 * Serializable, cloneable record of one episode. Its equality covers intensity, duration,
 * location, index, timestamp and measurement, and its hash uses the same fields. Two static
 * helpers work on diary entries: fromEntry builds a copy of a DiaryEntry, and saveToDatabase sends
 * an entry to the HeadacheDatabase singleton, choosing insert or update from its score.
 */
package com.pelletix.us.migraineediary.model;

import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;

import java.io.Serializable;
import java.util.Date;

/**
 * <code>Episode</code> is a convenience device that holds an entry for an
 * <code>Episode</code>. <code>Episode</code> corresponds to a plain old java object
 * with fields as attributes that specifies an <code>Episode</code>
 */
public class Episode implements Serializable, Cloneable
{
    public Medicine measurement;
    public int intensity;
    public int durationHours;
    public int locationCode;
    public Date timestamp;
    /**
     * Starts at -1 and takes part in equals and hashCode, so episodes with different indexes are
     * never equal.
     */
    public int index = -1;

    /**
     * A new entry holding the given entry's values.
     */
    public static DiaryEntry fromEntry(DiaryEntry entry)
    {
        // Shallow copy: the four lists, the date and the strings are the same objects as in the
        // source, so changing a list through the copy changes the original. lastIndex stays -1,
        // and the copy gets its own dates list from the field initializer.
        DiaryEntry copy = new DiaryEntry();
        copy.score = entry.score;
        copy.baseline = entry.baseline;
        copy.startMinute = entry.startMinute;
        copy.endMinute = entry.endMinute;
        copy.disabilityMinute = entry.disabilityMinute;
        copy.sequence = entry.sequence;
        copy.date = entry.date;
        copy.title = entry.title;
        copy.episodes = entry.episodes;
        copy.medications = entry.medications;
        copy.symptoms = entry.symptoms;
        copy.triggers = entry.triggers;
        copy.note = entry.note;
        copy.marker = entry.marker;
        copy.peak = entry.peak;
        copy.maximum = entry.maximum;
        return copy;
    }

    /**
     * Inserts a new entry (score 0) or updates the stored one, and returns it as stored.
     */
    public static DiaryEntry saveToDatabase(DiaryEntry entry)
    {
        HeadacheDatabase database = HeadacheDatabase.getInstance(MigraineApp.getInstance());
        // A score of 0 picks insertHeadache, and any other value, negatives included, picks
        // updateHeadache. The caller gets back whatever the database method returns rather than
        // the entry it passed in.
        return entry.score == 0 ? database.insertHeadache(entry) : database.updateHeadache(entry);
    }

    /**
     * @see Object#clone()
     *
     * @return a clone of this instance
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Object.clone copies fields one by one, so the clone shares measurement and timestamp
        // with this episode.
        return super.clone();
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Episode episode = (Episode) o;

        if (intensity != episode.intensity)
        {
            return false;
        }
        if (durationHours != episode.durationHours)
        {
            return false;
        }
        if (locationCode != episode.locationCode)
        {
            return false;
        }
        if (index != episode.index)
        {
            return false;
        }
        // Timestamps compare through Date.equals, that is by millisecond value, and two null
        // timestamps count as equal.
        if (timestamp != null ? !timestamp.equals(episode.timestamp) : episode.timestamp != null)
        {
            return false;
        }

        return !(measurement != null ? !measurement.equals(episode.measurement) : episode.measurement != null);

    }

    @Override
    public int hashCode()
    {
        int result = measurement != null ? measurement.hashCode() : 0;
        result = 31 * result + intensity;
        result = 31 * result + durationHours;
        result = 31 * result + locationCode;
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        result = 31 * result + index;
        return result;
    }
}
