/*
 * Renders one day of training records as a card with a date header, a checkbox that shows or hides
 * the detail area, and separate morning and afternoon sections. setInfo fills the summary texts
 * and gives each section's WgList its own TrainInfoItem adapter over that half-day's groups. It
 * then posts a resize of each list so its height fits its rows, and hides any section with no
 * groups. The same TrainInfoModle is read at once and again later inside the posted runnables.
 */
package com.health.remode.item.mine;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.health.remode.base.BaseItem;
import com.health.remode.modle.mine.TrainInfoModle;
import com.health.remode.play.R;

import lib.frame.module.ui.BindView;
import lib.frame.view.recyclerView.WgList;

public class TrainItem extends BaseItem<TrainInfoModle> {
    private static final String TAG = TrainItem.class.getSimpleName();
    @BindView(R.id.train_info_time)
    TextView mTime;
    @BindView(R.id.check_info_check)
    CheckBox mCheck;
    @BindView(R.id.train_info_layout)
    ConstraintLayout mInfoLayout;
    @BindView(R.id.check_info_score)
    TextView mScore;
    @BindView(R.id.train_am_layout)
    ConstraintLayout mAmLayout;
    @BindView(R.id.train_info_am_time)
    TextView mAmTime;
    @BindView(R.id.train_info_am_list)
    WgList mTrainInfoAm;
    @BindView(R.id.train_pm_layout)
    ConstraintLayout mPmLayout;
    @BindView(R.id.train_info_pm_time)
    TextView mPmTime;
    @BindView(R.id.train_info_pm_list)
    WgList mTrainInfoPm;

    public TrainItem(Context context) {
        super(context);
    }

    @Override
    public void initThis() {
        super.initThis();
        // Only the visibility of mInfoLayout follows the checkbox: checked shows it, and unchecked
        // uses GONE so it takes no space.
        mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    mInfoLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setInfo(TrainInfoModle info) {
        mTime.setText(info.day);
        mScore.setText("训练时长  " + info.executeTime);
        mAmTime.setText("共" + info.amSize + "组动作  " + info.amExecuteTime);
        mPmTime.setText("共" + info.pmSize + "组动作  " + info.pmExecuteTime);
        // A new adapter is built on every setInfo call, wrapping the lists returned by getAmInfo
        // and getPmInfo.
        mTrainInfoAm.setAdapter(new TrainInfoItem(mContext, info.getAmInfo()));
        mTrainInfoPm.setAdapter(new TrainInfoItem(mContext, info.getPmInfo()));

        // post defers the resize to the list's message queue, so it runs after setInfo returns and
        // reads info again at that point.
        mTrainInfoAm.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"mTrainInfoAm post.....");
                // curCount totals the child rows across all morning groups.
                int curCount = 0;
                for (int i = 0; i < info.getAmInfo().size(); i++) {
                    curCount += info.getAmInfo().get(i).getVideoModes().size();
                }
                // The cast needs the list's parent to be a ConstraintLayout; any other
                // LayoutParams type throws ClassCastException.
                ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) mTrainInfoAm.getLayoutParams();
                int height = 70;
                // Height in pixels is 70 per child row, plus 70 per group header, plus 80. For
                // example, 2 groups holding 3 videos give 70*3 + 2*70 + 80 = 430, and no groups
                // still give 80.
                param.height = height * curCount + info.getAmInfo().size() * height + 80;
                mTrainInfoAm.setLayoutParams(param);
            }
        });

        // Same sizing as the morning list, computed from the afternoon groups.
        mTrainInfoPm.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"mTrainInfoPm post.....");
                int curCount = 0;
                for (int i = 0; i < info.getPmInfo().size(); i++) {
                    curCount += info.getPmInfo().get(i).getVideoModes().size();
                }
                ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) mTrainInfoPm.getLayoutParams();
                int height = 70;
                param.height = height * curCount + info.getPmInfo().size() * height + 80;
                mTrainInfoPm.setLayoutParams(param);
            }
        });
        // Both lists refresh now, while the posted height changes land later.
        mTrainInfoAm.notifyDataSetChanged();
        mTrainInfoPm.notifyDataSetChanged();

        // A section with no groups is hidden with GONE, so it takes no space even though its list
        // still gets the posted height of 80.
        if (info.getAmInfo().size() > 0) {
            mAmLayout.setVisibility(View.VISIBLE);
        } else {
            mAmLayout.setVisibility(View.GONE);
        }

        if (info.getPmInfo().size() > 0) {
            mPmLayout.setVisibility(View.VISIBLE);
        } else {
            mPmLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.item_train_info;
    }
}
