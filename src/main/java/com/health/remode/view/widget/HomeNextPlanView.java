package com.health.remode.view.widget;

import android.content.Context;

import com.health.remode.base.BaseView;
import com.health.remode.play.R;

/**
 * Plan card shown while the next plan is awaited (status 1). It only inflates view_home_next_plan.
 */
public class HomeNextPlanView extends BaseView {
    public HomeNextPlanView(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_home_next_plan;
    }
}
