/*
 * A header view with no behavior of its own; it only hands its header layout resource to BaseView
 * through the getLayout hook.
 */
package com.health.remode.view.widget;

import android.content.Context;

import com.health.remode.base.BaseView;
import com.health.remode.play.R;

public class PlanDetialHeaderView extends BaseView {
    public PlanDetialHeaderView(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.header_plan_detial;
    }
}
