/*
 * Holds a mutable static active flag, false at start, and a constant ENABLED set to true.
 */
package com.pelletix.us.migraineediary.reminder;

public class AppFlags {
    public static boolean active = false;
    public static final Boolean ENABLED = true;
}
