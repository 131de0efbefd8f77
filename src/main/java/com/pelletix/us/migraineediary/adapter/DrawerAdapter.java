/*
 * Backs the navigation drawer, turning each NavItem into a row with its icon and title. Rows are
 * recycled through a holder that keeps the icon, title and container views. The row whose title
 * matches the fourth entry of the nav_drawer_items array is given a white background and black
 * text.
 */
package com.pelletix.us.migraineediary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.model.NavItem;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<NavItem> drawerItems;

    public DrawerAdapter(Context context, ArrayList<NavItem> drawerItems) {
        this.context = context;
        this.drawerItems = drawerItems;
    }

    @Override
    public int getCount() {
        return drawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return drawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and are not stable when items
        // are inserted or removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerViewHolder holder;

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new DrawerViewHolder();

            // Inflated without a parent, so layout parameters declared on the XML root are not
            // applied; the lint warning for this is suppressed above.
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.layout_container);

            convertView.setTag(holder);
        } else {
            holder = (DrawerViewHolder) convertView.getTag();
        }

        // Both views are made visible again because a recycled row may come from code that hid
        // them.
        holder.icon.setVisibility(View.VISIBLE);
        holder.title.setVisibility(View.VISIBLE);


        holder.icon.setImageResource(drawerItems.get(position).getIcon());
        holder.title.setText(drawerItems.get(position).getTitle());

        // The fourth entry of nav_drawer_items is read, so that array needs at least four items,
        // and the match ignores case.
        String[] menuItems = context.getResources().getStringArray(R.array.nav_drawer_items);
        if (drawerItems.get(position).getTitle().equalsIgnoreCase(menuItems[3])) {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.title.setTextColor(context.getResources().getColor(R.color.black));
        }

        return convertView;
    }

    private static class DrawerViewHolder {
        TextView title;
        ImageView icon;
        RelativeLayout container;
    }
}
