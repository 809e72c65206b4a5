/*
 * Shows one video row of a training group as a numbered label with its end time.
 */
package com.health.remode.item.mine;

import android.content.Context;
import android.widget.TextView;

import com.health.remode.base.BaseItem;
import com.health.remode.modle.mine.TrainInfoModle;
import com.health.remode.play.R;

import lib.frame.module.ui.BindView;

public class TrainDataItem extends BaseItem<TrainInfoModle.DayInfo.VideoModes> {
    @BindView(R.id.train_data_name)
    TextView mName;

    public TrainDataItem(Context context) {
        super(context);
    }

    @Override
    public void setInfo(TrainInfoModle.DayInfo.VideoModes info) {
        // Adding 1 makes mCurPos count from 1, so position 0 with popularName X reads "1.X
        // (endTime)".
        mName.setText((mCurPos + 1) + "." + info.popularName + "  (" + info.endTime + ")");
    }

    @Override
    protected int getLayout() {
        return R.layout.item_train_data;
    }
}
