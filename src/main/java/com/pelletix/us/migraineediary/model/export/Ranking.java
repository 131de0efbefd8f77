package com.pelletix.us.migraineediary.model.export;

public class Ranking implements Comparable
{
    public int medicineId;
    public int count;
    public String name;

    /**
     * Compares this object to the specified object to determine their relative
     * order.
     *
     * @param another the object to compare to this instance.
     * @return a negative integer if this instance is less than {@code another};
     * a positive integer if this instance is greater than
     * {@code another}; 0 if this instance has the same order as
     * {@code another}.
     * @throws ClassCastException if {@code another} cannot be converted into something
     *                            comparable to {@code this} instance.
     */
    @Override
    public int compareTo(Object another)
    {
        return compareByScore((Ranking) another);
    }

    public int compareByScore(Ranking ranking)
    {
        return this.count - ranking.count;
    }
}
