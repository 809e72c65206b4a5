/*
 * An expandable list adapter for a plan's video groups: each group becomes a title row, and each
 * of its video resources becomes a child row. The type given at construction goes to every title
 * row, and the plan id goes to every child row.
 */
package com.health.remode.item.home;

import android.content.Context;
import android.util.Log;

import com.health.remode.base.BaseExpandableAdapter;
import com.health.remode.modle.home.PlanDetialModle;

import java.util.ArrayList;
import java.util.List;

import lib.frame.view.item.ItemBase;

public class PlanDetialItem extends BaseExpandableAdapter<PlanDetialModle.VideoGroup.VideoGroups, PlanDetialModle.VideoGroup.VideoGroups.VideoResources> {
    /**
     * Field initializers run before the constructor body, so the list passed in replaces the
     * default empty one. This constructor leaves planId as its empty default.
     */
    public PlanDetialItem(Context context,List<PlanDetialModle.VideoGroup.VideoGroups> group,int type) {
        super(context);
        this.group=group;
        this.type=type;
    }

    public PlanDetialItem(Context context,List<PlanDetialModle.VideoGroup.VideoGroups> group,int type,String planId) {
        super(context);
        this.group=group;
        this.type=type;
        this.planId = planId;
    }

    public List<PlanDetialModle.VideoGroup.VideoGroups> group=new ArrayList<>();
    public List<PlanDetialModle.VideoGroup.VideoGroups.VideoResources> child=new ArrayList<>();
    private int type=0;

    private String planId = "";
    @Override
    protected int getGroupCount() {
        return group.size();
    }

    @Override
    protected int getItemCount(int groupPos) {
        // A group whose resource list is null reports zero children instead of failing on size().
        if(group.get(groupPos).videoResources==null){
            return 0;
        }
        return group.get(groupPos).videoResources.size();
    }
    @Override
    public PlanDetialModle.VideoGroup.VideoGroups getItem(int groupPos) {
        return group.get(groupPos);
    }

    @Override
    public PlanDetialModle.VideoGroup.VideoGroups.VideoResources getSubItem(int groupPos, int childPos) {
        return group.get(groupPos).videoResources.get(childPos);
    }

    @Override
    protected ItemBase<PlanDetialModle.VideoGroup.VideoGroups> createItem(Context context, int groupPos) {
        // Every title row gets the same type; with type 1 its update button is shown.
        return new PlanVideoTitleItem(context,type);
    }

    @Override
    protected ItemBase<PlanDetialModle.VideoGroup.VideoGroups.VideoResources> createSubItem(Context context, int childPos) {
        Log.e("tag", "PlanVideoItem planId===========" + planId);
        return new PlanVideoItem(context,planId);
    }
}
