package com.pelletix.us.migraineediary.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups can be expanded with their rows fading in. Its adapter must
 * extend AnimatedAdapter.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private AnimatedAdapter adapter;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AnimatedAdapter) {
            this.adapter = (AnimatedAdapter) adapter;
        }
    }

    /** Expands the group; its rows fade in as they are shown. */
    public boolean expandGroupWithAnimation(int groupPos) {
        if (adapter != null) {
            adapter.animatedGroup = groupPos;
        }
        return expandGroup(groupPos);
    }

    /** Collapses the group at once. */
    public boolean collapseGroupWithAnimation(int groupPos) {
        return collapseGroup(groupPos);
    }

    /**
     * Subclasses give their rows through getRealChildView and getRealChildrenCount; the rows of a
     * group expanded with animation fade in.
     */
    public static abstract class AnimatedAdapter extends BaseExpandableListAdapter {

        private int animatedGroup = -1;

        public abstract View getRealChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, convertView, parent);
            if (groupPosition == animatedGroup) {
                view.startAnimation(AnimationUtils.loadAnimation(parent.getContext(), android.R.anim.fade_in));
                if (isLastChild) {
                    animatedGroup = -1;
                }
            }
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
