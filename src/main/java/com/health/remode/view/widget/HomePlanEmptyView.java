package com.health.remode.view.widget;

import android.content.Context;

import com.health.remode.base.BaseView;
import com.health.remode.play.R;

/**
 * Plan card shown when there is no plan (status 2). It only inflates view_home_plan_empty.
 */
public class HomePlanEmptyView extends BaseView {
    public HomePlanEmptyView(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_home_plan_empty;
    }
}
