/*
 * Serializable pair of a long time and an int count, both public.
 */
package com.pelletix.us.migraineediary.model;

import java.io.Serializable;

public class Marker implements Serializable {
    public long time;
    public int count;
}
