/*
 * Holds a public map from string keys to integer counts.
 */
package com.pelletix.us.migraineediary.model.export;

import java.util.HashMap;

public class Frequency
{
    public HashMap<String, Integer> counts;
}
