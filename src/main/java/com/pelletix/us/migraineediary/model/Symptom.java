/*
 * Serializable symptom carrying a code, name, description, severity and a selection flag. Equality
 * needs code, name and severity to match. The hash uses only code and name, which equal symptoms
 * always share, so the two stay consistent.
 */
package com.pelletix.us.migraineediary.model;

import java.io.Serializable;

/**
 * <code>Symptom</code> corresponds to a plain old java object with fields
 * as attributes of a symptom.
 */
public class Symptom implements Serializable
{
    public int code;
    public String name;
    public String description;
    public int severity;
    /**
     * Not part of equals or hashCode, so toggling it never changes set membership or list
     * equality.
     */
    private boolean selected = false;

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public boolean isSelected()
    {
        return selected;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Symptom symptom = (Symptom) o;

        if (code != symptom.code)
        {
            return false;
        }
        if (name != null ? !name.equals(symptom.name) : symptom.name != null)
        {
            return false;
        }
        if (severity != symptom.severity)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = code;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    /**
     * Returns the name unchanged, which may be null.
     */
    public String toString()
    {
        return name;
    }
}
