package com.health.remode.base;

import android.content.Context;

import lib.frame.adapter.WgAdapter;
import lib.frame.view.item.ItemBase;

/**
 * Adapter of groups and their children, all expanded: each group is a header row followed by one
 * row per child. Header rows get the group index as their position, child rows the index within
 * their group.
 */
public abstract class BaseExpandableAdapter<G, C> extends WgAdapter {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;

    public BaseExpandableAdapter(Context context) {
        super(context);
    }

    protected abstract int getGroupCount();

    /**
     * Number of children of the group.
     */
    protected abstract int getItemCount(int groupPos);

    public abstract G getItem(int groupPos);

    public abstract C getSubItem(int groupPos, int childPos);

    protected abstract ItemBase<G> createItem(Context context, int viewType);

    protected abstract ItemBase<C> createSubItem(Context context, int viewType);

    @Override
    protected ItemBase createItem(Context context) {
        return createItem(context, TYPE_GROUP);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            count += 1 + getItemCount(g);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    protected ItemBase createRow(int viewType) {
        return viewType == TYPE_GROUP ? createItem(mContext, viewType) : createSubItem(mContext, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindRow(ItemBase item, int position) {
        int[] pos = locate(position);
        if (pos[1] < 0) {
            item.setData(pos[0], getItem(pos[0]));
        } else {
            item.setData(pos[1], getSubItem(pos[0], pos[1]));
        }
    }

    /**
     * {group, child} of a flat row position; child is -1 for a group's header row.
     */
    private int[] locate(int position) {
        int g = 0;
        while (true) {
            if (position == 0) {
                return new int[]{g, -1};
            }
            position--;
            int children = getItemCount(g);
            if (position < children) {
                return new int[]{g, position};
            }
            position -= children;
            g++;
        }
    }
}
