/*
 * Holds a count and a double value as two public fields.
 */
package com.pelletix.us.migraineediary.model.export;

public class Measurement
{
    public int count;
    public double value;
}
