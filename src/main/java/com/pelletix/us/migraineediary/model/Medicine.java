package com.pelletix.us.migraineediary.model;

import java.io.Serializable;

/**
 * <code>Medicine</code> corresponds to a plain old java object with fields
 * as attributes of a medicine (medicine_table). <code>dose</code> is the
 * dosing text stored in m_dosing.
 */
public class Medicine implements Serializable
{
    public int id;
    public String name;
    public String dose;
    public String formulation;
    public String language;
    public String notes;

    /**
     * The locale is not stored: <code>language</code> stays empty, so the
     * medicine is saved as a listed one ('DB-KEY').
     *
     * @param locale the caller's locale, e.g. "en_GB"
     */
    public Medicine(String locale)
    {
    }

    public String toString()
    {
        return name;
    }
}
