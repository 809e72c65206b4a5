/*
 * Shows the header of one training group: the name HealthTools.getBodyName returns for its
 * bodyCode, followed by its execute time in parentheses, as in "name  (time)".
 */
package com.health.remode.item.mine;

import android.content.Context;
import android.widget.TextView;

import com.health.remode.base.BaseItem;
import com.health.remode.modle.mine.TrainInfoModle;
import com.health.remode.play.R;
import com.health.remode.tools.HealthTools;

import lib.frame.module.ui.BindView;

public class TrainTitleItem extends BaseItem<TrainInfoModle.DayInfo> {
    @BindView(R.id.train_title_name)
    TextView mName;

    public TrainTitleItem(Context context) {
        super(context);
    }

    @Override
    public void setInfo(TrainInfoModle.DayInfo info) {
        mName.setText(HealthTools.getBodyName(info.bodyCode) + "  (" + info.executeTime + ")");
    }

    @Override
    protected int getLayout() {
        return R.layout.item_train_title;
    }
}
