/*
 * Serializable trigger carrying a code, name, description, weight and a selection flag. Equality
 * needs code, name and weight to match. The hash uses only code and name, which equal triggers
 * always share, so the two stay consistent.
 */
package com.pelletix.us.migraineediary.model;

import java.io.Serializable;

/** 
 * <code>Trigger</code> corresponds to a plain old java object with fields as 
 * attributes of a trigger. 
 */
public class Trigger implements Serializable
{
    public int code;
    public String name;
    public String description;
    public int weight;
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

        final Trigger trigger = (Trigger) o;

        if (code != trigger.code)
        {
            return false;
        }
        if (name != null ? !name.equals(trigger.name) : trigger.name != null)
        {
            return false;
        }
        if (weight != trigger.weight)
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
