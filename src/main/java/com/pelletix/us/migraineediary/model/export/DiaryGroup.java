/*
 * Groups diary entries under a month and a year, all as public fields.
 */
package com.pelletix.us.migraineediary.model.export;

import com.pelletix.us.migraineediary.model.DiaryEntry;

import java.util.ArrayList;

public class DiaryGroup
{
    public int month;
    public int year;
    public ArrayList<DiaryEntry> entries;
}
