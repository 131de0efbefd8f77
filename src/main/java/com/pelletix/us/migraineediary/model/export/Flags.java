package com.pelletix.us.migraineediary.model.export;

public class Flags
{
    public boolean headache;
    public boolean medicated;
    public boolean nausea;
    public boolean aura;
}
