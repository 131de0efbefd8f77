/*
 * Pairs a date with an integer value in two public fields.
 */
package com.pelletix.us.migraineediary.model.export;

import java.util.Date;

public class DatedValue
{
    public Date date;
    public int value;
}
