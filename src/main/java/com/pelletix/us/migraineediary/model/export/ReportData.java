/*
 * Public fields holding one report's data: its time range, generation time, ratio, diary entries,
 * groups and other parts; nothing here sets or validates them.
 */
package com.pelletix.us.migraineediary.model.export;

import com.pelletix.us.migraineediary.model.DiaryEntry;

import java.util.ArrayList;
import java.util.List;

public class ReportData {
    public long startTime;
    public long endTime;
    public long generatedTime;
    public double ratio;
    public DatedValue datedValue;
    public Measurement measurement;
    public Tally tallies;
    public Frequency frequencies;
    public Category categories;
    public ArrayList<DiaryEntry> entries;
    public List<DiaryGroup> groups;

    public Flags flags;
}
