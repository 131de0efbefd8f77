/*
 * Serializable medication with a code, name and dose. Equality and hashing use only code and name,
 * so one medication at two doses counts as the same element in list comparisons and hash sets.
 */
package com.pelletix.us.migraineediary.model;

import java.io.Serializable;

/**
 * <code>Medication</code> corresponds to a plain old java object with fields
 * as attributes of a medication.
 */
public class Medication implements Serializable
{
    public int code;
    public String name;
    public String dose;

    @Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Medication that = (Medication) o;

        if (code != that.code)
        {
            return false;
        }
        return !(name != null ? !name.equals(that.name) : that.name != null);
    }

    @Override
    public int hashCode()
    {
        int result = code;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    /**
     * Returns the name as is, which may be null.
     */
    public String toString()
    {
        return name;
    }
}
