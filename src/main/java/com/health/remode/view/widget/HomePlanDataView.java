package com.health.remode.view.widget;

import android.content.Context;

import com.health.remode.base.BaseView;
import com.health.remode.play.R;

/**
 * Plan card with the morning and afternoon sessions. PlanFragment looks up and fills its children
 * (plan_size, plan_morning_*, plan_afternoon_*, plan_progress, plan_day) itself.
 */
public class HomePlanDataView extends BaseView {
    public HomePlanDataView(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_home_plan_data;
    }
}
