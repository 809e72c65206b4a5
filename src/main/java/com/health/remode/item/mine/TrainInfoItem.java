/*
 * Expandable adapter over the training groups of one half-day. Each group shows as a
 * TrainTitleItem header and each of its videos as a TrainDataItem child row. Group count, child
 * counts and both lookups all index the list given to the constructor.
 */
package com.health.remode.item.mine;

import android.content.Context;

import com.health.remode.base.BaseExpandableAdapter;
import com.health.remode.modle.mine.TrainInfoModle;

import java.util.ArrayList;
import java.util.List;

import lib.frame.view.item.ItemBase;

public class TrainInfoItem extends BaseExpandableAdapter<TrainInfoModle.DayInfo, TrainInfoModle.DayInfo.VideoModes> {
    public List<TrainInfoModle.DayInfo> group = new ArrayList<>();

    public TrainInfoItem(Context context, List<TrainInfoModle.DayInfo> group) {
        super(context);
        // Keeps the caller's list itself rather than a copy; a null list makes getGroupCount
        // throw.
        this.group = group;
    }

    @Override
    protected ItemBase<TrainInfoModle.DayInfo> createItem(Context context, int viewType) {
        return new TrainTitleItem(context);
    }

    @Override
    protected ItemBase<TrainInfoModle.DayInfo.VideoModes> createSubItem(Context context, int viewType) {
        return new TrainDataItem(context);
    }

    @Override
    protected int getGroupCount() {
        return group.size();
    }

    @Override
    protected int getItemCount(int position) {
        // A group's child count is the size of its video list; getSubItem indexes that same list.
        return group.get(position).getVideoModes().size();
    }


    @Override
    public TrainInfoModle.DayInfo getItem(int position) {
        return group.get(position);
    }

    @Override
    public TrainInfoModle.DayInfo.VideoModes getSubItem(int position, int subPosition) {
        return group.get(position).getVideoModes().get(subPosition);
    }
}
