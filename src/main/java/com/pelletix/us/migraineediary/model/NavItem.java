package com.pelletix.us.migraineediary.model;

/**
 * <code>NavItem</code> is one row of the navigation drawer: its title and
 * its icon (a drawable resource id).
 */
public class NavItem
{
    private final String title;
    private int iconRes;

    public NavItem(String title, int iconRes)
    {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle()
    {
        return title;
    }

    public int getIcon()
    {
        return iconRes;
    }

    public void setIconRes(int iconRes)
    {
        this.iconRes = iconRes;
    }
}
