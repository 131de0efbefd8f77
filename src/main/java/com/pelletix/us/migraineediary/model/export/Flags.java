/*
 * Four public boolean switches, one each for symptoms, notes, medications and triggers.
 */
package com.pelletix.us.migraineediary.model.export;

public class Flags
{
    public boolean symptoms;
    public boolean notes;
    public boolean medications;
    public boolean triggers;
}
