package com.pelletix.us.migraineediary.model.export;

import com.pelletix.us.migraineediary.model.DiaryEntry;

import java.util.List;

public class DiaryGroup
{
    public int count;
    public int total;
    public List<DiaryEntry> entries;
}
