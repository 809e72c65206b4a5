/*
 * A header row for one group of plan videos. It shows the body-part name for the group's bodyType
 * and a line with the number of videos and the group's total time. Its update button is visible
 * only when the row was built with type 1, and tapping that button sends code 22, the row position
 * and the group to the owner's callback.
 */
package com.health.remode.item.home;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.health.remode.base.BaseItem;
import com.health.remode.modle.home.PlanDetialModle;
import com.health.remode.play.R;
import com.health.remode.tools.HealthTools;

import lib.frame.module.ui.BindView;
import lib.frame.module.ui.OnClick;

public class PlanVideoTitleItem extends BaseItem<PlanDetialModle.VideoGroup.VideoGroups> {

    @BindView(R.id.plan_video_title)
    TextView mTitle;//名称字段
    @BindView(R.id.plan_video_update)
    TextView mUpdate;
    @BindView(R.id.plan_video_time)
    TextView mTime;//动作组数和总时间
    private int type=0;
    public PlanVideoTitleItem(Context context,int type) {
        super(context);
        this.type=type;
    }

    @Override
    protected int getLayout() {
        return R.layout.item_plan_video_title;
    }

    @Override
    public void setInfo(PlanDetialModle.VideoGroup.VideoGroups item) {

        if(type==1){
            mUpdate.setVisibility(View.VISIBLE);
        }else{
            mUpdate.setVisibility(View.GONE);
        }
        mTitle.setText(HealthTools.getBodyName(item.bodyType));
        // With no resource list, the row shows zero and a zero clock. Otherwise, for example, 3
        // videos and times "00:12:30" give "3组动作  00:12:30".
        if(item.videoResources==null){
            mTime.setText("0组动作  "+"00:00:00");//总时间
        }else{
            mTime.setText(item.videoResources.size()+"组动作  "+item.times);//总时间
        }
    }



    @OnClick(R.id.plan_video_update)
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId()==R.id.plan_video_update){
            mCallBack.callback(22,mCurPos,mInfo);
        }
    }
}
