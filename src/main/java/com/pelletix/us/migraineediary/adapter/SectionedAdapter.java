/*
 * Joins several child adapters into one list, placing a header row made by the subclass before
 * each section, in the order the sections were added. Each method maps a flat position by walking
 * the sections and subtracting each section's size, which is its child count plus one for the
 * header. View type 0 is used for headers. Each child's types are shifted by 1 plus the type
 * counts of earlier sections so that no two sections share a type. Header rows are reported as
 * disabled.
 */
package com.pelletix.us.migraineediary.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedAdapter extends BaseAdapter {

    /**
     * Called every time a header row is shown; headers are never handed a recycled view.
     */
    protected abstract View createHeaderView(String title);

    class SectionEntry {
        private final String title;
        private final Adapter adapter;

        SectionEntry(String title, Adapter adapter) {
            this.title = title;
            this.adapter = adapter;
        }

    }

    private final List<SectionEntry> sections = new ArrayList<>();

    public void addSection(String title, Adapter adapter) {
        sections.add(new SectionEntry(title, adapter));
    }

    @Override
    public int getCount() {
        // For sections of 3 and 2 items the total is (3 + 1) + (2 + 1) = 7.
        int count = 0;
        for (SectionEntry section : sections)
            count += section.adapter.getCount() + 1;
        return count;
    }

    @Override
    public Object getItem(int position) {
        // With a first section of 3 items, position 4 reaches the second section at offset 0 and
        // returns its SectionEntry, while position 5 returns that section's first item. A header
        // therefore yields the SectionEntry, not the title, and a position past the end yields
        // null.
        for (SectionEntry section : sections) {
            if (position == 0) return (section);
            int size = section.adapter.getCount() + 1;

            if (position < size) return (section.adapter.getItem(position - 1));
            position -= size;
        }
        return (null);
    }

    @Override
    public long getItemId(int position) {
        return (position);
    }

    @Override
    public int getItemViewType(int position) {
        // If the first section has 2 view types, its rows get types 1 and 2 and the second
        // section's types start at 3.
        int type = 1;
        for (SectionEntry section : sections) {
            if (position == 0) return (0);
            int size = section.adapter.getCount() + 1;

            if (position < size) return (type + section.adapter.getItemViewType(position - 1));
            position -= size;
            type += section.adapter.getViewTypeCount();
        }

        // Positions past the end get -1, which isEnabled treats as enabled.
        return (-1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (SectionEntry section : sections) {
            if (position == 0) return (createHeaderView(section.title));
            int size = section.adapter.getCount() + 1;

            // convertView is passed through unchanged; since view types are kept separate, a
            // recycled view reaches only a child that produced the same type.
            if (position < size)
                return (section.adapter.getView(position - 1, convertView, parent));
            position -= size;
        }

        return (null);
    }

    @Override
    public int getViewTypeCount() {
        int total = 1;
        for (SectionEntry section : sections)
            total += section.adapter.getViewTypeCount();

        return (total);
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != 0);
    }

    @Override
    public void notifyDataSetChanged() {
        // Every section adapter must be a BaseAdapter, or this cast throws ClassCastException.
        // The list watching this adapter is then told as well.
        for (SectionEntry section : sections) {
            ((BaseAdapter) section.adapter).notifyDataSetChanged();
        }
        super.notifyDataSetChanged();
    }
}
