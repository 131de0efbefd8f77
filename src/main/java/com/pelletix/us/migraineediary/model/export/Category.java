/*
 * Holds a list of Ranking items, exposed as a public field.
 */
package com.pelletix.us.migraineediary.model.export;

import java.util.ArrayList;

public class Category
{
    public ArrayList<Ranking> items;
}
