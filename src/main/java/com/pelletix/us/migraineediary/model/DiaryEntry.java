/*
 * Serializable diary record whose public fields callers read and write directly. equals compares
 * the timing and scoring fields, the title, the date and the four item lists element by element.
 * hashCode mixes the same fields, so equal entries hash equally. computeMaximum folds episode
 * values and the baseline into the running maximum field.
 */
package com.pelletix.us.migraineediary.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <code>DiaryEntry</code> corresponds to a plain old java object with fields
 * as attributes of a diary.
 */
public class DiaryEntry implements Serializable
{
    public int score;
    public int baseline;
    public int startMinute;
    public int endMinute;
    public int disabilityMinute;
    public int sequence;
    public Date date;
    public String title;
    public List<Episode> episodes;
    public List<Medication> medications;
    public List<Symptom> symptoms;
    public List<Trigger> triggers;
    public String note;
    public int marker = -1;
    public final int lastIndex = -1;
    public int peak = -1;
    private final List<Date> dates = new ArrayList<>();
    /**
     * Starts at -1, so any non-negative episode value or baseline passed through computeMaximum
     * replaces it.
     */
    public int maximum = -1;

    /**
     * @see Object#equals(Object)
     *
     * @param o  the instance to compare with
     *
     * @return <code>true</code> if the passed instance corresponds equally
     */
    @Override
    public boolean equals(final Object o)
    {
        // There is no identity shortcut, and the classes must match exactly, so a subclass
        // instance never equals a plain DiaryEntry.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        DiaryEntry diaryEntry = (DiaryEntry) o;

        if (endMinute != diaryEntry.endMinute)
        {
            return false;
        }
        if (startMinute != diaryEntry.startMinute)
        {
            return false;
        }

        // disabilityMinute, note, marker and maximum are not compared, so two entries that differ
        // only there are equal. Each list is compared element by element, in order, through its
        // element type's equals.
        if (score != diaryEntry.score ||
            baseline != diaryEntry.baseline ||
            peak != diaryEntry.peak ||
            sequence != diaryEntry.sequence ||
            ((episodes != null ? !episodes.equals(diaryEntry.episodes) : diaryEntry.episodes != null) ||
            ((title != null ? !title.equals(diaryEntry.title) : diaryEntry.title != null) ||
            ((medications != null ? !medications.equals(diaryEntry.medications) : diaryEntry.medications != null) ||
            !dates.equals(diaryEntry.dates) ||
            ((date != null ? !date.equals(diaryEntry.date) : diaryEntry.date != null) ||
            ((symptoms != null ? !symptoms.equals(diaryEntry.symptoms) : diaryEntry.symptoms != null) ||
            (triggers != null ? !triggers.equals(diaryEntry.triggers) : diaryEntry.triggers != null)))))))
        {
            return false;
        }

        return true;
    }

    /**
     * @see Object#hashCode()
     *
     * @return a hash code
     */
    @Override
    public int hashCode()
    {
        int result = score;
        result = 31 * result + baseline;
        result = 31 * result + startMinute;
        result = 31 * result + endMinute;
        // lastIndex is a final -1 on every instance, so it shifts every hash the same way and
        // keeps hashCode consistent with equals, which leaves it out.
        result = 31 * result + lastIndex;
        result = 31 * result + peak;
        result = 31 * result + sequence;
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (episodes != null ? episodes.hashCode() : 0);
        result = 31 * result + (medications != null ? medications.hashCode() : 0);
        result = 31 * result + (symptoms != null ? symptoms.hashCode() : 0);
        result = 31 * result + (triggers != null ? triggers.hashCode() : 0);
        result = 31 * result + dates.hashCode();

        return result;
    }

    /**
     * Raises <code>maximum</code> to the largest location code, duration of
     * the episodes and the baseline.
     */
    public void computeMaximum()
    {
        // Only raises maximum and never lowers it, so reset it to -1 before calling again if the
        // values may have shrunk. Example: maximum -1, one episode with locationCode 3 and
        // durationHours 5, baseline 4: maximum goes to 3, then to 5, and the baseline 4 leaves it
        // at 5.
        if (episodes != null)
        {
            for (Episode episode: episodes)
            {
                if (maximum < episode.locationCode)
                {
                    maximum = episode.locationCode;
                }
                if (maximum < episode.durationHours)
                {
                    maximum = episode.durationHours;
                }
            }
        }
        if (maximum < baseline)
        {
            maximum = baseline;
        }
    }
}
